/*
 * Abstract base for a customer-scoped language, holding a language code and a display name that
 * keep their constructor values. Subclasses decide the JSON form through toJson.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

/**
 * A language of the catalogue, keyed by its language code.
 */
public abstract class LanguageAbs extends BaseSysItem implements Serializable {

	private static final long serialVersionUID = -8655314115887188648L;

	protected String language;
	protected String name;

	public LanguageAbs(int customerId, String language, String name) {
		super(customerId);
		this.language = language;
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		String str = "";
		// The output begins with a space, and any null field appears as the literal text "null".
		str += " language: " + language;
		str += " name: " + name;
		return str;
	}

	public abstract Object toJson();

}
