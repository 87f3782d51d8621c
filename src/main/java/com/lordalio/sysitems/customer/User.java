/*
 * Extends a user account with an optional license, writes it to JSON, copies details from another
 * user in place and orders users by user name. The JSON leaves out the password and renders the
 * plant id list as a dash-separated string.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.license.License;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class User extends UserAbs implements Serializable,
	Comparable<UserAbs> {

	private static final long serialVersionUID = -498045345174958612L;	
	
	/**
	 * May be null; toJson then writes an empty string under license instead of an object.
	 */
	protected License license;
	
	public User(int customerId, int id, String userName, String ldapstring,	String timeZone, String language, 
				String searches, String password, String name, String surname1, String surname2, String mail, 
				String mobile) {
		// This constructor leaves license null, as a created customer's administrator has none.
		this(customerId,id,userName,ldapstring,timeZone,language,searches,password,name,surname1,surname2,mail,mobile,null);
	}
	
	public User(int customerId, int id, String userName, String ldapstring,	String timeZone, String language, 
			String searches, String password, String name, String surname1, String surname2, String mail, String mobile, License license) {
		super(customerId, id,
				userName, ldapstring, timeZone, language, searches, password, 
				name,	surname1, surname2, mail, mobile);
		this.license = license;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJson(){
		JSONObject obj=new JSONObject();
		obj.put("id", id);
		obj.put("userName", userName);
		obj.put("ldapstring", ldapstring);
		obj.put("timeZone", timeZone);
		obj.put("language", language);
		obj.put("customer", customerId);		
		// A null or empty searches value is written as the two-character string "[]", so the key
		// always holds a string.
		if(searches!=null && !searches.isEmpty()){
			obj.put("searches", searches);
		}else{
			obj.put("searches","[]");
		}		
		obj.put("name", name);
		obj.put("surname1", surname1);
		obj.put("surname2", surname2);
		obj.put("mail", mail);
		obj.put("mobile", mobile);		
		
		// Unlike Plant and Location, no leading dash: plants 3 and 5 give "3-5-", none gives an
		// empty string.
		String plants="";
		for(Integer i: plantIdList){
			plants+=i+"-";
		}
		obj.put("plants", plants);
		
		obj.put("license",license==null?"":license.toJson());
		
		return obj;
	}	
	
	public void delete() {
	}

	public void copyInfo(UserAbs userNew) {
		// Copies every account field including customerId and password; id, the plant list and the
		// license stay unchanged.
		this.userName=userNew.getUserName();
		this.ldapstring=userNew.getLdapstring();
		this.timeZone=userNew.getTimeZone();
		this.language=userNew.getLanguage();
		this.customerId=userNew.getCustomerId();
		this.timeZone=userNew.getTimeZone();
		this.searches=userNew.getSearches();
		this.password=userNew.getPassword();
		this.name=userNew.getName();
		this.surname1=userNew.getSurname1();
		this.surname2=userNew.getSurname2();
		this.mail=userNew.getMail();
		this.mobile=userNew.getMobile();		
		
	}	

	public int compareTo(UserAbs o) {
		// Case-sensitive order by user name; both must be non-null.
		int ret = userName.compareTo(o.getUserName());
		return ret;
	}

	public void addPlant2User(int plantId) {
		plantIdList.add(plantId);
		
	}

	public License getLicense() {
		return license;
	}

	public void setLicense(License license) {
		this.license = license;
	}	
	
	
	
}
