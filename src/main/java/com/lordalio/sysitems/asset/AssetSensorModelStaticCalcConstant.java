/*
 * Serializes a calculation constant that belongs to a static capability, optionally adding its
 * constant type resolved from a map.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.types.TypeCalcConstant;

import java.util.Map;

import org.json.simple.JSONObject;

public class AssetSensorModelStaticCalcConstant extends AssetSensorModelStaticCalcConstantAbs {


   private static final long serialVersionUID = 5599808960293580239L;

   public AssetSensorModelStaticCalcConstant(int customerId, int id, int assetSensorModelStaticCapability,
         String name, int typeCalcConstant, float value, String valueText) {
      super(customerId, id, assetSensorModelStaticCapability, name, typeCalcConstant, value, valueText);
   }




   @SuppressWarnings("unchecked")
   @Override
   public JSONObject toJson() {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("assetSensorModelStaticCapability", assetSensorModelStaticCapability);
      obj.put("name", name);
      obj.put("typeCalcConstant", typeCalcConstant);

      // "value" is always present. Text wins when it is non-null; otherwise the float is written
      // even if it is NaN, whereas the dynamic constant skips NaN.
      if (valueText != null){
         obj.put("value", valueText);
      }
      else {
         obj.put("value", value);
      }
      return obj;
   }




   /**
    * The type is looked up by the typeCalcConstant id and nested under "typeCalcConstantObj". A
    * null map returns the flat object unchanged.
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
