package com.android.uct.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static helpers of the SDK. IPv4 addresses travel as ints in network (big-endian) order:
 * 192.168.1.1 = 0xC0A80101.
 */
public class UctLibUtils {

	public static String int2IpStr(int ip) {
		return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
	}

	/**
	 * @return the address as an int, or 0 when ip is not a dotted IPv4 address
	 */
	public static int stringToInt(String ip) {
		String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		int value = 0;
		for (String part : parts) {
			if (!isMatchs(part) || part.length() > 3 || Integer.parseInt(part) > 255) {
				return 0;
			}
			value = (value << 8) | Integer.parseInt(part);
		}
		return value;
	}

	/**
	 * @return the first IPv4 address of an interface that is up and not the loopback, or 0
	 */
	public static int getLocalIp(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return stringToInt(address.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			LogHelper.e("getLocalIp", e);
		}
		return 0;
	}

	/**
	 * @return true only for a non-empty string of ASCII digits
	 */
	public static boolean isMatchs(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * Gives the audio path back to the system: normal mode, speaker off, focus abandoned.
	 */
	public static void releaseAudio(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
		audioManager.abandonAudioFocus(null);
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @return "WIFI", "MOBILE" (or another type name) for the active network, "NONE" without one
	 */
	public static String getNetType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info == null ? "NONE" : info.getTypeName();
	}

	public static String getStrTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(ms));
	}

	/**
	 * @return whether the GPS location provider is enabled
	 */
	public static boolean isOpenGprs(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static int booleantoInt(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * @return the package information of an apk file, or null when it can't be read
	 */
	public static PackageInfo getVersionInfo(Context context, String apkPath) {
		return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
	}

	/**
	 * @return the version code of the running app, or -1
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
