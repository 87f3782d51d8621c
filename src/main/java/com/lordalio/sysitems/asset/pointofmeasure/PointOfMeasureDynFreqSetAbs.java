/*
 * Abstract record that links a dynamic measuring point to a frequency type and a bearing
 * reference, all held as integer ids. It offers only getters, setters, a toString of those values
 * and an abstract JSON conversion.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class PointOfMeasureDynFreqSetAbs extends BaseSysItem implements Serializable {
	
	// Serial Version
	private static final long serialVersionUID = -6942848203778989605L;

	/**
	 * Only the constructor sets id; this class has no setter for it.
	 */
	protected int id;
	protected int typeFrequency;
	protected int bearingRef;
	/**
	 * Holds the id of the dynamic point, not an object reference, so nothing here checks that such
	 * a point exists.
	 */
	protected int pointOfMeasureDynamic;
	
	public PointOfMeasureDynFreqSetAbs(int customerId, int id, int typeFrequency,
			int bearingRef, int pointOfMeasureDynamic) {
		super(customerId);
		this.id = id;
		this.typeFrequency = typeFrequency;
		this.bearingRef = bearingRef;
		this.pointOfMeasureDynamic = pointOfMeasureDynamic;
	}

	public int getTypeFrequency() {
		return typeFrequency;
	}

	public void setTypeFrequency(int typeFrequency) {
		this.typeFrequency = typeFrequency;
	}

	public int getBearingRef() {
		return bearingRef;
	}

	public void setBearingRef(int bearingRef) {
		this.bearingRef = bearingRef;
	}

	public int getPointOfMeasureDynamic() {
		return pointOfMeasureDynamic;
	}

	public void setPointOfMeasureDynamic(int pointOfMeasureDynamic) {
		this.pointOfMeasureDynamic = pointOfMeasureDynamic;
	}

	public int getId() {
		return id;
	}
	
	@Override
	public String toString() {
		String str = "";
		
		// Each field is printed as a space-prefixed "name: value" pair, in the same order as the
		// constructor arguments.
		str += " id: " + this.id;
		str += " typeFrequency: " + this.typeFrequency;
		str += " bearingRef: " + this.bearingRef;
		str += " pointOfMeasureDynamic: " + this.pointOfMeasureDynamic;
		
		return str;
	}

	/**
	 * The return type is Object, so each subclass chooses its own JSON representation.
	 */
	public abstract Object toJson();

}
