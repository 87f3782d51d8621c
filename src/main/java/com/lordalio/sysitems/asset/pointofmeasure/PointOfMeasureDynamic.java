/*
 * Keeps one dynamic point of measure with its reading ids and alarm state, and turns it into JSON
 * for clients. toJson builds the object field by field and calls the list helpers, which resolve
 * ids against lookup maps supplied by the caller; a null map leaves that part out or unresolved.
 * flattenList appends this point's visible parameters, in sorted order, to a list owned by the
 * caller. The two-argument setAlarmState keeps the state from the lowest frc seen so far, using
 * lastFrc as state carried across calls.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.types.TypeCalcConstant;
import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PointOfMeasureDynamic extends PointOfMeasureDynamicAbs {
	
	/**
	 * Reading ids are kept in a set, so adding the same id twice stores it once.
	 */
	private Set<Integer> readingPointOfMeasureDynamicIdList = new HashSet<Integer>();
	private AlarmNoticeAbs.TypeAlarmState alarmState;
	/**
	 * Lowest frc accepted so far; starting at Integer.MAX_VALUE lets the first gated setAlarmState
	 * call through.
	 */
	private int lastFrc = Integer.MAX_VALUE;

	private static final long serialVersionUID = -7942348592355409003L;

	public PointOfMeasureDynamic(int customerId, int id, String name,
			String description, int pointOfMeasure, int sortOrder,
			int technique, int assetSensorModel, String tagId, 
			int wfMagnitude, int wfUnit, int wfTypeDetection, 
			int spMagnitude, int spUnit, int spTypeDetection,
			boolean active,
			Integer createdBy, Long createdDate, Integer updatedBy,
			Long updatedDate) {
		super(customerId, id, name, description, pointOfMeasure, sortOrder,
				technique, assetSensorModel, tagId, wfMagnitude, wfUnit, wfTypeDetection, 
				spMagnitude, spUnit, spTypeDetection,
				active, createdBy, createdDate, updatedBy, updatedDate);
	}

	public void addReadingPointOfMeasureDynamicId(int readingPointOfMeasureDynamicId)
	{
		this.readingPointOfMeasureDynamicIdList.add(readingPointOfMeasureDynamicId);
	}
	
	public void removeReadingPointOfMeasureDynamicById(int readingPointOfMeasureDynamicId)
	{
		// The int is boxed and removed as a value, since a Set has no index-based remove.
		this.readingPointOfMeasureDynamicIdList.remove(readingPointOfMeasureDynamicId);
	}


	@Override
	public JSONObject toJson() {
		// Passing null for every map leaves out childs, dynFreqSetList and assetSensorModelHardId,
		// and serializes the constants without their type object.
		return toJson(null, null, null, null);
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson(Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap,
			Map<Integer, PointOfMeasureDynFreqSet> pointsOfMeasureDynFreqSetMap,
			Map<Integer, AssetSensorModel> assetSensorModelMap,
			Map<Integer, TypeCalcConstant> typeCalcConstantMap) 
	{
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("name", this.name);
		obj.put("description", this.description);
		obj.put("pointOfMeasure", this.pointOfMeasure);
		obj.put("sortOrder", this.sortOrder);
		obj.put("technique", this.technique);
		obj.put("assetSensorModel", this.assetSensorModel);
		// The hard id is added only for a nonzero model id, a supplied map and an entry found in
		// that map.
		if (this.assetSensorModel != 0 && assetSensorModelMap != null)
		{
			AssetSensorModel assetSensorModelObj = assetSensorModelMap.get(this.assetSensorModel);
			if (assetSensorModelObj != null) {
				obj.put("assetSensorModelHardId", assetSensorModelObj.getHardId());
			}
		}
		obj.put("typenode", this.getTypeTreeNode().toString());
		obj.put("tagId", this.tagId);
		obj.put("wfMagnitude", this.wfMagnitude);
		obj.put("wfUnit", this.wfUnit);
		obj.put("wfTypeDetection", this.wfTypeDetection);
		obj.put("spMagnitude", this.spMagnitude);
		obj.put("spUnit", this.spUnit);
		obj.put("spTypeDetection", this.spTypeDetection);
		JSONArray pointOfMeasureDynamicCalcConstantList = this.getPointOfMeasureDynamicCalcConstantListJSon(typeCalcConstantMap);
		obj.put("pointOfMeasureDynamicCalcConstantList", pointOfMeasureDynamicCalcConstantList);
		// The id string is always written, and the resolved child objects only when the map is
		// given, so clients get the ids even without the map.
		obj.put("dynParamIdList", Utils.integerSetToString(this.getDynParamIdList()));
		JSONArray arrayParams = getPointOfMeasureDynParam(this.getDynParamIdList(),pointsOfMeasureDynParamMap);
		if (arrayParams != null)
		{
			obj.put("childs", arrayParams);
		}
		obj.put("dynFreqSetIdList", Utils.integerSetToString(this.getDynFreqSetIdList()));
		JSONArray arrayDfs = getDynFreqSetIdList(this.getDynFreqSetIdList(), pointsOfMeasureDynFreqSetMap);
		if (arrayDfs != null)
		{
			obj.put("dynFreqSetList", arrayDfs);
		}
		// A missing alarm state is sent as an empty string rather than left out, so the key is
		// always present.
		if(alarmState == null)
			obj.put("alarmState", "");
		else
			obj.put("alarmState", alarmState.getId());
		return obj;
	}

    /**
	 * To get constant list
	 */
	@SuppressWarnings("unchecked")
	public JSONArray getPointOfMeasureDynamicCalcConstantListJSon(Map<Integer, TypeCalcConstant> typeCalcConstantMap) {
		JSONArray array = new JSONArray();
		// The cast expects every stored constant to be a PointOfMeasureDynamicCalcConstant; any
		// other subclass throws ClassCastException.
		for(PointOfMeasureDynamicCalcConstantAbs pmcc : this
				.getPointOfMeasureDynamicCalcConstantList().values()) {
			array.add(((PointOfMeasureDynamicCalcConstant) pmcc).toJson(typeCalcConstantMap));
		}
		return array;
	}

	/**
	 * To get dynamic frequency set list
	 */
	@SuppressWarnings("unchecked")
	public JSONArray getDynFreqSetIdList(Set<Integer> dynFreqSetIdList, Map<Integer, PointOfMeasureDynFreqSet> pointsOfMeasureDynFreqSetMap) {
		// Returns null when no map is given, which makes toJson leave out dynFreqSetList;
		// otherwise each id is looked up and serialized in the set's iteration order, without
		// sorting.
		JSONArray arrayDfs = null;
		if (pointsOfMeasureDynFreqSetMap != null)
		{
			arrayDfs = new JSONArray();
			for(Integer dynFreqSetId : dynFreqSetIdList) {
				PointOfMeasureDynFreqSet dfs = pointsOfMeasureDynFreqSetMap.get(dynFreqSetId);
				arrayDfs.add(dfs.toJson());
			}
			return arrayDfs;
		}
		else
		{
			return arrayDfs;
		}
	}


	/**
	 * To get dynamic params, sorted
	 */
	@SuppressWarnings("unchecked")
	public JSONArray getPointOfMeasureDynParam(Set<Integer> dynParamIdList, Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap) {
		JSONArray arrayParams = null;
		if (pointsOfMeasureDynParamMap != null)
		{
			// Parameters are collected first and then sorted by their natural order, so childs
			// comes out ordered whatever the set's iteration order is.
			ArrayList<PointOfMeasureDynParam> params = new ArrayList<PointOfMeasureDynParam>();
			for(Integer paramId : dynParamIdList) {
				PointOfMeasureDynParam dp = pointsOfMeasureDynParamMap.get(paramId);
				params.add(dp);
			}
			Collections.sort(params);
			arrayParams = new JSONArray();
			for(PointOfMeasureDynParam dp : params) {
				arrayParams.add(dp.toJson());
			}
			return arrayParams;
		}
		else
		{
			return arrayParams;
		}
	}

	public void delete() {
	}

	/**
	 * Copies only name, description, point of measure, sort order and technique; tag id, sensor
	 * model and the waveform and spectrum settings stay as they were.
	 */
	public void copyInfo(PointOfMeasureDynamicAbs newPointOfMeasureDynamicAbs) {
		this.name = newPointOfMeasureDynamicAbs.getName();
		this.description = newPointOfMeasureDynamicAbs.getDescription();
		this.pointOfMeasure = newPointOfMeasureDynamicAbs.getPointOfMeasure();
		this.sortOrder = newPointOfMeasureDynamicAbs.getSortOrder();
		this.technique = newPointOfMeasureDynamicAbs.getTechnique();
	}

	/**
	 * Appends this point's visible parameters, sorted, to the caller's list without clearing it,
	 * so calls for several points build one flat list; a null map adds nothing.
	 */
	public void flattenList(Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap,
			List<PointOfMeasureDynParam> pointsOfMeasureDynamicParam) {
		
		if (pointOfMeasureDynParamMap != null)
		{
			ArrayList<PointOfMeasureDynParam> params = new ArrayList<PointOfMeasureDynParam>();
			for(Integer paramId : this.getDynParamIdList()) {
				PointOfMeasureDynParam dp = pointOfMeasureDynParamMap.get(paramId);
				if(dp.isVisible())
					params.add(dp);
			}
			Collections.sort(params);
			pointsOfMeasureDynamicParam.addAll(params);
		}
	}

	/**
	 * Sets the state unconditionally and leaves lastFrc unchanged, so it bypasses the frc gate.
	 */
	public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState){
		this.alarmState = alarmState;
	}

	public AlarmNoticeAbs.TypeAlarmState getAlarmState(){
		return this.alarmState;
	}

	public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState, int frc){
		// Null and NONE are ignored, and a state is accepted only when frc is not above the lowest
		// one accepted so far: after frc 3, a call with frc 5 is dropped, while frc 3 again or frc
		// 2 replaces the state.
		if(alarmState!= null && alarmState!= AlarmNoticeAbs.TypeAlarmState.NONE
		   && frc <= lastFrc) {
			this.setAlarmState(alarmState);
			lastFrc = frc;
		}
	}
}
