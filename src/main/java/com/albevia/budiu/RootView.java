/*
 * Hosts one sub view, whose id comes from the request's "view_id_key". onAttach looks the sub view
 * up through UIControler. onUserActive adds it and calls onCome, and onUserLeave calls onLeave and
 * removes it. onDetach clears the reference. The page registers as a UI observable only while
 * active, and every instance reports the same identity.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.framework.animator.DefaultPageAnimator;
import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.ViewInterface;
import com.albevia.budiu.framework.view.AppFrameLayoutView;
import com.albevia.budiubutton.R;

public class RootView extends AppFrameLayoutView {
	public final static String TAG = RootView.class.getSimpleName();

	private int sub_view_id;
	private ViewInterface sub_view;
	private boolean isEndNode = false;

	public RootView(Context content) {
		super(content);
	}

	@Override
	public int getIdentity() {
		return R.id.p_view_root;
	}

	@Override
	public boolean isEndNode() {
		return this.isEndNode;
	}

	public void setEndNode(boolean endnode) {
		this.isEndNode = endnode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		setSlideable(false);
		this.isEndNode = false;
		Request request = getRequest();
		if (request != null) {
			sub_view_id = request.getIntExtra("view_id_key", -1);
			if (sub_view_id != -1) {
				// Existing children are cleared only when the request names a sub view.
				removeAllViews();
				sub_view = UIControler.getInstance().getViewByID(sub_view_id);
			}
		}
	}

	@Override
	public void onUserActive() {
		ComponentControler.getInstance().addUIObservable(getIdentity(), this);

		if (sub_view != null) {
			// A view may have only one parent, so the sub view is taken from any earlier container
			// first; addView throws if the child already has a parent.
			if(((View)sub_view).getParent()!=null){
				((ViewGroup)((View)sub_view).getParent()).removeView((View)sub_view);
			}
			addView((View) sub_view);
			sub_view.onCome();
		}
	}

	@Override
	public void onUserLeave() {
		ComponentControler.getInstance().delUIObservable(getIdentity());

		if (sub_view != null) {
			sub_view.onLeave();
			removeView((View) sub_view);
		}
	}

	@Override
	public void viewHandle(Request data) {
	}

	@Override
	public void netHandle(Request data) {

	}

	@Override
	public void onDetach() {
		super.onDetach();

		sub_view = null;
		sub_view_id = -1;
	}

	@Override
	public PageAnimator onCreatePageAnimator() {
		return DefaultPageAnimator.INSTANCE;
	}

	@Override
	public Bundle saveState(Bundle view) {
		return view;
	}

	@Override
	public void restoreState(Bundle view) {
	}
}
