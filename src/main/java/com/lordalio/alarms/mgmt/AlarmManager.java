/*
 * Recomputes a customer's alarm states from readings and climbs them up the asset, location and
 * plant hierarchy, and stores and loads alarm notices in the alarmnotice table.
 * propagateAlarmStates drives the climb: it scores the given assets, then repeatedly evaluates
 * parent assets, then locations, then plants, each step returning the ids of the next level up
 * until a level yields none. The propagation methods read and write shared state through the
 * customer's CustomerDataManager, fetched afresh on each call, and push changed objects back
 * through its update...ToMap methods. The notice methods each open their own connection through
 * LaunchProcess, bind zero-valued ids and times as SQL NULL, log any exception instead of
 * throwing, and close the connection in a finally block.
 */
package com.lordalio.alarms.mgmt;

import com.lordalio.alarms.AlarmDef;
import com.lordalio.alarms.AlarmNotice;
import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

/**
 * Takes its base-item id from the customer; every method works on that one customer's data manager
 * and database.
 */
public class AlarmManager extends BaseSysItem implements Serializable {
    private static final long serialVersionUID = 6206460159855938083L;
    private static Logger logger = Logger.getLogger(AlarmManager.class);
    /**
     * Source of the CustomerDataManager used by propagation and of the connection used by the
     * notice methods; set once in the constructor.
     */
    protected Customer customer;
    
    public AlarmManager(Customer customer){
        // The customer must be non-null, because its id is read before the field is assigned.
        super(customer.getId());
        this.customer = customer;
    }

    /* Alarm propagation */
    public void propagateAlarmStates(final Set<Integer> assetsToEval){
        // Null or empty input returns at once without touching any state.
        if(assetsToEval == null || assetsToEval.isEmpty()) return;

        // Index 0 holds parent asset ids and index 1 location ids, gathered from the evaluated
        // assets.
        final Set<Integer>[] assetsResult = calculateAssetsAlarmStateFromReadings(assetsToEval); 
        Set<Integer> alarmParentIds = assetsResult[0];
        Set<Integer> alarmLocationIds = assetsResult[1];
        // Plants are only reached through locations, so this set starts empty and is filled by the
        // location passes.
        Set<Integer> alarmPlantIds = new HashSet<>();

        // Each pass replaces the parent set with the parents found one level higher, while any
        // locations met on the way are added to the location set; the loop ends only when a pass
        // finds no further parent.
        while(!alarmParentIds.isEmpty()) {
            final Set<Integer>[] parentsResult = calculateParentsAlarmState(alarmParentIds);
            alarmParentIds = parentsResult[0];
            alarmLocationIds.addAll(parentsResult[1]);
        }

        // Each pass replaces the location set with the parent locations found, so the walk climbs
        // one level per pass. Plants met on any pass are gathered.
        while(!alarmLocationIds.isEmpty()){
            final Set<Integer>[] locationsResult = calculateLocationsAlarmState(alarmLocationIds);
            alarmLocationIds = locationsResult[0];
            alarmPlantIds.addAll(locationsResult[1]);
        }

        // Plants come last because their state is combined from the stored states of their
        // locations, which must already be updated by the passes above.
        calculatePlantsAlarmState(alarmPlantIds);
    }
   

    /**
     * For each asset id, computes a state from its components and its own readings, stores it only
     * when it is not NONE, and routes the asset upward: to its location when that is nonzero,
     * otherwise to its parent when that is nonzero, otherwise nowhere. Each id is expected to
     * resolve to an asset, since the lookup result is used without a null check.
     */
    private Set<Integer>[] calculateAssetsAlarmStateFromReadings(final Set<Integer> assetsToEval) {
        // Java cannot create an array of Set<Integer> directly, so a raw HashSet array is made and
        // the two typed sets are placed in it.
        final Set<Integer>[] ret = new HashSet[2];
        final Set<Integer> alarmLocationIds = new HashSet<>();
        final Set<Integer> alarmParentIds = new HashSet<>();
        ret[0] = alarmParentIds;
        ret[1] = alarmLocationIds;
        final CustomerDataManager cdm = this.customer.getCustomerDataManager();
        for(final Integer assetId : assetsToEval) {
            final AssetReadable assetReadable = cdm.getAssetReadableByAssetId(assetId);
            final AlarmNoticeAbs.TypeAlarmState alarmState = calculateAlarmStatesFromReadings(assetReadable,cdm);
            // A computed NONE leaves the stored state as it was; for example an asset stored with
            // an alarm state that now computes NONE keeps the old state at this level.
            if(alarmState != TypeAlarmState.NONE) {
                assetReadable.setAlarmState(alarmState);
                cdm.updateAssetReadableToMap(assetReadable);
            }
            // Location takes precedence over parent, so an asset with both set feeds only the
            // location pass.
            if(assetReadable.getLocation() != 0) {
                alarmLocationIds.add(assetReadable.getLocation());
            }
            else if(assetReadable.getParent() != 0){
                alarmParentIds.add(assetReadable.getParent());
            }

        }
        return ret;
    }

    /**
     * Recurses depth-first through the component tree: each component is evaluated the same way,
     * written back when its state differs, and folded into a component total with combineStates.
     * The asset's own readings are then scored, and the result is the combination of the component
     * total and the reading score. Nesting depth of components sets the recursion depth.
     */
    private  AlarmNoticeAbs.TypeAlarmState calculateAlarmStatesFromReadings(
        final AssetReadable assetReadable, final CustomerDataManager cdm) {
        //components      
        AlarmNoticeAbs.TypeAlarmState assetReadableAlarmStateFromComps = TypeAlarmState.NONE;
        for(int compId : assetReadable.getComponentIdList()) {
            final AssetReadable comp = cdm.getAssetReadableByAssetId(compId);
            AlarmNoticeAbs.TypeAlarmState currState = comp.getAlarmState();
            AlarmNoticeAbs.TypeAlarmState compAlarmState = calculateAlarmStatesFromReadings(comp, cdm);
            // A null current state counts as a change, so a component is written on its first
            // evaluation.
            if(currState == null || !currState.equals(compAlarmState)){ 
                comp.setAlarmState(compAlarmState);
                cdm.updateAssetReadableToMap(comp);
            }                                          
            assetReadableAlarmStateFromComps = AlarmNoticeAbs.TypeAlarmState.combineStates(assetReadableAlarmStateFromComps,compAlarmState); 
        }
        
        //self
        AlarmNoticeAbs.TypeAlarmState assetReadableAlarmStateFromPoMs = TypeAlarmState.NONE;
        // An asset with no readings contributes NONE from its own points of measure.
        if(!assetReadable.getReadingAssetIdList().isEmpty()) {
            final ConcurrentSkipListMap<Long, Integer> map = assetReadable.getReadingDateTime2ReadingAssetId();
            // Copying and sorting the keys processes readings in ascending date order whatever
            // ordering the map uses.
            final ArrayList<Long> dates = new ArrayList<Long>(map.keySet());
            Collections.sort(dates);
            for(final Long d : dates) {
                Integer id = map.get(d);
                ReadingAsset lastReadingAsset = cdm.getReadingById(id);
                
                // Every reading is passed to calculateAlarmStates, which writes point-of-measure
                // states each time, but the variable is overwritten per reading, so only the
                // latest-dated reading decides the asset's own score; with readings at times 100
                // and 200 the score comes from the one at 200.
                assetReadableAlarmStateFromPoMs = calculateAlarmStates(assetReadable, lastReadingAsset, cdm); 
            }
        }                                                    
            
        final AlarmNoticeAbs.TypeAlarmState state = AlarmNoticeAbs.TypeAlarmState.combineStates(assetReadableAlarmStateFromComps, assetReadableAlarmStateFromPoMs);
        return state; 
    }

    /**
     * Scores one reading against the asset's points of measure and returns the combination of all
     * point states. A null or inactive reading returns NONE at once and leaves every point
     * untouched.
     */
    private AlarmNoticeAbs.TypeAlarmState calculateAlarmStates(
        AssetReadable assetReadable, ReadingAsset lastReadingAsset, CustomerDataManager cdm) {
        AlarmNoticeAbs.TypeAlarmState ret = TypeAlarmState.NONE;
        if(lastReadingAsset == null || !lastReadingAsset.isActive()) return ret;
        AlarmNoticeAbs.TypeAlarmState pomAS = TypeAlarmState.NONE;
        for(int pointOfMeasureId : assetReadable.getPointsOfMeasureIdList()) {
            final PointOfMeasure pom = cdm.getPointOfMeasureById(pointOfMeasureId);
            // Starting from the stored state means a point the reading has no record for keeps and
            // re-stores its current state.
            pomAS = pom.getAlarmState();
            Integer rpomId = lastReadingAsset.getPointOfMeasure2readingPointOfMeasureIdList().get(pom.getId());
            // Dynamic and static sub-points are evaluated only when the reading holds a record for
            // this point.
            if(rpomId != null) {
                final ReadingPointOfMeasure rpom = cdm.getReadingPointOfMeasureById(rpomId);
                // When the reading-point lookup is null the stored state is kept, and the
                // sub-point methods get a null rpom, so each returns its own stored state.
                if(rpom != null) {
                    pomAS = rpom.getAlarmState();
                }
                
                // Each dynamic sub-point's state is folded into the point's state, so a sub-point
                // in alarm raises the point's combined result.
                for(Integer pomDynId : pom.getDynamicPointsIdList()) {
                    final PointOfMeasureDynamic pomDyn = cdm.getPointOfMeasureDynamicById(pomDynId);
                    pomAS = AlarmNoticeAbs.TypeAlarmState.combineStates(pomAS, calculateDynPoMAlarmState(cdm, rpom, pomDyn));
                }
                for(Integer pomStaticId : pom.getStaticPointsIdList()) {
                    final PointOfMeasureStatic pomStatic = cdm.getPointOfMeasureStaticById(pomStaticId);
                    pomAS = AlarmNoticeAbs.TypeAlarmState.combineStates(pomAS,calculateStaticPoMAlarmState(cdm, rpom, pomStatic));
                }

            }
            // The point is written back on every evaluation, unlike the sub-point, component,
            // parent, location and plant updates, which compare with the current state first.
            pom.setAlarmState(pomAS);
            cdm.updatePointOfMeasureToMap(pom);
            ret = AlarmNoticeAbs.TypeAlarmState.combineStates(ret, pom.getAlarmState());
        }            
        return ret;
    }

    /**
     * Copies the state of the matching static reading record onto the static point when the
     * reading links one, otherwise returns the stored state unchanged. The map write happens only
     * when the state differs or was null.
     */
    private AlarmNoticeAbs.TypeAlarmState calculateStaticPoMAlarmState(CustomerDataManager cdm, ReadingPointOfMeasure rpom,
        PointOfMeasureStatic pomStatic) {
        final AlarmNoticeAbs.TypeAlarmState currState = pomStatic.getAlarmState();
        // A null reading point yields a null id, which skips straight to returning the stored
        // state.
        Integer rpomStaticId = rpom == null ? null : rpom.getPoMStatic2readingPoMStaticIdList().get(pomStatic.getId());
        if(rpomStaticId != null) {
            ReadingPointOfMeasureStatic rpomStatic = cdm.getReadingPointOfMeasureStaticById(rpomStaticId);
            if(rpomStatic != null) {
                pomStatic.setAlarmState(rpomStatic.getAlarmState());
                if(currState == null || !currState.equals(pomStatic.getAlarmState())){
                    cdm.updatePointOfMeasureStaticToMap(pomStatic);
                }
            }
        }
        return pomStatic.getAlarmState();
    }

    /**
     * Builds a dynamic point's state from its reading record, or NONE when that record is missing,
     * combined with the state of each of its dynamic parameters. When the reading has no entry for
     * this dynamic point at all, nothing changes and the stored state is returned.
     */
    private AlarmNoticeAbs.TypeAlarmState calculateDynPoMAlarmState(CustomerDataManager cdm, ReadingPointOfMeasure rpom,
        PointOfMeasureDynamic pomDyn) {
        final AlarmNoticeAbs.TypeAlarmState currState = pomDyn.getAlarmState();
        Integer rpomDynId = rpom == null ? null : rpom.getPoMDynamic2readingPoMDynamicIdList().get(pomDyn.getId());
        if(rpomDynId != null) {
            final ReadingPointOfMeasureDynamic rpomDyn = cdm.getReadingPointOfMeasureDynamicById(rpomDynId);
            // With the reading record missing the walk still visits the parameters, which then get
            // a null record and return their stored states, so the result is their combination.
            AlarmNoticeAbs.TypeAlarmState dynPoMAS = TypeAlarmState.NONE;
            if(rpomDyn != null){
                dynPoMAS = rpomDyn.getAlarmState();
            }

            for(Integer dynParamId : pomDyn.getDynParamIdList()) {
                final PointOfMeasureDynParam dynParam = cdm.getPointOfMeasureDynParamById(dynParamId);
                // The parameter id is passed separately because it is the key into the reading's
                // parameter map.
                dynPoMAS = AlarmNoticeAbs.TypeAlarmState.combineStates(dynPoMAS, calculateDynParamAlarmState(cdm, rpomDyn, dynParamId, dynParam));
            }
            // The new state is set and written only when it differs from the current one or that
            // was null.
            if(currState == null || !currState.equals(dynPoMAS)) {
                pomDyn.setAlarmState(dynPoMAS);
                cdm.updatePointOfMeasureDynamicToMap(pomDyn);
            }          
        
        }
        return pomDyn.getAlarmState();
    }

    /**
     * Same pattern as the static case, one level down: a linked reading parameter record supplies
     * the state, otherwise the stored state is returned, and the map write happens only on change.
     */
    private AlarmNoticeAbs.TypeAlarmState calculateDynParamAlarmState(CustomerDataManager cdm,
        final ReadingPointOfMeasureDynamic rpomDyn, Integer dynParamId, final PointOfMeasureDynParam dynParam) {
        final AlarmNoticeAbs.TypeAlarmState currState = dynParam.getAlarmState();
        Integer rpomDynParamId = rpomDyn == null ? null : rpomDyn.getPoMdynParam2readingPoMDynParamIdList().get(dynParamId);
        if(rpomDynParamId != null) {
            ReadingPointOfMeasureDynParam rPomDynParam = cdm.getReadingPointOfMeasureDynParamById(rpomDynParamId);
            if(rPomDynParam != null) {
                dynParam.setAlarmState(rPomDynParam.getAlarmState());
                if(currState == null || !currState.equals(dynParam.getAlarmState())){
                    cdm.updatePointOfMeasureDynParamToMap(dynParam);
                }
            }
        }
        return dynParam.getAlarmState();
    }

    /**
     * Recomputes each parent asset only from the stored states of its direct components, without
     * reading any readings, and routes it upward exactly as the asset pass does. Missing or
     * inactive parents are skipped, so the climb stops at them.
     */
    private Set<Integer>[] calculateParentsAlarmState(final Set<Integer> alarmParentIds) {
        final Set<Integer>[] ret = new HashSet[2];
        final Set<Integer> alarmLocationIdsRet = new HashSet<>();
        final Set<Integer> alarmParentIdsRet = new HashSet<>();
        ret[0] = alarmParentIdsRet;
        ret[1] = alarmLocationIdsRet;

        final CustomerDataManager cdm = this.customer.getCustomerDataManager();
        for(final Integer assetId : alarmParentIds) {
            final AssetReadable assetReadable = cdm.getAssetReadableByAssetId(assetId);
            if(assetReadable == null || !assetReadable.isActive()) continue;
            AlarmNoticeAbs.TypeAlarmState currState = AlarmNoticeAbs.TypeAlarmState.NONE ; 
            // If reading the current state throws, the error is logged and NONE is used as the
            // current state.
            try {
                currState = assetReadable.getAlarmState();
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
            
            AlarmNoticeAbs.TypeAlarmState assetReadableAlarmStateFromComps = TypeAlarmState.NONE;
            // An exception inside the loop, such as a component id resolving to null, is logged
            // and the total built so far is kept; with components A then a missing B, the result
            // is A's state alone.
            try {
                for(int compId : assetReadable.getComponentIdList()) {
                    final AssetReadable ar = cdm.getAssetReadableByAssetId(compId);
                    assetReadableAlarmStateFromComps = AlarmNoticeAbs.TypeAlarmState.combineStates(assetReadableAlarmStateFromComps,ar.getAlarmState()); 
                }
            } catch (Exception e) {        
                logger.error(StackTraceUtil.getStackTrace(e));
            }

            // Unlike the asset pass, a NONE result is written here too, so a parent whose
            // components have cleared is cleared as well.
            if(currState == null || !currState.equals(assetReadableAlarmStateFromComps)){
                assetReadable.setAlarmState(assetReadableAlarmStateFromComps);
                cdm.updateAssetReadableToMap(assetReadable);
            }

            if(assetReadable.getLocation() != 0) {
                alarmLocationIdsRet.add(assetReadable.getLocation());
            }
            else if(assetReadable.getParent() != 0){
                alarmParentIdsRet.add(assetReadable.getParent());
            }
        }

        return ret;
    }

    /**
     * Recomputes each active location from the stored states of its direct child locations and of
     * its direct assets, writes it when changed, and routes it to its plant when plantId is
     * nonzero, otherwise to its parent location. Missing or inactive locations are skipped and end
     * the climb there.
     */
    private Set<Integer>[] calculateLocationsAlarmState(Set<Integer> alarmLocationIds) {
        final Set<Integer>[] ret = new HashSet[2];
        final Set<Integer> alarmPlantIdsRet = new HashSet<>();
        final Set<Integer> alarmLocationIdsRet = new HashSet<>();
        ret[0] = alarmLocationIdsRet;
        ret[1] = alarmPlantIdsRet;
        final CustomerDataManager cdm = this.customer.getCustomerDataManager();
        for(final Integer locationId : alarmLocationIds) {
            final Location location = cdm.getLocationById(locationId);
            if(location == null || !location.isActive()) continue;
            
            AlarmNoticeAbs.TypeAlarmState currState = location.getAlarmState();
            AlarmNoticeAbs.TypeAlarmState locationAlarmStateFromChildren = TypeAlarmState.NONE;
            // Child states are read, not recomputed; because the walk climbs upward, children
            // reached in an earlier pass already hold their new state.
            for(int childId : location.getChildren()){
                final Location loc = cdm.getLocationById(childId);
                locationAlarmStateFromChildren = AlarmNoticeAbs.TypeAlarmState.combineStates(locationAlarmStateFromChildren, loc.getAlarmState());
            }

            AlarmNoticeAbs.TypeAlarmState locationAlarmStateFromAssets = TypeAlarmState.NONE;
            for(int arId : location.getAssetIdList()){
                final AssetReadable ar = cdm.getAssetReadableByAssetId(arId);
                locationAlarmStateFromAssets = AlarmNoticeAbs.TypeAlarmState.combineStates(locationAlarmStateFromAssets, ar.getAlarmState());
            }

            AlarmNoticeAbs.TypeAlarmState alarmState = AlarmNoticeAbs.TypeAlarmState.combineStates(locationAlarmStateFromChildren,locationAlarmStateFromAssets);
            if(currState == null || !currState.equals(alarmState)) {
                location.setAlarmState(alarmState);
                cdm.updateLocationToMap(location);
            }
            
            // Plant takes precedence, so a location with a plant ends its climb at the plant pass
            // and its parent location is not queued.
            if(location.getPlantId() != 0) {
                alarmPlantIdsRet.add(location.getPlantId());
            }
            else if(location.getParent() != 0){
                alarmLocationIdsRet.add(location.getParent());
            }
        }
        return ret;
    }
   
    /**
     * Sets each plant's state to the combination of the stored states of its locations, writing it
     * only when it differs. Each id must resolve to a plant, as the lookup result is used without
     * a null check.
     */
    private void calculatePlantsAlarmState(final Set<Integer> alarmPlantIds) {
        final CustomerDataManager cdm = this.customer.getCustomerDataManager();
        for(final Integer plantId : alarmPlantIds) {            
            final Plant plant = cdm.getPlantManager().find(plantId);
            AlarmNoticeAbs.TypeAlarmState currState = plant.getAlarmState();
            AlarmNoticeAbs.TypeAlarmState plantAlarmStateFromChildren = TypeAlarmState.NONE;
            for(int locationId : plant.getLocationIdList()){
                final Location loc = cdm.getLocationById(locationId);
                plantAlarmStateFromChildren = AlarmNoticeAbs.TypeAlarmState.combineStates(plantAlarmStateFromChildren,loc.getAlarmState());
            }
            if(currState == null || !currState.equals(plantAlarmStateFromChildren)) {
                plant.setAlarmState(plantAlarmStateFromChildren);
                cdm.getPlantManager().updateMap(plant);
            }
        }
    }
    
   
    
    /* Update Alarm Notice */
    public void updateAlarmNotice(final AlarmNotice alarmNotice){
        Connection conn = null;
        try {
                conn = LaunchProcess.getConnectionFromDBUrl(this.customer);
                final String sql =  " UPDATE alarmnotice " + 
                                        " SET"+
                                        " alarmended =  ?,"+
                                        " acknowledged =  ?,"+
                                        " useracknowledged =  ?,"+
                                        " readingpointofmeasuredynparamended =  ?,"+
                                        " readingpointofmeasurestaticended =  ?"+
                                        " WHERE id = ?;" ;
                final PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                // A zero time means unset and is stored as NULL; an alarmEnded of 0 clears the
                // column rather than storing time zero.
                if(alarmNotice.getAlarmEnded() != 0l) {
                    ps.setTimestamp( 1, new Timestamp(alarmNotice.getAlarmEnded()));
                }else{
                    ps.setNull(1,  java.sql.Types.TIMESTAMP);
                }
                if(alarmNotice.getAcknowledged() != 0l) {
                    ps.setTimestamp( 2, new Timestamp(alarmNotice.getAcknowledged()));                
                }else{
                    ps.setNull(2,  java.sql.Types.TIMESTAMP);
                }

                // Zero ids are stored as NULL, matching how getInt reads NULL back as 0 in the
                // load methods.
                if(alarmNotice.getUserAcknowledged() != 0) {
                    ps.setInt( 3, alarmNotice.getUserAcknowledged());
                }else{
                    ps.setNull(3,  java.sql.Types.INTEGER);
                }

                if(alarmNotice.getReadingPointOfMeasureDynParamEnded() != 0) {
                    ps.setInt(4,alarmNotice.getReadingPointOfMeasureDynParamEnded());
                }else{
                    ps.setNull(4,  java.sql.Types.INTEGER);
                }
                if(alarmNotice.getReadingPointOfMeasureStaticEnded() != 0) {
                    ps.setInt(5, alarmNotice.getReadingPointOfMeasureStaticEnded());
                }else{
                    ps.setNull(5,  java.sql.Types.INTEGER);
                }
                
                // If no row has this id, executeUpdate changes nothing and raises no error.
                ps.setInt(6,alarmNotice.getId());
                
                ps.executeUpdate();
        }catch (final Exception e)  {
            logger.error(StackTraceUtil.getStackTrace(e));
        }finally{
            if(conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    logger.error(StackTraceUtil.getStackTrace(e));
                }
            }
        }
        
    }
    /**
     * Inserts a new notice, reads back its generated id and returns an AlarmNotice built from the
     * arguments with every ended, acknowledged and user field set to 0. Returns null if anything
     * fails, including the key read.
     */
    private AlarmNotice insertAlarmNotice(final int pointOfMeasureDynParam,final int pointOfMeasureStatic
            ,final int alarmDynParamAbsolute,final int alarmDynParamRelative,final int alarmDynParamSafe
            ,final int alarmStaticPointAbsolute,final int alarmStaticPointRelative,final int alarmStaticPointSafe
            ,final long alarmStarted,final int readingPointOfMeasureDynParamStarted,final int readingPointOfMeasureStaticStarted
            ,final String message,final double val,final AlarmNoticeAbs.TypeAlarmState typeAlarmState) {
        
        Connection conn = null;
        AlarmNotice alarmNotice = null;
        try {
            conn = LaunchProcess.getConnectionFromDBUrl(this.customer);
            
            final String sql = " INSERT INTO alarmnotice ("+
                    " pointofmeasuredynparam,"+
                    " pointofmeasurestatic,"+
                    " alarmdynparamabsolute,"+
                    " alarmdynparamrelative,"+
                    " alarmdynparamsafe,"+
                    " alarmstaticpointabsolute,"+
                    " alarmstaticpointrelative,"+
                    " alarmstaticpointsafe,"+
                    " alarmstarted,"+
                    " readingpointofmeasuredynparamstarted,"+
                    " readingpointofmeasurestaticstarted,"+
                    " message,"+
                    " val,"+
                    " typealarmstate) " +
                    " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?); ";
            final PreparedStatement ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            // Each id argument of 0 is bound as NULL, so a notice carries values only in the
            // columns its caller set.
            if(pointOfMeasureDynParam != 0) {
                ps.setInt( 1, pointOfMeasureDynParam);
            }else{
                ps.setNull(1,Types.INTEGER);
            }

            if(pointOfMeasureStatic != 0) {
                ps.setInt(2, pointOfMeasureStatic);
            }else{
                ps.setNull(2, Types.INTEGER);
            }

            if(alarmDynParamAbsolute != 0) {
                ps.setInt(3, alarmDynParamAbsolute);
            }else{
                ps.setNull(3, Types.INTEGER);
            }

            if(alarmDynParamRelative != 0) {
                ps.setInt( 4, alarmDynParamRelative);
            }else{
                ps.setNull(4, Types.INTEGER);
            }
            if(alarmDynParamSafe != 0) {
                ps.setInt(5, alarmDynParamSafe);
            }else{
                ps.setNull(5, Types.INTEGER);
            }
            if(alarmStaticPointAbsolute != 0) {
                ps.setInt(6, alarmStaticPointAbsolute);
            }else{
                ps.setNull(6, Types.INTEGER);
            }

            if(alarmStaticPointRelative != 0) {
                ps.setInt(7, alarmStaticPointRelative);
            }else{
                ps.setNull(7, Types.INTEGER);
            }

            if(alarmStaticPointSafe != 0) {
                ps.setInt(8, alarmStaticPointSafe);
            }else{
                ps.setNull(8, Types.INTEGER);
            }

            // The start time is bound unconditionally, so it is never stored as NULL.
            ps.setTimestamp( 9, new Timestamp(alarmStarted));

            if(readingPointOfMeasureDynParamStarted != 0) {
                ps.setInt(10, readingPointOfMeasureDynParamStarted);
            }else{
                ps.setNull(10, Types.INTEGER);
            }

            if(readingPointOfMeasureStaticStarted != 0) {
                ps.setInt(11, readingPointOfMeasureStaticStarted);
            }else{
                ps.setNull(11, Types.INTEGER);
            }

            ps.setString(12, message);
            ps.setDouble(13, val);
            // typeAlarmState must be non-null; its numeric id is stored, and the load methods turn
            // it back with getTypeById.
            ps.setInt(14, typeAlarmState.getId());

            
            ps.executeUpdate();
            // The first generated key is the new row's id; if none is returned, getInt throws, the
            // exception is caught and null is returned.
            final ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            final int id = rs.getInt(1);
            ps.close();
            
            // The notice is built in memory from the arguments, not re-read from the row.
            alarmNotice = new AlarmNotice(this.customer.getCustomerId(), id,pointOfMeasureDynParam,pointOfMeasureStatic
                    ,alarmDynParamAbsolute,alarmDynParamRelative,alarmDynParamSafe
                    ,alarmStaticPointAbsolute,alarmStaticPointRelative,alarmStaticPointSafe
                    ,alarmStarted,0,0,0
                    ,readingPointOfMeasureDynParamStarted,0
                    ,readingPointOfMeasureStaticStarted,0
                    ,message,val,typeAlarmState);
        } catch (final Exception e){
            logger.error(StackTraceUtil.getStackTrace(e));
        }finally{
            if(conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    logger.error(StackTraceUtil.getStackTrace(e));
                }
            }
        }
        return alarmNotice;
    }

    /**
     * Turns a triggered alarm definition into a dynamic-parameter notice: the definition type
     * picks which one of the three dynamic id columns gets the definition id and which message is
     * used. For a RELATIVE definition with id 7, alarmdynparamrelative is 7, the other two are
     * stored as NULL and the message is "Relative alarm triggered". Static-point columns are
     * always stored as NULL.
     */
    public void createDynParamAlarmNotice(final AlarmDef worstAlarmDef, final ReadingPointOfMeasureDynParam readingPoMDynParam) {
        int alarmDynParamAbsolute = 0;
        int alarmDynParamRelative = 0;
        int alarmDynParamSafe = 0;
        final int alarmStaticPointAbsolute = 0;
        final int alarmStaticPointRelative= 0;
        final int alarmStaticPointSafe= 0;
        // Start time and starting reading both come from the reading that triggered the alarm.
        final long alarmStarted = readingPoMDynParam.getMeasureDatetime();
        final int readingPointOfMeasureDynParamStarted = readingPoMDynParam.getId();
        String message = "";
        final double val = readingPoMDynParam.getValToDouble();
        switch(worstAlarmDef.getTypeAlarmDefinition()){
            case SAFE:
                alarmDynParamSafe = worstAlarmDef.getId();
                message = "Safe alarm triggered";
                break;
            case RELATIVE:
                alarmDynParamRelative = worstAlarmDef.getId();
                message = "Relative alarm triggered";
                break;
            case ABSOLUTE:
                alarmDynParamAbsolute = worstAlarmDef.getId();
                message = "Absolute alarm triggered";
                break;
            // Any other type leaves all three ids at 0 and an empty message, so the row is
            // inserted with those columns NULL.
            default:
                break;    
        }
        // Static point and static starting reading are passed as 0 and so stored as NULL.
        insertAlarmNotice(readingPoMDynParam.getPointOfMeasureDynParamId(),0, alarmDynParamAbsolute,alarmDynParamRelative, alarmDynParamSafe,alarmStaticPointAbsolute, alarmStaticPointRelative, alarmStaticPointSafe, alarmStarted, readingPointOfMeasureDynParamStarted, 0, message, val, readingPoMDynParam.getAlarmState());
    }

    /**
     * Mirror of the dynamic case for static points: the definition type picks which static id
     * column gets the definition id, and every dynamic column is stored as NULL.
     */
    public void createStaticPointAlarmNotice(final AlarmDef worstAlarmDef, final ReadingPointOfMeasureStatic readingPointOfMeasureStatic) {
        final int alarmDynParamAbsolute = 0;
        final int alarmDynParamRelative = 0;
        final int alarmDynParamSafe = 0;
        int alarmStaticPointAbsolute = 0;
        int alarmStaticPointRelative = 0;
        int alarmStaticPointSafe = 0;
        final long alarmStarted = readingPointOfMeasureStatic.getMeasureDatetime();
        final int readingPointOfMeasureStaticStarted = readingPointOfMeasureStatic.getId();
        String message = "";
        final double val = readingPointOfMeasureStatic.getValToDouble();
        // For an ABSOLUTE definition with id 3, alarmstaticpointabsolute is 3 and the message is
        // "Absolute alarm triggered"; other types leave all three ids at 0.
        switch(worstAlarmDef.getTypeAlarmDefinition()){
            case SAFE:
                alarmStaticPointSafe = worstAlarmDef.getId();
                message = "Safe alarm triggered";
                break;
            case RELATIVE:
                alarmStaticPointRelative = worstAlarmDef.getId();
                message = "Relative alarm triggered";
                break;
            case ABSOLUTE:
                alarmStaticPointAbsolute = worstAlarmDef.getId();
                message = "Absolute alarm triggered";
                break;
            default:
                break;      
        }
        // Dynamic parameter and dynamic starting reading are passed as 0 and so stored as NULL.
        insertAlarmNotice(0,readingPointOfMeasureStatic.getPointOfMeasureStaticId(), alarmDynParamAbsolute,alarmDynParamRelative, alarmDynParamSafe,alarmStaticPointAbsolute, alarmStaticPointRelative, alarmStaticPointSafe, alarmStarted, 0, readingPointOfMeasureStaticStarted, message, val, readingPointOfMeasureStatic.getAlarmState());
    }

    
  
    /* Get */
    public AlarmNotice getLastAlarmNoticeByDynParam(final PointOfMeasureDynParam dynParam) {
        final String sql = " SELECT "+
                        " alarmdynparamabsolute,"+
                        "alarmdynparamrelative,"+
                        "alarmdynparamsafe,"+
                        "alarmstarted, "+
                        " alarmended,"+
                        "acknowledged,"+
                        "useracknowledged, "+
                        " readingpointofmeasuredynparamstarted,"+
                        "readingpointofmeasuredynparamended,"+
                        "message,"+
                        "val,"+
                        "typealarmstate "+

                        " FROM alarmnotice where id = ?;";
        
        // Only the id of the first row returned, the latest started, is used. An id of 0 means no
        // notice was found, and the detail query is skipped.
        final String sqlMax =  "select id,max(alarmstarted) from alarmnotice where pointofmeasuredynparam = ? group by id order by max(alarmstarted) desc, id desc;";
        AlarmNotice alarmNotice = null;
        Connection conn = null;
        try {
            conn = LaunchProcess.getConnectionFromDBUrl(this.customer);
            
            PreparedStatement ps = conn.prepareStatement(sqlMax);
            ps.setInt(1, dynParam.getId());
            ResultSet rs = ps.executeQuery();
            int alarmNoticeMaxId = 0;
            // Only the first row is read, and a failure reading it is logged and leaves the id at
            // 0.
            if(rs.next()){
                try {
                    alarmNoticeMaxId = rs.getInt("id");
                } catch (final Exception e) {
                    logger.error(StackTraceUtil.getStackTrace(e));
                }
            }
            rs.close();
            ps.close();
            
            // An id of 0 skips the detail query, so the method returns null.
            if(alarmNoticeMaxId != 0) {
                ps = conn.prepareStatement(sql);
                ps.setInt(1, alarmNoticeMaxId);
                rs = ps.executeQuery();
                // A row deleted between the two queries gives no result here and leaves the notice
                // null.
                if(rs.next()){
                    try {
                        final int id = alarmNoticeMaxId;
                        final int pointOfMeasureDynParam = dynParam.getId();
                        final int pointOfMeasureStatic = 0;
                    
                        final int alarmDynParamAbsolute = rs.getInt("alarmdynparamabsolute");
                        final int alarmDynParamRelative = rs.getInt("alarmdynparamrelative");
                        final int alarmDynParamSafe = rs.getInt("alarmdynparamsafe");
                    
                        final int alarmStaticPointAbsolute = 0;
                        final int alarmStaticPointRelative = 0;
                        final int alarmStaticPointSafe = 0;
                    
                        long alarmStarted = 0l;
                        try {
                            // A NULL column makes getTimestamp return null, so getTime throws and
                            // the swallowed exception leaves 0, matching the zero-as-NULL rule
                            // used when writing.
                            alarmStarted = rs.getTimestamp("alarmstarted").getTime();
                        }catch (final Exception e2){                    
                        }
                    
                        long alarmEnded = 0l;
                        try{
                            alarmEnded = rs.getTimestamp("alarmended").getTime();                    
                        }catch (final Exception e2){                    
                        }
                    
                        long acknowledged = 0l;
                        try{
                            acknowledged = rs.getTimestamp("acknowledged").getTime();  
                        }catch (final Exception e2){                    
                        }

                        // getInt returns 0 for SQL NULL, so a NULL user or reading id comes back
                        // as 0.
                        final int userAcknowledged = rs.getInt("useracknowledged");
                    
                        final int readingPointOfMeasureDynParamStarted =rs.getInt("readingpointofmeasuredynparamstarted");
                        final int readingPointOfMeasureDynParamEnded = rs.getInt("readingpointofmeasuredynparamended");
                    
                        final int readingPointOfMeasureStaticStarted = 0;
                        final int readingPointOfMeasureStaticEnded = 0;
                        final String message = rs.getString("message");
                        final double val = rs.getDouble("val");
                        // Turns the stored numeric id back into a state, the reverse of the getId
                        // bound at insert.
                        final AlarmNoticeAbs.TypeAlarmState typeAlarmState = TypeAlarmState.getTypeById( rs.getInt("typealarmstate"));
                    
                        // A failure while building the notice is logged and leaves it null.
                        alarmNotice = new AlarmNotice(getCustomerId(), id, pointOfMeasureDynParam, pointOfMeasureStatic, alarmDynParamAbsolute, alarmDynParamRelative, alarmDynParamSafe, alarmStaticPointAbsolute, alarmStaticPointRelative, alarmStaticPointSafe, alarmStarted, alarmEnded, acknowledged, userAcknowledged, readingPointOfMeasureDynParamStarted, readingPointOfMeasureDynParamEnded, readingPointOfMeasureStaticStarted, readingPointOfMeasureStaticEnded, message, val, typeAlarmState);
                    } catch (final Exception e) {
                        logger.error(StackTraceUtil.getStackTrace(e));
                    }
                }
                rs.close();
                ps.close();
            }
        }catch (final Exception e)  {
            logger.error(StackTraceUtil.getStackTrace(e));
        }finally{
            if(conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    logger.error(StackTraceUtil.getStackTrace(e));
                }
            }
        }
        
        return alarmNotice;
        
    }

    /**
     * Same two-step lookup as the dynamic version, keyed on the static point: the latest notice id
     * first, then its static-side columns, with every dynamic field set to 0 and null returned
     * when nothing is found or a step fails.
     */
    public AlarmNotice getLastAlarmNoticeByStaticPoint(final PointOfMeasureStatic pomSt) {
        final String sql = " SELECT " + 
                        " alarmstaticpointabsolute,"+
                        "alarmstaticpointrelative,"+
                        "alarmstaticpointsafe,"+
                        "alarmstarted, " + 
                        " alarmended,"+
                        "acknowledged,"+
                        "useracknowledged, " + 
                        " readingpointofmeasurestaticstarted,"+
                        "readingpointofmeasurestaticended,"+
                        "message,"+
                        "val,"+
                        "typealarmstate "+

                         " FROM alarmnotice where id = ?;";
         
         // Only the first returned id, the latest started, is used. An id of 0 skips the detail
         // query and leaves the result null.
         final String sqlMax =  "select id,max(alarmstarted) from alarmnotice where pointofmeasurestatic = ? group by id order by max(alarmstarted) desc, id desc;";
         AlarmNotice alarmNotice = null;
         Connection conn = null;
         try {
            conn = LaunchProcess.getConnectionFromDBUrl(this.customer);
             
             PreparedStatement ps = conn.prepareStatement(sqlMax);
             ps.setInt(1, pomSt.getId());
             ResultSet rs = ps.executeQuery();
             int alarmNoticeMaxId = 0;
             // Only the first row is read; a failure reading its id is logged and leaves 0.
             if(rs.next()){
                 try {
                     alarmNoticeMaxId = rs.getInt("id");
                 } catch (final Exception e) {
                     logger.error(StackTraceUtil.getStackTrace(e));
                 }
             }
             rs.close();
             ps.close();
            
             // An id of 0 skips the detail query and the method returns null.
             if(alarmNoticeMaxId != 0) {
                 ps = conn.prepareStatement(sql);
                 ps.setInt(1, alarmNoticeMaxId);
                 rs = ps.executeQuery();
                 if(rs.next()){
                     try {
                         final int id = alarmNoticeMaxId;
                         final int pointOfMeasureDynParam = 0;
                         final int pointOfMeasureStatic = pomSt.getId();
                     
                         final int alarmDynParamAbsolute = 0;
                         final int alarmDynParamRelative = 0;
                         final int alarmDynParamSafe = 0;
                     
                         final int alarmStaticPointAbsolute = rs.getInt("alarmstaticpointabsolute");
                         final int alarmStaticPointRelative = rs.getInt("alarmstaticpointrelative");
                         final int alarmStaticPointSafe =  rs.getInt("alarmstaticpointsafe");
                     
                         long alarmStarted = 0l;
                         try {
                             // A NULL start time makes getTime throw on a null timestamp; the
                             // swallowed exception leaves 0.
                             alarmStarted = rs.getTimestamp("alarmstarted").getTime();
                         }catch (final Exception e2){                    
                         }
                     
                         long alarmEnded = 0l;
                         try{
                             alarmEnded = rs.getTimestamp("alarmended").getTime();                    
                         }catch (final Exception e2){                    
                         }
                     
                         long acknowledged = 0l;
                         try{
                             acknowledged = rs.getTimestamp("acknowledged").getTime();  
                         }catch (final Exception e2){                    
                         }

                         // getInt yields 0 for a NULL user id, the same value that
                         // updateAlarmNotice writes back as NULL.
                         final int userAcknowledged = rs.getInt("useracknowledged");
                     
                         final int readingPointOfMeasureDynParamStarted = 0;
                         final int readingPointOfMeasureDynParamEnded = 0;

                         // The static starting and ending readings come back as 0 when their
                         // columns are NULL.
                         final int readingPointOfMeasureStaticStarted = rs.getInt("readingpointofmeasurestaticstarted");
                         final int readingPointOfMeasureStaticEnded = rs.getInt("readingpointofmeasurestaticended");;

                         final String message = rs.getString("message");
                         final double val = rs.getDouble("val");
                         // The stored numeric state id is turned back into a state with
                         // getTypeById.
                         final AlarmNoticeAbs.TypeAlarmState typeAlarmState = TypeAlarmState.getTypeById( rs.getInt("typealarmstate"));
                     
                         // A failure while building the notice is logged and leaves the result
                         // null.
                         alarmNotice = new AlarmNotice(getCustomerId(), id, pointOfMeasureDynParam, pointOfMeasureStatic, alarmDynParamAbsolute, alarmDynParamRelative, alarmDynParamSafe, alarmStaticPointAbsolute, alarmStaticPointRelative, alarmStaticPointSafe, alarmStarted, alarmEnded, acknowledged, userAcknowledged, readingPointOfMeasureDynParamStarted, readingPointOfMeasureDynParamEnded, readingPointOfMeasureStaticStarted, readingPointOfMeasureStaticEnded, message, val, typeAlarmState);
                     } catch (final Exception e) {
                         logger.error(StackTraceUtil.getStackTrace(e));
                     }
                 }
                 rs.close();
                 ps.close();
             }
         }catch (final Exception e)  {
             logger.error(StackTraceUtil.getStackTrace(e));
         }finally{
             if(conn != null){
                 try {
                     conn.close();
                 } catch (SQLException e) {
                     logger.error(StackTraceUtil.getStackTrace(e));
                 }
             }
         }
         return alarmNotice;
    }
    
}
