/*
 * Starts the core once at deployment. It fixes the JVM's default locale and time zone, then
 * decides from a configuration flag or a license check loaded by reflection whether to continue.
 * If so, it builds the shared data-source, database, data, memory, user and license managers and
 * hands memory loading to a thread pool. All of these live in static fields, so the rest of the
 * program reaches them through the static getters here. createObjects must run before startThreads
 * because startThreads uses the executor it creates. Until then most getters return null, while
 * the database, data-manager and executor getters build their object on first call.
 */
package com.lordalio.sys.run;

import com.lordalio.alarms.mgmt.AlarmManager;
import com.lordalio.license.LicenseManager;
import com.lordalio.license.LicenseType;
import com.lordalio.sys.auth.UserManager;
import com.lordalio.sys.data.DataManagerMaster;
import com.lordalio.sys.data.MemoryMgr;
import com.lordalio.sys.data.db.DBManagerMaster;
import com.lordalio.sys.data.db.DataSourceManager;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

@Singleton
@Startup
@TransactionManagement(value = TransactionManagementType.BEAN)

public class LaunchProcess {
	/**
	 * Null until createObjects runs; isMemoryMgrLoaded checks for that before asking it anything.
	 */
	private static MemoryMgr memoryMgr;
	private static DataSourceManager dataSourceManager;
	private static DBManagerMaster dbManagerMaster = null;
	private static DataManagerMaster dataManagerMaster = null;
	private static UserManager userManager = null;
	private static LicenseManager licenseManager;
	/**
	 * Created by createObjects or lazily by getExecutor; both make a fixed pool of 100 threads.
	 */
	private static ExecutorService executor = null;

	/**
	 * Name of the resource bundle, which contains properties for the system.
	 */
	public static final String PROPERTIESFILENAME = "./META-INF/SystemCore";
	/**
	 * Read once during class initialization. PROPERTIESFILENAME is a compile-time constant, so it
	 * is already usable here. Any value other than exactly "true" sends startup down the license
	 * path.
	 */
	private static final boolean isCloudVersion = getProperty("cloudVersion").
			equals("true");

	private static Logger logger = Logger.getLogger(LaunchProcess.class);

	/* licensesSection */
	private static LicenseType applicationLicenseType;

	@PostConstruct
	public void postConstruct(){
		// Set before any manager is built so that code relying on JVM defaults sees US English and
		// UTC.
		Locale.setDefault(new Locale("en", "US"));
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

		// The cloud build skips license validation and fixes the license type. Otherwise objects
		// are built only when validateLicense returns true, and nothing is started when it returns
		// false.
		if (isCloudVersion) {
			applicationLicenseType = LicenseType.appUAS4Cloud;
			createObjects();
			startThreads();
		}
		else {
			/* LicensesSection */
			if (validateLicense()) {
				// createObjects must come first, since startThreads submits to the executor it
				// creates.
				createObjects();
				startThreads();
			}
		}
	}

	/* licensesSection */
	private boolean validateLicense(){
		// Returns false only when the loaded class reports an invalid license. A missing class, a
		// missing method or any other exception lets startup continue with true, and
		// applicationLicenseType may then stay unset.
		try
		{
			Class<?> licenseClass = Class.forName("com.sdt.license.LicenseLogic");

			System.out.println("Class = " + licenseClass.getName());

			Object licenseLogic = licenseClass.newInstance();

			if(null == licenseLogic){
				/*
				 * No license logic available, pass through with no further checks
				 */
				return true;
			}
			else {
				try {
					Method CheckForValidLicenceMethod;
					Method LicenseDescriptionMethod;

					// Both methods are looked up before the check runs, so if either is absent the
					// inner catch returns true before any license result is read.
					CheckForValidLicenceMethod = licenseLogic.getClass().getMethod("CheckForValidLicence");
					LicenseDescriptionMethod = licenseLogic.getClass().getMethod("LicenseDescription");

					// The reflective result is cast and unboxed, so a null or non-Boolean return
					// lands in the inner catch and also yields true.
					boolean validLicense = (Boolean)CheckForValidLicenceMethod.invoke(licenseLogic);
					if (validLicense)
					{
						System.out.println("The license is valid!");

						Method getLicenseTypeIdMethod = licenseLogic.getClass().getMethod("LicenseTypeId");
						int licenseTypeId =(Integer) getLicenseTypeIdMethod.invoke(licenseLogic);
						// Maps the numeric id reported by the license class to a LicenseType. Ids
						// outside 25 to 28 give appUnknown, which still counts as a valid license
						// here.
						switch (licenseTypeId) {
							case 25:
								applicationLicenseType = LicenseType.appUAS4Standalone;
								break;
							case 26:
								applicationLicenseType = LicenseType.appUAS4LocalServer;
								break;
							case 27:
								applicationLicenseType = LicenseType.appUAS4LocalServerUser;
								break;
							case 28:
								applicationLicenseType = LicenseType.appUAS4Cloud;
								break;
							default:
								applicationLicenseType = LicenseType.appUnknown;
								break;
						}

						String description = (String)LicenseDescriptionMethod.invoke(licenseLogic);
						System.out.println(description);
						return true;
					}
					else {
						System.out.println("The license is invalid or doesn't exists!");
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					//In case the method doesn't exist, just pass through
					return true;
				}
			}

		}
		catch(Exception e)
		{
			System.out.println("Exception: " + e.toString());
			//In case the license class can't be loaded, just pass through
			return true;
		}
	}

	/**
	 * Needs the executor from createObjects; the launcher itself submits further work to the same
	 * pool.
	 */
	private void startThreads(){
		/*
		 * Start loading data to Memory Manager into dedicated thread
		 * in the thread pool
		 */
		executor.execute(new MemoryMgrLauncher());
	}

	/**
	 * Each manager is built from the one made before it: data source, then database, then data,
	 * then memory manager.
	 */
	private void createObjects(){
        dataSourceManager = new DataSourceManager();
        executor = Executors.newFixedThreadPool(100);
        dbManagerMaster = new DBManagerMaster(dataSourceManager);
        dataManagerMaster = new DataManagerMaster(dbManagerMaster);
        memoryMgr = new MemoryMgr(-1, dataManagerMaster);
        userManager = new UserManager();
		licenseManager = new LicenseManager();
	}

    public static MemoryMgr getMemoryMgr() {
        return memoryMgr;
    }

    public static DataSourceManager getDataSourceManager() { return dataSourceManager; }

    /**
     * Lazy fallback for callers that run before or without createObjects; synchronized so that
     * concurrent first calls share one instance.
     */
    public static synchronized DBManagerMaster getDBManagerMaster() {
        if(dbManagerMaster == null) {
            dbManagerMaster = new DBManagerMaster(getDataSourceManager());
        }
        return dbManagerMaster;
    }

    /**
     * Same lazy pattern, going through getDBManagerMaster so that a missing database manager is
     * built first.
     */
    public static synchronized DataManagerMaster getDataManagerMaster() {
        if(dataManagerMaster == null) {
            dataManagerMaster = new DataManagerMaster(getDBManagerMaster());
        }
        return dataManagerMaster;
    }

    public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
            executor = Executors.newFixedThreadPool(100);
        }
		return executor;
	}

    /**
     * Looks the bundle up on each call, which ResourceBundle serves from its cache. Throws
     * MissingResourceException when the key is absent.
     */
    public static String getProperty(String propName){
    	// Selects the JDK's legacy merge sort for object sorting. The JDK reads this flag once, so
    	// only a call made before that first sort has any effect.
    	System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        ResourceBundle bundle = ResourceBundle.getBundle(PROPERTIESFILENAME);
        return bundle.getString(propName);
    }

    public static Connection getConnectionFromDBUrl(Customer customer)
    		throws SQLException, NamingException{
        return getDataSourceManager().getConnectionFromDBUrl(customer);
    }

    /**
     * Lets callers poll loading without a null check; the result is false both before
     * createObjects and while the manager reports it is not loaded.
     */
    public static boolean isMemoryMgrLoaded() {
    	if (memoryMgr == null) {
    		return false;
    	}
    	return getMemoryMgr().isLoaded();
    }

    /**
     * Finds the item's customer in the memory manager by customer id, so the memory manager must
     * exist and hold that customer; the next two helpers rely on the same lookup.
     */
    public static CustomerDataContainer getCustomerDataContainerBySysItem(BaseSysItem baseSysItem) {
    	return getMemoryMgr().getCustomerById(baseSysItem.getCustomerId()).getCustomerDataManager().getCustomerDataContainer();
    }

    public static AlarmManager getCustomerAlarmManagerBySysItem(BaseSysItem baseSysItem) {
    	return getMemoryMgr().getCustomerById(baseSysItem.getCustomerId()).getAlarmManager();
    }

    public static CustomerDataManager getCustomerDataManagerBySysItem(BaseSysItem baseSysItem) {
    	return getMemoryMgr().getCustomerById(baseSysItem.getCustomerId()).getCustomerDataManager();
    }

    public static boolean isCloudVersion(){
    	return isCloudVersion;
	}

	/* licensesSection */
	public static LicenseType getApplicationLicenseType() {
		// Set by postConstruct or validateLicense; it can stay null when validation passed through
		// one of its exception paths.
		return applicationLicenseType;
	}

	public static UserManager getUserManager(){
    	return userManager;
	}

	public static LicenseManager getLicenseManager() {
		return licenseManager;
	}
}
