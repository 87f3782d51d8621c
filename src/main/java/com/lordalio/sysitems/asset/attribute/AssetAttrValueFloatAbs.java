/*
 * Adds a float value to the shared attribute value, along with the id of the float class attribute
 * it belongs to. The value kind is fixed to FLOAT. toString and copyInfo extend the base versions
 * with these two fields.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetAttrValueFloatAbs extends AssetAttrValueAbs
{
	private static final long serialVersionUID = 2804684472289838990L;

	protected int assetClassFloatAttr;
	/**
	 * Single precision, so a number such as 0.1 is held less exactly than in the double variant.
	 */
	protected float value;
	
	public AssetAttrValueFloatAbs(int customerId, int id, int assetId, String name, int sortOrder, 
			boolean mandatory, int assetClassFloatAttr, float value)
	{
		super(customerId, id, assetId, name, sortOrder, mandatory, AssetClassAttrAbs.TypeClassAttr.FLOAT);
		
		this.assetClassFloatAttr = assetClassFloatAttr;
		this.value = value;
	}

	public int getAssetClassFloatAttr()
	{
		return assetClassFloatAttr;
	}

	public void setAssetClassFloatAttr(int assetClassFloatAttr)
	{
		this.assetClassFloatAttr = assetClassFloatAttr;
	}

	public float getValue()
	{
		return value;
	}

	public void setValue(float value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		String str = super.toString();
		str += " assetClassFloatAttr: " + this.assetClassFloatAttr;
		str += " value: " + this.value;
		return str;
	}

	@Override
	public void copyInfo(AssetAttrValueAbs _newAssetAttrValueAbs)
	{
		super.copyInfo(_newAssetAttrValueAbs);
		// The argument must be a float value. Other kinds fail the cast after the shared fields
		// were already copied.
		this.assetClassFloatAttr = ((AssetAttrValueFloatAbs) _newAssetAttrValueAbs).getAssetClassFloatAttr();
		this.value = ((AssetAttrValueFloatAbs) _newAssetAttrValueAbs).getValue();
	}
}
