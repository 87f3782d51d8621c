/*
 * Serializes a calculation constant that belongs to a dynamic capability, optionally adding its
 * constant type resolved from a map. The one-argument toJson builds on the flat form.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.types.TypeCalcConstant;

import java.util.Map;

import org.json.simple.JSONObject;

public class AssetSensorModelDynamicCalcConstant extends AssetSensorModelDynCalcConstantAbs {


   private static final long serialVersionUID = 4786740042410577572L;




   /**
    * Constructor for defined dynamic calculation constants
    *
    * @param customerId
    * @param id
    * @param assetSensorModelDynamicCapability
    * @param name
    * @param typeCalcConstant
    * @param value
    * @param valueText
    */
   public AssetSensorModelDynamicCalcConstant(int customerId, int id, int assetSensorModelDynamicCapability,
         String name, int typeCalcConstant, float value, String valueText) {
      super(customerId, id, assetSensorModelDynamicCapability, name, typeCalcConstant, value, valueText);
   }




   @SuppressWarnings("unchecked")
   @Override
   public JSONObject toJson() {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("assetSensorModelDynamicCapability", assetSensorModelDynamicCapability);
      obj.put("name", name);
      obj.put("typeCalcConstant", typeCalcConstant);

      // Text takes precedence over the number. For example, valueText "x" with value 2.0 gives
      // "value":"x". A null text with a NaN value omits "value" entirely, unlike the static
      // constant, which always writes it.
      if (valueText != null){
         obj.put("value", valueText);
      } else if (! Float.isNaN(value)){
         obj.put("value", value);
      }
      return obj;
   }




   /**
    * With a map, the type is looked up by the typeCalcConstant id and nested under
    * "typeCalcConstantObj". A null map gives the flat form.
    */
   @SuppressWarnings("unchecked")
   public JSONObject toJson(Map<Integer, TypeCalcConstant> typeCalcConstantMap) {
      JSONObject obj = toJson();
      if (typeCalcConstantMap != null){
         TypeCalcConstant typeCalcConstantObj = typeCalcConstantMap.get(typeCalcConstant);
         obj.put( "typeCalcConstantObj",  typeCalcConstantObj.toJson());
      }
         return obj;
   }

}
