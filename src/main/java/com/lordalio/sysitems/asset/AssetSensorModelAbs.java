/*
 * Abstract base for a per-customer asset sensor model, holding an id, a name, a description, two
 * int values (technique and hardId), and three id sets: one of sensors, one of dynamic
 * capabilities and one of static capabilities. The constructor stores the scalars unchecked and
 * then creates all three sets empty. Each public init method can later reset its set to a new
 * empty one. Subclasses only need to supply toJson, and toString renders the sets through
 * Utils.integerSetToString.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class AssetSensorModelAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 259460599088465830L;

	protected int id;
	protected String name;
	protected String description;
	/**
	 * Both are plain ints, stored and returned without any range check.
	 */
	protected int technique;
	protected int hardId;
    
	/**
	 * None of the three sets has add or remove methods here. Callers change them through the live
	 * set returned by a getter or replace them with a setter.
	 */
	protected Set<Integer> assetSensorIdList;
	protected Set<Integer> assetSensorModelDynamicCapabilityIdList;
	protected Set<Integer> assetSensorModelStaticCapabilityIdList;
	
	/**
	 * The three init calls must stay in the constructor. Without them the sets would be null, and
	 * toString would pass null to Utils.integerSetToString.
	 */
	public AssetSensorModelAbs(int customerId, int id, String name, String description, int technique, int hardId) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.description = description;
		this.technique = technique;
		this.hardId = hardId;
	    initAssetSensorIdList();
        initAssetSensorModelDynamicCapabilityIdList();
        initAssetSensorModelStaticCapabilityIdList();
	}

    /**
     * Replaces the set with a new empty one, so any ids it held before are dropped.
     */
    public void initAssetSensorModelDynamicCapabilityIdList() {
    	this.assetSensorModelDynamicCapabilityIdList = new HashSet<Integer>();
    }

    public void initAssetSensorModelStaticCapabilityIdList() {
    	this.assetSensorModelStaticCapabilityIdList = new HashSet<Integer>();
    }

	public abstract Object toJson();

    public String getName() {return this.name;}
    public void setName(String name) {this.name = name;}
    
    public String getDescription() {return this.description;}
    public void setDescription(String description) {this.description = description;}

	public int getTechnique() {return this.technique;}
	public void setTechnique(int technique) {this.technique = technique;}

    public Set<Integer> getAssetSensorIdList() {return this.assetSensorIdList;}
    /**
     * The set is stored as the sensor id set, live and uncopied.
     */
    public void setAssetSensorIdList(Set<Integer> assetSensorIdList) {this.assetSensorIdList = assetSensorIdList;}

    public int getId() {return this.id;}
    
    public int getHardId() {return this.hardId;}
    public void setHardId(int hardId) {this.hardId = hardId;}

    /**
     * Returns the live set, and the setter stores the reference it is given.
     */
    public Set<Integer> getAssetSensorModelDynamicCapabilityIdList() {return this.assetSensorModelDynamicCapabilityIdList;}
    public void setAssetSensorModelDynamicCapabilityIdList(Set<Integer> assetSensorModelDynamicCapabilityIdList) {this.assetSensorModelDynamicCapabilityIdList = assetSensorModelDynamicCapabilityIdList;}

    public Set<Integer> getAssetSensorModelStaticCapabilityIdList() {return this.assetSensorModelStaticCapabilityIdList;}
    public void setAssetSensorModelStaticCapabilityIdList(Set<Integer> assetSensorModelStaticCapabilityIdList) {this.assetSensorModelStaticCapabilityIdList = assetSensorModelStaticCapabilityIdList;}

    /**
     * Called by the constructor, and can be called later to clear the sensor ids by replacing the
     * set.
     */
    public void initAssetSensorIdList() {this.assetSensorIdList = new HashSet<Integer>();}

    @Override
    public String toString() {
        // Concatenates the scalar fields, then the three sets in the same order the constructor
        // creates them.
        String result = "";
        result += " id: " + this.id;
        result += " name: " + this.name;
        result += " description: " + this.description;
        result += " technique: " + this.technique;
        result += " hardId: " + this.hardId;
        result += " assetSensorIdList: " + Utils.integerSetToString(this.assetSensorIdList);
        result += " assetSensorModelDynamicCapabilityIdList: " + Utils.integerSetToString(this.assetSensorModelDynamicCapabilityIdList);
        result += " assetSensorModelStaticCapabilityIdList: " + Utils.integerSetToString(this.assetSensorModelStaticCapabilityIdList);
        return result;
    }
}
