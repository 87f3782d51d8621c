/*
 * Holds the fields shared by typed attribute values attached to an asset: id, owning asset,
 * display name, ordering, mandatory flag and value kind. Typed subclasses add a value and the
 * class attribute it belongs to, and supply toJson. Each extends toString and copyInfo by calling
 * these versions first.
 */
package com.lordalio.sysitems.asset.attribute;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;

import java.io.Serializable;

public abstract class AssetAttrValueAbs extends BaseSysItem implements Serializable, SortableItem
{
	private static final long serialVersionUID = -6386288987146590783L;

	protected int id;
	
	protected int assetId;

	protected String name;
	
	protected int sortOrder;

	protected boolean mandatory;
	
	/**
	 * Each typed subclass constructor fixes this, and it has no setter, so copyInfo never changes
	 * it.
	 */
	protected AssetClassAttrAbs.TypeClassAttr typeClassAttr;

	public AssetAttrValueAbs(int customerId, int id, int assetId, String name,
			int sortOrder, boolean mandatory, AssetClassAttrAbs.TypeClassAttr typeClassAttr)
	{
		super(customerId);
		
		this.id = id;
		
		this.assetId = assetId;
		this.name = name;
		this.sortOrder = sortOrder;
		this.mandatory = mandatory;
	
		this.typeClassAttr = typeClassAttr;
	}

	public int getAssetId()
	{
		return assetId;
	}

	public void setAssetId(int assetId)
	{
		this.assetId = assetId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public boolean isMandatory()
	{
		return mandatory;
	}

	public void setMandatory(boolean mandatory)
	{
		this.mandatory = mandatory;
	}

	public int getId()
	{
		return id;
	}
	
	@Override
	public int compareTo(SortableItem o)
	{
		// A null item counts as smaller, so this value sorts after it.
		if (o == null)
			return 1;
		// Equal sort orders give 0 with no tie-break on id.
		if (getSortOrder() == o.getSortOrder())
			return 0;
		
		// This compares instead of subtracting, so extreme sort orders cannot overflow. For
		// example, 3 against 5 gives -1.
		return getSortOrder() > o.getSortOrder() ? 1 : -1;
	}
	
	public AssetClassAttrAbs.TypeClassAttr getTypeClassAttr()
	{
		return typeClassAttr;
	}
	
	@Override
	public String toString()
	{
		// Each field is prefixed with a space, so the text starts with one, and subclasses append
		// their fields after it.
		String str = "";
		
		str += " id: " + this.id;

		str += " assetId: " + this.assetId;
		str += " name: " + this.name;
		str += " mandatory: " + this.mandatory;
		str += " sortOrder: " + this.sortOrder;
		str += " typeClassAttr: " + this.typeClassAttr;
		return str;
	}
	
	public abstract Object toJson();

	/**
	 * Copies only name, mandatory and sortOrder, so id, assetId and typeClassAttr stay as they
	 * are. A null argument throws NullPointerException.
	 */
	public void copyInfo(AssetAttrValueAbs newAssetAttrValueAbs)
	{
		this.name = newAssetAttrValueAbs.getName();
		this.mandatory = newAssetAttrValueAbs.isMandatory();
		this.sortOrder = newAssetAttrValueAbs.getSortOrder();
	}
}
