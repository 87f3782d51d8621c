/*
 * Abstract serializable calculation constant tied to a static capability through an integer
 * reference. It holds a name, a type code, and both a numeric and a text value. Apart from plain
 * accessors and a debug toString, the only behaviour left to subclasses is the JSON form.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class AssetSensorModelStaticCalcConstantAbs extends BaseSysItem implements Serializable{	
	private static final long serialVersionUID = 5632020045069712822L;
	protected int id;
	protected int assetSensorModelStaticCapability;
	protected String name;
	protected int typeCalcConstant;
	/**
	 * A primitive float, so it cannot hold null and getValue returns it without unboxing.
	 */
	protected float value;
	protected String valueText;
	
	
	public AssetSensorModelStaticCalcConstantAbs(int customerId, int id, int assetSensorModelStaticCapability, String name, int typeCalcConstant, float value, String valueText) {
		super(customerId);
		this.id = id;
		this.assetSensorModelStaticCapability = assetSensorModelStaticCapability;
		this.name = name;
		this.typeCalcConstant = typeCalcConstant;
		this.value = value;
		this.valueText = valueText;
	}
    
	public int getAssetSensorModelStaticCapability() {
		return assetSensorModelStaticCapability;
	}

	public void setAssetSensorModelStaticCapability(
			int assetSensorModelStaticCapability) {
		this.assetSensorModelStaticCapability = assetSensorModelStaticCapability;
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
	
	public void setValue(float value) {
		this.value = value;
	}
	
	public String getValueText() {
		return valueText;
	}
	public void setValueText(String valueText) {
		this.valueText = valueText;
	}

	/**
	 * No setter is declared here, so id is fixed by the constructor.
	 */
	public int getId() {
		return id;
	}
	
	
	
	public abstract Object toJson();

	@Override
	public String toString() {
		// Produces space-separated label/value pairs in declaration order. Floats print in Java's
		// default form, for example 2.5 or 1.0E-4.
		String result = "";
		result += " id: " + id; 
		result += " assetSensorModelStaticCapability: " + assetSensorModelStaticCapability; 
		result += " name: " + name; 
		result += " typeCalcConstant: " + typeCalcConstant; 
		result += " value: " + value; 
		result += " valueText: " + valueText; 
		return result;
	}

	

}
