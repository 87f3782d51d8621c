/*
 * Tests CustomerDataManager's asset calls on the seeded customer. It covers readable assets, data
 * readers and their types, events, info metadata, asset groups and eight kinds of attribute
 * values. Each test writes through cdm and checks the stored rows with value on the customer
 * database. It then runs one set of cache checks twice: on the live CustomerDataContainer, then
 * again after reload. So the cache must be updated in place, and the same state must come back
 * from the tables. Names begin with "J10" to keep these rows apart from the seed data.
 */
package com.lordalio.sysitems.customer.data;

import static com.lordalio.sysitems.customer.data.CustomerDb.id;
import static com.lordalio.sysitems.customer.data.CustomerDb.reload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.sysitems.asset.AssetAbs;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueAbs;
import com.lordalio.sysitems.utils.Constants.AssetItemType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Readable assets and data readers with their links, events, info metadata, attribute values and groups. */
class AssetTest {

	/**
	 * Set once in start and shared by every test and helper, including the checks that run after
	 * reload.
	 */
	private static CustomerDataManager cdm;
	private static CustomerDataContainer cdc;

	@BeforeAll
	static void start() throws Exception {
		cdm = TestProgram.cdm();
		cdc = cdm.getCustomerDataContainer();
	}

	@Test
	void readableAndDataReaderWithEventMetadataAndGroup() throws Exception {
		// A readable in location 1 with parent 0, and a data reader of a new type.
		int ar = readable("J10 readable", 1, 0);
		int type = id(cdm.insertAssetDataReaderType("J10 type", ""));
		int adr = reader("J10 reader", type, 0);
		int event = id(cdm.insertEventToAsset(ar, 1700000000000L, "oil change"));
		assertTrue(cdm.setAssetInfoMetaData(adr, "{\"fw\":2}"));
		int group = id(cdm.insertAssetGroup("J10 group", 0));
		assertNotNull(cdm.insertAsset2AssetGroup(group, ar));
		assertNotNull(cdm.insertAsset2AssetGroup(group, adr));

		assertEquals(ar, value("SELECT asset FROM assetreadable WHERE location = 1 AND asset = ?", ar));
		assertEquals(ar, value("SELECT asset FROM assetevent WHERE id = ?", event));
		assertEquals("{\"fw\":2}", value("SELECT infometadata FROM asset WHERE id = ?", adr));
		// The readable and the data reader both belong to the group, so there are two membership
		// rows.
		assertEquals(2L, value("SELECT COUNT(*) FROM asset2assetgroup WHERE assetgroup = ?", group));
		// Checks the purchase date that readable() always sets, and the event date. It also checks
		// the reader under its type, its metadata, and the group on both sides of each membership.
		Runnable cached = () -> {
			assertTrue(cdc.getLocationMap().get(1).getAssetIdList().contains(ar));
			assertEquals(1600000000000L, cdc.getAssetReadableMap().get(ar).getPurchaseDate());
			assertEquals(1700000000000L, cdc.getAssetReadableMap().get(ar).getAssetEventId2DateMap().get(event));
			assertTrue(cdc.getAssetDataReaderTypeMap().get(type).getAssetIdList().contains(adr));
			assertEquals("{\"fw\":2}", cdc.getAssetDataReaderMap().get(adr).getInfoMetaData());
			// Set.of compares as a set, so member order does not matter, but getAssetIdList must
			// itself return a Set for equals to hold.
			assertEquals(Set.of(ar, adr), cdc.getAssetGroupMap().get(group).getAssetIdList());
			assertTrue(cdc.getAssetReadableMap().get(ar).getAssetGroupIdList().contains(group));
			assertTrue(cdc.getAssetDataReaderMap().get(adr).getAssetGroupIdList().contains(group));
			assertEquals(2, cdm.getAssetListByAssetGroupId(group).size());
		};
		cached.run();
		// The checks after this prove the changes were stored, not only cached.
		reload();
		cached.run();
	}

	@Test
	void eventOnDataReaderAndMetadataOnReadable() throws Exception {
		// The opposite pairing to the first test: here the event goes on the data reader and the
		// metadata on the readable.
		int ar = readable("J10 metadata", 0, 0);
		int adr = reader("J10 event reader", 0, 0);
		int event = id(cdm.insertEventToAsset(adr, 1700000100000L, "firmware"));
		assertTrue(cdm.setAssetInfoMetaData(ar, "{\"a\":1}"));

		assertEquals(adr, value("SELECT asset FROM assetevent WHERE id = ?", event));
		assertEquals("{\"a\":1}", value("SELECT infometadata FROM asset WHERE id = ?", ar));
		Runnable cached = () -> {
			assertEquals(1700000100000L, cdc.getAssetDataReaderMap().get(adr).getAssetEventId2DateMap().get(event));
			assertEquals("{\"a\":1}", cdc.getAssetReadableMap().get(ar).getInfoMetaData());
		};
		cached.run();
		reload();
		cached.run();
	}

	@Test
	void groupTreeAndMembershipFollowUpdatesAndRemovals() throws Exception {
		int p1 = id(cdm.insertAssetGroup("J10 parent 1", 0));
		int p2 = id(cdm.insertAssetGroup("J10 parent 2", 0));
		// g starts under p1 so that the update can move it to p2.
		int g = id(cdm.insertAssetGroup("J10 child", p1));
		int ar = readable("J10 grouped", 0, 0);
		cdm.insertAsset2AssetGroup(g, ar);
		assertTrue(cdc.getAssetGroupMap().get(p1).getAssetGroupsIdList().contains(g));
		// Renaming and re-parenting in one call must move g out of p1's child list and into p2's.
		assertNotNull(cdm.updateAssetGroup(g, "J10 child 2", p2));
		// Must clear the link row as well as the lists on both the group and the asset.
		assertTrue(cdm.removeAssetFromAssetGroup(g, ar));

		assertEquals(p2, value("SELECT parentgroup FROM assetgroup WHERE id = ? AND name = 'J10 child 2'", g));
		assertEquals(0L, value("SELECT COUNT(*) FROM asset2assetgroup WHERE assetgroup = ?", g));
		Runnable cached = () -> {
			assertFalse(cdc.getAssetGroupMap().get(p1).getAssetGroupsIdList().contains(g));
			assertTrue(cdc.getAssetGroupMap().get(p2).getAssetGroupsIdList().contains(g));
			assertEquals("J10 child 2", cdc.getAssetGroupMap().get(g).getName());
			assertTrue(cdc.getAssetGroupMap().get(g).getAssetIdList().isEmpty());
			assertTrue(cdc.getAssetReadableMap().get(ar).getAssetGroupIdList().isEmpty());
		};
		cached.run();
		reload();
		cached.run();

		// Removing the group must also take it out of its parent's child list.
		assertTrue(cdm.removeAssetGroup(g));
		assertEquals(0L, value("SELECT COUNT(*) FROM assetgroup WHERE id = ?", g));
		Runnable removed = () -> {
			assertFalse(cdc.getAssetGroupMap().containsKey(g));
			assertFalse(cdc.getAssetGroupMap().get(p2).getAssetGroupsIdList().contains(g));
		};
		removed.run();
		reload();
		removed.run();
	}

	@Test
	void updateMovesReadableBetweenLocationsAndParents() throws Exception {
		// A new location, so a readable can move between it and location 1.
		int hall = cdm.insertLocationObj("J10 hall", "", 1, 0, 1, "j10-hall", true, 1, System.currentTimeMillis()).getId();
		// With one readable already in the hall, the moved asset is passed sort order 0 yet must
		// be stored with 2.
		readable("J10 first in hall", hall, 0);
		int a = readable("J10 moved", 1, 0);
		int p = readable("J10 new parent", 1, 0);
		// Parent a makes c a component of a.
		int c = readable("J10 component", 0, a);
		assertTrue(cdc.getAssetReadableMap().get(a).getComponentIdList().contains(c));
		assertNotNull(update(a, "J10 moved 2", 0, hall, 0));
		// Moves c under p, with location 0 and sort order 1.
		assertNotNull(update(c, "J10 component", p, 0, 1));

		assertEquals(hall, value("SELECT location FROM assetreadable WHERE asset = ?", a));
		assertEquals(2, value("SELECT sortorder FROM asset WHERE id = ?", a));
		assertEquals("J10 moved 2", value("SELECT name FROM asset WHERE id = ?", a));
		assertEquals(p, value("SELECT parent FROM asset WHERE id = ?", c));
		Runnable cached = () -> {
			assertFalse(cdc.getLocationMap().get(1).getAssetIdList().contains(a));
			assertTrue(cdc.getLocationMap().get(hall).getAssetIdList().contains(a));
			assertEquals("J10 moved 2", cdc.getAssetReadableMap().get(a).getName());
			assertEquals(2, cdc.getAssetReadableMap().get(a).getSortOrder());
			assertFalse(cdc.getAssetReadableMap().get(a).getComponentIdList().contains(c));
			assertTrue(cdc.getAssetReadableMap().get(p).getComponentIdList().contains(c));
		};
		cached.run();
		reload();
		cached.run();
	}

	/** Removing a group with members removes their membership rows and takes the group off them. */
	@Test
	void removedGroupLeavesItsMembers() throws Exception {
		int group = id(cdm.insertAssetGroup("J10 full group", 0));
		int ar = readable("J10 member", 0, 0);
		int adr = reader("J10 member reader", 0, 0);
		cdm.insertAsset2AssetGroup(group, ar);
		cdm.insertAsset2AssetGroup(group, adr);
		// The group still has two members here, so removal must also delete their link rows and
		// clear their lists.
		assertTrue(cdm.removeAssetGroup(group));
		assertEquals(0L, value("SELECT COUNT(*) FROM asset2assetgroup WHERE assetgroup = ?", group));
		Runnable removed = () -> {
			assertFalse(cdc.getAssetReadableMap().get(ar).getAssetGroupIdList().contains(group));
			assertFalse(cdc.getAssetDataReaderMap().get(adr).getAssetGroupIdList().contains(group));
		};
		removed.run();
		reload();
		removed.run();
	}

	@Test
	void removeReadableTakesComponentsPointsAndGroupLinks() throws Exception {
		int a = readable("J10 removed", 1, 0);
		int c = readable("J10 removed component", 0, a);
		long now = System.currentTimeMillis();
		// A point of measure on a with a static point holding a calc constant, and a dynamic point
		// with a parameter. Removing a must cascade through all of them.
		int pom = cdm.insertPointOfMeasureObj("J10 pom", "", a, 1, "j10-pom", 0, 0, false, CustomerDb.admin()).getId();
		int st = cdm.insertPointOfMeasureStaticObj("J10 st", "", 1, 1, "j10-st", pom, 1, 1, 0, true, 1, now).getId();
		cdm.insertPointOfMeasureStaticCalcConstant(st, "J10 k", 1, 2f, "");
		int dyn = cdm.insertPointOfMeasureDynamicObj("J10 dyn", "", 1, pom, 2, 0, "j10-dyn", 1, 1, 1, 1, 1, 1, true, 1, now).getId();
		int par = cdm.insertPointOfMeasureDynParamObj("J10 par", "", 1, 1, "j10-par", 1, dyn, 1, true, true, 1, now).getId();
		int group = id(cdm.insertAssetGroup("J10 removed group", 0));
		cdm.insertAsset2AssetGroup(group, a);
		cdm.insertAsset2AssetGroup(group, c);
		// Read before removal, because that entry leaves the map; the readable id keys a second
		// map that must also lose it.
		int readableId = cdc.getAssetReadableMap().get(a).getAssetReadableId();

		assertEquals("Ok", cdm.removeAssetReadable(a));
		// The component c must disappear along with a.
		assertEquals(0L, value("SELECT COUNT(*) FROM asset WHERE id IN (?, ?)", a, c));
		assertEquals(0L, value("SELECT COUNT(*) FROM assetreadable WHERE asset IN (?, ?)", a, c));
		assertEquals(0L, value("SELECT COUNT(*) FROM asset2assetgroup WHERE asset IN (?, ?)", a, c));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasure WHERE id = ?", pom));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasurestatic WHERE id = ?", st));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasurestatcalcconstantlist WHERE pointofmeasurestatic = ?", st));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasuredynamic WHERE id = ?", dyn));
		assertEquals(0L, value("SELECT COUNT(*) FROM pointofmeasuredynparam WHERE id = ?", par));
		Runnable cached = () -> {
			assertFalse(cdc.getAssetReadableMap().containsKey(a));
			assertFalse(cdc.getAssetReadableMap().containsKey(c));
			assertFalse(cdc.getAssetReadableId2AssetIdMap().containsKey(readableId));
			assertFalse(cdc.getLocationMap().get(1).getAssetIdList().contains(a));
			assertFalse(cdc.getPointOfMeasureMap().containsKey(pom));
			assertFalse(cdc.getPointOfMeasureStaticMap().containsKey(st));
			assertFalse(cdc.getPointOfMeasureDynamicMap().containsKey(dyn));
			assertFalse(cdc.getPointOfMeasureDynParamMap().containsKey(par));
		};
		cached.run();
		reload();
		cached.run();
	}

	@Test
	void removeReadableRefusedWhilePointHasReadings() throws Exception {
		// The seeded static point 1 on asset 1 has readings, so removal is refused. The reply is
		// an error key, then after the bar the point as "Temperature(1)".
		assertEquals("error.cannotremovepomsthasreadings|Temperature(1)", cdm.removeAssetReadable(1));
		// Nothing is removed, either in the table or in the cache.
		assertEquals(1L, value("SELECT COUNT(*) FROM asset WHERE id = 1"));
		assertTrue(cdc.getAssetReadableMap().containsKey(1));
		assertTrue(cdc.getPointOfMeasureStaticMap().containsKey(1));
	}

	@Test
	void dataReaderFollowsTypeAndParentChangesAndRemoval() throws Exception {
		int t1 = id(cdm.insertAssetDataReaderType("J10 type 1", ""));
		int t2 = id(cdm.insertAssetDataReaderType("J10 type 2", ""));
		int r1 = reader("J10 r1", t1, 0);
		// r2 starts as a component of r1 with type t1.
		int r2 = reader("J10 r2", t1, r1);
		assertTrue(cdc.getAssetDataReaderMap().get(r1).getComponentIdList().contains(r2));
		// One update renames r2, sets parent 0 and switches it to type t2; the cache must move it
		// between the type lists and out of r1's components.
		assertNotNull(cdm.updateAssetDataReader(r2, "J10 r2b", "", 0, 0, 0, "SN", "EUR", 0, 0, 0, 1, t2, 1, ""));

		assertEquals(t2, value("SELECT assetdatareadertype FROM assetdatareader WHERE asset = ?", r2));
		assertEquals(0, value("SELECT parent FROM asset WHERE id = ?", r2));
		Runnable cached = () -> {
			assertEquals("J10 r2b", cdc.getAssetDataReaderMap().get(r2).getName());
			assertFalse(cdc.getAssetDataReaderTypeMap().get(t1).getAssetIdList().contains(r2));
			assertTrue(cdc.getAssetDataReaderTypeMap().get(t2).getAssetIdList().contains(r2));
			assertFalse(cdc.getAssetDataReaderMap().get(r1).getComponentIdList().contains(r2));
		};
		cached.run();
		reload();
		cached.run();

		// Removal must also take r2 off its current type's list.
		assertTrue(cdm.removeAssetDataReader(r2));
		assertEquals(0L, value("SELECT COUNT(*) FROM asset WHERE id = ?", r2));
		assertEquals(0L, value("SELECT COUNT(*) FROM assetdatareader WHERE asset = ?", r2));
		Runnable removed = () -> {
			assertFalse(cdc.getAssetDataReaderMap().containsKey(r2));
			assertFalse(cdc.getAssetDataReaderTypeMap().get(t2).getAssetIdList().contains(r2));
		};
		removed.run();
		reload();
		removed.run();
	}

	/**
	 * Insert passes type, asset, attribute and value, in the argument order of the typed insert
	 * calls, so one loop can drive every kind.
	 */
	private interface Insert {
		JSONObject call(AssetItemType type, int assetId, int attrId, Object value);
	}

	/**
	 * Update passes value id, attribute, type, asset and value, in that order.
	 */
	private interface Update {
		JSONObject call(int id, int attrId, AssetItemType type, int assetId, Object value);
	}

	/**
	 * Remove passes value id, type and asset.
	 */
	private interface Remove {
		boolean call(int id, AssetItemType type, int assetId);
	}

	/** One attribute kind: its class attribute, two values, the calls on it and the values it caches. */
	private static final class Kind {
		/**
		 * table and column locate the stored value, key is its field in the returned and cached
		 * JSON, and attrName is what cached values report as name.
		 */
		final String table, column, key, attrName;
		final int attr;
		final Object first, second;
		final Insert insert;
		final Update update;
		final Remove remove;
		final Function<AssetAbs, Map<Integer, ? extends AssetAttrValueAbs>> cached;

		Kind(String name, int attr, Object first, Object second, Insert insert, Update update, Remove remove,
				Function<AssetAbs, Map<Integer, ? extends AssetAttrValueAbs>> cached) {
			this.table = "assetattrvalue" + name;
			// Only bearing stores a reference, in column bearingref under key bearingRef; "int",
			// for example, gives table assetattrvalueint with column and key value.
			this.column = name.equals("bearing") ? "bearingref" : "value";
			this.key = name.equals("bearing") ? "bearingRef" : "value";
			// Must equal the name passed when the class attribute is created, such as "J10 int".
			this.attrName = "J10 " + name;
			this.attr = attr;
			this.first = first;
			this.second = second;
			this.insert = insert;
			this.update = update;
			this.remove = remove;
			this.cached = cached;
		}
	}

	@Test
	void attributeValuesOfEachKindOnReadableAndDataReader() throws Exception {
		int category = id(cdm.insertAssetCategory("J10 category"));
		// A category and class to own the eight class attributes.
		int cls = id(cdm.insertAssetClass("J10 class", "J10", category));
		// Each kind gets its class attribute, two values, its typed calls and its cache getter.
		// The lambdas cast first and second to one boxed type, so float values must be Float
		// literals such as 1.5f, not Double.
		List<Kind> kinds = List.of(
				new Kind("int", id(cdm.insertAssetClassIntAttr(cls, "J10 int", true, 1)), 7, 8,
						(t, a, at, v) -> cdm.insertAssetAttrValueInt(t, a, at, (Integer) v),
						(i, at, t, a, v) -> cdm.updateAssetAttrValueInt(i, at, t, a, (Integer) v),
						cdm::removeAssetAttrValueInt, AssetAbs::getIntAttrValueList),
				new Kind("double", id(cdm.insertAssetClassDoubleAttr(cls, "J10 double", false, 2)), 1.25, 2.5,
						(t, a, at, v) -> cdm.insertAssetAttrValueDouble(t, a, at, (Double) v),
						(i, at, t, a, v) -> cdm.updateAssetAttrValueDouble(i, at, t, a, (Double) v),
						cdm::removeAssetAttrValueDouble, AssetAbs::getDoubleAttrValueList),
				new Kind("bearing", id(cdm.insertAssetClassBearingAttr(cls, "J10 bearing", false, 3)), 3, 4,
						(t, a, at, v) -> cdm.insertAssetAttrValueBearing(t, a, at, (Integer) v),
						(i, at, t, a, v) -> cdm.updateAssetAttrValueBearing(i, at, t, a, (Integer) v),
						cdm::removeAssetAttrValueBearing, AssetAbs::getBearingAttrValueList),
				new Kind("float", id(cdm.insertAssetClassFloatAttr(cls, "J10 float", false, 4)), 1.5f, 3.5f,
						(t, a, at, v) -> cdm.insertAssetAttrValueFloat(t, a, at, (Float) v),
						(i, at, t, a, v) -> cdm.updateAssetAttrValueFloat(i, at, t, a, (Float) v),
						cdm::removeAssetAttrValueFloat, AssetAbs::getFloatAttrValueList),
				new Kind("boolean", id(cdm.insertAssetClassBooleanAttr(cls, "J10 boolean", false, 5)), true, false,
						(t, a, at, v) -> cdm.insertAssetAttrValueBoolean(t, a, at, (Boolean) v),
						(i, at, t, a, v) -> cdm.updateAssetAttrValueBoolean(i, at, t, a, (Boolean) v),
						cdm::removeAssetAttrValueBoolean, AssetAbs::getBooleanAttrValueList),
				new Kind("text", id(cdm.insertAssetClassTextAttr(cls, "J10 text", false, 6)), "steel", "cast iron",
						(t, a, at, v) -> cdm.insertAssetAttrValueText(t, a, at, (String) v),
						(i, at, t, a, v) -> cdm.updateAssetAttrValueText(i, at, t, a, (String) v),
						cdm::removeAssetAttrValueText, AssetAbs::getTextAttrValueList),
				new Kind("periodicity", id(cdm.insertAssetClassPeriodicityAttr(cls, 1, "J10 periodicity", false, 7)), 30, 60,
						(t, a, at, v) -> cdm.insertAssetAttrValuePeriodicity(t, a, at, (Integer) v),
						(i, at, t, a, v) -> cdm.updateAssetAttrValuePeriodicity(i, at, t, a, (Integer) v),
						cdm::removeAssetAttrValuePeriodicity, AssetAbs::getPeriodicityAttrValueList),
				new Kind("opc", id(cdm.insertAssetClassOpcAttr(cls, "J10 opc", false, 8)), 5, 6,
						(t, a, at, v) -> cdm.insertAssetAttrValueOpc(t, a, at, (Integer) v),
						(i, at, t, a, v) -> cdm.updateAssetAttrValueOpc(i, at, t, a, (Integer) v),
						cdm::removeAssetAttrValueOpc, AssetAbs::getOpcAttrValueList));
		int readable = readable("J10 attr readable", 0, 0);
		int reader = reader("J10 attr reader", id(cdm.insertAssetDataReaderType("J10 attr type", "")), 0);
		List<Object[]> values = new ArrayList<>();
		// Every asset item type crossed with every kind. READABLE values go on the readable; every
		// other type goes on the reader.
		for (AssetItemType type : AssetItemType.values())
			for (Kind k : kinds) {
				int asset = type == AssetItemType.READABLE ? readable : reader;
				JSONObject inserted = k.insert.call(type, asset, k.attr, k.first);
				// The insert reply must echo the value under the kind's key.
				assertEquals(k.first, inserted.get(k.key));
				// Each row holds type, kind, asset and value id, at indexes 0 to 3.
				values.add(new Object[] { type, k, asset, id(inserted) });
			}
		for (Object[] v : values)
			assertValue(v, ((Kind) v[1]).first);
		for (Object[] v : values) {
			Kind k = (Kind) v[1];
			// The update reply must carry the second value, and both the table and the cache must
			// then hold it.
			assertEquals(k.second, k.update.call((Integer) v[3], k.attr, (AssetItemType) v[0], (Integer) v[2], k.second).get(k.key));
			assertValue(v, k.second);
		}
		reload();
		for (Object[] v : values)
			assertValue(v, ((Kind) v[1]).second);
		for (Object[] v : values)
			assertTrue(((Kind) v[1]).remove.call((Integer) v[3], (AssetItemType) v[0], (Integer) v[2]));
		// null here means that both the row and the cached entry are gone.
		for (Object[] v : values)
			assertValue(v, null);
		reload();
		for (Object[] v : values)
			assertValue(v, null);
	}

	/** The value of a kind on an asset, in its table and on the cached asset (null: in neither). */
	private static void assertValue(Object[] v, Object expected) throws Exception {
		Kind k = (Kind) v[1];
		int asset = (Integer) v[2], id = (Integer) v[3];
		// Compared with equals, so the Java type the driver gives the column must match the kind's
		// value type.
		assertEquals(expected, value("SELECT " + k.column + " FROM " + k.table + " WHERE id = ? AND asset = ?", id, asset));
		// Picks the readable or the data reader from the cache by the row's type, then that kind's
		// value map.
		Map<Integer, ? extends AssetAttrValueAbs> cached = k.cached.apply(v[0] == AssetItemType.READABLE
				? cdc.getAssetReadableMap().get(asset) : cdc.getAssetDataReaderMap().get(asset));
		// For null only the absence of the id is checked, since the entry is not there to read.
		if (expected == null) {
			assertFalse(cached.containsKey(id), k.table);
			return;
		}
		// Reads the cached value's JSON to compare it under the kind's key and to check the
		// attribute name.
		JSONObject json = (JSONObject) cached.get(id).toJson();
		assertEquals(expected, json.get(k.key), k.table);
		assertEquals(k.attrName, json.get("name"));
	}

	/**
	 * Reaches the manager through TestProgram.cdm(), not the field, so it works even when start
	 * has not set it. The fixed purchase date is the one the first test checks in the cache.
	 */
	static int readable(String name, int location, int parent) throws Exception {
		return id(TestProgram.cdm().insertAssetReadable(name, "", 1600000000000L, 0, 0, "SN", "EUR", parent, 0, 0, 1, location,
				"tag " + name, 1, "", true, 1, System.currentTimeMillis()));
	}

	private static int reader(String name, int type, int parent) {
		// Uses the cdm field, so start must have run first.
		return id(cdm.insertAssetDataReader(name, "", 0, 0, 0, "SN", "EUR", parent, 0, 0, 1, type, 1, ""));
	}

	private static JSONObject update(int assetId, String name, int parent, int location, int sortOrder) {
		// Copies every other field from the cached readable, so only name, parent, location and
		// sort order change.
		AssetReadable ar = cdc.getAssetReadableMap().get(assetId);
		return cdm.updateAssetReadable(assetId, name, ar.getDescription(), ar.getPurchaseDate(), ar.getProductionDate(),
				ar.getPurchasePrice(), ar.getSerialNumber(), ar.getPurchasePriceCurrency(), parent, ar.getAssetType(),
				ar.getAssetModel(), sortOrder, location, ar.getTagId(), ar.getCriticality(), ar.getInfoMetaData(),
				true, 1, System.currentTimeMillis());
	}

	/** The first column of the first row as the driver types it, or null. */
	static Object value(String sql, Object... params) throws Exception {
		// Opens a new connection on each call; try-with-resources closes it together with the
		// statement and the result set.
		try (Connection conn = TestProgram.dataSource(TestProgram.CUSTOMER_DB).getConnection();
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}
}
