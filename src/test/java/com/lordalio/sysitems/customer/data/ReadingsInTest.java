/*
 * Checks that readings reach both the database and the in-memory maps: readings built with the
 * append calls, reference marks set on stored readings, and older readings loaded on request. The
 * first two tests share one asset and one manager, both set once in @BeforeAll. They use different
 * reading times (T0 and T0 + 60000) so their entries in the asset's time-to-reading map stay
 * apart. Each check is made three ways: raw SQL through value, the manager's getters, and the
 * getters again after TestReadings.reload. The reload shows that the state was written and can be
 * rebuilt from the database.
 */
package com.lordalio.sysitems.customer.data;

import static com.lordalio.readings.TestReadings.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.TestReadings;
import com.lordalio.readings.TestReadings.Points;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Readings in through the append* calls, reference readings, loading older readings. */
class ReadingsInTest {

	/**
	 * Base time in milliseconds; it is also the key under which the appended reading asset is
	 * stored.
	 */
	private static final long T0 = 1717200000000L;
	/**
	 * Shared by every test; none of them replaces it.
	 */
	private static CustomerDataManager cdm;
	private static Points p;

	@BeforeAll
	static void asset() throws Exception {
		cdm = TestProgram.cdm();
		// The returned Points carries the ids of one asset and of its point of measure, static
		// point, dynamic point and parameter, which the tests use throughout.
		p = TestReadings.asset("rin", 0);
	}

	@Test
	void appendCallsStoreEachValueInItsColumn() throws Exception {
		int ar = p.assetReadableId();
		// Creates the reading asset at T0 for the asset readable looked up from the asset id; its
		// id is the parent of every row appended below.
		ReadingAsset ra = cdm.appendReadingAsset(T0, cdm.getAssetReadableByAssetId(p.assetId()));
		ReadingPointOfMeasure rpom = cdm.appendReadingPointOfMeasure(p.pom(), ar, null, null, ra.getId(), T0);
		// The same static point gets two readings, one int and one text, so each overload can be
		// checked against its own column.
		int stInt = cdm.appendReadingPointOfMeasureStatic(ra.getId(), rpom.getId(), ar, p.pom(), p.st(), 7, T0, "s1");
		int stText = cdm.appendReadingPointOfMeasureStatic(ra.getId(), rpom.getId(), ar, p.pom(), p.st(), "hot", T0, "s1");
		ReadingPointOfMeasureDynamic rdyn = cdm.appendReadingPointOfMeasureDynamic(ra.getId(), rpom.getId(), ar, p.pom(), p.dyn());
		ReadingPointOfMeasureDynParam rparam = cdm.appendReadingPointOfMeasureDynParam(ar, p.pom(), p.dyn(), p.param(),
				rdyn.getId(), 2.5f, T0, "s1");
		int wf = cdm.appendReadingWaveform(rdyn.getId(), 1f, 2, List.of(1f, -2f), null, 32);
		int sp = cdm.appendReadingSpectrum(rdyn.getId(), 0f, 100f, new byte[8], wf, null);
		// The append calls only create rows; the parent-to-child id maps are filled in memory here
		// and then written by each insert*Map call, so every add must come before its own insert.
		ra.addReadingPointOfMeasureId(p.pom(), rpom.getId());
		cdm.insertReadingAssetMap(ra);
		rpom.addReadingPoMStaticId(p.st(), stInt);
		rpom.addReadingPoMDynamicId(p.dyn(), rdyn.getId());
		cdm.insertReadingPointOfMeasureMap(rpom);
		rdyn.addReadingPoMDynParam(p.param(), rparam.getId());
		rdyn.addReadingWaveFormId(wf);
		cdm.insertReadingPointOfMeasureDynamicMap(rdyn);

		// The asset readable's time map must now point T0 at the new reading asset.
		assertEquals(ra.getId(), cdm.getAssetReadableByAssetId(p.assetId()).getReadingDateTime2ReadingAssetId().get(T0));
		// The extra valuedouble IS NULL condition shows that an int reading fills valueint only.
		assertEquals(7, value("SELECT valueint FROM readingpointofmeasurestatic WHERE id = ? AND valuedouble IS NULL", stInt));
		assertEquals("hot", value("SELECT valuetext FROM readingpointofmeasurestatic WHERE id = ?", stText));
		assertEquals(rpom.getId(), value("SELECT readingpointofmeasure FROM readingpointofmeasure2rstatic"
				+ " WHERE readingpointofmeasurestatic = ?", stText));
		// Read through Number because the driver may return Float or Double for the column; the
		// tolerance absorbs the float-to-double widening.
		assertEquals(2.5, ((Number) value("SELECT valuefloat FROM readingpointofmeasuredynparam WHERE id = ?", rparam.getId()))
				.doubleValue(), 1e-6);
		// ByteBuffer writes big-endian by default, so this is the byte layout the waveform's info
		// column is expected to hold.
		byte[] floats = ByteBuffer.allocate(8).putFloat(1f).putFloat(-2f).array();
		assertArrayEquals(floats, (byte[]) value("SELECT info FROM readingwaveform WHERE id = ? AND bitspersample = 32", wf));
		assertEquals(1, value("SELECT typewindowfreq FROM readingspectrum WHERE id = ? AND readingwaveform = ?", sp, wf));
		assertEquals(7, cdm.getReadingPointOfMeasureStaticById(stInt).getValueInt());
		assertEquals("hot", cdm.getReadingPointOfMeasureStaticById(stText).getValueText());
		// Both readings of the static point, int and text, must be listed on it.
		assertTrue(cdm.getPointOfMeasureStaticById(p.st()).getReadingPointOfMeasureStaticIdList()
				.containsAll(List.of(stInt, stText)));
		assertEquals(2.5f, cdm.getReadingPointOfMeasureDynParamById(rparam.getId()).getValueFloat());
		assertTrue(cdm.getPointOfMeasureDynParamById(p.param()).getReadingPointOfMeasureDynParamIdList().contains(rparam.getId()));
		assertArrayEquals(floats, cdm.getWaveformById(wf).getInfo());
		// not yet evaluated: the state is written as the text NONE, so the JSON text parses
		assertEquals("NONE", ((JSONObject) JSONValue.parse(cdm.updateReadingAsset(ra).toJSONString())).get("alarmState"));
		assertEquals("NONE", ((JSONObject) JSONValue.parse(cdm.updateReadingPointOfMeasureDynParam(rparam).toJSONString()))
				.get("alarmState"));

		// Rebuilds the caches from the database; the same values must come back, which shows they
		// were stored and not only cached.
		TestReadings.reload();
		assertEquals(7, cdm.getReadingPointOfMeasureStaticById(stInt).getValueInt());
		assertEquals(2.5f, cdm.getReadingPointOfMeasureDynParamById(rparam.getId()).getValueFloat());
		assertArrayEquals(floats, cdm.getWaveformById(wf).getInfo());
	}

	@Test
	void referenceReadingsAreMarked() throws Exception {
		// One minute after T0, so this reading does not take the first test's key on the same
		// asset.
		long t = T0 + 60000;
		// Uploads a dynamic reading with a 64-sample silent wave at 8000 samples per second, the
		// same rate given in the JSON.
		TestReadings.upload(TestReadings.dynamicJson("rin", t, 1.5, "w.wav", 8000),
				Map.of("w.wav", TestReadings.wav(8000, new short[64])));
		// Walks down from the asset to the reading, its point-of-measure reading, its dynamic
		// reading and the first waveform, each step through the id map of the level above.
		int ra = cdm.getAssetReadableByAssetId(p.assetId()).getReadingDateTime2ReadingAssetId().get(t);
		int rpom = cdm.getReadingById(ra).getPointOfMeasure2readingPointOfMeasureIdList().get(p.pom());
		int rdyn = cdm.getReadingPointOfMeasureById(rpom).getPoMDynamic2readingPoMDynamicIdList().get(p.dyn());
		int wf = cdm.getReadingPointOfMeasureDynamicById(rdyn).getReadingWaveFormIdList().iterator().next();

		// Both calls return true for existing ids; an id with no reading asset returns false
		// instead of throwing.
		assertTrue(cdm.setReadingAssetAsRef(ra, "REF"));
		assertTrue(cdm.setReadingWaveformAsRef(ra, wf, p.dyn(), "REFWF"));
		assertFalse(cdm.setReadingAssetAsRef(Integer.MAX_VALUE, "REF"));
		assertEquals("REF", value("SELECT infometadata FROM readingasset WHERE id = ?", ra));
		assertEquals("REFWF", value("SELECT infometadata FROM readingwaveform WHERE id = ?", wf));
		// The cached waveform takes the mark at once, without a reload.
		assertEquals("REFWF", cdm.getWaveformById(wf).getInfoMetadata());

		TestReadings.reload();
		assertEquals("REF", cdm.getReadingById(ra).getInfoMetaData());
		// After a reload the waveform mark reappears on the reading, keyed by the dynamic point it
		// belongs to.
		assertEquals("REFWF", cdm.getReadingById(ra).getWfPoMDynList().get(p.dyn()));
		// The date entry for this reading must carry the REF text in its infometadata field.
		JSONArray dates = (JSONArray) cdm.getDatesByAssetId(p.assetId(), TestReadings.user(), true).get("datos");
		assertTrue(dates.stream().anyMatch(d -> ((JSONObject) d).get("readingassetid").equals(ra)
				&& "REF".equals(((JSONObject) d).get("infometadata"))));
		// The per-dynamic-point date list carries the waveform's own mark instead.
		dates = (JSONArray) cdm.getDatesByAssetPoMDPId(p.assetId(), p.pom(), p.dyn(), TestReadings.user()).get("datos");
		assertTrue(dates.stream().anyMatch(d -> ((JSONObject) d).get("readingassetid").equals(ra)
				&& "REFWF".equals(((JSONObject) d).get("infometadata"))));
	}

	@Test
	void olderReadingsLoadOnRequest() throws Exception {
		// A separate asset, so its twelve raw readings do not mix with those of p.
		Points old = TestReadings.asset("rold", 0);
		String db = TestProgram.CUSTOMER_DB;
		int ar = old.assetReadableId();
		long[] times = new long[12];
		for (int i = 0; i < times.length; i++) {
			times[i] = T0 + i * 60000L;
			TestProgram.execute(db, "INSERT INTO readingasset(asset, assetreadable, readingdatetime, active) VALUES (?, ?, ?, 1)",
					old.assetId(), ar, new Timestamp(times[i]));
		}
		int oldest = (Integer) value("SELECT id FROM readingasset WHERE asset = ? AND readingdatetime = ?", old.assetId(),
				new Timestamp(times[0]));
		// Only the oldest reading gets a point-of-measure reading and a static value of 30.5.
		TestProgram.execute(db, "INSERT INTO readingpointofmeasure(pointofmeasure, assetreadable, readingasset) VALUES (?, ?, ?)",
				old.pom(), ar, oldest);
		TestProgram.execute(db, "INSERT INTO readingpointofmeasurestatic(assetreadable, pointofmeasure, pointofmeasurestatic,"
				+ " valuedouble, measuredatetime) VALUES (?, ?, ?, 30.5, ?)", ar, old.pom(), old.st(), new Timestamp(times[0]));
		// The cross join has one row per matching pair, which links the oldest reading's
		// point-of-measure row to this static point's value.
		TestProgram.execute(db, "INSERT INTO readingpointofmeasure2rstatic(readingpointofmeasure, readingpointofmeasurestatic)"
				+ " SELECT r.id, s.id FROM readingpointofmeasure r, readingpointofmeasurestatic s"
				+ " WHERE r.readingasset = ? AND s.pointofmeasurestatic = ?", oldest, old.st());
		TestReadings.reload();

		// All twelve times are known after the reload, but not all bodies are loaded: times[2] is,
		// times[0] and times[1] are not.
		Map<Long, Integer> dates = cdm.getAssetReadableByAssetId(old.assetId()).getReadingDateTime2ReadingAssetId();
		assertEquals(12, dates.size());
		assertNull(cdm.getReadingById(oldest));
		assertNull(cdm.getReadingById(dates.get(times[1])));
		assertNotNull(cdm.getReadingById(dates.get(times[2])));

		// Loading from times[0] must bring in both missing readings, the oldest and times[1].
		cdm.tryToLoadPriorReadings(old.assetId(), TestReadings.user(), times[0]);
		ReadingAsset ra = cdm.getReadingById(oldest);
		assertNotNull(ra);
		assertNotNull(cdm.getReadingById(dates.get(times[1])));
		// Walks from the loaded reading through its point-of-measure and static maps to the value
		// inserted by raw SQL.
		int rst = cdm.getReadingPointOfMeasureById(ra.getPointOfMeasure2readingPointOfMeasureIdList().get(old.pom()))
				.getPoMStatic2readingPoMStaticIdList().get(old.st());
		assertEquals(30.5, cdm.getReadingPointOfMeasureStaticById(rst).getValueDouble(), 1e-9);
	}
}
