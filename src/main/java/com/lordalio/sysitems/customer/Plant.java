/*
 * Extends a plant record with an alarm state, JSON output and in-place updates from another plant,
 * and orders plants by name. toJson flattens the user and location id lists into dash-framed
 * strings next to the plain fields.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.alarms.AlarmNoticeAbs;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class Plant extends PlantAbs implements
		Serializable, Comparable<PlantAbs>{

	private static final Logger logger = Logger
			.getLogger(Plant.class);
	
	private AlarmNoticeAbs.TypeAlarmState alarmState;
	
	private static final long serialVersionUID = -6692961077824324593L;

	public Plant(int customerId, int id, String name, String address,
			String country, String tagId, boolean active, Integer createdBy,
			Long createdDate, Integer updatedBy, Long updatedDate) {
		super(customerId, id, name, address, country, tagId, active, createdBy,
				createdDate, updatedBy, updatedDate);		
	}

	public int compareTo(PlantAbs o) {
		// Case-sensitive order by name; both names must be non-null.
		int ret = name.compareTo(o.getName());
		return ret;
	}	

	public void copyInfo(PlantAbs pNew) {
		// Only name, address, country and active are copied; id, tagId, audit fields, alarm state
		// and the id lists keep their current values.
		this.name=pNew.getName();
		this.address=pNew.getAddress();
		this.country=pNew.getCountry();
		this.active=pNew.isActive();
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj=new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("address", address);
		obj.put("country", country);
		obj.put("tagId", tagId);
		obj.put("active", active);
		
		obj.put("createdBy", createdBy);
		obj.put("createdDate", createdDate);		
		obj.put("updatedBy", updatedBy);
		obj.put("updatedDate", updatedDate);

		// Each id is followed by a dash after a leading one: users 2 and 9 give "-2-9-", an empty
		// list gives "-".
		String users="-";
		for (Integer i : userIdList) {
			users += i+"-";
		}
		obj.put("users", users);

		String locationIds="-";
		for (Integer i : locationIdList) {
			locationIds += i+"-";
		}
		obj.put("locationIds", locationIds);

		//type node
		obj.put("typenode",this.getTypeTreeNode().toString());	
		// An unset alarm state is written as an empty string rather than omitted.
		if(alarmState==null){
			obj.put("alarmState", "");
		}else{
			obj.put("alarmState", alarmState.getId());
		}			
			  
		return obj;
	}	
	
	public void delete() {
	}

	public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState) {
		this.alarmState = alarmState;
	}

	public AlarmNoticeAbs.TypeAlarmState getAlarmState() {
		return alarmState;
	}	

}
