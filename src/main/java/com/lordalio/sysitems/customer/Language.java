/*
 * Holds a language code and its display name for a customer, orders languages by code and writes
 * both to JSON.
 */
package com.lordalio.sysitems.customer;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class Language extends LanguageAbs
		implements Serializable,	Comparable<LanguageAbs> {

	private static final long serialVersionUID = -3586277367979014143L;

	public Language(int customerId, String language, String name) {
		super(customerId, language, name);
	}	

	public int compareTo(LanguageAbs o) {
		// Case-sensitive order on the code field, not the name.
		int ret = language.compareTo(o.getLanguage());
		return ret;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj=new JSONObject();
		obj.put("language", language);
		obj.put("name", name);
		return obj;
	}	
	
}
