/*
 * Shows a web page in a WebView under a title bar with a back button, and lets web history come
 * before leaving the screen. init turns JavaScript on, loads the page and keeps link navigation
 * inside the same WebView. The hardware back key and the left bar button both step back through
 * the WebView history first. They leave only when there is no history, by sending view_action_type
 * 3 to activity_main as the other setting views do.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

public class View_VoiceUse extends LVCBase implements OnClickListener ,CallBackClickHandler{
	
	private WebView usedWeb;
	
	public View_VoiceUse(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_white);
	}
	
	@Override
	public void init() {
		super.init();
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(180,ViewGroup.LayoutParams.MATCH_PARENT); 
		((RelativeLayout)findViewById(R.id.bar_rl_left)).setLayoutParams(layoutParams2);
				
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		
		usedWeb = (WebView)findViewById(R.id.web_budiu_use);
		
		WebSettings websetting = usedWeb.getSettings();
		// JavaScript is enabled before the first load, so the initial page already runs with it.
		websetting.setJavaScriptEnabled(true);
		usedWeb.loadUrl("https://api.guide-host.example/user/guide");
		
		usedWeb.setWebViewClient(new WebViewClient() {
		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each clicked URL here and returning true keeps navigation inside usedWeb
				// instead of passing it to another app.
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
		
		usedWeb.setWebChromeClient(new WebChromeClient() {});
		
	}
	
	@Override
	public void onCome() {
		super.onCome();

		changeSkin();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With web history, Back goes one page back and the true return consumes the key; with no
		// history the key falls through to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && usedWeb.canGoBack()) {
			usedWeb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void viewHandle(Request data) {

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
		Bar.showTitleView(this, R.string.usered);
	}

	@Override
	public void onClick(View v) {
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View v,
			int position) {
		if (v != null) {
			Request rqt = new Request();
			switch (v.getId()) {
			case R.id.bar_rl_left:
				// Works like onKeyDown: with history the screen stays and goes back one page;
				// without history it leaves through the type-3 request.
				if (usedWeb.canGoBack()) {
					usedWeb.goBack();
				} else {
					rqt.putExtra("view_action_type", 3);
					this.updateView(R.id.activity_main, rqt);
					break;
				}
			default:
				break;
			}
		}
	}
}
