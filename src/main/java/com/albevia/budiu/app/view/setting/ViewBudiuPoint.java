/*
 * Shows a points page in a WebView for the signed-in user. init must run first, since it looks up
 * the WebView that onKeyDown and onCome use. Each onCome reads the stored current user, keeps its
 * uid and loads the URL that pointHttp builds: the uid, the time in seconds and a signature from
 * JniInterface over the sorted parameters. Links open inside the same WebView. The back key and
 * the title bar's left button both step back through the page history, and the button sends a
 * request to the main activity view when there is no page to go back to.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.JniInterface;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

import java.util.Map;
import java.util.TreeMap;

public class ViewBudiuPoint extends LVCBase implements View.OnClickListener, CallBackClickHandler {

    public static final String TAG = ViewBudiuPoint.class.getSimpleName();
    private DialogUtils mDialog = DialogUtils.getInstance();
    private WebView webpoint;
    private String uid;
    /**
     * Base address that pointHttp puts before the list path. It is public, static and not final,
     * so other code can change it before the URL is built.
     */
    public static String HTTP_MSG = "http://api.vendor.example/jifen/";

    public ViewBudiuPoint(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.color_white);
    }

    /**
     * Builds the signed list URL from the uid field, so onCome must set uid first. If it runs
     * earlier, string concatenation writes the text "null" into the query.
     */
    public String pointHttp() {
        // Seconds, not milliseconds: a clock of 1700000000123 ms gives 1700000000. The same value
        // goes both into the signed parameters and into the query, so the two match.
        long time_sys = System.currentTimeMillis() / 1000;
        Params param = new Params();
        param.put("uid", uid);
        param.put("_time", String.valueOf(time_sys));
        Map<String, String> map = new TreeMap<String, String>();
        map.put("uid", uid);
        map.put("_time", String.valueOf(time_sys));
        // The signature covers only the two entries put into param, uid and _time. The query
        // repeats those same two values unchanged, followed by _sign.
        String url_point = HTTP_MSG + "jifen_item_list?uid=" + uid + "&_time=" + String.valueOf(time_sys) + "&_sign="
                + JniInterface.getEncData(param.getParamSortString());
        return url_point;
    }

    @Override
    public void init() {
        super.init();
        this.findViewById(R.id.bar_rl_left).setOnClickListener(this);
        webpoint = (WebView) this.findViewById(R.id.web_budiu_point);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView has history. Otherwise it falls through
        // to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webpoint.canGoBack()) {
            webpoint.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void viewHandle(Request data) {

    }

    @Override
    public void onCome() {
        super.onCome();
        changeSkin();

        // The object stored under this key is cast to UserInfo. If nothing is stored, reading uid
        // throws a NullPointerException before any page loads.
        UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        uid = userinfo.uid;

        webpoint.getSettings().setJavaScriptEnabled(true);
        // A fresh timestamp and signature are computed on every visit, because onCome calls
        // pointHttp each time.
        webpoint.loadUrl(pointHttp());

        webpoint.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page loads in this WebView and true is returned, so navigation stays in the
                // view and is not handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });

        webpoint.setWebChromeClient(new WebChromeClient() {

        });
    }

    @Override
    public void netHandle(Request data) {

    }

    @Override
    public void onLeave() {

    }

    @Override
    public void onSkinChange() {
        changeSkin();
    }

    public void changeSkin() {
        Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
        Bar.showTitleView(this, R.string.point_store);
    }

    @Override
    public void onClick(View arg0) {
        MonkeyClick.getInstance().onClick(0, null, null, null, arg0, -1, this);
    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> av, View v, int position) {
        // A null view is ignored. The Request is created for every click but is used only when
        // there is no web history.
        if (null != v) {
            Request rqt = new Request();
            switch (v.getId()) {
                case R.id.bar_rl_left:
                    Log.i(TAG, "onClickMonkey back_button");
                    if (webpoint.canGoBack()) {
                        webpoint.goBack(); // goBack()表示返回WebView的上一页面

                    } else {
                        // With no page to go back to, a request carrying view_action_type 3 is
                        // handed to updateView for the main activity view.
                        rqt.putExtra("view_action_type", 3);
                        this.updateView(R.id.activity_main, rqt);
                    }
                    break;

            }
        }
    }

}
