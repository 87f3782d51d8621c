/*
 * Loads user-management rights from a customer's database into the customer's data manager and
 * into logged-in users, and reads them back out as JSON. loadAllUserRights first fills the action
 * and controller lookups, then reads every group and attaches its active permissions through
 * loadPermissionForGroup, which resolves each permission's action and controller from those
 * lookups. loadGroupForUser does the same for a single user's group, and
 * reloadGroupsForLoggedUsers pushes an updated group into the shared logged-in user map. Every
 * database method opens its own connection, logs any exception instead of throwing it, and closes
 * the connection in finally.
 */
package com.lordalio.user.management;

import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UserManagementManager {
	
	private static final Logger logger = Logger
			.getLogger(UserManagementManager.class);
	
	/**
	 * Gives the user at most one group: the loop stops after the first joined row, so with several
	 * group links only the first row the database returns is used, and with none the user's group
	 * is left as it was.
	 */
	public void loadGroupForUser(Customer customer, AppUser appUser, CustomerDataManager cdm) {
		Connection conn = null;
		try {
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			String sql = "SELECT * FROM um_group as g JOIN um_group_user as gu ON g.id = gu.id_group WHERE gu.id_user = " + appUser.getId();

			PreparedStatement ps = conn.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				Group g = new Group(rs);
				
				// Permissions are attached to the group before the group is set on the user.
				loadPermissionForGroup(customer, g, cdm);

				appUser.setGroup(g);
				break;
			}

		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
	}
	
	public void reloadGroupsForLoggedUsers(final Group r) {// si se actualiza un grupo
			
		try {
			// An exception anywhere in the loop is logged and ends the pass, so users after a
			// failing entry keep their old group.
			Map<String, AppUser> loggedUsers = LaunchProcess.getMemoryMgr().getLoggedAppUserName2AppUser();// todos los usuarios logeados
			
			for (Map.Entry<String, AppUser> entry : loggedUsers.entrySet()) {
				AppUser loggedUser = entry.getValue();
				
				// The group is matched by equals, the updated instance is set and the user written
				// back to the shared map, so logged-in users see changes without logging in again.
				if(loggedUser.getGroup()!=null && loggedUser.getGroup().equals(r)){
					loggedUser.setGroup(r);// actualiza el grupo
					LaunchProcess.getMemoryMgr().replaceLoggedUser(loggedUser);
				}
			}
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}	
	}

	public void loadPermissionsForUser() {

	}
	
	/**
	 * Actions and controllers must be loaded first, because loadPermissionForGroup looks up each
	 * permission's id_action and id_controller in the data manager's maps.
	 */
	public void loadAllUserRights(Customer customer) {
		
		CustomerDataManager cdm = customer.getCustomerDataManager();
		
		Connection conn = null;
		
		loadActions(customer, cdm);
		loadControllers(customer, cdm);
		
		try {
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			
			String sqlRp = "SELECT * FROM um_group";
			PreparedStatement ps = conn.prepareStatement(sqlRp);
			ResultSet rs = ps.executeQuery();

			List<Group> groups = new ArrayList<>();
			// All group rows are collected before any permissions are loaded; each
			// loadPermissionForGroup call then opens its own connection.
			while (rs.next()) {
				Group g = new Group(rs);
				
				groups.add(g);
			}
			
			// load the permissions of each group
			for (Group g : groups) {
				loadPermissionForGroup(customer, g, cdm);
				// The group is inserted here as well so that groups with no active permissions,
				// for which loadPermissionForGroup returns early, still reach the data manager.
				cdm.insertGroup(g);
			}
			
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		
	}
	
	public void loadPermissionForGroup(Customer customer, Group g, CustomerDataManager cdm) {
		loadPermissionForGroup(customer, g, false, cdm);
	}
	
	/**
	 * With reload true the group's permission list is replaced by an empty one first; otherwise
	 * the rows found here go to addGroupPermission on top of what the group already holds.
	 */
	public void loadPermissionForGroup(Customer customer, final Group g, boolean reload, CustomerDataManager cdm) {
		if (g == null)
			return;
		
		if(reload)
			g.setPermissionList(new ArrayList<GroupPermission>());
		
		Connection conn = null;
		try {
			conn = LaunchProcess.getConnectionFromDBUrl(customer);

			String sqlRp = "SELECT gp.* FROM um_group_permission AS gp JOIN um_group AS g on g.id = gp.id_group WHERE id_group = " + g.getId() + " AND gp.active=true";

			PreparedStatement ps = conn.prepareStatement(sqlRp);
			ResultSet rs = ps.executeQuery();

			// Builds a comma-separated id list; for active ids 3, 7 and 9 the loop yields "3,7,9".
			String idPermClause = "";

			while (rs.next()) {
				int idPermission = rs.getInt("id_permission");
				
				if(!idPermClause.isEmpty()) idPermClause += ",";
				idPermClause += idPermission;
			}
			
			// An empty list ends the method here, before the second query would be built with an
			// empty IN ().
			if(idPermClause.isEmpty()){
				System.out.println("No permissions found for group ["+g.getId()+"]");
				return;
			}
			// load the active permissions of the group together with their group_permission rows
			String sqlPerm = "SELECT * FROM um_permission AS p JOIN um_group_permission AS gp on p.id = gp.id_permission WHERE gp.id_permission IN ("
					+ idPermClause + ") AND gp.id_group = " + g.getId();
			ps = conn.prepareStatement(sqlPerm);
			rs = ps.executeQuery();
			
			// A lookup for an id absent from these maps returns null, leaving the permission
			// without an action or controller.
			Map<Integer, com.lordalio.user.management.Action> actionMap = cdm.getUserManagementActionMap();
			Map<Integer, com.lordalio.user.management.Controller> controllerMap = cdm.getUserManagementControllerMap();
			
			while (rs.next()) {
				
				com.lordalio.user.management.Permission p = new com.lordalio.user.management.Permission(rs);
				
				GroupPermission rp = new GroupPermission(g, p, rs);
				g.addGroupPermission(rp);
				
				int idAction = rs.getInt("id_action");
				com.lordalio.user.management.Action a = actionMap.get(idAction);
				p.setAction(a);
				
				int idController = rs.getInt("id_controller");
				com.lordalio.user.management.Controller c = controllerMap.get(idController);
				p.setController(c);
				
				cdm.insertPermission(p);
				// The group is reinserted on every row, after each permission has been added to
				// it.
				cdm.insertGroup(g);
			}

		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}

	}

	/**
	 * Replaces the first entry in the user's group whose permission equals rolePerm's; the loop
	 * breaks right after changing the list, and if no entry matches the list is left unchanged.
	 */
	public void changePermissionForUser(AppUser appUser, GroupPermission rolePerm) {
		Group r = appUser.getGroup();
		if(r==null)
			return;
		
		List<GroupPermission> rpList = r.getGroupPermissionList();
		
		for (GroupPermission rp : rpList) {
			if(rp.getPermission().equals(rolePerm.getPermission())){
				rpList.remove(rp);
				rpList.add(rolePerm);
				break;
			}
		}
	}

	/**
	 * Reads every um_action row into the data manager, where loadPermissionForGroup later looks
	 * actions up by id.
	 */
	public void loadActions(Customer customer, CustomerDataManager cdm) {

		Connection conn = null;
		try {
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			
			String sql = "SELECT * FROM um_action";
			PreparedStatement ps = conn.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				com.lordalio.user.management.Action a = new com.lordalio.user.management.Action(rs);
				
				cdm.insertAction(a);
			}

		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}

	}

	/**
	 * Reads every um_controller row into the data manager for the controller lookups in
	 * loadPermissionForGroup.
	 */
	public void loadControllers(Customer customer, CustomerDataManager cdm) {
		
		Connection conn = null;
		try {
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			
			String sql = "SELECT * FROM um_controller";
			PreparedStatement ps = conn.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				Controller c = new Controller(rs);
				
				cdm.insertController(c);
			}

		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
	}

	/**
	 * Groups the user's permissions by controller code name, each mapped to a JSON array of action
	 * code names; for pairs (C1,A1), (C1,A2), (C2,A1) it returns {C1:[A1,A2], C2:[A1]}. A pair
	 * seen twice adds its action twice.
	 */
	public JSONObject getRightsJson(AppUser appUser) {
		
		JSONObject obj = new JSONObject();
		
		List<GroupPermission> perm = appUser.getPermissions();
		for (GroupPermission gp : perm) {
			Permission p = gp.getPermission();
			Controller c = p.getController();
			com.lordalio.user.management.Action a = p.getAction();
			
			// Every permission needs a non-null controller and action here, or the getCode calls
			// throw.
			String controllerCode = c.getCode().name();
			String actionCode = a.getCode().name();
			
			if(obj.containsKey(controllerCode)){
				
				JSONArray list = (JSONArray)obj.get(controllerCode);
				
				list.add(actionCode);
			}else{
				JSONArray list = new JSONArray();
				list.add(actionCode);

				obj.put(controllerCode, list);
			}
		}
		
		return obj;
	}

}
