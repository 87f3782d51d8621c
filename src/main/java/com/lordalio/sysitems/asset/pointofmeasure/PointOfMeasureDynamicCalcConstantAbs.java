/*
 * Abstract base for a named calc constant linked to a point-of-measure-dynamic id. It holds both a
 * float value and a text value, set together in the constructor and changeable independently
 * later. The id has no setter, and JSON output is left to subclasses.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class PointOfMeasureDynamicCalcConstantAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 3550258360255582059L;

	protected int id;

	protected int pointOfMeasureDynamic;
	
	protected String name;
	
	protected int typeCalcConstant;
	
	/**
	 * Stored independently of valueText; nothing here keeps the two consistent.
	 */
	protected float value;
	
	protected String valueText;

	

	
	public PointOfMeasureDynamicCalcConstantAbs(int customerId, int id, int pointOfMeasureDynamic, String name, int typeCalcConstant, float value, String valueText) {
		super(customerId);
		this.id = id;
		this.pointOfMeasureDynamic = pointOfMeasureDynamic;
		this.name = name;
		this.typeCalcConstant = typeCalcConstant;
		this.value = value;
		this.valueText = valueText;
	}

	


	

	public int getPointOfMeasureDynamic() {
		return pointOfMeasureDynamic;
	}

	public void setPointOfMeasureDynamic(int pointOfMeasureDynamic) {
		this.pointOfMeasureDynamic = pointOfMeasureDynamic;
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

	public int getId() {
		return id;
	}

	/**
	 * Prints every field, including both the numeric and text values, in the order they are
	 * declared.
	 */
	public String toString() {
		String str = "";

		str += " id: " + id;
		str += " pointOfMeasureDynamic: " + pointOfMeasureDynamic;
		str += " name: " + name;
		str += " typeCalcConstant: " + typeCalcConstant;
		str += " value: " + value;
		str += " valueText: " + valueText;
		
		return str;
	}

	public abstract Object toJson();

}
