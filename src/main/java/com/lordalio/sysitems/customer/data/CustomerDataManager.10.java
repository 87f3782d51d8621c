package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.readings.ReadingSpectrum;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetCategory;
import com.lordalio.sysitems.asset.AssetDataReaderType;
import com.lordalio.sysitems.asset.AssetManufacturer;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.measurement.Magnitude;
import com.lordalio.sysitems.types.PeriodicityType;
import com.lordalio.sysitems.types.Technique;
import com.lordalio.sysitems.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Keeps one customer's readings and catalogue items in step between CustomerDBManager and the maps
 * of CustomerDataContainer. Writes go to the database first, and the cache is touched only after
 * the database call returns an id, a non-null item or true. Every map is cast to the Hazelcast
 * IMap so that each write can hold a per-key cluster lock, so a container map that is not an IMap
 * fails with ClassCastException.
 */
public class CustomerDataManager extends BaseSysItem  implements Serializable {
	private static Logger logger = Logger.getLogger(CustomerDataManager.class);
	
	private Customer customer;
	
	private CustomerDataContainer customerDataContainer;
	
	private CustomerDBManager customerDBManager;
		
	/**
	 * Stores an integer static reading. The val goes into the integer slot of the reading and the
	 * string slot stays null. The id that is returned and used as the cache key is the one the
	 * database insert produced.
	 */
	public int appendReadingPointOfMeasureStatic(int readingAssetId, int readingPointOfMeasureId, int assetReadableId, int pointOfMeasureId, int pointOfMeasureStaticId,
			int val, Long longDate, String sensorSerialNumber) {
		int readingPointOfMeasureStaticId = customerDBManager.insertReadingPointOfMeasureStatic(assetReadableId, pointOfMeasureId, pointOfMeasureStaticId, readingAssetId, readingPointOfMeasureId, val, longDate, sensorSerialNumber);
		ReadingPointOfMeasureStatic rpomStatic = new ReadingPointOfMeasureStatic(
				customer.getId(),
				readingPointOfMeasureStaticId,
				assetReadableId,
				pointOfMeasureId,
				pointOfMeasureStaticId,
				sensorSerialNumber,
				null,
				null,
				val,
				null,
				longDate,
				null
				);
        						
        appendReadingPointOfMeasureStaticUpdateMaps(rpomStatic, pointOfMeasureStaticId);
		return readingPointOfMeasureStaticId;
	}
	
	/**
	 * String counterpart of the overload above. Here val fills the string slot and the integer
	 * slot stays null.
	 */
	public int appendReadingPointOfMeasureStatic(int readingAssetId, int readingPointOfMeasureId, int assetReadableId, int pointOfMeasureId, int pointOfMeasureStaticId,
			String val, Long longDate, String sensorSerialNumber) {
		int readingPointOfMeasureStaticId = customerDBManager.insertReadingPointOfMeasureStatic(assetReadableId, pointOfMeasureId, pointOfMeasureStaticId, readingAssetId, readingPointOfMeasureId, val, longDate, sensorSerialNumber);
		ReadingPointOfMeasureStatic rpomStatic = new ReadingPointOfMeasureStatic(
				customer.getId(),
				readingPointOfMeasureStaticId,
				assetReadableId,
				pointOfMeasureId,
				pointOfMeasureStaticId,
				sensorSerialNumber,
				null,
				null,
				null,
				val,
				longDate,
				null
				);
        						
        appendReadingPointOfMeasureStaticUpdateMaps(rpomStatic, pointOfMeasureStaticId);
		return readingPointOfMeasureStaticId;
	}
	
	/**
	 * Two cached maps change here, in this order: the reading is stored under its own id, then
	 * that id is appended to its parent PointOfMeasureStatic. Each map is locked only for its own
	 * step, so for a short time the reading is cached but not yet listed on its parent.
	 */
	public void appendReadingPointOfMeasureStaticUpdateMaps(ReadingPointOfMeasureStatic rpomStatic, int pointOfMeasureStaticId) {
		Map<Integer, ReadingPointOfMeasureStatic> readingPointOfMeasureStaticMap = customerDataContainer.getReadingPointOfMeasureStaticMap();
		try {
			int lockId = rpomStatic.getId();
			((IMap) readingPointOfMeasureStaticMap).lock(lockId);
			readingPointOfMeasureStaticMap.put(rpomStatic.getId(), rpomStatic);		
        } finally {
        	((IMap) readingPointOfMeasureStaticMap).unlock(rpomStatic.getId());
        }

		
		Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
		// The parent is read, changed and written back while its key is locked, so two readings
		// appended to the same point at once cannot overwrite each other's id list. The replace is
		// needed because an object returned by IMap.get is a copy, and changing it does not change
		// the map.
		try {
			int lockId = pointOfMeasureStaticId;
			((IMap) pointOfMeasureStaticMap).lock(lockId);			
			PointOfMeasureStatic pomStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);		
			pomStatic.addReadingPointOfMeasureStaticId(rpomStatic.getId());
			pointOfMeasureStaticMap.replace(pointOfMeasureStaticId, pomStatic);
		} finally {
			((IMap) pointOfMeasureStaticMap).unlock(pointOfMeasureStaticId);
		}

	}

	/**
	 * Packs the samples as 4-byte big-endian IEEE 754 floats, in list order. For example, 3 values
	 * give a 12-byte array, and an empty list gives an empty array. The byte overload then stores
	 * the array unchanged.
	 */
	public int appendReadingWaveform(int readingPointOfMeasureDynamicId, float timeLength, int rate, List<Float> values, String infoMetadata, Integer bitsPerSample) {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(bas);
		for (float f : values) {
	 	    try {
				ds.writeFloat(f);
			} catch (IOException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}
		byte[] info = bas.toByteArray();
		return appendReadingWaveform(readingPointOfMeasureDynamicId, timeLength, rate, info , infoMetadata, bitsPerSample);		
	}
	
	/**
	 * Inserts the waveform row, then caches it under the id the database returned, which is also
	 * the return value.
	 */
	public int appendReadingWaveform(int readingPointOfMeasureDynamicId, float timeLength, int rate, byte[] info, String infoMetadata, Integer bitsPerSample) {
		
		int readingReadingWaveformId = customerDBManager.insertReadingWaveform(readingPointOfMeasureDynamicId, timeLength, rate, bitsPerSample, info, infoMetadata);

		// The database receives bitsPerSample as passed, including null, but the cached
		// ReadingWaveform holds an int. A null becomes 0 there, and 16 stays 16.
		int bps = 0;
		bps = (bitsPerSample == null) ? (bps) : (bitsPerSample.intValue());
		ReadingWaveform rwf = new ReadingWaveform(
								customerId,
								readingReadingWaveformId,
								readingPointOfMeasureDynamicId,
								timeLength,
								rate,
								bps,
								info,
								infoMetadata,
								0,
								true,
								0L,
								0,
								0,
								null,
								0);

		Map<Integer, ReadingWaveform> readingWaveformMap = customerDataContainer.getReadingWaveformMap();
		try {
			int lockId = readingReadingWaveformId;		
			((IMap) readingWaveformMap).lock(lockId);
			readingWaveformMap.put(readingReadingWaveformId, rwf);	
		} finally {
			((IMap) readingWaveformMap).unlock(readingReadingWaveformId);
		}

		return readingReadingWaveformId;		
	}

		
	public int appendReadingSpectrum(int readingPointOfMeasureDynamicId, Float freqMin, Float freqMax, byte[] bytes, int readingWaveformId, String infoMetadata) {
		// The window type is always HANNING, and the same id is written to the database row and to
		// the cached ReadingSpectrum.
		int readingSpectrumId = customerDBManager.insertReadingSpectrum(readingPointOfMeasureDynamicId, freqMin, freqMax, bytes, infoMetadata, readingWaveformId, Constants.TypeWindowFreq.HANNING.getId());
		ReadingSpectrum rsp = new ReadingSpectrum(
				customerId,
				readingSpectrumId,
				readingPointOfMeasureDynamicId,
				freqMin,
				freqMax,
				bytes,
				infoMetadata,
				readingWaveformId,
				Constants.TypeWindowFreq.HANNING.getId(),
				true,
				0L,
				0,
				0,
				null);
		Map<Integer, ReadingSpectrum> readingSpectrumMap = customerDataContainer.getReadingSpectrumMap();
		try {
			int lockId = readingSpectrumId;
			((IMap) readingSpectrumMap).lock(lockId);
			readingSpectrumMap.put(readingSpectrumId, rsp);
		} finally {
			((IMap) readingSpectrumMap).unlock(readingSpectrumId);
		}


		return readingSpectrumId;
	}
	
	/**
	 * Writes only to the cache under the reading's own id. put adds a new entry or overwrites an
	 * existing one.
	 */
	public void insertReadingAssetMap(ReadingAsset readingAsset) {
		Map<Integer, ReadingAsset> readingAssetMap = customerDataContainer.getReadingAssetMap();
		int lockId = readingAsset.getId();		
		try {
			((IMap) readingAssetMap).lock(lockId);
			readingAssetMap.put(readingAsset.getId(), readingAsset);
		} finally {
			((IMap) readingAssetMap).unlock(lockId);
		}
	}
	
	public void insertReadingPointOfMeasureMap(ReadingPointOfMeasure readingPointOfMeasure) {
		Map<Integer, ReadingPointOfMeasure> readingPointOfMeasureMap = customerDataContainer.getReadingPointOfMeasureMap();
		int lockId = readingPointOfMeasure.getId();
		try {
			((IMap) readingPointOfMeasureMap).lock(lockId);
			readingPointOfMeasureMap.put(readingPointOfMeasure.getId(), readingPointOfMeasure);
		} finally {
			((IMap) readingPointOfMeasureMap).unlock(lockId);
		}		
	}
	
	/**
	 * Map.replace changes only a key that is already present, so a reading that was never cached
	 * is not added here.
	 */
	public void updateReadingPointOfMeasureMap(ReadingPointOfMeasure readingPointOfMeasure) {
		Map<Integer, ReadingPointOfMeasure> readingPointOfMeasureMap = customerDataContainer.getReadingPointOfMeasureMap();
		int lockId = readingPointOfMeasure.getId();
		try {
			((IMap) readingPointOfMeasureMap).lock(lockId);		
			readingPointOfMeasureMap.replace(readingPointOfMeasure.getId(), readingPointOfMeasure);		
		} finally {
			((IMap) readingPointOfMeasureMap).unlock(lockId);
		}
	}

	public void insertReadingPointOfMeasureDynamicMap(ReadingPointOfMeasureDynamic readingPointOfMeasureDynamic) {
		Map<Integer, ReadingPointOfMeasureDynamic> readingPointOfMeasureDynamicMap = customerDataContainer.getReadingPointOfMeasureDynamicMap();
		int lockId = readingPointOfMeasureDynamic.getId();
		try {		
			((IMap) readingPointOfMeasureDynamicMap).lock(lockId);
			readingPointOfMeasureDynamicMap.put(readingPointOfMeasureDynamic.getId(), readingPointOfMeasureDynamic);
		} finally {
			((IMap) readingPointOfMeasureDynamicMap).unlock(lockId);
		}
	}

	/**
	 * Like updateReadingPointOfMeasureMap, this updates only an entry already in the map and never
	 * creates one.
	 */
	public void updReadingAssetMap(ReadingAsset readingAsset) {
		int lockId = readingAsset.getId();
		Map<Integer, ReadingAsset> readingAssetMap = customerDataContainer.getReadingAssetMap();
		try {
			((IMap) readingAssetMap).lock(lockId);
			readingAssetMap.replace(readingAsset.getId(), readingAsset);
		} finally {
			((IMap) readingAssetMap).unlock(lockId);
		}
	}
	
	/**
	 * Returns null, leaving the cache untouched, when the database insert gives back no
	 * PeriodicityType. Otherwise the new item is cached under its database id and returned as
	 * JSON.
	 */
	public JSONObject insertPeriodicityType (String periodicityTypeName, int technique) {
		PeriodicityType periodicityType = customerDBManager.insertPeriodicityType(periodicityTypeName, technique);
		JSONObject periodicityTypeJson = null;
		if (periodicityType != null) {
			int lockId = periodicityType.getId();
			Map<Integer, PeriodicityType> periodicityTypeMap = customerDataContainer.getPeriodicityTypeMap();
			try {
				((IMap) periodicityTypeMap).lock(lockId);
				periodicityTypeMap.put(periodicityType.getId(), periodicityType);
			} finally {
				((IMap) periodicityTypeMap).unlock(lockId);
			}
			periodicityTypeJson = periodicityType.toJson();			
		}
		return periodicityTypeJson;
	}

	/**
	 * Returns null when the database reports no update. On success, the cached item gets the new
	 * name and technique, is written back with replace, and is returned as JSON.
	 */
	public JSONObject updatePeriodicityType (int id, String periodicityTypeName, int technique) {
		JSONObject periodicityTypeJson = null;
		if (customerDBManager.updatePeriodicityType(id, periodicityTypeName, technique)) {
			int lockId = id;
			Map<Integer, PeriodicityType> periodicityTypeMap = customerDataContainer.getPeriodicityTypeMap();
			PeriodicityType periodicityType = periodicityTypeMap.get(id);
			periodicityType.setName(periodicityTypeName);
			periodicityType.setTechnique(technique);
			try {
				((IMap) periodicityTypeMap).lock(lockId);
				periodicityTypeMap.replace(periodicityType.getId(), periodicityType);
			} finally {
				((IMap) periodicityTypeMap).unlock(lockId);
			}
			periodicityTypeJson = periodicityType.toJson();
		}
		return periodicityTypeJson;
	}

	/**
	 * Returns true only after the database removal succeeded, and only then is the cache entry
	 * removed.
	 */
	public boolean removePeriodicityType(int id) {
		boolean isRemovedPeriodicityType = false;
		if (customerDBManager.removePeriodicityType(id)) {
			int lockId = id;
			Map<Integer, PeriodicityType> periodicityTypeMap = customerDataContainer.getPeriodicityTypeMap();
			PeriodicityType periodicityType = periodicityTypeMap.get(id);
			try {
				((IMap) periodicityTypeMap).lock(lockId);
				periodicityTypeMap.remove(periodicityType.getId());
			} finally {
				((IMap) periodicityTypeMap).unlock(lockId);
			}			
			isRemovedPeriodicityType = true;
		}
		return isRemovedPeriodicityType;
	}	
	
	/**
	 * Only the name changes, in the database first and then in the cached Magnitude, which is
	 * written back under its id.
	 */
	public JSONObject updateMagnitude(int id, String assetMagnitudeName) {
		JSONObject magnitudeJson = null;
		if (customerDBManager.updateMagnitude(id, assetMagnitudeName)) {
			int lockId = id;			
			Map<Integer, Magnitude> magnitudeMap = customerDataContainer.getMagnitudeMap();
			Magnitude magnitude = magnitudeMap.get(id);
			magnitude.setName(assetMagnitudeName);
			
			try {
				((IMap) magnitudeMap).lock(lockId);
				magnitudeMap.replace(magnitude.getId(), magnitude);
			} finally {
				((IMap) magnitudeMap).unlock(lockId);
			}
			magnitudeJson = magnitude.toJson();
		}
		return magnitudeJson;
	}
	
	/**
	 * Same pattern as updateMagnitude, applied to the technique map.
	 */
	public JSONObject updateTechnique(int id, String techniqueName) {
		JSONObject techniqueJson = null;
		if (customerDBManager.updateTechnique(id, techniqueName)) {
			int lockId = id;			
			Map<Integer, Technique> techniqueMap = customerDataContainer.getTechniqueMap();
			Technique technique = techniqueMap.get(id);
			technique.setName(techniqueName);
			
			try {
				((IMap) techniqueMap).lock(lockId);
				techniqueMap.replace(technique.getId(), technique);
			} finally {
				((IMap) techniqueMap).unlock(lockId);
			}
			techniqueJson = technique.toJson();
		}
		return techniqueJson;		
	}
	
	/**
	 * The cache entry is removed only when the database removal returned true, and the result
	 * mirrors that outcome.
	 */
	public boolean removeAssetManufacturer(int id) {
		boolean isRemovedAssetManufacturer = false;
		if (customerDBManager.removeAssetManufacturer(id)) {
			int lockId = id;
			Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
			AssetManufacturer assetManufacturer = assetManufacturerMap.get(id);

			try {
				((IMap) assetManufacturerMap).lock(lockId);
				assetManufacturerMap.remove(assetManufacturer.getId());
			} finally {
				((IMap) assetManufacturerMap).unlock(lockId);
			}
			isRemovedAssetManufacturer = true;
		}
		return isRemovedAssetManufacturer;
	}

	/**
	 * Null from the database insert means nothing is cached and null is returned.
	 */
	public JSONObject insertAssetManufacturer(String assetManufacturerName, String assetManufacturerAddress, String assetManufacturerCountry) {
		AssetManufacturer assetManufacturer = customerDBManager.insertAssetManufacturer(assetManufacturerName, assetManufacturerAddress, assetManufacturerCountry);
		JSONObject assetManufacturerJson = null;
		if (assetManufacturer != null) {
			int lockId = assetManufacturer.getId();
			Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
			try {
				((IMap) assetManufacturerMap).lock(lockId);
				assetManufacturerMap.put(assetManufacturer.getId(), assetManufacturer);
			} finally {
				((IMap) assetManufacturerMap).unlock(lockId);
			}
			assetManufacturerJson = assetManufacturer.toJson();
		}
		return assetManufacturerJson;
	}

	/**
	 * Name, address and country are all replaced together. No field is kept from the earlier
	 * values.
	 */
	public JSONObject updateAssetManufacturer(int id, String assetManufacturerName, String assetManufacturerAddress, String assetManufacturerCountry) {
		JSONObject assetManufacturerJson = null;
		if (customerDBManager.updateAssetManufacturer(id, assetManufacturerName, assetManufacturerAddress, assetManufacturerCountry)) {
			int lockId = id;
			Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
			AssetManufacturer assetManufacturer = assetManufacturerMap.get(id);
			assetManufacturer.setName(assetManufacturerName);
			assetManufacturer.setAddress(assetManufacturerAddress);
			assetManufacturer.setCountry(assetManufacturerCountry);
			
			try {
				((IMap) assetManufacturerMap).lock(lockId);
				assetManufacturerMap.replace(assetManufacturer.getId(), assetManufacturer);
			} finally {
				((IMap) assetManufacturerMap).unlock(lockId);
			}
			assetManufacturerJson = assetManufacturer.toJson();
		}
		return assetManufacturerJson;
	}
	
	public boolean removeAssetCategory(int id) {
		boolean isRemovedAssetCategory = false;
		if (customerDBManager.removeAssetCategory(id)) {
			int lockId = id;
			Map<Integer, AssetCategory> assetCategoryMap = customerDataContainer.getAssetCategoryMap();
			AssetCategory assetCategory = assetCategoryMap.get(id);

			try {
				((IMap) assetCategoryMap).lock(lockId);
				assetCategoryMap.remove(assetCategory.getId());
			} finally {
				((IMap) assetCategoryMap).unlock(lockId);
			}
			isRemovedAssetCategory = true;
		}
		return isRemovedAssetCategory;
	}
	
	public JSONObject insertAssetCategory(String assetCategoryName) {
		AssetCategory assetCategory = customerDBManager.insertAssetCategory(assetCategoryName);
		JSONObject assetCategoryJson = null;
		if (assetCategory != null) {
			int lockId = assetCategory.getId();
			Map<Integer, AssetCategory> assetCategoryMap = customerDataContainer.getAssetCategoryMap();
			try {
				((IMap) assetCategoryMap).lock(lockId);
				assetCategoryMap.put(assetCategory.getId(), assetCategory);
			} finally {
				((IMap) assetCategoryMap).unlock(lockId);
			}
			assetCategoryJson = assetCategory.toJson();
		}
		return assetCategoryJson;
	}
	public JSONObject updateAssetCategory(int id, String assetCategoryName) {
		JSONObject assetCategoryJson = null;
		if (customerDBManager.updateAssetCategory(id, assetCategoryName)) {
			int lockId = id;
			Map<Integer, AssetCategory> assetCategoryMap = customerDataContainer.getAssetCategoryMap();
			AssetCategory assetCategory = assetCategoryMap.get(id);
			// If setName rejects the name, the exception is only logged. The entry is still
			// written back and returned as JSON, even though the database call already reported
			// success.
			try {
				assetCategory.setName(assetCategoryName);
			} catch (InvalidArgumentException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			
			try {
				((IMap) assetCategoryMap).lock(lockId);
				assetCategoryMap.replace(assetCategory.getId(), assetCategory);
			} finally {
				((IMap) assetCategoryMap).unlock(lockId);
			}
			assetCategoryJson = assetCategory.toJson();
		}
		return assetCategoryJson;
	}
	
	/**
	 * Same remove pattern as removeAssetCategory: database first, then the cache.
	 */
	public boolean removeAssetDataReaderType(int id) {
		boolean isRemovedAssetDataReaderType = false;
		if (customerDBManager.removeAssetDataReaderType(id)) {
			int lockId = id;
			Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
			AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(id);

			try {
				((IMap) assetDataReaderTypeMap).lock(lockId);
				assetDataReaderTypeMap.remove(assetDataReaderType.getId());
			} finally {
				((IMap) assetDataReaderTypeMap).unlock(lockId);
			}
			isRemovedAssetDataReaderType = true;
		}
		return isRemovedAssetDataReaderType;
	}

	/**
	 * Caches the new reader type under its database id only when the insert returned one.
	 */
	public JSONObject insertAssetDataReaderType(String assetDataReaderTypeName, String assetDataReaderTypeDescription) {
		AssetDataReaderType assetDataReaderType = customerDBManager.insertAssetDataReaderType(assetDataReaderTypeName, assetDataReaderTypeDescription);
		JSONObject assetDataReaderTypeJson = null;
		if (assetDataReaderType != null) {
			int lockId = assetDataReaderType.getId();
			Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
			try {
				((IMap) assetDataReaderTypeMap).lock(lockId);
				assetDataReaderTypeMap.put(assetDataReaderType.getId(), assetDataReaderType);
			} finally {
				((IMap) assetDataReaderTypeMap).unlock(lockId);
			}
			assetDataReaderTypeJson = assetDataReaderType.toJson();
		}
		return assetDataReaderTypeJson;
	}

	/**
	 * Name and description are both overwritten in the cache after the database update succeeds.
	 */
	public JSONObject updateAssetDataReaderType(int id, String assetDataReaderTypeName, String assetDataReaderTypeDescription) {
		JSONObject assetDataReaderTypeJson = null;
		if (customerDBManager.updateAssetDataReaderType(id, assetDataReaderTypeName, assetDataReaderTypeDescription) ) {
			int lockId = id;
			Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
			AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(id);
			assetDataReaderType.setName(assetDataReaderTypeName);
			assetDataReaderType.setDescription(assetDataReaderTypeDescription);
			
			try {
				((IMap) assetDataReaderTypeMap).lock(lockId);
				assetDataReaderTypeMap.replace(assetDataReaderType.getId(), assetDataReaderType);
			} finally {
				((IMap) assetDataReaderTypeMap).unlock(lockId);
			}
			assetDataReaderTypeJson = assetDataReaderType.toJson();
		}
		return assetDataReaderTypeJson;
	}
}
