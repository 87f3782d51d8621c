/*
 * Replaces the customer's magnitude map in its data container with the supplied id-to-magnitude
 * entries.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.measurement.Magnitude;

import java.util.Map;

public class MagnitudeLoader {

	public static void setMagnitude(final Customer customer, final Map<Integer, Magnitude> id2Magnitude) {
		final Map<Integer, Magnitude> id2MagnitudeMap = customer.getCustomerDataManager().getCustomerDataContainer()
				.getMagnitudeMap();

		setMagnitudeMap(id2Magnitude, id2MagnitudeMap);
	}

	private static void setMagnitudeMap(final Map<Integer, Magnitude> id2Magnitude,
			final Map<Integer, Magnitude> id2MagnitudeMap) {
		// Clearing first means magnitudes dropped from the source do not survive the reload.
		id2MagnitudeMap.clear();
		// Keys are unboxed to int, so a null key in the source throws NullPointerException.
		for (int id : id2Magnitude.keySet()) {
			final Magnitude magnitude = id2Magnitude.get(id);
			id2MagnitudeMap.put(id, magnitude);
		}
	}

}
