package com.albevia.budiu.framework.net;

/**
 * Callbacks of a network service. The result is the JSON string {"data": ...}.
 */
public interface ResultHandle {

	public void netRequestSuccess(String result);

	public void netRequestFailed(String result);

	/**
	 * @param len bytes done
	 * @param size bytes in all, 0 or less when unknown
	 */
	public void netRequestProgress(int len, int size);
}
