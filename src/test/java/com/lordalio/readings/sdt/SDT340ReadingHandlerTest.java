/*
 * Feeds SDT340 uploads for the asset "sdt" through the reading handler and checks what ends up in
 * memory and in the customer database. This covers readings by time, wave bytes, values by JSON
 * type, points created from the file, file handling and alarm state. Alarms on the RMS parameter
 * and the static point are set once for all tests. Each upload has its own timestamp, and
 * readingAt maps a time to its reading asset id.
 */
package com.lordalio.readings.sdt;

import static com.lordalio.readings.TestReadings.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.TestReadings;
import com.lordalio.readings.TestReadings.Points;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SDT340 uploads (tar with reading.json and wave files, or a .json). */
class SDT340ReadingHandlerTest {

	private static final long T0 = 1714557600000L;
	private static CustomerDataManager cdm;
	private static Points p;

	@BeforeAll
	static void asset() throws Exception {
		cdm = TestProgram.cdm();
		p = TestReadings.asset("sdt", 0);
		// With these alarms, the tests below expect an RMS of 3.5 and a static value of 80.5 to
		// leave their reading asset in alarm state 40, DANGER.
		cdm.addAlarmDynParamSafe(p.param(), "band", 0L, 1, 0, 1, TestReadings.user());
		cdm.addAlarmStaticPointSafe(p.st(), "band", 0L, 1, 0, 50, TestReadings.user());
	}

	private static int readingAt(long time) throws Exception {
		// A time without a reading has no entry in the map, and 0 stands for that case because
		// real ids are above 0.
		Integer id = cdm.getAssetReadableByAssetId(p.assetId()).getReadingDateTime2ReadingAssetId().get(time);
		return id == null ? 0 : id;
	}

	@Test
	void tarUploadStoresReadingAndWaveAndRunsAlarmEvaluation() throws Exception {
		byte[] wave = TestReadings.wav(8000, TestReadings.sine(400, 8000, 500, 1000));
		Path dir = TestReadings.upload(TestReadings.dynamicJson("sdt", T0, 3.5, "w1.wav", 8000), Map.of("w1.wav", wave));

		int ra = readingAt(T0);
		assertTrue(ra > 0);
		// The walk goes from the reading asset to the point of measure's reading and then to the
		// dynamic point's reading, whose first waveform is the upload's.
		int rpomDyn = cdm.getReadingPointOfMeasureById(
				cdm.getReadingById(ra).getPointOfMeasure2readingPointOfMeasureIdList().get(p.pom()))
				.getPoMDynamic2readingPoMDynamicIdList().get(p.dyn());
		int wf = cdm.getReadingPointOfMeasureDynamicById(rpomDyn).getReadingWaveFormIdList().iterator().next();
		// The wave bytes are kept as uploaded, both in memory and in the info column under the
		// same dynamic reading.
		assertArrayEquals(wave, cdm.getWaveformById(wf).getInfo());
		assertTrue(cdm.getReadingById(ra).getWfPoMDynList().containsKey(p.dyn()));
		assertArrayEquals(wave, (byte[]) value("SELECT info FROM readingwaveform WHERE id = ?"
				+ " AND readingpointofmeasuredynamic = ?", wf, rpomDyn));
		assertEquals(3.5, ((Number) value("SELECT valuedouble FROM readingpointofmeasuredynparam"
				+ " WHERE pointofmeasuredynparam = ? AND readingpointofmeasuredynamic = ?", p.param(), rpomDyn)).doubleValue(), 1e-9);
		// The column value 40 and DANGER in memory both show that the evaluation which read waited
		// for has run.
		assertEquals(40, ((Number) value("SELECT alarmstate FROM readingasset WHERE id = ?", ra)).intValue());
		assertEquals(TypeAlarmState.DANGER, cdm.getReadingById(ra).getAlarmState());
		// The folder ends empty, because the tar and everything unpacked from it are removed.
		try (Stream<Path> left = Files.list(dir)) {
			assertEquals(0, left.count());
		}

		TestReadings.reload();
		assertEquals(ra, readingAt(T0));
		assertArrayEquals(wave, cdm.getWaveformById(wf).getInfo());
	}

	@Test
	void jsonFileIsReadDirectlyAndEvaluated() throws Exception {
		Path dir = Files.createTempDirectory("sdt340");
		// A bare .json file is read without a tar and deleted afterwards, and its time is stored
		// to the millisecond.
		Files.writeString(dir.resolve("r.json"), TestReadings.staticJson("sdt", 80.5, T0 + 60000));
		TestReadings.read(dir, "r.json");

		int ra = readingAt(T0 + 60000);
		assertEquals(40, ((Number) value("SELECT alarmstate FROM readingasset WHERE id = ?", ra)).intValue());
		assertEquals(80.5, ((Number) value("SELECT valuedouble FROM readingpointofmeasurestatic"
				+ " WHERE pointofmeasurestatic = ? AND measuredatetime = ?", p.st(), new Timestamp(T0 + 60000))).doubleValue(), 1e-9);
		assertFalse(Files.exists(dir.resolve("r.json")));
	}

	@Test
	void oneReadingAssetPerTimeShared() throws Exception {
		long t = T0 + 120000;
		// Three uploads share time t, and they must yield one reading asset row and one static
		// reading row, with the dynamic reading joined to that asset.
		TestReadings.upload(TestReadings.staticJson("sdt", 21.5, t), Map.of());
		TestReadings.upload(TestReadings.staticJson("sdt", 22.5, t), Map.of());
		TestReadings.upload(TestReadings.dynamicJson("sdt", t, 1.5, "w.wav", 8000),
				Map.of("w.wav", TestReadings.wav(8000, new short[64])));

		assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM readingasset WHERE asset = ? AND readingdatetime = ?",
				p.assetId(), new Timestamp(t))).longValue());
		assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM readingpointofmeasurestatic WHERE pointofmeasurestatic = ?"
				+ " AND measuredatetime = ?", p.st(), new Timestamp(t))).longValue());
		ReadingAsset ra = cdm.getReadingById(readingAt(t));
		assertTrue(ra.getWfPoMDynList().containsKey(p.dyn()));
		assertNotNull(cdm.getReadingPointOfMeasureById(ra.getPointOfMeasure2readingPointOfMeasureIdList().get(p.pom()))
				.getPoMStatic2readingPoMStaticIdList().get(p.st()));
	}

	@Test
	void integerAndFloatValuesAreStored() throws Exception {
		long t = 1714700000000L;
		TestReadings.upload("""
				{"assetReadableTagId":"sdt","pointOfMeasureTagId":"sdt-pom","pointOfMeasureStaticTagId":"sdt-st",
				 "readings":[{"timestamp":%d,"sensorSerialNumber":7,"valueInt":5}]}""".formatted(t), Map.of());
		TestReadings.upload("""
				{"assetReadableTagId":"sdt","pointOfMeasureTagId":"sdt-pom","pointOfMeasureDynamicTagId":"sdt-dyn",
				 "readings":[{"timestamp":%d,"timeLength":1,"samplingRate":8000,"bitsPerSample":16,"wave":"w.wav",
				   "reading":[{"parameterName":"RMS","parameterTagId":"sdt-rms","sensorSerialNumber":7,"valueInt":7},
				              {"parameterName":"Peak","parameterTagId":"sdt-peak","sensorSerialNumber":7,"valueFloat":2.25}]}]}
				""".formatted(t), Map.of("w.wav", TestReadings.wav(8000, new short[64])));

		// value returns the column object as it is, so the row must also come back as an Integer
		// 5.
		assertEquals(5, value("SELECT valueint FROM readingpointofmeasurestatic WHERE pointofmeasurestatic = ?"
				+ " AND measuredatetime = ?", p.st(), new Timestamp(t)));
		assertEquals(7, value("SELECT valueint FROM readingpointofmeasuredynparam WHERE pointofmeasuredynparam = ?"
				+ " AND measuredatetime = ?", p.param(), new Timestamp(t)));
		// sdt-peak is created by this upload and has a single reading at this point, so no time
		// filter is needed.
		assertEquals(2.25, ((Number) value("SELECT valuefloat FROM readingpointofmeasuredynparam p"
				+ " JOIN pointofmeasuredynparam d ON d.id = p.pointofmeasuredynparam WHERE d.tagid = 'sdt-peak'")).doubleValue(),
				1e-9);
		ReadingAsset ra = cdm.getReadingById(readingAt(t));
		int rst = cdm.getReadingPointOfMeasureById(ra.getPointOfMeasure2readingPointOfMeasureIdList().get(p.pom()))
				.getPoMStatic2readingPoMStaticIdList().get(p.st());
		assertEquals(5, cdm.getReadingPointOfMeasureStaticById(rst).getValueInt());

		// json-simple gives a whole number as a Long: valueDouble 80 and 3, valueFloat 2, a calc constant of 1500
		long t2 = t + 60000;
		// staticJson writes 80.0, and the replace turns it into the whole literal 80.
		TestReadings.upload(TestReadings.staticJson("sdt", 80, t2).replace("80.0", "80"), Map.of());
		TestReadings.upload("""
				{"assetReadableTagId":"sdt","pointOfMeasureTagId":"sdt-pom","pointOfMeasureDynamicTagId":"sdt-dyn",
				 "readings":[{"timestamp":%d,"timeLength":1,"samplingRate":8000,"bitsPerSample":16,"wave":"w.wav",
				   "pointOfMeasureDynamicCalcConstantList":[{"typeCalcConstant":6,"value":1500,"name":"Whole"}],
				   "reading":[{"parameterName":"RMS","parameterTagId":"sdt-rms","sensorSerialNumber":7,"valueDouble":3},
				              {"parameterName":"Peak","parameterTagId":"sdt-peak","sensorSerialNumber":7,"valueFloat":2}]}]}
				""".formatted(t2), Map.of("w.wav", TestReadings.wav(8000, new short[64])));
		assertEquals(80.0, ((Number) value("SELECT valuedouble FROM readingpointofmeasurestatic WHERE pointofmeasurestatic = ?"
				+ " AND measuredatetime = ?", p.st(), new Timestamp(t2))).doubleValue(), 1e-9);
		assertEquals(3.0, ((Number) value("SELECT valuedouble FROM readingpointofmeasuredynparam WHERE pointofmeasuredynparam = ?"
				+ " AND measuredatetime = ?", p.param(), new Timestamp(t2))).doubleValue(), 1e-9);
		assertEquals(2.0, ((Number) value("SELECT valuefloat FROM readingpointofmeasuredynparam p JOIN pointofmeasuredynparam d"
				+ " ON d.id = p.pointofmeasuredynparam WHERE d.tagid = 'sdt-peak' AND measuredatetime = ?", new Timestamp(t2)))
				.doubleValue(), 1e-9);
		assertEquals(1500.0, ((Number) value("SELECT value FROM pointofmeasuredyncalcconstantlist WHERE name = 'Whole'"))
				.doubleValue(), 1e-9);
	}

	@Test
	void unknownPointsAreCreatedOnceFromTheFile() throws Exception {
		String json = """
				{"assetReadableTagId":"sdt","pointOfMeasureTagId":"sdt-pom","pointOfMeasureDynamicTagId":"sdt-new",
				 "pointOfMeasureDynamicName":"Device point","readings":[{"timestamp":%d,"timeLength":1,"samplingRate":8000,
				 "bitsPerSample":16,"wave":"w.wav",
				 "pointOfMeasureDynamicCalcConstantList":[{"typeCalcConstant":5,"value":1500.0,"name":"Mixer"}],
				 "reading":[{"parameterName":"rms velocity","parameterTagId":"sdt-v","sensorSerialNumber":7,"valueDouble":2.5,
				             "magnitude":2,"unit":10},
				            {"parameterName":"SENSIVITY","parameterTagId":"sdt-s","sensorSerialNumber":7,"valueText":"high"}]}]}
				""";
		Map<String, byte[]> wave = Map.of("w.wav", TestReadings.wav(8000, new short[64]));
		// The file gives the timestamp 1714600000, and the reading is found at 1714600000000 ms;
		// the two uploads are 60 apart.
		TestReadings.upload(json.formatted(1714600000L), wave);
		TestReadings.upload(json.formatted(1714600060L), wave);
		// For a new static point, magnitude and unit are given at the top level of the file and
		// not per reading.
		TestReadings.upload("""
				{"assetReadableTagId":"sdt","pointOfMeasureTagId":"sdt-pom","pointOfMeasureStaticTagId":"sdt-st2",
				 "magnitude":2,"unit":10,"readings":[{"timestamp":1714600000,"sensorSerialNumber":7,"valueDouble":1.25}]}
				""", Map.of());

		PointOfMeasure pom = cdm.getPointOfMeasureById(p.pom());
		PointOfMeasureDynamic dyn = cdm.getPointOfMeasureDynamicByTagId(pom.getDynamicPointsIdList(), "sdt-new");
		// The name comes from pointOfMeasureDynamicName, and the point and its calc constant are
		// created once although two uploads name them.
		assertEquals("Device point", dyn.getName());
		assertEquals(1, cdm.getPointOfMeasureDynamicById(dyn.getId()).getPointOfMeasureDynamicCalcConstantList().size());
		assertEquals(2, dyn.getDynParamIdList().size());
		PointOfMeasureDynParam v = cdm.getPointOfMeasureDynParamByTagId(dyn.getDynParamIdList(), "sdt-v");
		// The file's "rms velocity" is stored capitalised word by word, and unit 10 is kept.
		assertEquals("RMS Velocity", v.getName());
		assertEquals(10, v.getUnit());
		assertTrue(v.isVisible());
		assertEquals(2, v.getReadingPointOfMeasureDynParamIdList().size());
		// SENSIVITY, which carries only valueText, becomes a hidden parameter.
		assertFalse(cdm.getPointOfMeasureDynParamByTagId(dyn.getDynParamIdList(), "sdt-s").isVisible());
		assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM pointofmeasuredynamic WHERE tagid = 'sdt-new'")).longValue());
		assertTrue(readingAt(1714600000000L) > 0);

		PointOfMeasureStatic st2 = cdm.getPointOfMeasureStaticByTagId(pom.getStaticPointsIdList(), "sdt-st2");
		assertEquals(10, st2.getUnit());
		assertEquals(1, st2.getReadingPointOfMeasureStaticIdList().size());
	}

	@Test
	void badUploadsStoreNothing() throws Exception {
		Path dir = Files.createTempDirectory("sdt340");
		Files.write(dir.resolve("bad.tar"), "not a tar".getBytes(StandardCharsets.UTF_8));
		TestReadings.read(dir, "bad.tar");
		// A file that is not a tar stays in the folder.
		assertTrue(Files.exists(dir.resolve("bad.tar")));

		Files.writeString(dir.resolve("other.json"), TestReadings.staticJson("no-such-asset", 1.5, T0 + 180000));
		TestReadings.read(dir, "other.json");
		// A file for an unknown asset tag is deleted but stores nothing, not even a reading asset
		// at its time.
		assertFalse(Files.exists(dir.resolve("other.json")));
		assertNull(value("SELECT id FROM readingasset WHERE readingdatetime = ?", new Timestamp(T0 + 180000)));
	}

	@Test
	void waveOutsideTheUploadIsRefused() throws Exception {
		long t = T0 + 240000;
		// The wave name points one folder above the upload's own entries.
		TestReadings.upload(TestReadings.dynamicJson("sdt", t, 1.5, "../upload.tar", 8000), Map.of());
		// The reading is still stored, and only the wave is left out, both in memory and in the
		// database.
		assertTrue(readingAt(t) > 0);
		assertTrue(cdm.getReadingById(readingAt(t)).getWfPoMDynList().isEmpty());
		assertNull(value("SELECT w.id FROM readingwaveform w JOIN readingpointofmeasure2rdynamic l"
				+ " ON l.readingpointofmeasuredynamic = w.readingpointofmeasuredynamic JOIN readingpointofmeasure r"
				+ " ON r.id = l.readingpointofmeasure WHERE r.readingasset = ?", readingAt(t)));
	}
}
