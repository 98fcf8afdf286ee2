package com.android.uct.device;

import android.content.Context;

/**
 * The wave devices that play and record on one thread, the default of UctServiceStub: those of
 * VoiceEngineWaveDeviceNotificationMarker.
 */
public class VoiceEngineWaveDeviceOneThread {

	public static VoiceEngineWaveDeviceNotificationMarker getInstance(Context context, VoiceDeviceControler controler) {
		return VoiceEngineWaveDeviceNotificationMarker.getInstance(context);
	}
}
