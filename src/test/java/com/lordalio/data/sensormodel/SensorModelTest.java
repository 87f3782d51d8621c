/*
 * Tests the sensor catalogue: reader types, sensor models, sensors, static and dynamic
 * capabilities, dynamic parameters and calc constants. Each test creates rows with "sm12"-style
 * names and hard ids in the 912xx range through the data manager. It then compares cached objects,
 * from manager lookups and CustomerDataContainer maps, with database names read by dbName. reload
 * forces a customer load and checks that one happened. Removals run from leaves to roots. Unknown
 * ids and refused inserts must return null or false and leave the cache unchanged.
 */
package com.lordalio.data.sensormodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCapability;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCapability;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Sensor models, sensors, capabilities, dynamic parameters and calc constants. */
class SensorModelTest {

	static int id(JSONObject json) {
		// Going through Number makes this work whether the JSON holds a Long or an Integer.
		return ((Number) json.get("id")).intValue();
	}

	/** The name column of a row of the customer database, or null when there is no such row. */
	static String dbName(String table, int id) throws Exception {
		try (Connection conn = TestProgram.dataSource(TestProgram.CUSTOMER_DB).getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT name FROM " + table + " WHERE id = ?")) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is read.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	static void reload() throws Exception {
		long before = TestProgram.cdm().getLastLoad();
		LaunchProcess.getMemoryMgr().loadCustomer(TestProgram.customer());
		// The last-load stamp must strictly increase; a load that left it unchanged fails the test
		// instead of letting later checks read a stale cache.
		assertTrue(TestProgram.cdm().getLastLoad() > before, "reload failed");
	}

	@Test
	void sensorModelCreateUpdateDeleteAgreeAfterReload() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		CustomerDataContainer cdc = cdm.getCustomerDataContainer();
		int reader = id(cdm.insertAssetDataReaderType("sm12-reader", ""));
		int model = id(cdm.insertAssetSensorModel("sm12", "d", 1, 91201));
		// The update also changes the hard id from 91201 to 91202, which the hard-id lookup after
		// the reload checks.
		assertEquals("sm12-2", cdm.updateAssetSensorModel(model, "sm12-2", "d2", 2, 91202).get("name"));
		int sensor = id(cdm.insertAssetSensor(reader, "sens12", "d", model));
		assertEquals("sens12-2", cdm.updateAssetSensor(sensor, reader, "sens12-2", "d2", model).get("name"));
		// Inserting a sensor adds it to its reader type's sensor list immediately, with no reload.
		assertTrue(cdm.getAssetDataReaderTypeById(reader).getAssetSensorIdList().contains(sensor));
		int st = id(cdm.insertSensorModelStaticCapability("st12", "d", 1, 1, model, 1));
		assertEquals("st12-2", cdm.updateAssetSensorModelStaticCapability(st, "st12-2", "d2", 4, 1, 2).get("name"));
		int dyn = id(cdm.insertSensorModelDynamicCapability("dyn12", "d", model, 1, 1, 1, 1, 1, 1, 1));
		assertEquals("dyn12-2",
				cdm.updateAssetSensorModelDynamicCapability(dyn, "dyn12-2", "d2", 2, 2, 1, 2, 2, 1, 3).get("name"));
		int par = id(cdm.insertAssetSensorModelDynParam("par12", "d", 1, 1, 1, dyn, 1));
		assertEquals("par12-2", cdm.updateAssetSensorModelDynParam(par, "par12-2", "d2", 2, 1, 2, 3).get("name"));
		int scc = id(cdm.insertSensorModelStaticCalcConstant(st, "scc12", 1, 2.5f, "a"));
		assertEquals("scc12-2", cdm.updateSensorModelStaticCalcConstant(scc, "scc12-2", 2, 3.5f, "b").get("name"));
		int dcc = id(cdm.insertSensorModelDynCalcConstant(dyn, "dcc12", 1, 4.5f, "a"));
		assertEquals("dcc12-2", cdm.updateSensorModelDynCalcConstant(dcc, "dcc12-2", 3, 5.5f, "b").get("name"));
		// Calc constants are held inside their capability, keyed by constant id; the updated
		// values 3.5f and 5.5f are already visible before the reload.
		assertEquals(3.5f, cdm.getSensorModelStaticCapabilityManager().find(st).getAssetSensorModelStaticCalcConstantList()
				.get(scc).getValue());
		assertEquals(5.5f, cdm.getSensorModelDynCapabilityManager().find(dyn).getAssetSensorModelDynCalcConstantList()
				.get(dcc).getValue());

		// After the reload, every cached name must equal the name stored in its table.
		reload();
		AssetSensorModel sm = cdm.getAssetSensorModelById(model);
		assertEquals(dbName("assetsensormodel", model), sm.getName());
		assertEquals(model, cdm.getAssetSensorModelByHardId(91202).getId());
		assertTrue(sm.getAssetSensorIdList().contains(sensor));
		assertTrue(sm.getAssetSensorModelStaticCapabilityIdList().contains(st));
		assertTrue(sm.getAssetSensorModelDynamicCapabilityIdList().contains(dyn));
		assertEquals(dbName("assetsensor", sensor), cdc.getAssetSensorMap().get(sensor).getName());
		AssetSensorModelStaticCapability stc = cdc.getAssetSensorModelStaticCapabilityMap().get(st);
		assertEquals(dbName("assetsensormodelstaticcapability", st), stc.getName());
		// Values such as magnitude 4 and type 3 come from the update calls before the reload, so
		// they show that updates were persisted and reloaded.
		assertEquals(4, stc.getMagnitude());
		assertEquals("b", stc.getAssetSensorModelStaticCalcConstantList().get(scc).getValueText());
		AssetSensorModelDynamicCapability dync = cdm.getAssetSensorModelDynamicCapabilityById(dyn);
		assertEquals(dbName("assetsensormodeldynamiccapability", dyn), dync.getName());
		assertEquals(3, dync.getSpTypeDetection());
		assertTrue(dync.getAssetSensorModelDynParamIdList().contains(par));
		assertEquals(3, dync.getAssetSensorModelDynCalcConstantList().get(dcc).getTypeCalcConstant());
		assertEquals(dbName("assetsensormodeldynparam", par), cdc.getAssetSensorModelDynParamMap().get(par).getName());
		assertEquals(2, cdc.getAssetSensorModelDynParamMap().get(par).getTypeDetection());
		assertEquals(dbName("assetsensormodelstaticcalcconstant", scc), cdc.getAssetSensorModelStaticCalcConstantMap().get(scc).getName());
		assertEquals(dbName("assetsensormodeldynamiccalcconstant", dcc), cdc.getAssetSensorModelDynamicCalcConstantMap().get(dcc).getName());

		// Children are removed before their parents, and each removal must drop the id from the
		// parent's cached list right away.
		assertTrue(cdm.removeSensorModelStaticCalcConstant(scc));
		assertFalse(cdm.getSensorModelStaticCapabilityManager().find(st).getAssetSensorModelStaticCalcConstantList().containsKey(scc));
		assertTrue(cdm.removeSensorModelDynCalcConstant(dcc));
		assertFalse(cdm.getAssetSensorModelDynamicCapabilityById(dyn).getAssetSensorModelDynCalcConstantList().containsKey(dcc));
		assertTrue(cdm.removeAssetSensorDynParam(par));
		assertFalse(cdm.getAssetSensorModelDynamicCapabilityById(dyn).getAssetSensorModelDynParamIdList().contains(par));
		assertTrue(cdm.removeAssetSensorDynamicCapability(dyn));
		assertTrue(cdm.removeAssetSensorStaticCapability(st));
		assertFalse(cdm.getAssetSensorModelById(model).getAssetSensorModelStaticCapabilityIdList().contains(st));
		assertTrue(cdm.removeAssetSensor(sensor));
		assertFalse(cdm.getAssetDataReaderTypeById(reader).getAssetSensorIdList().contains(sensor));
		assertTrue(cdm.removeAssetSensorModel(model));
		assertTrue(cdm.removeAssetDataReaderType(reader));

		// A second reload confirms the removals were persisted; both cache lookups and dbName must
		// find nothing.
		reload();
		assertNull(cdm.getAssetSensorModelById(model));
		assertNull(cdc.getAssetSensorMap().get(sensor));
		assertNull(cdc.getAssetSensorModelStaticCapabilityMap().get(st));
		assertNull(cdm.getAssetSensorModelDynamicCapabilityById(dyn));
		assertNull(cdc.getAssetSensorModelDynParamMap().get(par));
		assertNull(cdc.getAssetSensorModelStaticCalcConstantMap().get(scc));
		assertNull(cdc.getAssetSensorModelDynamicCalcConstantMap().get(dcc));
		assertNull(dbName("assetsensormodel", model));
		assertNull(dbName("assetsensor", sensor));
		assertNull(dbName("assetsensormodelstaticcapability", st));
		assertNull(dbName("assetsensormodeldynamiccapability", dyn));
		assertNull(dbName("assetsensormodeldynparam", par));
		assertNull(dbName("assetsensormodelstaticcalcconstant", scc));
		assertNull(dbName("assetsensormodeldynamiccalcconstant", dcc));
	}

	/** The sensor lists of models and reader types follow insert, update and remove, without a reload. */
	@Test
	void sensorListsFollowInsertUpdateAndRemove() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int reader = id(cdm.insertAssetDataReaderType("sm12-r1", ""));
		int reader2 = id(cdm.insertAssetDataReaderType("sm12-r2", ""));
		int model = id(cdm.insertAssetSensorModel("sm12-m1", "", 1, 91205));
		int model2 = id(cdm.insertAssetSensorModel("sm12-m2", "", 1, 91206));
		// Linking the sensor on insert adds it to the model's set, so the set holds exactly that
		// one sensor.
		int sensor = id(cdm.insertAssetSensor(reader, "sens12-link", "", model));
		assertEquals(Set.of(sensor), cdm.getAssetSensorModelById(model).getAssetSensorIdList());
		cdm.updateAssetSensor(sensor, reader2, "sens12-link", "", model2);
		// Moving the sensor to reader2 and model2 must empty both old owners' sets and fill both
		// new ones, all without a reload.
		assertEquals(List.of(Set.of(), Set.of(sensor), Set.of(), Set.of(sensor)),
				List.of(cdm.getAssetDataReaderTypeById(reader).getAssetSensorIdList(),
						cdm.getAssetDataReaderTypeById(reader2).getAssetSensorIdList(),
						cdm.getAssetSensorModelById(model).getAssetSensorIdList(),
						cdm.getAssetSensorModelById(model2).getAssetSensorIdList()));
		// The model tree JSON is searched as text for the sensor's name, before and after removal.
		assertTrue(cdm.getAssetSensorModelTree().toString().contains("\"name\":\"sens12-link\""));
		assertTrue(cdm.removeAssetSensor(sensor));
		assertEquals(Set.of(), cdm.getAssetSensorModelById(model2).getAssetSensorIdList());
		assertFalse(cdm.getAssetSensorModelTree().toString().contains("sens12-link"));
	}

	@Test
	void unknownIdsChangeNothing() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		// Id 999999 is assumed unused: updates return null, removals return false, and no entry
		// appears.
		assertNull(cdm.updateAssetSensorModel(999999, "sm12-none", "", 1, 0));
		assertNull(cdm.getAssetSensorModelById(999999));
		assertFalse(cdm.removeAssetSensorModel(999999));
		assertNull(cdm.updateSensorModelStaticCalcConstant(999999, "scc12-none", 1, 1f, ""));
		assertFalse(cdm.removeSensorModelDynCalcConstant(999999));
	}

	@Test
	void refusedInsertsLeaveTheCacheAlone() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int model = id(cdm.insertAssetSensorModel("sm12-refused", "", 1, 91203));
		int st = id(cdm.insertSensorModelStaticCapability("st12-refused", "", 1, 1, model, 1));
		// A 300-character name makes each insert fail; the call returns null.
		String tooLong = "x".repeat(300);
		assertNull(cdm.insertAssetSensorModel(tooLong, "", 1, 91204));
		// The refused model with hard id 91204 must not be cached.
		assertNull(cdm.getAssetSensorModelByHardId(91204));
		assertNull(cdm.insertSensorModelStaticCapability(tooLong, "", 1, 1, model, 2));
		// The refused capability must not join the model's list, which still holds only st.
		assertEquals(1, cdm.getAssetSensorModelById(model).getAssetSensorModelStaticCapabilityIdList().size());
		assertNull(cdm.insertSensorModelStaticCalcConstant(st, tooLong, 1, 1f, ""));
		assertTrue(cdm.getSensorModelStaticCapabilityManager().find(st).getAssetSensorModelStaticCalcConstantList().isEmpty());
		// Cleanup removes the capability before the model.
		assertTrue(cdm.removeAssetSensorStaticCapability(st));
		assertTrue(cdm.removeAssetSensorModel(model));
	}
}
