package com.lordalio.sysitems.customer;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

/**
 * A time zone of the catalogue; its id string is also its key.
 */
public abstract class TimeZoneAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = -1603118887508346227L;

	protected String id;

	public TimeZoneAbs(int customerId, String id) {
		super(customerId);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		String str = "";
		str += " id: " + id;
		return str;
	}

	public abstract Object toJson();

}
