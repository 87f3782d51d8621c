/*
 * Exposes the dynamic-parameter point of measure id of an alarm definition.
 */
package com.lordalio.alarms;

public interface AlarmIDefDynParam {
	public int getPointOfMeasureDynParamId();
}
