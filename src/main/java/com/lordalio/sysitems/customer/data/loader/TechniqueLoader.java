/*
 * Replaces the customer's technique map in its data container with the supplied id-to-technique
 * entries.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.types.Technique;

import java.util.Map;

public class TechniqueLoader {

	public static void setTechnique(final Customer customer, final Map<Integer, Technique> id2Technique) {
		final Map<Integer, Technique> id2TechniqueMap = customer.getCustomerDataManager().getCustomerDataContainer()
				.getTechniqueMap();

		setTechniqueMap(id2Technique, id2TechniqueMap);
	}

	private static void setTechniqueMap(final Map<Integer, Technique> id2Technique,
			final Map<Integer, Technique> id2TechniqueMap) {
		// The clear runs before copying, so techniques absent from the source are dropped.
		id2TechniqueMap.clear();
		// Keys are unboxed to int, so a null key in the source throws NullPointerException.
		for (int id : id2Technique.keySet()) {
			final Technique technique = id2Technique.get(id);
			id2TechniqueMap.put(id, technique);
		}
	}

}
