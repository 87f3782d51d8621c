package com.lordalio.sysitems.customer.data;

import com.lordalio.data.repo.AssetCategoryRepo;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetDataReaderType;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensor;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.AssetSensorModelDynParam;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCapability;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCapability;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.bearing.BearingManufacturer;
import com.lordalio.sysitems.user.UserWorkspace;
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

	@SuppressWarnings("unchecked")
	public class CustomerDataManager extends BaseSysItem implements Serializable{
		
		private static Logger logger = Logger.getLogger(CustomerDataManager.class);
		private CustomerDataContainer customerDataContainer;
		private CustomerDBManager customerDBManager;
		private AssetCategoryRepo assetCategoryRepo;
		
		public JSONArray getBearingRefTree(){
			List<BearingManufacturer> list = getBearingManufacturerList();
			JSONArray array = new JSONArray();
			for(BearingManufacturer item : list){
				array.add(item.toJson(customerDataContainer.getBearingRefMap()));
			}
			return array;
		}
		
		/**
		 * The looked-up value is dereferenced without a null check, so an unknown assetId throws
		 * NullPointerException.
		 */
		public JSONObject getReadableAssetTreeByAssetId(Integer assetId) {
			Map<Integer,AssetReadable> assetId2AssetReadableMap = this.customerDataContainer.getAssetReadableMap();			
			AssetReadable ar = assetId2AssetReadableMap.get(assetId);
			return ar.toJson(assetId2AssetReadableMap, this.customerDataContainer.getPointOfMeasureMap(),
					this.customerDataContainer.getPointOfMeasureStaticMap(), this.customerDataContainer.getPointOfMeasureDynamicMap(),
					this.customerDataContainer.getPointOfMeasureDynParamMap(),
					this.customerDataContainer.getPointOfMeasureDynFreqSetMap(),
					this.customerDataContainer.getAssetTypeMap(),
					this.customerDataContainer.getAssetClassMap(),
					this.assetCategoryRepo.getMap(),
					this.customerDataContainer.getAssetManufacturerMap(),
					this.customerDataContainer.getAssetModelMap(),
					this.customerDataContainer.getAssetSensorModelMap(),
					this.customerDataContainer.getTypeCalcConstantMap(),
					this.customerDataContainer.getLocationMap());			
		}
				
		public String getAssetDataReaderTypes() {
			return getAssetDataReaderTypesJson().toString();
		}
		
		public JSONArray getAssetDataReaderTypesJson(){
			List<AssetDataReaderType> list = getAssetDataReaderTypeList();
			Map<Integer,AssetSensor> assetSensorMap = this.customerDataContainer.getAssetSensorMap();
			Map<Integer, AssetSensorModel> assetSensorModelMap = this.customerDataContainer.getAssetSensorModelMap();
			JSONArray array = new JSONArray();
			for(AssetDataReaderType item : list){
				array.add(item.toJson(assetSensorMap, assetSensorModelMap));
			}
			return array;
		}
		
		/**
		 * Copies the map values into a new list before sorting, so sorting or editing the result
		 * leaves the shared map unchanged.
		 */
		public List<AssetDataReaderType> getAssetDataReaderTypeList() {
			Map<Integer,AssetDataReaderType> id2Map = this.customerDataContainer.getAssetDataReaderTypeMap();
			List<AssetDataReaderType> array = new ArrayList<AssetDataReaderType>();
			for(AssetDataReaderType item : id2Map.values()){
				array.add(item);
			}
			Collections.sort(array);
			return array;
		}
		
		public AssetDataReaderType getAssetDataReaderTypeById(int unitId) {
			return this.customerDataContainer.getAssetDataReaderTypeMap().get(unitId);
		}		
		
		public JSONArray getAssetSensorModelJson(){
			Map<Integer,AssetSensorModel> id2Map = this.customerDataContainer.getAssetSensorModelMap();
			JSONArray array = new JSONArray();
			for(AssetSensorModel item : id2Map.values()){
				array.add(item.toJson(this.customerDataContainer.getAssetSensorMap(),
						this.customerDataContainer.getAssetSensorModelDynamicCapabilityMap(),
						this.customerDataContainer.getAssetSensorModelStaticCapabilityMap(),
						this.customerDataContainer.getAssetSensorModelDynParamMap()));
			}
			return array;
		}
		
		/**
		 * Copies into a new list before sorting, so the shared map is never reordered or modified.
		 */
		public List<AssetSensorModel> getAssetSensorModelList(){
			Map<Integer,AssetSensorModel> id2Map = this.customerDataContainer.getAssetSensorModelMap();
			List<AssetSensorModel> array = new ArrayList<AssetSensorModel>();
			for(AssetSensorModel item : id2Map.values()){
				array.add(item);
			}
			Collections.sort(array);
			return array;			
		}
		
		public AssetSensorModel getAssetSensorModelById(int assetSensorModelId) {
			return this.customerDataContainer.getAssetSensorModelMap().get(assetSensorModelId);
		}
		
		public JSONArray getAssetSensorModelDynamicCapabilityJson(){
			Map<Integer,AssetSensorModelDynamicCapability> id2Map = this.customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
			JSONArray array = new JSONArray();
			for(AssetSensorModelDynamicCapability item : id2Map.values()){
				array.add(item.toJson());
			}
			return array;	
		}
		
		
		/**
		 * Linear scan over all dynamic capabilities; returns an empty array when none belong to
		 * the sensor model.
		 */
		public JSONArray getAssetSensorModelDynamicCapabilityByIdJson(int sensorModelId){
			Map<Integer,AssetSensorModelDynamicCapability> id2Map = this.customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
			JSONArray array = new JSONArray();
			for(AssetSensorModelDynamicCapability item : id2Map.values()){
				if(item.getAssetSensorModel() == sensorModelId){
					array.add(item.toJson());
				}
			}
			return array;						
		}		
		
		public JSONArray getAssetSensorModelStaticCapabilityJson(){
			Map<Integer,AssetSensorModelStaticCapability> id2Map = this.customerDataContainer.getAssetSensorModelStaticCapabilityMap();
			JSONArray array = new JSONArray();
			for(AssetSensorModelStaticCapability item : id2Map.values()){
				array.add(item.toJson());
			}
			return array;	
		}	
		
		/**
		 * Linear scan; returns an empty array when none belong to the sensor model.
		 */
		public JSONArray getAssetSensorModelStaticCapabilityByIdJson(int sensorModelId){
			Map<Integer,AssetSensorModelStaticCapability> id2Map = this.customerDataContainer.getAssetSensorModelStaticCapabilityMap();
			JSONArray array = new JSONArray();
			for(AssetSensorModelStaticCapability item : id2Map.values()){
				if(item.getAssetSensorModel() == sensorModelId){
					array.add(item.toJson());
				}
			}
			return array;
		}	
		
		
		/**
		 * Filters by dynamic capability id, not by sensor model id; returns an empty array when
		 * nothing matches.
		 */
		public JSONArray getAssetSensorModelDynParamByIdJson(int dynamicCapabilityId){
			Map<Integer,AssetSensorModelDynParam> id2Map = this.customerDataContainer.getAssetSensorModelDynParamMap();
			JSONArray array = new JSONArray();
			for(AssetSensorModelDynParam item : id2Map.values()){
				if(item.getAssetSensorModelDynamicCapability() == dynamicCapabilityId){
					array.add(item.toJson());
				}
			}
			return array;
		}	
		
		/**
		 * Same JSON as getAssetSensorModelJson, but in sorted order rather than map iteration
		 * order.
		 */
		public JSONArray getAssetSensorModelTree() {
			List<AssetSensorModel> list = getAssetSensorModelList();
			JSONArray array = new JSONArray();
			for(AssetSensorModel item : list){
				array.add(item.toJson(this.customerDataContainer.getAssetSensorMap(),
						this.customerDataContainer.getAssetSensorModelDynamicCapabilityMap(),
						this.customerDataContainer.getAssetSensorModelStaticCapabilityMap(),
						this.customerDataContainer.getAssetSensorModelDynParamMap()));
			}
			return array;		
		}
		/**
		 * return static notion of PoM with dynamic parts added
		 * @param pointOfMeasureId
		 */
		public PointOfMeasure getPointOfMeasureById(int pointOfMeasureId) {
			return this.customerDataContainer.getPointOfMeasureMap().get(pointOfMeasureId);
		}
		/**
		 * return specification of PoM dynamic points
		 * @param pointOfMeasureDynamicId
		 */
		
		public PointOfMeasureDynamic getPointOfMeasureDynamicById(int pointOfMeasureDynamicId) {
			return this.customerDataContainer.getPointOfMeasureDynamicMap().get(pointOfMeasureDynamicId);
		}
		
		/**
		 * return specification of PoM dynamic points parameters frequency set
		 * @param pointOfMeasureDynFreqSetId
		 */
		
		public PointOfMeasureDynFreqSet getPointOfMeasureDynFreqSetById(int pointOfMeasureDynFreqSetId) {
			return this.customerDataContainer.getPointOfMeasureDynFreqSetMap().get(pointOfMeasureDynFreqSetId);
		}
		/**
		 * return list of FrequencySets for given dynPoM
		 * @param dynPoMId
		 */
		public List<PointOfMeasureDynFreqSet> findFreqSetForDynPom(int dynPoMId) {
			List<PointOfMeasureDynFreqSet> items = new ArrayList<PointOfMeasureDynFreqSet>();
			for(PointOfMeasureDynFreqSet fset : this.customerDataContainer.getPointOfMeasureDynFreqSetMap().values()){
				if(fset.getPointOfMeasureDynamic() == dynPoMId){
					items.add(fset);
				}
			}
			return items;
		}
		/**
		 * return specification of PoM dynamic points parameters
		 * @param pointOfMeasureDynParamId
		 */
		
		public PointOfMeasureDynParam getPointOfMeasureDynParamById(int pointOfMeasureDynParamId) {
			return this.customerDataContainer.getPointOfMeasureDynParamMap().get(pointOfMeasureDynParamId);
		}
		/**
		 * return specification of PoM static point
		 * @param pointOfMeasureStaticId
		 */
		
		public PointOfMeasureStatic getPointOfMeasureStaticById(int pointOfMeasureStaticId) {
			return this.customerDataContainer.getPointOfMeasureStaticMap().get(pointOfMeasureStaticId);
		}
		/**
		 * return list of readings for particular asset
		 * @param assetId
		 */
	
		
		public String getReadingsByCustomerAndAsset(Integer assetId){
			// The lookup result is used without a null check, so assetId must resolve to a
			// readable asset.
			AssetReadable ar = getAssetReadableByAssetId(assetId);
			// Assets with components get a plain message instead of a table.
			if(ar.getComponentIdList().size() > 0) {				
				return "Not yet prepared to show parent assets;";
			}
			ConcurrentSkipListMap<Long,Integer> dates = ar.getReadingDateTime2ReadingAssetId();
			// SimpleDateFormat is not thread-safe, so a new instance is made per call. Dates use
			// the JVM default time zone.
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Map.Entry<Long,Integer> f = dates.firstEntry();
			String ret = "<table>";
			while(f != null){
				String d = sdfDate.format(new Date(f.getKey()));
				String readingId =""+f.getValue(); 
				// Each reading becomes a button that passes its reading id to a
				// getReadingByCustomerAndReadingId handler on the page.
				String row = "<tr><td><input type=\"button\" value=\"" + d + "\" onClick=\"getReadingByCustomerAndReadingId("+readingId+");\"></td></tr>";
				// Walks the map in ascending time order. Keys are epoch milliseconds, so asking
				// for the ceiling of key+1 returns the next later reading. The loop ends when the
				// last entry is passed and ceilingEntry returns null.
				f = dates.ceilingEntry(f.getKey()+1);
				ret+= row;
			}
			ret+="</table>";
			return ret;
		}
		
		
		/**
		 * return byte[] representation of data
		 * @param id
		 */
		public byte[] getWaveformReadingBytesById(int id) {
			Map<Integer, ReadingWaveform> wfMap = this.customerDataContainer.getReadingWaveformMap();
			logger.info("Reading WF with ID="+id);			
			ReadingWaveform rwf = wfMap.get(id);
			if(rwf != null){
				return rwf.getInfo();
			} else{
				// Null when no waveform has this id.
				return null;
			}
		}
		public byte[] getWaveformReadingBytesForAudioById(int id) {
			Map<Integer, ReadingWaveform> wfMap = this.customerDataContainer.getReadingWaveformMap();
			logger.info("Reading WF (audio) with ID="+id);
			ReadingWaveform rwf = wfMap.get(id);
			if(rwf != null){
				// The bound is inclusive: a rate of exactly 64000 returns the plain bytes, and
				// anything higher returns the heterodyne form.
				if(rwf.getSamplingRate() <= 64000) {
					return rwf.getInfo();
				} else {
					return rwf.getInfoHeterodyne();
				}				
			}
			// Null when no waveform has this id.
			return null;
		}
		/**
		 * get reading by its id
		 * @param readingId
		 */
		public ReadingAsset getReadingById(Integer readingId){
			return this.customerDataContainer.getReadingAssetMap().get(readingId);
		}
		/**
		 * get html representation of Reading for particular Asset
		 * assetId - asset id for which reading should be presented
		 * readingId - particular reading id
		 */
		public String getReadingByCustomerAndReadingId(Integer assetId, Integer readingId){
			int numDynParams = 0;
			int numDynPoints = 0;
			int numPoMs = 0;
			// Created per call because SimpleDateFormat is not thread-safe.
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			AssetReadable ar = getAssetReadableByAssetId(assetId);
			// Unknown asset or reading yields null rather than an empty table.
			if(ar == null){
				return null;
			}
			ReadingAsset ra = getReadingById(readingId);
			if(ra == null){
				return null;
			}
			numPoMs = ar.getPointsOfMeasureIdList().size();
			for(Integer pomId : ar.getPointsOfMeasureIdList()){
				PointOfMeasure pom = getPointOfMeasureById(pomId);
				numDynPoints += pom.getDynamicPointsIdList().size();
				for(Integer dynPoMId : pom.getDynamicPointsIdList()){
					PointOfMeasureDynamic pomDyn = getPointOfMeasureDynamicById(dynPoMId);
					numDynParams += pomDyn.getDynParamIdList().size();
				}
			}
			// One column per dynamic point plus the "Static point" and "Value" columns. For
			// example, two points of measure with 3 and 2 dynamic points give 5 + 2 = 7.
			int colSpanHeader = numDynPoints+2;
			String retTable = "<table border=\"1\">";
			retTable += "<tr><td>"+sdfDate.format(ra.getReadingDateTime())+"</td><td style=\"text-align:center;\" colspan="+colSpanHeader+">"+escapeHtml(ar.getName())+":"+ar.getAssetId()+"</td></tr>";			
			List<PointOfMeasure> sortedPoms = getSortedPomsByAssetReadable(ar);
			// The blank cell spans the point-of-measure row and the dynamic-point row, above the
			// parameter-name column.
			String pomsRow = "<tr><td rowspan=2></td>";
			for(PointOfMeasure pom : sortedPoms){				
				pomsRow += "<td style=\"text-align:center;\" colspan="+pom.getDynamicPointsIdList().size()+" >"+escapeHtml(pom.getName())+":"+pom.getId()+"</td>";
			}
			pomsRow += "</tr>";
			retTable += pomsRow;
			String pomsDynsRow = "<tr>";
			// Header cells and value cells line up only because both use
			// getSortedDynamicPointsOfMeasureByPom with the same sort, in the same
			// point-of-measure order.
			for(PointOfMeasure pom : sortedPoms){
				List<PointOfMeasureDynamic> sortedDps = getSortedDynamicPointsOfMeasureByPom(pom);
				for(PointOfMeasureDynamic dp : sortedDps){
					pomsDynsRow += "<td>"+escapeHtml(dp.getName())+":"+dp.getId()+"</td>";
				}
			}
			pomsDynsRow += "<td>Static point</td>";
			pomsDynsRow += "<td>Value</td>";
			pomsDynsRow += "</tr>";
			retTable += pomsDynsRow;
			// Needs at least one point of measure with at least one dynamic point; otherwise
			// get(0) throws IndexOutOfBoundsException. The parameter rows are taken only from the
			// first dynamic point of the first sorted point of measure.
			PointOfMeasure pmRef = sortedPoms.get(0);
			List<PointOfMeasureDynamic> sortedDpRefs = getSortedDynamicPointsOfMeasureByPom(pmRef);
			PointOfMeasureDynamic pmdynRef = getPointOfMeasureDynamicById(sortedDpRefs.get(0).getId());
			List<PointOfMeasureDynParam> sortedParams = getSortedDynamicPointParameters(pmdynRef);
			for(PointOfMeasureDynParam param : sortedParams){
				// one row per parameter of the first dynamic point, one cell per dynamic point
				String rowValues = "<tr><td>"+escapeHtml(param.getName())+":"+param.getId()+"</td>";
				int pomIdx = 1;
				for(int i=0;i<sortedPoms.size();i++){
					PointOfMeasure pom = sortedPoms.get(i);
					List<PointOfMeasureDynamic> sortedDps = getSortedDynamicPointsOfMeasureByPom(pom);
					for(int j=0;j<sortedDps.size();j++){
						PointOfMeasureDynamic dp = sortedDps.get(j);
						// Parameters of other dynamic points are matched to the reference row by
						// sort order, not by id. A dynamic point without a parameter of that sort
						// order gets an empty cell, and its parameters with sort orders the
						// reference point lacks are never shown.
						PointOfMeasureDynParam p = getParamFromDynPointBySortOrder(dp, param.getSortOrder());
						// Empty cell when no parameter matches the sort order or the reading has
						// no point-of-measure map.
						if(p!=null && ra.getPointOfMeasure2readingPointOfMeasureIdList()!=null){							
							Integer rdpId = ra.getPointOfMeasure2readingPointOfMeasureIdList().get(pom.getId());
							if(rdpId != null) {
								ReadingPointOfMeasure rdp = getReadingPointOfMeasureById(rdpId);
								Integer rdpDynId = rdp.getPoMDynamic2readingPoMDynamicIdList().get(dp.getId());
								if(rdpDynId != null) {
									// Any failure in the chained reading lookups becomes an ERROR
									// cell, so one broken link does not abort the whole table.
									try {
										ReadingPointOfMeasureDynamic rdpDyn = getReadingPointOfMeasureDynamicById(rdpDynId);
										ReadingPointOfMeasureDynParam rdpDynP =
												this.customerDataContainer.getReadingPointOfMeasureDynParamMap().get(rdpDyn.getPoMdynParam2readingPoMDynParamIdList().get(p.getId()));
										rowValues += "<td style=\"text-align:right;\">"+rdpDynP.getVal()+"</td>";
									} catch (Exception e1) {
										e1.printStackTrace();
										rowValues += "<td style=\"text-align:right;\">ERROR</td>";
									}
								} else {
									rowValues += "<td></td>";
								}
							} else {
								rowValues += "<td></td>";
							}
						} else {
							rowValues += "<td></td>";
						}
					}
				}
				// Two trailing empty cells keep each parameter row as wide as the "Static point"
				// and "Value" header cells.
				rowValues += "<td></td>";
				rowValues += "<td></td>";
				rowValues += "</tr>";
				retTable += rowValues;
			}
			String rowValues = "<tr><td>WaveForm</td>";
			int pomIdx = 1;
			// Waveform row: one cell per dynamic point, listing that point's waveform ids as
			// buttons, or left empty when the reading has none.
			for(int i=0;i<sortedPoms.size();i++){
				PointOfMeasure pom = sortedPoms.get(i);
				List<PointOfMeasureDynamic> sortedDps = getSortedDynamicPointsOfMeasureByPom(pom);
				for(int j=0;j<sortedDps.size();j++){
					PointOfMeasureDynamic dp = sortedDps.get(j);
					Integer rdpId = ra.getPointOfMeasure2readingPointOfMeasureIdList() != null
							? ra.getPointOfMeasure2readingPointOfMeasureIdList().get(pom.getId()) : null;
					if(rdpId != null) {
						ReadingPointOfMeasure rdp = getReadingPointOfMeasureById(rdpId);
						Integer rdpDynId = rdp.getPoMDynamic2readingPoMDynamicIdList().get(dp.getId());
						if(rdpDynId != null){
							ReadingPointOfMeasureDynamic rdpDyn = this.customerDataContainer.getReadingPointOfMeasureDynamicMap().get(rdpDynId);
							if(rdpDyn.getReadingWaveFormIdList().size() > 0) {
								rowValues += "<td><table>";
								for(Integer wfid : rdpDyn.getReadingWaveFormIdList()){
									rowValues += "<tr><td><input type='button' value="+wfid+" /></td></tr>";
								}
								rowValues += "</table></td>";
							} else {
								rowValues += "<td></td>";
							}
						} else {
							rowValues += "<td></td>";
						}
					} else {
						rowValues += "<td></td>";
					}
				}
			}
			// Same two trailing empty cells as the parameter rows, for column alignment.
			rowValues += "<td></td>";
			rowValues += "<td></td>";
			rowValues += "</tr>";
			retTable += rowValues;
			retTable += "</table>";
			return retTable;
		}
	
		private static String escapeHtml(Object value) {
			// String.valueOf turns null into the text "null", so a missing name renders as that
			// word.
			String s = String.valueOf(value);
			StringBuilder sb = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// Escapes the five characters that are special in HTML text and quoted attributes;
				// everything else is copied as is.
				switch (c) {
					case '<': sb.append("&lt;"); break;
					case '>': sb.append("&gt;"); break;
					case '&': sb.append("&amp;"); break;
					case '"': sb.append("&quot;"); break;
					case '\'': sb.append("&#39;"); break;
					default: sb.append(c);
				}
			}
			return sb.toString();
		}
	
		/**
		 * Returns the first parameter in id-list order whose sort order matches, or null if none
		 * does. Duplicate sort orders within one dynamic point hide all but the first.
		 */
		private PointOfMeasureDynParam getParamFromDynPointBySortOrder(
				PointOfMeasureDynamic dp, int sortOrder) {
			for(Integer id : dp.getDynParamIdList()){
				PointOfMeasureDynParam p = getPointOfMeasureDynParamById(id);
				if(p.getSortOrder() == sortOrder){
					return p;
				}
			}
			return null;
		}

		/**
		 * Returns a new list sorted by the parameters' natural ordering; the dynamic point's id
		 * list is left unchanged.
		 */
		private List<PointOfMeasureDynParam> getSortedDynamicPointParameters(
				PointOfMeasureDynamic pmdynRef) {
			List<PointOfMeasureDynParam> pomsdynParams = new ArrayList<PointOfMeasureDynParam>();
			for(Integer dpparamId : pmdynRef.getDynParamIdList()){
				PointOfMeasureDynParam dparam = getPointOfMeasureDynParamById(dpparamId);
				pomsdynParams.add(dparam);
			}
			Collections.sort(pomsdynParams);
			return pomsdynParams;
		}

		/**
		 * Returns a new list sorted by natural ordering. Callers rebuild it each time, so every
		 * call must produce the same order for columns to line up.
		 */
		private List<PointOfMeasureDynamic> getSortedDynamicPointsOfMeasureByPom(PointOfMeasure pom) {
			List<PointOfMeasureDynamic> pomsdyn = new ArrayList<PointOfMeasureDynamic>();
			for(Integer dpId : pom.getDynamicPointsIdList()){
				PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(dpId);
				pomsdyn.add(dp);
			}
			Collections.sort(pomsdyn);
			return pomsdyn;
		}

		/**
		 * Sorted by natural ordering; this order sets the column order of every row in the reading
		 * table.
		 */
		private List<PointOfMeasure> getSortedPomsByAssetReadable(AssetReadable ar) {
			List<PointOfMeasure> poms = new ArrayList<PointOfMeasure>();
			for(Integer pomId : ar.getPointsOfMeasureIdList()){
				PointOfMeasure pom = getPointOfMeasureById(pomId);
				poms.add(pom);
			}
			Collections.sort(poms);
			return poms;
		}
		
		public void loadUserWorkSpacesByUserId(AppUser appUser){
			customerDBManager.loadUserWorkSpacesByUserId(appUser);
		}
				
		public UserWorkspace getUserWorkspaceById(int userWorkspaceId){
			return this.customerDataContainer.getUserWorkspace(userWorkspaceId);
		}
	}
