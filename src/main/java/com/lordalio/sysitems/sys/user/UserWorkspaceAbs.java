/*
 * Abstract serializable workspace for one customer that carries an id, a name, a layout JSON
 * string, a sort position and a set of widget ids. Workspaces order themselves by sortOrder
 * through the SortableItem compareTo, and the widget id set starts empty and is filled or trimmed
 * through the add and remove methods; subclasses produce the JSON form.
 */
package com.lordalio.sysitems.sys.user;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class UserWorkspaceAbs extends BaseSysItem implements SortableItem, Serializable{
	
     protected int id;
     protected String name;
     protected int sortOrder;
     protected String layoutJson;
     
	 /**
	  * A HashSet, so a repeated id is kept once and iteration order is unspecified.
	  */
	 protected Set<Integer> userWorkspaceWidgetIdList;
	 
	private static final long serialVersionUID = -7622780331696383694L;
	  
	public UserWorkspaceAbs(int customerId, int id, String name, int sortOrder, String layoutJson){
		 super(customerId);
		 this.id=id;
		 this.name=name;
		 this.sortOrder=sortOrder;
		 this.layoutJson=layoutJson;
		 userWorkspaceWidgetIdList=new HashSet<Integer>(); 
	 }


	@Override
	public int compareTo(SortableItem other) {
		// A null argument sorts after this item; otherwise only sortOrder counts, so workspaces
		// with sortOrder 3 and 5 compare as -1, and two with equal sortOrder compare as 0 whatever
		// their ids.
		if (other==null){
			return 1;
		}
		if (this.getSortOrder()==other.getSortOrder())
			return 0;
		else if (this.getSortOrder() > other.getSortOrder())
			return 1;
		else
			return -1;
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLayoutJson() {
		return layoutJson;
	}

	/**
	 * Returns the set held by this object itself, so changes made by callers alter this
	 * workspace's widget ids.
	 */
	public Set<Integer> getUserWorkspaceWidgetIdList() {
		return userWorkspaceWidgetIdList;
	}
	
	@Override
	public String toString(){		
		String out = "";
		out += "id: " + id;
		out += "name: " + name;
		out += "sortOrder: " + sortOrder;
		out += "layoutJson: " + layoutJson;
		out += "userWorkspaceWidgetIdList: " + Utils.integerSetToString(userWorkspaceWidgetIdList);
		return  out;
	}
	
	public synchronized void addUserWorkspaceWidgetId(int userWorkspaceWidgetId) {
		userWorkspaceWidgetIdList.add(userWorkspaceWidgetId);
	}

	public void removeUserWorkspaceWidgetId(int userWorkspaceWidgetId) {
		userWorkspaceWidgetIdList.remove(userWorkspaceWidgetId);
	}
	
	public abstract Object toJson();

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLayoutJson(String layoutJson) {
		this.layoutJson = layoutJson;
	}

}
