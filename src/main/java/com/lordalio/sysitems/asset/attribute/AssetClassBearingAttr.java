/*
 * Describes a bearing attribute of an asset class (name, mandatory flag, sort order) and
 * serializes that definition to JSON from the superclass fields.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetClassBearingAttr extends AssetClassBearingAttrAbs {
	private static final long serialVersionUID = -4202662890794327167L;

	public AssetClassBearingAttr(int customerId, int id, int assetClass, String name, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, name, mandatory, sortOrder);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// No value is written, only the definition; customerId is passed up but omitted from the
		// output.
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
