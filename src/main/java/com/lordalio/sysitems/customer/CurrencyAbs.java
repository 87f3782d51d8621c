/*
 * Abstract base for a customer-scoped currency, holding an ISO code and a name with no setters, so
 * both keep their constructor values. Subclasses supply the JSON form.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

/**
 * A currency of the catalogue, keyed by its ISO code.
 */
public abstract class CurrencyAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = -1922154080888403344L;

	protected String iso;
	protected String name;

	public CurrencyAbs(int customerId, String iso, String name) {
		super(customerId);
		this.iso = iso;
		this.name = name;
	}

	public String getIso() {
		return iso;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		String str = "";
		// Parts are joined with leading spaces, and a null iso or name prints as "null".
		str += " iso: " + iso;
		str += " name: " + name;
		return str;
	}

	public abstract Object toJson();

}
