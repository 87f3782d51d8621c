/*
 * Holds one stored waveform reading and turns its byte payload into samples, scaled amplitudes,
 * JSON chart data and FFT data points. The payload format is picked from the metadata text (RAW,
 * BASE64 or WAV) and decoded into wfData by prepareWfData, either as big-endian 4-byte floats or
 * by parsing a 44-byte WAV header; getWfData, getDataPoints and uncompressBinData all lead there.
 * toJson scales those samples through one of the normalize methods, caches the result in
 * normalizedWfData and hands it to ChartUtils. fftToJson and getFFTDataPoints build a windowed
 * array anew on each call and pass it to FftC2C. For WAV data above 32000 Hz a heterodyned copy of
 * the payload is also made once and kept for getInfoHeterodyne.
 */
package com.lordalio.readings;

import com.lordalio.readings.utils.WindowingUtils;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.customer.data.utils.ChartUtils;
import com.lordalio.sysitems.measurement.Unit;
import com.lordalio.sysitems.sys.types.DataPoint;
import com.lordalio.sysitems.utils.FftC2C;
import com.lordalio.sysitems.utils.HeterodyneUtils;
import com.lordalio.sysitems.utils.UnitConverter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ReadingWaveform extends ReadingWaveformAbs implements Serializable {
	
	private static Logger logger = Logger.getLogger(ReadingWaveform.class);
	/**
	 * Set only by uncompressBinData and read only through isUncompressed.
	 */
	private boolean uncompressed;
	private float[] wfData; // converted from info to floats 
	private float[] normalizedWfData; // normalized array of floats. 
	private HashMap<Integer, String> user2WaveFormMarks;
	private HashMap<Integer, String> user2SpectrumMarks;
	/**
	 * Raised while prepareWfData runs; getWfData polls it before deciding whether decoding is
	 * still needed.
	 */
	private boolean preparingWfData;
	/**
	 * Guard flag so that a heterodyne run already in progress is not started a second time.
	 */
	private boolean preparingHeterodyne;
	private byte[] infoHeterodyne;//wf data heterodyned
	/**
	 * Starts as WAV and is replaced in the constructor by calculateWaveformType; the decode and
	 * normalize switches fall back to WAV when it is null.
	 */
	private WaveformType waveformType = WaveformType.WAV;
	
	private static final long serialVersionUID = 1200690331920950158L;
	private static final int FLOAT_SIZE_BYTES = 4;
	private static final int INTEGER_SIZE_BYTES = 4;
	
	
	/**
	 * Only stores the fields and classifies the payload; no decoding happens here, so wfData stays
	 * null until a getter or uncompressBinData needs it.
	 */
	public ReadingWaveform(int customerId, int id, int readingPointOfMeasureDynamicId, float timeLength,
			int samplingRate, int bitsPerSample, byte[] info, String infoMetadata, int readingSpectrumId,
			boolean deviceOriginal, long copyDateTime, int copyUser, int copySourceReadingId,
			String comments, int noofsamples) {
		super(customerId, id, readingPointOfMeasureDynamicId, timeLength, samplingRate, bitsPerSample,
				info, infoMetadata, readingSpectrumId, deviceOriginal, copyDateTime, copyUser,
				copySourceReadingId, comments, noofsamples);
		this.uncompressed = false;
		this.wfData = null;
		this.normalizedWfData = null;
		this.user2WaveFormMarks = new HashMap<Integer, String>();
		this.user2SpectrumMarks = new HashMap<Integer, String>();
		this.preparingWfData = false;
		this.preparingHeterodyne = false;
		calculateWaveformType();
	}


	/**
	 * Classifies by substring in the metadata: RAW is tested before BASE64, so metadata holding
	 * both words counts as RAW, and null or any other text counts as WAV.
	 */
	private void calculateWaveformType(){
		if (this.infoMetadata==null){
			waveformType = WaveformType.WAV;
		}else{
			if(this.infoMetadata.contains("RAW")){
				this.waveformType = WaveformType.RAW;
			}else if (this.infoMetadata.contains("BASE64")){
				this.waveformType = WaveformType.BASE64;
			}else{
				this.waveformType = WaveformType.WAV;
			}
		}
	}
	
	/**
	 * Returns the decoded samples, decoding on first use. Callers that arrive while the preparing
	 * flag is set sleep in 100 ms steps; after that, a null array means the decode failed, which
	 * is logged, and null is returned.
	 */
	private synchronized float[] getWfData(float mixerFreq) {
		while (preparingWfData){//otro hilo lo ha pedido
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				//do nothing
			}
		}
		if (wfData==null){
			prepareWfData();
		}
		// Only WAV payloads sampled above 32000 Hz get a heterodyned copy; 44100 Hz qualifies
		// while 32000 Hz does not. The copy goes to infoHeterodyne and leaves wfData unchanged.
		if (samplingRate>32000 && waveformType!=null && waveformType==WaveformType.WAV) {
			prepareHeterodyne(mixerFreq);
		}
		if (wfData==null) {
			logger.error("Cannot prepare WF Data");
		}
		return wfData;
	}
	
	/**
	 * Returns early if a run is in progress or a copy already exists, so a successful result is
	 * computed once. The mixer frequency is truncated to an int, so 1500.9 becomes 1500, and the
	 * finally block clears the flag even when the conversion throws.
	 */
	private synchronized void prepareHeterodyne(float mixerFreq){
		if (preparingHeterodyne) {return;}
		if (infoHeterodyne!=null) {return;}
		try {
			preparingHeterodyne=true; //para asegurarnos que se ejecuta de uno en uno.
			HeterodyneUtils hu = new HeterodyneUtils((int) mixerFreq, this.getSamplingRate());
			this.infoHeterodyne = hu.getHeterodyneWave(this.info);
		}finally {
			preparingHeterodyne=false;
		}
	}
	
	/**
	 * Scales the decoded samples once and caches them; the sensitivity, mixer frequency and mode
	 * of the first call fix the cached array, and later calls return it whatever they pass. isAcc
	 * forces the vibration scaling for any format; otherwise RAW uses vibration scaling, BASE64
	 * keeps the samples as they are and WAV uses the pressure scaling.
	 */
	private float[] getNormalizedWfData(double sensivity, float mixerFreq, boolean isAcc){
		if (this.normalizedWfData==null){
			getWfData(mixerFreq);
			if (isAcc) {
				normalizeWfDataForWaveFormVib(sensivity);
			}else {
				if (waveformType == null) {
					logger.warn("WF type is null! WF ID="+this.getId());
					waveformType=WaveformType.WAV;
				}
				switch (waveformType) {
				case RAW: normalizeWfDataForWaveFormVib(sensivity);break;
				case BASE64: normalizeForBase64();break;
				case WAV: normalizeWfDataForWaveForm(sensivity);break;
				default: normalizeWfDataForWaveForm(sensivity);
				}
			}
		}
		return this.normalizedWfData;
	}
	
	/**
	 * Shares the same array object as wfData, so a change to one shows in the other.
	 */
	private void normalizeForBase64(){
		this.normalizedWfData = this.wfData;
	}
	
	/**
	 * Builds a windowed array for the FFT without caching, so each call reflects the sensitivity
	 * given. isAcc picks the windowed vibration scaling; without it RAW goes to
	 * normalizeWfDataForFFTVib and every other format to the squared pressure scaling.
	 */
	private double[] getNormalizedFftData(double sensivity, float mixerFreq, boolean isAcc){
		getWfData(mixerFreq);
		if (isAcc) {
			return normalizeWfDataForFFTVibRobin(sensivity);
		}else {
			if (waveformType == null) {
				logger.warn("WF type is null! WF ID="+this.getId());
				waveformType=WaveformType.WAV;
			}
			switch (waveformType) {
			case RAW:  return normalizeWfDataForFFTVib(sensivity);  
			default: if (!isAcc) {
				return normalizeWfDataForFFTRobin(sensivity);
			}else {
				return normalizeWfDataForFFTVibRobin(sensivity);
			} 
		}
	}
	}
	
	/**
	 * Each sample is taken as a fraction of 65535, times 4.096, and divided by
	 * 10^(sensitivity/20). Example: sample 32767 with sensitivity 20 gives about 2.048 / 10 =
	 * 0.2048, stored as about 204,797.
	 */
	private void normalizeWfDataForWaveForm(double sensivity){
		this.normalizedWfData = new float[this.wfData.length];
		logger.info("normalizeWfDataForWaveForm");
		for (int i = 0; i < this.wfData.length; i++) {
			float up = (float) (wfData[i]/65535F*4.096);
			// With sensitivity 0 the divisor is 10^0 = 1, so toJson() yields the unscaled value
			// times one million.
			float down = (float) Math.pow(10, sensivity/20D);
			float value=up/down;
			value = value*1000000;  //micro bar
			this.normalizedWfData[i] = value;
			}
		}
	
	/**
	 * A sensitivity of exactly 0 is replaced by 0.1 before the same scaling, and the result is
	 * multiplied by 10 instead of one million. Example: sample 65535 with sensitivity 0 gives
	 * 4.096 / 10^0.005 ≈ 4.049, stored as about 40.49.
	 */
	private void normalizeWfDataForWaveFormVib(double sensivityParam) {
		double sensivity = sensivityParam==0? 0.1: sensivityParam;
		this.normalizedWfData = new float[this.wfData.length];
		logger.info("normalizeWfDataForWaveForm");
		for (int i=0;i<wfData.length;i++) {
			double up = wfData[i]/65535F*4.096;
			double down = Math.pow(10, sensivity/20D);
			double value=up/down;		//G
			value = value*10;//mm/s2
			this.normalizedWfData[i] = (float) value;
		}
	}
	
	/**
	 * Windows each scaled sample and squares it, so every entry is non-negative; a sensitivity of
	 * 0 becomes 1, giving a divisor of 10^0.05 ≈ 1.122. The window comes from WindowingUtils sized
	 * to the sample count.
	 */
	private double[] normalizeWfDataForFFTRobin(double sensivityParam) {
		double sensivity = sensivityParam==0? 1: sensivityParam;
		double[] normalizedFftData = new double[this.wfData.length];
		double[] fWindow = WindowingUtils.make_Window_Wave(this.wfData.length);
		double m_lsbValue= 4.096;
		double value;
		for (int i = 0; i < this.wfData.length; i++) {
			double up = wfData[i]/65535F*m_lsbValue;
			double down = Math.pow(10, sensivity/20D);
			double v1=up/down;
			double v = v1*1000000*fWindow[i];  //micro bar
			value = v*v;
			normalizedFftData[i] = value;
		}
		return normalizedFftData;
	}
	
	/**
	 * Same scaling as the vibration waveform path (0 becomes 0.1, times 10), then multiplied by
	 * the window but not squared, so signs are kept.
	 */
	private double[] normalizeWfDataForFFTVibRobin(double sensivityParam) {
		double sensivity = sensivityParam==0? 0.1: sensivityParam;
		double[] normalizedFftData = new double[this.wfData.length];
		double[] fWindow = WindowingUtils.make_Window_Wave(this.wfData.length);
		double value;
		for (int i = 0; i < this.wfData.length; i++) {
			double up = wfData[i]/65535F*4.096;
			double down = Math.pow(10, sensivity/20D);
			double v1=up/down;
			double v = v1 * 10;//mm/s2
			value = v*fWindow[i];
			normalizedFftData[i] = value;
		}
		return normalizedFftData;
	}
	
	/**
	 * Squared, windowed pressure scaling like normalizeWfDataForFFTRobin, but the given
	 * sensitivity is used as is, so 0 gives a divisor of 1.
	 */
	private double[] normalizeWfDataForFFT(double sensivity) {
		double[] normalizedFftData = new double[this.wfData.length];
		double[] fWindow = WindowingUtils.make_Window_Wave(this.wfData.length);
		double value;
		for (int i = 0; i < this.wfData.length; i++) {
			double up = wfData[i]/65535F*4.096;
			double down = Math.pow(10, sensivity/20D);
			double v=up/down;
			v = v*1000000*fWindow[i];  //micro bar
			value = v*v;
			normalizedFftData[i] = value;
		}
		return normalizedFftData;
	}
	
	/**
	 * Treats the decoded floats as already in physical units: each is only multiplied by the
	 * sensitivity (0 becomes 1) and the window. Example: sample 2.5 with sensitivity 0 and window
	 * value 0.5 gives 1.25.
	 */
	private double[] normalizeWfDataForFFTVib(double sensivityParam) {
		double sensivity = sensivityParam==0? 1: sensivityParam;
		double[] normalizedFftData = new double[this.wfData.length];
		double[] fWindow = WindowingUtils.make_Window_Wave(this.wfData.length);
		double value;
		for (int i = 0; i < this.wfData.length; i++) {
			value = wfData[i]*sensivity*fWindow[i];
			normalizedFftData[i] = value;
		}
		return normalizedFftData;
	}
	
	@Override
	public JSONObject toJson() {
		return this.toJson(false, 0, 0, false);
	}
	
	public JSONObject toJson(boolean alldata, double sensivity, float mixerFreq, Unit unitOfMeasurement, Unit dynPointwfUnit, boolean isAcc) {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("readingPointOfMeasureDynamicId",this.readingPointOfMeasureDynamicId);
		// A zero time length is left out of the JSON; fftToJson writes it in every case.
		if(this.timeLength!=0){
			obj.put("timeLength", this.timeLength);
		}
		obj.put("samplingRate", this.samplingRate);
		obj.put("bitsPerSample", this.bitsPerSample);
		obj.put("readingSpectrumId", this.readingSpectrumId);
		obj.put("infoMetadata", this.infoMetadata);
		obj.put("deviceOriginal", this.deviceOriginal);
		// A copy time of 0 is written as a dash; any other value is formatted as a date with
		// sdfDate.
		obj.put("copyDateTime", (copyDateTime==0)?" - ":sdfDate.format(new Date(copyDateTime)));
		obj.put("copyUser", this.copyUser);
		obj.put("copySourceReadingId", this.copySourceReadingId);
		obj.put("comments", this.comments);
		obj.put("noofsamples", this.noofsamples);
		
		float[] normalizedNumericData = null; //normalized: calibration factor included
		JSONArray dataArray = null;
		
		// Decoding, optional heterodyning and scaling all happen here on first use; the array
		// returned may be the cached one.
		normalizedNumericData = this.getNormalizedWfData(sensivity, mixerFreq, isAcc);
		// Sample spacing in seconds, for example 1/8000 = 0.000125 for an 8000 Hz reading; it is
		// read after decoding, which for WAV data replaces samplingRate with the header value.
		float diffx = 1f/this.getSamplingRate(); //diffx se saca directamente de 1 / Tasa de muestreo
		
		// Unit conversion runs only when both units are given; if it throws, the error is logged
		// and the unconverted array is sent.
		if(dynPointwfUnit!=null && unitOfMeasurement != null){
			try {
				normalizedNumericData = UnitConverter.convertFloatArray(dynPointwfUnit, unitOfMeasurement, normalizedNumericData);
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			} 
		}
		
		dataArray = ChartUtils.waveformDataToJson(normalizedNumericData, diffx, alldata);
		obj.put("datos", dataArray );
		
		return obj;
	}
	
	/**
	 * Same output without unit conversion.
	 */
	public JSONObject toJson(boolean alldata, double sensivity, float mixerFreq, boolean isAcc) {
		return toJson(alldata, sensivity, mixerFreq, null, null, isAcc);
	}

	
	/**
	 * Builds the spectrum: a fresh windowed array from getNormalizedFftData is handed with the
	 * sensitivity to FftC2C, optionally converted between units, and turned into chart points with
	 * its bin spacing.
	 */
	public JSONObject fftToJson(boolean alldata, double sensivity, float mixerFreq, Unit unitOfMeasurement, Unit dynPointSpUnit, boolean isAcc) {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("readingPointOfMeasureDynamicId",this.readingPointOfMeasureDynamicId);
		obj.put("timeLength", this.timeLength);
		obj.put("samplingRate", this.samplingRate);
		obj.put("bitsPerSample", this.bitsPerSample);
		obj.put("readingSpectrumId", this.readingSpectrumId);
		obj.put("infoMetadata", this.infoMetadata);
		obj.put("deviceOriginal", this.deviceOriginal);
		obj.put("copyDateTime", (copyDateTime==0)?" - ":sdfDate.format(new Date(copyDateTime)));
		obj.put("copyUser", this.copyUser);
		obj.put("copySourceReadingId", this.copySourceReadingId);
		obj.put("comments", this.comments);
		obj.put("noofsamples", this.noofsamples);
		
		double[] numberData = this.getNormalizedFftData(sensivity, mixerFreq, isAcc);
		logger.error("Ini fft: "+System.currentTimeMillis());
		FftC2C fft = new FftC2C();
		JSONArray dataArray = null;
		
		double fftArray[] = fft.fftC2C2Murat(numberData, sensivity);
		if(dynPointSpUnit!=null && unitOfMeasurement != null){
			try {
				fftArray = UnitConverter.convertDoubleArray(dynPointSpUnit, unitOfMeasurement, fftArray);
			} catch (Exception e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			} 
		}
		logger.error("Fin fft: "+System.currentTimeMillis());
		
		// Frequency step per bin is the sampling rate over the input length, divided in float
		// because of the cast; 8000 Hz over 4096 samples gives about 1.953.
		double diffx = (float) this.getSamplingRate()/numberData.length;
		dataArray = ChartUtils.fftArrayDataToJson(fftArray, diffx, isAcc);
		obj.put("datos", dataArray );
		logger.error("Fin ffttoarray: "+System.currentTimeMillis());
		return obj;
	}
	
	
	/**
	 * Same spectrum without unit conversion.
	 */
	public JSONObject fftToJson(boolean alldata, double sensivity, float mixerFreq, boolean isAcc) {
		return fftToJson(alldata, sensivity, mixerFreq, null, null, isAcc);
	}
	
	/**
	 * ASSUMES LITTLE ENDIAN!
	 */
	public static short byteArrayToShortLE(byte[] b, int offset) {
	    // The byte at offset is the low byte. Example: {0x34, 0x12} gives 0x1234 = 4660; the
	    // compound |= narrows back to short, so {0x00, 0x80} gives -32768.
	    short value = 0;
	    for (int i = 0; i < 2; i++) {
	        int shift = i * 8;
	        value |= (b[i + offset] & 0x000000FF) << shift;
	    }
	    return value;
	}
	
	/**
	 * Reads four bytes from offset with the first as least significant; {0x10, 0, 0, 0} gives 16
	 * and four 0xFF bytes give -1. An array shorter than offset + 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int byteArrayToIntLE(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < INTEGER_SIZE_BYTES; i++) {
			int shift = i * 8;
			value |= (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}
	
	/**
	 * Decodes the payload again even if samples already exist, replacing wfData, then marks the
	 * reading as uncompressed.
	 */
	public synchronized void uncompressBinData(){
		prepareWfData();
		uncompressed=true;
	}
	
	
	/**
	 * RAW and BASE64 both go through prepareRaw and WAV through the header parser. Any exception
	 * is logged and swallowed, leaving wfData as it was, and the finally block clears the
	 * preparing flag so waiting callers in getWfData can go on.
	 */
	private synchronized void prepareWfData(){
		try {
			preparingWfData=true;
			if (this.waveformType==null){
				logger.warn("WF type is null! WF ID="+this.getId());
				calculateWaveformType();
			}
			switch (waveformType) {
			case RAW: prepareRaw();break;
			case BASE64: prepareRaw();break;
			default: prepareFromWavFile();
			}
		} catch (Exception e) {
			logger.error("Exception when preparing WF data: "+e.getMessage());
			e.printStackTrace();
		}finally{
			preparingWfData=false;
		}	
	}

	
	@SuppressWarnings("unused")
	private void prepareBase64(){
		// Decodes the payload as a list of big-endian floats and copies it element by element into
		// wfData.
		ArrayList<Float> arrayFloat = pasarBytesAArrayList(this.info);
		wfData = new float[arrayFloat.size()];
		for(int i=0; i< arrayFloat.size(); i++){
			wfData[i]= arrayFloat.get(i);
		}		
	}
	
	   /**
	    * Splits the bytes into 4-byte groups read as big-endian floats, ByteBuffer's default
	    * order. A length that is not a multiple of 4 makes System.arraycopy throw on the last
	    * partial group; an empty array gives an empty list.
	    */
	   public static ArrayList<Float> pasarBytesAArrayList (byte[] bytes)
	   {
	      ArrayList<Float> resultado = new ArrayList<Float>();

	      for (int i=0; i < bytes.length; i+=FLOAT_SIZE_BYTES)
	      {
	         byte[] unFloat = new byte[FLOAT_SIZE_BYTES];

	         System.arraycopy(bytes, i, unFloat, 0, FLOAT_SIZE_BYTES);

	         Float f = ByteBuffer.wrap(unFloat).getFloat();

	         resultado.add(f);
	      }

	      return resultado;
	   }
	   
	   /**
	    * Same grouping as the float version, but each 4 bytes become a big-endian int, so {0, 0,
	    * 1, 0} gives 256.
	    */
	   public static ArrayList<Integer> pasarBytesAArrayListInteger (byte[] bytes)
	   {
	      ArrayList<Integer> resultado = new ArrayList<Integer>();

	      for (int i=0; i < bytes.length; i+=INTEGER_SIZE_BYTES)
	      {
	         byte[] unInteger = new byte[INTEGER_SIZE_BYTES];

	         System.arraycopy(bytes, i, unInteger, 0, INTEGER_SIZE_BYTES);

	         // Convertir bytes a entero
	         int ent = ByteBuffer.wrap(unInteger).getInt();

	         resultado.add(ent);
	      }

	      return resultado;
	   }
	
	/**
	 * Reads big-endian signed 16-bit values; an odd trailing byte is dropped by the halving, and a
	 * read failure is logged for that sample, leaving its entry 0.
	 */
	private void prepareRawShort(){
		ByteArrayInputStream bas = new ByteArrayInputStream(this.info);
        DataInputStream ds = new DataInputStream(bas);
		this.wfData = new float[this.info.length / 2];
		for (int i = 0; i < this.wfData.length; i++) {
			try {
				this.wfData[i] = (float) ds.readShort();
			} catch (IOException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}
	}
	
	/**
	 * Reads big-endian 4-byte floats; up to three trailing bytes beyond the last full group are
	 * ignored, so a 10-byte payload yields two samples.
	 */
	private void prepareRaw(){
		ByteArrayInputStream bas = new ByteArrayInputStream(this.info);
        DataInputStream ds = new DataInputStream(bas);
		this.wfData = new float[this.info.length / FLOAT_SIZE_BYTES];
		for (int i = 0; i < this.wfData.length; i++) {
			try {
				this.wfData[i] = ds.readFloat();
			} catch (IOException e) {
				logger.error(StackTraceUtil.getStackTrace(e));
			}
		}
	}

	/**
	 * Parses a fixed 44-byte WAV header field by field and decodes the rest as samples; nothing
	 * happens when info is null. Samples are read only when the frame count from the header's data
	 * length equals the count that fits in the remaining bytes, and then samplingRate and
	 * timeLength are overwritten from the header.
	 */
	private void prepareFromWavFile() {

		if (this.info!=null){
			long ini = System.currentTimeMillis();
			/*
			 * Order or bytes of the file is
			 * RIFF,ChunkSize,WAVE,fmt (with trailing space), subchunk1size,
			 * audioFormat, numChannels, samplingRate, byteRate, blockAlign,
			 * bitsPerSample, data, myInfoLength, myFile
			 */
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(this.info);
				byte[] riff = new byte[4];
				bis.read(riff, 0, 4); // riff chunk id (4 bytes)
				String riffStr = new String(riff, "UTF-8");
				boolean bigEndian;
				// Byte order is inferred from the first tag alone: only the exact text RIFF means
				// little-endian samples and any other tag means big-endian, while the header
				// integers below are read little-endian either way.
				if (riffStr.equals("RIFF")) {
					bigEndian = false;
				} else {
					bigEndian = true;
				}
				byte[] myChunkSize = new byte[4];
				bis.read(myChunkSize, 0, 4); // chunk size
											// (4-7 bytes)
				byte[] wave = new byte[4];
				bis.read(wave, 0, 4); // "WAVE" (8-11 bytes)
				byte[] fmt = new byte[4];
				bis.read(fmt, 0, 4); // "fmt " (12-15 bytes)
				byte[] mySubChunk1Size = new byte[4];
				bis.read(mySubChunk1Size, 0, 4); // chunk size (16-19 bytes)
				byte[] myFormat = new byte[2];
				bis.read(myFormat, 0, 2); // should be 1 for PCM (20-21 bytes)
				byte[] myChannels = new byte[2];
				bis.read(myChannels, 0, 2); // channels (number) (22-23 bytes)
				byte[] samplingRate = new byte[4];
				bis.read(samplingRate, 0, 4);
				// sampling rate (24-27 bytes)
				byte[] byteRate = new byte[4];
				bis.read(byteRate, 0, 4); // byte rate (28-31 bytes)
				byte[] myBlockAlign = new byte[2];
				bis.read(myBlockAlign, 0, 2); // alignment (32-33 bytes)
				byte[] bitspersample = new byte[2];
				bis.read(bitspersample, 0, 2); // bits per sample (34-35
												// bytes)
				byte[] data = new byte[4];
				bis.read(data, 0, 4); // "data chunk" (36-39 bytes)
				byte[] infoLength = new byte[4];
				bis.read(infoLength, 0, 4); // number of bytes after this
											// one (40-43 bytes)
				byte[] floatData = new byte[this.info.length - 44]; // this is
																	// the
																	// maximum
																	// possible
																	// data
																	// size.
				bis.read(floatData, 0, this.info.length - 44);

				int channels = byteArrayToShortLE(myChannels, 0);
				int infoLengthInt = byteArrayToIntLE(infoLength, 0);
				int bitsPerSampleInt = byteArrayToShortLE(bitspersample, 0);
				// The byte width of each sample is bitsPerSample divided by 8; 16-bit samples are
				// 2 bytes wide.
				int bytesPerSample = bitsPerSampleInt / 8;
				// Both counts are in frames of channels × bits / 8 bytes. Example: mono 16-bit
				// with data length 2000 and a 2044-byte payload gives 1000 expected and 1000 real,
				// so decoding proceeds.
				int arrayLenExpected = infoLengthInt / ((channels * bitsPerSampleInt) / 8);
				int arrayLenReal = floatData.length
						/ ((channels * bitsPerSampleInt) / 8);
				// Returning here keeps wfData null, which getWfData reports as a failed decode.
				if (arrayLenReal == 0) {
					logger.error("WF " + this.getId() + "(" + this.getCustomerId() + ") is 0. <<<<<<<<<<<<<<<<<<<<<<<<<<<");
					return;
				}
				if (arrayLenExpected == arrayLenReal) {
					ByteArrayInputStream floatStream = new ByteArrayInputStream(
							floatData);
					this.wfData = new float[arrayLenReal];
					byte[] sampleBytes = new byte[bytesPerSample];
					this.wfData[0] = 0F; // 0 offset for the first sample
					for (int k = 1; k < arrayLenReal - 1; k++) {
						// A result of -1 means the stream is exhausted; that entry then stays 0
						// and the loop continues.
						if (floatStream.read(sampleBytes) == -1) {
							logger.error("WF " + this.getId() + "(" + this.getCustomerId() + ") Ran out of samples to read <<<<<<<<<<<<<<<<<<<<<<<<<<<");
						} else {
							this.wfData[k] = getFloatFromBytes(sampleBytes,
									bigEndian, bytesPerSample);
						}
					}
					floatStream.close();
					int samplingRateInt = byteArrayToIntLE(samplingRate, 0);
					this.samplingRate = samplingRateInt; 
					// Duration is the frame count over the header rate, so 1000 frames at 1000 Hz
					// gives 1.0 s.
					this.timeLength = (float)arrayLenReal  / (float)samplingRateInt;
					long fin = System.currentTimeMillis();
					double diff = (fin-ini)/1000D;
					logger.info(String.format("WF " + this.getId() + "(" + this.getCustomerId() + ")  extracted in %f seconds.",diff));
				} else {
					logger.error("WF " + this.getId() + "(" + this.getCustomerId() + ") is missing data. <<<<<<<<<<<<<<<<<<<<<<<<<<<");
				}
			} catch (Exception e) {
				logger.error("WFID: (" + this.getCustomerId() + ") \n" + StackTraceUtil.getStackTrace(e));
			}
			
		}
	}

	/**
	 * 16-bit samples return the raw signed value without scaling, so little-endian {0xFF, 0x7F}
	 * gives 32767.0 and {0x00, 0x80} gives -32768.0. Other widths assemble the bytes into an int,
	 * fold values above the signed maximum to negative and divide by full scale, giving roughly -1
	 * to 1.
	 */
	private float getFloatFromBytes(byte[] bytes, boolean bigEndian,
			int sampleSize) {
		int i = 0, k = 0, j;
		float f = 0F;
		if (sampleSize == 2) {
			if (bigEndian == true) {
				i = ((short) ((bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF)));
			} else {
				i = ((short) ((bytes[1] & 0xFF) << 8 | (bytes[0] & 0xFF)));
			}
			f = (float) i;
			return f;
		}

		j = bytes.length;
		for (k = 0; k < bytes.length; k++) {
			// Little-endian puts byte k at shift 8k; big-endian counts j down from the length so
			// the first byte gets the highest shift. Example: {0x01, 0x02, 0x03} little-endian
			// gives 0x030201.
			i |= ((bytes[k] & 0xFF) << ((bigEndian == true ? j : k + 1) * 8 - 8));
			j--;
		}

		switch (sampleSize) {
		// Widths outside 1 to 4 are logged and return 0.
		default:
			logger.error("Format not accepted");
			break;
		case 1:
			if (i > 127) {
				i = i ^ 0xffffffff;
				i = i & 0x0000007f; // 7bits
				i = ~((byte) i) + 1;
			}
			f = ((float) i) / ((float) 127);
			break;
		case 2:
			if (i > 32767) {
				i = i ^ 0xffffffff;
				i = i & 0x00007fff; // 15bits
				i = ~((short) i) + 1;
			}
			f = ((float) i) / ((float) 32767);
			break;
		case 3:
			if (i > 8388607) {
				i = i ^ 0xffffffff;
				i = i & 0x007fffff; // 23bits
				i = ~i + 1;
			}
			f = ((float) i) / ((float) 8388608);
			break;
		case 4:
			// 4-byte values are already signed and are divided by Integer.MAX_VALUE.
			f = (float) (((double) i) / 2147483647D);
			break;
		}
		return f;
	}

	public boolean isUncompressed() {
		return uncompressed;
	}

	/**
	 * Returns the live map, not a copy, so a caller's changes affect this reading; the same holds
	 * for the spectrum marks.
	 */
	public HashMap<Integer, String> getUser2WaveFormMarks() {
		return user2WaveFormMarks;
	}


	public HashMap<Integer, String> getUser2SpectrumMarks() {
		return user2SpectrumMarks;
	}


	/**
	 * Null until prepareHeterodyne has run, which only WAV readings above 32000 Hz trigger through
	 * getWfData.
	 */
	public byte[] getInfoHeterodyne() {
		return infoHeterodyne;
	}


	/**
	 * Generating data points for WF. 
	 */
	public List<DataPoint> getDataPoints() {
		// Uses the decoded samples without scaling; x is i / samplingRate seconds, so sample 3 at
		// 1000 Hz sits at 0.003. Decoding is triggered here only when wfData is null.
		if (wfData==null) {
			prepareWfData();
		}
		List<DataPoint> values = new ArrayList<DataPoint>();
		double diffx = 1D/this.getSamplingRate();
		for (int i = 0; i < wfData.length; i++) {
			DataPoint dp = new DataPoint(i*diffx, wfData[i]);
			values.add(dp);
		};
		return values;
	}
	
	/**
	 * Generating data points forFFT. 
	 */
	public List<DataPoint> getFFTDataPoints() {
		// Fixed sensitivity 0, mixer 0 and non-acceleration mode: RAW goes through
		// normalizeWfDataForFFTVib and other formats through the squared scaling, each with 0
		// replaced by 1.
		double[] numberData = this.getNormalizedFftData(0, 0, false);
		logger.error("Ini fft: "+System.currentTimeMillis());
		FftC2C fft = new FftC2C();
		double fftArray[] = fft.fftC2C2Murat(numberData, 0);
		// Bin spacing as in fftToJson, here in double; bin i gets an x of i times that step.
		double diffx = (double) this.samplingRate/numberData.length;
		List<DataPoint> datapoints = new ArrayList<DataPoint>();;
		for (int i = 0; i < fftArray.length; i++) {
			datapoints.add(new DataPoint (i*diffx, fftArray[i]));
		}
		return datapoints;
	}
	
	/**
	 * RAW is same as WAV just different format (without CHUNKS, ChunkId...)
	 */
	private enum WaveformType {
		RAW, BASE64, WAV;
	}

}
