/*
 * Checked exception that carries only a caller-supplied message string to its handlers.
 */
package com.lordalio.sysitems.utils;

public class UnitConversionException extends Exception{   
	private static final long serialVersionUID = 224037202199497562L;

	public UnitConversionException(String message){
        super(message);
     }

}
