/*
 * Checks that catalogue items written through CustomerDataManager and through the asset category
 * and class repositories agree between the cache, the customer database and a full reload. Each
 * test creates items with its own names and changes them. It asserts the parent-to-child id lists:
 * category to class, class to type, manufacturer to model and OPC attribute to detail. It then
 * removes what it made, so the seed alone remains for other tests. reload() rebuilds the
 * customer's maps through MemoryMgr.loadCustomer, while dbName reads a row straight from the
 * customer database to compare with the cache.
 */
package com.lordalio.sysitems.customer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.data.repo.AssetCategoryRepo;
import com.lordalio.data.repo.AssetClassRepo;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetCategory;
import com.lordalio.sysitems.asset.AssetClass;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Set;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** The catalogue written through CustomerDataManager and the asset category and class repositories. */
class CatalogueTest {

	/**
	 * Ids come back in JSON as some boxed Number, so they are read through Number.
	 */
	static int id(JSONObject json) {
		return ((Number) json.get("id")).intValue();
	}

	/** The name column of a row of the customer database, or null when there is no such row. */
	static String dbName(String table, int id) throws Exception {
		// Only the id is bound as a parameter; the table name is concatenated into the SQL, so
		// callers give a literal table name.
		try (Connection conn = TestProgram.dataSource(TestProgram.CUSTOMER_DB).getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT name FROM " + table + " WHERE id = ?")) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// A missing row gives null, which the removal checks rely on.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	static void reload() throws Exception {
		// A load that fails without throwing leaves getLastLoad unchanged, and the assertion below
		// turns that into a test failure.
		long before = TestProgram.cdm().getLastLoad();
		LaunchProcess.getMemoryMgr().loadCustomer(TestProgram.customer());
		assertTrue(TestProgram.cdm().getLastLoad() > before, "reload failed");
	}

	@Test
	void catalogueCreateUpdateDeleteAgreeAfterReload() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int cat = id(cdm.insertAssetCategory("cat8-a"));
		// A second category gives the class somewhere to move when it is updated.
		int cat2 = id(cdm.insertAssetCategory("cat8-b"));
		assertEquals("cat8-a2", cdm.updateAssetCategory(cat, "cat8-a2").get("name"));
		int cls = id(cdm.insertAssetClass("cls8", "C8", cat));
		assertTrue(cdm.getAssetCategoryById(cat).getAssetClassIdList().contains(cls));
		assertNotNull(cdm.updateAssetClass(cls, "cls8-2", "C82", cat2));
		// One attribute of each of the eight kinds. Index 7 is the OPC attribute that gets a
		// detail row, and the count of 8 is checked after the reload.
		int[] attrs = { id(cdm.insertAssetClassIntAttr(cls, "int8", true, 0)),
				id(cdm.insertAssetClassDoubleAttr(cls, "double8", false, 0)),
				id(cdm.insertAssetClassBearingAttr(cls, "bearing8", false, 0)),
				id(cdm.insertAssetClassFloatAttr(cls, "float8", false, 0)),
				id(cdm.insertAssetClassBooleanAttr(cls, "boolean8", false, 0)),
				id(cdm.insertAssetClassTextAttr(cls, "text8", false, 0)),
				id(cdm.insertAssetClassPeriodicityAttr(cls, 1, "periodicity8", false, 0)),
				id(cdm.insertAssetClassOpcAttr(cls, "opc8", false, 0)) };
		int opt = id(cdm.insertAssetClassOpcAttrDet(attrs[7], "on"));
		// Every attribute is updated with its own sort order from 20 to 27, along with a new name
		// and flag.
		assertNotNull(cdm.updateAssetClassIntAttr(attrs[0], cls, "int8-2", false, 20));
		assertNotNull(cdm.updateAssetClassDoubleAttr(attrs[1], cls, "double8-2", false, 21));
		assertNotNull(cdm.updateAssetClassBearingAttr(attrs[2], cls, "bearing8-2", false, 22));
		assertNotNull(cdm.updateAssetClassFloatAttr(attrs[3], cls, "float8-2", false, 23));
		assertNotNull(cdm.updateAssetClassBooleanAttr(attrs[4], cls, "boolean8-2", false, 24));
		assertNotNull(cdm.updateAssetClassTextAttr(attrs[5], cls, "text8-2", false, 25));
		assertNotNull(cdm.updateAssetClassPeriodicityAttr(attrs[6], cls, 2, "periodicity8-2", false, 26));
		assertNotNull(cdm.updateAssetClassOpcAttr(attrs[7], cls, "opc8-2", false, 27));
		assertNotNull(cdm.updateAssetClassOpcAttrDet(opt, attrs[7], "off"));
		int type = id(cdm.insertAssetType("type8", cls));
		assertNotNull(cdm.updateAssetType(type, "type8-2", cls));
		int man = id(cdm.insertAssetManufacturer("man8", "Road 8", "ES"));
		assertNotNull(cdm.updateAssetManufacturer(man, "man8-2", "Road 9", "FR"));
		int model = id(cdm.insertAssetModel("model8", "m", man, 1700000000000L));
		assertNotNull(cdm.updateAssetModel(model, "model8-2", "m2", man, 1700000000000L));
		int reader = id(cdm.insertAssetDataReaderType("reader8", "r"));
		assertNotNull(cdm.updateAssetDataReaderType(reader, "reader8-2", "r2"));
		int freq = id(cdm.insertTypeFrequency("freq8"));
		assertNotNull(cdm.updateTypeFrequency(freq, "freq8-2"));
		int cc = id(cdm.insertTypeCalcConstant("cc8", "CC8"));
		assertEquals("CC82", cdm.updateTypeCalcConstant(cc, "cc8-2", "CC82").get("tagId"));

		// After the reload every lookup goes through freshly loaded objects, so comparing with
		// dbName shows the updates reached the database.
		reload();
		assertEquals("cat8-a2", cdm.getAssetCategoryById(cat).getName());
		assertEquals(dbName("assetcategory", cat), cdm.getAssetCategoryById(cat).getName());
		// The class was moved to cat2 by the earlier update, so only cat2 lists it after the
		// reload.
		assertFalse(cdm.getAssetCategoryById(cat).getAssetClassIdList().contains(cls));
		assertTrue(cdm.getAssetCategoryById(cat2).getAssetClassIdList().contains(cls));
		AssetClass ac = cdm.getAssetClassById(cls);
		assertEquals(dbName("assetclass", cls), ac.getName());
		assertEquals("C82", ac.getAssetClassCode());
		assertTrue(ac.getAssetTypesIdList().contains(type));
		// Attributes of all eight kinds are returned together for the class.
		assertEquals(8, cdm.getAttrListByAssetClassId(cls).size());
		assertEquals("int8-2", cdm.getAssetClassIntAttrById(attrs[0]).getName());
		assertEquals(dbName("assetclassopcattr", attrs[7]), cdm.getAssetClassOpcAttrById(attrs[7]).getName());
		assertEquals(2, cdm.getAssetClassPeriodicityAttrById(attrs[6]).getPeriodicityType());
		assertEquals("off", cdm.getCustomerDataContainer().getAssetClassOpcAttrDetMap().get(opt).getOpcText());
		assertTrue(cdm.getAssetClassOpcAttrById(attrs[7]).getOpcAttrDetIdList().contains(opt));
		assertEquals(dbName("assettype", type), cdm.getAssetTypeById(type).getName());
		assertEquals("FR", cdm.getAssetManufacturerById(man).getCountry());
		assertTrue(cdm.getAssetManufacturerById(man).getAssetModelIdList().contains(model));
		assertEquals(dbName("assetmodel", model), cdm.getAssetModelById(model).getName());
		assertEquals(dbName("assetdatareadertype", reader), cdm.getAssetDataReaderTypeById(reader).getName());
		assertEquals(dbName("typefrequency", freq), cdm.getTypeFrequencyById(freq).getName());
		assertEquals("CC82", cdm.getTypeCalcConstantById(cc).toJson().get("tagId"));

		// Removal runs children before parents: the OPC detail before its attribute, the
		// attributes and the type before the class, the class before its categories, and the model
		// before its manufacturer. This matches the refusal of non-empty items checked in the next
		// test.
		assertTrue(cdm.removeAssetClassOpcAttrDet(opt));
		assertTrue(cdm.removeAssetClassIntAttr(attrs[0]));
		assertTrue(cdm.removeAssetClassDoubleAttr(attrs[1]));
		assertTrue(cdm.removeAssetClassBearingAttr(attrs[2]));
		assertTrue(cdm.removeAssetClassFloatAttr(attrs[3]));
		assertTrue(cdm.removeAssetClassBooleanAttr(attrs[4]));
		assertTrue(cdm.removeAssetClassTextAttr(attrs[5]));
		assertTrue(cdm.removeAssetClassPeriodicityAttr(attrs[6]));
		assertTrue(cdm.removeAssetClassOpcAttr(attrs[7]));
		assertTrue(cdm.removeAssetType(type));
		assertTrue(cdm.removeAssetClass(cls));
		// Removing the class takes it off cat2's list in the cache at once, without a reload.
		assertFalse(cdm.getAssetCategoryById(cat2).getAssetClassIdList().contains(cls));
		assertTrue(cdm.removeAssetCategory(cat));
		assertTrue(cdm.removeAssetCategory(cat2));
		assertTrue(cdm.removeAssetModel(model));
		assertTrue(cdm.removeAssetManufacturer(man));
		assertTrue(cdm.removeAssetDataReaderType(reader));
		assertTrue(cdm.removeTypeFrequency(freq));
		assertTrue(cdm.removeTypeCalcConstant(cc));

		reload();
		// After the second reload, every removed item is gone from both the cache and the tables.
		assertNull(cdm.getAssetCategoryById(cat));
		assertNull(cdm.getAssetClassById(cls));
		assertNull(cdm.getAssetClassOpcAttrById(attrs[7]));
		assertNull(cdm.getAssetTypeById(type));
		assertNull(cdm.getAssetModelById(model));
		assertNull(cdm.getAssetManufacturerById(man));
		assertNull(cdm.getAssetDataReaderTypeById(reader));
		assertNull(cdm.getTypeFrequencyById(freq));
		assertNull(cdm.getTypeCalcConstantById(cc));
		assertNull(dbName("assetcategory", cat));
		assertNull(dbName("assetclass", cls));
		assertNull(dbName("assetclassintattr", attrs[0]));
		assertNull(dbName("assetmodel", model));
		assertNull(dbName("typecalcconstant", cc));
	}

	@Test
	void repositoriesRefusePredefinedAndNonEmptyItems() throws Exception {
		// This test mixes repository calls with CustomerDataManager calls and reloads, so both
		// paths must keep the same cache consistent.
		CustomerDataManager cdm = TestProgram.cdm();
		AssetCategoryRepo cats = cdm.getAssetCategoryRepo();
		AssetClassRepo classes = cdm.getAssetClassRepo();
		// The repository throws InvalidArgumentException on an empty name, whereas
		// insertAssetCategory returns null for it.
		assertThrows(InvalidArgumentException.class, () -> cats.create(""));
		AssetCategory cat = cats.create("cat8-repo");
		AssetCategory cat2 = cats.create("cat8-repo2");
		// save must write the changed name to the database and also to the object that fetch
		// returns.
		cat2.setName("cat8-repo3");
		cats.save(cat2);
		assertEquals("cat8-repo3", dbName("assetcategory", cat2.getId()));
		assertEquals("cat8-repo3", cats.fetch(cat2.getId()).getName());
		AssetClass cls = classes.create("cls8-repo", cat.getId(), "R8");
		// A type under the class makes the class non-empty, so the class removal below is refused
		// until the type is gone.
		int type = id(cdm.insertAssetType("type8-repo", cls.getId()));
		reload();

		// The class is fetched again after the reload because reload replaces the cached objects,
		// and the old reference is no longer the one in the maps.
		cls = classes.fetch(cls.getId());
		// Changing the category id and saving moves the class id from cat's list to cat2's list
		// without a reload.
		cls.setAssetCategoryId(cat2.getId());
		classes.save(cls);
		assertFalse(cats.fetch(cat.getId()).getAssetClassIdList().contains(cls.getId()));
		assertTrue(cats.fetch(cat2.getId()).getAssetClassIdList().contains(cls.getId()));
		reload();
		int clsId = cls.getId();
		assertEquals(cat2.getId(), classes.fetch(clsId).getAssetCategoryId());
		// cat holds no class now, so its removal succeeds in both the cache and the database.
		cats.remove(cat.getId());
		assertNull(cats.fetch(cat.getId()));
		assertNull(dbName("assetcategory", cat.getId()));
		// cat2 still holds the class, so its removal fails with the not.empty message key.
		assertEquals("error.item.assetcategory.not.empty",
				assertThrows(InvalidArgumentException.class, () -> cats.remove(cat2.getId())).getMessageKey());
		// The class still has its type, so this removal is refused and the row stays in the table.
		assertThrows(InvalidArgumentException.class, () -> classes.remove(clsId));
		assertNotNull(dbName("assetclass", clsId));
		assertTrue(cdm.removeAssetType(type));
		classes.remove(clsId);
		assertNull(classes.fetch(clsId));
		assertNull(dbName("assetclass", clsId));
		// After the reload cat2 no longer lists the removed class, and only then can it be
		// removed.
		reload();
		cats.remove(cat2.getId());
		assertNull(dbName("assetcategory", cat2.getId()));

		// Category 1 comes from the seed and is refused with the locked.predefined key; it stays
		// in both the cache and the database.
		assertEquals("error.item.assetcategory.locked.predefined",
				assertThrows(InvalidArgumentException.class, () -> cats.remove(1)).getMessageKey());
		assertNotNull(cats.fetch(1));
		assertNotNull(dbName("assetcategory", 1));
	}

	/** The category list follows the repository's class create and remove, without a reload. */
	@Test
	void repositoryClassesJoinAndLeaveTheirCategory() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		AssetCategory cat = cdm.getAssetCategoryRepo().create("cat8-link");
		AssetClass cls = cdm.getAssetClassRepo().create("cls8-link", cat.getId(), "L8");
		// Set equality shows the new class is the category's only member right after create.
		assertEquals(Set.of(cls.getId()), cdm.getAssetCategoryById(cat.getId()).getAssetClassIdList());
		// getAssetCategoriesJson nests the class names under their category, so the class shows up
		// there as well.
		assertTrue(cdm.getAssetCategoriesJson().toString().contains("\"name\":\"cls8-link\""));
		cdm.getAssetClassRepo().remove(cls.getId());
		assertEquals(Set.of(), cdm.getAssetCategoryById(cat.getId()).getAssetClassIdList());
		assertFalse(cdm.getAssetCategoriesJson().toString().contains("cls8-link"));
	}

	@Test
	void emptyNamesAreRefusedAndTheNextLoadStillWorks() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		// The category and class carry non-empty names so that they survive the finally block's
		// cleanup.
		int cat = id(cdm.insertAssetCategory("cat8-named"));
		int cls = id(cdm.insertAssetClass("cls8-named", "N8", cat));
		try {
			// Each call with an empty name returns null instead of an id or JSON.
			assertNull(cdm.insertAssetCategory(""));
			assertNull(cdm.insertAssetClass("", "E8", cat));
			assertNull(cdm.insertAssetType("", cls));
			assertNull(cdm.updateAssetCategory(cat, ""));
			// The refused update leaves the stored name unchanged.
			assertEquals("cat8-named", dbName("assetcategory", cat));
			reload();
			// After the reload the category still holds only cls, and cls has no types, so no
			// empty-named row was attached to either.
			assertEquals(1, cdm.getAssetCategoryById(cat).getAssetClassIdList().size());
			assertTrue(cdm.getAssetClassById(cls).getAssetTypesIdList().isEmpty());
		} finally {
			// Any row with an empty name is deleted from the three tables, so a refusal that wrote
			// a row anyway does not stay behind for later loads.
			for (String table : new String[] { "assetcategory", "assetclass", "assettype" })
				TestProgram.execute(TestProgram.CUSTOMER_DB, "DELETE FROM " + table + " WHERE name = ''");
		}
		assertTrue(cdm.removeAssetClass(cls));
		assertTrue(cdm.removeAssetCategory(cat));
	}

	@Test
	void unknownIdsChangeNothing() throws Exception {
		// An id with no row gives null or false from CustomerDataManager.
		CustomerDataManager cdm = TestProgram.cdm();
		assertNull(cdm.updateAssetCategory(999999, "cat8-none"));
		assertNull(cdm.getAssetCategoryById(999999));
		assertFalse(cdm.removeAssetClass(999999));
		// The repository's remove of an unknown id returns without throwing and deletes nothing.
		cdm.getAssetCategoryRepo().remove(999999);
		assertNull(dbName("assetcategory", 999999));
	}

	@Test
	void zeroSortOrderAppendsAfterAttributesOfEveryKind() throws Exception {
		// This test checks how a sort order of 0 is resolved across all attribute kinds of a
		// class.
		CustomerDataManager cdm = TestProgram.cdm();
		int cat = id(cdm.insertAssetCategory("cat8-sort"));
		int cls = id(cdm.insertAssetClass("cls8-sort", "S8", cat));
		// The text attribute takes sort order 7, the highest in the class so far.
		int text = id(cdm.insertAssetClassTextAttr(cls, "text8-sort", false, 7));
		int num = id(cdm.insertAssetClassIntAttr(cls, "int8-sort", false, 0));
		// The int attribute inserted with 0 gets 8, one past the highest sort order of any kind in
		// the class.
		assertEquals(8, cdm.getAssetClassIntAttrById(num).getSortOrder());
		assertNotNull(cdm.updateAssetClassTextAttr(text, cls, "text8-sort", false, 0));
		// Updating the text attribute to 0 moves it past the int attribute's 8, so it becomes 9.
		assertEquals(9, cdm.getAssetClassTextAttrById(text).getSortOrder());
		reload();
		// The reload shows the 9 was stored in the database, not only in the cache.
		assertEquals(9, cdm.getAssetClassTextAttrById(text).getSortOrder());
		assertTrue(cdm.removeAssetClassTextAttr(text));
		assertTrue(cdm.removeAssetClassIntAttr(num));
		assertTrue(cdm.removeAssetClass(cls));
		assertTrue(cdm.removeAssetCategory(cat));
	}

	@Test
	void updatesMoveTheItemBetweenParentsInTheCache() throws Exception {
		// Each update moves the id between parent lists at once: cls2 from cat1 to cat2, the type
		// from cls1 to cls2, and the model from man1 to man2.
		CustomerDataManager cdm = TestProgram.cdm();
		int cat1 = id(cdm.insertAssetCategory("cat8-move1"));
		int cat2 = id(cdm.insertAssetCategory("cat8-move2"));
		int cls1 = id(cdm.insertAssetClass("cls8-move1", "M1", cat1));
		int cls2 = id(cdm.insertAssetClass("cls8-move2", "M2", cat1));
		int type = id(cdm.insertAssetType("type8-move", cls1));
		int man1 = id(cdm.insertAssetManufacturer("man8-move1", "", ""));
		int man2 = id(cdm.insertAssetManufacturer("man8-move2", "", ""));
		int model = id(cdm.insertAssetModel("model8-move", "", man1, 0L));
		assertNotNull(cdm.updateAssetClass(cls2, "cls8-move2", "M2", cat2));
		assertNotNull(cdm.updateAssetType(type, "type8-move", cls2));
		assertNotNull(cdm.updateAssetModel(model, "model8-move", "", man2, 0L));
		assertFalse(cdm.getAssetCategoryById(cat1).getAssetClassIdList().contains(cls2));
		assertTrue(cdm.getAssetCategoryById(cat2).getAssetClassIdList().contains(cls2));
		assertFalse(cdm.getAssetClassById(cls1).getAssetTypesIdList().contains(type));
		assertTrue(cdm.getAssetClassById(cls2).getAssetTypesIdList().contains(type));
		assertFalse(cdm.getAssetManufacturerById(man1).getAssetModelIdList().contains(model));
		assertTrue(cdm.getAssetManufacturerById(man2).getAssetModelIdList().contains(model));
		// an update that keeps the parent leaves the id in its list; one to no category takes it off
		assertNotNull(cdm.updateAssetClass(cls1, "cls8-keep", "M1", cat1));
		assertTrue(cdm.getAssetCategoryById(cat1).getAssetClassIdList().contains(cls1));
		assertNotNull(cdm.updateAssetModel(model, "model8-keep", "", man2, 0L));
		assertTrue(cdm.getAssetManufacturerById(man2).getAssetModelIdList().contains(model));
		// Category 0 is taken as no category: the class leaves cat2's list.
		assertNotNull(cdm.updateAssetClass(cls2, "cls8-none", "M2", 0));
		assertFalse(cdm.getAssetCategoryById(cat2).getAssetClassIdList().contains(cls2));
		// Both insertAssetClass and the repository's create also accept category 0, and their
		// classes are removed straight away.
		assertTrue(cdm.removeAssetClass(id(cdm.insertAssetClass("cls8-none", "N", 0))));
		cdm.getAssetClassRepo().remove(cdm.getAssetClassRepo().create("cls8-none", 0, "N").getId());
		assertTrue(cdm.removeAssetModel(model));
		assertTrue(cdm.removeAssetManufacturer(man1));
		assertTrue(cdm.removeAssetManufacturer(man2));
		assertTrue(cdm.removeAssetType(type));
		assertTrue(cdm.removeAssetClass(cls1));
		assertTrue(cdm.removeAssetClass(cls2));
		assertTrue(cdm.removeAssetCategory(cat1));
		assertTrue(cdm.removeAssetCategory(cat2));
	}
}
