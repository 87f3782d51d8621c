/*
 * Tests the waveform and spectrum views of the customer that TestProgram starts. Each test either
 * uploads a WAV-backed dynamic reading through TestReadings or appends samples directly, then
 * checks the JSON that CustomerDataManager builds from it. The asset, point of measure and dynamic
 * point are created once in asset() and shared by every test, so each upload uses its own
 * timestamp offset from T0 to keep its reading apart. Expected peaks, bins, units, sensitivity
 * ratios, stored spectra, audio resampling and per-user marks are all derived from the generated
 * sine and traced in the asserts.
 */
package com.lordalio.readings;

import static com.lordalio.readings.TestReadings.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.readings.TestReadings.Points;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sysitems.customer.data.CustomerDataManager;
import com.lordalio.sysitems.utils.FftC2C;
import com.lordalio.sysitems.utils.Constants.TypeUser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Waveform chart data, spectrum from a waveform (FFT, window, units), audio bytes, marks per user. */
class WaveformTest {

	/**
	 * Base epoch-millisecond timestamp. Every upload lands on the same asset and is keyed by its
	 * timestamp in getReadingDateTime2ReadingAssetId, so each test adds a different offset to this
	 * value.
	 */
	private static final long T0 = 1719792000000L;
	private static final int RATE = 8192;
	/**
	 * With 1024 samples at 8192 Hz each spectrum bin is 8 Hz wide, so the 1000 Hz and 512 Hz sines
	 * below fall exactly on bins 125 and 64.
	 */
	private static final int N = 1024;
	private static CustomerDataManager cdm;
	private static AppUser user;
	private static Points p;

	@BeforeAll
	static void asset() throws Exception {
		cdm = TestProgram.cdm();
		user = TestReadings.user();
		// The sensor model is registered under hard id 49 before the asset is built, because the
		// asset takes the model id that is looked up by that same hard id.
		cdm.insertAssetSensorModel("accelerometer", "", 1, 49);
		p = TestReadings.asset("wav", cdm.getAssetSensorModelByHardId(49).getId());
	}

	/** Uploads a reading of the wave at time t; returns its reading asset id and waveform id. */
	private static int[] upload(long t, byte[] wave) throws Exception {
		// After the upload the cache is walked key by key: timestamp to reading asset, point of
		// measure to reading point, dynamic point to reading dynamic point. A missing key fails
		// here as a NullPointerException when the Integer is unboxed.
		TestReadings.upload(TestReadings.dynamicJson("wav", t, 0.5, "w.wav", RATE), Map.of("w.wav", wave));
		int ra = cdm.getAssetReadableByAssetId(p.assetId()).getReadingDateTime2ReadingAssetId().get(t);
		int rpom = cdm.getReadingById(ra).getPointOfMeasure2readingPointOfMeasureIdList().get(p.pom());
		int rdyn = cdm.getReadingPointOfMeasureById(rpom).getPoMDynamic2readingPoMDynamicIdList().get(p.dyn());
		// Only the first waveform id of the set is taken, which is enough because each upload here
		// carries a single wave file.
		return new int[] { ra, cdm.getReadingPointOfMeasureDynamicById(rdyn).getReadingWaveFormIdList().iterator().next() };
	}

	/**
	 * The tests pass unit -1 for the default unit, which the asserts show as m/s2, and unit 3 for
	 * mm/s2, whose values are 1000 times larger.
	 */
	private static JSONObject waveform(int ra, AppUser u, int unit) {
		return cdm.getWaveformReadingByRAssetId(ra, p.assetId(), p.pom(), p.dyn(), true, u, unit);
	}

	private static JSONObject spectrum(int ra, AppUser u, int unit) {
		return cdm.getSpectrumFromWaveformReadingByRAssetId(ra, p.assetId(), p.pom(), p.dyn(), true, u, unit);
	}

	/**
	 * Scans datos for the largest valor, keeping the first point on ties and returning null on an
	 * empty list. For a waveform, time is the sample time; for a spectrum it is the frequency in
	 * Hz.
	 */
	private static JSONObject peak(JSONObject chart) {
		JSONObject peak = null;
		for (Object o : (JSONArray) chart.get("datos"))
			if (peak == null || num((JSONObject) o, "valor") > num(peak, "valor"))
				peak = (JSONObject) o;
		return peak;
	}

	/**
	 * Going through Number accepts whichever boxed numeric type the JSON holds.
	 */
	private static double num(JSONObject o, String key) {
		return ((Number) o.get(key)).doubleValue();
	}

	@Test
	void chartSpectrumAudioAndMarksOfAnUploadedWave() throws Exception {
		byte[] wave = TestReadings.wav(RATE, TestReadings.sine(N, RATE, 1000, 8000));
		// Ten days (10 × 86400000 ms) past T0 places this reading after every other upload in the
		// class. That is why reading asset id 0 below, which the waveformId assert expects to give
		// the newest reading, picks it in any test order.
		int[] ids = upload(T0 + 86400000L * 10, wave);

		JSONObject wf = waveform(0, user, -1);
		assertEquals(ids[1], wf.get("waveformId"));
		assertEquals("m/s2", wf.get("unit"));
		JSONArray datos = (JSONArray) wf.get("datos");
		assertEquals(N, datos.size());
		// Point 1 is one sample period after point 0: 1/8192 s.
		assertEquals(1.0 / RATE, num((JSONObject) datos.get(1), "time"), 1e-9);
		// Expected peak traced from the generator: 8000 / 65535 × 4.096 ≈ 0.500008, divided by
		// 10^(0.1/20) ≈ 1.0116 and multiplied by 10 gives about 4.943.
		assertEquals(8000 / 65535.0 * 4.096 / Math.pow(10, 0.1 / 20) * 10, num(peak(wf), "valor"), 1e-3);

		JSONObject sp = spectrum(0, user, -1);
		assertEquals("Hz", sp.get("xUnit"));
		// 1000 Hz is exactly bin 125 at 8 Hz per bin, so the peak's frequency matches with no
		// leakage.
		assertEquals(1000, num(peak(sp), "time"), 1e-9);
		// At 8192 Hz the audio bytes come back identical to the uploaded WAV, unlike the 128 kHz
		// case further down.
		assertArrayEquals(wave, cdm.getWaveformReadingBytesForAudioById(ids[1]));

		assertTrue(cdm.saveWaveformMarksByUser(ids[1], user, "[{\"x\":0.01}]"));
		assertEquals("[{\"x\":0.01}]", waveform(0, user, -1).get("waveformmarks"));
	}

	@Test
	void spectrumOfARawSinePeaksAtItsFrequencyWithRmsAmplitude() {
		List<Float> samples = new ArrayList<>();
		for (int i = 0; i < N; i++)
			samples.add((float) (1 + 2 * Math.sin(2 * Math.PI * 1000 * i / RATE)));
		// The 1024 float samples are appended directly rather than uploaded, and the returned int
		// is the waveform id read below.
		int wf = cdm.appendReadingWaveform(0, 0.125f, RATE, samples, "RAW", 32);

		JSONObject sp = cdm.getSpectrumFromWaveformReadingDataById(wf, true);
		JSONArray datos = (JSONArray) sp.get("datos");
		assertEquals(1000, num(peak(sp), "time"), 1e-9);
		// The sine has amplitude 2 on a DC offset of 1. The peak is its RMS value, 2/√2 ≈ 1.414,
		// and bin 0 is asserted to be 0 rather than the offset.
		assertEquals(2 / Math.sqrt(2), num(peak(sp), "valor"), 1e-6);
		// Bin spacing is 8192 / 1024 = 8 Hz, so point 1 is at 8 Hz.
		assertEquals((double) RATE / N, num((JSONObject) datos.get(1), "time"), 1e-9);
		assertEquals(0, num((JSONObject) datos.get(0), "valor"), 1e-9);
		// The list ends at the first bin above 2400 Hz: with 8 Hz bins the last frequency must lie
		// in (2400, 2408].
		double last = num((JSONObject) datos.get(datos.size() - 1), "time");
		assertTrue(last > 2400 && last <= 2400 + (double) RATE / N);
	}

	/** fftC2C3 takes the bin magnitudes of the whole signal and leaves the samples as they were. */
	@Test
	void fftC2C3PeaksAtTheSineBinAndKeepsTheSamples() {
		// Exactly 4 cycles over 64 samples put all the energy in bin 4 with no leakage, so every
		// other index of the returned array must stay below 1e-9.
		double[] signal = new double[64];
		for (int i = 0; i < signal.length; i++)
			signal[i] = Math.sin(2 * Math.PI * 4 * i / signal.length);
		// The copy is compared afterwards to show that fftC2C3 did not write into the input array.
		double[] samples = signal.clone();
		double[] spectrum = new FftC2C().fftC2C3(signal, 0);
		assertArrayEquals(samples, signal);
		for (int i = 0; i < spectrum.length; i++)
			assertTrue(i == 4 ? spectrum[i] > 1 : spectrum[i] < 1e-9, i + ": " + spectrum[i]);
	}

	@Test
	void unitsConvertAndStoredSpectrumIsReadBack() throws Exception {
		// 512 Hz is bin 64 at 8 Hz per bin, the frequency checked on the mm/s2 spectrum below.
		int[] ids = upload(T0, TestReadings.wav(RATE, TestReadings.sine(N, RATE, 512, 4000)));

		JSONObject mm = waveform(ids[0], user, 3);
		assertEquals("mm/s2", mm.get("unit"));
		// The waveform peak in unit 3 must be the m/s2 peak times 1000. The looser 1e-2 tolerance
		// allows for the larger magnitude.
		assertEquals(num(peak(waveform(ids[0], user, -1)), "valor") * 1000, num(peak(mm), "valor"), 1e-2);
		JSONObject spMm = spectrum(ids[0], user, 3);
		assertEquals("mm/s2", spMm.get("unit"));
		assertEquals(num(peak(spectrum(ids[0], user, -1)), "valor") * 1000, num(peak(spMm), "valor"), 1e-6);
		assertEquals(512, num(peak(spMm), "time"), 1e-9);

		// Four floats 1, 4, 3 and 2, written in ByteBuffer's default big-endian order, form a
		// stored spectrum that is appended with the range 0 to 400.
		byte[] stored = ByteBuffer.allocate(16).putFloat(1).putFloat(4).putFloat(3).putFloat(2).array();
		int rdyn = cdm.getWaveformById(ids[1]).getReadingPointOfMeasureDynamicId();
		int sp = cdm.appendReadingSpectrum(rdyn, 0f, 400f, stored, ids[1], "RAW");
		// Links the waveform to the stored spectrum; the SELECT confirms the link in the
		// readingwaveform row itself.
		cdm.setReadingSpectrumToReadingWaveformMap(ids[1], sp);
		assertEquals(sp, value("SELECT readingspectrum FROM readingwaveform WHERE id = ?", ids[1]));
		// Evicting the readings and dropping the spectrum from its map forces the next spectrum
		// call to load from the database. The null waveform confirms the cache no longer holds it.
		cdm.getReadingById(ids[0]).evictReadings(cdm.getCustomerDataContainer(), true);
		cdm.getCustomerDataContainer().getReadingSpectrumMap().remove(sp);
		assertNull(cdm.getWaveformById(ids[1]));
		JSONObject fromStored = spectrum(ids[0], user, 3);
		JSONObject second = (JSONObject) ((JSONArray) fromStored.get("datos")).get(1);
		// Four points over 400 Hz give 100 Hz steps, so point 1 is at 100 Hz. Its value is the
		// stored 4 times 1000 for mm/s2, that is 4000.
		assertEquals(100, num(second, "time"), 1e-6);
		assertEquals(4000, num(second, "valor"), 1e-3);
		assertEquals(4, ((JSONArray) fromStored.get("datos")).size());
	}

	@Test
	void sensitivityOfTheReadingAndFrequencySetsOfThePoint() throws Exception {
		byte[] wave = TestReadings.wav(RATE, TestReadings.sine(N, RATE, 1000, 8000));
		// The same wave is uploaded twice: once plain, and once with a Sensivity parameter of 20
		// at its own timestamp.
		int[] plain = upload(T0 + 180000, wave);
		TestReadings.upload("""
				{"assetReadableTagId":"wav","pointOfMeasureTagId":"wav-pom","pointOfMeasureDynamicTagId":"wav-dyn",
				 "readings":[{"timestamp":%d,"timeLength":1,"samplingRate":%d,"bitsPerSample":16,"wave":"w.wav",
				   "reading":[{"parameterName":"Sensivity","parameterTagId":"wav-sens","sensorSerialNumber":7,"valueDouble":20.0}]}]}
				""".formatted(T0 + 240000, RATE), Map.of("w.wav", wave));
		int sensed = cdm.getAssetReadableByAssetId(p.assetId()).getReadingDateTime2ReadingAssetId().get(T0 + 240000);
		// The plain reading must be larger by 10^((20 − 0.1)/20) ≈ 9.89, the ratio of the
		// 10^(20/20) divisor of the sensed reading to the 10^(0.1/20) divisor seen in the first
		// test.
		double gain = Math.pow(10, (20 - 0.1) / 20);
		assertEquals(gain, num(peak(waveform(plain[0], user, -1)), "valor") / num(peak(waveform(sensed, user, -1)), "valor"),
				1e-3);
		assertEquals(gain, num(peak(spectrum(plain[0], user, -1)), "valor") / num(peak(spectrum(sensed, user, -1)), "valor"),
				1e-3);

		// A frequency set with one BPFO detail of 123.5 on the shared dynamic point. The spectrum
		// JSON lists it under frequencies as a set named bearing, with the key in lower case.
		int set = ((Number) cdm.insertPointOfMeasureDynFreqSet(1, 0, p.dyn()).get("id")).intValue();
		cdm.insertPointOfMeasureDynFreqSetDet(set, "BPFO", 123.5f, 1);
		JSONObject bearing = (JSONObject) ((JSONArray) spectrum(plain[0], user, -1).get("frequencies")).get(0);
		assertEquals("bearing", bearing.get("name"));
		assertEquals(123.5f, ((JSONObject) bearing.get("values")).get("bpfo"));
	}

	@Test
	void waveformWithoutAccelerometerIsInMicrobar() throws Exception {
		// A second dynamic point of type ultrasound on the same point of measure; its tag wav-us
		// routes the upload below to it and not to the accelerometer point.
		int us = cdm.insertPointOfMeasureDynamicObj("ultrasound", "", 1, p.pom(), 2, 0, "wav-us", 1, 1, 1, 1, 1, 1, true, 1, T0)
				.getId();
		TestReadings.upload("""
				{"assetReadableTagId":"wav","pointOfMeasureTagId":"wav-pom","pointOfMeasureDynamicTagId":"wav-us",
				 "readings":[{"timestamp":%d,"timeLength":1,"samplingRate":%d,"bitsPerSample":16,"wave":"w.wav",
				   "reading":[{"parameterName":"RMS","parameterTagId":"wav-us-rms","sensorSerialNumber":7,"valueDouble":0.5}]}]}
				""".formatted(T0 + 300000, RATE),
				Map.of("w.wav", TestReadings.wav(RATE, TestReadings.sine(N, RATE, 1000, 8000))));
		int ra = cdm.getAssetReadableByAssetId(p.assetId()).getReadingDateTime2ReadingAssetId().get(T0 + 300000);

		JSONObject wf = cdm.getWaveformReadingByRAssetId(ra, p.assetId(), p.pom(), us, true, user, -1);
		// Here the peak is 8000 / 65535 × 4.096 × 1e6 ≈ 500008, with no sensitivity divisor and no
		// factor 10. That is why the tolerance is 1.
		assertEquals(8000 / 65535.0 * 4.096 * 1e6, num(peak(wf), "valor"), 1);
	}

	@Test
	void audioOfAHighRateWaveIsTheHeterodyned32kHzWave() throws Exception {
		// 12800 samples at 128000 Hz are 0.1 s of a 40 kHz sine.
		byte[] wave = TestReadings.wav(128000, TestReadings.sine(12800, 128000, 40000, 8000));
		TestReadings.upload(TestReadings.dynamicJson("wav", T0 + 60000, 0.5, "w.wav", 128000), Map.of("w.wav", wave));
		int ra = cdm.getAssetReadableByAssetId(p.assetId()).getReadingDateTime2ReadingAssetId().get(T0 + 60000);
		int wf = (Integer) waveform(ra, user, -1).get("waveformId");

		byte[] audio = cdm.getWaveformReadingBytesForAudioById(wf);
		assertEquals("RIFF", new String(audio, 0, 4));
		// Standard WAV header: the sample rate sits little-endian at byte 24 and must be 32000.
		assertEquals(32000, ByteBuffer.wrap(audio, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		// The data chunk size sits at byte 40. 0.1 s at 32000 Hz is 3200 samples of 2 bytes each,
		// so 6400 bytes.
		assertEquals(2 * 3200, ByteBuffer.wrap(audio, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
	}

	@Test
	void marksAreKeptPerUser() throws Exception {
		int[] ids = upload(T0 + 120000, TestReadings.wav(RATE, TestReadings.sine(N, RATE, 250, 4000)));
		// A second user, used only to show that marks are stored per user; the SQL below
		// identifies the test user by user = 1.
		AppUser other = new AppUser(1, 99, 99, "other", "", "", "", "", "", "", TypeUser.CUSTOMERUSER, "", "", "");

		assertTrue(cdm.saveWaveformMarksByUser(ids[1], user, "w1"));
		assertTrue(cdm.saveSpectrumMarksByUser(ids[1], user, "s1"));
		// Null marks are accepted for the other user. Reading them back gives an empty
		// waveformmarks string but a null spectrummarks.
		assertTrue(cdm.saveWaveformMarksByUser(ids[1], other, null));
		assertEquals("w1", value("SELECT waveformmarks FROM readingwaveformmarks WHERE readingwaveform = ? AND user = 1", ids[1]));
		assertEquals("s1", value("SELECT spectrummarks FROM readingwaveformmarks WHERE readingwaveform = ? AND user = 1", ids[1]));
		assertEquals("", waveform(ids[0], other, -1).get("waveformmarks"));
		assertNull(spectrum(ids[0], other, -1).get("spectrummarks"));

		// After a full reload the test user's marks still come back, so they are read from
		// readingwaveformmarks and not only from the cache.
		TestReadings.reload();
		assertEquals("w1", waveform(ids[0], user, -1).get("waveformmarks"));
		assertEquals("s1", spectrum(ids[0], user, -1).get("spectrummarks"));
	}
}
