/*
 * Abstract base for a per-customer asset model, holding an id, a name, a description, a market
 * date and the id of a manufacturer. The constructor stores every value unchecked. Subclasses only
 * need to supply toJson, and toString formats the date through the inherited sdfDate.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;
import java.util.Date;

public abstract class AssetModelAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 684059382120033741L;

	protected int id;
	protected String name;
	protected String description;
	/**
	 * Epoch milliseconds, since toString wraps the value in java.util.Date. A value of 0 formats
	 * as the epoch instant itself.
	 */
	protected long marketDate;
	/**
	 * A plain int id, with no check that it refers to an existing manufacturer.
	 */
	protected int assetManufacturer;

	public AssetModelAbs(int customerId, int id, String name, String description, long marketDate, int assetManufacturer) {
		super(customerId);
		this.id = id;
		this.name = name;
		this.description = description;
		this.marketDate = marketDate;
		this.assetManufacturer = assetManufacturer;
	}

	public abstract Object toJson();

	public String getName() {return this.name;}
	public void setName(String name) {this.name = name;}
	
	public String getDescription() {return this.description;}
	public void setDescription(String description) {this.description = description;}
	
	public long getMarketDate() {return this.marketDate;}
	public void setMarketDate(long marketDate) {this.marketDate = marketDate;}

	public int getAssetManufacturer() {return this.assetManufacturer;}
	public void setAssetManufacturer(int assetManufacturer) {this.assetManufacturer = assetManufacturer;}
	
    public int getId() {return this.id;}
    
    @Override
    public String toString() {
        String result = "";
        result += " id: " + this.id;
        result += " name: " + this.name;
        result += " description: " + this.description;
        // sdfDate is not declared in this class, so it comes from BaseSysItem. The long is wrapped
        // in a Date before formatting.
        result += " marketDate: " + sdfDate.format(new Date(this.marketDate));
        result += " assetManufacturer: " + this.assetManufacturer;
        return result;
    }
}
