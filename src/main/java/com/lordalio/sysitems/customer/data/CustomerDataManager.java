package com.lordalio.sysitems.customer.data;

import com.lordalio.alarms.mgmt.AlarmManager;
import com.lordalio.data.plants.CommonPlantManager;
import com.lordalio.data.repo.AssetCategoryRepo;
import com.lordalio.data.repo.AssetClassRepo;
import com.lordalio.data.sensormodel.capability.CommonSMDynCapabilityManager;
import com.lordalio.data.sensormodel.capability.CommonSMStaticCapabilityManager;
import com.lordalio.data.sensormodel.capability.calcconstant.CommonSMDynCapCalcConstantManager;
import com.lordalio.data.sensormodel.capability.calcconstant.CommonSMStaticCapCalcConstantManager;
import com.lordalio.readings.sdt.SDT340ReadingHandler;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetGroup;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Country;
import com.lordalio.sysitems.customer.Currency;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.Language;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.customer.TimeZone;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.customer.data.utils.LocationTreeUtils;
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
import com.lordalio.sysitems.user.UserWorkspaceWidget;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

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
      // The magnitude and unit objects are stored as they are, not as their toJson output. A value
      // is null when its id has no entry in the map.
      obj.put("magnitudeObj", this.getMagnitudeById(item.getMagnitude()));
      obj.put("unitObj", this.getUnitById(item.getUnit()));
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

  public AssetGroup getAssetGroupById(int unitId) {
    return this.customerDataContainer.getAssetGroupMap().get(unitId);
  }

}
