/*
 * Abstract tree node for a plant, the level above first-level locations, holding its editable
 * details, audit values and two id sets for its locations and linked users. The location set can
 * be reset and edited through its own methods. The user set can only be added to through this
 * class, or changed through the live set that its getter returns. getTypeTreeNode marks the node
 * as PLANT, and subclasses supply JSON output, deletion and copying from another plant.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.TreeNode;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A plant in the tree, of node type PLANT. It keeps the ids of its first level locations and of
 * the users linked to it in two sets. The created and updated fields are boxed and may be null.
 */
public abstract class PlantAbs extends BaseSysItem implements Serializable, TreeNode {

	private static final long serialVersionUID = 170043498387154286L;

	protected int id;
	protected String name;
	protected String address;
	protected String country;
	protected String tagId;
	protected boolean active;
	protected Integer createdBy;
	protected Long createdDate;
	protected Integer updatedBy;
	protected Long updatedDate;
	/**
	 * Ids of the users linked to the plant. Duplicates are dropped by the set.
	 */
	protected Set<Integer> userIdList;
	/**
	 * Ids of the plant's location nodes.
	 */
	protected Set<Integer> locationIdList;

	/**
	 * Both id sets start empty. The audit values are stored as passed, including null.
	 */
	public PlantAbs(int customerId, int id, String name, String address, String country, String tagId,
			boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.address = address;
		this.country = country;
		this.tagId = tagId;
		this.active = active;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
		// The user set is created here directly because it has no init method, so it can only be
		// emptied through the set returned by getUserIdList.
		this.userIdList = new HashSet<Integer>();
		initLocations();
	}

	/**
	 * Swaps in a new empty location id set and discards every id held before.
	 */
	public void initLocations() {
		this.locationIdList = new HashSet<Integer>();
	}

	/**
	 * Adding an id that is already present changes nothing; removing an absent id does nothing.
	 */
	public void addLocationId2Plant(int locationId) {
		// The int is boxed, and adding an id that is already present leaves the set unchanged.
		this.locationIdList.add(locationId);
	}

	public void removeLocationId2Plant(int locationId) {
		// Removes by value. An id that is not present is ignored.
		this.locationIdList.remove(locationId);
	}

	public void addUserId2Plant(int userId) {
		this.userIdList.add(userId);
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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
	 * Both sets are returned live, so changes made through them change this plant.
	 */
	public Set<Integer> getUserIdList() {
		return userIdList;
	}

	public Set<Integer> getLocationIdList() {
		return locationIdList;
	}

	public abstract Object toJson();

	/**
	 * Subclasses define what deleting a plant does.
	 */
	public abstract void delete();

	/**
	 * Subclasses choose which fields to take from the given plant, keeping this object's identity.
	 */
	public abstract void copyInfo(PlantAbs plant);

	@Override
	public String toString() {
		String str = "";

		str += " id: " + this.id;
		str += " name: " + this.name;
		str += " address: " + this.address;
		str += " country: " + this.country;
		str += " tagId: " + this.tagId;
		str += " active: " + this.active;
		str += " createdBy: " + this.createdBy;
		str += " createdDate: " + this.createdDate;
		str += " updatedBy: " + this.updatedBy;
		str += " updatedDate: " + this.updatedDate;
		// Ids print in HashSet iteration order, which is not defined.
		str += " userIdList: " + Utils.integerSetToString(this.userIdList);
		str += " locationIdList: " + Utils.integerSetToString(this.locationIdList);

		return str;
	}

	@Override
	public Constants.TypeTreeNode getTypeTreeNode() {
		return Constants.TypeTreeNode.PLANT;
	}

}
