/*
 * Holds an asset's periodicity attribute value as an int and serializes it to JSON from the fields
 * the superclass constructor sets.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetAttrValuePeriodicity extends AssetAttrValuePeriodicityAbs {
	private static final long serialVersionUID = -2509791103347805418L;

	public AssetAttrValuePeriodicity(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory, int assetClassPeriodicityAttr, int value) {
		super(customerId, id, assetId, name, sortOrder, mandatory, assetClassPeriodicityAttr, value);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// Only the int value is written; the periodicityType that AssetClassPeriodicityAttr
		// carries is not repeated here, and customerId is omitted.
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("assetId", assetId);
		obj.put("name",  name);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("assetClassPeriodicityAttr", assetClassPeriodicityAttr);
		obj.put("value", value);
		obj.put("type", typeClassAttr.toString());
		return obj;
	}

}
