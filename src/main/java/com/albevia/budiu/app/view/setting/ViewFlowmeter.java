/*
 * Shows a device's page in a WebView. viewHandle receives the chosen baby's MAC, looks up its gsm
 * in the current user's baby list and sets up the WebView. onCome then builds a signed URL from
 * gsm and the current time and loads it behind a progress dialog that closes when the page
 * finishes. The back key steps through web history before leaving, and the left bar button returns
 * to the main view. viewHandle must set babygsm before onCome builds the URL, or the URL carries
 * the text null for gsm.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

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

public class ViewFlowmeter extends LVCBase implements View.OnClickListener,CallBackClickHandler{
	public static final String TAG = ViewFlowmeter.class.getSimpleName();
	private WebView flowmeterWeb;
    private DialogUtils mDialog=DialogUtils.getInstance(); 
    public static String HTTP_MSG = "http://api.vendor.example/msg/";
	private String click_mac;
	private String babygsm;
	private int mID;
	public ViewFlowmeter(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white); 
	}

	/**
	 * Scans the whole list, so if several entries share the MAC the last one wins; if none match,
	 * babygsm keeps its earlier value. The current user must be stored and click_mac must be
	 * non-null.
	 */
	private void initBabyInfo(){
		 final UserInfo userinfo = (UserInfo)Constants
	        .getObject("obj_cur_user_info");
	     for(int i = 0 ; i < userinfo.babylist.length;i++){
	    	 if (click_mac.equals(userinfo.babylist[i].mac)){
	    		 mID = i ;
	    		 babygsm =userinfo.babylist[i].gsm;
	    	 }
	     }
	     
	}
	/**
	 * Uses whole seconds, so 1234567 ms becomes 1234. The same time_sys goes into both Params and
	 * the URL, and _sign is JniInterface's output for the sorted parameter string, so the signed
	 * values and the sent values must stay identical.
	 */
	public String flowmeterHttp()
	{
		  long time_sys = System.currentTimeMillis() / 1000;
		  Params param = new Params();
		  param.put("gsm", babygsm);
		  param.put("_time", String
	                .valueOf(time_sys));
		
          Map<String, String> map = new TreeMap<String, String>();
          map.put("gsm",babygsm);
          map.put("_time", String
  	                .valueOf(time_sys));
		  String url_flow= HTTP_MSG + "device_gsm.php?"
				  + "gsm=" + babygsm 
				  + "&_time=" + String
		                .valueOf(time_sys)
		                + "&_sign="
		                + JniInterface.getEncData(param
		                        .getParamSortString());
		  return url_flow;
	}
	public void init() {
		super.init();   
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		flowmeterWeb = (WebView) findViewById(R.id.web_flowmeter);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back moves through web history while there is any; only when that history is empty does
		// the key reach the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK  && flowmeterWeb.canGoBack()) {
			flowmeterWeb.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	public void viewHandle(Request data) {
		if(data != null) {
            switch(data.getIntExtra("view_action_type",-1)) {
            // Only action type 2 is handled; other types leave the WebView as it is.
            case 2:
            	Log.i(TAG,"viewHandle VIEW_ACTION_MSG_PHONENUM");
        		final Bundle bind = data.getBundleExtra("view_action_result"); 
        		if(bind !=null ){
        			click_mac  = bind.getString("user_baby_mac");
        		}
                // With no bundle or no MAC, the lookup and the WebView setup are both skipped.
                if(click_mac !=null)
                {
                	initBabyInfo();
                	 WebSettings webSettings = flowmeterWeb.getSettings();
                     webSettings.setJavaScriptEnabled(true);
                     flowmeterWeb.setWebViewClient(new WebViewClient(){
                     	@Override  
                     	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                     		// Loads every link inside this WebView and returns true to mark the
                     		// navigation as handled here.
                     		view.loadUrl(url);

                     		return true;
                     	}
                     	public void onPageFinished(WebView view, String url) {
  	                    	  super.onPageFinished(view, url);
  	                    	  // Closes the progress dialog opened in onCome.
  	                    	  mDialog.DisMissPDnow();
  	                      }
                     	public void onPageStarted(WebView view, String url,
	                    		  Bitmap favicon) {
	                    	  super.onPageStarted(view, url, favicon);
	                    	  
	                      }
                     });
                     flowmeterWeb.setWebChromeClient(new WebChromeClient(){
       	              });
                }
            	
            	break;
            }
		}     	 
	}

	public void onCome() {
		changeSkin();
		mDialog.showPDnow("正在更新数据请稍候...");
		flowmeterWeb.loadUrl(flowmeterHttp());
	}

	public void onLeave() {
		// Cleared so that a later visit without a MAC skips the lookup instead of reusing this
		// one.
		click_mac=null;
	}

	public void netHandle(Request data) {
		
	}

	public void onSkinChange() {
		changeSkin();
		
	}
	public void changeSkin() {
		Bar.showLeftView(this,Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this,R.string.search_flowmeter);
	}	
	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null,
     			null, view, -1, this);
		
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		
		if(view != null) {
    		Request rqt = new Request();
			switch(view.getId()) {
			case R.id.bar_rl_left:
				Log.i(TAG,"onClickMonkey back_button");
				rqt.putExtra("view_action_type", 3);
                updateView(R.id.activity_main, rqt);
				break;
	        }
		}
	}
}
