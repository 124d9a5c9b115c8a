/*
 * A Writer whose output is appended to a StringBuilder, read back with toString or getBuffer.
 */
package com.jaldanix.pay.util;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {

	private final StringBuilder buffer;

	public StringBuilderWriter() {
		this.buffer = new StringBuilder();
	}

	public StringBuilderWriter(int capacity) {
		this.buffer = new StringBuilder(capacity);
	}

	public StringBuilderWriter(StringBuilder builder) {
		// A passed builder is shared, not copied, so text written here shows up in it; null gets a
		// new builder.
		this.buffer = builder != null ? builder : new StringBuilder();
	}

	@Override
	public Writer append(char value) {
		buffer.append(value);
		return this;
	}

	@Override
	public Writer append(CharSequence value) {
		buffer.append(value);
		return this;
	}

	@Override
	public Writer append(CharSequence value, int start, int end) {
		buffer.append(value, start, end);
		return this;
	}

	/**
	 * close and flush do nothing, so writing after close still works.
	 */
	@Override
	public void close() {
	}

	@Override
	public void flush() {
	}

	@Override
	public void write(String value) {
		// A null string is skipped rather than appended as "null", unlike append(CharSequence).
		if (value != null) {
			buffer.append(value);
		}
	}

	@Override
	public void write(char[] value, int offset, int length) {
		if (value != null) {
			buffer.append(value, offset, length);
		}
	}

	public StringBuilder getBuffer() {
		return buffer;
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
