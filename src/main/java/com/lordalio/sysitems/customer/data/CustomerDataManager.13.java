package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.Asset;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetDataReaderType;
import com.lordalio.sysitems.asset.AssetGroup;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensor;
import com.lordalio.sysitems.asset.attribute.AssetClassAttrAbs;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttrDet;
import com.lordalio.sysitems.asset.attribute.AssetClassPeriodicityAttr;
import com.lordalio.sysitems.basic.BaseSysItem;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Keeps the database and the shared maps of CustomerDataContainer in step. Every write goes to
 * CustomerDBManager first, and the maps are touched only when that call succeeds. A failed
 * database call leaves the maps as they were and returns null or false. Map writes take an IMap
 * lock on the key being written.
 */
public class CustomerDataManager  extends BaseSysItem implements Serializable {
    private CustomerDataContainer customerDataContainer;
    private CustomerDBManager customerDBManager;


    public JSONObject updateAssetClassPeriodicityAttr(
            int id,
            int assetClassId,
            int periodicityTypeId,
            String assetClassPeriodicityAttrName,
            boolean assetClassPeriodicityAttrMandatory,
            int assetClassPeriodicityAttrSortOrderParam
    )
    {
        int assetClassPeriodicityAttrSortOrder = assetClassPeriodicityAttrSortOrderParam;
        // A sort order of 0 means "not given", and calcAssetClassAttrSortOrder derives one from
        // the class. The class is looked up by the assetClassId passed in, so a move to another
        // class takes its order from the new class.
        if(assetClassPeriodicityAttrSortOrder == 0) {
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassPeriodicityAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        if(customerDBManager.updateAssetClassPeriodicityAttr(
                id,
                assetClassId,
                periodicityTypeId,
                assetClassPeriodicityAttrName,
                assetClassPeriodicityAttrMandatory,
                assetClassPeriodicityAttrSortOrder
        ))
        {
            int lockId = id;
            Map<Integer, AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap = customerDataContainer.getAssetClassPeriodicityAttrMap();
            AssetClassPeriodicityAttr assetClassPeriodicityAttr = assetClassPeriodicityAttrMap.get(id);
            // The setters change only the object read from the map. The replace below is what
            // writes those changes back to the map.
            assetClassPeriodicityAttr.setAssetClass(assetClassId);
            assetClassPeriodicityAttr.setPeriodicityType(periodicityTypeId);
            assetClassPeriodicityAttr.setName(assetClassPeriodicityAttrName);
            assetClassPeriodicityAttr.setMandatory(assetClassPeriodicityAttrMandatory);
            assetClassPeriodicityAttr.setSortOrder(assetClassPeriodicityAttrSortOrder);
            try {
                ((IMap) assetClassPeriodicityAttrMap).lock(lockId);
                // replace writes only if the key is already present. An id that is not yet cached
                // is not added here.
                assetClassPeriodicityAttrMap.replace(assetClassPeriodicityAttr.getId(),assetClassPeriodicityAttr);
            } finally {
                ((IMap) assetClassPeriodicityAttrMap).unlock(lockId);
            }
            // The JSON comes from the mutated cached object, so it shows the derived sort order,
            // not the raw parameter.
            return assetClassPeriodicityAttr.toJson();
        }
        return null;
    }

    public boolean removeAssetClassPeriodicityAttr(int id)
    {
        if(customerDBManager.removeAssetClassPeriodicityAttr(id)) {
            int lockId = id;
            Map<Integer, AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap = customerDataContainer.getAssetClassPeriodicityAttrMap();
            AssetClassPeriodicityAttr assetClassPeriodicityAttr = assetClassPeriodicityAttrMap.get(id);

            // The owning class id is read before the entry is removed. The attribute is the only
            // link back to the class whose id list must shrink.
            int assetClassId = assetClassPeriodicityAttr.getAssetClass();
            try {
                ((IMap) assetClassPeriodicityAttrMap).lock(lockId);
                // The two-argument remove deletes the entry only if it still equals the object
                // read above. If the entry was replaced in between, it stays in the map.
                assetClassPeriodicityAttrMap.remove(
                        assetClassPeriodicityAttr.getId(),
                        assetClassPeriodicityAttr
                );
            } finally {
                ((IMap) assetClassPeriodicityAttrMap).unlock(lockId);
            }
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // The class keeps its own list of periodicity attribute ids. The id is dropped from
            // that list and the class is written back, so the list no longer names the removed
            // attribute.
            assetClass.getPeriodicityAttrIdList().remove(Integer.valueOf(assetClassPeriodicityAttr.getId()));
            lockId = assetClass.getId();
            try {
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(),assetClass);
            } finally {
                ((IMap) assetClassMap).unlock(lockId);
            }

            return true;
        }
        else{
            return false;
        }
    }

    public JSONObject insertAssetClassOpcAttr(
            int assetClassId,
            String assetClassOpcAttrName,
            boolean assetClassOpcAttrMandatory,
            int assetClassOpcAttrSortOrderParam
    )
    {
        Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        AssetClass assetClass = assetClassMap.get(assetClassId);
        int assetClassOpcAttrSortOrder = assetClassOpcAttrSortOrderParam;
        // Same rule as in the update methods: 0 asks calcAssetClassAttrSortOrder for an order. Any
        // other value is stored unchanged.
        if(assetClassOpcAttrSortOrder == 0){ assetClassOpcAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);}
        AssetClassOpcAttr assetClassOpcAttr = customerDBManager.insertAssetClassOpcAttr(
                assetClassId,
                assetClassOpcAttrName,
                assetClassOpcAttrMandatory,
                assetClassOpcAttrSortOrder
        );
        if(assetClassOpcAttr != null){
            int lockId = assetClassOpcAttr.getId();
            Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap = customerDataContainer.getAssetClassOpcAttrMap();
            try {
                ((IMap) assetClassOpcAttrMap).lock(lockId);
                // The new attribute is put into its own map before its id is added to the class.
                // When the class lists the id, the entry already exists.
                assetClassOpcAttrMap.put(
                        assetClassOpcAttr.getId(),
                        assetClassOpcAttr
                );
            } finally {
                ((IMap) assetClassOpcAttrMap).unlock(lockId);
            }

            // The class object was read before the database insert. Its id list is extended here
            // and the class is written back with replace.
            assetClass.getOpcAttrIdList().add(assetClassOpcAttr.getId());
            lockId = assetClass.getId();
            try {
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(),assetClass);
            } finally {
                ((IMap) assetClassMap).unlock(lockId);
            }
            return assetClassOpcAttr.toJson();
        }
        return null;
    }

    public JSONObject updateAssetClassOpcAttr(
            int id,
            int assetClassId,
            String assetClassOpcAttrName,
            boolean assetClassOpcAttrMandatory,
            int assetClassOpcAttrSortOrderParam
    )
    {
        int assetClassOpcAttrSortOrder = assetClassOpcAttrSortOrderParam;
        if(assetClassOpcAttrSortOrder == 0) {
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassOpcAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        // Only the attribute entry is rewritten. The id lists on the old and new class are left as
        // they are.
        if(customerDBManager.updateAssetClassOpcAttr(
                id,
                assetClassId,
                assetClassOpcAttrName,
                assetClassOpcAttrMandatory,
                assetClassOpcAttrSortOrder
        ))
        {
            int lockId = id;
            Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap = customerDataContainer.getAssetClassOpcAttrMap();
            AssetClassOpcAttr assetClassOpcAttr = assetClassOpcAttrMap.get(id);
            assetClassOpcAttr.setAssetClass(assetClassId);
            assetClassOpcAttr.setName(assetClassOpcAttrName);
            assetClassOpcAttr.setMandatory(assetClassOpcAttrMandatory);
            assetClassOpcAttr.setSortOrder(assetClassOpcAttrSortOrder);
            try {
                ((IMap) assetClassOpcAttrMap).lock(lockId);
                assetClassOpcAttrMap.replace(assetClassOpcAttr.getId(),assetClassOpcAttr);
            } finally {
                ((IMap) assetClassOpcAttrMap).unlock(lockId);
            }
            return assetClassOpcAttr.toJson();
        }
        return null;
    }

    public boolean removeAssetClassOpcAttr(int id)
    {
        if(customerDBManager.removeAssetClassOpcAttr(id)) {
            int lockId = id;
            Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap = customerDataContainer.getAssetClassOpcAttrMap();
            AssetClassOpcAttr assetClassOpcAttr = assetClassOpcAttrMap.get(id);

            int assetClassId = assetClassOpcAttr.getAssetClass();
            try {
                ((IMap) assetClassOpcAttrMap).lock(lockId);
                // Same conditional remove as for periodicity attributes: the entry is deleted only
                // if it still equals the fetched object.
                assetClassOpcAttrMap.remove(
                        assetClassOpcAttr.getId(),
                        assetClassOpcAttr
                );
            } finally {
                ((IMap) assetClassOpcAttrMap).unlock(lockId);
            }
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // Integer.valueOf makes this remove(Object) rather than remove(int index). A plain int
            // would remove by position.
            assetClass.getOpcAttrIdList().remove(Integer.valueOf(assetClassOpcAttr.getId()));
            lockId = assetClass.getId();
            try {
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(),assetClass);
            } finally {
                ((IMap) assetClassMap).unlock(lockId);
            }
            return true;
        }
        else{
            return false;
        }
    }

    public JSONObject insertAssetClassOpcAttrDet(
            int assetClassOpcAttrId,
            String opcText
    )
    {

        AssetClassOpcAttrDet assetClassOpcAttrDet = customerDBManager.insertAssetClassOpcAttrDet(
                assetClassOpcAttrId,
                opcText
        );
        if(assetClassOpcAttrDet != null){
            int lockId = assetClassOpcAttrDet.getId();
            Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap = customerDataContainer.getAssetClassOpcAttrDetMap();
            try {
                ((IMap) assetClassOpcAttrDetMap).lock(lockId);
                assetClassOpcAttrDetMap.put(
                        assetClassOpcAttrDet.getId(),
                        assetClassOpcAttrDet
                );
            } finally {
                ((IMap) assetClassOpcAttrDetMap).unlock(lockId);
            }

            Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap = customerDataContainer.getAssetClassOpcAttrMap();
            AssetClassOpcAttr assetClassOpcAttr = customerDataContainer.getAssetClassOpcAttrMap().get(assetClassOpcAttrId);
            // The detail id is added to the parent OPC attribute only after the detail itself is
            // in the detail map.
            assetClassOpcAttr.getOpcAttrDetIdList().add(assetClassOpcAttrDet.getId());
            lockId = assetClassOpcAttr.getId();
            try {
                ((IMap) assetClassOpcAttrMap).lock(lockId);
                assetClassOpcAttrMap.replace(assetClassOpcAttr.getId(),assetClassOpcAttr);
            } finally {
                ((IMap) assetClassOpcAttrMap).unlock(lockId);
            }
            return assetClassOpcAttrDet.toJson();
        }
        return null;
    }

    public JSONObject updateAssetClassOpcAttrDet(
            int id,
            int assetClassOpcAttrId,
            String opcText
    )
    {
        // The detail may be moved to another OPC attribute here. Only the detail entry is
        // rewritten, and the id lists on the old and new OPC attributes are left as they are.
        if(customerDBManager.updateAssetClassOpcAttrDet(
                id,
                assetClassOpcAttrId,
                opcText
        ))
        {
            int lockId = id;
            Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap = customerDataContainer.getAssetClassOpcAttrDetMap();
            AssetClassOpcAttrDet assetClassOpcAttrDet = assetClassOpcAttrDetMap.get(id);
            assetClassOpcAttrDet.setAssetClassOpcAttr(assetClassOpcAttrId);
            assetClassOpcAttrDet.setOpcText(opcText);
            try {
                ((IMap) assetClassOpcAttrDetMap).lock(lockId);
                assetClassOpcAttrDetMap.replace(assetClassOpcAttrDet.getId(),assetClassOpcAttrDet);
            } finally {
                ((IMap) assetClassOpcAttrDetMap).unlock(lockId);
            }
            return assetClassOpcAttrDet.toJson();
        }
        return null;
    }

    public boolean removeAssetClassOpcAttrDet(int id)
    {
        if(customerDBManager.removeAssetClassOpcAttrDet(id)) {
            int lockId = id;
            Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap = customerDataContainer.getAssetClassOpcAttrDetMap();
            AssetClassOpcAttrDet assetClassOpcAttrDet = assetClassOpcAttrDetMap.get(id);

            // The parent OPC attribute id is taken before removal, so the detail can still be
            // removed from that attribute's detail id list.
            int assetClassOpcAttrId = assetClassOpcAttrDet.getAssetClassOpcAttr();
            try {
                ((IMap) assetClassOpcAttrDetMap).lock(lockId);
                // This remove has a single argument and deletes the key whatever its current value
                // is.
                assetClassOpcAttrDetMap.remove(
                        assetClassOpcAttrDet.getId()
                );
            } finally {
                ((IMap) assetClassOpcAttrDetMap).unlock(lockId);
            }
            Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap = customerDataContainer.getAssetClassOpcAttrMap();
            AssetClassOpcAttr assetClassOpcAttr = assetClassOpcAttrMap.get(assetClassOpcAttrId);
            assetClassOpcAttr.getOpcAttrDetIdList().remove(Integer.valueOf(assetClassOpcAttrDet.getId()));
            lockId = assetClassOpcAttr.getId();
            try {
                ((IMap) assetClassOpcAttrMap).lock(lockId);
                assetClassOpcAttrMap.replace(assetClassOpcAttr.getId(),assetClassOpcAttr);
            } finally {
                ((IMap) assetClassOpcAttrMap).unlock(lockId);
            }
            return true;
        }
        else{
            return false;
        }
    }

    public JSONArray getAssetSensorListByAssetDataReaderTypeId(int assetDataReaderTypeId)
    {
        // An unknown reader type gives an empty array rather than null.
        AssetDataReaderType adrt = getAssetDataReaderTypeById(assetDataReaderTypeId);
        List<AssetSensor> assetSensors = new ArrayList<>();
        if(adrt != null){
            Map<Integer,AssetSensor> assetSensorMap = customerDataContainer.getAssetSensorMap();
            AssetSensor as;
            // Sensor ids with no entry in the sensor map are skipped, so the array can be shorter
            // than the id list.
            for(Integer assetSensorId: adrt.getAssetSensorIdList())
            {
                as = assetSensorMap.get(assetSensorId);
                if(as != null){
                    assetSensors.add(as);
                }
            }
            // The order comes from AssetSensor's natural ordering, not from the order of the id
            // list.
            Collections.sort(assetSensors);
        }
        JSONArray array = new JSONArray();
        for(AssetSensor assetSensor: assetSensors){
            // Each sensor is rendered with toJsonName, which receives the sensor model map.
            array.add(assetSensor.toJsonName(
                    customerDataContainer.getAssetSensorModelMap()
            ));
        }
        return array;
    }

    public JSONArray getAttrListByAssetClassId(int assetClassId){
        AssetClass assetClass = getAssetClassById(assetClassId);
        // Every attribute map is passed in, so the class can resolve each kind of attribute id it
        // holds, including OPC details.
        return assetClass.getAttrList(
                customerDataContainer.getAssetClassBearingAttrMap(),
                customerDataContainer.getAssetClassBooleanAttrMap(),
                customerDataContainer.getAssetClassDoubleAttrMap(),
                customerDataContainer.getAssetClassFloatAttrMap(),
                customerDataContainer.getAssetClassIntAttrMap(),
                customerDataContainer.getAssetClassOpcAttrMap(),
                customerDataContainer.getAssetClassOpcAttrDetMap(),
                customerDataContainer.getAssetClassPeriodicityAttrMap(),
                customerDataContainer.getAssetClassTextAttrMap()
        );
    }

    public JSONArray getAssetAttrTypesJSon()
    {
        JSONArray array = new JSONArray();
        // Each type is wrapped in single quotes inside the string itself. The array holds quoted
        // names in this fixed order, not bare enum values.
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.INT+"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.DOUBLE+"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.BEARING+"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.FLOAT+"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.BOOLEAN+"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.OPTION +"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.PERIODICITY +"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.TEXT +"'");
        return array;
    }

    public boolean removeAssetGroup(int id)
    {
        if(customerDBManager.removeAssetGroup(id)) {
            int lockId = id;
            Map<Integer, AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
            AssetGroup assetGroup = assetGroupMap.get(id);
            // A parent id of 0 means a top-level group, which has no child list to update. A
            // parent id missing from the map is also skipped.
            int assetGroupParentId = assetGroup.getParentGroup();
            if(assetGroupParentId != 0){
                AssetGroup parent = assetGroupMap.get(assetGroupParentId);
                if(parent != null){
                    parent.removeAssetGroupId(id);
                    lockId = assetGroupParentId;
                    try {
                        ((IMap) assetGroupMap).lock(lockId);
                        assetGroupMap.replace(parent.getId(),parent);
                    } finally {
                        ((IMap) assetGroupMap).unlock(lockId);
                    }
                }
            }
            try {
                ((IMap) assetGroupMap).lock(lockId);
                assetGroupMap.remove(
                        assetGroup.getId()
                );
            } finally {
                ((IMap) assetGroupMap).unlock(lockId);
            }
            return true;
        }
        else{
            return false;
        }
    }

    public JSONObject insertAssetGroup(
            String assetGroupName,
            int assetGroupParentId
    )
    {
        AssetGroup assetGroup = customerDBManager.insertAssetGroup(
                assetGroupName,
                assetGroupParentId
        );
        if(assetGroup != null) {
            int lockId = assetGroup.getId();
            Map<Integer, AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
            try {
                ((IMap) assetGroupMap).lock(lockId);
                assetGroupMap.put(
                        assetGroup.getId(),
                        assetGroup
                );
            } finally {
                ((IMap) assetGroupMap).unlock(lockId);
            }
            // The new group is linked to its parent only for a non-zero parent id that is present
            // in the map. Otherwise the group is cached but no child list names it.
            if(assetGroupParentId != 0){
                AssetGroup agParent = assetGroupMap.get(assetGroupParentId);
                if(agParent != null){
                    agParent.addAssetGroupId(assetGroup.getId());
                    lockId = agParent.getId();
                    try {
                        ((IMap) assetGroupMap).lock(lockId);
                        // The parent is written back with put rather than replace, so the entry is
                        // written whether or not the key is still there.
                        assetGroupMap.put(
                                agParent.getId(),
                                agParent
                        );
                    } finally {
                        ((IMap) assetGroupMap).unlock(lockId);
                    }

                }
            }
            return assetGroup.toJson();
        }
        else{
            return null;
        }
    }

    public JSONObject updateAssetGroup(
            int id,
            String assetGroupName,
            int assetGroupParentId
    )
    {
        if(customerDBManager.updateAssetGroup(
                id,
                assetGroupName,
                assetGroupParentId
        ))
        {
            int lockId = id;
            Map<Integer, AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
            AssetGroup assetGroup = assetGroupMap.get(id);
            assetGroup.setName(assetGroupName);

            // The old parent must be read before setParentGroup overwrites it. Without it, the
            // group could not be removed from the old parent's child list.
            int oldParentId = assetGroup.getParentGroup();
            assetGroup.setParentGroup(assetGroupParentId);
            try {
                ((IMap) assetGroupMap).lock(lockId);
                assetGroupMap.replace(assetGroup.getId(),assetGroup);
            } finally {
                ((IMap) assetGroupMap).unlock(lockId);
            }
            // Parent child lists change only when the parent id really changed. Otherwise the
            // group would be removed and re-added to the same parent. A parent id of 0 means no
            // parent and is skipped on either side. A parent id that is not in the map is also
            // skipped.
            if(oldParentId != assetGroupParentId){
                if(oldParentId != 0){
                    AssetGroup oldParent = assetGroupMap.get(oldParentId);
                    if(oldParent != null){
                        oldParent.removeAssetGroupId(id);
                        lockId = oldParentId;
                        try {
                            ((IMap) assetGroupMap).lock(lockId);
                            assetGroupMap.replace(oldParent.getId(),oldParent);
                        } finally {
                            ((IMap) assetGroupMap).unlock(lockId);
                        }
                    }
                }
                if(assetGroupParentId != 0) {
                    AssetGroup newParent = assetGroupMap.get(assetGroupParentId);
                    if (newParent != null) {
                        newParent.addAssetGroupId(id);
                        lockId = assetGroupParentId;
                        try {
                            ((IMap) assetGroupMap).lock(lockId);
                            assetGroupMap.replace(newParent.getId(), newParent);
                        } finally {
                            ((IMap) assetGroupMap).unlock(lockId);
                        }
                    }
                }
            }
            return assetGroup.toJson();
        }
        return null;
    }

    public JSONArray getAssetListByAssetGroupId(int assetGroupId)
    {
        Map<Integer,AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
        Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
        Map<Integer,AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
        AssetGroup assetGroup = assetGroupMap.get(assetGroupId);
        JSONArray array = new JSONArray();
        List<Asset> assets = new ArrayList<>();
        // An unknown group id gives an empty array. Ids found in neither map are skipped.
        if(assetGroup != null) {
            Asset a;
            for (Integer assetId : assetGroup.getAssetIdList()) {
                // The readable map is checked first. An id found there is never looked up in the
                // data reader map, so it is listed once, as a readable asset.
                a = assetReadableMap.get(assetId);
                if (a == null) { a = assetDataReaderMap.get(assetId); }
                if(a != null){ assets.add(a); }
            }
            // Readable and data reader assets are sorted together by Asset's natural order. They
            // are not grouped by kind.
            Collections.sort(assets);
            for(Asset a1: assets) {
                if( a1 instanceof AssetReadable) {array.add(((AssetReadable)a1).toJson());}
                else if( a1 instanceof AssetDataReader) {array.add(((AssetDataReader)a1).toJson());}
            }
        }
        return array;
    }

}
