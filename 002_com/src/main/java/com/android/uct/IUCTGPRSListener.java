/*
 * Its int-returning onLocationChanged clashes with LocationListener's void version, so one class
 * cannot implement both this and GpsListener.
 */
package com.android.uct;

import android.location.Location;

import com.android.uct.exception.UctLibException;

public interface IUCTGPRSListener extends CallBackListener {

	/**
	 * 位置上报接口 ,包含了基站定位和GPS定位 和MPP定位
	 *    
	 * @param  location 
	 * 
	 */
	public int onLocationChanged(Location location) throws UctLibException;
	

}
