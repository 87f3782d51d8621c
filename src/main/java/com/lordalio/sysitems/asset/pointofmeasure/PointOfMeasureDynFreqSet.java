/*
 * Holds one frequency setup of a dynamic point of measure and its detail entries, keyed by detail
 * id. It serializes the setup to JSON with both the detail ids and each detail's own JSON. The
 * detail map is created empty in the constructor and filled or replaced through the accessors.
 */
package com.lordalio.sysitems.asset.pointofmeasure;

import com.lordalio.sysitems.utils.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Dynamic Data Frequency Setup Class
 */

@SuppressWarnings("unchecked")
public class PointOfMeasureDynFreqSet extends PointOfMeasureDynFreqSetAbs {

    /**
     * Detail id to detail; a ConcurrentHashMap, so iteration order is unspecified.
     */
    protected ConcurrentMap<Integer, PointOfMeasureDynFreqSetDet> dynFreqSetDetList;

    private static final long serialVersionUID = 54190317946733096L;

    public PointOfMeasureDynFreqSet(int customerId, int id, int typeFrequency, int bearingRef,
                                    int pointOfMeasureDynamic) {

        super(customerId, id, typeFrequency, bearingRef, pointOfMeasureDynamic);

        this.initDynFreqSetDetIdList();
    }

    /**
     * Replaces the map with a new empty one, dropping any details already held.
     */
    public void initDynFreqSetDetIdList() {
        this.dynFreqSetDetList = new ConcurrentHashMap<Integer, PointOfMeasureDynFreqSetDet>();
    }

    public ConcurrentMap<Integer, PointOfMeasureDynFreqSetDet> getDynFreqSetDetList() {
        return this.dynFreqSetDetList;
    }

    public void setDynFreqSetDetList(ConcurrentMap<Integer, PointOfMeasureDynFreqSetDet> dynFreqSetDetList) {
        this.dynFreqSetDetList = dynFreqSetDetList;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("typeFrequency", typeFrequency);
        obj.put("bearingRef", bearingRef);
        obj.put("pointOfMeasureDynamic", pointOfMeasureDynamic);

        // The id list and the detail array come from the same map; the array is not sorted by id
        // or frequency.
        obj.put("dynFreqSetDetIdList", Utils.integerSetToString(dynFreqSetDetList.keySet()));

        obj.put("dynFreqSetDetList", getDynFreqSetDetListJSon());

        return obj;
    }

    public JSONArray getDynFreqSetDetListJSon() {
        JSONArray array = new JSONArray();
        for (PointOfMeasureDynFreqSetDetAbs det : dynFreqSetDetList.values()) {
            array.add(det.toJson());
        }

        return array;
    }
}
