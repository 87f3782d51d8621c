package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPoint;
import com.lordalio.alarms.AlarmDefRelative;
import com.lordalio.alarms.AlarmDefRelativeDynParam;
import com.lordalio.alarms.AlarmDefRelativeStaticPoint;
import com.lordalio.alarms.AlarmDefSafeDynParam;
import com.lordalio.alarms.AlarmDefSafeStaticPoint;
import com.lordalio.license.License;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.readings.sdt.SDT340ReadingHandler;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstant;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.sys.types.DataPoint;
import com.lordalio.user.management.Action;
import com.lordalio.user.management.Controller;
import com.lordalio.user.management.Group;
import com.lordalio.user.management.Permission;
import com.lordalio.user.management.UserManagementManager;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A per-customer facade. Each update goes to CustomerDBManager first, then is mirrored into the
 * distributed maps held by CustomerDataContainer, each map entry being locked by its id while it
 * changes.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

    private CustomerDataContainer customerDataContainer;
    private CustomerDBManager customerDBManager;
    private Customer customer;
    private SDT340ReadingHandler sdt340handler;

    public JSONObject updateAlarmDynParamRelative(int alarmId, int pointOfMeasureDynParamId, String name, long useStart, 
            int priority, AlarmDefRelative.TypeAlarmRelative typeAlarmRelative, double manualValue,
            double incWarning, double decWarning, 
            double incAlert, double decAlert, 
            double incDanger, double decDanger,
            int readingPointOfMeasureDynParamId, boolean active, AppUser appUser) {
        
        // The database is written first and the cached maps only after it returns a non-null
        // definition, so a null result leaves the cache untouched and is passed on to the caller
        // as null.
        AlarmDefRelativeDynParam aRelDynParam = customerDBManager.updateAlarmDynParamRelative(alarmId, pointOfMeasureDynParamId, name, useStart, priority, typeAlarmRelative, manualValue, incWarning, decWarning, incAlert, decAlert, incDanger, decDanger, readingPointOfMeasureDynParamId, active, appUser);
        if (aRelDynParam != null) {
            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            // This assumes the point of measure is cached. A missing entry throws
            // NullPointerException here, after the database row has already been changed.
            int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                // The alarm is replaced by its id. By the replace contract, an alarm not already
                // held by this point is not added.
                pointOfMeasureDynParam.getAlarmDefRelativeDynParamList().replace(aRelDynParam.getId(), aRelDynParam);
                // The changed point object is written back into the map with replace, so the
                // stored entry carries the new alarm. Map.replace only writes when the key is
                // already present.
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }
            // The whole alarm definition list for the point is returned, not just the updated
            // alarm.
            return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
        } else {
            return null;
        }
    }

    public JSONObject updateAlarmDynParamSafe(int alarmId, int pointOfMeasureDynParamId, String name, long useStart, int priority, double minVal, double maxVal, boolean active, AppUser appUser) {
        
        AlarmDefSafeDynParam aSafeDynParam = customerDBManager.updateAlarmDynParamSafe(alarmId, pointOfMeasureDynParamId, name, useStart, priority, minVal, maxVal, active, appUser);
        if (aSafeDynParam != null) {
            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParam.getAlarmDefSafeDynParamList().replace(aSafeDynParam.getId(), aSafeDynParam);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
        } else {
            return null;
        }
    }

    public JSONObject updateAlarmStaticPointAbsolute(int alarmId, int pointOfMeasureStaticId, String name, long useStart, int priority, double warningVal, double alertVal, double dangerVal, boolean active, AppUser appUser) {
        // The database manager takes the point id after the threshold values, unlike the other
        // alarm updates, so keep this argument order.
        AlarmDefAbsoluteStaticPoint aAbsStaticPoint = customerDBManager.updateAlarmStaticPointAbsolute(alarmId, name, useStart, priority, warningVal, alertVal, dangerVal, pointOfMeasureStaticId, active, appUser);
        if (aAbsStaticPoint != null) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticPointMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStaticPoint = pointOfMeasureStaticPointMap.get(pointOfMeasureStaticId);
            int lockId = pointOfMeasureStaticPoint.getId();
            try {
                ((IMap) pointOfMeasureStaticPointMap).lock(lockId);
                pointOfMeasureStaticPoint.getAlarmDefAbsoluteStaticPointList().replace(aAbsStaticPoint.getId(), aAbsStaticPoint);
                pointOfMeasureStaticPointMap.replace(pointOfMeasureStaticPoint.getId(), pointOfMeasureStaticPoint);
            } finally {
                ((IMap) pointOfMeasureStaticPointMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
        } else {
            return null;
        }
    }

    public JSONObject updateAlarmStaticPointRelative(int alarmId, int pointOfMeasureStaticId, String name, long useStart, 
            int priority, AlarmDefRelative.TypeAlarmRelative typeAlarmRelative, double manualValue,
            double incWarning, double decWarning, 
            double incAlert, double decAlert, 
            double incDanger, double decDanger,
            int readingPointOfMeasureStaticId, boolean active, AppUser appUser) {
        
        AlarmDefRelativeStaticPoint aRelStaticPoint = customerDBManager.updateAlarmStaticPointRelative(alarmId, pointOfMeasureStaticId, name, useStart, priority, typeAlarmRelative, manualValue, incWarning, decWarning, incAlert, decAlert, incDanger, decDanger, readingPointOfMeasureStaticId, active, appUser);
         if (aRelStaticPoint != null) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticPointMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStaticPoint = pointOfMeasureStaticPointMap.get(pointOfMeasureStaticId);
            int lockId = pointOfMeasureStaticPoint.getId();
            try {
                ((IMap) pointOfMeasureStaticPointMap).lock(lockId);
                pointOfMeasureStaticPoint.getAlarmDefRelativeStaticPointList().replace(aRelStaticPoint.getId(), aRelStaticPoint);
                pointOfMeasureStaticPointMap.replace(pointOfMeasureStaticPoint.getId(), pointOfMeasureStaticPoint);
            } finally {
                ((IMap) pointOfMeasureStaticPointMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
        } else {
            return null;
        }
    } 

    public JSONObject updateAlarmStaticPointSafe(int alarmId, int pointOfMeasureStaticId, String name, long useStart, int priority, double minVal, double maxVal, boolean active, AppUser appUser) {
        
        AlarmDefSafeStaticPoint aSafeStaticPoint = customerDBManager.updateAlarmStaticPointSafe(alarmId, pointOfMeasureStaticId, name, useStart, priority, minVal, maxVal, active, appUser);
        if (aSafeStaticPoint != null) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStatic.getAlarmDefSafeStaticPointList().replace(aSafeStaticPoint.getId(), aSafeStaticPoint);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
        } else {
            return null;
        }
    }
    
     public AssetReadable getAssetReadableByPointOfMeasureId(int pointOfMeasureId){
         PointOfMeasure pom = getPointOfMeasureById(pointOfMeasureId);
         if (pom != null){
             // Returns null when no point of measure has this id.
             return getAssetReadableByAssetReadableId(pom.getAssetReadable());
         } else {
             return null;
         }
     }

    public boolean removeSensorModelStaticCalcConstant(int staticCalcConstantId) throws SQLException, NamingException {
        // Returns whatever the constant manager reports. Database and naming failures propagate to
        // the caller.
        return getSensorModelStaticCalcConstantManager().remove(staticCalcConstantId);
    }

    public boolean removeSensorModelDynCalcConstant(int dynCalcConstantId) throws SQLException, NamingException {
        return getSensorModelDynCalcConstantManager().remove(dynCalcConstantId);
    }

    public JSONObject updateSensorModelStaticCalcConstant(int staticCalcConstantId, String staticCalcConstantName, int typeCalcConstant, float value, String textValue) throws SQLException, NamingException {
        // A null result from the constant manager is returned as null. Otherwise the constant is
        // rendered with the type lookup map, so its type id can be resolved in the JSON.
        AssetSensorModelStaticCalcConstant sensorModelStaticCalcConstant = getSensorModelStaticCalcConstantManager().update(staticCalcConstantId, staticCalcConstantName, typeCalcConstant, value, textValue);
        if (sensorModelStaticCalcConstant != null) {
            return sensorModelStaticCalcConstant.toJson(customerDataContainer.getTypeCalcConstantMap());
        } else {
            return null;
        }
    }

    public JSONObject updateSensorModelDynCalcConstant(int dynCalcConstantId, String dynCalcConstantName, int typeCalcConstant, float value, String textValue) throws SQLException, NamingException {
        AssetSensorModelDynamicCalcConstant dynCalcConstant = getSensorModelDynCalcConstantManager().update(dynCalcConstantId, dynCalcConstantName, typeCalcConstant, value, textValue);
        if (dynCalcConstant != null) {
            return dynCalcConstant.toJson(customerDataContainer.getTypeCalcConstantMap());
        } else {
            return null;
        }
    }
    /**
     * @return the sdt340handler
     */
    public SDT340ReadingHandler getSdt340handler() {
        return sdt340handler;
    }

    public void setReadingSpectrumToReadingWaveformMap(int readingWaveformId, int readingSpectrumId) {
        // The cache is touched only when the database reports success.
        if (customerDBManager.setReadingSpectrumToReadingWaveform(readingWaveformId, readingSpectrumId)) {
            Map<Integer, ReadingWaveform> wfMap = customerDataContainer.getReadingWaveformMap();
            ReadingWaveform wf = wfMap.get(readingWaveformId);
            // A waveform that is not cached is skipped without error. Only the database link is
            // kept in that case.
            if (wf != null) {
                // The spectrum id is set on the object before the lock is taken. The lock only
                // guards the write-back.
                wf.setReadingSpectrumId(readingSpectrumId);
                int lockId = wf.getId();
                try {
                    ((IMap) wfMap).lock(lockId);
                    wfMap.replace(wf.getId(), wf);
                } finally {
                    ((IMap) wfMap).unlock(lockId);
                }
            }
        }
    }
    // USER RIGHTS

    public void insertAction(int id, String code, String name, String description, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
        // Builds the Action from the raw fields and then stores it under its own id.
        insertAction(new Action(id, code, name, description, createdBy, createdDate, updatedBy, updatedDate));
    }

    public void insertAction(Action action) {
        int lockId = action.getId();
        Map<Integer, Action> actionMap = customerDataContainer.getUserManagementActionMap();
        try {
            ((IMap) actionMap).lock(lockId);
            // put overwrites any existing action with the same id, so calling this twice with one
            // id keeps the last one.
            actionMap.put(action.getId(), action);
        } finally {
            ((IMap) actionMap).unlock(lockId);
        }
    }

    public Map<Integer, Action> getUserManagementActionMap() {
        return customerDataContainer.getUserManagementActionMap();
    }

    public void insertController(int id, String code, String name, String description, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
        insertController(new Controller(id, code, name, description, createdBy, createdDate, updatedBy, updatedDate));
    }

    public void insertController(Controller controller) {
        int lockId = controller.getId();
        Map<Integer, Controller> controllerMap = customerDataContainer.getUserManagementControllerMap();
        try {
            ((IMap) controllerMap).lock(lockId);
            controllerMap.put(controller.getId(), controller);
        } finally {
            ((IMap) controllerMap).unlock(lockId);
        }
    }

    public Map<Integer, Controller> getUserManagementControllerMap() {
        return customerDataContainer.getUserManagementControllerMap();
    }

    public void insertGroup(int id, String code, String name, boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
        insertGroup(new Group(id, code, name, active, createdBy, createdDate, updatedBy, updatedDate));
    }

    public void insertGroup(Group group) {
        int lockId = group.getId();
        Map<Integer, Group> groupMap = getUserManagementGroupMap();
        try {
            ((IMap) groupMap).lock(lockId);
            // The lock id doubles as the map key, since both come from group.getId().
            groupMap.put(lockId, group);
        } finally {
            ((IMap) groupMap).unlock(lockId);
        }
    }

    public Map<Integer, Group> getUserManagementGroupMap() {
        return customerDataContainer.getUserManagementGroupMap();
    }

    public void insertPermission(int id, Controller c, Action a, boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
        insertPermission(new Permission(id, c, a, active, createdBy, createdDate, updatedBy, updatedDate));
    }

    public void insertPermission(Permission permission) {
        int lockId = permission.getId();
        Map<Integer, Permission> permissionMap = getUserManagementPermissionMap();
        try {
            ((IMap) permissionMap).lock(lockId);
            // The lock id doubles as the map key. An existing permission with this id is
            // overwritten.
            permissionMap.put(lockId, permission);
        } finally {
            ((IMap) permissionMap).unlock(lockId);
        }
    }

    public Map<Integer, Permission> getUserManagementPermissionMap() {
        return customerDataContainer.getUserManagementPermissionMap();
    }

    public void loadUserRights(AppUser appUser) {
        UserManagementManager umm = new UserManagementManager();
        // The customer field must be set, or this throws NullPointerException. The data manager is
        // taken from the customer rather than passed as this.
        umm.loadGroupForUser(customer, appUser, customer.getCustomerDataManager());
    }
    
    public ReadingWaveform getWaveformById(int wfId){
        ReadingWaveform rwf = null;
        // Returns null when the waveform id is not cached.
        rwf = customerDataContainer.getReadingWaveformMap().get(wfId);
        return rwf;
    }
    
    public List<DataPoint> getDataPointsFromWF(ReadingWaveform rwf){
        // A null waveform throws NullPointerException.
        return rwf.getDataPoints();
    }
    
    public List<License> getLicenseList(){
        Map<Integer, License> id2LicenseMap = customerDataContainer.getLicenseMap();
        // The values are copied into a new list so that sorting does not touch the shared map.
        List<License> licenses = new ArrayList<>();
        for (License l : id2LicenseMap.values()) {
            licenses.add(l);
        }
        // The order is License's natural ordering, so License must implement Comparable.
        Collections.sort(licenses);
        return licenses;
    }
    
     public boolean checkLicenseExistsInMap(long licenseSerialNo, long licenseActivationCode){
        Map<Integer, License> licenseMap = customerDataContainer.getLicenseMap();
        for (Iterator iterator = licenseMap.values().iterator(); iterator.hasNext();) {
            License l = (License) iterator.next();
            // A match on either the serial number or the activation code counts as existing, so a
            // new license clashing on just one of them is still reported. An empty map gives
            // false.
            if ((l.getLicenseSerialNo() == licenseSerialNo) || (l.getLicenseActivationCode() == licenseActivationCode)){
                return true;
            }
        }
        return false;
     }
     
     
     public JSONArray getFullLicensesJSon(){
         JSONArray array = new JSONArray();
         // The JSON array follows the sorted order of getLicenseList.
         List<License> ll = getLicenseList();
         for (Iterator iterator = ll.iterator(); iterator.hasNext();) {
             License l = (License) iterator.next();
             array.add(l.toJson());
         }
         
         return array;
     }
}
