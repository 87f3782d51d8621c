/*
 * Exercises CustomerDataManager's alarm definition calls on a fresh AlarmFixture's static point
 * and dynamic parameter. Each test checks three views that must agree: the returned JSON list, the
 * database rows and the definitions in memory. Most tests then reload and compare again, so memory
 * must be rebuildable from the database alone. T is a fixed base in milliseconds and S one second.
 */
package com.lordalio.alarms;

import static com.lordalio.alarms.AlarmDefRelative.TypeAlarmRelative.FIRSTVALUE;
import static com.lordalio.alarms.AlarmDefRelative.TypeAlarmRelative.MANUALVALUE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Alarm definitions of static points and dynamic parameters: list, add, update, priorities, disable. */
class AlarmDefinitionTest {

	private static final long T = 1_600_000_000_000L;
	private static final long S = 1000;

	@Test
	void addUpdateAndListSafeDefinitionOfStaticPoint() throws Exception {
		AlarmFixture f = new AlarmFixture("def1");
		// The arguments after the point are name, start, priority, minimum and maximum, matching
		// the row checked below. The result lists the point's safe definitions under
		// AlarmStaticPointSafeList.
		JSONObject list = f.cdm.addAlarmStaticPointSafe(f.st, "band", T, 1, 0, 10, f.user);
		JSONObject def = (JSONObject) ((JSONArray) list.get("AlarmStaticPointSafeList")).get(0);
		int id = ((Number) def.get("id")).intValue();
		// The int 10 comes back as the double 10.0, and a definition with no end shows useEnd as
		// an empty string rather than null.
		assertEquals(10.0, def.get("maxVal"));
		assertEquals("", def.get("useEnd"));
		assertEquals(list, f.cdm.getAlarmsDefListByPointOfMeasureStaticId(f.st));

		// update takes the definition id first and an active flag last; false here deactivates the
		// definition.
		list = f.cdm.updateAlarmStaticPointSafe(id, f.st, "band 2", T + S, 3, 1, 9, false, f.user);
		assertEquals(9.0, ((JSONObject) ((JSONArray) list.get("AlarmStaticPointSafeList")).get(0)).get("maxVal"));
		Map<String, Object> row = AlarmFixture.rows("SELECT * FROM alarmstaticpointsafe WHERE id = ?", id).get(0);
		// Values come back in their SQL types: usestart as a Long of milliseconds, min and max as
		// doubles, and updatedby as the user's id.
		assertEquals(Arrays.asList("band 2", T + S, 3, 1.0, 9.0, false, f.user.getId()), Arrays.asList(row.get("name"),
				row.get("usestart"), row.get("priority"), row.get("minval"), row.get("maxval"), row.get("active"),
				row.get("updatedby")));
		// The in-memory map, keyed by definition id, already reflects the update before any
		// reload.
		assertFalse(f.st().getAlarmDefSafeStaticPointList().get(id).isActive());

		AlarmFixture.reload();
		assertEquals(list, f.cdm.getAlarmsDefListByPointOfMeasureStaticId(f.st));
		assertFalse(f.st().getAlarmDefSafeStaticPointList().get(id).isActive());
	}

	@Test
	void addingADefinitionEndsTheCurrentOneAtTheNewStart() throws Exception {
		AlarmFixture f = new AlarmFixture("def2");
		// Each of the six kinds is added twice, 5 s apart. The second addition must close the
		// first at its own start, so the first row's useend becomes T + 5000 and the second row's
		// stays null.
		for (long start : new long[] { T, T + 5 * S }) {
			f.cdm.addAlarmStaticPointSafe(f.st, "s", start, 1, 0, 10, f.user);
			f.cdm.addAlarmStaticPointAbsolute(f.st, "a", start, 1, 10, 20, 30, f.user);
			// After the priority come the reference type, the manual value, three margin pairs and
			// a reading id, which is 0 here.
			f.cdm.addAlarmStaticPointRelative(f.st, "r", start, 1, MANUALVALUE, 5, 1, 1, 2, 2, 3, 3, 0, f.user);
			f.cdm.addAlarmDynParamSafe(f.param, "s", start, 1, 0, 10, f.user);
			f.cdm.addAlarmDynParamAbsolute(f.param, "a", start, 1, 10, 20, 30, f.user);
			f.cdm.addAlarmDynParamRelative(f.param, "r", start, 1, FIRSTVALUE, 5, 1, 1, 2, 2, 3, 3, 0, f.user);
		}
		for (String kind : List.of("safe", "absolute", "relative")) {
			assertEquals(Arrays.asList(T + 5 * S, null), column("useend", "alarmstaticpoint" + kind, "pointofmeasurestatic", f.st));
			assertEquals(Arrays.asList(T + 5 * S, null), column("useend", "alarmdynparam" + kind, "pointofmeasuredynparam", f.param));
		}
		List<AlarmDef> current = List.of(f.st().getCurrentAlarmDefSafe(), f.st().getCurrentAlarmDefAbsolute(),
				f.st().getCurrentAlarmDefRelative(), f.param().getCurrentAlarmDefSafe(),
				f.param().getCurrentAlarmDefAbsolute(), f.param().getCurrentAlarmDefRelative());
		for (AlarmDef def : current)
			assertEquals(T + 5 * S, def.getUseStart());
		assertEquals(FIRSTVALUE, f.param().getCurrentAlarmDefRelative().getTypeAlarmRelative());

		JSONObject stList = f.cdm.getAlarmsDefListByPointOfMeasureStaticId(f.st);
		JSONObject paramList = f.cdm.getAlarmsDefListByPointOfMeasureDynParamId(f.param);
		AlarmFixture.reload();
		assertEquals(stList, f.cdm.getAlarmsDefListByPointOfMeasureStaticId(f.st));
		assertEquals(paramList, f.cdm.getAlarmsDefListByPointOfMeasureDynParamId(f.param));
	}

	@Test
	void prioritiesChangeTheCurrentDefinitionsOnly() throws Exception {
		AlarmFixture f = new AlarmFixture("def3");
		f.cdm.addAlarmStaticPointSafe(f.st, "old", T, 1, 0, 10, f.user);
		// The second safe definition ends the first at T + S, so only "new" is current when the
		// priorities are set.
		f.cdm.addAlarmStaticPointSafe(f.st, "new", T + S, 1, 0, 10, f.user);
		f.cdm.addAlarmStaticPointAbsolute(f.st, "a", T, 1, 10, 20, 30, f.user);
		f.cdm.addAlarmDynParamRelative(f.param, "r", T, 1, MANUALVALUE, 5, 1, 1, 2, 2, 3, 3, 0, f.user);
		// The three numbers are for the safe, absolute and relative definitions, as the 7, 8 and 6
		// checked below show.
		JSONObject stList = f.cdm.setAlarmStaticPointPriorities(f.st, 7, 8, 9);
		JSONObject paramList = f.cdm.setAlarmDynParamPointPriorities(f.param, 4, 5, 6);

		// Only the current definition changes: the ended "old" keeps 1 and "new" gets 7, giving
		// [1, 7] in id order.
		assertEquals(List.of(1, 7), column("priority", "alarmstaticpointsafe", "pointofmeasurestatic", f.st));
		assertEquals(List.of(8), column("priority", "alarmstaticpointabsolute", "pointofmeasurestatic", f.st));
		assertEquals(List.of(6), column("priority", "alarmdynparamrelative", "pointofmeasuredynparam", f.param));
		assertEquals(7, f.st().getCurrentAlarmDefSafe().getPriority());
		assertEquals(8, f.st().getCurrentAlarmDefAbsolute().getPriority());
		assertEquals(6, f.param().getCurrentAlarmDefRelative().getPriority());

		AlarmFixture.reload();
		assertEquals(stList, f.cdm.getAlarmsDefListByPointOfMeasureStaticId(f.st));
		assertEquals(paramList, f.cdm.getAlarmsDefListByPointOfMeasureDynParamId(f.param));
	}

	@Test
	void cancelEndsTheCurrentDefinitionNow() throws Exception {
		AlarmFixture f = new AlarmFixture("def4");
		f.cdm.addAlarmStaticPointSafe(f.st, "s", T, 1, 0, 10, f.user);
		f.cdm.addAlarmDynParamAbsolute(f.param, "a", T, 1, 10, 20, 30, f.user);
		// The cancel time comes from the clock, so it is bounded by the timestamps taken around
		// the calls.
		long before = System.currentTimeMillis();
		JSONObject stList = f.cdm.cancelAlarmStaticPointSafe(f.st);
		f.cdm.cancelAlarmDynParamAbsolute(f.param);
		long after = System.currentTimeMillis();

		assertNull(f.st().getCurrentAlarmDefSafe());
		assertNull(f.param().getCurrentAlarmDefAbsolute());
		long end = f.st().getSortedAlarmDefSafe().get(0).getUseEnd();
		assertTrue(before <= end && end <= after);
		// Both sides are compared after integer division by S, so times within the same second
		// match; for example, 5123 and 5999 both give 5.
		assertEquals(end / S, (Long) column("useend", "alarmstaticpointsafe", "pointofmeasurestatic", f.st).get(0) / S);
		long paramEnd = f.param().getSortedAlarmDefAbsolute().get(0).getUseEnd();
		assertTrue(before <= paramEnd && paramEnd <= after);
		assertEquals(paramEnd / S, (Long) column("useend", "alarmdynparamabsolute", "pointofmeasuredynparam", f.param).get(0) / S);
		// Cancelling again when no definition is current returns the same list unchanged.
		assertEquals(stList, f.cdm.cancelAlarmStaticPointSafe(f.st));

		AlarmFixture.reload();
		assertNull(f.st().getCurrentAlarmDefSafe());
		assertEquals(end / S, f.st().getSortedAlarmDefSafe().get(0).getUseEnd() / S);
		assertNull(f.param().getCurrentAlarmDefAbsolute());
	}

	/** One column of a point's definitions in the database, in id order. */
	private static List<Object> column(String column, String table, String pointColumn, int pointId) throws Exception {
		List<Object> values = new ArrayList<>();
		// Table and column names are joined into the SQL text, so only this class's fixed names go
		// in; pointId is bound as a parameter.
		for (Map<String, Object> row : AlarmFixture.rows(
				"SELECT " + column + " FROM " + table + " WHERE " + pointColumn + " = ? ORDER BY id", pointId))
			values.add(row.get(column));
		return values;
	}
}
