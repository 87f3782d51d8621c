package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.survey.InspectionRouteSurveyAssetReadable;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.asset.AssetType;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.simple.JSONObject;

/**
 * Keeps the customer database and the shared per-customer maps in step. Each change goes to
 * CustomerDBManager first, and the maps are updated only when it reports success.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

	private CustomerDataContainer customerDataContainer;
	private CustomerDBManager customerDBManager;
	
	public void updatePointOfMeasureStaticToMap(PointOfMeasureStatic pointOfMeasureStatic){
		int lockId = pointOfMeasureStatic.getId();
		
		Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
		try{
			((IMap) pointOfMeasureStaticMap).lock(lockId);
			// replace writes only when the id is already a key, so an object that was never put
			// into the map is not added here.
			pointOfMeasureStaticMap.replace(Integer.valueOf(pointOfMeasureStatic.getId()), pointOfMeasureStatic);
		}finally{
			((IMap) pointOfMeasureStaticMap).unlock(lockId);
		}
	}
	
	public String removePointOfMeasureStatic(int pointOfMeasureStaticId, int pointOfMeasureId){
		List<String> auxSQL = new ArrayList<String>();
		PointOfMeasureStatic pomSt = getPointOfMeasureStaticById(pointOfMeasureStaticId);
		
		// A non-null result is a message key explaining why the delete is blocked. The check may
		// also add statements to auxSQL, which are handed to the database remove.
		String constError = canRemoveStaticPoint(pomSt, auxSQL);
		if(constError != null){
			return constError; //verify Constraints on delete
		}
		// The database goes first, and the maps are touched only after it reports success, so a
		// refused delete leaves the parent's id list and the static entry as they were.
		if(customerDBManager.removePointOfMeasureStatic(pointOfMeasureStaticId, auxSQL)){
			Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
			// pointOfMeasureId must be a key in this map; a missing entry gives null here and the
			// next line throws.
			PointOfMeasure pointOfMeasure = pointOfMeasureMap.get(pointOfMeasureId);
			// Changing the fetched object alone does not change the shared entry; the replace
			// below writes the shortened id list back into the map.
			pointOfMeasure.removeStaticPointId(pointOfMeasureStaticId);
			int lockId = pointOfMeasure.getId();
			
			try{
				((IMap) pointOfMeasureMap).lock(lockId);
				pointOfMeasureMap.replace(Integer.valueOf(pointOfMeasure.getId()), pointOfMeasure);
			}finally{
				((IMap) pointOfMeasureMap).unlock(lockId);
			}
			// The parent is rewritten before the static entry is removed, so a reader never finds
			// the parent listing an id whose entry is already gone.
			removePointOfMeasureStaticFromMap(pointOfMeasureStaticId);
			return "Ok";
		}
		return "error.cannotremovepomstatic";
	}

	public JSONObject insertPointOfMeasureDynamic(String name, String description, int technique, int pointOfMeasureId, 
			int sortOrder, int assetSensorModel, String tagId, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude, int spUnit, 
			int spTypeDetection, boolean active, Integer createdBy, Long createdDate){
		
		PointOfMeasureDynamic pointOfMeasureDynamic = insertPointOfMeasureDynamicObj(name, description, technique, pointOfMeasureId, 
				sortOrder, assetSensorModel, tagId, wfMagnitude, wfUnit, wfTypeDetection,  spMagnitude,  spUnit, spTypeDetection, active,
				createdBy, createdDate);
		return pointOfMeasureDynamic.toJson();

	}
	
	public PointOfMeasureDynamic insertPointOfMeasureDynamicObj(String name, String description, int technique,	int pointOfMeasureId, 
			int sortOrder, int assetSensorModel, String tagId, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude, int spUnit, 
			int spTypeDetection, boolean active, Integer createdBy, Long createdDate){
	
		PointOfMeasureDynamic pointOfMeasureDynamic = customerDBManager.insertPointOfMeasureDynamic(name, description, technique, pointOfMeasureId, 
				sortOrder, assetSensorModel, tagId, wfMagnitude, wfUnit, wfTypeDetection, spMagnitude, spUnit, spTypeDetection, active, 
				createdBy, createdDate);

		// A null result from the database insert means nothing was stored, so the maps stay
		// unchanged and null is returned.
		if(pointOfMeasureDynamic != null){
			Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
			PointOfMeasure pointOfMeasure = pointOfMeasureMap.get(pointOfMeasureId);
			
			int lockId = pointOfMeasure.getId();
			pointOfMeasure.addDynamicPointId(pointOfMeasureDynamic.getId());
			try{
				((IMap) pointOfMeasureMap).lock(lockId);
				pointOfMeasureMap.replace(Integer.valueOf(pointOfMeasure.getId()), pointOfMeasure);
			}finally{
				((IMap) pointOfMeasureMap).unlock(lockId);
			}
			// Here the parent is written before the new dynamic entry is put, so for a moment the
			// parent lists an id that the dynamic map does not hold yet.
			lockId = pointOfMeasureDynamic.getId();
			
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			try{
				((IMap) pointOfMeasureDynamicMap).lock(lockId);
				// put, not replace, because the id is new and has no entry to replace.
				pointOfMeasureDynamicMap.put(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			}finally{
				((IMap) pointOfMeasureDynamicMap).unlock(lockId);
			}
			return pointOfMeasureDynamic;
		}
		return null;
	}

	/**
	 * Forwards every field of pomd, using its updatedBy and updatedDate as the audit values.
	 */
	public JSONObject updatePointOfMeasureDynamic(PointOfMeasureDynamic pomd){
		return updatePointOfMeasureDynamic(pomd.getId(), pomd.getName(), pomd.getDescription(), pomd.getTechnique(), pomd.getSortOrder(), 
				pomd.getAssetSensorModel(), pomd.getTagId(), pomd.getWfMagnitude(), pomd.getWfUnit(), pomd.getWfTypeDetection(),  
				pomd.getSpMagnitude(), pomd.getSpUnit(), pomd.getSpTypeDetection(), pomd.isActive(), pomd.getUpdatedBy(), pomd.getUpdatedDate());
	}
	
	public JSONObject updatePointOfMeasureDynamic(int pointOfMeasureDynamicId, String name, String description, int technique, 
			int sortOrder, int assetSensorModel, String tagId, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude, int spUnit, 
			int spTypeDetection, boolean active, Integer updatedBy, Long updatedDate){
		
		if(customerDBManager.updatePointOfMeasureDynamic(pointOfMeasureDynamicId, name, description, technique, sortOrder, assetSensorModel, 
				tagId, wfMagnitude, wfUnit, wfTypeDetection, spMagnitude, spUnit, spTypeDetection, active, updatedBy, updatedDate)){

			// The cached object is edited field by field to match what was just written and then
			// stored back. The entry must already exist, because the lookup result is used without
			// a null check.
			PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
			pointOfMeasureDynamic.setName(name);
			pointOfMeasureDynamic.setDescription(description);
			pointOfMeasureDynamic.setTechnique(technique);
			pointOfMeasureDynamic.setSortOrder(sortOrder);
			pointOfMeasureDynamic.setAssetSensorModel(assetSensorModel);
			pointOfMeasureDynamic.setTagId(tagId);
			pointOfMeasureDynamic.setWfMagnitude(wfMagnitude);
			pointOfMeasureDynamic.setWfUnit(wfUnit);
			pointOfMeasureDynamic.setWfTypeDetection(wfTypeDetection);
			pointOfMeasureDynamic.setSpMagnitude(spMagnitude);
			pointOfMeasureDynamic.setSpUnit(spUnit);
			pointOfMeasureDynamic.setSpTypeDetection(spTypeDetection);
			pointOfMeasureDynamic.setActive(active);
			pointOfMeasureDynamic.setUpdatedBy(updatedBy);
			pointOfMeasureDynamic.setUpdatedDate(updatedDate);
			
			updatePointOfMeasureDynamicToMap(pointOfMeasureDynamic);
			return pointOfMeasureDynamic.toJson(customerDataContainer.getPointOfMeasureDynParamMap(), 
					customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetSensorModelMap(),
					customerDataContainer.getTypeCalcConstantMap());
		}
		// null means the database update failed, and the cache is left unchanged.
		return null;
	}
	
	
	public String removePointOfMeasureDynamic(int pointOfMeasureDynamicId, int pointOfMeasureId){
		List<String> auxSQL = new ArrayList<String>();
		PointOfMeasureDynamic pomDyn = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
		
		String constError = canRemoveDynamicPoint(pomDyn, auxSQL);
		if(constError != null){
			return constError; //verify Constraints on delete
		}
		if(customerDBManager.removePointOfMeasureDynamic(pointOfMeasureDynamicId, auxSQL)){
			Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
			PointOfMeasure pointOfMeasure = pointOfMeasureMap.get(pointOfMeasureId);
			pointOfMeasure.removeDynamicPointId(pointOfMeasureDynamicId);
			int lockId = pointOfMeasure.getId();
			
			try{
				((IMap) pointOfMeasureMap).lock(lockId);
				pointOfMeasureMap.replace(Integer.valueOf(pointOfMeasure.getId()), pointOfMeasure);
			}finally{
				((IMap) pointOfMeasureMap).unlock(lockId);
			}
			removePointOfMeasureDynamicFromMap(pointOfMeasureDynamicId);
			return "Ok";
		}
		return "error.cannotremovepomdynamic";
	}

	public JSONObject insertPointOfMeasureDynParam(String name, String description, int magnitude, int unit, String tagId, 
			int typeDetection, int pointOfMeasureDynamicId, int sortOrder, boolean visible, boolean active, Integer createdBy, Long createdDate){
		
		return insertPointOfMeasureDynParamObj(name, description, magnitude, unit, tagId, 
				typeDetection, pointOfMeasureDynamicId, sortOrder, visible, active, createdBy, createdDate).toJson();

	}
	
	public PointOfMeasureDynParam insertPointOfMeasureDynParamObj(String name, String description, int magnitude, int unit, String tagId, 
			int typeDetection, int pointOfMeasureDynamicId, int sortOrder, boolean visible, boolean active, Integer createdBy, Long createdDate){
		
		PointOfMeasureDynParam pointOfMeasureDynParam = customerDBManager.insertPointOfMeasureDynParam(name, description, magnitude, 
				unit, tagId, typeDetection, pointOfMeasureDynamicId, sortOrder, visible, active, createdBy, createdDate);
		
		if(pointOfMeasureDynParam != null){
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			
			int lockId = pointOfMeasureDynamic.getId();
			pointOfMeasureDynamic.addDynParamId(pointOfMeasureDynParam.getId());
			try{
				((IMap) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(Integer.valueOf(pointOfMeasureDynamic.getId()), pointOfMeasureDynamic);
			}finally{
				((IMap) pointOfMeasureDynamicMap).unlock(lockId);
			}
			lockId = pointOfMeasureDynParam.getId();
			Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
			try{
				((IMap) pointOfMeasureDynParamMap).lock(lockId);
				pointOfMeasureDynParamMap.put(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
			}finally{
				((IMap) pointOfMeasureDynParamMap).unlock(lockId);
			}
			return pointOfMeasureDynParam;
		}
		return null;
	}
	
	public JSONObject updatePointOfMeasureDynParam(PointOfMeasureDynParam pomdp, AppUser appUser){
		return updatePointOfMeasureDynParam(pomdp.getId(), pomdp.getName(), pomdp.getDescription(), pomdp.getMagnitude(), 
				pomdp.getUnit(), pomdp.getTagId(), pomdp.getTypeDetection(), pomdp.getSortOrder(), pomdp.isVisible(), 
				pomdp.isActive(), appUser);
	}
	
	public JSONObject updatePointOfMeasureDynParam(int pointOfMeasureDynParamId, String name, String description, int magnitude, 
			int unit, String tagId, int typeDetection, int sortOrder, boolean visible, boolean active, AppUser appUser){
		
		// The update time comes from the clock and the user from appUser, so any updated values
		// carried by the caller's object are not used.
		if(customerDBManager.updatePointOfMeasureDynParam(pointOfMeasureDynParamId, name, description, magnitude, unit, tagId, 
				typeDetection, sortOrder, visible, active, appUser.getId(), System.currentTimeMillis())){
			
			PointOfMeasureDynParam pointOfMeasureDynParam = getPointOfMeasureDynParamById(pointOfMeasureDynParamId);
			pointOfMeasureDynParam.setName(name);
			pointOfMeasureDynParam.setDescription(description);
			pointOfMeasureDynParam.setMagnitude(magnitude);
			pointOfMeasureDynParam.setUnit(unit);
			pointOfMeasureDynParam.setTagId(tagId);
			pointOfMeasureDynParam.setTypeDetection(typeDetection);
			pointOfMeasureDynParam.setSortOrder(sortOrder);
			pointOfMeasureDynParam.setVisible(visible);

			updatePointOfMeasureDynParamToMap(pointOfMeasureDynParam);
			return pointOfMeasureDynParam.toJson();
		}
		return null;
	}
	
	/**
	 * The map entry is replaced only when the database update succeeds, and null signals failure.
	 */
	public JSONObject updateReadingPointOfMeasureDynParam(ReadingPointOfMeasureDynParam readingPoMDynParam){
		if(customerDBManager.updateReadingPointOfMeasureDynParamActive(readingPoMDynParam)){
			updateReadingPointOfMeasureDynParamToMap(readingPoMDynParam);
			return readingPoMDynParam.toJson();
		}
		return null;
	}
	
	public JSONObject updateReadingAsset(ReadingAsset ra){
		if(customerDBManager.updateReadingAssetActive(ra)){
			updReadingAssetMap(ra);
			return ra.toJson();
		}
		return null;
	}
	
	public JSONObject updateInspectionRouteSurveyAssetReadable(InspectionRouteSurveyAssetReadable irsar){
		if(customerDBManager.updateSurveyAssetReadable(irsar)){
			updateInspectionRouteSurveyAssetReadableMap(irsar);	
			return irsar.toJson();
		}
		return null;
	}
	
	public void updateInspectionRouteSurveyAssetReadableMap(InspectionRouteSurveyAssetReadable irsar){
		int lockId = irsar.getId();
		Map<Integer, InspectionRouteSurveyAssetReadable> map = customerDataContainer.getInspectionRouteSurveyAssetReadableMap();

		try{
			((IMap) map).lock(irsar.getId());
			map.replace(irsar.getId(), irsar);
		}finally{
			((IMap) map).unlock(lockId);
		}
	}
	
	public void updatePointOfMeasureDynParamToMap(PointOfMeasureDynParam pointOfMeasureDynParam){
		int lockId = pointOfMeasureDynParam.getId();
		Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();

		try{
			((IMap) pointOfMeasureDynParamMap).lock(lockId);
			pointOfMeasureDynParamMap.replace(Integer.valueOf(pointOfMeasureDynParam.getId()), pointOfMeasureDynParam);
		}finally{
			((IMap) pointOfMeasureDynParamMap).unlock(lockId);
		}
	}
	
	public void updateReadingPointOfMeasureDynParamToMap(ReadingPointOfMeasureDynParam readingPointOfMeasureDynParam){
		int lockId = readingPointOfMeasureDynParam.getId();
		Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap = 
				customerDataContainer.getReadingPointOfMeasureDynParamMap();
		try{
			((IMap) readingPointOfMeasureDynParamMap).lock(lockId);
			readingPointOfMeasureDynParamMap.replace(Integer.valueOf(readingPointOfMeasureDynParam.getId()), readingPointOfMeasureDynParam);
		}finally{
			((IMap) readingPointOfMeasureDynParamMap).unlock(lockId);
		}
	}

	public String removePointOfMeasureDynParam(int pointOfMeasureDynParamId, int pointOfMeasureDynamicId){
		List<String> auxSQL = new ArrayList<String>();
		PointOfMeasureDynParam dParam = getPointOfMeasureDynParamById(pointOfMeasureDynParamId);
		
		String constError = canRemoveDynParam(dParam, auxSQL);
		if(constError != null){
			return constError; //verify Constraints on delete
		}
		if(customerDBManager.removePointOfMeasureDynParam(pointOfMeasureDynParamId, auxSQL)){
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			pointOfMeasureDynamic.removeDynParamId(pointOfMeasureDynParamId);
			int lockId = pointOfMeasureDynamic.getId();
			
			try{
				((IMap) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(Integer.valueOf(pointOfMeasureDynamic.getId()), pointOfMeasureDynamic);
			}finally{
				((IMap) pointOfMeasureDynamicMap).unlock(lockId);
			}
			
			removePointOfMeasureDynParamFromMap(pointOfMeasureDynParamId);
			return "Ok";
		}
		return "error.cannotremovepomdynamicparam";
	}
	
	/**
	 * Removing an id that is not a key leaves the map unchanged.
	 */
	private void removePointOfMeasureDynParamFromMap(int pointOfMeasureDynParamId){
		int lockId = pointOfMeasureDynParamId;
		Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
		
		try{
			((IMap) pointOfMeasureDynParamMap).lock(lockId);
			pointOfMeasureDynParamMap.remove(Integer.valueOf(pointOfMeasureDynParamId));
		}finally{
			((IMap) pointOfMeasureDynParamMap).unlock(lockId);
		}
	}
	
	public JSONObject insertAssetType (String assetTypeName, int assetClassId){
		AssetType assetType = customerDBManager.insertAssetType(assetTypeName, assetClassId);
		if(assetType != null){
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			// The class is looked up from the type as the database returned it, not from the
			// assetClassId argument.
			AssetClass assetClass = getAssetClassById(assetType.getAssetClassId());
			assetClass.getAssetTypesIdList().add(assetType.getId());
			int lockId = assetClass.getId();
			
			try{
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(Integer.valueOf(assetClass.getId()), assetClass);
			}finally{
				((IMap) assetClassMap).unlock(lockId);
			}
			//Add Asset Type to Map
			lockId = assetType.getId();
			Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();
			try{
				((IMap) assetTypeMap).lock(lockId);
				assetTypeMap.put(assetType.getId(), assetType);
			}finally{
				((IMap) assetTypeMap).unlock(lockId);
			}
			return assetType.toJson();
		}
		return null;
	}
	
	public boolean removeAssetType (int id){
		if (customerDBManager.removeAssetType(id)){
			Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();
			// The type is read from the cache after the database delete and must still be there,
			// because its class id is needed to update the class.
			AssetType assetType = assetTypeMap.get(id);
			
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = getAssetClassById(assetType.getAssetClassId());
			// remove by value, not by index
			assetClass.getAssetTypesIdList().remove(Integer.valueOf(id));
			int lockId = assetClass.getId();
			
			try{
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(Integer.valueOf(assetClass.getId()), assetClass);
			}finally{
				((IMap) assetClassMap).unlock(lockId);
			}
			
			// id is the type's map key, so the lock and the remove use the same key.
			lockId = id;
			try{
				((IMap) assetTypeMap).lock(lockId);
				assetTypeMap.remove(Integer.valueOf(assetType.getId()));
			}finally{
				((IMap) assetTypeMap).unlock(lockId);
			}
			// true only when the database removed the row; on false both maps are left as they
			// were.
			return true;
		}
		return false;
	}
	
}
