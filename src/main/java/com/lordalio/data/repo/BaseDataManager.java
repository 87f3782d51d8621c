/*
 * Holds the context that customer data managers share: the customer, its data container, its
 * database manager and the CustomerDataManager they all come from. It also builds a cache map name
 * unique to the customer. The constructor takes every value from one CustomerDataManager, and
 * `closeConnection` is a shared JDBC cleanup for subclasses.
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

public class BaseDataManager implements Serializable {

	protected static final Logger logger = Logger.getLogger(BaseDataManager.class);

	private static final long serialVersionUID = 9142458751430738699L;
	
	protected Customer customer;
	protected CustomerDataContainer cdc;
	protected CustomerDBManager dbmgr;
	protected CustomerDataManager dataMgr;	
	protected String mapName;

	public BaseDataManager(CustomerDataManager cdm, String mapName) {
		setDataMgr(cdm);
		// The customer must be set before `setMapName`, which reads it to build the name.
		setCustomer(cdm.getCustomer());
		setMapName(mapName);
		setDataContainer(cdm.getCustomerDataContainer());
		setDBMgr(cdm.getCustomerDBManager());
	}

	public Customer getCustomer() {
		return customer;
	}

	/**
	 * Private, so the customer can be set only through the constructor.
	 */
	private void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public CustomerDataContainer getDataContainer() {
		return cdc;
	}

	private void setDataContainer(CustomerDataContainer cdc) {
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

	public void setDataMgr(CustomerDataManager dataMgr) {
		this.dataMgr = dataMgr;
	}
	
	protected void setMapName(String name) {
		// Joins the database URL, "-", the customer id and the suffix; URL "dbA", id 7 and suffix
		// "Items" give "dbA-7Items", with no separator before the suffix.
		this.mapName =  customer.getDbUrl() + "-" + customer.getId() + name;
	}		

	public String getMapName() {
		return mapName;
	}
	
	/**
	 * Closes an open statement, then the connection; a close failure is logged and rethrown.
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
