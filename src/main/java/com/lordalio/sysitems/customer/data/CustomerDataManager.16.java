package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetManufacturer;
import com.lordalio.sysitems.asset.AssetModel;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.AssetSensorModelDynParam;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCapability;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCapability;
import com.lordalio.sysitems.basic.BaseSysItem;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;

import javax.naming.NamingException;
import org.json.simple.JSONObject;

/**
 * Applies each change to the database through customerDBManager first and touches the shared maps
 * in customerDataContainer only when that call succeeds, so a failed write leaves the maps as they
 * were.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable{

    /**
     * All persistence goes through this; its boolean or null result decides whether the cached
     * maps are changed.
     */
    private CustomerDBManager customerDBManager;
    /**
     * Holds the shared maps keyed by id; each change below locks the key it writes.
     */
    private CustomerDataContainer customerDataContainer;

    /**
     * Returns false without touching the cache when the database delete reports nothing removed.
     */
    public boolean removeAssetSensorModel(int id) throws SQLException, InvalidArgumentException, NamingException {
        if(customerDBManager.removeAssetSensorModel(id)){
            Map<Integer,AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
            // The model must be in the map: its getId() supplies the key to remove.
            AssetSensorModel assetSensorModel = assetSensorModelMap.get(id);

            // the container maps are Hazelcast maps, locked per key while they are changed
            try{
                ((IMap) assetSensorModelMap).lock(id);
                assetSensorModelMap.remove(assetSensorModel.getId());
            }finally {
                ((IMap) assetSensorModelMap).unlock(id);
            }
            return true;
        }
        return false;
    }
    /**
     * Removes the capability id from its parent model's list as well as the capability entry, so
     * the model no longer names it.
     */
    public boolean removeAssetSensorStaticCapability(int staticCapabilityId) throws SQLException, NamingException {
        if(customerDBManager.removeAssetSensorStaticCapability(staticCapabilityId)){
            Map<Integer,AssetSensorModelStaticCapability> assetSensorModelStaticCapabilityMap = customerDataContainer.getAssetSensorModelStaticCapabilityMap();
            // The capability must be cached: its parent model id is read from it before anything
            // is removed.
            AssetSensorModelStaticCapability assetSensorModelStaticCapability = assetSensorModelStaticCapabilityMap.get(staticCapabilityId);

            Map<Integer,AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
            AssetSensorModel assetSensorModel = assetSensorModelMap.get(assetSensorModelStaticCapability.getAssetSensorModel());
            // Integer.valueOf makes this List.remove(Object); a plain int would remove by index,
            // so id 5 would drop the sixth element instead.
            assetSensorModel.getAssetSensorModelStaticCapabilityIdList().remove(Integer.valueOf(staticCapabilityId));
            // The parent is written back with replace so the map holds the shortened list; replace
            // stores nothing if the parent key is no longer present.
            try{
                ((IMap) assetSensorModelMap).lock(assetSensorModel.getId());
                assetSensorModelMap.replace(assetSensorModel.getId(),assetSensorModel);
            }finally {
                ((IMap) assetSensorModelMap).unlock(assetSensorModel.getId());
            }

            // The parent list drops the id before the capability entry goes, so for a moment the
            // entry exists but no model lists it.
            try{
                ((IMap) assetSensorModelStaticCapabilityMap).lock(staticCapabilityId);
                assetSensorModelStaticCapabilityMap.remove(staticCapabilityId);
            }finally {
                ((IMap) assetSensorModelStaticCapabilityMap).unlock(staticCapabilityId);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the new capability as JSON, or null when the database insert returns nothing, in
     * which case no map is changed.
     */
    public JSONObject insertSensorModelStaticCapability(String staticCapabilityName,
                                                 String staticCapabilityDescription,
                                                 int staticCapabilityMagnitudeId,
                                                 int staticCapabilityUnitId,
                                                 int assetSensorModelId,
                                                 int sortOrder) throws SQLException, NamingException {
        AssetSensorModelStaticCapability assetSensorModelStaticCapability =
                customerDBManager.insertAssetSensorModelStaticCapability(
                        staticCapabilityName,
                        staticCapabilityDescription,
                        staticCapabilityMagnitudeId,
                        staticCapabilityUnitId,
                        assetSensorModelId,
                        sortOrder);
        if(assetSensorModelStaticCapability!=null){
            Map<Integer,AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
            // The parent id comes from the inserted row, not from the assetSensorModelId argument.
            AssetSensorModel assetSensorModel = getAssetSensorModelById(assetSensorModelStaticCapability.getAssetSensorModel());
            assetSensorModel.getAssetSensorModelStaticCapabilityIdList().add(assetSensorModelStaticCapability.getId());

            // The new id is listed on the parent before the capability is put, so a reader in
            // between can find an id with no entry yet.
            try{
                ((IMap) assetSensorModelMap).lock(assetSensorModel.getId());
                assetSensorModelMap.replace(assetSensorModel.getId(),assetSensorModel);
            }finally {
                ((IMap) assetSensorModelMap).unlock(assetSensorModel.getId());
            }

            Map<Integer,AssetSensorModelStaticCapability> assetSensorModelStaticCapabilityMap = customerDataContainer.getAssetSensorModelStaticCapabilityMap();

            try{
                ((IMap) assetSensorModelStaticCapabilityMap).lock(assetSensorModelStaticCapability.getId());
                // put, not replace: the key is new, and replace would store nothing.
                assetSensorModelStaticCapabilityMap.put(assetSensorModelStaticCapability.getId(),assetSensorModelStaticCapability);
            }finally {
                ((IMap) assetSensorModelStaticCapabilityMap).unlock(assetSensorModelStaticCapability.getId());
            }
            return assetSensorModelStaticCapability.toJson();
        }else {
            return null;
        }

    }

    /**
     * Only the manager's insert runs; no container map is written here.
     */
    public JSONObject insertSensorModelStaticCalcConstant(int assetSensorModelStaticCapability,
            String name, int typeCalcConstant,float value,String valueText)
            throws SQLException, NamingException {
        AssetSensorModelStaticCalcConstant sensorModelStaticCalcConstant =
                getSensorModelStaticCalcConstantManager().insert(assetSensorModelStaticCapability,
                name,
                typeCalcConstant,
                value,
                valueText);

        if(sensorModelStaticCalcConstant!=null){
            // The container's type map is handed to toJson when building the reply.
            return sensorModelStaticCalcConstant.toJson(customerDataContainer.getTypeCalcConstantMap());
        }

        return null;
    }

    /**
     * Same flow as the static variant, for a constant under a dynamic capability.
     */
    public JSONObject insertSensorModelDynCalcConstant(int sensorModelDynCapability,
                                                    String name, int typeCalcConstant,float value,String valueText)
            throws SQLException, NamingException {
        AssetSensorModelDynamicCalcConstant sensorModelDynCalcConstant =
                getSensorModelDynCalcConstantManager().insert(sensorModelDynCapability,
                        name,
                        typeCalcConstant,
                        value,
                        valueText);

        if(sensorModelDynCalcConstant!=null){
            return sensorModelDynCalcConstant.toJson(customerDataContainer.getTypeCalcConstantMap());
        }

        return null;
    }

    /**
     * Returns null and leaves the cache unchanged when the database update reports failure.
     */
    public JSONObject updateAssetSensorModelStaticCapability(int id,
                                                        String staticCapabilityName, String staticCapabilityDescription,
                                                      int staticCapabilityMagnitudeId, int staticCapabilityUnitId, int sortOrder)
            throws SQLException, NamingException {
        if(customerDBManager.updateAssetSensorModelStaticCapability(id,
                staticCapabilityName,
                staticCapabilityDescription,
                staticCapabilityMagnitudeId,
                staticCapabilityUnitId,
                sortOrder)){
            Map<Integer,AssetSensorModelStaticCapability> assetSensorModelStaticCapabilityMap = customerDataContainer.getAssetSensorModelStaticCapabilityMap();
            // The entry must already be cached; its fields are overwritten with the same values
            // just sent to the database.
            AssetSensorModelStaticCapability assetSensorModelStaticCapability = assetSensorModelStaticCapabilityMap.get(id);

            assetSensorModelStaticCapability.setName(staticCapabilityName);
            assetSensorModelStaticCapability.setDescription(staticCapabilityDescription);
            assetSensorModelStaticCapability.setMagnitude(staticCapabilityMagnitudeId);
            assetSensorModelStaticCapability.setUnit(staticCapabilityUnitId);
            assetSensorModelStaticCapability.setSortOrder(sortOrder);

            // replace writes the changed object back so the map holds the new fields.
            try{
                ((IMap) assetSensorModelStaticCapabilityMap).lock(id);
                assetSensorModelStaticCapabilityMap.replace(assetSensorModelStaticCapability.getId(),assetSensorModelStaticCapability);
            }finally {
                ((IMap) assetSensorModelStaticCapabilityMap).unlock(id);
            }
            return assetSensorModelStaticCapability.toJson();
        }
        return null;
    }

    /**
     * Same order as the static capability removal: parent list first, then the capability entry.
     */
    public boolean removeAssetSensorDynamicCapability(int dynamicCapabilityId) throws SQLException,  NamingException {
        if(customerDBManager.removeAssetSensorDynamicCapability(dynamicCapabilityId)){
            Map<Integer,AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilityMap = customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
            // The capability must be cached; its parent model id is read from it.
            AssetSensorModelDynamicCapability assetSensorModelDynamicCapability = assetSensorModelDynamicCapabilityMap.get(dynamicCapabilityId);

            Map<Integer,AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
            AssetSensorModel assetSensorModel = assetSensorModelMap.get(assetSensorModelDynamicCapability.getAssetSensorModel());
            // Integer.valueOf selects remove(Object); an int would be taken as a list index.
            assetSensorModel.getAssetSensorModelDynamicCapabilityIdList().remove(Integer.valueOf(dynamicCapabilityId));

            try {
                ((IMap) assetSensorModelMap).lock(assetSensorModel.getId());
                assetSensorModelMap.replace(assetSensorModel.getId(),assetSensorModel);
            }finally {
                ((IMap) assetSensorModelMap).unlock(assetSensorModel.getId());
            }

            try{
                ((IMap) assetSensorModelDynamicCapabilityMap).lock(dynamicCapabilityId);
                assetSensorModelDynamicCapabilityMap.remove(dynamicCapabilityId);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityMap).unlock(dynamicCapabilityId);
            }
            return true;
        }
        return false;
    }

    /**
     * wf* and sp* are separate magnitude, unit and detection-type settings, passed through to the
     * database unchanged.
     */
    public JSONObject insertSensorModelDynamicCapability(String dynamicCapabilityName,
                                                         String dynamicCapabilityDescription,
                                           int assetSensorModelId, int sortOrder, int wfMagnitude,int wfUnit,
                                           int wfTypeDetection, int spMagnitude,int spUnit,int spTypeDetection) throws SQLException, NamingException {
        AssetSensorModelDynamicCapability assetSensorModelDynamicCapability =
                customerDBManager.insertAssetSensorModelDynamicCapability(
                        dynamicCapabilityName,
                        dynamicCapabilityDescription,
                        assetSensorModelId,
                        sortOrder,
                        wfMagnitude,
                        wfUnit,
                        wfTypeDetection,
                        spMagnitude,
                        spUnit,
                        spTypeDetection);
        if(assetSensorModelDynamicCapability!=null){
            Map<Integer,AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
            // The parent id comes from the inserted row.
            AssetSensorModel assetSensorModel = getAssetSensorModelById(assetSensorModelDynamicCapability.getAssetSensorModel());
            assetSensorModel.getAssetSensorModelDynamicCapabilityIdList().add(assetSensorModelDynamicCapability.getId());

            try{
                ((IMap) assetSensorModelMap).lock(assetSensorModel.getId());
                assetSensorModelMap.replace(assetSensorModel.getId(),assetSensorModel);
            }finally {
                ((IMap) assetSensorModelMap).unlock(assetSensorModel.getId());
            }

            Map<Integer,AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilityMap = customerDataContainer.getAssetSensorModelDynamicCapabilityMap();

            try{
                ((IMap) assetSensorModelDynamicCapabilityMap).lock(assetSensorModelDynamicCapability.getId());
                // put, because the key did not exist before this insert.
                assetSensorModelDynamicCapabilityMap.put(assetSensorModelDynamicCapability.getId(),assetSensorModelDynamicCapability);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityMap).unlock(assetSensorModelDynamicCapability.getId());
            }
            return assetSensorModelDynamicCapability.toJson();
        }else {
            return null;
        }

    }

    /**
     * All nine fields are copied onto the cached entry only after the database accepts them.
     */
    public JSONObject updateAssetSensorModelDynamicCapability(int id, String dynamicCapabilityName, String dynamicCapabilityDescription,
                                                int sortOrder, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude, int spUnit, int spTypeDetection)
            throws SQLException, NamingException {

        if(customerDBManager.updateAssetSensorModelDynamicCapability(
                id, dynamicCapabilityName, dynamicCapabilityDescription,
                sortOrder, wfMagnitude, wfUnit, wfTypeDetection, spMagnitude, spUnit, spTypeDetection
                )){
            Map<Integer,AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilityMap = customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
            // The entry must already be cached under id.
            AssetSensorModelDynamicCapability assetSensorModelDynamicCapability = assetSensorModelDynamicCapabilityMap.get(id);
            assetSensorModelDynamicCapability.setName(dynamicCapabilityName);
            assetSensorModelDynamicCapability.setDescription(dynamicCapabilityDescription);
            assetSensorModelDynamicCapability.setSortOrder(sortOrder);
            assetSensorModelDynamicCapability.setWfMagnitude(wfMagnitude);
            assetSensorModelDynamicCapability.setWfUnit(wfUnit);
            assetSensorModelDynamicCapability.setWfTypeDetection(wfTypeDetection);
            assetSensorModelDynamicCapability.setSpMagnitude(spMagnitude);
            assetSensorModelDynamicCapability.setSpUnit(spUnit);
            assetSensorModelDynamicCapability.setSpTypeDetection(spTypeDetection);


            try{
                ((IMap) assetSensorModelDynamicCapabilityMap).lock(id);
                assetSensorModelDynamicCapabilityMap.replace(assetSensorModelDynamicCapability.getId(),assetSensorModelDynamicCapability);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityMap).unlock(id);
            }
            return assetSensorModelDynamicCapability.toJson();
        }
        return null;
    }

    /**
     * Removes the parameter id from its parent dynamic capability's list, then the parameter entry
     * itself.
     */
    public boolean removeAssetSensorDynParam(int dynParamId) throws SQLException, NamingException {
        if(customerDBManager.removeAssetSensorDynParam(dynParamId)){
            Map<Integer,AssetSensorModelDynParam> assetSensorModelDynParamMap = customerDataContainer.getAssetSensorModelDynParamMap();
            // The parameter must be cached: its parent capability id is read from it.
            AssetSensorModelDynParam assetSensorModelDynParam = assetSensorModelDynParamMap.get(dynParamId);

            Map<Integer,AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilityMap = customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
            AssetSensorModelDynamicCapability assetSensorModelDynamicCapability = assetSensorModelDynamicCapabilityMap.get(assetSensorModelDynParam.getAssetSensorModelDynamicCapability());
            // Integer.valueOf selects remove(Object) so the id is matched by value, not used as an
            // index.
            assetSensorModelDynamicCapability.getAssetSensorModelDynParamIdList().remove(Integer.valueOf(dynParamId));

            try {
                ((IMap) assetSensorModelDynamicCapabilityMap).lock(assetSensorModelDynamicCapability.getId());
                assetSensorModelDynamicCapabilityMap.replace(assetSensorModelDynamicCapability.getId(),assetSensorModelDynamicCapability);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityMap).unlock(assetSensorModelDynamicCapability.getId());
            }

            try{
                ((IMap) assetSensorModelDynParamMap).lock(dynParamId);
                assetSensorModelDynParamMap.remove(dynParamId);
            }finally {
                ((IMap) assetSensorModelDynParamMap).unlock(dynParamId);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the new parameter as JSON, or null with no map changed when the insert returns
     * nothing.
     */
    public JSONObject insertAssetSensorModelDynParam(String dynParamName, String dynParamDescription,
                                                     int dynParamMagnitudeId, int dynParamUnitId,
                                          int dynParamTypeDetection, int dynCapabilityId, int sortOrder)
            throws SQLException, NamingException {
        AssetSensorModelDynParam assetSensorModelDynamicCapabilityDynParam =
                customerDBManager.insertAssetSensorModelDynParam(
                        dynParamName,
                        dynParamDescription,
                        dynParamMagnitudeId,
                        dynParamUnitId,
                        dynParamTypeDetection,
                        dynCapabilityId,
                        sortOrder);

        if(assetSensorModelDynamicCapabilityDynParam!=null){
            Map<Integer,AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilityMap =customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
            // The parent capability is looked up directly in the map and must already be cached.
            AssetSensorModelDynamicCapability assetSensorModelDynamicCapability = assetSensorModelDynamicCapabilityMap.get(assetSensorModelDynamicCapabilityDynParam.getAssetSensorModelDynamicCapability());
            assetSensorModelDynamicCapability.getAssetSensorModelDynParamIdList().add(assetSensorModelDynamicCapabilityDynParam.getId());

            // The parent is written back first; the new id is listed before the parameter entry
            // exists.
            try{
                ((IMap) assetSensorModelDynamicCapabilityMap).lock(assetSensorModelDynamicCapability.getId());
                assetSensorModelDynamicCapabilityMap.replace(assetSensorModelDynamicCapability.getId(),assetSensorModelDynamicCapability);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityMap).unlock(assetSensorModelDynamicCapability.getId());
            }


            Map<Integer,AssetSensorModelDynParam> assetSensorModelDynamicCapabilityDynParamMap = customerDataContainer.getAssetSensorModelDynParamMap();

            try {
                ((IMap) assetSensorModelDynamicCapabilityDynParamMap).lock(assetSensorModelDynamicCapabilityDynParam.getId());
                // put, because this key is new.
                assetSensorModelDynamicCapabilityDynParamMap.put(
                        assetSensorModelDynamicCapabilityDynParam.getId(),assetSensorModelDynamicCapabilityDynParam
                );
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityDynParamMap).unlock(assetSensorModelDynamicCapabilityDynParam.getId());
            }

            return assetSensorModelDynamicCapabilityDynParam.toJson();

        }else {
            return null;
        }
    }

    /**
     * The cached entry under id is updated only after the database accepts the change; otherwise
     * null is returned.
     */
    public JSONObject updateAssetSensorModelDynParam(
            int id, String dynParamName, String dynParamDescription,
            int dynParamMagnitudeId,
            int dynParamUnitId, int dynParamTypeDetection, int sortOrder)
            throws SQLException, NamingException {

        if(customerDBManager.updateAssetSensorModelDynParam(
                id, dynParamName, dynParamDescription, dynParamMagnitudeId,
                dynParamUnitId, dynParamTypeDetection, sortOrder
        )){
            Map<Integer,AssetSensorModelDynParam> assetSensorModelDynamicCapabilityDynParamMap = customerDataContainer.getAssetSensorModelDynParamMap();
            // The entry must already be cached under id.
            AssetSensorModelDynParam assetSensorModelDynamicCapabilityDynParam = assetSensorModelDynamicCapabilityDynParamMap.get(id);
            assetSensorModelDynamicCapabilityDynParam.setName(dynParamName);
            assetSensorModelDynamicCapabilityDynParam.setDescription(dynParamDescription);
            assetSensorModelDynamicCapabilityDynParam.setMagnitude(dynParamMagnitudeId);
            assetSensorModelDynamicCapabilityDynParam.setUnit(dynParamUnitId);
            assetSensorModelDynamicCapabilityDynParam.setTypeDetection(dynParamTypeDetection);
            assetSensorModelDynamicCapabilityDynParam.setSortOrder(sortOrder);

            try{
                ((IMap) assetSensorModelDynamicCapabilityDynParamMap).lock(id);
                assetSensorModelDynamicCapabilityDynParamMap.replace(assetSensorModelDynamicCapabilityDynParam.getId(),assetSensorModelDynamicCapabilityDynParam);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityDynParamMap).unlock(id);
            }
            return assetSensorModelDynamicCapabilityDynParam.toJson();
        }
        return null;
    }

    /**
     * Unlike the other inserts, the child entry is stored before the parent list is updated.
     */
    public JSONObject insertAssetModel(String assetModelName, String assetModelDescription,
                                      int assetModelManufacturerId, long marketDate) {
        AssetModel assetModel =
                customerDBManager.insertAssetModel(
                        assetModelName,
                        assetModelDescription,
                        assetModelManufacturerId,
                        marketDate
                );
        if(assetModel!=null){
            Map<Integer,AssetModel> assetModelMap;

            assetModelMap = customerDataContainer.getAssetModelMap();
            try{
                ((IMap) assetModelMap).lock(assetModel.getId());
                // The model is cached even if its manufacturer is not.
                assetModelMap.put(assetModel.getId(),assetModel);
            }finally {
                ((IMap) assetModelMap).unlock(assetModel.getId());
            }

            Map<Integer,AssetManufacturer> assetManufacturerMap =customerDataContainer.getAssetManufacturerMap();
            // The manufacturer id comes from the inserted row, not from the
            // assetModelManufacturerId argument.
            AssetManufacturer assetManufacturer = assetManufacturerMap.get(assetModel.getAssetManufacturer());
            // A manufacturer missing from the map is skipped; the model is still stored and
            // returned.
            if(assetManufacturer!=null){
                assetManufacturer.getAssetModelIdList().add(assetModel.getId());
                // replace writes the manufacturer back so the map holds the list that now includes
                // the new model id.
                try{
                    ((IMap) assetManufacturerMap).lock(assetManufacturer.getId());
                    assetManufacturerMap.replace(assetManufacturer.getId(),assetManufacturer);
                }finally {
                    ((IMap) assetManufacturerMap).unlock(assetManufacturer.getId());
                }
            }
            return assetModel.toJson();

        }else {
            return null;
        }
    }
}
