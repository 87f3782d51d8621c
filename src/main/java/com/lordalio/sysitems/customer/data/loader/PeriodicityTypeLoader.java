/*
 * Replaces the customer's periodicity type map in its data container with the supplied entries.
 * setPeriodicityTypeMap clears the target map before copying, so only the source's ids remain.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.types.PeriodicityType;

import java.util.Map;

public class PeriodicityTypeLoader {

	public static void setPeriodicityType(final Customer customer,
			final Map<Integer, PeriodicityType> id2PeriodicityType) {
		final Map<Integer, PeriodicityType> id2PeriodicityTypeMap = customer.getCustomerDataManager()
				.getCustomerDataContainer().getPeriodicityTypeMap();

		setPeriodicityTypeMap(id2PeriodicityType, id2PeriodicityTypeMap);
	}

	private static void setPeriodicityTypeMap(final Map<Integer, PeriodicityType> id2PeriodicityType,
			final Map<Integer, PeriodicityType> id2PeriodicityTypeMap) {
		id2PeriodicityTypeMap.clear();
		// Keys are unboxed to int here, so a null key in the source throws NullPointerException
		// partway through, after the clear.
		for (int id : id2PeriodicityType.keySet()) {
			final PeriodicityType periodicityType = id2PeriodicityType.get(id);
			id2PeriodicityTypeMap.put(id, periodicityType);
		}
	}

}
