/*
 * Converts numbers between units of the same magnitude, treating each unit's value as a base
 * quantity times its conversion factor plus its offset. It also rescales by type-detection factors
 * and maps values onto a logarithmic decibel scale. A null unit on either side makes a unit
 * conversion return its input unchanged.
 */
package com.lordalio.sysitems.utils;

import com.lordalio.sysitems.sys.measurement.UnitAbs;
import com.lordalio.sysitems.sys.types.TypeDetectionAbs;

public class UnitConverter {
	
	private static void assertMagnitude(UnitAbs unitSrc, UnitAbs unitDest) throws UnitConversionException{
		if(unitSrc.getMagnitude()!=unitDest.getMagnitude())
			throw new UnitConversionException("Cannot convert between different magnitudes");
	}
	
	public static double convertDouble(UnitAbs unitSrc, UnitAbs unitDest, double value) throws UnitConversionException{
		if(unitSrc==null || unitDest==null)
			return value;
		assertMagnitude(unitSrc, unitDest);
		// Removes the source offset and divides by the source factor to reach the base quantity,
		// then applies the destination factor and offset; from factor 1, offset 0 to factor 1.8,
		// offset 32, the value 100 becomes 212.
		return (((value - unitSrc.getConversionoffset())/unitSrc.getConversionfactor()*unitDest.getConversionfactor()) + unitDest.getConversionoffset());
	}

	public static float convertFloat(UnitAbs unitSrc, UnitAbs unitDest, float value) throws UnitConversionException{
		if(unitSrc==null || unitDest==null)
			return value;
		assertMagnitude(unitSrc, unitDest);
		return (float)(((value - unitSrc.getConversionoffset())/unitSrc.getConversionfactor()*unitDest.getConversionfactor()) + unitDest.getConversionoffset());
	}

	public static double[] convertDoubleArray(UnitAbs unitSrc, UnitAbs unitDest, double[] array) throws UnitConversionException{
		if(unitSrc==null || unitDest==null)
			return array;
		assertMagnitude(unitSrc, unitDest);
		double[] ret = new double[array.length];
		double factor = unitDest.getConversionfactor()/unitSrc.getConversionfactor();
		// Expanding (x - so)/sf*df + do gives x*(df/sf) + (do - so*df/sf), so each element costs
		// one multiply and one add.
		double offset = (-unitSrc.getConversionoffset() * unitDest.getConversionfactor()/unitSrc.getConversionfactor()) + unitDest.getConversionoffset();
		for(int i=0; i<array.length; i++)
			ret[i]=(array[i]*factor) + offset;
		return ret;
	}
	
	public static float[] convertFloatArray(UnitAbs unitSrc, UnitAbs unitDest, float[] array) throws UnitConversionException{
		if(unitSrc==null || unitDest==null)
			return array;
		assertMagnitude(unitSrc, unitDest);
		float[] ret = new float[array.length];
		double factor = unitDest.getConversionfactor()/unitSrc.getConversionfactor();
		double offset = (-unitSrc.getConversionoffset() * unitDest.getConversionfactor()/unitSrc.getConversionfactor()) + unitDest.getConversionoffset();
		for(int i=0; i<array.length; i++)
			ret[i]=(float)((array[i]*factor) + offset);
		return ret;
	}
	
	/**
	 * Only the ratio of the two factors applies here: there is no offset and no magnitude check.
	 */
	public static float convertFloat(TypeDetectionAbs tdSrc, TypeDetectionAbs tdDest, float value){
		return (value*tdDest.getConversionfactor()/tdSrc.getConversionfactor());
	}
	
	public static float[] convertFloatArray(TypeDetectionAbs tdSrc, TypeDetectionAbs tdDest, float[] array){
		float[] ret = new float[array.length];
		for(int i=0; i<array.length; i++)
			ret[i]=(array[i]*tdDest.getConversionfactor()/tdSrc.getConversionfactor());
		return ret;
	}

	public static double toDb(UnitAbs unit, double value){
		// Takes the logarithm in the unit's base, scales it, then adds the reference; with base
		// 10, scale 20 and reference 0, the value 100 gives 40.
		return (logBaseN(value, unit.getConversionlogbase())*unit.getConversionlogscale()+unit.getConversionreference());
	}
	
	public static float[] toDb(UnitAbs unit, float[] array){
		float[] ret = new float[array.length];
		for(int i=0; i<array.length; i++)
			ret[i]=(float)(logBaseN(array[i], unit.getConversionlogbase())*unit.getConversionlogscale()+unit.getConversionreference());
		return ret;
	}

	private static double logBaseN(double value, double n){
		return Math.log(value)/Math.log(n);
	}
}
