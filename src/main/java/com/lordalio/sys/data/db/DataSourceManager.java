/*
 * Resolves a data source for each database URL through JNDI under the java:/ prefix, caches it,
 * and opens connections for a customer with retries. getDataSourceFromDBUrl fills the cache.
 * getConnectionFromDBUrl evicts the customer's entry whenever a connection attempt fails, so a
 * later call looks it up again.
 */
package com.lordalio.sys.data.db;

import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.customer.Customer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DataSourceManager {
	private static Logger logger = Logger.getLogger(DataSourceManager.class);

	// DB URL maps to DataSource
	private ConcurrentMap<String, DataSource> dbUrl2DataSource = new ConcurrentHashMap<String, DataSource>();
	private InitialContext initialContext;

	public DataSourceManager() {
		this.init();
	}

	/**
	 * Closes any previous context before replacing it; when called from the constructor the field
	 * is still null, so only the new context is created.
	 */
	private void init() {
		try {
			if (initialContext != null) {
				initialContext.close();
			}
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		try {
			initialContext = new InitialContext();
		} catch (NamingException e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
	}

	private DataSource getDataSourceFromContext(String dbUrl) {
		DataSource ds = null;
		try {
			ds = (DataSource) initialContext.lookup("java:/" + dbUrl);
		} catch (NamingException e) {
			logger.warn("Cannot get datasource for " + dbUrl + ": " + e.getLocalizedMessage());
		}
		return ds;
	}

	public DataSource getDataSourceFromDBUrl(String dbUrl) {
		// If the lookup yields null, computeIfAbsent stores no entry, so an unresolved URL is
		// looked up again on every call instead of being cached as missing.
		return dbUrl2DataSource.computeIfAbsent(dbUrl, (k) -> getDataSourceFromContext(dbUrl));
	}

	/**
	 * Up to 100 attempts one second apart; the last failure is rethrown. Each caller retries on its
	 * own, so other customers' requests do not wait for it.
	 */
	public Connection getConnectionFromDBUrl(Customer customer) throws SQLException, NamingException {
		boolean connected = false;
		Connection conn = null;
		int numTries = 100;
		int tries = 0;
		DataSource ds = getDataSourceFromDBUrl(customer.getDbUrl());
		while (!connected && numTries > 0) {
			try {
				numTries--;
				tries++;
				conn = ds.getConnection();
				connected = true;
				// For example, two failures followed by a success log "connected after 3 tries".
				if (connected && tries > 1) {
					logger.info("Customer " + customer.getCompanyName() + " connected after " + tries + " tries.");
				}
			} catch (SQLException e) {
				// The eviction only affects later callers; this loop keeps retrying the ds it
				// already holds.
				dbUrl2DataSource.remove(customer.getDbUrl());
				if (numTries == 0) {
					throw e;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
			}
		}
		return conn;
	}
}
