/*
 * Adds an int value to the shared attribute value, along with the id of the int class attribute it
 * belongs to. The value kind is fixed to INT. toString and copyInfo extend the base versions with
 * these two fields.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetAttrValueIntAbs extends AssetAttrValueAbs
{
	private static final long serialVersionUID = -7031395567422136328L;

	protected int assetClassIntAttr;
	protected int value;
	
	public AssetAttrValueIntAbs(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory,
			int assetClassIntAttr, int value)
	{
		super(customerId, id, assetId, name, sortOrder, mandatory, AssetClassAttrAbs.TypeClassAttr.INT);
		
		this.assetClassIntAttr = assetClassIntAttr;
		// The value is stored as given, with no range check against the class attribute.
		this.value = value;
	}

	public int getAssetClassIntAttr()
	{
		return assetClassIntAttr;
	}

	public void setAssetClassIntAttr(int assetClassIntAttr)
	{
		this.assetClassIntAttr = assetClassIntAttr;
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
		str += " assetClassIntAttr: " + this.assetClassIntAttr;
		str += " value: " + this.value;
		return str;
	}

	@Override
	public void copyInfo(AssetAttrValueAbs _newAssetAttrValueAbs)
	{
		super.copyInfo(_newAssetAttrValueAbs);
		// A non-int argument throws ClassCastException here, after super.copyInfo has already run.
		this.assetClassIntAttr = ((AssetAttrValueIntAbs) _newAssetAttrValueAbs).getAssetClassIntAttr();
		this.value = ((AssetAttrValueIntAbs) _newAssetAttrValueAbs).getValue();
	}
}
