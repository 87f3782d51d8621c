/*
 * Abstract customer-scoped periodicity type with an id, a name and a technique id, all of which
 * can be changed through setters. Subclasses provide toJson.
 */
package com.lordalio.sysitems.sys.types;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

/**
 * Named periodicity type scoped to a customer, tied to one technique by its int id.
 */
public abstract class PeriodicityTypeAbs extends BaseSysItem implements Serializable{

	private static final long serialVersionUID = 3285943099563726169L;


	protected int id;
	protected String name;
	/**
	 * Id of the technique this periodicity applies to.
	 */
	protected int technique;

	public PeriodicityTypeAbs(int customerId, int id, String name, int technique) {
		super(customerId);
		this.id=id;
		this.name=name;
		this.technique=technique;
	}

	public int getId(){
		return id;
	}

	/**
	 * Unlike most items in this model, the id can be reassigned after construction.
	 */
	public void setId(int id){
		this.id = id;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public int getTechnique(){
		return technique;
	}

	public void setTechnique(int technique){
		this.technique = technique;
	}

	@Override
	public String toString(){
		// Labels are concatenated with no separator between fields.
		String out = "";
		out += "id: " + id;
		out += "name: " + name;
		out += "technique: " + technique;
		return  out;
	}

	public abstract Object toJson();
}
