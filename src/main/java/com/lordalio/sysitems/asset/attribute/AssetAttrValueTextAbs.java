/*
 * Adds a text value to the shared attribute value, along with the id of the text class attribute
 * it belongs to. The value kind is fixed to TEXT. toString and copyInfo extend the base versions
 * with these two fields.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetAttrValueTextAbs extends AssetAttrValueAbs
{
	private static final long serialVersionUID = 6105927577099309717L;

	protected int assetClassTextAttr;
	protected String value;
	
	public AssetAttrValueTextAbs(int customerId, int id, int assetId, String name, int sortOrder, boolean mandatory,
			int assetClassTextAttr, String value)
	{
		super(customerId, id, assetId, name, sortOrder, mandatory, AssetClassAttrAbs.TypeClassAttr.TEXT);
		
		this.assetClassTextAttr = assetClassTextAttr;
		// May be null, and toString then prints the word null.
		this.value = value;
	}

	public int getAssetClassTextAttr()
	{
		return assetClassTextAttr;
	}

	public void setAssetClassTextAttr(int assetClassTextAttr)
	{
		this.assetClassTextAttr = assetClassTextAttr;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		String str = super.toString();
		str += " assetClassTextAttr: " + this.assetClassTextAttr;
		str += " value: " + this.value;
		return str;
	}

	@Override
	public void copyInfo(AssetAttrValueAbs _newAssetAttrValueAbs)
	{
		super.copyInfo(_newAssetAttrValueAbs);
		this.assetClassTextAttr = ((AssetAttrValueTextAbs) _newAssetAttrValueAbs).getAssetClassTextAttr();
		// Shares the same String reference with the argument, which is harmless because Java
		// strings are immutable. A non-text argument fails the cast after the shared fields were
		// copied.
		this.value = ((AssetAttrValueTextAbs) _newAssetAttrValueAbs).getValue();
	}
}
