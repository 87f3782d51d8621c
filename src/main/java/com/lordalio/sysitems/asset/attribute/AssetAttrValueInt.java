/*
 * Holds an asset's integer attribute value and writes it as a JSON object, using the fields filled
 * by the superclass constructor.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetAttrValueInt extends AssetAttrValueIntAbs {
	private static final long serialVersionUID = -8839782510664775103L;

	public AssetAttrValueInt(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory, int assetClassIntAttr, int value) {
		super(customerId, id, assetId, name, sortOrder, mandatory, assetClassIntAttr, value);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// Each call builds a new JSONObject, so callers may change the result without affecting
		// this object; customerId is omitted.
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("assetId", assetId);
		obj.put("name",  name);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("assetClassIntAttr", assetClassIntAttr);
		obj.put("value", value);
		obj.put("type", typeClassAttr.toString());
		return obj;
	}

}
