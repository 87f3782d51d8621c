/*
 * Represents a data reader type and serializes its name, description and the asset and sensor id
 * sets to JSON. When a sensor map is given, toJson also resolves the sensor ids, sorts the sensors
 * and writes the name form of each, passing the sensor model map through. copyInfo copies name and
 * description from another instance.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AssetDataReaderType extends
		AssetDataReaderTypeAbs implements Comparable<AssetDataReaderTypeAbs> {

	private static final long serialVersionUID = -4385471564090730101L;

	public AssetDataReaderType(
			int customerId, 
			int id, 
			String name, 
			String description) {
		super(customerId, id, name, description);
	}

	@Override
	public JSONObject toJson() {
		return toJson(null, null);
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson(
			Map<Integer, AssetSensor> assetSensorMap, Map<Integer, AssetSensorModel> assetSensorModelMap) {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("description", description);		
		obj.put("assetIdList", Utils.integerSetToString(getAssetIdList()));
		obj.put("assetSensorIdList", Utils.integerSetToString(getAssetSensorIdList()));
		// Sensor ids with no entry in assetSensorMap are skipped, and the model map is handed to
		// toJsonName even when it is null. Without a sensor map the assetSensorList key is absent
		// rather than empty.
		if (assetSensorMap!=null) {
			List<AssetSensor> assetSensors = new ArrayList<AssetSensor>();
			for (Integer assetSensorId:getAssetSensorIdList()){
				AssetSensor sensor = assetSensorMap.get(assetSensorId);
				if (sensor!=null) {
					assetSensors.add(sensor);
				}
			}
			Collections.sort(assetSensors);
			JSONArray array = new JSONArray();
			for (AssetSensor assetSensor:assetSensors) {
				array.add(assetSensor.toJsonName(assetSensorModelMap));
			}
			obj.put("assetSensorList", array);
		}
		return obj;
	}

	public void delete() {
	}

	/**
	 * A null own name sorts this after a named other, the opposite of AssetClass; two null names
	 * are equal. A null other also sorts this after it.
	 */
	@Override
	public int compareTo(AssetDataReaderTypeAbs o) {
		if (o == null) {
			return 1;
		}
		return Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(getName(), o.getName());
	}

	public void copyInfo(AssetDataReaderTypeAbs newAssetDataReaderTypeAbs) {
		this.name = newAssetDataReaderTypeAbs.getName();
		this.description = newAssetDataReaderTypeAbs.getDescription();
	}

}
