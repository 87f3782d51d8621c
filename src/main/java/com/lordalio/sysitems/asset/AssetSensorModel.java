/*
 * Builds the JSON view of a sensor model, always with its scalar fields and its three id lists. It
 * can also nest the sensors and the static and dynamic capabilities, resolved from lookup maps
 * supplied by the caller. Each nested list is built the same way: ids are resolved through the
 * map, sorted by natural order, then serialized. The dynamic-parameter map is passed on to each
 * dynamic capability, which expands its own parameters.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AssetSensorModel extends AssetSensorModelAbs implements Comparable<AssetSensorModelAbs>
{


   private static final long serialVersionUID = 5749007928517746847L;




   public AssetSensorModel(int customerId, int id, String name, String description, int technique, int hardId) {
      super(customerId, id, name, description, technique, hardId);
   }




   @Override
   public JSONObject toJson(){
      // Passing all nulls yields only the scalar fields and the id lists, with no nested objects.
      return toJson(null, null, null, null);
   }




   /**
    * A null argument returns 1; null names sort after non-null names and equal to each other.
    */
   @SuppressWarnings("unchecked")
   @Override
   public int compareTo(AssetSensorModelAbs o) {
      if (o == null) {
         return 1;
      }
      return Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(getName(), o.getName());
   }




   /**
    * Each map is independent: a null map skips only its own nested list. For example, passing only
    * assetSensorMap adds "assetSensorList" but neither capability list. The dynamic-parameter map
    * matters only when sensorModelDynamicCapabilityMap is also given, because it is used only
    * inside that branch.
    */
   @SuppressWarnings("unchecked")
   public JSONObject toJson(  Map<Integer, AssetSensor> assetSensorMap,
                              Map<Integer, AssetSensorModelDynamicCapability> sensorModelDynamicCapabilityMap,
                              Map<Integer, AssetSensorModelStaticCapability> assetSensorModelStaticCapabilityMap,
                              Map<Integer, AssetSensorModelDynParam> assetSensorModelDynParamMap)
   {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("name", name);
      obj.put("description", description);
      obj.put("technique",technique);
      obj.put("hardId", hardId);
      // The id lists are written as strings built by Utils.integerSetToString, not as JSON arrays,
      // even when the full objects are nested below.
      obj.put("assetSensorIdList", Utils.integerSetToString(getAssetSensorIdList()));
      obj.put("assetSensorModelDynamicCapabilityIdList", Utils.integerSetToString(getAssetSensorModelDynamicCapabilityIdList()));
      obj.put("assetSensorModelStaticCapabilityIdList", Utils.integerSetToString(getAssetSensorModelStaticCapabilityIdList()));

      if (assetSensorMap != null) {

         List<AssetSensor> assetSensors = new ArrayList<AssetSensor>();

         for (Integer assetSensorId : getAssetSensorIdList()) {
            AssetSensor as = assetSensorMap.get(assetSensorId);
            assetSensors.add(as);
         }

         // AssetSensor compares by name, so the sensors appear alphabetically rather than in
         // id-set order.
         Collections.sort(assetSensors);

         JSONArray array = new JSONArray();
         for(AssetSensor assetSensor : assetSensors) {
            // The no-argument toJson on the sensor does not nest the model again, which keeps the
            // output from pointing back to this model.
            JSONObject asObj = assetSensor.toJson();
            array.add(asObj);
         }

         obj.put("assetSensorList", array);

      }

      if (sensorModelDynamicCapabilityMap != null) {

         List<AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilities = new ArrayList<AssetSensorModelDynamicCapability>();

         for (Integer assetSensorModelDynamicCapabilityId : getAssetSensorModelDynamicCapabilityIdList()) {
            AssetSensorModelDynamicCapability adc = sensorModelDynamicCapabilityMap.get(assetSensorModelDynamicCapabilityId);
            assetSensorModelDynamicCapabilities.add(adc);
         }

         Collections.sort(assetSensorModelDynamicCapabilities);

         JSONArray array = new JSONArray();
         for(AssetSensorModelDynamicCapability assetSensorModelDynamicCapability : assetSensorModelDynamicCapabilities) {
            // When assetSensorModelDynParamMap is null, each capability still lists its parameter
            // ids but not the parameter objects.
            JSONObject asObj = assetSensorModelDynamicCapability.toJson(assetSensorModelDynParamMap);
            array.add(asObj);
         }

         obj.put("assetSensorDynamicCapabilityList", array);

      }


      if (assetSensorModelStaticCapabilityMap != null) {

         List<AssetSensorModelStaticCapability> assetSensorModelStaticCapabilities = new ArrayList<AssetSensorModelStaticCapability>();

         for (Integer assetSensorModelStaticCapabilityId : getAssetSensorModelStaticCapabilityIdList()) {
            AssetSensorModelStaticCapability asc = assetSensorModelStaticCapabilityMap.get(assetSensorModelStaticCapabilityId);
            assetSensorModelStaticCapabilities.add(asc);
         }

         Collections.sort(assetSensorModelStaticCapabilities);

         JSONArray array = new JSONArray();
         for(AssetSensorModelStaticCapability assetSensorModelStaticCapability : assetSensorModelStaticCapabilities) {
            // Static capabilities take no map, and each one always includes its calculation
            // constants.
            JSONObject asObj = assetSensorModelStaticCapability.toJson();
            array.add(asObj);
         }

         obj.put("assetSensorStaticCapabilityList", array);

      }



      return obj;
   }






}
