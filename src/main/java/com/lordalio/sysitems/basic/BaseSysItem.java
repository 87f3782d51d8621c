package com.lordalio.sysitems.basic;

import com.lordalio.exception.InvalidArgumentException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base for stored items: keeps the owning customer id and the moment the object was built.
 */
public abstract class BaseSysItem implements Serializable{
	
	 private static final long serialVersionUID = -7647887059132848521L;

	/**
	 * sdfDate keeps the time down to milliseconds; sdfOnlyDate keeps only the day.
	 */
	protected final static SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	protected final static SimpleDateFormat sdfOnlyDate = new SimpleDateFormat("yyyy-MM-dd");
	protected int customerId;
	private long created;
	public static final String ID = "id";
	
	public BaseSysItem(int customerId) {
		super();
		// Epoch milliseconds, set once when the object is built; there is no setter.
		created = System.currentTimeMillis();
		this.customerId = customerId;
	}

	public long getCreated() {
		return created;
    }
	
	/**
	 * Formats created with sdfDate, in the JVM default time zone.
	 */
	public String getCreatedStr() {
		return sdfDate.format(new Date(created));
	}

	public int getCustomerId() {
		return customerId;
	}

	/**
	 * Allows deletion by default; subclasses may override this.
	 */
	public boolean isDeleteable() throws InvalidArgumentException {
		return true;
	}

}
