/*
 * Byte helpers that move data through a 4096-byte buffer: copy feeds toByteArray, which feeds
 * readString, and each reads to the end of input; the last two hold the whole remainder in memory.
 */
package com.jaldanix.pay.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers. None of them closes a stream. com.jaldanix.sdk.util.StreamUtils and
 * ImageUtils use these as well.
 */
public class StreamUtils {

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Copies until the end of input and returns the number of bytes copied.
	 */
	public static long copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long count = 0;
		int n;
		// read may return fewer bytes than the buffer holds, and only the n returned are written.
		// With full reads, 10000 bytes arrive as 4096, 4096 and 1808, then -1 ends the loop.
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// An IOException from read propagates, and the bytes read so far are dropped with the
		// output.
		copy(input, output);
		return output.toByteArray();
	}

	/**
	 * Reads the rest of the stream as UTF-8 text.
	 */
	public static String readString(InputStream input) throws IOException {
		return new String(toByteArray(input), "UTF-8");
	}
}
