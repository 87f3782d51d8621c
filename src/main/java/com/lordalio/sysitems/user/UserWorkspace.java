/*
 * Serializes a user's workspace (name, sort order, stored layout text and widget ids) to JSON.
 * Given a map from widget id to widget, it also embeds each widget's own JSON. The layout string
 * is parsed into a nested object rather than copied as text.
 */
package com.lordalio.sysitems.user;

import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.sys.user.UserWorkspaceAbs;
import com.lordalio.sysitems.utils.Utils;

import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class UserWorkspace extends UserWorkspaceAbs {

	private static Logger logger = Logger.getLogger(UserWorkspace.class);

	private static final long serialVersionUID = 3889729859652313650L;

	public UserWorkspace(int customerId, int id, String name, int sortOrder, String layoutJson) {
		super(customerId, id, name, sortOrder, layoutJson);
	}

	@Override
	public JSONObject toJson() {
		return this.toJson(null);
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson(Map<Integer, UserWorkspaceWidget> id2userWorkspaceWidgetMap) {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("name", this.name);
		obj.put("sortOrder", this.sortOrder);
		// A null layout becomes an empty string. Text that fails to parse is ignored, and the
		// layoutJson key is then left out entirely.
		try {
			if (this.layoutJson == null) {
				obj.put("layoutJson", "");
			} else {
				JSONParser parser = new JSONParser();
				JSONObject layout = (JSONObject) parser.parse(this.layoutJson);
				obj.put("layoutJson", layout);
			}
		} catch (ParseException e) {
		}
		obj.put("userWorkspaceWidgetIdList", Utils.integerSetToString(this.getUserWorkspaceWidgetIdList()));
		// Widgets are embedded in the order the id list iterates. An id absent from the map makes
		// get return null, and the resulting NullPointerException, like any exception from a
		// widget's toJson, is logged and that widget skipped, so the array can be shorter than the
		// id list.
		if (id2userWorkspaceWidgetMap != null) {
			JSONArray array = new JSONArray();
			for (Integer i : this.getUserWorkspaceWidgetIdList()) {
				try {
					array.add(id2userWorkspaceWidgetMap.get(i).toJson());
				} catch (Exception e) {
					logger.error(StackTraceUtil.getStackTrace(e));
				}
			}
			obj.put("userWorkspaceWidget", array);
		}
		return obj;
	}

}
