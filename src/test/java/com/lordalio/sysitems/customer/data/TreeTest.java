/*
 * Checks tree operations of CustomerDataManager: copying a node under another node, finding the
 * plant branch of an item, and disabling a node together with everything below it. Each test
 * starts from a new plant, so copies and disables never touch the seeded location 1 (Pump House,
 * with Pump 1 and its Temperature point). Copies are checked with SQL joins on the new rows and
 * through the manager's getters. Disables are checked in two passes with a reload between them.
 * The helper node is also used by SurveyTest.
 */
package com.lordalio.sysitems.customer.data;

import static com.lordalio.sysitems.customer.data.CustomerDb.admin;
import static com.lordalio.sysitems.customer.data.CustomerDb.id;
import static com.lordalio.sysitems.customer.data.CustomerDb.reload;
import static com.lordalio.sysitems.customer.data.CustomerDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.utils.Constants.TypeTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Tree views and actions: plant branch of an item, disable a node with its subtree, copy a node. */
class TreeTest {

	/**
	 * Creation time given to every new plant and location.
	 */
	private static final long NOW = 1714557600000L;

	@Test
	void copiedLocationShowsItsBranchAndIsDisabledWithItsSubtree() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int plant = plant("T19 Plant");
		assertEquals("Ok", cdm.copyTreeNode(TypeTreeNode.LOCATION, 1, TypeTreeNode.PLANT, plant, admin()));
		// The new plant holds only the copied location, so the first id of each list is the copied
		// item.
		Location loc = cdm.getLocationById(cdm.getPlantManager().find(plant).getLocationIdList().iterator().next());
		AssetReadable asset = cdm.getAssetReadableByAssetId(loc.getAssetIdList().iterator().next());
		int pom = asset.getPointsOfMeasureIdList().iterator().next();
		int stat = cdm.getPointOfMeasureById(pom).getStaticPointsIdList().iterator().next();
		int dyn = cdm.getPointOfMeasureById(pom).getDynamicPointsIdList().iterator().next();
		int param = cdm.getPointOfMeasureDynamicById(dyn).getDynParamIdList().iterator().next();
		assertEquals("Pump House|Pump 1|Temperature", value("SELECT CONCAT(l.name, '|', a.name, '|', s.name) FROM location l"
				+ " JOIN assetreadable ar ON ar.location = l.id JOIN asset a ON a.id = ar.asset JOIN pointofmeasure p"
				+ " ON p.assetreadable = ar.id JOIN pointofmeasurestatic s ON s.pointofmeasure = p.id WHERE s.id = ?", stat));
		// value returns the comparison as text, so "1" means the copied safe alarm has maxval 10.
		assertEquals("1", value("SELECT maxval = 10 FROM alarmstaticpointsafe WHERE pointofmeasurestatic = ?", stat));

		// The branch runs plant, location, asset, point of measure, static point, with exactly one
		// node at each level.
		assertEquals(List.of(plant, loc.getId(), asset.getAssetId(), pom, stat),
				path(cdm.getPlantBranchByItem("StaticPointOfMeasure", stat), 5));

		// Disabling the location must cascade down to the static point and to the dynamic
		// parameter under the same point of measure.
		cdm.disableTreeNode(TypeTreeNode.LOCATION, loc.getId(), admin());
		for (int pass = 0; pass < 2; pass++) {
			assertEquals("0|0|0|0", value("SELECT CONCAT(l.active, '|', ar.active, '|', p.active, '|', s.active) FROM location l"
					+ " JOIN assetreadable ar ON ar.location = l.id JOIN pointofmeasure p ON p.assetreadable = ar.id"
					+ " JOIN pointofmeasurestatic s ON s.pointofmeasure = p.id WHERE s.id = ?", stat));
			assertFalse(cdm.getLocationById(loc.getId()).isActive());
			assertFalse(cdm.getAssetReadableByAssetId(asset.getAssetId()).isActive());
			assertFalse(cdm.getPointOfMeasureStaticById(stat).isActive());
			assertEquals("0", value("SELECT active FROM pointofmeasuredynparam WHERE id = ?", param));
			assertFalse(cdm.getPointOfMeasureDynParamById(param).isActive());
			// With its only location disabled, the plant's node in the location tree has no
			// children.
			assertTrue(((JSONArray) node(cdm.getLocationTreeJSON(), plant).get("childs")).isEmpty());
			reload();
		}
	}

	@Test
	void copyIsRefusedForIncompatibleNodeTypes() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		// Row counts taken before the refused copies, to show afterwards that nothing was half
		// copied.
		String before = value("SELECT CONCAT((SELECT COUNT(*) FROM location), '|', (SELECT COUNT(*) FROM asset))");
		// Refused pairs: a location under an asset, a plant under a plant, and an asset under a
		// plant.
		assertEquals("error.copyincompatibletypes",
				cdm.copyTreeNode(TypeTreeNode.LOCATION, 1, TypeTreeNode.ASSETREADABLE, 1, admin()));
		assertEquals("error.copyincompatibletypes", cdm.copyTreeNode(TypeTreeNode.PLANT, 1, TypeTreeNode.PLANT, 1, admin()));
		assertEquals("error.copyincompatibletypes",
				cdm.copyTreeNode(TypeTreeNode.ASSETREADABLE, 1, TypeTreeNode.PLANT, 1, admin()));
		assertEquals(before, value("SELECT CONCAT((SELECT COUNT(*) FROM location), '|', (SELECT COUNT(*) FROM asset))"));
	}

	@Test
	void copiesNestUnderLocationsAndAssetsAndClimbTheirBranch() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		AppUser user = admin();
		int plant = plant("T19 Nest");
		int hall = id(cdm.insertLocation("T19 Hall", "", 1, 0, plant, "t19-h", true, 1, NOW));
		int box = id(cdm.insertLocation("T19 Box", "", 2, 0, plant, "t19-b", true, 1, NOW));
		// Copies box into hall; the copy inner is hall's first child.
		cdm.copyTreeNode(TypeTreeNode.LOCATION, box, TypeTreeNode.LOCATION, hall, user);
		int inner = cdm.getLocationById(hall).getChildren().iterator().next();
		cdm.copyTreeNode(TypeTreeNode.ASSETREADABLE, 1, TypeTreeNode.LOCATION, inner, user);
		int pump = cdm.getLocationById(inner).getAssetIdList().iterator().next();
		// Copying pump into its own location again gives a second asset named Pump 1(2), so the
		// names in one location stay distinct.
		cdm.copyTreeNode(TypeTreeNode.ASSETREADABLE, pump, TypeTreeNode.LOCATION, inner, user);
		// Copying an asset onto itself makes the copy a component whose parent is the asset.
		cdm.copyTreeNode(TypeTreeNode.ASSETREADABLE, pump, TypeTreeNode.ASSETREADABLE, pump, user);
		int part = cdm.getAssetReadableByAssetId(pump).getComponentIdList().iterator().next();

		// A nested location stores its parent and 0 as plant.
		assertEquals(hall + "|0|T19 Box", value("SELECT CONCAT(parent, '|', plant, '|', name) FROM location WHERE id = ?", inner));
		assertEquals(pump + "|Pump 1", value("SELECT CONCAT(parent, '|', name) FROM asset WHERE id = ?", part));
		List<String> names = new ArrayList<>();
		for (int a : cdm.getLocationById(inner).getAssetIdList())
			names.add(cdm.getAssetReadableByAssetId(a).getName());
		// Sorted so the check does not depend on the order of the id list.
		names.sort(null);
		assertEquals(List.of("Pump 1", "Pump 1(2)"), names);

		// The branch of the component climbs through both nested locations: plant, hall, inner,
		// pump, part.
		assertEquals(List.of(plant, hall, inner, pump, part), path(cdm.getPlantBranchByItem("AssetReadable", part), 5));
		// For the Survey item type the first element of the branch is null.
		assertNull(cdm.getPlantBranchByItem("Survey", 1).get(0));
	}

	@Test
	void disabledPlantDisablesItsLocations() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int plant = plant("T19 Off");
		int hall = id(cdm.insertLocation("T19 Off Hall", "", 1, 0, plant, "t19-o", true, 1, NOW));
		// Disabling the plant must also set its location inactive, both in the database and in
		// memory.
		cdm.disableTreeNode(TypeTreeNode.PLANT, plant, admin());
		for (int pass = 0; pass < 2; pass++) {
			assertEquals("0|0", value("SELECT CONCAT(p.active, '|', l.active) FROM plant p JOIN location l ON l.plant = p.id"
					+ " WHERE l.id = ?", hall));
			assertFalse(cdm.getPlantManager().find(plant).isActive());
			assertFalse(cdm.getLocationById(hall).isActive());
			reload();
		}
	}

	/**
	 * Inserts an active plant and returns its id, with the given name also passed as the fourth
	 * argument.
	 */
	private static int plant(String name) throws Exception {
		return id(TestProgram.cdm().getPlantManager().insert(name, null, "ES", name, true, 1, NOW));
	}

	/**
	 * Searches only the given level, not the levels below it; a missing id fails the test with the
	 * whole level in the message instead of returning null.
	 */
	static JSONObject node(JSONArray tree, int id) {
		for (Object o : tree)
			if (id(o) == id)
				return (JSONObject) o;
		throw new AssertionError("no node " + id + " in " + tree);
	}

	/** The ids down a branch, each level holding a single child. */
	private static List<Integer> path(JSONArray branch, int depth) {
		List<Integer> ids = new ArrayList<>();
		JSONArray level = branch;
		for (int i = 0; i < depth; i++) {
			// Each level must hold exactly one node, otherwise the path would not be defined; the
			// failure message prints the whole branch.
			assertEquals(1, level.size(), branch.toString());
			ids.add(id(level.get(0)));
			// Steps down into the single node's children for the next level.
			level = (JSONArray) ((JSONObject) level.get(0)).get("childs");
		}
		return ids;
	}
}
