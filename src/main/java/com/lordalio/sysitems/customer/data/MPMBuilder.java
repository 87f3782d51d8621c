/*
 * Turns one asset and one of its readings into a JSON grid. A nested header tree of components,
 * points of measure and dynamic points forms the columns, parameter names form the rows, and
 * measured values fill the cells. getMPM is the only public method and it fixes the order of work.
 * Headers are built first, which reserves their ids and fills the column and header maps. The
 * reading is then walked along the same asset tree to collect dynamic parameters with their values
 * and to stamp alarm states onto those header objects. Rows are named next, and cells are emitted
 * by looking up column and row ids in the shared maps; static points add their own columns, rows
 * and cells afterwards.
 */
package com.lordalio.sysitems.customer.data;

import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.measurement.Unit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MPMBuilder {
	
	/**
	 * Key of the root asset in arMap; getMPM dereferences the lookup at once, so it must be
	 * present.
	 */
	private int assetId;
	/**
	 * Key of the reading in readingAssetMap; with no entry there, headers are still built but no
	 * values, alarm states or date are produced.
	 */
	private int readingId;
	private Map<Integer, AssetReadable> arMap;
	private Map<Integer, PointOfMeasure> pointOfMeasureMap;
	private Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap;
	private Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap;
	private Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap;
	private Map<Integer, ReadingAsset> readingAssetMap;
	private Map<Integer, ReadingPointOfMeasure> readingPointOfMeasureMap;
	private Map<Integer, ReadingPointOfMeasureDynamic> readingPointOfMeasureDynamicMap;
	private Map<Integer, ReadingPointOfMeasureStatic> readingPointOfMeasureStaticMap;
	private Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap;
	private Map<Integer, Unit> unitMap;
	
	/**
	 * Filled by getMPMHeaders. A dynamic point id as a string gives its column id; a
	 * point-of-measure id followed by ST or STVALS gives its Process Parameter or Value column id.
	 */
	private HashMap<String, String> detPointId2ColName;
	/**
	 * Parameter name to row id, so equally named parameters of different dynamic points share one
	 * row.
	 */
	private HashMap<String, String> paramName2RowName;
	/**
	 * Every id handed out so far, header and row ids alike; getUniqueId searches it linearly.
	 */
	private ArrayList<String> rowNames;
	/**
	 * These header maps let the later reading walk add an alarmState to a header object after the
	 * tree has been built.
	 */
	private HashMap<Integer, JSONObject> assetReadableId2Header;
	private HashMap<Integer, JSONObject> pointOfMeasureId2Header;
	private HashMap<Integer, JSONObject> pointOfMeasureDynamicId2Header;
	
	public MPMBuilder(int assetId,int readingId, Map<Integer, AssetReadable> arMap,
			Map<Integer, PointOfMeasure> pointOfMeasureMap, Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap,
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap,
			Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap,
			Map<Integer, ReadingAsset> readingAssetMap,
			Map<Integer, ReadingPointOfMeasure> readingPointOfMeasureMap,
			Map<Integer, ReadingPointOfMeasureDynamic> readingPointOfMeasureDynamicMap,
			Map<Integer, ReadingPointOfMeasureStatic> readingPointOfMeasureStaticMap,
			Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap,
			Map<Integer, Unit> unitMap) {
		// The maps are kept by reference. The reading walk later changes sort orders on dynamic
		// points and parameters held in them, so the caller sees those changes too.
		this.readingId=readingId;
		this.assetId=assetId;
		this.arMap=arMap;
		this.pointOfMeasureMap = pointOfMeasureMap;
		this.pointOfMeasureStaticMap = pointOfMeasureStaticMap;
		this.pointOfMeasureDynamicMap = pointOfMeasureDynamicMap;
		this.pointOfMeasureDynParamMap = pointOfMeasureDynParamMap;
		this.readingAssetMap = readingAssetMap;
		this.readingPointOfMeasureMap = readingPointOfMeasureMap;
		this.readingPointOfMeasureDynamicMap = readingPointOfMeasureDynamicMap;
		this.readingPointOfMeasureStaticMap = readingPointOfMeasureStaticMap;
		this.readingPointOfMeasureDynParamMap = readingPointOfMeasureDynParamMap;
		this.detPointId2ColName = new HashMap<String, String>();
		this.paramName2RowName = new HashMap<String, String>();
		this.rowNames = new ArrayList<String>();
		this.unitMap = unitMap;
		this.assetReadableId2Header = new HashMap<Integer, JSONObject>();
		this.pointOfMeasureId2Header = new HashMap<Integer, JSONObject>();
		this.pointOfMeasureDynamicId2Header = new HashMap<Integer, JSONObject>();
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getMPM() {
		AssetReadable ar = arMap.get(assetId);
		JSONObject objArHeader = new JSONObject();
		objArHeader.put("name",ar.getName());
		objArHeader.put("id","id");
		// Registered before the header walk so that getMPMRows can find the root header and put
		// its alarm state on it.
		assetReadableId2Header.put(ar.getAssetReadableId(), objArHeader);
		objArHeader.put("headers",getMPMHeaders(ar,"hd"	+ ar.getAssetId()));
		
		JSONArray headers = new JSONArray();
		headers.add(objArHeader);

		// Must run after getMPMHeaders: it needs the header maps for alarm states, and it changes
		// the sort orders that the header ids were built from.
		Map<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam> dynParams = getMPMRows(ar);
		
		// Names are taken in sorted key order and deduplicated, keeping the first occurrence.
		// Parameters whose reading value is null still get a row here, though getMPMData emits no
		// cell for them.
		List<PointOfMeasureDynParam> params = new ArrayList<PointOfMeasureDynParam>(dynParams.keySet());
		Collections.sort(params);
		List<String> dynParamNames = new ArrayList<String>();
		for (PointOfMeasureDynParam param : params) {
			if(!dynParamNames.contains(param.getName())){
				dynParamNames.add(param.getName());
			}
		}
		
		JSONArray rows = new JSONArray();
		int rowCount = 0;
		for (String name : dynParamNames) {
			rowCount++;
			JSONObject obj = new JSONObject();
			obj.put("name",name);
			// Row ids are id1, id2 and so on, lengthened by getUniqueId when already taken.
			String id = this.getUniqueId("id"+ rowCount);
			obj.put("id",id);
			paramName2RowName.put(name, id);
			rows.add(obj);
		}
		
		// Runs before static names are mapped below, so a static point sharing a parameter's name
		// cannot move that parameter's cells.
		JSONArray data = getMPMData(dynParams);
		Map<PointOfMeasureStatic,ReadingPointOfMeasureStatic> pomStats = getMPMRowsStats(ar);
		List<PointOfMeasureStatic> stats = new ArrayList<PointOfMeasureStatic>(pomStats.keySet());
		Collections.sort(stats);
		List<String> statsNames = new ArrayList<String>();
		for (PointOfMeasureStatic sp : stats) {
			if(!statsNames.contains(sp.getName())){
				statsNames.add(sp.getName());
			}
		}
		// Static names share row positions with the dynamic rows from the top: the n-th distinct
		// static name maps to the plain id n, replacing any earlier mapping for that name.
		rowCount = 0;
		for (String name : statsNames) {
			rowCount++;
			String id = "id" + rowCount;
			paramName2RowName.put(name, id);
			// When static names outnumber existing rows, a blank-named row is appended and its own
			// id is mapped to the plain id. For example, two dynamic names and three static names
			// give one extra blank row for the third.
			if(rows.size() < rowCount){
				JSONObject obj = new JSONObject();
				obj.put("name","");
				String id2 = this.getUniqueId("id"+ rowCount);
				obj.put("id",id2);
				paramName2RowName.put(id2, id);
				rows.add(obj);
			}
		}
		getMPMDataStatic(data,pomStats);
		
		ReadingAsset ra = readingAssetMap.get(readingId);
		String raDate = "";
		if(ra != null){
			// Formatted in UTC, which the trailing literal Z marks.
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The reading time is passed to Date, so it is read as milliseconds since the epoch.
			raDate = sdf.format(new Date(ra.getReadingDateTime()));
		}
		
		JSONObject config = new JSONObject();
		config.put("main",raDate);
		// Without a reading, main stays an empty string and infometadata is null.
		String mtd = (ra == null) ? null : ra.getInfoMetaData();
		config.put("infometadata",mtd);
		config.put("headers",headers);
		config.put("rows",rows);
		config.put("readingAssetId",readingId);
		// Only the count of distinct parameter names is sent, not the names themselves.
		config.put("dynParamNames",dynParamNames.size());
		
		JSONObject obj = new JSONObject();
		obj.put("config",config);
		obj.put("data",data);
		return obj;
	}

	/**
	 * Appends a counter until the candidate is unused, then reserves it. The suffix accumulates:
	 * if hd5 and hd51 are both taken, hd5 becomes hd51 and then hd512.
	 */
	private String getUniqueId(String baseId){
		String cand = baseId;
		int diff = 1;
		boolean done = false;
		while(!done){
			if(rowNames.contains(cand)){
				cand = cand + diff;
				diff++;
			}else{
				rowNames.add(cand);
				done = true;
			}
		}
		return cand;
	}
	

	@SuppressWarnings("unchecked")
	private JSONArray getMPMData(Map<PointOfMeasureDynParam, ReadingPointOfMeasureDynParam> dynParams){
		JSONArray array = new JSONArray();
		for(PointOfMeasureDynParam param : dynParams.keySet()){
			if(param.isVisible()){
				ReadingPointOfMeasureDynParam rdp = dynParams.get(param);
				if(rdp != null){
					JSONObject obj = new JSONObject();
					obj.put("column",detPointId2ColName.get(rdp.getPointOfMeasureDynamicId()+""));
					obj.put("row",paramName2RowName.get(param.getName()));
					Unit u = unitMap.get(param.getUnit());
					// The unit symbol is appended after a space, for example value 4.2 with symbol
					// V gives 4.2 V; without a unit entry the raw value is used.
					String val = (u != null) 
							? rdp.getVal() + " " +u.getSymbol() 
							: rdp.getVal();
					obj.put("value",val);
					
					// Any exception while reading the alarm state, such as a missing one, yields
					// alarm state 0.
					try{
						obj.put("alarmState",rdp.getAlarmState().getId());	
					}catch(Exception e){
						obj.put("alarmState",0);	
					}
					
					obj.put("pointOfMeasureDynamicId",param.getPointOfMeasureDynamic());
					obj.put("pointOfMeasureDynamicParameterId",param.getId());
					array.add(obj);
				}
			}
		}
		return array;
	}
	
	@SuppressWarnings("unchecked")
	private void getMPMDataStatic(JSONArray data, Map<PointOfMeasureStatic,ReadingPointOfMeasureStatic> pomStats){
		for(PointOfMeasureStatic sP : pomStats.keySet()){
			ReadingPointOfMeasureStatic rsp = pomStats.get(sP);
			JSONObject obj = new JSONObject();
			obj.put("column",detPointId2ColName.get(rsp.getPointOfMeasureId() + "ST"));
			obj.put("row",paramName2RowName.get(sP.getName()));
			obj.put("value",sP.getName());
			obj.put("pointOfMeasureId",sP.getPointOfMeasure());
			obj.put("pointOfMeasureStaticId",sP.getId());
			data.add(obj);

			obj = new JSONObject();
			obj.put("column",detPointId2ColName.get(rsp.getPointOfMeasureId() + "STVALS"));
			obj.put("row",paramName2RowName.get(sP.getName()));
			Unit u = unitMap.get(sP.getUnit());
			String val = (u != null) 
					? rsp.getVal() + " " +u.getSymbol() 
					: rsp.getVal();
			obj.put("value",val);
			try{
				obj.put("alarmState",rsp.getAlarmState().getId());	
			}catch(Exception e){
				obj.put("alarmState",0);	
			}
			obj.put("pointOfMeasureId",sP.getPointOfMeasure());
			obj.put("pointOfMeasureStaticId",sP.getId());
			data.add(obj);	
		}
	}

	/**
	 * A missing reading passes null down, and the walk then finds no static values.
	 */
	private Map<PointOfMeasureStatic,ReadingPointOfMeasureStatic> getMPMRowsStats(AssetReadable ar){
		Map<PointOfMeasureStatic,ReadingPointOfMeasureStatic> pomStats = new HashMap<PointOfMeasureStatic,ReadingPointOfMeasureStatic>();
		ReadingAsset ra = readingAssetMap.get(readingId);
		pomStats.putAll(getStatsFromNode(ar, ra));
		return pomStats;	
	}
	
	@SuppressWarnings("rawtypes")
	private Map<PointOfMeasureStatic,ReadingPointOfMeasureStatic> getStatsFromNode(Object node, Object reading) {
		Map<PointOfMeasureStatic,ReadingPointOfMeasureStatic> pomStats = new HashMap<PointOfMeasureStatic,ReadingPointOfMeasureStatic>();
		if(node instanceof AssetReadable) {
			AssetReadable ar = (AssetReadable)node;
			List<AssetReadable> comps = new ArrayList<AssetReadable>();
			ReadingAsset ra = null;
			if(reading != null && reading instanceof ReadingAsset) {
				ra = (ReadingAsset)reading;
			}
			for (Integer componentId : ar.getComponentIdList()){
				AssetReadable comp = arMap.get(componentId);
				comps.add(comp);
			}
			Collections.sort(comps);
			for (AssetReadable comp :  comps) {
				ReadingAsset raComp = null;
				// Components are recursed even without a reading, but they then contribute
				// nothing, because points of measure are only visited under a reading.
				if(ra != null) {
					raComp = readingAssetMap.get(ra.getComponent2readingAssetIdList().get(comp.getAssetId()));
				}
				pomStats.putAll(getStatsFromNode(comp, raComp));
			}

			List<PointOfMeasure> pointsOfMeasureList = new ArrayList<PointOfMeasure>();
			for (Integer pomId : ar.getPointsOfMeasureIdList()){
				pointsOfMeasureList.add(pointOfMeasureMap.get(pomId));
			}

			Collections.sort(pointsOfMeasureList);
			for (PointOfMeasure pom : pointsOfMeasureList){
				ReadingPointOfMeasure rpom = null;
				if(ra != null) {
					Integer rpomId = ra.getPointOfMeasure2readingPointOfMeasureIdList().get(pom.getId());
					// Points of measure that the reading does not map are skipped entirely.
					if(rpomId != null) {
						rpom = readingPointOfMeasureMap.get(rpomId);
						pomStats.putAll(getStatsFromNode(pom, rpom));
					}
				}
			}
			return pomStats;
		} else if(node instanceof PointOfMeasure) {
			PointOfMeasure pom = (PointOfMeasure)node;
			ReadingPointOfMeasure rpom = null;
			if(reading != null && reading instanceof ReadingPointOfMeasure) {
				rpom = (ReadingPointOfMeasure)reading;
			}
			List<PointOfMeasureStatic> statPoms = new ArrayList<PointOfMeasureStatic>();
			for (Integer spId : pom.getStaticPointsIdList()){
				PointOfMeasureStatic sP = pointOfMeasureStaticMap.get(spId);
				statPoms.add(sP);
			}
			Collections.sort(statPoms);
			for (PointOfMeasureStatic sP : statPoms){
				ReadingPointOfMeasureStatic rpomStat = null;
				if(rpom != null) {
					Integer rpomStatId = rpom.getPoMStatic2readingPoMStaticIdList().get(sP.getId());
					if(rpomStatId != null) {
						rpomStat = readingPointOfMeasureStaticMap.get(rpomStatId);
						pomStats.put(sP,rpomStat);
					}
				}
			}
			return pomStats;
		}
		
		return pomStats;
	}
	
	/**
	 * Returns an empty map without a reading. The root header's alarm state is set here and set
	 * again at the start of the asset walk.
	 */
	private Map<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam> getMPMRows(AssetReadable ar){
		Map<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam> dynParams = new HashMap<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam>();
		ReadingAsset ra = readingAssetMap.get(readingId);
		if(ra != null) {
			JSONObject obj = assetReadableId2Header.get(ra.getAssetReadableId());
			if(obj != null) {
				obj.put("alarmState",ra.getAlarmState().getId());
			}
			dynParams.putAll(getDynParamsFromNode(ar, ra));
		}
		return dynParams;	
	}
	
	@SuppressWarnings("unchecked")
	private Map<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam> getDynParamsFromNode(AssetReadable ar, ReadingAsset ra) {
		Map<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam> dynParams = new HashMap<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam>();
		List<AssetReadable> comps = new ArrayList<AssetReadable>();
		if(ra != null) {
			JSONObject obj = assetReadableId2Header.get(ra.getAssetReadableId());
			if(obj != null) {
				obj.put("alarmState",ra.getAlarmState().getId());
			}
		}
		for (Integer componentId : ar.getComponentIdList()){
			AssetReadable comp = arMap.get(componentId);
			comps.add(comp);
		}
		Collections.sort(comps);
		for (AssetReadable comp :  comps) {
			ReadingAsset raComp = null;
			if(ra != null) {
				raComp = readingAssetMap.get(ra.getComponent2readingAssetIdList().get(comp.getAssetId()));
			}
			dynParams.putAll(getDynParamsFromNode(comp, raComp));
		}

		List<PointOfMeasure> pointsOfMeasureList = new ArrayList<PointOfMeasure>();
		for (Integer pomId : ar.getPointsOfMeasureIdList()){
			pointsOfMeasureList.add(pointOfMeasureMap.get(pomId));
		}

		Collections.sort(pointsOfMeasureList);
		for (PointOfMeasure pom : pointsOfMeasureList){
			ReadingPointOfMeasure rpom = null;
			if(ra != null) {
				Integer rpomId = ra.getPointOfMeasure2readingPointOfMeasureIdList().get(pom.getId());
				if(rpomId != null) {
					rpom = readingPointOfMeasureMap.get(rpomId);
					dynParams.putAll(getDynParamsFromNode(pom, rpom));
				}
			}
		}
		return dynParams;
	}

	@SuppressWarnings("unchecked")
	private Map<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam> getDynParamsFromNode(PointOfMeasure pom, ReadingPointOfMeasure rpom) {
		Map<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam> dynParams = new HashMap<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam>();
		if(rpom != null) {
			JSONObject obj = pointOfMeasureId2Header.get(rpom.getPointOfMeasureId());
			if(obj != null) {
				obj.put("alarmState",rpom.getAlarmState().getId());
			}
		}

		List<PointOfMeasureDynamic> dynPoms = new ArrayList<PointOfMeasureDynamic>();
		for (Integer dpId : pom.getDynamicPointsIdList()){
			// Example: point-of-measure order 2 and dynamic order 3 give 203. This changes the
			// shared object before sorting and happens whether or not a reading exists.
			PointOfMeasureDynamic dynP = pointOfMeasureDynamicMap.get(dpId);
			// nest the dynamic point's order inside its point of measure's order
			dynP.setSortOrder(dynP.getSortOrder() + (100 * pom.getSortOrder()));
			dynPoms.add(dynP);
		}
		Collections.sort(dynPoms);

		for (PointOfMeasureDynamic dynP : dynPoms){
			ReadingPointOfMeasureDynamic rpomDyn = null;
			if(rpom != null) {
				Integer rpomDynId = rpom.getPoMDynamic2readingPoMDynamicIdList().get(dynP.getId());
				if(rpomDynId != null) {
					rpomDyn = readingPointOfMeasureDynamicMap.get(rpomDynId);
					dynParams.putAll(getDynParamsFromNode(dynP, rpomDyn));
				} else {
					dynParams.putAll(getDynParamsFromNode(dynP, null));
				}
			}
		}
		return dynParams;
	}
	
	@SuppressWarnings("unchecked")
	private Map<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam> getDynParamsFromNode(PointOfMeasureDynamic dp, ReadingPointOfMeasureDynamic rpomDyn) {
		Map<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam> dynParams = new HashMap<PointOfMeasureDynParam,ReadingPointOfMeasureDynParam>();
		if(rpomDyn != null) {
			JSONObject obj = pointOfMeasureDynamicId2Header.get(rpomDyn.getPointOfMeasureDynamicId());
			if(obj != null) {
				obj.put("alarmState",rpomDyn.getAlarmState().getId());
			}
		}
		
		for (Integer dparamId : dp.getDynParamIdList()){
			PointOfMeasureDynParam dynParam = pointOfMeasureDynParamMap.get(dparamId);
			// Nests the parameter's order inside its dynamic point's already nested order, for
			// example 1 + 100 * 203 = 20301; hidden parameters are changed too.
			dynParam.setSortOrder(dynParam.getSortOrder() + (100 * dp.getSortOrder()));
			if(dynParam.isVisible()) {
				ReadingPointOfMeasureDynParam rpomDynParam = null;
				if(rpomDyn != null) {
					Integer rpomDynParamId = rpomDyn.getPoMdynParam2readingPoMDynParamIdList().get(dynParam.getId());
					if(rpomDynParamId != null) {
						rpomDynParam = readingPointOfMeasureDynParamMap.get(rpomDynParamId);
						dynParams.put(dynParam,rpomDynParam);
					}
				} else {
					dynParams.put(dynParam,null);
				}					
			}
		}

		return dynParams;
	}
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private JSONArray getMPMHeaders(Object node, String headerId){
		JSONArray header = new JSONArray();
		if(node instanceof AssetReadable) {
			AssetReadable ar = (AssetReadable)node;
			List<AssetReadable> comps = new ArrayList<AssetReadable>();
			for (Integer componentId : ar.getComponentIdList()){
				AssetReadable comp = arMap.get(componentId);
				comps.add(comp);
			}
			Collections.sort(comps);
			int lastSortOrder = -1;
			for (AssetReadable comp :  comps) {
				JSONObject hItem = new JSONObject();
				// A component id extends the parent id with the component's sort order: hd7 with
				// order 2 gives hd72.
				String hItemId = getUniqueId(headerId + comp.getSortOrder());
				lastSortOrder = comp.getSortOrder();
				hItem.put("name", comp.getName());
				hItem.put("id", hItemId);
				hItem.put("assetReadableId", comp.getAssetReadableId());
				assetReadableId2Header.put(comp.getAssetReadableId(),hItem);
				hItem.put("assetId", comp.getAssetId());
				hItem.put("headers", getMPMHeaders(comp, hItemId));
				header.add(hItem);
			}

			List<PointOfMeasure> pointsOfMeasureList = new ArrayList<PointOfMeasure>();
			for (Integer pomId : ar.getPointsOfMeasureIdList()){
				pointsOfMeasureList.add(pointOfMeasureMap.get(pomId));
			}

			Collections.sort(pointsOfMeasureList);
			// Point-of-measure ids add the last component's order plus one, or 0 when there are no
			// components. For example, parent hd7, last component order 2 and point order 1 give
			// hd713.
			lastSortOrder++;
			for (PointOfMeasure pom : pointsOfMeasureList){
				JSONObject hItem = new JSONObject();
				String hItemId = getUniqueId(headerId + pom.getSortOrder() + lastSortOrder);
				hItem.put("name", pom.getName());
				hItem.put("id", hItemId);
				hItem.put("assetReadableId", pom.getAssetReadable());
				hItem.put("pointOfMeasureId", pom.getId());
				pointOfMeasureId2Header.put(pom.getId(),hItem);
				hItem.put("headers", getMPMHeaders(pom, hItemId));
				header.add(hItem);
			}
			
			return header;
		} else if(node instanceof PointOfMeasure) {
			PointOfMeasure pom = (PointOfMeasure)node;
			List<PointOfMeasureDynamic> dynPoms = new ArrayList<PointOfMeasureDynamic>();
			for (Integer dpId : pom.getDynamicPointsIdList()){
				PointOfMeasureDynamic dynP = pointOfMeasureDynamicMap.get(dpId);
				dynPoms.add(dynP);
			}
			Collections.sort(dynPoms);
			int lastSortOrder = -1;
			for (PointOfMeasureDynamic dynP : dynPoms){
				JSONObject hItem = new JSONObject();
				lastSortOrder = dynP.getSortOrder();
				String hItemId = getUniqueId(headerId + dynP.getSortOrder());
				hItem.put("name", dynP.getName());
				hItem.put("id", hItemId);
				hItem.put("pointOfMeasureId", dynP.getPointOfMeasure());
				hItem.put("pointOfMeasureDynamicId", dynP.getId());
				pointOfMeasureDynamicId2Header.put(dynP.getId(),hItem);
				header.add(hItem);
				// Registers the column that getMPMData looks up by dynamic point id.
				detPointId2ColName.put(dynP.getId()+"",hItemId);
			}
			
			// Without dynamic points, the static columns take orders 1 and 2; otherwise they take
			// the two orders after the last dynamic point, so a last order of 4 gives 5 and 6.
			if(lastSortOrder < 0) {
				lastSortOrder = 0;
			}
			
			if(pom.getStaticPointsIdList().size() > 0){
				JSONObject hItem = new JSONObject();
				lastSortOrder = lastSortOrder + 1;
				String hItemId = getUniqueId(headerId + lastSortOrder);
				hItem.put("name", "Process Parameter");
				hItem.put("id", hItemId);
				header.add(hItem);
				detPointId2ColName.put(pom.getId()+"ST",hItemId);
				
				hItem = new JSONObject();
				lastSortOrder = lastSortOrder + 1;
				hItemId = getUniqueId(headerId + lastSortOrder);
				hItem.put("name", "Value");
				hItem.put("id", hItemId);
				header.add(hItem);
				detPointId2ColName.put(pom.getId()+"STVALS",hItemId);
			}
			return header;
		}
		// Any other node type gives an empty header list.
		return header;
	}
	
	
}
