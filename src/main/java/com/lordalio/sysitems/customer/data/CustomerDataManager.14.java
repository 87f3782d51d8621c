package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.data.repo.AssetCategoryRepo;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.Asset;
import com.lordalio.sysitems.asset.Asset2AssetGroup;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetDataReaderType;
import com.lordalio.sysitems.asset.AssetGroup;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetType;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttrDet;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Location;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Keeps the database, reached through customerDBManager, in step with the Hazelcast maps held by
 * customerDataContainer. Each write goes to the database first, and the maps are changed only when
 * that call succeeds, so they never hold a row the database refused.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

	//CustomerDBManager is a data source
	private CustomerDBManager customerDBManager;

	/**
	 * Every map it returns is used as a Hazelcast IMap: each write casts it to IMap to lock the
	 * key.
	 */
	private CustomerDataContainer customerDataContainer;
	
	private AssetCategoryRepo assetCategoryRepo;

	/**
	 * Links an asset to a group in the database. It then adds the id on both sides in the cache:
	 * the group's asset list, and the group list of whichever asset map holds the id. Returns null
	 * when the database insert fails.
	 */
	public JSONObject insertAsset2AssetGroup(int assetGroupId, int assetId) {
		
		Asset2AssetGroup asset2AssetGroup = customerDBManager.insertAsset2AssetGroup(assetGroupId, assetId);
		
		if (asset2AssetGroup != null) {
			
			// The same variable is reassigned before each later lock, so each finally block
			// unlocks the key it locked.
			int lockId = assetGroupId;
			
			Map<Integer, AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
			AssetGroup assetGroup = assetGroupMap.get(assetGroupId);
			
			if (assetGroup != null) {
				
				// The change to the fetched object is written back with replace, which only
				// overwrites an existing key and never adds one.
				assetGroup.addAssetId(assetId);
				
				try {
					
					((IMap) assetGroupMap).lock(lockId);
					assetGroupMap.replace(assetGroup.getId(), assetGroup);
					
				} finally {
					((IMap) assetGroupMap).unlock(lockId);
				}
				
				Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
				AssetReadable ar = assetReadableMap.get(assetId);
				
				if (ar != null) {
					
					ar.addAssetGroupId(assetGroupId);
					
					try {
					
						lockId = ar.getAssetId();
						((IMap) assetReadableMap).lock(lockId);
						assetReadableMap.replace(ar.getAssetId(), ar);
						
					} finally {
						((IMap) assetReadableMap).unlock(lockId);
					}				
					
				} else {//this is NOT an AssetReadable but maybe it is an AssetDataReader
					
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader adr = assetDataReaderMap.get(assetId); 
					
					if (adr != null) {

						adr.addAssetGroupId(assetGroupId);
						
						try {
						
							lockId = adr.getAssetId();
							((IMap) assetDataReaderMap).lock(lockId);
							assetDataReaderMap.replace(adr.getAssetId(), adr);
							
						} finally {
							((IMap) assetDataReaderMap).unlock(lockId);
						}				
												
					}
				}				
			}
			
			return assetGroup.toJson();
			
		} else {
			return null;
		}		
	}
	
	/**
	 * Mirror of insertAsset2AssetGroup. The cache is touched only when the database removal
	 * reports success, and that flag is returned as is.
	 */
	public boolean removeAssetFromAssetGroup(int assetGroupId, int assetId) {
		
		boolean success =  customerDBManager.removeAssetFromAssetGroup(assetGroupId, assetId);
		
		if (success) {
			
			int lockId = assetGroupId;
			
			Map<Integer, AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
			AssetGroup assetGroup = assetGroupMap.get(assetGroupId);
			
			if (assetGroup != null) {
				
				assetGroup.removeAssetId(assetId);
				
				try {
					
					((IMap) assetGroupMap).lock(lockId);
					assetGroupMap.replace(assetGroup.getId(), assetGroup);
					
				} finally {
					((IMap) assetGroupMap).unlock(lockId);
				}
				
				Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
				AssetReadable ar = assetReadableMap.get(assetId);
				
				if (ar != null) {
					
					ar.removeAssetGroupId(assetGroupId);
					
					try {
					
						lockId = ar.getAssetId();
						((IMap) assetReadableMap).lock(lockId);
						assetReadableMap.replace(ar.getAssetId(), ar);
						
					} finally {
						((IMap) assetReadableMap).unlock(lockId);
					}				
					
				} else {//this is NOT an AssetReadable but maybe it is an AssetDataReader
					
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader adr = assetDataReaderMap.get(assetId); 
					
					if (adr != null) {

						adr.removeAssetGroupId(assetGroupId);
						
						try {
						
							lockId = adr.getAssetId();
							((IMap) assetDataReaderMap).lock(lockId);
							assetDataReaderMap.replace(adr.getAssetId(), adr);
							
						} finally {
							((IMap) assetDataReaderMap).unlock(lockId);
						}				
												
					}
				}				
			}
			
		}
		
		return success;		
		
	}

	/**
	 * Returns null when the attribute or the detail map is absent. Detail ids with no entry in the
	 * map are skipped, so the array can be shorter than the id list.
	 */
	public JSONArray getAssetAttrOpcDetAttrListByIdJSon(int id) {
		
		AssetClassOpcAttr assetClassOpcAttr = getAssetClassOpcAttrById(id);
		if (assetClassOpcAttr != null) {
			
			Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap = customerDataContainer.getAssetClassOpcAttrDetMap();
			
			if (assetClassOpcAttrDetMap != null) {
				
				List<AssetClassOpcAttrDet> dets = new ArrayList<AssetClassOpcAttrDet>();
				for (Integer opcAttrDetId : assetClassOpcAttr.getOpcAttrDetIdList()) {
					
					AssetClassOpcAttrDet det = assetClassOpcAttrDetMap.get(opcAttrDetId);
					if (det != null) {						
						dets.add(det);						
					}					
				}	
				// Orders by AssetClassOpcAttrDet's own compareTo, not by the order of ids on the
				// attribute.
				Collections.sort(dets);
				
				JSONArray array = new JSONArray();
				for (AssetClassOpcAttrDet det : dets) {											
					array.add(det.toJson());					
				}
				
				return array;
			} 		
			
		}		
		return null;
	}	
	
	public JSONObject getAssetDataReaderByIdJSon(int id) {
		AssetDataReader adr = getAssetDataReaderById(id);
		
		return adr.toJsonWithAttributes(customerDataContainer.getAssetDataReaderMap(), 
					customerDataContainer.getAssetTypeMap(),
					customerDataContainer.getAssetClassMap(),
					assetCategoryRepo.getMap(),
					customerDataContainer.getAssetManufacturerMap(),
					customerDataContainer.getAssetModelMap());		
	}
	
	/**
	 * Returns an empty object, not null, when no readable asset has this id.
	 */
	public JSONObject getAssetReadableByIdJSon(int id) {
		
		AssetReadable ar = getAssetReadableByAssetId(id);
		
		if (ar != null)  {
			
			return ar.toJsonWithAttributes(customerDataContainer.getAssetReadableMap(), 
					customerDataContainer.getPointOfMeasureMap(), 
					customerDataContainer.getPointOfMeasureStaticMap(),
					customerDataContainer.getPointOfMeasureDynamicMap(),
					customerDataContainer.getPointOfMeasureDynParamMap(),
					customerDataContainer.getPointOfMeasureDynFreqSetMap(),
					customerDataContainer.getAssetTypeMap(),
					customerDataContainer.getAssetClassMap(),
					assetCategoryRepo.getMap(),
					customerDataContainer.getAssetManufacturerMap(),
					customerDataContainer.getAssetModelMap(),
					customerDataContainer.getAssetSensorModelMap(),
					customerDataContainer.getLocationMap());			
		}
		
		return new JSONObject();
	}
	
	/**
	 * After the cache put, the new reader is linked into its asset type, its parent and its data
	 * reader type. Each of these is skipped when its id is 0. Returns null when the database
	 * insert fails.
	 */
	public JSONObject insertAssetDataReader(String name, String description,
			long purchaseDate, long productionDate, double purchasePrice,
			String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder,
			int assetDataReaderType, int criticality, String infoMetaData) {
		
		AssetDataReader assetDataReader = customerDBManager.insertAssetDataReader(
				name, description, 
				purchaseDate, productionDate, 
				purchasePrice, serialNumber, 
				purchasePriceCurrency, parent, 
				assetType, assetModel, 
				sortOrder, assetDataReaderType, 
				criticality, infoMetaData);	

		if (assetDataReader != null) {
			
			int lockId = assetDataReader.getAssetId();
			
			Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
			
			try {
				
				((IMap) assetDataReaderMap).lock(lockId);
				// put, not replace, because the key is new.
				assetDataReaderMap.put(assetDataReader.getAssetId(), assetDataReader);
				
			} finally {
				((IMap) assetDataReaderMap).unlock(lockId);
			}
			
			appendAssetToAssetType(assetDataReader);
			appendAssetDataReaderToParent(assetDataReader);
			appendAssetToAssetDataReaderType(assetDataReader);
					
			return assetDataReader.toJson();
		} 		
		
		return null;
		
	}
	
	/**
	 * A data reader type of 0 means none, so no map entry is touched.
	 */
	private void appendAssetToAssetDataReaderType(AssetDataReader assetDataReader) {
		
		if (assetDataReader.getAssetDataReaderType() == 0)
			return;
		
		Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
		AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(assetDataReader.getAssetDataReaderType());
		
		int lockId = assetDataReaderType.getId();
		
		assetDataReaderType.addAssetId(assetDataReader.getAssetId());
		
		try {
			((IMap) assetDataReaderTypeMap).lock(lockId);
			assetDataReaderTypeMap.replace(assetDataReaderType.getId(), assetDataReaderType);
			
		} finally {
			((IMap) assetDataReaderTypeMap).unlock(lockId);
		}	
		
	}
	
	/**
	 * A parent of 0 means top level. Otherwise the parent's component list gains this asset's id.
	 */
	private void appendAssetDataReaderToParent(AssetDataReader assetDataReader) {
		if (assetDataReader.getParent() == 0)
			return;
		
		Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
		AssetDataReader parent = assetDataReaderMap.get(assetDataReader.getParent());
		
		int lockId = parent.getAssetId();
		
		parent.addComponentId(assetDataReader.getAssetId());
		
		try {			
			((IMap) assetDataReaderMap).lock(lockId);
			assetDataReaderMap.replace(parent.getAssetId(), parent);				
			
		} finally {
			((IMap) assetDataReaderMap).unlock(lockId);
		}	
	}
	
	/**
	 * Shared by readable and data reader assets. An asset type of 0 means none.
	 */
	private void appendAssetToAssetType(Asset asset) {
		if (asset.getAssetType() == 0)
			return;
		
		Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();
		AssetType assetType = assetTypeMap.get(asset.getAssetType());
		
		int lockId = assetType.getId();
		
		assetType.addAssetId(asset.getAssetId());
		
		try {			
			((IMap) assetTypeMap).lock(lockId);
			assetTypeMap.replace(assetType.getId(), assetType);				
			
		} finally {
			((IMap) assetTypeMap).unlock(lockId);
		}	
		
	}
	
	public JSONObject insertAssetReadable(String name, String description,
			long purchaseDate, long productionDate, double purchasePrice,
			String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder, int location, String tagId, 
			int criticality, String infoMetaData, boolean active, Integer createdBy, Long createdDate) {
		
		AssetReadable assetReadable = insertAssetReadableObj(name, description, 
				purchaseDate, productionDate, 
				purchasePrice, serialNumber, 
				purchasePriceCurrency, parent, 
				assetType, assetModel, 
				sortOrder, location, tagId, 
				criticality, infoMetaData, active, createdBy, createdDate);	

		return assetReadable.toJson();
		
	}	
	
	/**
	 * Same flow as insertAssetDataReader, but it also records the readable id to asset id mapping
	 * and links to a location instead of a data reader type. Returns the object rather than JSON
	 * so callers can use it directly.
	 */
	public AssetReadable insertAssetReadableObj(String name, String description,
			long purchaseDate, long productionDate, double purchasePrice,
			String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder, int location, String tagId, 
			int criticality, String infoMetaData, boolean active, Integer createdBy, Long createdDate) {
		
		AssetReadable assetReadable = customerDBManager.insertAssetReadable(name, description, 
				purchaseDate, productionDate, 
				purchasePrice, serialNumber, 
				purchasePriceCurrency, parent, 
				assetType, assetModel, 
				sortOrder, location, tagId, 
				criticality, infoMetaData, active, createdBy, createdDate);	

		if (assetReadable != null) {		
			
			int lockId = assetReadable.getAssetId();
			
			Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
			Map<Integer, Integer> assetReadableId2AssetIdMap = customerDataContainer.getAssetReadableId2AssetIdMap();
			
			// Both maps are written while the asset id is locked on assetReadableMap.
			// assetReadableId2AssetIdMap itself is not locked.
			try {
				
				((IMap) assetReadableMap).lock(lockId);
				assetReadableId2AssetIdMap.put(assetReadable.getAssetReadableId(), assetReadable.getAssetId());
				assetReadableMap.put(assetReadable.getAssetId(), assetReadable);
				
			} finally {
				((IMap) assetReadableMap).unlock(lockId);
			}
			
			// Runs after the put, so the new asset is already in assetReadableMap when its parent
			// link is added.
			appendAssetToLocation(assetReadable);
			appendAssetToAssetType(assetReadable);
			appendAssetReadableToParent(assetReadable);
					
			return assetReadable;
			
		} else 		
			return null;
		
	}	
	
	/**
	 * A location of 0 means none.
	 */
	private void appendAssetToLocation(AssetReadable assetReadable) {
		if (assetReadable.getLocation() == 0)
			return;
		
		Map<Integer, Location> assetLocationMap = customerDataContainer.getLocationMap();  
		Location location = assetLocationMap.get(assetReadable.getLocation());
		
		int lockId = location.getId();
		
		location.addAssetId(assetReadable.getAssetId());
		
		try {			
			((IMap) assetLocationMap).lock(lockId);
			assetLocationMap.replace(location.getId(), location);				
			
		} finally {
			((IMap) assetLocationMap).unlock(lockId);
		}	
	}	
	
	private void appendAssetReadableToParent(AssetReadable assetReadable) {
		if (assetReadable.getParent() == 0)
			return;
		
		Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
		AssetReadable parent = assetReadableMap.get(assetReadable.getParent());
		
		int lockId = parent.getAssetId();
		
		parent.addComponentId(assetReadable.getAssetId());
		
		try {			
			((IMap) assetReadableMap).lock(lockId);
			assetReadableMap.replace(parent.getAssetId(), parent);				
			
		} finally {
			((IMap) assetReadableMap).unlock(lockId);
		}	
	}	
	
	/**
	 * The DB update needs the reader's own data reader id, so the reader is read from the cache
	 * first. The cached fields change only when the database update succeeds.
	 */
	public JSONObject updateAssetDataReader(int assetId, String name, String description,
			long purchaseDate, long productionDate, double purchasePrice,
			String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder,
			int assetDataReaderType, int criticality, String infoMetaData) {
		
		Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();

		AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
		
		//update in DB
		boolean success = customerDBManager.updateAssetDataReader(assetId, 
				assetDataReader.getAssetDataReaderId(),
				name, description,
				purchaseDate, productionDate, purchasePrice,
				serialNumber, purchasePriceCurrency, parent,
				assetType, assetModel, sortOrder, 
				assetDataReaderType, criticality, infoMetaData);		
		
		if (success) {
			
			assetDataReader.setName(name);
			assetDataReader.setDescription(description);
			assetDataReader.setPurchaseDate(purchaseDate);
			assetDataReader.setProductionDate(productionDate);
			assetDataReader.setPurchasePrice(purchasePrice);
			assetDataReader.setSerialNumber(serialNumber);
			assetDataReader.setPurchasePriceCurrency(purchasePriceCurrency);
			assetDataReader.setAssetModel(assetModel);
			assetDataReader.setSortOrder(sortOrder);
			assetDataReader.setCriticality(criticality);
			assetDataReader.setInfoMetaData(infoMetaData);
			
			// The old link must be removed before the setter runs, because the remove helpers look
			// up the link from the value currently on the object. The append after the setter then
			// uses the new value. For example, changing type 3 to 5 removes the id from type 3,
			// then adds it to type 5.
			if (assetDataReaderType != assetDataReader.getAssetDataReaderType()) {
				
				removeAssetFromAssetDataReaderType(assetDataReader);				
				assetDataReader.setAssetDataReaderType(assetDataReaderType);
				appendAssetToAssetDataReaderType(assetDataReader);
			}
			
			// Same remove, set, append order as the type change, here for the parent's component
			// list.
			if (parent != assetDataReader.getParent()) {
				
				removeAssetFromAssetDataReaderParent(assetDataReader);
				assetDataReader.setParent(parent);
				appendAssetDataReaderToParent(assetDataReader);
			}                        
			
			// Same remove, set, append order, here for the asset type's asset list.
			if (assetType != assetDataReader.getAssetType()) {
				
				removeAssetFromAssetType(assetDataReader);
				assetDataReader.setAssetType(assetType);
				appendAssetToAssetType(assetDataReader);
			}

			// Written back last, so the cached entry holds both the new fields and the new links.
			int lockId = assetDataReader.getAssetId();
			
			try {
				
				((IMap) assetDataReaderMap).lock(lockId);
				assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
				
			} finally {
				((IMap) assetDataReaderMap).unlock(lockId);
			}
						
			return assetDataReader.toJson(customerDataContainer.getAssetDataReaderMap(), 
												customerDataContainer.getAssetTypeMap(),
												customerDataContainer.getAssetClassMap(),
												assetCategoryRepo.getMap(),
												customerDataContainer.getAssetManufacturerMap(),
												customerDataContainer.getAssetModelMap());
			
		} else {
			return null;
		}		
				
	}	
	
	/**
	 * An asset type of 0 means none, and nothing is removed.
	 */
	private void removeAssetFromAssetType(Asset asset) {
		if (asset.getAssetType() == 0)
			return;
		
		Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();		
		AssetType assetType = assetTypeMap.get(asset.getAssetType());
		
		int lockId = assetType.getId();
		
		assetType.removeAssetId(asset.getAssetId());
		
		try {
			
			((IMap) assetTypeMap).lock(lockId);
			assetTypeMap.replace(assetType.getId(), assetType);
			
		} finally {
			((IMap) assetTypeMap).unlock(lockId);
		}	
	}
	
	/**
	 * Unlike the append helpers, a parent id with no cached entry is skipped here.
	 */
	private void removeAssetFromAssetDataReaderParent(AssetDataReader assetDataReader) {

		if (assetDataReader.getParent() == 0)
			return;
		
		Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
		AssetDataReader parent = assetDataReaderMap.get(assetDataReader.getParent());
		
		if (parent == null)
			return;
		
		int lockId = parent.getAssetId();
		
		parent.removeComponentId(assetDataReader.getAssetId());
		
		try {

			((IMap) assetDataReaderMap).lock(lockId);
			assetDataReaderMap.replace(parent.getAssetId(), parent);				
			
		} finally {
			((IMap) assetDataReaderMap).unlock(lockId);
		}				
		
	}
	
	/**
	 * A data reader type of 0 means none, and nothing is removed.
	 */
	private void removeAssetFromAssetDataReaderType(AssetDataReader assetDataReader) {
		if (assetDataReader.getAssetDataReaderType() == 0)
			return;
		
		Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
		AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(assetDataReader.getAssetDataReaderType());
		
		int lockId = assetDataReaderType.getId();
		
		assetDataReaderType.removeAssetId(assetDataReader.getAssetId());
		
		try {
			((IMap) assetDataReaderTypeMap).lock(lockId);
			assetDataReaderTypeMap.replace(assetDataReaderType.getId(), assetDataReaderType);
			
		} finally {
			((IMap) assetDataReaderTypeMap).unlock(lockId);
		}			
		
	}	

	/**
	 * Unpacks the object into the field-based update, passing its updatedBy and updatedDate as the
	 * change stamp.
	 */
	public JSONObject updateAssetReadable(AssetReadable ar) {
		return(updateAssetReadable(ar.getAssetId(), ar.getName(), ar.getDescription(),
				ar.getPurchaseDate(), ar.getProductionDate(), ar.getPurchasePrice(),
				ar.getSerialNumber(), ar.getPurchasePriceCurrency(), ar.getParent(),
				ar.getAssetType(), ar.getAssetModel(), ar.getSortOrder(), 
				ar.getLocation(), ar.getTagId(),
				ar.getCriticality(), ar.getInfoMetaData(), ar.isActive(), 
				ar.getUpdatedBy(), ar.getUpdatedDate()));
	}

}
