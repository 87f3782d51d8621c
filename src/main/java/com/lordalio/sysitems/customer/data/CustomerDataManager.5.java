package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.Asset;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.events.AssetEvent;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.measurement.Unit;
import com.lordalio.sysitems.user.UserWorkspace;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.DateUtils;
import com.lordalio.sysitems.utils.Utils;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CustomerDataManager extends BaseSysItem implements Serializable {

	private static Logger	logger	= Logger.getLogger(CustomerDataManager.class);
	private CustomerDataContainer customerDataContainer;

	/**
	 * Returns null when no waveform has this id. If the sensitivity or mixer frequency cannot be
	 * resolved, the spectrum is still built with them left at 0.
	 */
	public JSONObject getSpectrumFromWaveformReadingDataById(int id, boolean alldata) {
		Map<Integer, ReadingWaveform> wfMap = customerDataContainer.getReadingWaveformMap();
		logger.info("Reading WF with ID=" + id);
		ReadingWaveform rwf = wfMap.get(id);
		double sensivity = 0;
		float mixerFreq = 0;
		if (rwf != null) {
			try {
				Map<Integer, ReadingPointOfMeasureDynamic> readingsDynPMap = customerDataContainer.getReadingPointOfMeasureDynamicMap();
				Map<Integer, ReadingPointOfMeasureDynParam> readingPOMDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
				Map<Integer, PointOfMeasureDynamic> pomDynMap = customerDataContainer.getPointOfMeasureDynamicMap();

				ReadingPointOfMeasureDynamic rdp = readingsDynPMap.get(rwf.getReadingPointOfMeasureDynamicId());
				if (rdp != null) {
					int idPointOfMeasuredynamic = rdp.getPointOfMeasureDynamicId( );
					PointOfMeasureDynamic pomDyn =  pomDynMap.get( idPointOfMeasuredynamic);
					mixerFreq = getMixerFreqByPointOfMeasureDynamicId(pomDyn);
					// map with [key: PointOfMeasureDynParamId.id] values:[ position in ReadingPointOfMeasureDynParamMap ] ; POMDynParam list with parameter names
					if ( pomDyn != null) {
						int paramId = getDynParamIdByType("Sensivity", pomDyn);

						// A missing mapping for the parameter fails on unboxing. The catch below
						// then keeps sensivity at 0.
						int idReadingPomDynParam = (Integer) rdp.getPoMdynParam2readingPoMDynParamIdList().get( paramId );
						ReadingPointOfMeasureDynParam rdpDynP = readingPOMDynParamMap.get(idReadingPomDynParam);
						if ( rdpDynP != null) {
							sensivity = rdpDynP.getValueDouble();
						}
					}
				}
			} catch (Exception e) {
				// Lookup failures are only logged, so the FFT below still runs with the defaults.
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			JSONObject ret = rwf.fftToJson(alldata, sensivity, mixerFreq, false);
			// store the waveform back into the distributed map under its lock
			try {
				((IMap) wfMap).lock(rwf.getId());
				wfMap.replace(rwf.getId(), rwf);
			} finally {
				((IMap) wfMap).unlock(rwf.getId());
			}
			return ret;
		}
		return null;
	}

	/**
	 * Returns null for an unknown asset. Dates come out in ascending timestamp order because the
	 * skip-list keys are sorted. Readings absent from the reading map are skipped.
	 */
	public JSONObject getDatesByAssetId(int assetId, AppUser appUser, boolean onlyWFReadings) {
		Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
		Map<Integer, ReadingAsset> readingsMap = customerDataContainer.getReadingAssetMap();
		/* scan readings by dates */

		AssetReadable ar = arMap.get(assetId);
		if (ar != null) {

			SimpleDateFormat sdf = DateUtils.getDateFormatter();
			JSONArray array = new JSONArray();

			ConcurrentSkipListMap<Long, Integer> dates = ar.getReadingDateTime2ReadingAssetId();

			if (dates != null) {
				NavigableSet<Long> nSet = dates.keySet();
				Iterator<Long> nSetIterator = nSet.iterator();

				while (nSetIterator.hasNext()) {
					long date = nSetIterator.next().longValue();
					int readingAssetId = dates.get(Long.valueOf(date)).intValue();
					ReadingAsset ra = readingsMap.get(readingAssetId);
					if (ra != null) {
						boolean includeReading = true;
						if (onlyWFReadings) {
							// With onlyWFReadings set, readings that have no waveform point of
							// measure are left out.
							includeReading = (ra.getWfPoMDynList().size() > 0);
						}
						if (includeReading) {
							JSONObject obj = new JSONObject();
							String formattedDate = sdf.format(new Date(date));
							obj.put("date", formattedDate);
							// A reading without an alarm state is reported as NONE.
							int state = ra.getAlarmState() != null ? ra.getAlarmState().getId() : AlarmNoticeAbs.TypeAlarmState.NONE.getId();
							obj.put("state", Integer.valueOf(state));
							obj.put("readingassetid", Integer.valueOf(readingAssetId));
							obj.put("timestamp", Long.valueOf(date));// we return both, string for human reading and timestamp
							/*
							 * we add also the wfpomidlist (point of measure ids for waveform traces)
							 */
							obj.put("wfpomidlist", Utils.integerSetToString(ra.getWfPoMDynList().keySet()));
							obj.put("infometadata", ra.getInfoMetaData());
							array.add(obj);
						}
					}
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("datos", array);
			// Events are included even when the asset has no readings.
			obj.put("events", getEventArray(ar, sdf));
			return obj;
		}
		return null;
	}

	/**
	 * Event ids with no entry in the event map are dropped. The rest are ordered by AssetEvent's
	 * natural ordering. The result is an empty array when there is nothing to report.
	 */
	private JSONArray getEventArray(Asset ar, SimpleDateFormat sdf) {
		JSONArray array = new JSONArray();
		if (ar != null) {
			if ( ar.getAssetEventId2DateMap().size() > 0) {
				List<AssetEvent> assetEvents = new ArrayList<AssetEvent>();	
				Map<Integer, AssetEvent> assetEventMap = customerDataContainer.getAssetEventMap();
                
				for (Integer aeId : ar.getAssetEventId2DateMap().keySet()) {
					AssetEvent ae = assetEventMap.get(aeId);
					if ( ae!= null) {
						assetEvents.add(ae);
					}
				}
				Collections.sort(assetEvents);
                
				for (AssetEvent ae : assetEvents ) {
                	array.add(ae.toJson(sdf));
                }
			}
		}
		return array;
	}

	/**
	 * assetReadableId must resolve to an asset, because ar is dereferenced without a check.
	 * readingId 0 means the most recent reading.
	 */
	public JSONObject getMPMByAssetIdReadingId(int assetReadableId, int readingId) {
		int readingIdLocal = 0;
		/* get last reading */

		AssetReadable ar = getAssetReadableByAssetReadableId(assetReadableId);
		int assetId = ar.getAssetId();
		if (readingId == 0) {

			ConcurrentSkipListMap<Long, Integer> r2d = ar.getReadingDateTime2ReadingAssetId();

			Map.Entry<Long, Integer> e = r2d.lastEntry();
			if (e != null) {
				// The last entry of the date-keyed skip list is the latest reading. With no
				// readings, readingIdLocal stays 0.
				readingIdLocal = e.getValue().intValue();
			}

		} else {
			readingIdLocal = readingId;
		}
		Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
		Map<Integer, PointOfMeasure> pointsOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
		Map<Integer, PointOfMeasureStatic> pointsOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
		Map<Integer, PointOfMeasureDynamic> pointsOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
		Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
		Map<Integer, ReadingAsset> readingAssetMap = customerDataContainer.getReadingAssetMap();
		Map<Integer, ReadingPointOfMeasure> readingPointOfMeasureMap = customerDataContainer.getReadingPointOfMeasureMap();
		Map<Integer, ReadingPointOfMeasureDynamic> readingPointOfMeasureDynamicMap = customerDataContainer.getReadingPointOfMeasureDynamicMap();
		Map<Integer, ReadingPointOfMeasureStatic> readingPointOfMeasureStaticMap = customerDataContainer.getReadingPointOfMeasureStaticMap();
		Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
		Map<Integer, Unit> unitMap = customerDataContainer.getUnitMap();

		MPMBuilder mpmBuilder = new MPMBuilder(assetId, readingIdLocal, arMap, pointsOfMeasureMap, pointsOfMeasureStaticMap, pointsOfMeasureDynamicMap,
				pointsOfMeasureDynParamMap, readingAssetMap, readingPointOfMeasureMap, readingPointOfMeasureDynamicMap, readingPointOfMeasureStaticMap,
				readingPointOfMeasureDynParamMap, unitMap);

		return mpmBuilder.getMPM();
	}


	/******************************************************************/
	/* we also create dynamically the default workspace info required */
	/******************************************************************/
	/**
	 * Gets the workspaces of a plant, together with its default workspace.
	 */
	public JSONArray getPlantWorkspaces(List<Integer> workSpacesIdList, int plantId) {

		// Layout is not requested here, so the workspace JSON carries only icon and configOptions.
		List<UserWorkspace> defaultPlantWorkSpaces = getDefaultPlantWorkSpaces(plantId, false);

		return getWorkspacesJSON(defaultPlantWorkSpaces, workSpacesIdList);
	}

	/**
	 * The negative ids passed to UserWorkspace keep these generated workspaces apart from each
	 * other. Plant -1, location -2, asset -3 to -5, point of measure -6 and -7, dynamic -8 and -9,
	 * static -10, parameter -11.
	 */
	private List<UserWorkspace> getDefaultPlantWorkSpaces(int plantId, boolean includeLayout) {
		Plant plant = getPlantManager().find(plantId);
		JSONObject obj = null;
		if (includeLayout) {
			// The plant layout gets one widget per location.
			int numWidgets = plant.getLocationIdList().size();
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "gauge");
		obj.put("configOptions", false);
		UserWorkspace wsPlant = new UserWorkspace(customerId, -1, plant.getName(), -1, obj.toJSONString());
		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(wsPlant);
		return ret;
	}

	private JSONObject getLayoutByNum(int numWidgetsParam) {
		// Layouts are capped at 16 widgets, so extra nodes get no cell of their own.
		int numWidgets = numWidgetsParam > 16 ? 16 : numWidgetsParam;
		JSONParser parser = new JSONParser();
		JSONArray layout;
		JSONObject objJson = new JSONObject();

		try {
			String s;

			switch (numWidgets) {
				// Any count above 5 falls back to a square grid. Counts 0 to 5 use the fixed
				// layouts below.
				default:
					int numCols = com.lordalio.sys.utils.Utils.fitSQR(numWidgets);
					objJson.put("layoutColumns", numCols);
					s = getSquare(numCols, numWidgets);
					break;
				// Six columns let the top row hold two widgets of width 3 and the bottom row three
				// widgets of width 2.
				case 5:
					objJson.put("layoutColumns", 6);
					s = "[{\"i\": \"a\", \"x\": 0, \"y\": 0, \"w\": 3, \"h\": 3},{\"i\": \"b\", \"x\": 3, \"y\": 0, \"w\": 3, \"h\": 3},{\"i\": \"c\", \"x\": 0, \"y\": 3, \"w\": 2, \"h\": 3},{\"i\": \"d\", \"x\": 2, \"y\": 3, \"w\": 2, \"h\": 3},{\"i\": \"e\", \"x\": 4, \"y\": 3, \"w\": 2, \"h\": 3}]";
					break;
				// Cells are ordered by column: a and b fill column 0, and c and d fill column 1.
				case 4:
					objJson.put("layoutColumns", 2);
					s = "[{\"i\": \"a\", \"x\": 0, \"y\": 0, \"w\": 1, \"h\": 1},{\"i\": \"b\", \"x\": 0, \"y\": 1, \"w\": 1, \"h\": 1},{\"i\": \"c\", \"x\": 1, \"y\": 0, \"w\": 1, \"h\": 1},{\"i\": \"d\", \"x\": 1, \"y\": 1, \"w\": 1, \"h\": 1}]";
					break;
				case 3:
					objJson.put("layoutColumns", 2);
					s = "[{\"i\": \"a\", \"x\": 0, \"y\": 0, \"w\": 2, \"h\": 1},{\"i\": \"b\", \"x\": 0, \"y\": 1, \"w\": 1, \"h\": 1},{\"i\": \"c\", \"x\": 1, \"y\": 1, \"w\": 1, \"h\": 1}]";
					break;
				case 2:
					objJson.put("layoutColumns", 2);
					s = "[{\"i\": \"a\", \"x\": 0, \"y\": 0, \"w\": 1, \"h\": 2},{\"i\": \"b\", \"x\": 1, \"y\": 0, \"w\": 1, \"h\": 2}]";
					break;
				case 1:
					objJson.put("layoutColumns", 1);
					s = "[{\"i\": \"a\", \"x\": 0, \"y\": 0, \"w\": 1, \"h\": 1}]";
					break;
				case 0:
					objJson.put("layoutColumns", 1);
					s = "[]";
			}

			// If parsing fails, the result keeps layoutColumns but has no "layout" key.
			layout = (JSONArray) parser.parse(s);
			objJson.put("layout", layout);
		} catch (ParseException pe) {

		}
		return objJson;
	}

	/**
	 * Converts a 1-based index to bijective base-26 letters: 1 -> "a", 26 -> "z", 27 -> "aa", 28
	 * -> "ab". Zero or negative input gives "".
	 */
	public static String IntToLetters(int value) {
		String result = "";
		while (--value >= 0) {
			result = (char) ('a' + value % 26) + result;
			value /= 26;
		}
		return result;
	}

	/**
	 * Fills a numCols x numCols grid row by row with 1x1 cells named a, b, c and so on, stopping
	 * after numWidgets cells. For example, numCols=3 and numWidgets=7 gives rows y=0 and y=1 full
	 * and one cell at x=0, y=2. Assumes numCols*numCols >= numWidgets.
	 */
	private String getSquare(int numCols, int numWidgets) {
		String layout = "[";
		int totalWidgets = 0;
		for (int y = 0; y < numCols; ++y) {
			for (int x = 0; x < numCols; ++x) {
				String widgetCell = "{\"i\": \"" + IntToLetters(totalWidgets + 1)
						+ "\", \"x\": " + x + ", \"y\": " + y + ", \"w\": 1, \"h\": 1}";

				layout += widgetCell;
				// A comma is added only when another cell follows, so the string stays a valid
				// JSON array.
				if (++totalWidgets == numWidgets) {
					break;
				} else {
					layout += (",");
				}
			}
			if (totalWidgets == numWidgets) {
				break;
			}
		}
		layout += ("]");
		return layout;
	}

	private List<UserWorkspace> getDefaultLocationWorkSpaces(int locationId, boolean includeLayout) {
		Location location = getLocationById(locationId);
		int numWidgets = 1;
		JSONObject obj = null;
		if (includeLayout) {
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "gauge");
		obj.put("configOptions", false);

		UserWorkspace wsLocation = new UserWorkspace(customerId, -2, location.getName(), -1, obj.toJSONString());
		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(wsLocation);
		return ret;
	}

	private List<UserWorkspace> getDefaultPointOfMeasureStaticWorkspaces(Integer pointOfMeasureStaticId, boolean includeLayout) {
		PointOfMeasureStatic pomStat = getPointOfMeasureStaticById(pointOfMeasureStaticId);
		JSONObject obj = null;
		if (includeLayout) {
			obj = getLayoutByNum(1);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrendsta3");
		obj.put("configOptions", false);

		UserWorkspace ws = new UserWorkspace(customerId, -10, pomStat.getName(), -1, obj.toJSONString());
		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(ws);
		return ret;
	}

	private List<UserWorkspace> getDefaultPointOfMeasureDynamicParameterWorkspaces(Integer dynamicPointOfMeasureParameterId, boolean includeLayout) {
		PointOfMeasureDynParam param = getPointOfMeasureDynParamById(dynamicPointOfMeasureParameterId);
		JSONObject obj = null;
		if (includeLayout) {
			obj = getLayoutByNum(1);
		} else {
			obj = new JSONObject();
		}

		obj.put("icon", "ictrenddin3");
		obj.put("configOptions", false);

		UserWorkspace ws = new UserWorkspace(customerId, -11, param.getName(), -1, obj.toJSONString());
		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(ws);
		return ret;
	}

	private List<UserWorkspace> getDefaultAssetReadableWorkspaces(int assetId, boolean includeLayout) {
		AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
		String ar = null;
		if (includeLayout) {
			ar = assetReadable.toJson(
					customerDataContainer.getAssetReadableMap(),
					customerDataContainer.getPointOfMeasureMap(), customerDataContainer.getPointOfMeasureStaticMap(),
					customerDataContainer.getPointOfMeasureDynamicMap(), customerDataContainer.getPointOfMeasureDynParamMap(),
					null, null,null, null,null,null,null,null,null).toString();
		}
		JSONObject obj = null;
		int numWidgets = 0;
		if (includeLayout) {
			// Widget counts come from the number of times the node type, quoted as a JSON string,
			// occurs in the serialized asset. The quotes stop a longer type name that contains
			// this one from being counted.
			numWidgets = countOccurrences("\"" + Constants.TypeTreeNode.DYNPOINTOFMEASURE.toString() + "\"", ar);
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrenddin3");
		obj.put("configOptions", false);

		UserWorkspace wsARDynTrend = new UserWorkspace(customerId, -3, "DynTrends", -3, obj.toJSONString());

		if (includeLayout) {
			numWidgets = countOccurrences("\"" + Constants.TypeTreeNode.STATICPOINTOFMEASURE.toString() + "\"", ar);
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrendsta3");
		obj.put("configOptions", false);

		UserWorkspace wsARStatTrend = new UserWorkspace(customerId, -4, "StatTrends", -2, obj.toJSONString());

		if (includeLayout) {
			numWidgets = assetReadable.getComponentIdList().size();
			// The MPM workspace always gets at least one widget, even for an asset with no
			// components.
			obj = getLayoutByNum(Math.max(numWidgets, 1));
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "icmatrix3");
		obj.put("configOptions", false);

		UserWorkspace wsARMPM = new UserWorkspace(customerId, -5, "MPM", -1, obj.toJSONString());

		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(wsARDynTrend);
		ret.add(wsARStatTrend);
		ret.add(wsARMPM);
		return ret;
	}

	private List<UserWorkspace> getDefaultPointOfMeasureWorkspaces(int pointOfMeasureId, boolean includeLayout) {
		PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
		String pom = null;
		if (includeLayout) {
			pom = pointOfMeasure.toJson(
					customerDataContainer.getPointOfMeasureStaticMap(), customerDataContainer.getPointOfMeasureDynamicMap(),
					customerDataContainer.getPointOfMeasureDynParamMap(), null, null, null).toString();
		}
		int numWidgets = 0;
		JSONObject obj = null;
		if (includeLayout) {
			numWidgets = countOccurrences("\"" + Constants.TypeTreeNode.DYNPOINTOFMEASURE.toString() + "\"", pom);
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrenddin3");
		obj.put("configOptions", false);

		UserWorkspace wsARDynTrend = new UserWorkspace(customerId, -6, "DynTrends", -2, obj.toJSONString());

		if (includeLayout) {
			numWidgets = countOccurrences("\"" + Constants.TypeTreeNode.STATICPOINTOFMEASURE.toString() + "\"", pom);
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrendsta3");
		obj.put("configOptions", false);

		UserWorkspace wsARStatTrend = new UserWorkspace(customerId, -7, "StatTrends", -1, obj.toJSONString());

		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(wsARDynTrend);
		ret.add(wsARStatTrend);
		return ret;
	}

	private List<UserWorkspace> getDefaultPointOfMeasureDynamicWorkspaces(Integer dynamicPointOfMeasureId, boolean includeLayout) {
		PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(dynamicPointOfMeasureId);
		String pomDyn = null;
		if (includeLayout) {
			// pomDyn is serialized only when a layout is requested, and it is read only in that
			// case.
			pomDyn = pointOfMeasureDynamic.toJson(
					customerDataContainer.getPointOfMeasureDynParamMap(), null, null, null).toString();
		}
		JSONObject obj = null;
		int numWidgets = 0;

		if (includeLayout) {
			// A fixed two-widget layout gives two full-height cells side by side for waveform and
			// spectrum.
			numWidgets = 2;
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "icwaveform3");
		obj.put("configOptions", false);

		UserWorkspace wsARDynTrend = new UserWorkspace(customerId, -8, "WaveFormSpectrum", -2, obj.toJSONString());

		obj = null;
		numWidgets = 0;
		if (includeLayout) {
			numWidgets = countOccurrences("\"" + Constants.TypeTreeNode.PARAMDYNPOINTOFMEASURE.toString() + "\"", pomDyn);
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrenddin3");
		obj.put("configOptions", false);

		UserWorkspace wsARStatTrend = new UserWorkspace(customerId, -9, "DynTrends", -1, obj.toJSONString());

		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(wsARDynTrend);
		ret.add(wsARStatTrend);
		return ret;
	}

}
