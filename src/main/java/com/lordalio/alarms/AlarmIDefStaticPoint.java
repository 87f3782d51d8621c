/*
 * Exposes the static point of measure id of an alarm definition.
 */
package com.lordalio.alarms;

public interface AlarmIDefStaticPoint {
	public int getPointOfMeasureStaticId();
}
