package com.lordalio.sysitems.user;

import com.lordalio.sysitems.sys.user.UserWorkspaceWidgetAbs;
import com.lordalio.sysitems.utils.Constants;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class UserWorkspaceWidget extends UserWorkspaceWidgetAbs {

	private static final long serialVersionUID = -3495982662757594559L;

	public UserWorkspaceWidget(int customerId, int id, int userWorkspace, Constants.TypeWidget typeWidget, String widgetJson) {
		super(customerId, id, userWorkspace, typeWidget, widgetJson);
	}

	/**
	 * The key set depends on widgetJson: with it, "type" holds the enum's string and "config" the
	 * parsed object; without it, the enum's string goes under "typeWidget" and there is no "config".
	 */
	@Override
	@SuppressWarnings("unchecked")
	public JSONObject toJson() throws Exception {
		JSONObject obj = null;

		if (this.widgetJson != null) {
			JSONParser parser = new JSONParser();
			obj = new JSONObject();
			obj.put("id", this.id);
			obj.put("userWorkspace", this.userWorkspace);
			
			obj.put("type", this.typeWidget.toString());
			
			// A ParseException here leaves this method; UserWorkspace.toJson logs it and drops the
			// widget.
			JSONObject config = (JSONObject) parser.parse(this.widgetJson);
			obj.put("config", config);
		} else {
			obj = new JSONObject();
			obj.put("id", this.id);
			obj.put("userWorkspace", this.userWorkspace);
			
			obj.put("typeWidget", this.typeWidget.toString());
		}
		return obj;
	}

}
