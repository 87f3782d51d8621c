/*
 * Loads one waveform row for a customer from the readingwaveform table, uncompresses its binary
 * data and stores it in the customer's distributed waveform map under a lock on the waveform id.
 * load obtains the connection and times the work, loadWaveForm runs the query and builds the
 * object, and putRwfInMap publishes it. The map is reached through the customer's own data
 * manager. Errors raised after the row is read are caught inside load.
 */
package com.lordalio.sys.data.db.readings;

import com.hazelcast.core.IMap;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.log4j.Logger;

public class WaveFormLoader extends BaseSysItem {
	private static final long serialVersionUID = -6564878405000928796L;

	private Customer customer;

	private static Logger logger = Logger.getLogger(WaveFormLoader.class);

	public WaveFormLoader(Customer customer) {
		super(customer.getId());
		this.customer = customer;
	}

	public ReadingWaveform load(int waveFormId) {
		ReadingWaveform rwf = null;
		Connection conn = null;
		// Retries without limit or delay until a non-null connection arrives; each exception is
		// only logged.
		while (conn == null) {
			try {
				conn = LaunchProcess.getConnectionFromDBUrl(customer);
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}
		try {
			long ini = System.currentTimeMillis();

			logger.info(
					"WaveFormLoader loading " + waveFormId + ". Customer " + customer.getId() + " - " + customer.getCompanyName());
			rwf = loadWaveForm(conn, waveFormId);
			// When there is no row or the query fails, the result is null, so nothing is
			// uncompressed or stored.
			if (rwf != null) {
				rwf.uncompressBinData();

				putRwfInMap(rwf);

				long fin = System.currentTimeMillis();
				long diff = fin - ini;
				logger.info("WaveFormLoader loaded " + waveFormId + " in " + diff + " ms. Customer " + customer.getId() + " - "
						+ customer.getCompanyName());
			}
		} catch (Exception e) {
			// Only the message is logged; if uncompressBinData or putRwfInMap threw, rwf is
			// already set and the caller still receives it.
			logger.error("Error while loading WF: " + e.getMessage());

		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}

		}
		return rwf;
	}

	private void putRwfInMap(ReadingWaveform rwf) {
		Map<Integer, ReadingWaveform> readingsWFMap = customer.getCustomerDataManager().getCustomerDataContainer()
				.getReadingWaveformMap();

		int lockId = ThreadLocalRandom.current().nextInt(0, Integer.MAX_VALUE);
		lockId = rwf.getId();
		// the map is a distributed Hazelcast map; lock the entry while writing it
		try {
			((IMap<Integer, ReadingWaveform>) readingsWFMap).lock(lockId);
			readingsWFMap.put(rwf.getId(), rwf);
		} finally {
			((IMap<Integer, ReadingWaveform>) readingsWFMap).unlock(lockId);
		}
	}

	private ReadingWaveform loadWaveForm(Connection conn, int waveFormId) {
		String SQL = "";
		SQL += " SELECT id,readingpointofmeasuredynamic,timelength,samplingrate, bitspersample, ";
		SQL += " info,readingspectrum,infometadata,deviceoriginal,copydatetime, ";
		SQL += " copyuser,copysourcereading,comments,noofsamples ";
		SQL += " FROM readingwaveform ";
		SQL += " where id = ? ";

		try {
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, waveFormId);

			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				int id = rs.getInt("id");
				int readingPointOfMeasureDynamicId = rs.getInt("readingpointofmeasuredynamic");
				float timeLength = rs.getFloat("timelength");
				int samplingRate = rs.getInt("samplingrate");
				int bitsPerSample = rs.getInt("bitspersample");
				Blob blob = rs.getBlob("info");
				// Reads the whole blob, starting at JDBC position 1.
				byte[] info = blob.getBytes(1, (int) blob.length());
				int readingSpectrumId = rs.getInt("readingspectrum");
				String infoMetadata = rs.getString("infometadata");
				boolean deviceOriginal = rs.getBoolean("deviceoriginal");
				long copyDateTime = 0;
				try {
					// A NULL timestamp raises an exception that is swallowed, leaving copyDateTime
					// at 0.
					copyDateTime = rs.getTimestamp("copydatetime").getTime();
				} catch (Exception e) {
				}
				int copyUser = rs.getInt("copyuser");
				int copySourceReadingId = rs.getInt("copysourcereading");
				String comments = rs.getString("comments");
				int noofsamples = rs.getInt("noofsamples");

				ReadingWaveform rwf = new ReadingWaveform(customer.getCustomerId(), id,
						readingPointOfMeasureDynamicId, timeLength, samplingRate, bitsPerSample, info, infoMetadata,
						readingSpectrumId, deviceOriginal, copyDateTime, copyUser, copySourceReadingId, comments,
						noofsamples);

				return rwf;
			} else {
				return null;
			}

		} catch (Exception e) {
			// Errors are logged and reported as null, which load handles like a missing row.
			logger.error(StackTraceUtil.getStackTrace(e));
			return null;
		}
	}
}
