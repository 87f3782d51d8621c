package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPoint;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPointAbs;
import com.lordalio.alarms.AlarmDefRelativeStaticPoint;
import com.lordalio.alarms.AlarmDefRelativeStaticPointAbs;
import com.lordalio.alarms.AlarmDefSafeStaticPoint;
import com.lordalio.alarms.AlarmDefSafeStaticPointAbs;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.customer.data.utils.ChartUtils;
import com.lordalio.sysitems.measurement.Magnitude;
import com.lordalio.sysitems.measurement.Unit;
import com.lordalio.sysitems.user.UserWorkspace;
import com.lordalio.sysitems.user.UserWorkspaceWidget;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.DateUtils;
import com.lordalio.sysitems.utils.ReadingMeasureDateTimeObjComparator;
import com.lordalio.sysitems.utils.UnitConverter;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CustomerDataManager extends BaseSysItem implements Serializable{
	private static Logger logger = Logger.getLogger(CustomerDataManager.class);

	private CustomerDataContainer customerDataContainer;

	private CustomerDBManager customerDBManager;

	private Customer customer;

	@SuppressWarnings("unchecked")
	public JSONObject getTrendByStaticPointOfMeasureId(int staticPointOfMeasureId,Constants.TrendInterval trendInterval, AppUser appUser, int unitOfMeasurement) {
		PointOfMeasureStatic pomSt = getPointOfMeasureStaticById(staticPointOfMeasureId);

		int sortOrder=0;
		try {
			PointOfMeasure pom = getPointOfMeasureById(pomSt.getPointOfMeasure());
			AssetReadable ar=getAssetReadableByAssetReadableId(pom.getAssetReadable());
			sortOrder=ar.getSortOrder()*100+pom.getSortOrder()*10+pomSt.getSortOrder();	
		} catch (Exception e) {
			logger.error("Cannot get sortOrder for static POM: "+e.getLocalizedMessage());
		}

		List<ReadingPointOfMeasureStatic> readings = getPointOfMeasureStaticReadings(pomSt,trendInterval);
		ReadingMeasureDateTimeObjComparator.sortReadingsPointOfMeasureStaticByDate(readings);

		Unit uSrc=getUnitById(pomSt.getUnit());
		Unit uDest=null;

		if(unitOfMeasurement!=-1 && unitOfMeasurement!=pomSt.getUnit()){
			uDest=getUnitById(unitOfMeasurement);
			
			try{
				for (ReadingPointOfMeasureStatic r : readings) {
					if(r.getValueDouble()!=null){
						r.setValueDouble(UnitConverter.convertDouble(uSrc, uDest, r.getValueDouble()));
					}else if (r.getValueFloat()!=null) {
						r.setValueFloat(UnitConverter.convertFloat(uSrc, uDest, r.getValueFloat()));
					} 			else if (r.getValueInt()!=null) {
						// sin converson aun
					} 			else if (r.getValueText()!=null) {
						// sin converson aun
					} 			
				}
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}

		}else {
			uDest=uSrc;
		}
		JSONArray dataArray = ChartUtils.staticPointReadingsDataToJson(readings);
		JSONObject obj = new JSONObject();
		obj.put("datos", dataArray);

		SimpleDateFormat sdf = DateUtils.getDateFormatter();
		PointOfMeasure pom = getPointOfMeasureById(pomSt.getPointOfMeasure());
		AssetReadable ar=getAssetReadableByAssetReadableId(pom.getAssetReadable()); 
		obj.put("events", getEventArray(ar, sdf));

		obj.put("name", pomSt.getName());
		Magnitude m=getMagnitudeById(pomSt.getMagnitude());
		if (m!=null) {
			obj.put("magnitude", m.getName());
		}

		if(uDest!=null){
			obj.put("unit", uDest.getSymbol());
		}else {
			obj.put("unit", "");
		}

		JSONArray arrayAlarms=addPointOfMeasureStaticAlarms(pomSt);
		obj.put("alarms",arrayAlarms);

		obj.put("sortOrder", sortOrder);
		return obj;
	}

	@SuppressWarnings("unchecked")
	private JSONArray addPointOfMeasureStaticAlarms(PointOfMeasureStatic pomSt) {
		JSONArray arrayAlarms= new JSONArray();  
		if(pomSt.getAlarmDefAbsoluteList()!=null && pomSt.getAlarmDefAbsoluteList().size()>0){

			List<AlarmDefAbsoluteStaticPointAbs> absolutes=pomSt.getSortedAlarmDefAbsolute();

			JSONArray jAbsolutes = new JSONArray();
			for (AlarmDefAbsoluteStaticPointAbs aAbsoluteAbs: absolutes) {
				AlarmDefAbsoluteStaticPoint aAbsolute = (AlarmDefAbsoluteStaticPoint)aAbsoluteAbs;
				jAbsolutes.add(aAbsolute.toJson());
			}
			JSONObject obj = new JSONObject();
			obj.put("absolutes",jAbsolutes);
			arrayAlarms.add(obj);
		}

		if(pomSt.getAlarmDefSafeList()!=null && pomSt.getAlarmDefSafeList().size()>0){

			List<AlarmDefSafeStaticPointAbs> safes=pomSt.getSortedAlarmDefSafe();

			JSONArray jSafes = new JSONArray();
			for (AlarmDefSafeStaticPointAbs aSafeAbs: safes) {
				AlarmDefSafeStaticPoint aSafe = (AlarmDefSafeStaticPoint)aSafeAbs;
				jSafes.add(aSafe.toJson());
			}
			JSONObject obj = new JSONObject();
			obj.put("safes",jSafes);
			arrayAlarms.add(obj);
		}

		if(pomSt.getAlarmDefRelativeList()!=null && pomSt.getAlarmDefRelativeList().size()>0){
			List<AlarmDefRelativeStaticPointAbs> relatives=pomSt.getSortedAlarmDefRelative();

			JSONArray jRelatives = new JSONArray();
			for (AlarmDefRelativeStaticPointAbs aRelativeAbs: relatives) {
				AlarmDefRelativeStaticPoint aRelative = (AlarmDefRelativeStaticPoint)aRelativeAbs;
				jRelatives.add(aRelative.toJson());
			}
			JSONObject obj = new JSONObject();
			obj.put("relatives",jRelatives);
			arrayAlarms.add(obj);

		}
		return arrayAlarms;
	}

	private List<ReadingPointOfMeasureStatic> getPointOfMeasureStaticReadings(PointOfMeasureStatic pomSt,	Constants.TrendInterval trendInterval) {
		return getPointOfMeasureStaticReadings(pomSt, trendInterval.getFirstDate(), System.currentTimeMillis());
	}

	public List<ReadingPointOfMeasureStatic> getPointOfMeasureStaticReadings(PointOfMeasureStatic pomSt,
			long startInterval, long endInterval) {

		HashSet<Integer> rListId = pomSt.getReadingPointOfMeasureStaticIdList();
		Map<Integer, ReadingPointOfMeasureStatic> readingPOMStaticMap = customerDataContainer.getReadingPointOfMeasureStaticMap();
		List<ReadingPointOfMeasureStatic> readings = new ArrayList<ReadingPointOfMeasureStatic>();
		ReadingPointOfMeasureStatic r = null;
		for (Integer id : rListId) {
			r = readingPOMStaticMap.get(id);
			if(r.getMeasureDatetime()>=startInterval && r.getMeasureDatetime()<(endInterval)){
				readings.add(r);
			}
		}
		return readings;
	}

	public Customer getCustomer() {
		return customer;
	}

	@SuppressWarnings("unchecked")
	public JSONObject getTrendByStaticPointId(int pointOfMeasureStaticId) {
		PointOfMeasureStatic pomStat = getPointOfMeasureStaticById(pointOfMeasureStaticId);
		Set<Integer> rListId = pomStat.getReadingPointOfMeasureStaticIdList();
		Map<Integer, ReadingPointOfMeasureStatic> readingPOMStatMap = customerDataContainer.getReadingPointOfMeasureStaticMap();
		List<ReadingPointOfMeasureStatic> readings = new ArrayList<ReadingPointOfMeasureStatic>();
		ReadingPointOfMeasureStatic r = null;
		for (Integer id : rListId) {
			r = readingPOMStatMap.get(id);
			readings.add(r);
		}
		ReadingMeasureDateTimeObjComparator.sortReadingsPointOfMeasureStaticByDate(readings);
		JSONArray dataArray = ChartUtils.staticPointReadingsDataToJson(readings);
		JSONObject obj = new JSONObject();
		obj.put("datos", dataArray);
		return obj;
	}

	public JSONObject updateWorkspaceOrder(Integer workspaceId, int sortOrder) {
		UserWorkspace ws  = null;

		Map<Integer,UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
		try {
			((IMap) id2UserWorkspaceMap).lock(workspaceId);

			ws = id2UserWorkspaceMap.get(workspaceId);
			if (ws!=null) {
				ws.setSortOrder(sortOrder);
				customerDBManager.updateWorkspace(ws);
				id2UserWorkspaceMap.replace(ws.getId(), ws);
			}
		} finally {
			((IMap) id2UserWorkspaceMap).unlock(workspaceId);
		}
		return getWidgetsConfigJSON(ws);
	}

	public JSONObject saveWorkspace(AppUser appUser,Constants.TypeTreeNode typeTreeNode, Integer nodeId, String workspaceName,String layoutJson, 
			Integer workspaceId, int sortOrder) {
		UserWorkspace ws  = null;

		if (workspaceId == 0) {//insert new
			ws = new UserWorkspace(customerId, workspaceId, workspaceName, sortOrder, layoutJson);
			customerDBManager.insertWorkspace(ws);

			switch (typeTreeNode) {
			case PLANT: {
				customerDBManager.insertUser2PlantWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> plantWorkspaces = appUser.getPlant2Workspace().get(nodeId);
				if (plantWorkspaces==null) {
					plantWorkspaces = new ArrayList<Integer>();
					appUser.getPlant2Workspace().put(nodeId, plantWorkspaces);
				}
				plantWorkspaces.add(ws.getId());
			}
			break;
			case LOCATION: {
				customerDBManager.insertUser2LocationWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> locationWorkspaces = appUser.getLocation2Workspace().get(nodeId);
				if (locationWorkspaces==null) {
					locationWorkspaces = new ArrayList<Integer>();
					appUser.getLocation2Workspace().put(nodeId, locationWorkspaces);
				}
				locationWorkspaces.add(ws.getId());
			}
			break;
			case ASSET_READABLE: {
				customerDBManager.insertUser2AssetReadableWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> assetReadableWorkspaces = appUser.getAssetReadable2Workspace().get(nodeId);
				if (assetReadableWorkspaces==null) {
					assetReadableWorkspaces = new ArrayList<Integer>();
					appUser.getAssetReadable2Workspace().put(nodeId, assetReadableWorkspaces);
				}
				assetReadableWorkspaces.add(ws.getId());
			}
			break;
			case POINT_OF_MEASURE: {
				customerDBManager.insertUser2PointOfMeasureWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> pointOfMeasureWorkspaces = appUser.getPointOfMeasure2Workspace().get(nodeId);
				if (pointOfMeasureWorkspaces==null) {
					pointOfMeasureWorkspaces = new ArrayList<Integer>();
					appUser.getPointOfMeasure2Workspace().put(nodeId, pointOfMeasureWorkspaces);
				}
				pointOfMeasureWorkspaces.add(ws.getId());
			}
			break;
			case DYNAMIC_POINT_OF_MEASURE: {
				customerDBManager.insertUser2DynamicPointOfMeasureWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> dynamicPointOfMeasureWorkspaces = appUser.getDynamicPointOfMeasure2Workspace().get(nodeId);
				if (dynamicPointOfMeasureWorkspaces==null) {
					dynamicPointOfMeasureWorkspaces = new ArrayList<Integer>();
					appUser.getDynamicPointOfMeasure2Workspace().put(nodeId, dynamicPointOfMeasureWorkspaces);
				}
				dynamicPointOfMeasureWorkspaces.add(ws.getId());
			}
			break;
			case DYNAMIC_POINT_OF_MEASURE_PARAMETER: {
				customerDBManager.insertUser2DynamicPointOfMeasureParameter(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> dynamicPointOfMeasureDynParameterWorkspaces = appUser.getDynamicPointOfMeasureParameter2Workspace().get(nodeId);
				if (dynamicPointOfMeasureDynParameterWorkspaces==null) {
					dynamicPointOfMeasureDynParameterWorkspaces = new ArrayList<Integer>();
					appUser.getDynamicPointOfMeasureParameter2Workspace().put(nodeId, dynamicPointOfMeasureDynParameterWorkspaces);
				}
				dynamicPointOfMeasureDynParameterWorkspaces.add(ws.getId());
			}
			break;
			case STATIC_POINT_OF_MEASURE: {
				customerDBManager.insertUser2StaticPointOfMeasureWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> staticPointOfMeasureWorkspaces = appUser.getStaticPointOfMeasure2Workspace().get(nodeId);
				if (staticPointOfMeasureWorkspaces==null) {
					staticPointOfMeasureWorkspaces = new ArrayList<Integer>();
					appUser.getStaticPointOfMeasure2Workspace().put(nodeId, staticPointOfMeasureWorkspaces);
				}
				staticPointOfMeasureWorkspaces.add(ws.getId());
			}
			break;
			default:
			break;
			}
			Map<Integer,UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
			int lockId = ws.getId();
			try {
				((IMap) id2UserWorkspaceMap).lock(lockId);
				id2UserWorkspaceMap.put(ws.getId(), ws);
			} finally {
				((IMap) id2UserWorkspaceMap).unlock(lockId);
			}
		} else {
			Map<Integer,UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
			try {
				((IMap) id2UserWorkspaceMap).lock(workspaceId);

				ws = id2UserWorkspaceMap.get(workspaceId);
				if (ws!=null) {
					ws.setName(workspaceName);
					ws.setSortOrder(sortOrder);
					ws.setLayoutJson(layoutJson);
					customerDBManager.updateWorkspace(ws);
					id2UserWorkspaceMap.replace(ws.getId(), ws);
				}
			} finally {
				((IMap) id2UserWorkspaceMap).unlock(workspaceId);
			}
		}
		return getWidgetsConfigJSON(ws);
	}

	public synchronized JSONObject saveWorkspaceWidget(AppUser appUser, Integer workspaceId, Integer widgetId, Constants.TypeWidget typeWidget, String widgetJson) throws InvalidArgumentException {
		UserWorkspaceWidget widget = null;

		if (widgetId == 0) {//new
			widget = new UserWorkspaceWidget(customerId, widgetId, workspaceId, typeWidget, widgetJson);
			customerDBManager.insertWorkspaceWidget(widget);
			Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidgetMap = customerDataContainer.getUserWorkspaceWidgetMap();
			int lockId = widget.getId();
			try {
				((IMap) id2UserWorkspaceWidgetMap).lock(lockId);
				id2UserWorkspaceWidgetMap.put(widget.getId(), widget);
			} finally {
				((IMap) id2UserWorkspaceWidgetMap).unlock(lockId);
			}

			Map<Integer, UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
			lockId = workspaceId;
			try {
				((IMap) id2UserWorkspaceMap).lock(lockId);
				UserWorkspace ws = id2UserWorkspaceMap.get(workspaceId);
				ws.addUserWorkspaceWidgetId(widget.getId());
				id2UserWorkspaceMap.replace(ws.getId(), ws);
			} finally {
				((IMap) id2UserWorkspaceMap).unlock(lockId);
			}
		} else {
			Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidgetMap = customerDataContainer.getUserWorkspaceWidgetMap();
			try {
				((IMap) id2UserWorkspaceWidgetMap).lock(widgetId);
				widget = id2UserWorkspaceWidgetMap.get(widgetId);
				if (widget!=null) {
					widget.setWidgetJson(widgetJson);
					widget.setTypeWidget(typeWidget);
					customerDBManager.updateWorkspaceWidget(widget);
					id2UserWorkspaceWidgetMap.replace(widget.getId(), widget);
				} else {
					logger.error("Widget id not found: "+widgetId);
				}
			} finally {
				((IMap) id2UserWorkspaceWidgetMap).unlock(widgetId);
			}
		}
		try {
			return widget.toJson();
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			return null;
		}
	}

	public boolean saveSearches(AppUser appUser, String searches) throws SQLException, NamingException {
		Map<Integer, User> id2UserMap = customerDataContainer.getUserMap();
		User user = getUserById(appUser.getCustomerUserId());
		user.setSearches(searches);
		appUser.setSearches(searches);
		LaunchProcess.getMemoryMgr().replaceLoggedUser(appUser);

		int lockId = user.getId();
		try {
			((IMap) id2UserMap).lock(lockId);
			id2UserMap.replace(user.getId(), user);
		} finally {
			((IMap) id2UserMap).unlock(lockId);
		}

		return customerDBManager.updateUser(user);
	}

	public synchronized boolean removeWidget(AppUser appUser, Integer workspaceId, Integer widgetId) {
		if (customerDBManager.removeWorkspaceWidget(widgetId)) {
			Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidgetMap = customerDataContainer.getUserWorkspaceWidgetMap();
			int lockId = widgetId;
			try {
				((IMap) id2UserWorkspaceWidgetMap).lock(lockId);
				id2UserWorkspaceWidgetMap.remove(widgetId);
			} finally {
				((IMap) id2UserWorkspaceWidgetMap).unlock(lockId);
			}

			Map<Integer, UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
			try {
				((IMap) id2UserWorkspaceMap).lock(workspaceId);
				UserWorkspace ws = id2UserWorkspaceMap.get(workspaceId);
				ws.removeUserWorkspaceWidgetId(widgetId);
				id2UserWorkspaceMap.replace(ws.getId(), ws);
			} finally {
				((IMap) id2UserWorkspaceMap).unlock(workspaceId);
			}
			return true;
		}
		return false;
	}

}
