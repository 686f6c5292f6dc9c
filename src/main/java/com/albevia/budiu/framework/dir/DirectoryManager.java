package com.albevia.budiu.framework.dir;

import com.albevia.budiu.app.dir.BuDiuDirectoryContext;

import java.io.File;

/**
 * Creates and hands out the folders described by a BuDiuDirectoryContext. AppContext creates it
 * only when external storage is mounted.
 */
public class DirectoryManager {

	private BuDiuDirectoryContext mContext;

	public DirectoryManager(BuDiuDirectoryContext context) {
		mContext = context;
	}

	/**
	 * Creates the root and every DirType folder. Returns true only if all of them exist as
	 * folders afterwards.
	 */
	public boolean createAll() {
		boolean ret = true;
		for (DirType type : DirType.values()) {
			if (getDir(type) == null) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The folder of one DirType, created if missing; null when it cannot be created.
	 */
	public File getDir(DirType type) {
		File dir = new File(getDirPath(type));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.isDirectory() ? dir : null;
	}

	/**
	 * Absolute path of one DirType folder, without a trailing separator; callers append
	 * File.separator and a name.
	 */
	public String getDirPath(DirType type) {
		return mContext.getRootPath() + File.separator + mContext.getDirName(type);
	}
}
