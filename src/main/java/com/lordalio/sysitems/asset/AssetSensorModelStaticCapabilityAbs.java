/*
 * Abstract serializable static capability: a name, a description, integer magnitude and unit
 * codes, a model reference and a sort position. It also holds a concurrent map of calculation
 * constants keyed by integer, which the constructor creates empty so constants can be added at
 * once. SortableItem ordering uses only sortOrder, and toString appends the map's keys after the
 * scalar fields. The JSON form is left to subclasses.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AssetSensorModelStaticCapabilityAbs extends BaseSysItem implements Serializable, SortableItem {
	private static final long serialVersionUID = -3290917706883635864L;
	protected int id;
	protected String name;
	protected String description;
	protected int magnitude;
	protected int unit;
	protected int assetSensorModel;
	protected int sortOrder;
	
	
	
	
	/**
	 * Values are static calculation constants. The getter hands out this live map, so changes made
	 * through it show up in toString.
	 */
	protected ConcurrentMap<Integer, AssetSensorModelStaticCalcConstantAbs> assetSensorModelStaticCalcConstantList;
	
	public AssetSensorModelStaticCapabilityAbs(int customerId, int id,
			String name, String description, int magnitude, int unit,
			int assetSensorModel, int sortOrder) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.description = description;
		this.magnitude = magnitude;
		this.unit = unit;
		this.assetSensorModel = assetSensorModel;
		this.sortOrder = sortOrder;
        // Called last in the constructor, so the map exists before any getter or toString call.
        initAssetSensorStaticCalcConstant();
	}

	/**
	 * Assigns a new empty map instead of clearing the current one, so code holding the previous
	 * map keeps its entries.
	 */
	public void initAssetSensorStaticCalcConstant() {
		assetSensorModelStaticCalcConstantList = new ConcurrentHashMap<>();
	}
	
	public ConcurrentMap<Integer, AssetSensorModelStaticCalcConstantAbs> getAssetSensorModelStaticCalcConstantList() {
		return assetSensorModelStaticCalcConstantList;
	}

	public void setAssetSensorModelStaticCalcConstantList(
			ConcurrentMap<Integer, AssetSensorModelStaticCalcConstantAbs> assetSensorModelStaticCalcConstantList) {
		this.assetSensorModelStaticCalcConstantList = assetSensorModelStaticCalcConstantList;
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
	public int getUnit(){
		return unit;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}
	
	public int getAssetSensorModel() {
		return assetSensorModel;
	}
	public void setAssetSensorModel(int assetSensorModel) {
		this.assetSensorModel = assetSensorModel;
	}
	
	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	
	public int getId() {
		return id;
	}
	
	/**
	 * Returns 1 for null; otherwise it returns -1, 0 or 1 from comparing sortOrder alone, so 2
	 * against 9 gives -1. The explicit comparison avoids the overflow that subtraction could
	 * cause.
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
		String result = "";
		result += " id: " + id;
		result += " name: " + name;
		result += " description: " + description;
		result += " magnitude: " + magnitude;
		result += " unit: " + unit;
		result += " assetSensorModel: " + assetSensorModel;
		result += " sortOrder: " + sortOrder;
		// Reads the map through its getter, so a subclass that overrides
		// getAssetSensorModelStaticCalcConstantList changes what is printed.
		result += " assetSensorStaticCalcConstantIdList: " + Utils.integerSetToString(getAssetSensorModelStaticCalcConstantList().keySet());
		
		return result;
	}

	
	
	
	
}
