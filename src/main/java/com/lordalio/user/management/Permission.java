/*
 * Represents a permission row whose controller and action are resolved in a second step. The
 * ResultSet constructor leaves both null, and the setters fill them in later. equals and hashCode
 * use the id alone, so a partly filled object matches a fully filled one with the same id.
 */
package com.lordalio.user.management;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A controller and an action allowed on it (row of um_permission). Built from a row, it has no
 * controller and no action until setController and setAction are called. The customer id is 0.
 */
public class Permission extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 7781524097630187240L;

	private int id;
	private Controller controller;
	private Action action;
	private boolean active;
	private Integer createdBy;
	private Long createdDate;
	private Integer updatedBy;
	private Long updatedDate;

	public Permission(int id, Controller controller, Action action, boolean active, Integer createdBy,
			Long createdDate, Integer updatedBy, Long updatedDate) {
		super(0);
		this.id = id;
		this.controller = controller;
		this.action = action;
		this.active = active;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
	}

	/**
	 * Reads the current row of um_permission AS p JOIN um_group_permission AS gp. The unqualified
	 * labels resolve to the p columns, which come first in the row.
	 */
	public Permission(ResultSet rs) throws SQLException {
		// controller and action start as null. Group.findGroupPermission uses both, so
		// setController and setAction must be called before any key lookup. NULL createdby and
		// updatedby become 0 through getInt, and NULL timestamps become null through toLong.
		this(rs.getInt("id"), null, null, rs.getBoolean("active"),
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

	public Controller getController() {
		return controller;
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * Two permissions are equal when their ids are.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Permission)) {
			return false;
		}
		// For example, permission 5 read from two different rows, one resolved and one not,
		// compares equal, and both hash to 5.
		return this.id == ((Permission) obj).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

}
