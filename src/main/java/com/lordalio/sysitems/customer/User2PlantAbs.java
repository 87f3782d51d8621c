/*
 * Abstract customer-scoped record linking one user id to one plant id. Either end can be moved to
 * another id afterwards, and toString renders all three ids for debugging.
 */
package com.lordalio.sysitems.customer;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

/**
 * Links one user to one plant. The link id is set only by the constructor and has no setter, but
 * both ends can be changed afterwards.
 */
public abstract class User2PlantAbs extends BaseSysItem implements Serializable
{
	private static final long serialVersionUID = -259027359319475117L;

	protected int id;
	protected int userId;
	protected int plantId;

	/**
	 * Neither id is checked here, so a link to an id that does not exist can be built.
	 */
	public User2PlantAbs(int customerId, int id, int userId, int plantId)
	{
		super(customerId);
		this.id = id;
		this.userId = userId;
		this.plantId = plantId;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public int getPlantId()
	{
		return plantId;
	}

	public void setPlantId(int plantId)
	{
		this.plantId = plantId;
	}

	public int getId()
	{
		return id;
	}

	@Override
	public String toString()
	{
		// Each label starts with a space, so the output has a leading space.
		String str = "";
		str += " id: " + id;
		str += " userId: " + userId;
		str += " plantId: " + plantId;

		return str;
	}
}
