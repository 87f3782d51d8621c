package com.lordalio;

import com.ibatis.common.jdbc.ScriptRunner;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.data.CustomerDataManager;
import com.mysql.cj.jdbc.MysqlDataSource;

import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.naming.InitialContext;

/**
 * Starts the program once per test JVM the way WildFly does, on the local MariaDB: the master
 * and customer databases of bin/start.sh under test names (masterdb.sql + masterseed.sql,
 * customerdb.sql + customerseed.sql) with a second customer that cannot load, their data sources in JNDI, then
 * LaunchProcess.postConstruct (licence check included) and a wait for the load.
 */
public final class TestProgram {

	public static final String MASTER_DB = "test_assetdbmaster";
	public static final String CUSTOMER_DB = "test_customer1";
	public static final String SERVER = "127.0.0.1";
	public static final int CUSTOMER_ID = 1;
	/** The administrator of masterseed.sql and customerseed.sql. */
	public static final String USER = "admincustomer1";
	public static final String PASSWORD = "admin1234";

	private static Customer customer;
	/** The load time of the start, before MemoryMgr.run's first reload. */
	public static long firstLoad;

	private TestProgram() {
	}

	/** The loaded test customer; starts the program on the first call. */
	public static synchronized Customer customer() throws Exception {
		if (customer == null) {
			createDatabases();
			new LaunchProcess().postConstruct();
			long end = System.currentTimeMillis() + 300000;
			while ((LaunchProcess.getMemoryMgr() == null || !LaunchProcess.getMemoryMgr().isLoaded())
					&& System.currentTimeMillis() < end)
				Thread.sleep(200);
			customer = LaunchProcess.getMemoryMgr().getCustomerById(CUSTOMER_ID);
			// MemoryMgr.run reloads every customer right after the start, clearing and refilling
			// the catalogue maps: the tests begin once that reload is over.
			firstLoad = customer.getCustomerDataManager().getLastLoad();
			while (customer.getCustomerDataManager().getLastLoad() == firstLoad && System.currentTimeMillis() < end)
				Thread.sleep(200);
		}
		return customer;
	}

	public static CustomerDataManager cdm() throws Exception {
		return customer().getCustomerDataManager();
	}

	/** A data source for root on the local server, as WildFly's data sources log in. */
	public static MysqlDataSource dataSource(String db) {
		MysqlDataSource ds = new MysqlDataSource();
		ds.setURL("jdbc:mysql://" + SERVER + ":" + LaunchProcess.getProperty("databasePort") + "/" + db
				+ "?allowPublicKeyRetrieval=true&useSSL=false");
		ds.setUser("root");
		ds.setPassword(LaunchProcess.getProperty("databasePassword"));
		return ds;
	}

	public static void execute(String db, String sql, Object... params) throws Exception {
		try (Connection conn = dataSource(db).getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.execute();
		}
	}

	private static void runScript(String db, String file) throws Exception {
		try (Connection conn = dataSource(db).getConnection(); Reader reader = new FileReader(file)) {
			ScriptRunner sr = new ScriptRunner(conn, false, true);
			sr.setLogWriter(null);
			sr.runScript(reader);
		}
	}

	private static void createDatabases() throws Exception {
		try (Connection conn = dataSource("").getConnection(); Statement st = conn.createStatement()) {
			for (String db : new String[] { MASTER_DB, CUSTOMER_DB }) {
				st.execute("DROP DATABASE IF EXISTS " + db);
				st.execute("CREATE DATABASE " + db);
			}
		}
		runScript(MASTER_DB, "src/main/resources/sql/masterdb.sql");
		runScript(CUSTOMER_DB, "src/main/resources/sql/customerdb.sql");
		runScript(CUSTOMER_DB, "src/main/resources/sql/customerseed.sql");
		runScript(MASTER_DB, "src/main/resources/sql/masterseed.sql");
		execute(MASTER_DB, "UPDATE customer SET dburl = ? WHERE id = ?", CUSTOMER_DB, CUSTOMER_ID);
		// an enabled customer whose database has no data source: its load fails, and the start still ends
		execute(MASTER_DB, "INSERT INTO customer(id, companyname, dburl) VALUES (?, ?, ?)", 2, "Customer 2", "test_customer_none");

		InitialContext ctx = new InitialContext();
		ctx.createSubcontext("java:");
		ctx.bind("java:/assetdbmaster", dataSource(MASTER_DB));
		ctx.bind("java:/" + CUSTOMER_DB, dataSource(CUSTOMER_DB));
		ctx.bind("java:/mysql" + SERVER, dataSource(""));
	}
}
