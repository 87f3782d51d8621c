/*
 * Holds one point of measure on an asset and indexes the readings attached to it by id and by
 * reading time. It serializes the point, together with its active static and dynamic child points,
 * into a JSON tree; the caller's lookup maps decide which children appear. flattenList instead
 * appends the same sorted children to flat lists supplied by the caller. The alarm state shown in
 * the JSON is kept by an frc rule: a later state replaces the current one only if its frc is equal
 * or lower.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.lordalio.sysitems.types.TypeCalcConstant;
import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class PointOfMeasure extends PointOfMeasureAbs {

    private static final long serialVersionUID = -3220874908691841773L;

    /**
     * Reading ids attached to this point; kept in step with
     * readingDateTime2ReadingPointOfMeasureId by the add and remove methods below.
     */
    private Set<Integer> readingPointOfMeasureIdList;
    /**
     * Reading time to reading id, sorted by time. Only one id is kept per time, so a second
     * reading at the same time replaces the map entry while both ids stay in the id set.
     */
    private ConcurrentSkipListMap<Long, Integer> readingDateTime2ReadingPointOfMeasureId = new ConcurrentSkipListMap<>();
    /**
     * Null until set; toJson writes an empty string in that case.
     */
    private AlarmNoticeAbs.TypeAlarmState alarmState;
    /**
     * Lowest frc accepted so far by setAlarmState(state, frc). Starting at Integer.MAX_VALUE means
     * the first non-NONE state is always accepted.
     */
    private int lastFrc;


    public PointOfMeasure(int customerId, int id, String name, String description, int assetReadable,
                          int assetDataReaderType, int sortOrder, int assetSensor, String tagId, boolean active,
                          Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
        super(customerId, id, name, description, assetReadable, assetDataReaderType, sortOrder, assetSensor,
              tagId, active, createdBy, createdDate, updatedBy, updatedDate);

        readingPointOfMeasureIdList = new HashSet<Integer>();

        lastFrc = Integer.MAX_VALUE;

    }

    public void addReadingPointOfMeasureId(int readingPointOfMeasureId, long readingDateTime) {
        readingPointOfMeasureIdList.add(readingPointOfMeasureId);
        readingDateTime2ReadingPointOfMeasureId.put(readingDateTime, readingPointOfMeasureId);
    }

    /**
     * Finds the reading's time by looking the reading up in the customer's data container, so the
     * reading must still be in that container's map when this runs. A missing entry leaves rpom
     * null and the getReadingDateTime call throws.
     */
    public void removeReadingPointOfMeasureById(int readingPointOfMeasureId) {
        CustomerDataContainer customerDataContainer = LaunchProcess.getCustomerDataContainerBySysItem(this);
        ReadingPointOfMeasure rpom = customerDataContainer.getReadingPointOfMeasureMap()
                .get(readingPointOfMeasureId);

        long readingDateTime = rpom.getReadingDateTime();
        readingDateTime2ReadingPointOfMeasureId.remove(readingDateTime);

        readingPointOfMeasureIdList.remove(readingPointOfMeasureId);
    }

    public void removeReadingPointOfMeasureByDateTime(long readingDateTime) {
        // The Integer from get is unboxed, so readingDateTime must be a key in the map; otherwise
        // unboxing null throws NullPointerException.
        int id = readingDateTime2ReadingPointOfMeasureId.get(readingDateTime);
        readingPointOfMeasureIdList.remove(id);
        readingDateTime2ReadingPointOfMeasureId.remove(readingDateTime);
    }

    /**
     * With every map null, "childs" is written as an empty array.
     */
    public JSONObject toJson() {
        return toJson(null, null, null, null, null, null);
    }

    /**
     * Static children come first in "childs", then dynamic ones. Each group is filtered to active
     * entries and sorted by its natural ordering, and a group is added only when its own map is
     * non-null. The other maps are handed through to the children's own toJson.
     */
    public JSONObject toJson(Map<Integer, PointOfMeasureStatic> pointsOfMeasureStaticMap,
                             Map<Integer, PointOfMeasureDynamic> pointsOfMeasureDynamicMap,
                             Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap,
                             Map<Integer, PointOfMeasureDynFreqSet> pointsOfMeasureDynFreqSetMap,
                             Map<Integer, AssetSensorModel> assetSensorModelMap,
                             Map<Integer, TypeCalcConstant> typeCalcConstantMap) {

        JSONObject obj = new JSONObject();

        obj.put("id", id);
        obj.put("name", name);
        obj.put("description", description);
        obj.put("assetReadable", assetReadable);
        obj.put("assetDataReaderType", assetDataReaderType);
        obj.put("sortOrder", sortOrder);
        obj.put("assetSensor", assetSensor);
        obj.put("tagId", tagId);

        obj.put("active", active);

        obj.put("createdBy", createdBy);
        obj.put("createdDate", createdDate);
        obj.put("updatedBy", updatedBy);
        obj.put("updatedDate", updatedDate);

        obj.put("staticPointsIdList", Utils.integerSetToString(getStaticPointsIdList()));
        obj.put("dynamicPointsIdList", Utils.integerSetToString(getDynamicPointsIdList()));

        obj.put("typenode", getTypeTreeNode().toString());

        JSONArray childs = new JSONArray();

        if (pointsOfMeasureStaticMap != null) {
            JSONArray pointsOfMeasureStatic = getPointsOfMeasureStatic(pointsOfMeasureStaticMap,
                                                                       typeCalcConstantMap,
                                                                       assetSensorModelMap);
            childs.addAll(pointsOfMeasureStatic);
        }

        if (pointsOfMeasureDynamicMap != null) {
            JSONArray pointsOfMeasureDynamic = getPointsOfMeasureDynamic(pointsOfMeasureDynamicMap,
                                                                         pointsOfMeasureDynParamMap,
                                                                         pointsOfMeasureDynFreqSetMap,
                                                                         assetSensorModelMap,
                                                                         typeCalcConstantMap);
            childs.addAll(pointsOfMeasureDynamic);
        }

        obj.put("childs", childs);

        // Null state is written as "" rather than omitted, so the key is always present.
        if (alarmState == null) {
            obj.put("alarmState", "");
        } else {
            obj.put("alarmState", alarmState.getId());
        }

        return obj;
    }

    /**
     * Ids missing from the map are skipped, as are inactive points. The rest are sorted with
     * Collections.sort, which uses PointOfMeasureDynamic's compareTo, and each is serialized with
     * the parameter, frequency-set, sensor-model and constant maps.
     */
    public JSONArray getPointsOfMeasureDynamic(Map<Integer, PointOfMeasureDynamic> pointsOfMeasureDynamicMap,
                                               Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap,
                                               Map<Integer, PointOfMeasureDynFreqSet> pointsOfMeasureDynFreqSetMap,
                                               Map<Integer, AssetSensorModel> assetSensorModelMap,
                                               Map<Integer, TypeCalcConstant> typeCalcConstantMap) {
        List<PointOfMeasureDynamic> pointsOfMeasureDynamicList = new ArrayList<PointOfMeasureDynamic>();
        for (Integer pomId : getDynamicPointsIdList()) {
            PointOfMeasureDynamic pomd = pointsOfMeasureDynamicMap.get(pomId);

            if (pomd != null && pomd.isActive()) {
                pointsOfMeasureDynamicList.add(pomd);
            }
        }
        Collections.sort(pointsOfMeasureDynamicList);

        JSONArray array = new JSONArray();
        for (PointOfMeasureDynamic pom : pointsOfMeasureDynamicList) {
            array.add(pom.toJson(pointsOfMeasureDynParamMap, pointsOfMeasureDynFreqSetMap, assetSensorModelMap,
                                 typeCalcConstantMap));
        }

        return array;
    }

    /**
     * Same filter-sort-serialize steps as getPointsOfMeasureDynamic, applied to the static ids.
     * Note the parameter order here: constants come before sensor models.
     */
    public JSONArray getPointsOfMeasureStatic(Map<Integer, PointOfMeasureStatic> pointsOfMeasureStaticMap,
                                              Map<Integer, TypeCalcConstant> typeCalcConstantMap,
                                              Map<Integer, AssetSensorModel> assetSensorModelMap) {
        List<PointOfMeasureStatic> pointsOfMeasureStaticList = new ArrayList<PointOfMeasureStatic>();

        for (Integer pomId : getStaticPointsIdList()) {
            PointOfMeasureStatic poms = pointsOfMeasureStaticMap.get(pomId);

            if (poms != null && poms.isActive()) {
                pointsOfMeasureStaticList.add(poms);
            }
        }
        Collections.sort(pointsOfMeasureStaticList);

        JSONArray array = new JSONArray();
        for (PointOfMeasureStatic pom : pointsOfMeasureStaticList) {
            array.add(pom.toJson(typeCalcConstantMap, assetSensorModelMap));
        }

        return array;
    }


    public void delete() {
    }

    /**
     * Copies only name, description, assetReadable, assetDataReaderType and sortOrder. The id,
     * assetSensor, tagId, active flag, audit fields, reading indexes and alarm state are left
     * unchanged.
     */
    public void copyInfo(PointOfMeasureAbs newPointOfMeasureAbs) {
        this.name = newPointOfMeasureAbs.getName();
        this.description = newPointOfMeasureAbs.getDescription();
        this.assetReadable = newPointOfMeasureAbs.getAssetReadable();
        this.assetDataReaderType = newPointOfMeasureAbs.getAssetDataReaderType();
        this.sortOrder = newPointOfMeasureAbs.getSortOrder();
    }

    /**
     * Returns the live map, so changes by the caller affect this point's index.
     */
    public ConcurrentSkipListMap<Long, Integer> getReadingDateTime2ReadingPointOfMeasureId() {
        return readingDateTime2ReadingPointOfMeasureId;
    }

    public void setReadingDateTime2ReadingPointOfMeasureId(ConcurrentSkipListMap<Long, Integer>readingDateTime2ReadingPointOfMeasureId) {
        this.readingDateTime2ReadingPointOfMeasureId = readingDateTime2ReadingPointOfMeasureId;
    }

    /**
     * Appends this point's active static children, sorted, to pointsOfMeasureStatic. It then
     * appends the active dynamic children, sorted, to pointsOfMeasureDynamic and has each of them
     * append its parameters to pointsOfMeasureDynamicParam. Here the lookups are not null-checked,
     * so every child id must be present in the map given for it.
     */
    public void flattenList(Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap,
                            Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap,
                            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap,
                            List<PointOfMeasureStatic> pointsOfMeasureStatic,
                            List<PointOfMeasureDynamic> pointsOfMeasureDynamic,
                            List<PointOfMeasureDynParam> pointsOfMeasureDynamicParam) {
        if (pointOfMeasureStaticMap != null) {
            List<PointOfMeasureStatic> pomStatic = new ArrayList<>();

            for (Integer pomId : getStaticPointsIdList()) {
                PointOfMeasureStatic poms = pointOfMeasureStaticMap.get(pomId);

                if (!poms.isActive()) {
                    continue;
                }

                pomStatic.add(pointOfMeasureStaticMap.get(pomId));
            }

            Collections.sort(pomStatic);

            pointsOfMeasureStatic.addAll(pomStatic);
        }

        if (pointOfMeasureDynamicMap != null) {
            List<PointOfMeasureDynamic> pomDynamic = new ArrayList<>();

            for (Integer pomId : getDynamicPointsIdList()) {
                PointOfMeasureDynamic pomd = pointOfMeasureDynamicMap.get(pomId);

                if (!pomd.isActive()) {
                    continue;
                }

                pomDynamic.add(pointOfMeasureDynamicMap.get(pomId));
            }

            Collections.sort(pomDynamic);
            pointsOfMeasureDynamic.addAll(pomDynamic);

            for (PointOfMeasureDynamic pomDyn : pomDynamic) {
                if (!pomDyn.isActive()) {
                    continue;
                }

                pomDyn.flattenList(pointOfMeasureDynParamMap, pointsOfMeasureDynamicParam);
            }
        }
    }

    public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState) {
        this.alarmState = alarmState;
    }

    public AlarmNoticeAbs.TypeAlarmState getAlarmState() {
        return alarmState;
    }

    /**
     * Null and NONE are ignored, and a state is accepted only if frc <= lastFrc. For example,
     * starting from MAX_VALUE: frc 5 is accepted (lastFrc becomes 5), frc 7 is then ignored, and
     * frc 3 is accepted. Nothing in this class raises lastFrc again, and the one-argument setter
     * bypasses the rule.
     */
    public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState, int frc) {
        if (alarmState != null && alarmState != AlarmNoticeAbs.TypeAlarmState.NONE) {
            if (frc <= lastFrc) {
                setAlarmState(alarmState);
                lastFrc = frc;
            }
        }
    }
}
