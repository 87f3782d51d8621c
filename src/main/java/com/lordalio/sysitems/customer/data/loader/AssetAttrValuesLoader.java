/*
 * Attaches loaded asset attribute values to the asset objects held in a customer's data container,
 * with one public method for each value kind: bearing, boolean, double, float, int, Opc,
 * periodicity and text. Each public method first calls its private helper, which regroups the flat
 * input into a map from asset id to that asset's values. It then walks the customer's
 * AssetReadable map and afterwards its AssetDataReader map. For each asset it calls the matching
 * init method and then hands over that asset's group when one exists. The eight method pairs
 * differ only in the value type and in the init and set methods they call.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearing;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearingAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBoolean;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBooleanAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDouble;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDoubleAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloat;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloatAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueInt;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueIntAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpc;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpcAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicity;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicityAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueText;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueTextAbs;
import com.lordalio.sysitems.customer.Customer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds only static methods and keeps no state of its own; everything it changes is reached
 * through the Customer argument.
 */
public class AssetAttrValuesLoader {
    /**
     * The customer, its data manager and its container are dereferenced without checks, so a null
     * at any link throws NullPointerException before any asset is touched.
     */
    public static void setAssetAttrValueBearing(Customer customer, Map<Integer, AssetAttrValueBearing> id2AssetAttrValueBearing){
        // Grouping is done once up front, so each asset below costs one hash lookup rather than a
        // scan of all input values.
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueBearingAbs>> assetId2AssetAttrValueBearing = getAssetId2AssetAttrValueBearing(id2AssetAttrValueBearing);

        // The container's own map is updated in place and nothing is returned.
        Map<Integer, AssetReadable> assetId2AssetReadable = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
        for (AssetReadable ar:assetId2AssetReadable.values()){
            // init runs for every asset, including assets with no bearing values, so it reaches
            // every entry whether or not a set call follows.
            ar.initBearingAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueBearingAbs> id2AttrValue = assetId2AssetAttrValueBearing.get(ar.getAssetId());
            // A null group means no input value named this asset id, so the asset keeps only what
            // init gave it.
            if(id2AttrValue!=null){
                ar.setBearingAttrValueList(id2AttrValue);
            }
            // Map.replace stores a value only when the asset id is already a key, so it never adds
            // entries to the map being iterated.
            assetId2AssetReadable.replace(ar.getAssetId(),ar);
        }

        // This map is processed after the readable map. An asset id found in both maps gets the
        // same grouped map instance in each.
        Map<Integer, AssetDataReader> assetId2AssetDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        for (AssetDataReader adr:assetId2AssetDataReader.values()){
            adr.initBearingAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueBearingAbs> id2AttrValue = assetId2AssetAttrValueBearing.get(adr.getAssetId());
            if(id2AttrValue!=null){
                adr.setBearingAttrValueList(id2AttrValue);
            }
            assetId2AssetDataReader.replace(adr.getAssetId(),adr);
        }

    }

    /**
     * Builds asset id to (value id to value). The input map's keys are ignored in favour of each
     * value's own getAssetId and getId. Example: values with ids 5 and 6 on asset 1 and id 7 on
     * asset 2 give {1:{5,6}, 2:{7}}. An empty input gives an empty map.
     */
    private static Map<Integer, ConcurrentMap<Integer, AssetAttrValueBearingAbs>> getAssetId2AssetAttrValueBearing(Map<Integer, AssetAttrValueBearing> id2AssetAttrValueBearing){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueBearingAbs>> assetId2AssetAttrValueBearing= new HashMap<>();
        for(AssetAttrValueBearing av : id2AssetAttrValueBearing.values()){
            // Looks up the group for this value's asset, creating and registering it on first
            // sight; the effect is the same as computeIfAbsent.
            ConcurrentMap<Integer, AssetAttrValueBearingAbs> attrValues = assetId2AssetAttrValueBearing.get(av.getAssetId());
            if(attrValues==null){
                attrValues= new ConcurrentHashMap<>();
                assetId2AssetAttrValueBearing.put(av.getAssetId(), attrValues);
            }
            // If two values on one asset share an id, they collapse to one entry, and the later
            // one in the input's iteration order wins. A null id throws NullPointerException,
            // because ConcurrentHashMap rejects null keys.
            attrValues.put(av.getId(),av);
        }
        return assetId2AssetAttrValueBearing;
    }


    /**
     * Boolean counterpart of the bearing loader: it groups the values by asset and pushes them to
     * both container maps, readable map first and data-reader map second.
     */
    public static void setAssetAttrValueBoolean(Customer customer, Map<Integer, AssetAttrValueBoolean> id2AssetAttrValueBoolean){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueBooleanAbs>> assetId2AssetAttrValueBoolean = getAssetId2AssetAttrValueBoolean(id2AssetAttrValueBoolean);

        Map<Integer, AssetReadable> assetId2AssetReadable = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
        for (AssetReadable ar:assetId2AssetReadable.values()){
            ar.initBooleanAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueBooleanAbs> id2AttrValue = assetId2AssetAttrValueBoolean.get(ar.getAssetId());
            // For an asset id with no boolean values the set call is skipped, so only
            // initBooleanAttrValueList touches that asset.
            if(id2AttrValue!=null){
                ar.setBooleanAttrValueList(id2AttrValue);
            }
            assetId2AssetReadable.replace(ar.getAssetId(),ar);
        }

        Map<Integer, AssetDataReader> assetId2AssetDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        for (AssetDataReader adr:assetId2AssetDataReader.values()){
            adr.initBooleanAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueBooleanAbs> id2AttrValue = assetId2AssetAttrValueBoolean.get(adr.getAssetId());
            if(id2AttrValue!=null){
                adr.setBooleanAttrValueList(id2AttrValue);
            }
            assetId2AssetDataReader.replace(adr.getAssetId(),adr);
        }

    }

    /**
     * Each AssetAttrValueBoolean is stored under its AssetAttrValueBooleanAbs type. The outer map
     * is a plain HashMap because only setAssetAttrValueBoolean reads it, within the same call.
     */
    private static Map<Integer, ConcurrentMap<Integer, AssetAttrValueBooleanAbs>> getAssetId2AssetAttrValueBoolean(Map<Integer, AssetAttrValueBoolean> id2AssetAttrValueBoolean){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueBooleanAbs>> assetId2AssetAttrValueBoolean= new HashMap<>();
        for(AssetAttrValueBoolean av : id2AssetAttrValueBoolean.values()){
            ConcurrentMap<Integer, AssetAttrValueBooleanAbs> attrValues = assetId2AssetAttrValueBoolean.get(av.getAssetId());
            if(attrValues==null){
                attrValues= new ConcurrentHashMap<>();
                assetId2AssetAttrValueBoolean.put(av.getAssetId(), attrValues);
            }
            attrValues.put(av.getId(),av);
        }
        return assetId2AssetAttrValueBoolean;
    }


    /**
     * Double counterpart. An empty input map still runs initDoubleAttrValueList on every asset in
     * both maps, because init comes before the lookup.
     */
    public static void setAssetAttrValueDouble(Customer customer, Map<Integer, AssetAttrValueDouble> id2AssetAttrValueDouble){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueDoubleAbs>> assetId2AssetAttrValueDouble = getAssetId2AssetAttrValueDouble(id2AssetAttrValueDouble);

        Map<Integer, AssetReadable> assetId2AssetReadable = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
        for (AssetReadable ar:assetId2AssetReadable.values()){
            ar.initDoubleAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueDoubleAbs> id2AttrValue = assetId2AssetAttrValueDouble.get(ar.getAssetId());
            if(id2AttrValue!=null){
                ar.setDoubleAttrValueList(id2AttrValue);
            }
            assetId2AssetReadable.replace(ar.getAssetId(),ar);
        }

        // An asset found only in the data-reader map is still matched here, because the lookup
        // uses the asset id alone.
        Map<Integer, AssetDataReader> assetId2AssetDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        for (AssetDataReader adr:assetId2AssetDataReader.values()){
            adr.initDoubleAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueDoubleAbs> id2AttrValue = assetId2AssetAttrValueDouble.get(adr.getAssetId());
            if(id2AttrValue!=null){
                adr.setDoubleAttrValueList(id2AttrValue);
            }
            assetId2AssetDataReader.replace(adr.getAssetId(),adr);
        }

    }

    /**
     * Example: an empty input returns an empty HashMap, so every get in setAssetAttrValueDouble
     * returns null and no set call runs.
     */
    private static Map<Integer, ConcurrentMap<Integer, AssetAttrValueDoubleAbs>> getAssetId2AssetAttrValueDouble(Map<Integer, AssetAttrValueDouble> id2AssetAttrValueDouble){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueDoubleAbs>> assetId2AssetAttrValueDouble= new HashMap<>();
        for(AssetAttrValueDouble av : id2AssetAttrValueDouble.values()){
            ConcurrentMap<Integer, AssetAttrValueDoubleAbs> attrValues = assetId2AssetAttrValueDouble.get(av.getAssetId());
            if(attrValues==null){
                attrValues= new ConcurrentHashMap<>();
                assetId2AssetAttrValueDouble.put(av.getAssetId(), attrValues);
            }
            attrValues.put(av.getId(),av);
        }
        return assetId2AssetAttrValueDouble;
    }

    /**
     * Float counterpart. Grouping finishes before either container map is read, so an exception
     * while grouping leaves both maps and their assets untouched.
     */
    public static void setAssetAttrValueFloat(Customer customer, Map<Integer, AssetAttrValueFloat> id2AssetAttrValueFloat){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueFloatAbs>> assetId2AssetAttrValueFloat = getAssetId2AssetAttrValueFloat(id2AssetAttrValueFloat);

        Map<Integer, AssetReadable> assetId2AssetReadable = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
        for (AssetReadable ar:assetId2AssetReadable.values()){
            ar.initFloatAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueFloatAbs> id2AttrValue = assetId2AssetAttrValueFloat.get(ar.getAssetId());
            if(id2AttrValue!=null){
                ar.setFloatAttrValueList(id2AttrValue);
            }
            assetId2AssetReadable.replace(ar.getAssetId(),ar);
        }

        Map<Integer, AssetDataReader> assetId2AssetDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        for (AssetDataReader adr:assetId2AssetDataReader.values()){
            adr.initFloatAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueFloatAbs> id2AttrValue = assetId2AssetAttrValueFloat.get(adr.getAssetId());
            // Only assets that appear in the grouped map receive a float list here; other assets
            // are left as initFloatAttrValueList made them.
            if(id2AttrValue!=null){
                adr.setFloatAttrValueList(id2AttrValue);
            }
            assetId2AssetDataReader.replace(adr.getAssetId(),adr);
        }

    }

    /**
     * Groups are keyed by each value's getAssetId. Values naming an asset id that is in neither
     * container map are grouped but never handed to any asset.
     */
    private static Map<Integer, ConcurrentMap<Integer, AssetAttrValueFloatAbs>> getAssetId2AssetAttrValueFloat(Map<Integer, AssetAttrValueFloat> id2AssetAttrValueFloat){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueFloatAbs>> assetId2AssetAttrValueFloat= new HashMap<>();
        for(AssetAttrValueFloat av : id2AssetAttrValueFloat.values()){
            ConcurrentMap<Integer, AssetAttrValueFloatAbs> attrValues = assetId2AssetAttrValueFloat.get(av.getAssetId());
            if(attrValues==null){
                attrValues= new ConcurrentHashMap<>();
                assetId2AssetAttrValueFloat.put(av.getAssetId(), attrValues);
            }
            attrValues.put(av.getId(),av);
        }
        return assetId2AssetAttrValueFloat;
    }


    /**
     * Int counterpart, with the same two passes in the same order: readable map, then data-reader
     * map.
     */
    public static void setAssetAttrValueInt(Customer customer, Map<Integer, AssetAttrValueInt> id2AssetAttrValueInt){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueIntAbs>> assetId2AssetAttrValueInt = getAssetId2AssetAttrValueInt(id2AssetAttrValueInt);

        Map<Integer, AssetReadable> assetId2AssetReadable = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
        for (AssetReadable ar:assetId2AssetReadable.values()){
            ar.initIntAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueIntAbs> id2AttrValue = assetId2AssetAttrValueInt.get(ar.getAssetId());
            if(id2AttrValue!=null){
                ar.setIntAttrValueList(id2AttrValue);
            }
            assetId2AssetReadable.replace(ar.getAssetId(),ar);
        }

        // For an asset held in both maps, the readable entry receives its int group first and the
        // data-reader entry second.
        Map<Integer, AssetDataReader> assetId2AssetDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        for (AssetDataReader adr:assetId2AssetDataReader.values()){
            adr.initIntAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueIntAbs> id2AttrValue = assetId2AssetAttrValueInt.get(adr.getAssetId());
            if(id2AttrValue!=null){
                adr.setIntAttrValueList(id2AttrValue);
            }
            assetId2AssetDataReader.replace(adr.getAssetId(),adr);
        }

    }

    /**
     * Example: int values with ids 10 and 11, both on asset 3, give one inner map {10, 11} under
     * key 3. That same inner map is passed to both the readable and the data-reader entry for
     * asset 3.
     */
    private static Map<Integer, ConcurrentMap<Integer, AssetAttrValueIntAbs>> getAssetId2AssetAttrValueInt(Map<Integer, AssetAttrValueInt> id2AssetAttrValueInt){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueIntAbs>> assetId2AssetAttrValueInt= new HashMap<>();
        for(AssetAttrValueInt av : id2AssetAttrValueInt.values()){
            ConcurrentMap<Integer, AssetAttrValueIntAbs> attrValues = assetId2AssetAttrValueInt.get(av.getAssetId());
            if(attrValues==null){
                attrValues= new ConcurrentHashMap<>();
                assetId2AssetAttrValueInt.put(av.getAssetId(), attrValues);
            }
            attrValues.put(av.getId(),av);
        }
        return assetId2AssetAttrValueInt;
    }

    /**
     * Opc counterpart: each asset's Opc list goes through init and then an optional set, exactly
     * as for the other kinds.
     */
    public static void setAssetAttrValueOpc(Customer customer, Map<Integer, AssetAttrValueOpc> id2AssetAttrValueOpc){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueOpcAbs>> assetId2AssetAttrValueOpc = getAssetId2AssetAttrValueOpc(id2AssetAttrValueOpc);

        Map<Integer, AssetReadable> assetId2AssetReadable = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
        for (AssetReadable ar:assetId2AssetReadable.values()){
            ar.initOpcAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueOpcAbs> id2AttrValue = assetId2AssetAttrValueOpc.get(ar.getAssetId());
            // The null check keeps assets with no Opc values from being handed a null map.
            if(id2AttrValue!=null){
                ar.setOpcAttrValueList(id2AttrValue);
            }
            assetId2AssetReadable.replace(ar.getAssetId(),ar);
        }

        Map<Integer, AssetDataReader> assetId2AssetDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        for (AssetDataReader adr:assetId2AssetDataReader.values()){
            adr.initOpcAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueOpcAbs> id2AttrValue = assetId2AssetAttrValueOpc.get(adr.getAssetId());
            if(id2AttrValue!=null){
                adr.setOpcAttrValueList(id2AttrValue);
            }
            assetId2AssetDataReader.replace(adr.getAssetId(),adr);
        }

    }

    /**
     * The inner maps are ConcurrentHashMap instances because the asset setters take a
     * ConcurrentMap.
     */
    private static Map<Integer, ConcurrentMap<Integer, AssetAttrValueOpcAbs>> getAssetId2AssetAttrValueOpc(Map<Integer, AssetAttrValueOpc> id2AssetAttrValueOpc){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueOpcAbs>> assetId2AssetAttrValueOpc= new HashMap<>();
        for(AssetAttrValueOpc av : id2AssetAttrValueOpc.values()){
            ConcurrentMap<Integer, AssetAttrValueOpcAbs> attrValues = assetId2AssetAttrValueOpc.get(av.getAssetId());
            if(attrValues==null){
                attrValues= new ConcurrentHashMap<>();
                assetId2AssetAttrValueOpc.put(av.getAssetId(), attrValues);
            }
            attrValues.put(av.getId(),av);
        }
        return assetId2AssetAttrValueOpc;
    }

    /**
     * Periodicity counterpart. Calling it again with new input re-runs init on every asset and
     * hands over freshly built groups.
     */
    public static void setAssetAttrValuePeriodicity(Customer customer, Map<Integer, AssetAttrValuePeriodicity> id2AssetAttrValuePeriodicity){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValuePeriodicityAbs>> assetId2AssetAttrValuePeriodicity = getAssetId2AssetAttrValuePeriodicity(id2AssetAttrValuePeriodicity);

        Map<Integer, AssetReadable> assetId2AssetReadable = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
        for (AssetReadable ar:assetId2AssetReadable.values()){
            ar.initPeriodicityAttrValueList();
            ConcurrentMap<Integer, AssetAttrValuePeriodicityAbs> id2AttrValue = assetId2AssetAttrValuePeriodicity.get(ar.getAssetId());
            if(id2AttrValue!=null){
                ar.setPeriodicityAttrValueList(id2AttrValue);
            }
            // Writes back under the asset's own id; an asset whose id is not a key of the map
            // leaves the map unchanged.
            assetId2AssetReadable.replace(ar.getAssetId(),ar);
        }

        Map<Integer, AssetDataReader> assetId2AssetDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        for (AssetDataReader adr:assetId2AssetDataReader.values()){
            adr.initPeriodicityAttrValueList();
            ConcurrentMap<Integer, AssetAttrValuePeriodicityAbs> id2AttrValue = assetId2AssetAttrValuePeriodicity.get(adr.getAssetId());
            if(id2AttrValue!=null){
                adr.setPeriodicityAttrValueList(id2AttrValue);
            }
            assetId2AssetDataReader.replace(adr.getAssetId(),adr);
        }

    }

    /**
     * Each call builds fresh group maps, so groups from an earlier call are not reused or merged.
     */
    private static Map<Integer, ConcurrentMap<Integer, AssetAttrValuePeriodicityAbs>> getAssetId2AssetAttrValuePeriodicity(Map<Integer, AssetAttrValuePeriodicity> id2AssetAttrValuePeriodicity){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValuePeriodicityAbs>> assetId2AssetAttrValuePeriodicity= new HashMap<>();
        for(AssetAttrValuePeriodicity av : id2AssetAttrValuePeriodicity.values()){
            ConcurrentMap<Integer, AssetAttrValuePeriodicityAbs> attrValues = assetId2AssetAttrValuePeriodicity.get(av.getAssetId());
            if(attrValues==null){
                attrValues= new ConcurrentHashMap<>();
                assetId2AssetAttrValuePeriodicity.put(av.getAssetId(), attrValues);
            }
            attrValues.put(av.getId(),av);
        }
        return assetId2AssetAttrValuePeriodicity;
    }

    /**
     * Text counterpart and the last of the eight loaders, following the same group, init and set
     * sequence on both container maps.
     */
    public static void setAssetAttrValueText(Customer customer, Map<Integer, AssetAttrValueText> id2AssetAttrValueText){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueTextAbs>> assetId2AssetAttrValueText = getAssetId2AssetAttrValueText(id2AssetAttrValueText);

        Map<Integer, AssetReadable> assetId2AssetReadable = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
        for (AssetReadable ar:assetId2AssetReadable.values()){
            ar.initTextAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueTextAbs> id2AttrValue = assetId2AssetAttrValueText.get(ar.getAssetId());
            if(id2AttrValue!=null){
                ar.setTextAttrValueList(id2AttrValue);
            }
            assetId2AssetReadable.replace(ar.getAssetId(),ar);
        }

        Map<Integer, AssetDataReader> assetId2AssetDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        for (AssetDataReader adr:assetId2AssetDataReader.values()){
            adr.initTextAttrValueList();
            ConcurrentMap<Integer, AssetAttrValueTextAbs> id2AttrValue = assetId2AssetAttrValueText.get(adr.getAssetId());
            // The group passed here is the same instance that the readable pass above received for
            // this asset id.
            if(id2AttrValue!=null){
                adr.setTextAttrValueList(id2AttrValue);
            }
            assetId2AssetDataReader.replace(adr.getAssetId(),adr);
        }

    }

    private static Map<Integer, ConcurrentMap<Integer, AssetAttrValueTextAbs>> getAssetId2AssetAttrValueText(Map<Integer, AssetAttrValueText> id2AssetAttrValueText){
        Map<Integer, ConcurrentMap<Integer, AssetAttrValueTextAbs>> assetId2AssetAttrValueText= new HashMap<>();
        for(AssetAttrValueText av : id2AssetAttrValueText.values()){
            ConcurrentMap<Integer, AssetAttrValueTextAbs> attrValues = assetId2AssetAttrValueText.get(av.getAssetId());
            if(attrValues==null){
                attrValues= new ConcurrentHashMap<>();
                assetId2AssetAttrValueText.put(av.getAssetId(), attrValues);
            }
            // Keyed by value id within the asset, so the order of the text values in the input is
            // not kept.
            attrValues.put(av.getId(),av);
        }
        return assetId2AssetAttrValueText;
    }
}
