package com.lordalio.alarms;

import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;

/**
 * Alarm definition whose limits are increments and decrements around a reference value.
 * typeAlarmRelative chooses where that reference comes from, and the definition type is always
 * RELATIVE.
 */
public abstract class AlarmDefRelative extends AlarmDef {
	public enum TypeAlarmRelative {
		PREVIOUSVALUE (1),	// Valor Actual respecto a la lectura anterior
		FIRSTVALUE(2),		// Valor Actual respecto a la primera lectura
		READINGVALUE(3),	// Valor Actual respecto a una indicación de la lectura
		MANUALVALUE(4);		// Valor Actual respecto a un valor manual
		
		private int id;
		private TypeAlarmRelative(int id)
		{
			this.id = id;
		}
		public int getId()
		{
			return this.id;
		}
		/**
		 * Turns a stored id back into its constant. Any id outside 1 to 4 returns null instead of
		 * throwing, so callers must check the result before storing it.
		 */
		static public TypeAlarmRelative getTypeById(int id)
		{
			TypeAlarmRelative type = null;
			switch(id)
			{
				case 1: type = PREVIOUSVALUE; break;
				case 2: type = FIRSTVALUE; break;
				case 3: type = READINGVALUE; break;
				case 4: type = MANUALVALUE; break;
			}
			return type;
		}
	}
	
    private static final long serialVersionUID = 8718029481100570414L;

    /**
     * eval switches on this field, so a null value here, such as one from an unknown id, throws
     * NullPointerException there.
     */
    protected TypeAlarmRelative typeAlarmRelative;
	protected double manualValue;
	/**
	 * Each level has one upward and one downward margin. The two values in a pair are kept
	 * separately and may differ.
	 */
	protected double incWarning;
	protected double decWarning;
	protected double incAlert;
	protected double decAlert;
	protected double incDanger;
	protected double decDanger;
	protected boolean percentage;		// true si las cantidades son un porcentaje del valor de referencia
	
	public AlarmDefRelative(int customerId, int id, String name, Long useStart, Long useEnd, int priority, 
			double manualValue, double incWarning, double decWarning, double incAlert, 
			double decAlert, double incDanger, double decDanger, TypeAlarmRelative typeAlarmRelative, 
			boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) 
	{
		super(customerId, id, TypeAlarmDefinition.RELATIVE, name, useStart, useEnd, priority, 
				active, createdBy, createdDate, updatedBy, updatedDate);
		this.manualValue = manualValue; 
		this.incWarning = incWarning; 
		this.decWarning = decWarning; 
		this.incAlert = incAlert; 
		this.decAlert = decAlert; 
		this.incDanger = incDanger; 
		this.decDanger = decDanger;
		this.typeAlarmRelative = typeAlarmRelative;
		// Every instance starts as absolute amounts. percentage is not a constructor parameter,
		// and only setPercentage can turn it on.
		this.percentage = false;

	}

	

	public TypeAlarmRelative getTypeAlarmRelative() {
		return typeAlarmRelative;
	}



	public void setTypeAlarmRelative(TypeAlarmRelative typeAlarmRelative) {
		this.typeAlarmRelative = typeAlarmRelative;
	}



	public double getManualValue() {
		return manualValue;
	}

	public void setManualValue(double manualValue) {
		this.manualValue = manualValue;
	}

	public double getIncWarning() {
		return incWarning;
	}

	public void setIncWarning(double incWarning) {
		this.incWarning = incWarning;
	}

	public double getDecWarning() {
		return decWarning;
	}

	public void setDecWarning(double decWarning) {
		this.decWarning = decWarning;
	}

	public double getIncAlert() {
		return incAlert;
	}

	public void setIncAlert(double incAlert) {
		this.incAlert = incAlert;
	}

	public double getDecAlert() {
		return decAlert;
	}

	public void setDecAlert(double decAlert) {
		this.decAlert = decAlert;
	}

	public double getIncDanger() {
		return incDanger;
	}

	public void setIncDanger(double incDanger) {
		this.incDanger = incDanger;
	}

	public double getDecDanger() {
		return decDanger;
	}

	public void setDecDanger(double decDanger) {
		this.decDanger = decDanger;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" typeAlarmRelative: ").append(this.typeAlarmRelative);
		sb.append(" manualValue: ").append(this.manualValue);
		sb.append(" incWarning: ").append(this.incWarning);
		sb.append(" decWarning: ").append(this.decWarning);
		sb.append(" incAlert: ").append(this.incAlert);
		sb.append(" decAlert: ").append(this.decAlert);
		sb.append(" incDanger: ").append(this.incDanger);
		sb.append(" decDanger: ").append(this.decDanger);
		return sb.toString();
	}



	/**
	 * Valor de referencia tomado de la lectura
	 */
	public abstract double getReadingDetailValue();
	/**
	 * Valor de referencia tomado de la lectura anterior
	 */
	public abstract double getPreviousValue();
	/**
	 * Valor de referencia tomado de la primera lectura
	 */
	public abstract double getFirstValue();

	

	public boolean isPercentage() {
		return percentage;
	}



	public void setPercentage(boolean percentage) {
		this.percentage = percentage;
	}



	/**
	 * The state from how far the value lies from the reference value: up by more than the inc
	 * margin or down by more than the dec margin of a level. The highest level is checked first
	 * and comparisons are strict, as in AlarmDefAbsolute. With percentage the margins are
	 * percentages of the reference value.
	 */
	@Override
	public TypeAlarmState eval(double value) {
		
		double referenceValue = -1;
		
		// Only MANUALVALUE reads a field of this class. The other three cases call the abstract
		// getters, so the subclass supplies the reference value for them.
		switch(this.typeAlarmRelative)
		{
		case PREVIOUSVALUE:
			referenceValue = getPreviousValue();
			break;
		case FIRSTVALUE:
			referenceValue = getFirstValue();
			break;
		case READINGVALUE:
			referenceValue = getReadingDetailValue();
			break;
		case MANUALVALUE:
			referenceValue = this.manualValue;
			break;
				
		}
			
		TypeAlarmState ret = TypeAlarmState.GOOD;
		double scale = this.percentage ? Math.abs(referenceValue) / 100 : 1;
		double up = value - referenceValue;
		if(up > this.incDanger * scale || -up > this.decDanger * scale)
			ret = TypeAlarmState.DANGER;
		else if(up > this.incAlert * scale || -up > this.decAlert * scale)
			ret = TypeAlarmState.ALERT;
		else if(up > this.incWarning * scale || -up > this.decWarning * scale)
			ret = TypeAlarmState.WARNING;

		return ret;
	}
	




	
}
