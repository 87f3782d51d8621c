/*
 * Replaces the customer's shared window frequency type map with the given id-to-entry map,
 * clearing it first so the result holds only the new entries.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.types.TypeWindowFreq;

import java.util.Map;

public class TypeWindowFreqLoader {


    public static void setTypeWindowFreq(Customer customer, Map<Integer, TypeWindowFreq> id2TypeWindowFreq){

        Map<Integer, TypeWindowFreq> id2TypeWindowFreqMap = customer.getCustomerDataManager().getCustomerDataContainer().getTypeWindowFreqMap();
        setTypeWindowFreqMap(id2TypeWindowFreq, id2TypeWindowFreqMap);
    }

    private static void setTypeWindowFreqMap(Map<Integer, TypeWindowFreq> id2TypeWindowFreq, Map<Integer, TypeWindowFreq> id2TypeWindowFreqMap) {
        // Ids present before the load but absent from the input are dropped by this clear.
        id2TypeWindowFreqMap.clear();
        for (int id: id2TypeWindowFreq.keySet()) {
            TypeWindowFreq c = id2TypeWindowFreq.get(id);
            id2TypeWindowFreqMap.put(id, c);
        }
    }

}
