package com.lordalio.sysitems.customer.data;
import com.lordalio.alarms.AlarmDefAbsoluteDynParam;
import com.lordalio.alarms.AlarmDefAbsoluteDynParamAbs;
import com.lordalio.alarms.AlarmDefRelativeDynParam;
import com.lordalio.alarms.AlarmDefRelativeDynParamAbs;
import com.lordalio.alarms.AlarmDefSafeDynParam;
import com.lordalio.alarms.AlarmDefSafeDynParamAbs;
import com.lordalio.readings.MeasureDateTimeObj;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CustomerDataManager extends BaseSysItem implements Serializable {
	private static Logger logger = Logger.getLogger(CustomerDataManager.class);
	
	private CustomerDataContainer customerDataContainer;

	private List<PointOfMeasureDynParam> getPointOfMeasureDynParamByPointOfMeasureDynamic (PointOfMeasureDynamic pointOfMeasureDynamic){		
		List<PointOfMeasureDynParam> pointsOfMeasureDynamicParam = new ArrayList<PointOfMeasureDynParam>();
			
		pointOfMeasureDynamic.flattenList(customerDataContainer.getPointOfMeasureDynParamMap(), pointsOfMeasureDynamicParam);
		
		return pointsOfMeasureDynamicParam;
	}
	
	@SuppressWarnings("unchecked")
	private JSONArray getDefaultDynamicPointWFSpecWidgets(PointOfMeasureDynamic pointOfMeasureDynamic, Integer workspaceId, String prefixName){		
		JSONArray array = new JSONArray();
		// Widget ids are the negated dynamic point id, so id 7 gives a waveform widget -7 and a
		// spectrum widget -8.
		int widgetId = pointOfMeasureDynamic.getId()*-1;
		JSONObject config = new JSONObject();
		config.put("pointOfMeasureId", pointOfMeasureDynamic.getPointOfMeasure());
		config.put("dynPointOfMeasureId", pointOfMeasureDynamic.getId());
		
		String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+pointOfMeasureDynamic.getName(), IntToLetters(1));
		UserWorkspaceWidget userWorkspaceWidgetWF = new UserWorkspaceWidget(this.customerId, widgetId, workspaceId, Constants.TypeWidget.WAVEFORM, widgetJSON);
		// A failed toJson is logged and that widget is left out. The spectrum widget below is
		// still attempted.
		try {
			array.add(userWorkspaceWidgetWF.toJson());
		} catch (Exception e) {
			logger.error (StackTraceUtil.getStackTrace(e));
		}
		
		widgetId = (pointOfMeasureDynamic.getId()+1)*-1;
		config = new JSONObject();
		config.put("pointOfMeasureId", pointOfMeasureDynamic.getPointOfMeasure());
		config.put("dynPointOfMeasureId", pointOfMeasureDynamic.getId());
		
		widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+pointOfMeasureDynamic.getName(), IntToLetters(2));
		UserWorkspaceWidget userWorkspaceWidgetSpec = new UserWorkspaceWidget(this.customerId, widgetId, workspaceId, Constants.TypeWidget.SPECTRUM, widgetJSON);
		try {
			array.add(userWorkspaceWidgetSpec.toJson());
		} catch (Exception e) {
			logger.error (StackTraceUtil.getStackTrace(e));
		}
		return array;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getDefaultPointOfMeasureStaticWidgetsJSON (Integer pointOfMeasureStaticId, Integer workspaceId) {
		PointOfMeasureStatic pomStat = getPointOfMeasureStaticById(pointOfMeasureStaticId);
		
		// Stays "" if any lookup in the chain throws, so the widget title then starts with "/".
		String prefixName = "";
        
        try {
            PointOfMeasure pom = getPointOfMeasureById(pomStat.getPointOfMeasure());
            AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
            prefixName = ar.getName()+"/"+pom.getName();
        } catch (Exception e) {
        }		
		
		JSONObject obj = null;
		UserWorkspace ws = null;
		int widgetId = pomStat.getId()*-1;
		JSONObject config = new JSONObject();
		config.put("staticPointOfMeasureId", pomStat.getId());
		
		String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+pomStat.getName(), IntToLetters(1));
		UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(this.customerId, widgetId, workspaceId, Constants.TypeWidget.TREND, widgetJSON);
		
		JSONArray array = new JSONArray();
		try {
			array.add(userWorkspaceWidget.toJson());
					
			// The layout is picked from the widget count, so it must run after the widget is added
			// (count 1).
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrendsta3");
			obj.put("configOptions",false);
					
			// Static points use workspace id -10, while dynamic parameters use -11.
			ws = new UserWorkspace(this.customerId, -10, pomStat.getName(), -1, obj.toJSONString());
		} catch (Exception e) {
			logger.error (StackTraceUtil.getStackTrace(e));
		}		
		
		// ws is only assigned inside the try above, and this line runs after it.
		JSONObject pomJson = ws.toJson();
		pomJson.put("widgets", array);
		
		return pomJson;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getDefaultPointOfMeasureDynParamWidgetsJSON (Integer pointOfMeasureDynParamId, Integer workspaceId) {
		PointOfMeasureDynParam dynParam = getPointOfMeasureDynParamById (pointOfMeasureDynParamId);
		
		// The prefix is asset/point/dynamic point, and it stays "" if the chain cannot be
		// resolved.
		String prefixName = "";
        
        try {
            PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(dynParam.getPointOfMeasureDynamic());
            PointOfMeasure pom = getPointOfMeasureById(dp.getPointOfMeasure());
            
            AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
            
            prefixName = ar.getName()+"/"+pom.getName() + "/"+ dp.getName();
        } catch (Exception e) {
        }
							
		int widgetId = dynParam.getId()*-1;
		JSONObject config = new JSONObject();
		config.put("dynParamId", dynParam.getId());
					
		String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+dynParam.getName(), IntToLetters(1));
		UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(this.customerId, widgetId, workspaceId, Constants.TypeWidget.TREND, widgetJSON);
		
		JSONArray array = new JSONArray();
		JSONObject obj = null;
		UserWorkspace ws = null;
			
		try {
			array.add(userWorkspaceWidget.toJson());	
			obj = getLayoutByNum(array.size());	
			obj.put("icon", "ictrenddin3");
			obj.put("configOptions",false);
						
			ws = new UserWorkspace(this.customerId, -11, dynParam.getName(), -1, obj.toJSONString());
		} catch (Exception e) {
			logger.error (StackTraceUtil.getStackTrace(e));				
		}		

		JSONObject pomJson = ws.toJson();
		pomJson.put("widgets", array);
			
		return pomJson;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getTrendByParamId(int paramId, Constants.TrendInterval trendInterval, AppUser appUser, int unitOfMeasurement) {
		PointOfMeasureDynParam param = getPointOfMeasureDynParamById(paramId);
		
		// Hidden parameters yield null instead of an object, so callers must check for it.
		if(!param.isVisible()) {
			return null;
		}
		
		int sortOrder = 0;
		
		try {
            PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(param.getPointOfMeasureDynamic());
            PointOfMeasure pom = getPointOfMeasureById(dp.getPointOfMeasure());
            
            AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
            
            // Folds the hierarchy into one sort key with weights 1000/100/10/1. For asset 2, point
            // 3, dynamic 1 and param 4 the key is 2314. If any lookup fails it stays 0.
            sortOrder = ar.getSortOrder()*1000+pom.getSortOrder()*100+dp.getSortOrder()*10+param.getSortOrder();
        } catch (Exception e) {
        	logger.error("Cannot get sortOrder for trend: " + e.getLocalizedMessage());
        }
		
		List<ReadingPointOfMeasureDynParam> readings = getParamReadings(param,  trendInterval);
		// Sorted before conversion and serialisation, so the chart data is in date order.
		ReadingMeasureDateTimeObjComparator.sortReadingsgPointOfMeasureDynParamByDate(readings);
		
		Unit uSrc = getUnitById(param.getUnit());
		Unit uDest = null;
		// -1 or the parameter's own unit means no conversion, and the stored unit is reported.
		if(unitOfMeasurement != -1 && unitOfMeasurement != param.getUnit()) {
			uDest = getUnitById(unitOfMeasurement);
			
			try {
				// These reading objects are the ones stored in the container map, so conversion
				// changes the cached values in place, not copies.
				for(ReadingPointOfMeasureDynParam r : readings) {
					if(r.getValueDouble() != null) {
						r.setValueDouble(UnitConverter.convertDouble(uSrc, uDest, r.getValueDouble()));
					}
					else if(r.getValueFloat() != null) {
						r.setValueFloat(UnitConverter.convertFloat(uSrc, uDest, r.getValueFloat()));
					}
					else if(r.getValueInt() != null) {
						//Integer values are left unconverted
					}
					else if(r.getValueText() != null) {
						//Non numeric values can't be converted
					}					
				}
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}			
		}
		else {
			uDest = uSrc;
		}

		JSONArray dataArray =  ChartUtils.paramReadingsDataToJson(readings);
		
		JSONObject obj = new JSONObject();
		obj.put("datos", dataArray);
		
		SimpleDateFormat sdf = DateUtils.getDateFormatter();
		
		// This repeats the lookup chain without a try, so a broken link throws here even though
		// the sortOrder step only logged it.
		PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(param.getPointOfMeasureDynamic());
		PointOfMeasure pom = getPointOfMeasureById(dp.getPointOfMeasure());
        AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
        
		obj.put("events", getEventArray(ar, sdf));
		
		obj.put("name", param.getName());
		
		Magnitude m = getMagnitudeById(param.getMagnitude());
		if(m != null) {
			obj.put("magnitude", m.getName());
		}				
		
		// With no unit found, "unit" is sent as an empty string.
		if(uDest != null) {
			obj.put("unit", uDest.getSymbol());
		}
		else {
			obj.put("unit", "");
		}
		
		JSONArray arrayAlarms = addPointOfMeasureDynParamAlarms(param);
		obj.put("alarms", arrayAlarms);
		
		obj.put("sortOrder", sortOrder);
		
		return obj;
	}

	@SuppressWarnings("unchecked")
	private JSONArray addPointOfMeasureDynParamAlarms(PointOfMeasureDynParam dynParam) {
		// Each alarm kind becomes its own single-key object, added only when that kind has
		// entries, always in the order absolutes, safes, relatives. With no alarms the array is
		// empty.
		JSONArray arrayAlarms = new JSONArray();
		
		if(dynParam.getAlarmDefAbsoluteList() != null && dynParam.getAlarmDefAbsoluteList().size()>0) {
			List<AlarmDefAbsoluteDynParamAbs> absolutes = dynParam.getSortedAlarmDefAbsolute();
			
			JSONArray jAbsolutes = new JSONArray();
			
			for(AlarmDefAbsoluteDynParamAbs aAbsoluteAbs:absolutes) {
				// Each element of the sorted list is cast to the dynamic-parameter subclass, so
				// any other subtype throws ClassCastException.
				AlarmDefAbsoluteDynParam aAbsolute = (AlarmDefAbsoluteDynParam)aAbsoluteAbs;
				jAbsolutes.add(aAbsolute.toJson());
			}
			
			JSONObject obj = new JSONObject();
			obj.put("absolutes", jAbsolutes);
			
			arrayAlarms.add(obj);
		}
		
		if(dynParam.getAlarmDefSafeList() != null && dynParam.getAlarmDefSafeList().size()>0) {
			List<AlarmDefSafeDynParamAbs> safes = dynParam.getSortedAlarmDefSafe();
			
			JSONArray jSafes = new JSONArray();
			
			for(AlarmDefSafeDynParamAbs aSafeAbs:safes) {
				AlarmDefSafeDynParam aSafe = (AlarmDefSafeDynParam)aSafeAbs;
				jSafes.add(aSafe.toJson());
			}
			
			JSONObject obj = new JSONObject();
			obj.put("safes", jSafes);
			
			arrayAlarms.add(obj);
		}
				
		if(dynParam.getAlarmDefRelativeList() != null && dynParam.getAlarmDefRelativeList().size()>0) {
			List<AlarmDefRelativeDynParamAbs> relatives = dynParam.getSortedAlarmDefRelative();
			
			JSONArray jRelatives = new JSONArray();
			
			for(AlarmDefRelativeDynParamAbs aRelativeAbs:relatives) {
				AlarmDefRelativeDynParam aRelative = (AlarmDefRelativeDynParam)aRelativeAbs;
				jRelatives.add(aRelative.toJson());
			}
			
			JSONObject obj = new JSONObject();
			obj.put("relatives", jRelatives);
			
			arrayAlarms.add(obj);
		}		
		
		return arrayAlarms;
	}
	
	private List<ReadingPointOfMeasureDynParam> getParamReadings(PointOfMeasureDynParam param, Constants.TrendInterval trendInterval) {
		// The trend window runs from the interval's first date up to the current time.
		return getParamReadings(param, trendInterval.getFirstDate(), System.currentTimeMillis());
	}

	public List<ReadingPointOfMeasureDynParam> getParamReadings(PointOfMeasureDynParam param, long startInterval, long endInterval) {
		List<ReadingPointOfMeasureDynParam> readings = new ArrayList<ReadingPointOfMeasureDynParam> ();
		Set<Integer> rListId = param.getReadingPointOfMeasureDynParamIdList();
		
		Map<Integer, ReadingPointOfMeasureDynParam> readingPOMDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();  
		
		for(Integer id : rListId) {
			ReadingPointOfMeasureDynParam r = readingPOMDynParamMap.get(id);
			// The interval is half-open, start inclusive and end exclusive, and inactive readings
			// are dropped. Results follow the id set's iteration order, not time order, so callers
			// sort them.
			if(r.getMeasureDatetime()>=startInterval && r.getMeasureDatetime()<endInterval && r.isActive()) {
				readings.add(r);	
			}				
		}
		
		return readings;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getCombinedTrends(List<Integer> paramIdList, List<Integer> staticPointOfMeasureIdList,  Constants.TrendInterval trendInterval, AppUser appUser, int unitOfMeasurement) {		
		int combinedMagnitudeId = -1;
		String combinedName = "";
		int combinedUnitOfMeasurement = -1;
		
		boolean sameUnitOfMeasurement = true; 
		boolean sameMagnitude = true;
		
		AssetReadable combinedAssetReadable = null;
		boolean sameAsset = true;
		
		// Dynamic-parameter and static readings share one list through MeasureDateTimeObj. They
		// are merged unsorted and ordered by date below.
		List<MeasureDateTimeObj> combinedReadings = new ArrayList<MeasureDateTimeObj>();
		
		for(Integer paramId : paramIdList) {
			PointOfMeasureDynParam param = getPointOfMeasureDynParamById(paramId);
			
			combinedName += param.getName()+"/";
			
			// -1 marks "no reference yet", so the first param or static point sets the magnitude
			// and unit that later items are compared against.
			if(combinedMagnitudeId == -1) {
				combinedMagnitudeId = param.getMagnitude();
			}
			else {
				sameMagnitude = combinedMagnitudeId == param.getMagnitude();
			}
			
			if(combinedUnitOfMeasurement == -1) {
				combinedUnitOfMeasurement = param.getUnit();
			}
			else {
				sameUnitOfMeasurement = combinedUnitOfMeasurement == param.getUnit();
			}
			
			List<ReadingPointOfMeasureDynParam> readings = getParamReadings(param, trendInterval);
			combinedReadings.addAll(readings);
			
			if(sameAsset) {
				PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(param.getPointOfMeasureDynamic());
				PointOfMeasure pom = getPointOfMeasureById(dp.getPointOfMeasure());
		        AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
		        if(combinedAssetReadable == null) {
		        	combinedAssetReadable = ar;
		        }
		        else {		        
		        	sameAsset = (combinedAssetReadable.getAssetId() != ar.getAssetId());
		        }
			}
		}
		
		for(Integer staticPointOfMeasureId : staticPointOfMeasureIdList) {
			PointOfMeasureStatic staticPointOfMeasure = getPointOfMeasureStaticById(staticPointOfMeasureId);
			
			combinedName += staticPointOfMeasure.getName()+"/";
			
			if(combinedMagnitudeId == -1) {
				combinedMagnitudeId = staticPointOfMeasure.getMagnitude();
			}
			else {
				sameMagnitude = combinedMagnitudeId == staticPointOfMeasure.getMagnitude();
			}
			
			if(combinedUnitOfMeasurement == -1) {
				combinedUnitOfMeasurement = staticPointOfMeasure.getUnit();
			}
			else {
				sameUnitOfMeasurement = combinedUnitOfMeasurement == staticPointOfMeasure.getUnit();
			}
			
			List<ReadingPointOfMeasureStatic> readings = getPointOfMeasureStaticReadings (staticPointOfMeasure, trendInterval);
			combinedReadings.addAll(readings);
			
			if(sameAsset) {
				PointOfMeasure pom = getPointOfMeasureById(staticPointOfMeasure.getPointOfMeasure());
		        AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
		        if(combinedAssetReadable == null) {
		        	combinedAssetReadable = ar;
		        }
		        else {		        
		        	sameAsset = (combinedAssetReadable.getAssetId() != ar.getAssetId());
		        }
			}
		}
		
		try {
			// Drops the trailing "/" appended after each name. With both id lists empty,
			// substring(0, -1) throws and the name becomes "".
			combinedName = combinedName.substring(0, combinedName.length()-1); // Remove last / character
		} catch (Exception e) {
			combinedName = "";
		}
				
		JSONObject obj = new JSONObject();
		
		ReadingMeasureDateTimeObjComparator.sortReadingsByDate(combinedReadings);
		
		if(sameMagnitude) {
			Magnitude m = getMagnitudeById(combinedMagnitudeId);
			if(m != null) {
				obj.put("magnitude", m.getName());
			}	
			else {
				// A single magnitude id with no matching Magnitude is reported as "UNK", which
				// differs from a mix of magnitudes ("Combined").
				obj.put("magnitude", "UNK");
			}
		}
		else {
			obj.put("magnitude", "Combined");
		}
		
		if(sameUnitOfMeasurement) {
			Unit uSrc = getUnitById(combinedUnitOfMeasurement);
			Unit uDest = null;
			// Conversion only runs when every series has the same unit. Mixed units are reported
			// as "Combined" and sent unconverted.
			if(unitOfMeasurement != -1 && unitOfMeasurement != combinedUnitOfMeasurement) {
				uDest = getUnitById(unitOfMeasurement);
				
				try {
					// The same in-place conversion applies here, to both dynamic and static
					// readings held by the container.
					for(MeasureDateTimeObj combR : combinedReadings) {
						if(combR instanceof ReadingPointOfMeasureDynParam) {
							ReadingPointOfMeasureDynParam r = (ReadingPointOfMeasureDynParam)combR;
							if(r.getValueDouble() != null) {
								r.setValueDouble(UnitConverter.convertDouble(uSrc, uDest, r.getValueDouble()));
							}
							else if(r.getValueFloat() != null) {
								r.setValueFloat(UnitConverter.convertFloat(uSrc, uDest, r.getValueFloat()));
							}
							else if(r.getValueInt() != null) {
								//Integer values are left unconverted
							}
							else if(r.getValueText() != null) {
								//Non numeric values can't be converted
							}	
						}
						else if(combR instanceof ReadingPointOfMeasureStatic) {
							ReadingPointOfMeasureStatic r = (ReadingPointOfMeasureStatic)combR;
							if(r.getValueDouble() != null) {
								r.setValueDouble(UnitConverter.convertDouble(uSrc, uDest, r.getValueDouble()));
							}
							else if(r.getValueFloat() != null) {
								r.setValueFloat(UnitConverter.convertFloat(uSrc, uDest, r.getValueFloat()));
							}
							else if(r.getValueInt() != null) {
								//Integer values are left unconverted
							}
							else if(r.getValueText() != null) {
								//Non numeric values can't be converted
							}	
						}
					}
				} catch (Exception e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}			
			}
			else {
				uDest = uSrc;
			}
			
			if(uDest != null) {
				obj.put("unit", uDest.getSymbol());
			}
			else {
				obj.put("unit", "UNK");
			}
		}
		else {
			obj.put("unit", "Combined");
		}

		JSONArray dataArray =  ChartUtils.combinedReadingsDataToJson(combinedReadings);
		
		obj.put("datos", dataArray);
		
		SimpleDateFormat sdf = DateUtils.getDateFormatter();
		
		// combinedAssetReadable is still null here when both id lists are empty.
		obj.put("events", getEventArray(combinedAssetReadable, sdf));
		
		obj.put("name", combinedName);
		
		return obj;
	}
	
}
