/*
 * Record that links an asset id to an asset group id for a customer, under its own id; the id is
 * set only by the constructor, while both linked ids can be changed later.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class Asset2AssetGroupAbs extends BaseSysItem implements Serializable
{
	private static final long serialVersionUID = 2242580002603406610L;
	
	protected int id;
	protected int assetId;
	protected int assetGroupId;

	public Asset2AssetGroupAbs(int customerId, int id, int assetId, int assetGroupId)
	{
		super(customerId);
		this.id = id;
		this.assetId = assetId;
		this.assetGroupId = assetGroupId;
	}

	public int getAssetId()
	{
		return assetId;
	}

	public void setAssetId(int assetId)
	{
		this.assetId = assetId;
	}

	public int getAssetGroupId()
	{
		return assetGroupId;
	}

	public void setAssetGroupId(int assetGroupId)
	{
		this.assetGroupId = assetGroupId;	
	}

	public int getId()
	{
		return id;
	}
	
	@Override
	public String toString()
	{
		// Yields a space-led line such as " id: 5 assetId: 9 assetGroupId: 2"; the customer id
		// held by the base class is not included.
		String str = "";
		str += " id: " + id;
		str += " assetId: " + assetId;
		str += " assetGroupId: " + assetGroupId;

		return str;
	}	
}
