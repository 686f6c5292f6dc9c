/*
 * Sends a GET request for a named API. The URL comes from APIFactory, with the params appended as
 * a query string, and the JSON reply is turned into a {"data": ...} string for the ResultHandle's
 * success or failure callback. The api key and request handle are kept per instance, so cancel can
 * log and abort the last request.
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

public class CommonService extends AbstractService {

	private static final String TAG = CommonService.class.getSimpleName();
	private String api_key;
	private RequestHandle mRequestHandle;

	@Override
	public void request(Params params, ResultHandle handle) {

		// Both the key and its resolved URL must be non-empty; otherwise nothing is sent, the
		// request is only logged, and the handle is never called.
		if (params != null && !TextUtils.isEmpty(params.getAPIKey())
				&& !TextUtils.isEmpty(APIFactory.getAPI(params.getAPIKey()))) {
			api_key = params.getAPIKey();
			String url = params.getUrlWithQueryString(APIFactory
					.getAPI(api_key));
			Log.i(TAG, String.format("Request %s with url : %s", api_key, url));
			mRequestHandle = request(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					boolean success = false;

					JsonObject result = new JsonObject();
					try {
						String response = new String(bytes);
						Log.i(TAG,
								String.format("%s onSuccess response : %s",
										api_key, response));

						JsonParser parser = new JsonParser();
						JsonElement element = parser.parse(response);
						// Success needs error_code to read as "0", and a numeric 0 also passes
						// through getAsString. For {"error_code":"0","data":[1]} the handle gets
						// {"data":[1]}. A missing error_code makes get return null, the call
						// throws, and the catch below reports the parse-failure text.
						if (element.isJsonObject()
								&& "0".equals(element.getAsJsonObject()
										.get("error_code").getAsString())) {
							success = true;
							result.add("data", element.getAsJsonObject().get(
									"data"));
						} else {
							result.add("data", element.getAsJsonObject().get(
									"error_msg"));
						}
					} catch (Exception e) {
						Log.e(TAG, "解析失败", e);
						result.addProperty("data", "解析失败");

					}
					if (handle != null) {
						if (success) {
							handle.netRequestSuccess(result.toString());

						} else {
							handle.netRequestFailed(result.toString());
						}
					}
				}

				// Any HTTP error or transport failure ends here and reports failure with the fixed
				// network-error text, if a handle was given.
				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes,
						Throwable throwable) {
					Log.e(TAG, "网络请求失败 :"
							+ (TextUtils.isEmpty(api_key) ? "" : " " + api_key)
							+ " StatusCode : " + i
							+ (bytes != null ? " body : " + new String(bytes)
									: ""), throwable);
					JsonObject result = new JsonObject();
					result.addProperty("data", "网络错误");
					if (handle != null) {
						handle.netRequestFailed(result.toString());
					}
				}

			});

		} else {
			String txt = String
					.format("Invalid Request%s",
							params != null
									&& !TextUtils.isEmpty(params.getAPIKey()) ? " "
									+ params.getAPIKey()
									: "");
			Log.i(TAG, txt);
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
