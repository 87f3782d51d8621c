/*
 * Hands out pooled JDBC connections from one JNDI data source, looked up once when the object is
 * built; getConnection retries failed attempts before giving up.
 */
package com.lordalio.sys.data.db;

import com.lordalio.sys.utils.StackTraceUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBConnMaster {
	private static Logger logger = Logger.getLogger(DBConnMaster.class);

	private InitialContext ic;
	private DataSource ds;
	private static final String DSNAME = "java:/assetdbmaster";

	public DBConnMaster() {
		this.init();
	}

	private void init() {
		try {
			ic = new InitialContext();
			ds = (DataSource) ic.lookup(DSNAME);
		} catch (NamingException e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
	}

	/**
	 * Synchronized, so while one caller waits out its retries, every other caller on this instance
	 * blocks; up to 100 attempts are made one second apart, and the final SQLException is
	 * rethrown.
	 */
	public synchronized Connection getConnection() throws SQLException {
		boolean connected = false;
		Connection conn = null;
		int numTries = 100;
		while (!connected && numTries > 0) {
			try {
				numTries--;
				conn = ds.getConnection();
				connected = true;
			} catch (SQLException e) {
				if (numTries == 0) {
					throw e;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e1) {
				}
			}
		}
		return conn;
	}
}
