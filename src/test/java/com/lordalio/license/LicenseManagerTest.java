/*
 * Asks the license manager held by the running test program to check the application licence and
 * user 1's stored serial number, hardware code and activation code, and expects both checks to
 * return false and the generated hardware code to be -1.
 */
package com.lordalio.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lordalio.TestProgram;
import com.lordalio.sys.run.LaunchProcess;

import org.junit.jupiter.api.Test;

/** Without a licence class every licence check refuses, also a stored user licence. */
class LicenseManagerTest {

	@Test
	void licenceChecksRefuseWithoutLicenceClass() throws Exception {
		License stored = TestProgram.cdm().getUserById(1).getLicense();
		LicenseManager licenseManager = LaunchProcess.getLicenseManager();
		assertFalse(licenseManager.validateApplicationLicense());
		assertFalse(licenseManager.validateUserLicense(stored.getLicenseSerialNo(), stored.getHardwareCode(),
				stored.getLicenseActivationCode()));
		assertEquals(-1, licenseManager.getGeneratedHardwareCode());
	}
}
