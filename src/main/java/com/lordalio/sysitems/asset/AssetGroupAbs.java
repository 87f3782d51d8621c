/*
 * Abstract base for a per-customer asset group, holding an id, a name, a parent group id, and two
 * id sets: one of assets and one of groups. The constructor stores the values unchecked and
 * creates both sets empty, so the add and remove methods work at once. Subclasses supply the JSON
 * form, deletion and copyInfo. The sets are exposed live through their getters.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class AssetGroupAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 3664079836364189184L;

	protected int id;
	protected String name;
	/**
	 * A plain int, stored without any check that the referenced group exists.
	 */
	protected int parentGroup;
	protected Set<Integer> assetIdList;
	/**
	 * Changed through addAssetGroupId and removeAssetGroupId. Like assetIdList, it ignores
	 * duplicates because it is a HashSet.
	 */
	protected Set<Integer> assetGroupsIdList;

	public AssetGroupAbs(int customerId, int id, String name, int parentGroup) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.parentGroup = parentGroup;
		initAssetIdList();
		initAssetGroupsIdList();
	}

    public void initAssetGroupsIdList() {
    	this.assetGroupsIdList = new HashSet<Integer>();
    }

	public void initAssetIdList() {
		this.assetIdList = new HashSet<Integer>();
	}

	public abstract Object toJson();
	
	public abstract void delete();

	public abstract void copyInfo(AssetGroupAbs item);

	public int getId() {return this.id;}
	public void setId(int id) {this.id = id;}
    
	public String getName() {return this.name;}
	public void setName(String name) {this.name = name;}
	
    public int getParentGroup() {return this.parentGroup;}
    public void setParentGroup(int parentGroup) {this.parentGroup = parentGroup;}
    
	public Set<Integer> getAssetIdList() {return this.assetIdList;}
	public void setAssetIdList(Set<Integer> assetIdList) {this.assetIdList = assetIdList;}

	public Set<Integer> getAssetGroupsIdList() {return this.assetGroupsIdList;}
	public void setAssetGroupsIdList(Set<Integer> assetGroupsIdList) {this.assetGroupsIdList = assetGroupsIdList;}
	
    /**
     * The ids are autoboxed, so adding one twice keeps a single entry and removing an absent id
     * does nothing.
     */
    public void addAssetId(int assetId) {this.assetIdList.add(assetId);}
	public void removeAssetId(int assetId) {this.assetIdList.remove(assetId);}
	
	public void addAssetGroupId(int assetGroupId) {this.assetGroupsIdList.add(assetGroupId);}
	public void removeAssetGroupId(int assetGroupId) {this.assetGroupsIdList.remove(assetGroupId);}
	
	@Override
	public String toString() {
		// Writes the sets itself instead of using Utils. Each id is followed by "-", so {3, 7}
		// becomes "3-7-" in HashSet iteration order, which need not be sorted. A null set throws
		// when the loop starts.
		StringBuilder sb = new StringBuilder();
		sb.append(" id: ").append(this.id);
		sb.append(" name: ").append(this.name);
		sb.append(" parentGroup: ").append(this.parentGroup);
		sb.append(" assetIdList: "); 
			for (Integer i : this.assetIdList) {sb.append(i).append("-");}
		sb.append(" assetGroupsIdList: "); 
			for (Integer i : this.assetGroupsIdList) {sb.append(i).append("-");}
		return sb.toString(); 
	}
}
