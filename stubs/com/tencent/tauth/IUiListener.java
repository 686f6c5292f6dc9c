// Stand-in for the QQ SDK (com.tencent.tauth.IUiListener): receives the answer to a QQ share or sign-in.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
