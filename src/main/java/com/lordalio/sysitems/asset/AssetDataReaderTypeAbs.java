/*
 * Abstract base for a per-customer data reader type, holding an id, a name, a description, and two
 * id sets: one of assets and one of asset sensors. The constructor stores the fields without
 * checks and creates both sets empty. Subclasses supply the JSON form, deletion and copyInfo.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class AssetDataReaderTypeAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = -8025832310858548825L;

	protected int id;
	protected String name;
	protected String description;
	protected Set<Integer> assetIdList;
	protected Set<Integer> assetSensorIdList;

    /**
     * Nothing is validated, so a null name or description is stored and shows as "null" in
     * toString. There is no setId, so the id is fixed here.
     */
    public AssetDataReaderTypeAbs(int customerId, int id, String name, String description) {
        super(customerId);
	    this.id = id;
        this.name = name;
        this.description = description;
        initAssetIdList();
	    initAssetSensorIdList();
    }
   
    public void initAssetSensorIdList() {
    	this.assetSensorIdList = new HashSet<Integer>();
    }

    public abstract Object toJson();
    
    public abstract void delete();

    public abstract void copyInfo(AssetDataReaderTypeAbs item);

    public String getName() {return this.name;}
    public void setName(String name) {this.name = name;}

    public String getDescription() {return this.description;}
    public void setDescription(String description) {this.description = description;}

    public int getId() {return this.id;}

    /**
     * Returns the live set, and the setter stores the reference it is given.
     */
    public Set<Integer> getAssetIdList() {return this.assetIdList;}
    public void setAssetIdList(Set<Integer> assetIdList) {this.assetIdList = assetIdList;}
    
    public void initAssetIdList() {this.assetIdList = new HashSet<Integer>();}
    
    /**
     * The ids are autoboxed, so duplicates are ignored and removing an absent id is a no-op. The
     * sensor set has no add method here; it changes only through its getter or setter.
     */
    public void addAssetId(int assetId) {this.assetIdList.add(assetId);}
    public void removeAssetId(int assetId) {this.assetIdList.remove(assetId);}
    
    public Set<Integer> getAssetSensorIdList() {return this.assetSensorIdList;}
    public void setAssetSensorIdList(Set<Integer> assetSensorIdList) {this.assetSensorIdList = assetSensorIdList;}
    
    @Override
    public String toString() {
        // Builds one line by concatenation, with each set rendered by Utils.integerSetToString.
        String result = "";
        result += " id: " + this.id;
        result += " name: " + this.name;
        result += " description: " + this.description;
        result += " assetIdList: " + Utils.integerSetToString(this.assetIdList);
        result += " assetSensorIdList: " + Utils.integerSetToString(this.assetSensorIdList);
        return result;
    }
}
