/*
 * Describes an Opc attribute of an asset class and serializes it to JSON. toJson(Map) also adds
 * the detail records: each id from getOpcAttrDetIdList is looked up in the map, ids with no entry
 * are skipped, and the rest are sorted by their compareTo before being nested.
 */
package com.lordalio.sysitems.asset.attribute;

import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AssetClassOpcAttr extends AssetClassOpcAttrAbs {
	private static final long serialVersionUID = -3478312993500462710L;

	public AssetClassOpcAttr(int customerId, int id, int assetClass, String name, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, name, mandatory, sortOrder);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// Passing null skips the detail lookup, so the result has no opcAttrDetList key.
		return toJson(null);
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject toJson(Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap) {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name",  name);
		obj.put("assetClass", assetClass);
		obj.put("mandatory", mandatory);
		obj.put("sortOrder", sortOrder);
		obj.put("type", typeClassAttr.toString());
		obj.put("opcAttrDetIdList", Utils.integerSetToString(getOpcAttrDetIdList()));
		
		// Example: ids 3, 7 and 9 with only 3 and 9 mapped give two nested entries, though
		// opcAttrDetIdList still names all three; an empty map gives an empty array.
		if (assetClassOpcAttrDetMap != null) {
			List<AssetClassOpcAttrDet> dets = new ArrayList<>();
			for (Integer opcAttrDetId : getOpcAttrDetIdList()) {
				AssetClassOpcAttrDet det = assetClassOpcAttrDetMap.get(opcAttrDetId);
				if (det != null) {
					dets.add(det);
				}
			}
			
			Collections.sort(dets);
			JSONArray array = new JSONArray();
			for (AssetClassOpcAttrDet det : dets) {
				array.add(det.toJson());
			}         

			obj.put("opcAttrDetList", array);
		}
		
		return obj;
	}

}
