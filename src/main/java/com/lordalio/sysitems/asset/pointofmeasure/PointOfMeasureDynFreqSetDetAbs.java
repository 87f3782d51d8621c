/*
 * Abstract detail row of a dynamic frequency set. Each row carries a name, a frequency value and
 * an orders count, and points back to its owning set through the pointOfMeasureDynFreqSet id. It
 * offers only accessors, a toString of these values and an abstract JSON conversion.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class PointOfMeasureDynFreqSetDetAbs extends BaseSysItem implements Serializable {
	
	// Serial Version
	private static final long serialVersionUID = -4810847386195606568L;
	
	/**
	 * Only the constructor sets id; this class has no setter for it.
	 */
	protected int id;
	/**
	 * This is the owning set's id, not an object reference, so nothing here checks that the set
	 * exists.
	 */
	protected int pointOfMeasureDynFreqSet;
	protected String name;
	/**
	 * A float keeps about seven significant digits, so 1234.5678 is stored as the nearest float
	 * and prints as 1234.5677 in toString.
	 */
	protected float frequency;
	protected int orders;
	
	public PointOfMeasureDynFreqSetDetAbs(int customerId, int id,
			int pointOfMeasureDynFreqSet, String name, float frequency,
			int orders) {
		super(customerId);
		this.id = id;
		this.pointOfMeasureDynFreqSet = pointOfMeasureDynFreqSet;
		this.name = name;
		this.frequency = frequency;
		this.orders = orders;
	}

	public int getPointOfMeasureDynFreqSet() {
		return pointOfMeasureDynFreqSet;
	}

	public void setPointOfMeasureDynFreqSet(int pointOfMeasureDynFreqSet) {
		this.pointOfMeasureDynFreqSet = pointOfMeasureDynFreqSet;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getFrequency() {
		return frequency;
	}

	public void setFrequency(float frequency) {
		this.frequency = frequency;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	public int getId() {
		return id;
	}
	
	@Override
	public String toString() {
		String str= "";

		str += " id: " + this.id;
		str += " pointOfMeasureDynFreqSet: " + this.pointOfMeasureDynFreqSet;
		str += " name: " + this.name;
		// The float is printed in Float.toString form, so whole values appear with a trailing .0,
		// for example 50.0.
		str += " frequency: " + this.frequency;
		str += " orders: " + this.orders;

		return str;
	}

	/**
	 * The return type is Object, so each subclass chooses its own JSON representation.
	 */
	public abstract Object toJson();
	
}
