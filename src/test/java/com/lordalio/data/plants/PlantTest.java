/*
 * Tests plants and locations against both the database and the in-memory cache. Each test creates
 * its own "P9" plants and locations through the data manager and its plant manager, then checks
 * SQL values and cached objects. Many checks run in a two-pass loop that ends with reload(). The
 * first pass sees the cache as updated in place; the second sees it rebuilt from the database.
 * Seed plant 1, location 1 and static point 1, which has readings, serve the validation and
 * refusal tests. The private helpers insert raw workspace rows and walk the location tree JSON.
 */
package com.lordalio.data.plants;

import static com.lordalio.sysitems.customer.data.CustomerDb.admin;
import static com.lordalio.sysitems.customer.data.CustomerDb.id;
import static com.lordalio.sysitems.customer.data.CustomerDb.reload;
import static com.lordalio.sysitems.customer.data.CustomerDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sysitems.customer.data.CustomerDataManager;
import com.lordalio.sysitems.utils.Constants.TypeTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Plants and locations: create, update, delete with cascade; location tree. */
class PlantTest {

	/**
	 * Fixed timestamp passed as the time argument of every insert and update, so rows do not
	 * depend on the clock.
	 */
	private static final long NOW = 1714557600000L;

	@Test
	void plantAndLocationsAreCreatedUpdatedShownAndRemoved() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		CommonPlantManager pm = cdm.getPlantManager();
		int plant = id(pm.insert("P9 Plant", "Road 9", "ES", "p9", true, 1, NOW));
		// The hall hangs on the plant (parent 0, plant id), and the room hangs on the hall (parent
		// hall, plant 0).
		int hall = id(cdm.insertLocation("P9 Hall", "hall", 1, 0, plant, "p9-l1", true, 1, NOW));
		int room = id(cdm.insertLocation("P9 Room", "room", 1, hall, 0, "p9-l2", true, 1, NOW));
		// Update passes a null address and changes the country from ES to FR; the returned map
		// carries the new name.
		assertEquals("P9 Plant B", pm.update(plant, "P9 Plant B", null, "FR", "p9", true, 1, NOW).get("name"));
		assertEquals("P9 Room B", cdm.updateLocation(room, "P9 Room B", "room", 1, hall, 0, "p9-l2", true, 1, NOW).get("name"));

		// Pass 0 checks the cache as updated in place; pass 1 checks it after the reload at the
		// end of pass 0.
		for (int pass = 0; pass < 2; pass++) {
			assertEquals("P9 Plant B|FR", value("SELECT CONCAT(name, '|', country) FROM plant WHERE id = ?", plant));
			assertEquals("P9 Room B|" + hall, value("SELECT CONCAT(name, '|', parent) FROM location WHERE id = ?", room));
			assertEquals("FR", pm.find(plant).getCountry());
			// Top-level tree nodes are plants; only() also asserts that the plant has exactly one
			// child, the hall, and that the hall has exactly one child, the room.
			JSONObject hallNode = only(node(cdm.getLocationTreeJSON(), plant));
			assertEquals(hall, id(hallNode));
			assertEquals("P9 Room B", only(hallNode).get("name"));
			reload();
		}

		// Workspaces 9009 and 9010 are tied to the plant and to the room, so the removal must also
		// delete workspaces linked anywhere in the plant's subtree, along with their widgets.
		workspace(9009, "user2plantworkspace(user, plant, userworkspace)", plant);
		workspace(9010, "user2locationworkspace(user, location, userworkspace)", room);
		assertEquals("Ok", pm.remove(plant));
		for (int pass = 0; pass < 2; pass++) {
			// value returns text, so the sum of the three counts is compared with "0".
			assertEquals("0", value("SELECT (SELECT COUNT(*) FROM location WHERE id IN (?, ?))"
					+ " + (SELECT COUNT(*) FROM userworkspace WHERE id IN (9009, 9010))"
					+ " + (SELECT COUNT(*) FROM userworkspacewidget WHERE userworkspace IN (9009, 9010))", hall, room));
			assertNull(value("SELECT id FROM plant WHERE id = ?", plant));
			assertNull(pm.find(plant));
			assertNull(cdm.getLocationById(hall));
			assertNull(cdm.getLocationById(room));
			reload();
		}
	}

	@Test
	void plantNeedsNameCountryAndTagId() throws Exception {
		CommonPlantManager pm = TestProgram.cdm().getPlantManager();
		// Each refused call carries a message key: empty name, null country, and empty tag id on
		// an update of seed plant 1.
		assertEquals("error.items.plant.required.name", assertThrows(InvalidArgumentException.class,
				() -> pm.insert("", "a", "ES", "t", true, 1, NOW)).getMessageKey());
		assertEquals("error.items.plant.required.country", assertThrows(InvalidArgumentException.class,
				() -> pm.insert("P9 None", "a", null, "t", true, 1, NOW)).getMessageKey());
		assertEquals("error.items.plant.required.tagid", assertThrows(InvalidArgumentException.class,
				() -> pm.update(1, "North Plant", "Road 1", "ES", "", true, 1, NOW)).getMessageKey());
		// A refused insert writes no row, and a refused update leaves plant 1's stored tag id
		// unchanged.
		assertEquals("0", value("SELECT COUNT(*) FROM plant WHERE name = 'P9 None'"));
		assertEquals("plant-1", value("SELECT tagid FROM plant WHERE id = 1"));
	}

	@Test
	void locationTreeKeepsActiveLocationsInSortOrder() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int plant = id(cdm.getPlantManager().insert("P9 Sorted", null, "ES", "p9s", true, 1, NOW));
		// Inserted out of order (sort order 2 before 1), plus an inactive location with sort order
		// 3.
		int second = id(cdm.insertLocation("P9 Second", "", 2, 0, plant, "p9s-2", true, 1, NOW));
		int first = id(cdm.insertLocation("P9 First", "", 1, 0, plant, "p9s-1", true, 1, NOW));
		int off = id(cdm.insertLocation("P9 Off", "", 3, 0, plant, "p9s-3", false, 1, NOW));

		JSONArray childs = (JSONArray) node(cdm.getLocationTreeJSON(), plant).get("childs");
		// The tree lists active children by sort order and drops the inactive one.
		assertEquals(List.of(first, second), ids(childs));
		assertFalse(ids(cdm.getLocationListJson()).contains(off));
		// The inactive location stays in the plant's id list; only the JSON views leave it out.
		assertTrue(cdm.getPlantManager().find(plant).getLocationIdList().contains(off));
	}

	@Test
	void movedLocationChangesPlantAndParentsWithComputedSortOrder() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int plant = id(cdm.getPlantManager().insert("P9 Move", null, "ES", "p9m", true, 1, NOW));
		int a = id(cdm.insertLocation("P9 A", "", 4, 0, plant, "p9m-a", true, 1, NOW));
		int b = id(cdm.insertLocation("P9 B", "", 5, 0, plant, "p9m-b", true, 1, NOW));

		// Moving b under a passes sort order 0, parent a and plant 0.
		cdm.updateLocation(b, "P9 B", "", 0, a, 0, "p9m-b", true, 1, NOW);
		for (int pass = 0; pass < 2; pass++) {
			// Stored values are 1 as a's sole child and, in the second move, 5 beside a at 4,
			// matching one past the highest sibling sort order.
			assertEquals(a + "|0|1", value("SELECT CONCAT(parent, '|', plant, '|', sortorder) FROM location WHERE id = ?", b));
			// With plant 0, b leaves the plant's top-level list, which now holds only a.
			assertEquals(List.of(a), new ArrayList<>(cdm.getPlantManager().find(plant).getLocationIdList()));
			assertTrue(cdm.getLocationById(a).getChildren().contains(b));
			reload();
		}

		cdm.updateLocation(b, "P9 B", "", 0, 0, plant, "p9m-b", true, 1, NOW);
		for (int pass = 0; pass < 2; pass++) {
			assertEquals("0|" + plant + "|5", value("SELECT CONCAT(parent, '|', plant, '|', sortorder) FROM location WHERE id = ?", b));
			assertTrue(cdm.getPlantManager().find(plant).getLocationIdList().contains(b));
			assertFalse(cdm.getLocationById(a).getChildren().contains(b));
			reload();
		}
	}

	@Test
	void removedLocationTakesItsSubtreeRows() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int plant = id(cdm.getPlantManager().insert("P9 Cascade", null, "ES", "p9c", true, 1, NOW));
		int hall = id(cdm.insertLocation("P9 C Hall", "", 1, 0, plant, "p9c-1", true, 1, NOW));
		int room = id(cdm.insertLocation("P9 C Room", "", 1, hall, 0, "p9c-2", true, 1, NOW));
		// Copying asset readable 1 into the room gives the subtree an asset with a point of
		// measure, static and dynamic points and a parameter to check the cascade against.
		cdm.copyTreeNode(TypeTreeNode.ASSETREADABLE, 1, TypeTreeNode.LOCATION, room, admin());
		// iterator().next() takes one id from each list and throws NoSuchElementException if the
		// copy produced none.
		int asset = cdm.getLocationById(room).getAssetIdList().iterator().next();
		int pom = cdm.getAssetReadableByAssetId(asset).getPointsOfMeasureIdList().iterator().next();
		int stat = cdm.getPointOfMeasureById(pom).getStaticPointsIdList().iterator().next();
		int dyn = cdm.getPointOfMeasureById(pom).getDynamicPointsIdList().iterator().next();
		int param = cdm.getPointOfMeasureDynamicById(dyn).getDynParamIdList().iterator().next();

		// Only the hall is removed; the room and everything under it must go with it.
		assertEquals("Ok", cdm.removeLocation(hall));
		for (int pass = 0; pass < 2; pass++) {
			// The alarmstaticpointsafe rows of the copied static point are counted too, so they
			// must be deleted as well.
			assertEquals("0", value("SELECT (SELECT COUNT(*) FROM location WHERE id IN (?, ?))"
					+ " + (SELECT COUNT(*) FROM asset WHERE id = ?) + (SELECT COUNT(*) FROM assetreadable WHERE asset = ?)"
					+ " + (SELECT COUNT(*) FROM pointofmeasure WHERE id = ?) + (SELECT COUNT(*) FROM pointofmeasurestatic WHERE id = ?)"
					+ " + (SELECT COUNT(*) FROM alarmstaticpointsafe WHERE pointofmeasurestatic = ?)"
					+ " + (SELECT COUNT(*) FROM pointofmeasuredynamic WHERE id = ?)"
					+ " + (SELECT COUNT(*) FROM pointofmeasuredynparam WHERE id = ?)",
					hall, room, asset, asset, pom, stat, stat, dyn, param));
			assertTrue(cdm.getPlantManager().find(plant).getLocationIdList().isEmpty());
			assertNull(cdm.getLocationById(room));
			assertNull(cdm.getAssetReadableByAssetId(asset));
			assertNull(cdm.getPointOfMeasureById(pom));
			reload();
		}
	}

	@Test
	void removalIsRefusedWhenTheSubtreeHoldsReadings() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		// Seed location 1 and plant 1 contain static point 1 with readings; the result joins the
		// message key and the offending point with '|'.
		assertEquals("error.cannotremovepomsthasreadings|Temperature(1)", cdm.removeLocation(1));
		assertEquals("error.cannotremovepomsthasreadings|Temperature(1)", cdm.getPlantManager().remove(1));
		// A refused removal deletes nothing in the database, and the next checks show the cache
		// also keeps its links.
		assertEquals("1|1|1", value("SELECT CONCAT((SELECT COUNT(*) FROM plant WHERE id = 1), '|',"
				+ " (SELECT COUNT(*) FROM location WHERE id = 1), '|', (SELECT COUNT(*) FROM pointofmeasurestatic WHERE id = 1))"));
		assertTrue(cdm.getPlantManager().find(1).getLocationIdList().contains(1));
		assertTrue(cdm.getLocationById(1).getAssetIdList().contains(1));
	}

	/** A workspace of user 1 with one widget, linked to a node through the given link table. */
	private static void workspace(int id, String link, int node) throws Exception {
		// Workspace rows are inserted with raw SQL for user 1, with one widget of type 1.
		TestProgram.execute(TestProgram.CUSTOMER_DB, "INSERT INTO userworkspace(id, user, name) VALUES (?, 1, 'P9 ws')", id);
		TestProgram.execute(TestProgram.CUSTOMER_DB, "INSERT INTO userworkspacewidget(userworkspace, typewidget) VALUES (?, 1)", id);
		// link is text of the form "table(columns)" pasted into the INSERT; the values are user 1,
		// the node id and the workspace id.
		TestProgram.execute(TestProgram.CUSTOMER_DB, "INSERT INTO " + link + " VALUES (1, ?, ?)", node, id);
	}

	private static JSONObject node(JSONArray tree, int id) {
		// Searches only the given level, not descendants; a missing id fails the test with the
		// whole tree in the message.
		for (Object o : tree)
			if (id(o) == id)
				return (JSONObject) o;
		throw new AssertionError("no node " + id + " in " + tree);
	}

	private static JSONObject only(JSONObject node) {
		JSONArray childs = (JSONArray) node.get("childs");
		// Fails the test unless the node has exactly one child.
		assertEquals(1, childs.size(), node.toString());
		return (JSONObject) childs.get(0);
	}

	private static List<Integer> ids(JSONArray array) {
		List<Integer> ids = new ArrayList<>();
		// Keeps array order, so callers can compare against an ordered list.
		for (Object o : array)
			ids.add(id(o));
		return ids;
	}
}
