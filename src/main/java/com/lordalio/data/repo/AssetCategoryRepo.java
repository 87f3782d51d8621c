/*
 * Keeps a customer's asset categories in the assetcategory SQL table and mirrors them in the
 * customer data container's map. create, save and remove write to the database first and then
 * update the map, so a failed SQL call leaves the cache untouched. fetch, listAll and getMap read
 * only the map. Cache writes go through UpdateEntryProcessor, which sets the same value on the
 * owning entry and its backups.
 */
package com.lordalio.data.repo;

import com.hazelcast.map.EntryBackupProcessor;
import com.hazelcast.map.EntryProcessor;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetCategory;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class AssetCategoryRepo implements Serializable {

   private static final long serialVersionUID = 178322283384530871L;
   
   private final static Logger logger = Logger.getLogger(AssetCategoryRepo.class);
   
   private Customer customer;
   
   private CustomerDataContainer cdc;
   
   public AssetCategoryRepo(Customer customer, CustomerDataContainer cdc) {
      
      this.customer = customer;
      this.cdc = cdc;
      
   }
   
   public AssetCategory create(String name) throws InvalidArgumentException, SQLException, NamingException{
      
      // The id is not known yet; insert sets it from the generated key.
      AssetCategory ac = new AssetCategory(customer.getCustomerId(), name);
      
      insert(ac);
      // Caching follows the insert, so the entry is keyed by the database-generated id.
      cache(ac);
      return ac;
      
   }
   
   public AssetCategory fetch(int id) {
      
      // Returns null when the id is not cached.
      return cdc.getAssetCategoryMap().get(id);
      
   }

   public List<AssetCategory> listAll(){
      
      List<AssetCategory> array = new ArrayList<AssetCategory>(cdc.getAssetCategoryMap().values());
      // The values are copied before sorting, so the map itself is not reordered.
      Collections.sort(array);
      return array;
      
   }
      
   /**
    * ac must carry an existing id, because store updates the row by id and cache keys the entry by
    * it.
    */
   public void save(AssetCategory ac) throws SQLException, NamingException{
      store(ac);
      cache(ac);
   }
   
   public void remove(int id) throws InvalidArgumentException, SQLException, NamingException{
      
      AssetCategory ac = fetch(id);
      // An unknown id is ignored without error.
      if (ac == null) return;
      
      // Categories that are not deletable are left in place, and no error is reported.
      if(ac.isDeleteable()){
         delete(ac);
         uncache(ac);
      }
   }
      

   
   private void insert(AssetCategory ac) throws SQLException, NamingException{
      
      Connection           conn = null;
      PreparedStatement    ps = null;
      ResultSet            rs = null;
      
      // The id stays -1 if the insert fails before the generated key is read.
      ac.setId(-1);
      
      try{
         conn  = LaunchProcess.getConnectionFromDBUrl(customer);
         
         String sql = " INSERT INTO assetcategory (name)";
         sql += " VALUES(?)";
         ps = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
         // Single quotes are stripped before binding; for example, "Tom's" is stored as "Toms".
         ps.setString(1, ac.getName().replace("'", ""));
         ps.executeUpdate();
         rs = ps.getGeneratedKeys();
         rs.next();
         final int id = rs.getInt(1);
         ac.setId(id);
         
      } finally{
         // The result set is closed before the statement and connection it came from.
         if (rs != null && !rs.isClosed())
            rs.close();
         closeConnection(ps, conn);
      }
   
   }
   
   private void store(AssetCategory ac) throws SQLException, NamingException{
      
      Connection           conn = null;
      PreparedStatement    ps = null;
      
      try{
         conn  = LaunchProcess.getConnectionFromDBUrl(customer);
         
         String sql = " update assetcategory set name = ? where id = ?;";
         ps = conn.prepareStatement(sql);
         ps.setString(1, ac.getName().replace("'", ""));
         ps.setInt(2, ac.getId());
         ps.executeUpdate();
         
      } finally{
         closeConnection(ps, conn);
      }
      
   }
   
   private void delete(AssetCategory ac) throws SQLException, NamingException{
      
      Connection conn = null;
      PreparedStatement ps = null;
      
      try{
         conn = LaunchProcess.getConnectionFromDBUrl(customer);
         String sql = " delete from assetcategory where id = ?;";
         ps = conn.prepareStatement(sql);
         ps.setInt(1, ac.getId());
         ps.executeUpdate();
         ps.close();
      } finally{
         closeConnection(ps, conn);
      }
      
   }

   private void cache(AssetCategory ac){
      
      //The entry processor replaces or inserts the value
      UpdateEntryProcessor ep = new UpdateEntryProcessor(ac);
      // executeOnKey runs the processor on the entry for this id, inserting the value or replacing
      // an existing one.
      cdc.getAssetCategoryMap().executeOnKey(ac.getId(), ep);
   }
   
   /**
    * Removes the cache entry by id; an absent key simply removes nothing.
    */
   private void uncache(AssetCategory ac) {cdc.getAssetCategoryMap().remove(ac.getId());}
   
   public Map<Integer,AssetCategory> getMap() {return cdc.getAssetCategoryMap();}
   
   /**
    * Closes the statement if it is still open, then the connection. A connection close failure is
    * logged and then rethrown.
    */
   private void closeConnection(PreparedStatement ps, Connection conn) throws SQLException{
      if(ps != null && !ps.isClosed())
         ps.close();
      if (conn != null){
         try{conn.close();}
         catch (SQLException e){
            logger.error("Cannot close connection: " + e.getMessage());
            throw e;
         }
      }
   }

   
   
   /**
    * @return the customer
    */
   public Customer getCustomer() {
      return customer;
   }

   /**
    * @param customer the customer to set
    */
   public void setCustomer(Customer customer) {
      this.customer = customer;
   }

   /**
    * @return the cdc
    */
   public CustomerDataContainer getCdc() {
      return cdc;
   }

   /**
    * @param cdc the cdc to set
    */
   public void setCdc(CustomerDataContainer cdc) {
      this.cdc = cdc;
   }




   /**
    * The processor carries the new value with it and writes it whole, ignoring any value already
    * in the entry.
    */
   public static class UpdateEntryProcessor implements EntryProcessor<Integer,AssetCategory>,
         EntryBackupProcessor<Integer,AssetCategory>{

      private static final long serialVersionUID = 8985487451535524258L;
      
      private AssetCategory newValue;
      public UpdateEntryProcessor(AssetCategory ac){
         this.newValue = ac;
      }

      @Override
      public Object process(Map.Entry<Integer, AssetCategory> entry) {
         
         entry.setValue(newValue);
         // The value returned here is what executeOnKey gives back to its caller.
         return newValue;
      }

      @Override
      public void processBackup(Map.Entry<Integer, AssetCategory> entry) {
         entry.setValue(newValue);
      }

      @Override
      public EntryBackupProcessor<Integer, AssetCategory> getBackupProcessor() {
         // The backup replicas take the same value.
         return this;
      }

   }
   

}
