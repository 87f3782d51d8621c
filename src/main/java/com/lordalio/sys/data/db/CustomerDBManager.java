/*
 * Maps one customer's database tables to the item objects of the customer data container and
 * writes changes back. doLoad reads every table on one connection and hands the rows to the Loader
 * classes, then loads the readings and the user rights. All other methods go through small insert,
 * update and query helpers that open a connection per call and convert parameters through
 * setParams. Insert methods read the new row back through byId and the matching row mapper, so
 * callers get the stored values. Multi-step removals accept SQL built by the caller, which runs in
 * the same transaction as the main DELETE.
 */
package com.lordalio.sys.data.db;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmDefAbsoluteDynParam;
import com.lordalio.alarms.AlarmDefAbsoluteDynParamAbs;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPoint;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPointAbs;
import com.lordalio.alarms.AlarmDefRelative;
import com.lordalio.alarms.AlarmDefRelative.TypeAlarmRelative;
import com.lordalio.alarms.AlarmDefRelativeDynParam;
import com.lordalio.alarms.AlarmDefRelativeDynParamAbs;
import com.lordalio.alarms.AlarmDefRelativeStaticPoint;
import com.lordalio.alarms.AlarmDefRelativeStaticPointAbs;
import com.lordalio.alarms.AlarmDefSafeDynParam;
import com.lordalio.alarms.AlarmDefSafeDynParamAbs;
import com.lordalio.alarms.AlarmDefSafeStaticPoint;
import com.lordalio.alarms.AlarmDefSafeStaticPointAbs;
import com.lordalio.alarms.AlarmNotice;
import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.license.License;
import com.lordalio.license.LicenseType;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.readings.ReadingWaveform;
import com.lordalio.survey.InspectionRouteSurvey;
import com.lordalio.survey.InspectionRouteSurveyAssetReadable;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.data.db.readings.ReadingLoader;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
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
import com.lordalio.sysitems.asset.AssetSensorModelDynParam;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCapability;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCalcConstant;
import com.lordalio.sysitems.asset.AssetSensorModelStaticCapability;
import com.lordalio.sysitems.asset.AssetState;
import com.lordalio.sysitems.asset.AssetType;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearing;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBoolean;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDouble;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloat;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueInt;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpc;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicity;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueText;
import com.lordalio.sysitems.asset.attribute.AssetClassAttrAbs;
import com.lordalio.sysitems.asset.attribute.AssetClassBearingAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassBooleanAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassDoubleAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassFloatAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassIntAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttrDet;
import com.lordalio.sysitems.asset.attribute.AssetClassOpcAttrDetAbs;
import com.lordalio.sysitems.asset.attribute.AssetClassPeriodicityAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassTextAttr;
import com.lordalio.sysitems.asset.events.AssetEvent;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSetDet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamicCalcConstant;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStaticCalcConstant;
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
import com.lordalio.sysitems.customer.User2Plant;
import com.lordalio.sysitems.customer.data.CustomerDataContainer;
import com.lordalio.sysitems.customer.data.loader.AssetAttrValuesLoader;
import com.lordalio.sysitems.customer.data.loader.AssetCategoryLoader;
import com.lordalio.sysitems.customer.data.loader.AssetClassLoader;
import com.lordalio.sysitems.customer.data.loader.AssetDataReaderLoader;
import com.lordalio.sysitems.customer.data.loader.AssetEventLoader;
import com.lordalio.sysitems.customer.data.loader.AssetGroupLoader;
import com.lordalio.sysitems.customer.data.loader.AssetManufacturerLoader;
import com.lordalio.sysitems.customer.data.loader.AssetReadableLoader;
import com.lordalio.sysitems.customer.data.loader.AssetSensorLoader;
import com.lordalio.sysitems.customer.data.loader.BearingLoader;
import com.lordalio.sysitems.customer.data.loader.CountryLoader;
import com.lordalio.sysitems.customer.data.loader.CurrencyLoader;
import com.lordalio.sysitems.customer.data.loader.InspectionRouteSurveyLoader;
import com.lordalio.sysitems.customer.data.loader.LanguageLoader;
import com.lordalio.sysitems.customer.data.loader.LicenseLoader;
import com.lordalio.sysitems.customer.data.loader.MagnitudeLoader;
import com.lordalio.sysitems.customer.data.loader.PeriodicityTypeLoader;
import com.lordalio.sysitems.customer.data.loader.PlantLoader;
import com.lordalio.sysitems.customer.data.loader.PointOfMeasureLoader;
import com.lordalio.sysitems.customer.data.loader.SystemUnitLoader;
import com.lordalio.sysitems.customer.data.loader.TechniqueLoader;
import com.lordalio.sysitems.customer.data.loader.TimeZoneLoader;
import com.lordalio.sysitems.customer.data.loader.TypeAssetStateLoader;
import com.lordalio.sysitems.customer.data.loader.TypeCalcConstantLoader;
import com.lordalio.sysitems.customer.data.loader.TypeDetectionLoader;
import com.lordalio.sysitems.customer.data.loader.TypeFrequencyLoader;
import com.lordalio.sysitems.customer.data.loader.TypeWindowFreqLoader;
import com.lordalio.sysitems.customer.data.loader.UnitLoader;
import com.lordalio.sysitems.customer.data.loader.UserLoader;
import com.lordalio.sysitems.customer.data.loader.UserWorkspaceLoader;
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
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.user.management.UserManagementManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Reads and writes one customer's own database. Every method takes a connection from
 * LaunchProcess.getConnectionFromDBUrl(customer) and closes it before it returns. Failures are
 * logged and reported through the result: null for an insert, false for an update or remove, -1
 * for a new reading id. It travels inside the Customer held in the id2Customer map, so it keeps
 * no connection.
 */
public class CustomerDBManager implements Serializable {

	private static final long serialVersionUID = 4417355621893610377L;
	/**
	 * Static, so it is not serialized with the manager.
	 */
	private static Logger logger = Logger.getLogger(CustomerDBManager.class);

	/**
	 * The customer whose database this is. Its id stamps every mapped item, and its data manager
	 * receives the maps that doLoad reads.
	 */
	private Customer customer;
	/**
	 * Epoch milliseconds of the last doLoad that completed; 0 before the first load and after
	 * initLastLoad.
	 */
	private long lastLoad;
	/**
	 * Set once doLoad has passed every table to the loaders, before the readings load; nothing in
	 * this class sets it back to false.
	 */
	private boolean loaded;
	/**
	 * Set only after every ReadingLoader started by doLoad has finished.
	 */
	private boolean readingsLoaded;

	public CustomerDBManager(Customer customer) {
		this.customer = customer;
	}

	/** Maps the current row of a result set to an item. */
	private interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	/**
	 * Every call opens a new connection, and each caller closes it with try-with-resources or
	 * close.
	 */
	private Connection getConnection() throws SQLException, NamingException {
		return LaunchProcess.getConnectionFromDBUrl(customer);
	}

	/**
	 * Sets the parameters in order. A null becomes SQL NULL, a Long or Date a DATETIME, a
	 * byte[] a blob.
	 */
	private void setParams(PreparedStatement ps, Object... params) throws SQLException {
		// JDBC parameters are numbered from 1, hence i + 1 in every setter below.
		for (int i = 0; i < params.length; i++) {
			// Every Long becomes a Timestamp, including a primitive long autoboxed through the
			// varargs. A long that is not a time must therefore be passed as another type, which
			// is why insertUserLicense wraps its codes in BigDecimal. Integer, Double, Float,
			// Boolean and String values go through setObject unchanged.
			Object p = params[i];
			// setNull with Types.NULL lets a null of any declared Java type reach the driver
			// without knowing the column type.
			if (p == null)
				ps.setNull(i + 1, Types.NULL);
			else if (p instanceof Long)
				ps.setTimestamp(i + 1, new Timestamp((Long) p));
			else if (p instanceof byte[])
				ps.setBytes(i + 1, (byte[]) p);
			else
				ps.setObject(i + 1, p);
		}
	}

	/** Runs an INSERT and returns the generated id, or -1 on failure. */
	private int insert(String sql, Object... params) {
		// Uses its own connection under auto-commit, so each insert is committed as soon as it
		// runs.
		try (Connection conn = getConnection();
				PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			setParams(ps, params);
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				// A statement that generated no key returns -1, the same value as a failure, so
				// byId turns both cases into null.
				return rs.next() ? rs.getInt(1) : -1;
			}
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			return -1;
		}
	}

	/** Runs an UPDATE or DELETE; true when it matched at least one row. */
	private boolean update(String sql, Object... params) {
		// Delegates with no auxiliary statements, so even a single UPDATE or DELETE runs with
		// auto-commit off and is committed only when it matched a row.
		return update(null, sql, params);
	}

	/**
	 * Runs the caller's statements, then its own one, in one transaction. Rolls back and returns
	 * false when any of them fails or the own statement matches no row.
	 */
	private boolean update(List<String> auxSQL, String sql, Object... params) {
		Connection conn = null;
		try {
			conn = getConnection();
			// With auto-commit off, the auxiliary statements and the main one stay one unit until
			// the commit or rollback below.
			conn.setAutoCommit(false);
			if (auxSQL != null) {
				// The auxiliary statements are complete SQL strings built by the caller and run
				// without parameters; their row counts are ignored.
				try (Statement st = conn.createStatement()) {
					for (String aux : auxSQL)
						st.executeUpdate(aux);
				}
			}
			int rows;
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				setParams(ps, params);
				rows = ps.executeUpdate();
			}
			// When the main statement matches no row, everything the auxiliary statements did is
			// also undone. For example, removeLocation on an id that is already gone rolls back
			// its subtree deletes and returns false.
			if (rows > 0)
				conn.commit();
			else
				conn.rollback();
			return rows > 0;
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			// conn is still null when getConnection itself threw, and then there is nothing to
			// roll back.
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				logger.error(StackTraceUtil.getStackTrace(e1));
			}
			return false;
		} finally {
			// Runs on every path, after the commit, the rollback or a failure.
			close(conn);
		}
	}

	/** Runs a SELECT and maps every row; an empty list on failure. */
	private <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
		// The list is created before the try, so a failure after some rows returns the rows
		// already mapped instead of throwing.
		List<T> list = new ArrayList<>();
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			setParams(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				// The mapper runs once per row. loadUserWorkSpacesByUserId and loadNode2Workspace
				// pass mappers that fill their own maps as a side effect and ignore the list this
				// returns.
				while (rs.next())
					list.add(mapper.map(rs));
			}
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
		return list;
	}

	/** The first mapped row, or null. */
	private <T> T queryOne(String sql, RowMapper<T> mapper, Object... params) {
		// Every matching row is mapped before the first one is taken, so a query meant for a
		// single row should select at most one; getReadingIdOfPoint does this with LIMIT.
		List<T> list = query(sql, mapper, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Reads a row by id after an insert; null when the insert failed (id -1). */
	private <T> T byId(String table, int id, RowMapper<T> mapper) {
		// table is joined into the SQL text, and every caller passes a literal table name. A
		// negative id can only be the -1 of a failed insert, so the database is not touched in
		// that case.
		return id < 0 ? null : queryOne("SELECT * FROM " + table + " WHERE id = ?", mapper, id);
	}

	/** A DATETIME column as epoch milliseconds, or null. */
	private static Long getTime(ResultSet rs, String column) throws SQLException {
		// getTimestamp gives null for a NULL column, which keeps validity and audit fields null
		// rather than 0.
		Timestamp ts = rs.getTimestamp(column);
		return ts == null ? null : ts.getTime();
	}

	/** An INT column that may be NULL. */
	private static Integer getInteger(ResultSet rs, String column) throws SQLException {
		// getInt returns 0 for NULL, so wasNull has to be checked right after it to tell a stored
		// 0 from NULL.
		int v = rs.getInt(column);
		return rs.wasNull() ? null : v;
	}

	/**
	 * Accepts null, so a finally block can call it even when getConnection failed.
	 */
	private static void close(Connection conn) {
		try {
			if (conn != null && !conn.isClosed())
				conn.close();
		} catch (SQLException e) {
			logger.error(StackTraceUtil.getStackTrace(e));
		}
	}

	// ---------------------------------------------------------------- row mappers

	/** Asset-readable rows are split over asset and assetreadable; the mapper reads this join. */
	private static final String SELECT_ASSET_READABLE = "SELECT a.id AS assetid, a.name, a.description, a.purchasedate,"
			+ " a.productiondate, a.purchaseprice, a.serialnumber, a.purchasepricecurrency, a.parent, a.assettype,"
			+ " a.assetmodel, a.sortorder, a.criticality, a.infometadata, ar.id AS assetreadableid, ar.location,"
			+ " ar.tagid, ar.active, ar.createdby, ar.createddate, ar.updatedby, ar.updateddate"
			+ " FROM assetreadable ar JOIN asset a ON a.id = ar.asset";

	/** Data reader rows are split over asset and assetdatareader; the mapper reads this join. */
	private static final String SELECT_ASSET_DATA_READER = "SELECT a.id AS assetid, a.name, a.description,"
			+ " a.purchasedate, a.productiondate, a.purchaseprice, a.serialnumber, a.purchasepricecurrency, a.parent,"
			+ " a.assettype, a.assetmodel, a.sortorder, a.criticality, a.infometadata,"
			+ " adr.id AS assetdatareaderid, adr.assetdatareadertype"
			+ " FROM assetdatareader adr JOIN asset a ON a.id = adr.asset";

	/** A DATETIME column for a primitive long field: epoch milliseconds, 0 when NULL. */
	private static long loadMillis(ResultSet rs, String column) throws SQLException {
		// Used where an item constructor takes a primitive long, so a NULL purchase, production,
		// market or survey date reads as 0 instead of failing on unboxing.
		Long time = getTime(rs, column);
		return time == null ? 0 : time;
	}

	/**
	 * Country rows carry a string code rather than a numeric id, so doLoad keys them by
	 * countrycode.
	 */
	private Country country(ResultSet rs) throws SQLException {
		return new Country(customer.getId(), rs.getString("countrycode"), rs.getString("countryname"));
	}

	private Currency currency(ResultSet rs) throws SQLException {
		// Keyed by the iso column in doLoad.
		return new Currency(customer.getId(), rs.getString("iso"), rs.getString("name"));
	}

	private Language language(ResultSet rs) throws SQLException {
		return new Language(customer.getId(), rs.getString("language"), rs.getString("name"));
	}

	private TimeZone timeZone(ResultSet rs) throws SQLException {
		// The id column of a time zone is read as a string, and doLoad keys time zones by it.
		return new TimeZone(customer.getId(), rs.getString("id"));
	}

	private Unit unit(ResultSet rs) throws SQLException {
		// All five conversion columns are read with getDouble, so a NULL column becomes 0.
		return new Unit(customer.getId(), rs.getInt("id"), rs.getInt("magnitude"), rs.getString("name"),
				rs.getString("symbol"), rs.getDouble("conversionfactor"), rs.getDouble("conversionoffset"),
				rs.getDouble("conversionreference"), rs.getDouble("conversionlogbase"),
				rs.getDouble("conversionlogscale"));
	}

	private Magnitude magnitude(ResultSet rs) throws SQLException {
		return new Magnitude(customer.getId(), rs.getInt("id"), rs.getString("name"));
	}

	private SystemUnit systemUnit(ResultSet rs) throws SQLException {
		// A row pairing a magnitude with a unit. doLoad still keys it by the row's id column,
		// which this mapper does not read.
		return new SystemUnit(customer.getId(), rs.getInt("magnitude"), rs.getInt("unit"));
	}

	private Technique technique(ResultSet rs) throws SQLException {
		return new Technique(customer.getId(), rs.getInt("id"), rs.getString("name"));
	}

	private PeriodicityType periodicityType(ResultSet rs) throws SQLException {
		return new PeriodicityType(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getInt("technique"));
	}

	private TypeDetection typeDetection(ResultSet rs) throws SQLException {
		return new TypeDetection(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getString("symbol"),
				rs.getFloat("conversionfactor"));
	}

	private TypeFrequency typeFrequency(ResultSet rs) throws SQLException {
		return new TypeFrequency(customer.getId(), rs.getInt("id"), rs.getString("name"));
	}

	private TypeWindowFreq typeWindowFreq(ResultSet rs) throws SQLException {
		return new TypeWindowFreq(customer.getId(), rs.getInt("id"), rs.getString("name"));
	}

	private TypeCalcConstant typeCalcConstant(ResultSet rs) throws SQLException {
		return new TypeCalcConstant(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getString("tagid"));
	}

	private TypeAssetState typeAssetState(ResultSet rs) throws SQLException {
		return new TypeAssetState(customer.getId(), rs.getInt("id"), rs.getString("name"));
	}

	private License license(ResultSet rs) throws SQLException {
		// Licenses are built without the customer id, unlike the other items. The license type
		// comes back from its stored integer through LicenseType.getLicenseTypeById, and a NULL
		// creation date becomes 0 through loadMillis.
		return new License(rs.getInt("id"), LicenseType.getLicenseTypeById(rs.getInt("licensetype")),
				rs.getLong("licenseserialno"), rs.getInt("hardwarecode"), rs.getLong("licenseactivationcode"),
				rs.getInt("user"), rs.getBoolean("active"), loadMillis(rs, "createddate"));
	}

	private BearingManufacturer bearingManufacturer(ResultSet rs) throws SQLException {
		return new BearingManufacturer(customer.getId(), rs.getInt("id"), rs.getString("name"));
	}

	private BearingRef bearingRef(ResultSet rs) throws SQLException {
		return new BearingRef(customer.getId(), rs.getInt("id"), rs.getString("reference"),
				rs.getInt("bearingmanufacturer"), rs.getFloat("bpfi"), rs.getFloat("bpfo"), rs.getFloat("bsf"),
				rs.getFloat("ftf"), rs.getInt("rollingelements"), rs.getFloat("pitchdiameter"),
				rs.getFloat("balldiameter"), rs.getInt("unitdiameter"), rs.getFloat("contanctangle"));
	}

	private Plant plant(ResultSet rs) throws SQLException {
		return new Plant(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getString("address"),
				rs.getString("country"), rs.getString("tagid"), rs.getBoolean("active"), getInteger(rs, "createdby"),
				getTime(rs, "createddate"), getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	/** The user without its license (doLoad attaches the licenses). */
	private User user(ResultSet rs) throws SQLException {
		// The password column is copied as stored. The license is attached later in doLoad by
		// matching each license's user id against this map.
		return new User(customer.getId(), rs.getInt("id"), rs.getString("username"), rs.getString("ldapstring"),
				rs.getString("timezone"), rs.getString("language"), rs.getString("searches"),
				rs.getString("password"), rs.getString("name"), rs.getString("surname1"), rs.getString("surname2"),
				rs.getString("mail"), rs.getString("mobile"));
	}

	private User2Plant user2Plant(ResultSet rs) throws SQLException {
		// doLoad passes the same map of these links to PlantLoader and to UserLoader, so both
		// sides receive them.
		return new User2Plant(customer.getId(), rs.getInt("id"), rs.getInt("user"), rs.getInt("plant"));
	}

	private Location location(ResultSet rs) throws SQLException {
		// parent is read with getInt, so a NULL parent becomes 0. The audit fields stay null when
		// their columns are NULL.
		return new Location(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getString("description"),
				rs.getInt("sortorder"), rs.getInt("parent"), rs.getInt("plant"), rs.getString("tagid"),
				rs.getBoolean("active"), getInteger(rs, "createdby"), getTime(rs, "createddate"),
				getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	/** A row of SELECT_ASSET_READABLE. */
	private AssetReadable assetReadable(ResultSet rs) throws SQLException {
		// Both tables in the join have an id column, so SELECT_ASSET_READABLE aliases them as
		// assetid and assetreadableid; the readable keeps both ids.
		return new AssetReadable(customer.getId(), rs.getInt("assetid"), rs.getString("name"),
				rs.getString("description"), loadMillis(rs, "purchasedate"), loadMillis(rs, "productiondate"),
				rs.getDouble("purchaseprice"), rs.getString("serialnumber"), rs.getString("purchasepricecurrency"),
				rs.getInt("parent"), rs.getInt("assettype"), rs.getInt("assetmodel"), rs.getInt("sortorder"),
				rs.getInt("assetreadableid"), rs.getInt("location"), rs.getString("tagid"), rs.getInt("criticality"),
				rs.getString("infometadata"), rs.getBoolean("active"), getInteger(rs, "createdby"),
				getTime(rs, "createddate"), getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	/** A row of SELECT_ASSET_DATA_READER. */
	private AssetDataReader assetDataReader(ResultSet rs) throws SQLException {
		// Uses the same aliasing as assetReadable. A data reader carries no location, tag, active
		// flag or audit fields.
		return new AssetDataReader(customer.getId(), rs.getInt("assetid"), rs.getString("name"),
				rs.getString("description"), loadMillis(rs, "purchasedate"), loadMillis(rs, "productiondate"),
				rs.getDouble("purchaseprice"), rs.getString("serialnumber"), rs.getString("purchasepricecurrency"),
				rs.getInt("parent"), rs.getInt("assettype"), rs.getInt("assetmodel"), rs.getInt("sortorder"),
				rs.getInt("assetdatareaderid"), rs.getInt("assetdatareadertype"), rs.getInt("criticality"),
				rs.getString("infometadata"));
	}

	private AssetDataReaderType assetDataReaderType(ResultSet rs) throws SQLException {
		return new AssetDataReaderType(customer.getId(), rs.getInt("id"), rs.getString("name"),
				rs.getString("description"));
	}

	/** The constructor refuses an empty name; that comes back as an SQLException. */
	private AssetCategory assetCategory(ResultSet rs) throws SQLException {
		// InvalidArgumentException is not an SQLException, so it is wrapped to fit RowMapper.map.
		// During doLoad, one bad row therefore aborts the whole load before any loader runs.
		try {
			return new AssetCategory(customer.getId(), rs.getInt("id"), rs.getString("name"));
		} catch (InvalidArgumentException e) {
			throw new SQLException(e);
		}
	}

	private AssetClass assetClass(ResultSet rs) throws SQLException {
		// Wraps errors the same way as assetCategory, so a class row the constructor refuses fails
		// the load in the same way.
		try {
			return new AssetClass(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getInt("assetcategory"),
					rs.getString("assetclasscode"));
		} catch (InvalidArgumentException e) {
			throw new SQLException(e);
		}
	}

	private AssetClassIntAttr assetClassIntAttr(ResultSet rs) throws SQLException {
		// mandatory and sortorder belong to the class attribute, and insertAssetAttrValueInt later
		// copies them into each asset value row.
		return new AssetClassIntAttr(customer.getId(), rs.getInt("id"), rs.getInt("assetclass"), rs.getString("name"),
				rs.getBoolean("mandatory"), rs.getInt("sortorder"));
	}

	private AssetClassDoubleAttr assetClassDoubleAttr(ResultSet rs) throws SQLException {
		return new AssetClassDoubleAttr(customer.getId(), rs.getInt("id"), rs.getInt("assetclass"),
				rs.getString("name"), rs.getBoolean("mandatory"), rs.getInt("sortorder"));
	}

	private AssetClassBearingAttr assetClassBearingAttr(ResultSet rs) throws SQLException {
		return new AssetClassBearingAttr(customer.getId(), rs.getInt("id"), rs.getInt("assetclass"),
				rs.getString("name"), rs.getBoolean("mandatory"), rs.getInt("sortorder"));
	}

	private AssetClassFloatAttr assetClassFloatAttr(ResultSet rs) throws SQLException {
		return new AssetClassFloatAttr(customer.getId(), rs.getInt("id"), rs.getInt("assetclass"),
				rs.getString("name"), rs.getBoolean("mandatory"), rs.getInt("sortorder"));
	}

	private AssetClassBooleanAttr assetClassBooleanAttr(ResultSet rs) throws SQLException {
		return new AssetClassBooleanAttr(customer.getId(), rs.getInt("id"), rs.getInt("assetclass"),
				rs.getString("name"), rs.getBoolean("mandatory"), rs.getInt("sortorder"));
	}

	private AssetClassTextAttr assetClassTextAttr(ResultSet rs) throws SQLException {
		return new AssetClassTextAttr(customer.getId(), rs.getInt("id"), rs.getInt("assetclass"),
				rs.getString("name"), rs.getBoolean("mandatory"), rs.getInt("sortorder"));
	}

	private AssetClassOpcAttr assetClassOpcAttr(ResultSet rs) throws SQLException {
		return new AssetClassOpcAttr(customer.getId(), rs.getInt("id"), rs.getInt("assetclass"), rs.getString("name"),
				rs.getBoolean("mandatory"), rs.getInt("sortorder"));
	}

	private AssetClassPeriodicityAttr assetClassPeriodicityAttr(ResultSet rs) throws SQLException {
		// Unlike the other attribute kinds, a periodicity attribute also refers to a periodicity
		// type.
		return new AssetClassPeriodicityAttr(customer.getId(), rs.getInt("id"), rs.getInt("assetclass"),
				rs.getInt("periodicitytype"), rs.getString("name"), rs.getBoolean("mandatory"),
				rs.getInt("sortorder"));
	}

	private AssetClassOpcAttrDet assetClassOpcAttrDet(ResultSet rs) throws SQLException {
		// A single text entry belonging to an OPC class attribute.
		return new AssetClassOpcAttrDet(customer.getId(), rs.getInt("id"), rs.getInt("assetclassopcattr"),
				rs.getString("opctext"));
	}

	private AssetType assetType(ResultSet rs) throws SQLException {
		// Wraps errors the same way as assetCategory, so a type row the constructor refuses aborts
		// doLoad.
		try {
			return new AssetType(customer.getId(), rs.getInt("id"), rs.getInt("assetclass"), rs.getString("name"));
		} catch (InvalidArgumentException e) {
			throw new SQLException(e);
		}
	}

	private AssetManufacturer assetManufacturer(ResultSet rs) throws SQLException {
		return new AssetManufacturer(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getString("address"),
				rs.getString("country"));
	}

	private AssetModel assetModel(ResultSet rs) throws SQLException {
		// marketdate goes through loadMillis because AssetModel takes a primitive long.
		return new AssetModel(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getString("description"),
				loadMillis(rs, "marketdate"), rs.getInt("assetmanufacturer"));
	}

	private AssetSensorModel assetSensorModel(ResultSet rs) throws SQLException {
		return new AssetSensorModel(customer.getId(), rs.getInt("id"), rs.getString("name"),
				rs.getString("description"), rs.getInt("technique"), rs.getInt("hardid"));
	}

	private AssetSensor assetSensor(ResultSet rs) throws SQLException {
		return new AssetSensor(customer.getId(), rs.getInt("id"), rs.getInt("assetdatareadertype"),
				rs.getString("name"), rs.getString("description"), rs.getInt("assetsensormodel"));
	}

	private AssetSensorModelDynamicCapability assetSensorModelDynamicCapability(ResultSet rs) throws SQLException {
		// Holds the waveform (wf) and spectrum (sp) magnitude, unit and detection ids of a sensor
		// model's dynamic capability.
		return new AssetSensorModelDynamicCapability(customer.getId(), rs.getInt("id"), rs.getInt("assetsensormodel"),
				rs.getString("name"), rs.getString("description"), rs.getInt("sortorder"), rs.getInt("wfmagnitude"),
				rs.getInt("wfunit"), rs.getInt("wftypedetection"), rs.getInt("spmagnitude"), rs.getInt("spunit"),
				rs.getInt("sptypedetection"));
	}

	private AssetSensorModelDynamicCalcConstant assetSensorModelDynamicCalcConstant(ResultSet rs)
			throws SQLException {
		// value and valuetext are both read here; this mapper does not choose between them.
		return new AssetSensorModelDynamicCalcConstant(customer.getId(), rs.getInt("id"),
				rs.getInt("assetsensormodeldynamiccapability"), rs.getString("name"), rs.getInt("typecalcconstant"),
				rs.getFloat("value"), rs.getString("valuetext"));
	}

	private AssetSensorModelStaticCapability assetSensorModelStaticCapability(ResultSet rs) throws SQLException {
		return new AssetSensorModelStaticCapability(customer.getId(), rs.getInt("id"), rs.getString("name"),
				rs.getString("description"), rs.getInt("magnitude"), rs.getInt("unit"), rs.getInt("assetsensormodel"),
				rs.getInt("sortorder"));
	}

	private AssetSensorModelDynParam assetSensorModelDynParam(ResultSet rs) throws SQLException {
		return new AssetSensorModelDynParam(customer.getId(), rs.getInt("id"), rs.getString("name"),
				rs.getString("description"), rs.getInt("magnitude"), rs.getInt("unit"), rs.getInt("typedetection"),
				rs.getInt("assetsensormodeldynamiccapability"), rs.getInt("sortorder"));
	}

	private AssetSensorModelStaticCalcConstant assetSensorModelStaticCalcConstant(ResultSet rs) throws SQLException {
		return new AssetSensorModelStaticCalcConstant(customer.getId(), rs.getInt("id"),
				rs.getInt("assetsensormodelstaticcapability"), rs.getString("name"), rs.getInt("typecalcconstant"),
				rs.getFloat("value"), rs.getString("valuetext"));
	}

	private AssetGroup assetGroup(ResultSet rs) throws SQLException {
		// parentgroup is read with getInt, so a group with a NULL parent gets 0.
		return new AssetGroup(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getInt("parentgroup"));
	}

	private Asset2AssetGroup asset2AssetGroup(ResultSet rs) throws SQLException {
		return new Asset2AssetGroup(customer.getId(), rs.getInt("id"), rs.getInt("asset"), rs.getInt("assetgroup"));
	}

	private AssetState assetState(ResultSet rs) throws SQLException {
		return new AssetState(customer.getId(), rs.getInt("id"), rs.getInt("asset"), rs.getInt("typeassetstate"),
				rs.getInt("sortorder"));
	}

	private AssetEvent assetEvent(ResultSet rs) throws SQLException {
		// A NULL eventdatetime becomes 0 through loadMillis.
		return new AssetEvent(customer.getId(), rs.getInt("id"), rs.getInt("asset"),
				loadMillis(rs, "eventdatetime"), rs.getString("text"));
	}

	private AssetAttrValueInt assetAttrValueInt(ResultSet rs) throws SQLException {
		// Reads the copied name, sortorder and mandatory columns of the value row itself, not
		// those of the class attribute.
		return new AssetAttrValueInt(customer.getId(), rs.getInt("id"), rs.getInt("asset"), rs.getString("name"),
				rs.getInt("sortorder"), rs.getBoolean("mandatory"), rs.getInt("assetclassintattr"),
				rs.getInt("value"));
	}

	private AssetAttrValueDouble assetAttrValueDouble(ResultSet rs) throws SQLException {
		return new AssetAttrValueDouble(customer.getId(), rs.getInt("id"), rs.getInt("asset"), rs.getString("name"),
				rs.getInt("sortorder"), rs.getBoolean("mandatory"), rs.getInt("assetclassdoubleattr"),
				rs.getDouble("value"));
	}

	private AssetAttrValueBearing assetAttrValueBearing(ResultSet rs) throws SQLException {
		return new AssetAttrValueBearing(customer.getId(), rs.getInt("id"), rs.getInt("asset"), rs.getString("name"),
				rs.getInt("sortorder"), rs.getBoolean("mandatory"), rs.getInt("assetclassbearingattr"),
				rs.getInt("bearingref"));
	}

	private AssetAttrValueFloat assetAttrValueFloat(ResultSet rs) throws SQLException {
		return new AssetAttrValueFloat(customer.getId(), rs.getInt("id"), rs.getInt("asset"), rs.getString("name"),
				rs.getInt("sortorder"), rs.getBoolean("mandatory"), rs.getInt("assetclassfloatattr"),
				rs.getFloat("value"));
	}

	private AssetAttrValueBoolean assetAttrValueBoolean(ResultSet rs) throws SQLException {
		return new AssetAttrValueBoolean(customer.getId(), rs.getInt("id"), rs.getInt("asset"), rs.getString("name"),
				rs.getInt("sortorder"), rs.getBoolean("mandatory"), rs.getInt("assetclassbooleanattr"),
				rs.getBoolean("value"));
	}

	private AssetAttrValueText assetAttrValueText(ResultSet rs) throws SQLException {
		return new AssetAttrValueText(customer.getId(), rs.getInt("id"), rs.getInt("asset"), rs.getString("name"),
				rs.getInt("sortorder"), rs.getBoolean("mandatory"), rs.getInt("assetclasstextattr"),
				rs.getString("value"));
	}

	private AssetAttrValueOpc assetAttrValueOpc(ResultSet rs) throws SQLException {
		return new AssetAttrValueOpc(customer.getId(), rs.getInt("id"), rs.getInt("asset"), rs.getString("name"),
				rs.getInt("sortorder"), rs.getBoolean("mandatory"), rs.getInt("assetclassopcattr"),
				rs.getInt("value"));
	}

	private AssetAttrValuePeriodicity assetAttrValuePeriodicity(ResultSet rs) throws SQLException {
		return new AssetAttrValuePeriodicity(customer.getId(), rs.getInt("id"), rs.getInt("asset"),
				rs.getString("name"), rs.getInt("sortorder"), rs.getBoolean("mandatory"),
				rs.getInt("assetclassperiodicityattr"), rs.getInt("value"));
	}

	private PointOfMeasure pointOfMeasure(ResultSet rs) throws SQLException {
		// assetsensor and assetdatareadertype are read with getInt, so NULL becomes 0, while NULL
		// audit fields stay null.
		return new PointOfMeasure(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getString("description"),
				rs.getInt("assetreadable"), rs.getInt("assetdatareadertype"), rs.getInt("sortorder"),
				rs.getInt("assetsensor"), rs.getString("tagid"), rs.getBoolean("active"), getInteger(rs, "createdby"),
				getTime(rs, "createddate"), getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	private PointOfMeasureStatic pointOfMeasureStatic(ResultSet rs) throws SQLException {
		// Keeps both the parent point of measure id and its own sensor model and technique ids.
		return new PointOfMeasureStatic(customer.getId(), rs.getInt("id"), rs.getString("name"),
				rs.getString("description"), rs.getInt("magnitude"), rs.getInt("unit"), rs.getString("tagid"),
				rs.getInt("pointofmeasure"), rs.getInt("sortorder"), rs.getInt("technique"),
				rs.getInt("assetsensormodel"), rs.getBoolean("active"), getInteger(rs, "createdby"),
				getTime(rs, "createddate"), getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	private PointOfMeasureDynamic pointOfMeasureDynamic(ResultSet rs) throws SQLException {
		// Carries the waveform and spectrum settings of the dynamic point, read the same way as
		// the sensor model's dynamic capability.
		return new PointOfMeasureDynamic(customer.getId(), rs.getInt("id"), rs.getString("name"),
				rs.getString("description"), rs.getInt("pointofmeasure"), rs.getInt("sortorder"),
				rs.getInt("technique"), rs.getInt("assetsensormodel"), rs.getString("tagid"), rs.getInt("wfmagnitude"),
				rs.getInt("wfunit"), rs.getInt("wftypedetection"), rs.getInt("spmagnitude"), rs.getInt("spunit"),
				rs.getInt("sptypedetection"), rs.getBoolean("active"), getInteger(rs, "createdby"),
				getTime(rs, "createddate"), getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	/** A row of pointofmeasurestatcalcconstantlist. */
	private PointOfMeasureStaticCalcConstant pointOfMeasureStaticCalcConstant(ResultSet rs) throws SQLException {
		return new PointOfMeasureStaticCalcConstant(customer.getId(), rs.getInt("id"),
				rs.getInt("pointofmeasurestatic"), rs.getString("name"), rs.getInt("typecalcconstant"),
				rs.getFloat("value"), rs.getString("valuetext"));
	}

	/** A row of pointofmeasuredyncalcconstantlist. */
	private PointOfMeasureDynamicCalcConstant pointOfMeasureDynamicCalcConstant(ResultSet rs) throws SQLException {
		return new PointOfMeasureDynamicCalcConstant(customer.getId(), rs.getInt("id"),
				rs.getInt("pointofmeasuredynamic"), rs.getString("name"), rs.getInt("typecalcconstant"),
				rs.getFloat("value"), rs.getString("valuetext"));
	}

	private PointOfMeasureDynParam pointOfMeasureDynParam(ResultSet rs) throws SQLException {
		// visible is read as a boolean, so a NULL column becomes false.
		return new PointOfMeasureDynParam(customer.getId(), rs.getInt("id"), rs.getString("name"),
				rs.getString("description"), rs.getInt("magnitude"), rs.getInt("unit"), rs.getString("tagid"),
				rs.getInt("pointofmeasuredynamic"), rs.getInt("sortorder"), rs.getInt("typedetection"),
				rs.getBoolean("visible"), rs.getBoolean("active"), getInteger(rs, "createdby"),
				getTime(rs, "createddate"), getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	private PointOfMeasureDynFreqSet pointOfMeasureDynFreqSet(ResultSet rs) throws SQLException {
		return new PointOfMeasureDynFreqSet(customer.getId(), rs.getInt("id"), rs.getInt("typefrequency"),
				rs.getInt("bearingref"), rs.getInt("pointofmeasuredynamic"));
	}

	private PointOfMeasureDynFreqSetDet pointOfMeasureDynFreqSetDet(ResultSet rs) throws SQLException {
		return new PointOfMeasureDynFreqSetDet(customer.getId(), rs.getInt("id"),
				rs.getInt("pointofmeasuredynfreqset"), rs.getString("name"), rs.getFloat("frequency"),
				rs.getInt("orders"));
	}

	/** A row of alarmstaticpointabsolute. */
	private AlarmDefAbsoluteStaticPoint alarmDefAbsoluteStaticPoint(ResultSet rs) throws SQLException {
		// usestart and useend go through getTime, so a NULL useEnd stays null, which
		// AlarmDef.compareTo treats as the open definition.
		return new AlarmDefAbsoluteStaticPoint(customer.getId(), rs.getInt("id"), rs.getString("name"),
				getTime(rs, "usestart"), getTime(rs, "useend"), rs.getInt("priority"), rs.getDouble("warningval"),
				rs.getDouble("alertval"), rs.getDouble("dangerval"), rs.getInt("pointofmeasurestatic"),
				rs.getBoolean("active"), getInteger(rs, "createdby"), getTime(rs, "createddate"),
				getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	/** A row of alarmstaticpointsafe. */
	private AlarmDefSafeStaticPoint alarmDefSafeStaticPoint(ResultSet rs) throws SQLException {
		return new AlarmDefSafeStaticPoint(customer.getId(), rs.getInt("id"), rs.getString("name"),
				getTime(rs, "usestart"), getTime(rs, "useend"), rs.getInt("priority"), rs.getDouble("minval"),
				rs.getDouble("maxval"), rs.getInt("pointofmeasurestatic"), rs.getBoolean("active"),
				getInteger(rs, "createdby"), getTime(rs, "createddate"), getInteger(rs, "updatedby"),
				getTime(rs, "updateddate"));
	}

	/** A row of alarmstaticpointrelative. */
	private AlarmDefRelativeStaticPoint alarmDefRelativeStaticPoint(ResultSet rs) throws SQLException {
		// typealarmrelative is stored as an id and turned back into the enum through getTypeById.
		// The reading point id column is read as well.
		return new AlarmDefRelativeStaticPoint(customer.getId(), rs.getInt("id"), rs.getString("name"),
				getTime(rs, "usestart"), getTime(rs, "useend"), rs.getInt("priority"), rs.getDouble("manualvalue"),
				rs.getDouble("incwarning"), rs.getDouble("decwarning"), rs.getDouble("incalert"),
				rs.getDouble("decalert"), rs.getDouble("incdanger"), rs.getDouble("decdanger"),
				AlarmDefRelative.TypeAlarmRelative.getTypeById(rs.getInt("typealarmrelative")),
				rs.getInt("pointofmeasurestatic"), rs.getInt("readingpointofmeasurestatic"), rs.getBoolean("active"),
				getInteger(rs, "createdby"), getTime(rs, "createddate"), getInteger(rs, "updatedby"),
				getTime(rs, "updateddate"));
	}

	/** A row of alarmdynparamabsolute. */
	private AlarmDefAbsoluteDynParam alarmDefAbsoluteDynParam(ResultSet rs) throws SQLException {
		// Has the same validity and audit handling as the static point variant, but is linked to a
		// dynamic parameter instead.
		return new AlarmDefAbsoluteDynParam(customer.getId(), rs.getInt("id"), rs.getString("name"),
				getTime(rs, "usestart"), getTime(rs, "useend"), rs.getInt("priority"), rs.getDouble("warningval"),
				rs.getDouble("alertval"), rs.getDouble("dangerval"), rs.getInt("pointofmeasuredynparam"),
				rs.getBoolean("active"), getInteger(rs, "createdby"), getTime(rs, "createddate"),
				getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	/** A row of alarmdynparamsafe. */
	private AlarmDefSafeDynParam alarmDefSafeDynParam(ResultSet rs) throws SQLException {
		return new AlarmDefSafeDynParam(customer.getId(), rs.getInt("id"), rs.getString("name"),
				getTime(rs, "usestart"), getTime(rs, "useend"), rs.getInt("priority"), rs.getDouble("minval"),
				rs.getDouble("maxval"), rs.getInt("pointofmeasuredynparam"), rs.getBoolean("active"),
				getInteger(rs, "createdby"), getTime(rs, "createddate"), getInteger(rs, "updatedby"),
				getTime(rs, "updateddate"));
	}

	/** A row of alarmdynparamrelative. */
	private AlarmDefRelativeDynParam alarmDefRelativeDynParam(ResultSet rs) throws SQLException {
		return new AlarmDefRelativeDynParam(customer.getId(), rs.getInt("id"), rs.getString("name"),
				getTime(rs, "usestart"), getTime(rs, "useend"), rs.getInt("priority"), rs.getDouble("manualvalue"),
				rs.getDouble("incwarning"), rs.getDouble("decwarning"), rs.getDouble("incalert"),
				rs.getDouble("decalert"), rs.getDouble("incdanger"), rs.getDouble("decdanger"),
				AlarmDefRelative.TypeAlarmRelative.getTypeById(rs.getInt("typealarmrelative")),
				rs.getInt("pointofmeasuredynparam"), rs.getInt("readingpointofmeasuredynparam"),
				rs.getBoolean("active"), getInteger(rs, "createdby"), getTime(rs, "createddate"),
				getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	private InspectionRouteSurvey inspectionRouteSurvey(ResultSet rs) throws SQLException {
		// The planned, start and end dates use loadMillis, so NULL reads as 0.
		return new InspectionRouteSurvey(customer.getId(), rs.getInt("id"), rs.getInt("inspectionroute"),
				loadMillis(rs, "planneddate"), loadMillis(rs, "surveystartdate"), loadMillis(rs, "surveyenddate"),
				rs.getString("name"), rs.getString("tagid"));
	}

	private InspectionRouteSurveyAssetReadable inspectionRouteSurveyAssetReadable(ResultSet rs) throws SQLException {
		// The inspectionroutesurvey column fills the field that holds the survey id.
		return new InspectionRouteSurveyAssetReadable(customer.getId(), rs.getInt("id"),
				rs.getInt("inspectionroutesurvey"), rs.getInt("assetreadable"), rs.getString("comments"),
				rs.getInt("sortorder"), rs.getBoolean("active"), getInteger(rs, "createdby"),
				getTime(rs, "createddate"), getInteger(rs, "updatedby"), getTime(rs, "updateddate"));
	}

	private UserWorkspace userWorkspace(ResultSet rs) throws SQLException {
		// layoutjson is kept as a string.
		return new UserWorkspace(customer.getId(), rs.getInt("id"), rs.getString("name"), rs.getInt("sortorder"),
				rs.getString("layoutjson"));
	}

	private UserWorkspaceWidget userWorkspaceWidget(ResultSet rs) throws SQLException {
		// typewidget is stored as an id and mapped back through Constants.TypeWidget.getTypeById.
		return new UserWorkspaceWidget(customer.getId(), rs.getInt("id"), rs.getInt("userworkspace"),
				Constants.TypeWidget.getTypeById(rs.getInt("typewidget")), rs.getString("widgetjson"));
	}

	// ---------------------------------------------------------------- load path

	/** Threads of the pool that runs the ReadingLoaders of one load. */
	private static final int LOAD_READING_THREADS = 10;
	/** excessThread given to each ReadingLoader, as CustomerDataManager does. */
	private static final int LOAD_READING_EXCESS_THREADS = 10;

	/** The ids of the workspaces linked to a user (one user id parameter per table). */
	private static final String LOAD_USER_WORKSPACE_IDS = "SELECT userworkspace FROM user2plantworkspace WHERE user = ?"
			+ " UNION SELECT userworkspace FROM user2locationworkspace WHERE user = ?"
			+ " UNION SELECT userworkspace FROM user2assetreadableworkspace WHERE user = ?"
			+ " UNION SELECT userworkspace FROM user2pointofmeasureworkspace WHERE user = ?"
			+ " UNION SELECT userworkspace FROM user2pointofmeasuredynamicworkspace WHERE user = ?"
			+ " UNION SELECT userworkspace FROM user2pointofmeasuredynparamworkspace WHERE user = ?"
			+ " UNION SELECT userworkspace FROM user2pointofmeasurestaticworkspace WHERE user = ?";

	/** A user's workspaces: his own rows and the ones his links point to (eight user id parameters). */
	private static final String LOAD_USER_WORKSPACES = "SELECT * FROM userworkspace WHERE user = ? OR id IN ("
			+ LOAD_USER_WORKSPACE_IDS + ")";

	/** Opens and closes one connection; false when that fails. */
	public boolean tryConnection() {
		// No statement runs, so a reachable database with missing tables still returns true.
		Connection conn = null;
		try {
			conn = getConnection();
			return true;
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			return false;
		} finally {
			close(conn);
		}
	}

	/**
	 * Reads every table on one connection, then hands the rows to the loaders in the order their
	 * links need, loads the newest readings of every asset readable (waiting for all of them) and
	 * the user rights. Returns the load time, or -1 when reading a table failed (the maps are then
	 * left as they were).
	 */
	public long doLoad() {
		try {
			// cdc is fetched first because two steps below read the container directly: the
			// dynamic calc constants loader and the loop over the readables.
			CustomerDataContainer cdc = customer.getCustomerDataManager().getCustomerDataContainer();

			Map<String, Country> countries;
			Map<String, Currency> currencies;
			Map<String, Language> languages;
			Map<String, TimeZone> timeZones;
			Map<Integer, Unit> units;
			Map<Integer, Magnitude> magnitudes;
			Map<Integer, SystemUnit> systemUnits;
			Map<Integer, Technique> techniques;
			Map<Integer, PeriodicityType> periodicityTypes;
			Map<Integer, TypeDetection> typeDetections;
			Map<Integer, TypeFrequency> typeFrequencies;
			Map<Integer, TypeWindowFreq> typeWindowFreqs;
			Map<Integer, TypeCalcConstant> typeCalcConstants;
			Map<Integer, TypeAssetState> typeAssetStates;
			Map<Integer, License> licenses;
			Map<Integer, BearingManufacturer> bearingManufacturers;
			Map<Integer, BearingRef> bearingRefs;
			Map<Integer, Plant> plants;
			Map<Integer, User> users;
			Map<Integer, User2Plant> user2Plants;
			Map<Integer, Location> locations;
			Map<Integer, AssetReadable> assetReadables;
			Map<Integer, AssetDataReader> assetDataReaders;
			Map<Integer, AssetCategory> assetCategories;
			Map<Integer, AssetClass> assetClasses;
			Map<Integer, AssetClassAttrAbs> bearingAttrs;
			Map<Integer, AssetClassAttrAbs> booleanAttrs;
			Map<Integer, AssetClassAttrAbs> doubleAttrs;
			Map<Integer, AssetClassAttrAbs> floatAttrs;
			Map<Integer, AssetClassAttrAbs> intAttrs;
			Map<Integer, AssetClassAttrAbs> opcAttrs;
			Map<Integer, AssetClassOpcAttrDetAbs> opcAttrDets;
			Map<Integer, AssetClassAttrAbs> periodicityAttrs;
			Map<Integer, AssetClassAttrAbs> textAttrs;
			Map<Integer, AssetType> assetTypes;
			Map<Integer, AssetManufacturer> assetManufacturers;
			Map<Integer, AssetModel> assetModels;
			Map<Integer, AssetDataReaderType> assetDataReaderTypes;
			List<AssetSensorModel> sensorModels;
			List<AssetSensor> sensors;
			List<AssetSensorModelDynamicCapability> dynamicCapabilities;
			List<AssetSensorModelDynamicCalcConstant> dynamicCalcConstants;
			List<AssetSensorModelDynParam> sensorModelDynParams;
			List<AssetSensorModelStaticCapability> staticCapabilities;
			List<AssetSensorModelStaticCalcConstant> staticCalcConstants;
			Map<Integer, AssetGroup> assetGroups;
			Map<Integer, Asset2AssetGroup> asset2AssetGroups;
			Map<Integer, AssetState> assetStates;
			Map<Integer, AssetEvent> assetEvents;
			Map<Integer, AssetAttrValueBearing> bearingValues;
			Map<Integer, AssetAttrValueBoolean> booleanValues;
			Map<Integer, AssetAttrValueDouble> doubleValues;
			Map<Integer, AssetAttrValueFloat> floatValues;
			Map<Integer, AssetAttrValueInt> intValues;
			Map<Integer, AssetAttrValueOpc> opcValues;
			Map<Integer, AssetAttrValuePeriodicity> periodicityValues;
			Map<Integer, AssetAttrValueText> textValues;
			Map<Integer, PointOfMeasure> pointsOfMeasure;
			Map<Integer, PointOfMeasureStatic> staticPoints;
			Map<Integer, PointOfMeasureStaticCalcConstant> staticPointCalcConstants;
			Map<Integer, PointOfMeasureDynamic> dynamicPoints;
			Map<Integer, PointOfMeasureDynamicCalcConstant> dynamicPointCalcConstants;
			Map<Integer, PointOfMeasureDynParam> dynParams;
			Map<Integer, PointOfMeasureDynFreqSet> dynFreqSets;
			Map<Integer, PointOfMeasureDynFreqSetDet> dynFreqSetDets;
			Map<Integer, AlarmDefAbsoluteStaticPoint> absoluteStaticAlarms;
			Map<Integer, AlarmDefSafeStaticPoint> safeStaticAlarms;
			Map<Integer, AlarmDefRelativeStaticPoint> relativeStaticAlarms;
			Map<Integer, AlarmDefAbsoluteDynParam> absoluteDynAlarms;
			Map<Integer, AlarmDefSafeDynParam> safeDynAlarms;
			Map<Integer, AlarmDefRelativeDynParam> relativeDynAlarms;
			Map<Integer, InspectionRouteSurvey> surveys;
			Map<Integer, InspectionRouteSurveyAssetReadable> surveyAssetReadables;
			// Created before the reads, unlike the other maps, because a row mapper below fills it
			// while the rows are read.
			Map<Integer, Set<Integer>> survey2Readings = new HashMap<>();

			Connection conn = null;
			try {
				// One connection serves every table read. It is closed before any loader runs, so
				// neither the loaders nor the reading pool hold it.
				conn = getConnection();
				// Each read throws on the first failing table. The finally block still closes the
				// connection, and the outer catch returns -1 before any loader has replaced a
				// container map.
				countries = loadMap(conn, "SELECT * FROM country", rs -> rs.getString("countrycode"), this::country);
				currencies = loadMap(conn, "SELECT * FROM currency", rs -> rs.getString("iso"), this::currency);
				languages = loadMap(conn, "SELECT * FROM language", rs -> rs.getString("language"), this::language);
				timeZones = loadMap(conn, "SELECT * FROM timezone", rs -> rs.getString("id"), this::timeZone);
				units = loadMapById(conn, "unit", this::unit);
				magnitudes = loadMapById(conn, "magnitude", this::magnitude);
				systemUnits = loadMapById(conn, "systemunit", this::systemUnit);
				techniques = loadMapById(conn, "technique", this::technique);
				periodicityTypes = loadMapById(conn, "periodicitytype", this::periodicityType);
				typeDetections = loadMapById(conn, "typedetection", this::typeDetection);
				typeFrequencies = loadMapById(conn, "typefrequency", this::typeFrequency);
				typeWindowFreqs = loadMapById(conn, "typewindowfreq", this::typeWindowFreq);
				typeCalcConstants = loadMapById(conn, "typecalcconstant", this::typeCalcConstant);
				typeAssetStates = loadMapById(conn, "typeassetstate", this::typeAssetState);
				licenses = loadMapById(conn, "license", this::license);
				bearingManufacturers = loadMapById(conn, "bearingmanufacturer", this::bearingManufacturer);
				bearingRefs = loadMapById(conn, "bearingref", this::bearingRef);
				plants = loadMapById(conn, "plant", this::plant);
				users = loadMapById(conn, "user", this::user);
				user2Plants = loadMapById(conn, "user2plant", this::user2Plant);
				locations = loadMapById(conn, "location", this::location);
				// Keyed by the asset id rather than the readable row id, so these maps share their
				// keys with the asset tables.
				assetReadables = loadMap(conn, SELECT_ASSET_READABLE, rs -> rs.getInt("assetid"), this::assetReadable);
				assetDataReaders = loadMap(conn, SELECT_ASSET_DATA_READER, rs -> rs.getInt("assetid"),
						this::assetDataReader);
				assetCategories = loadMapById(conn, "assetcategory", this::assetCategory);
				assetClasses = loadMapById(conn, "assetclass", this::assetClass);
				bearingAttrs = loadMapById(conn, "assetclassbearingattr", this::assetClassBearingAttr);
				booleanAttrs = loadMapById(conn, "assetclassbooleanattr", this::assetClassBooleanAttr);
				doubleAttrs = loadMapById(conn, "assetclassdoubleattr", this::assetClassDoubleAttr);
				floatAttrs = loadMapById(conn, "assetclassfloatattr", this::assetClassFloatAttr);
				intAttrs = loadMapById(conn, "assetclassintattr", this::assetClassIntAttr);
				opcAttrs = loadMapById(conn, "assetclassopcattr", this::assetClassOpcAttr);
				opcAttrDets = loadMapById(conn, "assetclassopcattrdet", this::assetClassOpcAttrDet);
				periodicityAttrs = loadMapById(conn, "assetclassperiodicityattr", this::assetClassPeriodicityAttr);
				textAttrs = loadMapById(conn, "assetclasstextattr", this::assetClassTextAttr);
				assetTypes = loadMapById(conn, "assettype", this::assetType);
				assetManufacturers = loadMapById(conn, "assetmanufacturer", this::assetManufacturer);
				assetModels = loadMapById(conn, "assetmodel", this::assetModel);
				assetDataReaderTypes = loadMapById(conn, "assetdatareadertype", this::assetDataReaderType);
				// Sensor models and their capabilities and constants are read as lists in table
				// order rather than as maps by id, and their loaders receive them as lists.
				sensorModels = loadList(conn, "assetsensormodel", this::assetSensorModel);
				sensors = loadList(conn, "assetsensor", this::assetSensor);
				dynamicCapabilities = loadList(conn, "assetsensormodeldynamiccapability",
						this::assetSensorModelDynamicCapability);
				dynamicCalcConstants = loadList(conn, "assetsensormodeldynamiccalcconstant",
						this::assetSensorModelDynamicCalcConstant);
				sensorModelDynParams = loadList(conn, "assetsensormodeldynparam", this::assetSensorModelDynParam);
				staticCapabilities = loadList(conn, "assetsensormodelstaticcapability",
						this::assetSensorModelStaticCapability);
				staticCalcConstants = loadList(conn, "assetsensormodelstaticcalcconstant",
						this::assetSensorModelStaticCalcConstant);
				assetGroups = loadMapById(conn, "assetgroup", this::assetGroup);
				asset2AssetGroups = loadMapById(conn, "asset2assetgroup", this::asset2AssetGroup);
				assetStates = loadMapById(conn, "assetstate", this::assetState);
				assetEvents = loadMapById(conn, "assetevent", this::assetEvent);
				bearingValues = loadMapById(conn, "assetattrvaluebearing", this::assetAttrValueBearing);
				booleanValues = loadMapById(conn, "assetattrvalueboolean", this::assetAttrValueBoolean);
				doubleValues = loadMapById(conn, "assetattrvaluedouble", this::assetAttrValueDouble);
				floatValues = loadMapById(conn, "assetattrvaluefloat", this::assetAttrValueFloat);
				intValues = loadMapById(conn, "assetattrvalueint", this::assetAttrValueInt);
				opcValues = loadMapById(conn, "assetattrvalueopc", this::assetAttrValueOpc);
				periodicityValues = loadMapById(conn, "assetattrvalueperiodicity", this::assetAttrValuePeriodicity);
				textValues = loadMapById(conn, "assetattrvaluetext", this::assetAttrValueText);
				pointsOfMeasure = loadMapById(conn, "pointofmeasure", this::pointOfMeasure);
				staticPoints = loadMapById(conn, "pointofmeasurestatic", this::pointOfMeasureStatic);
				staticPointCalcConstants = loadMapById(conn, "pointofmeasurestatcalcconstantlist",
						this::pointOfMeasureStaticCalcConstant);
				dynamicPoints = loadMapById(conn, "pointofmeasuredynamic", this::pointOfMeasureDynamic);
				dynamicPointCalcConstants = loadMapById(conn, "pointofmeasuredyncalcconstantlist",
						this::pointOfMeasureDynamicCalcConstant);
				dynParams = loadMapById(conn, "pointofmeasuredynparam", this::pointOfMeasureDynParam);
				dynFreqSets = loadMapById(conn, "pointofmeasuredynfreqset", this::pointOfMeasureDynFreqSet);
				dynFreqSetDets = loadMapById(conn, "pointofmeasuredynfreqsetdet", this::pointOfMeasureDynFreqSetDet);
				absoluteStaticAlarms = loadMapById(conn, "alarmstaticpointabsolute", this::alarmDefAbsoluteStaticPoint);
				safeStaticAlarms = loadMapById(conn, "alarmstaticpointsafe", this::alarmDefSafeStaticPoint);
				relativeStaticAlarms = loadMapById(conn, "alarmstaticpointrelative", this::alarmDefRelativeStaticPoint);
				absoluteDynAlarms = loadMapById(conn, "alarmdynparamabsolute", this::alarmDefAbsoluteDynParam);
				safeDynAlarms = loadMapById(conn, "alarmdynparamsafe", this::alarmDefSafeDynParam);
				relativeDynAlarms = loadMapById(conn, "alarmdynparamrelative", this::alarmDefRelativeDynParam);
				surveys = loadMapById(conn, "inspectionroutesurvey", this::inspectionRouteSurvey);
				surveyAssetReadables = loadMapById(conn, "inspectionroutesurveyassetreadable",
						this::inspectionRouteSurveyAssetReadable);
				// The map returned here is discarded. The value mapper adds the reading asset id
				// to the survey's set in survey2Readings and returns the result of add. For
				// example, rows (survey 4, reading 10) and (4, 11) leave survey2Readings = {4:
				// {10, 11}}.
				loadMap(conn, "SELECT * FROM inspectionroutesurvey2readingasset", rs -> rs.getInt("id"),
						rs -> survey2Readings.computeIfAbsent(rs.getInt("inspectionroutesurvey"), k -> new HashSet<>())
								.add(rs.getInt("readingasset")));
			} finally {
				close(conn);
			}

			// A user carries his license (its active one when he has several).
			for (License l : licenses.values()) {
				// Licenses are visited in HashMap order. A user keeps the first license seen until
				// an active one replaces it, so with two active licenses the one visited last
				// wins. A license whose user id is not in the table is skipped.
				User u = users.get(l.getIdUser());
				if (u != null && (u.getLicense() == null || l.isActive()))
					u.setLicense(l);
			}

			// From here on nothing reads the database. An exception thrown by a loader still
			// reaches the catch, but by then the maps handed over so far have already been
			// replaced.
			CountryLoader.setCountry(customer, countries);
			CurrencyLoader.setCurrency(customer, currencies);
			LanguageLoader.setLanguage(customer, languages);
			TimeZoneLoader.setTimeZone(customer, timeZones);
			UnitLoader.setUnit(customer, units);
			MagnitudeLoader.setMagnitude(customer, magnitudes);
			SystemUnitLoader.setSystemUnit(customer, systemUnits);
			TechniqueLoader.setTechnique(customer, techniques);
			PeriodicityTypeLoader.setPeriodicityType(customer, periodicityTypes);
			TypeDetectionLoader.setTypeDetection(customer, typeDetections);
			TypeFrequencyLoader.setTypeFrequency(customer, typeFrequencies);
			TypeWindowFreqLoader.setTypeWindowFreq(customer, typeWindowFreqs);
			TypeCalcConstantLoader.setTypeCalcConstant(customer, typeCalcConstants);
			TypeAssetStateLoader.setTypeAssetState(customer, typeAssetStates);
			LicenseLoader.setLicense(customer, licenses);
			BearingLoader.setBearingManufacturer(customer, bearingManufacturers);
			BearingLoader.setBearingRef(customer, bearingRefs);

			// Plants and users go in before the user-plant link rows, and both loaders receive the
			// same user2Plants map.
			PlantLoader.setCustomerPlants(customer, plants);
			UserLoader.setCustomerUsers(customer, users);
			PlantLoader.setCustomerUsers(customer, user2Plants);
			UserLoader.setCustomerPlants(customer, user2Plants);
			PlantLoader.setLocation(customer, locations);

			AssetReadableLoader.setAssetReadable(customer, assetReadables);
			AssetDataReaderLoader.setAssetDataReader(customer, assetDataReaders);

			AssetCategoryLoader.setAssetCategory(customer, assetCategories);
			AssetClassLoader.setAssetClass(customer, assetClasses);
			AssetClassLoader.setAssetClassBearingAttr(customer, bearingAttrs);
			AssetClassLoader.setAssetClassBooleanAttr(customer, booleanAttrs);
			AssetClassLoader.setAssetClassDoubleAttr(customer, doubleAttrs);
			AssetClassLoader.setAssetClassFloatAttr(customer, floatAttrs);
			AssetClassLoader.setAssetClassIntAttr(customer, intAttrs);
			AssetClassLoader.setAssetClassOpcAttr(customer, opcAttrs);
			AssetClassLoader.setAssetClassOpcAttrDet(customer, opcAttrDets);
			AssetClassLoader.setAssetClassPeriodicityAttr(customer, periodicityAttrs);
			AssetClassLoader.setAssetClassTextAttr(customer, textAttrs);
			AssetClassLoader.setAssetType(customer, assetTypes);
			// Takes no rows of its own and works on what the container already holds, so it runs
			// after the asset types and after the readables and data readers were set.
			AssetClassLoader.setAsset2AssetTypes(customer);

			AssetManufacturerLoader.setAssetManufacturer(customer, assetManufacturers);
			AssetManufacturerLoader.setAssetModel(customer, assetModels);

			AssetDataReaderLoader.setAssetDataReaderType(customer, assetDataReaderTypes);
			AssetSensorLoader.setAssetSensorModel(customer, sensorModels);
			AssetSensorLoader.setAssetSensor(customer, sensors);
			AssetSensorLoader.setAssetSensorModelDynamicCapability(customer, dynamicCapabilities);
			// This is the only loader call that receives the data container rather than the
			// customer.
			AssetSensorLoader.setAssetSensorModelDynamicCalcConstants(cdc, dynamicCalcConstants);
			AssetSensorLoader.setAssetSensorModelDynParam(customer, sensorModelDynParams);
			AssetSensorLoader.setSensorModelStaticCapability(customer, staticCapabilities);
			AssetSensorLoader.setAssetSensorModelStaticCalcConstants(customer, staticCalcConstants);

			AssetGroupLoader.setAssetGroups(customer, assetGroups);
			AssetGroupLoader.setAsset2AssetGroups(customer, asset2AssetGroups);
			TypeAssetStateLoader.setAssetState(customer, assetStates);
			AssetEventLoader.setAssetEvent(customer, assetEvents);
			AssetAttrValuesLoader.setAssetAttrValueBearing(customer, bearingValues);
			AssetAttrValuesLoader.setAssetAttrValueBoolean(customer, booleanValues);
			AssetAttrValuesLoader.setAssetAttrValueDouble(customer, doubleValues);
			AssetAttrValuesLoader.setAssetAttrValueFloat(customer, floatValues);
			AssetAttrValuesLoader.setAssetAttrValueInt(customer, intValues);
			AssetAttrValuesLoader.setAssetAttrValueOpc(customer, opcValues);
			AssetAttrValuesLoader.setAssetAttrValuePeriodicity(customer, periodicityValues);
			AssetAttrValuesLoader.setAssetAttrValueText(customer, textValues);

			// Points go in parent before child: point, static point, its constants and alarms,
			// then dynamic point, its constants, its parameters and their alarms, and finally
			// frequency sets and their details.
			PointOfMeasureLoader.setPointOfMeasure(customer, pointsOfMeasure);
			PointOfMeasureLoader.setPointOfMeasureStatic(customer, staticPoints);
			PointOfMeasureLoader.setPointOfMeasureStaticCalcConstant(customer, staticPointCalcConstants);
			PointOfMeasureLoader.setAlarmDefAbsoluteStaticPoints(customer, absoluteStaticAlarms);
			PointOfMeasureLoader.setAlarmDefSafeStaticPoints(customer, safeStaticAlarms);
			PointOfMeasureLoader.setAlarmDefRelativeStaticPoints(customer, relativeStaticAlarms);
			PointOfMeasureLoader.setPointOfMeasureDynamic(customer, dynamicPoints);
			PointOfMeasureLoader.setPointOfMeasureDynamicCalcConstant(customer, dynamicPointCalcConstants);
			PointOfMeasureLoader.setPointOfMeasureDynParam(customer, dynParams);
			PointOfMeasureLoader.setAlarmDefAbsoluteDynParams(customer, absoluteDynAlarms);
			PointOfMeasureLoader.setAlarmDefSafeDynParams(customer, safeDynAlarms);
			PointOfMeasureLoader.setAlarmDefRelativeDynParams(customer, relativeDynAlarms);
			PointOfMeasureLoader.setPointOfMeasureDynFreqSet(customer, dynFreqSets);
			PointOfMeasureLoader.setPointOfMeasureDynFreqSetDet(customer, dynFreqSetDets);

			InspectionRouteSurveyLoader.setInspectionRouteSurvey(customer, surveys);
			InspectionRouteSurveyLoader.setInspectionRouteSurveyAssetReadable(customer, surveyAssetReadables);
			// Handed over after the surveys its keys refer to.
			InspectionRouteSurveyLoader.setInspectionRouteSurvey2Readings(customer, survey2Readings);
			// Set before the readings load, so isLoaded can be true while isReadingsLoaded is
			// still false.
			loaded = true;

			// One ReadingLoader per asset readable; all of them have finished before the rights load.
			ExecutorService readingPool = Executors.newFixedThreadPool(LOAD_READING_THREADS);
			// Walks the readable map just filled by AssetReadableLoader, so each readable gets
			// exactly one task.
			for (AssetReadable ar : cdc.getAssetReadableMap().values())
				readingPool.execute(new ReadingLoader(ar, customer, LOAD_READING_EXCESS_THREADS));
			// shutdown accepts no new tasks but lets the queued ones run. An exception inside a
			// ReadingLoader stays in its pool thread and does not fail doLoad.
			readingPool.shutdown();
			// With Long.MAX_VALUE this blocks until every task has finished. If this thread is
			// interrupted, the call throws, and the catch returns -1 with readingsLoaded still
			// false.
			readingPool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			readingsLoaded = true;

			// User rights load only after all readings are in.
			new UserManagementManager().loadAllUserRights(customer);

			// The same time is returned and kept for getLastLoad.
			lastLoad = System.currentTimeMillis();
			return lastLoad;
		} catch (Exception e) {
			// Only the -1 tells the caller the load failed; the log line names the customer.
			logger.error("Error loading customer " + customer.getId() + "\n" + StackTraceUtil.getStackTrace(e));
			return -1;
		}
	}

	/** Reads every row of a table on the given connection, in table order. */
	private <T> List<T> loadList(Connection conn, String table, RowMapper<T> mapper) throws SQLException {
		// table is joined into the SQL text, and every caller passes a literal table name.
		List<T> list = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table);
				ResultSet rs = ps.executeQuery()) {
			while (rs.next())
				list.add(mapper.map(rs));
		}
		return list;
	}

	/** Runs a SELECT on the given connection and maps every row under the key read by key. */
	private <K, T> Map<K, T> loadMap(Connection conn, String sql, RowMapper<K> key, RowMapper<T> mapper)
			throws SQLException {
		// A HashMap, so iteration order is not table order, and a later row with the same key
		// replaces an earlier one.
		Map<K, T> map = new HashMap<>();
		try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			// The key and the value are read from the same current row, key first.
			while (rs.next())
				map.put(key.map(rs), mapper.map(rs));
		}
		return map;
	}

	/** Reads every row of a table on the given connection, keyed by its id column. */
	private <T> Map<Integer, T> loadMapById(Connection conn, String table, RowMapper<T> mapper) throws SQLException {
		// Every table read through here must have an integer id column.
		return loadMap(conn, "SELECT * FROM " + table, rs -> rs.getInt("id"), mapper);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isReadingsLoaded() {
		return readingsLoaded;
	}

	public long getLastLoad() {
		return lastLoad;
	}

	/** Forgets the last load time (the customer was disabled and its maps emptied). */
	public void initLastLoad() {
		// Resets only lastLoad; loaded and readingsLoaded keep their values.
		lastLoad = 0;
	}

	/**
	 * Fills the user's seven node -> workspace id maps from the user2*workspace tables and puts
	 * his workspaces, each with its widget ids, and their widgets into the container.
	 */
	public void loadUserWorkSpacesByUserId(AppUser appUser) {
		// The workspace tables are keyed by the customer database's user id, taken here from
		// getCustomerUserId.
		int userId = appUser.getCustomerUserId();
		appUser.setPlant2Workspace(loadNode2Workspace("user2plantworkspace", "plant", userId));
		appUser.setLocation2Workspace(loadNode2Workspace("user2locationworkspace", "location", userId));
		appUser.setAssetReadable2Workspace(
				loadNode2Workspace("user2assetreadableworkspace", "assetreadable", userId));
		appUser.setPointOfMeasure2Workspace(
				loadNode2Workspace("user2pointofmeasureworkspace", "pointofmeasure", userId));
		appUser.setDynamicPointOfMeasure2Workspace(
				loadNode2Workspace("user2pointofmeasuredynamicworkspace", "pointofmeasuredynamic", userId));
		appUser.setDynamicPointOfMeasureParameter2Workspace(
				loadNode2Workspace("user2pointofmeasuredynparamworkspace", "pointofmeasuredynparam", userId));
		appUser.setStaticPointOfMeasure2Workspace(
				loadNode2Workspace("user2pointofmeasurestaticworkspace", "pointofmeasurestatic", userId));

		// Eight copies of the user id: one for the workspace's own user column and one for each of
		// the seven link tables in LOAD_USER_WORKSPACE_IDS.
		Object[] params = new Object[8];
		Arrays.fill(params, userId);
		Map<Integer, UserWorkspace> workspaces = new HashMap<>();
		// The mapper fills workspaces as a side effect, and the list query returns is ignored.
		// UNION drops duplicate ids, and a workspace met twice would just overwrite its own entry.
		query(LOAD_USER_WORKSPACES, rs -> workspaces.put(rs.getInt("id"), userWorkspace(rs)), params);
		Map<Integer, UserWorkspaceWidget> widgets = new HashMap<>();
		// Uses the same eight parameters and the same workspace filter as LOAD_USER_WORKSPACES, so
		// every widget's workspace is already in the workspaces map when the loop below looks it
		// up.
		query("SELECT * FROM userworkspacewidget WHERE userworkspace IN (SELECT id FROM userworkspace WHERE user = ?"
				+ " OR id IN (" + LOAD_USER_WORKSPACE_IDS + "))",
				rs -> widgets.put(rs.getInt("id"), userWorkspaceWidget(rs)), params);
		// Each workspace learns its widget ids before either map goes to the container.
		for (UserWorkspaceWidget widget : widgets.values())
			workspaces.get(widget.getUserWorkspace()).addUserWorkspaceWidgetId(widget.getId());
		// The workspaces go to the container before the widgets that refer to them.
		UserWorkspaceLoader.addUserWorkspaces(customer, workspaces);
		UserWorkspaceLoader.addUserWorkspaceWidgets(customer, widgets);
	}

	/** Node id -> workspace ids of one user2*workspace table (table and column are constants). */
	private ConcurrentMap<Integer, List<Integer>> loadNode2Workspace(String table, String nodeColumn, int userId) {
		// A node can be linked to several workspaces, so each value is a list in row order. The
		// map is concurrent, as the AppUser setters receive it.
		ConcurrentMap<Integer, List<Integer>> node2Workspace = new ConcurrentHashMap<>();
		// Columns are read by position: 1 is the node column and 2 the workspace id, matching the
		// order of the SELECT. table and nodeColumn are joined into the text, and the callers pass
		// literals.
		query("SELECT " + nodeColumn + ", userworkspace FROM " + table + " WHERE user = ?",
				rs -> node2Workspace.computeIfAbsent(rs.getInt(1), k -> new ArrayList<>()).add(rs.getInt(2)), userId);
		return node2Workspace;
	}

	// ---------------------------------------------------------------- catalogue

	public PeriodicityType insertPeriodicityType(String name, int technique) {
		// insert returns the generated id and byId reads the row back through the periodicityType
		// mapper; a failed insert gives null.
		return byId("periodicitytype", insert("INSERT INTO periodicitytype(name, technique) VALUES(?,?)", name, technique),
				this::periodicityType);
	}

	public boolean updatePeriodicityType(int id, String name, int technique) {
		// Parameters follow the placeholders: name, then technique, then the id for WHERE.
		return update("UPDATE periodicitytype SET name = ?, technique = ? WHERE id = ?", name, technique, id);
	}

	public boolean removePeriodicityType(int id) {
		// Returns false both when no row had the id and when the DELETE raised an error; only the
		// log tells the two apart.
		return update("DELETE FROM periodicitytype WHERE id = ?", id);
	}

	public boolean updateMagnitude(int id, String name) {
		// Magnitudes and techniques can only be renamed here; this class has no insert or remove
		// for them.
		return update("UPDATE magnitude SET name = ? WHERE id = ?", name, id);
	}

	public boolean updateTechnique(int id, String name) {
		return update("UPDATE technique SET name = ? WHERE id = ?", name, id);
	}

	public TypeFrequency insertTypeFrequency(String name) {
		// Reads the new row back, so the caller gets the stored name and the generated id.
		return byId("typefrequency", insert("INSERT INTO typefrequency(name) VALUES(?)", name), this::typeFrequency);
	}

	public boolean updateTypeFrequency(int id, String name) {
		return update("UPDATE typefrequency SET name = ? WHERE id = ?", name, id);
	}

	public boolean removeTypeFrequency(int id) {
		return update("DELETE FROM typefrequency WHERE id = ?", id);
	}

	public TypeCalcConstant insertTypeCalcConstant(String name, String tagId) {
		// A null tagId is written as NULL.
		return byId("typecalcconstant", insert("INSERT INTO typecalcconstant(name, tagid) VALUES(?,?)", name, tagId),
				this::typeCalcConstant);
	}

	public boolean updateTypeCalcConstant(int id, String name, String tagId) {
		return update("UPDATE typecalcconstant SET name = ?, tagid = ? WHERE id = ?", name, tagId, id);
	}

	public boolean removeTypeCalcConstant(int id) {
		return update("DELETE FROM typecalcconstant WHERE id = ?", id);
	}

	/**
	 * The name rule of AssetCategory, AssetClass and AssetType (setName refuses a null or empty
	 * name), checked before their row is written: the load builds one from every row, and a row
	 * it refuses would fail every later load of the customer.
	 */
	private static boolean hasName(String name) {
		return name != null && !name.isEmpty();
	}

	/** Same columns as AssetCategoryRepo. */
	public AssetCategory insertAssetCategory(String name) {
		// When the name fails hasName, -1 goes to byId, which returns null without opening a
		// connection.
		return byId("assetcategory", hasName(name) ? insert("INSERT INTO assetcategory(name) VALUES(?)", name) : -1,
				this::assetCategory);
	}

	public boolean updateAssetCategory(int id, String name) {
		// && short-circuits, so an empty name returns false before any connection is opened.
		return hasName(name) && update("UPDATE assetcategory SET name = ? WHERE id = ?", name, id);
	}

	public boolean removeAssetCategory(int id) {
		return update("DELETE FROM assetcategory WHERE id = ?", id);
	}

	/** Same columns as AssetClassRepo; note the code comes before the category id here. */
	public AssetClass insertAssetClass(String name, String code, int categoryId) {
		// The values are passed in column order (name, category id, code), which differs from the
		// method's argument order.
		return byId("assetclass", hasName(name)
				? insert("INSERT INTO assetclass(name, assetcategory, assetclasscode) VALUES(?,?,?)", name, categoryId, code)
				: -1, this::assetClass);
	}

	public boolean updateAssetClass(int id, String name, String code, int categoryId) {
		return hasName(name) && update("UPDATE assetclass SET name = ?, assetcategory = ?, assetclasscode = ? WHERE id = ?",
				name, categoryId, code, id);
	}

	public boolean removeAssetClass(int id) {
		return update("DELETE FROM assetclass WHERE id = ?", id);
	}

	/**
	 * Inserts a row of one of the assetclass<kind>attr tables (same columns for every kind) and
	 * returns its id, or -1.
	 */
	private int insertCatalogueClassAttr(String table, int assetClassId, String name, boolean mandatory, int sortOrder) {
		// table is joined into the SQL text; only the literal assetclass attribute table names of
		// the callers reach it.
		return insert("INSERT INTO " + table + "(assetclass, name, mandatory, sortorder) VALUES(?,?,?,?)", assetClassId,
				name, mandatory, sortOrder);
	}

	/** Updates a row of one of the assetclass<kind>attr tables. */
	private boolean updateCatalogueClassAttr(String table, int id, int assetClassId, String name, boolean mandatory,
			int sortOrder) {
		// Has the four columns of the insert plus the id. Every attribute kind except periodicity
		// shares this layout.
		return update("UPDATE " + table + " SET assetclass = ?, name = ?, mandatory = ?, sortorder = ? WHERE id = ?",
				assetClassId, name, mandatory, sortOrder, id);
	}

	public AssetClassIntAttr insertAssetClassIntAttr(int assetClassId, String name, boolean mandatory, int sortOrder) {
		// Each kind reads its row back through its own mapper, so the result has the right
		// attribute subclass.
		return byId("assetclassintattr", insertCatalogueClassAttr("assetclassintattr", assetClassId, name, mandatory,
				sortOrder), this::assetClassIntAttr);
	}

	public boolean updateAssetClassIntAttr(int id, int assetClassId, String name, boolean mandatory, int sortOrder) {
		return updateCatalogueClassAttr("assetclassintattr", id, assetClassId, name, mandatory, sortOrder);
	}

	public boolean removeAssetClassIntAttr(int id) {
		return update("DELETE FROM assetclassintattr WHERE id = ?", id);
	}

	public AssetClassDoubleAttr insertAssetClassDoubleAttr(int assetClassId, String name, boolean mandatory,
			int sortOrder) {
		return byId("assetclassdoubleattr", insertCatalogueClassAttr("assetclassdoubleattr", assetClassId, name,
				mandatory, sortOrder), this::assetClassDoubleAttr);
	}

	public boolean updateAssetClassDoubleAttr(int id, int assetClassId, String name, boolean mandatory, int sortOrder) {
		return updateCatalogueClassAttr("assetclassdoubleattr", id, assetClassId, name, mandatory, sortOrder);
	}

	public boolean removeAssetClassDoubleAttr(int id) {
		return update("DELETE FROM assetclassdoubleattr WHERE id = ?", id);
	}

	public AssetClassBearingAttr insertAssetClassBearingAttr(int assetClassId, String name, boolean mandatory,
			int sortOrder) {
		return byId("assetclassbearingattr", insertCatalogueClassAttr("assetclassbearingattr", assetClassId, name,
				mandatory, sortOrder), this::assetClassBearingAttr);
	}

	public boolean updateAssetClassBearingAttr(int id, int assetClassId, String name, boolean mandatory,
			int sortOrder) {
		return updateCatalogueClassAttr("assetclassbearingattr", id, assetClassId, name, mandatory, sortOrder);
	}

	public boolean removeAssetClassBearingAttr(int id) {
		return update("DELETE FROM assetclassbearingattr WHERE id = ?", id);
	}

	public AssetClassFloatAttr insertAssetClassFloatAttr(int assetClassId, String name, boolean mandatory,
			int sortOrder) {
		return byId("assetclassfloatattr", insertCatalogueClassAttr("assetclassfloatattr", assetClassId, name,
				mandatory, sortOrder), this::assetClassFloatAttr);
	}

	public boolean updateAssetClassFloatAttr(int id, int assetClassId, String name, boolean mandatory, int sortOrder) {
		return updateCatalogueClassAttr("assetclassfloatattr", id, assetClassId, name, mandatory, sortOrder);
	}

	public boolean removeAssetClassFloatAttr(int id) {
		return update("DELETE FROM assetclassfloatattr WHERE id = ?", id);
	}

	public AssetClassBooleanAttr insertAssetClassBooleanAttr(int assetClassId, String name, boolean mandatory,
			int sortOrder) {
		return byId("assetclassbooleanattr", insertCatalogueClassAttr("assetclassbooleanattr", assetClassId, name,
				mandatory, sortOrder), this::assetClassBooleanAttr);
	}

	public boolean updateAssetClassBooleanAttr(int id, int assetClassId, String name, boolean mandatory,
			int sortOrder) {
		return updateCatalogueClassAttr("assetclassbooleanattr", id, assetClassId, name, mandatory, sortOrder);
	}

	public boolean removeAssetClassBooleanAttr(int id) {
		return update("DELETE FROM assetclassbooleanattr WHERE id = ?", id);
	}

	public AssetClassTextAttr insertAssetClassTextAttr(int assetClassId, String name, boolean mandatory,
			int sortOrder) {
		return byId("assetclasstextattr", insertCatalogueClassAttr("assetclasstextattr", assetClassId, name,
				mandatory, sortOrder), this::assetClassTextAttr);
	}

	public boolean updateAssetClassTextAttr(int id, int assetClassId, String name, boolean mandatory, int sortOrder) {
		return updateCatalogueClassAttr("assetclasstextattr", id, assetClassId, name, mandatory, sortOrder);
	}

	public boolean removeAssetClassTextAttr(int id) {
		return update("DELETE FROM assetclasstextattr WHERE id = ?", id);
	}

	public AssetClassOpcAttr insertAssetClassOpcAttr(int assetClassId, String name, boolean mandatory, int sortOrder) {
		return byId("assetclassopcattr", insertCatalogueClassAttr("assetclassopcattr", assetClassId, name, mandatory,
				sortOrder), this::assetClassOpcAttr);
	}

	public boolean updateAssetClassOpcAttr(int id, int assetClassId, String name, boolean mandatory, int sortOrder) {
		return updateCatalogueClassAttr("assetclassopcattr", id, assetClassId, name, mandatory, sortOrder);
	}

	public boolean removeAssetClassOpcAttr(int id) {
		return update("DELETE FROM assetclassopcattr WHERE id = ?", id);
	}

	public AssetClassOpcAttrDet insertAssetClassOpcAttrDet(int assetClassOpcAttrId, String opcText) {
		// Adds one opctext row under the given OPC class attribute and reads it back.
		return byId("assetclassopcattrdet", insert("INSERT INTO assetclassopcattrdet(assetclassopcattr, opctext) VALUES(?,?)",
				assetClassOpcAttrId, opcText), this::assetClassOpcAttrDet);
	}

	public boolean updateAssetClassOpcAttrDet(int id, int assetClassOpcAttrId, String opcText) {
		// Can also move the entry to another OPC class attribute.
		return update("UPDATE assetclassopcattrdet SET assetclassopcattr = ?, opctext = ? WHERE id = ?",
				assetClassOpcAttrId, opcText, id);
	}

	public boolean removeAssetClassOpcAttrDet(int id) {
		return update("DELETE FROM assetclassopcattrdet WHERE id = ?", id);
	}

	public AssetClassPeriodicityAttr insertAssetClassPeriodicityAttr(int assetClassId, int periodicityTypeId,
			String name, boolean mandatory, int sortOrder) {
		// Periodicity attributes have an extra periodicitytype column, so they cannot use
		// insertCatalogueClassAttr.
		return byId("assetclassperiodicityattr", insert(
				"INSERT INTO assetclassperiodicityattr(assetclass, periodicitytype, name, mandatory, sortorder) VALUES(?,?,?,?,?)",
				assetClassId, periodicityTypeId, name, mandatory, sortOrder), this::assetClassPeriodicityAttr);
	}

	public boolean updateAssetClassPeriodicityAttr(int id, int assetClassId, int periodicityTypeId, String name,
			boolean mandatory, int sortOrder) {
		return update("UPDATE assetclassperiodicityattr SET assetclass = ?, periodicitytype = ?, name = ?, mandatory = ?,"
				+ " sortorder = ? WHERE id = ?", assetClassId, periodicityTypeId, name, mandatory, sortOrder, id);
	}

	public boolean removeAssetClassPeriodicityAttr(int id) {
		return update("DELETE FROM assetclassperiodicityattr WHERE id = ?", id);
	}

	public AssetType insertAssetType(String name, int assetClassId) {
		// Applies the same name rule as categories and classes; a refused name gives null without
		// touching the database.
		return byId("assettype", hasName(name) ? insert("INSERT INTO assettype(name, assetclass) VALUES(?,?)", name,
				assetClassId) : -1, this::assetType);
	}

	public boolean updateAssetType(int id, String name, int assetClassId) {
		return hasName(name) && update("UPDATE assettype SET name = ?, assetclass = ? WHERE id = ?", name, assetClassId, id);
	}

	public boolean removeAssetType(int id) {
		return update("DELETE FROM assettype WHERE id = ?", id);
	}

	public AssetManufacturer insertAssetManufacturer(String name, String address, String country) {
		// A null address or country is written as NULL.
		return byId("assetmanufacturer", insert("INSERT INTO assetmanufacturer(name, address, country) VALUES(?,?,?)",
				name, address, country), this::assetManufacturer);
	}

	public boolean updateAssetManufacturer(int id, String name, String address, String country) {
		return update("UPDATE assetmanufacturer SET name = ?, address = ?, country = ? WHERE id = ?", name, address,
				country, id);
	}

	public boolean removeAssetManufacturer(int id) {
		return update("DELETE FROM assetmanufacturer WHERE id = ?", id);
	}

	public AssetModel insertAssetModel(String name, String description, int manufacturerId, long marketDate) {
		// marketDate is autoboxed to Long and written as a DATETIME by setParams, so 0 stores the
		// epoch start, not NULL.
		return byId("assetmodel", insert(
				"INSERT INTO assetmodel(name, description, assetmanufacturer, marketdate) VALUES(?,?,?,?)", name,
				description, manufacturerId, marketDate), this::assetModel);
	}

	public boolean updateAssetModel(int id, String name, String description, int manufacturerId, long marketDate) {
		// Applies the same Timestamp conversion to marketDate as the insert.
		return update("UPDATE assetmodel SET name = ?, description = ?, assetmanufacturer = ?, marketdate = ? WHERE id = ?",
				name, description, manufacturerId, marketDate, id);
	}

	public boolean removeAssetModel(int id) {
		return update("DELETE FROM assetmodel WHERE id = ?", id);
	}

	public AssetDataReaderType insertAssetDataReaderType(String name, String description) {
		// A null description is written as NULL.
		return byId("assetdatareadertype", insert("INSERT INTO assetdatareadertype(name, description) VALUES(?,?)", name,
				description), this::assetDataReaderType);
	}

	public boolean updateAssetDataReaderType(int id, String name, String description) {
		return update("UPDATE assetdatareadertype SET name = ?, description = ? WHERE id = ?", name, description, id);
	}

	public boolean removeAssetDataReaderType(int id) {
		return update("DELETE FROM assetdatareadertype WHERE id = ?", id);
	}

	// ---------------------------------------------------------------- sensors and sensor models

	public AssetSensor insertAssetSensor(int assetDataReaderTypeId, String name, String description,
			int assetSensorModelId) {
		// The values are passed in column order, which here matches the argument order.
		return byId("assetsensor",
				insert("INSERT INTO assetsensor(assetdatareadertype, name, description, assetsensormodel)"
						+ " VALUES(?,?,?,?)",
						assetDataReaderTypeId, name, description, assetSensorModelId),
				this::assetSensor);
	}

	public boolean updateAssetSensor(int id, int assetDataReaderTypeId, String name, String description,
			int assetSensorModelId) {
		// Can also move the sensor to another data reader type or sensor model.
		return update("UPDATE assetsensor SET assetdatareadertype = ?, name = ?, description = ?, "
				+ "assetsensormodel = ? WHERE id = ?",
				assetDataReaderTypeId, name, description, assetSensorModelId, id);
	}

	public boolean removeAssetSensor(int id) {
		return update("DELETE FROM assetsensor WHERE id = ?", id);
	}

	public AssetSensorModel insertAssetSensorModel(String name, String description, int techniqueId, int hardId) {
		// hardId is written as a plain integer column.
		return byId("assetsensormodel",
				insert("INSERT INTO assetsensormodel(name, description, technique, hardid) VALUES(?,?,?,?)", name,
						description, techniqueId, hardId),
				this::assetSensorModel);
	}

	public boolean updateAssetSensorModel(int id, String name, String description, int techniqueId, int hardId) {
		return update("UPDATE assetsensormodel SET name = ?, description = ?, technique = ?, hardid = ? WHERE id = ?",
				name, description, techniqueId, hardId, id);
	}

	public boolean removeAssetSensorModel(int id) {
		return update("DELETE FROM assetsensormodel WHERE id = ?", id);
	}

	public AssetSensorModelStaticCapability insertAssetSensorModelStaticCapability(String name, String description,
			int magnitudeId, int unitId, int assetSensorModelId, int sortOrder) {
		// The capability's model is set only on insert. The update below has no assetsensormodel
		// column, so a capability stays with its model.
		return byId("assetsensormodelstaticcapability",
				insert("INSERT INTO assetsensormodelstaticcapability(name, description, magnitude, unit, "
						+ "assetsensormodel, sortorder) VALUES(?,?,?,?,?,?)",
						name, description, magnitudeId, unitId, assetSensorModelId, sortOrder),
				this::assetSensorModelStaticCapability);
	}

	public boolean updateAssetSensorModelStaticCapability(int id, String name, String description, int magnitudeId,
			int unitId, int sortOrder) {
		// The id comes last for WHERE; the model id cannot change here.
		return update("UPDATE assetsensormodelstaticcapability SET name = ?, description = ?, magnitude = ?, "
				+ "unit = ?, sortorder = ? WHERE id = ?",
				name, description, magnitudeId, unitId, sortOrder, id);
	}

	public boolean removeAssetSensorStaticCapability(int id) {
		return update("DELETE FROM assetsensormodelstaticcapability WHERE id = ?", id);
	}

	public AssetSensorModelDynamicCapability insertAssetSensorModelDynamicCapability(String name, String description,
			int assetSensorModelId, int sortOrder, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude,
			int spUnit, int spTypeDetection) {
		// The column list puts the model first, so the values follow that order rather than the
		// method signature.
		return byId("assetsensormodeldynamiccapability",
				insert("INSERT INTO assetsensormodeldynamiccapability(assetsensormodel, name, description, "
						+ "sortorder, wfmagnitude, wfunit, wftypedetection, spmagnitude, spunit, sptypedetection)"
						+ " VALUES(?,?,?,?,?,?,?,?,?,?)",
						assetSensorModelId, name, description, sortOrder, wfMagnitude, wfUnit, wfTypeDetection,
						spMagnitude, spUnit, spTypeDetection),
				this::assetSensorModelDynamicCapability);
	}

	public boolean updateAssetSensorModelDynamicCapability(int id, String name, String description, int sortOrder,
			int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude, int spUnit, int spTypeDetection) {
		// The model cannot change here either; the nine other columns are all written.
		return update("UPDATE assetsensormodeldynamiccapability SET name = ?, description = ?, sortorder = ?, "
				+ "wfmagnitude = ?, wfunit = ?, wftypedetection = ?, spmagnitude = ?, spunit = ?, "
				+ "sptypedetection = ? WHERE id = ?",
				name, description, sortOrder, wfMagnitude, wfUnit, wfTypeDetection, spMagnitude, spUnit,
				spTypeDetection, id);
	}

	public boolean removeAssetSensorDynamicCapability(int id) {
		return update("DELETE FROM assetsensormodeldynamiccapability WHERE id = ?", id);
	}

	public AssetSensorModelDynParam insertAssetSensorModelDynParam(String name, String description, int magnitudeId,
			int unitId, int typeDetection, int dynCapabilityId, int sortOrder) {
		// The owning dynamic capability is set only at insert; the update below does not touch it.
		return byId("assetsensormodeldynparam",
				insert("INSERT INTO assetsensormodeldynparam(name, description, magnitude, unit, typedetection, "
						+ "assetsensormodeldynamiccapability, sortorder) VALUES(?,?,?,?,?,?,?)",
						name, description, magnitudeId, unitId, typeDetection, dynCapabilityId, sortOrder),
				this::assetSensorModelDynParam);
	}

	public boolean updateAssetSensorModelDynParam(int id, String name, String description, int magnitudeId,
			int unitId, int typeDetection, int sortOrder) {
		// The owning capability stays as stored.
		return update("UPDATE assetsensormodeldynparam SET name = ?, description = ?, magnitude = ?, unit = ?, "
				+ "typedetection = ?, sortorder = ? WHERE id = ?",
				name, description, magnitudeId, unitId, typeDetection, sortOrder, id);
	}

	public boolean removeAssetSensorDynParam(int id) {
		return update("DELETE FROM assetsensormodeldynparam WHERE id = ?", id);
	}

	public AssetSensorModelStaticCalcConstant insertSensorModelStaticCalcConstant(int staticCapabilityId, String name,
			int typeCalcConstant, float value, String valueText) {
		// value goes in as a Float through setObject, and a null valueText is written as NULL.
		return byId("assetsensormodelstaticcalcconstant",
				insert("INSERT INTO assetsensormodelstaticcalcconstant(assetsensormodelstaticcapability, name, "
						+ "typecalcconstant, value, valuetext) VALUES(?,?,?,?,?)",
						staticCapabilityId, name, typeCalcConstant, value, valueText),
				this::assetSensorModelStaticCalcConstant);
	}

	public boolean updateSensorModelStaticCalcConstant(int id, int staticCapabilityId, String name,
			int typeCalcConstant, float value, String valueText) {
		// Unlike the capability updates, this one can move the constant to another capability.
		return update("UPDATE assetsensormodelstaticcalcconstant SET assetsensormodelstaticcapability = ?, "
				+ "name = ?, typecalcconstant = ?, value = ?, valuetext = ? WHERE id = ?",
				staticCapabilityId, name, typeCalcConstant, value, valueText, id);
	}

	public boolean removeSensorModelStaticCalcConstant(int id) {
		return update("DELETE FROM assetsensormodelstaticcalcconstant WHERE id = ?", id);
	}

	public AssetSensorModelDynamicCalcConstant insertSensorModelDynCalcConstant(int dynCapabilityId, String name,
			int typeCalcConstant, float value, String valueText) {
		// Has the same column layout as the static constant, but belongs to a dynamic capability.
		return byId("assetsensormodeldynamiccalcconstant",
				insert("INSERT INTO assetsensormodeldynamiccalcconstant(assetsensormodeldynamiccapability, "
						+ "name, typecalcconstant, value, valuetext) VALUES(?,?,?,?,?)",
						dynCapabilityId, name, typeCalcConstant, value, valueText),
				this::assetSensorModelDynamicCalcConstant);
	}

	public boolean updateSensorModelDynCalcConstant(int id, int dynCapabilityId, String name, int typeCalcConstant,
			float value, String valueText) {
		// Can also move the constant to another dynamic capability.
		return update("UPDATE assetsensormodeldynamiccalcconstant SET assetsensormodeldynamiccapability = ?, "
				+ "name = ?, typecalcconstant = ?, value = ?, valuetext = ? WHERE id = ?",
				dynCapabilityId, name, typeCalcConstant, value, valueText, id);
	}

	public boolean removeSensorModelDynCalcConstant(int id) {
		return update("DELETE FROM assetsensormodeldynamiccalcconstant WHERE id = ?", id);
	}

	// ---------------------------------------------------------------- assets

	private static final String INSERT_ASSET_ROW = "INSERT INTO asset(name, description, purchasedate, "
			+ "productiondate, purchaseprice, serialnumber, purchasepricecurrency, parent, assettype, assetmodel, "
			+ "sortorder, assetitemtype, criticality, infometadata) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Inserts the asset row and then the readable or data reader row in one transaction. The item
	 * statement takes the new asset id as its first parameter. Returns the new readable or data
	 * reader id, or -1 (nothing written) when either insert fails.
	 */
	private int insertAssetAndItem(Object[] assetParams, String itemSql, Object... itemParams) {
		Connection conn = null;
		try {
			conn = getConnection();
			// With auto-commit off, the asset row is undone when the item insert fails.
			conn.setAutoCommit(false);
			int assetId;
			try (PreparedStatement ps = conn.prepareStatement(INSERT_ASSET_ROW, Statement.RETURN_GENERATED_KEYS)) {
				setParams(ps, assetParams);
				ps.executeUpdate();
				try (ResultSet rs = ps.getGeneratedKeys()) {
					// The result of rs.next() is not checked. When no key comes back, getInt
					// throws, and the catch rolls back and returns -1.
					rs.next();
					assetId = rs.getInt(1);
				}
			}
			// The new asset id is prepended to the item parameters. For example, itemParams {7}
			// become {assetId, 7}, filling assetdatareader(asset, assetdatareadertype).
			Object[] params = new Object[itemParams.length + 1];
			params[0] = assetId;
			System.arraycopy(itemParams, 0, params, 1, itemParams.length);
			int itemId;
			try (PreparedStatement ps = conn.prepareStatement(itemSql, Statement.RETURN_GENERATED_KEYS)) {
				setParams(ps, params);
				ps.executeUpdate();
				try (ResultSet rs = ps.getGeneratedKeys()) {
					rs.next();
					itemId = rs.getInt(1);
				}
			}
			// Commits only after both generated keys have been read.
			conn.commit();
			return itemId;
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				logger.error(StackTraceUtil.getStackTrace(e1));
			}
			return -1;
		} finally {
			close(conn);
		}
	}

	public AssetDataReader insertAssetDataReader(String name, String description, long purchaseDate,
			long productionDate, double purchasePrice, String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder, int assetDataReaderType, int criticality,
			String infoMetaData) {
		// purchaseDate and productionDate are autoboxed and become DATETIMEs. The asset row is
		// marked with the data reader item type id from Constants.AssetItemType.
		int id = insertAssetAndItem(new Object[] { name, description, purchaseDate, productionDate, purchasePrice,
				serialNumber, purchasePriceCurrency, parent, assetType, assetModel, sortOrder,
				Constants.AssetItemType.DATAREADER.getId(), criticality, infoMetaData },
				"INSERT INTO assetdatareader(asset, assetdatareadertype) VALUES(?,?)", assetDataReaderType);
		// Reads back by the data reader id that insertAssetAndItem returns, through the joined
		// SELECT, so the result carries both ids.
		return id < 0 ? null : queryOne(SELECT_ASSET_DATA_READER + " WHERE adr.id = ?", this::assetDataReader, id);
	}

	public AssetReadable insertAssetReadable(String name, String description, long purchaseDate,
			long productionDate, double purchasePrice, String serialNumber, String purchasePriceCurrency, int parent,
			int assetType, int assetModel, int sortOrder, int location, String tagId, int criticality,
			String infoMetaData, boolean active, Integer createdBy, Long createdDate) {
		// The asset row is marked with the readable item type id. createdBy and createdDate may be
		// null and are then written as NULL.
		int id = insertAssetAndItem(new Object[] { name, description, purchaseDate, productionDate, purchasePrice,
				serialNumber, purchasePriceCurrency, parent, assetType, assetModel, sortOrder,
				Constants.AssetItemType.READABLE.getId(), criticality, infoMetaData },
				"INSERT INTO assetreadable(asset, location, tagid, active, createdby, createddate) VALUES(?,?,?,?,?,?)",
				location, tagId, active, createdBy, createdDate);
		// Reads back by the readable id through the joined SELECT.
		return id < 0 ? null : queryOne(SELECT_ASSET_READABLE + " WHERE ar.id = ?", this::assetReadable, id);
	}

	/** Updates the asset row and its data reader row in one statement. */
	public boolean updateAssetDataReader(int assetId, int assetDataReaderId, String name, String description,
			long purchaseDate, long productionDate, double purchasePrice, String serialNumber,
			String purchasePriceCurrency, int parent, int assetType, int assetModel, int sortOrder,
			int assetDataReaderType, int criticality, String infoMetaData) {
		// One multi-table UPDATE changes both rows. It matches only when the given data reader row
		// belongs to the given asset; otherwise nothing changes and false comes back.
		return update("UPDATE asset a JOIN assetdatareader adr ON adr.asset = a.id SET a.name = ?, "
				+ "a.description = ?, a.purchasedate = ?, a.productiondate = ?, a.purchaseprice = ?, "
				+ "a.serialnumber = ?, a.purchasepricecurrency = ?, a.parent = ?, a.assettype = ?, a.assetmodel = ?, "
				+ "a.sortorder = ?, a.criticality = ?, a.infometadata = ?, adr.assetdatareadertype = ? "
				+ "WHERE a.id = ? AND adr.id = ?",
				name, description, purchaseDate, productionDate, purchasePrice, serialNumber, purchasePriceCurrency,
				parent, assetType, assetModel, sortOrder, criticality, infoMetaData, assetDataReaderType, assetId,
				assetDataReaderId);
	}

	/** Updates the asset row and its readable row in one statement. */
	public boolean updateAssetReadable(int assetId, int assetReadableId, String name, String description,
			long purchaseDate, long productionDate, double purchasePrice, String serialNumber,
			String purchasePriceCurrency, int parent, int assetType, int assetModel, int sortOrder, int location,
			String tagId, int criticality, String infoMetaData, boolean active, Integer updatedBy,
			Long updatedDate) {
		// Applies the same pairing check. Only the update audit columns are written, and the
		// creation audit columns keep their stored values.
		return update("UPDATE asset a JOIN assetreadable ar ON ar.asset = a.id SET a.name = ?, "
				+ "a.description = ?, a.purchasedate = ?, a.productiondate = ?, a.purchaseprice = ?, "
				+ "a.serialnumber = ?, a.purchasepricecurrency = ?, a.parent = ?, a.assettype = ?, a.assetmodel = ?, "
				+ "a.sortorder = ?, a.criticality = ?, a.infometadata = ?, ar.location = ?, ar.tagid = ?, "
				+ "ar.active = ?, ar.updatedby = ?, ar.updateddate = ? WHERE a.id = ? AND ar.id = ?",
				name, description, purchaseDate, productionDate, purchasePrice, serialNumber, purchasePriceCurrency,
				parent, assetType, assetModel, sortOrder, criticality, infoMetaData, location, tagId, active,
				updatedBy, updatedDate, assetId, assetReadableId);
	}

	/** Deletes the asset row and its data reader row. */
	public boolean removeAssetDataReader(int assetId, int assetDataReaderId) {
		// One multi-table DELETE removes both rows, and only when they belong together.
		return update("DELETE a, adr FROM asset a JOIN assetdatareader adr ON adr.asset = a.id "
				+ "WHERE a.id = ? AND adr.id = ?", assetId, assetDataReaderId);
	}

	/**
	 * Runs the caller's statements (links, components, points, workspaces), then deletes the asset
	 * row and its readable row, all in one transaction.
	 */
	public boolean removeAssetReadable(int assetId, int assetReadableId, List<String> auxSQL) {
		return update(auxSQL, "DELETE a, ar FROM asset a JOIN assetreadable ar ON ar.asset = a.id "
				+ "WHERE a.id = ? AND ar.id = ?", assetId, assetReadableId);
	}

	/** The next sort order among the readable assets of a location (1 for the first); 0 on failure. */
	public int calcNewSortOrderForAssetInLocation(int location) {
		// COALESCE turns the MAX of no rows into 0. For example, existing sort orders 1, 2 and 5
		// give 6, and an empty location gives 1.
		Integer sortOrder = queryOne("SELECT COALESCE(MAX(a.sortorder), 0) + 1 FROM asset a "
				+ "JOIN assetreadable ar ON ar.asset = a.id WHERE ar.location = ?", rs -> rs.getInt(1), location);
		return sortOrder == null ? 0 : sortOrder;
	}

	/** The next sort order among the assets under a parent (0: top level); 0 on failure. */
	public int calcNewSortOrderForAsset(int parent) {
		// COALESCE(parent, 0) lets parent 0 match assets whose parent column is NULL as well as
		// those holding 0.
		Integer sortOrder = queryOne("SELECT COALESCE(MAX(sortorder), 0) + 1 FROM asset WHERE COALESCE(parent, 0) = ?",
				rs -> rs.getInt(1), parent);
		return sortOrder == null ? 0 : sortOrder;
	}

	public boolean updateAssetInfoMetaData(int assetId, String infometadata) {
		// Changes only the metadata text of the asset row; false when no asset has the id.
		return update("UPDATE asset SET infometadata = ? WHERE id = ?", infometadata, assetId);
	}

	public AssetEvent insertEventToAsset(int assetId, long date, String text) {
		// date is autoboxed to Long and stored as the event's DATETIME.
		return byId("assetevent", insert("INSERT INTO assetevent(asset, eventdatetime, text) VALUES(?,?,?)",
				assetId, date, text), this::assetEvent);
	}

	// ---------------------------------------------------------------- asset groups

	public AssetGroup insertAssetGroup(String name, int parentGroupId) {
		// parentGroupId is a primitive int, so this never writes a NULL parent.
		return byId("assetgroup", insert("INSERT INTO assetgroup(name, parentgroup) VALUES(?,?)", name,
				parentGroupId), this::assetGroup);
	}

	public boolean updateAssetGroup(int id, String name, int parentGroupId) {
		// Can move the group under another parent; no check against cycles happens here.
		return update("UPDATE assetgroup SET name = ?, parentgroup = ? WHERE id = ?", name, parentGroupId, id);
	}

	public boolean removeAssetGroup(int id) {
		return update("DELETE FROM assetgroup WHERE id = ?", id);
	}

	public Asset2AssetGroup insertAsset2AssetGroup(int assetGroupId, int assetId) {
		// The arguments come group first, but the columns take the asset first, so the values are
		// swapped to match.
		return byId("asset2assetgroup", insert("INSERT INTO asset2assetgroup(asset, assetgroup) VALUES(?,?)",
				assetId, assetGroupId), this::asset2AssetGroup);
	}

	public boolean removeAssetFromAssetGroup(int assetGroupId, int assetId) {
		// Deletes every link of that asset to that group; false when none existed.
		return update("DELETE FROM asset2assetgroup WHERE assetgroup = ? AND asset = ?", assetGroupId, assetId);
	}

	// ---------------------------------------------------------------- asset attribute values
	// name, sortorder and mandatory are copied from the class attribute.

	public AssetAttrValueInt insertAssetAttrValueInt(int assetId, AssetClassIntAttr attr, int val) {
		// The name, sort order and mandatory flag are copied from attr at insert time, so later
		// changes to the class attribute do not reach existing values through this class.
		return byId("assetattrvalueint", insert("INSERT INTO assetattrvalueint(asset, name, sortorder, mandatory, "
				+ "assetclassintattr, value) VALUES(?,?,?,?,?,?)", assetId, attr.getName(), attr.getSortOrder(),
				attr.isMandatory(), attr.getId(), val), this::assetAttrValueInt);
	}

	public boolean updateAssetAttrValueInt(int id, int val) {
		// Only the value changes; the copied name and flags stay as they were.
		return update("UPDATE assetattrvalueint SET value = ? WHERE id = ?", val, id);
	}

	public boolean removeAssetAttrValueInt(int id) {
		return update("DELETE FROM assetattrvalueint WHERE id = ?", id);
	}

	public AssetAttrValueDouble insertAssetAttrValueDouble(int assetId, AssetClassDoubleAttr attr, double val) {
		// Follows the same copy rule as the int value; the double goes through setObject.
		return byId("assetattrvaluedouble", insert("INSERT INTO assetattrvaluedouble(asset, name, sortorder, "
				+ "mandatory, assetclassdoubleattr, value) VALUES(?,?,?,?,?,?)", assetId, attr.getName(),
				attr.getSortOrder(), attr.isMandatory(), attr.getId(), val), this::assetAttrValueDouble);
	}

	public boolean updateAssetAttrValueDouble(int id, double val) {
		return update("UPDATE assetattrvaluedouble SET value = ? WHERE id = ?", val, id);
	}

	public boolean removeAssetAttrValueDouble(int id) {
		return update("DELETE FROM assetattrvaluedouble WHERE id = ?", id);
	}

	public AssetAttrValueBearing insertAssetAttrValueBearing(int assetId, AssetClassBearingAttr attr, int bearingRef) {
		// The bearing kind stores a bearingref id instead of a value column.
		return byId("assetattrvaluebearing", insert("INSERT INTO assetattrvaluebearing(asset, name, sortorder, "
				+ "mandatory, assetclassbearingattr, bearingref) VALUES(?,?,?,?,?,?)", assetId, attr.getName(),
				attr.getSortOrder(), attr.isMandatory(), attr.getId(), bearingRef), this::assetAttrValueBearing);
	}

	public boolean updateAssetAttrValueBearing(int id, int bearingRef) {
		// Points the value at another bearing reference.
		return update("UPDATE assetattrvaluebearing SET bearingref = ? WHERE id = ?", bearingRef, id);
	}

	public boolean removeAssetAttrValueBearing(int id) {
		return update("DELETE FROM assetattrvaluebearing WHERE id = ?", id);
	}

	public AssetAttrValueFloat insertAssetAttrValueFloat(int assetId, AssetClassFloatAttr attr, float val) {
		// The float goes in as a Float through setObject.
		return byId("assetattrvaluefloat", insert("INSERT INTO assetattrvaluefloat(asset, name, sortorder, "
				+ "mandatory, assetclassfloatattr, value) VALUES(?,?,?,?,?,?)", assetId, attr.getName(),
				attr.getSortOrder(), attr.isMandatory(), attr.getId(), val), this::assetAttrValueFloat);
	}

	public boolean updateAssetAttrValueFloat(int id, float val) {
		return update("UPDATE assetattrvaluefloat SET value = ? WHERE id = ?", val, id);
	}

	public boolean removeAssetAttrValueFloat(int id) {
		return update("DELETE FROM assetattrvaluefloat WHERE id = ?", id);
	}

	public AssetAttrValueBoolean insertAssetAttrValueBoolean(int assetId, AssetClassBooleanAttr attr, boolean val) {
		// The boolean goes in as a Boolean through setObject.
		return byId("assetattrvalueboolean", insert("INSERT INTO assetattrvalueboolean(asset, name, sortorder, "
				+ "mandatory, assetclassbooleanattr, value) VALUES(?,?,?,?,?,?)", assetId, attr.getName(),
				attr.getSortOrder(), attr.isMandatory(), attr.getId(), val), this::assetAttrValueBoolean);
	}

	public boolean updateAssetAttrValueBoolean(int id, boolean val) {
		return update("UPDATE assetattrvalueboolean SET value = ? WHERE id = ?", val, id);
	}

	public boolean removeAssetAttrValueBoolean(int id) {
		return update("DELETE FROM assetattrvalueboolean WHERE id = ?", id);
	}

	public AssetAttrValueText insertAssetAttrValueText(int assetId, AssetClassTextAttr attr, String val) {
		// A null val is written as NULL.
		return byId("assetattrvaluetext", insert("INSERT INTO assetattrvaluetext(asset, name, sortorder, "
				+ "mandatory, assetclasstextattr, value) VALUES(?,?,?,?,?,?)", assetId, attr.getName(),
				attr.getSortOrder(), attr.isMandatory(), attr.getId(), val), this::assetAttrValueText);
	}

	public boolean updateAssetAttrValueText(int id, String val) {
		return update("UPDATE assetattrvaluetext SET value = ? WHERE id = ?", val, id);
	}

	public boolean removeAssetAttrValueText(int id) {
		return update("DELETE FROM assetattrvaluetext WHERE id = ?", id);
	}

	public AssetAttrValueOpc insertAssetAttrValueOpc(int assetId, AssetClassOpcAttr attr, int val) {
		// The OPC value is stored as an integer.
		return byId("assetattrvalueopc", insert("INSERT INTO assetattrvalueopc(asset, name, sortorder, "
				+ "mandatory, assetclassopcattr, value) VALUES(?,?,?,?,?,?)", assetId, attr.getName(),
				attr.getSortOrder(), attr.isMandatory(), attr.getId(), val), this::assetAttrValueOpc);
	}

	public boolean updateAssetAttrValueOpc(int id, int val) {
		return update("UPDATE assetattrvalueopc SET value = ? WHERE id = ?", val, id);
	}

	public boolean removeAssetAttrValueOpc(int id) {
		return update("DELETE FROM assetattrvalueopc WHERE id = ?", id);
	}

	public AssetAttrValuePeriodicity insertAssetAttrValuePeriodicity(int assetId, AssetClassPeriodicityAttr attr,
			int val) {
		// The periodicity value is stored as an integer, with the column order of the other kinds.
		return byId("assetattrvalueperiodicity", insert("INSERT INTO assetattrvalueperiodicity(asset, name, "
				+ "sortorder, mandatory, assetclassperiodicityattr, value) VALUES(?,?,?,?,?,?)", assetId,
				attr.getName(), attr.getSortOrder(), attr.isMandatory(), attr.getId(), val),
				this::assetAttrValuePeriodicity);
	}

	public boolean updateAssetAttrValuePeriodicity(int id, int val) {
		return update("UPDATE assetattrvalueperiodicity SET value = ? WHERE id = ?", val, id);
	}

	public boolean removeAssetAttrValuePeriodicity(int id) {
		return update("DELETE FROM assetattrvalueperiodicity WHERE id = ?", id);
	}

	// ---------------------------------------------------------------- points of measure

	public PointOfMeasure insertPointOfMeasure(String name, String description, int assetReadableId, int sortOrder,
			String tagId, int assetDataReaderType, int assetSensor, boolean active, int createdBy, long createdDate) {
		// createdBy and createdDate are primitives here, so both audit columns are always filled;
		// createdDate becomes a DATETIME.
		return byId("pointofmeasure", insert("INSERT INTO pointofmeasure(name, description, assetreadable, sortorder, "
				+ "tagid, assetdatareadertype, assetsensor, active, createdby, createddate) VALUES(?,?,?,?,?,?,?,?,?,?)",
				name, description, assetReadableId, sortOrder, tagId, assetDataReaderType, assetSensor, active, createdBy,
				createdDate), this::pointOfMeasure);
	}

	public boolean updatePointOfMeasure(int id, String name, String description, int sortOrder, String tagId,
			int assetDataReaderType, int assetSensor, boolean active, int updatedBy, long updatedDate) {
		// assetreadable is not in the SET list, so a point stays on its asset readable;
		// updatedDate becomes a DATETIME.
		return update("UPDATE pointofmeasure SET name = ?, description = ?, sortorder = ?, tagid = ?, "
				+ "assetdatareadertype = ?, assetsensor = ?, active = ?, updatedby = ?, updateddate = ? WHERE id = ?",
				name, description, sortOrder, tagId, assetDataReaderType, assetSensor, active, updatedBy, updatedDate, id);
	}

	/** auxSQL (canRemovePoM) removes the point's children; it runs with the DELETE in one transaction. */
	public boolean removePointOfMeasure(int id, List<String> auxSQL) {
		return update(auxSQL, "DELETE FROM pointofmeasure WHERE id = ?", id);
	}

	public boolean removePointOfMeasure2Workspace(Integer workspaceId) {
		// Deletes the point-of-measure links of every user to that workspace; false when none
		// existed.
		return update("DELETE FROM user2pointofmeasureworkspace WHERE userworkspace = ?", workspaceId);
	}

	public PointOfMeasureStatic insertPointOfMeasureStatic(String name, String description, int magnitude, int unit,
			String tagId, int pointOfMeasureId, int sortOrder, int technique, int assetSensorModel, boolean active,
			Integer createdBy, Long createdDate) {
		// Unlike insertPointOfMeasure, createdBy and createdDate are boxed and may be null, which
		// is written as NULL.
		return byId("pointofmeasurestatic", insert("INSERT INTO pointofmeasurestatic(name, description, magnitude, unit, "
				+ "tagid, pointofmeasure, sortorder, technique, assetsensormodel, active, createdby, createddate) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", name, description, magnitude, unit, tagId, pointOfMeasureId,
				sortOrder, technique, assetSensorModel, active, createdBy, createdDate), this::pointOfMeasureStatic);
	}

	public boolean updatePointOfMeasureStatic(int id, String name, String description, int magnitude, int unit,
			String tagId, int sortOrder, int technique, int assetSensorModel, boolean active, Integer updatedBy,
			Long updatedDate) {
		// The parent point of measure is not in the SET list and cannot change here.
		return update("UPDATE pointofmeasurestatic SET name = ?, description = ?, magnitude = ?, unit = ?, tagid = ?, "
				+ "sortorder = ?, technique = ?, assetsensormodel = ?, active = ?, updatedby = ?, updateddate = ? "
				+ "WHERE id = ?", name, description, magnitude, unit, tagId, sortOrder, technique, assetSensorModel,
				active, updatedBy, updatedDate, id);
	}

	/** auxSQL (canRemoveStaticPoint) removes constants, alarms and workspace links of the point. */
	public boolean removePointOfMeasureStatic(int id, List<String> auxSQL) {
		// When the point's row is already gone, the rollback also undoes the child deletes in
		// auxSQL.
		return update(auxSQL, "DELETE FROM pointofmeasurestatic WHERE id = ?", id);
	}

	public PointOfMeasureDynamic insertPointOfMeasureDynamic(String name, String description, int technique,
			int pointOfMeasureId, int sortOrder, int assetSensorModel, String tagId, int wfMagnitude, int wfUnit,
			int wfTypeDetection, int spMagnitude, int spUnit, int spTypeDetection, boolean active, Integer createdBy,
			Long createdDate) {
		// The sixteen values follow the column list; the parent point of measure is set only here.
		return byId("pointofmeasuredynamic", insert("INSERT INTO pointofmeasuredynamic(name, description, technique, "
				+ "pointofmeasure, sortorder, assetsensormodel, tagid, wfmagnitude, wfunit, wftypedetection, spmagnitude, "
				+ "spunit, sptypedetection, active, createdby, createddate) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				name, description, technique, pointOfMeasureId, sortOrder, assetSensorModel, tagId, wfMagnitude, wfUnit,
				wfTypeDetection, spMagnitude, spUnit, spTypeDetection, active, createdBy, createdDate),
				this::pointOfMeasureDynamic);
	}

	public boolean updatePointOfMeasureDynamic(int id, String name, String description, int technique, int sortOrder,
			int assetSensorModel, String tagId, int wfMagnitude, int wfUnit, int wfTypeDetection, int spMagnitude,
			int spUnit, int spTypeDetection, boolean active, Integer updatedBy, Long updatedDate) {
		// The parent point of measure is not in the SET list.
		return update("UPDATE pointofmeasuredynamic SET name = ?, description = ?, technique = ?, sortorder = ?, "
				+ "assetsensormodel = ?, tagid = ?, wfmagnitude = ?, wfunit = ?, wftypedetection = ?, spmagnitude = ?, "
				+ "spunit = ?, sptypedetection = ?, active = ?, updatedby = ?, updateddate = ? WHERE id = ?", name,
				description, technique, sortOrder, assetSensorModel, tagId, wfMagnitude, wfUnit, wfTypeDetection,
				spMagnitude, spUnit, spTypeDetection, active, updatedBy, updatedDate, id);
	}

	/** auxSQL (canRemoveDynamicPoint) removes the point's parameters and workspace links. */
	public boolean removePointOfMeasureDynamic(int id, List<String> auxSQL) {
		// The commit depends only on the dynamic point row itself being matched.
		return update(auxSQL, "DELETE FROM pointofmeasuredynamic WHERE id = ?", id);
	}

	public PointOfMeasureDynParam insertPointOfMeasureDynParam(String name, String description, int magnitude,
			int unit, String tagId, int typeDetection, int pointOfMeasureDynamicId, int sortOrder, boolean visible,
			boolean active, Integer createdBy, Long createdDate) {
		// visible and active are written as given; the owning dynamic point is set only here.
		return byId("pointofmeasuredynparam", insert("INSERT INTO pointofmeasuredynparam(name, description, magnitude, "
				+ "unit, tagid, typedetection, pointofmeasuredynamic, sortorder, visible, active, createdby, createddate) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", name, description, magnitude, unit, tagId, typeDetection,
				pointOfMeasureDynamicId, sortOrder, visible, active, createdBy, createdDate), this::pointOfMeasureDynParam);
	}

	public boolean updatePointOfMeasureDynParam(int id, String name, String description, int magnitude, int unit,
			String tagId, int typeDetection, int sortOrder, boolean visible, boolean active, int updatedBy,
			long updatedDate) {
		// updatedBy and updatedDate are primitives here, so the update audit columns are always
		// filled.
		return update("UPDATE pointofmeasuredynparam SET name = ?, description = ?, magnitude = ?, unit = ?, tagid = ?, "
				+ "typedetection = ?, sortorder = ?, visible = ?, active = ?, updatedby = ?, updateddate = ? WHERE id = ?",
				name, description, magnitude, unit, tagId, typeDetection, sortOrder, visible, active, updatedBy,
				updatedDate, id);
	}

	/**
	 * auxSQL (canRemoveDynParam) already ends with the parameter's own DELETE, so here the own
	 * DELETE runs first and the caller's statements after it, in one transaction; commits when the
	 * own DELETE matched the row.
	 */
	public boolean removePointOfMeasureDynParam(int id, List<String> auxSQL) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);
			int rows;
			// The row count is taken before auxSQL runs; otherwise the caller's own DELETE of the
			// same row would leave nothing to count.
			try (PreparedStatement ps = conn.prepareStatement("DELETE FROM pointofmeasuredynparam WHERE id = ?")) {
				setParams(ps, id);
				rows = ps.executeUpdate();
			}
			if (auxSQL != null) {
				try (Statement st = conn.createStatement()) {
					for (String aux : auxSQL)
						st.executeUpdate(aux);
				}
			}
			// When the parameter row was missing, this also rolls back whatever auxSQL deleted.
			if (rows > 0)
				conn.commit();
			else
				conn.rollback();
			return rows > 0;
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				logger.error(StackTraceUtil.getStackTrace(e1));
			}
			return false;
		} finally {
			close(conn);
		}
	}

	public PointOfMeasureDynFreqSet insertPointOfMeasureDynFreqSet(int typeFrequencyId, int bearingRef,
			int pointOfMeasureDynamicId) {
		// bearingRef is a primitive int, so no NULL bearing can be written here.
		return byId("pointofmeasuredynfreqset", insert("INSERT INTO pointofmeasuredynfreqset(typefrequency, bearingref, "
				+ "pointofmeasuredynamic) VALUES(?,?,?)", typeFrequencyId, bearingRef, pointOfMeasureDynamicId),
				this::pointOfMeasureDynFreqSet);
	}

	public boolean updatePointOfMeasureDynFreqSet(int id, int typeFrequencyId, int bearingRef) {
		// The owning dynamic point is fixed at insert and cannot change here.
		return update("UPDATE pointofmeasuredynfreqset SET typefrequency = ?, bearingref = ? WHERE id = ?",
				typeFrequencyId, bearingRef, id);
	}

	public boolean removePointOfMeasureDynFreqSet(int id) {
		return update("DELETE FROM pointofmeasuredynfreqset WHERE id = ?", id);
	}

	public PointOfMeasureDynFreqSetDet insertPointOfMeasureDynFreqSetDet(int freqSetId, String name, float frequency,
			int orders) {
		// frequency goes in as a Float and orders as an int.
		return byId("pointofmeasuredynfreqsetdet", insert("INSERT INTO pointofmeasuredynfreqsetdet("
				+ "pointofmeasuredynfreqset, name, frequency, orders) VALUES(?,?,?,?)", freqSetId, name, frequency, orders),
				this::pointOfMeasureDynFreqSetDet);
	}

	public boolean updatePointOfMeasureDynFreqSetDet(int id, int freqSetId, String name, float frequency, int orders) {
		// Can move the detail to another frequency set.
		return update("UPDATE pointofmeasuredynfreqsetdet SET pointofmeasuredynfreqset = ?, name = ?, frequency = ?, "
				+ "orders = ? WHERE id = ?", freqSetId, name, frequency, orders, id);
	}

	public boolean removePointOfMeasureDynFreqSetDet(int id) {
		return update("DELETE FROM pointofmeasuredynfreqsetdet WHERE id = ?", id);
	}

	public PointOfMeasureDynamicCalcConstant insertPointOfMeasureDynamicCalcConstant(int pointOfMeasureDynamicId,
			String name, int typeCalcConstantId, float value, String valueText) {
		// The table name ends in list; value goes in as a Float.
		return byId("pointofmeasuredyncalcconstantlist", insert("INSERT INTO pointofmeasuredyncalcconstantlist("
				+ "pointofmeasuredynamic, name, typecalcconstant, value, valuetext) VALUES(?,?,?,?,?)",
				pointOfMeasureDynamicId, name, typeCalcConstantId, value, valueText),
				this::pointOfMeasureDynamicCalcConstant);
	}

	public boolean updatePointOfMeasureDynamicCalcConstant(int id, String name, int typeCalcConstantId, float value,
			String valueText) {
		// The owning dynamic point cannot change here.
		return update("UPDATE pointofmeasuredyncalcconstantlist SET name = ?, typecalcconstant = ?, value = ?, "
				+ "valuetext = ? WHERE id = ?", name, typeCalcConstantId, value, valueText, id);
	}

	public boolean removePointOfMeasureDynamicCalcConstant(int id) {
		return update("DELETE FROM pointofmeasuredyncalcconstantlist WHERE id = ?", id);
	}

	public PointOfMeasureStaticCalcConstant insertPointOfMeasureStaticCalcConstant(int pointOfMeasureStaticId,
			String name, int typeCalcConstantId, float value, String valueText) {
		// Uses the same layout as the dynamic constant, but under a static point.
		return byId("pointofmeasurestatcalcconstantlist", insert("INSERT INTO pointofmeasurestatcalcconstantlist("
				+ "pointofmeasurestatic, name, typecalcconstant, value, valuetext) VALUES(?,?,?,?,?)",
				pointOfMeasureStaticId, name, typeCalcConstantId, value, valueText),
				this::pointOfMeasureStaticCalcConstant);
	}

	public boolean updatePointOfMeasureStaticCalcConstant(int id, String name, int typeCalcConstantId, float value,
			String valueText) {
		// The owning static point cannot change here.
		return update("UPDATE pointofmeasurestatcalcconstantlist SET name = ?, typecalcconstant = ?, value = ?, "
				+ "valuetext = ? WHERE id = ?", name, typeCalcConstantId, value, valueText, id);
	}

	public boolean removePointOfMeasureStaticCalcConstant(int id) {
		return update("DELETE FROM pointofmeasurestatcalcconstantlist WHERE id = ?", id);
	}

	// ---------------------------------------------------------------- alarm definitions
	// New definitions start active with no useEnd; createdBy/updatedBy are appUser.getId(). The
	// object forms write the definition's current fields (callers change useEnd or priority); the
	// argument forms write the arguments and return the definition read back, or null.

	public AlarmDefAbsoluteDynParam insertAlarmDynParamAbsolute(int pointOfMeasureDynParamId, String name,
			Long useStart, int priority, double warningVal, double alertVal, double dangerVal, AppUser appUser) {
		// useend is not in the column list, so the new definition is open. A null useStart is
		// written as NULL, and createddate is the current time as a DATETIME.
		return byId("alarmdynparamabsolute", insert("INSERT INTO alarmdynparamabsolute(name, usestart, priority, "
				+ "warningval, alertval, dangerval, pointofmeasuredynparam, active, createdby, createddate) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?)", name, useStart, priority, warningVal, alertVal, dangerVal,
				pointOfMeasureDynParamId, true, appUser.getId(), System.currentTimeMillis()),
				this::alarmDefAbsoluteDynParam);
	}

	public boolean updateAlarmDynParamAbsolute(AlarmDefAbsoluteDynParamAbs alarm) {
		// Writes useend from the object, which is how a caller closes a definition after
		// setUseEnd. The update audit columns are not written.
		return update("UPDATE alarmdynparamabsolute SET name = ?, usestart = ?, useend = ?, priority = ?, warningval = ?, "
				+ "alertval = ?, dangerval = ?, pointofmeasuredynparam = ?, active = ? WHERE id = ?", alarm.getName(),
				alarm.getUseStart(), alarm.getUseEnd(), alarm.getPriority(), alarm.getWarningVal(), alarm.getAlertVal(),
				alarm.getDangerVal(), alarm.getPointOfMeasureDynParamId(), alarm.isActive(), alarm.getId());
	}

	public AlarmDefAbsoluteDynParam updateAlarmDynParamAbsolute(int alarmId, String name, Long useStart, int priority,
			double warningVal, double alertVal, double dangerVal, int pointOfMeasureDynParamId, boolean active,
			AppUser appUser) {
		// Leaves useend alone and stamps updatedby and updateddate. The definition is read back
		// only when the UPDATE matched a row; otherwise the result is null.
		return update("UPDATE alarmdynparamabsolute SET name = ?, usestart = ?, priority = ?, warningval = ?, "
				+ "alertval = ?, dangerval = ?, pointofmeasuredynparam = ?, active = ?, updatedby = ?, updateddate = ? "
				+ "WHERE id = ?", name, useStart, priority, warningVal, alertVal, dangerVal, pointOfMeasureDynParamId,
				active, appUser.getId(), System.currentTimeMillis(), alarmId)
				? byId("alarmdynparamabsolute", alarmId, this::alarmDefAbsoluteDynParam) : null;
	}

	public AlarmDefRelativeDynParam insertAlarmDynParamRelative(int pointOfMeasureDynParamId, String name,
			Long useStart, int priority, TypeAlarmRelative typeAlarmRelative, double manualValue, double incWarning,
			double decWarning, double incAlert, double decAlert, double incDanger, double decDanger,
			int readingPointOfMeasureDynParamId, AppUser appUser) {
		// typeAlarmRelative must not be null, because its id is read while the arguments are
		// built, before the insert runs.
		return byId("alarmdynparamrelative", insert("INSERT INTO alarmdynparamrelative(name, usestart, priority, "
				+ "manualvalue, incwarning, decwarning, incalert, decalert, incdanger, decdanger, typealarmrelative, "
				+ "pointofmeasuredynparam, readingpointofmeasuredynparam, active, createdby, createddate) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", name, useStart, priority, manualValue, incWarning,
				decWarning, incAlert, decAlert, incDanger, decDanger, typeAlarmRelative.getId(), pointOfMeasureDynParamId,
				readingPointOfMeasureDynParamId, true, appUser.getId(), System.currentTimeMillis()),
				this::alarmDefRelativeDynParam);
	}

	/** The reading point id has no getter, so it keeps its stored value. */
	public boolean updateAlarmDynParamRelative(AlarmDefRelativeDynParamAbs alarm) {
		// getTypeAlarmRelative must return non-null here, because its id is read directly.
		return update("UPDATE alarmdynparamrelative SET name = ?, usestart = ?, useend = ?, priority = ?, "
				+ "manualvalue = ?, incwarning = ?, decwarning = ?, incalert = ?, decalert = ?, incdanger = ?, "
				+ "decdanger = ?, typealarmrelative = ?, pointofmeasuredynparam = ?, active = ? WHERE id = ?",
				alarm.getName(), alarm.getUseStart(), alarm.getUseEnd(), alarm.getPriority(), alarm.getManualValue(),
				alarm.getIncWarning(), alarm.getDecWarning(), alarm.getIncAlert(), alarm.getDecAlert(),
				alarm.getIncDanger(), alarm.getDecDanger(), alarm.getTypeAlarmRelative().getId(),
				alarm.getPointOfMeasureDynParamId(), alarm.isActive(), alarm.getId());
	}

	public AlarmDefRelativeDynParam updateAlarmDynParamRelative(int alarmId, int pointOfMeasureDynParamId, String name,
			long useStart, int priority, TypeAlarmRelative typeAlarmRelative, double manualValue, double incWarning,
			double decWarning, double incAlert, double decAlert, double incDanger, double decDanger,
			int readingPointOfMeasureDynParamId, boolean active, AppUser appUser) {
		// useStart is a primitive long here, so it is always written as a DATETIME; 0 stores the
		// epoch start rather than NULL.
		return update("UPDATE alarmdynparamrelative SET name = ?, usestart = ?, priority = ?, manualvalue = ?, "
				+ "incwarning = ?, decwarning = ?, incalert = ?, decalert = ?, incdanger = ?, decdanger = ?, "
				+ "typealarmrelative = ?, pointofmeasuredynparam = ?, readingpointofmeasuredynparam = ?, active = ?, "
				+ "updatedby = ?, updateddate = ? WHERE id = ?", name, useStart, priority, manualValue, incWarning,
				decWarning, incAlert, decAlert, incDanger, decDanger, typeAlarmRelative.getId(), pointOfMeasureDynParamId,
				readingPointOfMeasureDynParamId, active, appUser.getId(), System.currentTimeMillis(), alarmId)
				? byId("alarmdynparamrelative", alarmId, this::alarmDefRelativeDynParam) : null;
	}

	public AlarmDefSafeDynParam insertAlarmDynParamSafe(int pointOfMeasureDynParamId, String name, Long useStart,
			int priority, double minVal, double maxVal, AppUser appUser) {
		// minVal and maxVal go in as Doubles; the definition starts active with no useEnd.
		return byId("alarmdynparamsafe", insert("INSERT INTO alarmdynparamsafe(name, usestart, priority, minval, maxval, "
				+ "pointofmeasuredynparam, active, createdby, createddate) VALUES(?,?,?,?,?,?,?,?,?)", name, useStart,
				priority, minVal, maxVal, pointOfMeasureDynParamId, true, appUser.getId(), System.currentTimeMillis()),
				this::alarmDefSafeDynParam);
	}

	public boolean updateAlarmDynParamSafe(AlarmDefSafeDynParamAbs alarm) {
		// Closes or reprioritises the definition from the object's current fields; no update audit
		// is written.
		return update("UPDATE alarmdynparamsafe SET name = ?, usestart = ?, useend = ?, priority = ?, minval = ?, "
				+ "maxval = ?, pointofmeasuredynparam = ?, active = ? WHERE id = ?", alarm.getName(), alarm.getUseStart(),
				alarm.getUseEnd(), alarm.getPriority(), alarm.getMinVal(), alarm.getMaxVal(),
				alarm.getPointOfMeasureDynParamId(), alarm.isActive(), alarm.getId());
	}

	public AlarmDefSafeDynParam updateAlarmDynParamSafe(int alarmId, int pointOfMeasureDynParamId, String name,
			long useStart, int priority, double minVal, double maxVal, boolean active, AppUser appUser) {
		// The primitive useStart is always written as a DATETIME; the result is read back only
		// after a matched UPDATE.
		return update("UPDATE alarmdynparamsafe SET name = ?, usestart = ?, priority = ?, minval = ?, maxval = ?, "
				+ "pointofmeasuredynparam = ?, active = ?, updatedby = ?, updateddate = ? WHERE id = ?", name, useStart,
				priority, minVal, maxVal, pointOfMeasureDynParamId, active, appUser.getId(), System.currentTimeMillis(),
				alarmId) ? byId("alarmdynparamsafe", alarmId, this::alarmDefSafeDynParam) : null;
	}

	public AlarmDefAbsoluteStaticPoint insertAlarmStaticPointAbsolute(int pointOfMeasureStaticId, String name,
			Long useStart, int priority, double warningVal, double alertVal, double dangerVal, AppUser appUser) {
		// Follows the same rules as the dynamic parameter variant, but linked through
		// pointofmeasurestatic.
		return byId("alarmstaticpointabsolute", insert("INSERT INTO alarmstaticpointabsolute(name, usestart, priority, "
				+ "warningval, alertval, dangerval, pointofmeasurestatic, active, createdby, createddate) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?)", name, useStart, priority, warningVal, alertVal, dangerVal,
				pointOfMeasureStaticId, true, appUser.getId(), System.currentTimeMillis()),
				this::alarmDefAbsoluteStaticPoint);
	}

	public boolean updateAlarmStaticPointAbsolute(AlarmDefAbsoluteStaticPointAbs alarm) {
		// Writes useend from the object; the update audit columns are not touched.
		return update("UPDATE alarmstaticpointabsolute SET name = ?, usestart = ?, useend = ?, priority = ?, "
				+ "warningval = ?, alertval = ?, dangerval = ?, pointofmeasurestatic = ?, active = ? WHERE id = ?",
				alarm.getName(), alarm.getUseStart(), alarm.getUseEnd(), alarm.getPriority(), alarm.getWarningVal(),
				alarm.getAlertVal(), alarm.getDangerVal(), alarm.getPointOfMeasureStaticId(), alarm.isActive(),
				alarm.getId());
	}

	public AlarmDefAbsoluteStaticPoint updateAlarmStaticPointAbsolute(int alarmId, String name, long useStart,
			int priority, double warningVal, double alertVal, double dangerVal, int pointOfMeasureStaticId,
			boolean active, AppUser appUser) {
		// Stamps the update audit; null is returned when no row had alarmId.
		return update("UPDATE alarmstaticpointabsolute SET name = ?, usestart = ?, priority = ?, warningval = ?, "
				+ "alertval = ?, dangerval = ?, pointofmeasurestatic = ?, active = ?, updatedby = ?, updateddate = ? "
				+ "WHERE id = ?", name, useStart, priority, warningVal, alertVal, dangerVal, pointOfMeasureStaticId,
				active, appUser.getId(), System.currentTimeMillis(), alarmId)
				? byId("alarmstaticpointabsolute", alarmId, this::alarmDefAbsoluteStaticPoint) : null;
	}

	public AlarmDefRelativeStaticPoint insertAlarmStaticPointRelative(int pointOfMeasureStaticId, String name,
			Long useStart, int priority, TypeAlarmRelative typeAlarmRelative, double manualValue, double incWarning,
			double decWarning, double incAlert, double decAlert, double incDanger, double decDanger,
			int readingPointOfMeasureStaticId, AppUser appUser) {
		// typeAlarmRelative must not be null, because its id is read while the arguments are
		// built.
		return byId("alarmstaticpointrelative", insert("INSERT INTO alarmstaticpointrelative(name, usestart, priority, "
				+ "manualvalue, incwarning, decwarning, incalert, decalert, incdanger, decdanger, typealarmrelative, "
				+ "pointofmeasurestatic, readingpointofmeasurestatic, active, createdby, createddate) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", name, useStart, priority, manualValue, incWarning,
				decWarning, incAlert, decAlert, incDanger, decDanger, typeAlarmRelative.getId(), pointOfMeasureStaticId,
				readingPointOfMeasureStaticId, true, appUser.getId(), System.currentTimeMillis()),
				this::alarmDefRelativeStaticPoint);
	}

	/** The reading point id has no getter, so it keeps its stored value. */
	public boolean updateAlarmStaticPointRelative(AlarmDefRelativeStaticPointAbs alarm) {
		// The enum id is read from the object, so the relative type must be set.
		return update("UPDATE alarmstaticpointrelative SET name = ?, usestart = ?, useend = ?, priority = ?, "
				+ "manualvalue = ?, incwarning = ?, decwarning = ?, incalert = ?, decalert = ?, incdanger = ?, "
				+ "decdanger = ?, typealarmrelative = ?, pointofmeasurestatic = ?, active = ? WHERE id = ?",
				alarm.getName(), alarm.getUseStart(), alarm.getUseEnd(), alarm.getPriority(), alarm.getManualValue(),
				alarm.getIncWarning(), alarm.getDecWarning(), alarm.getIncAlert(), alarm.getDecAlert(),
				alarm.getIncDanger(), alarm.getDecDanger(), alarm.getTypeAlarmRelative().getId(),
				alarm.getPointOfMeasureStaticId(), alarm.isActive(), alarm.getId());
	}

	public AlarmDefRelativeStaticPoint updateAlarmStaticPointRelative(int alarmId, int pointOfMeasureStaticId,
			String name, long useStart, int priority, TypeAlarmRelative typeAlarmRelative, double manualValue,
			double incWarning, double decWarning, double incAlert, double decAlert, double incDanger, double decDanger,
			int readingPointOfMeasureStaticId, boolean active, AppUser appUser) {
		// The reading point id is written here, unlike in the object form above.
		return update("UPDATE alarmstaticpointrelative SET name = ?, usestart = ?, priority = ?, manualvalue = ?, "
				+ "incwarning = ?, decwarning = ?, incalert = ?, decalert = ?, incdanger = ?, decdanger = ?, "
				+ "typealarmrelative = ?, pointofmeasurestatic = ?, readingpointofmeasurestatic = ?, active = ?, "
				+ "updatedby = ?, updateddate = ? WHERE id = ?", name, useStart, priority, manualValue, incWarning,
				decWarning, incAlert, decAlert, incDanger, decDanger, typeAlarmRelative.getId(), pointOfMeasureStaticId,
				readingPointOfMeasureStaticId, active, appUser.getId(), System.currentTimeMillis(), alarmId)
				? byId("alarmstaticpointrelative", alarmId, this::alarmDefRelativeStaticPoint) : null;
	}

	public AlarmDefSafeStaticPoint insertAlarmStaticPointSafe(int pointOfMeasureStaticId, String name, Long useStart,
			int priority, double minVal, double maxVal, AppUser appUser) {
		// Starts active, with no useEnd, created now by appUser.
		return byId("alarmstaticpointsafe", insert("INSERT INTO alarmstaticpointsafe(name, usestart, priority, minval, "
				+ "maxval, pointofmeasurestatic, active, createdby, createddate) VALUES(?,?,?,?,?,?,?,?,?)", name,
				useStart, priority, minVal, maxVal, pointOfMeasureStaticId, true, appUser.getId(),
				System.currentTimeMillis()), this::alarmDefSafeStaticPoint);
	}

	public boolean updateAlarmStaticPointSafe(AlarmDefSafeStaticPointAbs alarm) {
		// Writes useend from the object; no update audit.
		return update("UPDATE alarmstaticpointsafe SET name = ?, usestart = ?, useend = ?, priority = ?, minval = ?, "
				+ "maxval = ?, pointofmeasurestatic = ?, active = ? WHERE id = ?", alarm.getName(), alarm.getUseStart(),
				alarm.getUseEnd(), alarm.getPriority(), alarm.getMinVal(), alarm.getMaxVal(),
				alarm.getPointOfMeasureStaticId(), alarm.isActive(), alarm.getId());
	}

	public AlarmDefSafeStaticPoint updateAlarmStaticPointSafe(int alarmId, int pointOfMeasureStaticId, String name,
			long useStart, int priority, double minVal, double maxVal, boolean active, AppUser appUser) {
		// The definition is read back only when the UPDATE matched a row.
		return update("UPDATE alarmstaticpointsafe SET name = ?, usestart = ?, priority = ?, minval = ?, maxval = ?, "
				+ "pointofmeasurestatic = ?, active = ?, updatedby = ?, updateddate = ? WHERE id = ?", name, useStart,
				priority, minVal, maxVal, pointOfMeasureStaticId, active, appUser.getId(), System.currentTimeMillis(),
				alarmId) ? byId("alarmstaticpointsafe", alarmId, this::alarmDefSafeStaticPoint) : null;
	}

	// ---------------------------------------------------------------- alarm notices

	/**
	 * Notices filtered on alarmstarted and alarmended (a 0 bound is no bound), on acknowledgement
	 * (selectAcknowledged 1: acknowledged only, 2: not acknowledged only, anything else: all) and
	 * on the TypeAlarmState id (selectAlarmLevel > 0: that level only), newest first.
	 */
	public List<AlarmNotice> getAlarmNoticesFiltered(long startDateFrom, long startDateTo, long endDateFrom,
			long endDateTo, int selectAcknowledged, int selectAlarmLevel) {
		// WHERE 1 = 1 lets every filter start with AND. For example, startDateFrom 1000,
		// selectAcknowledged 2 and selectAlarmLevel 3 build "WHERE 1 = 1 AND alarmstarted >= ? AND
		// acknowledged IS NULL AND typealarmstate = ? ORDER BY alarmstarted DESC" with params
		// {1000, 3}.
		StringBuilder sql = new StringBuilder("SELECT * FROM alarmnotice WHERE 1 = 1");
		// Parameters are added in placeholder order. The long bounds autobox to Long and become
		// Timestamps, while the level stays an Integer.
		List<Object> params = new ArrayList<>();
		if (startDateFrom != 0) {
			sql.append(" AND alarmstarted >= ?");
			params.add(startDateFrom);
		}
		if (startDateTo != 0) {
			sql.append(" AND alarmstarted <= ?");
			params.add(startDateTo);
		}
		if (endDateFrom != 0) {
			sql.append(" AND alarmended >= ?");
			params.add(endDateFrom);
		}
		if (endDateTo != 0) {
			sql.append(" AND alarmended <= ?");
			params.add(endDateTo);
		}
		// The acknowledgement filter needs no parameter, so it adds nothing to params.
		if (selectAcknowledged == 1)
			sql.append(" AND acknowledged IS NOT NULL");
		else if (selectAcknowledged == 2)
			sql.append(" AND acknowledged IS NULL");
		if (selectAlarmLevel > 0) {
			sql.append(" AND typealarmstate = ?");
			params.add(selectAlarmLevel);
		}
		sql.append(" ORDER BY alarmstarted DESC");
		// toArray spreads the collected parameters into the varargs of query.
		return query(sql.toString(), this::alarmNotice, params.toArray());
	}

	/** Marks the notice acknowledged now by the given user. */
	public boolean updateAlarmNoticeAck(int alarmNoticeId, int userId) {
		// acknowledged gets the current time as a DATETIME; false when no notice had the id.
		return update("UPDATE alarmnotice SET acknowledged = ?, useracknowledged = ? WHERE id = ?",
				System.currentTimeMillis(), userId, alarmNoticeId);
	}

	/** An alarmnotice row as AlarmManager reads it: NULL ids and times become 0. */
	private AlarmNotice alarmNotice(ResultSet rs) throws SQLException {
		// The three times go through getTime and then become 0 when null, because AlarmNotice
		// takes primitive longs.
		Long alarmStarted = getTime(rs, "alarmstarted");
		Long alarmEnded = getTime(rs, "alarmended");
		Long acknowledged = getTime(rs, "acknowledged");
		// Alarm, point and reading link columns that are NULL read as 0 through getInt, and the
		// state comes back from its id through TypeAlarmState.getTypeById.
		return new AlarmNotice(customer.getId(), rs.getInt("id"), rs.getInt("pointofmeasuredynparam"),
				rs.getInt("pointofmeasurestatic"), rs.getInt("alarmdynparamabsolute"), rs.getInt("alarmdynparamrelative"),
				rs.getInt("alarmdynparamsafe"), rs.getInt("alarmstaticpointabsolute"),
				rs.getInt("alarmstaticpointrelative"), rs.getInt("alarmstaticpointsafe"),
				alarmStarted == null ? 0 : alarmStarted, alarmEnded == null ? 0 : alarmEnded,
				acknowledged == null ? 0 : acknowledged, rs.getInt("useracknowledged"),
				rs.getInt("readingpointofmeasuredynparamstarted"), rs.getInt("readingpointofmeasuredynparamended"),
				rs.getInt("readingpointofmeasurestaticstarted"), rs.getInt("readingpointofmeasurestaticended"),
				rs.getString("message"), rs.getDouble("val"), TypeAlarmState.getTypeById(rs.getInt("typealarmstate")));
	}

	// ---------------------------------------------------------------- plants and locations

	/** The columns of CommonPlantManager's UPDATE, plus active and the update audit. */
	public boolean updatePlant(Plant plant) {
		// This class has no insert or remove for plants; the update audit values come from the
		// object.
		return update("UPDATE plant SET name = ?, address = ?, country = ?, tagid = ?, active = ?, updatedby = ?, "
				+ "updateddate = ? WHERE id = ?", plant.getName(), plant.getAddress(), plant.getCountry(),
				plant.getTagId(), plant.isActive(), plant.getUpdatedBy(), plant.getUpdatedDate(), plant.getId());
	}

	public Location insertLocation(String name, String description, int sortOrder, int parent, int plantId,
			String tagId, boolean active, Integer createdBy, Long createdDate) {
		// createdBy and createdDate may be null and are then written as NULL.
		return byId("location", insert("INSERT INTO location(name, description, sortorder, parent, plant, tagid, "
				+ "active, createdby, createddate) VALUES(?,?,?,?,?,?,?,?,?)", name, description, sortOrder, parent,
				plantId, tagId, active, createdBy, createdDate), this::location);
	}

	public boolean updateLocation(int id, String name, String description, int sortOrder, int parentId, int plantId,
			String tagId, boolean active, Integer updatedBy, Long updatedDate) {
		// Can move the location to another parent or plant.
		return update("UPDATE location SET name = ?, description = ?, sortorder = ?, parent = ?, plant = ?, "
				+ "tagid = ?, active = ?, updatedby = ?, updateddate = ? WHERE id = ?", name, description, sortOrder,
				parentId, plantId, tagId, active, updatedBy, updatedDate, id);
	}

	/** Runs the subtree deletes of canRemoveLocation, then deletes the location itself. */
	public boolean removeLocation(int locationId, List<String> auxSQL) {
		return update(auxSQL, "DELETE FROM location WHERE id = ?", locationId);
	}

	/** One more than the highest sort order among the plant's locations (1 for none, 0 on failure). */
	public int calcNewSortOrderForLocationInPlant(int plantId) {
		// For example, a plant whose locations have sort orders 1 and 3 gives 4, and a plant with
		// none gives 1.
		Integer sortOrder = queryOne("SELECT COALESCE(MAX(sortorder), 0) + 1 FROM location WHERE plant = ?",
				rs -> rs.getInt(1), plantId);
		return sortOrder == null ? 0 : sortOrder;
	}

	/** One more than the highest sort order among the children of the parent (1 for none, 0 on failure). */
	public int calcNewSortOrderForLocation(int parentId) {
		// Compares parent with =, so locations whose parent is NULL never count here.
		Integer sortOrder = queryOne("SELECT COALESCE(MAX(sortorder), 0) + 1 FROM location WHERE parent = ?",
				rs -> rs.getInt(1), parentId);
		return sortOrder == null ? 0 : sortOrder;
	}

	// ---------------------------------------------------------------- users and licences

	/**
	 * The user row written when a customer is created. As DBManagerMaster.insertCustomerAdministrator
	 * does, the user points to the customer row 1 of this database.
	 */
	/**
	 * createCustomer's call for the new customer's administrator: the row that
	 * DBManagerMaster.insertCustomerAdministrator wrote with his user name alone gets the display
	 * name, time zone, language and password.
	 */
	public User insertUser(String name, String timeZone, String language, String password) {
		// The result of the UPDATE is ignored. It fills every user row of customer 1 that has no
		// password yet, and the returned user comes only from the SELECT below.
		update("UPDATE user SET name = ?, timezone = ?, language = ?, password = ? WHERE customer = 1 AND password IS NULL",
				name, timeZone, language, password);
		// Finds the row by the new name and password; null when none matches.
		return queryOne("SELECT * FROM user WHERE name = ? AND password = ?", this::user, name, password);
	}

	/** Inserts the user (customer row 1, as above) and links it to its group in um_group_user. */
	public User insertUser(String userName, String timeZone, String language, String password, String name,
			String surname1, String surname2, String mail, String mobile, int group) {
		// The customer column is the literal 1 in the SQL, not a parameter.
		int id = insert("INSERT INTO user(username, customer, timezone, language, password, name, surname1, surname2, "
				+ "mail, mobile) VALUES(?,1,?,?,?,?,?,?,?,?)", userName, timeZone, language, password, name, surname1,
				surname2, mail, mobile);
		// The group link is written in a separate insert only after the user insert produced an
		// id. Its result is not checked, so the user is returned even when the link was not
		// written.
		if (id >= 0)
			insert("INSERT INTO um_group_user(id_group, id_user) VALUES(?,?)", group, id);
		// A failed user insert gives -1, for which byId returns null.
		return byId("user", id, this::user);
	}

	/** The columns of DBManagerMaster.updateUserMaster. */
	public boolean updateUser(User user) {
		// Writes every listed column from the object, including the password exactly as the object
		// holds it.
		return update("UPDATE user SET username = ?, ldapstring = ?, timezone = ?, language = ?, searches = ?, "
				+ "password = ?, name = ?, surname1 = ?, surname2 = ?, mail = ?, mobile = ? WHERE id = ?",
				user.getUserName(), user.getLdapstring(), user.getTimeZone(), user.getLanguage(), user.getSearches(),
				user.getPassword(), user.getName(), user.getSurname1(), user.getSurname2(), user.getMail(),
				user.getMobile(), user.getId());
	}

	/** Deletes the user row and, once that succeeded, the user's group links. */
	public boolean removeUser(int userId) {
		// The two deletes are separate transactions; the group links are removed only after the
		// user row was.
		boolean removed = update("DELETE FROM user WHERE id = ?", userId);
		if (removed)
			update("DELETE FROM um_group_user WHERE id_user = ?", userId);
		return removed;
	}

	/** As on the master database: changes the group of the user's existing links, inserts none. */
	public boolean updateUserGroup(User user, int groupId) {
		// Returns false when the user has no link row, because no row is created here.
		return update("UPDATE um_group_user SET id_group = ? WHERE id_user = ?", groupId, user.getId());
	}

	/** As DBManagerMaster.updateUserPassword: the cached user gets the password once the row has it. */
	public boolean updateUserPassword(int userId, String password) {
		// The cached user is changed only after the database row has been updated.
		if (!update("UPDATE user SET password = ? WHERE id = ?", password, userId))
			return false;
		Map<Integer, User> userMap = customer.getCustomerDataManager().getCustomerDataContainer().getUserMap();
		// The container's user map is cast to a Hazelcast IMap for per-key locking. The lock on
		// userId makes another writer of the same user wait between the get and the replace, and
		// the unlock in finally releases it even when the get or the set throws.
		try {
			((IMap<Integer, User>) userMap).lock(userId);
			User user = userMap.get(userId);
			user.setPassword(password);
			// replace writes the changed user back, so the map entry holds the new password.
			userMap.replace(userId, user);
		} finally {
			((IMap<Integer, User>) userMap).unlock(userId);
		}
		return true;
	}

	/**
	 * The id of a point's first reading (first) or of its reading before the latest one, in id
	 * order; null when there is none. table is the reading table, pointColumn its point column.
	 */
	public Integer getReadingIdOfPoint(String table, String pointColumn, int pointId, boolean first) {
		// table and pointColumn are joined into the text, while pointId is a parameter. For
		// example, reading ids 5, 8 and 12 give 5 when first is true; otherwise the descending
		// order 12, 8, 5 with offset 1 gives 8.
		return queryOne("SELECT id FROM " + table + " WHERE " + pointColumn + " = ? ORDER BY id"
				+ (first ? " LIMIT 1" : " DESC LIMIT 1, 1"), rs -> rs.getInt(1), pointId);
	}

	/** A new licence of the user, active and created now. */
	public License insertUserLicense(LicenseType licenseType, long licenseSerialNo, int hardwareCode,
			long licenseActivationCode, int userId) {
		// The two long codes are wrapped in BigDecimal because setParams would turn a Long into a
		// Timestamp. The license type is stored through getValue, and the license starts active
		// with the current time.
		return byId("license", insert("INSERT INTO license(licensetype, licenseserialno, hardwarecode, "
				+ "licenseactivationcode, user, active, createddate) VALUES(?,?,?,?,?,?,?)", licenseType.getValue(),
				BigDecimal.valueOf(licenseSerialNo), hardwareCode, BigDecimal.valueOf(licenseActivationCode), userId,
				true, System.currentTimeMillis()), this::license);
	}

	public boolean removeLicense(int licenseId) {
		// Deletes the license row only; a user that cached it keeps its copy until the next load.
		return update("DELETE FROM license WHERE id = ?", licenseId);
	}

	// ---------------------------------------------------------------- workspaces and widgets

	/**
	 * Inserts the workspace and sets its id to the generated one (the id stays 0 on failure).
	 * UserWorkspace carries no user, so the user column is left NULL; the user is in the
	 * user2*workspace link the caller inserts next.
	 */
	public UserWorkspace insertWorkspace(UserWorkspace ws) {
		// Returns null when the insert failed, leaving ws unchanged; on success it returns the
		// same ws object with its new id.
		int id = insert("INSERT INTO userworkspace(name, sortorder, layoutjson) VALUES(?,?,?)", ws.getName(),
				ws.getSortOrder(), ws.getLayoutJson());
		if (id < 0)
			return null;
		ws.setId(id);
		return ws;
	}

	public boolean updateWorkspace(UserWorkspace ws) {
		// The id comes from the object and must be the one the insert generated.
		return update("UPDATE userworkspace SET name = ?, sortorder = ?, layoutjson = ? WHERE id = ?", ws.getName(),
				ws.getSortOrder(), ws.getLayoutJson(), ws.getId());
	}

	public boolean removeWorkspace(Integer workspaceId) {
		// Removes the workspace row only; its widgets and links are removed through their own
		// methods.
		return update("DELETE FROM userworkspace WHERE id = ?", workspaceId);
	}

	/** Inserts the widget and sets its id to the generated one (the id stays 0 on failure). */
	public UserWorkspaceWidget insertWorkspaceWidget(UserWorkspaceWidget widget) {
		// typewidget is stored as its id, and the widget's workspace id must already be set.
		int id = insert("INSERT INTO userworkspacewidget(userworkspace, typewidget, widgetjson) VALUES(?,?,?)",
				widget.getUserWorkspace(), widget.getTypeWidget().getId(), widget.getWidgetJson());
		if (id < 0)
			return null;
		widget.setId(id);
		return widget;
	}

	public boolean updateWorkspaceWidget(UserWorkspaceWidget widget) {
		return update("UPDATE userworkspacewidget SET userworkspace = ?, typewidget = ?, widgetjson = ? WHERE id = ?",
				widget.getUserWorkspace(), widget.getTypeWidget().getId(), widget.getWidgetJson(), widget.getId());
	}

	public boolean removeWorkspaceWidget(Integer widgetId) {
		return update("DELETE FROM userworkspacewidget WHERE id = ?", widgetId);
	}

	// user -> node -> workspace links

	public boolean insertUser2PlantWorkspace(int userId, Integer plantId, int workspaceId) {
		// A null plantId is written as NULL. The result is true when a key was generated.
		return insert("INSERT INTO user2plantworkspace(user, plant, userworkspace) VALUES(?,?,?)", userId, plantId,
				workspaceId) >= 0;
	}

	public boolean insertUser2LocationWorkspace(int userId, Integer locationId, int workspaceId) {
		// A null location is written as NULL; true when a key was generated.
		return insert("INSERT INTO user2locationworkspace(user, location, userworkspace) VALUES(?,?,?)", userId,
				locationId, workspaceId) >= 0;
	}

	public boolean insertUser2AssetReadableWorkspace(int userId, Integer assetReadableId, int workspaceId) {
		// Follows the same rules for asset readables.
		return insert("INSERT INTO user2assetreadableworkspace(user, assetreadable, userworkspace) VALUES(?,?,?)",
				userId, assetReadableId, workspaceId) >= 0;
	}

	public boolean insertUser2PointOfMeasureWorkspace(int userId, Integer pointOfMeasureId, int workspaceId) {
		// Follows the same rules for points of measure.
		return insert("INSERT INTO user2pointofmeasureworkspace(user, pointofmeasure, userworkspace) VALUES(?,?,?)",
				userId, pointOfMeasureId, workspaceId) >= 0;
	}

	public boolean insertUser2DynamicPointOfMeasureWorkspace(int userId, Integer pointOfMeasureDynamicId,
			int workspaceId) {
		// Follows the same rules for dynamic points.
		return insert("INSERT INTO user2pointofmeasuredynamicworkspace(user, pointofmeasuredynamic, userworkspace) "
				+ "VALUES(?,?,?)", userId, pointOfMeasureDynamicId, workspaceId) >= 0;
	}

	public boolean insertUser2DynamicPointOfMeasureParameter(int userId, Integer pointOfMeasureDynParamId,
			int workspaceId) {
		// Follows the same rules for dynamic parameters.
		return insert("INSERT INTO user2pointofmeasuredynparamworkspace(user, pointofmeasuredynparam, userworkspace) "
				+ "VALUES(?,?,?)", userId, pointOfMeasureDynParamId, workspaceId) >= 0;
	}

	public boolean insertUser2StaticPointOfMeasureWorkspace(int userId, Integer pointOfMeasureStaticId,
			int workspaceId) {
		// Follows the same rules for static points.
		return insert("INSERT INTO user2pointofmeasurestaticworkspace(user, pointofmeasurestatic, userworkspace) "
				+ "VALUES(?,?,?)", userId, pointOfMeasureStaticId, workspaceId) >= 0;
	}

	public boolean removePlant2Workspace(Integer workspaceId) {
		// Removes the links of every user to that workspace; false when none existed.
		return update("DELETE FROM user2plantworkspace WHERE userworkspace = ?", workspaceId);
	}

	public boolean removeLocation2Workspace(Integer workspaceId) {
		return update("DELETE FROM user2locationworkspace WHERE userworkspace = ?", workspaceId);
	}

	public boolean removeAssetReadable2Workspace(Integer workspaceId) {
		return update("DELETE FROM user2assetreadableworkspace WHERE userworkspace = ?", workspaceId);
	}

	public boolean removeDynamicPointOfMeasure2Workspace(Integer workspaceId) {
		return update("DELETE FROM user2pointofmeasuredynamicworkspace WHERE userworkspace = ?", workspaceId);
	}

	public boolean removeDynamicPointOfMeasureParameter2Workspace(Integer workspaceId) {
		return update("DELETE FROM user2pointofmeasuredynparamworkspace WHERE userworkspace = ?", workspaceId);
	}

	public boolean removeStaticPointOfMeasure2Workspace(Integer workspaceId) {
		return update("DELETE FROM user2pointofmeasurestaticworkspace WHERE userworkspace = ?", workspaceId);
	}

	// workspace ids linked to a node, read by the canRemove* builders

	public List<Integer> getPlantWorkSpacesIdList(int plantId) {
		// Returns an empty list both when no link exists and when the query failed.
		return query("SELECT userworkspace FROM user2plantworkspace WHERE plant = ?", rs -> rs.getInt(1), plantId);
	}

	public List<Integer> getLocationWorkSpacesIdList(int locationId) {
		return query("SELECT userworkspace FROM user2locationworkspace WHERE location = ?", rs -> rs.getInt(1),
				locationId);
	}

	public List<Integer> getAssetreadableWorkSpacesIdList(int assetReadableId) {
		return query("SELECT userworkspace FROM user2assetreadableworkspace WHERE assetreadable = ?",
				rs -> rs.getInt(1), assetReadableId);
	}

	public List<Integer> getPointOfMeasureWorkSpacesIdList(int pointOfMeasureId) {
		return query("SELECT userworkspace FROM user2pointofmeasureworkspace WHERE pointofmeasure = ?",
				rs -> rs.getInt(1), pointOfMeasureId);
	}

	public List<Integer> getPointOfMeasureDynamicWorkSpacesIdList(int pointOfMeasureDynamicId) {
		return query("SELECT userworkspace FROM user2pointofmeasuredynamicworkspace WHERE pointofmeasuredynamic = ?",
				rs -> rs.getInt(1), pointOfMeasureDynamicId);
	}

	public List<Integer> getPointOfMeasureDynParamWorkSpacesIdList(int pointOfMeasureDynParamId) {
		return query("SELECT userworkspace FROM user2pointofmeasuredynparamworkspace WHERE pointofmeasuredynparam = ?",
				rs -> rs.getInt(1), pointOfMeasureDynParamId);
	}

	public List<Integer> getPointOfMeasureStaticWorkSpacesIdList(int pointOfMeasureStaticId) {
		return query("SELECT userworkspace FROM user2pointofmeasurestaticworkspace WHERE pointofmeasurestatic = ?",
				rs -> rs.getInt(1), pointOfMeasureStaticId);
	}

	// ---------------------------------------------------------------- waveform and spectrum marks

	/** The user's stored waveform marks, also cached on the waveform; null when none are stored. */
	public String getWaveformMarksByUserId(ReadingWaveform readingWaveform, int customerUserId) {
		// The cache on the waveform is filled only when a non-null value was stored for this
		// waveform and user.
		String marks = queryOne("SELECT waveformmarks FROM readingwaveformmarks WHERE readingwaveform = ? AND user = ?",
				rs -> rs.getString(1), readingWaveform.getId(), customerUserId);
		if (marks != null)
			readingWaveform.getUser2WaveFormMarks().put(customerUserId, marks);
		return marks;
	}

	/** The user's stored spectrum marks, also cached on the waveform; null when none are stored. */
	public String getSpectrumMarksByUserId(ReadingWaveform readingWaveform, int customerUserId) {
		// Reads the spectrum column of the same row that holds the waveform marks.
		String marks = queryOne("SELECT spectrummarks FROM readingwaveformmarks WHERE readingwaveform = ? AND user = ?",
				rs -> rs.getString(1), readingWaveform.getId(), customerUserId);
		if (marks != null)
			readingWaveform.getUser2SpectrumMarks().put(customerUserId, marks);
		return marks;
	}

	/** Inserts or replaces the user's waveform marks (one row per waveform and user). */
	public boolean updateWaveformMarksByUserId(int readingWaveformId, String marks, int customerUserId) {
		// marks is passed twice, once for the insert and once for the branch taken when a row for
		// this waveform and user already exists. Only the waveformmarks column is written, so an
		// existing row keeps its spectrum marks.
		return update("INSERT INTO readingwaveformmarks(readingwaveform, user, waveformmarks) VALUES(?,?,?) "
				+ "ON DUPLICATE KEY UPDATE waveformmarks = ?", readingWaveformId, customerUserId, marks, marks);
	}

	/** Inserts or replaces the user's spectrum marks (one row per waveform and user). */
	public boolean updateSpectrumMarksByUserId(int readingWaveformId, String marks, int customerUserId) {
		// Writes only spectrummarks, so an existing row keeps its waveform marks.
		return update("INSERT INTO readingwaveformmarks(readingwaveform, user, spectrummarks) VALUES(?,?,?) "
				+ "ON DUPLICATE KEY UPDATE spectrummarks = ?", readingWaveformId, customerUserId, marks, marks);
	}

	// ------------------------------------------------------------------ readings

	/**
	 * Inserts a reading row and the row that links it to its ReadingPointOfMeasure, on one
	 * connection in one transaction. linkSQL takes the reading point of measure id and then the
	 * new reading id. Returns the new reading id, or -1 when either insert fails.
	 */
	private int insertReadingLinkedToReadingPoM(String sql, Object[] params, String linkSQL, int readingPointOfMeasureId) {
		Connection conn = null;
		try {
			conn = getConnection();
			// Both rows are written in one transaction, so a reading never exists without its link
			// row.
			conn.setAutoCommit(false);
			int id;
			try (PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
				setParams(ps, params);
				ps.executeUpdate();
				try (ResultSet rs = ps.getGeneratedKeys()) {
					// A missing key is checked here and rolled back explicitly instead of letting
					// getInt fail.
					id = rs.next() ? rs.getInt(1) : -1;
				}
			}
			if (id < 0) {
				conn.rollback();
				return -1;
			}
			try (PreparedStatement ps = conn.prepareStatement(linkSQL)) {
				// The link parameters come in order: the reading point of measure, then the new
				// reading.
				setParams(ps, readingPointOfMeasureId, id);
				ps.executeUpdate();
			}
			conn.commit();
			return id;
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				logger.error(StackTraceUtil.getStackTrace(e1));
			}
			return -1;
		} finally {
			close(conn);
		}
	}

	/** A new reading asset, active; returns its id or -1. */
	public int insertReadingAsset(int assetId, int assetReadableId, Integer parentAssetId, Integer parentReadingId,
			Integer assetStateId, Long readingDateTime, String deviceSerial) {
		// parentAssetId, parentReadingId, assetStateId and readingDateTime may be null and are
		// then written as NULL; readingDateTime becomes a DATETIME.
		return insert("INSERT INTO readingasset(asset, assetreadable, parentasset, parentreading, assetstate, "
				+ "readingdatetime, deviceserial, active) VALUES(?,?,?,?,?,?,?,?)",
				assetId, assetReadableId, parentAssetId, parentReadingId, assetStateId, readingDateTime, deviceSerial,
				true);
	}

	public int insertReadingPointOfMeasure(int pointOfMeasureId, int assetReadableId, Integer assetDataReaderTypeId,
			Integer assetDataReaderId, int readingAssetId) {
		// The reader type and reader ids may be null. The result is the new id, or -1.
		return insert("INSERT INTO readingpointofmeasure(pointofmeasure, assetreadable, assetdatareadertype, "
				+ "assetdatareader, readingasset) VALUES(?,?,?,?,?)",
				pointOfMeasureId, assetReadableId, assetDataReaderTypeId, assetDataReaderId, readingAssetId);
	}

	/**
	 * Inserts the dynamic reading and its link to the reading point of measure. readingAssetId has
	 * no column: the reading asset is reached through the reading point of measure.
	 */
	public int insertReadingPointOfMeasureDynamic(int readingAssetId, int readingPointOfMeasureId, int assetReadableId,
			int pointOfMeasureId, int pointOfMeasureDynamicId) {
		// The link goes into readingpointofmeasure2rdynamic in the same transaction as the
		// reading.
		return insertReadingLinkedToReadingPoM(
				"INSERT INTO readingpointofmeasuredynamic(assetreadable, pointofmeasure, pointofmeasuredynamic) "
						+ "VALUES(?,?,?)",
				new Object[] { assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId },
				"INSERT INTO readingpointofmeasure2rdynamic(readingpointofmeasure, readingpointofmeasuredynamic) "
						+ "VALUES(?,?)",
				readingPointOfMeasureId);
	}

	/** One value column is filled, the other three stay NULL; the reading is active. */
	private int insertReadingPointOfMeasureDynParamValue(int assetReadableId, int pointOfMeasureId,
			int pointOfMeasureDynamicId, int pointOfMeasureDynParamId, int readingPointOfMeasureDynamicId,
			Double valueDouble, Float valueFloat, Integer valueInt, String valueText, Long measureDateTime,
			String sensorSerialNumber) {
		// sensorserialnumber comes before the values in the column list, so the arguments are
		// reordered to match.
		return insert("INSERT INTO readingpointofmeasuredynparam(assetreadable, pointofmeasure, pointofmeasuredynamic, "
				+ "pointofmeasuredynparam, readingpointofmeasuredynamic, sensorserialnumber, valuedouble, valuefloat, "
				+ "valueint, valuetext, measuredatetime, active) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
				assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId, pointOfMeasureDynParamId,
				readingPointOfMeasureDynamicId, sensorSerialNumber, valueDouble, valueFloat, valueInt, valueText,
				measureDateTime, true);
	}

	public int insertReadingPointOfMeasureDynParam(int assetReadableId, int pointOfMeasureId, int pointOfMeasureDynamicId,
			int pointOfMeasureDynParamId, int readingPointOfMeasureDynamicId, int val, long measureDateTime,
			String sensorSerialNumber) {
		// The overload is chosen by the type of val: an int argument lands here and fills
		// valueint. Here measureDateTime is a primitive long, so it is never NULL.
		return insertReadingPointOfMeasureDynParamValue(assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId,
				pointOfMeasureDynParamId, readingPointOfMeasureDynamicId, null, null, val, null, measureDateTime,
				sensorSerialNumber);
	}

	public int insertReadingPointOfMeasureDynParam(int assetReadableId, int pointOfMeasureId, int pointOfMeasureDynamicId,
			int pointOfMeasureDynParamId, int readingPointOfMeasureDynamicId, float val, Long measureDateTime,
			String sensorSerialNumber) {
		// A float fills valuefloat. For example, passing 2.5f picks this overload, while 2.5 (a
		// double) picks the next one.
		return insertReadingPointOfMeasureDynParamValue(assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId,
				pointOfMeasureDynParamId, readingPointOfMeasureDynamicId, null, val, null, null, measureDateTime,
				sensorSerialNumber);
	}

	public int insertReadingPointOfMeasureDynParam(int assetReadableId, int pointOfMeasureId, int pointOfMeasureDynamicId,
			int pointOfMeasureDynParamId, int readingPointOfMeasureDynamicId, double val, Long measureDateTime,
			String sensorSerialNumber) {
		// A double fills valuedouble, and a null measureDateTime is written as NULL.
		return insertReadingPointOfMeasureDynParamValue(assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId,
				pointOfMeasureDynParamId, readingPointOfMeasureDynamicId, val, null, null, null, measureDateTime,
				sensorSerialNumber);
	}

	public int insertReadingPointOfMeasureDynParam(int assetReadableId, int pointOfMeasureId, int pointOfMeasureDynamicId,
			int pointOfMeasureDynParamId, int readingPointOfMeasureDynamicId, String val, Long measureDateTime,
			String sensorSerialNumber) {
		// A String fills valuetext; the other three value columns stay NULL.
		return insertReadingPointOfMeasureDynParamValue(assetReadableId, pointOfMeasureId, pointOfMeasureDynamicId,
				pointOfMeasureDynParamId, readingPointOfMeasureDynamicId, null, null, null, val, measureDateTime,
				sensorSerialNumber);
	}

	/**
	 * Inserts the static reading (one value column filled, the other three NULL) and its link to
	 * the reading point of measure. readingAssetId has no column: the reading asset is reached
	 * through the reading point of measure.
	 */
	private int insertReadingPointOfMeasureStaticValue(int assetReadableId, int pointOfMeasureId,
			int pointOfMeasureStaticId, int readingPointOfMeasureId, Double valueDouble, Float valueFloat,
			Integer valueInt, String valueText, Long measureDateTime, String sensorSerialNumber) {
		// The link goes into readingpointofmeasure2rstatic in the same transaction as the reading.
		return insertReadingLinkedToReadingPoM(
				"INSERT INTO readingpointofmeasurestatic(assetreadable, pointofmeasure, pointofmeasurestatic, "
						+ "sensorserialnumber, valuedouble, valuefloat, valueint, valuetext, measuredatetime) "
						+ "VALUES(?,?,?,?,?,?,?,?,?)",
				new Object[] { assetReadableId, pointOfMeasureId, pointOfMeasureStaticId, sensorSerialNumber,
						valueDouble, valueFloat, valueInt, valueText, measureDateTime },
				"INSERT INTO readingpointofmeasure2rstatic(readingpointofmeasure, readingpointofmeasurestatic) "
						+ "VALUES(?,?)",
				readingPointOfMeasureId);
	}

	public int insertReadingPointOfMeasureStatic(int assetReadableId, int pointOfMeasureId, int pointOfMeasureStaticId,
			int readingAssetId, int readingPointOfMeasureId, double val, Long measureDateTime, String sensorSerialNumber) {
		// A double val fills valuedouble, and the other three value arguments are null.
		return insertReadingPointOfMeasureStaticValue(assetReadableId, pointOfMeasureId, pointOfMeasureStaticId,
				readingPointOfMeasureId, val, null, null, null, measureDateTime, sensorSerialNumber);
	}

	public int insertReadingPointOfMeasureStatic(int assetReadableId, int pointOfMeasureId, int pointOfMeasureStaticId,
			int readingAssetId, int readingPointOfMeasureId, float val, Long measureDateTime, String sensorSerialNumber) {
		// A float val fills valuefloat.
		return insertReadingPointOfMeasureStaticValue(assetReadableId, pointOfMeasureId, pointOfMeasureStaticId,
				readingPointOfMeasureId, null, val, null, null, measureDateTime, sensorSerialNumber);
	}

	public int insertReadingPointOfMeasureStatic(int assetReadableId, int pointOfMeasureId, int pointOfMeasureStaticId,
			int readingAssetId, int readingPointOfMeasureId, int val, Long measureDateTime, String sensorSerialNumber) {
		// An int val fills valueint.
		return insertReadingPointOfMeasureStaticValue(assetReadableId, pointOfMeasureId, pointOfMeasureStaticId,
				readingPointOfMeasureId, null, null, val, null, measureDateTime, sensorSerialNumber);
	}

	public int insertReadingPointOfMeasureStatic(int assetReadableId, int pointOfMeasureId, int pointOfMeasureStaticId,
			int readingAssetId, int readingPointOfMeasureId, String val, Long measureDateTime, String sensorSerialNumber) {
		// A String val fills valuetext.
		return insertReadingPointOfMeasureStaticValue(assetReadableId, pointOfMeasureId, pointOfMeasureStaticId,
				readingPointOfMeasureId, null, null, null, val, measureDateTime, sensorSerialNumber);
	}

	/** A device-original waveform; info is stored as given (the blob ReadingWaveform reads). */
	public int insertReadingWaveform(int readingPointOfMeasureDynamicId, float timeLength, int samplingRate,
			Integer bitsPerSample, byte[] info, String infoMetadata) {
		// info is written through setBytes. This method always marks the row as device-original.
		return insert("INSERT INTO readingwaveform(readingpointofmeasuredynamic, timelength, samplingrate, bitspersample, "
				+ "info, infometadata, deviceoriginal) VALUES(?,?,?,?,?,?,?)",
				readingPointOfMeasureDynamicId, timeLength, samplingRate, bitsPerSample, info, infoMetadata, true);
	}

	/** A device-original spectrum; info is stored as given (the blob ReadingSpectrum reads). */
	public int insertReadingSpectrum(int readingPointOfMeasureDynamicId, Float freqMin, Float freqMax, byte[] info,
			String infoMetadata, int readingWaveformId, int typeWindowFreqId) {
		// freqMin and freqMax may be null. The spectrum names its waveform at insert.
		return insert("INSERT INTO readingspectrum(readingpointofmeasuredynamic, freqmin, freqmax, info, readingwaveform, "
				+ "typewindowfreq, infometadata, deviceoriginal) VALUES(?,?,?,?,?,?,?,?)",
				readingPointOfMeasureDynamicId, freqMin, freqMax, info, readingWaveformId, typeWindowFreqId,
				infoMetadata, true);
	}

	public boolean setReadingSpectrumToReadingWaveform(int readingWaveformId, int readingSpectrumId) {
		// Adds the waveform's side of the link after both rows exist.
		return update("UPDATE readingwaveform SET readingspectrum = ? WHERE id = ?", readingSpectrumId,
				readingWaveformId);
	}

	public boolean updateReadingAssetInfometadata(int readingAssetId, String infoMetadata) {
		return update("UPDATE readingasset SET infometadata = ? WHERE id = ?", infoMetadata, readingAssetId);
	}

	public boolean updateReadingWaveformInfometadata(int readingWaveformId, String infoMetadata) {
		return update("UPDATE readingwaveform SET infometadata = ? WHERE id = ?", infoMetadata, readingWaveformId);
	}

	public boolean updateReadingAssetActive(ReadingAsset readingAsset) {
		// active is taken from the object, so the caller changes it there first.
		return update("UPDATE readingasset SET active = ? WHERE id = ?", readingAsset.isActive(), readingAsset.getId());
	}

	public boolean updateReadingPointOfMeasureDynParamActive(ReadingPointOfMeasureDynParam readingPoMDynParam) {
		return update("UPDATE readingpointofmeasuredynparam SET active = ? WHERE id = ?", readingPoMDynParam.isActive(),
				readingPoMDynParam.getId());
	}

	/** The alarm state is stored as its TypeAlarmState id. */
	public boolean updateReadingAssetAlarmState(ReadingAsset readingAsset) {
		// getAlarmState must return non-null here, because its id is read directly.
		return update("UPDATE readingasset SET alarmstate = ? WHERE id = ?", readingAsset.getAlarmState().getId(),
				readingAsset.getId());
	}

	public boolean updateReadingPointOfMeasureAlarmState(ReadingPointOfMeasure readingPointOfMeasure) {
		// Has the same rule as the reading asset: the state must be set.
		return update("UPDATE readingpointofmeasure SET alarmstate = ? WHERE id = ?",
				readingPointOfMeasure.getAlarmState().getId(), readingPointOfMeasure.getId());
	}

	public boolean updateReadingPointOfMeasureDynamicAlarmState(ReadingPointOfMeasureDynamic readingPointOfMeasureDynamic) {
		// The state must be set; its id is stored.
		return update("UPDATE readingpointofmeasuredynamic SET alarmstate = ? WHERE id = ?",
				readingPointOfMeasureDynamic.getAlarmState().getId(), readingPointOfMeasureDynamic.getId());
	}

	/** A null alarm state (these readings do not turn it into NONE) is stored as NULL. */
	public boolean updateReadingPointOfMeasureDynParamAlarmState(ReadingPointOfMeasureDynParam readingPoMDynParam) {
		return update("UPDATE readingpointofmeasuredynparam SET alarmstate = ? WHERE id = ?",
				readingPoMDynParam.getAlarmState() == null ? null : readingPoMDynParam.getAlarmState().getId(),
				readingPoMDynParam.getId());
	}

	/** A null alarm state (these readings do not turn it into NONE) is stored as NULL. */
	public boolean updateReadingPointOfMeasureStaticAlarmState(ReadingPointOfMeasureStatic readingPointOfMeasureStatic) {
		return update("UPDATE readingpointofmeasurestatic SET alarmstate = ? WHERE id = ?",
				readingPointOfMeasureStatic.getAlarmState() == null ? null
						: readingPointOfMeasureStatic.getAlarmState().getId(),
				readingPointOfMeasureStatic.getId());
	}

	// ------------------------------------------------------------------ inspection route surveys

	public InspectionRouteSurvey insertInspectionRouteSurvey(String name, int inspectionRouteId, long plannedDate,
			long surveyStartDate, long surveyEndDate, String tagId) {
		// The values are in column order: the route first and the name fifth; the three dates
		// become DATETIMEs.
		return byId("inspectionroutesurvey",
				insert("INSERT INTO inspectionroutesurvey(inspectionroute, planneddate, surveystartdate, surveyenddate, "
						+ "name, tagid) VALUES(?,?,?,?,?,?)",
						inspectionRouteId, plannedDate, surveyStartDate, surveyEndDate, name, tagId),
				this::inspectionRouteSurvey);
	}

	/** Note the argument order: id and route first, then the name, unlike the insert. */
	public boolean updateSurvey(int surveyId, int inspectionRouteId, String name, long plannedDate, long surveyStartDate,
			long surveyEndDate) {
		return update("UPDATE inspectionroutesurvey SET inspectionroute = ?, name = ?, planneddate = ?, "
				+ "surveystartdate = ?, surveyenddate = ? WHERE id = ?",
				inspectionRouteId, name, plannedDate, surveyStartDate, surveyEndDate, surveyId);
	}

	/** Removes the survey row, then its reading links; the caller removes its asset links first. */
	public boolean removeSurvey(int surveyId) {
		// The reading links are deleted in a separate statement only after the survey row was; the
		// result of that second delete is ignored.
		boolean removed = update("DELETE FROM inspectionroutesurvey WHERE id = ?", surveyId);
		if (removed)
			update("DELETE FROM inspectionroutesurvey2readingasset WHERE inspectionroutesurvey = ?", surveyId);
		return removed;
	}

	/** A new active link of an asset readable to a survey, created by the user now. */
	public InspectionRouteSurveyAssetReadable insertInspectionRouteSurveyAssetReadable(int surveyId, int assetReadableId,
			String comments, int sortOrder, AppUser appUser) {
		// The link starts active, created by appUser.getId() at the current time.
		return byId("inspectionroutesurveyassetreadable",
				insert("INSERT INTO inspectionroutesurveyassetreadable(inspectionroutesurvey, assetreadable, comments, "
						+ "sortorder, active, createdby, createddate) VALUES(?,?,?,?,?,?,?)",
						surveyId, assetReadableId, comments, sortOrder, true, appUser.getId(),
						System.currentTimeMillis()),
				this::inspectionRouteSurveyAssetReadable);
	}

	public boolean removeAssetFromSurvey(int surveyId, int surveyAssetReadableId) {
		// Both the link id and the survey id must match, so a link that belongs to another survey
		// is left alone and false comes back.
		return update("DELETE FROM inspectionroutesurveyassetreadable WHERE id = ? AND inspectionroutesurvey = ?",
				surveyAssetReadableId, surveyId);
	}

	public boolean updateSurveyAssetReadable(InspectionRouteSurveyAssetReadable irsar) {
		// The creation audit columns are not written, and a null updatedBy or updatedDate is
		// written as NULL.
		return update("UPDATE inspectionroutesurveyassetreadable SET inspectionroutesurvey = ?, assetreadable = ?, "
				+ "comments = ?, sortorder = ?, active = ?, updatedby = ?, updateddate = ? WHERE id = ?",
				irsar.getInspectionRouteSurvey(), irsar.getAssetReadableId(), irsar.getComments(), irsar.getSortOrder(),
				irsar.isActive(), irsar.getUpdatedBy(), irsar.getUpdatedDate(), irsar.getId());
	}
}
