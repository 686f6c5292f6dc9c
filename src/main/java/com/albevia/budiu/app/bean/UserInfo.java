package com.albevia.budiu.app.bean;

import android.text.TextUtils;

import java.util.Arrays;

public class UserInfo {
	public String uid;
	public String jifen;
	public String gender;
	public BabyInfo[] babylist;
	
	/**
	 * Deep-copies babylist with one new BabyInfo per entry. A null or empty source list leaves
	 * dest.babylist null.
	 */
	public void copy(UserInfo dest) {
		if (babylist != null && babylist.length > 0) {
			dest.babylist = new BabyInfo[babylist.length];
			for (int i = 0; i < babylist.length; i++) {
				dest.babylist[i] = new BabyInfo();
				babylist[i].copy(dest.babylist[i]);
			}
		}
		else
			dest.babylist = null;
		dest.uid = uid;
		dest.jifen = jifen;
		dest.gender = gender;
	}
	
	/**
	 * The result holds every entry whose mac differs, so a mac that matches none keeps them all.
	 * A list of one always yields null. An empty mac leaves dest untouched.
	 */
	public void delete(UserInfo dest, String mac) {
		if (TextUtils.isEmpty(mac)) return;
		if (babylist != null && babylist.length > 1) {
			dest.babylist = new BabyInfo[babylist.length];
			int index = 0;
			for (int i = 0; i < babylist.length; i++) {
				if (!mac.equals(babylist[i].mac)) {
					dest.babylist[index] = new BabyInfo();
					babylist[i].copy(dest.babylist[index]);
					index++;
				}
			}
			dest.babylist = Arrays.copyOf(dest.babylist, index);
		}
		else
			dest.babylist = null;
		dest.uid = uid;
		dest.jifen = jifen;
		dest.gender = gender;
	}
}
