/*
 * Alarm notice record whose constructor hands every field to AlarmNoticeAbs and whose toJson
 * flattens those fields into a JSON object keyed by field name.
 */
package com.lordalio.alarms;

import java.util.Date;

import org.json.simple.JSONObject;

public class AlarmNotice extends AlarmNoticeAbs {
	private static final long serialVersionUID = 8437654703506387911L;
	
	/**
	 * Carries ids for both the dynamic-parameter and static-point sides, plus start and end
	 * reading ids for each, with the three times in milliseconds.
	 */
	public AlarmNotice(int customerId, int id, int pointOfMeasureDynParam, int pointOfMeasureStatic,
			int alarmDynParamAbsolute, int alarmDynParamRelative, int alarmDynParamSafe, 
			int alarmStaticPointAbsolute, int alarmStaticPointRelative, int alarmStaticPointSafe,
			long alarmStarted, long alarmEnded, long acknowledged, int userAcknowledged,
			int readingPointOfMeasureDynParamStarted, int readingPointOfMeasureDynParamEnded, 
			int readingPointOfMeasureStaticStarted, int readingPointOfMeasureStaticEnded, 
			String message, double val, TypeAlarmState typeAlarmState) {
		super(customerId, id, pointOfMeasureDynParam, pointOfMeasureStatic, alarmDynParamAbsolute,
			alarmDynParamRelative, alarmDynParamSafe, alarmStaticPointAbsolute, alarmStaticPointRelative,
				alarmStaticPointSafe, alarmStarted, alarmEnded, acknowledged, userAcknowledged,
				readingPointOfMeasureDynParamStarted, readingPointOfMeasureDynParamEnded, 
				readingPointOfMeasureStaticStarted, readingPointOfMeasureStaticEnded, 
				message, val, typeAlarmState);
	}
	
	/**
	 * Builds a new object on each call, so changing the result does not affect the notice.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		
		// Ids are written as stored, so unset ids appear as their numeric value rather than being
		// left out.
		obj.put("id", id);
		obj.put("pointOfMeasureDynParam", pointOfMeasureDynParam);
		obj.put("pointOfMeasureStatic", pointOfMeasureStatic);
		obj.put("alarmDynParamAbsolute", alarmDynParamAbsolute);
		obj.put("alarmDynParamRelative", alarmDynParamRelative);
		obj.put("alarmDynParamSafe", alarmDynParamSafe);
		obj.put("alarmStaticPointAbsolute", alarmStaticPointAbsolute);
		obj.put("alarmStaticPointRelative", alarmStaticPointRelative);
		obj.put("alarmStaticPointSafe", alarmStaticPointSafe);
		// A time of 0 counts as unset and becomes an empty string; any other value is formatted
		// with the inherited sdfDate.
		obj.put("alarmStarted", alarmStarted == 0 ? "" : sdfDate.format(new Date(alarmStarted)));
		obj.put("alarmEnded", alarmEnded == 0 ? "" : sdfDate.format(new Date(alarmEnded)));
		obj.put("acknowledged", acknowledged == 0 ? "" : sdfDate.format(new Date(acknowledged)));
		obj.put("userAcknowledged", userAcknowledged);
		obj.put("readingPointOfMeasureDynParamStarted", readingPointOfMeasureDynParamStarted);
		obj.put("readingPointOfMeasureDynParamEnded", readingPointOfMeasureDynParamEnded);
		obj.put("readingPointOfMeasureStaticStarted", readingPointOfMeasureStaticStarted);
		obj.put("readingPointOfMeasureStaticEnded", readingPointOfMeasureStaticEnded);
		obj.put("message", message);
		obj.put("val", val);
		// A null state gives a JSON null; otherwise the state's toString text is written.
		obj.put("typeAlarmState", typeAlarmState == null ? null : typeAlarmState.toString());
		
		return obj;
	}
}
