/*
 * Routes voice audio to a Bluetooth headset over SCO and tracks SCO state broadcasts. The
 * constructor registers a receiver; start() sets the audio mode, turns off the speakerphone and
 * requests SCO when the headset proxy reports connected audio, and stop() or dispose() turns SCO
 * off. The receiver switches the SCO route on after a connect only if start ran and no stop has
 * come since. On failure or disconnect it switches the route off and notifies VoiceDeviceControler
 * of the device in use. Flags and the stop id shared with the receiver are accessed under mLock.
 */
package com.android.uct.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.android.uct.UctApi;
import com.android.uct.bluetooth.BluetoothHeadsetProxy;

public class VoiceBluetoothHeadset {
    private final String TAG = "VoiceBluetoothHeadset";
    private AudioManager mAudioManager;
    /**
     * Guards the SCO flags and the stop id, which both the calling thread and the broadcast
     * receiver touch.
     */
    private Object mLock = new Object();
    private MediaPlayer localMediaPlayer;
    private Context mContext;

    /**
     * Registers the receiver at once, under the SCO action that fits the SDK level; dispose() must
     * be called to unregister it.
     */
    public VoiceBluetoothHeadset(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mContext = context;
        IntentFilter filter = new IntentFilter();

        if (Build.VERSION.SDK_INT >= 14) {
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        } else {
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
        }
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Tears down SCO without recording a stop id and then unregisters; any failure is printed, not
     * thrown.
     */
    public void dispose() {
        try {
            _stop();
            mContext.unregisterReceiver(mReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private int m_FailTryCount = 0;
    /**
     * True from _start until _stop; after a connect broadcast, the receiver turns the SCO route on
     * only while it is set.
     */
    private boolean mIsScoStarted = false;
    private volatile long m_preBluetoothOptionTime = 0;
    /**
     * Records whether the last broadcast reported a connect; the error and disconnect branches
     * send a device-change notice only if it was set.
     */
    private volatile boolean mIsScoAudioConnected = false;

    private final static int BLUETOOTH_PROTECT_TIME_FOR_START = 2000;


    // Models on which Bluetooth SCO handling is skipped
    private static String[] unsurport_device_list = new String[] {"GT-S6818", "LA-Q1", };

    /**
     * Compares Build.MODEL exactly and case-sensitively against the list; a match makes start()
     * and stop() return without doing anything.
     */
    public static boolean isUnsorportDevice() {
        String model = Build.MODEL;
        for (String tmp : unsurport_device_list) {
            if (tmp.equals(model))
                return true;
        }

        return false;
    }

    private Runnable delayRunStartCmd = new Runnable() {
        public void run() {
            _start();
        }
    };

    private Runnable delayRunStopCmd = new Runnable() {
        public void run() {
            _stop();
        }
    };

    public void start() {
        if (isUnsorportDevice()){
            return;
        }
        _start();
    }

    /**
     * Does nothing unless the headset proxy reports connected audio and SCO is usable off call.
     * Otherwise it picks the audio mode by model or SDK level, turns the speakerphone off with a
     * device-change notice of 2, and requests SCO only if it is not already on.
     */
    private void _start() {
        BluetoothHeadsetProxy proxy = UctApi.getBluetoothHeadsetProxy();
        if ((proxy != null) && (proxy.hasAudioConnected())) {
            if (!mAudioManager.isBluetoothScoAvailableOffCall()) {
                return;
            }
            synchronized (mLock) {
                mIsScoStarted = true;
                m_preBluetoothOptionTime = SystemClock.elapsedRealtime();

                if(Build.MODEL.equals("PTM208-P")){
                    if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
                        mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                }else if(Build.MODEL.equals("HUAWEI MT2-L05")){
                    if (mAudioManager.getMode() != AudioManager.MODE_IN_CALL) {
                        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                    }
                }else if (Build.VERSION.SDK_INT >= 14) {
                    if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                } else {
                    if (mAudioManager.getMode() != AudioManager.MODE_IN_CALL) {
                        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                    }
                }
                
				if (mAudioManager.isSpeakerphoneOn()) {
					mAudioManager.setSpeakerphoneOn(false);
					VoiceDeviceControler.notifyDeviceChangedIntent(mContext, 2);
				}

                m_FailTryCount = 0;
                if (!mAudioManager.isBluetoothScoOn())
                    mAudioManager.startBluetoothSco();
                Log.d(TAG, "startBluetoothSco");
            }
            return;
        }
    }

    /**
     * Records stop_device_id so the disconnect broadcast can skip its device-change notice, then
     * tears down SCO.
     */
    public void stop(int stop_device_id) {
        if (isUnsorportDevice()){
            return;
        }

        synchronized (mLock) {
            _stop_device_id = stop_device_id;
        }
        _stop();
    }
    
    /**
     * The receiver reads this on disconnect and resets it to -1, where -1 means no stop id was
     * given.
     */
    private int _stop_device_id = -1;
    /**
     * Clears the started flag before stopping SCO, so a connect broadcast that arrives later does
     * not turn the route back on; it also releases any local player.
     */
    private void _stop() {
        synchronized (mLock) {
            m_preBluetoothOptionTime = SystemClock.elapsedRealtime();
            mIsScoStarted = false;

            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
            
            try{
            	if(localMediaPlayer!=null){
            		localMediaPlayer.stop();
            		localMediaPlayer.release();
            		localMediaPlayer = null;
            	}
            }catch(Throwable e){
            	e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Copies shared flags under mLock but calls the audio manager outside the lock.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!(action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED) || action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED))) {
                return;
            }

            // A missing extra yields -100, which ends up in the unknown-state branch.
            int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -100);
            Log.i(TAG, "action=" + action + " newState=" + newState);
            // 判断是否需要重新触发开启
            boolean isScoStarted = false;
            synchronized (mLock) {
                isScoStarted = mIsScoStarted;
            }

            // State 1, logged as a successful connect, switches the route on and sends a device
            // change of 2 only if start had been requested.
            if (newState == 1) {
                synchronized (mLock) {
                    mIsScoAudioConnected = true;
                }

                if (isScoStarted) {
                    mAudioManager.setBluetoothScoOn(true);
                    UctApi.do_clearVEBufData();
                    VoiceDeviceControler.notifyDeviceChangedIntent(mContext, 2);
                }
                Log.i(TAG, "sco connect succ");
            } else if (newState == 2) {
                Log.i(TAG, "sco connecting");
            } else if (newState == -1) {
                boolean oldIsScoAudioConnected = false;
                synchronized (mLock) {
                    oldIsScoAudioConnected = mIsScoAudioConnected;
                    mIsScoAudioConnected = false;
                }

                mAudioManager.setBluetoothScoOn(false);
                mAudioManager.stopBluetoothSco();
                if (oldIsScoAudioConnected)
					VoiceDeviceControler.notifyDeviceChangedIntent(mContext,
							mAudioManager.isSpeakerphoneOn() ? 1 : 0);

                Log.i(TAG, "sco connect fail");
            } else if (newState == 0) {
                Log.i(TAG, "sco disconnect");

                // State 0, logged as a disconnect, consumes the stop id. A device notice follows
                // only when no stop id was set, while the 1006 request goes out after every
                // disconnect of a connected link, carrying 1 or 0 from isXiguDevice.
                boolean oldIsScoAudioConnected = false;
                int stop_device_id = -1;
                synchronized (mLock) {
                    oldIsScoAudioConnected = mIsScoAudioConnected;
                    stop_device_id = _stop_device_id;

                    mIsScoAudioConnected = false;
                    _stop_device_id = -1;
                }

                mAudioManager.setBluetoothScoOn(false);
                
                if (oldIsScoAudioConnected) {
                    if (stop_device_id == -1)
                        VoiceDeviceControler.notifyDeviceChangedIntent(mContext, mAudioManager.isSpeakerphoneOn() ? 1 : 0);
                    int isXiguDevice = 0;
                    if(UctApi.isXiguDevice())
                        isXiguDevice = 1;
                    UctApi.do_UCTCOMMReq(1006, isXiguDevice, 0, 0, "", "", "");
                }
            } else {
                Log.i(TAG, "unkown state");
            }
        }
    };
    
}
