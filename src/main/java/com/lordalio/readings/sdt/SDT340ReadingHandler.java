/*
 * Processes an uploaded sensor reading: either a JSON file or a tar archive unpacked into a fresh
 * folder that holds reading.json. The header fields are read, and the matching asset is locked in
 * the distributed asset map. The work then goes to the dynamic or the static parser. Both parsers
 * resolve or create the point-of-measure records and append reading records through the
 * CustomerDataManager. After parsing, the unpacked folder and the input file are deleted, and the
 * collected ReadingAssets are passed to an AlarmEvaluator that runs on the shared executor.
 * Deletion must follow parsing because the dynamic path reads waveform files from the unpacked
 * folder.
 */
package com.lordalio.readings.sdt;

import com.hazelcast.core.IMap;
import com.lordalio.alarms.AlarmEvaluator;
import com.lordalio.readings.ReadingAsset;
import com.lordalio.readings.ReadingPointOfMeasure;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureDynamic;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.AssetSensorModelDynamicCapability;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamicCalcConstantAbs;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.data.CustomerDataManager;
import com.lordalio.sysitems.utils.FileUtils;
import com.lordalio.sysitems.utils.Untar;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds no reading state between calls: every lookup, insert and the asset map itself come through
 * the customer data manager.
 */
public class SDT340ReadingHandler extends BaseSysItem {
	private static final long serialVersionUID = -3554464037917808908L;
	private static final Logger logger = Logger.getLogger(SDT340ReadingHandler.class);
	/**
	 * Gateway for all lookups and inserts, and the source of the asset map that gets locked. Set
	 * once by the constructor.
	 */
	private CustomerDataManager customerDataManager;

	/**
	 * The manager must be non-null, because its customer id is read before the field is set.
	 */
	public SDT340ReadingHandler(CustomerDataManager customerDataManager) {
		super(customerDataManager.getCustomerId());
		this.setCustomerDataManager(customerDataManager);
	}

	public CustomerDataManager getCustomerDataManager() {
		return customerDataManager;
	}

	public void setCustomerDataManager(CustomerDataManager customerDataManager) {
		this.customerDataManager = customerDataManager;
	}

	// if SDT0340 is sent
	public void readReading340(final String dirPath, final String fileName) {
		// Collects the ReadingAssets created by either parser. It stays empty when the file cannot
		// be opened, the asset is unknown or parsing throws, and alarm evaluation still runs on
		// it.
		List<ReadingAsset> newReadings = new ArrayList<ReadingAsset>();
		String inputZipFileName = dirPath + File.separator + fileName;
		// The millisecond clock is appended straight to the file name with no separator, so "/in"
		// and "r.tar" at clock 12345 give "/in/r.tar12345". Each call therefore unpacks into its
		// own folder.
		String outputFolder = dirPath + File.separator + fileName + System.currentTimeMillis();
		Untar untar = new Untar();
		// Because of the short-circuit, untarIt runs only for names not ending in "json". If
		// unpacking returns false, nothing is parsed and no files are deleted.
		if (fileName.endsWith("json") || untar.untarIt(inputZipFileName, outputFolder)) {
			// A plain JSON upload is parsed in place. An archive must contain a top-level file
			// named reading.json.
			String readingFileName = fileName.endsWith("json") ? inputZipFileName
					: (outputFolder + File.separator + "reading.json");
			JSONParser parser = new JSONParser();
			try {
				JSONObject obj;
				// Try-with-resources closes the reader as soon as parsing ends, before any
				// interpretation.
				try (FileReader reader = new FileReader(readingFileName)) {
					obj = (JSONObject) parser.parse(reader);
				}
				String pointOfMeasureDynamicTagId = null;
				String pointOfMeasureTagId = null;
				String pointOfMeasureStaticTagId = null;
				String assetReadableTagId = null;
				String pointOfMeasureDynamicName = null;
				String pointOfMeasureStaticName = null;
				int assetSensorModelHardId = 0;
				int unit = 0;
				int magnitude = 0;
				JSONArray readings = null;
				// Keys may arrive in any order, and unknown keys are ignored. Absent keys leave
				// the strings null and the ints 0.
				Iterator iterator = obj.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					switch (key) {
					case "pointOfMeasureDynamicTagId":
						pointOfMeasureDynamicTagId = (String) obj.get(key);
						break;
					case "pointOfMeasureTagId":
						pointOfMeasureTagId = (String) obj.get(key);
						break;
					case "pointOfMeasureStaticTagId":
						pointOfMeasureStaticTagId = (String) obj.get(key);
						break;
					case "assetReadableTagId":
						assetReadableTagId = (String) obj.get(key);
						break;
					case "pointOfMeasureDynamicName":
						pointOfMeasureDynamicName = (String) obj.get(key);
						break;
					case "pointOfMeasureStaticName":
						pointOfMeasureStaticName = (String) obj.get(key);
						break;
					case "assetSensorModelHardId":
						// json-simple yields integral numbers as Long. A value sent as 3.0 arrives
						// as Double, the cast throws, and the outer catch skips the rest of the
						// file, including the deletions. intValue keeps only the low 32 bits of
						// larger values.
						Long assetSensorModelHardIdLong = (Long) obj.get(key);
						assetSensorModelHardId = assetSensorModelHardIdLong.intValue();
						break;
					case "unit":
						Long unitLong = (Long) obj.get(key);
						unit = unitLong.intValue();
						break;
					case "magnitude":
						Long magnitudeLong = (Long) obj.get(key);
						magnitude = magnitudeLong.intValue();
						break;
					case "readings":
						readings = (JSONArray) obj.get(key);
						break;
					}
				}
				// ASSET - select & lock
				final Map<Integer, AssetReadable> assetReadableMap = this.getCustomerDataManager()
						.getCustomerDataContainer().getAssetReadableMap();
				// An unknown or absent tag id gives null. Then nothing is parsed, but the cleanup
				// below still runs.
				AssetReadable assetReadable = this.getCustomerDataManager()
						.getAssetReadableByTagId(assetReadableTagId);
				if (assetReadable != null) {
					try {
						// lock Asset
						((IMap) assetReadableMap).lock(assetReadable.getAssetId());
						assetReadable = assetReadableMap.get(assetReadable.getAssetId());

						// When both tag ids are present, dynamic wins. When neither is present,
						// nothing is parsed, but the asset is still written back.
						if (pointOfMeasureDynamicTagId != null) {
							newReadings.addAll(parseDynamicReadings340(assetReadable, pointOfMeasureTagId,
									pointOfMeasureDynamicTagId, pointOfMeasureDynamicName, readings, outputFolder,
									assetSensorModelHardId));
						} else if (pointOfMeasureStaticTagId != null) {
							// Magnitude and unit come from the file header and are used only if a
							// new static point has to be created.
							newReadings.addAll(parseStaticReadings340(assetReadable, pointOfMeasureTagId,
									pointOfMeasureStaticTagId, pointOfMeasureStaticName, readings, magnitude, unit,
									assetSensorModelHardId));
						}

						// replace Asset in Map
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);

					} finally {
						// unlock Asset
						((IMap) assetReadableMap).unlock(assetReadable.getAssetId());
					}
				}
				// Runs only when parsing did not throw. Any failure while deleting is ignored.
				try {
					File file = new File(outputFolder);
					if (file.exists()) {
						FileUtils.deleteFolderAndItsContent(Paths.get(outputFolder));
					}
				} catch (Exception e) {
				}
				try {
					// The input file is removed whether or not an asset matched, so an upload for
					// an unknown tag id is discarded.
					File inputZipFile = new File(inputZipFileName);
					inputZipFile.delete();
				} catch (Exception e) {
				}

			} catch (Exception e) {
				// Readings already added to newReadings are still evaluated below. If a parser
				// threw, its whole result list is lost, although records it had inserted remain.
				e.printStackTrace();
			}
		}
		// ALARM EVALUATION and record creation
		AlarmEvaluator ae = new AlarmEvaluator(getCustomerDataManager().getCustomer().getId(),
				getCustomerDataManager(), newReadings,
				LaunchProcess.getCustomerAlarmManagerBySysItem(getCustomerDataManager()));
		// Evaluation runs asynchronously, so this method returns before alarms are evaluated, even
		// when the list is empty.
		LaunchProcess.getExecutor().execute(ae);
	}

	/**
	 * Returns one ReadingAsset per accepted reading. The list is empty when the asset or the point
	 * of measure does not resolve by tag id. Each reading must carry "timestamp" and
	 * "sensorSerialNumber".
	 */
	private List<ReadingAsset> parseStaticReadings340(AssetReadable assetReadable, String pointOfMeasureTagId,
			String pointOfMeasureStaticTagId, String pointOfMeasureStaticName, JSONArray readings, int magnitude,
			int unit, int assetSensorModelHardId) {
		List<ReadingAsset> ret = new ArrayList<ReadingAsset>();
		if (assetReadable == null)
			return ret;
		// asset selected
		PointOfMeasure pointOfMeasure = this.getCustomerDataManager().getPointOfMeasureByTagId(
				assetReadable.getPointsOfMeasureIdList(),
				pointOfMeasureTagId);
		if (pointOfMeasure == null)
			return ret;

		// pointOfMeasureStatic
		PointOfMeasureStatic pomStatic = this.getCustomerDataManager().getPointOfMeasureStaticByTagId(
				pointOfMeasure.getStaticPointsIdList(),
				pointOfMeasureStaticTagId);
		// Missing static points are created on the fly. The sensor model id falls back to 0 for an
		// unknown hard id. The order value is the existing count plus 10, so 3 static points give
		// 13.
		if (pomStatic == null) {
			logger.info("Must create pomStatic");
			AssetSensorModel assetSensorModel = getCustomerDataManager()
					.getAssetSensorModelByHardId(assetSensorModelHardId);
			int assetSensorModelId = assetSensorModel != null ? assetSensorModel.getId() : 0;
			String name = pointOfMeasureStaticName != null ? pointOfMeasureStaticName : "STATICP created in device";
			String description = name;
			pomStatic = this.getCustomerDataManager().insertPointOfMeasureStaticObj(name, description,
					magnitude,
					unit,
					pointOfMeasureStaticTagId,
					pointOfMeasure.getId(),
					pointOfMeasure.getStaticPointsIdList().size() + 10,
					0,
					assetSensorModelId,
					true,
					new Integer(-1),
					new Long(-1));
		}
		// for every reading sent create ReadingAsset + ReadingPointOfMeasure + ReadingPointOfMeasureStatic
		for (int i = 0; i < readings.size(); i++) {
			JSONObject readingItem = (JSONObject) readings.get(i);
			// Unboxing a missing timestamp throws and ends the whole file. Values below 1999999999
			// are treated as seconds, so 1600000000 becomes 1600000000000, while 1999999999 and
			// above are kept as they are.
			long timeStamp = (long) readingItem.get("timestamp");
			// timestamps in seconds are converted to milliseconds
			timeStamp = timeStamp < 1999999999L ? timeStamp * 1000 : timeStamp;
			// add reading as a new ReadingAsset
			ReadingAsset readingAsset = this.getCustomerDataManager().prepareReadingAsset(
					assetReadable,
					pointOfMeasure,
					null,
					pomStatic,
					timeStamp);
			// When prepareReadingAsset returns null, the reading is skipped and nothing is stored
			// for it.
			if (readingAsset != null) {
				ret.add(readingAsset);
				// Concatenation turns a missing serial number into the text "null" instead of
				// failing.
				String sensorSerialNumber = ((Long) readingItem.get("sensorSerialNumber")) + "";
				// Each value key is tried on its own. A missing key or the wrong JSON type throws
				// inside its own try and leaves that value null.
				Double valueDouble = null;
				Integer valueInt = null;
				Float valueFloat = null;
				String valueText = null;
				try {
					valueDouble = ((Number) readingItem.get("valueDouble")).doubleValue();
				} catch (Exception e) {
				}
				try {
					valueInt = ((Long) readingItem.get("valueInt")).intValue();
				} catch (Exception e) {
				}
				try {
					valueFloat = ((Number) readingItem.get("valueFloat")).floatValue();
				} catch (Exception e) {
				}
				try {
					valueText = (String) readingItem.get("valueText");
				} catch (Exception e) {
				}
				// new ReadingPoM
				ReadingPointOfMeasure rPoM = this.getCustomerDataManager().prepareReadingPointOfMeasure(
						assetReadable,
						readingAsset,
						pointOfMeasure,
						null,
						pomStatic,
						timeStamp);
				// reading
				int readingPointOfMeasureStaticId = 0;
				// Only one value is stored, chosen in the order double, int, float, text. Double
				// is checked first because any numeric valueDouble, even 5, is accepted through
				// Number. When all four are null, the id stays 0 and 0 is still linked on rPoM.
				if (valueDouble != null) {
					double val = valueDouble.doubleValue();
					readingPointOfMeasureStaticId = this
							.getCustomerDataManager()
							.appendReadingPointOfMeasureStatic(
									readingAsset.getId(),
									rPoM.getId(),
									assetReadable.getAssetReadableId(),
									pointOfMeasure.getId(),
									pomStatic.getId(),
									val,
									timeStamp,
									sensorSerialNumber);
				} else if (valueInt != null) {
					int val = valueInt.intValue();
					readingPointOfMeasureStaticId = this
							.getCustomerDataManager()
							.appendReadingPointOfMeasureStatic(
									readingAsset.getId(),
									rPoM.getId(),
									assetReadable.getAssetReadableId(),
									pointOfMeasure.getId(),
									pomStatic.getId(),
									val,
									timeStamp,
									sensorSerialNumber);
				} else if (valueFloat != null) {
					float val = valueFloat.floatValue();
					readingPointOfMeasureStaticId = this
							.getCustomerDataManager()
							.appendReadingPointOfMeasureStatic(
									readingAsset.getId(),
									rPoM.getId(),
									assetReadable.getAssetReadableId(),
									pointOfMeasure.getId(),
									pomStatic.getId(),
									val,
									timeStamp,
									sensorSerialNumber);
				} else if (valueText != null) {
					String val = valueText;
					readingPointOfMeasureStaticId = this
							.getCustomerDataManager()
							.appendReadingPointOfMeasureStatic(
									readingAsset.getId(),
									rPoM.getId(),
									assetReadable.getAssetReadableId(),
									pointOfMeasure.getId(),
									pomStatic.getId(),
									val,
									timeStamp,
									sensorSerialNumber);
				}
				// sets new rPoM on readingAsset
				readingAsset.addReadingPointOfMeasureId(pointOfMeasure.getId(), rPoM.getId());
				// The link to rPoM is added before the insert, so the object handed to the map
				// already carries it.
				this.getCustomerDataManager().insertReadingAssetMap(readingAsset);
				// sets new readingPointOfMeasureStatic on rPoM
				rPoM.addReadingPoMStaticId(pomStatic.getId(), readingPointOfMeasureStaticId);
				// Likewise, the static reading id is attached before rPoM is inserted.
				this.getCustomerDataManager().insertReadingPointOfMeasureMap(rPoM);
			}
		}
		return ret;
	}

	// process read if SDT0340 is sent
	/// asset, pointofmeasure and pointofmeasuredynamic are resolved or created
	/// assets map must be locked
	private List<ReadingAsset> parseDynamicReadings340(AssetReadable assetReadable, String pointOfMeasureTagId,
			String pointOfMeasureDynamicTagId, String pointOfMeasureDynamicName, JSONArray readings,
			String outputFolder, int assetSensorModelHardId) {
		// Unlike the static path, every reading here needs timeLength, samplingRate, bitsPerSample
		// and a "reading" array, in addition to timestamp.
		List<ReadingAsset> ret = new ArrayList<ReadingAsset>();
		if (assetReadable == null)
			return ret;
		// asset selected
		PointOfMeasure pointOfMeasure = this.getCustomerDataManager().getPointOfMeasureByTagId(
				assetReadable.getPointsOfMeasureIdList(),
				pointOfMeasureTagId);
		if (pointOfMeasure == null)
			return ret;
		// pointOfMeasureDynamic
		PointOfMeasureDynamic pomDyn = this.getCustomerDataManager().getPointOfMeasureDynamicByTagId(
				pointOfMeasure.getDynamicPointsIdList(),
				pointOfMeasureDynamicTagId);
		// A missing dynamic point is created with waveform and spectrum settings copied from the
		// sensor model's first dynamic capability.
		if (pomDyn == null) {
			logger.info("Must create pomDyn");
			String name = pointOfMeasureDynamicName != null ? pointOfMeasureDynamicName : "DYNP created in device";
			AssetSensorModel assetSensorModel = getCustomerDataManager()
					.getAssetSensorModelByHardId(assetSensorModelHardId);
			int assetSensorModelId = assetSensorModel != null ? assetSensorModel.getId() : 0;
			String description = name;
			int wfMagnitude = 0;
			int wfUnit = 0;
			int spUnit = 0;
			int spTypeDetection = 0;
			int wfTypeDetection = 0;
			int spMagnitude = 0;
			// try to set magnitudes from the sensor model's dynamic capability or keep defaults
			try {
				// A null sensor model, an empty capability list or a missing capability throws
				// here. The error is logged and all six settings stay 0, so creation still
				// proceeds.
				int dynCapId = (int) assetSensorModel.getAssetSensorModelDynamicCapabilityIdList().toArray()[0];
				AssetSensorModelDynamicCapability dynCap = getCustomerDataManager()
						.getAssetSensorModelDynamicCapabilityById(dynCapId);
				wfMagnitude = dynCap.getWfMagnitude();
				wfUnit = dynCap.getWfUnit();
				wfTypeDetection = dynCap.getWfTypeDetection();
				spMagnitude = dynCap.getSpMagnitude();
				spUnit = dynCap.getSpUnit();
				spTypeDetection = dynCap.getSpTypeDetection();
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
			// The order value is the existing dynamic count plus 10. The active flag, creator and
			// creation date are copied from the parent point of measure.
			pomDyn = this.getCustomerDataManager().insertPointOfMeasureDynamicObj(name, description, 0,
					pointOfMeasure.getId(),
					pointOfMeasure.getDynamicPointsIdList().size() + 10,
					assetSensorModelId,
					pointOfMeasureDynamicTagId,
					wfMagnitude,
					wfUnit,
					wfTypeDetection,
					spMagnitude,
					spUnit,
					spTypeDetection,
					pointOfMeasure.isActive(),
					pointOfMeasure.getCreatedBy(),
					pointOfMeasure.getCreatedDate());
		}

		// for every reading sent create ReadingAsset + ReadingPointOfMeasure + dynamic parameters + Waveform
		for (int i = 0; i < readings.size(); i++) {
			JSONObject readingItem = (JSONObject) readings.get(i);
			// Same seconds-to-milliseconds rule as the static path, for example 1600000000 becomes
			// 1600000000000.
			long timeStamp = (long) readingItem.get("timestamp");
			// timestamps in seconds are converted to milliseconds
			timeStamp = timeStamp < 1999999999L ? timeStamp * 1000 : timeStamp;
			// add reading as a new ReadingAsset
			ReadingAsset readingAsset = this.getCustomerDataManager().prepareReadingAsset(
					assetReadable,
					pointOfMeasure,
					pomDyn,
					null,
					timeStamp);
			// A null from prepareReadingAsset skips the reading, including its parameters and
			// waveform.
			if (readingAsset != null) {
				ret.add(readingAsset);
				// Each field must be an integral JSON number. A fractional timeLength such as 2.5
				// arrives as Double, fails the cast and propagates out of this method.
				float timeLength = (float) (long) readingItem.get("timeLength");
				int samplingRate = (int) (long) readingItem.get("samplingRate");
				int bitsPerSample = (int) (long) readingItem.get("bitsPerSample");
				String waveFileName = (String) readingItem.get("wave");
				// Calculation constants are optional. They are checked once per reading, so a list
				// repeated across readings only re-compares values that already exist.
				JSONArray pointOfMeasureDynamicCalcConstantList = (JSONArray) readingItem
						.get("pointOfMeasureDynamicCalcConstantList");
				// build calcConstant
				if (pointOfMeasureDynamicCalcConstantList != null) {
					// for every calcConstant sent create if needed for pointOfMeasureDynamic
					parsePointOfMeasureDynamicCalcConstantList(pointOfMeasureDynamicCalcConstantList, pomDyn);
				}

				// build reads from reading parameters
				// new ReadingPoM
				ReadingPointOfMeasure rPoM = this.getCustomerDataManager().prepareReadingPointOfMeasure(
						assetReadable,
						readingAsset,
						pointOfMeasure,
						pomDyn,
						null,
						timeStamp);
				// pomDyn
				ReadingPointOfMeasureDynamic rPoMDyn = this.getCustomerDataManager()
						.appendReadingPointOfMeasureDynamic(
								readingAsset.getId(),
								rPoM.getId(),
								assetReadable.getAssetReadableId(),
								pointOfMeasure.getId(),
								pomDyn.getId());
				// pomDyn parameters
				JSONArray reading = (JSONArray) readingItem.get("reading");
				// Each entry is one parameter value. A missing "reading" array throws, and the
				// exception leaves this method.
				for (int j = 0; j < reading.size(); j++) {
					JSONObject rObj = (JSONObject) reading.get(j);
					String parameterName = (String) rObj.get("parameterName");
					String parameterTagId = (String) rObj.get("parameterTagId");
					String sensorSerialNumber = ((Long) rObj.get("sensorSerialNumber")) + "";
					Double valueDouble = null;
					Integer valueInt = null;
					Float valueFloat = null;
					String valueText = null;
					try {
						valueDouble = ((Number) rObj.get("valueDouble")).doubleValue();
					} catch (Exception e) {
					}
					try {
						valueInt = ((Long) rObj.get("valueInt")).intValue();
					} catch (Exception e) {
					}
					try {
						valueFloat = ((Number) rObj.get("valueFloat")).floatValue();
					} catch (Exception e) {
					}
					try {
						valueText = (String) rObj.get("valueText");
					} catch (Exception e) {
					}

					// Magnitude and unit are optional, default to 0 and matter only when the
					// parameter has to be created.
					int magnitude = 0;
					try {
						magnitude = (int) (long) rObj.get("magnitude");
					} catch (Exception e) {
					}
					int unit = 0;
					try {
						unit = (int) (long) rObj.get("unit");
					} catch (Exception e) {
					}
					// pomDynParam
					PointOfMeasureDynParam pomDynParam = this.getCustomerDataManager()
							.getPointOfMeasureDynParamByTagId(pomDyn.getDynParamIdList(), parameterTagId);
					// Unknown parameter tag ids create a parameter with the formatted name and the
					// visibility mapped from it. The order value is the current count plus 10.
					if (pomDynParam == null) {
						logger.info("Must create pomDynParam");
						String parameterNameFormat = getCustomerDataManager().getParameterNameFormat(parameterName);
						pomDynParam = this.getCustomerDataManager().insertPointOfMeasureDynParamObj(
								parameterNameFormat,
								parameterNameFormat,
								magnitude,
								unit,
								parameterTagId,
								0,
								pomDyn.getId(),
								pomDyn.getDynParamIdList().size() + 10,
								getCustomerDataManager().getVisibilityByParameterName(parameterNameFormat),
								true,
								new Integer(-1),
								new Long(-1));
						// The local pomDyn is replaced by the object fetched by id. Later lookups
						// and size-based order values in this loop and in later readings use that
						// object's parameter list.
						pomDyn = getCustomerDataManager().getPointOfMeasureDynamicById(pomDyn.getId());
					}
					// Same precedence as the static path: double, int, float, then text. An entry
					// with no usable value gets no reading row and no link.
					ReadingPointOfMeasureDynParam readingPointOfMeasureDynParam = null;
					// prepared ReadingPointOfMeasureDynParam
					if (valueDouble != null) {
						double val = valueDouble.doubleValue();
						readingPointOfMeasureDynParam = this.getCustomerDataManager()
								.appendReadingPointOfMeasureDynParam(
										assetReadable.getAssetReadableId(),
										pointOfMeasure.getId(),
										pomDyn.getId(),
										pomDynParam.getId(),
										rPoMDyn.getId(),
										val,
										timeStamp,
										sensorSerialNumber);
						// sets new readingPointOfMeasureDynParam on rPoMDyn
						rPoMDyn.addReadingPoMDynParam(pomDynParam.getId(), readingPointOfMeasureDynParam.getId());
					} else if (valueInt != null) {
						int val = valueInt.intValue();
						readingPointOfMeasureDynParam = this.getCustomerDataManager()
								.appendReadingPointOfMeasureDynParam(
										assetReadable.getAssetReadableId(),
										pointOfMeasure.getId(),
										pomDyn.getId(),
										pomDynParam.getId(),
										rPoMDyn.getId(),
										val,
										timeStamp,
										sensorSerialNumber);
						// sets new readingPointOfMeasureDynParam on rPoMDyn
						rPoMDyn.addReadingPoMDynParam(pomDynParam.getId(), readingPointOfMeasureDynParam.getId());
					} else if (valueFloat != null) {
						float val = valueFloat.floatValue();
						readingPointOfMeasureDynParam = this.getCustomerDataManager()
								.appendReadingPointOfMeasureDynParam(
										assetReadable.getAssetReadableId(),
										pointOfMeasure.getId(),
										pomDyn.getId(),
										pomDynParam.getId(),
										rPoMDyn.getId(),
										val,
										timeStamp,
										sensorSerialNumber);
						// sets new readingPointOfMeasureDynParam on rPoMDyn
						rPoMDyn.addReadingPoMDynParam(pomDynParam.getId(), readingPointOfMeasureDynParam.getId());
					} else if (valueText != null) {
						String val = valueText;
						readingPointOfMeasureDynParam = this.getCustomerDataManager()
								.appendReadingPointOfMeasureDynParam(
										assetReadable.getAssetReadableId(),
										pointOfMeasure.getId(),
										pomDyn.getId(),
										pomDynParam.getId(),
										rPoMDyn.getId(),
										val,
										timeStamp,
										sensorSerialNumber);
						// sets new readingPointOfMeasureDynParam on rPoMDyn
						rPoMDyn.addReadingPoMDynParam(pomDynParam.getId(), readingPointOfMeasureDynParam.getId());
					}
				}
				// wave
				Path baseFolder = Paths.get(outputFolder).toAbsolutePath().normalize();
				// The wave name is joined to the unpacked folder, and both paths are normalized so
				// that ".." segments are resolved before the containment check.
				Path fileLocation = Paths
						.get(outputFolder + File.separator + waveFileName).toAbsolutePath().normalize();
				try {
					// A name like "../x.wav" resolves outside the folder and is refused, as is an
					// empty name that resolves to the folder itself. The IOException is only
					// logged, so the reading is kept without a waveform.
					if (!fileLocation.startsWith(baseFolder) || fileLocation.equals(baseFolder)) {
						throw new IOException("Waveform file is not inside the reading folder: " + waveFileName);
					}
					// The whole waveform is loaded into memory and passed as bytes.
					byte[] info = Files.readAllBytes(fileLocation);
					int rwfId = this.getCustomerDataManager().appendReadingWaveform(
							rPoMDyn.getId(),
							timeLength,
							samplingRate,
							info,
							null,
							bitsPerSample);
					// The waveform id and the dynamic point are registered only after the append
					// succeeds.
					rPoMDyn.addReadingWaveFormId(rwfId);
					// register the waveform's pomDyn on readingAsset
					readingAsset.addWFPoMDyn(rPoMDyn.getPointOfMeasureDynamicId(), null);
				} catch (IOException e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
				// sets new rPoM on readingAsset
				readingAsset.addReadingPointOfMeasureId(pointOfMeasure.getId(), rPoM.getId());
				// All links are added before these inserts, so each object handed to the maps
				// carries its final references.
				this.getCustomerDataManager().insertReadingAssetMap(readingAsset);
				// sets new rPoMDyn on rPoM
				rPoM.addReadingPoMDynamicId(pomDyn.getId(), rPoMDyn.getId());
				this.getCustomerDataManager().insertReadingPointOfMeasureMap(rPoM);
				// rPoMDyn is inserted last, after its parameter ids and waveform id have been
				// attached.
				this.getCustomerDataManager().insertReadingPointOfMeasureDynamicMap(rPoMDyn);

			}
		}
		return ret;
	}

	/**
	 * Missing constant types are created on pomDyn. Existing ones are never updated: a differing
	 * value is only logged. Each entry needs an integral "typeCalcConstant", otherwise the
	 * exception leaves this method.
	 */
	public void parsePointOfMeasureDynamicCalcConstantList(JSONArray pointOfMeasureDynamicCalcConstantList,
			PointOfMeasureDynamic pomDyn) {
		for (int k = 0; k < pointOfMeasureDynamicCalcConstantList.size(); k++) {
			JSONObject cc = (JSONObject) pointOfMeasureDynamicCalcConstantList.get(k);
			Long typeCalcConstantIdLong = (Long) cc.get("typeCalcConstant");
			int typeCalcConstantId = typeCalcConstantIdLong.intValue();
			float value = 0;
			String valueText = null;
			try {
				// A numeric value is kept as a float. Otherwise the value is read as text, and
				// value stays 0. A missing value yields null text.
				Double valueDouble = ((Number) cc.get("value")).doubleValue();
				value = valueDouble.floatValue();
			} catch (Exception e) {
				valueText = (String) cc.get("value");
			}
			String name = (String) cc.get("name");
			// compare if calcConstant is in pomDyn
			PointOfMeasureDynamicCalcConstantAbs pomDynamicCalcConstantAbs = getTypeCalcConstantByDynPoMandCalcConstantType(
					pomDyn,
					typeCalcConstantId);
			// Matching is by type only. The name in the reading is used only when a new constant
			// is created.
			if (pomDynamicCalcConstantAbs == null) {
				logger.info("Must create calcConstant for pomDyn: " + pomDyn.toString());
				getCustomerDataManager().insertPointOfMeasureDynamicCalcConstant(pomDyn.getId(), name,
						typeCalcConstantId, value, valueText);
			} else {
				// Comparison is exact float inequality. A text constant is compared as 0, and a
				// stored 1.5 against a read 1.25 logs an error and keeps 1.5.
				if (pomDynamicCalcConstantAbs.getValue() != value) {
					logger.error(pomDyn.toString() + " has pomDynamicCalcConstantAbs type " + typeCalcConstantId
							+ " has different value from reading " + value);
				}
			}
		}
	}

	/**
	 * Scans the constants map of pomDyn in its iteration order, skips null entries and returns the
	 * first entry with the requested type. Returns null when none matches or the map is empty.
	 */
	public PointOfMeasureDynamicCalcConstantAbs getTypeCalcConstantByDynPoMandCalcConstantType(
			PointOfMeasureDynamic pomDyn,
			int typeCalcConstantId) {
		Iterator iter = pomDyn.getPointOfMeasureDynamicCalcConstantList().keySet().iterator();
		while (iter.hasNext()) {
			Integer ccId = (Integer) iter.next();
			PointOfMeasureDynamicCalcConstantAbs pomDynCC = pomDyn
					.getPointOfMeasureDynamicCalcConstantList().get(ccId);
			if (pomDynCC != null) {
				if (pomDynCC.getTypeCalcConstant() == typeCalcConstantId)
					return pomDynCC;
			}
		}
		return null;
	}
}
