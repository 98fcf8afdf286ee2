/*
 * Makes system-level changes (location providers, data SIM, background app install), choosing the
 * route by device model. On PTM208 it writes secure settings directly or broadcasts intents. On
 * other models it broadcasts a modifySys intent, and only when a helper apk exists under
 * /system/app. The constructor fixes the supported and multi-SIM flags once per instance, and
 * callers then pass one of the ACTION_ ids to doSimpleAction.
 */
package com.android.uct.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;

public class SystemModifyUtils {
	private boolean m_isInstallOk = false;

	private boolean m_isMultiSimSurport = false;
	
	public final static String[] DEVICE_J2_Series = {"J2","TiTan","PTM208-P","PTM208"};
	
	public final static String DEVICE_PTM208 = "PTM208";
	
	/**
	 * Matches Build.MODEL against each listed name, ignoring case: "titan" returns true,
	 * "PTM208-X" returns false.
	 */
	public static boolean isJ2Series(){
		String model = Build.MODEL;
		for (String sj2 : DEVICE_J2_Series) {
			if(sj2.equalsIgnoreCase(model)){
				return true;
			}
		}
		return false;
	}
	
	public SystemModifyUtils() {
		String model = Build.MODEL;
		// PTM208 counts as supported and multi-SIM without any check; this comparison is
		// case-sensitive, unlike enableAppInstall.
		if (DEVICE_PTM208.equals(model)) {
			m_isInstallOk = true;
			m_isMultiSimSurport = true;
		} else {
			File file = new File("/system/app/G2SysModify.apk");
			m_isInstallOk = file.exists();

			m_isMultiSimSurport = isMultiSimSurport_G2();
		}
	}

	public boolean isMultiSimSurport() {
		return m_isMultiSimSurport;
	}

	/**
	 * Reads the non-public isMultiSimEnabled of the TelephonyManager returned by getDefault
	 * through reflection. A missing method, an access failure or a non-Boolean result yields
	 * false.
	 */
	private boolean isMultiSimSurport_G2() {
		try {
			Class<?> clsTM = TelephonyManager.class;
			Method method = clsTM.getDeclaredMethod("isMultiSimEnabled");
			if (method == null)
				return false;
			method.setAccessible(true); // 确保方法, 参数都是可访问的
			Method getDefault = clsTM.getDeclaredMethod("getDefault");
			getDefault.setAccessible(true);
			Object tm = getDefault.invoke(null);
			Object object = method.invoke(tm);
			if (object instanceof Boolean) {
				return (Boolean) object;
			}
			return false;
		} catch (Throwable e) {
			return false;
		}
	}

	public boolean isSupport() {
		return m_isInstallOk;
	}

	/**
	 * Action ids passed to doSimpleAction and carried as the action_id extra of the broadcast.
	 */
	public static final int ACTION_OPEN_GPS                        = 1;
	public static final int ACTION_CLOSE_GPS                       = 2;
	
	public static final int ACTION_OPEN_NETWORK_PROVIDER           = 3;
	public static final int ACTION_CLOSE_NETWORK_PROVIDER          = 4;
	
	
	public static final int ACTION_SWITCH_DATA_CONNET_TO_SIM1      = 5;
	public static final int ACTION_SWITCH_DATA_CONNET_TO_SIM2      = 6;
	
	
	public static final int ACTION_ENABLE_APP_INSTALL              = 7; // 允许后台安装APP
	public static final int ACTION_DISABLE_APP_INSTALL             = 8;  // 禁止后台安装APP

	private static final String ACTION_PTM208_MODIFYSYS = "android.intent.action.uct.modifySys";
	
	
	public boolean doSimpleAction(Context context, int actionId) {
		// On PTM208 the location actions write secure settings, the SIM actions broadcast
		// DATA_SIM_ID 0 or 1, and the install actions use the modifySys broadcast. Unknown ids do
		// nothing but still return true.
		if(DEVICE_PTM208.equals(Build.MODEL)){
			Intent intent;
			try {
				switch (actionId) {
					case ACTION_OPEN_GPS:
						Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, true);
						break;
					
					case ACTION_CLOSE_GPS:
						Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, false);
						break;
				
					case ACTION_OPEN_NETWORK_PROVIDER:
						Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.NETWORK_PROVIDER, true);
						break;
					case ACTION_CLOSE_NETWORK_PROVIDER:
						Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.NETWORK_PROVIDER, false);
						break;
					
					case ACTION_SWITCH_DATA_CONNET_TO_SIM1:{
						intent = new Intent("com.android.phone.SWITCH_DATA_SIM");
						intent.putExtra("DATA_SIM_ID", 0);
						context.sendBroadcast(intent);
						break;
					}
					
					case ACTION_SWITCH_DATA_CONNET_TO_SIM2:{
						intent = new Intent("com.android.phone.SWITCH_DATA_SIM");
						intent.putExtra("DATA_SIM_ID", 1);
						context.sendBroadcast(intent);
						break;
					}
					case ACTION_ENABLE_APP_INSTALL:
					case ACTION_DISABLE_APP_INSTALL:{
						intent =  new Intent(ACTION_PTM208_MODIFYSYS);
						intent.putExtra("action_id", actionId);
						context.sendBroadcast(intent);
						break;
					}
					default:
						break;
				}
				
			} catch (Throwable e) {
				// If any step throws, the same action id is handed to the modifySys broadcast
				// instead.
				e.printStackTrace();
				intent =  new Intent(ACTION_PTM208_MODIFYSYS);
				intent.putExtra("action_id", actionId);
				context.sendBroadcast(intent);
			}
			return true;
		}else if (!m_isInstallOk) {
			return false;
		}
		Intent intent = new Intent("android.intent.action.uct.modifySys");
		intent.putExtra("action_id", actionId);
		context.sendBroadcast(intent);
		return true;
	}

	/**
	 * Returns the constructor's install flag; resId is not read.
	 */
	public boolean installModifyApk(Context context, int resId) {
		return m_isInstallOk;
	}

	/**
	 * 允许或禁止后台安装APP (仅PTM208)
	 * 
	 * @param context
	 * @param enabled
	 */
	public static void enableAppInstall(Context context, boolean enabled) {
		// Ignores case here and sends action id 7 when enabled, 8 otherwise; other models get
		// nothing.
		if(Build.MODEL.equalsIgnoreCase(DEVICE_PTM208)){
			Intent intent = new Intent();
			int action = enabled?ACTION_ENABLE_APP_INSTALL:ACTION_DISABLE_APP_INSTALL;
			intent.setAction(ACTION_PTM208_MODIFYSYS);
			intent.putExtra("action_id", action);
			context.sendBroadcast(intent);
		}
	}
}
