package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStaticCalcConstant;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.types.TypeCalcConstant;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.simple.JSONObject;

/**
 * Keeps customer items in the shared maps of customerDataContainer in line with the database. Each
 * change goes to customerDBManager first, and the maps are touched only when that call reports
 * success. Each map write is done while holding the lock on the entry's key.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

    private CustomerDataContainer customerDataContainer;
    private CustomerDBManager customerDBManager;

    public JSONObject updatePointOfMeasureStaticCalcConstant(int pomStatCCId, int pointOfMeasureStaticId, String pomStatCCName, int typeCalcConstantId, float pomStatCCValue, String pomStatCCValueText) {
        if (customerDBManager.updatePointOfMeasureStaticCalcConstant(pomStatCCId, pomStatCCName, typeCalcConstantId, pomStatCCValue, pomStatCCValueText)) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            PointOfMeasureStaticCalcConstant pomStatCalcConstant = (PointOfMeasureStaticCalcConstant) pointOfMeasureStatic.getPointOfMeasureStaticCalcConstantList().get(pomStatCCId);
            pomStatCalcConstant.setName(pomStatCCName);
            pomStatCalcConstant.setTypeCalcConstant(typeCalcConstantId);
            pomStatCalcConstant.setValue(pomStatCCValue);
            pomStatCalcConstant.setValueText(pomStatCCValueText);
            // Changes made on the fetched object reach the shared map only through the replace
            // below. replace writes nothing if the key is missing.
            int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
            return pomStatCalcConstant.toJson();
        }
        return null;
    }

    public boolean removePointOfMeasureStaticCalcConstant(int pomStatCCId, int pointOfMeasureStaticId) {
        if (customerDBManager.removePointOfMeasureStaticCalcConstant(pomStatCCId)) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            // Boxing the id selects the remove(Object) overload, so the id is matched as a key or
            // element and never taken as a position.
            pointOfMeasureStatic.getPointOfMeasureStaticCalcConstantList().remove(Integer.valueOf(pomStatCCId));
            int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
            return true;
        }
        return false;
    }

    public JSONObject insertTypeCalcConstant(String typeCalcConstantName, String typeCalcConstantTagId) {
        TypeCalcConstant typeCalcConstant = customerDBManager.insertTypeCalcConstant(typeCalcConstantName, typeCalcConstantTagId);
        if (typeCalcConstant != null) {
            Map<Integer, TypeCalcConstant> typeCalcConstantMap = customerDataContainer.getTypeCalcConstantMap();
            int lockId = typeCalcConstant.getId();
            try {
                ((IMap) typeCalcConstantMap).lock(lockId);
                // put, not replace, because the id is new to the map.
                typeCalcConstantMap.put(typeCalcConstant.getId(), typeCalcConstant);
            } finally {
                ((IMap) typeCalcConstantMap).unlock(lockId);
            }
            return typeCalcConstant.toJson();
        }
        return null;
    }

    public JSONObject updateTypeCalcConstant(int id, String typeCalcConstantName, String typeCalcConstantTagId) {
        if (customerDBManager.updateTypeCalcConstant(id, typeCalcConstantName, typeCalcConstantTagId)) {
            Map<Integer, TypeCalcConstant> typeCalcConstantMap = customerDataContainer.getTypeCalcConstantMap();
            // The constant is expected to be cached already under id.
            TypeCalcConstant typeCalcConstant = typeCalcConstantMap.get(id);
            typeCalcConstant.setName(typeCalcConstantName);
            int lockId = typeCalcConstant.getId();
            try {
                ((IMap) typeCalcConstantMap).lock(lockId);
                typeCalcConstantMap.replace(typeCalcConstant.getId(), typeCalcConstant);
            } finally {
                ((IMap) typeCalcConstantMap).unlock(lockId);
            }
            return typeCalcConstant.toJson();
        }
        return null;
    }

    public boolean removeTypeCalcConstant(int id) {
        if (customerDBManager.removeTypeCalcConstant(id)) {
            Map<Integer, TypeCalcConstant> typeCalcConstantMap = customerDataContainer.getTypeCalcConstantMap();
            TypeCalcConstant typeCalcConstant = typeCalcConstantMap.get(id);
            int lockId = typeCalcConstant.getId();
            try {
                ((IMap) typeCalcConstantMap).lock(lockId);
                typeCalcConstantMap.remove(typeCalcConstant.getId());
            } finally {
                ((IMap) typeCalcConstantMap).unlock(lockId);
            }
            return true;
        }
        return false;
    }

    public JSONObject insertLocation(String name, String description, int sortOrder, int parent, int plantId, String tagId, boolean active, Integer createdBy, Long createdDate) {
        Location location = insertLocationObj(name, description, sortOrder, parent, plantId, tagId, active, createdBy, createdDate);
        return location.toJson(getPlantManager().getMap(), customerDataContainer.getLocationMap());
    }

    /**
     * Returns the stored location. When the database insert returns null, this returns null and no
     * map is changed.
     */
    public Location insertLocationObj(String name, String description, int sortOrder, int parent, int plantId, String tagId, boolean active, Integer createdBy, Long createdDate) {
        Location location = customerDBManager.insertLocation(name, description, sortOrder, parent, plantId, tagId, active, createdBy, createdDate);
        if (location != null) {
            Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
            // Parent 0 marks a first level location. It hangs off its plant instead of a parent's
            // child set. Otherwise the parent must already be in locationMap.
            if (location.getParent() != 0) {
                Location parentLocation = locationMap.get(location.getParent());
                int lockId = parentLocation.getId();
                parentLocation.addChildNode(location.getId());
                try {
                    ((IMap) locationMap).lock(lockId);
                    locationMap.replace(parentLocation.getId(), parentLocation);
                } finally {
                    ((IMap) locationMap).unlock(lockId);
                }
            } else {
                // Is a New "first level" location...
                getPlantManager().addLocation(plantId, location);
            }
            // The new location is stored after its parent or plant link is in place.
            int lockId = location.getId();
            try {
                ((IMap) locationMap).lock(lockId);
                locationMap.put(location.getId(), location);
            } finally {
                ((IMap) locationMap).unlock(lockId);
            }
            return location;
        }
        return null;
    }

    public JSONObject updateLocation(Location l) {
        return this.updateLocation(l.getId(), l.getName(), l.getDescription(), l.getSortOrder(), l.getParent(), l.getPlantId(), l.getTagId(), l.isActive(), l.getUpdatedBy(), l.getUpdatedDate());
    }

    public JSONObject updateLocation(int locationId, String name, String description, int sortOrderParam, int parentId, int plantId, String tagId, boolean active, Integer updatedBy, Long updatedDate) {
        int sortOrder = sortOrderParam;
        // A sort order of 0 means none was given. The next one is then computed within the plant
        // when plantId is set, otherwise among the children of parentId.
        if (sortOrder == 0) {
            if (plantId != 0) {
                sortOrder = customerDBManager.calcNewSortOrderForLocationInPlant(plantId);
            } else {
                sortOrder = customerDBManager.calcNewSortOrderForLocation(parentId);
            }
        }
        if (customerDBManager.updateLocation(locationId, name, description, sortOrder, parentId, plantId, tagId, active, updatedBy, updatedDate)) {
            Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
            Location location = locationMap.get(locationId);
            int lockId = 0;
            // The plant and parent checks read the cached location before the setters below run,
            // so they compare the old values with the new ones. Moving the setters above these
            // blocks would hide both changes.
            if (location.getPlantId() != plantId) {
                if (location.getPlantId() != 0) {
                    getPlantManager().removeLocation(location);
                }
                if (plantId != 0) {
                    getPlantManager().addLocation(plantId, location);
                }
            }
            // A parent change edits both sides: the id leaves the old parent's child set and joins
            // the new one's. Each parent is written back under its own lock.
            if (location.getParent() != parentId) {
                if (location.getParent() != 0) {
                    Location oldParentLocation = locationMap.get(location.getParent());
                    oldParentLocation.removeChildNode(locationId);
                    lockId = oldParentLocation.getId();
                    try {
                        ((IMap) locationMap).lock(lockId);
                        locationMap.replace(oldParentLocation.getId(), oldParentLocation);
                    } finally {
                        ((IMap) locationMap).unlock(lockId);
                    }
                }
                if (parentId != 0) {
                    Location newParentLocation = locationMap.get(parentId);
                    newParentLocation.addChildNode(locationId);
                    lockId = newParentLocation.getId();
                    try {
                        ((IMap) locationMap).lock(lockId);
                        locationMap.replace(newParentLocation.getId(), newParentLocation);
                    } finally {
                        ((IMap) locationMap).unlock(lockId);
                    }
                }
            }
            location.setName(name);
            location.setDescription(description);
            location.setSortOrder(sortOrder);
            location.setParent(parentId);
            location.setPlantId(plantId);
            location.setTagId(tagId);
            location.setActive(active);
            location.setUpdatedBy(updatedBy);
            location.setUpdatedDate(updatedDate);
            // Commits the setters above to the shared map.
            updateLocationToMap(location);
            return location.toJson(getPlantManager().getMap(), customerDataContainer.getLocationMap());
        }
        return null;
    }

    /**
     * Writes a changed location back. A location that is not already in the map is not added.
     */
    public void updateLocationToMap(Location location) {
        Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
        int lockId = location.getId();
        try {
            ((IMap) locationMap).lock(lockId);
            locationMap.replace(location.getId(), location);
        } finally {
            ((IMap) locationMap).unlock(lockId);
        }

    }

    /**
     * Removal runs in two phases. canRemoveLocation walks the whole subtree and only builds
     * statements; the database and the maps change only if it returns null. Returns "Ok" or an
     * error key.
     */
    public String removeLocation(int locationId) {
        Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
        Location location = locationMap.get(locationId);
        List<String> auxSQL = new ArrayList<>();
        String constError = canRemoveLocation(location, auxSQL);
        if (constError != null) {
            return constError;
        } else {
            if (customerDBManager.removeLocation(locationId, auxSQL)) {
                removeLocationFromMap(location);
                return "Ok";
            } else {
                return "error.cannotremovelocation";
            }
        }
    }

    // Collects the cascading delete statements in auxSQL; returns an error key when something blocks the removal
    public String canRemoveLocation(Location location, List<String> auxSQL) {
        // Depth first: each child's dependent deletes are collected before its own row delete, so
        // rows that point at a location come earlier in auxSQL. The location passed in from
        // removeLocation gets no row delete here.
        for (int childId : (Set<Integer>) location.getChildren()) {
            Location child = getLocationById(childId);
            String ret = canRemoveLocation(child, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM location where id = " + child.getId() + ";");
        }
        // For each asset the link rows go before the assetreadable row, and that row goes before
        // the asset row.
        for (int assetId : (Set<Integer>) location.getAssetIdList()) {
            AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
            String ret = canRemoveAssetReadable(assetReadable, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM asset2assetgroup WHERE asset = " + assetReadable.getAssetId() + ";");
            auxSQL.add("DELETE FROM inspectionroutesurveyassetreadable where assetreadable = " + assetReadable.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM inspectionrouteassetreadable where assetreadable = " + assetReadable.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM assetreadable where id = " + assetReadable.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM asset where id = " + assetReadable.getAssetId() + ";");
        }
        // Workspace ids are read from the database while the link rows still exist. For each id
        // the widget delete is added before the workspace delete, after the link delete.
        List<Integer> wsIds = customerDBManager.getLocationWorkSpacesIdList(location.getId());
        auxSQL.add("delete from user2locationworkspace where location = " + location.getId() + ";");
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        return null;
    }

    /**
     * removeLocation calls this only after the database delete succeeded. Children and assets are
     * cleared first, then the plant and parent links, then the entry itself.
     */
    public void removeLocationFromMap(Location location) {
        for (int childId : (Set<Integer>) location.getChildren()) {
            Location child = getLocationById(childId);
            removeLocationFromMap(child);
        }
        for (int assetId : (Set<Integer>) location.getAssetIdList()) {
            AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
            removeAssetReadableFromMap(assetReadable);
        }
        int lockId = 0;
        if (location.getPlantId() != 0) {
            getPlantManager().removeLocation(location);
        }
        Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
        if (location.getParent() != 0) {
            Location oldParentLocation = locationMap.get(location.getParent());
            oldParentLocation.removeChildNode(location.getId());
            lockId = oldParentLocation.getId();
            try {
                ((IMap) locationMap).lock(lockId);
                locationMap.replace(oldParentLocation.getId(), oldParentLocation);
            } finally {
                ((IMap) locationMap).unlock(lockId);
            }
        }
        // Remove node from the map
        lockId = location.getId();
        try {
            ((IMap) locationMap).lock(lockId);
            locationMap.remove(location.getId());
        } finally {
            ((IMap) locationMap).unlock(lockId);
        }
    }


    /**
     * Components and points of measure are cleared before the asset itself. Both map removals
     * below run under the assetReadableMap lock on the asset id.
     */
    private void removeAssetReadableFromMap(AssetReadable assetReadable) {
        for (int componentId : (Set<Integer>) assetReadable.getComponentIdList()) {
            AssetReadable component = getAssetReadableByAssetId(componentId);
            removeAssetReadableFromMap(component);
        }
        for (int pomId : assetReadable.getPointsOfMeasureIdList()) {
            PointOfMeasure pom = getPointOfMeasureById(pomId);
            removePointOfMeasureFromMap(pom.getId(), assetReadable.getAssetId());
        }
        Map<Integer, Integer> assetReadableid2AssetIdMap = customerDataContainer.getAssetReadableId2AssetIdMap();
        Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
        int lockId = assetReadable.getAssetId();
        try {
            ((IMap) assetReadableMap).lock(lockId);
            assetReadableid2AssetIdMap.remove(assetReadable.getAssetReadableId());
            assetReadableMap.remove(assetReadable.getAssetId());
        } finally {
            ((IMap) assetReadableMap).unlock(lockId);
        }
    }

    /**
     * Builds deletes for components and points of measure. The rows of the asset passed in are
     * added by the caller, in the same way this method adds them for each component.
     */
    private String canRemoveAssetReadable(AssetReadable assetReadable, List<String> auxSQL) {
        for (int componentId : (Set<Integer>) assetReadable.getComponentIdList()) {
            AssetReadable component = getAssetReadableByAssetId(componentId);
            String ret = canRemoveAssetReadable(component, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM asset2assetgroup WHERE asset = " + component.getAssetId() + ";");
            auxSQL.add("DELETE FROM inspectionroutesurveyassetreadable where assetreadable = " + component.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM inspectionrouteassetreadable where assetreadable = " + component.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM assetreadable where id = " + component.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM asset where id = " + component.getAssetId() + ";");
        }

        for (int pomId : assetReadable.getPointsOfMeasureIdList()) {
            PointOfMeasure pom = getPointOfMeasureById(pomId);
            String ret = canRemovePoM(pom, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM pointofmeasure where id = " + pom.getId() + ";");
        }
        List<Integer> wsIds = customerDBManager.getAssetreadableWorkSpacesIdList(assetReadable.getAssetReadableId());
        auxSQL.add("delete from user2assetreadableworkspace where assetreadable = " + assetReadable.getAssetReadableId() + ";");
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        return null;
    }

    private String canRemovePoM(PointOfMeasure pom, List<String> auxSQL) {
        for (int spId : (Set<Integer>) pom.getStaticPointsIdList()) {
            PointOfMeasureStatic pomSt = getPointOfMeasureStaticById(spId);
            String ret = canRemoveStaticPoint(pomSt, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM pointofmeasurestatic where id = " + pomSt.getId() + ";");
        }
        for (int dpId : (Set<Integer>) pom.getDynamicPointsIdList()) {
            PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(dpId);
            String ret = canRemoveDynamicPoint(dp, auxSQL);
            if (ret != null) {
                return ret;
            }
            // Constant list rows are deleted before the dynamic point row they name.
            auxSQL.add("DELETE FROM pointofmeasuredyncalcconstantlist where pointofmeasuredynamic = " + dp.getId() + ";");
            auxSQL.add("DELETE FROM pointofmeasuredynamic where id = " + dp.getId() + ";");
        }
        List<Integer> wsIds = customerDBManager.getPointOfMeasureWorkSpacesIdList(pom.getId());
        auxSQL.add("delete from user2pointofmeasureworkspace where pointofmeasure = " + pom.getId() + ";");
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        return null;
    }

    private String canRemoveDynamicPoint(PointOfMeasureDynamic dp, List<String> auxSQL) {
        for (int dParamId : (Set<Integer>) dp.getDynParamIdList()) {
            PointOfMeasureDynParam dParam = getPointOfMeasureDynParamById(dParamId);
            String ret = canRemoveDynParam(dParam, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM pointofmeasuredyncalcconstantlist where pointofmeasuredynamic = " + dp.getId() + ";");
        }
        List<Integer> wsIds = customerDBManager.getPointOfMeasureDynamicWorkSpacesIdList(dp.getId());
        auxSQL.add("delete from user2pointofmeasuredynamicworkspace where pointofmeasuredynamic = " + dp.getId() + ";");
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        return null;
    }

    private String canRemoveDynParam(PointOfMeasureDynParam dParam, List<String> auxSQL) {
        // A reading on any dynamic parameter in the subtree blocks the whole location removal, and
        // the caller drops the statements gathered so far. Example: a parameter named Temp with id
        // 12 gives "error.cannotremovepomdynparamhasreadings|Temp(12)".
        if (dParam.getReadingPointOfMeasureDynParamIdList().size() > 0) {
            return "error.cannotremovepomdynparamhasreadings|" + dParam.getName() + "(" + dParam.getId() + ")";
        }
        // Alarm and workspace rows come first, and the parameter row is the last statement added.
        auxSQL.add("DELETE FROM alarmdynparamabsolute where pointofmeasuredynparam = " + dParam.getId() + ";");
        auxSQL.add("DELETE FROM alarmdynparamrelative where pointofmeasuredynparam = " + dParam.getId() + ";");
        auxSQL.add("DELETE FROM alarmdynparamsafe  where pointofmeasuredynparam = " + dParam.getId() + ";");
        List<Integer> wsIds = customerDBManager.getPointOfMeasureDynParamWorkSpacesIdList(dParam.getId());
        auxSQL.add("delete from user2pointofmeasuredynparamworkspace where pointofmeasuredynparam = " + dParam.getId() + ";");
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        auxSQL.add("DELETE FROM pointofmeasuredynparam where id = " + dParam.getId() + ";");
        return null;
    }
}
