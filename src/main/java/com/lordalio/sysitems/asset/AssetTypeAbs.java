/*
 * Abstract serializable asset type with a required name, an asset class reference and a set of ids
 * of assets that use it. The name check lives in setName, which every constructor goes through, so
 * construction fails on a null or empty name. isDeleteable throws while any asset id is recorded
 * and otherwise defers to the base class. The id set is kept up to date through addAssetId and
 * removeAssetId.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class AssetTypeAbs extends BaseSysItem implements Serializable {
	private static final long serialVersionUID = -5185266252375578258L;
	/**
	 * These are message keys passed as the second argument of InvalidArgumentException, alongside
	 * the plain English message.
	 */
	private static final String ERR_NAME_REQUIRED = "error.item.assettype.required.name";
	private static final String ERR_NOT_EMPTY = "error.item.assettype.not.empty";
	
	
	public static final String OBJ_NAME = "assetType";
	
	protected int id;
	protected int assetClassId;
	protected String name;
	//a reverse association for deleteable (associated assets)
	protected Set<Integer> assetIdList = new HashSet<>(); // all related assets


	/**
	 * When this constructor is used directly, id stays at 0; the four-argument form sets it
	 * afterwards.
	 */
	public AssetTypeAbs(int customerId, int assetClassId, String name) throws InvalidArgumentException {
		super(customerId);
		setName(name);
		setAssetClassId(assetClassId);
	}

	public AssetTypeAbs(int customerId, int id, int assetClassId, String name) throws InvalidArgumentException {
		this(customerId, assetClassId, name);
		this.id = id;
	}



	@Override
	public boolean isDeleteable() throws InvalidArgumentException {
		// Throws instead of returning false, so the caller receives the ERR_NOT_EMPTY key that
		// explains why deletion is refused.
		if (!assetIdList.isEmpty())
			throw new InvalidArgumentException("This type has related assets", ERR_NOT_EMPTY);
		return super.isDeleteable();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAssetClassId() {
		return assetClassId;
	}

	public void setAssetClassId(int assetClassId) {
		this.assetClassId = assetClassId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) throws InvalidArgumentException {
		if (name==null || name.isEmpty())
			throw new InvalidArgumentException("Name is required", ERR_NAME_REQUIRED);
		this.name = name;
	}

	public Set<Integer> getAssetIdList() {
		return assetIdList;
	}

	public void setAssetIdList(Set<Integer> assetIdList) {
		this.assetIdList = assetIdList;
	}

	/**
	 * Adding an id that is already present changes nothing, since the field is a set.
	 */
	public void addAssetId(int assetId) {
		assetIdList.add(assetId);
	}

	/**
	 * Set.remove takes an Object, so the int is boxed and removed by value. Removing an absent id
	 * does nothing.
	 */
	public void removeAssetId(int assetId) {
		assetIdList.remove(assetId);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" id: ").append(id);
		sb.append(" name: ").append(name);
		sb.append(" assetClassId: ").append(assetClassId);
		sb.append(" assetIdList: ").append(Utils.integerSetToString(assetIdList));
		return sb.toString();
	}
	
	
	public abstract Object toJson();
	

	public abstract void delete();

	public abstract void copyInfo(AssetTypeAbs ti);

	
}
