/*
 * Adds an int value to the shared attribute value, along with the id of its class attribute. The
 * value kind is fixed to OPTION. toString and copyInfo extend the base versions with these two
 * fields.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetAttrValueOpcAbs extends AssetAttrValueAbs
{
	private static final long serialVersionUID = 7364408399733709734L;

	protected int assetClassOpcAttr;
	/**
	 * Stored as a plain int, with no check here that it matches an option defined on the class
	 * attribute.
	 */
	protected int value;
	
	public AssetAttrValueOpcAbs(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory,
			int assetClassOpcAttr, int value)
	{
		super(customerId, id, assetId, name, sortOrder, mandatory, AssetClassAttrAbs.TypeClassAttr.OPTION);
		
		this.assetClassOpcAttr = assetClassOpcAttr;
		this.value = value;
	}

	public int getAssetClassOpcAttr()
	{
		return assetClassOpcAttr;
	}

	public void setAssetClassOpcAttr(int assetClassOpcAttr)
	{
		this.assetClassOpcAttr = assetClassOpcAttr;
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
		str += " assetClassOpcAttr: " + this.assetClassOpcAttr;
		str += " value: " + this.value;
		return str;
	}

	@Override
	public void copyInfo(AssetAttrValueAbs _newAssetAttrValueAbs)
	{
		super.copyInfo(_newAssetAttrValueAbs);
		// The argument must be of this type. Otherwise the cast fails after the shared fields were
		// already overwritten.
		this.assetClassOpcAttr = ((AssetAttrValueOpcAbs) _newAssetAttrValueAbs).getAssetClassOpcAttr();
		this.value = ((AssetAttrValueOpcAbs) _newAssetAttrValueAbs).getValue();
	}
}
