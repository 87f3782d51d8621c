/*
 * Rebuilds a customer's in-memory lookup tables for sensor models, sensors, static and dynamic
 * capabilities, calculation constants and dynamic parameters from freshly loaded lists, then links
 * each parent to its children. Each public setter gets the target map from the customer data
 * container, and a private helper clears the map, refills it keyed by getId, groups the new
 * children by parent id, and pushes each group into the matching parent. Parents are read from the
 * container's own maps at that moment, so parents must be loaded before their children. Every
 * parent's child list is reset on each call, and a child whose parent id matches no loaded parent
 * stays in its own map but is attached to nothing.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.asset.AssetDataReaderType;
import com.lordalio.sysitems.asset.AssetSensor;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.AssetSensorModelDynCalcConstantAbs;
import com.lordalio.sysitems.asset.AssetSensorModelDynParam;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCapability;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstantAbs;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCapability;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds only static methods and keeps no state of its own; all data lives in the maps reached
 * through the CustomerDataContainer.
 */
public class AssetSensorLoader {
    
    /**
     * Only refills the sensor-model map and links nothing. The sensor and capability setters
     * attach their lists to whichever models are in this map when they run, so this setter must
     * run before them.
     */
    public static void setAssetSensorModel(
            Customer customer, 
            List<AssetSensorModel> sensorModels) {

        Map<Integer, AssetSensorModel> id2SensorModelMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorModelMap();
        
        setAssetSensorModelMap(sensorModels, id2SensorModelMap);
    }
    
    private static void setAssetSensorModelMap(
            List<AssetSensorModel> sensorModels, 
            Map<Integer, AssetSensorModel> id2AssetSensorModelMap) {
        
        // Clearing first drops models missing from the new list. With duplicate ids the later
        // entry wins, so a list with two models of id 5 leaves only the second one.
        id2AssetSensorModelMap.clear();

        for(AssetSensorModel sm : sensorModels) {
            id2AssetSensorModelMap.put(sm.getId(), sm);
        }
    }

    /**
     * Set asset sensors for specified customer
     * @param customer
     * @param assetSensors 
     */
    public static void setAssetSensor(
            Customer customer, 
            List<AssetSensor> assetSensors) {

        // Besides refilling the sensor map, this resets the sensor-id sets on every loaded sensor
        // model and every loaded data reader type. Both of those maps must therefore be filled
        // beforehand.
        Map<Integer, AssetSensor> id2AssetSensorMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorMap();
        
        setAssetSensorMap(customer,assetSensors, id2AssetSensorMap);
    }
    
    private static void setAssetSensorMap(
            Customer customer,
            List<AssetSensor> assetSensors, 
            Map<Integer, AssetSensor> id2AssetSensorMap) {
        
        // Same clear-then-put rule as the model map: absent sensors vanish, and a repeated id
        // keeps the last sensor.
        id2AssetSensorMap.clear();

        for(AssetSensor as : assetSensors) {
            id2AssetSensorMap.put(as.getId(), as);
        }
         
        // The grouping reads the deduplicated map rather than the raw list, so a repeated sensor
        // id is counted once. Example: sensors 1 and 2 on model 7 and sensor 3 on model 8 give
        // {7:{1,2}, 8:{3}}.
        Map<Integer, Set<Integer>> idSensorModel2idAssetSensor = getSensorModel2AssetSensor(id2AssetSensorMap);
        Map<Integer, AssetSensorModel> id2SensorModel = 
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorModelMap();
        
        // Walks every loaded model, not only those referenced by sensors, so models that lost all
        // their sensors are reset too.
        for(AssetSensorModel sm : id2SensorModel.values()) {

            Set<Integer> id2AssetSensorIdList = idSensorModel2idAssetSensor.get(sm.getId());
            
            if (id2AssetSensorIdList != null) {
                // The model receives the set built by the grouping, so it holds sensor ids and not
                // sensor objects.
                sm.setAssetSensorIdList(id2AssetSensorIdList);
            } else { // null when no asset sensors are associated to this sensor model yet
                // Here init runs only when no sensors match, whereas the other relink loops call
                // init first and then set when a group exists.
                sm.initAssetSensorIdList();
            }
            // replace only writes when the key already exists and puts back the same object, so it
            // adds no keys while the values are being iterated.
            id2SensorModel.replace(sm.getId(), sm);
        }
        
        // A second grouping over the same sensors, keyed this time by data reader type id instead
        // of model id.
        Map<Integer, Set<Integer>> idAssetDataReaderType2idAssetSensor = getAssetDataReaderType2idAssetSensor(id2AssetSensorMap);
            
        Map<Integer, AssetDataReaderType> id2AssetDataReaderType = 
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderTypeMap();
        
        for(AssetDataReaderType adrt : id2AssetDataReaderType.values()) {
            
            // init runs unconditionally, so a reader type with no sensors ends with an empty list;
            // a matching group then replaces it.
            adrt.initAssetSensorIdList();
            
            Set<Integer> id2AssetSensorIdList = idAssetDataReaderType2idAssetSensor.get(adrt.getId());

            if (id2AssetSensorIdList != null) {            
                adrt.setAssetSensorIdList(id2AssetSensorIdList);
            }
            id2AssetDataReaderType.replace(adrt.getId(), adrt);
        }
    }
    
    /**
     * Builds a map from sensor model id to the set of sensor ids that reference that model. A
     * model id that matches no loaded model still gets a group here, but that group is never read.
     */
    private static Map<Integer, Set<Integer>> getSensorModel2AssetSensor(
            Map<Integer, AssetSensor> id2AssetSensorMap) {
        
        Map<Integer, Set<Integer>> sensorModel2AssetSensor = new HashMap<>();
        
        for(AssetSensor as : id2AssetSensorMap.values()) {

            Integer sensorModelId = as.getAssetSensorModel();
            
            Set<Integer> assetSensorIdList = sensorModel2AssetSensor.get(sensorModelId);
            
            // The first sensor seen for a model creates the set and registers it, and later
            // sensors add to the same set.
            if (assetSensorIdList == null) { // First Element
                
                assetSensorIdList = new HashSet<>();
                sensorModel2AssetSensor.put(sensorModelId, assetSensorIdList);
            }
            // A HashSet collapses repeated ids and keeps no order, so callers must not rely on the
            // order of sensor ids.
            assetSensorIdList.add(as.getId());
        }       
        
        return sensorModel2AssetSensor;
    }
    
    /**
     * Same grouping as getSensorModel2AssetSensor, but keyed by getAssetDataReaderType. Example:
     * sensors 1 and 3 with reader type 2 give {2:{1,3}}.
     */
    private static Map<Integer, Set<Integer>> getAssetDataReaderType2idAssetSensor(
            Map<Integer, AssetSensor> id2AssetSensorMap) {
        
        Map<Integer, Set<Integer>> assetDataReaderType2idAssetSensor = new HashMap<>();
        
        for(AssetSensor as : id2AssetSensorMap.values()) {

            Integer assetDataReaderTypeId = as.getAssetDataReaderType();
            
            Set<Integer> assetSensorIdList = assetDataReaderType2idAssetSensor.get(assetDataReaderTypeId);
            
            if (assetSensorIdList == null) { // First Element
                
                assetSensorIdList = new HashSet<>();
                assetDataReaderType2idAssetSensor.put(assetDataReaderTypeId, assetSensorIdList);
            }
            assetSensorIdList.add(as.getId());
        }
        
        return assetDataReaderType2idAssetSensor;
    }

    /**
     * Refills the dynamic-capability map and relinks its ids into the sensor models. Dynamic calc
     * constants and dynamic params attach to the capability objects in this map, so they must be
     * loaded after it.
     */
    public static void setAssetSensorModelDynamicCapability(
            Customer customer,
            List<AssetSensorModelDynamicCapability> sensorModelDynamicCapabilities) {

        Map<Integer, AssetSensorModelDynamicCapability> id2SensorModelDynamicCapabilityMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorModelDynamicCapabilityMap();
        
        setSensorModelDynamicCapabilityMap(customer, sensorModelDynamicCapabilities, id2SensorModelDynamicCapabilityMap);    
    }
    
    private static void setSensorModelDynamicCapabilityMap(
            Customer customer,
            List<AssetSensorModelDynamicCapability> sensorModelDynamicCapabilities,
            Map<Integer, AssetSensorModelDynamicCapability> id2SensorModelDynamicCapabilityMap) {
        
        // Clearing drops capabilities absent from the new list; a repeated id keeps the last one.
        id2SensorModelDynamicCapabilityMap.clear();

        for(AssetSensorModelDynamicCapability smdc : sensorModelDynamicCapabilities) {
            id2SensorModelDynamicCapabilityMap.put(smdc.getId(), smdc);
        }
        
        // Groups capability ids by owning model. Example: capabilities 10 and 11 on model 7 give
        // {7:{10,11}}.
        Map<Integer, Set<Integer>> idSensorModel2idSensorModelDynamicCapability = 
                getSensorModel2SensorModelDynamicCapability(id2SensorModelDynamicCapabilityMap);
            
        Map<Integer, AssetSensorModel> id2SensorModel = 
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorModelMap();
        
        for(AssetSensorModel sm : id2SensorModel.values()) {
            
            // Reset before the lookup so that a model with no capabilities in this load ends with
            // an empty list instead of a stale one.
            sm.initAssetSensorModelDynamicCapabilityIdList();
            
            Set<Integer> id2SensorModelDynamicCapabilityIdList = 
                    idSensorModel2idSensorModelDynamicCapability.get(sm.getId());

                if (id2SensorModelDynamicCapabilityIdList != null) {
                    sm.setAssetSensorModelDynamicCapabilityIdList(id2SensorModelDynamicCapabilityIdList);
                }
                // Writes back the same object under its existing key, so no entries are added or
                // removed.
                id2SensorModel.replace(sm.getId(), sm);
        }
    }

    /**
     * Builds a map from sensor model id to the set of dynamic-capability ids that reference it,
     * using the same first-element pattern as the sensor grouping.
     */
    private static Map<Integer, Set<Integer>> getSensorModel2SensorModelDynamicCapability(
            Map<Integer, AssetSensorModelDynamicCapability> id2SensorModelDynamicCapabilityMap) {

         Map<Integer, Set<Integer>> sensorModel2SensorModelDynamicCapability = new HashMap<>();
        
        for(AssetSensorModelDynamicCapability smdc : id2SensorModelDynamicCapabilityMap.values()) {

            Integer sensorModelId = smdc.getAssetSensorModel();
            
            Set<Integer> dynamicCapabilityIdList = sensorModel2SensorModelDynamicCapability.get(sensorModelId);
            
            if (dynamicCapabilityIdList == null) { // First Element
                
                dynamicCapabilityIdList = new HashSet<>();
                sensorModel2SensorModelDynamicCapability.put(sensorModelId, dynamicCapabilityIdList);
            }
            dynamicCapabilityIdList.add(smdc.getId());
        }
        
        return sensorModel2SensorModelDynamicCapability;
    }

    /**
     * Unlike the other setters, this one takes the data container directly instead of a Customer,
     * and passes the container's dynamic calc constant map as the map to refill.
     */
    public static void setAssetSensorModelDynamicCalcConstants(
                CustomerDataContainer cdc,
                List<AssetSensorModelDynamicCalcConstant> sensorModelDynamicCalcConstants) {

        setSensorModelDynamicCalcConstantsMap(
                cdc, 
                sensorModelDynamicCalcConstants, 
                cdc.getAssetSensorModelDynamicCalcConstantMap());        
    }
    
    private static void setSensorModelDynamicCalcConstantsMap(
            CustomerDataContainer cdc,
            List<AssetSensorModelDynamicCalcConstant> sensorModelDynamicCalcConstants,
            Map<Integer, AssetSensorModelDynamicCalcConstant> id2SensorModelDynamicCalcConstantMap) {
        
        // Clear then refill keyed by constant id, with the same duplicate rule as the other maps.
        id2SensorModelDynamicCalcConstantMap.clear();

        for(AssetSensorModelDynamicCalcConstant smdcc : sensorModelDynamicCalcConstants) {
            id2SensorModelDynamicCalcConstantMap.put(smdcc.getId(), smdcc);
        }
        
        // Unlike the capability-id sets, these groups hold the constant objects themselves, keyed
        // by constant id and typed as AssetSensorModelDynCalcConstantAbs.
        Map<Integer, ConcurrentMap<Integer, AssetSensorModelDynCalcConstantAbs>> sensorModelDynCalcConstantList = 
                getSensorModelDynamicCapability2SensorModelDynamicCapabilityDynamicCalcConstant(
                        id2SensorModelDynamicCalcConstantMap);
        
        Map<Integer, AssetSensorModelDynamicCapability> id2SensorModelDynamicCapability = 
                cdc.getAssetSensorModelDynamicCapabilityMap();
        
        // Every loaded dynamic capability is visited, so capabilities with no constants in this
        // load are reset as well.
        for(AssetSensorModelDynamicCapability smdc : cdc.getAssetSensorModelDynamicCapabilityMap().values()) {
            
            // Cleared unconditionally first; only capabilities with a matching group then receive
            // one.
            smdc.initAssetSensorDynCalcConstant();
            
            ConcurrentMap<Integer, AssetSensorModelDynCalcConstantAbs> id2SensorModelDynamicCapabilityCalcConstantIdList = 
                    sensorModelDynCalcConstantList.get(smdc.getId());
            
                if (id2SensorModelDynamicCapabilityCalcConstantIdList != null) {
                    // The capability receives the ConcurrentHashMap built by the grouping helper,
                    // keyed by constant id.
                    smdc.setAssetSensorModelDynCalcConstantList(id2SensorModelDynamicCapabilityCalcConstantIdList);
                }
                id2SensorModelDynamicCapability.replace(smdc.getId(), smdc);
        }
    }

    private static Map<Integer, ConcurrentMap<Integer, AssetSensorModelDynCalcConstantAbs>> 
            getSensorModelDynamicCapability2SensorModelDynamicCapabilityDynamicCalcConstant(
                    Map<Integer, AssetSensorModelDynamicCalcConstant> id2SensorModelDynamicCalcConstantMap) {

        // groups all constants that reference the same sensor model dynamic capability
         Map<Integer, ConcurrentMap<Integer, AssetSensorModelDynCalcConstantAbs>> sensorModelDynCap2SensorModelDynCapCalcConstant = new HashMap<>();
        
        for(AssetSensorModelDynamicCalcConstant smdcc : id2SensorModelDynamicCalcConstantMap.values()) {

            // The capability id is held as an int and boxed again when used as the lookup and
            // insert key of the outer map.
            int dynCapId = smdcc.getAssetSensorModelDynamicCapability();
            
            ConcurrentMap<Integer, AssetSensorModelDynCalcConstantAbs> dynCapCalcConstantList = 
                    sensorModelDynCap2SensorModelDynCapCalcConstant.get(dynCapId);
            
            if (dynCapCalcConstantList == null) { // First Element
                
                // The inner map is a ConcurrentHashMap, which, unlike the outer HashMap, accepts
                // neither null keys nor null values.
                dynCapCalcConstantList = new ConcurrentHashMap<>();
                sensorModelDynCap2SensorModelDynCapCalcConstant.put(dynCapId, dynCapCalcConstantList);
            }
            // Each constant is stored under its own id, so a capability with constants 4 and 9
            // gets {4:c4, 9:c9}.
            dynCapCalcConstantList.put(smdcc.getId(), smdcc);
        }
        
        return sensorModelDynCap2SensorModelDynCapCalcConstant;
    }

    /**
     * Refills the static-capability map and relinks its ids into the sensor models. Static calc
     * constants attach to capabilities in this map, so they must be loaded after it.
     */
    public static void setSensorModelStaticCapability(Customer customer,
            List<AssetSensorModelStaticCapability> sensorModelStaticCapabilities) {

        Map<Integer, AssetSensorModelStaticCapability> id2SensorModelStaticCapabilityMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorModelStaticCapabilityMap();
        
        setSensorModelStaticCapabilityMap(
                customer, 
                sensorModelStaticCapabilities, 
                id2SensorModelStaticCapabilityMap);  
        
    }

    private static void setSensorModelStaticCapabilityMap(
            Customer customer,
            List<AssetSensorModelStaticCapability> sensorModelStaticCapabilities,
            Map<Integer, AssetSensorModelStaticCapability> id2SensorModelStaticCapabilityMap) {

        // Clearing drops static capabilities absent from the new list, and a repeated id keeps the
        // last one.
        id2SensorModelStaticCapabilityMap.clear();

        for(AssetSensorModelStaticCapability smsc : sensorModelStaticCapabilities) {
            id2SensorModelStaticCapabilityMap.put(smsc.getId(), smsc);
        }
        
        // Example: static capabilities 20 and 21 on model 8 group as {8:{20,21}}.
        Map<Integer, Set<Integer>> idSensorModel2idSensorModelStaticCapability = 
                getSensorModel2SensorModelStaticCapability(id2SensorModelStaticCapabilityMap);
            
        Map<Integer, AssetSensorModel> id2SensorModel = 
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorModelMap();
        
        for(AssetSensorModel sm : id2SensorModel.values()) {
            
            // Reset first so that a model without static capabilities ends empty instead of
            // keeping the ids from a previous load.
            sm.initAssetSensorModelStaticCapabilityIdList();
            
            Set<Integer> id2SensorModelStaticCapabilityIdList = 
                    idSensorModel2idSensorModelStaticCapability.get(sm.getId());

                if (id2SensorModelStaticCapabilityIdList != null) {
                    sm.setAssetSensorModelStaticCapabilityIdList(id2SensorModelStaticCapabilityIdList);
                }
                id2SensorModel.replace(sm.getId(), sm);
        }        
    }

    /**
     * Maps each sensor model id to the set of static-capability ids that reference it, with the
     * same first-element and deduplication behaviour as the other groupings.
     */
    private static Map<Integer, Set<Integer>> 
            getSensorModel2SensorModelStaticCapability(
                    Map<Integer, AssetSensorModelStaticCapability> id2AssetSensorModelStaticCapabilityMap) {

         Map<Integer, Set<Integer>> assetSensorModel2AssetSensorModelStaticCapability = new HashMap<>();
        
        for(AssetSensorModelStaticCapability asmsc : id2AssetSensorModelStaticCapabilityMap.values()) {

            Integer assetSensorModelId = asmsc.getAssetSensorModel();
            
            Set<Integer> staticCapabilityIdList = assetSensorModel2AssetSensorModelStaticCapability.get(assetSensorModelId);
            
            if (staticCapabilityIdList == null) { // First Element
                
                staticCapabilityIdList = new HashSet<>();
                assetSensorModel2AssetSensorModelStaticCapability.put(assetSensorModelId, staticCapabilityIdList);
            }
            staticCapabilityIdList.add(asmsc.getId());
        }
        
        return assetSensorModel2AssetSensorModelStaticCapability;
    }

    /**
     * Refills the dynamic-parameter map and links parameter ids into the dynamic capabilities,
     * which must already be loaded.
     */
    public static void setAssetSensorModelDynParam(
            Customer customer, 
            List<AssetSensorModelDynParam> sensorModelDynParams) {
        
        Map<Integer, AssetSensorModelDynParam> id2AssetSensorModelDynParamMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorModelDynParamMap();
        
        setSensorModelDynParamMap(
                customer, 
                sensorModelDynParams, 
                id2AssetSensorModelDynParamMap);
    }

    private static void setSensorModelDynParamMap(
            Customer customer, 
            List<AssetSensorModelDynParam> sensorModelDynParams, 
            Map<Integer, AssetSensorModelDynParam> id2SensorModelDynParamMap) {
        
        // Clear then refill keyed by parameter id; a repeated id keeps the later parameter.
        id2SensorModelDynParamMap.clear();

        for(AssetSensorModelDynParam smdp : sensorModelDynParams) {
            id2SensorModelDynParamMap.put(smdp.getId(), smdp);
        }
        
        // Parameters are grouped by dynamic capability id, not by sensor model id. Example: params
        // 30 and 31 on capability 10 give {10:{30,31}}.
        Map<Integer, Set<Integer>> idSensorModelDynamicCapability2idSensorModelDynParam = 
                getSensorModelDynamicCapability2idSensorModelDynParam(id2SensorModelDynParamMap);
            
        Map<Integer, AssetSensorModelDynamicCapability> id2SensorModelDynamicCapability = 
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorModelDynamicCapabilityMap();
        
        for(AssetSensorModelDynamicCapability smdc : id2SensorModelDynamicCapability.values()) {
            
            // Cleared for every capability before the lookup, so capabilities without parameters
            // end with an empty list.
            smdc.initAssetSensorModelDynParamIdList();
        
        Set<Integer> sensorModelDynParamIdList = 
                idSensorModelDynamicCapability2idSensorModelDynParam.get(smdc.getId());
        
            if (sensorModelDynParamIdList != null) {
                smdc.setAssetSensorModelDynParamIdList(sensorModelDynParamIdList);
            }
            id2SensorModelDynamicCapability.replace(smdc.getId(), smdc);
        }    
    }

    /**
     * Maps each dynamic capability id to the set of parameter ids that reference it; the sets are
     * HashSets, so repeated ids collapse.
     */
    private static Map<Integer, Set<Integer>> 
            getSensorModelDynamicCapability2idSensorModelDynParam(
                Map<Integer, AssetSensorModelDynParam> id2AssetSensorModelDynParamMap) {

        Map<Integer, Set<Integer>> assetSensorModelDynamicCapability2idAssetSensorModelDynParam = 
                new HashMap<>();
        
        for(AssetSensorModelDynParam asmdp : id2AssetSensorModelDynParamMap.values()) {

            Integer assetSensorModelDynamicCapabilityId = asmdp.getAssetSensorModelDynamicCapability();
            
            Set<Integer> assetSensorModelDynParamIdList = 
                    assetSensorModelDynamicCapability2idAssetSensorModelDynParam.get(assetSensorModelDynamicCapabilityId);
            
            // First Element
            if (assetSensorModelDynParamIdList == null) { 
                
                assetSensorModelDynParamIdList = new HashSet<>();
                assetSensorModelDynamicCapability2idAssetSensorModelDynParam.put(
                        assetSensorModelDynamicCapabilityId, assetSensorModelDynParamIdList);
            }
            assetSensorModelDynParamIdList.add(asmdp.getId());
        }
        
        return assetSensorModelDynamicCapability2idAssetSensorModelDynParam;
    }

    /**
     * Refills the static calc constant map and attaches constant objects to the static
     * capabilities, which must already be loaded.
     */
    public static void setAssetSensorModelStaticCalcConstants(
            Customer customer, 
            List<AssetSensorModelStaticCalcConstant> sensorModelStaticCalcConstants) {
        
        Map<Integer, AssetSensorModelStaticCalcConstant> id2AssetSensorModelStaticCalcConstantMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorModelStaticCalcConstantMap();
        
        setSensorModelStaticCalcConstantsMap(
                customer, 
                sensorModelStaticCalcConstants, 
                id2AssetSensorModelStaticCalcConstantMap);
        
    }

    private static void setSensorModelStaticCalcConstantsMap(
            Customer customer, 
            List<AssetSensorModelStaticCalcConstant> sensorModelStaticCalcConstants, 
            Map<Integer, AssetSensorModelStaticCalcConstant> id2SensorModelStaticCalcConstantMap) {

        // Clearing drops constants absent from the new list; a repeated id keeps the last
        // constant.
        id2SensorModelStaticCalcConstantMap.clear();

        for(AssetSensorModelStaticCalcConstant smscc : sensorModelStaticCalcConstants) {
            id2SensorModelStaticCalcConstantMap.put(smscc.getId(), smscc);
        }
        
        // Groups hold constant objects keyed by constant id, typed as
        // AssetSensorModelStaticCalcConstantAbs, mirroring the dynamic-constant path.
        Map<Integer, ConcurrentMap<Integer, AssetSensorModelStaticCalcConstantAbs>> sensorModelStaticCalcConstantList = 
                getSensorModelStaticCapability2SensorModelStaticCapabilityStaticCalcConstant(
                        id2SensorModelStaticCalcConstantMap);
        
        Map<Integer, AssetSensorModelStaticCapability> id2SensorModelStaticCapability = 
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetSensorModelStaticCapabilityMap();
        
        for(AssetSensorModelStaticCapability smsc : id2SensorModelStaticCapability.values()) {
            
            // Reset unconditionally so that capabilities with no constants in this load end empty.
            smsc.initAssetSensorStaticCalcConstant();
            
            ConcurrentMap<Integer, AssetSensorModelStaticCalcConstantAbs> id2SensorModelStaticCapabilityCalcConstantIdList = 
                    sensorModelStaticCalcConstantList.get(smsc.getId());
            
                if (id2SensorModelStaticCapabilityCalcConstantIdList != null) {
                    // The capability receives the ConcurrentHashMap built by the grouping helper
                    // for its id.
                    smsc.setAssetSensorModelStaticCalcConstantList(id2SensorModelStaticCapabilityCalcConstantIdList);
                }
                id2SensorModelStaticCapability.replace(smsc.getId(), smsc);
        }
    }

    /**
     * Same grouping as the dynamic-constant helper, keyed by each constant's static capability id.
     * Example: constants 40 and 41 on static capability 20 give {20:{40:c40, 41:c41}}.
     */
    private static Map<Integer, ConcurrentMap<Integer, AssetSensorModelStaticCalcConstantAbs>> getSensorModelStaticCapability2SensorModelStaticCapabilityStaticCalcConstant(
            Map<Integer, AssetSensorModelStaticCalcConstant> id2SensorModelStaticCalcConstantMap) {

        // groups all constants that reference the same sensor model static capability
         Map<Integer, ConcurrentMap<Integer, AssetSensorModelStaticCalcConstantAbs>> sensorModelStaticCap2SensorModelStaticCapCalcConstant = new HashMap<>();
        
        for(AssetSensorModelStaticCalcConstant smscc : id2SensorModelStaticCalcConstantMap.values()) {

            int staticCapId = smscc.getAssetSensorModelStaticCapability();
            
            ConcurrentMap<Integer, AssetSensorModelStaticCalcConstantAbs> staticCapCalcConstantList = 
                    sensorModelStaticCap2SensorModelStaticCapCalcConstant.get(staticCapId);
            
            if (staticCapCalcConstantList == null) { // First Element
                
                // The first constant seen for a capability creates its ConcurrentHashMap, and
                // later constants with the same capability id are added to it.
                staticCapCalcConstantList = new ConcurrentHashMap<>();
                sensorModelStaticCap2SensorModelStaticCapCalcConstant.put(staticCapId, staticCapCalcConstantList);
            }
            // Keyed by constant id, so a second constant with the same id would replace the first,
            // though the input map already holds unique ids.
            staticCapCalcConstantList.put(smscc.getId(), smscc);
        }
        
        return sensorModelStaticCap2SensorModelStaticCapCalcConstant;
    }
    
    
    
    
}
