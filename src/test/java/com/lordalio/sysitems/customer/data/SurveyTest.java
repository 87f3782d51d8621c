/*
 * Checks inspection route surveys in CustomerDataManager: creating, renaming and deleting a
 * survey, linking asset readables to it, filtering surveys by date, and how a removed or disabled
 * asset leaves its surveys. Most checks run in a loop of two passes with CustomerDb.reload at the
 * end of each. The checks therefore hold both for the state the manager changed in memory and for
 * the state rebuilt from the database. The tests rely on seeded data: asset readable 1, whose
 * parent is named Pump House, and reading asset 1.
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
import com.lordalio.survey.InspectionRouteSurvey;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.utils.Constants.TypeTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Inspection route surveys: create, update, delete, survey–asset links, survey readings. */
class SurveyTest {

	/**
	 * Milliseconds in one day.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Base time for all survey dates.
	 */
	private static final long T0 = 1714557600000L;

	@Test
	void surveyWithAssetAndReadingIsCreatedUpdatedAndRemoved() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int survey = id(cdm.insertSurvey("S20 Route", T0, T0, T0 + DAY));
		assertEquals("S20 Round", cdm.updateSurvey(survey, "S20 Round", T0, T0 + DAY, T0 + 2 * DAY).get("name"));
		int link = id(cdm.insertInspectionRouteSurveyAssetReadable(survey, 1, admin()));
		TestProgram.execute(TestProgram.CUSTOMER_DB,
				"INSERT INTO inspectionroutesurvey2readingasset(inspectionroutesurvey, readingasset) VALUES (?, 1)", survey);

		reload();
		for (int pass = 0; pass < 2; pass++) {
			// One CONCAT query checks both the new name and that the link row points at this
			// survey.
			assertEquals("S20 Round|" + survey, value("SELECT CONCAT(s.name, '|', l.inspectionroutesurvey) FROM"
					+ " inspectionroutesurvey s JOIN inspectionroutesurveyassetreadable l ON l.id = ? WHERE s.id = ?", link, survey));
			InspectionRouteSurvey irs = cdm.getCustomerDataContainer().getInspectionRouteSurveyMap().get(survey);
			assertEquals(T0 + 2 * DAY, irs.getSurveyEndDate());
			assertTrue(irs.getReadingAssetIdList().contains(1));
			assertTrue(cdm.surveyContainsAssetReadable(survey, 1));
			JSONArray assets = cdm.getAssetListBySurveyIdJson(survey);
			// The asset entry reports the name of its parent, the seeded location.
			assertEquals("Pump House", ((JSONObject) ((JSONObject) assets.get(0)).get("assetReadable")).get("parentName"));
			// The first child of the first branch returned for survey and asset 1 must be id 1.
			JSONObject branches = (JSONObject) cdm.getSurveyBranchesById(survey, 1).get(0);
			assertEquals(1, id(((JSONArray) branches.get("childs")).get(0)));
			reload();
		}

		// In the loop below, pass 0 checks the state right after removal and pass 1 checks it
		// after a reload.
		assertTrue(cdm.removeSurvey(survey));
		for (int pass = 0; pass < 2; pass++) {
			// The three counts are summed into one value; "0" means the survey row, its asset
			// links and its reading links are all gone.
			assertEquals("0", value("SELECT (SELECT COUNT(*) FROM inspectionroutesurvey WHERE id = ?)"
					+ " + (SELECT COUNT(*) FROM inspectionroutesurveyassetreadable WHERE inspectionroutesurvey = ?)"
					+ " + (SELECT COUNT(*) FROM inspectionroutesurvey2readingasset WHERE inspectionroutesurvey = ?)",
					survey, survey, survey));
			assertNull(cdm.getCustomerDataContainer().getInspectionRouteSurveyMap().get(survey));
			assertNull(cdm.getCustomerDataContainer().getInspectionRouteSurveyAssetReadableMap().get(link));
			reload();
		}
	}

	@Test
	void surveysInADateRangeByPlannedOrEndDate() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		// 100 days after T0, so the surveys created at T0 by other tests stay outside the queried
		// window.
		long from = T0 + 100 * DAY;
		// Window [from, from + 3 days]: Planned starts at from + 1 day, inside the window; Ending
		// ends at from + 2 days, inside it; Outside runs from - 9 to from - 1 day and touches
		// neither.
		int planned = id(cdm.insertSurvey("S20 Planned", from + DAY, from + DAY, from + 20 * DAY));
		int ending = id(cdm.insertSurvey("S20 Ending", from - 9 * DAY, from - 9 * DAY, from + 2 * DAY));
		int outside = id(cdm.insertSurvey("S20 Outside", from - 9 * DAY, from - 9 * DAY, from - DAY));
		List<Integer> ids = new ArrayList<>();
		for (Object o : cdm.getSurveyJson(from, from + 3 * DAY))
			ids.add(id(o));
		// containsAll rather than equality, because other surveys may also fall in the window; the
		// message prints what came back.
		assertTrue(ids.containsAll(List.of(planned, ending)), ids.toString());
		assertFalse(ids.contains(outside));
	}

	@Test
	void assetLinkIsRemovedOnlyFromItsOwnSurvey() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int survey = id(cdm.insertSurvey("S20 Links", T0, T0, T0));
		int other = id(cdm.insertSurvey("S20 Other", T0, T0, T0));
		int link = id(cdm.insertInspectionRouteSurveyAssetReadable(survey, 1, admin()));

		// Removing the link through a survey that does not own it returns false and leaves the
		// link in place.
		assertFalse(cdm.removeAssetFromSurvey(other, link));
		assertTrue(cdm.surveyContainsAssetReadable(survey, 1));
		assertTrue(cdm.removeAssetFromSurvey(survey, link));
		for (int pass = 0; pass < 2; pass++) {
			assertNull(value("SELECT id FROM inspectionroutesurveyassetreadable WHERE id = ?", link));
			assertFalse(cdm.surveyContainsAssetReadable(survey, 1));
			assertTrue(cdm.getAssetListBySurveyIdJson(survey).isEmpty());
			reload();
		}
	}

	/** A removed asset's link leaves its survey in memory too, and the surveys tree answers. */
	@Test
	void removedAssetLeavesItsSurveys() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		// A new asset readable, so removing it does not touch the seeded asset 1.
		AssetReadable ar = cdm.insertAssetReadableObj("S20 Removed", "", T0, T0, 0, "", "", 0, 0, 0, 1, 1, "s20-removed", 1, "",
				true, 1, T0);
		int survey = id(cdm.insertSurvey("S20 Removed", T0, T0, T0));
		int link = id(cdm.insertInspectionRouteSurveyAssetReadable(survey, ar.getAssetReadableId(), admin()));

		// Removing the asset must drop its survey link from the link map and from the survey's own
		// id list.
		assertEquals("Ok", cdm.removeAssetReadable(ar.getAssetId()));
		assertNull(cdm.getCustomerDataContainer().getInspectionRouteSurveyAssetReadableMap().get(link));
		assertTrue(cdm.getCustomerDataContainer().getInspectionRouteSurveyMap().get(survey).getIrAssetReadableIdList().isEmpty());
		// The survey's node sits among the children of the first entry of the surveys tree; with
		// its only asset gone it must have no children.
		JSONObject tree = TreeTest.node((JSONArray) ((JSONObject) cdm.getSurveysTreeJSON().get(0)).get("childs"), survey);
		assertTrue(((JSONArray) tree.get("childs")).isEmpty());
	}

	@Test
	void disabledAssetLeavesItsSurveys() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		// A new plant with a copy of location 1 gives an asset of its own to disable, leaving
		// asset 1 active.
		int plant = id(cdm.getPlantManager().insert("S20 Plant", null, "ES", "s20", true, 1, T0));
		cdm.copyTreeNode(TypeTreeNode.LOCATION, 1, TypeTreeNode.PLANT, plant, admin());
		Location loc = cdm.getLocationById(cdm.getPlantManager().find(plant).getLocationIdList().iterator().next());
		int asset = loc.getAssetIdList().iterator().next();
		int survey = id(cdm.insertSurvey("S20 Disable", T0, T0, T0));
		int link = id(cdm.insertInspectionRouteSurveyAssetReadable(survey,
				cdm.getAssetReadableByAssetId(asset).getAssetReadableId(), admin()));
		// A second link, to the seeded asset 1, which stays active.
		cdm.insertInspectionRouteSurveyAssetReadable(survey, 1, admin());

		cdm.disableTreeNode(TypeTreeNode.ASSETREADABLE, asset, admin());
		for (int pass = 0; pass < 2; pass++) {
			// Disabling keeps the link row but sets active to 0; the asset list and the tree then
			// show a single entry, the one active link.
			assertEquals("0", value("SELECT active FROM inspectionroutesurveyassetreadable WHERE id = ?", link));
			assertFalse(cdm.getCustomerDataContainer().getInspectionRouteSurveyAssetReadableMap().get(link).isActive());
			JSONArray assets = cdm.getAssetListBySurveyIdJson(survey);
			assertEquals(1, assets.size());
			JSONObject tree = TreeTest.node((JSONArray) ((JSONObject) cdm.getSurveysTreeJSON().get(0)).get("childs"), survey);
			assertEquals(1, ((JSONArray) tree.get("childs")).size());
			reload();
		}
	}
}
