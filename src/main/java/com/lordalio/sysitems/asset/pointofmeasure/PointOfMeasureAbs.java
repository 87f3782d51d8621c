/*
 * Abstract measuring point that takes part both in trees (TreeNode) and in sorted lists
 * (SortableItem). The constructor copies the scalar and audit fields, then starts empty sets of
 * static and dynamic point ids, which the add and remove methods change in place. compareTo orders
 * points by sortOrder alone, and getTypeTreeNode reports POINTOFMEASURE for every subclass.
 * Subclasses supply toJson, delete and copyInfo.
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

public abstract class PointOfMeasureAbs extends BaseSysItem implements Serializable, SortableItem, TreeNode {

	// Serial Version
	private static final long serialVersionUID = -2890477430656912319L;

	/**
	 * Only the constructor sets id here; this class has no setter for it.
	 */
	protected int id;
	protected String name;
	protected String description;
	protected int assetReadable;
	protected int assetDataReaderType;
	protected int sortOrder;
	protected int assetSensor;
	/**
	 * Both sets hold related point ids; being sets, each id appears at most once.
	 */
	protected Set<Integer> staticPointsIdList;
	protected Set<Integer> dynamicPointsIdList;
	protected String tagId;
	protected boolean active;
	/**
	 * The audit fields are boxed types, so they may hold null; toString then prints the word null
	 * for them.
	 */
	protected Integer createdBy;
	protected Long createdDate;
	protected Integer updatedBy;
	protected Long updatedDate;
	
	public PointOfMeasureAbs(int customerId, int id, String name,
			String description, int assetReadable, int assetDataReaderType,
			int sortOrder, int assetSensor, String tagId, boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.description = description;
		this.assetReadable = assetReadable;
		this.assetDataReaderType = assetDataReaderType;
		this.sortOrder = sortOrder;
		this.assetSensor = assetSensor;
		this.tagId = tagId;
		this.active = active;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
		// Both sets start empty on every new object, so add and remove work right after
		// construction. Replacing a set with null through its setter would make those calls throw
		// NullPointerException.
		initStaticPointsIdList();
		initDynamicPointsIdList();
	}
	
	public void initStaticPointsIdList(){
		// Discards the current set and its ids; any caller still holding the old set from
		// getStaticPointsIdList keeps the old contents.
		this.staticPointsIdList = new HashSet<Integer>();
	}

	public void initDynamicPointsIdList(){
		this.dynamicPointsIdList = new HashSet<Integer>();
	}
	
	/**
	 * Adding an id that is already present leaves the set unchanged.
	 */
	public void addStaticPointId(int staticPointId){
		this.staticPointsIdList.add(staticPointId);
	}

	/**
	 * The int is boxed to Integer and removed by value; an id that is not present is ignored.
	 */
	public void removeStaticPointId(int staticPointId){
		this.staticPointsIdList.remove(staticPointId);
	}
	
	public void addDynamicPointId(int dynamicPointId){
		this.dynamicPointsIdList.add(dynamicPointId);
	}
	
	public void removeDynamicPointId(int dynamicPointId){
		this.dynamicPointsIdList.remove(dynamicPointId);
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

	public int getAssetReadable() {
		return assetReadable;
	}

	public void setAssetReadable(int assetReadable) {
		this.assetReadable = assetReadable;
	}

	public int getAssetDataReaderType() {
		return assetDataReaderType;
	}

	public void setAssetDataReaderType(int assetDataReaderType) {
		this.assetDataReaderType = assetDataReaderType;
	}

	public int getId() {
		return id;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Orders by sortOrder only, ascending, against any SortableItem, and any item compares greater
	 * than null. For example, 3 against 5 gives -1, and 5 against 5 gives 0 even for different
	 * points. Explicit comparisons are used instead of subtraction, so extreme values cannot
	 * overflow.
	 */
	@Override
	public int compareTo(SortableItem o) {
		if (o == null) {
			return 1;
		}
		if (this.getSortOrder() == o.getSortOrder()) {
			return 0;
		}
		return this.getSortOrder() > o.getSortOrder() ? 1 : -1;
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	public Set<Integer> getStaticPointsIdList() {
		// Returns the live set rather than a copy, so caller edits change this object.
		return staticPointsIdList;
	}

	public void setStaticPointsIdList(Set<Integer> staticPointsIdList) {
		// Stores the given set itself, so later changes the caller makes to it affect this point.
		this.staticPointsIdList = staticPointsIdList;
	}

	public Set<Integer> getDynamicPointsIdList() {
		return dynamicPointsIdList;
	}

	public void setDynamicPointsIdList(Set<Integer> dynamicPointsIdList) {
		this.dynamicPointsIdList = dynamicPointsIdList;
	}

	public int getAssetSensor() {
		return assetSensor;
	}

	public void setAssetSensor(int assetSensor) {
		this.assetSensor = assetSensor;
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

	public abstract Object toJson();

	@Override
	public String toString() {
		String str = "";

		str += " id: " + this.id;
		str += " name: " + this.name;
		str += " description: " + this.description;
		str += " assetReadable: " + this.assetReadable;
		str += " assetDataReaderType: " + this.assetDataReaderType;
		str += " sortOrder: " + this.sortOrder;
		str += " assetSensor: " + this.assetSensor;
		str += " tagId: " + this.tagId;
		str += " active: " + this.active;
		str += " createdBy: " + this.createdBy;
		str += " createdDate: " + this.createdDate;
		str += " updatedBy: " + this.updatedBy;
		str += " updatedDate: " + this.updatedDate;
		// Both id sets are rendered through Utils.integerSetToString, after all scalar fields.
		str += " staticPointsIdList: " + Utils.integerSetToString(this.staticPointsIdList);
		str += " dynamicPointsIdList: " + Utils.integerSetToString(this.dynamicPointsIdList);

		return str;
	}
	
	public abstract void delete();
	
	public abstract void copyInfo(PointOfMeasureAbs obj);

	@Override
	public Constants.TypeTreeNode getTypeTreeNode() {
		return Constants.TypeTreeNode.POINTOFMEASURE;
	}

}
