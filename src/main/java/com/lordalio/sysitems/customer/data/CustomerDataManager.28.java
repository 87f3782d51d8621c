package com.lordalio.sysitems.customer.data;
import com.lordalio.alarms.AlarmDefAbsoluteDynParamAbs;
import com.lordalio.alarms.AlarmDefAbsoluteStaticPointAbs;
import com.lordalio.alarms.AlarmDefRelativeDynParamAbs;
import com.lordalio.alarms.AlarmDefRelativeStaticPointAbs;
import com.lordalio.alarms.AlarmDefSafeDynParamAbs;
import com.lordalio.alarms.AlarmDefSafeStaticPointAbs;
import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearingAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBooleanAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueDoubleAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloatAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueIntAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueOpcAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValuePeriodicityAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueTextAbs;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamicCalcConstantAbs;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStaticCalcConstantAbs;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.Location;
import com.lordalio.sysitems.customer.Plant;
import com.lordalio.sysitems.utils.Constants;
import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The Class CustomerDataManager.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable {

    /** The logger. */
    private static Logger logger = Logger.getLogger(CustomerDataManager.class);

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
	 * Otherwise it returns "Ok", even when no branch copies anything: a PLANT or NODATA source, or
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
		case POM:
			copyPointOfMeasure2AssetReadable(fromId, toId, true, appUser);
			break;
		case DYNAMOICPOINT:
			copyDynPoint2PointOfMeasure(fromId, toId, true, appUser);
			break;
		case DYNAMICPOINTITEM:
			copyDynParam2DynPoint(fromId, toId, true, appUser);
			break;
		case STATICPOINTITEM:
			copyStaticPoint2PointOfMeasure(fromId, toId, true, appUser);
			break;
		case NODATA:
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
}
