/*
 * Class attribute with its value kind fixed to BEARING, built from customer, id, asset class,
 * name, mandatory flag and sort order.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetClassBearingAttrAbs extends AssetClassAttrAbs
{
	private static final long serialVersionUID = 2258389711861106269L;

	public AssetClassBearingAttrAbs(int customerId, int id, int assetClass, String name, boolean mandatory,
			int sortOrder)
	{
		super(customerId, id, assetClass, name, mandatory, sortOrder, TypeClassAttr.BEARING);
	}
}
