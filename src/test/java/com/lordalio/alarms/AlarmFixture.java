/*
 * Builds a fresh hierarchy for one test through the customer data manager: a plant, a top
 * location, an optional nested location, a readable asset and a point of measure with one static
 * point and one dynamic point carrying one parameter. The tag makes every name and tag id
 * distinct, so fixtures from different tests never collide. readStatic and readDynamic build
 * reading objects, fill their id maps, persist them and run the alarm evaluator. states, notices
 * and rows then read the outcome from the cache and from the alarmnotice table. The fields hold
 * ids, and the helpers refetch objects by id so they see state changed by evaluation.
 */
package com.lordalio.alarms;

import com.lordalio.TestProgram;
import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A plant, location, asset, point of measure, static point and dynamic parameter of a test's own. */
final class AlarmFixture {

	final CustomerDataManager cdm;
	final AppUser user;
	final int plantId;
	final int topLocationId;
	final int locationId;
	final AssetReadable asset;
	final PointOfMeasure pom;
	/**
	 * Ids of the static point, dynamic point and dynamic parameter; st() and param() look the
	 * objects up by these ids on every call.
	 */
	final int st;
	final int dyn;
	final int param;

	/**
	 * Flat layout: locationId equals topLocationId, so the asset sits directly in the plant's
	 * location.
	 */
	AlarmFixture(String tag) throws Exception {
		this(tag, false);
	}

	/** With nested, the asset sits in a location under the plant's location (plant 0). */
	AlarmFixture(String tag, boolean nested) throws Exception {
		cdm = TestProgram.cdm();
		user = AppUser.from(LaunchProcess.getMemoryMgr().getUserByUserName(TestProgram.USER));
		long now = System.currentTimeMillis();
		// Each insert needs the id returned by the one before it, so the order is fixed. The plant
		// manager returns a map whose "id" is a Number.
		plantId = ((Number) cdm.getPlantManager().insert("P " + tag, "", "ES", "p-" + tag, true, 1, now).get("id")).intValue();
		// Parent 0 with plant plantId attaches this location directly to the plant.
		topLocationId = cdm.insertLocationObj("L " + tag, "", 1, 0, plantId, "l-" + tag, true, 1, now).getId();
		// The nested location passes parent topLocationId and plant 0, so its link to the plant
		// runs only through its parent.
		locationId = nested ? cdm.insertLocationObj("N " + tag, "", 1, topLocationId, 0, "n-" + tag, true, 1, now).getId()
				: topLocationId;
		asset = cdm.insertAssetReadableObj("A " + tag, "", now, now, 0, "", "", 0, 0, 0, 1, locationId, "a-" + tag, 1, "",
				true, 1, now);
		pom = cdm.insertPointOfMeasureObj("M " + tag, "", asset.getAssetId(), 1, "m-" + tag, 0, 0, false, user);
		st = cdm.insertPointOfMeasureStaticObj("S " + tag, "", 1, 1, "s-" + tag, pom.getId(), 1, 1, 0, true, 1, now).getId();
		dyn = cdm.insertPointOfMeasureDynamicObj("D " + tag, "", 1, pom.getId(), 2, 0, "d-" + tag, 1, 1, 1, 1, 1, 1, true, 1,
				now).getId();
		param = cdm.insertPointOfMeasureDynParamObj("R " + tag, "", 1, 1, "r-" + tag, 1, dyn, 1, true, true, 1, now).getId();
	}

	/**
	 * Refetched from the cache rather than kept, so an alarm state set by a later evaluation is
	 * visible.
	 */
	PointOfMeasureStatic st() {
		return cdm.getPointOfMeasureStaticById(st);
	}

	PointOfMeasureDynParam param() {
		return cdm.getPointOfMeasureDynParamById(param);
	}

	/** A static reading appended and evaluated; returns its id. */
	int readStatic(long time, double val) throws Exception {
		ReadingAsset ra = appendStatic(time, val);
		evaluate(List.of(ra));
		// appendStatic filled both maps used here: point of measure id to reading point id, then
		// static id to static reading id, which is what readStatic returns.
		int rpom = ra.getPointOfMeasure2readingPointOfMeasureIdList().get(pom.getId());
		return cdm.getReadingPointOfMeasureById(rpom).getPoMStatic2readingPoMStaticIdList().get(st);
	}

	/** A static reading appended as SDT340ReadingHandler does it. */
	ReadingAsset appendStatic(long time, double val) throws Exception {
		// Asset and point of measure are refetched by id instead of using the objects captured at
		// construction.
		AssetReadable ar = cdm.getAssetReadableByAssetId(asset.getAssetId());
		PointOfMeasure p = cdm.getPointOfMeasureById(pom.getId());
		// Null dynamic point and the static point select the static branch of both prepare calls.
		ReadingAsset ra = cdm.prepareReadingAsset(ar, p, null, st(), time);
		ReadingPointOfMeasure rpom = cdm.prepareReadingPointOfMeasure(ar, ra, p, null, st(), time);
		int id = cdm.appendReadingPointOfMeasureStatic(ra.getId(), rpom.getId(), ar.getAssetReadableId(), p.getId(), st, val,
				time, "1");
		// The in-memory id maps are filled first and then written by the insert...Map calls;
		// readStatic resolves the reading through these maps.
		ra.addReadingPointOfMeasureId(p.getId(), rpom.getId());
		cdm.insertReadingAssetMap(ra);
		rpom.addReadingPoMStaticId(st, id);
		cdm.insertReadingPointOfMeasureMap(rpom);
		return ra;
	}

	/** A dynamic-parameter reading appended as SDT340ReadingHandler does it, then evaluated; returns its id. */
	int readDynamic(long time, double val) throws Exception {
		AssetReadable ar = cdm.getAssetReadableByAssetId(asset.getAssetId());
		PointOfMeasure p = cdm.getPointOfMeasureById(pom.getId());
		PointOfMeasureDynamic d = cdm.getPointOfMeasureDynamicById(dyn);
		// Same prepare calls as appendStatic, with the dynamic point given and the static point
		// null.
		ReadingAsset ra = cdm.prepareReadingAsset(ar, p, d, null, time);
		ReadingPointOfMeasure rpom = cdm.prepareReadingPointOfMeasure(ar, ra, p, d, null, time);
		// The dynamic reading is a container; the value itself is the parameter row appended next,
		// whose id is returned.
		ReadingPointOfMeasureDynamic rdyn = cdm.appendReadingPointOfMeasureDynamic(ra.getId(), rpom.getId(),
				ar.getAssetReadableId(), p.getId(), dyn);
		int id = cdm.appendReadingPointOfMeasureDynParam(ar.getAssetReadableId(), p.getId(), dyn, param, rdyn.getId(), val,
				time, "1").getId();
		// Links run parameter to dynamic reading, dynamic reading to reading point, reading point
		// to reading asset, and each map is persisted after it is filled.
		rdyn.addReadingPoMDynParam(param, id);
		ra.addReadingPointOfMeasureId(p.getId(), rpom.getId());
		cdm.insertReadingAssetMap(ra);
		rpom.addReadingPoMDynamicId(dyn, rdyn.getId());
		cdm.insertReadingPointOfMeasureMap(rpom);
		cdm.insertReadingPointOfMeasureDynamicMap(rdyn);
		// Unlike appendStatic, this method evaluates its own reading.
		evaluate(List.of(ra));
		return id;
	}

	/** The evaluation SDT340ReadingHandler runs on the readings of an upload. */
	void evaluate(List<ReadingAsset> readings) throws Exception {
		// A new evaluator is built on every call, so nothing carries over between evaluations
		// except what the data manager and alarm manager hold.
		new AlarmEvaluator(cdm.getCustomerId(), cdm, readings, TestProgram.customer().getAlarmManager()).evalReadings();
	}

	/** States of the static point, point of measure, asset, location and plant, in the cache. */
	List<TypeAlarmState> states() {
		// Order is static point, point of measure, asset, location, plant; the location is
		// locationId, which is the nested one when nested is set.
		return Arrays.asList(st().getAlarmState(), cdm.getPointOfMeasureById(pom.getId()).getAlarmState(),
				cdm.getAssetReadableByAssetId(asset.getAssetId()).getAlarmState(),
				cdm.getLocationById(locationId).getAlarmState(), cdm.getPlantManager().find(plantId).getAlarmState());
	}

	List<Map<String, Object>> notices(String pointColumn, int pointId) throws Exception {
		// pointColumn is pasted into the SQL, so it must be a column name; pointId is bound.
		// Ordering by id lists notices in insertion order.
		return rows("SELECT * FROM alarmnotice WHERE " + pointColumn + " = ? ORDER BY id", pointId);
	}

	/** Rows of the customer database, DATETIME columns as epoch milliseconds. */
	static List<Map<String, Object>> rows(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<>();
		// Opens a fresh connection per call; parameters bind from index 1 in the given order.
		try (Connection c = TestProgram.dataSource(TestProgram.CUSTOMER_DB).getConnection();
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// LinkedHashMap keeps the result's column order, keyed by column label.
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						Object v = rs.getObject(i);
						row.put(rs.getMetaData().getColumnLabel(i),
								v instanceof LocalDateTime ? (Object) Timestamp.valueOf((LocalDateTime) v).getTime() : v);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	static Object one(String sql, Object... params) throws Exception {
		// First column of the first row; get(0) throws IndexOutOfBoundsException when the query
		// returns no rows.
		return rows(sql, params).get(0).values().iterator().next();
	}

	static void reload() throws Exception {
		// Reloads the test customer through the memory manager, so assertions can compare cached
		// state with what was persisted.
		LaunchProcess.getMemoryMgr().loadCustomer(TestProgram.customer());
	}
}
