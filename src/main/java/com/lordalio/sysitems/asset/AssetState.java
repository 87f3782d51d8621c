/*
 * Serializes an asset state as its asset id, state type and sort order.
 */
package com.lordalio.sysitems.asset;

import org.json.simple.JSONObject;

public class AssetState extends AssetStateAbs {
	private static final long serialVersionUID = -3970024080326922599L;

	public AssetState(int customerId, int id, int assetId, int typeAssetState, int sortOrder) {
		super(customerId, id, assetId, typeAssetState, sortOrder);
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// Neither id nor customerId is written, so a reader cannot recover the state's own id from
		// this JSON.
		JSONObject obj = new JSONObject();
		obj.put("assetId", assetId);
		obj.put("typeAssetState", typeAssetState);
		obj.put("sortOrder", sortOrder);
		return obj;
	}

}
