/*
 * A static share screen: it sets the bar's title and back button on arrival and on skin change,
 * and its only action is sending view action 3 to the main container when the back button is
 * tapped.
 */
package com.albevia.budiu.app.view.safe;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

/**
 * Implements OnClickListener only to forward taps through MonkeyClick back into onClickMonkey via
 * CallBackClickHandler.
 */
public class ViewShareNow extends LVCBase implements View.OnClickListener, CallBackClickHandler {
    public static final String TAG = ViewShareNow.class.getSimpleName();

    private DialogUtils mDialog = DialogUtils.getInstance();

    public ViewShareNow(Context context) {
        super(context);
        super.setOrientation(LinearLayout.VERTICAL);
        super.setBackgroundResource(R.color.color_white);
    }

    @Override
    public void init() {
        // The bar's left button is the only view wired to a click handler.
        super.init();

        findViewById(R.id.bar_rl_left).setOnClickListener(this);

    }

    @Override
    public void onCome() {

        // Reapplies the bar each time the screen is shown, so skin changes made while it was
        // hidden take effect.
        changeSkin();
        UserInfo userInfo = (UserInfo) Constants.getObject("obj_cur_user_info");

    }

    @Override
    public void onLeave() {

    }

    @Override
    public void viewHandle(Request data) {

    }

    @Override
    public void netHandle(Request data) {
        // Logs every incoming response before the tag check.
        Log.e(TAG, "==" + data);

        if (data == null || data.getIntExtra("what_from", -1) == getIdentity()) {
            return;
        }
    }

    @Override
    public void onSkinChange() {
        changeSkin();
    }

    /**
     * Sets the back icon and the localized share title; shared by onCome and onSkinChange.
     */
    public void changeSkin() {

        Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
        Bar.showTitleView(this, R.string.share_now);
    }

    @Override
    public void onClick(View view) {
        // Each tap is passed with click id 0, no list data and position -1, with this view as the
        // handler.
        MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);

    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {

        // Skips a null view, since its id is read next.
        if (view == null) {
            return;
        }

        Request rqt = new Request();
        switch (view.getId()) {

        case R.id.bar_rl_left:
            Log.i(TAG, "onClickMonkey cancel_button");
            // The back button sends view action 3 to the view with id activity_main.
            rqt.putExtra("view_action_type", 3);
            updateView(R.id.activity_main, rqt);
            break;

        }

    }

}
