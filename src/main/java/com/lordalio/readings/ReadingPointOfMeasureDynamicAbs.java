package com.lordalio.readings;

import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Utils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Base for a dynamic point-of-measure reading. It collects the ids of its parameter readings, its
 * waveform, spectrum and bin data readings, and the point-of-measure readings that include it.
 */
public abstract class ReadingPointOfMeasureDynamicAbs extends BaseSysItem {
	private static final long serialVersionUID = -207372922114085791L;
	
	/** The id. */
	protected int id;
	
	/** The asset readable id. */
	protected int assetReadableId;
	
	/** The point of measure id. */
	protected int pointOfMeasureId;
	
	/** The point of measure dynamic id. */
	protected int pointOfMeasureDynamicId;
	
	/** The reading point of measure list. */
	protected Set<Integer> readingPointOfMeasureIdList;
	
	/** The PoMdynParam to readingPoMDynParamId list. */
	protected ConcurrentMap<Integer, Integer> poMdynParam2readingPoMDynParamIdList;

	/** The reading wave form id list. */
	protected Set<Integer> readingWaveFormIdList;
	
	/** The reading spectrum id list. */
	protected Set<Integer> readingSpectrumIdList;
	
	/** The reading bin data id list. */
	protected Set<Integer> readingBinDataIdList;
	
	/** The alarm state. */
	protected TypeAlarmState alarmState;

	/**
	 * Instantiates a new reading point of measure dynamic.
	 *
	 * @param customerId the customer id
	 * @param id the id
	 * @param assetReadableId the asset readable id
	 * @param pointOfMeasureId the point of measure id
	 * @param pointOfMeasureDynamicId the point of measure dynamic id
	 * @param alarmState the alarm state
	 */
	public ReadingPointOfMeasureDynamicAbs(int customerId, int id, int assetReadableId, int pointOfMeasureId, 
			int pointOfMeasureDynamicId, TypeAlarmState alarmState) {
		super(customerId);
		this.id = id;
		this.assetReadableId = assetReadableId;
		this.pointOfMeasureId = pointOfMeasureId;
		this.pointOfMeasureDynamicId = pointOfMeasureDynamicId;
		// All id collections start empty. The sets are plain HashSets, while the parameter map is
		// a ConcurrentHashMap, so only the map tolerates concurrent updates without outside
		// locking.
		this.readingPointOfMeasureIdList = new HashSet<>();
		this.poMdynParam2readingPoMDynParamIdList = new ConcurrentHashMap<>();
		this.readingWaveFormIdList = new HashSet<>();
		this.readingSpectrumIdList = new HashSet<>();
		this.readingBinDataIdList = new HashSet<>();
		this.alarmState = alarmState;
	}
	
	/**
	 * Adds the reading wave form id.
	 *
	 * @param readingWaveFormId the reading wave form id
	 */
	public void addReadingWaveFormId(int readingWaveFormId) {
		// Set semantics apply: adding an id that is already present has no effect. The same holds
		// for spectrum and bin data ids.
		this.readingWaveFormIdList.add(readingWaveFormId);
	}

	/**
	 * Adds the reading spectrum id.
	 *
	 * @param readingSpectrumId the reading spectrum id
	 */
	public void addReadingSpectrumId(int readingSpectrumId) {
		this.readingSpectrumIdList.add(readingSpectrumId);
	}
	
	/**
	 * Adds the reading bin data id.
	 *
	 * @param readingBinDataId the reading bin data id
	 */
	public void addReadingBinDataId(int readingBinDataId) {
		this.readingBinDataIdList.add(readingBinDataId);
	}

	/**
	 * Adds the reading po m dyn param.
	 *
	 * @param poMDynParamId the po m dyn param id
	 * @param readingPoMDynParamId the reading po m dyn param id
	 */
	public void addReadingPoMDynParam(int poMDynParamId, int readingPoMDynParamId) {
		// One entry per parameter id. A repeated poMDynParamId overwrites the reading id stored
		// earlier.
		this.poMdynParam2readingPoMDynParamIdList.put(poMDynParamId, readingPoMDynParamId);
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
	 * Gets the reading point of measure id list.
	 *
	 * @return the reading point of measure id list
	 */
	public Set<Integer> getReadingPointOfMeasureIdList() {
		// Returns the live set, not a copy; ids added through it appear in this reading and in
		// toString.
		return readingPointOfMeasureIdList;
	}


	/**
	 * Gets the poM dyn param to readingPoM dynamic param Id list.
	 *
	 * @return the poM dyn param to readingPoM dynamic param Id list
	 */
	public ConcurrentMap<Integer, Integer> getPoMdynParam2readingPoMDynParamIdList() {
		return poMdynParam2readingPoMDynParamIdList;
	}

	/**
	 * Gets the serialversionuid.
	 *
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		// Reads only the static serialization constant and no instance state.
		return serialVersionUID;
	}


	/**
	 * Gets the reading wave form id list.
	 *
	 * @return the readingWaveFormIdList
	 */
	public Set<Integer> getReadingWaveFormIdList() {
		return readingWaveFormIdList;
	}


	/**
	 * Gets the reading spectrum id list.
	 *
	 * @return the readingSpectrumIdList
	 */
	public Set<Integer> getReadingSpectrumIdList() {
		return readingSpectrumIdList;
	}


	/**
	 * Gets the reading bin data id list.
	 *
	 * @return the readingBinDataIdList
	 */
	public Set<Integer> getReadingBinDataIdList() {
		return readingBinDataIdList;
	}

	/**
	 * Sets the reading wave form id list.
	 *
	 * @param readingWaveFormIdList the readingWaveFormIdList to set
	 */
	public void setReadingWaveFormIdList(Set<Integer> readingWaveFormIdList) {
		// Keeps the caller's set itself, replacing the one built in the constructor. Later changes
		// the caller makes to that set show up here, in the add methods and in toString. The other
		// two setters behave the same way.
		this.readingWaveFormIdList = readingWaveFormIdList;
	}

	/**
	 * Sets the reading spectrum id list.
	 *
	 * @param readingSpectrumIdList the readingSpectrumIdList to set
	 */
	public void setReadingSpectrumIdList(Set<Integer> readingSpectrumIdList) {
		this.readingSpectrumIdList = readingSpectrumIdList;
	}

	/**
	 * Sets the reading bin data id list.
	 *
	 * @param readingBinDataIdList the readingBinDataIdList to set
	 */
	public void setReadingBinDataIdList(Set<Integer> readingBinDataIdList) {
		this.readingBinDataIdList = readingBinDataIdList;
	}
	

	/**
	 * Gets the alarm state.
	 *
	 * @return the alarmState
	 */
	public TypeAlarmState getAlarmState() {
		// A null state is reported as NONE, so toString can call name() without a null check.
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
		str += " assetReadableId: "+this.assetReadableId;
		str += " pointOfMeasureId: "+this.pointOfMeasureId;
		str += " pointOfMeasureDynamicId: "+this.pointOfMeasureDynamicId;
		str += " readingPointOfMeasureIdList: "+Utils.integerSetToString(this.readingPointOfMeasureIdList);
		// Only the parameter ids, which are the map keys, are printed. The reading ids they map to
		// are not shown.
		str += " poMdynParam2readingPoMDynParamIdList: "+Utils.integerSetToString(this.poMdynParam2readingPoMDynParamIdList.keySet());
		str += " readingWaveFormIdList: "+Utils.integerSetToString(this.readingWaveFormIdList);
		str += " readingSpectrumIdList: "+Utils.integerSetToString(this.readingSpectrumIdList);
		str += " readingBinDataIdList: "+Utils.integerSetToString(this.readingBinDataIdList);
		str += " alarmState: "+getAlarmState().name();
		return str;
	}
	
	/**
	 * Converts this reading to its JSON representation.
	 *
	 * @return the JSON object
	 */
	public abstract Object toJson(); 
	
	/**
	 * Append reading point of measure id.
	 *
	 * @param readingPointOfMeasureId the reading point of measure id
	 */
	public void appendReadingPointOfMeasureId(int readingPointOfMeasureId) {
		// Duplicate ids collapse into one entry, and the HashSet keeps no insertion order.
		this.readingPointOfMeasureIdList.add(readingPointOfMeasureId);
	}

}
