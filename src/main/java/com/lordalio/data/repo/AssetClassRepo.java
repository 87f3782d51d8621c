/*
 * Keeps a customer's asset classes matched between the customer's `assetclass` SQL table and the
 * Hazelcast maps held by the CustomerDataContainer. Writes hit the database first and then the
 * cache, while `fetch` and `listAll` read only the cache. Caching also keeps each category's list
 * of class ids in the asset category map, locking the category key while it changes. The cache
 * code casts the container's maps to `IMap`, so those maps must be Hazelcast maps.
 */
package com.lordalio.data.repo;

import com.hazelcast.core.IMap;
import com.hazelcast.map.EntryBackupProcessor;
import com.hazelcast.map.EntryProcessor;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetCategory;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class AssetClassRepo implements Serializable {

	private static final long serialVersionUID = 178322283384530871L;
	private static final Logger logger = Logger.getLogger(AssetClassRepo.class);
	/**
	 * Picks the database connection for every SQL call and supplies the owner id for new classes.
	 */
	private Customer customer;
	/**
	 * Source of both the asset class map and the asset category map.
	 */
	private CustomerDataContainer cdc;

	public AssetClassRepo(Customer customer, CustomerDataContainer cdc) {
		this.customer = customer;
		this.cdc = cdc;
	}

	/**
	 * creates a new asset class for the customer, stores it in the customer's
	 * database and puts it into the cache
	 * 
	 */
	public AssetClass create(String name, int idAssetCategory, String assetClassCode)
			throws InvalidArgumentException, SQLException, NamingException {
		// The id is set later by `insert` from the database's generated key.
		AssetClass ac = new AssetClass(customer.getCustomerId(), name, idAssetCategory, assetClassCode);
		// Insert runs before cache because the cache is keyed by the id that `insert` sets.
		insert(ac);
		cache(ac);
		return ac;
	}

	/**
	 * Returns null for an id that is not cached; the database is not read.
	 */
	public AssetClass fetch(int id) {
		return cdc.getAssetClassMap().get(id);
	}

	public List<AssetClass> listAll() {
		// Sorts a copy, so the map is left untouched; the order comes from AssetClass's own
		// `compareTo`.
		List<AssetClass> array = new ArrayList<>(cdc.getAssetClassMap().values());
		Collections.sort(array);
		return array;
	}

	/**
	 * Updates the row by id; an id with no row updates nothing, yet the object is still cached.
	 */
	public void save(AssetClass ac) throws SQLException, NamingException {
		store(ac);
		cache(ac);
	}

	/**
	 * An uncached id returns quietly even if its row exists, and a class that is not deleteable is
	 * left alone without an error.
	 */
	public void remove(int id) throws InvalidArgumentException, SQLException, NamingException {
		AssetClass ac = fetch(id);
		if (ac == null) {
			return;
		}
		if (ac.isDeleteable()) 
		{
			delete(ac);
				uncache(ac);
		}
	}

	private void insert(AssetClass ac) throws SQLException, NamingException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Marks the class as not stored; if the insert fails before the key is read, the id stays
		// -1.
		ac.setId(-1);
		try {
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			String sql = " INSERT INTO assetclass (name, assetcategory, assetclasscode) VALUES(?,?,?)";
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			// Single quotes are stripped before storage, so a name like "O'Brien" is saved as
			// "OBrien".
			ps.setString(1, ac.getName().replace("\'", ""));
			ps.setInt(2, ac.getAssetCategoryId());
			ps.setString(3, ac.getAssetClassCode());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			// The single generated key is the new row's id.
			rs.next();
			ac.setId(rs.getInt(1));
			// Closed here, so `closeConnection` later sees it as closed and skips it.
			ps.close();
		} finally {
			// The result set is closed here because `closeConnection` handles only the statement
			// and the connection.
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			closeConnection(ps, conn);
		}
	}

	private void store(AssetClass ac) throws SQLException, NamingException {
		Connection conn = null;
		PreparedStatement ps = null;		
		try {
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			String sql = " update assetclass set name = ?, "
					+ "assetcategory = ?, assetclasscode = ? where id = ?;";
			ps = conn.prepareStatement(sql);
			// Same quote stripping as `insert`, so updated names are stored the same way.
			ps.setString(1, ac.getName().replace("\'", ""));
			ps.setInt(2, ac.getAssetCategoryId());
			ps.setString(3, ac.getAssetClassCode());
			ps.setInt(4, ac.getId());
			ps.executeUpdate();
			ps.close();
		} finally {			
			closeConnection(ps, conn);
		}
	}

	private void delete(AssetClass ac) throws SQLException, NamingException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			String sql = " delete from assetclass where id = ?;";
			ps = conn.prepareStatement(sql);			
			ps.setInt(1, ac.getId());
			ps.executeUpdate();
			ps.close();
		} finally {	
			closeConnection(ps, conn);
		}
	}

	/**
	 * method adds or replaces assetclass in the cache. If ac is an updated one
	 * and its assetcategory has changed, then the method also will process all
	 * the dependencies in assetcateory map
	 * 
	 */
	private void cache(AssetClass ac) {
		// The entry processor below is run on this key, which replaces the cached value for that
		// id atomically.
		int lockId = ac.getId();
		Map<Integer, AssetClass> assetClassMap = cdc.getAssetClassMap();
		// A new class joins its category's list; an entry already in the cache can change category.
		AssetClass oldac = assetClassMap.get(ac.getId());
		if (oldac == null) {
			// The id is not cached yet, so it is only added to its category's list; if the
			// category is unchanged, the category map is not touched.
			linkCategory(ac, true);
		} else if (ac.getAssetCategoryId() != oldac.getAssetCategoryId()) {
			// The id moves from the old category's list to the new one's.
			linkCategory(oldac, false);
			linkCategory(ac, true);
		}
		((IMap<Integer, AssetClass>) assetClassMap).executeOnKey(lockId, new UpdateEntryProcessor(ac));
	}

	/**
	 * method removes class from the map and from its category's list.
	 * 
	 */
	private void uncache(AssetClass ac) {
		int lockId = ac.getId();
		Map<Integer, AssetClass> assetClassMap = cdc.getAssetClassMap();
		// Uses the cached copy, so the id is removed from the category the cache knows about, not
		// from the one on the passed object.
		AssetClass assetClass = assetClassMap.get(ac.getId());
		// Unlinked from the category first; the class entry is then removed under its own key
		// lock.
		linkCategory(assetClass, false);
		try {
			((IMap<Integer, AssetClass>) assetClassMap).lock(lockId);
			assetClassMap.remove(assetClass.getId());
		} finally {
			((IMap<Integer, AssetClass>) assetClassMap).unlock(lockId);
		}
	}

	/** Adds the class id to its category's list or takes it off, and writes the category back. */
	private void linkCategory(AssetClass ac, boolean add) {
		// Read, change and write-back all happen under the category key's lock, so two updates to
		// one category cannot overwrite each other.
		Map<Integer, AssetCategory> assetCategoryMap = cdc.getAssetCategoryMap();
		int acatlockId = ac.getAssetCategoryId();
		try {
			((IMap<Integer, AssetCategory>) assetCategoryMap).lock(acatlockId);
			AssetCategory category = assetCategoryMap.get(acatlockId);
			// A category that is not cached has no list to change
			if (category != null) {
				if (add) {
					// The fetched category is a local object; the change reaches the map only
					// through the `replace` below.
					category.addAssetClassId(ac.getId());
				} else {
					category.removeAssetClassId(ac.getId());
				}
				assetCategoryMap.replace(acatlockId, category);
			}
		} finally {
			((IMap<Integer, AssetCategory>) assetCategoryMap).unlock(acatlockId);
		}
	}

	/**
	 * An open statement is closed first; a failure closing the connection is logged and then
	 * rethrown to the caller.
	 */
	private void closeConnection(PreparedStatement ps, Connection conn) throws SQLException {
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

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public CustomerDataContainer getCdc() {
		return cdc;
	}

	public void setCdc(CustomerDataContainer cdc) {
		this.cdc = cdc;
	}

	/**
	 * Sets the entry to the new value whether or not the key existed, and returns that value.
	 * Backups run the same processor, so they get the same value.
	 */
	public static class UpdateEntryProcessor implements EntryProcessor<Integer, AssetClass>,
			EntryBackupProcessor<Integer, AssetClass> {
		private static final long serialVersionUID = 8985487451535524258L;
		private AssetClass newValue;

		public UpdateEntryProcessor(AssetClass ac) {
			this.newValue = ac;
		}

		public Object process(Map.Entry<Integer, AssetClass> entry) {
			entry.setValue(newValue);
			return newValue;
		}

		public void processBackup(Map.Entry<Integer, AssetClass> entry) {
			entry.setValue(newValue);
		}

		public EntryBackupProcessor<Integer, AssetClass> getBackupProcessor() {
			return this;
		}
	}
}
