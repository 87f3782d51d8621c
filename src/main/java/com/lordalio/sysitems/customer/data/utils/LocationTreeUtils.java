package com.lordalio.sysitems.customer.data.utils;

import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 
 * @description   Tree structure creation and sorting class for locations
 * 
 * 								
 *
 */
public class LocationTreeUtils {
	
private static Logger logger = Logger.getLogger(LocationTreeUtils.class);
	
	
	/**
	 * 
	 * @description   Sort a list of locations in a tree to establish the child-parent relation between them
	 * @param p the plant whose locations are parsed
	 * @param id2LocationMap locations list
	 * 								
	 *
	 */
	public static void parsePlantLocationTree (Plant p,Map<Integer,Location> id2LocationMap) {
		
		
		//FIND ALL POSSIBLE ROOT NODES (WITHOUT PARENT)
		List<Location> firstLevel = getPlantFirstLevel(p.getId(), id2LocationMap);
		//IF NO ROOT FOUND, THEN LOCATIONS TREE IS INVALID 
		if (firstLevel.size()==0) {
			logger.error("Plant "+ p.getName() + " has no root locations. There is no node with null parent");
			return;
		}
		
		// This is reset only after roots are found, so a plant with no roots keeps its previous
		// location list.
		p.initLocations();
		
		//FIND ALL POSSIBLE CHILDREN FOR EACH FIRST LEVEL NODE
		for (Location firstLevelRoot:firstLevel) {
			// Only root ids are attached to the plant; deeper locations are reached through the
			// child lists.
			p.addLocationId2Plant(firstLevelRoot.getId());
			if (firstLevelRoot.getId() == 1) {
				 System.err.println("");
			 }
			 Iterator<Integer> itr = id2LocationMap.keySet().iterator();
			 while (itr.hasNext()) {
				 Location location = id2LocationMap.get(itr.next());
				 // Children are matched on parent id alone; plant id is checked only when picking
				 // roots.
				 if (location.getParent()==firstLevelRoot.getId()) {
					 addChildToNode(firstLevelRoot, location.getId());
					 // As with asset groups, locations on a parent cycle or under a missing parent
					 // are never reached.
					 searchChildren(location,id2LocationMap);
					 id2LocationMap.replace(firstLevelRoot.getId(), firstLevelRoot);
				 }
			 }
		}
		
	}

	 private static void searchChildren (Location parent,Map<Integer,Location> id2LocationMap) {
		 Iterator<Integer> itr = id2LocationMap.keySet().iterator();
		 while (itr.hasNext()) {
			 Location location = id2LocationMap.get(itr.next());
			 if (location.getParent()==parent.getId()) {
				 addChildToNode(parent, location.getId());
				 searchChildren(location,id2LocationMap);
				 id2LocationMap.replace(parent.getId(), parent);
			 }  			 
		 }
	 }
	 
	 private static void addChildToNode(Location parent, int child) {
		parent.addChildNode(child);
	 }

	 /**
		 * 
		 * @description   Get the first level (root nodes) of a list
		 * @param id2Location location map 
		 * @param plantId the plant id to search inside
		 * 								
		 *
		 */
	 public static List<Location> getPlantFirstLevel(int plantId, Map<Integer,Location> id2Location){
		 List<Location> ret = new ArrayList<Location>();
		 Iterator<Integer> itr = id2Location.keySet().iterator();
		 while (itr.hasNext()) {
			 Location loc = id2Location.get(itr.next());
			 // Parent id 0 marks a root location.
			 if (loc.getPlantId() == plantId && loc.getParent() == 0)
				 ret.add(loc);	
		 }
		 return ret;
	 }
	 
	 /**
		 * 
		 * @description   Generate the tree structure JSON object 
		 * @param  parent the parent location 
		 * @param cdc customer data container with all lists
		 * @return the JSON tree
		 * 								
		 *
		 */
	 @SuppressWarnings("unchecked")
		public static JSONObject getLocationTree (Location parent,CustomerDataContainer cdc) {
			
		    // Builds the JSON recursively under "childs": active child locations first, sorted,
		    // then active assets, sorted. An inactive location drops its whole subtree.
		    JSONObject obj = parent.toJson();
		    JSONArray array = new JSONArray();

		    List<Location> childrenObjList = new ArrayList<Location>();
		    //CLEAN DISABLED CHILDREN, SORT CHILD LOCATIONS AND APPEND THEM TO THE FINAL RESULT
		    for (Integer locId:parent.getChildren()) {
		    	// Every child id must exist in the location map, or isActive throws a
		    	// NullPointerException.
		    	Location currentLoc = cdc.getLocationMap().get(locId);
		    	if (!currentLoc.isActive())
		    		continue;
		    	childrenObjList.add(currentLoc);
		    }
		    Collections.sort(childrenObjList);
		    for (Location loc:childrenObjList) 
		    	array.add(getLocationTree(loc, cdc));
		    
		    // Without an asset map, only the location hierarchy is emitted.
		    if (cdc.getAssetReadableMap()!=null) {
		    	List<AssetReadable> assetList = new ArrayList<AssetReadable>();
		    	//CLEAN DISABLED ASSETS, SORT ASSETS AND APPEND THEM TO THE FINAL RESULT
		    	for (Integer assetId:parent.getAssetIdList()) {
		    		AssetReadable currentAr = cdc.getAssetReadableMap().get(assetId);
			    	if (!currentAr.isActive())
			    		continue;
			    	assetList.add(currentAr);
		    	}
		    	Collections.sort(assetList);
		    	float avg = 0;
		    	int i = 0;
		    	for (AssetReadable ar:assetList) {
		    		// This measures build time per asset in ms. avg holds the running total until
		    		// it is divided by i in the log line.
		    		long time = System.currentTimeMillis();
		    		 array.add(ar.toJson
		    				(cdc.getAssetReadableMap(), cdc.getPointOfMeasureMap(), 
		    				cdc.getPointOfMeasureStaticMap(), cdc.getPointOfMeasureDynamicMap(),
		    				cdc.getPointOfMeasureDynParamMap(), cdc.getPointOfMeasureDynFreqSetMap(),
		    				cdc.getAssetTypeMap(), cdc.getAssetClassMap(), cdc.getAssetCategoryMap(),
		    				cdc.getAssetManufacturerMap(),
		    				cdc.getAssetModelMap(),cdc.getAssetSensorModelMap(),
		    				null,
		    				cdc.getLocationMap()));
		    		time = System.currentTimeMillis() - time;
		    		avg+=time;
		    		i++;
		    	}
		    	if (i>0) 
		    		logger.info("Average assetReadable JSON creation: "+avg/i+"ms for "+i+" assets");
		    }
		    
		    
		    obj.put("childs", array);
		    
		    return obj;
		}
}
