/*
 * Adapts a VoiceDeviceControler to the IUCTDevice interface. Start and stop requests go through
 * UCTUtils.delay with zero delay and are guarded by a started flag under mLock, and a parameter
 * call of type 2 switches the controller's device and notifies the service. The read and write
 * calls move no data and return 0.
 */
package com.android.uct.device;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.android.uct.service.IUCTDevice;
import com.android.uct.service.UctSvcApi;
import com.android.uct.util.UCTUtils;

public class OpenSLESDevice implements IUCTDevice,AudioManager.OnAudioFocusChangeListener
{
	private Context context = null;
	private boolean isVoiceStreanSolo;
	private VoiceDeviceControler controler; 
	
	public OpenSLESDevice(Context context,VoiceDeviceControler controler) 
	{
		this.context = context;
		this.controler = controler;
		isVoiceStreanSolo = false;
	}
	 
	private Object mLock = new Object();
	
	@Override
	public int writeData(byte[] dataBuf, int len) {
		return 0;
	}

	@Override
	public int readData(byte[] dataBuf, int len) {
		return 0;
	}

	/**
	 * Type 2 passes value to controler.setDevice and then notifies the service that the device
	 * changed; other types only return 0.
	 */
	@Override
	public int SetDevicePara(int type, int value) {
		if (type == -2) {
			synchronized (mLock) {
			}
		} else {
			switch (type) {
			case 2:
				synchronized (mLock) {
					controler.setDevice(value);
					UctSvcApi.do_NotifyWaveDeviceChanged();
				}
				break;
			default:
				break;
			}
		}
	
		return 0;
	}

	private volatile boolean isDeviceStarted = false;
	
	@Override
	public int StartDevice() {
		UCTUtils.delay(0, new Runnable() {
			public void run() {
				synchronized (mLock) {
					if (isDeviceStarted)
						return;
					isDeviceStarted = true;
				}
				
				TelephonyManager tpm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tpm.getCallState()) {
					case TelephonyManager.CALL_STATE_OFFHOOK:
					case TelephonyManager.CALL_STATE_RINGING:
						UctSvcApi.setMicGain(1);
						UctSvcApi.setSpeakerGain(1);
						return;
				}
				controler.start();
				isVoiceStreanSolo = true;
			}
		});
		
		return 0;
	}

	@Override
	public void checkDeviceOpening() {
	}
	
	@Override
	public int StopDevice() {
		Runnable stopRun = new Runnable() {
			public void run() {
				synchronized (mLock) {
					if (!isDeviceStarted)
						return;
					isDeviceStarted = false;
				}
				
				if (isVoiceStreanSolo)
					isVoiceStreanSolo = false;
				
				controler.stop();
			}
		};
		
		UCTUtils.delay(0, stopRun);
		return 0;
	}

	@Override
	public void dispose() {
		StopDevice();
		if(isVoiceStreanSolo){ 
			isVoiceStreanSolo = false;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch(focusChange){
		}
	}
}
