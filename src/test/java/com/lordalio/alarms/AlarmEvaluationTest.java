/*
 * Adds alarm definitions through an AlarmFixture, feeds readings and checks the results in several
 * places. These are each reading's state in memory and in its table, the alarmnotice rows, the
 * states from point up to plant, and acknowledgement. The stored state codes seen here are 20 for
 * WARNING, 30 for ALERT and 40 for DANGER. T is a fixed base in milliseconds and S one second.
 */
package com.lordalio.alarms;

import static com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState.ALERT;
import static com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState.DANGER;
import static com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState.GOOD;
import static com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState.NONE;
import static com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState.WARNING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.alarms.AlarmDefRelative.TypeAlarmRelative;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Evaluation of appended readings, states up to the plant, notices in alarmnotice, acknowledgement. */
class AlarmEvaluationTest {

	private static final long T = 1_650_000_000_000L;
	private static final long S = 1000;

	@Test
	void readingOutsideSafeBandGivesNoticeAndStatesUpToPlant() throws Exception {
		AlarmFixture f = new AlarmFixture("ev1");
		f.cdm.addAlarmStaticPointSafe(f.st, "band", T, 1, 0, 10, f.user);
		int defId = f.st().getCurrentAlarmDefSafe().getId();
		// 12 lies above the safe band 0 to 10, and a value outside a safe band is rated DANGER.
		int r = f.readStatic(T + S, 12);

		assertEquals(DANGER, f.cdm.getReadingPointOfMeasureStaticById(r).getAlarmState());
		assertEquals(40, AlarmFixture.one("SELECT alarmstate FROM readingpointofmeasurestatic WHERE id = ?", r));
		List<Map<String, Object>> notices = f.notices("pointofmeasurestatic", f.st);
		assertEquals(1, notices.size());
		Map<String, Object> n = notices.get(0);
		assertEquals(defId, n.get("alarmstaticpointsafe"));
		assertEquals(40, n.get("typealarmstate"));
		assertEquals(12.0, n.get("val"));
		assertEquals(r, n.get("readingpointofmeasurestaticstarted"));
		assertEquals(T + S, n.get("alarmstarted"));
		assertNull(n.get("alarmended"));
		// All five levels, from the point up to the plant, take the reading's DANGER state.
		assertEquals(Collections.nCopies(5, DANGER), f.states());
		assertEquals(1, ((JSONObject) f.cdm.getLocationAlarmStates(f.locationId).get(5)).get("count"));

		// After the reload the same states, reading state and notice rows come back, so none of
		// them existed only in memory.
		AlarmFixture.reload();
		assertEquals(Collections.nCopies(5, DANGER), f.states());
		assertEquals(DANGER, f.cdm.getReadingPointOfMeasureStaticById(r).getAlarmState());
		assertEquals(notices, f.notices("pointofmeasurestatic", f.st));
	}

	@Test
	void dynamicParameterOutsideSafeBandGivesNoticeAndStates() throws Exception {
		AlarmFixture f = new AlarmFixture("ev2");
		// The band here is 0 to 1, so 2.5 is out of range and rated DANGER, just as for static
		// points.
		f.cdm.addAlarmDynParamSafe(f.param, "band", T, 1, 0, 1, f.user);
		int r = f.readDynamic(T + S, 2.5);

		assertEquals(DANGER, f.cdm.getReadingPointOfMeasureDynParamById(r).getAlarmState());
		assertEquals(40, AlarmFixture.one("SELECT alarmstate FROM readingpointofmeasuredynparam WHERE id = ?", r));
		List<Map<String, Object>> notices = f.notices("pointofmeasuredynparam", f.param);
		assertEquals(1, notices.size());
		assertEquals(f.param().getCurrentAlarmDefSafe().getId(), notices.get(0).get("alarmdynparamsafe"));
		assertEquals(r, notices.get(0).get("readingpointofmeasuredynparamstarted"));
		assertEquals(40, notices.get(0).get("typealarmstate"));
		assertEquals(DANGER, f.param().getAlarmState());
		assertEquals(DANGER, f.cdm.getPointOfMeasureDynamicById(f.dyn).getAlarmState());
		assertEquals(Collections.nCopies(4, DANGER), f.states().subList(1, 5));

		AlarmFixture.reload();
		assertEquals(DANGER, f.param().getAlarmState());
		assertEquals(Collections.nCopies(4, DANGER), f.states().subList(1, 5));
		assertEquals(notices, f.notices("pointofmeasuredynparam", f.param));
	}

	@Test
	void absoluteThresholdsAndNoticeHistory() throws Exception {
		AlarmFixture f = new AlarmFixture("ev3");
		// With thresholds 10, 20 and 30, these readings give 10 GOOD, 15 WARNING, 30 ALERT and
		// 30.5 DANGER, so a value equal to a threshold stays in the lower step.
		f.cdm.addAlarmStaticPointAbsolute(f.st, "abs", T, 1, 10, 20, 30, f.user);
		int good = f.readStatic(T, 10);
		int warning = f.readStatic(T + S, 15);
		int danger = f.readStatic(T + 2 * S, 30.5);
		int alert = f.readStatic(T + 3 * S, 30);

		assertEquals(List.of(GOOD, WARNING, DANGER, ALERT), List.of(
				f.cdm.getReadingPointOfMeasureStaticById(good).getAlarmState(),
				f.cdm.getReadingPointOfMeasureStaticById(warning).getAlarmState(),
				f.cdm.getReadingPointOfMeasureStaticById(danger).getAlarmState(),
				f.cdm.getReadingPointOfMeasureStaticById(alert).getAlarmState()));
		List<Map<String, Object>> notices = f.notices("pointofmeasurestatic", f.st);
		// The DANGER reading ends the WARNING notice and opens its own. The later drop to ALERT
		// opens no notice and leaves the DANGER notice open, while every level follows the latest
		// reading to ALERT.
		assertEquals(2, notices.size());
		assertEquals(20, notices.get(0).get("typealarmstate"));
		assertEquals(danger, notices.get(0).get("readingpointofmeasurestaticended"));
		assertEquals(T + 2 * S, notices.get(0).get("alarmended"));
		assertEquals(40, notices.get(1).get("typealarmstate"));
		assertNull(notices.get(1).get("alarmended"));
		assertEquals(Collections.nCopies(5, ALERT), f.states());
	}

	@Test
	void acknowledgedNoticeIsEndedByTheNextAlarm() throws Exception {
		// Shifted by 1000 s so that the filter window from t to t + 10 s stays clear of the T + n
		// s times the other tests use.
		long t = T + 1_000_000;
		AlarmFixture f = new AlarmFixture("ev4");
		f.cdm.addAlarmStaticPointSafe(f.st, "band", t, 1, 0, 10, f.user);
		f.readStatic(t + S, 12);
		int noticeId = (Integer) f.notices("pointofmeasurestatic", f.st).get(0).get("id");

		assertTrue(f.cdm.ackAlarmNotice(noticeId, f.user.getId()));
		Map<String, Object> n = f.notices("pointofmeasurestatic", f.st).get(0);
		assertNotNull(n.get("acknowledged"));
		assertEquals(f.user.getId(), n.get("useracknowledged"));
		JSONObject acked = find(f.cdm.getAlarmNoticesFiltered(t, t + 10 * S, 0, 0, 0, 0), noticeId);
		assertEquals(TestProgram.USER, acked.get("userAck"));
		assertFalse(acked.get("acknowledged").toString().isEmpty());
		assertEquals("S ev4", acked.get("origin"));
		// An unknown id such as -1 makes ackAlarmNotice return false rather than throw.
		assertFalse(f.cdm.ackAlarmNotice(-1, f.user.getId()));

		// After acknowledgement, the next reading outside the band ends the old notice and opens a
		// new unacknowledged one. The checks take index 0 as the older notice.
		int r = f.readStatic(t + 2 * S, 13);
		List<Map<String, Object>> notices = f.notices("pointofmeasurestatic", f.st);
		assertEquals(2, notices.size());
		assertEquals(r, notices.get(0).get("readingpointofmeasurestaticended"));
		assertEquals(r, notices.get(1).get("readingpointofmeasurestaticstarted"));
		assertNull(notices.get(1).get("acknowledged"));
	}

	@Test
	void priorityPicksTheDefinitionBehindTheNotice() throws Exception {
		AlarmFixture f = new AlarmFixture("ev5");
		f.cdm.addAlarmStaticPointSafe(f.st, "band", T, 2, 0, 10, f.user);
		// Safe has priority 2 and absolute has priority 1. The reading 12 breaks both, and the
		// absolute definition wins, so the lower number takes precedence.
		f.cdm.addAlarmStaticPointAbsolute(f.st, "abs", T, 1, 5, 8, 11, f.user);
		f.readStatic(T + S, 12);
		Map<String, Object> first = f.notices("pointofmeasurestatic", f.st).get(0);
		assertEquals(f.st().getCurrentAlarmDefAbsolute().getId(), first.get("alarmstaticpointabsolute"));
		assertNull(first.get("alarmstaticpointsafe"));

		// Acknowledging first lets the next reading end this notice and open a new one. Priorities
		// 1, 2, 3 then make the safe definition the winner.
		f.cdm.ackAlarmNotice((Integer) first.get("id"), f.user.getId());
		f.cdm.setAlarmStaticPointPriorities(f.st, 1, 2, 3);
		f.readStatic(T + 2 * S, 12);
		Map<String, Object> second = f.notices("pointofmeasurestatic", f.st).get(1);
		assertEquals(f.st().getCurrentAlarmDefSafe().getId(), second.get("alarmstaticpointsafe"));
		assertNull(second.get("alarmstaticpointabsolute"));
	}

	@Test
	void validityPeriodPicksTheDefinition() throws Exception {
		AlarmFixture f = new AlarmFixture("ev6");
		f.cdm.addAlarmStaticPointSafe(f.st, "narrow", T, 1, 0, 10, f.user);
		// "narrow" covers T to T + 10 s with band 0 to 10. "wide" starts at T + 10 s with band 0
		// to 20 and ends the first.
		f.cdm.addAlarmStaticPointSafe(f.st, "wide", T + 10 * S, 1, 0, 20, f.user);
		// an odd first id puts the second one first in the point's deserialized HashSet of reading ids
		long maxId = ((Number) AlarmFixture.one("SELECT MAX(id) FROM readingpointofmeasurestatic")).longValue();
		// For example, a maximum id of 40 gives 42 | 1 = 43, and 41 gives 43 | 1 = 43. The next id
		// is therefore always odd and above the current maximum.
		TestProgram.execute(TestProgram.CUSTOMER_DB, "ALTER TABLE readingpointofmeasurestatic AUTO_INCREMENT = " + ((maxId + 2) | 1));
		// 50 at T - S comes before every definition and stays NONE. 15 at T + 5 s breaks the
		// narrow band and is DANGER; 15 at T + 11 s fits the wide band and is GOOD.
		int before = f.readStatic(T - S, 50);
		int narrow = f.readStatic(T + 5 * S, 15);
		int wide = f.readStatic(T + 11 * S, 15);

		assertEquals(List.of(NONE, DANGER, GOOD), List.of(
				f.cdm.getReadingPointOfMeasureStaticById(before).getAlarmState(),
				f.cdm.getReadingPointOfMeasureStaticById(narrow).getAlarmState(),
				f.cdm.getReadingPointOfMeasureStaticById(wide).getAlarmState()));
		assertEquals(narrow, f.notices("pointofmeasurestatic", f.st).get(0).get("readingpointofmeasurestaticstarted"));
	}

	@Test
	void oneEvaluationRaisesThePlantsOfLocationsAtEveryDepth() throws Exception {
		AlarmFixture top = new AlarmFixture("ev7");
		AlarmFixture nested = new AlarmFixture("ev8", true);
		top.cdm.addAlarmStaticPointSafe(top.st, "band", T, 1, 0, 10, top.user);
		nested.cdm.addAlarmStaticPointSafe(nested.st, "band", T, 1, 0, 10, nested.user);
		// Both readings are only appended, then evaluated together in a single call, so one pass
		// must raise both fixtures' location chains.
		top.evaluate(List.of(top.appendStatic(T + S, 12), nested.appendStatic(T + S, 12)));

		assertEquals(Collections.nCopies(5, DANGER), top.states());
		assertEquals(Collections.nCopies(5, DANGER), nested.states());
		assertEquals(DANGER, nested.cdm.getLocationById(nested.topLocationId).getAlarmState());
	}

	/**
	 * Each reference kind of a relative definition (margins 1/2/3 up and down): the reading before
	 * the definition is the previous, first and given reading (10), the manual value is 20.
	 */
	@Test
	void relativeDefinitionsRaiseStatesFromTheirReferenceValue() throws Exception {
		// One row per relative type, indexed by type id minus 1, with a value that must give ALERT
		// followed by one that must give GOOD. With reference 10 and margins 1, 2 and 3, both 12.5
		// and 7.5 are 2.5 off, beyond 2 but within 3, so they give ALERT. Likewise 17.5 is 2.5
		// below the manual value 20.
		double[][] alertAndGood = { { 12.5, 12 }, { 7.5, 10.5 }, { 12.5, 9.5 }, { 17.5, 20.5 } };
		for (TypeAlarmRelative type : TypeAlarmRelative.values()) {
			AlarmFixture f = new AlarmFixture("rel" + type.getId());
			int first = f.readStatic(T - S, 10);
			f.cdm.addAlarmStaticPointRelative(f.st, "rel", T, 1, type, 20, 1, 1, 2, 2, 3, 3, first, f.user);
			double[] values = alertAndGood[type.getId() - 1];
			int alert = f.readStatic(T + S, values[0]);
			// In the first row, GOOD needs 12 to be within 1 of its reference. That holds when the
			// reference has moved to the previous reading, 12.5.
			int good = f.readStatic(T + 2 * S, values[1]);

			assertEquals(List.of(ALERT, GOOD), List.of(f.cdm.getReadingPointOfMeasureStaticById(alert).getAlarmState(),
					f.cdm.getReadingPointOfMeasureStaticById(good).getAlarmState()), type.name());
			List<Map<String, Object>> notices = f.notices("pointofmeasurestatic", f.st);
			assertEquals(1, notices.size(), type.name());
			assertEquals(f.st().getCurrentAlarmDefRelative().getId(), notices.get(0).get("alarmstaticpointrelative"));
			assertEquals(30, notices.get(0).get("typealarmstate"));
		}

		AlarmFixture f = new AlarmFixture("rel5");
		f.readDynamic(T - S, 1);
		f.cdm.addAlarmDynParamRelative(f.param, "rel", T, 1, TypeAlarmRelative.PREVIOUSVALUE, 0, 1, 1, 2, 2, 3, 3, 0, f.user);
		// With the previous reading at 1, 4.5 is 3.5 off, beyond the largest margin of 3, so it is
		// DANGER. The next reading, 4, is then 0.5 from 4.5 and GOOD.
		int danger = f.readDynamic(T + S, 4.5);
		assertEquals(DANGER, f.cdm.getReadingPointOfMeasureDynParamById(danger).getAlarmState());
		assertEquals(f.param().getCurrentAlarmDefRelative().getId(),
				f.notices("pointofmeasuredynparam", f.param).get(0).get("alarmdynparamrelative"));
		assertEquals(GOOD, f.cdm.getReadingPointOfMeasureDynParamById(f.readDynamic(T + 2 * S, 4)).getAlarmState());
	}

	private static JSONObject find(JSONArray notices, int id) {
		// Ids are compared through Number, so both an Integer and a Long id match. The method
		// returns null when no notice has the id.
		for (Object o : notices)
			if (((Number) ((JSONObject) o).get("id")).intValue() == id)
				return (JSONObject) o;
		return null;
	}
}
