/*
 * Formats integer collections as dash-delimited strings, builds a numeric lock id from a string
 * plus digits of the current thread id, and parses a prefixed hex string.
 */
package com.lordalio.sysitems.utils;

import java.util.Enumeration;
import java.util.Set;

public class Utils {
	
	public static String integerSetToString(Set<Integer> idList){
		if(idList==null)
			return "";
		StringBuilder sb = new StringBuilder();
		// Dashes wrap every value, so {1, 2} gives "-1-2-" and an empty collection gives "-".
		sb.append("-");
		for (Integer i : idList)
			sb.append(i).append("-");
		return sb.toString();
	}
	
	public static String integerEnumerationToString(Enumeration<Integer> keys){
		if(keys==null)
			return "";
		StringBuilder sb=new StringBuilder();
		sb.append("-");
		while(keys.hasMoreElements())
			sb.append(keys.nextElement()).append("-");
		return sb.toString();
	}
	
	public static int getLockId(String lockId) {
		String threadDigits = "";
		try{
			long t = Thread.currentThread().getId();
			String tStr = String.valueOf(t);
			// Takes three digits and skips the last one, so thread id 123456 yields "345" and lock
			// id "7" becomes 7345; ids shorter than four digits throw and reach the fallback.
			threadDigits=tStr.substring(tStr.length()-4, tStr.length()-1);
			return Integer.valueOf(lockId+threadDigits);
		}catch (Exception ex) {
			// Drop leading characters until the remainder parses as an int; a zero value is returned as is
			int ret=0;
			String lockIdW=lockId;
			while(ret==0){
				try{
					ret=Integer.valueOf(lockIdW);
					if(ret==0)
						break;
				}catch (Exception ex2) {
					lockIdW=lockIdW.substring(1);
				}
			}
			return ret;
		}
	}
	
	public static int hex2decimal(String hex){
		// The first two characters are dropped as a prefix, so "0x1F" gives 31.
		String s=hex.substring(2, hex.length());
		String digits = "0123456789ABCDEF";
		s = s.toUpperCase();
		int val = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int d = digits.indexOf(c);
			val = 16*val + d;
		}
		return val;
	}
}
