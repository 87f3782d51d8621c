/*
 * Keeps one customer's static calc constants in the database and mirrors them in a Hazelcast map
 * named per customer. Inserts, updates and removals go to the database manager first. Only after
 * it succeeds does each one update the owning static capability, through the static capability
 * manager, and then this manager's own map. Update and remove look the constant up in the cache
 * before touching the database, so uncached constants are treated as absent. Database exceptions
 * propagate before any cache is changed.
 */
package com.lordalio.data.sensormodel.capability.calcconstant;

import com.hazelcast.core.IMap;
import com.lordalio.data.repo.CommonManager;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstant;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.json.simple.JSONArray;

public class CommonSMStaticCapCalcConstantManager extends CommonManager
{
	private static final long serialVersionUID = 4852549343022994841L;
	private static final String MAP_NAME = "AssetSensorModelStaticCalcConstant";
	
	public CommonSMStaticCapCalcConstantManager(CustomerDataManager dataMgr)
	{
		this.dataMgr = dataMgr;
		setCustomer(dataMgr.getCustomer());
		setDataContainer(dataMgr.getCustomerDataContainer());
		setDBMgr(dataMgr.getCustomerDBManager());
		// Database URL, dash, customer id and type name form the map name, so each customer's
		// constants live in their own cache.
		mapName = customer.getDbUrl() + "-" + customer.getId() + MAP_NAME;
	}
	

	public IMap<Integer,AssetSensorModelStaticCalcConstant> getMap()
	{
		return LaunchProcess.getMemoryMgr().getInstance().getMap(mapName);
	}
	
	
	
	public AssetSensorModelStaticCalcConstant find(int calcConstantId)
	{
		return getMap().get(calcConstantId);
	}

	
	
	public List<AssetSensorModelStaticCalcConstant> listAll()
	{
		// Copying the values into a new ArrayList gives callers a fixed snapshot that later map
		// edits do not change.
		return new ArrayList<AssetSensorModelStaticCalcConstant>(getMap().values());
	}
	
	
	
	/**
	 * The unchecked warning comes from json-simple's JSONArray, a raw list type.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray listAllJson()
	{
		JSONArray jsonArray = new JSONArray();
		for(AssetSensorModelStaticCalcConstant p:listAll())
		{
			jsonArray.add(p.toJson());
		}
		return jsonArray;
	}
	
	
	
	
	public AssetSensorModelStaticCalcConstant insert(int assetSensorModelStaticCapability, String name,
													int typeCalcConstant, float value,
													String valueText) throws SQLException, NamingException
	{
		// The returned object carries the id chosen by the database, and both the capability
		// collection and this map are keyed by that id.
		AssetSensorModelStaticCalcConstant staticCalcConstant =
									dbmgr.insertSensorModelStaticCalcConstant(assetSensorModelStaticCapability, name,
														  					  typeCalcConstant, value, valueText);
		
		if(staticCalcConstant != null)
		{
			
			// manage the static calc constant on its capability and on the map
			getDataMgr().getSensorModelStaticCapabilityManager().addStaticCalcConstant(staticCalcConstant);
			addToMap(staticCalcConstant);
			

			return staticCalcConstant;			
		}
		

		return null;		
	}
	
	
	
	
	public AssetSensorModelStaticCalcConstant update(int staticCalcConstantId, String name, int typeCalcConstant,
	  		   										  float value, String valueText) throws SQLException, NamingException
	{
		// If the constant is not cached, the method returns null without contacting the database.
		AssetSensorModelStaticCalcConstant staticCalcConstant = find(staticCalcConstantId);

		if(staticCalcConstant != null)
		{
			// The capability id is taken from the cached constant, so this update cannot move a
			// constant to another capability.
			if(dbmgr.updateSensorModelStaticCalcConstant(staticCalcConstantId,
					staticCalcConstant.getAssetSensorModelStaticCapability(),
													     name, typeCalcConstant, value, valueText))
			{
				// The cached object is modified only after the database reports success; the
				// edited object is pushed to the capability's collection and then back into this
				// map.
				staticCalcConstant.setName(name);
				staticCalcConstant.setTypeCalcConstant(typeCalcConstant);
				staticCalcConstant.setValue(value);
				staticCalcConstant.setValueText(valueText);
				
				// manage the static calc constant on its capability and on the map
				getDataMgr().getSensorModelStaticCapabilityManager().updateStaticCalcConstant(staticCalcConstant);
				updateMap(staticCalcConstant);
				


				return staticCalcConstant;

			}						
		}
		
		return null;		
	}
	
	
	
	
	public boolean remove(int staticCalcConstantId) throws SQLException, NamingException
	{
		AssetSensorModelStaticCalcConstant staticCalcConstant = find(staticCalcConstantId);

		if(staticCalcConstant != null)
		{
			// Returns true only when the constant was cached and the database removal succeeded;
			// the capability's collection and then this map are cleared afterwards.
			if(dbmgr.removeSensorModelStaticCalcConstant(staticCalcConstantId))
			{
				
				// manage the static calc constant on its capability and on the map
				getDataMgr().getSensorModelStaticCapabilityManager().removeStaticCalcConstant(staticCalcConstant);
				removeFromMap(staticCalcConstant);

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
	
	private void addToMap(AssetSensorModelStaticCalcConstant staticCalcConstant)
	{
		int lockId = staticCalcConstant.getId();

		try
		{
			getMap().lock(lockId);
			getMap().put(staticCalcConstant.getId(),staticCalcConstant);
		}
		
		finally
		{
			getMap().unlock(lockId);
		}
	}
	
	
	
	
	private void updateMap(AssetSensorModelStaticCalcConstant staticCalcConstant)
	{
		int lockId = staticCalcConstant.getId();

		try
		{
			getMap().lock(lockId);
			// replace leaves the map unchanged when the id is no longer a key, so a concurrently
			// removed constant is not restored.
			getMap().replace(staticCalcConstant.getId(),staticCalcConstant);
		}
		
		finally
		{
			getMap().unlock(lockId);
		}
	}
	
	
	
	
	private void removeFromMap(AssetSensorModelStaticCalcConstant staticCalcConstant)
	{
		int lockId = staticCalcConstant.getId();

		try
		{
			getMap().lock(lockId);
			// The lock on the constant id is taken only around this single removal.
			getMap().remove(staticCalcConstant.getId());
		}
		
		finally
		{
			getMap().unlock(lockId);
		}
	}
	
	
	
	
}
