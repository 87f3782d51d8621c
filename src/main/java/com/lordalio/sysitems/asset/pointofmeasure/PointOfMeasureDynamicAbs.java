/*
 * Abstract base for a sortable tree-node item that holds descriptive fields, two parallel triples
 * of magnitude, unit and detection type, audit fields and three collections of related ids. The
 * constructor stores every field and then creates an empty concurrent map of calc constants and
 * two empty hash sets of ids, so none of them is null after construction. Ordering uses sortOrder
 * alone, the tree node type is a fixed constant, and subclasses supply JSON output, deletion and
 * copying from another instance. Getters hand out the live collections, so callers can change this
 * object's contents through them.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;
import com.lordalio.sysitems.basic.TreeNode;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class PointOfMeasureDynamicAbs extends BaseSysItem implements Serializable, SortableItem , TreeNode {

	private static final long serialVersionUID = 644219936106898990L;

	protected int id;

	protected String name;

	protected String description;

	protected int pointOfMeasure;

	protected int sortOrder;
	
	protected int technique;
	
	protected int assetSensorModel;
	
	protected String tagId;

	/**
	 * This is a ConcurrentHashMap, but the two id sets below are plain HashSets. Changing those
	 * sets from several threads at once therefore needs outside coordination.
	 */
	protected ConcurrentMap<Integer, PointOfMeasureDynamicCalcConstantAbs> pointOfMeasureDynamicCalcConstantList;
	
	/**
	 * Changed through addDynParamId and removeDynParamId. The frequency-set ids have no such
	 * helpers and are changed only through the set returned by the getter.
	 */
	protected Set<Integer> dynParamIdList;
	
	protected Set<Integer> dynFreqSetIdList;
	
	/**
	 * The wf and sp triples are stored, read and printed independently; nothing in this class
	 * checks one against the other.
	 */
	protected int wfMagnitude;

	protected int wfUnit;

	protected int wfTypeDetection;
	
	protected int spMagnitude;

	protected int spUnit;

	protected int spTypeDetection;

	protected boolean active;

	protected Integer createdBy;

	protected Long createdDate;

	protected Integer updatedBy;

	protected Long updatedDate;
	


	public PointOfMeasureDynamicAbs(int customerId, int id, String name, String description, int pointOfMeasure, int sortOrder, int technique, int assetSensorModel, String tagId,
			int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude, int spUnit, int spTypeDetection, boolean active,
			Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.description = description;
		this.pointOfMeasure = pointOfMeasure;
		this.sortOrder = sortOrder;
		this.technique = technique;
		this.assetSensorModel = assetSensorModel;
		this.tagId = tagId;

		this.wfMagnitude = wfMagnitude;
		this.wfUnit = wfUnit;
		this.wfTypeDetection = wfTypeDetection;
		this.spMagnitude = spMagnitude;
		this.spUnit = spUnit;
		this.spTypeDetection = spTypeDetection;
		this.active = active;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
	
		// Runs after all field assignments, so the map and both sets start empty and non-null.
		this.initPointOfMeasureDynamicCalcConstant();
		this.initDynParamIdList();
		this.initDynFreqSetIdList();
	}
	
	/**
	 * Replaces the set with a new empty one. A reference taken earlier from the getter then refers
	 * to the discarded set.
	 */
	public void initDynFreqSetIdList() {
		dynFreqSetIdList = new HashSet<Integer>();
	}

	public void initDynParamIdList() {
		dynParamIdList = new HashSet<Integer>();
	}

	/**
	 * A Set ignores duplicates, so adding an id already present leaves the set unchanged.
	 */
	public void addDynParamId(int dynParamId) {
		dynParamIdList.add(dynParamId);
	}

	/**
	 * Here the int is boxed and passed to Set.remove(Object), so it removes by value, not by
	 * position. An id that is absent is ignored.
	 */
	public void removeDynParamId(int dynParamId) {
		dynParamIdList.remove(dynParamId);
	}

	public void initPointOfMeasureDynamicCalcConstant() {
		this.pointOfMeasureDynamicCalcConstantList = new ConcurrentHashMap<Integer, PointOfMeasureDynamicCalcConstantAbs>();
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

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * A null argument returns 1. Otherwise the order follows sortOrder by comparison rather than
	 * subtraction, so no overflow is possible. Example: 7 against 2 gives 1.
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

	public ConcurrentMap<Integer, PointOfMeasureDynamicCalcConstantAbs> getPointOfMeasureDynamicCalcConstantList() {
		return pointOfMeasureDynamicCalcConstantList;
	}

	public void setPointOfMeasureDynamicCalcConstantList(ConcurrentMap<Integer, PointOfMeasureDynamicCalcConstantAbs> pointOfMeasureDynamicCalcConstantList) {
		this.pointOfMeasureDynamicCalcConstantList = pointOfMeasureDynamicCalcConstantList;
	}

	/**
	 * Returns the stored set itself, so edits made through it change this object.
	 */
	public Set<Integer> getDynParamIdList() {
		return dynParamIdList;
	}

	public void setDynParamIdList(Set<Integer> dynParamIdList) {
		this.dynParamIdList = dynParamIdList;
	}
	
	public Set<Integer> getDynFreqSetIdList() {
		return dynFreqSetIdList;
	}

	public void setDynFreqSetIdList(Set<Integer> dynFreqSetIdList) {
		this.dynFreqSetIdList = dynFreqSetIdList;
	}

	public int getAssetSensorModel() {
		return assetSensorModel;
	}

	public void setAssetSensorModel(int assetSensorModel) {
		this.assetSensorModel = assetSensorModel;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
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
	 * Prints the scalar fields, then the calc-constant map's keys and both id sets. It needs all
	 * three collections non-null, since each is read here.
	 */
	public String toString() {
		String str = "";

		str += " id: " + id;
		str += " name: " + name;
		str += " description: " + description;
		str += " pointOfMeasure: " + pointOfMeasure;
		str += " sortOrder: " + sortOrder;
		str += " technique: " + technique;
		str += " assetSensorModel: " + assetSensorModel;
		str += " tagId: " + tagId;

		str += " wfMagnitude: " + wfMagnitude;
		str += " wfUnit: " + wfUnit;
		str += " wfTypeDetection: " + wfTypeDetection;
		str += " spMagnitude: " + spMagnitude;
		str += " spUnit: " + spUnit;
		str += " spTypeDetection: " + spTypeDetection;

		str += " active: " + active;
		str += " createdBy: " + createdBy;
		str += " createdDate: " + createdDate;
		str += " updatedBy: " + updatedBy;
		str += " updatedDate: " + updatedDate;

		str += " pointOfMeasureDynamicCalcConstantIdList: " + Utils.integerSetToString(pointOfMeasureDynamicCalcConstantList.keySet());
		str += " dynParamIdList: " + Utils.integerSetToString(dynParamIdList);
		str += " dynFreqSetIdList: " + Utils.integerSetToString(dynFreqSetIdList);
		
		return str;
	}

	public abstract Object toJson();

	public abstract void delete();
	
	public abstract void copyInfo(PointOfMeasureDynamicAbs source);

	/**
	 * Returns the same constant for every instance, whatever its state.
	 */
	public Constants.TypeTreeNode getTypeTreeNode() {
		return Constants.TypeTreeNode.DYNPOINTOFMEASURE;
	}


	public int getWfMagnitude() {
		return wfMagnitude;
	}

	public void setWfMagnitude(int wfMagnitude) {
		this.wfMagnitude = wfMagnitude;
	}

	public int getWfUnit() {
		return wfUnit;
	}

	public void setWfUnit(int wfUnit) {
		this.wfUnit = wfUnit;
	}

	public int getWfTypeDetection() {
		return wfTypeDetection;
	}

	public void setWfTypeDetection(int wfTypeDetection) {
		this.wfTypeDetection = wfTypeDetection;
	}

	public int getSpMagnitude() {
		return spMagnitude;
	}

	public void setSpMagnitude(int spMagnitude) {
		this.spMagnitude = spMagnitude;
	}

	public int getSpUnit() {
		return spUnit;
	}

	public void setSpUnit(int spUnit) {
		this.spUnit = spUnit;
	}

	public int getSpTypeDetection() {
		return spTypeDetection;
	}

	public void setSpTypeDetection(int spTypeDetection) {
		this.spTypeDetection = spTypeDetection;
	}

	
}
