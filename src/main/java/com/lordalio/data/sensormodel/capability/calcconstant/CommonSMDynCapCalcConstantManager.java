/*
 * Manages one customer's dynamic calc constants, with the database as the first store and a
 * per-customer Hazelcast map as the cache. insert, update and remove each call the database
 * manager first. Only when it reports success do they update the owning dynamic capability through
 * the capability manager and then change this manager's own map. A failed or refused database call
 * leaves both caches untouched, and SQLException or NamingException from the database layer
 * propagates to the caller. update and remove start from the cached constant, so a constant
 * missing from the map is never sent to the database.
 */
package com.lordalio.data.sensormodel.capability.calcconstant;

import com.hazelcast.core.IMap;
import com.lordalio.data.repo.CommonManager;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCalcConstant;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.json.simple.JSONArray;

public class CommonSMDynCapCalcConstantManager extends CommonManager
{
	private static final long serialVersionUID = 4852549343022994841L;
	private static final String MAP_NAME = "AssetSensorModelDynamicCalcConstant";
	
	public CommonSMDynCapCalcConstantManager(CustomerDataManager dataMgr)
	{
		this.dataMgr = dataMgr;
		setCustomer(dataMgr.getCustomer());
		setDataContainer(dataMgr.getCustomerDataContainer());
		setDBMgr(dataMgr.getCustomerDBManager());
		// The map name joins the customer's database URL, a dash, its id and the type name, giving
		// every customer a separate cache.
		mapName = customer.getDbUrl() + "-" + customer.getId() + MAP_NAME;
	}
	

	public IMap<Integer,AssetSensorModelDynamicCalcConstant> getMap()
	{
		return LaunchProcess.getMemoryMgr().getInstance().getMap(mapName);
	}
	
	
	
	public AssetSensorModelDynamicCalcConstant find(int calcConstantId)
	{
		return getMap().get(calcConstantId);	
	}

	
	
	public List<AssetSensorModelDynamicCalcConstant> listAll()
	{
		// The values are copied into a new list, so later map changes do not show in the returned
		// list and callers may modify it freely.
		return new ArrayList<AssetSensorModelDynamicCalcConstant>(getMap().values());
	}
	
	
	
	/**
	 * json-simple's JSONArray is a raw list, so add is unchecked.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray listAllJson()
	{
		JSONArray jsonArray = new JSONArray();
		for(AssetSensorModelDynamicCalcConstant p:listAll())
		{
			jsonArray.add(p.toJson());
		}
		return jsonArray;
	}
	
	
	
	
	public AssetSensorModelDynamicCalcConstant insert(int sensorModelDynCapability, String name, int typeCalcConstant,
													  float value, String valueText) throws SQLException, NamingException
	{
		// The database layer builds and returns the stored constant, including its id; the id
		// becomes the key in both caches.
		AssetSensorModelDynamicCalcConstant dynCalcConstant = dbmgr.insertSensorModelDynCalcConstant(
											sensorModelDynCapability, name, typeCalcConstant, value, valueText);

		if(dynCalcConstant != null)
		{
			
			// manage the dyn calc constant on its capability and on the map
			getDataMgr().getSensorModelDynCapabilityManager().addDynCalcConstant(dynCalcConstant);
			addToMap(dynCalcConstant);

			return dynCalcConstant;			
		}
		

		// A null from the database layer means nothing was stored, and nothing is cached either.
		return null;
		
	}
	
	
	
	
	public AssetSensorModelDynamicCalcConstant update(int dynCalcConstantId, String name, int typeCalcConstant,
	  		   										  float value, String valueText) throws SQLException, NamingException
	{
		// A constant not in the map returns null at once, and no database call is made.
		AssetSensorModelDynamicCalcConstant dynCalcConstant = find(dynCalcConstantId);

		if(dynCalcConstant != null)
		{
			// The capability id comes from the cached constant, not from the caller, so a constant
			// always stays with the capability it was created under.
			if(dbmgr.updateSensorModelDynCalcConstant(dynCalcConstantId,
					 								  dynCalcConstant.getAssetSensorModelDynamicCapability(),
											  		  name, typeCalcConstant, value, valueText))
			{
				// Fields change on the local object only after the database accepts the update, so
				// a failed update leaves the object unchanged; the new values reach the map only
				// through updateMap.
				dynCalcConstant.setName(name);
				dynCalcConstant.setTypeCalcConstant(typeCalcConstant);
				dynCalcConstant.setValue(value);
				dynCalcConstant.setValueText(valueText);
				
				// manage the dyn calc constant on its capability and on the map
				getDataMgr().getSensorModelDynCapabilityManager().updateDynCalcConstant(dynCalcConstant);
				updateMap(dynCalcConstant);

				return dynCalcConstant;

			}						
		}
		
		return null;		
	}	
	
	
	
	
	public boolean remove(int dynCalcConstantId) throws SQLException, NamingException
	{
		AssetSensorModelDynamicCalcConstant dynCalcConstant = find(dynCalcConstantId);

		if(dynCalcConstant != null)
		{
			// False comes back both for an id that is not cached and for a removal the database
			// layer rejects.
			if(dbmgr.removeSensorModelDynCalcConstant(dynCalcConstantId))
			{
				
				// manage the dyn calc constant on its capability and on the map
				getDataMgr().getSensorModelDynCapabilityManager().removeDynCalcConstant(dynCalcConstant);				
				removeFromMap(dynCalcConstant);

				return true;

			}
		}
		
		return false;
	}
	
	
	/*
	/*===========================================================================================
	/*	Map functions
	/*===========================================================================================
	*/		
	
	private void addToMap(AssetSensorModelDynamicCalcConstant dynCalcConstant)
	{
		int lockId = dynCalcConstant.getId();

		try
		{
			getMap().lock(lockId);
			getMap().put(dynCalcConstant.getId(),dynCalcConstant);
		}
		
		finally
		{
			getMap().unlock(lockId);
		}
	}
	
	
	
	
	private void updateMap(AssetSensorModelDynamicCalcConstant dynCalcConstant)
	{
		int lockId = dynCalcConstant.getId();

		try
		{
			getMap().lock(lockId);
			// IMap.replace writes only if the id is already a key, so an update never re-adds a
			// constant removed in the meantime.
			getMap().replace(dynCalcConstant.getId(),dynCalcConstant);
		}
		
		finally
		{
			getMap().unlock(lockId);
		}
	}
	
	
	
	
	private void removeFromMap(AssetSensorModelDynamicCalcConstant dynCalcConstant)
	{
		int lockId = dynCalcConstant.getId();

		try
		{
			getMap().lock(lockId);
			getMap().remove(dynCalcConstant.getId());	
		}
		
		finally
		{
			getMap().unlock(lockId);
		}
	}
	
	
	
}
