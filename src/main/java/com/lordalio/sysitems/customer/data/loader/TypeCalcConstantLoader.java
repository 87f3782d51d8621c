/*
 * Replaces the customer's shared calculation constant type map with the given id-to-constant map,
 * clearing it first so no stale ids remain.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.types.TypeCalcConstant;

import java.util.Map;

public class TypeCalcConstantLoader {


    public static void setTypeCalcConstant(Customer customer, Map<Integer, TypeCalcConstant> id2TypeCalcConstant){

        Map<Integer, TypeCalcConstant> id2TypeCalcConstantMap = customer.getCustomerDataManager().getCustomerDataContainer().getTypeCalcConstantMap();
        setTypeCalcConstantMap(id2TypeCalcConstant, id2TypeCalcConstantMap);
    }

    private static void setTypeCalcConstantMap(Map<Integer, TypeCalcConstant> id2TypeCalcConstant, Map<Integer, TypeCalcConstant> id2TypeCalcConstantMap) {
        id2TypeCalcConstantMap.clear();
        // Keys are unboxed to int for the loop and boxed again by put, so a null key in the input
        // would throw a NullPointerException here.
        for (int id: id2TypeCalcConstant.keySet()) {
            TypeCalcConstant c = id2TypeCalcConstant.get(id);
            id2TypeCalcConstantMap.put(id, c);
        }
    }
}
