/*
 * Concrete absolute alarm definition bound to a dynamic-parameter point of measure. The
 * constructor passes every field unchanged to AlarmDefAbsoluteDynParamAbs, and toJson builds a
 * flat JSON view holding the warning, alert and danger values and the point id.
 */
package com.lordalio.alarms;

import org.json.simple.JSONObject;

/**
 * Alarm Definition Absolute Dynamic Parameter Point.
 *
 */
public class AlarmDefAbsoluteDynParam extends AlarmDefAbsoluteDynParamAbs {

    private static final long serialVersionUID = 326436595347962099L;

    /**
     * Arguments are forwarded to the superclass constructor in the same order, so a new field must
     * be added to both signatures in matching position.
     */
    public AlarmDefAbsoluteDynParam(
            int customerId,
            int id,
            String name,
            Long useStart,
            Long useEnd,
            int priority,
            double warningVal,
            double alertVal,
            double dangerVal,
            int pointOfMeasureDynParamId,
            boolean active,
            Integer createdBy,
            Long createdDate,
            Integer updatedBy,
            Long updatedDate) {
        super(customerId, id, name, useStart, useEnd, priority, warningVal, alertVal, dangerVal, pointOfMeasureDynParamId, active, createdBy, createdDate, updatedBy, updatedDate);
    }

    @Override
    public JSONObject toJson() {
        // Only the keys put below are exported; customerId, active and the created/updated audit
        // values are left out.
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("name", name);
        // A null use period bound becomes an empty string rather than a missing key, so both keys
        // are always present.
        String useStartStr = useStart == null ? "" : sdfDate.format(useStart);
        obj.put("useStart", useStartStr);
        String useEndStr = useEnd == null ? "" : sdfDate.format(useEnd);
        obj.put("useEnd", useEndStr);
        obj.put("priority", priority);
        obj.put("typeAlarmDefinition", typeAlarmDefinition.toString());
        obj.put("warningVal", warningVal);
        obj.put("alertVal", alertVal);
        obj.put("dangerVal", dangerVal);
        obj.put("pointOfMeasureDynParamId", pointOfMeasureDynParamId);

        return obj;
    }
}
