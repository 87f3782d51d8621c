/*
 * Decodes a Base64 string into a list of floats, four bytes each, read in little-endian order.
 */
package com.lordalio.sys.data;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class TestUtils {

	private static final int FLOAT_SIZE_BYTES = 4;

	// Reads a little-endian float at pos
	private static float array2float(byte[] bytes, int pos) {
		ByteBuffer bb = ByteBuffer.allocate(FLOAT_SIZE_BYTES);
		// Bytes go into the big-endian buffer from last to first, so getFloat reads them reversed.
		for (int byte_index = FLOAT_SIZE_BYTES - 1; byte_index >= 0; byte_index--) {
			bb.put(bytes, pos + byte_index, 1);
		}

		return bb.getFloat(0);
	}

	public static List<Float> convertir(final String b64) {
		List<Float> resultado = new ArrayList<Float>();
		byte[] bytes = null;
		try {
			bytes = Base64.decodeBase64(	b64.getBytes("ASCII"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Leftover bytes are ignored; for example, 10 decoded bytes give 2 floats.
		int floatCount = bytes.length / FLOAT_SIZE_BYTES;
		for (int i = 0; i < floatCount; i++) {
			Float f = array2float(bytes, i*FLOAT_SIZE_BYTES);
			resultado.add(f);
		}
		return resultado;
	}

}
