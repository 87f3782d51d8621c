/*
 * Replaces the customer's language map with the supplied entries: setLanguage locates the
 * container map, and setLanguageMap clears it and then puts every source entry, so only the
 * source's ids remain.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.Language;

import java.util.Map;

public class LanguageLoader {

	public static void setLanguage(final Customer customer, final Map<String, Language> id2Language) {
		final Map<String, Language> id2LanguageMap = customer.getCustomerDataManager().getCustomerDataContainer()
				.getLanguageMap();

		setLanguageMap(id2Language, id2LanguageMap);
	}

	private static void setLanguageMap(final Map<String, Language> id2Language,
			final Map<String, Language> id2LanguageMap) {
		id2LanguageMap.clear();
		for (final String id : id2Language.keySet()) {
			final Language language = id2Language.get(id);
			id2LanguageMap.put(id, language);
		}
	}

}
