/*
 * Abstract in-memory model of a calculation constant, storing an int pointOfMeasureStatic
 * reference, a type code, a float value and a text value. The constructor sets all fields, plain
 * accessors expose them, and subclasses supply JSON output.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class PointOfMeasureStaticCalcConstantAbs extends BaseSysItem implements Serializable  {

	private static final long serialVersionUID = -5009064886182069299L;
	
	/**
	 * Set only by the constructor; there is no setter, so the id never changes after creation.
	 */
	protected int id;
	protected int pointOfMeasureStatic;
	protected String name;
	protected int typeCalcConstant;
	/**
	 * value and valueText are stored independently; neither is derived from or checked against the
	 * other.
	 */
	protected float value;
	protected String valueText;

	public PointOfMeasureStaticCalcConstantAbs(int customerId, int id, int pointOfMeasureStatic, 
			String name, int typeCalcConstant, float value, String valueText) {
		super(customerId);
	
		this.id = id;
		this.pointOfMeasureStatic = pointOfMeasureStatic;
		this.name = name;		
		this.typeCalcConstant = typeCalcConstant;
		this.value = value;
		this.valueText = valueText;
	}

	public int getPointOfMeasureStatic() {
		return pointOfMeasureStatic;
	}

	public void setPointOfMeasureStatic(int pointOfMeasureStatic) {
		this.pointOfMeasureStatic = pointOfMeasureStatic;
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

	public int getId() {
		return id;
	}

	public String getValueText() {
		return valueText;
	}

	public void setValueText(String valueText) {
		this.valueText = valueText;
	}	
	
	public abstract Object toJson();

	/**
	 * The float is printed with Java's default float-to-string conversion, so 2 appears as "2.0".
	 * Each field starts with a space, and a null valueText prints as "null".
	 */
	@Override
	public String toString() { 
		String result = "";
		result += " id: " + id;
		result += " pointOfMeasureStatic: " + pointOfMeasureStatic;
		result += " name: " + name;
		result += " typeCalcConstant: " + typeCalcConstant;
		result += " value: " + value;
		result += " valueText: " + valueText;
		
		return result;
	}
		
}
