/*
 * Base for periodicity-type asset class attributes: the constructor fixes the attribute type to
 * PERIODICITY and stores a periodicity type code. toString adds that code after the parent's text.
 */
package com.lordalio.sysitems.asset.attribute;

public abstract class AssetClassPeriodicityAttrAbs extends AssetClassAttrAbs {

	private static final long serialVersionUID = 5709392106611778293L;
	
	protected int periodicityType;

	public AssetClassPeriodicityAttrAbs(int customerId, int id, int assetClass, int periodicityType, String name
			, boolean mandatory, int sortOrder) {
		super(customerId, id, assetClass, name, mandatory, sortOrder,
				AssetClassAttrAbs.TypeClassAttr.PERIODICITY);
		// Set after super so the parent's state is in place first; the value is stored as given,
		// with no range check here.
		this.periodicityType = periodicityType;
	}

	public int getPeriodicityType() {
		return periodicityType;
	}

	public void setPeriodicityType(int periodicityType) {
		this.periodicityType = periodicityType;
	}
	
	@Override
	public String toString() {
		String str= super.toString();

		str += " periodicityType: " + this.periodicityType;

		return str;
	}

}
