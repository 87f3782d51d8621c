package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.asset.attribute.AssetClassBearingAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassBooleanAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassFloatAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassPeriodicityAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassTextAttr;
import com.lordalio.sysitems.basic.BaseSysItem;
import java.io.Serializable;
import java.util.Map;
import org.json.simple.JSONObject;

/**
 * Keeps the cached maps in customerDataContainer in step with the database. Every change goes
 * through customerDBManager first, and the maps are touched only when that call succeeds, so a
 * failed database write leaves the cache as it was.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable{
    
    /**
     * The maps taken from this container are cast to Hazelcast IMap for locking, so they must be
     * IMap instances or each write throws ClassCastException.
     */
    private CustomerDataContainer customerDataContainer;
    private CustomerDBManager customerDBManager;

    /**
     * Updates a bearing attribute in the database, then copies the new values onto the cached
     * entry. Returns its JSON, or null when the database update reports failure.
     */
    public JSONObject updateAssetClassBearingAttr(int id, int assetClassId, String assetClassBearingAttrName,
                                                    boolean assetClassBearingAttrMandatory, int assetClassBearingAttrSortOrderParam){
        
        // A sort order of 0 means none was given. Any other value, negative ones included, is used
        // as passed.
        int assetClassBearingAttrSortOrder = assetClassBearingAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassBearingAttrSortOrder == 0){
            // The sort order is derived from the asset class named by the new assetClassId, not
            // from the one the attribute belongs to now.
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassBearingAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        if (customerDBManager.updateAssetClassBearingAttr(id, assetClassId, assetClassBearingAttrName, assetClassBearingAttrMandatory, assetClassBearingAttrSortOrder) == true){
            // id must already be cached. Otherwise get returns null and the setters below throw
            // NullPointerException after the database row has changed.
            int lockId = id;
            // get the collection from the container
            Map<Integer, AssetClassBearingAttr> assetClassBearingAttrMap = customerDataContainer.getAssetClassBearingAttrMap();
            // fetch the object to be updated
            AssetClassBearingAttr assetClassBearingAttr = assetClassBearingAttrMap.get(id);
            // Only the attribute entry is rewritten. The id lists held by asset classes are left
            // as they are, even when assetClassId differs from the current one.
            assetClassBearingAttr.setAssetClass(assetClassId);
            assetClassBearingAttr.setName(assetClassBearingAttrName);
            assetClassBearingAttr.setMandatory(assetClassBearingAttrMandatory);
            assetClassBearingAttr.setSortOrder(assetClassBearingAttrSortOrder);
            // now update the collection in the container
            try{
                ((IMap) assetClassBearingAttrMap).lock(lockId);
                // replace stores the changed object back under its id and acts only when the key
                // is present. The lock is per key and is released in finally even if replace
                // throws.
                assetClassBearingAttrMap.replace(assetClassBearingAttr.getId(), assetClassBearingAttr);
            }
            finally{
                ((IMap) assetClassBearingAttrMap).unlock(lockId);
            }

            return assetClassBearingAttr.toJson();
        }
        
        return null;
    }
    
    
    /**
     * Deletes a bearing attribute from the database, drops it from the cache and removes its id
     * from the parent asset class's list. Returns false, with the cache untouched, when the
     * database delete fails.
     */
    public boolean removeAssetClassBearingAttr(int id){
        
        if (customerDBManager.removeAssetClassBearingAttr(id) == true){
            
            // Both the attribute and its parent asset class must be cached. A missing one yields
            // null and a NullPointerException after the database row is already gone.
            int lockId = id;
            
            // get the collection from the container
            Map<Integer, AssetClassBearingAttr> assetClassBearingAttrMap = customerDataContainer.getAssetClassBearingAttrMap();
            // fetch the object to be removed
            AssetClassBearingAttr assetClassBearingAttr = assetClassBearingAttrMap.get(id);
            //get the integer value of the parent asset class id
            int assetClassId = assetClassBearingAttr.getAssetClass();

            // remove the bearing attribute from the hazelcast IMap
            try{
                ((IMap) assetClassBearingAttrMap).lock(lockId);
                // The two-argument remove deletes the entry only while it still maps to a value
                // equal to the one just read.
                assetClassBearingAttrMap.remove(assetClassBearingAttr.getId(), assetClassBearingAttr);
            }
            finally{
                ((IMap) assetClassBearingAttrMap).unlock(lockId);
            }
            // next we need to remove the id of the given bearing attribute from the asset class parent
            // load the asset class
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            // fetch the object to be updated
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // now we can remove the id int value from the collection list
            assetClass.getBearingAttrIdList().remove(Integer.valueOf(assetClassBearingAttr.getId()));
            // now update the hazelcast IMap with the newly updated asset class
            lockId = assetClass.getId();
            // The boxed id above makes the list call remove(Object), not remove(int index). With
            // list [3, 7] and id 7, remove(7) would throw IndexOutOfBoundsException, while
            // remove(Integer.valueOf(7)) leaves [3]. Only the first occurrence is removed.
            try{
                ((IMap) assetClassMap).lock(lockId);
                // Until this replace, the cached parent still lists an id whose attribute entry is
                // gone. The attribute lock was released before this one is taken, so the two locks
                // are never held together.
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * Inserts a float attribute, caches it and appends its id to the parent asset class's float
     * list. Returns its JSON, or null when the database insert returns null.
     */
    public JSONObject insertAssetClassFloatAttr(int assetClassId, String assetClassFloatAttrName, boolean assetClassFloatAttrMandatory, int assetClassFloatAttrSortOrderParam){
        
        Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        // Fetched before the insert because it feeds the sort order and later receives the new id.
        // assetClassId must be cached: with a null asset class the list append below throws
        // NullPointerException after the row and the attribute entry are stored.
        AssetClass assetClass = assetClassMap.get(assetClassId);
        
        int assetClassFloatAttrSortOrder = assetClassFloatAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassFloatAttrSortOrder == 0){
            assetClassFloatAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        AssetClassFloatAttr assetClassFloatAttr = customerDBManager.insertAssetClassFloatAttr(assetClassId, assetClassFloatAttrName, assetClassFloatAttrMandatory, assetClassFloatAttrSortOrder);
        
        if (assetClassFloatAttr != null){
            
            int lockId = assetClassFloatAttr.getId();
            Map<Integer, AssetClassFloatAttr> assetClassFloatAttrMap = customerDataContainer.getAssetClassFloatAttrMap();
            // put the newly inserted asset class float attribute into the hazelcast IMap
            try{
                ((IMap) assetClassFloatAttrMap).lock(lockId);
                // put, not replace, because replace does nothing for a key that is not yet
                // present, and this id belongs to the object just inserted.
                assetClassFloatAttrMap.put(assetClassFloatAttr.getId(), assetClassFloatAttr);
            }
            finally{
                ((IMap) assetClassFloatAttrMap).unlock(lockId);
            }
            // now we need to add the id to the asset class parent float attribute list
            assetClass.getFloatAttrIdList().add(assetClassFloatAttr.getId());
            // The attribute entry is stored before the parent lists its id, so the cached parent
            // never refers to an id absent from the attribute map.
            lockId = assetClass.getId();
            try{
                ((IMap) assetClassMap).lock(lockId);
                // Writes the parent, with its extended id list, back under its own key. Its lock
                // is taken only after the attribute lock is released.
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            //return the asset class float attribute object as a JSON object
            return assetClassFloatAttr.toJson();
        }
        
        return null;
    }
    
        
    /**
     * Same flow as updateAssetClassBearingAttr, for float attributes. Returns null when the
     * database update fails.
     */
    public JSONObject updateAssetClassFloatAttr(int id, int assetClassId, String assetClassFloatAttrName,
                                                    boolean assetClassFloatAttrMandatory, int assetClassFloatAttrSortOrderParam){
        
        int assetClassFloatAttrSortOrder = assetClassFloatAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassFloatAttrSortOrder == 0){
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassFloatAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        if (customerDBManager.updateAssetClassFloatAttr(id, assetClassId, assetClassFloatAttrName, assetClassFloatAttrMandatory, assetClassFloatAttrSortOrder) == true){
            // id must already be in the float attribute map, or the setters below throw
            // NullPointerException.
            int lockId = id;
            // get the collection from the container
            Map<Integer, AssetClassFloatAttr> assetClassFloatAttrMap = customerDataContainer.getAssetClassFloatAttrMap();
            // fetch the object to be updated
            AssetClassFloatAttr assetClassFloatAttr = assetClassFloatAttrMap.get(id);
            assetClassFloatAttr.setAssetClass(assetClassId);
            assetClassFloatAttr.setName(assetClassFloatAttrName);
            assetClassFloatAttr.setMandatory(assetClassFloatAttrMandatory);
            assetClassFloatAttr.setSortOrder(assetClassFloatAttrSortOrder);
            // now update the collection in the container
            try{
                ((IMap) assetClassFloatAttrMap).lock(lockId);
                assetClassFloatAttrMap.replace(assetClassFloatAttr.getId(), assetClassFloatAttr);
            }
            finally{
                ((IMap) assetClassFloatAttrMap).unlock(lockId);
            }

            return assetClassFloatAttr.toJson();
        }
        
        return null;
    }
    
    
    
    /**
     * Same flow as removeAssetClassBearingAttr, for float attributes. The attribute and its parent
     * must both be cached.
     */
    public boolean removeAssetClassFloatAttr(int id){
        
        if (customerDBManager.removeAssetClassFloatAttr(id) == true){
            
            int lockId = id;
            
            // get the collection from the container
            Map<Integer, AssetClassFloatAttr> assetClassFloatAttrMap = customerDataContainer.getAssetClassFloatAttrMap();
            // fetch the object to be removed
            AssetClassFloatAttr assetClassFloatAttr = assetClassFloatAttrMap.get(id);
            //get the integer value of the parent asset class id
            int assetClassId = assetClassFloatAttr.getAssetClass();

            // remove the float attribute from the hazelcast IMap
            try{
                ((IMap) assetClassFloatAttrMap).lock(lockId);
                assetClassFloatAttrMap.remove(assetClassFloatAttr.getId(), assetClassFloatAttr);
            }
            finally{
                ((IMap) assetClassFloatAttrMap).unlock(lockId);
            }
            // next we need to remove the id of the given float attribute from the asset class parent
            // load the asset class
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            // fetch the object to be updated
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // now we can remove the id int value from the collection list
            assetClass.getFloatAttrIdList().remove(Integer.valueOf(assetClassFloatAttr.getId()));
            // now update the hazelcast IMap with the newly updated asset class
            lockId = assetClass.getId();
            // The boxed id above removes by value from the float id list, not by position.
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * Same flow as insertAssetClassFloatAttr, for boolean attributes. assetClassId must be cached
     * before the database insert runs.
     */
    public JSONObject insertAssetClassBooleanAttr(int assetClassId, String assetClassBooleanAttrName, boolean assetClassBooleanAttrMandatory, int assetClassBooleanAttrSortOrderParam){
        
        Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        AssetClass assetClass = assetClassMap.get(assetClassId);
        
        int assetClassBooleanAttrSortOrder = assetClassBooleanAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassBooleanAttrSortOrder == 0){
            assetClassBooleanAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        AssetClassBooleanAttr assetClassBooleanAttr = customerDBManager.insertAssetClassBooleanAttr(assetClassId, assetClassBooleanAttrName, assetClassBooleanAttrMandatory, assetClassBooleanAttrSortOrder);
        
        if (assetClassBooleanAttr != null){
            
            int lockId = assetClassBooleanAttr.getId();
            Map<Integer, AssetClassBooleanAttr> assetClassBooleanAttrMap = customerDataContainer.getAssetClassBooleanAttrMap();
            // put the newly inserted asset class boolean attribute into the hazelcast IMap
            try{
                ((IMap) assetClassBooleanAttrMap).lock(lockId);
                // put, because the freshly inserted id is not yet a key.
                assetClassBooleanAttrMap.put(assetClassBooleanAttr.getId(), assetClassBooleanAttr);
            }
            finally{
                ((IMap) assetClassBooleanAttrMap).unlock(lockId);
            }
            // now we need to add the id to the asset class parent boolean attribute list
            assetClass.getBooleanAttrIdList().add(assetClassBooleanAttr.getId());
            // The attribute entry is already stored, so the parent never lists a missing id.
            lockId = assetClass.getId();
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            //return the newly inserted asset class boolean attribute
            return assetClassBooleanAttr.toJson();
        }
        
        return null;
    }
    
    
    /**
     * Same flow as updateAssetClassBearingAttr, for boolean attributes. A sort order of 0 is
     * derived from the new assetClassId.
     */
    public JSONObject updateAssetClassBooleanAttr(int id, int assetClassId, String assetClassBooleanAttrName,
                                                    boolean assetClassBooleanAttrMandatory, int assetClassBooleanAttrSortOrderParam){
        
        int assetClassBooleanAttrSortOrder = assetClassBooleanAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassBooleanAttrSortOrder == 0){
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassBooleanAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        if (customerDBManager.updateAssetClassBooleanAttr(id, assetClassId, assetClassBooleanAttrName, assetClassBooleanAttrMandatory, assetClassBooleanAttrSortOrder) == true){
            // id must already be cached, or the setters below throw NullPointerException after the
            // database change.
            int lockId = id;
            // get the collection from the container
            Map<Integer, AssetClassBooleanAttr> assetClassBooleanAttrMap = customerDataContainer.getAssetClassBooleanAttrMap();
            // fetch the object to be updated
            AssetClassBooleanAttr assetClassBooleanAttr = assetClassBooleanAttrMap.get(id);
            assetClassBooleanAttr.setAssetClass(assetClassId);
            assetClassBooleanAttr.setName(assetClassBooleanAttrName);
            assetClassBooleanAttr.setMandatory(assetClassBooleanAttrMandatory);
            assetClassBooleanAttr.setSortOrder(assetClassBooleanAttrSortOrder);
            // now update the collection in the container
            try{
                ((IMap) assetClassBooleanAttrMap).lock(lockId);
                assetClassBooleanAttrMap.replace(assetClassBooleanAttr.getId(), assetClassBooleanAttr);
            }
            finally{
                ((IMap) assetClassBooleanAttrMap).unlock(lockId);
            }

            return assetClassBooleanAttr.toJson();
        }
        
        return null;
    }
    
    
    
    /**
     * Same flow as removeAssetClassBearingAttr, for boolean attributes.
     */
    public boolean removeAssetClassBooleanAttr(int id){
        
        if (customerDBManager.removeAssetClassBooleanAttr(id) == true){
            
            int lockId = id;
            
            // get the collection from the container
            Map<Integer, AssetClassBooleanAttr> assetClassBooleanAttrMap = customerDataContainer.getAssetClassBooleanAttrMap();
            // fetch the object to be removed
            AssetClassBooleanAttr assetClassBooleanAttr = assetClassBooleanAttrMap.get(id);
            //get the integer value of the parent asset class id
            int assetClassId = assetClassBooleanAttr.getAssetClass();

            // remove the boolean attribute from the hazelcast IMap
            try{
                ((IMap) assetClassBooleanAttrMap).lock(lockId);
                assetClassBooleanAttrMap.remove(assetClassBooleanAttr.getId(), assetClassBooleanAttr);
            }
            finally{
                ((IMap) assetClassBooleanAttrMap).unlock(lockId);
            }
            // next we need to remove the id of the given boolean attribute from the asset class parent
            // load the asset class
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            // fetch the object to be updated
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // now we can remove the id int value from the collection list
            assetClass.getBooleanAttrIdList().remove(Integer.valueOf(assetClassBooleanAttr.getId()));
            // now update the hazelcast IMap with the newly updated asset class
            lockId = assetClass.getId();
            // The boxed id above removes by value from the boolean id list, not by position.
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            return true;
        }
        
        return false;
    }
    
    
    
    /**
     * Same flow as insertAssetClassFloatAttr, for text attributes. assetClassId must be cached.
     */
    public JSONObject insertAssetClassTextAttr(int assetClassId, String assetClassTextAttrName, boolean assetClassTextAttrMandatory, int assetClassTextAttrSortOrderParam){
        
        Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        AssetClass assetClass = assetClassMap.get(assetClassId);
        
        int assetClassTextAttrSortOrder = assetClassTextAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassTextAttrSortOrder == 0){
            assetClassTextAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        AssetClassTextAttr assetClassTextAttr = customerDBManager.insertAssetClassTextAttr(assetClassId, assetClassTextAttrName, assetClassTextAttrMandatory, assetClassTextAttrSortOrder);
        
        if (assetClassTextAttr != null){
            
            int lockId = assetClassTextAttr.getId();
            Map<Integer, AssetClassTextAttr> assetClassTextAttrMap = customerDataContainer.getAssetClassTextAttrMap();
            // put the newly inserted asset class text attribute into the hazelcast IMap
            try{
                ((IMap) assetClassTextAttrMap).lock(lockId);
                // put, because the freshly inserted id is not yet a key.
                assetClassTextAttrMap.put(assetClassTextAttr.getId(), assetClassTextAttr);
            }
            finally{
                ((IMap) assetClassTextAttrMap).unlock(lockId);
            }
            // now we need to add the id to the asset class parent text attribute list
            assetClass.getTextAttrIdList().add(assetClassTextAttr.getId());
            // The parent is updated only after the attribute entry is stored. The locks are taken
            // one after the other, never nested.
            lockId = assetClass.getId();
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            //return the newly inserted asset class text attribute
            return assetClassTextAttr.toJson();
        }
        
        return null;
    }
    
    
    /**
     * Same flow as updateAssetClassBearingAttr, for text attributes. Parent id lists are not
     * changed here.
     */
    public JSONObject updateAssetClassTextAttr(int id, int assetClassId, String assetClassTextAttrName,
                                                    boolean assetClassTextAttrMandatory, int assetClassTextAttrSortOrderParam){
        
        int assetClassTextAttrSortOrder = assetClassTextAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassTextAttrSortOrder == 0){
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassTextAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        if (customerDBManager.updateAssetClassTextAttr(id, assetClassId, assetClassTextAttrName, assetClassTextAttrMandatory, assetClassTextAttrSortOrder) == true){
            // id must already be cached, or the setters below throw NullPointerException after the
            // database change.
            int lockId = id;
            // get the collection from the container
            Map<Integer, AssetClassTextAttr> assetClassTextAttrMap = customerDataContainer.getAssetClassTextAttrMap();
            // fetch the object to be updated
            AssetClassTextAttr assetClassTextAttr = assetClassTextAttrMap.get(id);
            assetClassTextAttr.setAssetClass(assetClassId);
            assetClassTextAttr.setName(assetClassTextAttrName);
            assetClassTextAttr.setMandatory(assetClassTextAttrMandatory);
            assetClassTextAttr.setSortOrder(assetClassTextAttrSortOrder);
            // now update the collection in the container
            try{
                ((IMap) assetClassTextAttrMap).lock(lockId);
                assetClassTextAttrMap.replace(assetClassTextAttr.getId(), assetClassTextAttr);
            }
            finally{
                ((IMap) assetClassTextAttrMap).unlock(lockId);
            }

            return assetClassTextAttr.toJson();
        }
        
        return null;
    }
    
    
    
    /**
     * Same flow as removeAssetClassBearingAttr, for text attributes.
     */
    public boolean removeAssetClassTextAttr(int id){
        
        if (customerDBManager.removeAssetClassTextAttr(id) == true){
            
            int lockId = id;
            
            // get the collection from the container
            Map<Integer, AssetClassTextAttr> assetClassTextAttrMap = customerDataContainer.getAssetClassTextAttrMap();
            // fetch the object to be removed
            AssetClassTextAttr assetClassTextAttr = assetClassTextAttrMap.get(id);
            //get the integer value of the parent asset class id
            int assetClassId = assetClassTextAttr.getAssetClass();

            // remove the text attribute from the hazelcast IMap
            try{
                ((IMap) assetClassTextAttrMap).lock(lockId);
                assetClassTextAttrMap.remove(assetClassTextAttr.getId(), assetClassTextAttr);
            }
            finally{
                ((IMap) assetClassTextAttrMap).unlock(lockId);
            }
            // next we need to remove the id of the given text attribute from the asset class parent
            // load the asset class
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            // fetch the object to be updated
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // now we can remove the id int value from the collection list
            assetClass.getTextAttrIdList().remove(Integer.valueOf(assetClassTextAttr.getId()));
            // now update the hazelcast IMap with the newly updated asset class
            lockId = assetClass.getId();
            // The boxed id above removes by value from the text id list, not by position.
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * Same flow as insertAssetClassFloatAttr, for periodicity attributes. periodicityTypeId goes
     * only to the database insert; the cached entry is whatever object that call returns.
     */
    public JSONObject insertAssetClassPeriodicityAttr(int assetClassId, int periodicityTypeId, String assetClassPeriodicityAttrName, boolean assetClassPeriodicityAttrMandatory, int assetClassPeriodicityAttrSortOrderParam){
        
        Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        // assetClassId must be cached, or the list append below throws NullPointerException after
        // the row is stored.
        AssetClass assetClass = assetClassMap.get(assetClassId);
        
        int assetClassPeriodicityAttrSortOrder = assetClassPeriodicityAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassPeriodicityAttrSortOrder == 0){
            assetClassPeriodicityAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        AssetClassPeriodicityAttr assetClassPeriodicityAttr = customerDBManager.insertAssetClassPeriodicityAttr(assetClassId, periodicityTypeId, assetClassPeriodicityAttrName, assetClassPeriodicityAttrMandatory, assetClassPeriodicityAttrSortOrder);
        
        if (assetClassPeriodicityAttr != null){
            
            int lockId = assetClassPeriodicityAttr.getId();
            Map<Integer, AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap = customerDataContainer.getAssetClassPeriodicityAttrMap();
            // put the newly inserted asset class periodicity attribute into the hazelcast IMap
            try{
                ((IMap) assetClassPeriodicityAttrMap).lock(lockId);
                // put, because the freshly inserted id is not yet a key.
                assetClassPeriodicityAttrMap.put(assetClassPeriodicityAttr.getId(), assetClassPeriodicityAttr);
            }
            finally{
                ((IMap) assetClassPeriodicityAttrMap).unlock(lockId);
            }
            // now we need to add the id to the asset class parent periodicity attribute list
            assetClass.getPeriodicityAttrIdList().add(assetClassPeriodicityAttr.getId());
            // The attribute entry is stored before the parent lists its id.
            lockId = assetClass.getId();
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            //return the newly inserted asset class periodicity attribute
            return assetClassPeriodicityAttr.toJson();
        }
        
        return null;
    }

    
}
