/*
 * Holds an asset's float attribute value and serializes it to JSON from the fields the superclass
 * sets in the constructor.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetAttrValueFloat extends AssetAttrValueFloatAbs {
	private static final long serialVersionUID = -4536726182626875638L;

	public AssetAttrValueFloat(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory, int assetClassFloatAttr, float value) {
		super(customerId, id, assetId, name, sortOrder, mandatory, assetClassFloatAttr, value);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// Keys mirror the constructor parameters except customerId, which stays out of the output;
		// value is stored as a boxed Float.
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("assetId", assetId);
		obj.put("name",  name);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("assetClassFloatAttr", assetClassFloatAttr);
		obj.put("value", value);
		obj.put("type", typeClassAttr.toString());
		return obj;
	}

}
