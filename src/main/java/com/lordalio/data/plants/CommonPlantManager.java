/*
 * Manages one customer's plants by keeping the SQL plant table and a per-customer Hazelcast map of
 * Plant objects in step. Writes go to the database first through store, save and drop. Only after
 * those succeed is the cached Plant put, replaced or removed, each under a per-key map lock. Reads
 * in listAll, listAllJson and find use only the map. Removal asks canRemove to build the dependent
 * delete statements for locations and workspaces, drop runs them with the plant delete in one
 * transaction, and removeFromMap then evicts the child locations and the plant. addLocation and
 * removeLocation keep each cached Plant's location id list current.
 */
package com.lordalio.data.plants;

import com.hazelcast.core.IMap;
import com.lordalio.data.repo.CommonManager;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CommonPlantManager extends CommonManager implements Serializable{
   
   private static final Logger logger        = Logger.getLogger(CommonPlantManager.class);

   private static final long   serialVersionUID = 131919709665297089L;
   
   private static final String MAP_NAME = "Plants";
   
   private static final String INSERT_ST =  " INSERT INTO plant (name, address, country, tagid) VALUES (?,?,?,?);";
   
   private static final String UPDATE_ST = " UPDATE plant SET name=?, address=?, country=?, tagid=? WHERE id = ?;";
   
   public CommonPlantManager(CustomerDataManager dataManager){
      
      // dataMgr, customer, mapName and dbmgr are inherited from CommonManager. dataMgr must be set
      // first, because setCustomer reads it and the map name is then built from this.customer.
      this.dataMgr = dataManager;
      
      setCustomer(dataMgr.getCustomer());
      // The map name is unique per customer database and id; for example, a customer with id 7 and
      // db url U gets the map "U-7Plants".
      this.mapName = this.customer.getDbUrl() + "-" + this.customer.getId() + MAP_NAME;
      setDataContainer(dataManager.getCustomerDataContainer());
      setDBMgr(dataMgr.getCustomerDBManager());  
      
   }
   
   public Map<Integer,Plant>getMap(){
      
      // Each call looks the shared map up by name. Other methods cast the result to IMap so they
      // can use key locks, so it must be a Hazelcast map.
      Map<Integer,Plant> map = LaunchProcess.getMemoryMgr().getInstance().getMap(this.mapName);
      
      for(Map.Entry<Integer, Plant> entry : map.entrySet()){
         Plant value = entry.getValue();
         
      }
      return map;
   }
   
   public List<Plant> listAll(){

      // The values are copied into a new list, so sorting by Plant's natural ordering does not
      // touch the map.
      List<Plant> plants = new ArrayList<Plant>(getMap().values());
      Collections.sort(plants);
      return plants;

   }
   
   /**
    * 
    * @return JSONArray
    */
   public JSONArray listAllJson(){
      
      JSONArray array = new JSONArray();
      
      // The array keeps the sorted order from listAll.
      for(Plant p : listAll())
         array.add(p.toJson());
      
      return array;
      
   }
   
   public Plant find(int plantId){
      
      // Returns null when no plant with this id is cached.
      return getMap().get(plantId);
      
   }

   public JSONObject insert(String   name,
                         String   address,
                         String   country,
                         String   tagId,
                         boolean  active,
                         Integer  createdBy,
                         Long     createdDate)
         throws InvalidArgumentException, SQLException, NamingException{
      
      // Address may be null, but name, country and tagId must be non-empty. The second argument is
      // the message key reported to the caller.
      if (name == null || name.isEmpty()) {
         throw new InvalidArgumentException("Plant name cannot be empty", "error.items.plant.required.name");
      }
      if (country == null || country.isEmpty()) {
         throw new InvalidArgumentException("Country cannot be empty", "error.items.plant.required.country");
      }
      if (tagId == null || tagId.isEmpty()) {
         throw new InvalidArgumentException("Plant tagId cannot be empty", "error.items.plant.required.tagid");
      }
          
      // store either returns the new Plant with its generated id or throws, so nothing is cached
      // when the insert fails.
      Plant plant = store(name, 
                        address, 
                        country, 
                        tagId, 
                        active, 
                        createdBy, 
                        createdDate);
      if(plant != null){
         IMap<Integer, Plant> map = (IMap<Integer, Plant>) getMap();
         final int mapKey = plant.getId();
         // The lock is on the generated id, so no other lock holder can work on this entry while
         // it is first put.
         map.lock(mapKey);
         try{
            map.put(plant.getId(), plant);
         } finally{
            map.unlock(mapKey);
         }
         return plant.toJson();
      }
      return null;
   }

   public Plant store(String   name,
                      String   address,
                      String   country,
                      String   tagId,
                      boolean  active,
                      Integer  createdBy,
                      Long     createdDate) throws SQLException, NamingException{

      Connection        conn = null;

      try{
         conn  = LaunchProcess.getConnectionFromDBUrl(customer);
         PreparedStatement ps    = conn.prepareStatement(INSERT_ST, Statement.RETURN_GENERATED_KEYS);
         ps.setString(1, name);
         ps.setString(2, address);
         ps.setString(3, country);
         ps.setString(4, tagId);
         ps.executeUpdate();
         ResultSet rs = ps.getGeneratedKeys();
         // Only the first generated key is read, because the insert adds exactly one row.
         rs.next();
         final int id = rs.getInt(1);
         ps.close();
         
         // Only name, address, country and tagId reach the table. active, createdBy and
         // createdDate exist only on the cached object, where createdBy and createdDate are also
         // used as the updated values.
         Plant plant = new Plant(customer.getId(), id, name, address, country, tagId, active, createdBy, createdDate, createdBy, createdDate);
         
         return plant;

      } finally{
         if(conn != null){
            // A failure to close is logged and swallowed, so an SQLException from the insert
            // itself still reaches the caller.
            try{conn.close();}catch(SQLException ex){logger.error(StackTraceUtil.getStackTrace(ex));}
         }
      }
      
   }

   public JSONObject update(int      plantId,
                            String   name,
                            String   address,
                            String   country,
                            String   tagId,
                            boolean  active,
                            Integer  updatedBy,
                            Long     updatedDate
                            )throws SQLException, 
                                    NamingException, 
                                    InvalidArgumentException{

      // The same rules as insert apply: name, country and tagId are required and address may be
      // null.
      if (name == null || name.isEmpty()) {
         throw new InvalidArgumentException("Plant name cannot be empty", "error.items.plant.required.name");
      }
      if (country == null || country.isEmpty()) {
         throw new InvalidArgumentException("Country cannot be empty", "error.items.plant.required.country");
      }
      if (tagId == null || tagId.isEmpty()) {
         throw new InvalidArgumentException("Plant tagId cannot be empty", "error.items.plant.required.tagid");
      }
      
      // The database row is updated before the cache, so a failed update throws before the cached
      // plant is touched.
      if(save(plantId, name, address, country, tagId)){
         
         IMap<Integer, Plant>  plantMap  = (IMap<Integer, Plant>) getMap();
         plantMap.lock(plantId);
         try{
            // The plant must already be cached; a missing entry would make setName throw
            // NullPointerException.
            Plant                plant     = plantMap.get(plantId);
            
            //Make sure we are not missing data
            plant.setName(name);
            plant.setAddress(address);
            plant.setCountry(country);
            plant.setTagId(tagId);
            plant.setActive(active);
            plant.setUpdatedBy(updatedBy);
            plant.setUpdatedDate(updatedDate);
            // Hazelcast key locks are reentrant, so updateMap can lock the same key that this
            // thread already holds here.
            updateMap(plant);
            // The JSON is built while the lock is still held, so it shows exactly the values just
            // written.
            return plant.toJson();
         } finally{
            plantMap.unlock(plantId);
         }
      }
      return null;

   }

   public boolean save( int plantId,
                        String   name,
                        String   address,
                        String   country,
                        String   tagId) throws SQLException, NamingException{

      Connection   conn    = null;

      try{
         conn  = LaunchProcess.getConnectionFromDBUrl(customer);
         PreparedStatement ps    = conn.prepareStatement(UPDATE_ST);
         ps.setString(1, name);
         // Null address and country are bound as SQL NULL; name and tagId are always bound as
         // strings.
         if(address == null)
            ps.setNull(2, Types.VARCHAR);
         else
            ps.setString(2, address);
         
         if(country == null)
            ps.setNull(3, Types.VARCHAR);
         else
            ps.setString(3, country);
            
         ps.setString(4, tagId);
         ps.setInt(5, plantId);
         ps.executeUpdate();
         ps.close();
      } finally{
         if(conn != null){
            try{conn.close();}catch(SQLException ex){logger.error(StackTraceUtil.getStackTrace(ex));}
         }
      }
      // Returns true once the statement runs without throwing. The affected row count is not
      // checked, so a plantId that matches no row still gives true.
      return true;

   }
   
   /**
    * Overwrites an existing cache entry with the given plant.
    */
   public void updateMap(Plant plant){
   
      IMap<Integer, Plant>  plantMap  = (IMap<Integer, Plant>) getMap();
      
      
      final int mapKey = plant.getId();
      
      //We don't want anyone grabbing this map entry
      //while we are updating
      plantMap.lock(mapKey);
      
      try{
         // IMap.replace changes only a key that is already present, so a plant missing from the
         // map is not added here.
         plantMap.replace(plant.getId(), plant);
      } finally{
         plantMap.unlock(mapKey);
      }
      
   }
   
   /**
    * Returns "Ok", an error key from canRemove, or "error.cannotremoveplant" when the database
    * delete fails.
    */
   public String remove(int plantId) throws NamingException, SQLException {
      
      Map<Integer, Plant>  plantMap  = getMap();
      
      // The plant must be cached: canRemove reads its location list, and a null plant would throw
      // there.
      Plant plant = plantMap.get(plantId);
      
      List<String> auxSQL = new ArrayList<String>();
      
      String constError = canRemove(plant, auxSQL);
      
      if(constError != null) return constError;
      
      // The cache is evicted only after the database delete succeeds, so a failed drop leaves both
      // the map and the table unchanged.
      if(drop(plantId, auxSQL)){
         removeFromMap(plant);
         return "Ok";
      }
      return "error.cannotremoveplant";
      
   }
   
   public boolean drop(int plantId, List<String> auxSQL) throws NamingException, SQLException{
      
      Connection        conn        = null;
      PreparedStatement ps          = null;
      boolean           useTrans    = false;
      
      try{
         
         conn = LaunchProcess.getConnectionFromDBUrl(customer);
         
         // With dependent statements, autocommit is turned off so that they and the plant delete
         // commit or roll back together. An empty list runs only the plant delete in autocommit
         // mode.
         if(!auxSQL.isEmpty()){
          
               //Remove dependency
               for(String s : auxSQL)
                  logger.info(s);
               useTrans = true;
               
               conn.setAutoCommit(false);
               // Statements run in list order, so the order canRemove builds decides which rows
               // are deleted first.
               for(String s : auxSQL){
                  ps = conn.prepareStatement(s);
                  ps.executeUpdate();
                  ps.close();
               }
         }
         
         String sql = " delete from plant where id = ?;";
         ps = conn.prepareStatement(sql);
         ps.setInt(1, plantId);
         ps.executeUpdate();
         ps.close();
      
         // Commit happens only after the plant row is gone, so a failure at any step rolls back
         // every dependent delete as well.
         if(useTrans){
            conn.commit();
         }
         
         
      } catch(Exception e){
         // Every exception is logged and turned into a false result rather than thrown, so callers
         // learn of a failure only through the return value.
         logger.error(StackTraceUtil.getStackTrace(e));
         if(useTrans){
            try{conn.rollback();}catch(SQLException e1){logger.error(StackTraceUtil.getStackTrace(e));}
         }
         return false;
      } finally{
        if(conn != null){
           try{
              // Autocommit is restored before closing whenever this method turned it off.
              if(useTrans) conn.setAutoCommit(true);
              conn.close();
           } catch(SQLException e){logger.error(StackTraceUtil.getStackTrace(e));}
        }
      }
      return true;
   }

   
   /**
    * Evicts the plant and every location listed on it.
    */
   private void removeFromMap(Plant plant){
      
      //Remove the child items from the memory map, also
      for(int childId : plant.getLocationIdList()){
            
            // Child locations are evicted through the data manager before the plant, using the ids
            // the cached plant holds.
            Location child = dataMgr.getLocationById(childId);
            dataMgr.removeLocationFromMap(child);
               
      }
      
      IMap<Integer, Plant>  plantMap  = (IMap<Integer, Plant>) getMap();
         
      final int mapKey = plant.getId();
         
      //We don't want anyone grabbing this map entry
      //while we remove the item.
      plantMap.lock(mapKey);
      try{
         plantMap.remove(plant.getId());
      } finally{
         plantMap.unlock(mapKey);
      }
      
   }

   /**
    * Returns null when removal may go ahead, otherwise the first error key that canRemoveLocation
    * gives.
    */
   private String canRemove(Plant plant, List<String> auxSQL){
      /*
       * We need to remove any keys that are constraining this object first
       * 
       *    LOCATION
       *          
       */

      //Check the table constraints by invoking each method to get foreign keys and compile
      //a list of SQL statements to support the foreign key constraints      
      for(int locationId : plant.getLocationIdList()){
         
         // For example, plant 5 with location 9 and workspace 3 yields location 9's own dependent
         // statements, then "DELETE FROM location where id = 9;", then the user2plantworkspace
         // delete for plant 5, and last the userworkspacewidget and userworkspace deletes for 3.
         Location location = dataMgr.getLocationById(locationId);
         
         // canRemoveLocation may append its own statements to auxSQL. On an early return those
         // entries remain, but remove then returns without calling drop.
         String ret = dataMgr.canRemoveLocation(location, auxSQL);
         if (ret != null) {
            return ret;
         }
         auxSQL.add("DELETE FROM location where id = " + location.getId() + ";");
      }

      
      /*
       *    Plant to workspace (many to many) workspace-widget (many to many)
       *    
       * delete from user2plantworkspace where plant = ?; - many to many
       * delete from userworkspace where id = ?; - many to many to workspace widget
       * 
       * 
       * delete from plant where id = ?;
       */
      
      List<Integer> wsIds = dbmgr.getPlantWorkSpacesIdList(plant.getId());

      // This statement is always added, so after canRemove succeeds auxSQL is never empty and drop
      // from remove always runs as a transaction.
      auxSQL.add("delete from user2plantworkspace where plant = " + plant.getId() + ";");
      
      for (Integer wsId : wsIds) {
         // Widget rows for a workspace are queued before the workspace row itself.
         auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
         auxSQL.add("delete from userworkspace where id = " + wsId + ";");
      }
           
      return null;
   }
   
   
   /**
    * The plant id must already be in the map. The cached plant is read, given the location id and
    * written back under the key lock.
    */
   public void addLocation(int id, Location loc){
      
      IMap<Integer, Plant>  plantMap  = (IMap<Integer, Plant>) getMap();
      
      //We don't want anyone grabbing this map entry
      //while we are updating
      plantMap.lock(id);
      
      try{
         Plant plant = plantMap.get(id);
         // The location id is added to the plant that was read, and replace writes that plant back
         // so the map holds the updated list.
         plant.addLocationId2Plant(loc.getId());
         plantMap.replace(plant.getId(), plant);
      } finally{
         plantMap.unlock(id);
      }  
   }
   
   public void removeLocation(Location loc){
      
      IMap<Integer, Plant>  plantMap  = (IMap<Integer, Plant>) getMap();
      // The key is the location's plant id, so that plant must be cached or getLocationById's
      // result would be null at removal.
      final int mapKey = loc.getPlantId();
      
      //We don't want anyone grabbing this map entry
      //while we are updating
      plantMap.lock(mapKey);
      
      try{
         Plant oldPlant = plantMap.get(mapKey);
         // The plant that was read is changed and then written back with replace, just as in
         // addLocation.
         oldPlant.removeLocationId2Plant(loc.getId());
         plantMap.replace(oldPlant.getId(), oldPlant);
      } finally{
         plantMap.unlock(mapKey);
      }
   }
}
