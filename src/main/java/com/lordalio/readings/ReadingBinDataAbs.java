/*
 * Abstract base that holds a binary payload and its metadata text for one dynamic reading point of
 * measure. It implements getInfo from CompressedBin but leaves uncompressBinData, isUncompressed
 * and toJson to subclasses. The constructor keeps the given array reference rather than a copy.
 */
package com.lordalio.readings;

import com.lordalio.sysitems.basic.BaseSysItem;

public abstract class ReadingBinDataAbs extends BaseSysItem implements CompressedBin {

	private static final long serialVersionUID = -450717400925877986L;

	protected int id;
	protected int readingPointOfMeasureDynamicId;
	protected byte[] info;
	protected String infoMetadata;
	
	public ReadingBinDataAbs(int customerId, int id, int readingPointOfMeasureDynamicId, byte[] info, String infoMetadata) {
		super(customerId);
		this.id = id;
		this.readingPointOfMeasureDynamicId = readingPointOfMeasureDynamicId;
		this.info = info;
		this.infoMetadata = infoMetadata;
	}

	public int getId() {
		return id;
	}
	
	public int getReadingPointOfMeasureDynamicId() {
		return readingPointOfMeasureDynamicId;
	}

	/**
	 * @return the stored data array itself, not a copy
	 */
	@Override
	public byte[] getInfo() {
		return info;
	}

	public String getInfoMetadata() {
		return infoMetadata;
	}

	@Override
	public String toString() {
		String result  = "";
		result += " id: " +  id;
		result += " readingPointOfMeasureDynamicId: " +  readingPointOfMeasureDynamicId;
		// Only the payload length is printed, and info must be non-null here or reading length
		// throws a NullPointerException.
		result += " info: " +  info.length;
		result += " infoMetadata: " +  infoMetadata;
		return result;
	}

	public abstract Object toJson();
	
	
}
