package com.albevia.budiu.framework.io;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A message between components: typed extras, like the extras of an Intent, plus an optional
 * target class (the page AppViewManager builds from it). One key may hold values of different
 * types from one message to another, so a typed getter gives its default value when the stored
 * value has another type.
 */
public class Request {

	private String mClassName;
	private final HashMap<String, Object> mExtras = new HashMap<String, Object>();

	public Request() {
	}

	public Request(Class<?> cls) {
		setClass(cls);
	}

	public Request setClass(Class<?> cls) {
		mClassName = cls != null ? cls.getName() : null;
		return this;
	}

	/**
	 * @return the fully-qualified name of the target class, or null when none is set
	 */
	public String getClassName() {
		return mClassName;
	}

	public Request putExtra(String name, int value) {
		mExtras.put(name, value);
		return this;
	}

	/**
	 * A String, Bundle, Request or Serializable, kept by reference; a request may even hold itself.
	 */
	public Request putExtra(String name, Object value) {
		mExtras.put(name, value);
		return this;
	}

	public int getIntExtra(String name, int defaultValue) {
		Object value = mExtras.get(name);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public String getStringExtra(String name) {
		Object value = mExtras.get(name);
		return value instanceof String ? (String) value : null;
	}

	public Bundle getBundleExtra(String name) {
		Object value = mExtras.get(name);
		return value instanceof Bundle ? (Bundle) value : null;
	}

	public Serializable getSerializableExtra(String name) {
		Object value = mExtras.get(name);
		return value instanceof Serializable ? (Serializable) value : null;
	}
}
