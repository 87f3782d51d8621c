package com.lordalio.readings;

import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Base for a static point-of-measure reading. It holds one value in one of four nullable typed
 * fields, measured at measureDatetime. It also keeps the ids of the point-of-measure readings that
 * include it.
 */
public abstract class ReadingPointOfMeasureStaticAbs extends BaseSysItem implements MeasureDateTimeObj {

	private static final long serialVersionUID = -5122188950139598647L;

	/** The id. */
	protected int id;
	
	/** The asset readable id. */
	protected int assetReadableId;
	
	/** The point of measure id. */
	protected int pointOfMeasureId;
	
	/** The point of measure static id. */
	protected int pointOfMeasureStaticId;
	
	/** The reading point of measure id list. */
	protected Set<Integer> readingPointOfMeasureIdList;
	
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
	
	/**
	 * Instantiates a new reading point of measure static abs.
	 *
	 * @param customerId the customer id
	 * @param id the id
	 * @param assetReadableId the asset readable id
	 * @param pointOfMeasureId the point of measure id
	 * @param pointOfMeasureStaticId the point of measure static id
	 * @param sensorSerialNumber the sensor serial number
	 * @param valueDouble the value double
	 * @param valueFloat the value float
	 * @param valueInt the value int
	 * @param valueText the value text
	 * @param measureDatetime the measure datetime
	 * @param alarmState the alarm state
	 */
	public ReadingPointOfMeasureStaticAbs(int customerId, int id, int assetReadableId, int pointOfMeasureId,
			int pointOfMeasureStaticId, String sensorSerialNumber,
			Double valueDouble, Float valueFloat, Integer valueInt, String valueText,
			long measureDatetime, TypeAlarmState alarmState) {
		super(customerId);
		this.id = id;
		this.assetReadableId = assetReadableId;
		this.pointOfMeasureId = pointOfMeasureId;
		this.pointOfMeasureStaticId = pointOfMeasureStaticId;
		// Not a constructor argument. The set starts empty and is filled only through
		// appendReadingPointOfMeasureIdList.
		this.readingPointOfMeasureIdList = new HashSet<>();
		// The value fields are stored as given, and any of them may be null.
		this.sensorSerialNumber = sensorSerialNumber;
		this.valueDouble = valueDouble;
		this.valueFloat = valueFloat;
		this.valueInt = valueInt;
		this.valueText = valueText;
		this.measureDatetime = measureDatetime;
		this.alarmState = alarmState;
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
	 * Gets the point of measure static id.
	 *
	 * @return the point of measure static id
	 */
	public int getPointOfMeasureStaticId() {
		return pointOfMeasureStaticId;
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
		// Each value setter changes only its own field and clears none of the others, so several
		// value fields can end up set at once.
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

	@Override
	public String toString() {
		  StringBuffer sb = new StringBuffer();
		  sb.append(" id: ").append(this.id);
		  sb.append(" assetReadableId: ").append(this.assetReadableId);
		  sb.append(" pointOfMeasureId: ").append(this.pointOfMeasureId);
		  sb.append(" pointOfMeasureStaticId: ").append(this.pointOfMeasureStaticId);
		  sb.append(" readingPointOfMeasureIdList: ").append(Utils.integerSetToString(this.readingPointOfMeasureIdList));
		  sb.append(" sensorSerialNumber: ").append(this.sensorSerialNumber);
		  // Unset value fields are left out of the text entirely, while the dynamic parameter
		  // reading prints "null" for them. A reading holding only valueInt 5 shows " valueInt: 5"
		  // and no other value entries.
		  if (this.valueDouble!=null) {
			  sb.append(" valueDouble: ").append(this.valueDouble);
		  } 
		  if (this.valueFloat!=null) {
			  sb.append(" valueFloat: ").append(this.valueFloat);
		  } 
		  if (this.valueInt!=null) {
			  sb.append(" valueInt: ").append(this.valueInt);
		  } 
		  if (this.valueText!=null) {
			  sb.append(" valueText: ").append(this.valueText);
		  } 
		  // Prints the raw long, then "-", then sdfDate's rendering of the same value.
		  sb.append(" measureDatetime: ").append(this.measureDatetime).append("-").append(sdfDate.format(this.measureDatetime));   
		  sb.append(" alarmState: ").append(this.alarmState == null ? null : this.alarmState.name());
		  
		  return sb.toString();
	  }

	/**
	 * Gets the alarm state.
	 *
	 * @return the alarmState
	 */
	public TypeAlarmState getAlarmState() {
		// Returns the stored state as is, null included. There is no NONE substitution in this
		// class.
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
	 * Converts this reading to its JSON representation.
	 *
	 * @return the JSON object
	 */
	public abstract Object toJson(); 

	/**
	 * Gets the reading point of measure id list.
	 *
	 * @return the readingPointOfMeasureIdList
	 */
	public Set<Integer> getReadingPointOfMeasureIdList() {
		// Returns the live set, not a copy; changes made through it change this reading.
		return readingPointOfMeasureIdList;
	}
	
	/**
	 * Append reading point of measure id list.
	 *
	 * @param readingPointOfMeasureId the reading point of measure id
	 */
	public void appendReadingPointOfMeasureIdList(int readingPointOfMeasureId) {
		// The set is a HashSet, so appending an id that is already present changes nothing.
		this.readingPointOfMeasureIdList.add(readingPointOfMeasureId);
	}

	/* (non-Javadoc)
	 * @see com.lordalio.readings.MeasureDateTimeObj#getMeasureDatetime()
	 */
	@Override
	public long getMeasureDatetime() {
		return measureDatetime;
	}
	
}
