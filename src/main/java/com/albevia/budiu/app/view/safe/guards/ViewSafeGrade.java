/*
 * Shows a safety grade screen: init looks up nine image views and two tappable containers, onCome
 * and onSkinChange load fixed drawables into the images, and onLeave clears them again. Taps on
 * the two containers are passed to MonkeyClick along with this object as the handler, and
 * onClickMonkey branches on the view id. The help container opens a dialog whose two buttons both
 * just dismiss it. The return container sends a request through updateView, to the login or main
 * activity id depending on whether the parent is a LoginView. The image fields stay null until
 * init runs, so init must come before any skin call.
 */
package com.albevia.budiu.app.view.safe.guards;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ivcache.RecyclingImageView;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.widget.SafeGradeDialog;
import com.albevia.budiubutton.R;

public class ViewSafeGrade extends LVCBase implements View.OnClickListener,CallBackClickHandler{

	/**
	 * Sets only orientation and background; child views are not looked up until init, so the image
	 * fields cannot be used right after construction.
	 */
	public ViewSafeGrade(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}   

	public static final String TAG = ViewSafeGrade.class.getSimpleName();
	
	private DialogUtils mDialog=DialogUtils.getInstance();
	
	private RecyclingImageView img_return;
	
	private RecyclingImageView img_help_grade;
	
	private RecyclingImageView img_grade_one;
	
	private RecyclingImageView img_grade_two;
	
	private RecyclingImageView img_grade_three;
	
	private RecyclingImageView img_grade_four;
	
	private RecyclingImageView img_safe_grade_girl;
	
	private RecyclingImageView img_safe_grade_boy;
	
	private RecyclingImageView img_safe_grade_bottom;
	
	@Override
	public void init() {
		super.init();  
		// Each lookup is cast to RecyclingImageView, so the layout must give these ids that type
		// or the cast throws ClassCastException.
		img_return=(RecyclingImageView)findViewById(R.id.img_return);
		img_help_grade=(RecyclingImageView)findViewById(R.id.img_help_grade);
		img_grade_one=(RecyclingImageView)findViewById(R.id.img_grade_one);
		img_grade_two=(RecyclingImageView)findViewById(R.id.img_grade_two);
		img_grade_three=(RecyclingImageView)findViewById(R.id.img_grade_three);
		img_grade_four=(RecyclingImageView)findViewById(R.id.img_grade_four);
		img_safe_grade_girl=(RecyclingImageView)findViewById(R.id.img_safe_grade_girl);
		img_safe_grade_boy=(RecyclingImageView)findViewById(R.id.img_safe_grade_boy);
		img_safe_grade_bottom=(RecyclingImageView)findViewById(R.id.img_safe_grade_bottom);
		// Only the two containers get listeners, not the images inside them, so onClickMonkey sees
		// the container ids.
		findViewById(R.id.re_grade_return).setOnClickListener(this);
		findViewById(R.id.re_help_grade).setOnClickListener(this);
	}

	@Override
	public void onCome() {
		changeSkin();
	}

	@Override
	public void onLeave() {
		delSkin();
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

	
	/**
	 * Nothing here reads a grade value: only the first grade image gets grade_get, while grades
	 * two, three and four all get grade_unget on every call.
	 */
	public void changeSkin(){
		img_return.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.grade_return));
		img_help_grade.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.grade_help));
		img_grade_one.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.grade_get));
		img_grade_two.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.grade_unget));
		img_grade_three.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.grade_unget));
		img_grade_four.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.grade_unget));
		img_safe_grade_bottom.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.safe_grade_bottom));
		img_safe_grade_boy.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.safe_grade_boy));
		img_safe_grade_girl.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.safe_grade_girl));
	}
	
	/**
	 * Releases the drawables that changeSkin set when the view is left; onCome loads them again,
	 * so leaving and returning rebuilds all nine images.
	 */
	public void delSkin(){
		img_return.setImageDrawable(null);
		img_help_grade.setImageDrawable(null);
		img_grade_one.setImageDrawable(null);
		img_grade_two.setImageDrawable(null);
		img_grade_three.setImageDrawable(null);
		img_grade_four.setImageDrawable(null);
		img_safe_grade_bottom.setImageDrawable(null);
		img_safe_grade_boy.setImageDrawable(null);
		img_safe_grade_girl.setImageDrawable(null);
	}
	
	@Override
	public void onClick(View view) {
		// The arguments line up with onClickMonkey's parameters: click id 0, no strings or
		// adapter, the tapped view and position -1, with this as the handler.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1,this);
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		 // A null view does nothing, and an id other than the two containers matches no case.
		 if (view != null) {
			 Request rqt = new Request();
			 switch(view.getId()){
			 case R.id.re_help_grade:
				 // The dialog is built on the activity that AppContext reports as current, not on
				 // this view's context.
				 final SafeGradeDialog mSafeGradeDialog = new SafeGradeDialog(AppContext.getInstance().getCurAct());
				 mSafeGradeDialog.show();
				 mSafeGradeDialog.setPositiveButton("好的", new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 mSafeGradeDialog.dismiss();
					 }
				 });
				 mSafeGradeDialog.setNegativeButton("好的", new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 mSafeGradeDialog.dismiss();
					 }
				 });
				 break;
			 case R.id.re_grade_return: 
				 // The same extra is sent for both targets; only the view id given to updateView
				 // depends on the parent.
				 rqt.putExtra("view_action_type", 3);
				 if (getParent() != null && getParent() instanceof LoginView) {
					 updateView(R.id.activity_login, rqt);
				 }else{
					 updateView(R.id.activity_main,rqt);
				 }
				 break;
			 }
		 }
	}

}
