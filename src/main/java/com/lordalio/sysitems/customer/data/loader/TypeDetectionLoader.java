/*
 * Replaces the customer's shared detection type map with the given id-to-detection map, clearing
 * it first so the result holds only the new entries.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.types.TypeDetection;

import java.util.Map;

public class TypeDetectionLoader {




    public static void setTypeDetection(Customer customer, Map<Integer, TypeDetection> id2TypeDetection){

        Map<Integer, TypeDetection> id2TypeDetectionMap = customer.getCustomerDataManager().getCustomerDataContainer().getTypeDetectionMap();
        setTypeDetectionMap(id2TypeDetection, id2TypeDetectionMap);
    }

    private static void setTypeDetectionMap(Map<Integer, TypeDetection> id2TypeDetection, Map<Integer, TypeDetection> id2TypeDetectionMap) {
        // Once this clear has run, an empty input leaves the shared map empty.
        id2TypeDetectionMap.clear();
        for (int id: id2TypeDetection.keySet()) {
            TypeDetection c = id2TypeDetection.get(id);
            id2TypeDetectionMap.put(id, c);
        }
    }

}
