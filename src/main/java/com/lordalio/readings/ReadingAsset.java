package com.lordalio.readings;

import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.lordalio.sysitems.utils.Utils;

import java.util.Map;

import org.json.simple.JSONObject;

public class ReadingAsset extends ReadingAssetAbs 
{
	private static final long serialVersionUID = 6905143621074547761L;

	// Flag indicating that WaveForm, Spectrum and Bin arrays are loaded for this object. Used for Evicting
    
    private boolean arraysLoaded;

    public ReadingAsset(int customerId, int id, int assetId, int assetReadableId, int parentAssetId, int parentReadingId, int assetStateId,
    		long readingDateTime, String deviceSerial, String infoMetaData, AlarmNoticeAbs.TypeAlarmState alarmState, boolean active)
    {
		super(customerId, id, assetId, assetReadableId, parentAssetId, parentReadingId, assetStateId, readingDateTime, deviceSerial, infoMetaData, alarmState, active);
    }

	public void setArraysLoaded(boolean loadBinData) 
	{
		this.arraysLoaded = loadBinData;
	}

	public boolean isArraysLoaded() 
	{
		return arraysLoaded;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = new JSONObject();
		
		obj.put("assetId", this.assetId);
		obj.put("id", this.id);
		obj.put("assetId", this.assetId);
		obj.put("assetReadableId", this.assetReadableId);
		obj.put("parentAssetId", this.parentAssetId);
		obj.put("parentReadingId", this.parentReadingId);
		obj.put("assetStateId", this.assetStateId);
		// The value is the raw millis joined by "-" to the sdfDate text.
		obj.put("readingDateTime", this.readingDateTime + "-" + sdfDate.format(this.readingDateTime));
		obj.put("deviceSerial", this.deviceSerial);
		obj.put("infoMetaData", this.infoMetaData);
		obj.put("pointOfMeasure2readingPointOfMeasureIdList", Utils.integerSetToString(this.pointOfMeasure2readingPointOfMeasureIdList.keySet()));
		obj.put("component2readingAssetIdList", Utils.integerSetToString(this.component2readingAssetIdList.keySet()));
		obj.put("alarmState", this.alarmState == null ? AlarmNoticeAbs.TypeAlarmState.NONE.name() : this.alarmState.name());
		obj.put("active", this.active);
		
		return obj;
	}

	/**
	 * Evicts the readings of this ReadingAsset from cache (the ReadingAsset itself is evicted by the calling method). Evicts
	 *     - ReadingPointOfMeasure Objects referenced by the current object
	 *     - ReadingPointOfMeasure Objects from the corresponding PointOfMeasure objects
	 * Parameter 'evictArraysOnly' indicates whether to evicts just multidimensional Objects
	 *
	 * @param cdc CustomerDataContainer object
	 * @param evictArraysOnly Defines whether to evict just multidimensional values
	 */
     
	public void evictReadings(CustomerDataContainer cdc, boolean evictArraysOnly)
	{
		Map<Integer, ReadingPointOfMeasure> readingsPointsOfMeasure = cdc.getReadingPointOfMeasureMap();
		Map<Integer, PointOfMeasure> pointsOfMeasure = cdc.getPointOfMeasureMap();
		
		// This object's own id map is not changed by the loop, so removing entries from the
		// container maps does not affect the iteration.
		for (Integer rPoMId : this.pointOfMeasure2readingPointOfMeasureIdList.values())
		{
			ReadingPointOfMeasure rPoM = readingsPointsOfMeasure.get(rPoMId);
			
			// Nested readings are evicted first, in both modes.
			rPoM.evictReadings(cdc, evictArraysOnly);
			
			if (!evictArraysOnly) 	// All readings, not just multidimensional values, should be evicted along with an object iself
			{
				// Remove Reading from the total amount of readings
				
				PointOfMeasure pom = pointsOfMeasure.get(rPoM.pointOfMeasureId);
				// The reading is detached from its point of measure by readingDateTime, not by id.
				pom.removeReadingPointOfMeasureByDateTime(rPoM.readingDateTime);
				readingsPointsOfMeasure.remove(rPoMId);
				// replace writes only while the id is still mapped. It stores the modified pom
				// back under that id.
				pointsOfMeasure.replace(pom.getId(), pom);
			}
		}
		
		this.arraysLoaded = false;
	}
}
