/*
 * Abstract serializable description of a parameter: a name, a description, integer codes for
 * magnitude, unit and detection type, an integer capability reference, and a sort position. It
 * implements SortableItem, so collections of these items can be ordered by sortOrder through
 * compareTo. The JSON form is left to subclasses through toJson.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;

import java.io.Serializable;

public abstract class AssetSensorModelDynParamAbs extends BaseSysItem implements Serializable, SortableItem {
	private static final long serialVersionUID = 1070077103546160575L;
	protected int id;
	protected String name;
	protected String description;
	protected int magnitude;
	protected int unit;
	protected int typeDetection;
	protected int assetSensorModelDynamicCapablility;
	protected int sortOrder;

	
	/**
	 * Stores every argument as given, with no validation, and passes customerId to the base class.
	 */
	public AssetSensorModelDynParamAbs(int customerId, int id,
			String name, String description, int magnitude, int unit,
			int typeDetection, int assetSensorModelDynamicCapablility,
			int sortOrder) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.description = description;
		this.magnitude = magnitude;
		this.unit = unit;
		this.typeDetection = typeDetection;
		this.assetSensorModelDynamicCapablility = assetSensorModelDynamicCapablility;
		this.sortOrder = sortOrder;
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
	public int getTypeDetection() {
		return typeDetection;
	}
	public void setTypeDetection(int typeDetection) {
		this.typeDetection = typeDetection;
	}
	public int getAssetSensorModelDynamicCapability() {
		return assetSensorModelDynamicCapablility;
	}
	public void setAssetSensorModelDynamicCapablility(
			int assetSensorModelDynamicCapablility) {
		this.assetSensorModelDynamicCapablility = assetSensorModelDynamicCapablility;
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
	 * Orders only by sortOrder and ignores id, so two different parameters with the same sortOrder
	 * compare as equal. A null argument places this item after it.
	 */
	@Override
	public int compareTo(SortableItem o) {
		if (o==null)
			return 1;
		
		if (getSortOrder() == o.getSortOrder()) {
				return 0;
		} else {
			// Compares explicitly instead of subtracting the two sort orders, so extreme values
			// cannot overflow. For example, 3 against 7 gives -1 and 7 against 3 gives 1.
			return getSortOrder() > o.getSortOrder() ? 1 : -1; 
		}
	}
	
	public abstract Object toJson();

	@Override
	public String toString() {
		// Builds the debug string with a StringBuilder in field order. The label for the
		// capability field keeps the field's own spelling.
		return  new StringBuilder(" id: ").append(id)
				.append(" name: ").append(name)
				.append(" description: ").append(description)
				.append(" magnitude: ").append(magnitude)
				.append(" unit: ").append(unit)
				.append(" typeDetection: ").append(typeDetection)
				.append(" assetSensorModelDynamicCapablility: ").append(assetSensorModelDynamicCapablility)
				.append(" sortOrder: ").append(sortOrder).toString();
	}

	
	
	
	
	
	
	
	
}
