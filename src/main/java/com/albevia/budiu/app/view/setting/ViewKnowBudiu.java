/*
 * Shows a fixed web page in a WebView that is built on the first visit and reused afterwards,
 * driven by the framework's view lifecycle. onCome creates the on-disk cache folder, builds and
 * attaches the WebView once, shows a progress dialog and loads the page; the WebViewClient closes
 * that dialog when the page finishes. Links starting with tel open a confirm dialog that can
 * launch the dialer, and every other link loads in the same WebView. The back key and the bar's
 * left button first walk the WebView history, then hand action type 3 to the hosting activity
 * view; onLeave deletes the WebView databases and cache folders.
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

/**
 * 关于逼逗按钮
 */
public class ViewKnowBudiu extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	private String TAG = ViewKnowBudiu.class.getSimpleName();
	/**
	 * Suffix added to the app's files directory: onCome creates this folder for the DOM database
	 * and app cache, and clearWebViewCache deletes it again.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private WebView						web_know_budiu;
	/**
	 * Compared with the WebView's current URL by the left bar button: when this page is showing,
	 * the button leaves the view instead of going back in history.
	 */
	private String cur_url = "http://bluetooth.vendor.example/m/button";
	private DialogUtils	mDialog = DialogUtils.getInstance();
	
	public ViewKnowBudiu(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_white);
	}

	@Override
	public void init() {
		super.init();
		findViewById(R.id.screen).setOnClickListener(this);
		RelativeLayout leftLayout = (RelativeLayout) this.findViewById(R.id.bar_rl_left);
		leftLayout.setOnClickListener(this);
	}

	@Override
	public void viewHandle(Request data) {
		
	}

	@Override
	public void onCome() {
		changeSkin();
		String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		
		File file = new File(cacheDirPath);
		if(!file.exists())
		{
			file.mkdirs();
		}
		// The WebView is built only on the first onCome, so its settings and clients are set once;
		// later visits reuse it and only show the dialog and reload.
		if(null == web_know_budiu)
		{
			// Built with the current activity from AppContext rather than this view's own context;
			// the dialer is started from that same activity below.
			web_know_budiu = new WebView(AppContext.getInstance().getCurAct());
			web_know_budiu.getSettings().setDomStorageEnabled(true);
			web_know_budiu.getSettings().setDatabaseEnabled(true);
			web_know_budiu.getSettings().setDatabasePath(cacheDirPath);
			web_know_budiu.getSettings().setAppCachePath(cacheDirPath);
			web_know_budiu.getSettings().setAppCacheEnabled(true);
			web_know_budiu.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	    
			
			WebSettings webSeting = web_know_budiu.getSettings();
			webSeting.setJavaScriptEnabled(true);
			web_know_budiu.setWebChromeClient(new MyWebChromeClient());
			web_know_budiu.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The first three characters are checked against tel; for tel:12345,
					// substring(4) gives 12345 and weburl becomes tel:12345 again for the dial
					// intent.
					if (url != null && "tel".equals(url.substring(0, 3))) 
					{
						String phoneNumber = url.substring(4,url.length());
						final String weburl = "tel:"+phoneNumber;
						// The confirm dialog is posted through UIHandler instead of being shown
						// directly inside the WebView callback.
						UIHandler.getInstance().post(new Runnable(){
							@Override
							public void run() 
							{
								mDialog.showDialogCBB(true, weburl, String.format(getResources().getString(R.string.ok)), String.format(getResources().getString(R.string.cancel)),
									new OnClickListener() {
									@Override
									public void onClick(View arg0) 
									{
										mDialog.DisMissDialog();
										Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(weburl));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										AppContext.getInstance().getCurAct().startActivity(intent);
									}
									},
									new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										mDialog.DisMissDialog();
									}

								    });
								
							}
						});
						
					} else 
					{
						// Any other link loads in this same WebView, and returning true marks the
						// navigation as handled, so it does not leave the app.
						Log.d(TAG,url);
						view.loadUrl(url);
					}
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url) 
				{
					super.onPageFinished(view, url);
					// Closes the progress dialog that onCome shows before each load; nothing else
					// in this class dismisses it.
					mDialog.DisMissPDnow();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
				}
				
				
			});
			
			LinearLayout ll = (LinearLayout)findViewById(R.id.web_know_budiu);
			ll.addView(web_know_budiu);
		}
		// The dialog stays up until onPageFinished fires for this load, on every visit.
		mDialog.showPDnow("正在更新数据请稍候...");
		web_know_budiu.loadUrl("http://bluetooth.vendor.example/m/button");
	}

	@Override
	public void onLeave() {
		// The cache is cleared before the base leave handling, so each visit starts without stored
		// web data, while the WebView object itself is kept.
		clearWebViewCache();
		super.onLeave();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
	    // Back moves through the WebView history while there is any; only when it cannot go back
	    // is the key passed to the base class, and that result is returned.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && web_know_budiu.canGoBack()) {  
	    	web_know_budiu.goBack();   // goBack()表示返回上一网页
	    	result = true ;
	    }else
	    {
	    	result =  super.onKeyDown(keyCode, event);
	    }
	    return result;
	}
	
	@Override
	public void netHandle(Request data) {

	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	@SuppressWarnings("deprecation")
	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.budiu_know_budiu);
	}

	@Override
	public void onClick(View view) {
		// Clicks are handed to MonkeyClick together with this handler; onClickMonkey below holds
		// the real handling, and the zeros and nulls fill list-click arguments that do not apply
		// here.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (null != view) 
		{
			Request rqt;
			rqt = new Request();
			switch (view.getId())
			{
				case R.id.bar_rl_left:
					if(web_know_budiu.canGoBack() && !web_know_budiu.getUrl().equals(cur_url))
					{
						web_know_budiu.goBack();
					}else
					{
						// Leaving sends action type 3 to whichever activity view hosts this one:
						// the login activity when the parent is a LoginView, the main activity
						// otherwise.
						rqt.putExtra("view_action_type", 3);
						if(null != getParent() && getParent() instanceof LoginView)
						{
							updateView(R.id.activity_login, rqt);
						}else
						{
							updateView(R.id.activity_main, rqt);
						}
					}
					break;
			}
		}
	}
	/**
	 * Deletes two WebView database names, then two folders: webviewCache under the cache dir and
	 * the folder onCome creates under the files dir. A failed database delete is printed and does
	 * not stop the folder removal.
	 */
	public void clearWebViewCache()
    {
    	//清理Webview缓存数据库
       try
       {
           getContext().deleteDatabase("webview.db");
           getContext().deleteDatabase("webviewCache.db");
       } catch (Exception e) 
       {
           e.printStackTrace(); 
       }
    
       File appCacheDir = new File(getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);

       
       //清理Webview缓存数据
       String webViewCacheDirname = "/webviewCache";
   
       File webviewCacheDir = new File(getContext().getCacheDir().getAbsolutePath() + webViewCacheDirname);
       //删除webview 缓存目录
       if(webviewCacheDir.exists())
       {
           deleteFile(webviewCacheDir);
       }
       //删除webview 缓存缓存目录
       if(appCacheDir.exists())
       {
	       deleteFile(appCacheDir);
       }
    }   
    /**
     * Removes a plain file, or a folder depth-first: children are deleted recursively before the
     * folder itself, because File.delete does not remove a non-empty directory. Paths that do not
     * exist are skipped.
     */
    public void deleteFile(File file) 
    {   
    	if(file.exists())
    	{ 
	        if(file.isFile())
	        {
	            file.delete(); 
	        }else if(file.isDirectory())
	        {
	        	File[] files = file.listFiles();
		        for(int i=0;i<files.length;i++)
		        {
		        	deleteFile(files[i]);
		        }   
	        }
	        file.delete(); 
    	}
    }
}
