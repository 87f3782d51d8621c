/*
 * Represents a named asset group with a parent group and serializes its id, name, parent and its
 * two id sets to JSON.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.utils.Utils;

import java.util.Comparator;

import org.json.simple.JSONObject;

public class AssetGroup extends
		AssetGroupAbs implements Comparable<AssetGroupAbs> {

	private static final long serialVersionUID = 1119136246916748163L;

	public AssetGroup(
			int customerId,
			int id, 
			String name, 
			int parentGroup) {
		super(customerId, id, name, parentGroup);
	}

	@Override
	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("parentGroup", parentGroup);
		obj.put("assetIdList", Utils.integerSetToString(getAssetIdList()));
		obj.put("assetGroupsIdList", Utils.integerSetToString(getAssetGroupsIdList()));
		return obj;
	}

	/**
	 * A null other sorts this after the other; null names sort after non-null names and equal to
	 * each other; otherwise ordering is by name.
	 */
	@Override
	public int compareTo(AssetGroupAbs o) {
		if (o == null) {
			return 1;
		}
		return Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(getName(), o.getName());
	}
	
	public void delete() {
	}

	/**
	 * Copies only name and parent group, so the id, customer and both id sets stay as they are.
	 */
	public void copyInfo(AssetGroupAbs newAssetGroupAbs) {
		this.name = newAssetGroupAbs.getName();
		this.parentGroup = newAssetGroupAbs.getParentGroup();
	}

}
