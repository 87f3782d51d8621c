/*
 * Abstract base for an item that implements SortableItem, TreeNode and AlarmedItem and keeps three
 * concurrent maps of dynamic-parameter alarm definitions: absolute, relative and safe. The
 * constructor stores every scalar and audit field, then creates the three maps empty, so none is
 * null once construction ends. Each filtered getter walks one map, keeps the active entries (or
 * every entry when loadInactive is true) and returns them in a new map keyed by each alarm's own
 * id. Ordering compares sortOrder alone, the tree node type is a fixed constant, and subclasses
 * supply JSON output, deletion and copying.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.alarms.AlarmDefAbsolute;
import com.lordalio.alarms.AlarmDefAbsoluteDynParamAbs;
import com.lordalio.alarms.AlarmDefRelative;
import com.lordalio.alarms.AlarmDefRelativeDynParamAbs;
import com.lordalio.alarms.AlarmDefSafe;
import com.lordalio.alarms.AlarmDefSafeDynParamAbs;
import com.lordalio.alarms.AlarmedItem;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;
import com.lordalio.sysitems.basic.TreeNode;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class PointOfMeasureDynParamAbs extends BaseSysItem implements Serializable, SortableItem, TreeNode, AlarmedItem {

	private static final long serialVersionUID = 5335068465962294849L;

	/**
	 * This class has no setter for id, so it is set in the constructor and changes later only
	 * through direct access to the protected field.
	 */
	protected int id;
	
	protected String name;

	protected String description;

	protected int magnitude;

	protected int unit;
	
	protected String tagId;
	
	protected int pointOfMeasureDynamic;

	protected int sortOrder;

	protected int typeDetection;

	protected boolean visible;

	protected boolean active;

	protected Integer createdBy;

	protected Long createdDate;

	protected Integer updatedBy;

	protected Long updatedDate;

	/**
	 * This map is live: the getter hands out this same map, and the setter or init method replaces
	 * the reference outright. The filtered getters below do not reuse its keys; they re-key
	 * entries by each alarm's getId().
	 */
	protected ConcurrentMap<Integer, AlarmDefAbsoluteDynParamAbs> alarmDefAbsoluteDynParamList;

	protected ConcurrentMap<Integer, AlarmDefRelativeDynParamAbs> alarmDefRelativeDynParamList;

	protected ConcurrentMap<Integer, AlarmDefSafeDynParamAbs> alarmDefSafeDynParamList;
	
	public PointOfMeasureDynParamAbs(int customerId, int id, String name, String description, int magnitude, int unit, String tagId, int pointOfMeasureDynamic,
			int sortOrder, int typeDetection, boolean visible, boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.description = description;
		this.magnitude = magnitude;
		this.unit = unit;
		this.tagId = tagId;
		this.pointOfMeasureDynamic = pointOfMeasureDynamic;
		this.sortOrder = sortOrder;
		this.typeDetection = typeDetection;
		this.visible = visible;
		this.active = active;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;

		// These calls run after the field assignments. As a result, getters, the filtered lists
		// and toString all see non-null, empty maps on a freshly built object.
		this.initAlarmDefAbsoluteDynParamList();
		this.initAlarmDefRelativeDynParamList();
		this.initAlarmDefSafeDynParamList();
	}

	/**
	 * Swaps in a fresh empty map and drops every entry. A map obtained earlier from the getter
	 * still points at the old instance, so later edits to it no longer reach this object.
	 */
	public void initAlarmDefAbsoluteDynParamList() {
		alarmDefAbsoluteDynParamList = new ConcurrentHashMap<Integer, AlarmDefAbsoluteDynParamAbs>();
	}

	public void initAlarmDefRelativeDynParamList() {
		alarmDefRelativeDynParamList = new ConcurrentHashMap<Integer, AlarmDefRelativeDynParamAbs>();
	}

	public void initAlarmDefSafeDynParamList() {
		alarmDefSafeDynParamList = new ConcurrentHashMap<Integer, AlarmDefSafeDynParamAbs>();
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

	public int getPointOfMeasureDynamic() {
		return pointOfMeasureDynamic;
	}

	public void setPointOfMeasureDynamic(int pointOfMeasureDynamic) {
		this.pointOfMeasureDynamic = pointOfMeasureDynamic;
	}

	public int getTypeDetection() {
		return typeDetection;
	}

	public void setTypeDetection(int typeDetection) {
		this.typeDetection = typeDetection;
	}

	public int getId() {
		return id;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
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
	 * The result depends only on sortOrder. A null argument sorts before this item by returning 1.
	 * The sign comes from a comparison rather than a subtraction, so extreme values cannot
	 * overflow. Example: this 3 and other 5 gives -1; 5 and 5 gives 0.
	 */
	public int compareTo(SortableItem o) {
		if (o == null) return 1;
		if (this.getSortOrder() == o.getSortOrder()) {
			return 0;
		} else {
			return (this.getSortOrder() > o.getSortOrder()) ? 1 : -1;
		}
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Returns the stored map itself, not a copy, so a put or remove done through the result
	 * changes this object's alarms directly.
	 */
	public ConcurrentMap<Integer, AlarmDefAbsoluteDynParamAbs> getAlarmDefAbsoluteDynParamList() {
		return alarmDefAbsoluteDynParamList;
	}

	public void setAlarmDefAbsoluteDynParamList(ConcurrentMap<Integer, AlarmDefAbsoluteDynParamAbs> alarmDefAbsoluteDynParamList) {
		this.alarmDefAbsoluteDynParamList = alarmDefAbsoluteDynParamList;
	}

	public ConcurrentMap<Integer, AlarmDefRelativeDynParamAbs> getAlarmDefRelativeDynParamList() {
		return alarmDefRelativeDynParamList;
	}

	public void setAlarmDefRelativeDynParamList(ConcurrentMap<Integer, AlarmDefRelativeDynParamAbs> alarmDefRelativeDynParamList) {
		this.alarmDefRelativeDynParamList = alarmDefRelativeDynParamList;
	}

	public ConcurrentMap<Integer, AlarmDefSafeDynParamAbs> getAlarmDefSafeDynParamList() {
		return alarmDefSafeDynParamList;
	}

	public void setAlarmDefSafeDynParamList(ConcurrentMap<Integer, AlarmDefSafeDynParamAbs> alarmDefSafeDynParamList) {
		this.alarmDefSafeDynParamList = alarmDefSafeDynParamList;
	}
	
	/**
	 * Builds a new map on every call, so changes to the result leave the stored map untouched,
	 * although the alarm objects in it are shared. Example: with three safe alarms of which one is
	 * inactive, false yields two entries and true yields three.
	 */
	public ConcurrentMap<Integer, AlarmDefSafe> getAlarmDefSafeList(boolean loadInactive) {
		ConcurrentMap<Integer, AlarmDefSafe> alarms = new ConcurrentHashMap<Integer, AlarmDefSafe>();

		// Each value is read through its AlarmDefSafe type. This compiles only because
		// AlarmDefSafeDynParamAbs is a subtype of AlarmDefSafe.
		for (AlarmDefSafe alarmSafe : alarmDefSafeDynParamList.values()) {
			if (loadInactive || alarmSafe.isActive()) {
				// The key is the alarm's getId(), not the source map's key. If two entries report
				// the same id, only the one iterated last stays.
				alarms.put(alarmSafe.getId(), alarmSafe);
			}
		}

		return alarms;
	}

	/**
	 * With no argument, only active entries are returned.
	 */
	public ConcurrentMap<Integer, AlarmDefSafe> getAlarmDefSafeList() {
		return getAlarmDefSafeList(false);
	}

	/**
	 * Uses the same active filter and re-keying as the safe list, applied to the absolute map.
	 */
	public ConcurrentMap<Integer, AlarmDefAbsolute> getAlarmDefAbsoluteList(boolean loadInactive) {
		ConcurrentMap<Integer, AlarmDefAbsolute> alarms = new ConcurrentHashMap<Integer, AlarmDefAbsolute>();

		for (AlarmDefAbsolute alarmAbsolute : alarmDefAbsoluteDynParamList.values()) {
			if (loadInactive || alarmAbsolute.isActive()) {
				alarms.put(alarmAbsolute.getId(), alarmAbsolute);
			}
		}

		return alarms;
	}

	public ConcurrentMap<Integer, AlarmDefAbsolute> getAlarmDefAbsoluteList() {
		return getAlarmDefAbsoluteList(false);
	}

	/**
	 * Uses the same active filter and re-keying as the safe list, applied to the relative map.
	 */
	public ConcurrentMap<Integer, AlarmDefRelative> getAlarmDefRelativeList(boolean loadInactive) {
		ConcurrentMap<Integer, AlarmDefRelative> alarms = new ConcurrentHashMap<Integer, AlarmDefRelative>();

		for (AlarmDefRelative alarmRelative : alarmDefRelativeDynParamList.values()) {
			if (loadInactive || alarmRelative.isActive()) {
				alarms.put(alarmRelative.getId(), alarmRelative);
			}
		}

		return alarms;
	}

	public ConcurrentMap<Integer, AlarmDefRelative> getAlarmDefRelativeList() {
		return getAlarmDefRelativeList(false);
	}

	/**
	 * Lists the scalar fields and then only the keys of the three maps. It calls keySet() on each
	 * map, so it needs all three non-null; a null given to a setter makes it throw
	 * NullPointerException.
	 */
	public String toString() {
		String str = "";

		str += " id: " + id;
		str += " name: " + name;
		str += " description: " + description;
		str += " magnitude: " + magnitude;
		str += " unit: " + unit;
		str += " tagId: " + tagId;
		str += " pointOfMeasureDynamic: " + pointOfMeasureDynamic;
		str += " sortOrder: " + sortOrder;
		str += " typeDetection: " + typeDetection;
		str += " visible: " + visible;
		str += " active: " + active;
		str += " createdBy: " + createdBy;
		str += " createdDate: " + createdDate;
		str += " updatedBy: " + updatedBy;
		str += " updatedDate: " + updatedDate;

		str += " alarmDefAbsoluteDynParamIdList: " + Utils.integerSetToString(alarmDefAbsoluteDynParamList.keySet());
		str += " alarmDefRelativeDynParamIdList: " + Utils.integerSetToString(alarmDefRelativeDynParamList.keySet());
		str += " alarmDefSafeDynParamIdList: " + Utils.integerSetToString(alarmDefSafeDynParamList.keySet());

		return str;
	}

	/**
	 * These three are left to subclasses; this class itself never calls them.
	 */
	public abstract Object toJson();

	public abstract void delete();

	public abstract void copyInfo(PointOfMeasureDynParamAbs pointOfMeasureDynParam);

	/**
	 * Returns the same constant for every instance, whatever its field values.
	 */
	public Constants.TypeTreeNode getTypeTreeNode() {
		return Constants.TypeTreeNode.PARAMDYNPOINTOFMEASURE;
	}
}
