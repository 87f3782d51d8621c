/*
 * Holds one parameter of a dynamic point of measure, the ids of its readings, and its latest value
 * and alarm state. It serializes all of these to JSON together with the ids of its absolute,
 * relative and safe alarm definitions. For each kind of definition it picks the current one: the
 * last in sorted order, and only if it has no use end. The value and alarm state are updated under
 * a single frc rule, as described at lastFrc.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.alarms.AlarmDefAbsoluteDynParamAbs;
import com.lordalio.alarms.AlarmDefRelativeDynParamAbs;
import com.lordalio.alarms.AlarmDefSafeDynParamAbs;
import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class PointOfMeasureDynParam extends PointOfMeasureDynParamAbs {

    private HashSet<Integer> readingPointOfMeasureDynParamIdList;
    private AlarmNoticeAbs.TypeAlarmState alarmState;
    /**
     * Null until a value is set, and then written to JSON as null.
     */
    private String lastValue;
    /**
     * Shared by setAlarmState(state, frc) and setLastValue(val, frc): an accepted call of either
     * one lowers the bar for both. For example, after setLastValue("x", 2), a call to
     * setAlarmState(state, 3) is ignored.
     */
    private int lastFrc;

    private static final long serialVersionUID = 1L;

    public PointOfMeasureDynParam(int customerId, int id, String name, String description, int magnitude, int unit,
                                  String tagId, int pointOfMeasureDynamic, int sortOrder, int typeDetection,
                                  boolean visible, boolean active, Integer createdBy, Long createdDate,
                                  Integer updatedBy, Long updatedDate) {

        super(customerId, id, name, description, magnitude, unit, tagId, pointOfMeasureDynamic, sortOrder,
              typeDetection, visible, active, createdBy, createdDate, updatedBy, updatedDate);

        readingPointOfMeasureDynParamIdList = new HashSet<Integer>();

        lastFrc = Integer.MAX_VALUE;
    }


    public void addReadingPointOfMeasureDynParamId(int readingPointOfMeasureDynParamId) {
        readingPointOfMeasureDynParamIdList.add(readingPointOfMeasureDynParamId);
    }

    public void removeReadingPointOfMeasureDynParamById(int readingPointOfMeasureDynParamId) {
        readingPointOfMeasureDynParamIdList.remove(readingPointOfMeasureDynParamId);
    }

    /**
     * The three alarm-definition id lists are the keys of the inherited definition maps. A null
     * alarmState is written as "".
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("name", name);
        obj.put("description", description);
        obj.put("magnitude", magnitude);
        obj.put("unit", unit);
        obj.put("tagId", tagId);
        obj.put("pointOfMeasureDynamic", pointOfMeasureDynamic);
        obj.put("sortOrder", sortOrder);
        obj.put("typeDetection", typeDetection);
        obj.put("typenode", getTypeTreeNode().toString());
        obj.put("visible", visible);
        obj.put("active", active);
        obj.put("createdBy", createdBy);
        obj.put("createdDate", createdDate);
        obj.put("updatedBy", updatedBy);
        obj.put("updatedDate", updatedDate);

        obj.put("alarmDefAbsoluteDynParamIdList", Utils.integerSetToString(this.alarmDefAbsoluteDynParamList.keySet()));
        obj.put("alarmDefRelativeDynParamIdList", Utils.integerSetToString(this.alarmDefRelativeDynParamList.keySet()));
        obj.put("alarmDefSafeDynParamIdList", Utils.integerSetToString(this.alarmDefSafeDynParamList.keySet()));
        obj.put("lastValue", lastValue);

        if (alarmState == null) {
            obj.put("alarmState", "");
        } else {
            obj.put("alarmState", alarmState.getId());
        }

        return obj;
    }

    public void delete() {
    }

    /**
     * Copies every descriptive and audit field, including the owning dynamic point and the active
     * flag. The id, the alarm-definition maps, the reading ids, lastValue, alarmState and lastFrc
     * are not copied.
     */
    public void copyInfo(PointOfMeasureDynParamAbs newPointOfMeasureDynParamAbs) {
        this.name = newPointOfMeasureDynParamAbs.getName();
        this.description = newPointOfMeasureDynParamAbs.getDescription();
        this.magnitude = newPointOfMeasureDynParamAbs.getMagnitude();
        this.unit = newPointOfMeasureDynParamAbs.getUnit();
        this.tagId = newPointOfMeasureDynParamAbs.getTagId();
        this.pointOfMeasureDynamic = newPointOfMeasureDynParamAbs.getPointOfMeasureDynamic();
        this.sortOrder = newPointOfMeasureDynParamAbs.getSortOrder();
        this.typeDetection = newPointOfMeasureDynParamAbs.getTypeDetection();
        this.visible = newPointOfMeasureDynParamAbs.isVisible();
        this.active = newPointOfMeasureDynParamAbs.isActive();
        this.createdBy = newPointOfMeasureDynParamAbs.getCreatedBy();
        this.createdDate = newPointOfMeasureDynParamAbs.getCreatedDate();
        this.updatedBy = newPointOfMeasureDynParamAbs.getUpdatedBy();
        this.updatedDate = newPointOfMeasureDynParamAbs.getUpdatedDate();
    }


    /**
     * Returns the live set, not a copy.
     */
    public HashSet<Integer> getReadingPointOfMeasureDynParamIdList() {
        return this.readingPointOfMeasureDynParamIdList;
    }

    /**
     * Returns the last definition in sorted order only when its useEnd is null. An empty list, or
     * a last entry with an end set, gives null even if an earlier entry has no end.
     */
    public AlarmDefAbsoluteDynParamAbs getCurrentAlarmDefAbsolute() {
        List<AlarmDefAbsoluteDynParamAbs> absolutes = getSortedAlarmDefAbsolute();

        if (!absolutes.isEmpty()) {
            AlarmDefAbsoluteDynParamAbs last = absolutes.get(absolutes.size()-1);
            if (last.getUseEnd() == null) {
                return last;
            }
        }

        return null;
    }

    /**
     * Copies the map values into a new list, so sorting leaves the map alone; the order comes from
     * the definitions' compareTo.
     */
    public List<AlarmDefAbsoluteDynParamAbs> getSortedAlarmDefAbsolute() {
        List<AlarmDefAbsoluteDynParamAbs> absolutes = new ArrayList<>(this.getAlarmDefAbsoluteDynParamList().values());
        Collections.sort(absolutes);

        return absolutes;
    }

    /**
     * Same rule as getCurrentAlarmDefAbsolute, applied to the relative definitions.
     */
    public AlarmDefRelativeDynParamAbs getCurrentAlarmDefRelative() {
        List<AlarmDefRelativeDynParamAbs> relatives = getSortedAlarmDefRelative();

        if (!relatives.isEmpty()) {
            AlarmDefRelativeDynParamAbs last = relatives.get(relatives.size()-1);
            if (last.getUseEnd() == null) {
                return last;
            }
        }

        return null;
    }

    public List<AlarmDefRelativeDynParamAbs> getSortedAlarmDefRelative() {
        List<AlarmDefRelativeDynParamAbs> relatives = new ArrayList<>(this.getAlarmDefRelativeDynParamList().values());
        Collections.sort(relatives);

        return relatives;
    }

    /**
     * Same rule as getCurrentAlarmDefAbsolute, applied to the safe definitions.
     */
    public AlarmDefSafeDynParamAbs getCurrentAlarmDefSafe() {
        List<AlarmDefSafeDynParamAbs> safes = getSortedAlarmDefSafe();

        if (!safes.isEmpty()) {
            AlarmDefSafeDynParamAbs last = safes.get(safes.size()-1);
            if (last.getUseEnd() == null) {
                return last;
            }
        }

        return null;
    }

    public List<AlarmDefSafeDynParamAbs> getSortedAlarmDefSafe() {
        List<AlarmDefSafeDynParamAbs> safes = new ArrayList<>(this.getAlarmDefSafeDynParamList().values());
        Collections.sort(safes);

        return safes;
    }

    public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState) {
        this.alarmState = alarmState;
    }

    /**
     * Ignores null and NONE, and accepts the state only if frc <= lastFrc, which also moves
     * lastFrc down to frc.
     */
    public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState, int frc) {
        if (alarmState != null && alarmState != AlarmNoticeAbs.TypeAlarmState.NONE) {
            if (frc <= lastFrc) {
                setAlarmState(alarmState);
                lastFrc = frc;
            }
        }
    }

    public AlarmNoticeAbs.TypeAlarmState getAlarmState() {
        return alarmState;
    }

    public void setLastValue(String val) {
        lastValue = val;
    }

    /**
     * Unlike setAlarmState, any value, including null, is accepted when frc <= lastFrc.
     */
    public void setLastValue(String val, int frc) {
        if (frc <= lastFrc) {
            setLastValue(val);
            lastFrc = frc;
        }
    }

    public String getLastValue() {
        return lastValue;
    }
}
