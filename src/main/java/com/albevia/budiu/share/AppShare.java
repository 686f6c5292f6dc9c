/*
 * Puts three sharing SDKs behind one object: the WeChat IWXAPI for text, web page, image and login
 * requests; Weibo share and SSO; and the Tencent client for QQ and Qzone. initShareInstance must
 * run before the WeChat and Weibo methods because it creates mWXAPI and mWeiboShareAPI. The host
 * activity must pass new intents to resume and results to onActivityResult so SDK callbacks
 * arrive. This object handles the WeChat and Weibo responses itself, mostly by logging them.
 */
package com.albevia.budiu.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AppShare implements IWeiboHandler.Response, IWXAPIEventHandler {

	public final static String TAG = AppShare.class.getSimpleName();
	
	private IWXAPI mWXAPI = null;
	/**
	 * Compared with the installed client's supported API level to decide whether timeline sharing
	 * is allowed.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private AuthListener authListener = new AuthListener();
	/**
	 * WEIXIN_TO_FRIEND sends to a chat session; WEIXIN_TO_FRIENDS sends to the timeline.
	 */
	public static final int WEIXIN_TO_FRIEND = 0x00;
	public static final int WEIXIN_TO_FRIENDS = 0x01;
	/**
	 * Static, so every instance shares one client. loginWithQQ replaces it.
	 */
	public static Tencent mTencent;

	public static final int THUMB_SIZE = 150;

	/**
	 * Gives the type followed by the current millisecond count, or the bare count when type is
	 * null. Two calls with the same type in the same millisecond get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	
	/**
	 * Encodes as PNG, whose quality argument has no effect because the format is lossless. The
	 * bitmap is recycled only after compressing, so the returned bytes stay valid.
	 */
	private static byte[] bmpToByteArray(Bitmap bmp,final boolean needRecycle) {
	
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] imageData = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageData;
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 are logged as success, cancel and failure; any other code is ignored.
		switch (baseResp.errCode) {
		case 0:
			Log.v(TAG,"sina wb success");
			break;
		case 1:
			Log.v(TAG,"sina wb cancel");
			break;
		case 2:
			Log.v(TAG,"sina wb fail : " + baseResp.errMsg);
			break;
		}
	}

	public void initShareInstance(final Activity ctx) {
		// 通过WXAPIFactory工厂，获取IWXAPI实例
		mWXAPI = WXAPIFactory.createWXAPI(ctx, Constants.WX_APP_ID);
		// The launching activity's intent is passed in, so a WeChat callback intent that started
		// this activity reaches onReq or onResp.
		mWXAPI.handleIntent(ctx.getIntent(), this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ctx, Constants.SINAWB_APP_KEY);
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		mTencent = Tencent.createInstance(Constants.QQ_APP_ID, ctx);
	}

	@Override
	public void onReq(BaseReq req) {
		if (req != null) {
			WXMediaMessage mm = ((ShowMessageFromWX.Req) req).message;
		}
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// The flag is set to true for every WeChat response, whatever its errCode.
		AppData.getInstance().putBoolean("wx_request", true);
		switch (resp.errCode) {
		default:
			break;
		}
	}

	public void resume(final Intent intent) {
		// Must be given each new intent the activity receives, or Weibo share results never reach
		// onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// mSsoHandler is null until loginWithSinaWB runs, so only the QQ client gets results
		// before a Weibo login.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (null != mSsoHandler) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}

	public boolean sendTextToWeiXin(final int type, final String title, final String text) {
		boolean ret = false;
		// 判断当前版本是否支持朋友圈
		if (type == WEIXIN_TO_FRIENDS) {
			// Returns false without sending when the installed client is too old for timeline
			// posts. Otherwise true, since the result of sendReq is not checked.
			if (isSupportTimeline() == false) {
				return ret;
			}
		}
		ret = true;
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// Any type other than WEIXIN_TO_FRIENDS, including unknown values, goes to a chat session.
		req.scene = type == WEIXIN_TO_FRIENDS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		mWXAPI.sendReq(req);

		return ret;
	}

	public boolean sendWebpageToWeiXin(final int type, final String title, final String text, final String url,
			final Bitmap thumb) {
		boolean ret = false;
		// 判断当前版本是否支持朋友圈
		if (type == WEIXIN_TO_FRIENDS) {
			if (isSupportTimeline() == false) {
				return ret;
			}
		}
		ret = true;
		// 初始化一个WXWebpageObject对象 
		WXWebpageObject webObj = new WXWebpageObject(); 
		webObj.webpageUrl = url; 
		
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象 
		WXMediaMessage msg = new WXMediaMessage(); 
		msg.mediaObject = webObj;
		msg.title = title; 
		msg.description = text; 
		
		// The thumbnail is recycled during this call, so the caller must not draw it afterwards.
		msg.thumbData = bmpToByteArray(thumb, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = type == WEIXIN_TO_FRIENDS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		mWXAPI.sendReq(req);

		return ret;
	}

	public boolean sendImageToWeiXin(final int type, final Bitmap thumbBmp, final Bitmap bmp) {
		boolean ret = false;
		// 判断当前版本是否支持朋友圈
		if (type == WEIXIN_TO_FRIENDS) {
			if (isSupportTimeline() == false) {
				return ret;
			}
		}
		ret = true;
		// 初始化一个WXImageObject对象
		WXImageObject imgObj = new WXImageObject(bmp);

		// 用WXImageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// Both bitmaps are recycled within this call, so callers must pass bitmaps they no longer
		// need.
		bmp.recycle();

		msg.thumbData = bmpToByteArray(thumbBmp, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = type == WEIXIN_TO_FRIENDS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		mWXAPI.sendReq(req);
		return ret;
	}

	public boolean isSupportTimeline() {
		if (mWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			return true;
		} else {
			return false;
		}
	}


	public boolean loginWithWeiXin() {
		// send oauth request
		final SendAuth.Req req = new SendAuth.Req();
		// Asks for the user-info scope with a fixed state value. The login result comes back
		// through onResp.
		req.scope = "snsapi_userinfo";
		req.state = "none";
		mWXAPI.sendReq(req);
		return true;
	}

	/**
	 * 发送网页消息
	 * 
	 * @param tittle
	 * @param text
	 * @param url
	 * @param thumbBmp
	 */
	public void sendWebToSinaWB(final Activity ctx,final String tittle, final String text, final String url, final Bitmap thumbBmp) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID marks each shared web page object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.actionUrl = url;
		mediaObject.title = tittle;
		mediaObject.description = text;
		mediaObject.setThumbImage(thumbBmp);
		mediaObject.defaultText = "";
		weiboMessage.mediaObject = mediaObject;

		// 2. 初始化从第三方到微博的消息请求
		sendSinaWBMessage(ctx,weiboMessage);

	}

	/**
	 * Only logs the QQ outcome and passes nothing back to callers.
	 */
	class QBaseListener implements IUiListener {
		@Override
		public void onCancel() {
			Log.v(TAG, "onCancel");

		}
		
		@Override
		public void onError(UiError e) {
			Log.v(TAG, "onError "+e.errorMessage);
			
		}
		
		@Override
		public void onComplete(Object response) {
			Log.v(TAG, "onComplete");
			
		}
		
	}
	
	class AuthListener implements WeiboAuthListener{

		@Override
		public void onWeiboException(WeiboException e) {}

		@Override
		public void onComplete(Bundle bundle) {
			// Parses the token from the SSO result bundle and saves it with the current activity's
			// application context, where sendSinaWBMessage later reads it.
			Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
			AccessTokenKeeper.writeAccessToken(AppContext.getInstance().getCurAct().getApplicationContext(), newToken);
		}

		@Override
		public void onCancel() {
			
		}
		
	}
	/**
	 * 发送文本信息
	 * 
	 * @param text
	 * @param ctx
	 */
	public void sendTextToSinaWB(final Activity ctx,final String text) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;

		// 2. 初始化从第三方到微博的消息请求
		sendSinaWBMessage(ctx,weiboMessage);
	}

	/**
	 * 发送图片信息
	 * 
	 * @param bmp
	 * @param ctx
	 */
	public void sendImageToSinaWB(final Activity ctx,final Bitmap bmp) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bmp);
		weiboMessage.imageObject = imageObject;
		// 2. 初始化从第三方到微博的消息请求
		sendSinaWBMessage(ctx,weiboMessage);
	}
	
	public void loginWithSinaWB(final Activity ctx) {
		
		
		// The handler is kept in a field so onActivityResult can finish the SSO flow when the
		// login activity returns.
		mAuthInfo = new AuthInfo(ctx, Constants.SINAWB_APP_KEY, Constants.SINAWB_REDIRECT_URL, Constants.SINAWB_SCOPE);
		mSsoHandler = new SsoHandler(ctx, mAuthInfo);
		mSsoHandler.authorize(authListener);
	}
	
	/**
	 * 发送消息到新浪微博
	 * 
	 * @param ctx
	 * @param weiboMessage
	 */
	private void sendSinaWBMessage(final Activity ctx,final WeiboMultiMessage weiboMessage) {
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(ctx, Constants.SINAWB_APP_KEY, Constants.SINAWB_REDIRECT_URL,
				Constants.SINAWB_SCOPE);
		// An empty token is passed when none is stored. authListener is given so any token the SDK
		// returns is saved the same way as after loginWithSinaWB.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(ctx.getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(ctx, request, authInfo, token, authListener);
	}

	public void sendImageToQzone(final Activity act,final String title,final String img_url){

		if (act != null) {
			// The work is posted to the UI thread, so this can be called from any thread. Nothing
			// happens when act is null or mTencent has not been created.
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mTencent != null) {
						Bundle params = new Bundle();
						params.putInt("req_type", 1);
						params.putString("title", title);
						// The image share sends an empty summary, while sendWebToQzone passes
						// text.
						params.putString("summary", "");
						params.putString("targetUrl", "http://www.share.example");
						ArrayList<String> imageUrls = new ArrayList<String>();
						imageUrls.add(img_url);
						params.putStringArrayList("imageUrl", imageUrls);
						params.putInt("cflag", 1);
						mTencent.shareToQzone(act, params, new QBaseListener());
					}
				}
			});
		}
		
	}
	
	public void sendWebToQzone(final Activity act,final String title, final String text, final String img_url) {
		if (act != null) {
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mTencent != null) {
						final Bundle params = new Bundle();
						params.putInt("req_type", 1);
						params.putString("title", title);
						params.putString("summary", text);
						params.putString("targetUrl", "http://www.share.example");
						ArrayList<String> imageUrls = new ArrayList<String>();
						imageUrls.add(img_url);
						params.putStringArrayList("imageUrl", imageUrls);
						params.putInt("cflag", 1);
						mTencent.shareToQzone(act, params, new QBaseListener());
					}
				}
			});
		}
	}
	
	public void sendImageToQQ(final Activity act,final String title,final String img_url) {

		if (act != null) {
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mTencent != null) {
						final Bundle params = new Bundle();
						// Here img_url goes as a local image path, whereas the Qzone methods send
						// it in the imageUrl list.
						params.putString("imageLocalUrl", img_url);
						params.putString("appName", title);
						params.putInt("req_type", 5);
						params.putInt("cflag", 2);
						mTencent.shareToQQ(act, params, new QBaseListener());
					}
				}
			});
		}

	}
	
	public void loginWithQQ(final Activity act) {
		if (act != null) {
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					// Creates a client from the application context, replacing the shared static
					// one. The login screen opens only when the stored session is not valid.
					mTencent = Tencent.createInstance(Constants.QQ_APP_ID, act.getApplicationContext());
					if (!mTencent.isSessionValid()) {
						mTencent.login(act, "all", new QBaseListener());
					}
					
				}
			});
		}
	}
	
}
