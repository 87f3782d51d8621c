/*
 * Abstract base for a per-customer asset sensor, holding an id, a name, a description, and two int
 * references: one to a data reader type and one to a sensor model. The constructor stores every
 * value unchecked. Subclasses only need to supply toJson.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class AssetSensorAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = 259460599088465830L;

	protected int id;
	/**
	 * Stored as plain ints with no existence check. The id has no setter, so it is fixed at
	 * construction.
	 */
	protected int assetDataReaderType;
	protected String name;
	protected String description;
	protected int assetSensorModel;

	/**
	 * Note the parameter order: the data reader type comes before the name and the sensor model
	 * comes last. Swapping the two int arguments compiles without error.
	 */
	public AssetSensorAbs(int customerId, int id, int assetDataReaderType, String name, String description, int assetSensorModel) {
		super(customerId);
		this.id = id;
		this.assetDataReaderType = assetDataReaderType;
		this.name = name;
		this.description = description;
		this.assetSensorModel = assetSensorModel;
	}

	public abstract Object toJson();

	public int getAssetDataReaderType() {return this.assetDataReaderType;}
	public void setAssetDataReaderType(int assetDataReaderType) {this.assetDataReaderType = assetDataReaderType;}
	
	public String getName() {return this.name;}
	public void setName(String name) {this.name = name;}
	
	public String getDescription() {return this.description;}
	public void setDescription(String description) {this.description = description;}

	public int getAssetSensorModel() {return this.assetSensorModel;}
	public void setAssetSensorModel(int assetSensorModel) {this.assetSensorModel = assetSensorModel;}
	
    public int getId() {return this.id;}
    
    @Override
    public String toString() {
        // Builds one line by concatenating each field after a space-led label.
        String result = "";
        result += " id: " + this.id;
        result += " assetDataReaderType: " + this.assetDataReaderType;
        result += " name: " + this.name;
        result += " description: " + this.description;
        result += " assetSensorModel: " + this.assetSensorModel;
        return result;
    }
}
