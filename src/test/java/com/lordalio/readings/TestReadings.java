/*
 * Builds the fixtures the reading tests share: a new plant, location and readable asset with one
 * dynamic and one static point, device-style SDT340 uploads, PCM wave bytes and direct queries of
 * the customer database. The JSON builders address points only through ids derived from the tag
 * (tag-pom, tag-dyn, tag-rms, tag-st), while asset returns the numeric ids that tests use to find
 * the stored results. upload packs a tar and hands it to read, which runs the handler and blocks
 * until the executor finishes one more task, so callers can assert as soon as it returns.
 */
package com.lordalio.readings;

import com.lordalio.TestProgram;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Readings of the reading jobs' tests: an asset of their own, SDT340 uploads of it as the device
 * sends them, wave files and reads of the customer database.
 */
public final class TestReadings {

	/** Ids of an asset made by {@link #asset}. */
	public record Points(int assetId, int assetReadableId, int pom, int dyn, int param, int st) {
	}

	private TestReadings() {
	}

	/** The seeded administrator as the front end holds it. */
	public static AppUser user() {
		return AppUser.from(LaunchProcess.getMemoryMgr().getUserByUserName(TestProgram.USER));
	}

	/**
	 * A readable asset tagged tag in a location of a new plant: point of measure tag-pom with the
	 * dynamic point tag-dyn (waveform and spectrum in m/s2, sensor model sensorModel), its visible
	 * parameter "RMS" (tag-rms, m/s2) and the static point tag-st (degC).
	 */
	public static Points asset(String tag, int sensorModel) throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		long now = System.currentTimeMillis();
		// readable ids apart from asset ids, so that a call given the one where the other is due fails
		TestProgram.execute(TestProgram.CUSTOMER_DB, "ALTER TABLE assetreadable AUTO_INCREMENT = 500");
		// The plant manager returns a map, and its id is read through Number so that both an
		// Integer and a Long work.
		int plant = ((Number) cdm.getPlantManager().insert(tag, "", "ES", tag + "-plant", true, 1, now).get("id")).intValue();
		Location location = cdm.insertLocationObj(tag, "", 1, 0, plant, tag + "-loc", true, 1, now);
		AssetReadable ar = cdm.insertAssetReadableObj(tag, "", now, now, 0, "", "EUR", 0, 0, 0, 1, location.getId(), tag,
				1, "", true, 1, now);
		PointOfMeasure pom = cdm.insertPointOfMeasureObj(tag + " pom", "", ar.getAssetId(), 1, tag + "-pom", 0, 0, false,
				user());
		PointOfMeasureDynamic dyn = cdm.insertPointOfMeasureDynamicObj(tag + " dyn", "", 1, pom.getId(), 1, sensorModel,
				tag + "-dyn", 1, 1, 1, 1, 1, 1, true, 1, now);
		int param = cdm.insertPointOfMeasureDynParamObj("RMS", "", 1, 1, tag + "-rms", 1, dyn.getId(), 1, true, true, 1, now)
				.getId();
		int st = cdm.insertPointOfMeasureStaticObj(tag + " temp", "", 4, 29, tag + "-st", pom.getId(), 1, 1, 0, true, 1, now)
				.getId();
		return new Points(ar.getAssetId(), ar.getAssetReadableId(), pom.getId(), dyn.getId(), param, st);
	}

	/** reading.json of one reading of tag-dyn: parameter RMS and the wave file. */
	public static String dynamicJson(String tag, long time, double rms, String wave, int samplingRate) {
		// The placeholders are indexed rather than in argument order: %1$s builds all four tag
		// ids, %2$d is the time, %3$s is the RMS as Double prints it (0.5 gives 0.5), %4$s is the
		// wave name and %5$d is the sampling rate.
		return """
				{"assetReadableTagId":"%1$s","pointOfMeasureTagId":"%1$s-pom","pointOfMeasureDynamicTagId":"%1$s-dyn",
				 "readings":[{"timestamp":%2$d,"timeLength":1,"samplingRate":%5$d,"bitsPerSample":16,"wave":"%4$s",
				   "reading":[{"parameterName":"RMS","parameterTagId":"%1$s-rms","sensorSerialNumber":7,"valueDouble":%3$s}]}]}
				""".formatted(tag, time, rms, wave, samplingRate);
	}

	/** reading.json of readings of tag-st, one per time, all of value. */
	public static String staticJson(String tag, double value, long... times) {
		StringBuilder readings = new StringBuilder();
		// A comma goes before every entry except the first, and no times give an empty readings
		// array; value prints through %s, so a whole double such as 80 appears as 80.0.
		for (long time : times)
			readings.append(readings.length() == 0 ? "" : ",")
					.append("{\"timestamp\":%d,\"sensorSerialNumber\":7,\"valueDouble\":%s}".formatted(time, value));
		return """
				{"assetReadableTagId":"%1$s","pointOfMeasureTagId":"%1$s-pom","pointOfMeasureStaticTagId":"%1$s-st",
				 "readings":[%2$s]}""".formatted(tag, readings);
	}

	/** Uploads reading.json with the files as the device does, a tar in a folder of its own; returns the folder. */
	public static Path upload(String json, Map<String, byte[]> files) throws Exception {
		Path dir = Files.createTempDirectory("sdt340");
		// The try block closes the tar before read runs, so the handler sees a complete archive
		// with reading.json first and the files after it in the map's order.
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(Files.newOutputStream(dir.resolve("upload.tar")))) {
			put(tar, "reading.json", json.getBytes(StandardCharsets.UTF_8));
			for (Map.Entry<String, byte[]> file : files.entrySet())
				put(tar, file.getKey(), file.getValue());
		}
		read(dir, "upload.tar");
		return dir;
	}

	private static void put(TarArchiveOutputStream tar, String name, byte[] data) throws Exception {
		// The header written by putArchiveEntry carries this size, and the stream checks the bytes
		// written against it, so it must equal data.length.
		TarArchiveEntry entry = new TarArchiveEntry(name);
		entry.setSize(data.length);
		tar.putArchiveEntry(entry);
		tar.write(data);
		tar.closeArchiveEntry();
	}

	/**
	 * Reads an uploaded file through SDT340ReadingHandler.readReading340 and waits for the alarm
	 * evaluation it queues on the program's executor (where only that evaluation ends).
	 */
	public static void read(Path dir, String fileName) throws Exception {
		ThreadPoolExecutor executor = (ThreadPoolExecutor) LaunchProcess.getExecutor();
		// Only the completed-task count is compared, so any task that ends after the call ends the
		// wait.
		long done = executor.getCompletedTaskCount();
		TestProgram.cdm().getSdt340handler().readReading340(dir.toString(), fileName);
		// After 20 seconds the wait gives up without an error, and the test then asserts on
		// whatever state exists.
		long end = System.currentTimeMillis() + 20000;
		while (executor.getCompletedTaskCount() <= done && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	/** A mono 16-bit PCM wave file. */
	public static byte[] wav(int samplingRate, short[] samples) {
		// The 44-byte header holds RIFF size 36 + data size, a 16-byte fmt chunk (format 1, one
		// channel, rate, byte rate 2·rate, block align 2, 16 bits), then the data size 2·n. For
		// example, 1024 samples give data 2048, RIFF 2084 and 2092 bytes in all.
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 2 * samples.length).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(samplingRate).putInt(2 * samplingRate).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(2 * samples.length);
		for (short s : samples)
			b.putShort(s);
		return b.array();
	}

	/** n samples of a sine of frequency hz and the given amplitude (in counts). */
	public static short[] sine(int n, int samplingRate, double hz, double amplitude) {
		short[] s = new short[n];
		// For hz 1000, rate 8192 and amplitude 8000, sample 2 is round(8000·sin(1.534)) = 7995; an
		// amplitude above 32767 does not fit the short cast.
		for (int i = 0; i < n; i++)
			s[i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * hz * i / samplingRate));
		return s;
	}

	/** The first column of the first row the query gives in the customer database, or null. */
	public static Object value(String sql, Object... params) throws Exception {
		try (Connection conn = TestProgram.dataSource(TestProgram.CUSTOMER_DB).getConnection();
				PreparedStatement ps = conn.prepareStatement(sql)) {
			// Parameters bind to the ? marks in order, starting at index 1, and every call opens
			// and closes its own connection.
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/** Reloads the customer as MemoryMgr.run does each cycle. */
	public static void reload() throws Exception {
		// Rebuilding the customer from the database shows whether what a test wrote was persisted
		// and not only held in memory.
		LaunchProcess.getMemoryMgr().loadCustomer(TestProgram.customer());
	}
}
