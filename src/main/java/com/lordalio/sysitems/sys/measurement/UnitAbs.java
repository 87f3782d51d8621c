/*
 * Abstract serializable unit description for one customer: an id, an int magnitude, a name, a
 * symbol and five double conversion parameters. Apart from plain getters and setters, only toDb
 * computes anything, combining the log base, log scale and reference through the private logBaseN
 * helper; the factor and offset are stored and exposed but not used by toDb. Subclasses provide
 * the JSON form through toJson.
 */
package com.lordalio.sysitems.sys.measurement;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class UnitAbs extends BaseSysItem implements Serializable{

	private static final long serialVersionUID = 7929165939152591079L;

	
	protected int id;
	protected int magnitude;
	protected String name;
	protected String symbol;
	protected double conversionfactor;
	protected double conversionoffset;
	protected double conversionreference;
	protected double conversionlogbase;
	protected double conversionlogscale;

	public UnitAbs(int customerId, int id, int magnitude, String name, String symbol, double conversionfactor, double conversionoffset, double conversionreference, double conversionlogbase, double conversionlogscale) {
		super(customerId);
		this.id=id;
		this.magnitude=magnitude;
		this.name=name;
		this.symbol=symbol;
		this.conversionfactor=conversionfactor;
		this.conversionoffset=conversionoffset;
		this.conversionreference=conversionreference;
		this.conversionlogbase=conversionlogbase;
		this.conversionlogscale=conversionlogscale;
	}
	
	

	public int getId(){
		return id;
	}

	public void setId(int id){
		this.id = id;
	}

	public int getMagnitude(){
		return magnitude;
	}

	public void setMagnitude(int magnitude){
		this.magnitude = magnitude;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getSymbol(){
		return symbol;
	}

	public void setSymbol(String symbol){
		this.symbol = symbol;
	}

	public double getConversionfactor(){
		return conversionfactor;
	}

	public void setConversionfactor(double conversionfactor){
		this.conversionfactor = conversionfactor;
	}

	public double getConversionoffset(){
		return conversionoffset;
	}

	public void setConversionoffset(double conversionoffset){
		this.conversionoffset = conversionoffset;
	}

	public double getConversionreference(){
		return conversionreference;
	}

	public void setConversionreference(double conversionreference){
		this.conversionreference = conversionreference;
	}

	public double getConversionlogbase(){
		return conversionlogbase;
	}

	public void setConversionlogbase(double conversionlogbase){
		this.conversionlogbase = conversionlogbase;
	}

	public double getConversionlogscale(){
		return conversionlogscale;
	}

	public void setConversionlogscale(double conversionlogscale){
		this.conversionlogscale = conversionlogscale;
	}
	
    /**
     * Change-of-base formula ln(a)/ln(n), so logBaseN(8, 2) gives 3. A value of a at or below zero
     * gives negative infinity or NaN from Math.log, and n equal to 1 divides by zero.
     */
    private static double logBaseN(double a, double n) {
        return Math.log(a)/Math.log(n);
    }
	
	/**
	 * Maps a linear value onto a logarithmic scale as logscale × log_logbase(value) + reference;
	 * for example scale 20, base 10, reference 0 and value 100 give 20 × 2 + 0 = 40. It reads
	 * through the getters, so a subclass overriding them changes the result.
	 */
	public double toDb(double value){
		return getConversionlogscale() * logBaseN(value, getConversionlogbase()) + getConversionreference();
	}
	
	@Override
	public String toString(){
		String out = "";
		out += "id: " + id;
		out += "magnitude: " + magnitude;
		out += "name: " + name;
		out += "symbol: " + symbol;
		out += "conversionfactor: " + conversionfactor;
		out += "conversionoffset: " + conversionoffset;
		out += "conversionreference: " + conversionreference;
		out += "conversionlogbase: " + conversionlogbase;
		out += "conversionlogscale: " + conversionlogscale;
		return  out;
	}
	
	public abstract Object toJson();
}
