package com.albevia.budiu.framework.api;

import com.albevia.budiu.framework.log.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The parameters of one API request, with the key of the API they are for (see APIFactory).
 */
public class Params extends RequestParams {

	private static final long serialVersionUID = 1L;

	private static final String TAG = Params.class.getSimpleName();

	private String mAPIKey;

	public Params() {
		super();
	}

	public Params setAPIKey(String key) {
		mAPIKey = key;
		return this;
	}

	public String getAPIKey() {
		return mAPIKey;
	}

	/**
	 * @return the value of a string param, or null when it is absent
	 */
	public String get(String key) {
		return key == null ? null : urlParams.get(key);
	}

	public ConcurrentHashMap<String, String> getParams() {
		return urlParams;
	}

	/**
	 * The string that is signed for "_sign": the string params sorted by key, ascending, as
	 * key=value joined by '&', values not URL-encoded. For example {uid=7, _time=9} gives
	 * "_time=9&uid=7".
	 */
	public String getParamSortString() {
		TreeMap<String, String> sorted = new TreeMap<String, String>(urlParams);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * @return baseUrl with all params appended as a URL-encoded query string
	 */
	public String getUrlWithQueryString(String baseUrl) {
		return AsyncHttpClient.getUrlWithQueryString(true, baseUrl, this);
	}

	/**
	 * @return the params as a request body (a form, or multipart when files are put), or null on
	 *         failure
	 */
	public HttpEntity getEntity() {
		try {
			return getEntity(null);
		} catch (IOException e) {
			Log.e(TAG, "getEntity", e);
			return null;
		}
	}
}
