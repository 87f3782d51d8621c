/*
 * Holds one stored spectrum reading as an abstract base that concrete reading classes extend. The
 * constructor takes every field at once and no setters exist, so the scalar values stay fixed
 * after construction. The binary payload and its metadata travel with the reading, and subclasses
 * supply the JSON form through toJson.
 */
package com.lordalio.readings;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.util.Date;

public abstract class ReadingSpectrumAbs extends BaseSysItem implements CompressedBin {

	private static final long serialVersionUID = 4202260035041592976L;

	protected int id;
	protected int readingPointOfMeasureDynamicId;
	protected float freqMin;
	protected float freqMax;
	/**
	 * Raw spectrum payload, stored as the same array reference the caller passed in.
	 */
	protected byte[] info;
	protected int readingWaveFormId;
	protected int typeWindowFreqId;
	protected String infoMetadata;
	protected boolean deviceOriginal;
	protected long copyDateTime;
	protected int copyUser;
	protected int copySourceReadingId;
	protected String comments;

	/**
	 * Every argument is stored exactly as given; nothing checks that freqMin is below freqMax, and
	 * null info or strings are accepted.
	 */
	public ReadingSpectrumAbs(int customerId, int id, int readingPointOfMeasureDynamicId,
			float freqMin, float freqMax, byte[] info, String infoMetadata, int readingWaveFormId,
			int typeWindowFreqId, boolean deviceOriginal, long copyDateTime, int copyUser,
			int copySourceReadingId, String comments) {

		super(customerId);
		this.id = id;
		this.readingPointOfMeasureDynamicId = readingPointOfMeasureDynamicId;
		this.freqMin = freqMin;
		this.freqMax = freqMax;
		this.info = info;
		this.infoMetadata = infoMetadata;
		this.readingWaveFormId = readingWaveFormId;
		this.typeWindowFreqId = typeWindowFreqId;
		this.deviceOriginal = deviceOriginal;
		this.copyDateTime = copyDateTime;
		this.copyUser = copyUser;
		this.copySourceReadingId = copySourceReadingId;
		this.comments = comments;

	}

	public int getId() {
		return id;
	}

	public int getReadingPointOfMeasureDynamicId() {
		return readingPointOfMeasureDynamicId;
	}

	public float getFreqMin() {
		return freqMin;
	}

	public float getFreqMax() {
		return freqMax;
	}

	/**
	 * Returns the internal array itself, so changes a caller makes to it alter this reading.
	 */
	public byte[] getInfo() {
		return info;
	}

	public int getReadingWaveFormId() {
		return readingWaveFormId;
	}

	public int getTypeWindowFreqId() {
		return typeWindowFreqId;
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

		str += " freqMin: " + freqMin;

		str += " freqMax: " + freqMax;

		// Concatenating a byte array prints its type and identity hash, not its bytes.
		str += " info: " + info;

		str += " readingWaveFormId: " + readingWaveFormId;

		str += " typeWindowFreqId: " + typeWindowFreqId;

		str += " infoMetadata: " + infoMetadata;

		str += "deviceOriginal: " + deviceOriginal;

		// A copyDateTime of 0 prints as " - " instead of a formatted date; any other value is read
		// as milliseconds and formatted with sdfDate.
		str += "copyDateTime: "
				+ ((copyDateTime == 0) ? " - " : sdfDate.format(new Date(copyDateTime)));

		str += "copyUser: " + copyUser;

		str += "copySourceReadingId: " + copySourceReadingId;

		str += "comments: " + comments;

		return str;

	}

}
