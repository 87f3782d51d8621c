/*
 * Orders readings by their measurement time, earliest first, and offers helpers that sort lists of
 * MeasureDateTimeObj or of two reading types with this comparator.
 */
package com.lordalio.sysitems.utils;

import com.lordalio.readings.MeasureDateTimeObj;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureStatic;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadingMeasureDateTimeObjComparator implements Comparator<MeasureDateTimeObj> {

	@Override
	public int compare(MeasureDateTimeObj o1, MeasureDateTimeObj o2) {
		int ret;
		long dateO1 = o1.getMeasureDatetime();
		long dateO2 = o2.getMeasureDatetime();
		// Long.compare avoids the overflow that subtracting two longs and casting to int could
		// give.
		ret = Long.compare( dateO1, dateO2 );
		return ret;
	}
	
	public static void sortReadingsByDate( List<MeasureDateTimeObj> combinedReadings ) {
        // Sorts the list in place in ascending order; Collections.sort is stable, so readings with
        // equal times keep their input order.
        Collections.sort(combinedReadings, new ReadingMeasureDateTimeObjComparator() );	
	}
	
	public static void sortReadingsPointOfMeasureStaticByDate( List<ReadingPointOfMeasureStatic> readings ) {
        // Compiles only because ReadingPointOfMeasureStatic is a subtype of MeasureDateTimeObj.
        Collections.sort(readings, new ReadingMeasureDateTimeObjComparator() );	
	}

	public static void sortReadingsgPointOfMeasureDynParamByDate(
			List<ReadingPointOfMeasureDynParam> list ) {
        Collections.sort(list, new ReadingMeasureDateTimeObjComparator() );	
	}
}
