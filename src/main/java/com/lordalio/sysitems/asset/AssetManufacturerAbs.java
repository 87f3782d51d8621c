/*
 * Abstract base for a per-customer asset manufacturer, holding an id, a name, an address, a
 * country and a set of asset model ids. The constructor stores the values unchecked and creates
 * the set empty. Subclasses supply the JSON form, deletion and copyInfo, and toString flattens
 * every field into one line.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class AssetManufacturerAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 8309526203518786067L;

	protected int id;
	protected String name;
	protected String address;
	protected String country;
	protected Set<Integer> assetModelIdList;

	/**
	 * No field is validated, so null strings are stored as given.
	 */
	public AssetManufacturerAbs(int customerId, int id, String name, String address, String country) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.address = address;
		this.country = country;
		initAssetModelIdList();
	}
	
	/**
	 * The model id set has no add or remove method here, so callers change it through the live set
	 * returned by the getter, or replace it with the setter.
	 */
	public void initAssetModelIdList() {
		this.assetModelIdList = new HashSet<Integer>();
	}

	public abstract Object toJson();
	
	public abstract void delete();

	public abstract void copyInfo(AssetManufacturerAbs item);
	
    public int getId() {return this.id;}
    public void setId(int id) {this.id = id;}
	
	public String getName() {return this.name;}
	public void setName(String name) {this.name = name;}
	
	public String getAddress() {return this.address;}
	public void setAddress(String address) {this.address = address;}

	public String getCountry() {return this.country;}
	public void setCountry(String country) {this.country = country;}
	
    public Set<Integer> getAssetModelIdList() {return this.assetModelIdList;}
    public void setAssetModelIdList(Set<Integer> assetModelIdList) {this.assetModelIdList = assetModelIdList;}
    
    @Override
    public String toString() {
        // Each label starts with a space, and the set is rendered by Utils.integerSetToString.
        String result = "";
        result += " id: " + this.id;
        result += " name: " + this.name;
        result += " address: " + this.address;
        result += " country: " + this.country;
        result += " assetModelIdList: " + Utils.integerSetToString(this.assetModelIdList);
        return result;
    }
}
