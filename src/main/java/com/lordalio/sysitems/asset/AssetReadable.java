/*
 * Models an asset that can carry readings, as a node in a tree of assets and points of measure. It
 * holds three sets of ids: child points of measure, its loaded reading records, and (through the
 * base class) child components. A date-ordered index maps each reading's date time to its id.
 * toJson and flattenList walk the tree recursively. Components are resolved through the asset map
 * and points of measure through the point-of-measure map, each sorted by natural order.
 * evictReadings trims the reading index against the reading map shared in CustomerDataContainer.
 * It also unloads arrays of readings that are fully loaded.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.TreeNode;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.lordalio.sysitems.types.TypeCalcConstant;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AssetReadable extends Asset implements Serializable, TreeNode {

	private static final long serialVersionUID = -2328226774304393661L;	


	protected int assetReadableId;
	protected int location;
	protected String tagId;
	protected Set<Integer> pointsOfMeasureIdList;	
	protected boolean active;
	protected Integer createdBy;
	protected Long createdDate;
	protected Integer updatedBy;
	protected Long updatedDate;
	/**
	 * Kept in step with the date-time index by addReadingAssetId and the two remove methods. Its
	 * size is what evictReadings compares against the limit.
	 */
	private Set<Integer> readingAssetIdList;
	/**
	 * Keyed by reading date time, so ceilingEntry and floorEntry can walk readings in time order.
	 * Two readings with the same date time share one key, and the later put wins.
	 */
	private ConcurrentSkipListMap<Long, Integer> readingDateTime2ReadingAssetId;
	/**
	 * Exported by toJson as its id, or as an empty string while still null.
	 */
	private AlarmNoticeAbs.TypeAlarmState alarmState;



	public AssetReadable(int customerId, int assetId, String name,
			String description, long purchaseDate, long productionDate,
			double purchasePrice, String serialNumber,
			String purchasePricecurrency, int parent, int assetType,
			int assetModel, int sortOrder, int assetReadableId, int location,
			String tagId, int criticality, String infoMetaData,
			boolean active, Integer createdBy, Long createdDate, Integer updatedBy,
			Long updatedDate) {
		// The item type is always READABLE, whatever the caller builds. No point-of-measure or
		// reading ids are taken here; all three collections start empty.
		super(customerId, assetId, name, description, purchaseDate,
				productionDate, purchasePrice, serialNumber,
				purchasePricecurrency, parent, assetType, assetModel,
				sortOrder, Constants.AssetItemType.READABLE, criticality, infoMetaData);
		this.assetReadableId = assetReadableId;
		this.location = location;
		this.tagId = tagId;
		this.active = active;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
		initPointsOfMeasureIdList();
		
		this.readingAssetIdList = new HashSet<Integer>();
		this.readingDateTime2ReadingAssetId = new ConcurrentSkipListMap<Long, Integer>();
	}
	
	
	/**
	 * Replaces the set rather than clearing it. A set obtained earlier from
	 * getPointsOfMeasureIdList keeps its old contents.
	 */
	public void initPointsOfMeasureIdList() {
		pointsOfMeasureIdList = new HashSet<Integer>();
	}
	
	public void addPointOfMeasureId(int pointOfMeasureId) {
		this.pointsOfMeasureIdList.add(pointOfMeasureId);
	}
	
	
	public void removePointOfMeasureId(int pointOfMeasureId) {
		this.pointsOfMeasureIdList.remove(pointOfMeasureId);
	}
	
	
	public int getAssetReadableId() {
		return assetReadableId;
	}

	public void setAssetReadableId(int assetReadableId) {
		this.assetReadableId = assetReadableId;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
	
	public Set<Integer> getPointsOfMeasureIdList() {
		return pointsOfMeasureIdList;
	}

	/**
	 * Stores the caller's set itself, so later add and remove calls change that same set.
	 */
	public void setPointsOfMeasureIdList(Set<Integer> pointsOfMeasureIdList) {
		this.pointsOfMeasureIdList = pointsOfMeasureIdList;
	}



	
	/**
	 * If another reading already has this date time, the map entry is overwritten but the earlier
	 * id stays in the set. The set can then be larger than the map.
	 */
	public void addReadingAssetId(int readingAssetId, long readingDateTime) {
		this.readingAssetIdList.add(readingAssetId);
		this.readingDateTime2ReadingAssetId.put(readingDateTime, readingAssetId);
	}



	/**
	 * The reading must still be present in cdc's reading map, since its date time is read from
	 * there. This is why evictReadings calls this before removing the reading from that map.
	 */
	public void removeReadingAssetById(CustomerDataContainer cdc, int id) {
		ReadingAsset ra = cdc.getReadingAssetMap().get(id);
		long readingDateTime = ra.getReadingDateTime();
		readingDateTime2ReadingAssetId.remove(readingDateTime);
		this.readingAssetIdList.remove(id);		
	}
	
	public void removeReadingAssetByDateTime(long readingDateTime) {
		// The date time must be in the index: get returns null for an absent key, and unboxing
		// null to int throws NullPointerException.
		int id = readingDateTime2ReadingAssetId.get(readingDateTime);
		this.readingAssetIdList.remove(id);	
		readingDateTime2ReadingAssetId.remove(readingDateTime);
	}	
	

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Integer getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Integer createdBy) {
		this.createdBy = createdBy;
	}

	public Long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	public Integer getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}

	public Long getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(Long updatedDate) {
		this.updatedDate = updatedDate;
	}

	
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		// With every map null, the output is the plain base JSON plus this class's own fields, an
		// empty childs array and the alarm state.
		return toJson(null, null, null, null, null,null, null, null, null, null, null, null, null, null);
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject toJson(Map<Integer, AssetReadable> assetReadableMap, 
			Map<Integer, PointOfMeasure> pointsOfMeasureMap, 
			Map<Integer, PointOfMeasureStatic> pointsOfMeasureStaticMap,
			Map<Integer, PointOfMeasureDynamic> pointsOfMeasureDynamicMap,
			Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap,
			Map<Integer, PointOfMeasureDynFreqSet> pointsOfMeasureDynFreqSetMap,
			Map<Integer, AssetType> assetTypeMap,
			Map<Integer, AssetClass> assetClassMap,
			Map<Integer, AssetCategory> assetCategoryMap,
			Map<Integer, AssetManufacturer> assetManufacturerMap,
			Map<Integer, AssetModel> assetModelMap,
			Map<Integer, AssetSensorModel> assetSensorModelMap,
			Map<Integer, TypeCalcConstant> typeCalcConstantMap,
			Map<Integer, Location> locationMap) {
		
		JSONObject obj = null;
		AssetType assetTypeObj;
		AssetClass assetClassObj;
		AssetCategory assetCategoryObj;
		AssetManufacturer assetManufacturerObj;
		AssetModel assetModelObj;
		// Each step of the type, class, category, model and manufacturer chain is resolved only
		// when its map is given and the previous lookup succeeded. Example: type, class and
		// category all resolve and the model map is given, but the manufacturer map is null. Then
		// the else branch exports type, class and category without model or manufacturer. If
		// instead the category lookup fails, obj stays null and the plain form is used below.
		if (assetTypeMap != null) {
			assetTypeObj = assetTypeMap.get(this.assetType);
			if (assetTypeObj != null && assetClassMap != null) {
				assetClassObj = assetClassMap.get(assetTypeObj.getAssetClassId());
				if (assetClassObj != null && assetCategoryMap != null) {
					assetCategoryObj = assetCategoryMap.get(assetClassObj.getAssetCategoryId());
					if (assetCategoryObj != null && assetModelMap != null) {
						assetModelObj = assetModelMap.get(this.getAssetModel());
						// A model that resolves but whose manufacturer is missing from a given map
						// leaves obj null. It then falls through to the plain form, not the
						// partial one.
						if (assetModelObj != null && assetManufacturerMap != null) {
							assetManufacturerObj = assetManufacturerMap.get(assetModelObj.getAssetManufacturer());
							if (assetManufacturerObj != null) {
								obj = toJSONAsset(assetTypeObj, assetClassObj, assetCategoryObj, assetManufacturerObj, assetModelObj );
							}
						}
						else {
							obj = toJSONAsset(assetTypeObj, assetClassObj, assetCategoryObj, null, null);
						}
					}
				}
			}			
		}
		if (obj == null) {
			obj = toJSONAsset();
		}

		
		// Zero means no parent. parentName is written only when the parent is itself a readable
		// asset in the map.
		if (this.parent != 0  && assetReadableMap != null) {
			AssetReadable parentAsset = assetReadableMap.get(this.parent);
			if (parentAsset != null) {
				obj.put("parentName", parentAsset.getName());
			}
		}
	
		// Written even when zero. locationName is added only when the id resolves.
		obj.put("location", this.location);
		
		if (this.location != 0 && locationMap != null) {
			com.lordalio.sysitems.customer.Location loc = locationMap.get(this.location);
			if (loc != null) {
				obj.put("locationName", loc.getName());
			}
		}
		
		obj.put("assetReadableId", this.assetReadableId);
		obj.put("tagId", this.tagId);
		// Id sets are exported as strings built by Utils.integerSetToString, not as JSON arrays.
		obj.put("componentIdList", Utils.integerSetToString(getComponentIdList()));
		obj.put("assetGroupIdList", Utils.integerSetToString(getAssetGroupIdList()));
		obj.put("assetStateIdList", Utils.integerSetToString(getAssetStateIdList()));
		obj.put("pointsOfMeasureIdList", Utils.integerSetToString(pointsOfMeasureIdList));
		obj.put("typenode", getTypeTreeNode().toString());

		// Components come first and points of measure after them, each group sorted by its own
		// natural order.
		JSONArray childs = new JSONArray();

		// Every component is serialized with the same maps, so the whole active subtree under this
		// asset is nested here.
		if (assetReadableMap != null) {
			JSONArray components = getComponentsJSON(assetReadableMap, pointsOfMeasureMap, 
					pointsOfMeasureStaticMap, pointsOfMeasureDynamicMap, pointsOfMeasureDynParamMap,
					pointsOfMeasureDynFreqSetMap, assetTypeMap, assetClassMap, assetCategoryMap,
					assetManufacturerMap, assetModelMap, assetSensorModelMap, typeCalcConstantMap, locationMap);
			childs.addAll(components);
		}
		
		if (pointsOfMeasureMap != null) {
			JSONArray pointsOfMeasure = getPointsOfMeasure(pointsOfMeasureMap, 
					pointsOfMeasureStaticMap, pointsOfMeasureDynamicMap, pointsOfMeasureDynParamMap,
					pointsOfMeasureDynFreqSetMap, assetSensorModelMap, typeCalcConstantMap);
			childs.addAll(pointsOfMeasure);
		}
		
		obj.put("childs", childs);
		
		if (alarmState == null) {
			obj.put("alarmState", "");
		}
		else {
			obj.put("alarmState", alarmState.getId());
		}
		
		return obj;
	}

	
	/**
	 * A null asset map is passed to toJson, so the output has points of measure as children but no
	 * components and no parentName. No calc-constant map is passed either.
	 */
	public JSONObject toJsonWithChildren(Map<Integer, AssetReadable> assetReadableMap, 
			Map<Integer, PointOfMeasure> pointsOfMeasureMap, 
			Map<Integer, PointOfMeasureStatic> pointsOfMeasureStaticMap,
			Map<Integer, PointOfMeasureDynamic> pointsOfMeasureDynamicMap,
			Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap,
			Map<Integer, PointOfMeasureDynFreqSet> pointsOfMeasureDynFreqSetMap,
			Map<Integer, AssetType> assetTypeMap,
			Map<Integer, AssetClass> assetClassMap,
			Map<Integer, AssetCategory> assetCategoryMap,
			Map<Integer, AssetManufacturer> assetManufacturerMap,
			Map<Integer, AssetModel> assetModelMap,
			Map<Integer, AssetSensorModel> assetSensorModelMap,
			Map<Integer, Location> locationMap) {	

		return toJson(null, pointsOfMeasureMap, 
				pointsOfMeasureStaticMap, pointsOfMeasureDynamicMap, 
				pointsOfMeasureDynParamMap,	pointsOfMeasureDynFreqSetMap, 
				assetTypeMap, assetClassMap, assetCategoryMap, 
				assetManufacturerMap, assetModelMap, assetSensorModelMap, 
				null, locationMap);
	}
	
	
	
	
	@SuppressWarnings("unchecked")
	public JSONObject toJsonWithAttributes(Map<Integer, AssetReadable> assetReadableMap, 
			Map<Integer, PointOfMeasure> pointsOfMeasureMap, 
			Map<Integer, PointOfMeasureStatic> pointsOfMeasureStaticMap,
			Map<Integer, PointOfMeasureDynamic> pointsOfMeasureDynamicMap,
			Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap,
			Map<Integer, PointOfMeasureDynFreqSet> pointsOfMeasureDynFreqSetMap,
			Map<Integer, AssetType> assetTypeMap,
			Map<Integer, AssetClass> assetClassMap,
			Map<Integer, AssetCategory> assetCategoryMap,
			Map<Integer, AssetManufacturer> assetManufacturerMap,
			Map<Integer, AssetModel> assetModelMap,
			Map<Integer, AssetSensorModel> assetSensorModelMap,
			Map<Integer, Location> locationMap) {
		
		
		// Full serialization with components and without the calc-constant map. addAttributeValues
		// then adds to the same object before it is returned.
		JSONObject obj = this.toJson(assetReadableMap, pointsOfMeasureMap, pointsOfMeasureStaticMap, pointsOfMeasureDynamicMap, pointsOfMeasureDynParamMap, pointsOfMeasureDynFreqSetMap, assetTypeMap, assetClassMap, assetCategoryMap, assetManufacturerMap, assetModelMap, assetSensorModelMap, null, locationMap);
		addAttributeValues(obj);
		
		return obj;

	}	
	
	/**
	 * pointsOfMeasureMap must not be null. Ids missing from it, and points of measure that are not
	 * active, are skipped silently.
	 */
	public JSONArray getPointsOfMeasure(
			Map<Integer, PointOfMeasure> pointsOfMeasureMap, 
			Map<Integer, PointOfMeasureStatic> pointsOfMeasureStaticMap,
			Map<Integer, PointOfMeasureDynamic> pointsOfMeasureDynamicMap,
			Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap,
			Map<Integer, PointOfMeasureDynFreqSet> pointsOfMeasureDynFreqSetMap,
			Map<Integer, AssetSensorModel> assetSensorModelMap,
			Map<Integer, TypeCalcConstant> typeCalcConstantMap) {
		
		List<PointOfMeasure> pointsOfMeasureList = new ArrayList<PointOfMeasure>();
		PointOfMeasure pom;
		for (Integer pomId : pointsOfMeasureIdList) {
			pom = pointsOfMeasureMap.get(pomId);
			if (pom != null && pom.isActive()) {
				pointsOfMeasureList.add(pom);
			}
		}
		Collections.sort(pointsOfMeasureList);
		
		JSONArray array = new JSONArray();
		for (PointOfMeasure pom1 : pointsOfMeasureList) {
			array.add(pom1.toJson(pointsOfMeasureStaticMap, pointsOfMeasureDynamicMap,
					pointsOfMeasureDynParamMap, pointsOfMeasureDynFreqSetMap, assetSensorModelMap, typeCalcConstantMap));
		}
		
		return array;
	}
	
	/**
	 * Every component id must resolve in assetReadableMap, since the looked-up asset is used
	 * without a null check. Inactive components are left out together with their whole subtree.
	 */
	private JSONArray getComponentsJSON(Map<Integer, AssetReadable> assetReadableMap,
			Map<Integer, PointOfMeasure> pointsOfMeasureMap, 
			Map<Integer, PointOfMeasureStatic> pointsOfMeasureStaticMap,
			Map<Integer, PointOfMeasureDynamic> pointsOfMeasureDynamicMap,
			Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap, 
			Map<Integer, PointOfMeasureDynFreqSet> pointsOfMeasureDynFreqSetMap,
			Map<Integer, AssetType> assetTypeMap,
			Map<Integer, AssetClass> assetClassMap,
			Map<Integer, AssetCategory> assetCategoryMap,
			Map<Integer, AssetManufacturer> assetManufacturerMap,
			Map<Integer, AssetModel> assetModelMap,
			Map<Integer, AssetSensorModel> assetSensorModelMap, 
			Map<Integer, TypeCalcConstant> typeCalcConstantMap,
			Map<Integer, Location> locationMap) {
		
		List<AssetReadable> comps = new ArrayList<AssetReadable>();
		for (Integer componentId : getComponentIdList()) {
			AssetReadable ar = assetReadableMap.get(componentId);
			if (ar.isActive()) {
				comps.add(ar);
			}
		}
		Collections.sort(comps);
		
		JSONArray array = new JSONArray();
		for (AssetReadable component : comps) {
			
			JSONObject obj = component.toJson(assetReadableMap, pointsOfMeasureMap, 
					pointsOfMeasureStaticMap, pointsOfMeasureDynamicMap, pointsOfMeasureDynParamMap,
					pointsOfMeasureDynFreqSetMap, assetTypeMap, 
					assetClassMap, assetCategoryMap, assetManufacturerMap, assetModelMap, assetSensorModelMap,
					typeCalcConstantMap, locationMap);
			array.add(obj);
		}
		
		return array;
		
	}



	public void delete() {

	}
	
	
	/**
	 * newAssetAbs must be an AssetReadable, or the cast throws ClassCastException after the base
	 * fields are already overwritten. Point-of-measure ids, the reading index and the alarm state
	 * are left as they were.
	 */
	public void copyInfo(AssetAbs newAssetAbs) {
		
		this.name = newAssetAbs.getName();
		this.description = newAssetAbs.getDescription();
		this.purchaseDate = newAssetAbs.getPurchaseDate();
		this.productionDate = newAssetAbs.getProductionDate();
		this.purchasePrice = newAssetAbs.getPurchasePrice();
		this.serialNumber = newAssetAbs.getSerialNumber();
		this.purchasePriceCurrency = newAssetAbs.getPurchasePriceCurrency();
		this.parent = newAssetAbs.getParent();
		this.assetType = newAssetAbs.getAssetType();
		this.assetModel = newAssetAbs.getAssetModel();
		this.sortOrder = newAssetAbs.getSortOrder();
		this.assetReadableId = ((AssetReadable) newAssetAbs).getAssetReadableId();
		this.location = ((AssetReadable) newAssetAbs).getLocation();
		this.tagId = ((AssetReadable) newAssetAbs).getTagId();
		this.active = ((AssetReadable) newAssetAbs).isActive();
		this.createdBy = ((AssetReadable) newAssetAbs).getCreatedBy();
		this.createdDate = ((AssetReadable) newAssetAbs).getCreatedDate();
		this.updatedBy = ((AssetReadable) newAssetAbs).getUpdatedBy();
		this.updatedDate = ((AssetReadable) newAssetAbs).getUpdatedDate();
	
	}
	
	
	/**
	 * Returns the live index, so changes made by the caller affect eviction and removal directly.
	 */
	public ConcurrentSkipListMap<Long, Integer> getReadingDateTime2ReadingAssetId() {
		return readingDateTime2ReadingAssetId;
	}


	public void setReadingDateTime2ReadingAssetId(ConcurrentSkipListMap<Long, Integer> readingDateTime2ReadingAssetId) {
		this.readingDateTime2ReadingAssetId = readingDateTime2ReadingAssetId;
	}
	
	


	// Drops the oldest readings beyond the configured limit, then frees the arrays of loaded readings beyond their own limit
	public void evictReadings(CustomerDataContainer cdc, int maxLoadedFullReadingsByAsset, int maxLoadedReadingsByAsset, boolean evictExceedingReadings, int minsAllowedInMemoryExceedingConf) {

		// At exactly the limit the method goes on: no reading is dropped, but the check on loaded
		// arrays below still runs. Example: with a limit of 100, 99 readings return here, while
		// 100 readings reach the array check.
		if (this.readingAssetIdList.size() < maxLoadedReadingsByAsset) {
			return;
		}
		
		int numberOfReadingsExceedingMaxLoaded = readingAssetIdList.size() - maxLoadedReadingsByAsset;
		Map<Integer, ReadingAsset> readingAssets = cdc.getReadingAssetMap();
		// Cursor on reading date time. Starting at 0, the first ceilingEntry finds the earliest
		// non-negative date time.
		long fd = 0;
		
		
		// The cursor moves past each visited reading whether or not it is removed. Readings kept
		// for being too recent still use up a slot. Example: 5 over the limit with 2 of the oldest
		// 5 still too new removes 3.
		for (int i = 0; i < numberOfReadingsExceedingMaxLoaded; i++) {
			Map.Entry<Long, Integer> entry = readingDateTime2ReadingAssetId.ceilingEntry(fd);
			if (entry == null) {
				break;
			}
			int readingId = entry.getValue();
			ReadingAsset ra = readingAssets.get(readingId);
			// A reading id whose record is no longer in the shared map stops the scan.
			if (ra == null) {
				break;
			}
			fd = ra.getReadingDateTime() + 1;
			boolean toRemove = false;
			if (!evictExceedingReadings) {
				// Whole minutes since the reading was created, truncated by integer division.
				// Example: with an allowance of 20, a reading created 20.9 minutes ago counts as
				// 20 and is kept; at 21 it is removed.
				long minsInMemory = (System.currentTimeMillis() - ra.getCreated()) / (1000 * 60);
				toRemove = minsInMemory > minsAllowedInMemoryExceedingConf;
			}
			else {
				toRemove = true;
			}
			
			if (toRemove) {			
				// Order matters. The reading is unloaded first, then unlinked here while it is
				// still in the shared map, and only then removed from that map.
				ra.evictReadings(cdc, false);
				this.removeReadingAssetById(cdc, ra.getId());
				readingAssets.remove(ra.getId());
			}
		}
		
		
		List<ReadingAsset> fullLoadedReadings = new ArrayList<ReadingAsset>();
		// Second pass, from the latest date time downward, collecting readings whose arrays are
		// currently loaded. The cursor ld steps just below each visited reading.
		long ld = Long.MAX_VALUE;
		for (int i = 0; i < readingDateTime2ReadingAssetId.size(); i++) {
			int readingId = readingDateTime2ReadingAssetId.floorEntry(ld).getValue();
			ReadingAsset ra = readingAssets.get(readingId);
			if (ra != null) {
				if (ra.isArraysLoaded()) {
					fullLoadedReadings.add(ra);
				}
				ld = ra.getReadingDateTime() - 1;
			}
		}
		
		
		// Example: 12 fully loaded readings and a limit of 10 give toEvictArrays 2. The first two
		// in ReadingAsset's natural sort order get evictReadings(cdc, true). They are then written
		// back under their ids, which replace does only for ids still present.
		if (fullLoadedReadings.size() > maxLoadedFullReadingsByAsset) {
			int toEvictArrays = fullLoadedReadings.size() - maxLoadedFullReadingsByAsset;
			int totalArraysEvicted = 0;
			Collections.sort(fullLoadedReadings);
			for (ReadingAsset ra : fullLoadedReadings) {
				ra.evictReadings(cdc, true);
				readingAssets.replace(ra.getId(), ra);	
				totalArraysEvicted++;
				
				if (totalArraysEvicted >= toEvictArrays) {
					break;
				}
			}
		}
	
	}


	@Override
	public Constants.TypeTreeNode getTypeTreeNode() {
		return Constants.TypeTreeNode.ASSETREADABLE;
	}


	public Set<Integer> getReadingAssetIdList() {
		return readingAssetIdList;
	}
	
	
	
	/**
	 * Unlike toJson, components are not filtered by active flag here, while points of measure are.
	 * Each level's sorted components are appended before any are descended into, and a subtree's
	 * points of measure land before its parent's own. Example: A has components B and C, and B has
	 * D. Then components get B, C, D, and points of measure come in the order D, B, C, A.
	 */
	public void flattenList(Map<Integer, AssetReadable> assetReadableMap, 
			Map<Integer, PointOfMeasure> pointOfMeasureMap, 
			Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap,
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap,
			Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap, 
			List<AssetReadable> components, List<PointOfMeasure> pointsOfMeasure, List<PointOfMeasureStatic> pointsOfMeasureStatic, 
			List<PointOfMeasureDynamic> pointsOfMeasureDynamic, List<PointOfMeasureDynParam> pointsOfMeasureDynamicParam) {
				
		if (assetReadableMap != null) {
			List<AssetReadable> comps = new ArrayList<AssetReadable>();
			for (Integer componentId : getComponentIdList()) {
				AssetReadable ar = assetReadableMap.get(componentId);
				comps.add(ar);
			}
			Collections.sort(comps);
			components.addAll(comps);
			for (AssetReadable ar : comps) {
				ar.flattenList(assetReadableMap, pointOfMeasureMap, pointOfMeasureStaticMap, 
						pointOfMeasureDynamicMap, pointOfMeasureDynParamMap, components, pointsOfMeasure, pointsOfMeasureStatic,
						pointsOfMeasureDynamic, pointsOfMeasureDynamicParam);
			}
		}
		
		if (pointOfMeasureMap != null) {
			List<PointOfMeasure> poms = new ArrayList<PointOfMeasure>();
			for (Integer pomId : pointsOfMeasureIdList) {
				PointOfMeasure pointOfMeasure = pointOfMeasureMap.get(pomId);
				if (pointOfMeasure != null && pointOfMeasure.isActive()) {
					poms.add(pointOfMeasure);
				}
			}
			Collections.sort(poms);
			pointsOfMeasure.addAll(poms);
			for(PointOfMeasure pom : poms) {
				pom.flattenList(pointOfMeasureStaticMap, pointOfMeasureDynamicMap,  pointOfMeasureDynParamMap,
						pointsOfMeasureStatic, pointsOfMeasureDynamic, pointsOfMeasureDynamicParam);
			}
		}
		
	}
	
	/**
	 * Returns every component, active or not, sorted by natural order. Ids missing from the map
	 * add null entries.
	 */
	public List<AssetReadable> getComponents(Map<Integer, AssetReadable> assetReadableMap) {	
		List<AssetReadable> comps = new ArrayList<AssetReadable>();
		for (Integer componentId : getComponentIdList()) {
			AssetReadable ar = assetReadableMap.get(componentId);
			comps.add(ar);
		}
		Collections.sort(comps);
		return comps;
	}


	public void setAlarmState(AlarmNoticeAbs.TypeAlarmState alarmState) {
		this.alarmState = alarmState;
	}


	public AlarmNoticeAbs.TypeAlarmState getAlarmState() {
		return alarmState;
	}

}
