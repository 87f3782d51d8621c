/*
 * Represents an asset class and turns it into a JSON object. toJson always writes the scalar
 * fields and each id set as text through Utils.integerSetToString. Only for the lookup maps that
 * are non-null, it also adds the resolved category, the sorted asset types and a merged attribute
 * list. getAttrList and getAttrListObj resolve each attribute id set against its own map through
 * eight near-identical private helpers that drop unknown ids and sort, and the merged list is then
 * sorted once more. compareTo orders classes by name, and copyInfo overwrites the editable fields
 * from another instance.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sysitems.asset.attribute.AssetClassAttrAbs;
import com.lordalio.sysitems.asset.attribute.AssetClassBearingAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassBooleanAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassDoubleAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassFloatAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassIntAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttrDet;
import com.lordalio.sysitems.asset.attribute.AssetClassPeriodicityAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassTextAttr;
import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AssetClass extends
		AssetClassAbs implements Comparable<AssetClassAbs>{

	private static final long serialVersionUID = 3367726573526313210L;

	public AssetClass(
			int customerId, 
			int id, 
			String name, 
			int assetCategoryId, 
			String assetClassCode) throws InvalidArgumentException {
		super(customerId
				, id
				, name
				, assetCategoryId
				, assetClassCode);
	}
	
	/**
	 * Unlike the first constructor, this one passes no id to the superclass, so how the id is set
	 * depends on AssetClassAbs.
	 */
	public AssetClass(
			int customerId, 
			String name, 
			int idAssetCategory, 
			String assetClassCode) throws InvalidArgumentException {
		super(customerId
				, name
				, idAssetCategory
				, assetClassCode);
	}

	@Override
	public JSONObject toJson() {
		// With every map null, no assetCategory or assetTypesList key is written. getAttrListObj
		// then returns an empty list, so getAttrList returns null and no attrList key is written
		// either; only the scalar fields and id-set strings remain.
		return toJson(null, null, null,null,null,null,null,null,null,null,null);
	}

	/**
	 * Each map is optional and independent: a null map only drops the keys that need it. A
	 * category id not found in assetCategoryMap also drops assetCategory instead of failing. The
	 * opc detail map is only used when serializing opc attributes, so it has an effect only when
	 * assetClassOpcAttrMap is also given.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJson(
    		
			Map<Integer, AssetCategory>  assetCategoryMap
			,Map<Integer, AssetType> assetTypeMap
			,Map<Integer, AssetClassBearingAttr> assetClassBearingAttrMap			
			,Map<Integer, AssetClassBooleanAttr> assetClassBooleanAttrMap
			,Map<Integer, AssetClassDoubleAttr> assetClassDoubleAttrMap
			,Map<Integer, AssetClassFloatAttr> assetClassFloatAttrMap
			,Map<Integer, AssetClassIntAttr> assetClassIntAttrMap			
			,Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap
			,Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap
			,Map<Integer, AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap
			,Map<Integer, AssetClassTextAttr> assetClassTextAttrMap
			) {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("assetCategoryId", assetCategoryId);
		if (assetCategoryMap!=null) {
    		AssetCategory assetCategory = assetCategoryMap.get(assetCategoryId);
    		if (assetCategory!=null) {
    			obj.put("assetCategory", assetCategory.toJson());
    		}
    	}
		obj.put("assetClassCode", assetClassCode);
		// These id-set strings are written whatever maps are given, so the output lists the
		// attached ids even when none of them can be resolved.
		obj.put("assetTypesIdList", Utils.integerSetToString(getAssetTypesIdList()));
		obj.put("bearingAttrIdList", Utils.integerSetToString(getBearingAttrIdList()));
		obj.put("booleanAttrIdList", Utils.integerSetToString(getBooleanAttrIdList()));
		obj.put("doubleAttrIdList", Utils.integerSetToString(getDoubleAttrIdList()));
		obj.put("floatAttrIdList", Utils.integerSetToString(getFloatAttrIdList()));
		obj.put("intAttrIdList", Utils.integerSetToString(getIntAttrIdList()));
		obj.put("opcAttrIdList", Utils.integerSetToString(getOpcAttrIdList()));
		obj.put("periodicityAttrIdList", Utils.integerSetToString(getPeriodicityAttrIdList()));
		obj.put("textAttrIdList", Utils.integerSetToString(getTextAttrIdList()));
		if (assetTypeMap!=null) {
			// Types are looked up from the same id set written as assetTypesIdList, so ids missing
			// from assetTypeMap appear in that string but not in this array.
			obj.put("assetTypesList", getAssetTypeList(getAssetTypesIdList(),
					assetTypeMap));
		}
		JSONArray array = getAttrList(
				 assetClassBearingAttrMap 
				,assetClassBooleanAttrMap
				,assetClassDoubleAttrMap
				,assetClassFloatAttrMap
				,assetClassIntAttrMap				
				,assetClassOpcAttrMap
				,assetClassOpcAttrDetMap
				,assetClassPeriodicityAttrMap
				,assetClassTextAttrMap
			);
		// getAttrList returns null rather than an empty array when no attribute resolves, so
		// attrList is omitted instead of being written as an empty array.
		if (array!=null) {
			obj.put("attrList", array);
		}
		return obj;
	}

	/**
	 * Opc attributes are serialized with toJson(assetClassOpcAttrDetMap), which may be null here,
	 * and every other kind with its plain toJson. The array keeps the order produced by
	 * getAttrListObj.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray getAttrList(
			 Map<Integer, AssetClassBearingAttr> assetClassBearingAttrMap			
			,Map<Integer, AssetClassBooleanAttr> assetClassBooleanAttrMap
			,Map<Integer, AssetClassDoubleAttr> assetClassDoubleAttrMap
			,Map<Integer, AssetClassFloatAttr> assetClassFloatAttrMap
			,Map<Integer, AssetClassIntAttr> assetClassIntAttrMap			
			,Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap
			,Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap
			,Map<Integer, AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap
			,Map<Integer, AssetClassTextAttr> assetClassTextAttrMap
			) {
		List<AssetClassAttrAbs> attrList = getAttrListObj(			 
				 assetClassBearingAttrMap
				,assetClassBooleanAttrMap
				,assetClassDoubleAttrMap
				,assetClassFloatAttrMap
				,assetClassIntAttrMap				
				,assetClassOpcAttrMap
				,assetClassOpcAttrDetMap
				,assetClassPeriodicityAttrMap
				,assetClassTextAttrMap
			) ;
		if (!attrList.isEmpty()) {
			JSONArray array = new JSONArray();
			for (AssetClassAttrAbs attr : attrList) {
				if (attr instanceof AssetClassOpcAttr) {
					array.add(((AssetClassOpcAttr)attr).toJson(assetClassOpcAttrDetMap));
				} else {
					array.add(attr.toJson());
				}
			}
			return array;
		}
		return null;
	}

	/**
	 * Concatenates the resolved attributes in a fixed kind order (bearing, boolean, double, float,
	 * int, opc, periodicity, text) and skips each kind whose map is null. Example: with only the
	 * boolean and text maps given, the result holds the booleans whose ids are in the boolean id
	 * set and the texts whose ids are in the text id set, and nothing else.
	 */
	public List<AssetClassAttrAbs> getAttrListObj(
			 Map<Integer, AssetClassBearingAttr> assetClassBearingAttrMap						
			,Map<Integer, AssetClassBooleanAttr> assetClassBooleanAttrMap
			,Map<Integer, AssetClassDoubleAttr> assetClassDoubleAttrMap
			,Map<Integer, AssetClassFloatAttr> assetClassFloatAttrMap
			,Map<Integer, AssetClassIntAttr> assetClassIntAttrMap			
			,Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap
			,Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap
			,Map<Integer, AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap
			,Map<Integer, AssetClassTextAttr> assetClassTextAttrMap) {
				
		List<AssetClassAttrAbs> attrList = new ArrayList<AssetClassAttrAbs>(); 
		if (assetClassBearingAttrMap!=null) {
			attrList.addAll(getAssetClassBearingAttrList(getBearingAttrIdList(), assetClassBearingAttrMap));
		}
		if (assetClassBooleanAttrMap!=null) {
			attrList.addAll(getAssetClassBooleanAttrList(getBooleanAttrIdList(), assetClassBooleanAttrMap));
		}
		if (assetClassDoubleAttrMap!=null) {
			attrList.addAll(getAssetClassDoubleAttrList(getDoubleAttrIdList(), assetClassDoubleAttrMap));
		}
		if (assetClassFloatAttrMap!=null) {
			attrList.addAll(getAssetClassFloatAttrList(getFloatAttrIdList(), assetClassFloatAttrMap));
		}
		if (assetClassIntAttrMap!=null) {
			attrList.addAll(getAssetClassIntAttrList(getIntAttrIdList(), assetClassIntAttrMap));
		}
		if (assetClassOpcAttrMap!=null) {
			attrList.addAll(getAssetClassOpcAttrList(getOpcAttrIdList(), assetClassOpcAttrMap, assetClassOpcAttrDetMap));
		}
		if (assetClassPeriodicityAttrMap!=null) {
			attrList.addAll(getAssetClassPeriodicityAttrList(getPeriodicityAttrIdList(), assetClassPeriodicityAttrMap));
		}
		if (assetClassTextAttrMap!=null) {
			attrList.addAll(getAssetClassTextAttrList(getTextAttrIdList(), assetClassTextAttrMap));
		}
		// Collections.sort is stable and uses AssetClassAttrAbs's natural ordering. Attributes
		// that compare equal therefore keep the kind order of the concatenation above and their
		// sorted order within each kind.
		Collections.sort(attrList);
		return attrList;
	}

	/**
	 * The array follows AssetType's natural ordering, not the iteration order of the id set, and
	 * ids with no entry in the map are dropped without error.
	 */
	private JSONArray getAssetTypeList(
		Set<Integer> assetTypesIdList,
		Map<Integer, AssetType> assetTypeMap) {
		JSONArray array = new JSONArray();
		List<AssetType> items = new ArrayList<AssetType>();
		for (Integer assetTypeId : assetTypesIdList) {
			AssetType assetType = assetTypeMap.get(assetTypeId);
			if (assetType!=null) {
				items.add(assetType);
			}
		}
		Collections.sort(items);
		for (AssetType assetType : items) {
			array.add(assetType.toJson());
		}
		return array;
	}

	/**
	 * Resolves bearing ids against the map, drops ids with no entry and returns the rest in
	 * natural order. The seven attribute helpers below repeat these steps, each for its own kind
	 * and map.
	 */
	private List<AssetClassBearingAttr> getAssetClassBearingAttrList(
		Set<Integer> assetBearingsIdList,			
		Map<Integer, AssetClassBearingAttr> assetClassBearingAttrMap) {
		
		List<AssetClassBearingAttr> items = new ArrayList<AssetClassBearingAttr>();
		for (Integer attrId : assetBearingsIdList) {
			AssetClassBearingAttr attr = assetClassBearingAttrMap.get(attrId);
			if (attr!=null) {
				items.add(attr);
			}
		}
		Collections.sort(items);
		return items;
	}

	private List<AssetClassBooleanAttr> getAssetClassBooleanAttrList(
		Set<Integer> assetBooleansIdList,			
		Map<Integer, AssetClassBooleanAttr> assetClassBooleanAttrMap) {
		
		List<AssetClassBooleanAttr> items = new ArrayList<AssetClassBooleanAttr>();
		for (Integer attrId : assetBooleansIdList) {
			AssetClassBooleanAttr attr = assetClassBooleanAttrMap.get(attrId);
			if (attr!=null) {
				items.add(attr);
			}
		}
		Collections.sort(items);
		return items;
	}

	private List<AssetClassDoubleAttr> getAssetClassDoubleAttrList(
		Set<Integer> assetDoublesIdList,			
		Map<Integer, AssetClassDoubleAttr> assetClassDoubleAttrMap) {
		
		List<AssetClassDoubleAttr> items = new ArrayList<AssetClassDoubleAttr>();
		for (Integer attrId : assetDoublesIdList) {
			AssetClassDoubleAttr attr = assetClassDoubleAttrMap.get(attrId);
			if (attr!=null) {
				items.add(attr);
			}
		}
		Collections.sort(items);
		return items;
	}

	private List<AssetClassFloatAttr> getAssetClassFloatAttrList(
		Set<Integer> assetFloatsIdList,			
		Map<Integer, AssetClassFloatAttr> assetClassFloatAttrMap) {
		
		List<AssetClassFloatAttr> items = new ArrayList<AssetClassFloatAttr>();
		for (Integer attrId : assetFloatsIdList) {
			AssetClassFloatAttr attr = assetClassFloatAttrMap.get(attrId);
			if (attr!=null) {
				items.add(attr);
			}
		}
		Collections.sort(items);
		return items;
	}

	private List<AssetClassIntAttr> getAssetClassIntAttrList(
		Set<Integer> assetIntIdList,			
		Map<Integer, AssetClassIntAttr> assetClassIntAttrMap) {
		
		List<AssetClassIntAttr> items = new ArrayList<AssetClassIntAttr>();
		for (Integer attrId : assetIntIdList) {
			AssetClassIntAttr attr = assetClassIntAttrMap.get(attrId);
			if (attr!=null) {
				items.add(attr);
			}
		}
		Collections.sort(items);
		return items;
	}

	private List<AssetClassOpcAttr> getAssetClassOpcAttrList(
		Set<Integer> assetOpcsIdList,			
		Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap,
		Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap) {
		
		List<AssetClassOpcAttr> items = new ArrayList<AssetClassOpcAttr>();
		for (Integer attrId : assetOpcsIdList) {
			AssetClassOpcAttr attr = assetClassOpcAttrMap.get(attrId);
			if (attr!=null) {
				items.add(attr);
			}
		}
		Collections.sort(items);
		return items;
	}

	private List<AssetClassPeriodicityAttr> getAssetClassPeriodicityAttrList(
		Set<Integer> assetPeriodicitysIdList,			
		Map<Integer, AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap) {
		
		List<AssetClassPeriodicityAttr> items = new ArrayList<AssetClassPeriodicityAttr>();
		for (Integer attrId : assetPeriodicitysIdList) {
			AssetClassPeriodicityAttr attr = assetClassPeriodicityAttrMap.get(attrId);
			if (attr!=null) {
				items.add(attr);
			}
		}
		Collections.sort(items);
		return items;
	}

	private List<AssetClassTextAttr> getAssetClassTextAttrList(
		Set<Integer> assetTextsIdList,			
		Map<Integer, AssetClassTextAttr> assetClassTextAttrMap) {
		
		List<AssetClassTextAttr> items = new ArrayList<AssetClassTextAttr>();
		for (Integer attrId : assetTextsIdList) {
			AssetClassTextAttr attr = assetClassTextAttrMap.get(attrId);
			if (attr!=null) {
				items.add(attr);
			}
		}
		Collections.sort(items);
		return items;
	}

	public void delete() {
		
	}

	/**
	 * Overwrites only name, category id and class code from the given instance. The id, customer
	 * id and attached id sets are not touched, so this object keeps its identity and links.
	 */
	public void copyInfo(AssetClassAbs newAssetClassAbs) {
		name = newAssetClassAbs.getName();
		assetCategoryId = newAssetClassAbs.getAssetCategoryId();
		assetClassCode = newAssetClassAbs.getAssetClassCode();
	}

	/**
	 * A null other sorts this after it, and null names sort first. Comparison is by name only, so
	 * two classes with equal (or both null) names compare as 0.
	 */
	@Override
	public int compareTo(AssetClassAbs o) {
		if (o == null) {
			return 1;
		}
		return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(getName(), o.getName());
	}
	
}
