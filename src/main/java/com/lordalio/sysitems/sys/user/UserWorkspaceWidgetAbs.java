/*
 * Abstract serializable widget record for one customer: its own id, an int naming a workspace, a
 * TypeWidget constant from Constants and a widget JSON string, all set in the constructor and
 * replaceable through setters.
 */
package com.lordalio.sysitems.sys.user;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Constants.TypeWidget;

import java.io.Serializable;

public abstract class UserWorkspaceWidgetAbs extends BaseSysItem implements Serializable{
	
     protected int id;
     protected int userWorkspace;
     /**
      * TypeWidget constants print as their name, so toString shows for example WAVEFORM, or null
      * when none is set.
      */
     protected TypeWidget typeWidget;
     protected String widgetJson;

	 private static final long serialVersionUID = -5934151285868473809L;

	 
	 public UserWorkspaceWidgetAbs(int customerId, int id, int userWorkspace, TypeWidget typeWidget, String widgetJson){
		 super(customerId);
		 this.id=id;
		 this.userWorkspace=userWorkspace;
		 this.typeWidget=typeWidget;
		 this.widgetJson=widgetJson;
	 }


	public int getId(){
		return id;
	}

	public int getUserWorkspace(){
		return userWorkspace;
	}

	public TypeWidget getTypeWidget(){
		return typeWidget;
	}

	public String getWidgetJson(){
		return widgetJson;
	}
	
	@Override
	public String toString(){
		String out = "";
		out += "id: " + id;
		out += "userWorkspace: " + userWorkspace;
		out += "typeWidget: " + typeWidget;
		out += "widgetJson: " + widgetJson;
		return  out;
	}
	
	/**
	 * Unlike the other abstract records here, toJson is declared to throw Exception, so every
	 * caller must catch or declare that checked exception.
	 */
	public abstract Object toJson() throws Exception;

	public void setId(int id) {
		this.id = id;
	}

	public void setUserWorkspace(int userWorkspace) {
		this.userWorkspace = userWorkspace;
	}

	public void setTypeWidget(TypeWidget typeWidget) {
		this.typeWidget = typeWidget;
	}

	public void setWidgetJson(String widgetJson) {
		this.widgetJson = widgetJson;
	}

}
