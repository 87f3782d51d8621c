/*
 * Abstract base for a customer-scoped country, holding a code and a display name that cannot
 * change after construction. Subclasses supply toJson, and toString gives a one-line debug form.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

/**
 * A country of the catalogue, keyed by its code.
 */
public abstract class CountryAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = -3569726459492137755L;

	protected String countryCode;
	protected String countryName;

	public CountryAbs(int customerId, String countryCode, String countryName) {
		super(customerId);
		this.countryCode = countryCode;
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	@Override
	public String toString() {
		String str = "";
		// Each part starts with a space, so the result has a leading space, and a null field
		// prints as "null".
		str += " countryCode: " + countryCode;
		str += " countryName: " + countryName;
		return str;
	}

	/**
	 * The return type is Object, so a subclass may return a JSON object, a string or anything else
	 * its callers expect.
	 */
	public abstract Object toJson();

}
