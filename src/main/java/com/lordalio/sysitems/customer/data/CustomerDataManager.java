package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmDefAbsoluteDynParam;
import com.lordalio.alarms.AlarmDefAbsoluteDynParamAbs;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPoint;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPointAbs;
import com.lordalio.alarms.AlarmDefRelative;
import com.lordalio.alarms.AlarmDefRelativeDynParam;
import com.lordalio.alarms.AlarmDefRelativeDynParamAbs;
import com.lordalio.alarms.AlarmDefRelativeStaticPoint;
import com.lordalio.alarms.AlarmDefRelativeStaticPointAbs;
import com.lordalio.alarms.AlarmDefSafeDynParam;
import com.lordalio.alarms.AlarmDefSafeDynParamAbs;
import com.lordalio.alarms.AlarmDefSafeStaticPoint;
import com.lordalio.alarms.AlarmDefSafeStaticPointAbs;
import com.lordalio.alarms.AlarmEvaluator;
import com.lordalio.alarms.AlarmNotice;
import com.lordalio.alarms.AlarmNoticeAbs;
import com.lordalio.alarms.mgmt.AlarmManager;
import com.lordalio.data.plants.CommonPlantManager;
import com.lordalio.data.repo.AssetCategoryRepo;
import com.lordalio.data.repo.AssetClassRepo;
import com.lordalio.data.sensormodel.capability.CommonSMDynCapabilityManager;
import com.lordalio.data.sensormodel.capability.CommonSMStaticCapabilityManager;
import com.lordalio.data.sensormodel.capability.calcconstant.CommonSMDynCapCalcConstantManager;
import com.lordalio.data.sensormodel.capability.calcconstant.CommonSMStaticCapCalcConstantManager;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.license.License;
import com.lordalio.license.LicenseType;
import com.lordalio.readings.MeasureDateTimeObj;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.readings.ReadingSpectrum;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.readings.sdt.SDT340ReadingHandler;
import com.lordalio.survey.InspectionRouteSurvey;
import com.lordalio.survey.InspectionRouteSurveyAssetReadable;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.auth.Crypt;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sys.data.db.readings.ReadingLoader;
import com.lordalio.sys.data.db.readings.SpectrumLoader;
import com.lordalio.sys.data.db.readings.WaveFormLoader;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.Asset;
import com.lordalio.sysitems.asset.Asset2AssetGroup;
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
import com.lordalio.sysitems.asset.AssetSensorModelDynCalcConstantAbs;
import com.lordalio.sysitems.asset.AssetSensorModelDynParam;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCapability;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstantAbs;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCapability;
import com.lordalio.sysitems.asset.AssetType;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearing;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearingAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBoolean;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBooleanAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDouble;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDoubleAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloat;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloatAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueInt;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueIntAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpc;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpcAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicity;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicityAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueText;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueTextAbs;
import com.lordalio.sysitems.asset.attribute.AssetClassAttrAbs;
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
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSetDet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamicCalcConstant;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamicCalcConstantAbs;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStaticCalcConstant;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStaticCalcConstantAbs;
import com.lordalio.sysitems.basic.BaseSysItem;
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
import com.lordalio.sysitems.customer.data.utils.AssetGroupTreeUtils;
import com.lordalio.sysitems.customer.data.utils.AssetUtils;
import com.lordalio.sysitems.customer.data.utils.AttrUtils;
import com.lordalio.sysitems.customer.data.utils.ChartUtils;
import com.lordalio.sysitems.customer.data.utils.LocationTreeUtils;
import com.lordalio.sysitems.measurement.Magnitude;
import com.lordalio.sysitems.measurement.SystemUnit;
import com.lordalio.sysitems.measurement.Unit;
import com.lordalio.sysitems.sys.ClusterMember;
import com.lordalio.sysitems.sys.types.DataPoint;
import com.lordalio.sysitems.types.PeriodicityType;
import com.lordalio.sysitems.types.Technique;
import com.lordalio.sysitems.types.TypeAssetState;
import com.lordalio.sysitems.types.TypeCalcConstant;
import com.lordalio.sysitems.types.TypeDetection;
import com.lordalio.sysitems.types.TypeFrequency;
import com.lordalio.sysitems.types.TypeWindowFreq;
import com.lordalio.sysitems.user.UserWorkspace;
import com.lordalio.sysitems.user.UserWorkspaceWidget;
import com.lordalio.sysitems.utils.AssetNameComparator;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Constants.AssetItemType;
import com.lordalio.sysitems.utils.Constants.TypeTreeNode;
import com.lordalio.sysitems.utils.DateUtils;
import com.lordalio.sysitems.utils.ReadingMeasureDateTimeObjComparator;
import com.lordalio.sysitems.utils.UnitConverter;
import com.lordalio.sysitems.utils.Utils;
import com.lordalio.user.management.Action;
import com.lordalio.user.management.Controller;
import com.lordalio.user.management.Group;
import com.lordalio.user.management.Permission;
import com.lordalio.user.management.UserManagementManager;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.naming.NamingException;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Customer data manager: it holds the per-customer data container and
 * repositories, and offers lookups and JSON views over the customer's catalogue data
 * (users, units, locations, types and asset groups).
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

  private static Logger logger = Logger.getLogger(CustomerDataManager.class);

  /**
   * Keep this value unchanged so instances serialized earlier can still be read.
   */
  private static final long serialVersionUID = -7282514785721070306L;

  private CustomerDataContainer customerDataContainer;

  private CustomerDBManager customerDBManager;

  /** the customer */
  private Customer customer;

  private AssetCategoryRepo assetCategoryRepo;
  private AssetClassRepo assetClassRepo;
  private CommonPlantManager plantManager;
  private CommonSMStaticCapCalcConstantManager sensorModelStaticCalcConstantManager;
  private CommonSMStaticCapabilityManager sensorModelStaticCapabilityManager;
  private CommonSMDynCapCalcConstantManager sensorModelDynCalcConstantManager;
  private CommonSMDynCapabilityManager sensorModelDynCapabilityManager;

  private SDT340ReadingHandler sdt340handler;

  /**
   * Transient, so a deserialized instance reports false here until initRepos runs again. The
   * repository and manager fields are serialized, but this flag is not.
   */
  transient boolean initialized = false;

  /**
   * The item id is the customer id. Only the data container and DB manager are created here;
   * repositories and managers stay null until initRepos or the setters run, apart from the plant
   * manager.
   */
  public CustomerDataManager(Customer customer) {
    super(customer.getId());
    this.customer = customer;
    this.customerDataContainer = new CustomerDataContainer(customer);
    this.customerDBManager = new CustomerDBManager(customer);
  }

  /**
   * Builds the repositories, managers and readings handler. Most of them receive this instance, so
   * it must run after the constructor has created the data container and DB manager. Calling it
   * again replaces every repository and manager with a new one.
   */
  public void initRepos() {
    logger.info("BEGIN initRepos");
    // create common manager repositories
    this.setAssetCategoryRepo(new AssetCategoryRepo(customer, this.customerDataContainer));
    // The two asset repositories take the customer and the data container directly. The managers
    // below take this manager instead.
    this.setAssetClassRepo(new AssetClassRepo(customer, this.customerDataContainer));
    this.setPlantManager(new CommonPlantManager(this));

    this.setSensorModelStaticCalcConstantManager(new CommonSMStaticCapCalcConstantManager(this));
    this.setSensorModelStaticCapabilityManager(new CommonSMStaticCapabilityManager(this));

    this.setSensorModelDynCalcConstantManager(new CommonSMDynCapCalcConstantManager(this));
    this.setSensorModelDynCapabilityManager(new CommonSMDynCapabilityManager(this));

    // create readings handler
    this.sdt340handler = new SDT340ReadingHandler(this);

    // Set only after every repository, manager and the readings handler exist. If any constructor
    // throws partway, isInitialized stays false.
    this.initialized = true;
    logger.info("END initRepos");
  }

  public boolean isInitialized() {
    return initialized;
  }

  public void setAssetCategoryRepo(AssetCategoryRepo repo) {
    this.assetCategoryRepo = repo;
  }

  public AssetCategoryRepo getAssetCategoryRepo() {
    return assetCategoryRepo;
  }

  public void setAssetClassRepo(AssetClassRepo repo) {
    this.assetClassRepo = repo;
  }

  public AssetClassRepo getAssetClassRepo() {
    return assetClassRepo;
  }

  /**
   * Return the plant manager
   *
   */
  public CommonPlantManager getPlantManager() {
    // Created on demand, so plant lookups work even before initRepos. The other repository and
    // manager getters return null until they are set.
    if (this.plantManager == null) {
      this.plantManager = new CommonPlantManager(this);
    }
    return this.plantManager;
  }

  /**
   * Set the plant manager
   *
   */
  public void setPlantManager(CommonPlantManager plantManager) {
    this.plantManager = plantManager;
  }

  public CommonSMDynCapCalcConstantManager getSensorModelDynCalcConstantManager() {
    return sensorModelDynCalcConstantManager;
  }

  public void setSensorModelDynCalcConstantManager(
      CommonSMDynCapCalcConstantManager sensorModelDynCapCalcConstantManager) {
    this.sensorModelDynCalcConstantManager = sensorModelDynCapCalcConstantManager;
  }

  public CommonSMStaticCapCalcConstantManager getSensorModelStaticCalcConstantManager() {
    return sensorModelStaticCalcConstantManager;
  }

  public void setSensorModelStaticCalcConstantManager(
      CommonSMStaticCapCalcConstantManager sensorModelStaticCapCalcConstantManager) {
    this.sensorModelStaticCalcConstantManager = sensorModelStaticCapCalcConstantManager;
  }

  public CommonSMStaticCapabilityManager getSensorModelStaticCapabilityManager() {
    return sensorModelStaticCapabilityManager;
  }

  public void setSensorModelStaticCapabilityManager(
      CommonSMStaticCapabilityManager sensorModelStaticCapabilityManager) {
    this.sensorModelStaticCapabilityManager = sensorModelStaticCapabilityManager;
  }

  public CommonSMDynCapabilityManager getSensorModelDynCapabilityManager() {
    return sensorModelDynCapabilityManager;
  }

  public void setSensorModelDynCapabilityManager(
      CommonSMDynCapabilityManager sensorModelDynCapabilityManager) {
    this.sensorModelDynCapabilityManager = sensorModelDynCapabilityManager;
  }

  public CustomerDataContainer getCustomerDataContainer() {
    return this.customerDataContainer;
  }

  public CustomerDBManager getCustomerDBManager() {
    return this.customerDBManager;
  }

  /**
   * Returns -1 when the connection test fails; otherwise it returns whatever doLoad gives back.
   * Memory is evicted only after a full load, and alarms are propagated only when readings were
   * loaded. Alarms run after the eviction, so they read the container as it stands after it.
   */
  public long loadDataContainer() {
    boolean connOk = this.customerDBManager.tryConnection();
    if (connOk) {
      long lastLoad = this.customerDBManager.doLoad();
      if (this.customerDBManager.isLoaded()) {
        this.customerDataContainer.evictMemory();
      }
      if (this.customerDBManager.isReadingsLoaded()) {
        propagateAlarms();
      }
      return lastLoad;
    }
    return -1;
  }

  /**
   * Collects the ids of active assets that have an alarm state and hands them to the customer's
   * alarm manager. The set keeps each asset id once. It is passed on even when it is empty.
   */
  private void propagateAlarms() {
    Map<Integer, AssetReadable> assetId2assetReadable =
        this.getCustomerDataContainer().getAssetReadableMap();

    Set<Integer> assetsToEval = new HashSet<Integer>();
    for (AssetReadable ar : assetId2assetReadable.values()) {
      if (ar.isActive() && ar.getAlarmState() != null) {
        assetsToEval.add(ar.getAssetId());
      }
    }

    AlarmManager alarmManager = this.customer.getAlarmManager();
    alarmManager.propagateAlarmStates(assetsToEval);
  }

  /**
   * Counts the entries of the float array map, not the elements inside any array.
   */
  public int getSizeFloatArrays() {
    return this.customerDataContainer.getFloatArraysMap().size();
  }

  /**
   * The argument is a map key, not a position. It returns null when there is no entry under that
   * key.
   */
  public List<Float> getFloatArray(int i) {
    return this.customerDataContainer.getFloatArraysMap().get(i);
  }

  /*************************************************************************************
   * UserWorkspaceWidget
   *************************************************************************************/

  public UserWorkspaceWidget getUserWorkspaceWidgetById(int userWorkspaceWidgetId) {
    return this.customerDataContainer.getUserWorkspaceWidgetMap().get(userWorkspaceWidgetId);
  }

  /*************************************************************************************
   * User
   *************************************************************************************/

  public JSONArray getUsersJSon() {
    // Users come sorted by their natural order, as built by getUserList.
    List<User> users = this.getUserList();

    JSONArray array = new JSONArray();
    for (User p : users) {
      array.add(p.toJson());
    }
    return array;

  }

  public JSONArray getUsersByPlantIdJSon(int plantId) {
    List<User> users = new ArrayList<User>();

    // With exactly one plant, every user of the customer is returned and plantId is ignored. With
    // zero or several plants, only the users listed on that plant are returned. Those users are
    // sorted by their natural order.
    if (getPlantManager().listAll().size() != 1) {
      Plant plant = this.getPlantManager().find(plantId);
      for (Integer userId : plant.getUserIdList()) {
        User u = this.getUserById(userId);
        users.add(u);
      }
      Collections.sort(users);
    } else {
      users = this.getUserList();
    }

    JSONArray array = new JSONArray();
    for (User p : users) {
      array.add(p.toJson());
    }
    return array;

  }

  public List<User> getUserList() {
    // Copies the map values into a new list, so sorting never reorders the map.
    Map<Integer, User> id2UserMap = this.customerDataContainer.getUserMap();
    List<User> users = new ArrayList<User>();
    for (User p : id2UserMap.values()) {
      users.add(p);
    }
    Collections.sort(users);
    return users;
  }

  /**
   * Return the user searched by userId
   *
   */
  public User getUserById(int userId) {
    return this.customerDataContainer.getUserMap().get(userId);
  }

  public long getLastLoad() {
    return this.customerDBManager.getLastLoad();
  }

  public Map<Integer, ArrayList<Float>> getFloatArraysMap() {
    return customerDataContainer.getFloatArraysMap();
  }

  /*************************************************************************************
   * Countries
   *************************************************************************************/

  public JSONArray getCountriesJson() {
    List<Country> list = getCountryList();
    JSONArray array = new JSONArray();
    for (Country item : list) {
      array.add(item.toJson());
    }
    return array;
  }

  public List<Country> getCountryList() {
    Map<String, Country> id2Map = this.customerDataContainer.getCountryMap();
    List<Country> array = new ArrayList<>();
    for (Country item : id2Map.values()) {
      array.add(item);
    }
    Collections.sort(array);
    return array;
  }

  /*************************************************************************************
   * Currencies
   *************************************************************************************/

  public String getCurrencies() {
    // The String variants return the JSON array views rendered to text.
    return getCurrenciesJSon().toString();
  }

  public JSONArray getCurrenciesJSon() {
    List<Currency> list = getCurrencyList();
    JSONArray array = new JSONArray();
    for (Currency item : list) {
      array.add(item.toJson());
    }
    return array;
  }

  public List<Currency> getCurrencyList() {
    Map<String, Currency> id2Map = this.customerDataContainer.getCurrencyMap();
    List<Currency> array = new ArrayList<>();
    for (Currency item : id2Map.values()) {
      array.add(item);
    }
    Collections.sort(array);
    return array;
  }

  /*************************************************************************************
   * Languages
   *************************************************************************************/

  public String getLanguages() {
    List<Language> list = getLanguageList();
    JSONArray array = new JSONArray();
    for (Language item : list) {
      array.add(item.toJson());
    }
    return array.toString();
  }

  public List<Language> getLanguageList() {
    Map<String, Language> id2Map = this.customerDataContainer.getLanguageMap();
    List<Language> array = new ArrayList<>();
    for (Language item : id2Map.values()) {
      array.add(item);
    }
    Collections.sort(array);
    return array;
  }

  /*************************************************************************************
   * Time Zones
   *************************************************************************************/

  public String getTimeZones() {
    List<TimeZone> list = getTimeZoneList();
    JSONArray array = new JSONArray();
    for (TimeZone item : list) {
      array.add(item.toJson());
    }
    return array.toString();
  }

  public List<TimeZone> getTimeZoneList() {
    Map<String, TimeZone> id2Map = this.customerDataContainer.getTimeZoneMap();
    List<TimeZone> array = new ArrayList<>();
    for (TimeZone item : id2Map.values()) {
      array.add(item);
    }
    Collections.sort(array);
    return array;
  }

  /*************************************************************************************
   * Periodicity Type
   *************************************************************************************/

  public String getPeriodicityTypes() {
    return getPeriodicityTypesJson().toString();
  }

  public JSONArray getPeriodicityTypesJson() {
    List<PeriodicityType> list = getPeriodicityTypeList();
    JSONArray array = new JSONArray();
    for (PeriodicityType item : list) {
      // Periodicity types need the technique map to render their JSON.
      array.add(item.toJson(this.customerDataContainer.getTechniqueMap()));
    }
    return array;
  }

  public List<PeriodicityType> getPeriodicityTypeList() {
    Map<Integer, PeriodicityType> id2Map = this.customerDataContainer.getPeriodicityTypeMap();
    List<PeriodicityType> array = new ArrayList<>();
    for (PeriodicityType item : id2Map.values()) {
      array.add(item);
    }
    Collections.sort(array);
    return array;
  }

  /*************************************************************************************
   * Technique
   *************************************************************************************/

  public String getTechniques() {
    return getTechniquesJson().toString();
  }

  public JSONArray getTechniquesJson() {
    List<Technique> list = getTechniqueList();
    JSONArray array = new JSONArray();
    for (Technique item : list) {
      array.add(item.toJson());
    }
    return array;
  }

  public List<Technique> getTechniqueList() {
    Map<Integer, Technique> id2Map = this.customerDataContainer.getTechniqueMap();
    List<Technique> array = new ArrayList<>();
    for (Technique item : id2Map.values()) {
      array.add(item);
    }
    Collections.sort(array);
    return array;
  }

  /*************************************************************************************
   * TypeAssetState
   *************************************************************************************/

  public String getTypeAssetStates() {
    List<TypeAssetState> list = getTypeAssetStateList();
    JSONArray array = new JSONArray();
    for (TypeAssetState item : list) {
      array.add(item.toJson());
    }
    return array.toString();
  }

  public List<TypeAssetState> getTypeAssetStateList() {
    Map<Integer, TypeAssetState> id2Map = this.customerDataContainer.getTypeAssetStateMap();
    List<TypeAssetState> array = new ArrayList<>();
    for (TypeAssetState item : id2Map.values()) {
      array.add(item);
    }
    Collections.sort(array);
    return array;
  }

  /*************************************************************************************
   * TypeDetection
   *************************************************************************************/

  public String getTypeDetections() {
    return getTypeDetectionsJson().toString();
  }

  public JSONArray getTypeDetectionsJson() {
    List<TypeDetection> list = getTypeDetectionList();
    JSONArray array = new JSONArray();
    for (TypeDetection item : list) {
      array.add(item.toJson());
    }
    return array;
  }

  public List<TypeDetection> getTypeDetectionList() {
    Map<Integer, TypeDetection> id2Map = this.customerDataContainer.getTypeDetectionMap();
    List<TypeDetection> array = new ArrayList<>();
    for (TypeDetection item : id2Map.values()) {
      array.add(item);
    }
    Collections.sort(array);
    return array;
  }

  /*************************************************************************************
   * TypeCalcConstant
   *************************************************************************************/

  public JSONArray getTypeCalcConstantsJSon() {
    List<TypeCalcConstant> list = getTypeCalcConstantList();
    JSONArray array = new JSONArray();
    for (TypeCalcConstant item : list) {
      array.add(item.toJson());
    }
    return array;
  }

  public String getTypeCalcConstants() {
    return getTypeCalcConstantsJSon().toString();
  }

  /**
   * Not sorted; the order follows the map's iteration order.
   */
  public List<TypeCalcConstant> getTypeCalcConstantList() {
    Map<Integer, TypeCalcConstant> id2Map = this.customerDataContainer.getTypeCalcConstantMap();
    List<TypeCalcConstant> array = new ArrayList<>();
    for (TypeCalcConstant item : id2Map.values()) {
      array.add(item);
    }
    return array;
  }

  public TypeCalcConstant getTypeCalcConstantById(int typeCalcConstantId) {
    Map<Integer, TypeCalcConstant> id2Map = this.customerDataContainer.getTypeCalcConstantMap();
    return id2Map.get(typeCalcConstantId);
  }

  /*************************************************************************************
   * Frequency
   *************************************************************************************/

  public JSONArray getTypeFrequenciesJSon() {
    List<TypeFrequency> list = getTypeFrequencyList();
    JSONArray array = new JSONArray();
    for (TypeFrequency item : list) {
      array.add(item.toJson());
    }
    return array;
  }

  public String getTypeFrequencies() {
    return getTypeFrequenciesJSon().toString();
  }

  /**
   * Not sorted; the order follows the map's iteration order.
   */
  public List<TypeFrequency> getTypeFrequencyList() {
    Map<Integer, TypeFrequency> id2Map = this.customerDataContainer.getTypeFrequencyMap();
    List<TypeFrequency> array = new ArrayList<>();
    for (TypeFrequency item : id2Map.values()) {
      array.add(item);
    }
    return array;
  }

  /*************************************************************************************
   * WindowFreq
   *************************************************************************************/

  public String getTypeWindowFreqs() {
    List<TypeWindowFreq> list = getTypeWindowFreqList();
    JSONArray array = new JSONArray();
    for (TypeWindowFreq item : list) {
      array.add(item.toJson());
    }
    return array.toString();
  }

  public List<TypeWindowFreq> getTypeWindowFreqList() {
    Map<Integer, TypeWindowFreq> id2Map = this.customerDataContainer.getTypeWindowFreqMap();
    List<TypeWindowFreq> array = new ArrayList<>();
    for (TypeWindowFreq item : id2Map.values()) {
      array.add(item);
    }
    Collections.sort(array);
    return array;
  }

  /*************************************************************************************
   * Units
   *************************************************************************************/

  public String getUnits() {
    return getUnitsJson().toString();
  }

  public JSONArray getUnitsJson() {
    List<Unit> list = getUnitList();
    JSONArray array = new JSONArray();
    for (Unit item : list) {
      array.add(item.toJson());
    }
    return array;
  }

  public JSONArray getUnitListJson() {
    List<Unit> list = getUnitList();
    JSONArray array = new JSONArray();
    for (Unit item : list) {
      // The magnitude is resolved per unit, including the synthetic "Unknown" unit. The lookup
      // yields null when the magnitude id is not in the map.
      Magnitude m = getMagnitudeById(item.getMagnitude());
      array.add(item.toJson(m));
    }
    return array;
  }

  public JSONArray getUnitListByMagnitudeJson(int magnitude) {
    List<Unit> list = getUnitList();
    JSONArray array = new JSONArray();
    for (Unit item : list) {
      // Compares the unit's magnitude id with the argument. Units of any other magnitude are left
      // out, and an empty array comes back when none match.
      if (item.getMagnitude() == magnitude) {
        array.add(item.toJson());
      }
    }
    return array;
  }

  public List<Unit> getUnitList() {
    // Every call adds a fresh "Unknown" unit to the list. It is never put in the unit map, so
    // getUnitById cannot return it. It shows up in every list and JSON view built from
    // getUnitList.
    Unit unitUnk = new Unit(customerId, 0, 0, "Unknown", "", 0.0, 0.0, 0.0, 0.0, 0.0);
    Map<Integer, Unit> id2Map = this.customerDataContainer.getUnitMap();
    List<Unit> array = new ArrayList<>();
    for (Unit item : id2Map.values()) {
      array.add(item);
    }
    array.add(unitUnk);
    Collections.sort(array);
    return array;
  }

  public Unit getUnitById(int unitId) {
    return this.customerDataContainer.getUnitMap().get(unitId);
  }

  /*************************************************************************************
   * TypeDetection
   *************************************************************************************/

  public TypeDetection getTypeDetectionById(int typeId) {
    return this.customerDataContainer.getTypeDetectionMap().get(typeId);
  }

  /*************************************************************************************
   * Magnitudes
   *************************************************************************************/

  public JSONArray getMagnitudesJson() {
    List<Magnitude> list = getMagnitudeList();
    JSONArray array = new JSONArray();
    for (Magnitude item : list) {
      array.add(item.toJson());
    }
    return array;
  }

  public List<Magnitude> getMagnitudeList() {
    Map<Integer, Magnitude> id2Map = this.customerDataContainer.getMagnitudeMap();
    List<Magnitude> array = new ArrayList<>();
    for (Magnitude item : id2Map.values()) {
      array.add(item);
    }
    Collections.sort(array);
    return array;
  }

  public Magnitude getMagnitudeById(int magnitudeId) {
    return this.customerDataContainer.getMagnitudeMap().get(magnitudeId);
  }

  /*************************************************************************************
   * SystemUnits
   *************************************************************************************/

  public String getSystemUnit() {
    List<SystemUnit> list = getSystemUnitList();
    JSONArray array = new JSONArray();
    for (SystemUnit item : list) {
      JSONObject obj = item.toJson();
      // The magnitude and unit go in as their toJson output; an id with no entry in the map throws
      // NullPointerException.
      obj.put("magnitudeObj", this.getMagnitudeById(item.getMagnitude()).toJson());
      obj.put("unitObj", this.getUnitById(item.getUnit()).toJson());
      array.add(obj);
    }
    return array.toString();
  }

  /**
   * Not sorted; the order follows the map's iteration order.
   */
  public List<SystemUnit> getSystemUnitList() {
    Map<Integer, SystemUnit> id2Map = this.customerDataContainer.getSystemUnitMap();
    List<SystemUnit> array = new ArrayList<>();
    for (SystemUnit item : id2Map.values()) {
      array.add(item);
    }
    return array;
  }

  /*************************************************************************************
   * Location
   *************************************************************************************/

  /**
   * Return the location tree
   *
   */
  public JSONArray getLocationTreeJSON() {
    // Plant roots come from the plant manager, in its list order. Each plant holds its active
    // top-level locations, sorted, under the key "childs". Deeper levels are built by
    // LocationTreeUtils from the data container.
    List<Plant> plants = this.getPlantManager().listAll();
    JSONArray tree = new JSONArray();
    Map<Integer, Location> id2Location = this.customerDataContainer.getLocationMap();
    for (Plant p : plants) {
      List<Location> plantLocations = new ArrayList<>();
      for (Integer locId : p.getLocationIdList()) {
        Location loc = id2Location.get(locId);
        // Every id on a plant's location list is looked up in the location map. Inactive locations
        // are dropped together with their whole subtree.
        if (!loc.isActive()) {
          continue;
        }
        plantLocations.add(loc);
      }
      Collections.sort(plantLocations);
      // see the first plant location level

      JSONObject plantObj = p.toJson();
      JSONArray plantLocationsArray = new JSONArray();
      for (Location loc : plantLocations) {
        JSONObject locationObj = LocationTreeUtils.getLocationTree(loc, this.customerDataContainer);
        plantLocationsArray.add(locationObj);
      }
      plantObj.put("childs", plantLocationsArray);
      tree.add(plantObj);
    }

    return tree;
  }

  public String getFullLocationTree() {
    return getFullLocationTreeJSON().toString();
  }

  /**
   * Builds the same output as getLocationTreeJSON. A change to the tree shape has to be made in
   * both.
   */
  public JSONArray getFullLocationTreeJSON() {
    List<Plant> plants = this.getPlantManager().listAll();
    JSONArray tree = new JSONArray();
    Map<Integer, Location> id2Location = this.customerDataContainer.getLocationMap();
    for (Plant p : plants) {
      List<Location> plantLocations = new ArrayList<>();
      for (Integer locId : p.getLocationIdList()) {
        Location loc = id2Location.get(locId);
        if (!loc.isActive()) {
          continue;
        }
        plantLocations.add(loc);
      }
      Collections.sort(plantLocations);
      // see the first plant location level

      JSONObject plantObj = p.toJson();
      JSONArray plantLocationsArray = new JSONArray();
      for (Location loc : plantLocations) {
        JSONObject locationObj = LocationTreeUtils.getLocationTree(loc, this.customerDataContainer);
        plantLocationsArray.add(locationObj);
      }
      plantObj.put("childs", plantLocationsArray);
      tree.add(plantObj);
    }

    return tree;
  }

  public String getLocations() {
    return getLocationListJson().toString();
  }

  public List<Location> getLocationList() {

    List<Location> array = new ArrayList<>(this.customerDataContainer.getLocationMap().values());
    Collections.sort(array);

    // Sorts first and then filters; the filter keeps the sorted order. The result is a new list,
    // so callers may sort or change it without touching the map.
    return array.stream().filter(loc -> loc.isActive()).collect(Collectors.toList());
  }

  public JSONArray getLocationListJson() {
    List<Location> array = getLocationList();
    // The list arrives already sorted, so this second sort leaves the order unchanged.
    Collections.sort(array);
    JSONArray arrayJSon = new JSONArray();
    for (Location loc : array) {
      // Each location's JSON is given the plant and location maps to resolve its references.
      arrayJSon.add(loc.toJson(this.getPlantManager().getMap(),
          this.customerDataContainer.getLocationMap()));
    }
    return arrayJSon;
  }

  public Location getLocationById(int locationId) {
    return this.customerDataContainer.getLocationMap().get(locationId);
  }

  /*************************************************************************************
   * AssetGroup
   *************************************************************************************/

  public String getAssetGroups() {
    return getAssetGroupsJson().toString();
  }

  public JSONArray getAssetGroupsJson() {
    List<AssetGroup> list = getAssetGroupList();
    JSONArray array = new JSONArray();
    for (AssetGroup item : list) {
      array.add(item.toJson());
    }
    return array;
  }

  public List<AssetGroup> getAssetGroupList() {
    // A new list is built from the map values, so sorting it leaves the map untouched.
    List<AssetGroup> array = new ArrayList<>(this.customerDataContainer.getAssetGroupMap().values());
    Collections.sort(array);
    return array;
  }

  public AssetGroup getAssetGroupById(int assetGroupId) {
    return this.customerDataContainer.getAssetGroupMap().get(assetGroupId);
  }

    /**
     * Read-only views over customerDataContainer and assetCategoryRepo. Almost every method
     * dereferences one of them, so both must be set before any call. Each list method builds a new
     * ArrayList from map values, so sorting it never reorders or alters the maps.
     */

    // Asset Categories
    public JSONArray getAssetCategoriesJson() {
        final Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        final JSONArray array = new JSONArray();
        for (final AssetCategory item : getAssetCategoryRepo().listAll()) {
            // Categories are read through getAssetCategoryRepo() here, while the other methods use
            // the field directly.
            array.add(item.toJson(assetClassMap));
        }
        return array;
    }

    public AssetCategory getAssetCategoryById(int assetCategoryId) {
        return assetCategoryRepo.fetch(assetCategoryId);
    }

    public String getAssetGroupTree() {
        return this.getAssetGroupTreeJson().toString();
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetGroupTreeJson() {
        final JSONArray tree = new JSONArray();
        final Map<Integer, AssetGroup> id2AssetGroup = customerDataContainer.getAssetGroupMap();
        // Only first-level groups are sorted here. The nested levels are built from the full id
        // map for each root.
        final List<AssetGroup> firstLevel = AssetGroupTreeUtils.getFirstLevel(id2AssetGroup);
        Collections.sort(firstLevel);
        for (final AssetGroup ag : firstLevel) {
            final JSONObject aObj = AssetGroupTreeUtils.getAssetGroupTree(ag, id2AssetGroup);
            tree.add(aObj);
        }
        return tree;
    }

    // Asset Classes
    @SuppressWarnings("unchecked")
    public String getAssetClasses() {
        return this.getAssetClassesJSon().toString();
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetClassesJSon() {
        final List<AssetClass> list = getAssetClassList();
        final JSONArray array = new JSONArray();
        for (final AssetClass item : list) {
            // Categories come from the repository, while types and every attribute map come from
            // the container. The same eleven maps are passed for every class.
            array.add(item.toJson(this.assetCategoryRepo.getMap(),
                    customerDataContainer.getAssetTypeMap(),
                    customerDataContainer.getAssetClassBearingAttrMap(),
                    customerDataContainer.getAssetClassBooleanAttrMap(),
                    customerDataContainer.getAssetClassDoubleAttrMap(),
                    customerDataContainer.getAssetClassFloatAttrMap(),
                    customerDataContainer.getAssetClassIntAttrMap(),
                    customerDataContainer.getAssetClassOpcAttrMap(),
                    customerDataContainer.getAssetClassOpcAttrDetMap(),
                    customerDataContainer.getAssetClassPeriodicityAttrMap(),
                    customerDataContainer.getAssetClassTextAttrMap()));
        }
        return array;
    }

    public JSONArray getAssetClassesByCategoryIdJSon(final int assetCategoryId) {
        final JSONArray array = new JSONArray();
        final AssetCategory category = this.assetCategoryRepo.fetch(assetCategoryId);
        // An unknown category gives an empty array, not null.
        if (category == null) { return array; }
        final List<AssetClass> list = new ArrayList<AssetClass>();
        // Every class id listed in the category must exist in the container's class map. A missing
        // id adds null to the list, and the toJson call below then throws NullPointerException.
        for (final Integer classId : category.getAssetClassIdList()) {
            list.add(this.getAssetClassById(classId));
        }

        for (final AssetClass item : list) {
            array.add(item.toJson(this.assetCategoryRepo.getMap(),
                    customerDataContainer.getAssetTypeMap(),
                    customerDataContainer.getAssetClassBearingAttrMap(),
                    customerDataContainer.getAssetClassBooleanAttrMap(),
                    customerDataContainer.getAssetClassDoubleAttrMap(),
                    customerDataContainer.getAssetClassFloatAttrMap(),
                    customerDataContainer.getAssetClassIntAttrMap(),
                    customerDataContainer.getAssetClassOpcAttrMap(),
                    customerDataContainer.getAssetClassOpcAttrDetMap(),
                    customerDataContainer.getAssetClassPeriodicityAttrMap(),
                    customerDataContainer.getAssetClassTextAttrMap()));
        }

        return array;
    }

    public List<AssetClass> getAssetClassList() {
        final List<AssetClass> array = new ArrayList<AssetClass>();
        array.addAll(customerDataContainer.getAssetClassMap().values());
        // Natural ordering of AssetClass. getAssetClassTree and getAssetClassesJSon depend on it
        // for their output order.
        Collections.sort(array);
        return array;
    }

    public AssetClass getAssetClassById(int assetClassId) {
        // Returns null for an unknown id.
        return customerDataContainer.getAssetClassMap().get(assetClassId);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetClassTree() {
        final JSONArray tree = new JSONArray();
        final Map<Integer, AssetClass> id2AssetClass = customerDataContainer.getAssetClassMap();
        final List<AssetClass> assetClasses = new ArrayList<AssetClass>();
        assetClasses.addAll(id2AssetClass.values());
        Collections.sort(assetClasses);

        for (final AssetClass ac : assetClasses) {
            // The class's own JSON is extended with one array per kind of id list. Each array is
            // resolved through the matching container map.
            final JSONObject aObj = ac.toJson();
            // Asset Type List
            aObj.put("assetTypeList", AssetUtils.integerAssetTypeListToJson(ac.getAssetTypesIdList(),
                    customerDataContainer.getAssetTypeMap()));
            // Bearing Attr List
            aObj.put("bearingAttrList", AttrUtils.integerBearingAttrListToJson(ac.getBearingAttrIdList(),
                    customerDataContainer.getAssetClassBearingAttrMap()));
            // Boolean Attr List
            aObj.put("booleanAttrList", AttrUtils.integerBooleanAttrListToJson(ac.getBooleanAttrIdList(),
                    customerDataContainer.getAssetClassBooleanAttrMap()));
            // Double Attr List
            aObj.put("doubleAttrList", AttrUtils.integerDoubleAttrListToJson(ac.getDoubleAttrIdList(),
                    customerDataContainer.getAssetClassDoubleAttrMap()));
            // Float Attr List
            aObj.put("floatAttrList", AttrUtils.integerFloatAttrListToJson(ac.getFloatAttrIdList(),
                    customerDataContainer.getAssetClassFloatAttrMap()));
            // Int Attr List
            aObj.put("intAttrList", AttrUtils.integerIntAttrListToJson(ac.getIntAttrIdList(),
                    customerDataContainer.getAssetClassIntAttrMap()));
            // Opc Attr List
            aObj.put("opcAttrList", AttrUtils.integerOpcAttrListToJson(ac.getOpcAttrIdList(),
                    customerDataContainer.getAssetClassOpcAttrMap(), customerDataContainer.getAssetClassOpcAttrDetMap()));
            // Periodicity Attr List
            aObj.put("periodicityAttrList", AttrUtils.integerPeriodicityAttrListToJson(ac.getPeriodicityAttrIdList(),
                    customerDataContainer.getAssetClassPeriodicityAttrMap()));
            // Text Attr List
            aObj.put("textAttrList", AttrUtils.integerTextAttrListToJson(ac.getTextAttrIdList(),
                    customerDataContainer.getAssetClassTextAttrMap()));
            tree.add(aObj);
        }
        return tree;
    }

    // Asset Class Bearing Attr
    public AssetClassBearingAttr getAssetClassBearingAttrById(int id) {
        return customerDataContainer.getAssetClassBearingAttrMap().get(id);
    }

    // Asset Class Boolean Attr
    public AssetClassBooleanAttr getAssetClassBooleanAttrById(int id) {
        return customerDataContainer.getAssetClassBooleanAttrMap().get(id);
    }

    // Asset Class Double Attr
    public AssetClassDoubleAttr getAssetClassDoubleAttrById(int id) {
        return customerDataContainer.getAssetClassDoubleAttrMap().get(id);
    }

    // Asset Class Float Attr
    public AssetClassFloatAttr getAssetClassFloatAttrById(int id) {
        return customerDataContainer.getAssetClassFloatAttrMap().get(id);
    }

    // Asset Class Int Attr
    public AssetClassIntAttr getAssetClassIntAttrById(int id) {
        return customerDataContainer.getAssetClassIntAttrMap().get(id);
    }

    // Asset Class Opc Attr
    public AssetClassOpcAttr getAssetClassOpcAttrById(int id) {
        return customerDataContainer.getAssetClassOpcAttrMap().get(id);
    }

    // Asset Class Periodicity Attr
    public AssetClassPeriodicityAttr getAssetClassPeriodicityAttrById(int id) {
        return customerDataContainer.getAssetClassPeriodicityAttrMap().get(id);
    }

    // Asset Class Text Attr
    public AssetClassTextAttr getAssetClassTextAttrById(int id) {
        return customerDataContainer.getAssetClassTextAttrMap().get(id);
    }

    // Asset Types
    @SuppressWarnings("unchecked")
    public String getAssetTypes() {
        return this.getAssetTypesJson().toString();
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetTypesJson() {
        final Map<Integer, AssetClass> id2AssetClass = customerDataContainer.getAssetClassMap();
        final List<AssetType> list = getAssetTypeList();
        final JSONArray array = new JSONArray();
        for (final AssetType item : list) {
            // The class map is passed so each type's JSON can draw on its class.
            array.add(item.toJson(id2AssetClass));
        }
        return array;
    }

    public List<AssetType> getAssetTypeList() {
        final Map<Integer, AssetType> id2Map = customerDataContainer.getAssetTypeMap();
        final List<AssetType> array = new ArrayList<AssetType>();
        for (final AssetType item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public AssetType getAssetTypeById(int id) {
        return customerDataContainer.getAssetTypeMap().get(id);
    }

    // Asset Manufacturers
    @SuppressWarnings("unchecked")
    public String getAssetManufacturers() {
        return this.getAssetManufacturersJson().toString();
    }

    public JSONArray getAssetManufacturersJson() {
        final List<AssetManufacturer> list = getAssetManufacturerList();
        final JSONArray array = new JSONArray();
        for (final AssetManufacturer item : list) {
            array.add(item.toJson());
        }
        return array;
    }

    public List<AssetManufacturer> getAssetManufacturerList() {
        final Map<Integer, AssetManufacturer> id2Map = customerDataContainer.getAssetManufacturerMap();
        final List<AssetManufacturer> array = new ArrayList<AssetManufacturer>();
        for (final AssetManufacturer item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public AssetManufacturer getAssetManufacturerById(int assetManufacturerId) {
        return customerDataContainer.getAssetManufacturerMap().get(assetManufacturerId);
    }
    // Asset Models

    public String getAssetModels() {
        return this.getAssetModelsJson().toString();
    }

    public JSONArray getAssetModelsJson() {
        final List<AssetModel> list = getAssetModelList();
        final JSONArray array = new JSONArray();
        for (final AssetModel item : list) {
            array.add(item.toJson());
        }
        return array;
    }

    public List<AssetModel> getAssetModelList() {
        final Map<Integer, AssetModel> id2Map = customerDataContainer.getAssetModelMap();
        final List<AssetModel> array = new ArrayList<AssetModel>();
        for (final AssetModel item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public AssetModel getAssetModelById(int assetModelId) {
        return customerDataContainer.getAssetModelMap().get(assetModelId);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetManufacturersTree() {
        final List<AssetManufacturer> list = getAssetManufacturerList();
        final Map<Integer, AssetModel> id2AssetModelMap = customerDataContainer.getAssetModelMap();
        final JSONArray array = new JSONArray();
        for (final AssetManufacturer item : list) {
            final JSONObject oManuf = item.toJson();
            final List<AssetModel> assetModelList = new ArrayList<AssetModel>();
            // Each element is unboxed to int, so a null element throws NullPointerException.
            for (int modelId : item.getAssetModelIdList()) {
                final AssetModel am = id2AssetModelMap.get(modelId);
                // Model ids with no entry in the model map are skipped silently.
                if (am != null) {
                    assetModelList.add(am);
                }
            }
            // Sorting happens after the lookup, so each manufacturer's models come out in natural
            // order whatever the id set's iteration order.
            Collections.sort(assetModelList);
            final JSONArray modelsArray = new JSONArray();
            for (AssetModel am : assetModelList) {
                modelsArray.add(am.toJson());
            }
            oManuf.put("assetModelList", modelsArray);
            array.add(oManuf);
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetReadableJson() {
        final List<AssetReadable> list = getAssetReadableList();
        final JSONArray array = new JSONArray();
        for (final AssetReadable item : list) {
            array.add(item.toJson());
        }
        return array;
    }

    public JSONArray getAssetListJson() {
        // Passes -1, which means "no category filter": all readables and data readers are listed.
        return this.getAssetListJson(-1);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetListJson(int idCategory) {
        List<AssetReadable> assetReadables = this.getAssetReadableList();
        final List<AssetDataReader> assetDataReaders = this.getAssetDataReaderList();
        List<Asset> assets = new ArrayList<Asset>();
        // -1 is the only value that disables the filter. Any other id keeps an asset only when its
        // type and that type's class both resolve and the class's category equals idCategory.
        // Assets with an unknown type or class are dropped.
        if (idCategory != -1) {
            for (AssetReadable ar : assetReadables) {
                AssetType atype = this.getAssetTypeById(ar.getAssetType());
                if (atype != null) {
                    AssetClass ac = this.getAssetClassById(atype.getAssetClassId());
                    if ((ac != null) && (ac.getAssetCategoryId() == idCategory)) {
                        assets.add(ar);
                    }
                }
            }
            // Data readers go through the same type, class and category chain as the readables
            // above.
            for (AssetDataReader ar : assetDataReaders) {
                AssetType atype = this.getAssetTypeById(ar.getAssetType());
                if (atype != null) {
                    AssetClass ac = this.getAssetClassById(atype.getAssetClassId());
                    if ((ac != null) && (ac.getAssetCategoryId() == idCategory)) {
                        assets.add(ar);
                    }
                }
            }
        } else {
            assets.addAll(assetReadables);
            assets.addAll(assetDataReaders);
        }

        // Readables and data readers arrive each sorted in natural order and are simply appended.
        // This name sort gives the merged list its single final order.
        AssetNameComparator.sortAssetByName(assets);
        final Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();
        final Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        final Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
        final Map<Integer, AssetModel> assetModelMap = customerDataContainer.getAssetModelMap();
        final Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
        final Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
        final JSONArray array = new JSONArray();
        for (final Asset asset : assets) {
            JSONObject obj = null;
            AssetType assetTypeObj = assetTypeMap.get(asset.getAssetType());
            AssetClass assetClassObj = null;
            AssetCategory assetCategoryObj = null;
            AssetModel assetModelObj = null;
            AssetManufacturer assetManufacturerObj = null;

            // Each lookup runs only when the previous one resolved. Whatever is not found stays
            // null and is passed as null to toJSONAsset. For example, the model is looked up only
            // once the category was found, so an asset whose class has an unknown category gets no
            // model or manufacturer.
            if (assetTypeObj != null) {
                assetClassObj = assetClassMap.get(assetTypeObj.getAssetClassId());
                if (assetClassObj != null) {
                    // The category comes from the repository, not the container, unlike every
                    // other lookup in this loop.
                    assetCategoryObj = this.assetCategoryRepo.fetch(assetClassObj.getAssetCategoryId());
                    if ((assetCategoryObj != null) && (assetModelMap != null)) {
                        assetModelObj = assetModelMap.get(asset.getAssetModel());
                        if ((assetModelObj != null) && (assetManufacturerMap != null)) {
                            assetManufacturerObj = assetManufacturerMap.get(assetModelObj.getAssetManufacturer());
                        }
                    }
                }
            }
            obj = asset.toJSONAsset(assetTypeObj, assetClassObj, assetCategoryObj, assetManufacturerObj, assetModelObj);
            // Only READABLE items are cast to AssetReadable below, so every asset of that item
            // type must be an AssetReadable. Every other item type gets an empty parentName.
            if (asset.getAssetItemType() == Constants.AssetItemType.READABLE) {
                // A non-zero parent takes precedence, and location is then ignored. If the parent
                // id is missing from the readable map, no parentName key is written at all.
                if ((asset.getParent() != 0) && (assetReadableMap != null)) {
                    final AssetReadable parentAsset = assetReadableMap.get(asset.getParent());
                    if (parentAsset != null) {
                        obj.put("parentName", parentAsset.getName());
                    }
                } else if ((((AssetReadable) asset).getLocation() != 0) && (locationMap != null)) {
                    // The location id is written even when it has no entry in locationMap. In that
                    // case only parentName is left out.
                    obj.put("location", ((AssetReadable) asset).getLocation());
                    Location loc = locationMap.get(((AssetReadable) asset).getLocation());
                    if (loc != null) {
                        obj.put("parentName", loc.getName());
                    }

                }
            } else {
                obj.put("parentName", "");
            }
            array.add(obj);
        }
        return array;
    }

    // Asset Readables
    public List<AssetReadable> getAssetReadableList() {
        final Map<Integer, AssetReadable> id2Map = customerDataContainer.getAssetReadableMap();
        final List<AssetReadable> array = new ArrayList<AssetReadable>();
        for (final AssetReadable item : id2Map.values()) {
            array.add(item);
        }
        // Natural order. The OrdByName variant below sorts the same values by name instead.
        Collections.sort(array);
        return array;
    }

    public List<AssetReadable> getAssetReadableListOrdByName() {
        final Map<Integer, AssetReadable> id2Map = customerDataContainer.getAssetReadableMap();
        final List<AssetReadable> array = new ArrayList<AssetReadable>();
        for (final AssetReadable item : id2Map.values()) {
            array.add(item);
        }
        // Name order via AssetNameComparator, in place on the fresh list.
        AssetNameComparator.sortAssetReadableByName(array);
        return array;
    }

    public AssetReadable getAssetReadableByAssetId(int assetId) {
        // Keyed by asset id, not by asset readable id. Use getAssetReadableByAssetReadableId for
        // the latter.
        return customerDataContainer.getAssetReadableMap().get(assetId);
    }

    /**
     * Resolves the asset id for the given asset readable id and returns the matching asset readable.
     *
     * @param assetReadableId
     * @return assetReadable
     */
    public AssetReadable getAssetReadableByAssetReadableId(int assetReadableId) {
        // The map value is auto-unboxed to int, so an assetReadableId with no entry in the id map
        // throws NullPointerException here instead of returning null.
        final int assetId = this.customerDataContainer.getAssetReadableId2AssetIdMap().get(assetReadableId);
        return getAssetReadableByAssetId(assetId);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetReadablesTree() {
        final List<AssetReadable> list = this.getAssetReadableList();
        final JSONArray array = new JSONArray();
        for (final AssetReadable item : list) {
            // Parent 0 marks a root. Readables with a non-zero parent are not emitted at the top
            // level of this array.
            if (item.getParent() == 0) {
                array.add(item.toJson(customerDataContainer.getAssetReadableMap(),
                        customerDataContainer.getPointOfMeasureMap(),
                        customerDataContainer.getPointOfMeasureStaticMap(),
                        customerDataContainer.getPointOfMeasureDynamicMap(),
                        customerDataContainer.getPointOfMeasureDynParamMap(),
                        customerDataContainer.getPointOfMeasureDynFreqSetMap(),
                        customerDataContainer.getAssetTypeMap(),
                        customerDataContainer.getAssetClassMap(),
                        this.assetCategoryRepo.getMap(),
                        customerDataContainer.getAssetManufacturerMap(),
                        customerDataContainer.getAssetModelMap(),
                        customerDataContainer.getAssetSensorModelMap(),
                        customerDataContainer.getTypeCalcConstantMap(),
                        customerDataContainer.getLocationMap()));
            }
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    public String getAssetReadableChildsTree(Integer assetId) {
        final AssetReadable ar = this.getAssetReadableByAssetId(assetId);
        // assetId must name an existing asset readable. An unknown id leaves ar null and fails on
        // this call, and a null assetId fails earlier when it is unboxed.
        final JSONObject obj = ar.toJsonWithChildren(customerDataContainer.getAssetReadableMap(),
                customerDataContainer.getPointOfMeasureMap(),
                customerDataContainer.getPointOfMeasureStaticMap(),
                customerDataContainer.getPointOfMeasureDynamicMap(),
                customerDataContainer.getPointOfMeasureDynParamMap(),
                customerDataContainer.getPointOfMeasureDynFreqSetMap(),
                customerDataContainer.getAssetTypeMap(),
                customerDataContainer.getAssetClassMap(),
                this.assetCategoryRepo.getMap(),
                customerDataContainer.getAssetManufacturerMap(),
                customerDataContainer.getAssetModelMap(),
                customerDataContainer.getAssetSensorModelMap(),
                customerDataContainer.getLocationMap());
        return obj.toString();
    }

    // Asset Data Readers
    @SuppressWarnings("unchecked")
    public JSONArray getAssetDataReadersJson() {
        final List<AssetDataReader> list = getAssetDataReaderList();
        final JSONArray array = new JSONArray();
        for (final AssetDataReader item : list) {
            array.add(item.toJson());
        }
        return array;
    }

    public List<AssetDataReader> getAssetDataReaderList() {
        final Map<Integer, AssetDataReader> id2Map = customerDataContainer.getAssetDataReaderMap();
        final List<AssetDataReader> array = new ArrayList<AssetDataReader>();
        for (final AssetDataReader item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public List<AssetDataReader> getAssetDataReaderListOrdByName() {
        final Map<Integer, AssetDataReader> id2Map = customerDataContainer.getAssetDataReaderMap();
        final List<AssetDataReader> array = new ArrayList<AssetDataReader>();
        for (final AssetDataReader item : id2Map.values()) {
            array.add(item);
        }
        // Name order via AssetNameComparator. getAssetDataReaderList keeps natural order.
        AssetNameComparator.sortAssetDataReaderByName(array);
        return array;
    }

    public AssetDataReader getAssetDataReaderById(int assetDataReaderId) {
        return customerDataContainer.getAssetDataReaderMap().get(assetDataReaderId);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getAssetDataReadersTree() {
        final List<AssetDataReader> list = this.getAssetDataReaderList();
        final JSONArray array = new JSONArray();
        for (final AssetDataReader item : list) {
            // As with readables, only data readers with parent 0 are added at the top level.
            if (item.getParent() == 0) {
                array.add(item.toJson(customerDataContainer.getAssetDataReaderMap(),
                        customerDataContainer.getAssetTypeMap(),
                        customerDataContainer.getAssetClassMap(),
                        this.assetCategoryRepo.getMap(),
                        customerDataContainer.getAssetManufacturerMap(),
                        customerDataContainer.getAssetModelMap()));
            }
        }
        return array;
    }

    // Configuration Bearing Method

    public List<BearingRef> getBearingRefList() {
        final Map<Integer, BearingRef> id2Map = customerDataContainer.getBearingRefMap();
        final List<BearingRef> array = new ArrayList<BearingRef>();
        for (final BearingRef item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public BearingRef getBearingRefById(int bearingRefId) {
        return customerDataContainer.getBearingRefMap().get(bearingRefId);
    }

    public List<BearingManufacturer> getBearingManufacturerList() {
        final Map<Integer, BearingManufacturer> id2Map = customerDataContainer.getBearingManufacturerMap();
        final List<BearingManufacturer> array = new ArrayList<BearingManufacturer>();
        for (final BearingManufacturer item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }
		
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
		
		public AssetDataReaderType getAssetDataReaderTypeById(int assetDataReaderTypeId) {
			return this.customerDataContainer.getAssetDataReaderTypeMap().get(assetDataReaderTypeId);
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

    /**
     * Builds the JSON for one customer's waveform and spectrum readings. Lookups go through the cached
     * maps in customerDataContainer, and a reading missing from the cache is loaded from the database
     * instead.
     */
	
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
		AssetSensorModel assetSensorModel = getAssetSensorModelById(dp.getAssetSensorModel());
		// hardware id 49 marks an accelerometer sensor model
		if(assetSensorModel!=null)
			isAcc = (assetSensorModel.getHardId() == 49) ? true : false;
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
				SpectrumLoader spectrumLoader  = new SpectrumLoader(customer);
				readingSpectrum = spectrumLoader.load(readingSpectrumId);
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
				AssetSensorModel assetSensorModel = getAssetSensorModelById(dp.getAssetSensorModel());
				// hardware id 49 marks an accelerometer sensor model
				isAcc = (assetSensorModel.getHardId()==49)? true : false;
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
			for(PointOfMeasureDynamicCalcConstantAbs cc: pomDyn.getPointOfMeasureDynamicCalcConstantList().values())
				if(cc.getTypeCalcConstant() == Constants.TypeCalcConstants340.MIXER){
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
	private int getDynParamIdByType(String paramName, PointOfMeasureDynamic pomDyn) {
		
		Map<Integer, PointOfMeasureDynParam> pomDynParamsMap =  customerDataContainer.getPointOfMeasureDynParamMap();
		for(Integer idParam : pomDyn.getDynParamIdList()){
			PointOfMeasureDynParam param = pomDynParamsMap.get(idParam);
			if(param.getName().toUpperCase().equals(paramName.toUpperCase())) return param.getId();
		}
		return 0;
	}

	/**
	 * Returns null when no waveform has this id. If the sensitivity or mixer frequency cannot be
	 * resolved, the spectrum is still built with them left at 0.
	 */
	public JSONObject getSpectrumFromWaveformReadingDataById(int id, boolean alldata) {
		Map<Integer, ReadingWaveform> wfMap = customerDataContainer.getReadingWaveformMap();
		logger.info("Reading WF with ID=" + id);
		ReadingWaveform rwf = wfMap.get(id);
		double sensivity = 0;
		float mixerFreq = 0;
		if (rwf != null) {
			try {
				Map<Integer, ReadingPointOfMeasureDynamic> readingsDynPMap = customerDataContainer.getReadingPointOfMeasureDynamicMap();
				Map<Integer, ReadingPointOfMeasureDynParam> readingPOMDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
				Map<Integer, PointOfMeasureDynamic> pomDynMap = customerDataContainer.getPointOfMeasureDynamicMap();

				ReadingPointOfMeasureDynamic rdp = readingsDynPMap.get(rwf.getReadingPointOfMeasureDynamicId());
				if (rdp != null) {
					int idPointOfMeasuredynamic = rdp.getPointOfMeasureDynamicId( );
					PointOfMeasureDynamic pomDyn =  pomDynMap.get( idPointOfMeasuredynamic);
					mixerFreq = getMixerFreqByPointOfMeasureDynamicId(pomDyn);
					// map with [key: PointOfMeasureDynParamId.id] values:[ position in ReadingPointOfMeasureDynParamMap ] ; POMDynParam list with parameter names
					if ( pomDyn != null) {
						int paramId = getDynParamIdByType("Sensivity", pomDyn);

						// A missing mapping for the parameter fails on unboxing. The catch below
						// then keeps sensivity at 0.
						int idReadingPomDynParam = rdp.getPoMdynParam2readingPoMDynParamIdList().get( paramId );
						ReadingPointOfMeasureDynParam rdpDynP = readingPOMDynParamMap.get(idReadingPomDynParam);
						if ( rdpDynP != null) {
							sensivity = rdpDynP.getValueDouble();
						}
					}
				}
			} catch (Exception e) {
				// Lookup failures are only logged, so the FFT below still runs with the defaults.
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			JSONObject ret = rwf.fftToJson(alldata, sensivity, mixerFreq, false);
			// store the waveform back into the distributed map under its lock
			try {
				((IMap) wfMap).lock(rwf.getId());
				wfMap.replace(rwf.getId(), rwf);
			} finally {
				((IMap) wfMap).unlock(rwf.getId());
			}
			return ret;
		}
		return null;
	}

	/**
	 * Returns null for an unknown asset. Dates come out in ascending timestamp order because the
	 * skip-list keys are sorted. Readings absent from the reading map are skipped.
	 */
	public JSONObject getDatesByAssetId(int assetId, AppUser appUser, boolean onlyWFReadings) {
		Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
		Map<Integer, ReadingAsset> readingsMap = customerDataContainer.getReadingAssetMap();
		/* scan readings by dates */

		AssetReadable ar = arMap.get(assetId);
		if (ar != null) {

			SimpleDateFormat sdf = DateUtils.getDateFormatter();
			JSONArray array = new JSONArray();

			ConcurrentSkipListMap<Long, Integer> dates = ar.getReadingDateTime2ReadingAssetId();

			if (dates != null) {
				NavigableSet<Long> nSet = dates.keySet();
				Iterator<Long> nSetIterator = nSet.iterator();

				while (nSetIterator.hasNext()) {
					long date = nSetIterator.next().longValue();
					int readingAssetId = dates.get(Long.valueOf(date)).intValue();
					ReadingAsset ra = readingsMap.get(readingAssetId);
					if (ra != null) {
						boolean includeReading = true;
						if (onlyWFReadings) {
							// With onlyWFReadings set, readings that have no waveform point of
							// measure are left out.
							includeReading = (ra.getWfPoMDynList().size() > 0);
						}
						if (includeReading) {
							JSONObject obj = new JSONObject();
							String formattedDate = sdf.format(new Date(date));
							obj.put("date", formattedDate);
							// A reading without an alarm state is reported as NONE.
							int state = ra.getAlarmState() != null ? ra.getAlarmState().getId() : AlarmNoticeAbs.TypeAlarmState.NONE.getId();
							obj.put("state", Integer.valueOf(state));
							obj.put("readingassetid", Integer.valueOf(readingAssetId));
							obj.put("timestamp", Long.valueOf(date));// we return both, string for human reading and timestamp
							/*
							 * we add also the wfpomidlist (point of measure ids for waveform traces)
							 */
							obj.put("wfpomidlist", Utils.integerSetToString(ra.getWfPoMDynList().keySet()));
							obj.put("infometadata", ra.getInfoMetaData());
							array.add(obj);
						}
					}
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("datos", array);
			// Events are included even when the asset has no readings.
			obj.put("events", getEventArray(ar, sdf));
			return obj;
		}
		return null;
	}

	/**
	 * Event ids with no entry in the event map are dropped. The rest are ordered by AssetEvent's
	 * natural ordering. The result is an empty array when there is nothing to report.
	 */
	private JSONArray getEventArray(Asset ar, SimpleDateFormat sdf) {
		JSONArray array = new JSONArray();
		if (ar != null) {
			if ( ar.getAssetEventId2DateMap().size() > 0) {
				List<AssetEvent> assetEvents = new ArrayList<AssetEvent>();	
				Map<Integer, AssetEvent> assetEventMap = customerDataContainer.getAssetEventMap();
                
				for (Integer aeId : ar.getAssetEventId2DateMap().keySet()) {
					AssetEvent ae = assetEventMap.get(aeId);
					if ( ae!= null) {
						assetEvents.add(ae);
					}
				}
				Collections.sort(assetEvents);
                
				for (AssetEvent ae : assetEvents ) {
                	array.add(ae.toJson(sdf));
                }
			}
		}
		return array;
	}

	/**
	 * assetReadableId must resolve to an asset, because ar is dereferenced without a check.
	 * readingId 0 means the most recent reading.
	 */
	public JSONObject getMPMByAssetIdReadingId(int assetReadableId, int readingId) {
		int readingIdLocal = 0;
		/* get last reading */

		AssetReadable ar = getAssetReadableByAssetReadableId(assetReadableId);
		int assetId = ar.getAssetId();
		if (readingId == 0) {

			ConcurrentSkipListMap<Long, Integer> r2d = ar.getReadingDateTime2ReadingAssetId();

			Map.Entry<Long, Integer> e = r2d.lastEntry();
			if (e != null) {
				// The last entry of the date-keyed skip list is the latest reading. With no
				// readings, readingIdLocal stays 0.
				readingIdLocal = e.getValue().intValue();
			}

		} else {
			readingIdLocal = readingId;
		}
		Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
		Map<Integer, PointOfMeasure> pointsOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
		Map<Integer, PointOfMeasureStatic> pointsOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
		Map<Integer, PointOfMeasureDynamic> pointsOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
		Map<Integer, PointOfMeasureDynParam> pointsOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
		Map<Integer, ReadingAsset> readingAssetMap = customerDataContainer.getReadingAssetMap();
		Map<Integer, ReadingPointOfMeasure> readingPointOfMeasureMap = customerDataContainer.getReadingPointOfMeasureMap();
		Map<Integer, ReadingPointOfMeasureDynamic> readingPointOfMeasureDynamicMap = customerDataContainer.getReadingPointOfMeasureDynamicMap();
		Map<Integer, ReadingPointOfMeasureStatic> readingPointOfMeasureStaticMap = customerDataContainer.getReadingPointOfMeasureStaticMap();
		Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
		Map<Integer, Unit> unitMap = customerDataContainer.getUnitMap();

		MPMBuilder mpmBuilder = new MPMBuilder(assetId, readingIdLocal, arMap, pointsOfMeasureMap, pointsOfMeasureStaticMap, pointsOfMeasureDynamicMap,
				pointsOfMeasureDynParamMap, readingAssetMap, readingPointOfMeasureMap, readingPointOfMeasureDynamicMap, readingPointOfMeasureStaticMap,
				readingPointOfMeasureDynParamMap, unitMap);

		return mpmBuilder.getMPM();
	}


	/******************************************************************/
	/* we also create dynamically the default workspace info required */
	/******************************************************************/
	/**
	 * Gets the workspaces of a plant, together with its default workspace.
	 */
	public JSONArray getPlantWorkspaces(List<Integer> workSpacesIdList, int plantId) {

		// Layout is not requested here, so the workspace JSON carries only icon and configOptions.
		List<UserWorkspace> defaultPlantWorkSpaces = getDefaultPlantWorkSpaces(plantId, false);

		return getWorkspacesJSON(defaultPlantWorkSpaces, workSpacesIdList);
	}

	/**
	 * The negative ids passed to UserWorkspace keep these generated workspaces apart from each
	 * other. Plant -1, location -2, asset -3 to -5, point of measure -6 and -7, dynamic -8 and -9,
	 * static -10, parameter -11.
	 */
	private List<UserWorkspace> getDefaultPlantWorkSpaces(int plantId, boolean includeLayout) {
		Plant plant = getPlantManager().find(plantId);
		JSONObject obj = null;
		if (includeLayout) {
			// The plant layout gets one widget per location.
			int numWidgets = plant.getLocationIdList().size();
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "gauge");
		obj.put("configOptions", false);
		UserWorkspace wsPlant = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.PLANTWS, plant.getName(), -1, obj.toJSONString());
		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(wsPlant);
		return ret;
	}

	private JSONObject getLayoutByNum(int numWidgetsParam) {
		// Layouts are capped at 16 widgets, so extra nodes get no cell of their own.
		int numWidgets = numWidgetsParam > 16 ? 16 : numWidgetsParam;
		JSONParser parser = new JSONParser();
		JSONArray layout;
		JSONObject objJson = new JSONObject();

		try {
			String s;

			switch (numWidgets) {
				// Any count above 5 falls back to a square grid. Counts 0 to 5 use the fixed
				// layouts below.
				default:
					int numCols = com.lordalio.sys.utils.Utils.fitSQR(numWidgets);
					objJson.put("layoutColumns", numCols);
					s = getSquare(numCols, numWidgets);
					break;
				// Six columns let the top row hold two widgets of width 3 and the bottom row three
				// widgets of width 2.
				case 5:
					objJson.put("layoutColumns", 6);
					s = "[{\"i\": \"a\", \"x\": 0, \"y\": 0, \"w\": 3, \"h\": 3},{\"i\": \"b\", \"x\": 3, \"y\": 0, \"w\": 3, \"h\": 3},{\"i\": \"c\", \"x\": 0, \"y\": 3, \"w\": 2, \"h\": 3},{\"i\": \"d\", \"x\": 2, \"y\": 3, \"w\": 2, \"h\": 3},{\"i\": \"e\", \"x\": 4, \"y\": 3, \"w\": 2, \"h\": 3}]";
					break;
				// Cells are ordered by column: a and b fill column 0, and c and d fill column 1.
				case 4:
					objJson.put("layoutColumns", 2);
					s = "[{\"i\": \"a\", \"x\": 0, \"y\": 0, \"w\": 1, \"h\": 1},{\"i\": \"b\", \"x\": 0, \"y\": 1, \"w\": 1, \"h\": 1},{\"i\": \"c\", \"x\": 1, \"y\": 0, \"w\": 1, \"h\": 1},{\"i\": \"d\", \"x\": 1, \"y\": 1, \"w\": 1, \"h\": 1}]";
					break;
				case 3:
					objJson.put("layoutColumns", 2);
					s = "[{\"i\": \"a\", \"x\": 0, \"y\": 0, \"w\": 2, \"h\": 1},{\"i\": \"b\", \"x\": 0, \"y\": 1, \"w\": 1, \"h\": 1},{\"i\": \"c\", \"x\": 1, \"y\": 1, \"w\": 1, \"h\": 1}]";
					break;
				case 2:
					objJson.put("layoutColumns", 2);
					s = "[{\"i\": \"a\", \"x\": 0, \"y\": 0, \"w\": 1, \"h\": 2},{\"i\": \"b\", \"x\": 1, \"y\": 0, \"w\": 1, \"h\": 2}]";
					break;
				case 1:
					objJson.put("layoutColumns", 1);
					s = "[{\"i\": \"a\", \"x\": 0, \"y\": 0, \"w\": 1, \"h\": 1}]";
					break;
				case 0:
					objJson.put("layoutColumns", 1);
					s = "[]";
			}

			// If parsing fails, the result keeps layoutColumns but has no "layout" key.
			layout = (JSONArray) parser.parse(s);
			objJson.put("layout", layout);
		} catch (ParseException pe) {

		}
		return objJson;
	}

	/**
	 * Converts a 1-based index to bijective base-26 letters: 1 -> "a", 26 -> "z", 27 -> "aa", 28
	 * -> "ab". Zero or negative input gives "".
	 */
	public static String IntToLetters(int value) {
		String result = "";
		while (--value >= 0) {
			result = (char) ('a' + value % 26) + result;
			value /= 26;
		}
		return result;
	}

	/**
	 * Fills a numCols x numCols grid row by row with 1x1 cells named a, b, c and so on, stopping
	 * after numWidgets cells. For example, numCols=3 and numWidgets=7 gives rows y=0 and y=1 full
	 * and one cell at x=0, y=2. Assumes numCols*numCols >= numWidgets.
	 */
	private String getSquare(int numCols, int numWidgets) {
		String layout = "[";
		int totalWidgets = 0;
		for (int y = 0; y < numCols; ++y) {
			for (int x = 0; x < numCols; ++x) {
				String widgetCell = "{\"i\": \"" + IntToLetters(totalWidgets + 1)
						+ "\", \"x\": " + x + ", \"y\": " + y + ", \"w\": 1, \"h\": 1}";

				layout += widgetCell;
				// A comma is added only when another cell follows, so the string stays a valid
				// JSON array.
				if (++totalWidgets == numWidgets) {
					break;
				} else {
					layout += (",");
				}
			}
			if (totalWidgets == numWidgets) {
				break;
			}
		}
		layout += ("]");
		return layout;
	}

	private List<UserWorkspace> getDefaultLocationWorkSpaces(int locationId, boolean includeLayout) {
		Location location = getLocationById(locationId);
		int numWidgets = 1;
		JSONObject obj = null;
		if (includeLayout) {
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "gauge");
		obj.put("configOptions", false);

		UserWorkspace wsLocation = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.LOCATIONWS, location.getName(), -1, obj.toJSONString());
		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(wsLocation);
		return ret;
	}

	private List<UserWorkspace> getDefaultPointOfMeasureStaticWorkspaces(Integer pointOfMeasureStaticId, boolean includeLayout) {
		PointOfMeasureStatic pomStat = getPointOfMeasureStaticById(pointOfMeasureStaticId);
		JSONObject obj = null;
		if (includeLayout) {
			obj = getLayoutByNum(1);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrendsta3");
		obj.put("configOptions", false);

		UserWorkspace ws = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.STATPOMTRENDWS, pomStat.getName(), -1, obj.toJSONString());
		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(ws);
		return ret;
	}

	private List<UserWorkspace> getDefaultPointOfMeasureDynamicParameterWorkspaces(Integer dynamicPointOfMeasureParameterId, boolean includeLayout) {
		PointOfMeasureDynParam param = getPointOfMeasureDynParamById(dynamicPointOfMeasureParameterId);
		JSONObject obj = null;
		if (includeLayout) {
			obj = getLayoutByNum(1);
		} else {
			obj = new JSONObject();
		}

		obj.put("icon", "ictrenddin3");
		obj.put("configOptions", false);

		UserWorkspace ws = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.PARAMDYNPOMTRENDWS, param.getName(), -1, obj.toJSONString());
		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(ws);
		return ret;
	}

	private List<UserWorkspace> getDefaultAssetReadableWorkspaces(int assetId, boolean includeLayout) {
		AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
		String ar = null;
		if (includeLayout) {
			ar = assetReadable.toJson(
					customerDataContainer.getAssetReadableMap(),
					customerDataContainer.getPointOfMeasureMap(), customerDataContainer.getPointOfMeasureStaticMap(),
					customerDataContainer.getPointOfMeasureDynamicMap(), customerDataContainer.getPointOfMeasureDynParamMap(),
					null, null,null, null,null,null,null,null,null).toString();
		}
		JSONObject obj = null;
		int numWidgets = 0;
		if (includeLayout) {
			// Widget counts come from the number of times the node type, quoted as a JSON string,
			// occurs in the serialized asset. The quotes stop a longer type name that contains
			// this one from being counted.
			numWidgets = countOccurrences("\"" + Constants.TypeTreeNode.DYNPOINTOFMEASURE.toString() + "\"", ar);
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrenddin3");
		obj.put("configOptions", false);

		UserWorkspace wsARDynTrend = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.ARDYNTRENDSWS, "DynTrends", -3, obj.toJSONString());

		if (includeLayout) {
			numWidgets = countOccurrences("\"" + Constants.TypeTreeNode.STATICPOINTOFMEASURE.toString() + "\"", ar);
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrendsta3");
		obj.put("configOptions", false);

		UserWorkspace wsARStatTrend = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.ARSTATTRENDSWS, "StatTrends", -2, obj.toJSONString());

		if (includeLayout) {
			numWidgets = assetReadable.getComponentIdList().size();
			// The MPM workspace always gets at least one widget, even for an asset with no
			// components.
			obj = getLayoutByNum(Math.max(numWidgets, 1));
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "icmatrix3");
		obj.put("configOptions", false);

		UserWorkspace wsARMPM = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.ARMPMWS, "MPM", -1, obj.toJSONString());

		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(wsARDynTrend);
		ret.add(wsARStatTrend);
		ret.add(wsARMPM);
		return ret;
	}

	private List<UserWorkspace> getDefaultPointOfMeasureWorkspaces(int pointOfMeasureId, boolean includeLayout) {
		PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
		String pom = null;
		if (includeLayout) {
			pom = pointOfMeasure.toJson(
					customerDataContainer.getPointOfMeasureStaticMap(), customerDataContainer.getPointOfMeasureDynamicMap(),
					customerDataContainer.getPointOfMeasureDynParamMap(), null, null, null).toString();
		}
		int numWidgets = 0;
		JSONObject obj = null;
		if (includeLayout) {
			numWidgets = countOccurrences("\"" + Constants.TypeTreeNode.DYNPOINTOFMEASURE.toString() + "\"", pom);
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrenddin3");
		obj.put("configOptions", false);

		UserWorkspace wsARDynTrend = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.POMDYNTRENDSWS, "DynTrends", -2, obj.toJSONString());

		if (includeLayout) {
			numWidgets = countOccurrences("\"" + Constants.TypeTreeNode.STATICPOINTOFMEASURE.toString() + "\"", pom);
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrendsta3");
		obj.put("configOptions", false);

		UserWorkspace wsARStatTrend = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.POMSTATTRENDSWS, "StatTrends", -1, obj.toJSONString());

		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(wsARDynTrend);
		ret.add(wsARStatTrend);
		return ret;
	}

	private List<UserWorkspace> getDefaultPointOfMeasureDynamicWorkspaces(Integer dynamicPointOfMeasureId, boolean includeLayout) {
		PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(dynamicPointOfMeasureId);
		String pomDyn = null;
		if (includeLayout) {
			// pomDyn is serialized only when a layout is requested, and it is read only in that
			// case.
			pomDyn = pointOfMeasureDynamic.toJson(
					customerDataContainer.getPointOfMeasureDynParamMap(), null, null, null).toString();
		}
		JSONObject obj = null;
		int numWidgets = 0;

		if (includeLayout) {
			// A fixed two-widget layout gives two full-height cells side by side for waveform and
			// spectrum.
			numWidgets = 2;
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "icwaveform3");
		obj.put("configOptions", false);

		UserWorkspace wsARDynTrend = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.DYNPOMWFSPWS, "WaveFormSpectrum", -2, obj.toJSONString());

		obj = null;
		numWidgets = 0;
		if (includeLayout) {
			numWidgets = countOccurrences("\"" + Constants.TypeTreeNode.PARAMDYNPOINTOFMEASURE.toString() + "\"", pomDyn);
			obj = getLayoutByNum(numWidgets);
		} else {
			obj = new JSONObject();
		}
		obj.put("icon", "ictrenddin3");
		obj.put("configOptions", false);

		UserWorkspace wsARStatTrend = new UserWorkspace(customerId, Constants.DefaultWorkspaceID.DYNPOMTRENDSWS, "DynTrends", -1, obj.toJSONString());

		List<UserWorkspace> ret = new ArrayList<UserWorkspace>();
		ret.add(wsARDynTrend);
		ret.add(wsARStatTrend);
		return ret;
	}

    /**
     * Builds the workspace and widget JSON sent to the client from the customer's data in
     * customerDataContainer, including generated default workspaces. Default workspace ids are
     * negative: -1 plant, -2 location, -3 to -5 asset, -6 and -7 point of measure, -8 and -9 dynamic
     * point.
     */


	/**
	 *
	 * Counts the non-overlapping occurrences of findStr in string.
	 * @param findStr
	 * @param string
	 * @return
	 */
	private int countOccurrences(String findStr, String string) {
		int lastIndex = 0;
		int count = 0;
		while (lastIndex != -1) {
			lastIndex = string.indexOf(findStr, lastIndex);
			if (lastIndex != -1) {
				count++;
				lastIndex += findStr.length();
			}
		}
		return count;
	}


	// ---------------------------------------------------------
	// - Dashboard Specification Methods			       		 -
	// ---------------------------------------------------------
	/**
	 *
	 * Create a JSON string of the workspaces to send to client.
	 * @param defaultPlantWorkSpaces
	 * @param workSpacesIdList
	 * @return
	 */
	private JSONArray getWorkspacesJSON(List<UserWorkspace> defaultPlantWorkSpaces, List<Integer> workSpacesIdList ) {
		// Collects the defaults and the user's workspaces into one list to be sorted.
		List<UserWorkspace> workSpaces = new ArrayList<UserWorkspace>();
		workSpaces.addAll(defaultPlantWorkSpaces);
		// A null id list yields only the default workspaces.
		if (workSpacesIdList != null ) {
			for (Integer workSpaceId : workSpacesIdList) {
				// Each id is looked up and added as returned, so an id listed twice gives that
				// workspace twice.
				UserWorkspace userWorkspace = getUserWorkspaceById(workSpaceId);
				workSpaces.add(userWorkspace);
			}
		}
		// Default workspaces and the user's own are sorted together by UserWorkspace's natural
		// order. The copy made above keeps the caller's default list from being reordered.
		Collections.sort(workSpaces);
		JSONArray array = new JSONArray();
		for (UserWorkspace userWorkspace : workSpaces) {
			array.add(userWorkspace.toJson());
		}
		return array;
	}


	/**
	 *
	 * Gets the list of workspaces associated to a particular location.
	 * @param locationId
	 * @return
	 */
	public JSONArray getLocationWorkspaces( List<Integer> workSpacesIdList, Integer locationId) {
		List<UserWorkspace> defaultLocationWorkSpaces = getDefaultLocationWorkSpaces(locationId,false);
		return getWorkspacesJSON(defaultLocationWorkSpaces, workSpacesIdList);
	}



	/**
	 *
	 * Gets the list of workspaces associated to a particular Asset readable.
	 *
	 * @param assetId
	 * @return
	 */
	public JSONArray getAssetReadableWorkspaces( List<Integer> workSpacesIdList, Integer assetId) {
		List<UserWorkspace> defaultAssetReadableWorkSpaces = getDefaultAssetReadableWorkspaces(assetId,false);
		return getWorkspacesJSON(defaultAssetReadableWorkSpaces, workSpacesIdList);
	}



	/**
	 *
	 * Gets the list of workspaces associated to a particular Point of measure
	 *
	 * @param pointOfMeasureId
	 * @return
	 */
	public JSONArray getPointOfMeasureWorkspaces( List<Integer> workSpacesIdList, Integer pointOfMeasureId) {
		List<UserWorkspace> defaultPointOfMeasureWorkSpaces = getDefaultPointOfMeasureWorkspaces(pointOfMeasureId,false);
		return getWorkspacesJSON(defaultPointOfMeasureWorkSpaces, workSpacesIdList);
	}


	/**
	 *
	 * Gets the list of workspaces associated to a particular Dynamic Point of measure.
	 * @param dynamicPointOfMeasureId
	 * @return
	 */
	public JSONArray getDynamicPointOfMeasureWorkspaces( List<Integer> workSpacesIdList, Integer dynamicPointOfMeasureId) {
		List<UserWorkspace> defaultPointOfMeasureDynamicWorkSpaces = getDefaultPointOfMeasureDynamicWorkspaces(dynamicPointOfMeasureId,false);
		return getWorkspacesJSON(defaultPointOfMeasureDynamicWorkSpaces, workSpacesIdList);
	}

	/**
	 *
	 * Gets the list of workspaces associated to a particular static point of measure.
	 * @param staticPointOfMeasureId
	 * @return
	 */
	public JSONArray getStaticPointOfMeasureWorkspaces( List<Integer> workSpacesIdList, Integer staticPointOfMeasureId) {
		List<UserWorkspace> defaultPointOfMeasureStaticWorkSpaces = getDefaultPointOfMeasureStaticWorkspaces(staticPointOfMeasureId,false);
		return getWorkspacesJSON(defaultPointOfMeasureStaticWorkSpaces, workSpacesIdList);
	}



	/**
	 *
	 * Gets the list of workspaces associated to a particular dynamic point of measure parameter.
	 * @param  dynamicPointOfMeasureParameterId
	 * @return
	 */
	public JSONArray getDynamicPointOfMeasureParameterWorkspaces( List<Integer> workSpacesIdList, Integer dynamicPointOfMeasureParameterId) {
		List<UserWorkspace> defaultPointOfMeasureDynamicParameterWorkSpaces = getDefaultPointOfMeasureDynamicParameterWorkspaces(dynamicPointOfMeasureParameterId,false);
		return getWorkspacesJSON(defaultPointOfMeasureDynamicParameterWorkSpaces, workSpacesIdList);
	}






	// ---------------------------------------------------------
	// - Widget Configuration Methods			       		 -
	// ---------------------------------------------------------

	/**
	 *
	 * Get the user workspace json object and widgets list.
	 * @param uws
	 * @return
	 */
	public JSONObject getWidgetsConfigJSON(UserWorkspace uws) {
		Set<Integer> uwsWidgetIdList = uws.getUserWorkspaceWidgetIdList();
		JSONArray array = new JSONArray();
		for (Integer wId : uwsWidgetIdList) {
			UserWorkspaceWidget userWorkspaceWidget = getUserWorkspaceWidgetById(wId);
			// Any exception while building one widget's JSON, including a null widget, is logged
			// and that widget is left out. The workspace is still returned with the rest.
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}
		JSONObject obj = uws.toJson();		
		obj.put("widgets",array);
		return obj;
	}


	/**
	 *
	 * Gets the default plant workspace as JSON, with one alarm widget per location of the plant.
	 * @param plantId
	 * @return
	 */
	public JSONObject getDefaultPlantWidgetsJSON(Integer plantId) {
		Plant plant = getPlantManager().find(plantId);
		// A plant with no locations gives a layout for zero widgets and an empty widgets array.
		int numWidgets = plant.getLocationIdList().size();
		JSONObject obj = getLayoutByNum(numWidgets);
		obj.put("icon", "gauge");
		obj.put("configOptions", false);
		UserWorkspace wsPlant = new UserWorkspace(customerId,Constants.DefaultWorkspaceID.PLANTWS,plant.getName(),-1,obj.toJSONString());
		Set<Integer> locationIdList = plant.getLocationIdList();
		List<Location> plantLocations = new ArrayList<Location>();
		for (Integer locId : locationIdList) {
			Location loc = getLocationById(locId);
			plantLocations.add(loc);
		}
		// Sorted so the widgets, and the 1-based positions passed to IntToLetters, follow
		// Location's natural order rather than the set's iteration order.
		Collections.sort(plantLocations);
		int totalWidgets = 0;
		JSONArray array = new JSONArray();
		for (Location loc : plantLocations) {
			// default widgets use the negated item id
			int widgetId = loc.getId() * -1;
			JSONObject config = new JSONObject();
			config.put("itemId", loc.getId());
			String widgetJSON = getDefaultWidgetJSON(config, widgetId, loc.getName(),IntToLetters(totalWidgets+1));
			UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, Constants.DefaultWorkspaceID.PLANTWS, Constants.TypeWidget.ALARM, widgetJSON);
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			// Counted outside the try, so a widget whose JSON fails still uses up its position,
			// and the next widget keeps its own layout letter.
			totalWidgets++;
		}
		JSONObject ws = wsPlant.toJson();
		ws.put("widgets",array);
		return ws;
	}



	// -----------------------------------------
	// -     Default Screen Methods            -
	// -----------------------------------------


	/**
	 *
	 * Adds the layout id and the widget name to the widget configuration and returns it as JSON string.
	 * @param config
	 * @param widgetId
	 * @param widgetName
	 * @param layoutId
	 * @return
	 */
	private String getDefaultWidgetJSON(JSONObject config, int widgetId, String widgetName, String layoutId) {
		// Writes into the given config, so any existing layout or name keys in it are overwritten.
		config.put("layout", layoutId);
		config.put("name", widgetName);
		return config.toString();
	}


	/**
	 *
	 * Gets the default workspace of a location as JSON, with a single alarm widget.
	 * @param locationId
	 * @return
	 */
	public JSONObject getDefaultLocationWidgetsJSON(Integer locationId) {
		Location loc = getLocationById(locationId);
		int numWidgets = 1;
		JSONObject obj = getLayoutByNum(numWidgets);
		obj.put("icon","gauge");
		obj.put("configOptions", false);
		UserWorkspace wsLocation = new UserWorkspace(customerId,Constants.DefaultWorkspaceID.LOCATIONWS,loc.getName(),-1,obj.toJSONString());
		// Same negated-id rule as the plant widgets: location 12 gives widget -12.
		int widgetId = loc.getId() * -1;
		JSONObject config = new JSONObject();
		config.put("itemId", loc.getId());
		String widgetJSON = getDefaultWidgetJSON(config,widgetId, loc.getName(),IntToLetters(1));
		UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, Constants.DefaultWorkspaceID.LOCATIONWS, Constants.TypeWidget.ALARM, widgetJSON);
		JSONArray array = new JSONArray();
		try {
			array.add(userWorkspaceWidget.toJson());
		}catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		JSONObject ws = wsLocation.toJson();
		ws.put("widgets",array);
		return ws;
	}


	/**
	 *
	 * Gets the default workspace of an asset readable as JSON: MPM (-5), static trends (-4)
	 * or dynamic trends (-3).
	 * @param assetId
	 * @param workspaceId
	 * @return
	 */
	public JSONObject getDefaultAssetreadableWidgetsJSON(Integer assetId, Integer workspaceId) {
		AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
		JSONArray array = null;
		JSONObject obj = null;
		UserWorkspace ws = null;
		// Unboxing a null workspaceId throws NullPointerException before any case runs.
		switch (workspaceId){
		case Constants.DefaultWorkspaceID.ARMPMWS:
		{
			// Components are resolved through the container's asset map.
			List<AssetReadable> componentList = assetReadable.getComponents(customerDataContainer.getAssetReadableMap());
			// An asset with no components gets one MPM widget for itself; otherwise it gets one
			// widget per leaf of its component tree.
			if (componentList.isEmpty()) {
				List<AssetReadable> l = new ArrayList<AssetReadable>();
				l.add(assetReadable);
				array = getDefaultComponentMPMWidgets(l, workspaceId);
			}else {
				List<AssetReadable> lastComponentList = getDefaultComponentByComponents(componentList);
				array = getDefaultComponentMPMWidgets(lastComponentList, workspaceId);
			}
			obj = getLayoutByNum(array.size());
			obj.put("icon", "icmatrix3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,Constants.DefaultWorkspaceID.ARMPMWS,"MPM",-1,obj.toJSONString());
			break;
		}
		case Constants.DefaultWorkspaceID.ARSTATTRENDSWS:
		{
			List<PointOfMeasureStatic> staticPointList = getStaticPointsByAssetReadable(assetReadable);
			array = getDefaultStaticPointTrendWidgets(staticPointList, workspaceId, assetReadable.getAssetReadableId());
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrendsta3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,Constants.DefaultWorkspaceID.ARSTATTRENDSWS,"StatTrends",-2,obj.toJSONString());
			break;
		}
		case Constants.DefaultWorkspaceID.ARDYNTRENDSWS:
		{
			List<PointOfMeasureDynamic> dynamicPointList = getDynamicPointsByAssetReadable(assetReadable);
			// keep at most the first 16 dynamic points
			if (dynamicPointList.size() > 15) {
				// Sorting happens only when trimming, so a list of 15 or fewer points keeps the
				// order flattenList gave it. With exactly 16 points the list is sorted but nothing
				// is dropped.
				Collections.sort(dynamicPointList);
				// subList is a view of the full list; the copy keeps the trimmed list separate
				// from it.
				dynamicPointList = new ArrayList<PointOfMeasureDynamic>(dynamicPointList.subList(0, 16));
			}
			array = getDefaultDynamicPointTrendWidgets(dynamicPointList, workspaceId, assetReadable.getAssetReadableId());
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrenddin3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,Constants.DefaultWorkspaceID.ARDYNTRENDSWS,"DynTrends",-3,obj.toJSONString());
			break;
		}
		default:
			break;
		}
		// workspaceId must be -5, -4 or -3, since only those cases set ws and array.
		JSONObject wsJson = ws.toJson();
		wsJson.put("widgets", array);
		return wsJson;
	}


	/**
	 *
	 * Gets the default workspace of a point of measure as JSON: static trends (-7)
	 * or dynamic trends (-6).
	 * @param pointOfMeasureId
	 * @param workspaceId
	 * @return
	 */
	public JSONObject getDefaultPointOfMeasureWidgetsJSON(Integer pointOfMeasureId, Integer workspaceId) {
		PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
		JSONArray array = null;
		JSONObject obj = null;
		UserWorkspace ws = null;
		switch (workspaceId){
		case Constants.DefaultWorkspaceID.POMSTATTRENDSWS:
		{
			List<PointOfMeasureStatic> staticPointList = getStaticPointsByPointOfMeasure(pointOfMeasure);
			array = getDefaultStaticPointTrendWidgets(staticPointList, workspaceId, pointOfMeasure.getAssetReadable());
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrendsta3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,Constants.DefaultWorkspaceID.POMSTATTRENDSWS,"StatTrends",-1,obj.toJSONString());
			break;
		}
		case Constants.DefaultWorkspaceID.POMDYNTRENDSWS:
		{
			List<PointOfMeasureDynamic> dynamicPointList = getDynamicPointsByPointOfMeasure(pointOfMeasure);
			array = getDefaultDynamicPointTrendWidgets(dynamicPointList, workspaceId, pointOfMeasure.getAssetReadable());
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrenddin3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,Constants.DefaultWorkspaceID.POMDYNTRENDSWS,"DynTrends",-2,obj.toJSONString());
			break;
		}
		default:
			break;
		}
		// workspaceId must be -7 or -6, since only those cases set ws and array.
		JSONObject pomJson = ws.toJson();
		pomJson.put("widgets", array);
		return pomJson;
	}




	/**
	 * Returns the leaves of the component tree, depth first in list order. A component with no
	 * subcomponents is kept; any other is replaced by its own leaves. For children B and C, where
	 * C has child D, the result is B, D.
	 */
	private List<AssetReadable> getDefaultComponentByComponents(List<AssetReadable> componentList) {
		List<AssetReadable> returnList =new ArrayList<AssetReadable>();
		for (AssetReadable ar : componentList) {
			List<AssetReadable> arList = ar.getComponents(customerDataContainer.getAssetReadableMap());
			if (arList.isEmpty()) {
				returnList.add(ar);
			}else {
				List<AssetReadable> returnList2 = getDefaultComponentByComponents(arList);
				if (!returnList2.isEmpty()) {
					returnList.addAll(returnList2);
				}
			}
		}
		return returnList;
	}


	private JSONArray getDefaultComponentMPMWidgets(List<AssetReadable> componentList, Integer workspaceId ) {
		int totalWidgets = 0;
		JSONArray array = new JSONArray();
		for (AssetReadable ar : componentList) {
			// Default widget ids are the negated item ids, so asset readable 7 gives widget -7.
			int widgetId = ar.getAssetReadableId() * -1;
			JSONObject config = new JSONObject();
			config.put("assetReadableId", ar.getAssetReadableId());
			String widgetJSON = getDefaultWidgetJSON(config,widgetId, ar.getName(),IntToLetters(totalWidgets+1));
			UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, workspaceId, Constants.TypeWidget.MPM, widgetJSON);
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			totalWidgets++;
		}
		return array;
	}


	public void flattenAssetReadable(AssetReadable assetReadable) {
		List<AssetReadable> components = new ArrayList<AssetReadable>();
		List<PointOfMeasure> pointsOfMeasure= new ArrayList<PointOfMeasure>();
		List<PointOfMeasureStatic> pointsOfMeasureStatic= new ArrayList<PointOfMeasureStatic>();
		List<PointOfMeasureDynamic> pointsOfMeasureDynamic= new ArrayList<PointOfMeasureDynamic>();
		List<PointOfMeasureDynParam> pointsOfMeasureDynamicParam= new ArrayList<PointOfMeasureDynParam>();
		assetReadable.flattenList(customerDataContainer.getAssetReadableMap(), 
				customerDataContainer.getPointOfMeasureMap(), 
				customerDataContainer.getPointOfMeasureStaticMap(), 
				customerDataContainer.getPointOfMeasureDynamicMap(), 
				customerDataContainer.getPointOfMeasureDynParamMap(), 
				components, 
				pointsOfMeasure, 
				pointsOfMeasureStatic, 
				pointsOfMeasureDynamic, 
				pointsOfMeasureDynamicParam);
	}

	/**
	 * Only the dynamic map and list are passed, and the static and parameter slots are null. The
	 * components and points-of-measure lists are filled by the call and then dropped.
	 */
	private List<PointOfMeasureDynamic> getDynamicPointsByAssetReadable(AssetReadable assetReadable) {
		List<AssetReadable> components = new ArrayList<AssetReadable>();
		List<PointOfMeasure> pointsOfMeasure = new ArrayList<PointOfMeasure>();
		List<PointOfMeasureDynamic> pointsOfMeasureDynamic = new ArrayList<PointOfMeasureDynamic>();
		assetReadable.flattenList(customerDataContainer.getAssetReadableMap(), 
				customerDataContainer.getPointOfMeasureMap(), 
				null, 
				customerDataContainer.getPointOfMeasureDynamicMap(), 
				null, 
				components, 
				pointsOfMeasure, 
				null, 
				pointsOfMeasureDynamic, 
				null);
		return pointsOfMeasureDynamic;
	}

	/**
	 * PointOfMeasure.flattenList takes six arguments. Here the dynamic map goes second and the
	 * result list fifth; the static variant below uses first and fourth.
	 */
	private List<PointOfMeasureDynamic> getDynamicPointsByPointOfMeasure(PointOfMeasure pointOfMeasure) {
		List<PointOfMeasureDynamic> pointsOfMeasureDynamic = new ArrayList<PointOfMeasureDynamic>();
		pointOfMeasure.flattenList(null, 
				customerDataContainer.getPointOfMeasureDynamicMap(), 
				null, 
				null, 
				pointsOfMeasureDynamic,
				null);
		return pointsOfMeasureDynamic;
	}

	private List<PointOfMeasureStatic> getStaticPointsByAssetReadable(AssetReadable assetReadable) {
		List<AssetReadable> components = new ArrayList<AssetReadable>();
		List<PointOfMeasure> pointsOfMeasure = new ArrayList<PointOfMeasure>();
		List<PointOfMeasureStatic> pointsOfMeasureStatic = new ArrayList<PointOfMeasureStatic>();
		assetReadable.flattenList(customerDataContainer.getAssetReadableMap(),
				customerDataContainer.getPointOfMeasureMap(), 
				customerDataContainer.getPointOfMeasureStaticMap(), 
				null,
				null,
				components, 
				pointsOfMeasure, 
				pointsOfMeasureStatic, 
				null, 
				null);
		return pointsOfMeasureStatic;
	}

	private List<PointOfMeasureStatic> getStaticPointsByPointOfMeasure(PointOfMeasure pointOfMeasure) {
		List<PointOfMeasureStatic> pointsOfMeasureStatic = new ArrayList<PointOfMeasureStatic>();
		pointOfMeasure.flattenList(customerDataContainer.getPointOfMeasureStaticMap(), 
				null, 
				null, 
				pointsOfMeasureStatic,
				null, 
				null);
		return pointsOfMeasureStatic;
	}

	private JSONArray getDefaultDynamicPointTrendWidgets(List<PointOfMeasureDynamic> dynamicPointList, int workspaceId, int assetReadableId) {
		int totalWidgets = 0;
		AssetReadable ar = getAssetReadableByAssetReadableId(assetReadableId);
		// If ar is null or getName throws, prefixName stays empty and names start with a slash.
		// Asset Pump1, point Bearing and dynamic point Vel give Pump1/Bearing/Vel, otherwise
		// /Bearing/Vel. A failing lookup on the line above is not caught.
		String prefixName = "";
		try {
			prefixName = ar.getName();
		}catch (Exception e) {}
		JSONArray array = new JSONArray();
		for (PointOfMeasureDynamic dp : dynamicPointList) {
			int widgetId = dp.getId() * -1;
			PointOfMeasure pom = getPointOfMeasureById(dp.getPointOfMeasure());
			JSONObject config = new JSONObject();
			config.put("assetReadableId", assetReadableId);
			// Dynamic trend widgets also carry the point of measure id; static ones below do not.
			config.put("pointOfMeasureId",dp.getPointOfMeasure());
			config.put("dynPointOfMeasureId",dp.getId());
			String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+pom.getName()+"/"+dp.getName(),IntToLetters(totalWidgets+1));			
			UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, workspaceId, Constants.TypeWidget.TREND, widgetJSON);
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			totalWidgets++;
		}
		return array;
	}

	private JSONArray getDefaultStaticPointTrendWidgets(List<PointOfMeasureStatic> staticPointList, int workspaceId, int assetReadableId) {
		int totalWidgets = 0;
		// Here the asset lookup is inside the try as well, so any failure only leaves the prefix
		// empty.
		String prefixName = "";
		try {
			AssetReadable ar = getAssetReadableByAssetReadableId(assetReadableId);
			prefixName = ar.getName();
		}catch (Exception e) {}

		JSONArray array = new JSONArray();
		for (PointOfMeasureStatic sp : staticPointList) {
			int widgetId = sp.getId() * -1;
			PointOfMeasure pom = getPointOfMeasureById(sp.getPointOfMeasure());
			JSONObject config = new JSONObject();
			config.put("assetReadableId", assetReadableId);
			config.put("staticPointOfMeasureId", sp.getId());
			String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+pom.getName()+"/"+sp.getName(),IntToLetters(totalWidgets+1));			
			UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, workspaceId, Constants.TypeWidget.TREND, widgetJSON);
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			totalWidgets++;
		}
		return array;
	}


	public JSONObject getDefaultPointOfMeasureDynamicWidgetsJSON(Integer pointOfMeasureDynamicId, Integer workspaceId) {
		String prefixName = "";
		PointOfMeasureDynamic  pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
		// If any lookup fails, the prefix stays empty; otherwise it reads asset/point, e.g.
		// Pump1/Bearing.
		try{
			PointOfMeasure pom = getPointOfMeasureById(pointOfMeasureDynamic.getPointOfMeasure());
			AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
			prefixName = ar.getName()+"/"+pom.getName();
		}catch (Exception e) {}

		JSONArray array = null;
		JSONObject obj = null;
		UserWorkspace ws = null;
		switch (workspaceId){
		case Constants.DefaultWorkspaceID.DYNPOMWFSPWS:
		{
			array = getDefaultDynamicPointWFSpecWidgets(pointOfMeasureDynamic, workspaceId, prefixName );
			obj = getLayoutByNum(array.size());
			obj.put("icon", "icwaveform3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,Constants.DefaultWorkspaceID.DYNPOMWFSPWS,"WaveFormSpectrum",-2,obj.toJSONString());
			break;
		}
		case Constants.DefaultWorkspaceID.DYNPOMTRENDSWS:
		{
			List<PointOfMeasureDynParam> pointOfMeasureDynParamList = getPointOfMeasureDynParamByPointOfMeasureDynamic(pointOfMeasureDynamic);
			// Only the -9 names include the dynamic point: parameter RMS becomes
			// Pump1/Bearing/Vel/RMS, while -8 receives just Pump1/Bearing.
			prefixName += "/"+pointOfMeasureDynamic.getName();
			array = getDefaultPointOfMeasureDynParamTrendWidgets(pointOfMeasureDynParamList, workspaceId, prefixName);
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrenddin3");
			obj.put("configOptions", false);
			ws = new UserWorkspace(customerId,Constants.DefaultWorkspaceID.DYNPOMTRENDSWS,"DynTrends",-1,obj.toJSONString());
			break;
		}
		}
		// workspaceId must be -8 or -9, since only those cases set ws and array.
		JSONObject pomJson = ws.toJson();
		pomJson.put("widgets", array);
		return pomJson;
	}




	private JSONArray getDefaultPointOfMeasureDynParamTrendWidgets(List<PointOfMeasureDynParam> pointOfMeasureDynParamList,
			Integer workspaceId, String prefixName) {
		int totalWidgets = 0;
		JSONArray array = new JSONArray();
		// Each name is the prefix plus the parameter name, and ids follow the same negation rule.
		for (PointOfMeasureDynParam dynParam : pointOfMeasureDynParamList) {
			int widgetId = dynParam.getId() * -1;
			JSONObject config = new JSONObject();
			config.put("dynParamId", dynParam.getId());		
			String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+dynParam.getName(),IntToLetters(totalWidgets+1));			
			UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(customerId, widgetId, workspaceId, Constants.TypeWidget.TREND, widgetJSON);
			try {
				array.add(userWorkspaceWidget.toJson());
			}catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			totalWidgets++;
		}
		return array;
	}

	private List<PointOfMeasureDynParam> getPointOfMeasureDynParamByPointOfMeasureDynamic (PointOfMeasureDynamic pointOfMeasureDynamic){		
		List<PointOfMeasureDynParam> pointsOfMeasureDynamicParam = new ArrayList<PointOfMeasureDynParam>();
			
		pointOfMeasureDynamic.flattenList(customerDataContainer.getPointOfMeasureDynParamMap(), pointsOfMeasureDynamicParam);
		
		return pointsOfMeasureDynamicParam;
	}
	
	@SuppressWarnings("unchecked")
	private JSONArray getDefaultDynamicPointWFSpecWidgets(PointOfMeasureDynamic pointOfMeasureDynamic, Integer workspaceId, String prefixName){		
		JSONArray array = new JSONArray();
		// Widget ids are the negated dynamic point id, so id 7 gives a waveform widget -7 and a
		// spectrum widget -8.
		int widgetId = pointOfMeasureDynamic.getId()*-1;
		JSONObject config = new JSONObject();
		config.put("pointOfMeasureId", pointOfMeasureDynamic.getPointOfMeasure());
		config.put("dynPointOfMeasureId", pointOfMeasureDynamic.getId());
		
		String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+pointOfMeasureDynamic.getName(), IntToLetters(1));
		UserWorkspaceWidget userWorkspaceWidgetWF = new UserWorkspaceWidget(this.customerId, widgetId, workspaceId, Constants.TypeWidget.WAVEFORM, widgetJSON);
		// A failed toJson is logged and that widget is left out. The spectrum widget below is
		// still attempted.
		try {
			array.add(userWorkspaceWidgetWF.toJson());
		} catch (Exception e) {
			logger.error (StackTraceUtil.getStackTrace(e));
		}
		
		widgetId = (pointOfMeasureDynamic.getId()+1)*-1;
		config = new JSONObject();
		config.put("pointOfMeasureId", pointOfMeasureDynamic.getPointOfMeasure());
		config.put("dynPointOfMeasureId", pointOfMeasureDynamic.getId());
		
		widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+pointOfMeasureDynamic.getName(), IntToLetters(2));
		UserWorkspaceWidget userWorkspaceWidgetSpec = new UserWorkspaceWidget(this.customerId, widgetId, workspaceId, Constants.TypeWidget.SPECTRUM, widgetJSON);
		try {
			array.add(userWorkspaceWidgetSpec.toJson());
		} catch (Exception e) {
			logger.error (StackTraceUtil.getStackTrace(e));
		}
		return array;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getDefaultPointOfMeasureStaticWidgetsJSON (Integer pointOfMeasureStaticId, Integer workspaceId) {
		PointOfMeasureStatic pomStat = getPointOfMeasureStaticById(pointOfMeasureStaticId);
		
		// Stays "" if any lookup in the chain throws, so the widget title then starts with "/".
		String prefixName = "";
        
        try {
            PointOfMeasure pom = getPointOfMeasureById(pomStat.getPointOfMeasure());
            AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
            prefixName = ar.getName()+"/"+pom.getName();
        } catch (Exception e) {
        }		
		
		JSONObject obj = null;
		UserWorkspace ws = null;
		int widgetId = pomStat.getId()*-1;
		JSONObject config = new JSONObject();
		config.put("staticPointOfMeasureId", pomStat.getId());
		
		String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+pomStat.getName(), IntToLetters(1));
		UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(this.customerId, widgetId, workspaceId, Constants.TypeWidget.TREND, widgetJSON);
		
		JSONArray array = new JSONArray();
		try {
			array.add(userWorkspaceWidget.toJson());
					
			// The layout is picked from the widget count, so it must run after the widget is added
			// (count 1).
			obj = getLayoutByNum(array.size());
			obj.put("icon", "ictrendsta3");
			obj.put("configOptions",false);
					
			// Static points use workspace id -10, while dynamic parameters use -11.
			ws = new UserWorkspace(this.customerId, Constants.DefaultWorkspaceID.STATPOMTRENDWS, pomStat.getName(), -1, obj.toJSONString());
		} catch (Exception e) {
			logger.error (StackTraceUtil.getStackTrace(e));
		}		
		
		// ws is only assigned inside the try above, and this line runs after it.
		JSONObject pomJson = ws.toJson();
		pomJson.put("widgets", array);
		
		return pomJson;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getDefaultPointOfMeasureDynParamWidgetsJSON (Integer pointOfMeasureDynParamId, Integer workspaceId) {
		PointOfMeasureDynParam dynParam = getPointOfMeasureDynParamById (pointOfMeasureDynParamId);
		
		// The prefix is asset/point/dynamic point, and it stays "" if the chain cannot be
		// resolved.
		String prefixName = "";
        
        try {
            PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(dynParam.getPointOfMeasureDynamic());
            PointOfMeasure pom = getPointOfMeasureById(dp.getPointOfMeasure());
            
            AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
            
            prefixName = ar.getName()+"/"+pom.getName() + "/"+ dp.getName();
        } catch (Exception e) {
        }
							
		int widgetId = dynParam.getId()*-1;
		JSONObject config = new JSONObject();
		config.put("dynParamId", dynParam.getId());
					
		String widgetJSON = getDefaultWidgetJSON(config, widgetId, prefixName+"/"+dynParam.getName(), IntToLetters(1));
		UserWorkspaceWidget userWorkspaceWidget = new UserWorkspaceWidget(this.customerId, widgetId, workspaceId, Constants.TypeWidget.TREND, widgetJSON);
		
		JSONArray array = new JSONArray();
		JSONObject obj = null;
		UserWorkspace ws = null;
			
		try {
			array.add(userWorkspaceWidget.toJson());	
			obj = getLayoutByNum(array.size());	
			obj.put("icon", "ictrenddin3");
			obj.put("configOptions",false);
						
			ws = new UserWorkspace(this.customerId, Constants.DefaultWorkspaceID.PARAMDYNPOMTRENDWS, dynParam.getName(), -1, obj.toJSONString());
		} catch (Exception e) {
			logger.error (StackTraceUtil.getStackTrace(e));				
		}		

		JSONObject pomJson = ws.toJson();
		pomJson.put("widgets", array);
			
		return pomJson;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getTrendByParamId(int paramId, Constants.TrendInterval trendInterval, AppUser appUser, int unitOfMeasurement) {
		PointOfMeasureDynParam param = getPointOfMeasureDynParamById(paramId);
		
		// Hidden parameters yield null instead of an object, so callers must check for it.
		if(!param.isVisible()) {
			return null;
		}
		
		int sortOrder = 0;
		
		try {
            PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(param.getPointOfMeasureDynamic());
            PointOfMeasure pom = getPointOfMeasureById(dp.getPointOfMeasure());
            
            AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
            
            // Folds the hierarchy into one sort key with weights 1000/100/10/1. For asset 2, point
            // 3, dynamic 1 and param 4 the key is 2314. If any lookup fails it stays 0.
            sortOrder = ar.getSortOrder()*1000+pom.getSortOrder()*100+dp.getSortOrder()*10+param.getSortOrder();
        } catch (Exception e) {
        	logger.error("Cannot get sortOrder for trend: " + e.getLocalizedMessage());
        }
		
		List<ReadingPointOfMeasureDynParam> readings = getParamReadings(param,  trendInterval);
		// Sorted before conversion and serialisation, so the chart data is in date order.
		ReadingMeasureDateTimeObjComparator.sortReadingsgPointOfMeasureDynParamByDate(readings);
		
		Unit uSrc = getUnitById(param.getUnit());
		Unit uDest = null;
		// -1 or the parameter's own unit means no conversion, and the stored unit is reported.
		if(unitOfMeasurement != -1 && unitOfMeasurement != param.getUnit()) {
			uDest = getUnitById(unitOfMeasurement);
			
			try {
				// These reading objects are the ones stored in the container map, so conversion
				// changes the cached values in place, not copies.
				for(ReadingPointOfMeasureDynParam r : readings) {
					if(r.getValueDouble() != null) {
						r.setValueDouble(UnitConverter.convertDouble(uSrc, uDest, r.getValueDouble()));
					}
					else if(r.getValueFloat() != null) {
						r.setValueFloat(UnitConverter.convertFloat(uSrc, uDest, r.getValueFloat()));
					}
					else if(r.getValueInt() != null) {
						//Integer values are left unconverted
					}
					else if(r.getValueText() != null) {
						//Non numeric values can't be converted
					}					
				}
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}			
		}
		else {
			uDest = uSrc;
		}

		JSONArray dataArray =  ChartUtils.paramReadingsDataToJson(readings);
		
		JSONObject obj = new JSONObject();
		obj.put("datos", dataArray);
		
		SimpleDateFormat sdf = DateUtils.getDateFormatter();
		
		// This repeats the lookup chain without a try, so a broken link throws here even though
		// the sortOrder step only logged it.
		PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(param.getPointOfMeasureDynamic());
		PointOfMeasure pom = getPointOfMeasureById(dp.getPointOfMeasure());
        AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
        
		obj.put("events", getEventArray(ar, sdf));
		
		obj.put("name", param.getName());
		
		Magnitude m = getMagnitudeById(param.getMagnitude());
		if(m != null) {
			obj.put("magnitude", m.getName());
		}				
		
		// With no unit found, "unit" is sent as an empty string.
		if(uDest != null) {
			obj.put("unit", uDest.getSymbol());
		}
		else {
			obj.put("unit", "");
		}
		
		JSONArray arrayAlarms = addPointOfMeasureDynParamAlarms(param);
		obj.put("alarms", arrayAlarms);
		
		obj.put("sortOrder", sortOrder);
		
		return obj;
	}

	@SuppressWarnings("unchecked")
	private JSONArray addPointOfMeasureDynParamAlarms(PointOfMeasureDynParam dynParam) {
		// Each alarm kind becomes its own single-key object, added only when that kind has
		// entries, always in the order absolutes, safes, relatives. With no alarms the array is
		// empty.
		JSONArray arrayAlarms = new JSONArray();
		
		if(dynParam.getAlarmDefAbsoluteList() != null && dynParam.getAlarmDefAbsoluteList().size()>0) {
			List<AlarmDefAbsoluteDynParamAbs> absolutes = dynParam.getSortedAlarmDefAbsolute();
			
			JSONArray jAbsolutes = new JSONArray();
			
			for(AlarmDefAbsoluteDynParamAbs aAbsoluteAbs:absolutes) {
				// Each element of the sorted list is cast to the dynamic-parameter subclass, so
				// any other subtype throws ClassCastException.
				AlarmDefAbsoluteDynParam aAbsolute = (AlarmDefAbsoluteDynParam)aAbsoluteAbs;
				jAbsolutes.add(aAbsolute.toJson());
			}
			
			JSONObject obj = new JSONObject();
			obj.put("absolutes", jAbsolutes);
			
			arrayAlarms.add(obj);
		}
		
		if(dynParam.getAlarmDefSafeList() != null && dynParam.getAlarmDefSafeList().size()>0) {
			List<AlarmDefSafeDynParamAbs> safes = dynParam.getSortedAlarmDefSafe();
			
			JSONArray jSafes = new JSONArray();
			
			for(AlarmDefSafeDynParamAbs aSafeAbs:safes) {
				AlarmDefSafeDynParam aSafe = (AlarmDefSafeDynParam)aSafeAbs;
				jSafes.add(aSafe.toJson());
			}
			
			JSONObject obj = new JSONObject();
			obj.put("safes", jSafes);
			
			arrayAlarms.add(obj);
		}
				
		if(dynParam.getAlarmDefRelativeList() != null && dynParam.getAlarmDefRelativeList().size()>0) {
			List<AlarmDefRelativeDynParamAbs> relatives = dynParam.getSortedAlarmDefRelative();
			
			JSONArray jRelatives = new JSONArray();
			
			for(AlarmDefRelativeDynParamAbs aRelativeAbs:relatives) {
				AlarmDefRelativeDynParam aRelative = (AlarmDefRelativeDynParam)aRelativeAbs;
				jRelatives.add(aRelative.toJson());
			}
			
			JSONObject obj = new JSONObject();
			obj.put("relatives", jRelatives);
			
			arrayAlarms.add(obj);
		}		
		
		return arrayAlarms;
	}
	
	private List<ReadingPointOfMeasureDynParam> getParamReadings(PointOfMeasureDynParam param, Constants.TrendInterval trendInterval) {
		// The trend window runs from the interval's first date up to the current time.
		return getParamReadings(param, trendInterval.getFirstDate(), System.currentTimeMillis());
	}

	public List<ReadingPointOfMeasureDynParam> getParamReadings(PointOfMeasureDynParam param, long startInterval, long endInterval) {
		List<ReadingPointOfMeasureDynParam> readings = new ArrayList<ReadingPointOfMeasureDynParam> ();
		Set<Integer> rListId = param.getReadingPointOfMeasureDynParamIdList();
		
		Map<Integer, ReadingPointOfMeasureDynParam> readingPOMDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();  
		
		for(Integer id : rListId) {
			ReadingPointOfMeasureDynParam r = readingPOMDynParamMap.get(id);
			// The interval is half-open, start inclusive and end exclusive, and inactive readings
			// are dropped. Results follow the id set's iteration order, not time order, so callers
			// sort them.
			if(r.getMeasureDatetime()>=startInterval && r.getMeasureDatetime()<endInterval && r.isActive()) {
				readings.add(r);	
			}				
		}
		
		return readings;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getCombinedTrends(List<Integer> paramIdList, List<Integer> staticPointOfMeasureIdList,  Constants.TrendInterval trendInterval, AppUser appUser, int unitOfMeasurement) {		
		int combinedMagnitudeId = -1;
		String combinedName = "";
		int combinedUnitOfMeasurement = -1;
		
		boolean sameUnitOfMeasurement = true; 
		boolean sameMagnitude = true;
		
		AssetReadable combinedAssetReadable = null;
		boolean sameAsset = true;
		
		// Dynamic-parameter and static readings share one list through MeasureDateTimeObj. They
		// are merged unsorted and ordered by date below.
		List<MeasureDateTimeObj> combinedReadings = new ArrayList<MeasureDateTimeObj>();
		
		for(Integer paramId : paramIdList) {
			PointOfMeasureDynParam param = getPointOfMeasureDynParamById(paramId);
			
			combinedName += param.getName()+"/";
			
			// -1 marks "no reference yet", so the first param or static point sets the magnitude
			// and unit that later items are compared against.
			if(combinedMagnitudeId == -1) {
				combinedMagnitudeId = param.getMagnitude();
			}
			else {
				sameMagnitude = combinedMagnitudeId == param.getMagnitude();
			}
			
			if(combinedUnitOfMeasurement == -1) {
				combinedUnitOfMeasurement = param.getUnit();
			}
			else {
				sameUnitOfMeasurement = combinedUnitOfMeasurement == param.getUnit();
			}
			
			List<ReadingPointOfMeasureDynParam> readings = getParamReadings(param, trendInterval);
			combinedReadings.addAll(readings);
			
			if(sameAsset) {
				PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(param.getPointOfMeasureDynamic());
				PointOfMeasure pom = getPointOfMeasureById(dp.getPointOfMeasure());
		        AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
		        if(combinedAssetReadable == null) {
		        	combinedAssetReadable = ar;
		        }
		        else {		        
		        	sameAsset = (combinedAssetReadable.getAssetId() != ar.getAssetId());
		        }
			}
		}
		
		for(Integer staticPointOfMeasureId : staticPointOfMeasureIdList) {
			PointOfMeasureStatic staticPointOfMeasure = getPointOfMeasureStaticById(staticPointOfMeasureId);
			
			combinedName += staticPointOfMeasure.getName()+"/";
			
			if(combinedMagnitudeId == -1) {
				combinedMagnitudeId = staticPointOfMeasure.getMagnitude();
			}
			else {
				sameMagnitude = combinedMagnitudeId == staticPointOfMeasure.getMagnitude();
			}
			
			if(combinedUnitOfMeasurement == -1) {
				combinedUnitOfMeasurement = staticPointOfMeasure.getUnit();
			}
			else {
				sameUnitOfMeasurement = combinedUnitOfMeasurement == staticPointOfMeasure.getUnit();
			}
			
			List<ReadingPointOfMeasureStatic> readings = getPointOfMeasureStaticReadings (staticPointOfMeasure, trendInterval);
			combinedReadings.addAll(readings);
			
			if(sameAsset) {
				PointOfMeasure pom = getPointOfMeasureById(staticPointOfMeasure.getPointOfMeasure());
		        AssetReadable ar = getAssetReadableByAssetReadableId(pom.getAssetReadable());
		        if(combinedAssetReadable == null) {
		        	combinedAssetReadable = ar;
		        }
		        else {		        
		        	sameAsset = (combinedAssetReadable.getAssetId() != ar.getAssetId());
		        }
			}
		}
		
		try {
			// Drops the trailing "/" appended after each name. With both id lists empty,
			// substring(0, -1) throws and the name becomes "".
			combinedName = combinedName.substring(0, combinedName.length()-1); // Remove last / character
		} catch (Exception e) {
			combinedName = "";
		}
				
		JSONObject obj = new JSONObject();
		
		ReadingMeasureDateTimeObjComparator.sortReadingsByDate(combinedReadings);
		
		if(sameMagnitude) {
			Magnitude m = getMagnitudeById(combinedMagnitudeId);
			if(m != null) {
				obj.put("magnitude", m.getName());
			}	
			else {
				// A single magnitude id with no matching Magnitude is reported as "UNK", which
				// differs from a mix of magnitudes ("Combined").
				obj.put("magnitude", "UNK");
			}
		}
		else {
			obj.put("magnitude", "Combined");
		}
		
		if(sameUnitOfMeasurement) {
			Unit uSrc = getUnitById(combinedUnitOfMeasurement);
			Unit uDest = null;
			// Conversion only runs when every series has the same unit. Mixed units are reported
			// as "Combined" and sent unconverted.
			if(unitOfMeasurement != -1 && unitOfMeasurement != combinedUnitOfMeasurement) {
				uDest = getUnitById(unitOfMeasurement);
				
				try {
					// The same in-place conversion applies here, to both dynamic and static
					// readings held by the container.
					for(MeasureDateTimeObj combR : combinedReadings) {
						if(combR instanceof ReadingPointOfMeasureDynParam) {
							ReadingPointOfMeasureDynParam r = (ReadingPointOfMeasureDynParam)combR;
							if(r.getValueDouble() != null) {
								r.setValueDouble(UnitConverter.convertDouble(uSrc, uDest, r.getValueDouble()));
							}
							else if(r.getValueFloat() != null) {
								r.setValueFloat(UnitConverter.convertFloat(uSrc, uDest, r.getValueFloat()));
							}
							else if(r.getValueInt() != null) {
								//Integer values are left unconverted
							}
							else if(r.getValueText() != null) {
								//Non numeric values can't be converted
							}	
						}
						else if(combR instanceof ReadingPointOfMeasureStatic) {
							ReadingPointOfMeasureStatic r = (ReadingPointOfMeasureStatic)combR;
							if(r.getValueDouble() != null) {
								r.setValueDouble(UnitConverter.convertDouble(uSrc, uDest, r.getValueDouble()));
							}
							else if(r.getValueFloat() != null) {
								r.setValueFloat(UnitConverter.convertFloat(uSrc, uDest, r.getValueFloat()));
							}
							else if(r.getValueInt() != null) {
								//Integer values are left unconverted
							}
							else if(r.getValueText() != null) {
								//Non numeric values can't be converted
							}	
						}
					}
				} catch (Exception e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}			
			}
			else {
				uDest = uSrc;
			}
			
			if(uDest != null) {
				obj.put("unit", uDest.getSymbol());
			}
			else {
				obj.put("unit", "UNK");
			}
		}
		else {
			obj.put("unit", "Combined");
		}

		JSONArray dataArray =  ChartUtils.combinedReadingsDataToJson(combinedReadings);
		
		obj.put("datos", dataArray);
		
		SimpleDateFormat sdf = DateUtils.getDateFormatter();
		
		// combinedAssetReadable is still null here when both id lists are empty.
		obj.put("events", getEventArray(combinedAssetReadable, sdf));
		
		obj.put("name", combinedName);
		
		return obj;
	}

	@SuppressWarnings("unchecked")
	public JSONObject getTrendByStaticPointOfMeasureId(int staticPointOfMeasureId,Constants.TrendInterval trendInterval, AppUser appUser, int unitOfMeasurement) {
		PointOfMeasureStatic pomSt = getPointOfMeasureStaticById(staticPointOfMeasureId);

		int sortOrder=0;
		try {
			PointOfMeasure pom = getPointOfMeasureById(pomSt.getPointOfMeasure());
			AssetReadable ar=getAssetReadableByAssetReadableId(pom.getAssetReadable());
			sortOrder=ar.getSortOrder()*100+pom.getSortOrder()*10+pomSt.getSortOrder();	
		} catch (Exception e) {
			logger.error("Cannot get sortOrder for static POM: "+e.getLocalizedMessage());
		}

		List<ReadingPointOfMeasureStatic> readings = getPointOfMeasureStaticReadings(pomSt,trendInterval);
		ReadingMeasureDateTimeObjComparator.sortReadingsPointOfMeasureStaticByDate(readings);

		Unit uSrc=getUnitById(pomSt.getUnit());
		Unit uDest=null;

		if(unitOfMeasurement!=-1 && unitOfMeasurement!=pomSt.getUnit()){
			uDest=getUnitById(unitOfMeasurement);
			
			try{
				for (ReadingPointOfMeasureStatic r : readings) {
					if(r.getValueDouble()!=null){
						r.setValueDouble(UnitConverter.convertDouble(uSrc, uDest, r.getValueDouble()));
					}else if (r.getValueFloat()!=null) {
						r.setValueFloat(UnitConverter.convertFloat(uSrc, uDest, r.getValueFloat()));
					} 			else if (r.getValueInt()!=null) {
						// sin converson aun
					} 			else if (r.getValueText()!=null) {
						// sin converson aun
					} 			
				}
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}

		}else {
			uDest=uSrc;
		}
		JSONArray dataArray = ChartUtils.staticPointReadingsDataToJson(readings);
		JSONObject obj = new JSONObject();
		obj.put("datos", dataArray);

		SimpleDateFormat sdf = DateUtils.getDateFormatter();
		PointOfMeasure pom = getPointOfMeasureById(pomSt.getPointOfMeasure());
		AssetReadable ar=getAssetReadableByAssetReadableId(pom.getAssetReadable()); 
		obj.put("events", getEventArray(ar, sdf));

		obj.put("name", pomSt.getName());
		Magnitude m=getMagnitudeById(pomSt.getMagnitude());
		if (m!=null) {
			obj.put("magnitude", m.getName());
		}

		if(uDest!=null){
			obj.put("unit", uDest.getSymbol());
		}else {
			obj.put("unit", "");
		}

		JSONArray arrayAlarms=addPointOfMeasureStaticAlarms(pomSt);
		obj.put("alarms",arrayAlarms);

		obj.put("sortOrder", sortOrder);
		return obj;
	}

	@SuppressWarnings("unchecked")
	private JSONArray addPointOfMeasureStaticAlarms(PointOfMeasureStatic pomSt) {
		JSONArray arrayAlarms= new JSONArray();  
		if(pomSt.getAlarmDefAbsoluteList()!=null && pomSt.getAlarmDefAbsoluteList().size()>0){

			List<AlarmDefAbsoluteStaticPointAbs> absolutes=pomSt.getSortedAlarmDefAbsolute();

			JSONArray jAbsolutes = new JSONArray();
			for (AlarmDefAbsoluteStaticPointAbs aAbsoluteAbs: absolutes) {
				AlarmDefAbsoluteStaticPoint aAbsolute = (AlarmDefAbsoluteStaticPoint)aAbsoluteAbs;
				jAbsolutes.add(aAbsolute.toJson());
			}
			JSONObject obj = new JSONObject();
			obj.put("absolutes",jAbsolutes);
			arrayAlarms.add(obj);
		}

		if(pomSt.getAlarmDefSafeList()!=null && pomSt.getAlarmDefSafeList().size()>0){

			List<AlarmDefSafeStaticPointAbs> safes=pomSt.getSortedAlarmDefSafe();

			JSONArray jSafes = new JSONArray();
			for (AlarmDefSafeStaticPointAbs aSafeAbs: safes) {
				AlarmDefSafeStaticPoint aSafe = (AlarmDefSafeStaticPoint)aSafeAbs;
				jSafes.add(aSafe.toJson());
			}
			JSONObject obj = new JSONObject();
			obj.put("safes",jSafes);
			arrayAlarms.add(obj);
		}

		if(pomSt.getAlarmDefRelativeList()!=null && pomSt.getAlarmDefRelativeList().size()>0){
			List<AlarmDefRelativeStaticPointAbs> relatives=pomSt.getSortedAlarmDefRelative();

			JSONArray jRelatives = new JSONArray();
			for (AlarmDefRelativeStaticPointAbs aRelativeAbs: relatives) {
				AlarmDefRelativeStaticPoint aRelative = (AlarmDefRelativeStaticPoint)aRelativeAbs;
				jRelatives.add(aRelative.toJson());
			}
			JSONObject obj = new JSONObject();
			obj.put("relatives",jRelatives);
			arrayAlarms.add(obj);

		}
		return arrayAlarms;
	}

	private List<ReadingPointOfMeasureStatic> getPointOfMeasureStaticReadings(PointOfMeasureStatic pomSt,	Constants.TrendInterval trendInterval) {
		return getPointOfMeasureStaticReadings(pomSt, trendInterval.getFirstDate(), System.currentTimeMillis());
	}

	public List<ReadingPointOfMeasureStatic> getPointOfMeasureStaticReadings(PointOfMeasureStatic pomSt,
			long startInterval, long endInterval) {

		HashSet<Integer> rListId = pomSt.getReadingPointOfMeasureStaticIdList();
		Map<Integer, ReadingPointOfMeasureStatic> readingPOMStaticMap = customerDataContainer.getReadingPointOfMeasureStaticMap();
		List<ReadingPointOfMeasureStatic> readings = new ArrayList<ReadingPointOfMeasureStatic>();
		ReadingPointOfMeasureStatic r = null;
		for (Integer id : rListId) {
			r = readingPOMStaticMap.get(id);
			if(r.getMeasureDatetime()>=startInterval && r.getMeasureDatetime()<(endInterval)){
				readings.add(r);
			}
		}
		return readings;
	}

	public Customer getCustomer() {
		return customer;
	}

	@SuppressWarnings("unchecked")
	public JSONObject getTrendByStaticPointId(int pointOfMeasureStaticId) {
		PointOfMeasureStatic pomStat = getPointOfMeasureStaticById(pointOfMeasureStaticId);
		Set<Integer> rListId = pomStat.getReadingPointOfMeasureStaticIdList();
		Map<Integer, ReadingPointOfMeasureStatic> readingPOMStatMap = customerDataContainer.getReadingPointOfMeasureStaticMap();
		List<ReadingPointOfMeasureStatic> readings = new ArrayList<ReadingPointOfMeasureStatic>();
		ReadingPointOfMeasureStatic r = null;
		for (Integer id : rListId) {
			r = readingPOMStatMap.get(id);
			readings.add(r);
		}
		ReadingMeasureDateTimeObjComparator.sortReadingsPointOfMeasureStaticByDate(readings);
		JSONArray dataArray = ChartUtils.staticPointReadingsDataToJson(readings);
		JSONObject obj = new JSONObject();
		obj.put("datos", dataArray);
		return obj;
	}

	public JSONObject updateWorkspaceOrder(Integer workspaceId, int sortOrder) {
		UserWorkspace ws  = null;

		Map<Integer,UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
		try {
			((IMap) id2UserWorkspaceMap).lock(workspaceId);

			ws = id2UserWorkspaceMap.get(workspaceId);
			if (ws!=null) {
				ws.setSortOrder(sortOrder);
				customerDBManager.updateWorkspace(ws);
				id2UserWorkspaceMap.replace(ws.getId(), ws);
			}
		} finally {
			((IMap) id2UserWorkspaceMap).unlock(workspaceId);
		}
		return getWidgetsConfigJSON(ws);
	}

	public JSONObject saveWorkspace(AppUser appUser,Constants.TypeTreeNode typeTreeNode, Integer nodeId, String workspaceName,String layoutJson, 
			Integer workspaceId, int sortOrder) {
		UserWorkspace ws  = null;

		if (workspaceId == 0) {//insert new
			ws = new UserWorkspace(customerId, workspaceId, workspaceName, sortOrder, layoutJson);
			customerDBManager.insertWorkspace(ws);

			switch (typeTreeNode) {
			case PLANT: {
				customerDBManager.insertUser2PlantWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> plantWorkspaces = appUser.getPlant2Workspace().get(nodeId);
				if (plantWorkspaces==null) {
					plantWorkspaces = new ArrayList<Integer>();
					appUser.getPlant2Workspace().put(nodeId, plantWorkspaces);
				}
				plantWorkspaces.add(ws.getId());
			}
			break;
			case LOCATION: {
				customerDBManager.insertUser2LocationWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> locationWorkspaces = appUser.getLocation2Workspace().get(nodeId);
				if (locationWorkspaces==null) {
					locationWorkspaces = new ArrayList<Integer>();
					appUser.getLocation2Workspace().put(nodeId, locationWorkspaces);
				}
				locationWorkspaces.add(ws.getId());
			}
			break;
			case ASSETREADABLE: {
				customerDBManager.insertUser2AssetReadableWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> assetReadableWorkspaces = appUser.getAssetReadable2Workspace().get(nodeId);
				if (assetReadableWorkspaces==null) {
					assetReadableWorkspaces = new ArrayList<Integer>();
					appUser.getAssetReadable2Workspace().put(nodeId, assetReadableWorkspaces);
				}
				assetReadableWorkspaces.add(ws.getId());
			}
			break;
			case POINTOFMEASURE: {
				customerDBManager.insertUser2PointOfMeasureWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> pointOfMeasureWorkspaces = appUser.getPointOfMeasure2Workspace().get(nodeId);
				if (pointOfMeasureWorkspaces==null) {
					pointOfMeasureWorkspaces = new ArrayList<Integer>();
					appUser.getPointOfMeasure2Workspace().put(nodeId, pointOfMeasureWorkspaces);
				}
				pointOfMeasureWorkspaces.add(ws.getId());
			}
			break;
			case DYNPOINTOFMEASURE: {
				customerDBManager.insertUser2DynamicPointOfMeasureWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> dynamicPointOfMeasureWorkspaces = appUser.getDynamicPointOfMeasure2Workspace().get(nodeId);
				if (dynamicPointOfMeasureWorkspaces==null) {
					dynamicPointOfMeasureWorkspaces = new ArrayList<Integer>();
					appUser.getDynamicPointOfMeasure2Workspace().put(nodeId, dynamicPointOfMeasureWorkspaces);
				}
				dynamicPointOfMeasureWorkspaces.add(ws.getId());
			}
			break;
			case PARAMDYNPOINTOFMEASURE: {
				customerDBManager.insertUser2DynamicPointOfMeasureParameter(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> dynamicPointOfMeasureDynParameterWorkspaces = appUser.getDynamicPointOfMeasureParameter2Workspace().get(nodeId);
				if (dynamicPointOfMeasureDynParameterWorkspaces==null) {
					dynamicPointOfMeasureDynParameterWorkspaces = new ArrayList<Integer>();
					appUser.getDynamicPointOfMeasureParameter2Workspace().put(nodeId, dynamicPointOfMeasureDynParameterWorkspaces);
				}
				dynamicPointOfMeasureDynParameterWorkspaces.add(ws.getId());
			}
			break;
			case STATICPOINTOFMEASURE: {
				customerDBManager.insertUser2StaticPointOfMeasureWorkspace(appUser.getCustomerUserId(), nodeId, ws.getId());
				List<Integer> staticPointOfMeasureWorkspaces = appUser.getStaticPointOfMeasure2Workspace().get(nodeId);
				if (staticPointOfMeasureWorkspaces==null) {
					staticPointOfMeasureWorkspaces = new ArrayList<Integer>();
					appUser.getStaticPointOfMeasure2Workspace().put(nodeId, staticPointOfMeasureWorkspaces);
				}
				staticPointOfMeasureWorkspaces.add(ws.getId());
			}
			break;
			default:
			break;
			}
			Map<Integer,UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
			int lockId = ws.getId();
			try {
				((IMap) id2UserWorkspaceMap).lock(lockId);
				id2UserWorkspaceMap.put(ws.getId(), ws);
			} finally {
				((IMap) id2UserWorkspaceMap).unlock(lockId);
			}
		} else {
			Map<Integer,UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
			try {
				((IMap) id2UserWorkspaceMap).lock(workspaceId);

				ws = id2UserWorkspaceMap.get(workspaceId);
				if (ws!=null) {
					ws.setName(workspaceName);
					ws.setSortOrder(sortOrder);
					ws.setLayoutJson(layoutJson);
					customerDBManager.updateWorkspace(ws);
					id2UserWorkspaceMap.replace(ws.getId(), ws);
				}
			} finally {
				((IMap) id2UserWorkspaceMap).unlock(workspaceId);
			}
		}
		return getWidgetsConfigJSON(ws);
	}

	public synchronized JSONObject saveWorkspaceWidget(AppUser appUser, Integer workspaceId, Integer widgetId, Constants.TypeWidget typeWidget, String widgetJson) throws InvalidArgumentException {
		UserWorkspaceWidget widget = null;

		if (widgetId == 0) {//new
			widget = new UserWorkspaceWidget(customerId, widgetId, workspaceId, typeWidget, widgetJson);
			customerDBManager.insertWorkspaceWidget(widget);
			Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidgetMap = customerDataContainer.getUserWorkspaceWidgetMap();
			int lockId = widget.getId();
			try {
				((IMap) id2UserWorkspaceWidgetMap).lock(lockId);
				id2UserWorkspaceWidgetMap.put(widget.getId(), widget);
			} finally {
				((IMap) id2UserWorkspaceWidgetMap).unlock(lockId);
			}

			Map<Integer, UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
			lockId = workspaceId;
			try {
				((IMap) id2UserWorkspaceMap).lock(lockId);
				UserWorkspace ws = id2UserWorkspaceMap.get(workspaceId);
				ws.addUserWorkspaceWidgetId(widget.getId());
				id2UserWorkspaceMap.replace(ws.getId(), ws);
			} finally {
				((IMap) id2UserWorkspaceMap).unlock(lockId);
			}
		} else {
			Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidgetMap = customerDataContainer.getUserWorkspaceWidgetMap();
			try {
				((IMap) id2UserWorkspaceWidgetMap).lock(widgetId);
				widget = id2UserWorkspaceWidgetMap.get(widgetId);
				if (widget!=null) {
					widget.setWidgetJson(widgetJson);
					widget.setTypeWidget(typeWidget);
					customerDBManager.updateWorkspaceWidget(widget);
					id2UserWorkspaceWidgetMap.replace(widget.getId(), widget);
				} else {
					logger.error("Widget id not found: "+widgetId);
				}
			} finally {
				((IMap) id2UserWorkspaceWidgetMap).unlock(widgetId);
			}
		}
		try {
			return widget.toJson();
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			return null;
		}
	}

	public boolean saveSearches(AppUser appUser, String searches) throws SQLException, NamingException {
		Map<Integer, User> id2UserMap = customerDataContainer.getUserMap();
		User user = getUserById(appUser.getCustomerUserId());
		user.setSearches(searches);
		appUser.setSearches(searches);
		LaunchProcess.getMemoryMgr().replaceLoggedUser(appUser);

		int lockId = user.getId();
		try {
			((IMap) id2UserMap).lock(lockId);
			id2UserMap.replace(user.getId(), user);
		} finally {
			((IMap) id2UserMap).unlock(lockId);
		}

		return customerDBManager.updateUser(user);
	}

	public synchronized boolean removeWidget(AppUser appUser, Integer workspaceId, Integer widgetId) {
		if (customerDBManager.removeWorkspaceWidget(widgetId)) {
			Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidgetMap = customerDataContainer.getUserWorkspaceWidgetMap();
			int lockId = widgetId;
			try {
				((IMap) id2UserWorkspaceWidgetMap).lock(lockId);
				id2UserWorkspaceWidgetMap.remove(widgetId);
			} finally {
				((IMap) id2UserWorkspaceWidgetMap).unlock(lockId);
			}

			Map<Integer, UserWorkspace> id2UserWorkspaceMap = customerDataContainer.getUserWorkspaceMap();
			try {
				((IMap) id2UserWorkspaceMap).lock(workspaceId);
				UserWorkspace ws = id2UserWorkspaceMap.get(workspaceId);
				ws.removeUserWorkspaceWidgetId(widgetId);
				id2UserWorkspaceMap.replace(ws.getId(), ws);
			} finally {
				((IMap) id2UserWorkspaceMap).unlock(workspaceId);
			}
			return true;
		}
		return false;
	}

    /**
     * Keeps one customer's in-memory structures in step with its database rows. Every append writes
     * the database first and then updates the maps, so the ids held in memory are always database ids.
     * A failing memory update does not undo the row already inserted. The container maps must be
     * Hazelcast IMaps, because each lock and unlock call casts them.
     */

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
			case ASSETREADABLE:
				customerDBManager.removeAssetReadable2Workspace(workspaceId);
				// workspaceId is an Integer, so List.remove(Object) removes the matching value
				// rather than the element at that index. Passing an int here would remove by
				// position.
				workSpaces = appUser.getAssetReadable2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			case DYNPOINTOFMEASURE:					
				customerDBManager.removeDynamicPointOfMeasure2Workspace(workspaceId);				
				workSpaces = appUser.getDynamicPointOfMeasure2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			case STATICPOINTOFMEASURE:					
				customerDBManager.removeStaticPointOfMeasure2Workspace(workspaceId);
				workSpaces = appUser.getStaticPointOfMeasure2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				// no break: the dynamic parameter links of the workspace are removed as well
			case PARAMDYNPOINTOFMEASURE:
				customerDBManager.removeDynamicPointOfMeasureParameter2Workspace(workspaceId);
				workSpaces = appUser.getDynamicPointOfMeasureParameter2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			case LOCATION:
				customerDBManager.removeLocation2Workspace(workspaceId);
				workSpaces = appUser.getLocation2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			case PLANT:
				customerDBManager.removePlant2Workspace(workspaceId);
				workSpaces = appUser.getPlant2Workspace().get(nodeId);
				if(workSpaces!=null)workSpaces.remove(workspaceId);
				break;
			case POINTOFMEASURE:
				customerDBManager.removePointOfMeasure2Workspace(workspaceId);
				workSpaces = appUser.getPointOfMeasure2Workspace().get(nodeId);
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

    /**
     * Keeps one customer's readings and catalogue items in step between CustomerDBManager and the maps
     * of CustomerDataContainer. Writes go to the database first, and the cache is touched only after
     * the database call returns an id, a non-null item or true. Every map is cast to the Hazelcast
     * IMap so that each write can hold a per-key cluster lock, so a container map that is not an IMap
     * fails with ClassCastException.
     */
		
	/**
	 * Stores an integer static reading. The val goes into the integer slot of the reading and the
	 * string slot stays null. The id that is returned and used as the cache key is the one the
	 * database insert produced.
	 */
	public int appendReadingPointOfMeasureStatic(int readingAssetId, int readingPointOfMeasureId, int assetReadableId, int pointOfMeasureId, int pointOfMeasureStaticId,
			int val, Long longDate, String sensorSerialNumber) {
		int readingPointOfMeasureStaticId = customerDBManager.insertReadingPointOfMeasureStatic(assetReadableId, pointOfMeasureId, pointOfMeasureStaticId, readingAssetId, readingPointOfMeasureId, val, longDate, sensorSerialNumber);
		ReadingPointOfMeasureStatic rpomStatic = new ReadingPointOfMeasureStatic(
				customer.getId(),
				readingPointOfMeasureStaticId,
				assetReadableId,
				pointOfMeasureId,
				pointOfMeasureStaticId,
				sensorSerialNumber,
				null,
				null,
				val,
				null,
				longDate,
				null
				);
        						
        appendReadingPointOfMeasureStaticUpdateMaps(rpomStatic, pointOfMeasureStaticId);
		return readingPointOfMeasureStaticId;
	}
	
	/**
	 * String counterpart of the overload above. Here val fills the string slot and the integer
	 * slot stays null.
	 */
	public int appendReadingPointOfMeasureStatic(int readingAssetId, int readingPointOfMeasureId, int assetReadableId, int pointOfMeasureId, int pointOfMeasureStaticId,
			String val, Long longDate, String sensorSerialNumber) {
		int readingPointOfMeasureStaticId = customerDBManager.insertReadingPointOfMeasureStatic(assetReadableId, pointOfMeasureId, pointOfMeasureStaticId, readingAssetId, readingPointOfMeasureId, val, longDate, sensorSerialNumber);
		ReadingPointOfMeasureStatic rpomStatic = new ReadingPointOfMeasureStatic(
				customer.getId(),
				readingPointOfMeasureStaticId,
				assetReadableId,
				pointOfMeasureId,
				pointOfMeasureStaticId,
				sensorSerialNumber,
				null,
				null,
				null,
				val,
				longDate,
				null
				);
        						
        appendReadingPointOfMeasureStaticUpdateMaps(rpomStatic, pointOfMeasureStaticId);
		return readingPointOfMeasureStaticId;
	}
	
	/**
	 * Two cached maps change here, in this order: the reading is stored under its own id, then
	 * that id is appended to its parent PointOfMeasureStatic. Each map is locked only for its own
	 * step, so for a short time the reading is cached but not yet listed on its parent.
	 */
	public void appendReadingPointOfMeasureStaticUpdateMaps(ReadingPointOfMeasureStatic rpomStatic, int pointOfMeasureStaticId) {
		Map<Integer, ReadingPointOfMeasureStatic> readingPointOfMeasureStaticMap = customerDataContainer.getReadingPointOfMeasureStaticMap();
		try {
			int lockId = rpomStatic.getId();
			((IMap) readingPointOfMeasureStaticMap).lock(lockId);
			readingPointOfMeasureStaticMap.put(rpomStatic.getId(), rpomStatic);		
        } finally {
        	((IMap) readingPointOfMeasureStaticMap).unlock(rpomStatic.getId());
        }

		
		Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
		// The parent is read, changed and written back while its key is locked, so two readings
		// appended to the same point at once cannot overwrite each other's id list. The replace is
		// needed because an object returned by IMap.get is a copy, and changing it does not change
		// the map.
		try {
			int lockId = pointOfMeasureStaticId;
			((IMap) pointOfMeasureStaticMap).lock(lockId);			
			PointOfMeasureStatic pomStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);		
			pomStatic.addReadingPointOfMeasureStaticId(rpomStatic.getId());
			pointOfMeasureStaticMap.replace(pointOfMeasureStaticId, pomStatic);
		} finally {
			((IMap) pointOfMeasureStaticMap).unlock(pointOfMeasureStaticId);
		}

	}

	/**
	 * Packs the samples as 4-byte big-endian IEEE 754 floats, in list order. For example, 3 values
	 * give a 12-byte array, and an empty list gives an empty array. The byte overload then stores
	 * the array unchanged.
	 */
	public int appendReadingWaveform(int readingPointOfMeasureDynamicId, float timeLength, int rate, List<Float> values, String infoMetadata, Integer bitsPerSample) {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(bas);
		for (float f : values) {
	 	    try {
				ds.writeFloat(f);
			} catch (IOException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}
		byte[] info = bas.toByteArray();
		return appendReadingWaveform(readingPointOfMeasureDynamicId, timeLength, rate, info , infoMetadata, bitsPerSample);		
	}
	
	/**
	 * Inserts the waveform row, then caches it under the id the database returned, which is also
	 * the return value.
	 */
	public int appendReadingWaveform(int readingPointOfMeasureDynamicId, float timeLength, int rate, byte[] info, String infoMetadata, Integer bitsPerSample) {
		
		int readingWaveformId = customerDBManager.insertReadingWaveform(readingPointOfMeasureDynamicId, timeLength, rate, bitsPerSample, info, infoMetadata);

		// The database receives bitsPerSample as passed, including null, but the cached
		// ReadingWaveform holds an int. A null becomes 0 there, and 16 stays 16.
		int bps = 0;
		bps = (bitsPerSample == null) ? (bps) : (bitsPerSample.intValue());
		ReadingWaveform rwf = new ReadingWaveform(
								customerId,
								readingWaveformId,
								readingPointOfMeasureDynamicId,
								timeLength,
								rate,
								bps,
								info,
								infoMetadata,
								0,
								true,
								0L,
								0,
								0,
								null,
								0);

		Map<Integer, ReadingWaveform> readingWaveformMap = customerDataContainer.getReadingWaveformMap();
		try {
			int lockId = readingWaveformId;		
			((IMap) readingWaveformMap).lock(lockId);
			readingWaveformMap.put(readingWaveformId, rwf);	
		} finally {
			((IMap) readingWaveformMap).unlock(readingWaveformId);
		}

		return readingWaveformId;		
	}

		
	public int appendReadingSpectrum(int readingPointOfMeasureDynamicId, Float freqMin, Float freqMax, byte[] bytes, int readingWaveformId, String infoMetadata) {
		// The window type is always HANNING, and the same id is written to the database row and to
		// the cached ReadingSpectrum.
		int readingSpectrumId = customerDBManager.insertReadingSpectrum(readingPointOfMeasureDynamicId, freqMin, freqMax, bytes, infoMetadata, readingWaveformId, Constants.TypeWindowFreq.HANNING.getId());
		ReadingSpectrum rsp = new ReadingSpectrum(
				customerId,
				readingSpectrumId,
				readingPointOfMeasureDynamicId,
				freqMin,
				freqMax,
				bytes,
				infoMetadata,
				readingWaveformId,
				Constants.TypeWindowFreq.HANNING.getId(),
				true,
				0L,
				0,
				0,
				null);
		Map<Integer, ReadingSpectrum> readingSpectrumMap = customerDataContainer.getReadingSpectrumMap();
		try {
			int lockId = readingSpectrumId;
			((IMap) readingSpectrumMap).lock(lockId);
			readingSpectrumMap.put(readingSpectrumId, rsp);
		} finally {
			((IMap) readingSpectrumMap).unlock(readingSpectrumId);
		}


		return readingSpectrumId;
	}
	
	/**
	 * Writes only to the cache under the reading's own id. put adds a new entry or overwrites an
	 * existing one.
	 */
	public void insertReadingAssetMap(ReadingAsset readingAsset) {
		Map<Integer, ReadingAsset> readingAssetMap = customerDataContainer.getReadingAssetMap();
		int lockId = readingAsset.getId();		
		try {
			((IMap) readingAssetMap).lock(lockId);
			readingAssetMap.put(readingAsset.getId(), readingAsset);
		} finally {
			((IMap) readingAssetMap).unlock(lockId);
		}
	}
	
	public void insertReadingPointOfMeasureMap(ReadingPointOfMeasure readingPointOfMeasure) {
		Map<Integer, ReadingPointOfMeasure> readingPointOfMeasureMap = customerDataContainer.getReadingPointOfMeasureMap();
		int lockId = readingPointOfMeasure.getId();
		try {
			((IMap) readingPointOfMeasureMap).lock(lockId);
			readingPointOfMeasureMap.put(readingPointOfMeasure.getId(), readingPointOfMeasure);
		} finally {
			((IMap) readingPointOfMeasureMap).unlock(lockId);
		}		
	}
	
	/**
	 * Map.replace changes only a key that is already present, so a reading that was never cached
	 * is not added here.
	 */
	public void updateReadingPointOfMeasureMap(ReadingPointOfMeasure readingPointOfMeasure) {
		Map<Integer, ReadingPointOfMeasure> readingPointOfMeasureMap = customerDataContainer.getReadingPointOfMeasureMap();
		int lockId = readingPointOfMeasure.getId();
		try {
			((IMap) readingPointOfMeasureMap).lock(lockId);		
			readingPointOfMeasureMap.replace(readingPointOfMeasure.getId(), readingPointOfMeasure);		
		} finally {
			((IMap) readingPointOfMeasureMap).unlock(lockId);
		}
	}

	public void insertReadingPointOfMeasureDynamicMap(ReadingPointOfMeasureDynamic readingPointOfMeasureDynamic) {
		Map<Integer, ReadingPointOfMeasureDynamic> readingPointOfMeasureDynamicMap = customerDataContainer.getReadingPointOfMeasureDynamicMap();
		int lockId = readingPointOfMeasureDynamic.getId();
		try {		
			((IMap) readingPointOfMeasureDynamicMap).lock(lockId);
			readingPointOfMeasureDynamicMap.put(readingPointOfMeasureDynamic.getId(), readingPointOfMeasureDynamic);
		} finally {
			((IMap) readingPointOfMeasureDynamicMap).unlock(lockId);
		}
	}

	/**
	 * Like updateReadingPointOfMeasureMap, this updates only an entry already in the map and never
	 * creates one.
	 */
	public void updReadingAssetMap(ReadingAsset readingAsset) {
		int lockId = readingAsset.getId();
		Map<Integer, ReadingAsset> readingAssetMap = customerDataContainer.getReadingAssetMap();
		try {
			((IMap) readingAssetMap).lock(lockId);
			readingAssetMap.replace(readingAsset.getId(), readingAsset);
		} finally {
			((IMap) readingAssetMap).unlock(lockId);
		}
	}
	
	/**
	 * Returns null, leaving the cache untouched, when the database insert gives back no
	 * PeriodicityType. Otherwise the new item is cached under its database id and returned as
	 * JSON.
	 */
	public JSONObject insertPeriodicityType (String periodicityTypeName, int technique) {
		PeriodicityType periodicityType = customerDBManager.insertPeriodicityType(periodicityTypeName, technique);
		JSONObject periodicityTypeJson = null;
		if (periodicityType != null) {
			int lockId = periodicityType.getId();
			Map<Integer, PeriodicityType> periodicityTypeMap = customerDataContainer.getPeriodicityTypeMap();
			try {
				((IMap) periodicityTypeMap).lock(lockId);
				periodicityTypeMap.put(periodicityType.getId(), periodicityType);
			} finally {
				((IMap) periodicityTypeMap).unlock(lockId);
			}
			periodicityTypeJson = periodicityType.toJson();			
		}
		return periodicityTypeJson;
	}

	/**
	 * Returns null when the database reports no update. On success, the cached item gets the new
	 * name and technique, is written back with replace, and is returned as JSON.
	 */
	public JSONObject updatePeriodicityType (int id, String periodicityTypeName, int technique) {
		JSONObject periodicityTypeJson = null;
		if (customerDBManager.updatePeriodicityType(id, periodicityTypeName, technique)) {
			int lockId = id;
			Map<Integer, PeriodicityType> periodicityTypeMap = customerDataContainer.getPeriodicityTypeMap();
			PeriodicityType periodicityType = periodicityTypeMap.get(id);
			periodicityType.setName(periodicityTypeName);
			periodicityType.setTechnique(technique);
			try {
				((IMap) periodicityTypeMap).lock(lockId);
				periodicityTypeMap.replace(periodicityType.getId(), periodicityType);
			} finally {
				((IMap) periodicityTypeMap).unlock(lockId);
			}
			periodicityTypeJson = periodicityType.toJson();
		}
		return periodicityTypeJson;
	}

	/**
	 * Returns true only after the database removal succeeded, and only then is the cache entry
	 * removed.
	 */
	public boolean removePeriodicityType(int id) {
		boolean isRemovedPeriodicityType = false;
		if (customerDBManager.removePeriodicityType(id)) {
			int lockId = id;
			Map<Integer, PeriodicityType> periodicityTypeMap = customerDataContainer.getPeriodicityTypeMap();
			PeriodicityType periodicityType = periodicityTypeMap.get(id);
			try {
				((IMap) periodicityTypeMap).lock(lockId);
				periodicityTypeMap.remove(periodicityType.getId());
			} finally {
				((IMap) periodicityTypeMap).unlock(lockId);
			}			
			isRemovedPeriodicityType = true;
		}
		return isRemovedPeriodicityType;
	}	
	
	/**
	 * Only the name changes, in the database first and then in the cached Magnitude, which is
	 * written back under its id.
	 */
	public JSONObject updateMagnitude(int id, String assetMagnitudeName) {
		JSONObject magnitudeJson = null;
		if (customerDBManager.updateMagnitude(id, assetMagnitudeName)) {
			int lockId = id;			
			Map<Integer, Magnitude> magnitudeMap = customerDataContainer.getMagnitudeMap();
			Magnitude magnitude = magnitudeMap.get(id);
			magnitude.setName(assetMagnitudeName);
			
			try {
				((IMap) magnitudeMap).lock(lockId);
				magnitudeMap.replace(magnitude.getId(), magnitude);
			} finally {
				((IMap) magnitudeMap).unlock(lockId);
			}
			magnitudeJson = magnitude.toJson();
		}
		return magnitudeJson;
	}
	
	/**
	 * Same pattern as updateMagnitude, applied to the technique map.
	 */
	public JSONObject updateTechnique(int id, String techniqueName) {
		JSONObject techniqueJson = null;
		if (customerDBManager.updateTechnique(id, techniqueName)) {
			int lockId = id;			
			Map<Integer, Technique> techniqueMap = customerDataContainer.getTechniqueMap();
			Technique technique = techniqueMap.get(id);
			technique.setName(techniqueName);
			
			try {
				((IMap) techniqueMap).lock(lockId);
				techniqueMap.replace(technique.getId(), technique);
			} finally {
				((IMap) techniqueMap).unlock(lockId);
			}
			techniqueJson = technique.toJson();
		}
		return techniqueJson;		
	}
	
	/**
	 * The cache entry is removed only when the database removal returned true, and the result
	 * mirrors that outcome.
	 */
	public boolean removeAssetManufacturer(int id) {
		boolean isRemovedAssetManufacturer = false;
		if (customerDBManager.removeAssetManufacturer(id)) {
			int lockId = id;
			Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
			AssetManufacturer assetManufacturer = assetManufacturerMap.get(id);

			try {
				((IMap) assetManufacturerMap).lock(lockId);
				assetManufacturerMap.remove(assetManufacturer.getId());
			} finally {
				((IMap) assetManufacturerMap).unlock(lockId);
			}
			isRemovedAssetManufacturer = true;
		}
		return isRemovedAssetManufacturer;
	}

	/**
	 * Null from the database insert means nothing is cached and null is returned.
	 */
	public JSONObject insertAssetManufacturer(String assetManufacturerName, String assetManufacturerAddress, String assetManufacturerCountry) {
		AssetManufacturer assetManufacturer = customerDBManager.insertAssetManufacturer(assetManufacturerName, assetManufacturerAddress, assetManufacturerCountry);
		JSONObject assetManufacturerJson = null;
		if (assetManufacturer != null) {
			int lockId = assetManufacturer.getId();
			Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
			try {
				((IMap) assetManufacturerMap).lock(lockId);
				assetManufacturerMap.put(assetManufacturer.getId(), assetManufacturer);
			} finally {
				((IMap) assetManufacturerMap).unlock(lockId);
			}
			assetManufacturerJson = assetManufacturer.toJson();
		}
		return assetManufacturerJson;
	}

	/**
	 * Name, address and country are all replaced together. No field is kept from the earlier
	 * values.
	 */
	public JSONObject updateAssetManufacturer(int id, String assetManufacturerName, String assetManufacturerAddress, String assetManufacturerCountry) {
		JSONObject assetManufacturerJson = null;
		if (customerDBManager.updateAssetManufacturer(id, assetManufacturerName, assetManufacturerAddress, assetManufacturerCountry)) {
			int lockId = id;
			Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
			AssetManufacturer assetManufacturer = assetManufacturerMap.get(id);
			assetManufacturer.setName(assetManufacturerName);
			assetManufacturer.setAddress(assetManufacturerAddress);
			assetManufacturer.setCountry(assetManufacturerCountry);
			
			try {
				((IMap) assetManufacturerMap).lock(lockId);
				assetManufacturerMap.replace(assetManufacturer.getId(), assetManufacturer);
			} finally {
				((IMap) assetManufacturerMap).unlock(lockId);
			}
			assetManufacturerJson = assetManufacturer.toJson();
		}
		return assetManufacturerJson;
	}
	
	public boolean removeAssetCategory(int id) {
		boolean isRemovedAssetCategory = false;
		if (customerDBManager.removeAssetCategory(id)) {
			int lockId = id;
			Map<Integer, AssetCategory> assetCategoryMap = customerDataContainer.getAssetCategoryMap();
			AssetCategory assetCategory = assetCategoryMap.get(id);

			try {
				((IMap) assetCategoryMap).lock(lockId);
				assetCategoryMap.remove(assetCategory.getId());
			} finally {
				((IMap) assetCategoryMap).unlock(lockId);
			}
			isRemovedAssetCategory = true;
		}
		return isRemovedAssetCategory;
	}
	
	public JSONObject insertAssetCategory(String assetCategoryName) {
		AssetCategory assetCategory = customerDBManager.insertAssetCategory(assetCategoryName);
		JSONObject assetCategoryJson = null;
		if (assetCategory != null) {
			int lockId = assetCategory.getId();
			Map<Integer, AssetCategory> assetCategoryMap = customerDataContainer.getAssetCategoryMap();
			try {
				((IMap) assetCategoryMap).lock(lockId);
				assetCategoryMap.put(assetCategory.getId(), assetCategory);
			} finally {
				((IMap) assetCategoryMap).unlock(lockId);
			}
			assetCategoryJson = assetCategory.toJson();
		}
		return assetCategoryJson;
	}
	public JSONObject updateAssetCategory(int id, String assetCategoryName) {
		JSONObject assetCategoryJson = null;
		if (customerDBManager.updateAssetCategory(id, assetCategoryName)) {
			int lockId = id;
			Map<Integer, AssetCategory> assetCategoryMap = customerDataContainer.getAssetCategoryMap();
			AssetCategory assetCategory = assetCategoryMap.get(id);
			// If setName rejects the name, the exception is only logged. The entry is still
			// written back and returned as JSON, even though the database call already reported
			// success.
			try {
				assetCategory.setName(assetCategoryName);
			} catch (InvalidArgumentException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			
			try {
				((IMap) assetCategoryMap).lock(lockId);
				assetCategoryMap.replace(assetCategory.getId(), assetCategory);
			} finally {
				((IMap) assetCategoryMap).unlock(lockId);
			}
			assetCategoryJson = assetCategory.toJson();
		}
		return assetCategoryJson;
	}
	
	/**
	 * Same remove pattern as removeAssetCategory: database first, then the cache.
	 */
	public boolean removeAssetDataReaderType(int id) {
		boolean isRemovedAssetDataReaderType = false;
		if (customerDBManager.removeAssetDataReaderType(id)) {
			int lockId = id;
			Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
			AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(id);

			try {
				((IMap) assetDataReaderTypeMap).lock(lockId);
				assetDataReaderTypeMap.remove(assetDataReaderType.getId());
			} finally {
				((IMap) assetDataReaderTypeMap).unlock(lockId);
			}
			isRemovedAssetDataReaderType = true;
		}
		return isRemovedAssetDataReaderType;
	}

	/**
	 * Caches the new reader type under its database id only when the insert returned one.
	 */
	public JSONObject insertAssetDataReaderType(String assetDataReaderTypeName, String assetDataReaderTypeDescription) {
		AssetDataReaderType assetDataReaderType = customerDBManager.insertAssetDataReaderType(assetDataReaderTypeName, assetDataReaderTypeDescription);
		JSONObject assetDataReaderTypeJson = null;
		if (assetDataReaderType != null) {
			int lockId = assetDataReaderType.getId();
			Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
			try {
				((IMap) assetDataReaderTypeMap).lock(lockId);
				assetDataReaderTypeMap.put(assetDataReaderType.getId(), assetDataReaderType);
			} finally {
				((IMap) assetDataReaderTypeMap).unlock(lockId);
			}
			assetDataReaderTypeJson = assetDataReaderType.toJson();
		}
		return assetDataReaderTypeJson;
	}

	/**
	 * Name and description are both overwritten in the cache after the database update succeeds.
	 */
	public JSONObject updateAssetDataReaderType(int id, String assetDataReaderTypeName, String assetDataReaderTypeDescription) {
		JSONObject assetDataReaderTypeJson = null;
		if (customerDBManager.updateAssetDataReaderType(id, assetDataReaderTypeName, assetDataReaderTypeDescription) ) {
			int lockId = id;
			Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
			AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(id);
			assetDataReaderType.setName(assetDataReaderTypeName);
			assetDataReaderType.setDescription(assetDataReaderTypeDescription);
			
			try {
				((IMap) assetDataReaderTypeMap).lock(lockId);
				assetDataReaderTypeMap.replace(assetDataReaderType.getId(), assetDataReaderType);
			} finally {
				((IMap) assetDataReaderTypeMap).unlock(lockId);
			}
			assetDataReaderTypeJson = assetDataReaderType.toJson();
		}
		return assetDataReaderTypeJson;
	}

    /**
     * Keeps the database and the shared cluster maps in step for sensors, asset classes and their
     * attributes. Every change goes to the database first. The maps are touched only when that call
     * reports success, so a failed insert, update or remove leaves them as they were and the caller
     * gets null or false.
     */
	
	
	public JSONObject insertAssetSensor( int assetDataReaderTypeId,
			String assetSensorName, String assetSensorDescription,
			int assetSensorModelId)  {
		
		// A null result means no row was created, and nothing below runs.
		AssetSensor assetSensor = customerDBManager.insertAssetSensor(assetDataReaderTypeId, assetSensorName, assetSensorDescription, assetSensorModelId);
		if (assetSensor != null) {
			// Add new item to asset sensor map
			int lockId = assetSensor.getId();
			Map<Integer, AssetSensor> assetSensorMap = customerDataContainer.getAssetSensorMap();
			// The per-key cluster lock keeps other members from writing the same id while the
			// entry is stored. The finally releases it even if put throws.
			try {
				((IMap) assetSensorMap).lock(lockId);
				assetSensorMap.put(assetSensor.getId(), assetSensor);
			} finally {
				((IMap) assetSensorMap).unlock(lockId);
			}
			// Get related asset data readear type (parent item)
			Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
			// The reader type must already be in the map. By the time a missing parent fails on
			// the next line, the sensor is already in the sensor map.
			AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(assetDataReaderTypeId);
			// Add new FK to asset sensor
			assetDataReaderType.getAssetSensorIdList().add(assetSensor.getId());
			// Add updated parent item to asset data reader type map
			lockId = assetDataReaderType.getId();
			try {
				((IMap) assetDataReaderTypeMap).lock(lockId);
				// The new id was added only to the object fetched above. Replace writes it back so
				// the map itself holds the longer list.
				assetDataReaderTypeMap.replace(assetDataReaderType.getId(), assetDataReaderType);
			} finally {
				((IMap) assetDataReaderTypeMap).unlock(lockId);
			}
			updateIdSet(customerDataContainer.getAssetSensorModelMap(), assetSensorModelId, AssetSensorModel::getAssetSensorIdList,
					assetSensor.getId(), true);
			// Return recently added item
			return assetSensor.toJson(customerDataContainer.getAssetSensorModelMap());
		} else {
			return null;
		}
		
	}
	
	public JSONObject updateAssetSensor(int id, int assetDataReaderTypeId, String assetSensorName,
			String assetSensorDescription, int assetSensorModelId) {
		
		// The cached sensor is changed only after the database accepts the update, and it must
		// already be in the map.
		if (customerDBManager.updateAssetSensor(id, assetDataReaderTypeId, assetSensorName, assetSensorDescription, assetSensorModelId)) {
			// Get asset sensor data from asset sensor map
			int lockId = id;
			Map<Integer, AssetSensor> assetSensorMap = customerDataContainer.getAssetSensorMap();
			// Update values
			AssetSensor assetSensor =  assetSensorMap.get(id);
			// The sensor leaves the lists of its old reader type and model and joins the new ones.
			linkAssetSensor(id, assetSensor.getAssetDataReaderType(), assetSensor.getAssetSensorModel(), false);
			linkAssetSensor(id, assetDataReaderTypeId, assetSensorModelId, true);
			assetSensor.setAssetDataReaderType(assetDataReaderTypeId);
			assetSensor.setName(assetSensorName);
			assetSensor.setDescription(assetSensorDescription);
			assetSensor.setAssetSensorModel(assetSensorModelId);
			// Update asset sensor map
			try {
				((IMap) assetSensorMap).lock(lockId);
				assetSensorMap.replace(assetSensor.getId(), assetSensor);
			} finally {
				((IMap) assetSensorMap).unlock(lockId);
			}
			return assetSensor.toJson(customerDataContainer.getAssetSensorModelMap());
		}
		return null;
	}
	
	public boolean removeAssetSensor(int id) {
		
		if (customerDBManager.removeAssetSensor(id)) {
			// Get item from asset sensor map
			int lockId = id;
			Map<Integer, AssetSensor> assetSensorMap = customerDataContainer.getAssetSensorMap();
			// The parent id is only available from the cached sensor, so it is read before the
			// sensor leaves the map.
			AssetSensor assetSensor = assetSensorMap.get(id);
			
			// Get parent item Id
			int assetDataReaderTypeId = assetSensor.getAssetDataReaderType();
			
			// Delete item from asset sensor map
			try {
				((IMap) assetSensorMap).lock(lockId);
				assetSensorMap.remove(assetSensor.getId());
			} finally {
				((IMap) assetSensorMap).unlock(lockId);
			}
			
			// Get related asset data readear type (parent item)
			Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
			// The remove below is given Integer.valueOf, so List.remove drops the matching value.
			// With a plain int, a sensor id of 3 would remove the fourth entry instead.
			AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(assetDataReaderTypeId);
			// Remove FK
			assetDataReaderType.getAssetSensorIdList().remove(Integer.valueOf(assetSensor.getId()));
			// Update asset data reader type map
			lockId = assetDataReaderType.getId();
			try {
				((IMap) assetDataReaderTypeMap).lock(lockId);
				assetDataReaderTypeMap.replace(assetDataReaderType.getId(), assetDataReaderType);
			} finally {
				((IMap) assetDataReaderTypeMap).unlock(lockId);
			}
			updateIdSet(customerDataContainer.getAssetSensorModelMap(), assetSensor.getAssetSensorModel(),
					AssetSensorModel::getAssetSensorIdList, id, false);
			
			return true;
		} else {
			return false;
		}
	}
	
	/** Adds the sensor id to the sensor lists of a reader type and a sensor model, or takes it off. */
	private void linkAssetSensor(int id, int assetDataReaderTypeId, int assetSensorModelId, boolean add) {
		updateIdSet(customerDataContainer.getAssetDataReaderTypeMap(), assetDataReaderTypeId,
				AssetDataReaderType::getAssetSensorIdList, id, add);
		updateIdSet(customerDataContainer.getAssetSensorModelMap(), assetSensorModelId, AssetSensorModel::getAssetSensorIdList,
				id, add);
	}

	/**
	 * Adds the id to the id set of the map's item at key, or takes it off, and writes the item
	 * back. A key with no item (a sensor without model, a class whose category is not cached) is
	 * skipped, as the load skips it.
	 */
	private <T> void updateIdSet(Map<Integer, T> map, int key, Function<T, Set<Integer>> idSet, int id, boolean add) {
		try {
			((IMap) map).lock(key);
			T item = map.get(key);
			if (item != null) {
				if (add) {
					idSet.apply(item).add(id);
				} else {
					idSet.apply(item).remove(id);
				}
				map.replace(key, item);
			}
		} finally {
			((IMap) map).unlock(key);
		}
	}
	
	public JSONObject insertAssetClass( String assetClassName, String assetClassCode, int assetClassCategoryId)  {
		
		AssetClass assetClass = customerDBManager.insertAssetClass(assetClassName, assetClassCode, assetClassCategoryId);
		if (assetClass != null) {
			// Add FK to asset category map (parent item). The parent is found through the category
			// id on the returned class, so the stored row decides which category gets the new id.
			updateIdSet(assetCategoryRepo.getMap(), assetClass.getAssetCategoryId(), AssetCategory::getAssetClassIdList,
					assetClass.getId(), true);
			// Add new item to asset class map
			int lockId = assetClass.getId();
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.put(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}			
			
			// Return recently added item
			return assetClass.toJson();
		} else {
			return null;
		}
		
	}
	
	public boolean removeAssetClass(int id) {
		
		if (customerDBManager.removeAssetClass(id)) {
			
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			// The class must still be in the map, because its category id is needed to detach it
			// from the parent before the entry is removed.
			AssetClass assetClass = assetClassMap.get(id);
			
			// Update parent item 
			updateIdSet(assetCategoryRepo.getMap(), assetClass.getAssetCategoryId(), AssetCategory::getAssetClassIdList, id, false);
			// Get asset class ID
			int lockId = id;
			// Delete item from asset class map
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.remove(assetClass.getId());
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}
			return true;
		} else {
			return false;
		}
		
		
	}
	public JSONObject updateAssetClass(int id, String assetClassName, String assetClassCode, int assetClassCategoryId) {
		
		if (customerDBManager.updateAssetClass(id, assetClassName, assetClassCode, assetClassCategoryId)) {
			// Get asset calss data from asset class map
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = assetClassMap.get(id);
			// Get entries for updating of parent items; only a real category change moves the
			// class id between the two lists
			boolean categoryChanged = assetClassCategoryId != assetClass.getAssetCategoryId();
			AssetCategory newAssetCategory = categoryChanged ? getAssetCategoryById(assetClassCategoryId) : null;
			// The old category is read from the cached class before setAssetCategoryId below
			// overwrites it. After that, the previous parent could no longer be found.
			AssetCategory oldAssetCategory = categoryChanged ? getAssetCategoryById(assetClass.getAssetCategoryId()) : null;
			Map<Integer, AssetCategory> assetCategoryMap = assetCategoryRepo.getMap();
			// Each parent's id list is changed only when that category exists.
			if (newAssetCategory != null) {
				newAssetCategory.addAssetClassId(id);
			}
			if (oldAssetCategory != null) {
				oldAssetCategory.removeAssetClassId(id);
			}
			// update values to asset category map
			int lockId = assetClassCategoryId;
			try {
				((IMap) assetCategoryMap).lock(lockId);
				if (newAssetCategory != null) {
					assetCategoryMap.replace(newAssetCategory.getId(), newAssetCategory);
				}
				if (oldAssetCategory != null) {
					assetCategoryMap.replace(oldAssetCategory.getId(), oldAssetCategory);
				}
			} finally {
				((IMap) assetCategoryMap).unlock(lockId);
			}
			
			
			// Update values
			try {
				// A rejected name is logged and not applied. The code, the category and the map
				// write still go ahead.
				assetClass.setName(assetClassName);
			} catch (InvalidArgumentException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			assetClass.setAssetClassCode(assetClassCode);
			assetClass.setAssetCategoryId(assetClassCategoryId);
			// Update asset class map
			lockId = id;
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}
			return assetClass.toJson();
		}
		return null;
	}
	
	public JSONObject insertAssetClassIntAttr (int assetClassId, String assetClassIntAttrName, boolean assetClassIntAttrMandatory, int assetClassIntAttrSortOrderParam)  {
		// Check if sort order is equal to 0, in this case it is necessary to calculate sort order if it is different to 0 use provided value
		Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
		// The class must be in the map. It supplies both the computed sort order and the list that
		// records the new attribute id.
		AssetClass assetClass = assetClassMap.get(assetClassId);
		
		int assetClassIntAttrSortOrder = assetClassIntAttrSortOrderParam;
		// Zero means append after the existing attributes. The order is worked out before the
		// insert so the database row and the cached item hold the same value.
		if (assetClassIntAttrSortOrder == 0) {
			assetClassIntAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
			
		}
		
		// Create new entry into database
		AssetClassIntAttr assetClassIntAttr = customerDBManager.insertAssetClassIntAttr(assetClassId, assetClassIntAttrName, assetClassIntAttrMandatory, assetClassIntAttrSortOrder);
		// A null result means no row was created, so neither the attribute map nor the parent list
		// changes.
		if (assetClassIntAttr != null) {
			// Add new item to asset class int attr. map
			int lockId = assetClassIntAttr.getId();
			Map<Integer, AssetClassIntAttr> assetClassIntAttrMap = customerDataContainer.getAssetClassIntAttrMap();
			try {
				((IMap) assetClassIntAttrMap).lock(lockId);
				assetClassIntAttrMap.put (assetClassIntAttr.getId(), assetClassIntAttr);
			} finally {
				((IMap) assetClassIntAttrMap).unlock(lockId);
			}

			// Add FK to parent item 
			assetClass.getIntAttrIdList().add(assetClassIntAttr.getId());
			// Update parent item 
			lockId = assetClass.getId();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}
			
			// Return recently added item
			return assetClassIntAttr.toJson();
		} else {
			return null;
		}
		
	}
	
	public JSONObject updateAssetClassIntAttr( int id, int assetClassId, String assetClassIntAttrName, boolean assetClassIntAttrMandatory, int assetClassIntAttrSortOrderParam) {
		int assetClassIntAttrSortOrder = assetClassIntAttrSortOrderParam;
		// Check if sort order is equal to 0, in this case it is necessary to calculate sort order if it is different to 0 use provided value
		if ( assetClassIntAttrSortOrder == 0) {
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = assetClassMap.get(assetClassId);
			assetClassIntAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
		}
		
		// The attribute must already be in the attribute map once the database accepts the update.
		if (customerDBManager.updateAssetClassIntAttr( id, assetClassId, assetClassIntAttrName, assetClassIntAttrMandatory,  assetClassIntAttrSortOrder)) 
		{
			// Update item in asset class int attr. map
			int lockId = id;
			Map<Integer, AssetClassIntAttr> assetClassIntAttrMap = customerDataContainer.getAssetClassIntAttrMap();
			AssetClassIntAttr assetClassIntAttr = assetClassIntAttrMap.get(id);
			
			assetClassIntAttr.setAssetClass(assetClassId);
			assetClassIntAttr.setName(assetClassIntAttrName);
			assetClassIntAttr.setMandatory(assetClassIntAttrMandatory);
			assetClassIntAttr.setSortOrder(assetClassIntAttrSortOrder);
			
			try {
				((IMap) assetClassIntAttrMap).lock(lockId);
				assetClassIntAttrMap.replace(assetClassIntAttr.getId(), assetClassIntAttr);
			} finally {
				((IMap) assetClassIntAttrMap).unlock(lockId);
			}
	
			return assetClassIntAttr.toJson();
		}
		
		return null;
	}
	
	public boolean removeAssetClassIntAttr (int id) {
		
		if (customerDBManager.removeAssetClassIntAttr(id)) {
			
			// Get item from attr. map
			int lockId = id;
			Map<Integer, AssetClassIntAttr> assetClassIntAttrMap = customerDataContainer.getAssetClassIntAttrMap();
			AssetClassIntAttr assetClassIntAttr = assetClassIntAttrMap.get(id);
			// Get parent item ID before deleting item from parent map
			int assetClassId = assetClassIntAttr.getAssetClass();
			// Delete item from asset class int attr. map
			try {
				((IMap) assetClassIntAttrMap).lock(lockId);
				// The two-argument remove deletes the entry only while it still equals the value
				// read above.
				assetClassIntAttrMap.remove(assetClassIntAttr.getId(), assetClassIntAttr);
			} finally {
				((IMap) assetClassIntAttrMap).unlock(lockId);
			}

	
			
			// Get parent item data from map 
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = assetClassMap.get(assetClassId);
			// Integer.valueOf makes this a removal by value. An int argument would remove by
			// index.
			assetClass.getIntAttrIdList().remove(Integer.valueOf(assetClassIntAttr.getId()));
			
			// Update asset class map
			lockId = assetClass.getId();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}

			return true;
		} else {
			return false;
		}
		
	}
	
	public JSONObject insertAssetClassDoubleAttr (int assetClassId, String assetClassDoubleAttrName, boolean assetClassDoubleAttrMandatory, int assetClassDoubleAttrSortOrderParam)  {
		
		// Check if sort order is equal to 0, in this case it is necessary to calculate sort order if it is different to 0 use provided value
		Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
		AssetClass assetClass = assetClassMap.get(assetClassId);
		
		int assetClassDoubleAttrSortOrder = assetClassDoubleAttrSortOrderParam;
		// Same zero rule as for the other attribute kinds. The order is computed before the insert
		// so the row and the cached item agree.
		if (assetClassDoubleAttrSortOrder == 0) {
			assetClassDoubleAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
			
		}
		
		// Create new entry into data base (using of customerDBManager)
		AssetClassDoubleAttr assetClassDoubleAttr = customerDBManager.insertAssetClassDoubleAttr(assetClassId, assetClassDoubleAttrName, assetClassDoubleAttrMandatory, assetClassDoubleAttrSortOrder);
		if (assetClassDoubleAttr != null) {
			// Add new item to asset class double attr. map
			int lockId = assetClassDoubleAttr.getId();
			Map<Integer, AssetClassDoubleAttr> assetClassDoubleAttrMap = customerDataContainer.getAssetClassDoubleAttrMap();
			try {
				((IMap) assetClassDoubleAttrMap).lock(lockId);
				assetClassDoubleAttrMap.put (assetClassDoubleAttr.getId(), assetClassDoubleAttr);
			} finally {
				((IMap) assetClassDoubleAttrMap).unlock(lockId);
			}
			// Add FK to parent item 
			assetClass.getDoubleAttrIdList().add(assetClassDoubleAttr.getId());
			// Update parent item 
			lockId = assetClass.getId();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}
			
			// Return recently added item
			return assetClassDoubleAttr.toJson();
		} else {
			return null;
		}
		
	}
	
	public JSONObject updateAssetClassDoubleAttr( int id, int assetClassId, String assetClassDoubleAttrName, boolean assetClassDoubleAttrMandatory, int assetClassDoubleAttrSortOrderParam) {
		int assetClassDoubleAttrSortOrder = assetClassDoubleAttrSortOrderParam;
		// Check if sort order is equal to 0, in this case it is necessary to calculate sort order if it is different to 0 use provided value
		if ( assetClassDoubleAttrSortOrder == 0) {
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = assetClassMap.get(assetClassId);
			assetClassDoubleAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
		}
		
		if (customerDBManager.updateAssetClassDoubleAttr( id, assetClassId, assetClassDoubleAttrName, assetClassDoubleAttrMandatory,  assetClassDoubleAttrSortOrder)) {
			// Update item in asset class double attr. map
			int lockId = id;
			Map<Integer, AssetClassDoubleAttr> assetClassDoubleAttrMap = customerDataContainer.getAssetClassDoubleAttrMap();
			AssetClassDoubleAttr assetClassDoubleAttr = assetClassDoubleAttrMap.get(id);
			
			assetClassDoubleAttr.setAssetClass(assetClassId);
			assetClassDoubleAttr.setName(assetClassDoubleAttrName);
			assetClassDoubleAttr.setMandatory(assetClassDoubleAttrMandatory);
			assetClassDoubleAttr.setSortOrder(assetClassDoubleAttrSortOrder);
			
			try {
				((IMap) assetClassDoubleAttrMap).lock(lockId);
				assetClassDoubleAttrMap.replace(assetClassDoubleAttr.getId(), assetClassDoubleAttr);
			} finally {
				((IMap) assetClassDoubleAttrMap).unlock(lockId);
			}
	
			return assetClassDoubleAttr.toJson();
		}
		
		return null;
	}
	
	public boolean removeAssetClassDoubleAttr (int id) {
		
		if (customerDBManager.removeAssetClassDoubleAttr(id)) {
			
			// Get item from attr. map
			int lockId = id;
			Map<Integer, AssetClassDoubleAttr> assetClassDoubleAttrMap = customerDataContainer.getAssetClassDoubleAttrMap();
			AssetClassDoubleAttr assetClassDoubleAttr = assetClassDoubleAttrMap.get(id);
			// Get parent item ID before deleting item from parent map
			int assetClassId = assetClassDoubleAttr.getAssetClass();
			// Delete item from asset class double attr. map
			try {
				((IMap) assetClassDoubleAttrMap).lock(lockId);
				// Removes only while the stored value still equals the one just read.
				assetClassDoubleAttrMap.remove(assetClassDoubleAttr.getId(), assetClassDoubleAttr);
			} finally {
				((IMap) assetClassDoubleAttrMap).unlock(lockId);
			}

	
			
			// Get parent item data from map 
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = assetClassMap.get(assetClassId);
			// Integer.valueOf selects removal by value, not by position.
			assetClass.getDoubleAttrIdList().remove(Integer.valueOf(assetClassDoubleAttr.getId()));
			
			// Update asset class map
			lockId = assetClass.getId();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}

			return true;
		} else {
			return false;
		}
		
	}
	
	// Next sort order: one past the sort order of the last attribute of the class
	private int calcAssetClassAttrSortOrder( AssetClass assetClass) {
		// The last element is taken as the highest order, so this list must come back ordered by
		// sort order. All nine attribute maps are passed, so attributes of every kind share one
		// sequence.
		List<AssetClassAttrAbs> attrListSorted = assetClass.getAttrListObj(customerDataContainer.getAssetClassBearingAttrMap(),
				customerDataContainer.getAssetClassBooleanAttrMap(),
				customerDataContainer.getAssetClassDoubleAttrMap(),
				customerDataContainer.getAssetClassFloatAttrMap(),
				customerDataContainer.getAssetClassIntAttrMap(),
				customerDataContainer.getAssetClassOpcAttrMap(),
				customerDataContainer.getAssetClassOpcAttrDetMap(),
				customerDataContainer.getAssetClassPeriodicityAttrMap(),
				customerDataContainer.getAssetClassTextAttrMap());
		// With no attributes the result is 1. If the last attribute has order 4, the next one gets
		// 5.
		int lastOrder = 0;
		if (attrListSorted.size() > 0) {
			AssetClassAttrAbs lastAttr = attrListSorted.get(attrListSorted.size()-1);
			lastOrder = lastAttr.getSortOrder();
		}
		return lastOrder + 1;
	}
	
	
	public JSONObject insertAssetClassBearingAttr (int assetClassId, String assetClassBearingAttrName, boolean assetClassBearingAttrMandatory, int assetClassBearingAttrSortOrderParam)  {
		// Check if sort order is equal to 0, in this case it is necessary to calculate sort order if it is different to 0 use provided value
		Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
		AssetClass assetClass = assetClassMap.get(assetClassId);
		
		int assetClassBearingAttrSortOrder = assetClassBearingAttrSortOrderParam;
		// Zero again means append after every existing attribute of the class, whatever its kind.
		// The order is fixed before the database insert.
		if (assetClassBearingAttrSortOrder == 0) {
			assetClassBearingAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
			
		}
		
		// Create new entry into data base (using of customerDBManager)
		AssetClassBearingAttr assetClassBearingAttr = customerDBManager.insertAssetClassBearingAttr(assetClassId, assetClassBearingAttrName, assetClassBearingAttrMandatory, assetClassBearingAttrSortOrder);
		// On a null result the class and the bearing attribute map stay unchanged.
		if (assetClassBearingAttr != null) {
			// Add new item to asset class bearing attr. map
			int lockId = assetClassBearingAttr.getId();
			Map<Integer, AssetClassBearingAttr> assetClassBearingAttrMap = customerDataContainer.getAssetClassBearingAttrMap();
			try {
				((IMap) assetClassBearingAttrMap).lock(lockId);
				assetClassBearingAttrMap.put (assetClassBearingAttr.getId(), assetClassBearingAttr);
			} finally {
				((IMap) assetClassBearingAttrMap).unlock(lockId);
			}
			// Add FK to parent item 
			assetClass.getBearingAttrIdList().add(assetClassBearingAttr.getId());
			// Update parent item 
			lockId = assetClass.getId();
			try {
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(assetClass.getId(), assetClass);
			} finally {
				((IMap) assetClassMap).unlock(lockId);
			}
			
			// Return recently added item
			return assetClassBearingAttr.toJson();
		} else {
			return null;
		}
		
	}

    /**
     * Keeps the cached maps in customerDataContainer in step with the database. Every change goes
     * through customerDBManager first, and the maps are touched only when that call succeeds, so a
     * failed database write leaves the cache as it was.
     */

    /**
     * Updates a bearing attribute in the database, then copies the new values onto the cached
     * entry. Returns its JSON, or null when the database update reports failure.
     */
    public JSONObject updateAssetClassBearingAttr(int id, int assetClassId, String assetClassBearingAttrName,
                                                    boolean assetClassBearingAttrMandatory, int assetClassBearingAttrSortOrderParam){
        
        // A sort order of 0 means none was given. Any other value, negative ones included, is used
        // as passed.
        int assetClassBearingAttrSortOrder = assetClassBearingAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassBearingAttrSortOrder == 0){
            // The sort order is derived from the asset class named by the new assetClassId, not
            // from the one the attribute belongs to now.
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassBearingAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        if (customerDBManager.updateAssetClassBearingAttr(id, assetClassId, assetClassBearingAttrName, assetClassBearingAttrMandatory, assetClassBearingAttrSortOrder) == true){
            // id must already be cached. Otherwise get returns null and the setters below throw
            // NullPointerException after the database row has changed.
            int lockId = id;
            // get the collection from the container
            Map<Integer, AssetClassBearingAttr> assetClassBearingAttrMap = customerDataContainer.getAssetClassBearingAttrMap();
            // fetch the object to be updated
            AssetClassBearingAttr assetClassBearingAttr = assetClassBearingAttrMap.get(id);
            // Only the attribute entry is rewritten. The id lists held by asset classes are left
            // as they are, even when assetClassId differs from the current one.
            assetClassBearingAttr.setAssetClass(assetClassId);
            assetClassBearingAttr.setName(assetClassBearingAttrName);
            assetClassBearingAttr.setMandatory(assetClassBearingAttrMandatory);
            assetClassBearingAttr.setSortOrder(assetClassBearingAttrSortOrder);
            // now update the collection in the container
            try{
                ((IMap) assetClassBearingAttrMap).lock(lockId);
                // replace stores the changed object back under its id and acts only when the key
                // is present. The lock is per key and is released in finally even if replace
                // throws.
                assetClassBearingAttrMap.replace(assetClassBearingAttr.getId(), assetClassBearingAttr);
            }
            finally{
                ((IMap) assetClassBearingAttrMap).unlock(lockId);
            }

            return assetClassBearingAttr.toJson();
        }
        
        return null;
    }
    
    
    /**
     * Deletes a bearing attribute from the database, drops it from the cache and removes its id
     * from the parent asset class's list. Returns false, with the cache untouched, when the
     * database delete fails.
     */
    public boolean removeAssetClassBearingAttr(int id){
        
        if (customerDBManager.removeAssetClassBearingAttr(id) == true){
            
            // Both the attribute and its parent asset class must be cached. A missing one yields
            // null and a NullPointerException after the database row is already gone.
            int lockId = id;
            
            // get the collection from the container
            Map<Integer, AssetClassBearingAttr> assetClassBearingAttrMap = customerDataContainer.getAssetClassBearingAttrMap();
            // fetch the object to be removed
            AssetClassBearingAttr assetClassBearingAttr = assetClassBearingAttrMap.get(id);
            //get the integer value of the parent asset class id
            int assetClassId = assetClassBearingAttr.getAssetClass();

            // remove the bearing attribute from the hazelcast IMap
            try{
                ((IMap) assetClassBearingAttrMap).lock(lockId);
                // The two-argument remove deletes the entry only while it still maps to a value
                // equal to the one just read.
                assetClassBearingAttrMap.remove(assetClassBearingAttr.getId(), assetClassBearingAttr);
            }
            finally{
                ((IMap) assetClassBearingAttrMap).unlock(lockId);
            }
            // next we need to remove the id of the given bearing attribute from the asset class parent
            // load the asset class
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            // fetch the object to be updated
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // now we can remove the id int value from the collection list
            assetClass.getBearingAttrIdList().remove(Integer.valueOf(assetClassBearingAttr.getId()));
            // now update the hazelcast IMap with the newly updated asset class
            lockId = assetClass.getId();
            // The boxed id above makes the list call remove(Object), not remove(int index). With
            // list [3, 7] and id 7, remove(7) would throw IndexOutOfBoundsException, while
            // remove(Integer.valueOf(7)) leaves [3]. Only the first occurrence is removed.
            try{
                ((IMap) assetClassMap).lock(lockId);
                // Until this replace, the cached parent still lists an id whose attribute entry is
                // gone. The attribute lock was released before this one is taken, so the two locks
                // are never held together.
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * Inserts a float attribute, caches it and appends its id to the parent asset class's float
     * list. Returns its JSON, or null when the database insert returns null.
     */
    public JSONObject insertAssetClassFloatAttr(int assetClassId, String assetClassFloatAttrName, boolean assetClassFloatAttrMandatory, int assetClassFloatAttrSortOrderParam){
        
        Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        // Fetched before the insert because it feeds the sort order and later receives the new id.
        // assetClassId must be cached: with a null asset class the list append below throws
        // NullPointerException after the row and the attribute entry are stored.
        AssetClass assetClass = assetClassMap.get(assetClassId);
        
        int assetClassFloatAttrSortOrder = assetClassFloatAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassFloatAttrSortOrder == 0){
            assetClassFloatAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        AssetClassFloatAttr assetClassFloatAttr = customerDBManager.insertAssetClassFloatAttr(assetClassId, assetClassFloatAttrName, assetClassFloatAttrMandatory, assetClassFloatAttrSortOrder);
        
        if (assetClassFloatAttr != null){
            
            int lockId = assetClassFloatAttr.getId();
            Map<Integer, AssetClassFloatAttr> assetClassFloatAttrMap = customerDataContainer.getAssetClassFloatAttrMap();
            // put the newly inserted asset class float attribute into the hazelcast IMap
            try{
                ((IMap) assetClassFloatAttrMap).lock(lockId);
                // put, not replace, because replace does nothing for a key that is not yet
                // present, and this id belongs to the object just inserted.
                assetClassFloatAttrMap.put(assetClassFloatAttr.getId(), assetClassFloatAttr);
            }
            finally{
                ((IMap) assetClassFloatAttrMap).unlock(lockId);
            }
            // now we need to add the id to the asset class parent float attribute list
            assetClass.getFloatAttrIdList().add(assetClassFloatAttr.getId());
            // The attribute entry is stored before the parent lists its id, so the cached parent
            // never refers to an id absent from the attribute map.
            lockId = assetClass.getId();
            try{
                ((IMap) assetClassMap).lock(lockId);
                // Writes the parent, with its extended id list, back under its own key. Its lock
                // is taken only after the attribute lock is released.
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            //return the asset class float attribute object as a JSON object
            return assetClassFloatAttr.toJson();
        }
        
        return null;
    }
    
        
    /**
     * Same flow as updateAssetClassBearingAttr, for float attributes. Returns null when the
     * database update fails.
     */
    public JSONObject updateAssetClassFloatAttr(int id, int assetClassId, String assetClassFloatAttrName,
                                                    boolean assetClassFloatAttrMandatory, int assetClassFloatAttrSortOrderParam){
        
        int assetClassFloatAttrSortOrder = assetClassFloatAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassFloatAttrSortOrder == 0){
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassFloatAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        if (customerDBManager.updateAssetClassFloatAttr(id, assetClassId, assetClassFloatAttrName, assetClassFloatAttrMandatory, assetClassFloatAttrSortOrder) == true){
            // id must already be in the float attribute map, or the setters below throw
            // NullPointerException.
            int lockId = id;
            // get the collection from the container
            Map<Integer, AssetClassFloatAttr> assetClassFloatAttrMap = customerDataContainer.getAssetClassFloatAttrMap();
            // fetch the object to be updated
            AssetClassFloatAttr assetClassFloatAttr = assetClassFloatAttrMap.get(id);
            assetClassFloatAttr.setAssetClass(assetClassId);
            assetClassFloatAttr.setName(assetClassFloatAttrName);
            assetClassFloatAttr.setMandatory(assetClassFloatAttrMandatory);
            assetClassFloatAttr.setSortOrder(assetClassFloatAttrSortOrder);
            // now update the collection in the container
            try{
                ((IMap) assetClassFloatAttrMap).lock(lockId);
                assetClassFloatAttrMap.replace(assetClassFloatAttr.getId(), assetClassFloatAttr);
            }
            finally{
                ((IMap) assetClassFloatAttrMap).unlock(lockId);
            }

            return assetClassFloatAttr.toJson();
        }
        
        return null;
    }
    
    
    
    /**
     * Same flow as removeAssetClassBearingAttr, for float attributes. The attribute and its parent
     * must both be cached.
     */
    public boolean removeAssetClassFloatAttr(int id){
        
        if (customerDBManager.removeAssetClassFloatAttr(id) == true){
            
            int lockId = id;
            
            // get the collection from the container
            Map<Integer, AssetClassFloatAttr> assetClassFloatAttrMap = customerDataContainer.getAssetClassFloatAttrMap();
            // fetch the object to be removed
            AssetClassFloatAttr assetClassFloatAttr = assetClassFloatAttrMap.get(id);
            //get the integer value of the parent asset class id
            int assetClassId = assetClassFloatAttr.getAssetClass();

            // remove the float attribute from the hazelcast IMap
            try{
                ((IMap) assetClassFloatAttrMap).lock(lockId);
                assetClassFloatAttrMap.remove(assetClassFloatAttr.getId(), assetClassFloatAttr);
            }
            finally{
                ((IMap) assetClassFloatAttrMap).unlock(lockId);
            }
            // next we need to remove the id of the given float attribute from the asset class parent
            // load the asset class
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            // fetch the object to be updated
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // now we can remove the id int value from the collection list
            assetClass.getFloatAttrIdList().remove(Integer.valueOf(assetClassFloatAttr.getId()));
            // now update the hazelcast IMap with the newly updated asset class
            lockId = assetClass.getId();
            // The boxed id above removes by value from the float id list, not by position.
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * Same flow as insertAssetClassFloatAttr, for boolean attributes. assetClassId must be cached
     * before the database insert runs.
     */
    public JSONObject insertAssetClassBooleanAttr(int assetClassId, String assetClassBooleanAttrName, boolean assetClassBooleanAttrMandatory, int assetClassBooleanAttrSortOrderParam){
        
        Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        AssetClass assetClass = assetClassMap.get(assetClassId);
        
        int assetClassBooleanAttrSortOrder = assetClassBooleanAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassBooleanAttrSortOrder == 0){
            assetClassBooleanAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        AssetClassBooleanAttr assetClassBooleanAttr = customerDBManager.insertAssetClassBooleanAttr(assetClassId, assetClassBooleanAttrName, assetClassBooleanAttrMandatory, assetClassBooleanAttrSortOrder);
        
        if (assetClassBooleanAttr != null){
            
            int lockId = assetClassBooleanAttr.getId();
            Map<Integer, AssetClassBooleanAttr> assetClassBooleanAttrMap = customerDataContainer.getAssetClassBooleanAttrMap();
            // put the newly inserted asset class boolean attribute into the hazelcast IMap
            try{
                ((IMap) assetClassBooleanAttrMap).lock(lockId);
                // put, because the freshly inserted id is not yet a key.
                assetClassBooleanAttrMap.put(assetClassBooleanAttr.getId(), assetClassBooleanAttr);
            }
            finally{
                ((IMap) assetClassBooleanAttrMap).unlock(lockId);
            }
            // now we need to add the id to the asset class parent boolean attribute list
            assetClass.getBooleanAttrIdList().add(assetClassBooleanAttr.getId());
            // The attribute entry is already stored, so the parent never lists a missing id.
            lockId = assetClass.getId();
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            //return the newly inserted asset class boolean attribute
            return assetClassBooleanAttr.toJson();
        }
        
        return null;
    }
    
    
    /**
     * Same flow as updateAssetClassBearingAttr, for boolean attributes. A sort order of 0 is
     * derived from the new assetClassId.
     */
    public JSONObject updateAssetClassBooleanAttr(int id, int assetClassId, String assetClassBooleanAttrName,
                                                    boolean assetClassBooleanAttrMandatory, int assetClassBooleanAttrSortOrderParam){
        
        int assetClassBooleanAttrSortOrder = assetClassBooleanAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassBooleanAttrSortOrder == 0){
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassBooleanAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        if (customerDBManager.updateAssetClassBooleanAttr(id, assetClassId, assetClassBooleanAttrName, assetClassBooleanAttrMandatory, assetClassBooleanAttrSortOrder) == true){
            // id must already be cached, or the setters below throw NullPointerException after the
            // database change.
            int lockId = id;
            // get the collection from the container
            Map<Integer, AssetClassBooleanAttr> assetClassBooleanAttrMap = customerDataContainer.getAssetClassBooleanAttrMap();
            // fetch the object to be updated
            AssetClassBooleanAttr assetClassBooleanAttr = assetClassBooleanAttrMap.get(id);
            assetClassBooleanAttr.setAssetClass(assetClassId);
            assetClassBooleanAttr.setName(assetClassBooleanAttrName);
            assetClassBooleanAttr.setMandatory(assetClassBooleanAttrMandatory);
            assetClassBooleanAttr.setSortOrder(assetClassBooleanAttrSortOrder);
            // now update the collection in the container
            try{
                ((IMap) assetClassBooleanAttrMap).lock(lockId);
                assetClassBooleanAttrMap.replace(assetClassBooleanAttr.getId(), assetClassBooleanAttr);
            }
            finally{
                ((IMap) assetClassBooleanAttrMap).unlock(lockId);
            }

            return assetClassBooleanAttr.toJson();
        }
        
        return null;
    }
    
    
    
    /**
     * Same flow as removeAssetClassBearingAttr, for boolean attributes.
     */
    public boolean removeAssetClassBooleanAttr(int id){
        
        if (customerDBManager.removeAssetClassBooleanAttr(id) == true){
            
            int lockId = id;
            
            // get the collection from the container
            Map<Integer, AssetClassBooleanAttr> assetClassBooleanAttrMap = customerDataContainer.getAssetClassBooleanAttrMap();
            // fetch the object to be removed
            AssetClassBooleanAttr assetClassBooleanAttr = assetClassBooleanAttrMap.get(id);
            //get the integer value of the parent asset class id
            int assetClassId = assetClassBooleanAttr.getAssetClass();

            // remove the boolean attribute from the hazelcast IMap
            try{
                ((IMap) assetClassBooleanAttrMap).lock(lockId);
                assetClassBooleanAttrMap.remove(assetClassBooleanAttr.getId(), assetClassBooleanAttr);
            }
            finally{
                ((IMap) assetClassBooleanAttrMap).unlock(lockId);
            }
            // next we need to remove the id of the given boolean attribute from the asset class parent
            // load the asset class
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            // fetch the object to be updated
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // now we can remove the id int value from the collection list
            assetClass.getBooleanAttrIdList().remove(Integer.valueOf(assetClassBooleanAttr.getId()));
            // now update the hazelcast IMap with the newly updated asset class
            lockId = assetClass.getId();
            // The boxed id above removes by value from the boolean id list, not by position.
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            return true;
        }
        
        return false;
    }
    
    
    
    /**
     * Same flow as insertAssetClassFloatAttr, for text attributes. assetClassId must be cached.
     */
    public JSONObject insertAssetClassTextAttr(int assetClassId, String assetClassTextAttrName, boolean assetClassTextAttrMandatory, int assetClassTextAttrSortOrderParam){
        
        Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        AssetClass assetClass = assetClassMap.get(assetClassId);
        
        int assetClassTextAttrSortOrder = assetClassTextAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassTextAttrSortOrder == 0){
            assetClassTextAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        AssetClassTextAttr assetClassTextAttr = customerDBManager.insertAssetClassTextAttr(assetClassId, assetClassTextAttrName, assetClassTextAttrMandatory, assetClassTextAttrSortOrder);
        
        if (assetClassTextAttr != null){
            
            int lockId = assetClassTextAttr.getId();
            Map<Integer, AssetClassTextAttr> assetClassTextAttrMap = customerDataContainer.getAssetClassTextAttrMap();
            // put the newly inserted asset class text attribute into the hazelcast IMap
            try{
                ((IMap) assetClassTextAttrMap).lock(lockId);
                // put, because the freshly inserted id is not yet a key.
                assetClassTextAttrMap.put(assetClassTextAttr.getId(), assetClassTextAttr);
            }
            finally{
                ((IMap) assetClassTextAttrMap).unlock(lockId);
            }
            // now we need to add the id to the asset class parent text attribute list
            assetClass.getTextAttrIdList().add(assetClassTextAttr.getId());
            // The parent is updated only after the attribute entry is stored. The locks are taken
            // one after the other, never nested.
            lockId = assetClass.getId();
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            //return the newly inserted asset class text attribute
            return assetClassTextAttr.toJson();
        }
        
        return null;
    }
    
    
    /**
     * Same flow as updateAssetClassBearingAttr, for text attributes. Parent id lists are not
     * changed here.
     */
    public JSONObject updateAssetClassTextAttr(int id, int assetClassId, String assetClassTextAttrName,
                                                    boolean assetClassTextAttrMandatory, int assetClassTextAttrSortOrderParam){
        
        int assetClassTextAttrSortOrder = assetClassTextAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassTextAttrSortOrder == 0){
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassTextAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        if (customerDBManager.updateAssetClassTextAttr(id, assetClassId, assetClassTextAttrName, assetClassTextAttrMandatory, assetClassTextAttrSortOrder) == true){
            // id must already be cached, or the setters below throw NullPointerException after the
            // database change.
            int lockId = id;
            // get the collection from the container
            Map<Integer, AssetClassTextAttr> assetClassTextAttrMap = customerDataContainer.getAssetClassTextAttrMap();
            // fetch the object to be updated
            AssetClassTextAttr assetClassTextAttr = assetClassTextAttrMap.get(id);
            assetClassTextAttr.setAssetClass(assetClassId);
            assetClassTextAttr.setName(assetClassTextAttrName);
            assetClassTextAttr.setMandatory(assetClassTextAttrMandatory);
            assetClassTextAttr.setSortOrder(assetClassTextAttrSortOrder);
            // now update the collection in the container
            try{
                ((IMap) assetClassTextAttrMap).lock(lockId);
                assetClassTextAttrMap.replace(assetClassTextAttr.getId(), assetClassTextAttr);
            }
            finally{
                ((IMap) assetClassTextAttrMap).unlock(lockId);
            }

            return assetClassTextAttr.toJson();
        }
        
        return null;
    }
    
    
    
    /**
     * Same flow as removeAssetClassBearingAttr, for text attributes.
     */
    public boolean removeAssetClassTextAttr(int id){
        
        if (customerDBManager.removeAssetClassTextAttr(id) == true){
            
            int lockId = id;
            
            // get the collection from the container
            Map<Integer, AssetClassTextAttr> assetClassTextAttrMap = customerDataContainer.getAssetClassTextAttrMap();
            // fetch the object to be removed
            AssetClassTextAttr assetClassTextAttr = assetClassTextAttrMap.get(id);
            //get the integer value of the parent asset class id
            int assetClassId = assetClassTextAttr.getAssetClass();

            // remove the text attribute from the hazelcast IMap
            try{
                ((IMap) assetClassTextAttrMap).lock(lockId);
                assetClassTextAttrMap.remove(assetClassTextAttr.getId(), assetClassTextAttr);
            }
            finally{
                ((IMap) assetClassTextAttrMap).unlock(lockId);
            }
            // next we need to remove the id of the given text attribute from the asset class parent
            // load the asset class
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            // fetch the object to be updated
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // now we can remove the id int value from the collection list
            assetClass.getTextAttrIdList().remove(Integer.valueOf(assetClassTextAttr.getId()));
            // now update the hazelcast IMap with the newly updated asset class
            lockId = assetClass.getId();
            // The boxed id above removes by value from the text id list, not by position.
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * Same flow as insertAssetClassFloatAttr, for periodicity attributes. periodicityTypeId goes
     * only to the database insert; the cached entry is whatever object that call returns.
     */
    public JSONObject insertAssetClassPeriodicityAttr(int assetClassId, int periodicityTypeId, String assetClassPeriodicityAttrName, boolean assetClassPeriodicityAttrMandatory, int assetClassPeriodicityAttrSortOrderParam){
        
        Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        // assetClassId must be cached, or the list append below throws NullPointerException after
        // the row is stored.
        AssetClass assetClass = assetClassMap.get(assetClassId);
        
        int assetClassPeriodicityAttrSortOrder = assetClassPeriodicityAttrSortOrderParam;
        
        // if user does not pass in sort order, we will calculate one
        if (assetClassPeriodicityAttrSortOrder == 0){
            assetClassPeriodicityAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        
        AssetClassPeriodicityAttr assetClassPeriodicityAttr = customerDBManager.insertAssetClassPeriodicityAttr(assetClassId, periodicityTypeId, assetClassPeriodicityAttrName, assetClassPeriodicityAttrMandatory, assetClassPeriodicityAttrSortOrder);
        
        if (assetClassPeriodicityAttr != null){
            
            int lockId = assetClassPeriodicityAttr.getId();
            Map<Integer, AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap = customerDataContainer.getAssetClassPeriodicityAttrMap();
            // put the newly inserted asset class periodicity attribute into the hazelcast IMap
            try{
                ((IMap) assetClassPeriodicityAttrMap).lock(lockId);
                // put, because the freshly inserted id is not yet a key.
                assetClassPeriodicityAttrMap.put(assetClassPeriodicityAttr.getId(), assetClassPeriodicityAttr);
            }
            finally{
                ((IMap) assetClassPeriodicityAttrMap).unlock(lockId);
            }
            // now we need to add the id to the asset class parent periodicity attribute list
            assetClass.getPeriodicityAttrIdList().add(assetClassPeriodicityAttr.getId());
            // The attribute entry is stored before the parent lists its id.
            lockId = assetClass.getId();
            try{
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(), assetClass);
            }
            finally{
                ((IMap) assetClassMap).unlock(lockId);
            }
            //return the newly inserted asset class periodicity attribute
            return assetClassPeriodicityAttr.toJson();
        }
        
        return null;
    }

    /**
     * Keeps the database and the shared maps of CustomerDataContainer in step. Every write goes to
     * CustomerDBManager first, and the maps are touched only when that call succeeds. A failed
     * database call leaves the maps as they were and returns null or false. Map writes take an IMap
     * lock on the key being written.
     */


    public JSONObject updateAssetClassPeriodicityAttr(
            int id,
            int assetClassId,
            int periodicityTypeId,
            String assetClassPeriodicityAttrName,
            boolean assetClassPeriodicityAttrMandatory,
            int assetClassPeriodicityAttrSortOrderParam
    )
    {
        int assetClassPeriodicityAttrSortOrder = assetClassPeriodicityAttrSortOrderParam;
        // A sort order of 0 means "not given", and calcAssetClassAttrSortOrder derives one from
        // the class. The class is looked up by the assetClassId passed in, so a move to another
        // class takes its order from the new class.
        if(assetClassPeriodicityAttrSortOrder == 0) {
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassPeriodicityAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        if(customerDBManager.updateAssetClassPeriodicityAttr(
                id,
                assetClassId,
                periodicityTypeId,
                assetClassPeriodicityAttrName,
                assetClassPeriodicityAttrMandatory,
                assetClassPeriodicityAttrSortOrder
        ))
        {
            int lockId = id;
            Map<Integer, AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap = customerDataContainer.getAssetClassPeriodicityAttrMap();
            AssetClassPeriodicityAttr assetClassPeriodicityAttr = assetClassPeriodicityAttrMap.get(id);
            // The setters change only the object read from the map. The replace below is what
            // writes those changes back to the map.
            assetClassPeriodicityAttr.setAssetClass(assetClassId);
            assetClassPeriodicityAttr.setPeriodicityType(periodicityTypeId);
            assetClassPeriodicityAttr.setName(assetClassPeriodicityAttrName);
            assetClassPeriodicityAttr.setMandatory(assetClassPeriodicityAttrMandatory);
            assetClassPeriodicityAttr.setSortOrder(assetClassPeriodicityAttrSortOrder);
            try {
                ((IMap) assetClassPeriodicityAttrMap).lock(lockId);
                // replace writes only if the key is already present. An id that is not yet cached
                // is not added here.
                assetClassPeriodicityAttrMap.replace(assetClassPeriodicityAttr.getId(),assetClassPeriodicityAttr);
            } finally {
                ((IMap) assetClassPeriodicityAttrMap).unlock(lockId);
            }
            // The JSON comes from the mutated cached object, so it shows the derived sort order,
            // not the raw parameter.
            return assetClassPeriodicityAttr.toJson();
        }
        return null;
    }

    public boolean removeAssetClassPeriodicityAttr(int id)
    {
        if(customerDBManager.removeAssetClassPeriodicityAttr(id)) {
            int lockId = id;
            Map<Integer, AssetClassPeriodicityAttr> assetClassPeriodicityAttrMap = customerDataContainer.getAssetClassPeriodicityAttrMap();
            AssetClassPeriodicityAttr assetClassPeriodicityAttr = assetClassPeriodicityAttrMap.get(id);

            // The owning class id is read before the entry is removed. The attribute is the only
            // link back to the class whose id list must shrink.
            int assetClassId = assetClassPeriodicityAttr.getAssetClass();
            try {
                ((IMap) assetClassPeriodicityAttrMap).lock(lockId);
                // The two-argument remove deletes the entry only if it still equals the object
                // read above. If the entry was replaced in between, it stays in the map.
                assetClassPeriodicityAttrMap.remove(
                        assetClassPeriodicityAttr.getId(),
                        assetClassPeriodicityAttr
                );
            } finally {
                ((IMap) assetClassPeriodicityAttrMap).unlock(lockId);
            }
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // The class keeps its own list of periodicity attribute ids. The id is dropped from
            // that list and the class is written back, so the list no longer names the removed
            // attribute.
            assetClass.getPeriodicityAttrIdList().remove(Integer.valueOf(assetClassPeriodicityAttr.getId()));
            lockId = assetClass.getId();
            try {
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(),assetClass);
            } finally {
                ((IMap) assetClassMap).unlock(lockId);
            }

            return true;
        }
        else{
            return false;
        }
    }

    public JSONObject insertAssetClassOpcAttr(
            int assetClassId,
            String assetClassOpcAttrName,
            boolean assetClassOpcAttrMandatory,
            int assetClassOpcAttrSortOrderParam
    )
    {
        Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
        AssetClass assetClass = assetClassMap.get(assetClassId);
        int assetClassOpcAttrSortOrder = assetClassOpcAttrSortOrderParam;
        // Same rule as in the update methods: 0 asks calcAssetClassAttrSortOrder for an order. Any
        // other value is stored unchanged.
        if(assetClassOpcAttrSortOrder == 0){ assetClassOpcAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);}
        AssetClassOpcAttr assetClassOpcAttr = customerDBManager.insertAssetClassOpcAttr(
                assetClassId,
                assetClassOpcAttrName,
                assetClassOpcAttrMandatory,
                assetClassOpcAttrSortOrder
        );
        if(assetClassOpcAttr != null){
            int lockId = assetClassOpcAttr.getId();
            Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap = customerDataContainer.getAssetClassOpcAttrMap();
            try {
                ((IMap) assetClassOpcAttrMap).lock(lockId);
                // The new attribute is put into its own map before its id is added to the class.
                // When the class lists the id, the entry already exists.
                assetClassOpcAttrMap.put(
                        assetClassOpcAttr.getId(),
                        assetClassOpcAttr
                );
            } finally {
                ((IMap) assetClassOpcAttrMap).unlock(lockId);
            }

            // The class object was read before the database insert. Its id list is extended here
            // and the class is written back with replace.
            assetClass.getOpcAttrIdList().add(assetClassOpcAttr.getId());
            lockId = assetClass.getId();
            try {
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(),assetClass);
            } finally {
                ((IMap) assetClassMap).unlock(lockId);
            }
            return assetClassOpcAttr.toJson();
        }
        return null;
    }

    public JSONObject updateAssetClassOpcAttr(
            int id,
            int assetClassId,
            String assetClassOpcAttrName,
            boolean assetClassOpcAttrMandatory,
            int assetClassOpcAttrSortOrderParam
    )
    {
        int assetClassOpcAttrSortOrder = assetClassOpcAttrSortOrderParam;
        if(assetClassOpcAttrSortOrder == 0) {
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            assetClassOpcAttrSortOrder = calcAssetClassAttrSortOrder(assetClass);
        }
        // Only the attribute entry is rewritten. The id lists on the old and new class are left as
        // they are.
        if(customerDBManager.updateAssetClassOpcAttr(
                id,
                assetClassId,
                assetClassOpcAttrName,
                assetClassOpcAttrMandatory,
                assetClassOpcAttrSortOrder
        ))
        {
            int lockId = id;
            Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap = customerDataContainer.getAssetClassOpcAttrMap();
            AssetClassOpcAttr assetClassOpcAttr = assetClassOpcAttrMap.get(id);
            assetClassOpcAttr.setAssetClass(assetClassId);
            assetClassOpcAttr.setName(assetClassOpcAttrName);
            assetClassOpcAttr.setMandatory(assetClassOpcAttrMandatory);
            assetClassOpcAttr.setSortOrder(assetClassOpcAttrSortOrder);
            try {
                ((IMap) assetClassOpcAttrMap).lock(lockId);
                assetClassOpcAttrMap.replace(assetClassOpcAttr.getId(),assetClassOpcAttr);
            } finally {
                ((IMap) assetClassOpcAttrMap).unlock(lockId);
            }
            return assetClassOpcAttr.toJson();
        }
        return null;
    }

    public boolean removeAssetClassOpcAttr(int id)
    {
        if(customerDBManager.removeAssetClassOpcAttr(id)) {
            int lockId = id;
            Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap = customerDataContainer.getAssetClassOpcAttrMap();
            AssetClassOpcAttr assetClassOpcAttr = assetClassOpcAttrMap.get(id);

            int assetClassId = assetClassOpcAttr.getAssetClass();
            try {
                ((IMap) assetClassOpcAttrMap).lock(lockId);
                // Same conditional remove as for periodicity attributes: the entry is deleted only
                // if it still equals the fetched object.
                assetClassOpcAttrMap.remove(
                        assetClassOpcAttr.getId(),
                        assetClassOpcAttr
                );
            } finally {
                ((IMap) assetClassOpcAttrMap).unlock(lockId);
            }
            Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
            AssetClass assetClass = assetClassMap.get(assetClassId);
            // Integer.valueOf makes this remove(Object) rather than remove(int index). A plain int
            // would remove by position.
            assetClass.getOpcAttrIdList().remove(Integer.valueOf(assetClassOpcAttr.getId()));
            lockId = assetClass.getId();
            try {
                ((IMap) assetClassMap).lock(lockId);
                assetClassMap.replace(assetClass.getId(),assetClass);
            } finally {
                ((IMap) assetClassMap).unlock(lockId);
            }
            return true;
        }
        else{
            return false;
        }
    }

    public JSONObject insertAssetClassOpcAttrDet(
            int assetClassOpcAttrId,
            String opcText
    )
    {

        AssetClassOpcAttrDet assetClassOpcAttrDet = customerDBManager.insertAssetClassOpcAttrDet(
                assetClassOpcAttrId,
                opcText
        );
        if(assetClassOpcAttrDet != null){
            int lockId = assetClassOpcAttrDet.getId();
            Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap = customerDataContainer.getAssetClassOpcAttrDetMap();
            try {
                ((IMap) assetClassOpcAttrDetMap).lock(lockId);
                assetClassOpcAttrDetMap.put(
                        assetClassOpcAttrDet.getId(),
                        assetClassOpcAttrDet
                );
            } finally {
                ((IMap) assetClassOpcAttrDetMap).unlock(lockId);
            }

            Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap = customerDataContainer.getAssetClassOpcAttrMap();
            AssetClassOpcAttr assetClassOpcAttr = customerDataContainer.getAssetClassOpcAttrMap().get(assetClassOpcAttrId);
            // The detail id is added to the parent OPC attribute only after the detail itself is
            // in the detail map.
            assetClassOpcAttr.getOpcAttrDetIdList().add(assetClassOpcAttrDet.getId());
            lockId = assetClassOpcAttr.getId();
            try {
                ((IMap) assetClassOpcAttrMap).lock(lockId);
                assetClassOpcAttrMap.replace(assetClassOpcAttr.getId(),assetClassOpcAttr);
            } finally {
                ((IMap) assetClassOpcAttrMap).unlock(lockId);
            }
            return assetClassOpcAttrDet.toJson();
        }
        return null;
    }

    public JSONObject updateAssetClassOpcAttrDet(
            int id,
            int assetClassOpcAttrId,
            String opcText
    )
    {
        // The detail may be moved to another OPC attribute here. Only the detail entry is
        // rewritten, and the id lists on the old and new OPC attributes are left as they are.
        if(customerDBManager.updateAssetClassOpcAttrDet(
                id,
                assetClassOpcAttrId,
                opcText
        ))
        {
            int lockId = id;
            Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap = customerDataContainer.getAssetClassOpcAttrDetMap();
            AssetClassOpcAttrDet assetClassOpcAttrDet = assetClassOpcAttrDetMap.get(id);
            assetClassOpcAttrDet.setAssetClassOpcAttr(assetClassOpcAttrId);
            assetClassOpcAttrDet.setOpcText(opcText);
            try {
                ((IMap) assetClassOpcAttrDetMap).lock(lockId);
                assetClassOpcAttrDetMap.replace(assetClassOpcAttrDet.getId(),assetClassOpcAttrDet);
            } finally {
                ((IMap) assetClassOpcAttrDetMap).unlock(lockId);
            }
            return assetClassOpcAttrDet.toJson();
        }
        return null;
    }

    public boolean removeAssetClassOpcAttrDet(int id)
    {
        if(customerDBManager.removeAssetClassOpcAttrDet(id)) {
            int lockId = id;
            Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap = customerDataContainer.getAssetClassOpcAttrDetMap();
            AssetClassOpcAttrDet assetClassOpcAttrDet = assetClassOpcAttrDetMap.get(id);

            // The parent OPC attribute id is taken before removal, so the detail can still be
            // removed from that attribute's detail id list.
            int assetClassOpcAttrId = assetClassOpcAttrDet.getAssetClassOpcAttr();
            try {
                ((IMap) assetClassOpcAttrDetMap).lock(lockId);
                // This remove has a single argument and deletes the key whatever its current value
                // is.
                assetClassOpcAttrDetMap.remove(
                        assetClassOpcAttrDet.getId()
                );
            } finally {
                ((IMap) assetClassOpcAttrDetMap).unlock(lockId);
            }
            Map<Integer, AssetClassOpcAttr> assetClassOpcAttrMap = customerDataContainer.getAssetClassOpcAttrMap();
            AssetClassOpcAttr assetClassOpcAttr = assetClassOpcAttrMap.get(assetClassOpcAttrId);
            assetClassOpcAttr.getOpcAttrDetIdList().remove(Integer.valueOf(assetClassOpcAttrDet.getId()));
            lockId = assetClassOpcAttr.getId();
            try {
                ((IMap) assetClassOpcAttrMap).lock(lockId);
                assetClassOpcAttrMap.replace(assetClassOpcAttr.getId(),assetClassOpcAttr);
            } finally {
                ((IMap) assetClassOpcAttrMap).unlock(lockId);
            }
            return true;
        }
        else{
            return false;
        }
    }

    public JSONArray getAssetSensorListByAssetDataReaderTypeId(int assetDataReaderTypeId)
    {
        // An unknown reader type gives an empty array rather than null.
        AssetDataReaderType adrt = getAssetDataReaderTypeById(assetDataReaderTypeId);
        List<AssetSensor> assetSensors = new ArrayList<>();
        if(adrt != null){
            Map<Integer,AssetSensor> assetSensorMap = customerDataContainer.getAssetSensorMap();
            AssetSensor as;
            // Sensor ids with no entry in the sensor map are skipped, so the array can be shorter
            // than the id list.
            for(Integer assetSensorId: adrt.getAssetSensorIdList())
            {
                as = assetSensorMap.get(assetSensorId);
                if(as != null){
                    assetSensors.add(as);
                }
            }
            // The order comes from AssetSensor's natural ordering, not from the order of the id
            // list.
            Collections.sort(assetSensors);
        }
        JSONArray array = new JSONArray();
        for(AssetSensor assetSensor: assetSensors){
            // Each sensor is rendered with toJsonName, which receives the sensor model map.
            array.add(assetSensor.toJsonName(
                    customerDataContainer.getAssetSensorModelMap()
            ));
        }
        return array;
    }

    public JSONArray getAttrListByAssetClassId(int assetClassId){
        AssetClass assetClass = getAssetClassById(assetClassId);
        // Every attribute map is passed in, so the class can resolve each kind of attribute id it
        // holds, including OPC details.
        return assetClass.getAttrList(
                customerDataContainer.getAssetClassBearingAttrMap(),
                customerDataContainer.getAssetClassBooleanAttrMap(),
                customerDataContainer.getAssetClassDoubleAttrMap(),
                customerDataContainer.getAssetClassFloatAttrMap(),
                customerDataContainer.getAssetClassIntAttrMap(),
                customerDataContainer.getAssetClassOpcAttrMap(),
                customerDataContainer.getAssetClassOpcAttrDetMap(),
                customerDataContainer.getAssetClassPeriodicityAttrMap(),
                customerDataContainer.getAssetClassTextAttrMap()
        );
    }

    public JSONArray getAssetAttrTypesJSon()
    {
        JSONArray array = new JSONArray();
        // Each type is wrapped in single quotes inside the string itself. The array holds quoted
        // names in this fixed order, not bare enum values.
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.INT+"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.DOUBLE+"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.BEARING+"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.FLOAT+"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.BOOLEAN+"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.OPTION +"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.PERIODICITY +"'");
        array.add("'"+ AssetClassAttrAbs.TypeClassAttr.TEXT +"'");
        return array;
    }

    public boolean removeAssetGroup(int id)
    {
        if(customerDBManager.removeAssetGroup(id)) {
            int lockId = id;
            Map<Integer, AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
            AssetGroup assetGroup = assetGroupMap.get(id);
            // Its members leave it: their membership rows and their lists of groups.
            for (Integer assetId : assetGroup.getAssetIdList())
                removeAssetFromAssetGroup(id, assetId);
            // A parent id of 0 means a top-level group, which has no child list to update. A
            // parent id missing from the map is also skipped.
            int assetGroupParentId = assetGroup.getParentGroup();
            if(assetGroupParentId != 0){
                AssetGroup parent = assetGroupMap.get(assetGroupParentId);
                if(parent != null){
                    parent.removeAssetGroupId(id);
                    lockId = assetGroupParentId;
                    try {
                        ((IMap) assetGroupMap).lock(lockId);
                        assetGroupMap.replace(parent.getId(),parent);
                    } finally {
                        ((IMap) assetGroupMap).unlock(lockId);
                    }
                }
            }
            try {
                ((IMap) assetGroupMap).lock(lockId);
                assetGroupMap.remove(
                        assetGroup.getId()
                );
            } finally {
                ((IMap) assetGroupMap).unlock(lockId);
            }
            return true;
        }
        else{
            return false;
        }
    }

    public JSONObject insertAssetGroup(
            String assetGroupName,
            int assetGroupParentId
    )
    {
        AssetGroup assetGroup = customerDBManager.insertAssetGroup(
                assetGroupName,
                assetGroupParentId
        );
        if(assetGroup != null) {
            int lockId = assetGroup.getId();
            Map<Integer, AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
            try {
                ((IMap) assetGroupMap).lock(lockId);
                assetGroupMap.put(
                        assetGroup.getId(),
                        assetGroup
                );
            } finally {
                ((IMap) assetGroupMap).unlock(lockId);
            }
            // The new group is linked to its parent only for a non-zero parent id that is present
            // in the map. Otherwise the group is cached but no child list names it.
            if(assetGroupParentId != 0){
                AssetGroup agParent = assetGroupMap.get(assetGroupParentId);
                if(agParent != null){
                    agParent.addAssetGroupId(assetGroup.getId());
                    lockId = agParent.getId();
                    try {
                        ((IMap) assetGroupMap).lock(lockId);
                        // The parent is written back with put rather than replace, so the entry is
                        // written whether or not the key is still there.
                        assetGroupMap.put(
                                agParent.getId(),
                                agParent
                        );
                    } finally {
                        ((IMap) assetGroupMap).unlock(lockId);
                    }

                }
            }
            return assetGroup.toJson();
        }
        else{
            return null;
        }
    }

    public JSONObject updateAssetGroup(
            int id,
            String assetGroupName,
            int assetGroupParentId
    )
    {
        if(customerDBManager.updateAssetGroup(
                id,
                assetGroupName,
                assetGroupParentId
        ))
        {
            int lockId = id;
            Map<Integer, AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
            AssetGroup assetGroup = assetGroupMap.get(id);
            assetGroup.setName(assetGroupName);

            // The old parent must be read before setParentGroup overwrites it. Without it, the
            // group could not be removed from the old parent's child list.
            int oldParentId = assetGroup.getParentGroup();
            assetGroup.setParentGroup(assetGroupParentId);
            try {
                ((IMap) assetGroupMap).lock(lockId);
                assetGroupMap.replace(assetGroup.getId(),assetGroup);
            } finally {
                ((IMap) assetGroupMap).unlock(lockId);
            }
            // Parent child lists change only when the parent id really changed. Otherwise the
            // group would be removed and re-added to the same parent. A parent id of 0 means no
            // parent and is skipped on either side. A parent id that is not in the map is also
            // skipped.
            if(oldParentId != assetGroupParentId){
                if(oldParentId != 0){
                    AssetGroup oldParent = assetGroupMap.get(oldParentId);
                    if(oldParent != null){
                        oldParent.removeAssetGroupId(id);
                        lockId = oldParentId;
                        try {
                            ((IMap) assetGroupMap).lock(lockId);
                            assetGroupMap.replace(oldParent.getId(),oldParent);
                        } finally {
                            ((IMap) assetGroupMap).unlock(lockId);
                        }
                    }
                }
                if(assetGroupParentId != 0) {
                    AssetGroup newParent = assetGroupMap.get(assetGroupParentId);
                    if (newParent != null) {
                        newParent.addAssetGroupId(id);
                        lockId = assetGroupParentId;
                        try {
                            ((IMap) assetGroupMap).lock(lockId);
                            assetGroupMap.replace(newParent.getId(), newParent);
                        } finally {
                            ((IMap) assetGroupMap).unlock(lockId);
                        }
                    }
                }
            }
            return assetGroup.toJson();
        }
        return null;
    }

    public JSONArray getAssetListByAssetGroupId(int assetGroupId)
    {
        Map<Integer,AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
        Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
        Map<Integer,AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
        AssetGroup assetGroup = assetGroupMap.get(assetGroupId);
        JSONArray array = new JSONArray();
        List<Asset> assets = new ArrayList<>();
        // An unknown group id gives an empty array. Ids found in neither map are skipped.
        if(assetGroup != null) {
            Asset a;
            for (Integer assetId : assetGroup.getAssetIdList()) {
                // The readable map is checked first. An id found there is never looked up in the
                // data reader map, so it is listed once, as a readable asset.
                a = assetReadableMap.get(assetId);
                if (a == null) { a = assetDataReaderMap.get(assetId); }
                if(a != null){ assets.add(a); }
            }
            // Readable and data reader assets are sorted together by Asset's natural order. They
            // are not grouped by kind.
            Collections.sort(assets);
            for(Asset a1: assets) {
                if( a1 instanceof AssetReadable) {array.add(((AssetReadable)a1).toJson());}
                else if( a1 instanceof AssetDataReader) {array.add(((AssetDataReader)a1).toJson());}
            }
        }
        return array;
    }

    /**
     * Keeps the database, reached through customerDBManager, in step with the Hazelcast maps held by
     * customerDataContainer. Each write goes to the database first, and the maps are changed only when
     * that call succeeds, so they never hold a row the database refused.
     */

	/**
	 * Links an asset to a group in the database. It then adds the id on both sides in the cache:
	 * the group's asset list, and the group list of whichever asset map holds the id. Returns null
	 * when the database insert fails.
	 */
	public JSONObject insertAsset2AssetGroup(int assetGroupId, int assetId) {
		
		Asset2AssetGroup asset2AssetGroup = customerDBManager.insertAsset2AssetGroup(assetGroupId, assetId);
		
		if (asset2AssetGroup != null) {
			
			// The same variable is reassigned before each later lock, so each finally block
			// unlocks the key it locked.
			int lockId = assetGroupId;
			
			Map<Integer, AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
			AssetGroup assetGroup = assetGroupMap.get(assetGroupId);
			
			if (assetGroup != null) {
				
				// The change to the fetched object is written back with replace, which only
				// overwrites an existing key and never adds one.
				assetGroup.addAssetId(assetId);
				
				try {
					
					((IMap) assetGroupMap).lock(lockId);
					assetGroupMap.replace(assetGroup.getId(), assetGroup);
					
				} finally {
					((IMap) assetGroupMap).unlock(lockId);
				}
				
				Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
				AssetReadable ar = assetReadableMap.get(assetId);
				
				if (ar != null) {
					
					ar.addAssetGroupId(assetGroupId);
					
					try {
					
						lockId = ar.getAssetId();
						((IMap) assetReadableMap).lock(lockId);
						assetReadableMap.replace(ar.getAssetId(), ar);
						
					} finally {
						((IMap) assetReadableMap).unlock(lockId);
					}				
					
				} else {//this is NOT an AssetReadable but maybe it is an AssetDataReader
					
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader adr = assetDataReaderMap.get(assetId); 
					
					if (adr != null) {

						adr.addAssetGroupId(assetGroupId);
						
						try {
						
							lockId = adr.getAssetId();
							((IMap) assetDataReaderMap).lock(lockId);
							assetDataReaderMap.replace(adr.getAssetId(), adr);
							
						} finally {
							((IMap) assetDataReaderMap).unlock(lockId);
						}				
												
					}
				}				
			}
			
			return assetGroup.toJson();
			
		} else {
			return null;
		}		
	}
	
	/**
	 * Mirror of insertAsset2AssetGroup. The cache is touched only when the database removal
	 * reports success, and that flag is returned as is.
	 */
	public boolean removeAssetFromAssetGroup(int assetGroupId, int assetId) {
		
		boolean success =  customerDBManager.removeAssetFromAssetGroup(assetGroupId, assetId);
		
		if (success) {
			
			int lockId = assetGroupId;
			
			Map<Integer, AssetGroup> assetGroupMap = customerDataContainer.getAssetGroupMap();
			AssetGroup assetGroup = assetGroupMap.get(assetGroupId);
			
			if (assetGroup != null) {
				
				assetGroup.removeAssetId(assetId);
				
				try {
					
					((IMap) assetGroupMap).lock(lockId);
					assetGroupMap.replace(assetGroup.getId(), assetGroup);
					
				} finally {
					((IMap) assetGroupMap).unlock(lockId);
				}
				
				Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
				AssetReadable ar = assetReadableMap.get(assetId);
				
				if (ar != null) {
					
					ar.removeAssetGroupId(assetGroupId);
					
					try {
					
						lockId = ar.getAssetId();
						((IMap) assetReadableMap).lock(lockId);
						assetReadableMap.replace(ar.getAssetId(), ar);
						
					} finally {
						((IMap) assetReadableMap).unlock(lockId);
					}				
					
				} else {//this is NOT an AssetReadable but maybe it is an AssetDataReader
					
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader adr = assetDataReaderMap.get(assetId); 
					
					if (adr != null) {

						adr.removeAssetGroupId(assetGroupId);
						
						try {
						
							lockId = adr.getAssetId();
							((IMap) assetDataReaderMap).lock(lockId);
							assetDataReaderMap.replace(adr.getAssetId(), adr);
							
						} finally {
							((IMap) assetDataReaderMap).unlock(lockId);
						}				
												
					}
				}				
			}
			
		}
		
		return success;		
		
	}

	/**
	 * Returns null when the attribute or the detail map is absent. Detail ids with no entry in the
	 * map are skipped, so the array can be shorter than the id list.
	 */
	public JSONArray getAssetAttrOpcDetAttrListByIdJSon(int id) {
		
		AssetClassOpcAttr assetClassOpcAttr = getAssetClassOpcAttrById(id);
		if (assetClassOpcAttr != null) {
			
			Map<Integer, AssetClassOpcAttrDet> assetClassOpcAttrDetMap = customerDataContainer.getAssetClassOpcAttrDetMap();
			
			if (assetClassOpcAttrDetMap != null) {
				
				List<AssetClassOpcAttrDet> dets = new ArrayList<AssetClassOpcAttrDet>();
				for (Integer opcAttrDetId : assetClassOpcAttr.getOpcAttrDetIdList()) {
					
					AssetClassOpcAttrDet det = assetClassOpcAttrDetMap.get(opcAttrDetId);
					if (det != null) {						
						dets.add(det);						
					}					
				}	
				// Orders by AssetClassOpcAttrDet's own compareTo, not by the order of ids on the
				// attribute.
				Collections.sort(dets);
				
				JSONArray array = new JSONArray();
				for (AssetClassOpcAttrDet det : dets) {											
					array.add(det.toJson());					
				}
				
				return array;
			} 		
			
		}		
		return null;
	}	
	
	public JSONObject getAssetDataReaderByIdJSon(int id) {
		AssetDataReader adr = getAssetDataReaderById(id);
		
		return adr.toJsonWithAttributes(customerDataContainer.getAssetDataReaderMap(), 
					customerDataContainer.getAssetTypeMap(),
					customerDataContainer.getAssetClassMap(),
					assetCategoryRepo.getMap(),
					customerDataContainer.getAssetManufacturerMap(),
					customerDataContainer.getAssetModelMap());		
	}
	
	/**
	 * Returns an empty object, not null, when no readable asset has this id.
	 */
	public JSONObject getAssetReadableByIdJSon(int id) {
		
		AssetReadable ar = getAssetReadableByAssetId(id);
		
		if (ar != null)  {
			
			return ar.toJsonWithAttributes(customerDataContainer.getAssetReadableMap(), 
					customerDataContainer.getPointOfMeasureMap(), 
					customerDataContainer.getPointOfMeasureStaticMap(),
					customerDataContainer.getPointOfMeasureDynamicMap(),
					customerDataContainer.getPointOfMeasureDynParamMap(),
					customerDataContainer.getPointOfMeasureDynFreqSetMap(),
					customerDataContainer.getAssetTypeMap(),
					customerDataContainer.getAssetClassMap(),
					assetCategoryRepo.getMap(),
					customerDataContainer.getAssetManufacturerMap(),
					customerDataContainer.getAssetModelMap(),
					customerDataContainer.getAssetSensorModelMap(),
					customerDataContainer.getLocationMap());			
		}
		
		return new JSONObject();
	}
	
	/**
	 * After the cache put, the new reader is linked into its asset type, its parent and its data
	 * reader type. Each of these is skipped when its id is 0. Returns null when the database
	 * insert fails.
	 */
	public JSONObject insertAssetDataReader(String name, String description,
			long purchaseDate, long productionDate, double purchasePrice,
			String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder,
			int assetDataReaderType, int criticality, String infoMetaData) {
		
		AssetDataReader assetDataReader = customerDBManager.insertAssetDataReader(
				name, description, 
				purchaseDate, productionDate, 
				purchasePrice, serialNumber, 
				purchasePriceCurrency, parent, 
				assetType, assetModel, 
				sortOrder, assetDataReaderType, 
				criticality, infoMetaData);	

		if (assetDataReader != null) {
			
			int lockId = assetDataReader.getAssetId();
			
			Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
			
			try {
				
				((IMap) assetDataReaderMap).lock(lockId);
				// put, not replace, because the key is new.
				assetDataReaderMap.put(assetDataReader.getAssetId(), assetDataReader);
				
			} finally {
				((IMap) assetDataReaderMap).unlock(lockId);
			}
			
			appendAssetToAssetType(assetDataReader);
			appendAssetDataReaderToParent(assetDataReader);
			appendAssetToAssetDataReaderType(assetDataReader);
					
			return assetDataReader.toJson();
		} 		
		
		return null;
		
	}
	
	/**
	 * A data reader type of 0 means none, so no map entry is touched.
	 */
	private void appendAssetToAssetDataReaderType(AssetDataReader assetDataReader) {
		
		if (assetDataReader.getAssetDataReaderType() == 0)
			return;
		
		Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
		AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(assetDataReader.getAssetDataReaderType());
		
		int lockId = assetDataReaderType.getId();
		
		assetDataReaderType.addAssetId(assetDataReader.getAssetId());
		
		try {
			((IMap) assetDataReaderTypeMap).lock(lockId);
			assetDataReaderTypeMap.replace(assetDataReaderType.getId(), assetDataReaderType);
			
		} finally {
			((IMap) assetDataReaderTypeMap).unlock(lockId);
		}	
		
	}
	
	/**
	 * A parent of 0 means top level. Otherwise the parent's component list gains this asset's id.
	 */
	private void appendAssetDataReaderToParent(AssetDataReader assetDataReader) {
		if (assetDataReader.getParent() == 0)
			return;
		
		Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
		AssetDataReader parent = assetDataReaderMap.get(assetDataReader.getParent());
		
		int lockId = parent.getAssetId();
		
		parent.addComponentId(assetDataReader.getAssetId());
		
		try {			
			((IMap) assetDataReaderMap).lock(lockId);
			assetDataReaderMap.replace(parent.getAssetId(), parent);				
			
		} finally {
			((IMap) assetDataReaderMap).unlock(lockId);
		}	
	}
	
	/**
	 * Shared by readable and data reader assets. An asset type of 0 means none.
	 */
	private void appendAssetToAssetType(Asset asset) {
		if (asset.getAssetType() == 0)
			return;
		
		Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();
		AssetType assetType = assetTypeMap.get(asset.getAssetType());
		
		int lockId = assetType.getId();
		
		assetType.addAssetId(asset.getAssetId());
		
		try {			
			((IMap) assetTypeMap).lock(lockId);
			assetTypeMap.replace(assetType.getId(), assetType);				
			
		} finally {
			((IMap) assetTypeMap).unlock(lockId);
		}	
		
	}
	
	public JSONObject insertAssetReadable(String name, String description,
			long purchaseDate, long productionDate, double purchasePrice,
			String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder, int location, String tagId, 
			int criticality, String infoMetaData, boolean active, Integer createdBy, Long createdDate) {
		
		AssetReadable assetReadable = insertAssetReadableObj(name, description, 
				purchaseDate, productionDate, 
				purchasePrice, serialNumber, 
				purchasePriceCurrency, parent, 
				assetType, assetModel, 
				sortOrder, location, tagId, 
				criticality, infoMetaData, active, createdBy, createdDate);	

		return assetReadable.toJson();
		
	}	
	
	/**
	 * Same flow as insertAssetDataReader, but it also records the readable id to asset id mapping
	 * and links to a location instead of a data reader type. Returns the object rather than JSON
	 * so callers can use it directly.
	 */
	public AssetReadable insertAssetReadableObj(String name, String description,
			long purchaseDate, long productionDate, double purchasePrice,
			String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder, int location, String tagId, 
			int criticality, String infoMetaData, boolean active, Integer createdBy, Long createdDate) {
		
		AssetReadable assetReadable = customerDBManager.insertAssetReadable(name, description, 
				purchaseDate, productionDate, 
				purchasePrice, serialNumber, 
				purchasePriceCurrency, parent, 
				assetType, assetModel, 
				sortOrder, location, tagId, 
				criticality, infoMetaData, active, createdBy, createdDate);	

		if (assetReadable != null) {		
			
			int lockId = assetReadable.getAssetId();
			
			Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
			Map<Integer, Integer> assetReadableId2AssetIdMap = customerDataContainer.getAssetReadableId2AssetIdMap();
			
			// Both maps are written while the asset id is locked on assetReadableMap.
			// assetReadableId2AssetIdMap itself is not locked.
			try {
				
				((IMap) assetReadableMap).lock(lockId);
				assetReadableId2AssetIdMap.put(assetReadable.getAssetReadableId(), assetReadable.getAssetId());
				assetReadableMap.put(assetReadable.getAssetId(), assetReadable);
				
			} finally {
				((IMap) assetReadableMap).unlock(lockId);
			}
			
			// Runs after the put, so the new asset is already in assetReadableMap when its parent
			// link is added.
			appendAssetToLocation(assetReadable);
			appendAssetToAssetType(assetReadable);
			appendAssetReadableToParent(assetReadable);
					
			return assetReadable;
			
		} else 		
			return null;
		
	}	
	
	/**
	 * A location of 0 means none.
	 */
	private void appendAssetToLocation(AssetReadable assetReadable) {
		if (assetReadable.getLocation() == 0)
			return;
		
		Map<Integer, Location> assetLocationMap = customerDataContainer.getLocationMap();  
		Location location = assetLocationMap.get(assetReadable.getLocation());
		
		int lockId = location.getId();
		
		location.addAssetId(assetReadable.getAssetId());
		
		try {			
			((IMap) assetLocationMap).lock(lockId);
			assetLocationMap.replace(location.getId(), location);				
			
		} finally {
			((IMap) assetLocationMap).unlock(lockId);
		}	
	}	
	
	private void appendAssetReadableToParent(AssetReadable assetReadable) {
		if (assetReadable.getParent() == 0)
			return;
		
		Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
		AssetReadable parent = assetReadableMap.get(assetReadable.getParent());
		
		int lockId = parent.getAssetId();
		
		parent.addComponentId(assetReadable.getAssetId());
		
		try {			
			((IMap) assetReadableMap).lock(lockId);
			assetReadableMap.replace(parent.getAssetId(), parent);				
			
		} finally {
			((IMap) assetReadableMap).unlock(lockId);
		}	
	}	
	
	/**
	 * The DB update needs the reader's own data reader id, so the reader is read from the cache
	 * first. The cached fields change only when the database update succeeds.
	 */
	public JSONObject updateAssetDataReader(int assetId, String name, String description,
			long purchaseDate, long productionDate, double purchasePrice,
			String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder,
			int assetDataReaderType, int criticality, String infoMetaData) {
		
		Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();

		AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
		
		//update in DB
		boolean success = customerDBManager.updateAssetDataReader(assetId, 
				assetDataReader.getAssetDataReaderId(),
				name, description,
				purchaseDate, productionDate, purchasePrice,
				serialNumber, purchasePriceCurrency, parent,
				assetType, assetModel, sortOrder, 
				assetDataReaderType, criticality, infoMetaData);		
		
		if (success) {
			
			assetDataReader.setName(name);
			assetDataReader.setDescription(description);
			assetDataReader.setPurchaseDate(purchaseDate);
			assetDataReader.setProductionDate(productionDate);
			assetDataReader.setPurchasePrice(purchasePrice);
			assetDataReader.setSerialNumber(serialNumber);
			assetDataReader.setPurchasePriceCurrency(purchasePriceCurrency);
			assetDataReader.setAssetModel(assetModel);
			assetDataReader.setSortOrder(sortOrder);
			assetDataReader.setCriticality(criticality);
			assetDataReader.setInfoMetaData(infoMetaData);
			
			// The old link must be removed before the setter runs, because the remove helpers look
			// up the link from the value currently on the object. The append after the setter then
			// uses the new value. For example, changing type 3 to 5 removes the id from type 3,
			// then adds it to type 5.
			if (assetDataReaderType != assetDataReader.getAssetDataReaderType()) {
				
				removeAssetFromAssetDataReaderType(assetDataReader);				
				assetDataReader.setAssetDataReaderType(assetDataReaderType);
				appendAssetToAssetDataReaderType(assetDataReader);
			}
			
			// Same remove, set, append order as the type change, here for the parent's component
			// list.
			if (parent != assetDataReader.getParent()) {
				
				removeAssetFromAssetDataReaderParent(assetDataReader);
				assetDataReader.setParent(parent);
				appendAssetDataReaderToParent(assetDataReader);
			}                        
			
			// Same remove, set, append order, here for the asset type's asset list.
			if (assetType != assetDataReader.getAssetType()) {
				
				removeAssetFromAssetType(assetDataReader);
				assetDataReader.setAssetType(assetType);
				appendAssetToAssetType(assetDataReader);
			}

			// Written back last, so the cached entry holds both the new fields and the new links.
			int lockId = assetDataReader.getAssetId();
			
			try {
				
				((IMap) assetDataReaderMap).lock(lockId);
				assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
				
			} finally {
				((IMap) assetDataReaderMap).unlock(lockId);
			}
						
			return assetDataReader.toJson(customerDataContainer.getAssetDataReaderMap(), 
												customerDataContainer.getAssetTypeMap(),
												customerDataContainer.getAssetClassMap(),
												assetCategoryRepo.getMap(),
												customerDataContainer.getAssetManufacturerMap(),
												customerDataContainer.getAssetModelMap());
			
		} else {
			return null;
		}		
				
	}	
	
	/**
	 * An asset type of 0 means none, and nothing is removed.
	 */
	private void removeAssetFromAssetType(Asset asset) {
		if (asset.getAssetType() == 0)
			return;
		
		Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();		
		AssetType assetType = assetTypeMap.get(asset.getAssetType());
		
		int lockId = assetType.getId();
		
		assetType.removeAssetId(asset.getAssetId());
		
		try {
			
			((IMap) assetTypeMap).lock(lockId);
			assetTypeMap.replace(assetType.getId(), assetType);
			
		} finally {
			((IMap) assetTypeMap).unlock(lockId);
		}	
	}
	
	/**
	 * Unlike the append helpers, a parent id with no cached entry is skipped here.
	 */
	private void removeAssetFromAssetDataReaderParent(AssetDataReader assetDataReader) {

		if (assetDataReader.getParent() == 0)
			return;
		
		Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
		AssetDataReader parent = assetDataReaderMap.get(assetDataReader.getParent());
		
		if (parent == null)
			return;
		
		int lockId = parent.getAssetId();
		
		parent.removeComponentId(assetDataReader.getAssetId());
		
		try {

			((IMap) assetDataReaderMap).lock(lockId);
			assetDataReaderMap.replace(parent.getAssetId(), parent);				
			
		} finally {
			((IMap) assetDataReaderMap).unlock(lockId);
		}				
		
	}
	
	/**
	 * A data reader type of 0 means none, and nothing is removed.
	 */
	private void removeAssetFromAssetDataReaderType(AssetDataReader assetDataReader) {
		if (assetDataReader.getAssetDataReaderType() == 0)
			return;
		
		Map<Integer, AssetDataReaderType> assetDataReaderTypeMap = customerDataContainer.getAssetDataReaderTypeMap();
		AssetDataReaderType assetDataReaderType = assetDataReaderTypeMap.get(assetDataReader.getAssetDataReaderType());
		
		int lockId = assetDataReaderType.getId();
		
		assetDataReaderType.removeAssetId(assetDataReader.getAssetId());
		
		try {
			((IMap) assetDataReaderTypeMap).lock(lockId);
			assetDataReaderTypeMap.replace(assetDataReaderType.getId(), assetDataReaderType);
			
		} finally {
			((IMap) assetDataReaderTypeMap).unlock(lockId);
		}			
		
	}	

	/**
	 * Unpacks the object into the field-based update, passing its updatedBy and updatedDate as the
	 * change stamp.
	 */
	public JSONObject updateAssetReadable(AssetReadable ar) {
		return(updateAssetReadable(ar.getAssetId(), ar.getName(), ar.getDescription(),
				ar.getPurchaseDate(), ar.getProductionDate(), ar.getPurchasePrice(),
				ar.getSerialNumber(), ar.getPurchasePriceCurrency(), ar.getParent(),
				ar.getAssetType(), ar.getAssetModel(), ar.getSortOrder(), 
				ar.getLocation(), ar.getTagId(),
				ar.getCriticality(), ar.getInfoMetaData(), ar.isActive(), 
				ar.getUpdatedBy(), ar.getUpdatedDate()));
	}

	public JSONObject updateAssetReadable(int assetId, String name, String description,
			long purchaseDate, long productionDate, double purchasePrice, String  serialNumber, String purchasePriceCurrency,
			int parent, int assetType, int assetModel, int sortOrder, int location, String tagId,
			int criticality, String infoMetaData, boolean active, Integer updatedBy, Long updatedDate) {
		Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
		AssetReadable assetReadable = assetReadableMap.get(assetId);
		// A sort order of 0 asks for a new one; a non-zero location takes precedence over the
		// parent when computing it.
		if (sortOrder == 0) {
			if (location != 0) {
				sortOrder = customerDBManager.calcNewSortOrderForAssetInLocation(location);
			}
			else {
				sortOrder = customerDBManager.calcNewSortOrderForAsset(parent);
			}
		}
		// The database is written first; the cached asset and its containers change only on
		// success, and null is returned otherwise.
		if (customerDBManager.updateAssetReadable(assetId, assetReadable.getAssetReadableId(),
				name, description, purchaseDate, productionDate,
				purchasePrice, serialNumber, purchasePriceCurrency,
				parent, assetType, assetModel, sortOrder, location, tagId,
				criticality, infoMetaData, active, updatedBy, updatedDate)) {
			assetReadable.setName(name);
			assetReadable.setDescription(description);
			assetReadable.setPurchaseDate(purchaseDate);
			assetReadable.setProductionDate(productionDate);
			assetReadable.setPurchasePrice(purchasePrice);
			assetReadable.setSerialNumber(serialNumber);
			assetReadable.setPurchasePriceCurrency(purchasePriceCurrency);
			assetReadable.setAssetModel(assetModel);
			assetReadable.setSortOrder(sortOrder);
			assetReadable.setCriticality(criticality);
			assetReadable.setInfoMetaData(infoMetaData);
			assetReadable.setTagId(tagId);
			assetReadable.setActive(active);
			assetReadable.setUpdatedBy(updatedBy);
			assetReadable.setUpdatedDate(updatedDate);
			// Each remove call reads the asset's current location, parent or type to find the old
			// container, so it must run before the setter, and each append must run after it, or
			// the asset is detached from the wrong entry.
			if (location != assetReadable.getLocation()) {
				this.removeAssetFromLocation(assetReadable);
				assetReadable.setLocation(location);
				this.appendAssetToLocation(assetReadable);
			}
			if (parent != assetReadable.getParent()) {
				this.removeAssetFromAssetReadableParent(assetReadable);
				assetReadable.setParent(parent);
				this.appendAssetReadableToParent(assetReadable);
			}
			if (assetType != assetReadable.getAssetType()) {
				this.removeAssetFromAssetType(assetReadable);
				assetReadable.setAssetType(assetType);
				this.appendAssetToAssetType(assetReadable);
			}
			// Changes made on the fetched object are written back with replace under a per-key
			// lock, released in finally. replace has no effect if the key was removed meanwhile.
			int lockId = assetReadable.getAssetId();
			try {
				((IMap) assetReadableMap).lock(lockId);
				assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
			} finally {
				((IMap) assetReadableMap).unlock(lockId);
			}
			return assetReadable.toJson(
					customerDataContainer.getAssetReadableMap(), customerDataContainer.getPointOfMeasureMap(),
					customerDataContainer.getPointOfMeasureStaticMap(), customerDataContainer.getPointOfMeasureDynamicMap(),
					customerDataContainer.getPointOfMeasureDynParamMap(), customerDataContainer.getPointOfMeasureDynFreqSetMap(),
					customerDataContainer.getAssetTypeMap(), customerDataContainer.getAssetClassMap(), assetCategoryRepo.getMap(),
					customerDataContainer.getAssetManufacturerMap(), customerDataContainer.getAssetModelMap(),
					customerDataContainer.getAssetSensorModelMap(), customerDataContainer.getTypeCalcConstantMap(), customerDataContainer.getLocationMap());
		}
		return null;
	}

	private void removeAssetFromLocation(AssetReadable assetReadable) {
		// Location 0 means the asset has no location, so there is nothing to detach.
		if (assetReadable.getLocation() == 0)
			return;
		Map<Integer, Location> assetLocationMap = customerDataContainer.getLocationMap();
		Location location = assetLocationMap.get(assetReadable.getLocation());
		int lockId  = location.getId();
		location.removeAssetId(assetReadable.getAssetId());
		try {
			((IMap) assetLocationMap).lock(lockId);
			assetLocationMap.replace(location.getId(), location);
		} finally {
			((IMap) assetLocationMap).unlock(lockId);
		}
	}

	private void removeAssetFromAssetReadableParent(AssetReadable assetReadable) {
		// Parent 0 means the asset has no parent, so there is nothing to detach.
		if (assetReadable.getParent() == 0)
			return;
		Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
		AssetReadable parent = assetReadableMap.get(assetReadable.getParent());
		int lockId  = parent.getAssetId();
		parent.removeComponentId(assetReadable.getAssetId());
		try {
			((IMap) assetReadableMap).lock(lockId);
			assetReadableMap.replace(parent.getAssetId(), parent);
		} finally {
			((IMap) assetReadableMap).unlock(lockId);
		}
	}

	public boolean removeAssetDataReader(int assetId) {
		Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
		AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
		// The database removal must succeed before the data reader is detached from its type,
		// parent and asset type and dropped from the map.
		if (customerDBManager.removeAssetDataReader(assetId, assetDataReader.getAssetDataReaderId())) {
			this.removeAssetFromAssetDataReaderType(assetDataReader);
			this.removeAssetFromAssetDataReaderParent(assetDataReader);
			this.removeAssetFromAssetType(assetDataReader);
			int lockId = assetDataReader.getAssetId();
			try {
				((IMap) assetDataReaderMap).lock(lockId);
				assetDataReaderMap.remove(assetDataReader.getAssetId());
			} finally {
				((IMap) assetDataReaderMap).unlock(lockId);
			}
			return true;
		}
		return false;
	}

	public String removeAssetReadable(int assetId) {
		Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
		AssetReadable assetReadable = assetReadableMap.get(assetId);
		List<String> auxSQL = new ArrayList<String>();
		// A non-null result is an error key returned to the caller as is. The check may also add
		// statements to auxSQL, which run with the removal.
		String constError = this.canRemoveAssetReadable(assetReadable, auxSQL);
		if (constError != null) {
			return constError;
		}
		auxSQL.add("DELETE FROM asset2assetgroup WHERE asset = " +
				String.valueOf(assetReadable.getAssetId()) + ";");
		auxSQL.add("DELETE FROM inspectionroutesurveyassetreadable where assetreadable = " +  String.valueOf(assetReadable.getAssetReadableId()) + ";");
		auxSQL.add("DELETE FROM inspectionrouteassetreadable where assetreadable = " +  String.valueOf(assetReadable.getAssetReadableId()) + ";");
		// The extra deletes are passed with the removal so the link rows go with the asset; the
		// cache is cleaned only if the database call succeeds.
		if (customerDBManager.removeAssetReadable(assetId, assetReadable.getAssetReadableId(), auxSQL)) {
			this.removeAssetFromLocation(assetReadable);
			this.removeAssetFromAssetReadableParent(assetReadable);
			this.removeAssetFromAssetType(assetReadable);
			this.removeAssetReadableFromMap(assetReadable);
			// Its survey links leave memory too, as in removeAssetFromSurvey.
			for (InspectionRouteSurveyAssetReadable link : customerDataContainer.getInspectionRouteSurveyAssetReadableMap().values())
				if (link.getAssetReadableId() == assetReadable.getAssetReadableId())
					this.removeAssetFromSurveyMap(link.getInspectionRouteSurvey(), link.getId());
			// Success is reported with the literal "Ok" and failure with an error key, so callers
			// compare strings.
			return "Ok";
		}
		return "error.cannotremoveassetreadable";
	}

	public JSONObject getDatesByAssetPoMDPId(int assetId, int pointOfMeasureId,
			int dynPointOfMeasureId, AppUser appUser) {
		Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
		Map<Integer, ReadingAsset> readingsMap = customerDataContainer.getReadingAssetMap();
		boolean includeReading;
		AssetReadable ar = arMap.get(assetId);
		if (ar != null) {
			SimpleDateFormat sdf = DateUtils.getDateFormatter();
			SimpleDateFormat sdf2 = DateUtils.getSimpleDateFormatter();
			JSONArray array = new JSONArray();
			// Skip-list keys are sorted, so the dates come out in ascending order.
			ConcurrentSkipListMap<Long, Integer> dates = ar.getReadingDateTime2ReadingAssetId();
			if (dates != null) {
				NavigableSet<Long> nSet = dates.keySet();
				Iterator<Long> nSetIterator = nSet.iterator();
				while (nSetIterator.hasNext()) {
					long date = nSetIterator.next();
					int readingAssetId = dates.get(date);
					ReadingAsset ra = readingsMap.get(readingAssetId);
					// Readings that are not in the reading map yet are skipped, as are inactive
					// ones.
					if (ra == null)
						continue;
					if (!ra.isActive())
						continue;
					// Only readings that list the requested dynamic point of measure are included;
					// setReadingWaveformAsRef adds entries to that list.
					includeReading = (ra.getWfPoMDynList().size() > 0) &&
							(ra.getWfPoMDynList().keySet().contains(dynPointOfMeasureId));
					if (includeReading) {
						JSONObject obj = new JSONObject();
						final String formattedDate = sdf.format(new Date(date));
						obj.put("date", formattedDate);
						obj.put("simpledate", sdf2.format(new Date(date)));
						int state = -1;
						// If reading the alarm state throws, the "state" key is left out of the
						// object.
						try {
							state = ra.getAlarmState().getId();
							obj.put("state", state);
						} catch (Exception e) {
							state = AlarmNoticeAbs.TypeAlarmState.NONE.getId();
						}
						obj.put("readingassetid", readingAssetId);
						obj.put("timestamp", date);
						obj.put("wfpomidlist", Utils.integerSetToString(ra.getWfPoMDynList().keySet()));
						String infometadata = ra.getWfPoMDynList().get(dynPointOfMeasureId);
						obj.put("infometadata", infometadata);
						array.add(obj);
					}
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("datos", array);
			obj.put("events", this.getEventArray(ar, sdf));
			return obj;
		}
		// Null means the asset is not in the readable map; an asset with no dates still gets empty
		// "datos" and its events.
		return null;
	}

	public JSONObject getReadingAssetIdFromDate(int assetId, Long timestamp, AppUser appUser) {
		JSONObject obj = new JSONObject();
		Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
		AssetReadable ar = arMap.get(assetId);
		if (ar != null) {
			ConcurrentSkipListMap<Long, Integer> dates = ar.getReadingDateTime2ReadingAssetId();
			if (dates != null) {
				// Returns the first reading at or after the timestamp; "Ko" when none is later or
				// the asset or its dates are missing.
				Map.Entry<Long, Integer> entry = dates.ceilingEntry(timestamp);
				if (entry != null) {
					long key = entry.getKey();
					int value = entry.getValue();
					obj.put("readingAssetId", value);
				}
				else {
					obj.put("result", "Ko");
				}
				return obj;
			}
		}
		obj.put("result", "Ko");
		return obj;
	}

	public boolean setReadingAssetAsRef(int readingAssetId, String infometadata) {
		// Returns true once the database update succeeds, even if the reading is not in the cache.
		if (customerDBManager.updateReadingAssetInfometadata(readingAssetId, infometadata)) {
			Map<Integer, ReadingAsset> readingAssets = customerDataContainer.getReadingAssetMap();
			ReadingAsset ra = readingAssets.get(readingAssetId);
			if (ra != null) {
				ra.setInfoMetaData(infometadata);
				int lockId = ra.getId();
				try {
					((IMap) readingAssets).lock(lockId);
					readingAssets.replace(ra.getId(), ra);
				} finally {
					((IMap) readingAssets).unlock(lockId);
				}
			}
			return true;
		}
		return false;
	}

	public boolean setReadingWaveformAsRef(int readingAssetId, int readingWaveformId,
			int dynPointOfMeasureId, String infoMetaData) {
		// The waveform and the owning reading asset are updated separately; either may be absent
		// from the cache and the result is still true.
		if (customerDBManager.updateReadingWaveformInfometadata(readingWaveformId, infoMetaData)) {
			Map<Integer, ReadingWaveform> wfMap = customerDataContainer.getReadingWaveformMap();
			ReadingWaveform wf = wfMap.get(readingWaveformId);
			if (wf != null) {
				wf.setInfoMetadata(infoMetaData);
				int lockId = wf.getId();
				try {
					((IMap) wfMap).lock(lockId);
					wfMap.replace(wf.getId(), wf);
				} finally {
					((IMap) wfMap).unlock(lockId);
				}
			}
			Map<Integer, ReadingAsset> readingAssetMap = customerDataContainer.getReadingAssetMap();
			ReadingAsset ra = readingAssetMap.get(readingAssetId);
			if (ra != null) {
				// Registering the dynamic point of measure here is what makes this reading show up
				// in getDatesByAssetPoMDPId for it.
				ra.addWFPoMDyn(dynPointOfMeasureId, infoMetaData);
				int lockId = ra.getId();
				try {
					((IMap) readingAssetMap).lock(lockId);
					readingAssetMap.replace(ra.getId(), ra);
				} finally {
					((IMap) readingAssetMap).unlock(lockId);
				}
			}
			return true;
		}
		return false;
	}

	public ReadingPointOfMeasureDynParam getReadingPointOfMeasureDynParamById(Integer readingPointOfMeasureDynParamId) {
		return customerDataContainer.getReadingPointOfMeasureDynParamMap().get(readingPointOfMeasureDynParamId);
	}

	public ReadingPointOfMeasureDynamic getReadingPointOfMeasureDynamicById(Integer readingPointOfMeasureDynamicId) {
		return customerDataContainer.getReadingPointOfMeasureDynamicMap().get(readingPointOfMeasureDynamicId);
	}

	public ReadingPointOfMeasure getReadingPointOfMeasureById(Integer readingPointOfMeasureId) {
		return customerDataContainer.getReadingPointOfMeasureMap().get(readingPointOfMeasureId);
	}

	public ReadingPointOfMeasureStatic getReadingPointOfMeasureStaticById(Integer readingPointOfMeasureStaticId) {
		return customerDataContainer.getReadingPointOfMeasureStaticMap().get(readingPointOfMeasureStaticId);
	}

	public boolean setAssetInfoMetaData(int assetId, String infometadata) {
		if (customerDBManager.updateAssetInfoMetaData(assetId, infometadata)) {
			Map<Integer, AssetReadable> assetReadables = customerDataContainer.getAssetReadableMap();
			// The id is looked up as a readable asset first and as a data reader only if that
			// fails; true is returned after the database update even if neither holds it.
			AssetReadable ar = assetReadables.get(assetId);
			if (ar != null) {
				ar.setInfoMetaData(infometadata);
				int lockId = ar.getAssetId();
				try {
					((IMap) assetReadables).lock(lockId);
					assetReadables.replace(ar.getAssetId(), ar);
				} finally {
					((IMap) assetReadables).unlock(lockId);
				}
			}
			else {
				Map<Integer, AssetDataReader> assetDataReaders = customerDataContainer.getAssetDataReaderMap();
				AssetDataReader adr = assetDataReaders.get(assetId);
				if (adr != null) {
					adr.setInfoMetaData(infometadata);
					int lockId = adr.getAssetId();
					try {
						((IMap) assetDataReaders).lock(lockId);
						assetDataReaders.replace(adr.getAssetId(), adr);
					} finally {
						((IMap) assetDataReaders).unlock(lockId);
					}
				}
			}
			return true;
		}
		return false;
	}

	public JSONObject insertEventToAsset(int assetId, long date, String text) {
		// Null from the database means nothing was inserted, and null is returned.
		AssetEvent assetEvent = this.customerDBManager.insertEventToAsset(assetId, date, text);
		if (assetEvent != null) {
			int lockId = assetEvent.getId();
			Map<Integer, AssetEvent> assetEventMap = customerDataContainer.getAssetEventMap();
			try {
				((IMap) assetEventMap).lock(lockId);
				assetEventMap.put(assetEvent.getId(), assetEvent);
			} finally {
				((IMap) assetEventMap).unlock(lockId);
			}
			Map<Integer, AssetReadable> assetReadables = customerDataContainer.getAssetReadableMap();
			AssetReadable ar = assetReadables.get(assetId);
			if (ar != null) {
				// The event is indexed on the owning asset by its event time, as a readable asset
				// first or else as a data reader.
				ar.addAssetEventId(assetEvent.getId(), assetEvent.getEventDateTime());
				lockId = ar.getAssetId();
				try {
					((IMap) assetReadables).lock(lockId);
					assetReadables.replace(ar.getAssetId(), ar);
				} finally {
					((IMap) assetReadables).unlock(lockId);
				}
			}
			else {
				Map<Integer, AssetDataReader> assetDataReaders = customerDataContainer.getAssetDataReaderMap();
				AssetDataReader adr = assetDataReaders.get(assetId);
				if (adr != null) {
					adr.addAssetEventId(assetEvent.getId(), assetEvent.getEventDateTime());
					lockId = adr.getAssetId();
					try {
						((IMap) assetDataReaders).lock(lockId);
						assetDataReaders.replace(adr.getAssetId(), adr);
					} finally {
						((IMap) assetDataReaders).unlock(lockId);
					}
				}
			}
		   return assetEvent.toJson();
		}
		return null;
	}

	public JSONArray getAssetTypesByClassIdJSon(int assetClassId) {
		AssetClass assetClass = this.getAssetClassById(assetClassId);
		Map<Integer, AssetType> id2AssetType = customerDataContainer.getAssetTypeMap();
		Map<Integer, AssetClass> id2AssetClass = customerDataContainer.getAssetClassMap();
		List<AssetType> list = new ArrayList<AssetType>();
		// An unknown class gives an empty array. Types are sorted by their natural order before
		// conversion.
		if (assetClass != null) {
			for (Integer typeId : assetClass.getAssetTypesIdList()) {
				list.add(id2AssetType.get(typeId));
			}
			Collections.sort(list);
		}
		JSONArray array = new JSONArray();
		for (AssetType item : list) {
			array.add(item.toJson(id2AssetClass));
		}
		return array;
	}

	public void tryToLoadPriorReadings(int assetId, AppUser appUser, Long timeStamp) {
		Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
		Map<Integer, ReadingAsset> readingsMap = customerDataContainer.getReadingAssetMap();
		AssetReadable ar = arMap.get(assetId);
		if (ar != null) {
			ConcurrentSkipListMap<Long, Integer> dates = ar.getReadingDateTime2ReadingAssetId();
			List<Integer> readingAssetIds = new ArrayList<Integer>();
			if (dates != null) {
				// The timestamp is divided by 1000 before the lookup, so 1,700,000,000,500
				// searches from key 1,700,000,000 onward.
				Map.Entry<Long, Integer> entry = dates.ceilingEntry(timeStamp / 1000l);
				if (entry != null) {
					long key = entry.getKey();
					int value = entry.getValue();
					ReadingAsset ra = null;
					// Collect the readings from the timestamp on that are not loaded yet, up to the first loaded one
					do {
						ra = readingsMap.get(value);
						if (ra == null) {
							readingAssetIds.add(value);
						}
						// Keys are longs, so key + 1 gives the next date strictly after the
						// current one. For dates A and B unloaded, C loaded and D, the ids
						// collected are A and B; C stops the loop and is not added.
						entry = dates.ceilingEntry(key + 1l);
						if (entry == null) {
							break;
						}
						key = entry.getKey();
						value = entry.getValue();
					} while (ra == null);
				}
				// The loader runs only when at least one reading from the given date on is missing
				// from the reading map.
				if (readingAssetIds.size() > 0) {
					ReadingLoader rl = new ReadingLoader(ar, customer, 10);
					rl.loadReadingAssets(readingAssetIds, false);
				}
			}
		}
	}

	public JSONObject insertAssetSensorModel(String sensorModelName, String sensorModelDescription, int sensorModelTechniqueId,
			int sensorModelHardId) throws SQLException, NamingException {
		AssetSensorModel assetSensorModel = this.customerDBManager.insertAssetSensorModel(sensorModelName,
				sensorModelDescription, sensorModelTechniqueId, sensorModelHardId);
		if (assetSensorModel != null) {
			int lockId = assetSensorModel.getId();
			Map<Integer, AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
			try {
				((IMap) assetSensorModelMap).lock(lockId);
				assetSensorModelMap.put(assetSensorModel.getId(), assetSensorModel);
			} finally {
				((IMap) assetSensorModelMap).unlock(lockId);
			}
		   return assetSensorModel.toJson();
		}
		return null;
	}

	public JSONObject updateAssetSensorModel(int sensorModelId, String sensorModelName, String sensorModelDescription,
			int sensorModelTechniqueId, int sensorModelHardId) throws SQLException, NamingException {
		if (this.customerDBManager.updateAssetSensorModel(sensorModelId, sensorModelName, sensorModelDescription,
				sensorModelTechniqueId, sensorModelHardId)) {
			Map<Integer, AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
			AssetSensorModel assetSensorModel =  assetSensorModelMap.get(sensorModelId);
			assetSensorModel.setName(sensorModelName);
			assetSensorModel.setDescription(sensorModelDescription);
			assetSensorModel.setTechnique(sensorModelTechniqueId);
			assetSensorModel.setHardId(sensorModelHardId);
			// The lock uses the requested id, which matches the key replaced since the model was
			// fetched with it.
			int lockId = sensorModelId;
			try {
				((IMap) assetSensorModelMap).lock(lockId);
				assetSensorModelMap.replace(assetSensorModel.getId(), assetSensorModel);
			} finally {
				((IMap) assetSensorModelMap).unlock(lockId);
			}
		   return assetSensorModel.toJson();
		}
		return null;
	}

    /**
     * Applies each change to the database through customerDBManager first and touches the shared maps
     * in customerDataContainer only when that call succeeds, so a failed write leaves the maps as they
     * were.
     */

    /**
     * Returns false without touching the cache when the database delete reports nothing removed.
     */
    public boolean removeAssetSensorModel(int id) throws SQLException, InvalidArgumentException, NamingException {
        if(customerDBManager.removeAssetSensorModel(id)){
            Map<Integer,AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
            // The model must be in the map: its getId() supplies the key to remove.
            AssetSensorModel assetSensorModel = assetSensorModelMap.get(id);

            // the container maps are Hazelcast maps, locked per key while they are changed
            try{
                ((IMap) assetSensorModelMap).lock(id);
                assetSensorModelMap.remove(assetSensorModel.getId());
            }finally {
                ((IMap) assetSensorModelMap).unlock(id);
            }
            return true;
        }
        return false;
    }
    /**
     * Removes the capability id from its parent model's list as well as the capability entry, so
     * the model no longer names it.
     */
    public boolean removeAssetSensorStaticCapability(int staticCapabilityId) throws SQLException, NamingException {
        if(customerDBManager.removeAssetSensorStaticCapability(staticCapabilityId)){
            Map<Integer,AssetSensorModelStaticCapability> assetSensorModelStaticCapabilityMap = customerDataContainer.getAssetSensorModelStaticCapabilityMap();
            // The capability must be cached: its parent model id is read from it before anything
            // is removed.
            AssetSensorModelStaticCapability assetSensorModelStaticCapability = assetSensorModelStaticCapabilityMap.get(staticCapabilityId);

            Map<Integer,AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
            AssetSensorModel assetSensorModel = assetSensorModelMap.get(assetSensorModelStaticCapability.getAssetSensorModel());
            // Integer.valueOf makes this List.remove(Object); a plain int would remove by index,
            // so id 5 would drop the sixth element instead.
            assetSensorModel.getAssetSensorModelStaticCapabilityIdList().remove(Integer.valueOf(staticCapabilityId));
            // The parent is written back with replace so the map holds the shortened list; replace
            // stores nothing if the parent key is no longer present.
            try{
                ((IMap) assetSensorModelMap).lock(assetSensorModel.getId());
                assetSensorModelMap.replace(assetSensorModel.getId(),assetSensorModel);
            }finally {
                ((IMap) assetSensorModelMap).unlock(assetSensorModel.getId());
            }

            // The parent list drops the id before the capability entry goes, so for a moment the
            // entry exists but no model lists it.
            try{
                ((IMap) assetSensorModelStaticCapabilityMap).lock(staticCapabilityId);
                assetSensorModelStaticCapabilityMap.remove(staticCapabilityId);
            }finally {
                ((IMap) assetSensorModelStaticCapabilityMap).unlock(staticCapabilityId);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the new capability as JSON, or null when the database insert returns nothing, in
     * which case no map is changed.
     */
    public JSONObject insertSensorModelStaticCapability(String staticCapabilityName,
                                                 String staticCapabilityDescription,
                                                 int staticCapabilityMagnitudeId,
                                                 int staticCapabilityUnitId,
                                                 int assetSensorModelId,
                                                 int sortOrder) throws SQLException, NamingException {
        AssetSensorModelStaticCapability assetSensorModelStaticCapability =
                customerDBManager.insertAssetSensorModelStaticCapability(
                        staticCapabilityName,
                        staticCapabilityDescription,
                        staticCapabilityMagnitudeId,
                        staticCapabilityUnitId,
                        assetSensorModelId,
                        sortOrder);
        if(assetSensorModelStaticCapability!=null){
            Map<Integer,AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
            // The parent id comes from the inserted row, not from the assetSensorModelId argument.
            AssetSensorModel assetSensorModel = getAssetSensorModelById(assetSensorModelStaticCapability.getAssetSensorModel());
            assetSensorModel.getAssetSensorModelStaticCapabilityIdList().add(assetSensorModelStaticCapability.getId());

            // The new id is listed on the parent before the capability is put, so a reader in
            // between can find an id with no entry yet.
            try{
                ((IMap) assetSensorModelMap).lock(assetSensorModel.getId());
                assetSensorModelMap.replace(assetSensorModel.getId(),assetSensorModel);
            }finally {
                ((IMap) assetSensorModelMap).unlock(assetSensorModel.getId());
            }

            Map<Integer,AssetSensorModelStaticCapability> assetSensorModelStaticCapabilityMap = customerDataContainer.getAssetSensorModelStaticCapabilityMap();

            try{
                ((IMap) assetSensorModelStaticCapabilityMap).lock(assetSensorModelStaticCapability.getId());
                // put, not replace: the key is new, and replace would store nothing.
                assetSensorModelStaticCapabilityMap.put(assetSensorModelStaticCapability.getId(),assetSensorModelStaticCapability);
            }finally {
                ((IMap) assetSensorModelStaticCapabilityMap).unlock(assetSensorModelStaticCapability.getId());
            }
            return assetSensorModelStaticCapability.toJson();
        }else {
            return null;
        }

    }

    /**
     * Only the manager's insert runs; no container map is written here.
     */
    public JSONObject insertSensorModelStaticCalcConstant(int assetSensorModelStaticCapability,
            String name, int typeCalcConstant,float value,String valueText)
            throws SQLException, NamingException {
        AssetSensorModelStaticCalcConstant sensorModelStaticCalcConstant =
                getSensorModelStaticCalcConstantManager().insert(assetSensorModelStaticCapability,
                name,
                typeCalcConstant,
                value,
                valueText);

        if(sensorModelStaticCalcConstant!=null){
            // The container's type map is handed to toJson when building the reply.
            return sensorModelStaticCalcConstant.toJson(customerDataContainer.getTypeCalcConstantMap());
        }

        return null;
    }

    /**
     * Same flow as the static variant, for a constant under a dynamic capability.
     */
    public JSONObject insertSensorModelDynCalcConstant(int sensorModelDynCapability,
                                                    String name, int typeCalcConstant,float value,String valueText)
            throws SQLException, NamingException {
        AssetSensorModelDynamicCalcConstant sensorModelDynCalcConstant =
                getSensorModelDynCalcConstantManager().insert(sensorModelDynCapability,
                        name,
                        typeCalcConstant,
                        value,
                        valueText);

        if(sensorModelDynCalcConstant!=null){
            return sensorModelDynCalcConstant.toJson(customerDataContainer.getTypeCalcConstantMap());
        }

        return null;
    }

    /**
     * Returns null and leaves the cache unchanged when the database update reports failure.
     */
    public JSONObject updateAssetSensorModelStaticCapability(int id,
                                                        String staticCapabilityName, String staticCapabilityDescription,
                                                      int staticCapabilityMagnitudeId, int staticCapabilityUnitId, int sortOrder)
            throws SQLException, NamingException {
        if(customerDBManager.updateAssetSensorModelStaticCapability(id,
                staticCapabilityName,
                staticCapabilityDescription,
                staticCapabilityMagnitudeId,
                staticCapabilityUnitId,
                sortOrder)){
            Map<Integer,AssetSensorModelStaticCapability> assetSensorModelStaticCapabilityMap = customerDataContainer.getAssetSensorModelStaticCapabilityMap();
            // The entry must already be cached; its fields are overwritten with the same values
            // just sent to the database.
            AssetSensorModelStaticCapability assetSensorModelStaticCapability = assetSensorModelStaticCapabilityMap.get(id);

            assetSensorModelStaticCapability.setName(staticCapabilityName);
            assetSensorModelStaticCapability.setDescription(staticCapabilityDescription);
            assetSensorModelStaticCapability.setMagnitude(staticCapabilityMagnitudeId);
            assetSensorModelStaticCapability.setUnit(staticCapabilityUnitId);
            assetSensorModelStaticCapability.setSortOrder(sortOrder);

            // replace writes the changed object back so the map holds the new fields.
            try{
                ((IMap) assetSensorModelStaticCapabilityMap).lock(id);
                assetSensorModelStaticCapabilityMap.replace(assetSensorModelStaticCapability.getId(),assetSensorModelStaticCapability);
            }finally {
                ((IMap) assetSensorModelStaticCapabilityMap).unlock(id);
            }
            return assetSensorModelStaticCapability.toJson();
        }
        return null;
    }

    /**
     * Same order as the static capability removal: parent list first, then the capability entry.
     */
    public boolean removeAssetSensorDynamicCapability(int dynamicCapabilityId) throws SQLException,  NamingException {
        if(customerDBManager.removeAssetSensorDynamicCapability(dynamicCapabilityId)){
            Map<Integer,AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilityMap = customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
            // The capability must be cached; its parent model id is read from it.
            AssetSensorModelDynamicCapability assetSensorModelDynamicCapability = assetSensorModelDynamicCapabilityMap.get(dynamicCapabilityId);

            Map<Integer,AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
            AssetSensorModel assetSensorModel = assetSensorModelMap.get(assetSensorModelDynamicCapability.getAssetSensorModel());
            // Integer.valueOf selects remove(Object); an int would be taken as a list index.
            assetSensorModel.getAssetSensorModelDynamicCapabilityIdList().remove(Integer.valueOf(dynamicCapabilityId));

            try {
                ((IMap) assetSensorModelMap).lock(assetSensorModel.getId());
                assetSensorModelMap.replace(assetSensorModel.getId(),assetSensorModel);
            }finally {
                ((IMap) assetSensorModelMap).unlock(assetSensorModel.getId());
            }

            try{
                ((IMap) assetSensorModelDynamicCapabilityMap).lock(dynamicCapabilityId);
                assetSensorModelDynamicCapabilityMap.remove(dynamicCapabilityId);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityMap).unlock(dynamicCapabilityId);
            }
            return true;
        }
        return false;
    }

    /**
     * wf* and sp* are separate magnitude, unit and detection-type settings, passed through to the
     * database unchanged.
     */
    public JSONObject insertSensorModelDynamicCapability(String dynamicCapabilityName,
                                                         String dynamicCapabilityDescription,
                                           int assetSensorModelId, int sortOrder, int wfMagnitude,int wfUnit,
                                           int wfTypeDetection, int spMagnitude,int spUnit,int spTypeDetection) throws SQLException, NamingException {
        AssetSensorModelDynamicCapability assetSensorModelDynamicCapability =
                customerDBManager.insertAssetSensorModelDynamicCapability(
                        dynamicCapabilityName,
                        dynamicCapabilityDescription,
                        assetSensorModelId,
                        sortOrder,
                        wfMagnitude,
                        wfUnit,
                        wfTypeDetection,
                        spMagnitude,
                        spUnit,
                        spTypeDetection);
        if(assetSensorModelDynamicCapability!=null){
            Map<Integer,AssetSensorModel> assetSensorModelMap = customerDataContainer.getAssetSensorModelMap();
            // The parent id comes from the inserted row.
            AssetSensorModel assetSensorModel = getAssetSensorModelById(assetSensorModelDynamicCapability.getAssetSensorModel());
            assetSensorModel.getAssetSensorModelDynamicCapabilityIdList().add(assetSensorModelDynamicCapability.getId());

            try{
                ((IMap) assetSensorModelMap).lock(assetSensorModel.getId());
                assetSensorModelMap.replace(assetSensorModel.getId(),assetSensorModel);
            }finally {
                ((IMap) assetSensorModelMap).unlock(assetSensorModel.getId());
            }

            Map<Integer,AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilityMap = customerDataContainer.getAssetSensorModelDynamicCapabilityMap();

            try{
                ((IMap) assetSensorModelDynamicCapabilityMap).lock(assetSensorModelDynamicCapability.getId());
                // put, because the key did not exist before this insert.
                assetSensorModelDynamicCapabilityMap.put(assetSensorModelDynamicCapability.getId(),assetSensorModelDynamicCapability);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityMap).unlock(assetSensorModelDynamicCapability.getId());
            }
            return assetSensorModelDynamicCapability.toJson();
        }else {
            return null;
        }

    }

    /**
     * All nine fields are copied onto the cached entry only after the database accepts them.
     */
    public JSONObject updateAssetSensorModelDynamicCapability(int id, String dynamicCapabilityName, String dynamicCapabilityDescription,
                                                int sortOrder, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude, int spUnit, int spTypeDetection)
            throws SQLException, NamingException {

        if(customerDBManager.updateAssetSensorModelDynamicCapability(
                id, dynamicCapabilityName, dynamicCapabilityDescription,
                sortOrder, wfMagnitude, wfUnit, wfTypeDetection, spMagnitude, spUnit, spTypeDetection
                )){
            Map<Integer,AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilityMap = customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
            // The entry must already be cached under id.
            AssetSensorModelDynamicCapability assetSensorModelDynamicCapability = assetSensorModelDynamicCapabilityMap.get(id);
            assetSensorModelDynamicCapability.setName(dynamicCapabilityName);
            assetSensorModelDynamicCapability.setDescription(dynamicCapabilityDescription);
            assetSensorModelDynamicCapability.setSortOrder(sortOrder);
            assetSensorModelDynamicCapability.setWfMagnitude(wfMagnitude);
            assetSensorModelDynamicCapability.setWfUnit(wfUnit);
            assetSensorModelDynamicCapability.setWfTypeDetection(wfTypeDetection);
            assetSensorModelDynamicCapability.setSpMagnitude(spMagnitude);
            assetSensorModelDynamicCapability.setSpUnit(spUnit);
            assetSensorModelDynamicCapability.setSpTypeDetection(spTypeDetection);


            try{
                ((IMap) assetSensorModelDynamicCapabilityMap).lock(id);
                assetSensorModelDynamicCapabilityMap.replace(assetSensorModelDynamicCapability.getId(),assetSensorModelDynamicCapability);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityMap).unlock(id);
            }
            return assetSensorModelDynamicCapability.toJson();
        }
        return null;
    }

    /**
     * Removes the parameter id from its parent dynamic capability's list, then the parameter entry
     * itself.
     */
    public boolean removeAssetSensorDynParam(int dynParamId) throws SQLException, NamingException {
        if(customerDBManager.removeAssetSensorDynParam(dynParamId)){
            Map<Integer,AssetSensorModelDynParam> assetSensorModelDynParamMap = customerDataContainer.getAssetSensorModelDynParamMap();
            // The parameter must be cached: its parent capability id is read from it.
            AssetSensorModelDynParam assetSensorModelDynParam = assetSensorModelDynParamMap.get(dynParamId);

            Map<Integer,AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilityMap = customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
            AssetSensorModelDynamicCapability assetSensorModelDynamicCapability = assetSensorModelDynamicCapabilityMap.get(assetSensorModelDynParam.getAssetSensorModelDynamicCapability());
            // Integer.valueOf selects remove(Object) so the id is matched by value, not used as an
            // index.
            assetSensorModelDynamicCapability.getAssetSensorModelDynParamIdList().remove(Integer.valueOf(dynParamId));

            try {
                ((IMap) assetSensorModelDynamicCapabilityMap).lock(assetSensorModelDynamicCapability.getId());
                assetSensorModelDynamicCapabilityMap.replace(assetSensorModelDynamicCapability.getId(),assetSensorModelDynamicCapability);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityMap).unlock(assetSensorModelDynamicCapability.getId());
            }

            try{
                ((IMap) assetSensorModelDynParamMap).lock(dynParamId);
                assetSensorModelDynParamMap.remove(dynParamId);
            }finally {
                ((IMap) assetSensorModelDynParamMap).unlock(dynParamId);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the new parameter as JSON, or null with no map changed when the insert returns
     * nothing.
     */
    public JSONObject insertAssetSensorModelDynParam(String dynParamName, String dynParamDescription,
                                                     int dynParamMagnitudeId, int dynParamUnitId,
                                          int dynParamTypeDetection, int dynCapabilityId, int sortOrder)
            throws SQLException, NamingException {
        AssetSensorModelDynParam assetSensorModelDynamicCapabilityDynParam =
                customerDBManager.insertAssetSensorModelDynParam(
                        dynParamName,
                        dynParamDescription,
                        dynParamMagnitudeId,
                        dynParamUnitId,
                        dynParamTypeDetection,
                        dynCapabilityId,
                        sortOrder);

        if(assetSensorModelDynamicCapabilityDynParam!=null){
            Map<Integer,AssetSensorModelDynamicCapability> assetSensorModelDynamicCapabilityMap =customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
            // The parent capability is looked up directly in the map and must already be cached.
            AssetSensorModelDynamicCapability assetSensorModelDynamicCapability = assetSensorModelDynamicCapabilityMap.get(assetSensorModelDynamicCapabilityDynParam.getAssetSensorModelDynamicCapability());
            assetSensorModelDynamicCapability.getAssetSensorModelDynParamIdList().add(assetSensorModelDynamicCapabilityDynParam.getId());

            // The parent is written back first; the new id is listed before the parameter entry
            // exists.
            try{
                ((IMap) assetSensorModelDynamicCapabilityMap).lock(assetSensorModelDynamicCapability.getId());
                assetSensorModelDynamicCapabilityMap.replace(assetSensorModelDynamicCapability.getId(),assetSensorModelDynamicCapability);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityMap).unlock(assetSensorModelDynamicCapability.getId());
            }


            Map<Integer,AssetSensorModelDynParam> assetSensorModelDynamicCapabilityDynParamMap = customerDataContainer.getAssetSensorModelDynParamMap();

            try {
                ((IMap) assetSensorModelDynamicCapabilityDynParamMap).lock(assetSensorModelDynamicCapabilityDynParam.getId());
                // put, because this key is new.
                assetSensorModelDynamicCapabilityDynParamMap.put(
                        assetSensorModelDynamicCapabilityDynParam.getId(),assetSensorModelDynamicCapabilityDynParam
                );
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityDynParamMap).unlock(assetSensorModelDynamicCapabilityDynParam.getId());
            }

            return assetSensorModelDynamicCapabilityDynParam.toJson();

        }else {
            return null;
        }
    }

    /**
     * The cached entry under id is updated only after the database accepts the change; otherwise
     * null is returned.
     */
    public JSONObject updateAssetSensorModelDynParam(
            int id, String dynParamName, String dynParamDescription,
            int dynParamMagnitudeId,
            int dynParamUnitId, int dynParamTypeDetection, int sortOrder)
            throws SQLException, NamingException {

        if(customerDBManager.updateAssetSensorModelDynParam(
                id, dynParamName, dynParamDescription, dynParamMagnitudeId,
                dynParamUnitId, dynParamTypeDetection, sortOrder
        )){
            Map<Integer,AssetSensorModelDynParam> assetSensorModelDynamicCapabilityDynParamMap = customerDataContainer.getAssetSensorModelDynParamMap();
            // The entry must already be cached under id.
            AssetSensorModelDynParam assetSensorModelDynamicCapabilityDynParam = assetSensorModelDynamicCapabilityDynParamMap.get(id);
            assetSensorModelDynamicCapabilityDynParam.setName(dynParamName);
            assetSensorModelDynamicCapabilityDynParam.setDescription(dynParamDescription);
            assetSensorModelDynamicCapabilityDynParam.setMagnitude(dynParamMagnitudeId);
            assetSensorModelDynamicCapabilityDynParam.setUnit(dynParamUnitId);
            assetSensorModelDynamicCapabilityDynParam.setTypeDetection(dynParamTypeDetection);
            assetSensorModelDynamicCapabilityDynParam.setSortOrder(sortOrder);

            try{
                ((IMap) assetSensorModelDynamicCapabilityDynParamMap).lock(id);
                assetSensorModelDynamicCapabilityDynParamMap.replace(assetSensorModelDynamicCapabilityDynParam.getId(),assetSensorModelDynamicCapabilityDynParam);
            }finally {
                ((IMap) assetSensorModelDynamicCapabilityDynParamMap).unlock(id);
            }
            return assetSensorModelDynamicCapabilityDynParam.toJson();
        }
        return null;
    }

    /**
     * Unlike the other inserts, the child entry is stored before the parent list is updated.
     */
    public JSONObject insertAssetModel(String assetModelName, String assetModelDescription,
                                      int assetModelManufacturerId, long marketDate) {
        AssetModel assetModel =
                customerDBManager.insertAssetModel(
                        assetModelName,
                        assetModelDescription,
                        assetModelManufacturerId,
                        marketDate
                );
        if(assetModel!=null){
            Map<Integer,AssetModel> assetModelMap;

            assetModelMap = customerDataContainer.getAssetModelMap();
            try{
                ((IMap) assetModelMap).lock(assetModel.getId());
                // The model is cached even if its manufacturer is not.
                assetModelMap.put(assetModel.getId(),assetModel);
            }finally {
                ((IMap) assetModelMap).unlock(assetModel.getId());
            }

            Map<Integer,AssetManufacturer> assetManufacturerMap =customerDataContainer.getAssetManufacturerMap();
            // The manufacturer id comes from the inserted row, not from the
            // assetModelManufacturerId argument.
            AssetManufacturer assetManufacturer = assetManufacturerMap.get(assetModel.getAssetManufacturer());
            // A manufacturer missing from the map is skipped; the model is still stored and
            // returned.
            if(assetManufacturer!=null){
                assetManufacturer.getAssetModelIdList().add(assetModel.getId());
                // replace writes the manufacturer back so the map holds the list that now includes
                // the new model id.
                try{
                    ((IMap) assetManufacturerMap).lock(assetManufacturer.getId());
                    assetManufacturerMap.replace(assetManufacturer.getId(),assetManufacturer);
                }finally {
                    ((IMap) assetManufacturerMap).unlock(assetManufacturer.getId());
                }
            }
            return assetModel.toJson();

        }else {
            return null;
        }
    }

    /**
     * Each write goes to CustomerDBManager first. Only when the database reports success is the change
     * mirrored into the Hazelcast maps held by customerDataContainer, so a failed write leaves the
     * cache untouched.
     */

	/**
	 * Updates an asset model in the database and then keeps the cached asset
	 * model and manufacturer model id lists in the customer data container in step.
	 * 
	 * @return the updated asset model as JSON, or null if the database update failed
	 */
	@SuppressWarnings("unchecked")
	public JSONObject updateAssetModel(int id, String assetModelName, String assetModelDescription, 
			int assetModelManufacturerId, long marketDate){
		JSONObject jsonObj = null;
		if(customerDBManager.updateAssetModel(id, assetModelName, assetModelDescription, assetModelManufacturerId,
				marketDate)){
			Map<Integer, AssetModel> assetModelMap = customerDataContainer.getAssetModelMap();
			// The model must already be cached under id, or the calls below throw
			// NullPointerException.
			AssetModel assetModel = assetModelMap.get(id);

			Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
			// Only a real manufacturer change moves the model id between the two lists
			boolean manufacturerChanged = assetModelManufacturerId != assetModel.getAssetManufacturer();
			AssetManufacturer newAssetManufacturer = manufacturerChanged ? assetManufacturerMap.get(assetModelManufacturerId) : null;
			AssetManufacturer oldAssetManufacturer = manufacturerChanged ? assetManufacturerMap.get(assetModel.getAssetManufacturer()) : null;
			if(newAssetManufacturer!=null){
				newAssetManufacturer.getAssetModelIdList().add(assetModel.getId());
			}
			if(oldAssetManufacturer!=null){
				oldAssetManufacturer.getAssetModelIdList().remove(assetModel.getId());
			}

			// One lock, keyed by the new manufacturer id, is held across both replaces below.
			int lockId = assetModelManufacturerId;
			try{
				((IMap) assetManufacturerMap).lock(lockId);
				if(newAssetManufacturer!=null){
					assetManufacturerMap.replace(newAssetManufacturer.getId(), newAssetManufacturer);
				}
				if(oldAssetManufacturer!=null){
					assetManufacturerMap.replace(oldAssetManufacturer.getId(), oldAssetManufacturer);
				}
			}
			finally{((IMap) assetManufacturerMap).unlock(lockId);}

			// The manufacturer lists must be updated before this setter runs. The old manufacturer
			// is found through assetModel.getAssetManufacturer(), so setting the new id first
			// would make the old and new lookups hit the same entry.
			assetModel.setName(assetModelName);
			assetModel.setDescription(assetModelDescription);
			assetModel.setAssetManufacturer(assetModelManufacturerId);
			assetModel.setMarketDate(marketDate);

			lockId = id;
			try{
				((IMap) assetModelMap).lock(lockId);
				assetModelMap.replace(assetModel.getId(), assetModel);
			}
			finally{((IMap) assetModelMap).unlock(lockId);}

			jsonObj = assetModel.toJson();
		}
		return jsonObj;
	}
	
	/**
	 * Removes the model from the database, then drops its id from its manufacturer's cached list
	 * and removes it from the cached model map. Returns false, with the cache untouched, when the
	 * database removal fails. The model must be in the cache.
	 */
	public boolean removeAssetModel(int id){
		boolean isSuccessful = false;
		if(customerDBManager.removeAssetModel(id)){
			Map<Integer, AssetModel> assetModelMap = customerDataContainer.getAssetModelMap();
			AssetModel assetModel = assetModelMap.get(id);

			Map<Integer, AssetManufacturer> assetManufacturerMap = customerDataContainer.getAssetManufacturerMap();
			// A model whose manufacturer is not cached is still removed from the model map.
			AssetManufacturer assetManufacturer = assetManufacturerMap.get(assetModel.getAssetManufacturer());
			if(assetManufacturer != null){
				assetManufacturer.getAssetModelIdList().remove(assetModel.getId());
				int lockId = assetManufacturer.getId();
				try{
					((IMap) assetManufacturerMap).lock(lockId);
					assetManufacturerMap.replace(assetManufacturer.getId(), assetManufacturer);
				}
				finally{((IMap) assetManufacturerMap).unlock(lockId);}
			}
			
			int lockId = id;
			try{
				((IMap) assetModelMap).lock(lockId);
				assetModelMap.remove(assetModel.getId());
			}
			finally{((IMap) assetModelMap).unlock(lockId);}
			
			isSuccessful = true;
		}
		return isSuccessful;
	}

	/**
	 * Returns null for an unknown manufacturer and an empty array when it has no models. Ids whose
	 * model is not cached are skipped, and the rest are sorted by AssetModel's natural order.
	 */
	public JSONArray getAssetModelsByManufacturer(int modelManufacturer){
		JSONArray array = null;
		AssetManufacturer assetManufacturer = this.getAssetManufacturerById(modelManufacturer);
		if(assetManufacturer!=null){
			array = new JSONArray();

			List<AssetModel> assetModels = new ArrayList<>();
			for(Integer assetModelId: assetManufacturer.getAssetModelIdList()){
				AssetModel assetModel = getAssetModelById(assetModelId);
				if(assetModel!=null){
					assetModels.add(assetModel);}
			}

			Collections.sort(assetModels);
			for(AssetModel assetModel: assetModels){
				array.add(assetModel.toJson());}				
		}
		return array;			
	}
	
	/**
	 * Returns the JSON of the value created by insertAssetAttrValueIntObj.
	 */
	public synchronized JSONObject insertAssetAttrValueInt(Constants.AssetItemType assetItemType, 
			int assetId, int assetClassIntAttrId, int val){

		AssetAttrValueInt attr = this.insertAssetAttrValueIntObj(assetItemType, assetId, assetClassIntAttrId, val);
		return attr.toJson();			
	}

	/**
	 * Inserts the row in the database. Only when that returns a value, it puts the value into the
	 * owning reader's or readable's value map, keyed by the new value id, and writes the holder
	 * back to its IMap. Other item types get the database row but no cache change. The holder must
	 * already be cached under assetId.
	 */
	public synchronized AssetAttrValueInt insertAssetAttrValueIntObj(Constants.AssetItemType assetItemType,
			int assetId, int assetClassIntAttrId, int val){
		AssetAttrValueInt assetAttrValueInt = null;
		AssetClassIntAttr assetClassIntAttr = this.getAssetClassIntAttrById(assetClassIntAttrId);
		assetAttrValueInt = customerDBManager.insertAssetAttrValueInt(assetId, assetClassIntAttr, val);
		if(assetAttrValueInt!=null){
			switch(assetItemType){
			case DATAREADER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
				// A change to an object read from the map is published only when it is written
				// back with replace. replace stores nothing if the key has left the map in the
				// meantime.
				assetDataReader.getIntAttrValueList().put(assetAttrValueInt.getId(), assetAttrValueInt);
				int lockId = assetDataReader.getAssetId();
				try{
					((IMap) assetDataReaderMap).lock(lockId);
					assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader); 
				}
				finally{((IMap) assetDataReaderMap).unlock(lockId);}
			}
			break;
			case READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				AssetReadable assetReadable = assetReadableMap.get(assetId);
				assetReadable.getIntAttrValueList().put(assetAttrValueInt.getId(), assetAttrValueInt);
				int lockId = assetReadable.getAssetId();
				try{
					((IMap) assetReadableMap).lock(lockId);
					assetReadableMap.replace(assetReadable.getAssetId(), assetReadable); 
				}
				finally{((IMap) assetReadableMap).unlock(lockId);}
			}
			break;
			default: break;
			}
		}
		return assetAttrValueInt;
	}

	/**
	 * Writes the value to the database, then updates the cached value while holding the IMap lock
	 * on assetId for the whole read, modify and replace. If the cached holder has no value with
	 * this id, a new value is inserted for assetClassIntAttr instead. That adds a new database row
	 * with its own id, and the returned JSON carries that id.
	 */
	public synchronized JSONObject updateAssetAttrValueInt(int id, int assetClassIntAttr, 
			Constants.AssetItemType assetItemType, int assetId, int val){
		JSONObject jsonObj = null;
		if(customerDBManager.updateAssetAttrValueInt
				(id, val)){
			AssetAttrValueIntAbs assetAttrValueInt = null;
			switch(assetItemType){
			case DATAREADER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				// The lock is taken before get, so no other writer can replace this holder between
				// the read and the write-back.
				try{
					((IMap) assetDataReaderMap).lock(assetId);
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetAttrValueInt = assetDataReader.getIntAttrValueList().get(id);
					if(assetAttrValueInt!=null){
						assetAttrValueInt.setValue(val);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader); 
					}
					else{
						// Hazelcast key locks and synchronized are both reentrant, so this nested
						// insert may lock assetId again on the same thread.
						assetAttrValueInt = this.insertAssetAttrValueIntObj(assetItemType, 
								assetId, assetClassIntAttr, val);
					}
				}
				finally{((IMap) assetDataReaderMap).unlock(assetId);}
			}
			break;
			case READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				try{
					((IMap) assetReadableMap).lock(assetId);
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetAttrValueInt = assetReadable.getIntAttrValueList().get(id);
					if(assetAttrValueInt!=null){
						assetAttrValueInt.setValue(val);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable); 
					}
					else{
						assetAttrValueInt = this.insertAssetAttrValueIntObj(assetItemType, 
								assetId, assetClassIntAttr, val);
					}
				}
				finally{((IMap) assetReadableMap).unlock(assetId);}
			}
			break;
			default: break;
			}
			// The cast assumes the cached entry is an AssetAttrValueInt.
			jsonObj = ((AssetAttrValueInt) assetAttrValueInt).toJson();
		}
		return jsonObj;
	}

	/**
	 * Removes the value row, then drops the value by id from the holder's cached int value map and
	 * writes the holder back. Returns false without touching the cache when the database removal
	 * fails. Other item types change only the database.
	 */
	public synchronized boolean removeAssetAttrValueInt(int id, Constants.AssetItemType assetItemType, int assetId){
		boolean isSuccessful = false;
		if(customerDBManager.removeAssetAttrValueInt(id)){
			switch(assetItemType){
			case DATAREADER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
				assetDataReader.getIntAttrValueList().remove(id);
				int lockId = assetDataReader.getAssetId();
				try{
					((IMap) assetDataReaderMap).lock(lockId);
					assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader); 
				}
				finally{((IMap) assetDataReaderMap).unlock(lockId);}
			}
			break;
			case READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				AssetReadable assetReadable = assetReadableMap.get(assetId);
				assetReadable.getIntAttrValueList().remove(id);
				int lockId = assetReadable.getAssetId();
				try{
					((IMap) assetReadableMap).lock(lockId);
					assetReadableMap.replace(assetReadable.getAssetId(), assetReadable); 
				}
				finally{((IMap) assetReadableMap).unlock(lockId);}
			}
			break;
			default: break;
			}
			isSuccessful = true;
		}
		return isSuccessful;
	}

	/**
	 * Returns the JSON of the value created by insertAssetAttrValueDoubleObj.
	 */
	public synchronized JSONObject insertAssetAttrValueDouble(Constants.AssetItemType assetItemType, int assetId, 
			int assetClassDoubleAttrId, double val){
		AssetAttrValueDouble attr = this.insertAssetAttrValueDoubleObj(assetItemType, assetId, assetClassDoubleAttrId, val);
		return attr.toJson();			
	}

	/**
	 * Double counterpart of insertAssetAttrValueIntObj, with the same rules.
	 */
	public synchronized AssetAttrValueDouble insertAssetAttrValueDoubleObj(Constants.AssetItemType assetItemType, int assetId, 
			int assetClassDoubleAttrId, double val){
		AssetAttrValueDouble assetAttrValueDouble = null;
		AssetClassDoubleAttr assetClassDoubleAttr = this.getAssetClassDoubleAttrById(assetClassDoubleAttrId);
		assetAttrValueDouble = customerDBManager.insertAssetAttrValueDouble
				(assetId, assetClassDoubleAttr, val);			
		if(assetAttrValueDouble!=null){
			switch(assetItemType){
			case DATAREADER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
				assetDataReader.getDoubleAttrValueList().put(assetAttrValueDouble.getId(), assetAttrValueDouble);
				int lockId = assetDataReader.getAssetId();
				try{
					((IMap) assetDataReaderMap).lock(lockId);
					assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader); 
				}
				finally{((IMap) assetDataReaderMap).unlock(lockId);}
			}
			break;
			case READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				AssetReadable assetReadable = assetReadableMap.get(assetId);
				assetReadable.getDoubleAttrValueList().put(assetAttrValueDouble.getId(), assetAttrValueDouble);
				int lockId = assetReadable.getAssetId();
				try{
					((IMap) assetReadableMap).lock(lockId);
					assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
				}
				finally{((IMap) assetReadableMap).unlock(lockId);}
			}
			break;
			default: break;
			}
		}
		return assetAttrValueDouble;
	}

	/**
	 * Same flow as updateAssetAttrValueInt for double values, including the insert fallback when
	 * the id is not in the cache.
	 */
	public synchronized JSONObject updateAssetAttrValueDouble(int id, int assetClassDoubleAttr,
			Constants.AssetItemType assetItemType, int assetId, double val){
		JSONObject jsonObj = null;
		if(customerDBManager.updateAssetAttrValueDouble(id, val)){
			AssetAttrValueDoubleAbs assetAttrValueDouble = null;
			switch(assetItemType){
			case DATAREADER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				try{
					((IMap) assetDataReaderMap).lock(assetId);
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetAttrValueDouble = assetDataReader.getDoubleAttrValueList().get(id);
					if(assetAttrValueDouble!=null){
						assetAttrValueDouble.setValue(val);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					else{
						assetAttrValueDouble = this.insertAssetAttrValueDoubleObj
								(assetItemType, assetId, assetClassDoubleAttr, val);
					}
				}
				finally{((IMap) assetDataReaderMap).unlock(assetId);}
			}
			break;
			case READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
				try{
					((IMap) assetReadableMap).lock(assetId);
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetAttrValueDouble = assetReadable.getDoubleAttrValueList().get(id);
					if(assetAttrValueDouble!=null){
						assetAttrValueDouble.setValue(val);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					else{
						assetAttrValueDouble = this.insertAssetAttrValueDoubleObj
								(assetItemType, assetId, assetClassDoubleAttr, val);
					}
				}
				finally{((IMap) assetReadableMap).unlock(assetId);}
			}
			break;
			default: break;
			}
			// The cast assumes the cached entry is an AssetAttrValueDouble.
			jsonObj = ((AssetAttrValueDouble) assetAttrValueDouble).toJson();
		}
		return jsonObj;
	}

	/**
	 * Same as removeAssetAttrValueInt, for the double value map.
	 */
	public synchronized boolean removeAssetAttrValueDouble(int id, Constants.AssetItemType assetItemType, int assetId){
		boolean isSuccessful = false;
		if(customerDBManager.removeAssetAttrValueDouble(id)){
			switch(assetItemType){
			case DATAREADER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
				assetDataReader.getDoubleAttrValueList().remove(id);
				int lockId = assetDataReader.getAssetId();
				try{
					((IMap) assetDataReaderMap).lock(lockId);
					assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
				}
				finally{((IMap) assetDataReaderMap).unlock(lockId);}
			}
			break;
			case READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				AssetReadable assetReadable = assetReadableMap.get(assetId);
				assetReadable.getDoubleAttrValueList().remove(id);
				int lockId = assetReadable.getAssetId();
				try{
					((IMap) assetReadableMap).lock(lockId);
					assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
				}
				finally{((IMap) assetReadableMap).unlock(lockId);}
			}
			break;
			default: break;
			}
			isSuccessful = true;
		}
		return isSuccessful;
	}

	/**
	 * Returns the JSON of the value created by insertAssetAttrValueBearingObj.
	 */
	public synchronized JSONObject insertAssetAttrValueBearing(Constants.AssetItemType assetItemType, 
			int assetId, int assetClassBearingAttrId, int bearingRef){
		AssetAttrValueBearing assetAttrValueBearing = this.insertAssetAttrValueBearingObj
				(assetItemType, assetId, assetClassBearingAttrId, bearingRef);
		return assetAttrValueBearing.toJson();			
	}

	/**
	 * Bearing counterpart of insertAssetAttrValueIntObj, with the same rules. bearingRef is passed
	 * to the database as given.
	 */
	public synchronized AssetAttrValueBearing insertAssetAttrValueBearingObj(Constants.AssetItemType assetItemType, 
			int assetId, int assetClassBearingAttrId, int bearingRef){
		AssetAttrValueBearing assetAttrValueBearing = null;
		AssetClassBearingAttr assetClassBearingAttr = this.getAssetClassBearingAttrById(assetClassBearingAttrId);
		assetAttrValueBearing = customerDBManager.insertAssetAttrValueBearing
				(assetId, assetClassBearingAttr, bearingRef);
		if(assetAttrValueBearing!=null){
			switch(assetItemType){
			case DATAREADER: {
				Map<Integer, AssetDataReader> assetDataReaderMap = 
						customerDataContainer.getAssetDataReaderMap();
				AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
				assetDataReader.getBearingAttrValueList().put(assetAttrValueBearing.getId(), assetAttrValueBearing);
				int lockId = assetDataReader.getAssetId();
				try{
					((IMap) assetDataReaderMap).lock(lockId);
					assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
				}
				finally{((IMap) assetDataReaderMap).unlock(lockId);}
			}
			break;
			case READABLE: {
				Map<Integer, AssetReadable> assetReadableMap = 
						customerDataContainer.getAssetReadableMap();
				AssetReadable assetReadable = assetReadableMap.get(assetId);
				assetReadable.getBearingAttrValueList().put(assetAttrValueBearing.getId(), assetAttrValueBearing);
				int lockId = assetReadable.getAssetId();
				try{
					((IMap) assetReadableMap).lock(lockId);
					assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
				}
				finally{((IMap) assetReadableMap).unlock(lockId);}
			}
			break;
			default: break;
			}
		}
		return assetAttrValueBearing;
	}

    /**
     * Keeps asset attribute values in the database and mirrors each change into the cached asset maps
     * held by customerDataContainer. The database call always runs first, and the cache is touched
     * only when it succeeds. synchronized serialises calls on this instance, while the IMap key lock
     * coordinates per asset across the cluster.
     */

	/**
	 * Sets the bearing reference of one attribute value and returns its JSON, or null when the
	 * database update reports failure. The cached asset is then left unchanged.
	 */
	public synchronized JSONObject updateAssetAttrValueBearing(int assetAttrValueBearingId, int assetClassBearingAttrId,
	    Constants.AssetItemType assetItemType, int assetId, int bearingRef)
	{
		// The database is the source of truth: if this returns false, nothing below runs, so cache
		// and database stay aligned.
		if (customerDBManager.updateAssetAttrValueBearing(assetAttrValueBearingId, bearingRef))
		{
			AssetAttrValueBearingAbs assetAttrValueBearing = null;
			// Only AssetDataReader and AssetReadable are mirrored. Any other item type leaves
			// assetAttrValueBearing null for the toJson call below, and a null item type fails in
			// the switch itself.
			switch (assetItemType)
			{
				case DATAREADER:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					// The lock is taken before the read so that the read, the change and the
					// write-back form one step for this asset id. The finally block releases it
					// even when the lookup throws.
					try
					{
						((IMap) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						// The value "list" is keyed by attribute value id. A null result means the
						// value is not in the cached asset, not that it is absent from the
						// database.
						assetAttrValueBearing = assetDataReader.getBearingAttrValueList().get(
						    assetAttrValueBearingId);
						if (assetAttrValueBearing != null)
						{
							assetAttrValueBearing.setBearingRef(bearingRef);
							// Writes the changed reader back under its asset id so the map holds
							// the new bearing reference. Changing only the object returned by get
							// is not enough to update the map entry.
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
						}
						else
						{
							// The fallback inserts a new database row, so the returned value
							// carries a new id rather than assetAttrValueBearingId. The insert
							// locks the same key again while it is held here, which relies on the
							// map lock being reentrant for the owning thread.
							assetAttrValueBearing = insertAssetAttrValueBearingObj(assetItemType, assetId,
							    assetClassBearingAttrId, bearingRef);
						}
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(assetId);
					}
					break;
				case READABLE:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try
					{
						((IMap) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValueBearing = assetReadable.getBearingAttrValueList().get(
						    assetAttrValueBearingId);
						if (assetAttrValueBearing != null)
						{
							assetAttrValueBearing.setBearingRef(bearingRef);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
						}
						else
						{
							assetAttrValueBearing = insertAssetAttrValueBearingObj(assetItemType, assetId,
							    assetClassBearingAttrId, bearingRef);
						}
					}
					finally
					{
						((IMap) assetReadableMap).unlock(assetId);
					}
					break;
			}
			return ((AssetAttrValueBearing) assetAttrValueBearing).toJson();
		}
		else
			return null;
	}

	/**
	 * Deletes one bearing value and drops it from the cached asset. Returns false, with the cache
	 * untouched, when the database delete fails.
	 */
	public synchronized boolean removeAssetAttrValueBearing(int assetAttrValueBearingId, Constants.AssetItemType assetItemType,
	    int assetId)
	{
		if (customerDBManager.removeAssetAttrValueBearing(assetAttrValueBearingId))
		{
			switch (assetItemType)
			{
				case DATAREADER:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					// The asset must already be in the map for this item type; a missing asset
					// gives null here and the next line throws.
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					// Removing an id that is not cached is a no-op, and the unchanged reader is
					// still written back.
					assetDataReader.getBearingAttrValueList().remove(assetAttrValueBearingId);
					// The lock key comes from the stored reader and matches assetId only while
					// each reader is stored under its own asset id.
					int key = assetDataReader.getAssetId();
					// Only the write-back runs under the key lock; the read and list change above
					// happen before it.
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case READABLE:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getBearingAttrValueList().remove(assetAttrValueBearingId);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return true;
		}
		else
			return false;
	}

	/**
	 * Returns the JSON of the inserted value. It expects the insert to produce a value, since the
	 * result is dereferenced directly.
	 */
	public synchronized JSONObject insertAssetAttrValueFloat(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassFloatAttrId, float val)
	{
		AssetAttrValueFloat assetAttrValueFloat = insertAssetAttrValueFloatObj(assetItemType, assetId,
		    assetClassFloatAttrId, val);
		return assetAttrValueFloat.toJson();
	}

	/**
	 * Resolves the class attribute definition by id, inserts the value row, then adds it to the
	 * cached asset. Returns null, with nothing cached, when the database insert yields no value.
	 */
	public synchronized AssetAttrValueFloat insertAssetAttrValueFloatObj(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassFloatAttrId, float val)
	{
		AssetClassFloatAttr assetClassFloatAttr = getAssetClassFloatAttrById(assetClassFloatAttrId);

		// The new id is assigned by this insert and becomes the key in the asset's float value
		// map.
		AssetAttrValueFloat assetAttrValueFloat = customerDBManager.insertAssetAttrValueFloat(assetId,
		    assetClassFloatAttr, val);
		if (assetAttrValueFloat != null)
		{
			switch (assetItemType)
			{
				case DATAREADER:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					// put keyed by the new id, so a repeated insert adds another entry rather than
					// overwriting one.
					assetDataReader.getFloatAttrValueList().put(assetAttrValueFloat.getId(), assetAttrValueFloat);
					int key = assetDataReader.getAssetId();
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case READABLE:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getFloatAttrValueList().put(assetAttrValueFloat.getId(), assetAttrValueFloat);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return assetAttrValueFloat;
		}
		else
			return null;
	}

	/**
	 * Same flow as the bearing update: the database first, then the cached value is changed in
	 * place under the key lock. If the value is not cached, a new row is inserted through
	 * insertAssetAttrValueFloatObj.
	 */
	public synchronized JSONObject updateAssetAttrValueFloat(int assetAttrValueFloatId, int assetClassFloatAttrId,
	    Constants.AssetItemType assetItemType, int assetId, float val)
	{
		if (customerDBManager.updateAssetAttrValueFloat(assetAttrValueFloatId, val))
		{
			AssetAttrValueFloatAbs assetAttrValueFloat = null;
			switch (assetItemType)
			{
				case DATAREADER:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					try
					{
						((IMap) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						assetAttrValueFloat = assetDataReader.getFloatAttrValueList().get(
						    assetAttrValueFloatId);
						if (assetAttrValueFloat != null)
						{
							assetAttrValueFloat.setValue(val);
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
						}
						else
						{
							// The fallback gives the new row's id, not assetAttrValueFloatId, and
							// re-enters the lock held on assetId.
							assetAttrValueFloat = insertAssetAttrValueFloatObj(assetItemType, assetId,
							    assetClassFloatAttrId, val);
						}
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(assetId);
					}
					break;
				case READABLE:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try
					{
						((IMap) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValueFloat = assetReadable.getFloatAttrValueList().get(
						    assetAttrValueFloatId);
						if (assetAttrValueFloat != null)
						{
							assetAttrValueFloat.setValue(val);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
						}
						else
						{
							assetAttrValueFloat = insertAssetAttrValueFloatObj(assetItemType, assetId,
							    assetClassFloatAttrId, val);
						}
					}
					finally
					{
						((IMap) assetReadableMap).unlock(assetId);
					}
					break;
			}
			// assetAttrValueFloat holds either the cached value or the inserted one. Both are cast
			// back to AssetAttrValueFloat for toJson.
			return ((AssetAttrValueFloat) assetAttrValueFloat).toJson();
		}
		else
			return null;
	}

	/**
	 * Mirrors removeAssetAttrValueBearing for float values. The asset must be present in the map
	 * for the given item type.
	 */
	public synchronized boolean removeAssetAttrValueFloat(int assetAttrValueFloatId, Constants.AssetItemType assetItemType,
	    int assetId)
	{
		if (customerDBManager.removeAssetAttrValueFloat(assetAttrValueFloatId))
		{
			switch (assetItemType)
			{
				case DATAREADER:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getFloatAttrValueList().remove(assetAttrValueFloatId);
					int key = assetDataReader.getAssetId();
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case READABLE:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getFloatAttrValueList().remove(assetAttrValueFloatId);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return true;
		}
		else
			return false;
	}

	public synchronized JSONObject insertAssetAttrValueBoolean(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassBooleanAttrId, boolean val)
	{
		AssetAttrValueBoolean assetAttrValueBoolean = insertAssetAttrValueBooleanObj(assetItemType, assetId,
		    assetClassBooleanAttrId, val);
		return assetAttrValueBoolean.toJson();
	}

	/**
	 * Same flow as insertAssetAttrValueFloatObj for boolean values. It returns null when the
	 * database insert yields no value.
	 */
	public synchronized AssetAttrValueBoolean insertAssetAttrValueBooleanObj(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassBooleanAttrId, boolean val)
	{
		AssetClassBooleanAttr assetClassBooleanAttr = getAssetClassBooleanAttrById(assetClassBooleanAttrId);

		AssetAttrValueBoolean assetAttrValueBoolean = customerDBManager.insertAssetAttrValueBoolean(assetId,
		    assetClassBooleanAttr, val);
		if (assetAttrValueBoolean != null)
		{
			switch (assetItemType)
			{
				case DATAREADER:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getBooleanAttrValueList()
					    .put(assetAttrValueBoolean.getId(), assetAttrValueBoolean);
					int key = assetDataReader.getAssetId();
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case READABLE:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getBooleanAttrValueList().put(assetAttrValueBoolean.getId(),
					    assetAttrValueBoolean);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return assetAttrValueBoolean;
		}
		else
			return null;
	}

	/**
	 * assetClassBooleanAttr is the class attribute id, used only when the value has to be inserted
	 * because it is not cached.
	 */
	public synchronized JSONObject updateAssetAttrValueBoolean(int assetAttrValueBooleanId, int assetClassBooleanAttr,
	    Constants.AssetItemType assetItemType, int assetId, boolean val)
	{
		if (customerDBManager.updateAssetAttrValueBoolean(assetAttrValueBooleanId, val))
		{
			AssetAttrValueBooleanAbs assetAttrValueBoolean = null;
			switch (assetItemType)
			{
				case DATAREADER:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					try
					{
						((IMap) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						assetAttrValueBoolean = assetDataReader.getBooleanAttrValueList()
						    .get(assetAttrValueBooleanId);
						if (assetAttrValueBoolean != null)
						{
							assetAttrValueBoolean.setValue(val);
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
						}
						else
						{
							assetAttrValueBoolean = insertAssetAttrValueBooleanObj(assetItemType, assetId,
							    assetClassBooleanAttr, val);
						}
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(assetId);
					}
					break;
				case READABLE:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try
					{
						((IMap) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValueBoolean = assetReadable.getBooleanAttrValueList()
						    .get(assetAttrValueBooleanId);
						if (assetAttrValueBoolean != null)
						{
							assetAttrValueBoolean.setValue(val);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
						}
						else
						{
							assetAttrValueBoolean = insertAssetAttrValueBooleanObj(assetItemType, assetId,
							    assetClassBooleanAttr, val);
						}
					}
					finally
					{
						((IMap) assetReadableMap).unlock(assetId);
					}
					break;
			}
			return ((AssetAttrValueBoolean) assetAttrValueBoolean).toJson();
		}
		else
			return null;
	}

	/**
	 * Mirrors removeAssetAttrValueBearing for boolean values. The database delete decides the
	 * result.
	 */
	public synchronized boolean removeAssetAttrValueBoolean(int assetAttrValueBooleanId, Constants.AssetItemType assetItemType,
	    int assetId)
	{
		if (customerDBManager.removeAssetAttrValueBoolean(assetAttrValueBooleanId))
		{
			switch (assetItemType)
			{
				case DATAREADER:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getBooleanAttrValueList().remove(assetAttrValueBooleanId);
					int key = assetDataReader.getAssetId();
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case READABLE:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getBooleanAttrValueList().remove(assetAttrValueBooleanId);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return true;
		}
		else
			return false;
	}

	public synchronized JSONObject insertAssetAttrValueText(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassTextAttrId, String val)
	{
		AssetAttrValueText assetAttrValueText = insertAssetAttrValueTextObj(assetItemType, assetId,
		    assetClassTextAttrId, val);
		return assetAttrValueText.toJson();
	}

	/**
	 * Same flow as insertAssetAttrValueFloatObj for text values. val is passed to the database
	 * insert as given.
	 */
	public synchronized AssetAttrValueText insertAssetAttrValueTextObj(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassTextAttrId, String val)
	{
		AssetClassTextAttr assetClassTextAttr = getAssetClassTextAttrById(assetClassTextAttrId);

		AssetAttrValueText assetAttrValueText = customerDBManager.insertAssetAttrValueText(assetId, assetClassTextAttr,
		    val);
		if (assetAttrValueText != null)
		{
			switch (assetItemType)
			{
				case DATAREADER:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getTextAttrValueList().put(assetAttrValueText.getId(), assetAttrValueText);
					int key = assetDataReader.getAssetId();
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case READABLE:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getTextAttrValueList().put(assetAttrValueText.getId(), assetAttrValueText);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return assetAttrValueText;
		}
		else
			return null;
	}

    /**
     * Keeps customer data in the database and in the distributed maps of CustomerDataContainer in
     * step. Every write goes to the database first, and memory changes only after the database reports
     * success.
     */

	/**
	 * Sets a text attribute value, first in the database and then on the cached asset. Returns the
	 * value as JSON, or null when the database update fails.
	 */
	public synchronized JSONObject updateAssetAttrValueText(int id, 
														    int assetClassTextAttr, //Used only if an insert must be made 
															AssetItemType assetItemType, 
														    int assetId,
														    String val){
		// Nothing in memory is touched unless this database update succeeds, so memory never holds
		// a value the database lacks.
		boolean dbOperationSuccess = customerDBManager.updateAssetAttrValueText(id, val);
		if (dbOperationSuccess){
			AssetAttrValueTextAbs assetAttrValueText = null; 
			switch (assetItemType){
				case DATAREADER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					// The per-key IMap lock keeps other cluster members from replacing this asset
					// between the get and the replace below. The finally block always releases it.
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						assetAttrValueText = assetDataReader.getTextAttrValueList().get(id);
						if (assetAttrValueText != null){
							assetAttrValueText.setValue(val);
							// The object was changed after being read from the map, so replace
							// writes it back under the same key. Without this step the stored
							// entry does not carry the new value.
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);							
						}else{
							// When the value id is not on the cached asset, a new value is
							// inserted from assetClassTextAttr instead. This runs while the key is
							// still locked.
							assetAttrValueText = insertAssetAttrValueTextObj(assetItemType, assetId, assetClassTextAttr, val);
						}
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(assetId);
					}
					break;
				}case READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValueText = assetReadable.getTextAttrValueList().get(id);
						if (assetAttrValueText != null){
							assetAttrValueText.setValue(val);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);							
						}else{
							assetAttrValueText = insertAssetAttrValueTextObj(assetItemType, assetId, assetClassTextAttr, val);
						}
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(assetId);
					}						 
					break;
				}
			default:
				break;			
			}
			return ((AssetAttrValueText)assetAttrValueText).toJson();
		}else{
			return null;
		}
	}

	/**
	 * Deletes a text attribute value from the database, then from the cached asset. Returns false
	 * and leaves memory untouched when the database delete fails.
	 */
	public synchronized boolean removeAssetAttrValueText(int id, 
													  	 AssetItemType assetItemType, 
													  	 int assetId){
		boolean dbOperationSuccess = customerDBManager.removeAssetAttrValueText(id);
		if (dbOperationSuccess){
			switch (assetItemType){
				case DATAREADER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					// The value is removed from the asset before the lock is taken. The lock
					// covers only the write-back of the changed asset.
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getTextAttrValueList().remove(id);
					int lockId = assetDataReader.getAssetId();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(lockId);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(lockId);
					}
					break;
				}case READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getTextAttrValueList().remove(id);
					int lockId = assetReadable.getAssetId();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
					}
					break;
				}
			default:
				break;
			
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 * JSON form of insertAssetAttrValuePeriodicityObj.
	 */
	public synchronized JSONObject insertAssetAttrValuePeriodicity(AssetItemType assetItemType,
							      									int assetId,
							      									int assetClassPeriodicityAttrId,
							      									int val){		
		AssetAttrValuePeriodicity attr = insertAssetAttrValuePeriodicityObj(assetItemType, assetId, assetClassPeriodicityAttrId, val);
		return attr.toJson();
	}
	
	/**
	 * Resolves the class attribute by id and inserts the value in the database. The returned
	 * object carries the generated id. Returns null, with memory untouched, when the insert fails.
	 */
	public synchronized AssetAttrValuePeriodicity insertAssetAttrValuePeriodicityObj(AssetItemType assetItemType,
				      													int assetId,
				      													int assetClassPeriodicityAttrId,
				      													int val){		
		AssetClassPeriodicityAttr assetClassPeriodicityAttr = getAssetClassPeriodicityAttrById(assetClassPeriodicityAttrId);
		AssetAttrValuePeriodicity assetAttrValuePeriodicity = customerDBManager.insertAssetAttrValuePeriodicity(assetId, assetClassPeriodicityAttr, val);
		if (assetAttrValuePeriodicity != null){
			//Update memory
			switch (assetItemType){
				case DATAREADER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					// Cached periodicity values are keyed by the value id, which is the same id
					// the update and remove methods look up.
					assetDataReader.getPeriodicityAttrValueList().put(assetAttrValuePeriodicity.getId(), assetAttrValuePeriodicity);
					int lockId = assetDataReader.getAssetId();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(lockId);
						// replace only overwrites an existing key, so an asset id missing from the
						// map adds no entry.
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(lockId);
					}
					break;
				}case READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getPeriodicityAttrValueList().put(assetAttrValuePeriodicity.getId(), assetAttrValuePeriodicity);
					int lockId = assetReadable.getAssetId();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
					}
					break;
				}
				default:
					break;

			}
			return assetAttrValuePeriodicity;
		}else{
			return null;
		}		
	}

	/**
	 * Same pattern as updateAssetAttrValueText, for periodicity values.
	 */
	public synchronized JSONObject updateAssetAttrValuePeriodicity(int id, 
																  int assetClassPeriodicityAttr, //Used only if an insert must be made 	
																  AssetItemType assetItemType, 
															      int assetId,
															      int val){
		boolean dbOperationSuccess = customerDBManager.updateAssetAttrValuePeriodicity(id, val);
		if (dbOperationSuccess){
			AssetAttrValuePeriodicityAbs assetAttrValuePeriodicity = null;
			switch (assetItemType){
				case DATAREADER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						assetAttrValuePeriodicity = assetDataReader.getPeriodicityAttrValueList().get(id);
						if (assetAttrValuePeriodicity != null){
							assetAttrValuePeriodicity.setValue(val);
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);							
						}else{
							// The update already holds this key's lock, and the insert locks the
							// same key again. This relies on IMap locks and synchronized being
							// reentrant for the same thread; each lock is matched by its own
							// unlock.
							assetAttrValuePeriodicity = insertAssetAttrValuePeriodicityObj(assetItemType, assetId, assetClassPeriodicityAttr, val);
						}
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(assetId);
					}
					break;
				}case READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValuePeriodicity = assetReadable.getPeriodicityAttrValueList().get(id);
						if (assetAttrValuePeriodicity != null){
							assetAttrValuePeriodicity.setValue(val);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);							
						}else{
							assetAttrValuePeriodicity = insertAssetAttrValuePeriodicityObj(assetItemType, assetId, assetClassPeriodicityAttr, val);
						}
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(assetId);
					}						 
					break;
				}
			default:
				break;			
			}
			return ((AssetAttrValuePeriodicity)assetAttrValuePeriodicity).toJson();
		}else{
			return null;
		}
	}
	
	/**
	 * Same pattern as removeAssetAttrValueText, for periodicity values.
	 */
	public synchronized boolean removeAssetAttrValuePeriodicity(int id, 
			  									   AssetItemType assetItemType, 
			  									   int assetId){
		boolean dbOperationSuccess = customerDBManager.removeAssetAttrValuePeriodicity(id);
		if (dbOperationSuccess){
			switch (assetItemType){
				case DATAREADER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getPeriodicityAttrValueList().remove(id);
					int lockId = assetDataReader.getAssetId();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(lockId);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(lockId);
					}
					break;
				}case READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getPeriodicityAttrValueList().remove(id);
					int lockId = assetReadable.getAssetId();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
					}
					break;
				}
			default:
				break;
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 * JSON form of insertAssetAttrValueOpcObj.
	 */
	public synchronized JSONObject insertAssetAttrValueOpc(AssetItemType assetItemType,
								      						int assetId,
								      						int assetClassOpcAttrId,
								      						int val){		
		AssetAttrValueOpc attr = insertAssetAttrValueOpcObj(assetItemType, assetId, assetClassOpcAttrId, val);
		return attr.toJson();
	}

	/**
	 * Same pattern as insertAssetAttrValuePeriodicityObj, for OPC values. These are keyed by value
	 * id in getOpcAttrValueList.
	 */
	public synchronized AssetAttrValueOpc insertAssetAttrValueOpcObj(AssetItemType assetItemType,
								      									int assetId,
								      									int assetClassOpcAttrId,
								      									int val){		
		AssetClassOpcAttr assetClassOpcAttr = getAssetClassOpcAttrById(assetClassOpcAttrId);
		AssetAttrValueOpc assetAttrValueOpc = customerDBManager.insertAssetAttrValueOpc(assetId, assetClassOpcAttr, val);
		if (assetAttrValueOpc != null){
			//Update memory
			switch (assetItemType){
				case DATAREADER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getOpcAttrValueList().put(assetAttrValueOpc.getId(), assetAttrValueOpc);
					int lockId = assetDataReader.getAssetId();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(lockId);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(lockId);
					}
					break;
				}case READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getOpcAttrValueList().put(assetAttrValueOpc.getId(), assetAttrValueOpc);
					int lockId = assetReadable.getAssetId();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
					}
					break;
				}
			default:
				break;
			}
			return assetAttrValueOpc;
		}else{
			return null;
		}		
	}


	/**
	 * Same pattern as updateAssetAttrValueText, for OPC values. It may fall back to
	 * insertAssetAttrValueOpcObj while holding the key's lock.
	 */
	public synchronized JSONObject updateAssetAttrValueOpc(int id, 
															int assetClassOpcAttr, //Used only if an insert must be made 	
															AssetItemType assetItemType, 
														    int assetId,
														    int val){
		boolean dbOperationSuccess = customerDBManager.updateAssetAttrValueOpc(id, val);
		if (dbOperationSuccess){
			AssetAttrValueOpcAbs assetAttrValueOpc = null;
			switch (assetItemType){
				case DATAREADER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						assetAttrValueOpc = assetDataReader.getOpcAttrValueList().get(id);
						if (assetAttrValueOpc != null){
							assetAttrValueOpc.setValue(val);
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);							
						}else{
							assetAttrValueOpc = insertAssetAttrValueOpcObj(assetItemType, assetId, assetClassOpcAttr, val);
						}
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(assetId);
					}
					break;
				}case READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValueOpc = assetReadable.getOpcAttrValueList().get(id);
						if (assetAttrValueOpc != null){
							assetAttrValueOpc.setValue(val);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);							
						}else{
							assetAttrValueOpc = insertAssetAttrValueOpcObj(assetItemType, assetId, assetClassOpcAttr, val);
						}
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(assetId);
					}						 
					break;
				}
			default:
				break;			
			}
			return ((AssetAttrValueOpc)assetAttrValueOpc).toJson();
		}else{
			return null;
		}
	}

	/**
	 * Same pattern as removeAssetAttrValueText, for OPC values.
	 */
	public synchronized boolean removeAssetAttrValueOpc(int id, 
										  			 AssetItemType assetItemType, 
										  			 int assetId){
		boolean dbOperationSuccess = customerDBManager.removeAssetAttrValueOpc(id);
		if (dbOperationSuccess){
			switch (assetItemType){
				case DATAREADER:{
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getOpcAttrValueList().remove(id);
					int lockId = assetDataReader.getAssetId();
					try{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).lock(lockId);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}finally{
						((IMap<Integer, AssetDataReader>) assetDataReaderMap).unlock(lockId);
					}
					break;
				}case READABLE:{
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getOpcAttrValueList().remove(id);
					int lockId = assetReadable.getAssetId();
					try{
						((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}finally{
						((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
					}
					break;
				}
			default:
				break;
			
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 * JSON form of insertPointOfMeasureObj. Unlike the attribute methods, the point of measure
	 * methods are not synchronized.
	 */
	public JSONObject insertPointOfMeasure(String name, 
										   String description, 
							  			   int assetId,
							  			   int sortOrder,
							  			   String tagId, 
							  			   int assetDataReaderType,
							  			   int assetSensor,
							  			   boolean copyCapabilities,
							  			   AppUser appUser){
		PointOfMeasure pointOfMeasure = insertPointOfMeasureObj(name,
																description,
																assetId,
																sortOrder,
																tagId,
																assetDataReaderType,
																assetSensor,
																copyCapabilities,
																appUser);
		return pointOfMeasure.toJson();
	}


	/**
	 * Creates a point of measure under the readable record of the given asset, then records it in
	 * memory. When copyCapabilities is set, it also copies the sensor's capabilities onto it.
	 * Returns null when the database insert fails.
	 */
	public PointOfMeasure insertPointOfMeasureObj(String name, 
							       				  String description, 
							       				  int assetId, 
							       				  int sortOrder,
							       				  String tagId, 
							       				  int assetDataReaderType,
							       				  int assetSensor,
							       				  boolean copyCapabilities,
							       				  AppUser appUser){
	    // The database row refers to the readable record's own id, not to assetId, so the readable
	    // must be resolved first.
	    AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
		// The point's copyCapabilities flag is not passed on here. The last argument is the
		// current time in epoch milliseconds.
		PointOfMeasure pointOfMeasure = customerDBManager.insertPointOfMeasure(name,
																 		  	   description, 
																 		  	   assetReadable.getAssetReadableId(),
																 		  	   sortOrder,
																 		  	   tagId,
																 		  	   assetDataReaderType,
																 		  	   assetSensor,
																 		  	   true,
																 		  	   appUser.getId(),
																 		  	   System.currentTimeMillis());
		if (pointOfMeasure != null){
			//Update memory
			int lockId;
			//Asset Readable
			lockId = assetReadable.getAssetId();
			Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
			// The readable keeps the ids of its points of measure, so the new id is added before
			// the readable is written back.
			assetReadable.addPointOfMeasureId(pointOfMeasure.getId());
			try{
				((IMap<Integer, AssetReadable>) assetReadableMap).lock(lockId);
				assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
			}finally{
				((IMap<Integer, AssetReadable>) assetReadableMap).unlock(lockId);
			}
			//Point of Measure
			lockId = pointOfMeasure.getId();
			Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
			try{
				((IMap<Integer, PointOfMeasure>) pointOfMeasureMap).lock(lockId);
				// put rather than replace, because this id is new to the map and replace would not
				// add it.
				pointOfMeasureMap.put(pointOfMeasure.getId(), pointOfMeasure);
			}finally{
				((IMap<Integer, PointOfMeasure>) pointOfMeasureMap).unlock(lockId);
			}
			//Copy Capabilities
			if (copyCapabilities){
				// Capabilities are copied only after the point exists in the database and in the
				// map.
				copyCapabilitiesToPointOfMeasure(pointOfMeasure, assetSensor, appUser);
			}
			return pointOfMeasure;
		}else{
			return null;
		}		
	}
	
	/**
	 * Looks up the sensor by id and then its model. The model's static capabilities are copied
	 * before its dynamic ones.
	 */
	private void copyCapabilitiesToPointOfMeasure(PointOfMeasure pointOfMeasure, int assetSensorId, AppUser appUser){
		AssetSensor assetSensor = getAssetSensorById(assetSensorId);
		AssetSensorModel assetSensorModel = getAssetSensorModelById(assetSensor.getAssetSensorModel());		
		copyCapabilitiesToPointOfMeasureStatic(assetSensorModel, pointOfMeasure, appUser);
		copyCapabilitiesToPointOfMeasureDynamic(assetSensorModel, pointOfMeasure, appUser);
	}

    /**
     * Keeps customer items in the database through customerDBManager and mirrors them in the shared
     * maps of customerDataContainer. The database is written first and the maps follow only on
     * success.
     */
	

	/**
	 * Creates one dynamic point per dynamic capability of the sensor model, each with its own
	 * parameters and calc constants. Only the last point created is returned, and null if the
	 * model has no dynamic capabilities.
	 */
	private PointOfMeasureDynamic copyCapabilitiesToPointOfMeasureDynamic(AssetSensorModel assetSensorModel, PointOfMeasure pointOfMeasure, AppUser appUser) {
		PointOfMeasureDynamic pointOfMeasureDynamic = null;
		Iterator<Integer> dynCapIdIter=assetSensorModel.getAssetSensorModelDynamicCapabilityIdList().iterator();
		while (dynCapIdIter.hasNext()){
			int dynCapId=dynCapIdIter.next();
			AssetSensorModelDynamicCapability dynCap=getAssetSensorModelDynamicCapabilityById(dynCapId);
			int assetSensorModelId=dynCap.getAssetSensorModel();
			int[] numberDynCap=checkDynCap(dynCap,pointOfMeasure); //existing dynamic points on pointOfMeasure with same dynCap
			int sortOrder=dynCap.getSortOrder();
			String name=null;
			String description=null;
			// No existing point matches, so the plain capability name and sortOrder 0 are used.
			// Otherwise the suffix is the match count and the order goes after the highest one.
			// For example, 2 matches with a highest sortOrder of 20 give "Name(2)" and sortOrder
			// 30.
			if (numberDynCap[0]==0){
				name=dynCap.getName();
				description=dynCap.getName();
				sortOrder=0;
			}else{
				sortOrder=numberDynCap[1]+10;
				name=dynCap.getName()+"("+numberDynCap[0]+")";
				description=dynCap.getName()+"("+numberDynCap[0]+")";
			}
			int technique=assetSensorModel.getTechnique();
			int pointOfMeasureId=pointOfMeasure.getId();
			// Each copied point gets a fresh UUID tag, so copies of the same capability never
			// share a tag id.
			String tagId=com.lordalio.sys.utils.Utils.generateUUID();
			int wfMagnitude=dynCap.getWfMagnitude();
			int wfUnit=dynCap.getWfUnit();
			int wfTypeDetection=dynCap.getWfTypeDetection();
			int spMagnitude=dynCap.getSpMagnitude();
			int spUnit=dynCap.getSpUnit();
			int spTypeDetection=dynCap.getSpTypeDetection();
			pointOfMeasureDynamic=insertPointOfMeasureDynamicObj( name, description, technique, pointOfMeasureId, sortOrder, assetSensorModelId, tagId, wfMagnitude, wfUnit, wfTypeDetection, spMagnitude, spUnit, spTypeDetection, true, appUser.getId(), System.currentTimeMillis());
			copyCapabilitiesToPointOfMeasureDynParam(pointOfMeasureDynamic,dynCap,appUser);
			copyCapabilitiesToPointOfMeasureDynamicCalcConstants(pointOfMeasureDynamic,dynCap);
		}
		return pointOfMeasureDynamic;
	}

	private int[] checkDynCap(AssetSensorModelDynamicCapability dynCap, PointOfMeasure pointOfMeasure) {
		// Slot 0 holds the count of points whose name starts with the capability name, and slot 1
		// holds the highest sortOrder. Slot 1 starts at 1, so with no dynamic points it stays 1,
		// but slot 0 is then 0 and the caller uses sortOrder 0.
		int[] total =new int[2]; //number of Dynamic Points on PointOfMeasure with the same dynCap and maxSortOrder
		total[0]=0;
		total[1]=1;
		Iterator<Integer> dpIdIter=pointOfMeasure.getDynamicPointsIdList().iterator();
		while (dpIdIter.hasNext()){
			int dpId=dpIdIter.next();
			PointOfMeasureDynamic dp=getPointOfMeasureDynamicById(dpId);
			// Any point whose name begins with the capability name is counted, so an earlier copy
			// named "X(1)" also counts toward "X", and the next copy becomes "X(2)".
			if (dp.getName().startsWith(dynCap.getName())) total[0]++; //the same capability name
			if (dp.getSortOrder()>total[1]) total[1]=dp.getSortOrder();
		}
		return total;
	}

	private void copyCapabilitiesToPointOfMeasureDynamicCalcConstants(PointOfMeasureDynamic pointOfMeasureDynamic, AssetSensorModelDynamicCapability dynCap) {
		// Every calc constant of the capability is copied to the new point in the map's iteration
		// order. An empty map copies nothing.
		Iterator<AssetSensorModelDynCalcConstantAbs> asmdcci=dynCap.getAssetSensorModelDynCalcConstantList().values().iterator();
		while (asmdcci.hasNext()){
			AssetSensorModelDynCalcConstantAbs asmdcc=asmdcci.next();
			int pointOfMeasureDynamicId=pointOfMeasureDynamic.getId();
			String pomDynCCName=asmdcc.getName();
			int typeCalcConstantId=asmdcc.getTypeCalcConstant();
			float pomDynCCValue=asmdcc.getValue();
			String pomDynCCValueText=asmdcc.getValueText();
			insertPointOfMeasureDynamicCalcConstantObj(pointOfMeasureDynamicId, pomDynCCName, typeCalcConstantId, pomDynCCValue, pomDynCCValueText);
		}
	}

	private void copyCapabilitiesToPointOfMeasureStaticCalcConstants(PointOfMeasureStatic pointOfMeasureStatic, AssetSensorModelStaticCapability stCap) {
		Iterator<AssetSensorModelStaticCalcConstantAbs> asmscci=stCap.getAssetSensorModelStaticCalcConstantList().values().iterator();
		while (asmscci.hasNext()){
			AssetSensorModelStaticCalcConstantAbs asmscc=asmscci.next();
			int pointOfMeasureStaticId=pointOfMeasureStatic.getId();
			String pomStatCCName=asmscc.getName();
			int typeCalcConstantId=asmscc.getTypeCalcConstant();
			float pomStatCCValue=asmscc.getValue();
			String pomStatCCValueText=asmscc.getValueText();
			insertPointOfMeasureStaticCalcConstant(pointOfMeasureStaticId, pomStatCCName, typeCalcConstantId, pomStatCCValue, pomStatCCValueText);
		}
	}

	private void copyCapabilitiesToPointOfMeasureDynParam(PointOfMeasureDynamic pointOfMeasureDynamic, AssetSensorModelDynamicCapability dynCap, AppUser appUser) {
		Iterator<Integer> asmdpii=dynCap.getAssetSensorModelDynParamIdList().iterator();
		while (asmdpii.hasNext()){
			Integer assetSensorModelDynParamId=asmdpii.next();
			AssetSensorModelDynParam assetSensorModelDynParam=getAssetSensorModelDynParamById(assetSensorModelDynParamId);
			String name=assetSensorModelDynParam.getName();
			String description=assetSensorModelDynParam.getDescription();
			int magnitude=assetSensorModelDynParam.getMagnitude();
			int unit=assetSensorModelDynParam.getUnit();
			// A new tag per copied parameter keeps tags unique across points made from the same
			// model.
			String tagId=com.lordalio.sys.utils.Utils.generateUUID();
			int typeDetection=assetSensorModelDynParam.getTypeDetection();
			int pointOfMeasureDynamicId=pointOfMeasureDynamic.getId();
			int sortOrder= assetSensorModelDynParam.getSortOrder();
			// Visibility comes only from the parameter name, not from the model parameter.
			boolean visible=getVisibilityByParameterName(name);
			
			insertPointOfMeasureDynParamObj( name, description, magnitude, unit, tagId, typeDetection, pointOfMeasureDynamicId, sortOrder, visible,true, appUser.getId(),System.currentTimeMillis());
		}
	}
	
	/**
	 * The match ignores case, since both sides are upper-cased. Any name not listed is visible. A
	 * null name throws NullPointerException.
	 */
	public boolean getVisibilityByParameterName (String parameterName){
		String pNameU=parameterName.toUpperCase();
		if (pNameU.equals("RMS".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Peak".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Max RMS".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Sensivity".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Filter".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Resonant".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Samplerate".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("RMS Velocity".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("RMS acc".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Peak acc".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Crest Factor".toUpperCase())){ 
			return true;
		}
		if (pNameU.equals("Volume".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Rate".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Trace".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Count".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Gain".toUpperCase())){ 
			return false;
		}
		if (pNameU.equals("Calibration".toUpperCase())){ 
			return false;
		}
		return true;
	}
	
	private AssetSensorModelDynParam getAssetSensorModelDynParamById (Integer assetSensorModelDynParamId){
		Map<Integer,AssetSensorModelDynParam> id2Map=customerDataContainer.getAssetSensorModelDynParamMap();
		return id2Map.get(assetSensorModelDynParamId);
	}
	
	/**
	 * Creates one static point per static capability of the model and copies its calc constants.
	 * Only the last point created is returned, and null if the model has no static capabilities.
	 */
	private PointOfMeasureStatic copyCapabilitiesToPointOfMeasureStatic(AssetSensorModel assetSensorModel, PointOfMeasure pointOfMeasure, AppUser appUser) {
		PointOfMeasureStatic pomSt = null;
		Iterator<Integer> staticCapIdIter=assetSensorModel.getAssetSensorModelStaticCapabilityIdList().iterator();
		while (staticCapIdIter.hasNext()){
			int staticCapId=staticCapIdIter.next();
			AssetSensorModelStaticCapability stCap=getAssetSensorModelStaticCapabilityById(staticCapId);
			int[] numberStCap=checkStaticCap(stCap,pointOfMeasure); //existing static point on pointOfMeasure with same stCap	  
			int sortOrder=stCap.getSortOrder();			
			String name=null;
			String description=null;
			if (numberStCap[0]==0){
				name=stCap.getName();
				description=stCap.getName();
				sortOrder=0;
			}else{
				sortOrder=numberStCap[1]+10;
				name=stCap.getName()+"("+numberStCap[0]+")";
				description=stCap.getName()+"("+numberStCap[0]+")";
				sortOrder=stCap.getSortOrder();	
			}
			int magnitude=stCap.getMagnitude();
			int unit=stCap.getUnit();
			String tagId=com.lordalio.sys.utils.Utils.generateUUID();
			int pointOfMeasureId=pointOfMeasure.getId();
			int technique=assetSensorModel.getTechnique();
			int assetSensorModelId=stCap.getAssetSensorModel();
			pomSt=insertPointOfMeasureStaticObj( name, description, magnitude, unit, tagId, pointOfMeasureId, sortOrder, technique, assetSensorModelId,true, appUser.getId(), System.currentTimeMillis());
			copyCapabilitiesToPointOfMeasureStaticCalcConstants(pomSt,stCap);
		}
		return pomSt;
	}

	private int[] checkStaticCap(AssetSensorModelStaticCapability stCap, PointOfMeasure pointOfMeasure) {
		// Same layout as checkDynCap, but the highest sortOrder starts at 0.
		int[] total =new int[2]; //number of Static Point on PointOfMeasure with the same stCap and maxSortOrder
		total[0]=0;
		total[1]=0;
		Iterator<Integer> stIdIter=pointOfMeasure.getStaticPointsIdList().iterator();
		while (stIdIter.hasNext()){
			int stId=stIdIter.next();
			PointOfMeasureStatic st=getPointOfMeasureStaticById(stId);
			if (st.getName().startsWith(stCap.getName())) total[0]++; //the same capability name
			if (st.getSortOrder()>total[1]) total[1]=st.getSortOrder();
		}
		return total;
	}


	/**
	 * Lookup by id from the shared map. An unknown id returns null.
	 */
	public AssetSensorModelDynamicCapability getAssetSensorModelDynamicCapabilityById(int dynCapId) {
		Map<Integer,AssetSensorModelDynamicCapability> id2Map=customerDataContainer.getAssetSensorModelDynamicCapabilityMap();
		return id2Map.get(dynCapId);
	}

	private AssetSensorModelStaticCapability getAssetSensorModelStaticCapabilityById(int staticCapId) {
		Map<Integer,AssetSensorModelStaticCapability> id2Map=customerDataContainer.getAssetSensorModelStaticCapabilityMap();
		return id2Map.get(staticCapId);
	}
	
	private AssetSensor getAssetSensorById(int assetSensorId) {
		Map<Integer,AssetSensor> assetSensorMap=customerDataContainer.getAssetSensorMap();
		return assetSensorMap.get(assetSensorId);
	}
	
	
	public JSONObject updatePointOfMeasure(PointOfMeasure pom, AppUser appUser){
		// This overload never copies capabilities.
		return updatePointOfMeasure(pom.getId(), pom.getName(), pom.getDescription(), pom.getSortOrder(), pom.getTagId(),
		pom.getAssetDataReaderType(), pom.getAssetSensor(), false,
		pom.isActive(), appUser);
	}
	
	public JSONObject updatePointOfMeasure(int pointOfMeasureId, String name, String description, int sortOrder, String tagId, 
	int assetDataReaderType,int assetSensor, boolean copyCapabilities, boolean active, AppUser appUser){
		long now=System.currentTimeMillis();
		// The database is written first. The cached point is changed only when that write returns
		// true, otherwise null is returned.
		if (customerDBManager.updatePointOfMeasure(pointOfMeasureId, name, description,  sortOrder, 
		tagId, assetDataReaderType, assetSensor, active, appUser.getId(), now )){
			PointOfMeasure pointOfMeasure= getPointOfMeasureById(pointOfMeasureId);
			pointOfMeasure.setName(name);
			pointOfMeasure.setDescription(description);
			pointOfMeasure.setSortOrder(sortOrder);
			pointOfMeasure.setTagId(tagId);
			pointOfMeasure.setAssetDataReaderType(assetDataReaderType);
			pointOfMeasure.setAssetSensor(assetSensor);
			pointOfMeasure.setActive(active);
			pointOfMeasure.setUpdatedBy(appUser.getId());
			pointOfMeasure.setUpdatedDate(now);
			
			int lockId=pointOfMeasure.getId();
			Map<Integer,PointOfMeasure> pointOfMeasureMap=customerDataContainer.getPointOfMeasureMap();
			((IMap) pointOfMeasureMap).lock(lockId);
			try{
				// replace writes only when the key is already present, so it stores the updated
				// object back without adding a new entry.
				pointOfMeasureMap.replace(pointOfMeasure.getId(),pointOfMeasure);		
			}finally{
				((IMap) pointOfMeasureMap).unlock(lockId);
			}
			// Capabilities are copied only after the point itself is stored, so the copied points
			// attach to the updated point.
			if ((copyCapabilities) ){
				copyCapabilitiesToPointOfMeasure(pointOfMeasure,assetSensor, appUser);
			}
			return pointOfMeasure.toJson(customerDataContainer.getPointOfMeasureStaticMap(), customerDataContainer.getPointOfMeasureDynamicMap(), 
			customerDataContainer.getPointOfMeasureDynParamMap(), customerDataContainer.getPointOfMeasureDynFreqSetMap(),
			customerDataContainer.getAssetSensorModelMap(), customerDataContainer.getTypeCalcConstantMap());
		}
		return null;
		
	}
	public String removePointOfMeasure(int pointOfMeasureId, int assetId) {
		List<String> auxSQL=new ArrayList<String>();
		PointOfMeasure pom= getPointOfMeasureById(pointOfMeasureId);
		// canRemovePoM may add extra statements to auxSQL, which the database removal runs with
		// the point. A non-null result is an error key that is returned as is.
		String constError=canRemovePoM(pom,auxSQL); //It can be a constraint error
		if (constError != null) return constError;
		// In-memory maps change only after the database removal succeeds. A failure leaves them
		// untouched and returns the error key.
		if (customerDBManager.removePointOfMeasure(pointOfMeasureId, auxSQL)){
			removePointOfMeasureFromMap(pointOfMeasureId, assetId); //Remove it from current memory map	
			return "Ok";
		}else{
			return "error.cannotremovepom";
		}
		
	}

	/**
	 * Children are removed before the point itself, because their ids are read from the point's
	 * lists. The point is then dropped from its asset's list, and last from the point map. An
	 * assetId missing from the readable map throws NullPointerException.
	 */
	private void removePointOfMeasureFromMap(int pointOfMeasureId, int assetId) {
		PointOfMeasure pom= getPointOfMeasureById(pointOfMeasureId);
		Iterator<Integer> spi=pom.getStaticPointsIdList().iterator();
		while (spi.hasNext()){
			int spId=spi.next();
			PointOfMeasureStatic pomSt=getPointOfMeasureStaticById(spId);
			removePointOfMeasureStaticFromMap(pomSt.getId());
		}
		Iterator<Integer> dpi=pom.getDynamicPointsIdList().iterator();
		while (dpi.hasNext()){
			int dpId=dpi.next();
			PointOfMeasureDynamic dp=getPointOfMeasureDynamicById(dpId);
			removePointOfMeasureDynamicFromMap(dp.getId());
		}
		Map<Integer,AssetReadable> assetReadableMap=customerDataContainer.getAssetReadableMap();
		AssetReadable assetReadable=assetReadableMap.get(assetId);
		assetReadable.removePointOfMeasureId(pointOfMeasureId);
		int lockId= assetReadable.getAssetId();
		((IMap) assetReadableMap).lock(lockId);
		try{
			assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);	
		}finally{
			((IMap) assetReadableMap).unlock(lockId);	
		}
		lockId=pointOfMeasureId;
		Map<Integer,PointOfMeasure> pointOfMeasureMap=customerDataContainer.getPointOfMeasureMap();
		((IMap) pointOfMeasureMap).lock(lockId);
		try{
			pointOfMeasureMap.remove(pointOfMeasureId);
		}finally{
			((IMap) pointOfMeasureMap).unlock(lockId);
		}
	}

	/**
	 * Dynamic parameters are removed before the dynamic point, because their ids come from that
	 * point's list.
	 */
	private void removePointOfMeasureDynamicFromMap(int pointOfMeasureDynamicId) {
		PointOfMeasureDynamic dp=getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
		Iterator<Integer> dParami=dp.getDynParamIdList().iterator();
		while (dParami.hasNext()){
			int dParamId=dParami.next();
			removePointOfMeasureDynParamFromMap(dParamId);
		}
		int lockId=pointOfMeasureDynamicId;
		Map <Integer,PointOfMeasureDynamic> pointOfMeasureDynamicMap=customerDataContainer.getPointOfMeasureDynamicMap();
		((IMap) pointOfMeasureDynamicMap).lock(lockId);
		try{
			pointOfMeasureDynamicMap.remove(pointOfMeasureDynamicId);
		}finally{
			((IMap) pointOfMeasureDynamicMap).unlock(lockId);
		}
	}

	private void removePointOfMeasureStaticFromMap(int pointOfMeasureStaticId) {
		int lockId=pointOfMeasureStaticId;
		Map <Integer,PointOfMeasureStatic> pointOfMeasureStaticMap=customerDataContainer.getPointOfMeasureStaticMap();
		((IMap) pointOfMeasureStaticMap).lock(lockId);
		try{
			pointOfMeasureStaticMap.remove(pointOfMeasureStaticId);
		}finally{
			((IMap) pointOfMeasureStaticMap).unlock(lockId);
		}
		
	}
	
	public PointOfMeasureStatic insertPointOfMeasureStaticObj(String name,String description,int magnitude,int unit, String tagId,int pointOfMeasureId, int sortOrder, int technique,int assetSensorModel,boolean active,	Integer createdBy,Long createdDate){
		// The database insert comes first so the new point has its id before it is linked to its
		// parent point and put in the static map. A failed insert returns null and leaves the maps
		// unchanged.
		PointOfMeasureStatic pointOfMeasureStatic= customerDBManager.insertPointOfMeasureStatic(name, description, magnitude, unit, tagId, pointOfMeasureId,  sortOrder, technique, assetSensorModel, active, createdBy, createdDate);
		if (pointOfMeasureStatic != null){
			Map<Integer,PointOfMeasure> pointOfMeasureMap=customerDataContainer.getPointOfMeasureMap();
			PointOfMeasure pointOfMeasure=pointOfMeasureMap.get(pointOfMeasureId);
			int lockId=pointOfMeasure.getId();
			pointOfMeasure.addStaticPointId(pointOfMeasureStatic.getId());
			((IMap) pointOfMeasureMap).lock(lockId);
			try{
				pointOfMeasureMap.replace(pointOfMeasure.getId(), pointOfMeasure);
			}finally{
				((IMap) pointOfMeasureMap).unlock(lockId);
			}
			lockId=pointOfMeasureStatic.getId();
			Map<Integer,PointOfMeasureStatic> pointOfMeasureStaticMap=customerDataContainer.getPointOfMeasureStaticMap();
			((IMap) pointOfMeasureStaticMap).lock(lockId);
			try{
				pointOfMeasureStaticMap.put(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
			}finally{
				((IMap) pointOfMeasureStaticMap).unlock(lockId);
			}
			return pointOfMeasureStatic;
		}
		return null;
	}
	
	public JSONObject insertPointOfMeasureStatic(String name,String description,int magnitude,int unit, String tagId,int pointOfMeasureId, int sortOrder, int technique,int assetSensorModel,boolean active, Integer createdBy,Long createdDate){
		// toJson is called on the insert result directly, so a failed insert surfaces here as
		// NullPointerException.
		return insertPointOfMeasureStaticObj(name, description, magnitude, unit, tagId, pointOfMeasureId,  sortOrder, technique, assetSensorModel, active, createdBy, createdDate).toJson(null, null);
	}

	public JSONObject updatePointOfMeasureStatic(PointOfMeasureStatic poms) {
		return updatePointOfMeasureStatic(poms.getId(), poms.getName(), poms.getDescription(),poms.getMagnitude(), poms.getUnit(), poms.getTagId(), poms.getSortOrder(),
		poms.getTechnique(),poms.getAssetSensorModel(), poms.isActive(), poms.getUpdatedBy(), poms.getUpdatedDate());
	}
	
	public JSONObject updatePointOfMeasureStatic(int pointOfMeasureStaticId, String name,String description,int magnitude,int unit, String tagId, int sortOrder,
		int technique,int assetSensorModel,boolean active, Integer updatedBy,Long updatedDate){
		
		// The cached object is changed only after the database update succeeds. It returns null
		// otherwise.
		if (customerDBManager.updatePointOfMeasureStatic( pointOfMeasureStaticId, name, description, magnitude, unit, tagId, sortOrder, technique, assetSensorModel,  active, 
		updatedBy, updatedDate)){
			PointOfMeasureStatic pointOfMeasureStatic=getPointOfMeasureStaticById(pointOfMeasureStaticId);
			pointOfMeasureStatic.setName(name);
			pointOfMeasureStatic.setDescription(description);
			pointOfMeasureStatic.setMagnitude(magnitude);
			pointOfMeasureStatic.setUnit(unit);
			pointOfMeasureStatic.setTagId(tagId);
			pointOfMeasureStatic.setSortOrder(sortOrder);
			pointOfMeasureStatic.setTechnique(technique);
			pointOfMeasureStatic.setAssetSensorModel(assetSensorModel);
			pointOfMeasureStatic.setActive(active);
			updatePointOfMeasureStaticToMap(pointOfMeasureStatic);
			return pointOfMeasureStatic.toJson(customerDataContainer.getTypeCalcConstantMap(),customerDataContainer.getAssetSensorModelMap());
		}
		return null;
		
	}

    /**
     * Keeps the customer database and the shared per-customer maps in step. Each change goes to
     * CustomerDBManager first, and the maps are updated only when it reports success.
     */
	
	public void updatePointOfMeasureStaticToMap(PointOfMeasureStatic pointOfMeasureStatic){
		int lockId = pointOfMeasureStatic.getId();
		
		Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
		try{
			((IMap) pointOfMeasureStaticMap).lock(lockId);
			// replace writes only when the id is already a key, so an object that was never put
			// into the map is not added here.
			pointOfMeasureStaticMap.replace(Integer.valueOf(pointOfMeasureStatic.getId()), pointOfMeasureStatic);
		}finally{
			((IMap) pointOfMeasureStaticMap).unlock(lockId);
		}
	}
	
	public String removePointOfMeasureStatic(int pointOfMeasureStaticId, int pointOfMeasureId){
		List<String> auxSQL = new ArrayList<String>();
		PointOfMeasureStatic pomSt = getPointOfMeasureStaticById(pointOfMeasureStaticId);
		
		// A non-null result is a message key explaining why the delete is blocked. The check may
		// also add statements to auxSQL, which are handed to the database remove.
		String constError = canRemoveStaticPoint(pomSt, auxSQL);
		if(constError != null){
			return constError; //verify Constraints on delete
		}
		// The database goes first, and the maps are touched only after it reports success, so a
		// refused delete leaves the parent's id list and the static entry as they were.
		if(customerDBManager.removePointOfMeasureStatic(pointOfMeasureStaticId, auxSQL)){
			Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
			// pointOfMeasureId must be a key in this map; a missing entry gives null here and the
			// next line throws.
			PointOfMeasure pointOfMeasure = pointOfMeasureMap.get(pointOfMeasureId);
			// Changing the fetched object alone does not change the shared entry; the replace
			// below writes the shortened id list back into the map.
			pointOfMeasure.removeStaticPointId(pointOfMeasureStaticId);
			int lockId = pointOfMeasure.getId();
			
			try{
				((IMap) pointOfMeasureMap).lock(lockId);
				pointOfMeasureMap.replace(Integer.valueOf(pointOfMeasure.getId()), pointOfMeasure);
			}finally{
				((IMap) pointOfMeasureMap).unlock(lockId);
			}
			// The parent is rewritten before the static entry is removed, so a reader never finds
			// the parent listing an id whose entry is already gone.
			removePointOfMeasureStaticFromMap(pointOfMeasureStaticId);
			return "Ok";
		}
		return "error.cannotremovepomstatic";
	}

	public JSONObject insertPointOfMeasureDynamic(String name, String description, int technique, int pointOfMeasureId, 
			int sortOrder, int assetSensorModel, String tagId, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude, int spUnit, 
			int spTypeDetection, boolean active, Integer createdBy, Long createdDate){
		
		PointOfMeasureDynamic pointOfMeasureDynamic = insertPointOfMeasureDynamicObj(name, description, technique, pointOfMeasureId, 
				sortOrder, assetSensorModel, tagId, wfMagnitude, wfUnit, wfTypeDetection,  spMagnitude,  spUnit, spTypeDetection, active,
				createdBy, createdDate);
		return pointOfMeasureDynamic.toJson();

	}
	
	public PointOfMeasureDynamic insertPointOfMeasureDynamicObj(String name, String description, int technique,	int pointOfMeasureId, 
			int sortOrder, int assetSensorModel, String tagId, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude, int spUnit, 
			int spTypeDetection, boolean active, Integer createdBy, Long createdDate){
	
		PointOfMeasureDynamic pointOfMeasureDynamic = customerDBManager.insertPointOfMeasureDynamic(name, description, technique, pointOfMeasureId, 
				sortOrder, assetSensorModel, tagId, wfMagnitude, wfUnit, wfTypeDetection, spMagnitude, spUnit, spTypeDetection, active, 
				createdBy, createdDate);

		// A null result from the database insert means nothing was stored, so the maps stay
		// unchanged and null is returned.
		if(pointOfMeasureDynamic != null){
			Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
			PointOfMeasure pointOfMeasure = pointOfMeasureMap.get(pointOfMeasureId);
			
			int lockId = pointOfMeasure.getId();
			pointOfMeasure.addDynamicPointId(pointOfMeasureDynamic.getId());
			try{
				((IMap) pointOfMeasureMap).lock(lockId);
				pointOfMeasureMap.replace(Integer.valueOf(pointOfMeasure.getId()), pointOfMeasure);
			}finally{
				((IMap) pointOfMeasureMap).unlock(lockId);
			}
			// Here the parent is written before the new dynamic entry is put, so for a moment the
			// parent lists an id that the dynamic map does not hold yet.
			lockId = pointOfMeasureDynamic.getId();
			
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			try{
				((IMap) pointOfMeasureDynamicMap).lock(lockId);
				// put, not replace, because the id is new and has no entry to replace.
				pointOfMeasureDynamicMap.put(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			}finally{
				((IMap) pointOfMeasureDynamicMap).unlock(lockId);
			}
			return pointOfMeasureDynamic;
		}
		return null;
	}

	/**
	 * Forwards every field of pomd, using its updatedBy and updatedDate as the audit values.
	 */
	public JSONObject updatePointOfMeasureDynamic(PointOfMeasureDynamic pomd){
		return updatePointOfMeasureDynamic(pomd.getId(), pomd.getName(), pomd.getDescription(), pomd.getTechnique(), pomd.getSortOrder(), 
				pomd.getAssetSensorModel(), pomd.getTagId(), pomd.getWfMagnitude(), pomd.getWfUnit(), pomd.getWfTypeDetection(),  
				pomd.getSpMagnitude(), pomd.getSpUnit(), pomd.getSpTypeDetection(), pomd.isActive(), pomd.getUpdatedBy(), pomd.getUpdatedDate());
	}
	
	public JSONObject updatePointOfMeasureDynamic(int pointOfMeasureDynamicId, String name, String description, int technique, 
			int sortOrder, int assetSensorModel, String tagId, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude, int spUnit, 
			int spTypeDetection, boolean active, Integer updatedBy, Long updatedDate){
		
		if(customerDBManager.updatePointOfMeasureDynamic(pointOfMeasureDynamicId, name, description, technique, sortOrder, assetSensorModel, 
				tagId, wfMagnitude, wfUnit, wfTypeDetection, spMagnitude, spUnit, spTypeDetection, active, updatedBy, updatedDate)){

			// The cached object is edited field by field to match what was just written and then
			// stored back. The entry must already exist, because the lookup result is used without
			// a null check.
			PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
			pointOfMeasureDynamic.setName(name);
			pointOfMeasureDynamic.setDescription(description);
			pointOfMeasureDynamic.setTechnique(technique);
			pointOfMeasureDynamic.setSortOrder(sortOrder);
			pointOfMeasureDynamic.setAssetSensorModel(assetSensorModel);
			pointOfMeasureDynamic.setTagId(tagId);
			pointOfMeasureDynamic.setWfMagnitude(wfMagnitude);
			pointOfMeasureDynamic.setWfUnit(wfUnit);
			pointOfMeasureDynamic.setWfTypeDetection(wfTypeDetection);
			pointOfMeasureDynamic.setSpMagnitude(spMagnitude);
			pointOfMeasureDynamic.setSpUnit(spUnit);
			pointOfMeasureDynamic.setSpTypeDetection(spTypeDetection);
			pointOfMeasureDynamic.setActive(active);
			pointOfMeasureDynamic.setUpdatedBy(updatedBy);
			pointOfMeasureDynamic.setUpdatedDate(updatedDate);
			
			updatePointOfMeasureDynamicToMap(pointOfMeasureDynamic);
			return pointOfMeasureDynamic.toJson(customerDataContainer.getPointOfMeasureDynParamMap(), 
					customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetSensorModelMap(),
					customerDataContainer.getTypeCalcConstantMap());
		}
		// null means the database update failed, and the cache is left unchanged.
		return null;
	}
	
	
	public String removePointOfMeasureDynamic(int pointOfMeasureDynamicId, int pointOfMeasureId){
		List<String> auxSQL = new ArrayList<String>();
		PointOfMeasureDynamic pomDyn = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
		
		String constError = canRemoveDynamicPoint(pomDyn, auxSQL);
		if(constError != null){
			return constError; //verify Constraints on delete
		}
		if(customerDBManager.removePointOfMeasureDynamic(pointOfMeasureDynamicId, auxSQL)){
			Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
			PointOfMeasure pointOfMeasure = pointOfMeasureMap.get(pointOfMeasureId);
			pointOfMeasure.removeDynamicPointId(pointOfMeasureDynamicId);
			int lockId = pointOfMeasure.getId();
			
			try{
				((IMap) pointOfMeasureMap).lock(lockId);
				pointOfMeasureMap.replace(Integer.valueOf(pointOfMeasure.getId()), pointOfMeasure);
			}finally{
				((IMap) pointOfMeasureMap).unlock(lockId);
			}
			removePointOfMeasureDynamicFromMap(pointOfMeasureDynamicId);
			return "Ok";
		}
		return "error.cannotremovepomdynamic";
	}

	public JSONObject insertPointOfMeasureDynParam(String name, String description, int magnitude, int unit, String tagId, 
			int typeDetection, int pointOfMeasureDynamicId, int sortOrder, boolean visible, boolean active, Integer createdBy, Long createdDate){
		
		return insertPointOfMeasureDynParamObj(name, description, magnitude, unit, tagId, 
				typeDetection, pointOfMeasureDynamicId, sortOrder, visible, active, createdBy, createdDate).toJson();

	}
	
	public PointOfMeasureDynParam insertPointOfMeasureDynParamObj(String name, String description, int magnitude, int unit, String tagId, 
			int typeDetection, int pointOfMeasureDynamicId, int sortOrder, boolean visible, boolean active, Integer createdBy, Long createdDate){
		
		PointOfMeasureDynParam pointOfMeasureDynParam = customerDBManager.insertPointOfMeasureDynParam(name, description, magnitude, 
				unit, tagId, typeDetection, pointOfMeasureDynamicId, sortOrder, visible, active, createdBy, createdDate);
		
		if(pointOfMeasureDynParam != null){
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			
			int lockId = pointOfMeasureDynamic.getId();
			pointOfMeasureDynamic.addDynParamId(pointOfMeasureDynParam.getId());
			try{
				((IMap) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(Integer.valueOf(pointOfMeasureDynamic.getId()), pointOfMeasureDynamic);
			}finally{
				((IMap) pointOfMeasureDynamicMap).unlock(lockId);
			}
			lockId = pointOfMeasureDynParam.getId();
			Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
			try{
				((IMap) pointOfMeasureDynParamMap).lock(lockId);
				pointOfMeasureDynParamMap.put(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
			}finally{
				((IMap) pointOfMeasureDynParamMap).unlock(lockId);
			}
			return pointOfMeasureDynParam;
		}
		return null;
	}
	
	public JSONObject updatePointOfMeasureDynParam(PointOfMeasureDynParam pomdp, AppUser appUser){
		return updatePointOfMeasureDynParam(pomdp.getId(), pomdp.getName(), pomdp.getDescription(), pomdp.getMagnitude(), 
				pomdp.getUnit(), pomdp.getTagId(), pomdp.getTypeDetection(), pomdp.getSortOrder(), pomdp.isVisible(), 
				pomdp.isActive(), appUser);
	}
	
	public JSONObject updatePointOfMeasureDynParam(int pointOfMeasureDynParamId, String name, String description, int magnitude, 
			int unit, String tagId, int typeDetection, int sortOrder, boolean visible, boolean active, AppUser appUser){
		
		// The update time comes from the clock and the user from appUser, so any updated values
		// carried by the caller's object are not used.
		if(customerDBManager.updatePointOfMeasureDynParam(pointOfMeasureDynParamId, name, description, magnitude, unit, tagId, 
				typeDetection, sortOrder, visible, active, appUser.getId(), System.currentTimeMillis())){
			
			PointOfMeasureDynParam pointOfMeasureDynParam = getPointOfMeasureDynParamById(pointOfMeasureDynParamId);
			pointOfMeasureDynParam.setName(name);
			pointOfMeasureDynParam.setDescription(description);
			pointOfMeasureDynParam.setMagnitude(magnitude);
			pointOfMeasureDynParam.setUnit(unit);
			pointOfMeasureDynParam.setTagId(tagId);
			pointOfMeasureDynParam.setTypeDetection(typeDetection);
			pointOfMeasureDynParam.setSortOrder(sortOrder);
			pointOfMeasureDynParam.setVisible(visible);
			pointOfMeasureDynParam.setActive(active);

			updatePointOfMeasureDynParamToMap(pointOfMeasureDynParam);
			return pointOfMeasureDynParam.toJson();
		}
		return null;
	}
	
	/**
	 * The map entry is replaced only when the database update succeeds, and null signals failure.
	 */
	public JSONObject updateReadingPointOfMeasureDynParam(ReadingPointOfMeasureDynParam readingPoMDynParam){
		if(customerDBManager.updateReadingPointOfMeasureDynParamActive(readingPoMDynParam)){
			updateReadingPointOfMeasureDynParamToMap(readingPoMDynParam);
			return readingPoMDynParam.toJson();
		}
		return null;
	}
	
	public JSONObject updateReadingAsset(ReadingAsset ra){
		if(customerDBManager.updateReadingAssetActive(ra)){
			updReadingAssetMap(ra);
			return ra.toJson();
		}
		return null;
	}
	
	public JSONObject updateInspectionRouteSurveyAssetReadable(InspectionRouteSurveyAssetReadable irsar){
		if(customerDBManager.updateSurveyAssetReadable(irsar)){
			updateInspectionRouteSurveyAssetReadableMap(irsar);	
			return irsar.toJson();
		}
		return null;
	}
	
	public void updateInspectionRouteSurveyAssetReadableMap(InspectionRouteSurveyAssetReadable irsar){
		int lockId = irsar.getId();
		Map<Integer, InspectionRouteSurveyAssetReadable> map = customerDataContainer.getInspectionRouteSurveyAssetReadableMap();

		try{
			((IMap) map).lock(irsar.getId());
			map.replace(irsar.getId(), irsar);
		}finally{
			((IMap) map).unlock(lockId);
		}
	}
	
	public void updatePointOfMeasureDynParamToMap(PointOfMeasureDynParam pointOfMeasureDynParam){
		int lockId = pointOfMeasureDynParam.getId();
		Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();

		try{
			((IMap) pointOfMeasureDynParamMap).lock(lockId);
			pointOfMeasureDynParamMap.replace(Integer.valueOf(pointOfMeasureDynParam.getId()), pointOfMeasureDynParam);
		}finally{
			((IMap) pointOfMeasureDynParamMap).unlock(lockId);
		}
	}
	
	public void updateReadingPointOfMeasureDynParamToMap(ReadingPointOfMeasureDynParam readingPointOfMeasureDynParam){
		int lockId = readingPointOfMeasureDynParam.getId();
		Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap = 
				customerDataContainer.getReadingPointOfMeasureDynParamMap();
		try{
			((IMap) readingPointOfMeasureDynParamMap).lock(lockId);
			readingPointOfMeasureDynParamMap.replace(Integer.valueOf(readingPointOfMeasureDynParam.getId()), readingPointOfMeasureDynParam);
		}finally{
			((IMap) readingPointOfMeasureDynParamMap).unlock(lockId);
		}
	}

	public String removePointOfMeasureDynParam(int pointOfMeasureDynParamId, int pointOfMeasureDynamicId){
		List<String> auxSQL = new ArrayList<String>();
		PointOfMeasureDynParam dParam = getPointOfMeasureDynParamById(pointOfMeasureDynParamId);
		
		String constError = canRemoveDynParam(dParam, auxSQL);
		if(constError != null){
			return constError; //verify Constraints on delete
		}
		if(customerDBManager.removePointOfMeasureDynParam(pointOfMeasureDynParamId, auxSQL)){
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			pointOfMeasureDynamic.removeDynParamId(pointOfMeasureDynParamId);
			int lockId = pointOfMeasureDynamic.getId();
			
			try{
				((IMap) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(Integer.valueOf(pointOfMeasureDynamic.getId()), pointOfMeasureDynamic);
			}finally{
				((IMap) pointOfMeasureDynamicMap).unlock(lockId);
			}
			
			removePointOfMeasureDynParamFromMap(pointOfMeasureDynParamId);
			return "Ok";
		}
		return "error.cannotremovepomdynamicparam";
	}
	
	/**
	 * Removing an id that is not a key leaves the map unchanged.
	 */
	private void removePointOfMeasureDynParamFromMap(int pointOfMeasureDynParamId){
		int lockId = pointOfMeasureDynParamId;
		Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
		
		try{
			((IMap) pointOfMeasureDynParamMap).lock(lockId);
			pointOfMeasureDynParamMap.remove(Integer.valueOf(pointOfMeasureDynParamId));
		}finally{
			((IMap) pointOfMeasureDynParamMap).unlock(lockId);
		}
	}
	
	public JSONObject insertAssetType (String assetTypeName, int assetClassId){
		AssetType assetType = customerDBManager.insertAssetType(assetTypeName, assetClassId);
		if(assetType != null){
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			// The class is looked up from the type as the database returned it, not from the
			// assetClassId argument.
			AssetClass assetClass = getAssetClassById(assetType.getAssetClassId());
			assetClass.getAssetTypesIdList().add(assetType.getId());
			int lockId = assetClass.getId();
			
			try{
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(Integer.valueOf(assetClass.getId()), assetClass);
			}finally{
				((IMap) assetClassMap).unlock(lockId);
			}
			//Add Asset Type to Map
			lockId = assetType.getId();
			Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();
			try{
				((IMap) assetTypeMap).lock(lockId);
				assetTypeMap.put(assetType.getId(), assetType);
			}finally{
				((IMap) assetTypeMap).unlock(lockId);
			}
			return assetType.toJson();
		}
		return null;
	}
	
	public boolean removeAssetType (int id){
		if (customerDBManager.removeAssetType(id)){
			Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();
			// The type is read from the cache after the database delete and must still be there,
			// because its class id is needed to update the class.
			AssetType assetType = assetTypeMap.get(id);
			
			Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
			AssetClass assetClass = getAssetClassById(assetType.getAssetClassId());
			// remove by value, not by index
			assetClass.getAssetTypesIdList().remove(Integer.valueOf(id));
			int lockId = assetClass.getId();
			
			try{
				((IMap) assetClassMap).lock(lockId);
				assetClassMap.replace(Integer.valueOf(assetClass.getId()), assetClass);
			}finally{
				((IMap) assetClassMap).unlock(lockId);
			}
			
			// id is the type's map key, so the lock and the remove use the same key.
			lockId = id;
			try{
				((IMap) assetTypeMap).lock(lockId);
				assetTypeMap.remove(Integer.valueOf(assetType.getId()));
			}finally{
				((IMap) assetTypeMap).unlock(lockId);
			}
			// true only when the database removed the row; on false both maps are left as they
			// were.
			return true;
		}
		return false;
	}

	//
	// Asset Type Methods
	//


	public JSONObject updateAssetType(int id, String assetTypeName, int assetClassId) throws InvalidArgumentException {
		JSONObject assetTypeJson = null;
		// The database write comes first. If it fails, the cache is untouched and null is
		// returned.
		if (customerDBManager.updateAssetType(id, assetTypeName, assetClassId)) {
			Map<Integer, AssetType> assetTypeMap = customerDataContainer.getAssetTypeMap();
			// The type must already be cached under id. Otherwise get returns null and the next
			// line throws NullPointerException.
			AssetType assetType = assetTypeMap.get(id);
			// Only a real class change moves the type id between the two classes' id lists, so
			// each class keeps listing exactly its own types.
			if (assetClassId != assetType.getAssetClassId()) {
				AssetClass newAssetClass = getAssetClassById(assetClassId);
				// The old class id has to be read here, before setAssetClassId below overwrites it
				// on the type.
				AssetClass oldAssetClass = getAssetClassById(assetType.getAssetClassId());

				Map<Integer, AssetClass> assetClassMap = customerDataContainer.getAssetClassMap();
				newAssetClass.getAssetTypesIdList().add(id);
				// Boxing the id makes this List.remove(Object), which removes the value; a plain
				// int would be taken as an index.
				oldAssetClass.getAssetTypesIdList().remove(Integer.valueOf(id));
				int lockId = assetClassId;
				try {
					((IMap<Integer, AssetClass>) assetClassMap).lock(lockId);
					assetClassMap.replace(newAssetClass.getId(), newAssetClass);
					assetClassMap.replace(oldAssetClass.getId(), oldAssetClass);
				} finally {
					((IMap<Integer, AssetClass>) assetClassMap).unlock(lockId);
				}

				assetType.setAssetClassId(assetClassId);
			}

			try {
				// A name the setter rejects is only logged. The cache then keeps the previous
				// name, and the method still returns JSON.
				assetType.setName(assetTypeName);
			} catch (InvalidArgumentException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}

			// The lock key equals the entry key, so this only excludes other writers of the same
			// asset type.
			int lockId = id;
			try {
				((IMap<Integer, AssetType>) assetTypeMap).lock(lockId);
				// replace writes the changed object back into the map. It stores nothing if the
				// key is absent.
				assetTypeMap.replace(assetType.getId(), assetType);
			} finally {
				((IMap<Integer, AssetType>) assetTypeMap).unlock(lockId);
			}
			assetTypeJson = assetType.toJson();
		}
		return assetTypeJson;
	}


	//
	// Type Frequency Methods
	//

	public JSONObject insertTypeFrequency(String typeFrequencyName) {
		// The database assigns the id and returns the row, which is then cached. Returns null when
		// the insert yields nothing.
		JSONObject jsonObject = null;
		TypeFrequency typeFrequency = customerDBManager.insertTypeFrequency(typeFrequencyName);
		if (typeFrequency != null) {
			Map<Integer, TypeFrequency> typeFrequencyMap = customerDataContainer.getTypeFrequencyMap();
			int lockId = typeFrequency.getId();
			try {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).lock(lockId);
				// put rather than replace, because the database has just issued this id and the
				// map has no entry for it yet.
				typeFrequencyMap.put(typeFrequency.getId(), typeFrequency);
			} finally {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).unlock(lockId);
			}
			jsonObject = typeFrequency.toJson();
		}
		return jsonObject;
	}


	/**
	 * Renames in the database and then in the cache, returning null if the database update fails.
	 * The entry must already be cached.
	 */
	public JSONObject updateTypeFrequency(int id, String typeFrequencyName) {
		JSONObject jsonObject = null;
		if (customerDBManager.updateTypeFrequency(id, typeFrequencyName)) {
			Map<Integer, TypeFrequency> typeFrequencyMap = customerDataContainer.getTypeFrequencyMap();
			TypeFrequency typeFrequency = typeFrequencyMap.get(id);
			typeFrequency.setName(typeFrequencyName);
			int lockId = typeFrequency.getId();
			try {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).lock(lockId);
				typeFrequencyMap.replace(typeFrequency.getId(), typeFrequency);
			} finally {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).unlock(lockId);
			}
			jsonObject = typeFrequency.toJson();
		}
		return jsonObject;
	}


	/**
	 * Returns false with the cache unchanged when the database removal fails. The id must be
	 * cached, or get yields null and the next line throws.
	 */
	public boolean removeTypeFrequency(int id) {
		boolean result = false;
		if (customerDBManager.removeTypeFrequency(id)) {
			Map<Integer, TypeFrequency> typeFrequencyMap = customerDataContainer.getTypeFrequencyMap();
			TypeFrequency typeFrequency = typeFrequencyMap.get(id);
			int lockId = typeFrequency.getId();
			try {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).lock(lockId);
				typeFrequencyMap.remove(typeFrequency.getId());
			} finally {
				((IMap<Integer, TypeFrequency>) typeFrequencyMap).unlock(lockId);
			}
			result = true;
		}
		return result;
	}



	//
	//  Point of Measure Dynamic Frequency Set Methods
	//

	public JSONObject insertPointOfMeasureDynFreqSet(int typeFrequencyId, int bearingRef, int pointOfMeasureDynamicId) {
		// The parent's id list gains the new set id first, and then the set gets its own cache
		// entry. The dynamic point must already be cached.
		JSONObject jsonObject = null;
		PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet = customerDBManager.insertPointOfMeasureDynFreqSet(typeFrequencyId, bearingRef, pointOfMeasureDynamicId);
		if (pointOfMeasureDynFreqSet != null) {
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			int lockId = pointOfMeasureDynamic.getId();
			pointOfMeasureDynamic.getDynFreqSetIdList().add(pointOfMeasureDynFreqSet.getId());

			try{
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			} finally {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
			}

			lockId = pointOfMeasureDynFreqSet.getId();
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();
			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				// put, since the new set id has no cache entry to replace.
				pointOfMeasureDynFreqSetMap.put(pointOfMeasureDynFreqSet.getId(), pointOfMeasureDynFreqSet);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			jsonObject = pointOfMeasureDynFreqSet.toJson();
		}
		return jsonObject;
	}


	/**
	 * The set must be cached. Its type frequency and bearing reference are overwritten and written
	 * back under the set's own lock.
	 */
	public JSONObject updatePointOfMeasureDynFreqSet(int pointOfMeasureDynFreqSetId, int typeFrequencyId, int bearingRef) {
		JSONObject jsonObject = null;
		if (customerDBManager.updatePointOfMeasureDynFreqSet(pointOfMeasureDynFreqSetId, typeFrequencyId, bearingRef)) {
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();
			PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet = pointOfMeasureDynFreqSetMap.get(pointOfMeasureDynFreqSetId);
			pointOfMeasureDynFreqSet.setTypeFrequency(typeFrequencyId);
			pointOfMeasureDynFreqSet.setBearingRef(bearingRef);
			int lockId = pointOfMeasureDynFreqSet.getId();
			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				pointOfMeasureDynFreqSetMap.replace(pointOfMeasureDynFreqSet.getId(), pointOfMeasureDynFreqSet);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			jsonObject = pointOfMeasureDynFreqSet.toJson();
		}
		return jsonObject;
	}


	/**
	 * The database removal is keyed by the set id alone. The dynamic point id only chooses which
	 * cached parent list to edit, so it must be the set's actual parent.
	 */
	public boolean removePointOfMeasureDynFreqSet(int pointOfMeasureDynFreqSetId, int pointOfMeasureDynamicId) {
		boolean result = false;
		if (customerDBManager.removePointOfMeasureDynFreqSet(pointOfMeasureDynFreqSetId)) {
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			// Boxed so the id is removed as a value, not used as a list index. If the id is not in
			// this parent's list, nothing is removed and no error follows.
			pointOfMeasureDynamic.getDynFreqSetIdList().remove(Integer.valueOf(pointOfMeasureDynFreqSetId));

			int lockId = pointOfMeasureDynamic.getId();
			try {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			} finally {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
			}

			lockId = pointOfMeasureDynFreqSetId;
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();

			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				pointOfMeasureDynFreqSetMap.remove(pointOfMeasureDynFreqSetId);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			result = true;
		}
		return result;
	}


	//
	//  PointOfMeasureDynFreqSetDet Methods
	//

	public JSONObject insertPointOfMeasureDynFreqSetDet(int pomDynFreqSetId, String pomDynFreqSetDetName, float pomDynFreqSetDetFrequency, int pomDynFreqSetDetOrders) {
		// Details have no map of their own and live inside their set's entry. Adding one therefore
		// means replacing the whole set entry under the set's lock.
		JSONObject jsonObject = null;
		PointOfMeasureDynFreqSetDet pointOfMeasureDynFreqSetDet = customerDBManager.insertPointOfMeasureDynFreqSetDet(pomDynFreqSetId, pomDynFreqSetDetName, pomDynFreqSetDetFrequency, pomDynFreqSetDetOrders);
		if (pointOfMeasureDynFreqSetDet != null) {
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();
			PointOfMeasureDynFreqSet pomDynFreqSet = pointOfMeasureDynFreqSetMap.get(pomDynFreqSetId);

			int lockId = pomDynFreqSet.getId();
			pomDynFreqSet.getDynFreqSetDetList().put(pointOfMeasureDynFreqSetDet.getId(), pointOfMeasureDynFreqSetDet);

			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				pointOfMeasureDynFreqSetMap.replace(pomDynFreqSet.getId(), pomDynFreqSet);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			jsonObject = pointOfMeasureDynFreqSetDet.toJson();
		}
		return jsonObject;
	}


	/**
	 * The detail is looked up inside the cached set named by pomDynFreqSetId. It must already be
	 * in that set, or get returns null and the setters throw.
	 */
	public JSONObject updatePointOfMeasureDynFreqSetDet(int pointOfMeasureDynFreqSetDetId, int pomDynFreqSetId, String pomDynFreqSetDetName, float pomDynFreqSetDetFrequency, int pomDynFreqSetDetOrders) {
		JSONObject jsonObject = null;
		if (customerDBManager.updatePointOfMeasureDynFreqSetDet(pointOfMeasureDynFreqSetDetId, pomDynFreqSetId, pomDynFreqSetDetName, pomDynFreqSetDetFrequency, pomDynFreqSetDetOrders)) {
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();
			PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet = pointOfMeasureDynFreqSetMap.get(pomDynFreqSetId);
			PointOfMeasureDynFreqSetDet pointOfMeasureDynFreqSetDet = pointOfMeasureDynFreqSet.getDynFreqSetDetList().get(pointOfMeasureDynFreqSetDetId);
			pointOfMeasureDynFreqSetDet.setName(pomDynFreqSetDetName);
			pointOfMeasureDynFreqSetDet.setFrequency(pomDynFreqSetDetFrequency);
			pointOfMeasureDynFreqSetDet.setOrders(pomDynFreqSetDetOrders);

			int lockId = pointOfMeasureDynFreqSet.getId();
			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				pointOfMeasureDynFreqSetMap.replace(pointOfMeasureDynFreqSet.getId(), pointOfMeasureDynFreqSet);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			jsonObject = pointOfMeasureDynFreqSetDet.toJson();
		}

		return jsonObject;
	}


	/**
	 * Returns false and leaves the cache as is when the database removal fails. The set must be
	 * cached.
	 */
	public boolean removePointOfMeasureDynFreqSetDet(int pomDynFreqSetDetId, int pomDynFreqSetId) {
		boolean result = false;
		if (customerDBManager.removePointOfMeasureDynFreqSetDet(pomDynFreqSetDetId)) {
			Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap = customerDataContainer.getPointOfMeasureDynFreqSetMap();
			PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet = pointOfMeasureDynFreqSetMap.get(pomDynFreqSetId);
			// Despite its name this is a map keyed by detail id, so the int boxes to a key here
			// rather than an index.
			pointOfMeasureDynFreqSet.getDynFreqSetDetList().remove(pomDynFreqSetDetId);

			int lockId = pointOfMeasureDynFreqSet.getId();
			try {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).lock(lockId);
				pointOfMeasureDynFreqSetMap.replace(pointOfMeasureDynFreqSet.getId(), pointOfMeasureDynFreqSet);
			} finally {
				((IMap<Integer, PointOfMeasureDynFreqSet>) pointOfMeasureDynFreqSetMap).unlock(lockId);
			}

			result = true;
		}

		return result;

	}


	//
	//  Methods that deal with Calculation Constants for a Point of Measure
	//

	public JSONObject insertPointOfMeasureDynamicCalcConstant(int pointOfMeasureDynamicId, String pomDynCCName, int typeCalcConstantId, float pomDynCCValue, String pomDynCCValueText) {
		// JSON wrapper around insertPointOfMeasureDynamicCalcConstantObj. A null result means the
		// database insert returned nothing.
		JSONObject jsonObject = null;
		PointOfMeasureDynamicCalcConstant pomDynCalcConstant = insertPointOfMeasureDynamicCalcConstantObj(pointOfMeasureDynamicId,pomDynCCName,typeCalcConstantId,pomDynCCValue,pomDynCCValueText);
		if (pomDynCalcConstant != null) {
			jsonObject = pomDynCalcConstant.toJson();
		}
		return jsonObject;
	}


	/**
	 * Constants live inside their dynamic point's entry, so the point is replaced after the
	 * constant is added. Returns the new constant, or null with no cache change when the insert
	 * fails.
	 */
	public PointOfMeasureDynamicCalcConstant insertPointOfMeasureDynamicCalcConstantObj(int pointOfMeasureDynamicId, String pomDynCCName, int typeCalcConstantId, float pomDynCCValue, String pomDynCCValueText) {
		PointOfMeasureDynamicCalcConstant pomDynCalcConstant = customerDBManager.insertPointOfMeasureDynamicCalcConstant(pointOfMeasureDynamicId, pomDynCCName, typeCalcConstantId, pomDynCCValue, pomDynCCValueText);
		if (pomDynCalcConstant != null) {
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);

			pointOfMeasureDynamic.getPointOfMeasureDynamicCalcConstantList().put(pomDynCalcConstant.getId(), pomDynCalcConstant);

			int lockId = pointOfMeasureDynamic.getId();
			try {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			} finally {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
			}
		}
		return pomDynCalcConstant;
	}



	/**
	 * pointOfMeasureDynamicId is not sent to the database. It only locates the cached point
	 * holding the constant, and the constant must already be in that point's map.
	 */
	public JSONObject updatePointOfMeasureDynamicCalcConstant(int pomDynCCId, int pointOfMeasureDynamicId, String pomDynCCName, int typeCalcConstantId, float pomDynCCValue, String pomDynCCValueText) {
		JSONObject jsonObject = null;
		if (customerDBManager.updatePointOfMeasureDynamicCalcConstant(pomDynCCId, pomDynCCName, typeCalcConstantId, pomDynCCValue, pomDynCCValueText)) {

			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			PointOfMeasureDynamicCalcConstant pomDynCalcConstant = (PointOfMeasureDynamicCalcConstant) pointOfMeasureDynamic.getPointOfMeasureDynamicCalcConstantList().get(pomDynCCId);
			pomDynCalcConstant.setName(pomDynCCName);
			pomDynCalcConstant.setTypeCalcConstant(typeCalcConstantId);
			pomDynCalcConstant.setValue(pomDynCCValue);
			pomDynCalcConstant.setValueText(pomDynCCValueText);

			int lockId = pointOfMeasureDynamic.getId();
			try {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			} finally {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
			}

			jsonObject = pomDynCalcConstant.toJson();
		}
		return jsonObject;
	}


	/**
	 * Removes the constant from the database by its id alone, then from the map inside the given
	 * cached point. Returns false with no cache change when the database removal fails.
	 */
	public boolean removePointOfMeasureDynamicCalcConstant(int pomDynCCId, int pointOfMeasureDynamicId) {
		boolean result = false;
		if (customerDBManager.removePointOfMeasureDynamicCalcConstant(pomDynCCId)) {
			Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
			PointOfMeasureDynamic pointOfMeasureDynamic = pointOfMeasureDynamicMap.get(pointOfMeasureDynamicId);
			// Constants are held in a map keyed by constant id; removing an absent id leaves the
			// map unchanged.
			pointOfMeasureDynamic.getPointOfMeasureDynamicCalcConstantList().remove(pomDynCCId);

			int lockId = pointOfMeasureDynamic.getId();
			try {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).lock(lockId);
				pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
			} finally {
				((IMap<Integer, PointOfMeasureDynamic>) pointOfMeasureDynamicMap).unlock(lockId);
			}

			result = true;
		}

		return result;
	}


	//
	// Methods that deal with Point of Measure Static Calculation Constants
	//

	public JSONObject insertPointOfMeasureStaticCalcConstant(int pointOfMeasureStaticId, String pomStatCCName, int typeCalcConstantId, float pomStatCCValue, String pomStatCCValueText) {
		// JSON wrapper around insertPointOfMeasureStaticCalcConstantObj, returning null when the
		// insert fails.
		JSONObject jsonObject = null;
		PointOfMeasureStaticCalcConstant pomStatCalcConstant = insertPointOfMeasureStaticCalcConstantObj(pointOfMeasureStaticId, pomStatCCName, typeCalcConstantId, pomStatCCValue, pomStatCCValueText);
		if (pomStatCalcConstant != null) {
			jsonObject = pomStatCalcConstant.toJson();
		}
		return jsonObject;
	}


	/**
	 * The static constant is stored inside its static point's entry, so that point is replaced
	 * under its lock. The point must already be cached.
	 */
	public PointOfMeasureStaticCalcConstant insertPointOfMeasureStaticCalcConstantObj(int pointOfMeasureStaticId, String pomStatCCName, int typeCalcConstantId, float pomStatCCValue, String pomStatCCValueText) {
		PointOfMeasureStaticCalcConstant pomStatCalcConstant = customerDBManager.insertPointOfMeasureStaticCalcConstant(pointOfMeasureStaticId, pomStatCCName, typeCalcConstantId, pomStatCCValue, pomStatCCValueText);
		if (pomStatCalcConstant != null) {
			Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
			PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);

			pointOfMeasureStatic.getPointOfMeasureStaticCalcConstantList().put(pomStatCalcConstant.getId(), pomStatCalcConstant);

			int lockId = pointOfMeasureStatic.getId();
			try {
				((IMap<Integer, PointOfMeasureStatic>) pointOfMeasureStaticMap).lock(lockId);
				pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
			} finally {
				((IMap<Integer, PointOfMeasureStatic>) pointOfMeasureStaticMap).unlock(lockId);
			}
		}
		return pomStatCalcConstant;
	}

    /**
     * Keeps customer items in the shared maps of customerDataContainer in line with the database. Each
     * change goes to customerDBManager first, and the maps are touched only when that call reports
     * success. Each map write is done while holding the lock on the entry's key.
     */

    public JSONObject updatePointOfMeasureStaticCalcConstant(int pomStatCCId, int pointOfMeasureStaticId, String pomStatCCName, int typeCalcConstantId, float pomStatCCValue, String pomStatCCValueText) {
        if (customerDBManager.updatePointOfMeasureStaticCalcConstant(pomStatCCId, pomStatCCName, typeCalcConstantId, pomStatCCValue, pomStatCCValueText)) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            PointOfMeasureStaticCalcConstant pomStatCalcConstant = (PointOfMeasureStaticCalcConstant) pointOfMeasureStatic.getPointOfMeasureStaticCalcConstantList().get(pomStatCCId);
            pomStatCalcConstant.setName(pomStatCCName);
            pomStatCalcConstant.setTypeCalcConstant(typeCalcConstantId);
            pomStatCalcConstant.setValue(pomStatCCValue);
            pomStatCalcConstant.setValueText(pomStatCCValueText);
            // Changes made on the fetched object reach the shared map only through the replace
            // below. replace writes nothing if the key is missing.
            int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
            return pomStatCalcConstant.toJson();
        }
        return null;
    }

    public boolean removePointOfMeasureStaticCalcConstant(int pomStatCCId, int pointOfMeasureStaticId) {
        if (customerDBManager.removePointOfMeasureStaticCalcConstant(pomStatCCId)) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            // Boxing the id selects the remove(Object) overload, so the id is matched as a key or
            // element and never taken as a position.
            pointOfMeasureStatic.getPointOfMeasureStaticCalcConstantList().remove(Integer.valueOf(pomStatCCId));
            int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
            return true;
        }
        return false;
    }

    public JSONObject insertTypeCalcConstant(String typeCalcConstantName, String typeCalcConstantTagId) {
        TypeCalcConstant typeCalcConstant = customerDBManager.insertTypeCalcConstant(typeCalcConstantName, typeCalcConstantTagId);
        if (typeCalcConstant != null) {
            Map<Integer, TypeCalcConstant> typeCalcConstantMap = customerDataContainer.getTypeCalcConstantMap();
            int lockId = typeCalcConstant.getId();
            try {
                ((IMap) typeCalcConstantMap).lock(lockId);
                // put, not replace, because the id is new to the map.
                typeCalcConstantMap.put(typeCalcConstant.getId(), typeCalcConstant);
            } finally {
                ((IMap) typeCalcConstantMap).unlock(lockId);
            }
            return typeCalcConstant.toJson();
        }
        return null;
    }

    public JSONObject updateTypeCalcConstant(int id, String typeCalcConstantName, String typeCalcConstantTagId) {
        if (customerDBManager.updateTypeCalcConstant(id, typeCalcConstantName, typeCalcConstantTagId)) {
            Map<Integer, TypeCalcConstant> typeCalcConstantMap = customerDataContainer.getTypeCalcConstantMap();
            // The constant is expected to be cached already under id.
            TypeCalcConstant typeCalcConstant = typeCalcConstantMap.get(id);
            typeCalcConstant.setName(typeCalcConstantName);
            typeCalcConstant.setTagId(typeCalcConstantTagId);
            int lockId = typeCalcConstant.getId();
            try {
                ((IMap) typeCalcConstantMap).lock(lockId);
                typeCalcConstantMap.replace(typeCalcConstant.getId(), typeCalcConstant);
            } finally {
                ((IMap) typeCalcConstantMap).unlock(lockId);
            }
            return typeCalcConstant.toJson();
        }
        return null;
    }

    public boolean removeTypeCalcConstant(int id) {
        if (customerDBManager.removeTypeCalcConstant(id)) {
            Map<Integer, TypeCalcConstant> typeCalcConstantMap = customerDataContainer.getTypeCalcConstantMap();
            TypeCalcConstant typeCalcConstant = typeCalcConstantMap.get(id);
            int lockId = typeCalcConstant.getId();
            try {
                ((IMap) typeCalcConstantMap).lock(lockId);
                typeCalcConstantMap.remove(typeCalcConstant.getId());
            } finally {
                ((IMap) typeCalcConstantMap).unlock(lockId);
            }
            return true;
        }
        return false;
    }

    public JSONObject insertLocation(String name, String description, int sortOrder, int parent, int plantId, String tagId, boolean active, Integer createdBy, Long createdDate) {
        Location location = insertLocationObj(name, description, sortOrder, parent, plantId, tagId, active, createdBy, createdDate);
        return location.toJson(getPlantManager().getMap(), customerDataContainer.getLocationMap());
    }

    /**
     * Returns the stored location. When the database insert returns null, this returns null and no
     * map is changed.
     */
    public Location insertLocationObj(String name, String description, int sortOrder, int parent, int plantId, String tagId, boolean active, Integer createdBy, Long createdDate) {
        Location location = customerDBManager.insertLocation(name, description, sortOrder, parent, plantId, tagId, active, createdBy, createdDate);
        if (location != null) {
            Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
            // Parent 0 marks a first level location. It hangs off its plant instead of a parent's
            // child set. Otherwise the parent must already be in locationMap.
            if (location.getParent() != 0) {
                Location parentLocation = locationMap.get(location.getParent());
                int lockId = parentLocation.getId();
                parentLocation.addChildNode(location.getId());
                try {
                    ((IMap) locationMap).lock(lockId);
                    locationMap.replace(parentLocation.getId(), parentLocation);
                } finally {
                    ((IMap) locationMap).unlock(lockId);
                }
            } else {
                // Is a New "first level" location...
                getPlantManager().addLocation(plantId, location);
            }
            // The new location is stored after its parent or plant link is in place.
            int lockId = location.getId();
            try {
                ((IMap) locationMap).lock(lockId);
                locationMap.put(location.getId(), location);
            } finally {
                ((IMap) locationMap).unlock(lockId);
            }
            return location;
        }
        return null;
    }

    public JSONObject updateLocation(Location l) {
        return this.updateLocation(l.getId(), l.getName(), l.getDescription(), l.getSortOrder(), l.getParent(), l.getPlantId(), l.getTagId(), l.isActive(), l.getUpdatedBy(), l.getUpdatedDate());
    }

    public JSONObject updateLocation(int locationId, String name, String description, int sortOrderParam, int parentId, int plantId, String tagId, boolean active, Integer updatedBy, Long updatedDate) {
        int sortOrder = sortOrderParam;
        // A sort order of 0 means none was given. The next one is then computed within the plant
        // when plantId is set, otherwise among the children of parentId.
        if (sortOrder == 0) {
            if (plantId != 0) {
                sortOrder = customerDBManager.calcNewSortOrderForLocationInPlant(plantId);
            } else {
                sortOrder = customerDBManager.calcNewSortOrderForLocation(parentId);
            }
        }
        if (customerDBManager.updateLocation(locationId, name, description, sortOrder, parentId, plantId, tagId, active, updatedBy, updatedDate)) {
            Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
            Location location = locationMap.get(locationId);
            int lockId = 0;
            // The plant and parent checks read the cached location before the setters below run,
            // so they compare the old values with the new ones. Moving the setters above these
            // blocks would hide both changes.
            if (location.getPlantId() != plantId) {
                if (location.getPlantId() != 0) {
                    getPlantManager().removeLocation(location);
                }
                if (plantId != 0) {
                    getPlantManager().addLocation(plantId, location);
                }
            }
            // A parent change edits both sides: the id leaves the old parent's child set and joins
            // the new one's. Each parent is written back under its own lock.
            if (location.getParent() != parentId) {
                if (location.getParent() != 0) {
                    Location oldParentLocation = locationMap.get(location.getParent());
                    oldParentLocation.removeChildNode(locationId);
                    lockId = oldParentLocation.getId();
                    try {
                        ((IMap) locationMap).lock(lockId);
                        locationMap.replace(oldParentLocation.getId(), oldParentLocation);
                    } finally {
                        ((IMap) locationMap).unlock(lockId);
                    }
                }
                if (parentId != 0) {
                    Location newParentLocation = locationMap.get(parentId);
                    newParentLocation.addChildNode(locationId);
                    lockId = newParentLocation.getId();
                    try {
                        ((IMap) locationMap).lock(lockId);
                        locationMap.replace(newParentLocation.getId(), newParentLocation);
                    } finally {
                        ((IMap) locationMap).unlock(lockId);
                    }
                }
            }
            location.setName(name);
            location.setDescription(description);
            location.setSortOrder(sortOrder);
            location.setParent(parentId);
            location.setPlantId(plantId);
            location.setTagId(tagId);
            location.setActive(active);
            location.setUpdatedBy(updatedBy);
            location.setUpdatedDate(updatedDate);
            // Commits the setters above to the shared map.
            updateLocationToMap(location);
            return location.toJson(getPlantManager().getMap(), customerDataContainer.getLocationMap());
        }
        return null;
    }

    /**
     * Writes a changed location back. A location that is not already in the map is not added.
     */
    public void updateLocationToMap(Location location) {
        Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
        int lockId = location.getId();
        try {
            ((IMap) locationMap).lock(lockId);
            locationMap.replace(location.getId(), location);
        } finally {
            ((IMap) locationMap).unlock(lockId);
        }

    }

    /**
     * Removal runs in two phases. canRemoveLocation walks the whole subtree and only builds
     * statements; the database and the maps change only if it returns null. Returns "Ok" or an
     * error key.
     */
    public String removeLocation(int locationId) {
        Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
        Location location = locationMap.get(locationId);
        List<String> auxSQL = new ArrayList<>();
        String constError = canRemoveLocation(location, auxSQL);
        if (constError != null) {
            return constError;
        } else {
            if (customerDBManager.removeLocation(locationId, auxSQL)) {
                removeLocationFromMap(location);
                return "Ok";
            } else {
                return "error.cannotremovelocation";
            }
        }
    }

    // Collects the cascading delete statements in auxSQL; returns an error key when something blocks the removal
    public String canRemoveLocation(Location location, List<String> auxSQL) {
        // Depth first: each child's dependent deletes are collected before its own row delete, so
        // rows that point at a location come earlier in auxSQL. The location passed in from
        // removeLocation gets no row delete here.
        for (int childId : location.getChildren()) {
            Location child = getLocationById(childId);
            String ret = canRemoveLocation(child, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM location where id = " + child.getId() + ";");
        }
        // For each asset the link rows go before the assetreadable row, and that row goes before
        // the asset row.
        for (int assetId : location.getAssetIdList()) {
            AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
            String ret = canRemoveAssetReadable(assetReadable, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM asset2assetgroup WHERE asset = " + assetReadable.getAssetId() + ";");
            auxSQL.add("DELETE FROM inspectionroutesurveyassetreadable where assetreadable = " + assetReadable.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM inspectionrouteassetreadable where assetreadable = " + assetReadable.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM assetreadable where id = " + assetReadable.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM asset where id = " + assetReadable.getAssetId() + ";");
        }
        // Workspace ids are read from the database while the link rows still exist. For each id
        // the widget delete is added before the workspace delete, after the link delete.
        List<Integer> wsIds = customerDBManager.getLocationWorkSpacesIdList(location.getId());
        auxSQL.add("delete from user2locationworkspace where location = " + location.getId() + ";");
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        return null;
    }

    /**
     * removeLocation calls this only after the database delete succeeded. Children and assets are
     * cleared first, then the plant and parent links, then the entry itself.
     */
    public void removeLocationFromMap(Location location) {
        for (int childId : location.getChildren()) {
            Location child = getLocationById(childId);
            removeLocationFromMap(child);
        }
        for (int assetId : location.getAssetIdList()) {
            AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
            removeAssetReadableFromMap(assetReadable);
        }
        int lockId = 0;
        if (location.getPlantId() != 0) {
            getPlantManager().removeLocation(location);
        }
        Map<Integer, Location> locationMap = customerDataContainer.getLocationMap();
        if (location.getParent() != 0) {
            Location oldParentLocation = locationMap.get(location.getParent());
            oldParentLocation.removeChildNode(location.getId());
            lockId = oldParentLocation.getId();
            try {
                ((IMap) locationMap).lock(lockId);
                locationMap.replace(oldParentLocation.getId(), oldParentLocation);
            } finally {
                ((IMap) locationMap).unlock(lockId);
            }
        }
        // Remove node from the map
        lockId = location.getId();
        try {
            ((IMap) locationMap).lock(lockId);
            locationMap.remove(location.getId());
        } finally {
            ((IMap) locationMap).unlock(lockId);
        }
    }


    /**
     * Components and points of measure are cleared before the asset itself. Both map removals
     * below run under the assetReadableMap lock on the asset id.
     */
    private void removeAssetReadableFromMap(AssetReadable assetReadable) {
        for (int componentId : assetReadable.getComponentIdList()) {
            AssetReadable component = getAssetReadableByAssetId(componentId);
            removeAssetReadableFromMap(component);
        }
        for (int pomId : assetReadable.getPointsOfMeasureIdList()) {
            PointOfMeasure pom = getPointOfMeasureById(pomId);
            removePointOfMeasureFromMap(pom.getId(), assetReadable.getAssetId());
        }
        Map<Integer, Integer> assetReadableid2AssetIdMap = customerDataContainer.getAssetReadableId2AssetIdMap();
        Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
        int lockId = assetReadable.getAssetId();
        try {
            ((IMap) assetReadableMap).lock(lockId);
            assetReadableid2AssetIdMap.remove(assetReadable.getAssetReadableId());
            assetReadableMap.remove(assetReadable.getAssetId());
        } finally {
            ((IMap) assetReadableMap).unlock(lockId);
        }
    }

    /**
     * Builds deletes for components and points of measure. The rows of the asset passed in are
     * added by the caller, in the same way this method adds them for each component.
     */
    private String canRemoveAssetReadable(AssetReadable assetReadable, List<String> auxSQL) {
        for (int componentId : assetReadable.getComponentIdList()) {
            AssetReadable component = getAssetReadableByAssetId(componentId);
            String ret = canRemoveAssetReadable(component, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM asset2assetgroup WHERE asset = " + component.getAssetId() + ";");
            auxSQL.add("DELETE FROM inspectionroutesurveyassetreadable where assetreadable = " + component.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM inspectionrouteassetreadable where assetreadable = " + component.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM assetreadable where id = " + component.getAssetReadableId() + ";");
            auxSQL.add("DELETE FROM asset where id = " + component.getAssetId() + ";");
        }

        for (int pomId : assetReadable.getPointsOfMeasureIdList()) {
            PointOfMeasure pom = getPointOfMeasureById(pomId);
            String ret = canRemovePoM(pom, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM pointofmeasure where id = " + pom.getId() + ";");
        }
        List<Integer> wsIds = customerDBManager.getAssetreadableWorkSpacesIdList(assetReadable.getAssetReadableId());
        auxSQL.add("delete from user2assetreadableworkspace where assetreadable = " + assetReadable.getAssetReadableId() + ";");
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        return null;
    }

    private String canRemovePoM(PointOfMeasure pom, List<String> auxSQL) {
        for (int spId : pom.getStaticPointsIdList()) {
            PointOfMeasureStatic pomSt = getPointOfMeasureStaticById(spId);
            String ret = canRemoveStaticPoint(pomSt, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM pointofmeasurestatic where id = " + pomSt.getId() + ";");
        }
        for (int dpId : pom.getDynamicPointsIdList()) {
            PointOfMeasureDynamic dp = getPointOfMeasureDynamicById(dpId);
            String ret = canRemoveDynamicPoint(dp, auxSQL);
            if (ret != null) {
                return ret;
            }
            // Constant list rows are deleted before the dynamic point row they name.
            auxSQL.add("DELETE FROM pointofmeasuredyncalcconstantlist where pointofmeasuredynamic = " + dp.getId() + ";");
            auxSQL.add("DELETE FROM pointofmeasuredynamic where id = " + dp.getId() + ";");
        }
        List<Integer> wsIds = customerDBManager.getPointOfMeasureWorkSpacesIdList(pom.getId());
        auxSQL.add("delete from user2pointofmeasureworkspace where pointofmeasure = " + pom.getId() + ";");
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        return null;
    }

    private String canRemoveDynamicPoint(PointOfMeasureDynamic dp, List<String> auxSQL) {
        for (int dParamId : dp.getDynParamIdList()) {
            PointOfMeasureDynParam dParam = getPointOfMeasureDynParamById(dParamId);
            String ret = canRemoveDynParam(dParam, auxSQL);
            if (ret != null) {
                return ret;
            }
            auxSQL.add("DELETE FROM pointofmeasuredyncalcconstantlist where pointofmeasuredynamic = " + dp.getId() + ";");
        }
        List<Integer> wsIds = customerDBManager.getPointOfMeasureDynamicWorkSpacesIdList(dp.getId());
        auxSQL.add("delete from user2pointofmeasuredynamicworkspace where pointofmeasuredynamic = " + dp.getId() + ";");
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        return null;
    }

    private String canRemoveDynParam(PointOfMeasureDynParam dParam, List<String> auxSQL) {
        // A reading on any dynamic parameter in the subtree blocks the whole location removal, and
        // the caller drops the statements gathered so far. Example: a parameter named Temp with id
        // 12 gives "error.cannotremovepomdynparamhasreadings|Temp(12)".
        if (dParam.getReadingPointOfMeasureDynParamIdList().size() > 0) {
            return "error.cannotremovepomdynparamhasreadings|" + dParam.getName() + "(" + dParam.getId() + ")";
        }
        // Alarm and workspace rows come first, and the parameter row is the last statement added.
        auxSQL.add("DELETE FROM alarmdynparamabsolute where pointofmeasuredynparam = " + dParam.getId() + ";");
        auxSQL.add("DELETE FROM alarmdynparamrelative where pointofmeasuredynparam = " + dParam.getId() + ";");
        auxSQL.add("DELETE FROM alarmdynparamsafe  where pointofmeasuredynparam = " + dParam.getId() + ";");
        List<Integer> wsIds = customerDBManager.getPointOfMeasureDynParamWorkSpacesIdList(dParam.getId());
        auxSQL.add("delete from user2pointofmeasuredynparamworkspace where pointofmeasuredynparam = " + dParam.getId() + ";");
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        auxSQL.add("DELETE FROM pointofmeasuredynparam where id = " + dParam.getId() + ";");
        return null;
    }

    /**
     * Per-customer access to the cached data in customerDataContainer and the database through
     * customerDBManager. Lookups read the container maps; changes go to the database first, then to
     * the cache.
     */

    /**
     * Returns null when the point can be removed, otherwise an error key followed by "|name(id)".
     * The DELETE statements are only collected in auxSQL here; they do not run in this method.
     * Nothing is added when the point has readings.
     */
    private String canRemoveStaticPoint(PointOfMeasureStatic pomSt,
            List<String> auxSQL) {
        if (pomSt.getReadingPointOfMeasureStaticIdList().size() > 0) {
            return ("error.cannotremovepomsthasreadings|"
                    + pomSt.getName() + "(" + pomSt.getId() + ")");
        }
        // Rows that refer to the static point are queued before anything else, alarm definitions
        // included.
        auxSQL.add("DELETE FROM pointofmeasurestatcalcconstantlist where pointofmeasurestatic = " + pomSt.getId() + ";");
        //Remove General Static Point Definition
        auxSQL.add("DELETE FROM alarmstaticpointabsolute WHERE pointofmeasurestatic =  " + pomSt.getId() + ";");
        auxSQL.add("DELETE FROM alarmstaticpointrelative WHERE pointofmeasurestatic =  " + pomSt.getId() + ";");
        auxSQL.add("DELETE FROM alarmstaticpointsafe WHERE pointofmeasurestatic =  " + pomSt.getId() + ";");
        //Remove Workspaces relation
        List<Integer> wsIds = this.customerDBManager.getPointOfMeasureStaticWorkSpacesIdList(pomSt.getId());
        auxSQL.add("delete from user2pointofmeasurestaticworkspace where pointofmeasurestatic = " + pomSt.getId() + ";");
        // Widgets are queued before their workspace so no widget row is left pointing at a removed
        // workspace.
        for (Integer wsId : wsIds) {
            auxSQL.add("delete from userworkspacewidget where userworkspace = " + wsId + ";");
            auxSQL.add("delete from userworkspace where id = " + wsId + ";");
        }
        return null;
    }

    /**
     * Returns an empty array rather than null when no asset matches, so callers can always
     * serialise the result.
     */
    public JSONArray getPointOfMeasureListByAssetId(int assetId) {
        AssetReadable ar = getAssetReadableByAssetId(assetId);
        if (ar != null) {
            return ar.getPointsOfMeasure(this.customerDataContainer.getPointOfMeasureMap(),
                    this.customerDataContainer.getPointOfMeasureStaticMap(),
                    this.customerDataContainer.getPointOfMeasureDynamicMap(),
                    this.customerDataContainer.getPointOfMeasureDynParamMap(),
                    this.customerDataContainer.getPointOfMeasureDynFreqSetMap(),
                    this.customerDataContainer.getAssetSensorModelMap(),
                    this.customerDataContainer.getTypeCalcConstantMap());
        } else {
            return (new JSONArray());
        }
    }

    public JSONArray getPointOfMeasureStaticListByPointOfMeasureId(int pointOfMeasureId) {
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
        if (pointOfMeasure != null) {
            return pointOfMeasure.getPointsOfMeasureStatic(this.customerDataContainer.getPointOfMeasureStaticMap(),
                    this.customerDataContainer.getTypeCalcConstantMap(),this.customerDataContainer.getAssetSensorModelMap());
        } else {
            return (new JSONArray());
        }
    }

    public JSONArray getPointOfMeasureDynamicListByPointOfMeasureId(int pointOfMeasureId) {
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
        if (pointOfMeasure != null) {
            return pointOfMeasure.getPointsOfMeasureDynamic(this.customerDataContainer.getPointOfMeasureDynamicMap(),
                    this.customerDataContainer.getPointOfMeasureDynParamMap(),
                    this.customerDataContainer.getPointOfMeasureDynFreqSetMap(),
                    this.customerDataContainer.getAssetSensorModelMap(),
                    this.customerDataContainer.getTypeCalcConstantMap());
        } else {
            return (new JSONArray());
        }
    }

    public JSONArray getPointOfMeasureDynParamListByPointOfMeasureDynamicId(int pointOfMeasureDynamicId) {
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
        if (pointOfMeasureDynamic != null) {
            return pointOfMeasureDynamic.getPointOfMeasureDynParam(pointOfMeasureDynamic.getDynParamIdList(), this.customerDataContainer.getPointOfMeasureDynParamMap());
        } else {
            return (new JSONArray());
        }
    }

    public JSONArray getPointOfMeasureDynFreqSetListByPointOfMeasureDynamicId(int pointOfMeasureDynamicId) {
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
        return (pointOfMeasureDynamic.getDynFreqSetIdList(pointOfMeasureDynamic.getDynFreqSetIdList(), this.customerDataContainer.getPointOfMeasureDynFreqSetMap()));
    }

    public JSONArray getPointOfMeasureDynFreqSetDetListByPointOfMeasureDynFreqSetId(int pointOfMeasureDynFreqSetId) {
        PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet = getPointOfMeasureDynFreqSetById(pointOfMeasureDynFreqSetId);
        return (pointOfMeasureDynFreqSet.getDynFreqSetDetListJSon());
    }

    public JSONArray getPointOfMeasureDynamicCalcConstantListByPointOfMeasureDynamicId(int pointOfMeasureDynamicId) {
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
        if (pointOfMeasureDynamic != null) {
            return (pointOfMeasureDynamic.getPointOfMeasureDynamicCalcConstantListJSon(this.customerDataContainer.getTypeCalcConstantMap()));
        } else {
            return (new JSONArray());
        }
    }

    public JSONArray getPointOfMeasureStaticCalcConstantListByPointOfMeasureStaticId(int pointOfMeasureStaticId) {
        PointOfMeasureStatic pointOfMeasureStatic = getPointOfMeasureStaticById(pointOfMeasureStaticId);
        if (pointOfMeasureStatic != null) {
            return (pointOfMeasureStatic.getPointOfMeasureStaticCalcConstantListJSon(this.customerDataContainer.getTypeCalcConstantMap()));
        } else {
            return (new JSONArray());
        }
    }

    /**
     * A linear scan over all sensor models. The first one with this hard id is returned, or null
     * if none has it.
     */
    public AssetSensorModel getAssetSensorModelByHardId(int assetSensorModelHardId) {
        for (AssetSensorModel am : this.customerDataContainer.getAssetSensorModelMap().values()) {
            if (am.getHardId() == assetSensorModelHardId) {
                return am;
            }
        }
        return null;
    }

    /**
     * The first point whose tag equals the given one wins, and null is returned if none does. An
     * entry that throws while its tag is read is logged and skipped, so one bad entry does not end
     * the search. A null tag argument never matches.
     */
    public PointOfMeasureStatic getPointOfMeasureStaticByTagId(Set<Integer> staticPointsIdList,
            String pointOfMeasureStaticTagId) {
        for (Integer staticPointId : staticPointsIdList) {
            PointOfMeasureStatic pomStatic = getPointOfMeasureStaticById(staticPointId.intValue());
            try {
                if (pomStatic.getTagId().equals(pointOfMeasureStaticTagId)) {
                    return pomStatic;
                }
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
        }
        return null;
    }

    /**
     * Matching ignores case and returns the spelling written here. For example, "rms velocity"
     * gives "RMS Velocity". Names not listed come back unchanged. parameterName must not be null.
     */
    public String getParameterNameFormat(String parameterName) {
        String pNameU = parameterName.toUpperCase();

        if (pNameU.equals("RMS".toUpperCase())) {
            return "RMS";
        }
        if (pNameU.equals("Peak".toUpperCase())) {
            return "Peak";
        }
        if (pNameU.equals("Max RMS".toUpperCase())) {
            return "Max RMS";
        }
        if (pNameU.equals("Sensivity".toUpperCase())) {
            return "Sensivity";
        }
        if (pNameU.equals("Filter".toUpperCase())) {
            return "Filter";
        }
        if (pNameU.equals("Resonant".toUpperCase())) {
            return "Resonant";
        }
        if (pNameU.equals("Samplerate".toUpperCase())) {
            return "Samplerate";
        }
        if (pNameU.equals("RMS Velocity".toUpperCase())) {
            return "RMS Velocity";
        }
        if (pNameU.equals("RMS acc".toUpperCase())) {
            return "RMS acc";
        }
        if (pNameU.equals("Peak acc".toUpperCase())) {
            return "Peak acc";
        }
        if (pNameU.equals("Crest Factor".toUpperCase())) {
            return "Crest Factor";
        }
        if (pNameU.equals("Volume".toUpperCase())) {
            return "Volume";
        }
        return parameterName;
    }

    /**
     * Reuses the reading point of measure already linked to this point only when the given dynamic
     * or static child is not yet in it. In every other case a new one is appended: no existing
     * entry, child already present, or neither child given.
     */
    public ReadingPointOfMeasure prepareReadingPointOfMeasure(AssetReadable assetReadable, ReadingAsset readingAsset, PointOfMeasure pointOfMeasure, PointOfMeasureDynamic pointOfMeasureDynamic, PointOfMeasureStatic pointOfMeasureStatic, long timeStamp) {
        Integer rPoMId = readingAsset.getPointOfMeasure2readingPointOfMeasureIdList().get(pointOfMeasure.getId());
        if (rPoMId != null) {
            ReadingPointOfMeasure rPoM = getReadingPointOfMeasureById(rPoMId);
            if (pointOfMeasureDynamic != null) {
                Integer rPoMDynId = rPoM.getPoMDynamic2readingPoMDynamicIdList().get(pointOfMeasureDynamic.getId());
                if (rPoMDynId == null) {
                    return (rPoM);
                }
            } else if (pointOfMeasureStatic != null) {
                Integer rPoMStaticId
                        = rPoM.getPoMStatic2readingPoMStaticIdList().get(pointOfMeasureStatic.getId());
                if (rPoMStaticId == null) {
                    return (rPoM);
                }
            }
        }
        return (appendReadingPointOfMeasure(
                pointOfMeasure.getId(), assetReadable.getAssetReadableId(),
                null, null, readingAsset.getId(), timeStamp));
    }

    /**
     * Keeps at most one reading per asset and timestamp. Synchronized so the lookup and the append
     * below run as one step on this instance. Returns the existing reading while the given point,
     * or its dynamic or static child, is not yet in it; returns null when it already is.
     */
    public synchronized ReadingAsset prepareReadingAsset(AssetReadable assetReadable, PointOfMeasure pointOfMeasure, PointOfMeasureDynamic pointOfMeasureDynamic, PointOfMeasureStatic pointOfMeasureStatic, long timeStamp) {
        // The long timeStamp boxes to Long, so the map keys must be Long; an Integer key with the
        // same value would never match.
        Integer readingAssetId = assetReadable.getReadingDateTime2ReadingAssetId().get(timeStamp);
        if (readingAssetId != null) {
            ReadingAsset readingAsset = getReadingById(readingAssetId);
            Integer rPoMId = readingAsset.getPointOfMeasure2readingPointOfMeasureIdList().get(pointOfMeasure.getId());
            if (rPoMId == null) {
                return (readingAsset);
            } else {
                ReadingPointOfMeasure rPoM = getReadingPointOfMeasureById(rPoMId);
                if (pointOfMeasureDynamic != null) {
                    Integer rPoMDynId = rPoM.getPoMDynamic2readingPoMDynamicIdList().get(pointOfMeasureDynamic.getId());
                    if (rPoMDynId == null) {
                        return (readingAsset);
                    }
                } else if (pointOfMeasureStatic != null) {
                    Integer rPoMStaticId
                            = rPoM.getPoMStatic2readingPoMStaticIdList().get(pointOfMeasureStatic.getId());
                    if (rPoMStaticId == null) {
                        return (readingAsset);
                    }
                }
                // Also reached when neither a dynamic nor a static point is given but the point of
                // measure is already recorded.
                return (null);
            }
        }
        return (appendReadingAsset(timeStamp, assetReadable));
    }

    /**
     * Same search rules as the static-point tag lookup: first match, failing entries logged and
     * skipped, null when nothing matches.
     */
    public PointOfMeasureDynParam getPointOfMeasureDynParamByTagId(Set<Integer> dynParamIdList,
            String parameterTagId) {
        for (Integer parameterId : dynParamIdList) {
            PointOfMeasureDynParam pomDynParam = getPointOfMeasureDynParamById(parameterId.intValue());
            try {
                if (pomDynParam.getTagId().equals(parameterTagId)) {
                    return pomDynParam;
                }
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
        }
        return null;
    }

    public PointOfMeasureDynamic getPointOfMeasureDynamicByTagId(Set<Integer> dynamicPointsIdList,
            String pointOfMeasureDynamicTagId) {
        for (Integer dynamicPointId : dynamicPointsIdList) {
            PointOfMeasureDynamic pomDyn = getPointOfMeasureDynamicById(dynamicPointId.intValue());
            try {
                if (pomDyn.getTagId().equals(pointOfMeasureDynamicTagId)) {
                    return pomDyn;
                }
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
        }
        return null;
    }

    public PointOfMeasure getPointOfMeasureByTagId(Set<Integer> pointsOfMeasureIdList, String pointOfMeasureTagId) {
        for (Integer pointOfMeasureId : pointsOfMeasureIdList) {
            PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId.intValue());
            try {
                if (pointOfMeasure.getTagId().equals(pointOfMeasureTagId)) {
                    return pointOfMeasure;
                }
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
        }
        return null;
    }

    /**
     * Scans every readable asset of the customer, so the cost grows with the asset count. The
     * first tag match is returned.
     */
    public AssetReadable getAssetReadableByTagId(String assetReadableTagId) {
        Map<Integer, AssetReadable> assetReadableMap = this.customerDataContainer.getAssetReadableMap();
        for (AssetReadable assetReadable : assetReadableMap.values()) {
            try {
                if (assetReadable.getTagId().equals(assetReadableTagId)) {
                    return assetReadable;
                }
            } catch (Exception e) {
                logger.error(StackTraceUtil.getStackTrace(e));
            }
        }
        return null;
    }

    /**
     * The map values are copied into lists so sorting uses the alarm definitions' natural order
     * without changing the point's maps. Every entry must be the concrete static-point subclass,
     * or the cast for toJson throws ClassCastException.
     */
    public JSONObject getAlarmsDefListByPointOfMeasureStaticId(
            int pointOfMeasureStaticId) {
        PointOfMeasureStatic pomStatic
                = getPointOfMeasureStaticById(pointOfMeasureStaticId);
        List<AlarmDefAbsoluteStaticPointAbs> absolutes
                = new ArrayList<AlarmDefAbsoluteStaticPointAbs>(
                        pomStatic.getAlarmDefAbsoluteStaticPointList().values());
        List<AlarmDefSafeStaticPointAbs> safes
                = new ArrayList<AlarmDefSafeStaticPointAbs>(
                        pomStatic.getAlarmDefSafeStaticPointList().values());
        List<AlarmDefRelativeStaticPointAbs> relatives
                = new ArrayList<AlarmDefRelativeStaticPointAbs>(
                        pomStatic.getAlarmDefRelativeStaticPointList().values());
        Collections.sort(absolutes);
        Collections.sort(safes);
        Collections.sort(relatives);
        JSONArray arrayAbsolutes = new JSONArray();
        for (AlarmDefAbsoluteStaticPointAbs abs : absolutes) {
            arrayAbsolutes.add(((AlarmDefAbsoluteStaticPoint) abs).toJson());
        }
        JSONArray arraySafes = new JSONArray();
        for (AlarmDefSafeStaticPointAbs safe : safes) {
            arraySafes.add(((AlarmDefSafeStaticPoint) safe).toJson());
        }
        JSONArray arrayRelatives = new JSONArray();
        for (AlarmDefRelativeStaticPointAbs rel : relatives) {
            arrayRelatives.add(((AlarmDefRelativeStaticPoint) rel).toJson());
        }
        JSONObject obj = new JSONObject();
        obj.put("AlarmStaticPointAbsoluteList", arrayAbsolutes);
        obj.put("AlarmStaticPointSafeList", arraySafes);
        obj.put("AlarmStaticPointRelativeList", arrayRelatives);
        return (obj);
    }

    /**
     * Same layout as the static-point version, with keys named for dynamic parameters. Each list
     * is sorted before it is serialised.
     */
    public JSONObject getAlarmsDefListByPointOfMeasureDynParamId(
            int pointOfMeasureDynParamId) {
        PointOfMeasureDynParam pomDynParam
                = getPointOfMeasureDynParamById(pointOfMeasureDynParamId);
        List<AlarmDefAbsoluteDynParamAbs> absolutes
                = new ArrayList<AlarmDefAbsoluteDynParamAbs>(
                        pomDynParam.getAlarmDefAbsoluteDynParamList().values());
        List<AlarmDefSafeDynParamAbs> safes
                = new ArrayList<AlarmDefSafeDynParamAbs>(
                        pomDynParam.getAlarmDefSafeDynParamList().values());
        List<AlarmDefRelativeDynParamAbs> relatives
                = new ArrayList<AlarmDefRelativeDynParamAbs>(
                        pomDynParam.getAlarmDefRelativeDynParamList().values());
        Collections.sort(absolutes);
        Collections.sort(safes);
        Collections.sort(relatives);
        JSONArray arrayAbsolutes = new JSONArray();
        for (AlarmDefAbsoluteDynParamAbs abs : absolutes) {
            arrayAbsolutes.add(((AlarmDefAbsoluteDynParam) abs).toJson());
        }
        JSONArray arraySafes = new JSONArray();
        for (AlarmDefSafeDynParamAbs safe : safes) {
            arraySafes.add(((AlarmDefSafeDynParam) safe).toJson());
        }
        JSONArray arrayRelatives = new JSONArray();
        for (AlarmDefRelativeDynParamAbs rel : relatives) {
            arrayRelatives.add(((AlarmDefRelativeDynParam) rel).toJson());
        }
        JSONObject obj = new JSONObject();
        obj.put("AlarmDynParamAbsoluteList", arrayAbsolutes);
        obj.put("AlarmDynParamSafeList", arraySafes);
        obj.put("AlarmDynParamRelativeList", arrayRelatives);
        return (obj);
    }

    /**
     * The database insert comes first. If it returns null, nothing in the cache is touched and
     * null is returned. On success the refreshed alarm lists for the parameter are returned.
     */
    public JSONObject addAlarmDynParamAbsolute(
            int pointOfMeasureDynParamId, String name,
            Long useStart, int priority, double warningVal,
            double alertVal, double dangerVal, AppUser appUser) {
        AlarmDefAbsoluteDynParam aAbsDynParam = this.customerDBManager
                .insertAlarmDynParamAbsolute(pointOfMeasureDynParamId,
                        name, useStart, priority, warningVal,
                        alertVal, dangerVal, appUser);
        if (aAbsDynParam != null) {
            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap
                    = this.customerDataContainer.getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            AlarmDefAbsoluteDynParamAbs aAbsDynParamCurrent
                    = pointOfMeasureDynParam.getCurrentAlarmDefAbsolute();
            if (aAbsDynParamCurrent != null) {
                // Closes the current definition where the new one starts, so validity periods meet
                // and do not overlap. For example, a current definition starting at 1000 with no
                // end becomes 1000 to 5000 when the new one starts at 5000.
                aAbsDynParamCurrent.setUseEnd(aAbsDynParam.getUseStart());
                // The cached copy of the old definition is replaced only if the database update
                // succeeded, so the cache never holds an end date the database lacks.
                if (this.customerDBManager.updateAlarmDynParamAbsolute(aAbsDynParamCurrent)) {
                    pointOfMeasureDynParam.getAlarmDefAbsoluteDynParamList().put(
                            aAbsDynParamCurrent.getId(), aAbsDynParamCurrent);
                }
            }
            pointOfMeasureDynParam.getAlarmDefAbsoluteDynParamList().put(
                    aAbsDynParam.getId(), aAbsDynParam);
            // With a Hazelcast IMap, the object taken from the map is a local copy, so the changes
            // above reach other members only once it is written back. The key is locked for that
            // write, and the container's map must really be an IMap or the cast fails.
            int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }
            return (getAlarmsDefListByPointOfMeasureDynParamId(
                    pointOfMeasureDynParamId));
        } else {
            return (null);
        }
    }

    /**
     * The id list is copied first, so changes to the asset's list while this runs do not affect
     * it. An id missing from the reading map adds a null entry to the list given to the evaluator.
     */
    public void launchAlarmEvaluator(AssetReadable ar) {
        List<Integer> readingAssetIds =
                new ArrayList<Integer>(ar.getReadingAssetIdList());
        Map<Integer, ReadingAsset> rMap =
                this.customerDataContainer.getReadingAssetMap();
        List<ReadingAsset> readings = new ArrayList<ReadingAsset>();
        for (Integer rId : readingAssetIds) {
            readings.add(rMap.get(rId));
        }
        AlarmEvaluator ae = new AlarmEvaluator(this.customerId, this,
                readings, this.customer.getAlarmManager());
        ae.evalReadings();
    }

    /**
     * Keeps the alarm definitions of points of measure in step between the database and the cached
     * point maps. Every change goes to the database first. The cached point is changed and written
     * back to its map only when the database accepts the change.
     */

    /**
     * Adds an absolute alarm definition to a static point and ends the definition in effect, if
     * any, at the new start. Returns the point's alarm definitions, or null if the insert failed.
     */
    public JSONObject addAlarmStaticPointAbsolute(
        int pointOfMeasureStaticId, String name, Long useStart,
        int priority, double warningVal, double alertVal,
        double dangerVal, AppUser appUser
    ) {
        
        // The database insert comes first; the returned object supplies the id and useStart used
        // for the cache below. A null result means nothing was stored, and the method returns null
        // without touching the cache.
        AlarmDefAbsoluteStaticPoint aAbsStaticPoint = customerDBManager.
                insertAlarmStaticPointAbsolute(pointOfMeasureStaticId,
                name, useStart, priority, warningVal, alertVal, dangerVal, appUser);
        
        if (aAbsStaticPoint != null) {
            // The point id must be a key of this map. Otherwise get returns null and the next call
            // on the point throws NullPointerException.
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            // Update current absolute alarm if any
            AlarmDefAbsoluteStaticPointAbs aAbsStaticPointCurrent = pointOfMeasureStatic.getCurrentAlarmDefAbsolute();
            // Read before the new definition is added to the list, so this is the definition in
            // effect until now and not the new one.
            if (aAbsStaticPointCurrent != null) {
                // The old definition ends exactly where the new one starts, so the two periods
                // meet without a gap. For example, a new useStart of 5000 ms sets the old useEnd
                // to 5000.
                aAbsStaticPointCurrent.setUseEnd(aAbsStaticPoint.getUseStart());
                // The changed definition is put back into the list only when the database update
                // reports success. The new definition has already been inserted either way.
                if (customerDBManager.updateAlarmStaticPointAbsolute(aAbsStaticPointCurrent)) {
                    pointOfMeasureStatic.getAlarmDefAbsoluteStaticPointList().put(
                        aAbsStaticPointCurrent.getId(), aAbsStaticPointCurrent
                    );
                }
            }
            // Update internal absolute alarm
            pointOfMeasureStatic.getAlarmDefAbsoluteStaticPointList().put(aAbsStaticPoint.getId(), aAbsStaticPoint);
            // The point was changed after it was read from the map, so it has to be written back
            // with replace for the map entry to hold the new definitions. The lock is taken on the
            // same key as the map entry, the point id, so other holders of this key's lock wait
            // until the write is done.
            int lockId = pointOfMeasureStatic.getId();
            // The cast requires the container's map to be a Hazelcast IMap; any other Map type
            // fails here with ClassCastException. unlock sits in finally so the key is released
            // even when replace throws.
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                // replace writes only while the id is still a key. If the entry was removed after
                // the read above, nothing is put back.
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
        }
        // Reached only when the insert returned null. Callers tell a failed insert from a
        // successful one by this null.
        return null;
    }

    /**
     * 
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @param name the name of the alarm definition
     * @param useStart the start date and time
     * @param priority the priority of this alarm definition
     * @param typeAlarmRelative type of the relative alarm
     * @param manualValue Manual reading value
     * @param incWarning warning threshold for change in increasing direction
     * @param decWarning warning threshold for change in decreasing direction
     * @param incAlert alert threshold for change in increasing direction
     * @param decAlert alert threshold for change in decreasing direction
     * @param incDanger danger threshold for change in increasing direction
     * @param decDanger danger threshold for change in decreasing direction
     * @param readingPointOfMeasureDynParamId id of the reading dynamic point of measure
     * @param appUser User who records this information
     * @return the alarm definitions of the point, or null if the insert failed
     */    
    public JSONObject addAlarmDynParamRelative(
        int pointOfMeasureDynParamId, String name, Long useStart, 
        int priority, AlarmDefRelative.TypeAlarmRelative typeAlarmRelative, 
        double manualValue, double incWarning, double decWarning, 
        double incAlert, double decAlert, double incDanger, 
        double decDanger, int readingPointOfMeasureDynParamId, AppUser appUser
    ) {

        // A null result means the relative definition was not stored; the cache stays as it was
        // and null is returned.
        AlarmDefRelativeDynParam aRelDynParam = customerDBManager.
                insertAlarmDynParamRelative(pointOfMeasureDynParamId,
                name, useStart, priority, typeAlarmRelative, manualValue,
                incWarning, decWarning, incAlert, decAlert, incDanger, decDanger, 
                readingPointOfMeasureDynParamId, appUser);
        
        if (aRelDynParam != null) {
            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            // Update current relative alarm if any
            AlarmDefRelativeDynParamAbs aRelDynParamCurrent = pointOfMeasureDynParam.getCurrentAlarmDefRelative();
            if (aRelDynParamCurrent != null) {
                // As with absolute definitions, the old relative definition ends at the new
                // useStart, so the two periods adjoin.
                aRelDynParamCurrent.setUseEnd(aRelDynParam.getUseStart());
                if (customerDBManager.updateAlarmDynParamRelative(aRelDynParamCurrent)) {
                    pointOfMeasureDynParam.getAlarmDefRelativeDynParamList().put(
                        aRelDynParamCurrent.getId(), aRelDynParamCurrent
                    );
                }
            }
            // Update internal relative alarm
            pointOfMeasureDynParam.getAlarmDefRelativeDynParamList().put(aRelDynParam.getId(), aRelDynParam);
            int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
        }
        return null;

    }
    
    /**
     * 
     * @param pointOfMeasureStaticId id of the static point of measure
     * @param name the name of the alarm definition
     * @param useStart the start date and time
     * @param priority the priority of this alarm definition
     * @param typeAlarmRelative type of the relative alarm
     * @param manualValue Manual reading value
     * @param incWarning warning threshold for change in increasing direction
     * @param decWarning warning threshold for change in decreasing direction
     * @param incAlert alert threshold for change in increasing direction
     * @param decAlert alert threshold for change in decreasing direction
     * @param incDanger danger threshold for change in increasing direction
     * @param decDanger danger threshold for change in decreasing direction
     * @param readingPointOfMeasureStaticId id of the reading static point of measure
     * @param appUser User who records this information
     * @return the alarm definitions of the point, or null if the insert failed
     */
    public JSONObject addAlarmStaticPointRelative(
        int pointOfMeasureStaticId, String name, Long useStart,
        int priority, AlarmDefRelative.TypeAlarmRelative typeAlarmRelative,
        double manualValue, double incWarning, double decWarning,
        double incAlert, double decAlert, double incDanger,
        double decDanger, int readingPointOfMeasureStaticId, AppUser appUser) {
        
        // Same order as the dynamic case: insert first, then end the old definition, then write
        // the point back.
        AlarmDefRelativeStaticPoint aRelStatic = customerDBManager.
                insertAlarmStaticPointRelative(pointOfMeasureStaticId,
                name, useStart, priority, typeAlarmRelative, manualValue, incWarning, 
                decWarning, incAlert, decAlert, incDanger, decDanger, 
                readingPointOfMeasureStaticId, appUser);

        if (aRelStatic != null) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            // Update current relative alarm if any
            AlarmDefRelativeStaticPointAbs aRelStaticCurrent = pointOfMeasureStatic.getCurrentAlarmDefRelative();
            if (aRelStaticCurrent != null) {
                // The previous relative definition of this static point ends at the new
                // definition's useStart.
                aRelStaticCurrent.setUseEnd(aRelStatic.getUseStart());
                if (customerDBManager.updateAlarmStaticPointRelative(aRelStaticCurrent)) {
                    pointOfMeasureStatic.getAlarmDefRelativeStaticPointList().put(
                        aRelStaticCurrent.getId(), aRelStaticCurrent
                    );
                }
            }
            // Update internal relative alarm
            pointOfMeasureStatic.getAlarmDefRelativeStaticPointList().put(aRelStatic.getId(), aRelStatic);
            int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
        }
        return null;
    }
    
    /**
     * 
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @param name the name of the alarm definition
     * @param useStart the start date and time
     * @param priority the priority of this alarm definition
     * @param minVal the minimum allowed value for this parameter
     * @param maxVal the maximum allowed value for this parameter
     * @param appUser User who records this information
     * @return the alarm definitions of the point, or null if the insert failed
     */
    public JSONObject addAlarmDynParamSafe(
        int pointOfMeasureDynParamId, String name, Long useStart, int priority,
        double minVal, double maxVal, AppUser appUser) {

        // The safe range is stored as given; the cache is touched only when the insert returns a
        // definition.
        AlarmDefSafeDynParam aSafeDynParam = customerDBManager.
                insertAlarmDynParamSafe(pointOfMeasureDynParamId,
                name, useStart, priority, minVal, maxVal, appUser);
        
        if (aSafeDynParam != null) {
    
            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            // Update current safe alarm if any
            AlarmDefSafeDynParamAbs aSafeDynParamCurrent = pointOfMeasureDynParam.getCurrentAlarmDefSafe();
            if (aSafeDynParamCurrent != null) {
                // The previous safe definition ends at the new useStart, so only one safe range
                // applies at any instant.
                aSafeDynParamCurrent.setUseEnd(aSafeDynParam.getUseStart());
                if (customerDBManager.updateAlarmDynParamSafe(aSafeDynParamCurrent)) {
                    pointOfMeasureDynParam.getAlarmDefSafeDynParamList().put(
                        aSafeDynParamCurrent.getId(), aSafeDynParamCurrent
                    );
                }
            }
            // Update internal safe alarm
            pointOfMeasureDynParam.getAlarmDefSafeDynParamList().put(aSafeDynParam.getId(), aSafeDynParam);
            int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }

            return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
            
        }
        return null;
    }
    
    /**
     * 
     * @param pointOfMeasureStaticId id of the static point of measure
     * @param name the name of the alarm definition
     * @param useStart the start date and time
     * @param priority the priority of this alarm definition
     * @param minVal the minimum allowed value for this parameter
     * @param maxVal the maximum allowed value for this parameter
     * @param appUser User who records this information
     * @return the alarm definitions of the point, or null if the insert failed
     */    
    public JSONObject addAlarmStaticPointSafe(
        int pointOfMeasureStaticId, String name, Long useStart, 
        int priority, double minVal, double maxVal, AppUser appUser) {

        AlarmDefSafeStaticPoint aSafeStaticPoint = customerDBManager.
                insertAlarmStaticPointSafe(pointOfMeasureStaticId,  name, 
                        useStart, priority, minVal, maxVal, appUser);
        
        if (aSafeStaticPoint != null) {
    
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            // Update current safe alarm if any
            AlarmDefSafeStaticPointAbs aSafeStaticPointCurrent = pointOfMeasureStatic.getCurrentAlarmDefSafe();
            if (aSafeStaticPointCurrent != null) {
                // The previous safe definition of this static point ends where the new one begins.
                aSafeStaticPointCurrent.setUseEnd(aSafeStaticPoint.getUseStart());
                if (customerDBManager.updateAlarmStaticPointSafe(aSafeStaticPointCurrent)) {
                    pointOfMeasureStatic.getAlarmDefSafeStaticPointList().put(
                        aSafeStaticPointCurrent.getId(), aSafeStaticPointCurrent
                    );
                }
            }
            // Update internal safe alarm
            pointOfMeasureStatic.getAlarmDefSafeStaticPointList().put(aSafeStaticPoint.getId(), aSafeStaticPoint);
            int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }

            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
            
        }
        return null;
    }

    /**
     * Sets the priorities of the current safe, absolute and relative
     * alarm definitions of a static point.
     *
     * @param pointOfMeasureStaticId id of the static point of measure
     * @param prioritySafe priority for the current safe alarm definition
     * @param priorityAbsolute priority for the current absolute alarm definition
     * @param priorityRelative priority for the current relative alarm definition
     * @return the alarm definitions of the point
     */
    public JSONObject setAlarmStaticPointPriorities(int pointOfMeasureStaticId,
            int prioritySafe, int priorityAbsolute, int priorityRelative){
        // The point id must be present in the map, or the first call on the point throws
        // NullPointerException.
        Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer
                .getPointOfMeasureStaticMap();
        PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
        
        /* Get the current safe alarm definition */
        AlarmDefSafeStaticPointAbs currentAlarmDefSafe = 
                pointOfMeasureStatic.getCurrentAlarmDefSafe();
        // Each of the three definitions is handled on its own. A missing definition or a failed
        // database update for one does not stop the others.
        if(currentAlarmDefSafe != null){
            // The priority is set before the database call, so the update writes the new value.
            currentAlarmDefSafe.setPriority(prioritySafe);
            /* Update database */
            if(customerDBManager.updateAlarmStaticPointSafe(currentAlarmDefSafe)){
                /* Put alarm definition back into point */
                pointOfMeasureStatic.getAlarmDefSafeStaticPointList()
                        .put(currentAlarmDefSafe.getId(), currentAlarmDefSafe);
            }
        }
        
        /* Get the current absolute static alarm definition */
        AlarmDefAbsoluteStaticPointAbs currentAlarmDefAbsolute = 
                pointOfMeasureStatic.getCurrentAlarmDefAbsolute();
        if(currentAlarmDefAbsolute != null){
            currentAlarmDefAbsolute.setPriority(priorityAbsolute);
            /*Update the database */
            if(customerDBManager.updateAlarmStaticPointAbsolute(currentAlarmDefAbsolute)){
                /* Put alarm definition back into point */
                pointOfMeasureStatic.getAlarmDefAbsoluteStaticPointList()
                        .put(currentAlarmDefAbsolute.getId(), currentAlarmDefAbsolute);
            }
        }
        
        AlarmDefRelativeStaticPointAbs currentAlarmDefRelative = 
                pointOfMeasureStatic.getCurrentAlarmDefRelative();
        if(currentAlarmDefRelative != null){
            currentAlarmDefRelative.setPriority(priorityRelative);
            /* Update the database */
            if(customerDBManager.updateAlarmStaticPointRelative(currentAlarmDefRelative)){
                /* Put alarm definition back into point */
                pointOfMeasureStatic.getAlarmDefRelativeStaticPointList()
                        .put(currentAlarmDefRelative.getId(), currentAlarmDefRelative);
            }
        }
        /* Replace point in cache */
        int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
        
        // The result does not say which of the three updates succeeded.
        return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
    }
    
    
    /**
     * Sets the priorities of the current safe, absolute and relative
     * alarm definitions of a dynamic point.
     *
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @param prioritySafe priority for the current safe alarm definition
     * @param priorityAbsolute priority for the current absolute alarm definition
     * @param priorityRelative priority for the current relative alarm definition
     * @return the alarm definitions of the point
     */    
    public JSONObject setAlarmDynParamPointPriorities(int pointOfMeasureDynParamId, 
            int prioritySafe, int priorityAbsolute, int priorityRelative){
        
        Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer
                .getPointOfMeasureDynParamMap();
        // Same precondition as for static points: an id that is not a key gives null and a
        // NullPointerException below.
        PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.
                get(pointOfMeasureDynParamId);
        
        /* Get the current safe dynamic point alarm definition */
        AlarmDefSafeDynParamAbs currentAlarmDefSafe = 
                pointOfMeasureDynParam.getCurrentAlarmDefSafe();
        // The safe, absolute and relative definitions are updated independently, each through its
        // own database call.
        if(currentAlarmDefSafe != null){
            currentAlarmDefSafe.setPriority(prioritySafe);
            /* Update database */
            if(customerDBManager.updateAlarmDynParamSafe(currentAlarmDefSafe)){
                /* Put the alarm definition back into the point */
                pointOfMeasureDynParam.getAlarmDefSafeDynParamList()
                        .put(currentAlarmDefSafe.getId(), currentAlarmDefSafe);
            }
        }
        /* Get the current absolute dynamic point alarm definition */
        AlarmDefAbsoluteDynParamAbs currentAlarmDefAbsolute = 
                pointOfMeasureDynParam.getCurrentAlarmDefAbsolute();
        if(currentAlarmDefAbsolute != null){
            currentAlarmDefAbsolute.setPriority(priorityAbsolute);
            /* Update database */
            if(customerDBManager.updateAlarmDynParamAbsolute(currentAlarmDefAbsolute)){
                /* Put the alarm definition back into the point */
                pointOfMeasureDynParam.getAlarmDefAbsoluteDynParamList()
                        .put(currentAlarmDefAbsolute.getId(), currentAlarmDefAbsolute);
            }
        }
        /* Get the current relative dynamic point alarm definition */
        AlarmDefRelativeDynParamAbs currentAlarmDefRelative = 
                pointOfMeasureDynParam.getCurrentAlarmDefRelative();
        if(currentAlarmDefRelative != null){
            currentAlarmDefRelative.setPriority(priorityRelative);
            /* Update database */
            if(customerDBManager.updateAlarmDynParamRelative(currentAlarmDefRelative)){
                /* Put the alarm definition back into the point */
                pointOfMeasureDynParam.getAlarmDefRelativeDynParamList()
                        .put(currentAlarmDefRelative.getId(), currentAlarmDefRelative);
            }
        }
        /* Replace point in cache */
        int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }
        
        // Returned whether or not any priority was stored.
        return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
    }
    
    /**
     * Cancels the current absolute alarm at a Dynamic Point
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @return the alarm definitions of the point
     */
    public JSONObject cancelAlarmDynParamAbsolute(int pointOfMeasureDynParamId){
        Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = 
                customerDataContainer.getPointOfMeasureDynParamMap();
        // An id that is not a key of the map gives null here and a NullPointerException on the
        // next call.
        PointOfMeasureDynParam pointOfMeasureDynParam = 
                pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
         /* Update current absolute alarm if any */
        AlarmDefAbsoluteDynParamAbs aAbsDynParamCurrent = 
                pointOfMeasureDynParam.getCurrentAlarmDefAbsolute();
        // With no definition in effect there is nothing to end, and the point's definitions are
        // returned unchanged.
        if (aAbsDynParamCurrent != null) {
            // The end is the current time in milliseconds since the epoch, so the definition stops
            // applying from this moment.
            aAbsDynParamCurrent.setUseEnd(System.currentTimeMillis());
            // The list and the map are written back only when the database update succeeds. On
            // failure the cached point is not written back.
            if (customerDBManager.updateAlarmDynParamAbsolute(aAbsDynParamCurrent)) {
                pointOfMeasureDynParam.getAlarmDefAbsoluteDynParamList().put(
                    aAbsDynParamCurrent.getId(), aAbsDynParamCurrent
                );
                /* Update the cache */
                int lockId = pointOfMeasureDynParam.getId();
                try {
                    ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                    pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
                } finally {
                    ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
                }
            }
        }
        // Returned whether or not a definition was ended. A non-null result does not show that
        // anything was cancelled.
        return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
    }
    
    /**
     * Cancels the current relative alarm at a dynamic point
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @return the alarm definitions of the point
     */
    public JSONObject cancelAlarmDynParamRelative(int pointOfMeasureDynParamId) {
        Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap =
                customerDataContainer.getPointOfMeasureDynParamMap();
        PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get
                (pointOfMeasureDynParamId);
        /* Update current relative alarm if any */
        AlarmDefRelativeDynParamAbs aRelDynParamCurrent =
                pointOfMeasureDynParam.getCurrentAlarmDefRelative();
        if (aRelDynParamCurrent != null){
            // The relative definition ends now. With no definition in effect, nothing is changed.
            aRelDynParamCurrent.setUseEnd(System.currentTimeMillis());
            if (customerDBManager.updateAlarmDynParamRelative(aRelDynParamCurrent)){
                pointOfMeasureDynParam.getAlarmDefRelativeDynParamList().put(
                    aRelDynParamCurrent.getId(), aRelDynParamCurrent
                );
                // Written back only after the database accepted the new end.
                int lockId = pointOfMeasureDynParam.getId();
                try {
                    ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                    pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
                } finally {
                    ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
                }
            }
        }
        return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
    }

    /**
     * Cancels the current safe alarm at a dynamic point
     * @param pointOfMeasureDynParamId id of the dynamic point of measure
     * @return the alarm definitions of the point
     */
    public JSONObject cancelAlarmDynParamSafe(int pointOfMeasureDynParamId) {
        Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap =
                customerDataContainer.getPointOfMeasureDynParamMap();
        PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get
                (pointOfMeasureDynParamId);
        /* Update current safe alarm if any */
        AlarmDefSafeDynParamAbs aSafeDynParamCurrent =
                pointOfMeasureDynParam.getCurrentAlarmDefSafe();
        if (aSafeDynParamCurrent != null){
            // The safe definition ends at the current time. An update that fails leaves the map
            // entry as it was.
            aSafeDynParamCurrent.setUseEnd(System.currentTimeMillis());
            if (customerDBManager.updateAlarmDynParamSafe(aSafeDynParamCurrent)){
                pointOfMeasureDynParam.getAlarmDefSafeDynParamList().put(
                    aSafeDynParamCurrent.getId(), aSafeDynParamCurrent
                );
                // Same lock key as the map entry, the point id.
                int lockId = pointOfMeasureDynParam.getId();
                try {
                    ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                    pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
                } finally {
                    ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
                }
            }
        }
        return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
    }
    
    /**
     * Cancels the current absolute alarm at a static point
     * @param pointOfMeasureStaticId id of the static point of measure
     * @return the alarm definitions of the point
     */
    public JSONObject cancelAlarmStaticPointAbsolute(int pointOfMeasureStaticId) {
        Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = 
                customerDataContainer.getPointOfMeasureStaticMap();
        PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.
                get(pointOfMeasureStaticId);
        /* Update current absolute static point alarm if any */
        AlarmDefAbsoluteStaticPointAbs aAbsStaticCurrent = 
                pointOfMeasureStatic.getCurrentAlarmDefAbsolute();
        if (aAbsStaticCurrent != null) {
            // The absolute definition of the static point ends at the current time in
            // milliseconds.
            aAbsStaticCurrent.setUseEnd(System.currentTimeMillis());
            if (customerDBManager.updateAlarmStaticPointAbsolute(aAbsStaticCurrent)) {
                pointOfMeasureStatic.getAlarmDefAbsoluteStaticPointList().put(
                    aAbsStaticCurrent.getId(), aAbsStaticCurrent
                );
                // Written back only after the database update succeeded.
                int lockId = pointOfMeasureStatic.getId();
                try {
                    ((IMap) pointOfMeasureStaticMap).lock(lockId);
                    pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), 
                            pointOfMeasureStatic);
                } finally {
                    ((IMap) pointOfMeasureStaticMap).unlock(lockId);
                }
            }
        }
        // Returned whether or not a definition was ended.
        return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
    }

    /**
     * Keeps customer data in the cluster maps of CustomerDataContainer in step with the database. Each
     * write goes to the database first, and the map is touched only when that write reports success.
     * The map getters are cast to Hazelcast IMap for key locking, so the container must return IMap
     * instances or a ClassCastException is thrown.
     */

    public JSONObject cancelAlarmStaticPointRelative(int pointOfMeasureStaticId){
        Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
        PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
        // The id must be present in the map; an unknown id fails here with a NullPointerException.
        // When no relative alarm is current, nothing changes and the current list is still
        // returned.
        AlarmDefRelativeStaticPointAbs aRelStaticCurrent = pointOfMeasureStatic.getCurrentAlarmDefRelative();
        if(aRelStaticCurrent!=null) {
            // useEnd is set before the database call. If that call fails, the map is not updated
            // and the returned list reflects the map as it was.
            aRelStaticCurrent.setUseEnd(System.currentTimeMillis());
            if(customerDBManager.updateAlarmStaticPointRelative(aRelStaticCurrent)) {
                // Putting by the alarm's own id overwrites the earlier entry in the point's list
                // with the ended version.
                pointOfMeasureStatic.getAlarmDefRelativeStaticPointList().put(aRelStaticCurrent.getId(), aRelStaticCurrent);
                int lockId = pointOfMeasureStatic.getId();
                try{
                    ((IMap) pointOfMeasureStaticMap).lock(lockId);
                    // Map.replace writes only when the key is already present, so an entry that
                    // has left the map is not re-added here. The changed object must be written
                    // back this way for other readers of the map to see it.
                    pointOfMeasureStaticMap.replace(Integer.valueOf(pointOfMeasureStatic.getId()), pointOfMeasureStatic);
                }
                finally{
                    ((IMap) pointOfMeasureStaticMap).unlock(lockId);
                }
            }
        }
        return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
    }

    public JSONObject cancelAlarmStaticPointSafe(int pointOfMeasureStaticId){
        Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
        PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
        // Same rules as the relative case: the id must exist in the map, and a missing current
        // safe alarm leaves everything unchanged.
        AlarmDefSafeStaticPointAbs aSafeStaticCurrent = pointOfMeasureStatic.getCurrentAlarmDefSafe();
        if(aSafeStaticCurrent!=null) {
            aSafeStaticCurrent.setUseEnd(System.currentTimeMillis());
            if(customerDBManager.updateAlarmStaticPointSafe(aSafeStaticCurrent)) {
                pointOfMeasureStatic.getAlarmDefSafeStaticPointList().put(aSafeStaticCurrent.getId(), aSafeStaticCurrent);
                int lockId = pointOfMeasureStatic.getId();
                try{
                    ((IMap) pointOfMeasureStaticMap).lock(lockId);
                    pointOfMeasureStaticMap.replace(Integer.valueOf(pointOfMeasureStatic.getId()), pointOfMeasureStatic);
                }
                finally{
                    ((IMap) pointOfMeasureStaticMap).unlock(lockId);
                }
            }
        }
        return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
    }

    public void updateReadingPointOfMeasureStaticAlarmState(ReadingPointOfMeasureStatic readingPointOfMeasureStatic){
        // The map entry is replaced only when the database update succeeds, and only if the id is
        // already a key.
        if(customerDBManager.updateReadingPointOfMeasureStaticAlarmState(readingPointOfMeasureStatic)){
            Map<Integer, ReadingPointOfMeasureStatic> readingPointOfMeasureStaticMap = customerDataContainer.getReadingPointOfMeasureStaticMap();
            try {
                ((IMap) readingPointOfMeasureStaticMap).lock(readingPointOfMeasureStatic.getId());
                readingPointOfMeasureStaticMap.replace(readingPointOfMeasureStatic.getId(), readingPointOfMeasureStatic);
            }
            finally{
                ((IMap) readingPointOfMeasureStaticMap).unlock(readingPointOfMeasureStatic.getId());
            }
        }
    }

    public void updateReadingPointOfMeasureDynParamAlarmState(ReadingPointOfMeasureDynParam readingPoMDynParam){
        // Same rule as the static reading: database first, then replace under the key lock.
        if(customerDBManager.updateReadingPointOfMeasureDynParamAlarmState(readingPoMDynParam)){
            Map<Integer, ReadingPointOfMeasureDynParam> readingPointOfMeasureDynParamMap = customerDataContainer.getReadingPointOfMeasureDynParamMap();
            try {
                ((IMap) readingPointOfMeasureDynParamMap).lock(readingPoMDynParam.getId());
                readingPointOfMeasureDynParamMap.replace(readingPoMDynParam.getId(), readingPoMDynParam);
            }finally{
                ((IMap) readingPointOfMeasureDynParamMap).unlock(readingPoMDynParam.getId());
            }
        }
    }

    public void updateReadingPointOfMeasureDynamicAlarmState(ReadingPointOfMeasureDynamic readingPointOfMeasureDynamic){
        if(customerDBManager.updateReadingPointOfMeasureDynamicAlarmState(readingPointOfMeasureDynamic)){
            Map<Integer, ReadingPointOfMeasureDynamic> readingPointOfMeasureDynamicMap = customerDataContainer.getReadingPointOfMeasureDynamicMap();
            int lockId = readingPointOfMeasureDynamic.getId();
            try{
                ((IMap) readingPointOfMeasureDynamicMap).lock(lockId);
                readingPointOfMeasureDynamicMap.replace(readingPointOfMeasureDynamic.getId(), readingPointOfMeasureDynamic);
            }
            finally{
                ((IMap) readingPointOfMeasureDynamicMap).unlock(lockId);
            }
        }
    }

    public void updateReadingPointOfMeasureAlarmState(ReadingPointOfMeasure readingPointOfMeasure){
        if(customerDBManager.updateReadingPointOfMeasureAlarmState(readingPointOfMeasure)){
            Map<Integer, ReadingPointOfMeasure> readingPointOfMeasureMap = customerDataContainer.getReadingPointOfMeasureMap();
            int lockId = readingPointOfMeasure.getId();
            try{
                ((IMap) readingPointOfMeasureMap).lock(lockId);
                readingPointOfMeasureMap.replace(readingPointOfMeasure.getId(), readingPointOfMeasure);
            }
            finally{
                ((IMap) readingPointOfMeasureMap).unlock(lockId);
            }
        }
    }

    public void updateReadingAssetAlarmState(ReadingAsset readingAsset){
        if(customerDBManager.updateReadingAssetAlarmState(readingAsset)){
            // The asset map is updated only after the database write succeeds.
            updReadingAssetMap(readingAsset);
        }
    }

    public void updateAssetReadableToMap(AssetReadable assetReadable){
        Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
        int lockId = assetReadable.getAssetId();
        try{
            ((IMap) assetReadableMap).lock(lockId);
            assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
        }
        finally{
            ((IMap) assetReadableMap).unlock(lockId);
        }
    }

    /**
     * The monitor is this instance, which is separate from the cluster key lock taken inside.
     */
    public synchronized void updatePointOfMeasureToMap(PointOfMeasure pom){
        Map<Integer, PointOfMeasure> pointOfMeasureMap = customerDataContainer.getPointOfMeasureMap();
        int lockId = pom.getId();
        try{
            ((IMap) pointOfMeasureMap).lock(lockId);
            pointOfMeasureMap.replace(pom.getId(), pom);
        }
        finally{
            ((IMap) pointOfMeasureMap).unlock(lockId);
        }
    }


    public  void updatePointOfMeasureDynamicToMap(PointOfMeasureDynamic pointOfMeasureDynamic){
        int lockId = pointOfMeasureDynamic.getId();
        Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap = customerDataContainer.getPointOfMeasureDynamicMap();
        try{
            ((IMap) pointOfMeasureDynamicMap).lock(lockId);
            pointOfMeasureDynamicMap.replace(pointOfMeasureDynamic.getId(), pointOfMeasureDynamic);
        }
        finally{
            ((IMap) pointOfMeasureDynamicMap).unlock(lockId);
        }
    }

    public List<AssetReadable> getAllAssetReadableComponentsByAssetId(int assetId) {
        List<AssetReadable> components = new ArrayList<AssetReadable>();
        AssetReadable ar = getAssetReadableByAssetId(assetId);
        if(ar!=null){
            // Only the components list is filled; the null arguments leave the other collections
            // unused. An unknown asset id gives an empty list.
            ar.flattenList(customerDataContainer.getAssetReadableMap(), null, null, null, null, components, null, null, null, null);
        }
        return components;
    }


    public List<Location> getAllLocationsByLocationId(int locationId) {
        List<Location> locations = new ArrayList<Location>();
        Location loc = getLocationById(locationId);
        if(loc!=null){
            // An unknown location id gives an empty list.
            loc.flattenList(customerDataContainer.getLocationMap(), locations);
        }

        return locations;
    }

    public JSONArray getBearingListJson() {
        List<BearingRef> bearingRefs = getBearingRefList();
        // Manufacturer names are indexed once, so each bearing needs only a map lookup. A bearing
        // whose manufacturer id is not in the map is written without a name.
        Map<Integer, String> id2Manufacturer = new HashMap<Integer, String>();
        Map<Integer, BearingManufacturer> id2bm = customerDataContainer.getBearingManufacturerMap();
        for(BearingManufacturer bearingManufacturerObj : id2bm.values()) {
            id2Manufacturer.put(bearingManufacturerObj.getId(), bearingManufacturerObj.getName());
        }

        JSONArray array = new JSONArray();
        for(BearingRef br : bearingRefs) {
            String name = id2Manufacturer.get(br.getBearingManufacturer());
            if(name != null) {
                array.add(br.toJson(name));
            } else {
                array.add(br.toJson());
            }
        }
        return array;
    }

    public List<InspectionRouteSurvey> getInspectionRouteSurveysList() {
        Map<Integer, InspectionRouteSurvey> id2Map = customerDataContainer.getInspectionRouteSurveyMap();
        List<InspectionRouteSurvey> array = new ArrayList<InspectionRouteSurvey>();
        // The values are copied into a new list so they can be sorted without touching the map.
        // The order comes from the natural ordering of InspectionRouteSurvey.
        for(InspectionRouteSurvey item : id2Map.values()) {
            array.add(item);
        }
        Collections.sort(array);
        return array;
    }

    public JSONArray getSurveyJson(Long fromDate, Long toDate){
        List<InspectionRouteSurvey> surveys = getInspectionRouteSurveysList();
        JSONArray array = new JSONArray();
        for(InspectionRouteSurvey irs : surveys){
            // Both bounds are inclusive. A survey is added at most once: if the planned date is in
            // range, the end date is not checked. Example: for a range of 100 to 200, a survey
            // planned at 50 that ends at 150 is included through its end date. fromDate and toDate
            // must not be null.
            if(fromDate.compareTo(irs.getPlannedDate())<=0 && toDate.compareTo(irs.getPlannedDate())>=0){
                array.add(irs.toJson());
            }else{
                if(fromDate.compareTo(irs.getSurveyEndDate())<=0 && toDate.compareTo(irs.getSurveyEndDate())>=0){
                    array.add(irs.toJson());
                }
            }
        }
        return array;
    }

    public JSONArray getSurveyJson() {
        List<InspectionRouteSurvey> surveys = getInspectionRouteSurveysList();
        JSONArray array = new JSONArray();
        for(InspectionRouteSurvey irs : surveys) {
            array.add(irs.toJson());
        }
        return array;
    }

    public JSONObject insertSurvey(String surveyName, long plannedDate, long surveyStartDate, long surveyEndDate){
        String tagId = com.lordalio.sys.utils.Utils.generateUUID();
        // A fresh UUID is generated for every insert, so two surveys with the same name still get
        // distinct tags. A failed insert returns null and leaves the map untouched.
        InspectionRouteSurvey inspectionRouteSurvey = customerDBManager.insertInspectionRouteSurvey(surveyName, 0   , plannedDate, surveyStartDate, surveyEndDate, tagId);
        if(inspectionRouteSurvey!=null) {
            Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
            int lockId = inspectionRouteSurvey.getId();
            try{
                ((IMap) inspectionRouteSurveyMap).lock(lockId);
                // put is used rather than replace because the database has just created this id,
                // so the key is new to the map.
                inspectionRouteSurveyMap.put(inspectionRouteSurvey.getId(), inspectionRouteSurvey);
            }
            finally{
                ((IMap) inspectionRouteSurveyMap).unlock(lockId);
            }
            return inspectionRouteSurvey.toJson();
        }else{
            return null;
        }
    }

    public JSONObject updateSurvey(int id, String surveyName, long plannedDate, long surveyStartDate, long surveyEndDate){
        if(customerDBManager.updateSurvey(id, 0, surveyName, plannedDate, surveyStartDate, surveyEndDate)){
            int lockId = id;
            Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
            // The survey must already be in the map. A database update for an id that is missing
            // from the map ends in a NullPointerException on the next line.
            InspectionRouteSurvey irs = inspectionRouteSurveyMap.get(id);
            irs.setName(surveyName);
            irs.setPlannedDate(plannedDate);
            irs.setSurveyStartDate(surveyStartDate);
            irs.setSurveyEndDate(surveyEndDate);

            try {
                ((IMap) inspectionRouteSurveyMap).lock(lockId);
                inspectionRouteSurveyMap.replace(irs.getId(), irs);
            }finally{
                ((IMap) inspectionRouteSurveyMap).unlock(lockId);
            }
            return irs.toJson();
        }else{
            return null;
        }
    }

    public boolean removeSurvey(int surveyId){
        Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
        InspectionRouteSurvey inspectionRouteSurvey = inspectionRouteSurveyMap.get(surveyId);
        // Every asset link is removed before the survey row. The survey removal goes ahead
        // whatever those removals return.
        for(Integer irsArId : inspectionRouteSurvey.getIrAssetReadableIdList()){
            removeAssetFromSurvey(surveyId, irsArId);
        }
        if(customerDBManager.removeSurvey(surveyId)){
            int lockId = inspectionRouteSurvey.getId();
            try {
                ((IMap) inspectionRouteSurveyMap).lock(lockId);
                inspectionRouteSurveyMap.remove(inspectionRouteSurvey.getId());
            }
            finally{
                ((IMap) inspectionRouteSurveyMap).unlock(lockId);
            }
            return true;
        }
        return false;
    }

    public JSONArray getAssetListBySurveyIdJson(int surveyId) {
        List<InspectionRouteSurveyAssetReadable> inspectionRouteSurveyAssetReadables = getInspectionRouteSurveyAssetReadablesList(surveyId);
        JSONArray array = new JSONArray();
        for(InspectionRouteSurveyAssetReadable irsAr : inspectionRouteSurveyAssetReadables) {
            AssetReadable ar = getAssetReadableByAssetReadableId(irsAr.getAssetReadableId());
            // Inactive assets are left out of the result entirely.
            if(!ar.isActive()){
                continue;
            }
            JSONObject arJSON = ar.toJson();
            // A parent value of 0 means a top-level asset. Nested assets take parentName from
            // their parent asset, and top-level assets take it from their location, if they have
            // one. A parent or location that cannot be found gives no parentName.
            if(ar.getParent()!=0){
                AssetReadable parentAsset = getAssetReadableByAssetId(ar.getParent());
                if(parentAsset!=null) {
                    arJSON.put("parentName", parentAsset.getName());
                }
            }else{
                if(ar.getLocation() != 0){
                    arJSON.put("location", ar.getLocation());
                    Location loc = getLocationById(ar.getLocation());
                    if(loc!=null){
                        arJSON.put("parentName", loc.getName());
                    }
                }
            }
            array.add(irsAr.toJson(arJSON));
        }
        return array;
    }

    private List<InspectionRouteSurveyAssetReadable> getInspectionRouteSurveyAssetReadablesList(int surveyId){
        List<InspectionRouteSurveyAssetReadable> inspectionRouteSurveyAssetReadables = new ArrayList<InspectionRouteSurveyAssetReadable>();
        InspectionRouteSurvey survey = getInspectionRouteSurveyById(surveyId);
        // An unknown survey gives an empty list. The result is sorted by the natural ordering of
        // InspectionRouteSurveyAssetReadable.
        if(survey!=null){
            for(Integer inspectionRouteSurveyAssetReadableId : survey.getIrAssetReadableIdList()){
                InspectionRouteSurveyAssetReadable inspectionRouteSurveyAssetReadable = getInspectionRouteSurveyAssetReadableById(inspectionRouteSurveyAssetReadableId);
                inspectionRouteSurveyAssetReadables.add(inspectionRouteSurveyAssetReadable);
            }
        }
        Collections.sort(inspectionRouteSurveyAssetReadables);
        return inspectionRouteSurveyAssetReadables;
    }

    private InspectionRouteSurveyAssetReadable getInspectionRouteSurveyAssetReadableById(Integer inspectionRouteSurveyAssetReadableId) {
        Map<Integer, InspectionRouteSurveyAssetReadable> inspectionRouteSurveyAssetReadableMap = customerDataContainer.getInspectionRouteSurveyAssetReadableMap();
        return inspectionRouteSurveyAssetReadableMap.get(inspectionRouteSurveyAssetReadableId);
    }

    private InspectionRouteSurvey getInspectionRouteSurveyById(int surveyId) {
        Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
        return  inspectionRouteSurveyMap.get(surveyId);
    }

    public boolean removeAssetFromSurvey(int surveyId, int surveyAssetReadableId){
        if(customerDBManager.removeAssetFromSurvey(surveyId, surveyAssetReadableId)){
            removeAssetFromSurveyMap(surveyId, surveyAssetReadableId);
            return true;
        }else{
            return false;
        }
    }

    /** Takes the survey's asset link out of the link map and off the survey's list. */
    private void removeAssetFromSurveyMap(int surveyId, int surveyAssetReadableId){
        int lockId = surveyAssetReadableId;
        Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
        Map<Integer, InspectionRouteSurveyAssetReadable> inspectionRouteSurveyAssetReadableMap = customerDataContainer.getInspectionRouteSurveyAssetReadableMap();
        InspectionRouteSurveyAssetReadable inspectionRouteSurveyAssetReadable = inspectionRouteSurveyAssetReadableMap.get(surveyAssetReadableId);
        InspectionRouteSurvey irs = inspectionRouteSurveyMap.get(surveyId);
        // remove the id by value, not by index
        irs.getIrAssetReadableIdList().remove(Integer.valueOf(surveyAssetReadableId));
        try{
            ((IMap) inspectionRouteSurveyAssetReadableMap).lock(lockId);
            inspectionRouteSurveyAssetReadableMap.remove(inspectionRouteSurveyAssetReadable.getId());
        }
        finally{
            ((IMap) inspectionRouteSurveyAssetReadableMap).unlock(lockId);
        }
        // lockId is reused here for the survey key, after the asset link entry has been
        // removed and unlocked.
        lockId = irs.getId();
        try {
            ((IMap) inspectionRouteSurveyMap).lock(lockId);
            inspectionRouteSurveyMap.replace(irs.getId(), irs);
        }
        finally{
            ((IMap) inspectionRouteSurveyMap).unlock(lockId);
        }
    }


    public JSONObject insertInspectionRouteSurveyAssetReadable(int surveyId, int assetReadableId, AppUser appUser){
        InspectionRouteSurveyAssetReadable inspectionRouteSurveyAssetReadable = customerDBManager.insertInspectionRouteSurveyAssetReadable(surveyId, assetReadableId, "", -1, appUser);
        if(inspectionRouteSurveyAssetReadable!=null) {
            int lockId = inspectionRouteSurveyAssetReadable.getId();
            Map<Integer, InspectionRouteSurveyAssetReadable> inspectionRouteSurveyAssetReadableMap = customerDataContainer.getInspectionRouteSurveyAssetReadableMap();
            try{
                ((IMap) inspectionRouteSurveyAssetReadableMap).lock(lockId);
                inspectionRouteSurveyAssetReadableMap.put(inspectionRouteSurveyAssetReadable.getId(), inspectionRouteSurveyAssetReadable);
            }
            finally{
                ((IMap) inspectionRouteSurveyAssetReadableMap).unlock(lockId);
            }
            // The new link is stored in its own map before its id is added to the survey. If the
            // survey is not in the map, the id list is not touched.
            InspectionRouteSurvey inspectionRouteSurvey = getInspectionRouteSurveyById(surveyId);
            if(inspectionRouteSurvey!=null){
                inspectionRouteSurvey.getIrAssetReadableIdList().add(inspectionRouteSurveyAssetReadable.getId());
            }
            Map<Integer, InspectionRouteSurvey> inspectionRouteSurveyMap = customerDataContainer.getInspectionRouteSurveyMap();
            try {
                ((IMap) inspectionRouteSurveyMap).lock(inspectionRouteSurvey.getId());
                inspectionRouteSurveyMap.replace(inspectionRouteSurvey.getId(), inspectionRouteSurvey);
            }finally{
                ((IMap) inspectionRouteSurveyMap).unlock(inspectionRouteSurvey.getId());
            }
            return inspectionRouteSurveyAssetReadable.toJson();
        }else{
            return null;
        }
    }

    public boolean surveyContainsAssetReadable(int surveyId, int assetReadableId){
        InspectionRouteSurvey irs = getInspectionRouteSurveyById(surveyId);
        if(irs!=null){
            for(Integer idIrsAr : irs.getIrAssetReadableIdList()){
                InspectionRouteSurveyAssetReadable irsAr = getInspectionRouteSurveyAssetReadableById(idIrsAr);
                if(irsAr!=null){
                    // This compares the asset id, not the link id. Link ids with no entry in the
                    // map are skipped.
                    if(irsAr.getAssetReadableId()==assetReadableId){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds JSON views over the customer data held in customerDataContainer, and disables tree nodes.
     * Disabling cascades down the hierarchy and persists each step through customerDBManager.
     */
	
	public JSONArray getSurveysTreeJSON(){
		JSONArray tree = new JSONArray();
		
		List<InspectionRouteSurvey> irsList = getInspectionRouteSurveysList();
		JSONObject surveysObj = getSurveysTreeHeader();
		JSONArray surveysArray = new JSONArray();
		
		// Numbering follows the order of getInspectionRouteSurveysList() and starts at 1, so three
		// surveys get 1, 2 and 3.
		int sortOrder = 1;
		for (InspectionRouteSurvey irs : irsList){
			JSONObject irsObj = irs.toJson(customerDataContainer.getAssetReadableId2AssetIdMap(), 
					customerDataContainer.getInspectionRouteSurveyAssetReadableMap(), customerDataContainer.getAssetReadableMap(),      
					customerDataContainer.getPointOfMeasureMap(), customerDataContainer.getPointOfMeasureStaticMap(),
					customerDataContainer.getPointOfMeasureDynamicMap(), customerDataContainer.getPointOfMeasureDynParamMap(), 
					customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetTypeMap(), 
					customerDataContainer.getAssetClassMap(), assetCategoryRepo.getMap(), customerDataContainer.getAssetManufacturerMap(),
					customerDataContainer.getAssetModelMap(), customerDataContainer.getAssetSensorModelMap(), true);
				
				irsObj.put("sortOrder", sortOrder);
				sortOrder++;
				surveysArray.add(irsObj);
		}
		surveysObj.put("childs", surveysArray);
		tree.add(surveysObj);
		
		return tree;
	}
	
	private JSONObject getSurveysTreeHeader(){
		JSONObject obj = new JSONObject();
		obj.put("name", "Surveys");
		obj.put("typenode", "SurveyList");
		return obj;
	}
	
	public JSONArray getLocationAlarmStates(int locId){ 
		int grey=0, blue=0, green=0, yellow=0, orange=0, red=0;
		AlarmNoticeAbs.TypeAlarmState as;

		Location loc = getLocationById(locId);
		// Counts only the direct child locations and the assets placed directly on this location.
		// States deeper in the tree are not summed here.
		for(int childId: loc.getChildren()){
			Location child = getLocationById(childId);
			as = child.getAlarmState();
			// A missing state is counted as "Not rated", the same as NONE. A state with no case
			// below falls to default and is counted in no bucket.
			if ( as == null ) grey++;
			else 
				switch ( as ) {
				case NONE: grey++; break;
				case GOOD: green++; break;
				case WARNING: yellow++; break;
				case ALERT: orange++; break;
				case DANGER: red++; break;
				case SYSERROR: blue++; break;
				default: break;
				}
		}
		for(int assetId: loc.getAssetIdList()){
			AssetReadable ar = getAssetReadableByAssetId(assetId);
			as = ar.getAlarmState();
			if ( as == null ) grey++;
			else 
				switch ( as ) {
				case NONE: grey++; break;
				case GOOD: green++; break;
				case WARNING: yellow++; break;
				case ALERT: orange++; break;
				case DANGER: red++; break;
				case SYSERROR: blue++; break;
				default: break;
				}
		}

		// The output order is fixed and does not depend on the counts. Buckets with a count of 0
		// are still emitted.
		JSONArray array = new JSONArray();
		array.add(newColorObject("Not rated", AlarmNoticeAbs.TypeAlarmState.NONE.getColor(), grey));
		array.add(newColorObject("System error", AlarmNoticeAbs.TypeAlarmState.SYSERROR.getColor(), blue));
		array.add(newColorObject("Good", AlarmNoticeAbs.TypeAlarmState.GOOD.getColor(), green));
		array.add(newColorObject("Warning", AlarmNoticeAbs.TypeAlarmState.WARNING.getColor(), yellow));
		array.add(newColorObject("Alert", AlarmNoticeAbs.TypeAlarmState.ALERT.getColor(), orange));
		array.add(newColorObject("Danger", AlarmNoticeAbs.TypeAlarmState.DANGER.getColor(), red));
		return array;
	}
	
	private JSONObject newColorObject(String label, String colorName, int total ){
		JSONObject obj = new JSONObject();
		obj.put("label", label);
		obj.put("count", total);
		obj.put("color", colorName);
		return obj;
	}
	
	public JSONArray getAlarmNoticesFiltered(long startDateFrom, long startDateTo, long endDateFrom, long endDateTo,
			int selectAcknowledged, int selectAlarmLevel ){
		PointOfMeasureDynParam pomdp;
		PointOfMeasureDynamic pomd;
		PointOfMeasureStatic poms;
		// The pattern keeps only the date part, in the JVM default time zone. The formatter is
		// local to this call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		List<AlarmNotice> alarmNotices = customerDBManager.getAlarmNoticesFiltered(startDateFrom, startDateTo, 
				endDateFrom, endDateTo, selectAcknowledged, selectAlarmLevel);
		JSONArray array = new JSONArray();
		for(AlarmNotice alarmNotice:alarmNotices){
			JSONObject obj = new JSONObject();
			obj.put("id", alarmNotice.getId());
			// A timestamp of 0 means not acknowledged and is sent as an empty string.
			if ( alarmNotice.getAcknowledged() == 0 )
				obj.put("acknowledged", "");
			else
				obj.put("acknowledged", format.format(new Date(alarmNotice.getAcknowledged())));
			// "userAck" is present only when a user id is set. An id that no longer resolves to a
			// user is shown as "UNK".
			if ( alarmNotice.getUserAcknowledged() != 0 ){
				User user = getUserById(alarmNotice.getUserAcknowledged());
				if ( user != null )
					obj.put("userAck",user.getUserName());
				else 
					obj.put("userAck", "UNK"); 
			}	
			obj.put("state", alarmNotice.getTypeAlarmState().getId());
			obj.put("startDate", format.format(new Date(alarmNotice.getAlarmStarted())));
			if ( alarmNotice.getAlarmEnded() != 0 )
				obj.put("finishDate", format.format(new Date(alarmNotice.getAlarmEnded())));
			else 
				obj.put("finishDate", "");
			// A dynamic parameter wins over a static point when both ids are set. With neither
			// set, the object has no "origin" key. Example: dynamic point "Motor" with parameter
			// "Velocity" gives "Motor(Velocity)".
			if ( alarmNotice.getPointOfMeasureDynParam() != 0 ){
	    		pomdp =  getPointOfMeasureDynParamById(alarmNotice.getPointOfMeasureDynParam()); 
	    		pomd = getPointOfMeasureDynamicById(pomdp.getPointOfMeasureDynamic()); 
	    		obj.put("origin", pomd.getName()+"("+pomdp.getName()+")");
	    	} else if ( alarmNotice.getPointOfMeasureStatic() != 0 ){
	    		poms = getPointOfMeasureStaticById(alarmNotice.getPointOfMeasureStatic());
	    		obj.put("origin", poms.getName());
	    	} 			
			obj.put("value", alarmNotice.getVal());
			obj.put("message", alarmNotice.getMessage());
			array.add(obj);
		}
		
		return array;
	}
	
	public boolean ackAlarmNotice(int anId, int userId){
		return customerDBManager.updateAlarmNoticeAck(anId, userId);
	}
	
	/**
	 * The returned string is always empty. A node type with no case here is ignored without error.
	 */
	public String disableTreeNode(Constants.TypeTreeNode typeNode, int idNode, AppUser appUser) {
		String data = "";
	
		switch(typeNode){
			case PLANT:
				logger.info("PLANT");
				disablePlant(idNode, appUser);
				break;
			case LOCATION:
				logger.info("LOCATION");
				disableLocation(idNode, appUser);
				break;			
			case ASSETREADABLE:
				logger.info("ASSETREADABLE");
				disableAssetReadableFromAssetId(idNode, appUser);
				break;
			case POINTOFMEASURE:
				logger.info("POINTOFMEASURE");
				disablePointOfMeasure(idNode, appUser);
				break;
			case DYNPOINTOFMEASURE:
				logger.info("DYNPOINTOFMEASURE");
				disableDynamicPointOfMeasure(idNode, appUser);
				break;	
			case PARAMDYNPOINTOFMEASURE:
				logger.info("PARAMDYNPOINTOFMEASURE");
				disableParamDynPointOfMeasure(idNode, appUser);
				break;	
			case STATICPOINTOFMEASURE:
				logger.info("STATICPOINTOFMEASURE");
				disableStaticPointOfMeasure(idNode, appUser);
				break;	
			case READINGPOINTOFMEASUREDYNPARAM:
				logger.info("READINGPOINTOFMEASUREDYNPARAM");
				disableReadingPointOfMeasureDynParam(idNode, appUser);
				break;	
			case READINGASSET:
				logger.info("READINGASSET");
				disableReadingAsset(idNode, appUser);
				break;					
			default:
				break;
		}
		return data;
	}
	
	private void disablePlant(int plantId, AppUser appUser){
		Plant p = plantManager.find(plantId);
		p.setActive(false);
		p.setUpdatedBy(appUser.getId());
		p.setUpdatedDate(System.currentTimeMillis());
		boolean updated = customerDBManager.updatePlant(p);
		
		// The cascade runs only when the plant row was saved. If the update fails, the plant's
		// locations stay active.
		if ( updated ){
			logger.info("Disabled Plant with ID [" + plantId + "]");
			plantManager.updateMap(p);
			
			Set<Integer> locationIds = p.getLocationIdList();
			for(Integer locationId : locationIds){
				disableLocation(locationId, appUser);
			}
		}
	}
	
	private void disableLocation(int locationId, AppUser appUser){
		Location l = getLocationById(locationId);
		l.setActive(false);
		l.setUpdatedBy(appUser.getId());
		l.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updateLocation(l) != null;
		
		if(updated) {
			logger.info("Disabled Location with ID [" + locationId + "]");
			
			// Matching assets are gathered into a list first, so the container map is not iterated
			// while the recursive disables run.
			Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
			List<AssetReadable> assetReadableForCurrentLocation = new ArrayList<AssetReadable>();
			for (Map.Entry<Integer, AssetReadable> entry : assetReadableMap.entrySet()){
				AssetReadable ar = entry.getValue();
				if(ar.getLocation() == locationId){
					assetReadableForCurrentLocation.add(ar);
				}
			}
			// Assets on this location are disabled before its child locations, and each child
			// location repeats the whole cascade.
			for(AssetReadable ar : assetReadableForCurrentLocation){
				disableAssetReadable(ar.getAssetReadableId(), appUser);
			}
			
			Set<Integer> locIds = l.getChildren();
			for(Integer locId : locIds){
				disableLocation(locId, appUser);
			}
		}
	}
	
	private void disableAssetReadableFromAssetId(int assetId, AppUser appUser){
		AssetReadable ar = getAssetReadableByAssetId(assetId);
		if(ar != null){
			disableAssetReadable(ar.getAssetReadableId(), appUser);
		}
	}
	
	private void disableAssetReadable(int assetReadableId, AppUser appUser){
		AssetReadable ar = getAssetReadableByAssetReadableId(assetReadableId);
		ar.setActive(false);
		ar.setUpdatedBy(appUser.getId());
		ar.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updateAssetReadable(ar) != null;

		if(updated) {
			logger.info("Disable AssetReadable with ID [" + assetReadableId + "]");
			// Points of measure go first, then child assets, then survey links, so everything
			// under this asset is inactive before it leaves any survey.
			Set<Integer> pomIds = ar.getPointsOfMeasureIdList();
			for(Integer pomId : pomIds){
				disablePointOfMeasure(pomId, appUser);
			}
			
			List<Integer> arIds = new ArrayList<Integer>();
			Map<Integer, AssetReadable> arMap = customerDataContainer.getAssetReadableMap();
			for (Map.Entry<Integer, AssetReadable> entry : arMap.entrySet()) {
				AssetReadable arV  = entry.getValue();
				// A child is an asset whose parent equals this asset's assetId, not its
				// assetReadableId. The contains check keeps each child from being disabled twice.
				if((arV != null) && (arV.getParent() == ar.getAssetId()) && (!arIds.contains(arV.getAssetReadableId()))){
					arIds.add(arV.getAssetReadableId());
				}
			}
			for(Integer arId : arIds){
				disableAssetReadable(arId, appUser);
			}
			
			// We have to remove this element from the surveys
			Map<Integer, InspectionRouteSurveyAssetReadable> map = customerDataContainer.getInspectionRouteSurveyAssetReadableMap();
			// Only active survey links pointing at this asset are written, so links that are
			// already inactive are not saved again.
			for(Map.Entry<Integer, InspectionRouteSurveyAssetReadable> entry : map.entrySet()) {
				InspectionRouteSurveyAssetReadable irsar = entry.getValue();
				if((irsar != null) && (irsar.isActive()) && (irsar.getAssetReadableId() == assetReadableId)) {
					if (!arIds.contains(assetReadableId)) {
						irsar.setActive(false);
						irsar.setUpdatedBy(appUser.getId());
						irsar.setUpdatedDate(System.currentTimeMillis());
						updated = updateInspectionRouteSurveyAssetReadable(irsar) != null;
						if(updated){
							logger.info("Disable InspectionRouteSurveyAssetReadable with ID [" + irsar.getId() + "]");	
						}
					}
				}
			}
		}
	}
	
	private void disablePointOfMeasure(int pointOfMeasureId, AppUser appUser){
		PointOfMeasure pom = getPointOfMeasureById(pointOfMeasureId);
		pom.setActive(false);
		pom.setUpdatedBy(appUser.getId());
		pom.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updatePointOfMeasure(pom, appUser) != null;
		
		if(updated) {
			logger.info("Disable PointOfMeasure with ID [" + pointOfMeasureId + "]");	
			
			// Static points are disabled before dynamic points. Each static point also switches
			// off its own alarms.
			Set<Integer> pomsIds = pom.getStaticPointsIdList();
			for(Integer pomsId : pomsIds){
				disableStaticPointOfMeasure(pomsId, appUser);
			}
			
			Set<Integer> pomdIds = pom.getDynamicPointsIdList();
			for(Integer pomdId : pomdIds){
				disableDynamicPointOfMeasure(pomdId, appUser);
			}
		}
	}
	
	private void disableStaticPointOfMeasure(int pointOfMeasureStaticId, AppUser appUser){
		PointOfMeasureStatic poms = getPointOfMeasureStaticById(pointOfMeasureStaticId);
		poms.setActive(false);
		poms.setUpdatedBy(appUser.getId());
		poms.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updatePointOfMeasureStatic(poms) != null;
		
		if(updated) {
			logger.info("Disable PointOfMeasureStatic with ID [" + pointOfMeasureStaticId + "]");	
			
			disableAlarmStatic(poms, appUser);
		}
	}
	
	private void disableDynamicPointOfMeasure(int pointOfMeasureDynamicId, AppUser appUser){
		PointOfMeasureDynamic pomd = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
		pomd.setActive(false);
		pomd.setUpdatedBy(appUser.getId());
		pomd.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updatePointOfMeasureDynamic(pomd) != null;
		
		if(updated) {
			logger.info("Disable PointOfMeasureDynamic with ID [" + pointOfMeasureDynamicId + "]");	
			
			// Parameters come from the JSON listing, not from an id set on the object. Null
			// entries are skipped.
			JSONArray pomdpArray = getPointOfMeasureDynParamListByPointOfMeasureDynamicId(pointOfMeasureDynamicId);
			for(int i=0; i<pomdpArray.size(); i++){
				JSONObject pomdpObj = (JSONObject) pomdpArray.get(i);
				if(pomdpObj != null){
					// The id goes through its string form, so it parses whether the JSON holds it
					// as Integer, Long or String.
					int pomdpId = Integer.parseInt(pomdpObj.get("id") + "");
					disableParamDynPointOfMeasure(pomdpId, appUser);
				}
			}
		}
	}
	
	private void disableParamDynPointOfMeasure(int paramDynPointOfMeasureId, AppUser appUser){
		PointOfMeasureDynParam pomdp = getPointOfMeasureDynParamById(paramDynPointOfMeasureId);
		pomdp.setActive(false);
		pomdp.setUpdatedBy(appUser.getId());
		pomdp.setUpdatedDate(System.currentTimeMillis());
		boolean updated = updatePointOfMeasureDynParam(pomdp, appUser) != null;
		
		if(updated) {
			logger.info("Disable PointOfMeasureDynParam with ID [" + paramDynPointOfMeasureId + "]");	
			
			// Readings are disabled before the alarm definitions.
			Set<Integer> rpomdpList = pomdp.getReadingPointOfMeasureDynParamIdList();
			for(Integer rpomdpId : rpomdpList){
				disableReadingPointOfMeasureDynParam(rpomdpId, appUser);
			}
			
			disableAlarmDynParam(pomdp, appUser);
		}
	}
	
	private void disableReadingPointOfMeasureDynParam(int readingPointOfMeasureDynParamId, AppUser appUser){
		ReadingPointOfMeasureDynParam rpomdp = getReadingPointOfMeasureDynParamById(readingPointOfMeasureDynParamId);
		rpomdp.setActive(false);
		boolean updated = updateReadingPointOfMeasureDynParam(rpomdp) != null;
		
		if(updated) {
			logger.info("Disable ReadingPointOfMeasureDynParam with ID [" + readingPointOfMeasureDynParamId + "]");	
		}
	}
	
	private void disableReadingAsset(int readingAssetId, AppUser appUser) {
		ReadingAsset ra = customerDataContainer.getReadingAssetMap().get(readingAssetId);
		ra.setActive(false);
		boolean updated = updateReadingAsset(ra) != null;
		
		if(updated) {
			logger.info("Disable readingAsset with ID [" + readingAssetId + "]");	
			AssetReadable ar = customerDataContainer.getAssetReadableMap().get(ra.getAssetId());
			Map<Integer, ReadingPointOfMeasureDynParam> mapRpomdp = customerDataContainer.getReadingPointOfMeasureDynParamMap();
			
			// A parameter reading belongs to this asset reading only if both have the same asset
			// readable and the exact same millisecond timestamp. A reading 1 ms apart stays
			// active.
			for (Map.Entry<Integer, ReadingPointOfMeasureDynParam> entry : mapRpomdp.entrySet()) {
				ReadingPointOfMeasureDynParam rpomdp = entry.getValue();
				if (ar.getAssetReadableId() == rpomdp.getAssetReadableId()) {
					long mdt = rpomdp.getMeasureDatetime();
					long rdt = ra.getReadingDateTime();
					if (mdt == rdt) {
						disableReadingPointOfMeasureDynParam(rpomdp.getId(), appUser);
					}
				}
			}
		}
	}
	
	/**
	 * Each active definition is saved again with its current values and the active flag set to
	 * false. Null or already inactive definitions are left untouched.
	 */
	private void disableAlarmDynParam(PointOfMeasureDynParam pomdp, AppUser appUser) {
		List<AlarmDefAbsoluteDynParamAbs>  listAbs = pomdp.getSortedAlarmDefAbsolute();
		List<AlarmDefRelativeDynParamAbs> listRel = pomdp.getSortedAlarmDefRelative();
		List<AlarmDefSafeDynParamAbs> listSafe = pomdp.getSortedAlarmDefSafe();
		
		for (AlarmDefAbsoluteDynParamAbs elem: listAbs) 
			if ( elem != null && elem.isActive() ) {
				updateAlarmDynParamAbsolute(elem.getId(), pomdp.getId(), elem.getName(), elem.getUseStart(), elem.getPriority(), elem.getWarningVal(), elem.getAlertVal(), elem.getDangerVal(), false, appUser);
			}
		
		for (AlarmDefRelativeDynParamAbs elem: listRel) 
			if ( elem != null && elem.isActive() ) 
				updateAlarmDynParamRelative(elem.getId(), pomdp.getId(), elem.getName(), elem.getUseStart(), elem.getPriority(), elem.getTypeAlarmRelative(), elem.getManualValue(), elem.getIncWarning(), elem.getDecWarning(), elem.getIncAlert(), elem.getDecAlert(), elem.getIncDanger(), elem.getDecDanger(), 0, false, appUser);
		
		for (AlarmDefSafeDynParamAbs elem: listSafe) 
			if ( elem != null && elem.isActive() ) {
				updateAlarmDynParamSafe(elem.getId(), pomdp.getId(), elem.getName(), elem.getUseStart(), elem.getPriority(), elem.getMinVal(), elem.getMaxVal(), false, appUser);
			}
		
		// Runs once, after all three kinds are disabled, so propagation sees the final set of
		// definitions. It runs even when all three lists are empty.
		propagateAlarms();
	}

    /**
     * Turns off every active alarm of the static point by rewriting it with its current values and
     * the active flag set to false. Null entries and alarms that are already inactive are skipped.
     * propagateAlarms runs once, after all three lists, rather than once per alarm.
     */
    private void disableAlarmStatic(PointOfMeasureStatic poms, AppUser appUser) {

    	List<AlarmDefAbsoluteStaticPointAbs> listAbs = poms.getSortedAlarmDefAbsolute();
    	List<AlarmDefRelativeStaticPointAbs> listRel = poms.getSortedAlarmDefRelative();
    	List<AlarmDefSafeStaticPointAbs> listSafe = poms.getSortedAlarmDefSafe();

    	for(AlarmDefAbsoluteStaticPointAbs elem : listAbs) {
    		if (elem != null && elem.isActive())
    			updateAlarmStaticPointAbsolute(elem.getId(), poms.getId(), elem.getName(), elem.getUseStart(), elem.getPriority(), elem.getWarningVal(), elem.getAlertVal(), elem.getDangerVal(), false, appUser);
    	}
    	for(AlarmDefRelativeStaticPointAbs elem : listRel) {
    		if (elem != null && elem.isActive())
    			updateAlarmStaticPointRelative(elem.getId(), poms.getId(), elem.getName(), elem.getUseStart(), elem.getPriority(), elem.getTypeAlarmRelative(), elem.getManualValue(), elem.getIncWarning(), elem.getDecWarning(), elem.getIncAlert(), elem.getDecAlert(), elem.getIncDanger(), elem.getDecDanger(), 0, false, appUser);
    	}
    	for(AlarmDefSafeStaticPointAbs elem : listSafe) {
    		if (elem != null && elem.isActive())
    			updateAlarmStaticPointSafe(elem.getId(), poms.getId(), elem.getName(), elem.getUseStart(), elem.getPriority(), elem.getMinVal(), elem.getMaxVal(), false, appUser);
    	}

    	propagateAlarms();
    }

	/**
	 * Returns the message key "error.copyincompatibletypes" when evalCanCopy rejects the pair.
	 * Otherwise it returns "Ok", even when no branch copies anything: a PLANT source, or
	 * a LOCATION or ASSETREADABLE source with any other target type. Only this top-level call
	 * passes newSortOrder true, so the copied root gets sort order 0. Every nested copy passes
	 * false and keeps the source's sort order.
	 */
	public String copyTreeNode(Constants.TypeTreeNode fromType, int fromId, Constants.TypeTreeNode toType, int toId, AppUser appUser) {
		boolean canCopy = evalCanCopy(fromType, toType);
		if (!canCopy)
			return "error.copyincompatibletypes";

		switch (fromType) {
		case LOCATION:
			if (toType == Constants.TypeTreeNode.LOCATION)
				copyLocation2Location(fromId, toId, true, appUser);
			else if (toType == Constants.TypeTreeNode.PLANT)
				copyLocation2Plant(fromId, toId, appUser);
			break;
		case PLANT:
			break;
		case ASSETREADABLE:
			if (toType == Constants.TypeTreeNode.LOCATION)
				copyAssetReadable2Location(fromId, toId, true, appUser);
			else if (toType == Constants.TypeTreeNode.ASSETREADABLE)
				copyAssetReadable2AssetReadable(fromId, toId, true, appUser);
			break;
		// toType is not checked in this case or the ones below. toId is taken as the parent id of
		// whatever kind the copy method expects.
		case POINTOFMEASURE:
			copyPointOfMeasure2AssetReadable(fromId, toId, true, appUser);
			break;
		case DYNPOINTOFMEASURE:
			copyDynPoint2PointOfMeasure(fromId, toId, true, appUser);
			break;
		case PARAMDYNPOINTOFMEASURE:
			copyDynParam2DynPoint(fromId, toId, true, appUser);
			break;
		case STATICPOINTOFMEASURE:
			copyStaticPoint2PointOfMeasure(fromId, toId, true, appUser);
			break;
		}

		return "Ok";
	}

    private void copyLocation2Location(int locationFromId, int locationToId, boolean newSortOrder, AppUser appUser) {
		Location fromLocation = getLocationById(locationFromId);
		String tagId = com.lordalio.sys.utils.Utils.generateUUID();

		String toLocationName = fromLocation.getName();
		// A name suffix is added only when copying into the location's own parent. The suffix is
		// the source's child count plus one: with 2 children, "Area" becomes "Area(3)". The new
		// location gets plant 0 and parent locationToId.
		if (fromLocation.getParent() == locationToId) {
			int postFix = fromLocation.getChildren().size() + 1;
			toLocationName = fromLocation.getName() + "(" + postFix + ")";
		}
		boolean active = fromLocation.isActive();
		Integer createdBy = appUser.getId();
		Long createdDate = System.currentTimeMillis();
		Location toLocation = insertLocationObj(toLocationName, fromLocation.getDescription(), newSortOrder ? 0 : fromLocation.getSortOrder(), locationToId, 0, tagId, active, createdBy, createdDate);

		// The new location is inserted first, so its id exists as the parent for the copied
		// children and assets.
		copyAllAttributesFromLocation2Location(fromLocation, toLocation, appUser);
	}

    /**
     * Copies child locations first, then assets, each recursively. Nested copies keep the source
     * sort order.
     */
    private void copyAllAttributesFromLocation2Location(Location fromLocation, Location toLocation, AppUser appUser) {
		//locations
		for (int childId : fromLocation.getChildren())
			copyLocation2Location(childId, toLocation.getId(), false, appUser);

		//assets
		for (int assetId : fromLocation.getAssetIdList())
			copyAssetReadable2Location(assetId, toLocation.getId(), false, appUser);
	}

    private void copyLocation2Plant(int locationFromId, int plantToId, AppUser appUser) {
		Location fromLocation = getLocationById(locationFromId);
		String tagId = com.lordalio.sys.utils.Utils.generateUUID();

		String toLocationName = fromLocation.getName();
		// The suffix is added only when copying into the location's own plant, and is based on
		// that plant's location count plus one. The copy becomes a top-level location of the
		// plant, with parent 0. It always keeps the source sort order, because this method has no
		// newSortOrder flag.
		if (fromLocation.getPlantId() == plantToId) {
			Plant plant = getPlantManager().find(plantToId);
			int postFix = plant.getLocationIdList().size() + 1;
			toLocationName = fromLocation.getName() + "(" + postFix + ")";
		}

		boolean active = fromLocation.isActive();
		Integer createdBy = appUser.getId();
		Long createdDate = System.currentTimeMillis();
		Location toLocation = insertLocationObj(toLocationName, fromLocation.getDescription(), fromLocation.getSortOrder(), 0, plantToId, tagId, active, createdBy, createdDate);

		copyAllAttributesFromLocation2Location(fromLocation, toLocation, appUser);
	}

    private void copyAssetReadable2Location(int assetFromId, int toLocationId, boolean newSortOrder, AppUser appUser) {
		AssetReadable fromAR = getAssetReadableByAssetId(assetFromId);
		String tagId = com.lordalio.sys.utils.Utils.generateUUID();

		String toARName = fromAR.getName();
		// The suffix counts the assets already in the target location. For example, 4 assets gives
		// "Pump(5)".
		if (fromAR.getLocation() == toLocationId) {
			Location location = getLocationById(toLocationId);
			int postFix = location.getAssetIdList().size() + 1;
			toARName = fromAR.getName() + "(" + postFix + ")";
		}

		// The copy hangs directly under the location: parent asset 0 and location toLocationId.
		AssetReadable toAR = insertAssetReadableObj(toARName, fromAR.getDescription(), fromAR.getPurchaseDate(), fromAR.getProductionDate(),
				fromAR.getPurchasePrice(), fromAR.getSerialNumber(), fromAR.getPurchasePriceCurrency(), 0, fromAR.getAssetType(), fromAR.getAssetModel(), newSortOrder ? 0 : fromAR.getSortOrder(),
						toLocationId, tagId, fromAR.getCriticality(), "", fromAR.isActive(), appUser.getId(), System.currentTimeMillis());

		copyAllAttributesFromAR2AR(fromAR, toAR, appUser);
	}

    /**
     * Copies components and points of measure recursively, then every typed attribute value. Each
     * value is re-inserted on the new asset id with the same class attribute definition.
     */
    private void copyAllAttributesFromAR2AR(AssetReadable fromAR, AssetReadable toAR, AppUser appUser) {
		//components
		for (int componentId : fromAR.getComponentIdList())
			copyAssetReadable2AssetReadable(componentId, toAR.getAssetId(), false, appUser);

		//poms
		for (int pomId : fromAR.getPointsOfMeasureIdList())
			copyPointOfMeasure2AssetReadable(pomId, toAR.getAssetId(), false, appUser);

		// attributes
		for (AssetAttrValueBearingAbs attrVal: fromAR.getBearingAttrValueList().values()) {
			insertAssetAttrValueBearingObj(toAR.getAssetItemType(), toAR.getAssetId(), attrVal.getAssetClassBearingAttr(), attrVal.getBearingRef());
		}
		for (AssetAttrValueBooleanAbs attrVal: fromAR.getBooleanAttrValueList().values()) {
			insertAssetAttrValueBooleanObj(toAR.getAssetItemType(), toAR.getAssetId(), attrVal.getAssetClassBooleanAttr(), attrVal.getValue());
		}
		for (AssetAttrValueDoubleAbs attrVal: fromAR.getDoubleAttrValueList().values()) {
			insertAssetAttrValueDoubleObj(toAR.getAssetItemType(), toAR.getAssetId(), attrVal.getAssetClassDoubleAttr(), attrVal.getValue());
		}
		for (AssetAttrValueFloatAbs attrVal: fromAR.getFloatAttrValueList().values()) {
			insertAssetAttrValueFloatObj(toAR.getAssetItemType(), toAR.getAssetId(), attrVal.getAssetClassFloatAttr(), attrVal.getValue());
		}
		for (AssetAttrValueIntAbs attrVal: fromAR.getIntAttrValueList().values()) {
			insertAssetAttrValueIntObj(toAR.getAssetItemType(), toAR.getAssetId(), attrVal.getAssetClassIntAttr(), attrVal.getValue());
		}
		for (AssetAttrValueOpcAbs attrVal: fromAR.getOpcAttrValueList().values()) {
			insertAssetAttrValueOpcObj(toAR.getAssetItemType(), toAR.getAssetId(), attrVal.getAssetClassOpcAttr(), attrVal.getValue());
		}
		for (AssetAttrValuePeriodicityAbs attrVal: fromAR.getPeriodicityAttrValueList().values()) {
			insertAssetAttrValuePeriodicityObj(toAR.getAssetItemType(), toAR.getAssetId(), attrVal.getAssetClassPeriodicityAttr(), attrVal.getValue());
		}
		for (AssetAttrValueTextAbs attrVal: fromAR.getTextAttrValueList().values()) {
			insertAssetAttrValueTextObj(toAR.getAssetItemType(), toAR.getAssetId(), attrVal.getAssetClassTextAttr(), attrVal.getValue());
		}
	}

    private void copyAssetReadable2AssetReadable(int assetFromId, int assetToId, boolean newSortOrder, AppUser appUser) {
		AssetReadable fromAR = getAssetReadableByAssetId(assetFromId);
		String tagId = com.lordalio.sys.utils.Utils.generateUUID();

		String toARName = fromAR.getName();
		// The suffix is added only when copying into the asset's own parent. It is based on the
		// source's own component count plus one.
		if (fromAR.getParent() == assetToId) {
			int postFix = fromAR.getComponentIdList().size() + 1;
			toARName = fromAR.getName() + "(" + postFix + ")";
		}

		// The copy becomes a component: parent assetToId and location 0.
		AssetReadable toAR = insertAssetReadableObj(toARName, fromAR.getDescription(), fromAR.getPurchaseDate(), fromAR.getProductionDate(),
				fromAR.getPurchasePrice(), fromAR.getSerialNumber(), fromAR.getPurchasePriceCurrency(), assetToId, fromAR.getAssetType(), fromAR.getAssetModel(), newSortOrder ? 0 : fromAR.getSortOrder(),
						0, tagId, fromAR.getCriticality(), "", fromAR.isActive(), appUser.getId(), System.currentTimeMillis());

		copyAllAttributesFromAR2AR(fromAR, toAR, appUser);
	}

    private void copyPointOfMeasure2AssetReadable(int pomFromId, int assetToId, boolean newSortOrder, AppUser appUser) {
		PointOfMeasure pomFrom = getPointOfMeasureById(pomFromId);
		AssetReadable toAR = getAssetReadableByAssetId(assetToId);
		String tagId = com.lordalio.sys.utils.Utils.generateUUID();

		String pomToName = pomFrom.getName();
		// This compares against getAssetReadableId(), while the insert below uses assetToId. The
		// suffix is based on the target's point-of-measure count plus one.
		if (pomFrom.getAssetReadable() == toAR.getAssetReadableId()) {
			int postFix = toAR.getPointsOfMeasureIdList().size() + 1;
			pomToName = pomFrom.getName() + "(" + postFix + ")";
		}

		PointOfMeasure pomTo = insertPointOfMeasureObj(pomToName, pomFrom.getDescription(), assetToId, newSortOrder ? 0 : pomFrom.getSortOrder(),
				tagId, pomFrom.getAssetDataReaderType(), pomFrom.getAssetSensor(), false, appUser);

		// Dynamic points are copied before static points. Each one recurses into its own children
		// with the source sort order.
		for (int dynPointFromId : pomFrom.getDynamicPointsIdList())
			copyDynPoint2PointOfMeasure(dynPointFromId, pomTo.getId(), false, appUser);

		for (int staticPointFromId : pomFrom.getStaticPointsIdList())
			copyStaticPoint2PointOfMeasure(staticPointFromId, pomTo.getId(), false, appUser);
	}

    /**
     * The new dynamic point keeps the source's createdBy and createdDate. Static points, assets
     * and locations are stamped with appUser and the current time instead.
     */
    private void copyDynPoint2PointOfMeasure(int dynPointFromId, int pomToId, boolean newSortOrder, AppUser appUser) {
		PointOfMeasure pomTo = getPointOfMeasureById(pomToId);
		PointOfMeasureDynamic dynPointFrom = getPointOfMeasureDynamicById(dynPointFromId);
		String tagId = com.lordalio.sys.utils.Utils.generateUUID();

		String dynPointToName = dynPointFrom.getName();
		// The suffix is added only when copying into the same point of measure. It is the target's
		// dynamic point count plus one.
		if (dynPointFrom.getPointOfMeasure() == pomToId){
			int postFix = pomTo.getDynamicPointsIdList().size() + 1;
			dynPointToName = dynPointFrom.getName() + "(" + postFix + ")";
		}

		PointOfMeasureDynamic dynPointTo = insertPointOfMeasureDynamicObj(dynPointToName, dynPointFrom.getDescription(), dynPointFrom.getTechnique(), pomToId, newSortOrder ? 0 : dynPointFrom.getSortOrder(),
				dynPointFrom.getAssetSensorModel(), tagId, dynPointFrom.getWfMagnitude(), dynPointFrom.getWfUnit(), dynPointFrom.getWfTypeDetection(), dynPointFrom.getSpMagnitude(),
				dynPointFrom.getSpUnit(), dynPointFrom.getSpTypeDetection(), dynPointFrom.isActive(), dynPointFrom.getCreatedBy(), dynPointFrom.getCreatedDate());

		// Calculation constants are copied onto the new dynamic point before its parameters, each
		// by value.
		for (PointOfMeasureDynamicCalcConstantAbs dccFrom : dynPointFrom.getPointOfMeasureDynamicCalcConstantList().values()) {
			insertPointOfMeasureDynamicCalcConstantObj(dynPointTo.getId(), dccFrom.getName(), dccFrom.getTypeCalcConstant(), dccFrom.getValue(), dccFrom.getValueText());
		}

		for (int paramFromId : dynPointFrom.getDynParamIdList())
			copyDynParam2DynPoint(paramFromId, dynPointTo.getId(), false, appUser);
	}

    private void copyDynParam2DynPoint(int dynParamFromId, int dynPointToId, boolean newSortOrder, AppUser appUser) {
		PointOfMeasureDynamic dynPointTo = getPointOfMeasureDynamicById(dynPointToId);
		PointOfMeasureDynParam dynParamFrom = getPointOfMeasureDynParamById(dynParamFromId);
		String tagId = com.lordalio.sys.utils.Utils.generateUUID();

		String dynParamToName = dynParamFrom.getName();
		// The suffix is added only when copying into the same dynamic point. It is the target's
		// parameter count plus one.
		if (dynParamFrom.getPointOfMeasureDynamic() == dynPointToId){
			int postFix = dynPointTo.getDynParamIdList().size() + 1;
			dynParamToName = dynParamFrom.getName() + "(" + postFix + ")";
		}

		PointOfMeasureDynParam dynParamTo = insertPointOfMeasureDynParamObj(dynParamToName, dynParamFrom.getDescription(), dynParamFrom.getMagnitude(), dynParamFrom.getUnit(),
				tagId, dynParamFrom.getTypeDetection(), dynPointToId, newSortOrder ? 0 : dynParamFrom.getSortOrder(), dynParamFrom.isVisible(), dynParamFrom.isActive(), dynParamFrom.getCreatedBy(), dynParamFrom.getCreatedDate());

		// Only the absolute alarms are guarded. An exception while copying them is logged, and the
		// copy goes on with the safe and relative alarms. An exception in those later loops
		// reaches the caller, and nothing inserted before it is undone here.
		try {
			for (AlarmDefAbsoluteDynParamAbs aadp : dynParamFrom.getAlarmDefAbsoluteDynParamList().values()) {
				addAlarmDynParamAbsolute(dynParamTo.getId(), aadp.getName(), aadp.getUseStart(), aadp.getPriority(), aadp.getWarningVal(), aadp.getAlertVal(), aadp.getDangerVal(), appUser);
			}
		}catch(Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}

		for (AlarmDefSafeDynParamAbs aadp : dynParamFrom.getAlarmDefSafeDynParamList().values()) {
			addAlarmDynParamSafe(dynParamTo.getId(), aadp.getName(), aadp.getUseStart(), aadp.getPriority(), aadp.getMinVal(), aadp.getMaxVal(), appUser);
		}

		for (AlarmDefRelativeDynParamAbs aadp : dynParamFrom.getAlarmDefRelativeDynParamList().values()) {
			addAlarmDynParamRelative(dynParamTo.getId(), aadp.getName(), aadp.getUseStart(), aadp.getPriority(), aadp.getTypeAlarmRelative(), aadp.getManualValue(), aadp.getIncWarning(), aadp.getDecWarning(), aadp.getIncAlert(), aadp.getDecAlert(), aadp.getIncDanger(), aadp.getDecDanger(), 0, appUser);
		}
	}

    private void copyStaticPoint2PointOfMeasure(int staticPointFromId, int pomToId, boolean newSortOrder, AppUser appUser) {
		PointOfMeasure pomTo = getPointOfMeasureById(pomToId);
		PointOfMeasureStatic staticPointFrom = getPointOfMeasureStaticById(staticPointFromId);
		String tagId = com.lordalio.sys.utils.Utils.generateUUID();

		String staticPointToName = staticPointFrom.getName();
		// The suffix is added only when copying into the same point of measure. It is the target's
		// static point count plus one.
		if (staticPointFrom.getPointOfMeasure() == pomToId){
			int postFix = pomTo.getStaticPointsIdList().size() + 1;
			staticPointToName = staticPointFrom.getName() + "(" + postFix + ")";
		}

		PointOfMeasureStatic staticPointTo = insertPointOfMeasureStaticObj(staticPointToName, staticPointFrom.getDescription(), staticPointFrom.getMagnitude(), staticPointFrom.getUnit(),
				tagId, pomToId, newSortOrder ? 0 : staticPointFrom.getSortOrder(), staticPointFrom.getTechnique(), staticPointFrom.getAssetSensorModel(), staticPointFrom.isActive(), appUser.getId(), System.currentTimeMillis());

		// Copies the calculation constants, then the absolute, safe and relative alarms, in that
		// order. None of these loops is guarded, so a failure stops the copy after the static
		// point has been inserted.
		for (PointOfMeasureStaticCalcConstantAbs sccFrom : staticPointFrom.getPointOfMeasureStaticCalcConstantList().values()) {
			insertPointOfMeasureStaticCalcConstantObj(staticPointTo.getId(), sccFrom.getName(), sccFrom.getTypeCalcConstant(), sccFrom.getValue(), sccFrom.getValueText());
		}
		for (AlarmDefAbsoluteStaticPointAbs aadp : staticPointFrom.getAlarmDefAbsoluteStaticPointList().values()) {
			addAlarmStaticPointAbsolute(staticPointTo.getId(), aadp.getName(), aadp.getUseStart(), aadp.getPriority(), aadp.getWarningVal(), aadp.getAlertVal(), aadp.getDangerVal(), appUser);
		}
		for (AlarmDefSafeStaticPointAbs aadp : staticPointFrom.getAlarmDefSafeStaticPointList().values()) {
			addAlarmStaticPointSafe(staticPointTo.getId(), aadp.getName(), aadp.getUseStart(), aadp.getPriority(), aadp.getMinVal(), aadp.getMaxVal(), appUser);
		}
		for (AlarmDefRelativeStaticPointAbs aadp : staticPointFrom.getAlarmDefRelativeStaticPointList().values()) {
			addAlarmStaticPointRelative(staticPointTo.getId(), aadp.getName(), aadp.getUseStart(), aadp.getPriority(), aadp.getTypeAlarmRelative(), aadp.getManualValue(), aadp.getIncWarning(), aadp.getDecWarning(), aadp.getIncAlert(), aadp.getDecAlert(), aadp.getIncDanger(), aadp.getDecDanger(), 0, appUser);
		}
	}

    /**
     * Keeps the shared customer maps in step with the database: every write goes to customerDBManager
     * first and reaches the map only on success, each under a lock on the entity's id.
     */

    /*
    * Tells whether a node of fromType may be copied under a node of toType
     */
    private boolean evalCanCopy(TypeTreeNode fromType, TypeTreeNode toType) {
        List<TypeTreeNode> canCopyToTypes = new ArrayList<TypeTreeNode>();
        switch (fromType) {
        case LOCATION:
            canCopyToTypes.add(TypeTreeNode.LOCATION);
            canCopyToTypes.add(TypeTreeNode.PLANT);
            break;
        case ASSETREADABLE:
            canCopyToTypes.add(TypeTreeNode.LOCATION);
            canCopyToTypes.add(TypeTreeNode.ASSETREADABLE);
            break;
        case POINTOFMEASURE:
            canCopyToTypes.add(TypeTreeNode.ASSETREADABLE);
            break;
        case DYNPOINTOFMEASURE:
            canCopyToTypes.add(TypeTreeNode.POINTOFMEASURE);
            break;
        case PARAMDYNPOINTOFMEASURE:
            canCopyToTypes.add(TypeTreeNode.DYNPOINTOFMEASURE);
            break;
        case STATICPOINTOFMEASURE:
            canCopyToTypes.add(TypeTreeNode.POINTOFMEASURE);
            break;
        default:
            break;
        }

        return canCopyToTypes.contains(toType);
    }

    public JSONObject getLocationByIdInfoName(int locationId) {
        Location loc = getLocationById(locationId);
        // The plant and location maps let the location resolve names for its plant and parent.
        return loc.toJson(getPlantManager().getMap(), customerDataContainer.getLocationMap());
    }

    public JSONArray getEnabledDBServersList() {
        ConcurrentMap<Integer, ClusterMember> id2ClusterMember = LaunchProcess.getMemoryMgr().getId2ClusterMember();
        // Values are copied into a list so sorting by ClusterMember's natural order leaves the
        // concurrent map untouched.
        List<ClusterMember> members = new ArrayList<>(id2ClusterMember.values());
        Collections.sort(members);
        JSONArray array = new JSONArray();
        for (ClusterMember cl : members) {
            array.add(cl.toJson());
        }
        return array;
    }

    /*
    * Kill all maps in memory
     */
    public void emptyMaps() {
        customerDataContainer.emptyDataContainerMaps();
    }

    public JSONArray getFullUsersJSon() {
        List<User> users = getUserList();
        // Orders users by ascending id.
        Comparator<User> comparator = (u1, u2) -> u1.getId() > u2.getId() ? 1 : -1;
        Collections.sort(users, comparator);
        List<AppUser> appUsers = new ArrayList<>();
        for (User p : users) {
            AppUser appUser = AppUser.from(p);
            if (appUser != null) {
                loadUserRights(appUser);
            }
            appUsers.add(appUser);
        }
        JSONArray array = new JSONArray();
        for (AppUser appUser : appUsers) {
            array.add(appUser.toJson());
        }
        return array;
    }

    /**
     * Writes the user to the database first; the shared map is touched only once that returns a
     * user, and null means nothing was cached.
     */
    public User insertUser(String userUserName, String timeZone, String language, String password, String name,
            String surname1, String surname2, String mail, String mobile, int group, License license)
            throws Exception {
        User user = customerDBManager.insertUser(userUserName, timeZone, language, password, name, surname1, surname2,
                mail, mobile, group);
        if (user != null) {
            int lockId = user.getId();
            // The passed license only supplies field values: a new license row is created bound to
            // the new user's id, and the user is given it only if that insert succeeds.
            if (license != null) {
                license = insertLicense(license.getLicenseType(), license.getLicenseSerialNo(),
                        license.getHardwareCode(), license.getLicenseActivationCode(), lockId);
                if (license != null) {
                    user.setLicense(license);
                }
            }
            // The container map is cast to a Hazelcast IMap for its per-key cluster lock, so it
            // must be an IMap or this throws ClassCastException. The lock key is the same id used
            // for the put.
            final Map<Integer, User> userMap = customerDataContainer.getUserMap();
            try {
                ((IMap<Integer, User>) userMap).lock(lockId);
                userMap.put(user.getId(), user);
            } finally {
                ((IMap<Integer, User>) userMap).unlock(lockId);
            }
            return user;
        } else {
            return null;
        }
    }

    public boolean updateUser(AppUser appUser, User user) throws SQLException, NamingException {
        // The cached user is replaced only after the database update succeeds. replace leaves the
        // map unchanged when the id is not already present.
        if (customerDBManager.updateUser(user)) {
            int lockId = user.getId();
            final Map<Integer, User> userMap = customerDataContainer.getUserMap();
            try {
                ((IMap<Integer, User>) userMap).lock(lockId);
                userMap.replace(user.getId(), user);
            } finally {
                ((IMap<Integer, User>) userMap).unlock(lockId);
            }
            return true;
        } else {
            return false;
        }
    }

    public void removeUser(int userId) throws Exception {
        final Map<Integer, User> userMap = customerDataContainer.getUserMap();
        // The user is read from the map before the database removal, so its license id is still
        // known after the entry is gone.
        User user = userMap.get(userId);
        if (customerDBManager.removeUser(userId)) {
            int lockId = user.getId();
            try {
                ((IMap<Integer, User>) userMap).lock(lockId);
                userMap.remove(user.getId());
            } finally {
                ((IMap<Integer, User>) userMap).unlock(lockId);
            }
            // The license is removed after the user, and only when the user's database removal
            // succeeded.
            if (user.getLicense() != null) {
                removeLicense(user.getLicense().getId());
            }
        }
    }

    private License insertLicense(LicenseType licenseType, long licenseSerialNo, int hardwareCode,
            long licenseActivationCode, int userId) throws Exception {
        License license = customerDBManager.insertUserLicense(licenseType, licenseSerialNo, hardwareCode,
                licenseActivationCode, userId);
        if (license != null) {
            int lockId = license.getId();
            final Map<Integer, License> licenseMap = customerDataContainer.getLicenseMap();
            try {
                ((IMap<Integer, License>) licenseMap).lock(lockId);
                licenseMap.put(license.getId(), license);
            } finally {
                ((IMap<Integer, License>) licenseMap).unlock(lockId);
            }
            return license;
        } else {
            return null;
        }
    }

    /**
     * As with users, the cached license is dropped only after the database removal succeeds.
     */
    private void removeLicense(int licenseId) throws Exception {
        final Map<Integer, License> licenseMap = customerDataContainer.getLicenseMap();
        License license = licenseMap.get(licenseId);
        if (customerDBManager.removeLicense(licenseId)) {
            int lockId = license.getId();
            try {
                ((IMap<Integer, License>) licenseMap).lock(lockId);
                licenseMap.remove(license.getId());
            } finally {
                ((IMap<Integer, License>) licenseMap).unlock(lockId);
            }
        }
    }

    public String changePwd(AppUser appUser, String newPassword) throws Exception {
        // The password is passed through Crypt.encrypt before it is stored. The reply is always
        // "Ok"; failures surface only as exceptions.
        getCustomerDBManager().updateUserPassword(appUser.getId(), Crypt.encrypt(newPassword));
        return "Ok";
    }

    /**
     * Always answers a one-element array; for a node type not handled below, that element is null.
     */
    public JSONArray getPlantBranchByItem(String nodeType, Integer nodeId) {
        TypeTreeNode typeTreeNode = TypeTreeNode.getTypeByStr(nodeType);
        JSONObject ret = null;
        switch (typeTreeNode) {
        case LOCATION:
            ret = getLocationBranch(nodeId);
            break;
        case ASSETREADABLE:
            ret = getAssetReadableBranch(nodeId);
            break;
        case POINTOFMEASURE:
            ret = getPointOfMeasureBranch(nodeId);
            break;
        case DYNPOINTOFMEASURE:
            ret = getDynPointOfMeasureBranch(nodeId);
            break;
        case PARAMDYNPOINTOFMEASURE:
            ret = getDynParamBranch(nodeId);
            break;
        case STATICPOINTOFMEASURE:
            ret = getStaticPointOfMeasureBranch(nodeId);
            break;

        default:
            ret = null;
            break;

        }

        JSONArray array = new JSONArray();
        array.add(ret);
        return array;
    }

    private JSONObject getLocationBranch(Integer locationId) {
        Location location = getLocationById(locationId);
        // The target location is rendered with its full subtree via LocationTreeUtils before its
        // ancestors are added.
        JSONObject loc = LocationTreeUtils.getLocationTree(location, customerDataContainer);
        return getParentBranchLocation(location.getId(), loc);
    }

    private JSONObject getAssetReadableBranch(Integer assetId) {
        AssetReadable assetreadable = getAssetReadableByAssetId(assetId);
        // The target asset gets every map so its whole subtree is rendered, while its ancestors
        // carry only this one path.
        JSONObject ar = assetreadable.toJson(customerDataContainer.getAssetReadableMap(),
                customerDataContainer.getPointOfMeasureMap(), customerDataContainer.getPointOfMeasureStaticMap(),
                customerDataContainer.getPointOfMeasureDynamicMap(),
                customerDataContainer.getPointOfMeasureDynParamMap(),
                customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetTypeMap(),
                customerDataContainer.getAssetClassMap(), assetCategoryRepo.getMap(),
                customerDataContainer.getAssetManufacturerMap(), customerDataContainer.getAssetModelMap(),
                customerDataContainer.getAssetSensorModelMap(), customerDataContainer.getTypeCalcConstantMap(),
                customerDataContainer.getLocationMap());
        return getParentBranchAssetReadable(assetreadable.getAssetId(), ar);

    }

    private JSONObject getPointOfMeasureBranch(Integer pointOfMeasureId) {
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
        JSONObject pom = pointOfMeasure.toJson(customerDataContainer.getPointOfMeasureStaticMap(),
                customerDataContainer.getPointOfMeasureDynamicMap(), customerDataContainer.getPointOfMeasureDynParamMap(),
                customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetSensorModelMap(),
                customerDataContainer.getTypeCalcConstantMap());

        return getParentBranchPointOfMeasure(pointOfMeasureId, pom);
    }

    private JSONObject getDynPointOfMeasureBranch(Integer pointOfMeasureDynamicId) {
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
        JSONObject dynPoint = pointOfMeasureDynamic.toJson(customerDataContainer.getPointOfMeasureDynParamMap(),
                customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetSensorModelMap(),
                customerDataContainer.getTypeCalcConstantMap());
        return getParentBranchDynamicPoint(pointOfMeasureDynamicId, dynPoint);
    }

    private JSONObject getStaticPointOfMeasureBranch(Integer staticPointId) {
        PointOfMeasureStatic pointOfMeasureStatic = getPointOfMeasureStaticById(staticPointId);
        JSONObject pomSt = pointOfMeasureStatic.toJson(customerDataContainer.getTypeCalcConstantMap(),
                customerDataContainer.getAssetSensorModelMap());
        JSONObject alarmDefList = getAlarmsDefListByPointOfMeasureStaticId(staticPointId);
        pomSt.put("alarmDefList", alarmDefList);
        return getParentBranchStaticPoint(pointOfMeasureStatic.getId(), pomSt);
    }

    /**
     * The dynamic point is rendered, then its children and id list are cut down to this one param,
     * so siblings do not appear in the branch.
     */
    private JSONObject getDynParamBranch(Integer dynParamId) {
        PointOfMeasureDynParam dparam = getPointOfMeasureDynParamById(dynParamId);
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(dparam.getPointOfMeasureDynamic());
        JSONObject dynPoint = pointOfMeasureDynamic.toJson(customerDataContainer.getPointOfMeasureDynParamMap(),
                customerDataContainer.getPointOfMeasureDynFreqSetMap(), customerDataContainer.getAssetSensorModelMap(),
                customerDataContainer.getTypeCalcConstantMap());
        dynPoint.remove("childs");
        JSONObject alarmDefList = getAlarmsDefListByPointOfMeasureDynParamId(dynParamId);
        dynPoint.put("alarmDefList", alarmDefList);
        JSONArray arrayParams = new JSONArray();
        arrayParams.add(dparam.toJson());
        // This is a dynPointOfMeasure node with a dynParam child
        if (arrayParams != null) {
            dynPoint.put("childs", arrayParams);
        }
        dynPoint.remove("dynParamIdList");
        // A param with id 7 yields "-7-".
        dynPoint.put("dynParamIdList", "-" + dynParamId + "-");
        return getParentBranchDynamicPoint(pointOfMeasureDynamic.getId(), dynPoint);
    }

    /**
     * Each getParentBranch step rebuilds one ancestor, drops its "childs" and puts back a
     * one-element array with only the node below it, so the result is a single path from the plant
     * down to the item.
     */
    private JSONObject getParentBranchStaticPoint(int staticPointId, JSONObject pomSt) {
        PointOfMeasureStatic pointOfMeasureStatic = getPointOfMeasureStaticById(staticPointId);
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureStatic.getPointOfMeasure());
        JSONObject pom = pointOfMeasure.toJson();
        // Keep only the given static point as child
        pom.remove("staticPointsIdList");
        pom.remove("dynamicPointsIdList");
        pom.remove("childs");
        // Id lists use dash-wrapped text: static point 42 gives "-42-", and an empty list is a
        // lone "-".
        pom.put("staticPointsIdList", "-" + staticPointId + "-");
        pom.put("dynamicPointsIdList", "-");
        JSONArray childs = new JSONArray();
        childs.add(pomSt);
        pom.put("childs", childs);
        return getParentBranchPointOfMeasure(pointOfMeasure.getId(), pom);
    }

    private JSONObject getParentBranchDynamicPoint(int pointOfMeasureDynamicId, JSONObject dynPoint) {
        PointOfMeasureDynamic pointOfMeasureDynamic = getPointOfMeasureDynamicById(pointOfMeasureDynamicId);
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureDynamic.getPointOfMeasure());
        JSONObject pom = pointOfMeasure.toJson();
        // Keep only the given dynamic point as child
        pom.remove("staticPointsIdList");
        pom.remove("dynamicPointsIdList");
        pom.remove("childs");
        pom.put("staticPointsIdList", "-");
        pom.put("dynamicPointsIdList", "-" + pointOfMeasureDynamicId + "-");
        JSONArray childs = new JSONArray();
        childs.add(dynPoint);
        pom.put("childs", childs);
        return getParentBranchPointOfMeasure(pointOfMeasure.getId(), pom);

    }

    private JSONObject getParentBranchPointOfMeasure(int pointOfMeasureId, JSONObject pom) {
        PointOfMeasure pointOfMeasure = getPointOfMeasureById(pointOfMeasureId);
        // pointOfMeasure.getAssetReadable() is an asset-readable id, so it is looked up by that id
        // and the asset id is taken from the result for the climb above.
        AssetReadable assetReadable = getAssetReadableByAssetReadableId(pointOfMeasure.getAssetReadable());
        // The point-of-measure maps are passed as null; the "childs" entry is replaced below
        // anyway.
        JSONObject ar = assetReadable.toJson(customerDataContainer.getAssetReadableMap(), null, null, null, null, null,
                customerDataContainer.getAssetTypeMap(), customerDataContainer.getAssetClassMap(),
                assetCategoryRepo.getMap(), customerDataContainer.getAssetManufacturerMap(),
                customerDataContainer.getAssetModelMap(), customerDataContainer.getAssetSensorModelMap(), null,
                customerDataContainer.getLocationMap());

        // In this case, the child must be poms nodes
        ar.remove("pointsOfMeasureIdList");
        ar.put("pointsOfMeasureIdList", "-" + pointOfMeasureId + "-");
        ar.remove("childs");
        JSONArray childs = new JSONArray();
        childs.add(pom);
        ar.put("childs", childs);
        return getParentBranchAssetReadable(assetReadable.getAssetId(), ar);
    }

    /**
     * Climbs asset parents first; a parent id of 0 marks a top-level asset, which hangs directly
     * under its location. The ids here are asset ids, not asset-readable ids. Parent links must
     * not form a cycle or the recursion never ends.
     */
    private JSONObject getParentBranchAssetReadable(int assetId, JSONObject ar) {
        AssetReadable assetReadable = getAssetReadableByAssetId(assetId);
        if (assetReadable.getParent() != 0) {
            AssetReadable parent = getAssetReadableByAssetId(assetReadable.getParent());
            JSONObject parentAsset = parent.toJson(customerDataContainer.getAssetReadableMap(), null, null, null, null,
                    null, customerDataContainer.getAssetTypeMap(), customerDataContainer.getAssetClassMap(),
                    assetCategoryRepo.getMap(), customerDataContainer.getAssetManufacturerMap(),
                    customerDataContainer.getAssetModelMap(), customerDataContainer.getAssetSensorModelMap(), null,
                    customerDataContainer.getLocationMap());
            parentAsset.remove("childs");
            JSONArray childs = new JSONArray();
            childs.add(ar);
            parentAsset.put("childs", childs);
            return getParentBranchAssetReadable(parent.getAssetId(), parentAsset);

        } else {
            int locationId = assetReadable.getLocation();
            Location location = getLocationById(locationId);
            JSONObject loc = location.toJson(getPlantManager().getMap(), customerDataContainer.getLocationMap());
            loc.remove("childs");
            JSONArray childs = new JSONArray();
            childs.add(ar);
            loc.put("childs", childs);
            return getParentBranchLocation(location.getId(), loc);
        }

    }

    /**
     * Climbs location parents until parent 0, then the plant becomes the root object returned to
     * the caller.
     */
    private JSONObject getParentBranchLocation(int locationId, JSONObject loc) {
        Location location = getLocationById(locationId);
        if (location.getParent() != 0) {
            Location parent = getLocationById(location.getParent());
            JSONObject parentLocation = parent.toJson(getPlantManager().getMap(), customerDataContainer.getLocationMap());
            parentLocation.remove("childs");
            JSONArray childs = new JSONArray();
            childs.add(loc);
            parentLocation.put("childs", childs);
            return getParentBranchLocation(parent.getId(), parentLocation);
        } else {
            Plant plant = getPlantManager().find(location.getPlantId());
            JSONObject pl = plant.toJson();
            pl.remove("childs");
            JSONArray childs = new JSONArray();
            childs.add(loc);
            pl.put("childs", childs);
            return pl;
        }

    }

    /**
     * Builds one full plant-to-asset branch per survey asset, so ancestors shared by several
     * assets repeat in each branch.
     */
    public JSONArray getSurveyBranchesById(int surveyId, int sortOrder) {
        Map<Integer, InspectionRouteSurveyAssetReadable> irsAssetReadableMap = customerDataContainer
                .getInspectionRouteSurveyAssetReadableMap();
        InspectionRouteSurvey irs = getInspectionRouteSurveyById(surveyId);
        JSONObject irsObj = irs.toJson();
        JSONArray array = new JSONArray();
        List<InspectionRouteSurveyAssetReadable> irsArList = new ArrayList<InspectionRouteSurveyAssetReadable>();
        for (Integer irAssetReadable : irs.getIrAssetReadableIdList()) {
            InspectionRouteSurveyAssetReadable irsAr = irsAssetReadableMap.get(irAssetReadable);
            irsArList.add(irsAr);
        }
        // Survey assets are ordered by their natural ordering before the branches are built, which
        // fixes the order of "childs".
        Collections.sort(irsArList);
        for (InspectionRouteSurveyAssetReadable irsAr : irsArList) {
            int assetReadableId = irsAr.getAssetReadableId();
            Map<Integer, Integer> assetReadableId2AssetId = customerDataContainer.getAssetReadableId2AssetIdMap();
            if (assetReadableId2AssetId != null) {
                // Survey entries store asset-readable ids; branches are built by asset id, hence
                // this lookup.
                int assetId = assetReadableId2AssetId.get(assetReadableId);
                JSONObject arBranch = getAssetReadableBranch(assetId);
                array.add(arBranch);
            }

        }
        irsObj.put("childs", array);
        // sortOrder is only echoed back on the survey object.
        irsObj.put("sortOrder", sortOrder);
        JSONArray a = new JSONArray();
        a.add(irsObj);
        return a;

    }

    public JSONObject updateAlarmDynParamAbsolute(int alarmId,
                                                  int pointOfMeasureDynParamId,
                                                  String name,
                                                  long useStart,
                                                  int priority,
                                                  double warningVal,
                                                  double alertVal,
                                                  double dangerVal, boolean active, AppUser appUser) {

        // The database is updated first; on null the cached param is left untouched and null is
        // returned.
        AlarmDefAbsoluteDynParam aAbsDynParam = customerDBManager.updateAlarmDynParamAbsolute(
                alarmId,
                name,
                Long.valueOf(useStart),
                priority,
                warningVal,
                alertVal,
                dangerVal,
                pointOfMeasureDynParamId,
                active,
                appUser);

        if (aAbsDynParam != null) {
            final Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer
                    .getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            int lockId = pointOfMeasureDynParam.getId();
            // The alarm is swapped in the param's own list and the param is then written back with
            // replace under the param's lock, so the map holds the updated value.
            try {
                ((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParam.getAlarmDefAbsoluteDynParamList().replace(aAbsDynParam.getId(),
                        aAbsDynParam);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap<Integer, PointOfMeasureDynParam>) pointOfMeasureDynParamMap).unlock(lockId);
            }

            // Answers with the param's full alarm list after the change, not just the edited
            // alarm.
            return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
        } else {
            return null;
        }

    }

    /**
     * A per-customer facade. Each update goes to CustomerDBManager first, then is mirrored into the
     * distributed maps held by CustomerDataContainer, each map entry being locked by its id while it
     * changes.
     */

    public JSONObject updateAlarmDynParamRelative(int alarmId, int pointOfMeasureDynParamId, String name, long useStart, 
            int priority, AlarmDefRelative.TypeAlarmRelative typeAlarmRelative, double manualValue,
            double incWarning, double decWarning, 
            double incAlert, double decAlert, 
            double incDanger, double decDanger,
            int readingPointOfMeasureDynParamId, boolean active, AppUser appUser) {
        
        // The database is written first and the cached maps only after it returns a non-null
        // definition, so a null result leaves the cache untouched and is passed on to the caller
        // as null.
        AlarmDefRelativeDynParam aRelDynParam = customerDBManager.updateAlarmDynParamRelative(alarmId, pointOfMeasureDynParamId, name, useStart, priority, typeAlarmRelative, manualValue, incWarning, decWarning, incAlert, decAlert, incDanger, decDanger, readingPointOfMeasureDynParamId, active, appUser);
        if (aRelDynParam != null) {
            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            // This assumes the point of measure is cached. A missing entry throws
            // NullPointerException here, after the database row has already been changed.
            int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                // The alarm is replaced by its id. By the replace contract, an alarm not already
                // held by this point is not added.
                pointOfMeasureDynParam.getAlarmDefRelativeDynParamList().replace(aRelDynParam.getId(), aRelDynParam);
                // The changed point object is written back into the map with replace, so the
                // stored entry carries the new alarm. Map.replace only writes when the key is
                // already present.
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }
            // The whole alarm definition list for the point is returned, not just the updated
            // alarm.
            return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
        } else {
            return null;
        }
    }

    public JSONObject updateAlarmDynParamSafe(int alarmId, int pointOfMeasureDynParamId, String name, long useStart, int priority, double minVal, double maxVal, boolean active, AppUser appUser) {
        
        AlarmDefSafeDynParam aSafeDynParam = customerDBManager.updateAlarmDynParamSafe(alarmId, pointOfMeasureDynParamId, name, useStart, priority, minVal, maxVal, active, appUser);
        if (aSafeDynParam != null) {
            Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap = customerDataContainer.getPointOfMeasureDynParamMap();
            PointOfMeasureDynParam pointOfMeasureDynParam = pointOfMeasureDynParamMap.get(pointOfMeasureDynParamId);
            int lockId = pointOfMeasureDynParam.getId();
            try {
                ((IMap) pointOfMeasureDynParamMap).lock(lockId);
                pointOfMeasureDynParam.getAlarmDefSafeDynParamList().replace(aSafeDynParam.getId(), aSafeDynParam);
                pointOfMeasureDynParamMap.replace(pointOfMeasureDynParam.getId(), pointOfMeasureDynParam);
            } finally {
                ((IMap) pointOfMeasureDynParamMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureDynParamId(pointOfMeasureDynParamId);
        } else {
            return null;
        }
    }

    public JSONObject updateAlarmStaticPointAbsolute(int alarmId, int pointOfMeasureStaticId, String name, long useStart, int priority, double warningVal, double alertVal, double dangerVal, boolean active, AppUser appUser) {
        // The database manager takes the point id after the threshold values, unlike the other
        // alarm updates, so keep this argument order.
        AlarmDefAbsoluteStaticPoint aAbsStaticPoint = customerDBManager.updateAlarmStaticPointAbsolute(alarmId, name, useStart, priority, warningVal, alertVal, dangerVal, pointOfMeasureStaticId, active, appUser);
        if (aAbsStaticPoint != null) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticPointMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStaticPoint = pointOfMeasureStaticPointMap.get(pointOfMeasureStaticId);
            int lockId = pointOfMeasureStaticPoint.getId();
            try {
                ((IMap) pointOfMeasureStaticPointMap).lock(lockId);
                pointOfMeasureStaticPoint.getAlarmDefAbsoluteStaticPointList().replace(aAbsStaticPoint.getId(), aAbsStaticPoint);
                pointOfMeasureStaticPointMap.replace(pointOfMeasureStaticPoint.getId(), pointOfMeasureStaticPoint);
            } finally {
                ((IMap) pointOfMeasureStaticPointMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
        } else {
            return null;
        }
    }

    public JSONObject updateAlarmStaticPointRelative(int alarmId, int pointOfMeasureStaticId, String name, long useStart, 
            int priority, AlarmDefRelative.TypeAlarmRelative typeAlarmRelative, double manualValue,
            double incWarning, double decWarning, 
            double incAlert, double decAlert, 
            double incDanger, double decDanger,
            int readingPointOfMeasureStaticId, boolean active, AppUser appUser) {
        
        AlarmDefRelativeStaticPoint aRelStaticPoint = customerDBManager.updateAlarmStaticPointRelative(alarmId, pointOfMeasureStaticId, name, useStart, priority, typeAlarmRelative, manualValue, incWarning, decWarning, incAlert, decAlert, incDanger, decDanger, readingPointOfMeasureStaticId, active, appUser);
         if (aRelStaticPoint != null) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticPointMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStaticPoint = pointOfMeasureStaticPointMap.get(pointOfMeasureStaticId);
            int lockId = pointOfMeasureStaticPoint.getId();
            try {
                ((IMap) pointOfMeasureStaticPointMap).lock(lockId);
                pointOfMeasureStaticPoint.getAlarmDefRelativeStaticPointList().replace(aRelStaticPoint.getId(), aRelStaticPoint);
                pointOfMeasureStaticPointMap.replace(pointOfMeasureStaticPoint.getId(), pointOfMeasureStaticPoint);
            } finally {
                ((IMap) pointOfMeasureStaticPointMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
        } else {
            return null;
        }
    } 

    public JSONObject updateAlarmStaticPointSafe(int alarmId, int pointOfMeasureStaticId, String name, long useStart, int priority, double minVal, double maxVal, boolean active, AppUser appUser) {
        
        AlarmDefSafeStaticPoint aSafeStaticPoint = customerDBManager.updateAlarmStaticPointSafe(alarmId, pointOfMeasureStaticId, name, useStart, priority, minVal, maxVal, active, appUser);
        if (aSafeStaticPoint != null) {
            Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap = customerDataContainer.getPointOfMeasureStaticMap();
            PointOfMeasureStatic pointOfMeasureStatic = pointOfMeasureStaticMap.get(pointOfMeasureStaticId);
            int lockId = pointOfMeasureStatic.getId();
            try {
                ((IMap) pointOfMeasureStaticMap).lock(lockId);
                pointOfMeasureStatic.getAlarmDefSafeStaticPointList().replace(aSafeStaticPoint.getId(), aSafeStaticPoint);
                pointOfMeasureStaticMap.replace(pointOfMeasureStatic.getId(), pointOfMeasureStatic);
            } finally {
                ((IMap) pointOfMeasureStaticMap).unlock(lockId);
            }
            return getAlarmsDefListByPointOfMeasureStaticId(pointOfMeasureStaticId);
        } else {
            return null;
        }
    }
    
     public AssetReadable getAssetReadableByPointOfMeasureId(int pointOfMeasureId){
         PointOfMeasure pom = getPointOfMeasureById(pointOfMeasureId);
         if (pom != null){
             // Returns null when no point of measure has this id.
             return getAssetReadableByAssetReadableId(pom.getAssetReadable());
         } else {
             return null;
         }
     }

    public boolean removeSensorModelStaticCalcConstant(int staticCalcConstantId) throws SQLException, NamingException {
        // Returns whatever the constant manager reports. Database and naming failures propagate to
        // the caller.
        return getSensorModelStaticCalcConstantManager().remove(staticCalcConstantId);
    }

    public boolean removeSensorModelDynCalcConstant(int dynCalcConstantId) throws SQLException, NamingException {
        return getSensorModelDynCalcConstantManager().remove(dynCalcConstantId);
    }

    public JSONObject updateSensorModelStaticCalcConstant(int staticCalcConstantId, String staticCalcConstantName, int typeCalcConstant, float value, String textValue) throws SQLException, NamingException {
        // A null result from the constant manager is returned as null. Otherwise the constant is
        // rendered with the type lookup map, so its type id can be resolved in the JSON.
        AssetSensorModelStaticCalcConstant sensorModelStaticCalcConstant = getSensorModelStaticCalcConstantManager().update(staticCalcConstantId, staticCalcConstantName, typeCalcConstant, value, textValue);
        if (sensorModelStaticCalcConstant != null) {
            return sensorModelStaticCalcConstant.toJson(customerDataContainer.getTypeCalcConstantMap());
        } else {
            return null;
        }
    }

    public JSONObject updateSensorModelDynCalcConstant(int dynCalcConstantId, String dynCalcConstantName, int typeCalcConstant, float value, String textValue) throws SQLException, NamingException {
        AssetSensorModelDynamicCalcConstant dynCalcConstant = getSensorModelDynCalcConstantManager().update(dynCalcConstantId, dynCalcConstantName, typeCalcConstant, value, textValue);
        if (dynCalcConstant != null) {
            return dynCalcConstant.toJson(customerDataContainer.getTypeCalcConstantMap());
        } else {
            return null;
        }
    }
    /**
     * @return the sdt340handler
     */
    public SDT340ReadingHandler getSdt340handler() {
        return sdt340handler;
    }

    public void setReadingSpectrumToReadingWaveformMap(int readingWaveformId, int readingSpectrumId) {
        // The cache is touched only when the database reports success.
        if (customerDBManager.setReadingSpectrumToReadingWaveform(readingWaveformId, readingSpectrumId)) {
            Map<Integer, ReadingWaveform> wfMap = customerDataContainer.getReadingWaveformMap();
            ReadingWaveform wf = wfMap.get(readingWaveformId);
            // A waveform that is not cached is skipped without error. Only the database link is
            // kept in that case.
            if (wf != null) {
                // The spectrum id is set on the object before the lock is taken. The lock only
                // guards the write-back.
                wf.setReadingSpectrumId(readingSpectrumId);
                int lockId = wf.getId();
                try {
                    ((IMap) wfMap).lock(lockId);
                    wfMap.replace(wf.getId(), wf);
                } finally {
                    ((IMap) wfMap).unlock(lockId);
                }
            }
        }
    }
    // USER RIGHTS

    public void insertAction(int id, String code, String name, String description, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
        // Builds the Action from the raw fields and then stores it under its own id.
        insertAction(new Action(id, code, name, description, createdBy, createdDate, updatedBy, updatedDate));
    }

    public void insertAction(Action action) {
        int lockId = action.getId();
        Map<Integer, Action> actionMap = customerDataContainer.getUserManagementActionMap();
        try {
            ((IMap) actionMap).lock(lockId);
            // put overwrites any existing action with the same id, so calling this twice with one
            // id keeps the last one.
            actionMap.put(action.getId(), action);
        } finally {
            ((IMap) actionMap).unlock(lockId);
        }
    }

    public Map<Integer, Action> getUserManagementActionMap() {
        return customerDataContainer.getUserManagementActionMap();
    }

    public void insertController(int id, String code, String name, String description, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
        insertController(new Controller(id, code, name, description, createdBy, createdDate, updatedBy, updatedDate));
    }

    public void insertController(Controller controller) {
        int lockId = controller.getId();
        Map<Integer, Controller> controllerMap = customerDataContainer.getUserManagementControllerMap();
        try {
            ((IMap) controllerMap).lock(lockId);
            controllerMap.put(controller.getId(), controller);
        } finally {
            ((IMap) controllerMap).unlock(lockId);
        }
    }

    public Map<Integer, Controller> getUserManagementControllerMap() {
        return customerDataContainer.getUserManagementControllerMap();
    }

    public void insertGroup(int id, String code, String name, boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
        insertGroup(new Group(id, code, name, active, createdBy, createdDate, updatedBy, updatedDate));
    }

    public void insertGroup(Group group) {
        int lockId = group.getId();
        Map<Integer, Group> groupMap = getUserManagementGroupMap();
        try {
            ((IMap) groupMap).lock(lockId);
            // The lock id doubles as the map key, since both come from group.getId().
            groupMap.put(lockId, group);
        } finally {
            ((IMap) groupMap).unlock(lockId);
        }
    }

    public Map<Integer, Group> getUserManagementGroupMap() {
        return customerDataContainer.getUserManagementGroupMap();
    }

    public void insertPermission(int id, Controller c, Action a, boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
        insertPermission(new Permission(id, c, a, active, createdBy, createdDate, updatedBy, updatedDate));
    }

    public void insertPermission(Permission permission) {
        int lockId = permission.getId();
        Map<Integer, Permission> permissionMap = getUserManagementPermissionMap();
        try {
            ((IMap) permissionMap).lock(lockId);
            // The lock id doubles as the map key. An existing permission with this id is
            // overwritten.
            permissionMap.put(lockId, permission);
        } finally {
            ((IMap) permissionMap).unlock(lockId);
        }
    }

    public Map<Integer, Permission> getUserManagementPermissionMap() {
        return customerDataContainer.getUserManagementPermissionMap();
    }

    public void loadUserRights(AppUser appUser) {
        UserManagementManager umm = new UserManagementManager();
        // The customer field must be set, or this throws NullPointerException. The data manager is
        // taken from the customer rather than passed as this.
        umm.loadGroupForUser(customer, appUser, customer.getCustomerDataManager());
    }
    
    public ReadingWaveform getWaveformById(int wfId){
        // Returns null when the waveform id is not cached.
        return customerDataContainer.getReadingWaveformMap().get(wfId);
    }
    
    public List<DataPoint> getDataPointsFromWF(ReadingWaveform rwf){
        // A null waveform throws NullPointerException.
        return rwf.getDataPoints();
    }
    
    public List<License> getLicenseList(){
        Map<Integer, License> id2LicenseMap = customerDataContainer.getLicenseMap();
        // The values are copied into a new list so that sorting does not touch the shared map.
        List<License> licenses = new ArrayList<>();
        for (License l : id2LicenseMap.values()) {
            licenses.add(l);
        }
        // The order is License's natural ordering, so License must implement Comparable.
        Collections.sort(licenses);
        return licenses;
    }
    
     public boolean checkLicenseExistsInMap(long licenseSerialNo, long licenseActivationCode){
        Map<Integer, License> licenseMap = customerDataContainer.getLicenseMap();
        for (Iterator iterator = licenseMap.values().iterator(); iterator.hasNext();) {
            License l = (License) iterator.next();
            // A match on either the serial number or the activation code counts as existing, so a
            // new license clashing on just one of them is still reported. An empty map gives
            // false.
            if ((l.getLicenseSerialNo() == licenseSerialNo) || (l.getLicenseActivationCode() == licenseActivationCode)){
                return true;
            }
        }
        return false;
     }
     
     
     public JSONArray getFullLicensesJSon(){
         JSONArray array = new JSONArray();
         // The JSON array follows the sorted order of getLicenseList.
         List<License> ll = getLicenseList();
         for (Iterator iterator = ll.iterator(); iterator.hasNext();) {
             License l = (License) iterator.next();
             array.add(l.toJson());
         }
         
         return array;
     }
}
