/*
 * Turns a set of asset type ids into a JSON array of those types' JSON forms, looking up each id
 * in the supplied map and sorting the results.
 */
package com.lordalio.sysitems.customer.data.utils;

import com.lordalio.sysitems.asset.AssetType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;

public class AssetUtils {
	
	 
	public static JSONArray integerAssetTypeListToJson (Set<Integer> assetTypesIdList,Map<Integer,AssetType> assetTypeMap) {
		List<AssetType> types = new ArrayList<AssetType>();
		Iterator<Integer> Iter = assetTypesIdList.iterator();
		while (Iter.hasNext()) {
			AssetType type = assetTypeMap.get(Iter.next());
			types.add(type);
		}   
		// Sorting by AssetType's natural order makes the output independent of the set's iteration
		// order; an empty set yields an empty array.
		Collections.sort(types);
		JSONArray array = new JSONArray();
		Iterator<AssetType> aIter= types.iterator();
		while (aIter.hasNext()) 
			array.add(aIter.next().toJson());
		
		return array;
	}	

	

}
