/*
 * Abstract serializable record for one customer holding an id, a name, a symbol and a conversion
 * factor, all set in the constructor and reassignable through plain setters; toString joins the
 * fields with labels and subclasses supply toJson.
 */
package com.lordalio.sysitems.sys.types;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class TypeDetectionAbs extends BaseSysItem implements Serializable{

	private static final long serialVersionUID = 9092982843125345875L;

	
	protected int id;
	protected String name;
	protected String symbol;
	/**
	 * Stored as float, unlike the double conversion fields in UnitAbs, so values passed in keep
	 * only about seven significant digits.
	 */
	protected float conversionfactor;

	public TypeDetectionAbs(int customerId, int id, String name, String symbol, float conversionfactor) {
		super(customerId);
		this.id=id;
		this.name=name;
		this.symbol=symbol;
		this.conversionfactor=conversionfactor;
	}
	
	public int getId(){
		return id;
	}

	public void setId(int id){
		this.id = id;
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

	public float getConversionfactor(){
		return conversionfactor;
	}

	public void setConversionfactor(float conversionfactor){
		this.conversionfactor = conversionfactor;
	}

	@Override
	public String toString(){
		String out = "";
		out += "id: " + id;
		out += "name: " + name;
		out += "symbol: " + symbol;
		out += "conversionfactor: " + conversionfactor;
		return  out;
	}
	
	public abstract Object toJson();
}
