/*
 * Replaces the customer's system unit map in its data container with the supplied id-to-unit
 * entries.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.measurement.SystemUnit;

import java.util.Map;

public class SystemUnitLoader {

	public static void setSystemUnit(final Customer customer, final Map<Integer, SystemUnit> id2SystemUnit) {
		final Map<Integer, SystemUnit> id2SystemUnitMap = customer.getCustomerDataManager().getCustomerDataContainer()
				.getSystemUnitMap();

		setSystemUnitMap(id2SystemUnit, id2SystemUnitMap);
	}

	private static void setSystemUnitMap(final Map<Integer, SystemUnit> id2SystemUnit,
			final Map<Integer, SystemUnit> id2SystemUnitMap) {
		// Clearing first leaves exactly the source's ids; an empty source leaves the map empty.
		id2SystemUnitMap.clear();
		// Keys are unboxed to int, so a null key in the source throws NullPointerException.
		for (int id : id2SystemUnit.keySet()) {
			final SystemUnit systemUnit = id2SystemUnit.get(id);
			id2SystemUnitMap.put(id, systemUnit);
		}
	}

}
