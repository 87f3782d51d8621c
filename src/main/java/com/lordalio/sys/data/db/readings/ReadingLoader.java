/*
 * Loads one asset's stored readings from the customer database into the customer's shared
 * Hazelcast maps, building a tree from reading asset down through point-of-measure readings,
 * dynamic and static readings, dynamic parameters, waveforms, spectra and binary data. run() first
 * rebuilds the asset's full date index, then loads the newest reading assets one at a time, each
 * on its own connection, with compressed binary data only for the first few, and finally writes
 * the asset back and runs alarm evaluation. Children are loaded and stored before their parents
 * are put into the maps. Most map writes hold a per-key IMap lock, and the maps are cast to IMap,
 * so the container must hold Hazelcast maps. A public list-based loader fetches chosen reading
 * assets without binary data, and two lookups fetch a single parameter or static reading by id.
 */
package com.lordalio.sys.data.db.readings;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmEvaluator;
import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.readings.CompressedBin;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingBinData;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.readings.ReadingSpectrum;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.lordalio.sysitems.customer.data.CustomerDataManager;
import com.lordalio.sysitems.utils.Utils;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Handles the reading load operations from the data base.
 */
public class ReadingLoader extends BaseSysItem implements Runnable {
	private static Logger logger = Logger.getLogger(ReadingLoader.class);
	private static final long serialVersionUID = -8060720652809312768L;
	/**
	 * The asset whose readings are loaded; it is changed in memory throughout a load and written
	 * back into the asset-readable map keyed by its asset id. Only the three-argument constructor
	 * sets it.
	 */
	private AssetReadable assetReadable;
	private Customer customer;
	/**
	 * Fixed-size pool built by the three-argument constructor; the customer-only constructor
	 * leaves it null.
	 */
	private ExecutorService threadExecutor;

	/**
	 * 
	 * @param assetReadable
	 * @param customer
	 * @param excessThread
	 * the thread pool gets excessThread - 1 threads, at least one.
	 */
	public ReadingLoader( AssetReadable assetReadable, Customer customer, int excessThread){
		// The base item is keyed by the customer id, not by the asset id.
		super(customer.getId());
		this.assetReadable = assetReadable;
		this.customer = customer;
		// One thread is held back from the requested count, with a floor of one: excessThread 0, 1
		// or 2 gives 1 thread, and 5 gives 4.
		int threadNumber = excessThread < 2 ? 1 : excessThread - 1;
		this.threadExecutor = Executors.newFixedThreadPool(threadNumber);
		logger.info("threadNumber for readingLoader " + assetReadable.getName() + ": " + threadNumber);
	}
	
	/**
	 * Sets only the customer, so assetReadable and the pool stay null; the two by-id lookups at
	 * the end of the class need nothing more than the customer.
	 */
	public ReadingLoader( Customer customer){
		super(customer.getId());
		this.customer = customer;
	}
	

	/**
	 * Runs one full load for assetReadable, and every failure is logged instead of thrown. The
	 * connection opened here serves only the date-index query and the query that lists the reading
	 * assets. Each reading asset is then loaded on a separate connection inside loadReadingAssets.
	 */
	@Override
	public void run() {
		Connection conn = null;
		long time = System.currentTimeMillis();
		long count = 0;
		try{
			//get connection
			logger.info("Reading loader started for assetReadable: " + assetReadable.getAssetId());
			// A failure here, or in any later step, skips the remaining steps, so count stays 0
			// and the asset is not written back by updateAssetReadableMap.
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			// load the ReadingAssetIds for the assetReadable
			this.loadAllDates(conn);
			// The date index is filled and stored first, so the asset readable already holds its
			// full date map when the individual reading ids are added to it.
			count = this.loadReadingAssets(conn);
			// Runs only after every reading asset has been processed, so the map entry gets the
			// asset with all the added reading ids and alarm state.
			this.updateAssetReadableMap();
		}catch(Exception e){
			logger.error("Something happened loading readings from asset " + assetReadable.getAssetId() + "\n" + StackTraceUtil.getStackTrace(e));
		}finally{
			// Closed in finally so a failed load still releases the connection; a close error is
			// only logged.
			if (conn != null){
				try {
					conn.close();
				} catch (SQLException e) {				
					logger.error(StackTraceUtil.getStackTrace(e));					
				}
			}			
		}
		// Elapsed milliseconds are shown as seconds: 2500 ms is logged as 2.5 secs.
		time = System.currentTimeMillis() - time;		
		logger.info(">>>>>>>>>>>>>>>>>>>>>> Reading loader finished for assetReadable: " + assetReadable.getAssetId() + " in " + (double)time / 1000 + " secs with " + count + " reading assets");
	}
	
	/**
	 * Writes back the assetReadable into the Map using the proper lock
	 */
	private void updateAssetReadableMap(){
		// The container returns a plain Map, but every write below casts it to IMap to take a
		// per-key cluster lock, so a non-Hazelcast map would throw ClassCastException here.
		Map<Integer, AssetReadable> assetId2assetReadable = this.customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
		
		// The lock key is the same asset id that keys the entry, so this write is serialized with
		// the other locked writes of the same asset entry.
		int lockId = this.assetReadable.getAssetId();
		try{
			((IMap<Integer, AssetReadable>) assetId2assetReadable).lock(lockId);
			// replace only overwrites an existing entry; if the asset is absent from the map
			// nothing is inserted.
			assetId2assetReadable.replace(this.assetReadable.getAssetId(), this.assetReadable);
		}finally{
			((IMap<Integer, AssetReadable>) assetId2assetReadable).unlock(lockId);
		}
	}
	
	/**
	 * Loads, in a seq. manner, the latest assetReadings of the asset;
	 * only the first customer.getMaxLoadedFullReadingsByAsset() are loaded with their bin data
	 * 
	 * It catches the exceptions and logs them
	 * 
	 * Calls the AlarmEvaluator class
	 * 
	 * @param conn
	 * @return the number of processed reading assets
	 */
	private long loadReadingAssets(Connection conn){
		//get the readingAssets to load
		List<ReadingAsset> readingAssets = this.getMaxLoadedReadingAssetsFromDB(conn);		
		// get the reference to the customer Data Manager -> Data Container
		CustomerDataContainer cdc = this.customer.getCustomerDataManager().getCustomerDataContainer();		
		
		// Counts every reading asset visited, including those whose load failed, so it also serves
		// as the position of each reading in newest-first order.
		int frc = 0; // full reading counter
		// Reading assets arrive newest first from getMaxLoadedReadingAssetsFromDB.
		for (ReadingAsset ra : readingAssets){
			try{
				// A fresh connection is opened for each reading asset and closed in finally; the
				// conn argument is only used for the listing query above. With
				// getMaxLoadedFullReadingsByAsset() = 3, readings 0, 1 and 2, the three newest,
				// get binary data and the rest get only ids.
				conn = LaunchProcess.getConnectionFromDBUrl(customer);
				//bin data is loaded only for the first getMaxLoadedFullReadingsByAsset readings
				this.loadSingleReadingAsset(cdc,ra,conn, (frc < this.customer.getMaxLoadedFullReadingsByAsset() ) , frc);
			}catch(SQLException | NamingException e){
				// Only connection-level SQL and naming failures are caught here; the loop then
				// moves on to the next reading asset. Runtime exceptions reach run(), which stops
				// the whole load.
				logger.error("SQL Exception while loading readings for CustID=" + this.customer.getId() + ": " + e.getMessage());
			}finally{
				if (conn != null){
					try {
						conn.close();
					} catch (SQLException e) {				
						logger.error(StackTraceUtil.getStackTrace(e));
					}
				}
			}
			// Incremented even after a failure, so a failed reading still uses up one of the
			// full-data slots.
			frc++;
		}		
		logger.info("Loaded " + frc + " readings for asset=" + assetReadable.getAssetId());
		// Alarm evaluation gets the full list from the database, including reading assets whose
		// child load failed, and runs once after all loads are done.
		AlarmEvaluator ae = new AlarmEvaluator(this.customerId, this.customer.getCustomerDataManager(), readingAssets, this.customer.getAlarmManager());
		//execute the alarm evaluation
		ae.evalReadings();
		return frc;
	}
	
	/**
	 * Loads a single readingAsset and all its children.
	 * Depending of the value of loadBinData the method load the BinData.
	 * 
	 * The loading is done in mostly a SEQUENTIAL way.
	 * 
	 * @param cdc - the customer data container with references to all the elements
	 * @param ra - the readingAsset itself
	 * @param conn - data base connection
	 * @param loadBinData - tells if we should load the binary files
	 * @param frc - a counter from the caller to know how many Readings have been processed already
	 */
	private synchronized void loadSingleReadingAsset(CustomerDataContainer cdc,ReadingAsset ra
									,Connection conn, boolean loadBinData, int frc){
		// Being synchronized, this method never runs concurrently on one loader, which matters
		// because assetReadable and its maps are changed without their own locks. The order is:
		// link the reading to the asset, load and link its point-of-measure readings, put those
		// readings into their map, put the reading asset into its map, then update its parent.
		long time = System.currentTimeMillis();
		int rpomcount = 0;
		
		// add the reading Asset to the AssetReadable
		this.assetReadable.addReadingAssetId(ra.getId(), ra.getReadingDateTime());
		// Only a real alarm state is passed on; a NONE reading leaves the asset's current state
		// unchanged.
		if (ra.getAlarmState() != AlarmNoticeAbs.TypeAlarmState.NONE)
			this.assetReadable.setAlarmState(ra.getAlarmState());
		//get readings for that reading Asset
		List<ReadingPointOfMeasure> readingsPoM = this.getReadingsPointOfMeasureByReadingAssetIdFromDB(ra,conn);
		//process each reading List<ReadingPointOfMeasure>
		for(ReadingPointOfMeasure rpom : readingsPoM){	
			// Children are loaded before the id link is added, so each rpom is complete when it is
			// stored below.
			this.loadSingleReadingPointOfMeasure(cdc, ra, rpom, conn, loadBinData, frc);
			// Links are keyed by point-of-measure id, with the reading id as the value.
			ra.addReadingPointOfMeasureId(rpom.getPointOfMeasureId(), rpom.getId());
			rpomcount++;
		}
		//load ReadingPointOfMeasure to map
		Map<Integer,ReadingPointOfMeasure> id2ReadingPointOfMeasure = cdc.getReadingPointOfMeasureMap();
		// The rpoms are put only after all of them have been fully loaded, each under its own id
		// lock.
		for(ReadingPointOfMeasure rpom : readingsPoM){
			int lockId = rpom.getId();
			try{
				((IMap<Integer,ReadingPointOfMeasure>) id2ReadingPointOfMeasure).lock(lockId);
				id2ReadingPointOfMeasure.put(rpom.getId(),rpom);
			}finally{
				((IMap<Integer,ReadingPointOfMeasure>) id2ReadingPointOfMeasure).unlock(lockId);
			}
		}
		Map<Integer,ReadingAsset> id2ReadingAsset = this.customer.getCustomerDataManager().getCustomerDataContainer().getReadingAssetMap();
		// Records whether binary arrays were loaded, so readers can tell a full reading from an
		// id-only one.
		ra.setArraysLoaded(loadBinData);		
		int lockId = ra.getId();
		try{
			
			((IMap<Integer,ReadingAsset>) id2ReadingAsset).lock(lockId);
			//load ReadingAsset to map
			ReadingAsset existing = id2ReadingAsset.get(ra.getId());
			// A reading id already in the map is replaced by the new object and logged as a
			// duplicate; removing before putting gives the same end state as a plain put.
			if (existing == null){
				id2ReadingAsset.put(ra.getId(),ra);
			}else{
				id2ReadingAsset.remove(ra.getId());
				id2ReadingAsset.put(ra.getId(),ra);
				logger.error("duplicated readingAsset: " + ra.getId() + "-" + ra.getCustomerId());
			}
		}finally{
			((IMap<Integer,ReadingAsset>) id2ReadingAsset).unlock(lockId);
		}
		// A parent asset id of 0 means no parent. The parent is looked up with getParentAssetId as
		// the key, and it is updated only when an entry is found. It is changed before the lock
		// and then written back under the parent's lock.
		if (ra.getParentAssetId() != 0){
			ReadingAsset raParent = id2ReadingAsset.get(ra.getParentAssetId());
			if (raParent != null){
				raParent.addComponent2readingAssetId(ra.getAssetId(), ra.getId());
				int lockIdParent = raParent.getId();
				try{
					((IMap<Integer,ReadingAsset>) id2ReadingAsset).lock(lockIdParent);
					id2ReadingAsset.replace(raParent.getId(), raParent);
				}finally{
					((IMap<Integer,ReadingAsset>) id2ReadingAsset).unlock(lockIdParent);
				}
			}
		}
		// The log shows the number of PoM readings and the caller's position counter, for example
		// "with 4/2" for four PoM readings in the third reading.
		logger.info("loadSingleReadingAsset " + ra.getId() + " finished in " + ((double)(System.currentTimeMillis() - time))/1000 + " sec. "
							+ " with " + rpomcount + "/" + frc + " PoM readings and FRC");		
	}
	
	/**
	 * Loads one single readingPointOfMeasure and all its children
	 * 
	 * @param cdc
	 * @param ra
	 * @param rpom
	 * @param conn
	 * @param loadBinData
	 * @param frc
	 */
	private void loadSingleReadingPointOfMeasure(CustomerDataContainer cdc, ReadingAsset ra, ReadingPointOfMeasure rpom, Connection conn, boolean loadBinData, int frc){
		//the data is loaded from the bottom level to the top level
		
		//load the readingPointOfMeasureDynamic of it
		this.loadReadingsPointOfMeasureDynamic(cdc, ra, rpom, conn, loadBinData, frc);
		//add the readingPointOfMeasureStatic associated to the readingPointOfMeasure
		this.loadReadingsPointOfMeasureStatic(cdc,rpom,conn, frc);
		// Runs after the dynamic and static readings of rpom have been loaded and stored, so those
		// children are kept even when the point of measure is skipped below.
		CustomerDataManager cdm = this.customer.getCustomerDataManager();
		PointOfMeasure pom = cdm.getPointOfMeasureById(rpom.getPointOfMeasureId());
		// A missing or inactive point of measure keeps none of this reading's links and gets no
		// alarm state.
		if (pom == null || pom.isActive() == false)
			return;
		//add the readingPointOfMeasure to the PointOfMeasure
		pom.addReadingPointOfMeasureId(rpom.getId(), rpom.getReadingDateTime());
		// The caller's position counter goes with the state, so the point of measure can tell how
		// far back this reading is.
		pom.setAlarmState(rpom.getAlarmState(), frc);
		// Writes the changed point of measure back through the data manager.
		cdm.updatePointOfMeasureToMap(pom);
	}
	
	/**
	 * Loads the dynamic readings linked to rpom through the join table. One dynamic reading can be
	 * linked to several point-of-measure readings, so the map is checked first: the first time one
	 * is seen it is fully loaded and put, and later rpoms only append their id to the stored
	 * instance.
	 */
	private void loadReadingsPointOfMeasureDynamic(CustomerDataContainer cdc, ReadingAsset ra, ReadingPointOfMeasure rpom, Connection conn, boolean loadBinData, int frc){
		Map<Integer,ReadingPointOfMeasureDynamic> id2ReadingPointOfMeasureDynamic = this.customer.getCustomerDataManager().getCustomerDataContainer().getReadingPointOfMeasureDynamicMap();
		List<ReadingPointOfMeasureDynamic> readingsPoMdyn = this.getReadingsPoMDynByReadingPoMIdFromDB(rpom,conn);
		for(ReadingPointOfMeasureDynamic rpomDyn : readingsPoMdyn){
			// A plain get without the lock decides the branch; because the loader is synchronized,
			// this check and the put below are not interleaved by another load on the same loader.
			ReadingPointOfMeasureDynamic rpomDynPrev = id2ReadingPointOfMeasureDynamic.get(rpomDyn.getId());
			if (rpomDynPrev == null){//check if this is the first to be added 
				//loaded the single rpomDyn
				this.loadSingleReadingPoMDyn(cdc,ra,rpomDyn,conn,loadBinData, frc);	
				// The entry is put only after its parameters, waveforms, spectra and binary data
				// are loaded.
				int lockId = rpomDyn.getId();
				try{
					((IMap<Integer,ReadingPointOfMeasureDynamic>) id2ReadingPointOfMeasureDynamic).lock(lockId);
					id2ReadingPointOfMeasureDynamic.put(rpomDyn.getId(), rpomDyn);
				}finally{
					((IMap<Integer,ReadingPointOfMeasureDynamic>) id2ReadingPointOfMeasureDynamic).unlock(lockId);
				}
			}else{//append the reference in the map
				// Later sightings add the extra rpom id to the stored instance and re-read its
				// waveforms in id-only mode. That mode resets the waveform id set from the
				// database and adds each waveform's metadata to this reading asset.
				rpomDynPrev.appendReadingPointOfMeasureId(rpom.getId());
				this.loadReadingsWaveForm(cdc, ra, rpomDynPrev, conn, false);
				int lockId = rpomDynPrev.getId();
				try{
					((IMap<Integer,ReadingPointOfMeasureDynamic>) id2ReadingPointOfMeasureDynamic).lock(lockId);
				}finally{
					// Writes the changed stored instance back by replace, which only updates an
					// existing key.
					id2ReadingPointOfMeasureDynamic.replace(rpomDynPrev.getId(), rpomDynPrev);
					((IMap<Integer,ReadingPointOfMeasureDynamic>) id2ReadingPointOfMeasureDynamic).unlock(lockId);
				}				
			}			
			// Runs in both branches, so each rpom records all its dynamic readings keyed by
			// dynamic point-of-measure id.
			rpom.addReadingPoMDynamicId(rpomDyn.getPointOfMeasureDynamicId(), rpomDyn.getId());
		}
	}

	/**
	 * Loads the individual rpomDyn from the DB
	 * 
	 * @param cdc
	 * @param ra
	 * @param rpomDyn
	 * @param conn
	 * @param loadBinData
	 * @param frc
	 */
	private void loadSingleReadingPoMDyn(CustomerDataContainer cdc, ReadingAsset ra, ReadingPointOfMeasureDynamic rpomDyn,  Connection conn, boolean loadBinData, int frc) {
		// Loads the children in order: parameters, then waveforms, spectra and binary data, each
		// either full or id-only depending on loadBinData.
		this.loadReadingsPointOfMeasureDynParam(rpomDyn,conn, frc);
		this.loadReadingsWaveForm(cdc,ra,rpomDyn,conn, loadBinData);
		this.loadReadingsSpectrum(cdc,rpomDyn,conn, loadBinData);
		this.loadReadingsBinData(cdc,rpomDyn,conn, loadBinData);
		
		CustomerDataManager cdm = this.customer.getCustomerDataManager();
		PointOfMeasureDynamic pomDyn = cdm.getPointOfMeasureDynamicById(rpomDyn.getPointOfMeasureDynamicId());
		// A missing or inactive dynamic point of measure is not linked, but the children loaded
		// above stay in their maps.
		if (pomDyn == null || pomDyn.isActive() == false)
			return;
		pomDyn.addReadingPointOfMeasureDynamicId(rpomDyn.getId());
		// As with the static and point-of-measure paths, the caller's position counter goes with
		// the alarm state.
		pomDyn.setAlarmState(rpomDyn.getAlarmState(), frc);
		Map<Integer,PointOfMeasureDynamic> pointOfMeasureDynamicMap = this.customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynamicMap();
		int lockId = pomDyn.getId();
		try{
			((IMap<Integer,PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
			// replace only updates an entry that already exists; no new dynamic point of measure
			// is created here.
			pointOfMeasureDynamicMap.replace(pomDyn.getId(), pomDyn);
		}finally{
			((IMap<Integer,PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
		}
	}

	
	/**
	 * Loads the readings of the waveforms
	 * 
	 * @param cdc
	 * @param ra
	 * @param rpomDyn
	 * @param conn
	 * @param loadBinData
	 */
	private void loadReadingsWaveForm(CustomerDataContainer cdc, ReadingAsset ra, ReadingPointOfMeasureDynamic rpomDyn, Connection conn, boolean loadBinData){
		// Full mode reads whole rows with compressed blobs, waits for them to be uncompressed and
		// stores them. Id-only mode reads just ids and metadata, so no waveform object is put into
		// the waveform map.
		if (loadBinData == true){
			List<ReadingWaveform> readingsWF = this.getReadingsWaveFormByReadingPoMDynIdFromDB(rpomDyn,conn);
			// ReadingWaveform is used as a CompressedBin here. A failed or timed-out uncompress is
			// only logged, and the waveforms are stored below anyway.
			boolean allBinDataUncompressed = this.uncompressData(new ArrayList<CompressedBin>(readingsWF));
			if (!allBinDataUncompressed)
				logger.error("The readingLoader for asset " + this.assetReadable.getAssetId() + " could not load waveform data");
			Map<Integer,ReadingWaveform> readingsWFMap = cdc.getReadingWaveformMap();
			// The lock key is a hash of a concatenated string, not a waveform id: customer 7,
			// point of measure 12 and dynamic point 3 give the string "7123". One lock therefore
			// covers every waveform of that dynamic point for this customer.
			int lockId = Utils.getLockId(this.getCustomerId() + "" + rpomDyn.getPointOfMeasureId() + rpomDyn.getPointOfMeasureDynamicId());
			try{
				((IMap<Integer,ReadingWaveform>) readingsWFMap).lock(lockId);			
				// Each waveform is stored, linked to rpomDyn, and its metadata is added to the
				// reading asset under the dynamic point's id.
				for (ReadingWaveform rwf : readingsWF){
					readingsWFMap.put(rwf.getId(), rwf);
					rpomDyn.addReadingWaveFormId(rwf.getId());
					ra.addWFPoMDyn(rpomDyn.getPointOfMeasureDynamicId(), rwf.getInfoMetadata());
				}
			}finally{
				((IMap<Integer,ReadingWaveform>) readingsWFMap).unlock(lockId);
			}
		}else{
			// Id-only mode keeps waveform metadata for the reading asset while leaving the blobs
			// in the database.
			ConcurrentMap<Integer, String> readingWaveFormIdList = this.getReadingsWaveFormIdListByReadingPoMDynIdFromDB(rpomDyn,conn);
			// The keys are copied into a HashSet, so rpomDyn's id set does not depend on the
			// returned concurrent map.
			Set<Integer> readingWaveFormIdListHS = new HashSet<Integer>(readingWaveFormIdList.keySet());
			rpomDyn.setReadingWaveFormIdList(readingWaveFormIdListHS);				
			if (readingWaveFormIdList.size() > 0){
				for(Integer i : readingWaveFormIdList.keySet()){
					String str = readingWaveFormIdList.get(i);
					// Metadata is never null here, because the query replaces NULL with an empty
					// string.
					ra.addWFPoMDyn(rpomDyn.getPointOfMeasureDynamicId(), str);
				}
			}
		}
	}

	/**
	 * Reads the waveform readings and returns a map of their ids to their infometadata
	 * @param rpomDyn
	 * @param conn
	 * @return
	 */
	private ConcurrentMap<Integer, String > getReadingsWaveFormIdListByReadingPoMDynIdFromDB(ReadingPointOfMeasureDynamic rpomDyn, Connection conn){
		// The result is a ConcurrentHashMap, which rejects null values, so NULL metadata is
		// changed to "" before each put. On any error the rows read so far are returned and the
		// error is logged.
		ConcurrentMap<Integer, String> readingsWFList = new ConcurrentHashMap<Integer, String>();
		String SQL = "";
		SQL += " SELECT id,infometadata ";							
		SQL += " FROM readingwaveform ";											
		// Ordered by id, so rows come in id order while being read; the returned hash map does not
		// keep that order.
		SQL += " where readingpointofmeasuredynamic = ? order by id ";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, rpomDyn.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				String infoMetaData = rs.getString("infometadata");
				infoMetaData = infoMetaData == null ? "" : infoMetaData;
				readingsWFList.put(id,infoMetaData);
			}
			return readingsWFList;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		} 
		return readingsWFList;
	}


	/**
	 * Reads the full WF info column
	 * 
	 * @param rpomDyn
	 * @param conn
	 * @return
	 */
	private List<ReadingWaveform> getReadingsWaveFormByReadingPoMDynIdFromDB(ReadingPointOfMeasureDynamic rpomDyn, Connection conn){
		// Reads every waveform row of rpomDyn, including its compressed info blob. On an error the
		// rows read so far are returned and the error is logged.
		List<ReadingWaveform> readingsWF = new ArrayList<ReadingWaveform>();
		String SQL = "";
		SQL += " SELECT id,readingpointofmeasuredynamic,timelength,samplingrate, bitspersample, ";				
		SQL += " info,readingspectrum,infometadata,deviceoriginal,copydatetime, ";			
		SQL += " copyuser,copysourcereading,comments,noofsamples ";			
		SQL += " FROM readingwaveform ";											
		SQL += " where readingpointofmeasuredynamic = ? ";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, rpomDyn.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				int readingPointOfMeasureDynamicId = rs.getInt("readingpointofmeasuredynamic");
				float timeLength = rs.getFloat("timelength");
				int samplingRate = rs.getInt("samplingrate");
				int bitsPerSample = rs.getInt("bitspersample");
				Blob blob = rs.getBlob("info");
				// JDBC blob positions start at 1, so this reads the whole blob; its length is
				// narrowed to int.
				byte [] info = blob.getBytes( 1, (int)blob.length());
				int readingSpectrumId = rs.getInt("readingspectrum");
				String infoMetadata = rs.getString("infometadata");
				boolean deviceOriginal = rs.getBoolean("deviceoriginal");							
				// A NULL copy time makes getTimestamp return null, and the swallowed
				// NullPointerException leaves the value at 0.
				long copyDateTime = 0; 
				try {
					copyDateTime = rs.getTimestamp ("copydatetime").getTime();
				} catch (Exception e) {}
				int copyUser = rs.getInt("copyuser");
				int copySourceReadingId = rs.getInt("copysourcereading");
				String comments = rs.getString("comments");
				int noofsamples = rs.getInt("noofsamples");
				ReadingWaveform rwf = new ReadingWaveform(this.customer.getCustomerId(), id, readingPointOfMeasureDynamicId,
															timeLength, samplingRate, bitsPerSample, info, infoMetadata,
															readingSpectrumId, deviceOriginal, copyDateTime, copyUser,
															copySourceReadingId, comments, noofsamples);
				readingsWF.add(rwf);
			}
			return readingsWF;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		} 
		return readingsWF;
	}

	/**
	 * Spectra follow the same full or id-only split as waveforms. In full mode each spectrum is
	 * put directly, with no IMap lock, and its id is added to rpomDyn one by one.
	 */
	private void loadReadingsSpectrum(CustomerDataContainer cdc, ReadingPointOfMeasureDynamic rpomDyn, Connection conn, boolean loadBinData){
		if (loadBinData == true){
			List<ReadingSpectrum> readingsSpec = this.getReadingsSpectrumByReadingPoMDynIdFromDB(rpomDyn,conn);
			Map<Integer,ReadingSpectrum> readingsSpecMap = cdc.getReadingSpectrumMap();
			// A failed or timed-out uncompress is logged, but the spectra are still stored.
			boolean allBinDataUncompressed = this.uncompressData(new ArrayList<CompressedBin>(readingsSpec));
			if (!allBinDataUncompressed)
				logger.error("The readingLoader for asset " + this.assetReadable.getAssetId() + " could not load spectrum data");
			for (ReadingSpectrum rspec : readingsSpec){
				readingsSpecMap.put(rspec.getId(),rspec);
				rpomDyn.addReadingSpectrumId(rspec.getId());
			}
		}else{
			Set<Integer> readingSpecIdList = this.getReadingsSpectrumIdListByReadingPoMDynIdFromDB(rpomDyn,conn);
			// In id-only mode the whole id set is replaced with the ids found in the database.
			rpomDyn.setReadingSpectrumIdList(readingSpecIdList);
		}
	}

	/**
	 * Returns only ids; an error is logged and yields the ids read so far, possibly none.
	 */
	private Set<Integer> getReadingsSpectrumIdListByReadingPoMDynIdFromDB(ReadingPointOfMeasureDynamic rpomDyn, Connection conn){
		Set<Integer> readingsSpecList = new HashSet<Integer>();
		String SQL = "";
		SQL += " SELECT id ";									
		SQL += " FROM readingspectrum ";															
		SQL += " where readingpointofmeasuredynamic = ? ";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, rpomDyn.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				readingsSpecList.add(id);
			}
			return readingsSpecList;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		} 
		return readingsSpecList;
	}
	
	/**
	 * Reads full spectrum rows with compressed blobs for rpomDyn; on an error the rows read so far
	 * are returned.
	 */
	private List<ReadingSpectrum> getReadingsSpectrumByReadingPoMDynIdFromDB(ReadingPointOfMeasureDynamic rpomDyn, Connection conn){
		List<ReadingSpectrum> readingsSpec = new ArrayList<ReadingSpectrum>(); 
		String SQL = "";
		SQL += " SELECT id, readingpointofmeasuredynamic, freqmin,freqmax, ";					
		SQL += " info,readingwaveform,typewindowfreq,infometadata, ";			
		SQL += " deviceoriginal,copydatetime,copyuser,copysourcereading,comments ";			
		SQL += " FROM readingspectrum ";															
		SQL += " where readingpointofmeasuredynamic = ? ";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, rpomDyn.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				int readingPointOfMeasureDynamicId = rs.getInt("readingpointofmeasuredynamic");
				float freqMin = rs.getFloat("freqmin");				
				float freqMax = rs.getFloat("freqmax");
				Blob blob = rs.getBlob("info");
				byte [] info = blob.getBytes( 1, (int)blob.length());
				int readingWaveFormId = rs.getInt("readingwaveform");				
				int typeWindowFreqId = rs.getInt("typewindowfreq");
				String infoMetadata = rs.getString("infometadata");
				boolean deviceOriginal = rs.getBoolean("deviceoriginal");							
				// A NULL copy time leaves 0, as in the waveform query.
				long copyDateTime = 0; 
				try {
					copyDateTime = rs.getTimestamp ("copydatetime").getTime();
				} catch (Exception e) {}
				int copyUser = rs.getInt("copyuser");
				int copySourceReadingId = rs.getInt("copysourcereading");
				String comments = rs.getString("comments");							
				ReadingSpectrum rspec = new ReadingSpectrum(this.customer.getCustomerId(), id, readingPointOfMeasureDynamicId,
															freqMin, freqMax, info, infoMetadata, readingWaveFormId,
															typeWindowFreqId, deviceOriginal, copyDateTime,
															copyUser, copySourceReadingId, comments);
				readingsSpec.add(rspec);
			}
			return readingsSpec;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		} 
		return readingsSpec;
	}
	
	/**
	 * Binary data follows the same full or id-only split, with unlocked puts in full mode.
	 */
	private void loadReadingsBinData(CustomerDataContainer cdc, ReadingPointOfMeasureDynamic rpomDyn, Connection conn, boolean loadBinData){
		if (loadBinData == true){
			List<ReadingBinData> readingsBin = this.getReadingsBinDataByReadingPoMDynIdFromDB(rpomDyn,conn);
			Map<Integer, ReadingBinData> readingsBinMap = cdc.getReadingBinDataMap();
			// A failed or timed-out uncompress is logged, but the items are still stored.
			boolean allBinDataUncompressed = this.uncompressData(new ArrayList<CompressedBin>(readingsBin));
			if (!allBinDataUncompressed)
				logger.error("The readingLoader for asset " + this.assetReadable.getAssetId() + " could not load bin readings data");
			for (ReadingBinData rBin : readingsBin){
				readingsBinMap.put(rBin.getId(),rBin);
				rpomDyn.addReadingBinDataId(rBin.getId());				
			}
		}else{
			Set<Integer> readingBinIdList = this.getReadingsBinDataIdListByReadingPoMDynIdFromDB(rpomDyn,conn);
			// In id-only mode rpomDyn's binary-data id set is replaced with the ids read from the
			// database.
			rpomDyn.setReadingBinDataIdList(readingBinIdList);				
		}		
	}

	/**
	 * Returns only ids; on an error the ids read so far are returned.
	 */
	private Set<Integer> getReadingsBinDataIdListByReadingPoMDynIdFromDB(ReadingPointOfMeasureDynamic rpomDyn, Connection conn){
		Set<Integer> readingsBinIdList = new HashSet<Integer>();
		String SQL = "";
		SQL += " SELECT id ";													
		SQL += " FROM readingbindata ";								
		SQL += " where readingpointofmeasuredynamic = ? ";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, rpomDyn.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				readingsBinIdList.add(id);
			}
			return readingsBinIdList;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		} 
		return readingsBinIdList;
	}

	/**
	 * Reads full binary-data rows for rpomDyn; on an error the rows read so far are returned.
	 */
	private List<ReadingBinData> getReadingsBinDataByReadingPoMDynIdFromDB(ReadingPointOfMeasureDynamic rpomDyn, Connection conn){
		List<ReadingBinData> readingsBinData = new ArrayList<ReadingBinData>();
		String SQL = "";
		SQL += " SELECT id,readingpointofmeasuredynamic,info,infometadata ";	
		SQL += " FROM readingbindata ";								
		SQL += " where readingpointofmeasuredynamic = ? ";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, rpomDyn.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				int readingPointOfMeasureDynamicId = rs.getInt("readingpointofmeasuredynamic");				
				Blob blob = rs.getBlob("info");
				// The whole blob is read from its first position.
				byte [] info = blob.getBytes( 1, (int)blob.length());
				String infoMetadata = rs.getString("infometadata");
				ReadingBinData rbd = new ReadingBinData(this.customer.getCustomerId(), id, readingPointOfMeasureDynamicId, info, infoMetadata);
				readingsBinData.add(rbd);
			}
			return readingsBinData;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		} 
		return readingsBinData;		
	}
	
	/**
	 * Uncompresses every item in parallel and waits until all report done or ten minutes pass. It
	 * returns true when the last check found every item uncompressed, and true at once for an
	 * empty list.
	 */
	private boolean uncompressData( ArrayList<CompressedBin> readingsArray){
		//uncompress all the bin data
		ExecutorService threadExecutorUncompress = Executors.newFixedThreadPool(100);
		// A new pool of up to 100 threads is created on each call and shut down at the end.
		for (CompressedBin rb : readingsArray){
			// The Thread subclass is only used as a Runnable: the pool runs its run() method on a
			// pool thread and never starts it as its own thread.
			Thread th = new Thread() {
				@Override
				public void run() {
					rb.uncompressBinData();
				}
			};
			threadExecutorUncompress.execute(th);
		}
		//wait up to 10 mins
		boolean allBinDataUncompressed = false;
		// Polling loop: each pass checks items in order, and at the first one not yet done it
		// sleeps one second and starts the scan again. With items A done and B pending, a pass
		// sleeps 1 s and checks A and B again.
		long initTimeOut = System.currentTimeMillis();
		while(allBinDataUncompressed == false){
			allBinDataUncompressed = true;
			for (CompressedBin rb : readingsArray){
				allBinDataUncompressed &= rb.isUncompressed();
				if (allBinDataUncompressed)
					continue;
				try {Thread.sleep(1000);} catch (InterruptedException e) {}
				break;
			}
			long diff = System.currentTimeMillis() - initTimeOut;
			// 10 * 60 * 1000 = 600000 ms. Past that deadline the loop ends, and the result of the
			// last pass, false if any item was pending, is returned.
			if(diff > 10 * 60 * 1000L)
				break;
		}
		// shutdown accepts no new tasks but does not stop tasks still running or wait for them, so
		// an item can still finish after false is returned.
		threadExecutorUncompress.shutdown();
		return allBinDataUncompressed;
	}
	
	
	
	/**
	 * Links the active parameter readings of rpomDyn, stores every parameter reading, and updates
	 * each matching dynamic parameter definition.
	 */
	private void loadReadingsPointOfMeasureDynParam(ReadingPointOfMeasureDynamic rpomDyn, Connection conn, int frc){
		List<ReadingPointOfMeasureDynParam> readingsPoMdynParam = this.getReadingsPoMDynParamByReadingPoMDynIdFromDB(rpomDyn,conn);
		for(ReadingPointOfMeasureDynParam rpomDynParam : readingsPoMdynParam){
			// Inactive parameter readings are not linked to rpomDyn, but the second loop still
			// puts them into the reading map and links them to their definition.
			if (rpomDynParam.isActive() == false)
				continue;//do not add deactivated parameters to the rpomDyn
			rpomDyn.addReadingPoMDynParam(rpomDynParam.getPointOfMeasureDynParamId(), rpomDynParam.getId());
		}
		Map<Integer,ReadingPointOfMeasureDynParam> id2ReadingPointOfMeasureDynamicParam = this.customer.getCustomerDataManager().getCustomerDataContainer().getReadingPointOfMeasureDynParamMap();
		Map<Integer,PointOfMeasureDynParam> id2PointOfMeasureDynParam = this.customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureDynParamMap();
		for(ReadingPointOfMeasureDynParam rpomDynParam : readingsPoMdynParam){
			// This put is made without an IMap lock.
			id2ReadingPointOfMeasureDynamicParam.put(rpomDynParam.getId(),rpomDynParam);
			PointOfMeasureDynParam dp = id2PointOfMeasureDynParam.get(rpomDynParam.getPointOfMeasureDynParamId());
			// A reading whose definition is missing stays in the reading map but is not linked or
			// counted; the error is logged and the next reading is handled.
			if (dp == null){
				logger.error("Trying to load a PointOfMeasureDynParam that does not exist.");
				continue;
			}
			dp.addReadingPointOfMeasureDynParamId(rpomDynParam.getId());
			// Only readings with a position counter below 100 change the definition's alarm state
			// and last value: position 99 updates them, position 100 only adds the id.
			if (frc < 100){
				dp.setAlarmState(rpomDynParam.getAlarmState(), frc);
				dp.setLastValue(rpomDynParam.getVal(), frc);
			}
			// The definition was changed in memory above and is written back here under its own id
			// lock.
			int lockId = dp.getId();
			try{
				((IMap<Integer,PointOfMeasureDynParam>) id2PointOfMeasureDynParam).lock(lockId);
				id2PointOfMeasureDynParam.replace(dp.getId(),dp);
			}finally{
				((IMap<Integer,PointOfMeasureDynParam>) id2PointOfMeasureDynParam).unlock(lockId);
			}
		}
	}
	
	
	/**
	 * Links every static reading to rpom, then either stores a new static reading and updates its
	 * definition, or appends rpom to an already stored reading shared by several PoM readings.
	 */
	private void loadReadingsPointOfMeasureStatic(CustomerDataContainer cdc, ReadingPointOfMeasure rpom, Connection conn, int frc){
		List<ReadingPointOfMeasureStatic> readingsPoMstat = this.getReadingsPoMStatByReadingPoMIdFromDB(rpom,conn);
		for(ReadingPointOfMeasureStatic rpomStat : readingsPoMstat)
			rpom.addReadingPoMStaticId(rpomStat.getPointOfMeasureStaticId(), rpomStat.getId());
		Map<Integer,ReadingPointOfMeasureStatic> id2ReadingPointOfMeasureStatic = this.customer.getCustomerDataManager().getCustomerDataContainer().getReadingPointOfMeasureStaticMap();
		Map<Integer,PointOfMeasureStatic> id2PointOfMeasureStatic = this.customer.getCustomerDataManager().getCustomerDataContainer().getPointOfMeasureStaticMap();		
		for(ReadingPointOfMeasureStatic rpomStat : readingsPoMstat){
			// As with the dynamic readings, the first rpom that brings a static reading stores it,
			// and later ones only append their id.
			ReadingPointOfMeasureStatic rpomStatPrev = id2ReadingPointOfMeasureStatic.get(rpomStat.getId());
			if (rpomStatPrev == null){//check if this is the first to be added
				id2ReadingPointOfMeasureStatic.put(rpomStat.getId(),rpomStat);
				PointOfMeasureStatic sp = id2PointOfMeasureStatic.get(rpomStat.getPointOfMeasureStaticId());
				// With no definition the new reading is still stored, but no definition is
				// updated; the error is logged.
				if (sp == null){
					logger.error("Trying to load a PointOfMeasureStatic that does not exist.");
					continue;
				}
				sp.addReadingPointOfMeasureStaticId(rpomStat.getId());
				// The same position rule as for dynamic parameters: only counters below 100 change
				// the alarm state and last value.
				if (frc < 100){
					sp.setAlarmState(rpomStat.getAlarmState(), frc);
					sp.setLastValue(rpomStat.getVal(), frc);
				}				
				// The definition is written back by replace inside finally, before the lock is
				// released.
				int lockId = sp.getId();
				try{
					((IMap<Integer,PointOfMeasureStatic>) id2PointOfMeasureStatic).lock(lockId);
				}finally{
					id2PointOfMeasureStatic.replace(sp.getId(), sp);
					((IMap<Integer,PointOfMeasureStatic>) id2PointOfMeasureStatic).unlock(lockId);
				}
			}else{//append the reference in the map
				// Appends this rpom to the stored instance, not to the freshly queried copy, and
				// writes it back.
				rpomStatPrev.appendReadingPointOfMeasureIdList(rpom.getId());
				int lockId = rpomStatPrev.getId();
				try{
					((IMap<Integer,ReadingPointOfMeasureStatic>) id2ReadingPointOfMeasureStatic).lock(lockId);
				}finally{
					id2ReadingPointOfMeasureStatic.replace(rpomStatPrev.getId(), rpomStatPrev);
					((IMap<Integer,ReadingPointOfMeasureStatic>) id2ReadingPointOfMeasureStatic).unlock(lockId);
				}
			}				
		}
	}	
	
	/**
	 * Reads the static readings linked to rpom through the join table. Each result is seeded with
	 * rpom's id, so its id list starts with this rpom.
	 */
	private List<ReadingPointOfMeasureStatic> getReadingsPoMStatByReadingPoMIdFromDB(ReadingPointOfMeasure rpom, Connection conn){
		List<ReadingPointOfMeasureStatic> readingsPoMstat = new ArrayList<ReadingPointOfMeasureStatic>();
		String SQL = "";
		SQL += " SELECT rpomstat.id,rpomstat.assetreadable,rpomstat.pointofmeasure,rpomstat.pointofmeasurestatic, rpomstat.sensorserialnumber, ";					
		SQL += " rpomstat.valuedouble,rpomstat.valuefloat,rpomstat.valueint,rpomstat.valuetext,rpomstat.measuredatetime,rpomstat.alarmstate  ";
		SQL += " FROM readingpointofmeasure2rstatic rpom2rpomstat ";
		// Because this is a left join, a link row with no matching static reading still returns a
		// row, with NULL columns that getInt reads as 0.
		SQL += " left join readingpointofmeasurestatic rpomstat on rpomstat.id = rpom2rpomstat.readingpointofmeasurestatic ";
		SQL += " where rpom2rpomstat.readingpointofmeasure = ? ;  ";
		
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, rpom.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				int assetReadableId = rs.getInt("assetreadable");
				int pointOfMeasureId = rs.getInt("pointofmeasure");
				int pointOfMeasureStaticId = rs.getInt("pointofmeasurestatic");
				String sensorSerialNumber = rs.getString("sensorserialnumber");				
				// getObject is checked first, so SQL NULL stays a Java null instead of becoming 0.
				Double valueDouble = rs.getObject("valuedouble") == null ? null : rs.getDouble("valuedouble") ;
				Float valueFloat = rs.getObject("valuefloat") == null ? null : rs.getFloat("valuefloat");
				Integer valueInt = rs.getObject("valueint") == null ? null : rs.getInt("valueint");
				String valueText = rs.getString("valuetext");
				long measureDatetime = 0;
				try {
					measureDatetime = rs.getTimestamp("measuredatetime").getTime();
				} catch (Exception e) {}
				// An unknown or failing alarm id falls back to NONE, and the reading is still
				// built.
				AlarmNoticeAbs.TypeAlarmState alarmState = AlarmNoticeAbs.TypeAlarmState.NONE;
				try {
					alarmState = AlarmNoticeAbs.TypeAlarmState.getTypeById(rs.getInt("alarmstate"));
				} catch (Exception e) {}				
				ReadingPointOfMeasureStatic rpomStat = new ReadingPointOfMeasureStatic(this.customer.getCustomerId(), id,
										assetReadableId, pointOfMeasureId, pointOfMeasureStaticId, sensorSerialNumber,
										valueDouble, valueFloat, valueInt, valueText,measureDatetime, alarmState);
				rpomStat.appendReadingPointOfMeasureIdList(rpom.getId());
				readingsPoMstat.add(rpomStat);							
			}
			return readingsPoMstat;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		} 
		return readingsPoMstat;
	}
	
	
	/**
	 * Reads all parameter readings of one dynamic reading, active or not; filtering happens in the
	 * caller. On an error the rows read so far are returned.
	 */
	private List<ReadingPointOfMeasureDynParam> getReadingsPoMDynParamByReadingPoMDynIdFromDB(ReadingPointOfMeasureDynamic rpomDyn, Connection conn){
		List<ReadingPointOfMeasureDynParam> readingsPoMDynParam = new ArrayList<ReadingPointOfMeasureDynParam>();
		
		String SQL = "";
		SQL += " SELECT id,assetreadable,pointofmeasure,pointofmeasuredynamic,pointofmeasuredynparam, ";
		SQL += " readingpointofmeasuredynamic,sensorserialnumber,valuedouble,valuefloat, ";
		SQL += " valueint,valuetext,measuredatetime,alarmstate,active ";
		SQL += " FROM readingpointofmeasuredynparam ";
		SQL += " where readingpointofmeasuredynamic = ? ; ";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, rpomDyn.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				int assetReadableId = rs.getInt("assetreadable");
				int pointOfMeasureId = rs.getInt("pointofmeasure");
				int pointOfMeasureDynamicId = rs.getInt("pointofmeasuredynamic");
				int pointOfMeasureDynParamId = rs.getInt("pointofmeasuredynparam");
				int readingPointOfMeasureDynamicId = rs.getInt("readingpointofmeasuredynamic");
				String sensorSerialNumber = rs.getString("sensorserialnumber");				
				Double valueDouble = rs.getObject("valuedouble") == null ? null : rs.getDouble("valuedouble") ;
				Float valueFloat = rs.getObject("valuefloat") == null ? null : rs.getFloat("valuefloat");
				Integer valueInt = rs.getObject("valueint") == null ? null : rs.getInt("valueint");
				String valueText = rs.getString("valuetext");
				long measureDatetime = 0;
				try {
					measureDatetime = rs.getTimestamp("measuredatetime").getTime();
				} catch (Exception e) {}
				AlarmNoticeAbs.TypeAlarmState alarmState = AlarmNoticeAbs.TypeAlarmState.NONE;
				try {
					alarmState = AlarmNoticeAbs.TypeAlarmState.getTypeById(rs.getInt("alarmstate"));
				} catch (Exception e) {}
				// The active flag is kept on the object, so the caller can skip linking inactive
				// parameters.
				boolean active = rs.getBoolean("active");												
				ReadingPointOfMeasureDynParam rpomDynParam = new ReadingPointOfMeasureDynParam(this.customer.getCustomerId(), 
										id, assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId,
										pointOfMeasureDynParamId, readingPointOfMeasureDynamicId, sensorSerialNumber,
										valueDouble, valueFloat, valueInt, valueText, measureDatetime, alarmState, active);
				readingsPoMDynParam.add(rpomDynParam);
			}
			return readingsPoMDynParam;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		} 
		return readingsPoMDynParam;
	}
	
	/**
	 * Loads the ReadingPointOfMeasureDynamic for a specific ReadingPointOfMeasure
	 * @param rpom
	 * @param conn
	 * @return
	 */
	private List<ReadingPointOfMeasureDynamic> getReadingsPoMDynByReadingPoMIdFromDB(ReadingPointOfMeasure rpom, Connection conn){
		// Reads the dynamic readings linked to rpom through the join table. Each is seeded with
		// rpom's id, so the first rpom is already in its list when it is stored.
		List<ReadingPointOfMeasureDynamic> readingsPoMDyn = new ArrayList<ReadingPointOfMeasureDynamic>();
		String SQL = "";
		SQL += " SELECT rpomdyn.id,rpomdyn.assetreadable,rpomdyn.pointofmeasure,rpomdyn.pointofmeasuredynamic,rpomdyn.alarmstate ";					
		SQL += " FROM readingpointofmeasure2rdynamic rpom2rpomdyn ";
		// As in the static query, a dangling link yields a row whose columns read as 0.
		SQL += " left join readingpointofmeasuredynamic rpomdyn on rpomdyn.id = rpom2rpomdyn.readingpointofmeasuredynamic ";
		SQL += " where rpom2rpomdyn.readingpointofmeasure = ?; ";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, rpom.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				int assetReadableId = rs.getInt("assetreadable");
				int pointOfMeasureId = rs.getInt("pointofmeasure");
				int pointOfMeasureDynamicId = rs.getInt("pointofmeasuredynamic");
				AlarmNoticeAbs.TypeAlarmState alarmState = AlarmNoticeAbs.TypeAlarmState.NONE;
				try {
					alarmState = AlarmNoticeAbs.TypeAlarmState.getTypeById(rs.getInt("alarmstate"));
				} catch (Exception e) {}	
				ReadingPointOfMeasureDynamic rpomDyn = new ReadingPointOfMeasureDynamic(this.customer.getCustomerId(), id,
										assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId, alarmState);
				rpomDyn.appendReadingPointOfMeasureId(rpom.getId());
				readingsPoMDyn.add(rpomDyn);							
			}
			return readingsPoMDyn;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		} 
		return readingsPoMDyn;
	}	
	
	
		
	/**
	 * Reads the point-of-measure readings of one reading asset. The date is taken from the reading
	 * asset, because these rows carry none.
	 */
	private List<ReadingPointOfMeasure> getReadingsPointOfMeasureByReadingAssetIdFromDB(ReadingAsset ra, Connection conn){
		List<ReadingPointOfMeasure> readingsPoM = new ArrayList<ReadingPointOfMeasure>();
		String SQL = "";
		SQL += " SELECT id,pointofmeasure,assetreadable, assetdatareadertype, assetdatareader, readingasset, alarmstate ";
		SQL += " FROM readingpointofmeasure where readingasset = ? ;";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, ra.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				int pointOfMeasureId = rs.getInt("pointofmeasure");
				int assetReadableId = rs.getInt("assetreadable");				
				int assetDataReaderTypeId = rs.getInt("assetdatareadertype");						
				int assetDataReaderId = rs.getInt("assetdatareader");
				int readingAssetId = rs.getInt("readingasset");
				AlarmNoticeAbs.TypeAlarmState alarmState = AlarmNoticeAbs.TypeAlarmState.NONE;
				try {
					alarmState = AlarmNoticeAbs.TypeAlarmState.getTypeById(rs.getInt("alarmstate"));
				} catch (Exception e) {}	
				// An unknown alarm id leaves NONE, so such a reading never changes the point of
				// measure's state to an alarm.
				ReadingPointOfMeasure rpom = new ReadingPointOfMeasure(this.customer.getCustomerId(), id, pointOfMeasureId, 
																	assetReadableId, assetDataReaderTypeId, assetDataReaderId, 
																	readingAssetId, ra.getReadingDateTime(), alarmState);
				readingsPoM.add(rpom);							
			}
			return readingsPoM;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		} 
		return readingsPoM;
	}
	
	/**
	 * Gets the latest active readingAssets for the assetReadable
	 * @return
	 */
	private List<ReadingAsset> getMaxLoadedReadingAssetsFromDB(Connection conn){
		// Returns the newest reading assets of the asset, newest first. The LIMIT is applied
		// before rows with a NULL date or an inactive flag are dropped, so fewer may come back: a
		// limit of 10 with 2 inactive rows gives 8.
		List<ReadingAsset> readingAssets = new ArrayList<ReadingAsset>(); 
		String SQL = " SELECT id, asset, assetreadable, parentasset, parentreading, assetstate, readingdatetime,  deviceserial,infometadata,alarmstate, active  FROM readingasset where asset = ?  order by readingdatetime desc  limit ? ;";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, this.assetReadable.getAssetId());
			ps.setInt(2, this.customer.getMaxLoadedReadingsByAsset());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				// Columns are read by position in the SELECT order, except active, which is read
				// by name.
				int id = rs.getInt(1);
				int assetId = rs.getInt(2);
				int assetReadableId = rs.getInt(3);
				int parentAssetId = rs.getInt(4);
				int parentReadingId = rs.getInt(5);
				int assetStateId = rs.getInt(6);			
				
				long readingDateTime = 0;
				try {
					readingDateTime = rs.getTimestamp(7).getTime();
				} catch (Exception e) {continue;}
				
				String deviceSerial = rs.getString(8);				
				String infoMetaData = rs.getString(9);
				AlarmNoticeAbs.TypeAlarmState alarmState = AlarmNoticeAbs.TypeAlarmState.NONE;
				try {
					alarmState = AlarmNoticeAbs.TypeAlarmState.getTypeById(rs.getInt(10));
				} catch (Exception e) {}				
				boolean active = rs.getBoolean("active");
				// Inactive reading assets are dropped here, but loadAllDates still indexes them.
				if (active == false)
					continue;
				
				ReadingAsset ra = new ReadingAsset(this.customer.getCustomerId(), id,
									assetId, assetReadableId, parentAssetId, parentReadingId, assetStateId,
									readingDateTime, deviceSerial, infoMetaData, alarmState, active);
				readingAssets.add(ra); 				
			}
			return readingAssets;
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		return readingAssets;
	}
	
	/**
	 * loads the dates of ALL the readings of the asset in the DB
	 * @param conn
	 */
	private void loadAllDates(Connection conn){
		// Builds a date-to-id index of every reading asset of this asset, active or not, sorted by
		// time. Rows come oldest first, so when two readings share a timestamp the later row's id
		// overwrites the earlier one.
		ConcurrentSkipListMap<Long,Integer> readingDateTime2ReadingAssetId = new ConcurrentSkipListMap<Long,Integer>();
		String SQL = "SELECT readingdatetime, id FROM readingasset where asset = ? order by readingdatetime;";
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, this.assetReadable.getAssetId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				long readingDateTime = 0;
				try {
					readingDateTime = rs.getTimestamp(1).getTime();
				} catch (Exception e) {continue;}
				int readingAssetId = rs.getInt(2);
				readingDateTime2ReadingAssetId.put(readingDateTime, readingAssetId);
			}
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		// Runs even after a query error, so the asset gets whatever part of the index was read,
		// possibly empty, replacing its previous index.
		this.assetReadable.setReadingDateTime2ReadingAssetId(readingDateTime2ReadingAssetId);
		Map<Integer, AssetReadable> arMap = this.customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
		int lockId = this.assetReadable.getAssetId();
		try{
			((IMap<Integer, AssetReadable>) arMap).lock(lockId);
		}finally{
			// The write-back is done by replace, so an asset missing from the map is not added.
			arMap.replace(this.assetReadable.getAssetId() , this.assetReadable);
			((IMap<Integer, AssetReadable>) arMap).unlock(lockId);
		}
	}
	
	/**
	 * Loads a list of readings assets, without their bin data
	 * 
	 * @param readingAssetIds
	 * @param oldToNew
	 * @return
	 */
	public List<ReadingAsset> loadReadingAssets(List<Integer> readingAssetIds, boolean oldToNew){
		// Loads the given reading asset ids without binary data and without alarm evaluation, on
		// one connection for the whole list. If the connection cannot be opened, the error is
		// logged, null is returned, and the asset is still written back.
		Connection conn = null;
		List<ReadingAsset> readingAssets = null;
		CustomerDataContainer cdc = this.customer.getCustomerDataManager().getCustomerDataContainer();
		try{
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			readingAssets = this.getReadingAssetsFromDB(conn, readingAssetIds, oldToNew);
			int total = 0;
			for (ReadingAsset ra : readingAssets){
				// The counter starts at 0 for each call, so only the first 100 readings in the
				// chosen order update parameter and static definitions.
				this.loadSingleReadingAsset(cdc,ra,conn, false, total);
				total++;
			}
		}catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}finally{
			if (conn != null){
				try {
					conn.close();
				} catch (SQLException e) {				
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
		}
		// Runs after the connection is closed, even on failure, so the links added so far reach
		// the asset-readable map.
		this.updateAssetReadableMap();
		return readingAssets;		
	}
	
	/**
	 * Get ONLY the given list of readings
	 * 
	 * @param conn
	 * @param readingAssetIds
	 * @param oldToNew
	 * @return
	 */
	private List<ReadingAsset> getReadingAssetsFromDB(Connection conn, List<Integer> readingAssetIds, boolean oldToNew){
		// Fetches the listed reading assets in date order, oldest first when oldToNew is true.
		// Unlike the newest-N query, inactive ones are kept. Errors are logged and the rows read
		// so far are returned.
		long time = System.currentTimeMillis();
		int rcount = 0;
		
		// Writes the ids as a literal IN list: ids 4, 9 and 15 become "(4,9,15)".
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		boolean firstcomma = true;
		for(Integer i : readingAssetIds){
			if (firstcomma == false)
				sb.append(",");
			firstcomma = false;
			sb.append(i);
		}
		sb.append(")");
		
		String SQL = " SELECT id, asset, assetreadable, parentasset, parentreading, assetstate, readingdatetime,deviceserial,infometadata,alarmstate, active "
					+ " FROM readingasset "
					+ " WHERE id in " + sb.toString();
		if (oldToNew == true)
			SQL += " order by readingdatetime;";
		else
			SQL += " order by readingdatetime desc ;";
		List<ReadingAsset> readingAssets = new ArrayList<ReadingAsset>(); 
		try{
			PreparedStatement ps = conn.prepareStatement(SQL);
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				// Counted before the date check, so the logged count includes rows skipped for a
				// missing date.
				rcount++;
				int id = rs.getInt(1);
				int assetId = rs.getInt(2);
				int assetReadableId = rs.getInt(3);
				int parentAssetId = rs.getInt(4);
				int parentReadingId = rs.getInt(5);
				int assetStateId = rs.getInt(6);			
				
				long readingDateTime = 0;
				try {
					readingDateTime = rs.getTimestamp(7).getTime();
				} catch (Exception e) {continue;}
				
				String deviceSerial = rs.getString(8);				
				String infoMetaData = rs.getString(9);
				AlarmNoticeAbs.TypeAlarmState alarmState = AlarmNoticeAbs.TypeAlarmState.NONE;
				try {
					alarmState = AlarmNoticeAbs.TypeAlarmState.getTypeById(rs.getInt(10));
				} catch (Exception e) {}				
				boolean active = rs.getBoolean("active");
				
				ReadingAsset ra = new ReadingAsset(this.customer.getCustomerId(), id,
													assetId, assetReadableId, parentAssetId, parentReadingId, assetStateId,
													readingDateTime, deviceSerial, infoMetaData, alarmState, active);
				readingAssets.add(ra);
			}
		}catch(Exception e){
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		logger.info("Read " + rcount + " reading assets in " + (double)(System.currentTimeMillis() - time)/1000 + " secs for " + this.customer.getCompanyName());
		return readingAssets;
	}

	/**
	 * Opens and closes its own connection and returns the parameter reading with the given id. It
	 * returns null when no row matches or an error occurs; with several rows, the last one read is
	 * returned.
	 */
	public ReadingPointOfMeasureDynParam getReadingPoMDynParamByIdFromDB(int readingPointOfMeasureDynParamId){
		ReadingPointOfMeasureDynParam rpomDynParam = null;
		Connection conn = null;
		try{
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			
			String SQL = "";
			SQL += " SELECT id,assetreadable,pointofmeasure,pointofmeasuredynamic,pointofmeasuredynparam, ";
			SQL += " readingpointofmeasuredynamic,sensorserialnumber,valuedouble,valuefloat, ";
			SQL += " valueint,valuetext,measuredatetime,alarmstate,active ";
			SQL += " FROM readingpointofmeasuredynparam ";
			SQL += " where id = ? ; ";
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, readingPointOfMeasureDynParamId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				int assetReadableId = rs.getInt("assetreadable");
				int pointOfMeasureId = rs.getInt("pointofmeasure");
				int pointOfMeasureDynamicId = rs.getInt("pointofmeasuredynamic");
				int pointOfMeasureDynParamId = rs.getInt("pointofmeasuredynparam");
				int readingPointOfMeasureDynamicId = rs.getInt("readingpointofmeasuredynamic");
				String sensorSerialNumber = rs.getString("sensorserialnumber");				
				Double valueDouble = rs.getObject("valuedouble") == null ? null : rs.getDouble("valuedouble") ;
				Float valueFloat = rs.getObject("valuefloat") == null ? null : rs.getFloat("valuefloat");
				Integer valueInt = rs.getObject("valueint") == null ? null : rs.getInt("valueint");
				String valueText = rs.getString("valuetext");
				long measureDatetime = 0;
				try {
					measureDatetime = rs.getTimestamp("measuredatetime").getTime();
				} catch (Exception e) {}
				AlarmNoticeAbs.TypeAlarmState alarmState = AlarmNoticeAbs.TypeAlarmState.NONE;
				try {
					alarmState = AlarmNoticeAbs.TypeAlarmState.getTypeById(rs.getInt("alarmstate"));
				} catch (Exception e) {}
				// The active flag is kept as stored; unlike the loading path, inactive readings
				// are returned.
				boolean active = rs.getBoolean("active");												
				rpomDynParam = new ReadingPointOfMeasureDynParam(this.customer.getCustomerId(), 
										id, assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId,
										pointOfMeasureDynParamId, readingPointOfMeasureDynamicId, sensorSerialNumber,
										valueDouble, valueFloat, valueInt, valueText, measureDatetime, alarmState, active);
			}
		}catch(Exception e){
			logger.error("Something happened loading ReadingPointOfMeasureDynParam " + readingPointOfMeasureDynParamId + "\n" + StackTraceUtil.getStackTrace(e));
		}finally{
			if (conn != null){
				try {
					conn.close();
				} catch (SQLException e) {				
					logger.error(StackTraceUtil.getStackTrace(e));					
				}
			}			
		}
		return rpomDynParam;
	}
	
	/**
	 * Opens and closes its own connection and returns the static reading with the given id, or
	 * null when no row matches or an error occurs. Unlike the join-table query, the result's
	 * point-of-measure id list is not seeded.
	 */
	public ReadingPointOfMeasureStatic getReadingPointOfMeasureStaticByIdFromDB(int readingPointOfMeasureStaticId) {
		ReadingPointOfMeasureStatic rpomStat = null;
		Connection conn = null; 
		try{
			conn = LaunchProcess.getConnectionFromDBUrl(customer);
			String SQL = " SELECT id,assetreadable,pointofmeasure,pointofmeasurestatic, "	
					+ " sensorserialnumber,  valuedouble,valuefloat,valueint,valuetext,measuredatetime,alarmstate "
					+ " FROM readingpointofmeasurestatic  where id = ? ; ";
			PreparedStatement ps = conn.prepareStatement(SQL);
			ps.setInt(1, readingPointOfMeasureStaticId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				int id = rs.getInt("id");							
				int assetReadableId = rs.getInt("assetreadable");
				int pointOfMeasureId = rs.getInt("pointofmeasure");
				int pointOfMeasureStaticId = rs.getInt("pointofmeasurestatic");
				String sensorSerialNumber = rs.getString("sensorserialnumber");				
				// NULL numeric columns stay null rather than 0, as in the other static query.
				Double valueDouble = rs.getObject("valuedouble") == null ? null : rs.getDouble("valuedouble") ;
				Float valueFloat = rs.getObject("valuefloat") == null ? null : rs.getFloat("valuefloat");
				Integer valueInt = rs.getObject("valueint") == null ? null : rs.getInt("valueint");
				String valueText = rs.getString("valuetext");
				long measureDatetime = 0;
				try {
					measureDatetime = rs.getTimestamp("measuredatetime").getTime();
				} catch (Exception e) {}
				AlarmNoticeAbs.TypeAlarmState alarmState = AlarmNoticeAbs.TypeAlarmState.NONE;
				try {
					alarmState = AlarmNoticeAbs.TypeAlarmState.getTypeById(rs.getInt("alarmstate"));
				} catch (Exception e) {}				
				rpomStat = new ReadingPointOfMeasureStatic(this.customer.getCustomerId(), id,
										assetReadableId, pointOfMeasureId, pointOfMeasureStaticId, sensorSerialNumber,
										valueDouble, valueFloat, valueInt, valueText,measureDatetime, alarmState);
			}
		}catch(Exception e){
			logger.error("Something happened loading ReadingPointOfMeasureStatic " + readingPointOfMeasureStaticId + "\n" + StackTraceUtil.getStackTrace(e));
		}finally{
			if (conn != null){
				try {
					conn.close();
				} catch (SQLException e) {				
					logger.error(StackTraceUtil.getStackTrace(e));					
				}
			}			
		}
		return rpomStat;	
	}
}
