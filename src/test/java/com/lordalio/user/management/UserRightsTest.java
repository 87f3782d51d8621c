/*
 * Drives the customer data manager against the test customer database and checks that each change
 * reaches both the database rows and the in-memory maps. Many tests then reload the customer to
 * prove that the rows alone rebuild the same state. value and count read single results straight
 * from SQL, newUser inserts a user with a licence whose activation code is serial + 100, and
 * reload re-runs the customer load through the shared memory manager. Each test uses its own user
 * name and licence serial (18001 to 18006) so that they do not collide, and the test that grants
 * permissions removes them again in a finally block.
 */
package com.lordalio.user.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.TestProgram;
import com.lordalio.license.License;
import com.lordalio.license.LicenseType;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.auth.Crypt;
import com.lordalio.sys.auth.UserManager;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.customer.data.CustomerDataManager;
import com.lordalio.sysitems.utils.Constants.TypeTreeNode;
import com.lordalio.sysitems.utils.Constants.TypeWidget;
import com.lordalio.user.management.enums.ControllerCodeEnum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Users with licences, rights, password change, searches, workspaces and widgets. */
class UserRightsTest {

	/**
	 * Returns the first column of the first row, or null when the query yields no rows; parameters
	 * are bound in order starting at index 1.
	 */
	private static Object value(String sql, Object... params) throws Exception {
		try (Connection conn = TestProgram.dataSource(TestProgram.CUSTOMER_DB).getConnection();
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	private static long count(String sql, Object... params) throws Exception {
		// Throws NullPointerException if the query returns no row, so it suits COUNT queries,
		// which always return exactly one.
		return ((Number) value(sql, params)).longValue();
	}

	private static User newUser(String name, int group, long serial) throws Exception {
		// The stored password is Crypt.encrypt of the user name, and the activation code is serial
		// + 100; for example, 18001 gives 18101, which the later checks rely on.
		return TestProgram.cdm().insertUser(name, "Europe/Madrid", "es_ES", Crypt.encrypt(name), "Ann", "Lee", "",
				name + "@mail", "600", group, new License(LicenseType.appUAS4LocalServerUser, serial, 7, serial + 100));
	}

	private static void reload() throws Exception {
		// Reloads the whole test customer from the database, which replaces the in-memory maps
		// that cdm reads.
		LaunchProcess.getMemoryMgr().loadCustomer(TestProgram.customer());
	}

	@Test
	void userWithLicenceGetsGroupRightsAndIsRemoved() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		int id = newUser("rights18", 2, 18001).getId();
		// Group 2 is the group passed to newUser, so insertUser must have added the group link
		// row.
		assertEquals(1, count("SELECT COUNT(*) FROM um_group_user WHERE id_user = ? AND id_group = 2", id));
		assertEquals(1, count("SELECT COUNT(*) FROM license WHERE user = ? AND licenseserialno = 18001"
				+ " AND licenseactivationcode = 18101 AND active", id));
		// The licence must be found by its serial alone and by its activation code alone, with -1
		// passed for the other value.
		assertTrue(cdm.checkLicenseExistsInMap(18001, -1));
		assertTrue(cdm.checkLicenseExistsInMap(-1, 18101));
		reload();
		// After the reload the user is rebuilt from the database rows, so its licence link must
		// come from the license table.
		assertEquals(18001, cdm.getUserById(id).getLicense().getLicenseSerialNo());

		AppUser appUser = AppUser.from(cdm.getUserById(id));
		cdm.loadUserRights(appUser);
		assertEquals("Administrator", appUser.getGroup().getName());
		JSONObject rights = new UserManagementManager().getRightsJson(appUser);
		// The Administrator group gets one entry per controller code, each holding all five
		// actions; comparing them as sets ignores their order.
		assertEquals(ControllerCodeEnum.values().length, rights.size());
		for (ControllerCodeEnum c : ControllerCodeEnum.values())
			assertEquals(Set.of("ADD", "EDIT", "DELETE", "READ", "REPORTING"), new HashSet<>((JSONArray) rights.get(c.name())));
		// The JSON id is compared against a boxed Integer, so the listing must hold ids as
		// Integer; otherwise findFirst().get() throws.
		JSONObject listed = (JSONObject) cdm.getFullUsersJSon().stream().filter(u -> ((JSONObject) u).get("id").equals(id))
				.findFirst().get();
		assertEquals("Administrator", listed.get("groupLabel"));
		// The licence serial comes back as a Long in the listing JSON.
		assertEquals(18001L, ((JSONObject) listed.get("license")).get("licenseSerialNo"));
		assertTrue(cdm.getFullLicensesJSon().stream().anyMatch(l -> ((JSONObject) l).get("licenseSerialNo").equals(18001L)));

		// Removal must clear the user map, the licence map and the user, group-link and licence
		// rows; the query below sums all three row counts.
		cdm.removeUser(id);
		assertNull(cdm.getUserById(id));
		assertFalse(cdm.checkLicenseExistsInMap(18001, 18101));
		assertEquals(0, count("SELECT (SELECT COUNT(*) FROM user WHERE id = ?) + (SELECT COUNT(*) FROM um_group_user"
				+ " WHERE id_user = ?) + (SELECT COUNT(*) FROM license WHERE user = ?)", id, id, id));
		reload();
		assertNull(cdm.getUserById(id));
	}

	@Test
	void changedPasswordIsStoredEncryptedAndOnlyItLogsIn() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		// This entry point takes the plain password and separate licence values and returns only a
		// boolean, so the new user is then looked up by name.
		assertTrue(LaunchProcess.getDataManagerMaster().insertUser(TestProgram.CUSTOMER_ID, "pwd18", "Ann", "Lee", "", "600",
				"ann@mail", "Europe/Madrid", "es_ES", "old-pass", 5, LicenseType.appUAS4LocalServerUser, 18002, 7, 18102));
		User user = cdm.getUserList().stream().filter(u -> u.getUserName().equals("pwd18")).findFirst().get();
		assertEquals("Ok", cdm.changePwd(AppUser.from(user), "new-pass"));
		// The column holds Crypt.encrypt of the new password, not the plain text.
		assertEquals(Crypt.encrypt("new-pass"), value("SELECT password FROM user WHERE id = ?", user.getId()));
		UserManager userManager = LaunchProcess.getUserManager();
		// validatePassword returns null for a wrong password, so the old password must fail right
		// after the change and again after the reload from rows.
		assertNotNull(userManager.validatePassword("pwd18", "new-pass"));
		assertNull(userManager.validatePassword("pwd18", "old-pass"));
		reload();
		assertNotNull(userManager.validatePassword("pwd18", "new-pass"));
		assertNull(userManager.validatePassword("pwd18", "old-pass"));
	}

	@Test
	void savedSearchesReachUserRowAndCache() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		User user = newUser("search18", 5, 18003);
		// Searches are stored as a raw JSON string and must land both in the user row and in the
		// cached User.
		assertTrue(cdm.saveSearches(AppUser.from(user), "[\"pump\"]"));
		assertEquals("[\"pump\"]", value("SELECT searches FROM user WHERE id = ?", user.getId()));
		assertEquals("[\"pump\"]", cdm.getUserById(user.getId()).getSearches());
	}

	@Test
	void rightsFollowActiveGrantsOfUsersGroup() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		UserManagementManager umm = new UserManagementManager();
		AppUser plain = AppUser.from(newUser("user18", 5, 18004));
		cdm.loadUserRights(plain);
		assertEquals("User", plain.getGroup().getName());
		// Group 5 is named User and has no active grants, so the rights JSON is empty and no
		// permission check passes.
		assertTrue(umm.getRightsJson(plain).isEmpty());
		assertFalse(plain.hasPermission("ASSET.READ"));

		AppUser viewer = AppUser.from(newUser("view18", 6, 18005));
		cdm.loadUserRights(viewer);
		// Registering the viewer as logged in lets reloadGroupsForLoggedUsers reach this user
		// later.
		LaunchProcess.getMemoryMgr().addLoggedUser(viewer);
		// VIEW_ONLY (6) is granted ASSET.READ (permission 19) and, inactive, ASSET.EDIT (17)
		TestProgram.execute(TestProgram.CUSTOMER_DB,
				"INSERT INTO um_group_permission(id_group, id_permission, active) VALUES (6, 19, 1), (6, 17, 0)");
		// Everything that depends on the inserted grants runs inside try, so the finally block
		// always deletes them and drops the logged user.
		try {
			Group group = cdm.getUserManagementGroupMap().get(6);
			// Reloads group 6's permissions from the database; the inactive grant must be skipped,
			// so only ASSET READ comes through.
			umm.loadPermissionForGroup(TestProgram.customer(), group, true, cdm);
			// Pushes the reloaded group to the logged users; the check below reads the user back
			// from the logged-user map.
			umm.reloadGroupsForLoggedUsers(group);
			AppUser logged = LaunchProcess.getMemoryMgr().getLoggedUserByUserName("view18");
			assertEquals("{\"ASSET\":[\"READ\"]}", umm.getRightsJson(logged).toJSONString());
			assertTrue(logged.hasPermission("ASSET.READ"));
			assertFalse(logged.hasPermission("ASSET.EDIT"));
			reload();
			// After the reload the group holds a single permission, so the inactive row is not
			// loaded as a grant.
			assertEquals(1, cdm.getUserManagementGroupMap().get(6).getGroupPermissionList().size());
		} finally {
			TestProgram.execute(TestProgram.CUSTOMER_DB, "DELETE FROM um_group_permission WHERE id_group = 6");
			LaunchProcess.getMemoryMgr().getLoggedAppUserName2AppUser().remove("view18");
		}
	}

	@Test
	void workspaceWithWidgetsIsSavedReadAtLoginAndRemoved() throws Exception {
		CustomerDataManager cdm = TestProgram.cdm();
		User user = newUser("ws18", 5, 18006);
		AppUser appUser = AppUser.from(user);
		appUser.loadConfig();
		// An id of 0 creates a new workspace and returns its id; passing an existing id, as below,
		// updates it in place, and widgets follow the same rule.
		int wsId = ((Number) cdm.saveWorkspace(appUser, TypeTreeNode.LOCATION, 1, "Pumps", "{\"cols\":1}", 0, 3).get("id"))
				.intValue();
		int trend = ((Number) cdm.saveWorkspaceWidget(appUser, wsId, 0, TypeWidget.TREND, "{\"t\":\"a\"}").get("id")).intValue();
		cdm.saveWorkspaceWidget(appUser, wsId, trend, TypeWidget.TREND, "{\"t\":\"b\"}");
		int alarm = ((Number) cdm.saveWorkspaceWidget(appUser, wsId, 0, TypeWidget.ALARM, "{}").get("id")).intValue();
		cdm.saveWorkspace(appUser, TypeTreeNode.LOCATION, 1, "Pumps 2", "{\"cols\":2}", wsId, 3);
		// The sort order set here overrides the 3 given at save, so the concatenation below reads
		// Pumps 2, then 4, then the layout.
		cdm.updateWorkspaceOrder(wsId, 4);
		// Updating the workspace must not add a second location link row.
		assertEquals(1, count("SELECT COUNT(*) FROM user2locationworkspace WHERE user = ? AND location = 1 AND userworkspace = ?",
				user.getId(), wsId));
		assertEquals("Pumps 24{\"cols\":2}", value("SELECT CONCAT(name, sortorder, layoutjson) FROM userworkspace WHERE id = ?", wsId));
		assertEquals("{\"t\":\"b\"}", value("SELECT widgetjson FROM userworkspacewidget WHERE id = ? AND userworkspace = ?", trend, wsId));

		// A fresh AppUser built from the cached User shows what a new login would see.
		AppUser loggedAgain = AppUser.from(cdm.getUserById(user.getId()));
		loggedAgain.loadConfig();
		assertEquals(List.of(wsId), loggedAgain.getLocation2Workspace().get(1));
		JSONObject config = cdm.getWidgetsConfigJSON(cdm.getUserWorkspaceById(wsId));
		assertEquals(4, config.get("sortOrder"));
		// The trend and the alarm both remain, so updating the trend replaced it rather than
		// adding another widget.
		assertEquals(2, ((JSONArray) config.get("widgets")).size());
		assertEquals("b", ((JSONObject) cdm.getUserWorkspaceWidgetById(trend).toJson().get("config")).get("t"));

		// Removing one widget must drop it from the widget cache and from the workspace's id set,
		// which leaves only the alarm.
		assertTrue(cdm.removeWidget(loggedAgain, wsId, trend));
		assertNull(cdm.getUserWorkspaceWidgetById(trend));
		assertEquals(Set.of(alarm), cdm.getUserWorkspaceById(wsId).getUserWorkspaceWidgetIdList());
		// Removing the workspace must also remove its remaining widget, the user's location entry
		// and all three kinds of rows.
		assertEquals("Ok", cdm.removeWorkspace(loggedAgain, TypeTreeNode.LOCATION, 1, wsId));
		assertNull(cdm.getUserWorkspaceById(wsId));
		assertNull(cdm.getUserWorkspaceWidgetById(alarm));
		assertTrue(loggedAgain.getLocation2Workspace().get(1).isEmpty());
		assertEquals(0, count("SELECT (SELECT COUNT(*) FROM userworkspace WHERE id = ?) + (SELECT COUNT(*) FROM"
				+ " userworkspacewidget WHERE userworkspace = ?) + (SELECT COUNT(*) FROM user2locationworkspace"
				+ " WHERE userworkspace = ?)", wsId, wsId, wsId));
	}
}
