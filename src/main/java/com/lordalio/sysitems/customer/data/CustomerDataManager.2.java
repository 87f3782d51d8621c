package com.lordalio.sysitems.customer.data;

import com.lordalio.data.repo.AssetCategoryRepo;
import com.lordalio.sysitems.asset.Asset;
import com.lordalio.sysitems.asset.AssetCategory;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetGroup;
import com.lordalio.sysitems.asset.AssetManufacturer;
import com.lordalio.sysitems.asset.AssetModel;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetType;
import com.lordalio.sysitems.asset.attribute.AssetClassBearingAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassBooleanAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassDoubleAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassFloatAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassIntAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassPeriodicityAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassTextAttr;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.bearing.BearingManufacturer;
import com.lordalio.sysitems.bearing.BearingRef;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.data.utils.AssetGroupTreeUtils;
import com.lordalio.sysitems.customer.data.utils.AssetUtils;
import com.lordalio.sysitems.customer.data.utils.AttrUtils;
import com.lordalio.sysitems.utils.AssetNameComparator;
import com.lordalio.sysitems.utils.Constants;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Read-only views over customerDataContainer and assetCategoryRepo. Almost every method
 * dereferences one of them, so both must be set before any call. Each list method builds a new
 * ArrayList from map values, so sorting it never reorders or alters the maps.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {
    private CustomerDataContainer		customerDataContainer;

    private AssetCategoryRepo			assetCategoryRepo;

    // Asset Categories
    public JSONArray getAssetCategoriesJson() {
        final Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        final JSONArray array = new JSONArray();
        for (final AssetCategory item : getAssetCategoryRepo().listAll()) {
            // Categories are read through getAssetCategoryRepo() here, while the other methods use
            // the field directly.
            array.add(item.toJson(assetClassMap));
        }
        return array;
    }

    public AssetCategory getAssetCategoryById(int assetCategoryId) {
        return assetCategoryRepo.fetch(assetCategoryId);
    }

    public String getAssetGroupTree() {
        return this.getAssetGroupTreeJson().toString();
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetGroupTreeJson() {
        final JSONArray tree = new JSONArray();
        final Map<Integer, AssetGroup> id2AssetGroup = customerDataContainer.getAssetGroupMap();
        // Only first-level groups are sorted here. The nested levels are built from the full id
        // map for each root.
        final List<AssetGroup> firstLevel = AssetGroupTreeUtils.getFirstLevel(id2AssetGroup);
        Collections.sort(firstLevel);
        for (final AssetGroup ag : firstLevel) {
            final JSONObject aObj = AssetGroupTreeUtils.getAssetGroupTree(ag, id2AssetGroup);
            tree.add(aObj);
        }
        return tree;
    }

    // Asset Classes
    @SuppressWarnings("unchecked")
    public String getAssetClasses() {
        return this.getAssetClassesJSon().toString();
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetClassesJSon() {
        final List<AssetClass> list = getAssetClassList();
        final JSONArray array = new JSONArray();
        for (final AssetClass item : list) {
            // Categories come from the repository, while types and every attribute map come from
            // the container. The same eleven maps are passed for every class.
            array.add(item.toJson(this.assetCategoryRepo.getMap(),
                    customerDataContainer.getAssetTypeMap(),
                    customerDataContainer.getAssetClassBearingAttrMap(),
                    customerDataContainer.getAssetClassBooleanAttrMap(),
                    customerDataContainer.getAssetClassDoubleAttrMap(),
                    customerDataContainer.getAssetClassFloatAttrMap(),
                    customerDataContainer.getAssetClassIntAttrMap(),
                    customerDataContainer.getAssetClassOpcAttrMap(),
                    customerDataContainer.getAssetClassOpcAttrDetMap(),
                    customerDataContainer.getAssetClassPeriodicityAttrMap(),
                    customerDataContainer.getAssetClassTextAttrMap()));
        }
        return array;
    }

    public JSONArray getAssetClassesByCategoryIdJSon(final int assetCategoryId) {
        final JSONArray array = new JSONArray();
        final AssetCategory category = this.assetCategoryRepo.fetch(assetCategoryId);
        // An unknown category gives an empty array, not null.
        if (category == null) { return array; }
        final List<AssetClass> list = new ArrayList<AssetClass>();
        // Every class id listed in the category must exist in the container's class map. A missing
        // id adds null to the list, and the toJson call below then throws NullPointerException.
        for (final Integer classId : category.getAssetClassIdList()) {
            list.add(this.getAssetClassById(classId));
        }

        for (final AssetClass item : list) {
            array.add(item.toJson(this.assetCategoryRepo.getMap(),
                    customerDataContainer.getAssetTypeMap(),
                    customerDataContainer.getAssetClassBearingAttrMap(),
                    customerDataContainer.getAssetClassBooleanAttrMap(),
                    customerDataContainer.getAssetClassDoubleAttrMap(),
                    customerDataContainer.getAssetClassFloatAttrMap(),
                    customerDataContainer.getAssetClassIntAttrMap(),
                    customerDataContainer.getAssetClassOpcAttrMap(),
                    customerDataContainer.getAssetClassOpcAttrDetMap(),
                    customerDataContainer.getAssetClassPeriodicityAttrMap(),
                    customerDataContainer.getAssetClassTextAttrMap()));
        }

        return array;
    }

    public List<AssetClass> getAssetClassList() {
        final List<AssetClass> array = new ArrayList<AssetClass>();
        array.addAll(customerDataContainer.getAssetClassMap().values());
        // Natural ordering of AssetClass. getAssetClassTree and getAssetClassesJSon depend on it
        // for their output order.
        Collections.sort(array);
        return array;
    }

    public AssetClass getAssetClassById(int assetClassId) {
        // Returns null for an unknown id.
        return customerDataContainer.getAssetClassMap().get(assetClassId);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetClassTree() {
        final JSONArray tree = new JSONArray();
        final Map<Integer, AssetClass> id2AssetClass = customerDataContainer.getAssetClassMap();
        final List<AssetClass> assetClasses = new ArrayList<AssetClass>();
        assetClasses.addAll(id2AssetClass.values());
        Collections.sort(assetClasses);

        for (final AssetClass ac : assetClasses) {
            // The class's own JSON is extended with one array per kind of id list. Each array is
            // resolved through the matching container map.
            final JSONObject aObj = ac.toJson();
            // Asset Type List
            aObj.put("assetTypeList", AssetUtils.integerAssetTypeListToJson(ac.getAssetTypesIdList(),
                    customerDataContainer.getAssetTypeMap()));
            // Bearing Attr List
            aObj.put("bearingAttrList", AttrUtils.integerBearingAttrListToJson(ac.getBearingAttrIdList(),
                    customerDataContainer.getAssetClassBearingAttrMap()));
            // Boolean Attr List
            aObj.put("booleanAttrList", AttrUtils.integerBooleanAttrListToJson(ac.getBooleanAttrIdList(),
                    customerDataContainer.getAssetClassBooleanAttrMap()));
            // Double Attr List
            aObj.put("doubleAttrList", AttrUtils.integerDoubleAttrListToJson(ac.getDoubleAttrIdList(),
                    customerDataContainer.getAssetClassDoubleAttrMap()));
            // Float Attr List
            aObj.put("floatAttrList", AttrUtils.integerFloatAttrListToJson(ac.getFloatAttrIdList(),
                    customerDataContainer.getAssetClassFloatAttrMap()));
            // Int Attr List
            aObj.put("intAttrList", AttrUtils.integerIntAttrListToJson(ac.getIntAttrIdList(),
                    customerDataContainer.getAssetClassIntAttrMap()));
            // Opc Attr List
            aObj.put("opcAttrList", AttrUtils.integerOpcAttrListToJson(ac.getOpcAttrIdList(),
                    customerDataContainer.getAssetClassOpcAttrMap(), customerDataContainer.getAssetClassOpcAttrDetMap()));
            // Periodicity Attr List
            aObj.put("periodicityAttrList", AttrUtils.integerPeriodicityAttrListToJson(ac.getPeriodicityAttrIdList(),
                    customerDataContainer.getAssetClassPeriodicityAttrMap()));
            // Text Attr List
            aObj.put("textAttrList", AttrUtils.integerTextAttrListToJson(ac.getTextAttrIdList(),
                    customerDataContainer.getAssetClassTextAttrMap()));
            tree.add(aObj);
        }
        return tree;
    }

    // Asset Class Bearing Attr
    public AssetClassBearingAttr getAssetClassBearingAttrById(int id) {
        return customerDataContainer.getAssetClassBearingAttrMap().get(id);
    }

    // Asset Class Boolean Attr
    public AssetClassBooleanAttr getAssetClassBooleanAttrById(int id) {
        return customerDataContainer.getAssetClassBooleanAttrMap().get(id);
    }

    // Asset Class Double Attr
    public AssetClassDoubleAttr getAssetClassDoubleAttrById(int id) {
        return customerDataContainer.getAssetClassDoubleAttrMap().get(id);
    }

    // Asset Class Float Attr
    public AssetClassFloatAttr getAssetClassFloatAttrById(int id) {
        return customerDataContainer.getAssetClassFloatAttrMap().get(id);
    }

    // Asset Class Int Attr
    public AssetClassIntAttr getAssetClassIntAttrById(int id) {
        return customerDataContainer.getAssetClassIntAttrMap().get(id);
    }

    // Asset Class Opc Attr
    public AssetClassOpcAttr getAssetClassOpcAttrById(int id) {
        return customerDataContainer.getAssetClassOpcAttrMap().get(id);
    }

    // Asset Class Periodicity Attr
    public AssetClassPeriodicityAttr getAssetClassPeriodicityAttrById(int id) {
        return customerDataContainer.getAssetClassPeriodicityAttrMap().get(id);
    }

    // Asset Class Text Attr
    public AssetClassTextAttr getAssetClassTextAttrById(int id) {
        return customerDataContainer.getAssetClassTextAttrMap().get(id);
    }

    // Asset Types
    @SuppressWarnings("unchecked")
    public String getAssetTypes() {
        return this.getAssetTypesJson().toString();
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetTypesJson() {
        final Map<Integer, AssetClass> id2AssetClass = customerDataContainer.getAssetClassMap();
        final List<AssetType> list = getAssetTypeList();
        final JSONArray array = new JSONArray();
        for (final AssetType item : list) {
            // The class map is passed so each type's JSON can draw on its class.
            array.add(item.toJson(id2AssetClass));
        }
        return array;
    }

    public List<AssetType> getAssetTypeList() {
        final Map<Integer, AssetType> id2Map = customerDataContainer.getAssetTypeMap();
        final List<AssetType> array = new ArrayList<AssetType>();
        for (final AssetType item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public AssetType getAssetTypeById(int id) {
        return customerDataContainer.getAssetTypeMap().get(id);
    }

    // Asset Manufacturers
    @SuppressWarnings("unchecked")
    public String getAssetManufacturers() {
        return this.getAssetManufacturersJson().toString();
    }

    public JSONArray getAssetManufacturersJson() {
        final List<AssetManufacturer> list = getAssetManufacturerList();
        final JSONArray array = new JSONArray();
        for (final AssetManufacturer item : list) {
            array.add(item.toJson());
        }
        return array;
    }

    public List<AssetManufacturer> getAssetManufacturerList() {
        final Map<Integer, AssetManufacturer> id2Map = customerDataContainer.getAssetManufacturerMap();
        final List<AssetManufacturer> array = new ArrayList<AssetManufacturer>();
        for (final AssetManufacturer item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public AssetManufacturer getAssetManufacturerById(int assetManufacturerId) {
        return customerDataContainer.getAssetManufacturerMap().get(assetManufacturerId);
    }
    // Asset Models

    public String getAssetModels() {
        return this.getAssetModelsJson().toString();
    }

    public JSONArray getAssetModelsJson() {
        final List<AssetModel> list = getAssetModelList();
        final JSONArray array = new JSONArray();
        for (final AssetModel item : list) {
            array.add(item.toJson());
        }
        return array;
    }

    public List<AssetModel> getAssetModelList() {
        final Map<Integer, AssetModel> id2Map = customerDataContainer.getAssetModelMap();
        final List<AssetModel> array = new ArrayList<AssetModel>();
        for (final AssetModel item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public AssetModel getAssetModelById(int assetModelId) {
        return customerDataContainer.getAssetModelMap().get(assetModelId);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetManufacturersTree() {
        final List<AssetManufacturer> list = getAssetManufacturerList();
        final Map<Integer, AssetModel> id2AssetModelMap = customerDataContainer.getAssetModelMap();
        final JSONArray array = new JSONArray();
        for (final AssetManufacturer item : list) {
            final JSONObject oManuf = item.toJson();
            final List<AssetModel> assetModelList = new ArrayList<AssetModel>();
            // Unchecked double cast through Set<?>: the returned collection must be a Set whose
            // elements are Integers. Each element is unboxed to int, so a null element throws
            // NullPointerException.
            for (int modelId : (Set<Integer>) (Set<?>) item.getAssetModelIdList()) {
                final AssetModel am = id2AssetModelMap.get(modelId);
                // Model ids with no entry in the model map are skipped silently.
                if (am != null) {
                    assetModelList.add(am);
                }
            }
            // Sorting happens after the lookup, so each manufacturer's models come out in natural
            // order whatever the id set's iteration order.
            Collections.sort(assetModelList);
            final JSONArray modelsArray = new JSONArray();
            for (AssetModel am : assetModelList) {
                modelsArray.add(am.toJson());
            }
            oManuf.put("assetModelList", modelsArray);
            array.add(oManuf);
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetReadableJson() {
        final List<AssetReadable> list = getAssetReadableList();
        final JSONArray array = new JSONArray();
        for (final AssetReadable item : list) {
            array.add(item.toJson());
        }
        return array;
    }

    public JSONArray getAssetListJson() {
        // Passes -1, which means "no category filter": all readables and data readers are listed.
        return this.getAssetListJson(-1);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetListJson(int idCategory) {
        List<AssetReadable> assetReadables = this.getAssetReadableList();
        final List<AssetDataReader> assetDataReaders = this.getAssetDataReaderList();
        List<Asset> assets = new ArrayList<Asset>();
        // -1 is the only value that disables the filter. Any other id keeps an asset only when its
        // type and that type's class both resolve and the class's category equals idCategory.
        // Assets with an unknown type or class are dropped.
        if (idCategory != -1) {
            for (AssetReadable ar : assetReadables) {
                AssetType atype = this.getAssetTypeById(ar.getAssetType());
                if (atype != null) {
                    AssetClass ac = this.getAssetClassById(atype.getAssetClassId());
                    if ((ac != null) && (ac.getAssetCategoryId() == idCategory)) {
                        assets.add(ar);
                    }
                }
            }
            // Data readers go through the same type, class and category chain as the readables
            // above.
            for (AssetDataReader ar : assetDataReaders) {
                AssetType atype = this.getAssetTypeById(ar.getAssetType());
                if (atype != null) {
                    AssetClass ac = this.getAssetClassById(atype.getAssetClassId());
                    if ((ac != null) && (ac.getAssetCategoryId() == idCategory)) {
                        assets.add(ar);
                    }
                }
            }
        } else {
            assets.addAll(assetReadables);
            assets.addAll(assetDataReaders);
        }

        // Readables and data readers arrive each sorted in natural order and are simply appended.
        // This name sort gives the merged list its single final order.
        AssetNameComparator.sortAssetByName(assets);
        final Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();
        final Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        final Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
        final Map<Integer, AssetModel> assetModelMap = customerDataContainer.getAssetModelMap();
        final Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
        final Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
        final JSONArray array = new JSONArray();
        for (final Asset asset : assets) {
            JSONObject obj = null;
            AssetType assetTypeObj = assetTypeMap.get(asset.getAssetType());
            AssetClass assetClassObj = null;
            AssetCategory assetCategoryObj = null;
            AssetModel assetModelObj = null;
            AssetManufacturer assetManufacturerObj = null;

            // Each lookup runs only when the previous one resolved. Whatever is not found stays
            // null and is passed as null to toJSONAsset. For example, the model is looked up only
            // once the category was found, so an asset whose class has an unknown category gets no
            // model or manufacturer.
            if (assetTypeObj != null) {
                assetClassObj = assetClassMap.get(assetTypeObj.getAssetClassId());
                if (assetClassObj != null) {
                    // The category comes from the repository, not the container, unlike every
                    // other lookup in this loop.
                    assetCategoryObj = this.assetCategoryRepo.fetch(assetClassObj.getAssetCategoryId());
                    if ((assetCategoryObj != null) && (assetModelMap != null)) {
                        assetModelObj = assetModelMap.get(asset.getAssetModel());
                        if ((assetModelObj != null) && (assetManufacturerMap != null)) {
                            assetManufacturerObj = assetManufacturerMap.get(assetModelObj.getAssetManufacturer());
                        }
                    }
                }
            }
            obj = asset.toJSONAsset(assetTypeObj, assetClassObj, assetCategoryObj, assetManufacturerObj, assetModelObj);
            // Only READABLE items are cast to AssetReadable below, so every asset of that item
            // type must be an AssetReadable. Every other item type gets an empty parentName.
            if (asset.getAssetItemType() == Constants.AssetItemType.READABLE) {
                // A non-zero parent takes precedence, and location is then ignored. If the parent
                // id is missing from the readable map, no parentName key is written at all.
                if ((asset.getParent() != 0) && (assetReadableMap != null)) {
                    final AssetReadable parentAsset = assetReadableMap.get(asset.getParent());
                    if (parentAsset != null) {
                        obj.put("parentName", parentAsset.getName());
                    }
                } else if ((((AssetReadable) asset).getLocation() != 0) && (locationMap != null)) {
                    // The location id is written even when it has no entry in locationMap. In that
                    // case only parentName is left out.
                    obj.put("location", ((AssetReadable) asset).getLocation());
                    Location loc = locationMap.get(((AssetReadable) asset).getLocation());
                    if (loc != null) {
                        obj.put("parentName", loc.getName());
                    }

                }
            } else {
                obj.put("parentName", "");
            }
            array.add(obj);
        }
        return array;
    }

    // Asset Readables
    public List<AssetReadable> getAssetReadableList() {
        final Map<Integer, AssetReadable> id2Map = customerDataContainer.getAssetReadableMap();
        final List<AssetReadable> array = new ArrayList<AssetReadable>();
        for (final AssetReadable item : id2Map.values()) {
            array.add(item);
        }
        // Natural order. The OrdByName variant below sorts the same values by name instead.
        Collections.sort(array);
        return array;
    }

    public List<AssetReadable> getAssetReadableListOrdByName() {
        final Map<Integer, AssetReadable> id2Map = customerDataContainer.getAssetReadableMap();
        final List<AssetReadable> array = new ArrayList<AssetReadable>();
        for (final AssetReadable item : id2Map.values()) {
            array.add(item);
        }
        // Name order via AssetNameComparator, in place on the fresh list.
        AssetNameComparator.sortAssetReadableByName(array);
        return array;
    }

    public AssetReadable getAssetReadableByAssetId(int assetId) {
        // Keyed by asset id, not by asset readable id. Use getAssetReadableByAssetReadableId for
        // the latter.
        return customerDataContainer.getAssetReadableMap().get(assetId);
    }

    /**
     * Resolves the asset id for the given asset readable id and returns the matching asset readable.
     *
     * @param assetReadableId
     * @return assetReadable
     */
    public AssetReadable getAssetReadableByAssetReadableId(int assetReadableId) {
        // The map value is auto-unboxed to int, so an assetReadableId with no entry in the id map
        // throws NullPointerException here instead of returning null.
        final int assetId = this.customerDataContainer.getAssetReadableId2AssetIdMap().get(assetReadableId);
        return getAssetReadableByAssetId(assetId);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetReadablesTree() {
        final List<AssetReadable> list = this.getAssetReadableList();
        final JSONArray array = new JSONArray();
        for (final AssetReadable item : list) {
            // Parent 0 marks a root. Readables with a non-zero parent are not emitted at the top
            // level of this array.
            if (item.getParent() == 0) {
                array.add(item.toJson(customerDataContainer.getAssetReadableMap(),
                        customerDataContainer.getPointOfMeasureMap(),
                        customerDataContainer.getPointOfMeasureStaticMap(),
                        customerDataContainer.getPointOfMeasureDynamicMap(),
                        customerDataContainer.getPointOfMeasureDynParamMap(),
                        customerDataContainer.getPointOfMeasureDynFreqSetMap(),
                        customerDataContainer.getAssetTypeMap(),
                        customerDataContainer.getAssetClassMap(),
                        this.assetCategoryRepo.getMap(),
                        customerDataContainer.getAssetManufacturerMap(),
                        customerDataContainer.getAssetModelMap(),
                        customerDataContainer.getAssetSensorModelMap(),
                        customerDataContainer.getTypeCalcConstantMap(),
                        customerDataContainer.getLocationMap()));
            }
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    public String getAssetReadableChildsTree(Integer assetId) {
        final AssetReadable ar = this.getAssetReadableByAssetId(assetId);
        // assetId must name an existing asset readable. An unknown id leaves ar null and fails on
        // this call, and a null assetId fails earlier when it is unboxed.
        final JSONObject obj = ar.toJsonWithChildren(customerDataContainer.getAssetReadableMap(),
                customerDataContainer.getPointOfMeasureMap(),
                customerDataContainer.getPointOfMeasureStaticMap(),
                customerDataContainer.getPointOfMeasureDynamicMap(),
                customerDataContainer.getPointOfMeasureDynParamMap(),
                customerDataContainer.getPointOfMeasureDynFreqSetMap(),
                customerDataContainer.getAssetTypeMap(),
                customerDataContainer.getAssetClassMap(),
                this.assetCategoryRepo.getMap(),
                customerDataContainer.getAssetManufacturerMap(),
                customerDataContainer.getAssetModelMap(),
                customerDataContainer.getAssetSensorModelMap(),
                customerDataContainer.getLocationMap());
        return obj.toString();
    }

    // Asset Data Readers
    @SuppressWarnings("unchecked")
    public JSONArray getAssetDataReadersJson() {
        final List<AssetDataReader> list = getAssetDataReaderList();
        final JSONArray array = new JSONArray();
        for (final AssetDataReader item : list) {
            array.add(item.toJson());
        }
        return array;
    }

    public List<AssetDataReader> getAssetDataReaderList() {
        final Map<Integer, AssetDataReader> id2Map = customerDataContainer.getAssetDataReaderMap();
        final List<AssetDataReader> array = new ArrayList<AssetDataReader>();
        for (final AssetDataReader item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public List<AssetDataReader> getAssetDataReaderListOrdByName() {
        final Map<Integer, AssetDataReader> id2Map = customerDataContainer.getAssetDataReaderMap();
        final List<AssetDataReader> array = new ArrayList<AssetDataReader>();
        for (final AssetDataReader item : id2Map.values()) {
            array.add(item);
        }
        // Name order via AssetNameComparator. getAssetDataReaderList keeps natural order.
        AssetNameComparator.sortAssetDataReaderByName(array);
        return array;
    }

    public AssetDataReader getAssetDataReaderById(int assetDataReaderId) {
        return customerDataContainer.getAssetDataReaderMap().get(assetDataReaderId);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetDataReadersTree() {
        final List<AssetDataReader> list = this.getAssetDataReaderList();
        final JSONArray array = new JSONArray();
        for (final AssetDataReader item : list) {
            // As with readables, only data readers with parent 0 are added at the top level.
            if (item.getParent() == 0) {
                array.add(item.toJson(customerDataContainer.getAssetDataReaderMap(),
                        customerDataContainer.getAssetTypeMap(),
                        customerDataContainer.getAssetClassMap(),
                        this.assetCategoryRepo.getMap(),
                        customerDataContainer.getAssetManufacturerMap(),
                        customerDataContainer.getAssetModelMap()));
            }
        }
        return array;
    }

    // Configuration Bearing Method

    public List<BearingRef> getBearingRefList() {
        final Map<Integer, BearingRef> id2Map = customerDataContainer.getBearingRefMap();
        final List<BearingRef> array = new ArrayList<BearingRef>();
        for (final BearingRef item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public BearingRef getBearingRefById(int assetDataReaderId) {
        return customerDataContainer.getBearingRefMap().get(assetDataReaderId);
    }

    public List<BearingManufacturer> getBearingManufacturerList() {
        final Map<Integer, BearingManufacturer> id2Map = customerDataContainer.getBearingManufacturerMap();
        final List<BearingManufacturer> array = new ArrayList<BearingManufacturer>();
        for (final BearingManufacturer item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }
}
