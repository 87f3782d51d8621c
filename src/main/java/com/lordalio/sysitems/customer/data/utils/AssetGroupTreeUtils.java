/*
 * Links asset groups into a parent/child tree and renders that tree as nested JSON.
 * parseAssetGroupTree first resets each group's child-id list. It then takes the groups whose
 * parent id is 0 as roots and walks down from each one, recording every group's direct children by
 * id on the parent object itself. getAssetGroupTree reads those recorded id lists together with
 * the same map, so it gives a full tree only after parsing has run.
 */
package com.lordalio.sysitems.customer.data.utils;

import com.lordalio.sysitems.asset.AssetGroup;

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
 * @description   Tree structure creation and sorting class for assetGroups
 * 
 * 								
 *
 */
public class AssetGroupTreeUtils {
	/**
	 * Used only to report that a map has no root group.
	 */
	private static Logger logger = Logger.getLogger(AssetGroupTreeUtils.class);
	
	
	/**
	 * 
	 * @description   Sort a list of assetgroups in a tree to establish the child-parent relation between them
	 * @param id2AssetGroupMap assetgroups list
	 * 								
	 *
	 */public static void parseAssetGroupTree (Map<Integer,AssetGroup> id2AssetGroupMap) {
		 
		 //INITIALIZE LIST OF CHILD ASSETGROUPS
		 Iterator<AssetGroup> agIter =id2AssetGroupMap.values().iterator();
		 AssetGroup ag;
		 // Each group's child list is reset before linking starts. replace stores the same object
		 // back under its existing key, so the map keeps its size while its values are being
		 // iterated.
		 while (agIter.hasNext()) {
			 ag = agIter.next();
			 ag.initAssetGroupsIdList();
			 id2AssetGroupMap.replace(ag.getId(), ag);
		 }
		 
		 // Roots are groups whose parent id is 0; if there are none, nothing is linked and only an
		 // error is logged.
		 List<AssetGroup> firstLevel = getFirstLevel(id2AssetGroupMap);
		 if (firstLevel.size()==0) {
			 logger.error("No root assetgroup. There is no node with null parent");
			 return;
		 }
		 //FIND ALL POSSIBLE CHILDREN FOR EACH FIRST LEVEL NODE
		 Iterator<AssetGroup> firstLevelItr = firstLevel.iterator();
		 AssetGroup firstLevelRoot;
		 AssetGroup child;
		 while (firstLevelItr.hasNext()) {
			 firstLevelRoot = firstLevelItr.next();
			 Iterator<Integer> itr = id2AssetGroupMap.keySet().iterator();
			 while (itr.hasNext()) {
				 child = id2AssetGroupMap.get(itr.next());
				 // Each match starts a recursive walk that rescans the whole map at every level. A
				 // group whose parent chain never reaches a root is never linked.
				 if (child.getParentGroup()==firstLevelRoot.getId()) {
					 addChildToNode(firstLevelRoot,child.getId());
					 searchChildren(child,id2AssetGroupMap);
					 id2AssetGroupMap.replace(firstLevelRoot.getId(), firstLevelRoot);
				 }
			 }
		 }
	 }
	
	 /**
	  * Appends to parent the id of every group that names it as parent, then descends into each
	  * such child. The replace call stores the same parent object again.
	  */
	 private static void searchChildren (AssetGroup parent,Map<Integer,AssetGroup> id2AssetGroupMap) {
		 Iterator<Integer> itr = id2AssetGroupMap.keySet().iterator();
		 while (itr.hasNext()) {
			 AssetGroup child = id2AssetGroupMap.get(itr.next());
			 if (child.getParentGroup()==parent.getId()) {
				 addChildToNode(parent,child.getId());
				 searchChildren(child,id2AssetGroupMap);
				 id2AssetGroupMap.replace(parent.getId(), parent);
			 }  			 
		 }
	 }
	 
	 private static void addChildToNode (AssetGroup parent,int child) {
			parent.addAssetGroupId(child);
	 }
	 
	 /**
	  * Returns the groups with parent id 0, in key iteration order; an empty map gives an empty
	  * list.
	  */
	 public static List<AssetGroup> getFirstLevel (Map<Integer,AssetGroup> id2AssetGroup){
		 List<AssetGroup> ret = new ArrayList<>();
		 Iterator<Integer> itr = id2AssetGroup.keySet().iterator();
		 AssetGroup ag;
		 while (itr.hasNext()) {
			 ag = id2AssetGroup.get(itr.next());
			 if (ag.getParentGroup()==0)
				 ret.add(ag);	
		 }
		 return ret;
	 }
	 
	 /**
		 * 
		 * @description   Generate the tree structure JSON object 
		 * @param  parent the parent assetGroup 
		 * @param id2AssetGroup map with all assetGroups
		 * @return the JSON tree
		 * 								
		 *
		 */
	public static JSONObject getAssetGroupTree (AssetGroup parent,Map<Integer,AssetGroup> id2AssetGroup) {
		
		 JSONObject obj = parent.toJson();
		 JSONArray array = new JSONArray();
		    List<AssetGroup> childrenObjList = new ArrayList<AssetGroup>();
		    for (Integer agId:parent.getAssetGroupsIdList()) {
		    	childrenObjList.add(id2AssetGroup.get(agId));
		    }
		    // Children are sorted by AssetGroup's own ordering before recursion, so sibling order
		    // in the JSON does not depend on insertion order. A leaf gets an empty assetgroups
		    // array.
		    Collections.sort(childrenObjList);
		    for (AssetGroup ag:childrenObjList) 
		    		array.add(getAssetGroupTree(ag,id2AssetGroup));
    
		    obj.put("assetgroups",array);
		    return obj;
		}
	 
	 
	 
	 
}
