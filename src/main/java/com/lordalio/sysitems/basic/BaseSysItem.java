/*
 * Base for serializable items owned by a customer: the constructor records the creation time in
 * epoch milliseconds and the owning customer id. getCreatedStr renders that time through a static
 * formatter that all instances share. Both shared formatters lock themselves on each format or
 * parse call, so threads can use one instance.
 */
package com.lordalio.sysitems.basic;

import com.lordalio.exception.InvalidArgumentException;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseSysItem implements Serializable{
	
	 private static final long serialVersionUID = -7647887059132848521L;

	protected final static SimpleDateFormat sdfDate = new SynchronizedDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	protected final static SimpleDateFormat sdfOnlyDate = new SynchronizedDateFormat("yyyy-MM-dd");
	protected int customerId;
	private long created;
	public static final String ID = "id";
	
	public BaseSysItem(int customerId) {
		super();
		created = System.currentTimeMillis();
		this.customerId = customerId;
	}

	public long getCreated() {
		return created;
    }
	
	public String getCreatedStr() {
		// The formatter has no explicit zone, so the text uses the JVM default time zone: a
		// created value of 0 prints as 1970-01-01 00:00:00.000 only under UTC.
		return sdfDate.format(new Date(created));
	}

	public int getCustomerId() {
		return customerId;
	}

	/**
	 * Always true here; the throws clause lets subclasses refuse deletion by throwing
	 * InvalidArgumentException.
	 */
	public boolean isDeleteable() throws InvalidArgumentException {
		return true;
	}

	/**
	 * The two formatters above are shared by every thread: one formats or parses at a time.
	 */
	private static class SynchronizedDateFormat extends SimpleDateFormat {
		private static final long serialVersionUID = 1L;

		SynchronizedDateFormat(String pattern) {
			super(pattern);
		}

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	}
}
