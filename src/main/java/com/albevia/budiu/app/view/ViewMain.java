/*
 * Hosts the app's main screen: three pages (safe, health, setting) shown one at a time in a pager
 * that cannot be swiped, a bottom bar whose tabs pick the page, a drop-down baby list over a
 * dimmed overlay, and a permission overlay. Requests reach viewHandle by action type: 6 switches
 * page, 15 toggles the baby list, 16 hides it, and 2 carries a bundle whose type 17 or 18 shows or
 * hides the permission view. Page choice lives in mCurViewId and list state in isBabyListShow.
 * init must run first, because switchPager and the list code use views it looks up.
 */
package com.albevia.budiu.app.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.albevia.budiu.RootView;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.safe.ViewSafe;
import com.albevia.budiu.framework.animator.MyAnimations;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.ui.ViewInterface;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.view.AppFrameLayoutView;
import com.albevia.budiu.framework.widget.VerticalListViewAdapter;
import com.albevia.budiubutton.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lifecycle calls are forwarded to whichever page is current, and while this view is shown it is
 * its RootView parent's back-press handler.
 */
public class ViewMain extends LVCBase implements View.OnClickListener,CallBackClickHandler,AppFrameLayoutView.ViewBackPressed {
  public static final String         TAG         = ViewMain.class.getSimpleName();

  /**
   * initBtn sets all three to their default images and switchPager then marks only the chosen one
   * as selected.
   */
  private ImageView                  btn_health, btn_safe, btn_setting;
  
  /**
   * mContentView holds the pager; mAuthorityViewRoot holds the permission view when it is shown.
   */
  private FrameLayout                mContentView,mAuthorityViewRoot;
  // Bottom bar's parent layout.
  private LinearLayout               mLL_Bottombar;
  private ViewPager                  mViewPager;
  /**
   * Holds the three page views in the order safe, health, setting, so pager positions 0, 1 and 2
   * match the cases in switchPager.
   */
  private MainViewAdapter mViewAdapter;
  private DialogUtils                mDialog     = DialogUtils.getInstance();

  /**
   * Holds a page view ID, not a pager position; -1 means no page has been chosen yet, which onCome
   * treats as first arrival.
   */
  private int                        mCurViewId  = -1;
  
  private LinearLayout                mBabyListContainer;

  private RelativeLayout             mrl_main_guide;
  
  /**
   * showPermissionView casts this to View, so the object returned for the permission ID must also
   * be a View.
   */
  private ViewInterface              mViewPermission;
  /**
   * The flag of whether the baby list is shown.
   */
  private boolean                    isBabyListShow;
  /**
   * Set while the permission view is up so repeated type 17 messages do not add it and call onCome
   * again.
   */
  private boolean mShowPermissionView;
  public ViewMain(Context context) {
    super(context);
    setOrientation(LinearLayout.VERTICAL);
    setBackgroundResource(R.color.color_white);
    mShowPermissionView=false;
  }

  /**
   * Reset the btn css.
   */
  private void initBtn() {
    btn_safe.setImageResource(R.drawable.btn_safe_default);
    btn_health.setImageResource(R.drawable.btn_health_default);
    btn_setting.setImageResource(R.drawable.btn_my_default);
  }

  /**
   * Switch pager.
   */
  public void switchPager(int view_id) {
    // A tap on the tab already shown, or an unknown ID, does nothing, so pages never get onLeave
    // or onCome twice in a row. The old page is told it is leaving before mCurViewId changes.
    if (mCurViewId != view_id
        && (view_id == R.id.view_safe
            || view_id == R.id.view_health || view_id == R.id.view_setting)) {
      ViewInterface view = UIControler.getInstance().getViewByID(mCurViewId);
      // On the first switch mCurViewId is -1; if no page is found for it, this check skips
      // onLeave.
      if (view != null) {
        view.onLeave();
      }
      mCurViewId = view_id;
      view = UIControler.getInstance().getViewByID(mCurViewId);
      if (view != null) {
        view.onCome();
      }
      
      // All icons go back to default first so only the new tab ends up highlighted.
      initBtn();

      switch (view_id) {
      case R.id.view_safe:
    	  
        btn_safe.setImageResource(R.drawable.btn_safe_selected);
        // Passing false jumps straight to the page without a smooth-scroll animation.
        mViewPager.setCurrentItem(0, false);
        break;
      case R.id.view_health:

        btn_health.setImageResource(R.drawable.btn_health_selected);
        mViewPager.setCurrentItem(1, false);
        break;
      case R.id.view_setting:

        btn_setting.setImageResource(R.drawable.btn_my_selected);
        mViewPager.setCurrentItem(2, false);
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void init() {
    super.init();

    isBabyListShow = false;

    mAuthorityViewRoot=(FrameLayout)findViewById(R.id.fl_root_content);
    mContentView = (FrameLayout) findViewById(R.id.fl_content);
    mrl_main_guide=(RelativeLayout)findViewById(R.id.rl_main_guide);
    mLL_Bottombar = (LinearLayout) findViewById(R.id.bottombar_ll);
    mBabyListContainer = (LinearLayout) findViewById(R.id.ll_baby_list);

    findViewById(R.id.ll_safe_ah).setOnClickListener(this);
    findViewById(R.id.ll_health_ah).setOnClickListener(this);
    findViewById(R.id.ll_setting_ah).setOnClickListener(this);

    btn_safe = (ImageView) findViewById(R.id.iv_safe_ah);
    btn_health = (ImageView) findViewById(R.id.iv_health_ah);
    btn_setting = (ImageView) findViewById(R.id.iv_setting_ah);
    initBtn();

    // Swiping is blocked twice: this listener consumes every touch, and the subclass never
    // intercepts. Pages change only through setCurrentItem in switchPager.
    mViewPager = new DisableScrollViewPager(getContext());
    mViewPager.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {

        return true;
      }
    });
    
    // The list order below fixes pager positions; each lookup is cast to View, so the controller
    // must hand back View instances.
    View viewSafe = (View) UIControler.getInstance().getViewByID(
        R.id.view_safe);
    View viewHealth = (View) UIControler.getInstance().getViewByID(
        R.id.view_health);
    View viewSetting = (View) UIControler.getInstance().getViewByID(
        R.id.view_setting);
    List<View> views = new ArrayList<View>();
    views.add(viewSafe);
    views.add(viewHealth);
    views.add(viewSetting);
      mViewAdapter=new MainViewAdapter(views);
    mViewPager.setAdapter(mViewAdapter);
    mContentView.addView(mViewPager);
    
    mViewPermission= UIControler.getInstance().getViewByID(
            R.id.view_registe_permission);
    
    changeSkin();
  }
  

  @Override
  public void onCome() {
    
    // Registered again on every arrival, and only when the direct parent is a RootView.
    if(getParent()!=null && getParent() instanceof RootView){//Set self as the event listener of onBackPressed
    	((RootView)getParent()).setViewBackPressed(this);
    }
    // On first arrival the safe page is chosen, which also calls its onCome inside switchPager.
    // Later arrivals only forward onCome to the remembered page and keep the pager where it was.
    if(mCurViewId==-1){//初始化
    	switchPager(R.id.view_safe);
    }else{
    	ViewInterface view = UIControler.getInstance().getViewByID(mCurViewId);
    	if(view!=null){
    		view.onCome();
    	}
    }
	}

  @Override
  public void onLeave() {
    // mCurViewId is left unchanged, so the next onCome resumes the same page.
    ViewInterface view = UIControler.getInstance().getViewByID(mCurViewId);
    if(view!=null){
    	view.onLeave();
    }
  }
  
   /**
    * Sums each row's height, measured with measure(0, 0), which is an unspecified size, and adds
    * dividers between rows. Example: 3 rows of 100 px with 2 px dividers give 2*2+300 = 304. The
    * result is written to the layout params only when an activity is current, the safe page is a
    * ViewSafe and "bottombarheight" is nonzero; otherwise the height is left as it was.
    */
   private void setListViewHeightBasedOnChildren(ListView listView) {
       ListAdapter listAdapter = listView.getAdapter();
       if(null == listAdapter) 
       {
           return; 
       }
       
       int total = 0;
       for(int i = 0, len = listAdapter.getCount(); i < len; i++) 
       {    
           View listItem = listAdapter.getView(i, null, listView);
           // 估算列表项的宽高
           listItem.measure(0, 0);    
           total += listItem.getMeasuredHeight();
       }
       
      if(AppContext.getInstance().getCurAct()!=null){
    	 
       View viewSafe = (View) UIControler.getInstance().getViewByID(
               R.id.view_safe);
       if(viewSafe instanceof ViewSafe){
       RelativeLayout mTopBar=(RelativeLayout)((ViewSafe)viewSafe).findViewById(R.id.bar);
       
       
	   Window window = AppContext.getInstance().getCurAct().getWindow();
	   WindowManager manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
       
	   // Example: display 1920, content top 75, bottom bar 144 and top bar 150 leave
	   // 1920-75-144-150 = 1551 px, so a 304 px list keeps 304 and a 2000 px list is cut to 1551.
	   if(Constants.getInt("bottombarheight")!=0){
		   // Cap the list height to the space left between the top bar and the bottom bar.
		   if(listView.getDividerHeight() * (listAdapter.getCount() - 1)+total > manager.getDefaultDisplay().getHeight()-window.findViewById(Window.ID_ANDROID_CONTENT).getTop()-Constants.getInt("bottombarheight")-mTopBar.getHeight()){
			   ViewGroup.LayoutParams params = listView.getLayoutParams();  
	           params.height = manager.getDefaultDisplay().getHeight()-window.findViewById(Window.ID_ANDROID_CONTENT).getTop()-Constants.getInt("bottombarheight")-mTopBar.getHeight();
	           listView.setLayoutParams(params);
		   }else{
	       ViewGroup.LayoutParams params = listView.getLayoutParams();  
	       params.height = listView.getDividerHeight() * (listAdapter.getCount() - 1)+total;
	        listView.setLayoutParams(params);
	        
	    }
	}
   }
  }
  }
   
   /**
    * Get the baby list items' listener.
    */
   private AdapterView.OnItemClickListener getBabyListListener(){
	   
	   // The last adapter position opens the add-baby flow on the safe page; any other row
	   // switches to that baby on the safe page.
	   return  new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A negative position or a missing parent or adapter is ignored, and then the list
			// stays open.
			if(position<0||parent==null||parent.getAdapter()==null){
				return;
			}
			
			// The hide request goes out before the checks below, so tapping the current baby or
			// one without a mac still closes the list.
			sendHideBabyListMsg();
			
			View viewSafe = (View) UIControler.getInstance().getViewByID(
			        R.id.view_safe );
			VerticalListViewAdapter adapter=(VerticalListViewAdapter) parent.getAdapter();
			if(position+1==adapter.getCount()){
				if(viewSafe instanceof ViewSafe)
				((ViewSafe)viewSafe).addBaby();
			}else{
				BabyInfo baby=(BabyInfo) adapter.getItem(position);
				BabyInfo old=(BabyInfo)Constants.getObject("obj_cur_baby_info");
				// A baby whose mac matches the current baby's mac is not switched to again; when
				// no current baby is stored, any baby with a mac is accepted.
				if(baby == null || TextUtils.isEmpty(baby.mac) || 
		    			(old != null && baby.mac.equals(old.mac))){
					return;
				}
				//切换baby
				if(viewSafe instanceof ViewSafe)
				((ViewSafe)viewSafe).changeCurBaby(baby);
			}
		}
	}; 
   }

   /**
    * Hide the baby list.
    */
    private void hidePopupWindow(ViewGroup view) {
    	
    	// Rotates the title arrow from 180 to 360 degrees, undoing the 0 to 180 turn made when the
    	// list opened.
    	View viewSafe = (View) UIControler.getInstance().getViewByID(
		        R.id.view_safe );
    	
    	if(viewSafe instanceof ViewSafe && viewSafe.findViewById(R.id.bar_iv_title) != null){
      		
      		viewSafe.findViewById(R.id.bar_iv_title).startAnimation(MyAnimations.getRotateAnimation(180f, 360f, 300));
      	}
          // Dropping the listener stops further touches on the overlay from sending more hide
          // messages.
          mrl_main_guide.setOnTouchListener(null);
          view.setVisibility(View.INVISIBLE);
          
          Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.top_out);
          view.setAnimation(anim);
          // The overlay is removed after 500 ms, which matches the fade in case 16: 200 ms offset
          // plus 300 ms duration.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
              @Override
              public void run() {
                  mrl_main_guide.setVisibility(View.GONE);
              }
          }, 500);
      }
    
    /**
     * Show baby list.
     */
    private void showPopupWindow(ViewGroup view){
    	UserInfo user=(UserInfo)Constants.getObject("obj_cur_user_info");
    	BabyInfo curBaby=(BabyInfo) Constants.getObject("obj_cur_baby_info");
    	ArrayList<String> fragmentsKeyList=new ArrayList<String>();
    	
    	// With no user or no babies only a toast is shown, the overlay and bottom bar are restored
    	// and the container is left as it was.
    	if(user==null || user.babylist==null || user.babylist.length<=0 ||
    			view==null){
    		mDialog.showToast(R.string.msg_baby_no);
    		isBabyListShow = false;
    		mrl_main_guide.clearAnimation();
    		mrl_main_guide.setVisibility(View.GONE);
    		mLL_Bottombar.clearAnimation();
    		mLL_Bottombar.setVisibility(View.VISIBLE);
    		return;
    	}
    	View viewSafe = (View) UIControler.getInstance().getViewByID(
		        R.id.view_safe );
    	// Turns the title arrow to 180 degrees over 300 ms to show the list is open.
    	if(viewSafe instanceof ViewSafe && viewSafe.findViewById(R.id.bar_iv_title) != null){
    		viewSafe.findViewById(R.id.bar_iv_title).startAnimation(MyAnimations.getRotateAnimation(0f, 180f, 300));
    	}
    	
    	LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	// A new list view is inflated on each show, and removeAllViews below drops any list left
    	// from the last time.
    	View babylist =layoutInflater.inflate(R.layout.popup_babylist, null);
    	ListView pWindowListView = (ListView) babylist.findViewById(R.id.id_horizontalListView);
    	
    	pWindowListView.setOnItemClickListener(getBabyListListener());
    	// Touches that reach the list's root and are not taken by a row close the list.
    	babylist.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sendHideBabyListMsg();
				return true;
			}
		});
    	// The adapter gets a fresh ArrayList built from the user's baby array.
    	VerticalListViewAdapter adapter=new VerticalListViewAdapter(getContext(), new ArrayList<BabyInfo>(Arrays.asList(user.babylist)));
    	pWindowListView.setAdapter(adapter);

    	// Must follow setAdapter, because the height is measured from the adapter's rows.
    	setListViewHeightBasedOnChildren(pWindowListView);
    	
    	view.removeAllViews();
    	if(babylist.getParent()!=null){
    		((ViewGroup)babylist.getParent()).removeView(babylist);
    	}
    	
    	view.addView(babylist);
        // Any touch on the dimmed overlay closes the list; hidePopupWindow removes this listener
        // again.
        mrl_main_guide.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sendHideBabyListMsg();
				return true;
			}
		});
        view.setVisibility(View.VISIBLE);
        showAnim(view);
   }
    
    /**
     * Addressed to view_main with action type 16, the code viewHandle treats as hide. Row taps,
     * overlay touches, back presses and a repeated type 15 all close the list through this one
     * path.
     */
    private void sendHideBabyListMsg(){
    	Request rst = new Request();
		// 16: hide the baby list
		rst.putExtra("view_action_type", 16);
		updateView(R.id.view_main, rst);
    	
    }
    
    /**
     * Show baby list animation.
     */
    private void showAnim(View view) {
        // Slides the list from one full height above its spot down into place: 200 ms after a 200
        // ms delay, with an overshoot of tension 1.2, run once.
        TranslateAnimation tran_anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        tran_anim.setDuration(200);
        tran_anim.setRepeatMode(TranslateAnimation.RESTART);
        tran_anim.setRepeatCount(0);
        tran_anim.setStartOffset(200);
        tran_anim.setInterpolator(new OvershootInterpolator(1.2f));
        view.setVisibility(View.VISIBLE);
        view.setAnimation(tran_anim);
    }

 
  @Override
  public void viewHandle(final Request data) {
    if (data != null) {
      switch (data.getIntExtra("view_action_type", -1)) {
      case 2: // message data
        Log.i(TAG, "viewHandle VIEW_ACTION_MSG_DATA");

        // For type 2 the real command is the "view_action_type" inside this bundle; only 17 and 18
        // are acted on.
        final Bundle mac_data = data.getBundleExtra("view_action_result");

        int type = mac_data.getInt("view_action_type");

        if (type == 17) { // block everything behind the permission view
          UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
            	
            	if(!mShowPermissionView){
            		showPermissionView();
            	}
            }
          });
        }else if(type == 18){ // release the block
        	
        	UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                	
                	hidePermissionView();
                }
              });
        }

        break;
      case 6: // switch pager
        // A missing extra gives -1, which switchPager ignores.
        final int page_id = data.getIntExtra("view_action_result", -1);
        UIHandler.getInstance().post(new Runnable() {
          @Override
          public void run() {
            
              switchPager(page_id);
          }
        });
        break;

      case 15: // show the baby list
    	  
    	  // Type 15 toggles, so a second request while the list is open closes it.
    	  if(isBabyListShow){//If it's shown,the we should hide it normally by this msg.
    		  
    		  sendHideBabyListMsg();
    	  }else{
        	  // The flag is set before posting, so another 15 that arrives before the post runs is
        	  // treated as a hide.
        	  isBabyListShow = true;
              UIHandler.getInstance().post(new Runnable() {
                  @Override
                  public void run() {
                    
                    // 0x80000000 is black at alpha 0x80, about half transparent, and it fades in
                    // over 300 ms.
                    mrl_main_guide.setBackgroundColor(0x80000000);
                    mrl_main_guide.setVisibility(View.VISIBLE);
                    AlphaAnimation alph_anim = new AlphaAnimation(0.5f, 1.0f);
                    alph_anim.setDuration(300);
                    alph_anim.setRepeatCount(0);
                    mrl_main_guide.setAnimation(alph_anim);
                    
                      mLL_Bottombar.setVisibility(View.GONE);
                      // The bottom bar is hidden and slides down by 48 dp converted to pixels over
                      // 300 ms.
                      Animation animation = new TranslateAnimation(0.0f,
                              0.0f, 0.0f, ImageUtils.dip2px(getContext(), 48.0f));
                      animation.setDuration(300);
                      mLL_Bottombar.startAnimation(animation);
                     
                      showPopupWindow(mBabyListContainer);
                  }
              });
    	  }

        break;

      case 16: // hide the baby list
    	  
        // The flag is cleared at once, so a 15 that follows reopens the list rather than sending
        // another hide.
        isBabyListShow = false;
        UIHandler.getInstance().post(new Runnable() {
          @Override
          public void run() {
        	mLL_Bottombar.setVisibility(View.VISIBLE);
            AlphaAnimation alph_anim = new AlphaAnimation(1.0f, 0.0f);
            alph_anim.setDuration(300);
            alph_anim.setRepeatCount(0);
            alph_anim.setStartOffset(200);
            mrl_main_guide.setAnimation(alph_anim);
            
              // The bar slides up from "toscreenheught" plus 48 dp in pixels to its resting place
              // over 300 ms.
              Animation animation = new TranslateAnimation(0.0f, 0.0f,
                      Constants.getInt("toscreenheught")+ImageUtils.dip2px(getContext(), 48.0f), 0.0f);
              animation.setDuration(300);
              mLL_Bottombar.startAnimation(animation);
              hidePopupWindow(mBabyListContainer);
          }
                });
     break;
      }
    }
  }

  @Override
  public void netHandle(Request data) {
    if (data != null && data.getIntExtra("what_from", -1) != getIdentity()) {

    }
  }

  @Override
  public void onSkinChange() {
    changeSkin();
  }

  public void changeSkin() {
	  
  }

  @Override
  public void onClick(View view) {
    // Taps are handed to MonkeyClick with this as the callback; tab switching happens in
    // onClickMonkey.
    MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
  }

  @Override
  public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view,
      int position) {
    if (view != null) {
      int view_id = -1;
      // Maps each tab's container to its page ID; any other view leaves -1 and nothing changes.
      switch (view.getId()) {

      case R.id.ll_safe_ah:
        
          view_id = R.id.view_safe;
        break;

      case R.id.ll_health_ah:
    	  view_id = R.id.view_health;
        break;

      case R.id.ll_setting_ah:
        view_id = R.id.view_setting;
        break;
      default:
        break;
      }
      if (view_id != -1) {
        switchPager(view_id);
      }
    }
  }
  
  /**
   * The root is emptied before adding so repeated shows never stack copies of the permission view.
   */
  public void showPermissionView() {     
	  
	  mShowPermissionView=true;
          mAuthorityViewRoot.removeAllViews();
          
          mAuthorityViewRoot.addView((View)mViewPermission);
	      mAuthorityViewRoot.setVisibility(View.VISIBLE);
	       
	      mViewPermission.onCome();
  }

  /**
   * The view stays inside the root while hidden; the next show removes it and adds it again.
   */
  public void hidePermissionView() {
	  mShowPermissionView=false;
	  mViewPermission.onLeave();
	  mAuthorityViewRoot.setVisibility(View.GONE);
  }
  

/**
 * Serves a fixed list of views. Each item's key is the view itself, so isViewFromObject is an
 * identity check, and instantiateItem adds the view at child index 0.
 */
class MainViewAdapter extends PagerAdapter{

	private  List<View>mViews;
	
	public MainViewAdapter(List<View> views){
		mViews=views;
	}
	@Override
	public int getCount() {
		return mViews.size();
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		
		return arg0==arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		container.addView(mViews.get(position), 0);
		return mViews.get(position);
	}
}

/**
 * Consumes back only while the baby list is open, closing it through the hide message; otherwise
 * returns false.
 */
@Override
public boolean onViewBackPressed() {
	boolean result=false;
	if(isBabyListShow){
		sendHideBabyListMsg();
		result=true;
	}
	return result;
}

/**
 * A ViewPager that never intercepts touch events.
 */
  class DisableScrollViewPager extends ViewPager{

	public DisableScrollViewPager(Context context) {
		super(context);
	}
	public DisableScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Never taking touches from children lets page content get its events while the pager itself
	 * cannot be dragged.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		return false; 
	}
  }
}
