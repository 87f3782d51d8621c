/*
 * Holds one cluster member: id, name, network address and an enabled flag. The fields have no
 * setters, so an instance does not change after construction. Members sort by id, and toJson gives
 * the form used to list them.
 */
package com.lordalio.sysitems.sys;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * One row of the master table sysclustermember. Not customer scoped.
 */
public class ClusterMember implements Serializable, Comparable<ClusterMember> {

	private static final long serialVersionUID = 2607811438315527193L;

	private int id;
	private String name;
	private String address;
	private boolean enabled;

	public ClusterMember(int id, String name, String address, boolean enabled) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.enabled = enabled;
	}

	public String getAddress() {
		return address;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Orders by id.
	 */
	public int compareTo(ClusterMember o) {
		// Integer.compare avoids the overflow that subtracting ids could cause. For example,
		// Integer.MIN_VALUE minus 1 would wrap to a positive number, but compare returns -1. A
		// null argument throws NullPointerException.
		return Integer.compare(id, o.id);
	}

	@Override
	public String toString() {
		String out = "";
		out += "id: " + id;
		out += "name: " + name;
		out += "address: " + address;
		out += "enabled: " + enabled;
		return out;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("address", address);
		// Written as a JSON boolean, not a string.
		obj.put("enabled", enabled);
		return obj;
	}
}
