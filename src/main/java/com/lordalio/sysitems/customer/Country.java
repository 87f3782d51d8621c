/*
 * Holds a country code and name for a customer, orders countries by code with String.compareTo and
 * writes both fields to JSON.
 */
package com.lordalio.sysitems.customer;

import org.json.simple.JSONObject;

public class Country extends CountryAbs
		implements Comparable<CountryAbs> {

	private static final long serialVersionUID = 6706459470557194409L;

	public Country(int customerId, String countryCode, String countryName) {
		super(customerId, countryCode, countryName);
	}	

	public int compareTo(CountryAbs o) {
		// Orders by code rather than by name, case-sensitively; the code must not be null.
		int ret = countryCode.compareTo(o.getCountryCode());
		return ret;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj=new JSONObject();
		obj.put("countryCode", countryCode);
		obj.put("countryName", countryName);
		return obj;
	}	
	
}
