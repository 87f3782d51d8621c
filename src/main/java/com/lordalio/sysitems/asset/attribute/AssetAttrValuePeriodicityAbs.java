/*
 * Adds an int value to the shared attribute value, along with the id of its periodicity class
 * attribute. The value kind is fixed to PERIODICITY. toString and copyInfo extend the base
 * versions with these two fields, always after the shared ones.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetAttrValuePeriodicityAbs extends AssetAttrValueAbs
{
	private static final long serialVersionUID = 8385363621741229126L;

	protected int assetClassPeriodicityAttr;
	/**
	 * A plain int with no bounds check here, so zero and negative numbers are kept as given.
	 */
	protected int value;
	
	public AssetAttrValuePeriodicityAbs(int customerId, int id, int assetId, String name, int sortOrder,
			boolean mandatory, int assetClassPeriodicityAttr, int value)
	{
		super(customerId, id, assetId, name, sortOrder, mandatory, AssetClassAttrAbs.TypeClassAttr.PERIODICITY);
		
		this.assetClassPeriodicityAttr = assetClassPeriodicityAttr;
		this.value = value;
	}

	public int getAssetClassPeriodicityAttr()
	{
		return assetClassPeriodicityAttr;
	}

	public void setAssetClassPeriodicityAttr(int assetClassPeriodicityAttr)
	{
		this.assetClassPeriodicityAttr = assetClassPeriodicityAttr;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		String str = super.toString();
		str += " assetClassPeriodicityAttr: " + this.assetClassPeriodicityAttr;
		str += " value: " + this.value;
		return str;
	}

	@Override
	public void copyInfo(AssetAttrValueAbs _newAssetAttrValueAbs)
	{
		super.copyInfo(_newAssetAttrValueAbs);
		// A non-periodicity argument throws ClassCastException here, after super.copyInfo has
		// already changed the shared fields.
		this.assetClassPeriodicityAttr = ((AssetAttrValuePeriodicityAbs) _newAssetAttrValueAbs).getAssetClassPeriodicityAttr();
		this.value = ((AssetAttrValuePeriodicityAbs) _newAssetAttrValueAbs).getValue();
	}
}
