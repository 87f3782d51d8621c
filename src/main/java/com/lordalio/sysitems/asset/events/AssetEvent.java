/*
 * Serializes an asset event to a JSON object with its id, asset id, text and event time. The event
 * time is epoch milliseconds formatted with the caller's SimpleDateFormat, or with the inherited
 * sdfDate formatter when none is given.
 */
package com.lordalio.sysitems.asset.events;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class AssetEvent extends AssetEventAbs {

    private static final long serialVersionUID = 1084067754466767532L;

    public AssetEvent(int customerId, int id, int assetId, long eventDateTime,
                      String text) {
        super(customerId, id, assetId, eventDateTime, text);
    }

    /**
     * Formats eventDateTime with the inherited sdfDate formatter.
     */
    public JSONObject toJson() {
        return toJson(null);
    }

    public JSONObject toJson(SimpleDateFormat sdf) {
        JSONObject obj = new JSONObject();

        obj.put("id", id);
        obj.put("assetId", assetId);
        obj.put("text", text);

        if (sdf != null) {
            obj.put("eventDateTime", sdf.format(new Date(eventDateTime)));
        } else {
            obj.put("eventDateTime", sdfDate.format(new Date(eventDateTime)));
        }


        return obj;
    }

}
