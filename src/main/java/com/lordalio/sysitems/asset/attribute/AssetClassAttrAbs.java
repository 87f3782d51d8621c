/*
 * Holds the shared fields of an attribute declared on an asset class: id, owning class, name,
 * mandatory flag, sort order and accepted value kind. It also defines the TypeClassAttr enum
 * naming the eight value kinds that both class attributes and asset values use. Ordering, text
 * output and copying follow the same pattern as on the asset value side, and subclasses supply
 * toJson.
 */
package com.lordalio.sysitems.asset.attribute;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;

import java.io.Serializable;

public abstract class AssetClassAttrAbs extends BaseSysItem implements Serializable, SortableItem
{
	private static final long serialVersionUID = 651217079488361343L;

	/**
	 * Each constant carries a display string that toString returns. That string is also the only
	 * form getTypeClassAttrByStr accepts.
	 */
	public static enum TypeClassAttr
	{
		INT("Int"), DOUBLE("Double"), BEARING("Bearing"), FLOAT("Float"), BOOLEAN("Boolean"), OPTION(
				"Option"), PERIODICITY("Periodicity"), TEXT("Text");

		private String str;

		private TypeClassAttr(String str)
		{
			this.str = str;
		}

		public String toString()
		{
			return str;
		}

		/**
		 * Checks the display strings in turn using case-sensitive equals. For example, "Int" gives
		 * INT, while "int" or any unknown text gives null. A null argument throws
		 * NullPointerException.
		 */
		public static TypeClassAttr getTypeClassAttrByStr(String str)
		{
			if (str.equals(INT.toString()))
				return INT;
			if (str.equals(DOUBLE.toString()))
				return DOUBLE;
			if (str.equals(BEARING.toString()))
				return BEARING;
			if (str.equals(FLOAT.toString()))
				return FLOAT;
			if (str.equals(BOOLEAN.toString()))
				return BOOLEAN;
			if (str.equals(OPTION.toString()))
				return OPTION;
			if (str.equals(PERIODICITY.toString()))
				return PERIODICITY;
			if (str.equals(TEXT.toString()))
				return TEXT;

			return null;
		}
	}

	protected int id;

	protected int assetClass;

	protected String name;
	protected boolean mandatory;
	protected int sortOrder;
	
	/**
	 * Set only through the constructor, and copyInfo leaves both it and id unchanged.
	 */
	protected TypeClassAttr typeClassAttr;

	public AssetClassAttrAbs(int customerId, int id, int assetClass, String name, boolean mandatory, int sortOrder,
			TypeClassAttr typeClassAttr)
	{
		super(customerId);

		this.id = id;
		this.name = name;
		this.assetClass = assetClass;
		this.mandatory = mandatory;
		this.sortOrder = sortOrder;
		this.typeClassAttr = typeClassAttr;
	}

	public int getAssetClass()
	{
		return assetClass;
	}

	public void setAssetClass(int assetClass)
	{
		this.assetClass = assetClass;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isMandatory()
	{
		return mandatory;
	}

	public void setMandatory(boolean mandatory)
	{
		this.mandatory = mandatory;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public int getId()
	{
		return id;
	}

	@Override
	public int compareTo(SortableItem o)
	{
		// Same ordering as on asset values: null sorts first and equal sortOrder gives 0.
		if (o == null)
			return 1;
		if (getSortOrder() == o.getSortOrder())
			return 0;

		// For example, sortOrder 2 against 1 gives 1, so this item sorts after the other.
		return getSortOrder() > o.getSortOrder() ? 1 : -1;
	}

	@Override
	public String toString()
	{
		String str = "";

		str += " id: " + this.id;

		str += " assetClass: " + this.assetClass;
		str += " name: " + this.name;
		str += " mandatory: " + this.mandatory;
		str += " sortOrder: " + this.sortOrder;
		str += " typeClassAttr: " + this.typeClassAttr;

		return str;
	}
	
	public TypeClassAttr getTypeClassAttr()
	{
		return typeClassAttr;
	}
	
	public abstract Object toJson();
	
	/**
	 * Unlike the asset value version, this also copies the owning assetClass, along with name,
	 * mandatory and sortOrder.
	 */
	public void copyInfo(AssetClassAttrAbs newAssetClassAttrAbs)
	{
		this.assetClass = newAssetClassAttrAbs.getAssetClass();
		this.name = newAssetClassAttrAbs.getName();
		this.mandatory = newAssetClassAttrAbs.isMandatory();
		this.sortOrder = newAssetClassAttrAbs.getSortOrder();
	}
}
