/*
 * Asset category with JSON output and ordering by name. toJson writes the id, name and class-id
 * list, and adds the ids and names of its classes when a map of classes is supplied.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AssetCategory extends AssetCategoryAbs implements Comparable<AssetCategoryAbs>{

	private static final long serialVersionUID = 1119136246916748163L;
	
	public AssetCategory(int customerId, int id, String name) throws InvalidArgumentException {
		super(customerId, id, name);
	}

	public AssetCategory(int customerId, String name) throws InvalidArgumentException {
		super(customerId, name);
	}

	public void delete(){
		
	}
	
	@Override
	public JSONObject toJson(){
		// With no map, only id, name and the class-id list are written.
		return toJson(null);
	}
	
	/**
	 * Every id in assetClassIdList must map to a class in assetClassMap, because each looked-up
	 * class is sorted and read. The classes are emitted in their natural order, not in id-list
	 * order.
	 */
	public JSONObject toJson(Map<Integer, AssetClass> assetClassMap){
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("assetClassIdList", Utils.integerSetToString(assetClassIdList));
		if (null != assetClassMap){
			List<AssetClass> classes = new ArrayList<AssetClass>();
			for (Integer i : assetClassIdList ){
				AssetClass ac = assetClassMap.get(i);
				classes.add(ac);
			}
			Collections.sort(classes);
			JSONArray array = new JSONArray();
			for (AssetClass ac : classes){
				JSONObject objAc = new JSONObject();
				objAc.put("id", ac.getId());
				objAc.put("name", ac.getName());
				array.add(objAc);
			}
			obj.put("assetClassList", array);
		}
		return obj;
	}
	
	/**
	 * Orders by name, and a null argument or a null name sorts first.
	 */
	@Override
	public int compareTo(AssetCategoryAbs o) {
		if (null != o){
			return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(getName(), o.getName());
		}
		return 1;
	}

	/**
	 * Copies only the name; all other fields keep their current values.
	 */
	public void copyInfo(AssetCategoryAbs newAssetCategoryAbs) {
		this.name = newAssetCategoryAbs.getName();
	}

}
