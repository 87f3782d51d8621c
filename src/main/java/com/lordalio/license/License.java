/*
 * Holds one license record (type, serial number, hardware code, activation code, owning user,
 * active flag and creation timestamp) and renders it as a JSON object. Instances are built through
 * one of three constructors, changed through setters, and ordered by license type through
 * compareTo.
 */
package com.lordalio.license;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class License  implements Serializable, Comparable<License>
{
	private static final long serialVersionUID = -441531570524040387L;	
	
	/**
	 * Only the full constructor sets this to anything but 0, and there is no setter, so it is
	 * fixed after construction.
	 */
	private int id;

	// Identificator of the type
	
	private LicenseType licenseType;
	
	// License serial number
	
	private long licenseSerialNo;
	
	//  Hardware code
	
	private int hardwareCode;
	
	// License activation code
	
	private long licenseActivationCode;
	
	// Identification of an application User
	
	private int idUser;
	
	// Flag indicating whether an item is active
	
	private boolean active;
	
	//	Creation timestamp
	
	private long createdDate;
	
	/**
	 * Every field gets a default here, so toJson can run on a fresh instance without meeting a
	 * null type.
	 */
	public License()
	{
		this.id = 0;
		this.licenseType = LicenseType.appUnknown;
		this.licenseSerialNo = -1;
		this.hardwareCode = -1;
		this.licenseActivationCode = -1;
		this.idUser = 0;
		this.active = false;
		this.createdDate = 0;
	}

	/**
	 * Id, user, active flag and creation time take the same defaults as the no-argument
	 * constructor. licenseType is stored as given, and toJson dereferences it, so a non-null type
	 * is expected.
	 */
	public License(LicenseType licenseType, long licenseSerialNo, int hardwareCode, long licenseActivationCode)
	{
		this.id = 0;
		this.licenseType = licenseType;
		this.licenseSerialNo = licenseSerialNo;
		this.hardwareCode = hardwareCode;
		this.licenseActivationCode = licenseActivationCode;
		this.idUser = 0;
		this.active = false;
		this.createdDate = 0;
	}
	
	public License(int id, LicenseType licenseType, long licenseSerialNo, int hardwareCode, 
			long licenseActivationCode, int idUser, boolean active, long createdDate)
	{
		this.id = id;
		this.licenseType = licenseType;
		this.licenseSerialNo = licenseSerialNo;
		this.hardwareCode = hardwareCode;
		this.licenseActivationCode = licenseActivationCode;
		this.idUser = idUser;
		this.active = active;
		this.createdDate = createdDate;
	}

	public LicenseType getLicenseType() 
	{
		return licenseType;
	}

	public void setLicenseType(LicenseType licenseType) 
	{
		this.licenseType = licenseType;
	}

	public long getLicenseSerialNo() 
	{
		return licenseSerialNo;
	}

	public void setLicenseSerialNo(long licenseSerialNo) 
	{
		this.licenseSerialNo = licenseSerialNo;
	}

	public int getHardwareCode() 
	{
		return hardwareCode;
	}

	public void setHardwareCode(int hardwareCode) 
	{
		this.hardwareCode = hardwareCode;
	}

	public long getLicenseActivationCode() 
	{
		return licenseActivationCode;
	}
	
	public void setLicenseActivationCode(long licenseActivationCode) 
	{
		this.licenseActivationCode = licenseActivationCode;
	}
	
	public int getIdUser() 
	{
		return idUser;
	}

	public void setIdUser(int idUser) 
	{
		this.idUser = idUser;
	}

	public boolean isActive() 
	{
		return active;
	}

	public void setActive(boolean active) 
	{
		this.active = active;
	}
	
	public int getId() 
	{
		return id;
	}

	public long getCreatedDate() 
	{
		return createdDate;
	}

	/**
	 * Each field goes under a key prefixed with license. The type appears twice, as its numeric
	 * value and as its display name: appUAS4Cloud gives licenseTypeId 28 and licenseName "UAS4
	 * Cloud".
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJson()
	{
		JSONObject obj = new JSONObject();
		
		obj.put("licenseId", this.id);
		obj.put("licenseTypeId", this.licenseType.getValue());
		obj.put("licenseName", this.licenseType.getName());
		obj.put("licenseSerialNo", this.licenseSerialNo);
		obj.put("licenseHardwareCode", this.hardwareCode);
		obj.put("licenseActivationCode", this.licenseActivationCode);
		obj.put("licenseidUser", this.idUser);
		obj.put("licenseActive", this.active);
		obj.put("licenseCreatedDate", this.createdDate);
		
		return obj;
	}

	public void delete() 
	{
	}

	public void copyInfo(License itemNew) 
	{
	}

	/**
	 * Compares licenses by license type
	 * 
	 * @param o License to compare with
	 * 
	 * @return int
	 *             negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object
	 */
	@Override
	public int compareTo(License o) 
	{
		// Enum compareTo follows declaration order in LicenseType, which here also ascends by
		// numeric value (appUnknown 0, then 25 to 29). Both o and its type must be non-null.
		return this.getLicenseType().compareTo(o.getLicenseType());
	}		
}
