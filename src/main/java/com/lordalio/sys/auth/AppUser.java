/*
 * Holds one logged-in user of the application: identity fields, preferences, session id,
 * permission group, license and per-entity workspace maps, tied to a customer through BaseSysItem.
 * The constructors or the from(User) factory fill the identity and preference fields; group,
 * session id, last login and the workspace maps stay unset until their setters, updateLastLogin,
 * loadConfig or loadRights run. loadConfig and loadRights look up the CustomerDataManager for this
 * user's customer through LaunchProcess and pass this object to it. Permission checks and toJson
 * read the group, and toJson also sends the stored password through Crypt.decrypt.
 */
package com.lordalio.sys.auth;

import com.lordalio.license.License;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.customer.data.CustomerDataManager;
import com.lordalio.sysitems.utils.Constants.TypeUser;
import com.lordalio.user.management.Group;
import com.lordalio.user.management.GroupPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class AppUser extends BaseSysItem {
	@SuppressWarnings ("unused")
	private static Logger logger = Logger.getLogger (AppUser.class);

	/**
	 * Fixed so that serialized instances stay compatible as long as the class layout does not
	 * change.
	 */
	private static final long serialVersionUID = -7212929343153258812L;
	
	private int id;
	private int customerUserId;
	private String userName;
	private String name;
	private String surname1;
	private String surname2;
	private String email;
	private String mobile;
	private long lastLogin;
    /**
     * Each workspace map goes from an entity id to a list of workspace ids; all seven stay null
     * until a setter assigns them.
     */
    private ConcurrentMap<Integer,List<Integer>> plant2Workspace;
    private ConcurrentMap<Integer,List<Integer>> location2Workspace;
    private ConcurrentMap<Integer,List<Integer>> assetReadable2Workspace;
    private ConcurrentMap<Integer,List<Integer>> pointOfMeasure2Workspace;
    private ConcurrentMap<Integer,List<Integer>> dynamicPointOfMeasure2Workspace;
    private ConcurrentMap<Integer,List<Integer>> dynamicPointOfMeasureParameter2Workspace;
    private ConcurrentMap<Integer,List<Integer>> staticPointOfMeasure2Workspace;
	private String searches;
	private String timeZone;
	private String language;
	private TypeUser typeUser;
	/**
	 * Null until setSessionId is called; nothing in this class creates it.
	 */
	private String sessionId;
	/**
	 * Null means no permissions: hasPermission returns false, getPermissions returns an empty list
	 * and toJson writes -1 for the group.
	 */
	private Group group;
	/**
	 * Kept in the form Crypt.decrypt accepts, since toJson decrypts it before output; setPassword
	 * stores whatever it is given unchanged.
	 */
	private String password;
	private License license;
	
	public AppUser(int customerIdDBMaster, int id, int customerUserId, String userName, String name, String surname1,
			String surname2, String email, String mobile, String searches, TypeUser typeUser, String timeZone, String language, String password) {
		// Delegates to the full constructor with a null license, so toJson will write an empty
		// string for "license".
		this(customerIdDBMaster, id, customerUserId, userName, name, surname1, surname2, email, mobile, searches, typeUser, timeZone, language, password, null);
	}
	
	public AppUser(int customerIdDBMaster, int id, int customerUserId, String userName, String name, String surname1,
			String surname2, String email, String mobile, String searches, TypeUser typeUser, String timeZone, String language, String password, License license) {
		// The customer id goes to BaseSysItem; toJson later reads the inherited customerId, and
		// canSeeCustomer reads getCustomerId().
		super(customerIdDBMaster);
		this.id = id;
		this.customerUserId = customerUserId;
		this.userName = userName;
		this.name = name;
		this.surname1 = surname1;
		this.surname2 = surname2;
		this.email = email;
		this.mobile = mobile;
		this.typeUser = typeUser;
		this.searches = searches;
		this.timeZone = timeZone;
		this.language = language;
		this.password = password;
		this.license = license;
	}

	//
	// getter
	//

	public int getId() {
		return id;
	}

	public int getCustomerUserId() {
		return customerUserId;
	}
	
	public String getUserName() {
		return userName;
	}

	public String getName() {
		return name;
	}

	public String getSurname1() {
		return surname1;
	}
	
	public String getSurname2() {
		return surname2;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getMobile() {
		return mobile;
	}
	
	//
	// utils
	//
	
	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		
		JSONObject obj = new JSONObject();
		
		obj.put("customerId", this.customerId);
		obj.put("id", this.id);
		obj.put("customerUserId", this.customerUserId);
		obj.put("userName", this.userName);
		obj.put("name", this.name);
		obj.put("surname1", this.surname1);
		obj.put("surname2", this.surname2);
		obj.put("email", this.email);
		obj.put("mobile", this.mobile);
		obj.put("lastLogin", this.lastLogin);
		// A null or empty searches string is written as the literal text "[]", so clients always
		// get something that parses as a list.
		if (this.searches != null && !this.searches.isEmpty()) obj.put("searches", this.searches);
		else obj.put("searches", "[]");
		// typeUser must be non-null here, because toString() is called on it directly.
		obj.put("typeUser", this.typeUser.toString());
		obj.put("timeZone", this.timeZone);
		obj.put("language", this.language);
		// A null password gives an empty string; any other value is passed through Crypt.decrypt
		// and the result goes into the JSON.
		String pwdDecrypt = (this.password == null? "" : Crypt.decrypt(this.password));
		obj.put("password", pwdDecrypt);
		// With no group, both "group" and "groupLabel" become the number -1, so "groupLabel" is
		// numeric in that case and a string otherwise.
		obj.put("group", this.getGroup() == null? -1 : this.getGroup().getId());
		obj.put("groupLabel", this.getGroup() == null? -1 : this.getGroup().getName());
		// "license" holds a nested JSON object when a license exists and an empty string when it
		// is null, so readers must handle both types.
		obj.put("license", this.license == null? "" : this.license.toJson());
		return obj;
	}

	public void setId(int id) {
		this.id = id;
		
	}

	public void updateLastLogin() {
		// Stores epoch milliseconds; until this runs, lastLogin stays 0 and toJson writes 0.
		this.lastLogin = System.currentTimeMillis();
		
	}

	public long getLastLogin() {
		return lastLogin;
	}

	public void loadConfig() {
		// Looks up the data manager for this user's customer and passes this object to it; every
		// workspace getter returns null until the maps are assigned.
		CustomerDataManager dm = LaunchProcess.getCustomerDataManagerBySysItem(this);
		dm.loadUserWorkSpacesByUserId(this);
		return;
	}

	public void loadRights() {
		// Same lookup as loadConfig, but the user is handed to loadUserRights.
		CustomerDataManager dm = LaunchProcess.getCustomerDataManagerBySysItem(this);
		dm.loadUserRights(this);
		
		
	}

    public ConcurrentMap<Integer, List<Integer>> getPlant2Workspace() {
        return plant2Workspace;
    }

    public ConcurrentMap<Integer, List<Integer>> getLocation2Workspace() {
        return location2Workspace;
    }

    public ConcurrentMap<Integer, List<Integer>> getAssetReadable2Workspace() {
        return assetReadable2Workspace;
    }

    public ConcurrentMap<Integer, List<Integer>> getPointOfMeasure2Workspace() {
        return pointOfMeasure2Workspace;
    }

    public ConcurrentMap<Integer, List<Integer>> getDynamicPointOfMeasure2Workspace() {
        return dynamicPointOfMeasure2Workspace;
    }

    public ConcurrentMap<Integer, List<Integer>> getDynamicPointOfMeasureParameter2Workspace() {
        return dynamicPointOfMeasureParameter2Workspace;
    }

    public ConcurrentMap<Integer, List<Integer>> getStaticPointOfMeasure2Workspace() {
        return staticPointOfMeasure2Workspace;
    }

    public void setPlant2Workspace(ConcurrentMap<Integer, List<Integer>> plant2Workspace) {
        this.plant2Workspace = plant2Workspace;
    }

    public void setLocation2Workspace(ConcurrentMap<Integer, List<Integer>> location2Workspace) {
        this.location2Workspace = location2Workspace;
    }

    public void setAssetReadable2Workspace(ConcurrentMap<Integer, List<Integer>> assetReadable2Workspace) {
        this.assetReadable2Workspace = assetReadable2Workspace;
    }

    public void setPointOfMeasure2Workspace(ConcurrentMap<Integer, List<Integer>> pointOfMeasure2Workspace) {
        this.pointOfMeasure2Workspace = pointOfMeasure2Workspace;
    }

    public void setDynamicPointOfMeasure2Workspace(ConcurrentMap<Integer, List<Integer>> dynamicPointOfMeasure2Workspace) {
        this.dynamicPointOfMeasure2Workspace = dynamicPointOfMeasure2Workspace;
    }

    public void setDynamicPointOfMeasureParameter2Workspace(ConcurrentMap<Integer, List<Integer>> dynamicPointOfMeasureParameter2Workspace) {
        this.dynamicPointOfMeasureParameter2Workspace = dynamicPointOfMeasureParameter2Workspace;
    }

    public void setStaticPointOfMeasure2Workspace(ConcurrentMap<Integer, List<Integer>> staticPointOfMeasure2Workspace) {
        this.staticPointOfMeasure2Workspace = staticPointOfMeasure2Workspace;
    }

	public TypeUser getTypeUser() {
		return typeUser;
	}

	public void setTypeUser(TypeUser typeUser) {
		this.typeUser = typeUser;
	}

	public void setSearches(String searches) {
		this.searches = searches;
	}

	public String getSearches() {
		return searches;
	}

	public String getLanguage() {

		return language;
	}
	public void setLanguage(String language) {

		this.language = language;
	}

	public String getTimeZone() {
		return timeZone;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public static AppUser from(User cUser) {
		if (cUser == null) return null;
		
		// The User's id is used for both id and customerUserId, and typeUser is always
		// CUSTOMERUSER whatever the source user is.
		return new AppUser(cUser.getCustomerId(), cUser.getId(), cUser.getId(), cUser.getUserName(), cUser.getName(), cUser.getSurname1(), cUser.getSurname2(),
				cUser.getMail(), cUser.getMobile(), cUser.getSearches(), TypeUser.CUSTOMERUSER, cUser.getTimeZone(), cUser.getLanguage(), cUser.getPassword(), cUser.getLicense());
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		
	}

	public String getSessionId() {
		return sessionId;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String encryptPassword(String pwdToEncrypt) {
		return Crypt.encrypt(pwdToEncrypt);
	}

	public String decryptPassword(String pwdToDecrypt) {
		return Crypt.decrypt(pwdToDecrypt);
	}

	/** The system administrator sees every customer's data; other users only their own customer's. */
	public boolean canSeeCustomer(int customerId) {
		// Example: a CUSTOMERUSER of customer 5 gets true for 5 and false for 7, while a
		// SYSTEMADMIN of customer 5 gets true for 7.
		return customerId == getCustomerId() || typeUser == TypeUser.SYSTEMADMIN;
	}

	public boolean hasPermission(String permissionKey) {
		// Returns true only when a group is set and findGroupPermission finds an entry for the
		// key; a missing group or a null result both give false.
		if (this.group != null) {
			GroupPermission rp = this.group.findGroupPermission(permissionKey);
			if (rp != null) return true;
			else return false;
		} else return false;
	}

	public List<GroupPermission> getPermissions() {
		// A new empty list is created on every call with no group; otherwise the group's own list
		// is returned as given.
		if (this.group == null) return new ArrayList<GroupPermission>();
		else return this.group.getGroupPermissionList();
	}

	public String resetPassword() {
		// Only returns a new random UUID string of 36 characters, for example 8-4-4-4-12 hex
		// digits with hyphens; the stored password is not changed, so the caller must encrypt it
		// and call setPassword itself.
		return UUID.randomUUID().toString();
	}

}
