/*
 * Abstract user record tied to an owning customer through the base class. It holds the login name,
 * a directory string, time zone and language, saved searches, a password, personal names, contact
 * details and a set of plant ids. Every field has a plain getter and setter, and the plant set
 * starts empty. Subclasses define the JSON form, deletion, and copyInfo from another user.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class UserAbs extends BaseSysItem implements Serializable{

	private static final long serialVersionUID = -4817984277502029148L;
	protected int id;
	protected String userName;	
	protected String ldapstring;
	protected String timeZone;
	protected String language;
	protected String searches;
	protected String password;
	protected String name;
	protected String surname1;
	protected String surname2;
	protected String mail;
	protected String mobile;
	/**
	 * Being a Set, it keeps one entry when the same plant id is added twice. getPlantIdList
	 * returns this live set, so a caller's additions and removals change this user directly.
	 */
	protected Set<Integer> plantIdList;

	public UserAbs(int customerId, int id, String userName, String ldapstring, String timeZone, String language, String searches, 
			String password, String name, String surname1, String surname2, String mail, String mobile) {
		super(customerId);
		this.id = id;
		this.userName = userName;
		this.ldapstring = ldapstring;
		this.timeZone = timeZone;
		this.language = language;
		this.searches = searches;
		// The constructor takes no plants, so this starts as an empty set. Plants are then added
		// through the getter's set or by replacing it with setPlantIdList.
		this.plantIdList = new HashSet<Integer>();
		this.password = password;
		this.name = name;
		this.surname1 = surname1;
		this.surname2 = surname2;
		this.mail = mail;
		this.mobile = mobile;			
	}

	public int getId() {
		return id;
	}		

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLdapstring() {
		return ldapstring;
	}

	public void setLdapstring(String ldapstring) {
		this.ldapstring = ldapstring;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String toString(){

		String str = "";
		str += " id: " + id;
		str += " userName: " + userName;
		str += " ldapstring: " + ldapstring;
		str += " timeZone: " + timeZone;
		str += " language: " + language;
		str += " searches: " + searches;
		str += " customer: " + customerId;
		// The password is masked: a non-null password prints as four asterisks and a null one
		// prints "null". The output therefore shows only whether a password is set, never its
		// value.
		str += " password: " + (password == null ? null : "****");
		str += " name: " + name;
		str += " surname1: " + surname1;
		str += " surname2: " + surname2;	
		str += " mail: " + mail;
		str += " mobile: " + mobile;
		return str;			
	}	

	public abstract Object toJson();	

	public abstract void delete();

	public abstract void copyInfo(UserAbs other);

	public Set<Integer> getPlantIdList() {
		return plantIdList;
	}

	/**
	 * Stores the given reference without copying it. Passing null makes later getPlantIdList calls
	 * return null instead of an empty set.
	 */
	public void setPlantIdList(Set<Integer> plantIdList) {
		this.plantIdList = plantIdList;
	}

	public String getSearches() {
		return searches;
	}

	public void setSearches(String searches) {
		this.searches = searches;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname1() {
		return surname1;
	}

	public void setSurname1(String surname1) {
		this.surname1 = surname1;
	}

	public String getSurname2() {
		return surname2;
	}

	public void setSurname2(String surname2) {
		this.surname2 = surname2;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
