package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmDefAbsoluteDynParamAbs;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPoint;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPointAbs;
import com.lordalio.alarms.AlarmDefRelative;
import com.lordalio.alarms.AlarmDefRelativeDynParam;
import com.lordalio.alarms.AlarmDefRelativeDynParamAbs;
import com.lordalio.alarms.AlarmDefRelativeStaticPoint;
import com.lordalio.alarms.AlarmDefRelativeStaticPointAbs;
import com.lordalio.alarms.AlarmDefSafeDynParam;
import com.lordalio.alarms.AlarmDefSafeDynParamAbs;
import com.lordalio.alarms.AlarmDefSafeStaticPoint;
import com.lordalio.alarms.AlarmDefSafeStaticPointAbs;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import java.io.Serializable;
import java.util.Map;
import org.json.simple.JSONObject;

/**
 * Keeps the alarm definitions of points of measure in step between the database and the cached
 * point maps. Every change goes to the database first. The cached point is changed and written
 * back to its map only when the database accepts the change.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

    /**
     * Database side. The boolean or null each call returns decides whether the cached point is
     * changed.
     */
    private CustomerDBManager customerDBManager;

    /**
     * Source of the two point maps, keyed by point id. Both are cast to Hazelcast IMap when a
     * point is written back.
     */
    private CustomerDataContainer customerDataContainer;

    /**
     * Adds an absolute alarm definition to a static point and ends the definition in effect, if
     * any, at the new start. Returns the point's alarm definitions, or null if the insert failed.
     */
    public JSONObject addAlarmStaticPointAbsolute(
        int pointOfMeasureStaticId, String name, Long useStart,
        int priority, double warningVal, double alertVal,
        double dangerVal, AppUser appUser
    ) {
        
        // The database insert comes first; the returned object supplies the id and useStart used
        // for the cache below. A null result means nothing was stored, and the method returns null
        // without touching the cache.
        AlarmDefAbsoluteStaticPoint aAbsStaticPoint = customerDBManager.
                insertAlarmStaticPointAbsolute(pointOfMeasureStaticId,
                name, useStart, priority, warningVal, alertVal, dangerVal, appUser);
        
        if (aAbsStaticPoint != null) {
            // The point id must be a key of this map. Otherwise get returns null and the next call
            // on the point throws NullPointerException.
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            // Update current absolute alarm if any
            AlarmDefAbsoluteStaticPointAbs aAbsStaticPointCurrent = pointOfMeasureStatic.getCurrentAlarmDefAbsolute();
            // Read before the new definition is added to the list, so this is the definition in
            // effect until now and not the new one.
            if (aAbsStaticPointCurrent != null) {
                // The old definition ends exactly where the new one starts, so the two periods
                // meet without a gap. For example, a new useStart of 5000 ms sets the old useEnd
                // to 5000.
                aAbsStaticPointCurrent.setUseEnd(aAbsStaticPoint.getUseStart());
                // The changed definition is put back into the list only when the database update
                // reports success. The new definition has already been inserted either way.
                if (customerDBManager.updateAlarmStaticPointAbsolute(aAbsStaticPointCurrent)) {
                    pointOfMeasureStatic.getAlarmDefAbsoluteStaticPointList().put(
                        aAbsStaticPointCurrent.getId(), aAbsStaticPointCurrent
                    );
                }
            }
            // Update internal absolute alarm
            pointOfMeasureStatic.getAlarmDefAbsoluteStaticPointList().put(aAbsStaticPoint.getId(), aAbsStaticPoint);
            // The point was changed after it was read from the map, so it has to be written back
            // with replace for the map entry to hold the new definitions. The lock is taken on the
            // same key as the map entry, the point id, so other holders of this key's lock wait
            // until the write is done.
            int lockId = pointOfMeasureStatic.getId();
            // The cast requires the container's map to be a Hazelcast IMap; any other Map type
            // fails here with ClassCastException. unlock sits in finally so the key is released
            // even when replace throws.
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                // replace writes only while the id is still a key. If the entry was removed after
                // the read above, nothing is put back.
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
        }
        // Reached only when the insert returned null. Callers tell a failed insert from a
        // successful one by this null.
        return null;
    }

    /**
     * 
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @param name the name of the alarm definition
     * @param useStart the start date and time
     * @param priority the priority of this alarm definition
     * @param typeAlarmRelative type of the relative alarm
     * @param manualValue Manual reading value
     * @param incWarning warning threshold for change in increasing direction
     * @param decWarning warning threshold for change in decreasing direction
     * @param incAlert alert threshold for change in increasing direction
     * @param decAlert alert threshold for change in decreasing direction
     * @param incDanger danger threshold for change in increasing direction
     * @param decDanger danger threshold for change in decreasing direction
     * @param readingPointOfMeasureDynParamId id of the reading dynamic point of measure
     * @param appUser User who records this information
     * @return the alarm definitions of the point, or null if the insert failed
     */    
    public JSONObject addAlarmDynParamRelative(
        int pointOfMeasureDynParamId, String name, Long useStart, 
        int priority, AlarmDefRelative.TypeAlarmRelative typeAlarmRelative, 
        double manualValue, double incWarning, double decWarning, 
        double incAlert, double decAlert, double incDanger, 
        double decDanger, int readingPointOfMeasureDynParamId, AppUser appUser
    ) {

        // A null result means the relative definition was not stored; the cache stays as it was
        // and null is returned.
        AlarmDefRelativeDynParam aRelDynParam = customerDBManager.
                insertAlarmDynParamRelative(pointOfMeasureDynParamId,
                name, useStart, priority, typeAlarmRelative, manualValue,
                incWarning, decWarning, incAlert, decAlert, incDanger, decDanger, 
                readingPointOfMeasureDynParamId, appUser);
        
        if (aRelDynParam != null) {
            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            // Update current relative alarm if any
            AlarmDefRelativeDynParamAbs aRelDynParamCurrent = pointOfMeasureDynParam.getCurrentAlarmDefRelative();
            if (aRelDynParamCurrent != null) {
                // As with absolute definitions, the old relative definition ends at the new
                // useStart, so the two periods adjoin.
                aRelDynParamCurrent.setUseEnd(aRelDynParam.getUseStart());
                if (customerDBManager.updateAlarmDynParamRelative(aRelDynParamCurrent)) {
                    pointOfMeasureDynParam.getAlarmDefRelativeDynParamList().put(
                        aRelDynParamCurrent.getId(), aRelDynParamCurrent
                    );
                }
            }
            // Update internal relative alarm
            pointOfMeasureDynParam.getAlarmDefRelativeDynParamList().put(aRelDynParam.getId(), aRelDynParam);
            int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
        }
        return null;

    }
    
    /**
     * 
     * @param pointOfMeasureStaticId id of the static point of measure
     * @param name the name of the alarm definition
     * @param useStart the start date and time
     * @param priority the priority of this alarm definition
     * @param typeAlarmRelative type of the relative alarm
     * @param manualValue Manual reading value
     * @param incWarning warning threshold for change in increasing direction
     * @param decWarning warning threshold for change in decreasing direction
     * @param incAlert alert threshold for change in increasing direction
     * @param decAlert alert threshold for change in decreasing direction
     * @param incDanger danger threshold for change in increasing direction
     * @param decDanger danger threshold for change in decreasing direction
     * @param readingPointOfMeasureStaticId id of the reading static point of measure
     * @param appUser User who records this information
     * @return the alarm definitions of the point, or null if the insert failed
     */
    public JSONObject addAlarmStaticPointRelative(
        int pointOfMeasureStaticId, String name, Long useStart,
        int priority, AlarmDefRelative.TypeAlarmRelative typeAlarmRelative,
        double manualValue, double incWarning, double decWarning,
        double incAlert, double decAlert, double incDanger,
        double decDanger, int readingPointOfMeasureStaticId, AppUser appUser) {
        
        // Same order as the dynamic case: insert first, then end the old definition, then write
        // the point back.
        AlarmDefRelativeStaticPoint aRelStatic = customerDBManager.
                insertAlarmStaticPointRelative(pointOfMeasureStaticId,
                name, useStart, priority, typeAlarmRelative, manualValue, incWarning, 
                decWarning, incAlert, decAlert, incDanger, decDanger, 
                readingPointOfMeasureStaticId, appUser);

        if (aRelStatic != null) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            // Update current relative alarm if any
            AlarmDefRelativeStaticPointAbs aRelStaticCurrent = pointOfMeasureStatic.getCurrentAlarmDefRelative();
            if (aRelStaticCurrent != null) {
                // The previous relative definition of this static point ends at the new
                // definition's useStart.
                aRelStaticCurrent.setUseEnd(aRelStatic.getUseStart());
                if (customerDBManager.updateAlarmStaticPointRelative(aRelStaticCurrent)) {
                    pointOfMeasureStatic.getAlarmDefRelativeStaticPointList().put(
                        aRelStaticCurrent.getId(), aRelStaticCurrent
                    );
                }
            }
            // Update internal relative alarm
            pointOfMeasureStatic.getAlarmDefRelativeStaticPointList().put(aRelStatic.getId(), aRelStatic);
            int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
        }
        return null;
    }
    
    /**
     * 
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @param name the name of the alarm definition
     * @param useStart the start date and time
     * @param priority the priority of this alarm definition
     * @param minVal the minimum allowed value for this parameter
     * @param maxVal the maximum allowed value for this parameter
     * @param appUser User who records this information
     * @return the alarm definitions of the point, or null if the insert failed
     */
    public JSONObject addAlarmDynParamSafe(
        int pointOfMeasureDynParamId, String name, Long useStart, int priority,
        double minVal, double maxVal, AppUser appUser) {

        // The safe range is stored as given; the cache is touched only when the insert returns a
        // definition.
        AlarmDefSafeDynParam aSafeDynParam = customerDBManager.
                insertAlarmDynParamSafe(pointOfMeasureDynParamId,
                name, useStart, priority, minVal, maxVal, appUser);
        
        if (aSafeDynParam != null) {
    
            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            // Update current safe alarm if any
            AlarmDefSafeDynParamAbs aSafeDynParamCurrent = pointOfMeasureDynParam.getCurrentAlarmDefSafe();
            if (aSafeDynParamCurrent != null) {
                // The previous safe definition ends at the new useStart, so only one safe range
                // applies at any instant.
                aSafeDynParamCurrent.setUseEnd(aSafeDynParam.getUseStart());
                if (customerDBManager.updateAlarmDynParamSafe(aSafeDynParamCurrent)) {
                    pointOfMeasureDynParam.getAlarmDefSafeDynParamList().put(
                        aSafeDynParamCurrent.getId(), aSafeDynParamCurrent
                    );
                }
            }
            // Update internal safe alarm
            pointOfMeasureDynParam.getAlarmDefSafeDynParamList().put(aSafeDynParam.getId(), aSafeDynParam);
            int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }

            return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
            
        }
        return null;
    }
    
    /**
     * 
     * @param pointOfMeasureStaticId id of the static point of measure
     * @param name the name of the alarm definition
     * @param useStart the start date and time
     * @param priority the priority of this alarm definition
     * @param minVal the minimum allowed value for this parameter
     * @param maxVal the maximum allowed value for this parameter
     * @param appUser User who records this information
     * @return the alarm definitions of the point, or null if the insert failed
     */    
    public JSONObject addAlarmStaticPointSafe(
        int pointOfMeasureStaticId, String name, Long useStart, 
        int priority, double minVal, double maxVal, AppUser appUser) {

        AlarmDefSafeStaticPoint aSafeStaticPoint = customerDBManager.
                insertAlarmStaticPointSafe(pointOfMeasureStaticId,  name, 
                        useStart, priority, minVal, maxVal, appUser);
        
        if (aSafeStaticPoint != null) {
    
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            // Update current safe alarm if any
            AlarmDefSafeStaticPointAbs aSafeStaticPointCurrent = pointOfMeasureStatic.getCurrentAlarmDefSafe();
            if (aSafeStaticPointCurrent != null) {
                // The previous safe definition of this static point ends where the new one begins.
                aSafeStaticPointCurrent.setUseEnd(aSafeStaticPoint.getUseStart());
                if (customerDBManager.updateAlarmStaticPointSafe(aSafeStaticPointCurrent)) {
                    pointOfMeasureStatic.getAlarmDefSafeStaticPointList().put(
                        aSafeStaticPointCurrent.getId(), aSafeStaticPointCurrent
                    );
                }
            }
            // Update internal safe alarm
            pointOfMeasureStatic.getAlarmDefSafeStaticPointList().put(aSafeStaticPoint.getId(), aSafeStaticPoint);
            int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }

            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
            
        }
        return null;
    }

    /**
     * Sets the priorities of the current safe, absolute and relative
     * alarm definitions of a static point.
     *
     * @param pointOfMeasureStaticId id of the static point of measure
     * @param prioritySafe priority for the current safe alarm definition
     * @param priorityAbsolute priority for the current absolute alarm definition
     * @param priorityRelative priority for the current relative alarm definition
     * @return the alarm definitions of the point
     */
    public JSONObject setAlarmStaticPointPriorities(int pointOfMeasureStaticId,
            int prioritySafe, int priorityAbsolute, int priorityRelative){
        // The point id must be present in the map, or the first call on the point throws
        // NullPointerException.
        Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer
                .getPointOfMeasureStaticMap();
        PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
        
        /* Get the current safe alarm definition */
        AlarmDefSafeStaticPointAbs currentAlarmDefSafe = 
                pointOfMeasureStatic.getCurrentAlarmDefSafe();
        // Each of the three definitions is handled on its own. A missing definition or a failed
        // database update for one does not stop the others.
        if(currentAlarmDefSafe != null){
            // The priority is set before the database call, so the update writes the new value.
            currentAlarmDefSafe.setPriority(prioritySafe);
            /* Update database */
            if(customerDBManager.updateAlarmStaticPointSafe(currentAlarmDefSafe)){
                /* Put alarm definition back into point */
                pointOfMeasureStatic.getAlarmDefSafeStaticPointList()
                        .put(currentAlarmDefSafe.getId(), currentAlarmDefSafe);
            }
        }
        
        /* Get the current absolute static alarm definition */
        AlarmDefAbsoluteStaticPointAbs currentAlarmDefAbsolute = 
                pointOfMeasureStatic.getCurrentAlarmDefAbsolute();
        if(currentAlarmDefAbsolute != null){
            currentAlarmDefAbsolute.setPriority(priorityAbsolute);
            /*Update the database */
            if(customerDBManager.updateAlarmStaticPointAbsolute(currentAlarmDefAbsolute)){
                /* Put alarm definition back into point */
                pointOfMeasureStatic.getAlarmDefAbsoluteStaticPointList()
                        .put(currentAlarmDefAbsolute.getId(), currentAlarmDefAbsolute);
            }
        }
        
        AlarmDefRelativeStaticPointAbs currentAlarmDefRelative = 
                pointOfMeasureStatic.getCurrentAlarmDefRelative();
        if(currentAlarmDefRelative != null){
            currentAlarmDefRelative.setPriority(priorityRelative);
            /* Update the database */
            if(customerDBManager.updateAlarmStaticPointRelative(currentAlarmDefRelative)){
                /* Put alarm definition back into point */
                pointOfMeasureStatic.getAlarmDefRelativeStaticPointList()
                        .put(currentAlarmDefRelative.getId(), currentAlarmDefRelative);
            }
        }
        /* Replace point in cache */
        int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
        
        // The result does not say which of the three updates succeeded.
        return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
    }
    
    
    /**
     * Sets the priorities of the current safe, absolute and relative
     * alarm definitions of a dynamic point.
     *
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @param prioritySafe priority for the current safe alarm definition
     * @param priorityAbsolute priority for the current absolute alarm definition
     * @param priorityRelative priority for the current relative alarm definition
     * @return the alarm definitions of the point
     */    
    public JSONObject setAlarmDynParamPointPriorities(int pointOfMeasureDynParamId, 
            int prioritySafe, int priorityAbsolute, int priorityRelative){
        
        Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer
                .getPointOfMeasureDynParamMap();
        // Same precondition as for static points: an id that is not a key gives null and a
        // NullPointerException below.
        PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.
                get(pointOfMeasureDynParamId);
        
        /* Get the current safe dynamic point alarm definition */
        AlarmDefSafeDynParamAbs currentAlarmDefSafe = 
                pointOfMeasureDynParam.getCurrentAlarmDefSafe();
        // The safe, absolute and relative definitions are updated independently, each through its
        // own database call.
        if(currentAlarmDefSafe != null){
            currentAlarmDefSafe.setPriority(prioritySafe);
            /* Update database */
            if(customerDBManager.updateAlarmDynParamSafe(currentAlarmDefSafe)){
                /* Put the alarm definition back into the point */
                pointOfMeasureDynParam.getAlarmDefSafeDynParamList()
                        .put(currentAlarmDefSafe.getId(), currentAlarmDefSafe);
            }
        }
        /* Get the current absolute dynamic point alarm definition */
        AlarmDefAbsoluteDynParamAbs currentAlarmDefAbsolute = 
                pointOfMeasureDynParam.getCurrentAlarmDefAbsolute();
        if(currentAlarmDefAbsolute != null){
            currentAlarmDefAbsolute.setPriority(priorityAbsolute);
            /* Update database */
            if(customerDBManager.updateAlarmDynParamAbsolute(currentAlarmDefAbsolute)){
                /* Put the alarm definition back into the point */
                pointOfMeasureDynParam.getAlarmDefAbsoluteDynParamList()
                        .put(currentAlarmDefAbsolute.getId(), currentAlarmDefAbsolute);
            }
        }
        /* Get the current relative dynamic point alarm definition */
        AlarmDefRelativeDynParamAbs currentAlarmDefRelative = 
                pointOfMeasureDynParam.getCurrentAlarmDefRelative();
        if(currentAlarmDefRelative != null){
            currentAlarmDefRelative.setPriority(priorityRelative);
            /* Update database */
            if(customerDBManager.updateAlarmDynParamRelative(currentAlarmDefRelative)){
                /* Put the alarm definition back into the point */
                pointOfMeasureDynParam.getAlarmDefRelativeDynParamList()
                        .put(currentAlarmDefRelative.getId(), currentAlarmDefRelative);
            }
        }
        /* Replace point in cache */
        int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }
        
        // Returned whether or not any priority was stored.
        return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
    }
    
    /**
     * Cancels the current absolute alarm at a Dynamic Point
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @return the alarm definitions of the point
     */
    public JSONObject cancelAlarmDynParamAbsolute(int pointOfMeasureDynParamId){
        Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = 
                customerDataContainer.getPointOfMeasureDynParamMap();
        // An id that is not a key of the map gives null here and a NullPointerException on the
        // next call.
        PointOfMeasureDynParam pointOfMeasureDynParam = 
                pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
         /* Update current absolute alarm if any */
        AlarmDefAbsoluteDynParamAbs aAbsDynParamCurrent = 
                pointOfMeasureDynParam.getCurrentAlarmDefAbsolute();
        // With no definition in effect there is nothing to end, and the point's definitions are
        // returned unchanged.
        if (aAbsDynParamCurrent != null) {
            // The end is the current time in milliseconds since the epoch, so the definition stops
            // applying from this moment.
            aAbsDynParamCurrent.setUseEnd(System.currentTimeMillis());
            // The list and the map are written back only when the database update succeeds. On
            // failure the cached point is not written back.
            if (customerDBManager.updateAlarmDynParamAbsolute(aAbsDynParamCurrent)) {
                pointOfMeasureDynParam.getAlarmDefAbsoluteDynParamList().put(
                    aAbsDynParamCurrent.getId(), aAbsDynParamCurrent
                );
                /* Update the cache */
                int lockId = pointOfMeasureDynParam.getId();
                try {
                    ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                    pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
                } finally {
                    ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
                }
            }
        }
        // Returned whether or not a definition was ended. A non-null result does not show that
        // anything was cancelled.
        return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
    }
    
    /**
     * Cancels the current relative alarm at a dynamic point
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @return the alarm definitions of the point
     */
    public JSONObject cancelAlarmDynParamRelative(int pointOfMeasureDynParamId) {
        Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap =
                customerDataContainer.getPointOfMeasureDynParamMap();
        PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get
                (pointOfMeasureDynParamId);
        /* Update current relative alarm if any */
        AlarmDefRelativeDynParamAbs aRelDynParamCurrent =
                pointOfMeasureDynParam.getCurrentAlarmDefRelative();
        if (aRelDynParamCurrent != null){
            // The relative definition ends now. With no definition in effect, nothing is changed.
            aRelDynParamCurrent.setUseEnd(System.currentTimeMillis());
            if (customerDBManager.updateAlarmDynParamRelative(aRelDynParamCurrent)){
                pointOfMeasureDynParam.getAlarmDefRelativeDynParamList().put(
                    aRelDynParamCurrent.getId(), aRelDynParamCurrent
                );
                // Written back only after the database accepted the new end.
                int lockId = pointOfMeasureDynParam.getId();
                try {
                    ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                    pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
                } finally {
                    ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
                }
            }
        }
        return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
    }

    /**
     * Cancels the current safe alarm at a dynamic point
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @return the alarm definitions of the point
     */
    public JSONObject cancelAlarmDynParamSafe(int pointOfMeasureDynParamId) {
        Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap =
                customerDataContainer.getPointOfMeasureDynParamMap();
        PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get
                (pointOfMeasureDynParamId);
        /* Update current safe alarm if any */
        AlarmDefSafeDynParamAbs aSafeDynParamCurrent =
                pointOfMeasureDynParam.getCurrentAlarmDefSafe();
        if (aSafeDynParamCurrent != null){
            // The safe definition ends at the current time. An update that fails leaves the map
            // entry as it was.
            aSafeDynParamCurrent.setUseEnd(System.currentTimeMillis());
            if (customerDBManager.updateAlarmDynParamSafe(aSafeDynParamCurrent)){
                pointOfMeasureDynParam.getAlarmDefSafeDynParamList().put(
                    aSafeDynParamCurrent.getId(), aSafeDynParamCurrent
                );
                // Same lock key as the map entry, the point id.
                int lockId = pointOfMeasureDynParam.getId();
                try {
                    ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                    pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
                } finally {
                    ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
                }
            }
        }
        return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
    }
    
    /**
     * Cancels the current absolute alarm at a static point
     * @param pointOfMeasureStaticId id of the static point of measure
     * @return the alarm definitions of the point
     */
    public JSONObject cancelAlarmStaticPointAbsolute(int pointOfMeasureStaticId) {
        Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = 
                customerDataContainer.getPointOfMeasureStaticMap();
        PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.
                get(pointOfMeasureStaticId);
        /* Update current absolute static point alarm if any */
        AlarmDefAbsoluteStaticPointAbs aAbsStaticCurrent = 
                pointOfMeasureStatic.getCurrentAlarmDefAbsolute();
        if (aAbsStaticCurrent != null) {
            // The absolute definition of the static point ends at the current time in
            // milliseconds.
            aAbsStaticCurrent.setUseEnd(System.currentTimeMillis());
            if (customerDBManager.updateAlarmStaticPointAbsolute(aAbsStaticCurrent)) {
                pointOfMeasureStatic.getAlarmDefAbsoluteStaticPointList().put(
                    aAbsStaticCurrent.getId(), aAbsStaticCurrent
                );
                // Written back only after the database update succeeded.
                int lockId = pointOfMeasureStatic.getId();
                try {
                    ((IMap) pointOfMeasureStaticMap).lock(lockId);
                    pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), 
                            pointOfMeasureStatic);
                } finally {
                    ((IMap) pointOfMeasureStaticMap).unlock(lockId);
                }
            }
        }
        // Returned whether or not a definition was ended.
        return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
    }
}
