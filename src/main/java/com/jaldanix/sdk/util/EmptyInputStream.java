package com.jaldanix.sdk.util;

import java.io.InputStream;

/**
 * an InputStream that has no data
 */
public class EmptyInputStream extends InputStream {
	/**
	 * read always returns -1 and no state is held, so a single instance can be shared.
	 */
	public static final EmptyInputStream EMPTY = new EmptyInputStream();

	/**
	 * Returns -1, indicating end-of-stream.
	 * @return -1, indicating end-of-stream.
	 */
	@Override
	public int read() {
		return -1;
	}
}
