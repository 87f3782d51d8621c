/*
 * Holds an asset's value for a bearing attribute and turns it into a flat JSON object. The
 * constructor only forwards its arguments to the superclass, and toJson reads the fields the
 * superclass keeps.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetAttrValueBearing extends  AssetAttrValueBearingAbs {
	private static final long serialVersionUID = 7976452492681487978L;

	public AssetAttrValueBearing(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory,  int assetClassBearingAttr, int bearingRef) {
		super(customerId, id, assetId, name, sortOrder, mandatory, assetClassBearingAttr, bearingRef);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// customerId is passed to the superclass but left out of the JSON, and bearingRef goes out
		// as the bare int.
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("assetId", assetId);
		obj.put("name",  name);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("assetClassBearingAttr", assetClassBearingAttr);
		obj.put("bearingRef", bearingRef);
		obj.put("type", typeClassAttr.toString());
		return obj;
	}
}
