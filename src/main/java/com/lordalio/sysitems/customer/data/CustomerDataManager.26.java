package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmDefRelativeStaticPointAbs;
import com.lordalio.alarms.AlarmDefSafeStaticPointAbs;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.survey.InspectionRouteSurvey;
import com.lordalio.survey.InspectionRouteSurveyAssetReadable;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.bearing.BearingManufacturer;
import com.lordalio.sysitems.bearing.BearingRef;
import com.lordalio.sysitems.customer.Location;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Keeps customer data in the cluster maps of CustomerDataContainer in step with the database. Each
 * write goes to the database first, and the map is touched only when that write reports success.
 * The map getters are cast to Hazelcast IMap for key locking, so the container must return IMap
 * instances or a ClassCastException is thrown.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {
    /**
     * The Hazelcast map containers for customer data
     */
    private CustomerDataContainer customerDataContainer;
    /**
     * The Manager for customer related database operations
     */
    private CustomerDBManager customerDBManager;

    public JSONObject cancelAlarmStaticPointRelative(int pointOfMeasureStaticId){
        Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
        PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
        // The id must be present in the map; an unknown id fails here with a NullPointerException.
        // When no relative alarm is current, nothing changes and the current list is still
        // returned.
        AlarmDefRelativeStaticPointAbs aRelStaticCurrent = pointOfMeasureStatic.getCurrentAlarmDefRelative();
        if(aRelStaticCurrent!=null) {
            // useEnd is set before the database call. If that call fails, the map is not updated
            // and the returned list reflects the map as it was.
            aRelStaticCurrent.setUseEnd(System.currentTimeMillis());
            if(customerDBManager.updateAlarmStaticPointRelative(aRelStaticCurrent)) {
                // Putting by the alarm's own id overwrites the earlier entry in the point's list
                // with the ended version.
                pointOfMeasureStatic.getAlarmDefRelativeStaticPointList().put(aRelStaticCurrent.getId(), aRelStaticCurrent);
                int lockId = pointOfMeasureStatic.getId();
                try{
                    ((IMap) pointOfMeasureStaticMap).lock(lockId);
                    // Map.replace writes only when the key is already present, so an entry that
                    // has left the map is not re-added here. The changed object must be written
                    // back this way for other readers of the map to see it.
                    pointOfMeasureStaticMap.replace(Integer.valueOf(pointOfMeasureStatic.getId()), pointOfMeasureStatic);
                }
                finally{
                    ((IMap) pointOfMeasureStaticMap).unlock(lockId);
                }
            }
        }
        return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
    }

    public JSONObject cancelAlarmStaticPointSafe(int pointOfMeasureStaticId){
        Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
        PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
        // Same rules as the relative case: the id must exist in the map, and a missing current
        // safe alarm leaves everything unchanged.
        AlarmDefSafeStaticPointAbs aSafeStaticCurrent = pointOfMeasureStatic.getCurrentAlarmDefSafe();
        if(aSafeStaticCurrent!=null) {
            aSafeStaticCurrent.setUseEnd(System.currentTimeMillis());
            if(customerDBManager.updateAlarmStaticPointSafe(aSafeStaticCurrent)) {
                pointOfMeasureStatic.getAlarmDefSafeStaticPointList().put(aSafeStaticCurrent.getId(), aSafeStaticCurrent);
                int lockId = pointOfMeasureStatic.getId();
                try{
                    ((IMap) pointOfMeasureStaticMap).lock(lockId);
                    pointOfMeasureStaticMap.replace(Integer.valueOf(pointOfMeasureStatic.getId()), pointOfMeasureStatic);
                }
                finally{
                    ((IMap) pointOfMeasureStaticMap).unlock(lockId);
                }
            }
        }
        return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
    }

    public void updateReadingPointOfMeasureStaticAlarmState(ReadingPointOfMeasureStatic readingPointOfMeasureStatic){
        // The map entry is replaced only when the database update succeeds, and only if the id is
        // already a key.
        if(customerDBManager.updateReadingPointOfMeasureStaticAlarmState(readingPointOfMeasureStatic)){
            Map<Integer, ReadingPointOfMeasureStatic> readingPointOfMeasureStaticMap = customerDataContainer.getReadingPointOfMeasureStaticMap();
            try {
                ((IMap) readingPointOfMeasureStaticMap).lock(readingPointOfMeasureStatic.getId());
                readingPointOfMeasureStaticMap.replace(readingPointOfMeasureStatic.getId(), readingPointOfMeasureStatic);
            }
            finally{
                ((IMap) readingPointOfMeasureStaticMap).unlock(readingPointOfMeasureStatic.getId());
            }
        }
    }

    public void updateReadingPointOfMeasureDynParamAlarmState(ReadingPointOfMeasureDynParam readingPoMDynParam){
        // Same rule as the static reading: database first, then replace under the key lock.
        if(customerDBManager.updateReadingPointOfMeasureDynParamAlarmState(readingPoMDynParam)){
            Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
            try {
                ((IMap) readingPointOfMeasureDynParamMap).lock(readingPoMDynParam.getId());
                readingPointOfMeasureDynParamMap.replace(readingPoMDynParam.getId(), readingPoMDynParam);
            }finally{
                ((IMap) readingPointOfMeasureDynParamMap).unlock(readingPoMDynParam.getId());
            }
        }
    }

    public void updateReadingPointOfMeasureDynamicAlarmState(ReadingPointOfMeasureDynamic readingPointOfMeasureDynamic){
        if(customerDBManager.updateReadingPointOfMeasureDynamicAlarmState(readingPointOfMeasureDynamic)){
            Map<Integer, ReadingPointOfMeasureDynamic> readingPointOfMeasureDynamicMap = customerDataContainer.getReadingPointOfMeasureDynamicMap();
            int lockId = readingPointOfMeasureDynamic.getId();
            try{
                ((IMap) readingPointOfMeasureDynamicMap).lock(lockId);
                readingPointOfMeasureDynamicMap.replace(readingPointOfMeasureDynamic.getId(), readingPointOfMeasureDynamic);
            }
            finally{
                ((IMap) readingPointOfMeasureDynamicMap).unlock(lockId);
            }
        }
    }

    public void updateReadingPointOfMeasureAlarmState(ReadingPointOfMeasure readingPointOfMeasure){
        if(customerDBManager.updateReadingPointOfMeasureAlarmState(readingPointOfMeasure)){
            Map<Integer, ReadingPointOfMeasure> readingPointOfMeasureMap = customerDataContainer.getReadingPointOfMeasureMap();
            int lockId = readingPointOfMeasure.getId();
            try{
                ((IMap) readingPointOfMeasureMap).lock(lockId);
                readingPointOfMeasureMap.replace(readingPointOfMeasure.getId(), readingPointOfMeasure);
            }
            finally{
                ((IMap) readingPointOfMeasureMap).unlock(lockId);
            }
        }
    }

    public void updateReadingAssetAlarmState(ReadingAsset readingAsset){
        if(customerDBManager.updateReadingAssetAlarmState(readingAsset)){
            // The asset map is updated only after the database write succeeds.
            updReadingAssetMap(readingAsset);
        }
    }

    public void updateAssetReadableToMap(AssetReadable assetReadable){
        Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
        int lockId = assetReadable.getAssetId();
        try{
            ((IMap) assetReadableMap).lock(lockId);
            assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
        }
        finally{
            ((IMap) assetReadableMap).unlock(lockId);
        }
    }

    /**
     * This is the only synchronized method in the class. The monitor is this instance, which is
     * separate from the cluster key lock taken inside.
     */
    public synchronized void updatePointOfMeasureToMap(PointOfMeasure pom){
        Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
        int lockId = pom.getId();
        try{
            ((IMap) pointOfMeasureMap).lock(lockId);
            pointOfMeasureMap.replace(pom.getId(), pom);
        }
        finally{
            ((IMap) pointOfMeasureMap).unlock(lockId);
        }
    }


    public  void updatePointOfMeasureDynamicToMap(PointOfMeasureDynamic pointOfMeasureDynamic){
        int lockId = pointOfMeasureDynamic.getId();
        Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
        try{
            ((IMap) pointOfMeasureDynamicMap).lock(lockId);
            pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
        }
        finally{
            ((IMap) pointOfMeasureDynamicMap).unlock(lockId);
        }
    }

    public List<AssetReadable> getAllAssetReadableComponentsByAssetId(int assetId) {
        List<AssetReadable> components = new ArrayList<AssetReadable>();
        AssetReadable ar = getAssetReadableByAssetId(assetId);
        if(ar!=null){
            // Only the components list is filled; the null arguments leave the other collections
            // unused. An unknown asset id gives an empty list.
            ar.flattenList(customerDataContainer.getAssetReadableMap(), null, null, null, null, components, null, null, null, null);
        }
        return components;
    }


    public List<Location> getAllLocationsByLocationId(int locationId) {
        List<Location> locations = new ArrayList<Location>();
        Location loc = getLocationById(locationId);
        if(loc!=null){
            // An unknown location id gives an empty list.
            loc.flattenList(customerDataContainer.getLocationMap(), locations);
        }

        return locations;
    }

    public JSONArray getBearingListJson() {
        List<BearingRef> bearingRefs = getBearingRefList();
        // Manufacturer names are indexed once, so each bearing needs only a map lookup. A bearing
        // whose manufacturer id is not in the map is written without a name.
        Map<Integer, String> id2Manufacturer = new HashMap<Integer, String>();
        Map<Integer, BearingManufacturer> id2bm = customerDataContainer.getBearingManufacturerMap();
        for(BearingManufacturer bearingManufacturerObj : id2bm.values()) {
            id2Manufacturer.put(bearingManufacturerObj.getId(), bearingManufacturerObj.getName());
        }

        JSONArray array = new JSONArray();
        for(BearingRef br : bearingRefs) {
            String name = id2Manufacturer.get(br.getBearingManufacturer());
            if(name != null) {
                array.add(br.toJson(name));
            } else {
                array.add(br.toJson());
            }
        }
        return array;
    }

    public List<InspectionRouteSurvey> getInspectionRouteSurveysList() {
        Map<Integer, InspectionRouteSurvey> id2Map = customerDataContainer.getInspectionRouteSurveyMap();
        List<InspectionRouteSurvey> array = new ArrayList<InspectionRouteSurvey>();
        // The values are copied into a new list so they can be sorted without touching the map.
        // The order comes from the natural ordering of InspectionRouteSurvey.
        for(InspectionRouteSurvey item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public JSONArray getSurveyJson(Long fromDate, Long toDate){
        List<InspectionRouteSurvey> surveys = getInspectionRouteSurveysList();
        JSONArray array = new JSONArray();
        for(InspectionRouteSurvey irs : surveys){
            // Both bounds are inclusive. A survey is added at most once: if the planned date is in
            // range, the end date is not checked. Example: for a range of 100 to 200, a survey
            // planned at 50 that ends at 150 is included through its end date. fromDate and toDate
            // must not be null.
            if(fromDate.compareTo(irs.getPlannedDate())<=0 && toDate.compareTo(irs.getPlannedDate())>=0){
                array.add(irs.toJson());
            }else{
                if(fromDate.compareTo(irs.getSurveyEndDate())<=0 && toDate.compareTo(irs.getSurveyEndDate())>=0){
                    array.add(irs.toJson());
                }
            }
        }
        return array;
    }

    public JSONArray getSurveyJson() {
        List<InspectionRouteSurvey> surveys = getInspectionRouteSurveysList();
        JSONArray array = new JSONArray();
        for(InspectionRouteSurvey irs : surveys) {
            array.add(irs.toJson());
        }
        return array;
    }

    public JSONObject insertSurvey(String surveyName, long plannedDate, long surveyStartDate, long surveyEndDate){
        String tagId = com.lordalio.sys.utils.Utils.generateUUID();
        // A fresh UUID is generated for every insert, so two surveys with the same name still get
        // distinct tags. A failed insert returns null and leaves the map untouched.
        InspectionRouteSurvey inspectionRouteSurvey = customerDBManager.insertInspectionRouteSurvey(surveyName, 0   , plannedDate, surveyStartDate, surveyEndDate, tagId);
        if(inspectionRouteSurvey!=null) {
            Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
            int lockId = inspectionRouteSurvey.getId();
            try{
                ((IMap) inspectionRouteSurveyMap).lock(lockId);
                // put is used rather than replace because the database has just created this id,
                // so the key is new to the map.
                inspectionRouteSurveyMap.put(inspectionRouteSurvey.getId(), inspectionRouteSurvey);
            }
            finally{
                ((IMap) inspectionRouteSurveyMap).unlock(lockId);
            }
            return inspectionRouteSurvey.toJson();
        }else{
            return null;
        }
    }

    public JSONObject updateSurvey(int id, String surveyName, long plannedDate, long surveyStartDate, long surveyEndDate){
        if(customerDBManager.updateSurvey(id, 0, surveyName, plannedDate, surveyStartDate, surveyEndDate)){
            int lockId = id;
            Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
            // The survey must already be in the map. A database update for an id that is missing
            // from the map ends in a NullPointerException on the next line.
            InspectionRouteSurvey irs = inspectionRouteSurveyMap.get(id);
            irs.setName(surveyName);
            irs.setPlannedDate(plannedDate);
            irs.setSurveyStartDate(surveyStartDate);
            irs.setSurveyEndDate(surveyEndDate);

            try {
                ((IMap) inspectionRouteSurveyMap).lock(lockId);
                inspectionRouteSurveyMap.replace(irs.getId(), irs);
            }finally{
                ((IMap) inspectionRouteSurveyMap).unlock(lockId);
            }
            return irs.toJson();
        }else{
            return null;
        }
    }

    public boolean removeSurvey(int surveyId){
        Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
        InspectionRouteSurvey inspectionRouteSurvey = inspectionRouteSurveyMap.get(surveyId);
        // Every asset link is removed before the survey row. The survey removal goes ahead
        // whatever those removals return.
        for(Integer irsArId : inspectionRouteSurvey.getIrAssetReadableIdList()){
            removeAssetFromSurvey(surveyId, irsArId);
        }
        if(customerDBManager.removeSurvey(surveyId)){
            int lockId = inspectionRouteSurvey.getId();
            try {
                ((IMap) inspectionRouteSurveyMap).lock(lockId);
                inspectionRouteSurveyMap.remove(inspectionRouteSurvey.getId());
            }
            finally{
                ((IMap) inspectionRouteSurveyMap).unlock(lockId);
            }
            return true;
        }
        return false;
    }

    public JSONArray getAssetListBySurveyIdJson(int surveyId) {
        List<InspectionRouteSurveyAssetReadable> inspectionRouteSurveyAssetReadables = getInspectionRouteSurveyAssetReadablesList(surveyId);
        JSONArray array = new JSONArray();
        for(InspectionRouteSurveyAssetReadable irsAr : inspectionRouteSurveyAssetReadables) {
            AssetReadable ar = getAssetReadableByAssetReadableId(irsAr.getAssetReadableId());
            // Inactive assets are left out of the result entirely.
            if(!ar.isActive()){
                continue;
            }
            JSONObject arJSON = ar.toJson();
            // A parent value of 0 means a top-level asset. Nested assets take parentName from
            // their parent asset, and top-level assets take it from their location, if they have
            // one. A parent or location that cannot be found gives no parentName.
            if(ar.getParent()!=0){
                AssetReadable parentAsset = getAssetReadableByAssetId(ar.getParent());
                if(parentAsset!=null) {
                    arJSON.put("parentName", parentAsset.getName());
                }
            }else{
                if(ar.getLocation() != 0){
                    arJSON.put("location", ar.getLocation());
                    Location loc = getLocationById(ar.getLocation());
                    if(loc!=null){
                        arJSON.put("parentName", loc.getName());
                    }
                }
            }
            array.add(irsAr.toJson(arJSON));
        }
        return array;
    }

    private List<InspectionRouteSurveyAssetReadable> getInspectionRouteSurveyAssetReadablesList(int surveyId){
        List<InspectionRouteSurveyAssetReadable> inspectionRouteSurveyAssetReadables = new ArrayList<InspectionRouteSurveyAssetReadable>();
        InspectionRouteSurvey survey = getInspectionRouteSurveyById(surveyId);
        // An unknown survey gives an empty list. The result is sorted by the natural ordering of
        // InspectionRouteSurveyAssetReadable.
        if(survey!=null){
            for(Integer inspectionRouteSurveyAssetReadableId : survey.getIrAssetReadableIdList()){
                InspectionRouteSurveyAssetReadable inspectionRouteSurveyAssetReadable = getInspectionRouteSurveyAssetReadableById(inspectionRouteSurveyAssetReadableId);
                inspectionRouteSurveyAssetReadables.add(inspectionRouteSurveyAssetReadable);
            }
        }
        Collections.sort(inspectionRouteSurveyAssetReadables);
        return inspectionRouteSurveyAssetReadables;
    }

    private InspectionRouteSurveyAssetReadable getInspectionRouteSurveyAssetReadableById(Integer inspectionRouteSurveyAssetReadableId) {
        Map<Integer, InspectionRouteSurveyAssetReadable> inspectionRouteSurveyAssetReadableMap = customerDataContainer.getInspectionRouteSurveyAssetReadableMap();
        return inspectionRouteSurveyAssetReadableMap.get(inspectionRouteSurveyAssetReadableId);
    }

    private InspectionRouteSurvey getInspectionRouteSurveyById(int surveyId) {
        Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
        return  inspectionRouteSurveyMap.get(surveyId);
    }

    public boolean removeAssetFromSurvey(int surveyId, int surveyAssetReadableId){
        if(customerDBManager.removeAssetFromSurvey(surveyId, surveyAssetReadableId)){
            int lockId = surveyAssetReadableId;
            Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
            Map<Integer, InspectionRouteSurveyAssetReadable> inspectionRouteSurveyAssetReadableMap = customerDataContainer.getInspectionRouteSurveyAssetReadableMap();
            InspectionRouteSurveyAssetReadable inspectionRouteSurveyAssetReadable = inspectionRouteSurveyAssetReadableMap.get(surveyAssetReadableId);
            InspectionRouteSurvey irs = inspectionRouteSurveyMap.get(surveyId);
            // remove the id by value, not by index
            irs.getIrAssetReadableIdList().remove(Integer.valueOf(surveyAssetReadableId));
            try{
                ((IMap) inspectionRouteSurveyAssetReadableMap).lock(lockId);
                inspectionRouteSurveyAssetReadableMap.remove(inspectionRouteSurveyAssetReadable.getId());
            }
            finally{
                ((IMap) inspectionRouteSurveyAssetReadableMap).unlock(lockId);
            }
            // lockId is reused here for the survey key, after the asset link entry has been
            // removed and unlocked.
            lockId = irs.getId();
            try {
                ((IMap) inspectionRouteSurveyMap).lock(lockId);
                inspectionRouteSurveyMap.replace(irs.getId(), irs);
            }
            finally{
                ((IMap) inspectionRouteSurveyMap).unlock(lockId);
            }
            return true;
        }else{
            return false;
        }
    }


    public JSONObject insertInspectionRouteSurveyAssetReadable(int surveyId, int assetReadableId, AppUser appUser){
        InspectionRouteSurveyAssetReadable inspectionRouteSurveyAssetReadable = customerDBManager.insertInspectionRouteSurveyAssetReadable(surveyId, assetReadableId, "", -1, appUser);
        if(inspectionRouteSurveyAssetReadable!=null) {
            int lockId = inspectionRouteSurveyAssetReadable.getId();
            Map<Integer, InspectionRouteSurveyAssetReadable> inspectionRouteSurveyAssetReadableMap = customerDataContainer.getInspectionRouteSurveyAssetReadableMap();
            try{
                ((IMap) inspectionRouteSurveyAssetReadableMap).lock(lockId);
                inspectionRouteSurveyAssetReadableMap.put(inspectionRouteSurveyAssetReadable.getId(), inspectionRouteSurveyAssetReadable);
            }
            finally{
                ((IMap) inspectionRouteSurveyAssetReadableMap).unlock(lockId);
            }
            // The new link is stored in its own map before its id is added to the survey. If the
            // survey is not in the map, the id list is not touched.
            InspectionRouteSurvey inspectionRouteSurvey = getInspectionRouteSurveyById(surveyId);
            if(inspectionRouteSurvey!=null){
                inspectionRouteSurvey.getIrAssetReadableIdList().add(inspectionRouteSurveyAssetReadable.getId());
            }
            Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
            try {
                ((IMap) inspectionRouteSurveyMap).lock(inspectionRouteSurvey.getId());
                inspectionRouteSurveyMap.replace(inspectionRouteSurvey.getId(), inspectionRouteSurvey);
            }finally{
                ((IMap) inspectionRouteSurveyMap).unlock(inspectionRouteSurvey.getId());
            }
            return inspectionRouteSurveyAssetReadable.toJson();
        }else{
            return null;
        }
    }

    public boolean surveyContainsAssetReadable(int surveyId, int assetReadableId){
        InspectionRouteSurvey irs = getInspectionRouteSurveyById(surveyId);
        if(irs!=null){
            for(Integer idIrsAr : irs.getIrAssetReadableIdList()){
                InspectionRouteSurveyAssetReadable irsAr = getInspectionRouteSurveyAssetReadableById(idIrsAr);
                if(irsAr!=null){
                    // This compares the asset id, not the link id. Link ids with no entry in the
                    // map are skipped.
                    if(irsAr.getAssetReadableId()==assetReadableId){
                        return true;
                    }
                }
            }
        }
        return false;
    }



}
