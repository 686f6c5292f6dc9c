package com.albevia.budiu.framework.utils;

import android.webkit.WebChromeClient;

/**
 * WebChromeClient for the app's web pages; the default behaviour is kept, like the plain
 * WebChromeClient the similar screens use.
 */
public class MyWebChromeClient extends WebChromeClient {

	public MyWebChromeClient() {
		super();
	}
}
