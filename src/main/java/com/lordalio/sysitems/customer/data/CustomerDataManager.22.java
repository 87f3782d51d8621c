package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.asset.AssetType;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSetDet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamicCalcConstant;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStaticCalcConstant;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.types.TypeFrequency;
import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/*
 * Each update, insert and remove operation writes through the database manager,
 * then mirrors the change into the cached maps under a lock.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

	private static Logger logger = Logger.getLogger(CustomerDataManager.class);

	/**
	 * Every map this container returns is cast to the Hazelcast IMap for per-key locking, so each
	 * one must be an IMap or the cast throws ClassCastException.
	 */
	private CustomerDataContainer customerDataContainer;
	private CustomerDBManager customerDBManager;

	//
	// Asset Type Methods
	//


	public JSONObject updateAssetType(int id, String assetTypeName, int assetClassId) throws InvalidArgumentException {
		JSONObject assetTypeJson = null;
		// The database write comes first. If it fails, the cache is untouched and null is
		// returned.
		if (customerDBManager.updateAssetType(id, assetTypeName, assetClassId)) {
			Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();
			// The type must already be cached under id. Otherwise get returns null and the next
			// line throws NullPointerException.
			AssetType assetType = assetTypeMap.get(id);
			// Only a real class change moves the type id between the two classes' id lists, so
			// each class keeps listing exactly its own types.
			if (assetClassId != assetType.getAssetClassId()) {
				AssetClass newAssetClass = getAssetClassById(assetClassId);
				// The old class id has to be read here, before setAssetClassId below overwrites it
				// on the type.
				AssetClass oldAssetClass = getAssetClassById(assetType.getAssetClassId());

				Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
				newAssetClass.getAssetTypesIdList().add(id);
				// Boxing the id makes this List.remove(Object), which removes the value; a plain
				// int would be taken as an index.
				oldAssetClass.getAssetTypesIdList().remove(Integer.valueOf(id));
				int lockId = assetClassId;
				try {
					((IMap<Integer, AssetClass>) assetClassMap).lock(lockId);
					assetClassMap.replace(newAssetClass.getId(), newAssetClass);
					assetClassMap.replace(oldAssetClass.getId(), oldAssetClass);
				} finally {
					((IMap<Integer, AssetClass>) assetClassMap).unlock(lockId);
				}

				assetType.setAssetClassId(assetClassId);
			}

			try {
				// A name the setter rejects is only logged. The cache then keeps the previous
				// name, and the method still returns JSON.
				assetType.setName(assetTypeName);
			} catch (InvalidArgumentException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}

			// The lock key equals the entry key, so this only excludes other writers of the same
			// asset type.
			int lockId = id;
			try {
				((IMap<Integer, AssetType>) assetTypeMap).lock(lockId);
				// replace writes the changed object back into the map. It stores nothing if the
				// key is absent.
				assetTypeMap.replace(assetType.getId(), assetType);
			} finally {
				((IMap<Integer, AssetType>) assetTypeMap).unlock(lockId);
			}
			assetTypeJson = assetType.toJson();
		}
		return assetTypeJson;
	}


	//
	// Type Frequency Methods
	//

	public JSONObject insertTypeFrequency(String typeFrequencyName) {
		// The database assigns the id and returns the row, which is then cached. Returns null when
		// the insert yields nothing.
		JSONObject jsonObject = null;
		TypeFrequency typeFrequency = customerDBManager.insertTypeFrequency(typeFrequencyName);
		if (typeFrequency != null) {
			Map<Integer, TypeFrequency> typeFrequencyMap = customerDataContainer.getTypeFrequencyMap();
			int lockId = typeFrequency.getId();
			try {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).lock(lockId);
				// put rather than replace, because the database has just issued this id and the
				// map has no entry for it yet.
				typeFrequencyMap.put(typeFrequency.getId(), typeFrequency);
			} finally {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).unlock(lockId);
			}
			jsonObject = typeFrequency.toJson();
		}
		return jsonObject;
	}


	/**
	 * Renames in the database and then in the cache, returning null if the database update fails.
	 * The entry must already be cached.
	 */
	public JSONObject updateTypeFrequency(int id, String typeFrequencyName) {
		JSONObject jsonObject = null;
		if (customerDBManager.updateTypeFrequency(id, typeFrequencyName)) {
			Map<Integer, TypeFrequency> typeFrequencyMap = customerDataContainer.getTypeFrequencyMap();
			TypeFrequency typeFrequency = typeFrequencyMap.get(id);
			typeFrequency.setName(typeFrequencyName);
			int lockId = typeFrequency.getId();
			try {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).lock(lockId);
				typeFrequencyMap.replace(typeFrequency.getId(), typeFrequency);
			} finally {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).unlock(lockId);
			}
			jsonObject = typeFrequency.toJson();
		}
		return jsonObject;
	}


	/**
	 * Returns false with the cache unchanged when the database removal fails. The id must be
	 * cached, or get yields null and the next line throws.
	 */
	public boolean removeTypeFrequency(int id) {
		boolean result = false;
		if (customerDBManager.removeTypeFrequency(id)) {
			Map<Integer, TypeFrequency> typeFrequencyMap = customerDataContainer.getTypeFrequencyMap();
			TypeFrequency typeFrequency = typeFrequencyMap.get(id);
			int lockId = typeFrequency.getId();
			try {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).lock(lockId);
				typeFrequencyMap.remove(typeFrequency.getId());
			} finally {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).unlock(lockId);
			}
			result = true;
		}
		return result;
	}



	//
	//  Point of Measure Dynamic Frequency Set Methods
	//

	public JSONObject insertPointOfMeasureDynFreqSet(int typeFrequencyId, int bearingRef, int pointOfMeasureDynamicId) {
		// The parent's id list gains the new set id first, and then the set gets its own cache
		// entry. The dynamic point must already be cached.
		JSONObject jsonObject = null;
		PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet = customerDBManager.insertPointOfMeasureDynFreqSet(typeFrequencyId, bearingRef, pointOfMeasureDynamicId);
		if (pointOfMeasureDynFreqSet != null) {
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			int lockId = pointOfMeasureDynamic.getId();
			pointOfMeasureDynamic.getDynFreqSetIdList().add(pointOfMeasureDynFreqSet.getId());

			try{
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			} finally {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
			}

			lockId = pointOfMeasureDynFreqSet.getId();
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();
			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				// put, since the new set id has no cache entry to replace.
				pointOfMeasureDynFreqSetMap.put(pointOfMeasureDynFreqSet.getId(), pointOfMeasureDynFreqSet);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			jsonObject = pointOfMeasureDynFreqSet.toJson();
		}
		return jsonObject;
	}


	/**
	 * The set must be cached. Its type frequency and bearing reference are overwritten and written
	 * back under the set's own lock.
	 */
	public JSONObject updatePointOfMeasureDynFreqSet(int pointOfMeasureDynFreqSetId, int typeFrequencyId, int bearingRef) {
		JSONObject jsonObject = null;
		if (customerDBManager.updatePointOfMeasureDynFreqSet(pointOfMeasureDynFreqSetId, typeFrequencyId, bearingRef)) {
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();
			PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet = pointOfMeasureDynFreqSetMap.get(pointOfMeasureDynFreqSetId);
			pointOfMeasureDynFreqSet.setTypeFrequency(typeFrequencyId);
			pointOfMeasureDynFreqSet.setBearingRef(bearingRef);
			int lockId = pointOfMeasureDynFreqSet.getId();
			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				pointOfMeasureDynFreqSetMap.replace(pointOfMeasureDynFreqSet.getId(), pointOfMeasureDynFreqSet);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			jsonObject = pointOfMeasureDynFreqSet.toJson();
		}
		return jsonObject;
	}


	/**
	 * The database removal is keyed by the set id alone. The dynamic point id only chooses which
	 * cached parent list to edit, so it must be the set's actual parent.
	 */
	public boolean removePointOfMeasureDynFreqSet(int pointOfMeasureDynFreqSetId, int pointOfMeasureDynamicId) {
		boolean result = false;
		if (customerDBManager.removePointOfMeasureDynFreqSet(pointOfMeasureDynFreqSetId)) {
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			// Boxed so the id is removed as a value, not used as a list index. If the id is not in
			// this parent's list, nothing is removed and no error follows.
			pointOfMeasureDynamic.getDynFreqSetIdList().remove(Integer.valueOf(pointOfMeasureDynFreqSetId));

			int lockId = pointOfMeasureDynamic.getId();
			try {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			} finally {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
			}

			lockId = pointOfMeasureDynFreqSetId;
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();

			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				pointOfMeasureDynFreqSetMap.remove(pointOfMeasureDynFreqSetId);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			result = true;
		}
		return result;
	}


	//
	//  PointOfMeasureDynFreqSetDet Methods
	//

	public JSONObject insertPointOfMeasureDynFreqSetDet(int pomDynFreqSetId, String pomDynFreqSetDetName, float pomDynFreqSetDetFrequency, int pomDynFreqSetDetOrders) {
		// Details have no map of their own and live inside their set's entry. Adding one therefore
		// means replacing the whole set entry under the set's lock.
		JSONObject jsonObject = null;
		PointOfMeasureDynFreqSetDet pointOfMeasureDynFreqSetDet = customerDBManager.insertPointOfMeasureDynFreqSetDet(pomDynFreqSetId, pomDynFreqSetDetName, pomDynFreqSetDetFrequency, pomDynFreqSetDetOrders);
		if (pointOfMeasureDynFreqSetDet != null) {
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();
			PointOfMeasureDynFreqSet pomDynFreqSet = pointOfMeasureDynFreqSetMap.get(pomDynFreqSetId);

			int lockId = pomDynFreqSet.getId();
			pomDynFreqSet.getDynFreqSetDetList().put(pointOfMeasureDynFreqSetDet.getId(), pointOfMeasureDynFreqSetDet);

			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				pointOfMeasureDynFreqSetMap.replace(pomDynFreqSet.getId(), pomDynFreqSet);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			jsonObject = pointOfMeasureDynFreqSetDet.toJson();
		}
		return jsonObject;
	}


	/**
	 * The detail is looked up inside the cached set named by pomDynFreqSetId. It must already be
	 * in that set, or get returns null and the setters throw.
	 */
	public JSONObject updatePointOfMeasureDynFreqSetDet(int pointOfMeasureDynFreqSetDetId, int pomDynFreqSetId, String pomDynFreqSetDetName, float pomDynFreqSetDetFrequency, int pomDynFreqSetDetOrders) {
		JSONObject jsonObject = null;
		if (customerDBManager.updatePointOfMeasureDynFreqSetDet(pointOfMeasureDynFreqSetDetId, pomDynFreqSetId, pomDynFreqSetDetName, pomDynFreqSetDetFrequency, pomDynFreqSetDetOrders)) {
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();
			PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet = pointOfMeasureDynFreqSetMap.get(pomDynFreqSetId);
			PointOfMeasureDynFreqSetDet pointOfMeasureDynFreqSetDet = pointOfMeasureDynFreqSet.getDynFreqSetDetList().get(pointOfMeasureDynFreqSetDetId);
			pointOfMeasureDynFreqSetDet.setName(pomDynFreqSetDetName);
			pointOfMeasureDynFreqSetDet.setFrequency(pomDynFreqSetDetFrequency);
			pointOfMeasureDynFreqSetDet.setOrders(pomDynFreqSetDetOrders);

			int lockId = pointOfMeasureDynFreqSet.getId();
			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				pointOfMeasureDynFreqSetMap.replace(pointOfMeasureDynFreqSet.getId(), pointOfMeasureDynFreqSet);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			jsonObject = pointOfMeasureDynFreqSetDet.toJson();
		}

		return jsonObject;
	}


	/**
	 * Returns false and leaves the cache as is when the database removal fails. The set must be
	 * cached.
	 */
	public boolean removePointOfMeasureDynFreqSetDet(int pomDynFreqSetDetId, int pomDynFreqSetId) {
		boolean result = false;
		if (customerDBManager.removePointOfMeasureDynFreqSetDet(pomDynFreqSetDetId)) {
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();
			PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet = pointOfMeasureDynFreqSetMap.get(pomDynFreqSetId);
			// Despite its name this is a map keyed by detail id, so the int boxes to a key here
			// rather than an index.
			pointOfMeasureDynFreqSet.getDynFreqSetDetList().remove(pomDynFreqSetDetId);

			int lockId = pointOfMeasureDynFreqSet.getId();
			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				pointOfMeasureDynFreqSetMap.replace(pointOfMeasureDynFreqSet.getId(), pointOfMeasureDynFreqSet);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			result = true;
		}

		return result;

	}


	//
	//  Methods that deal with Calculation Constants for a Point of Measure
	//

	public JSONObject insertPointOfMeasureDynamicCalcConstant(int pointOfMeasureDynamicId, String pomDynCCName, int typeCalcConstantId, float pomDynCCValue, String pomDynCCValueText) {
		// JSON wrapper around insertPointOfMeasureDynamicCalcConstantObj. A null result means the
		// database insert returned nothing.
		JSONObject jsonObject = null;
		PointOfMeasureDynamicCalcConstant pomDynCalcConstant = insertPointOfMeasureDynamicCalcConstantObj(pointOfMeasureDynamicId,pomDynCCName,typeCalcConstantId,pomDynCCValue,pomDynCCValueText);
		if (pomDynCalcConstant != null) {
			jsonObject = pomDynCalcConstant.toJson();
		}
		return jsonObject;
	}


	/**
	 * Constants live inside their dynamic point's entry, so the point is replaced after the
	 * constant is added. Returns the new constant, or null with no cache change when the insert
	 * fails.
	 */
	public PointOfMeasureDynamicCalcConstant insertPointOfMeasureDynamicCalcConstantObj(int pointOfMeasureDynamicId, String pomDynCCName, int typeCalcConstantId, float pomDynCCValue, String pomDynCCValueText) {
		PointOfMeasureDynamicCalcConstant pomDynCalcConstant = customerDBManager.insertPointOfMeasureDynamicCalcConstant(pointOfMeasureDynamicId, pomDynCCName, typeCalcConstantId, pomDynCCValue, pomDynCCValueText);
		if (pomDynCalcConstant != null) {
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);

			pointOfMeasureDynamic.getPointOfMeasureDynamicCalcConstantList().put(pomDynCalcConstant.getId(), pomDynCalcConstant);

			int lockId = pointOfMeasureDynamic.getId();
			try {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			} finally {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
			}
		}
		return pomDynCalcConstant;
	}



	/**
	 * pointOfMeasureDynamicId is not sent to the database. It only locates the cached point
	 * holding the constant, and the constant must already be in that point's map.
	 */
	public JSONObject updatePointOfMeasureDynamicCalcConstant(int pomDynCCId, int pointOfMeasureDynamicId, String pomDynCCName, int typeCalcConstantId, float pomDynCCValue, String pomDynCCValueText) {
		JSONObject jsonObject = null;
		if (customerDBManager.updatePointOfMeasureDynamicCalcConstant(pomDynCCId, pomDynCCName, typeCalcConstantId, pomDynCCValue, pomDynCCValueText)) {

			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			PointOfMeasureDynamicCalcConstant pomDynCalcConstant = pointOfMeasureDynamic.getPointOfMeasureDynamicCalcConstantList().get(pomDynCCId);
			pomDynCalcConstant.setName(pomDynCCName);
			pomDynCalcConstant.setTypeCalcConstant(typeCalcConstantId);
			pomDynCalcConstant.setValue(pomDynCCValue);
			pomDynCalcConstant.setValueText(pomDynCCValueText);

			int lockId = pointOfMeasureDynamic.getId();
			try {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			} finally {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
			}

			jsonObject = pomDynCalcConstant.toJson();
		}
		return jsonObject;
	}


	/**
	 * Removes the constant from the database by its id alone, then from the map inside the given
	 * cached point. Returns false with no cache change when the database removal fails.
	 */
	public boolean removePointOfMeasureDynamicCalcConstant(int pomDynCCId, int pointOfMeasureDynamicId) {
		boolean result = false;
		if (customerDBManager.removePointOfMeasureDynamicCalcConstant(pomDynCCId)) {
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			// Constants are held in a map keyed by constant id; removing an absent id leaves the
			// map unchanged.
			pointOfMeasureDynamic.getPointOfMeasureDynamicCalcConstantList().remove(pomDynCCId);

			int lockId = pointOfMeasureDynamic.getId();
			try {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			} finally {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
			}

			result = true;
		}

		return result;
	}


	//
	// Methods that deal with Point of Measure Static Calculation Constants
	//

	public JSONObject insertPointOfMeasureStaticCalcConstant(int pointOfMeasureStaticId, String pomStatCCName, int typeCalcConstantId, float pomStatCCValue, String pomStatCCValueText) {
		// JSON wrapper around insertPointOfMeasureStaticCalcConstantObj, returning null when the
		// insert fails.
		JSONObject jsonObject = null;
		PointOfMeasureStaticCalcConstant pomStatCalcConstant = insertPointOfMeasureStaticCalcConstantObj(pointOfMeasureStaticId, pomStatCCName, typeCalcConstantId, pomStatCCValue, pomStatCCValueText);
		if (pomStatCalcConstant != null) {
			jsonObject = pomStatCalcConstant.toJson();
		}
		return jsonObject;
	}


	/**
	 * The static constant is stored inside its static point's entry, so that point is replaced
	 * under its lock. The point must already be cached.
	 */
	public PointOfMeasureStaticCalcConstant insertPointOfMeasureStaticCalcConstantObj(int pointOfMeasureStaticId, String pomStatCCName, int typeCalcConstantId, float pomStatCCValue, String pomStatCCValueText) {
		PointOfMeasureStaticCalcConstant pomStatCalcConstant = customerDBManager.insertPointOfMeasureStaticCalcConstant(pointOfMeasureStaticId, pomStatCCName, typeCalcConstantId, pomStatCCValue, pomStatCCValueText);
		if (pomStatCalcConstant != null) {
			Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
			PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);

			pointOfMeasureStatic.getPointOfMeasureStaticCalcConstantList().put(pomStatCalcConstant.getId(), pomStatCalcConstant);

			int lockId = pointOfMeasureStatic.getId();
			try {
				((IMap<Integer, PointOfMeasureStatic>) pointOfMeasureStaticMap).lock(lockId);
				pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
			} finally {
				((IMap<Integer, PointOfMeasureStatic>) pointOfMeasureStaticMap).unlock(lockId);
			}
		}
		return pomStatCalcConstant;
	}

}
