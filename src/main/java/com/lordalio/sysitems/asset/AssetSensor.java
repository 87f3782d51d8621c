/*
 * Represents one sensor as JSON, optionally with its sensor model expanded from a lookup map, and
 * orders sensors by name. The no-argument toJson delegates with a null map, so it emits only the
 * sensor's own fields and the model id.
 */
package com.lordalio.sysitems.asset;

import java.util.Map;

import org.json.simple.JSONObject;

public class AssetSensor extends AssetSensorAbs implements Comparable<AssetSensorAbs>{

   private static final long serialVersionUID = 5417887630189375574L;




   public AssetSensor(int customerId, int id, int assetDataReaderType, String name, String description,
         int assetSensorModel) {
      super(customerId, id, assetDataReaderType, name, description, assetSensorModel);
   }




   @Override
   public JSONObject toJson(){
      return toJson(null);
   }




   /**
    * With a map, the model is looked up by the assetSensorModel id and its full JSON is nested
    * under "assetSensorModel", next to the plain "assetSensorModelId".
    */
   @SuppressWarnings("unchecked")
   public JSONObject toJson(Map<Integer, AssetSensorModel> assetSensorModelMap){
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("assetDataReaderType",assetDataReaderType);
      obj.put("name", name);
      obj.put("description", description);
      obj.put("assetSensorModelId", assetSensorModel);

      if (assetSensorModelMap != null){
         AssetSensorModel am = assetSensorModelMap.get(assetSensorModel);
         obj.put("assetSensorModel", am.toJson());
      }
      return obj;
   }




   /**
    * Starts from the flat JSON and adds only the model's name; the map must be non-null, and an id
    * with no entry leaves "assetSensorModelName" out.
    */
   @SuppressWarnings("unchecked")
   public JSONObject toJsonName (Map<Integer, AssetSensorModel> assetSensorModelMap){
      JSONObject obj = toJson(null);
      AssetSensorModel asm = assetSensorModelMap.get(assetSensorModel);
      if (asm != null){
         obj.put("assetSensorModelName", asm.getName());
      }
      return obj;
   }




   /**
    * Natural order is by name alone, which is the order AssetSensorModel.toJson uses for its
    * nested sensor list.
    */
   @Override
   public int compareTo(AssetSensorAbs o) {

      int ret = name.compareTo(o.getName());
      return ret;
   }
}
