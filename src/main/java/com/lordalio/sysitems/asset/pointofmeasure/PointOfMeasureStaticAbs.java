/*
 * Abstract in-memory model of a static measurement point, holding descriptive and audit fields
 * plus four Integer-keyed ConcurrentHashMaps: one for calculation constants and one each for
 * absolute, relative and safe alarm definitions. The constructor assigns every field and then
 * creates the four maps empty, so getters, alarm queries and toString can use them at once. The
 * AlarmedItem getters copy entries from the stored alarm maps into fresh maps, by default keeping
 * only active definitions. Subclasses supply JSON output, deletion and copying from another point.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.alarms.AlarmDefAbsolute;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPointAbs;
import com.lordalio.alarms.AlarmDefRelative;
import com.lordalio.alarms.AlarmDefRelativeStaticPointAbs;
import com.lordalio.alarms.AlarmDefSafe;
import com.lordalio.alarms.AlarmDefSafeStaticPointAbs;
import com.lordalio.alarms.AlarmedItem;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;
import com.lordalio.sysitems.basic.TreeNode;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Instances sort by sortOrder through compareTo, and as tree nodes they always report the static
 * point-of-measure type.
 */
public abstract class PointOfMeasureStaticAbs extends BaseSysItem implements Serializable, SortableItem, TreeNode, AlarmedItem {

	private static final long serialVersionUID = -9031031378978705751L;

	/**
	 * Set only by the constructor; with no setter, an instance keeps this id for its whole life.
	 */
	protected int id;
	protected String name;
	protected String description;
	protected int magnitude;
	protected int unit;
	protected String tagId;
	protected int pointOfMeasure; 
	protected int sortOrder;
	protected int technique;
	protected int assetSensorModel;
    
	/**
	 * Starts as an empty map in the constructor; toString prints only its keys.
	 */
	protected ConcurrentMap<Integer, PointOfMeasureStaticCalcConstantAbs> pointOfMeasureStaticCalcConstantList;
	
	/**
	 * The enhanced for loops in the alarm getters read these values as AlarmDefAbsolute,
	 * AlarmDefRelative and AlarmDefSafe, so each stored type must be assignable to its matching
	 * alarm type for this class to compile.
	 */
	protected ConcurrentMap<Integer, AlarmDefAbsoluteStaticPointAbs> alarmDefAbsoluteStaticPointList;
	protected ConcurrentMap<Integer, AlarmDefRelativeStaticPointAbs> alarmDefRelativeStaticPointList;
	protected ConcurrentMap<Integer, AlarmDefSafeStaticPointAbs> alarmDefSafeStaticPointList;
	
    /**
     * The audit fields are boxed types, so they may be null, and toString then prints "null".
     */
    protected boolean active;
    protected Integer createdBy;
    protected Long createdDate;
    protected Integer updatedBy;
    protected Long updatedDate;
    
	
	public PointOfMeasureStaticAbs(int customerId, int id, String name, String description, 
			int magnitude, int unit, String tagId, int pointOfMeasure, int sortOrder, int technique,
			int assetSensorModel, boolean active, 
			Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate){
		// The superclass constructor must run before any field here is assigned, as Java requires.
		super(customerId);
		
		this.id = id;
		this.name = name;
		this.description = description;
		this.magnitude = magnitude;
		this.unit =unit;
		this.tagId = tagId;
		this.pointOfMeasure = pointOfMeasure;
		this.sortOrder = sortOrder;
		this.technique = technique;
		this.assetSensorModel = assetSensorModel;
		this.active = active;
		this.createdBy = createdBy;
	    this.createdDate = createdDate;
	    this.updatedBy = updatedBy;
	    this.updatedDate = updatedDate;
		
	    // The maps are created only after the scalar fields, and each starts empty; callers fill
	    // them after construction.
	    initPointOfMeasureStaticCalcConstant();
	    
		initAlarmDefAbsoluteStaticPointList();
		initAlarmDefRelativeStaticPointList();
		initAlarmDefSafeStaticPointList();
	}
	
	/**
	 * Replaces the map with a new empty one, so every definition held is dropped; code still
	 * holding the old map reference keeps the old contents.
	 */
	public void initAlarmDefAbsoluteStaticPointList() {
		alarmDefAbsoluteStaticPointList = new ConcurrentHashMap<Integer, AlarmDefAbsoluteStaticPointAbs>();
	}
	
	public void initAlarmDefRelativeStaticPointList() {
		alarmDefRelativeStaticPointList = new ConcurrentHashMap<Integer, AlarmDefRelativeStaticPointAbs>();
	}
	
	public void initAlarmDefSafeStaticPointList() {
		alarmDefSafeStaticPointList = new ConcurrentHashMap<Integer, AlarmDefSafeStaticPointAbs>();
	}
	
	/**
	 * Like the alarm init methods, this discards existing constants by swapping in a new empty map
	 * rather than clearing the old one.
	 */
	public void initPointOfMeasureStaticCalcConstant() {
		pointOfMeasureStaticCalcConstantList = new  ConcurrentHashMap<Integer, PointOfMeasureStaticCalcConstantAbs>();
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMagnitude() {
		return magnitude;
	}
	
	public void setMagnitude(int magnitude) {
		this.magnitude = magnitude;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public int getPointOfMeasure() {
		return pointOfMeasure;
	}

	public void setPointOfMeasure(int pointOfMeasure) {
		this.pointOfMeasure = pointOfMeasure;
	}

	public int getTechnique() {
		return technique;
	}

	public void setTechnique(int technique) {
		this.technique = technique;
	}
		
	public int getId() {
		return id;
	}
	
	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Orders by sortOrder alone: 3 against 5 gives -1, and 5 against 3 gives 1. Two items with
	 * equal sortOrder compare as 0 even when their ids differ. A null argument returns 1, so null
	 * sorts first. Comparing rather than subtracting keeps extreme values such as
	 * Integer.MIN_VALUE from overflowing.
	 */
	@Override
	public int compareTo(SortableItem o) {
		if (o == null)
			return 1;
		if (this.getSortOrder() == o.getSortOrder())
			return 0;
		else
			return this.getSortOrder() > o.getSortOrder() ? 1 : -1;
	}
	
	@Override
	public int getSortOrder() {
		return sortOrder;
	}
	
	/**
	 * The return type is Object, so each subclass chooses the concrete JSON representation.
	 */
	public abstract Object toJson();
	
	/**
	 * Returns the live map, not a copy, so callers' puts and removes change this item directly.
	 */
	public ConcurrentMap<Integer, PointOfMeasureStaticCalcConstantAbs> getPointOfMeasureStaticCalcConstantList() {
		return pointOfMeasureStaticCalcConstantList;
	}

	public void setPointOfMeasureStaticCalcConstantList( ConcurrentMap<Integer, PointOfMeasureStaticCalcConstantAbs> pointOfMeasureStaticCalcConstantList) {
		this.pointOfMeasureStaticCalcConstantList = pointOfMeasureStaticCalcConstantList;
	}
	
	public int getAssetSensorModel() {
		return assetSensorModel;
	}

	public void setAssetSensorModel(int assetSensorModel) {
		this.assetSensorModel = assetSensorModel;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Integer getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Integer createdBy) {
		this.createdBy = createdBy;
	}

	public Long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	public Integer getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}

	public Long getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(Long updatedDate) {
		this.updatedDate = updatedDate;
	}
	
	/**
	 * delete and copyInfo are left to subclasses, which know the storage and the concrete fields
	 * to copy.
	 */
	public abstract void delete();
		
	public abstract void copyInfo(PointOfMeasureStaticAbs pointOfMeasureSrc);

	public ConcurrentMap<Integer, AlarmDefAbsoluteStaticPointAbs> getAlarmDefAbsoluteStaticPointList() {
		return alarmDefAbsoluteStaticPointList;
	}

	public void setAlarmDefAbsoluteStaticPointList(ConcurrentMap<Integer, AlarmDefAbsoluteStaticPointAbs> alarmDefAbsoluteStaticPointList) {
		this.alarmDefAbsoluteStaticPointList = alarmDefAbsoluteStaticPointList;
	}

	public ConcurrentMap<Integer, AlarmDefRelativeStaticPointAbs> getAlarmDefRelativeStaticPointList() {
		return alarmDefRelativeStaticPointList;
	}

	public void setAlarmDefRelativeStaticPointList(ConcurrentMap<Integer, AlarmDefRelativeStaticPointAbs> alarmDefRelativeStaticPointList) {
		this.alarmDefRelativeStaticPointList = alarmDefRelativeStaticPointList;
	}
	
	public ConcurrentMap<Integer, AlarmDefSafeStaticPointAbs> getAlarmDefSafeStaticPointList() {
		return alarmDefSafeStaticPointList;
	}

	public void setAlarmDefSafeStaticPointList(ConcurrentMap<Integer, AlarmDefSafeStaticPointAbs> alarmDefSafeStaticPointList) {
		this.alarmDefSafeStaticPointList = alarmDefSafeStaticPointList;
	}
	
	
	/**
	 * Builds a new map on every call, keyed by each definition's getId(). With loadInactive false,
	 * only definitions whose isActive() is true are kept: three stored with one inactive gives two
	 * entries, and passing true gives three. The container is new, but its values are the stored
	 * definition objects themselves. If two definitions share a getId(), the one iterated last
	 * wins.
	 */
	public ConcurrentMap<Integer, AlarmDefSafe> getAlarmDefSafeList(boolean loadInactive) {
		
		ConcurrentMap<Integer, AlarmDefSafe> alarms = new ConcurrentHashMap<Integer, AlarmDefSafe>();
				
		for (AlarmDefSafe alarmSafe : alarmDefSafeStaticPointList.values()) {
			if (loadInactive || alarmSafe.isActive()) {
				alarms.put(alarmSafe.getId(), alarmSafe);
			}
		}
		
		return alarms;
	}

	/**
	 * Through the AlarmedItem interface, callers see only active safe definitions.
	 */
	@Override
	public ConcurrentMap<Integer, AlarmDefSafe> getAlarmDefSafeList() {
		return getAlarmDefSafeList(false);
	}

	/**
	 * Filters the absolute definitions the same way getAlarmDefSafeList(boolean) filters safe
	 * ones.
	 */
	public ConcurrentMap<Integer, AlarmDefAbsolute> getAlarmDefAbsoluteList(boolean loadInactive) {
		
		ConcurrentMap<Integer, AlarmDefAbsolute> alarms = new ConcurrentHashMap<Integer, AlarmDefAbsolute>();
				
		for (AlarmDefAbsolute alarmAbsolute : alarmDefAbsoluteStaticPointList.values()) {
			if (loadInactive || alarmAbsolute.isActive()) {
				alarms.put(alarmAbsolute.getId(), alarmAbsolute);
			}
		}
		
		return alarms;
	}

	@Override
	public ConcurrentMap<Integer, AlarmDefAbsolute> getAlarmDefAbsoluteList() {
		return getAlarmDefAbsoluteList(false);
	}

	/**
	 * Filters the relative definitions the same way getAlarmDefSafeList(boolean) filters safe
	 * ones.
	 */
	public ConcurrentMap<Integer, AlarmDefRelative> getAlarmDefRelativeList(boolean loadInactive) {
		
		ConcurrentMap<Integer, AlarmDefRelative> alarms = new ConcurrentHashMap<Integer, AlarmDefRelative>();
				
		for (AlarmDefRelative alarmRelative : alarmDefRelativeStaticPointList.values()) {
			if (loadInactive || alarmRelative.isActive()) {
				alarms.put(alarmRelative.getId(), alarmRelative);
			}
		}
		
		return alarms;
	}	
	
	@Override
	public ConcurrentMap<Integer, AlarmDefRelative> getAlarmDefRelativeList() {
		return getAlarmDefRelativeList(false);
	}	
	
	
	@Override
	public Constants.TypeTreeNode getTypeTreeNode() {		
		return Constants.TypeTreeNode.STATICPOINTOFMEASURE;	
	}

	/**
	 * Each field is appended as " name: value" with a leading space, so the result starts with a
	 * space. The four maps are shown only by their key sets, formatted by
	 * Utils.integerSetToString. If a setter has replaced any map with null, the keySet() call
	 * throws NullPointerException.
	 */
	@Override
	public String toString() { 
		String result = "";
		result += " id: " + id;
		result += " name: " + name;
		result += " description: " + description;
		result += " magnitude: " + magnitude;
		result += " unit: " + unit;
		result += " tagId: " + tagId;
		result += " pointOfMeasure: " + pointOfMeasure;
		result += " sortOrder: " + sortOrder;
		result += " technique: " + technique;
		result += " assetSensorModel: " + assetSensorModel;
		result += " active: " + active;
		result += " createdBy: " + createdBy;
		result += " createdDate: " + createdDate;
		result += " updatedBy: " + updatedBy;
		result += " updatedDate: " + updatedDate;
		
		result += " pointOfMeasureStaticCalcConstantIdList: " + Utils.integerSetToString(pointOfMeasureStaticCalcConstantList.keySet());
		result += " alarmDefAbsoluteStaticPointIdList: " + Utils.integerSetToString(alarmDefAbsoluteStaticPointList.keySet());
		result += " alarmDefRelativeStaticPointIdList: " + Utils.integerSetToString(alarmDefRelativeStaticPointList.keySet());
		result += " alarmDefSafeStaticPointIdList: " + Utils.integerSetToString(alarmDefSafeStaticPointList.keySet());
		return result;
	}

}
