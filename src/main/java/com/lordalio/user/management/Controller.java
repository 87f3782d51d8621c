/*
 * Turns one um_controller row into an object whose code must match a ControllerCodeEnum constant.
 * The ResultSet constructor reads the columns into the field constructor and converts the two
 * timestamps to epoch milliseconds through toLong.
 */
package com.lordalio.user.management;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.user.management.enums.ControllerCodeEnum;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * An area of the application a permission applies to (row of um_controller). The code column
 * holds the name of a ControllerCodeEnum constant. Rights are not tied to a customer here, so the
 * customer id is 0.
 */
public class Controller extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 5127390468841295513L;

	private int id;
	private ControllerCodeEnum code;
	private String name;
	private String description;
	private Integer createdBy;
	private Long createdDate;
	private Integer updatedBy;
	private Long updatedDate;

	public Controller(int id, String code, String name, String description, Integer createdBy, Long createdDate,
			Integer updatedBy, Long updatedDate) {
		super(0);
		this.id = id;
		// The match is exact and case-sensitive. An unknown name throws IllegalArgumentException
		// and a NULL code column throws NullPointerException, which aborts the load of that row.
		this.code = ControllerCodeEnum.valueOf(code);
		this.name = name;
		this.description = description;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
	}

	/**
	 * Reads the current row of SELECT * FROM um_controller.
	 */
	public Controller(ResultSet rs) throws SQLException {
		// NULL createdby and updatedby arrive as 0, because getInt returns 0 for SQL NULL, while
		// NULL dates stay null.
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

	public ControllerCodeEnum getCode() {
		return code;
	}

}
