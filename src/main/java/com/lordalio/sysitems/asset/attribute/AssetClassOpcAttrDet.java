/*
 * Serializes one option of an asset class option attribute to JSON, writing the parent attribute
 * as its int id.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

/**
 * One option of an option attribute of an asset class; the natural order (by opcText) comes from
 * the base class.
 */
public class AssetClassOpcAttrDet extends AssetClassOpcAttrDetAbs {
	private static final long serialVersionUID = -8311049093748852932L;

	public AssetClassOpcAttrDet(int customerId, int id, int assetClassOpcAttr, String opcText) {
		super(customerId, id, assetClassOpcAttr, opcText);
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		// The owning option attribute is written as an int id, so a client has to resolve it
		// against the attribute list it already holds.
		obj.put("assetClassOpcAttr", assetClassOpcAttr);
		obj.put("opcText", opcText);
		return obj;
	}

}
