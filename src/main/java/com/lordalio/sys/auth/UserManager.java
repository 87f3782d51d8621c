/*
 * Authenticates login requests against two built-in accounts and the per-customer user lists held
 * in memory, and registers successful logins in the memory manager's logged-user table. doLogin
 * calls validatePassword, which checks the fixed svcadmin and root credentials first. Otherwise it
 * resolves the user through getCustomerUser and compares the stored password with Crypt.encrypt of
 * the given one. On a repeat login, the entry already in the table is refreshed in place rather
 * than replaced by the new AppUser, so a user name keeps one entry across sessions.
 */
package com.lordalio.sys.auth;

import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class	UserManager {
	private static Logger			logger = Logger.getLogger(UserManager.class);

	private final String			adminPwd = "<ADMIN_PASSWORD>";
	private final String			rootPwd = "<ROOT_PASSWORD>";
	
	/**
	 * Validates the credentials and registers the user as logged in. If the user is
	 * already logged in, the existing entry is updated and returned instead.
	 * Returns null when the user name is null or the credentials are not valid.
	 */
    public AppUser			doLogin(String userName, String password, String sessionTabId, String ra, HttpSession session, String remoteAddress)
    	throws AuthenticationException {

    	if (userName == null) {
    		return null;
    	}
    	
    	// Null here covers every failure: unknown user, wrong password or any exception, each
    	// already logged inside validatePassword.
    	AppUser appUser = validatePassword(userName, password);

    	if (appUser == null) {
			return null;
    	}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		String d = formatter.format(new Date(System.currentTimeMillis()));
		logger.info(appUser.getUserName() +" logged in at "+d);
		
		// Logged users are looked up by user name, so a second login from another session finds
		// the entry created by the first.
		AppUser loggedUserPrev = LaunchProcess.getMemoryMgr().getLoggedUserByUserName(userName);
		
		if (loggedUserPrev == null) {
			appUser.updateLastLogin();
			appUser.loadConfig();
			appUser.loadRights();
			appUser.setSessionId(session.getId());
			LaunchProcess.getMemoryMgr().addLoggedUser(appUser);
			return appUser;
		} else {
			// Session id, language, type and password are copied from the freshly validated user,
			// then last login, config and rights are reloaded, so the kept entry carries the
			// current credentials and the newest session.
			loggedUserPrev.setSessionId(session.getId());
			loggedUserPrev.setLanguage(appUser.getLanguage());
			loggedUserPrev.setTypeUser(appUser.getTypeUser());
			loggedUserPrev.setPassword(appUser.getPassword());
			loggedUserPrev.updateLastLogin();
			loggedUserPrev.loadConfig();
			loggedUserPrev.loadRights();
			LaunchProcess.getMemoryMgr().replaceLoggedUser(loggedUserPrev);
			return loggedUserPrev;
		} 

    }	
	
	public AppUser	validatePassword(String userName, String password) {

		if ((userName == null) || (userName.length() == 0)) {
			return null;
		}
		
		// Built-in administrator and root accounts are checked before the customer users
		if (userName.equals("svcadmin") && password.equals(adminPwd)) {
			return getAdminUser(userName);
		} else if (userName.equals("root") && password.equals(rootPwd)){
			return getRootUser();
		} 
		
		try {
			User customerUser = getCustomerUser(userName);
		
			if (customerUser == null) {
				throw new AuthenticationException("LOGINTRY User '" + userName + "' does not exist in the system");
			}
				
			// Stored passwords are kept encrypted: the clear input is encrypted and compared as a
			// string, and a null on either side counts as a mismatch.
			if ((password == null) || (customerUser.getPassword() == null) || !customerUser.getPassword().equals(Crypt.encrypt(password))) {
				throw new AuthenticationException("LOGINTRY User '" + userName + "' or password is incorrect");
			} 
		
			return AppUser.from(customerUser);
		} catch (AuthenticationException ae) {
			logger.error("credential validation: "+ ae.getLocalizedMessage());
			return null;
		} catch (Exception e) {
			logger.error("LOGINTRY " + StackTraceUtil.getStackTrace(e));
			return null;
		}
    }
    
    
    /**
     * Two lookups: the global user map gives the customer id, then that customer's own user list
     * supplies the returned object. A name unknown in the global map throws; a name known there
     * but absent from the customer list returns null.
     */
    private User	getCustomerUser(String userName) throws AuthenticationException {
		if (userName == null) {
			return null;
		}
		
		User user = LaunchProcess.getMemoryMgr().getUserByUserName(userName);
		if (user == null) {
			throw new AuthenticationException("User '"+ userName +"' is unknown");
		}
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(user.getCustomerId());
		List<User> customerUsers = customer.getCustomerDataManager().getUserList();
		User customerUser = null;
		for (User u : customerUsers) {
			if (u.getUserName().equals(userName)) {
				customerUser = u;
				break;
			}
		}
		
		return customerUser;
    }

	/**
	 * Returns null instead of throwing when the user is unknown, logging the name as a new user.
	 */
	public AppUser getDefaultUser(String userName) {
		User customerUser = null;
		try {
			customerUser = getCustomerUser(userName);
		} catch (AuthenticationException e) {
			logger.warn("New user with username="+ userName);
		}
		if (customerUser == null) {
			return null;
		}
		return AppUser.from(customerUser);
	}


	public AppUser	getRootUser() {
		AppUser appUser = new AppUser(8, 1,1,"root","root", "root","root","","","", Constants.TypeUser.SYSTEMADMIN, "Europe/Brussels", "en_US", rootPwd);
		return appUser;
	}
	
	public AppUser	getAdminUser(String userName) {
		AppUser appUser = new AppUser(1, 1,1,"Admin","Admin", "Admin","Admin","","","", Constants.TypeUser.CUSTOMERADMINISTRATOR, "Europe/Brussels", "", adminPwd);
		return appUser;
	}
		
}
