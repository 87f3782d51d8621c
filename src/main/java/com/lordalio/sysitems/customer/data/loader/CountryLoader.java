/*
 * Replaces the customer's country map with the supplied entries: setCountry finds the container
 * map, and setCountryMap clears it and copies each entry across, so ids missing from the source
 * are gone afterwards.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Country;
import com.lordalio.sysitems.customer.Customer;

import java.util.Map;

public class CountryLoader {

	public static void setCountry(final Customer customer, final Map<String, Country> id2Country) {
		final Map<String, Country> id2CountryMap = customer.getCustomerDataManager().getCustomerDataContainer()
				.getCountryMap();

		setCountryMap(id2Country, id2CountryMap);
	}

	private static void setCountryMap(final Map<String, Country> id2Country,
			final Map<String, Country> id2CountryMap) {
		id2CountryMap.clear();
		for (final String id : id2Country.keySet()) {
			final Country country = id2Country.get(id);
			id2CountryMap.put(id, country);
		}
	}

}
