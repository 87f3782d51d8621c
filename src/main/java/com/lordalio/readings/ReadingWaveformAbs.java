/*
 * Holds one stored waveform reading as an abstract base that concrete reading classes extend. All
 * fields come in through the constructor. Only readingSpectrumId and infoMetadata can change
 * afterwards, which lets a spectrum id or new metadata be attached to an existing waveform.
 * Subclasses supply the JSON form through toJson.
 */
package com.lordalio.readings;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.util.Date;

public abstract class ReadingWaveformAbs extends BaseSysItem implements CompressedBin {

	private static final long serialVersionUID = -3856711966853036452L;

	protected int id;
	protected int readingPointOfMeasureDynamicId;
	protected float timeLength;
	/**
	 * Sampling rate and sample count are stored independently of timeLength; no code here derives
	 * one from the others.
	 */
	protected int samplingRate;
	protected int bitsPerSample;
	/**
	 * Raw waveform payload, stored as the same array reference the caller passed in.
	 */
	protected byte[] info;
	protected int readingSpectrumId;
	protected String infoMetadata;
	protected boolean deviceOriginal;
	protected long copyDateTime;
	protected int copyUser;
	protected int copySourceReadingId;
	protected String comments;
	/**
	 * Sample count as supplied by the caller; for example, 1.0 s at 25600 Hz is not checked
	 * against a value of 25600.
	 */
	protected int noofsamples;

	public ReadingWaveformAbs(int customerId, int id, int readingPointOfMeasureDynamicId,
			float timeLength, int samplingRate, int bitsPerSample, byte[] info, String infoMetadata,
			int readingSpectrumId, boolean deviceOriginal, long copyDateTime, int copyUser,
			int copySourceReadingId, String comments, int noofsamples) {

		super(customerId);
		this.id = id;
		this.readingPointOfMeasureDynamicId = readingPointOfMeasureDynamicId;
		this.timeLength = timeLength;
		this.samplingRate = samplingRate;
		this.bitsPerSample = bitsPerSample;
		this.info = info;
		this.infoMetadata = infoMetadata;
		this.readingSpectrumId = readingSpectrumId;
		this.deviceOriginal = deviceOriginal;
		this.copyDateTime = copyDateTime;
		this.copyUser = copyUser;
		this.copySourceReadingId = copySourceReadingId;
		this.comments = comments;
		this.noofsamples = noofsamples;

	}

	public int getId() {
		return id;
	}

	public int getReadingPointOfMeasureDynamicId() {
		return readingPointOfMeasureDynamicId;
	}

	public float getTimeLength() {
		return timeLength;
	}

	public int getSamplingRate() {
		return samplingRate;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	/**
	 * Returns the internal array itself, so changes a caller makes to it alter this reading.
	 */
	public byte[] getInfo() {
		return info;
	}

	public int getReadingSpectrumId() {
		return readingSpectrumId;
	}

	/**
	 * One of only two setters in the class, so the link to a spectrum can be filled in after the
	 * waveform is built.
	 */
	public void setReadingSpectrumId(int readingSpectrumId) {
		this.readingSpectrumId = readingSpectrumId;
	}

	public String getInfoMetadata() {
		return infoMetadata;
	}

	public boolean isDeviceOriginal() {
		return deviceOriginal;
	}

	public long getCopyDateTime() {
		return copyDateTime;
	}

	public int getCopyUser() {
		return copyUser;
	}

	public int getCopySourceReadingId() {
		return copySourceReadingId;
	}

	public String getComments() {
		return comments;
	}

	/**
	 * Each concrete subclass decides how the reading is rendered as JSON.
	 */
	public abstract Object toJson();

	public String toString() {
		String str = "";

		str += " id: " + id;

		str += " readingPointOfMeasureDynamicId: " + readingPointOfMeasureDynamicId;

		str += " timeLength: " + timeLength;

		str += " samplingRate: " + samplingRate;

		str += " bitsPerSample: " + bitsPerSample;

		// Concatenating a byte array prints its type and identity hash, not its bytes.
		str += " info: " + info;

		str += " readingSpectrumId: " + readingSpectrumId;

		str += " infoMetadata: " + infoMetadata;

		str += "deviceOriginal: " + deviceOriginal;

		// A copyDateTime of 0 prints as " - " instead of a formatted date; any other value is read
		// as milliseconds and formatted with sdfDate.
		str += "copyDateTime: "
				+ ((copyDateTime == 0) ? " - " : sdfDate.format(new Date(copyDateTime)));

		str += "copyUser: " + copyUser;

		str += "copySourceReadingId: " + copySourceReadingId;

		str += "comments: " + comments;

		str += "noofsamples: " + noofsamples;

		return str;

	}

	public int getNoofsamples() {
		return noofsamples;
	}

	/**
	 * Replaces only the metadata string; the info payload it describes is left unchanged.
	 */
	public void setInfoMetadata(String infoMetadata) {
		this.infoMetadata = infoMetadata;
	}

}
