/*
 * Describes an integer attribute of an asset class and writes its definition as a flat JSON object
 * from superclass fields.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetClassIntAttr extends AssetClassIntAttrAbs {
	private static final long serialVersionUID = -2340818527240141301L;

	public AssetClassIntAttr(int customerId, int id, int assetClass, String name, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, name, mandatory, sortOrder);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// assetClass is the bare int passed in, written without lookup; customerId stays out of
		// the output.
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
