/*
 * Checks trend charts, the MPM grid and the reading timeline for one asset loaded once in
 * @BeforeAll. Readings are placed relative to NOW, so the LASTMONTH interval leaves out the OLD
 * reading and keeps the rest. The helpers values, readingAt and cell pull numbers, reading ids and
 * grid cell text out of the JSON that CustomerDataManager returns. The tests share cdm, user and
 * p. staticAndCombinedTrendsConvertOneUnit adds an alarm to the static point, which the other
 * tests do not read.
 */
package com.lordalio.sysitems.customer.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.readings.TestReadings;
import com.lordalio.readings.TestReadings.Points;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sysitems.utils.Constants.TrendInterval;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Trends (single, static, combined), MPM grid, reading timeline. */
class TrendTest {

	private static final long DAY = 86400000L;
	private static final long OLD = 1714557600000L;
	/**
	 * Cut to a whole second, for example 1234567 ms becomes 1234000, so readingAt can look
	 * readings up by these exact times.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000 * 1000;
	private static CustomerDataManager cdm;
	private static AppUser user;
	private static Points p;

	/**
	 * Asset trd with RMS 1.5, 2.5, 3.5 (and waves) at OLD, NOW-2d, NOW-1d and temperatures 20.5, 19.5,
	 * 21.5, 22.5 at OLD, NOW-3d, NOW-2d, NOW-1d.
	 */
	@BeforeAll
	static void readings() throws Exception {
		cdm = TestProgram.cdm();
		user = TestReadings.user();
		p = TestReadings.asset("trd", 0);
		long[] dynTimes = { OLD, NOW - 2 * DAY, NOW - DAY };
		for (int i = 0; i < dynTimes.length; i++)
			TestReadings.upload(TestReadings.dynamicJson("trd", dynTimes[i], 1.5 + i, "w.wav", 8000),
					Map.of("w.wav", TestReadings.wav(8000, new short[64])));
		long[] stTimes = { OLD, NOW - 3 * DAY, NOW - 2 * DAY, NOW - DAY };
		double[] temps = { 20.5, 19.5, 21.5, 22.5 };
		for (int i = 0; i < stTimes.length; i++)
			TestReadings.upload(TestReadings.staticJson("trd", temps[i], stTimes[i]), Map.of());
	}

	/**
	 * Reads the valor field of each datos entry, in the order the chart gives them.
	 */
	private static double[] values(JSONObject chart) {
		return ((JSONArray) chart.get("datos")).stream().mapToDouble(o -> ((Number) ((JSONObject) o).get("valor")).doubleValue())
				.toArray();
	}

	/**
	 * Fails with a NullPointerException on unboxing if no reading is stored at exactly this time.
	 */
	private static int readingAt(long time) {
		return cdm.getAssetReadableByAssetId(p.assetId()).getReadingDateTime2ReadingAssetId().get(time);
	}

	/**
	 * The regex keeps only cells whose text is a number, a space and a unit, so a label cell with
	 * the same id is skipped; returns null if no such cell exists.
	 */
	private static String cell(JSONObject mpm, String key, int id) {
		for (Object o : (JSONArray) mpm.get("data")) {
			JSONObject c = (JSONObject) o;
			if (Integer.valueOf(id).equals(c.get(key)) && ((String) c.get("value")).matches("[0-9.,]+ .*"))
				return (String) c.get("value");
		}
		return null;
	}

	@Test
	void trendsGridAndTimelineOfAnAsset() throws Exception {
		// ALL returns the three RMS values in time order, 1.5, 2.5 and 3.5.
		JSONObject trend = cdm.getTrendByParamId(p.param(), TrendInterval.ALL, user, -1);
		assertEquals("RMS", trend.get("name"));
		assertEquals("m/s2", trend.get("unit"));
		assertArrayEquals(new double[] { 1.5, 2.5, 3.5 }, values(trend), 1e-6);

		// LASTMONTH drops the OLD temperature: 3 of 4 remain, the first being 19.5 at NOW - 3
		// days.
		JSONObject st = cdm.getTrendByStaticPointOfMeasureId(p.st(), TrendInterval.LASTMONTH, user, -1);
		assertEquals("degC", st.get("unit"));
		assertEquals(3, values(st).length);
		assertEquals(19.5, values(st)[0], 1e-6);

		// Combining one parameter and one static point gives 3 + 4 = 7 points, whose time strings
		// must already be in ascending order.
		JSONObject combined = cdm.getCombinedTrends(List.of(p.param()), List.of(p.st()), TrendInterval.ALL, user, -1);
		assertEquals("RMS/trd temp", combined.get("name"));
		assertEquals("Combined", combined.get("unit"));
		List<Object> times = ((JSONArray) combined.get("datos")).stream().map(o -> ((JSONObject) o).get("time")).toList();
		assertEquals(7, times.size());
		assertEquals(times.stream().map(String.class::cast).sorted().toList(), times);

		// Reading id 0 selects the latest reading, NOW - 1 day, so its cells show 3.50 m/s2 and
		// 22.50 degC (String.format uses the default locale).
		JSONObject mpm = cdm.getMPMByAssetIdReadingId(p.assetReadableId(), 0);
		assertEquals(readingAt(NOW - DAY), ((JSONObject) mpm.get("config")).get("readingAssetId"));
		assertEquals(String.format("%.2f m/s2", 3.5), cell(mpm, "pointOfMeasureDynamicParameterId", p.param()));
		assertEquals(String.format("%.2f degC", 22.5), cell(mpm, "pointOfMeasureStaticId", p.st()));

		// With false all four reading times are listed in ascending order; index 1 is NOW - 3
		// days, which has only a temperature.
		JSONArray dates = (JSONArray) cdm.getDatesByAssetId(p.assetId(), user, false).get("datos");
		assertEquals(List.of(OLD, NOW - 3 * DAY, NOW - 2 * DAY, NOW - DAY),
				dates.stream().map(d -> ((JSONObject) d).get("timestamp")).toList());
		assertEquals(readingAt(NOW - 3 * DAY), ((JSONObject) dates.get(1)).get("readingassetid"));
	}

	@Test
	void trendIntervalsAndUnitsOfAParameter() throws Exception {
		// Two RMS values fall in the last month. Unit 3 converts them to mm/s2, so 2.5 becomes
		// 2500; asking again without conversion still gives 2.5.
		assertEquals(2, values(cdm.getTrendByParamId(p.param(), TrendInterval.LASTMONTH, user, -1)).length);
		JSONObject mm = cdm.getTrendByParamId(p.param(), TrendInterval.LASTMONTH, user, 3);
		assertEquals("mm/s2", mm.get("unit"));
		assertEquals(2500, values(mm)[0], 1e-3);
		assertEquals(2.5, values(cdm.getTrendByParamId(p.param(), TrendInterval.LASTMONTH, user, -1))[0], 1e-6);

		// A new parameter on the same dynamic point, created with false among its arguments;
		// asking for its trend returns null.
		int hidden = cdm.insertPointOfMeasureDynParamObj("Filter", "", 1, 1, "trd-f", 1, p.dyn(), 2, false, true, 1, NOW).getId();
		assertNull(cdm.getTrendByParamId(hidden, TrendInterval.ALL, user, -1));
	}

	@Test
	void staticAndCombinedTrendsConvertOneUnit() throws Exception {
		cdm.addAlarmStaticPointSafe(p.st(), "band", 0L, 1, 0, 80, user);
		// Unit 30 gives degF, so the OLD value 20.5 becomes 20.5 × 1.8 + 32 = 68.9, and the alarm
		// just added appears under safes.
		JSONObject f = cdm.getTrendByStaticPointOfMeasureId(p.st(), TrendInterval.ALL, user, 30);
		assertEquals("degF", f.get("unit"));
		assertEquals(20.5 * 1.8 + 32, values(f)[0], 1e-3);
		assertTrue(((JSONArray) f.get("alarms")).toString().contains("safes"));

		// A combined trend of one parameter with unit 3 reports the Acceleration magnitude in
		// mm/s2, so the first RMS value 1.5 becomes 1500.
		JSONObject combined = cdm.getCombinedTrends(List.of(p.param()), List.of(), TrendInterval.ALL, user, 3);
		assertEquals("Acceleration", combined.get("magnitude"));
		assertEquals("mm/s2", combined.get("unit"));
		assertEquals(1500, values(combined)[0], 1e-3);
	}

	@Test
	void gridOfAnOlderReadingAndDateLookup() throws Exception {
		// The grid for the OLD reading shows that reading's values, 1.50 m/s2 and 20.50 degC.
		JSONObject mpm = cdm.getMPMByAssetIdReadingId(p.assetReadableId(), readingAt(OLD));
		assertEquals(String.format("%.2f m/s2", 1.5), cell(mpm, "pointOfMeasureDynamicParameterId", p.param()));
		assertEquals(String.format("%.2f degC", 20.5), cell(mpm, "pointOfMeasureStaticId", p.st()));

		// One millisecond after OLD resolves to the next reading, at NOW - 3 days; at NOW there is
		// no reading at or after that time, and the result is Ko.
		assertEquals(readingAt(NOW - 3 * DAY), cdm.getReadingAssetIdFromDate(p.assetId(), OLD + 1, user).get("readingAssetId"));
		assertEquals("Ko", cdm.getReadingAssetIdFromDate(p.assetId(), NOW, user).get("result"));
		// With true both date lists hold three entries, matching the three dynamic uploads,
		// against four entries with false.
		assertEquals(3, ((JSONArray) cdm.getDatesByAssetId(p.assetId(), user, true).get("datos")).size());
		assertEquals(3, ((JSONArray) cdm.getDatesByAssetPoMDPId(p.assetId(), p.pom(), p.dyn(), user).get("datos")).size());
	}
}
