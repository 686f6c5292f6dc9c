/*
 * Downloads a file for the download_res API. The URL and destination path come from the params
 * res_url and name_res_local_path, and the library writes the body to its own file, which is
 * copied to the destination on success. Progress, success and failure are passed to the
 * ResultHandle, with a localized message string as the JSON data value.
 */
package com.albevia.budiu.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;

import org.apache.http.Header;

public class DownloadService extends AbstractService {

	private static final String TAG = DownloadService.class.getSimpleName();
	private String api_key;
	private RequestHandle mRequestHandle;
	/**
	 * Built per request, and bound to one destination path and one handle, which may be null.
	 */
	class DownloadResponseHandler extends FileAsyncHttpResponseHandler {
		private String mTargetPath;
		private ResultHandle mHandle;

		public DownloadResponseHandler(Context context, String target,
				ResultHandle handle) {
			super(context);
			mTargetPath = target;
			mHandle = handle;
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// The percentage is computed only when the total size is known; a totalSize of 0 or
			// less logs -1. For 512 of 2048 bytes it logs 25%.
			Log.v(TAG,
					String.format("Progress %d from %d (%2.0f%%)",
							bytesWritten, totalSize,
							(totalSize > 0) ? (bytesWritten * 1.0 / totalSize) * 100 : -1));
			if(mHandle != null){
				mHandle.netRequestProgress(bytesWritten, totalSize);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File response) {
			JsonObject result = new JsonObject();
			// The copy goes from the library's download file to mTargetPath, and deleteTargetFile
			// then removes that download file. Success is reported once the downloaded file
			// exists.
			if (response != null && response.exists()) {
				FileUtil.copyFile(response.getAbsolutePath(), mTargetPath);
				deleteTargetFile();
				result.addProperty(
						"data",
						AppContext.getInstance().getContext()
								.getString(R.string.loading_sessfu));
				if (mHandle != null) {
					mHandle.netRequestSuccess(result.toString());
				}
			} else {
				result.addProperty(
						"data",
						AppContext.getInstance().getContext()
								.getString(R.string.loading_fail));
				if (mHandle != null) {
					mHandle.netRequestFailed(result.toString());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, File file) {
			JsonObject result = new JsonObject();
			result.addProperty(
					"data",
					AppContext.getInstance().getContext()
							.getString(R.string.loading_fail));
			if (mHandle != null) {
				mHandle.netRequestFailed(result.toString());
			}
		}

	}

	@Override
	public void request(Params params, ResultHandle handle) {
		// Unlike the other services, the API key is not looked up in APIFactory. The URL comes
		// straight from res_url, and the request is a GET made with the application context.
		if (params != null && !TextUtils.isEmpty(params.getAPIKey())) {
			api_key = params.getAPIKey();
			String url = params.get("res_url");
			String target = params.get("name_res_local_path");
			Log.d(TAG, String.format("Request %s with url : %s", api_key, url));
			
			mRequestHandle = request(AppContext.getInstance().getContext(), url,
					new DownloadResponseHandler(AppContext.getInstance()
							.getContext(), target, handle));
			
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
