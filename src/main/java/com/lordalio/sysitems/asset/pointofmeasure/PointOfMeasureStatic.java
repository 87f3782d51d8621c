/*
 * Keeps one static point of measure with its reading ids, last reading value and alarm state, and
 * turns it into JSON together with its calculation constants and the ids of its absolute, relative
 * and safe alarm definitions. For each kind of alarm definition, a sorted copy of the definitions
 * is built, and the last one counts as current while its use end is still null. setAlarmState and
 * setLastValue each have a frc-gated form, and both forms share one lastFrc field, so an update
 * accepted by either one tightens the gate for both.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.alarms.AlarmDefAbsoluteStaticPointAbs;
import com.lordalio.alarms.AlarmDefRelativeStaticPointAbs;
import com.lordalio.alarms.AlarmDefSafeStaticPointAbs;
import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.types.TypeCalcConstant;
import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PointOfMeasureStatic extends PointOfMeasureStaticAbs {
	/**
	 * A set, so a repeated reading id is kept once.
	 */
	private HashSet<Integer> readingPointOfMeasureStaticIdList = new HashSet<Integer>();
	private AlarmNoticeAbs.TypeAlarmState alarmState;
	private String lastValue;
	/**
	 * Lowest frc accepted by either gated setter; Integer.MAX_VALUE lets the first gated call
	 * through.
	 */
	private int lastFrc = Integer.MAX_VALUE;

	private static final long serialVersionUID = -1046287446552318763L;

	public PointOfMeasureStatic(int customerId, int id, String name, String description, int magnitude, int unit,
                                String tagId, int pointOfMeasure, int sortOrder, int technique, int assetSensorModel, 
                                boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
		super(customerId, id, name, description, magnitude, unit, tagId, pointOfMeasure,
				sortOrder, technique, assetSensorModel, active, createdBy, createdDate, updatedBy, updatedDate);
	}

	public void addReadingPointOfMeasureStaticId(int readingPointOfMeasureStaticId)
	{
		this.readingPointOfMeasureStaticIdList.add(readingPointOfMeasureStaticId);
	}
	
	public void removeReadingPointOfMeasureStaticById(int readingPointOfMeasureStaticId)
	{
		this.readingPointOfMeasureStaticIdList.remove(readingPointOfMeasureStaticId);
	}

	@Override
	public JSONObject toJson() {
		// Null maps leave out assetSensorModelHardId and serialize the constants without their
		// type objects.
		return toJson(null,null);
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson(Map<Integer, TypeCalcConstant> typeCalcConstantMap,
							Map<Integer, AssetSensorModel> assetSensorModelMap ) 
	{
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("name", this.name);
		obj.put("description", this.description);
		obj.put("magnitude", this.magnitude);
		obj.put("unit", this.unit);
		obj.put("tagId", this.tagId);
		obj.put("pointOfMeasure", this.pointOfMeasure);
		obj.put("sortOrder", this.sortOrder);
		obj.put("technique", this.technique);
		obj.put("assetSensorModel", this.assetSensorModel);
		// Added only when the point has a nonzero sensor model id and a map is given; the model is
		// looked up by that id.
		if (this.assetSensorModel != 0 && assetSensorModelMap != null)
		{
			AssetSensorModel assetSensorModelObj = assetSensorModelMap.get(this.assetSensorModel);
			obj.put("assetSensorModelHardId", assetSensorModelObj.getHardId());
		}
		obj.put("typenode", this.getTypeTreeNode().toString());
		JSONArray array = this.getPointOfMeasureStaticCalcConstantListJSon(typeCalcConstantMap);
		obj.put("pointOfMeasureStaticCalcConstantList", array);
		// Only the keys of each alarm definition map are sent, joined into a string by
		// Utils.integerSetToString, not the definitions themselves.
		obj.put("alarmDefAbsoluteStaticPointIdList", Utils
				.integerSetToString(this.alarmDefAbsoluteStaticPointList.keySet()));
		obj.put("alarmDefRelativeStaticPointIdList", Utils
				.integerSetToString(this.alarmDefRelativeStaticPointList.keySet()));
		obj.put("alarmDefSafeStaticPointIdList", Utils
				.integerSetToString(this.alarmDefSafeStaticPointList.keySet()));
		obj.put("lastValue", lastValue);
		// A null alarm state is sent as an empty string, so the key is always present.
		if(alarmState == null)
			obj.put("alarmState", "");
		else
			obj.put("alarmState", alarmState.getId());
		obj.put("active", active);
		obj.put("created_by", createdBy);
		obj.put("created_date", createdDate);
		obj.put("updated_by", updatedBy);
		obj.put("updated_date", updatedDate);
		return obj;
	}

	/**
	 * To get constant list
	 */
	@SuppressWarnings("unchecked")
	public JSONArray getPointOfMeasureStaticCalcConstantListJSon(Map<Integer, TypeCalcConstant> typeCalcConstantMap) {
		JSONArray array = new JSONArray();
		for(PointOfMeasureStaticCalcConstantAbs pmcc : this
				.pointOfMeasureStaticCalcConstantList.values()) {
			array.add(((PointOfMeasureStaticCalcConstant) pmcc).toJson(typeCalcConstantMap));
		}
		return array;
	}

	public void delete() {
	}

	/**
	 * Copies the descriptive fields, including tag, magnitude, unit and sensor model. Id, active
	 * flag, audit fields and child lists are left as they are.
	 */
	public void copyInfo(PointOfMeasureStaticAbs newPointOfMeasureStaticAbs) {
		this.name = newPointOfMeasureStaticAbs.getName();
		this.description = newPointOfMeasureStaticAbs.getDescription();
		this.magnitude = newPointOfMeasureStaticAbs.getMagnitude();
		this.unit = newPointOfMeasureStaticAbs.getUnit();
		this.tagId = newPointOfMeasureStaticAbs.getTagId();
		this.pointOfMeasure = newPointOfMeasureStaticAbs.getPointOfMeasure();
		this.sortOrder = newPointOfMeasureStaticAbs.getSortOrder();
		this.technique = newPointOfMeasureStaticAbs.getTechnique();
		this.assetSensorModel = newPointOfMeasureStaticAbs.getAssetSensorModel();
	}
	public HashSet<Integer> getReadingPointOfMeasureStaticIdList()
	{
		// Returns the field itself, so changes made by the caller alter this point's set.
		return this.readingPointOfMeasureStaticIdList;
	}
	public AlarmDefAbsoluteStaticPointAbs getCurrentAlarmDefAbsolute() {
		// Current means the last definition in natural sort order, and only while its use end is
		// null; an empty map or a closed last definition yields null.
		List<AlarmDefAbsoluteStaticPointAbs> absolutes = getSortedAlarmDefAbsolute();
		if (!absolutes.isEmpty()) {
			AlarmDefAbsoluteStaticPointAbs last = absolutes.get(absolutes.size() - 1);
			if (last.getUseEnd() == null) {
				return last;
			}
		}
		return null;
	}
	public List<AlarmDefAbsoluteStaticPointAbs> getSortedAlarmDefAbsolute() {
		// The sort works on a new list, so the underlying map is left untouched.
		List<AlarmDefAbsoluteStaticPointAbs> absolutes = new ArrayList<AlarmDefAbsoluteStaticPointAbs>(
				this.getAlarmDefAbsoluteStaticPointList().values());
		Collections.sort(absolutes);
		return absolutes;
	}
	public AlarmDefRelativeStaticPointAbs getCurrentAlarmDefRelative() {
		// Same rule as the absolute case: the last in sort order if it is still open, otherwise
		// null.
		List<AlarmDefRelativeStaticPointAbs> relatives = getSortedAlarmDefRelative();
		if (!relatives.isEmpty()) {
			AlarmDefRelativeStaticPointAbs last = relatives.get(relatives.size() - 1);
			if (last.getUseEnd() == null) {
				return last;
			}
		}
		return null;
	}
	public List<AlarmDefRelativeStaticPointAbs> getSortedAlarmDefRelative() {
		List<AlarmDefRelativeStaticPointAbs> relatives = new ArrayList<AlarmDefRelativeStaticPointAbs>(
				this.getAlarmDefRelativeStaticPointList().values());
		Collections.sort(relatives);
		return relatives;
	}
	public AlarmDefSafeStaticPointAbs getCurrentAlarmDefSafe() {
		// Same rule again for safe definitions: the last sorted one if its use end is null, else
		// null.
		List<AlarmDefSafeStaticPointAbs> safes = getSortedAlarmDefSafe();
		if (!safes.isEmpty()) {
			AlarmDefSafeStaticPointAbs last = safes.get(safes.size() - 1);
			if (last.getUseEnd() == null) {
				return last;
			}
		}
		return null;
	}
	public List<AlarmDefSafeStaticPointAbs> getSortedAlarmDefSafe() {
		List<AlarmDefSafeStaticPointAbs> safes = new ArrayList<AlarmDefSafeStaticPointAbs>(
				this.getAlarmDefSafeStaticPointList().values());
		Collections.sort(safes);
		return safes;
	}
	/**
	 * Sets the state without the frc check and without touching lastFrc.
	 */
	public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState){
		this.alarmState = alarmState;
	}

	public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState, int frc){
		// Null and NONE never replace the state; any other state needs frc at or below lastFrc.
		// Because lastFrc is shared, setLastValue at frc 2 followed by an alarm at frc 3 drops the
		// alarm.
		if(alarmState!= null && alarmState!= AlarmNoticeAbs.TypeAlarmState.NONE
				&& frc <= lastFrc)
		{
			this.setAlarmState(alarmState);
			lastFrc = frc;
		}
	}

	public AlarmNoticeAbs.TypeAlarmState getAlarmState(){
		return this.alarmState;
	}

	public void setLastValue(String val){
		this.lastValue = val;
	}
	public void setLastValue(String val, int frc){
		// Same frc gate as setAlarmState but with no null check, so a null value with a low enough
		// frc clears lastValue and lowers lastFrc.
		if( frc <= lastFrc)
		{
			this.setLastValue(val);
			lastFrc = frc;
		}
	}
	public String getLastValue(){
		return this.lastValue;
	}
}
