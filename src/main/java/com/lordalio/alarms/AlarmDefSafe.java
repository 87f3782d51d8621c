/*
 * Marks a reading as DANGER when it falls outside a fixed band from minVal to maxVal, bounds
 * included, and as GOOD otherwise. It never returns WARNING or ALERT. The constructor tags the
 * definition as SAFE in AlarmDef.
 */
package com.lordalio.alarms;

import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;

public abstract class AlarmDefSafe extends AlarmDef {
	protected double minVal;
	protected double maxVal;
	private static final long serialVersionUID = 8718029481100570414L;

	public AlarmDefSafe(int customerId, int id, String name, Long useStart, Long useEnd, int priority, 
			double minVal, double maxVal, boolean active, Integer createdBy, Long createdDate, 
			Integer updatedBy, Long updatedDate) 
	{
		super(customerId,  id, TypeAlarmDefinition.SAFE, name, useStart, useEnd, priority, 
				active, createdBy, createdDate, updatedBy, updatedDate);
		this.minVal = minVal;
		this.maxVal = maxVal;
	}

	public double getMaxVal() {
		return maxVal;
	}


	public void setMaxVal(double maxVal) {
		this.maxVal = maxVal;
	}


	public double getMinVal() {
		return minVal;
	}


	public void setMinVal(double minVal) {
		this.minVal = minVal;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" minVal: ").append(this.minVal);
		sb.append(" maxVal: ").append(this.maxVal);
		return sb.toString();
	}	

	/**
	 * With min 0 and max 100, both 0 and 100 give GOOD, while 100.5 gives DANGER. If minVal
	 * exceeds maxVal, every value gives DANGER. NaN gives GOOD because both comparisons fail.
	 */
	@Override
	public TypeAlarmState eval(double value) {
		TypeAlarmState ret = TypeAlarmState.GOOD;
		
		if((value < this.minVal) || (value > this.maxVal))
			ret = TypeAlarmState.DANGER;
		
		return ret;
	}

	
	 
}
