/*
 * Static helpers that build an UpdateDialog of the update or force-update type, show it at once
 * and return it so the caller can dismiss it later. The nested listener interface is how those
 * dialogs report the user's choice. It also holds three format strings, each with one %s
 * placeholder, and a single instance created eagerly when the class loads.
 */
package com.albevia.budiu.framework.utils;

import android.app.Dialog;
import android.content.Context;

public class VersionUpdate
{
    public final static String VERSION_NOTIFT = "可升级至%s";
    public final static String VERSION_NOTIFT_DIALOG_TXT = "有新版本啦(%s)，快去升级哦！";
    public final static String VERSION_NOTIFT_DIALOG_TXT2 = "确定要升级到%s版？";
    public final static String TAG = VersionUpdate.class.getSimpleName();
    private static VersionUpdate instance = new VersionUpdate();

    public static VersionUpdate getInstance()
    {
        return instance;
    }

    /**
     * 强制更新窗口
     */
    public static Dialog forceUpdateDialog(Context context, OnUpdateListener onUpdateListener, String msg)
    {
        // The dialog is already visible when it is returned.
        UpdateDialog dialog = new UpdateDialog(context, onUpdateListener, msg, UpdateDialog.DIALOG_TYPE_FORCEUPDATE);
        dialog.show();
        return dialog;
    }

    /**
     * 升级窗口
     */
    public static Dialog updateDialog(Context context, OnUpdateListener onUpdateListener, String msg)
    {
        UpdateDialog dialog = new UpdateDialog(context, onUpdateListener, msg, UpdateDialog.DIALOG_TYPE_UPDATE);
        dialog.show();
        return dialog;
    }

    /**
     * onUpdate fires for the confirm button and onCancel for the cancel button, each after the
     * dialog has been dismissed.
     */
    public interface OnUpdateListener
    {
        public void onUpdate();

        public void onCancel();
    }
}
