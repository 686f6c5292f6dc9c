/*
 * Builds a themed modal dialog from a layout that shows one message and two buttons, with the
 * confirm button's label and the cancel behaviour chosen by a type code. Either button dismisses
 * the dialog and then reports the choice to an optional listener as onUpdate or onCancel. For the
 * force-update type the cancel button is hidden, and back, menu and outside touches are all
 * blocked, so the confirm button is the only way out.
 */
package com.albevia.budiu.framework.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albevia.budiubutton.R;

public class UpdateDialog extends Dialog implements View.OnClickListener
{
    /**
     * Values passed as dialog_type. UPDATE has no branch of its own and keeps the layout's default
     * button text, as does any unknown value.
     */
    public final static int DIALOG_TYPE_UPDATE = 1;
    public final static int DIALOG_TYPE_FORCEUPDATE = 2;
    public final static int DIALOG_TYPE_LOGOUT = 3;
    public final static int DIALOG_TYPE_LOGIN = 4;
    private static final String TAG = UpdateDialog.class.getSimpleName();
    private View mView = null;
    /**
     * Receives the button choice; may be null, and it is checked before each callback.
     */
    private VersionUpdate.OnUpdateListener mUpdateListener = null;

    public UpdateDialog(Context context, VersionUpdate.OnUpdateListener update_listener, String txt, int dialog_type)
    {
        super(context, R.style.BudiuDialogTheme);
        mUpdateListener = update_listener;
        // Inflated with no parent and installed as the content only at the end of the constructor,
        // after every type-specific change has been made.
        mView = View.inflate(context, R.layout.dialog_update, null);
        TextView textview_dialog_txt = (TextView) mView.findViewById(R.id.textview_dialog_txt);
        textview_dialog_txt.setText(txt);
        mView.findViewById(R.id.button_dialog_update).setOnClickListener(this);
        mView.findViewById(R.id.button_dialog_cancel).setOnClickListener(this);
        if (dialog_type == UpdateDialog.DIALOG_TYPE_FORCEUPDATE)
        {
            Button btn = (Button) mView.findViewById(R.id.button_dialog_update);
            btn.setText(getContext().getResources().getString(R.string.update_now));
            mView.findViewById(R.id.button_dialog_cancel).setVisibility(View.GONE);
            // setCancelable(false) stops cancel by the back key, and
            // setCanceledOnTouchOutside(false) stops cancel by tapping outside; the key listener
            // below also swallows back and menu.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setOnKeyListener(new OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Returning true consumes back and menu before the dialog's default handling;
                    // every other key returns false and keeps its normal behaviour.
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
                        return true;
                    else
                        return false;
                }
            });
        }
        else if (dialog_type == UpdateDialog.DIALOG_TYPE_LOGOUT)
        {
            Button btn = (Button) mView.findViewById(R.id.button_dialog_update);
            btn.setText(getContext().getResources().getString(R.string.update_cancellation));
        }
        else if (dialog_type == UpdateDialog.DIALOG_TYPE_LOGIN)
        {
            Button btn = (Button) mView.findViewById(R.id.button_dialog_update);
            btn.setText(getContext().getResources().getString(R.string.update_ok));
        }
        setContentView(mView);
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            if (v.getId() == R.id.button_dialog_update)
            {
                // The dialog is dismissed before the listener runs, so onUpdate is called with the
                // dialog already closing.
                dismiss();
                if (mUpdateListener != null)
                    mUpdateListener.onUpdate();
            }
            else if (v.getId() == R.id.button_dialog_cancel)
            {
                // Only reachable for types that keep the cancel button visible, since the
                // force-update type hides it.
                dismiss();
                if (mUpdateListener != null)
                    mUpdateListener.onCancel();
            }
        }
    }
}
