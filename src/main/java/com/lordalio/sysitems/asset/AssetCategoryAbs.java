/*
 * Named grouping of asset class ids for a customer. Both constructors route the name through
 * setName, so a null or empty name throws InvalidArgumentException before the object is usable;
 * the three-argument one then sets the id. isDeleteable adds two refusals before deferring to
 * BaseSysItem, and each error carries one of the message-key constants.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class AssetCategoryAbs extends BaseSysItem implements Serializable
{
	private static final long serialVersionUID = 3664079836364189184L;

	private static final String ERR_NAME_REQUIRED = "error.item.assetcategory.required.name";
	private static final String ERR_LOCKED_PREDEFINED = "error.item.assetcategory.locked.predefined";
	private static final String ERR_NOT_EMPTY = "error.item.assetcategory.not.empty";
	
	public static final String OBJ_NAME = "assetCategory";
	
	protected int id ;
	protected String name;
	/**
	 * Created at declaration, so it is non-null from construction unless setAssetClassIdList
	 * passes null.
	 */
	protected Set<Integer> assetClassIdList = new HashSet<Integer>();
	
	public AssetCategoryAbs(int customerId, String name) throws InvalidArgumentException
	{
		super(customerId);
		setName(name);
	}
	
	public AssetCategoryAbs(int customerId, int id, String name) throws InvalidArgumentException
	{
		this(customerId, name);
		this.id = id;
	}
	
	/**
	 * The predefined check runs first, so id 5 with classes attached reports the locked key, not
	 * the not-empty one; id 13 with an empty class set falls through to the base check.
	 */
	@Override
	public boolean isDeleteable() throws InvalidArgumentException
	{
		// ids below 13 belong to the predefined categories
		if(getId() < 13)
			throw new InvalidArgumentException("Predefined categories cannot be deleted", ERR_LOCKED_PREDEFINED);
		else if(!assetClassIdList.isEmpty())
			throw new InvalidArgumentException("This category has associated classes", ERR_NOT_EMPTY);
		
		return super.isDeleteable();
	}

	public abstract Object toJson();
	
	public abstract void delete();
	
	public abstract void copyInfo(AssetCategoryAbs source);
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name) throws InvalidArgumentException
	{
		if(name == null || name.isEmpty())
			throw new InvalidArgumentException("Name is required", ERR_NAME_REQUIRED);
		
		this.name = name;
	}
	
	public Set<Integer> getAssetClassIdList()
	{
		return assetClassIdList;
	}
	
	public void setAssetClassIdList(Set<Integer> assetClassIdList)
	{
		this.assetClassIdList = assetClassIdList;
	}
	
	public void addAssetClassId(int assetClassId)
	{
		assetClassIdList.add(assetClassId);
	}

	public void removeAssetClassId(int assetClassId)
	{
		assetClassIdList.remove(Integer.valueOf(assetClassId));
	}
	
	@Override
	public String toString()
	{
		// Each class id is followed by a dash, so {4, 7} prints as "4-7-" in HashSet iteration
		// order; an empty set leaves nothing after the label.
		StringBuilder sb = new StringBuilder();

		sb.append(" id:").append(id);
		sb.append(" name: ").append(name);
		sb.append(" assetClassIdList: ");
		
		for(Integer i : assetClassIdList)
			sb.append(i).append("-");

		return sb.toString();
	}
}
