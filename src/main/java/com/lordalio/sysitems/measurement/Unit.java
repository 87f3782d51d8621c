/*
 * Describes a unit of measure with its conversion parameters (factor, offset, reference, log base
 * and log scale), writes them to JSON and orders units by name. The parameterless toJson leaves
 * out the magnitude's readable name, while the overload that takes a Magnitude adds it next to the
 * stored magnitude id.
 */
package com.lordalio.sysitems.measurement;

import com.lordalio.sysitems.sys.measurement.UnitAbs;

import org.json.simple.JSONObject;

public class Unit extends UnitAbs implements Comparable<UnitAbs>{

	private static final long serialVersionUID = 6007539974467483818L;

	
	public Unit(int customerId, int id, int magnitude, String name, String symbol, double conversionfactor, 
				double conversionoffset, double conversionreference, double conversionlogbase, 
				double conversionlogscale) {
		super(customerId, id, magnitude, name, symbol, conversionfactor, 	conversionoffset, 
			conversionreference, conversionlogbase, conversionlogscale);
	}


	 @Override
	 public JSONObject toJson() {
		 return toJson(null);
	}



	 /**
	  * The integer magnitude field is always written as magnitudeId. The name goes under magnitude
	  * only when a non-null Magnitude is passed, and it is taken as given, with no check against
	  * the stored id.
	  */
	 @SuppressWarnings("unchecked")
	 public JSONObject toJson(Magnitude magnitude) {
		 JSONObject obj = new JSONObject();
		 obj.put("id", this.id);
		 if(magnitude!=null){
			 obj.put("magnitude", magnitude.getName());
		 }
		 obj.put("magnitudeId", this.magnitude);
		 obj.put("name", this.name);
		 obj.put("symbol", this.symbol);
		 obj.put("conversionfactor", this.conversionfactor);
		 obj.put("conversionoffset", this.conversionoffset);
		 obj.put("conversionreference", this.conversionreference);
		 obj.put("conversionlogbase", this.conversionlogbase);
		 obj.put("conversionlogscale", this.conversionlogscale);
		 return obj;
	}



	/**
	 * Case-sensitive lexicographic order by String.compareTo, so "Bar" sorts before "apple"; a
	 * null name on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(UnitAbs o) {
		int ret = this.name.compareTo(o.getName());
		return ret;
	}
}
