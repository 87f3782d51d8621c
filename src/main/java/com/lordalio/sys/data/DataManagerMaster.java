/*
 * Administers customers and their users across the master database, each customer's own database
 * and the shared in-memory maps reached through LaunchProcess.getMemoryMgr(). Customer creation
 * builds a database and data source, imports the schema, and records the customer and its
 * administrator in both databases. It then registers them in the id-to-customer and
 * user-name-to-user maps and loads the customer. Updates and removals follow the same order,
 * databases first and then in-memory objects, with each map write wrapped in a per-key IMap lock
 * and an unlock in finally. Results go back to callers as JSON objects whose result is Ok or Ko.
 */
package com.lordalio.sys.data;

import com.hazelcast.core.IMap;
import com.lordalio.license.License;
import com.lordalio.license.LicenseType;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.auth.Crypt;
import com.lordalio.sys.data.db.DBManagerMaster;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.customer.data.CustomerDataManager;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.user.management.Group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DataManagerMaster implements Serializable{

	private static final long	serialVersionUID = -98798671019417206L;
	private static Logger logger = Logger.getLogger(DataManagerMaster.class);
	private DBManagerMaster dbManagerMaster;
	
	public DataManagerMaster(DBManagerMaster dbManagerMaster) {
		this.dbManagerMaster = dbManagerMaster;
	}

	@SuppressWarnings("unchecked")
	public List<Customer> getCustomerList() throws Exception {
		List<Customer> customers = new ArrayList<Customer>();
		// Until the memory manager reports it is loaded, a single placeholder customer with id -1
		// is returned so the caller has something to show; once loaded, the list is a sorted list
		// of the map's values.
		if (LaunchProcess.getMemoryMgr().isLoaded())	{
			Map<Integer, Customer> id2CustomerMap = LaunchProcess.getMemoryMgr().getId2CustomerMap();
			for (Customer cu:id2CustomerMap.values()) {
				customers.add(cu);
			}
			Collections.sort(customers);
		} else {
			customers.add(new Customer(-1, "System is loading...", "Please wait...", "", "", "", true, 0, 0, 0, 0, 0));
		}
		return customers;
	}


	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JSONObject createCustomer(String companyName, String companyAddress, String companyCountry, String companyCurrency, 
			String dbServer, String dbUrlParam, boolean enabled, String dirPath, int reloadPeriodMin, int maxLoadedFullReadingsByAsset, 
			int maxLoadedReadingsByAsset, int minsAllowedInMemoryExceedingConf, int dbMaxConnections) {
		boolean dataSourceCreated = false;

		// The database name is normalised: spaces removed, lowercased, and every character other
		// than letters, digits, space and hyphen dropped; for example "My-DB 01!" becomes
		// "my-db01". The same string names both the database and its data source.
		String dbUrl = dbUrlParam.replace(" ", "").toLowerCase();
		dbUrl = dbUrl.toLowerCase();
		dbUrl = dbUrl.replaceAll("[^a-zA-Z0-9 -]", "");
		
		String message4User = "";
		
		try {
			// An exception while creating the data source returns Ko with its message; a false
			// result returns Ko without one, in the else branch below.
			dataSourceCreated = createDataSource(dbServer, dbUrl);
		} catch (Exception e) {
			String str = StackTraceUtil.getStackTrace(e);
			logger.error(str);
			JSONObject obj = new JSONObject();
			obj.put("result", "Ko");
			obj.put("exceptionMessage", e.getMessage());
			return obj;
		}

		if (dataSourceCreated == true) {
			// The data source is polled by name until it can be obtained; a null after the time
			// limit ends the request with Ko.
			DataSource ds = checkDataSource(dbUrl);
			
			if (ds == null) {
				JSONObject obj = new JSONObject();
				obj.put("result", "Ko");
				return obj;
			} else {
				try {
					// The schema is imported into the new database before the customer rows are
					// written, and the master insert returns the Customer object whose id and data
					// drive every later step.
					this.dbManagerMaster.importMySQLScript(dbUrl, dirPath);
					this.dbManagerMaster.insertCustomer(companyName, dbUrl);
					Customer customer = this.dbManagerMaster.insertCustomerDBMaster(companyName, companyAddress, companyCountry, dbUrl, companyCurrency, 
							enabled, reloadPeriodMin, maxLoadedFullReadingsByAsset, maxLoadedReadingsByAsset, minsAllowedInMemoryExceedingConf, dbMaxConnections);
					
					// The administrator user name comes from the company name by the same
					// normalisation as the database name; "Acme Corp" gives "acmecorp" and so
					// "adminacmecorp".
					String postfix = companyName.replace(" ", "").toLowerCase();
					postfix = postfix.toLowerCase();
					postfix = postfix.replaceAll("[^a-zA-Z0-9 -]", "");
					
					String customerAdminUserName = "admin"+postfix;
					this.dbManagerMaster.insertCustomerAdministrator(customerAdminUserName, dbUrl);
					
					String defaultPlantName = companyName + " plant";
					this.dbManagerMaster.insertDefaultPlant(defaultPlantName, dbUrl);
					
					User customerAdmin = dbManagerMaster.insertCustomerAdministratorDBMaster(customer, customerAdminUserName);
					
				    Map<String, User> userName2User = LaunchProcess.getMemoryMgr().getUserName2User();
					// The key lock of the distributed map is held around the put, and the unlock
					// sits in finally so an exception during the put still releases it.
					try {
						((IMap) userName2User).lock(customerAdmin.getUserName());
						userName2User.put(customerAdmin.getUserName(), customerAdmin);
					} finally {
						((IMap) userName2User).unlock(customerAdmin.getUserName());
					}
					
				    Map<Integer, Customer> id2CustomerMap = LaunchProcess.getMemoryMgr().getId2CustomerMap();
					id2CustomerMap.put(customer.getCustomerId(), customer);
					// The new customer's data manager is looked up through the memory manager below.
					customer.init();

					// The AppUser carries the new customer's id and the administrator's id and
					// password, so it can resolve the customer's data manager and supply the name,
					// time zone and language of the user row written to the customer database.
					AppUser appUser = new AppUser(customer.getCustomerId(),customerAdmin.getId(),customerAdmin.getId(),customerAdmin.getUserName(),"Admin",companyName, "","","","", Constants.TypeUser.CUSTOMERADMINISTRATOR,"Europe/Brussels","en_US",customerAdmin.getPassword());
					CustomerDataManager cdm = LaunchProcess.getCustomerDataManagerBySysItem(appUser);
					
					// resetPassword yields the clear default password; only its encrypted form is
					// stored, while the clear value travels to the caller inside message4User.
					String defaultPassword = appUser.resetPassword();
					
					cdm.getCustomerDBManager().insertUser(appUser.getName(), appUser.getTimeZone(), appUser.getLanguage(), Crypt.encrypt(defaultPassword));

					// The memory manager serves the instance cached by the lookup above: that one is loaded.
					LaunchProcess.getMemoryMgr().loadCustomer(cdm.getCustomer());
					
					// Built only after every step succeeded; the Ok response below carries it,
					// including the administrator's clear password.
					message4User = "";
					message4User += "Please login with the company user administrator username to manage plants and users. ";
					message4User += "\n";
					message4User += "\n";

					message4User += "Database created with name: " + dbUrl + "\n";
					message4User += "JBoss datasource created with name: " + dbUrl + "\n";
					message4User += "\n";
					
					message4User += "Company created with name: " + companyName + "\n";
					message4User += "Default plant created with name: " + defaultPlantName + "\n";
					
					message4User += companyName + " user administrator is: \n";
					message4User += "	userName: " + customerAdminUserName + "\n";
					message4User += "	password: " + defaultPassword + "\n";
					
					message4User += "\n";
					message4User += "This message is also in the F12 console. You can copy data from there ";
					
					
					
				} catch (Exception e) {
					// Any failure from schema import onward is logged with its stack trace and
					// returned as Ko with the exception message.
					String str = StackTraceUtil.getStackTrace(e);
					logger.error(str);
					JSONObject obj = new JSONObject();
					obj.put("result", "Ko");
					obj.put("exceptionMessage", e.getMessage());
					return obj;
				} 
			}
		} else {
			JSONObject obj = new JSONObject();
			obj.put("result", "Ko");
			return obj;
		}
		
		JSONObject obj = new JSONObject();
		obj.put("result", "Ok");
		obj.put("message4User", message4User);
		return obj;
	}

	/**
	 * Calls getDataSourceFromDBUrl repeatedly until it returns non-null or 20 seconds have passed
	 * since the call began. An exception is printed and followed by a one-second pause and another
	 * pass, and the time limit still applies, so the result is null when no data source appeared
	 * within about 20 seconds.
	 */
	private DataSource checkDataSource(String dbUrl) {
		DataSource ds = null;
		long start = System.currentTimeMillis();
		while (true) {
			try {
				while (ds == null && System.currentTimeMillis() - start <= 20 * 1000) {
					ds = this.dbManagerMaster.getDataSourceFromDBUrl(dbUrl);
				}
				break;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {}
			}
		}
		return ds;
	}

	private boolean createDataSource(String dbServer, String dbUrl) throws Exception {
		// The driver name is fixed, so every customer data source is requested with the same
		// driver.
		String databaseDriver = "com.mysql";
		return this.dbManagerMaster.createDataSourceDatabase(dbServer, databaseDriver, dbUrl);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JSONObject updateCustomer(int customerId, String companyName, String companyAddress, String companyCountry, String companyCurrency, boolean enabled
			, int reloadPeriodMin, int maxLoadedFullReadingsByAsset, int maxLoadedReadingsByAsset, int minsAllowedInMemoryExceedingConf, int dbMaxConnections) {
		try {
		    Map<Integer, Customer> id2CustomerMap = LaunchProcess.getMemoryMgr().getId2CustomerMap();
		    Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		    // The customer's own database is updated first and the master record second; in-memory
		    // fields change only if both return true, and the method still answers Ok when either
		    // returns false.
		    if (dbManagerMaster.updateCustomer(companyName, customer.getDbUrl())) {
		    	if (dbManagerMaster.updateCustomerDBMaster(customerId, companyName, companyAddress, companyCountry, companyCurrency, 
		    			enabled, reloadPeriodMin, maxLoadedFullReadingsByAsset, maxLoadedReadingsByAsset, minsAllowedInMemoryExceedingConf, dbMaxConnections, customer.getDbUrl())) {
			    	// Read before setEnabled so that a change of the enabled flag can be detected
			    	// further down.
			    	boolean wasEnabled = customer.isEnabled();
					customer.setCompanyName(companyName);
					customer.setAddress(companyAddress);
					customer.setCountry(companyCountry);
					customer.setCurrency(companyCurrency);
					customer.setEnabled(enabled);
					customer.setReloadPeriodMin(reloadPeriodMin);
					customer.setMaxLoadedFullReadingsByAsset(maxLoadedFullReadingsByAsset);
					customer.setMaxLoadedReadingsByAsset(maxLoadedReadingsByAsset);
					customer.setMinsAllowedInMemoryExceedingConf(minsAllowedInMemoryExceedingConf);
					customer.setDbMaxConnections(dbMaxConnections);
					
					try {
						((IMap) id2CustomerMap).lock(customer.getId());
						// Writing the object back with replace makes the map hold the modified
						// customer; the same write is repeated after the enable or disable
						// handling.
						id2CustomerMap.replace(customer.getCustomerId(), customer);
					} finally {
						((IMap) id2CustomerMap).unlock(customer.getId());
					}
					
					if (wasEnabled != enabled) {
						// Enabling reloads the customer on a new thread, so the response returns
						// before loading ends; disabling clears the customer's maps and resets its
						// last-load state immediately.
						if (enabled) {
							// previously disabled and now enabled, must be loaded from DB
							new Thread() {
								public void run() {
									// Need to reinitialize the customer, in order to reload data for this one customer.
									customer.setLoaded(false);
									customer.init();
									LaunchProcess.getMemoryMgr().loadCustomer(customer);
								};
							}.start();			
						} else {
							customer.getCustomerDataManager().emptyMaps();
							customer.getCustomerDataManager().getCustomerDBManager().initLastLoad();
						}
					}
					
					try {
						((IMap) id2CustomerMap).lock(customer.getId());
						id2CustomerMap.replace(customer.getCustomerId(), customer);
					} finally {
						((IMap) id2CustomerMap).unlock(customer.getId());
					}
					
					
		    	}
		    }
		} catch (Exception e) {
			String str = StackTraceUtil.getStackTrace(e);
			logger.error(str);
			JSONObject obj = new JSONObject();
			obj.put("result", "Ko");
			obj.put("exceptionMessage", e.getMessage());
			return obj;
		} 
		
		JSONObject obj = new JSONObject();
		obj.put("result", "Ok");
		return obj;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JSONObject removeCustomer(int customerId) throws Exception {

		Map<Integer, Customer> id2CustomerMap = LaunchProcess.getMemoryMgr().getId2CustomerMap();
		Customer customer = id2CustomerMap.get(customerId);

		Map<String, User> userName2User = LaunchProcess.getMemoryMgr().getUserName2User();
		// Users are removed one by one from the customer's database and from the user-name map
		// before the master record is touched; this happens even when the master removal below
		// returns false.
		for (User user : customer.getCustomerDataManager().getUserList()) {
			CustomerDataManager cdm = LaunchProcess.getCustomerDataManagerBySysItem(AppUser.from(user));
			cdm.getCustomerDBManager().removeUser(user.getId());
			try {
				((IMap) userName2User).lock(user.getUserName());
				userName2User.remove(user.getUserName());
			} finally {
				((IMap) userName2User).unlock(user.getUserName());
			}
		}

		// Only when the master record is removed are the database dropped, the data source
		// disabled then removed, and the in-memory data and map entry cleared; the response is Ok
		// either way.
		if (dbManagerMaster.removeCustomerDBMaster(customerId)) {
			dbManagerMaster.dropDatabase(customer.getDbUrl());
			dbManagerMaster.disableDataSource(customer.getDbUrl());
			dbManagerMaster.removeDataSource(customer.getDbUrl());
			customer.getCustomerDataManager().emptyMaps();

			try {
				((IMap) id2CustomerMap).lock(customer.getId());
				id2CustomerMap.remove(customerId);
			} finally {
				((IMap) id2CustomerMap).unlock(customer.getId());
			}

		}

		JSONObject obj = new JSONObject();
		obj.put("result", "Ok");
		return obj;
	}

	@SuppressWarnings("unchecked")
	public JSONArray getPlantsByCustomerId(int customerId) throws Exception {

		Map<Integer, Customer> id2CustomerMap = LaunchProcess.getMemoryMgr().getId2CustomerMap();
		Customer customer = id2CustomerMap.get(customerId);
		// Delegates to the customer's plant manager; the customer id must be present in the id
		// map.
		return customer.getCustomerDataManager().getPlantManager().listAllJson(); 

	}

	@SuppressWarnings("unchecked")
	public JSONArray getUsersByCustomerId(int customerId) throws Exception {
		Map<Integer, Customer> id2CustomerMap = LaunchProcess.getMemoryMgr().getId2CustomerMap();
		Customer customer = id2CustomerMap.get(customerId);
		return customer.getCustomerDataManager().getUsersJSon(); 
	}

	public boolean insertUser(int customerId, String userUserName, String userFirstname, String userSurname1, String userSurname2
			, String userMobile, String userEmail, String timeZone, String language,  java.lang.String password, int group,
			LicenseType licenseType, long licenseSerialNo, int hardwareCode, long licenseActivationCode) throws Exception {
		
		// Encrypted once up front, so the master insert and the customer insert receive the same
		// encrypted value.
		String passwordCrypted = Crypt.encrypt(password);
		
		boolean successInsert = false; 
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		// A license is identified by its serial number and activation code; when that pair is
		// already in the customer's map nothing is written and false is returned.
		if (customer.getCustomerDataManager().checkLicenseExistsInMap(licenseSerialNo, licenseActivationCode) == false) {
			
		    Map<String, User> userName2User = LaunchProcess.getMemoryMgr().getUserName2User();
		    dbManagerMaster.insertUserDBMaster(customerId, userUserName, timeZone, language, userName2User, 
		    		passwordCrypted, userFirstname, userSurname1, userSurname2, userEmail, userMobile, group);
			
			License tmpLicense = new License(licenseType, licenseSerialNo, hardwareCode, licenseActivationCode);
			User user1 = customer.getCustomerDataManager().insertUser(userUserName, timeZone, language, passwordCrypted,  
					userFirstname, userSurname1, userSurname2, userEmail, userMobile, group, tmpLicense);
			// True only when the customer-level insert returns a user; the master insert above has
			// already been made by then.
			if (user1 != null) {
				successInsert = true;
			} 
		}
		
		return successInsert;		
	}

	@SuppressWarnings("unchecked")
	public String updateUser(int userId, int customerId, String userUserName, String userFirstname, String userSurname1, String userSurname2
			, String userMobile, String userEmail, String timezone, String language, String password, int groupId) throws Exception {

	    Map<String, User> userName2User = LaunchProcess.getMemoryMgr().getUserName2User();
		// The user is found by user name in the global map; when absent nothing changes and "Ok"
		// is still returned.
		User user = userName2User.get(userUserName);
		
		if (user != null) {
			// The AppUser resolves the customer's data manager and the group with the given id,
			// supplies the searches copied onto both user objects, and is handed to the customer
			// data manager's update at the end.
			AppUser appUser = new AppUser(customerId, userId, customerId, userUserName, userFirstname, userSurname1, userSurname2, userEmail, userMobile, "", null, timezone, language, password);
			CustomerDataManager cdm = LaunchProcess.getCustomerDataManagerBySysItem(appUser);
			Group group = cdm.getUserManagementGroupMap().get(groupId);
			appUser.setGroup(group);

			// Two User objects are kept: the one in the global user-name map, written to the
			// master database, and the one in the customer's user map keyed by id, written through
			// the customer's managers; both get the same fields and the encrypted password.
			user.setLanguage(language);
			user.setTimeZone(timezone);
			user.setSearches(appUser.getSearches());				
			user.setName(userFirstname);
			user.setSurname1(userSurname1);
			user.setSurname2(userSurname2);
			user.setMobile(userMobile);
			user.setMail(userEmail);
			user.setPassword(Crypt.encrypt(password));

			dbManagerMaster.updateUserMaster(user);
			dbManagerMaster.updateUserGroup(user, groupId);
			try {
				((IMap) userName2User).lock(userUserName);
				userName2User.put(userUserName, user);
			} finally {
				((IMap) userName2User).unlock(userUserName);
			}
			
			
			Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
			// Looked up by id in the customer's own user map, so userId must belong to that
			// customer.
			User usr = customer.getCustomerDataManager().getCustomerDataContainer().getUserMap().get(userId);
			usr.setLanguage(language);
			usr.setTimeZone(timezone);
			usr.setSearches(appUser.getSearches());				
			usr.setName(userFirstname);
			usr.setSurname1(userSurname1);
			usr.setSurname2(userSurname2);
			usr.setMobile(userMobile);
			usr.setMail(userEmail);
			usr.setPassword(Crypt.encrypt(password));

			customer.getCustomerDataManager().getCustomerDBManager().updateUserGroup(usr, groupId);
			customer.getCustomerDataManager().updateUser(appUser, usr);
		}

		return "Ok";

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean removeUser(int customerId, int userId) throws Exception {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		CustomerDataManager dm = customer.getCustomerDataManager();
		// Fetched before removal so its user name is still at hand for the master database and map
		// clean-up that follow.
		User customerUser = dm.getUserById(userId);
		dm.removeUser(userId);
		dbManagerMaster.removetUserGroup(userId);
		dbManagerMaster.removeUserByUserName(customerUser.getUserName());

	    Map<String, User> userName2User = LaunchProcess.getMemoryMgr().getUserName2User();
		try {
			((IMap) userName2User).lock(customerUser.getUserName());
			userName2User.remove(customerUser.getUserName());
		} finally {
			((IMap) userName2User).unlock(customerUser.getUserName());
		}
		return true;
	}

	/**
	 * The clear password goes to the master method unchanged; the customer database copy is
	 * written encrypted, for every list entry carrying this user name.
	 */
	public void updateUserPasswordUncrypted(int userId, String userName, String passwordUncrypted) {
		dbManagerMaster.updateUserPasswordUncrypted(userId, userName, passwordUncrypted);
		// Login checks the user of the customer's database: it takes the new password too.
		CustomerDataManager cdm = LaunchProcess.getCustomerDataManagerBySysItem(LaunchProcess.getMemoryMgr().getUserByUserName(userName));
		for (User user : cdm.getUserList())
			if (user.getUserName().equals(userName))
				cdm.getCustomerDBManager().updateUserPassword(user.getId(), Crypt.encrypt(passwordUncrypted));
	}

	
}
