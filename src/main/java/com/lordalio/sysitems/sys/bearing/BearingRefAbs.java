/*
 * Abstract bearing reference owned by a customer, holding an id, a reference string and a
 * manufacturer id. It also stores four defect frequencies and the bearing geometry: rolling
 * element count, pitch and ball diameters, a diameter unit code and the contact angle. Values are
 * kept exactly as given; nothing here derives the frequencies from the geometry or checks that
 * they agree. Subclasses supply the JSON form, and toString lists every field in declaration
 * order.
 */
package com.lordalio.sysitems.sys.bearing;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class BearingRefAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 3869003387075594759L;
	protected int id;
	protected String reference;
	/**
	 * The manufacturer is stored as an int identifier rather than a name.
	 */
	protected int bearingManufacturer;
	// bpfi Ball Pass Frequency Inner Ring
	protected float bpfi;
	// bpfo Ball Pass Frequency Outer Ring
	protected float bpfo;
	// bsf Ball Spin Frequency
	protected float bsf;	
	// ftf Fundamental Train Frequency
	protected float ftf;	
	protected int rollingElements;
	protected float pitchDiameter;
	protected float ballDiameter;	
	/**
	 * The diameter unit is an int code stored next to the float diameters; this class applies no
	 * conversion between units.
	 */
	protected int unitDiameter;
	/**
	 * This spelling is also used in the getter and setter names, so renaming the field means
	 * renaming those accessors as well.
	 */
	protected float contanctAngle;

	/**
	 * The thirteen parameters follow the field order, after customerId, which goes to the base
	 * class as the owner. Several float parameters sit side by side, so swapping bpfi and bpfo,
	 * for example, still compiles and silently stores wrong values.
	 */
	public BearingRefAbs(int customerId, int id, String reference, int bearingManufacturer, float bpfi, float bpfo,
			float bsf, float ftf, int rollingElements, float pitchDiameter, float ballDiameter,
			int unitDiameter, float contanctAngle) {
		super(customerId);
		this.id = id;
		this.reference = reference;	
		this.bearingManufacturer = bearingManufacturer;
		this.bpfi = bpfi;
		this.bpfo = bpfo;
		this.bsf = bsf;
		this.ftf = ftf;
		this.rollingElements = rollingElements;
		this.pitchDiameter = pitchDiameter;
		this.ballDiameter = ballDiameter;		
		this.unitDiameter = unitDiameter;	
		this.contanctAngle = contanctAngle;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public int getBearingManufacturer() {
		return bearingManufacturer;
	}

	public void setBearingManufacturer(int bearingManufacturer) {
		this.bearingManufacturer = bearingManufacturer;
	}

	public float getBpfi() {
		return bpfi;
	}

	public void setBpfi(float bpfi) {
		this.bpfi = bpfi;
	}

	public float getBpfo() {
		return bpfo;
	}

	public void setBpfo(float bpfo) {
		this.bpfo = bpfo;
	}

	public float getBsf() {
		return bsf;
	}

	public void setBsf(float bsf) {
		this.bsf = bsf;
	}

	public float getFtf() {
		return ftf;
	}

	public void setFtf(float ftf) {
		this.ftf = ftf;
	}

	public int getRollingElements() {
		return rollingElements;
	}

	public void setRollingElements(int rollingElements) {
		this.rollingElements = rollingElements;
	}

	public float getPitchDiameter() {
		return pitchDiameter;
	}

	public void setPitchDiameter(float pitchDiameter) {
		this.pitchDiameter = pitchDiameter;
	}

	public float getBallDiameter() {
		return ballDiameter;
	}

	public void setBallDiameter(float ballDiameter) {
		this.ballDiameter = ballDiameter;
	}

	public int getUnitDiameter() {
		return unitDiameter;
	}

	public void setUnitDiameter(int unitDiameter) {
		this.unitDiameter = unitDiameter;
	}

	public float getContanctAngle() {
		return contanctAngle;
	}

	public void setContanctAngle(float contanctAngle) {
		this.contanctAngle = contanctAngle;
	}

	@Override
	public String toString(){

		String str = "";
		str += " id: " + id;
		str += " reference: " + reference;
		str += " bearingManufacturer: " + bearingManufacturer;
		str += " bpfi: " + bpfi;
		str += " bpfo: " + bpfo;
		str += " bsf: " + bsf;
		str += " ftf: " + ftf;
		str += " rollingElements: " + rollingElements;
		str += " pitchDiameter: " + pitchDiameter;
		str += " ballDiameter: " + ballDiameter;
		str += " unitDiameter: " + unitDiameter;
		str += " contanctAngle: " + contanctAngle;
		return str;
	}

	public abstract Object toJson();

	/**
	 * Unlike the other fields, id has no public setter, so outside code cannot change it after
	 * construction.
	 */
	public int getId() {
		return id;
	}

}
