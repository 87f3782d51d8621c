/*
 * Classifies one reading against three fixed upper thresholds: warning, alert and danger. The
 * constructor passes the shared definition data to AlarmDef, tagged as ABSOLUTE. The setters
 * change the thresholds in place, so later eval calls use the new values.
 */
package com.lordalio.alarms;

import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;

public abstract class AlarmDefAbsolute extends AlarmDef {
	protected double warningVal;
	protected double alertVal;
	protected double dangerVal;
	private static final long serialVersionUID = 8718029481100570414L;

	public AlarmDefAbsolute(int customerId, int id, String name, Long useStart, Long useEnd, int priority, 
			double warningVal, double alertVal, double dangerVal, boolean active, 
			Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) 
	{
		super(customerId, id, TypeAlarmDefinition.ABSOLUTE, name, useStart, useEnd, priority, 
				active, createdBy, createdDate, updatedBy, updatedDate);
		this.warningVal = warningVal; 
		this.alertVal = alertVal; 
		this.dangerVal = dangerVal; 
	}

	public double getWarningVal() {
		return warningVal;
	}

	public void setWarningVal(double warningVal) {
		this.warningVal = warningVal;
	}

	public double getAlertVal() {
		return alertVal;
	}

	public void setAlertVal(double alertVal) {
		this.alertVal = alertVal;
	}

	public double getDangerVal() {
		return dangerVal;
	}

	public void setDangerVal(double dangerVal) {
		this.dangerVal = dangerVal;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" warningVal: ").append(this.warningVal);
		sb.append(" alertVal: ").append(this.alertVal);
		sb.append(" dangerVal: ").append(this.dangerVal);
		return sb.toString();
	}
	/**
	 * Checks danger first, then alert, then warning, each with a strict greater-than, so the
	 * thresholds should rise in that order. With warning 10, alert 20 and danger 30, a value of 25
	 * gives ALERT, 20 gives WARNING and 10 gives GOOD. A NaN value fails every comparison and
	 * gives GOOD.
	 */
	@Override
	public TypeAlarmState eval(double value) {
		TypeAlarmState ret = TypeAlarmState.GOOD;
		
		if(value > this.dangerVal)
			ret = TypeAlarmState.DANGER;
		else if(value > this.alertVal)
			ret = TypeAlarmState.ALERT;
		else if(value > this.warningVal)
			ret = TypeAlarmState.WARNING;
		
		return ret;
	}

}
