/*
 * Builds JSON views of a bearing manufacturer and orders manufacturers by name. The map-taking
 * toJson resolves the manufacturer's bearing reference ids to BearingRef objects, sorts them by
 * reference and embeds their JSON; the no-arg form skips that and emits only the id list.
 */
package com.lordalio.sysitems.bearing;

import com.lordalio.sysitems.sys.bearing.BearingManufacturerAbs;
import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BearingManufacturer extends BearingManufacturerAbs implements Comparable<BearingManufacturerAbs>{
	private static final long serialVersionUID = 1119136246916748163L;	

	public BearingManufacturer(int customerId, int id, String name) {
		super(customerId, id, name);
	}

	
	@SuppressWarnings("unchecked")
	public JSONObject toJson(){
		return toJson(null);
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject toJson(Map<Integer, BearingRef> id2BearingRef){
		JSONObject obj=new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("bearingRefIdList", Utils.integerSetToString(getBearingRefIdList()));		
		// Without a map only the id list is written; ids absent from the map are dropped, so
		// bearingRefList can be shorter than bearingRefIdList.
		if(id2BearingRef!=null){
			List<BearingRef> bearingRefList=new ArrayList<BearingRef>();
			for(Integer bearingRefId: getBearingRefIdList()){
				BearingRef br=id2BearingRef.get(bearingRefId);
				if(br!=null){
					bearingRefList.add(br);
				}
			}
			Collections.sort(bearingRefList);
			JSONArray array=new JSONArray();
			for(BearingRef br:bearingRefList){
				// Uses BearingRef's no-arg toJson, so each entry carries bearingManufacturerId but
				// no manufacturer name.
				array.add(br.toJson());
			}
			obj.put("bearingRefList", array);
		}
		
		return obj;
	}
	
	@Override
	public int compareTo(BearingManufacturerAbs o) {
		// A null argument sorts before this one; null names sort after non-null names and equal to
		// each other.
		if(o==null) return 1;
		return Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(getName(), o.getName());
	}
	
	
}
