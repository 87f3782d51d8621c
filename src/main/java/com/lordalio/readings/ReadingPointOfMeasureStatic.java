/*
 * Holds one static measurement with up to four alternative value fields and an alarm state. toJson
 * writes every field into a JSON object. getVal and getValToDouble each pick a single value in the
 * same order: double, then float, then int, and for getVal only, text.
 */
package com.lordalio.readings;

import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.sysitems.utils.Utils;

import org.json.simple.JSONObject;

/**
 * Class that encapsulates a reading (static) in a point of measurement.
 * 
 * 
 */
public class ReadingPointOfMeasureStatic extends ReadingPointOfMeasureStaticAbs{

	private static final long serialVersionUID = 2104997623513800168L;

	public ReadingPointOfMeasureStatic(int customerId, int id,
			int assetReadableId, int pointOfMeasureId,
			int pointOfMeasureStaticId, String sensorSerialNumber,
			Double valueDouble, Float valueFloat, Integer valueInt,
			String valueText, long measureDatetime, AlarmNoticeAbs.TypeAlarmState alarmState) {
		super(customerId, id, assetReadableId, pointOfMeasureId, pointOfMeasureStaticId,
				sensorSerialNumber, valueDouble, valueFloat, valueInt, valueText,
				measureDatetime, alarmState);
	}

	/**
	 * Provides a JSON with the data of this reading.
	 * 
	 * @return JSON
	 */
	@Override
	public JSONObject toJson(){
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("assetReadableId", assetReadableId);
		obj.put("pointOfMeasureId", pointOfMeasureId);
		obj.put("pointOfMeasureStaticId", pointOfMeasureStaticId);
		obj.put("readingPointOfMeasureIdList", Utils.integerSetToString(getReadingPointOfMeasureIdList()));
		obj.put("sensorSerialNumber", sensorSerialNumber);
		obj.put("valueDouble", valueDouble);
		obj.put("valueFloat", valueFloat);
		obj.put("valueInt", valueInt);
		obj.put("valueText", valueText);
		// Joins the epoch milliseconds and the inherited sdfDate rendering with a dash, so both
		// forms travel in one string.
		obj.put("measureDatetime", measureDatetime+"-"+sdfDate.format(measureDatetime));
		// A null state is reported as "NONE" rather than omitted.
		obj.put("alarmState", alarmState == null ? AlarmNoticeAbs.TypeAlarmState.NONE.name() : alarmState.name());
		return obj;
	}
	
	public String getVal(){
		String ret = "";
		if(valueDouble != null){
			// Two decimals, so 3.14159 becomes "3.14". String.format uses the default locale here,
			// so the separator may be a comma. When all four fields are null the result stays "".
			ret = String.format("%.2f", valueDouble);
		}else if(valueFloat != null){
			ret = String.format("%.2f", valueFloat);
		}else if(valueInt != null){
			ret = valueInt +"";
		}else if(valueText != null){
			ret = valueText;
		}
		return ret;
	}
	
	public double getValToDouble(){
		// Text values are not parsed. With no numeric field set the result is 0.0, which cannot be
		// told apart from a real zero. A float widens exactly, so 0.1f yields 0.10000000149011612.
		double ret = 0d;
		if(valueDouble != null){
			ret = valueDouble;
		}else if(valueFloat != null){
			ret = valueFloat;
		}else if(valueInt != null){
			ret = valueInt;
		}
		return ret;
	}
	
}
