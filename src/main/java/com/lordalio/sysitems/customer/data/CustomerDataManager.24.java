package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmDefAbsoluteDynParam;
import com.lordalio.alarms.AlarmDefAbsoluteDynParamAbs;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPoint;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPointAbs;
import com.lordalio.alarms.AlarmDefRelativeDynParam;
import com.lordalio.alarms.AlarmDefRelativeDynParamAbs;
import com.lordalio.alarms.AlarmDefRelativeStaticPoint;
import com.lordalio.alarms.AlarmDefRelativeStaticPointAbs;
import com.lordalio.alarms.AlarmDefSafeDynParam;
import com.lordalio.alarms.AlarmDefSafeDynParamAbs;
import com.lordalio.alarms.AlarmDefSafeStaticPoint;
import com.lordalio.alarms.AlarmDefSafeStaticPointAbs;
import com.lordalio.alarms.AlarmEvaluator;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Per-customer access to the cached data in customerDataContainer and the database through
 * customerDBManager. Lookups read the container maps; changes go to the database first, then to
 * the cache.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {
    private static Logger logger = Logger.getLogger(CustomerDataManager.class);
    private CustomerDataContainer customerDataContainer;
    private CustomerDBManager customerDBManager;
    private Customer customer;

    /**
     * Returns null when the point can be removed, otherwise an error key followed by "|name(id)".
     * The DELETE statements are only collected in auxSQL here; they do not run in this method.
     * Nothing is added when the point has readings.
     */
    private String canRemoveStaticPoint(PointOfMeasureStatic pomSt,
            List<String> auxSQL) {
        if (pomSt.getReadingPointOfMeasureStaticIdList().size() > 0) {
            return ("error.cannotremovepomsthasreadings|"
                    + pomSt.getName() + "(" + pomSt.getId() + ")");
        }
        // Rows that refer to the static point are queued before anything else, alarm definitions
        // included.
        auxSQL.add("DELETE FROM pointofmeasurestatcalcconstantlist where pointofmeasurestatic = " + pomSt.getId() + ";");
        //Remove General Static Point Definition
        auxSQL.add("DELETE FROM alarmstaticpointabsolute WHERE pointofmeasurestatic =  " + pomSt.getId() + ";");
        auxSQL.add("DELETE FROM alarmstaticpointrelative WHERE pointofmeasurestatic =  " + pomSt.getId() + ";");
        auxSQL.add("DELETE FROM alarmstaticpointsafe WHERE pointofmeasurestatic =  " + pomSt.getId() + ";");
        //Remove Workspaces relation
        List<Integer> wsIds = this.customerDBManager.getPointOfMeasureStaticWorkSpacesIdList(pomSt.getId());
        auxSQL.add("delete from user2pointofmeasurestaticworkspace where pointofmeasurestatic = " + pomSt.getId() + ";");
        // Widgets are queued before their workspace so no widget row is left pointing at a removed
        // workspace.
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        return null;
    }

    /**
     * Returns an empty array rather than null when no asset matches, so callers can always
     * serialise the result.
     */
    public JSONArray getPointOfMeasureListByAssetId(int assetId) {
        AssetReadable ar = getAssetReadableByAssetId(assetId);
        if (ar != null) {
            return ar.getPointsOfMeasure(this.customerDataContainer.getPointOfMeasureMap(),
                    this.customerDataContainer.getPointOfMeasureStaticMap(),
                    this.customerDataContainer.getPointOfMeasureDynamicMap(),
                    this.customerDataContainer.getPointOfMeasureDynParamMap(),
                    this.customerDataContainer.getPointOfMeasureDynFreqSetMap(),
                    this.customerDataContainer.getAssetSensorModelMap(),
                    this.customerDataContainer.getTypeCalcConstantMap());
        } else {
            return (new JSONArray());
        }
    }

    public JSONArray getPointOfMeasureStaticListByPointOfMeasureId(int pointOfMeasureId) {
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
        if (pointOfMeasure != null) {
            return pointOfMeasure.getPointsOfMeasureStatic(this.customerDataContainer.getPointOfMeasureStaticMap(),
                    this.customerDataContainer.getTypeCalcConstantMap(),this.customerDataContainer.getAssetSensorModelMap());
        } else {
            return (new JSONArray());
        }
    }

    public JSONArray getPointOfMeasureDynamicListByPointOfMeasureId(int pointOfMeasureId) {
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
        if (pointOfMeasure != null) {
            return pointOfMeasure.getPointsOfMeasureDynamic(this.customerDataContainer.getPointOfMeasureDynamicMap(),
                    this.customerDataContainer.getPointOfMeasureDynParamMap(),
                    this.customerDataContainer.getPointOfMeasureDynFreqSetMap(),
                    this.customerDataContainer.getAssetSensorModelMap(),
                    this.customerDataContainer.getTypeCalcConstantMap());
        } else {
            return (new JSONArray());
        }
    }

    public JSONArray getPointOfMeasureDynParamListByPointOfMeasureDynamicId(int pointOfMeasureDynamicId) {
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
        if (pointOfMeasureDynamic != null) {
            return pointOfMeasureDynamic.getPointOfMeasureDynParam(pointOfMeasureDynamic.getDynParamIdList(), this.customerDataContainer.getPointOfMeasureDynParamMap());
        } else {
            return (new JSONArray());
        }
    }

    public JSONArray getPointOfMeasureDynFreqSetListByPointOfMeasureDynamicId(int pointOfMeasureDynamicId) {
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
        return (pointOfMeasureDynamic.getDynFreqSetIdList(pointOfMeasureDynamic.getDynFreqSetIdList(), this.customerDataContainer.getPointOfMeasureDynFreqSetMap()));
    }

    public JSONArray getPointOfMeasureDynFreqSetDetListByPointOfMeasureDynFreqSetId(int pointOfMeasureDynFreqSetId) {
        PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet = getPointOfMeasureDynFreqSetById(pointOfMeasureDynFreqSetId);
        return (pointOfMeasureDynFreqSet.getDynFreqSetDetListJSon());
    }

    public JSONArray getPointOfMeasureDynamicCalcConstantListByPointOfMeasureDynamicId(int pointOfMeasureDynamicId) {
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
        if (pointOfMeasureDynamic != null) {
            return (pointOfMeasureDynamic.getPointOfMeasureDynamicCalcConstantListJSon(this.customerDataContainer.getTypeCalcConstantMap()));
        } else {
            return (new JSONArray());
        }
    }

    public JSONArray getPointOfMeasureStaticCalcConstantListByPointOfMeasureStaticId(int pointOfMeasureStaticId) {
        PointOfMeasureStatic pointOfMeasureStatic = getPointOfMeasureStaticById(pointOfMeasureStaticId);
        if (pointOfMeasureStatic != null) {
            return (pointOfMeasureStatic.getPointOfMeasureStaticCalcConstantListJSon(this.customerDataContainer.getTypeCalcConstantMap()));
        } else {
            return (new JSONArray());
        }
    }

    /**
     * A linear scan over all sensor models. The first one with this hard id is returned, or null
     * if none has it.
     */
    public AssetSensorModel getAssetSensorModelByHardId(int assetSensorModelHardId) {
        for (AssetSensorModel am : this.customerDataContainer.getAssetSensorModelMap().values()) {
            if (am.getHardId() == assetSensorModelHardId) {
                return am;
            }
        }
        return null;
    }

    /**
     * The first point whose tag equals the given one wins, and null is returned if none does. An
     * entry that throws while its tag is read is logged and skipped, so one bad entry does not end
     * the search. A null tag argument never matches.
     */
    public PointOfMeasureStatic getPointOfMeasureStaticByTagId(Set<Integer> staticPointsIdList,
            String pointOfMeasureStaticTagId) {
        for (Integer staticPointId : staticPointsIdList) {
            PointOfMeasureStatic pomStatic = getPointOfMeasureStaticById(staticPointId.intValue());
            try {
                if (pomStatic.getTagId().equals(pointOfMeasureStaticTagId)) {
                    return pomStatic;
                }
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
        }
        return null;
    }

    /**
     * Matching ignores case and returns the spelling written here. For example, "rms velocity"
     * gives "RMS Velocity". Names not listed come back unchanged. parameterName must not be null.
     */
    public String getParameterNameFormat(String parameterName) {
        String pNameU = parameterName.toUpperCase();

        if (pNameU.equals("RMS".toUpperCase())) {
            return "RMS";
        }
        if (pNameU.equals("Peak".toUpperCase())) {
            return "Peak";
        }
        if (pNameU.equals("Max RMS".toUpperCase())) {
            return "Max RMS";
        }
        if (pNameU.equals("Sensivity".toUpperCase())) {
            return "Sensivity";
        }
        if (pNameU.equals("Filter".toUpperCase())) {
            return "Filter";
        }
        if (pNameU.equals("Resonant".toUpperCase())) {
            return "Resonant";
        }
        if (pNameU.equals("Samplerate".toUpperCase())) {
            return "Samplerate";
        }
        if (pNameU.equals("RMS Velocity".toUpperCase())) {
            return "RMS Velocity";
        }
        if (pNameU.equals("RMS acc".toUpperCase())) {
            return "RMS acc";
        }
        if (pNameU.equals("Peak acc".toUpperCase())) {
            return "Peak acc";
        }
        if (pNameU.equals("Crest Factor".toUpperCase())) {
            return "Crest Factor";
        }
        if (pNameU.equals("Volume".toUpperCase())) {
            return "Volume";
        }
        return parameterName;
    }

    /**
     * Reuses the reading point of measure already linked to this point only when the given dynamic
     * or static child is not yet in it. In every other case a new one is appended: no existing
     * entry, child already present, or neither child given.
     */
    public ReadingPointOfMeasure prepareReadingPointOfMeasure(AssetReadable assetReadable, ReadingAsset readingAsset, PointOfMeasure pointOfMeasure, PointOfMeasureDynamic pointOfMeasureDynamic, PointOfMeasureStatic pointOfMeasureStatic, long timeStamp) {
        Integer rPoMId = readingAsset.getPointOfMeasure2readingPointOfMeasureIdList().get(pointOfMeasure.getId());
        if (rPoMId != null) {
            ReadingPointOfMeasure rPoM = getReadingPointOfMeasureById(rPoMId);
            if (pointOfMeasureDynamic != null) {
                Integer rPoMDynId = rPoM.getPoMDynamic2readingPoMDynamicIdList().get(pointOfMeasureDynamic.getId());
                if (rPoMDynId == null) {
                    return (rPoM);
                }
            } else if (pointOfMeasureStatic != null) {
                Integer rPoMStaticId
                        = rPoM.getPoMStatic2readingPoMStaticIdList().get(pointOfMeasureStatic.getId());
                if (rPoMStaticId == null) {
                    return (rPoM);
                }
            }
        }
        return (appendReadingPointOfMeasure(
                pointOfMeasure.getId(), assetReadable.getAssetReadableId(),
                null, null, readingAsset.getId(), timeStamp));
    }

    /**
     * Keeps at most one reading per asset and timestamp. Synchronized so the lookup and the append
     * below run as one step on this instance. Returns the existing reading while the given point,
     * or its dynamic or static child, is not yet in it; returns null when it already is.
     */
    public synchronized ReadingAsset prepareReadingAsset(AssetReadable assetReadable, PointOfMeasure pointOfMeasure, PointOfMeasureDynamic pointOfMeasureDynamic, PointOfMeasureStatic pointOfMeasureStatic, long timeStamp) {
        // The long timeStamp boxes to Long, so the map keys must be Long; an Integer key with the
        // same value would never match.
        Integer readingAssetId = assetReadable.getReadingDateTime2ReadingAssetId().get((Object) timeStamp);
        if (readingAssetId != null) {
            ReadingAsset readingAsset = getReadingById(readingAssetId);
            Integer rPoMId = readingAsset.getPointOfMeasure2readingPointOfMeasureIdList().get(pointOfMeasure.getId());
            if (rPoMId == null) {
                return (readingAsset);
            } else {
                ReadingPointOfMeasure rPoM = getReadingPointOfMeasureById(rPoMId);
                if (pointOfMeasureDynamic != null) {
                    Integer rPoMDynId = rPoM.getPoMDynamic2readingPoMDynamicIdList().get(pointOfMeasureDynamic.getId());
                    if (rPoMDynId == null) {
                        return (readingAsset);
                    }
                } else if (pointOfMeasureStatic != null) {
                    Integer rPoMStaticId
                            = rPoM.getPoMStatic2readingPoMStaticIdList().get(pointOfMeasureStatic.getId());
                    if (rPoMStaticId == null) {
                        return (readingAsset);
                    }
                }
                // Also reached when neither a dynamic nor a static point is given but the point of
                // measure is already recorded.
                return (null);
            }
        }
        return (appendReadingAsset(timeStamp, assetReadable));
    }

    /**
     * Same search rules as the static-point tag lookup: first match, failing entries logged and
     * skipped, null when nothing matches.
     */
    public PointOfMeasureDynParam getPointOfMeasureDynParamByTagId(Set<Integer> dynParamIdList,
            String parameterTagId) {
        for (Integer parameterId : dynParamIdList) {
            PointOfMeasureDynParam pomDynParam = getPointOfMeasureDynParamById(parameterId.intValue());
            try {
                if (pomDynParam.getTagId().equals(parameterTagId)) {
                    return pomDynParam;
                }
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
        }
        return null;
    }

    public PointOfMeasureDynamic getPointOfMeasureDynamicByTagId(Set<Integer> dynamicPointsIdList,
            String pointOfMeasureDynamicTagId) {
        for (Integer dynamicPointId : dynamicPointsIdList) {
            PointOfMeasureDynamic pomDyn = getPointOfMeasureDynamicById(dynamicPointId.intValue());
            try {
                if (pomDyn.getTagId().equals(pointOfMeasureDynamicTagId)) {
                    return pomDyn;
                }
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
        }
        return null;
    }

    public PointOfMeasure getPointOfMeasureByTagId(Set<Integer> pointsOfMeasureIdList, String pointOfMeasureTagId) {
        for (Integer pointOfMeasureId : pointsOfMeasureIdList) {
            PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId.intValue());
            try {
                if (pointOfMeasure.getTagId().equals(pointOfMeasureTagId)) {
                    return pointOfMeasure;
                }
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
        }
        return null;
    }

    /**
     * Scans every readable asset of the customer, so the cost grows with the asset count. The
     * first tag match is returned.
     */
    public AssetReadable getAssetReadableByTagId(String assetReadableTagId) {
        Map<Integer, AssetReadable> assetReadableMap = this.customerDataContainer.getAssetReadableMap();
        for (AssetReadable assetReadable : assetReadableMap.values()) {
            try {
                if (assetReadable.getTagId().equals(assetReadableTagId)) {
                    return assetReadable;
                }
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
        }
        return null;
    }

    /**
     * The map values are copied into lists so sorting uses the alarm definitions' natural order
     * without changing the point's maps. Every entry must be the concrete static-point subclass,
     * or the cast for toJson throws ClassCastException.
     */
    public JSONObject getAlarmsDefListByPointOfMeasureStaticId(
            int pointOfMeasureStaticId) {
        PointOfMeasureStatic pomStatic
                = getPointOfMeasureStaticById(pointOfMeasureStaticId);
        List<AlarmDefAbsoluteStaticPointAbs> absolutes
                = new ArrayList<AlarmDefAbsoluteStaticPointAbs>(
                        pomStatic.getAlarmDefAbsoluteStaticPointList().values());
        List<AlarmDefSafeStaticPointAbs> safes
                = new ArrayList<AlarmDefSafeStaticPointAbs>(
                        pomStatic.getAlarmDefSafeStaticPointList().values());
        List<AlarmDefRelativeStaticPointAbs> relatives
                = new ArrayList<AlarmDefRelativeStaticPointAbs>(
                        pomStatic.getAlarmDefRelativeStaticPointList().values());
        Collections.sort(absolutes);
        Collections.sort(safes);
        Collections.sort(relatives);
        JSONArray arrayAbsolutes = new JSONArray();
        for (AlarmDefAbsoluteStaticPointAbs abs : absolutes) {
            arrayAbsolutes.add(((AlarmDefAbsoluteStaticPoint) abs).toJson());
        }
        JSONArray arraySafes = new JSONArray();
        for (AlarmDefSafeStaticPointAbs safe : safes) {
            arraySafes.add(((AlarmDefSafeStaticPoint) safe).toJson());
        }
        JSONArray arrayRelatives = new JSONArray();
        for (AlarmDefRelativeStaticPointAbs rel : relatives) {
            arrayRelatives.add(((AlarmDefRelativeStaticPoint) rel).toJson());
        }
        JSONObject obj = new JSONObject();
        obj.put("AlarmStaticPointAbsoluteList", arrayAbsolutes);
        obj.put("AlarmStaticPointSafeList", arraySafes);
        obj.put("AlarmStaticPointRelativeList", arrayRelatives);
        return (obj);
    }

    /**
     * Same layout as the static-point version, with keys named for dynamic parameters. Each list
     * is sorted before it is serialised.
     */
    public JSONObject getAlarmsDefListByPointOfMeasureDynParamId(
            int pointOfMeasureDynParamId) {
        PointOfMeasureDynParam pomDynParam
                = getPointOfMeasureDynParamById(pointOfMeasureDynParamId);
        List<AlarmDefAbsoluteDynParamAbs> absolutes
                = new ArrayList<AlarmDefAbsoluteDynParamAbs>(
                        pomDynParam.getAlarmDefAbsoluteDynParamList().values());
        List<AlarmDefSafeDynParamAbs> safes
                = new ArrayList<AlarmDefSafeDynParamAbs>(
                        pomDynParam.getAlarmDefSafeDynParamList().values());
        List<AlarmDefRelativeDynParamAbs> relatives
                = new ArrayList<AlarmDefRelativeDynParamAbs>(
                        pomDynParam.getAlarmDefRelativeDynParamList().values());
        Collections.sort(absolutes);
        Collections.sort(safes);
        Collections.sort(relatives);
        JSONArray arrayAbsolutes = new JSONArray();
        for (AlarmDefAbsoluteDynParamAbs abs : absolutes) {
            arrayAbsolutes.add(((AlarmDefAbsoluteDynParam) abs).toJson());
        }
        JSONArray arraySafes = new JSONArray();
        for (AlarmDefSafeDynParamAbs safe : safes) {
            arraySafes.add(((AlarmDefSafeDynParam) safe).toJson());
        }
        JSONArray arrayRelatives = new JSONArray();
        for (AlarmDefRelativeDynParamAbs rel : relatives) {
            arrayRelatives.add(((AlarmDefRelativeDynParam) rel).toJson());
        }
        JSONObject obj = new JSONObject();
        obj.put("AlarmDynParamAbsoluteList", arrayAbsolutes);
        obj.put("AlarmDynParamSafeList", arraySafes);
        obj.put("AlarmDynParamRelativeList", arrayRelatives);
        return (obj);
    }

    /**
     * The database insert comes first. If it returns null, nothing in the cache is touched and
     * null is returned. On success the refreshed alarm lists for the parameter are returned.
     */
    public JSONObject addAlarmDynParamAbsolute(
            int pointOfMeasureDynParamId, String name,
            Long useStart, int priority, double warningVal,
            double alertVal, double dangerVal, AppUser appUser) {
        AlarmDefAbsoluteDynParam aAbsDynParam = this.customerDBManager
                .insertAlarmDynParamAbsolute(pointOfMeasureDynParamId,
                        name, useStart, priority, warningVal,
                        alertVal, dangerVal, appUser);
        if (aAbsDynParam != null) {
            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap
                    = this.customerDataContainer.getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            AlarmDefAbsoluteDynParamAbs aAbsDynParamCurrent
                    = pointOfMeasureDynParam.getCurrentAlarmDefAbsolute();
            if (aAbsDynParamCurrent != null) {
                // Closes the current definition where the new one starts, so validity periods meet
                // and do not overlap. For example, a current definition starting at 1000 with no
                // end becomes 1000 to 5000 when the new one starts at 5000.
                aAbsDynParamCurrent.setUseEnd(aAbsDynParam.getUseStart());
                // The cached copy of the old definition is replaced only if the database update
                // succeeded, so the cache never holds an end date the database lacks.
                if (this.customerDBManager.updateAlarmDynParamAbsolute(aAbsDynParamCurrent)) {
                    pointOfMeasureDynParam.getAlarmDefAbsoluteDynParamList().put(
                            aAbsDynParamCurrent.getId(), aAbsDynParamCurrent);
                }
            }
            pointOfMeasureDynParam.getAlarmDefAbsoluteDynParamList().put(
                    aAbsDynParam.getId(), aAbsDynParam);
            // With a Hazelcast IMap, the object taken from the map is a local copy, so the changes
            // above reach other members only once it is written back. The key is locked for that
            // write, and the container's map must really be an IMap or the cast fails.
            int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) (Object) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) (Object) pointOfMeasureDynParamMap).unlock(lockId);
            }
            return (getAlarmsDefListByPointOfMeasureDynParamId(
                    pointOfMeasureDynParamId));
        } else {
            return (null);
        }
    }

    /**
     * The id list is copied first, so changes to the asset's list while this runs do not affect
     * it. An id missing from the reading map adds a null entry to the list given to the evaluator.
     */
    public void launchAlarmEvaluator(AssetReadable ar) {
        List<Integer> readingAssetIds =
                new ArrayList<Integer>(ar.getReadingAssetIdList());
        Map<Integer, ReadingAsset> rMap =
                this.customerDataContainer.getReadingAssetMap();
        List<ReadingAsset> readings = new ArrayList<ReadingAsset>();
        for (Integer rId : readingAssetIds) {
            readings.add(rMap.get(rId));
        }
        AlarmEvaluator ae = new AlarmEvaluator(this.customerId, this,
                readings, this.customer.getAlarmManager());
        ae.evalReadings();
    }
}
