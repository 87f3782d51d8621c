/*
 * Abstract tree node for a location, holding its editable details, audit values and two id sets
 * that link it to child locations and to assets. Callers fill the sets through the add and remove
 * methods after construction, and the init methods reset them to empty, for example before a
 * rebuild. compareTo gives sibling order through SortableItem, and getTypeTreeNode tags the node
 * so tree code can tell locations from plants. Subclasses supply the JSON form and the rule for
 * copying edits from another instance.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;
import com.lordalio.sysitems.basic.TreeNode;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A location in the tree, of node type LOCATION. It orders by sortOrder and keeps the ids of its
 * child locations and of its assets in two sets. Parent 0 marks a first level location. The
 * created and updated fields are boxed and may be null.
 */
public abstract class LocationAbs extends BaseSysItem implements Serializable, SortableItem, TreeNode {

	private static final long serialVersionUID = -1631806848547586094L;

	protected int id;
	protected String name;
	protected String description;
	protected int sortOrder;
	/**
	 * Id of the parent location.
	 */
	protected int parent;
	/**
	 * Id of the plant this location belongs to, kept separately from parent so that both a plant
	 * and a location can own it.
	 */
	protected int plantId;
	protected String tagId;
	protected boolean active;
	protected Integer createdBy;
	protected Long createdDate;
	protected Integer updatedBy;
	protected Long updatedDate;
	/**
	 * Ids of the direct child locations only, not of deeper descendants. A HashSet keeps no order,
	 * so callers sort the children by sortOrder themselves.
	 */
	protected Set<Integer> children;
	protected Set<Integer> assetIdList;

	/**
	 * Both id sets start empty. The audit values are stored as passed, including null.
	 */
	public LocationAbs(int customerId, int id, String name, String description, int sortOrder, int parent,
			int plantId, String tagId, boolean active, Integer createdBy, Long createdDate, Integer updatedBy,
			Long updatedDate) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.description = description;
		this.sortOrder = sortOrder;
		this.parent = parent;
		this.plantId = plantId;
		this.tagId = tagId;
		this.active = active;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
		// Both sets must exist before any add or remove call, which is why the constructor creates
		// them.
		initChildList();
		initAssetIdList();
	}

	/**
	 * Each init method swaps in a new empty set and discards every id held before.
	 */
	public void initChildList() {
		this.children = new HashSet<Integer>();
	}

	public void initAssetIdList() {
		this.assetIdList = new HashSet<Integer>();
	}

	/**
	 * Adding an id that is already present changes nothing; removing an absent id does nothing.
	 */
	public void addChildNode(int locationId) {
		this.children.add(locationId);
	}

	public void removeChildNode(int locationId) {
		// Set has no index-based remove, so the int is boxed and removed as a value, never by
		// position.
		this.children.remove(locationId);
	}

	public void addAssetId(int assetId) {
		this.assetIdList.add(assetId);
	}

	public void removeAssetId(int assetId) {
		this.assetIdList.remove(assetId);
	}

	public int getId() {
		return id;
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

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * A null argument sorts first. Equal sortOrder gives 0 whatever the id.
	 */
	@Override
	public int compareTo(SortableItem o) {
		if (o == null) {
			return 1;
		}
		// Only the sign is returned, never a difference, so extreme sortOrder values cannot
		// overflow. For example, sortOrder 3 against 7 gives -1, and 7 against 3 gives 1.
		if (this.getSortOrder() == o.getSortOrder()) {
			return 0;
		}
		return this.getSortOrder() > o.getSortOrder() ? 1 : -1;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public int getPlantId() {
		return plantId;
	}

	public void setPlantId(int plantId) {
		this.plantId = plantId;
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
	 * Returned live, so changes made through it change this location.
	 */
	public Set<Integer> getChildren() {
		return children;
	}

	public Set<Integer> getAssetIdList() {
		return assetIdList;
	}

	/**
	 * Stores the given set, not a copy.
	 */
	public void setAssetIdList(Set<Integer> assetIdList) {
		// After this call, addAssetId and removeAssetId work on the caller's set. Passing null
		// makes later add or remove calls throw NullPointerException.
		this.assetIdList = assetIdList;
	}

	public abstract Object toJson();

	/**
	 * A subclass decides which fields are copied from the given location.
	 */
	public abstract void copyInfo(LocationAbs location);

	@Override
	public String toString() {
		String str = "";

		str += " id: " + this.id;
		str += " name: " + this.name;
		str += " description: " + this.description;
		str += " sortOrder: " + this.sortOrder;
		str += " parent: " + this.parent;
		str += " plantId: " + this.plantId;
		str += " tagId: " + this.tagId;
		str += " active: " + this.active;
		str += " createdBy: " + this.createdBy;
		str += " createdDate: " + this.createdDate;
		str += " updatedBy: " + this.updatedBy;
		str += " updatedDate: " + this.updatedDate;
		// HashSet iteration order is not defined, so the order of the ids in this text may differ
		// between runs.
		str += " children: " + Utils.integerSetToString(this.children);
		str += " assetIdList: " + Utils.integerSetToString(this.assetIdList);

		return str;
	}

	@Override
	public Constants.TypeTreeNode getTypeTreeNode() {
		return Constants.TypeTreeNode.LOCATION;
	}

}
