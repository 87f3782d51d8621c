/*
 * Synchronises a customer's stored asset-readable records with a newly loaded batch keyed by asset
 * id, then rebuilds the data derived from them. On the first load the container map is filled
 * directly. On later loads records are merged: existing ones are updated in place, new ones are
 * added and missing ones are deleted, with the readable-id-to-asset-id index kept in step.
 * Afterwards each record's component set is recomputed from parent links, and each location's
 * asset id set is recomputed from record locations. The merge path casts the container map to a
 * Hazelcast IMap to lock each key during replacement.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.hazelcast.core.IMap;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class AssetReadableLoader {
	private static Logger logger = Logger.getLogger(AssetReadableLoader.class);

	public static void setAssetReadable(Customer customer,
			Map<Integer, AssetReadable> assetId2AssetReadable) {
		Map<Integer, AssetReadable> assetId2AssetReadableMap = customer
				.getCustomerDataManager().getCustomerDataContainer()
				.getAssetReadableMap();
		Map<Integer, Integer> assetReadableId2AssetIdMap = customer
				.getCustomerDataManager().getCustomerDataContainer()
				.getAssetReadableId2AssetIdMap();

		// Update asset readable information.
		if (assetId2AssetReadableMap.isEmpty()) { // first time fill up the map
			// An empty container is the only signal for the first load, so an incoming batch into
			// an empty container always takes the plain copy path.
			setAssetReadableMap(assetId2AssetReadable, assetId2AssetReadableMap,
					assetReadableId2AssetIdMap);
		} else { // After that update asset readable.
			// If the container already has entries and the incoming batch is empty, the merge
			// deletes every stored record.
			mergeAssetReadable(assetId2AssetReadable, assetId2AssetReadableMap,
					assetReadableId2AssetIdMap);
		}

		// update components in AssetReadable object.
		setComponents(assetId2AssetReadableMap, assetReadableId2AssetIdMap);
		// update locations in Location object
		Map<Integer, Location> id2LocationMap = customer
				.getCustomerDataManager().getCustomerDataContainer()
				.getLocationMap();
		// This runs after components are set, so it sees the merged records, including new ones
		// and without deleted ones.
		setLocations(assetId2AssetReadableMap, id2LocationMap);
	}

	private static void setLocations(
			Map<Integer, AssetReadable> assetId2AssetReadableMap,
			Map<Integer, Location> id2LocationMap) {
		Map<Integer, Set<Integer>> locationId2assetIdList = getLocationId2AssetId(assetId2AssetReadableMap);

		for (Location l : id2LocationMap.values()) {
			// Resetting first means a location whose assets all moved away ends with its initial
			// list instead of keeping stale ids.
			l.initAssetIdList();
			Set<Integer> assetIdList = locationId2assetIdList.get(l.getId());
			if (assetIdList != null) {
				l.setAssetIdList(assetIdList);
			}
			// The modified location is written back so the change is stored even when the map
			// hands out copies of its values.
			id2LocationMap.replace(l.getId(), l);
		}

	}

	private static Map<Integer, Set<Integer>> getLocationId2AssetId(
			Map<Integer, AssetReadable> assetId2AssetReadableMap) {
		Map<Integer, Set<Integer>> locationId2assetIdList = new HashMap<>();

		for (AssetReadable ar : assetId2AssetReadableMap.values()) {
			// A location of 0 means no location, so such assets appear under no location.
			if (ar.getLocation() != 0) { // asset has a location
				Set<Integer> arLocs = locationId2assetIdList.get(ar
						.getLocation());
				if (arLocs == null) {
					arLocs = new HashSet<>();
					locationId2assetIdList.put(ar.getLocation(), arLocs);
				}
				arLocs.add(ar.getAssetId());
			}
		}

		return locationId2assetIdList;
	}

	private static void setComponents(
			Map<Integer, AssetReadable> assetId2AssetReadableMap,
			Map<Integer, Integer> assetReadableId2AssetIdMap) {
		Map<Integer, Set<Integer>> assetId2Components = getAssetId2Components(assetId2AssetReadableMap);

		for (AssetReadable ar : assetId2AssetReadableMap.values()) {
			// Every asset in the map got a set in getAssetId2Components, so this lookup returns a
			// set, possibly empty, for each record.
			ar.setComponentIdList(assetId2Components.get(ar.getAssetId()));
			assetReadableId2AssetIdMap.put(ar.getAssetReadableId(),
					ar.getAssetId());
			// Putting the record back stores the new component list and covers maps that return
			// copies.
			assetId2AssetReadableMap.put(ar.getAssetId(), ar);
		}
	}

	private static Map<Integer, Set<Integer>> getAssetId2Components(
			Map<Integer, AssetReadable> assetId2AssetReadableMap) {
		Map<Integer, Set<Integer>> assetId2Components = new HashMap<>();

		for (AssetReadable ar : assetId2AssetReadableMap.values()) {
			try {
				// Each asset gets an empty set up front, so assets with no active children still
				// receive a non-null set.
				assetId2Components.put(ar.getAssetId(), new HashSet<>());
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}

		for (AssetReadable arComponent : assetId2AssetReadableMap.values()) {
			// Only active records with a nonzero parent count; for example, active asset 5 with
			// parent 2 adds 5 to asset 2's set.
			if (arComponent.isActive() && arComponent.getParent() != 0) {
				// We found a new component let's check if we have a parent and
				// add it to the parent components list.
				Set<Integer> children = assetId2Components.get(arComponent
						.getParent());
				try {
					if (children == null) {
						children = new HashSet<>();
					}
					children.add(arComponent.getAssetId());
				} catch (Exception e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}

		return assetId2Components;
	}

	private static void mergeAssetReadable(
			Map<Integer, AssetReadable> assetId2AssetReadable,
			Map<Integer, AssetReadable> assetId2AssetReadableMap,
			Map<Integer, Integer> assetReadableId2AssetIdMap) {
		// Update the fields and delete that are not present.
		for (Integer i : assetId2AssetReadableMap.keySet()) {
			AssetReadable ac = assetId2AssetReadableMap.get(i);
			AssetReadable acNew = assetId2AssetReadable.get(i);
			if (acNew != null) { // update
				// copyInfo updates the stored object's fields instead of swapping in the new
				// object.
				ac.copyInfo(acNew);
				// Put the updated asset readable back in the distributed map.
				try {
					((IMap<Integer, AssetReadable>) assetId2AssetReadableMap).lock(i);
					// The finally block releases the key lock even if replace throws.
					assetId2AssetReadableMap.replace(i, ac);
				} finally {
					((IMap<Integer, AssetReadable>) assetId2AssetReadableMap).unlock(i);
				}
			}
		}

		// Add the ones we didn't have.
		for (Integer i : assetId2AssetReadable.keySet()) {
			AssetReadable ac = assetId2AssetReadableMap.get(i);
			if (ac == null) { // not on our list
				AssetReadable acNew = assetId2AssetReadable.get(i);
				// New records are added to the readable-id index as well, so lookups by readable
				// id find them.
				assetReadableId2AssetIdMap.put(acNew.getAssetReadableId(), i);
				assetId2AssetReadableMap.put(i, acNew);
			}
		}

		// Delete the ones no longer needed.
		List<Integer> toDelete = new ArrayList<>();
		// Keys are collected first and removed afterwards, so the map is not changed while its key
		// set is being iterated.
		for (Integer i : assetId2AssetReadableMap.keySet()) {
			AssetReadable acNew = assetId2AssetReadable.get(i);
			if (acNew == null) {
				toDelete.add(i);
			}
		}

		for (Integer i : toDelete) {
			AssetReadable ac = assetId2AssetReadableMap.get(i);
			// The index entry is removed while the record is still at hand, before it is deleted
			// and dropped from the map.
			assetReadableId2AssetIdMap.remove(ac.getAssetReadableId());
			ac.delete();
			assetId2AssetReadableMap.remove(i);
		}
	}

	private static void setAssetReadableMap(
			Map<Integer, AssetReadable> assetId2AssetReadable,
			Map<Integer, AssetReadable> assetId2AssetReadableMap,
			Map<Integer, Integer> assetReadableId2AssetIdMap) {
		for (Integer id : assetId2AssetReadable.keySet()) {
			AssetReadable c = assetId2AssetReadable.get(id);
			assetReadableId2AssetIdMap.put(c.getAssetReadableId(), id);
			assetId2AssetReadableMap.put(id, c);
		}
	}

}
