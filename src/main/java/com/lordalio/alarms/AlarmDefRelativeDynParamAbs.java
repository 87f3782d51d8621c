/*
 * Adds two dynamic-parameter point of measure ids to a relative alarm: the one exposed through
 * AlarmIDefDynParam and the reading one. Eval and its reference-value lookup stay inherited, so
 * concrete subclasses must still supply getPreviousValue, getFirstValue and getReadingDetailValue.
 */
package com.lordalio.alarms;

public abstract class AlarmDefRelativeDynParamAbs extends AlarmDefRelative implements AlarmIDefDynParam {

	
	private static final long serialVersionUID = -6835433049116855815L;
	
	protected int pointOfMeasureDynParamId;
	protected int readingPointOfMeasureDynParamId;		// punto de medida utilizado para el evaluar el nivel de la alarma
	

	public AlarmDefRelativeDynParamAbs(int customerId, int id, String name, Long useStart, Long useEnd, int priority,
			double manualValue, double incWarning, double decWarning, double incAlert, double decAlert, double incDanger,
			double decDanger, TypeAlarmRelative typeAlarmRelative, int pointOfMeasureDynParamId, int readingPointOfMeasureDynParamId, 
			boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate)
	{

		
		// The parent constructor leaves percentage false, so the margins are absolute amounts
		// until setPercentage(true) is called.
		super(customerId, id, name, useStart, useEnd, priority, 
				manualValue, incWarning, decWarning, incAlert, decAlert, 
				incDanger, decDanger, typeAlarmRelative, 
				active, createdBy, createdDate, updatedBy, updatedDate);
		this.pointOfMeasureDynParamId = pointOfMeasureDynParamId;
		this.readingPointOfMeasureDynParamId = readingPointOfMeasureDynParamId;
	}


	@Override
	public int getPointOfMeasureDynParamId() {
		return this.pointOfMeasureDynParamId;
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
		sb.append(" pointOfMeasureDynParamId: ").append(this.pointOfMeasureDynParamId);
		sb.append(" readingPointOfMeasureDynParamId: ").append(this.readingPointOfMeasureDynParamId);
		return sb.toString();
	}

}
