/*
 * Abstract detail entry for an option attribute: it holds one option text and the id of the option
 * attribute it belongs to. compareTo orders entries alphabetically by that text, and subclasses
 * supply the JSON form.
 */
package com.lordalio.sysitems.asset.attribute;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class AssetClassOpcAttrDetAbs extends BaseSysItem implements
		Serializable, Comparable<AssetClassOpcAttrDetAbs> {

	private static final long serialVersionUID = 5522917700434894316L;
	
	protected int id;
	protected int assetClassOpcAttr;
	protected String opcText;
	
	public AssetClassOpcAttrDetAbs(int customerId, int id,
			int assetClassOpcAttr, String opcText) {
		super(customerId);
		this.id = id;
		this.assetClassOpcAttr = assetClassOpcAttr;
		this.opcText = opcText;
	}

	public int getAssetClassOpcAttr() {
		return assetClassOpcAttr;
	}

	public void setAssetClassOpcAttr(int assetClassOpcAttr) {
		this.assetClassOpcAttr = assetClassOpcAttr;
	}

	public String getOpcText() {
		return opcText;
	}

	public void setOpcText(String opcText) {
		this.opcText = opcText;
	}

	public int getId() {
		return id;
	}
		
	@Override
	public String toString() {
		String str = "";

		str += " id: " + this.id;
		str += " assetClassOpcAttr: " + this.assetClassOpcAttr;
		str += " opcText: " + this.opcText;

		return str;
	}

	@Override
	public int compareTo(AssetClassOpcAttrDetAbs o) {
		// Any entry compares greater than null.
		if (o == null) {
			return 1;
		}
		// Uses case-sensitive String ordering on opcText alone, so "B" sorts before "a". Two
		// entries with the same text compare 0 even with different ids, so a TreeSet would keep
		// only one of them. A null opcText on either side throws NullPointerException.
		return this.getOpcText().compareTo(o.getOpcText());
	}
	
	public abstract Object toJson();

}
