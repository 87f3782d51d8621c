/*
 * Turns an asset into JSON for clients. toJSONAsset writes the asset's own fields, plus ids and
 * names of its category, class, type, manufacturer and model when those objects are passed in. A
 * set of protected helpers adds the typed attribute values. The attribute maps, dates and the
 * sdfDate formatter come from the base class. Each helper reads those maps, copies the values into
 * a list, sorts it by the values' natural ordering and writes the result into the JSONObject it is
 * given. Nothing in this class calls the helpers, so subclasses choose which ones to use.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.asset.attribute.AssetAttrValueAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearing;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearingAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBoolean;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBooleanAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDouble;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDoubleAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloat;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloatAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueInt;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueIntAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpc;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpcAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicity;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicityAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueText;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueTextAbs;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/* 
 * Class represent Asset in the user's fleet
 * */
public abstract class Asset extends AssetAbs {

	private static final long serialVersionUID = -6368544509356253474L;

	/**
	 * Passes every argument to AssetAbs unchanged; the class is abstract, so only subclasses
	 * construct assets.
	 */
	public Asset(int customerId, int assetId, String name, String description,
			long purchaseDate, long productionDate, double purchasePrice,
			String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder,
			Constants.AssetItemType assetItemType, int criticality,
			String infoMetaData) {
		super(customerId, assetId, name, description, purchaseDate,
				productionDate, purchasePrice, serialNumber,
				purchasePriceCurrency, parent, assetType, assetModel,
				sortOrder, assetItemType, criticality, infoMetaData);
	}

	/**
	 * Puts all eight typed attribute maps into one list and sorts it as a whole, so attributes of
	 * different kinds are interleaved by their shared ordering rather than grouped by kind. When
	 * the asset has no attributes at all, no attrList key is written.
	 */
	protected void addAttributeValues(JSONObject obj) {
		List<AssetAttrValueAbs> attrValueList = new ArrayList<AssetAttrValueAbs>();
		attrValueList.addAll(getBearingAttrValueList().values());
		attrValueList.addAll(getBooleanAttrValueList().values());
		attrValueList.addAll(getDoubleAttrValueList().values());
		attrValueList.addAll(getFloatAttrValueList().values());
		attrValueList.addAll(getIntAttrValueList().values());
		attrValueList.addAll(getOpcAttrValueList().values());
		attrValueList.addAll(getPeriodicityAttrValueList().values());
		attrValueList.addAll(getTextAttrValueList().values());

		Collections.sort(attrValueList);
		if (!attrValueList.isEmpty()) {
			JSONArray array = new JSONArray();
			// Each element is cast to its concrete class before toJson is called; an element that
			// is none of the eight classes is left out of the array.
			for (AssetAttrValueAbs attr : attrValueList) {
				if (attr instanceof AssetAttrValueBearing) {
					array.add(((AssetAttrValueBearing) attr).toJson());
				} else if (attr instanceof AssetAttrValueBoolean) {
					array.add(((AssetAttrValueBoolean) attr).toJson());
				} else if (attr instanceof AssetAttrValueDouble) {
					array.add(((AssetAttrValueDouble) attr).toJson());
				} else if (attr instanceof AssetAttrValueFloat) {
					array.add(((AssetAttrValueFloat) attr).toJson());
				} else if (attr instanceof AssetAttrValueInt) {
					array.add(((AssetAttrValueInt) attr).toJson());
				} else if (attr instanceof AssetAttrValueOpc) {
					array.add(((AssetAttrValueOpc) attr).toJson());
				} else if (attr instanceof AssetAttrValuePeriodicity) {
					array.add(((AssetAttrValuePeriodicity) attr).toJson());
				} else if (attr instanceof AssetAttrValueText) {
					array.add(((AssetAttrValueText) attr).toJson());
				}
			}
			obj.put("attrList", array);
		}
	}

	/**
	 * Writes two keys: the id list built from the map's key set, and an array of the values' JSON
	 * sorted by their natural ordering. Unlike addAttributeValues, both keys are written even for
	 * an empty map.
	 */
	protected void addBearingAttributesToJson(JSONObject obj) {

		obj.put("bearingAttrValueIdList",
				Utils.integerSetToString(getBearingAttrValueList().keySet()));
		JSONArray bearingAttrValues = new JSONArray();
		List<AssetAttrValueBearingAbs> attrBearingValues = new ArrayList<AssetAttrValueBearingAbs>(
				getBearingAttrValueList().values());
		// Sorting makes the array order independent of the map's iteration order.
		Collections.sort(attrBearingValues);
		for (AssetAttrValueBearingAbs abv : attrBearingValues) {
			bearingAttrValues.add(abv.toJson());
		}
		obj.put("bearingAttrValueList", bearingAttrValues);
	}

	/**
	 * Boolean counterpart of the bearing helper, writing booleanAttrValueIdList and
	 * booleanAttrValueList.
	 */
	protected void addBooleanAttributesToJson(JSONObject obj) {
		obj.put("booleanAttrValueIdList",
				Utils.integerSetToString(getBooleanAttrValueList().keySet()));
		JSONArray booleanAttrValues = new JSONArray();
		List<AssetAttrValueBooleanAbs> attrBooleanValues = new ArrayList<AssetAttrValueBooleanAbs>(
				getBooleanAttrValueList().values());
		Collections.sort(attrBooleanValues);
		for (AssetAttrValueBooleanAbs abv : attrBooleanValues) {
			booleanAttrValues.add(abv.toJson());
		}
		obj.put("booleanAttrValueList", booleanAttrValues);
	}

	/**
	 * Double counterpart, writing doubleAttrValueIdList and doubleAttrValueList.
	 */
	protected void addDoubleAttributesToJson(JSONObject obj) {
		obj.put("doubleAttrValueIdList",
				Utils.integerSetToString(getDoubleAttrValueList().keySet()));
		JSONArray doubleAttrValues = new JSONArray();
		List<AssetAttrValueDoubleAbs> attrDoubleValues = new ArrayList<AssetAttrValueDoubleAbs>(
				getDoubleAttrValueList().values());
		Collections.sort(attrDoubleValues);
		for (AssetAttrValueDoubleAbs abv : attrDoubleValues) {
			doubleAttrValues.add(abv.toJson());
		}
		obj.put("doubleAttrValueList", doubleAttrValues);
	}

	/**
	 * Float counterpart, writing floatAttrValueIdList and floatAttrValueList.
	 */
	protected void addFloatAttributesToJson(JSONObject obj) {
		obj.put("floatAttrValueIdList",
				Utils.integerSetToString(getFloatAttrValueList().keySet()));
		JSONArray floatAttrValues = new JSONArray();
		List<AssetAttrValueFloatAbs> attrFloatValues = new ArrayList<AssetAttrValueFloatAbs>(
				getFloatAttrValueList().values());
		Collections.sort(attrFloatValues);
		for (AssetAttrValueFloatAbs abv : attrFloatValues) {
			floatAttrValues.add(abv.toJson());
		}
		obj.put("floatAttrValueList", floatAttrValues);
	}

	/**
	 * Int counterpart, writing intAttrValueIdList and intAttrValueList.
	 */
	protected void addIntAttributesToJson(JSONObject obj) {
		obj.put("intAttrValueIdList",
				Utils.integerSetToString(getIntAttrValueList().keySet()));
		JSONArray intAttrValues = new JSONArray();
		List<AssetAttrValueIntAbs> attrIntValues = new ArrayList<AssetAttrValueIntAbs>(
				getIntAttrValueList().values());
		Collections.sort(attrIntValues);
		for (AssetAttrValueIntAbs abv : attrIntValues) {
			intAttrValues.add(abv.toJson());
		}
		obj.put("intAttrValueList", intAttrValues);
	}

	/**
	 * Opc counterpart, writing opcAttrValueIdList and opcAttrValueList.
	 */
	protected void addOpcAttributesToJson(JSONObject obj) {
		obj.put("opcAttrValueIdList",
				Utils.integerSetToString(getOpcAttrValueList().keySet()));
		JSONArray opcAttrValues = new JSONArray();
		List<AssetAttrValueOpcAbs> attrOpcValues = new ArrayList<AssetAttrValueOpcAbs>(
				getOpcAttrValueList().values());
		Collections.sort(attrOpcValues);
		for (AssetAttrValueOpcAbs abv : attrOpcValues) {
			opcAttrValues.add(abv.toJson());
		}
		obj.put("opcAttrValueList", opcAttrValues);
	}

	/**
	 * Periodicity counterpart, writing periodicityAttrValueIdList and periodicityAttrValueList.
	 */
	protected void addPeriodicityAttributesToJson(JSONObject obj) {
		obj.put("periodicityAttrValueIdList",
				Utils.integerSetToString(getPeriodicityAttrValueList().keySet()));
		JSONArray periodicityAttrValues = new JSONArray();
		List<AssetAttrValuePeriodicityAbs> attrPeriodicityValues = new ArrayList<AssetAttrValuePeriodicityAbs>(
				getPeriodicityAttrValueList().values());
		Collections.sort(attrPeriodicityValues);
		for (AssetAttrValuePeriodicityAbs abv : attrPeriodicityValues) {
			periodicityAttrValues.add(abv.toJson());
		}
		obj.put("periodicityAttrValueList", periodicityAttrValues);
	}

	/**
	 * Text counterpart, writing textAttrValueIdList and textAttrValueList.
	 */
	protected void addTextAttributesToJson(JSONObject obj) {
		obj.put("textAttrValueIdList",
				Utils.integerSetToString(getTextAttrValueList().keySet()));
		JSONArray textAttrValues = new JSONArray();
		List<AssetAttrValueTextAbs> attrTextValues = new ArrayList<AssetAttrValueTextAbs>(
				getTextAttrValueList().values());
		Collections.sort(attrTextValues);
		for (AssetAttrValueTextAbs abv : attrTextValues) {
			textAttrValues.add(abv.toJson());
		}
		obj.put("textAttrValueList", textAttrValues);
	}

	/**
	 * Passes null for every related object, so the result carries assetTypeId and assetModelId but
	 * no names and no category, class or manufacturer keys.
	 */
	public JSONObject toJSONAsset() {
		return toJSONAsset(null, null, null, null, null);
	}

	public JSONObject toJSONAsset(AssetType assetTypeObj,
			AssetClass assetClassObj, AssetCategory assetCategoryObj,
			AssetManufacturer assetManufacturerObj, AssetModel assetModelObj) {
		JSONObject obj = new JSONObject();
		obj.put("id", assetId);
		obj.put("assetId", assetId);
		obj.put("name", name);
		obj.put("description", description);
		// A zero date means unset and is written as an empty string. For example, purchaseDate 0
		// gives "purchaseDate": "", while any other value is formatted with sdfDate.
		if (purchaseDate != 0) {
			obj.put("purchaseDate", sdfDate.format(new Date(purchaseDate)));
		} else {
			obj.put("purchaseDate", "");
		}
		if (productionDate != 0) {
			obj.put("productionDate",
					sdfDate.format(new Date(productionDate)));
		} else {
			obj.put("productionDate", "");
		}
		obj.put("purchasePrice", purchasePrice);
		obj.put("serialNumber", serialNumber);
		obj.put("purchasePriceCurrency", purchasePriceCurrency);
		obj.put("parent", parent);
		// Category and class ids come only from the passed objects, so without them neither id nor
		// name appears; the type and model ids below always come from the asset's own fields.
		if (assetCategoryObj != null) {
			obj.put("assetCategoryId", assetCategoryObj.getId());
			obj.put("assetCategoryName", assetCategoryObj.getName());
		}
		if (assetClassObj != null) {
			obj.put("assetClassId", assetClassObj.getId());
			obj.put("assetClassName", assetClassObj.getName());
		}
		obj.put("assetTypeId", assetType);
		if (assetTypeObj != null) {
			obj.put("assetTypeName", assetTypeObj.getName());
		}
		// Manufacturer id and name are likewise written only when that object is given.
		if (assetManufacturerObj != null) {
			obj.put("assetManufacturerId", assetManufacturerObj.getId());
			obj.put("assetManufacturerName", assetManufacturerObj.getName());
		}
		if (assetModelObj != null) {
			obj.put("assetModelName", assetModelObj.getName());
		}
		obj.put("assetModelId", assetModel);
		obj.put("sortOrder", sortOrder);
		// Written as the enum's string form rather than as the constant itself.
		obj.put("assetItemType", assetItemType.toString());
		obj.put("criticality", criticality);
		obj.put("infoMetaData", infoMetaData);
		// Only the event ids are written, as the string form of the key set; the dates held in the
		// map are not included.
		obj.put("assetEventId2DateMap",
                Utils.integerSetToString(getAssetEventId2DateMap().keySet()));
		return obj;
	}

}
