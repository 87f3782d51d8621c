/*
 * Items with an integer sort position that compare against any other SortableItem and are
 * serializable.
 */
package com.lordalio.sysitems.basic;

import java.io.Serializable;

public interface SortableItem extends Comparable<SortableItem>, Serializable {
	public int getSortOrder();
	public void setSortOrder(int pos);
}
