package com.albevia.budiu.framework.utils;

import android.os.AsyncTask;

import com.albevia.budiu.framework.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a local picture to the image store: the file's bytes are the body of an HTTP POST to
 * UPLOAD_DOMAIN + remotePath. The listener gets UPLOAD_DOMAIN + remotePath after a 2xx answer,
 * or null on any failure, on the UI thread.
 */
public class YouUpUploadTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = YouUpUploadTask.class.getSimpleName();

	/**
	 * Image store host. Not final, so a start or a test can point it at another store.
	 */
	public static String UPLOAD_DOMAIN = "http://images.example";

	private static final int TIMEOUT = 15 * 1000;

	public interface YPUploadListener {
		public void uploadFinish(String url);
	}

	private String mLocalPath;
	private String mRemotePath;
	private YPUploadListener mListener;

	public YouUpUploadTask(String localPath, String remotePath, YPUploadListener listener) {
		mLocalPath = localPath;
		mRemotePath = remotePath;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = UPLOAD_DOMAIN + mRemotePath;
		File file = new File(mLocalPath);
		if (!file.isFile()) {
			Log.e(TAG, "upload, no file: " + mLocalPath);
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode((int) file.length());
			in = new FileInputStream(file);
			out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			int code = conn.getResponseCode();
			Log.i(TAG, "upload " + url + ": " + code);
			return (code >= 200 && code < 300) ? url : null;
		} catch (Exception e) {
			Log.e(TAG, "upload " + url + " failed", e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String url) {
		if (mListener != null) {
			mListener.uploadFinish(url);
		}
	}
}
