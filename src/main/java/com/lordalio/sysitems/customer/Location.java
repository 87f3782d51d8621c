/*
 * Extends a location tree node with an alarm state, JSON output, in-place updates and subtree
 * flattening. toJson resolves the parent and plant ids to names only when given lookup maps; the
 * no-arg form passes none.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class Location extends LocationAbs implements Serializable{	
	private static final Logger logger = Logger
			.getLogger(Location.class);
	
	/**
	 * Set from outside through setAlarmState; toJson writes its id, or an empty string while it is
	 * null.
	 */
	private AlarmNoticeAbs.TypeAlarmState alarmState;

	private static final long serialVersionUID = -8485451177983306758L;	
	
	public Location(int customerId, int id, String name, String description,
			int sortOrder, int parent, int plantId, String tagId,
			boolean active, Integer createdBy, Long createdDate,
			Integer updatedBy, Long updatedDate) {
		super(customerId, id, name, description, sortOrder, parent, plantId, tagId,
				active, createdBy, createdDate, updatedBy, updatedDate);
	}	

	@SuppressWarnings("unchecked")
	public JSONObject toJson(){
		return toJson(null, null);
	}
	

	@SuppressWarnings("unchecked")
	public JSONObject toJson(Map<Integer, Plant> plantMap, Map<Integer, Location> locationMap){
		JSONObject obj=new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("description", description);
		obj.put("sortOrder", sortOrder);
		obj.put("parent", parent);
		obj.put("plantId", plantId);
		obj.put("tagId", tagId);
		obj.put("active", active);
		obj.put("createdBy", createdBy);
		obj.put("createdDate", createdDate);
		obj.put("updatedBy", updatedBy);
		obj.put("updatedDate", updatedDate);

		// Child ids framed by dashes in the iteration order of getChildren: children 4 and 7 give
		// "-4-7-", no children give "-".
		String locationIds="-";
		for (Integer i : getChildren()) {
			locationIds += i+"-";
		}
		obj.put("locationIds", locationIds);
		obj.put("assetIdList", Utils.integerSetToString(getAssetIdList()));

		//type node
		obj.put("typenode",this.getTypeTreeNode().toString());
		if(alarmState==null){
			obj.put("alarmState", "");
		}else{
			obj.put("alarmState", alarmState.getId());
		}		
		
		// 0 means no parent or plant; a name is added only when its map is given and holds the id.
		if(parent!=0){
			if(locationMap!=null){
				Location parentLocation=locationMap.get(parent);
				if(parentLocation!=null){
					obj.put("parentName", parentLocation.getName());
				}
			}		
		}
		
		if(plantId!=0){
			if(plantMap!=null){
				Plant plant=plantMap.get(plantId);
				if(plant!=null){
					obj.put("plantName", plant.getName());
				}
			}		
		}
		
		return obj;
	}	

	public void copyInfo(LocationAbs locationNew) {
		// Copies id, name, description, sort order, parent, plant and tag; active, audit fields,
		// alarm state and child and asset lists are kept.
		this.id=locationNew.getId();
		this.name=locationNew.getName();
		this.description=locationNew.getDescription();
		this.sortOrder=locationNew.getSortOrder();
		this.parent=locationNew.getParent();
		this.plantId=locationNew.getPlantId();
		this.tagId=locationNew.getTagId();		
	}	
	
	public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState) {
		this.alarmState = alarmState;
	}	

	public AlarmNoticeAbs.TypeAlarmState getAlarmState() {
		return alarmState;
	}

	/**
	 * Appends each sorted sibling group before descending into its members: with children B (child
	 * B1) and A (child A1), if the sort puts A first, the list gets A, B, A1, B1. Every child id
	 * must be in locationMap; a null map adds nothing.
	 */
	public void flattenList(Map<Integer, Location> locationMap, List<Location> locations) {
		if(locationMap!=null){
			List<Location> locs=new ArrayList<Location>();
			for (Integer child : this.getChildren()) {					
				Location loc=locationMap.get(child);
				locs.add(loc);
			}
			Collections.sort(locs);
			locations.addAll(locs);
			
			for (Location loc : locs) {
				loc.flattenList(locationMap, locations);
			}
		}		
	}

}
