/*
 * Builds a Hazelcast cluster from the enabled members listed in the database, fills the shared
 * customer and user maps once per cluster, loads each customer's data under cluster-wide locks,
 * and keeps those maps refreshed in a background loop. setDataStructure must run first. It creates
 * the instance, fills the two maps behind distributed latches, processes customers and then sets
 * loaded. Until then run() does no work and the loaded-gated getters throw. A local map of
 * Customer objects lets processCustomers, run and getCustomerById reuse one object per id, while
 * logged-in AppUsers live in their own shared map.
 */
package com.lordalio.sys.data;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ICountDownLatch;
import com.hazelcast.core.IMap;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.sys.ClusterMember;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;

public class MemoryMgr extends BaseSysItem implements Runnable
{
	private final DataManagerMaster dataManagerMaster;

	private final String userName2AppUserMapName = "userName2AppUser";

	private static final long serialVersionUID = 4189787358353457029L;
	private static final Logger logger = Logger.getLogger(MemoryMgr.class);

	public MemoryMgr(int customerId, DataManagerMaster dataManagerMaster)
	{
		super(customerId);
		this.dataManagerMaster = dataManagerMaster;
	}

	/**
	 * Local cache of Customer objects by id. processCustomers and run check it before calling
	 * init, so a cached object is reused instead of the copy just read from the shared map.
	 */
	private Map<Integer, Customer> customers = Collections.synchronizedMap(new HashMap<Integer, Customer>());

	private HazelcastInstance masterInstance = null;
	private String hostName = null;
	/**
	 * False until setDataStructure finishes; run and the map getters check it.
	 */
	private boolean loaded;
	/**
	 * Null until createMemoryCluster runs.
	 */
	private ConcurrentMap<Integer, ClusterMember> id2ClusterMember;

	public void setDataStructure()
	{
		loaded = false;
		createMemoryCluster();
		createCustomersMap();
		createUsersMap();
		processCustomers();
		logger.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Initial data structure loaded");
		loaded = true;

	}

	private void processCustomers()
	{
		logger.info("BEGIN Processing customers");
		boolean allCustomersLoaded = false;
		Map<Integer, Customer> id2Customer = getInstance().getMap("id2Customer");
		// Each customer is tried once here; one whose load fails is left to the refresh passes of
		// run()
		Set<Integer> triedCustomerIds = new HashSet<Integer>();
		// When nothing is left to try, sleep one second and check again; this waits out customers
		// still locked by this or another member.
		while (!allCustomersLoaded)
		{

			Customer customer = getCustomer2Process(id2Customer, triedCustomerIds);
			if (customer != null)
			{
				triedCustomerIds.add(customer.getId());
				// A cached object for this id is reused without init; otherwise the shared map's
				// copy is initialised and cached.
				if (customers.containsKey(customer.getId()))
				{
					customer = customers.get(customer.getId());
				}
				else
				{
					customer.init();
					customers.put(customer.getId(), customer);

				}
				// Returns once the loader thread holds the key lock, so the next
				// getAllCustomersLoaded sees this customer as locked and keeps looping until its
				// load ends.
				processCustomer(customer);

			}
			else
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
				}
			}

			allCustomersLoaded = getAllCustomersLoaded(triedCustomerIds);

		}
		logger.info("END Processing customers");
	}

	public Map<Integer, Customer> getCustomersMap()
	{
		return getInstance().getMap("id2Customer");

	}

	/**
	 * Disabled customers count as loaded, and so do tried customers whose load has ended (their key
	 * is unlocked). An empty map yields true.
	 */
	private boolean getAllCustomersLoaded(Set<Integer> triedCustomerIds)
	{
		Map<Integer, Customer> id2Customer = getCustomersMap();
		boolean ret = true;
		for (Customer customer : id2Customer.values())
		{
			// Example: an enabled, unloaded customer that was tried and whose key is now unlocked
			// adds true; an untried one adds false and stops the scan.
			ret &= ((customer.isLoaded()) || (!customer.isEnabled())
					|| (triedCustomerIds.contains(customer.getId()) && !((IMap<Integer, Customer>) id2Customer).isLocked(customer.getId())));
			if (!ret)
				break;
		}
		return ret;
	}

	private void processCustomer(final Customer customer)
	{
		// The caller waits on this count of one. Counting down again in finally does no harm,
		// because a CountDownLatch stays at zero.
		final CountDownLatch lockTaken = new CountDownLatch(1);
		// Loads the customer data in its own thread while holding the cluster-wide key lock
		new Thread()
		{
			@Override
			public void run()
			{
				Map<Integer, Customer> id2Customer = getCustomersMap();

				try
				{
					((IMap<Integer, Customer>) id2Customer).lock(customer.getCustomerId());
					// Counted down right after locking, so the caller's await returns while
					// loadData is still running.
					lockTaken.countDown();
					customer.setLoader(getHostName());
					customer.loadData();

				}
				finally
				{
					lockTaken.countDown();
					// Writes the customer back with its loader and data whether or not loadData
					// threw; replace only updates an existing key.
					id2Customer.replace(customer.getId(), customer);
					((IMap<Integer, Customer>) id2Customer).unlock(customer.getCustomerId());
				}

			}
		}.start();
		try
		{
			// An interrupt ends the wait early and is ignored.
			lockTaken.await();
		}
		catch (InterruptedException e)
		{
		}

	}

	private Customer getCustomer2Process(Map<Integer, Customer> id2Customer, Set<Integer> triedCustomerIds)
	{
		Customer ret = null;
		for (Customer customer : id2Customer.values())
		{
			// Customers locked on another member are skipped. Only the first enabled, unlocked,
			// unloaded and not yet tried customer is returned, or null if none is left.
			if ((!((IMap<Integer, Customer>) id2Customer).isLocked(customer.getId())) && (!customer.isLoaded()) && (customer.isEnabled())
					&& (!triedCustomerIds.contains(customer.getId())))
			{
				ret = customer;
				break;
			}
			else
			{
				logger.info("Customer " + customer.getCustomerId() + " is locked or not loaded or not enabled ");
			}
		}

		return ret;

	}

	private void createMemoryCluster()
	{
		// Multicast is off, so members find each other only through the TCP/IP addresses of
		// enabled cluster members.
		id2ClusterMember = LaunchProcess.getDBManagerMaster().getClusterMembers();

		Config config = new Config();
		// getOrCreateHazelcastInstance returns an instance already running under this name in the
		// JVM, so a later call through getInstance does not start a second member.
		config.setInstanceName(getHostName());

		NetworkConfig network = config.getNetworkConfig();
		JoinConfig join = network.getJoin();
		join.getMulticastConfig().setEnabled(false);
		join.getTcpIpConfig().setEnabled(true);

		for (ClusterMember clusterMember : id2ClusterMember.values())
		{
			if (clusterMember.isEnabled())
			{
				join.getTcpIpConfig().addMember(clusterMember.getAddress());
			}
		}

		// No backups for maps, so entries owned by a member that leaves are not copied to another
		// member.
		config.setProperty("backup-count", "0");
		config.setProperty("async-backup-count", "0");

		MapConfig mapConfig = new MapConfig();
		mapConfig.setName("default").setBackupCount(0).setAsyncBackupCount(0);
		config.addMapConfig(mapConfig);

		masterInstance = Hazelcast.getOrCreateHazelcastInstance(config);

	}

	private void createCustomersMap()
	{

		// The member that sets the latch loads the map; the others wait until it counts down
		ICountDownLatch latch = getInstance().getCountDownLatch("customersLatch");
		// trySetCount succeeds only while the count is zero, so only the first member loads. It
		// sets 2 and counts down to 1 once loaded, while the others wait as long as the count is
		// above 1. Example: a member that comes later sees 1, fails trySetCount and leaves the
		// loop at once.
		if (!latch.trySetCount(2))
		{
			logger.warn("Customers map already exists");
			while (latch.getCount() > 1)
			{
				try
				{
					Thread.sleep(100);
					logger.info("Awaiting for customers load...");
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		else
		{

			Map<Integer, Customer> id2Customer = getCustomersMap();
			LaunchProcess.getDBManagerMaster().loadCustomers(id2Customer);
			latch.countDown();

		}

	}

	private void createUsersMap()
	{
		// Same latch scheme as createCustomersMap, using its own latch for the users map.
		ICountDownLatch latch = getInstance().getCountDownLatch("usersLatch");
		if (!latch.trySetCount(2))
		{
			logger.warn("userName2User map already exists");
			while (latch.getCount() > 1)
			{
				try
				{
					Thread.sleep(100);
					logger.info("Awaiting for users load...");
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		else
		{
			Map<String, User> userName2User = getInstance().getMap("userName2User");
			LaunchProcess.getDBManagerMaster().loadUsers(userName2User);
			latch.countDown();

		}
	}

	/**
	 * Adds only users that are in the database but missing from the shared map; existing entries
	 * are never updated or removed.
	 */
	private void reloadUsersDBMaster()
	{

		Map<String, User> dbUserName2User = LaunchProcess.getDBManagerMaster().getUsersFromDB();
		List<User> users2Add = new ArrayList<User>();
		Map<String, User> userName2User = getInstance().getMap("userName2User");

		for (String dbUserName : dbUserName2User.keySet())
		{
			User memUser = userName2User.get(dbUserName);
			if (memUser == null)
				users2Add.add(dbUserName2User.get(dbUserName));
		}

		if (users2Add.size() > 0)
		{
			for (User user : users2Add)
			{
				try
				{
					((IMap<String, User>) userName2User).lock(user.getUserName());
				}
				finally
				{
					userName2User.put(user.getUserName(), user);
					((IMap<String, User>) userName2User).unlock(user.getUserName());
				}
			}

		}
	}

	/**
	 * Lazily creates the cluster if setDataStructure has not. Every shared map and lock in this
	 * class is reached through here.
	 */
	public HazelcastInstance getInstance()
	{
		if (masterInstance == null)
			createMemoryCluster();
		return masterInstance;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * On a local miss it reads the shared map and caches the result, including null, without
	 * calling init. Any exception is logged and yields null.
	 */
	public Customer getCustomerById(int id)
	{
		try
		{
			Customer cust = customers.get(id);
			if (cust != null)
				return cust;

			logger.warn("Customer " + id + " not in local cache");
			cust = getCustomersMap().get(id);
			customers.put(id, cust);
			return cust;
		}
		catch (Exception e)
		{
			logger.error(StackTraceUtil.getStackTrace(e));
			return null;
		}

	}

	/**
	 * Reads from dataManagerMaster's list, not from the shared map.
	 */
	public String getCustomers() throws Exception
	{
		List<Customer> customers = dataManagerMaster.getCustomerList();
		JSONArray array = new JSONArray();
		for (Customer customer : customers)
		{
			array.add(customer.toJson());
		}
		return array.toString();
	}

	public JSONArray getCustomersList() throws Exception
	{
		List<Customer> customers = dataManagerMaster.getCustomerList();
		JSONArray array = new JSONArray();
		for (Customer customer : customers)
		{
			array.add(customer.toJson());
		}
		return array;
	}

	@Override
	public void run()
	{
		// Every 630000 ms (10.5 minutes) once loaded is set, adds new database users and then
		// tries to reload each enabled customer. Exceptions are logged so the loop keeps running,
		// and an interrupt only cuts a sleep short.
		while (true)
		{
			if (loaded)
			{
				try
				{
					reloadUsersDBMaster();
					List<Customer> customers = dataManagerMaster.getCustomerList();
					for (Customer customer : customers)
					{
						if (customer.isEnabled())
						{
							if (this.customers.containsKey(customer.getId()))
							{
								loadCustomer(this.customers.get(customer.getId()));

							}
							else
							{
								customer.init();
								this.customers.put(customer.getId(), customer);
								loadCustomer(customer);
							}

						}
					}

				}
				catch (Exception e)
				{
					logger.error(StackTraceUtil.getStackTrace(e));
				}

			}
			try
			{
				Thread.sleep(630000);
			}
			catch (InterruptedException e)
			{
			}
		}

	}

	/**
	 * Uses a named cluster lock per customer, separate from the id2Customer key lock, and tryLock
	 * so a member that loses simply logs and returns. Example: customer 7 uses lock
	 * 7-customerDBLock.
	 */
	public void loadCustomer(Customer customer)
	{
		// Stays empty if the lookup fails. It is used in log lines and as the customer's loader.
		String host = "";
		try
		{
			host = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
		}
		Map<Integer, Customer> id2Customer = getInstance().getMap("id2Customer");

		String lockName = customer.getId() + "" + "-customerDBLock";
		Lock customerLock = getInstance().getLock(lockName);
		if (!customerLock.tryLock())
		{
			logger.warn(host + " not got lock " + lockName + " for " + customer.getCompanyName());
		}
		else
		{
			try
			{
				logger.warn(host + " got " + lockName + " for " + customer.getCompanyName());
				customer.setLoader(host);
				long lastLoad = customer.getCustomerDataManager().getLastLoad();
				long newLastLoad;

				newLastLoad = customer.loadData();
				// The shared entry is overwritten only when loadData returns a later load time;
				// otherwise the local object is reloaded but the map keeps its old copy.
				if (newLastLoad > lastLoad)
				{
					logger.warn("old loaddate: " + sdfDate.format(new Date(lastLoad)));
					logger.warn("new loaddate: " + sdfDate.format(new Date(newLastLoad)));

					id2Customer.put(customer.getId(), customer);
					((IMap<Integer, Customer>) id2Customer).flush();

					logger.error("id2Customer replaced: " + customer.getCompanyName());
				}

				((IMap<Integer, Customer>) id2Customer).flush();

			}
			finally
			{
				customerLock.unlock();
				logger.warn(host + " released " + lockName + " for " + customer.getCompanyName());
			}
		}
	}

	public AppUser getLoggedUserByUserName(String userName)
	{
		Map<String, AppUser> userName2AppUser = getInstance().getMap(userName2AppUserMapName);

		return userName2AppUser.get(userName);
	}

	public User getUserByUserName(String userName)
	{
		Map<String, User> userName2User = getInstance().getMap("userName2User");

		return userName2User.get(userName);
	}

	public void addLoggedUser(AppUser loggedUser)
	{
		Map<String, AppUser> userName2AppUser = getInstance().getMap(userName2AppUserMapName);
		// Overwrites any entry already held for this user name.
		userName2AppUser.put(loggedUser.getUserName(), loggedUser);

	}

	public void replaceLoggedUser(AppUser loggedUser)
	{
		Map<String, AppUser> userName2AppUser = getInstance().getMap(userName2AppUserMapName);
		try
		{
			((IMap<String, AppUser>) userName2AppUser).lock(loggedUser.getUserName());
			// replace leaves the map unchanged when the user name has no entry.
			userName2AppUser.replace(loggedUser.getUserName(), loggedUser);
		}
		finally
		{
			((IMap<String, AppUser>) userName2AppUser).unlock(loggedUser.getUserName());
		}
	}

	public ConcurrentMap<Integer, ClusterMember> getId2ClusterMember()
	{
		return id2ClusterMember;
	}

	/**
	 * This getter and the two below throw until setDataStructure has completed.
	 */
	public Map<String, User> getUserName2User() throws Exception
	{
		if (loaded)
		{
			return getInstance().getMap("userName2User");
		}
		else
		{
			throw new Exception("System is not loaded yet. Please wait.");
		}
	}

	public Map<String, AppUser> getLoggedAppUserName2AppUser() throws Exception
	{
		if (loaded)
		{
			return getInstance().getMap(userName2AppUserMapName);
		}
		else
		{
			throw new Exception("System is not loaded yet. Please wait.");
		}
	}

	public Map<Integer, Customer> getId2CustomerMap() throws Exception
	{
		if (loaded)
		{
			return getInstance().getMap("id2Customer");
		}
		else
		{
			throw new Exception("System is not loaded yet. Please wait.");
		}
	}

	/**
	 * Computed once and cached, falling back to localhost when lookup fails; it names the
	 * Hazelcast instance and marks the customer's loader.
	 */
	private String getHostName()
	{
		if (hostName == null)
		{
			hostName = "localhost";
			try
			{
				hostName = InetAddress.getLocalHost().getHostName();
			}
			catch (UnknownHostException e)
			{
				logger.error("Cannot get hostname: " + e.getLocalizedMessage());
			}
		}
		return hostName;
	}

}
