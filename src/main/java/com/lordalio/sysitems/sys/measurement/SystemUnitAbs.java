/*
 * Abstract serializable item that ties an int magnitude to an int unit for one customer, whose id
 * goes up to BaseSysItem; both values are set in the constructor and can be reassigned through
 * setters, and subclasses choose the JSON shape by implementing toJson.
 */
package com.lordalio.sysitems.sys.measurement;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class SystemUnitAbs extends BaseSysItem implements Serializable{

	private static final long serialVersionUID = 8213305338690204492L;

	protected int magnitude;
	protected int unit;

	public SystemUnitAbs(int customerId, int magnitude, int unit) {
		super(customerId);
		this.magnitude=magnitude;
		this.unit=unit;
	}
	
	

	public int getMagnitude(){
		return magnitude;
	}

	public void setMagnitude(int magnitude){
		this.magnitude = magnitude;
	}

	public int getUnit(){
		return unit;
	}

	public void setUnit(int unit){
		this.unit = unit;
	}
	
	@Override
	public String toString(){
		String out = "";
		out += "magnitude: " + magnitude;
		out += "unit: " + unit;
		return  out;
	}
	
	public abstract Object toJson();
}
