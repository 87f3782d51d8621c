/*
 * Static helpers for tests of the test customer: single-value SQL reads of its database, a checked
 * reload, the user with id 1 wrapped as an AppUser, and the id of a JSON reply.
 */
package com.lordalio.sysitems.customer.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.run.LaunchProcess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

/** Reads of the test customer's database, its administrator and the reload as MemoryMgr.run does it. */
public final class CustomerDb {

	private CustomerDb() {
	}

	/** The first column of the first row as text, or null when there is no row. */
	public static String value(String sql, Object... params) throws Exception {
		try (Connection conn = TestProgram.dataSource(TestProgram.CUSTOMER_DB).getConnection();
				PreparedStatement ps = conn.prepareStatement(sql)) {
			// Parameters bind in order to the placeholders, which JDBC numbers from 1.
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public static void reload() throws Exception {
		long before = TestProgram.cdm().getLastLoad();
		LaunchProcess.getMemoryMgr().loadCustomer(TestProgram.customer());
		// Fails unless getLastLoad grew, so a load that changed nothing stops the test.
		assertTrue(TestProgram.cdm().getLastLoad() > before, "reload failed");
	}

	public static AppUser admin() throws Exception {
		return AppUser.from(TestProgram.cdm().getCustomerDataContainer().getUserMap().get(1));
	}

	/**
	 * Takes Object so any Map-shaped reply fits; the id goes through Number so both Integer and
	 * Long work.
	 */
	public static int id(Object json) {
		return ((Number) ((Map<?, ?>) json).get("id")).intValue();
	}
}
