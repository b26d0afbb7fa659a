/*
 * An unsynchronised in-memory output stream whose bytes can be read back through getInputStream
 * without copying them, as VRSUtility.deepClone does with a serialised object.
 */
package com.tordanor.vrs.common.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FastByteArrayOutputStream extends OutputStream {

	protected byte[] buf;
	protected int size = 0;

	public FastByteArrayOutputStream() {
		this(5 * 1024);
	}

	public FastByteArrayOutputStream(int initSize) {
		buf = new byte[initSize];
	}

	private void verifyBufferSize(int sz) {
		if (sz > buf.length) {
			buf = Arrays.copyOf(buf, Math.max(sz, 2 * buf.length));
		}
	}

	@Override
	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		verifyBufferSize(size + len);
		System.arraycopy(b, off, buf, size, len);
		size += len;
	}

	@Override
	public void write(int b) {
		verifyBufferSize(size + 1);
		buf[size++] = (byte) b;
	}

	/** Reads the bytes written so far, sharing the buffer. */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(buf, 0, size);
	}
}
