/*
 * Shows the help page in a WebView that init sets up once, with JavaScript enabled, the page
 * loaded and links kept in the same view. onCome only refreshes the title bar and does not reload
 * the page, so each visit keeps the last page shown. Back-key presses and clicks on the bar's left
 * button step back through the WebView history. When there is nothing to go back to, the left
 * button sends a request to the main activity view. Clicks reach onClickMonkey through
 * MonkeyClick.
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
import android.widget.RelativeLayout;

import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

//常功能问题解答
public class ViewFAQ extends LVCBase implements View.OnClickListener, CallBackClickHandler {
    private DialogUtils mDialog = DialogUtils.getInstance();
    private WebView faqWeb;

    public ViewFAQ(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.color_white);
    }

    @Override
    public void init() {
        super.init();
        ((RelativeLayout) this.findViewById(R.id.bar_rl_left)).setOnClickListener(this);
        // The screen view is registered for clicks, but onClickMonkey has no case for its id, so
        // those clicks do nothing.
        this.findViewById(R.id.screen).setOnClickListener(this);

        faqWeb = (WebView) this.findViewById(R.id.web_faq);
        faqWeb.getSettings().setJavaScriptEnabled(true);
        // The page loads once per init rather than on each onCome.
        faqWeb.loadUrl("http://bluetooth.vendor.example/m/questions");

        faqWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link loads in this WebView and true is returned, so navigation never leaves
                // the view.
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

        faqWeb.setWebChromeClient(new WebChromeClient() {

        });
    }


    @Override
    public void viewHandle(Request data) {

    }

    @Override
    public void onCome() {
        super.onCome();
        changeSkin();
    }

    @Override
    public void netHandle(Request data) {

    }

    @Override
    public void onSkinChange() {
        changeSkin();
    }

    public void changeSkin() {
        Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
        Bar.showTitleView(this, R.string.faq);
    }

    /**
     * The back key is consumed only when there is a page to go back to. Otherwise the base class
     * handles it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && faqWeb.canGoBack()) {
            faqWeb.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View arg0) {
        MonkeyClick.getInstance().onClick(0, null, null, null, arg0, -1, this);
    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> av, View v, int position) {


        if (null != v) {
            Request rqt = new Request();
            switch (v.getId()) {
                case R.id.bar_rl_left:
                    if (faqWeb.canGoBack()) {
                        faqWeb.goBack(); // goBack()表示返回WebView的上一页面

                    } else {
                        // With no page to go back to, a request carrying view_action_type 3 goes
                        // to updateView for the main activity view.
                        rqt.putExtra("view_action_type", 3);
                        this.updateView(R.id.activity_main, rqt);
                    }
                    break;
                // For the web_faq id, the handler steps back one page if it can and otherwise does
                // nothing.
                case R.id.web_faq:
                    if (faqWeb.canGoBack()) {
                        faqWeb.goBack(); // goBack()表示返回WebView的上一页面
                    }
                    break;
            }

        }
    }

}
