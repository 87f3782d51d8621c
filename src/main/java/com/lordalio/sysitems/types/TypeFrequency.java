/*
 * Holds a customer's frequency type as a fixed id and a name that can be changed, with the
 * customer id kept by BaseSysItem. toJson gives the id/name form for outside callers and toString
 * a debug form.
 */
package com.lordalio.sysitems.types;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * Named frequency type of one customer; frequency sets of dynamic points refer to it by id.
 */
public class TypeFrequency extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 7140137533701824126L;

	private int id;
	private String name;

	public TypeFrequency(int customerId, int id, String name) {
		super(customerId);
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Writes id and name; customerId is not part of the JSON.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("name", this.name);
		return obj;
	}

	@Override
	public String toString() {
		String out = "";
		// No separator is written between the two parts, so id 3 with name "hourly" prints as "id:
		// 3name: hourly".
		out += "id: " + id;
		out += "name: " + name;
		return out;
	}
}
