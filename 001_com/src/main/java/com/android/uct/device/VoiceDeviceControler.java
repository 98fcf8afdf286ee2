/*
 * Routes voice audio to the earpiece, speakerphone or Bluetooth SCO. start, stop and setDevice
 * each record a pending operation in curOp under mLock, cancel any earlier scheduled run, and
 * schedule cmdSetDevice through UCTUtils.delay. When cmdSetDevice runs it reads curOp and either
 * opens deviceId with open or restores normal audio and releases the wake lock in _realse. Unless
 * UctApi.isXiguDevice() is true, start and switch runs are spaced at least 2 s after the last run,
 * using preSwitchDeviceTime. A phone-state receiver registered in the constructor flags a change
 * when a call ends, and dispose unregisters it.
 */
package com.android.uct.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.uct.UctApi;
import com.android.uct.service.UctSvcApi;
import com.android.uct.util.UCTUtils;

/**
 * 音频设备控制器
 * 
 */
public class VoiceDeviceControler {
    /**
     * Action of the broadcast sent by notifyDeviceChangedIntent; its EXTA_DEVICE_ID extra holds
     * one of the three DEVICE_ constants below.
     */
    public final  static String ACTION_DEVICE_CHANGED = "com.pribebex.uct.audio_device_changed";
    public final  static String EXTA_DEVICE_ID = "device_id";
    public final  static int DEVICE_EARPHONE = 0;
    public final  static int DEVICE_SPEAKER = 1;
    public final  static int DEVICE_BLUETOOTH = 2;
    
    /**
     * Static so that the static setSpeakerOn can use it; it holds the manager from the most
     * recently constructed instance, and setSpeakerOn does nothing until one exists.
     */
    private static AudioManager _audioManager;
    /**
     * Set by setDevice and by the call-ended receiver; a DEVICE_OP_SWITCH run acts only while this
     * is true and clears it.
     */
    private volatile boolean mIsDeviceChanged = false;
    /**
     * Route last passed to setDevice; start runs and switch runs open this id.
     */
    private volatile int deviceId = DEVICE_SPEAKER;
    @SuppressWarnings("unused")
	private int m_oldAudioMode = AudioManager.MODE_IN_CALL;
    /**
     * Stays -1 if no AudioManager was available, in which case _realse leaves the speakerphone
     * setting alone.
     */
    private int m_oldIsSpeakOn = -1;
    private VoiceBluetoothHeadset mVoiceBluetoothHeadset; // 蓝牙耳机
    private Object mLock = new Object();
    /**
     * Broadcasts the new route so other components can follow it; setSpeakerOn and open call it
     * after changing the speaker state.
     */
    public static void notifyDeviceChangedIntent(Context context, int devId) {
        Intent intent = new Intent(ACTION_DEVICE_CHANGED);
        intent.putExtra(EXTA_DEVICE_ID, devId);
        context.sendBroadcast(intent);
        
        if(devId == DEVICE_EARPHONE) {
            return;
        }
    }
    private BroadcastReceiver broadcastReceiver;
    private Context mContext;
    /**
     * When true, start takes a partial wake lock that only _realse gives back.
     */
    private boolean mIsNeedKeepCpuRun = false;
    public void setKeepCpuRun(boolean b) {
    	mIsNeedKeepCpuRun = b;
    }
    /**
     * Reads the audio mode and speaker state at construction, before any route is opened.
     */
    public VoiceDeviceControler(Context context){
    	mContext = context;
    	pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mVoiceBluetoothHeadset = new VoiceBluetoothHeadset(context);
        _audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (_audioManager != null) {
            m_oldAudioMode = _audioManager.getMode();
            m_oldIsSpeakOn = _audioManager.isSpeakerphoneOn() ? 1 : 0;
        }
        
        // 注册电话监听
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                    String status = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    Log.i(TAG, "onCallStateChanged: " + status);
                    // When a call returns to idle, the changed flag is raised so that the next
                    // DEVICE_OP_SWITCH run reopens the route, and the service is told the wave
                    // device changed.
                    if (TelephonyManager.EXTRA_STATE_IDLE.equals(status)) {
                    	synchronized (mLock) {
                    		mIsDeviceChanged = true;
						}
                    	UctSvcApi.do_NotifyWaveDeviceChanged();
                    }
                }
            };
        };
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        itFilter.setPriority(1000);
        context.registerReceiver(broadcastReceiver, itFilter);
    }


    /** 获取当前的设备类型 */
    int  _getCurDeviceId() {
      if(_audioManager.isBluetoothScoOn()) {
    	  return DEVICE_BLUETOOTH;
      } else if(_audioManager.isSpeakerphoneOn()) {
    	  return DEVICE_SPEAKER;
      } else {
    	  return DEVICE_EARPHONE;
      }
    }
    /**
     * Reads curOp only when it runs, so only the last operation scheduled before it fires takes
     * effect; each scheduling call cancels the previous pending run.
     */
    private Runnable cmdSetDevice = new Runnable() {
		
		public void run() {
            TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // While a call is ringing or active, a pending stop only releases the wake lock, and
            // any other pending operation is dropped here, not retried.
            if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                synchronized (mLock) {
                    if (curOp == DEVICE_OP_STOP) {
                        _realse();
                    }
                }
                return;
            }
            
            // -1 means no route is to be opened after the lock is released.
            int id = -1;
            synchronized (mLock) {
				switch (curOp) {
				case DEVICE_OP_START:
					id = deviceId;
					// Timestamp that setDevice and start measure their 2-second spacing from.
					preSwitchDeviceTime = System.currentTimeMillis();
					break;
				case DEVICE_OP_STOP:
					preSwitchDeviceTime = System.currentTimeMillis();
					_realse();
					break;
				case DEVICE_OP_SWITCH:
				{
					// A switch run with no pending change does nothing and does not update the
					// timestamp.
					if(!mIsDeviceChanged) {
						return;
					}
					preSwitchDeviceTime = System.currentTimeMillis();
                    mIsDeviceChanged = false;
                    id = deviceId;
				}
				default:
					break;
				}
			}

            // open is called outside mLock, so setDevice, start and stop on other threads are not
            // held up by the audio manager calls it makes.
            if(id != -1) { // 需要打开设备
                open(id);
            }
		}
	};
	private final static int DEVICE_OP_START = 1;
	private final static int DEVICE_OP_STOP = 2;
	private final static int DEVICE_OP_SWITCH = 3;
	/**
	 * Starting in the stop state means a setDevice before the first start only stores the id.
	 */
	private int curOp = DEVICE_OP_STOP;
    /** 设置当前的语音设备 */
    public void setDevice(int id) {
    	synchronized (mLock) {
    		deviceId = id;
    		// While stopped, only the id is kept; the next start opens it.
    		if(DEVICE_OP_STOP == curOp) {
    			return;
    		}
    		
            UCTUtils.cancelDelayRun(cmdSetDevice);
    		mIsDeviceChanged = true;
    		curOp = DEVICE_OP_SWITCH;
            // Example: last run 500 ms ago gives a delay of 2000-500 = 1500 ms; last run 3000 ms
            // ago gives the fixed 300 ms.
            int timeDiff = Math.abs((int) (System.currentTimeMillis() - preSwitchDeviceTime));
            
            // keep at least 2 seconds between two device switches, except on xigu devices
            if (UctApi.isXiguDevice()) {
		        UCTUtils.delay(0, cmdSetDevice);
		    } else {
                if(timeDiff >= 2000) {
                    UCTUtils.delay(300, cmdSetDevice);
                } else {
                    UCTUtils.delay(2000-timeDiff, cmdSetDevice);
                }
		    }
		}
    }
    
    /**
     * The wake lock is taken before the curOp check, but only when none is held, so repeated
     * starts never stack locks.
     */
    public void start(){
    	PowerManager.WakeLock temp = null;
    	synchronized (mLock) {
    		if(mIsNeedKeepCpuRun && powerManagerWakeLock == null) {
	    		temp = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VoiceDeviceControler");
		    	powerManagerWakeLock = temp;
		    	powerManagerWakeLock.acquire();
    		}
    	}
    	
    	
    	synchronized (mLock) {
    		if(DEVICE_OP_START == curOp) {
    			return;
    		}
        	
            UCTUtils.cancelDelayRun(cmdSetDevice);
    		// The start run opens deviceId anyway, so any earlier pending change is cleared here.
    		mIsDeviceChanged = false;
    		curOp = DEVICE_OP_START;
            int timeDiff = Math.abs((int) (System.currentTimeMillis() - preSwitchDeviceTime));
            
    		if (UctApi.isXiguDevice()) {
		        UCTUtils.delay(0, cmdSetDevice);
		    } else {
                if(timeDiff >= 2000) {
                    UCTUtils.delay(300, cmdSetDevice);
                } else {
                    UCTUtils.delay(2000-timeDiff, cmdSetDevice);
                }
		    }
		}
	}
    
    /**
     * Release is always postponed 2000 ms; a start within that window cancels it, so a quick stop
     * then start keeps the route open.
     */
    public void stop(){
    	synchronized (mLock) {
    		if(curOp == DEVICE_OP_STOP) {
    			return;
    		}
        	
            UCTUtils.cancelDelayRun(cmdSetDevice);
    		mIsDeviceChanged = false;
    		curOp = DEVICE_OP_STOP;
            UCTUtils.delay(2000, cmdSetDevice);
		}
    }
    
    
	/**
	 * Called with mLock held from cmdSetDevice; the nested synchronized is fine because Java
	 * monitors are reentrant. Audio mode, speaker and Bluetooth are reset only with no phone call
	 * in progress, but the wake lock is released in every case.
	 */
	private void _realse(){
	    TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            if (m_oldAudioMode != -1) {
                _audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            if (m_oldIsSpeakOn != -1) {
                _audioManager.setSpeakerphoneOn(false);
            }
            mVoiceBluetoothHeadset.stop(-1);
	    }
	    synchronized (mLock) {
	    	if(powerManagerWakeLock != null) {
	    		powerManagerWakeLock.release();
		    	powerManagerWakeLock = null;
	    	}
		}
	}
	
	/**
	 * An exception from unregistering is caught so the Bluetooth headset is still disposed.
	 */
	public void dispose() {
        try {
            mContext.unregisterReceiver(broadcastReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mVoiceBluetoothHeadset.dispose();
	}
    
    public void checkChanged() {
    }

    /**
     * Returns true only when UctApi.isXiguDevice() is true and a wired headset is plugged in; as a
     * side effect it switches the speakerphone off so sound goes to the headset.
     */
    private boolean isP6300AWireHeadsetOn() {
        if (UctApi.isXiguDevice() && _audioManager.isWiredHeadsetOn()) {
            if (_audioManager.isSpeakerphoneOn()) {
                _audioManager.setSpeakerphoneOn(false);
            }
            return true;
        }
        return false;
    }
    
    private PowerManager.WakeLock powerManagerWakeLock = null;
	private PowerManager pm = null;
	/**
	 * Zero until the first start or stop run, so the first start normally gets the 300 ms delay.
	 */
	private long preSwitchDeviceTime = 0L;
    private String TAG = "VoiceDeviceControler";

    
    /**
     * Turns the speaker on, or off when a wired headset is plugged in.
     * A few models are switched to in-call mode, all others to normal mode.
     */
    public static void setSpeakerOn(Context ctx) {
        if (_audioManager == null) {
            return;
        }
        
        if (!Build.MODEL.equalsIgnoreCase("HUAWEI G520-0000") &&
            !Build.MODEL.equalsIgnoreCase("Simphone N2") &&
            !Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010") ) 
        {
            if (_audioManager.getMode() != AudioManager.MODE_NORMAL) {
                _audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            if( _audioManager.getMode()!=AudioManager.MODE_IN_CALL)
            {
            	_audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
        // With a wired headset, the speaker is only switched off, and the earphone broadcast sent,
        // if it was on; otherwise nothing is broadcast.
        if( _audioManager.isWiredHeadsetOn()) {
            if(_audioManager.isSpeakerphoneOn()) {
                _audioManager.setSpeakerphoneOn(false);
                notifyDeviceChangedIntent(ctx, DEVICE_EARPHONE);
            }
        } else {    
            _audioManager.setSpeakerphoneOn(true);
            notifyDeviceChangedIntent(ctx, DEVICE_SPEAKER);
        }
    }
    
    /**
     * Each case stops or starts Bluetooth before setting the audio mode and speaker, then
     * announces the route.
     */
    public void open(int id) {
        Log.d(TAG, "open id:" + id);
        switch (id) {
        case VoiceDeviceControler.DEVICE_EARPHONE:
            {
                // 停止蓝牙
                if (Build.MODEL.equals("Lenovo A850")) {
                    if(_audioManager.isBluetoothScoOn()) {
                        _audioManager.setBluetoothScoOn(false);
                    }
                } else {
                    mVoiceBluetoothHeadset.stop(VoiceDeviceControler.DEVICE_EARPHONE);
                }
                
                if (Build.MODEL.equals("PTM9100") || Build.MODEL.equals("PTM9100S")) {
                    if( _audioManager.getMode()!=AudioManager.MODE_IN_COMMUNICATION)
                    {
                    	_audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                } else {
                    // On the other models, AudioModeManager.isInvalidInCallMode() picks normal
                    // mode instead of in-call mode.
                    if (!AudioModeManager.isInvalidInCallMode()) {
                        if (_audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                            _audioManager.setMode(AudioManager.MODE_IN_CALL);
                        }
                    } else {
                        if (_audioManager.getMode() != AudioManager.MODE_NORMAL) {
                            _audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                }
               
                
                _audioManager.setSpeakerphoneOn(false);
                notifyDeviceChangedIntent(mContext, VoiceDeviceControler.DEVICE_EARPHONE);
            }
            break;
        case VoiceDeviceControler.DEVICE_SPEAKER:
            {
                // 停止蓝牙
                mVoiceBluetoothHeadset.stop(VoiceDeviceControler.DEVICE_SPEAKER);
                
                // With a wired headset on that path the method returns before setSpeakerOn, so no
                // route broadcast is sent.
                if(isP6300AWireHeadsetOn()){
                    return;
                }
                setSpeakerOn(mContext);

            }
            break;
        case VoiceDeviceControler.DEVICE_BLUETOOTH:
            {
                mVoiceBluetoothHeadset.start();
            }
        default:
            break;
        }
    }
}
