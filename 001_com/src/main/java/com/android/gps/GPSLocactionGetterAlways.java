package com.android.gps;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.uct.IUCTDeviceStatusListener;
import com.android.uct.utils.UctLibUtils;

/**
 * Follows the location from every provider, tells the listener of each fix, and reports the
 * newest fix to the GPS server every report period, as one UDP frame (GPS2IOStream).
 */
class GPSLocactionGetterAlways implements LocationListener {
	protected final LocationManager manager;
	protected final Handler handler;
	private final HandlerThread thread = new HandlerThread("GPSLocactionGetter");
	private final IUCTDeviceStatusListener listener;
	private int gpsSwitch = 1;
	private int reportSeconds = 30;
	private String srvIp;
	private int srvPort;
	private String account;
	private volatile Location lastLocation;
	private volatile String lastNeam;
	private volatile String gpsStatusDesc = "";

	private final OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener() {
		public void onNmeaMessage(String message, long timestamp) {
			lastNeam = message;
		}
	};

	private final GnssStatus.Callback statusCallback = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			gpsStatusDesc = "satellites: " + status.getSatelliteCount();
		}
	};

	private final Runnable report = new Runnable() {
		public void run() {
			send();
			handler.postDelayed(this, reportSeconds * 1000L);
		}
	};

	GPSLocactionGetterAlways(Context ctx, IUCTDeviceStatusListener listener) {
		this.listener = listener;
		manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		thread.start();
		handler = new Handler(thread.getLooper());
		handler.post(new Runnable() {
			public void run() {
				requestUpdates();
			}
		});
		handler.postDelayed(report, reportSeconds * 1000L);
	}

	/** every provider, at most once a second */
	protected void requestUpdates() {
		try {
			for (String provider : manager.getAllProviders()) {
				manager.requestLocationUpdates(provider, 1000, 0, this, thread.getLooper());
			}
			manager.addNmeaListener(nmeaListener, handler);
			manager.registerGnssStatusCallback(statusCallback, handler);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** before each report: nothing, the updates come by themselves */
	protected void beforeReport() {
	}

	private void send() {
		beforeReport();
		Location location = lastLocation;
		// switch 1 reports; 0 and 2 ("collect, do not report") send nothing
		if (gpsSwitch != 1 || location == null || srvIp == null || account == null) {
			return;
		}
		byte[] frame = GPS2StreamTransfer.transfer(new GPS2IOStream().pack(location, account));
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(frame, frame.length, new InetSocketAddress(srvIp, srvPort)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
		listener.onLocationChanged(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	void setGpsCfg(int sw) {
		gpsSwitch = sw;
	}

	/** @param time the report period in seconds; ip the server, first octet highest */
	void setGpsCfg(int sw, int signal, int time, int ip, int port) {
		gpsSwitch = sw;
		setGpsReportTime(time);
		if (ip != 0) {
			srvIp = UctLibUtils.int2IpStr(ip);
		}
		if (port > 0) {
			srvPort = port;
		}
	}

	void setInfo(String ip, int port, String usrAccount) {
		srvIp = ip;
		srvPort = port;
		account = usrAccount;
	}

	/** a new period starts now */
	void setGpsReportTime(int time) {
		if (time > 0) {
			reportSeconds = time;
			handler.removeCallbacks(report);
			handler.postDelayed(report, reportSeconds * 1000L);
		}
	}

	void release() {
		manager.removeUpdates(this);
		manager.removeNmeaListener(nmeaListener);
		manager.unregisterGnssStatusCallback(statusCallback);
		thread.quit();
	}

	Location getLastLocation() {
		return lastLocation;
	}

	String getGpsStatusDesc() {
		return gpsStatusDesc;
	}

	String getLastNeam() {
		return lastNeam;
	}
}
