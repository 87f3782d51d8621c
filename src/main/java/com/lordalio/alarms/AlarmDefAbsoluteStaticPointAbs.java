/*
 * Adds the id of a static point of measure to an absolute-threshold alarm and exposes it through
 * AlarmIDefStaticPoint. The inherited eval is kept unchanged.
 */
package com.lordalio.alarms;

public abstract class AlarmDefAbsoluteStaticPointAbs extends AlarmDefAbsolute implements AlarmIDefStaticPoint {

	protected int pointOfMeasureStaticId;

    private static final long serialVersionUID = 478973747733993621L;

	public AlarmDefAbsoluteStaticPointAbs(int customerId, int id, String name, Long useStart, Long useEnd, int priority, 
			double warningVal, double alertVal, double dangerVal, int pointOfMeasureStaticId, boolean active, 
			Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) 
	{
		super(customerId, id, name, useStart, useEnd, priority, 
				warningVal, alertVal, dangerVal,  
				active, createdBy, createdDate, updatedBy, updatedDate);
		this.pointOfMeasureStaticId = pointOfMeasureStaticId;
	}

	@Override
	public int getPointOfMeasureStaticId() {
		return this.pointOfMeasureStaticId;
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
		sb.append(" pointOfMeasureStaticId: ").append(this.pointOfMeasureStaticId);
		return sb.toString();
	}


	
}
