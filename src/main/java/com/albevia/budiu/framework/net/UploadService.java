/*
 * POSTs the params' entity to the URL that APIFactory gives for the api key; it serves
 * bat_insert_track, insert_health_data and resends. The reply is parsed as in the GET service into
 * a {"data": ...} string for the ResultHandle. On transport or HTTP failure the request is queued
 * with NetworkResend, except for insert_health_data, and the params are kept in the instance so
 * the failure callback can save them.
 */
package com.albevia.budiu.framework.net;

import android.text.TextUtils;

import com.albevia.budiu.framework.api.APIFactory;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.log.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

public class UploadService extends AbstractService {

	private static final String TAG = UploadService.class.getSimpleName();
	private String api_key;
	private RequestHandle mRequestHandle;
	private Params mParams;

	class UploadResponseHandler extends AsyncHttpResponseHandler {

		private ResultHandle mHandle;

		public UploadResponseHandler(ResultHandle handle) {

			mHandle = handle;

		}

		/**
		 * Reports asynchronous mode, so the library posts callbacks through its Handler when it
		 * has one.
		 */
		@Override
		public boolean getUseSynchronousMode() {

			return false;
		}

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			boolean success = false;

			JsonObject result = new JsonObject();
			try {
				String response = new String(bytes);
				Log.i(TAG,
						String.format("%s onSuccess response : %s", api_key,
								response));

				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(response);
				// error_code must read as "0". A reply that isn't an object, or one without
				// error_code, throws and falls through to the parse-failure text.
				if (element.isJsonObject()
						&& "0".equals(element.getAsJsonObject()
								.get("error_code").getAsString())) {
					success = true;
					result.add("data", element.getAsJsonObject().get("data"));
				} else {
					result.add("data", element.getAsJsonObject().get(
							"error_msg"));
				}
			} catch (Exception e) {
				Log.e(TAG, "解析失败", e);
				result.addProperty("data", "解析失败");

			}
			if (mHandle != null) {
				if (success) {
					mHandle.netRequestSuccess(result.toString());

				} else {
					mHandle.netRequestFailed(result.toString());
				}
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes,
				Throwable throwable) {
			Log.e(TAG, "网络请求失败 " + api_key + " StatusCode : " + i
					+ (bytes != null ? " body : " + new String(bytes) : ""),
					throwable);
			JsonObject result = new JsonObject();
			result.addProperty("data", "网络错误");
			if (mHandle != null) {
				mHandle.netRequestFailed(result.toString());
			}
			
			// Only insert_health_data failures are dropped; every other failed upload, including a
			// replayed one, is written back to the resend queue.
			if(!"insert_health_data".equalsIgnoreCase(api_key)){
				NetworkResend.getInstance().saveResendContent(mParams);				
			}
		}

	}

	@Override
	public void request(Params params, ResultHandle handle) {

		if (params != null && !TextUtils.isEmpty(params.getAPIKey())
				&& !TextUtils.isEmpty(APIFactory.getAPI(params.getAPIKey()))) {
			api_key = params.getAPIKey();
			String url = APIFactory.getAPI(api_key);
			Log.i(TAG, String.format("Request %s with url : %s", api_key, url));
			Log.i(TAG, params.getParamSortString());
			
			mParams = params;

			// No context or content type is passed; the body comes from params.getEntity().
			mRequestHandle = request(null, url, params.getEntity(), null,
					new UploadResponseHandler(handle));

		} else {
			String txt = String
					.format("Invalid Request%s",
							params != null
									&& !TextUtils.isEmpty(params.getAPIKey()) ? " "
									+ params.getAPIKey()
									: "");
			Log.d(TAG, txt);
		}

	}

	@Override
	public void cancel() {
		Log.d(TAG, String.format("Cancelling handle%s",
				TextUtils.isEmpty(api_key) ? "" : " for " + api_key));
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
	}

}
