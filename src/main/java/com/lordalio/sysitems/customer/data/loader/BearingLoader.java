/*
 * Replaces the customer's bearing manufacturer and bearing reference maps in its data container
 * with the supplied ones, and links each manufacturer to the ids of its references. setBearingRef
 * copies the references and builds an index from manufacturer id to reference ids. It then walks
 * the container's manufacturer map and refills each manufacturer's list from that index. Because
 * it reads manufacturers from the container, manufacturers must be set first, or the links are
 * built on the old manufacturer set.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.bearing.BearingManufacturer;
import com.lordalio.sysitems.bearing.BearingRef;
import com.lordalio.sysitems.customer.Customer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BearingLoader {

	public static void setBearingManufacturer(final Customer customer,
			final Map<Integer, BearingManufacturer> id2BearingManufacturer) {
		final Map<Integer, BearingManufacturer> id2BearingManufacturerMap = customer.getCustomerDataManager()
				.getCustomerDataContainer().getBearingManufacturerMap();

		setBearingManufacturerMap(id2BearingManufacturer, id2BearingManufacturerMap);
	}

	private static void setBearingManufacturerMap(final Map<Integer, BearingManufacturer> id2BearingManufacturer,
			final Map<Integer, BearingManufacturer> id2BearingManufacturerMap) {
		// Clearing first leaves the container holding exactly the supplied entries; ids missing
		// from the source do not survive.
		id2BearingManufacturerMap.clear();
		for (int id : id2BearingManufacturer.keySet()) {
			final BearingManufacturer bearingManufacturer = id2BearingManufacturer.get(id);
			id2BearingManufacturerMap.put(id, bearingManufacturer);
		}
	}

	public static void setBearingRef(final Customer customer, final Map<Integer, BearingRef> id2BearingRef) {
		final Map<Integer, BearingRef> id2BearingRefMap = customer.getCustomerDataManager().getCustomerDataContainer()
				.getBearingRefMap();

		final Map<Integer, Set<Integer>> bearingManufacturer2BearingRef = setBearingRefMap(id2BearingRef,
				id2BearingRefMap);

		// link bearingRef to bearingManufacturer
		final Map<Integer, BearingManufacturer> id2BearingManufacturerMap = customer.getCustomerDataManager()
				.getCustomerDataContainer().getBearingManufacturerMap();
		for (final BearingManufacturer bm : id2BearingManufacturerMap.values()) {
			bm.initBearingRefIdList();
			// A manufacturer with no references gets null here and keeps the empty list from
			// initBearingRefIdList rather than a stale one.
			final Set<Integer> bearingRefIdList = bearingManufacturer2BearingRef.get(bm.getId());
			if (bearingRefIdList != null) {
				bm.setBearingRefIdList(bearingRefIdList);
			}
			// Writes the updated manufacturer back under its id; replace only acts on ids already
			// present, which holds because bm came from this map.
			id2BearingManufacturerMap.replace(bm.getId(), bm);
		}
	}

	private static Map<Integer, Set<Integer>> setBearingRefMap(final Map<Integer, BearingRef> id2BearingRef,
			final Map<Integer, BearingRef> id2BearingRefMap) {
		id2BearingRefMap.clear();
		final Map<Integer, Set<Integer>> bearingManufacturer2BearingRef = new HashMap<>();

		for (int id : id2BearingRef.keySet()) {
			final BearingRef bearingRef = id2BearingRef.get(id);
			id2BearingRefMap.put(id, bearingRef);

			// Groups by the manufacturer id each reference names: references 7 and 9 both naming
			// manufacturer 3 give 3 -> {7, 9}.
			Set<Integer> bearingRefList = bearingManufacturer2BearingRef.get(bearingRef.getBearingManufacturer());
			if (bearingRefList == null) {
				bearingRefList = new HashSet<>();
				bearingManufacturer2BearingRef.put(bearingRef.getBearingManufacturer(), bearingRefList);
			}
			bearingRefList.add(bearingRef.getId());
		}
		return bearingManufacturer2BearingRef;
	}

}
