/*
 * Replaces the customer's shared time zone map with the entries of a given map, keyed by string
 * id, so ids missing from the new data disappear.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.TimeZone;

import java.util.Map;

public class TimeZoneLoader {

    public static void setTimeZone(Customer customer, Map<String, TimeZone> id2TimeZone){

        Map<String, TimeZone> id2TimeZoneMap = customer.getCustomerDataManager().getCustomerDataContainer().getTimeZoneMap();
        setTimeZoneMap(id2TimeZone, id2TimeZoneMap);
    }

    private static void setTimeZoneMap(Map<String, TimeZone> id2TimeZone, Map<String, TimeZone> id2TimeZoneMap) {
        // Clearing before copying makes the target mirror the input exactly; an empty input leaves
        // the shared map empty.
        id2TimeZoneMap.clear();
        for (String id: id2TimeZone.keySet()) {
            TimeZone c = id2TimeZone.get(id);
            id2TimeZoneMap.put(id, c);
        }
    }
}
