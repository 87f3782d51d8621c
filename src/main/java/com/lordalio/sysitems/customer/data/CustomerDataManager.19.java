package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensor;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpc;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpcAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicity;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicityAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueText;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueTextAbs;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassPeriodicityAttr;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Constants.AssetItemType;
import java.io.Serializable;
import java.util.Map;
import org.json.simple.JSONObject;

/**
 * Keeps customer data in the database and in the distributed maps of CustomerDataContainer in
 * step. Every write goes to the database first, and memory changes only after the database reports
 * success.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

	private CustomerDataContainer customerDataContainer;

	private CustomerDBManager customerDBManager;

	/**
	 * Sets a text attribute value, first in the database and then on the cached asset. Returns the
	 * value as JSON, or null when the database update fails.
	 */
	public synchronized JSONObject updateAssetAttrValueText(int id, 
														    int assetClassTextAttr, //Used only if an insert must be made 
															AssetItemType assetItemType, 
														    int assetId,
														    String val){
		// Nothing in memory is touched unless this database update succeeds, so memory never holds
		// a value the database lacks.
		boolean dbOperationSuccess = customerDBManager.updateAssetAttrValueText(id, val);
		if (dbOperationSuccess){
			AssetAttrValueTextAbs assetAttrValueText = null; 
			switch (assetItemType){
				case ASSET_DATA_READER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					// The per-key IMap lock keeps other cluster members from replacing this asset
					// between the get and the replace below. The finally block always releases it.
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						assetAttrValueText = (AssetAttrValueTextAbs) assetDataReader.getTextAttrValueList().get(id);
						if (assetAttrValueText != null){
							assetAttrValueText.setValue(val);
							// The object was changed after being read from the map, so replace
							// writes it back under the same key. Without this step the stored
							// entry does not carry the new value.
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);							
						}else{
							// When the value id is not on the cached asset, a new value is
							// inserted from assetClassTextAttr instead. This runs while the key is
							// still locked.
							assetAttrValueText = insertAssetAttrValueTextObj(assetItemType, assetId, assetClassTextAttr, val);
						}
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(assetId);
					}
					break;
				}case ASSET_READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValueText = (AssetAttrValueTextAbs) assetReadable.getTextAttrValueList().get(id);
						if (assetAttrValueText != null){
							assetAttrValueText.setValue(val);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);							
						}else{
							assetAttrValueText = insertAssetAttrValueTextObj(assetItemType, assetId, assetClassTextAttr, val);
						}
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(assetId);
					}						 
					break;
				}
			default:
				break;			
			}
			return ((AssetAttrValueText)assetAttrValueText).toJson();
		}else{
			return null;
		}
	}

	/**
	 * Deletes a text attribute value from the database, then from the cached asset. Returns false
	 * and leaves memory untouched when the database delete fails.
	 */
	public synchronized boolean removeAssetAttrValueText(int id, 
													  	 AssetItemType assetItemType, 
													  	 int assetId){
		boolean dbOperationSuccess = customerDBManager.removeAssetAttrValueText(id);
		if (dbOperationSuccess){
			switch (assetItemType){
				case ASSET_DATA_READER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					// The value is removed from the asset before the lock is taken. The lock
					// covers only the write-back of the changed asset.
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getTextAttrValueList().remove(id);
					int lockId = assetDataReader.getAssetId();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(lockId);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(lockId);
					}
					break;
				}case ASSET_READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getTextAttrValueList().remove(id);
					int lockId = assetReadable.getAssetId();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
					}
					break;
				}
			default:
				break;
			
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 * JSON form of insertAssetAttrValuePeriodicityObj.
	 */
	public synchronized JSONObject insertAssetAttrValuePeriodicity(AssetItemType assetItemType,
							      									int assetId,
							      									int assetClassPeriodicityAttrId,
							      									int val){		
		AssetAttrValuePeriodicity attr = insertAssetAttrValuePeriodicityObj(assetItemType, assetId, assetClassPeriodicityAttrId, val);
		return attr.toJson();
	}
	
	/**
	 * Resolves the class attribute by id and inserts the value in the database. The returned
	 * object carries the generated id. Returns null, with memory untouched, when the insert fails.
	 */
	public synchronized AssetAttrValuePeriodicity insertAssetAttrValuePeriodicityObj(AssetItemType assetItemType,
				      													int assetId,
				      													int assetClassPeriodicityAttrId,
				      													int val){		
		AssetClassPeriodicityAttr assetClassPeriodicityAttr = getAssetClassPeriodicityAttrById(assetClassPeriodicityAttrId);
		AssetAttrValuePeriodicity assetAttrValuePeriodicity = customerDBManager.insertAssetAttrValuePeriodicity(assetId, assetClassPeriodicityAttr, val);
		if (assetAttrValuePeriodicity != null){
			//Update memory
			switch (assetItemType){
				case ASSET_DATA_READER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					// Cached periodicity values are keyed by the value id, which is the same id
					// the update and remove methods look up.
					assetDataReader.getPeriodicityAttrValueList().put(assetAttrValuePeriodicity.getId(), assetAttrValuePeriodicity);
					int lockId = assetDataReader.getAssetId();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(lockId);
						// replace only overwrites an existing key, so an asset id missing from the
						// map adds no entry.
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(lockId);
					}
					break;
				}case ASSET_READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getPeriodicityAttrValueList().put(assetAttrValuePeriodicity.getId(), assetAttrValuePeriodicity);
					int lockId = assetReadable.getAssetId();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
					}
					break;
				}
				default:
					break;

			}
			return assetAttrValuePeriodicity;
		}else{
			return null;
		}		
	}

	/**
	 * Same pattern as updateAssetAttrValueText, for periodicity values.
	 */
	public synchronized JSONObject updateAssetAttrValuePeriodicity(int id, 
																  int assetClassPeriodicityAttr, //Used only if an insert must be made 	
																  AssetItemType assetItemType, 
															      int assetId,
															      int val){
		boolean dbOperationSuccess = customerDBManager.updateAssetAttrValuePeriodicity(id, val);
		if (dbOperationSuccess){
			AssetAttrValuePeriodicityAbs assetAttrValuePeriodicity = null;
			switch (assetItemType){
				case ASSET_DATA_READER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						assetAttrValuePeriodicity = (AssetAttrValuePeriodicityAbs) assetDataReader.getPeriodicityAttrValueList().get(id);
						if (assetAttrValuePeriodicity != null){
							assetAttrValuePeriodicity.setValue(val);
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);							
						}else{
							// The update already holds this key's lock, and the insert locks the
							// same key again. This relies on IMap locks and synchronized being
							// reentrant for the same thread; each lock is matched by its own
							// unlock.
							assetAttrValuePeriodicity = insertAssetAttrValuePeriodicityObj(assetItemType, assetId, assetClassPeriodicityAttr, val);
						}
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(assetId);
					}
					break;
				}case ASSET_READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValuePeriodicity = (AssetAttrValuePeriodicityAbs) assetReadable.getPeriodicityAttrValueList().get(id);
						if (assetAttrValuePeriodicity != null){
							assetAttrValuePeriodicity.setValue(val);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);							
						}else{
							assetAttrValuePeriodicity = insertAssetAttrValuePeriodicityObj(assetItemType, assetId, assetClassPeriodicityAttr, val);
						}
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(assetId);
					}						 
					break;
				}
			default:
				break;			
			}
			return ((AssetAttrValuePeriodicity)assetAttrValuePeriodicity).toJson();
		}else{
			return null;
		}
	}
	
	/**
	 * Same pattern as removeAssetAttrValueText, for periodicity values.
	 */
	public synchronized boolean removeAssetAttrValuePeriodicity(int id, 
			  									   AssetItemType assetItemType, 
			  									   int assetId){
		boolean dbOperationSuccess = customerDBManager.removeAssetAttrValuePeriodicity(id);
		if (dbOperationSuccess){
			switch (assetItemType){
				case ASSET_DATA_READER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getPeriodicityAttrValueList().remove(id);
					int lockId = assetDataReader.getAssetId();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(lockId);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(lockId);
					}
					break;
				}case ASSET_READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getPeriodicityAttrValueList().remove(id);
					int lockId = assetReadable.getAssetId();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
					}
					break;
				}
			default:
				break;
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 * JSON form of insertAssetAttrValueOpcObj.
	 */
	public synchronized JSONObject insertAssetAttrValueOpc(AssetItemType assetItemType,
								      						int assetId,
								      						int assetClassOpcAttrId,
								      						int val){		
		AssetAttrValueOpc attr = insertAssetAttrValueOpcObj(assetItemType, assetId, assetClassOpcAttrId, val);
		return attr.toJson();
	}

	/**
	 * Same pattern as insertAssetAttrValuePeriodicityObj, for OPC values. These are keyed by value
	 * id in getOpcAttrValueList.
	 */
	public synchronized AssetAttrValueOpc insertAssetAttrValueOpcObj(AssetItemType assetItemType,
								      									int assetId,
								      									int assetClassOpcAttrId,
								      									int val){		
		AssetClassOpcAttr assetClassOpcAttr = getAssetClassOpcAttrById(assetClassOpcAttrId);
		AssetAttrValueOpc assetAttrValueOpc = customerDBManager.insertAssetAttrValueOpc(assetId, assetClassOpcAttr, val);
		if (assetAttrValueOpc != null){
			//Update memory
			switch (assetItemType){
				case ASSET_DATA_READER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getOpcAttrValueList().put(assetAttrValueOpc.getId(), assetAttrValueOpc);
					int lockId = assetDataReader.getAssetId();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(lockId);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(lockId);
					}
					break;
				}case ASSET_READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getOpcAttrValueList().put(assetAttrValueOpc.getId(), assetAttrValueOpc);
					int lockId = assetReadable.getAssetId();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
					}
					break;
				}
			default:
				break;
			}
			return assetAttrValueOpc;
		}else{
			return null;
		}		
	}


	/**
	 * Same pattern as updateAssetAttrValueText, for OPC values. It may fall back to
	 * insertAssetAttrValueOpcObj while holding the key's lock.
	 */
	public synchronized JSONObject updateAssetAttrValueOpc(int id, 
															int assetClassOpcAttr, //Used only if an insert must be made 	
															AssetItemType assetItemType, 
														    int assetId,
														    int val){
		boolean dbOperationSuccess = customerDBManager.updateAssetAttrValueOpc(id, val);
		if (dbOperationSuccess){
			AssetAttrValueOpcAbs assetAttrValueOpc = null;
			switch (assetItemType){
				case ASSET_DATA_READER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						assetAttrValueOpc = (AssetAttrValueOpcAbs) assetDataReader.getOpcAttrValueList().get(id);
						if (assetAttrValueOpc != null){
							assetAttrValueOpc.setValue(val);
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);							
						}else{
							assetAttrValueOpc = insertAssetAttrValueOpcObj(assetItemType, assetId, assetClassOpcAttr, val);
						}
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(assetId);
					}
					break;
				}case ASSET_READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValueOpc = (AssetAttrValueOpcAbs) assetReadable.getOpcAttrValueList().get(id);
						if (assetAttrValueOpc != null){
							assetAttrValueOpc.setValue(val);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);							
						}else{
							assetAttrValueOpc = insertAssetAttrValueOpcObj(assetItemType, assetId, assetClassOpcAttr, val);
						}
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(assetId);
					}						 
					break;
				}
			default:
				break;			
			}
			return ((AssetAttrValueOpc)assetAttrValueOpc).toJson();
		}else{
			return null;
		}
	}

	/**
	 * Same pattern as removeAssetAttrValueText, for OPC values.
	 */
	public synchronized boolean removeAssetAttrValueOpc(int id, 
										  			 AssetItemType assetItemType, 
										  			 int assetId){
		boolean dbOperationSuccess = customerDBManager.removeAssetAttrValueOpc(id);
		if (dbOperationSuccess){
			switch (assetItemType){
				case ASSET_DATA_READER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getOpcAttrValueList().remove(id);
					int lockId = assetDataReader.getAssetId();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(lockId);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(lockId);
					}
					break;
				}case ASSET_READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getOpcAttrValueList().remove(id);
					int lockId = assetReadable.getAssetId();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
					}
					break;
				}
			default:
				break;
			
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 * JSON form of insertPointOfMeasureObj. Unlike the attribute methods, the point of measure
	 * methods are not synchronized.
	 */
	public JSONObject insertPointOfMeasure(String name, 
										   String description, 
							  			   int assetId,
							  			   int sortOrder,
							  			   String tagId, 
							  			   int assetDataReaderType,
							  			   int assetSensor,
							  			   boolean copyCapabilities,
							  			   AppUser appUser){
		PointOfMeasure pointOfMeasure = insertPointOfMeasureObj(name,
																description,
																assetId,
																sortOrder,
																tagId,
																assetDataReaderType,
																assetSensor,
																copyCapabilities,
																appUser);
		return pointOfMeasure.toJson();
	}


	/**
	 * Creates a point of measure under the readable record of the given asset, then records it in
	 * memory. When copyCapabilities is set, it also copies the sensor's capabilities onto it.
	 * Returns null when the database insert fails.
	 */
	public PointOfMeasure insertPointOfMeasureObj(String name, 
							       				  String description, 
							       				  int assetId, 
							       				  int sortOrder,
							       				  String tagId, 
							       				  int assetDataReaderType,
							       				  int assetSensor,
							       				  boolean copyCapabilities,
							       				  AppUser appUser){
	    // The database row refers to the readable record's own id, not to assetId, so the readable
	    // must be resolved first.
	    AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
		// The point's copyCapabilities flag is not passed on here. The last argument is the
		// current time in epoch milliseconds.
		PointOfMeasure pointOfMeasure = customerDBManager.insertPointOfMeasure(name,
																 		  	   description, 
																 		  	   assetReadable.getAssetReadableId(),
																 		  	   sortOrder,
																 		  	   tagId,
																 		  	   assetDataReaderType,
																 		  	   assetSensor,
																 		  	   true,
																 		  	   appUser.getId(),
																 		  	   System.currentTimeMillis());
		if (pointOfMeasure != null){
			//Update memory
			int lockId;
			//Asset Readable
			lockId = assetReadable.getAssetId();
			Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
			// The readable keeps the ids of its points of measure, so the new id is added before
			// the readable is written back.
			assetReadable.addPointOfMeasureId(pointOfMeasure.getId());
			try{
				((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
				assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
			}finally{
				((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
			}
			//Point of Measure
			lockId = pointOfMeasure.getId();
			Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
			try{
				((IMap<Integer, PointOfMeasure>) pointOfMeasureMap).lock(lockId);
				// put rather than replace, because this id is new to the map and replace would not
				// add it.
				pointOfMeasureMap.put(pointOfMeasure.getId(), pointOfMeasure);
			}finally{
				((IMap<Integer, PointOfMeasure>) pointOfMeasureMap).unlock(lockId);
			}
			//Copy Capabilities
			if (copyCapabilities){
				// Capabilities are copied only after the point exists in the database and in the
				// map.
				copyCapabilitiesToPointOfMeasure(pointOfMeasure, assetSensor, appUser);
			}
			return pointOfMeasure;
		}else{
			return null;
		}		
	}
	
	/**
	 * Looks up the sensor by id and then its model. The model's static capabilities are copied
	 * before its dynamic ones.
	 */
	private void copyCapabilitiesToPointOfMeasure(PointOfMeasure pointOfMeasure, int assetSensorId, AppUser appUser){
		AssetSensor assetSensor = getAssetSensorById(assetSensorId);
		AssetSensorModel assetSensorModel = getAssetSensorModelById(assetSensor.getAssetSensorModel());		
		copyCapabilitiesToPointOfMeasureStatic(assetSensorModel, pointOfMeasure, appUser);
		copyCapabilitiesToPointOfMeasureDynamic(assetSensorModel, pointOfMeasure, appUser);
	}

}
