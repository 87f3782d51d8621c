/*
 * Abstract customer-scoped bearing manufacturer with a fixed id, an editable name and a set of
 * bearing reference ids. The set starts empty and is either filled through the live set its getter
 * returns, or replaced through the setter or by initBearingRefIdList. Subclasses provide the JSON
 * form.
 */
package com.lordalio.sysitems.sys.bearing;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Bearing manufacturer for a customer; keeps the ids of its bearing references.
 */
public abstract class BearingManufacturerAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 2138153207037998776L;
	protected int id;
	protected String name;
	/**
	 * Ids of the bearing references from this manufacturer. Duplicates collapse in the set.
	 */
	protected Set<Integer> bearingRefIdList;

	public BearingManufacturerAbs(int customerId, int id, String name) {
		super(customerId);
		this.id = id;
		this.name = name;
		// The reference id set starts empty.
		initBearingRefIdList();
	}

	public void initBearingRefIdList() {
		// Replaces any existing set, so every id held before is dropped, and references to the old
		// set no longer track this manufacturer.
		this.bearingRefIdList = new HashSet<Integer>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The set is returned live and stored without copying.
	 */
	public Set<Integer> getBearingRefIdList() {
		return bearingRefIdList;
	}

	public void setBearingRefIdList(Set<Integer> bearingRefIdList) {
		// After this call, a null argument leaves toString and any callers of the getter working
		// with null.
		this.bearingRefIdList = bearingRefIdList;
	}

	@Override
	public String toString(){

		String str = "";
		str += " id: " + id;
		str += " name: " + name;
		// The reference ids come out in HashSet iteration order, which is not fixed.
		str += " bearingRefIdList: " + Utils.integerSetToString(bearingRefIdList);
		return str;
	}

	public abstract Object toJson();

	/**
	 * id has no setter, so it keeps its constructor value.
	 */
	public int getId() {
		return id;
	}

}
