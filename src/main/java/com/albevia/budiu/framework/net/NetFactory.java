/*
 * Maps an API key to the AbstractService subclass that handles it, and builds a fresh instance by
 * reflection. Each call therefore yields its own service object with its own request handle.
 */
package com.albevia.budiu.framework.net;

import android.text.TextUtils;

public class NetFactory {
	private static NetInfo[] services = {
			new NetInfo(new String[] {
					"user_exists", "get_vercode", "code_exit", "version",
					"insert_track", "user_register", "update_bin",
					"get_msg", "bind_pusher", "bind_jpush", "bind_button",
					"button_exists","user_login","unbind_button","del_msg",
					"get_bind_list","report_user","get_track","get_unread_num",
					"activate_sos","close_sos","insert_msg","user_edit",
					"get_kin","set_button_info","set_feedback","user_logout",
					"get_health_data_by_date","get_server_time",
					"activate_safe","close_safe","bind_invite","verify_invite",
					"rm_bind","safe_time",
					}, CommonService.class),
            new NetInfo(new String[]{"download_res"}, DownloadService.class),
            new NetInfo(new String[]{"bat_insert_track","insert_health_data"}, UploadService.class)
	
	};

	/**
	 * Returns null for an empty key or when the no-argument constructor throws, and throws
	 * IllegalArgumentException for a key found in no table entry. The break leaves only the inner
	 * loop, so scanning goes on and a key listed in two entries resolves to the later class.
	 */
	public static AbstractService createServiceInstance(String api_key) {
		if (TextUtils.isEmpty(api_key)) {
			return null;
		}

		Class<? extends AbstractService> implcls = null;
		for (NetInfo si : services) {
			for (int i = 0; i < si.mAPIKeys.length; ++i) {
				if (api_key.equals(si.mAPIKeys[i])) {
					implcls = si.mImpClass;
					break;
				}
			}
		}

		if (implcls == null) {
			throw new IllegalArgumentException("no implement class for "
					+ api_key);
		}

		try {
			return implcls.newInstance();
		} catch (Exception ex) {
		}

		return null;
	}

	private static class NetInfo {
		String[] mAPIKeys;
		Class<? extends AbstractService> mImpClass;

		public NetInfo(String[] api_keys,
				Class<? extends AbstractService> implcls) {
			mAPIKeys = api_keys;
			mImpClass = implcls;
		}
	}
}
