package com.albevia.budiu.framework.ui;

import android.content.Context;
import android.view.LayoutInflater;

import com.albevia.budiu.framework.log.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Creates the screens of ViewConfig by id, once each, and keeps them. A row is
 * {Integer id, Class screen, null, Integer layout id or -1 for none}.
 */
public class UIControler {

	private static final String TAG = UIControler.class.getSimpleName();

	private static final UIControler mInstance = new UIControler();

	private Context mContext;
	private Object[][] mViewConfigs;
	private final HashMap<Integer, LVCBase> mViews = new HashMap<Integer, LVCBase>();

	private UIControler() {
	}

	public static UIControler getInstance() {
		return mInstance;
	}

	public void init(Context appCtx, Object[][] viewConfigs) {
		mContext = appCtx;
		mViewConfigs = viewConfigs;
	}

	/**
	 * @return whether id is a screen of ViewConfig
	 */
	boolean hasView(int id) {
		return findRow(id) != null;
	}

	private Object[] findRow(int id) {
		if (mViewConfigs == null || id == -1) return null;
		for (Object[] row : mViewConfigs) {
			if (row != null && row.length > 0 && row[0] instanceof Integer && (Integer) row[0] == id) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Returns the screen of id, created on first use: built through its public (Context)
	 * constructor, given its identity, filled with its layout, init() called and registered with
	 * ComponentControler. Returns null for -1 and unknown ids.
	 */
	public synchronized ViewInterface getViewByID(int id) {
		LVCBase view = mViews.get(id);
		if (view != null) {
			return view;
		}
		Object[] row = findRow(id);
		if (row == null) {
			return null;
		}
		try {
			Class<?> cls = (Class<?>) row[1];
			Constructor<?> con = cls.getConstructor(Context.class);
			view = (LVCBase) con.newInstance(mContext);
		} catch (Exception e) {
			throw new RuntimeException("Can not create view " + row[1], e);
		}
		view.setIdentity(id);
		int layout = row.length > 3 && row[3] instanceof Integer ? (Integer) row[3] : -1;
		if (layout != -1) {
			LayoutInflater.from(mContext).inflate(layout, view, true);
		}
		mViews.put(id, view);
		view.init();
		ComponentControler.getInstance().addUIObservable(id, view);
		Log.i(TAG, "created " + view.getClass().getSimpleName());
		return view;
	}
}
