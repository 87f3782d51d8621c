/*
 * Adds a bearing reference to the shared attribute value, along with the id of the bearing class
 * attribute it belongs to. The value kind is fixed to BEARING. Its copyInfo first refreshes the
 * shared fields and then these two.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetAttrValueBearingAbs extends AssetAttrValueAbs
{
	private static final long serialVersionUID = 1L;

	protected int assetClassBearingAttr;
	protected int bearingRef;
	
	public AssetAttrValueBearingAbs(int customerId, int id, int assetId, 
			String name,
			int sortOrder, boolean mandatory,
			int assetClassBearingAttr,
			int bearingRef)
	{
		super(customerId, id, assetId, name, sortOrder, mandatory, AssetClassAttrAbs.TypeClassAttr.BEARING);
		
		this.assetClassBearingAttr = assetClassBearingAttr;
		this.bearingRef = bearingRef;
	}

	public int getAssetClassBearingAttr()
	{
		return assetClassBearingAttr;
	}

	public void setAssetClassBearingAttr(int assetClassBearingAttr)
	{
		this.assetClassBearingAttr = assetClassBearingAttr;
	}

	public int getBearingRef()
	{
		return bearingRef;
	}

	public void setBearingRef(int bearingRef)
	{
		this.bearingRef = bearingRef;
	}

	@Override
	public String toString()
	{
		// Appends after the base text, so the shared fields print first and the bearing fields
		// last.
		String str = super.toString();
		str += " assetClassBearingAttr: " + this.assetClassBearingAttr;
		str += " bearingRef: " + this.bearingRef;
		return str;
	}

	@Override
	public void copyInfo(AssetAttrValueAbs _newAssetAttrValueAbs)
	{
		super.copyInfo(_newAssetAttrValueAbs);
		// The argument must be a bearing value. Otherwise the cast throws ClassCastException after
		// super.copyInfo has already overwritten the shared fields.
		this.assetClassBearingAttr = ((AssetAttrValueBearingAbs) _newAssetAttrValueAbs).getAssetClassBearingAttr();
		this.bearingRef = ((AssetAttrValueBearingAbs) _newAssetAttrValueAbs).getBearingRef();
	}
}
