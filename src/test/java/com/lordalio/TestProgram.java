package com.lordalio;

import com.ibatis.common.jdbc.ScriptRunner;
import com.lordalio.sys.auth.Crypt;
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
 * Starts the program once per test JVM the way WildFly does, on the local MariaDB: a master
 * database with this machine as the only cluster member and one enabled customer, that customer's
 * database made from customerdb.sql plus testcustomer.sql, their data sources in JNDI, then
 * LaunchProcess.postConstruct (licence check included) and a wait for the load.
 */
public final class TestProgram {

	public static final String MASTER_DB = "test_assetdbmaster";
	public static final String CUSTOMER_DB = "test_customer1";
	public static final String SERVER = "127.0.0.1";
	public static final int CUSTOMER_ID = 1;
	public static final String USER = "operator";
	public static final String PASSWORD = "operator1";

	private static Customer customer;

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
		runScript(CUSTOMER_DB, "src/test/resources/testcustomer.sql");

		execute(MASTER_DB, "INSERT INTO sysclustermember(name, address, enabled) VALUES ('local', ?, 1)", SERVER);
		execute(MASTER_DB, "INSERT INTO customer(id, companyname, address, country, currency, dburl, enabled) "
				+ "VALUES (?, 'Test Company', 'Road 1', 'ES', 'EUR', ?, 1)", CUSTOMER_ID, CUSTOMER_DB);
		String password = Crypt.encrypt(PASSWORD);
		for (String db : new String[] { MASTER_DB, CUSTOMER_DB })
			execute(db, "INSERT INTO user(id, username, timezone, language, customer, password, name) "
					+ "VALUES (1, ?, 'Europe/Madrid', 'en_US', ?, ?, 'Operator')", USER, CUSTOMER_ID, password);
		execute(CUSTOMER_DB, "INSERT INTO um_group_user(id_group, id_user) VALUES (2, 1)");

		InitialContext ctx = new InitialContext();
		ctx.createSubcontext("java:");
		ctx.bind("java:/assetdbmaster", dataSource(MASTER_DB));
		ctx.bind("java:/" + CUSTOMER_DB, dataSource(CUSTOMER_DB));
		ctx.bind("java:/mysql" + SERVER, dataSource(""));
	}
}
