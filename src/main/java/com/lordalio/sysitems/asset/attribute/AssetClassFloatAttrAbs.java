/*
 * Class attribute with its value kind fixed to FLOAT, built from customer, id, asset class, name,
 * mandatory flag and sort order.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetClassFloatAttrAbs extends AssetClassAttrAbs
{
	private static final long serialVersionUID = 3228400659434506455L;

	public AssetClassFloatAttrAbs(int customerId, int id, int assetClass, String name, boolean mandatory,
			int sortOrder)
	{
		super(customerId, id, assetClass, name, mandatory, sortOrder, TypeClassAttr.FLOAT);
	}
}
