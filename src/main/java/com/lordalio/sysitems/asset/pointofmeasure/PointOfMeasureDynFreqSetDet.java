/*
 * Serializes one frequency-setup detail (id, owning setup id, name, frequency and orders) to a
 * flat JSON object; frequency goes in as a Float.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class PointOfMeasureDynFreqSetDet extends PointOfMeasureDynFreqSetDetAbs {
    private static final long serialVersionUID = 4611782838961235725L;

    public PointOfMeasureDynFreqSetDet(int customerId, int id, int pointOfMeasureDynFreqSet,
                                       String name, float frequency, int orders) {
        super(customerId, id, pointOfMeasureDynFreqSet, name, frequency, orders);
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("pointOfMeasureDynFreqSet", pointOfMeasureDynFreqSet);
        obj.put("name", name);
        obj.put("frequency", frequency);
        obj.put("orders", orders);
        return obj;
    }
}
