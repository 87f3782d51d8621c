/*
 * Loads a customer's plants, their user assignments and its locations, and rebuilds each plant's
 * location tree. setCustomerPlants copies plants into an empty plant map or merges them by id into
 * a filled one, updating, adding and deleting. setCustomerUsers rewrites each plant's user id list
 * from the User2Plant links. setLocation loads locations the same way and then has
 * LocationTreeUtils rebuild every plant's tree from the location map. Users and locations act on
 * plants already in the plant manager's map, so plants are loaded first.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.hazelcast.core.IMap;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.customer.User2Plant;
import com.lordalio.sysitems.customer.data.utils.LocationTreeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlantLoader {

	public static void setCustomerPlants(final Customer customer, final Map<Integer, Plant> id2Plant) {
		final Map<Integer, Plant> id2PlantMap = customer.getCustomerDataManager().getPlantManager().getMap();

		if (id2PlantMap.isEmpty()) {
			setPlantMap(id2Plant, id2PlantMap);
		} else {
			mergePlant(id2Plant, id2PlantMap);
		}
	}

	private static void mergePlant(final Map<Integer, Plant> id2Plant, final Map<Integer, Plant> id2PlantMap) {
		for (final Integer i : id2PlantMap.keySet()) {
			final Plant plant = id2PlantMap.get(i);

			final Plant plantNew = id2Plant.get(i);
			if (plantNew != null) {
				// The existing plant takes the new data and is written back while its key is
				// locked in the IMap.
				plant.copyInfo(plantNew);
				try {
					((IMap<Integer, Plant>) id2PlantMap).lock(i);
					id2PlantMap.replace(i, plant);
				} finally {
					((IMap<Integer, Plant>) id2PlantMap).unlock(i);
				}
			}
		}
		for (final Integer i : id2Plant.keySet()) {
			final Plant plant = id2PlantMap.get(i);
			if (plant == null) {
				final Plant plantNew = id2Plant.get(i);
				id2PlantMap.put(i, plantNew);
			}
		}
		// Removal is deferred to a list so the key set is not changed mid-iteration; each plant
		// gets its delete call before removal.
		final List<Integer> toDelete = new ArrayList<>();
		for (final Integer i : id2PlantMap.keySet()) {
			final Plant plantNew = id2Plant.get(i);
			if (plantNew == null) {
				toDelete.add(i);
			}
		}
		for (final Integer i : toDelete) {
			final Plant plant = id2PlantMap.get(i);
			plant.delete();
			id2PlantMap.remove(i);
		}
	}

	private static void setPlantMap(final Map<Integer, Plant> id2Plant, final Map<Integer, Plant> id2PlantMap) {
		for (final Integer id : id2Plant.keySet()) {
			final Plant plant = id2Plant.get(id);
			try {
				((IMap<Integer, Plant>) id2PlantMap).lock(id);
				id2PlantMap.put(id, plant);
			} finally {
				((IMap<Integer, Plant>) id2PlantMap).unlock(id);
			}
		}
	}

	public static void setCustomerUsers(final Customer customer, final Map<Integer, User2Plant> id2User2Plant) {
		final Map<Integer, Plant> id2PlantMap = customer.getCustomerDataManager().getPlantManager().getMap();

		// clear first
		for (final Plant plant : id2PlantMap.values()) {
			// Every list is emptied and written back first, so users missing from the input do not
			// linger on any plant.
			plant.getUserIdList().clear();
			id2PlantMap.replace(plant.getId(), plant);
		}

		// link users to the respective plants
		for (final User2Plant u2p : id2User2Plant.values()) {
			// Each link must name a plant in the map, or get returns null and the next call throws
			// NullPointerException.
			final Plant plant = id2PlantMap.get(u2p.getPlantId());
			plant.addUserId2Plant(u2p.getUserId());
			id2PlantMap.replace(plant.getId(), plant);
		}
	}

	public static void setLocation(final Customer customer, final Map<Integer, Location> id2Location) {
		final Map<Integer, Location> id2LocationMap = customer.getCustomerDataManager().getCustomerDataContainer()
				.getLocationMap();

		if (id2LocationMap.isEmpty()) {
			setLocationMap(id2Location, id2LocationMap);
		} else {
			mergeLocation(id2Location, id2LocationMap);
		}

		// location treeView creation
		final Map<Integer, Plant> id2PlantMap = customer.getCustomerDataManager().getPlantManager().getMap();

		// Runs for every plant after the load or merge, so each tree is parsed from the location
		// map as it now stands.
		for (final Plant plant : id2PlantMap.values()) {
			LocationTreeUtils.parsePlantLocationTree(plant, id2LocationMap);
			id2PlantMap.replace(plant.getId(), plant);
		}
	}

	private static void mergeLocation(final Map<Integer, Location> id2Location,
			final Map<Integer, Location> id2LocationMap) {
		for (final Integer i : id2LocationMap.keySet()) {
			final Location location = id2LocationMap.get(i);
			final Location locationNew = id2Location.get(i);
			if (locationNew != null) {
				location.copyInfo(locationNew);
				// initChildList is called on every updated location before the plant trees are
				// parsed again in setLocation.
				location.initChildList();
				id2LocationMap.replace(i, location);
			}
		}
		for (final Integer i : id2Location.keySet()) {
			final Location location = id2LocationMap.get(i);
			if (location == null) {
				final Location locationNew = id2Location.get(i);
				id2LocationMap.put(i, locationNew);
			}
		}
		final List<Integer> toDelete = new ArrayList<>();
		for (final Integer i : id2LocationMap.keySet()) {
			final Location locationNew = id2Location.get(i);
			if (locationNew == null) {
				toDelete.add(i);
			}
		}
		for (final Integer i : toDelete) {
			// Removed locations only leave the map; no delete call is made on them.
			id2LocationMap.remove(i);
		}

	}

	private static void setLocationMap(final Map<Integer, Location> id2Location,
			final Map<Integer, Location> id2LocationMap) {
		for (final Integer id : id2Location.keySet()) {
			final Location location = id2Location.get(id);
			id2LocationMap.put(id, location);
		}
	}

}
