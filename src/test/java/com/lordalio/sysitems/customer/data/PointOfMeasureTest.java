/*
 * Tests points of measure for the test customer. Each test builds a point with its static and
 * dynamic points, parameters, frequency sets and calc constants through CustomerDataManager, then
 * changes or removes them. Rows are checked with SQL and the cache through the
 * CustomerDataContainer. Cache checks are wrapped in a Runnable and run twice, before and after a
 * reload, so one set of assertions proves both the immediate cache update and that the rows load
 * back in the same shape. The manager, container and admin user are read once before all tests and
 * shared.
 */
package com.lordalio.sysitems.customer.data;

import static com.lordalio.sysitems.customer.data.AssetTest.readable;
import static com.lordalio.sysitems.customer.data.AssetTest.value;
import static com.lordalio.sysitems.customer.data.CustomerDb.id;
import static com.lordalio.sysitems.customer.data.CustomerDb.reload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Points of measure with static and dynamic points, parameters, frequency sets, calc constants and copied sensor capabilities. */
class PointOfMeasureTest {

	/**
	 * Shared by all tests and set once in start; the checks after a reload read through this same
	 * container reference.
	 */
	private static CustomerDataManager cdm;
	private static CustomerDataContainer cdc;
	private static AppUser user;

	@BeforeAll
	static void start() throws Exception {
		cdm = TestProgram.cdm();
		cdc = cdm.getCustomerDataContainer();
		// The user with id 1, passed to the calls that take an AppUser.
		user = CustomerDb.admin();
	}

	/** Ids of a point of measure with one of each child, made through the front end's calls. */
	private static final class Tree {
		/**
		 * Built in dependency order, since each child needs its parent's id: asset, then point,
		 * then the static and dynamic points, their constants, the parameter, the frequency set
		 * and its detail.
		 */
		final int asset, pom, st, stc, dyn, par, dcc, fs, det;

		Tree(String name) throws Exception {
			// One time value is shared by the static, dynamic and parameter inserts.
			long now = System.currentTimeMillis();
			asset = readable(name, 1, 0);
			// Passes type and sensor 0 and false, and the first test shows the point then holds
			// exactly one static point, the one inserted next.
			pom = id(cdm.insertPointOfMeasure(name + " pom", "", asset, 1, "", 0, 0, false, user));
			st = id(cdm.insertPointOfMeasureStatic(name + " st", "", 1, 1, "", pom, 1, 1, 0, true, 1, now));
			stc = id(cdm.insertPointOfMeasureStaticCalcConstant(st, "k", 1, 2.5f, "a"));
			dyn = id(cdm.insertPointOfMeasureDynamic(name + " dyn", "", 1, pom, 2, 0, "", 1, 1, 1, 1, 1, 1, true, 1, now));
			par = id(cdm.insertPointOfMeasureDynParam(name + " par", "", 1, 1, "", 1, dyn, 1, true, true, 1, now));
			dcc = id(cdm.insertPointOfMeasureDynamicCalcConstant(dyn, "dk", 1, 3.5f, "b"));
			// The frequency set's id also keys the detail insert on the next line.
			fs = id(cdm.insertPointOfMeasureDynFreqSet(1, 0, dyn));
			det = id(cdm.insertPointOfMeasureDynFreqSetDet(fs, "BPFO", 12.5f, 3));
		}
	}

	@Test
	void pointWithStaticDynamicParamFreqSetAndConstants() throws Exception {
		Tree t = new Tree("J11 point");
		// The point's row stores the readable id, not the asset id, so the readable id is looked
		// up through the container's readable map, which is keyed by asset id.
		int readableId = cdc.getAssetReadableMap().get(t.asset).getAssetReadableId();
		// value is compared against typed literals: ids match as Integer, COUNT(*) as Long (1L)
		// and float columns as Float (12.5f), so a literal of the wrong type fails even when the
		// numbers agree.
		assertEquals(readableId, value("SELECT assetreadable FROM pointofmeasure WHERE id = ?", t.pom));
		assertEquals(t.pom, value("SELECT pointofmeasure FROM pointofmeasurestatic WHERE id = ?", t.st));
		assertEquals(t.st, value("SELECT pointofmeasurestatic FROM pointofmeasurestatcalcconstantlist WHERE id = ?", t.stc));
		assertEquals(t.pom, value("SELECT pointofmeasure FROM pointofmeasuredynamic WHERE id = ?", t.dyn));
		assertEquals(t.dyn, value("SELECT pointofmeasuredynamic FROM pointofmeasuredynparam WHERE id = ?", t.par));
		assertEquals(t.dyn, value("SELECT pointofmeasuredynamic FROM pointofmeasuredyncalcconstantlist WHERE id = ?", t.dcc));
		assertEquals(t.dyn, value("SELECT pointofmeasuredynamic FROM pointofmeasuredynfreqset WHERE id = ?", t.fs));
		// The detail row is found by its frequency set, not by its own id.
		assertEquals(12.5f, value("SELECT frequency FROM pointofmeasuredynfreqsetdet WHERE pointofmeasuredynfreqset = ?", t.fs));
		// The same checks run before and after a reload. The first run proves the inserts updated
		// the cache, the second that the rows load back with the same links.
		Runnable cached = () -> {
			assertTrue(cdc.getAssetReadableMap().get(t.asset).getPointsOfMeasureIdList().contains(t.pom));
			// Set.of equality demands exactly one static point, so nothing else was added under
			// the point.
			assertEquals(Set.of(t.st), cdc.getPointOfMeasureMap().get(t.pom).getStaticPointsIdList());
			assertEquals(Set.of(t.dyn), cdc.getPointOfMeasureMap().get(t.pom).getDynamicPointsIdList());
			assertEquals(2.5f, cdc.getPointOfMeasureStaticMap().get(t.st).getPointOfMeasureStaticCalcConstantList().get(t.stc).getValue());
			PointOfMeasureDynamic dyn = cdc.getPointOfMeasureDynamicMap().get(t.dyn);
			assertEquals(Set.of(t.par), dyn.getDynParamIdList());
			assertEquals(3.5f, dyn.getPointOfMeasureDynamicCalcConstantList().get(t.dcc).getValue());
			assertEquals(Set.of(t.fs), dyn.getDynFreqSetIdList());
			assertEquals(12.5f, cdc.getPointOfMeasureDynFreqSetMap().get(t.fs).getDynFreqSetDetList().get(t.det).getFrequency());
		};
		cached.run();
		reload();
		cached.run();
	}

	@Test
	void copiesSensorModelCapabilitiesIntoPoints() throws Exception {
		// A sensor model with one static and one dynamic capability, two parameters on the dynamic
		// one and a calc constant on each; the point insert copies from it.
		int model = id(cdm.insertAssetSensorModel("J11 model", "", 2, 0));
		int stCap = id(cdm.insertSensorModelStaticCapability("J11 temp", "", 2, 3, model, 5));
		cdm.insertSensorModelStaticCalcConstant(stCap, "J11 sk", 1, 1.5f, "s");
		int dynCap = id(cdm.insertSensorModelDynamicCapability("J11 vib", "", model, 6, 1, 2, 1, 3, 4, 2));
		cdm.insertAssetSensorModelDynParam("RMS", "rms", 1, 2, 1, dynCap, 1);
		cdm.insertAssetSensorModelDynParam("Gain", "gain", 0, 0, 1, dynCap, 2);
		cdm.insertSensorModelDynCalcConstant(dynCap, "J11 dk", 1, 2.5f, "d");
		int type = id(cdm.insertAssetDataReaderType("J11 type", ""));
		int sensor = id(cdm.insertAssetSensor(type, "J11 sensor", "", model));
		int asset = readable("J11 copy", 1, 0);
		// Given the data reader type, the sensor and true, the insert copies the model's
		// capabilities into new static and dynamic points under the point.
		int pom = id(cdm.insertPointOfMeasure("J11 copy pom", "", asset, 1, "", type, sensor, true, user));

		// The copied static point keeps the capability's name and values and links back to the
		// sensor model.
		assertEquals(1L, value("SELECT COUNT(*) FROM pointofmeasurestatic WHERE pointofmeasure = ? AND name = 'J11 temp'"
				+ " AND magnitude = 2 AND unit = 3 AND technique = 2 AND assetsensormodel = ?", pom, model));
		assertEquals(1L, value("SELECT COUNT(*) FROM pointofmeasuredynamic WHERE pointofmeasure = ? AND name = 'J11 vib'"
				+ " AND technique = 2 AND assetsensormodel = ? AND wfunit = 2 AND spmagnitude = 3 AND spunit = 4"
				+ " AND sptypedetection = 2", pom, model));
		// GROUP_CONCAT ordered by name gives one string for both copied parameters, showing each
		// kept its own visible flag: Gain 0 and RMS 1.
		assertEquals("Gain:0,RMS:1", value("SELECT GROUP_CONCAT(p.name, ':', p.visible ORDER BY p.name) FROM"
				+ " pointofmeasuredynparam p JOIN pointofmeasuredynamic d ON d.id = p.pointofmeasuredynamic"
				+ " WHERE d.pointofmeasure = ?", pom));
		assertEquals(1.5f, value("SELECT c.value FROM pointofmeasurestatcalcconstantlist c JOIN pointofmeasurestatic s"
				+ " ON s.id = c.pointofmeasurestatic WHERE s.pointofmeasure = ? AND c.name = 'J11 sk'", pom));
		assertEquals(2.5f, value("SELECT c.value FROM pointofmeasuredyncalcconstantlist c JOIN pointofmeasuredynamic d"
				+ " ON d.id = c.pointofmeasuredynamic WHERE d.pointofmeasure = ? AND c.name = 'J11 dk'", pom));
		Runnable cached = () -> {
			Map<String, PointOfMeasureStatic> statics = statics(pom);
			Map<String, PointOfMeasureDynamic> dynamics = dynamics(pom);
			assertEquals(Set.of("J11 temp"), statics.keySet());
			assertEquals(Set.of("J11 vib"), dynamics.keySet());
			assertEquals(1.5f, statics.get("J11 temp").getPointOfMeasureStaticCalcConstantList().values().iterator().next().getValue());
			PointOfMeasureDynamic vib = dynamics.get("J11 vib");
			assertEquals(4, vib.getSpUnit());
			assertEquals("d", vib.getPointOfMeasureDynamicCalcConstantList().values().iterator().next().getValueText());
			// The cached flags match the rows: visible 0 loads as false and 1 as true.
			assertEquals(Map.of("Gain", false, "RMS", true), vib.getDynParamIdList().stream()
					.map(cdc.getPointOfMeasureDynParamMap()::get)
					.collect(Collectors.toMap(PointOfMeasureDynParam::getName, PointOfMeasureDynParam::isVisible)));
		};
		cached.run();
		reload();
		cached.run();

		// Updating with the same sensor and the extra true copies the capabilities again. The new
		// copies are named with a (1) suffix, so J11 temp becomes J11 temp(1), and the point's
		// static count goes from 1 to 2.
		assertNotNull(cdm.updatePointOfMeasure(pom, "J11 copy pom", "", 1, "", type, sensor, true, true, user));
		assertEquals(2L, value("SELECT COUNT(*) FROM pointofmeasurestatic WHERE pointofmeasure = ?", pom));
		assertEquals(Set.of("J11 temp", "J11 temp(1)"), statics(pom).keySet());
		assertEquals(Set.of("J11 vib", "J11 vib(1)"), dynamics(pom).keySet());
		// The second dynamic copy again brings both parameters.
		assertEquals(2, dynamics(pom).get("J11 vib(1)").getDynParamIdList().size());
	}

	@Test
	void updatesReachDatabaseAndCache() throws Exception {
		Tree t = new Tree("J11 update");
		long now = System.currentTimeMillis();
		// The false flags are stored as active 0 (and visible 0 for the parameter).
		assertNotNull(cdm.updatePointOfMeasure(t.pom, "J11 pom 2", "", 3, "", 0, 0, false, false, user));
		assertNotNull(cdm.updatePointOfMeasureStatic(t.st, "J11 st 2", "", 2, 2, "", 3, 2, 0, false, 1, now));
		assertNotNull(cdm.updatePointOfMeasureDynamic(t.dyn, "J11 dyn 2", "", 2, 3, 0, "", 2, 2, 2, 2, 2, 2, false, 1, now));
		assertNotNull(cdm.updatePointOfMeasureDynParam(t.par, "J11 par 2", "", 2, 2, "", 2, 3, false, false, user));
		assertNotNull(cdm.updatePointOfMeasureStaticCalcConstant(t.stc, t.st, "k2", 1, 4.5f, "a2"));
		assertNotNull(cdm.updatePointOfMeasureDynamicCalcConstant(t.dcc, t.dyn, "dk2", 1, 5.5f, "b2"));
		// The last argument lands in the bearingref column, checked as 9 below.
		assertNotNull(cdm.updatePointOfMeasureDynFreqSet(t.fs, 1, 9));
		assertNotNull(cdm.updatePointOfMeasureDynFreqSetDet(t.det, t.fs, "BPFI", 20.5f, 2));

		// Each query filters on active = 0, so a row that kept active 1 returns null and the check
		// fails.
		assertEquals("J11 pom 2", value("SELECT name FROM pointofmeasure WHERE id = ? AND active = 0", t.pom));
		assertEquals("J11 st 2", value("SELECT name FROM pointofmeasurestatic WHERE id = ? AND active = 0", t.st));
		assertEquals("J11 dyn 2", value("SELECT name FROM pointofmeasuredynamic WHERE id = ? AND active = 0", t.dyn));
		assertEquals("J11 par 2", value("SELECT name FROM pointofmeasuredynparam WHERE id = ? AND active = 0 AND visible = 0", t.par));
		assertEquals(4.5f, value("SELECT value FROM pointofmeasurestatcalcconstantlist WHERE id = ?", t.stc));
		assertEquals(5.5f, value("SELECT value FROM pointofmeasuredyncalcconstantlist WHERE id = ?", t.dcc));
		assertEquals(9, value("SELECT bearingref FROM pointofmeasuredynfreqset WHERE id = ?", t.fs));
		assertEquals(20.5f, value("SELECT frequency FROM pointofmeasuredynfreqsetdet WHERE id = ?", t.det));
		Runnable cached = () -> {
			assertEquals("J11 pom 2", cdc.getPointOfMeasureMap().get(t.pom).getName());
			assertFalse(cdc.getPointOfMeasureMap().get(t.pom).isActive());
			PointOfMeasureStatic st = cdc.getPointOfMeasureStaticMap().get(t.st);
			assertEquals("J11 st 2", st.getName());
			assertFalse(st.isActive());
			assertEquals(4.5f, st.getPointOfMeasureStaticCalcConstantList().get(t.stc).getValue());
			PointOfMeasureDynamic dyn = cdc.getPointOfMeasureDynamicMap().get(t.dyn);
			assertEquals("J11 dyn 2", dyn.getName());
			assertFalse(dyn.isActive());
			assertEquals(5.5f, dyn.getPointOfMeasureDynamicCalcConstantList().get(t.dcc).getValue());
			PointOfMeasureDynParam par = cdc.getPointOfMeasureDynParamMap().get(t.par);
			assertEquals("J11 par 2", par.getName());
			assertFalse(par.isActive());
			assertFalse(par.isVisible());
			assertEquals(9, cdc.getPointOfMeasureDynFreqSetMap().get(t.fs).getBearingRef());
			assertEquals(20.5f, cdc.getPointOfMeasureDynFreqSetMap().get(t.fs).getDynFreqSetDetList().get(t.det).getFrequency());
		};
		cached.run();
		reload();
		cached.run();
	}

	@Test
	void removingChildrenOneByOne() throws Exception {
		Tree t = new Tree("J11 children");
		// Children go first, each call given the child id and its parent id, with the frequency
		// set detail before its set. The constant and frequency set removals return a boolean,
		// while the parameter removal returns the text Ok.
		assertTrue(cdm.removePointOfMeasureDynFreqSetDet(t.det, t.fs));
		assertTrue(cdm.removePointOfMeasureDynFreqSet(t.fs, t.dyn));
		assertTrue(cdm.removePointOfMeasureDynamicCalcConstant(t.dcc, t.dyn));
		assertTrue(cdm.removePointOfMeasureStaticCalcConstant(t.stc, t.st));
		assertEquals("Ok", cdm.removePointOfMeasureDynParam(t.par, t.dyn));

		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasuredynfreqsetdet WHERE id = ?", t.det));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasuredynfreqset WHERE id = ?", t.fs));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasuredyncalcconstantlist WHERE id = ?", t.dcc));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasurestatcalcconstantlist WHERE id = ?", t.stc));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasuredynparam WHERE id = ?", t.par));
		// The dynamic point itself is still there: removing its children leaves the parent row.
		assertEquals(1L, value("SELECT COUNT(*) FROM pointofmeasuredynamic WHERE id = ?", t.dyn));
		Runnable cached = () -> {
			PointOfMeasureDynamic dyn = cdc.getPointOfMeasureDynamicMap().get(t.dyn);
			assertTrue(dyn.getDynFreqSetIdList().isEmpty());
			assertTrue(dyn.getDynParamIdList().isEmpty());
			assertTrue(dyn.getPointOfMeasureDynamicCalcConstantList().isEmpty());
			assertFalse(cdc.getPointOfMeasureDynFreqSetMap().containsKey(t.fs));
			assertFalse(cdc.getPointOfMeasureDynParamMap().containsKey(t.par));
			assertTrue(cdc.getPointOfMeasureStaticMap().get(t.st).getPointOfMeasureStaticCalcConstantList().isEmpty());
		};
		cached.run();
		reload();
		cached.run();

		// With their children gone, the dynamic and static points are removed, each given the
		// point id as parent.
		assertEquals("Ok", cdm.removePointOfMeasureDynamic(t.dyn, t.pom));
		assertEquals("Ok", cdm.removePointOfMeasureStatic(t.st, t.pom));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasuredynamic WHERE id = ?", t.dyn));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasurestatic WHERE id = ?", t.st));
		Runnable emptied = () -> {
			assertTrue(cdc.getPointOfMeasureMap().get(t.pom).getStaticPointsIdList().isEmpty());
			assertTrue(cdc.getPointOfMeasureMap().get(t.pom).getDynamicPointsIdList().isEmpty());
			assertFalse(cdc.getPointOfMeasureStaticMap().containsKey(t.st));
			assertFalse(cdc.getPointOfMeasureDynamicMap().containsKey(t.dyn));
		};
		emptied.run();
		reload();
		emptied.run();
	}

	@Test
	void removingPointTakesItsChildrenAndConstants() throws Exception {
		Tree t = new Tree("J11 removed");
		// One call with the point and its asset removes the point and its static and dynamic
		// points, with their parameters and constants, from both the tables and the cache.
		assertEquals("Ok", cdm.removePointOfMeasure(t.pom, t.asset));

		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasure WHERE id = ?", t.pom));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasurestatic WHERE pointofmeasure = ?", t.pom));
		// Child tables are counted by parent id, so any row left under the removed parents is
		// caught.
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasurestatcalcconstantlist WHERE pointofmeasurestatic = ?", t.st));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasuredynamic WHERE pointofmeasure = ?", t.pom));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasuredynparam WHERE pointofmeasuredynamic = ?", t.dyn));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasuredyncalcconstantlist WHERE pointofmeasuredynamic = ?", t.dyn));
		Runnable cached = () -> {
			// The asset no longer lists the point.
			assertFalse(cdc.getAssetReadableMap().get(t.asset).getPointsOfMeasureIdList().contains(t.pom));
			assertFalse(cdc.getPointOfMeasureMap().containsKey(t.pom));
			assertFalse(cdc.getPointOfMeasureStaticMap().containsKey(t.st));
			assertFalse(cdc.getPointOfMeasureDynamicMap().containsKey(t.dyn));
			assertFalse(cdc.getPointOfMeasureDynParamMap().containsKey(t.par));
		};
		cached.run();
		reload();
		cached.run();
	}

	/**
	 * Maps the point's static points by name in a TreeMap. Two points with the same name would
	 * keep only the last, so the checks rely on copies having distinct names such as the (1)
	 * suffix.
	 */
	private static Map<String, PointOfMeasureStatic> statics(int pom) {
		Map<String, PointOfMeasureStatic> byName = new TreeMap<>();
		for (int id : cdc.getPointOfMeasureMap().get(pom).getStaticPointsIdList())
			byName.put(cdc.getPointOfMeasureStaticMap().get(id).getName(), cdc.getPointOfMeasureStaticMap().get(id));
		return byName;
	}

	/**
	 * Same as statics, for the dynamic points.
	 */
	private static Map<String, PointOfMeasureDynamic> dynamics(int pom) {
		Map<String, PointOfMeasureDynamic> byName = new TreeMap<>();
		for (int id : cdc.getPointOfMeasureMap().get(pom).getDynamicPointsIdList())
			byName.put(cdc.getPointOfMeasureDynamicMap().get(id).getName(), cdc.getPointOfMeasureDynamicMap().get(id));
		return byName;
	}
}
