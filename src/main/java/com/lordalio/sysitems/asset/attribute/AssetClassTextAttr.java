/*
 * Describes a text attribute of an asset class and serializes its definition, not any asset's
 * value, to JSON.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetClassTextAttr extends AssetClassTextAttrAbs {
	private static final long serialVersionUID = -1955022754455992189L;

	public AssetClassTextAttr(int customerId, int id, int assetClass, String name, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, name, mandatory, sortOrder);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// customerId goes to the superclass but is not written; key order in the output is not
		// fixed because JSONObject is a HashMap.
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
