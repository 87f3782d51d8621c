/*
 * Serializes a bearing reference and its numeric parameters to JSON, with or without the
 * manufacturer's name, and orders references by their reference string.
 */
package com.lordalio.sysitems.bearing;

import com.lordalio.sysitems.sys.bearing.BearingRefAbs;

import org.json.simple.JSONObject;

public class BearingRef extends BearingRefAbs implements Comparable<BearingRefAbs>{
	private static final long serialVersionUID = 1L;

	public BearingRef(int customerId, int id, String reference,
			int bearingManufacturer, float bpfi, float bpfo, float bsf,
			float ftf, int rollingElements, float pitchDiameter,
			float ballDiameter, int unitDiameter, float contanctAngle) {
		
		super(customerId, id, reference, bearingManufacturer, bpfi, bpfo, bsf, ftf,
				rollingElements, pitchDiameter, ballDiameter, unitDiameter, contanctAngle);
		
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		// Passing null omits the bearingManufacturer name key; bearingManufacturerId is still
		// written.
		return toJson(null);
	}

	@Override
	public int compareTo(BearingRefAbs o) {
		// Case-sensitive lexicographic order of String.compareTo, so "A100" sorts before "a100"
		// and "B2" after "B10"; this reference must not be null.
		int ret = reference.compareTo(o.getReference());
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject toJson(String bearingManufacturerName) {		
		JSONObject obj=new JSONObject();
		obj.put("id", id);
		obj.put("reference",reference);
		obj.put("bearingManufacturerId",bearingManufacturer);
		// The name is only added when a caller supplies it, since this object holds just the
		// manufacturer's id.
		if(bearingManufacturerName!=null){
			obj.put("bearingManufacturer",bearingManufacturerName);
		}
		obj.put("bpfi",bpfi);
		obj.put("bpfo",bpfo);
		obj.put("bsf",bsf);
		obj.put("ftf",ftf);
		obj.put("rollingElements",rollingElements);
		obj.put("pitchDiameter",pitchDiameter);
		obj.put("ballDiameter",ballDiameter);
		obj.put("unitDiameter",unitDiameter);
		obj.put("contanctAngle",contanctAngle);
		
		return obj;
	}

}
