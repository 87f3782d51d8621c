/*
 * Represents one reading of a dynamic parameter that carries up to four typed values, and exposes
 * it as JSON, as display text and as a number.
 */
package com.lordalio.readings;

import com.lordalio.alarms.AlarmNoticeAbs;

import org.json.simple.JSONObject;

public class ReadingPointOfMeasureDynParam extends ReadingPointOfMeasureDynParamAbs 
{
	private static final long serialVersionUID = -5181920230591869765L;

    public ReadingPointOfMeasureDynParam( int customerId,
										  int id,
										  int assetReadableId,
										  int pointOfMeasureId,
										  int pointOfMeasureDynamicId,
										  int pointOfMeasureDynParamId,
										  int readingPointOfMeasureDynamicId,
										  String sensorSerialNumber,
										  Double valueDouble,
										  Float valueFloat,
										  Integer valueInt,
										  String valueText,
										  long measureDatetime,
										  AlarmNoticeAbs.TypeAlarmState alarmState,
										  boolean active )
    {
		super(customerId, id, assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId, pointOfMeasureDynParamId, readingPointOfMeasureDynamicId,
				sensorSerialNumber, valueDouble, valueFloat, valueInt, valueText, measureDatetime, alarmState, active);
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
		obj.put("pointOfMeasureDynParamId", this.pointOfMeasureDynParamId);
		obj.put("readingPointOfMeasureDynamicId", this.readingPointOfMeasureDynamicId);
		obj.put("sensorSerialNumber", this.sensorSerialNumber);
		obj.put("valueDouble", this.valueDouble);
		obj.put("valueFloat", this.valueFloat);
		obj.put("valueInt", this.valueInt);
		obj.put("valueText", this.valueText);
		// Joins the raw long value and its formatted form with a hyphen.
		obj.put("measureDatetime", this.measureDatetime + "-" + sdfDate.format(this.measureDatetime));
		// A null state is written as NONE, so this key never holds null.
		obj.put("alarmState", this.alarmState == null ? AlarmNoticeAbs.TypeAlarmState.NONE.name() : this.alarmState.name());
		obj.put("active", this.active);
		
		return obj;
	}

	/**
	 * Takes the first non-null value in the order double, float, int, text. Numbers get two
	 * decimals through String.format with the default locale, so 3.14159 becomes "3.14", or "3,14"
	 * under a comma locale. If all four are null, the result is an empty string.
	 */
	public String getVal()
	{
		String ret = "";
		
		if (valueDouble != null)
		{
			ret = String.format("%.2f", valueDouble);
		}
		else if (valueFloat != null)
		{
			ret = String.format("%.2f", valueFloat);
		}
		else if (valueInt != null)
		{
			ret = "" + valueInt;
		}
		else if (valueText != null)
		{
			ret = valueText;
		}
		
		return ret;
	}
	
	/**
	 * Uses the same precedence as getVal but ignores text, so a reading holding only text, or
	 * nothing, returns 0.0, which cannot be told apart from a real zero.
	 */
	public double getValToDouble()
	{
		double ret = 0.0D;
		
		if (valueDouble != null)
		{
			ret = valueDouble;
		}
		else if (valueFloat != null)
		{
			ret = valueFloat;
		}
		else if (valueInt != null)
		{
			ret = valueInt;
		}		
		return ret;
	}
}
