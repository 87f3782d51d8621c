/*
 * Holds a magnitude id and a unit id for one customer and serializes only those two integers to
 * JSON, under the keys magnitude and unit; customerId goes only to the parent.
 */
package com.lordalio.sysitems.measurement;

import com.lordalio.sysitems.sys.measurement.SystemUnitAbs;

import org.json.simple.JSONObject;

public class SystemUnit extends SystemUnitAbs {

	private static final long serialVersionUID = 7144914385726659869L;
	
	public SystemUnit(int customerId, int magnitude, int unit) {
		super(customerId, magnitude, unit);
	}


	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("magnitude", this.magnitude);
		obj.put("unit", this.unit);
		return obj;
	}

}
