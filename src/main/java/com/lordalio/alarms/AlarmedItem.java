/*
 * Contract for an item that exposes its safe, absolute and relative alarm definitions as
 * concurrent maps keyed by integer.
 */
package com.lordalio.alarms;

import java.util.concurrent.ConcurrentMap;

public interface AlarmedItem {

	public ConcurrentMap<Integer, AlarmDefSafe> getAlarmDefSafeList();
	public ConcurrentMap<Integer, AlarmDefAbsolute> getAlarmDefAbsoluteList();
	public ConcurrentMap<Integer, AlarmDefRelative> getAlarmDefRelativeList();
}
