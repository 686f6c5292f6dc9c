/*
 * Shows and hides the parts of a top bar (left button or text, centred title with an optional
 * avatar, right button or text, and a bubble or banner) inside a view the caller passes in. Every
 * method is static and finds each child by its resource id within that view, so each call works
 * only on the bar contained in the given view. The show methods for the left and right areas also
 * store the looked-up containers in static fields. addClick reads those fields, so it needs a
 * showLeftView and a showRightView call first.
 */
package com.albevia.budiu.app.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiubutton.R;

public class Bar {

    /**
     * 其中的文字
     */
    public static final int SHOW_TEXT = 0;

    /**
     * 其中的按钮
     */
    public static final int SHOW_BUTTON = 1;

    /**
     * 其中的气泡
     */
    public static final int SHOW_BUBBLE = 2;

    /**
     * 其中的横幅
     */
    public static final int SHOW_BINNER = 3;

    /**
     * 包含所有的内容
     */
    public static final int SHOW_ALL = 4;

    /**
     * 包含头像 和 文字
     */
    public static final int SHOW_AVARTAR_TEXT = 5;

    /**
     * 均不显示
     */
    public static final int SHOW_NO = -1;

    /**
     * Holds the left container from the most recent showLeftView call, whichever screen made it.
     * It is shared by all callers and read by addClick.
     */
    private static RelativeLayout leftLayout = null;

    /**
     * Holds the right container from the most recent showRightView call. addClick reads it.
     */
    private static RelativeLayout rightLayout = null;

    public static void showLeftView(View view, int resid) {

        // Defaults to SHOW_BUTTON, so resid must be a drawable resource.
        showLeftView(view, SHOW_BUTTON, resid);
    }

    /**
     * @param view
     * @param showType
     * @param resid
     */
    public static void showLeftView(View view, int showType, int resid) {

        // The field is updated before the switch, so a showType with no case still replaces the
        // stored container.
        leftLayout = (RelativeLayout) view.findViewById(R.id.bar_rl_left);
        switch (showType) {
            case SHOW_NO:
                // INVISIBLE keeps the left area's space in the bar, so the title does not shift.
                leftLayout.setVisibility(View.INVISIBLE);
                break;

            case SHOW_TEXT: {
                leftLayout.setVisibility(View.VISIBLE);
                TextView tv = (TextView) view.findViewById(R.id.bar_tv_left);
                tv.setVisibility(View.VISIBLE);
                // In this case resid is read as a string resource, whereas SHOW_BUTTON reads it as
                // a drawable.
                tv.setText(resid);
                break;
            }

            case SHOW_BUTTON: {
                leftLayout.setVisibility(View.VISIBLE);
                ImageView iv = (ImageView) view.findViewById(R.id.bar_iv_left);
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(resid);
                break;
            }
        }
    }

    /**
     * Only SHOW_ALL has a case here, so any other showType changes nothing except the stored
     * leftLayout.
     */
    public static void showLeftView(View view, int showType, String resid) {

        leftLayout = (RelativeLayout) view.findViewById(R.id.bar_rl_left);
        switch (showType) {

            case SHOW_ALL: {
                // Inside the SHOW_ALL case the comparison with SHOW_NO is always false, so the
                // container is always made VISIBLE.
                leftLayout.setVisibility(showType == SHOW_NO ? View.INVISIBLE : View.VISIBLE);
                TextView tv = (TextView) view.findViewById(R.id.bar_tv_left);
                tv.setVisibility(View.VISIBLE);
                tv.setSingleLine();

                tv.setText(resid);

                ImageView iv_all = (ImageView) view.findViewById(R.id.bar_iv_left);
                // The icon is always R.drawable.safe_title, whatever text is passed.
                iv_all.setImageResource(R.drawable.safe_title);
                iv_all.setVisibility(View.VISIBLE);

                break;
            }
        }

    }

    public static void showBubbleView(View view, int messageNum) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.bar_rl_bubble);

        // A count of 3 shows the text "3". A count of 0 or a negative count hides the whole bubble
        // container.
        if (messageNum > 0) {
            layout.setVisibility(View.VISIBLE);

            ImageView view1 = (ImageView) view.findViewById(R.id.bar_iv_bubble);

            TextView bubbleText = (TextView) view.findViewById(R.id.bar_tv_bubble);
            bubbleText.setText(Integer.toString(messageNum));
        }
        else {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    public static void showTitleView(View view, int resid) {
        // Defaults to SHOW_TEXT, so resid is a string resource.
        showTitleView(view, SHOW_TEXT, resid);
    }

    public static void showTitleView(View view, int showTpye, int resid) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.bar_ll_title);
        TextView tv = (TextView) view.findViewById(R.id.bar_tv_title);

        // Only SHOW_TEXT and SHOW_ALL are handled, and SHOW_ALL also reveals bar_iv_title without
        // setting its image. Any other type leaves the title untouched.
        switch (showTpye) {
            case SHOW_TEXT:
                layout.setVisibility(showTpye == SHOW_NO ? View.INVISIBLE : View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv.setText(resid);
                break;
            case SHOW_ALL:
                layout.setVisibility(showTpye == SHOW_NO ? View.INVISIBLE : View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv.setText(resid);

                ImageView iv_all = (ImageView) view.findViewById(R.id.bar_iv_title);
                iv_all.setVisibility(View.VISIBLE);
                break;

        }

    }

    /**
     * @param view
     * @param string title名字
     * @param bmp 头像
     */
    public static void showTitleView(View view, String string, Bitmap bmp) {
        // Defaults to SHOW_AVARTAR_TEXT, which shows the name, the bar_iv_title image and the
        // avatar bitmap.
        showTitleView(view, SHOW_AVARTAR_TEXT, string, bmp);

    }

    /**
     * 标题名字和头像的显示
     * 
     * @param view
     * @param showTpye
     * @param string
     * @param bmp
     */
    public static void showTitleView(View view, int showTpye, String string, Bitmap bmp) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.bar_ll_title);
        TextView tv = (TextView) view.findViewById(R.id.bar_tv_title);
        ImageView view1 = (ImageView) view.findViewById(R.id.bar_iv_title);
        ImageView view2 = (ImageView) view.findViewById(R.id.img_baby_avatar_main);

        // Both cases show the text, bar_iv_title and the avatar. Only SHOW_ALL also sets
        // bar_iv_title's image to R.drawable.addbaby_sbaner; SHOW_AVARTAR_TEXT keeps whatever
        // image it already had. Any other type changes nothing.
        switch (showTpye) {

        case SHOW_ALL:
            layout.setVisibility(showTpye == SHOW_NO ? View.INVISIBLE : View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(string);

            ImageView iv_all = (ImageView) view.findViewById(R.id.bar_iv_title);
            iv_all.setVisibility(View.VISIBLE);
            iv_all.setImageResource(R.drawable.addbaby_sbaner);

            ImageView iv_avatar = (ImageView) view.findViewById(R.id.img_baby_avatar_main);
            iv_avatar.setVisibility(View.VISIBLE);
            // The bitmap is passed straight to the ImageView.
            iv_avatar.setImageBitmap(bmp);
            break;
        case SHOW_AVARTAR_TEXT:
            layout.setVisibility(showTpye == SHOW_NO ? View.INVISIBLE : View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(string);

            ImageView iv_all1 = (ImageView) view.findViewById(R.id.bar_iv_title);
            iv_all1.setVisibility(View.VISIBLE);

            ImageView iv_avatar1 = (ImageView) view.findViewById(R.id.img_baby_avatar_main);
            iv_avatar1.setVisibility(View.VISIBLE);
            iv_avatar1.setImageBitmap(bmp);
            break;

        }
    }

    /**
     * 显示title中的直接字符串
     * 
     * @param view
     * @param string
     */
    public static void showTitleView(View view, String string) {
        // Defaults to SHOW_TEXT, which sets only the title text.
        showTitleView(view, SHOW_TEXT, string);

    }

    /**
     * 显示title ，
     * 
     * @param view
     * @param showTpye
     * @param string title中的名字
     */
    public static void showTitleView(View view, int showTpye, String string) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.bar_ll_title);
        TextView tv = (TextView) view.findViewById(R.id.bar_tv_title);

        // Works like the int-resource version, but with literal text. Other show types leave the
        // title as it was.
        switch (showTpye) {
        case SHOW_TEXT:
            layout.setVisibility(showTpye == SHOW_NO ? View.INVISIBLE : View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(string);
            break;
        case SHOW_ALL:
            layout.setVisibility(showTpye == SHOW_NO ? View.INVISIBLE : View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(string);

            ImageView iv_all = (ImageView) view.findViewById(R.id.bar_iv_title);
            iv_all.setVisibility(View.VISIBLE);
            break;

        }

    }

    public static void showRightView(View view, int showType, int resid) {
        rightLayout = (RelativeLayout) view.findViewById(R.id.bar_rl_right);
        // SHOW_NO hides the right area but leaves its children's visibility as it was.
        if (showType == SHOW_NO) {
            rightLayout.setVisibility(View.INVISIBLE);
        }
        else {
            rightLayout.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) view.findViewById(R.id.bar_iv_right);
            TextView tv = (TextView) view.findViewById(R.id.bar_tv_right);
            // The two children exclude each other. For example, SHOW_TEXT gives text VISIBLE and
            // image GONE, and SHOW_BUTTON gives the reverse. Any other type, such as SHOW_ALL,
            // shows the container with both children GONE.
            tv.setVisibility(showType == SHOW_TEXT ? View.VISIBLE : View.GONE);
            iv.setVisibility(showType == SHOW_BUTTON ? View.VISIBLE : View.GONE);

            // resid is a drawable for SHOW_BUTTON and a string resource for SHOW_TEXT.
            if (showType == SHOW_BUTTON) {
                iv.setImageResource(resid);
            }
            if (showType == SHOW_TEXT) {
                tv.setText(resid);
            }
        }
    }

    public static void showRightView(View view, String string) {
        // Defaults to SHOW_TEXT.
        showRightView(view, SHOW_TEXT, string);
    }

    public static void showRightView(View view, int showType, String string) {
        rightLayout = (RelativeLayout) view.findViewById(R.id.bar_rl_right);
        if (showType == SHOW_NO) {
            rightLayout.setVisibility(View.INVISIBLE);
        }

        else {
            rightLayout.setVisibility(View.VISIBLE);
            // Only SHOW_TEXT sets anything on a child. Any other non-SHOW_NO type shows the
            // container and leaves the text and image as the last call left them.
            if (showType == SHOW_TEXT) {
                TextView tv = (TextView) view.findViewById(R.id.bar_tv_right);
                tv.setVisibility(showType == SHOW_TEXT ? View.VISIBLE : View.INVISIBLE);

                tv.setText(string);
            }
        }
    }

    public static void showBinnerView(View view, int showType, String string) {
        // Uses the same container and TextView as showBubbleView, so a banner string replaces the
        // message count, and either method can hide what the other showed.
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.bar_rl_bubble);
        // Only SHOW_BINNER shows the banner. Every other value, SHOW_NO included, hides the
        // container.
        if (showType == SHOW_BINNER) {
            rl.setVisibility(View.VISIBLE);
            TextView tv = (TextView) view.findViewById(R.id.bar_tv_bubble);
            tv.setText(string);
        }
        else {
            rl.setVisibility(View.INVISIBLE);
        }
        // Requests a redraw of the container after its visibility or text changes.
        rl.invalidate();

    }

    /**
     * 给界面加监听
     * 
     * @param listener
     */
    public static void addClick(View.OnClickListener listener) {
        // Sets one listener on both stored containers. It throws a NullPointerException if
        // showLeftView or showRightView has not yet run, and it only affects the bar from the most
        // recent show calls.
        leftLayout.setOnClickListener(listener);
        rightLayout.setOnClickListener(listener);
    }

    /**
     * 获取左边layout的id，可以设置监听
     * 
     * @return
     */
    public static int getLeftLayout() {
        // Returns the resource id, not the view, so callers find the view themselves in their own
        // layout before adding a listener.
        return R.id.bar_rl_left;
    }

    /**
     * 获取右边layout的id，可以设置监听
     * 
     * @return
     */
    public static int getRightLayout() {
        // Like getLeftLayout, this returns the id of the right container for callers to look up
        // and attach listeners to.
        return R.id.bar_rl_right;
    }

}
