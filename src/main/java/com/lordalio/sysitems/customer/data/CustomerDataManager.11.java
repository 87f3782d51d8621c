package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.data.repo.AssetCategoryRepo;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetCategory;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.asset.AssetDataReaderType;
import com.lordalio.sysitems.asset.AssetSensor;
import com.lordalio.sysitems.asset.attribute.AssetClassAttrAbs;
import com.lordalio.sysitems.asset.attribute.AssetClassBearingAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassDoubleAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassIntAttr;
import com.lordalio.sysitems.basic.BaseSysItem;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Keeps the database and the shared cluster maps in step for sensors, asset classes and their
 * attributes. Every change goes to the database first. The maps are touched only when that call
 * reports success, so a failed insert, update or remove leaves them as they were and the caller
 * gets null or false.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {
	private static Logger logger = Logger.getLogger(CustomerDataManager.class);
	
	private CustomerDBManager customerDBManager;
	private CustomerDataContainer customerDataContainer;
	private AssetCategoryRepo assetCategoryRepo;
	
	
	public JSONObject insertAssetSensor( int assetDataReaderTypeId,
			String assetSensorName, String assetSensorDescription,
			int assetSensorModelId)  {
		
		// A null result means no row was created, and nothing below runs.
		AssetSensor assetSensor = customerDBManager.insertAssetSensor(assetDataReaderTypeId, assetSensorName, assetSensorDescription, assetSensorModelId);
		if (assetSensor != null) {
			// Add new item to asset sensor map
			int lockId = assetSensor.getId();
			Map<Integer, AssetSensor> assetSensorMap = customerDataContainer.getAssetSensorMap();
			// The per-key cluster lock keeps other members from writing the same id while the
			// entry is stored. The finally releases it even if put throws.
			try {
				((IMap) assetSensorMap).lock(lockId);
				assetSensorMap.put(assetSensor.getId(), assetSensor);
			} finally {
				((IMap) assetSensorMap).unlock(lockId);
			}
			// Get related asset data readear type (parent item)
			Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
			// The reader type must already be in the map. By the time a missing parent fails on
			// the next line, the sensor is already in the sensor map.
			AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(assetDataReaderTypeId);
			// Add new FK to asset sensor
			assetDataReaderType.getAssetSensorIdList().add(assetSensor.getId());
			// Add updated parent item to asset data reader type map
			lockId = assetDataReaderType.getId();
			try {
				((IMap) assetDataReaderTypeMap).lock(lockId);
				// The new id was added only to the object fetched above. Replace writes it back so
				// the map itself holds the longer list.
				assetDataReaderTypeMap.replace(assetDataReaderType.getId(), assetDataReaderType);
			} finally {
				((IMap) assetDataReaderTypeMap).unlock(lockId);
			}
			// Return recently added item
			return assetSensor.toJson(customerDataContainer.getAssetSensorModelMap());
		} else {
			return null;
		}
		
	}
	
	public JSONObject updateAssetSensor(int id, int assetDataReaderTypeId, String assetSensorName,
			String assetSensorDescription, int assetSensorModelId) {
		
		// The cached sensor is changed only after the database accepts the update, and it must
		// already be in the map.
		if (customerDBManager.updateAssetSensor(id, assetDataReaderTypeId, assetSensorName, assetSensorDescription, assetSensorModelId)) {
			// Get asset sensor data from asset sensor map
			int lockId = id;
			Map<Integer, AssetSensor> assetSensorMap = customerDataContainer.getAssetSensorMap();
			// Update values
			AssetSensor assetSensor =  assetSensorMap.get(id);
			assetSensor.setAssetDataReaderType(assetDataReaderTypeId);
			assetSensor.setName(assetSensorName);
			assetSensor.setDescription(assetSensorDescription);
			assetSensor.setAssetSensorModel(assetSensorModelId);
			// Update asset sensor map
			try {
				((IMap) assetSensorMap).lock(lockId);
				assetSensorMap.replace(assetSensor.getId(), assetSensor);
			} finally {
				((IMap) assetSensorMap).unlock(lockId);
			}
			return assetSensor.toJson(customerDataContainer.getAssetSensorModelMap());
		}
		return null;
	}
	
	public boolean removeAssetSensor(int id) {
		
		if (customerDBManager.removeAssetSensor(id)) {
			// Get item from asset sensor map
			int lockId = id;
			Map<Integer, AssetSensor> assetSensorMap = customerDataContainer.getAssetSensorMap();
			// The parent id is only available from the cached sensor, so it is read before the
			// sensor leaves the map.
			AssetSensor assetSensor = assetSensorMap.get(id);
			
			// Get parent item Id
			int assetDataReaderTypeId = assetSensor.getAssetDataReaderType();
			
			// Delete item from asset sensor map
			try {
				((IMap) assetSensorMap).lock(lockId);
				assetSensorMap.remove(assetSensor.getId());
			} finally {
				((IMap) assetSensorMap).unlock(lockId);
			}
			
			// Get related asset data readear type (parent item)
			Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
			// The remove below is given Integer.valueOf, so List.remove drops the matching value.
			// With a plain int, a sensor id of 3 would remove the fourth entry instead.
			AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(assetDataReaderTypeId);
			// Remove FK
			assetDataReaderType.getAssetSensorIdList().remove(Integer.valueOf(assetSensor.getId()));
			// Update asset data reader type map
			lockId = assetDataReaderType.getId();
			try {
				((IMap) assetDataReaderTypeMap).lock(lockId);
				assetDataReaderTypeMap.replace(assetDataReaderType.getId(), assetDataReaderType);
			} finally {
				((IMap) assetDataReaderTypeMap).unlock(lockId);
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	
	public JSONObject insertAssetClass( String assetClassName, String assetClassCode, int assetClassCategoryId)  {
		
		AssetClass assetClass = customerDBManager.insertAssetClass(assetClassName, assetClassCode, assetClassCategoryId);
		if (assetClass != null) {
			// Add FK to asset category map (parent item)
			Map<Integer, AssetCategory> assetCategoryMap = assetCategoryRepo.getMap();
			// The parent is found through the category id on the returned class, so the stored row
			// decides which category gets the new id.
			AssetCategory assetCategory = getAssetCategoryById(assetClass.getAssetCategoryId());
			assetCategory.addAssetClassId(assetClass.getId());
			// update asset categroy map
			int lockId = assetCategory.getId();
			try {
				((IMap) assetCategoryMap).lock(lockId);
				// Changing the fetched category alone is not relied on. Replace stores it so the
				// map holds the added id.
				assetCategoryMap.replace(assetCategory.getId(), assetCategory);
			} finally {
				((IMap) assetCategoryMap).unlock(lockId);
			}
			// Add new item to asset class map
			lockId = assetClass.getId();
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.put(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}			
			
			// Return recently added item
			return assetClass.toJson();
		} else {
			return null;
		}
		
	}
	
	public boolean removeAssetClass(int id) {
		
		if (customerDBManager.removeAssetClass(id)) {
			
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			// The class must still be in the map, because its category id is needed to detach it
			// from the parent before the entry is removed.
			AssetClass assetClass = assetClassMap.get(id);
			
			// Update parent item 
			Map<Integer, AssetCategory> assetCategoryMap = assetCategoryRepo.getMap();
			AssetCategory assetCategory = getAssetCategoryById(assetClass.getAssetCategoryId());
			assetCategory.removeAssetClassId(id);
			// update asset categroy map
			int lockId = assetCategory.getId();
			try {
				((IMap) assetCategoryMap).lock(lockId);
				assetCategoryMap.replace(assetCategory.getId(), assetCategory);
			} finally {
				((IMap) assetCategoryMap).unlock(lockId);
			}
			// Get asset class ID
			lockId = id;
			// Delete item from asset class map
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.remove(assetClass.getId());
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}
			return true;
		} else {
			return false;
		}
		
		
	}
	public JSONObject updateAssetClass(int id, String assetClassName, String assetClassCode, int assetClassCategoryId) {
		
		if (customerDBManager.updateAssetClass(id, assetClassName, assetClassCode, assetClassCategoryId)) {
			// Get asset calss data from asset class map
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = assetClassMap.get(id);
			// Get entries for updating of parent items
			AssetCategory newAssetCategory = getAssetCategoryById(assetClassCategoryId);
			// The old category is read from the cached class before setAssetCategoryId below
			// overwrites it. After that, the previous parent could no longer be found.
			AssetCategory oldAssetCategory = getAssetCategoryById(assetClass.getAssetCategoryId());
			Map<Integer, AssetCategory> assetCategoryMap = assetCategoryRepo.getMap();
			// Each parent's id list is changed only when that category exists.
			if (newAssetCategory != null) {
				newAssetCategory.addAssetClassId(id);
			}
			if (oldAssetCategory != null) {
				oldAssetCategory.removeAssetClassId(id);
			}
			// update values to asset category map
			int lockId = assetClassCategoryId;
			try {
				((IMap) assetCategoryMap).lock(lockId);
				assetCategoryMap.replace(newAssetCategory.getId(), newAssetCategory);
				assetCategoryMap.replace(oldAssetCategory.getId(), oldAssetCategory);
			} finally {
				((IMap) assetCategoryMap).unlock(lockId);
			}
			
			
			// Update values
			try {
				// A rejected name is logged and not applied. The code, the category and the map
				// write still go ahead.
				assetClass.setName(assetClassName);
			} catch (InvalidArgumentException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			assetClass.setAssetClassCode(assetClassCode);
			assetClass.setAssetCategoryId(assetClassCategoryId);
			// Update asset class map
			lockId = id;
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}
			return assetClass.toJson();
		}
		return null;
	}
	
	public JSONObject insertAssetClassIntAttr (int assetClassId, String assetClassIntAttrName, boolean assetClassIntAttrMandatory, int assetClassIntAttrSortOrderParam)  {
		// Check if sort order is equal to 0, in this case it is necessary to calculate sort order if it is different to 0 use provided value
		Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
		// The class must be in the map. It supplies both the computed sort order and the list that
		// records the new attribute id.
		AssetClass assetClass = assetClassMap.get(assetClassId);
		
		int assetClassIntAttrSortOrder = assetClassIntAttrSortOrderParam;
		// Zero means append after the existing attributes. The order is worked out before the
		// insert so the database row and the cached item hold the same value.
		if (assetClassIntAttrSortOrder == 0) {
			assetClassIntAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
			
		}
		
		// Create new entry into database
		AssetClassIntAttr assetClassIntAttr = customerDBManager.insertAssetClassIntAttr(assetClassId, assetClassIntAttrName, assetClassIntAttrMandatory, assetClassIntAttrSortOrder);
		// A null result means no row was created, so neither the attribute map nor the parent list
		// changes.
		if (assetClassIntAttr != null) {
			// Add new item to asset class int attr. map
			int lockId = assetClassIntAttr.getId();
			Map<Integer, AssetClassIntAttr> assetClassIntAttrMap = customerDataContainer.getAssetClassIntAttrMap();
			try {
				((IMap) assetClassIntAttrMap).lock(lockId);
				assetClassIntAttrMap.put (assetClassIntAttr.getId(), assetClassIntAttr);
			} finally {
				((IMap) assetClassIntAttrMap).unlock(lockId);
			}

			// Add FK to parent item 
			assetClass.getIntAttrIdList().add(assetClassIntAttr.getId());
			// Update parent item 
			lockId = assetClass.getId();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}
			
			// Return recently added item
			return assetClassIntAttr.toJson();
		} else {
			return null;
		}
		
	}
	
	public JSONObject updateAssetClassIntAttr( int id, int assetClassId, String assetClassIntAttrName, boolean assetClassIntAttrMandatory, int assetClassIntAttrSortOrderParam) {
		int assetClassIntAttrSortOrder = assetClassIntAttrSortOrderParam;
		// Check if sort order is equal to 0, in this case it is necessary to calculate sort order if it is different to 0 use provided value
		if ( assetClassIntAttrSortOrder == 0) {
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = assetClassMap.get(assetClassId);
			assetClassIntAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
		}
		
		// The attribute must already be in the attribute map once the database accepts the update.
		if (customerDBManager.updateAssetClassIntAttr( id, assetClassId, assetClassIntAttrName, assetClassIntAttrMandatory,  assetClassIntAttrSortOrder)) 
		{
			// Update item in asset class int attr. map
			int lockId = id;
			Map<Integer, AssetClassIntAttr> assetClassIntAttrMap = customerDataContainer.getAssetClassIntAttrMap();
			AssetClassIntAttr assetClassIntAttr = assetClassIntAttrMap.get(id);
			
			assetClassIntAttr.setAssetClass(assetClassId);
			assetClassIntAttr.setName(assetClassIntAttrName);
			assetClassIntAttr.setMandatory(assetClassIntAttrMandatory);
			assetClassIntAttr.setSortOrder(assetClassIntAttrSortOrder);
			
			try {
				((IMap) assetClassIntAttrMap).lock(lockId);
				assetClassIntAttrMap.replace(assetClassIntAttr.getId(), assetClassIntAttr);
			} finally {
				((IMap) assetClassIntAttrMap).unlock(lockId);
			}
	
			return assetClassIntAttr.toJson();
		}
		
		return null;
	}
	
	public boolean removeAssetClassIntAttr (int id) {
		
		if (customerDBManager.removeAssetClassIntAttr(id)) {
			
			// Get item from attr. map
			int lockId = id;
			Map<Integer, AssetClassIntAttr> assetClassIntAttrMap = customerDataContainer.getAssetClassIntAttrMap();
			AssetClassIntAttr assetClassIntAttr = assetClassIntAttrMap.get(id);
			// Get parent item ID before deleting item from parent map
			int assetClassId = assetClassIntAttr.getAssetClass();
			// Delete item from asset class int attr. map
			try {
				((IMap) assetClassIntAttrMap).lock(lockId);
				// The two-argument remove deletes the entry only while it still equals the value
				// read above.
				assetClassIntAttrMap.remove(assetClassIntAttr.getId(), assetClassIntAttr);
			} finally {
				((IMap) assetClassIntAttrMap).unlock(lockId);
			}

	
			
			// Get parent item data from map 
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = assetClassMap.get(assetClassId);
			// Integer.valueOf makes this a removal by value. An int argument would remove by
			// index.
			assetClass.getIntAttrIdList().remove(Integer.valueOf(assetClassIntAttr.getId()));
			
			// Update asset class map
			lockId = assetClass.getId();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}

			return true;
		} else {
			return false;
		}
		
	}
	
	public JSONObject insertAssetClassDoubleAttr (int assetClassId, String assetClassDoubleAttrName, boolean assetClassDoubleAttrMandatory, int assetClassDoubleAttrSortOrderParam)  {
		
		// Check if sort order is equal to 0, in this case it is necessary to calculate sort order if it is different to 0 use provided value
		Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
		AssetClass assetClass = assetClassMap.get(assetClassId);
		
		int assetClassDoubleAttrSortOrder = assetClassDoubleAttrSortOrderParam;
		// Same zero rule as for the other attribute kinds. The order is computed before the insert
		// so the row and the cached item agree.
		if (assetClassDoubleAttrSortOrder == 0) {
			assetClassDoubleAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
			
		}
		
		// Create new entry into data base (using of customerDBManager)
		AssetClassDoubleAttr assetClassDoubleAttr = customerDBManager.insertAssetClassDoubleAttr(assetClassId, assetClassDoubleAttrName, assetClassDoubleAttrMandatory, assetClassDoubleAttrSortOrder);
		if (assetClassDoubleAttr != null) {
			// Add new item to asset class double attr. map
			int lockId = assetClassDoubleAttr.getId();
			Map<Integer, AssetClassDoubleAttr> assetClassDoubleAttrMap = customerDataContainer.getAssetClassDoubleAttrMap();
			try {
				((IMap) assetClassDoubleAttrMap).lock(lockId);
				assetClassDoubleAttrMap.put (assetClassDoubleAttr.getId(), assetClassDoubleAttr);
			} finally {
				((IMap) assetClassDoubleAttrMap).unlock(lockId);
			}
			// Add FK to parent item 
			assetClass.getDoubleAttrIdList().add(assetClassDoubleAttr.getId());
			// Update parent item 
			lockId = assetClass.getId();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}
			
			// Return recently added item
			return assetClassDoubleAttr.toJson();
		} else {
			return null;
		}
		
	}
	
	public JSONObject updateAssetClassDoubleAttr( int id, int assetClassId, String assetClassDoubleAttrName, boolean assetClassDoubleAttrMandatory, int assetClassDoubleAttrSortOrderParam) {
		int assetClassDoubleAttrSortOrder = assetClassDoubleAttrSortOrderParam;
		// Check if sort order is equal to 0, in this case it is necessary to calculate sort order if it is different to 0 use provided value
		if ( assetClassDoubleAttrSortOrder == 0) {
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = assetClassMap.get(assetClassId);
			assetClassDoubleAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
		}
		
		if (customerDBManager.updateAssetClassDoubleAttr( id, assetClassId, assetClassDoubleAttrName, assetClassDoubleAttrMandatory,  assetClassDoubleAttrSortOrder)) {
			// Update item in asset class double attr. map
			int lockId = id;
			Map<Integer, AssetClassDoubleAttr> assetClassDoubleAttrMap = customerDataContainer.getAssetClassDoubleAttrMap();
			AssetClassDoubleAttr assetClassDoubleAttr = assetClassDoubleAttrMap.get(id);
			
			assetClassDoubleAttr.setAssetClass(assetClassId);
			assetClassDoubleAttr.setName(assetClassDoubleAttrName);
			assetClassDoubleAttr.setMandatory(assetClassDoubleAttrMandatory);
			assetClassDoubleAttr.setSortOrder(assetClassDoubleAttrSortOrder);
			
			try {
				((IMap) assetClassDoubleAttrMap).lock(lockId);
				assetClassDoubleAttrMap.replace(assetClassDoubleAttr.getId(), assetClassDoubleAttr);
			} finally {
				((IMap) assetClassDoubleAttrMap).unlock(lockId);
			}
	
			return assetClassDoubleAttr.toJson();
		}
		
		return null;
	}
	
	public boolean removeAssetClassDoubleAttr (int id) {
		
		if (customerDBManager.removeAssetClassDoubleAttr(id)) {
			
			// Get item from attr. map
			int lockId = id;
			Map<Integer, AssetClassDoubleAttr> assetClassDoubleAttrMap = customerDataContainer.getAssetClassDoubleAttrMap();
			AssetClassDoubleAttr assetClassDoubleAttr = assetClassDoubleAttrMap.get(id);
			// Get parent item ID before deleting item from parent map
			int assetClassId = assetClassDoubleAttr.getAssetClass();
			// Delete item from asset class double attr. map
			try {
				((IMap) assetClassDoubleAttrMap).lock(lockId);
				// Removes only while the stored value still equals the one just read.
				assetClassDoubleAttrMap.remove(assetClassDoubleAttr.getId(), assetClassDoubleAttr);
			} finally {
				((IMap) assetClassDoubleAttrMap).unlock(lockId);
			}

	
			
			// Get parent item data from map 
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = assetClassMap.get(assetClassId);
			// Integer.valueOf selects removal by value, not by position.
			assetClass.getDoubleAttrIdList().remove(Integer.valueOf(assetClassDoubleAttr.getId()));
			
			// Update asset class map
			lockId = assetClass.getId();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}

			return true;
		} else {
			return false;
		}
		
	}
	
	// Next sort order: one past the sort order of the last attribute of the class
	private int calcAssetClassAttrSortOrder( AssetClass assetClass) {
		// The last element is taken as the highest order, so this list must come back ordered by
		// sort order. All nine attribute maps are passed, so attributes of every kind share one
		// sequence.
		List<AssetClassAttrAbs> attrListSorted = assetClass.getAttrListObj(customerDataContainer.getAssetClassBearingAttrMap(),
				customerDataContainer.getAssetClassBooleanAttrMap(),
				customerDataContainer.getAssetClassDoubleAttrMap(),
				customerDataContainer.getAssetClassFloatAttrMap(),
				customerDataContainer.getAssetClassIntAttrMap(),
				customerDataContainer.getAssetClassOpcAttrMap(),
				customerDataContainer.getAssetClassOpcAttrDetMap(),
				customerDataContainer.getAssetClassPeriodicityAttrMap(),
				customerDataContainer.getAssetClassTextAttrMap());
		// With no attributes the result is 1. If the last attribute has order 4, the next one gets
		// 5.
		int lastOrder = 0;
		if (attrListSorted.size() > 0) {
			AssetClassAttrAbs lastAttr = attrListSorted.get(attrListSorted.size()-1);
			lastOrder = lastAttr.getSortOrder();
		}
		return lastOrder + 1;
	}
	
	
	public JSONObject insertAssetClassBearingAttr (int assetClassId, String assetClassBearingAttrName, boolean assetClassBearingAttrMandatory, int assetClassBearingAttrSortOrderParam)  {
		// Check if sort order is equal to 0, in this case it is necessary to calculate sort order if it is different to 0 use provided value
		Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
		AssetClass assetClass = assetClassMap.get(assetClassId);
		
		int assetClassBearingAttrSortOrder = assetClassBearingAttrSortOrderParam;
		// Zero again means append after every existing attribute of the class, whatever its kind.
		// The order is fixed before the database insert.
		if (assetClassBearingAttrSortOrder == 0) {
			assetClassBearingAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
			
		}
		
		// Create new entry into data base (using of customerDBManager)
		AssetClassBearingAttr assetClassBearingAttr = customerDBManager.insertAssetClassBearingAttr(assetClassId, assetClassBearingAttrName, assetClassBearingAttrMandatory, assetClassBearingAttrSortOrder);
		// On a null result the class and the bearing attribute map stay unchanged.
		if (assetClassBearingAttr != null) {
			// Add new item to asset class bearing attr. map
			int lockId = assetClassBearingAttr.getId();
			Map<Integer, AssetClassBearingAttr> assetClassBearingAttrMap = customerDataContainer.getAssetClassBearingAttrMap();
			try {
				((IMap) assetClassBearingAttrMap).lock(lockId);
				assetClassBearingAttrMap.put (assetClassBearingAttr.getId(), assetClassBearingAttr);
			} finally {
				((IMap) assetClassBearingAttrMap).unlock(lockId);
			}
			// Add FK to parent item 
			assetClass.getBearingAttrIdList().add(assetClassBearingAttr.getId());
			// Update parent item 
			lockId = assetClass.getId();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}
			
			// Return recently added item
			return assetClassBearingAttr.toJson();
		} else {
			return null;
		}
		
	}
	
	

}
