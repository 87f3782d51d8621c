/*
 * Holds a time zone id string for a customer, orders time zones by that id and writes it to JSON.
 */
package com.lordalio.sysitems.customer;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class TimeZone extends TimeZoneAbs
		implements Serializable,
		Comparable<TimeZoneAbs> {

	private static final long serialVersionUID = 5031136021595167558L;

	public TimeZone(int customerId, String id) {
		super(customerId, id);
	}	

	public int compareTo(TimeZoneAbs o) {
		// Case-sensitive order of the id strings.
		int ret = id.compareTo(o.getId());
		return ret;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj=new JSONObject();
		obj.put("id", id);
		return obj;
	}	
	
}
