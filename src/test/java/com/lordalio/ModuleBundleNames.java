/*
 * A test-only provider that removes a leading "./" before the standard bundle naming applies. For
 * any other base name it returns null, which leaves the default lookup in place.
 */
package com.lordalio;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.spi.ResourceBundleControlProvider;

/**
 * Resolves the bundle name "./META-INF/SystemCore" outside WildFly: WildFly's module class loader
 * drops the leading "./" of a resource name, the JDK's does not.
 */
public class ModuleBundleNames implements ResourceBundleControlProvider {

	@Override
	public ResourceBundle.Control getControl(String baseName) {
		if (!baseName.startsWith("./"))
			return null;
		return new ResourceBundle.Control() {
			@Override
			public String toBundleName(String name, Locale locale) {
				// For example, "./META-INF/SystemCore" with Locale.FRENCH becomes
				// "META-INF/SystemCore_fr".
				return super.toBundleName(name.substring(2), locale);
			}
		};
	}
}
