/*
 * Declares how application users are added, updated, removed by name, defaulted per application,
 * and looked up from a customer user.
 */
package com.lordalio.user.management;

import com.lordalio.sys.auth.AppUser;
import com.lordalio.sysitems.customer.User;

public interface UserManagement {
	
	public void addUser(AppUser appUser) throws Exception;
	
	public void updateUser(AppUser appUser) throws Exception;
	
	public void removeUser(String appUserName) throws Exception;
	
	public AppUser getDefaultUser(String appName);

	public AppUser getAppUserByUser(User u);
}
