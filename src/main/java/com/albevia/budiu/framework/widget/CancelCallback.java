package com.albevia.budiu.framework.widget;

/**
 * Result of a popup or page that can be left: cancel() when it is closed without a result, ok()
 * when its work is done (ChangeAvatar calls it after the cropped file is written).
 */
public interface CancelCallback {

	public void cancel();

	public void ok();
}
