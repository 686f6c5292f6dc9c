package com.albevia.budiu.framework.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of a string's UTF-8 bytes, for the payloads that APIParams sends Base64-encoded.
 */
public class GZIPUtil {

	/**
	 * Returns null for a null or empty input or when compression fails; APIParams then leaves
	 * the data field out.
	 */
	public static byte[] getCompress(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(str.getBytes("UTF-8"));
			gzip.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
