/*
 * Describes a double attribute of an asset class and turns its definition into a JSON object built
 * from the superclass fields.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetClassDoubleAttr extends AssetClassDoubleAttrAbs {
	private static final long serialVersionUID = -3286035080731390918L;

	public AssetClassDoubleAttr(int customerId, int id, int assetClass, String name, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, name, mandatory, sortOrder);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// Each call returns a new JSONObject; customerId is accepted by the constructor but does
		// not appear in it.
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
