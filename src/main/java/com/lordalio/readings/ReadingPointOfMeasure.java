package com.lordalio.readings;

import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.lordalio.sysitems.utils.Utils;

import java.util.Map;

import org.json.simple.JSONObject;

public class ReadingPointOfMeasure extends ReadingPointOfMeasureAbs 
{
	private static final long serialVersionUID = 2838833409924874302L;

    public ReadingPointOfMeasure( int customerId,
						    		int id,
						    		int pointOfMeasureId,
						    		int assetReadableId,
						    		int assetDataReaderTypeId,
						    		int assetDataReaderId,
						    		int readingAssetId,
						    		long readingDateTime,
						    		AlarmNoticeAbs.TypeAlarmState alarmState )
    {
		super(customerId, id, pointOfMeasureId, assetReadableId, assetDataReaderTypeId, assetDataReaderId, readingAssetId, readingDateTime, alarmState);
    }
    
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = new JSONObject();
		
		obj.put("id", this.id);
		obj.put("pointOfMeasureId", this.pointOfMeasureId);
		obj.put("assetReadableId", this.assetReadableId);
		obj.put("assetDataReaderTypeId", this.assetDataReaderTypeId);
		obj.put("assetDataReaderId", this.assetDataReaderId);
		obj.put("readingAssetId", this.readingAssetId);
		obj.put("readingDateTime", this.readingDateTime + "-" + sdfDate.format(this.readingDateTime));
		obj.put("poMDynamic2readingPoMDynamicIdList", Utils.integerSetToString(this.poMDynamic2readingPoMDynamicIdList.keySet()));
		obj.put("poMStatic2readingPoMStaticIdList", Utils.integerSetToString(this.poMStatic2readingPoMStaticIdList.keySet()));
		obj.put("alarmState", this.alarmState == null ? AlarmNoticeAbs.TypeAlarmState.NONE.name() : this.alarmState.name());

		return obj;
	}

	/**
	 * Evicts ReadingPointOfMeasure itself from cache(used by the calling method). Evicts
	 *     - directly imbedded into current object collections of ReadingPOintOfMeasureStatic and 
	 *       ReadingPointOfMeasureDynamic Objects
	 *     - ReadingPointOfmeasureStatic and ReadingPointOfMeasureDynamic objects from the corresponding
	 *       PointOfMeasureStatic and PointOfMeasureDynamic objects
	 * Parameter 'evictArraysOnly' indicates whether to evicts just multidimensional Objects
	 *
	 * @param cdc CustomerDataContainer object
	 * @param evictArraysOnly Defines whether to evict just multidimensional values
	 */
	public void evictReadings(CustomerDataContainer cdc, boolean evictArraysOnly)
	{
		if (!evictArraysOnly)	// All readings, not just multidimensional values, should be evicted along with an object iself
		{
			Map<Integer, ReadingPointOfMeasureStatic> readingsPointsOfMeasureStatic = cdc.getReadingPointOfMeasureStaticMap();
			Map<Integer, PointOfMeasureStatic> pointsOfMeasureStatic = cdc.getPointOfMeasureStaticMap();
			
			// Static readings have no nested eviction. They are detached from their
			// PointOfMeasureStatic by id and then removed from the container map.
			for (Integer rPoMStaticId : poMStatic2readingPoMStaticIdList.values())
			{
				// Each id must be in the static reading map and its pointOfMeasureStaticId in the
				// static point map, otherwise a NullPointerException follows.
				ReadingPointOfMeasureStatic rPoMStatic = readingsPointsOfMeasureStatic.get(rPoMStaticId);
				
				// Remove Reading from the total amount of readings
				
				PointOfMeasureStatic pomStatic = pointsOfMeasureStatic.get(rPoMStatic.pointOfMeasureStaticId);
				pomStatic.removeReadingPointOfMeasureStaticById(rPoMStatic.getId());
				readingsPointsOfMeasureStatic.remove(rPoMStaticId);
				// replace writes only while the id is still mapped. It stores the updated
				// pomStatic back.
				pointsOfMeasureStatic.replace(pomStatic.getId(), pomStatic);
			}
		}
		
		Map<Integer, ReadingPointOfMeasureDynamic> readingsPointsOfMeasureDynamic = cdc.getReadingPointOfMeasureDynamicMap();
		Map<Integer, PointOfMeasureDynamic> pointsOfMeasureDynamic = cdc.getPointOfMeasureDynamicMap();
		
		// Neither loop clears the id maps held by this object.
		for (Integer rPoMDynamicId : poMDynamic2readingPoMDynamicIdList.values())
		{
			// The same precondition holds here: each dynamic reading id and its
			// pointOfMeasureDynamicId must be present in their maps.
			ReadingPointOfMeasureDynamic rPoMDynamic = readingsPointsOfMeasureDynamic.get(rPoMDynamicId);
			
			// Nested data is evicted before the reading is detached from its
			// PointOfMeasureDynamic.
			rPoMDynamic.evictReadings(cdc, evictArraysOnly);
			
			if (!evictArraysOnly) 	// All readings, not just multidimensional values, should be evicted along with an object iself
			{
				// Remove Reading from the total amount of readings
				
				PointOfMeasureDynamic pomDynamic = pointsOfMeasureDynamic.get(rPoMDynamic.pointOfMeasureDynamicId);
				pomDynamic.removeReadingPointOfMeasureDynamicById(rPoMDynamic.getId());
				readingsPointsOfMeasureDynamic.remove(rPoMDynamicId);
				pointsOfMeasureDynamic.replace(pomDynamic.getId(), pomDynamic);
			}
		}
	}
}
