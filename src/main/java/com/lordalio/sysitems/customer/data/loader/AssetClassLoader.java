/*
 * Loads freshly read asset metadata into a customer's shared data container and links the stored
 * objects to each other by id. Asset classes are merged into the stored map by id, while the
 * attribute, OPC attribute detail and asset type maps are cleared and refilled whole. After each
 * load, a reverse index is built from each child's parent id, written into the parents as id sets,
 * and the parents are written back with replace. The linking steps read parent maps already in the
 * container, so asset classes must be set before their attributes and types, and OPC attributes
 * before their details. Asset types and the asset readable and data reader maps must be set before
 * setAsset2AssetTypes.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.hazelcast.core.IMap;
import com.lordalio.sysitems.asset.AssetCategory;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetType;
import com.lordalio.sysitems.asset.attribute.AssetClassAttrAbs;
import com.lordalio.sysitems.asset.attribute.AssetClassBearingAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassBooleanAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassDoubleAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassFloatAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassIntAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttrDet;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttrDetAbs;
import com.lordalio.sysitems.asset.attribute.AssetClassPeriodicityAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassTextAttr;
import com.lordalio.sysitems.customer.Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods and no fields. Every method works on maps reached through the
 * customer's data manager and container, so repeated calls for the same customer act on the same
 * stored maps.
 */
public class AssetClassLoader
{

    /**
     * Brings the stored asset class map in line with id2AssetClass, then registers each stored
     * class id with its category. An empty stored map is filled by plain copying. A non-empty one
     * goes through mergeAssetClass, which keeps existing objects and deletes the ones missing from
     * the input. A class whose category id has no entry in the category repository stays unlinked.
     */
    public static void setAssetClass(Customer customer, Map<Integer, AssetClass> id2AssetClass)
    {

        Map<Integer, AssetClass> id2AssetClassMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassMap();

        // The empty case skips the merge, so no lock is taken and no delete() runs. Because only
        // the merge casts the stored map to a Hazelcast IMap, this path also works with any other
        // Map.
        if (id2AssetClassMap.isEmpty())
        {
            setAssetClassMap(id2AssetClass, id2AssetClassMap);
        }
        else
        {
            mergeAssetClass(id2AssetClass, id2AssetClassMap);
        }

        Map<Integer, AssetCategory> id2AssetCategoryMap =
                customer.getCustomerDataManager().getAssetCategoryRepo().getMap();

        // Runs over the stored map after the merge, so deleted classes are no longer visited and
        // newly added ones are.
        for (AssetClass ac : id2AssetClassMap.values())
        {
            AssetCategory aCat = id2AssetCategoryMap.get(ac.getAssetCategoryId());
            if (aCat != null)
            {
                aCat.addAssetClassId(ac.getId());
                // Writes the category back after adding the id, so the change also reaches a map
                // that does not hold the returned object by reference.
                id2AssetCategoryMap.replace(aCat.getId(), aCat);
            }
        }
    }

    /**
     * Makes three passes keyed by class id. Example: stored keys {1,2,3} and input keys {2,3,4}
     * give in-place updates of 2 and 3 through copyInfo, an insert of 4, and delete() plus removal
     * of 1. The update pass casts the stored map to a Hazelcast IMap to lock keys, so any other
     * map type throws ClassCastException once an id is found in both maps.
     */
    private static void mergeAssetClass(Map<Integer, AssetClass> id2AssetClass,
            Map<Integer, AssetClass> id2AssetClassMap)
    {

        // updating existing asset classes
        for (Integer i : id2AssetClassMap.keySet())
        {
            AssetClass ac = id2AssetClassMap.get(i);
            AssetClass acNew = id2AssetClass.get(i);
            if (acNew != null)
            {
                // The stored object takes the new data through copyInfo instead of being swapped
                // for acNew, so anything on it that copyInfo does not overwrite is kept.
                ac.copyInfo(acNew);
                try
                {
                    ((IMap<Integer, AssetClass>) id2AssetClassMap).lock(i);
                    // The per-key lock keeps other IMap users from writing this entry during the
                    // replace, and the finally block releases it even if replace throws.
                    id2AssetClassMap.replace(i, ac);
                }
                finally
                {
                    ((IMap<Integer, AssetClass>) id2AssetClassMap).unlock(i);
                }

            }
        }

        //adding new asset classes
        for (Integer i : id2AssetClass.keySet())
        {
            // Only ids that are absent from the stored map are inserted. Ids handled in the update
            // pass already have an entry and are skipped.
            AssetClass ac = id2AssetClassMap.get(i);
            if (ac == null)
            {
                AssetClass acNew = id2AssetClass.get(i);
                id2AssetClassMap.put(i, acNew);
            }
        }

        //deleting asset classes
        List<Integer> toDelete = new ArrayList<Integer>();
        // Deletion keys are collected first and removed in a second loop, so the stored map is not
        // changed while its key set is iterated. Ids inserted by the previous pass are also in the
        // input, so they are never collected.
        for (Integer i : id2AssetClassMap.keySet())
        {
            AssetClass acNew = id2AssetClass.get(i);
            if (acNew == null)
            {
                toDelete.add(i);
            }
        }

        for (Integer i : toDelete)
        {
            AssetClass ac = id2AssetClassMap.get(i);
            // Each removed class has delete() called on it while it is still reachable through the
            // map.
            ac.delete();
            id2AssetClassMap.remove(i);
        }

    }

    /**
     * Copies every entry by id with put and does not clear first, which is why it runs only when
     * the stored map is empty.
     */
    private static void setAssetClassMap(Map<Integer, AssetClass> id2AssetClass,
            Map<Integer, AssetClass> id2AssetClassMap)
    {
        for (Integer id : id2AssetClass.keySet())
        {
            AssetClass c = id2AssetClass.get(id);
            id2AssetClassMap.put(id, c);

        }
    }

    /**
     * Replaces the stored bearing attribute map with the input and rebuilds each stored asset
     * class's bearing attribute id set from it. Attributes that name a class id missing from the
     * stored class map are still stored, but no class is linked to them.
     */
    public static void setAssetClassBearingAttr(Customer customer,
            Map<Integer, AssetClassAttrAbs> id2AssetClassBearingAttr)
    {
        // Bearing Attributes
        Map<Integer, AssetClassBearingAttr> id2AssetClassBearingAttrMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassBearingAttrMap();

        setAssetClassBearingAttrMap(id2AssetClassBearingAttr, id2AssetClassBearingAttrMap);

        // A reverse index from asset class id to the ids of its bearing attributes, built from
        // each attribute's getAssetClass().
        Map<Integer, Set<Integer>> idAssetClasses2idAssetClassBearingAttr =
                getAttr2AssetClasses(id2AssetClassBearingAttr);

        // Writing assetClassToAttrList to AssetClasses
        Map<Integer, AssetClass> id2AssetClass =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassMap();

        for (AssetClass ac : id2AssetClass.values())
        {
            // The init call runs on every class, while the set call runs only for classes present
            // in the index. A class with no bearing attributes in this input therefore keeps
            // whatever initBearingAttrList leaves, not the ids from an earlier load.
            ac.initBearingAttrList();

            Set<Integer> id2AssetClassAttrs = idAssetClasses2idAssetClassBearingAttr.get(ac.getId());
            if (id2AssetClassAttrs != null)
            {
                ac.setBearingAttrIdList(id2AssetClassAttrs);
            }
            // Each class is written back even when no set ran, because init may have changed it.
            id2AssetClass.replace(ac.getId(), ac);
        }
    }

    /**
     * Groups attribute ids by asset class id. Example: attributes 10 and 11 on class 1 and
     * attribute 12 on class 2 give {1: {10, 11}, 2: {12}}. An empty input yields an empty map, so
     * each class then only has its list initialized. Used by every attribute setter except the OPC
     * detail one.
     */
    private static Map<Integer, Set<Integer>> getAttr2AssetClasses(
            Map<Integer, AssetClassAttrAbs> id2AssetClassAttr)
    {
        Map<Integer, Set<Integer>> idAssetClasses2idAssetClassAttr = new HashMap<Integer, Set<Integer>>();
        for (AssetClassAttrAbs aca : id2AssetClassAttr.values())
        {
            Integer assetClassId = aca.getAssetClass();

            // filling the idAssetClasses2idAssetClassAttr map
            Set<Integer> assetClassAttrIdList = idAssetClasses2idAssetClassAttr.get(assetClassId);
            // The first attribute for a class creates and registers its set. Later attributes add
            // to that same set through the reference held in the map.
            if (assetClassAttrIdList == null)
            {
                assetClassAttrIdList = new HashSet<Integer>();
                idAssetClasses2idAssetClassAttr.put(assetClassId, assetClassAttrIdList);
            }
            assetClassAttrIdList.add(aca.getId());

        }
        return idAssetClasses2idAssetClassAttr;
    }

    /**
     * Clears the map, then copies each entry with a downcast. An entry that is not an
     * AssetClassBearingAttr throws ClassCastException partway through, leaving the stored map with
     * only the entries copied so far.
     */
    private static void setAssetClassBearingAttrMap(Map<Integer, AssetClassAttrAbs> id2AssetClassBearingAttr,
            Map<Integer, AssetClassBearingAttr> id2AssetClassBearingAttrMap)
    {
        // Clearing first makes this a full replacement, so attributes absent from the input
        // disappear. Asset classes, by contrast, are merged.
        id2AssetClassBearingAttrMap.clear();
        for (Integer id : id2AssetClassBearingAttr.keySet())
        {
            AssetClassBearingAttr c = (AssetClassBearingAttr)id2AssetClassBearingAttr.get(id);
            id2AssetClassBearingAttrMap.put(id, c);
        }
    }

    /**
     * Follows the same flow as setAssetClassBearingAttr for boolean attributes: replace the stored
     * map, group by class id, then reset and fill each stored class's boolean attribute id set.
     */
    public static void setAssetClassBooleanAttr(Customer customer,
            Map<Integer, AssetClassAttrAbs> id2AssetClassBooleanAttr)
    {
        // Boolean Attributes
        Map<Integer, AssetClassBooleanAttr> id2AssetClassBooleanAttrMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassBooleanAttrMap();

        setAssetClassBooleanAttrMap(id2AssetClassBooleanAttr, id2AssetClassBooleanAttrMap);

        Map<Integer, Set<Integer>> idAssetClasses2idAssetClassBooleanAttr =
                getAttr2AssetClasses(id2AssetClassBooleanAttr);

        // Writing assetClassToAttrList to AssetClasses
        Map<Integer, AssetClass> id2AssetClass =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassMap();
        for (AssetClass ac : id2AssetClass.values())
        {
            Set<Integer> id2AssetClassAttrs = idAssetClasses2idAssetClassBooleanAttr.get(ac.getId());
            ac.initBooleanAttrList();
            if (id2AssetClassAttrs != null)
            {
                ac.setBooleanAttrIdList(id2AssetClassAttrs);
            }
            id2AssetClass.replace(ac.getId(), ac);
        }
    }

    /**
     * Clears the map and copies with a downcast. A non-boolean entry throws ClassCastException and
     * leaves the map partly filled.
     */
    private static void setAssetClassBooleanAttrMap(Map<Integer, AssetClassAttrAbs> id2AssetClassBooleanAttr,
            Map<Integer, AssetClassBooleanAttr> id2AssetClassBooleanAttrMap)
    {
        id2AssetClassBooleanAttrMap.clear();
        for (Integer id : id2AssetClassBooleanAttr.keySet())
        {
            AssetClassBooleanAttr c = (AssetClassBooleanAttr)id2AssetClassBooleanAttr.get(id);
            id2AssetClassBooleanAttrMap.put(id, c);
        }
    }

    /**
     * Follows the bearing flow for double attributes: full replacement of the stored map, then a
     * reset and fill of each class's double attribute id set.
     */
    public static void setAssetClassDoubleAttr(Customer customer,
            Map<Integer, AssetClassAttrAbs> id2AssetClassDoubleAttr)
    {
        // Double Attributes
        Map<Integer, AssetClassDoubleAttr> id2AssetClassDoubleAttrMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassDoubleAttrMap();

        setAssetClassDoubleAttrMap(id2AssetClassDoubleAttr, id2AssetClassDoubleAttrMap);

        Map<Integer, Set<Integer>> idAssetClasses2idAssetClassDoubleAttr =
                getAttr2AssetClasses(id2AssetClassDoubleAttr);

        // Writing assetClassToAttrList to AssetClasses
        Map<Integer, AssetClass> id2AssetClass =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassMap();
        for (AssetClass ac : id2AssetClass.values())
        {
            Set<Integer> id2AssetClassAttrs = idAssetClasses2idAssetClassDoubleAttr.get(ac.getId());
            ac.initDoubleAttrList();
            if (id2AssetClassAttrs != null)
            {
                ac.setDoubleAttrIdList(id2AssetClassAttrs);
            }
            id2AssetClass.replace(ac.getId(), ac);
        }
    }

    /**
     * Clears the map and copies with a downcast to AssetClassDoubleAttr. A wrong subtype stops the
     * copy with ClassCastException.
     */
    private static void setAssetClassDoubleAttrMap(Map<Integer, AssetClassAttrAbs> id2AssetClassDoubleAttr,
            Map<Integer, AssetClassDoubleAttr> id2AssetClassDoubleAttrMap)
    {
        id2AssetClassDoubleAttrMap.clear();
        for (Integer id : id2AssetClassDoubleAttr.keySet())
        {
            AssetClassDoubleAttr c = (AssetClassDoubleAttr)id2AssetClassDoubleAttr.get(id);
            id2AssetClassDoubleAttrMap.put(id, c);
        }
    }

    /**
     * Follows the bearing flow for float attributes, linking float attribute ids to the classes
     * already in the stored class map.
     */
    public static void setAssetClassFloatAttr(Customer customer,
            Map<Integer, AssetClassAttrAbs> id2AssetClassFloatAttr)
    {
        // Float Attributes
        Map<Integer, AssetClassFloatAttr> id2AssetClassFloatAttrMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassFloatAttrMap();

        setAssetClassFloatAttrMap(id2AssetClassFloatAttr, id2AssetClassFloatAttrMap);

        Map<Integer, Set<Integer>> idAssetClasses2idAssetClassFloatAttr = getAttr2AssetClasses(id2AssetClassFloatAttr);
        // Writing assetClassToAttrList to AssetClasses
        Map<Integer, AssetClass> id2AssetClass =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassMap();
        for (AssetClass ac : id2AssetClass.values())
        {
            Set<Integer> id2AssetClassAttrs = idAssetClasses2idAssetClassFloatAttr.get(ac.getId());
            ac.initFloatAttrList();
            if (id2AssetClassAttrs != null)
            {
                ac.setFloatAttrIdList(id2AssetClassAttrs);
            }
            id2AssetClass.replace(ac.getId(), ac);
        }
    }

    /**
     * Clears the map, then copies with a downcast. A wrong subtype leaves the map partly filled.
     */
    private static void setAssetClassFloatAttrMap(Map<Integer, AssetClassAttrAbs> id2AssetClassFloatAttr,
            Map<Integer, AssetClassFloatAttr> id2AssetClassFloatAttrMap)
    {
        id2AssetClassFloatAttrMap.clear();
        for (Integer id : id2AssetClassFloatAttr.keySet())
        {
            AssetClassFloatAttr c = (AssetClassFloatAttr)id2AssetClassFloatAttr.get(id);
            id2AssetClassFloatAttrMap.put(id, c);
        }
    }

    /**
     * Follows the bearing flow for int attributes: replace the stored map, group by class id, then
     * reset and fill each class's int attribute id set.
     */
    public static void setAssetClassIntAttr(Customer customer,
            Map<Integer, AssetClassAttrAbs> id2AssetClassIntAttr)
    {
        // Int Attributes
        Map<Integer, AssetClassIntAttr> id2AssetClassIntAttrMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassIntAttrMap();

        setAssetClassIntAttrMap(id2AssetClassIntAttr, id2AssetClassIntAttrMap);

        Map<Integer, Set<Integer>> idAssetClasses2idAssetClassIntAttr = getAttr2AssetClasses(id2AssetClassIntAttr);

        // Writing assetClassToAttrList to AssetClasses
        Map<Integer, AssetClass> id2AssetClass =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassMap();
        for (AssetClass ac : id2AssetClass.values())
        {
            Set<Integer> id2AssetClassAttrs = idAssetClasses2idAssetClassIntAttr.get(ac.getId());
            ac.initIntAttrList();
            if (id2AssetClassAttrs != null)
            {
                ac.setIntAttrIdList(id2AssetClassAttrs);
            }
            id2AssetClass.replace(ac.getId(), ac);
        }
    }

    /**
     * Clears the map and copies with a downcast to AssetClassIntAttr. A wrong subtype stops the
     * copy with ClassCastException.
     */
    private static void setAssetClassIntAttrMap(Map<Integer, AssetClassAttrAbs> id2AssetClassIntAttr,
            Map<Integer, AssetClassIntAttr> id2AssetClassIntAttrMap)
    {
        id2AssetClassIntAttrMap.clear();
        for (Integer id : id2AssetClassIntAttr.keySet())
        {
            AssetClassIntAttr c = (AssetClassIntAttr)id2AssetClassIntAttr.get(id);
            id2AssetClassIntAttrMap.put(id, c);
        }
    }

    /**
     * Follows the bearing flow for OPC attributes. It must run before setAssetClassOpcAttrDet,
     * which links details to the OPC attributes stored here.
     */
    public static void setAssetClassOpcAttr(Customer customer,
            Map<Integer, AssetClassAttrAbs> id2AssetClassOpcAttr)
    {
        // Opc Attributes
        Map<Integer, AssetClassOpcAttr> id2AssetClassOpcAttrMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassOpcAttrMap();

        setAssetClassOpcAttrMap(id2AssetClassOpcAttr, id2AssetClassOpcAttrMap);

        Map<Integer, Set<Integer>> idAssetClasses2idAssetClassOpcAttr = getAttr2AssetClasses(id2AssetClassOpcAttr);

        // Writing assetClassToAttrList to AssetClasses
        Map<Integer, AssetClass> id2AssetClass =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassMap();
        for (AssetClass ac : id2AssetClass.values())
        {
            Set<Integer> id2AssetClassAttrs = idAssetClasses2idAssetClassOpcAttr.get(ac.getId());
            ac.initOpcAttrList();
            if (id2AssetClassAttrs != null)
            {
                ac.setOpcAttrIdList(id2AssetClassAttrs);
            }
            id2AssetClass.replace(ac.getId(), ac);
        }
    }

    /**
     * Clears the map and copies with a downcast. Replacing these objects means any detail id sets
     * written onto earlier OPC attribute objects are gone until setAssetClassOpcAttrDet runs
     * again.
     */
    private static void setAssetClassOpcAttrMap(Map<Integer, AssetClassAttrAbs> id2AssetClassOpcAttr,
            Map<Integer, AssetClassOpcAttr> id2AssetClassOpcAttrMap)
    {
        id2AssetClassOpcAttrMap.clear();
        for (Integer id : id2AssetClassOpcAttr.keySet())
        {
            AssetClassOpcAttr c = (AssetClassOpcAttr)id2AssetClassOpcAttr.get(id);
            id2AssetClassOpcAttrMap.put(id, c);
        }
    }

    /**
     * Replaces the stored OPC attribute detail map and writes each stored OPC attribute's detail
     * id set, one level below the asset class links. Only OPC attributes in the container at call
     * time are linked; details pointing to other ids are stored but attached to nothing.
     */
    public static void setAssetClassOpcAttrDet(Customer customer,
            Map<Integer, AssetClassOpcAttrDetAbs> id2AssetClassOpcAttrDet)
    {
        Map<Integer, AssetClassOpcAttrDet> id2AssetClassOpcAttrDetMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassOpcAttrDetMap();

        setAssetClassOpcAttrDetMap(id2AssetClassOpcAttrDet, id2AssetClassOpcAttrDetMap);

        // A reverse index from OPC attribute id to detail ids.
        Map<Integer, Set<Integer>> idAssetClassesOpcAttr2idAssetClassOpcAttrDet =
                setAttrDet2AssetOpcAttr(id2AssetClassOpcAttrDet);

        // Writing opcAttrDet id lists to AssetClassOpcAttrs
        Map<Integer, AssetClassOpcAttr> id2AssetClassOpcAttr =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassOpcAttrMap();
        for (AssetClassOpcAttr aca : id2AssetClassOpcAttr.values())
        {
            Set<Integer> id2AssetClassOpcAttrDets = idAssetClassesOpcAttr2idAssetClassOpcAttrDet.get(aca.getId());
            // The list is reset on every OPC attribute before the optional set, mirroring the
            // asset class linking.
            aca.initOpcAttrDetIdList();
            if (id2AssetClassOpcAttrDets != null)
            {
                aca.setOpcAttrDetIdList(id2AssetClassOpcAttrDets);
            }
            // The write-back after init and set stores the updated OPC attribute.
            id2AssetClassOpcAttr.replace(aca.getId(), aca);
        }
    }

    /**
     * Groups detail ids the same way getAttr2AssetClasses does, but keyed by each detail's
     * getAssetClassOpcAttr(). Example: details 5 and 6 on OPC attribute 3 give {3: {5, 6}}.
     */
    private static Map<Integer, Set<Integer>>
            setAttrDet2AssetOpcAttr(Map<Integer, AssetClassOpcAttrDetAbs> id2AssetClassOpcAttrDet)
    {
        Map<Integer, Set<Integer>> idAssetClassOpcAttrs2idAssetClassOpcAttrDets =
                new HashMap<Integer, Set<Integer>>();
        for (AssetClassOpcAttrDetAbs acaDet : id2AssetClassOpcAttrDet.values())
        {
            Integer assetClassOpcId = acaDet.getAssetClassOpcAttr();

            // filling the idAssetClassOpcAttrs2idAssetClassOpcAttrDets map
            Set<Integer> assetClassAttrIdList = idAssetClassOpcAttrs2idAssetClassOpcAttrDets.get(assetClassOpcId);
            if (assetClassAttrIdList == null)
            {
                assetClassAttrIdList = new HashSet<Integer>();
                idAssetClassOpcAttrs2idAssetClassOpcAttrDets.put(assetClassOpcId, assetClassAttrIdList);
            }
            assetClassAttrIdList.add(acaDet.getId());
        }
        return idAssetClassOpcAttrs2idAssetClassOpcAttrDets;
    }

    /**
     * Clears the map, then copies each entry with a downcast to AssetClassOpcAttrDet. Any other
     * subtype of AssetClassOpcAttrDetAbs throws ClassCastException partway through.
     */
    private static void setAssetClassOpcAttrDetMap(Map<Integer, AssetClassOpcAttrDetAbs> id2AssetClassOpcAttrDet,
            Map<Integer, AssetClassOpcAttrDet> id2AssetClassOpcAttrDetMap)
    {
        id2AssetClassOpcAttrDetMap.clear();
        for (Integer id : id2AssetClassOpcAttrDet.keySet())
        {
            AssetClassOpcAttrDet c = (AssetClassOpcAttrDet)id2AssetClassOpcAttrDet.get(id);
            id2AssetClassOpcAttrDetMap.put(id, c);
        }
    }

    /**
     * Follows the bearing flow for periodicity attributes, resetting and filling each stored
     * class's periodicity attribute id set.
     */
    public static void setAssetClassPeriodicityAttr(Customer customer,
            Map<Integer, AssetClassAttrAbs> id2AssetClassPeriodicityAttr)
    {
        // Periodicity Attributes
        Map<Integer, AssetClassPeriodicityAttr> id2AssetClassPeriodicityAttrMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassPeriodicityAttrMap();

        setAssetClassPeriodicityAttrMap(id2AssetClassPeriodicityAttr, id2AssetClassPeriodicityAttrMap);

        Map<Integer, Set<Integer>> idAssetClasses2idAssetClassPeriodicityAttr =
                getAttr2AssetClasses(id2AssetClassPeriodicityAttr);

        // Writing assetClassToAttrList to AssetClasses
        Map<Integer, AssetClass> id2AssetClass =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassMap();
        for (AssetClass ac : id2AssetClass.values())
        {
            Set<Integer> id2AssetClassAttrs = idAssetClasses2idAssetClassPeriodicityAttr.get(ac.getId());
            ac.initPeriodicityAttrList();
            if (id2AssetClassAttrs != null)
            {
                ac.setPeriodicityAttrIdList(id2AssetClassAttrs);
            }
            id2AssetClass.replace(ac.getId(), ac);
        }
    }

    /**
     * Clears the map and copies with a downcast. A wrong subtype leaves the map partly filled.
     */
    private static void setAssetClassPeriodicityAttrMap(Map<Integer, AssetClassAttrAbs> id2AssetClassPeriodicityAttr,
            Map<Integer, AssetClassPeriodicityAttr> id2AssetClassPeriodicityAttrMap)
    {

        id2AssetClassPeriodicityAttrMap.clear();
        for (Integer id : id2AssetClassPeriodicityAttr.keySet())
        {
            AssetClassPeriodicityAttr c = (AssetClassPeriodicityAttr)id2AssetClassPeriodicityAttr.get(id);
            id2AssetClassPeriodicityAttrMap.put(id, c);
        }
    }

    /**
     * Follows the bearing flow for text attributes: full replacement of the stored map, then
     * linking by class id.
     */
    public static void setAssetClassTextAttr(Customer customer,
            Map<Integer, AssetClassAttrAbs> id2AssetClassTextAttr)
    {
        // Text Attributes
        Map<Integer, AssetClassTextAttr> id2AssetClassTextAttrMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassTextAttrMap();

        setAssetClassTextAttrMap(id2AssetClassTextAttr, id2AssetClassTextAttrMap);

        Map<Integer, Set<Integer>> idAssetClasses2idAssetClassTextAttr = getAttr2AssetClasses(id2AssetClassTextAttr);

        // Writing assetClassToAttrList to AssetClasses
        Map<Integer, AssetClass> id2AssetClass =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassMap();
        for (AssetClass ac : id2AssetClass.values())
        {
            Set<Integer> id2AssetClassAttrs = idAssetClasses2idAssetClassTextAttr.get(ac.getId());
            ac.initTextAttrList();
            if (id2AssetClassAttrs != null)
            {
                ac.setTextAttrIdList(id2AssetClassAttrs);
            }
            id2AssetClass.replace(ac.getId(), ac);
        }
    }

    /**
     * Clears the map and copies with a downcast to AssetClassTextAttr. A wrong subtype stops the
     * copy with ClassCastException.
     */
    private static void setAssetClassTextAttrMap(Map<Integer, AssetClassAttrAbs> id2AssetClassTextAttr,
            Map<Integer, AssetClassTextAttr> id2AssetClassTextAttrMap)
    {
        id2AssetClassTextAttrMap.clear();
        for (Integer id : id2AssetClassTextAttr.keySet())
        {
            AssetClassTextAttr c = (AssetClassTextAttr)id2AssetClassTextAttr.get(id);
            id2AssetClassTextAttrMap.put(id, c);
        }
    }

    /**
     * Replaces the stored asset type map and sets each stored asset class's type id set, using
     * each type's getAssetClassId(). It does not fill the types' asset id lists;
     * setAsset2AssetTypes does that afterwards from the current type map.
     */
    public static void setAssetType(Customer customer, Map<Integer, AssetType> id2AssetType)
    {
        Map<Integer, AssetType> id2AssetTypeMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetTypeMap();

        setAssetTypeMap(id2AssetType, id2AssetTypeMap);

        Map<Integer, Set<Integer>> idAssetClasses2idAssetType = getAssetTypes2AssetClasses(id2AssetType);

        // Writing asset type id lists to AssetClasses
        Map<Integer, AssetClass> id2AssetClass =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetClassMap();
        for (AssetClass ac : id2AssetClass.values())
        {
            Set<Integer> assetTypesIdList = idAssetClasses2idAssetType.get(ac.getId());
            ac.initAssetTypeIdList();
            if (assetTypesIdList != null)
            {
                ac.setAssetTypesIdList(assetTypesIdList);
            }
            id2AssetClass.replace(ac.getId(), ac);
        }
    }

    private static void setAssetTypeMap(Map<Integer, AssetType> id2AssetType,
            Map<Integer, AssetType> id2AssetTypeMap)
    {
        // A full replacement, so types missing from the input are dropped from the container.
        id2AssetTypeMap.clear();
        for (Integer id : id2AssetType.keySet())
        {
            AssetType c = id2AssetType.get(id);
            id2AssetTypeMap.put(id, c);

        }
    }

    /**
     * Groups type ids by asset class id. Example: types 7 and 8 on class 1 and type 9 on class 4
     * give {1: {7, 8}, 4: {9}}.
     */
    private static Map<Integer, Set<Integer>> getAssetTypes2AssetClasses(Map<Integer, AssetType> id2AssetType)
    {
        Map<Integer, Set<Integer>> idAssetClasses2idAssetType = new HashMap<Integer, Set<Integer>>();

        for (AssetType at : id2AssetType.values())
        {
            Integer assetClassId = at.getAssetClassId();

            Set<Integer> assetTypeIdList = idAssetClasses2idAssetType.get(assetClassId);
            if (assetTypeIdList == null)
            {
                assetTypeIdList = new HashSet<Integer>();
                idAssetClasses2idAssetType.put(assetClassId, assetTypeIdList);
            }
            assetTypeIdList.add(at.getId());
        }
        return idAssetClasses2idAssetType;
    }

    /**
     * Fills each stored asset type with the ids of the assets that reference it, drawn from the
     * container's asset readable and asset data reader maps. A set is created for every type id
     * first, so a type with no assets gets an empty set rather than null.
     */
    public static void setAsset2AssetTypes(Customer customer)
    {
        Map<Integer, Set<Integer>> assetType2AssetId = new HashMap<Integer, Set<Integer>>();

        Map<Integer, AssetType> id2AssetTypeMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetTypeMap();

        for (AssetType at : id2AssetTypeMap.values())
        {

            // Seeding every type id here lets getAssetType2AssetId add without a null check. It
            // also fixes the key set, so only types in the map at this point can receive asset
            // ids.
            assetType2AssetId.put(at.getId(), new HashSet<Integer>());
        }

        //filling info into assetType2AssetId
        getAssetType2AssetId(assetType2AssetId, customer);

        //writing info into assetTypeMap
        for (AssetType at : id2AssetTypeMap.values())
        {
            // Passes the set built above to the type, and replace then stores the updated type.
            at.setAssetIdList(assetType2AssetId.get(at.getId()));
            id2AssetTypeMap.replace(at.getId(), at);
        }
    }

    /**
     * Adds each asset id under its type id from both source maps. An id found in both maps with
     * the same type is stored once, because the target is a set. Type id 0 is skipped; any other
     * type id must already be a key, or get returns null and add throws NullPointerException.
     */
    private static void getAssetType2AssetId(Map<Integer, Set<Integer>> assetType2AssetId, Customer customer)
    {
        Map<Integer, AssetReadable> assetId2AssetReadableMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
        Map<Integer, AssetDataReader> assetId2AssetDataReaderMap =
                customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();

        for (AssetReadable ar : assetId2AssetReadableMap.values())
        {
            if (ar.getAssetType() != 0)// add only those which have assetType id
            {
                assetType2AssetId.get(ar.getAssetType()).add(ar.getAssetId());
            }
        }

        for (AssetDataReader adr : assetId2AssetDataReaderMap.values())
        {
            // Applies the same rule as the readable loop: type id 0 means the asset is not
            // assigned to any type.
            if (adr.getAssetType() != 0)
            {
                assetType2AssetId.get(adr.getAssetType()).add(adr.getAssetId());
            }
        }
    }
}
