package com.lordalio.sysitems.customer.data.loader;

import com.hazelcast.core.IMap;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetDataReaderType;
import com.lordalio.sysitems.customer.Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that load incoming asset data reader and reader type maps into the customer data
 * container and rebuild the links between them.
 */
public class AssetDataReaderLoader {

    /**
     * Load list of asset data readers and assets and components to the customer data container
     *
     * @param assetId2AssetDataReader incoming map with keys asset id and values asset data reader objects
     * @param customer
     */
    public static void setAssetDataReader(Customer customer, Map<Integer, AssetDataReader> assetId2AssetDataReader) {
        Map<Integer, AssetDataReader> assetId2AssetDataReaderMap = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        // An empty stored map is treated as a first load and filled by plain copy; otherwise the
        // incoming map is merged so existing reader objects are updated in place.
        if(assetId2AssetDataReaderMap.isEmpty()) {
            setAssetDataReaderMap(assetId2AssetDataReader, assetId2AssetDataReaderMap);
        } else {
            mergeAssetDataReader(assetId2AssetDataReader, assetId2AssetDataReaderMap);
        }
        // Component lists are rebuilt from the whole stored map after either path, so added,
        // updated and removed readers are all reflected in the parent-child links.
        setComponents(assetId2AssetDataReaderMap);
    }

    /**
     * Add list of asset data readers to a specific asset data reader objects as internal components
     * @param assetId2AssetDataReaderMap asset id - asset data reader map
     */
    private static void setComponents(Map<Integer, AssetDataReader> assetId2AssetDataReaderMap) {
        Map<Integer, Set<Integer>> assetId2Components = getAssetId2Components(assetId2AssetDataReaderMap);
        for (AssetDataReader ar: assetId2AssetDataReaderMap.values()) {
            // Every stored reader gets a set here, an empty one if it has no children, because
            // getAssetId2Components seeds an entry for each reader.
            ar.setComponentIdList(assetId2Components.get(ar.getAssetId()));
            // Writes the changed reader back, so the component list is kept in the map and not
            // only on the iterated object.
            assetId2AssetDataReaderMap.put(ar.getAssetId(), ar);
        }
    }

    /**
     * Collect list of components for asset readers
     * @param assetId2AssetDataReaderMap asset id - asset data reader map
     * @return map with keys asset reader id and values list of components
     */
    private static Map<Integer, Set<Integer>> getAssetId2Components(Map<Integer, AssetDataReader> assetId2AssetDataReaderMap) {
        // Every reader starts with an empty set, so readers without children get an empty set
        // instead of null.
        Map<Integer, Set<Integer>> assetId2Components = new HashMap<>();
        for (AssetDataReader ar: assetId2AssetDataReaderMap.values()) {
            assetId2Components.put(ar.getAssetId(), new HashSet<>());
        }
        for (AssetDataReader arComponent: assetId2AssetDataReaderMap.values()) {

            // A parent of 0 is treated as no parent, so that reader is not added as anyone's
            // component.
            if(arComponent.getParent() != 0) {
                Set<Integer> children = assetId2Components.get(arComponent.getParent());
                // A parent id with no stored reader is skipped, so the child is not attached
                // anywhere.
                if (children != null) {
                    children.add(arComponent.getAssetId());
                }
            }
        }
        return assetId2Components;
    }

    /**
     * Perform smart update for map asset id- asset data reader
     * @param assetId2AssetDataReader new map with asset id - asset data reader values
     * @param assetId2AssetDataReaderMap old map with asset id - asset data reader values
     */
    private static void mergeAssetDataReader(Map<Integer, AssetDataReader> assetId2AssetDataReader,
                                             Map<Integer, AssetDataReader> assetId2AssetDataReaderMap) {
        // Pass 1 updates readers present in both maps: copyInfo copies the incoming data onto the
        // stored object, and the replace runs under a per-key IMap lock. This cast requires the
        // stored map to be an IMap.
        for (Integer i : assetId2AssetDataReaderMap.keySet()) {
            AssetDataReader ac = assetId2AssetDataReaderMap.get(i);
            AssetDataReader acNew = assetId2AssetDataReader.get(i);
            if(acNew != null) {
                ac.copyInfo(acNew);
                try {
                    ((IMap) assetId2AssetDataReaderMap).lock(i);
                    assetId2AssetDataReaderMap.replace(i, ac);
                } finally {
                    ((IMap) assetId2AssetDataReaderMap).unlock(i);
                }
            }
        }

        // Pass 2 adds incoming readers whose ids are not yet stored.
        for (Integer i: assetId2AssetDataReader.keySet()) {
            AssetDataReader ac = assetId2AssetDataReaderMap.get(i);
            if(ac == null) {
                AssetDataReader acNew = assetId2AssetDataReader.get(i);
                assetId2AssetDataReaderMap.put(i, acNew);
            }
        }

        // Pass 3 collects the ids missing from the incoming map first and removes them afterwards,
        // so the key set is not changed while it is being iterated. Example: stored {1,2},
        // incoming {2,3} gives 2 updated, 3 added, 1 deleted, leaving {2,3}.
        List<Integer> toDelete = new ArrayList<>();
        for (Integer i: assetId2AssetDataReaderMap.keySet()) {
            AssetDataReader acNew = assetId2AssetDataReader.get(i);
            if(acNew == null) {
                toDelete.add(i);
            }
        }
        for (Integer i : toDelete) {
            AssetDataReader ac = assetId2AssetDataReaderMap.get(i);
            // The reader's delete() runs before its entry is removed.
            ac.delete();
            assetId2AssetDataReaderMap.remove(i);
        }
    }

    /**
     * Fully reload list of asset readers
     * @param assetId2AssetDataReader new map with asset id - asset data reader values
     * @param assetId2AssetDataReaderMap old map with asset id - asset data reader values
     */
    private static void setAssetDataReaderMap(Map<Integer, AssetDataReader> assetId2AssetDataReader,
                                              Map<Integer, AssetDataReader> assetId2AssetDataReaderMap) {
        // Only called when the stored map is empty, so nothing is cleared before copying.
        for (Integer id: assetId2AssetDataReader.keySet()) {
            AssetDataReader c = assetId2AssetDataReader.get(id);
            assetId2AssetDataReaderMap.put(id, c);
        }
    }

    /**
     * Add or update asset reader type data
     * @param id2AssetDataReaderType incoming list of asset data reader types
     * @param customer
     */
    public static void setAssetDataReaderType(Customer customer, Map<Integer, AssetDataReaderType> id2AssetDataReaderType) {
        Map<Integer, AssetDataReaderType> id2AssetDataReaderTypeMap = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderTypeMap();
        // The stored type map is fully replaced, and dropped types get no delete() call, unlike
        // merged readers.
        setAssetDataReaderTypeMap(id2AssetDataReaderType, id2AssetDataReaderTypeMap);
        // The type-to-reader links come from the readers currently stored, so readers should be
        // loaded before types.
        Map<Integer, AssetDataReader> assetId2idDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();

        //reset relation asset data reader type <-> asset data reader
        //asset data reader type -> list of asset data readers
        Map<Integer, Set<Integer>> idAssetDataReaderType2idAssetDataReader = getAssetDataReaderType2AssetDataReader(assetId2idDataReader);

        //fill id of assets for each asset data reader type
        for (AssetDataReaderType adrt: id2AssetDataReaderType.values()) {
            Set<Integer> assetDataReaderIdList = idAssetDataReaderType2idAssetDataReader.get(adrt.getId());
            // The list is reset before it is filled, so a type with no readers ends up with the
            // list from initAssetIdList and not a stale one.
            adrt.initAssetIdList();
            if(assetDataReaderIdList != null) {
                adrt.setAssetIdList(assetDataReaderIdList);
            }
            // replace only writes existing keys. The map was just refilled from the same incoming
            // map, so every type id here is present.
            id2AssetDataReaderTypeMap.replace(adrt.getId(), adrt);
        }
    }

    /**
     * create map for asset data reader types -> asset data readers
     * @param assetId2idDataReader asset id - asset data reader map
     * @return map for asset data reader types -> asset data readers
     */
    private static Map<Integer, Set<Integer>> getAssetDataReaderType2AssetDataReader(Map<Integer, AssetDataReader> assetId2idDataReader) {
        Map<Integer, Set<Integer>> idAssetDataReaderType2AssetDataReader = new HashMap<>();
        for (AssetDataReader adr: assetId2idDataReader.values()) {
            // Readers whose type id matches no incoming type are grouped but never assigned.
            Integer assetDataReaderTypeId = adr.getAssetDataReaderType();
            Set<Integer> assetDataReaderIdList = idAssetDataReaderType2AssetDataReader.get(assetDataReaderTypeId);
            if(assetDataReaderIdList == null) {
                assetDataReaderIdList = new HashSet<>();
                idAssetDataReaderType2AssetDataReader.put(assetDataReaderTypeId, assetDataReaderIdList);
            }
            assetDataReaderIdList.add(adr.getAssetId());
        }
        return idAssetDataReaderType2AssetDataReader;
    }

    /**
     * Delete old and create new list of asset data reader types
     * @param id2AssetDataReaderType new list of asset data reader types
     * @param id2AssetDataReaderTypeMap old list of asset data reader types
     */
    private static void setAssetDataReaderTypeMap(Map<Integer, AssetDataReaderType> id2AssetDataReaderType,
                                           Map<Integer, AssetDataReaderType> id2AssetDataReaderTypeMap) {
        id2AssetDataReaderTypeMap.clear();
        for (Integer id: id2AssetDataReaderType.keySet()) {
            AssetDataReaderType c = id2AssetDataReaderType.get(id);
            id2AssetDataReaderTypeMap.put(id, c);
        }
    }
}
