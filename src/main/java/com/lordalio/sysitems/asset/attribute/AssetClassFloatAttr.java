/*
 * Describes a float attribute of an asset class and serializes the definition to JSON; the
 * constructor just forwards its arguments.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetClassFloatAttr extends AssetClassFloatAttrAbs {
	private static final long serialVersionUID = 8675213559963641710L;

	public AssetClassFloatAttr(int customerId, int id, int assetClass, String name, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, name, mandatory, sortOrder);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// Only definition fields are written, so there is no value key here, unlike in
		// AssetAttrValueFloat; customerId is left out.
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
