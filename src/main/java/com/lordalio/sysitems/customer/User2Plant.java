/*
 * Serializable record whose customer id, id, user id and plant id are all handed to its parent
 * class.
 */
package com.lordalio.sysitems.customer;

import java.io.Serializable;

public class User2Plant extends User2PlantAbs implements Serializable {
	
	private static final long serialVersionUID = -4265686051539158161L;	

	public User2Plant(int customerId, int id, int userId, int plantId) {
		super(customerId, id, userId, plantId);
	}

}
