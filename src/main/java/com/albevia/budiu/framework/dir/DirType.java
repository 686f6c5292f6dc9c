package com.albevia.budiu.framework.dir;

/**
 * Folders the app keeps under its root on external storage: USER holds per-account files
 * (avatars, health data), PICTURE holds camera and gallery pictures before they are cropped.
 */
public enum DirType {
	USER,
	PICTURE
}
