/*
 * Holds a currency's iso code and name for a customer, orders currencies by iso code and writes
 * both to JSON.
 */
package com.lordalio.sysitems.customer;

import org.json.simple.JSONObject;

public class Currency extends CurrencyAbs
		implements Comparable<CurrencyAbs> {

	private static final long serialVersionUID = -2548510130458861608L;

	public Currency(int customerId, String iso,
			String name) {
		super(customerId, iso,
				name);
	}	

	public int compareTo(CurrencyAbs o) {
		// Case-sensitive order by iso; the name plays no part.
		int ret = iso.compareTo(o.getIso());
		return ret;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject obj=new JSONObject();
		obj.put("iso", iso);
		obj.put("name", name);
		return obj;
	}	
	
}
