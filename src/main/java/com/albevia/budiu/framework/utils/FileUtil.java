package com.albevia.budiu.framework.utils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. None of them throws: failures are printed and reported through the result.
 * Text is read and written as UTF-8.
 */
public class FileUtil {

	/**
	 * Whole content of a text file, or null when the file is missing or unreadable.
	 */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Replaces the file's content, creating the parent folders if needed.
	 */
	public static boolean writeFile(String path, String content) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			if (content != null) {
				out.write(content.getBytes("UTF-8"));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Moves from onto to, replacing it. When from does not exist, to is left untouched and false
	 * is returned.
	 */
	public static boolean moveFile(String from, String to) {
		File src = new File(from);
		if (!src.exists()) {
			return false;
		}
		File dst = new File(to);
		if (dst.exists()) {
			dst.delete();
		}
		if (src.renameTo(dst)) {
			return true;
		}
		if (copyFile(from, to)) {
			src.delete();
			return true;
		}
		return false;
	}

	/**
	 * Copies src to dst, replacing dst and creating its parent folders.
	 */
	public static boolean copyFile(String src, String dst) {
		File dstFile = new File(dst);
		if (dstFile.getParentFile() != null) {
			dstFile.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dstFile, false);
			copy(in, out);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	public static boolean mkdirs(String dir) {
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}

	/**
	 * Copies the asset assetName into the file destPath.
	 */
	public static boolean readAssetFile(AssetManager assets, String assetName, String destPath) {
		File dstFile = new File(destPath);
		if (dstFile.getParentFile() != null) {
			dstFile.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assets.open(assetName);
			out = new FileOutputStream(dstFile, false);
			copy(in, out);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			close(out);
			out = null;
			dstFile.delete();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
