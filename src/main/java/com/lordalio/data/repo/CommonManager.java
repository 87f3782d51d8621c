/*
 * Carries the same customer context fields and `closeConnection` helper as BaseDataManager, but
 * has no constructor that fills them. With the default constructor every field starts as null
 * until a setter or a subclass sets it. `dataMgr` and `mapName` have no public setter, so only
 * subclasses can set them.
 */
package com.lordalio.data.repo;

import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class CommonManager implements Serializable {
	
	protected static final Logger logger = Logger.getLogger(CommonManager.class);

	private static final long serialVersionUID = 9142458751430738699L;
	protected Customer customer;
	protected CustomerDataContainer cdc;
	protected CustomerDBManager dbmgr;
	protected CustomerDataManager dataMgr;	
	protected String mapName;
	
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public CustomerDataContainer getDataContainer() {
		return cdc;
	}

	public void setDataContainer(CustomerDataContainer cdc) {
		this.cdc = cdc;
	}

	public CustomerDBManager getDBMgr() {
		return dbmgr;
	}

	public void setDBMgr(CustomerDBManager dbmgr) {
		this.dbmgr = dbmgr;
	}
	
	public CustomerDataManager getDataMgr() {
		return dataMgr;
	}
	
	/**
	 * Closes an open statement, then the connection; a failure closing the connection is logged
	 * and rethrown so the caller sees it.
	 */
	protected void closeConnection(PreparedStatement ps, Connection conn) throws SQLException {
		// Close the PreparedStatement
		if (ps != null && !ps.isClosed()) {
			ps.close();
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				logger.error("Cannot close connection: " + e.getMessage());
				throw e;
			}
		}
	}
}
