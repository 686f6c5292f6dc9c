/*
 * A container page that shows one sub-view, chosen by the view_id_key extra of its Request. On
 * attach the sub-view is fetched from UIControler. When the user becomes active it is added to
 * this layout and told onCome; when the user leaves it is told onLeave and removed. The page is
 * registered with ComponentControler only between those two events. onDetach drops the sub-view,
 * so each attach starts fresh.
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

public class LoginView extends AppFrameLayoutView{
	
	public static final String TAG = LoginView.class.getSimpleName();
	/**
	 * Reset to false on every attach; setEndNode can change it afterwards.
	 */
	private boolean isEndNode = false;
	private ViewInterface sub_view;
	private int sub_view_id;
	public LoginView(Context content) {
		super(content);
	}

	public int getIdentity() {
		return R.id.p_view_login;
	}

	@Override
	public boolean isEndNode() {
		return isEndNode;
	}
	
	public void setEndNode(boolean end) {
		isEndNode = end;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setSlideable(false);
		isEndNode = false;
		Request request = getRequest();
		if (request != null) {
			// With no view_id_key the id is -1 and no sub-view is looked up. sub_view then stays
			// null after a prior onDetach.
			sub_view_id = request.getIntExtra("view_id_key", -1);
			if (sub_view_id != -1) {
				removeAllViews();
				sub_view = UIControler.getInstance().getViewByID(sub_view_id);
			}
		}
	}
	
	@Override
	public void onUserActive() {
		ComponentControler.getInstance().addUIObservable(getIdentity(), this);
		if (sub_view != null) {
			// A view can have only one parent, so it is detached from any earlier container first;
			// addView would otherwise throw IllegalStateException.
			if (((View)sub_view).getParent() != null) {
				((ViewGroup)((View)sub_view).getParent()).removeView((View)sub_view);
			}
			addView((View)sub_view);
			sub_view.onCome();
		}
	}
	
	@Override
	public void onUserLeave() {
		ComponentControler.getInstance().delUIObservable(getIdentity());
		if (sub_view != null) {
			sub_view.onLeave();
			removeView((View)sub_view);
		}
	}

	@Override
	public void viewHandle(Request data) {

	}
	@Override
	public void netHandle(Request data){
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		sub_view = null;
		sub_view_id = -1;
	}
	
	@Override
	public PageAnimator onCreatePageAnimator() {
		// For example, view_login returns null, while any other sub-view id returns
		// DefaultPageAnimator.INSTANCE.
		return sub_view_id == R.id.view_login ? null : DefaultPageAnimator.INSTANCE;
	}
	
	@Override
	public Bundle saveState(Bundle outState) {
		// No state is saved; the bundle is returned unchanged.
		return outState;
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		
	}

}
