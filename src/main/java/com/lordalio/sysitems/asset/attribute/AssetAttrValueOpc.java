/*
 * Holds an asset's value for an Opc attribute as an int and serializes it to a flat JSON object
 * from the superclass fields.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetAttrValueOpc extends AssetAttrValueOpcAbs {
	private static final long serialVersionUID = -2509791103347805418L;

	public AssetAttrValueOpc(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory, int assetClassOpcAttr, int value) {
		super(customerId, id, assetId, name, sortOrder, mandatory, assetClassOpcAttr, value);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// value is written as the bare int; unlike AssetClassOpcAttr.toJson(Map), no detail
		// entries are resolved here, and customerId is not written.
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("assetId", assetId);
		obj.put("name",  name);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("assetClassOpcAttr", assetClassOpcAttr);
		obj.put("value", value);
		obj.put("type", typeClassAttr.toString());
		return obj;
	}

}
