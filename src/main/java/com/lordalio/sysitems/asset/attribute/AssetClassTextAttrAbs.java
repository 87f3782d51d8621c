/*
 * Base for text-type asset class attributes; it only passes its arguments to the parent with the
 * type fixed to TEXT.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetClassTextAttrAbs extends AssetClassAttrAbs {

	private static final long serialVersionUID = 4292830920599098524L;

	public AssetClassTextAttrAbs(int customerId, int id, int assetClass
			, String name, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, name, mandatory, sortOrder,
				AssetClassAttrAbs.TypeClassAttr.TEXT);
	}

}
