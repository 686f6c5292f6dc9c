/*
 * Screen for sending feedback. The user picks one of six category tiles, types text into a box
 * with a live remaining-characters counter, and taps the right bar button to send. Taps go through
 * MonkeyClick into onClickMonkey, which highlights the tapped tile through initTypeList and stores
 * its label in mClass. On submit it sends uid, mType, the trimmed text and mClass through NetAPI.
 * The reply arrives in netHandle, which closes the progress dialog and hands parsing to
 * feedBackThread on ThreadHandler; that worker posts toasts back to the UI thread through
 * UIHandler.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

public class ViewFeedbackEdit extends LVCBase implements View.OnClickListener,CallBackClickHandler{
	public static final String TAG = ViewFeedbackEdit.class.getSimpleName();
	private DialogUtils mDialog=DialogUtils.getInstance();
	/**
	 * Maps each category tile's layout id to its label. It is filled in init and read in
	 * onClickMonkey to tell a tile tap from other clicks. Being static, it is shared by every
	 * instance, and a repeated init only overwrites the same six keys.
	 */
	static HashMap<Object,Object> mTypemap= new HashMap<Object,Object >();
	private RelativeLayout re_xinpian,re_baojing,re_peishi,re_app,re_peidai,re_other;
	private ImageView img_xinpian,img_baojing,img_peishi,img_app,img_peidai,img_other;
	private TextView residue_count;
	private EditText edt_feedback,edt_emailorphone;
	/**
	 * Tile that is currently highlighted, null until the first tile tap; initTypeList uses it to
	 * restore the previous tile's look.
	 */
	private View     mFlagView=null;
	private int[] imgViewsIds;
	private String[] mTexts;
	/**
	 * mType is sent unchanged with every submission, while mClass starts as the last label and is
	 * replaced whenever a tile is tapped.
	 */
	private String mText,mType="0",mClass="其他";
    private ImageView[] imgViews;
    private RelativeLayout[] relativeViews;
    private int[ ] relayoutIds;
	/**
	 * Characters left out of 150, recomputed on every text change.
	 */
	private int mCount;
	private String jifen_event;
	public ViewFeedbackEdit(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white); 
	}
	
	 public void init() {
    	 super.init();
    	 ((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
    	 ((RelativeLayout) findViewById(R.id.bar_rl_right)).setOnClickListener(this);
    	 findViewById(R.id.screen).setOnClickListener(this);
    	 
    	 // Labels, icon ids, icon views and layout ids are parallel arrays indexed by tile
    	 // position, so all four must keep the same order and length.
    	 mTexts = new String[]{"芯片","报警","配饰","APP","佩戴","其他"};
    	 //定义图标id
         imgViewsIds  = new int[]
 		              {R.id.img_xinpian, R.id.img_baojing, R.id.img_peishi, R.id.img_app_feedback,R.id.img_peidai,R.id.img_other };
         // The fields named here are still null at this point; these arrays only fix the slot
         // order, and the loop below fills each slot with the view found by id.
         imgViews = new ImageView[]{img_xinpian,img_baojing,img_peishi,img_app,img_peidai,img_other};
         relativeViews = new RelativeLayout[]{re_xinpian,re_baojing,re_peishi,re_app,re_peidai,re_other};
         relayoutIds    = new int[]
 		              {R.id.re_xinpian_vfe, R.id.re_baojing_vfe, R.id.re_peishi_vfe, R.id.re_app_vfe,R.id.re_peidai_vfe,R.id.re_other_vfe };
         //设置图标监听
         for(int i = 0 ; i < imgViewsIds.length ; i++){
        	 relativeViews[i] = (RelativeLayout)this.findViewById(relayoutIds[i]);
        	 imgViews[i] = (ImageView) this.findViewById(imgViewsIds[i]);
        	 relativeViews[i].setOnClickListener(this);
        	 mTypemap.put(relayoutIds[i],mTexts[i]);
         }
    	
		residue_count  = (TextView) findViewById(R.id.tv_residue_count);
		
		/*--------输入内容--------*/
		edt_feedback = (EditText) findViewById(R.id.edt_feedback);
		edt_feedback.addTextChangedListener(new TextWatcher() {   
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        	// Counts from the whole field rather than from the change arguments, so 30 typed
	        	// characters show 120; the value becomes negative if the text is longer than 150
	        	// characters.
	        	mCount = 150 - edt_feedback.getText().length();   
		        residue_count.setText(String.format(getResources().getString(R.string.input_num), ""+mCount));
	        }   
	        public void beforeTextChanged(CharSequence s, int start, int count,   
	                int after) {  
	             
	        }   
	          
	        public void afterTextChanged(Editable s) {   
	           
	        }   
	     });  
		
		edt_emailorphone = (EditText) findViewById(R.id.edt_emailorphone);
		
		EditUtil.fixEditTextBug(edt_feedback,16);
		EditUtil.fixEditTextBug(edt_emailorphone,16);
		
	}
	/**
	 * Moves the selection highlight to the tapped tile. The first tap only marks the new tile, and
	 * later taps first restore the old tile's background and icon. Tapping the tile that is
	 * already selected changes nothing.
	 */
	public void initTypeList(View view){
		if(mFlagView==null)
		{
			view.setBackgroundResource(R.drawable.bg_color_feedback_select);
			mFlagView =view;
			// The first selection loads its icon through ImageUtils, while later switches set the
			// resources directly.
			imgViews[getViewNum(view)].setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.feedback_select));
		}else if(!view.equals(mFlagView))
		{
			mFlagView.setBackgroundResource(R.drawable.bg_color_feedback_normal);
			view.setBackgroundResource(R.drawable.bg_color_feedback_select);
			imgViews[getViewNum(mFlagView)].setImageResource(R.drawable.feedback_normal);
			imgViews[getViewNum(view)].setImageResource(R.drawable.feedback_select);
			mFlagView =view;
		}
	}
	
	// Index of the view's layout id in relayoutIds, 0 if not found
	 private int getViewNum(View view){
		 int id = 0;
		 // The loop does not stop at a match; since the six ids are distinct, the last match is
		 // the only one.
		 for(int j=0;j<relayoutIds.length;j++){
			 if(relayoutIds[j]==view.getId()){
				 id = j;
			 
			 }
			
		 }
		 return id;
	 }
	/**
	 * Each entry clears both fields, which also runs the watcher and resets the counter to 150.
	 * changeSkin puts every icon back to normal, while mFlagView and the tile backgrounds keep the
	 * earlier selection.
	 */
	public void onCome() {
		changeSkin();
		edt_feedback.setText("");
		edt_emailorphone.setText("");
	}

	public void viewHandle(Request data) {
		
	}
    /**
     * Parses a feedback reply off the UI thread. net_response_type 0 is handled as success and 1
     * as failure; any other value does nothing after parsing.
     */
    private class feedBackThread implements Runnable{
    	private Request data;
		public feedBackThread(Request data){
			this.data=data;
		}
		@Override
		public void run() {
			String result = data.getStringExtra("net_response_result");
			final JsonParser parser = new JsonParser();
			// Parsing runs before the type check, so the cast expects a JSON object body for both
			// outcomes.
			JsonObject obj = (JsonObject)parser.parse(result);
    		switch(data.getIntExtra("net_response_type",-1)) {
	            case 0:
	            	Log.i(TAG,"netHandle NET_RESPONSE_SUCCESS");
	            	if(null == obj) {
	            		Log.i(TAG,"Invalid response data!");
	            		return;
	                }
            	// Only set_feedback replies show the success toast, and the toast is posted to the
            	// UI thread.
            	if("set_feedback".equals(data.getStringExtra("net_response_api"))){
                	UIHandler.getInstance().post(new Runnable() {
						public void run() {
							jifen_event = "Feedback";
							final UserInfo userinfo = (UserInfo)Constants
					        .getObject("obj_cur_user_info");
							Toast.makeText(AppContext.getInstance().getCurAct(), R.string.qsr_back, Toast.LENGTH_LONG).show();
					    	
						}
					});
                }
	            break;
    		case 1:
    			Log.i(TAG,"netHandle NET_RESPONSE_FAILED");
            	if(null == obj) {
            		Log.i(TAG,"Invalid response data!");
            		//提示框:Invalid response data
            		UIHandler.getInstance().post(new Runnable() {
						public void run() {
				            mDialog.showToast("Invalid response data");
						}
					});
            		return;
                }
            	//提示框:obj "data"值
            	JsonElement dataEl = obj.get("data");
            	// The data field becomes the error text: a primitive gives its string value, an
            	// object or array gives its JSON text, and a missing or JSON-null field gives
            	// null, which the posted runnable skips.
            	failMsg = (dataEl == null || dataEl.isJsonNull()) ? null
            			: (dataEl.isJsonPrimitive() ? dataEl.getAsString() : dataEl.toString());
            	UIHandler.getInstance().post(new Runnable() {
					public void run() {
				        if (!TextUtils.isEmpty(failMsg)) {// 判断该数据是否有效
				        	mDialog.showToast(failMsg);
				        }
					}
				});
	            break;
	        }
		}
		
	}
	
	private String failMsg;
	/**
	 * Ignores null requests and requests tagged for another view, since what_from must equal this
	 * view's identity. It closes the progress dialog opened on submit and queues parsing on the
	 * worker thread.
	 */
	public void netHandle(Request data) {
		Log.e(TAG,"=="+data);
		if(null == data) {
			return;
        }
        int what_from = data.getIntExtra("what_from",-1);
        if(what_from == getIdentity()) {
            String api = data.getStringExtra("net_response_api");
            if("set_feedback".equals(api)){
            	mDialog.DisMissPDnow();
                ThreadHandler.getInstance().send(new feedBackThread(data));
            }
        }
		
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}
   /**
    * Hides the keyboard for both fields and clears the tile icons; changeSkin in onCome loads them
    * again.
    */
   public void onLeave() {
	 super.onLeave();
	 EditUtil.hideInputMethod(getContext(), edt_feedback);
	 EditUtil.hideInputMethod(getContext(), edt_emailorphone);
	 delSkin();
   }
	public void changeSkin() {
		for(int i = 0 ; i < imgViewsIds.length ; i++){
	       	 imgViews[i].setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.feedback_normal));
		}
		Bar.showLeftView(this,Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showRightView(this, Bar.SHOW_TEXT, R.string.commit);
		Bar.showTitleView(this,R.string.feedback);
		
	}
	public void delSkin() {
		for(int i = 0 ; i < imgViewsIds.length ; i++){
	       	 imgViews[i].setImageDrawable(null);
		}
	}
	/**
	 * Puts the drawable to the right of the text. setCompoundDrawables needs explicit bounds, so
	 * they are first set to the drawable's minimum size.
	 */
	public void setTextImag(TextView textview,int resid){
		Drawable drawable = getResources().getDrawable(resid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		textview.setCompoundDrawables(null, null, drawable, null);
	}
	/**
	 * Every click is routed through MonkeyClick, which calls back onClickMonkey, and the keyboard
	 * is hidden on any click.
	 */
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null,
     			null, view, -1, this);
		EditUtil.hideInputMethod(getContext(),edt_feedback);
		EditUtil.hideInputMethod(getContext(),edt_emailorphone);
	}
	public void onClickMonkey(int clickid, String par1,
  	     String par2, AdapterView<?> parent, View view, int position) {
		 if(view != null){
			 // Tile clicks are handled here; their ids match no case below, so they end in
			 // default.
			 if(mTypemap.containsKey(view.getId())){
				 initTypeList(view);
				 mClass=mTypemap.get(view.getId()).toString();
			 }
			 Request rqt = new Request();
			switch (view.getId()) {
				case R.id.screen:
					EditUtil.hideInputMethod(getContext(),edt_feedback);
					EditUtil.hideInputMethod(getContext(),edt_emailorphone);
					break;
				case R.id.bar_rl_left:
					// Action type 3 sent to the main activity view is the same request
					// ViewFlowmeter's back button sends.
					rqt.putExtra("view_action_type", 3);
	                updateView(R.id.activity_main, rqt);
					break;
				case R.id.bar_rl_right:
					final UserInfo userinfo = (UserInfo)Constants
					        .getObject("obj_cur_user_info");
					//反馈到后台
					mText = edt_feedback.getText().toString().trim();
					// Because the text is trimmed first, whitespace-only input counts as empty and
					// only shows the auto-closing notice. Non-empty text opens a progress dialog
					// that netHandle closes.
					if(!TextUtils.isEmpty(mText)){
						mDialog.showPDnow("正在更新数据请稍候...");
						// userinfo comes from Constants and is dereferenced without a check, so a
						// current user must be stored before submitting.
						NetAPI.requestFeedBack(this.getIdentity(),userinfo.uid,mType,mText,mClass);
					}else{
						mDialog.showPDautoClose("信息不能为空！");
					}				
					break;
				default:
					break;
			}
		 }
	}
}
