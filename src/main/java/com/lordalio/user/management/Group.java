/*
 * Models a group row together with the permissions it holds in memory. The constructor creates the
 * permission list empty; addGroupPermission grows it and setPermissionList replaces it.
 * findGroupPermission searches it by a text key built from each permission's controller and action
 * codes. equals and hashCode use the id alone.
 */
package com.lordalio.user.management;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A user group (row of um_group) and the permissions granted to it. The list starts empty and is
 * filled by UserManagementManager.loadPermissionForGroup. The customer id is 0.
 */
public class Group extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 4460271935812274519L;

	private int id;
	private String code;
	private String name;
	private boolean active;
	private Integer createdBy;
	private Long createdDate;
	private Integer updatedBy;
	private Long updatedDate;
	private List<GroupPermission> groupPermissionList;

	public Group(int id, String code, String name, boolean active, Integer createdBy, Long createdDate,
			Integer updatedBy, Long updatedDate) {
		super(0);
		this.id = id;
		this.code = code;
		this.name = name;
		this.active = active;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
		// Created here so that addGroupPermission works on a new group without a prior
		// setPermissionList call.
		this.groupPermissionList = new ArrayList<GroupPermission>();
	}

	/**
	 * Reads the current row of SELECT * FROM um_group, alone or joined with um_group_user (the
	 * um_group columns come first).
	 */
	public Group(ResultSet rs) throws SQLException {
		// A NULL active column reads as false and a NULL createdby or updatedby as 0, the defaults
		// of getBoolean and getInt.
		this(rs.getInt("id"), rs.getString("code"), rs.getString("name"), rs.getBoolean("active"),
				rs.getInt("createdby"), toLong(rs.getTimestamp("createddate")),
				rs.getInt("updatedby"), toLong(rs.getTimestamp("updateddate")));
	}

	// A NULL date stays null.
	private static Long toLong(Timestamp ts) {
		return ts == null ? null : ts.getTime();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<GroupPermission> getGroupPermissionList() {
		return groupPermissionList;
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes through either reference are seen
	 * by both. A null list makes add and find throw NullPointerException.
	 */
	public void setPermissionList(List<GroupPermission> groupPermissionList) {
		this.groupPermissionList = groupPermissionList;
	}

	public void addGroupPermission(GroupPermission groupPermission) {
		this.groupPermissionList.add(groupPermission);
	}

	/**
	 * The key is the controller code and the action code joined by a dot, e.g. "ASSET.READ" (the
	 * names getRightsJson writes). Returns null when the group does not have it. Each permission
	 * needs a resolved controller and action, or this throws.
	 */
	public GroupPermission findGroupPermission(String permissionKey) {
		for (GroupPermission gp : this.groupPermissionList) {
			Permission p = gp.getPermission();
			String key = p.getController().getCode().name() + "." + p.getAction().getCode().name();
			// The match is exact and case-sensitive, and if the same key occurs twice, the first
			// entry in list order wins.
			if (key.equals(permissionKey)) {
				return gp;
			}
		}
		return null;
	}

	/**
	 * Two groups are equal when their ids are.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Group)) {
			return false;
		}
		// Only the id counts, so two objects read separately for the same row are equal. hashCode
		// returns that same id, which keeps hashed collections consistent with equals.
		return this.id == ((Group) obj).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

}
