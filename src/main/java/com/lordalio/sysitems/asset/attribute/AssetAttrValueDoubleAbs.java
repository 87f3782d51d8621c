/*
 * Adds a double value to the shared attribute value, along with the id of the double class
 * attribute it belongs to. The value kind is fixed to DOUBLE. toString and copyInfo extend the
 * base versions with these two fields.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetAttrValueDoubleAbs extends AssetAttrValueAbs
{
	private static final long serialVersionUID = 2883353814126643438L;

	protected int assetClassDoubleAttr;
	protected double value;
	
	public AssetAttrValueDoubleAbs(int customerId, int id, int assetId, String name, int sortOrder,
			boolean mandatory, int assetClassDoubleAttr, double value)
	{
		super(customerId, id, assetId, name, sortOrder, mandatory, AssetClassAttrAbs.TypeClassAttr.DOUBLE);
		
		this.assetClassDoubleAttr = assetClassDoubleAttr;
		this.value = value;
	}

	public int getAssetClassDoubleAttr()
	{
		return assetClassDoubleAttr;
	}

	public void setAssetClassDoubleAttr(int assetClassDoubleAttr)
	{
		this.assetClassDoubleAttr = assetClassDoubleAttr;
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		String str = super.toString();
		str += " assetClassDoubleAttr: " + this.assetClassDoubleAttr;
		// String concatenation prints the double in Java's default form, for example 2.5 or
		// 1.0E10.
		str += " value: " + this.value;
		return str;
	}

	@Override
	public void copyInfo(AssetAttrValueAbs _newAssetAttrValueAbs)
	{
		super.copyInfo(_newAssetAttrValueAbs);
		// A non-double argument throws ClassCastException here, after super.copyInfo has already
		// changed the shared fields.
		this.assetClassDoubleAttr = ((AssetAttrValueDoubleAbs) _newAssetAttrValueAbs).getAssetClassDoubleAttr();
		this.value = ((AssetAttrValueDoubleAbs) _newAssetAttrValueAbs).getValue();
	}
}
