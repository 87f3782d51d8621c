/*
 * Serializes a dynamic capability of a sensor model: its own fields, the waveform and spectrum
 * settings, and its parameter and calculation-constant lists. Parameters are nested only when a
 * parameter map is supplied, resolved by id and sorted by natural order. Calculation constants
 * come from the capability's own map and are always nested.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AssetSensorModelDynamicCapability extends AssetSensorModelDynamicCapabilityAbs
{




   private static final long serialVersionUID = -3388638747456505001L;




   public AssetSensorModelDynamicCapability(int customerId, int id, int assetSensorModel, String name,
         String description, int sortOrder, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude,
         int spUnit, int spTypeDetection) {
      super(customerId, id, assetSensorModel, name, description, sortOrder, wfMagnitude, wfUnit, wfTypeDetection,
            spMagnitude, spUnit, spTypeDetection);
   }




   @Override
   public JSONObject toJson(){
      // The no-argument form gives parameter ids only. AssetSensorModel.toJson calls the map form
      // so that parameters can be expanded.
      return toJson(null);
   }




   /**
    * The "wf" and "sp" fields are copied as their three magnitude, unit and detection values each,
    * with no lookup.
    */
   @SuppressWarnings("unchecked")
   public JSONObject toJson(Map<Integer, AssetSensorModelDynParam> assetSensorModelDynParamMap){
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("assetSensorModel", assetSensorModel);
      obj.put("name", name);
      obj.put("description", description);
      obj.put("sortOrder", sortOrder);
      obj.put("assetSensorModelDynParamIdList", Utils.integerSetToString(getAssetSensorModelDynParamIdList()));

      obj.put("wfMagnitude", wfMagnitude);
      obj.put("wfUnit", wfUnit);
      obj.put("wfTypeDetection", wfTypeDetection);
      obj.put("spMagnitude", spMagnitude);
      obj.put("spUnit", spUnit);
      obj.put("spTypeDetection", spTypeDetection);

      if (assetSensorModelDynParamMap != null) {

         List<AssetSensorModelDynParam> assetSensorModelDynParams = new ArrayList<AssetSensorModelDynParam>();

         // Ids are resolved in id-set order before sorting, so the output order depends only on
         // AssetSensorModelDynParam's natural ordering.
         for (Integer assetSensorModelDynParamId : getAssetSensorModelDynParamIdList()) {
            AssetSensorModelDynParam adp = assetSensorModelDynParamMap.get(assetSensorModelDynParamId);
            assetSensorModelDynParams.add(adp);
         }

         Collections.sort(assetSensorModelDynParams);

         JSONArray array = new JSONArray();
         for(AssetSensorModelDynParam assetSensorModelDynParam : assetSensorModelDynParams) {
            JSONObject asObj = assetSensorModelDynParam.toJson();
            array.add(asObj);
         }

         obj.put("assetSensorModelDynParamList", array);

      }

      // Constant ids come from the key set of the constant map, so the id list and the nested list
      // describe the same entries.
      obj.put("assetSensorDynCalcConstantIdList", Utils.integerSetToString(getAssetSensorModelDynCalcConstantList().keySet()));

      JSONArray array = new JSONArray();

      // Each stored value must be an AssetSensorModelDynamicCalcConstant for the cast to succeed.
      // The list follows the map's iteration order and is not sorted.
      for (AssetSensorModelDynCalcConstantAbs assmdccAbs : getAssetSensorModelDynCalcConstantList().values()){
         AssetSensorModelDynamicCalcConstant assmdcc = (AssetSensorModelDynamicCalcConstant) assmdccAbs;
         // The no-argument form is used, so constant types are not expanded here.
         JSONObject asObj = assmdcc.toJson();
         array.add(asObj);
      }

      obj.put("assetSensorDynCalcConstantList", array);

      return obj;
   }


}
