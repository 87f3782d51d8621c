/*
 * Serializes a dynamic-capability parameter as a flat JSON object of its fields, with no nested
 * objects.
 */
package com.lordalio.sysitems.asset;

import org.json.simple.JSONObject;

public class AssetSensorModelDynParam extends AssetSensorModelDynParamAbs {




   private static final long serialVersionUID = 1914365103531737614L;




   public AssetSensorModelDynParam(int customerId, int id, String name, String description, int magnitude, int unit,
         int typeDetection, int assetSensorModelDynamicCapablility, int sortOrder) {
      super(customerId, id, name, description, magnitude, unit, typeDetection, assetSensorModelDynamicCapablility,
            sortOrder);
   }




   @SuppressWarnings("unchecked")
   @Override
   public JSONObject toJson() {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("name", name);
      obj.put("description", description);
      obj.put("magnitude", magnitude);
      obj.put("unit", unit);
      obj.put("typeDetection", typeDetection);
      // The key keeps the field's spelling exactly, so any reader of this JSON must use the same
      // key.
      obj.put("assetSensorModelDynamicCapablility", assetSensorModelDynamicCapablility);
      obj.put("sortOrder", sortOrder);
      return obj;
   }


}
