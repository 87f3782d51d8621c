package com.lordalio.readings;

import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.customer.data.utils.ChartUtils;
import com.lordalio.sysitems.measurement.Unit;
import com.lordalio.sysitems.utils.UnitConverter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 
 * <p>ReadingSpectrum</p>
 * <p>Class for the spectrum reading.</p>
 * 
 * 
 */
public class ReadingSpectrum extends ReadingSpectrumAbs {

	private static Logger logger = Logger.getLogger(ReadingSpectrum.class);
	
	private boolean uncompressed;
	private boolean preparingSpectrumData = false;
	private SpectrumType spectrumType;
	
	private float[] spectrumData;
		
	private static final long serialVersionUID = -1769578236343795623L;

	public ReadingSpectrum(int customerId, int id,
			int readingPointOfMeasureDynamicId, float freqMin, float freqMax,
			byte[] info,  String infoMetadata, int readingWaveFormId,
			int typeWindowFreqId, boolean deviceOriginal, long copyDateTime,
			int copyUser, int copySourceReadingId, String comments) {
		super(customerId, id, readingPointOfMeasureDynamicId, freqMin, freqMax,
				info, infoMetadata, readingWaveFormId, typeWindowFreqId,
				deviceOriginal, copyDateTime, copyUser, copySourceReadingId,
				comments);
		calculateSpectrumType();
	}
	
	
	/**
	 * Calculates the kind of data based on the metadata.
	 */
	private void calculateSpectrumType(){
		if(infoMetadata == null){
			this.spectrumType = SpectrumType.BASE64;
		}else{
			if(infoMetadata.contains("RAW")){
				this.spectrumType = SpectrumType.RAW;
			}else if(infoMetadata.contains("BASE64")){
				this.spectrumType = SpectrumType.BASE64;
			}else{
				this.spectrumType = SpectrumType.BASE64;
			}
		}
		
	}
	
	
	/**
	 * Provides a JSON with the data of this spectrum.
	 * 
	 * @return JSON
	 */
	@Override
	public JSONObject toJson(){
		return toJson(false, null, null);
	}
	
	/**
	 * Returns the data of the spectrum without unit conversion.
	 * @param alldata
	 * @return JSONObject
	 */
	public JSONObject toJson(boolean alldata){
		return toJson(alldata, null, null);
	}
	
	public JSONObject toJson(boolean alldata, Unit unitOfMeasurement, Unit dynPointwfUnit){
		JSONObject obj = new JSONObject();
		obj.put("id", id);

		obj.put("readingPointOfMeasureDynamicId", readingPointOfMeasureDynamicId);
		obj.put("freqMin", freqMin);
		obj.put("freqMax", freqMax);
		obj.put("readingWaveFormId", readingWaveFormId);
		obj.put("typeWindowFreqId", typeWindowFreqId);
		obj.put("infoMetadata", infoMetadata);
		JSONArray dataArray;
		
		float[] normalizedNumericData = null;
		
		normalizedNumericData = getSpectrumData();
		
		// Frequency step per bin, e.g. 0 to 1000 Hz over 400 values gives 2.5. It is computed
		// before unit conversion. With no values the float division gives Infinity, or NaN when
		// freqMin equals freqMax.
		float diffx = (freqMax - freqMin) / normalizedNumericData.length;
		
		// Convert the data only when both units are known
		if(dynPointwfUnit != null && unitOfMeasurement != null){
			// If conversion throws, the error is logged and the unconverted values are charted.
			try{
				normalizedNumericData = UnitConverter.convertFloatArray(dynPointwfUnit, unitOfMeasurement, normalizedNumericData);
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}
		
		dataArray = ChartUtils.fftArrayDataToJsonFloat(normalizedNumericData, diffx, freqMin);
		
		obj.put("datos", dataArray);
		return obj;
		
	}
	
	/**
	 * Prepares the internal usable data depending on the type of spectrum. 
	 * Once this is done, the raw data (also known as spectrumData) can be obtained
	 * using the {@link ReadingSpectrum#getSpectrumData()} method.
	 */
	private synchronized void prepareSpectrumData(){
		try{
			preparingSpectrumData = true;
			// Both types are parsed as big-endian floats; the BASE64 label does not change
			// parsing.
			switch (this.spectrumType) {
			case RAW:
				prepareRaw();
				break;
			case BASE64:
				// try to handle as RAW
				prepareRaw();
				break;
			default:
				// try to handle as RAW
				prepareRaw();
				break;
			}
		}finally{
			preparingSpectrumData = false;
		}
	}
	
	/**
	 * @return spectrum raw data
	 */
	public synchronized float[] getSpectrumData(){
		while(preparingSpectrumData){
			try {
				Thread.sleep(100l);
			} catch (InterruptedException e) {
			}
		}
		
		// Parsed lazily once; later calls return the same array instance.
		if(spectrumData == null){
			prepareSpectrumData();
		}
		return spectrumData;
	}
	
	/**
	 * Parses RAW spectrum data (binary/byte array to float array).
	 */
	private void prepareRaw() {
		ByteArrayInputStream bas = new ByteArrayInputStream(info);
		DataInputStream ds = new DataInputStream(bas);
		// Four bytes per float; 1 to 3 trailing bytes are ignored, e.g. 10 bytes give 2 values. A
		// null info throws NullPointerException before this line.
		spectrumData = new float[info.length / 4];
		for (int i = 0; i < spectrumData.length; i++) {
			try {
				spectrumData[i] = ds.readFloat();
			} catch (IOException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}
	}
	
	public void uncompressBinData(){
		// Always reparses and replaces the array, even if it was already prepared.
		prepareSpectrumData();
		uncompressed = true;
	}
	
	public boolean isUncompressed(){
		return uncompressed;
	}
	
	private enum SpectrumType{
		RAW,
		BASE64
	}

}
