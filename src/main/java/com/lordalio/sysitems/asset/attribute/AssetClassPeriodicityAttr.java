/*
 * Describes a periodicity attribute of an asset class, including its periodicityType, and
 * serializes that definition to JSON from the superclass fields.
 */
package com.lordalio.sysitems.asset.attribute;

import org.json.simple.JSONObject;

public class AssetClassPeriodicityAttr extends AssetClassPeriodicityAttrAbs {
	private static final long serialVersionUID = 3470719312106653658L;

	public AssetClassPeriodicityAttr(int customerId, int id, int assetClass, int periodicityType, String name, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, periodicityType, name, mandatory, sortOrder);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// periodicityType is written as the raw int passed in; the constructor takes it before
		// name, unlike the other class attribute constructors.
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name",  name);
		obj.put("assetClass", assetClass);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("periodicityType", periodicityType);
		obj.put("type", typeClassAttr.toString());
		return obj;
	}

}
