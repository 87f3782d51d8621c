/*
 * Ties an already built Group and Permission together with the link's own active flag, taken from
 * the same joined row the caller is reading.
 */
package com.lordalio.user.management;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A permission granted to a group (row of um_group_permission). The customer id is 0.
 */
public class GroupPermission extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = -1583304216457902683L;

	private Group group;
	private Permission permission;
	private boolean active;

	/**
	 * Reads the active flag of the current row of um_permission AS p JOIN um_group_permission AS
	 * gp. Both tables have an active column, so it is read by its qualified label gp.active.
	 */
	public GroupPermission(Group group, Permission permission, ResultSet rs) throws SQLException {
		super(0);
		this.group = group;
		this.permission = permission;
		// A NULL gp.active reads as false. This flag belongs to the link and is kept apart from
		// the permission's own active value.
		this.active = rs.getBoolean("gp.active");
	}

	public Permission getPermission() {
		return permission;
	}

}
