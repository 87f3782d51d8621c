package com.lordalio.sysitems.customer.data;
import com.lordalio.alarms.AlarmDefAbsoluteDynParamAbs;
import com.lordalio.alarms.AlarmDefRelativeDynParamAbs;
import com.lordalio.alarms.AlarmDefSafeDynParamAbs;
import com.lordalio.alarms.AlarmNotice;
import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.data.plants.CommonPlantManager;
import com.lordalio.data.repo.AssetCategoryRepo;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.survey.InspectionRouteSurvey;
import com.lordalio.survey.InspectionRouteSurveyAssetReadable;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.utils.Constants;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Builds JSON views over the customer data held in customerDataContainer, and disables tree nodes.
 * Disabling cascades down the hierarchy and persists each step through customerDBManager.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable{
	private static Logger logger = Logger.getLogger(CustomerDataManager.class);

	private CustomerDataContainer customerDataContainer;

	private CustomerDBManager customerDBManager;

	private AssetCategoryRepo assetCategoryRepo;

	private CommonPlantManager plantManager;
	
	public JSONArray getSurveysTreeJSON(){
		JSONArray tree = new JSONArray();
		
		List<InspectionRouteSurvey> irsList = getInspectionRouteSurveysList();
		JSONObject surveysObj = getSurveysTreeHeader();
		JSONArray surveysArray = new JSONArray();
		
		// Numbering follows the order of getInspectionRouteSurveysList() and starts at 1, so three
		// surveys get 1, 2 and 3.
		int sortOrder = 1;
		for (InspectionRouteSurvey irs : irsList){
			JSONObject irsObj = irs.toJson(customerDataContainer.getAssetReadableId2AssetIdMap(), 
					customerDataContainer.getInspectionRouteSurveyAssetReadableMap(), customerDataContainer.getAssetReadableMap(),      
					customerDataContainer.getPointOfMeasureMap(), customerDataContainer.getPointOfMeasureStaticMap(),
					customerDataContainer.getPointOfMeasureDynamicMap(), customerDataContainer.getPointOfMeasureDynParamMap(), 
					customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetTypeMap(), 
					customerDataContainer.getAssetClassMap(), assetCategoryRepo.getMap(), customerDataContainer.getAssetManufacturerMap(),
					customerDataContainer.getAssetModelMap(), customerDataContainer.getAssetSensorModelMap(), true);
				
				irsObj.put("sortOrder", sortOrder);
				sortOrder++;
				surveysArray.add(irsObj);
		}
		surveysObj.put("childs", surveysArray);
		tree.add(surveysObj);
		
		return tree;
	}
	
	private JSONObject getSurveysTreeHeader(){
		JSONObject obj = new JSONObject();
		obj.put("name", "Surveys");
		obj.put("typenode", "SurveyList");
		return obj;
	}
	
	public JSONArray getLocationAlarmStates(int locId){ 
		int grey=0, blue=0, green=0, yellow=0, orange=0, red=0;
		AlarmNoticeAbs.TypeAlarmState as;

		Location loc = getLocationById(locId);
		// Counts only the direct child locations and the assets placed directly on this location.
		// States deeper in the tree are not summed here.
		for(int childId: loc.getChildren()){
			Location child = getLocationById(childId);
			as = child.getAlarmState();
			// A missing state is counted as "Not rated", the same as NONE. A state with no case
			// below falls to default and is counted in no bucket.
			if ( as == null ) grey++;
			else 
				switch ( as ) {
				case NONE: grey++; break;
				case GOOD: green++; break;
				case WARNING: yellow++; break;
				case ALERT: orange++; break;
				case DANGER: red++; break;
				case SYSERROR: blue++; break;
				default: break;
				}
		}
		for(int assetId: loc.getAssetIdList()){
			AssetReadable ar = getAssetReadableByAssetId(assetId);
			as = ar.getAlarmState();
			if ( as == null ) grey++;
			else 
				switch ( as ) {
				case NONE: grey++; break;
				case GOOD: green++; break;
				case WARNING: yellow++; break;
				case ALERT: orange++; break;
				case DANGER: red++; break;
				case SYSERROR: blue++; break;
				default: break;
				}
		}

		// The output order is fixed and does not depend on the counts. Buckets with a count of 0
		// are still emitted.
		JSONArray array = new JSONArray();
		array.add(newColorObject("Not rated", AlarmNoticeAbs.TypeAlarmState.NONE.getColor(), grey));
		array.add(newColorObject("System error", AlarmNoticeAbs.TypeAlarmState.SYSERROR.getColor(), blue));
		array.add(newColorObject("Good", AlarmNoticeAbs.TypeAlarmState.GOOD.getColor(), green));
		array.add(newColorObject("Warning", AlarmNoticeAbs.TypeAlarmState.WARNING.getColor(), yellow));
		array.add(newColorObject("Alert", AlarmNoticeAbs.TypeAlarmState.ALERT.getColor(), orange));
		array.add(newColorObject("Danger", AlarmNoticeAbs.TypeAlarmState.DANGER.getColor(), red));
		return array;
	}
	
	private JSONObject newColorObject(String label, String colorName, int total ){
		JSONObject obj = new JSONObject();
		obj.put("label", label);
		obj.put("count", total);
		obj.put("color", colorName);
		return obj;
	}
	
	public JSONArray getAlarmNoticesFiltered(long startDateFrom, long startDateTo, long endDateFrom, long endDateTo,
			int selectAcknowledged, int selectAlarmLevel ){
		PointOfMeasureDynParam pomdp;
		PointOfMeasureDynamic pomd;
		PointOfMeasureStatic poms;
		// The pattern keeps only the date part, in the JVM default time zone. The formatter is
		// local to this call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		List<AlarmNotice> alarmNotices = customerDBManager.getAlarmNoticesFiltered(startDateFrom, startDateTo, 
				endDateFrom, endDateTo, selectAcknowledged, selectAlarmLevel);
		JSONArray array = new JSONArray();
		for(AlarmNotice alarmNotice:alarmNotices){
			JSONObject obj = new JSONObject();
			obj.put("id", alarmNotice.getId());
			// A timestamp of 0 means not acknowledged and is sent as an empty string.
			if ( alarmNotice.getAcknowledged() == 0 )
				obj.put("acknowledged", "");
			else
				obj.put("acknowledged", format.format(new Date(alarmNotice.getAcknowledged())));
			// "userAck" is present only when a user id is set. An id that no longer resolves to a
			// user is shown as "UNK".
			if ( alarmNotice.getUserAcknowledged() != 0 ){
				User user = getUserById(alarmNotice.getUserAcknowledged());
				if ( user != null )
					obj.put("userAck",user.getUserName());
				else 
					obj.put("userAck", "UNK"); 
			}	
			obj.put("state", alarmNotice.getTypeAlarmState().getId());
			obj.put("startDate", format.format(new Date(alarmNotice.getAlarmStarted())));
			if ( alarmNotice.getAlarmEnded() != 0 )
				obj.put("finishDate", format.format(new Date(alarmNotice.getAlarmEnded())));
			else 
				obj.put("finishDate", "");
			// A dynamic parameter wins over a static point when both ids are set. With neither
			// set, the object has no "origin" key. Example: dynamic point "Motor" with parameter
			// "Velocity" gives "Motor(Velocity)".
			if ( alarmNotice.getPointOfMeasureDynParam() != 0 ){
	    		pomdp =  getPointOfMeasureDynParamById(alarmNotice.getPointOfMeasureDynParam()); 
	    		pomd = getPointOfMeasureDynamicById(pomdp.getPointOfMeasureDynamic()); 
	    		obj.put("origin", pomd.getName()+"("+pomdp.getName()+")");
	    	} else if ( alarmNotice.getPointOfMeasureStatic() != 0 ){
	    		poms = getPointOfMeasureStaticById(alarmNotice.getPointOfMeasureStatic());
	    		obj.put("origin", poms.getName());
	    	} 			
			obj.put("value", alarmNotice.getVal());
			obj.put("message", alarmNotice.getMessage());
			array.add(obj);
		}
		
		return array;
	}
	
	public boolean ackAlarmNotice(int anId, int userId){
		return customerDBManager.updateAlarmNoticeAck(anId, userId);
	}
	
	/**
	 * The returned string is always empty. A node type with no case here is ignored without error.
	 */
	public String disableTreeNode(Constants.TypeTreeNode typeNode, int idNode, AppUser appUser) {
		String data = "";
	
		switch(typeNode){
			case PLANT:
				logger.info("PLANT");
				disablePlant(idNode, appUser);
				break;
			case LOCATION:
				logger.info("LOCATION");
				disableLocation(idNode, appUser);
				break;			
			case ASSETREADABLE:
				logger.info("ASSETREADABLE");
				disableAssetReadableFromAssetId(idNode, appUser);
				break;
			case POINTOFMEASURE:
				logger.info("POINTOFMEASURE");
				disablePointOfMeasure(idNode, appUser);
				break;
			case DYNPOINTOFMEASURE:
				logger.info("DYNPOINTOFMEASURE");
				disableDynamicPointOfMeasure(idNode, appUser);
				break;	
			case PARAMDYNPOINTOFMEASURE:
				logger.info("PARAMDYNPOINTOFMEASURE");
				disableParamDynPointOfMeasure(idNode, appUser);
				break;	
			case STATICPOINTOFMEASURE:
				logger.info("STATICPOINTOFMEASURE");
				disableStaticPointOfMeasure(idNode, appUser);
				break;	
			case READINGPOINTOFMEASUREDYNPARAM:
				logger.info("READINGPOINTOFMEASUREDYNPARAM");
				disableReadingPointOfMeasureDynParam(idNode, appUser);
				break;	
			case READINGASSET:
				logger.info("READINGASSET");
				disableReadingAsset(idNode, appUser);
				break;					
			default:
				break;
		}
		return data;
	}
	
	private void disablePlant(int plantId, AppUser appUser){
		Plant p = plantManager.find(plantId);
		p.setActive(false);
		p.setUpdatedBy(appUser.getId());
		p.setUpdatedDate(System.currentTimeMillis());
		boolean updated = customerDBManager.updatePlant(p);
		
		// The cascade runs only when the plant row was saved. If the update fails, the plant's
		// locations stay active.
		if ( updated ){
			logger.info("Disabled Plant with ID [" + plantId + "]");
			
			Set<Integer> locationIds = p.getLocationIdList();
			for(Integer locationId : locationIds){
				disableLocation(locationId, appUser);
			}
		}
	}
	
	private void disableLocation(int locationId, AppUser appUser){
		Location l = getLocationById(locationId);
		l.setActive(false);
		l.setUpdatedBy(appUser.getId());
		l.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updateLocation(l) != null;
		
		if(updated) {
			logger.info("Disabled Location with ID [" + locationId + "]");
			
			// Matching assets are gathered into a list first, so the container map is not iterated
			// while the recursive disables run.
			Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
			List<AssetReadable> assetReadableForCurrentLocation = new ArrayList<AssetReadable>();
			for (Map.Entry<Integer, AssetReadable> entry : assetReadableMap.entrySet()){
				AssetReadable ar = entry.getValue();
				if(ar.getLocation() == locationId){
					assetReadableForCurrentLocation.add(ar);
				}
			}
			// Assets on this location are disabled before its child locations, and each child
			// location repeats the whole cascade.
			for(AssetReadable ar : assetReadableForCurrentLocation){
				disableAssetReadable(ar.getAssetReadableId(), appUser);
			}
			
			Set<Integer> locIds = l.getChildren();
			for(Integer locId : locIds){
				disableLocation(locId, appUser);
			}
		}
	}
	
	private void disableAssetReadableFromAssetId(int assetId, AppUser appUser){
		AssetReadable ar = getAssetReadableByAssetId(assetId);
		if(ar != null){
			disableAssetReadable(ar.getAssetReadableId(), appUser);
		}
	}
	
	private void disableAssetReadable(int assetReadableId, AppUser appUser){
		AssetReadable ar = getAssetReadableByAssetReadableId(assetReadableId);
		ar.setActive(false);
		ar.setUpdatedBy(appUser.getId());
		ar.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updateAssetReadable(ar) != null;

		if(updated) {
			logger.info("Disable AssetReadable with ID [" + assetReadableId + "]");
			// Points of measure go first, then child assets, then survey links, so everything
			// under this asset is inactive before it leaves any survey.
			Set<Integer> pomIds = ar.getPointsOfMeasureIdList();
			for(Integer pomId : pomIds){
				disablePointOfMeasure(pomId, appUser);
			}
			
			List<Integer> arIds = new ArrayList<Integer>();
			Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
			for (Map.Entry<Integer, AssetReadable> entry : arMap.entrySet()) {
				AssetReadable arV  = entry.getValue();
				// A child is an asset whose parent equals this asset's assetId, not its
				// assetReadableId. The contains check keeps each child from being disabled twice.
				if((arV != null) && (arV.getParent() == ar.getAssetId()) && (!arIds.contains(arV.getAssetReadableId()))){
					arIds.add(arV.getAssetReadableId());
				}
			}
			for(Integer arId : arIds){
				disableAssetReadable(arId, appUser);
			}
			
			// We have to remove this element from the surveys
			Map<Integer, InspectionRouteSurveyAssetReadable> map = customerDataContainer.getInspectionRouteSurveyAssetReadableMap();
			// Only active survey links pointing at this asset are written, so links that are
			// already inactive are not saved again.
			for(Map.Entry<Integer, InspectionRouteSurveyAssetReadable> entry : map.entrySet()) {
				InspectionRouteSurveyAssetReadable irsar = entry.getValue();
				if((irsar != null) && (irsar.isActive()) && (irsar.getAssetReadableId() == assetReadableId)) {
					if (!arIds.contains(assetReadableId)) {
						irsar.setActive(false);
						irsar.setUpdatedBy(appUser.getId());
						long updatedDate = System.currentTimeMillis();
						irsar.setUpdatedDate(updatedDate);
						updated = updateInspectionRouteSurveyAssetReadable(irsar) != null;
						if(updated){
							logger.info("Disable InspectionRouteSurveyAssetReadable with ID [" + irsar.getId() + "]");	
						}
					}
				}
			}
		}
	}
	
	private void disablePointOfMeasure(int pointOfMeasureId, AppUser appUser){
		PointOfMeasure pom = getPointOfMeasureById(pointOfMeasureId);
		pom.setActive(false);
		pom.setUpdatedBy(appUser.getId());
		pom.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updatePointOfMeasure(pom, appUser) != null;
		
		if(updated) {
			logger.info("Disable PointOfMeasure with ID [" + pointOfMeasureId + "]");	
			
			// Static points are disabled before dynamic points. Each static point also switches
			// off its own alarms.
			Set<Integer> pomsIds = pom.getStaticPointsIdList();
			for(Integer pomsId : pomsIds){
				disableStaticPointOfMeasure(pomsId, appUser);
			}
			
			Set<Integer> pomdIds = pom.getDynamicPointsIdList();
			for(Integer pomdId : pomdIds){
				disableDynamicPointOfMeasure(pomdId, appUser);
			}
		}
	}
	
	private void disableStaticPointOfMeasure(int pointOfMeasureStaticId, AppUser appUser){
		PointOfMeasureStatic poms = getPointOfMeasureStaticById(pointOfMeasureStaticId);
		poms.setActive(false);
		poms.setUpdatedBy(appUser.getId());
		poms.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updatePointOfMeasureStatic(poms) != null;
		
		if(updated) {
			logger.info("Disable PointOfMeasureStatic with ID [" + pointOfMeasureStaticId + "]");	
			
			disableAlarmStatic(poms, appUser);
		}
	}
	
	private void disableDynamicPointOfMeasure(int pointOfMeasureDynamicId, AppUser appUser){
		PointOfMeasureDynamic pomd = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
		pomd.setActive(false);
		pomd.setUpdatedBy(appUser.getId());
		pomd.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updatePointOfMeasureDynamic(pomd) != null;
		
		if(updated) {
			logger.info("Disable PointOfMeasureDynamic with ID [" + pointOfMeasureDynamicId + "]");	
			
			// Parameters come from the JSON listing, not from an id set on the object. Null
			// entries are skipped.
			JSONArray pomdpArray = getPointOfMeasureDynParamListByPointOfMeasureDynamicId(pointOfMeasureDynamicId);
			for(int i=0; i<pomdpArray.size(); i++){
				JSONObject pomdpObj = (JSONObject) pomdpArray.get(i);
				if(pomdpObj != null){
					// The id goes through its string form, so it parses whether the JSON holds it
					// as Integer, Long or String.
					int pomdpId = Integer.parseInt(pomdpObj.get("id") + "");
					disableParamDynPointOfMeasure(pomdpId, appUser);
				}
			}
		}
	}
	
	private void disableParamDynPointOfMeasure(int paramDynPointOfMeasureId, AppUser appUser){
		PointOfMeasureDynParam pomdp = getPointOfMeasureDynParamById(paramDynPointOfMeasureId);
		pomdp.setActive(false);
		pomdp.setUpdatedBy(appUser.getId());
		pomdp.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updatePointOfMeasureDynParam(pomdp, appUser) != null;
		
		if(updated) {
			logger.info("Disable PointOfMeasureDynParam with ID [" + paramDynPointOfMeasureId + "]");	
			
			// Readings are disabled before the alarm definitions.
			Set<Integer> rpomdpList = pomdp.getReadingPointOfMeasureDynParamIdList();
			for(Integer rpomdpId : rpomdpList){
				disableReadingPointOfMeasureDynParam(rpomdpId, appUser);
			}
			
			disableAlarmDynParam(pomdp, appUser);
		}
	}
	
	private void disableReadingPointOfMeasureDynParam(int readingPointOfMeasureDynParam, AppUser appUser){
		ReadingPointOfMeasureDynParam rpomdp = getReadingPointOfMeasureDynParamById(readingPointOfMeasureDynParam);
		rpomdp.setActive(false);
		boolean updated = updateReadingPointOfMeasureDynParam(rpomdp) != null;
		
		if(updated) {
			logger.info("Disable ReadingPointOfMeasureDynParam with ID [" + readingPointOfMeasureDynParam + "]");	
		}
	}
	
	private void disableReadingAsset(int readingAssetId, AppUser appUser) {
		ReadingAsset ra = customerDataContainer.getReadingAssetMap().get(readingAssetId);
		ra.setActive(false);
		boolean updated = updateReadingAsset(ra) != null;
		
		if(updated) {
			logger.info("Disable readingAsset with ID [" + readingAssetId + "]");	
			AssetReadable ar = customerDataContainer.getAssetReadableMap().get(ra.getAssetId());
			Map<Integer, ReadingPointOfMeasureDynParam> mapRpomdp = customerDataContainer.getReadingPointOfMeasureDynParamMap();
			
			// A parameter reading belongs to this asset reading only if both have the same asset
			// readable and the exact same millisecond timestamp. A reading 1 ms apart stays
			// active.
			for (Map.Entry<Integer, ReadingPointOfMeasureDynParam> entry : mapRpomdp.entrySet()) {
				ReadingPointOfMeasureDynParam rpomdp = entry.getValue();
				if (ar.getAssetReadableId() == rpomdp.getAssetReadableId()) {
					long mdt = rpomdp.getMeasureDatetime();
					long rdt = ra.getReadingDateTime();
					if (mdt == rdt) {
						disableReadingPointOfMeasureDynParam(rpomdp.getId(), appUser);
					}
				}
			}
		}
	}
	
	/**
	 * Each active definition is saved again with its current values and the active flag set to
	 * false. Null or already inactive definitions are left untouched.
	 */
	private void disableAlarmDynParam(PointOfMeasureDynParam pomdp, AppUser appUser) {
		List<AlarmDefAbsoluteDynParamAbs>  listAbs = pomdp.getSortedAlarmDefAbsolute();
		List<AlarmDefRelativeDynParamAbs> listRel = pomdp.getSortedAlarmDefRelative();
		List<AlarmDefSafeDynParamAbs> listSafe = pomdp.getSortedAlarmDefSafe();
		
		for (AlarmDefAbsoluteDynParamAbs elem: listAbs) 
			if ( elem != null && elem.isActive() ) {
				updateAlarmDynParamAbsolute(elem.getId(), pomdp.getId(), elem.getName(), elem.getUseStart(), elem.getPriority(), elem.getWarningVal(), elem.getAlertVal(), elem.getDangerVal(), false, appUser);
			}
		
		for (AlarmDefRelativeDynParamAbs elem: listRel) 
			if ( elem != null && elem.isActive() ) 
				updateAlarmDynParamRelative(elem.getId(), pomdp.getId(), elem.getName(), elem.getUseStart(), elem.getPriority(), elem.getTypeAlarmRelative(), elem.getManualValue(), elem.getIncWarning(), elem.getDecWarning(), elem.getIncAlert(), elem.getDecAlert(), elem.getIncDanger(), elem.getDecDanger(), 0, false, appUser);
		
		for (AlarmDefSafeDynParamAbs elem: listSafe) 
			if ( elem != null && elem.isActive() ) {
				updateAlarmDynParamSafe(elem.getId(), pomdp.getId(), elem.getName(), elem.getUseStart(), elem.getPriority(), elem.getMinVal(), elem.getMaxVal(), false, appUser);
			}
		
		// Runs once, after all three kinds are disabled, so propagation sees the final set of
		// definitions. It runs even when all three lists are empty.
		propagateAlarms();
	}

}
