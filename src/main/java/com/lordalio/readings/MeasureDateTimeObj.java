/*
 * Contract pairing a long measurement datetime with its value in string form.
 */
package com.lordalio.readings;

public interface MeasureDateTimeObj {
	
	public long getMeasureDatetime();
	public String getVal();

}
