/*
 * Abstract serializable state entry for an asset: an id, an integer asset reference, a state type
 * code and a sort position. It takes part in SortableItem ordering by sortOrder only, and leaves
 * the JSON form to subclasses.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;

import java.io.Serializable;

public abstract class AssetStateAbs extends BaseSysItem implements Serializable, SortableItem {
	private static final long serialVersionUID = 7336905818723897640L;
	
	protected int id;
	protected int assetId; 
	/**
	 * This class declares no accessor for this code; only subclasses and toString read it.
	 */
	protected int typeAssetState;
	protected int sortOrder;

	
	public AssetStateAbs(int customerId, int id, int assetId, int typeAssetState, int sortOrder) {
		super(customerId);
		this.id = id;
		this.assetId = assetId;
		this.typeAssetState = typeAssetState;
		this.sortOrder = sortOrder;
	}

	public int getAssetId() {
		return assetId;
	}

	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getId() {
		return id;
	}
	
	/**
	 * Returns 1 when the argument is null. Equal sortOrder values compare as 0 whatever the state
	 * type.
	 */
	@Override
	public int compareTo(SortableItem o) {
		if (o==null)
			return 1;
		
		if (getSortOrder() == o.getSortOrder()) {
				return 0;
		} else {
			return getSortOrder() > o.getSortOrder() ? 1 : -1; 
		}
	}
	
	public abstract Object toJson();

	@Override
	public String toString() {
		String result = "";
		result += " id: " + id; 
		result += " assetId: " + assetId; 
		result += " typeAssetState: " + typeAssetState; 
		result += " sortOrder: " + sortOrder; 
		return result;
	}

	
	
	
	
}
