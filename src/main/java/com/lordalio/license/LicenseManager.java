/*
 * Checks licenses by loading license classes by name at run time and calling their methods through
 * reflection, so this code compiles without those classes on the class path. Each public method
 * creates a new instance, looks up a method by name, invokes it and casts the boxed result. Any
 * failure is printed, logged and turned into a negative result: false, or -1 for the hardware
 * code. In the cloud version both validation methods skip the invocation.
 */
package com.lordalio.license;

import com.lordalio.sys.run.LaunchProcess;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class LicenseManager implements Serializable
{
	private static final long serialVersionUID = 7131529642691107632L;
	
	private static Logger logger = Logger.getLogger(LicenseManager.class);

	/**
	 * 			Validate main(application) license
	 * 
	 * @return	true if license is validated
	 */
    public boolean validateApplicationLicense() 
    {
    	// Starts false, so a cloud run, where the check is skipped, is still reported and returned
    	// as invalid.
    	boolean validLicense = false;
		try 
		{
			// Load the license class
			Class<?> licenseClass = Class.forName("com.sdt.license.LicenseLogic");
		    System.out.println("Class = " + licenseClass.getName());

		    // Instantiates the license class
		    Object licenseObject = licenseClass.newInstance();
			if (licenseObject != null)
			{
				if (!LaunchProcess.isCloudVersion())
				{
					// Find method
					Method CheckForValidLicenceMethod = licenseObject.getClass().getMethod("CheckForValidLicence");
	
					// Execute method
					validLicense = (Boolean) CheckForValidLicenceMethod.invoke(licenseObject);
				}
				if (!validLicense)
				{
					System.out.println("The license is invalid or doesn't exists!");
					logger.error("The license is invalid or doesn't exists!");
				}
			}
		}
		catch (Exception e) 
		{
			// This is reached on a missing class or method, a failed instantiation, an exception
			// from the invoked method or a non-Boolean result, and the outcome is always false.
			validLicense = false;
		    System.out.println("Exception: " + e.toString());
		    logger.error("Exception: " + e.toString());
		}

		return validLicense;  	
    }
    
	/**
	 * 			Validate user license
	 * 
	 * @return	true if license is validated
	 */
    public boolean validateUserLicense(long licenseSerialNo, int hardwareCode, long licenseActivationCode) 
    {
    	boolean validLicense = false;
		try 
		{
			// Load the license class
			Class<?> licenseClass = Class.forName("com.sdt.license.LicenseEncrypt");
		    System.out.println("Class = " + licenseClass.getName());

		    // Instantiates the license class
		    Object licenseObject = licenseClass.newInstance();

		    if (licenseObject != null)
			{
				if (!LaunchProcess.isCloudVersion())
				{
					// For getMethod to find the target, the parameter types must match its
					// signature exactly, using primitives. The boxed arguments passed to invoke
					// are unwrapped to these types.
					Class<?>[] paramTypesArr = new Class<?>[]{long.class, int.class, long.class};
					
					// Find method
					Method checkForValidUserLicenceMethod = licenseObject.getClass().getMethod("verifyLocalServerUserLicenseCode", paramTypesArr);
	
					// Execute method
					validLicense = (Boolean) checkForValidUserLicenceMethod.invoke(licenseObject, licenseSerialNo, hardwareCode, licenseActivationCode);
				}

				if (!validLicense)
				{
					System.out.println("The license is invalid!");
					logger.error("The license is invalid!");
				}
			}
		}
		catch (Exception e) 
		{
			validLicense = false;
		    System.out.println("Exception: " + e.toString());
		    logger.error("Exception: " + e.toString());
		}

		return validLicense;  	
    }

    public int getGeneratedHardwareCode()
    {
    	// Stays -1 whenever the class cannot be loaded or instantiated or the call fails.
    	int hwc = -1;
		try 
		{
			// Load the encrypt class
			Class<?> licenseClass = Class.forName("com.sdt.license.LicenseEncrypt");
		    System.out.println("Class = " + licenseClass.getName());

		    // Instantiates the encrypt class
		    Object encryptObject = licenseClass.newInstance();
			if (encryptObject != null)
			{
				// Lookup or invocation failures are caught here and only printed as a stack trace,
				// not logged, and hwc keeps -1.
				try
				{
					// Find method
					Method hardwareCodeMethod = encryptObject.getClass().getMethod("GenerateHardwareCode");
	
					// Execute method
					hwc = (Integer) hardwareCodeMethod.invoke(encryptObject);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) 
		{
		    System.out.println("Exception: " + e.toString());
		    logger.error("Exception: " + e.toString());
		}

		return hwc;
    }
}
