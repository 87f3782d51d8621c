/*
 * Enumerates the license types, each with a numeric id and a display name, and maps ids back to
 * constants.
 */
package com.lordalio.license;

public enum LicenseType
{
	appUnknown(0, "Unknown"),
	appUAS4Standalone(25, "UAS4 Standalone"),
	appUAS4LocalServer(26, "UAS4 Local Server"),
	appUAS4LocalServerUser(27, "UAS4 Local Server User"),
	appUAS4Cloud(28, "UAS4 Cloud"),
	appUAS4CloudUser(29, "UAS4 Cloud User")
	;
    
	private int value;
	/**
	 * Display text, which differs from the inherited name(); that returns the constant identifier,
	 * such as appUAS4Cloud.
	 */
	private String name;
    
    private LicenseType(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    public int getValue() 
    {
        return value;
    }

    public String getName() 
    {
        return name;
    }

	/**
	 * Any id without a match, including 0 and negatives, yields appUnknown. For example, 27 gives
	 * appUAS4LocalServerUser and 30 gives appUnknown.
	 */
	public static LicenseType getLicenseTypeById(int licenseTypeId)
	{
		if (licenseTypeId == appUAS4Standalone.getValue())
		{
			return appUAS4Standalone;
		}
		else if (licenseTypeId == appUAS4LocalServer.getValue())
		{
			return appUAS4LocalServer;
		}
		else if (licenseTypeId == appUAS4LocalServerUser.getValue())
		{
			return appUAS4LocalServerUser;
		}
		else if (licenseTypeId == appUAS4Cloud.getValue())
		{
			return appUAS4Cloud;
		}
		else if (licenseTypeId == appUAS4CloudUser.getValue())
		{
			return appUAS4CloudUser;
		}
		else
		{
			return appUnknown;
		}
	}
}
