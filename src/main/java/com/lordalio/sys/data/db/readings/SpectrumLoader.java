/*
 * Loads one spectrum row for a customer from the readingspectrum table, unpacks its binary data
 * and publishes it into the customer's distributed spectrum map, keyed by spectrum id. load
 * borrows a connection and hands the query and row mapping to loadSpectrum. It then uncompresses
 * the result and stores it under a per-entry lock in putSpectrumInMap. Once a connection has been
 * obtained, it is closed on every path.
 */
package com.lordalio.sys.data.db.readings;

import com.hazelcast.core.IMap;
import com.lordalio.readings.ReadingSpectrum;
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

import org.apache.log4j.Logger;

public class SpectrumLoader extends BaseSysItem {
	private static final long serialVersionUID = -4365303476589491528L;

	private Customer customer;

	private static Logger logger = Logger.getLogger(SpectrumLoader.class);

	public SpectrumLoader(Customer customer) {
		super(customer.getId());
		this.customer = customer;
	}

	public ReadingSpectrum load(int spectrumId) {
		ReadingSpectrum rsp = null;
		Connection conn = null;
		// Keeps asking for a connection until one is returned, logging each exception; there is no
		// limit or pause here, so this blocks for as long as the call keeps failing.
		while (conn == null) {
			try {
				conn = LaunchProcess.getConnectionFromDBUrl(customer);
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}
		try {
			long ini = System.currentTimeMillis();

			logger.info("SpectrumLoader loading " + spectrumId + ". Customer " + customer.getId() + " - "
					+ customer.getCompanyName());
			rsp = loadSpectrum(conn, spectrumId);
			// A null result means there was no row with that id or the query failed; in that case
			// nothing is cached and null is returned.
			if (rsp != null) {
				rsp.uncompressBinData();

				putSpectrumInMap(rsp);

				long fin = System.currentTimeMillis();
				long diff = fin - ini;
				logger.info("SpectrumLoader loaded " + spectrumId + " in " + diff + " ms. Customer " + customer.getId()
						+ " - " + customer.getCompanyName());
			}
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		return rsp;
	}

	private void putSpectrumInMap(ReadingSpectrum rsp) {
		Map<Integer, ReadingSpectrum> readingsSpectrumMap = LaunchProcess.getCustomerDataContainerBySysItem(this)
				.getReadingSpectrumMap();

		int lockId = rsp.getId();

		// the map is a distributed Hazelcast map; lock the entry while writing it
		try {
			((IMap<Integer, ReadingSpectrum>) readingsSpectrumMap).lock(lockId);
			readingsSpectrumMap.put(rsp.getId(), rsp);
		} finally {
			((IMap<Integer, ReadingSpectrum>) readingsSpectrumMap).unlock(lockId);
		}
	}

	private ReadingSpectrum loadSpectrum(Connection conn, int spectrumId) {
		String SQL = "";
		SQL += " SELECT id, readingpointofmeasuredynamic, freqmin,freqmax, ";
		SQL += " info,readingwaveform,typewindowfreq,infometadata, ";
		SQL += " deviceoriginal,copydatetime,copyuser,copysourcereading,comments ";
		SQL += " FROM readingspectrum ";
		SQL += " where id = ? ";

		try {
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, spectrumId);

			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				int id = rs.getInt("id");
				int readingPointOfMeasureDynamicId = rs.getInt("readingpointofmeasuredynamic");
				float freqMin = rs.getFloat("freqmin");
				float freqMax = rs.getFloat("freqmax");
				Blob blob = rs.getBlob("info");
				// JDBC blob positions start at 1, so this reads the whole blob, with its length
				// cast to int.
				byte[] info = blob.getBytes(1, (int) blob.length());
				int readingWaveFormId = rs.getInt("readingwaveform");
				int typeWindowFreqId = rs.getInt("typewindowfreq");
				String infoMetadata = rs.getString("infometadata");
				boolean deviceOriginal = rs.getBoolean("deviceoriginal");
				long copyDateTime = 0;
				try {
					// A NULL copydatetime makes getTimestamp return null; the resulting exception
					// is swallowed and copyDateTime stays 0.
					copyDateTime = rs.getTimestamp("copydatetime").getTime();
				} catch (Exception e) {
				}
				int copyUser = rs.getInt("copyuser");
				int copySourceReadingId = rs.getInt("copysourcereading");
				String comments = rs.getString("comments");

				ReadingSpectrum rspec = new ReadingSpectrum(customer.getCustomerId(), id,
						readingPointOfMeasureDynamicId, freqMin, freqMax, info, infoMetadata, readingWaveFormId,
						typeWindowFreqId, deviceOriginal, copyDateTime, copyUser, copySourceReadingId, comments);

				return rspec;
			} else {
				return null;
			}

		} catch (Exception e) {
			// Any SQL or mapping error is logged and turned into null, which load treats the same
			// as a missing row.
			logger.error(StackTraceUtil.getStackTrace(e));
			return null;
		}
	}
}
