/*
 * Holds a customer's frequency window type as an id and a name with no setters, so both are fixed
 * after construction. toJson and toString produce the same shapes as TypeFrequency, and compareTo
 * lets collections of these be sorted alphabetically.
 */
package com.lordalio.sysitems.types;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * Named frequency window type of one customer. Not the enum Constants.TypeWindowFreq.
 */
public class TypeWindowFreq extends BaseSysItem implements Serializable, Comparable<TypeWindowFreq> {

	private static final long serialVersionUID = 4734672791396138156L;

	private int id;
	private String name;

	public TypeWindowFreq(int customerId, int id, String name) {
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
	public int compareTo(TypeWindowFreq o) {
		// String.compareTo is case-sensitive and compares UTF-16 code units, so "Weekly" sorts
		// before "daily". A null name on either side throws NullPointerException.
		int ret = this.name.compareTo(o.name);
		return ret;
	}

	@Override
	public String toString() {
		String out = "";
		out += "id: " + id;
		out += "name: " + name;
		return out;
	}
}
