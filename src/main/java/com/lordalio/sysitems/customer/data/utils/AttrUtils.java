/*
 * Converts sets of attribute ids into JSON arrays, with one method per attribute kind. Each method
 * looks up every id in that kind's map, sorts the objects, and appends each one's toJson result in
 * sorted order. All kinds except OPC are collected into a list of the shared base type, so they
 * sort by its ordering. The OPC method also nests each attribute's detail objects, fetched from a
 * second map, under opcAttrDetList.
 */
package com.lordalio.sysitems.customer.data.utils;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AttrUtils {
	
	/**
	 * Bearing attributes: the result has one entry per id, ordered by the base type's compareTo.
	 * Every id must be present in the map, because each looked-up object has toJson called on it.
	 */
	public static JSONArray integerBearingAttrListToJson (Set<Integer> bearingAttrIdList,Map<Integer,AssetClassBearingAttr> assetClassBearingAttrMap) {
		List<AssetClassAttrAbs> attrs = new ArrayList<AssetClassAttrAbs>();
		Iterator<Integer> Iter = bearingAttrIdList.iterator();
		while (Iter.hasNext()) {
			AssetClassBearingAttr attr = assetClassBearingAttrMap.get(Iter.next());
			attrs.add(attr);
		}   
		// The list is typed as the base class, so every attribute kind handled this way sorts by
		// the same rule.
		Collections.sort(attrs);
		JSONArray array = new JSONArray();
		Iterator<AssetClassAttrAbs> aIter= attrs.iterator();
		while (aIter.hasNext()) 
			array.add(aIter.next().toJson());
		
		return array;
	}	
	
	
	/**
	 * Boolean attributes, using the same lookup, sort and serialize steps as the bearing method.
	 */
	public static JSONArray integerBooleanAttrListToJson (Set<Integer> booleanAttrIdList,Map<Integer,AssetClassBooleanAttr> assetClassBooleanAttrMap) {
		List<AssetClassAttrAbs> attrs = new ArrayList<AssetClassAttrAbs>();
		Iterator<Integer> Iter = booleanAttrIdList.iterator();
		while (Iter.hasNext()) {
			AssetClassBooleanAttr attr = assetClassBooleanAttrMap.get(Iter.next());
			attrs.add(attr);
		}   
		Collections.sort(attrs);
		JSONArray array = new JSONArray();
		Iterator<AssetClassAttrAbs> aIter= attrs.iterator();
		while (aIter.hasNext()) 
			array.add(aIter.next().toJson());
		
		return array;
	}	
	
	/**
	 * Double attributes, handled the same way; an empty set returns an empty array.
	 */
	public static JSONArray integerDoubleAttrListToJson (Set<Integer> doubleAttrIdList,Map<Integer,AssetClassDoubleAttr> assetClassDoubleAttrMap) {
		List<AssetClassAttrAbs> attrs = new ArrayList<AssetClassAttrAbs>();
		Iterator<Integer> Iter = doubleAttrIdList.iterator();
		while (Iter.hasNext()) {
			AssetClassDoubleAttr attr = assetClassDoubleAttrMap.get(Iter.next());
			attrs.add(attr);
		}   
		Collections.sort(attrs);
		JSONArray array = new JSONArray();
		Iterator<AssetClassAttrAbs> aIter= attrs.iterator();
		while (aIter.hasNext()) 
			array.add(aIter.next().toJson());
		
		return array;
	}	
	
	/**
	 * Float attributes, handled the same way as the other single-map kinds.
	 */
	public static JSONArray integerFloatAttrListToJson (Set<Integer> floatAttrIdList,Map<Integer,AssetClassFloatAttr> assetClassFloatAttrMap) {
		List<AssetClassAttrAbs> attrs = new ArrayList<AssetClassAttrAbs>();
		Iterator<Integer> Iter = floatAttrIdList.iterator();
		while (Iter.hasNext()) {
			AssetClassFloatAttr attr = assetClassFloatAttrMap.get(Iter.next());
			attrs.add(attr);
		}   
		Collections.sort(attrs);
		JSONArray array = new JSONArray();
		Iterator<AssetClassAttrAbs> aIter= attrs.iterator();
		while (aIter.hasNext()) 
			array.add(aIter.next().toJson());
		
		return array;
	}	
	
	/**
	 * Int attributes, handled the same way as the other single-map kinds.
	 */
	public static JSONArray integerIntAttrListToJson (Set<Integer> intAttrIdList,Map<Integer,AssetClassIntAttr> assetClassIntAttrMap) {
		List<AssetClassAttrAbs> attrs = new ArrayList<AssetClassAttrAbs>();
		Iterator<Integer> Iter = intAttrIdList.iterator();
		while (Iter.hasNext()) {
			AssetClassIntAttr attr = assetClassIntAttrMap.get(Iter.next());
			attrs.add(attr);
		}   
		Collections.sort(attrs);
		JSONArray array = new JSONArray();
		Iterator<AssetClassAttrAbs> aIter= attrs.iterator();
		while (aIter.hasNext()) 
			array.add(aIter.next().toJson());
		
		return array;
	}	

	/**
	 * OPC attributes: each attribute's own JSON is extended with a nested array of its detail
	 * records. Every referenced id must be present in both maps, since each fetched object is
	 * serialized directly.
	 */
	public static JSONArray integerOpcAttrListToJson (Set<Integer> opcAttrIdList,Map<Integer,AssetClassOpcAttr> assetClassOpcAttrMap,Map<Integer,AssetClassOpcAttrDet> assetClassOpcAttrDetMap) {
		List<AssetClassOpcAttr> attrs = new ArrayList<AssetClassOpcAttr>();
		Iterator<Integer> Iter = opcAttrIdList.iterator();
		while (Iter.hasNext()) {
			AssetClassOpcAttr attr = assetClassOpcAttrMap.get(Iter.next());
			attrs.add(attr);
		}   
		// Only the attributes are sorted here; their details are not.
		Collections.sort(attrs);
		JSONArray array = new JSONArray();
		Iterator<AssetClassOpcAttr> aIter= attrs.iterator();
		AssetClassOpcAttr attr;
		
		while (aIter.hasNext()) {
			attr= aIter.next();
			JSONObject obj = attr.toJson();
			JSONArray arrayDet = new JSONArray();
			// Details keep the iteration order of getOpcAttrDetIdList, and an attribute with no
			// details gets an empty array.
			Iterator<Integer> aItr2 = attr.getOpcAttrDetIdList().iterator();
			while (aItr2.hasNext()) {
				JSONObject objDet = assetClassOpcAttrDetMap.get(aItr2.next()).toJson();
				arrayDet.add(objDet);
			}
			// The detail array is put into the attribute's own JSON object before that object is
			// appended to the result.
			obj.put("opcAttrDetList", arrayDet);
			array.add(obj);
			
		}
		
		return array;
	}	
	
	/**
	 * Periodicity attributes, handled the same way as the other single-map kinds.
	 */
	public static JSONArray integerPeriodicityAttrListToJson (Set<Integer> periodicityAttrIdList,Map<Integer,AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap) {
		List<AssetClassAttrAbs> attrs = new ArrayList<AssetClassAttrAbs>();
		Iterator<Integer> Iter = periodicityAttrIdList.iterator();
		while (Iter.hasNext()) {
			AssetClassPeriodicityAttr attr = assetClassPeriodicityAttrMap.get(Iter.next());
			attrs.add(attr);
		}   
		Collections.sort(attrs);
		JSONArray array = new JSONArray();
		Iterator<AssetClassAttrAbs> aIter= attrs.iterator();
		while (aIter.hasNext()) 
			array.add(aIter.next().toJson());
		
		return array;
	}	
	
	/**
	 * Text attributes, handled the same way as the other single-map kinds.
	 */
	public static JSONArray integerTextAttrListToJson (Set<Integer> textAttrIdList,Map<Integer,AssetClassTextAttr> assetClassTextAttrMap) {
		List<AssetClassAttrAbs> attrs = new ArrayList<AssetClassAttrAbs>();
		Iterator<Integer> Iter = textAttrIdList.iterator();
		while (Iter.hasNext()) {
			AssetClassTextAttr attr = assetClassTextAttrMap.get(Iter.next());
			attrs.add(attr);
		}   
		Collections.sort(attrs);
		JSONArray array = new JSONArray();
		Iterator<AssetClassAttrAbs> aIter= attrs.iterator();
		while (aIter.hasNext()) 
			array.add(aIter.next().toJson());
		
		return array;
	}	

}
