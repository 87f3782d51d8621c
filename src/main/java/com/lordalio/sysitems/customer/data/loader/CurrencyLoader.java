/*
 * Replaces the customer's currency map in its data container with the supplied id-to-currency
 * entries.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Currency;
import com.lordalio.sysitems.customer.Customer;

import java.util.Map;

public class CurrencyLoader {

	public static void setCurrency(final Customer customer, final Map<String, Currency> id2Currency) {
		final Map<String, Currency> id2CurrencyMap = customer.getCustomerDataManager().getCustomerDataContainer()
				.getCurrencyMap();
		setCurrencyMap(id2Currency, id2CurrencyMap);
	}

	private static void setCurrencyMap(final Map<String, Currency> id2Currency,
			final Map<String, Currency> id2CurrencyMap) {
		// Clearing before the copy leaves exactly the source's ids in the map, and an empty source
		// leaves it empty.
		id2CurrencyMap.clear();
		for (final String id : id2Currency.keySet()) {
			final Currency currency = id2Currency.get(id);
			id2CurrencyMap.put(id, currency);
		}
	}

}
