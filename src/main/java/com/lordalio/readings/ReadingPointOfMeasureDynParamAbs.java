package com.lordalio.readings;

import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.sysitems.basic.BaseSysItem;

/**
 * Base for a single parameter value read under a dynamic point-of-measure reading.
 * readingPointOfMeasureDynamicId ties it back to that parent reading. The value lives in one of
 * four nullable typed fields.
 */
public abstract class ReadingPointOfMeasureDynParamAbs extends BaseSysItem implements MeasureDateTimeObj {

	private static final long serialVersionUID = 5533799065154124214L;

	/** The id. */
	protected int id;
	
	/** The asset readable id. */
	protected int assetReadableId;
	
	/** The point of measure id. */
	protected int pointOfMeasureId;
	
	/** The point of measure dynamic id. */
	protected int pointOfMeasureDynamicId;
	
	/** The point of measure dyn param id. */
	protected int pointOfMeasureDynParamId;
	
	/** The reading point of measure dynamic id. */
	protected int readingPointOfMeasureDynamicId;
	
	/** The sensor serial number. */
	protected String sensorSerialNumber;
	
	/** The value double. */
	protected Double valueDouble;
	
	/** The value float. */
	protected Float valueFloat;
	
	/** The value int. */
	protected Integer valueInt;
	
	/** The value text. */
	protected String valueText;
	
	/** The measure datetime. */
	protected long measureDatetime;
	
	/** The alarm state. */
	protected TypeAlarmState alarmState;
	
	/** The active flag. */
	protected boolean active;
	
	/**
	 * Instantiates a new reading point of measure dyn param abs.
	 *
	 * @param customerId the customer id
	 * @param id the id
	 * @param assetReadableId the asset readable id
	 * @param pointOfMeasureId the point of measure id
	 * @param pointOfMeasureDynamicId the point of measure dynamic id
	 * @param pointOfMeasureDynParamId the point of measure dyn param id
	 * @param readingPointOfMeasureDynamicId the reading point of measure dynamic id
	 * @param sensorSerialNumber the sensor serial number
	 * @param valueDouble the value double
	 * @param valueFloat the value float
	 * @param valueInt the value int
	 * @param valueText the value text
	 * @param measureDatetime the measure datetime
	 * @param alarmState the alarm state
	 * @param active the active flag
	 */
	public ReadingPointOfMeasureDynParamAbs(int customerId, int id, int assetReadableId, int pointOfMeasureId,
			int pointOfMeasureDynamicId, int pointOfMeasureDynParamId, int readingPointOfMeasureDynamicId,
			String sensorSerialNumber, Double valueDouble, Float valueFloat, Integer valueInt, String valueText,
			long measureDatetime, TypeAlarmState alarmState, boolean active) {
		super(customerId);
		this.id = id;
		this.assetReadableId = assetReadableId;
		this.pointOfMeasureId = pointOfMeasureId;
		this.pointOfMeasureDynamicId = pointOfMeasureDynamicId;
		this.pointOfMeasureDynParamId = pointOfMeasureDynParamId;
		this.readingPointOfMeasureDynamicId = readingPointOfMeasureDynamicId;
		// The four value fields are stored as given. Nothing here requires exactly one of them to
		// be set, so any or all may be null.
		this.sensorSerialNumber = sensorSerialNumber;
		this.valueDouble = valueDouble;
		this.valueFloat = valueFloat;
		this.valueInt = valueInt;
		this.valueText = valueText;
		// This is the timestamp exposed through MeasureDateTimeObj.
		this.measureDatetime = measureDatetime;
		this.alarmState = alarmState;
		this.active = active;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Gets the asset readable id.
	 *
	 * @return the asset readable id
	 */
	public int getAssetReadableId() {
		return assetReadableId;
	}

	/**
	 * Gets the point of measure id.
	 *
	 * @return the point of measure id
	 */
	public int getPointOfMeasureId() {
		return pointOfMeasureId;
	}
	
	/**
	 * Gets the point of measure dynamic id.
	 *
	 * @return the point of measure dynamic id
	 */
	public int getPointOfMeasureDynamicId() {
		return pointOfMeasureDynamicId;
	}

	/**
	 * Gets the point of measure dyn param id.
	 *
	 * @return the point of measure dyn param id
	 */
	public int getPointOfMeasureDynParamId() {
		return pointOfMeasureDynParamId;
	}

	/**
	 * Gets the reading point of measure dynamic id.
	 *
	 * @return the reading point of measure dynamic id
	 */
	public int getReadingPointOfMeasureDynamicId() {
		return readingPointOfMeasureDynamicId;
	}

	/**
	 * Gets the sensor serial number.
	 *
	 * @return the sensor serial number
	 */
	public String getSensorSerialNumber() {
		return sensorSerialNumber;
	}

	/**
	 * Gets the value double.
	 *
	 * @return the value double
	 */
	public Double getValueDouble() {
		return valueDouble;
	}

	/**
	 * Gets the value float.
	 *
	 * @return the value float
	 */
	public Float getValueFloat() {
		return valueFloat;
	}

	/**
	 * Gets the value int.
	 *
	 * @return the value int
	 */
	public Integer getValueInt() {
		return valueInt;
	}

	/**
	 * Gets the value text.
	 *
	 * @return the value text
	 */
	public String getValueText() {
		return valueText;
	}
	
	/**
	 * Sets the value double.
	 *
	 * @param valueDouble the new value double
	 */
	public void setValueDouble(Double valueDouble) {
		// Each value setter touches only its own field and clears none of the others. Setting
		// valueDouble on a reading that already holds valueInt leaves both set.
		this.valueDouble = valueDouble;
	}
	
	/**
	 * Sets the value float.
	 *
	 * @param valueFloat the new value float
	 */
	public void setValueFloat(Float valueFloat) {
		this.valueFloat = valueFloat;
	}
	
	/**
	 * Sets the value int.
	 *
	 * @param valueInt the new value int
	 */
	public void setValueInt(Integer valueInt) {
		this.valueInt = valueInt;
	}
	
	/**
	 * Sets the value text.
	 *
	 * @param valueText the new value text
	 */
	public void setValueText(String valueText) {
		this.valueText = valueText;
	}

	/* (non-Javadoc)
	 * @see com.lordalio.readings.MeasureDateTimeObj#getMeasureDatetime()
	 */
	@Override
	public long getMeasureDatetime() {
		// Returns the measure time given at construction; there is no setter for it in this class.
		return measureDatetime;
	}

	/**
	 * Gets the alarm state.
	 *
	 * @return the alarmState
	 */
	public TypeAlarmState getAlarmState() {
		// There is no NONE substitution in this class. A null passed to the constructor or setter
		// comes back as null, unlike the point-of-measure and dynamic readings.
		return alarmState;
	}

	/**
	 * Sets the alarm state.
	 *
	 * @param alarmState the alarmState to set
	 */
	public void setAlarmState(TypeAlarmState alarmState) {
		this.alarmState = alarmState;
	}
	
	/**
	 * Checks if is active.
	 *
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Sets the active.
	 *
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	 @Override
	public String toString() {
		String str = "";
		str += " id: "+this.id;
		str += " assetReadableId: "+this.assetReadableId;
		str += " pointOfMeasureId: "+this.pointOfMeasureId;
		str += " pointOfMeasureDynamicId: "+this.pointOfMeasureDynamicId;
		str += " pointOfMeasureDynParamId: "+this.pointOfMeasureDynParamId;
		str += " readingPointOfMeasureDynamicId: "+this.readingPointOfMeasureDynamicId;
		str += " sensorSerialNumber: "+this.sensorSerialNumber;
		// String concatenation renders an unset value as the text "null", so all four value fields
		// always appear. A reading holding only valueInt 7 prints " valueDouble: null valueFloat:
		// null valueInt: 7 valueText: null".
		str += " valueDouble: "+this.valueDouble;
		str += " valueFloat: "+this.valueFloat;
		str += " valueInt: "+this.valueInt;
		str += " valueText: "+this.valueText;
		// Prints the raw long first, then sdfDate's rendering of the same value.
		str += " measureDatetime: "+this.measureDatetime+"-"+sdfDate.format(this.measureDatetime);
		str += " alarmState: "+(this.alarmState == null ? null : this.alarmState.name());
		return str;
	}
	
	/**
	 * Converts this reading to its JSON representation.
	 *
	 * @return the JSON object
	 */
	public abstract Object toJson(); 

}
