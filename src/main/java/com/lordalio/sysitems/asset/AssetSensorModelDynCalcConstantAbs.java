/*
 * Abstract serializable holder for a named calculation constant. It stores an id fixed at
 * construction, an integer capability reference, a type code, and both a numeric and a text value.
 * Subclasses supply the JSON form through toJson; the rest is get/set state plus a one-line debug
 * string from toString.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class AssetSensorModelDynCalcConstantAbs extends BaseSysItem implements Serializable{	
	private static final long serialVersionUID = 3550258360255582059L;
	protected int id;
	protected int assetSensorModelDynamicCapability;
	protected String name;
	protected int typeCalcConstant;
	/**
	 * Boxed so setValue can accept a Float; the constructor receives a primitive float and
	 * autoboxes it, so a freshly built object holds a non-null value.
	 */
	protected Float value;
	protected String valueText;
	
	
	public AssetSensorModelDynCalcConstantAbs(int customerId, int id, int assetSensorModelDynamicCapability, String name, int typeCalcConstant, float value, String valueText) {
		super(customerId);
		this.id = id;
		this.assetSensorModelDynamicCapability = assetSensorModelDynamicCapability;
		this.name = name;
		this.typeCalcConstant = typeCalcConstant;
		this.value = value;
		this.valueText = valueText;
	}
    
	public int getAssetSensorModelDynamicCapability() {
		return assetSensorModelDynamicCapability;
	}

	public void setAssetSensorModelDynamicCapability(
			int assetSensorModelDynamicCapability) {
		this.assetSensorModelDynamicCapability = assetSensorModelDynamicCapability;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getTypeCalcConstant() {
		return typeCalcConstant;
	}
	
	public void setTypeCalcConstant(int typeCalcConstant) {
		this.typeCalcConstant = typeCalcConstant;
	}
	
	public float getValue() {
		return value;
	}
	
	public void setValue(Float value) {
		this.value = value;
	}
	
	public String getValueText() {
		return valueText;
	}
	public void setValueText(String valueText) {
		this.valueText = valueText;
	}

	/**
	 * No setter is declared here, so id is set once by the constructor.
	 */
	public int getId() {
		return id;
	}
	
	
	
	public abstract Object toJson();

	@Override
	public String toString() {
		// Fields are appended in declaration order, each label preceded by a space, giving for
		// example " id: 4 assetSensorModelDynamicCapability: 2 name: ..." with the value printed
		// last.
		String result = "";
		result += " id: " + id; 
		result += " assetSensorModelDynamicCapability: " + assetSensorModelDynamicCapability; 
		result += " name: " + name; 
		result += " typeCalcConstant: " + typeCalcConstant; 
		result += " value: " + value; 
		result += " valueText: " + valueText; 
		return result;
	}

	

}
