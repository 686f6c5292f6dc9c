/*
 * Callbacks through which the scan-and-bind controller reports outcomes to a screen.
 */
package com.albevia.budiu.app.view.login;

public interface ScanCtrListener {
	void toMoreDevice();
	void connectOutTime();
	void connectFail();
	void connectSucess();
	void ctrLED();
	void scanFail();
	void disConnect();
}
