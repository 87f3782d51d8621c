/*
 * A generic cache over one Hazelcast map named by `mapName`, holding items keyed by `getId`. Each
 * call looks the map up again by name through the launch process's memory manager. Its methods
 * load the whole map from a list, read one item, write one item with an entry processor, remove
 * one item, and replace one item under a key lock.
 */
package com.lordalio.data.repo;

import com.hazelcast.core.IMap;
import com.hazelcast.map.EntryBackupProcessor;
import com.hazelcast.map.EntryProcessor;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CommonDataManager<T extends IdentifiableItem> extends BaseDataManager implements Serializable {

	private static final long serialVersionUID = -4010450809200313023L;

	public CommonDataManager(CustomerDataManager dataManager, String name) {
		super(dataManager, name);

	}

	public IMap<Integer, T> getMap() {
		// Hazelcast returns the same distributed map for the same name and creates it if it does
		// not exist.
		return LaunchProcess.getMemoryMgr().getInstance().getMap(mapName);
	}

	/**
	 * Null when no item has this id.
	 */
	public T find(int id) {
		return getMap().get(id);
	}

	public void loadToMap(List<T> items) {
		// Cleared first, so the map ends up holding just the listed items; if ids repeat, the last
		// item wins. Readers can see a partly filled map while this runs.
		getMap().clear();
		for (T item : items) {
			getMap().put(item.getId(), item);
		}
	}

	public void cache(T item) {
		UpdateEntryProcessor<T> ep = new UpdateEntryProcessor<T>(item);
		// Inserts the item or overwrites it, in one step on the key's owner.
		getMap().executeOnKey(item.getId(), ep);
	}

	public void uncache(T item) {
		getMap().remove(item.getId());
	}

	/**
	 * `replace` changes only an existing key, so an item that is not cached stays out of the map.
	 */
	public void updateMap(T item) {
		int lockId = item.getId();
		try {
			getMap().lock(lockId);
			getMap().replace(item.getId(), item);
		} finally {
			getMap().unlock(lockId);
		}
	}

	/**
	 * Writes the stored value on the primary copy and, as its own backup processor, on the backup
	 * copies too.
	 */
	public static class UpdateEntryProcessor<T> implements EntryProcessor<Integer, T>, EntryBackupProcessor<Integer, T> {
		private static final long serialVersionUID = 8985487451535524258L;
		private T newValue;

		public UpdateEntryProcessor(T item) {
			this.newValue = item;
		}

		public Object process(Map.Entry<Integer, T> entry) {
			entry.setValue(newValue);
			return newValue;
		}

		public void processBackup(Map.Entry<Integer, T> entry) {
			entry.setValue(newValue);
		}

		public EntryBackupProcessor<Integer, T> getBackupProcessor() {
			return this;
		}
	}
}
