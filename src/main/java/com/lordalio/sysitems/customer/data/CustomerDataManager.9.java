package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetDataReaderType;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.user.UserWorkspace;
import com.lordalio.sysitems.user.UserWorkspaceWidget;
import com.lordalio.sysitems.utils.Constants;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Keeps one customer's in-memory structures in step with its database rows. Every append writes
 * the database first and then updates the maps, so the ids held in memory are always database ids.
 * A failing memory update does not undo the row already inserted. The container maps must be
 * Hazelcast IMaps, because each lock and unlock call casts them.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

	private static Logger logger = Logger.getLogger(CustomerDataManager.class);
	/** Contains all customer data structures. */
	private CustomerDataContainer customerDataContainer;
	private CustomerDBManager customerDBManager;
	private Customer customer;

	//Workspace update methods
	
	public String removeWorkspace(AppUser appUser, Constants.TypeTreeNode typeTreeNode, Integer nodeId, Integer workspaceId){
		Map<Integer, UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
		UserWorkspace uws = id2UserWorkspaceMap.get(workspaceId);
		// If the workspace is not cached, widget removal is skipped, but the link rows and the
		// workspace row below are still deleted.
		if(uws!=null){
			Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidgetMap = customerDataContainer.getUserWorkspaceWidgetMap();
			// The lock key joins the decimal digits of customer id, customer user id and workspace
			// id, then parses the result. For example, 3, 12 and 45 give "31245", which becomes
			// 31245. If the joined digits exceed 2147483647, Integer.valueOf throws
			// NumberFormatException. Here that happens outside the try, so it reaches the caller
			// instead of returning "Ko".
			int lockId = Integer.valueOf(""+getCustomerId()+appUser.getCustomerUserId()+workspaceId);
			try {
				((IMap<Integer, UserWorkspaceWidget>) id2UserWorkspaceWidgetMap).lock(lockId);
					// A widget leaves memory only if its database delete returned true, so the map
					// never drops a widget that is still stored.
					for(Integer widgetId: uws.getUserWorkspaceWidgetIdList())
						if(customerDBManager.removeWorkspaceWidget(widgetId))
							id2UserWorkspaceWidgetMap.remove(widgetId);
			} finally{
				((IMap<Integer, UserWorkspaceWidget>) id2UserWorkspaceWidgetMap).unlock(lockId);
			}
		}
		
		List<Integer> workSpaces = null;
		try{
			// A null typeTreeNode makes the switch throw NullPointerException, and the catch below
			// turns that into "Ko". Any type not listed removes no links, but the workspace itself
			// is still deleted.
			switch (typeTreeNode) {
			case ASSET_READABLE:
				customerDBManager.removeAssetReadable2Workspace(workspaceId);
				// workspaceId is an Integer, so List.remove(Object) removes the matching value
				// rather than the element at that index. Passing an int here would remove by
				// position.
				workSpaces = (List<Integer>)appUser.getAssetReadable2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			case DYNAMIC_POINT_OF_MEASURE:					
				customerDBManager.removeDynamicPointOfMeasure2Workspace(workspaceId);				
				workSpaces = (List<Integer>)appUser.getDynamicPointOfMeasure2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			case STATIC_POINT_OF_MEASURE:					
				customerDBManager.removeStaticPointOfMeasure2Workspace(workspaceId);
				workSpaces = (List<Integer>)appUser.getStaticPointOfMeasure2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				// no break: the dynamic parameter links of the workspace are removed as well
			case DYNAMIC_POINT_OF_MEASURE_PARAMETER:
				customerDBManager.removeDynamicPointOfMeasureParameter2Workspace(workspaceId);
				workSpaces = (List<Integer>)appUser.getDynamicPointOfMeasureParameter2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			case LOCATION:
				customerDBManager.removeLocation2Workspace(workspaceId);
				workSpaces = (List<Integer>)appUser.getLocation2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			case PLANT:
				customerDBManager.removePlant2Workspace(workspaceId);
				workSpaces = (List<Integer>)appUser.getPlant2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			case POINT_OF_MEASURE:
				customerDBManager.removePointOfMeasure2Workspace(workspaceId);
				workSpaces = (List<Integer>)appUser.getPointOfMeasure2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			default:
				break;
			}
			// The same key as the widget lock is used, so the key is built a second time. Here an
			// overflow is caught and reported as "Ko".
			int lockId = Integer.valueOf(""+getCustomerId()+appUser.getCustomerUserId()+workspaceId);
			try {
				((IMap<Integer, UserWorkspace>) id2UserWorkspaceMap).lock(lockId);
				// The workspace leaves memory only when the database delete returns true.
				if(customerDBManager.removeWorkspace(workspaceId))
					id2UserWorkspaceMap.remove(workspaceId);
			} finally{
				((IMap<Integer, UserWorkspace>) id2UserWorkspaceMap).unlock(lockId);
			}
			// "Ok" only means no exception was thrown. It is returned even if removeWorkspace
			// reported false.
			return "Ok";
		}
		catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
			return "Ko";
		}
		
		
	}
	
	/**
	 * This is a linear scan over all reader types, and the first name match is returned. An entry
	 * with a null name throws NullPointerException. A null argument never matches, so the method
	 * returns null.
	 */
	public AssetDataReaderType getAssetAssetDataReaderTypeByName(String assetDataReaderTypeName){
		Map<Integer,AssetDataReaderType> assetDataReaderTypes = customerDataContainer.getAssetDataReaderTypeMap();
		Iterator<AssetDataReaderType> iterator = assetDataReaderTypes.values().iterator();
		AssetDataReaderType adrt = null;
		while(iterator.hasNext()){
			adrt = iterator.next();
			if(adrt.getName().equals(assetDataReaderTypeName))					
				return adrt;
		}
		
		return null;
	}
	
	public PointOfMeasureDynamic getPointOfMeasureDynamicByTagId(String dynPoMTagId){
		Map<Integer,PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
		Iterator<PointOfMeasureDynamic> iterator = pointOfMeasureDynamicMap.values().iterator();
		PointOfMeasureDynamic dp = null;
		while(iterator.hasNext()){
			dp = iterator.next();
			// The tag is checked for null first, so points without a tag are skipped. A null
			// argument therefore never matches.
			if(dp.getTagId()!=null && dp.getTagId().equals(dynPoMTagId))					
				return dp;
		}
		
		return null;
	}
	
	public ReadingAsset appendReadingAsset(Long longDate, AssetReadable ar){
		
		/** Id of the {@link ReadingAsset} inserted in the database. */
		int readingAssetId = customerDBManager.insertReadingAsset(ar.getAssetId(), ar.getAssetReadableId(), null, null, null, longDate, null);
		
		ReadingAsset ra = new ReadingAsset(customerId, readingAssetId, ar.getAssetId(), ar.getAssetReadableId(), 0, 0, 0, longDate, null, null, null, true);
		
		/** Updating the in memory structure of the {@link AssetReadable} that is receiving the reading. */
		Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
		// The cache is keyed by asset id, not by asset readable id. If the asset is missing, a
		// NullPointerException follows after the database row already exists.
		AssetReadable assetReadable = assetReadableMap.get(ar.getAssetId());	
		assetReadable.addReadingAssetId(readingAssetId, longDate);
		// The caller's object is given the same reading id, so it stays consistent with the cached
		// one.
		ar.addReadingAssetId(readingAssetId, longDate);

		// The lock covers only the replace. The reading id was added to the cached object before
		// the lock was taken.
		int lockId = assetReadable.getAssetId();
		try {
			((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
			assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
		} finally {
			((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
		}

		return ra;
		
	}


	public ReadingPointOfMeasure appendReadingPointOfMeasure(int pointOfMeasureId, int assetReadableId, Integer assetDataReaderType, Integer assetDataReaderId, int readingAssetId, long longDate) {
		
		/** Id of the {@link ReadingPointOfMeasure} inserted in the database. */
		int readingPointOfMeasureId = customerDBManager.insertReadingPointOfMeasure(pointOfMeasureId, assetReadableId, assetDataReaderType, assetDataReaderId, readingAssetId);
		
		// A null becomes 0 only in the in-memory reading. The database insert above receives the
		// original null.
		int assetDataReaderTypeLocal = assetDataReaderType==null? 0 : assetDataReaderType;
		int assetDataReaderIdLocal = assetDataReaderId==null? 0 : assetDataReaderId;		
		ReadingPointOfMeasure rpom = new ReadingPointOfMeasure(customerId, readingPointOfMeasureId, pointOfMeasureId, assetReadableId, assetDataReaderTypeLocal, assetDataReaderIdLocal, readingAssetId, longDate, null);
		
		/** Updating the in memory structure of the {@link PointOfMeasure} that is receiving the reading. */
		Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();

		// Reading, modifying and writing back under one lock on the point id means concurrent
		// appends to the same point cannot overwrite each other's reading ids. A missing point
		// throws NullPointerException, and finally still releases the lock.
		try {
			((IMap<Integer, PointOfMeasure>) pointOfMeasureMap).lock(pointOfMeasureId);
			PointOfMeasure pom = pointOfMeasureMap.get(pointOfMeasureId);
			pom.addReadingPointOfMeasureId(readingPointOfMeasureId, longDate);		
			pointOfMeasureMap.replace(pointOfMeasureId, pom);
		} finally {
			((IMap<Integer, PointOfMeasure>) pointOfMeasureMap).unlock(pointOfMeasureId);
		}

		return rpom;
		
	}

	/**
	 * This variant carries no date, and its reading object is not stored in any map. Only the
	 * parent dynamic point gets the new id.
	 */
	public ReadingPointOfMeasureDynamic appendReadingPointOfMeasureDynamic(int readingAssetId, int readingPointOfMeasureId,
			int assetReadableId, int pointOfMeasureId, int pointOfMeasureDynamicId) {
					
		/** Id of the {@link ReadingPointOfMeasureDynamic} inserted in the database. */
		int readingPointOfMeasureDynamicId = customerDBManager.insertReadingPointOfMeasureDynamic(readingAssetId, readingPointOfMeasureId,
				assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId);
		
		ReadingPointOfMeasureDynamic rpomDyn = new ReadingPointOfMeasureDynamic(customerId, readingPointOfMeasureDynamicId,
				assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId, null);
		
		/** Updating the in memory structure of the {@link PointOfMeasureDynamic} that is receiving the reading. */
		Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
		try {
			((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(pointOfMeasureDynamicId);
			PointOfMeasureDynamic pomDyn = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			pomDyn.addReadingPointOfMeasureDynamicId(readingPointOfMeasureDynamicId);		
			pointOfMeasureDynamicMap.replace(pointOfMeasureDynamicId, pomDyn);
		} finally {
			((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(pointOfMeasureDynamicId);	
		}

		return rpomDyn;
		
	}
	
	/**
	 * The integer value goes into the fourth value slot of the reading. The float, double and
	 * String overloads each fill a different slot, and all other value slots stay null.
	 */
	public ReadingPointOfMeasureDynParam appendReadingPointOfMeasureDynParam(int assetReadableId, int pointOfMeasureId,
			int pointOfMeasureDynamicId, int pointOfMeasureDynParamId, int readingPointOfMeasureDynamicId, int val,
			long longDate, String sensorSerialNumber) {
        
        /** Id of the {@link ReadingPointOfMeasureDynParam} object inserted in the database. */
		int readingPointOfMeasureDynParamId = customerDBManager.insertReadingPointOfMeasureDynParam(assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId,
				pointOfMeasureDynParamId, readingPointOfMeasureDynamicId, val, longDate, sensorSerialNumber);

		ReadingPointOfMeasureDynParam rpomDynParam = new ReadingPointOfMeasureDynParam(customerId, readingPointOfMeasureDynParamId,
				assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId, pointOfMeasureDynParamId,
				readingPointOfMeasureDynamicId, null, null, null, val, null, longDate, null, true);
		
		/** Storing the new {@link ReadingPointOfMeasureDynParam} in memory. */
		Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
		// The reading is stored before its id is added to the parameter. Anyone who finds the id
		// in the parameter's list can then already look the reading up.
		try {
			((IMap<Integer, ReadingPointOfMeasureDynParam>) readingPointOfMeasureDynParamMap).lock(readingPointOfMeasureDynParamId);
			readingPointOfMeasureDynParamMap.put(readingPointOfMeasureDynParamId, rpomDynParam);
		} finally {
			((IMap<Integer, ReadingPointOfMeasureDynParam>) readingPointOfMeasureDynParamMap).unlock(readingPointOfMeasureDynParamId);
		}
		
		/** Updating the in memory structure of the {@link PointOfMeasureDynParam} that is receiving the reading. */
		Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
		// This is the same lock, get, modify and replace pattern as above. A parameter id that is
		// not cached throws NullPointerException after both the database row and the map entry
		// exist.
		try {
			((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).lock(pointOfMeasureDynParamId);
			PointOfMeasureDynParam pomDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
			pomDynParam.addReadingPointOfMeasureDynParamId(readingPointOfMeasureDynParamId);
			pointOfMeasureDynParamMap.replace(pointOfMeasureDynParamId, pomDynParam);
		} finally {
			((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).unlock(pointOfMeasureDynParamId);
		}

		return rpomDynParam;	
		
	}	
	
	/**
	 * The float overload sets the third value slot. Otherwise it is identical to the int version.
	 */
	public ReadingPointOfMeasureDynParam appendReadingPointOfMeasureDynParam(int assetReadableId, int pointOfMeasureId,
			int pointOfMeasureDynamicId, int pointOfMeasureDynParamId, int readingPointOfMeasureDynamicId, float val,
			Long longDate, String sensorSerialNumber) {
		
        /** Id of the {@link ReadingPointOfMeasureDynParam} object inserted in the database. */
		int readingPointOfMeasureDynParamId = customerDBManager.insertReadingPointOfMeasureDynParam(assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId,
				pointOfMeasureDynParamId, readingPointOfMeasureDynamicId, val, longDate, sensorSerialNumber);
		
		
		ReadingPointOfMeasureDynParam rpomDynParam = new ReadingPointOfMeasureDynParam(customerId, readingPointOfMeasureDynParamId,
				assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId, pointOfMeasureDynParamId,
				readingPointOfMeasureDynamicId, null, null, val, null, null, longDate, null, true);
		
		
		/** Storing the new {@link ReadingPointOfMeasureDynParam} in memory. */
		Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
		try {
			((IMap<Integer, ReadingPointOfMeasureDynParam>) readingPointOfMeasureDynParamMap).lock(readingPointOfMeasureDynParamId);
			readingPointOfMeasureDynParamMap.put(readingPointOfMeasureDynParamId, rpomDynParam);
		} finally {
			((IMap<Integer, ReadingPointOfMeasureDynParam>) readingPointOfMeasureDynParamMap).unlock(readingPointOfMeasureDynParamId);
		}

		/** Updating the in memory structure of the {@link PointOfMeasureDynParam} that is receiving the reading. */
		Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
		try {
			((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).lock(pointOfMeasureDynParamId);
			PointOfMeasureDynParam pomDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
			pomDynParam.addReadingPointOfMeasureDynParamId(readingPointOfMeasureDynParamId);
			pointOfMeasureDynParamMap.replace(pointOfMeasureDynParamId, pomDynParam);
		} finally {
			((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).unlock(pointOfMeasureDynParamId);
		}
		
		return rpomDynParam;	
		
	}	


	/**
	 * The double overload sets the second value slot.
	 */
	public ReadingPointOfMeasureDynParam appendReadingPointOfMeasureDynParam(int assetReadableId, int pointOfMeasureId,
			int pointOfMeasureDynamicId, int pointOfMeasureDynParamId, int readingPointOfMeasureDynamicId, double val,
			Long longDate, String sensorSerialNumber) {
		
        /** Id of the {@link ReadingPointOfMeasureDynParam} object inserted in the database. */
		int readingPointOfMeasureDynParamId = customerDBManager.insertReadingPointOfMeasureDynParam(assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId,
				pointOfMeasureDynParamId, readingPointOfMeasureDynamicId, val, longDate, sensorSerialNumber);

		
		ReadingPointOfMeasureDynParam rpomDynParam = new ReadingPointOfMeasureDynParam(customerId, readingPointOfMeasureDynParamId,
				assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId, pointOfMeasureDynParamId,
				readingPointOfMeasureDynamicId, null, val, null, null, null, longDate, null, true);
		
		/** Storing the new {@link ReadingPointOfMeasureDynParam} in memory. */
		Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
		try {
			((IMap<Integer, ReadingPointOfMeasureDynParam>) readingPointOfMeasureDynParamMap).lock(readingPointOfMeasureDynParamId);
			readingPointOfMeasureDynParamMap.put(readingPointOfMeasureDynParamId, rpomDynParam);
		} finally {
			((IMap<Integer, ReadingPointOfMeasureDynParam>) readingPointOfMeasureDynParamMap).unlock(readingPointOfMeasureDynParamId);
		}
		
		/** Updating the in memory structure of the {@link PointOfMeasureDynParam} that is receiving the reading. */
		Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
		try {
			((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).lock(pointOfMeasureDynParamId);
			PointOfMeasureDynParam pomDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
			pomDynParam.addReadingPointOfMeasureDynParamId(readingPointOfMeasureDynParamId);
			pointOfMeasureDynParamMap.replace(pointOfMeasureDynParamId, pomDynParam);
		} finally {
			((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).unlock(pointOfMeasureDynParamId);
		}
		
		return rpomDynParam;
		
	}	
	
	/**
	 * The String overload sets the fifth value slot.
	 */
	public ReadingPointOfMeasureDynParam appendReadingPointOfMeasureDynParam(int assetReadableId, int pointOfMeasureId,
			int pointOfMeasureDynamicId, int pointOfMeasureDynParamId, int readingPointOfMeasureDynamicId, String val,
			Long longDate, String sensorSerialNumber) {
			
		/** Id of the {@link ReadingPointOfMeasureDynParam} object inserted in the database. */
		int readingPointOfMeasureDynParamId = customerDBManager.insertReadingPointOfMeasureDynParam(assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId,
				pointOfMeasureDynParamId, readingPointOfMeasureDynamicId, val, longDate, sensorSerialNumber);

		
		ReadingPointOfMeasureDynParam rpomDynParam = new ReadingPointOfMeasureDynParam(customerId, readingPointOfMeasureDynParamId,
				assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId, pointOfMeasureDynParamId,
				readingPointOfMeasureDynamicId, null, null, null, null, val, longDate, null, true);
		
		
		/** Storing the new {@link ReadingPointOfMeasureDynParam} in memory. */
		Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
		try {
			((IMap<Integer, ReadingPointOfMeasureDynParam>) readingPointOfMeasureDynParamMap).lock(readingPointOfMeasureDynParamId);
			readingPointOfMeasureDynParamMap.put(readingPointOfMeasureDynParamId, rpomDynParam);
		} finally {
			((IMap<Integer, ReadingPointOfMeasureDynParam>) readingPointOfMeasureDynParamMap).unlock(readingPointOfMeasureDynParamId);
		}

		/** Updating the in memory structure of the {@link PointOfMeasureDynParam} that is receiving the reading. */
		Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
		try {
			((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).lock(pointOfMeasureDynParamId);
			PointOfMeasureDynParam pomDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
			pomDynParam.addReadingPointOfMeasureDynParamId(readingPointOfMeasureDynParamId);
			pointOfMeasureDynParamMap.replace(pointOfMeasureDynParamId, pomDynParam);
		} finally {
			((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).unlock(pointOfMeasureDynParamId);
		}
			
		return rpomDynParam;
		
	}

	/**
	 * This returns only the new id, not the reading object. The double value fills the first value
	 * slot after the sensor serial number.
	 */
	public int appendReadingPointOfMeasureStatic(int readingAssetId, int readingPointOfMeasureId, int assetReadableId,
			int pointOfMeasureId, int pointOfMeasureStaticId, double val, Long longDate, String sensorSerialNumber) {
			
		/** Id of the {@link ReadingPointOfMeasureStatic} object inserted in the database. */
		int readingPointOfMeasureStaticId = customerDBManager.insertReadingPointOfMeasureStatic(assetReadableId, pointOfMeasureId, pointOfMeasureStaticId,
				readingAssetId, readingPointOfMeasureId, val, longDate, sensorSerialNumber);
		
		// The customer id here comes from customer.getId(), not from the customerId field used by
		// the other append methods.
		ReadingPointOfMeasureStatic rpomStatic = new ReadingPointOfMeasureStatic(customer.getId(), readingPointOfMeasureStaticId, assetReadableId,
				pointOfMeasureId, pointOfMeasureStaticId, sensorSerialNumber, val, null, null, null, longDate, null);
		
		appendReadingPointOfMeasureStaticUpdateMaps(rpomStatic, pointOfMeasureStaticId);

		return readingPointOfMeasureStaticId;
		
	}


	/**
	 * The float overload fills the second value slot. Otherwise it matches the double version.
	 */
	public int appendReadingPointOfMeasureStatic(int readingAssetId, int readingPointOfMeasureId, int assetReadableId, int pointOfMeasureId,
			int pointOfMeasureStaticId, float val, Long longDate, String sensorSerialNumber) {
				
		/** Id of the {@link ReadingPointOfMeasureStatic} object inserted in the database. */
		int readingPointOfMeasureStaticId = customerDBManager.insertReadingPointOfMeasureStatic(assetReadableId, pointOfMeasureId, pointOfMeasureStaticId,
				readingAssetId, readingPointOfMeasureId, val, longDate, sensorSerialNumber);
		
		ReadingPointOfMeasureStatic rpomStatic = new ReadingPointOfMeasureStatic(customer.getId(), readingPointOfMeasureStaticId, assetReadableId,
				pointOfMeasureId, pointOfMeasureStaticId, sensorSerialNumber, null, val, null, null, longDate, null);
		
		appendReadingPointOfMeasureStaticUpdateMaps(rpomStatic, pointOfMeasureStaticId);

		return readingPointOfMeasureStaticId;
		
	}	
	

}
