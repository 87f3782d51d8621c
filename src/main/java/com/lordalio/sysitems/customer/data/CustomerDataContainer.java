/*
 * Gives each customer its own set of named Hazelcast maps, hands them out, clears them and trims
 * their reading data. The constructor builds a prefix from the customer's database URL and id,
 * derives one map name per entity type from that prefix, and collects every name in a list. Each
 * getter looks up its map by name through the shared Hazelcast instance from LaunchProcess on
 * every call, so the container stores only strings and the customer, never map references. The
 * constructor must derive the prefix before the names, and the names before the list.
 * emptyDataContainerMaps destroys every listed map. evictMemory runs a lenient eviction pass over
 * the readable assets, then a strict one if the heap is still near its limit.
 */
package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.lordalio.license.License;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingBinData;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.readings.ReadingSpectrum;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.survey.InspectionRouteSurvey;
import com.lordalio.survey.InspectionRouteSurveyAssetReadable;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetCategory;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetDataReaderType;
import com.lordalio.sysitems.asset.AssetGroup;
import com.lordalio.sysitems.asset.AssetManufacturer;
import com.lordalio.sysitems.asset.AssetModel;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensor;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.AssetSensorModelDynParam;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCapability;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCapability;
import com.lordalio.sysitems.asset.AssetState;
import com.lordalio.sysitems.asset.AssetType;
import com.lordalio.sysitems.asset.attribute.AssetClassBearingAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassBooleanAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassDoubleAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassFloatAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassIntAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttrDet;
import com.lordalio.sysitems.asset.attribute.AssetClassPeriodicityAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassTextAttr;
import com.lordalio.sysitems.asset.events.AssetEvent;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.bearing.BearingManufacturer;
import com.lordalio.sysitems.bearing.BearingRef;
import com.lordalio.sysitems.customer.Country;
import com.lordalio.sysitems.customer.Currency;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.Language;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.customer.TimeZone;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.measurement.Magnitude;
import com.lordalio.sysitems.measurement.SystemUnit;
import com.lordalio.sysitems.measurement.Unit;
import com.lordalio.sysitems.types.PeriodicityType;
import com.lordalio.sysitems.types.Technique;
import com.lordalio.sysitems.types.TypeAssetState;
import com.lordalio.sysitems.types.TypeCalcConstant;
import com.lordalio.sysitems.types.TypeDetection;
import com.lordalio.sysitems.types.TypeFrequency;
import com.lordalio.sysitems.types.TypeWindowFreq;
import com.lordalio.sysitems.user.UserWorkspace;
import com.lordalio.sysitems.user.UserWorkspaceWidget;
import com.lordalio.user.management.Action;
import com.lordalio.user.management.Controller;
import com.lordalio.user.management.Group;
import com.lordalio.user.management.Permission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Serializable because its only state is the name strings, the name list and the customer. A
 * deserialized copy reaches the same maps by name through whatever Hazelcast instance
 * LaunchProcess returns where it runs.
 */
public class CustomerDataContainer implements Serializable {

	/**
	 * Fixed stream version. Changing it makes containers serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2130420489761537852L;

	/**
	 * Static, so it is not part of the serialized state. Only evalMemory logs through it.
	 */
	private static final Logger logger = Logger.getLogger(CustomerDataContainer.class);

	/**
	 * Each ...MapName field holds the full Hazelcast map name for one entity type, built in
	 * createMapNames as the customer prefix plus a fixed suffix. All of them stay null until the
	 * constructor has run createMapNames.
	 */
	private String floatArraysMapName;

	private String plantsMapName;

	private String usersMapName;

	private String countryMapName;

	private String currencyMapName;

	private String languageMapName;

	private String timeZoneMapName;

	private String periodicityTypeMapName;

	private String techniqueMapName;

	private String typeAssetStateMapName;

	private String typeDetectionMapName;

	private String typeFrequencyMapName;

	private String typeWindowFreqMapName;

	private String unitMapName;

	private String magnitudeMapName;

	private String systemUnitMapName;

	private String locationMapName;

	private String assetGroupMapName;

	private String assetCategoryMapName;

	private String assetClassMapName;

	private String assetClassBearingAttrMapName;

	private String assetClassBooleanAttrMapName;

	private String assetClassDoubleAttrMapName;

	private String assetClassFloatAttrMapName;

	private String assetClassIntAttrMapName;

	private String assetClassOpcAttrMapName;

	private String assetClassOpcAttrDetMapName;

	private String assetClassPeriodicityAttrMapName;

	private String assetClassTextAttrMapName;

	private String assetTypeMapName;

	private String assetManufacturerMapName;

	private String assetModelMapName;

	private String assetReadableMapName;

	private String assetDataReaderMapName;

	/**
	 * The only map whose values are plain Integers rather than entity objects.
	 */
	private String assetReadableId2AssetIdMapName;

	private String bearingManufacturerMapName;

	private String bearingRefMapName;

	private String typeCalcConstantMapName;

	private String pointOfMeasureMapName;

	private String pointOfMeasureStaticMapName;

	private String pointOfMeasureDynamicMapName;

	private String pointOfMeasureDynParamMapName;

	private String pointOfMeasureDynFreqSetMapName;

	/**
	 * Its suffix in createMapNames is spelled "AssetDataReaderType", so the stored map name does
	 * not match the spelling of the field name.
	 */
	private String assetDataReaderTypetMapName;

	private String assetSensorModelMapName;

	private String assetSensorMapName;

	private String assetSensorModelDynamicCapabilityMapName;

	private String assetSensorModelStaticCapabilityMapName;

	private String assetSensorModelDynamicCalcConstantMapName;

	private String assetSensorModelStaticCalcConstantMapName;

	private String inspectionRouteSurveyMapName;

	private String inspectionRouteSurveyAssetReadableMapName;

	private String assetSensorModelDynParamMapName;

	private String assetStateMapName;

	private String readingAssetMapName;

	private String readingPointOfMeasureMapName;

	private String readingPointOfMeasureDynamicMapName;

	private String readingPointOfMeasureStaticMapName;

	private String readingPointOfMeasureDynParamMapName;

	private String readingWaveformMapName;

	private String readingSpectrumMapName;

	private String readingBinDataMapName;

	private String userWorkspaceMapName;

	private String userWorkspaceWidgetMapName;

	private String assetEventMapName;

	/**
	 * Source of the prefix and of the per-asset limits that both eviction passes read on every
	 * iteration.
	 */
	private Customer customer;

	/**
	 * Database URL, a hyphen and the customer id: dbUrl "db1" and id 7 give "db1-7". Every map
	 * name starts with it, so customers with a different URL or id get distinct map names on the
	 * same instance.
	 */
	private String customerPrefix;

	/**
	 * Every map name this container owns, in the order fillMapNamesArray adds them.
	 * emptyDataContainerMaps destroys exactly these, so a map whose name is missing from this list
	 * survives a cleanup.
	 */
	private List<String> mapNames;

	/**
	 * The user-management and license names are built and listed last, but otherwise they are
	 * treated like every other map name.
	 */
	private String actionMapName;
	
	private String controllerMapName;
	
	private String permissionMapName;
	
	private String groupMapName;
	
	private String licenseMapName;
	
	
	
	
	/**
	 * The three steps must run in this order. createMapNames reads customerPrefix, and
	 * fillMapNamesArray copies the current values of the name fields, so running it earlier would
	 * put nulls in the list. customer must be non-null, because createCustomerPrefix dereferences
	 * it.
	 */
	public CustomerDataContainer(Customer customer) {
		this.customer = customer;

		createCustomerPrefix();

		mapNames = new ArrayList<String>();

		createMapNames();

		fillMapNamesArray();
	}

	/**
	 * Copies each name field into mapNames. Adding a new map means adding its field, assigning its
	 * name in createMapNames and adding it here; otherwise emptyDataContainerMaps leaves that map
	 * behind.
	 */
	private void fillMapNamesArray() {
		mapNames.add(floatArraysMapName);
		mapNames.add(plantsMapName);
		mapNames.add(usersMapName);

		mapNames.add(countryMapName);
		mapNames.add(currencyMapName);
		mapNames.add(languageMapName);
		mapNames.add(timeZoneMapName);

		mapNames.add(periodicityTypeMapName);
		mapNames.add(techniqueMapName);
		mapNames.add(typeAssetStateMapName);
		mapNames.add(typeDetectionMapName);
		mapNames.add(typeFrequencyMapName);
		mapNames.add(typeWindowFreqMapName);
		mapNames.add(unitMapName);
		mapNames.add(magnitudeMapName);
		mapNames.add(systemUnitMapName);

		mapNames.add(locationMapName);
		mapNames.add(assetGroupMapName);
		mapNames.add(assetCategoryMapName);
		mapNames.add(assetClassMapName);

		mapNames.add(assetClassBearingAttrMapName);
		mapNames.add(assetClassBooleanAttrMapName);
		mapNames.add(assetClassDoubleAttrMapName);
		mapNames.add(assetClassFloatAttrMapName);
		mapNames.add(assetClassIntAttrMapName);
		mapNames.add(assetClassOpcAttrMapName);
		mapNames.add(assetClassOpcAttrDetMapName);
		mapNames.add(assetClassPeriodicityAttrMapName);
		mapNames.add(assetClassTextAttrMapName);

		mapNames.add(assetTypeMapName);
		mapNames.add(assetManufacturerMapName);
		mapNames.add(assetModelMapName);
		mapNames.add(assetReadableMapName);
		mapNames.add(assetDataReaderMapName);

		mapNames.add(assetReadableId2AssetIdMapName);

		mapNames.add(bearingManufacturerMapName);
		mapNames.add(bearingRefMapName);

		mapNames.add(typeCalcConstantMapName);

		mapNames.add(pointOfMeasureMapName);
		mapNames.add(pointOfMeasureStaticMapName);
		mapNames.add(pointOfMeasureDynamicMapName);
		mapNames.add(pointOfMeasureDynParamMapName);
		mapNames.add(pointOfMeasureDynFreqSetMapName);

		mapNames.add(assetDataReaderTypetMapName);
		mapNames.add(assetSensorModelMapName);
		mapNames.add(assetSensorMapName);

		mapNames.add(assetSensorModelDynamicCapabilityMapName);
		mapNames.add(assetSensorModelStaticCapabilityMapName);
		mapNames.add(assetSensorModelDynamicCalcConstantMapName);
		mapNames.add(assetSensorModelStaticCalcConstantMapName);

		mapNames.add(inspectionRouteSurveyMapName);
		mapNames.add(inspectionRouteSurveyAssetReadableMapName);

		mapNames.add(assetSensorModelDynParamMapName);

		mapNames.add(assetStateMapName);
		mapNames.add(readingAssetMapName);

		mapNames.add(readingPointOfMeasureMapName);
		mapNames.add(readingPointOfMeasureDynamicMapName);
		mapNames.add(readingPointOfMeasureStaticMapName);
		mapNames.add(readingPointOfMeasureDynParamMapName);

		mapNames.add(readingWaveformMapName);
		mapNames.add(readingSpectrumMapName);
		mapNames.add(readingBinDataMapName);

		mapNames.add(userWorkspaceMapName);
		mapNames.add(userWorkspaceWidgetMapName);

		mapNames.add(assetEventMapName);
		
		mapNames.add(actionMapName);
		mapNames.add(controllerMapName);
		mapNames.add(permissionMapName);
		mapNames.add(groupMapName);
		
		mapNames.add(licenseMapName);
	}

	/**
	 * Built by string concatenation, so a null database URL becomes the text "null" rather than
	 * throwing.
	 */
	private void createCustomerPrefix() {
		customerPrefix = customer.getDbUrl() + "-" + customer.getId();
	}

	/**
	 * Suffixes are appended with no separator: for prefix "db1-7" the plant map is "db1-7Plants"
	 * and the asset state map is "db1-7assetState". The names are what identify existing maps, so
	 * their exact spelling and case must stay as written.
	 */
	private void createMapNames() {
		floatArraysMapName = customerPrefix + "floatArrays";

		plantsMapName = customerPrefix + "Plants";

		usersMapName = customerPrefix + "Users";

		countryMapName = customerPrefix + "Country";
		currencyMapName = customerPrefix + "Currency";
		languageMapName = customerPrefix + "Language";
		timeZoneMapName = customerPrefix + "TimeZone";

		periodicityTypeMapName = customerPrefix + "PeriodicityType";
		techniqueMapName = customerPrefix + "Technique";
		typeAssetStateMapName = customerPrefix + "TypeAssetState";
		typeDetectionMapName = customerPrefix + "TypeDetection";
		typeFrequencyMapName = customerPrefix + "TypeFrequency";
		typeWindowFreqMapName = customerPrefix + "TypeWindowFreq";
		unitMapName = customerPrefix + "Unit";
		magnitudeMapName = customerPrefix + "Magnitude";
		systemUnitMapName = customerPrefix + "SystemUnit";

		locationMapName = customerPrefix + "Location";
		assetGroupMapName = customerPrefix + "AssetGroup";
		assetCategoryMapName = customerPrefix + "AssetCategory";
		assetClassMapName = customerPrefix + "AssetClass";

		assetClassBearingAttrMapName = customerPrefix + "AssetClassBearingAttr";
		assetClassBooleanAttrMapName = customerPrefix + "AssetClassBooleanAttr";
		assetClassDoubleAttrMapName = customerPrefix + "AssetClassDoubleAttr";
		assetClassFloatAttrMapName = customerPrefix + "AssetClassFloatAttr";
		assetClassIntAttrMapName = customerPrefix + "AssetClassIntAttr";
		assetClassOpcAttrMapName = customerPrefix + "AssetClassOpcAttr";
		assetClassOpcAttrDetMapName = customerPrefix + "AssetClassOpcAttrDet";
		assetClassPeriodicityAttrMapName = customerPrefix + "AssetClassPeriodicityAttr";
		assetClassTextAttrMapName = customerPrefix + "AssetClassTextAttr";

		assetTypeMapName = customerPrefix + "AssetType";
		assetManufacturerMapName = customerPrefix + "AssetManufacturer";
		assetModelMapName = customerPrefix + "AssetModel";
		assetReadableMapName = customerPrefix + "AssetReadable";
		assetDataReaderMapName = customerPrefix + "AssetDataReader";

		bearingManufacturerMapName = customerPrefix + "BearingManufacturer";
		bearingRefMapName = customerPrefix + "BearingRef";

		typeCalcConstantMapName = customerPrefix + "TypeCalcConstant";

		pointOfMeasureMapName = customerPrefix + "PointOfMeasure";
		pointOfMeasureStaticMapName = customerPrefix + "PointOfMeasureStatic";
		pointOfMeasureDynamicMapName = customerPrefix + "PointOfMeasureDynamic";
		pointOfMeasureDynParamMapName = customerPrefix + "PointOfMeasureDynParam";
		pointOfMeasureDynFreqSetMapName = customerPrefix + "PointOfMeasureDynFreqSet";

		assetDataReaderTypetMapName = customerPrefix + "AssetDataReaderType";
		assetSensorModelMapName = customerPrefix + "AssetSensorModel";
		assetSensorMapName = customerPrefix + "AssetSensor";

		assetSensorModelDynamicCapabilityMapName = customerPrefix + "AssetSensorModelDynamicCapability";
		assetSensorModelStaticCapabilityMapName = customerPrefix + "AssetSensorModelStaticCapability";

		assetSensorModelDynParamMapName = customerPrefix + "AssetSensorModelDynParam";

		// From here on several suffixes start in lowercase. Changing any of them would point its
		// getter at a new, empty map and leave the old entries unreachable.
		assetStateMapName = customerPrefix + "assetState";
		readingAssetMapName = customerPrefix + "readingAsset";

		readingPointOfMeasureMapName = customerPrefix + "readingPointOfMeasure";
		readingPointOfMeasureDynamicMapName = customerPrefix + "readingPointOfMeasureDynamic";
		readingPointOfMeasureStaticMapName = customerPrefix + "readingPointOfMeasureStatic";
		readingPointOfMeasureDynParamMapName = customerPrefix + "readingPointOfMeasureDynParam";

		readingWaveformMapName = customerPrefix + "readingWaveform";
		readingSpectrumMapName = customerPrefix + "readingSpectrum";
		readingBinDataMapName = customerPrefix + "readingBinData";

		userWorkspaceMapName = customerPrefix + "userWorkspace";
		userWorkspaceWidgetMapName = customerPrefix + "userWorkspaceWidget";

		assetEventMapName = customerPrefix + "assetEvent";

		assetReadableId2AssetIdMapName = customerPrefix + "assetReadableId2AssetId";

		assetSensorModelDynamicCalcConstantMapName = customerPrefix + "AssetSensorModelDynamicCalcConstant";
		assetSensorModelStaticCalcConstantMapName = customerPrefix + "AssetSensorModelStaticCalcConstant";

		inspectionRouteSurveyMapName = customerPrefix + "InspectionRouteSurvey";
		inspectionRouteSurveyAssetReadableMapName = customerPrefix + "InspectionRouteSurveyAssetReadable";

		// These suffixes carry a "UserManagement" part, which keeps them apart from the "Users"
		// map name.
		actionMapName = customerPrefix + "UserManagementAction";
		controllerMapName = customerPrefix + "UserManagementController";
		permissionMapName = customerPrefix + "UserManagementPermission";
		groupMapName = customerPrefix + "UserManagementGroup";
		
		licenseMapName = customerPrefix + "LicenseMap";
	}

	/**
	 * Each getter asks the Hazelcast instance for its map by name on every call. Hazelcast creates
	 * an empty map the first time a name is requested, so the first call after
	 * emptyDataContainerMaps yields a fresh, empty map. The generic type is inferred from the
	 * declared return type, so nothing at runtime checks that stored entries match it.
	 */
	public Map<Integer, ArrayList<Float>> getFloatArraysMap() {
		Map<Integer, ArrayList<Float>> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(floatArraysMapName);
		return ret;
	}

	/**
	 * Returns the distributed map itself, so callers' puts and removes change the shared storage,
	 * not a local copy.
	 */
	public Map<Integer, Plant> getPlantMap() {
		return LaunchProcess.getMemoryMgr().getInstance().getMap(plantsMapName);
	}

	public Map<Integer, User> getUserMap() {
		Map<Integer, User> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(usersMapName);
		return ret;
	}

	/**
	 * Country, currency, language and time zone maps are keyed by String; every other getter here
	 * uses Integer keys.
	 */
	public Map<String, Country> getCountryMap() {
		Map<String, Country> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(countryMapName);
		return ret;
	}

	public Map<String, Currency> getCurrencyMap() {
		Map<String, Currency> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(currencyMapName);
		return ret;
	}

	public Map<String, Language> getLanguageMap() {
		Map<String, Language> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(languageMapName);
		return ret;
	}

	public Map<String, TimeZone> getTimeZoneMap() {
		Map<String, TimeZone> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(timeZoneMapName);
		return ret;
	}

	public Map<Integer, PeriodicityType> getPeriodicityTypeMap() {
		Map<Integer, PeriodicityType> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(periodicityTypeMapName);
		return ret;
	}

	public Map<Integer, Technique> getTechniqueMap() {
		Map<Integer, Technique> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(techniqueMapName);
		return ret;
	}

	public Map<Integer, TypeAssetState> getTypeAssetStateMap() {
		Map<Integer, TypeAssetState> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(typeAssetStateMapName);
		return ret;
	}

	public Map<Integer, TypeDetection> getTypeDetectionMap() {
		Map<Integer, TypeDetection> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(typeDetectionMapName);
		return ret;
	}

	public Map<Integer, TypeFrequency> getTypeFrequencyMap() {
		Map<Integer, TypeFrequency> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(typeFrequencyMapName);
		return ret;
	}

	public Map<Integer, TypeWindowFreq> getTypeWindowFreqMap() {
		Map<Integer, TypeWindowFreq> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(typeWindowFreqMapName);
		return ret;
	}

	public Map<Integer, Unit> getUnitMap() {
		Map<Integer, Unit> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(unitMapName);
		return ret;
	}

	public Map<Integer, Magnitude> getMagnitudeMap() {
		Map<Integer, Magnitude> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(magnitudeMapName);
		return ret;
	}

	public Map<Integer, SystemUnit> getSystemUnitMap() {
		Map<Integer, SystemUnit> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(systemUnitMapName);
		return ret;
	}

	public Map<Integer, Location> getLocationMap() {
		Map<Integer, Location> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(locationMapName);
		return ret;
	}

	public Map<Integer, AssetGroup> getAssetGroupMap() {
		Map<Integer, AssetGroup> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetGroupMapName);
		return ret;
	}

	/**
	 * The only getter typed as IMap, which exposes Hazelcast-specific operations to its callers.
	 * The others offer only the plain Map interface.
	 */
	public IMap<Integer, AssetCategory> getAssetCategoryMap() {
		return LaunchProcess.getMemoryMgr().getInstance().getMap(assetCategoryMapName);
	}

	public Map<Integer, AssetClass> getAssetClassMap() {
		Map<Integer, AssetClass> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetClassMapName);
		return ret;
	}

	public Map<Integer, AssetClassBearingAttr> getAssetClassBearingAttrMap() {
		Map<Integer, AssetClassBearingAttr> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetClassBearingAttrMapName);
		return ret;
	}

	public Map<Integer, AssetClassBooleanAttr> getAssetClassBooleanAttrMap() {
		Map<Integer, AssetClassBooleanAttr> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetClassBooleanAttrMapName);
		return ret;
	}

	public Map<Integer, AssetClassDoubleAttr> getAssetClassDoubleAttrMap() {
		Map<Integer, AssetClassDoubleAttr> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetClassDoubleAttrMapName);
		return ret;
	}

	public Map<Integer, AssetClassFloatAttr> getAssetClassFloatAttrMap() {
		Map<Integer, AssetClassFloatAttr> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetClassFloatAttrMapName);
		return ret;
	}

	public Map<Integer, AssetClassIntAttr> getAssetClassIntAttrMap() {
		Map<Integer, AssetClassIntAttr> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetClassIntAttrMapName);
		return ret;
	}

	public Map<Integer, AssetClassOpcAttr> getAssetClassOpcAttrMap() {
		Map<Integer, AssetClassOpcAttr> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetClassOpcAttrMapName);
		return ret;
	}

	public Map<Integer, AssetClassOpcAttrDet> getAssetClassOpcAttrDetMap() {
		Map<Integer, AssetClassOpcAttrDet> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetClassOpcAttrDetMapName);
		return ret;
	}

	public Map<Integer, AssetClassPeriodicityAttr> getAssetClassPeriodicityAttrMap() {
		Map<Integer, AssetClassPeriodicityAttr> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetClassPeriodicityAttrMapName);
		return ret;
	}

	public Map<Integer, AssetClassTextAttr> getAssetClassTextAttrMap() {
		Map<Integer, AssetClassTextAttr> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetClassTextAttrMapName);
		return ret;
	}

	public Map<Integer, AssetType> getAssetTypeMap() {
		Map<Integer, AssetType> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetTypeMapName);
		return ret;
	}

	public Map<Integer, AssetManufacturer> getAssetManufacturerMap() {
		Map<Integer, AssetManufacturer> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetManufacturerMapName);
		return ret;
	}

	public Map<Integer, AssetModel> getAssetModelMap() {
		Map<Integer, AssetModel> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetModelMapName);
		return ret;
	}

	/**
	 * Holds the AssetReadable objects that both eviction passes iterate over and write back.
	 */
	public Map<Integer, AssetReadable> getAssetReadableMap() {
		Map<Integer, AssetReadable> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetReadableMapName);
		return ret;
	}

	public Map<Integer, AssetDataReader> getAssetDataReaderMap() {
		Map<Integer, AssetDataReader> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetDataReaderMapName);
		return ret;
	}

	public Map<Integer, BearingManufacturer> getBearingManufacturerMap() {
		Map<Integer, BearingManufacturer> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(bearingManufacturerMapName);
		return ret;
	}

	public Map<Integer, BearingRef> getBearingRefMap() {
		Map<Integer, BearingRef> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(bearingRefMapName);
		return ret;
	}

	public Map<Integer, TypeCalcConstant> getTypeCalcConstantMap() {
		Map<Integer, TypeCalcConstant> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(typeCalcConstantMapName);
		return ret;
	}

	public Map<Integer, PointOfMeasure> getPointOfMeasureMap() {
		Map<Integer, PointOfMeasure> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(pointOfMeasureMapName);
		return ret;
	}

	public Map<Integer, PointOfMeasureStatic> getPointOfMeasureStaticMap() {
		Map<Integer, PointOfMeasureStatic> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(pointOfMeasureStaticMapName);
		return ret;
	}

	public Map<Integer, PointOfMeasureDynamic> getPointOfMeasureDynamicMap() {
		Map<Integer, PointOfMeasureDynamic> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(pointOfMeasureDynamicMapName);
		return ret;
	}

	public Map<Integer, PointOfMeasureDynParam> getPointOfMeasureDynParamMap() {
		Map<Integer, PointOfMeasureDynParam> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(pointOfMeasureDynParamMapName);
		return ret;
	}

	public Map<Integer, PointOfMeasureDynFreqSet> getPointOfMeasureDynFreqSetMap() {
		Map<Integer, PointOfMeasureDynFreqSet> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(pointOfMeasureDynFreqSetMapName);
		return ret;
	}

	public Map<Integer, AssetDataReaderType> getAssetDataReaderTypeMap() {
		Map<Integer, AssetDataReaderType> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetDataReaderTypetMapName);
		return ret;
	}

	public Map<Integer, AssetSensorModel> getAssetSensorModelMap() {
		Map<Integer, AssetSensorModel> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetSensorModelMapName);
		return ret;
	}

	public Map<Integer, AssetSensor> getAssetSensorMap() {
		Map<Integer, AssetSensor> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetSensorMapName);
		return ret;
	}

	public Map<Integer, AssetSensorModelDynamicCapability> getAssetSensorModelDynamicCapabilityMap() {
		return LaunchProcess.getMemoryMgr().getInstance().getMap(assetSensorModelDynamicCapabilityMapName);
	}

	public Map<Integer, AssetSensorModelStaticCapability> getAssetSensorModelStaticCapabilityMap() {
		return LaunchProcess.getMemoryMgr().getInstance().getMap(assetSensorModelStaticCapabilityMapName);
	}

	public Map<Integer, AssetSensorModelDynParam> getAssetSensorModelDynParamMap() {
		Map<Integer, AssetSensorModelDynParam> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(assetSensorModelDynParamMapName);
		return ret;
	}

	public Map<Integer, AssetState> getAssetStateMap() {
		Map<Integer, AssetState> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetStateMapName);
		return ret;
	}

	/**
	 * evictMemory never clears this map or the other reading maps itself. Any change to them goes
	 * through AssetReadable.evictReadings, which receives this container.
	 */
	public Map<Integer, ReadingAsset> getReadingAssetMap() {
		Map<Integer, ReadingAsset> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(readingAssetMapName);
		return ret;
	}

	public Map<Integer, ReadingPointOfMeasure> getReadingPointOfMeasureMap() {
		Map<Integer, ReadingPointOfMeasure> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(readingPointOfMeasureMapName);
		return ret;
	}

	public Map<Integer, ReadingPointOfMeasureDynamic> getReadingPointOfMeasureDynamicMap() {
		Map<Integer, ReadingPointOfMeasureDynamic> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(readingPointOfMeasureDynamicMapName);
		return ret;
	}

	public Map<Integer, ReadingPointOfMeasureStatic> getReadingPointOfMeasureStaticMap() {
		Map<Integer, ReadingPointOfMeasureStatic> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(readingPointOfMeasureStaticMapName);
		return ret;
	}

	public Map<Integer, ReadingPointOfMeasureDynParam> getReadingPointOfMeasureDynParamMap() {
		Map<Integer, ReadingPointOfMeasureDynParam> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(readingPointOfMeasureDynParamMapName);
		return ret;
	}

	public Map<Integer, ReadingWaveform> getReadingWaveformMap() {
		Map<Integer, ReadingWaveform> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(readingWaveformMapName);
		return ret;
	}

	public Map<Integer, ReadingSpectrum> getReadingSpectrumMap() {
		Map<Integer, ReadingSpectrum> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(readingSpectrumMapName);
		return ret;
	}

	public Map<Integer, ReadingBinData> getReadingBinDataMap() {
		Map<Integer, ReadingBinData> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(readingBinDataMapName);
		return ret;
	}

	public Map<Integer, UserWorkspace> getUserWorkspaceMap() {
		Map<Integer, UserWorkspace> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(userWorkspaceMapName);
		return ret;
	}

	/**
	 * Autoboxes id to Integer for the lookup and returns null when no workspace is stored under
	 * that id.
	 */
	public UserWorkspace getUserWorkspace(int id) {
		return getUserWorkspaceMap().get(id);
	}

	public Map<Integer, UserWorkspaceWidget> getUserWorkspaceWidgetMap() {
		Map<Integer, UserWorkspaceWidget> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(userWorkspaceWidgetMapName);
		return ret;
	}

	public Map<Integer, AssetEvent> getAssetEventMap() {
		Map<Integer, AssetEvent> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetEventMapName);
		return ret;
	}

	public Map<Integer, Integer> getAssetReadableId2AssetIdMap() {
		Map<Integer, Integer> ret = LaunchProcess.getMemoryMgr().getInstance().getMap(assetReadableId2AssetIdMapName);
		return ret;
	}

	public Map<Integer, AssetSensorModelDynamicCalcConstant> getAssetSensorModelDynamicCalcConstantMap() {
		return LaunchProcess.getMemoryMgr().getInstance().getMap(assetSensorModelDynamicCalcConstantMapName);
	}

	public Map<Integer, AssetSensorModelStaticCalcConstant> getAssetSensorModelStaticCalcConstantMap() {
		return LaunchProcess.getMemoryMgr().getInstance().getMap(assetSensorModelStaticCalcConstantMapName);
	}

	public Map<Integer, InspectionRouteSurvey> getInspectionRouteSurveyMap() {
		Map<Integer, InspectionRouteSurvey> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(inspectionRouteSurveyMapName);
		return ret;
	}

	public Map<Integer, InspectionRouteSurveyAssetReadable> getInspectionRouteSurveyAssetReadableMap() {
		Map<Integer, InspectionRouteSurveyAssetReadable> ret = LaunchProcess.getMemoryMgr().getInstance()
				.getMap(inspectionRouteSurveyAssetReadableMapName);
		return ret;
	}
	
	/**
	 * The user-management and license getters follow the same lookup-by-name pattern as the entity
	 * getters above.
	 */
	public Map<Integer,Action> getUserManagementActionMap(){
		return LaunchProcess.getMemoryMgr().getInstance().getMap(actionMapName);
	}
	
	public Map<Integer,Controller> getUserManagementControllerMap(){
		return LaunchProcess.getMemoryMgr().getInstance().getMap(controllerMapName);
	}
	
	public Map<Integer,Permission> getUserManagementPermissionMap(){
		return LaunchProcess.getMemoryMgr().getInstance().getMap(permissionMapName);
	}
	
	public Map<Integer,Group> getUserManagementGroupMap(){
		return LaunchProcess.getMemoryMgr().getInstance().getMap(groupMapName);
	}
	
	public Map<Integer,License> getLicenseMap(){
		return LaunchProcess.getMemoryMgr().getInstance().getMap(licenseMapName);
	}
	

	/**
	 * destroy removes the distributed map and its entries from the whole cluster, not only from
	 * this member. The names stay in mapNames, so the getters keep working and recreate empty maps
	 * on their next call.
	 */
	public void emptyDataContainerMaps() {
		HazelcastInstance masterInstance = LaunchProcess.getMemoryMgr().getInstance();

		// Goes in list order. If one destroy throws, the maps after it in the list are left
		// intact.
		for (String mapName : mapNames) {
			// getMap creates a map that does not exist yet, so a name that was never used is
			// created empty and then dropped.
			masterInstance.getMap(mapName).destroy();
		}

	}
	
	/**
	 * Runs the lenient pass first, then requests a collection so the heap figure reflects what
	 * that pass released. The strict pass follows only when evalMemory still reports the heap
	 * above its threshold. System.gc is only a hint, so the measurement may still count objects
	 * that have not yet been reclaimed.
	 */
	public void evictMemory() {
		
		evictReadingsDataSimple();
		
		System.gc();
		
		// Measured after the lenient pass and the collection hint, so strict eviction happens only
		// when lenient eviction was not enough.
		boolean strictEviction = evalMemory();
		
		if(strictEviction) evictReadingsDataStrict();		
	}
	
	/**
	 * Walks every readable asset and calls its evictReadings with strict set to false. It passes
	 * this container, the customer's per-asset limits for full and plain readings, and the
	 * customer's allowance of minutes in memory beyond the configured limits.
	 */
	private void evictReadingsDataSimple() {
		Map<Integer,AssetReadable> assets = getAssetReadableMap();
		for(AssetReadable ar : assets.values()) {
			ar.evictReadings(this, customer.getMaxLoadedFullReadingsByAsset(), customer.getMaxLoadedReadingsByAsset(),false,customer.getMinsAllowedInMemoryExceedingConf());
			// Writes the changed object back under its asset id. replace stores only when an entry
			// with that key already exists, so the map must be keyed by asset id for the eviction
			// to be kept.
			assets.replace(ar.getAssetId(), ar);
		}
	}
	
	/**
	 * Same walk as the lenient pass but with strict set to true. The limits are read from the
	 * customer again on each iteration, so a change to them during the loop applies to the assets
	 * still to come.
	 */
	private void evictReadingsDataStrict() {
		Map<Integer,AssetReadable> assets = getAssetReadableMap();
		for(AssetReadable ar : assets.values()) {
			ar.evictReadings(this, customer.getMaxLoadedFullReadingsByAsset(), customer.getMaxLoadedReadingsByAsset(),true,customer.getMinsAllowedInMemoryExceedingConf());

			// Written back under the asset id for the same reason, and with the same key
			// requirement, as in the lenient pass.
			assets.replace(ar.getAssetId(), ar);
		}
	}
	
	// Returns true when used heap exceeds 90% of the maximum heap size
	private boolean evalMemory() {
		// Divisor used only to show megabytes in the log message; the threshold test itself works
		// in bytes.
		int mb = 1024 * 1024;	
		 
		Runtime runtime = Runtime.getRuntime();
		 
		// Used heap is the committed heap minus its free part, so heap the JVM has not yet
		// committed is not counted.
		float usedMemory = runtime.totalMemory() - runtime.freeMemory();
		float totalMemory = runtime.totalMemory();
		// The logged percentage is relative to the committed heap, while the threshold is relative
		// to the maximum heap, so the two can disagree. With max 2000MB, committed 1500MB and free
		// 100MB, used is 1400MB: the log shows about 93.3%, yet 1400MB is below the 1800MB
		// threshold and the method returns false.
		float usedMemoryPerc = (usedMemory * 100) / totalMemory;
		float maxMemory = runtime.maxMemory();
		// 90% of the maximum heap, in bytes. For example, a 1024MB max gives 921.6MB.
		float maxAllowedMemory = maxMemory * 0.9F;
		
		// Warns only when the threshold is crossed; otherwise the figure goes to debug.
		// totalMemory/mb is float division, so the megabyte figure can carry a fraction.
		if(usedMemory>maxAllowedMemory) logger.warn("Running out of memory!!!: " + usedMemoryPerc + "% of " +(totalMemory/mb)+"MB");
		else  logger.debug("Heap utilization: " + usedMemoryPerc + "% of " +(totalMemory/mb)+"MB");
		
		// With max 1000MB, committed 980MB and free 10MB, used is 970MB, which is above the 900MB
		// threshold. The method returns true and evictMemory then runs the strict pass.
		if(usedMemory > maxAllowedMemory ) return true;
		else return false;
	}
}
