/*
 * Adds the id of a dynamic-parameter point of measure to an absolute-threshold alarm and exposes
 * it through AlarmIDefDynParam. The inherited eval is kept unchanged.
 */
package com.lordalio.alarms;

public abstract class AlarmDefAbsoluteDynParamAbs extends AlarmDefAbsolute implements AlarmIDefDynParam {

	protected int pointOfMeasureDynParamId;
	
	private static final long serialVersionUID = 478973747733993621L;
	
	public AlarmDefAbsoluteDynParamAbs(int customerId, int id, String name, Long useStart, Long useEnd, int priority, 
			double warningVal, double alertVal, double dangerVal, int pointOfMeasureDynParamId,
			boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) 
	{
		super(customerId, id, name, useStart, useEnd, priority, 
				warningVal, alertVal, dangerVal,  
				active, createdBy, createdDate, updatedBy, updatedDate);
		this.pointOfMeasureDynParamId = pointOfMeasureDynParamId;
	}

	@Override
	public int getPointOfMeasureDynParamId() {
		return this.pointOfMeasureDynParamId;
	}

	/**
	 * Re-declared abstract, so every concrete subclass must build its own JSON form.
	 */
	@Override
	public abstract Object toJson();
	
	
	/**
	 * Appends the id after the parent's text, which already lists the three thresholds.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" pointOfMeasureDynParamId: ").append(this.pointOfMeasureDynParamId);
		return sb.toString();
	}

}
