/*
 * Declares a static lookup table that pairs each screen's Android resource id with the class
 * implementing that screen and the layout resource it is built from. The table is plain data with
 * no logic of its own, so any code that walks it depends on the fixed position of each value
 * inside a row. Rows are grouped loosely by area, such as login and registration, safety, health,
 * settings and profile, store, voice and map.
 */
package com.albevia.budiu.app.config;

import com.albevia.budiu.app.view.ViewMain;
import com.albevia.budiu.app.view.health.ViewHealth;
import com.albevia.budiu.app.view.health.ViewHealthPkShare;
import com.albevia.budiu.app.view.login.ViewBabyNameAdd;
import com.albevia.budiu.app.view.login.ViewBabyRelationAdd;
import com.albevia.budiu.app.view.login.ViewBindSelect;
import com.albevia.budiu.app.view.login.ViewCheckInvitationCode;
import com.albevia.budiu.app.view.login.ViewDeviceScan;
import com.albevia.budiu.app.view.login.ViewForgetPasswordCdkey;
import com.albevia.budiu.app.view.login.ViewForgetPasswordPhone;
import com.albevia.budiu.app.view.login.ViewForgetPasswordReset;
import com.albevia.budiu.app.view.login.ViewLogin;
import com.albevia.budiu.app.view.login.ViewLoginAccount;
import com.albevia.budiu.app.view.login.ViewQuestions;
import com.albevia.budiu.app.view.login.ViewRegisteIdentyCode;
import com.albevia.budiu.app.view.login.ViewRegistePermission;
import com.albevia.budiu.app.view.login.ViewRegistePhone;
import com.albevia.budiu.app.view.login.ViewRegisteUser;
import com.albevia.budiu.app.view.login.ViewSetBabyFace;
import com.albevia.budiu.app.view.map.ViewMap;
import com.albevia.budiu.app.view.safe.ViewDeviceSetting;
import com.albevia.budiu.app.view.safe.ViewSafe;
import com.albevia.budiu.app.view.safe.ViewSendInvitationCode;
import com.albevia.budiu.app.view.safe.ViewShareNow;
import com.albevia.budiu.app.view.safe.ViewTipSettings;
import com.albevia.budiu.app.view.safe.guards.ViewSafeGrade;
import com.albevia.budiu.app.view.safe.guards.ViewSafeGuard;
import com.albevia.budiu.app.view.safe.msg.ViewMessage;
import com.albevia.budiu.app.view.setting.ViewAboutUs;
import com.albevia.budiu.app.view.setting.ViewBabyHeight;
import com.albevia.budiu.app.view.setting.ViewBabyName;
import com.albevia.budiu.app.view.setting.ViewBabyQr;
import com.albevia.budiu.app.view.setting.ViewBabyWeight;
import com.albevia.budiu.app.view.setting.ViewBabylist;
import com.albevia.budiu.app.view.setting.ViewBindlist;
import com.albevia.budiu.app.view.setting.ViewBudiuPoint;
import com.albevia.budiu.app.view.setting.ViewBudiuStore;
import com.albevia.budiu.app.view.setting.ViewFAQ;
import com.albevia.budiu.app.view.setting.ViewFamiliers;
import com.albevia.budiu.app.view.setting.ViewFeedbackEdit;
import com.albevia.budiu.app.view.setting.ViewFlowmeter;
import com.albevia.budiu.app.view.setting.ViewKnowBudiu;
import com.albevia.budiu.app.view.setting.ViewMonitBaby;
import com.albevia.budiu.app.view.setting.ViewPersonalSettings;
import com.albevia.budiu.app.view.setting.ViewSetting;
import com.albevia.budiu.app.view.setting.ViewSexSelect;
import com.albevia.budiu.app.view.setting.ViewSystemSettings;
import com.albevia.budiu.app.view.setting.ViewUserName;
import com.albevia.budiu.app.view.setting.View_Voice;
import com.albevia.budiu.app.view.setting.View_VoiceUse;
import com.albevia.budiubutton.R;

/**
 * Declares no constructor or methods and holds only the one public static table, so the table is
 * reached through the class name rather than through an instance.
 */
public class ViewConfig {
	/**
	 * Each inner array has four slots that are read by position: index 0 is an R.id view id, index
	 * 1 the Class of the view, index 2 is null in every row, and index 3 is an R.layout id. For
	 * example, the first row gives R.id.view_login, ViewLogin.class, null and R.layout.view_login.
	 * Because the element type is Object, the int ids are boxed to Integer, so a reader must cast
	 * each slot back, and the compiler cannot check a row's order or length. The map row alone
	 * stores -1 in the layout slot in place of a layout id. R.id.view_device_setting appears in
	 * two rows, both with ViewDeviceSetting and the same layout. The field is public, static and
	 * not final, so any caller can replace the reference or change its rows at runtime.
	 */
	public static Object[][] view_configs = {
	{ R.id.view_login, ViewLogin.class, null, R.layout.view_login },
			{ R.id.view_login_acount, ViewLoginAccount.class, null, R.layout.view_login_acount },
			{ R.id.view_registe_phone, ViewRegistePhone.class, null, R.layout.view_registe_phone },
			{ R.id.view_registe_identycode, ViewRegisteIdentyCode.class, null, R.layout.view_registe_identycode },
			{ R.id.view_registe_user, ViewRegisteUser.class, null, R.layout.view_registe_user },
			{ R.id.view_registe_permission, ViewRegistePermission.class, null, R.layout.view_registe_permission },
			{ R.id.view_device_scan, ViewDeviceScan.class, null, R.layout.view_device_scan },
			{ R.id.view_forget_password_phone, ViewForgetPasswordPhone.class, null, R.layout.view_forget_password_phone },
			{ R.id.view_forget_password_cdkey, ViewForgetPasswordCdkey.class, null, R.layout.view_forget_password_cdkey },
			{ R.id.view_forget_password_reset, ViewForgetPasswordReset.class, null, R.layout.view_forget_password_reset },
			{ R.id.view_set_baby_face, ViewSetBabyFace.class, null, R.layout.view_set_baby_face },
			{ R.id.view_baby_name_add, ViewBabyNameAdd.class, null, R.layout.view_baby_name_add },
			{ R.id.view_baby_relation_add, ViewBabyRelationAdd.class, null, R.layout.view_baby_relation_add },
			{ R.id.view_bind_select, ViewBindSelect.class, null, R.layout.view_bind_select },
			{ R.id.view_check_invitation_code, ViewCheckInvitationCode.class, null, R.layout.view_check_invitation_code },
			{ R.id.view_safe, ViewSafe.class, null, R.layout.view_safe },
			{ R.id.view_send_invitation_code, ViewSendInvitationCode.class, null, R.layout.view_send_invitation_code },
			{ R.id.view_health, ViewHealth.class, null, R.layout.view_health },
			{ R.id.view_setting, ViewSetting.class, null, R.layout.view_setting },
			{ R.id.view_safe_guard, ViewSafeGuard.class, null, R.layout.view_safe_guard },
			{ R.id.view_safe_grade, ViewSafeGrade.class, null, R.layout.view_safe_grade },
			{ R.id.view_device_setting, ViewDeviceSetting.class, null, R.layout.view_device_setting },
			{ R.id.view_main, ViewMain.class, null, R.layout.view_main },
			{ R.id.view_health_pkshare, ViewHealthPkShare.class, null, R.layout.view_health_pkshare },
			// 个人资料部分
            { R.id.view_user_name, ViewUserName.class, null, R.layout.view_user_name },
	        { R.id.view_baby_name, ViewBabyName.class, null, R.layout.view_baby_name },
	        { R.id.view_baby_height, ViewBabyHeight.class, null, R.layout.view_baby_height },
	        { R.id.view_baby_weight, ViewBabyWeight.class, null, R.layout.view_baby_weight },
	        { R.id.view_familiers, ViewFamiliers.class, null, R.layout.view_familiers },
	        { R.id.view_feedback_edit, ViewFeedbackEdit.class, null, R.layout.view_feedback_edit },
	        { R.id.view_monit_baby, ViewMonitBaby.class, null, R.layout.view_monit_baby },
	        { R.id.view_personal_settings, ViewPersonalSettings.class, null, R.layout.view_personal_settings },
	        { R.id.view_sex_select, ViewSexSelect.class, null, R.layout.view_sex_select },
	        { R.id.view_system_settings, ViewSystemSettings.class, null, R.layout.view_system_settings },

			{R.id.view_budiu_store, ViewBudiuStore.class, null, R.layout.view_budiu_store},
			{R.id.view_know_budiu, ViewKnowBudiu.class, null, R.layout.view_know_budiu},
			{R.id.view_budiu_point, ViewBudiuPoint.class, null, R.layout.view_budiu_point},
			{ R.id.view_baby_list, ViewBabylist.class, null, R.layout.view_baby_list },

	        { R.id.view_questions,ViewQuestions.class, null, R.layout.view_questions  },

	        { R.id.view_about_us,ViewAboutUs.class, null, R.layout.view_about_us  },
	        { R.id.view_faq,ViewFAQ.class, null, R.layout.view_faq  },

	        { R.id.view_baby_qr,ViewBabyQr.class, null, R.layout.view_baby_qr },
	        { R.id.view_flowmeter,ViewFlowmeter.class, null, R.layout.view_flowmeter },
	        { R.id.view_message,ViewMessage.class, null, R.layout.view_message },
	        { R.id.view_bindlist,ViewBindlist.class, null, R.layout.view_bindlist },

		{ R.id.view_voice, View_Voice.class, null,
				R.layout.view_voice }, 
		{ R.id.view_voice_use, View_VoiceUse.class, null,
				R.layout.view_voice_use }, 

		{ R.id.view_map, ViewMap.class, null,-1 }, 

		{ R.id.view_tip_settings, ViewTipSettings.class, null,R.layout.view_tip_settings }, 
		{ R.id.view_share_now, ViewShareNow.class, null,R.layout.view_share_now }, 
		{ R.id.view_device_setting,ViewDeviceSetting.class,null,R.layout.view_device_setting }, // 安全==>设置界面
	};

}
