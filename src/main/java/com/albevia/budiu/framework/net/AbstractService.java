/*
 * Gives every network service one shared asynchronous HTTP client with a 15-second timeout, and
 * wraps that client's GET and POST calls. Each subclass implements request(Params, ResultHandle),
 * picks one of these wrappers, and keeps the returned RequestHandle so cancel can abort the
 * request.
 */
package com.albevia.budiu.framework.net;

import android.content.Context;

import com.albevia.budiu.framework.api.Params;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

public abstract class AbstractService implements NetworkService {
	
	/**
	 * The client is static, so all service instances share it and its settings. The lock
	 * serializes only the submission of requests, not their execution, because each call returns a
	 * handle at once.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private static Object httpRequestLock = new Object();

	static {
		asyncHttpClient.setTimeout(15000);
	}
	protected RequestHandle request(String urlString, AsyncHttpResponseHandler res) {
		synchronized (httpRequestLock) {
			return asyncHttpClient.get(urlString, res);
		}
	}
	protected RequestHandle request(Context context,String URL,
			ResponseHandlerInterface responseHandler){
		synchronized (httpRequestLock) {
			return asyncHttpClient.get(context, URL, null, null,responseHandler);
		}
	}
	protected RequestHandle request(Context context,String URL,
			HttpEntity entity,String contentType,ResponseHandlerInterface responseHandler){
		synchronized (httpRequestLock) {
			return asyncHttpClient.post(context, URL, entity,contentType,responseHandler);
		}
	}
	
	public abstract void request(Params params, ResultHandle handle);

	@Override
	public void cancel() {
	}
}
