/*
 * Concrete asset model that adds JSON output and name ordering to the base class. toJson turns the
 * epoch-millisecond market date into text with the inherited sdfDate formatter and writes the
 * manufacturer as a bare int id. compareTo gives the natural order used when models are sorted.
 */
package com.lordalio.sysitems.asset;

import java.util.Date;

import org.json.simple.JSONObject;

public class AssetModel extends AssetModelAbs implements Comparable<AssetModelAbs> {

	private static final long serialVersionUID = -3068574099639137337L;

	public AssetModel(int customerId, int id, String name, String description, long marketDate,
			int assetManufacturer) {
		super(customerId, id, name, description, marketDate, assetManufacturer);
	}

	/**
	 * The manufacturer is written as its id only. A marketDate of 0 means unset and is written as
	 * an empty string, as Asset does with its dates.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("description", description);
		if (marketDate != 0) {
			// The text pattern comes from sdfDate in the base class, and changing that formatter
			// changes this field's JSON form.
			obj.put("marketDate", sdfDate.format(new Date(marketDate)));
		} else {
			obj.put("marketDate", "");
		}
		obj.put("assetManufacturer", assetManufacturer);
		return obj;
	}

	/**
	 * Orders by name only, so two models with the same name compare equal whatever their ids.
	 */
	@Override
	public int compareTo(AssetModelAbs o) {
		// A null argument or a null name on either side throws NullPointerException. The
		// comparison is case-sensitive, so "Zeta" sorts before "alpha".
		int ret = name.compareTo(o.getName());
		return ret;
	}
}
