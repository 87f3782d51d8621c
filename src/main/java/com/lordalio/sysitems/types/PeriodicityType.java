/*
 * Represents a named periodicity tied to a technique id, orders instances by name and writes them
 * to JSON. Passing a technique map lets toJson look up the technique's display name; the
 * parameterless toJson passes null, so only the raw technique id appears.
 */
package com.lordalio.sysitems.types;

import com.lordalio.sysitems.sys.types.PeriodicityTypeAbs;

import java.util.Map;

import org.json.simple.JSONObject;

public class PeriodicityType extends PeriodicityTypeAbs implements Comparable<PeriodicityTypeAbs> {
	
	private static final long serialVersionUID = 7980647114880275328L;

	public PeriodicityType(int customerId, int id, String name, int technique) {
		super(customerId, id, name, technique);
	}

	@Override
	public JSONObject toJson() {
		new JSONObject();
		return this.toJson(null);
	}
	

	/**
	 * Orders by name with String.compareTo, case-sensitive; a null name throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(PeriodicityTypeAbs o) {
		int ret = this.name.compareTo(o.getName());
		return ret;
	}


	/**
	 * With no map, no techniqueName key is written at all. With a map, an id missing from it
	 * yields an empty string: technique 7 absent gives techniqueName "".
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJson(Map<Integer, Technique> techniqueMap) {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("name", this.name);
		obj.put("technique", this.technique);
		if(techniqueMap!=null){
			Technique t = techniqueMap.get(this.technique);
			String tName = "";
			if(t!=null){
				tName = t.getName();
			}
			obj.put("techniqueName", tName);
		}
		
		return obj;
	}

}
