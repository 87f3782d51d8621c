/*
 * Abstract base for one reading taken on an asset, identified by its own id and linked to asset,
 * parent asset and parent reading ids. Besides the scalar fields set in the constructor, it keeps
 * three concurrent maps, created empty for each instance, that callers fill through the add
 * methods. They map point of measure to reading point id, component to reading asset id, and
 * dynamic point id to metadata text. Readings sort by readingDateTime through compareTo,
 * getAlarmState never returns null, and subclasses supply toJson.
 */
package com.lordalio.readings;

import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class ReadingAssetAbs extends BaseSysItem implements Comparable<ReadingAssetAbs> {
	
	protected int id;
	protected int assetId;
	protected int assetReadableId;
	protected int parentAssetId;
	protected int parentReadingId;
	protected int assetStateId;
	protected long readingDateTime;
	protected String deviceSerial;
	/**
	 * The three maps are never null after construction. Their getters return the live maps, so
	 * changes made by callers alter this reading.
	 */
	protected ConcurrentMap<Integer, Integer> pointOfMeasure2readingPointOfMeasureIdList;
	protected ConcurrentMap<Integer, Integer> component2readingAssetIdList;
	protected ConcurrentMap<Integer, String> wfPoMDynList;
	protected String infoMetaData;
	protected TypeAlarmState alarmState;
	protected boolean active;

	private static final long serialVersionUID = 6726136289286540495L;

	/**
	 * Scalars are stored unchecked; alarmState may be null, and getAlarmState later reports that
	 * as NONE.
	 */
	public ReadingAssetAbs(int customerId, int id, int assetId,
			int assetReadableId, int parentAssetId, int parentReadingId,
			int assetStateId, long readingDateTime, String deviceSerial, String infoMetaData, TypeAlarmState alarmState, boolean active) {
		super(customerId);
		this.id = id;
		this.assetId = assetId;
		this.assetReadableId = assetReadableId;
		this.parentAssetId = parentAssetId;
		this.parentReadingId = parentReadingId;
		this.assetStateId = assetStateId;
		this.readingDateTime = readingDateTime;
		this.deviceSerial = deviceSerial;
		this.pointOfMeasure2readingPointOfMeasureIdList = new ConcurrentHashMap<Integer, Integer>();
		this.component2readingAssetIdList = new ConcurrentHashMap<Integer, Integer>();
		this.wfPoMDynList = new ConcurrentHashMap<Integer, String>();
		this.infoMetaData = infoMetaData;
		this.alarmState = alarmState;
		this.active = active;
	}
	
	public void addReadingPointOfMeasureId(int pointOfMeasureId, int readingPointOfMeasureId){
		// put replaces any earlier mapping for the same pointOfMeasureId, so adding (5, 100) and
		// then (5, 200) leaves only 200.
		pointOfMeasure2readingPointOfMeasureIdList.put(pointOfMeasureId, readingPointOfMeasureId);
	}
	
	public void addComponent2readingAssetId(int componentId, int readingAssetId){
		// The same last-write-wins rule applies per componentId.
		component2readingAssetIdList.put(componentId, readingAssetId);
	}

	public int getId() {
		return id;
	}
	public int getAssetId() {
		return assetId;
	}
	public int getAssetReadableId() {
		return assetReadableId;
	}
	public int getParentAssetId() {
		return parentAssetId;
	}
	public int getParentReadingId() {
		return parentReadingId;
	}
	public int getAssetStateId() {
		return assetStateId;
	}
	public long getReadingDateTime() {
		return readingDateTime;
	}
	public ConcurrentMap<Integer, Integer> getPointOfMeasure2readingPointOfMeasureIdList() {
		return pointOfMeasure2readingPointOfMeasureIdList;
	}

	
	/**
	 * Orders the readings by reading date time
	 * 
	 */
	@Override
	public int compareTo(ReadingAssetAbs o) {
		// A null argument sorts before any reading. The times are compared rather than subtracted,
		// which avoids narrowing a long difference to int; for example, 1000 against 2000 gives
		// -1. Equal times give 0 even for different ids, so sorted sets treat such readings as
		// duplicates.
		if (o == null) return 1;
		if(this.getReadingDateTime() == o.getReadingDateTime()){
			return 0;
		} else if(this.getReadingDateTime() > o.getReadingDateTime()) {
			return 1;
		} else {
			return -1;
		}
	}

	public ConcurrentMap<Integer, Integer> getComponent2readingAssetIdList() {
		return component2readingAssetIdList;
	}

	public String getDeviceSerial() {
		return deviceSerial;
	}

	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
	}
	
	public synchronized void addWFPoMDyn(int pointOfMeasureDynamicId, String infoMetaData){
		// ConcurrentHashMap rejects null values with a NullPointerException, so null metadata is
		// stored as an empty string instead. An existing entry for the same id is overwritten.
		String value = (infoMetaData != null) ? infoMetaData : "";
		wfPoMDynList.put(pointOfMeasureDynamicId, value);
	}
	
	public ConcurrentMap<Integer, String> getWfPoMDynList(){
		return wfPoMDynList;
	}

	public String getInfoMetaData() {
		return infoMetaData;
	}
	public void setInfoMetaData(String infoMetaData) {
		this.infoMetaData = infoMetaData;
	}

	public TypeAlarmState getAlarmState() {
		// A null stored state is reported as NONE, which also keeps toString from failing on
		// name().
		if (alarmState==null) return TypeAlarmState.NONE;
		return alarmState;
	}

	public void setAlarmState(TypeAlarmState alarmState) {
		this.alarmState = alarmState;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	@Override
	public String toString() {
		// Builds the text by concatenation, with a leading space. readingDateTime appears both raw
		// and formatted through the inherited sdfDate, and the two maps contribute only their key
		// sets, not the mapped ids.
		String result  = "";
		result += " assetId: " +  assetId;
		result += " id: " +  id;
		result += " assetId: " +  assetId;
		result += " assetReadableId: " +  assetReadableId;
		result += " parentAssetId: " +  parentAssetId;
		result += " parentReadingId: " +  parentReadingId;
		result += " assetStateId: " +  assetStateId;
		result += " readingDateTime: " +  readingDateTime + "-" + sdfDate.format(readingDateTime);
		result += " deviceSerial: " +  deviceSerial;
		result += " infoMetaData: " +  infoMetaData;
		result += " pointOfMeasure2readingPointOfMeasureIdList: " +  Utils.integerSetToString(pointOfMeasure2readingPointOfMeasureIdList.keySet());
		result += " component2readingAssetIdList: " +  Utils.integerSetToString(component2readingAssetIdList.keySet());
		result += " alarmState: " +  getAlarmState().name();
		return result;
	}

	/**
	 * Subclasses decide the JSON form and its concrete return type.
	 */
	public abstract Object toJson();


	
}
