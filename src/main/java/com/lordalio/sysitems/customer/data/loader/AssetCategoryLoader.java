/*
 * Replaces the contents of the customer's asset category repository map with the entries of the
 * supplied id-to-category map.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.asset.AssetCategory;
import com.lordalio.sysitems.customer.Customer;

import java.util.Map;

public class AssetCategoryLoader {
    public static void setAssetCategory(Customer customer, Map<Integer, AssetCategory> id2AssetCategory ){
        setAssetCategoryMap(id2AssetCategory, customer.getCustomerDataManager().getAssetCategoryRepo().getMap());
    }

    private static void  setAssetCategoryMap(Map<Integer, AssetCategory> id2AssetCategory, Map<Integer, AssetCategory> id2AssetCategoryMap ){
        // Clearing first drops categories missing from the input; the repository's map object
        // itself is kept and refilled in place.
        id2AssetCategoryMap.clear();
        for (int id: id2AssetCategory.keySet()){
            AssetCategory c = id2AssetCategory.get(id);
            id2AssetCategoryMap.put(id,c);
        }
    }
}
