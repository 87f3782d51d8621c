/*
 * Records one asset readable inside a survey, with its comments and sort order, and serialises it
 * to JSON. toJson() gives only the flat fields; passing an already built asset readable object
 * nests it under "assetReadable". The customer id, active flag and created/updated values given to
 * the constructor are not written.
 */
package com.lordalio.survey;

import org.json.simple.JSONObject;

public class InspectionRouteSurveyAssetReadable extends InspectionRouteSurveyAssetReadableAbs {

	private static final long serialVersionUID = -2722655269763694123L;

    public InspectionRouteSurveyAssetReadable(int customerId, int id, int inspectionRouteSurvey, int assetReadableId,
            String comments, int sortOrder, boolean active, Integer createdBy, Long createdDate, Integer updatedBy, Long updatedDate) {
        super(customerId, id, inspectionRouteSurvey, assetReadableId, comments, sortOrder, active, createdBy, createdDate, updatedBy, updatedDate);
    }

    public JSONObject toJson() {
        return this.toJson(null);
    }

    @SuppressWarnings("unchecked")
    public JSONObject toJson(JSONObject ar) {
        JSONObject obj = new JSONObject();
        obj.put("id", this.id);
        obj.put("inspectionRouteSurvey", this.inspectionRouteSurvey);
        obj.put("assetReadableId", this.assetReadableId);
        obj.put("comments", this.comments);
        obj.put("sortOrder", this.sortOrder);
        if (ar != null) obj.put("assetReadable", ar);
        return obj;
    }

}
