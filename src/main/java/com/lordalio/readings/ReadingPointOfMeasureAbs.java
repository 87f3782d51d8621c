package com.lordalio.readings;

import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Base for a reading taken at one point of measure at one moment. It links to its child readings
 * through two id maps, one for dynamic and one for static points. Subclasses decide the JSON form.
 */
public abstract class ReadingPointOfMeasureAbs extends BaseSysItem {

  private static final long serialVersionUID = 8473295843845768763L;

  /** The id. */
  protected int id;
  
  /** The point of measure id. */
  protected int pointOfMeasureId;
  
  /** The asset readable id. */
  protected int assetReadableId;
  
  /** The asset data reader type id. */
  protected int assetDataReaderTypeId;
  
  /** The asset data reader id. */
  protected int assetDataReaderId;
  
  /** The reading asset id. */
  protected int readingAssetId;
  
  /** The reading date time. */
  protected long readingDateTime;
  
  /** The alarm state. */
  protected TypeAlarmState alarmState;
  
  /** The Point of Measure Dynamic to Readings Point Of Measure Dynamic Id list. */
	protected ConcurrentMap<Integer, Integer> poMDynamic2readingPoMDynamicIdList;
	
	/** The Point of Measure Static to Reading Point Of Measure Static Id list. */
	protected ConcurrentMap<Integer, Integer> poMStatic2readingPoMStaticIdList;
	
	/**
	 * Instantiates a new reading point of measure abs.
	 *
	 * @param customerId the customer id
	 * @param id the id
	 * @param pointOfMeasureId the point of measure id
	 * @param assetReadableId the asset readable id
	 * @param assetDataReaderTypeId the asset data reader type id
	 * @param assetDataReaderId the asset data reader id
	 * @param readingAssetId the reading asset id
	 * @param readingDateTime the reading date time
	 * @param alarmState the alarm state
	 */
	public ReadingPointOfMeasureAbs(int customerId, int id, int pointOfMeasureId, int assetReadableId,
			int assetDataReaderTypeId, int assetDataReaderId, int readingAssetId, long readingDateTime,
			TypeAlarmState alarmState) {
		super(customerId);
		this.id = id;
		this.pointOfMeasureId = pointOfMeasureId;
		this.assetReadableId = assetReadableId;
		this.assetDataReaderTypeId = assetDataReaderTypeId;
		this.assetDataReaderId = assetDataReaderId;
		this.readingAssetId = readingAssetId;
		this.readingDateTime = readingDateTime;
		// Both maps start empty and are never reassigned, so they are never null. The add methods
		// take int arguments that are autoboxed, so the null keys and values that
		// ConcurrentHashMap rejects cannot reach these maps through them.
		this.poMDynamic2readingPoMDynamicIdList = new ConcurrentHashMap<>();
		this.poMStatic2readingPoMStaticIdList = new ConcurrentHashMap<>();
		// May be null; getAlarmState turns null into NONE, so callers never see it.
		this.alarmState = alarmState;
	}
	
	/**
	 * Adds the reading Reading Point of Measure Dynamic id.
	 *
	 * @param pomDynamicId the pom dynamic id
	 * @param readingPoMDynamicId the reading pom dynamic id
	 */
	public void addReadingPoMDynamicId(int pomDynamicId, int readingPoMDynamicId) {
		// One entry per point-of-measure dynamic id. Adding the same id again replaces the earlier
		// reading id rather than keeping both.
		this.poMDynamic2readingPoMDynamicIdList.put(pomDynamicId, readingPoMDynamicId);
	}
	
	/**
	 * Adds the reading Reading Point of Measure Static id.
	 *
	 * @param pomStaticId the pom static id
	 * @param readingPoMStaticId the reading pom static id
	 */
	public void addReadingPoMStaticId(int pomStaticId, int readingPoMStaticId) {
		// Same rule as the dynamic map: a repeated static id overwrites its previous reading id.
		this.poMStatic2readingPoMStaticIdList.put(pomStaticId, readingPoMStaticId);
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
	 * Gets the point of measure id.
	 *
	 * @return the point of measure id
	 */
	public int getPointOfMeasureId() {
		return pointOfMeasureId;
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
	 * Gets the asset data reader type id.
	 *
	 * @return the asset data reader type id
	 */
	public int getAssetDataReaderTypeId() {
		return assetDataReaderTypeId;
	}

	/**
	 * Gets the asset data reader id.
	 *
	 * @return the asset data reader id
	 */
	public int getAssetDataReaderId() {
		return assetDataReaderId;
	}

	/**
	 * Gets the reading asset id.
	 *
	 * @return the reading asset id
	 */
	public int getReadingAssetId() {
		return readingAssetId;
	}

	/**
	 * Gets the reading date time.
	 *
	 * @return the reading date time
	 */
	public long getReadingDateTime() {
		return readingDateTime;
	}

	/**
	 * Sets the reading date time.
	 *
	 * @param readingDateTime the new reading date time
	 */
	public void setReadingDateTime(long readingDateTime) {
		this.readingDateTime = readingDateTime;
	}
	
	/**
	 * Gets the Point of Measure Dynamic to Reading Point Of Measure Dynamic Id list.
	 *
	 * @return the Point of Measure Dynamic to Reading Point Of Measure Dynamic Id list
	 */
	public ConcurrentMap<Integer, Integer> getPoMDynamic2readingPoMDynamicIdList() {
		// Returns the live map, not a copy; entries put or removed through it change this reading.
		return poMDynamic2readingPoMDynamicIdList;
	}

	/**
	 * Gets the Point of Measure Static to Reading Point Of Measure Static Id list.
	 *
	 * @return the Point of Measure Static to Reading Point Of Measure Static Id list
	 */
	public ConcurrentMap<Integer, Integer> getPoMStatic2readingPoMStaticIdList() {
		return poMStatic2readingPoMStaticIdList;
	}
	
	/**
	 * Gets the alarm state.
	 *
	 * @return the alarmState
	 */
	public TypeAlarmState getAlarmState() {
		// A null state is reported as NONE, so callers and toString can call name() without a null
		// check. A reading built with a null state prints " alarmState: NONE".
		if (this.alarmState==null) {
			return TypeAlarmState.NONE;
		} else {
			return alarmState;
		}
	}

	/**
	 * Sets the alarm state.
	 *
	 * @param alarmState the alarmState to set
	 */
	public void setAlarmState(TypeAlarmState alarmState) {
		this.alarmState = alarmState;
	}
	
	 @Override
	public String toString() {
		String str = "";
		str += " id: "+this.id;
		str += " pointOfMeasureId: "+this.pointOfMeasureId;
		str += " assetReadableId: "+this.assetReadableId;
		str += " assetDataReaderTypeId: "+this.assetDataReaderTypeId;
		str += " assetDataReaderId: "+this.assetDataReaderId;
		str += " readingAssetId: "+this.readingAssetId;
		// Prints the raw long followed by sdfDate's rendering of the same value, joined by "-".
		str += " readingDateTime: "+this.readingDateTime+"-"+sdfDate.format(this.readingDateTime);
		// Only the keys, which are the point-of-measure dynamic ids, are printed. The reading ids
		// they map to are left out, and the same holds for the static map below.
		str += " poMDynamic2readingPoMDynamicIdList: "+Utils.integerSetToString(this.poMDynamic2readingPoMDynamicIdList.keySet());
		str += " poMStatic2readingPoMStaticIdList: "+Utils.integerSetToString(this.poMStatic2readingPoMStaticIdList.keySet());
		str += " alarmState: "+getAlarmState().name();
		return str;
	}
	
	/**
	 * Converts this reading to its JSON representation.
	 *
	 * @return the JSON object
	 */
	public abstract Object toJson(); 

}
