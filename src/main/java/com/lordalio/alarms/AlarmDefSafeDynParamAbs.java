/*
 * Adds a dynamic-parameter point of measure id to the safe-band alarm and exposes it through
 * AlarmIDefDynParam. The inherited eval is kept.
 */
package com.lordalio.alarms;

public abstract class AlarmDefSafeDynParamAbs extends AlarmDefSafe implements AlarmIDefDynParam {

	protected int pointOfMeasureDynParamId;
	
	private static final long serialVersionUID = 164359462931523563L;
	
	public AlarmDefSafeDynParamAbs(int customerId, int id, String name, Long useStart, Long useEnd, int priority, 
			double minVal, double maxVal, int pointOfMeasureDynParamId, 
			boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate)
	{
		super(customerId, id, name, useStart, useEnd, priority, 
				minVal, maxVal,  
				active, createdBy, createdDate, updatedBy, updatedDate);
		this.pointOfMeasureDynParamId = pointOfMeasureDynParamId;
	}

	@Override
	public int getPointOfMeasureDynParamId() {
		return this.pointOfMeasureDynParamId;
	}

	/**
	 * Re-declared abstract, so each concrete subclass must provide its own JSON form.
	 */
	@Override
	public abstract Object toJson();

	
	/**
	 * Appends the id after the parent's text, which already ends with minVal and maxVal.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" pointOfMeasureDynParamId: ").append(this.pointOfMeasureDynParamId);
		return sb.toString();
	}


}
