package com.lordalio.sysitems.customer.data.loader;

import com.hazelcast.core.IMap;
import com.lordalio.sysitems.asset.Asset2AssetGroup;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetGroup;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.data.utils.AssetGroupTreeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that load or merge asset groups, rebuild the group tree, and link groups, assets
 * and data readers through Asset2AssetGroup relations.
 */
public class AssetGroupLoader {

    /**
     * Updates map with asset groups for a given customer data container
     * @param customer customer data container to update
     * @param id2AssetGroup incoming map with values for asset groups
     */
    public static void setAssetGroups(Customer customer, Map<Integer, AssetGroup> id2AssetGroup) {
        Map<Integer, AssetGroup> id2AssetGroupMap = customer.getCustomerDataManager()
                .getCustomerDataContainer()
                .getAssetGroupMap();
        // An empty stored map means a first load by plain copy; otherwise groups are merged so
        // existing objects are updated in place.
        if(id2AssetGroupMap.isEmpty()) {
            setAssetGroupMap(id2AssetGroup, id2AssetGroupMap);
        } else {
            mergeAssetGroup(id2AssetGroup, id2AssetGroupMap);
        }

        // The tree is parsed over the stored map after either path, so it reflects added and
        // removed groups.
        AssetGroupTreeUtils.parseAssetGroupTree(id2AssetGroupMap);

    }

    /**
     * Perform smart update for map id2AssetGroup
     * @param id2AssetGroup new map with values of assetGroup
     * @param id2AssetGroupMap old map with values of assetGroup
     */
    private static void mergeAssetGroup(Map<Integer, AssetGroup> id2AssetGroup,
                                        Map<Integer, AssetGroup> id2AssetGroupMap) {
        // Pass 1 copies incoming data onto stored groups present in both maps and replaces each
        // under a per-key IMap lock. The stored map must be an IMap for this cast.
        for (Integer i : id2AssetGroupMap.keySet()) {
            AssetGroup ag = id2AssetGroupMap.get(i);
            AssetGroup agNew = id2AssetGroup.get(i);
            if(agNew != null) {
                ag.copyInfo(agNew);
                try {
                    ((IMap) id2AssetGroupMap).lock(i);
                    id2AssetGroupMap.replace(i, ag);
                } finally {
                    ((IMap) id2AssetGroupMap).unlock(i);
                }
            }
        }

        // Pass 2 adds incoming groups not yet stored.
        for (Integer i: id2AssetGroup.keySet()) {
            AssetGroup ag = id2AssetGroupMap.get(i);
            if(ag == null) {
                AssetGroup agNew = id2AssetGroup.get(i);
                id2AssetGroupMap.put(i, agNew);
            }
        }

        // Pass 3 collects ids absent from the incoming map before removing them, so the key set is
        // not changed during iteration.
        List<Integer> toDelete = new ArrayList<>();
        for (Integer i: id2AssetGroupMap.keySet()) {
            AssetGroup agNew = id2AssetGroup.get(i);
            if(agNew == null) {
                toDelete.add(i);
            }
        }
        for (Integer i : toDelete) {
            AssetGroup ag = id2AssetGroupMap.get(i);
            // The group's delete() runs before its entry is removed.
            ag.delete();
            id2AssetGroupMap.remove(i);
        }
    }

    /**
     * Fully load assetGroup data to the customer data container
     * @param id2AssetGroup incoming assetGroup data container
     * @param id2AssetGroupMap assetGroup data container to use
     */
    private static void setAssetGroupMap(Map<Integer, AssetGroup> id2AssetGroup,
                                  Map<Integer, AssetGroup> id2AssetGroupMap) {
        // Only called when the stored map is empty, so no clearing is needed.
        for (Integer id: id2AssetGroup.keySet()) {
            AssetGroup p = id2AssetGroup.get(id);
            id2AssetGroupMap.put(id, p);
        }
    }

    /**
     * Prepare assetGroups' and assets' fields for Asset2AssetGroup relations and add bindings in cross reference
     * @param customer
     * @param id2Asset2AssetGroup
     */
    public static void setAsset2AssetGroups(Customer customer, Map<Integer, Asset2AssetGroup> id2Asset2AssetGroup) {
        // Groups must already be stored; relations are only applied to groups present in this map.
        Map<Integer, AssetGroup> id2AssetGroupMap = customer.getCustomerDataManager().getCustomerDataContainer().getAssetGroupMap();

        //get assetGroup -> asset relations
        Map<Integer, Set<Integer>> idAssetGroups2Assets = getAssetGroup2Assets(id2Asset2AssetGroup);

        //based on assetGroup -> assets rels we fill asset groups with their assets
        for (AssetGroup ag: id2AssetGroupMap.values()) {
            // The asset list is reset before filling, so a group with no relations does not keep
            // assets from an earlier load.
            ag.initAssetIdList();
            Set<Integer> assetIdList = idAssetGroups2Assets.get(ag.getId());
            if(assetIdList != null) {
                ag.setAssetIdList(assetIdList);
            }

            // Writes the updated group back so the change is kept in the map.
            id2AssetGroupMap.replace(ag.getId(), ag);
        }

        //now we could go to assets
        Map<Integer, AssetReadable> assetId2AssetReadable = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();

        //get asset -> assetGroups relations
        Map<Integer, Set<Integer>> asset2IdAssetGroups = getAsset2AssetGroups(id2Asset2AssetGroup);

        for (AssetReadable ar: assetId2AssetReadable.values()) {
            // Reset before filling, so an asset with no groups loses groups from an earlier load.
            ar.initAssetGroupIdList();
            Set<Integer> assetGroupIdList = asset2IdAssetGroups.get(ar.getAssetId());
            if(assetGroupIdList != null) {
                ar.setAssetGroupIdList(assetGroupIdList);
            }
            assetId2AssetReadable.replace(ar.getAssetId(), ar);
        }

        //finally lets fill assetDataReaders
        Map<Integer, AssetDataReader> assetId2AssetDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        // Readers are looked up by asset id in the same asset-to-groups map, so a reader gets the
        // groups of the asset with the same id.
        for (AssetDataReader adr: assetId2AssetDataReader.values()) {
            adr.initAssetGroupIdList();
            Set<Integer> assetGroupIdList = asset2IdAssetGroups.get(adr.getAssetId());
            if(assetGroupIdList != null) {
                adr.setAssetGroupIdList(assetGroupIdList);
            }
            assetId2AssetDataReader.replace(adr.getAssetId(), adr);
        }
    }

    /**
     * Create map assetGroup -> assets relations
     * @param id2Asset2AssetGroup Asset2AssetGroup data to search for relations
     * @return map assetGroup -> assets relations
     */
    private static Map<Integer, Set<Integer>> getAssetGroup2Assets(Map<Integer, Asset2AssetGroup> id2Asset2AssetGroup) {
        Map<Integer, Set<Integer>> idAssetGroups2Assets = new HashMap<>();
        for (Asset2AssetGroup a2ag: id2Asset2AssetGroup.values()) {
            Integer assetGroupId = a2ag.getAssetGroupId();
            Set<Integer> assetIdList = idAssetGroups2Assets.get(assetGroupId);
            if(assetIdList == null) {
                assetIdList = new HashSet<>();
                idAssetGroups2Assets.put(assetGroupId,assetIdList);
            }
            // Duplicate relations for the same pair collapse into one set entry.
            assetIdList.add(a2ag.getAssetId());
        }
        return idAssetGroups2Assets;
    }

    /**
     * Create map assets -> assetGroup relations
     * @param id2Asset2AssetGroup Asset2AssetGroup data to search for relations
     * @return map asset -> assetGroup relations
     */
    private static Map<Integer, Set<Integer>> getAsset2AssetGroups(Map<Integer, Asset2AssetGroup> id2Asset2AssetGroup) {
        Map<Integer, Set<Integer>> idAsset2AssetGroups = new HashMap<>();
        for (Asset2AssetGroup a2ag: id2Asset2AssetGroup.values()) {
            Integer assetId = a2ag.getAssetId();
            Set<Integer> assetGroupIdList = idAsset2AssetGroups.get(assetId);
            if(assetGroupIdList == null) {
                assetGroupIdList = new HashSet<>();
                idAsset2AssetGroups.put(assetId, assetGroupIdList);
            }
            assetGroupIdList.add(a2ag.getAssetGroupId());
        }
        return idAsset2AssetGroups;
    }
}
