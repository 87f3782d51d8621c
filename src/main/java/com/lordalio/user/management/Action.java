/*
 * Turns one um_action row into an object whose code is checked against ActionCodeEnum while it is
 * built. The ResultSet constructor reads the columns and hands them to the field constructor, and
 * toLong converts the timestamps to epoch milliseconds.
 */
package com.lordalio.user.management;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.user.management.enums.ActionCodeEnum;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * An action a permission grants (row of um_action). The code column holds the name of an
 * ActionCodeEnum constant. Rights are not tied to a customer here, so the customer id is 0.
 */
public class Action extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = -3920615243118437362L;

	private int id;
	private ActionCodeEnum code;
	private String name;
	private String description;
	private Integer createdBy;
	private Long createdDate;
	private Integer updatedBy;
	private Long updatedDate;

	public Action(int id, String code, String name, String description, Integer createdBy, Long createdDate,
			Integer updatedBy, Long updatedDate) {
		super(0);
		this.id = id;
		// valueOf needs the exact constant name. An unknown code throws IllegalArgumentException
		// and a null code throws NullPointerException, so no Action can exist with an unmatched
		// code.
		this.code = ActionCodeEnum.valueOf(code);
		this.name = name;
		this.description = description;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
	}

	/**
	 * Reads the current row of SELECT * FROM um_action.
	 */
	public Action(ResultSet rs) throws SQLException {
		// getInt gives 0 for a NULL createdby or updatedby, so those Integer fields are never null
		// on objects read from a row.
		this(rs.getInt("id"), rs.getString("code"), rs.getString("name"), rs.getString("description"),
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

	public ActionCodeEnum getCode() {
		return code;
	}

}
