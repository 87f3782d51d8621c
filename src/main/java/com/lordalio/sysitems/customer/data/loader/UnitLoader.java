/*
 * Replaces the customer's shared unit map with the given id-to-unit map, clearing it first so no
 * stale ids remain.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.measurement.Unit;

import java.util.Map;

public class UnitLoader {


    public static void setUnit(Customer customer, Map<Integer, Unit> id2Unit){

        Map<Integer, Unit> id2UnitMap = customer.getCustomerDataManager().getCustomerDataContainer().getUnitMap();
        setUnitMap(id2Unit, id2UnitMap);
    }

    private static void setUnitMap(Map<Integer, Unit> id2Unit, Map<Integer, Unit> id2UnitMap) {
        // An empty input leaves the shared unit map empty once this clear has run.
        id2UnitMap.clear();
        for (int id: id2Unit.keySet()) {
            Unit c = id2Unit.get(id);
            id2UnitMap.put(id, c);
        }
    }
}
