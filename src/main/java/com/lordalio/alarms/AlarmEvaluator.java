/*
 * Evaluates a batch of asset readings by walking down through component assets, points of measure,
 * dynamic readings, dynamic parameters and static readings, combining each level's alarm state
 * upward with TypeAlarmState.combineStates, starting from NONE. Leaf readings (dynamic parameters
 * and static points) get their state from the alarm definitions whose use window contains the
 * measure time. Each level writes a changed state through the customer data manager and mirrors it
 * onto its configuration item. Alarm notices are ended or opened through the alarm manager only
 * for the newest reading of a parameter or static point. After the batch, the manager propagates
 * states for the touched asset ids.
 */
package com.lordalio.alarms;

import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.alarms.mgmt.AlarmManager;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class AlarmEvaluator extends BaseSysItem implements Runnable {
	private static final long serialVersionUID = 6914431050582132481L;
	
	private static final Logger logger = Logger.getLogger(AlarmEvaluator.class);
	
	private CustomerDataManager cdm;
	/**
	 * Batch to evaluate; when null, evalReadings returns at once and nothing is propagated.
	 */
	private List<ReadingAsset> readings;
	private AlarmManager alarmManager;

	public AlarmEvaluator(int customerId, CustomerDataManager customerDataManager, List<ReadingAsset> readings,
			AlarmManager alarmManager) {
		super(customerId);
		this.cdm = customerDataManager;
		this.readings = readings;
		this.alarmManager = alarmManager;
	}

	/**
	 * Lets the evaluator be handed to a thread or executor; all work is done by evalReadings.
	 */
	@Override
	public void run() {
		evalReadings();
	}
	
	public void evalReadings() {
		if(readings == null) {
			return;
		}
		
		// A set, so an asset with several readings in the batch is passed to propagation once.
		Set<Integer> assetsToEval = new HashSet<Integer>();
		
		TypeAlarmState worstAlarmState = TypeAlarmState.NONE;
		for(ReadingAsset readingAsset : readings) {
			worstAlarmState = TypeAlarmState.combineStates(worstAlarmState, evalAlarmState(readingAsset));
			assetsToEval.add(readingAsset.getAssetId());
		}
		
		// Called once, after every reading in the batch has been evaluated and stored.
		alarmManager.propagateAlarmStates(assetsToEval);
	}
	
	/**
	 * Recurses into component asset readings first, then into point-of-measure readings, folding
	 * each result into the running worst state; null point-of-measure reading ids are skipped.
	 */
	private TypeAlarmState evalAlarmState(ReadingAsset readingAsset) {
		TypeAlarmState worstAlarmState = TypeAlarmState.NONE;
		
		// Test component assets
		for(Integer componentId : readingAsset.getComponent2readingAssetIdList().keySet()) {
			int readingAssetCompId = readingAsset.getComponent2readingAssetIdList().get(componentId);
			ReadingAsset readingAssetComp = cdm.getReadingById(readingAssetCompId);
			worstAlarmState = TypeAlarmState.combineStates(worstAlarmState, evalAlarmState(readingAssetComp));
		}
		
		// Test point of measure readings
		for(Integer readingPomId : readingAsset.getPointOfMeasure2readingPointOfMeasureIdList().values()) {
			if(readingPomId != null) {
				ReadingPointOfMeasure readingPoM = cdm.getReadingPointOfMeasureById(readingPomId);
				worstAlarmState = TypeAlarmState.combineStates(worstAlarmState, evalAlarmState(readingPoM));
			}
		}	
		
		// Stores only on change, and copies the state to the asset's readable item only when it is
		// not NONE, so a drop back to NONE leaves that item's previous state in place.
		if(readingAsset.getAlarmState() != worstAlarmState){
			readingAsset.setAlarmState(worstAlarmState);
			cdm.updateReadingAssetAlarmState(readingAsset);
			if (worstAlarmState != TypeAlarmState.NONE) {
				AssetReadable ar = cdm.getAssetReadableByAssetId(readingAsset.getAssetId());
				ar.setAlarmState(readingAsset.getAlarmState());
				cdm.updateAssetReadableToMap(ar);
			}
		}
		
		return worstAlarmState;
	}
	
	/**
	 * Combines dynamic then static reading states; unlike the asset level, this always writes the
	 * reading's state back, and copies it to the point of measure only when that exists and is
	 * active.
	 */
	private TypeAlarmState evalAlarmState(ReadingPointOfMeasure readingPointOfMeasure) {
		PointOfMeasure pom = cdm.getPointOfMeasureById(readingPointOfMeasure.getPointOfMeasureId());
		TypeAlarmState worstAlarmState = TypeAlarmState.NONE;
		
		// Test dynamic point of measure readings
		for(Integer rdpId : readingPointOfMeasure.getPoMDynamic2readingPoMDynamicIdList().values()) {
			if(rdpId != null) {
				ReadingPointOfMeasureDynamic readingPoMDyn = cdm.getReadingPointOfMeasureDynamicById(rdpId);
				worstAlarmState = TypeAlarmState.combineStates(worstAlarmState, evalAlarmState(readingPoMDyn));
			}
		}
		
		// Test static point of measure readings
		for(Integer rspId : readingPointOfMeasure.getPoMStatic2readingPoMStaticIdList().values()) {
			if(rspId != null) {
				ReadingPointOfMeasureStatic readingPomStatic = cdm.getReadingPointOfMeasureStaticById(rspId);
				worstAlarmState = TypeAlarmState.combineStates(worstAlarmState, evalAlarmState(readingPomStatic));
			}
		}
		
		readingPointOfMeasure.setAlarmState(worstAlarmState);
		cdm.updateReadingPointOfMeasureAlarmState(readingPointOfMeasure);
		if(pom!=null){
			if(pom.isActive()==true){
				pom.setAlarmState(readingPointOfMeasure.getAlarmState());
				cdm.updatePointOfMeasureToMap(pom);
			}
		}
		
		return worstAlarmState;		
		
	}
	
	private TypeAlarmState evalAlarmState(ReadingPointOfMeasureDynamic readingPointOfMeasureDynamic) {
		TypeAlarmState worstAlarmState = TypeAlarmState.NONE;

		// Test measure points of dynamic list
		for(Integer rdParamId : readingPointOfMeasureDynamic.getPoMdynParam2readingPoMDynParamIdList().values()) {
			if(rdParamId != null) {
				ReadingPointOfMeasureDynParam readingPoMDynParam = cdm.getReadingPointOfMeasureDynParamById(rdParamId);
				worstAlarmState = TypeAlarmState.combineStates(worstAlarmState, evalAlarmState(readingPoMDynParam));
			}
		}
		
		// On change the reading's state is set in memory, but both the reading and the dynamic
		// point are written to the data manager only when the dynamic point exists and is active.
		if(readingPointOfMeasureDynamic.getAlarmState() != worstAlarmState){
			readingPointOfMeasureDynamic.setAlarmState(worstAlarmState);
			PointOfMeasureDynamic dp = cdm.getPointOfMeasureDynamicById(readingPointOfMeasureDynamic.getPointOfMeasureDynamicId());
			if(dp != null){	
				if(dp.isActive()){
					dp.setAlarmState(readingPointOfMeasureDynamic.getAlarmState());
					cdm.updatePointOfMeasureDynamicToMap(dp);
					cdm.updateReadingPointOfMeasureDynamicAlarmState(readingPointOfMeasureDynamic);
			}	
		}
	}
		return worstAlarmState;
	}
	
	/**
	 * Leaf evaluation: gathers the parameter's absolute, relative and safe definitions, keeps the
	 * highest-id state any in-window definition yields, then updates the stored states and, for
	 * the newest reading, the alarm notices.
	 */
	private TypeAlarmState evalAlarmState(ReadingPointOfMeasureDynParam readingPoMDynParam) {
		TypeAlarmState worstAlarmState = TypeAlarmState.NONE;
		
		int dynPId = readingPoMDynParam.getPointOfMeasureDynParamId();
		PointOfMeasureDynParam dynParam = cdm.getPointOfMeasureDynParamById(dynPId);
		
		List<AlarmDef> alarmDefs = new ArrayList<AlarmDef>();
		alarmDefs.addAll(dynParam.getAlarmDefAbsoluteList(true).values());
		alarmDefs.addAll(dynParam.getAlarmDefRelativeList(true).values());
		alarmDefs.addAll(dynParam.getAlarmDefSafeList(true).values());
		
		// With no definitions, returns NONE without touching stored states, notices or the
		// parameter item.
		if(alarmDefs.isEmpty()) {
			return worstAlarmState;
		}
		
		// Sort order decides ties: only a strictly higher state id replaces the current worst, so
		// among definitions giving equal states the first in priority order becomes worstAlarmDef.
		AlarmDefPriorityComparator.sort(alarmDefs);
		
		AlarmDef worstAlarmDef = null;
	    for(AlarmDef alarmDef : alarmDefs) {
	    	// Verify if this reading is between Initial and Final date from the rule
	    	
	    	// Get reading time
	    	long momentReading = readingPoMDynParam.getMeasureDatetime();
	    	// Get interval left from the current alarmDef
	    	long intervalLeft = alarmDef.getUseStart() != null ? alarmDef.getUseStart() : 0;
	    	// Get interval right from the current alarmDef
		    long intervalRight = alarmDef.getUseEnd() != null ? alarmDef.getUseEnd() : Long.MAX_VALUE;
		    
		    // Inclusive window; a missing start means 0 and a missing end means Long.MAX_VALUE.
		    // With a window of 100 to 200, a reading at 200 is evaluated and one at 201 is
		    // skipped.
		    boolean applyEvaluation = (momentReading >= intervalLeft && momentReading <= intervalRight);
		    if(!applyEvaluation){
		    	continue;
		    }
		    	
	    	TypeAlarmState as = alarmDef.eval(readingPoMDynParam.getValToDouble());
	    	// A null result is ignored. If one definition yields a state with id 2 and a later one
	    	// id 3, the later becomes worstAlarmDef; a second id-3 result would not replace it.
	    	if(as != null && as.getId() > worstAlarmState.getId()) {
	    		worstAlarmDef = alarmDef;
	    		worstAlarmState = as;
	    	}
	    }
	    
	    // The reading is the last one if its id closes the dynamic parameter's reading list
	    boolean lastReading = false;
	    // The highest id decides. An empty list leaves the flag false.
	    if(!dynParam.getReadingPointOfMeasureDynParamIdList().isEmpty()) {
	    	// For reading ids {4, 9, 7} and this reading's id 9, the max is 9, so the flag is
	    	// true; for reading 7 it stays false.
	    	lastReading = Collections.max(dynParam.getReadingPointOfMeasureDynParamIdList()) == readingPoMDynParam.getId();
	    }
	    
	    if(!worstAlarmState.equals(readingPoMDynParam.getAlarmState())) {
	    	readingPoMDynParam.setAlarmState(worstAlarmState);	
	    	cdm.updateReadingPointOfMeasureDynParamAlarmState(readingPoMDynParam);
	    }
	    
	    // Notices are handled only for the newest reading and only when some definition produced a
	    // state.
	    if(lastReading && worstAlarmDef != null) {
	    	AlarmNotice lastAlarmNotice = alarmManager.getLastAlarmNoticeByDynParam(dynParam);	    					
	    	boolean createNewAlarmNotice = true;
	    	
	    	if(lastAlarmNotice != null) {	
	    		// An unacknowledged notice (acknowledged == 0) with a state id at least the new
	    		// one stays open and blocks a new notice. For example, an open notice with id 3
	    		// and a new result with id 2 is kept; once acknowledged, it is closed here
	    		// instead.
	    		if(lastAlarmNotice.getTypeAlarmState().getId() >= worstAlarmState.getId() && lastAlarmNotice.getAcknowledged() == 0) {
	    			// No need to generate a new alarm because it is already alarming and not acknowledged (referential!)
	    			createNewAlarmNotice = false;
	    		} else {
	    			// Old alarm acknowledged or formal better than actual, end current alarm e create a new one
	    			lastAlarmNotice.setReadingPointOfMeasureDynParamEnded(readingPoMDynParam.getId());
	    			lastAlarmNotice.setAlarmEnded(readingPoMDynParam.getMeasureDatetime());

	    			alarmManager.updateAlarmNotice(lastAlarmNotice);
	    		}
	    	}
	    	
	    	// A GOOD result never opens a notice, though it can still have closed the previous one
	    	// above.
	    	if(createNewAlarmNotice && worstAlarmState != TypeAlarmState.GOOD) {
	    		alarmManager.createDynParamAlarmNotice(worstAlarmDef,readingPoMDynParam);
	    	}

	    }
	    
	    // Only the newest reading's state is mirrored to the parameter item, so evaluating an
	    // older reading never overwrites it.
	    if(lastReading) {
	    	if(dynParam.getAlarmState() != readingPoMDynParam.getAlarmState()){
	    		dynParam.setAlarmState(readingPoMDynParam.getAlarmState());	
	    		cdm.updatePointOfMeasureDynParamToMap(dynParam);
	    	}
	    } 
	    
		return worstAlarmState;
	}
	
	/**
	 * Same leaf logic as the dynamic-parameter version, applied to a static point, with
	 * static-point notice calls.
	 */
	private TypeAlarmState evalAlarmState(ReadingPointOfMeasureStatic readingPointOfMeasureStatic) {
		int stPId = readingPointOfMeasureStatic.getPointOfMeasureStaticId();
		PointOfMeasureStatic pomSt = cdm.getPointOfMeasureStaticById(stPId);
		
		TypeAlarmState worstAlarmState = TypeAlarmState.NONE; 
		
		List<AlarmDef> alarmDefs = new ArrayList<AlarmDef>();
		alarmDefs.addAll(pomSt.getAlarmDefAbsoluteList(true).values());
		alarmDefs.addAll(pomSt.getAlarmDefRelativeList(true).values());
		alarmDefs.addAll(pomSt.getAlarmDefSafeList(true).values());
		
		if(alarmDefs.isEmpty()) {
			return worstAlarmState;
		}
		
		AlarmDefPriorityComparator.sort(alarmDefs);
		
	    AlarmDef worstAlarmDef = null;
	    for(AlarmDef alarmDef : alarmDefs) {
	       	// Verify if this reading is between Initial and Final date from the rule
	    	
	    	// Get reading time
	    	long momentReading = readingPointOfMeasureStatic.getMeasureDatetime();
	    	// Get interval left from the current alarmDef
	    	long intervalLeft = alarmDef.getUseStart() != null ? alarmDef.getUseStart() : 0;
	    	// Get the interval right from the current alarmDef
		    long intervalRight = alarmDef.getUseEnd() != null ? alarmDef.getUseEnd() : Long.MAX_VALUE;
		    
		    boolean applyEvaluation = (momentReading >= intervalLeft && momentReading <= intervalRight);
		    if(!applyEvaluation){
		    	continue;
		    }
	    	TypeAlarmState as = alarmDef.eval(readingPointOfMeasureStatic.getValToDouble());
	    	if(as != null && as.getId() > worstAlarmState.getId()) {
	    		worstAlarmDef = alarmDef;
	    		worstAlarmState = as;
	    	}
	    }
	    
	    // The reading is the last one if its id closes the static point's reading list
	    boolean lastReading = false;
	    // The highest id decides. An empty list leaves the flag false.
	    if(!pomSt.getReadingPointOfMeasureStaticIdList().isEmpty()) {
	    	lastReading = Collections.max(pomSt.getReadingPointOfMeasureStaticIdList()) == readingPointOfMeasureStatic.getId();
	    }
	    
	    if(worstAlarmState != readingPointOfMeasureStatic.getAlarmState()) {
			readingPointOfMeasureStatic.setAlarmState(worstAlarmState);
	    	cdm.updateReadingPointOfMeasureStaticAlarmState(readingPointOfMeasureStatic);
	    }
	    	
	    if(lastReading && worstAlarmDef != null) {
	    	AlarmNotice lastAlarmNotice = alarmManager.getLastAlarmNoticeByStaticPoint(pomSt);	    					
	    	boolean createNewAlarmNotice = true;
	    	
	    	if(lastAlarmNotice != null) {	    		
	    		if(lastAlarmNotice.getTypeAlarmState().getId() >= worstAlarmState.getId() && lastAlarmNotice.getAcknowledged() == 0) {
	    			// No need to generate a new alarm because it is already alarming and not acknowledged (referential!)
	    			createNewAlarmNotice = false;
	    		}
	    		else {
	    			// Old alarm acknowledged or formal better than actual, end current alarm e create a new one
	    			lastAlarmNotice.setReadingPointOfMeasureStaticEnded(readingPointOfMeasureStatic.getId());
	    			lastAlarmNotice.setAlarmEnded(readingPointOfMeasureStatic.getMeasureDatetime());

	    			alarmManager.updateAlarmNotice(lastAlarmNotice);	    			
	    		}
	    	}

	    	if(createNewAlarmNotice && worstAlarmState != TypeAlarmState.GOOD) {	    	
	    		alarmManager.createStaticPointAlarmNotice(worstAlarmDef, readingPointOfMeasureStatic);
	    	}
	    }

	    if(lastReading){
	    	// worstAlarmState equals the reading's stored state here, because any difference was
	    	// written back above.
	    	if(pomSt.getAlarmState() != worstAlarmState){
	    		pomSt.setAlarmState(readingPointOfMeasureStatic.getAlarmState());
	    		cdm.updatePointOfMeasureStaticToMap(pomSt);
	    	}
	    }
		
		return worstAlarmState;
	}
}
