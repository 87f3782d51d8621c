/*
 * Caches one customer's static sensor-model capabilities in a Hazelcast map keyed by capability
 * id, and keeps each capability's calc-constant collection matching the constants the
 * calc-constant manager adds, removes or updates. Every mutator locks the capability id taken from
 * the constant, fetches the capability and edits its collection by constant id. It then stores the
 * capability again through updateMap before unlocking in finally. A missing capability is not
 * created, so the capability must already be cached.
 */
package com.lordalio.data.sensormodel.capability;

import com.hazelcast.core.IMap;
import com.lordalio.data.repo.CommonManager;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCapability;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

public class CommonSMStaticCapabilityManager extends CommonManager
{
	private static final long serialVersionUID = -4010450809200313023L;
	private static final String MAP_NAME = "AssetSensorModelStaticCapability";
	
	public CommonSMStaticCapabilityManager(CustomerDataManager dataMgr)
	{
		this.dataMgr = dataMgr;
		setCustomer(dataMgr.getCustomer());
		setDataContainer(dataMgr.getCustomerDataContainer());
		setDBMgr(dataMgr.getCustomerDBManager());
		// Each customer gets a distinct map, named from its database URL, a dash, its id and the
		// type name; getMap resolves it by that name on every call.
		mapName = customer.getDbUrl() + "-" + customer.getId() + MAP_NAME;
	}
	

	public IMap<Integer,AssetSensorModelStaticCapability> getMap()
	{
		return LaunchProcess.getMemoryMgr().getInstance().getMap(mapName);
	}



	public AssetSensorModelStaticCapability find(int staticCapabilityId)
	{
		return getMap().get(staticCapabilityId);
	}
	
	
	
	
	// Static Capability CalcConstant Methods //
	
	public void addStaticCalcConstant(AssetSensorModelStaticCalcConstant calcConstant)
	{
		int lockId = calcConstant.getAssetSensorModelStaticCapability();
		// The key lock serialises edits to one capability's constants, so concurrent add, remove
		// and update calls cannot overwrite each other's change to the collection.
		getMap().lock(lockId);
		try
		{
			// The argument is the same capability id already held in lockId, so the entry read is
			// the one just locked.
			AssetSensorModelStaticCapability staticCapability = find(calcConstant.getAssetSensorModelStaticCapability());
		
			// add the calc_constant to the static_capability calc_constant list
			staticCapability.getAssetSensorModelStaticCalcConstantList().put(calcConstant.getId(), calcConstant);
			updateMap(staticCapability);
		}
		finally
		{
			getMap().unlock(lockId);
		}
	}
	
	
	
	
	public void removeStaticCalcConstant(AssetSensorModelStaticCalcConstant calcConstant)
	{
		int lockId = calcConstant.getAssetSensorModelStaticCapability();
		getMap().lock(lockId);
		try
		{
			AssetSensorModelStaticCapability staticCapability = find(calcConstant.getAssetSensorModelStaticCapability());
		
			// remove the calc_constant from the static_capability calc_constant list
			staticCapability.getAssetSensorModelStaticCalcConstantList().remove(calcConstant.getId());
			
			updateMap(staticCapability);
		}
		finally
		{
			getMap().unlock(lockId);
		}
	}
	
	
	
	
	public void updateStaticCalcConstant(AssetSensorModelStaticCalcConstant calcConstant)
	{
		int lockId = calcConstant.getAssetSensorModelStaticCapability();
		getMap().lock(lockId);
		try
		{
			AssetSensorModelStaticCapability staticCapability = find(calcConstant.getAssetSensorModelStaticCapability());

			// Only the constant with this id is swapped for the new object; other constants of the
			// capability stay as they were.
			staticCapability.getAssetSensorModelStaticCalcConstantList().replace(calcConstant.getId(), calcConstant);
			
			updateMap(staticCapability);
		}
		finally
		{
			getMap().unlock(lockId);
		}
	}
	
	
	
	
	// map update methods //
	
	private void updateMap(AssetSensorModelStaticCapability staticCapability)
	{
		int lockId = staticCapability.getId();
		try
		{
				// The calling method holds this key already; Hazelcast locks re-enter for the same
				// thread, so this nested lock and unlock leave the outer lock held.
				getMap().lock(lockId);
				// IMap.replace stores the capability only if its id is already a key, so this step
				// never inserts a new capability.
				getMap().replace(staticCapability.getId(),staticCapability);
		}
		finally
		{
			getMap().unlock(lockId);
		}
	}
	

}
