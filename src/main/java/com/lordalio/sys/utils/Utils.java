/*
 * Static helpers for a rounded-up integer square root and a random UUID string.
 */
package com.lordalio.sys.utils;

import java.util.UUID;

public class Utils {
	/**
	 * Returns the ceiling of the square root, for example 9 gives 3 and 10 gives 4.
	 */
	public static int fitSQR(int value){
		if (Math.sqrt(value)%1 == 0) {
			return  (int) Math.sqrt(value);
		} else{
			double sqr = Math.sqrt(value);
			int result = (int) Math.ceil(sqr);
			return  result;
		}
	}
	
	public static String generateUUID(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
}
