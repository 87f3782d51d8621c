/*
 * Holds an asset's boolean attribute value and turns it into a flat JSON object. The constructor
 * forwards all arguments to the superclass, and toJson reads the fields the superclass keeps.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetAttrValueBoolean extends  AssetAttrValueBooleanAbs {
	private static final long serialVersionUID = 7976452492681487978L;

	public AssetAttrValueBoolean(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory,  int assetClassBooleanAttr, boolean value) {
		super(customerId, id, assetId, name, sortOrder, mandatory, assetClassBooleanAttr, value);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// json-simple's JSONObject is a HashMap, so key order in the written JSON is not fixed;
		// customerId is not written.
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("assetId", assetId);
		obj.put("name",  name);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("assetClassBooleanAttr", assetClassBooleanAttr);
		obj.put("value", value);
		obj.put("type", typeClassAttr.toString());
		return obj;
	}

}
