/*
 * Holds one asset's descriptive fields, its component and group id sets, eight maps of typed
 * attribute values and a map from event ids to event timestamps, on top of the customer id kept by
 * BaseSysItem. The constructor copies the scalar arguments and then calls the init methods to give
 * each collection a fresh empty instance; the same init methods can be called later to clear a
 * collection by replacing it. Getters hand out the live collections and setters swap the reference
 * wholesale, so callers share state with the asset. Deleting, copying and JSON conversion are left
 * to subclasses, and ordering comes from sortOrder through SortableItem.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearingAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBooleanAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDoubleAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloatAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueIntAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpcAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicityAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueTextAbs;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AssetAbs extends BaseSysItem implements Serializable, SortableItem
{
	private static final long serialVersionUID = 7370676410641492039L;
	
	/**
	 * Has no setter; it is fixed at construction and printed first by toString.
	 */
	protected int assetId;
	protected String name, description;

	/**
	 * Date of purchase as a long timestamp
	 */
	protected long purchaseDate;
	/**
	 * Date of production as a long timestamp
	 */
	protected long productionDate;
	
	/**
	 * purchasePrice holds no currency itself; purchasePriceCurrency sits beside it, and neither is
	 * validated here.
	 */
	protected double purchasePrice;
	protected String serialNumber;
	protected String purchasePriceCurrency;
	/**
	 * sortOrder is the only field compareTo looks at; criticality, parent, assetType and
	 * assetModel are plain ints with no range check here.
	 */
	protected int parent, assetType, assetModel, sortOrder, criticality;
			
	/**
	 * Plain HashSets, so adding an id already present changes nothing and removing an absent one
	 * is a no-op.
	 */
	protected Set<Integer> componentIdList;
	protected Set<Integer> assetGroupIdList;
	protected Set<Integer> assetStateIdList;
	
	/**
	 * Free-form string, stored and printed as given; nothing here parses it.
	 */
	protected String infoMetaData;
	
	/**
	 * Concurrent maps, unlike the id sets above; the lookup methods further down scan their values
	 * and match on each value's own class attribute id, so they do not rely on what the Integer
	 * key holds.
	 */
	protected ConcurrentMap<Integer, AssetAttrValueBearingAbs> bearingAttrValueList;
	protected ConcurrentMap<Integer, AssetAttrValueBooleanAbs> booleanAttrValueList;
	protected ConcurrentMap<Integer, AssetAttrValueDoubleAbs> doubleAttrValueList;
	protected ConcurrentMap<Integer, AssetAttrValueFloatAbs> floatAttrValueList;
	protected ConcurrentMap<Integer, AssetAttrValueIntAbs> intAttrValueList;
	protected ConcurrentMap<Integer, AssetAttrValueOpcAbs> opcAttrValueList;
	protected ConcurrentMap<Integer, AssetAttrValuePeriodicityAbs> periodicityAttrValueList;
	protected ConcurrentMap<Integer, AssetAttrValueTextAbs> textAttrValueList;
	
	/**
	 * Maps asset event ids to the date and time (stored in a long) of the event.
	 */
	protected ConcurrentMap<Integer, Long> assetEventId2DateMap;
	
	/**
	 * No setter; toString calls toString() on it, so it has to be non-null for toString to return.
	 */
	protected Constants.AssetItemType assetItemType;
	
	public AssetAbs(int customerId, int assetId, String name, String description, long purchaseDate, long productionDate, double purchasePrice, String serialNumber, String purchasePriceCurrency, int parent, int assetType, int assetModel, int sortOrder, Constants.AssetItemType assetItemType, int criticality, String infoMetaData)
	{
		super(customerId);
		
		this.assetId = assetId;
		this.name = name;
		this.description = description;
		this.purchaseDate = purchaseDate;
		this.productionDate = productionDate;
		this.purchasePrice = purchasePrice;
		this.serialNumber = serialNumber;	
		this.purchasePriceCurrency = purchasePriceCurrency;
		this.parent = parent;
		this.assetType = assetType;
		this.assetModel = assetModel;
		this.sortOrder = sortOrder;
		this.assetItemType = assetItemType;
		this.criticality = criticality;
		
		this.infoMetaData = infoMetaData;
		
		// Every collection except assetStateIdList gets a new empty instance here; that set stays
		// null until initAssetStateIdList or setAssetStateIdList runs.
		initComponentIdList();
		initAssetGroupIdList();
		initBearingAttrValueList();
		initBooleanAttrValueList();
		initDoubleAttrValueList();
		initFloatAttrValueList();
		initIntAttrValueList();
		initOpcAttrValueList();
		initPeriodicityAttrValueList();
		initTextAttrValueList();
		initAssetEventMap();
	}
	
	public void initAssetEventMap()
	{
		assetEventId2DateMap = new ConcurrentHashMap<Integer, Long>();
	}
	
	/**
	 * put overwrites, so adding an event id already present replaces its stored timestamp and each
	 * event id keeps only the latest time given.
	 */
	public void addAssetEventId(int assetEventId, long assetEventDateTime)
	{
		assetEventId2DateMap.put(assetEventId, assetEventDateTime);
	}
	
	/**
	 * Does nothing if the id is absent.
	 */
	public void removeAssetEventId(int assetEventId)
	{
		assetEventId2DateMap.remove(assetEventId);
	}

	/**
	 * Returns the live map; its values are the long timestamps passed to addAssetEventId.
	 */
	public ConcurrentMap<Integer, Long> getAssetEventId2DateMap() 
	{
		return assetEventId2DateMap;
	}

	public void setAssetEventId2DateMap(ConcurrentMap<Integer, Long> assetEventId2DateMap) 
	{
		this.assetEventId2DateMap = assetEventId2DateMap;
	}

	/**
	 * Like the other init methods, this swaps in a new empty map and drops every entry held
	 * before; anyone still holding the old map from the getter keeps the old contents.
	 */
	public void initBearingAttrValueList()
	{
		bearingAttrValueList = new ConcurrentHashMap<Integer, AssetAttrValueBearingAbs>();
	}
	
	public void initBooleanAttrValueList()
	{
		booleanAttrValueList = new ConcurrentHashMap<Integer, AssetAttrValueBooleanAbs>();
	}
	
	public void initDoubleAttrValueList()
	{
		doubleAttrValueList = new ConcurrentHashMap<Integer, AssetAttrValueDoubleAbs>();
	}
	
	public void initFloatAttrValueList()
	{
		floatAttrValueList = new ConcurrentHashMap<Integer, AssetAttrValueFloatAbs>();
	}
	
	public void initIntAttrValueList()
	{
		intAttrValueList = new ConcurrentHashMap<Integer, AssetAttrValueIntAbs>();
	}

	public void initOpcAttrValueList()
	{
		opcAttrValueList = new ConcurrentHashMap<Integer, AssetAttrValueOpcAbs>();
	}
	
	public void initPeriodicityAttrValueList()
	{
		periodicityAttrValueList = new ConcurrentHashMap<Integer, AssetAttrValuePeriodicityAbs>();
	}
	
	public void initTextAttrValueList()
	{
		textAttrValueList = new ConcurrentHashMap<Integer, AssetAttrValueTextAbs>();
	}	
	
	public void initComponentIdList()
	{
		componentIdList = new HashSet<Integer>();
	}
	
	/**
	 * The int is boxed to an Integer for the set, and a duplicate id is ignored.
	 */
	public void addComponentId(int componentId)
	{
		componentIdList.add(componentId);
	}
	
	public void removeComponentId(int componentId)
	{
		componentIdList.remove(componentId);
	}
	
	public void initAssetGroupIdList()
	{
		assetGroupIdList = new HashSet<Integer>();
	}
	
	/**
	 * Not called by the constructor, so getAssetStateIdList returns null until this or
	 * setAssetStateIdList has run.
	 */
	public void initAssetStateIdList()
	{
		assetStateIdList = new HashSet<Integer>();
	}
	
	public Set<Integer> getAssetStateIdList()
	{
		return assetStateIdList;
	}

	public void setAssetStateIdList(Set<Integer> assetStateIdList)
	{
		this.assetStateIdList = assetStateIdList;
	}
	
	public void addAssetGroupId(int assetGroupId)
	{
		assetGroupIdList.add(assetGroupId);
	}
	
	public void removeAssetGroupId(int assetGroupId)
	{
		assetGroupIdList.remove(assetGroupId);
	}
	
	public abstract void delete();
	
	public int getAssetId()
	{
		return assetId;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * No null or empty check, unlike the category name setter.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public long getPurchaseDate()
	{
		return purchaseDate;
	}

	public void setPurchaseDate(long purchaseDate)
	{
		this.purchaseDate = purchaseDate;
	}

	public long getProductionDate()
	{
		return productionDate;
	}

	public void setProductionDate(long productionDate)
	{
		this.productionDate = productionDate;
	}

	public double getPurchasePrice()
	{
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice)
	{
		this.purchasePrice = purchasePrice;
	}

	public String getPurchasePriceCurrency()
	{
		return purchasePriceCurrency;
	}

	public void setPurchasePriceCurrency(String purchasePriceCurrency)
	{
		this.purchasePriceCurrency = purchasePriceCurrency;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public int getParent()
	{
		return parent;
	}

	public void setParent(int parent)
	{
		this.parent = parent;
	}

	public int getAssetType()
	{
		return assetType;
	}

	public void setAssetType(int assetType)
	{
		this.assetType = assetType;
	}

	public int getAssetModel()
	{
		return assetModel;
	}

	public void setAssetModel(int assetModel)
	{
		this.assetModel = assetModel;
	}	

	/**
	 * Part of SortableItem; compareTo reads the sort order through this getter on both sides.
	 */
	@Override
	public int getSortOrder()
	{
		return sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;	
	}
	
	/**
	 * Orders by sortOrder alone. A null argument counts as smaller, so this returns 1. Otherwise
	 * sortOrder 3 against 5 gives -1, 5 against 3 gives 1, and 4 against 4 gives 0 even for
	 * different assets. Comparing with == and > instead of subtracting keeps extreme values, such
	 * as Integer.MIN_VALUE against 1, from overflowing into the wrong sign.
	 */
	@Override
	public int compareTo(SortableItem o)
	{
		if(o == null)
			return 1;		
		else
		{
			if(this.getSortOrder() == o.getSortOrder())
				return 0;
			else
				return this.getSortOrder() > o.getSortOrder() ? 1 : -1;
		}
	}
	
	/**
	 * Returns the set itself, not a copy, so changes made through it are changes to this asset.
	 */
	public Set<Integer> getComponentIdList()
	{
		return componentIdList;
	}

	/**
	 * Replaces the reference; addComponentId and removeComponentId then work on the passed set,
	 * and a null here makes them throw NullPointerException.
	 */
	public void setComponentIdList(Set<Integer> componentIdList)
	{
		this.componentIdList = componentIdList;
	}

	public Set<Integer> getAssetGroupIdList()
	{
		return assetGroupIdList;
	}

	public void setAssetGroupIdList(Set<Integer> assetGroupIdList)
	{
		this.assetGroupIdList = assetGroupIdList;
	}

	/**
	 * This attribute-map getter and the ones below it return the live ConcurrentHashMap, and the
	 * matching setters install the caller's map as-is.
	 */
	public ConcurrentMap<Integer, AssetAttrValueBearingAbs> getBearingAttrValueList()
	{
		return bearingAttrValueList;
	}

	public void setBearingAttrValueList(ConcurrentMap<Integer, AssetAttrValueBearingAbs> bearingAttrValueList)
	{
		this.bearingAttrValueList = bearingAttrValueList;
	}

	public ConcurrentMap<Integer, AssetAttrValueBooleanAbs> getBooleanAttrValueList()
	{
		return booleanAttrValueList;
	}

	public void setBooleanAttrValueList(ConcurrentMap<Integer, AssetAttrValueBooleanAbs> booleanAttrValueList)
	{
		this.booleanAttrValueList = booleanAttrValueList;
	}

	public ConcurrentMap<Integer, AssetAttrValueDoubleAbs> getDoubleAttrValueList()
	{
		return doubleAttrValueList;
	}

	public void setDoubleAttrValueList(ConcurrentMap<Integer, AssetAttrValueDoubleAbs> doubleAttrValueList)
	{
		this.doubleAttrValueList = doubleAttrValueList;
	}

	public ConcurrentMap<Integer, AssetAttrValueFloatAbs> getFloatAttrValueList()
	{
		return floatAttrValueList;
	}

	public void setFloatAttrValueList(ConcurrentMap<Integer, AssetAttrValueFloatAbs> floatAttrValueList)
	{
		this.floatAttrValueList = floatAttrValueList;
	}

	public ConcurrentMap<Integer, AssetAttrValueIntAbs> getIntAttrValueList()
	{
		return intAttrValueList;
	}

	public void setIntAttrValueList(ConcurrentMap<Integer, AssetAttrValueIntAbs> intAttrValueList)
	{
		this.intAttrValueList = intAttrValueList;
	}

	public ConcurrentMap<Integer, AssetAttrValueOpcAbs> getOpcAttrValueList()
	{
		return opcAttrValueList;
	}

	public void setOpcAttrValueList(ConcurrentMap<Integer, AssetAttrValueOpcAbs> opcAttrValueList)
	{
		this.opcAttrValueList = opcAttrValueList;
	}

	public ConcurrentMap<Integer, AssetAttrValuePeriodicityAbs> getPeriodicityAttrValueList()
	{
		return periodicityAttrValueList;
	}

	public void setPeriodicityAttrValueList(ConcurrentMap<Integer, AssetAttrValuePeriodicityAbs> periodicityAttrValueList)
	{
		this.periodicityAttrValueList = periodicityAttrValueList;
	}

	public ConcurrentMap<Integer, AssetAttrValueTextAbs> getTextAttrValueList()
	{
		return textAttrValueList;
	}

	public void setTextAttrValueList(ConcurrentMap<Integer, AssetAttrValueTextAbs> textAttrValueList)
	{
		this.textAttrValueList = textAttrValueList;
	}

	/**
	 * Builds a space-separated key/value line. Collections and attribute maps are shown only
	 * through Utils.integerSetToString of their ids or keys, so attribute values and event
	 * timestamps do not appear.
	 */
	@Override
	public String toString()
	{
		String str = "";
		str += " assetId: " + assetId;
		str += " name: " + name;
		str += " description: " + description;
		str += " purchaseDate: " + purchaseDate;
		str += " productionDate: " + productionDate;
		str += " purchasePrice: " + purchasePrice;
		str += " serialNumber: " + serialNumber;
		str += " purchasePriceCurrency: " + purchasePriceCurrency;
		str += " parent: " + parent;
		str += " assetType: " + assetType;
		str += " assetModel: " + assetModel;
		str += " sortOrder: " + sortOrder;
		str += " assetItemType: " + assetItemType.toString();
		str += " criticality: " + criticality;
		str += " infoMetaData: " + infoMetaData;
		str += " componentIdList: " + Utils.integerSetToString(componentIdList);
		str += " assetGroupIdList: " + Utils.integerSetToString(assetGroupIdList);
		str += " assetStateIdList: " + Utils.integerSetToString(assetStateIdList);
		str += " bearingAttrValueList: " + Utils.integerSetToString(bearingAttrValueList.keySet());
		str += " booleanAttrValueList: " + Utils.integerSetToString(booleanAttrValueList.keySet());
		str += " doubleAttrValueList: " + Utils.integerSetToString(doubleAttrValueList.keySet());
		str += " floatAttrValueList: " + Utils.integerSetToString(floatAttrValueList.keySet());
		str += " intAttrValueList: " + Utils.integerSetToString(intAttrValueList.keySet());
		str += " opcAttrValueList: " + Utils.integerSetToString(opcAttrValueList.keySet());
		str += " periodicityAttrValueList: " + Utils.integerSetToString(periodicityAttrValueList.keySet());
		str += " textAttrValueList: " + Utils.integerSetToString(textAttrValueList.keySet());
		str += " assetEventId2DateMap: " + Utils.integerSetToString(assetEventId2DateMap.keySet());
		
		return str;	
	}
	
	/**
	 * Subclasses define how fields are taken over from another asset, how the asset is removed and
	 * which JSON object stands for it.
	 */
	public abstract void copyInfo(AssetAbs source);
	
	public abstract Object toJson();
	
	/**
	 * Linear scan over the text attribute values that returns the first one whose class text
	 * attribute id matches, or null if none does. ConcurrentHashMap gives no iteration order, so
	 * if two values share the id, which one comes back is not fixed.
	 */
	public AssetAttrValueTextAbs getTextAttrValueByAssetClassTextAttrId(int assetClassTextAttrId)
	{
		for(AssetAttrValueTextAbs avt : textAttrValueList.values())
			if(avt.getAssetClassTextAttr() == assetClassTextAttrId)
				return avt;
		
		return null;
	}
	
	/**
	 * Same scan for boolean values. The Integer argument is unboxed with intValue(), so it must be
	 * non-null, or a NullPointerException is thrown before any comparison.
	 */
	public AssetAttrValueBooleanAbs getBooleanAttrValueByAssetClassBooleanAttrId(Integer assetClassBooleanAttrId)
	{
		for(AssetAttrValueBooleanAbs avb : booleanAttrValueList.values())
			if(avb.getAssetClassBooleanAttr() == assetClassBooleanAttrId.intValue())
				return avb;

		return null;
	}
	
	public Constants.AssetItemType getAssetItemType()
	{
		return assetItemType;
	}

	public int getCriticality() 
	{
		return criticality;
	}

	public void setCriticality(int criticality) 
	{
		this.criticality = criticality;
	}

	public String getInfoMetaData()
	{
		return infoMetaData;
	}

	public void setInfoMetaData(String infoMetaData)
	{
		this.infoMetaData = infoMetaData;
	}
}
