package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmDefAbsoluteDynParam;
import com.lordalio.data.repo.AssetCategoryRepo;
import com.lordalio.license.License;
import com.lordalio.license.LicenseType;
import com.lordalio.survey.InspectionRouteSurvey;
import com.lordalio.survey.InspectionRouteSurveyAssetReadable;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.auth.Crypt;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.customer.data.utils.LocationTreeUtils;
import com.lordalio.sysitems.sys.ClusterMember;
import com.lordalio.sysitems.utils.Constants.TypeTreeNode;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.naming.NamingException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Keeps the shared customer maps in step with the database: every write goes to customerDBManager
 * first and reaches the map only on success, each under a lock on the entity's id.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {
    private CustomerDataContainer customerDataContainer;
    private CustomerDBManager customerDBManager;
    private AssetCategoryRepo assetCategoryRepo;

    /*
    * Tells whether a node of fromType may be copied under a node of toType
     */
    private boolean evalCanCopy(TypeTreeNode fromType, TypeTreeNode toType) {
        List<TypeTreeNode> canCopyToTypes = new ArrayList<TypeTreeNode>();
        switch (fromType) {
        case LOCATION:
            canCopyToTypes.add(TypeTreeNode.LOCATION);
            canCopyToTypes.add(TypeTreeNode.PLANT);
            break;
        case ASSETREADABLE:
            canCopyToTypes.add(TypeTreeNode.LOCATION);
            canCopyToTypes.add(TypeTreeNode.ASSETREADABLE);
            break;
        case POINTOFMEASURE:
            canCopyToTypes.add(TypeTreeNode.ASSETREADABLE);
            break;
        case DYNPOINTOFMEASURE:
            canCopyToTypes.add(TypeTreeNode.POINTOFMEASURE);
            break;
        case DYNPARAM:
            canCopyToTypes.add(TypeTreeNode.DYNPOINTOFMEASURE);
            break;
        case STATICPOINTOFMEASURE:
            canCopyToTypes.add(TypeTreeNode.POINTOFMEASURE);
            break;
        default:
            break;
        }

        return canCopyToTypes.contains(toType);
    }

    public JSONObject getLocationByIdInfoName(int locationId) {
        Location loc = getLocationById(locationId);
        // The plant and location maps let the location resolve names for its plant and parent.
        return loc.toJson(getPlantManager().getMap(), customerDataContainer.getLocationMap());
    }

    public JSONArray getEnabledDBServersList() {
        ConcurrentMap<Integer, ClusterMember> id2ClusterMember = LaunchProcess.getMemoryMgr().getId2ClusterMember();
        // Values are copied into a list so sorting by ClusterMember's natural order leaves the
        // concurrent map untouched.
        List<ClusterMember> members = new ArrayList<>(id2ClusterMember.values());
        Collections.sort(members);
        JSONArray array = new JSONArray();
        for (ClusterMember cl : members) {
            array.add(cl.toJson());
        }
        return array;
    }

    /*
    * Kill all maps in memory
     */
    public void emptyMaps() {
        customerDataContainer.emptyDataContainerMaps();
    }

    public JSONArray getFullUsersJSon() {
        List<User> users = getUserList();
        // Orders users by ascending id.
        Comparator<User> comparator = (u1, u2) -> u1.getId() > u2.getId() ? 1 : -1;
        Collections.sort(users, comparator);
        List<AppUser> appUsers = new ArrayList<>();
        for (User p : users) {
            AppUser appUser = AppUser.from(p);
            if (appUser != null) {
                loadUserRights(appUser);
            }
            appUsers.add(appUser);
        }
        JSONArray array = new JSONArray();
        for (AppUser appUser : appUsers) {
            array.add(appUser.toJson());
        }
        return array;
    }

    /**
     * Writes the user to the database first; the shared map is touched only once that returns a
     * user, and null means nothing was cached.
     */
    public User insertUser(String userUserName, String timeZone, String language, String password, String name,
            String surname1, String surname2, String mail, String mobile, int group, License license)
            throws Exception {
        User user = customerDBManager.insertUser(userUserName, timeZone, language, password, name, surname1, surname2,
                mail, mobile, group);
        if (user != null) {
            int lockId = user.getId();
            // The passed license only supplies field values: a new license row is created bound to
            // the new user's id, and the user is given it only if that insert succeeds.
            if (license != null) {
                license = insertLicense(license.getLicenseType(), license.getLicenseSerialNo(),
                        license.getHardwareCode(), license.getLicenseActivationCode(), lockId);
                if (license != null) {
                    user.setLicense(license);
                }
            }
            // The container map is cast to a Hazelcast IMap for its per-key cluster lock, so it
            // must be an IMap or this throws ClassCastException. The lock key is the same id used
            // for the put.
            final Map<Integer, User> userMap = customerDataContainer.getUserMap();
            try {
                ((IMap<Integer, User>) userMap).lock(lockId);
                userMap.put(user.getId(), user);
            } finally {
                ((IMap<Integer, User>) userMap).unlock(lockId);
            }
            return user;
        } else {
            return null;
        }
    }

    public boolean updateUser(AppUser appUser, User user) throws SQLException, NamingException {
        // The cached user is replaced only after the database update succeeds. replace leaves the
        // map unchanged when the id is not already present.
        if (customerDBManager.updateUser(user)) {
            int lockId = user.getId();
            final Map<Integer, User> userMap = customerDataContainer.getUserMap();
            try {
                ((IMap<Integer, User>) userMap).lock(lockId);
                userMap.replace(user.getId(), user);
            } finally {
                ((IMap<Integer, User>) userMap).unlock(lockId);
            }
            return true;
        } else {
            return false;
        }
    }

    public void removeUser(int userId) throws Exception {
        final Map<Integer, User> userMap = customerDataContainer.getUserMap();
        // The user is read from the map before the database removal, so its license id is still
        // known after the entry is gone.
        User user = userMap.get(userId);
        if (customerDBManager.removeUser(userId)) {
            int lockId = user.getId();
            try {
                ((IMap<Integer, User>) userMap).lock(lockId);
                userMap.remove(user.getId());
            } finally {
                ((IMap<Integer, User>) userMap).unlock(lockId);
            }
            // The license is removed after the user, and only when the user's database removal
            // succeeded.
            if (user.getLicense() != null) {
                removeLicense(user.getLicense().getId());
            }
        }
    }

    private License insertLicense(LicenseType licenseType, long licenseSerialNo, int hardwareCode,
            long licenseActivationCode, int userId) throws Exception {
        License license = customerDBManager.insertUserLicense(licenseType, licenseSerialNo, hardwareCode,
                licenseActivationCode, userId);
        if (license != null) {
            int lockId = license.getId();
            final Map<Integer, License> licenseMap = customerDataContainer.getLicenseMap();
            try {
                ((IMap<Integer, License>) licenseMap).lock(lockId);
                licenseMap.put(license.getId(), license);
            } finally {
                ((IMap<Integer, License>) licenseMap).unlock(lockId);
            }
            return license;
        } else {
            return null;
        }
    }

    /**
     * As with users, the cached license is dropped only after the database removal succeeds.
     */
    private void removeLicense(int licenseId) throws Exception {
        final Map<Integer, License> licenseMap = customerDataContainer.getLicenseMap();
        License license = licenseMap.get(licenseId);
        if (customerDBManager.removeLicense(licenseId)) {
            int lockId = license.getId();
            try {
                ((IMap<Integer, License>) licenseMap).lock(lockId);
                licenseMap.remove(license.getId());
            } finally {
                ((IMap<Integer, License>) licenseMap).unlock(lockId);
            }
        }
    }

    public String changePwd(AppUser appUser, String newPassword) throws Exception {
        // The password is passed through Crypt.encrypt before it is stored. The reply is always
        // "Ok"; failures surface only as exceptions.
        getCustomerDBManager().updateUserPassword(appUser.getId(), Crypt.encrypt(newPassword));
        return "Ok";
    }

    /**
     * Always answers a one-element array; for a node type not handled below, that element is null.
     */
    public JSONArray getPlantBranchByItem(String nodeType, Integer nodeId) {
        TypeTreeNode typeTreeNode = TypeTreeNode.getTypeByStr(nodeType);
        JSONObject ret = null;
        switch (typeTreeNode) {
        case LOCATION:
            ret = getLocationBranch(nodeId);
            break;
        case ASSETREADABLE:
            ret = getAssetReadableBranch(nodeId);
            break;
        case POINTOFMEASURE:
            ret = getPointOfMeasureBranch(nodeId);
            break;
        case DYNPOINTOFMEASURE:
            ret = getDynPointOfMeasureBranch(nodeId);
            break;
        case DYNPARAM:
            ret = getDynParamBranch(nodeId);
            break;
        case STATICPOINTOFMEASURE:
            ret = getStaticPointOfMeasureBranch(nodeId);
            break;

        default:
            ret = null;
            break;

        }

        JSONArray array = new JSONArray();
        array.add(ret);
        return array;
    }

    private JSONObject getLocationBranch(Integer locationId) {
        Location location = getLocationById(locationId);
        // The target location is rendered with its full subtree via LocationTreeUtils before its
        // ancestors are added.
        JSONObject loc = LocationTreeUtils.getLocationTree(location, customerDataContainer);
        return getParentBranchLocation(location.getId(), loc);
    }

    private JSONObject getAssetReadableBranch(Integer assetId) {
        AssetReadable assetreadable = getAssetReadableByAssetId(assetId);
        // The target asset gets every map so its whole subtree is rendered, while its ancestors
        // carry only this one path.
        JSONObject ar = assetreadable.toJson(customerDataContainer.getAssetReadableMap(),
                customerDataContainer.getPointOfMeasureMap(), customerDataContainer.getPointOfMeasureStaticMap(),
                customerDataContainer.getPointOfMeasureDynamicMap(),
                customerDataContainer.getPointOfMeasureDynParamMap(),
                customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetTypeMap(),
                customerDataContainer.getAssetClassMap(), assetCategoryRepo.getMap(),
                customerDataContainer.getAssetManufacturerMap(), customerDataContainer.getAssetModelMap(),
                customerDataContainer.getAssetSensorModelMap(), customerDataContainer.getTypeCalcConstantMap(),
                customerDataContainer.getLocationMap());
        JSONObject branch = getParentBranchAssetReadable(assetreadable.getAssetId(), ar);
        return branch;

    }

    private JSONObject getPointOfMeasureBranch(Integer pointOfMeasureId) {
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
        JSONObject pom = pointOfMeasure.toJson(customerDataContainer.getPointOfMeasureStaticMap(),
                customerDataContainer.getPointOfMeasureDynamicMap(), customerDataContainer.getPointOfMeasureDynParamMap(),
                customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetSensorModelMap(),
                customerDataContainer.getTypeCalcConstantMap());

        JSONObject branch = getParentBranchPointOfMeasure(pointOfMeasureId, pom);
        return branch;
    }

    private JSONObject getDynPointOfMeasureBranch(Integer pointOfMeasureDynamicId) {
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
        JSONObject dynPoint = pointOfMeasureDynamic.toJson(customerDataContainer.getPointOfMeasureDynParamMap(),
                customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetSensorModelMap(),
                customerDataContainer.getTypeCalcConstantMap());
        return getParentBranchDynamicPoint(pointOfMeasureDynamicId, dynPoint);
    }

    private JSONObject getStaticPointOfMeasureBranch(Integer staticPointId) {
        PointOfMeasureStatic pointOfMeasureStatic = getPointOfMeasureStaticById(staticPointId);
        JSONObject pomSt = pointOfMeasureStatic.toJson(customerDataContainer.getTypeCalcConstantMap(),
                customerDataContainer.getAssetSensorModelMap());
        JSONObject alarmDefList = getAlarmsDefListByPointOfMeasureStaticId(staticPointId);
        pomSt.put("alarmDefList", alarmDefList);
        return getParentBranchStaticPoint(pointOfMeasureStatic.getId(), pomSt);
    }

    /**
     * The dynamic point is rendered, then its children and id list are cut down to this one param,
     * so siblings do not appear in the branch.
     */
    private JSONObject getDynParamBranch(Integer dynParamId) {
        PointOfMeasureDynParam dparam = getPointOfMeasureDynParamById(dynParamId);
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(dparam.getPointOfMeasureDynamic());
        JSONObject dynPoint = pointOfMeasureDynamic.toJson(customerDataContainer.getPointOfMeasureDynParamMap(),
                customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetSensorModelMap(),
                customerDataContainer.getTypeCalcConstantMap());
        dynPoint.remove("childs");
        JSONObject alarmDefList = getAlarmsDefListByPointOfMeasureDynParamId(dynParamId);
        dynPoint.put("alarmDefList", alarmDefList);
        JSONArray arrayParams = new JSONArray();
        arrayParams.add(dparam.toJson());
        // This is a dynPointOfMeasure node with a dynParam child
        if (arrayParams != null) {
            dynPoint.put("childs", arrayParams);
        }
        dynPoint.remove("dynParamIdList");
        // A param with id 7 yields "-7-".
        dynPoint.put("dynParamIdList", "-" + dynParamId + "-");
        return getParentBranchDynamicPoint(pointOfMeasureDynamic.getId(), dynPoint);
    }

    /**
     * Each getParentBranch step rebuilds one ancestor, drops its "childs" and puts back a
     * one-element array with only the node below it, so the result is a single path from the plant
     * down to the item.
     */
    private JSONObject getParentBranchStaticPoint(int staticPointId, JSONObject pomSt) {
        PointOfMeasureStatic pointOfMeasureStatic = getPointOfMeasureStaticById(staticPointId);
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureStatic.getPointOfMeasure());
        JSONObject pom = pointOfMeasure.toJson();
        // Keep only the given static point as child
        pom.remove("staticPointsIdList");
        pom.remove("dynamicPointsIdList");
        pom.remove("childs");
        // Id lists use dash-wrapped text: static point 42 gives "-42-", and an empty list is a
        // lone "-".
        pom.put("staticPointsIdList", "-" + staticPointId + "-");
        pom.put("dynamicPointsIdList", "-");
        JSONArray childs = new JSONArray();
        childs.add(pomSt);
        pom.put("childs", childs);
        return getParentBranchPointOfMeasure(pointOfMeasure.getId(), pom);
    }

    private JSONObject getParentBranchDynamicPoint(int pointOfMeasureDynamicId, JSONObject dynPoint) {
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureDynamic.getPointOfMeasure());
        JSONObject pom = pointOfMeasure.toJson();
        // Keep only the given dynamic point as child
        pom.remove("staticPointsIdList");
        pom.remove("dynamicPointsIdList");
        pom.remove("childs");
        pom.put("staticPointsIdList", "-");
        pom.put("dynamicPointsIdList", "-" + pointOfMeasureDynamicId + "-");
        JSONArray childs = new JSONArray();
        childs.add(dynPoint);
        pom.put("childs", childs);
        return getParentBranchPointOfMeasure(pointOfMeasure.getId(), pom);

    }

    private JSONObject getParentBranchPointOfMeasure(int pointOfMeasureId, JSONObject pom) {
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
        // pointOfMeasure.getAssetReadable() is an asset-readable id, so it is looked up by that id
        // and the asset id is taken from the result for the climb above.
        AssetReadable assetReadable = getAssetReadableByAssetReadableId(pointOfMeasure.getAssetReadable());
        // The point-of-measure maps are passed as null; the "childs" entry is replaced below
        // anyway.
        JSONObject ar = assetReadable.toJson(customerDataContainer.getAssetReadableMap(), null, null, null, null, null,
                customerDataContainer.getAssetTypeMap(), customerDataContainer.getAssetClassMap(),
                assetCategoryRepo.getMap(), customerDataContainer.getAssetManufacturerMap(),
                customerDataContainer.getAssetModelMap(), customerDataContainer.getAssetSensorModelMap(), null,
                customerDataContainer.getLocationMap());

        // In this case, the child must be poms nodes
        ar.remove("pointsOfMeasureIdList");
        ar.put("pointsOfMeasureIdList", "-" + pointOfMeasureId + "-");
        ar.remove("childs");
        JSONArray childs = new JSONArray();
        childs.add(pom);
        ar.put("childs", childs);
        return getParentBranchAssetReadable(assetReadable.getAssetId(), ar);
    }

    /**
     * Climbs asset parents first; a parent id of 0 marks a top-level asset, which hangs directly
     * under its location. The ids here are asset ids, not asset-readable ids. Parent links must
     * not form a cycle or the recursion never ends.
     */
    private JSONObject getParentBranchAssetReadable(int assetId, JSONObject ar) {
        AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
        if (assetReadable.getParent() != 0) {
            AssetReadable parent = getAssetReadableByAssetId(assetReadable.getParent());
            JSONObject parentAsset = parent.toJson(customerDataContainer.getAssetReadableMap(), null, null, null, null,
                    null, customerDataContainer.getAssetTypeMap(), customerDataContainer.getAssetClassMap(),
                    assetCategoryRepo.getMap(), customerDataContainer.getAssetManufacturerMap(),
                    customerDataContainer.getAssetModelMap(), customerDataContainer.getAssetSensorModelMap(), null,
                    customerDataContainer.getLocationMap());
            parentAsset.remove("childs");
            JSONArray childs = new JSONArray();
            childs.add(ar);
            parentAsset.put("childs", childs);
            JSONObject branch = getParentBranchAssetReadable(parent.getAssetId(), parentAsset);
            return branch;

        } else {
            int locationId = assetReadable.getLocation();
            Location location = getLocationById(locationId);
            JSONObject loc = location.toJson(getPlantManager().getMap(), customerDataContainer.getLocationMap());
            loc.remove("childs");
            JSONArray childs = new JSONArray();
            childs.add(ar);
            loc.put("childs", childs);
            JSONObject branch = getParentBranchLocation(location.getId(), loc);
            return branch;
        }

    }

    /**
     * Climbs location parents until parent 0, then the plant becomes the root object returned to
     * the caller.
     */
    private JSONObject getParentBranchLocation(int locationId, JSONObject loc) {
        Location location = getLocationById(locationId);
        if (location.getParent() != 0) {
            Location parent = getLocationById(location.getParent());
            JSONObject parentLocation = parent.toJson(getPlantManager().getMap(), customerDataContainer.getLocationMap());
            parentLocation.remove("childs");
            JSONArray childs = new JSONArray();
            childs.add(loc);
            parentLocation.put("childs", childs);
            return getParentBranchLocation(parent.getId(), parentLocation);
        } else {
            Plant plant = getPlantManager().find(location.getPlantId());
            JSONObject pl = plant.toJson();
            pl.remove("childs");
            JSONArray childs = new JSONArray();
            childs.add(loc);
            pl.put("childs", childs);
            return pl;
        }

    }

    /**
     * Builds one full plant-to-asset branch per survey asset, so ancestors shared by several
     * assets repeat in each branch.
     */
    public JSONArray getSurveyBranchesById(int surveyId, int sortOrder) {
        Map<Integer, InspectionRouteSurveyAssetReadable> irsAssetReadableMap = customerDataContainer
                .getInspectionRouteSurveyAssetReadableMap();
        InspectionRouteSurvey irs = getInspectionRouteSurveyById(surveyId);
        JSONObject irsObj = irs.toJson();
        JSONArray array = new JSONArray();
        List<InspectionRouteSurveyAssetReadable> irsArList = new ArrayList<InspectionRouteSurveyAssetReadable>();
        for (Integer irAssetReadable : irs.getIrAssetReadableIdList()) {
            InspectionRouteSurveyAssetReadable irsAr = irsAssetReadableMap.get(irAssetReadable);
            irsArList.add(irsAr);
        }
        // Survey assets are ordered by their natural ordering before the branches are built, which
        // fixes the order of "childs".
        Collections.sort(irsArList);
        for (InspectionRouteSurveyAssetReadable irsAr : irsArList) {
            int assetReadableId = irsAr.getAssetReadableId();
            Map<Integer, Integer> ar = customerDataContainer.getAssetReadableId2AssetIdMap();
            if (ar != null) {
                // Survey entries store asset-readable ids; branches are built by asset id, hence
                // this lookup.
                int assetId = ar.get(assetReadableId);
                JSONObject arBranch = getAssetReadableBranch(assetId);
                array.add(arBranch);
            }

        }
        irsObj.put("childs", array);
        // sortOrder is only echoed back on the survey object.
        irsObj.put("sortOrder", sortOrder);
        JSONArray a = new JSONArray();
        a.add(irsObj);
        return a;

    }

    public JSONObject updateAlarmDynParamAbsolute(int alarmId,
                                                  int pointOfMeasureDynParamId,
                                                  String name,
                                                  long useStart,
                                                  int priority,
                                                  double warningVal,
                                                  double alertVal,
                                                  double dangerVal, boolean active, AppUser appUser) {

        // The database is updated first; on null the cached param is left untouched and null is
        // returned.
        AlarmDefAbsoluteDynParam aAbsDynParam = customerDBManager.updateAlarmDynParamAbsolute(
                alarmId,
                name,
                Long.valueOf(useStart),
                priority,
                warningVal,
                alertVal,
                dangerVal,
                pointOfMeasureDynParamId,
                active,
                appUser);

        if (aAbsDynParam != null) {
            final Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer
                    .getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            int lockId = pointOfMeasureDynParam.getId();
            // The alarm is swapped in the param's own list and the param is then written back with
            // replace under the param's lock, so the map holds the updated value.
            try {
                ((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParam.getAlarmDefAbsoluteDynParamList().replace(aAbsDynParam.getId(),
                        aAbsDynParam);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).unlock(lockId);
            }

            // Answers with the param's full alarm list after the change, not just the edited
            // alarm.
            return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
        } else {
            return null;
        }

    }

}
