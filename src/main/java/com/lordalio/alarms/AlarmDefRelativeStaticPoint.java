/*
 * Concrete relative alarm definition bound to a static point, adding the reading lookups that
 * relative alarms compare against. toJson exports the thresholds, the relative type and the
 * inherited percentage. getReadingDetailValue, getPreviousValue and getFirstValue each choose a
 * reading id and resolve it through getValue, which asks the customer's in-memory data manager
 * first and falls back to a database load via ReadingLoader. All three get that manager from
 * LaunchProcess for this item.
 */
package com.lordalio.alarms;

import com.lordalio.readings.ReadingPointOfMeasureStatic;
import com.lordalio.sys.data.db.readings.ReadingLoader;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.customer.data.CustomerDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * Alarm Definition Relative Static Point.
 *
 */
public class AlarmDefRelativeStaticPoint extends AlarmDefRelativeStaticPointAbs {

    /**
     * Cached value of the referenced reading, loaded on first use.
     */
    private Double readingDetailValue = null;
    private static final long serialVersionUID = -5471128112134037534L;

    /**
     * readingPointOfMeasureStaticId names the single reading behind getReadingDetailValue, while
     * pointOfMeasureStaticId names the point whose readings getPreviousValue and getFirstValue
     * search.
     */
    public AlarmDefRelativeStaticPoint(int customerId,
            int id,
            String name,
            Long useStart,
            Long useEnd,
            int priority,
            double manualValue,
            double incWarning,
            double decWarning,
            double incAlert,
            double decAlert,
            double incDanger,
            double decDanger,
            AlarmDefRelative.TypeAlarmRelative typeAlarmRelative,
            int pointOfMeasureStaticId,
            int readingPointOfMeasureStaticId,
            boolean active,
            Integer createdBy,
            Long createdDate,
            Integer updatedBy,
            Long updatedDate) {
        super(customerId, id, name, useStart, useEnd, priority, manualValue, incWarning, decWarning, incAlert, decAlert, incDanger, decDanger, typeAlarmRelative, pointOfMeasureStaticId, readingPointOfMeasureStaticId, active, createdBy, createdDate, updatedBy, updatedDate);
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("name", name);
        String useStartStr = useStart == null ? "" : sdfDate.format(useStart);
        obj.put("useStart", useStartStr);
        String useEndStr = useEnd == null ? "" : sdfDate.format(useEnd);
        obj.put("useEnd", useEndStr);
        obj.put("priority", priority);
        obj.put("typeAlarmDefinition", typeAlarmDefinition.toString());
        // The relative type is exported by its enum constant name, while typeAlarmDefinition uses
        // toString.
        obj.put("typeAlarmRelative", typeAlarmRelative.name());
        obj.put("manualValue", manualValue);
        obj.put("incWarning", incWarning);
        obj.put("decWarning", decWarning);
        obj.put("incAlert", incAlert);
        obj.put("decAlert", decAlert);
        obj.put("incDanger", incDanger);
        obj.put("decDanger", decDanger);
        obj.put("pointOfMeasureStaticId", pointOfMeasureStaticId);
        obj.put("readingPointOfMeasureStaticId", readingPointOfMeasureStaticId);
        obj.put("percentage", percentage);
        return obj;
    }

    public double getReadingDetailValue() {
        // The first result is kept for the object's lifetime, including the 0 returned when the
        // reading is not found, so later changes to that reading are never seen.
        if (this.readingDetailValue == null) {
            this.readingDetailValue = getValue(LaunchProcess.getCustomerDataManagerBySysItem(this), this.readingPointOfMeasureStaticId);
        }
        return this.readingDetailValue;
    }

    /**
     * The value of the point's reading before its latest one (ids in order, as AlarmEvaluator takes
     * the highest id as the latest): from memory when it holds both, else from the database.
     */
    public double getPreviousValue() {
        CustomerDataManager cdm = LaunchProcess.getCustomerDataManagerBySysItem(this);
        // Copied so that sorting does not reorder the manager's own id list.
        List<Integer> ids = new ArrayList<Integer>(cdm.getPointOfMeasureStaticById(this.pointOfMeasureStaticId).getReadingPointOfMeasureStaticIdList());
        Collections.sort(ids);
        // Example: in-memory ids [15, 7, 12] sort to [7, 12, 15] and index 1 picks reading 12;
        // with one id or none, the database query with flag false supplies the id instead.
        return getValue(cdm, ids.size() > 1 ? ids.get(ids.size() - 2)
                : cdm.getCustomerDBManager().getReadingIdOfPoint("readingpointofmeasurestatic", "pointofmeasurestatic", this.pointOfMeasureStaticId, false));
    }

    /** The value of the point's first reading, from the database: memory holds only the latest readings. */
    public double getFirstValue() {
        CustomerDataManager cdm = LaunchProcess.getCustomerDataManagerBySysItem(this);
        // If the query returns null, getValue gives 0.
        return getValue(cdm, cdm.getCustomerDBManager().getReadingIdOfPoint("readingpointofmeasurestatic", "pointofmeasurestatic", this.pointOfMeasureStaticId, true));
    }

    /** The value of a reading: from memory first, then the database; 0 for no reading. */
    private double getValue(CustomerDataManager cdm, Integer readingId) {
        // A null id skips both lookups; a memory miss costs one database load, and a 0 result
        // cannot be told apart from a real zero reading.
        ReadingPointOfMeasureStatic r = readingId == null ? null : cdm.getReadingPointOfMeasureStaticById(readingId);
        if (r == null && readingId != null) {
            r = new ReadingLoader(cdm.getCustomer()).getReadingPointOfMeasureStaticByIdFromDB(readingId);
        }
        return r == null ? 0 : r.getValToDouble();
    }

}
