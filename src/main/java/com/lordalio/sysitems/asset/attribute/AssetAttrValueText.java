/*
 * Holds an asset's text attribute value and renders it as a JSON object from the fields set by the
 * superclass constructor.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetAttrValueText extends AssetAttrValueTextAbs {
	private static final long serialVersionUID = 8130585348561294687L;

	public AssetAttrValueText(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory, int assetClassTextAttr, String value) {
		super(customerId, id, assetId, name, sortOrder, mandatory, assetClassTextAttr, value);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// A null value is stored under the value key and json-simple writes it as JSON null;
		// customerId is left out.
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("assetId", assetId);
		obj.put("name",  name);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("assetClassTextAttr", assetClassTextAttr);
		obj.put("value", value);
		obj.put("type", typeClassAttr.toString());
		return obj;
	}
}
