/*
 * Exercises DataManagerMaster against the master and customer databases. Each test calls it, reads
 * both databases directly through value and count, and checks the MemoryMgr and
 * CustomerDataManager caches. A master user lives in the master user table with its customer id
 * and in the customer's own user table, each with its own id, so the tests look up both. Tests
 * share customer 1 but use distinct user names and licence serials, so they do not collide. The
 * last test builds a second customer in its own database and then removes it.
 */
package com.lordalio.sys.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.license.LicenseType;
import com.lordalio.sys.auth.Crypt;
import com.lordalio.sys.data.db.DBManagerMaster;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;

/** Master users insert, update, password, remove; customer update and removal. */
class DataManagerMasterTest {

	private static final String MASTER = TestProgram.MASTER_DB;
	private static final String CUSTOMER = TestProgram.CUSTOMER_DB;

	/**
	 * Binds the parameters from index 1 in order and returns the first column of the first row as
	 * the driver types it, or null when there is no row.
	 */
	private static Object value(String db, String sql, Object... params) throws Exception {
		try (Connection conn = TestProgram.dataSource(db).getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/**
	 * For COUNT queries; it unboxes through Number, so any numeric type the driver returns works.
	 */
	private static long count(String db, String sql, Object... params) throws Exception {
		return ((Number) value(db, sql, params)).longValue();
	}

	/**
	 * Fixed personal data, group 5 and licence type appUAS4LocalServerUser; serial 7001 also sends
	 * 7101 as the last argument.
	 */
	private static boolean insertUser(int customerId, String userName, String password, long serial) throws Exception {
		return LaunchProcess.getDataManagerMaster().insertUser(customerId, userName, "Ann", "Lee", "Roe", "600", "ann@mail",
				"Europe/Madrid", "es_ES", password, 5, LicenseType.appUAS4LocalServerUser, serial, 3, serial + 100);
	}

	private static User customerUser(CustomerDataManager cdm, String userName) {
		// get() throws when the user is absent from the customer's list, which fails the test at
		// once.
		return cdm.getUserList().stream().filter(u -> u.getUserName().equals(userName)).findFirst().get();
	}

	@Test
	void masterUserIsInsertedUpdatedAndRemovedInBothDatabases() throws Exception {
		DataManagerMaster dmm = LaunchProcess.getDataManagerMaster();
		CustomerDataManager cdm = TestProgram.cdm();
		assertTrue(insertUser(1, "master7", "pass-1", 7001));
		// The master-side id comes from MemoryMgr, and the customer-side id comes from the
		// customer's own user list.
		int masterId = LaunchProcess.getMemoryMgr().getUserByUserName("master7").getId();
		int id = customerUser(cdm, "master7").getId();
		// Stored passwords are Crypt.encrypt output, and the comparison relies on the same input
		// giving the same text.
		assertEquals(Crypt.encrypt("pass-1"), value(MASTER, "SELECT password FROM user WHERE id = ? AND customer = 1", masterId));
		assertEquals(Crypt.encrypt("pass-1"), value(CUSTOMER, "SELECT password FROM user WHERE id = ?", id));
		assertEquals(7001, cdm.getUserById(id).getLicense().getLicenseSerialNo());
		assertEquals(5, value(MASTER, "SELECT id_group FROM um_group_user WHERE id_user = ?", masterId));

		// updateUser takes the customer-side id and the customer id; the new group 4 and the new
		// password must reach both databases.
		assertEquals("Ok", dmm.updateUser(id, 1, "master7", "Bob", "Lee", "Roe", "601", "bob@mail", "UTC", "en_US", "pass-2", 4));
		// CONCAT joins name and stored password, so the single string "Bob" plus encrypted
		// "pass-2" proves both columns in each database.
		for (Object[] row : new Object[][] { { MASTER, masterId }, { CUSTOMER, id } })
			assertEquals("Bob" + Crypt.encrypt("pass-2"), value((String) row[0], "SELECT CONCAT(name, password) FROM user WHERE id = ?", row[1]));
		assertEquals(4, value(CUSTOMER, "SELECT id_group FROM um_group_user WHERE id_user = ?", id));
		assertEquals(4, value(MASTER, "SELECT id_group FROM um_group_user WHERE id_user = ?", masterId));
		assertEquals("Bob", LaunchProcess.getMemoryMgr().getUserByUserName("master7").getName());
		// Reloading the customer from its database shows that the change was stored and not only
		// cached.
		LaunchProcess.getMemoryMgr().loadCustomer(TestProgram.customer());
		assertEquals("Bob", cdm.getUserById(id).getName());
		assertNotNull(LaunchProcess.getUserManager().validatePassword("master7", "pass-2"));

		// Takes the customer id and the customer-side user id, and must clear both caches and both
		// databases.
		assertTrue(dmm.removeUser(1, id));
		assertNull(LaunchProcess.getMemoryMgr().getUserByUserName("master7"));
		assertNull(cdm.getUserById(id));
		assertEquals(0, count(MASTER, "SELECT COUNT(*) FROM user WHERE username = 'master7'"));
		// The sum is zero only if the user row, its licence rows and its group rows are all gone.
		assertEquals(0, count(CUSTOMER, "SELECT (SELECT COUNT(*) FROM user WHERE id = ?) + (SELECT COUNT(*) FROM license"
				+ " WHERE user = ?) + (SELECT COUNT(*) FROM um_group_user WHERE id_user = ?)", id, id, id));
	}

	@Test
	void userWithTakenLicenceOrNameIsNotInserted() throws Exception {
		// User 1's serial is already in use, so insertUser must return false and write nothing.
		long takenSerial = TestProgram.cdm().getUserById(1).getLicense().getLicenseSerialNo();
		assertFalse(insertUser(1, "taken7", "pass", takenSerial));
		assertNull(LaunchProcess.getMemoryMgr().getUserByUserName("taken7"));
		// A duplicate user name is refused with an exception rather than false.
		assertThrows(Exception.class, () -> insertUser(1, TestProgram.USER, "pass", 7002));
		assertEquals(0, count(MASTER, "SELECT COUNT(*) FROM user WHERE username = 'taken7'"));
		assertEquals(1, count(MASTER, "SELECT COUNT(*) FROM user WHERE username = ?", TestProgram.USER));
		// Exactly one matching row means the existing user is still there and taken7 never reached
		// the customer database.
		assertEquals(1, count(CUSTOMER, "SELECT COUNT(*) FROM user WHERE username IN ('taken7', ?)", TestProgram.USER));
	}

	/** The new password logs in and the old one is refused, as after updateUser. */
	@Test
	void masterPasswordChangeLetsTheNewPasswordIn() throws Exception {
		assertTrue(insertUser(1, "pass7", "pass-1", 7003));
		int masterId = LaunchProcess.getMemoryMgr().getUserByUserName("pass7").getId();
		// Takes the master id and the plain password; the encrypted form must land in both
		// databases.
		LaunchProcess.getDataManagerMaster().updateUserPasswordUncrypted(masterId, "pass7", "pass-2");
		assertEquals(Crypt.encrypt("pass-2"), value(MASTER, "SELECT password FROM user WHERE id = ?", masterId));
		assertEquals(Crypt.encrypt("pass-2"), value(CUSTOMER, "SELECT password FROM user WHERE username = 'pass7'"));
		assertNotNull(LaunchProcess.getUserManager().validatePassword("pass7", "pass-2"));
		// The old password must be refused: validatePassword returns null.
		assertNull(LaunchProcess.getUserManager().validatePassword("pass7", "pass-1"));
	}

	/** A second customer as createCustomer makes it, its data source bound where WildFly would create it. */
	private static Customer newCustomer(String db) throws Exception {
		// Dropped and recreated, so each run starts from an empty database.
		TestProgram.execute("", "DROP DATABASE IF EXISTS " + db);
		TestProgram.execute("", "CREATE DATABASE " + db);
		// rebind replaces any binding left under this name by an earlier run.
		new InitialContext().rebind("java:/" + db, TestProgram.dataSource(db));
		DBManagerMaster dbm = LaunchProcess.getDBManagerMaster();
		dbm.importMySQLScript(db, "src/main/resources/sql");
		// Registers the company twice, once by database name and once through
		// insertCustomerDBMaster. Only the second returns the Customer whose id is used below.
		dbm.insertCustomer("Company 7", db);
		Customer customer = dbm.insertCustomerDBMaster("Company 7", "Road 2", "ES", db, "EUR", true, 0, 0, 0, 0, 0);
		// The customer is put into MemoryMgr's map by hand, then initialised and loaded. It is
		// returned from that map, so callers hold MemoryMgr's instance.
		LaunchProcess.getMemoryMgr().getId2CustomerMap().put(customer.getId(), customer);
		customer.init();
		LaunchProcess.getMemoryMgr().loadCustomer(customer);
		return LaunchProcess.getMemoryMgr().getCustomerById(customer.getId());
	}

	@Test
	void secondCustomerIsUpdatedThenRemovedWithUsersAndDatabase() throws Exception {
		String db = "test_customer7";
		MemoryMgr memoryMgr = LaunchProcess.getMemoryMgr();
		DataManagerMaster dmm = LaunchProcess.getDataManagerMaster();
		int id = newCustomer(db).getId();
		Map<Integer, Customer> id2Customer = memoryMgr.getId2CustomerMap();
		try {
			// The value after the enabled flag is the reload period, 60, which the master row
			// check below reads back.
			assertEquals("Ok", dmm.updateCustomer(id, "Renamed 7", "Road 3", "PT", "USD", true, 60, 4, 8, 2, 20).get("result"));
			// The concatenation is "Renamed 7", then "PT", "USD" and "60".
			assertEquals("Renamed 7PTUSD60", value(MASTER, "SELECT CONCAT(companyname, country, currency, reloadperiodmin)"
					+ " FROM customer WHERE id = ?", id));
			assertEquals("Renamed 7", value(db, "SELECT companyname FROM customer"));
			assertEquals("Renamed 7", memoryMgr.getCustomerById(id).getCompanyName());
			memoryMgr.loadCustomer(memoryMgr.getCustomerById(id));
			assertEquals("Renamed 7", id2Customer.get(id).getCompanyName());

			Customer customer = memoryMgr.getCustomerById(id);
			// Disabling must mark the master row and empty the cached units of this same Customer
			// instance.
			dmm.updateCustomer(id, "Renamed 7", "Road 3", "PT", "USD", false, 60, 4, 8, 2, 20);
			assertEquals(1, count(MASTER, "SELECT COUNT(*) FROM customer WHERE id = ? AND NOT enabled", id));
			assertTrue(customer.getCustomerDataManager().getCustomerDataContainer().getUnitMap().isEmpty());
			// The test waits for the reload only by polling: every 200 ms for up to 60 s, until
			// the customer is loaded and its units are back.
			dmm.updateCustomer(id, "Renamed 7", "Road 3", "PT", "USD", true, 60, 4, 8, 2, 20);
			long end = System.currentTimeMillis() + 60000;
			while (!(customer.isLoaded() && !customer.getCustomerDataManager().getCustomerDataContainer().getUnitMap().isEmpty())
					&& System.currentTimeMillis() < end)
				Thread.sleep(200);
			assertFalse(customer.getCustomerDataManager().getCustomerDataContainer().getUnitMap().isEmpty());

			// A user on the second customer, which customer removal must delete as well.
			assertTrue(insertUser(id, "user7", "pass", 7004));
			try {
				// Any exception is ignored; the rows, the schema and the cache checked below
				// decide the test.
				dmm.removeCustomer(id);
			} catch (Exception e) {
				// the data source is WildFly's: disabling and removing it needs the management API
			}
			// Zero only when the customer row and every user row of that customer are gone from
			// the master database.
			assertEquals(0, count(MASTER, "SELECT (SELECT COUNT(*) FROM customer WHERE id = ?) + (SELECT COUNT(*) FROM user"
					+ " WHERE customer = ?)", id, id));
			// The customer's own database schema must be dropped.
			assertEquals(0, count("", "SELECT COUNT(*) FROM information_schema.schemata WHERE schema_name = ?", db));
			assertNull(memoryMgr.getUserByUserName("user7"));
		} finally {
			// Always taken out of MemoryMgr's map, so later tests never see the second customer.
			id2Customer.remove(id);
		}
	}
}
