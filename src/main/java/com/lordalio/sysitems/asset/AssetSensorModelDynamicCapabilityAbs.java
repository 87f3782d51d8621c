/*
 * Abstract serializable definition of a dynamic capability. It holds two triples of integer codes
 * (magnitude, unit, detection type) under wf and sp prefixes, plus a name, a description, a model
 * reference and a sort position. Beyond this scalar state it owns two collections: a set of
 * parameter ids and a concurrent map of calculation constants keyed by integer. The constructor
 * creates both collections empty, so callers can add to them at once, and the public init methods
 * can reset them later. SortableItem ordering compares only sortOrder, and toString lists the ids
 * from both collections.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AssetSensorModelDynamicCapabilityAbs extends BaseSysItem implements Serializable, SortableItem {
	private static final long serialVersionUID = -3290917706883635864L;
	protected int id;
	protected int assetSensorModel;
	protected String name;
	protected String description;
	protected int sortOrder;
	
	protected int wfMagnitude;
	protected int wfUnit;
	protected int wfTypeDetection;
	protected int spMagnitude;
	protected int spUnit;
	protected int spTypeDetection;
	
	
	
	/**
	 * Holds parameter ids only, not the parameter objects; because it is a set, a duplicate id is
	 * stored once.
	 */
	protected Set<Integer> assetSensorModelDynParamIdList;
	/**
	 * Keyed by an integer; toString prints only these keys, not the constant values.
	 */
	protected ConcurrentMap<Integer, AssetSensorModelDynCalcConstantAbs> assetSensorModelDynCalcConstantList;
	
	public AssetSensorModelDynamicCapabilityAbs(int customerId, int id,
			int assetSensorModel, String name, String description,
			int sortOrder, int wfMagnitude, int wfUnit,
			int wfTypeDetection, int spMagnitude, int spUnit,
			int spTypeDetection) 
	{
		super(customerId);
		this.id = id;
		this.assetSensorModel = assetSensorModel;
		this.name = name;
		this.description = description;
		this.wfMagnitude = wfMagnitude;
		this.wfUnit = wfUnit;
		this.wfTypeDetection = wfTypeDetection;
		this.spMagnitude = spMagnitude;
		this.spUnit = spUnit;
		this.spTypeDetection = spTypeDetection;
		
		this.sortOrder = sortOrder;
            
		// Both init calls run last, so both collections exist before the constructor returns.
		// Getters see null only if a setter later stores null.
		initAssetSensorModelDynParamIdList();
		initAssetSensorDynCalcConstant();
		
	}

	/**
	 * Replaces the map with a new empty one rather than clearing it, so any reference obtained
	 * earlier from the getter keeps its old entries.
	 */
	public void initAssetSensorDynCalcConstant() {
		assetSensorModelDynCalcConstantList = new ConcurrentHashMap<>();
	}
	
	/**
	 * Returns the live map, not a copy, so callers add or remove constants directly through it.
	 */
	public ConcurrentMap<Integer, AssetSensorModelDynCalcConstantAbs> getAssetSensorModelDynCalcConstantList() {
		return assetSensorModelDynCalcConstantList;
	}

	public void setAssetSensorModelDynCalcConstantList(
			ConcurrentMap<Integer, AssetSensorModelDynCalcConstantAbs> assetSensorModelDynCalcConstantList) {
		this.assetSensorModelDynCalcConstantList = assetSensorModelDynCalcConstantList;
	}

	/**
	 * Like the map initializer, this assigns a fresh empty set and leaves any earlier reference
	 * untouched.
	 */
	public void initAssetSensorModelDynParamIdList() {
		assetSensorModelDynParamIdList = new HashSet<>();
	}
	
	public int getAssetSensorModel() {
		return assetSensorModel;
	}
	public void setAssetSensorModel(int assetSensorModel) {
		this.assetSensorModel = assetSensorModel;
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
	
		public Set<Integer> getAssetSensorModelDynParamIdList() {
		return assetSensorModelDynParamIdList;
	}

	public void setAssetSensorModelDynParamIdList(
			Set<Integer> assetSensorModelDynParamIdList) {
		this.assetSensorModelDynParamIdList = assetSensorModelDynParamIdList;
	}

	public int getId() {
		return id;
	}
	
	
	
	
	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int getSortOrder() {
    	return sortOrder;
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
	
	
	/**
	 * Uses the same ordering as the other sortable items. A null argument returns 1; otherwise
	 * only sortOrder counts, so 5 against 5 gives 0 even when the ids differ.
	 */
	@Override
    public int compareTo(SortableItem o) {
		if (o==null)
			return 1;
		
		if (getSortOrder() == o.getSortOrder()) {
				return 0;
		} else {
			return getSortOrder() > o.getSortOrder() ? 1 : -1; 
		}
	}
	
	public abstract Object toJson();

	@Override
	public String toString() {
		// Concatenates the scalar fields, then the parameter ids, then the wf and sp codes, then
		// the constant map's keys through the same set-to-string helper.
		String result = "";
		result += " id: " + id;
		result += " assetSensorModel: " + assetSensorModel;
		result += " name: " + name;
		result += " description: " + description;
		result += " sortOrder: " + sortOrder;
		result += " assetSensorModelDynParamIdList: " + Utils.integerSetToString(assetSensorModelDynParamIdList);
		
		result += " wfMagnitude: " + wfMagnitude;
		result += " wfUnit: " + wfUnit;
		result += " wfTypeDetection: " + wfTypeDetection;
		result += " spMagnitude: " + spMagnitude;
		result += " spUnit: " + spUnit;
		result += " spTypeDetection: " + spTypeDetection;
		
		result += " assetSensorDynCalcConstantIdList: " + Utils.integerSetToString(assetSensorModelDynCalcConstantList.keySet());
		
		return result;
	}

	
	
	
	
}
