/*
 * Caches one customer's dynamic sensor-model capabilities in a Hazelcast map keyed by capability
 * id, and keeps each capability's calc-constant collection in step with the calc-constant manager.
 * The add, remove and update methods follow one pattern. Each locks the capability's key, reads
 * the capability with find and changes its collection by the constant's id. It then writes the
 * whole capability back through updateMap, and the finally block releases the lock. The capability
 * named by the constant must already be in the map.
 */
package com.lordalio.data.sensormodel.capability;

import com.hazelcast.core.IMap;
import com.lordalio.data.repo.CommonManager;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCapability;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

public class CommonSMDynCapabilityManager extends CommonManager
{
	private static final long serialVersionUID = -4010450809200313023L;
	private static final String MAP_NAME = "AssetSensorModelDynamicCapability";
	
	public CommonSMDynCapabilityManager(CustomerDataManager dataMgr)
	{
		this.dataMgr = dataMgr;
		setCustomer(dataMgr.getCustomer());
		setDataContainer(dataMgr.getCustomerDataContainer());
		setDBMgr(dataMgr.getCustomerDBManager());
		// The customer's database URL, a dash, its id and the type name together give each
		// customer its own map, and getMap looks it up by this name on every call.
		mapName = customer.getDbUrl() + "-" + customer.getId() + MAP_NAME;
	}
	

	public IMap<Integer,AssetSensorModelDynamicCapability> getMap()
	{
		return LaunchProcess.getMemoryMgr().getInstance().getMap(mapName);
	}



	public AssetSensorModelDynamicCapability find(int dynCapabilityId)
	{
		return getMap().get(dynCapabilityId);	
	}
	
	
	
	
	// Dynamic Capability CalcConstant Methods //
	
	public void addDynCalcConstant(AssetSensorModelDynamicCalcConstant calcConstant)
	{
		int dynCapabilityId = calcConstant.getAssetSensorModelDynamicCapability();
		// Locking the capability id stops two concurrent changes to constants of one capability
		// from both reading the old collection, where the later write would drop the earlier one.
		getMap().lock(dynCapabilityId);
		try
		{
			AssetSensorModelDynamicCapability dynCapability = find(dynCapabilityId);
			
			// add the calc_constant to the dyn_capability calc_constant list
			dynCapability.getAssetSensorModelDynCalcConstantList().put(calcConstant.getId(), calcConstant);
			// The changed capability goes back to the map as a whole object while the key is still
			// locked.
			updateMap(dynCapability);
		}
		finally
		{
			getMap().unlock(dynCapabilityId);
		}
	}
	
	
	
	
	public void removeDynCalcConstant(AssetSensorModelDynamicCalcConstant calcConstant)
	{
		int dynCapabilityId = calcConstant.getAssetSensorModelDynamicCapability();
		getMap().lock(dynCapabilityId);
		try
		{
			AssetSensorModelDynamicCapability dynCapability = find(dynCapabilityId);
			
			// remove the calc_constant from the dyn_capability calc_constant list
			dynCapability.getAssetSensorModelDynCalcConstantList().remove(calcConstant.getId());
				
			updateMap(dynCapability);
		}
		finally
		{
			getMap().unlock(dynCapabilityId);
		}
	}
	
	
	
	
	public void updateDynCalcConstant(AssetSensorModelDynamicCalcConstant calcConstant)
	{
		int dynCapabilityId = calcConstant.getAssetSensorModelDynamicCapability();
		getMap().lock(dynCapabilityId);
		try
		{
			AssetSensorModelDynamicCapability dynCapability = find(dynCapabilityId);

			dynCapability.getAssetSensorModelDynCalcConstantList().replace(calcConstant.getId(), calcConstant);			
				
			updateMap(dynCapability);
		}
		finally
		{
			getMap().unlock(dynCapabilityId);
		}
	}
	
	
	
	
	// map update methods //
	
	private void updateMap(AssetSensorModelDynamicCapability dynCapability)
	{
		int lockId = dynCapability.getId();

		try
		{
			getMap().lock(lockId);
			// The caller already holds this key lock; Hazelcast key locks are reentrant for the
			// owning thread, so taking it again does not block. IMap.replace writes only when the
			// key is present, so a capability absent from the map is never added here.
			getMap().replace(dynCapability.getId(),dynCapability);
		}
		finally
		{
			getMap().unlock(lockId);
		}
	}
	

}
