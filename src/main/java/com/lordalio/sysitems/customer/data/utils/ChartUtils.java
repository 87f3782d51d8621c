package com.lordalio.sysitems.customer.data.utils;

import com.lordalio.readings.MeasureDateTimeObj;
import com.lordalio.readings.ReadingPointOfMeasureDynParam;
import com.lordalio.readings.ReadingPointOfMeasureStatic;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ChartUtils {
	
	/**
	 * @param numberData waveform samples
	 * @param diffx time increment between samples
	 * @param alldataParam return every sample unless the waveform is very large
	 * @return dataArray in JSON format
	 * 			valor element holds the sample value
	 * 			time element holds the sample time
	 *	   
	 */
	@SuppressWarnings("unchecked")
	public static JSONArray waveformDataToJson(float[] numberData, float diffx, boolean alldataParam) {
		JSONArray dataArray = new JSONArray();
		// This is integer division: 1500/3 is 500, stored as 500.0.
		double temporalRange = 1500/3;
		// This gives one point per 2048 samples as a floor for the bucket size. For example, 10240
		// samples give 5, and under 2048 samples it is 0.
		int ppRange = numberData.length/(1024*2);
		// The 1 is subtracted from the length, giving the time of the last sample. With diffx
		// 0.001 and 10240 samples, this gives 10.239.
		double lastTime = (diffx*(numberData.length-1));
		// In the same example, round(10240 / (10.239 * 500)) = 2, which ppRange then raises to 5.
		int pointsPerRange = (int) Math.round(numberData.length/(lastTime*temporalRange));
		if (ppRange>pointsPerRange) pointsPerRange= ppRange;
		boolean alldata = false;
		if (alldataParam) {
			// Above 256000 samples, a full-data request is overridden with buckets of length/40960
			// samples. For example, 409600 samples give buckets of 10.
			if (numberData.length > 320*800) { 
				alldata = false;
				pointsPerRange = numberData.length/(32*1280);
			} else 
				alldata = true;
		}
		
		//COMPRESSES ONLY REAL ACCELEROMETER DATA WHEN IT IS BIG
		if (pointsPerRange>4&& (alldata == false)) { 
			// Recomputed so that tiempo comes out at length / pointsPerRange, the bucket count.
			// For example, 10240 / 5 = 2048.
			temporalRange = numberData.length/(lastTime*pointsPerRange); 
			int tiempo = (int) Math.round(lastTime*temporalRange);
			int inicio = 0;
			int fin = pointsPerRange;
			int i =0;
			// Each bucket emits four points: its first sample, its min and max, and its last
			// sample.
			while (i < tiempo && inicio < numberData.length) {
				float sub[];
				try {
					sub = Arrays.copyOfRange(numberData, inicio, fin);
				} catch (Exception e) {
					sub = Arrays.copyOfRange(numberData, inicio, numberData.length);
				}
			    if (sub.length <=0) break;
				JSONObject min = new JSONObject();
				min.put("valor", sub[0]);
				JSONObject max = new JSONObject();
				max.put("valor", sub[0]);
				for (int x=0; x<sub.length;x++){
					// Using >= and <= means ties move min and max to the later sample.
					if ((float)min.get("valor")>=sub[x]){
						min.put("valor", sub[x]);
						min.put("time",diffx*(pointsPerRange*i+x));
					}
					if ((float)max.get("valor")<=sub[x]){
						max.put("valor", sub[x]);
						max.put("time",diffx*(pointsPerRange*i+x));
					}
				}
				JSONObject prim = new JSONObject();
				prim.put("valor", sub[0] );
				prim.put("time", diffx*(pointsPerRange*i));
				dataArray.add(prim);
				// Min and max are written in time order so the line runs left to right.
				if ((float)max.get("time") <= (float)min.get("time")){
					dataArray.add(max);
					dataArray.add(min);
				}
				else {
					dataArray.add(min);
					dataArray.add(max);
				}
				
				JSONObject ult = new JSONObject();
				ult.put("valor", (Float) sub[sub.length-1]);
				ult.put("time", diffx*(pointsPerRange*i+(sub.length+1)));
				dataArray.add(ult);
				inicio = fin;
				fin = fin + pointsPerRange;		
				i++;
				
			}
			return dataArray;
		} else 
			System.err.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>><<<<<  waveformDataToJson: "+alldata+" "+ pointsPerRange);
		// Small or full-data waveforms are sent unreduced, one point per sample at time diffx * i.
		for (int i=0;i<numberData.length;i++) {
			JSONObject t = new JSONObject();
			t.put("valor", numberData[i]);
			t.put("time", diffx*i);
			dataArray.add(t);
		
		}
		return dataArray;
	}

/**
 * @param  fftArray data vector
 * @param diffx increment for each position to get frequency
 * @param isAcc is accelerometer data
 * @return dataArray in JSON format
 * 			valor element holds the value
 * 			time element holds the frequency
 *	   
 */
@SuppressWarnings("unchecked")
public static JSONArray fftArrayDataToJson(double[]fftArray, double diffx, boolean isAcc) {
	JSONArray dataArray = new JSONArray();
	 double time = 0;
	// Above 160000 bins, the output keeps bins over 0.5% of the peak plus every interval-th bin.
	// For example, 200000 bins give an interval of 2.
	if (fftArray.length > 80000*2) {
		
			double peak = getPeak(fftArray);
			int interval = fftArray.length/(80000);
			boolean toca;
			for (int i=0;i<fftArray.length; i++) {
				toca = false;
				if (fftArray[i]>peak*0.005)
					toca = true;
				else {
					if (i%interval==0){
						toca = true;
					} 
				}
				if (toca) {
					time = diffx*i;
					JSONObject t = new JSONObject();
					t.put("valor", fftArray[i]);
					t.put("time", time);
					dataArray.add(t);
					// The first point past the limit (2400, or 10000 for accelerometer data) is
					// still added before the loop stops.
					if (isAcc == false){
						if (time>2400) break; 	
					} else 
						if (time>10000) break;
				}
			}
			return dataArray;
	} else {
		for (int i=0;i<fftArray.length; i++) {
			time = diffx*i;
			JSONObject t = new JSONObject();
			t.put("valor", fftArray[i]);
			t.put("time", time);
			dataArray.add(t);
			if (isAcc ==false){
				if (time>2400) break; 	
			} else 
				if (time>10000) break;
		}
		return dataArray;
	}
	 
}
	
	private static double getPeak(double[] fftArray) {
		// The peak starts at 0, so an all-negative array reports a peak of 0.
		double peak = 0;
		for (int i=0; i<fftArray.length; i++) {
			if (fftArray[i]>peak)
				peak=fftArray[i];
		}
		return peak;
	}

	/**
	 * @param  fftArray data vector
	 * @param diffx increment for each position to get frequency
	 * @param freqMin frequency of the first position
	 * @return dataArray in JSON format
	 */
	@SuppressWarnings("unchecked")
	public static JSONArray fftArrayDataToJsonFloat(float[] fftArray, float diffx, float freqMin) {
		JSONArray dataArray = new JSONArray();
		for (int i=0;i<fftArray.length; i++) {
			JSONObject t = new JSONObject();
			t.put("valor", fftArray[i]);
			t.put("time", freqMin + diffx*i);
			dataArray.add(t);
		}
		return dataArray;
	}
	
	/**
	 * Converts param readings retrieved from the database into JSON format for consumption by the front end charts
	 * @param readings param readings
	 * @return dataArray JSON array of measure date/time and value
	 */
	@SuppressWarnings("unchecked")
	public static JSONArray paramReadingsDataToJson(List<ReadingPointOfMeasureDynParam> readings) {
		// The formatter stays local because SimpleDateFormat is not thread-safe and must not
		// become a shared static. Times use the JVM default time zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray dataArray = new JSONArray();
		String time = "";
		for(ReadingPointOfMeasureDynParam r : readings){
			time = sdfDate.format(new Date(r.getMeasureDatetime()));	
			
			JSONObject t = new JSONObject();
			// getVal must hold a number; otherwise Float.parseFloat throws and the whole
			// conversion fails.
			t.put("valor", Float.parseFloat(r.getVal()));
			t.put("time", time);
			dataArray.add(t);
			
			//IF THERE IS ONLY ONE READING, DO THIS SO THAT THE CHART IS DISPLAYED 
			//CORRECTLY
			if(readings.size() == 1){
				t = new JSONObject();
				time = sdfDate.format(new Date(r.getMeasureDatetime()+1000));
				t.put("valor", Float.parseFloat(r.getVal()));
				t.put("time", time);
				dataArray.add(t);
			}		
		}
		return dataArray;
	}
	
	/**
	 * converts static point readings into JSON format for consumption by front end charts.
	 * @param readings static point readings
	 * @return dataArray JSON array of measure date/time and value
	 */
	@SuppressWarnings("unchecked")
	public static JSONArray staticPointReadingsDataToJson(List<ReadingPointOfMeasureStatic> readings) {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray dataArray = new JSONArray();
		String time = "";
		for(ReadingPointOfMeasureStatic r : readings) {
			time = sdfDate.format(new Date(r.getMeasureDatetime()));
			
			JSONObject t = new JSONObject();
			t.put("valor", Float.parseFloat(r.getVal()));
			t.put("time", time);
			dataArray.add(t);
			
			//if there is only one reading, do this so that the chart is displayed correctly
			if(readings.size() == 1){
				t = new JSONObject();
				time = sdfDate.format(new Date(r.getMeasureDatetime()+1000));
				t.put("valor",Float.parseFloat(r.getVal()));
				t.put("time", time);
				dataArray.add(t);
			}
		}
		return dataArray;
	}


	@SuppressWarnings("unchecked")
	public static JSONArray combinedReadingsDataToJson(List<MeasureDateTimeObj> combinedReadings) {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray dataArray = new JSONArray();
		String time= "";
		for (MeasureDateTimeObj r : combinedReadings) {
			time = sdfDate.format(new Date(r.getMeasureDatetime()));
			
			JSONObject t = new JSONObject();
			t.put("valor", Float.parseFloat(r.getVal()));
			t.put("time", time);
			dataArray.add(t);

		}
		return dataArray;
		
	}

	
}
