package com.lordalio.readings;

import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.lordalio.sysitems.utils.Utils;

import java.util.Map;

import org.json.simple.JSONObject;

public class ReadingPointOfMeasureDynamic extends ReadingPointOfMeasureDynamicAbs 
{
	private static final long serialVersionUID = 8748590448539209461L;

    public ReadingPointOfMeasureDynamic( int customerId,
    										int id,
						    				int assetReadableId,
						    				int pointOfMeasureId,
						    				int pointOfMeasureDynamicId,
						    				AlarmNoticeAbs.TypeAlarmState alarmState )
    {
		super(customerId, id, assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId, alarmState);
    }

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = new JSONObject();
		
		obj.put("id", this.id);
		obj.put("assetReadableId", this.assetReadableId);
		obj.put("pointOfMeasureId", this.pointOfMeasureId);
		obj.put("pointOfMeasureDynamicId", this.pointOfMeasureDynamicId);
		obj.put("readingPointOfMeasureIdList", Utils.integerSetToString(getReadingPointOfMeasureIdList()));
		obj.put("poMdynParam2readingPoMDynParamIdList", Utils.integerSetToString(getPoMdynParam2readingPoMDynParamIdList().keySet()));
		obj.put("readingWaveFormIdList", Utils.integerSetToString(getReadingWaveFormIdList()));
		obj.put("readingSpectrumIdList", Utils.integerSetToString(getReadingSpectrumIdList()));
		obj.put("readingBinDataIdList", Utils.integerSetToString(getReadingBinDataIdList()));
		obj.put("alarmState", this.alarmState == null ? AlarmNoticeAbs.TypeAlarmState.NONE.toString() : this.alarmState.toString());
		
		return obj;
	}

	/**
	 * Evicts the readings of this ReadingPointOfMeasureDynamic from cache (the object itself is evicted by the calling method). Evicts
	 *     - ReadingPointOfMeasureDynParam Objects referenced by the current object and removes them
	 *       from the corresponding PointOfMeasureDynParam objects (only if 'evictArraysOnly' is false)
	 *     - WaveForm, Spectrum and Bin data readings referenced by the current object
	 * Parameter 'evictArraysOnly' indicates whether to evicts just multidimensional Objects
	 *
	 * @param cdc CustomerDataContainer object
	 * @param evictArraysOnly Defines whether to evict just multidimensional values
	 */
	public void evictReadings(CustomerDataContainer cdc, boolean evictArraysOnly)
	{
		if (!evictArraysOnly)	// All readings, not just multidimensional values, should be evicted along with an object iself
		{
			Map<Integer, ReadingPointOfMeasureDynParam> readingsPointsOfMeasureDynParam = cdc.getReadingPointOfMeasureDynParamMap();
			Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParam = cdc.getPointOfMeasureDynParamMap();
			
			for (Integer rPoMDynParamId : getPoMdynParam2readingPoMDynParamIdList().values())
			{
				// Each DynParam id must be present, and so must its pointOfMeasureDynParamId in
				// the point map, otherwise a NullPointerException follows.
				ReadingPointOfMeasureDynParam rPoMDynParam = readingsPointsOfMeasureDynParam.get(rPoMDynParamId);
				
				// Remove Reading from the total amount of readings
				
				PointOfMeasureDynParam pomDynParam = pointsOfMeasureDynParam.get(rPoMDynParam.pointOfMeasureDynParamId);
				pomDynParam.removeReadingPointOfMeasureDynParamById(rPoMDynParam.getId());
				readingsPointsOfMeasureDynParam.remove(rPoMDynParamId);
				// replace writes only while the id is still mapped, storing the updated
				// pomDynParam back.
				pointsOfMeasureDynParam.replace(pomDynParam.getId(), pomDynParam);
			}
		}
		
		// These three calls only remove entries from container maps. The id lists on this object
		// are kept.
		evictWaveFormReadings(cdc);
		evictSpectrumReadings(cdc);
		evictBinDataReadings(cdc);		
	}

	private void evictBinDataReadings(CustomerDataContainer cdc) 
	{
		Map<Integer, ReadingBinData> readingsBinData = cdc.getReadingBinDataMap();
		
		for (Integer readingId : getReadingBinDataIdList())
		{
			// Removing an id that is not in the map does nothing, so evicting the same reading
			// twice leaves the map unchanged.
			readingsBinData.remove(readingId);
		}
	}

	private void evictSpectrumReadings(CustomerDataContainer cdc) 
	{
		Map<Integer, ReadingSpectrum> readingsSpectrum = cdc.getReadingSpectrumMap();
		
		for (Integer readingId : getReadingSpectrumIdList())
		{
			readingsSpectrum.remove(readingId);
		}
	}

	private void evictWaveFormReadings(CustomerDataContainer cdc) 
	{
		Map<Integer, ReadingWaveform> readingsWaveform = cdc.getReadingWaveformMap();
		
		for (Integer readingId : getReadingWaveFormIdList())
		{
			readingsWaveform.remove(readingId);
		}
		
	}
}
