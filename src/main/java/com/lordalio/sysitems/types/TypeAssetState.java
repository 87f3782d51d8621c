/*
 * Customer-scoped asset state type with a fixed id and name, which can be written as JSON and
 * sorted alphabetically by name. There are no getters or setters, so the only views of the fields
 * are toJson and toString.
 */
package com.lordalio.sysitems.types;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * Named asset state type of one customer.
 */
public class TypeAssetState extends BaseSysItem implements Serializable, Comparable<TypeAssetState> {

	private static final long serialVersionUID = -3855896388507769221L;

	private int id;
	private String name;

	public TypeAssetState(int customerId, int id, String name) {
		super(customerId);
		this.id = id;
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

	/**
	 * Sorted by name alone; equal names compare as 0 even when ids differ.
	 */
	@Override
	public int compareTo(TypeAssetState o) {
		// The other object's private name is read directly, which is allowed within the same
		// class. A null argument or a null name throws NullPointerException.
		int ret = this.name.compareTo(o.name);
		return ret;
	}

	@Override
	public String toString() {
		// Labels run together with no separator between fields.
		String out = "";
		out += "id: " + id;
		out += "name: " + name;
		return out;
	}
}
