/*
 * Abstract customer record holding the company name, address, country, currency, database URL and
 * enabled flag. Its own id is passed to the base constructor as the customer id, and getCustomerId
 * is overridden to return id, so each customer is its own owner. Only some fields have setters: id
 * and dbUrl keep their constructor values. Subclasses supply the JSON form.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public abstract class CustomerAbs extends BaseSysItem implements Serializable{


	protected static final long serialVersionUID = -9030948371417171981L;
	protected int id;
	protected String companyName;
	protected String address;
	protected String country;
	protected String currency;
	protected String dbUrl;
	protected boolean enabled;
	
	public CustomerAbs(int id, String companyName, String address, String country, String currency, String dbUrl, boolean enabled) {
		super(id);
		this.id = id;
		this.companyName = companyName;
		this.address = address;
		this.country = country;
		this.currency = currency;
		this.dbUrl = dbUrl;
		this.enabled = enabled;		
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getId() {
		return id;
	}		

	public String getCompanyName() {
		return companyName;
	}

	public String getAddress() {
		return address;
	}

	public String getCountry() {
		return country;
	}

	public String getCurrency() {
		return currency;
	}
	
	public String getDbUrl() {
		return dbUrl;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString(){

		// The address is printed under the label "description", so anything reading this output
		// finds the address there.
		return new StringBuilder(" id: ").append(id).append(" companyName: ").append(companyName)
				.append(" description: ").append(address).append(" country: ").append(country).append(" currency: ")
				.append(currency).append(" dbUrl: ").append(dbUrl).append(" enabled: ").append(enabled).toString();
		
	}

	public abstract Object toJson();

	/**
	 * Reads id rather than the inherited customerId field; the constructor gives both the same
	 * value.
	 */
	@Override
	public int getCustomerId() {
		return getId();
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
