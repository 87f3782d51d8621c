/*
 * Serializes a static capability of a sensor model together with all its calculation constants,
 * read directly from the inherited map that is keyed by constant id. No lookup map is needed, so
 * the output is the same wherever it is called.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.utils.Utils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AssetSensorModelStaticCapability extends AssetSensorModelStaticCapabilityAbs

{

   private static final long serialVersionUID = 158615995150964839L;




   public AssetSensorModelStaticCapability(int customerId, int id, String name, String description, int magnitude,
         int unit, int assetSensorModel, int sortOrder) {
      super(customerId, id, name, description, magnitude, unit, assetSensorModel, sortOrder);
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
      obj.put("assetSensorModel", assetSensorModel);
      obj.put("sortOrder", sortOrder);
      // The id list comes from the key set of the same map that is iterated below, so the ids and
      // the nested objects match.
      obj.put("assetSensorStaticCalcConstantIdList", Utils.integerSetToString(assetSensorModelStaticCalcConstantList.keySet()));

      JSONArray array = new JSONArray();

      for (AssetSensorModelStaticCalcConstantAbs assmsccAbs : assetSensorModelStaticCalcConstantList.values()){

         // The cast requires every stored value to be the concrete static-constant class. Entries
         // appear in the map's iteration order, unsorted.
         AssetSensorModelStaticCalcConstant assmscc = (AssetSensorModelStaticCalcConstant) assmsccAbs;
         JSONObject asObj = assmscc.toJson();
         array.add(asObj);
      }

      obj.put("assetSensorStaticCalcConstantList", array);

      return obj;
   }

}
