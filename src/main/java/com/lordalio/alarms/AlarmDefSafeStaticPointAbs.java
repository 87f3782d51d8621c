/*
 * Adds a static point of measure id to the safe-band alarm and exposes it through
 * AlarmIDefStaticPoint. The inherited eval is kept.
 */
package com.lordalio.alarms;

public abstract class AlarmDefSafeStaticPointAbs extends AlarmDefSafe implements AlarmIDefStaticPoint {

	protected int pointOfMeasureStaticId;
	
	private static final long serialVersionUID = 164859442931523563L;
	
	public AlarmDefSafeStaticPointAbs(int customerId, int id, String name, Long useStart, Long useEnd, int priority, 
			double minVal, double maxVal, int pointOfMeasureStaticId, 
			boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) 
	{
		super(customerId, id, name, useStart, useEnd, priority, 
				minVal, maxVal,  
				active, createdBy, createdDate, updatedBy, updatedDate);
		this.pointOfMeasureStaticId = pointOfMeasureStaticId;
	}

	@Override
	public int getPointOfMeasureStaticId() {
		return this.pointOfMeasureStaticId;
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
		sb.append(" pointOfMeasureStaticId: ").append(this.pointOfMeasureStaticId);
		return sb.toString();
	}


}
