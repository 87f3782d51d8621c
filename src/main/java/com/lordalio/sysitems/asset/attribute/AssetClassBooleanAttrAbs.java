/*
 * Class attribute with its value kind fixed to BOOLEAN, built from customer, id, asset class,
 * name, mandatory flag and sort order.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetClassBooleanAttrAbs extends AssetClassAttrAbs
{
	private static final long serialVersionUID = -3276722554556805621L;

	public AssetClassBooleanAttrAbs(int customerId, int id, int assetClass, String name, 
			boolean mandatory, int sortOrder)
	{
		super(customerId, id, assetClass, name, mandatory, sortOrder, TypeClassAttr.BOOLEAN);
	}
}
