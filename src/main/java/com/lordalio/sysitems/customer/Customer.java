/*
 * Holds one customer's settings and runtime state: a data manager that loads its data, a loaded
 * flag, a JSON log, an alarm manager and per-customer limits. init must run first, since it alone
 * creates the data manager and only for an enabled customer, while loadData,
 * getCustomerDataManager and getSizeFloatArrays use that manager without a null check. Limit
 * getters treat zero as unset and resolve it once, from a launch property or a default, caching
 * the result in the field.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.alarms.mgmt.AlarmManager;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Customer extends CustomerAbs
		implements Serializable,
		Comparable<CustomerAbs> {

	private static final long serialVersionUID = -9030948371417171981L;
	private static Logger logger = Logger.getLogger(Customer.class);
	private CustomerDataManager customerDataManager;
	private String loader;
	private boolean loaded;
	/**
	 * Entries appended by addLog; toJson puts this same array into its output rather than a copy.
	 */
	private JSONArray customerLog;
	/**
	 * This and the next four limits use 0 to mean not set; their getters replace 0 on first use.
	 */
	private int reloadPeriodMin;
	private int maxLoadedFullReadingsByAsset;
	private int maxLoadedReadingsByAsset;
	private int minsAllowedInMemoryExceedingConf;
	private int dbMaxConnections;
	private AlarmManager alarmManager=new AlarmManager(this);
	
	//default values
	private final static int defaultReloadPeriodMin=120; //minutes
	private final static int defaultMaxLoadedFullReadingsByAsset=5; //5
	private final static int defaultMaxLoadedReadingsByAsset=10; //10
	private final static int defaultMinsAllowedInMemoryExceedingConf=1;
	private final static int defaultDbMaxConnections=50;	

	public Customer(int id, String companyName, String address, String country,	String currency, 
			String dbUrl, boolean enabled, int reloadPeriodMin, 
			int maxLoadedFullReadingsByAsset, int maxLoadedReadingsByAsset, 
			int minsAllowedInMemoryExceedingConf, int dbMaxConnections) {
		
		super(id, companyName, address, country, currency, dbUrl, enabled);
		customerLog = new JSONArray();	
		this.reloadPeriodMin=reloadPeriodMin;
		this.maxLoadedFullReadingsByAsset=maxLoadedFullReadingsByAsset;
		this.maxLoadedReadingsByAsset=maxLoadedReadingsByAsset;		
		this.minsAllowedInMemoryExceedingConf=minsAllowedInMemoryExceedingConf;
		this.dbMaxConnections=dbMaxConnections;
	}

	/**
	 * Creates the data manager of an enabled customer, initializes its repositories
	 * and replaces this customer in the shared id2Customer map.
	 */
	public void init() {
		logger.info("Initializing customer ["+id+","+companyName+"]");
		// The null check makes repeated calls create and initialize the manager only once; a
		// disabled customer never gets one.
		if(enabled && customerDataManager==null){
			customerDataManager=new CustomerDataManager(this);
			customerDataManager.initRepos();			
			try{				
				// Any failure in the shared map lookup or replace is only printed, so the customer
				// stays initialized and the success line is still logged.
				LaunchProcess.getMemoryMgr().getInstance().getMap("id2Customer").replace(id, this);
			}catch(Exception e){
				e.printStackTrace();
			}
		}		
		logger.info("Customer initialized ["+id+","+companyName+"]");
	}
	

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public long loadData() {
		logger.info("BEGIN to load data for customer: "+this.companyName);
		long lastLoad=customerDataManager.loadDataContainer();
		// A result of 0 or less counts as a failed load; the flag is overwritten on every call, so
		// a failed reload clears an earlier success.
		loaded = (lastLoad>0);		
		if(!loaded){
			logger.error("Error loading customer "+this.getId());
		}
		return lastLoad;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public CustomerDataManager getCustomerDataManager() {
		// Calls initRepos again whenever the manager reports itself uninitialized, before handing
		// it out.
		if (!customerDataManager.isInitialized()) {
			customerDataManager.initRepos();
		}
		return customerDataManager;
	}	

	public AlarmManager getAlarmManager() {
		return alarmManager;
	}

	public String getSizeFloatArrays() {
		return customerDataManager.getSizeFloatArrays()+"";
	}

	public String getLoader() {
		return loader;
	}

	public void setLoader(String loader) {
		logger.warn("Customer "+this.getId()+" setLoader: "+loader);
		this.loader = loader;
	}	
	
	public boolean isLoaded() {
		return loaded;
	}	
	

	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj=new JSONObject();
		obj.put("id", id);
		obj.put("companyName", companyName);
		obj.put("address", address);
		obj.put("country", country);
		obj.put("currency", currency);
		obj.put("dbUrl", dbUrl);

		// enabled is written as a string with three states: "true", "false", or "loading..." for
		// an enabled customer whose data is not loaded yet or whose last load failed.
		String enabledStr = enabled?"true":"false";
		if(enabled && !loaded){
			enabledStr="loading...";
		}

		obj.put("enabled", enabledStr);
		obj.put("loader", loader);
		obj.put("loaded",loaded);
		// lastLoad is an empty string when init never created a manager or when formatting the
		// manager's last-load time throws.
		if(customerDataManager!=null){
			try {
				obj.put("lastLoad", sdfDate.format(new Date(customerDataManager.getLastLoad())));	
			} catch (Exception e) {
				obj.put("lastLoad", "");
				logger.error(StackTraceUtil.getStackTrace(e));
			}			
		}else{
			obj.put("lastLoad", "");
		}
		obj.put("log", customerLog);	
		// These are the raw fields, so an unset setting appears as 0 here even though its getter
		// would return a resolved value.
		obj.put("reloadPeriodMin", reloadPeriodMin);
		obj.put("maxLoadedFullReadingsByAsset", maxLoadedFullReadingsByAsset);
		obj.put("maxLoadedReadingsByAsset", maxLoadedReadingsByAsset);
		obj.put("minsAllowedInMemoryExceedingConf",minsAllowedInMemoryExceedingConf);
		obj.put("dbMaxConnections",dbMaxConnections);
		return obj;
	}

	@Override
	public int compareTo(CustomerAbs o) {
		int ret = companyName.compareTo(o.getCompanyName());
		return ret;
	}

	@SuppressWarnings("unchecked")
	public void addLog(JSONObject obj) {
		customerLog.add(obj);
	}

	public int getMaxLoadedFullReadingsByAsset() {		
		// Resolved once: if reading or parsing the property throws, the default 5 is stored and
		// later calls return 5 without retrying, while setting 0 again makes the next call resolve
		// afresh; negative values are returned unchanged, and the next two getters work the same
		// way.
		if(maxLoadedFullReadingsByAsset==0){
			try {
				maxLoadedFullReadingsByAsset=Integer.valueOf(LaunchProcess.getProperty("maxloadedfullreadingsbyasset"));
			} catch (Exception e) {
				logger.error("Property maxloadedfullreadingsbyasset not found");
				logger.error(StackTraceUtil.getStackTrace(e));
				maxLoadedFullReadingsByAsset=defaultMaxLoadedFullReadingsByAsset;
			}	
		}
		return maxLoadedFullReadingsByAsset;
	}

	public int getMaxLoadedReadingsByAsset() {
		if(maxLoadedReadingsByAsset==0){
			try {
				maxLoadedReadingsByAsset=Integer.valueOf(LaunchProcess.getProperty("maxloadedreadingsbyasset"));
			} catch (Exception e) {
				logger.error("Property maxloadedreadingsbyasset not found");
				logger.error(StackTraceUtil.getStackTrace(e));
				maxLoadedReadingsByAsset=defaultMaxLoadedReadingsByAsset;
			}	
		}
		return maxLoadedReadingsByAsset;
	}

	public int getMinsAllowedInMemoryExceedingConf() {
		if(minsAllowedInMemoryExceedingConf==0){			
			try {
				minsAllowedInMemoryExceedingConf=Integer.valueOf(LaunchProcess.getProperty("minsallowedinmemoryexceedingconf"));
			} catch (Exception e) {
				logger.error("Property minsallowedinmemoryexceedingconf not found");
				logger.error(StackTraceUtil.getStackTrace(e));
				minsAllowedInMemoryExceedingConf=defaultMinsAllowedInMemoryExceedingConf;
			}	
		}
		return minsAllowedInMemoryExceedingConf;
	}

	public long getReloadPeriod() { //in millis
		if(reloadPeriodMin==0){			
			try {
				reloadPeriodMin=Integer.valueOf(LaunchProcess.getProperty("reloadperiodmins"));
			} catch (Exception e) {
				logger.error("Property reloadperiodmins not found");
				logger.error(StackTraceUtil.getStackTrace(e));
				reloadPeriodMin=defaultReloadPeriodMin;
			}	
		}
		// Converts minutes to milliseconds in int arithmetic before widening: the default 120
		// gives 120*60*1000 = 7,200,000 ms.
		return (reloadPeriodMin*60*1000);		
	}

	public int getDbMaxConnections() {
		// No property lookup here: 0 becomes the default of 50 and is cached.
		if(dbMaxConnections==0){
			dbMaxConnections=defaultDbMaxConnections;
		}
		return dbMaxConnections;
	}

	public void setReloadPeriodMin(int reloadPeriodMin) {
		this.reloadPeriodMin = reloadPeriodMin;
	}

	public void setMaxLoadedFullReadingsByAsset(int maxLoadedFullReadingsByAsset) {
		this.maxLoadedFullReadingsByAsset = maxLoadedFullReadingsByAsset;
	}

	public void setMaxLoadedReadingsByAsset(int maxLoadedReadingsByAsset) {
		this.maxLoadedReadingsByAsset = maxLoadedReadingsByAsset;
	}

	public void setMinsAllowedInMemoryExceedingConf(
			int minsAllowedInMemoryExceedingConf) {
		this.minsAllowedInMemoryExceedingConf = minsAllowedInMemoryExceedingConf;
	}

	public void setDbMaxConnections(int dbMaxConnections) {
		this.dbMaxConnections = dbMaxConnections;
	}
	
	

	
}
