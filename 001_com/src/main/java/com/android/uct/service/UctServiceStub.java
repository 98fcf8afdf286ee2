/*
 * Binder-side implementation of the UCT service: each remote call is checked and forwarded to the
 * native layer through UctSvcApi, with session state kept in UCTCurrentStatus. do_UCTStart must
 * run before the other calls do useful work. It loads the native library, pushes video and GPS
 * settings, keeps the device awake, registers the audio devices and starts the engine with a
 * callback wrap. do_UCTEnd reverses this under the same write lock. A phone-state receiver lowers
 * the audio gains while a cellular call is active and restores them afterwards. Alarm broadcasts
 * drive a periodic NAT keep-alive request and a refresh of the foreground notification.
 */
package com.android.uct.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.uct.GRP_INFO;
import com.android.uct.UCTConfig;
import com.android.uct.USER_INFO;
import com.android.uct.client.IUctClient;
import com.android.uct.client.VideoClientApi;
import com.android.uct.device.OpenSLESDevice;
import com.android.uct.device.VoiceDeviceControler;
import com.android.uct.device.VoiceEngineWaveDevice;
import com.android.uct.device.VoiceEngineWaveDeviceOneThread;
import com.android.uct.util.UCTUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * stub 对象的实现
 */
public final class UctServiceStub extends IUctService.Stub {
    /**
     * The service this stub serves; it is used for system services, receivers and, when it is a
     * UCTService, foreground handling.
     */
    private Context context = null;
    /**
     * Created on each successful start; native events reach the client through it, and the login
     * timeout runnable reports through it.
     */
    private UCTSvcCallbackWrap m_svcCallBackWrap = null;
    /**
     * Alarm intents for the wake-up and the non-wake repeating broadcasts; both are cancelled in
     * do_UCTEnd.
     */
    private IUctClient clientStub;
    private IUCTDevice waveOutDevice = null;
    private IUCTDevice waveInDevice = null;
    /**
     * Guards start and end: a start while set returns -1, and an end while clear returns -1
     * without releasing anything.
     */
    private boolean isInited = false;
    private PowerManager.WakeLock powerManagerWakeLock = null;
    private PendingIntent keepIntent1 = null;
    private PendingIntent keepIntent2 = null;
    private BroadcastReceiver keepReceiver;
    private WifiManager.WifiLock wifiLock = null;

    private VoiceDeviceControler voiceDeviceControl;

    public static UctServiceStub InitServiceStub(Context context) {
        return new UctServiceStub(context);
    }

    /**
     * Always false, so the device-id step at the end of do_UCTStart is never taken.
     */
    private boolean isConfirmDeviceId() {
        return false;
    }

    /**
     * error 日志文件
     */
    public static void logToFile(String fileName, String msg, Throwable exp) {
        // Appends a timestamped line, and the stack trace when one is given, to a file in the
        // "uct" folder on external storage; every failure is swallowed.
        PrintStream printWriter = null;
        FileOutputStream trace = null;
        try {
            File sdcardFile = Environment.getExternalStorageDirectory();
            File logDir = new File(sdcardFile, "uct");
            logDir.mkdirs();

            File file = new File(logDir, fileName);
            boolean bAppend = true;
            // Rotation rule: once the file is over 1012 × 1024 = 1,036,288 bytes, the next write
            // truncates it instead of appending.
            if (file.exists() && file.length() > 1012 * 1024) {
                bAppend = false;
            }
            trace = new FileOutputStream(file, bAppend);
            SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            printWriter = new PrintStream(trace);
            printWriter.print(dateFmt.format(new Date()));
            printWriter.print(" : ");
            if (msg != null) {
                printWriter.append(msg + "\n");
            }
            if (exp != null) {
                exp.printStackTrace(printWriter);
            }
            printWriter.flush();
        } catch (Exception e) {
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
            try {
                if (trace != null) {
                    trace.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lowers both gains to 1 while a cellular call is dialled, ringing or off-hook, and restores
     * the last values set through do_setMicGain and do_setSpeakerGain once the phone is idle.
     */
    private BroadcastReceiver phoneStatusBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The outgoing-call broadcast is answered at once, without reading the call state.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                synchronized (this) {
                    UctSvcApi.setMicGain(1);
                    UctSvcApi.setSpeakerGain(1);
                }
                return;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                     synchronized (this) {
                          UctSvcApi.setMicGain(1);
                          UctSvcApi.setSpeakerGain(1);
                     }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                     synchronized (this) {
                          UctSvcApi.setMicGain(1);
                          UctSvcApi.setSpeakerGain(1);
                      }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    synchronized (this) {
                          // micGain and speakerGain start at 103 and 100 until a client changes
                          // them.
                          UctSvcApi.setMicGain(micGain);
                          UctSvcApi.setSpeakerGain(speakerGain);
                          // Asks the output device to check that it is still open after the call,
                          // skipped before start.
                          if(waveOutDevice!=null){
                              waveOutDevice.checkDeviceOpening();
                          }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The phone receiver is registered here, so it runs from construction on; do_UCTEnd
     * unregisters it.
     */
    UctServiceStub(Context context) {
        this.context = context;
        this.voiceDeviceControl = new VoiceDeviceControler(context);

        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        context.registerReceiver(phoneStatusBroadcastReceiver, filter);
    }

    @Override
    public int do_UCTStart(final IUctClient callback, final UCTConfig cfg) throws RemoteException {
        // The shared write lock keeps start and end from running at the same time.
        final Lock lock = UCTUtils.getUctWriteLock();
        lock.lock();
        int ret;
        try {
            if (isInited) {
                return -1;
            }
            // The flag is set before the work, so a second start returns -1 even when the first
            // one threw.
            isInited = true;

            UctSvcApi.loadJni(cfg.is_Awp_lib > 0, context);
            int type = 0;
            // Width goes in the high 16 bits and height in the low 16 bits: 640 × 480 gives (640
            // << 16) | 480 = 41,943,520.
            type = (cfg.video_up_width & 0xFFFF) << 16;
            type |= (cfg.video_up_height & 0xFFFF);

            // Bit rate is passed in thousands with integer division: 512000 becomes 512, and 999
            // becomes 0.
            UctSvcApi.initVideoUpCfg(type, cfg.video_up_FrameRate, cfg.video_up_iBitRate / 1000);
            UctSvcApi.initGPSCfg(cfg.GpsSwitch, cfg.GpsSignal, cfg.GpsTime, cfg.GpsIp, cfg.GpsPort);
            clientStub = callback;

            voiceDeviceControl.setKeepCpuRun(cfg.device_wake_interval > 0);
            // An interval of 0 keeps the CPU on with one partial wake lock, held until do_UCTEnd.
            // A positive interval uses repeating alarms instead.
            if (cfg.device_wake_interval == 0) {// 进程不休眠
                if (powerManagerWakeLock == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    powerManagerWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UctServiceStub");
                    powerManagerWakeLock.acquire();
                }
            } else {
                // On the two listed models no alarms are set, but the keep-alive receiver below is
                // still registered.
                if (!(Build.MODEL.equals("PTM9100") || Build.MODEL.equals("PTM9100S"))) {
                    Intent updateIntent = new Intent("com.android.uct.service.keep.rtc_wake");
                    keepIntent1 = PendingIntent.getBroadcast(context, 1, updateIntent, PendingIntent.FLAG_IMMUTABLE);
                    Intent updateIntent2 = new Intent("com.android.uct.service.keep.rtc");
                    keepIntent2 = PendingIntent.getBroadcast(context, 2, updateIntent2, PendingIntent.FLAG_IMMUTABLE);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    long triggerAtTime = System.currentTimeMillis();
                    // Cancelling first keeps a restart from stacking a second schedule on the same
                    // intent.
                    alarmManager.cancel(keepIntent1);
                    // The interval is in seconds: 60 gives a 60000 ms repeat, first firing 1 s
                    // from now. The RTC_WAKEUP alarm wakes the device; the RTC one below fires
                    // only while awake.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime + 1000, cfg.device_wake_interval * 1000, keepIntent1);

                    if (keepIntent2 != null) {
                        alarmManager.cancel(keepIntent2);
                        alarmManager.setRepeating(AlarmManager.RTC, triggerAtTime + 1000, cfg.device_wake_interval * 1000, keepIntent2);
                    }
                }
                // A remote start runs on a binder thread, which has no looper of its own.
                final Handler handler = new Handler(Looper.getMainLooper());

                Runnable keepRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The NAT interval is read from the start configuration; a later
                        // do_change_config does not reach it.
                        final int uct_iSysNatTime = cfg.uct_iSysNatTime;
                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rtc_wakelock");
                        // The timed acquire releases itself after 1000 ms, so no release call is
                        // needed.
                        lock.acquire(1000);

                        try {
                            long curTime = System.currentTimeMillis();
                            if (uct_iSysNatTime != 0) {
                                // Math.abs makes a clock set backwards count as elapsed time too.
                                // With uct_iSysNatTime 30, request 1004 is sent once 30000 ms have
                                // passed since the last one.
                                if (Math.abs(curTime - preKeepNatTime) >= uct_iSysNatTime * 1000) {
                                    System.out.println("preKeepNatTime=" + preKeepNatTime);
                                    preKeepNatTime = curTime;
                                    do_UCTCOMMReq(1004, 0, 0, 0, "", "", "");
                                }
                                // The foreground notification is re-posted at most every 3 × 60 ×
                                // 1000 = 180000 ms.
                                if (Math.abs(curTime - prekeepWakeTime) >= 3 * 60 * 1000) {
                                    prekeepWakeTime = curTime;
                                    updateNotification();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // Reschedules itself on the main looper every uct_iSysNatTime seconds.
                        handler.postDelayed(this, cfg.uct_iSysNatTime * 1000);
                    }
                };

                Runnable keepNatRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            do_UCTCOMMReq(1004, 0, 0, 0, "", "", "");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        preKeepNatTime = System.currentTimeMillis();
                    }
                };

                // Handles both alarm broadcasts the same way. Each one starts a new thread that
                // holds a one-second wake lock while it checks the keep-alive timers.
                keepReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, Intent intent) {
                        final int uct_iSysNatTime = cfg.uct_iSysNatTime;
                        if ("com.android.uct.service.keep.rtc_wake".equals(intent.getAction())
                                || "com.android.uct.service.keep.rtc".equals(intent.getAction())) {
                            new Thread() {
                                public void run() {
                                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                                    PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rtc_wakelock");
                                    lock.acquire(1000);

                                    try {
                                        long curTime = System.currentTimeMillis();
                                        // A NAT time of 0 turns off both the keep-alive request
                                        // and the notification refresh.
                                        if (uct_iSysNatTime != 0) {
                                            // Both alarms can fire close together, so the check
                                            // and the update of preKeepNatTime are done under the
                                            // stub's monitor, letting only one of them send
                                            // request 1004.
                                            synchronized (UctServiceStub.this) {
                                            if (Math.abs(curTime - preKeepNatTime) >= uct_iSysNatTime * 1000) {
                                                System.out.println("preKeepNatTime=" + preKeepNatTime);
                                                preKeepNatTime = System.currentTimeMillis();
                                                do_UCTCOMMReq(1004, 0, 0, 0, "", "", "");
                                            }
                                            }
                                            if (Math.abs(curTime - prekeepWakeTime) >= 3 * 60 * 1000) {
                                                prekeepWakeTime = curTime;
                                                updateNotification();
                                            }
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                };
                            }.start();
                        }
                    }
                };
                IntentFilter filter = new IntentFilter("com.android.uct.service.keep.rtc");
                filter.addAction("com.android.uct.service.keep.rtc_wake");

                // The alarms are the app's own broadcasts.
                context.registerReceiver(keepReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }

            // Wi-Fi is kept fully on for the whole session, whatever the wake interval; the lock
            // is released in do_UCTEnd.
            if (wifiLock == null) {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "UctServiceStub");
                wifiLock.acquire();
            }

            m_svcCallBackWrap = new UCTSvcCallbackWrap(callback, context);
            // The configuration is published for the rest of the service before the native engine
            // starts.
            UCTCurrentStatus.getInstance().setConfig(cfg);

            VideoClientApi._VideoStart(context);

            // Log setup is best effort: an error here is printed and start goes on.
            if (!TextUtils.isEmpty(cfg.log_dir)) {
                try {
                    UctSvcApi.SetLogDir(cfg.log_dir);
                    UctSvcApi.enableLog(cfg.Enable_Uct_Log);
                    VideoClientApi._SetLogDir(cfg.log_dir);
                    VideoClientApi.EnableLog(cfg.Enable_Uct_Log);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // With OpenSL ES only an output device is registered, so waveInDevice stays null.
            // Otherwise uct_use_double_thread_for_audio picks the engine: 1 selects
            // VoiceEngineWaveDevice, any other value selects VoiceEngineWaveDeviceOneThread.
            if (UctSvcApi.isOpenSlesSurport()) {
                UctSvcApi.UCTRegisterDevice(2, "WaveOutDevice", waveOutDevice = new OpenSLESDevice(context,voiceDeviceControl), 0, 0);
            } else if (cfg.uct_use_double_thread_for_audio != 1) {
                UctSvcApi.UCTRegisterDevice(0, "WaveInDevice", waveInDevice = VoiceEngineWaveDeviceOneThread.getInstance(context,voiceDeviceControl).getWaveInDevice(), 1, 320);
                UctSvcApi.UCTRegisterDevice(1, "WaveOutDevice", waveOutDevice = VoiceEngineWaveDeviceOneThread.getInstance(context,voiceDeviceControl).getWaveOutDevice(), 0, 0);
            }else{
                UctSvcApi.UCTRegisterDevice(0, "WaveInDevice", waveInDevice = VoiceEngineWaveDevice.getInstance(context,voiceDeviceControl).getWaveInDevice(), 1, 320);
                UctSvcApi.UCTRegisterDevice(1, "WaveOutDevice", waveOutDevice = VoiceEngineWaveDevice.getInstance(context,voiceDeviceControl).getWaveOutDevice(), 0, 0);
            }

            // The native start result is what the caller receives; any throwable above turns it
            // into -1.
            ret = UctSvcApi.UCTStart(m_svcCallBackWrap);

            if (isConfirmDeviceId()) {
                UctSvcApi.setPhoneDeviceId(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ret = -1;
        } finally {
            lock.unlock();
        }

        return ret;
    }

    @Override
    public int do_UCTEnd() throws RemoteException {
        Lock __lock = UCTUtils.getUctWriteLock();

        __lock.lock();
        try {
            if (context instanceof UCTService) {
                UCTService service = (UCTService) context;
                if (Build.VERSION.SDK_INT < 8) {
                    service.stopForeground(true);
                } else {
                    service.stopForeground(true);
                }
            }
            // Runs even when the service was never started; an unregister of a receiver already
            // removed throws, and that is swallowed here.
            try {
                context.unregisterReceiver(phoneStatusBroadcastReceiver);
            } catch (Throwable e) {
            }

            // Without a prior start nothing else is released and -1 is returned.
            if (!isInited) {
                return -1;
            }
            isInited = false;
            if (powerManagerWakeLock != null) {
                powerManagerWakeLock.release();
                powerManagerWakeLock = null;
            }

            if (keepIntent1 != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(keepIntent1);
            }

            if (keepIntent2 != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(keepIntent2);
                keepIntent2 = null;
            }

            if (keepReceiver != null) {
                context.unregisterReceiver(keepReceiver);
                keepReceiver = null;
            }

            if (wifiLock != null) {
                wifiLock.release();
                wifiLock = null;
            }

            // The native logout is only called while a login is recorded, but the flag is cleared
            // in every case.
            if (UCTCurrentStatus.getOpLogSession().is_login) {
                UctSvcApi.UCTLogOut();
            }
            UCTCurrentStatus.getOpLogSession().is_login = false;

            int ret = UctSvcApi.UCTEnd();

            if(voiceDeviceControl!=null){
                voiceDeviceControl.dispose();
            }

            if (waveInDevice != null) {
                waveInDevice.dispose();
            }
            if(waveOutDevice!=null){
                waveOutDevice.dispose();
            }
            return ret;
        } finally {
            __lock.unlock();
        }
    }

    @Override
    public int do_UCTLoginReq(String chDn, String pwd, String ip, int type, int timeout) throws RemoteException {
        if (chDn == null || pwd == null || ip == null) {
            return -1;
        }
        if (type == 0) {
            UCTCurrentStatus.getInstance().setLoginTel(chDn);
        }
        UCTCurrentStatus.getInstance().setServerIp(ip);
        // Closes any pending login op-log entry with code 20001 before a new one is opened.
        UCTCurrentStatus.getOpLog().endLog(UCTCurrentStatus.getOpLogSession().opId_login, 20001);
        // With a positive timeout, beginLog gets a runnable that reports a login confirmation with
        // code 20000; otherwise no runnable is passed.
        if (timeout > 0) {
            UCTCurrentStatus.getOpLogSession().opId_login = UCTCurrentStatus.getOpLog().beginLog(timeout, "用户登录", new Runnable() {
                @Override
                public void run() {
                    // A login sent before the service started has no wrap to report through.
                    if (m_svcCallBackWrap != null)
                        m_svcCallBackWrap.UCT_LoginCfm(20000, "", 0L);
                }
            });
        } else {
            UCTCurrentStatus.getOpLogSession().opId_login = UCTCurrentStatus.getOpLog().beginLog(timeout, "用户登录", null);
        }
        // A session already logged in is logged out natively before the new login request.
        if (UCTCurrentStatus.getOpLogSession().is_login) {
            UctSvcApi.UCTLogOut();
            UCTCurrentStatus.getOpLogSession().is_login = false;
        }
        try {
            return UctSvcApi.UCTLoginReq(chDn, pwd, ip, type);
        } catch (Throwable e) {
            e.printStackTrace();
            // Any native failure reaches the client only as a bare RemoteException.
            throw new RemoteException();
        }
    }

    @Override
    public int do_UCTLogOut() throws RemoteException {
        if (!UCTCurrentStatus.getOpLogSession().is_login) {
            return 0;
        }
        UCTCurrentStatus.getOpLogSession().is_login = false;

        return UctSvcApi.UCTLogOut();
    }

    @Override
    public int do_UCTSCallMoReq(String pcCalled, int isVideoCall) throws RemoteException {
        // Null or empty called numbers are rejected with -1 before reaching native code.
        if (pcCalled == null || pcCalled.length() == 0) {
            return -1;
        }
        return UctSvcApi.UCTSCallMoReq(pcCalled, isVideoCall);
    }

    @Override
    public int do_UCTSCallMtRsp() throws RemoteException {
        return UctSvcApi.UCTSCallMtRsp();
    }

    @Override
    public int do_UCTSCallRelReq(int usCause) throws RemoteException {
        return UctSvcApi.UCTSCallRelReq(usCause);
    }

    @Override
    public int do_UCTSetVolume(int uiVolume) throws RemoteException {
        // Only the low 16 bits pass: 0x12345 becomes 0x2345, and -1 becomes 65535.
        uiVolume &= 0xFFFF;
        return UctSvcApi.UCTSetVolume(uiVolume);
    }

    @Override
    public int do_UCTSetSpeakerOn(boolean on) {
        // Before start there is no output device, so -1 is returned.
        if (waveOutDevice == null) {
            return -1;
        }

        if (on) {
             // Parameter 2 carries the output route: 1 for speaker on, 0 for off.
             waveOutDevice.SetDevicePara(2, 1);
        } else {
             waveOutDevice.SetDevicePara(2, 0);
        }

        return 0;
    }

    @Override
    public int do_SetVioceDevice(int id) {
        if (waveOutDevice == null) {
            return -1;
        }

        // Uses the same parameter 2 as do_UCTSetSpeakerOn, but passes the caller's id unchanged.
        waveOutDevice.SetDevicePara(2, id);

        return 0;
    }

    @Override
    public int do_UCTImDataReq(int DnTpye, String pcDst, String pucContent) throws RemoteException {
        if (pcDst == null || pucContent == null) {
            return -1;
        }

        try {
            // The length sent is the UTF-8 byte count, not the character count: "你好" is 2
            // characters and 6 bytes.
            byte[] _tmpContent = pucContent.getBytes("UTF-8");
            final int ret = UctSvcApi.UCTImDataReq(DnTpye, pcDst, _tmpContent, _tmpContent.length);
            return ret;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int do_UCTGCallMoReq(String pcCalled) throws RemoteException {
        if (pcCalled == null) {
            return -1;
        }

        // The audio devices are started before the group call request; a null device is skipped,
        // which leaves no input device when OpenSL ES is used.
        if (waveOutDevice != null) {
            waveOutDevice.StartDevice();
        }
        if (waveInDevice != null) {
            waveInDevice.StartDevice();
        }

        return UctSvcApi.UCTGCallMoReq(pcCalled);
    }

    @Override
    public int do_UCTGCallPressReq() throws RemoteException {
        return UctSvcApi.UCTGCallPressReq();
    }

    @Override
    public int do_UCTGCallPressRelReq() throws RemoteException {
        return UctSvcApi.UCTGCallPressRelReq();
    }

    @Override
    public int do_UCTGCallRelReq(int ret, String gid) throws RemoteException {
        // A null group id is sent as an empty string.
        if (gid == null) {
            return UctSvcApi.UCTGCallRelReq(ret, "");
        } else {
            return UctSvcApi.UCTGCallRelReq(ret, gid);
        }
    }

    @Override
    public String do_UCTGcallQueryTalking() throws RemoteException {
        return UctSvcApi.UCTGcallQueryTalking();
    }

    @Override
    public int do_UCTQueryGList(String cGid, List<GRP_INFO> grpList) throws RemoteException {
        if (grpList == null) {
            return -1;
        }

        // Native results are collected into the caller's list through the QueryGroupResult
        // wrapper; a null group id becomes an empty string.
        QueryGroupResult qryResult = new QueryGroupResult(grpList);
        if (cGid == null) {
            return UctSvcApi.UCTQueryGList("", qryResult);
        } else {
            return UctSvcApi.UCTQueryGList(cGid, qryResult);
        }
    }

    @Override
    public int do_UCTQueryUList(String cGid, List<USER_INFO> usrList) throws RemoteException {
        // Unlike the group query, an empty group id is rejected here as well as a null one.
        if (cGid == null || cGid.length() == 0) {
            return -1;
        }

        if (usrList == null) {
            return -1;
        }

        QueryUsrResult qryResult = new QueryUsrResult(usrList);
        return UctSvcApi.UCTQueryUList(cGid, qryResult);
    }

    @Override
    public String do_UCTDisplayVer() throws RemoteException {
        return UctSvcApi.UCTDisplayVer();
    }

    @Override
    public int do_PhoneVideoDownReq(String tel) throws RemoteException {
        return UctSvcApi.PhoneVideoDownReq(tel);
    }

    @Override
    public int do_PhoneVideoUpReq(int DnType, String pcCallView) throws RemoteException {
        return UctSvcApi.PhoneVideoUpReq(DnType, pcCallView);
    }

    @Override
    public int do_PhoneVideoUpRsp(String pcCalling, int iAccept) throws RemoteException {
        return UctSvcApi.PhoneVideoUpRsp(pcCalling, iAccept);
    }

    @Override
    public int do_PhoneVideoDownRsp(String pcCalling, int iAccept, String to) throws RemoteException {
        // Any throwable from the three-argument native call falls back to the two-argument form,
        // which drops the target.
        try {
            return UctSvcApi.PhoneVideoDownRsp(pcCalling, iAccept, to);
        } catch (Throwable e) {
            return UctSvcApi.PhoneVideoDownRsp(pcCalling, iAccept);
        }
    }

    @Override
    public int do_UCTCOMMReq(final int  type,final int  arg1,final int arg2,final int arg3,final String str1,final String str2,final String str3) throws RemoteException {
        // The native request runs in a runnable handed to UCTUtils.delay with a delay of 0. The
        // method returns 0 without waiting, so the native result never reaches the caller.
        UCTUtils.delay(0,new Runnable() {
            @Override
            public void run() {
                int ret = UctSvcApi.UCTCOMMReq(type, arg1, arg2, arg3, str1, str2, str3);
                if(ret ==0){
                    switch(type){
                    // A successful type 1000 request opens an op-log entry with a 60-second
                    // timeout.
                    case 1000:
                        UCTCurrentStatus.getOpLogSession().opid_open_lock = UCTCurrentStatus.getOpLog().beginLog(60 * 1000, "开锁", null);
                        break;
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int do_UCTModifyPwdReq(String newPwd, String oldPwd, int timeout) throws RemoteException {
        // The op-log entry is opened before the native request, even when the native call fails.
        UCTCurrentStatus.getOpLogSession().opid_modify_pwd = UCTCurrentStatus.getOpLog().beginLog(timeout, "修改密码", null);
        final int ret = UctSvcApi.UCTModifyPwdReq(newPwd, oldPwd);
        return ret;
    }

    @Override
    public int do_writeLog(String msg) throws RemoteException {
        return UctSvcApi.WriteLog(msg);
    }

    @Override
    public int do_change_config(UCTConfig cfg) throws RemoteException {
        UCTCurrentStatus.getInstance().setConfig(cfg);

        int type = 0;
        type = (cfg.video_up_width & 0xFFFF) << 16;
        type |= (cfg.video_up_height & 0xFFFF);

        UctSvcApi.initVideoUpCfg(type, cfg.video_up_FrameRate, cfg.video_up_iBitRate / 1000);
        UctSvcApi.initGPSCfg(cfg.GpsSwitch, cfg.GpsSignal, cfg.GpsTime, cfg.GpsIp, cfg.GpsPort);
        UctSvcApi.enableLog(cfg.Enable_Uct_Log);

        VideoClientApi.EnableLog(cfg.Enable_Uct_Log);
        return 0;
    }

    @Override
    public int do_beginOpLog(String opname) throws RemoteException {
        // Opens an op-log entry with timeout 0 and no runnable, and returns its id for do_endOpLog
        // or do_cancelLog.
        return UCTCurrentStatus.getOpLog().beginLog(0, opname, null);
    }

    @Override
    public int do_endOpLog(int logId, String err) throws RemoteException {
        UCTCurrentStatus.getOpLog().endLog(logId, err);
        return 0;
    }

    @Override
    public void do_cancelLog(int logId) throws RemoteException {
        UCTCurrentStatus.getOpLog().cancelLog(logId);
    }

    @Override
    public int do_UCTGetPlayData(byte[] data, int len, int bForce) {
        return UctSvcApi.GetPlayData(data, len, bForce);
    }

    @Override
    public int do_UCTPutMicData(byte[] data, int len, int delayMs) {
        return UctSvcApi.PutMicData(data, len, delayMs);
    }

    /**
     * Last gains set by the client; the phone receiver restores these once a cellular call ends.
     */
    private int micGain=103;
    private int speakerGain=100;

    @Override
    public synchronized int do_setMicGain(int gain) throws RemoteException {
        micGain=gain;
        return UctSvcApi.setMicGain(gain);
    }

    @Override
    public synchronized int do_setSpeakerGain(int gain) throws RemoteException {
        speakerGain=gain;
        return UctSvcApi.setSpeakerGain(gain);
    }

    @Override
    public int do_setVEBufSize(int micBuf, int playBuf) throws RemoteException {
        return UctSvcApi.setVEBufSize(micBuf, playBuf);
    }

    /**
     * Saved by do_startForeground so updateNotification can post the same notification again.
     */
    private Notification notification;
    private int notificationId;

    /**
     * Times of the last notification refresh and the last NAT keep-alive. They are written from
     * alarm threads and read across threads, hence volatile.
     */
    private volatile long prekeepWakeTime=0;
    private volatile long preKeepNatTime=0;

    @Override
    public int do_startForeground(int id, Notification notification)throws RemoteException {
        if (context instanceof UCTService) {
            UCTService service=(UCTService) context;
            service.startForeground(id, notification);
            this.notification = notification;
            this.notificationId = id;
        }
        return 0;
    }

    private void updateNotification() {
        // Does nothing until do_startForeground has supplied a notification.
        if (notification==null) {
            return;
        }

        if(context instanceof UCTService){
            UCTService service=(UCTService) context;
                service.startForeground(this.notificationId,this.notification);
        }
    }

    @Override
    public int do_CancelQueryGListFormIdx() throws RemoteException {

        return UctSvcApi.CancelQueryGListFormIdx();
    }

    @Override
    public int do_ImDataColorAck(String pcDst, int msgid, int flagId,
            int subType, int CfmType) throws RemoteException {

        return UctSvcApi.ImDataColorAck(pcDst, msgid, flagId, subType, CfmType);
    }

    @Override
    public int do_QueryGListFormIdx(String dn) throws RemoteException {

        return UctSvcApi.QueryGListFormIdx(dn);
    }

    @Override
    public int do_QuerySubscibeUList(String dn, List<USER_INFO> usrList)
            throws RemoteException {
        // Unlike do_UCTQueryUList, no argument is checked before the native query.
        QueryUsrResult qryResult = new QueryUsrResult(usrList);
        return UctSvcApi.QuerySubscibeUList(dn, qryResult);
    }

    @Override
    public int do_setPhoneComment(String pcDstId, String pcSrcId,
            String pcInfoIn, String pcInfoOut, int InfoOutLen)
            throws RemoteException {
        return UctSvcApi.do_setPhoneComment(pcDstId, pcSrcId, pcInfoIn, pcInfoOut, InfoOutLen);
    }

    @Override
    public int do_UCTImDataColorReq(int iDnType, String peerDn, int iFlagId,
            int subType, byte[] content, int iLen) throws RemoteException {
        // Any throwable from the native call is printed and returned to the client as -1.
        try {
            return UctSvcApi.UCTImDataColorReq(iDnType, peerDn, iFlagId, subType, content, iLen);
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int net_do_UCTLogOut() throws RemoteException {
        // Clears the login flag and logs out natively without checking the flag first, unlike
        // do_UCTLogOut.
        UCTCurrentStatus.getOpLogSession().is_login = false;
        return UctSvcApi.UCTLogOut();
    }

    @Override
    public int UctCommMsgUp(int len, byte[] data, String to)
            throws RemoteException {
        // Passed straight to native code; the length is not checked against the array.
        return UctSvcApi.UctCommMsgUp(len, data, to);
    }
}
