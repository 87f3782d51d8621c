/*
 * Adds a boolean value to the shared attribute value, along with the id of the boolean class
 * attribute it belongs to. The value kind is fixed to BOOLEAN. copyInfo copies the shared fields
 * first, then these two.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetAttrValueBooleanAbs extends AssetAttrValueAbs
{
	private static final long serialVersionUID = 1L;

	protected int assetClassBooleanAttr;
	protected boolean value;
	
	public AssetAttrValueBooleanAbs(int customerId, int id, int assetId, String name, int sortOrder,
			boolean mandatory, int assetClassBooleanAttr, boolean value)
	{
		super(customerId, id, assetId, name, sortOrder, mandatory, AssetClassAttrAbs.TypeClassAttr.BOOLEAN);
		
		this.assetClassBooleanAttr = assetClassBooleanAttr;
		// Primitive boolean, so an unset value is simply false rather than null.
		this.value = value;
	}

	public int getAssetClassBooleanAttr()
	{
		return assetClassBooleanAttr;
	}

	public void setAssetClassBooleanAttr(int assetClassBooleanAttr)
	{
		this.assetClassBooleanAttr = assetClassBooleanAttr;
	}

	public boolean getValue()
	{
		return value;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		String str = super.toString();
		str += " assetClassBooleanAttr: " + this.assetClassBooleanAttr;
		str += " value: " + this.value;
		return str;
	}

	@Override
	public void copyInfo(AssetAttrValueAbs _newAssetAttrValueAbs)
	{
		super.copyInfo(_newAssetAttrValueAbs);
		// Casting requires a boolean value. Any other kind throws ClassCastException once the
		// shared fields have already been copied.
		this.assetClassBooleanAttr = ((AssetAttrValueBooleanAbs) _newAssetAttrValueAbs).getAssetClassBooleanAttr();
		this.value = ((AssetAttrValueBooleanAbs) _newAssetAttrValueAbs).getValue();
	}
}
