/*
 * Hosts a help page in a WebView inside a screen that the framework shows with onCome and hides
 * with onLeave. On each onCome the header bar is restyled and a cache directory under the app's
 * files dir is made ready. The WebView is built and added to the web_questions container once,
 * then the page reloads behind a progress dialog that onPageFinished dismisses. Links starting
 * with tel open a confirm dialog that launches the dialer, and all other links load in the same
 * WebView. The back key and the bar's left button step back through page history first. onLeave
 * deletes the WebView databases and both cache directories.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ViewQuestions extends LVCBase implements OnClickListener,CallBackClickHandler{

	private String TAG = ViewQuestions.class.getSimpleName();
	/**
	 * Appended to getFilesDir(); onCome uses it as the database and app cache path and
	 * clearWebViewCache deletes it, so both must build the same path.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	/**
	 * Created on the first onCome, with the current activity as its context, and reused on later
	 * visits.
	 */
	private WebView web_questions;
	/**
	 * Shared dialog helper; the progress dialog that onCome shows is closed by onPageFinished.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();

	public ViewQuestions(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_white);
	}
	
	public void init(){
		super.init();
		// Both clicks go through MonkeyClick and come back in onClickMonkey.
		findViewById(R.id.screen).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
	}
	
	@Override
	public void onCome() {
		 changeSkin();
		 
		 String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		 File file = new File(cacheDirPath);
		 // The directory must be made again on each visit because onLeave deletes it.
		 if(!file.exists()){
			 file = new File(cacheDirPath);
			 file.mkdirs();
		 }
		
		//init the webview
		if(web_questions==null){
			web_questions = new WebView(AppContext.getInstance().getCurAct());
			
        	web_questions.getSettings().setDomStorageEnabled(true); //开启DOM storage
        	web_questions.getSettings().setDatabaseEnabled(true);   //开启数据库存储
        	web_questions.getSettings().setDatabasePath(cacheDirPath);
        	//保持App Cache一直打开，使得访问 Http 资源有App Cache支持离线加载
        	web_questions.getSettings().setAppCachePath(cacheDirPath);
        	web_questions.getSettings().setAppCacheEnabled(true);
        	web_questions.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	       
			WebSettings webSeting = web_questions.getSettings();
		    webSeting.setJavaScriptEnabled(true);//启用js脚本 
		    web_questions.setWebChromeClient(new MyWebChromeClient()); 
		    web_questions.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Compares the first three characters with "tel": for "tel:12345", phoneNumber
					// is "12345" (taken from index 4) and weburl is rebuilt as "tel:12345".
					if(url!=null && "tel".equals(url.substring(0, 3))){
						final String  phoneNumber = url.substring(4, url.length());
						final String weburl = "tel:"+phoneNumber;
						
						// The confirm dialog is posted through UIHandler, and returning true below
						// stops the WebView from loading the tel URL itself.
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								//拨打电话前先弹出确认提示
								mDialog.showDialogCBB(true, weburl, 
										String.format(getResources().getString(R.string.ok)), 
										String.format(getResources().getString(R.string.cancel)), 
										new OnClickListener() {
									@Override
									public void onClick(View v) {
										mDialog.DisMissDialog();
										// ACTION_DIAL opens the dialer with the number filled in
										// but does not place the call.
										Intent intent=new Intent("android.intent.action.DIAL",
												Uri.parse(weburl));
									    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									    AppContext.getInstance().getCurAct().startActivity(intent);
									}
								}, new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mDialog.DisMissDialog();
									}
								});
							}
						});
				    } else {
						Log.d(TAG, url);
				    	// Loads the link here so it opens in this WebView and not in another app.
				    	view.loadUrl(url);
				    }
					
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Runs on every finished page, including links followed later, so the dialog
					// is only closed after the first load.
					mDialog.DisMissPDnow();
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
			});
			   
			LinearLayout ll = (LinearLayout)findViewById(R.id.web_questions);
			ll.addView(web_questions);
		}
		
		// Shown before every load; the page is fetched again on each visit because onLeave clears
		// the cache.
		mDialog.showPDnow("正在更新数据请稍候...");
		web_questions.loadUrl("http://service.example/m/problem");
	}
	
	@Override
	public void onLeave() {
		clearWebViewCache();
		super.onLeave();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Back is consumed only when there is page history; otherwise the base class handles the
		// key.
		if(keyCode==KeyEvent.KEYCODE_BACK && web_questions.canGoBack()){
			web_questions.goBack();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;	 
	}
	

	@Override
	public void viewHandle(final Request data) {
		
	}

	@Override
	public void netHandle(final Request data) {
		
	}

	public void onSkinChange(){
		changeSkin();
	}
	
	public void changeSkin(){	
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.budiu_questions);	
	}
	

	@Override
	public void onClick(View view) {
		// Passes click id 0, position -1 and nulls; only the view is read in onClickMonkey.
		MonkeyClick.getInstance().onClick(0,null,null, null, view, -1,this);
	}
			
	@Override
	public void onClickMonkey(int clickid, String par1,String par2,AdapterView<?> parent, View view, int position) {		
		if(view==null)
			return;
		
		Request rqt = null;
		switch (view.getId()) {
		
		//返回上一层
		case R.id.bar_rl_left:{
			// Same history-first rule as onKeyDown; leaving the screen only happens once no
			// history remains.
			if(web_questions.canGoBack()){
				web_questions.goBack();
			}else{
				rqt = new Request();                                                                                
				rqt.putExtra("view_action_type", 3);       
				
				// Which container gets the view_action_type 3 request depends on the parent: a
				// LoginView parent sends it to activity_login, any other parent to activity_main.
				if (getParent()!=null && getParent() instanceof LoginView) {
					updateView(R.id.activity_login, rqt);
				} else {
					updateView(R.id.activity_main, rqt);
				}
			}
		}
			break;
		default:
			break;
		}

	}
	
	public void clearWebViewCache() {
		//清理Webview缓存数据库
		try {
			// Errors here are printed and ignored, so the directory deletion below still runs.
			getContext().deleteDatabase("webview.db");
			getContext().deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//WebView 缓存文件
		File appCacheDir = new File(getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
		// Second cache location, under getCacheDir() and not getFilesDir().
		File webviewCacheDir = new File(getContext().getCacheDir().getAbsolutePath() + "/webviewCache");
		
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
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {
	    if (file.exists()) {
	        if (file.isFile()) {
	            file.delete();
	        } else if (file.isDirectory()) {
	            // Children are deleted first because File.delete does not remove a directory that
	            // still has entries; the directory itself is then deleted at the end.
	            File files[] = file.listFiles();
	            for (int i = 0; i < files.length; i++) {
	                deleteFile(files[i]);
	            }
	        }
	        file.delete();
	    } 
	}
}
