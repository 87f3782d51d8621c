package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensor;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.AssetSensorModelDynCalcConstantAbs;
import com.lordalio.sysitems.asset.AssetSensorModelDynParam;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCapability;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstantAbs;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCapability;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.simple.JSONObject;

/**
 * Keeps customer items in the database through customerDBManager and mirrors them in the shared
 * maps of customerDataContainer. The database is written first and the maps follow only on
 * success.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable{

	private CustomerDataContainer customerDataContainer;
	private CustomerDBManager customerDBManager;
	

	/**
	 * Creates one dynamic point per dynamic capability of the sensor model, each with its own
	 * parameters and calc constants. Only the last point created is returned, and null if the
	 * model has no dynamic capabilities.
	 */
	private PointOfMeasureDynamic copyCapabilitiesToPointOfMeasureDynamic(AssetSensorModel assetSensorModel, PointOfMeasure pointOfMeasure, AppUser appUser) {
		PointOfMeasureDynamic pointOfMeasureDynamic = null;
		Iterator<Integer> dynCapIdIter=assetSensorModel.getAssetSensorModelDynamicCapabilityIdList().iterator();
		while (dynCapIdIter.hasNext()){
			int dynCapId=dynCapIdIter.next();
			AssetSensorModelDynamicCapability dynCap=getAssetSensorModelDynamicCapabilityById(dynCapId);
			int assetSensorModelId=dynCap.getAssetSensorModel();
			int[] numberDynCap=checkDynCap(dynCap,pointOfMeasure); //existing dynamic points on pointOfMeasure with same dynCap
			int sortOrder=dynCap.getSortOrder();
			String name=null;
			String description=null;
			// No existing point matches, so the plain capability name and sortOrder 0 are used.
			// Otherwise the suffix is the match count and the order goes after the highest one.
			// For example, 2 matches with a highest sortOrder of 20 give "Name(2)" and sortOrder
			// 30.
			if (numberDynCap[0]==0){
				name=dynCap.getName();
				description=dynCap.getName();
				sortOrder=0;
			}else{
				sortOrder=numberDynCap[1]+10;
				name=dynCap.getName()+"("+numberDynCap[0]+")";
				description=dynCap.getName()+"("+numberDynCap[0]+")";
			}
			int technique=assetSensorModel.getTechnique();
			int pointOfMeasureId=pointOfMeasure.getId();
			// Each copied point gets a fresh UUID tag, so copies of the same capability never
			// share a tag id.
			String tagId=com.lordalio.sys.utils.Utils.generateUUID();
			int wfMagnitude=dynCap.getWfMagnitude();
			int wfUnit=dynCap.getWfUnit();
			int wfTypeDetection=dynCap.getWfTypeDetection();
			int spMagnitude=dynCap.getSpMagnitude();
			int spUnit=dynCap.getSpUnit();
			int spTypeDetection=dynCap.getSpTypeDetection();
			pointOfMeasureDynamic=insertPointOfMeasureDynamicObj( name, description, technique, pointOfMeasureId, sortOrder, assetSensorModelId, tagId, wfMagnitude, wfUnit, wfTypeDetection, spMagnitude, spUnit, spTypeDetection, true, appUser.getId(), System.currentTimeMillis());
			copyCapabilitiesToPointOfMeasureDynParam(pointOfMeasureDynamic,dynCap,appUser);
			copyCapabilitiesToPointOfMeasureDynamicCalcConstants(pointOfMeasureDynamic,dynCap);
		}
		return pointOfMeasureDynamic;
	}

	private int[] checkDynCap(AssetSensorModelDynamicCapability dynCap, PointOfMeasure pointOfMeasure) {
		// Slot 0 holds the count of points whose name starts with the capability name, and slot 1
		// holds the highest sortOrder. Slot 1 starts at 1, so with no dynamic points it stays 1,
		// but slot 0 is then 0 and the caller uses sortOrder 0.
		int[] total =new int[2]; //number of Dynamic Points on PointOfMeasure with the same dynCap and maxSortOrder
		total[0]=0;
		total[1]=1;
		Iterator<Integer> dpIdIter=pointOfMeasure.getDynamicPointsIdList().iterator();
		while (dpIdIter.hasNext()){
			int dpId=dpIdIter.next();
			PointOfMeasureDynamic dp=getPointOfMeasureDynamicById(dpId);
			// Any point whose name begins with the capability name is counted, so an earlier copy
			// named "X(1)" also counts toward "X", and the next copy becomes "X(2)".
			if (dp.getName().startsWith(dynCap.getName())) total[0]++; //the same capability name
			if (dp.getSortOrder()>total[1]) total[1]=dp.getSortOrder();
		}
		return total;
	}

	private void copyCapabilitiesToPointOfMeasureDynamicCalcConstants(PointOfMeasureDynamic pointOfMeasureDynamic, AssetSensorModelDynamicCapability dynCap) {
		// Every calc constant of the capability is copied to the new point in the map's iteration
		// order. An empty map copies nothing.
		Iterator<AssetSensorModelDynCalcConstantAbs> asmdcci=dynCap.getAssetSensorModelDynCalcConstantList().values().iterator();
		while (asmdcci.hasNext()){
			AssetSensorModelDynCalcConstantAbs asmdcc=asmdcci.next();
			int pointOfMeasureDynamicId=pointOfMeasureDynamic.getId();
			String pomDynCCName=asmdcc.getName();
			int typeCalcConstantId=asmdcc.getTypeCalcConstant();
			float pomDynCCValue=asmdcc.getValue();
			String pomDynCCValueText=asmdcc.getValueText();
			insertPointOfMeasureDynamicCalcConstantObj(pointOfMeasureDynamicId, pomDynCCName, typeCalcConstantId, pomDynCCValue, pomDynCCValueText);
		}
	}

	private void copyCapabilitiesToPointOfMeasureStaticCalcConstants(PointOfMeasureStatic pointOfMeasureStatic, AssetSensorModelStaticCapability stCap) {
		Iterator<AssetSensorModelStaticCalcConstantAbs> asmscci=stCap.getAssetSensorModelStaticCalcConstantList().values().iterator();
		while (asmscci.hasNext()){
			AssetSensorModelStaticCalcConstantAbs asmscc=asmscci.next();
			int pointOfMeasureStaticId=pointOfMeasureStatic.getId();
			String pomStatCCName=asmscc.getName();
			int typeCalcConstantId=asmscc.getTypeCalcConstant();
			float pomStatCCValue=asmscc.getValue();
			String pomStatCCValueText=asmscc.getValueText();
			insertPointOfMeasureStaticCalcConstant(pointOfMeasureStaticId, pomStatCCName, typeCalcConstantId, pomStatCCValue, pomStatCCValueText);
		}
	}

	private void copyCapabilitiesToPointOfMeasureDynParam(PointOfMeasureDynamic pointOfMeasureDynamic, AssetSensorModelDynamicCapability dynCap, AppUser appUser) {
		Iterator<Integer> asmdpii=dynCap.getAssetSensorModelDynParamIdList().iterator();
		while (asmdpii.hasNext()){
			Integer assetSensorModelDynParamId=asmdpii.next();
			AssetSensorModelDynParam assetSensorModelDynParam=getAssetSensorModelDynParamById(assetSensorModelDynParamId);
			String name=assetSensorModelDynParam.getName();
			String description=assetSensorModelDynParam.getDescription();
			int magnitude=assetSensorModelDynParam.getMagnitude();
			int unit=assetSensorModelDynParam.getUnit();
			// A new tag per copied parameter keeps tags unique across points made from the same
			// model.
			String tagId=com.lordalio.sys.utils.Utils.generateUUID();
			int typeDetection=assetSensorModelDynParam.getTypeDetection();
			int pointOfMeasureDynamicId=pointOfMeasureDynamic.getId();
			int sortOrder= assetSensorModelDynParam.getSortOrder();
			// Visibility comes only from the parameter name, not from the model parameter.
			boolean visible=getVisibilityByParameterName(name);
			
			insertPointOfMeasureDynParamObj( name, description, magnitude, unit, tagId, typeDetection, pointOfMeasureDynamicId, sortOrder, visible,true, appUser.getId(),System.currentTimeMillis());
		}
	}
	
	/**
	 * The match ignores case, since both sides are upper-cased. Any name not listed is visible. A
	 * null name throws NullPointerException.
	 */
	public boolean getVisibilityByParameterName (String parameterName){
		String pNameU=parameterName.toUpperCase();
		if (pNameU.equals("RMS".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Peak".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Max RMS".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Sensivity".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Filter".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Resonant".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Samplerate".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("RMS Velocity".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("RMS acc".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Peak acc".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Crest Factor".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Volume".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Rate".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Trace".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Count".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Gain".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Calibration".toUpperCase())){ 
			return false;
		}
		return true;
	}
	
	private AssetSensorModelDynParam getAssetSensorModelDynParamById (Integer assetSensorModelDynParamId){
		Map<Integer,AssetSensorModelDynParam> id2Map=customerDataContainer.getAssetSensorModelDynParamMap();
		return id2Map.get(assetSensorModelDynParamId);
	}
	
	/**
	 * Creates one static point per static capability of the model and copies its calc constants.
	 * Only the last point created is returned, and null if the model has no static capabilities.
	 */
	private PointOfMeasureStatic copyCapabilitiesToPointOfMeasureStatic(AssetSensorModel assetSensorModel, PointOfMeasure pointOfMeasure, AppUser appUser) {
		PointOfMeasureStatic pomSt = null;
		Iterator<Integer> staticCapIdIter=assetSensorModel.getAssetSensorModelStaticCapabilityIdList().iterator();
		while (staticCapIdIter.hasNext()){
			int staticCapId=staticCapIdIter.next();
			AssetSensorModelStaticCapability stCap=getAssetSensorModelStaticCapabilityById(staticCapId);
			int[] numberStCap=checkStaticCap(stCap,pointOfMeasure); //existing static point on pointOfMeasure with same stCap	  
			int sortOrder=stCap.getSortOrder();			
			String name=null;
			String description=null;
			if (numberStCap[0]==0){
				name=stCap.getName();
				description=stCap.getName();
				sortOrder=0;
			}else{
				sortOrder=numberStCap[1]+10;
				name=stCap.getName()+"("+numberStCap[0]+")";
				description=stCap.getName()+"("+numberStCap[0]+")";
				sortOrder=stCap.getSortOrder();	
			}
			int magnitude=stCap.getMagnitude();
			int unit=stCap.getUnit();
			String tagId=com.lordalio.sys.utils.Utils.generateUUID();
			int pointOfMeasureId=pointOfMeasure.getId();
			int technique=assetSensorModel.getTechnique();
			int assetSensorModelId=stCap.getAssetSensorModel();
			pomSt=insertPointOfMeasureStaticObj( name, description, magnitude, unit, tagId, pointOfMeasureId, sortOrder, technique, assetSensorModelId,true, appUser.getId(), System.currentTimeMillis());
			copyCapabilitiesToPointOfMeasureStaticCalcConstants(pomSt,stCap);
		}
		return pomSt;
	}

	private int[] checkStaticCap(AssetSensorModelStaticCapability stCap, PointOfMeasure pointOfMeasure) {
		// Same layout as checkDynCap, but the highest sortOrder starts at 0.
		int[] total =new int[2]; //number of Static Point on PointOfMeasure with the same stCap and maxSortOrder
		total[0]=0;
		total[1]=0;
		Iterator<Integer> stIdIter=pointOfMeasure.getStaticPointsIdList().iterator();
		while (stIdIter.hasNext()){
			int stId=stIdIter.next();
			PointOfMeasureStatic st=getPointOfMeasureStaticById(stId);
			if (st.getName().startsWith(stCap.getName())) total[0]++; //the same capability name
			if (st.getSortOrder()>total[1]) total[1]=st.getSortOrder();
		}
		return total;
	}


	/**
	 * Lookup by id from the shared map. An unknown id returns null.
	 */
	public AssetSensorModelDynamicCapability getAssetSensorModelDynamicCapabilityById(int dynCapId) {
		Map<Integer,AssetSensorModelDynamicCapability> id2Map=customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
		return id2Map.get(dynCapId);
	}

	private AssetSensorModelStaticCapability getAssetSensorModelStaticCapabilityById(int staticCapId) {
		Map<Integer,AssetSensorModelStaticCapability> id2Map=customerDataContainer.getAssetSensorModelStaticCapabilityMap();
		return id2Map.get(staticCapId);
	}
	
	private AssetSensor getAssetSensorById(int assetSensorId) {
		Map<Integer,AssetSensor> assetSensorMap=customerDataContainer.getAssetSensorMap();
		return assetSensorMap.get(assetSensorId);
	}
	
	
	public JSONObject updatePointOfMeasure(PointOfMeasure pom, AppUser appUser){
		// This overload never copies capabilities.
		return updatePointOfMeasure(pom.getId(), pom.getName(), pom.getDescription(), pom.getSortOrder(), pom.getTagId(),
		pom.getAssetDataReaderType(), pom.getAssetSensor(), false,
		pom.isActive(), appUser);
	}
	
	public JSONObject updatePointOfMeasure(int pointOfMeasureId, String name, String description, int sortOrder, String tagId, 
	int assetDataReaderType,int assetSensor, boolean copyCapabilities, boolean active, AppUser appUser){
		long now=System.currentTimeMillis();
		// The database is written first. The cached point is changed only when that write returns
		// true, otherwise null is returned.
		if (customerDBManager.updatePointOfMeasure(pointOfMeasureId, name, description,  sortOrder, 
		tagId, assetDataReaderType, assetSensor, active, appUser.getId(), now )){
			PointOfMeasure pointOfMeasure= getPointOfMeasureById(pointOfMeasureId);
			pointOfMeasure.setName(name);
			pointOfMeasure.setDescription(description);
			pointOfMeasure.setSortOrder(sortOrder);
			pointOfMeasure.setTagId(tagId);
			pointOfMeasure.setAssetDataReaderType(assetDataReaderType);
			pointOfMeasure.setAssetSensor(assetSensor);
			pointOfMeasure.setActive(active);
			pointOfMeasure.setUpdatedBy(appUser.getId());
			pointOfMeasure.setUpdatedDate(now);
			
			int lockId=pointOfMeasure.getId();
			Map<Integer,PointOfMeasure> pointOfMeasureMap=customerDataContainer.getPointOfMeasureMap();
			((IMap) pointOfMeasureMap).lock(lockId);
			try{
				// replace writes only when the key is already present, so it stores the updated
				// object back without adding a new entry.
				pointOfMeasureMap.replace(pointOfMeasure.getId(),pointOfMeasure);		
			}finally{
				((IMap) pointOfMeasureMap).unlock(lockId);
			}
			// Capabilities are copied only after the point itself is stored, so the copied points
			// attach to the updated point.
			if ((copyCapabilities) ){
				copyCapabilitiesToPointOfMeasure(pointOfMeasure,assetSensor, appUser);
			}
			return pointOfMeasure.toJson(customerDataContainer.getPointOfMeasureStaticMap(), customerDataContainer.getPointOfMeasureDynamicMap(), 
			customerDataContainer.getPointOfMeasureDynParamMap(), customerDataContainer.getPointOfMeasureDynFreqSetMap(),
			customerDataContainer.getAssetSensorModelMap(), customerDataContainer.getTypeCalcConstantMap());
		}
		return null;
		
	}
	public String removePointOfMeasure(int pointOfMeasureId, int assetId) {
		List<String> auxSQL=new ArrayList<String>();
		PointOfMeasure pom= getPointOfMeasureById(pointOfMeasureId);
		// canRemovePoM may add extra statements to auxSQL, which the database removal runs with
		// the point. A non-null result is an error key that is returned as is.
		String constError=canRemovePoM(pom,auxSQL); //It can be a constraint error
		if (constError != null) return constError;
		// In-memory maps change only after the database removal succeeds. A failure leaves them
		// untouched and returns the error key.
		if (customerDBManager.removePointOfMeasure(pointOfMeasureId, auxSQL)){
			removePointOfMeasureFromMap(pointOfMeasureId, assetId); //Remove it from current memory map	
			return "Ok";
		}else{
			return "error.cannotremovepom";
		}
		
	}

	/**
	 * Children are removed before the point itself, because their ids are read from the point's
	 * lists. The point is then dropped from its asset's list, and last from the point map. An
	 * assetId missing from the readable map throws NullPointerException.
	 */
	private void removePointOfMeasureFromMap(int pointOfMeasureId, int assetId) {
		PointOfMeasure pom= getPointOfMeasureById(pointOfMeasureId);
		Iterator<Integer> spi=pom.getStaticPointsIdList().iterator();
		while (spi.hasNext()){
			int spId=spi.next();
			PointOfMeasureStatic pomSt=getPointOfMeasureStaticById(spId);
			removePointOfMeasureStaticFromMap(pomSt.getId());
		}
		Iterator<Integer> dpi=pom.getDynamicPointsIdList().iterator();
		while (dpi.hasNext()){
			int dpId=dpi.next();
			PointOfMeasureDynamic dp=getPointOfMeasureDynamicById(dpId);
			removePointOfMeasureDynamicFromMap(dp.getId());
		}
		Map<Integer,AssetReadable> assetReadableMap=customerDataContainer.getAssetReadableMap();
		AssetReadable assetReadable=assetReadableMap.get(assetId);
		assetReadable.removePointOfMeasureId(pointOfMeasureId);
		int lockId= assetReadable.getAssetId();
		((IMap) assetReadableMap).lock(lockId);
		try{
			assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);	
		}finally{
			((IMap) assetReadableMap).unlock(lockId);	
		}
		lockId=pointOfMeasureId;
		Map<Integer,PointOfMeasure> pointOfMeasureMap=customerDataContainer.getPointOfMeasureMap();
		((IMap) pointOfMeasureMap).lock(lockId);
		try{
			pointOfMeasureMap.remove(pointOfMeasureId);
		}finally{
			((IMap) pointOfMeasureMap).unlock(lockId);
		}
	}

	/**
	 * Dynamic parameters are removed before the dynamic point, because their ids come from that
	 * point's list.
	 */
	private void removePointOfMeasureDynamicFromMap(int pointOfMeasureDynamicId) {
		PointOfMeasureDynamic dp=getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
		Iterator<Integer> dParami=dp.getDynParamIdList().iterator();
		while (dParami.hasNext()){
			int dParamId=dParami.next();
			removePointOfMeasureDynParamFromMap(dParamId);
		}
		int lockId=pointOfMeasureDynamicId;
		Map <Integer,PointOfMeasureDynamic> pointOfMeasureDynamicMap=customerDataContainer.getPointOfMeasureDynamicMap();
		((IMap) pointOfMeasureDynamicMap).lock(lockId);
		try{
			pointOfMeasureDynamicMap.remove(pointOfMeasureDynamicId);
		}finally{
			((IMap) pointOfMeasureDynamicMap).unlock(lockId);
		}
	}

	private void removePointOfMeasureStaticFromMap(int pointOfMeasureStaticId) {
		int lockId=pointOfMeasureStaticId;
		Map <Integer,PointOfMeasureStatic> pointOfMeasureStaticMap=customerDataContainer.getPointOfMeasureStaticMap();
		((IMap) pointOfMeasureStaticMap).lock(lockId);
		try{
			pointOfMeasureStaticMap.remove(pointOfMeasureStaticId);
		}finally{
			((IMap) pointOfMeasureStaticMap).unlock(lockId);
		}
		
	}
	
	public PointOfMeasureStatic insertPointOfMeasureStaticObj(String name,String description,int magnitude,int unit, String tagId,int pointOfMeasureId, int sortOrder, int technique,int assetSensorModel,boolean active,	Integer createdBy,Long createdDate){
		// The database insert comes first so the new point has its id before it is linked to its
		// parent point and put in the static map. A failed insert returns null and leaves the maps
		// unchanged.
		PointOfMeasureStatic pointOfMeasureStatic= customerDBManager.insertPointOfMeasureStatic(name, description, magnitude, unit, tagId, pointOfMeasureId,  sortOrder, technique, assetSensorModel, active, createdBy, createdDate);
		if (pointOfMeasureStatic != null){
			Map<Integer,PointOfMeasure> pointOfMeasureMap=customerDataContainer.getPointOfMeasureMap();
			PointOfMeasure pointOfMeasure=pointOfMeasureMap.get(pointOfMeasureId);
			int lockId=pointOfMeasure.getId();
			pointOfMeasure.addStaticPointId(pointOfMeasureStatic.getId());
			((IMap) pointOfMeasureMap).lock(lockId);
			try{
				pointOfMeasureMap.replace(pointOfMeasure.getId(), pointOfMeasure);
			}finally{
				((IMap) pointOfMeasureMap).unlock(lockId);
			}
			lockId=pointOfMeasureStatic.getId();
			Map<Integer,PointOfMeasureStatic> pointOfMeasureStaticMap=customerDataContainer.getPointOfMeasureStaticMap();
			((IMap) pointOfMeasureStaticMap).lock(lockId);
			try{
				pointOfMeasureStaticMap.put(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
			}finally{
				((IMap) pointOfMeasureStaticMap).unlock(lockId);
			}
			return pointOfMeasureStatic;
		}
		return null;
	}
	
	public JSONObject insertPointOfMeasureStatic(String name,String description,int magnitude,int unit, String tagId,int pointOfMeasureId, int sortOrder, int technique,int assetSensorModel,boolean active, Integer createdBy,Long createdDate){
		// toJson is called on the insert result directly, so a failed insert surfaces here as
		// NullPointerException.
		return insertPointOfMeasureStaticObj(name, description, magnitude, unit, tagId, pointOfMeasureId,  sortOrder, technique, assetSensorModel, active, createdBy, createdDate).toJson(null, null);
	}

	public JSONObject updatePointOfMeasureStatic(PointOfMeasureStatic poms) {
		return updatePointOfMeasureStatic(poms.getId(), poms.getName(), poms.getDescription(),poms.getMagnitude(), poms.getUnit(), poms.getTagId(), poms.getSortOrder(),
		poms.getTechnique(),poms.getAssetSensorModel(), poms.isActive(), poms.getUpdatedBy(), poms.getUpdatedDate());
	}
	
	public JSONObject updatePointOfMeasureStatic(int pointOfMeasureStaticId, String name,String description,int magnitude,int unit, String tagId, int sortOrder,
		int technique,int assetSensorModel,boolean active, Integer updatedBy,Long updatedDate){
		
		// The cached object is changed only after the database update succeeds. It returns null
		// otherwise.
		if (customerDBManager.updatePointOfMeasureStatic( pointOfMeasureStaticId, name, description, magnitude, unit, tagId, sortOrder, technique, assetSensorModel,  active, 
		updatedBy, updatedDate)){
			PointOfMeasureStatic pointOfMeasureStatic=getPointOfMeasureStaticById(pointOfMeasureStaticId);
			pointOfMeasureStatic.setName(name);
			pointOfMeasureStatic.setDescription(description);
			pointOfMeasureStatic.setMagnitude(magnitude);
			pointOfMeasureStatic.setUnit(unit);
			pointOfMeasureStatic.setTagId(tagId);
			pointOfMeasureStatic.setSortOrder(sortOrder);
			pointOfMeasureStatic.setTechnique(technique);
			pointOfMeasureStatic.setAssetSensorModel(assetSensorModel);
			updatePointOfMeasureStaticToMap(pointOfMeasureStatic);
			return pointOfMeasureStatic.toJson(customerDataContainer.getTypeCalcConstantMap(),customerDataContainer.getAssetSensorModelMap());
		}
		return null;
		
	}
	
}
