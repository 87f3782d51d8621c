/*
 * Holds an asset's double attribute value and serializes it to JSON, reading the fields the
 * superclass fills from the constructor's arguments.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetAttrValueDouble extends AssetAttrValueDoubleAbs {
	private static final long serialVersionUID = 3399651174931651459L;

	public AssetAttrValueDouble(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory, int assetClassDoubleAttr, double value) {
		super(customerId, id, assetId, name, sortOrder, mandatory, assetClassDoubleAttr, value);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// value is boxed to Double; the type key holds typeClassAttr's toString text, so a null
		// typeClassAttr makes this throw NullPointerException.
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("assetId", assetId);
		obj.put("name",  name);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("assetClassDoubleAttr", assetClassDoubleAttr);
		obj.put("value", value);
		obj.put("type", typeClassAttr.toString());
		return obj;
	}

}
