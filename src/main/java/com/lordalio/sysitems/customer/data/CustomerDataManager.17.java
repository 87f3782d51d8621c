package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetManufacturer;
import com.lordalio.sysitems.asset.AssetModel;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearing;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDouble;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDoubleAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueInt;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueIntAbs;
import com.lordalio.sysitems.asset.attribute.AssetClassBearingAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassDoubleAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassIntAttr;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Constants;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Each write goes to CustomerDBManager first. Only when the database reports success is the change
 * mirrored into the Hazelcast maps held by customerDataContainer, so a failed write leaves the
 * cache untouched.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

	private CustomerDataContainer customerDataContainer;
	private CustomerDBManager customerDBManager;

	/**
	 * Updates an asset model in the database and then keeps the cached asset
	 * model and manufacturer model id lists in the customer data container in step.
	 * 
	 * @return the updated asset model as JSON, or null if the database update failed
	 */
	@SuppressWarnings("unchecked")
	public JSONObject updateAssetModel(int id, String assetModelName, String assetModelDescription, 
			int assetModelManufacturerId, long marketDate){
		JSONObject jsonObj = null;
		if(customerDBManager.updateAssetModel(id, assetModelName, assetModelDescription, assetModelManufacturerId,
				marketDate)){
			Map<Integer, AssetModel> assetModelMap = customerDataContainer.getAssetModelMap();
			// The model must already be cached under id, or the calls below throw
			// NullPointerException.
			AssetModel assetModel = assetModelMap.get(id);

			Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
			AssetManufacturer newAssetManufacturer = assetManufacturerMap.get(assetModelManufacturerId);
			AssetManufacturer oldAssetManufacturer = assetManufacturerMap.get(assetModel.getAssetManufacturer());
			if(newAssetManufacturer!=null){
				newAssetManufacturer.getAssetModelIdList().add(assetModel.getId());
			}
			if(oldAssetManufacturer!=null){
				oldAssetManufacturer.getAssetModelIdList().remove(assetModel.getId());
			}

			// One lock, keyed by the new manufacturer id, is held across both replaces below.
			int lockId = assetModelManufacturerId;
			try{
				((IMap) assetManufacturerMap).lock(lockId);
				if(newAssetManufacturer!=null){
					assetManufacturerMap.replace(newAssetManufacturer.getId(), newAssetManufacturer);
				}
				if(oldAssetManufacturer!=null){
					assetManufacturerMap.replace(oldAssetManufacturer.getId(), oldAssetManufacturer);
				}
			}
			finally{((IMap) assetManufacturerMap).unlock(lockId);}

			// The manufacturer lists must be updated before this setter runs. The old manufacturer
			// is found through assetModel.getAssetManufacturer(), so setting the new id first
			// would make the old and new lookups hit the same entry.
			assetModel.setName(assetModelName);
			assetModel.setDescription(assetModelDescription);
			assetModel.setAssetManufacturer(assetModelManufacturerId);
			assetModel.setMarketDate(marketDate);

			lockId = id;
			try{
				((IMap) assetModelMap).lock(lockId);
				assetModelMap.replace(assetModel.getId(), assetModel);
			}
			finally{((IMap) assetModelMap).unlock(lockId);}

			jsonObj = assetModel.toJson();
		}
		return jsonObj;
	}
	
	/**
	 * Removes the model from the database, then drops its id from its manufacturer's cached list
	 * and removes it from the cached model map. Returns false, with the cache untouched, when the
	 * database removal fails. The model must be in the cache.
	 */
	public boolean removeAssetModel(int id){
		boolean isSuccessful = false;
		if(customerDBManager.removeAssetModel(id)){
			Map<Integer, AssetModel> assetModelMap = customerDataContainer.getAssetModelMap();
			AssetModel assetModel = assetModelMap.get(id);

			Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
			// A model whose manufacturer is not cached is still removed from the model map.
			AssetManufacturer assetManufacturer = assetManufacturerMap.get(assetModel.getAssetManufacturer());
			if(assetManufacturer != null){
				assetManufacturer.getAssetModelIdList().remove(assetModel.getId());
				int lockId = assetManufacturer.getId();
				try{
					((IMap) assetManufacturerMap).lock(lockId);
					assetManufacturerMap.replace(assetManufacturer.getId(), assetManufacturer);
				}
				finally{((IMap) assetManufacturerMap).unlock(lockId);}
			}
			
			int lockId = id;
			try{
				((IMap) assetModelMap).lock(lockId);
				assetModelMap.remove(assetModel.getId());
			}
			finally{((IMap) assetModelMap).unlock(lockId);}
			
			isSuccessful = true;
		}
		return isSuccessful;
	}

	/**
	 * Returns null for an unknown manufacturer and an empty array when it has no models. Ids whose
	 * model is not cached are skipped, and the rest are sorted by AssetModel's natural order.
	 */
	public JSONArray getAssetModelsByManufacturer(int modelManufacturer){
		JSONArray array = null;
		AssetManufacturer assetManufacturer = this.getAssetManufacturerById(modelManufacturer);
		if(assetManufacturer!=null){
			array = new JSONArray();

			List<AssetModel> assetModels = new ArrayList<>();
			for(Integer assetModelId: assetManufacturer.getAssetModelIdList()){
				AssetModel assetModel = getAssetModelById(assetModelId);
				if(assetModel!=null){
					assetModels.add(assetModel);}
			}

			Collections.sort(assetModels);
			for(AssetModel assetModel: assetModels){
				array.add(assetModel.toJson());}				
		}
		return array;			
	}
	
	/**
	 * Returns the JSON of the value created by insertAssetAttrValueIntObj.
	 */
	public synchronized JSONObject insertAssetAttrValueInt(Constants.AssetItemType assetItemType, 
			int assetId, int assetClassIntAttrId, int val){

		AssetAttrValueInt attr = this.insertAssetAttrValueIntObj(assetItemType, assetId, assetClassIntAttrId, val);
		return attr.toJson();			
	}

	/**
	 * Inserts the row in the database. Only when that returns a value, it puts the value into the
	 * owning reader's or readable's value map, keyed by the new value id, and writes the holder
	 * back to its IMap. Other item types get the database row but no cache change. The holder must
	 * already be cached under assetId.
	 */
	public synchronized AssetAttrValueInt insertAssetAttrValueIntObj(Constants.AssetItemType assetItemType,
			int assetId, int assetClassIntAttrId, int val){
		AssetAttrValueInt assetAttrValueInt = null;
		AssetClassIntAttr assetClassIntAttr = this.getAssetClassIntAttrById(assetClassIntAttrId);
		assetAttrValueInt = customerDBManager.insertAssetAttrValueInt(assetId, assetClassIntAttr, val);
		if(assetAttrValueInt!=null){
			switch(assetItemType){
			case ASSET_READER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
				// A change to an object read from the map is published only when it is written
				// back with replace. replace stores nothing if the key has left the map in the
				// meantime.
				assetDataReader.getIntAttrValueList().put(assetAttrValueInt.getId(), assetAttrValueInt);
				int lockId = assetDataReader.getAssetId();
				try{
					((IMap) assetDataReaderMap).lock(lockId);
					assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader); 
				}
				finally{((IMap) assetDataReaderMap).unlock(lockId);}
			}
			break;
			case ASSET_READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				AssetReadable assetReadable = assetReadableMap.get(assetId);
				assetReadable.getIntAttrValueList().put(assetAttrValueInt.getId(), assetAttrValueInt);
				int lockId = assetReadable.getAssetId();
				try{
					((IMap) assetReadableMap).lock(lockId);
					assetReadableMap.replace(assetReadable.getAssetId(), assetReadable); 
				}
				finally{((IMap) assetReadableMap).unlock(lockId);}
			}
			break;
			default: break;
			}
		}
		return assetAttrValueInt;
	}

	/**
	 * Writes the value to the database, then updates the cached value while holding the IMap lock
	 * on assetId for the whole read, modify and replace. If the cached holder has no value with
	 * this id, a new value is inserted for assetClassIntAttr instead. That adds a new database row
	 * with its own id, and the returned JSON carries that id.
	 */
	public synchronized JSONObject updateAssetAttrValueInt(int id, int assetClassIntAttr, 
			Constants.AssetItemType assetItemType, int assetId, int val){
		JSONObject jsonObj = null;
		if(customerDBManager.updateAssetAttrValueInt
				(id, val)){
			AssetAttrValueIntAbs assetAttrValueInt = null;
			switch(assetItemType){
			case ASSET_READER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				// The lock is taken before get, so no other writer can replace this holder between
				// the read and the write-back.
				try{
					((IMap) assetDataReaderMap).lock(assetId);
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetAttrValueInt = assetDataReader.getIntAttrValueList().get(id);
					if(assetAttrValueInt!=null){
						assetAttrValueInt.setValue(val);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader); 
					}
					else{
						// Hazelcast key locks and synchronized are both reentrant, so this nested
						// insert may lock assetId again on the same thread.
						assetAttrValueInt = this.insertAssetAttrValueIntObj(assetItemType, 
								assetId, assetClassIntAttr, val);
					}
				}
				finally{((IMap) assetDataReaderMap).unlock(assetId);}
			}
			break;
			case ASSET_READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				try{
					((IMap) assetReadableMap).lock(assetId);
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetAttrValueInt = assetReadable.getIntAttrValueList().get(id);
					if(assetAttrValueInt!=null){
						assetAttrValueInt.setValue(val);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable); 
					}
					else{
						assetAttrValueInt = this.insertAssetAttrValueIntObj(assetItemType, 
								assetId, assetClassIntAttr, val);
					}
				}
				finally{((IMap) assetReadableMap).unlock(assetId);}
			}
			break;
			default: break;
			}
			// The cast assumes the cached entry is an AssetAttrValueInt.
			jsonObj = ((AssetAttrValueInt) assetAttrValueInt).toJson();
		}
		return jsonObj;
	}

	/**
	 * Removes the value row, then drops the value by id from the holder's cached int value map and
	 * writes the holder back. Returns false without touching the cache when the database removal
	 * fails. Other item types change only the database.
	 */
	public synchronized boolean removeAssetAttrValueInt(int id, Constants.AssetItemType assetItemType, int assetId){
		boolean isSuccessful = false;
		if(customerDBManager.removeAssetAttrValueInt(id)){
			switch(assetItemType){
			case ASSET_READER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
				assetDataReader.getIntAttrValueList().remove(id);
				int lockId = assetDataReader.getAssetId();
				try{
					((IMap) assetDataReaderMap).lock(lockId);
					assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader); 
				}
				finally{((IMap) assetDataReaderMap).unlock(lockId);}
			}
			break;
			case ASSET_READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				AssetReadable assetReadable = assetReadableMap.get(assetId);
				assetReadable.getIntAttrValueList().remove(id);
				int lockId = assetReadable.getAssetId();
				try{
					((IMap) assetReadableMap).lock(lockId);
					assetReadableMap.replace(assetReadable.getAssetId(), assetReadable); 
				}
				finally{((IMap) assetReadableMap).unlock(lockId);}
			}
			break;
			default: break;
			}
			isSuccessful = true;
		}
		return isSuccessful;
	}

	/**
	 * Returns the JSON of the value created by insertAssetAttrValueDoubleObj.
	 */
	public synchronized JSONObject insertAssetAttrValueDouble(Constants.AssetItemType assetItemType, int assetId, 
			int assetClassDoubleAttrId, double val){
		AssetAttrValueDouble attr = this.insertAssetAttrValueDoubleObj(assetItemType, assetId, assetClassDoubleAttrId, val);
		return attr.toJson();			
	}

	/**
	 * Double counterpart of insertAssetAttrValueIntObj, with the same rules.
	 */
	public synchronized AssetAttrValueDouble insertAssetAttrValueDoubleObj(Constants.AssetItemType assetItemType, int assetId, 
			int assetClassDoubleAttrId, double val){
		AssetAttrValueDouble assetAttrValueDouble = null;
		AssetClassDoubleAttr assetClassDoubleAttr = this.getAssetClassDoubleAttrById(assetClassDoubleAttrId);
		assetAttrValueDouble = customerDBManager.insertAssetAttrValueDouble
				(assetId, assetClassDoubleAttr, val);			
		if(assetAttrValueDouble!=null){
			switch(assetItemType){
			case ASSET_READER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
				assetDataReader.getDoubleAttrValueList().put(assetAttrValueDouble.getId(), assetAttrValueDouble);
				int lockId = assetDataReader.getAssetId();
				try{
					((IMap) assetDataReaderMap).lock(lockId);
					assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader); 
				}
				finally{((IMap) assetDataReaderMap).unlock(lockId);}
			}
			break;
			case ASSET_READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				AssetReadable assetReadable = assetReadableMap.get(assetId);
				assetReadable.getDoubleAttrValueList().put(assetAttrValueDouble.getId(), assetAttrValueDouble);
				int lockId = assetReadable.getAssetId();
				try{
					((IMap) assetReadableMap).lock(lockId);
					assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
				}
				finally{((IMap) assetReadableMap).unlock(lockId);}
			}
			break;
			default: break;
			}
		}
		return assetAttrValueDouble;
	}

	/**
	 * Same flow as updateAssetAttrValueInt for double values, including the insert fallback when
	 * the id is not in the cache.
	 */
	public synchronized JSONObject updateAssetAttrValueDouble(int id, int assetClassDoubleAttr,
			Constants.AssetItemType assetItemType, int assetId, double val){
		JSONObject jsonObj = null;
		if(customerDBManager.updateAssetAttrValueDouble(id, val)){
			AssetAttrValueDoubleAbs assetAttrValueDouble = null;
			switch(assetItemType){
			case ASSET_READER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				try{
					((IMap) assetDataReaderMap).lock(assetId);
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetAttrValueDouble = assetDataReader.getDoubleAttrValueList().get(id);
					if(assetAttrValueDouble!=null){
						assetAttrValueDouble.setValue(val);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					else{
						assetAttrValueDouble = this.insertAssetAttrValueDoubleObj
								(assetItemType, assetId, assetClassDoubleAttr, val);
					}
				}
				finally{((IMap) assetDataReaderMap).unlock(assetId);}
			}
			break;
			case ASSET_READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
				try{
					((IMap) assetReadableMap).lock(assetId);
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetAttrValueDouble = assetReadable.getDoubleAttrValueList().get(id);
					if(assetAttrValueDouble!=null){
						assetAttrValueDouble.setValue(val);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					else{
						assetAttrValueDouble = this.insertAssetAttrValueDoubleObj
								(assetItemType, assetId, assetClassDoubleAttr, val);
					}
				}
				finally{((IMap) assetReadableMap).unlock(assetId);}
			}
			break;
			default: break;
			}
			// The cast assumes the cached entry is an AssetAttrValueDouble.
			jsonObj = ((AssetAttrValueDouble) assetAttrValueDouble).toJson();
		}
		return jsonObj;
	}

	/**
	 * Same as removeAssetAttrValueInt, for the double value map.
	 */
	public synchronized boolean removeAssetAttrValueDouble(int id, Constants.AssetItemType assetItemType, int assetId){
		boolean isSuccessful = false;
		if(customerDBManager.removeAssetAttrValueDouble(id)){
			switch(assetItemType){
			case ASSET_READER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
				assetDataReader.getDoubleAttrValueList().remove(id);
				int lockId = assetDataReader.getAssetId();
				try{
					((IMap) assetDataReaderMap).lock(lockId);
					assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
				}
				finally{((IMap) assetDataReaderMap).unlock(lockId);}
			}
			break;
			case ASSET_READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				AssetReadable assetReadable = assetReadableMap.get(assetId);
				assetReadable.getDoubleAttrValueList().remove(id);
				int lockId = assetReadable.getAssetId();
				try{
					((IMap) assetReadableMap).lock(lockId);
					assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
				}
				finally{((IMap) assetReadableMap).unlock(lockId);}
			}
			break;
			default: break;
			}
			isSuccessful = true;
		}
		return isSuccessful;
	}

	/**
	 * Returns the JSON of the value created by insertAssetAttrValueBearingObj.
	 */
	public synchronized JSONObject insertAssetAttrValueBearing(Constants.AssetItemType assetItemType, 
			int assetId, int assetClassBearingAttrId, int bearingRef){
		AssetAttrValueBearing assetAttrValueBearing = this.insertAssetAttrValueBearingObj
				(assetItemType, assetId, assetClassBearingAttrId, bearingRef);
		return assetAttrValueBearing.toJson();			
	}

	/**
	 * Bearing counterpart of insertAssetAttrValueIntObj, with the same rules. bearingRef is passed
	 * to the database as given.
	 */
	public synchronized AssetAttrValueBearing insertAssetAttrValueBearingObj(Constants.AssetItemType assetItemType, 
			int assetId, int assetClassBearingAttrId, int bearingRef){
		AssetAttrValueBearing assetAttrValueBearing = null;
		AssetClassBearingAttr assetClassBearingAttr = this.getAssetClassBearingAttrById(assetClassBearingAttrId);
		assetAttrValueBearing = customerDBManager.insertAssetAttrValueBearing
				(assetId, assetClassBearingAttr, bearingRef);
		if(assetAttrValueBearing!=null){
			switch(assetItemType){
			case ASSET_READER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
				assetDataReader.getBearingAttrValueList().put(assetAttrValueBearing.getId(), assetAttrValueBearing);
				int lockId = assetDataReader.getAssetId();
				try{
					((IMap) assetDataReaderMap).lock(lockId);
					assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
				}
				finally{((IMap) assetDataReaderMap).unlock(lockId);}
			}
			break;
			case ASSET_READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				AssetReadable assetReadable = assetReadableMap.get(assetId);
				assetReadable.getBearingAttrValueList().put(assetAttrValueBearing.getId(), assetAttrValueBearing);
				int lockId = assetReadable.getAssetId();
				try{
					((IMap) assetReadableMap).lock(lockId);
					assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
				}
				finally{((IMap) assetReadableMap).unlock(lockId);}
			}
			break;
			default: break;
			}
		}
		return assetAttrValueBearing;
	}

}
