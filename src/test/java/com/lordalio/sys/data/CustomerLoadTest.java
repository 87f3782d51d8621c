/*
 * Checks the state left by TestProgram's start and the independence of database connections
 * between customers. The first test asserts the seeded links from plant down to alarms, readings
 * and units. It also checks that MemoryMgr's reload came after the first load and that customer 2,
 * whose database has no data source, stayed unloaded. The second test keeps a thread retrying a
 * data source on a closed port, and requires the seeded customer's connection to arrive within ten
 * seconds.
 */
package com.lordalio.sys.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.mysql.cj.jdbc.MysqlDataSource;

import java.time.Duration;

import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;

/** The start loads the master database and the enabled customer's whole data, then reloads it. */
class CustomerLoadTest {

	@Test
	void startLoadsCustomerWithLinks() throws Exception {
		Customer customer = TestProgram.customer();
		assertTrue(LaunchProcess.getMemoryMgr().isLoaded());
		assertTrue(customer.isLoaded());
		assertTrue(TestProgram.firstLoad > 0);
		// This holds because TestProgram.customer only returns once getLastLoad has moved past
		// firstLoad.
		assertTrue(customer.getCustomerDataManager().getLastLoad() > TestProgram.firstLoad, "reloaded by MemoryMgr.run");
		assertTrue(LaunchProcess.getMemoryMgr().getUserByUserName(TestProgram.USER) != null);
		// The load of customer 2 fails, yet the start still completes.
		assertFalse(LaunchProcess.getMemoryMgr().getCustomerById(2).isLoaded(), "customer 2 has no data source");

		CustomerDataContainer cdc = customer.getCustomerDataManager().getCustomerDataContainer();
		assertTrue(customer.getCustomerDataManager().getPlantManager().getMap().get(1).getLocationIdList().contains(1));
		assertTrue(cdc.getLocationMap().get(1).getAssetIdList().contains(1));
		AssetReadable asset = cdc.getAssetReadableMap().get(1);
		assertEquals("Pump 1", asset.getName());
		assertTrue(asset.getPointsOfMeasureIdList().contains(1));
		PointOfMeasure pom = cdc.getPointOfMeasureMap().get(1);
		assertTrue(pom.getStaticPointsIdList().contains(1));
		assertTrue(pom.getDynamicPointsIdList().contains(1));
		assertTrue(cdc.getPointOfMeasureDynamicMap().get(1).getDynParamIdList().contains(1));
		assertTrue(cdc.getPointOfMeasureStaticMap().get(1).getAlarmDefSafeStaticPointList().containsKey(1));
		// firstEntry is the lowest timestamp, which the seed maps to reading asset 1.
		assertEquals(1, asset.getReadingDateTime2ReadingAssetId().firstEntry().getValue());
		assertEquals(4.5, cdc.getReadingPointOfMeasureStaticMap().get(1).getValueDouble(), 1e-9);
		assertTrue(cdc.getUserManagementGroupMap().containsKey(2));
		// Only a lower bound on the unit count is asserted, so added seed units do not break the
		// test.
		assertTrue(cdc.getUnitMap().size() >= 75);
	}

	/** While one customer's database refuses connections and is retried, another customer still connects at once. */
	@Test
	void unreachableDatabaseDoesNotHoldUpOtherCustomers() throws Exception {
		Customer customer = TestProgram.customer();
		MysqlDataSource closedPort = new MysqlDataSource();
		// Port 1 refuses connections, so getConnectionFromDBUrl for customer 3 keeps retrying
		// until its tries run out.
		closedPort.setURL("jdbc:mysql://127.0.0.1:1/none");
		new InitialContext().rebind("java:/test_customer_down", closedPort);
		// Customer 3 is built here and bound only in JNDI; it is not added to MemoryMgr.
		Customer down = new Customer(3, "Customer 3", "", "", "", "test_customer_down", true, 0, 0, 0, 0, 0);
		Thread retrying = new Thread(() -> {
			try {
				LaunchProcess.getConnectionFromDBUrl(down);
			} catch (Exception e) {
				// refused after its tries
			}
		});
		// A daemon thread cannot keep the JVM alive if it is still retrying when the tests end.
		retrying.setDaemon(true);
		retrying.start();
		// The pause gives the thread time to enter its retries before the seeded customer asks for
		// its own connection.
		Thread.sleep(1500);
		// assertTimeoutPreemptively aborts the call after ten seconds, and the connection is
		// closed at once so the pool gets it back.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> LaunchProcess.getConnectionFromDBUrl(customer).close());
	}
}
