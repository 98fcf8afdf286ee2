/*
 * Collects device locations from every location provider and periodically sends the newest one as
 * a UDP datagram to a configured server for the logged-in number. A singleton owns a "GPRS"
 * HandlerThread. The constructor queues INIT_GPRS, which reads provider state, registers listeners
 * and schedules the first SEND_GPRS_INFO_TO_SERVER, and each send reschedules itself after
 * gprsTime seconds. Listener callbacks fill a history of at most five locations and update the
 * last location, which is forwarded to the SDK callback; each send drains that history. Server
 * address and login number arrive through setGprsInfo, and "configGprs_" preference changes
 * re-read the interval, the server and the listeners.
 */
package com.android.uct.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.uct.CallBackListener;
import com.android.uct.PtytPreferenceChangeListener;
import com.android.uct.bean.GPS2IOStream;
import com.android.uct.exception.UctLibException;
import com.android.uct.utils.HandlerUtils;
import com.android.uct.utils.LogHelper;
import com.android.uct.utils.PrintLog;
import com.android.uct.utils.UctLibUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpsManager {
	private static GpsManager gpsManager = null;
	/**
	 * Cap on mLocationHisList and on the list built for each send; when a sixth entry is added,
	 * the oldest (index 0) is dropped.
	 */
	private static final int MAX_HIS_SIZE = 5;
	private static Context mContext;
	private Handler gprsHandlerThread;
	private static final int INIT_GPRS = 1;
	public static final int SEND_GPRS_INFO_TO_SERVER = 2;
	private boolean isGpsProviderEnabled = false;
	private boolean isNetworkProviderEnabled = false;
	private boolean isInitSuccess = false;
	private IUCTCallback iuctCallBack;
	private LocationManager locactionMgr;
	private Location mLastLocation;
	private String lastNeam = "";
	private String gpsStatusDesc = "";
	/**
	 * Port -1 and IP 0 mean "not set", and isEnable refuses to send while either holds; the
	 * int-encoded IP becomes a dotted string through UctLibUtils.int2IpStr only at send time.
	 */
	private int currentServerPort = -1;
	private int currentServerIp = 0;
	private String loginNumber = "";
	private final int defaultGprsTime = 30;
	private final float defaultMindistance = 0;
	/**
	 * Report interval in seconds, multiplied by 1000 for handler delays and the report threshold,
	 * so 30 gives a 30000 ms period; registerListener raises values of 0 or less to 1.
	 */
	private Integer gprsTime = defaultGprsTime;
	private final float mindistance = 0.0f;
	private final int requestGpsTime = 1000;
	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();
	/**
	 * Filled by onLocationChanged and drained (cloned, then cleared) by each send.
	 */
	private ArrayList<Location> mLocationHisList = new ArrayList<Location>(
			MAX_HIS_SIZE);
	private boolean isSupportGprs=true;
	private boolean isSupportNmea=false;
	private boolean isSupportGpsStatus=false;

	public static GpsManager getGpsManager(Context context) {
		// Every call replaces the static context, including calls after creation, so INIT_GPRS and
		// updateGprs use whichever context was stored last.
		mContext = context;
		if (gpsManager == null) {
			gpsManager = new GpsManager();
		}
		return gpsManager;
	}

	/**
	 * UCTEnd unregisters the preference listeners, so a new session registers this one again.
	 */
	static void registerPreferenceListener() {
		if (gpsManager != null) {
			UctClientApi.registerObserver(gpsManager.ptytPreferenceChangeListener, CallBackListener.PTYTPREFERENCECHANGELISTENER);
		}
	}

	public void setGprsInfo(int serverIp, int serverPort, String loginNumber) {
		currentServerIp = serverIp;
		currentServerPort = serverPort;
		this.loginNumber = loginNumber;
		LogHelper.i("[currentServerIp="+currentServerIp
				+" ,currentServerPort="+currentServerPort
				+" ,loginNumber="+loginNumber+"]");
		// Queues another delayed send, which also restarts the cycle if an earlier send stopped
		// rescheduling because sending was not enabled.
		sendJprsToServer();
	}

	private GpsManager() {
		HandlerThread mHandThread = new HandlerThread("GPRS");
		mHandThread.start();
		gprsHandlerThread = new Handler(mHandThread.getLooper(), callback);
		// Init runs on the handler thread, so the LocationManager setup happens there rather than
		// on the caller's thread.
		HandlerUtils.sendMsg(gprsHandlerThread, false, INIT_GPRS);
		UctClientApi.registerObserver(ptytPreferenceChangeListener, CallBackListener.PTYTPREFERENCECHANGELISTENER);
	}

	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_GPRS:
				locactionMgr = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);
				// These flags gate scheduling in sendJprsToServer and sending in isEnable;
				// onProviderEnabled and onProviderDisabled keep them current.
				isGpsProviderEnabled = locactionMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
				isNetworkProviderEnabled = locactionMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				// getGpsStatus throws UnsupportedOperationException from Android 12 (S) on.
				GpsStatus gpsStatus = null;
				try {
					gpsStatus = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? locactionMgr.getGpsStatus(null) : null;
				} catch (SecurityException e) {
					LogHelper.e("getGpsStatus没有权限", e);
				}
				// 发送全部状态
				gpsStatusDesc = updateGpsStatus(GpsStatus.GPS_EVENT_SATELLITE_STATUS,
						gpsStatus);
				registerListener();
				// Set before scheduling so the first send is not rejected by the isInitSuccess
				// check.
				isInitSuccess = true;
				sendJprsToServer();
				break;
			case SEND_GPRS_INFO_TO_SERVER:
				LogHelper.i("SEND_GPRS_INFO_TO_SERVER");
				// These two early returns come before the try block, so its finally does not run
				// and no next send is queued; the cycle resumes only when sendJprsToServer is
				// called again, by setGprsInfo, a provider being enabled or a configGprs_ change.
				if (!isInitSuccess) {
					LogHelper.e("send gps info to server return. isInitSuccess = " + isInitSuccess);
					return false;
				}
				if (!isEnable()) {
					LogHelper.e("send gps info to server return. isEnable = false");
					return false;
				}
				if (currentServerPort == -1 || currentServerIp == 0) {
					LogHelper.e("send gps info to server. currentPort="
							+ currentServerPort + ";currentIp = "
							+ currentServerIp);
					gprsTime = (Integer) UctClientApi.getUserData("configGprs_3", defaultGprsTime);
					int time = Math.min(gprsTime*1000, 1000);
					updateGprs(time);
				}
				DatagramSocket socket = null;
				try {
					// Captured before the lookups below can replace it, so the fresh fix is
					// compared against the previous one.
					Location lastLocation = getLastLocation();
					if (locactionMgr == null) {
						throw new NullPointerException("locactionMgr=null");
					}
					// Cloning then clearing hands this send the locations gathered since the last
					// one, while new callbacks start a fresh history.
					ArrayList<Location> tmpLocationList = (ArrayList<Location>) mLocationHisList.clone();
					mLocationHisList.clear();
					Location location = null;
					// Providers are tried in the order GPS, network, passive; a fix at exactly 0,0
					// latitude/longitude counts as no fix, and the next provider is tried.
					location = locactionMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						double lat = location.getLatitude();
						double log = location.getLongitude();
						if (lat == 0.0 && log == 0.0) {
							location = null;
						}
					}
					if(location==null) {
						location = locactionMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							double lat = location.getLatitude();
							double log = location.getLongitude();
							if (lat == 0.0 && log == 0.0) {
								location = null;
							}
						}
					}

					if(location==null) {
						location = locactionMgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
						if (location != null) {
							double lat = location.getLatitude();
							double log = location.getLongitude();
							if (lat == 0.0 && log == 0.0) {
								location = null;
							}
						}
					}
					if (location != null) {						
						double la = location.getLatitude();
						double lb = location.getLongitude();
						long currentLocationTime = location.getTime();
						long lastLocationTime = 0;
						if (lastLocation != null) {
							lastLocationTime = lastLocation.getTime();
						}
						// Only a fix with a new timestamp counts; a repeat of the same last-known
						// fix is neither re-announced nor queued again.
						if (lastLocation == null
								|| currentLocationTime != lastLocationTime) {
							setLastLocation(location);
							// The threshold here is the full interval: with gprsTime 30, a fix is
							// queued only if it is at least 30000 ms apart from the previous one.
							if (isNeedReportToSvc(location, lastLocation,
									gprsTime*1000)) {
								tmpLocationList.add(location);
								if (tmpLocationList.size() > MAX_HIS_SIZE) {
									tmpLocationList.remove(0);
								}
							}
						}
					}
					int size = tmpLocationList.size();
					if (size > 0) {
						//当前服务器Ip
						String strIp = UctLibUtils.int2IpStr(currentServerIp);
						SocketAddress address = new InetSocketAddress(strIp,
								currentServerPort);
						socket = new DatagramSocket();
						GPS2IOStream mStream = new GPS2IOStream();
						// Only the newest entry is transmitted; the older ones are discarded by
						// the clear below.
						Location uploadLocation = tmpLocationList.get(size - 1);
						long locationTime = uploadLocation.getTime();
						String time =UctLibUtils.getStrTime(locationTime);
						PrintLog.i("uploadTime = "+time+",getLatitude="+uploadLocation.getLatitude()+",getLongitude="+uploadLocation.getLongitude());
							byte[] data = mStream.pack(uploadLocation,
									loginNumber);
							// transfer may return null, and then nothing is sent but the list is
							// still cleared.
							data = mStream.transfer(data);
							if (data != null) {
								DatagramPacket pack = new DatagramPacket(data,
										data.length, address);
								socket.send(pack);
							}
						tmpLocationList.clear();
					}

				} catch (SocketException e) {
					e.printStackTrace();
					LogHelper.e("SocketException: " + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					LogHelper.e("IOException: " + e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					PrintLog.e("GPS没有访问权限");
				} finally {
					if (socket != null) {
						socket.close();
					}
					// Rescheduling in finally keeps the cycle running after socket or permission
					// errors; it stops once both provider flags are false.
					sendJprsToServer();
				}
				break;

			default:
				break;
			}

			return false;
		}
	};

	/**
	 * No message is queued while both providers are disabled; with gprsTime 30, the delay is 30000
	 * ms.
	 */
	private void sendJprsToServer() {
		if (isGpsProviderEnabled||isNetworkProviderEnabled) {
			long delayedTime = gprsTime*1000;
			HandlerUtils.sendEmptyMessageDelayed(gprsHandlerThread, true,
					SEND_GPRS_INFO_TO_SERVER, delayedTime);
		}
	}

	/**
	 * True for the first fix (no previous one), or when the two fix times differ by at least
	 * gprsTime milliseconds in either direction; a previous fix at 10000, a new one at 40000 and a
	 * threshold of 30000 give a difference of 30000, which passes.
	 */
	private boolean isNeedReportToSvc(Location location,
			Location lastLocation, int gprsTime) {
		LogHelper.i("gprsTime = "+gprsTime);
		if(lastLocation==null&&location!=null) {
			return true;
		}
		if (Math.abs(location.getTime() - lastLocation.getTime()) >= gprsTime) {
			return true;
		}
		return false;
	}

	public LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (status == LocationProvider.OUT_OF_SERVICE) {
				LogHelper.i("provider= "+provider+" status = " + String.valueOf(status)
						+" LocationProvider.OUT_OF_SERVICE" );
			} else if (LocationProvider.TEMPORARILY_UNAVAILABLE == status) {
				LogHelper.i("provider= "+provider+" status = " + String.valueOf(status)
						+" LocationProvider.TEMPORARILY_UNAVAILABLE" );
			} else if (LocationProvider.AVAILABLE == status) {
				LogHelper.i("provider= "+provider+" status = " + String.valueOf(status)
						+" LocationProvider.AVAILABLE" );
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Flags change only on a real transition, so a repeated enable for the same provider
			// does not re-register listeners.
			if(LocationManager.GPS_PROVIDER.equals(provider)) {
				if(isGpsProviderEnabled==false) {
					isGpsProviderEnabled=true;
					registerListener();
				}
			}else if(LocationManager.NETWORK_PROVIDER.equals(provider)) {
				if(isNetworkProviderEnabled==false) {
					isNetworkProviderEnabled=true;
					registerListener();
				}				
			}else {
				LogHelper.w("oher provider"+(provider!=null?provider.toString():null));
			}
			LogHelper.i("open Gprs onProviderEnabled [isGpsProviderEnabled="+isGpsProviderEnabled+", isNetworkProviderEnabled="+isNetworkProviderEnabled+"]");
			// Restarts the send cycle, which stops while no provider is enabled.
			sendJprsToServer();
		}

		@Override
		public void onProviderDisabled(String provider) {
			if(LocationManager.GPS_PROVIDER.equals(provider)) {
				if(isGpsProviderEnabled) {
					isGpsProviderEnabled=false;
					registerListener();
				}
			}else if(LocationManager.NETWORK_PROVIDER.equals(provider)) {
				if(isNetworkProviderEnabled) {
					isNetworkProviderEnabled=false;
					registerListener();
				}				
			}else {
				LogHelper.w("oher provider"+(provider!=null?provider.toString():null));
			}
			LogHelper.i("close Gprs onProviderDisabled [isGpsProviderEnabled="+isGpsProviderEnabled+", isNetworkProviderEnabled="+isNetworkProviderEnabled+"]");
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			LogHelper.i("onLocationChanged location="+location.toString());
			Location lastLocation = getLastLocation();
			// Math.min caps this threshold at 1000 ms: with gprsTime 30, min(30000, 1000) = 1000,
			// so callback fixes at least one second apart are kept.
			int time = Math.min(gprsTime*1000, 1000);
			if (isNeedReportToSvc(location, lastLocation,time)) {
				mLocationHisList.add(location);
				int size = mLocationHisList.size();
				if (size > 0 && size > MAX_HIS_SIZE) {
					mLocationHisList.remove(0);
				}
			}
			// Set even when the fix is not queued, so the SDK callback sees every non-null update.
			setLastLocation(location);
		}
	};
	Toast mToast;

	private void showToast(String text, Context mContext) {
		// One Toast is reused, so repeated calls replace its text instead of stacking new toasts.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(text);
		mToast.show();
	}

	PtytPreferenceChangeListener ptytPreferenceChangeListener=new PtytPreferenceChangeListener(){

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key, Object newValue) {
			// Any key containing "configGprs_" re-reads the whole configuration and restarts
			// scheduling.
			// Before INIT_GPRS has set the LocationManager, registerListener can't run; INIT_GPRS
			// reads the whole configuration itself after setting it.
			if(locactionMgr!=null&&!TextUtils.isEmpty(key)&&key.contains("configGprs_")) {
				registerListener();
				sendJprsToServer();
			}
		}};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void registerListener() {
		try {
			// configGprs_1 supplies isSupportGprs, and configGprs_3 supplies the interval in
			// seconds, with values of 0 or less becoming 1.
			isSupportGprs=(Boolean) UctClientApi.getUserData("configGprs_1", true);
			gprsTime = (Integer) UctClientApi.getUserData("configGprs_3", defaultGprsTime);
			if(gprsTime<=0) {
				gprsTime=1;
			}
			updateGprs(gprsTime);
			// Removing first keeps the same listener from being registered twice when this runs
			// again.
			locactionMgr.removeUpdates(locationListener);
			// 注册nmea状态监听
			if(isSupportNmea) {
				locactionMgr.removeNmeaListener(nmeaListener);
				locactionMgr.addNmeaListener(nmeaListener);
			}
			if(isSupportGpsStatus) {
				locactionMgr.addGpsStatusListener(listener);
			}
			// Updates are requested from every provider the manager lists, each at 1000 ms with no
			// minimum distance, whatever the configured interval.
			List<String> allProviderList=locactionMgr.getAllProviders();
			for (String provider : allProviderList) {
				LogHelper.i("[gprsTime="+gprsTime+",provider="+provider+"]");
				locactionMgr.requestLocationUpdates(provider, requestGpsTime,
						mindistance, locationListener);
			}
		} catch (SecurityException e) {
			LogHelper.e("jprs没有权限", e);
		}
	}

	/**
	 * Sending needs a set server IP and port, a non-empty login number, and at least one of the
	 * GPS or network providers enabled.
	 */
	private boolean isEnable() {
		if(!(currentServerIp != 0 && currentServerPort != -1)) {
			LogHelper.w("currentServerIp= "+currentServerIp+" ;currentServerPort="+currentServerPort);
			return false;
		}
		if(TextUtils.isEmpty(loginNumber)) {
			LogHelper.w("loginNumber= null");
			return false;
		}
		if((!isGpsProviderEnabled)&&(!isNetworkProviderEnabled)) {
			LogHelper.w("isGpsProviderEnabled= "+isGpsProviderEnabled
					+" ;isNetworkProviderEnabled= "+isNetworkProviderEnabled
					+" ,isSupportGprs="+isSupportGprs);
			return false;
		}
		return true;
	}

	/**
	 * Port order: a positive configured value (also stored as current), then the current port,
	 * then 8085. IP order: a configured address (any but 0 and the unset -1), then the current IP,
	 * then the login IP.
	 */
	private void updateGprs( int gprsTime) {
		// The 8085 default and the login IP are only passed on to initGPSCfg and are not stored in
		// currentServerPort or currentServerIp, so isEnable still needs setGprsInfo or a
		// configured value.
		boolean isOpenGps = UctLibUtils.isOpenGprs(mContext);
		Integer port = (Integer) UctClientApi.getUserData("configGprs_5", -1);
		if(port>0) {
			//config server port
			currentServerPort=port;
			LogHelper.i("use config port. port = "+port);
		}else {
			if(currentServerPort>0) {
				//not config server port
				port = currentServerPort;
				LogHelper.i("use current port. port = "+port);
			}else {
				//default server port
				port = 8085;
				LogHelper.i("use default port."+"port = "+port);
			}
		}
		Integer ip = (Integer) UctClientApi.getUserData("configGprs_4", -1);
		if(ip!=0 && ip!=-1) {
			//config server ip
			currentServerIp=ip;
			LogHelper.i("use config ip. ip = "+currentServerIp);
		}else {
			if(currentServerIp!=0) {
				//not config server ip
				ip = currentServerIp;
				LogHelper.i("use current ip. ip = "+ip);
			}else {
				//login server ip
				ip = UctClientApi.getLoginIp();
				LogHelper.i("use login ip. ip = "+ip);
			}
		}
		UctClientApi.initGPSCfg(UctLibUtils.booleantoInt(isOpenGps),
				0, gprsTime, ip,
				port);
	}

	private GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {

		@Override
		public void onNmeaReceived(long timestamp, String nmea) {
			// Each NMEA sentence re-sets the current last location, which notifies the SDK
			// callback with it again.
			lastNeam = nmea;
			LogHelper.i("[timestamp= " + timestamp + " ,nmea= " + nmea+"]");
			setLastLocation(mLastLocation);
		}
	};

	public synchronized Location getLastLocation() {
		return mLastLocation;
	}

	/**
	 * Synchronized with getLastLocation because listener callbacks and the send step both read and
	 * replace this shared value.
	 */
	private synchronized void setLastLocation(Location loc) {
		// The callback of the SDK's current session: a new initSdk builds a new one.
		iuctCallBack = UctClientApi.getCallBackImpl();
		this.mLastLocation = loc;
		// A null location is stored but not forwarded.
		if (iuctCallBack != null && mLastLocation != null) {
			try {
				iuctCallBack.onLocationChanged(mLastLocation);
			} catch (UctLibException e) {
				e.printStackTrace();
			}
		}
	}

	private GpsStatus.Listener listener = new GpsStatus.Listener() {

		public void onGpsStatusChanged(int event) {
			// Status is fetched again for each event because the event code alone carries no
			// satellite data.
			GpsStatus gpsStatus = locactionMgr.getGpsStatus(null);
			gpsStatusDesc = updateGpsStatus(event, gpsStatus);
			LogHelper.i("gpsStatusDesc=[ " + gpsStatusDesc+" ]");
		}
	};

	private boolean isGPSWorked = false;

	/**
	 * Started and stopped events update isGPSWorked, and any event other than satellite status
	 * with a non-null status returns an empty string, so GPS_EVENT_STARTED sets the flag and
	 * yields ""; with a null status, the text gives the working/paused state and a count of 0.
	 */
	private String updateGpsStatus(int event, GpsStatus status) {
		if (event == GpsStatus.GPS_EVENT_STARTED) {
			isGPSWorked = true;
		} else if (event == GpsStatus.GPS_EVENT_STOPPED) {
			isGPSWorked = false;
		}
		StringBuilder sb = new StringBuilder("");
		if (status == null) {
			sb.append(isGPSWorked ? "工作" : "暂停").append(" (搜到卫星个数:0")
					.append(")");
		} else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			int maxSatellites = status.getMaxSatellites();
			Iterator<GpsSatellite> it = status.getSatellites().iterator();
			// Holds only the satellites from the latest status, because it is cleared before each
			// fill.
			numSatelliteList.clear();
			int count = 0;
			while (it.hasNext() && count <= maxSatellites) {
				GpsSatellite s = it.next();
				numSatelliteList.add(s);
				count++;
			}

			sb.append(isGPSWorked ? "工作" : "暂停").append(
					" (总个数：(").append(maxSatellites).append(
					"),当前搜索到卫星个数:").append(numSatelliteList.size()).append(")");
		}
		return sb.toString();
	}
}
