/*
 * A calculation constant that belongs to a static point of measure, turned into JSON alone or,
 * when a lookup map is given, with its constant type attached under typeCalcConstantObj.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.sysitems.types.TypeCalcConstant;

import java.util.Map;

import org.json.simple.JSONObject;

public class PointOfMeasureStaticCalcConstant extends PointOfMeasureStaticCalcConstantAbs {

	private static final long serialVersionUID = 5599808960293580239L;

	public PointOfMeasureStaticCalcConstant(int customerId, int id, int pointOfMeasureStatic, String name,
		int typeCalcConstant, float value, String valueText) 
	{
			super(customerId, id, pointOfMeasureStatic,  name, typeCalcConstant, value, valueText);
	}

	@Override
	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("pointOfMeasureStatic", this.pointOfMeasureStatic);
		obj.put("name", this.name);
		obj.put("typeCalcConstant", this.typeCalcConstant);
		// A non-null text value is sent in place of the float, so "value" may be a string or a
		// number.
		if(this.valueText != null)
			obj.put("value", this.valueText);
		else
			obj.put("value", this.value);
		return obj;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson(Map<Integer, TypeCalcConstant> typeCalcConstantMap) {
		JSONObject obj = toJson();
		// With a null map this returns exactly the toJson() result; otherwise the type is looked
		// up by the typeCalcConstant id.
		if (typeCalcConstantMap != null)
		{
			TypeCalcConstant typeCalcConstantObj = typeCalcConstantMap.get(this.typeCalcConstant);
			obj.put("typeCalcConstantObj", typeCalcConstantObj.toJson());
		}
		return obj;
	}
	
}
