/*
 * Class attribute with its value kind fixed to DOUBLE, built from customer, id, asset class, name,
 * mandatory flag and sort order.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetClassDoubleAttrAbs extends AssetClassAttrAbs
{
	private static final long serialVersionUID = 70585298814525858L;

	public AssetClassDoubleAttrAbs(int customerId, int id, int assetClass, String name, boolean mandatory,
			int sortOrder)
	{
		super(customerId, id, assetClass, name, mandatory, sortOrder, TypeClassAttr.DOUBLE);
	}
}
