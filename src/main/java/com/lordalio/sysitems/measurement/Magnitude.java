/*
 * Customer-scoped magnitude that is identified by id, carries an editable name, renders itself as
 * JSON and sorts alphabetically by name. The id has no setter, so it stays fixed from
 * construction, while the name can be renamed in place.
 */
package com.lordalio.sysitems.measurement;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * Named magnitude (physical quantity) of one customer; units refer to it by id.
 */
public class Magnitude extends BaseSysItem implements Serializable, Comparable<Magnitude> {

	private static final long serialVersionUID = -4352660429349121694L;

	/**
	 * Fixed at construction; only the name can change.
	 */
	private int id;
	private String name;

	public Magnitude(int customerId, int id, String name) {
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

	/**
	 * Sorted by name alone; equal names compare as 0 even when ids differ.
	 */
	@Override
	public int compareTo(Magnitude o) {
		// Case-sensitive String order, so "Voltage" sorts before "current". A null name on either
		// side throws NullPointerException.
		int ret = this.name.compareTo(o.getName());
		return ret;
	}

	@Override
	public String toString() {
		// Labels are joined with no separator between fields.
		String out = "";
		out += "id: " + id;
		out += "name: " + name;
		return out;
	}
}
