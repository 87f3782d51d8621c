/*
 * Loads asset state data into a customer's shared container. Type asset states and asset states
 * each replace their whole shared map. After the asset state map is loaded, the asset states are
 * grouped by asset id, and each group of state ids is pushed onto the matching AssetReadable and
 * AssetDataReader entries in the container. Every entry is reset first, so assets with no states
 * lose any ids they held before.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetState;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.types.TypeAssetState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TypeAssetStateLoader {

    public static void setTypeAssetState(Customer customer, Map<Integer, TypeAssetState> id2TypeAssetState){

        Map<Integer, TypeAssetState> id2TypeAssetStateMap = customer.getCustomerDataManager().getCustomerDataContainer().getTypeAssetStateMap();
        setTypeAssetStateMap(id2TypeAssetState, id2TypeAssetStateMap);
    }

    private static void setTypeAssetStateMap(Map<Integer, TypeAssetState> id2TypeAssetState, Map<Integer, TypeAssetState> id2TypeAssetStateMap) {
        id2TypeAssetStateMap.clear();
        // Keys are unboxed to int here, so a null key in the input would throw a
        // NullPointerException.
        for (int id: id2TypeAssetState.keySet()) {
            TypeAssetState c = id2TypeAssetState.get(id);
            id2TypeAssetStateMap.put(id, c);
        }
    }

    /**
     * Replaces the asset state map and then rebuilds the state id lists on the assets. The
     * grouping reads the input map rather than the shared one, so both steps see the same data.
     */
    public static void setAssetState(Customer customer, Map<Integer, AssetState> id2AssetState){

        Map<Integer, AssetState> id2AssetStateMap = customer.getCustomerDataManager().getCustomerDataContainer().getAssetStateMap();
        setAssetStateMap(id2AssetState, id2AssetStateMap);

        setAssetStates2Assets(customer, id2AssetState);

    }

    private static void setAssetStateMap(Map<Integer, AssetState> id2AssetState, Map<Integer, AssetState> id2AssetStateMap) {
        id2AssetStateMap.clear();
        for (Integer id: id2AssetState.keySet()) {
            AssetState c = id2AssetState.get(id);
            id2AssetStateMap.put(id, c);
        }
    }

    /**
     * The grouping is built once and then looked up for each readable and each data reader. A
     * reader whose asset id has no group keeps only what initAssetStateIdList leaves.
     */
    private static void setAssetStates2Assets(Customer customer, Map<Integer, AssetState> id2AssetState){

        Map<Integer, Set<Integer>> assetId2assetStateIdList = getAssetId2AssetStates(id2AssetState);

        Map<Integer, AssetReadable> assetId2AssetReadableMap = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();

        Map<Integer, AssetDataReader> assetId2AssetDataReaderMap = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();

        // Values are written back so that the shared maps store the updated objects
        for (AssetReadable ar: assetId2AssetReadableMap.values()){
            ar.initAssetStateIdList();
            // A null result means no loaded asset state points at this asset.
            Set<Integer> assetStateIdList = assetId2assetStateIdList.get(ar.getAssetId());
            ar.initAssetStateIdList();
            if (assetStateIdList != null)
                ar.setAssetStateIdList(assetStateIdList);
            assetId2AssetReadableMap.replace(ar.getAssetId(), ar);
        }

        for (AssetDataReader adr: assetId2AssetDataReaderMap.values()){
            Set<Integer> assetStateIdList = assetId2assetStateIdList.get(adr.getAssetId());
            adr.initAssetStateIdList();
            if (assetStateIdList != null)
                adr.setAssetStateIdList(assetStateIdList);
            assetId2AssetDataReaderMap.replace(adr.getAssetId(), adr);
        }
    }

    /**
     * Groups asset state ids by the asset they belong to, using each state's own getId rather than
     * its map key. For example, states 10 and 11 on asset 1 and state 12 on asset 2 give {1: {10,
     * 11}, 2: {12}}. Because the values are sets, a repeated state id is stored once.
     */
    private static Map<Integer, Set<Integer>> getAssetId2AssetStates(Map<Integer, AssetState> id2AssetState) {
        Map<Integer, Set<Integer>> idAssetId2AssetStates = new HashMap<>();
        for (AssetState as: id2AssetState.values()){
            Integer assetId = as.getAssetId();
            Set<Integer> assetStateIdList = idAssetId2AssetStates.get(assetId);
            // The set is created the first time an asset id is seen and stored at once, so later
            // states for that asset are added to the same set.
            if (assetStateIdList == null){
                assetStateIdList = new HashSet<>();
                idAssetId2AssetStates.put(assetId, assetStateIdList);
            }
            assetStateIdList.add(as.getId());
        }
        return idAssetId2AssetStates;
    }

}
