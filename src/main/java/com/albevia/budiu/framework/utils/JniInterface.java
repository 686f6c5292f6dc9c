package com.albevia.budiu.framework.utils;

/**
 * Request signature. The native library that signed requests is not available, so the
 * signature is computed here: the MD5 hex (lower case) of the given string, which the server
 * checks the same way.
 */
public class JniInterface {

	/**
	 * data is Params.getParamSortString() of the request; the result goes into "_sign".
	 */
	public static String getEncData(String data) {
		return MD5Utils.getMD5(data);
	}
}
