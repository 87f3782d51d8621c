/*
 * Adds two static point of measure ids to a relative alarm: the one exposed through
 * AlarmIDefStaticPoint and the reading one. Eval and its reference-value lookup stay inherited, so
 * concrete subclasses must still supply getPreviousValue, getFirstValue and getReadingDetailValue.
 */
package com.lordalio.alarms;

public abstract class AlarmDefRelativeStaticPointAbs extends AlarmDefRelative implements AlarmIDefStaticPoint {

	
	private static final long serialVersionUID = -6835433049116853815L;
		
	protected int pointOfMeasureStaticId;
	protected int readingPointOfMeasureStaticId;		// punto de medida utilizado para el evaluar el nivel de la alarma
	

	public AlarmDefRelativeStaticPointAbs(int customerId, int id, String name, Long useStart, Long useEnd, int priority,
			double manualValue, double incWarning, double decWarning, double incAlert, double decAlert, double incDanger,
			double decDanger, TypeAlarmRelative typeAlarmRelative, int pointOfMeasureStaticId, int readingPointOfMeasureStaticId, 
			boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate)
	{
		// The parent constructor sets percentage to false, so the margins count as absolute
		// amounts until setPercentage(true) is called.
		super(customerId, id, name, useStart, useEnd, priority, 
				manualValue, incWarning, decWarning, incAlert, decAlert, 
				incDanger, decDanger, typeAlarmRelative, 
				active, createdBy, createdDate, updatedBy, updatedDate);
		this.pointOfMeasureStaticId = pointOfMeasureStaticId;
		this.readingPointOfMeasureStaticId = readingPointOfMeasureStaticId;
	}


	@Override
	public int getPointOfMeasureStaticId() {
		return this.pointOfMeasureStaticId;
	}

	/**
	 * Re-declared abstract, so each concrete subclass must supply its own JSON form.
	 */
	@Override
	public abstract Object toJson();

	
	/**
	 * Appends both ids after the parent's text, which holds the relative type and all six margins.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" pointOfMeasureStaticId: ").append(this.pointOfMeasureStaticId);
		sb.append(" readingPointOfMeasureStaticId: ").append(this.readingPointOfMeasureStaticId);
		return sb.toString();
	}

}
