/*
 * Hosts the store site in a WebView that is created on the first onCome and kept for later visits.
 * DOM storage, database and app cache all point at a webcache folder under the app's files
 * directory. Each onCome shows a progress dialog and reloads the store home page, and
 * onPageFinished closes that dialog. Tel links open a confirm dialog that can start the dialer,
 * and other URLs load in place. onLeave wipes the WebView databases and cache folders, including
 * the webcache folder that onCome recreates next time.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.MyWebChromeClient;
import com.albevia.budiubutton.R;

import java.io.File;

public class ViewBudiuStore extends LVCBase implements View.OnClickListener, CallBackClickHandler {

    private String TAG = ViewBudiuStore.class.getSimpleName();
    private WebView storeWeb;
    private DialogUtils mDialog = DialogUtils.getInstance();
    /**
     * Folder name appended to the files directory. The same path is used when the WebView's caches
     * are configured and when clearWebViewCache deletes them.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";


    public ViewBudiuStore(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.color_white);
    }

    @Override
    public void init() {
        super.init();
        this.findViewById(R.id.screen).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.bar_rl_left)).setOnClickListener(this);
    }



    @Override
    public void viewHandle(Request data) {
    }

    @Override
    public void onCome() {
        changeSkin();
        String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        //设置数据库缓存路径
        File dir = new File(cacheDirPath);
        // The folder is recreated on every visit because onLeave deletes it.
        if (!dir.exists())
            dir.mkdirs();

        // Settings, clients and the addView call run only once, so later visits reuse the same
        // WebView and its history.
        if (storeWeb == null) {
            // Built on the current activity from AppContext rather than on this view's own
            // context.
            storeWeb = new WebView(AppContext.getInstance().getCurAct());
            storeWeb.getSettings().setDomStorageEnabled(true);
            storeWeb.getSettings().setDatabaseEnabled(true);
            storeWeb.getSettings().setDatabasePath(cacheDirPath);
            storeWeb.getSettings().setAppCachePath(cacheDirPath);
            storeWeb.getSettings().setAppCacheEnabled(true);
            storeWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            WebSettings webSeting = storeWeb.getSettings();
            webSeting.setJavaScriptEnabled(true);
            storeWeb.setWebChromeClient(new MyWebChromeClient());


            storeWeb.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Only the first three characters are compared. For example, "tel:10086"
                    // matches, the number becomes "10086" and weburl is rebuilt as "tel:10086".
                    if (null != url && "tel".equals(url.substring(0, 3))) {
                        // Starts at index 4, skipping the "tel" prefix and the separator after it.
                        final String do_no = url.substring(4, url.length());

                        final String weburl = "tel:" + do_no;
                        // The confirm dialog is posted through UIHandler rather than shown
                        // directly inside the WebView callback.
                        UIHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog text is the full tel: URL. The first listener is
                                // confirm and the second is cancel, and both close the dialog
                                // first.
                                mDialog.showDialogCBB(true, weburl, String.format(getResources().getString(R.string.ok)), String.format(getResources().getString(R.string.cancel)), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.DisMissDialog();
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and does not place the call itself.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(weburl));
                                        // NEW_TASK is set on the intent before it is started from
                                        // the current activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        AppContext.getInstance().getCurAct().startActivity(intent);
                                    }
                                },new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.DisMissDialog();
                                    }
                                });
                            }
                        });

                    } else {
                        Log.d(TAG, url);
                        view.loadUrl(url);
                    }

                    // Returns true on both branches, so the WebView never navigates by itself, and
                    // a tel URL is never loaded as a page.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Closes the progress dialog that onCome shows before each load. It runs for
                    // every page that finishes, including links followed inside the store.
                    mDialog.DisMissPDnow();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

            });
            final LinearLayout ll = (LinearLayout) findViewById(R.id.web_budiu_store);
            ll.addView(storeWeb);
        }
        // The dialog is shown before every load, including the first one.
        mDialog.showPDnow("正在更新数据请稍候...");
        storeWeb.loadUrl("http://m-mall.vendor.example");

    }

    @Override
    public void onLeave() {
        // The caches are cleared before the base class handles leaving.
        clearWebViewCache();
        super.onLeave();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // storeWeb exists only after onCome has run once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && storeWeb.canGoBack()) {
            storeWeb.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
        Bar.showTitleView(this, R.string.budiu_store);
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

                //处理头部左上角返回键
                case R.id.bar_rl_left:
                    if (storeWeb.canGoBack()) {
                        storeWeb.goBack(); // goBack()表示返回WebView的上一页面

                    } else {
                        rqt.putExtra("view_action_type", 3);
                        // The target depends on the parent: inside a LoginView the request goes to
                        // the login activity view, and otherwise it goes to the main activity
                        // view.
                        if (getParent() != null && getParent() instanceof LoginView)
                            this.updateView(R.id.activity_login, rqt);
                        else
                            this.updateView(R.id.activity_main, rqt);
                    }
                    break;
            }
        }
    }
    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache(){
        //清理Webview缓存数据库
        try {
            // These two database names are removed through the Context. Any exception is printed,
            // and clearing continues with the folders below.
            getContext().deleteDatabase("webview.db");
            getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = new File(getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);

        // The second cache folder sits under the app's cache directory, not its files directory.
        File webviewCacheDir = new File(getContext().getCacheDir().getAbsolutePath()+"/webviewCache");

        //删除webview 缓存目录
        if(webviewCacheDir.exists()){
            deleteFile(webviewCacheDir);
        }
        //删除webview 缓存 缓存目录
        if(appCacheDir.exists()){
            deleteFile(appCacheDir);
        }
    }
    /**
     * 递归删除 文件/文件夹
     */
    public void deleteFile(File file) {

        // Deletes depth-first: the children are removed before their folder, because File.delete
        // does not remove a non-empty directory.
        if(file.exists()){
            if(file.isFile()){
                file.delete();
            }else if(file.isDirectory()){
                File files[] = file.listFiles();
                for(int i=0;i<files.length;i++){
                    deleteFile(files[i]);
                }
            }
            // Removes the entry itself, which for a folder only works once the recursion has
            // emptied it.
            file.delete();
        }
    }

}
