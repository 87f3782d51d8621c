/*
 * Concrete asset manufacturer that adds JSON output, name ordering and in-place info copying to
 * the base class. toJson writes the manufacturer's own fields plus its model ids as one string,
 * and the models themselves are never embedded. compareTo sorts by name with null names placed
 * last, so a sorted collection is read in alphabetical order. copyInfo refreshes the editable
 * fields from another instance while the object keeps its identity and its links to models.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.utils.Utils;

import java.util.Comparator;

import org.json.simple.JSONObject;

public class AssetManufacturer extends AssetManufacturerAbs implements Comparable<AssetManufacturerAbs> {

	private static final long serialVersionUID = 5322714194960243126L;

	public AssetManufacturer(int customerId, int id, String name, String address, String country) {
		super(customerId, id, name, address, country);
	}

	/**
	 * Only the model ids are written; the models themselves are added by the caller (see
	 * CustomerDataManager.getAssetManufacturersTree).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("address", address);
		obj.put("country", country);
		// The id set is flattened by Utils.integerSetToString into a single string value, not a
		// JSON array, so readers must parse it with that helper's format.
		obj.put("assetModelIdList", Utils.integerSetToString(getAssetModelIdList()));
		return obj;
	}

	@Override
	public void delete() {
	}

	/**
	 * A null argument sorts before this one; null names sort after non-null names and equal to
	 * each other.
	 */
	@Override
	public int compareTo(AssetManufacturerAbs o) {
		if (o == null) {
			return 1;
		}
		// Natural String order is case-sensitive. For example, "Bolt" sorts before "acme" because
		// 'B' (66) is less than 'a' (97), and "acme" compared with a null name gives a negative
		// result.
		return Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(getName(), o.getName());
	}

	/**
	 * Copies name, address and country; the id and the model id set are kept.
	 */
	@Override
	public void copyInfo(AssetManufacturerAbs newAssetManufacturerAbs) {
		this.name = newAssetManufacturerAbs.getName();
		this.address = newAssetManufacturerAbs.getAddress();
		this.country = newAssetManufacturerAbs.getCountry();
	}

}
