/*
 * Finds a theme resource id for a Fragment, first from its Configuration annotation, then from an
 * attribute of the Activity's theme, and wraps the Activity in it; -1 means none was found.
 */
package com.albevia.budiu.framework.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.albevia.budiu.framework.annotation.Configuration;
import com.albevia.budiubutton.R;

/**
 * Android 主题切换帮助
 */
public class ThemeHelper {
	
	/**
	 * 创建Fragment 的 ContextThemeWrapper 对象
	 */
    public static ContextThemeWrapper createContextThemeWrapper(Activity activity, Fragment fragment){
    	int theme =  getAppFragmentTheme(activity, fragment);
		// With no theme found the Activity itself is returned, unwrapped.
		return theme != -1 ? new ContextThemeWrapper(activity, theme) : activity;
    }
    
    /**
     * 获取Fragment的主题Id
     */
    public static int getAppFragmentTheme(Activity activity, Fragment fragment){
    	int appFragmentTheme = -1;
    	
    	// 从Annotation解析Theme
    	Class<?> clazz = fragment.getClass();
    	if(clazz.isAnnotationPresent(Configuration.class)){
			Configuration configuration = clazz.getAnnotation(Configuration.class);
			appFragmentTheme = configuration.theme();
		}
    	
    	// 依然没有做找到主题，则直接获取Activity Theme中的Attr属性
    	if(  appFragmentTheme == -1 ){
    		TypedValue outValue = new TypedValue();
    		// References are followed, so resourceId is the theme the attribute finally points to.
    		if(activity.getTheme().resolveAttribute(R.attr.appFragmentTheme, outValue, true)){
    			appFragmentTheme = outValue.resourceId;
    		}
    	}
    	return appFragmentTheme;
    }
}
