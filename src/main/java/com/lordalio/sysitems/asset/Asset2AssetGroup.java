/*
 * Concrete asset-to-group link that passes its customer, link id, asset id and group id straight
 * to its base class.
 */
package com.lordalio.sysitems.asset;

/**
 * Managing asset and asset group association 
 *
 */
public class Asset2AssetGroup extends Asset2AssetGroupAbs {

	private static final long serialVersionUID = -7355963112025979928L;
	
	public Asset2AssetGroup(int customerId, int id, int assetId, int assetGroupId) {
		super(customerId, id, assetId, assetGroupId);
	}
}
