package com.albevia.budiu.app.dir;

import android.os.Environment;

import com.albevia.budiu.framework.dir.DirType;

import java.io.File;
import java.util.Locale;

/**
 * Layout of the app's folders: a root folder named rootName on external storage with one
 * subfolder per DirType.
 */
public class BuDiuDirectoryContext {

	private String mRootName;

	public BuDiuDirectoryContext(String rootName) {
		mRootName = rootName;
	}

	/**
	 * Absolute path of the root folder, without a trailing separator.
	 */
	public String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + mRootName;
	}

	/**
	 * Name of the subfolder for one DirType, e.g. "user" for USER.
	 */
	public String getDirName(DirType type) {
		return type.name().toLowerCase(Locale.ENGLISH);
	}
}
