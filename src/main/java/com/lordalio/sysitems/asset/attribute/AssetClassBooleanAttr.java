/*
 * Describes a boolean attribute of an asset class, with its name, mandatory flag and sort order,
 * and serializes that definition to JSON.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetClassBooleanAttr extends AssetClassBooleanAttrAbs {
	private static final long serialVersionUID = -966435970318317316L;
	
	public AssetClassBooleanAttr(int customerId, int id, int assetClass, String name, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, name, mandatory, sortOrder);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// The type key uses typeClassAttr.toString(), so a null typeClassAttr throws
		// NullPointerException here.
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name",  name);
		obj.put("assetClass", assetClass);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("type", typeClassAttr.toString());
		return obj;
	}

}
