package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.data.repo.AssetCategoryRepo;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sys.data.db.readings.ReadingLoader;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.AssetType;
import com.lordalio.sysitems.asset.events.AssetEvent;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.utils.DateUtils;
import com.lordalio.sysitems.utils.Utils;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.naming.NamingException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CustomerDataManager extends BaseSysItem implements Serializable {

	private CustomerDataContainer customerDataContainer;

	private CustomerDBManager customerDBManager;

	private Customer customer;

	private AssetCategoryRepo assetCategoryRepo;

	public JSONObject updateAssetReadable(int assetId, String name, String description,
			long purchaseDate, long productionDate, double purchasePrice, String  serialNumber, String purchasePriceCurrency,
			int parent, int assetType, int assetModel, int sortOrder, int location, String tagId,
			int criticality, String infoMetaData, boolean active, Integer updatedBy, Long updatedDate) {
		Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
		AssetReadable assetReadable = assetReadableMap.get(assetId);
		// A sort order of 0 asks for a new one; a non-zero location takes precedence over the
		// parent when computing it.
		if (sortOrder == 0) {
			if (location != 0) {
				sortOrder = customerDBManager.calcNewSortOrderForAssetInLocation(location);
			}
			else {
				sortOrder = customerDBManager.calcNewSortOrderForAsset(parent);
			}
		}
		// The database is written first; the cached asset and its containers change only on
		// success, and null is returned otherwise.
		if (customerDBManager.updateAssetReadable(assetId, assetReadable.getAssetReadableId(),
				name, description, purchaseDate, productionDate,
				purchasePrice, serialNumber, purchasePriceCurrency,
				parent, assetType, assetModel, sortOrder, location, tagId,
				criticality, infoMetaData, active, updatedBy, updatedDate)) {
			assetReadable.setName(name);
			assetReadable.setDescription(description);
			assetReadable.setPurchaseDate(purchaseDate);
			assetReadable.setProductionDate(productionDate);
			assetReadable.setPurchasePrice(purchasePrice);
			assetReadable.setSerialNumber(serialNumber);
			assetReadable.setPurchasePriceCurrency(purchasePriceCurrency);
			assetReadable.setAssetModel(assetModel);
			assetReadable.setSortOrder(sortOrder);
			assetReadable.setCriticality(criticality);
			assetReadable.setInfoMetaData(infoMetaData);
			assetReadable.setTagId(tagId);
			assetReadable.setActive(active);
			assetReadable.setUpdatedBy(updatedBy);
			assetReadable.setUpdatedDate(updatedDate);
			// Each remove call reads the asset's current location, parent or type to find the old
			// container, so it must run before the setter, and each append must run after it, or
			// the asset is detached from the wrong entry.
			if (location != assetReadable.getLocation()) {
				this.removeAssetFromLocation(assetReadable);
				assetReadable.setLocation(location);
				this.appendAssetToLocation(assetReadable);
			}
			if (parent != assetReadable.getParent()) {
				this.removeAssetFromAssetReadableParent(assetReadable);
				assetReadable.setParent(parent);
				this.appendAssetReadableToParent(assetReadable);
			}
			if (assetType != assetReadable.getAssetType()) {
				this.removeAssetFromAssetType(assetReadable);
				assetReadable.setAssetType(assetType);
				this.appendAssetToAssetType(assetReadable);
			}
			// Changes made on the fetched object are written back with replace under a per-key
			// lock, released in finally. replace has no effect if the key was removed meanwhile.
			int lockId = assetReadable.getAssetId();
			try {
				((IMap) assetReadableMap).lock(lockId);
				assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
			} finally {
				((IMap) assetReadableMap).unlock(lockId);
			}
			return assetReadable.toJson(
					customerDataContainer.getAssetReadableMap(), customerDataContainer.getPointOfMeasureMap(),
					customerDataContainer.getPointOfMeasureStaticMap(), customerDataContainer.getPointOfMeasureDynamicMap(),
					customerDataContainer.getPointOfMeasureDynParamMap(), customerDataContainer.getPointOfMeasureDynFreqSetMap(),
					customerDataContainer.getAssetTypeMap(), customerDataContainer.getAssetClassMap(), assetCategoryRepo.getMap(),
					customerDataContainer.getAssetManufacturerMap(), customerDataContainer.getAssetModelMap(),
					customerDataContainer.getAssetSensorModelMap(), customerDataContainer.getTypeCalcConstantMap(), customerDataContainer.getLocationMap());
		}
		return null;
	}

	private void removeAssetFromLocation(AssetReadable assetReadable) {
		// Location 0 means the asset has no location, so there is nothing to detach.
		if (assetReadable.getLocation() == 0)
			return;
		Map<Integer, Location> assetLocationMap = customerDataContainer.getLocationMap();
		Location location = assetLocationMap.get(assetReadable.getLocation());
		int lockId  = location.getId();
		location.removeAssetId(assetReadable.getAssetId());
		try {
			((IMap) assetLocationMap).lock(lockId);
			assetLocationMap.replace(location.getId(), location);
		} finally {
			((IMap) assetLocationMap).unlock(lockId);
		}
	}

	private void removeAssetFromAssetReadableParent(AssetReadable assetReadable) {
		// Parent 0 means the asset has no parent, so there is nothing to detach.
		if (assetReadable.getParent() == 0)
			return;
		Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
		AssetReadable parent = assetReadableMap.get(assetReadable.getParent());
		int lockId  = parent.getAssetId();
		parent.removeComponentId(assetReadable.getAssetId());
		try {
			((IMap) assetReadableMap).lock(lockId);
			assetReadableMap.replace(parent.getAssetId(), parent);
		} finally {
			((IMap) assetReadableMap).unlock(lockId);
		}
	}

	public boolean removeAssetDataReader(int assetId) {
		Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
		AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
		// The database removal must succeed before the data reader is detached from its type,
		// parent and asset type and dropped from the map.
		if (customerDBManager.removeAssetDataReader(assetId, assetDataReader.getAssetDataReaderId())) {
			this.removeAssetFromAssetDataReaderType(assetDataReader);
			this.removeAssetFromAssetDataReaderParent(assetDataReader);
			this.removeAssetFromAssetType(assetDataReader);
			int lockId = assetDataReader.getAssetId();
			try {
				((IMap) assetDataReaderMap).lock(lockId);
				assetDataReaderMap.remove(assetDataReader.getAssetId());
			} finally {
				((IMap) assetDataReaderMap).unlock(lockId);
			}
			return true;
		}
		return false;
	}

	public String removeAssetReadable(int assetId) {
		Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
		AssetReadable assetReadable = assetReadableMap.get(assetId);
		List<String> auxSQL = new ArrayList<String>();
		// A non-null result is an error key returned to the caller as is. The check may also add
		// statements to auxSQL, which run with the removal.
		String constError = this.canRemoveAssetReadable(assetReadable, auxSQL);
		if (constError != null) {
			return constError;
		}
		auxSQL.add("DELETE FROM asset2assetgroup WHERE asset = " +
				String.valueOf(assetReadable.getAssetId()) + ";");
		auxSQL.add("DELETE FROM inspectionroutesurveyassetreadable where assetreadable = " +  String.valueOf(assetReadable.getAssetReadableId()) + ";");
		auxSQL.add("DELETE FROM inspectionrouteassetreadable where assetreadable = " +  String.valueOf(assetReadable.getAssetReadableId()) + ";");
		// The extra deletes are passed with the removal so the link rows go with the asset; the
		// cache is cleaned only if the database call succeeds.
		if (customerDBManager.removeAssetReadable(assetId, assetReadable.getAssetReadableId(), auxSQL)) {
			this.removeAssetFromLocation(assetReadable);
			this.removeAssetFromAssetReadableParent(assetReadable);
			this.removeAssetFromAssetType(assetReadable);
			this.removeAssetReadableFromMap(assetReadable);
			// Success is reported with the literal "Ok" and failure with an error key, so callers
			// compare strings.
			return "Ok";
		}
		return "error.cannotremoveassetreadable";
	}

	public JSONObject getDatesByAssetPoMDPId(int assetId, int pointOfMeasureId,
			int dynPointOfMeasureId, AppUser appUser) {
		Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
		Map<Integer, ReadingAsset> readingsMap = customerDataContainer.getReadingAssetMap();
		boolean includeReading;
		AssetReadable ar = arMap.get(assetId);
		if (ar != null) {
			SimpleDateFormat sdf = DateUtils.getDateFormatter();
			SimpleDateFormat sdf2 = DateUtils.getSimpleDateFormatter();
			JSONArray array = new JSONArray();
			// Skip-list keys are sorted, so the dates come out in ascending order.
			ConcurrentSkipListMap<Long, Integer> dates = ar.getReadingDateTime2ReadingAssetId();
			if (dates != null) {
				NavigableSet<Long> nSet = dates.keySet();
				Iterator<Long> nSetIterator = nSet.iterator();
				while (nSetIterator.hasNext()) {
					long date = nSetIterator.next();
					int readingAssetId = dates.get(date);
					ReadingAsset ra = readingsMap.get(readingAssetId);
					// Readings that are not in the reading map yet are skipped, as are inactive
					// ones.
					if (ra == null)
						continue;
					if (!ra.isActive())
						continue;
					// Only readings that list the requested dynamic point of measure are included;
					// setReadingWaveformAsRef adds entries to that list.
					includeReading = (ra.getWfPoMDynList().size() > 0) &&
							(ra.getWfPoMDynList().keySet().contains(dynPointOfMeasureId));
					if (includeReading) {
						JSONObject obj = new JSONObject();
						final String formattedDate = sdf.format(new Date(date));
						obj.put("date", formattedDate);
						obj.put("simpledate", sdf2.format(new Date(date)));
						int state = -1;
						// If reading the alarm state throws, the "state" key is left out of the
						// object.
						try {
							state = ra.getAlarmState().getId();
							obj.put("state", state);
						} catch (Exception e) {
							state = AlarmNoticeAbs.TypeAlarmState.NONE.getId();
						}
						obj.put("readingassetid", readingAssetId);
						obj.put("timestamp", date);
						obj.put("wfpomidlist", Utils.integerSetToString(ra.getWfPoMDynList().keySet()));
						String infometadata = (String) ra.getWfPoMDynList().get(dynPointOfMeasureId);
						obj.put("infometadata", infometadata);
						array.add(obj);
					}
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("datos", array);
			obj.put("events", this.getEventArray(ar, sdf));
			return obj;
		}
		// Null means the asset is not in the readable map; an asset with no dates still gets empty
		// "datos" and its events.
		return null;
	}

	public JSONObject getReadingAssetIdFromDate(int assetId, Long timestamp, AppUser appUser) {
		JSONObject obj = new JSONObject();
		Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
		AssetReadable ar = arMap.get(assetId);
		if (ar != null) {
			ConcurrentSkipListMap<Long, Integer> dates = ar.getReadingDateTime2ReadingAssetId();
			if (dates != null) {
				// Returns the first reading at or after the timestamp; "Ko" when none is later or
				// the asset or its dates are missing.
				Map.Entry<Long, Integer> entry = dates.ceilingEntry(timestamp);
				if (entry != null) {
					long key = entry.getKey();
					int value = entry.getValue();
					obj.put("readingAssetId", value);
				}
				else {
					obj.put("result", "Ko");
				}
				return obj;
			}
		}
		obj.put("result", "Ko");
		return obj;
	}

	public boolean setReadingAssetAsRef(int readingAssetId, String infometadata) {
		// Returns true once the database update succeeds, even if the reading is not in the cache.
		if (customerDBManager.updateReadingAssetInfometadata(readingAssetId, infometadata)) {
			Map<Integer, ReadingAsset> readingAssets = customerDataContainer.getReadingAssetMap();
			ReadingAsset ra = readingAssets.get(readingAssetId);
			if (ra != null) {
				ra.setInfoMetaData(infometadata);
				int lockId = ra.getId();
				try {
					((IMap) readingAssets).lock(lockId);
					readingAssets.replace(ra.getId(), ra);
				} finally {
					((IMap) readingAssets).unlock(lockId);
				}
			}
			return true;
		}
		return false;
	}

	public boolean setReadingWaveformAsRef(int readingAssetId, int readingWaveformId,
			int dynPointOfMeasureId, String infoMetaData) {
		// The waveform and the owning reading asset are updated separately; either may be absent
		// from the cache and the result is still true.
		if (customerDBManager.updateReadingWaveformInfometadata(readingWaveformId, infoMetaData)) {
			Map<Integer, ReadingWaveform> wfMap = customerDataContainer.getReadingWaveformMap();
			ReadingWaveform wf = wfMap.get(readingWaveformId);
			if (wf != null) {
				wf.setInfoMetadata(infoMetaData);
				int lockId = wf.getId();
				try {
					((IMap) wfMap).lock(lockId);
					wfMap.replace(wf.getId(), wf);
				} finally {
					((IMap) wfMap).unlock(lockId);
				}
			}
			Map<Integer, ReadingAsset> readingAssetMap = customerDataContainer.getReadingAssetMap();
			ReadingAsset ra = readingAssetMap.get(readingAssetId);
			if (ra != null) {
				// Registering the dynamic point of measure here is what makes this reading show up
				// in getDatesByAssetPoMDPId for it.
				ra.addWFPoMDyn(dynPointOfMeasureId, infoMetaData);
				int lockId = ra.getId();
				try {
					((IMap) readingAssetMap).lock(lockId);
					readingAssetMap.replace(ra.getId(), ra);
				} finally {
					((IMap) readingAssetMap).unlock(lockId);
				}
			}
			return true;
		}
		return false;
	}

	public ReadingPointOfMeasureDynParam getReadingPointOfMeasureDynParamById(Integer readingPointOfMeasureDynParamId) {
		ReadingPointOfMeasureDynParam r = (ReadingPointOfMeasureDynParam) customerDataContainer.getReadingPointOfMeasureDynParamMap().get(readingPointOfMeasureDynParamId);
		return r;
	}

	public ReadingPointOfMeasureDynamic getReadingPointOfMeasureDynamicById(Integer readingPointOfMeasureDynamicId) {
		return (ReadingPointOfMeasureDynamic) customerDataContainer.getReadingPointOfMeasureDynamicMap().get(readingPointOfMeasureDynamicId);
	}

	public ReadingPointOfMeasure getReadingPointOfMeasureById(Integer readingPointOfMeasureId) {
		return (ReadingPointOfMeasure) customerDataContainer.getReadingPointOfMeasureMap().get(readingPointOfMeasureId);
	}

	public ReadingPointOfMeasureStatic getReadingPointOfMeasureStaticById(Integer readingPointOfMeasureStaticId) {
		return (ReadingPointOfMeasureStatic) customerDataContainer.getReadingPointOfMeasureStaticMap().get(readingPointOfMeasureStaticId);
	}

	public boolean setAssetInfoMetaData(int assetId, String infometadata) {
		if (customerDBManager.updateAssetInfoMetaData(assetId, infometadata)) {
			Map<Integer, AssetReadable> assetReadables = customerDataContainer.getAssetReadableMap();
			// The id is looked up as a readable asset first and as a data reader only if that
			// fails; true is returned after the database update even if neither holds it.
			AssetReadable ar = assetReadables.get(assetId);
			if (ar != null) {
				ar.setInfoMetaData(infometadata);
				int lockId = ar.getAssetId();
				try {
					((IMap) assetReadables).lock(lockId);
					assetReadables.replace(ar.getAssetId(), ar);
				} finally {
					((IMap) assetReadables).unlock(lockId);
				}
			}
			else {
				Map<Integer, AssetDataReader> assetDataReaders = customerDataContainer.getAssetDataReaderMap();
				AssetDataReader adr = assetDataReaders.get(assetId);
				if (adr != null) {
					adr.setInfoMetaData(infometadata);
					int lockId = adr.getAssetId();
					try {
						((IMap) assetDataReaders).lock(lockId);
						assetDataReaders.replace(adr.getAssetId(), adr);
					} finally {
						((IMap) assetDataReaders).unlock(lockId);
					}
				}
			}
			return true;
		}
		return false;
	}

	public JSONObject insertEventToAsset(int assetId, long date, String text) {
		// Null from the database means nothing was inserted, and null is returned.
		AssetEvent assetEvent = this.customerDBManager.insertEventToAsset(assetId, date, text);
		if (assetEvent != null) {
			int lockId = assetEvent.getId();
			Map<Integer, AssetEvent> assetEventMap = customerDataContainer.getAssetEventMap();
			try {
				((IMap) assetEventMap).lock(lockId);
				assetEventMap.put(assetEvent.getId(), assetEvent);
			} finally {
				((IMap) assetEventMap).unlock(lockId);
			}
			Map<Integer, AssetReadable> assetReadables = customerDataContainer.getAssetReadableMap();
			AssetReadable ar = assetReadables.get(assetId);
			if (ar != null) {
				// The event is indexed on the owning asset by its event time, as a readable asset
				// first or else as a data reader.
				ar.addAssetEventId(assetEvent.getId(), assetEvent.getEventDateTime());
				lockId = ar.getAssetId();
				try {
					((IMap) assetReadables).lock(lockId);
					assetReadables.replace(ar.getAssetId(), ar);
				} finally {
					((IMap) assetReadables).unlock(lockId);
				}
			}
			else {
				Map<Integer, AssetDataReader> assetDataReaders = customerDataContainer.getAssetDataReaderMap();
				AssetDataReader adr = assetDataReaders.get(assetId);
				if (adr != null) {
					adr.addAssetEventId(assetEvent.getId(), assetEvent.getEventDateTime());
					lockId = adr.getAssetId();
					try {
						((IMap) assetDataReaders).lock(lockId);
						assetDataReaders.replace(adr.getAssetId(), adr);
					} finally {
						((IMap) assetDataReaders).unlock(lockId);
					}
				}
			}
		   return assetEvent.toJson();
		}
		return null;
	}

	public JSONArray getAssetTypesByClassIdJSon(int assetClassId) {
		AssetClass assetClass = this.getAssetClassById(assetClassId);
		Map<Integer, AssetType> id2AssetType = customerDataContainer.getAssetTypeMap();
		Map<Integer, AssetClass> id2AssetClass = customerDataContainer.getAssetClassMap();
		List<AssetType> list = new ArrayList<AssetType>();
		// An unknown class gives an empty array. Types are sorted by their natural order before
		// conversion.
		if (assetClass != null) {
			for (Integer typeId : assetClass.getAssetTypesIdList()) {
				list.add(id2AssetType.get(typeId));
			}
			Collections.sort(list);
		}
		JSONArray array = new JSONArray();
		for (AssetType item : list) {
			array.add(item.toJson(id2AssetClass));
		}
		return array;
	}

	public void tryToLoadPriorReadings(int assetId, AppUser appUser, Long timeStamp) {
		Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
		Map<Integer, ReadingAsset> readingsMap = customerDataContainer.getReadingAssetMap();
		AssetReadable ar = arMap.get(assetId);
		if (ar != null) {
			ConcurrentSkipListMap<Long, Integer> dates = ar.getReadingDateTime2ReadingAssetId();
			List<Integer> readingAssetIds = new ArrayList<Integer>();
			if (dates != null) {
				// The timestamp is divided by 1000 before the lookup, so 1,700,000,000,500
				// searches from key 1,700,000,000 onward.
				Map.Entry<Long, Integer> entry = dates.ceilingEntry(timeStamp / 1000l);
				if (entry != null) {
					long key = entry.getKey();
					int value = entry.getValue();
					ReadingAsset ra = null;
					// Collect the readings from the timestamp on that are not loaded yet, up to the first loaded one
					do {
						ra = readingsMap.get(value);
						if (ra == null) {
							readingAssetIds.add(value);
						}
						// Keys are longs, so key + 1 gives the next date strictly after the
						// current one. For dates A and B unloaded, C loaded and D, the ids
						// collected are A and B; C stops the loop and is not added.
						entry = dates.ceilingEntry(key + 1l);
						if (entry == null) {
							break;
						}
						key = entry.getKey();
						value = entry.getValue();
					} while (ra == null);
				}
				// The loader runs only when at least one reading from the given date on is missing
				// from the reading map.
				if (readingAssetIds.size() > 0) {
					ReadingLoader rl = new ReadingLoader(ar, customer, 10);
					rl.loadReadingAssets(readingAssetIds, false);
				}
			}
		}
	}

	public JSONObject insertAssetSensorModel(String sensorModelName, String sensorModelDescription, int sensorModelTechniqueId,
			int sensorModelHardId) throws SQLException, NamingException {
		AssetSensorModel assetSensorModel = this.customerDBManager.insertAssetSensorModel(sensorModelName,
				sensorModelDescription, sensorModelTechniqueId, sensorModelHardId);
		if (assetSensorModel != null) {
			int lockId = assetSensorModel.getId();
			Map<Integer, AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
			try {
				((IMap) assetSensorModelMap).lock(lockId);
				assetSensorModelMap.put(assetSensorModel.getId(), assetSensorModel);
			} finally {
				((IMap) assetSensorModelMap).unlock(lockId);
			}
		   return assetSensorModel.toJson();
		}
		return null;
	}

	public JSONObject updateAssetSensorModel(int sensorModelId, String sensorModelName, String sensorModelDescription,
			int sensorModelTechniqueId, int sensorModelHardId) throws SQLException, NamingException {
		if (this.customerDBManager.updateAssetSensorModel(sensorModelId, sensorModelName, sensorModelDescription,
				sensorModelTechniqueId, sensorModelHardId)) {
			Map<Integer, AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
			AssetSensorModel assetSensorModel =  assetSensorModelMap.get(sensorModelId);
			assetSensorModel.setName(sensorModelName);
			assetSensorModel.setDescription(sensorModelDescription);
			assetSensorModel.setTechnique(sensorModelTechniqueId);
			assetSensorModel.setHardId(sensorModelHardId);
			// The lock uses the requested id, which matches the key replaced since the model was
			// fetched with it.
			int lockId = sensorModelId;
			try {
				((IMap) assetSensorModelMap).lock(lockId);
				assetSensorModelMap.replace(assetSensorModel.getId(), assetSensorModel);
			} finally {
				((IMap) assetSensorModelMap).unlock(lockId);
			}
		   return assetSensorModel.toJson();
		}
		return null;
	}

}
