package com.lordalio.sysitems.customer.data;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.user.UserWorkspace;
import com.lordalio.sysitems.user.UserWorkspaceWidget;
import com.lordalio.sysitems.utils.Constants;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Builds the workspace and widget JSON sent to the client from the customer's data in
 * customerDataContainer, including generated default workspaces. Default workspace ids are
 * negative: -1 plant, -2 location, -3 to -5 asset, -6 and -7 point of measure, -8 and -9 dynamic
 * point.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

	private static Logger logger = Logger.getLogger(CustomerDataManager.class);

	private CustomerDataContainer customerDataContainer;	


	/**
	 *
	 * Counts the non-overlapping occurrences of findStr in string.
	 * @param findStr
	 * @param string
	 * @return
	 */
	private int countOccurrences(String findStr, String string) {
		int lastIndex = 0;
		int count = 0;
		while (lastIndex != -1) {
			lastIndex = string.indexOf(findStr, lastIndex);
			if (lastIndex != -1) {
				count++;
				lastIndex += findStr.length();
			}
		}
		return count;
	}


	// ---------------------------------------------------------
	// - Dashboard Specification Methods			       		 -
	// ---------------------------------------------------------
	/**
	 *
	 * Create a JSON string of the workspaces to send to client.
	 * @param defaultPlantWorkSpaces
	 * @param workSpacesIdList
	 * @return
	 */
	private JSONArray getWorkspacesJSON(List<UserWorkspace> defaultPlantWorkSpaces, List<Integer> workSpacesIdList ) {
		// Collects the defaults and the user's workspaces into one list to be sorted.
		List<UserWorkspace> workSpaces = new ArrayList<UserWorkspace>();
		workSpaces.addAll(defaultPlantWorkSpaces);
		// A null id list yields only the default workspaces.
		if (workSpacesIdList != null ) {
			for (Integer workSpaceId : workSpacesIdList) {
				// Each id is looked up and added as returned, so an id listed twice gives that
				// workspace twice.
				UserWorkspace userWorkspace = getUserWorkspaceById(workSpaceId);
				workSpaces.add(userWorkspace);
			}
		}
		// Default workspaces and the user's own are sorted together by UserWorkspace's natural
		// order. The copy made above keeps the caller's default list from being reordered.
		Collections.sort(workSpaces);
		JSONArray array = new JSONArray();
		for (UserWorkspace userWorkspace : workSpaces) {
			array.add(userWorkspace.toJson());
		}
		return array;
	}


	/**
	 *
	 * Gets the list of workspaces associated to a particular location.
	 * @param locationId
	 * @return
	 */
	public JSONArray getLocationWorkspaces( List<Integer> workSpacesIdList, Integer locationId) {
		List<UserWorkspace> defaultLocationWorkSpaces = getDefaultLocationWorkSpaces(locationId,false);
		return getWorkspacesJSON(defaultLocationWorkSpaces, workSpacesIdList);
	}



	/**
	 *
	 * Gets the list of workspaces associated to a particular Asset readable.
	 *
	 * @param assetId
	 * @return
	 */
	public JSONArray getAssetReadableWorkspaces( List<Integer> workSpacesIdList, Integer assetId) {
		List<UserWorkspace> defaultAssetRedableWorkSpaces = getDefaultAssetReadableWorkspaces(assetId,false);
		return getWorkspacesJSON(defaultAssetRedableWorkSpaces, workSpacesIdList);
	}



	/**
	 *
	 * Gets the list of workspaces associated to a particular Point of measure
	 *
	 * @param pointOfMeasureId
	 * @return
	 */
	public JSONArray getPointOfMeasureWorkspaces( List<Integer> workSpacesIdList, Integer pointOfMeasureId) {
		List<UserWorkspace> defaultPointOfMeasureWorkSpaces = getDefaultPointOfMeasureWorkspaces(pointOfMeasureId,false);
		return getWorkspacesJSON(defaultPointOfMeasureWorkSpaces, workSpacesIdList);
	}


	/**
	 *
	 * Gets the list of workspaces associated to a particular Dynamic Point of measure.
	 * @param dynamicPointOfMeasureId
	 * @return
	 */
	public JSONArray getDynamicPointOfMeasureWorkspaces( List<Integer> workSpacesIdList, Integer dynamicPointOfMeasureId) {
		List<UserWorkspace> defaultPointOfMeasureDynamicWorkSpaces = getDefaultPointOfMeasureDynamicWorkspaces(dynamicPointOfMeasureId,false);
		return getWorkspacesJSON(defaultPointOfMeasureDynamicWorkSpaces, workSpacesIdList);
	}

	/**
	 *
	 * Gets the list of workspaces associated to a particular static point of measure.
	 * @param staticPointOfMeasureId
	 * @return
	 */
	public JSONArray getStaticPointOfMeasureWorkspaces( List<Integer> workSpacesIdList, Integer staticPointOfMeasureId) {
		List<UserWorkspace> defaultPointOfMeasureStaticWorkSpaces = getDefaultPointOfMeasureStaticWorkspaces(staticPointOfMeasureId,false);
		return getWorkspacesJSON(defaultPointOfMeasureStaticWorkSpaces, workSpacesIdList);
	}



	/**
	 *
	 * Gets the list of workspaces associated to a particular dynamic point of measure parameter.
	 * @param  dynamicPointOfMeasureParameterId
	 * @return
	 */
	public JSONArray getDynamicPointOfMeasureParameterWorkspaces( List<Integer> workSpacesIdList, Integer dynamicPointOfMeasureParameterId) {
		List<UserWorkspace> defaultPointOfMeasureDynamicParameterWorkSpaces = getDefaultPointOfMeasureDynamicParameterWorkspaces(dynamicPointOfMeasureParameterId,false);
		return getWorkspacesJSON(defaultPointOfMeasureDynamicParameterWorkSpaces, workSpacesIdList);
	}






	// ---------------------------------------------------------
	// - Widget Configuration Methods			       		 -
	// ---------------------------------------------------------

	/**
	 *
	 * Get the user workspace json object and widgets list.
	 * @param uws
	 * @return
	 */
	public JSONObject getWidgetsConfigJSON(UserWorkspace uws) {
		Set<Integer> uwsWidgetIdList = uws.getUserWorkspaceWidgetIdList();
		JSONArray array = new JSONArray();
		for (Integer wId : uwsWidgetIdList) {
			UserWorkspaceWidget userWorkspaceWidget = getUserWorkspaceWidgetById(wId);
			// Any exception while building one widget's JSON, including a null widget, is logged
			// and that widget is left out. The workspace is still returned with the rest.
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}
		JSONObject obj = uws.toJson();		
		obj.put("widgets",array);
		return obj;
	}


	/**
	 *
	 * Gets the default plant workspace as JSON, with one alarm widget per location of the plant.
	 * @param plantId
	 * @return
	 */
	public JSONObject getDefaultPlantWidgetsJSON(Integer plantId) {
		Plant plant = getPlantManager().find(plantId);
		// A plant with no locations gives a layout for zero widgets and an empty widgets array.
		int numWidgets = plant.getLocationIdList().size();
		JSONObject obj = getLayoutByNum(numWidgets);
		obj.put("icon", "gauge");
		obj.put("configOptions", false);
		UserWorkspace wsPlant = new UserWorkspace(customerId,-1,plant.getName(),-1,obj.toJSONString());
		Set<Integer> locationIdList = plant.getLocationIdList();
		List<Location> plantLocations = new ArrayList<Location>();
		for (Integer locId : locationIdList) {
			Location loc = getLocationById(locId);
			plantLocations.add(loc);
		}
		// Sorted so the widgets, and the 1-based positions passed to IntToLetters, follow
		// Location's natural order rather than the set's iteration order.
		Collections.sort(plantLocations);
		int totalWidgets = 0;
		JSONArray array = new JSONArray();
		for (Location loc : plantLocations) {
			// default widgets use the negated item id
			int widgetId = loc.getId() * -1;
			JSONObject config = new JSONObject();
			config.put("itemId", loc.getId());
			String widgetJSON = getDefaultWidgetJSON(config, widgetId, loc.getName(),IntToLetters(totalWidgets+1));
			UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, -1, Constants.TypeWidget.ALARM, widgetJSON);
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			// Counted outside the try, so a widget whose JSON fails still uses up its position,
			// and the next widget keeps its own layout letter.
			totalWidgets++;
		}
		JSONObject ws = wsPlant.toJson();
		ws.put("widgets",array);
		return ws;
	}



	// -----------------------------------------
	// -     Default Screen Methods            -
	// -----------------------------------------


	/**
	 *
	 * Adds the layout id and the widget name to the widget configuration and returns it as JSON string.
	 * @param config
	 * @param widgetId
	 * @param widgetName
	 * @param layoutId
	 * @return
	 */
	private String getDefaultWidgetJSON(JSONObject config, int widgetId, String widgetName, String layoutId) {
		// Writes into the given config, so any existing layout or name keys in it are overwritten.
		config.put("layout", layoutId);
		config.put("name", widgetName);
		return config.toString();
	}


	/**
	 *
	 * Gets the default workspace of a location as JSON, with a single alarm widget.
	 * @param locationId
	 * @return
	 */
	public JSONObject getDefaultLocationWidgetsJSON(Integer locationId) {
		Location loc = getLocationById(locationId);
		int numWidgets = 1;
		JSONObject obj = getLayoutByNum(numWidgets);
		obj.put("icon","gauge");
		obj.put("configOptions", false);
		UserWorkspace wsLocation = new UserWorkspace(customerId,-2,loc.getName(),-1,obj.toJSONString());
		// Same negated-id rule as the plant widgets: location 12 gives widget -12.
		int widgetId = loc.getId() * -1;
		JSONObject config = new JSONObject();
		config.put("itemId", loc.getId());
		String widgetJSON = getDefaultWidgetJSON(config,widgetId, loc.getName(),IntToLetters(1));
		UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, -2, Constants.TypeWidget.ALARM, widgetJSON);
		JSONArray array = new JSONArray();
		try {
			array.add(userWorkspaceWidget.toJson());
		}catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		JSONObject ws = wsLocation.toJson();
		ws.put("widgets",array);
		return ws;
	}


	/**
	 *
	 * Gets the default workspace of an asset readable as JSON: MPM (-5), static trends (-4)
	 * or dynamic trends (-3).
	 * @param assetId
	 * @param workspaceId
	 * @return
	 */
	public JSONObject getDefaultAssetreadableWidgetsJSON(Integer assetId, Integer workspaceId) {
		AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
		JSONArray array = null;
		JSONObject obj = null;
		UserWorkspace ws = null;
		// Unboxing a null workspaceId throws NullPointerException before any case runs.
		switch (workspaceId){
		case -5:
		{
			// Components are resolved through the container's asset map.
			List<AssetReadable> componentList = assetReadable.getComponents(customerDataContainer.getAssetReadableMap());
			// An asset with no components gets one MPM widget for itself; otherwise it gets one
			// widget per leaf of its component tree.
			if (componentList.isEmpty()) {
				List<AssetReadable> l = new ArrayList<AssetReadable>();
				l.add(assetReadable);
				array = getDefaultComponentMPMWidgets(l, workspaceId);
			}else {
				List<AssetReadable> lastComponentList = getDefaultComponentByComponents(componentList);
				array = getDefaultComponentMPMWidgets(lastComponentList, workspaceId);
			}
			obj = getLayoutByNum(array.size());
			obj.put("icon", "icmatrix3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,-5,"MPM",-1,obj.toJSONString());
			break;
		}
		case -4:
		{
			List<PointOfMeasureStatic> staticPointList = getStaticPointsByAssetReadable(assetReadable);
			array = getDefaultStaticPointTrendWidgets(staticPointList, workspaceId, assetReadable.getAssetReadableId());
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrendsta3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,-4,"StatTrends",-2,obj.toJSONString());
			break;
		}
		case -3:
		{
			List<PointOfMeasureDynamic> dynamicPointList = getDynamicPointsByAssetReadable(assetReadable);
			// keep at most the first 16 dynamic points
			if (dynamicPointList.size() > 15) {
				// Sorting happens only when trimming, so a list of 15 or fewer points keeps the
				// order flattenList gave it. With exactly 16 points the list is sorted but nothing
				// is dropped.
				Collections.sort(dynamicPointList);
				// subList is a view of the full list; the copy keeps the trimmed list separate
				// from it.
				dynamicPointList = new ArrayList<PointOfMeasureDynamic>(dynamicPointList.subList(0, 16));
			}
			array = getDefaultDynamicPointTrendWidgets(dynamicPointList, workspaceId, assetReadable.getAssetReadableId());
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrenddin3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,-3,"DynTrends",-3,obj.toJSONString());
			break;
		}
		default:
			break;
		}
		// workspaceId must be -5, -4 or -3, since only those cases set ws and array.
		JSONObject wsJson = ws.toJson();
		wsJson.put("widgets", array);
		return wsJson;
	}


	/**
	 *
	 * Gets the default workspace of a point of measure as JSON: static trends (-7)
	 * or dynamic trends (-6).
	 * @param pointOfMeasureId
	 * @param workspaceId
	 * @return
	 */
	public JSONObject getDefaultPointOfMeasureWidgetsJSON(Integer pointOfMeasureId, Integer workspaceId) {
		PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
		JSONArray array = null;
		JSONObject obj = null;
		UserWorkspace ws = null;
		switch (workspaceId){
		case -7:
		{
			List<PointOfMeasureStatic> staticPointList = getStaticPointsByPointOfMeasure(pointOfMeasure);
			array = getDefaultStaticPointTrendWidgets(staticPointList, workspaceId, pointOfMeasure.getAssetReadable());
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrendsta3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,-7,"StatTrends",-1,obj.toJSONString());
			break;
		}
		case -6:
		{
			List<PointOfMeasureDynamic> dynamicPointList = getDynamicPointsByPointOfMeasure(pointOfMeasure);
			array = getDefaultDynamicPointTrendWidgets(dynamicPointList, workspaceId, pointOfMeasure.getAssetReadable());
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrenddin3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,-6,"DynTrends",-2,obj.toJSONString());
			break;
		}
		default:
			break;
		}
		// workspaceId must be -7 or -6, since only those cases set ws and array.
		JSONObject pomJson = ws.toJson();
		pomJson.put("widgets", array);
		return pomJson;
	}




	/**
	 * Returns the leaves of the component tree, depth first in list order. A component with no
	 * subcomponents is kept; any other is replaced by its own leaves. For children B and C, where
	 * C has child D, the result is B, D.
	 */
	private List<AssetReadable> getDefaultComponentByComponents(List<AssetReadable> componentList) {
		List<AssetReadable> returnList =new ArrayList<AssetReadable>();
		for (AssetReadable ar : componentList) {
			List<AssetReadable> arList = ar.getComponents(customerDataContainer.getAssetReadableMap());
			if (arList.isEmpty()) {
				returnList.add(ar);
			}else {
				List<AssetReadable> returnList2 = getDefaultComponentByComponents(arList);
				if (!returnList2.isEmpty()) {
					returnList.addAll(returnList2);
				}
			}
		}
		return returnList;
	}


	private JSONArray getDefaultComponentMPMWidgets(List<AssetReadable> componentList, Integer workspaceId ) {
		int totalWidgets = 0;
		JSONArray array = new JSONArray();
		for (AssetReadable ar : componentList) {
			// Default widget ids are the negated item ids, so asset readable 7 gives widget -7.
			int widgetId = ar.getAssetReadableId() * -1;
			JSONObject config = new JSONObject();
			config.put("assetReadableId", ar.getAssetReadableId());
			String widgetJSON = getDefaultWidgetJSON(config,widgetId, ar.getName(),IntToLetters(totalWidgets+1));
			UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, workspaceId, Constants.TypeWidget.MPM, widgetJSON);
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			totalWidgets++;
		}
		return array;
	}


	public void flattenAssetReadable(AssetReadable assetReadable) {
		List<AssetReadable> components = new ArrayList<AssetReadable>();
		List<PointOfMeasure> pointsOfMeasure= new ArrayList<PointOfMeasure>();
		List<PointOfMeasureStatic> pointsOfMeasureStatic= new ArrayList<PointOfMeasureStatic>();
		List<PointOfMeasureDynamic> pointsOfMeasureDynamic= new ArrayList<PointOfMeasureDynamic>();
		List<PointOfMeasureDynParam> pointsOfMeasureDynamicParam= new ArrayList<PointOfMeasureDynParam>();
		assetReadable.flattenList(customerDataContainer.getAssetReadableMap(), 
				customerDataContainer.getPointOfMeasureMap(), 
				customerDataContainer.getPointOfMeasureStaticMap(), 
				customerDataContainer.getPointOfMeasureDynamicMap(), 
				customerDataContainer.getPointOfMeasureDynParamMap(), 
				components, 
				pointsOfMeasure, 
				pointsOfMeasureStatic, 
				pointsOfMeasureDynamic, 
				pointsOfMeasureDynamicParam);
	}

	/**
	 * Only the dynamic map and list are passed, and the static and parameter slots are null. The
	 * components and points-of-measure lists are filled by the call and then dropped.
	 */
	private List<PointOfMeasureDynamic> getDynamicPointsByAssetReadable(AssetReadable assetReadable) {
		List<AssetReadable> components = new ArrayList<AssetReadable>();
		List<PointOfMeasure> pointsOfMeasure = new ArrayList<PointOfMeasure>();
		List<PointOfMeasureDynamic> pointsOfMeasureDynamic = new ArrayList<PointOfMeasureDynamic>();
		assetReadable.flattenList(customerDataContainer.getAssetReadableMap(), 
				customerDataContainer.getPointOfMeasureMap(), 
				null, 
				customerDataContainer.getPointOfMeasureDynamicMap(), 
				null, 
				components, 
				pointsOfMeasure, 
				null, 
				pointsOfMeasureDynamic, 
				null);
		return pointsOfMeasureDynamic;
	}

	/**
	 * PointOfMeasure.flattenList takes six arguments. Here the dynamic map goes second and the
	 * result list fifth; the static variant below uses first and fourth.
	 */
	private List<PointOfMeasureDynamic> getDynamicPointsByPointOfMeasure(PointOfMeasure pointOfMeasure) {
		List<PointOfMeasureDynamic> pointsOfMeasureDynamic = new ArrayList<PointOfMeasureDynamic>();
		pointOfMeasure.flattenList(null, 
				customerDataContainer.getPointOfMeasureDynamicMap(), 
				null, 
				null, 
				pointsOfMeasureDynamic,
				null);
		return pointsOfMeasureDynamic;
	}

	private List<PointOfMeasureStatic> getStaticPointsByAssetReadable(AssetReadable assetReadable) {
		List<AssetReadable> components = new ArrayList<AssetReadable>();
		List<PointOfMeasure> pointsOfMeasure = new ArrayList<PointOfMeasure>();
		List<PointOfMeasureStatic> pointsOfMeasureStatic = new ArrayList<PointOfMeasureStatic>();
		assetReadable.flattenList(customerDataContainer.getAssetReadableMap(),
				customerDataContainer.getPointOfMeasureMap(), 
				customerDataContainer.getPointOfMeasureStaticMap(), 
				null,
				null,
				components, 
				pointsOfMeasure, 
				pointsOfMeasureStatic, 
				null, 
				null);
		return pointsOfMeasureStatic;
	}

	private List<PointOfMeasureStatic> getStaticPointsByPointOfMeasure(PointOfMeasure pointOfMeasure) {
		List<PointOfMeasureStatic> pointsOfMeasureStatic = new ArrayList<PointOfMeasureStatic>();
		pointOfMeasure.flattenList(customerDataContainer.getPointOfMeasureStaticMap(), 
				null, 
				null, 
				pointsOfMeasureStatic,
				null, 
				null);
		return pointsOfMeasureStatic;
	}

	private JSONArray getDefaultDynamicPointTrendWidgets(List<PointOfMeasureDynamic> dynamicPointList, int workspaceId, int assetReadableId) {
		int totalWidgets = 0;
		AssetReadable ar = getAssetReadableByAssetReadableId(assetReadableId);
		// If ar is null or getName throws, prefixName stays empty and names start with a slash.
		// Asset Pump1, point Bearing and dynamic point Vel give Pump1/Bearing/Vel, otherwise
		// /Bearing/Vel. A failing lookup on the line above is not caught.
		String prefixName = "";
		try {
			prefixName = ar.getName();
		}catch (Exception e) {}
		JSONArray array = new JSONArray();
		for (PointOfMeasureDynamic dp : dynamicPointList) {
			int widgetId = dp.getId() * -1;
			PointOfMeasure pom = getPointOfMeasureById(dp.getPointOfMeasure());
			JSONObject config = new JSONObject();
			config.put("assetReadableId", assetReadableId);
			// Dynamic trend widgets also carry the point of measure id; static ones below do not.
			config.put("pointOfMeasureId",dp.getPointOfMeasure());
			config.put("dynPointOfMeasureId",dp.getId());
			String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+pom.getName()+"/"+dp.getName(),IntToLetters(totalWidgets+1));			
			UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, workspaceId, Constants.TypeWidget.TREND, widgetJSON);
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			totalWidgets++;
		}
		return array;
	}

	private JSONArray getDefaultStaticPointTrendWidgets(List<PointOfMeasureStatic> staticPointList, int workspaceId, int assetReadableId) {
		int totalWidgets = 0;
		// Here the asset lookup is inside the try as well, so any failure only leaves the prefix
		// empty.
		String prefixName = "";
		try {
			AssetReadable ar = getAssetReadableByAssetReadableId(assetReadableId);
			prefixName = ar.getName();
		}catch (Exception e) {}

		JSONArray array = new JSONArray();
		for (PointOfMeasureStatic sp : staticPointList) {
			int widgetId = sp.getId() * -1;
			PointOfMeasure pom = getPointOfMeasureById(sp.getPointOfMeasure());
			JSONObject config = new JSONObject();
			config.put("assetReadableId", assetReadableId);
			config.put("staticPointOfMeasureId", sp.getId());
			String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+pom.getName()+"/"+sp.getName(),IntToLetters(totalWidgets+1));			
			UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, workspaceId, Constants.TypeWidget.TREND, widgetJSON);
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			totalWidgets++;
		}
		return array;
	}


	public JSONObject getDefaultPointOfMeasureDynamicWidgetsJSON(Integer pointOfMeasureDynamicId, Integer workspaceId) {
		String prefixName = "";
		PointOfMeasureDynamic  pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
		// If any lookup fails, the prefix stays empty; otherwise it reads asset/point, e.g.
		// Pump1/Bearing.
		try{
			PointOfMeasure pom = getPointOfMeasureById(pointOfMeasureDynamic.getPointOfMeasure());
			AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
			prefixName = ar.getName()+"/"+pom.getName();
		}catch (Exception e) {}

		JSONArray array = null;
		JSONObject obj = null;
		UserWorkspace ws = null;
		switch (workspaceId){
		case -8:
		{
			array = getDefaultDynamicPointWFSpecWidgets(pointOfMeasureDynamic, workspaceId, prefixName );
			obj = getLayoutByNum(array.size());
			obj.put("icon", "icwaveform3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,-8,"WaveFormSpectrum",-2,obj.toJSONString());
			break;
		}
		case -9:
		{
			List<PointOfMeasureDynParam> pointOfMeasureDynParamList = getPointOfMeasureDynParamByPointOfMeasureDynamic(pointOfMeasureDynamic);
			// Only the -9 names include the dynamic point: parameter RMS becomes
			// Pump1/Bearing/Vel/RMS, while -8 receives just Pump1/Bearing.
			prefixName += "/"+pointOfMeasureDynamic.getName();
			array = getDefaultPointOfMeasureDynParamTrendWidgets(pointOfMeasureDynParamList, workspaceId, prefixName);
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrenddin3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,-9,"DynTrends",-1,obj.toJSONString());
			break;
		}
		}
		// workspaceId must be -8 or -9, since only those cases set ws and array.
		JSONObject pomJson = ws.toJson();
		pomJson.put("widgets", array);
		return pomJson;
	}




	private JSONArray getDefaultPointOfMeasureDynParamTrendWidgets(List<PointOfMeasureDynParam> pointOfMeasureDynParamList,
			Integer workspaceId, String prefixName) {
		int totalWidgets = 0;
		JSONArray array = new JSONArray();
		// Each name is the prefix plus the parameter name, and ids follow the same negation rule.
		for (PointOfMeasureDynParam dynParam : pointOfMeasureDynParamList) {
			int widgetId = dynParam.getId() * -1;
			JSONObject config = new JSONObject();
			config.put("dynParamId", dynParam.getId());		
			String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+dynParam.getName(),IntToLetters(totalWidgets+1));			
			UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, workspaceId, Constants.TypeWidget.TREND, widgetJSON);
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			totalWidgets++;
		}
		return array;
	}


}
