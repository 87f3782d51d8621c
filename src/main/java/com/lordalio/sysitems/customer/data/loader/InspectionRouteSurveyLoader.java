/*
 * Loads inspection route surveys, their asset-readable records and their reading ids into the
 * customer's data container. setInspectionRouteSurvey copies surveys into an empty map; otherwise
 * it merges by id, updating matching surveys in place, adding new ones, and deleting and removing
 * those the source lacks. setInspectionRouteSurveyAssetReadable and
 * setInspectionRouteSurvey2Readings then attach id sets to surveys already in the map, so surveys
 * must be loaded first. Writes that update existing surveys take a per-key Hazelcast lock, so the
 * container map must be an IMap or the cast throws ClassCastException.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.hazelcast.core.IMap;
import com.lordalio.survey.InspectionRouteSurvey;
import com.lordalio.survey.InspectionRouteSurveyAssetReadable;
import com.lordalio.sysitems.customer.Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InspectionRouteSurveyLoader {

	public static void setInspectionRouteSurvey(final Customer customer,
			final Map<Integer, InspectionRouteSurvey> id2InspectionRouteSurvey) {
		final Map<Integer, InspectionRouteSurvey> id2InspectionRouteSurveyMap = customer.getCustomerDataManager()
				.getCustomerDataContainer().getInspectionRouteSurveyMap();

		// An empty map takes a plain copy; a filled one is merged, so existing survey objects are
		// kept and removed ones get their delete call.
		if (id2InspectionRouteSurveyMap.isEmpty()) {
			setInspectionRouteSurveyMap(id2InspectionRouteSurvey, id2InspectionRouteSurveyMap);
		} else {
			mergeInspectionRouteSurvey(id2InspectionRouteSurvey, id2InspectionRouteSurveyMap);
		}

	}

	private static void mergeInspectionRouteSurvey(final Map<Integer, InspectionRouteSurvey> id2InspectionRouteSurvey,
			final Map<Integer, InspectionRouteSurvey> id2InspectionRouteSurveyMap) {
		for (final Integer i : id2InspectionRouteSurveyMap.keySet()) {
			final InspectionRouteSurvey irs = id2InspectionRouteSurveyMap.get(i);

			final InspectionRouteSurvey irsNew = id2InspectionRouteSurvey.get(i);
			if (irsNew != null) {
				// copyInfo pulls the new data into the existing object, which is then written back
				// while its key is locked, so other lockers of the same id wait for the replace.
				irs.copyInfo(irsNew);
				try {
					((IMap<Integer, InspectionRouteSurvey>) id2InspectionRouteSurveyMap).lock(i);
					id2InspectionRouteSurveyMap.replace(i, irs);
				} finally {
					((IMap<Integer, InspectionRouteSurvey>) id2InspectionRouteSurveyMap).unlock(i);
				}
			}
		}
		// Second pass adds ids found only in the source; ids updated above return non-null here
		// and are skipped.
		for (final Integer i : id2InspectionRouteSurvey.keySet()) {
			final InspectionRouteSurvey irs = id2InspectionRouteSurveyMap.get(i);
			if (irs == null) {
				final InspectionRouteSurvey irsNew = id2InspectionRouteSurvey.get(i);
				id2InspectionRouteSurveyMap.put(i, irsNew);
			}
		}
		// Ids to remove are collected first and removed afterwards, so the key set is not changed
		// while it is being iterated.
		final List<Integer> toDelete = new ArrayList<>();
		for (final Integer i : id2InspectionRouteSurveyMap.keySet()) {
			final InspectionRouteSurvey irsNew = id2InspectionRouteSurvey.get(i);
			if (irsNew == null) {
				toDelete.add(i);
			}
		}
		for (final Integer i : toDelete) {
			final InspectionRouteSurvey irs = id2InspectionRouteSurveyMap.get(i);
			// Each survey gets its delete call before its entry leaves the map.
			irs.delete();
			id2InspectionRouteSurveyMap.remove(i);
		}
	}

	private static void setInspectionRouteSurveyMap(final Map<Integer, InspectionRouteSurvey> id2InspectionRouteSurvey,
			final Map<Integer, InspectionRouteSurvey> id2InspectionRouteSurveyMap) {
		// Nothing is cleared here; this path runs only when the map is empty.
		for (final Integer id : id2InspectionRouteSurvey.keySet()) {
			final InspectionRouteSurvey irs = id2InspectionRouteSurvey.get(id);
			id2InspectionRouteSurveyMap.put(id, irs);
		}
	}

	public static void setInspectionRouteSurveyAssetReadable(final Customer customer,
			final Map<Integer, InspectionRouteSurveyAssetReadable> id2InspectionRouteSurveyAssetReadable) {
		final Map<Integer, InspectionRouteSurveyAssetReadable> id2InspectionRouteSurveyAssetReadableMap = customer
				.getCustomerDataManager().getCustomerDataContainer().getInspectionRouteSurveyAssetReadableMap();

		// Asset readables are copied without clearing, so ids already in the map but absent from
		// the source remain.
		setInspectionRouteSurveyAssetReadableMap(id2InspectionRouteSurveyAssetReadable,
				id2InspectionRouteSurveyAssetReadableMap);

		final Map<Integer, Set<Integer>> surveyId2assetReadables = getSurveys2AssetReadables(
				id2InspectionRouteSurveyAssetReadable);

		final Map<Integer, InspectionRouteSurvey> id2InspectionRouteSurveyMap = customer.getCustomerDataManager()
				.getCustomerDataContainer().getInspectionRouteSurveyMap();

		// Only surveys named by some asset readable are touched; the others keep whatever list
		// they had.
		for (final Integer idIrs : surveyId2assetReadables.keySet()) {
			final Set<Integer> irAssetReadableIdList = surveyId2assetReadables.get(idIrs);

			// Every survey id named by an asset readable must be in the survey map, or get returns
			// null and the setter throws NullPointerException.
			final InspectionRouteSurvey irs = id2InspectionRouteSurveyMap.get(idIrs);
			irs.setIrAssetReadableIdList(irAssetReadableIdList);
			try {
				((IMap<Integer, InspectionRouteSurvey>) id2InspectionRouteSurveyMap).lock(idIrs);
				id2InspectionRouteSurveyMap.replace(idIrs, irs);
			} finally {
				((IMap<Integer, InspectionRouteSurvey>) id2InspectionRouteSurveyMap).unlock(idIrs);
			}
		}
	}

	private static Map<Integer, Set<Integer>> getSurveys2AssetReadables(
			final Map<Integer, InspectionRouteSurveyAssetReadable> id2InspectionRouteSurveyAssetReadable) {

		final Map<Integer, Set<Integer>> surveyId2assetReadables = new HashMap<>();

		for (final InspectionRouteSurveyAssetReadable irsAr : id2InspectionRouteSurveyAssetReadable.values()) {
			// Groups asset-readable ids by the survey id each one names: readables 4 and 5 naming
			// survey 2 give 2 -> {4, 5}.
			Set<Integer> irAssetReadables = surveyId2assetReadables.get(irsAr.getInspectionRouteSurvey());
			if (irAssetReadables == null) {
				irAssetReadables = new HashSet<>();
				surveyId2assetReadables.put(irsAr.getInspectionRouteSurvey(), irAssetReadables);
			}
			irAssetReadables.add(irsAr.getId());
		}

		return surveyId2assetReadables;
	}

	private static void setInspectionRouteSurveyAssetReadableMap(
			final Map<Integer, InspectionRouteSurveyAssetReadable> id2InspectionRouteSurveyAssetReadable,
			final Map<Integer, InspectionRouteSurveyAssetReadable> id2InspectionRouteSurveyAssetReadableMap) {
		for (final Integer id : id2InspectionRouteSurveyAssetReadable.keySet()) {
			final InspectionRouteSurveyAssetReadable irsAr = id2InspectionRouteSurveyAssetReadable.get(id);
			id2InspectionRouteSurveyAssetReadableMap.put(id, irsAr);
		}
	}

	public static void setInspectionRouteSurvey2Readings(final Customer customer,
			final Map<Integer, Set<Integer>> inspectionRouteSurvey2readings) {
		final Map<Integer, InspectionRouteSurvey> id2InspectionRouteSurveyMap = customer.getCustomerDataManager()
				.getCustomerDataContainer().getInspectionRouteSurveyMap();

		for (final Integer idIrs : inspectionRouteSurvey2readings.keySet()) {
			final Set<Integer> readingAssetIdList = inspectionRouteSurvey2readings.get(idIrs);

			// Each id in the input must already be a loaded survey, or get returns null and the
			// setter throws NullPointerException.
			final InspectionRouteSurvey irs = id2InspectionRouteSurveyMap.get(idIrs);
			irs.setReadingAssetIdList(readingAssetIdList);
			try {
				((IMap<Integer, InspectionRouteSurvey>) id2InspectionRouteSurveyMap).lock(idIrs);
				id2InspectionRouteSurveyMap.replace(idIrs, irs);
			} finally {
				((IMap<Integer, InspectionRouteSurvey>) id2InspectionRouteSurveyMap).unlock(idIrs);
			}
		}
	}

}
