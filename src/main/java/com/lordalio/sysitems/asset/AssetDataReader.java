/*
 * Represents an asset of the data reader kind, adding a reader id and a reader type to the
 * inherited asset fields, and serializes it to JSON. toJson follows the chain from type to class,
 * category, model and manufacturer through optional maps and decides how much of it to pass to
 * toJSONAsset. It then appends the reader fields and id-set strings and, when a reader map is
 * given, nests each component reader's own JSON by recursing through getComponents.
 * toJsonWithAttributes adds the inherited attribute values to that same object.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AssetDataReader extends Asset implements Serializable {

	private static final long serialVersionUID = -5839885107378502123L;

	/**
	 * Reader-specific id, set only by the constructor or copyInfo, since there is no setter.
	 */
	protected int assetDataReaderId;
	
	protected int assetDataReaderType;
	
	public AssetDataReader(int customerId, int assetId, String name,
			String description, long purchaseDate, long productionDate,
			double purchasePrice, String serialNumber,
			String purchasePricecurrency, int parent, int assetType,
			int assetModel, int sortOrder, int assetDataReaderId, int assetDataReaderType, int criticality, String infoMetaData) {
		// The item type is fixed to DATAREADER here rather than taken from the caller.
		super(customerId, assetId, name, description, purchaseDate,
				productionDate, purchasePrice, serialNumber,
				purchasePricecurrency, parent, assetType, assetModel, sortOrder, Constants.AssetItemType.DATAREADER,criticality, infoMetaData);
		this.assetDataReaderId = assetDataReaderId;
		this.assetDataReaderType = assetDataReaderType;
	}

	public int getAssetDataReaderType() {
		return assetDataReaderType;
	}

	public void setAssetDataReaderType(int assetDataReaderType) {
		this.assetDataReaderType = assetDataReaderType;
	}

	public int getAssetDataReaderId() {
		return assetDataReaderId;
	}

	@Override
	public JSONObject toJson() {
		// With all maps null, toJSONAsset gets no related objects and no componentList is written.
		return toJson(null, null, null, null, null, null);
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson(
			Map<Integer, AssetDataReader> assetDataReaderMap
			,Map<Integer, AssetType> assetTypeMap
			,Map<Integer, AssetClass> assetClassMap
			,Map<Integer, AssetCategory> assetCategoryMap
			,Map<Integer, AssetManufacturer> assetManufacturerMap
			,Map<Integer, AssetModel> assetModelMap		
			) {
		JSONObject obj = null;
		// Related objects reach toJSONAsset only if type, class and category all resolve. If
		// assetModelMap is null, obj stays null and the fallback below is used. If the model is
		// missing or assetManufacturerMap is null, the chain is passed without manufacturer and
		// model. If the model resolves but the manufacturer does not, obj stays null and the
		// fallback is used as well.
		if (assetTypeMap!=null) {
			AssetType assetTypeObj = assetTypeMap.get(this.assetType);
			if (assetTypeObj!=null) {
				if (assetClassMap!=null) {
					AssetClass assetClassObj = assetClassMap.get(assetTypeObj.getAssetClassId());
					if (assetClassObj!=null) {
						if (assetCategoryMap!=null) {
							AssetCategory assetCategoryObj = assetCategoryMap.get(assetClassObj.getAssetCategoryId());
							if (assetCategoryObj!=null) {
								if (assetModelMap!=null) {
									AssetModel assetModelObj = assetModelMap.get(this.getAssetModel());
									if (assetModelObj!=null && assetManufacturerMap!=null) {
										AssetManufacturer assetManufacturerObj = assetManufacturerMap.get(assetModelObj.getAssetManufacturer());
										if (assetManufacturerObj!=null) {
											obj = toJSONAsset(assetTypeObj
													, assetClassObj
													, assetCategoryObj
													, assetManufacturerObj
													, assetModelObj);
										}
									} else {
										obj = toJSONAsset(assetTypeObj
												, assetClassObj
												, assetCategoryObj
												, null
												, null);
									}
								}
							}
						}
					}
				}
			}
		}
		// Any break in the lookup chain described above ends here, giving the bare asset JSON with
		// no related objects.
		if (obj==null) {
			obj = toJSONAsset(null
					, null
					, null
					, null
					, null);			
		}
		obj.put("assetDataReaderType", assetDataReaderType);
		obj.put("assetDataReaderId", assetDataReaderId);
		obj.put("componentIdList", Utils.integerSetToString(getComponentIdList()));
		obj.put("assetGroupIdList", Utils.integerSetToString(getAssetGroupIdList()));
		obj.put("assetStateIdList", Utils.integerSetToString(getAssetStateIdList()));
		// Each nested component calls toJson with the same maps, so it recurses further. The
		// component ids must therefore form no cycle, or the recursion overflows the stack.
		if (assetDataReaderMap != null) {
			JSONArray components = getComponents(assetDataReaderMap
					, assetTypeMap
					, assetClassMap
					, assetCategoryMap
					, assetManufacturerMap
					, assetModelMap );
			obj.put("componentList", components);
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJsonWithAttributes(Map<Integer, AssetDataReader> assetDataReaderMap,
			Map<Integer, AssetType> assetTypeMap, Map<Integer, AssetClass> assetClassMap,
			Map<Integer, AssetCategory> assetCategoryMap, Map<Integer, AssetManufacturer> assetManufacturerMap,
			Map<Integer, AssetModel> assetModelMap) {
		 
		JSONObject obj = toJson(assetDataReaderMap, assetTypeMap, assetClassMap, assetCategoryMap, assetManufacturerMap, assetModelMap);
		addAttributeValues(obj);
		return obj;
		
	}

	@SuppressWarnings("unchecked")
	private JSONArray getComponents(Map<Integer, AssetDataReader> assetDataReaderMap			
			,Map<Integer, AssetType> assetTypeMap
			,Map<Integer, AssetClass> assetClassMap
			,Map<Integer, AssetCategory> assetCategoryMap
			,Map<Integer, AssetManufacturer> assetManufacturerMap
			,Map<Integer, AssetModel> assetModelMap		
			) {
		List<AssetDataReader> comps = new ArrayList<AssetDataReader>();
		// Component ids that are not keys in assetDataReaderMap are skipped.
		for (Integer componentId : getComponentIdList()) {
			AssetDataReader reader = assetDataReaderMap.get(componentId);
			if (reader != null) {
				comps.add(reader);
			}
		}
		// Sorting by the readers' natural ordering makes the output order independent of the id
		// set's iteration order.
		Collections.sort(comps);
		JSONArray array = new JSONArray();
		for (AssetDataReader component : comps) {
			JSONObject obj = component.toJson(
					assetDataReaderMap, 
					assetTypeMap, 
					assetClassMap, 
					assetCategoryMap, 
					assetManufacturerMap, 
					assetModelMap);
			array.add(obj);
		}
		return array;
	}

	public void delete() {
		
	}

	/**
	 * The argument must be an AssetDataReader at run time, or the casts below throw
	 * ClassCastException. Fields not assigned here keep their current values, such as the ones
	 * given as criticality and infoMetaData at construction, and the ids.
	 */
	public void copyInfo(AssetAbs newAssetAbs) {
		this.name = newAssetAbs.getName();
		this.description = newAssetAbs.getDescription();
		this.purchaseDate = newAssetAbs.getPurchaseDate();
		this.productionDate = newAssetAbs.getProductionDate();
		this.purchasePrice = newAssetAbs.getPurchasePrice();
		this.serialNumber = newAssetAbs.getSerialNumber();
		this.purchasePriceCurrency = newAssetAbs.getPurchasePriceCurrency();
		this.parent = newAssetAbs.getParent();
		this.assetType = newAssetAbs.getAssetType();
		this.assetModel = newAssetAbs.getAssetModel();
		this.sortOrder = newAssetAbs.getSortOrder();
		this.assetDataReaderId = ((AssetDataReader)newAssetAbs).getAssetDataReaderId();
		this.assetDataReaderType = ((AssetDataReader)newAssetAbs).getAssetDataReaderType();
		
	}

}
