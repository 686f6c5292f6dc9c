package com.albevia.budiu.framework.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.albevia.budiu.framework.io.Request;

/**
 * Base of every screen of ViewConfig. UIControler creates a screen once, gives it its identity
 * (the ViewConfig id), inflates its layout into it, calls init() and registers it for messages;
 * the page hosting it calls onCome() when it is shown and onLeave() when it is hidden.
 */
public abstract class LVCBase extends LinearLayout implements ViewInterface, UIObservableHandler {

	private int mIdentity = -1;

	private UIObservable mObservable = new UIObservable();

	public LVCBase(Context context) {
		super(context);
		mObservable.registObserver();
	}

	/**
	 * Sets the identity of this screen: its ViewConfig id. Set by UIControler before init().
	 * @param id R.id.xxx;
	 */
	public void setIdentity(int id) {
		mIdentity = id;
	}

	/**
	 * @return the identity of this screen, R.id.xxx;
	 */
	public int getIdentity() {
		return mIdentity;
	}

	/**
	 * Called once, after the layout is in place.
	 */
	public void init() {
	}

	@Override
	public void onCome() {
	}

	@Override
	public void onLeave() {
	}

	public void onSkinChange() {
	}

	@Override
	public void updateView(int target, Request data) {
		mObservable.updateData(getIdentity(), target, data);
	}

	@Override
	public void viewHandle(Request data) {
	}

	@Override
	public void netHandle(Request data) {
	}
}
