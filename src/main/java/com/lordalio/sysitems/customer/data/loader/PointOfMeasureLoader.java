/*
 * Loads a customer's point-of-measure hierarchy, frequency sets and alarm definitions into the
 * shared maps of the customer's data container, and links each parent entry to its children.
 * Points of measure, static points, dynamic points and dynamic parameters are reconciled with what
 * the container already holds. An empty map is simply filled. A filled map is merged: matching ids
 * are updated, new ids are added and missing ids are deleted. Frequency sets are cleared and
 * refilled instead, while calc constants, frequency set details and alarm definitions are only
 * grouped by parent id and attached to parents already in the container. Because each public
 * method links children only to parents present at call time, a parent kind must be loaded before
 * the kinds that hang from it.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmDefAbsoluteDynParam;
import com.lordalio.alarms.AlarmDefAbsoluteDynParamAbs;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPoint;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPointAbs;
import com.lordalio.alarms.AlarmDefRelativeDynParam;
import com.lordalio.alarms.AlarmDefRelativeDynParamAbs;
import com.lordalio.alarms.AlarmDefRelativeStaticPoint;
import com.lordalio.alarms.AlarmDefRelativeStaticPointAbs;
import com.lordalio.alarms.AlarmDefSafeDynParam;
import com.lordalio.alarms.AlarmDefSafeDynParamAbs;
import com.lordalio.alarms.AlarmDefSafeStaticPoint;
import com.lordalio.alarms.AlarmDefSafeStaticPointAbs;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSetDet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamicCalcConstant;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamicCalcConstantAbs;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStaticCalcConstant;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStaticCalcConstantAbs;
import com.lordalio.sysitems.customer.Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds only static methods and no fields, so all shared state lives in the container maps reached
 * through the Customer argument.
 */
public class PointOfMeasureLoader {
    
    
    /**
     * Reconciles the container's point-of-measure map with the given points, then rebuilds the set
     * of point ids held by every asset readable. The argument is treated as the complete new set,
     * not a delta, because the merge deletes any stored id that is absent from it. After either
     * branch the store holds exactly the incoming keys, which is why the grouping can be built
     * from the argument rather than from the store.
     */
    public static void setPointOfMeasure(
        Customer customer,
        Map<Integer, PointOfMeasure> id2PointOfMeasure) {
        
        Map<Integer, PointOfMeasure> id2PointOfMeasureMap = customer.
            getCustomerDataManager().getCustomerDataContainer().
            getPointOfMeasureMap();
        
        // An empty store has nothing to update or delete, so a straight copy is enough. Otherwise
        // the merge keeps the stored objects where ids match.
        if (id2PointOfMeasureMap.isEmpty()) {
            setPointOfMeasureMap(id2PointOfMeasure, id2PointOfMeasureMap);
        } else {
            mergePointOfMeasure(id2PointOfMeasure, id2PointOfMeasureMap);
        }
        
        // Example: points 5 and 7 belong to asset readable 3 and point 9 to asset readable 4,
        // giving {3:{5,7}, 4:{9}}.
        Map<Integer, Set<Integer>> assetReadableId2PointsOfMeasure = 
                getAssetReadableId2PointsOfMeasure(id2PointOfMeasure);
        
        Map<Integer, AssetReadable> assetId2AssetReadableMap = customer
                    .getCustomerDataManager().getCustomerDataContainer()
                    .getAssetReadableMap();
        
        // Every asset readable in the container is visited, not only those that have points, so
        // one that lost all its points is reset by initPointsOfMeasureIdList instead of keeping
        // old ids.
        for (AssetReadable ar : assetId2AssetReadableMap.values()) {
            Set<Integer> pointsOfMeasureList = 
                assetReadableId2PointsOfMeasure.get(ar.getAssetReadableId());
            if (pointsOfMeasureList != null) {
                ar.setPointsOfMeasureIdList(pointsOfMeasureList);
            } else {
                ar.initPointsOfMeasureIdList();
            }
            // The changed object is written back because values read from a Hazelcast IMap are
            // copies by default. The lookup above uses getAssetReadableId but this write uses
            // getAssetId, and Map.replace stores only when the key is already present, so this
            // relies on the asset readable map being keyed by asset id.
            assetId2AssetReadableMap
                    .replace(ar.getAssetId(), ar);
        }
    }
    
    /**
     * Inverts the point map into asset readable id -> set of point ids, reading the parent id from
     * getAssetReadable. An empty input gives an empty map, and the HashSet per key keeps each
     * point id once even if it is added twice.
     */
    private static Map<Integer, Set<Integer>> getAssetReadableId2PointsOfMeasure(
            Map<Integer, PointOfMeasure> id2PointOfMeasure) {
        
        Map<Integer, Set<Integer>> assetReadableId2PointsOfMeasure = new HashMap<>();

        for (PointOfMeasure pm : id2PointOfMeasure.values()) {
            Set<Integer> pointsOfMeasureList = 
                    assetReadableId2PointsOfMeasure.get(pm.getAssetReadable());
            // The first point seen for an asset readable creates its set. Later points add to the
            // same set, since the set is stored in the result by reference.
            if (pointsOfMeasureList == null) {
                pointsOfMeasureList = new HashSet<>();
                assetReadableId2PointsOfMeasure.put(
                        pm.getAssetReadable(), pointsOfMeasureList);
            }
            pointsOfMeasureList.add(pm.getId());
        }
        return assetReadableId2PointsOfMeasure;
    }
    
    /**
     * Merges in three passes: update ids present in both maps, add ids only in the incoming map,
     * then delete ids only in the store. Example: store {1,2} and incoming {2,3}. Pass one copies
     * the data of incoming 2 into stored 2, pass two adds 3, and pass three finds 1 missing from
     * incoming, calls delete() on it and removes it, leaving {2,3}. Matching ids keep their stored
     * object, and only what copyInfo transfers changes.
     */
    private static void mergePointOfMeasure(
        Map<Integer, PointOfMeasure> id2PointOfMeasure,
        Map<Integer, PointOfMeasure> id2PointOfMeasureMap) {
        
        for (Integer i : id2PointOfMeasureMap.keySet()) {
            PointOfMeasure pm = id2PointOfMeasureMap.get(i);
            PointOfMeasure pmNew = id2PointOfMeasure.get(i);
            // Only ids found in both maps reach this branch. The stored object takes the new data
            // through copyInfo and is then written back with replace.
            if (pmNew != null) {
                pm.copyInfo(pmNew);
                // Holds the Hazelcast per-key lock on this id around the write. The cast throws
                // ClassCastException unless the container's map really is an IMap, so the merge
                // path requires that.
                try {
                    ((IMap) id2PointOfMeasureMap).lock(i);
                    id2PointOfMeasureMap.replace(i, pm);
                } finally {
                    ((IMap) id2PointOfMeasureMap).unlock(i);
                }
            }           
        }
        
        // Adds the ids known only to the incoming map. Ids already stored were handled by the
        // first pass, so the null check keeps them from being overwritten with the incoming
        // object.
        for (Integer i : id2PointOfMeasure.keySet()) {
            PointOfMeasure pm = id2PointOfMeasureMap.get(i);
            if (pm == null) {
                PointOfMeasure pmNew = id2PointOfMeasure.get(i);
                id2PointOfMeasureMap.put(i, pmNew);
            }            
        }
        
        // Keys to delete are collected first and removed in a separate loop, so the store's key
        // set is not changed while it is being iterated.
        List<Integer> toDelete = new ArrayList<>();
        for (Integer i : id2PointOfMeasureMap.keySet()) {
            PointOfMeasure pmNew = id2PointOfMeasure.get(i);
            if (pmNew == null) {
                toDelete.add(i);
            }
        }
        
        // Each stale entry has delete() called on the stored object before its key is removed from
        // the store.
        for (Integer i : toDelete) {
            PointOfMeasure pm = id2PointOfMeasureMap.get(i);
            pm.delete();
            id2PointOfMeasureMap.remove(i);
        }
    }
    
    /**
     * Copies every incoming entry into the store without clearing it. It is only reached when the
     * store is empty, so the result holds exactly the incoming entries, and no delete() call
     * happens on this path.
     */
    private static void setPointOfMeasureMap(
            Map<Integer, PointOfMeasure> id2PointOfMeasure,
            Map<Integer, PointOfMeasure> id2PointOfMeasureMap) {
        
        for (Integer id : id2PointOfMeasure.keySet()) {
            PointOfMeasure pm = id2PointOfMeasure.get(id);
            id2PointOfMeasureMap.put(id, pm);
        }
    }
    
    /**
     * Reconciles the container's static point map with the given static points, then gives each
     * point of measure in the container the set of its static point ids. Only points of measure
     * already in the container are linked, so setPointOfMeasure must run first. A point of measure
     * loaded later gets no static ids until this method runs again.
     */
    public static void setPointOfMeasureStatic(Customer customer, Map<Integer, PointOfMeasureStatic> id2PointOfMeasure) {
        Map<Integer, PointOfMeasureStatic> id2PointOfMeasureStaticMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureStaticMap();
        
        // Same choice as for points of measure: fill an empty store directly, otherwise merge so
        // stored static points keep their identity and stale ones get delete().
        if (id2PointOfMeasureStaticMap.isEmpty()) {
            setPointOfMeasureStaticMap(id2PointOfMeasure, id2PointOfMeasureStaticMap);
        } else {
            mergePointOfMeasureStatic(id2PointOfMeasure, id2PointOfMeasureStaticMap);
        }
        
        // Groups by getPointOfMeasure, the parent id of each static point. Example: static points
        // 11 and 12 under point 5 give {5:{11,12}}. A static point whose parent is not in the
        // container is grouped here but attached to nothing.
        Map<Integer, Set<Integer>> pomId2PointsOfMeasureStatic = getPointsOfMeasureId2PointsOfMeasureStatic(id2PointOfMeasure);
        
        Map<Integer, PointOfMeasure> id2PointsOfMeasureMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureMap();
        // Points of measure without static points get initStaticPointsIdList, so a list from an
        // earlier load does not survive.
        for (PointOfMeasure pm : id2PointsOfMeasureMap.values()) {
            Set<Integer> staticPomIdList = pomId2PointsOfMeasureStatic.get(pm.getId());
            if (staticPomIdList != null) {
                pm.setStaticPointsIdList(staticPomIdList);
            } else {
                pm.initStaticPointsIdList();
            }
            // Written back so the new list is stored even when the map hands out copies. Replace
            // only writes when getId is already a key of the map.
            id2PointsOfMeasureMap.replace(pm.getId(), pm);
        }
    }
    
    /**
     * Inverts static points into point-of-measure id -> set of static point ids. An empty input
     * yields an empty map, so every point of measure then takes the init branch in the caller.
     */
    private static Map<Integer, Set<Integer>> getPointsOfMeasureId2PointsOfMeasureStatic(Map<Integer, PointOfMeasureStatic> id2PointOfMeasure) {
        Map<Integer, Set<Integer>> pomId2PointsOfMeasureStatic = new HashMap<>();

        for (PointOfMeasureStatic pmStatic : id2PointOfMeasure.values())  {
            Set<Integer> pmStaticList = pomId2PointsOfMeasureStatic.get(pmStatic.getPointOfMeasure());
            if (pmStaticList == null) {
                pmStaticList = new HashSet<>();
                pomId2PointsOfMeasureStatic.put(pmStatic.getPointOfMeasure(), pmStaticList);
            }
            pmStaticList.add(pmStatic.getId());
        }
        return pomId2PointsOfMeasureStatic;
    }
    
    /**
     * Same three-pass merge as for points of measure, applied to static points: update matching
     * ids through copyInfo under the IMap key lock, add new ids, then delete() and remove ids that
     * are no longer supplied.
     */
    private static void mergePointOfMeasureStatic(
        Map<Integer, PointOfMeasureStatic> id2PointOfMeasure,
        Map<Integer, PointOfMeasureStatic> id2PointOfMeasureStaticMap) {
        
        for (Integer i : id2PointOfMeasureStaticMap.keySet()) {
            PointOfMeasureStatic pm = id2PointOfMeasureStaticMap.get(i);
            PointOfMeasureStatic pmNew = id2PointOfMeasure.get(i);
            if (pmNew != null) {
                pm.copyInfo(pmNew);
                // The cast requires the container's static map to be a Hazelcast IMap at runtime,
                // or this line throws ClassCastException.
                try {
                    ((IMap) id2PointOfMeasureStaticMap).lock(i);
                    id2PointOfMeasureStaticMap.replace(i, pm);
                } finally {
                    ((IMap) id2PointOfMeasureStaticMap).unlock(i);
                }
            }           
        }
        
        for (Integer i : id2PointOfMeasure.keySet()) {
            PointOfMeasureStatic pm = id2PointOfMeasureStaticMap.get(i);
            if (pm == null) {
                PointOfMeasureStatic pmNew = id2PointOfMeasure.get(i);
                id2PointOfMeasureStaticMap.put(i, pmNew);
            }            
        }
        
        // Deletion is deferred to a second loop, so the store is not modified while its key set is
        // iterated.
        List<Integer> toDelete = new ArrayList<>();
        for (Integer i : id2PointOfMeasureStaticMap.keySet()) {
            PointOfMeasureStatic pmNew = id2PointOfMeasure.get(i);
            if (pmNew == null) {
                toDelete.add(i);
            }
        }
        
        for (Integer i : toDelete) {
            PointOfMeasureStatic pm = id2PointOfMeasureStaticMap.get(i);
            pm.delete();
            id2PointOfMeasureStaticMap.remove(i);
        }
    }
    
    /**
     * Plain copy used only when the static store is empty, so no delete() or copyInfo calls are
     * needed.
     */
    private static void setPointOfMeasureStaticMap(
            Map<Integer, PointOfMeasureStatic> id2PointOfMeasure,
            Map<Integer, PointOfMeasureStatic> id2PointOfMeasureStaticMap) {
        
        for (Integer id : id2PointOfMeasure.keySet()) {
            PointOfMeasureStatic pm = id2PointOfMeasure.get(id);
            id2PointOfMeasureStaticMap.put(id, pm);
        }
    }
    
    /**
     * Attaches calc constants to the static points already in the container, so
     * setPointOfMeasureStatic must run first. Unlike the id-list methods, each static point is
     * first reset by initPointOfMeasureStaticCalcConstant and only then given its constants. A
     * point without constants therefore ends in the reset state, and constants naming an absent
     * static id are dropped.
     */
    public static void setPointOfMeasureStaticCalcConstant(Customer customer, Map<Integer, PointOfMeasureStaticCalcConstant> id2PointOfMeasureStaticCalcConstants) {
        Map<Integer, ConcurrentMap<Integer, PointOfMeasureStaticCalcConstantAbs>> pointOfMeasureStaticId2StaticCalcConstants = getPointOfMeasureStaticId2StaticCalcConstants(id2PointOfMeasureStaticCalcConstants);

        Map<Integer, PointOfMeasureStatic> id2PointOfMeasureStaticMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureStaticMap();
        for (PointOfMeasureStatic pms : id2PointOfMeasureStaticMap.values()) {
            pms.initPointOfMeasureStaticCalcConstant();
            // The static point receives the ConcurrentHashMap built by the helper, holding the
            // constant objects themselves keyed by constant id, not just their ids.
            ConcurrentMap<Integer, PointOfMeasureStaticCalcConstantAbs> id2CalcConstantValues = pointOfMeasureStaticId2StaticCalcConstants.get(pms.getId());
            if (id2CalcConstantValues != null) {
                pms.setPointOfMeasureStaticCalcConstantList(id2CalcConstantValues);
            }
            // Written back so the reset and the new constants are stored even when the map returns
            // copies.
            id2PointOfMeasureStaticMap.replace(pms.getId(), pms);
        }
    }

    /**
     * Groups constants into static point id -> (constant id -> constant), using
     * getPointOfMeasureStatic as the parent id. Example: constants 20 and 21 on static point 11
     * give {11:{20:c20, 21:c21}}. The inner maps are ConcurrentHashMaps because they are handed on
     * unchanged to the static points.
     */
    private static Map<Integer, ConcurrentMap<Integer, PointOfMeasureStaticCalcConstantAbs>> getPointOfMeasureStaticId2StaticCalcConstants(Map<Integer, PointOfMeasureStaticCalcConstant> id2PointOfMeasureStaticCalcConstants) {
        Map<Integer, ConcurrentMap<Integer, PointOfMeasureStaticCalcConstantAbs>> pointOfMeasureStaticId2StaticCalcConstants = new HashMap<>();
        
        for (PointOfMeasureStaticCalcConstantAbs pmscc : id2PointOfMeasureStaticCalcConstants.values())  {
            ConcurrentMap<Integer, PointOfMeasureStaticCalcConstantAbs> calcConstantValues = pointOfMeasureStaticId2StaticCalcConstants.get(pmscc.getPointOfMeasureStatic());
            // The first constant for a static point creates its inner map, and later constants for
            // the same point add to it. A repeated constant id keeps the last object seen.
            if (calcConstantValues == null) {
                calcConstantValues = new ConcurrentHashMap<>();
                pointOfMeasureStaticId2StaticCalcConstants.put(pmscc.getPointOfMeasureStatic(), calcConstantValues);
            }
            calcConstantValues.put(pmscc.getId(), pmscc);
        }
        
        return pointOfMeasureStaticId2StaticCalcConstants;
    }

    /**
     * Reconciles the container's dynamic point map with the given dynamic points, then gives each
     * point of measure its set of dynamic point ids. Points of measure must already be loaded, and
     * dynamic parameters, calc constants and frequency sets hang off the dynamic points filled
     * here.
     */
    public static void setPointOfMeasureDynamic(Customer customer, Map<Integer, PointOfMeasureDynamic> id2PointOfMeasure) {
        Map<Integer, PointOfMeasureDynamic> id2PointOfMeasureDynamicMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynamicMap();
        
        if (id2PointOfMeasureDynamicMap.isEmpty()) {
            setPointOfMeasureDynamicMap(id2PointOfMeasure, id2PointOfMeasureDynamicMap);
        } else {
            mergePointOfMeasureDynamic(id2PointOfMeasure, id2PointOfMeasureDynamicMap);
        }
        
        // Groups by the parent point-of-measure id of each dynamic point. Example: dynamic points
        // 30 and 31 under point 5 give {5:{30,31}}.
        Map<Integer, Set<Integer>> pomId2PointsOfMeasureDynamic = getPointsOfMeasureId2PointsOfMeasureDynamic(id2PointOfMeasure);
        
        Map<Integer, PointOfMeasure> id2PointsOfMeasureMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureMap();
        // Points of measure with no dynamic points get initDynamicPointsIdList, so their previous
        // list is cleared. Each changed point is then written back with replace.
        for (PointOfMeasure pm : id2PointsOfMeasureMap.values()) {
            Set<Integer> dynamicPomIdList = pomId2PointsOfMeasureDynamic.get(pm.getId());
            if (dynamicPomIdList != null) {
                pm.setDynamicPointsIdList(dynamicPomIdList);
            } else {
                pm.initDynamicPointsIdList();
            }
            id2PointsOfMeasureMap.replace(pm.getId(), pm);
        }
    }
    
    /**
     * Inverts dynamic points into point-of-measure id -> set of dynamic point ids, with one
     * HashSet per parent.
     */
    private static Map<Integer, Set<Integer>> getPointsOfMeasureId2PointsOfMeasureDynamic(Map<Integer, PointOfMeasureDynamic> id2PointOfMeasureDynamic) {
        Map<Integer, Set<Integer>> pomId2PointsOfMeasureDynamic = new HashMap<>();

        for (PointOfMeasureDynamic pmDynamic : id2PointOfMeasureDynamic.values())  {
            Set<Integer> pmDynamicList = pomId2PointsOfMeasureDynamic.get(pmDynamic.getPointOfMeasure());
            if (pmDynamicList == null) {
                pmDynamicList = new HashSet<>();
                pomId2PointsOfMeasureDynamic.put(pmDynamic.getPointOfMeasure(), pmDynamicList);
            }
            pmDynamicList.add(pmDynamic.getId());
        }
        return pomId2PointsOfMeasureDynamic;
    }
    
    /**
     * Three-pass merge for dynamic points: copyInfo into matching stored objects under the IMap
     * key lock, add new ids, and call delete() before removing ids that are no longer supplied.
     * The cast requires the dynamic store to be a Hazelcast IMap.
     */
    private static void mergePointOfMeasureDynamic(
        Map<Integer, PointOfMeasureDynamic> id2PointOfMeasure,
        Map<Integer, PointOfMeasureDynamic> id2PointOfMeasureDynamicMap) {
        
        for (Integer i : id2PointOfMeasureDynamicMap.keySet()) {
            PointOfMeasureDynamic pm = id2PointOfMeasureDynamicMap.get(i);
            PointOfMeasureDynamic pmNew = id2PointOfMeasure.get(i);
            if (pmNew != null) {
                pm.copyInfo(pmNew);
                try {
                    ((IMap) id2PointOfMeasureDynamicMap).lock(i);
                    id2PointOfMeasureDynamicMap.replace(i, pm);
                } finally {
                    ((IMap) id2PointOfMeasureDynamicMap).unlock(i);
                }
            }           
        }
        
        for (Integer i : id2PointOfMeasure.keySet()) {
            PointOfMeasureDynamic pm = id2PointOfMeasureDynamicMap.get(i);
            if (pm == null) {
                PointOfMeasureDynamic pmNew = id2PointOfMeasure.get(i);
                id2PointOfMeasureDynamicMap.put(i, pmNew);
            }            
        }
        
        // Stale keys are gathered before any removal, so iterating the store's key set is not
        // disturbed.
        List<Integer> toDelete = new ArrayList<>();
        for (Integer i : id2PointOfMeasureDynamicMap.keySet()) {
            PointOfMeasureDynamic pmNew = id2PointOfMeasure.get(i);
            if (pmNew == null) {
                toDelete.add(i);
            }
        }
        
        for (Integer i : toDelete) {
            PointOfMeasureDynamic pm = id2PointOfMeasureDynamicMap.get(i);
            pm.delete();
            id2PointOfMeasureDynamicMap.remove(i);
        }
    }
    
    /**
     * Fills an empty dynamic store with the incoming entries as they are, without a clear, since
     * the store is known to be empty here.
     */
    private static void setPointOfMeasureDynamicMap(
            Map<Integer, PointOfMeasureDynamic> id2PointOfMeasure,
            Map<Integer, PointOfMeasureDynamic> id2PointOfMeasureDynamicMap) {
        
        for (Integer id : id2PointOfMeasure.keySet()) {
            PointOfMeasureDynamic pm = id2PointOfMeasure.get(id);
            id2PointOfMeasureDynamicMap.put(id, pm);
        }
    }

    /**
     * Attaches calc constants to the dynamic points currently in the container, after resetting
     * each one with initPointOfMeasureDynamicCalcConstant. setPointOfMeasureDynamic must therefore
     * run first, or the constants have nowhere to go.
     */
    public static void setPointOfMeasureDynamicCalcConstant(Customer customer, Map<Integer, PointOfMeasureDynamicCalcConstant> id2PointOfMeasureDynamicCalcConstants) {
        Map<Integer, ConcurrentMap<Integer, PointOfMeasureDynamicCalcConstantAbs>> pointOfMeasureDynamicId2DynamicCalcConstants = getPointOfMeasureDynamicId2DynamicCalcConstants(id2PointOfMeasureDynamicCalcConstants);

        Map<Integer, PointOfMeasureDynamic> id2PointOfMeasureDynamicMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynamicMap();
        for (PointOfMeasureDynamic pmDyn : id2PointOfMeasureDynamicMap.values()) {
            pmDyn.initPointOfMeasureDynamicCalcConstant();
            // The lookup key is the dynamic point's id, matching getPointOfMeasureDynamic on each
            // constant in the helper.
            ConcurrentMap<Integer, PointOfMeasureDynamicCalcConstantAbs> id2CalcConstantValues = pointOfMeasureDynamicId2DynamicCalcConstants.get(pmDyn.getId());
            if (id2CalcConstantValues != null) {
                pmDyn.setPointOfMeasureDynamicCalcConstantList(id2CalcConstantValues);
            }
            id2PointOfMeasureDynamicMap.replace(pmDyn.getId(), pmDyn);
        }
    }

    /**
     * Groups constants into dynamic point id -> (constant id -> constant). Example: constants 40
     * and 41 on dynamic point 30 give {30:{40:c40, 41:c41}}. The inner ConcurrentHashMaps become
     * the dynamic points' own constant maps.
     */
    private static Map<Integer, ConcurrentMap<Integer, PointOfMeasureDynamicCalcConstantAbs>> getPointOfMeasureDynamicId2DynamicCalcConstants(Map<Integer, PointOfMeasureDynamicCalcConstant> id2PointOfMeasureDynamicCalcConstants) {
        Map<Integer, ConcurrentMap<Integer, PointOfMeasureDynamicCalcConstantAbs>> pointOfMeasureDynamicId2DynamicCalcConstants = new HashMap<>();
        
        for (PointOfMeasureDynamicCalcConstantAbs pmdcc : id2PointOfMeasureDynamicCalcConstants.values())  {
            ConcurrentMap<Integer, PointOfMeasureDynamicCalcConstantAbs> calcConstantValues = pointOfMeasureDynamicId2DynamicCalcConstants.get(pmdcc.getPointOfMeasureDynamic());
            if (calcConstantValues == null) {
                calcConstantValues = new ConcurrentHashMap<>();
                pointOfMeasureDynamicId2DynamicCalcConstants.put(pmdcc.getPointOfMeasureDynamic(), calcConstantValues);
            }
            calcConstantValues.put(pmdcc.getId(), pmdcc);
        }
        
        return pointOfMeasureDynamicId2DynamicCalcConstants;
    }
    
    /**
     * Reconciles the container's dynamic parameter map with the given parameters, then gives each
     * dynamic point its set of parameter ids. setPointOfMeasureDynamic must run first, and the
     * alarm definitions on parameters need this method to have run.
     */
    public static void setPointOfMeasureDynParam(Customer customer, Map<Integer, PointOfMeasureDynParam> id2PointOfMeasureDynParam) {
        Map<Integer, PointOfMeasureDynParam> id2PointOfMeasureDynParamMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynParamMap();
        
        if (id2PointOfMeasureDynParamMap.isEmpty()) {
            setPointOfMeasureDynParamMap(id2PointOfMeasureDynParam, id2PointOfMeasureDynParamMap);
        } else {
            mergePointOfMeasureDynParam(id2PointOfMeasureDynParam, id2PointOfMeasureDynParamMap);
        }
        
        // Groups by getPointOfMeasureDynamic, the parent dynamic point id. Example: parameters 50
        // and 51 on dynamic point 30 give {30:{50,51}}.
        Map<Integer, Set<Integer>> pomDynId2DynParam = getPointsOfMeasureDynamicId2DynParams(id2PointOfMeasureDynParam);
        
        Map<Integer, PointOfMeasureDynamic> id2PointsOfMeasureDynamicMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynamicMap();
        // Dynamic points without parameters get initDynParamIdList, so stale ids are cleared.
        // Every visited point is written back with replace.
        for (PointOfMeasureDynamic pmDyn : id2PointsOfMeasureDynamicMap.values()) {
            Set<Integer> dynParamIdList = pomDynId2DynParam.get(pmDyn.getId());
            if (dynParamIdList != null) {
                pmDyn.setDynParamIdList(dynParamIdList);
            } else {
                pmDyn.initDynParamIdList();
            }
            id2PointsOfMeasureDynamicMap.replace(pmDyn.getId(), pmDyn);
        }
    }

    /**
     * Inverts parameters into dynamic point id -> set of parameter ids. An empty input resets
     * every dynamic point's list in the caller.
     */
    private static Map<Integer, Set<Integer>> getPointsOfMeasureDynamicId2DynParams(Map<Integer, PointOfMeasureDynParam> id2PointOfMeasureDynParam) {
        Map<Integer, Set<Integer>> pomDynId2DynParam = new HashMap<>();

        for (PointOfMeasureDynParam dParam : id2PointOfMeasureDynParam.values())  {
            Set<Integer> dynParamList = pomDynId2DynParam.get(dParam.getPointOfMeasureDynamic());
            if (dynParamList == null) {
                dynParamList = new HashSet<>();
                pomDynId2DynParam.put(dParam.getPointOfMeasureDynamic(), dynParamList);
            }
            dynParamList.add(dParam.getId());
        }
        return pomDynId2DynParam;
    }    
    
    /**
     * Three-pass merge for dynamic parameters, as for the other kinds: matching ids are updated in
     * place through copyInfo and replace under the IMap key lock, new ids are put, and ids missing
     * from the input are deleted and removed.
     */
    private static void mergePointOfMeasureDynParam(
        Map<Integer, PointOfMeasureDynParam> id2PointOfMeasureDynParam,
        Map<Integer, PointOfMeasureDynParam> id2PointOfMeasureDynParamMap) {
        
        for (Integer i : id2PointOfMeasureDynParamMap.keySet()) {
            PointOfMeasureDynParam pm = id2PointOfMeasureDynParamMap.get(i);
            PointOfMeasureDynParam pmNew = id2PointOfMeasureDynParam.get(i);
            if (pmNew != null) {
                pm.copyInfo(pmNew);
                try {
                    ((IMap) id2PointOfMeasureDynParamMap).lock(i);
                    id2PointOfMeasureDynParamMap.replace(i, pm);
                } finally {
                    ((IMap) id2PointOfMeasureDynParamMap).unlock(i);
                }
            }           
        }
        
        for (Integer i : id2PointOfMeasureDynParam.keySet()) {
            PointOfMeasureDynParam pm = id2PointOfMeasureDynParamMap.get(i);
            if (pm == null) {
                PointOfMeasureDynParam pmNew = id2PointOfMeasureDynParam.get(i);
                id2PointOfMeasureDynParamMap.put(i, pmNew);
            }            
        }
        
        // Keys are collected into a list first, so removing them cannot disturb the key-set
        // iteration.
        List<Integer> toDelete = new ArrayList<>();
        for (Integer i : id2PointOfMeasureDynParamMap.keySet()) {
            PointOfMeasureDynParam pmNew = id2PointOfMeasureDynParam.get(i);
            if (pmNew == null) {
                toDelete.add(i);
            }
        }
        
        for (Integer i : toDelete) {
            PointOfMeasureDynParam pm = id2PointOfMeasureDynParamMap.get(i);
            pm.delete();
            id2PointOfMeasureDynParamMap.remove(i);
        }
    }
    
    /**
     * Copies every incoming parameter into the store. It is reached only when the store is empty.
     */
    private static void setPointOfMeasureDynParamMap(
            Map<Integer, PointOfMeasureDynParam> id2PointOfMeasureDynParam,
            Map<Integer, PointOfMeasureDynParam> id2PointOfMeasureDynParamMap) {
        
        for (Integer id : id2PointOfMeasureDynParam.keySet()) {
            PointOfMeasureDynParam pm = id2PointOfMeasureDynParam.get(id);
            id2PointOfMeasureDynParamMap.put(id, pm);
        }
    }    

    /**
     * Loads frequency sets differently from the kinds above: there is no empty check and no merge.
     * The store is cleared and refilled, so stored sets are replaced by the incoming objects and
     * removed sets get no delete() call. Each dynamic point in the container then gets its set of
     * frequency set ids.
     */
    public static void setPointOfMeasureDynFreqSet(Customer customer, Map<Integer, PointOfMeasureDynFreqSet> id2PointOfMeasureDynFreqSets) {
        Map<Integer, PointOfMeasureDynFreqSet> id2PointOfMeasureDynFreqSetMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynFreqSetMap();
        
        setPointOfMeasureDynFreqSetMap(id2PointOfMeasureDynFreqSets, id2PointOfMeasureDynFreqSetMap);
        
        // Groups by the parent dynamic point id. Example: frequency sets 60 and 61 on dynamic
        // point 30 give {30:{60,61}}.
        Map<Integer, Set<Integer>> pomDynId2DynFreqSet = getPointsOfMeasureDynamicId2DynFreqSets(id2PointOfMeasureDynFreqSets);
        
        Map<Integer, PointOfMeasureDynamic> id2PointsOfMeasureDynamicMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynamicMap();
        // Dynamic points with no frequency set get initDynFreqSetIdList, and each point is written
        // back so the new list is stored.
        for (PointOfMeasureDynamic pmDyn : id2PointsOfMeasureDynamicMap.values()) {
            Set<Integer> dfsList = pomDynId2DynFreqSet.get(pmDyn.getId());
            if (dfsList != null) {
                pmDyn.setDynFreqSetIdList(dfsList);
            } else {
                pmDyn.initDynFreqSetIdList();
            }
            id2PointsOfMeasureDynamicMap.replace(pmDyn.getId(), pmDyn);
        }
    }

    /**
     * Inverts frequency sets into dynamic point id -> set of frequency set ids, creating one
     * HashSet per parent on first sight.
     */
    private static Map<Integer, Set<Integer>> getPointsOfMeasureDynamicId2DynFreqSets(Map<Integer, PointOfMeasureDynFreqSet> id2PointOfMeasureDynFreqSets) {
        Map<Integer, Set<Integer>> pomDynId2DynFreqSet = new HashMap<>();

        for (PointOfMeasureDynFreqSet dfs : id2PointOfMeasureDynFreqSets.values())  {
            Set<Integer> dfsList = pomDynId2DynFreqSet.get(dfs.getPointOfMeasureDynamic());
            if (dfsList == null) {
                dfsList = new HashSet<>();
                pomDynId2DynFreqSet.put(dfs.getPointOfMeasureDynamic(), dfsList);
            }
            dfsList.add(dfs.getId());
        }
        return pomDynId2DynFreqSet;
    }

    private static void setPointOfMeasureDynFreqSetMap(
            Map<Integer, PointOfMeasureDynFreqSet> id2PointOfMeasureDynFreqSets,
            Map<Integer, PointOfMeasureDynFreqSet> id2PointOfMeasureDynFreqSetMap) {
        
        // Clearing first makes the store equal the incoming map exactly, so sets absent from this
        // load disappear without a delete() call.
        id2PointOfMeasureDynFreqSetMap.clear();
        for (Integer id : id2PointOfMeasureDynFreqSets.keySet()) {
            PointOfMeasureDynFreqSet pm = id2PointOfMeasureDynFreqSets.get(id);
            id2PointOfMeasureDynFreqSetMap.put(id, pm);
        }
    }    

    /**
     * Attaches detail entries to the frequency sets in the container. setPointOfMeasureDynFreqSet
     * replaces the stored sets with the incoming objects, so it must run before this method. A
     * later reload of the sets keeps details only if the new objects already carry them.
     */
    public static void setPointOfMeasureDynFreqSetDet(Customer customer, Map<Integer, PointOfMeasureDynFreqSetDet> id2PointOfMeasureDynFreqSetDetDets) {
        Map<Integer, ConcurrentMap<Integer, PointOfMeasureDynFreqSetDet>> dynFreqSetId2dynFreqSetDet = getDynFreqSetId2dynFreqSetDet(id2PointOfMeasureDynFreqSetDetDets);

        Map<Integer, PointOfMeasureDynFreqSet> id2PointOfMeasureDynFreqSetMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynFreqSetMap();
        for (PointOfMeasureDynFreqSet dfs : id2PointOfMeasureDynFreqSetMap.values()) {
            ConcurrentMap<Integer, PointOfMeasureDynFreqSetDet> detList = dynFreqSetId2dynFreqSetDet.get(dfs.getId());
            // Unlike the calc constant and alarm methods, the reset runs only for sets with no
            // details. A set with details is given its new map directly.
            if (detList == null) {
                dfs.initDynFreqSetDetIdList();
            } else {
                dfs.setDynFreqSetDetList(detList);
            }
            // Written back so the attached details are stored even when the map hands out copies.
            id2PointOfMeasureDynFreqSetMap.replace(dfs.getId(), dfs);
        }
    }

    /**
     * Groups details into frequency set id -> (detail id -> detail), using
     * getPointOfMeasureDynFreqSet as the parent id. Example: details 70 and 71 of set 60 give
     * {60:{70:d70, 71:d71}}.
     */
    private static Map<Integer, ConcurrentMap<Integer, PointOfMeasureDynFreqSetDet>> getDynFreqSetId2dynFreqSetDet(Map<Integer, PointOfMeasureDynFreqSetDet> id2PointOfMeasureDynFreqSetDetDets) {
        Map<Integer, ConcurrentMap<Integer, PointOfMeasureDynFreqSetDet>> dynFreqSetId2dynFreqSetDet = new HashMap<>();

        for (PointOfMeasureDynFreqSetDet dfs : id2PointOfMeasureDynFreqSetDetDets.values())  {
            ConcurrentMap<Integer, PointOfMeasureDynFreqSetDet> detList = dynFreqSetId2dynFreqSetDet.get(dfs.getPointOfMeasureDynFreqSet());
            if (detList == null) {
                detList = new ConcurrentHashMap<>();
                dynFreqSetId2dynFreqSetDet.put(dfs.getPointOfMeasureDynFreqSet(), detList);
            }
            detList.put(dfs.getId(), dfs);
        }
        return dynFreqSetId2dynFreqSetDet;
    }    

    /**
     * Attaches absolute alarm definitions to the static points currently in the container. Each
     * static point is reset first, so one without definitions ends with the state
     * initAlarmDefAbsoluteStaticPointList sets. setPointOfMeasureStatic must run first.
     */
    public static void setAlarmDefAbsoluteStaticPoints(Customer customer, Map<Integer, AlarmDefAbsoluteStaticPoint> id2AlarmDefAbsoluteStaticPoint) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefAbsoluteStaticPointAbs>> pointOfMeasureStaticId2AlarmDefAbsoluteStaticPoint = getPointOfMeasureStaticId2AlarmDefAbsoluteStaticPoint(id2AlarmDefAbsoluteStaticPoint);

        Map<Integer, PointOfMeasureStatic> id2PointOfMeasureStaticMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureStaticMap();
        for (PointOfMeasureStatic pms : id2PointOfMeasureStaticMap.values()) {
            pms.initAlarmDefAbsoluteStaticPointList();
            // Definitions are found by the static point's id, matching getPointOfMeasureStaticId
            // on each definition. Definitions for absent ids are never attached.
            ConcurrentMap<Integer, AlarmDefAbsoluteStaticPointAbs> spId2AlarmDefAbsoluteStaticPoint = pointOfMeasureStaticId2AlarmDefAbsoluteStaticPoint.get(pms.getId());
            if (spId2AlarmDefAbsoluteStaticPoint != null) {
                pms.setAlarmDefAbsoluteStaticPointList(spId2AlarmDefAbsoluteStaticPoint);
            }
            id2PointOfMeasureStaticMap.replace(pms.getId(), pms);
        }
    }

    /**
     * Groups absolute definitions into static point id -> (definition id -> definition). Example:
     * definitions 80 and 81 on static point 11 give {11:{80:a80, 81:a81}}. The inner
     * ConcurrentHashMap is handed to the static point as it is.
     */
    private static Map<Integer, ConcurrentMap<Integer, AlarmDefAbsoluteStaticPointAbs>> getPointOfMeasureStaticId2AlarmDefAbsoluteStaticPoint(Map<Integer, AlarmDefAbsoluteStaticPoint> id2AlarmDefAbsoluteStaticPoint) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefAbsoluteStaticPointAbs>> pointOfMeasureStaticId2AlarmIDefStaticPoint = new HashMap<>();

        for (AlarmDefAbsoluteStaticPointAbs adAbsSP : id2AlarmDefAbsoluteStaticPoint.values())  {
            ConcurrentMap<Integer, AlarmDefAbsoluteStaticPointAbs> alarmDefAbsoluteStaticPointList = pointOfMeasureStaticId2AlarmIDefStaticPoint.get(adAbsSP.getPointOfMeasureStaticId());
            if (alarmDefAbsoluteStaticPointList == null) {
                alarmDefAbsoluteStaticPointList = new ConcurrentHashMap<>();
                pointOfMeasureStaticId2AlarmIDefStaticPoint.put(adAbsSP.getPointOfMeasureStaticId(), alarmDefAbsoluteStaticPointList);
            }
            alarmDefAbsoluteStaticPointList.put(adAbsSP.getId(), adAbsSP);
        }
        return pointOfMeasureStaticId2AlarmIDefStaticPoint;
    }    

    /**
     * Same attach step as for absolute definitions, applied to safe alarm definitions on static
     * points. Every static point is reset by initAlarmDefSafeStaticPointList before it receives
     * its group, if it has one.
     */
    public static void setAlarmDefSafeStaticPoints(Customer customer, Map<Integer, AlarmDefSafeStaticPoint> id2AlarmDefSafeStaticPoint) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefSafeStaticPointAbs>> pointOfMeasureStaticId2AlarmDefSafeStaticPoint = getPointOfMeasureStaticId2AlarmDefSafeStaticPoint(id2AlarmDefSafeStaticPoint);

        Map<Integer, PointOfMeasureStatic> id2PointOfMeasureStaticMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureStaticMap();
        for (PointOfMeasureStatic pms : id2PointOfMeasureStaticMap.values()) {
            pms.initAlarmDefSafeStaticPointList();
            ConcurrentMap<Integer, AlarmDefSafeStaticPointAbs> spId2AlarmDefSafeStaticPoint = pointOfMeasureStaticId2AlarmDefSafeStaticPoint.get(pms.getId());
            if (spId2AlarmDefSafeStaticPoint != null) {
                pms.setAlarmDefSafeStaticPointList(spId2AlarmDefSafeStaticPoint);
            }
            // The write-back stores the reset and the new definitions, even for static points that
            // received no definitions.
            id2PointOfMeasureStaticMap.replace(pms.getId(), pms);
        }
    }

    /**
     * Groups safe definitions by getPointOfMeasureStaticId into per-point ConcurrentHashMaps keyed
     * by definition id.
     */
    private static Map<Integer, ConcurrentMap<Integer, AlarmDefSafeStaticPointAbs>> getPointOfMeasureStaticId2AlarmDefSafeStaticPoint(Map<Integer, AlarmDefSafeStaticPoint> id2AlarmDefSafeStaticPoint) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefSafeStaticPointAbs>> pointOfMeasureStaticId2AlarmIDefStaticPoint = new HashMap<>();

        for (AlarmDefSafeStaticPointAbs adSafeSP : id2AlarmDefSafeStaticPoint.values())  {
            ConcurrentMap<Integer, AlarmDefSafeStaticPointAbs> alarmDefSafeStaticPointList = pointOfMeasureStaticId2AlarmIDefStaticPoint.get(adSafeSP.getPointOfMeasureStaticId());
            if (alarmDefSafeStaticPointList == null) {
                alarmDefSafeStaticPointList = new ConcurrentHashMap<>();
                pointOfMeasureStaticId2AlarmIDefStaticPoint.put(adSafeSP.getPointOfMeasureStaticId(), alarmDefSafeStaticPointList);
            }
            alarmDefSafeStaticPointList.put(adSafeSP.getId(), adSafeSP);
        }
        return pointOfMeasureStaticId2AlarmIDefStaticPoint;
    }    

    /**
     * Attaches relative alarm definitions to static points, after resetting each with
     * initAlarmDefRelativeStaticPointList. The same ordering rule applies: static points must
     * already be in the container.
     */
    public static void setAlarmDefRelativeStaticPoints(Customer customer, Map<Integer, AlarmDefRelativeStaticPoint> id2AlarmDefRelativeStaticPoint) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefRelativeStaticPointAbs>> pointOfMeasureStaticId2AlarmDefRelativeStaticPoint = getPointOfMeasureStaticId2AlarmDefRelativeStaticPoint(id2AlarmDefRelativeStaticPoint);

        Map<Integer, PointOfMeasureStatic> id2PointOfMeasureStaticMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureStaticMap();
        for (PointOfMeasureStatic pms : id2PointOfMeasureStaticMap.values()) {
            pms.initAlarmDefRelativeStaticPointList();
            ConcurrentMap<Integer, AlarmDefRelativeStaticPointAbs> spId2AlarmDefRelativeStaticPoint = pointOfMeasureStaticId2AlarmDefRelativeStaticPoint.get(pms.getId());
            if (spId2AlarmDefRelativeStaticPoint != null) {
                pms.setAlarmDefRelativeStaticPointList(spId2AlarmDefRelativeStaticPoint);
            }
            id2PointOfMeasureStaticMap.replace(pms.getId(), pms);
        }
    }

    /**
     * Groups relative definitions into static point id -> (definition id -> definition). A
     * repeated definition id under one static point keeps the last object seen.
     */
    private static Map<Integer, ConcurrentMap<Integer, AlarmDefRelativeStaticPointAbs>> getPointOfMeasureStaticId2AlarmDefRelativeStaticPoint(Map<Integer, AlarmDefRelativeStaticPoint> id2AlarmDefRelativeStaticPoint) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefRelativeStaticPointAbs>> pointOfMeasureStaticId2AlarmIDefStaticPoint = new HashMap<>();

        for (AlarmDefRelativeStaticPointAbs adRelativeSP : id2AlarmDefRelativeStaticPoint.values())  {
            ConcurrentMap<Integer, AlarmDefRelativeStaticPointAbs> alarmDefRelativeStaticPointList = pointOfMeasureStaticId2AlarmIDefStaticPoint.get(adRelativeSP.getPointOfMeasureStaticId());
            if (alarmDefRelativeStaticPointList == null) {
                alarmDefRelativeStaticPointList = new ConcurrentHashMap<>();
                pointOfMeasureStaticId2AlarmIDefStaticPoint.put(adRelativeSP.getPointOfMeasureStaticId(), alarmDefRelativeStaticPointList);
            }
            alarmDefRelativeStaticPointList.put(adRelativeSP.getId(), adRelativeSP);
        }
        return pointOfMeasureStaticId2AlarmIDefStaticPoint;
    }    

    /**
     * Attaches absolute alarm definitions to the dynamic parameters already in the container,
     * after resetting each one. setPointOfMeasureDynParam must therefore run first.
     */
    public static void setAlarmDefAbsoluteDynParams(Customer customer, Map<Integer, AlarmDefAbsoluteDynParam> id2AlarmDefAbsoluteDynParam) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefAbsoluteDynParamAbs>> pointOfMeasureDynParamId2AlarmDefAbsoluteDynParam = getPointOfMeasureDynParamId2AlarmDefAbsoluteDynParam(id2AlarmDefAbsoluteDynParam);

        Map<Integer, PointOfMeasureDynParam> id2PointOfMeasureDynParamMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynParamMap();
        for (PointOfMeasureDynParam pmdp : id2PointOfMeasureDynParamMap.values()) {
            pmdp.initAlarmDefAbsoluteDynParamList();
            // The key is the parameter's id, matching getPointOfMeasureDynParamId on each
            // definition. A parameter with no match keeps only the reset state.
            ConcurrentMap<Integer, AlarmDefAbsoluteDynParamAbs> dpId2AlarmDefAbsoluteDynParam = pointOfMeasureDynParamId2AlarmDefAbsoluteDynParam.get(pmdp.getId());
            if (dpId2AlarmDefAbsoluteDynParam != null) {
                pmdp.setAlarmDefAbsoluteDynParamList(dpId2AlarmDefAbsoluteDynParam);
            }
            id2PointOfMeasureDynParamMap.replace(pmdp.getId(), pmdp);
        }
    }

    /**
     * Groups absolute definitions into parameter id -> (definition id -> definition). Example:
     * definitions 90 and 91 on parameter 50 give {50:{90:a90, 91:a91}}.
     */
    private static Map<Integer, ConcurrentMap<Integer, AlarmDefAbsoluteDynParamAbs>> getPointOfMeasureDynParamId2AlarmDefAbsoluteDynParam(Map<Integer, AlarmDefAbsoluteDynParam> id2AlarmDefAbsoluteDynParam) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefAbsoluteDynParamAbs>> pointOfMeasureDynParamId2AlarmIDefDynParam = new HashMap<>();

        for (AlarmDefAbsoluteDynParamAbs adAbsDP : id2AlarmDefAbsoluteDynParam.values())  {
            ConcurrentMap<Integer, AlarmDefAbsoluteDynParamAbs> alarmDefAbsoluteDynParamList = pointOfMeasureDynParamId2AlarmIDefDynParam.get(adAbsDP.getPointOfMeasureDynParamId());
            if (alarmDefAbsoluteDynParamList == null) {
                alarmDefAbsoluteDynParamList = new ConcurrentHashMap<>();
                pointOfMeasureDynParamId2AlarmIDefDynParam.put(adAbsDP.getPointOfMeasureDynParamId(), alarmDefAbsoluteDynParamList);
            }
            alarmDefAbsoluteDynParamList.put(adAbsDP.getId(), adAbsDP);
        }
        return pointOfMeasureDynParamId2AlarmIDefDynParam;
    }    

    /**
     * Attaches safe alarm definitions to dynamic parameters. Each parameter is reset by
     * initAlarmDefSafeDynParamList and then given its group if one exists.
     */
    public static void setAlarmDefSafeDynParams(Customer customer, Map<Integer, AlarmDefSafeDynParam> id2AlarmDefSafeDynParam) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefSafeDynParamAbs>> pointOfMeasureDynParamId2AlarmDefSafeDynParam = getPointOfMeasureDynParamId2AlarmDefSafeDynParam(id2AlarmDefSafeDynParam);

        Map<Integer, PointOfMeasureDynParam> id2PointOfMeasureDynParamMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynParamMap();
        for (PointOfMeasureDynParam pmdp : id2PointOfMeasureDynParamMap.values()) {
            pmdp.initAlarmDefSafeDynParamList();
            ConcurrentMap<Integer, AlarmDefSafeDynParamAbs> dpId2AlarmDefSafeDynParam = pointOfMeasureDynParamId2AlarmDefSafeDynParam.get(pmdp.getId());
            if (dpId2AlarmDefSafeDynParam != null) {
                pmdp.setAlarmDefSafeDynParamList(dpId2AlarmDefSafeDynParam);
            }
            id2PointOfMeasureDynParamMap.replace(pmdp.getId(), pmdp);
        }
    }

    /**
     * Groups safe definitions by getPointOfMeasureDynParamId into per-parameter ConcurrentHashMaps
     * that are handed on unchanged.
     */
    private static Map<Integer, ConcurrentMap<Integer, AlarmDefSafeDynParamAbs>> getPointOfMeasureDynParamId2AlarmDefSafeDynParam(Map<Integer, AlarmDefSafeDynParam> id2AlarmDefSafeDynParam) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefSafeDynParamAbs>> pointOfMeasureDynParamId2AlarmIDefDynParam = new HashMap<>();

        for (AlarmDefSafeDynParamAbs adSafeDP : id2AlarmDefSafeDynParam.values())  {
            ConcurrentMap<Integer, AlarmDefSafeDynParamAbs> alarmDefSafeDynParamList = pointOfMeasureDynParamId2AlarmIDefDynParam.get(adSafeDP.getPointOfMeasureDynParamId());
            if (alarmDefSafeDynParamList == null) {
                alarmDefSafeDynParamList = new ConcurrentHashMap<>();
                pointOfMeasureDynParamId2AlarmIDefDynParam.put(adSafeDP.getPointOfMeasureDynParamId(), alarmDefSafeDynParamList);
            }
            alarmDefSafeDynParamList.put(adSafeDP.getId(), adSafeDP);
        }
        return pointOfMeasureDynParamId2AlarmIDefDynParam;
    }    

    /**
     * Attaches relative alarm definitions to dynamic parameters using the same reset, attach and
     * write-back sequence as the other alarm kinds.
     */
    public static void setAlarmDefRelativeDynParams(Customer customer, Map<Integer, AlarmDefRelativeDynParam> id2AlarmDefRelativeDynParam) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefRelativeDynParamAbs>> pointOfMeasureDynParamId2AlarmDefRelativeDynParam = getPointOfMeasureDynParamId2AlarmDefRelativeDynParam(id2AlarmDefRelativeDynParam);

        Map<Integer, PointOfMeasureDynParam> id2PointOfMeasureDynParamMap = customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynParamMap();
        for (PointOfMeasureDynParam pmdp : id2PointOfMeasureDynParamMap.values()) {
            pmdp.initAlarmDefRelativeDynParamList();
            ConcurrentMap<Integer, AlarmDefRelativeDynParamAbs> dpId2AlarmDefRelativeDynParam = pointOfMeasureDynParamId2AlarmDefRelativeDynParam.get(pmdp.getId());
            if (dpId2AlarmDefRelativeDynParam != null) {
                pmdp.setAlarmDefRelativeDynParamList(dpId2AlarmDefRelativeDynParam);
            }
            id2PointOfMeasureDynParamMap.replace(pmdp.getId(), pmdp);
        }
    }

    /**
     * Groups relative definitions into parameter id -> (definition id -> definition). An empty
     * input leaves every parameter in its reset state.
     */
    private static Map<Integer, ConcurrentMap<Integer, AlarmDefRelativeDynParamAbs>> getPointOfMeasureDynParamId2AlarmDefRelativeDynParam(Map<Integer, AlarmDefRelativeDynParam> id2AlarmDefRelativeDynParam) {
        Map<Integer, ConcurrentMap<Integer, AlarmDefRelativeDynParamAbs>> pointOfMeasureDynParamId2AlarmIDefDynParam = new HashMap<>();

        for (AlarmDefRelativeDynParamAbs adRelativeDP : id2AlarmDefRelativeDynParam.values())  {
            ConcurrentMap<Integer, AlarmDefRelativeDynParamAbs> alarmDefRelativeDynParamList = pointOfMeasureDynParamId2AlarmIDefDynParam.get(adRelativeDP.getPointOfMeasureDynParamId());
            if (alarmDefRelativeDynParamList == null) {
                alarmDefRelativeDynParamList = new ConcurrentHashMap<>();
                pointOfMeasureDynParamId2AlarmIDefDynParam.put(adRelativeDP.getPointOfMeasureDynParamId(), alarmDefRelativeDynParamList);
            }
            alarmDefRelativeDynParamList.put(adRelativeDP.getId(), adRelativeDP);
        }
        return pointOfMeasureDynParamId2AlarmIDefDynParam;
    }    
}
