/*
 * Base for option-type asset class attributes: the constructor fixes the attribute type to OPTION
 * and starts an empty set of option detail ids. Callers fill the set through addOpcAttrDetId, and
 * toString appends its contents to the parent's text.
 */
package com.lordalio.sysitems.asset.attribute;

import com.lordalio.sysitems.utils.Utils;

import java.util.HashSet;
import java.util.Set;

public abstract class AssetClassOpcAttrAbs extends AssetClassAttrAbs {

	private static final long serialVersionUID = -2583335459343612689L;
	
	protected Set<Integer> opcAttrDetIdList;

	public AssetClassOpcAttrAbs(int customerId, int id, int assetClass
			, String name, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, name, mandatory, sortOrder,
				AssetClassAttrAbs.TypeClassAttr.OPTION);
		// Runs after super so the set exists before any addOpcAttrDetId call; without it the first
		// add would throw NullPointerException.
		initOpcAttrDetIdList();
	}
	
	public void initOpcAttrDetIdList(){
		// Replaces the set and drops every id in it; anyone still holding the old set from the
		// getter keeps the old contents.
		this.opcAttrDetIdList = new HashSet<Integer>();
	}
	
	public void addOpcAttrDetId(int opcAttrDetId){
		this.opcAttrDetIdList.add(opcAttrDetId);
	}

	public Set<Integer> getOpcAttrDetIdList() {
		// Returns the live set, so changes made by the caller show up in this object.
		return opcAttrDetIdList;
	}

	public void setOpcAttrDetIdList(Set<Integer> opcAttrDetIdList) {
		this.opcAttrDetIdList = opcAttrDetIdList;
	}
	
	@Override
	public String toString() {
		String str= super.toString();

		str += " opcAttrDetIdList: " + Utils.integerSetToString(this.opcAttrDetIdList);

		return str;
	}
	
	
}
