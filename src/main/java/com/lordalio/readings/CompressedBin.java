/*
 * Contract for binary data that is uncompressed on request and exposed as a byte array.
 */
package com.lordalio.readings;

public interface CompressedBin {

	public void uncompressBinData();
	public boolean isUncompressed();
	public byte[] getInfo();
}
