/*
 * Orders alarm definitions by priority, lowest number first, as an alternative to AlarmDef's
 * natural order by validity period; sort applies that order to a list in place.
 */
package com.lordalio.alarms;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders alarm definitions by priority, ascending: priority 1 is the most important and comes
 * first.
 */
public class AlarmDefPriorityComparator implements Comparator<AlarmDef> {

	@Override
	public int compare(AlarmDef o1, AlarmDef o2) {
		//ascending order
		return Integer.compare(o1.getPriority(), o2.getPriority());
	}

	/**
	 * Sorts in place; Collections.sort is stable, so definitions with equal priority keep their
	 * relative order.
	 */
	public static void sort(List<AlarmDef> alarmDefs) {
		Collections.sort(alarmDefs, new AlarmDefPriorityComparator());
	}

}
