/*
 * Class attribute with its value kind fixed to INT, built from customer, id, asset class, name,
 * mandatory flag and sort order.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetClassIntAttrAbs extends AssetClassAttrAbs
{
	private static final long serialVersionUID = 4959708099236463651L;

	public AssetClassIntAttrAbs(int customerId, int id, int assetClass, String name, boolean mandatory, int sortOrder)
	{
		super(customerId, id, assetClass, name, mandatory, sortOrder, TypeClassAttr.INT);
	}
}
