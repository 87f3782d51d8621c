/*
 * Concrete safe-range alarm definition bound to a dynamic-parameter point: the constructor passes
 * its fields unchanged to AlarmDefSafeDynParamAbs, and toJson exports the minimum and maximum
 * values with the point id.
 */
package com.lordalio.alarms;

import org.json.simple.JSONObject;

public class AlarmDefSafeDynParam extends AlarmDefSafeDynParamAbs {

    private static final long serialVersionUID = 326432595347962099L;

    /**
     * Arguments are forwarded in the same order; none are checked or altered here.
     */
    public AlarmDefSafeDynParam(
            int customerId,
            int id,
            String name,
            Long useStart,
            Long useEnd,
            int priority,
            double minVal,
            double maxVal,
            int pointOfMeasureDynParamId,
            boolean active,
            Integer createdBy,
            Long createdDate,
            Integer updatedBy,
            Long updatedDate) {
        super(customerId, id, name, useStart, useEnd, priority, minVal, maxVal, pointOfMeasureDynParamId, active, createdBy, createdDate, updatedBy, updatedDate);
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("name", name);
        // Null use period bounds are exported as empty strings; customerId, active and the audit
        // fields are not exported.
        String useStartStr = useStart == null ? "" : sdfDate.format(useStart);
        obj.put("useStart", useStartStr);
        String useEndStr = useEnd == null ? "" : sdfDate.format(useEnd);
        obj.put("useEnd", useEndStr);
        obj.put("priority", priority);
        obj.put("typeAlarmDefinition", typeAlarmDefinition.toString());
        obj.put("minVal", minVal);
        obj.put("maxVal", maxVal);
        obj.put("pointOfMeasureDynParamId", pointOfMeasureDynParamId);

        return obj;
    }
}
