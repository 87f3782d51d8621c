package com.lordalio.sysitems.customer.data.loader;

import com.hazelcast.core.IMap;
import com.lordalio.sysitems.asset.AssetManufacturer;
import com.lordalio.sysitems.asset.AssetModel;
import com.lordalio.sysitems.customer.Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that load or merge asset manufacturers and replace asset models, linking each
 * manufacturer to its models.
 */
public class AssetManufacturerLoader {

    /**
     * Set or update asset manufacturer data
     * @param id2AssetManufacturer
     * @param customer
     */
    public static void setAssetManufacturer(Customer customer, Map<Integer, AssetManufacturer> id2AssetManufacturer) {
        Map<Integer, AssetManufacturer> id2AssetManufacturerMap = customer.getCustomerDataManager().getCustomerDataContainer().getAssetManufacturerMap();
        // An empty stored map is filled by copy; otherwise manufacturers are merged so existing
        // objects are updated in place.
        if(id2AssetManufacturerMap.isEmpty()) {
            setAssetManufacturerMap(id2AssetManufacturer, id2AssetManufacturerMap);
        } else {
            mergeAssetManufacturer(id2AssetManufacturer, id2AssetManufacturerMap);
        }


    }

    /**
     * Perform smart update for map id2AssetManufacturer
     * @param id2AssetManufacturer new map with values of AssetManufacturer
     * @param id2AssetManufacturerMap old map with values of AssetManufacturer
     */
    private static void mergeAssetManufacturer(Map<Integer, AssetManufacturer> id2AssetManufacturer,
                                               Map<Integer, AssetManufacturer> id2AssetManufacturerMap) {
        // Pass 1 updates manufacturers present in both maps under a per-key IMap lock. The stored
        // map must be an IMap for this cast.
        for (Integer i : id2AssetManufacturerMap.keySet()) {
            AssetManufacturer am = id2AssetManufacturerMap.get(i);
            AssetManufacturer amNew = id2AssetManufacturer.get(i);
            if(amNew != null) {
                am.copyInfo(amNew);
                try {
                    ((IMap) id2AssetManufacturerMap).lock(i);
                    id2AssetManufacturerMap.replace(i, am);
                } finally {
                    ((IMap) id2AssetManufacturerMap).unlock(i);
                }
            }
        }

        // Pass 2 adds incoming manufacturers not yet stored.
        for (Integer i: id2AssetManufacturer.keySet()) {
            AssetManufacturer am = id2AssetManufacturerMap.get(i);
            if(am == null) {
                AssetManufacturer amNew = id2AssetManufacturer.get(i);
                id2AssetManufacturerMap.put(i, amNew);
            }
        }

        // Ids to remove are collected first and removed afterwards, so the key set is not changed
        // while it is iterated; each removed manufacturer gets delete() first.
        List<Integer> toDelete = new ArrayList<>();
        for (Integer i: id2AssetManufacturerMap.keySet()) {
            AssetManufacturer amNew = id2AssetManufacturer.get(i);
            if(amNew == null) {
                toDelete.add(i);
            }
        }
        for (Integer i : toDelete) {
            AssetManufacturer am = id2AssetManufacturerMap.get(i);
            am.delete();
            id2AssetManufacturerMap.remove(i);
        }
    }

    private static void setAssetManufacturerMap(Map<Integer, AssetManufacturer> id2AssetManufacturer,
                                                Map<Integer, AssetManufacturer> id2AssetManufacturerMap) {
        // Clears before copying, so any entry not in the incoming map is dropped.
        id2AssetManufacturerMap.clear();
        // Keys are unboxed to int, so a null key throws NullPointerException.
        for (int id: id2AssetManufacturer.keySet()) {
            AssetManufacturer c = id2AssetManufacturer.get(id);
            id2AssetManufacturerMap.put(id, c);
        }
    }

    /**
     * Set or update asset model data
     * @param id2AssetModel
     * @param customer
     */
    public static void setAssetModel(Customer customer, Map<Integer, AssetModel> id2AssetModel) {
        Map<Integer, AssetModel> id2AssetModelMap = customer.getCustomerDataManager().getCustomerDataContainer().getAssetModelMap();
        // Models are always fully replaced, never merged, and dropped models get no delete() call.
        id2AssetModelMap.clear();
        for (int id: id2AssetModel.keySet()) {
            AssetModel c = id2AssetModel.get(id);
            id2AssetModelMap.put(id, c);
        }

        //create map with key asset manufacturer id and value asset model id list
        Map<Integer, Set<Integer>> idAssetManufacturers2idAssetModel = getAssetManufacturers2idAssetModel(id2AssetModel);
        // Manufacturers must already be stored; only stored manufacturers receive model lists.
        Map<Integer, AssetManufacturer> id2AssetManufacturer = customer.getCustomerDataManager().getCustomerDataContainer().getAssetManufacturerMap();

        for (AssetManufacturer am: id2AssetManufacturer.values()) {
            Set<Integer> assetModelsIdList = idAssetManufacturers2idAssetModel.get(am.getId());
            // Reset before filling, so a manufacturer with no models does not keep models from an
            // earlier load.
            am.initAssetModelIdList();
            if(assetModelsIdList != null) {
                am.setAssetModelIdList(assetModelsIdList);
            }
            id2AssetManufacturer.replace(am.getId(), am);
        }

    }

    /**
     * Converts map with id of asset model as a key and model object as a value to the inverse valued map -
     * id of asset manufacturer as a key and list of its asset models as a value
     * @param id2AssetModel map with id of asset model as a key and model object as a value
     * @return map with id of asset manufacturer as a key and list of its asset models as a value
     */
    private static Map<Integer, Set<Integer>> getAssetManufacturers2idAssetModel(Map<Integer, AssetModel> id2AssetModel) {
        Map<Integer, Set<Integer>> idAssetManufacturers2idAssetModel = new HashMap<>();
        for (AssetModel model: id2AssetModel.values()) {
            // Models whose manufacturer id is not stored are grouped here but never assigned.
            Integer assetManufacturerId = model.getAssetManufacturer();
            Set<Integer> assetModelIdList = idAssetManufacturers2idAssetModel.get(assetManufacturerId);
            if(assetModelIdList == null) {
                assetModelIdList = new HashSet<>();
                idAssetManufacturers2idAssetModel.put(assetManufacturerId, assetModelIdList);
            }
            assetModelIdList.add(model.getId());
        }
        return idAssetManufacturers2idAssetModel;
    }
}
