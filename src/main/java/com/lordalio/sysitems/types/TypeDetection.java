/*
 * Holds a detection type's name, symbol and float conversion factor, writes them with its id as a
 * flat JSON object and orders instances by name; customerId is passed only to the parent.
 */
package com.lordalio.sysitems.types;

import com.lordalio.sysitems.sys.types.TypeDetectionAbs;

import org.json.simple.JSONObject;

public class TypeDetection extends TypeDetectionAbs implements Comparable<TypeDetectionAbs> {

	private static final long serialVersionUID = 1859868285218421751L;

	public TypeDetection(int customerId, int id, String name, String symbol, float conversionfactor) {
		super(customerId, id, name, symbol, conversionfactor);
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("name", this.name);
		obj.put("symbol", this.symbol);
		obj.put("conversionfactor", this.conversionfactor);
		return obj;
	}


	/**
	 * Uses String.compareTo on names, so uppercase sorts before lowercase, and a null name throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(TypeDetectionAbs o) { 
		int ret = this.name.compareTo(o.getName());
		return ret;
	}
}
