/*
 * Replaces the customer's shared frequency type map with the given id-to-frequency map, clearing
 * it first so the result holds only the new entries.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.types.TypeFrequency;

import java.util.Map;

public class TypeFrequencyLoader {



    public static void setTypeFrequency(Customer customer, Map<Integer, TypeFrequency> id2TypeFrequency){

        Map<Integer, TypeFrequency> id2TypeFrequencyMap = customer.getCustomerDataManager().getCustomerDataContainer().getTypeFrequencyMap();
        setTypeFrequencyMap(id2TypeFrequency, id2TypeFrequencyMap);
    }

    private static void setTypeFrequencyMap(Map<Integer, TypeFrequency> id2TypeFrequency, Map<Integer, TypeFrequency> id2TypeFrequencyMap) {
        id2TypeFrequencyMap.clear();
        // Each key is unboxed to int, so the input must not contain a null key.
        for (int id: id2TypeFrequency.keySet()) {
            TypeFrequency c = id2TypeFrequency.get(id);
            id2TypeFrequencyMap.put(id, c);
        }
    }

}
