package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingSpectrum;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sys.data.db.readings.SpectrumLoader;
import com.lordalio.sys.data.db.readings.WaveFormLoader;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSetDet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamicCalcConstantAbs;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.measurement.Magnitude;
import com.lordalio.sysitems.measurement.Unit;
import com.lordalio.sysitems.types.TypeDetection;
import com.lordalio.sysitems.types.TypeFrequency;
import com.lordalio.sysitems.utils.DateUtils;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Builds the JSON for one customer's waveform and spectrum readings. Lookups go through the cached
 * maps in customerDataContainer, and a reading missing from the cache is loaded from the database
 * instead.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {
	private static Logger logger = Logger.getLogger(CustomerDataManager.class);
	
	private CustomerDataContainer customerDataContainer;
	private CustomerDBManager customerDBManager;

	
	private Customer          customer;
	
	public JSONObject getWaveformReadingByRAssetId(int readingAssetId, int assetId, int pointOfMeasureId,
			int pointOfMeasureDynamicId, boolean alldata, AppUser appUser, int unitOfMeasurement) {
		ReadingAsset readingAsset = null;
		
		if(readingAssetId == 0){
			/*
			 * Get last asset readding containig required PoMD
			 */	
			AssetReadable ar = this.getAssetReadableByAssetId(assetId);
			// Requires an asset readable for assetId. readingAssetId 0 means "latest reading that
			// has this dynamic point".
			ConcurrentSkipListMap <Long, Integer> r2d = ar.getReadingDateTime2ReadingAssetId();
			readingAsset = getLastReadingAssetByPointOfMeasureDynamicId(r2d, pointOfMeasureDynamicId);
		}else{
			readingAsset = getReadingById(readingAssetId);
		}

		if(readingAsset==null) return null;
		// Resolves the chain reading asset, then reading point of measure, then reading point of
		// measure dynamic. A missing link anywhere returns null.
		Integer readingPointOfMeasureId = readingAsset.getPointOfMeasure2readingPointOfMeasureIdList().get(pointOfMeasureId);
		if(readingPointOfMeasureId==null) return null;
		ReadingPointOfMeasure readingPointOfMeasure = getReadingPointOfMeasureById(readingPointOfMeasureId);
		if(readingPointOfMeasure == null) return null;
		
		Integer readingPointOfMeasureDynamicId =  readingPointOfMeasure.getPoMDynamic2readingPoMDynamicIdList().get(pointOfMeasureDynamicId);
		if(readingPointOfMeasureDynamicId == null) return null;
		
		Map<Integer, ReadingPointOfMeasureDynamic> readingsDynPMap = customerDataContainer.getReadingPointOfMeasureDynamicMap();
		ReadingPointOfMeasureDynamic readingPointOfMeasureDynamic = readingsDynPMap.get(readingPointOfMeasureDynamicId);
        Integer readingWaveFormId = null;
        List<Integer> rwIds = new ArrayList <Integer>(readingPointOfMeasureDynamic.getReadingWaveFormIdList());
		if(rwIds.isEmpty())
			return null;
		// The ids are sorted ascending and the lowest is used. For ids [17, 9, 12] the waveform
		// read is 9.
		Collections.sort(rwIds);
		readingWaveFormId = rwIds.get(0);
		Map<Integer, ReadingWaveform> wfMap = customerDataContainer.getReadingWaveformMap();
		logger.info("Reading WF with ID="+readingWaveFormId);
		ReadingWaveform readingWaveForm = wfMap.get(readingWaveFormId);
		
		if(readingWaveForm ==null) {
			WaveFormLoader wfl = new WaveFormLoader(customer);
			readingWaveForm = wfl.load(readingWaveFormId);
			if(readingWaveForm==null) {
				logger.warn("Cannot load WF from DB");
				return null;
			}
		}
		Map<Integer, ReadingPointOfMeasureDynParam> readingPOMDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
		Map<Integer, PointOfMeasureDynamic> pomDynMap = customerDataContainer.getPointOfMeasureDynamicMap();
		PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
		double sensivity=0;
		float mixerFreq = 0;
		
		// Metadata containing "RAW" selects the calibration parameter, which defaults to 0.0005,
		// and the mixer frequency is left at 0.
		if(readingWaveForm.getInfoMetadata()!=null && readingWaveForm.getInfoMetadata().contains("RAW"))//calibration
		{
			sensivity = getSensivityByReadingPointOfMeasureDynamicIdCalibration(readingPointOfMeasureDynamicId, readingsDynPMap, pomDynMap, readingPOMDynParamMap);
		}else{
			sensivity = getSensivityByReadingPointOfMeasureDynamicId(readingPointOfMeasureDynamicId,readingsDynPMap, pomDynMap, readingPOMDynParamMap);
			mixerFreq = getMixerFreqByPointOfMeasureDynamicId(dp);
		}
		//Get marks by field and appUser
		String marks = checkWaveFormMarksForUser(readingWaveForm, appUser.getCustomerUserId());
		JSONObject obj = null;
		
		Magnitude m = getMagnitudeById(dp.getWfMagnitude());
		Unit uSrc = getUnitById(dp.getWfUnit());
		Unit uDest = null;
		boolean isAcc=false;
		AssetSensorModel assteSensorModel = getAssetSensorModelById(dp.getAssetSensorModel());
		// hardware id 49 marks an accelerometer sensor model
		if(assteSensorModel!=null)
			isAcc = (assteSensorModel.getHardId() == 49) ? true : false;
		// -1, or the unit the waveform is stored in, means no conversion. The source unit is then
		// reported as the destination unit.
		if(unitOfMeasurement == -1 ||unitOfMeasurement == dp.getWfUnit()) {
			obj = readingWaveForm.toJson(alldata, sensivity, mixerFreq, isAcc);
			uDest = uSrc;
		}else {
			uDest = getUnitById(unitOfMeasurement);
			obj = readingWaveForm.toJson(alldata, sensivity, mixerFreq, uDest, uSrc, isAcc);
		}
		
		obj.put("waveformmarks",marks);
		obj.put("readingAssetId", readingAsset.getId());
		obj.put("waveformId", readingWaveFormId);
		obj.put("name", dp.getName());
		TypeDetection td = getTypeDetectionById(dp.getWfTypeDetection());
		
		if(m!=null) obj.put("magnitude", m.getName());
		if(uDest!=null) obj.put("unit", uDest.getSymbol());
		if(td!=null) obj.put("typedetection", td.getName());
		
		// Waveform samples are on a time axis.
		obj.put("xUnit", "s");
		SimpleDateFormat sdf = DateUtils.getDateFormatter();
		// new Date(long) takes epoch milliseconds, so the reading date time is in milliseconds.
		String formattedDate = sdf.format(new Date(readingAsset.getReadingDateTime()));
	    obj.put("date", formattedDate);

		// The cast assumes the container map is a Hazelcast IMap. replace only stores when the key
		// is already mapped, so a waveform just loaded from the database is not added to the map.
		// Unlock is in finally so the key lock is released if replace throws.
		try{
			((IMap<Integer, ReadingWaveform>) wfMap).lock(readingWaveForm.getId());
			wfMap.replace(readingWaveForm.getId(), readingWaveForm);
				
		}finally{
			((IMap<Integer, ReadingWaveform>) wfMap).unlock(readingWaveForm.getId());
		}
		
		return obj;
	}

	/**
	 * The marks cached on the waveform are used first, and the database is queried only when this
	 * user has no entry. A saved empty string counts as an entry.
	 */
	private String checkWaveFormMarksForUser(ReadingWaveform readingWaveForm, int customerUserId) {
		String wfMarks = readingWaveForm.getUser2WaveFormMarks().get(customerUserId);
		if(wfMarks==null) wfMarks = this.customerDBManager.getWaveformMarksByUserId(readingWaveForm, customerUserId);
		return wfMarks;
	}

	private String checkSpectrumMarksForUser(ReadingWaveform readingWaveForm, int customerUserId) {
		String spectrumMarks = readingWaveForm.getUser2SpectrumMarks().get(customerUserId);
		if(spectrumMarks==null) spectrumMarks = this.customerDBManager.getSpectrumMarksByUserId(readingWaveForm, customerUserId);
		return spectrumMarks;
	}

	/**
	 * The marks are put on the cached waveform, the waveform is written back to the map under the
	 * key lock, and then they are persisted. The result reflects only the database update. Null
	 * marks are stored as "". The waveform id must be present in the map.
	 */
	public boolean saveWaveformMarksByUser(int readingWaveFormId, AppUser appUser, String wfMarks) {
		Map<Integer, ReadingWaveform> wfMap = customerDataContainer.getReadingWaveformMap();
		ReadingWaveform readingWaveForm = wfMap.get(readingWaveFormId);	
		String wfMarksLocal = wfMarks==null? "" : wfMarks;
		
		readingWaveForm.getUser2WaveFormMarks().put(appUser.getCustomerUserId(), wfMarksLocal);
		
		try{
			((IMap<Integer, ReadingWaveform>) wfMap).lock(readingWaveForm.getId());
			wfMap.replace(readingWaveForm.getId(), readingWaveForm);
				
		}finally{
			((IMap<Integer, ReadingWaveform>) wfMap).unlock(readingWaveForm.getId());
		}

		//save to DB            
		return this.customerDBManager.updateWaveformMarksByUserId(readingWaveForm.getId(), wfMarksLocal, appUser.getCustomerUserId());
	}

	/**
	 * Same order as the waveform marks: update the cached waveform, write it back under the lock,
	 * then persist. Null becomes "".
	 */
	public boolean saveSpectrumMarksByUser(int readingWaveFormId, AppUser appUser, String spectrumMarks) {
		Map<Integer, ReadingWaveform> wfMap = customerDataContainer.getReadingWaveformMap();
		ReadingWaveform readingWaveForm = wfMap.get(readingWaveFormId);	
		String spectrumMarksLocal = spectrumMarks==null? "" : spectrumMarks;
		
		readingWaveForm.getUser2SpectrumMarks().put(appUser.getCustomerUserId(), spectrumMarksLocal);
		
		try{
			((IMap<Integer, ReadingWaveform>) wfMap).lock(readingWaveForm.getId());
			wfMap.replace(readingWaveForm.getId(), readingWaveForm);
				
		}finally{
			((IMap<Integer, ReadingWaveform>) wfMap).unlock(readingWaveForm.getId());
		}

		//save to DB            
		return this.customerDBManager.updateSpectrumMarksByUserId(readingWaveForm.getId(), spectrumMarksLocal, appUser.getCustomerUserId());
	}
	
	/**
	 * Walks r2d from the newest reading back to older ones and returns the first reading asset
	 * whose waveform map contains the point of measure dynamic id. It returns null when r2d is
	 * empty or no reading matches.
	 */
	public ReadingAsset getLastReadingAssetByPointOfMeasureDynamicId(ConcurrentSkipListMap <Long, Integer> r2d, int pointOfMeasureDynamicId) {
		ReadingAsset readingAsset = null;
		java.util.Map.Entry<Long,Integer> e = r2d.lastEntry();
		if(e==null) return readingAsset;
		
		do{
			if(readingAsset !=null)return readingAsset;
			int rId = e.getValue();
			readingAsset = getReadingById(rId);
			boolean found = false;
			try{ // Map can be null, that cause an exception.
				// A null map or a missing reading throws here, and that reading is then treated as
				// not matching.
				found = readingAsset.getWfPoMDynList().keySet().contains(pointOfMeasureDynamicId);
			}catch(Exception e1) {}
			
			if(found) return readingAsset;
			//prepare for next 
			readingAsset = null;
			// floorEntry(key - 1) gives the next older entry. For keys 900 and 1000, after
			// checking 1000 it asks for floorEntry(999) and gets 900.
			e = r2d.floorEntry(e.getKey()-1);
		}while(e!= null);
		
		return readingAsset;
	}	
	
	public TypeFrequency getTypeFrequencyById(int id) {
		return customerDataContainer.getTypeFrequencyMap().get(id);
	}	
	
	/**
	 * When the waveform has a stored spectrum id (non-zero), that spectrum is returned. Otherwise
	 * the spectrum is computed from the waveform by FFT using the same sensitivity and mixer rules
	 * as the waveform path.
	 */
	public JSONObject getSpectrumFromWaveformReadingByRAssetId(int readingAssetId, int assetId, int pointOfMeasureId, int pointOfMeasureDynamicId,
			boolean alldata, AppUser appUser, int unitOfMeasurement) { // FFT option. Depends on use case we will read waveform and apply fft, or read spectrum if it is exists
		ReadingAsset readingAsset = null;
		
		if(readingAssetId == 0){
			/*
			 * Get last asset readding containig required PoMD
			 */	
			AssetReadable ar = this.getAssetReadableByAssetId(assetId);
			ConcurrentSkipListMap <Long, Integer> r2d = ar.getReadingDateTime2ReadingAssetId();
			readingAsset = getLastReadingAssetByPointOfMeasureDynamicId(r2d, pointOfMeasureDynamicId);
		}else{
			readingAsset = getReadingById(readingAssetId);
		}

		if(readingAsset==null) return null;
		Integer readingPointOfMeasureId = readingAsset.getPointOfMeasure2readingPointOfMeasureIdList().get(pointOfMeasureId);
		if(readingPointOfMeasureId==null) return null;
		ReadingPointOfMeasure readingPointOfMeasure = getReadingPointOfMeasureById(readingPointOfMeasureId);
		if(readingPointOfMeasure == null) return null;
		
		Integer readingPointOfMeasureDynamicId =  readingPointOfMeasure.getPoMDynamic2readingPoMDynamicIdList().get(pointOfMeasureDynamicId);
		if(readingPointOfMeasureDynamicId == null) return null;
		
		Map<Integer, ReadingPointOfMeasureDynamic> readingsDynPMap = customerDataContainer.getReadingPointOfMeasureDynamicMap();
		ReadingPointOfMeasureDynamic readingPointOfMeasureDynamic = readingsDynPMap.get(readingPointOfMeasureDynamicId);
        Integer readingWaveFormId = null;
        List<Integer> rwIds = new ArrayList <Integer>(readingPointOfMeasureDynamic.getReadingWaveFormIdList());
		if(rwIds.isEmpty())
			return null;
		Collections.sort(rwIds);
		readingWaveFormId = rwIds.get(0);
		
		Map<Integer, ReadingWaveform> wfMap = customerDataContainer.getReadingWaveformMap();
		logger.info("Reading WF with ID="+readingWaveFormId);
		ReadingWaveform readingWaveForm = wfMap.get(readingWaveFormId);
		if(readingWaveForm ==null) {//Try to load From DB
			WaveFormLoader wfl = new WaveFormLoader(customer);
			readingWaveForm = wfl.load(readingWaveFormId);
			if(readingWaveForm==null) return null;
		}
		
		
		Map<Integer, PointOfMeasureDynamic> pomDynMap = customerDataContainer.getPointOfMeasureDynamicMap();
		PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
		
		Magnitude m = customerDataContainer.getMagnitudeMap().get(dp.getSpMagnitude());
		Unit uSrc = customerDataContainer.getUnitMap().get(dp.getSpUnit());
		Unit uDest = null;
		JSONObject obj = null;
		//Check for reading spectrum
		if(readingWaveForm.getReadingSpectrumId()!=0) {
			int readingSpectrumId =  readingWaveForm.getReadingSpectrumId(); 
			Map<Integer, ReadingSpectrum> spectrumMap = customerDataContainer.getReadingSpectrumMap();
			logger.info("Reading Spectrum with ID="+readingSpectrumId);
			ReadingSpectrum readingSpectrum = spectrumMap.get(readingSpectrumId);
			if(readingSpectrum==null) {
				SpectrumLoader spectruml  = new SpectrumLoader(customer);
				readingSpectrum = spectruml.load(readingSpectrumId);
				if(readingSpectrum==null) return null;
			}
			
			if(unitOfMeasurement == -1 ||unitOfMeasurement == dp.getSpUnit()) {
				obj = readingSpectrum.toJson(alldata);
				uDest = uSrc;
			}else {
				uDest  = customerDataContainer.getUnitMap().get(unitOfMeasurement);
				obj = readingSpectrum.toJson(alldata, uDest, uSrc);
			}
		}else {		
			Map<Integer, ReadingPointOfMeasureDynParam> readingPOMDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
			boolean isAcc = false;
			// A missing sensor model, or any other failure here, leaves isAcc false.
			try {
				AssetSensorModel assteSensorModel = getAssetSensorModelById(dp.getAssetSensorModel());
				// hardware id 49 marks an accelerometer sensor model
				isAcc = (assteSensorModel.getHardId()==49)? true : false;
			}catch(Exception e) {}
			double sensivity = 0;
			float mixerFreq = 0;
			
			
			if(readingWaveForm.getInfoMetadata()!=null && readingWaveForm.getInfoMetadata().contains("RAW"))//calibration
			{
				sensivity = getSensivityByReadingPointOfMeasureDynamicIdCalibration(readingPointOfMeasureDynamicId, readingsDynPMap, pomDynMap, readingPOMDynParamMap);
			}else{
				sensivity = getSensivityByReadingPointOfMeasureDynamicId(readingPointOfMeasureDynamicId,readingsDynPMap, pomDynMap, readingPOMDynParamMap);
				mixerFreq = getMixerFreqByPointOfMeasureDynamicId(dp);
			}
			
			// The spectrum unit, not the waveform unit, decides whether conversion is needed.
			if(unitOfMeasurement == -1 ||unitOfMeasurement == dp.getSpUnit()) {
				obj = readingWaveForm.fftToJson(alldata, sensivity, mixerFreq, isAcc);
				uDest = uSrc;
			}else {
				uDest = customerDataContainer.getUnitMap().get(unitOfMeasurement);
				obj = readingWaveForm.fftToJson(alldata, sensivity, mixerFreq, uDest, uSrc, isAcc);
			}
		}

		SimpleDateFormat sdf = DateUtils.getDateFormatter();
		String formattedDate = sdf.format(new Date(readingAsset.getReadingDateTime()));
	    obj.put("date", formattedDate);
		
		
		//Get marks by field and appUser		
		String marks = checkSpectrumMarksForUser(readingWaveForm, appUser.getCustomerUserId());
		obj.put("spectrummarks",marks);
		obj.put("name", dp.getName());
		obj.put("readingAssetId",  readingAsset.getId());
		
		TypeDetection td = getTypeDetectionById(dp.getSpTypeDetection());
		
	    if (m != null)
	  	  obj.put("magnitude", m.getName());
	    if (uDest != null)
	  	  obj.put("unit", uDest.getSymbol());
	    if (td != null)
	      obj.put("typedetection", td.getName());
	    
	    // Spectrum values are on a frequency axis.
	    obj.put("xUnit", "Hz");
	    	
		// Each frequency set becomes {name, values}, with lowercased names as keys. Two items
		// whose names differ only in case overwrite each other in the same set.
		List<PointOfMeasureDynFreqSet> freqSets = findFreqSetForDynPom(pointOfMeasureDynamicId);
		if (freqSets != null && !freqSets.isEmpty()) {
			JSONArray jfreqsets = new JSONArray();
		    for (PointOfMeasureDynFreqSet fs : freqSets) {
		       JSONObject jfreqset = new JSONObject();
		       TypeFrequency tf = getTypeFrequencyById(fs.getTypeFrequency());
		       jfreqset.put("name", tf.getName().toLowerCase());
		       JSONObject jfrequencies = new JSONObject();
		       
		       for (PointOfMeasureDynFreqSetDet item : fs.getDynFreqSetDetList().values()) {
		          jfrequencies.put(item.getName().toLowerCase(), item.getFrequency());
		       }
		       
		       jfreqset.put("values", jfrequencies);
		       jfreqsets.add(jfreqset);
		     }
		    obj.put("frequencies", jfreqsets);
		}
	    
	    
		try{
			((IMap<Integer, ReadingWaveform>) wfMap).lock(readingWaveForm.getId());
			wfMap.replace(readingWaveForm.getId(), readingWaveForm);
				
		}finally{
			((IMap<Integer, ReadingWaveform>) wfMap).unlock(readingWaveForm.getId());
		}

		
		return obj;
	}
	
	/**
	 * Reads the "Sensivity" parameter recorded for this reading and returns 0 when any link is
	 * missing. If the parameter id has no reading entry, unboxing the null into an int throws, and
	 * that is also caught and gives 0.
	 */
	private double getSensivityByReadingPointOfMeasureDynamicId(int readingPointOfMeasureDynamicId, Map<Integer, ReadingPointOfMeasureDynamic> readingsDynPMap,
			Map<Integer,PointOfMeasureDynamic> pomDynMap, Map<Integer, ReadingPointOfMeasureDynParam> readingPOMDynParamMap) {
				double sensivity = 0;
				try{
					ReadingPointOfMeasureDynamic rdp = readingsDynPMap.get(readingPointOfMeasureDynamicId);
					if(rdp != null){
						int idPointOfMeasuredynamic = rdp.getPointOfMeasureDynamicId();
						PointOfMeasureDynamic pomDyn = pomDynMap.get(idPointOfMeasuredynamic);
						if(pomDyn!=null){
								int paramId = getDynParamIdByType("Sensivity", pomDyn);
								// getDynParamIdByType returns 0 when no parameter matches, so the
								// lookup is done with key 0.
								int idReadingPomDynParam = rdp.getPoMdynParam2readingPoMDynParamIdList().get(paramId);
								ReadingPointOfMeasureDynParam rdpDynP = readingPOMDynParamMap.get(idReadingPomDynParam);
								if(rdpDynP!=null)
									sensivity = rdpDynP.getValueDouble();								
						}
					}
				}catch(Exception e){
				}			
		return sensivity;
	}

	/**
	 * Returns the value of the first calc constant of type 5, or 0 when there is none or the
	 * constant list cannot be read.
	 */
	private float getMixerFreqByPointOfMeasureDynamicId(PointOfMeasureDynamic pomDyn) {
		float mixerFreq = 0.0f;
		try{
			// calc constant type 5 holds the mixer frequency
			for(PointOfMeasureDynamicCalcConstantAbs cc: pomDyn.getPointOfMeasureDynamicCalcConstantList().values())
				if(cc.getTypeCalcConstant() == 5){
					 mixerFreq =cc.getValue();
					 return mixerFreq;
				}
		}catch(Exception e){}		
		return mixerFreq;
	}
	
	
	/**
	 * Same lookup as the sensitivity one but for the "Calibration" parameter, read as a float. It
	 * defaults to 0.0005 rather than 0 when the value is missing.
	 */
	private double getSensivityByReadingPointOfMeasureDynamicIdCalibration(int readingPointOfMeasureDynamicId, Map<Integer, ReadingPointOfMeasureDynamic> readingsDynPMap,
				Map<Integer,PointOfMeasureDynamic> pomDynMap, Map<Integer, ReadingPointOfMeasureDynParam> readingPOMDynParamMap) {
			double sensivity = 0.0005;
			try{
				ReadingPointOfMeasureDynamic rdp = readingsDynPMap.get(readingPointOfMeasureDynamicId);
				if(rdp != null){
					int idPointOfMeasuredynamic = rdp.getPointOfMeasureDynamicId();
					PointOfMeasureDynamic pomDyn = pomDynMap.get(idPointOfMeasuredynamic);
					if(pomDyn!=null){
							int paramId = getDynParamIdByType("Calibration", pomDyn);
							int idReadingPomDynParam = rdp.getPoMdynParam2readingPoMDynParamIdList().get(paramId);
							ReadingPointOfMeasureDynParam rdpDynP = readingPOMDynParamMap.get(idReadingPomDynParam);
							if(rdpDynP!=null)
								sensivity = rdpDynP.getValueFloat();								
					}
				}
			}catch(Exception e){
			}			
	return sensivity;
}
	
	/**
	 * Matches parameter names without regard to case and returns the first match's id, or 0 if
	 * none matches. A parameter id absent from the parameter map makes param null and throws, and
	 * both callers catch that.
	 */
	private int getDynParamIdByType(String sensivity, PointOfMeasureDynamic pomDyn) {
		
		Map<Integer, PointOfMeasureDynParam> pomDynParamsMap =  customerDataContainer.getPointOfMeasureDynParamMap();
		for(Integer idParam : pomDyn.getDynParamIdList()){
			PointOfMeasureDynParam param = pomDynParamsMap.get(idParam);
			if(param.getName().toUpperCase().equals(sensivity.toUpperCase())) return param.getId();
		}
		return 0;
	}
}
