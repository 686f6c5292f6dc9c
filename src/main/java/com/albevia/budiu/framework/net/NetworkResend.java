/*
 * Keeps failed uploads on disk and retries them on a timer. Each saved request is a file
 * resend_<n> in the app files directory, with n running from mStartNo up to but not including
 * mEndNo. That pair is stored as "start,end" in resend_idx, so the queue survives restarts.
 * saveResendContent appends at mEndNo; the timer callback, when the network is up, reads from
 * mStartNo, deletes each file and passes its params to a new UploadService.
 */
package com.albevia.budiu.framework.net;

import android.text.TextUtils;

import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.IOUtils;
import com.albevia.budiu.framework.utils.NetworkUtil;
import com.albevia.budiu.framework.utils.TimerRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkResend implements TimerRunnable.TimerCallback {

	private final static int DEFINE_RESEND_INTERVAL = 300;
	private static final String INDEX_FILE_BASE = "resend_";
	private static final String INDEX_FILE_NAME = INDEX_FILE_BASE + "idx";

	private static final String TAG = NetworkResend.class.getSimpleName();
	private int mStartNo;
	private int mEndNo;
	private TimerRunnable mTimer;
	private Object mLock;

	/**
	 * A holder class, so the singleton is created on the first getInstance call, and with it the
	 * index is read and the timer started.
	 */
	private static class SingletonContainer {
		private static NetworkResend instance = new NetworkResend();
	}

	public static NetworkResend getInstance() {
		return SingletonContainer.instance;
	}

	private NetworkResend() {
		mTimer = new TimerRunnable(DEFINE_RESEND_INTERVAL, this);
		mLock = new Object();

		readIdxFile();

		mTimer.start();
	}

	/**
	 * A missing, empty or short index file, or a number that can't be parsed, leaves both counters
	 * at 0, which means an empty queue.
	 */
	private void readIdxFile() {

		int start = 0;
		int end = 0;

		String content = FileUtil.readFile(AppContext.getInstance().getContext().getFilesDir()
				+ File.separator + INDEX_FILE_NAME);
		if (!TextUtils.isEmpty(content)) {

			String[] txt = content.split(",");
			if (txt != null && txt.length >= 2) {

				try {
					start = Integer.parseInt(txt[0]);
					end = Integer.parseInt(txt[1]);
				} catch (Exception ex) {
					start = end = 0;
					ex.printStackTrace();
				}

			}
		}

		synchronized (mLock) {
			mStartNo = start;
			mEndNo = end;
		}
	}

	private void writeIdxFile(int start_no, int end_no) {

		String txt = start_no + "," + end_no;
		FileUtil.writeFile(AppContext.getInstance().getContext().getFilesDir()
				+ File.separator + INDEX_FILE_NAME, txt);
	}

	// Layout: length-prefixed api key, entry count, then length-prefixed key/value pairs.
	private boolean writeContentFile(String file_name, Params params) {

		// The file is created for any non-null params, but true is returned only when both the api
		// key and the param map are present. On an exception the partial file is deleted.
		boolean ret = false;

		if (params != null) {

			File file = new File(file_name);
			if (file.exists()) {
				file.delete();
			}

			OutputStream out = null;

			try {

				out = new FileOutputStream(new File(file_name));
				String api_key = params.getAPIKey();
				ConcurrentHashMap<String, String> map = params.getParams();

				if (api_key != null && map != null) {

					byte[] bytes = api_key.getBytes();
					IOUtils.writeInt(out, bytes.length);
					IOUtils.writeString(out, api_key);
					IOUtils.writeInt(out, map.size());
					Iterator<Map.Entry<String, String>> it = map.entrySet()
							.iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();
						String key = entry.getKey();
						String value = entry.getValue();
						IOUtils.writeInt(out, key.getBytes().length);
						IOUtils.writeString(out, key);
						IOUtils.writeInt(out, value.getBytes().length);
						IOUtils.writeString(out, value);
					}

					ret = true;

				}
			} catch (Exception ex) {
				
				ex.printStackTrace();

				file = new File(file_name);
				if (file.exists()) {
					file.delete();
				}
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Returns null when the file is absent or can't be read. The file is deleted in the finally
	 * block whether or not parsing succeeded, so each number is used up once.
	 */
	private Params readContentFile(int no) {

		String file_name = AppContext.getInstance().getContext().getFilesDir()
				+ File.separator + INDEX_FILE_BASE + no;
		File file = new File(file_name);

		Params params = null;
		if (file != null && file.exists()) {

			InputStream in = null;

			try {

				in = new FileInputStream(file);

				int len = IOUtils.readInt(in);
				String api_key = IOUtils.readString(in, len);

				params = new Params();
				params.setAPIKey(api_key);

				int size = IOUtils.readInt(in);
				for (int i = 0; i < size; ++i) {
					len = IOUtils.readInt(in);
					String key = IOUtils.readString(in, len);

					len = IOUtils.readInt(in);
					String value = IOUtils.readString(in, len);

					params.put(key, value);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				params = null;

			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				file.delete();
			}
		}

		return params;
	}

	public void saveResendContent(Params params) {

		// mEndNo is used and then incremented, wrapping to 0 at Integer.MAX_VALUE. Writing to a
		// _tmp name and then moving it keeps a half-written file from appearing under a numbered
		// name.
		String file_name = AppContext.getInstance().getContext().getFilesDir()
				+ File.separator + INDEX_FILE_BASE + mEndNo++;
		if (mEndNo == Integer.MAX_VALUE) {
			mEndNo = 0;
		}

		String tmp_file_name = file_name + "_tmp";
		if (writeContentFile(tmp_file_name, params)) {
			FileUtil.moveFile(tmp_file_name, file_name);
		}
		writeIdxFile(mStartNo, mEndNo);
	}

	public void setResendInterval(int sec) {
		// Takes seconds and multiplies by 1000 for the timer's setInterval.
		mTimer.setInterval(sec * 1000);
	}

	@Override
	public void onRefrese() {

		if (NetworkUtil.isNetAvailable(NetworkUtil
				.getNetworkType(AppContext.getInstance().getContext()))) {

			// Drains the whole queue in one pass. With start 3 and end 5, resend_3 and resend_4
			// are read and resent, and start ends at 5. A missing or unreadable file is skipped,
			// and a resent request that fails again is queued anew by UploadService.
			while (mEndNo != mStartNo) {

				Params params = readContentFile(mStartNo++);
				if (mStartNo == Integer.MAX_VALUE) {
					mStartNo = 0;
				}

				if (params != null) {
					new UploadService().request(params, null);
				}
			}
		}
	}

}
