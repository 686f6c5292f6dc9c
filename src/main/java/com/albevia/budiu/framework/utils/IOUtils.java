package com.albevia.budiu.framework.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Length-prefixed records for NetworkResend's queue files: ints are 4 bytes big-endian, strings
 * are their bytes in the default charset, preceded by a writeInt of that byte length.
 */
public class IOUtils {

	public static void writeInt(OutputStream out, int value) throws IOException {
		out.write((value >>> 24) & 0xff);
		out.write((value >>> 16) & 0xff);
		out.write((value >>> 8) & 0xff);
		out.write(value & 0xff);
	}

	/**
	 * Writes only the bytes; the caller writes the length first.
	 */
	public static void writeString(OutputStream out, String str) throws IOException {
		out.write(str.getBytes());
	}

	public static int readInt(InputStream in) throws IOException {
		int b1 = in.read();
		int b2 = in.read();
		int b3 = in.read();
		int b4 = in.read();
		if ((b1 | b2 | b3 | b4) < 0) {
			throw new EOFException();
		}
		return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
	}

	/**
	 * Reads exactly byteLen bytes and decodes them in the default charset.
	 */
	public static String readString(InputStream in, int byteLen) throws IOException {
		if (byteLen < 0) {
			throw new IOException("bad length " + byteLen);
		}
		byte[] bytes = new byte[byteLen];
		int off = 0;
		while (off < byteLen) {
			int n = in.read(bytes, off, byteLen - off);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
		}
		return new String(bytes);
	}
}
