/*
 * Provisions and maintains customers and users across two kinds of MySQL database. One is a master
 * database reached through DBConnMaster, holding the customer, user, um_group_user and
 * sysclustermember tables; the others are one database per customer, reached by its dbUrl through
 * DataSourceManager with retries. Loader methods copy master rows into caller-supplied or new maps
 * keyed by customer id or user name, and insert and update methods write rows and return matching
 * Customer or User objects. Schema creation, JBoss data source registration and removal go through
 * the management client. Per-customer methods connect only through the data source registered
 * under dbUrl, so it must exist before importMySQLScript, insertCustomer,
 * insertCustomerAdministrator, insertDefaultPlant or dropDatabase can connect.
 */
package com.lordalio.sys.data.db;

import com.hazelcast.core.IMap;
import com.ibatis.common.jdbc.ScriptRunner;
import com.lordalio.sys.auth.Crypt;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sys.utils.Utils;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.sys.ClusterMember;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.naming.NamingException;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.RealmCallback;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.jboss.as.controller.client.ModelControllerClient;
import org.jboss.as.controller.client.OperationBuilder;
import org.jboss.as.controller.client.helpers.Operations;
import org.jboss.dmr.ModelNode;

public class DBManagerMaster{
	
	private static Logger logger=Logger.getLogger(DBManagerMaster.class);
	/**
	 * Source of connections to the master database; the loaders, the DBMaster methods and the user
	 * and group methods all go through it.
	 */
	private DBConnMaster dbConnMaster;
	/**
	 * Resolves a customer's data source from its dbUrl; used only by getDataSourceFromDBUrl, which
	 * getConnectionFromDBUrl calls on every attempt.
	 */
	private DataSourceManager dataSourceManager;
	
	/**
	 * The data source manager comes from the caller, while each instance creates its own master
	 * connection source.
	 */
	public DBManagerMaster(DataSourceManager dataSourceManager) {
		this.dataSourceManager = dataSourceManager;
		this.dbConnMaster=new DBConnMaster();
	}

	/**
	 * Reads every sysclustermember row into a fresh map keyed by member id. A row that fails to
	 * convert is logged and skipped, and a failure of the query itself is logged too, so the
	 * caller gets whatever was read so far, possibly an empty map, rather than an exception.
	 */
	public ConcurrentMap<Integer, ClusterMember> getClusterMembers(){

		String consulta="SELECT id,name,address,enabled FROM sysclustermember;";
		ConcurrentMap<Integer, ClusterMember> id2ClusterMember = new ConcurrentHashMap<Integer, ClusterMember>();
		try {
			Connection conn=this.dbConnMaster.getConnection();
			PreparedStatement ps = conn.prepareStatement(consulta);
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				try {

					int id = rs.getInt("id");
					String name = rs.getString("name");
					String address = rs.getString("address");
					boolean enabled = rs.getBoolean("enabled");
					ClusterMember cm = new ClusterMember (id,name,address,enabled);
					// A repeated id keeps the row read last.
					id2ClusterMember.put(id,cm);

				} catch (Exception e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}

			}
			rs.close();
			ps.close();
			conn.close();
			return id2ClusterMember ;
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		// Reached only after a failure outside the row loop; it returns the members gathered
		// before that failure.
		return id2ClusterMember;


	}
	
	@SuppressWarnings("unused")
	private void insertCustomers(int total,int startinto){

		String SQL = "INSERT INTO customer(companyname,description,country_code,currency,dburl,enabled) values (?,?,?,?,?,?);";

		try {
			Connection conn=this.dbConnMaster.getConnection();

			for (int i=startinto;i<startinto+total;i++){

				PreparedStatement ps = conn.prepareStatement(SQL,PreparedStatement.RETURN_GENERATED_KEYS);
				String companyName = "company" +i;
				ps.setString(1, companyName);
				ps.setString(2, ""); //description
				ps.setString(3, "BE"); //country code
				ps.setString(4, "EUR"); //currency
				ps.setString(5, "assetdbmaster");
				ps.setInt(6, 1);
				ps.executeUpdate();
				ps.close();
			}
			conn.close();

		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));

		}


	}
	
	/**
	 * Fills the caller's map with one Customer per customer row, keyed by id. Entries with the
	 * same id are replaced, and entries with no matching row stay in place. A row error is logged
	 * and skips that row; any other error is logged and ends the load early, so the method returns
	 * normally either way.
	 */
	public void loadCustomers(Map<Integer, Customer> id2Customer){

		String consulta="SELECT id,companyname,address,country,currency,dburl,enabled, "
				+ "reloadperiodmin,maxloadedfullreadingsbyasset, maxloadedreadingsbyasset, "
				+ "minsallowedinmemoryexceedingconf,dbmaxconnections FROM customer;";

		try {
			Connection conn=this.dbConnMaster.getConnection();
			PreparedStatement ps = conn.prepareStatement(consulta);
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				try {

					int id = rs.getInt("id");
					String companyName = rs.getString("companyname");
					String address = rs.getString("address");
					String country = rs.getString("country");
					String currency = rs.getString("currency");
					String dbUrl = rs.getString("dburl");
					boolean enabled = rs.getBoolean("enabled");
					// getInt yields 0 for SQL NULL, so a limit stored as NULL by
					// insertCustomerDBMaster or updateCustomerDBMaster reads back as 0, the same
					// zero the caller passed in.
					int reloadPeriodMin = rs.getInt("reloadperiodmin");
					int maxLoadedFullReadingsByAsset = rs.getInt("maxloadedfullreadingsbyasset");
					int maxLoadedReadingsByAsset = rs.getInt("maxloadedreadingsbyasset");
					int minsAllowedInMemoryExceedingConf = rs.getInt("minsallowedinmemoryexceedingconf");
					int dbMaxConnections = rs.getInt("dbmaxconnections");


					Customer cl = new Customer(id, companyName, address, country, currency, dbUrl, enabled,
							reloadPeriodMin, maxLoadedFullReadingsByAsset, maxLoadedReadingsByAsset,
							minsAllowedInMemoryExceedingConf, dbMaxConnections);
					id2Customer.put(id, cl);

				} catch (Exception e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}

			}
			rs.close();
			ps.close();
			conn.close();
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}


	}
	
	/**
	 * Uses the same query and mapping as getUsersFromDB, but puts the users into the caller's map
	 * keyed by user name, so a shared map can be refreshed in place. Entries with the same name
	 * are replaced, and users no longer in the table stay. Errors are logged, not thrown.
	 */
	public void loadUsers(Map<String,User> userName2User){

		String consulta="SELECT id,username,ldapstring,timezone,language,customer,searches,"
				+ "password,name,surname1,surname2,mail,mobile FROM user;";

		try {
			Connection conn=this.dbConnMaster.getConnection();
			PreparedStatement ps = conn.prepareStatement(consulta);
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				try {

					int id = rs.getInt("id");
					String userName = rs.getString("username");
					String ldapstring = rs.getString("ldapstring");
					String timeZone = rs.getString("timezone");
					String language = rs.getString("language");
					// A NULL customer column reads as 0.
					int customerId = rs.getInt("customer");
					String searches = rs.getString("searches");
					String password = rs.getString("password");
					String name = rs.getString("name");
					String surname1 = rs.getString("surname1");
					String surname2 = rs.getString("surname2");
					String mail = rs.getString("mail");
					String mobile = rs.getString("mobile");
					User user = new User(customerId,id,userName,ldapstring,timeZone,language,searches,password,name,surname1,surname2,mail,mobile);
					// Two rows with the same user name leave the one read last.
					userName2User.put(userName, user);

				} catch (Exception e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}

			}
			rs.close();
			ps.close();
			conn.close();
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}


	}
	
	/**
	 * Builds a new HashMap from the user table with the same column mapping as loadUsers. After a
	 * query failure it returns the users read so far instead of throwing.
	 */
	public Map<String,User> getUsersFromDB(){
		Map<String,User> userName2User = new HashMap<String, User>();
		String consulta="SELECT id,username,ldapstring,timezone,language,customer,searches,"
				+ "password,name,surname1,surname2,mail,mobile FROM user;";

		try {
			Connection conn=this.dbConnMaster.getConnection();
			PreparedStatement ps = conn.prepareStatement(consulta);
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				try {

					int id = rs.getInt("id");
					String userName = rs.getString("username");
					String ldapstring = rs.getString("ldapstring");
					String timeZone = rs.getString("timezone");
					String language = rs.getString("language");
					int customerId = rs.getInt("customer");
					String searches = rs.getString("searches");
					String password = rs.getString("password");
					String name = rs.getString("name");
					String surname1 = rs.getString("surname1");
					String surname2 = rs.getString("surname2");
					String mail = rs.getString("mail");
					String mobile = rs.getString("mobile");
					User user = new User(customerId,id,userName,ldapstring,timeZone,language,searches,password,name,surname1,surname2,mail,mobile);
					userName2User.put(userName, user);

				} catch (Exception e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}

			}
			rs.close();
			ps.close();
			conn.close();
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		return userName2User;

	}
	
	/**
	 * Opens a JBoss management client to host and port. The handler answers the authentication
	 * callbacks: the name callback gets adminUser, the password callback gets adminPassword, and a
	 * realm callback is answered with its own default realm. Any other callback type aborts with
	 * UnsupportedCallbackException. The caller owns the returned client and has to close it.
	 */
	public ModelControllerClient getClient(String host, int port, final String adminUser, final String adminPassword) throws Exception {
		return ModelControllerClient.Factory.create(InetAddress.getByName(host), port,
				new CallbackHandler() {
			public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
				for (Callback current : callbacks) {
					if (current instanceof NameCallback) {
						NameCallback ncb = (NameCallback) current;
						ncb.setName(adminUser);
					} else if (current instanceof PasswordCallback) {
						PasswordCallback pcb = (PasswordCallback) current;
						pcb.setPassword(adminPassword.toCharArray());
					} else if (current instanceof RealmCallback) {
						RealmCallback rcb = (RealmCallback) current;
						rcb.setText(rcb.getDefaultText());
					} else {
						throw new UnsupportedCallbackException(current);
					}
				}
			}
		});}
	
	/**
	 * Registers a MySQL data source named after dbUrl in the JBoss server, then enables it, as two
	 * management operations on one client. When either step fails it logs the failure description
	 * and returns false, and after a failed add the enable is not tried. When a property lookup
	 * throws, the controller host, console port and database port fall back to localhost, 9999 and
	 * 3306.
	 */
	public boolean createNewMySQLDataSource(String dbUrl, String serverName) throws Exception {
		String jbossServerCont="";
		try{
			jbossServerCont=LaunchProcess.getProperty("jbossServerCont");
		}catch(Exception e){
			jbossServerCont="localhost";
		}
		int jbossServerPortConsole=9999;
		try{
			jbossServerPortConsole=Integer.valueOf(LaunchProcess.getProperty("jbossServerPortConsole"));
		}catch(Exception e){
			jbossServerPortConsole=9999;
		}
		
		String port = "";
		try {
			port = LaunchProcess.getProperty("databasePort");
		} catch (Exception e) {
			port = "3306";
		}

		ModelNode request = new ModelNode();
		request.get("operation").set("add");
		// A controller other than localhost is addressed through the full-ha profile, so the
		// data-source path gets a profile=full-ha prefix; on localhost the path starts at the
		// datasources subsystem.
		if (!jbossServerCont.equals("localhost")) {
			request.get("address").add("profile", "full-ha");
		}
		request.get("address").add("subsystem", "datasources");
		request.get("address").add("data-source", dbUrl);

		request.get("jndi-name").set("java:/"+dbUrl);
		request.get("connection-url").set("jdbc:mysql://"+serverName+":"+ port + "/" + dbUrl + "?autoReconnect=true");
		request.get("driver-class").set("com.mysql.jdbc.Driver");
		request.get("driver-name").set("com.mysql");
		request.get("user-name").set("root");
		// Unlike the host and port lookups above, the database password and console password
		// lookups have no fallback, so a failing lookup ends the method with that exception.
		request.get("password").set(LaunchProcess.getProperty("databasePassword"));
		// Every data source created here gets this same pool name.
		request.get("pool-name").set("pool_NewDatasource");

		ModelControllerClient client = getClient(jbossServerCont,jbossServerPortConsole,"admin",LaunchProcess.getProperty("jbossServerPassConsole"));
		logger.info("Client connected to jboss console from " + InetAddress.getLocalHost().getHostName());

		ModelNode result=client.execute(new OperationBuilder(request).build());

		if (!Operations.isSuccessfulOutcome(result)) {
			// Mask the database password before logging the request
			ModelNode loggedRequest = request.clone();
			loggedRequest.get("password").set("****");
			logger.error(loggedRequest.toString());
			// Only the masked copy is logged, and the client is closed before returning false.
			logger.error(Operations.getFailureDescription(result).asString());
			client.close();
			return false;
		}

		// The add is followed by this separate enable operation on the same address, and the
		// method returns true only when both succeed.
		request = new ModelNode();
		request.get("operation").set("enable");
		if (!jbossServerCont.equals("localhost")) {
			request.get("address").add("profile", "full-ha");
		}
		request.get("address").add("subsystem", "datasources");
		request.get("address").add("data-source", dbUrl);

		result=client.execute(new OperationBuilder(request).build());

		if (!Operations.isSuccessfulOutcome(result)) {
			logger.error(Operations.getFailureDescription(result).asString());
			client.close();
			return false;
		}
		client.close();
		return true;
	}
	
	/**
	 * Creates the schema and then its data source for the com.mysql driver name; any other driver
	 * name returns false without doing anything. The && short-circuits, so the data source is
	 * registered only when createMySQLDatabase reports success, and the result then comes from
	 * createNewMySQLDataSource.
	 */
	public boolean createDataSourceDatabase(String databaseServer,
			String databaseDriver, String dbUrl) throws Exception {
		boolean created = false;
		if (databaseDriver.equals("com.mysql")
				&& createMySQLDatabase(databaseServer, dbUrl)) {
			return createNewMySQLDataSource(dbUrl, databaseServer);
		}
		return created;
	}
	
	/**
	 * Creates the schema through the server-level data source keyed by mysql plus the server name,
	 * since the new schema has no data source of its own yet. For databaseServer db1 the lookup
	 * key is mysqldb1. Returns true only for a positive update count.
	 */
	private boolean createMySQLDatabase(String databaseServer,
			String dbUrl) throws Exception {

		Connection conn = getConnectionFromDBUrl("mysql" + databaseServer);

		Statement s = conn.createStatement();
		// The schema name goes through quoteMySQLIdentifier because an identifier cannot be bound
		// as a statement parameter.
		int result = s.executeUpdate("CREATE schema " + quoteMySQLIdentifier(dbUrl) + ";");

		conn.close();

		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Wraps a name in backticks for use as a MySQL identifier, doubling any backtick inside it so
	 * the name cannot end the quoting early. For example, a`b becomes `a``b`, and cust7 becomes
	 * `cust7`.
	 */
	private static String quoteMySQLIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
	
	/**
	 * Delegates to the data source manager. A NamingException it throws reaches the caller; inside
	 * getConnectionFromDBUrl it counts as a failed attempt and is retried.
	 */
	public DataSource getDataSourceFromDBUrl(String dbUrl) throws NamingException {		
		return dataSourceManager.getDataSourceFromDBUrl(dbUrl);
	}
	
	/**
	 * Opens a connection through the data source registered under dbUrl, retrying until one is
	 * obtained. There are up to 100 attempts with a 1 s pause after each failure, so the worst
	 * case is about 99 s of waiting before the last exception is rethrown. Every failure is
	 * logged, and an interrupt during the pause is ignored. Each caller retries on its own, so
	 * callers for other databases do not wait for it.
	 */
	private Connection getConnectionFromDBUrl(String dbUrl) throws Exception {
		boolean connected = false;
		Connection conn = null;
		int numTries = 100;
		int tries = 0;

		while (!connected) {
			try {
				numTries--;
				tries++;

				DataSource ds = getDataSourceFromDBUrl(dbUrl);
				conn = ds.getConnection();

				connected = true;
				// Logs only when the connection needed more than one attempt; success on the third
				// attempt logs connected after 3 tries.
				if (connected && tries > 1) {
					logger.info(dbUrl + " connected after " + tries + " tries.");
				}

				if (numTries == 0) {
					break;
				}

			} catch (Exception e) {

				logger.error(StackTraceUtil.getStackTrace(e));
				if (numTries == 0) {
					throw e;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {

				}
			}
		}
		return conn;
	}

	/**
	 * Runs the script named by the emptydbscript property, read from dirPath, against the database
	 * of dbUrl. For dirPath /opt/sql and property value empty.sql the file is /opt/sql/empty.sql.
	 * The connection is closed in the finally block whether or not the script succeeds, and any
	 * failure propagates.
	 */
	public void importMySQLScript(String dbUrl, String dirPath) throws Exception{
		Connection conn = getConnectionFromDBUrl(dbUrl);
		try {
			// The two false flags turn off auto-commit and stop-on-error in ScriptRunner, and the
			// null writers below silence its progress and error output.
			ScriptRunner sr = new ScriptRunner(conn, false, false);
			FileReader fr = new FileReader(dirPath + "/" + LaunchProcess.getProperty("emptydbscript"));
			Reader reader = new BufferedReader(fr);
			sr.setLogWriter(null);
			sr.setErrorLogWriter(null);
			sr.runScript(reader);
		}
		finally{
			conn.close();
		}

	}
	
	/**
	 * Seeds a customer database: rewrites the symbol, and for some rows the name, of fixed unit
	 * rows chosen by id, then inserts a customer row holding only the company name and returns its
	 * generated id. Returns -1 when connecting, inserting or reading the key fails, and the
	 * connection is closed whenever one was opened.
	 */
	public int insertCustomer(String companyName, String dbUrl) {
		Connection conn = null;
		int id;
		try {
			conn = getConnectionFromDBUrl(dbUrl);
			// Fix characters
			try {
				PreparedStatement stmt1;
				// Each statement updates one unit row. The first failure skips the rest and is
				// logged, and the customer insert below still runs, so only part of the unit
				// updates may be applied.
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='m/sÂ²' WHERE id=1;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='mm/sÂ²' WHERE id=3;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='Âµm/sÂ²' WHERE id=4;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='ft/sÂ²' WHERE id=5;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='ÂµA' WHERE id=9;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='ÂµV' WHERE id=19;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='Âµm' WHERE id=22;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='VÂ·sÂ²' WHERE id=24;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='mVÂ·sÂ²' WHERE id=25;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='ÂµVÂ·sÂ²' WHERE id=26;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='VÂ·s' WHERE id=27;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='mVÂ·s' WHERE id=28;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='Â°C' WHERE id=29;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='Â°F' WHERE id=30;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='Âµm/s' WHERE id=37;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='mÂ³/s' WHERE id=56;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='cmÂ³' WHERE id=57;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='inÂ³' WHERE id=58;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='mÂ³/h' WHERE id=64;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET name='ÂµV', symbol='ÂµV' WHERE id=65;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='dBÂµV' WHERE id=66;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET name='dBÂµV' WHERE id=66;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='cmÂ³/min' WHERE id=67;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET symbol='inch/sÂ²' WHERE id=70;");
				stmt1.executeUpdate();
				stmt1 = conn.prepareStatement(" UPDATE unit SET name='ÂµVÂ²', symbol='ÂµVÂ²' WHERE id=75;");
				stmt1.executeUpdate();

			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}

			{ // INSERT INTO customer
				String sql = "INSERT INTO customer(companyname) VALUES(?);";
				PreparedStatement ps = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
				// Apostrophes are stripped before storing, so Joe's Shop is stored as Joes Shop;
				// the master copy written by insertCustomerDBMaster is stripped the same way.
				ps.setString(1, companyName.replace("'", ""));
				ps.executeUpdate();
				ResultSet rs = ps.getGeneratedKeys();
				// The insert yields one generated key, read from the first column of the key
				// result set.
				rs.next();
				id = rs.getInt(1);
				ps.close();
			}

		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			id=-1;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		return id;
	}
	
	/**
	 * Inserts the customer into the master table and returns a Customer built from the arguments
	 * plus the generated id. Zero limits and a null or empty currency are stored as NULL, while
	 * the returned object keeps the original values. For example, reloadPeriodMin 0 is NULL in the
	 * row and 0 in the object, which is also what loadCustomers reads back. Exceptions propagate
	 * after the connection is closed.
	 */
	public Customer insertCustomerDBMaster(String companyName,String companyAddress, String companyCountry, String dbUrl,
			String companyCurrency, boolean enabled, int reloadPeriodMin, int maxLoadedFullReadingsByAsset,
			int maxLoadedReadingsByAsset, int minsAllowedInMemoryExceedingConf, int dbMaxConnections)
			throws Exception {
		Connection conn = null;
		int id;
		
		try {
			conn = this.dbConnMaster.getConnection();
			String sql = "INSERT INTO customer(companyname,address,country,currency,dburl,enabled,reloadperiodmin, maxloadedfullreadingsbyasset,maxloadedreadingsbyasset,minsallowedinmemoryexceedingconf,dbmaxconnections)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?);";
			PreparedStatement ps = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
			ps.setString(1, companyName.replace("'", ""));
			ps.setString(2, companyAddress);
			ps.setString(3, companyCountry);
			if(companyCurrency == null || companyCurrency.isEmpty()){
				ps.setNull(4, Types.VARCHAR);
			}else{
				ps.setString(4, companyCurrency);
			}
			ps.setString(5, dbUrl);
			ps.setBoolean(6, enabled);
			// Zero is the caller's marker for no value: dbMaxConnections 0 binds NULL, while 20
			// binds 20.
			if(reloadPeriodMin == 0) {ps.setNull(7, Types.INTEGER);}else{ps.setInt(7, reloadPeriodMin);}
			if(maxLoadedFullReadingsByAsset == 0) {ps.setNull(8, Types.INTEGER);}else{ps.setInt(8, maxLoadedFullReadingsByAsset);}
			if(maxLoadedReadingsByAsset == 0) {ps.setNull(9 , Types.INTEGER);}else{ps.setInt(9, maxLoadedReadingsByAsset);}
			if(minsAllowedInMemoryExceedingConf == 0) {ps.setNull(10 , Types.INTEGER);}else{ps.setInt(10, minsAllowedInMemoryExceedingConf);}
			if(dbMaxConnections == 0) {ps.setNull(11 , Types.INTEGER);}else{ps.setInt(11, dbMaxConnections);}
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			id = rs.getInt(1);
			ps.close();
		} 
		finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		// Built with the unstripped company name, so the object differs from the stored row when
		// the name contains apostrophes.
		Customer cl = new Customer(id, companyName, companyAddress, companyCountry, companyCurrency, dbUrl, enabled,
				reloadPeriodMin, maxLoadedFullReadingsByAsset, maxLoadedReadingsByAsset,
				minsAllowedInMemoryExceedingConf, dbMaxConnections);
		return cl;
	}
	
	/**
	 * Sets the company name, stripped of apostrophes as on insert, on every customer row whose id
	 * is not 0 in the customer's own database. Returns false after logging any failure, and true
	 * otherwise.
	 */
	public boolean updateCustomer(String companyName, String dbUrl) {
		Connection conn = null;
		try {

			conn = getConnectionFromDBUrl(dbUrl);

			{ // UPDATE COMPANY
				String sql = "update customer set companyname = ? where id <> 0;";
				PreparedStatement ps = conn.prepareStatement(sql);
				ps.setString(1, companyName.replace("'", ""));
				ps.executeUpdate();
				ps.close();
			}

		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			return false;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		return true;
	}
	
	/**
	 * Rewrites the editable columns of the master customer row with the given id, using the NULL
	 * mapping of insertCustomerDBMaster: zero limits and a null or empty currency become NULL. The
	 * dburl column is left unchanged. An unknown id matches no row and still returns true;
	 * exceptions propagate after the connection is closed.
	 */
	public boolean updateCustomerDBMaster(int customerId, String companyName, String companyAddress,
			String companyCountry, String companyCurrency, boolean enabled, int reloadPeriodMin,
			int maxLoadedFullReadingsByAsset, int maxLoadedReadingsByAsset, int minsAllowedInMemoryExceedingConf,
			int dbMaxConnections, String dbUrl) throws Exception {
		Connection conn = null;
		try {
			conn = this.dbConnMaster.getConnection();
			String sql = "update customer SET  companyname = ?,  address = ?, country = ?, currency = ?, "
					+ "enabled = ?, reloadperiodmin = ?, maxloadedfullreadingsbyasset = ?, "
					+ "maxloadedreadingsbyasset = ?, minsallowedinmemoryexceedingconf = ?, dbmaxconnections = ?"
					+ "  where id = ?";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, companyName.replace("'", ""));
			ps.setString(2, companyAddress);
			ps.setString(3, companyCountry);
			if(companyCurrency == null || companyCurrency.isEmpty()){
				ps.setNull(4, Types.VARCHAR);
			}else{
				ps.setString(4, companyCurrency);
			}
			ps.setBoolean(5, enabled);
			if(reloadPeriodMin == 0) {ps.setNull(6, Types.INTEGER);}else{ps.setInt(6, reloadPeriodMin);}
			if(maxLoadedFullReadingsByAsset == 0) {ps.setNull(7, Types.INTEGER);}else{ps.setInt(7, maxLoadedFullReadingsByAsset);}
			if(maxLoadedReadingsByAsset == 0) {ps.setNull(8 , Types.INTEGER);}else{ps.setInt(8, maxLoadedReadingsByAsset);}
			if(minsAllowedInMemoryExceedingConf == 0) {ps.setNull(9 , Types.INTEGER);}else{ps.setInt(9, minsAllowedInMemoryExceedingConf);}
			if(dbMaxConnections == 0) {ps.setNull(10 , Types.INTEGER);}else{ps.setInt(10, dbMaxConnections);}
			ps.setInt(11, customerId);
			ps.executeUpdate();
			ps.close();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		return true;
	}
	
	/**
	 * Deletes the customer's users and then the customer row from the master database. Users go
	 * first so no user row is left referring to a customer id that is already gone. An SQL failure
	 * is logged with the customer id and rethrown, and a failure in the first delete means the
	 * second does not run.
	 */
	public boolean removeCustomerDBMaster(int customerId) throws SQLException {
		Connection conn = null;
		try {
			conn = this.dbConnMaster.getConnection();
			String sqlUsers = "delete from user where customer = ?";
			String sqlCustomer = "delete from customer where id = ?;";
			PreparedStatement psUsers = conn.prepareStatement(sqlUsers);
			psUsers.setInt(1, customerId);
			psUsers.executeUpdate();
			psUsers.close();
			PreparedStatement psCustomer = conn.prepareStatement(sqlCustomer);
			psCustomer.setInt(1, customerId);
			psCustomer.executeUpdate();
			psCustomer.close();
		} catch (SQLException e) {
			logger.error("Cannot remove customer "+customerId+" from DB: " + e.getMessage());
			throw e;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		return true;
	}
	
	/**
	 * Removes the data source named dbUrl through the management client, with the host, port and
	 * profile rules of createNewMySQLDataSource. The client is closed before the result is
	 * checked, and a failed outcome is logged and thrown as an Exception carrying the failure
	 * description.
	 */
	public void removeDataSource(String dbUrl) throws Exception {
		String jbossServerCont="";
		try{
			jbossServerCont=LaunchProcess.getProperty("jbossServerCont");
		}catch(Exception e){
			jbossServerCont="localhost";
		}
		int jbossServerPortConsole=9999;
		try{
			jbossServerPortConsole=Integer.valueOf(LaunchProcess.getProperty("jbossServerPortConsole"));
		}catch(Exception e){
			jbossServerPortConsole=9999;
		}

		{ // REMOVE CONNECTION POOL
			ModelNode request = new ModelNode();

			request.get("operation").set("remove");
			if (!jbossServerCont.equals("localhost")) {
				request.get("address").add("profile", "full-ha");
			}
			request.get("address").add("subsystem", "datasources");
			request.get("address").add("data-source", dbUrl);
			ModelControllerClient client = getClient(jbossServerCont,jbossServerPortConsole,"admin",LaunchProcess.getProperty("jbossServerPassConsole"));
			logger.info("Client connected to jboss console from " + InetAddress.getLocalHost().getHostName());
			ModelNode result;
			try {
				result=client.execute(new OperationBuilder(request).build());
			} finally {
				client.close();
			}

			if (!Operations.isSuccessfulOutcome(result)) {
				String str = Operations.getFailureDescription(result).asString();
				logger.error(str);
				throw new Exception(str);
			}
		}

	}
	
	/**
	 * Takes the same steps as removeDataSource with the disable operation, which leaves the data
	 * source registered but switched off; a failed outcome is logged and thrown.
	 */
	public void disableDataSource(String dbUrl) throws Exception {
		String jbossServerCont="";
		try{
			jbossServerCont=LaunchProcess.getProperty("jbossServerCont");
		}catch(Exception e){
			jbossServerCont="localhost";
		}
		int jbossServerPortConsole=9999;
		try{
			jbossServerPortConsole=Integer.valueOf(LaunchProcess.getProperty("jbossServerPortConsole"));
		}catch(Exception e){
			jbossServerPortConsole=9999;
		}

		{ // DISABLE CONNECTION POOL
			ModelNode request = new ModelNode();

			request.get("operation").set("disable");
			if (!jbossServerCont.equals("localhost")) {
				request.get("address").add("profile", "full-ha");
			}
			request.get("address").add("subsystem", "datasources");
			request.get("address").add("data-source", dbUrl);
			ModelControllerClient client = getClient(jbossServerCont,jbossServerPortConsole,"admin",LaunchProcess.getProperty("jbossServerPassConsole"));
			logger.info("Client connected to jboss console from " + InetAddress.getLocalHost().getHostName());
			ModelNode result;
			try {
				result=client.execute(new OperationBuilder(request).build());
			} finally {
				client.close();
			}

			if (!Operations.isSuccessfulOutcome(result)) {
				String str = Operations.getFailureDescription(result).asString();
				logger.error(str);
				throw new Exception(str);
			}
		}

	}
	
	/**
	 * Drops the whole schema named dbUrl, quoted as in createMySQLDatabase. It connects through
	 * the data source registered under dbUrl, so that data source must still resolve when this
	 * runs. Failures propagate after the connection is closed.
	 */
	public void dropDatabase(String dbUrl) throws Exception {
		Connection conn = null;
		try {

			conn = getConnectionFromDBUrl(dbUrl);
			{ // DELETE ALL DATABASE
				String sql = "DROP SCHEMA " + quoteMySQLIdentifier(dbUrl) + ";";
				PreparedStatement ps = conn.prepareStatement(sql);
				ps.executeUpdate();
				ps.close();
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

	}
	
	/**
	 * Adds a user row with the given name and the customer column fixed at 1 in the customer's own
	 * database. Errors are logged, not thrown.
	 */
	public void insertCustomerAdministrator(String customerAdminUserName, String dbUrl) {
		Connection conn = null;
		try {
			conn = getConnectionFromDBUrl(dbUrl);
			{ // INSERT GROUP-ADMIN
				String sql = "INSERT INTO user(username,customer) VALUES(?,1);";
				PreparedStatement ps = conn.prepareStatement(sql);
				ps.setString(1, customerAdminUserName);
				ps.executeUpdate();
				ps.close();
			}
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));

		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}

	}
	
	/**
	 * Inserts a plant named defaultPlantName, with a freshly generated UUID as its tagid, into the
	 * customer's database. Errors are logged, not thrown, so the caller cannot tell whether the
	 * plant was created.
	 */
	public void insertDefaultPlant(String defaultPlantName, String dbUrl) {
		Connection conn = null;
		
		try {
			conn = getConnectionFromDBUrl(dbUrl);
			{ // INSERT DEFAULT PLANT
				String sql = "INSERT INTO plant(name,tagid)VALUES(?,?);";
				PreparedStatement ps = conn.prepareStatement(sql);
				ps.setString(1, defaultPlantName);
				ps.setString(2, Utils.generateUUID());
				ps.executeUpdate();
				ps.close();
			}
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));

		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}

	}

	/**
	 * Inserts the administrator into the master user table, linked to the customer's id, and
	 * returns a User with the generated id and empty strings in every other field. Exceptions
	 * propagate after the connection is closed.
	 */
	public User insertCustomerAdministratorDBMaster(Customer customer, String customerAdminUserName)
			throws Exception {
		Connection conn = null;
		int id;
		User user;
		try {
			conn = this.dbConnMaster.getConnection();
			{ // INSERT GROUP-ADMIN
				String sql = "INSERT INTO user(username,customer)VALUES(?,?);";
				PreparedStatement ps = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
				ps.setString(1, customerAdminUserName);
				ps.setInt(2, customer.getCustomerId());
				ps.executeUpdate();
				ResultSet rs = ps.getGeneratedKeys();
				rs.next();
				id = rs.getInt(1);
				ps.close();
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
		user = new User(customer.getCustomerId(), id, customerAdminUserName, "", "", "", "", "", "", "", "", "", "");
		return user;
	}
	
	/**
	 * Rejects a name already in the given map, then inserts the user with only name, customer,
	 * time zone and language and adds the resulting User to that map. The duplicate check reads
	 * only the map, not the table, so it is only as current as the map. A null time zone or
	 * language is stored as NULL.
	 */
	public User insertUserDBMaster(int customerId, String userUserName, String timeZone, String language, Map<String, User> userName2User)  throws Exception {
		if(userName2User.get(userUserName) != null){		
			throw new Exception(userUserName+ "already exists");
		}
		Connection conn = null;
		int id;
		User user;
		try {
			conn = this.dbConnMaster.getConnection();
			String sql = "INSERT INTO user(username,customer,timezone,language)VALUES(?,?,?,?);";
			PreparedStatement ps = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
			ps.setString(1, userUserName);
			ps.setInt(2, customerId);	 
			if(timeZone != null){
				ps.setString(3, timeZone);
			} else {
				ps.setNull(3, Types.VARCHAR);
			}
			if(language != null){
				ps.setString(4, language);
			} else {
				ps.setNull(4, Types.VARCHAR);
			}
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			id = rs.getInt(1);
			ps.close();
			user = new User(customerId, id, userUserName, "", timeZone, language, "","", "", "", "", "", "");
			userName2User.put(userUserName, user);
		} 
		finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		return user;
	}
	
	/**
	 * Works like the four-argument variant but also stores the password as given and adds the user
	 * to the group. insertUserGroup runs on its own connection after the user row is stored and
	 * the map updated, so if it fails the exception propagates with those two steps already done.
	 */
	public User insertUserDBMaster(int customerId, String userUserName, String timeZone, String language,
			Map<String, User> userName2User, String password, int group) throws Exception {
		if (userName2User.get(userUserName) != null) {
			throw new Exception(userUserName + "already exists");
		}
		Connection conn = null;
		int id;
		User user;
		try {
			conn = this.dbConnMaster.getConnection();
			String sql = "INSERT INTO user(username,customer,timezone,language,password)VALUES(?,?,?,?,?);";
			PreparedStatement ps = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
			ps.setString(1, userUserName);
			ps.setInt(2, customerId);
			if (timeZone != null) {
				ps.setString(3, timeZone);
			} else {
				ps.setNull(3, Types.VARCHAR);
			}
			if (language != null) {
				ps.setString(4, language);
			} else {
				ps.setNull(4, Types.VARCHAR);
			}
			ps.setString(5, password);
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			id = rs.getInt(1);
			ps.close();
			user = new User(customerId, id, userUserName, "", timeZone, language, "", password, "", "", "", "", "");
			userName2User.put(userUserName, user);
			insertUserGroup(user, group);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		return user;
	}
	
	/**
	 * Adds the stored password and the personal fields name, surnames, mail and mobile to the
	 * insert, then joins the group as the variant above does. The returned and cached User has the
	 * password but empty strings for the personal fields, so map readers see those fields only
	 * after a later loadUsers or getUsersFromDB.
	 */
	public User insertUserDBMaster(int customerId, String userUserName, String timeZone, String language,
			Map<String, User> userName2User, String passwordCrypted, String name, String surname1, String surname2,
			String mail, String mobile, int group) throws Exception {
		if (userName2User.get(userUserName) != null) {
			throw new Exception(userUserName + "already exists");
		}
		Connection conn = null;
		int id;
		User user;
		try {
			conn = this.dbConnMaster.getConnection();
			String sql = "INSERT INTO user(username,customer,timezone,language,password,name,surname1,surname2,mail,mobile)"
					+ "VALUES(?,?,?,?,?,?,?,?,?,?);";
			PreparedStatement ps = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
			ps.setString(1, userUserName);
			ps.setInt(2, customerId);
			if (timeZone != null) {
				ps.setString(3, timeZone);
			} else {
				ps.setNull(3, Types.VARCHAR);
			}
			if (language != null) {
				ps.setString(4, language);
			} else {
				ps.setNull(4, Types.VARCHAR);
			}
			ps.setString(5, passwordCrypted);
			ps.setString(6, name);
			ps.setString(7, surname1);
			ps.setString(8, surname2);
			ps.setString(9, mail);
			ps.setString(10, mobile);
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			id = rs.getInt(1);
			ps.close();
			user = new User(customerId, id, userUserName, "", timeZone, language, "", passwordCrypted, "", "", "", "",
					"");
			userName2User.put(userUserName, user);
			insertUserGroup(user, group);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		return user;
	}
	
	/**
	 * Deletes every user row with that name from the master table. Neither the in-memory map nor
	 * the um_group_user rows change here, and a name that is not present deletes nothing and
	 * raises no error.
	 */
	public void removeUserByUserName(String userName) throws Exception {
		Connection conn = null;
		try {
			conn = this.dbConnMaster.getConnection();
			PreparedStatement ps = null;
			ps = conn.prepareStatement(" delete from user where username = ?;");
			ps.setString(1, userName);
			ps.executeUpdate();
			ps.close();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
	}
	
	/**
	 * Links the user's id to the group id in um_group_user on a new master connection; exceptions
	 * propagate after the connection is closed.
	 */
	public void insertUserGroup(User user, int group) throws SQLException {
		Connection conn = null;
		try {
			conn = this.dbConnMaster.getConnection();
			PreparedStatement ps = null;
			ps = conn.prepareStatement("INSERT INTO um_group_user(id_group, id_user) VALUES(?,?);");
			ps.setInt(1, group);
			ps.setInt(2, user.getId());
			ps.executeUpdate();
			ps.close();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
	}
	
	/**
	 * Deletes every group link of the user id, so a user in several groups loses all of them.
	 */
	public void removetUserGroup(int userId) throws SQLException {
		Connection conn = null;
		try {
			conn = this.dbConnMaster.getConnection();
			PreparedStatement ps = null;
			ps = conn.prepareStatement("DELETE FROM um_group_user WHERE id_user = ?;");
			ps.setInt(1, userId);
			ps.executeUpdate();
			ps.close();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
	}
	
	/**
	 * Writes the user's stored fields back to the row with the user's id, including the user name,
	 * so a rename goes through here while the customer column is left unchanged. A null
	 * ldapstring, time zone or language is bound explicitly as a VARCHAR NULL. Returns true unless
	 * an exception propagates.
	 */
	public boolean updateUserMaster(User user) throws SQLException, NamingException {
		Connection conn = null;
		try {
			conn = this.dbConnMaster.getConnection();
			String sql = "UPDATE user SET  username = ?, ldapstring = ?, "
					+ "timezone = ?, language = ?, searches = ?,  password = ?,  name = ?, "
					+ " surname1 = ?,  surname2 = ?,  mail = ?,  mobile = ?  WHERE id = ?";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, user.getUserName());
			if (user.getLdapstring() == null) {
				ps.setNull(2, Types.VARCHAR);
			} else {
				ps.setString(2, user.getLdapstring());
			}
			if (user.getTimeZone() == null) {
				ps.setNull(3, Types.VARCHAR);
			} else {
				ps.setString(3, user.getTimeZone());
			}
			if (user.getLanguage() == null) {
				ps.setNull(4, Types.VARCHAR);
			} else {
				ps.setString(4, user.getLanguage());
			}
			ps.setString(5, user.getSearches());
			ps.setString(6, user.getPassword());
			ps.setString(7, user.getName());
			ps.setString(8, user.getSurname1());
			ps.setString(9, user.getSurname2());
			ps.setString(10, user.getMail());
			ps.setString(11, user.getMobile());
			ps.setInt(12, user.getId());
			ps.executeUpdate();
			ps.close();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		return true;
	}
	
	/**
	 * Moves every group link of the user to the given group. A user with no link is still left
	 * without one, since this only updates rows.
	 */
	public void updateUserGroup(User user, int group) throws SQLException {
		Connection conn = null;
		try {
			conn = this.dbConnMaster.getConnection();
			PreparedStatement ps = null;
			ps = conn.prepareStatement("UPDATE um_group_user SET id_group=? where id_user=?;");
			ps.setInt(1, group);
			ps.setInt(2, user.getId());
			ps.executeUpdate();
			ps.close();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
	}
	
	/**
	 * Encrypts the plain password with Crypt.encrypt and stores the result through
	 * updateUserPassword.
	 */
	public void updateUserPasswordUncrypted(int userId, String userName, String passwordUncrypted){
		updateUserPassword(userId, userName, Crypt.encrypt(passwordUncrypted));
	}
	
	/**
	 * Stores the encrypted password on the master row and in the shared user map. The row is
	 * chosen by the id of the User found in the map under userName. A name missing from the map, a
	 * map that is not a Hazelcast IMap, or an SQL failure is logged and the method returns
	 * normally, and an error after the row update leaves the row already changed.
	 */
	public void updateUserPassword(int userId, String userName, String passwordCrypted) {
		Connection conn = null;
		try {
			// The memory manager supplies the shared user map; the IMap casts below depend on it
			// being a Hazelcast map.
			Map<String,User> userMap = LaunchProcess.getMemoryMgr().getUserName2User();
			User user = userMap.get(userName);
			conn = this.dbConnMaster.getConnection();
			PreparedStatement ps = null;
			ps = conn.prepareStatement("update user set password = ? where id = ?");
			ps.setString(1, passwordCrypted);
			ps.setInt(2, user.getId());
			ps.executeUpdate();
			ps.close();
			// The fetched object is changed and then written back because a Hazelcast IMap holds
			// its own copy of each value, so changing the fetched object alone would not change
			// the map.
			user.setPassword(passwordCrypted);
			try{
				((IMap<String, User>) userMap).lock(userName);
				// The per-key lock keeps this replace from interleaving with other locked writers
				// of the same user name across the cluster, and the finally block releases it even
				// when the replace throws.
				userMap.replace(userName, user);
			}
			finally{
				((IMap<String, User>) userMap).unlock(userName);
			}
			
		} catch (SQLException e) {
			logger.error(StackTraceUtil.getStackTrace(e));

		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
	}


}
