/*
 * Chooses one of two GPS reporting implementations once, in the constructor, and forwards each
 * configuration, release and query call to it. UG801 and UG903 models whose custom build version
 * is missing, malformed or below a per-model threshold use the interval implementation; every
 * other device uses the always implementation. After construction exactly one of mIntervalImpl and
 * mAlwaysImpl is non-null, and the if/else-if chains rely on that.
 */
package com.android.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.android.UctAdapterModelDefine;
import com.android.uct.IUCTDeviceStatusListener;
import com.android.uct.UctApi;

import java.lang.reflect.Method;

public class GPSLocactionGetter {
	/**
	 * Filled by getGPSInfoINfo; a field stays null when the chosen implementation does not supply
	 * it.
	 */
	public static class GPSInfo {
		public String lastNeam;
		public String lastSatellite;
		public Location lastLocation;
	}
	
	
	/**** 基于预设机型号去启用间隔点名方式的gps上报流程 ----- start******************************************/
	/**
	 * UG801或UG903设备的系统版本低于指定版本时，使用间隔方式
	 * @return
	 */
	public static boolean isUseIntervalImpl() {
		if (UctAdapterModelDefine.UNISTRONG_UG801.equalsIgnoreCase(android.os.Build.MODEL)) {
			// Versions look like R1.77.1.10. Anything not starting with R, including the unknown
			// default, takes the interval path.
			String custonVerion = GPSLocactionGetter.getSystemVersion();
			
			if (!custonVerion.startsWith("R")) {
				return true;
			}
			
			custonVerion = custonVerion.substring(1);
			// The dot is escaped because split takes a regex; a string such as R1.0.19 splits into
			// three parts, so the method returns true.
			String[] versions = custonVerion.split("\\.");
			if (4 != versions.length) {
				return true;
			}
			
			// Gps 的解决方案需要此版本以上才正常
            int[] gpsCoreFixVersion = {1, 0, 0, 19};
            int[] intVersion = new int[4];
            
            for (int i=0; i<4; i++) {
            	try {
            		intVersion[i] = Integer.parseInt(versions[i]);
            	} catch (Throwable e) {
            		e.printStackTrace();
            	}
            }
            
            // The first three parts are compared in order. A higher part selects the normal path,
            // a lower part selects the interval path.
            for (int i=0; i<3; i++) {
            	if (intVersion[i] > gpsCoreFixVersion[i]){
            		return false;
            	}
            	if (intVersion[i] < gpsCoreFixVersion[i]){
            		return true;
            	}
            }
            
            if (intVersion[3] < gpsCoreFixVersion[3]) {
            	return true;
            }
            
			return false;
		}else if (UctAdapterModelDefine.UNISTRONG_UG903.equalsIgnoreCase(android.os.Build.MODEL)) {
			String custonVerion = GPSLocactionGetter.getSystemVersion();
			
			if (!custonVerion.startsWith("R")) {
				return true;
			}
			
			custonVerion = custonVerion.substring(1);
			String[] versions = custonVerion.split("\\.");
			if (4 != versions.length) {
				return true;
			}
			
			// Gps 的解决方案需要此版本以上才正常
            int[] gpsCoreFixVersion = {1, 77, 1, 10};
            int[] intVersion = new int[4];
            
            for (int i=0; i<4; i++) {
            	try {
            		intVersion[i] = Integer.parseInt(versions[i]);
            	} catch (Throwable e) {
            		e.printStackTrace();
            	}
            }
            
            for (int i=0; i<3; i++) {
            	if (intVersion[i] > gpsCoreFixVersion[i]){
            		return false;
            	}
            	if (intVersion[i] < gpsCoreFixVersion[i]){
            		return true;
            	}
            }
            
            if (intVersion[3] < gpsCoreFixVersion[3]) {
            	return true;
            }
            
			return false;
		}
		
		// Any other model uses the always implementation.
		return false;
	}
	
	
	/**
	 * 获取系统版本 （定制型号：R1.77.1.10  非定制型号：unknown）
	 * @return
	 */
	private static String getSystemVersion() {
		String SystemVersion = "unknow";
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class,String.class);
			// SystemProperties is not in the public SDK, so it is reached by reflection. get is
			// static, so the receiver passed to invoke is ignored, and an unset property yields
			// unknown.
			SystemVersion = (String) get.invoke(systemProperties, "ro.custom.build.version", "unknown");
		} catch (Exception e) {

		}
		return SystemVersion;
	}
	private GPSLocactionGetterInterval mIntervalImpl;
	
	/**** 基于预设机型号去启用间隔点名方式的gps上报流程 ----- end******************************************/
	
	private GPSLocactionGetterAlways mAlwaysImpl;
	Context context;
	
	public GPSLocactionGetter(Context ctx, IUCTDeviceStatusListener bst) {
		context = ctx;

		// Evaluated once, so the implementation choice stays fixed for the lifetime of this
		// instance.
		if (isUseIntervalImpl()) {
			mIntervalImpl = new GPSLocactionGetterInterval(ctx, bst);
		} else {
			mAlwaysImpl = new GPSLocactionGetterAlways(ctx, bst);
		}
	}

	public void setGpsCfg(int GpsSwitch) {
		if (null != mIntervalImpl) {
			mIntervalImpl.setGpsCfg(GpsSwitch);
		} else if (null != mAlwaysImpl) {
			mAlwaysImpl.setGpsCfg(GpsSwitch);
		}
	}

	public void setGpsCfg(int GpsSwitch, int GpsSignal, int GpsTime, int GpsIp, int GpsPort) {
		// The broadcast is sent before the call is delegated. enabled is true only when GpsSwitch
		// is 1; any other value disables it.
		String action = "android.app.action.SetGpsSwitch";
		Intent i = new Intent();
		i.setAction(action);
		Bundle bundle = new Bundle();

		if (GpsSwitch == 1) {
			bundle.putBoolean("enabled", true);
		} else {
			bundle.putBoolean("enabled", false);
		}
		i.putExtras(bundle);		
		context.sendBroadcast(i);

		if (null != mIntervalImpl) {
			mIntervalImpl.setGpsCfg(GpsSwitch, GpsSignal, GpsTime, GpsIp, GpsPort);
		} else if (null != mAlwaysImpl) {
			mAlwaysImpl.setGpsCfg(GpsSwitch, GpsSignal, GpsTime, GpsIp, GpsPort);
		}
	}

	public void setInfo(String srvIp, int srvPort, String usrAccount) {
		if (null != mIntervalImpl) {
			mIntervalImpl.setInfo(srvIp, srvPort, usrAccount);
		} else if (null != mAlwaysImpl) {
			mAlwaysImpl.setInfo(srvIp, srvPort, usrAccount);
		}
	}

	public void setGpsReportTime(int time) {
		///服务端下发的gps时间间隔
		UctApi.putUserData("UctApi.GpsTime_3", time + "");
		
		if (null != mIntervalImpl) {
			mIntervalImpl.setGpsReportTime(time);
		} else if (null != mAlwaysImpl) {
			mAlwaysImpl.setGpsReportTime(time);
		}
	}

	public void release() {
		if (null != mIntervalImpl) {
			// The fields are not cleared, so later calls still reach the released implementation.
			mIntervalImpl.release();
		}  else if (null != mAlwaysImpl) {
			mAlwaysImpl.release();
		}
		
	}

	public GPSInfo getGPSInfoINfo() {
		
		GPSInfo info = new GPSInfo();
		if (null != mIntervalImpl) {
			// The interval implementation supplies only the location, so lastSatellite and
			// lastNeam stay null in that case.
			info.lastLocation = mIntervalImpl.getLastLocation();
		}  else if (null != mAlwaysImpl) {
			info.lastLocation = mAlwaysImpl.getLastLocation();
			info.lastSatellite = mAlwaysImpl.getGpsStatusDesc();
			info.lastNeam = mAlwaysImpl.getLastNeam();
		}

		return info;
	}
}
