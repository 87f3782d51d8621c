/*
 * Copies the supplied id-to-license entries into the customer's license map in its data container.
 * setLicense looks up that map and passes it to setLicenseMap, which puts each entry and
 * overwrites licenses already stored under the same id.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.license.License;
import com.lordalio.sysitems.customer.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LicenseLoader {

	public static void setLicense(final Customer customer, final Map<Integer, License> id2License) {
		final Map<Integer, License> id2LicenseMap = customer.getCustomerDataManager().getCustomerDataContainer()
				.getLicenseMap();

		setLicenseMap(id2License, id2LicenseMap);
	}

	private static void mergeLicense(final Map<Integer, License> id2License,
			final Map<Integer, License> id2LicenseMap) {
		for (final Integer i : id2LicenseMap.keySet()) {
			final License item = id2LicenseMap.get(i);
			final License itemNew = id2License.get(i);
			if (itemNew != null) {
				item.copyInfo(itemNew);
				id2LicenseMap.replace(i, item);
			}
		}
		for (final Integer i : id2License.keySet()) {
			final License item = id2LicenseMap.get(i);
			if (item == null) {
				final License itemNew = id2License.get(i);
				id2LicenseMap.put(i, itemNew);
			}
		}
		final List<Integer> toDelete = new ArrayList<>();
		for (final Integer i : id2LicenseMap.keySet()) {
			final License itemNew = id2License.get(i);
			if (itemNew == null) {
				toDelete.add(i);
			}
		}
		for (final Integer i : toDelete) {
			final License item = id2LicenseMap.get(i);
			item.delete();
			id2LicenseMap.remove(i);
		}

	}

	private static void setLicenseMap(final Map<Integer, License> id2License,
			final Map<Integer, License> id2LicenseMap) {
		// No clear happens first, so licenses already in the map whose ids the source lacks stay
		// in place.
		for (final Integer id : id2License.keySet()) {
			final License license = id2License.get(id);
			id2LicenseMap.put(id, license);
		}
	}

}
