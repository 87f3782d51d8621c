/*
 * Serialises an inspection route survey to a JSON tree, optionally nesting the full JSON of each
 * asset readable it covers. The caller passes in lookup maps keyed by id. The survey walks its own
 * list of surveyed-readable ids and resolves each one in three steps: through irsAssetReadableMap
 * to a survey entry, then through assetReadableId2AssetIdMap to an asset id, then through
 * assetReadableMap to an AssetReadable. That AssetReadable's own toJson receives the remaining
 * point-of-measure and catalogue maps. When any of the first three maps is null, the "childs"
 * array is left out and only the flat survey fields are written.
 */
package com.lordalio.survey;

import com.lordalio.sysitems.asset.AssetCategory;
import com.lordalio.sysitems.asset.AssetClass;
import com.lordalio.sysitems.asset.AssetManufacturer;
import com.lordalio.sysitems.asset.AssetModel;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.AssetSensorModel;
import com.lordalio.sysitems.asset.AssetType;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasure;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynFreqSet;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynParam;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureDynamic;
import com.lordalio.sysitems.asset.pointofmeasure.PointOfMeasureStatic;
import com.lordalio.sysitems.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Concrete survey type whose state lives in inherited fields; this class only reads them for JSON
 * output and overwrites some of them in copyInfo.
 */
public class InspectionRouteSurvey extends InspectionRouteSurveyAbs {

	private static final long serialVersionUID = -2722655269763694123L;

    public InspectionRouteSurvey(int customerId, int id, int inspectionRoute, long plannedDate, long surveyStartDate,
                                 long surveyEndDate, String name, String tagId) {
        super(customerId, id, inspectionRoute, plannedDate, surveyStartDate, surveyEndDate, name, tagId);
    }

    /**
     * Passes null for every lookup map, so the result holds only the flat survey fields and has no
     * "childs" array.
     */
    public JSONObject toJson() {
		return toJson(null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

	public void delete() {
	}

	/**
	 * Copies only the planned, start and end dates and the name. The id, customer, route, tagId
	 * and id lists of this survey stay unchanged, so changing any of those needs a separate step.
	 */
	public void copyInfo(InspectionRouteSurveyAbs newInspectionRouteSurveyAbs) {
        this.plannedDate = newInspectionRouteSurveyAbs.getPlannedDate();
        this.surveyStartDate = newInspectionRouteSurveyAbs.getSurveyStartDate();
        this.surveyEndDate = newInspectionRouteSurveyAbs.getSurveyEndDate();
        this.name = newInspectionRouteSurveyAbs.getName();
	}

    @SuppressWarnings("unchecked")
    public JSONObject toJson  (Map<Integer, Integer> assetReadableId2AssetIdMap, Map<Integer, InspectionRouteSurveyAssetReadable> irsAssetReadableMap,
                               Map<Integer, AssetReadable> assetReadableMap, Map<Integer, PointOfMeasure> pointOfMeasureMap,
                               Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap, Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap,
                               Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap, Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap,
                               Map<Integer, AssetType> assetTypeMap, Map<Integer, AssetClass> assetClassMap,
                               Map<Integer, AssetCategory> assetCategoryMap, Map<Integer, AssetManufacturer> assetManufacturerMap,
                               Map<Integer, AssetModel> assetModelMap, Map<Integer, AssetSensorModel> assetSensorModelMap) {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("inspectionRoute", this.inspectionRoute);
        // A date of 0 marks an unset value and is written as an empty string; any other value is
        // formatted by sdfOnlyDate. The same rule applies to the start and end dates below.
        if (plannedDate != 0)
        	obj.put("plannedDate", sdfOnlyDate.format(this.plannedDate));
        else
        	obj.put("plannedDate", "");
        if (surveyStartDate != 0)
        	obj.put("surveyStartDate", sdfOnlyDate.format(this.surveyStartDate));
        else
        	obj.put("surveyStartDate", "");
        if (surveyEndDate != 0)
        	obj.put("surveyEndDate", sdfOnlyDate.format(this.surveyEndDate));
        else
        	obj.put("surveyEndDate", "");

        obj.put("name", this.name);
        obj.put("tagId", this.tagId);
        // The id list is also written as a single flat string by Utils.integerSetToString, whether
        // or not nested children are produced below.
        obj.put("irAssetReadableIdList", Utils.integerSetToString(this.getIrAssetReadableIdList()));

        // All three maps are needed to get from a surveyed-readable id to an AssetReadable; the
        // remaining maps are only passed through to AssetReadable.toJson.
        if (assetReadableId2AssetIdMap != null && irsAssetReadableMap != null && assetReadableMap != null) {
            JSONArray array = new JSONArray();
            List<InspectionRouteSurveyAssetReadable> irsArList = new ArrayList<>();
            for (Integer irAssetReadable : this.getIrAssetReadableIdList()) {
                InspectionRouteSurveyAssetReadable irsAr = irsAssetReadableMap.get(irAssetReadable);
                irsArList.add(irsAr);
            }
            // Sorting uses the natural ordering of InspectionRouteSurveyAssetReadable, so children
            // appear in that order and not in the order of the id list.
            Collections.sort(irsArList);
            for (InspectionRouteSurveyAssetReadable irsAr : irsArList) {
                int assetReadableId = irsAr.getAssetReadableId();
                // assetReadableMap is looked up with the asset id obtained here, not with the
                // asset readable id, so it must be keyed by the values of
                // assetReadableId2AssetIdMap.
                int assetId = assetReadableId2AssetIdMap.get(assetReadableId);
                AssetReadable assetReadable = assetReadableMap.get(assetId);
                // The two trailing nulls fill extra arguments of AssetReadable.toJson that this
                // survey never supplies.
                JSONObject assetReadableJSON = assetReadable.toJson(assetReadableMap, pointOfMeasureMap, pointOfMeasureStaticMap,
                        pointOfMeasureDynamicMap, pointOfMeasureDynParamMap, pointOfMeasureDynFreqSetMap, assetTypeMap,
                        assetClassMap, assetCategoryMap, assetManufacturerMap, assetModelMap,
                        assetSensorModelMap, null, null);
                array.add(assetReadableJSON);
            }
            obj.put("childs", array);
        }
        obj.put("readingAssetIdList", Utils.integerSetToString(this.getReadingAssetIdList()));
		obj.put("typenode", this.getTypeTreeNode().toString());
        obj.put("tagId", this.tagId);
		return obj;
	}

    /**
     * Variant that drops missing and inactive survey entries and orders the children by
     * AssetReadable's natural ordering instead of the survey entries' ordering.
     */
    @SuppressWarnings("unchecked")
    public JSONObject toJson  (Map<Integer, Integer> assetReadableId2AssetIdMap, Map<Integer, InspectionRouteSurveyAssetReadable> irsAssetReadableMap,
                               Map<Integer, AssetReadable> assetReadableMap, Map<Integer, PointOfMeasure> pointOfMeasureMap,
                               Map<Integer, PointOfMeasureStatic> pointOfMeasureStaticMap, Map<Integer, PointOfMeasureDynamic> pointOfMeasureDynamicMap,
                               Map<Integer, PointOfMeasureDynParam> pointOfMeasureDynParamMap, Map<Integer, PointOfMeasureDynFreqSet> pointOfMeasureDynFreqSetMap,
                               Map<Integer, AssetType> assetTypeMap, Map<Integer, AssetClass> assetClassMap,
                               Map<Integer, AssetCategory> assetCategoryMap, Map<Integer, AssetManufacturer> assetManufacturerMap,
                               Map<Integer, AssetModel> assetModelMap, Map<Integer, AssetSensorModel> assetSensorModelMap, boolean sortedByAssetSortOrder) {
        JSONObject obj = new JSONObject();
        obj.put("id", this.id);
        obj.put("inspectionRoute", this.inspectionRoute);
        if (plannedDate != 0)
            obj.put("plannedDate", sdfOnlyDate.format(this.plannedDate));
        else
            obj.put("plannedDate", "");
        if (surveyStartDate != 0)
            obj.put("surveyStartDate", sdfOnlyDate.format(this.surveyStartDate));
        else
            obj.put("surveyStartDate", "");
        if (surveyEndDate != 0)
            obj.put("surveyEndDate", sdfOnlyDate.format(this.surveyEndDate));
        else
            obj.put("surveyEndDate", "");

        obj.put("name", this.name);
        obj.put("tagId", this.tagId);
        obj.put("irAssetReadableIdList", Utils.integerSetToString(this.getIrAssetReadableIdList()));

        if (assetReadableId2AssetIdMap != null && irsAssetReadableMap != null && assetReadableMap != null) {
            JSONArray array = new JSONArray();
            List<InspectionRouteSurveyAssetReadable> irsArList = new ArrayList<>();
            for (Integer irAssetReadable : this.getIrAssetReadableIdList()) {
                InspectionRouteSurveyAssetReadable irsAr = irsAssetReadableMap.get(irAssetReadable);
                // Entries absent from irsAssetReadableMap or marked inactive are dropped here, so
                // they never reach the id lookups below.
                if (irsAr != null && irsAr.isActive()) irsArList.add(irsAr);
            }
            Collections.sort(irsArList);

            ArrayList<AssetReadable> assetReadables = new ArrayList<>();
            for (InspectionRouteSurveyAssetReadable irsAr : irsArList) {
                int assetReadableId = irsAr.getAssetReadableId();
                // Each surveyed entry still needs an entry in assetReadableId2AssetIdMap for its
                // asset readable id, because the result is unboxed into an int.
                int assetId = assetReadableId2AssetIdMap.get(assetReadableId);
                assetReadables.add(assetReadableMap.get(assetId));
            }
            // The final order is AssetReadable's natural ordering. Because Collections.sort is
            // stable, readables that compare equal keep the order from the sort of survey entries
            // above. For example, if A and B compare equal and A's survey entry sorted first, A
            // stays first.
            Collections.sort(assetReadables);
            for (AssetReadable assetReadable : assetReadables) {
                JSONObject assetReadableJSON = assetReadable.toJson(assetReadableMap, pointOfMeasureMap, pointOfMeasureStaticMap,
                        pointOfMeasureDynamicMap, pointOfMeasureDynParamMap, pointOfMeasureDynFreqSetMap, assetTypeMap,
                        assetClassMap, assetCategoryMap, assetManufacturerMap, assetModelMap,
                        assetSensorModelMap, null, null);
                array.add(assetReadableJSON);
            }
            obj.put("childs", array);
        }
        obj.put("readingAssetIdList", Utils.integerSetToString(this.getReadingAssetIdList()));
        obj.put("typenode", this.getTypeTreeNode().toString());
        obj.put("tagId", this.tagId);
        return obj;
    }
}
