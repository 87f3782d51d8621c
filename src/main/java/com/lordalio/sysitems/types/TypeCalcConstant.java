/*
 * Customer-scoped calculation constant type with a fixed id, plus a name and tag id that can be
 * replaced through setters. Only the id has a getter, so the name and tag id are read only through
 * toJson and toString. The JSON object carries all three fields and is what callers receive when
 * they list the types.
 */
package com.lordalio.sysitems.types;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * Named calculation constant type of one customer, with its tag id; the calc constants of sensor
 * models and points of measure refer to it by id.
 */
public class TypeCalcConstant extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = -6504450809882011274L;

	private int id;
	private String name;
	/**
	 * Tag id, stored as given with no format check.
	 */
	private String tagId;

	public TypeCalcConstant(int customerId, int id, String name, String tagId) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.tagId = tagId;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	/**
	 * Writes id, name and tag id; customerId is not part of the JSON.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("name", this.name);
		// A null tag id is kept as a null value in the JSON object.
		obj.put("tagId", this.tagId);
		return obj;
	}

	@Override
	public String toString() {
		// Fields are joined without separators, so values run into the next label.
		String out = "";
		out += "id: " + id;
		out += "name: " + name;
		out += "tagId: " + tagId;
		return out;
	}
}
