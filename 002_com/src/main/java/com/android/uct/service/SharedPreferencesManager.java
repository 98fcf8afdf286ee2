/*
 * Reads and writes typed settings in the app's default SharedPreferences, fronted by a
 * process-wide cache of soft references and a process-wide list of change listeners. saveUserData
 * caches the value first, then tells each registered listener, then writes it, DES-encrypting
 * strings through DesUtils. getUserData picks a typed reader from the default value's type. Each
 * reader tries the cache, then the stored preference, and otherwise saves and returns the default.
 * Listeners join and leave through registerObserver and unregisterObserver with the
 * PTYTPREFERENCECHANGELISTENER command.
 */
package com.android.uct.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.uct.CallBackListener;
import com.android.uct.PtytPreferenceChangeListener;
import com.android.uct.utils.DesUtils;
import com.android.uct.utils.LogHelper;
import com.android.uct.utils.PrintLog;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferencesManager {
	private SharedPreferences uctConfig;
	/**
	 * The map is static, so every instance shares it. Values are held through SoftReference, and
	 * once the collector clears one, the readers fall back to the stored preference.
	 */
	private static final ConcurrentHashMap<String, SoftReference<Object>> allSharePreference= new ConcurrentHashMap<String, SoftReference<Object>>();
	public SharedPreferencesManager(Context mContext) {
		uctConfig = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	@TargetApi(9)
	public void saveUserData(String key, Object obj) {
		LogHelper.d("key=["+key+"]; value=["+obj+"]");
		// A null or empty key is left out of the cache but still reaches the listeners and the
		// editor.
		synchronized(allSharePreference)
		{
			if(!TextUtils.isEmpty(key)){
				SoftReference<Object> softReference = new SoftReference<Object>(obj);
				allSharePreference.put(key, softReference);
			}
		}
		// The static field is read once, so the loop keeps its list even if another thread
		// unregisters the last listener meanwhile.
		final Observable<PtytPreferenceChangeListener> listeners = preferenceChangeListener;
		if(listeners!=null)
		{
			synchronized(listeners){
				// Walks from the end, so the most recently registered listener hears the change
				// first. Listeners get the plain value before anything is encrypted or written.
				for(int i = listeners.getList().size()-1; i >= 0; i--)
				{
					final PtytPreferenceChangeListener temper = listeners.getList().get(i);
					temper.onSharedPreferenceChanged(uctConfig, key, obj);
				}
			}
		}
		final SharedPreferences.Editor editor = uctConfig.edit();
		if (obj instanceof String) {
			// If encryption throws, the key is not put, yet the cache keeps the plain string and
			// the editor is still applied.
			String values = ((String) obj) + "";
			String value = null;
			try {
				value = DesUtils.encrypt(values);
				editor.putString(key, value);
			} catch (Exception e) {
				e.printStackTrace();
				PrintLog.e("", e);
			}
		} else if (obj instanceof Integer) {
			editor.putInt(key, (Integer) obj);
		} else if (obj instanceof Boolean) {
			editor.putBoolean(key, (Boolean) obj);
		} else if (obj instanceof Long) {
			editor.putLong(key, (Long) obj);
		} else if (obj instanceof Float) {
			editor.putFloat(key, (Float) obj);
		} else {
			LogHelper.e("key=[+"+key+"];"+obj.getClass().getName()+" Not Supported");
			return;
		}
		// From API 9 on, apply writes to disk asynchronously; older levels use the blocking
		// commit.
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            默认值
	 * @return key对应的值
	 */
	public Object getUserData(String key, Object value) {
		// The default value's runtime type picks the reader, so getUserData("k", 0L) goes through
		// getUserLong. A null default or any other type is returned as is, without a lookup.
		if (value instanceof String) {
			return getUserString(key, (String) value);
		} else if (value instanceof Integer) {
			return getUserInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			return getUserBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			return getUserLong(key, (Long) value);
		} else if (value instanceof Float) {
			return getUserFloat(key, (Float) value);
		} else {
			LogHelper.e("key=[" + key + "]; defaultValue=[" + value + "]");
			return value;
		}
	}

	@TargetApi(9)
	public void clearAll() {
		synchronized(allSharePreference)
		{
			allSharePreference.clear(); 
		}
		// Clears every key in the default preferences file, not only those saved here, and no
		// listener is told.
		final SharedPreferences.Editor editor = uctConfig.edit();
		editor.clear();
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	private String getUserString(String key, String defaultValue) {
		LogHelper.d("key=[" + key + "]; defaultValue=[" + defaultValue + "]");
		synchronized(allSharePreference)
		{
			// A cached value is the plain string, while the stored one is encrypted. A cached
			// value of another type makes the cast throw ClassCastException.
			if (allSharePreference.containsKey(key)) {
				Object value = getValue(key);
				if(value!=null)
				{
					return (String) value;
				}
			}
		}
		if (uctConfig.contains(key)) {
			String s = uctConfig.getString(key, defaultValue);
			String s2 = "";
			try {
				// If decryption fails, the result is the empty string rather than the default.
				s2 = DesUtils.decrypt(s);
			} catch (Exception e) {
				e.printStackTrace();
				PrintLog.e("", e);
			}
			return s2;
		} else {
			// A missing key is written with the default, which also caches it and notifies the
			// listeners.
			saveUserData(key, defaultValue);
			return defaultValue;
		}
	}

	private Integer getUserInt(String key, Integer defaultValue) {
		LogHelper.d("key=[" + key + "]; defaultValue=[" + defaultValue + "]");
		synchronized(allSharePreference)
		{
			if (allSharePreference.containsKey(key)) {
				Object value = getValue(key);
				if(value!=null)
				{
					// Unlike the other readers, this one turns a type mismatch in the cache into a
					// RuntimeException naming the key and both values.
					if(value instanceof Integer)
					{
						return (Integer) value;
					}
					else
					{
						throw new RuntimeException( "key=["+key+"]; defaultValue=["+defaultValue+"],value=["+value+"]");
					}
				}
			}
		}
		if (uctConfig.contains(key)) {
			try {
				// getInt throws ClassCastException when the key was stored as another type, and
				// that is rethrown as a RuntimeException.
				Integer s = uctConfig.getInt(key, defaultValue);
				return s;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException( "key=["+key+"]; defaultValue=["+defaultValue+"]"+e.getMessage());
			}
		} else {
			saveUserData(key, defaultValue);
			return defaultValue;
		}
	}
	private Object getValue(String key)
	{
		 // Returns null both for a missing entry and for one whose referent was collected, so
		 // callers that see null fall through to the preferences.
		 SoftReference<Object> entry = allSharePreference.get(key);
		 if(entry!=null)
		 {
			 Object ref = entry.get();
			 if(ref!=null)
			 {
				return ref;
			 }
		 }
		 return null;
	}
	private Boolean getUserBoolean(String key, Boolean defaultValue) {
		LogHelper.d("key=[" + key + "]; defaultValue=[" + defaultValue + "]");
		synchronized(allSharePreference)
		{
			if (allSharePreference.containsKey(key)) {
				Object value = getValue(key);
				if(value!=null)
				{
					return (Boolean) value;
				}
			}
		}
		if (uctConfig.contains(key)) {
			Boolean value = uctConfig.getBoolean(key, defaultValue);
			return value;
		} else {
			saveUserData(key, defaultValue);
			return defaultValue;
		}
	}

	private Long getUserLong(String key, Long defaultValue) {
		LogHelper.d("key=[" + key + "]; defaultValue=[" + defaultValue + "]");
		synchronized(allSharePreference)
		{
			if (allSharePreference.containsKey(key)) {
				Object value = getValue(key);
				if(value!=null)
				{
					return (Long) value;
				}
			}
		}
		if (uctConfig.contains(key)) {
			Long value = uctConfig.getLong(key, defaultValue);
			return value;
		} else {
			saveUserData(key, defaultValue);
			return defaultValue;
		}
	}

	private Float getUserFloat(String key, Float defaultValue) {
		LogHelper.d("key=[" + key + "]; defaultValue=[" + defaultValue + "]");
		synchronized(allSharePreference)
		{
			if (allSharePreference.containsKey(key)) {
				Object value = getValue(key);
				if(value!=null)
				{
					return (Float) value;
				}
			}
		}
		if (uctConfig.contains(key)) {
			Float value = uctConfig.getFloat(key, defaultValue);
			return value;
		} else {
			saveUserData(key, defaultValue);
			return defaultValue;
		}
	}
	/**
	 * Shared by the managers of every initSdk, like the value cache: the location manager is one
	 * per process and registers once.
	 */
	private static Observable<PtytPreferenceChangeListener> preferenceChangeListener = null;
	/**
	 * 注册监听
	 * @param mListener
	 * @param mCommond
	 */
	public void registerObserver(CallBackListener mListener,int mCommond)
	{
		switch(mCommond)
		{
		case CallBackListener.PTYTPREFERENCECHANGELISTENER:
			if(mListener instanceof PtytPreferenceChangeListener)
			{
				synchronized(SharedPreferencesManager.class)
				{
					// The Observable is created on first registration with the default limit of 5.
					// A sixth listener throws MaximumLimitError, and a repeated one throws
					// IllegalStateException.
					if(preferenceChangeListener ==null)
					{
						preferenceChangeListener = new Observable<PtytPreferenceChangeListener>();
					}
					preferenceChangeListener.registerObserver((PtytPreferenceChangeListener) mListener);
				}
			}else{
				throw new ClassCastException("Class conversion exception. "+mListener.getClass().getName());
			}
			break;
		default:
			LogHelper.e("commond not found.index="+mCommond);
			break;
		}
	}
	/**
	 * 取消监听
	 * @param mListener
	 * @param mCommond
	 */
	public void unregisterObserver(CallBackListener mListener,int mCommond)
	{
		switch(mCommond)
		{
		case CallBackListener.PTYTPREFERENCECHANGELISTENER:
			if(mListener instanceof PtytPreferenceChangeListener)
			{
				if(preferenceChangeListener!=null){
					preferenceChangeListener.unregisterObserver((PtytPreferenceChangeListener) mListener);
					// Dropping the empty Observable makes saveUserData skip notification entirely;
					// the next registerObserver creates a fresh one.
					if(preferenceChangeListener.isEmpty()){
						preferenceChangeListener = null;
					}
				}
			}else{
				throw new ClassCastException("Class conversion exception. "+mListener.getClass().getName());
			}
			break;
		default:
			LogHelper.e("commond not found.index="+mCommond);
			break;
		}
	}
	/**
	 * 解除某项监听
	 * @param mCommond
	 */
	public void unregisterAll(int mCommond)
	{
		switch(mCommond)
		{
		case CallBackListener.PTYTPREFERENCECHANGELISTENER:
			if(preferenceChangeListener!=null)
			{
				// Clears and drops the shared list, so listeners registered through any instance
				// stop being notified.
				preferenceChangeListener.unregisterAll();
				preferenceChangeListener = null;
			}
			break;
		default:
			LogHelper.e("commond not found.index="+mCommond);
			break;
		}
	}
	
}
