/*
 * Bridges the UCT library's callback interface (IUCTCallback) to the app: each callback logs its
 * arguments and passes the event to every listener registered for that kind of event. For most
 * callbacks it also folds the listeners' nonzero return codes into one result. Listeners are
 * grouped by an integer index from CallBackListener. registerObserver lazily creates the
 * Observable for an index, while unregisterObserver and unregisterAll shrink it and set the field
 * back to null once it is empty, and every dispatcher treats a null field as zero listeners. A
 * single init listener, not an Observable, confirms SDK start-up and answers integer config reads,
 * with built-in defaults filling in when it returns -1. The class also keeps login state for the
 * watermark and watches the phone's call state, so a ringing or answered phone call triggers
 * releaseAll(1001).
 */
package com.android.uct.service;

import android.content.Context;
import android.location.Location;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.uct.CallBackListener;
import com.android.uct.ContactCallBack;
import com.android.uct.CreateGroupCfmListener;
import com.android.uct.DataTransportInfoListener;
import com.android.uct.DeleteGroupCfmListener;
import com.android.uct.EastoneResultListener;
import com.android.uct.IEastoneCfmListener;
import com.android.uct.IUCMissingCallListener;
import com.android.uct.IUCTAmbienceListener;
import com.android.uct.IUCTAudioCallSuspend;
import com.android.uct.IUCTDispatchListener;
import com.android.uct.IUCTGCallListener;
import com.android.uct.IUCTGPRSListener;
import com.android.uct.IUCTGVideoListener;
import com.android.uct.IUCTGroupInfoListener;
import com.android.uct.IUCTGroupStatusChangeListener;
import com.android.uct.IUCTGroupSubscibeListener;
import com.android.uct.IUCTInitListener;
import com.android.uct.IUCTLoginListener;
import com.android.uct.IUCTQuitGroupCfmListener;
import com.android.uct.IUCTSCallListener;
import com.android.uct.IUCTSCallMtIndListener;
import com.android.uct.IUCTShortMsgListener;
import com.android.uct.IUCTUserChangeListener;
import com.android.uct.IUCTVideoTransferListener;
import com.android.uct.IUctRateCallBackListener;
import com.android.uct.IUctSVideoCallBack;
import com.android.uct.IUctSVideoMtIndListener;
import com.android.uct.ModifyPwdCfmListener;
import com.android.uct.ReleaseListener;
import com.android.uct.UctMeetListener;
import com.android.uct.bean.ContactUser;
import com.android.uct.bean.GroupData;
import com.android.uct.bean.GroupOrganizationBean;
import com.android.uct.bean.NewVersionBean;
import com.android.uct.bean.User;
import com.android.uct.exception.UctLibException;
import com.android.uct.utils.LogHelper;
import com.android.uct.utils.UctLibUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every per-kind Observable field starts null and only registerObserver creates one, so an event
 * arriving before any listener of its kind is registered is logged and then dropped. The
 * dispatcher then returns its starting code, which is 0 for some callbacks and -1 for others.
 * Shared session state is the online flag and loginNumber, both written by UCT_LoginCfm. The
 * config defaults map is filled once by the constructor and only read afterwards.
 */
public class UctCallbackBusiness implements IUCTCallback {
    /**
     * 默认配置参数
     */
    private final Map<Integer, Integer> defaultLibConfigList = new HashMap<Integer, Integer>();

    /**
     * 初始化回调
     */
    private IUCTInitListener initListener;

    /**
     * 登录回调
     */
    private Observable<IUCTLoginListener> loginMObservers = null;
    /**
     * 组织结构信息回调
     */
    private Observable<IUCTGroupInfoListener> groupInfoListener = null;

    /**
     * 组织结构信息订阅回调
     */
    private Observable<IUCTGroupSubscibeListener> groupSubscibeListener = null;
    /**
     * 组呼回调
     */
    private Observable<IUCTGCallListener> groupCallListener = null;
    /**
     * 单呼回调
     */
    private Observable<IUCTSCallListener> iUCTSCallListener = null;

    /**
     * 单呼来电回调
     */
    private Observable<IUCTSCallMtIndListener> iUCTSCallMtIndListener = null;
    /**
     * 视频呼叫回调
     */
    private Observable<IUctSVideoCallBack> iUctSVideoCallBack = null;

    /**
     * 视频呼叫来电回调
     */
    private Observable<IUctSVideoMtIndListener> iUctSVideoMtIndListener = null;

    /**
     * 文件传输回调
     */
    private Observable<DataTransportInfoListener> dataTransportInfoListener = null;

    /**
     * 用户数据变化回调
     */
    private Observable<IUCTUserChangeListener> iUCTUserChangeListener = null;

    /**
     * 创建组回调
     */
    private Observable<CreateGroupCfmListener> createGroupCfmListener = null;

    /**
     * 删除组回调
     */
    private Observable<DeleteGroupCfmListener> deleteGroupCfmListener = null;
    /**
     * 退出组回调
     */
    private Observable<IUCTQuitGroupCfmListener> iUCTQuitGroupCfmListener = null;

    /**
     * 邀请建立视频转发回调
     */
    private Observable<IUCTVideoTransferListener> iUCTVideoTransferListener = null;

    /**
     * 群呼视频信息回调
     */
    private Observable<IUCTGVideoListener> iUCTGVideoListener = null;
    /**
     * 上下文环境信息为回调
     */
    private Observable<IUCTAmbienceListener> iUCTAmbienceListener = null;

    /**
     * 响铃后去电去无应答通知回调
     */
    private Observable<IUCMissingCallListener> iUCMissingCallListener = null;

    /**
     * 其他信息回调(呼叫据不--呼叫忙通道-发送 联系人列表组包 获取分机列表)
     */
    private Observable<IUCTDispatchListener> iUCTDispatchListener = null;

    /**
     * 码流回调
     */
    private Observable<IUctRateCallBackListener> iUctRateCallBackListener = null;

    /**
     * 收到易通消息确认
     */
    private Observable<IEastoneCfmListener> iEastoneCfmListener = null;

    /**
     * 即时消息中心排序信息
     */
    private Observable<EastoneResultListener> eastoneResultListener = null;

    /**
     * 即时消息回调
     */
    private Observable<IUCTShortMsgListener> iUCTShortMsgListener = null;

    /**
     * 群成员上线/下线通知回调
     */
    private Observable<IUCTGroupStatusChangeListener> iUCTGroupStatusChangeListener = null;

    /**
     * 多媒体会议回调
     */
    private Observable<UctMeetListener> uctMeetListener = null;

    /**
     * 单呼挂起/唤醒回调
     */
    private Observable<IUCTAudioCallSuspend> iUCTAudioCallSuspend = null;

    /**
     * GPRS信息回调
     */
    private Observable<IUCTGPRSListener> iUCTGPRSListener = null;

    /**
     * 获取沟通录内容回调
     */
    private Observable<ContactCallBack> contactCallBackListener = null;

    /**
     * 修改密码回调
     */
    private Observable<ModifyPwdCfmListener> modifyPwdCfmListener = null;

    /**
     * App 升级回调
     */
    private Observable<AppUpgrade.UpgradeResponse> upgradeResponse = null;

    /**
     * 推出 app 接口
     */
    private Observable<ReleaseListener> releaseListener = null;

    /**
     * 是否在线
     */
    private boolean isUserOnline = false;

    /**
     * 登录 账号
     */
    private String loginNumber = "";

    /**
     * Context stored by the constructor and kept for the object's lifetime; releaseAll uses it to
     * read network availability and network type and to release audio through UctLibUtils.
     */
    private Context mbContext;

    /**
     * Telephony service handle taken from the constructor's Context; the constructor registers
     * phoneStateListener on it for call-state changes, and isBusy reads the current call state
     * from it on demand.
     */
    private TelephonyManager tm;

    /**
     * Audio service handle obtained in initAudio, where it is used once to request audio focus at
     * construction time.
     */
    private AudioManager audioManager;

    /**
     * Setup order: the Context is stored first, because releaseAll, reachable from the call-state
     * listener, needs it. Then call-state listening starts, audio focus is requested, and last the
     * config defaults are filled. So defaultLibConfigList holds its entries only once the
     * constructor has returned. All service handles come from the Context passed in, which must
     * therefore be non-null.
     */
    public UctCallbackBusiness(Context mContext) {
        mbContext = mContext;
        LogHelper.i("UctCallbackBusiness init");
        tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // phoneStateListener is declared further down, but as an instance field initializer it is
        // assigned before this constructor body runs, so a non-null listener is what gets
        // registered here for LISTEN_CALL_STATE.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        initAudio(mContext);
        initConfig();
    }

    /**
     * Returns true while the device's ordinary telephony is ringing or off-hook and false when it
     * is idle. The state is read live from TelephonyManager on each call; it is not a cached copy
     * of what phoneStateListener last saw.
     */
    protected boolean isBusy() {
        int status = tm.getCallState();
        return (status == TelephonyManager.CALL_STATE_RINGING || status == TelephonyManager.CALL_STATE_OFFHOOK);
    }

    /**
     * Telephony call-state callback: IDLE only logs, while OFFHOOK and RINGING both lead to
     * releaseAll(1001), so a phone call that rings or is answered makes every registered release
     * listener tear down with cause 1001. Any exception thrown on that path is caught and printed,
     * so it does not escape back into the telephony callback.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            LogHelper.i("state" + state);
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:  //挂机
                        LogHelper.i("空闲状态");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK://接听
                    // RINGING falls through to the OFFHOOK branch. A phone call that rings and is
                    // then answered produces two state changes and therefore calls releaseAll
                    // twice, each time with cause 1001.
                    case TelephonyManager.CALL_STATE_RINGING://来电
                        releaseAll(1001);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests AUDIOFOCUS_GAIN on STREAM_SYSTEM once, at construction, passing a fresh
     * AudioFocusChange callback. The return value of requestAudioFocus is not examined, so
     * construction goes ahead whether focus is granted or not.
     */
    private void initAudio(Context mContext) {
        AudioFocusChange mAudioFocusListener = new AudioFocusChange();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.getMode();
        audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_SYSTEM, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Logs each audio-focus change it recognises: transient loss, full loss, transient loss that
     * allows ducking, and gain. Any other value is ignored. No playback, call or listener state is
     * touched, so losing focus changes nothing in this class.
     */
    private class AudioFocusChange implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int AudioFocus) {
            if (AudioFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                LogHelper.i("AudioManager.AUDIOFOCUS_LOSS_TRANSIENT 暂时失去Audio Focus");
            } else if (AudioFocus == AudioManager.AUDIOFOCUS_LOSS) {
                LogHelper.i("AudioManager.AUDIOFOCUS_LOSS 失去了Audio Focus");
            } else if (AudioFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                LogHelper.i("AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK 暂时失去AudioFocus，但是可以继续播放，不过要在降低音量。");
            } else if (AudioFocus == AudioManager.AUDIOFOCUS_GAIN) {
                LogHelper.i("AudioManager.AUDIOFOCUS_GAIN 获得了Audio Focus");
            }
        }
    }

    /**
     * Clears the Observables for 25 listener kinds, from login through GPRS, using unregisterAll
     * for each index. The init listener and the user-change, contact, password-change, upgrade and
     * release observers are not among them and stay registered after this runs. Each unregisterAll
     * call leaves its field null, so later events of those 25 kinds are logged and dropped until
     * listeners register again.
     */
    protected void uctCallBackEnd() {

        LogHelper.i("uctCallBackEnd start");
        unregisterAll(CallBackListener.IUCTLOGINLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTGROUPINFOLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTGROUPSUBSCIBELISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTGCALLLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTSCALLLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTSCALLMTINDLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTSVIDEOCALLBACK_INDEX);
        unregisterAll(CallBackListener.IUCTSVIDEOMTINDLISTENER_INDEX);
        unregisterAll(CallBackListener.DATATRANSPORTINFOLISTENER_INDEX);
        unregisterAll(CallBackListener.CREATEGROUPCFMLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTQUITGROUPCFMLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTVIDEOTRANSFERLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTGVIDEOLISTENER_INDEX);
        unregisterAll(CallBackListener.DELETEGROUPCFMLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTAMBIENCELISTENER_INDEX);
        unregisterAll(CallBackListener.IUCMISSINGCALLLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTDISPATCHLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTRATECALLBACKLISTENER_INDEX);
        unregisterAll(CallBackListener.IEASTONECFMLISTENER_INDEX);
        unregisterAll(CallBackListener.EASTONERESULTLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTSHORTMSGLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTGROUPSTATUSCHANGELISTENER_INDEX);
        unregisterAll(CallBackListener.UCTMEETLISTENER_INDEX);
        unregisterAll(CallBackListener.IUCTAUDIOCALLSUSPEND_INDEX);
        unregisterAll(CallBackListener.IUCTGPRSLISTENER_INDEX);
        LogHelper.i("uctCallBackEnd end");

    }

    /**
     * 配置参数初始化
     */
    private void initConfig() {
        /**音视频配置**/
        defaultLibConfigList.put(0x21, 0x3);
        // Keys are config types as passed to UCT_Read_Int_Cfg, and values are what that method
        // substitutes when the init listener answers -1. Every key here is distinct: 33, 2, 13,
        // 14, 15, 17 to 22, 34, 35 and 36 in decimal. Type 16 has no entry, so a -1 for type 16
        // passes through unchanged.
        defaultLibConfigList.put(0x02, 0x05);
        defaultLibConfigList.put(13, 0);
        defaultLibConfigList.put(14, 0x00);
        defaultLibConfigList.put(15, 0x00);
        // Types 17 to 20 hold plain decimal defaults. For example, a read of type 18 that the init
        // listener answers with -1 yields 480, and that 480 is saved under the key configLib_18.
        defaultLibConfigList.put(17, 640);
        defaultLibConfigList.put(18, 480);
        defaultLibConfigList.put(19, 512);
        defaultLibConfigList.put(20, 15);

        defaultLibConfigList.put(21, 0x01);
        defaultLibConfigList.put(22, 0x01);

        // 0x22 and 0x23 are types 34 and 35. Type 34 defaults to 0, so a fallback read can return
        // 0 rather than -1.
        defaultLibConfigList.put(0x22, 0);
        defaultLibConfigList.put(0x23, 1);

        defaultLibConfigList.put(0x24, 1);

    }

    /**
     * Adds a listener under the kind named by index. For Observable kinds the Observable is
     * created on first use and the listener is added to it; the init kind instead overwrites the
     * single initListener reference. If the object does not implement the interface matching the
     * index, a ClassCastException naming its class is thrown and nothing is registered. A null
     * observer fails the instanceof test too, and then the getClass() call in the else branch
     * throws NullPointerException instead.
     */
    public void registerObserver(CallBackListener observer, int index) {
        switch (index) {
            case CallBackListener.IUCTLOGINLISTENER_INDEX:
                if (observer instanceof IUCTLoginListener) {
                    // Lazy creation keeps the rule that a null field means no listeners of this
                    // kind; every dispatcher relies on that null to skip its loop.
                    if (loginMObservers == null) {
                        loginMObservers = new Observable<IUCTLoginListener>();
                    }
                    loginMObservers.registerObserver((IUCTLoginListener) observer);
                } else {
                    // The exception message carries the runtime class name of the rejected object,
                    // which is the quickest way to see which listener was passed under the wrong
                    // index.
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            // Not an Observable: the init slot holds exactly one listener, so registering a second
            // init listener silently replaces the first, and only the latest one receives
            // intSdkCfm and config reads.
            case CallBackListener.IUCTINITLISTENER_INDEX:
                if (observer instanceof IUCTInitListener) {
                    initListener = (IUCTInitListener) observer;
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTGROUPINFOLISTENER_INDEX:
                if (observer instanceof IUCTGroupInfoListener) {
                    if (groupInfoListener == null) {
                        groupInfoListener = new Observable<IUCTGroupInfoListener>();
                    }
                    groupInfoListener.registerObserver((IUCTGroupInfoListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTGROUPSUBSCIBELISTENER_INDEX:
                if (observer instanceof IUCTGroupSubscibeListener) {
                    if (groupSubscibeListener == null) {
                        groupSubscibeListener = new Observable<IUCTGroupSubscibeListener>();
                    }
                    groupSubscibeListener.registerObserver((IUCTGroupSubscibeListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTGCALLLISTENER_INDEX:
                if (observer instanceof IUCTGCallListener) {
                    if (groupCallListener == null) {
                        groupCallListener = new Observable<IUCTGCallListener>();
                    }
                    groupCallListener.registerObserver((IUCTGCallListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTSCALLLISTENER_INDEX:
                if (observer instanceof IUCTSCallListener) {
                    if (iUCTSCallListener == null) {
                        iUCTSCallListener = new Observable<IUCTSCallListener>();
                    }
                    iUCTSCallListener.registerObserver((IUCTSCallListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.IUCTSCALLMTINDLISTENER_INDEX:
                if (observer instanceof IUCTSCallMtIndListener) {
                    if (iUCTSCallMtIndListener == null) {
                        iUCTSCallMtIndListener = new Observable<IUCTSCallMtIndListener>();
                    }
                    iUCTSCallMtIndListener.registerObserver((IUCTSCallMtIndListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }

                break;
            case CallBackListener.IUCTSVIDEOCALLBACK_INDEX:
                if (observer instanceof IUctSVideoCallBack) {
                    if (iUctSVideoCallBack == null) {
                        iUctSVideoCallBack = new Observable<IUctSVideoCallBack>();
                    }
                    iUctSVideoCallBack.registerObserver((IUctSVideoCallBack) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTSVIDEOMTINDLISTENER_INDEX:
                if (observer instanceof IUctSVideoMtIndListener) {
                    if (iUctSVideoMtIndListener == null) {
                        iUctSVideoMtIndListener = new Observable<IUctSVideoMtIndListener>();
                    }
                    iUctSVideoMtIndListener.registerObserver((IUctSVideoMtIndListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.DATATRANSPORTINFOLISTENER_INDEX:
                if (observer instanceof DataTransportInfoListener) {
                    if (dataTransportInfoListener == null) {

                        dataTransportInfoListener = new Observable<DataTransportInfoListener>();
                    }
                    dataTransportInfoListener.registerObserver((DataTransportInfoListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTUSERCHANGELISTENER_INDEX:
                if (observer instanceof IUCTUserChangeListener) {
                    if (iUCTUserChangeListener == null) {
                        iUCTUserChangeListener = new Observable<IUCTUserChangeListener>();
                    }
                    iUCTUserChangeListener.registerObserver((IUCTUserChangeListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.CREATEGROUPCFMLISTENER_INDEX:
                if (observer instanceof CreateGroupCfmListener) {
                    if (createGroupCfmListener == null) {
                        createGroupCfmListener = new Observable<CreateGroupCfmListener>();
                    }
                    createGroupCfmListener.registerObserver((CreateGroupCfmListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.DELETEGROUPCFMLISTENER_INDEX:
                if (observer instanceof DeleteGroupCfmListener) {
                    if (deleteGroupCfmListener == null) {
                        deleteGroupCfmListener = new Observable<DeleteGroupCfmListener>();
                    }
                    deleteGroupCfmListener.registerObserver((DeleteGroupCfmListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTQUITGROUPCFMLISTENER_INDEX:
                if (observer instanceof IUCTQuitGroupCfmListener) {
                    if (iUCTQuitGroupCfmListener == null) {
                        iUCTQuitGroupCfmListener = new Observable<IUCTQuitGroupCfmListener>();
                    }
                    iUCTQuitGroupCfmListener.registerObserver((IUCTQuitGroupCfmListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTVIDEOTRANSFERLISTENER_INDEX:
                if (observer instanceof IUCTVideoTransferListener) {
                    if (iUCTVideoTransferListener == null) {
                        iUCTVideoTransferListener = new Observable<IUCTVideoTransferListener>();
                    }
                    iUCTVideoTransferListener.registerObserver((IUCTVideoTransferListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTGVIDEOLISTENER_INDEX:
                if (observer instanceof IUCTGVideoListener) {
                    if (iUCTGVideoListener == null) {
                        iUCTGVideoListener = new Observable<IUCTGVideoListener>();
                    }
                    iUCTGVideoListener.registerObserver((IUCTGVideoListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTAMBIENCELISTENER_INDEX:
                if (observer instanceof IUCTAmbienceListener) {
                    if (iUCTAmbienceListener == null) {
                        iUCTAmbienceListener = new Observable<IUCTAmbienceListener>();
                    }
                    iUCTAmbienceListener.registerObserver((IUCTAmbienceListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCMISSINGCALLLISTENER_INDEX:
                if (observer instanceof IUCMissingCallListener) {
                    if (iUCMissingCallListener == null) {
                        iUCMissingCallListener = new Observable<IUCMissingCallListener>();
                    }
                    iUCMissingCallListener.registerObserver((IUCMissingCallListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTDISPATCHLISTENER_INDEX:
                if (observer instanceof IUCTDispatchListener) {
                    if (iUCTDispatchListener == null) {
                        iUCTDispatchListener = new Observable<IUCTDispatchListener>();
                    }
                    iUCTDispatchListener.registerObserver((IUCTDispatchListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.IUCTRATECALLBACKLISTENER_INDEX:
                if (observer instanceof IUctRateCallBackListener) {
                    if (iUctRateCallBackListener == null) {
                        iUctRateCallBackListener = new Observable<IUctRateCallBackListener>();
                    }
                    iUctRateCallBackListener.registerObserver((IUctRateCallBackListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.IEASTONECFMLISTENER_INDEX:
                if (observer instanceof IEastoneCfmListener) {
                    if (iEastoneCfmListener == null) {
                        iEastoneCfmListener = new Observable<IEastoneCfmListener>();
                    }
                    iEastoneCfmListener.registerObserver((IEastoneCfmListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.EASTONERESULTLISTENER_INDEX:
                if (observer instanceof EastoneResultListener) {
                    if (eastoneResultListener == null) {
                        eastoneResultListener = new Observable<EastoneResultListener>();
                    }
                    eastoneResultListener.registerObserver((EastoneResultListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTSHORTMSGLISTENER_INDEX:
                if (observer instanceof IUCTShortMsgListener) {
                    if (iUCTShortMsgListener == null) {
                        iUCTShortMsgListener = new Observable<IUCTShortMsgListener>();
                    }
                    iUCTShortMsgListener.registerObserver((IUCTShortMsgListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.IUCTGROUPSTATUSCHANGELISTENER_INDEX:
                if (observer instanceof IUCTGroupStatusChangeListener) {
                    if (iUCTGroupStatusChangeListener == null) {
                        iUCTGroupStatusChangeListener = new Observable<IUCTGroupStatusChangeListener>();
                    }
                    iUCTGroupStatusChangeListener.registerObserver((IUCTGroupStatusChangeListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.UCTMEETLISTENER_INDEX:
                if (observer instanceof UctMeetListener) {
                    if (uctMeetListener == null) {
                        uctMeetListener = new Observable<UctMeetListener>();
                    }
                    uctMeetListener.registerObserver((UctMeetListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTAUDIOCALLSUSPEND_INDEX:
                if (observer instanceof IUCTAudioCallSuspend) {
                    if (iUCTAudioCallSuspend == null) {
                        iUCTAudioCallSuspend = new Observable<IUCTAudioCallSuspend>();
                    }
                    iUCTAudioCallSuspend.registerObserver((IUCTAudioCallSuspend) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.IUCTGPRSLISTENER_INDEX:
                if (observer instanceof IUCTGPRSListener) {
                    if (iUCTGPRSListener == null) {
                        iUCTGPRSListener = new Observable<IUCTGPRSListener>();
                    }
                    iUCTGPRSListener.registerObserver((IUCTGPRSListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.CONTACTCALLBACK_INDEX:
                if (observer instanceof ContactCallBack) {
                    if (contactCallBackListener == null) {
                        contactCallBackListener = new Observable<ContactCallBack>();
                    }
                    contactCallBackListener.registerObserver((ContactCallBack) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.MODIFYPWDCFMLISTENER_INDEX:
                if (observer instanceof ModifyPwdCfmListener) {
                    if (modifyPwdCfmListener == null) {
                        modifyPwdCfmListener = new Observable<ModifyPwdCfmListener>();
                    }
                    modifyPwdCfmListener.registerObserver((ModifyPwdCfmListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.UPGRADERESPONSE_INDEX:
                if (observer instanceof AppUpgrade.UpgradeResponse) {
                    if (upgradeResponse == null) {
                        upgradeResponse = new Observable<AppUpgrade.UpgradeResponse>();
                    }
                    upgradeResponse.registerObserver((AppUpgrade.UpgradeResponse) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.RELEASELISTENER_INDEX:
                if (observer instanceof ReleaseListener) {
                    if (releaseListener == null) {
                        releaseListener = new Observable<ReleaseListener>();
                    }
                    releaseListener.registerObserver((ReleaseListener) observer);
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            // An index with no matching case only produces an error log; unlike a type mismatch,
            // nothing is thrown, so a wrong index constant fails silently apart from the log line.
            default:
                LogHelper.e("commond not found.index=" + index);
                break;
        }
    }

    /**
     * Removes one listener of the given kind. A type mismatch throws ClassCastException as in
     * registerObserver, but removing from a kind whose Observable is already null does nothing.
     * When the last listener of a kind is removed, the field is set back to null, so the next
     * registerObserver builds a fresh Observable.
     */
    public void unregisterObserver(CallBackListener observer, int index) {
        switch (index) {
            case CallBackListener.IUCTLOGINLISTENER_INDEX:
                if (observer instanceof IUCTLoginListener) {
                    if (loginMObservers != null) {
                        loginMObservers.unregisterObserver((IUCTLoginListener) observer);
                        // Resetting an emptied Observable to null keeps the invariant that a
                        // non-null field holds at least one listener.
                        if (loginMObservers.isEmpty()) {
                            loginMObservers = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            // The init slot is cleared whatever object is passed, with no type check. Passing a
            // different IUCTInitListener, or any CallBackListener, still removes the registered
            // one.
            case CallBackListener.IUCTINITLISTENER_INDEX:
                initListener = null;
                break;
            case CallBackListener.IUCTGROUPINFOLISTENER_INDEX:
                if (observer instanceof IUCTGroupInfoListener) {
                    if (groupInfoListener != null) {
                        groupInfoListener.unregisterObserver((IUCTGroupInfoListener) observer);
                        if (groupInfoListener.isEmpty()) {
                            groupInfoListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTGROUPSUBSCIBELISTENER_INDEX:
                if (observer instanceof IUCTGroupSubscibeListener) {
                    if (groupSubscibeListener != null) {
                        groupSubscibeListener.unregisterObserver((IUCTGroupSubscibeListener) observer);
                        if (groupSubscibeListener.isEmpty()) {
                            groupSubscibeListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTGCALLLISTENER_INDEX:
                if (observer instanceof IUCTGCallListener) {
                    if (groupCallListener != null) {
                        groupCallListener.unregisterObserver((IUCTGCallListener) observer);
                        if (groupCallListener.isEmpty()) {
                            groupCallListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTSCALLLISTENER_INDEX:
                if (observer instanceof IUCTSCallListener) {
                    if (iUCTSCallListener != null) {
                        iUCTSCallListener.unregisterObserver((IUCTSCallListener) observer);
                        if (iUCTSCallListener.isEmpty()) {
                            iUCTSCallListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTSCALLMTINDLISTENER_INDEX:
                if (observer instanceof IUCTSCallMtIndListener) {
                    if (iUCTSCallMtIndListener != null) {
                        iUCTSCallMtIndListener.unregisterObserver((IUCTSCallMtIndListener) observer);
                        if (iUCTSCallMtIndListener.isEmpty()) {
                            iUCTSCallMtIndListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTSVIDEOCALLBACK_INDEX:
                if (observer instanceof IUctSVideoCallBack) {
                    if (iUctSVideoCallBack != null) {
                        iUctSVideoCallBack.unregisterObserver((IUctSVideoCallBack) observer);
                        if (iUctSVideoCallBack.isEmpty()) {
                            iUctSVideoCallBack = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTSVIDEOMTINDLISTENER_INDEX:
                if (observer instanceof IUctSVideoMtIndListener) {
                    if (iUctSVideoMtIndListener != null) {
                        iUctSVideoMtIndListener.unregisterObserver((IUctSVideoMtIndListener) observer);
                        if (iUctSVideoMtIndListener.isEmpty()) {
                            iUctSVideoMtIndListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.DATATRANSPORTINFOLISTENER_INDEX:
                if (observer instanceof DataTransportInfoListener) {
                    if (dataTransportInfoListener != null) {
                        dataTransportInfoListener.unregisterObserver((DataTransportInfoListener) observer);
                        if (dataTransportInfoListener.isEmpty()) {
                            dataTransportInfoListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.IUCTUSERCHANGELISTENER_INDEX:
                if (observer instanceof IUCTUserChangeListener) {
                    if (iUCTUserChangeListener != null) {
                        iUCTUserChangeListener.unregisterObserver((IUCTUserChangeListener) observer);
                        if (iUCTUserChangeListener.isEmpty()) {
                            iUCTUserChangeListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.CREATEGROUPCFMLISTENER_INDEX:
                if (observer instanceof CreateGroupCfmListener) {
                    if (createGroupCfmListener != null) {
                        createGroupCfmListener.unregisterObserver((CreateGroupCfmListener) observer);
                        if (createGroupCfmListener.isEmpty()) {
                            createGroupCfmListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.DELETEGROUPCFMLISTENER_INDEX:
                if (observer instanceof DeleteGroupCfmListener) {
                    if (deleteGroupCfmListener != null) {
                        deleteGroupCfmListener.unregisterObserver((DeleteGroupCfmListener) observer);
                        if (deleteGroupCfmListener.isEmpty()) {
                            deleteGroupCfmListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.IUCTQUITGROUPCFMLISTENER_INDEX:
                if (observer instanceof IUCTQuitGroupCfmListener) {
                    if (iUCTQuitGroupCfmListener != null) {
                        iUCTQuitGroupCfmListener.unregisterObserver((IUCTQuitGroupCfmListener) observer);
                        if (iUCTQuitGroupCfmListener.isEmpty()) {
                            iUCTQuitGroupCfmListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTVIDEOTRANSFERLISTENER_INDEX:
                if (observer instanceof IUCTVideoTransferListener) {
                    if (iUCTVideoTransferListener != null) {
                        iUCTVideoTransferListener.unregisterObserver((IUCTVideoTransferListener) observer);
                        if (iUCTVideoTransferListener.isEmpty()) {
                            iUCTVideoTransferListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTGVIDEOLISTENER_INDEX:
                if (observer instanceof IUCTGVideoListener) {
                    if (iUCTGVideoListener != null) {
                        iUCTGVideoListener.unregisterObserver((IUCTGVideoListener) observer);
                        if (iUCTGVideoListener.isEmpty()) {
                            iUCTGVideoListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTAMBIENCELISTENER_INDEX:
                if (observer instanceof IUCTAmbienceListener) {
                    if (iUCTAmbienceListener != null) {
                        iUCTAmbienceListener.unregisterObserver((IUCTAmbienceListener) observer);
                        if (iUCTAmbienceListener.isEmpty()) {
                            iUCTAmbienceListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCMISSINGCALLLISTENER_INDEX:
                if (observer instanceof IUCMissingCallListener) {
                    if (iUCMissingCallListener != null) {
                        iUCMissingCallListener.unregisterObserver((IUCMissingCallListener) observer);
                        if (iUCMissingCallListener.isEmpty()) {
                            iUCMissingCallListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTDISPATCHLISTENER_INDEX:
                if (observer instanceof IUCTDispatchListener) {
                    if (iUCTDispatchListener != null) {
                        iUCTDispatchListener.unregisterObserver((IUCTDispatchListener) observer);
                        if (iUCTDispatchListener.isEmpty()) {
                            iUCTDispatchListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.IUCTRATECALLBACKLISTENER_INDEX:
                if (observer instanceof IUctRateCallBackListener) {
                    if (iUctRateCallBackListener != null) {
                        iUctRateCallBackListener.unregisterObserver((IUctRateCallBackListener) observer);
                        if (iUctRateCallBackListener.isEmpty()) {
                            iUctRateCallBackListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.IEASTONECFMLISTENER_INDEX:
                if (observer instanceof IEastoneCfmListener) {
                    if (iEastoneCfmListener != null) {
                        iEastoneCfmListener.unregisterObserver((IEastoneCfmListener) observer);
                        if (iEastoneCfmListener.isEmpty()) {
                            iEastoneCfmListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.EASTONERESULTLISTENER_INDEX:
                if (observer instanceof EastoneResultListener) {
                    if (eastoneResultListener != null) {
                        eastoneResultListener.unregisterObserver((EastoneResultListener) observer);
                        if (eastoneResultListener.isEmpty()) {
                            eastoneResultListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTSHORTMSGLISTENER_INDEX:
                if (observer instanceof IUCTShortMsgListener) {
                    if (iUCTShortMsgListener != null) {
                        iUCTShortMsgListener.unregisterObserver((IUCTShortMsgListener) observer);
                        if (iUCTShortMsgListener.isEmpty()) {
                            iUCTShortMsgListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.IUCTGROUPSTATUSCHANGELISTENER_INDEX:
                if (observer instanceof IUCTGroupStatusChangeListener) {
                    if (iUCTGroupStatusChangeListener != null) {
                        iUCTGroupStatusChangeListener.unregisterObserver((IUCTGroupStatusChangeListener) observer);
                        if (iUCTGroupStatusChangeListener.isEmpty()) {
                            iUCTGroupStatusChangeListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.UCTMEETLISTENER_INDEX:
                if (observer instanceof UctMeetListener) {
                    if (uctMeetListener != null) {
                        uctMeetListener.unregisterObserver((UctMeetListener) observer);
                        if (uctMeetListener.isEmpty()) {
                            uctMeetListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTAUDIOCALLSUSPEND_INDEX:
                if (observer instanceof IUCTAudioCallSuspend) {
                    if (iUCTAudioCallSuspend != null) {
                        iUCTAudioCallSuspend.unregisterObserver((IUCTAudioCallSuspend) observer);
                        if (iUCTAudioCallSuspend.isEmpty()) {
                            iUCTAudioCallSuspend = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.IUCTGPRSLISTENER_INDEX:
                if (observer instanceof IUCTGPRSListener) {
                    if (iUCTGPRSListener != null) {
                        iUCTGPRSListener.unregisterObserver((IUCTGPRSListener) observer);
                        if (iUCTGPRSListener.isEmpty()) {
                            iUCTGPRSListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.CONTACTCALLBACK_INDEX:
                if (observer instanceof ContactCallBack) {
                    if (contactCallBackListener != null) {
                        contactCallBackListener.unregisterObserver((ContactCallBack) observer);
                        if (contactCallBackListener.isEmpty()) {
                            contactCallBackListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.MODIFYPWDCFMLISTENER_INDEX:
                if (observer instanceof ModifyPwdCfmListener) {
                    if (modifyPwdCfmListener != null) {
                        modifyPwdCfmListener.unregisterObserver((ModifyPwdCfmListener) observer);
                        if (modifyPwdCfmListener.isEmpty()) {
                            modifyPwdCfmListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;

            case CallBackListener.UPGRADERESPONSE_INDEX:
                if (observer instanceof AppUpgrade.UpgradeResponse) {
                    if (upgradeResponse != null) {
                        upgradeResponse.unregisterObserver((AppUpgrade.UpgradeResponse) observer);
                        if (upgradeResponse.isEmpty()) {
                            upgradeResponse = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;
            case CallBackListener.RELEASELISTENER_INDEX:
                if (observer instanceof ReleaseListener) {
                    if (releaseListener != null) {
                        releaseListener.unregisterObserver((ReleaseListener) observer);
                        if (releaseListener.isEmpty()) {
                            releaseListener = null;
                        }
                    }
                } else {
                    throw new ClassCastException("Class conversion exception. " + observer.getClass().getName());
                }
                break;


            // As in registerObserver, an unknown index is logged and ignored.
            default:
                LogHelper.e("commond not found.index=" + index);
                break;
        }
    }

    /**
     * Drops every listener of one kind by calling the Observable's unregisterAll and then nulling
     * the field, so later events of that kind reach no one until registerObserver runs again.
     * Kinds that are already null are skipped; an index without a case here is only logged.
     */
    public void unregisterAll(int index) {
        switch (index) {
            case CallBackListener.IUCTLOGINLISTENER_INDEX:
                if (loginMObservers != null) {
                    loginMObservers.unregisterAll();
                    loginMObservers = null;

                }
                break;
            // For the init kind, dropping the single reference is the whole operation. Afterwards
            // UCT_Read_Int_Cfg returns -1 for every type, even ones with defaults, and intSdkCfm
            // is ignored.
            case CallBackListener.IUCTINITLISTENER_INDEX:
                if (initListener != null) {
                    initListener = null;
                }
                break;
            case CallBackListener.IUCTGROUPINFOLISTENER_INDEX:
                if (groupInfoListener != null) {
                    groupInfoListener.unregisterAll();
                    groupInfoListener = null;
                }
                break;
            case CallBackListener.IUCTGROUPSUBSCIBELISTENER_INDEX:
                if (groupSubscibeListener != null) {
                    groupSubscibeListener.unregisterAll();
                    groupSubscibeListener = null;
                }
                break;
            case CallBackListener.IUCTGCALLLISTENER_INDEX:
                if (groupCallListener != null) {
                    groupCallListener.unregisterAll();
                    groupCallListener = null;
                }
                break;
            case CallBackListener.IUCTSCALLLISTENER_INDEX:
                if (iUCTSCallListener != null) {
                    iUCTSCallListener.unregisterAll();
                    iUCTSCallListener = null;
                }
                break;
            case CallBackListener.IUCTSCALLMTINDLISTENER_INDEX:
                if (iUCTSCallMtIndListener != null) {
                    iUCTSCallMtIndListener.unregisterAll();
                    iUCTSCallMtIndListener = null;
                }
                break;
            case CallBackListener.IUCTSVIDEOCALLBACK_INDEX:
                if (iUctSVideoCallBack != null) {
                    iUctSVideoCallBack.unregisterAll();
                    iUctSVideoCallBack = null;
                }
                break;
            case CallBackListener.IUCTSVIDEOMTINDLISTENER_INDEX:
                if (iUctSVideoMtIndListener != null) {
                    iUctSVideoMtIndListener.unregisterAll();
                    iUctSVideoMtIndListener = null;
                }
                break;
            case CallBackListener.DATATRANSPORTINFOLISTENER_INDEX:
                if (dataTransportInfoListener != null) {
                    dataTransportInfoListener.unregisterAll();
                    dataTransportInfoListener = null;
                }
                break;
            case CallBackListener.CREATEGROUPCFMLISTENER_INDEX:
                if (createGroupCfmListener != null) {
                    createGroupCfmListener.unregisterAll();
                    createGroupCfmListener = null;
                }
                break;
            case CallBackListener.DELETEGROUPCFMLISTENER_INDEX:
                if (deleteGroupCfmListener != null) {
                    deleteGroupCfmListener.unregisterAll();
                    deleteGroupCfmListener = null;
                }
                break;

            case CallBackListener.IUCTQUITGROUPCFMLISTENER_INDEX:
                if (iUCTQuitGroupCfmListener != null) {
                    iUCTQuitGroupCfmListener.unregisterAll();
                    iUCTQuitGroupCfmListener = null;
                }
                break;
            case CallBackListener.IUCTVIDEOTRANSFERLISTENER_INDEX:
                if (iUCTVideoTransferListener != null) {
                    iUCTVideoTransferListener.unregisterAll();
                    iUCTVideoTransferListener = null;
                }
                break;
            case CallBackListener.IUCTGVIDEOLISTENER_INDEX:
                if (iUCTGVideoListener != null) {
                    iUCTGVideoListener.unregisterAll();
                    iUCTGVideoListener = null;
                }
                break;
            case CallBackListener.IUCTAMBIENCELISTENER_INDEX:
                if (iUCTAmbienceListener != null) {
                    iUCTAmbienceListener.unregisterAll();
                    iUCTAmbienceListener = null;
                }
                break;
            case CallBackListener.IUCMISSINGCALLLISTENER_INDEX:
                if (iUCMissingCallListener != null) {
                    iUCMissingCallListener.unregisterAll();
                    iUCMissingCallListener = null;
                }
                break;
            case CallBackListener.IUCTDISPATCHLISTENER_INDEX:
                if (iUCTDispatchListener != null) {
                    iUCTDispatchListener.unregisterAll();
                    iUCTDispatchListener = null;
                }
                break;

            case CallBackListener.IUCTRATECALLBACKLISTENER_INDEX:
                if (iUctRateCallBackListener != null) {
                    iUctRateCallBackListener.unregisterAll();
                    iUctRateCallBackListener = null;
                }
                break;

            case CallBackListener.IEASTONECFMLISTENER_INDEX:

                if (iEastoneCfmListener != null) {
                    iEastoneCfmListener.unregisterAll();
                    iEastoneCfmListener = null;
                }
                break;
            case CallBackListener.EASTONERESULTLISTENER_INDEX:

                if (eastoneResultListener != null) {
                    eastoneResultListener.unregisterAll();
                    eastoneResultListener = null;
                }
                break;
            case CallBackListener.IUCTSHORTMSGLISTENER_INDEX:

                if (iUCTShortMsgListener != null) {
                    iUCTShortMsgListener.unregisterAll();
                    iUCTShortMsgListener = null;
                }
                break;

            case CallBackListener.IUCTGROUPSTATUSCHANGELISTENER_INDEX:
                if (iUCTGroupStatusChangeListener != null) {
                    iUCTGroupStatusChangeListener.unregisterAll();
                    iUCTGroupStatusChangeListener = null;
                }
                break;

            case CallBackListener.UCTMEETLISTENER_INDEX:
                if (uctMeetListener != null) {
                    uctMeetListener.unregisterAll();
                    uctMeetListener = null;
                }
                break;
            case CallBackListener.IUCTAUDIOCALLSUSPEND_INDEX:
                if (iUCTAudioCallSuspend != null) {
                    iUCTAudioCallSuspend.unregisterAll();
                    iUCTAudioCallSuspend = null;
                }
                break;
            case CallBackListener.IUCTGPRSLISTENER_INDEX:
                if (iUCTGPRSListener != null) {
                    iUCTGPRSListener.unregisterAll();
                    iUCTGPRSListener = null;
                }
                break;

            case CallBackListener.CONTACTCALLBACK_INDEX:
                if (contactCallBackListener != null) {
                    contactCallBackListener.unregisterAll();
                    contactCallBackListener = null;
                }
                break;
            case CallBackListener.MODIFYPWDCFMLISTENER_INDEX:
                if (modifyPwdCfmListener != null) {
                    modifyPwdCfmListener.unregisterAll();
                    modifyPwdCfmListener = null;
                }
                break;

            case CallBackListener.UPGRADERESPONSE_INDEX:
                if (upgradeResponse != null) {
                    upgradeResponse.unregisterAll();
                    upgradeResponse = null;
                }
                break;
            case CallBackListener.RELEASELISTENER_INDEX:
                if (releaseListener != null) {
                    releaseListener.unregisterAll();
                    releaseListener = null;
                }
                break;

            default:
                LogHelper.e("commond not found.index=" + index);
                break;
        }

    }


    /**
     * Login confirmation. It first records the login number and stamps it as the watermark
     * whatever ret is, then updates session state: ret 0 marks the user online and stores the
     * server time, and any other ret marks them offline. Only after that are listeners notified.
     * The returned code starts at 0 and is replaced by each nonzero listener result as indices run
     * downward. For example, if listeners 0, 1 and 2 return 4, 0 and 9, index 2 sets 9, then index
     * 0 sets 4, and 4 is returned.
     */
    @Override
    public int UCT_LoginCfm(int ret, String _telno, long svcTime, int uiGpsIpAddr, int usGpsPort,
                            int uiOdm, String versionId, String nodeDn) throws UctLibException {
        this.loginNumber = _telno;
        // The watermark is set from the raw login number here; onContactCallBack may later replace
        // it with the user's description once contact data for this number arrives.
        UctClientApi.addWaterMark(_telno);
        int size = 0;
        if (loginMObservers != null) {
            size = loginMObservers.getList().size();
        }
        LogHelper.i("UCT_LoginCfm [ret=" + ret + ", _telno=" + _telno + ", svcTime="
                + svcTime + ", uiGpsIpAddr=" + uiGpsIpAddr + ", usGpsPort=" + usGpsPort
                + ", uiOdm=" + uiOdm + ", versionId=" + versionId + ", nodeDn=" + nodeDn + ",size= " + size + "]");
        int ret1 = 0;
        if (ret == 0) {
            // svcTime is a long, so 1000 * svcTime is computed in long arithmetic with no int
            // overflow; a svcTime of 12 is stored as 12000.
            PtytDateUtils.getPtytDateUtils().setLoginTime(1000 * svcTime);
            setUserOnline(true);
        } else {
            setUserOnline(false);
        }
        // Session state is already updated before this loop, so a listener can read isUserOnline
        // and see the result of this very confirmation.
        for (int i = size - 1; i >= 0; i--) {
            IUCTLoginListener loginListener = loginMObservers.getList().get(i);
            int result = loginListener.UCT_LoginCfm(ret, _telno, svcTime, uiGpsIpAddr, usGpsPort, uiOdm, versionId, nodeDn);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Outgoing single-call confirmation sent to the listeners in iUCTSCallListener, the same
     * Observable that UCT_SCallRelInd uses. The code starts at -1 and each nonzero listener result
     * overwrites it, so the value from the lowest-indexed nonzero listener wins. If every listener
     * returns 0, or none is registered, -1 is returned.
     */
    @Override
    public int UCT_SCallMoCfm(String pcCfmDn, String pMpIp, int CallRefID,
                              int hUserCall, int isVideo) throws UctLibException {
        int size = 0;
        if (iUCTSCallListener != null) {
            size = iUCTSCallListener.getList().size();
        }
        LogHelper.i("UCT_SCallMoCfm [pcCfmDn=" + pcCfmDn + ", pMpIp=" + pMpIp
                + ", CallRefID=" + CallRefID + ", hUserCall=" + hUserCall + ", isVideo=" + isVideo + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTSCallListener iUCTSCall = iUCTSCallListener.getList().get(i);
            int result = iUCTSCall.UCT_SCallMoCfm(pcCfmDn, pMpIp, CallRefID, hUserCall, isVideo);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }

        return ret1;
    }

    /**
     * Incoming single-call indication for the separate iUCTSCallMtIndListener Observable, logged
     * at debug rather than info level. The return rule is the same as the outgoing confirmation:
     * -1 unless some listener returns nonzero, in which case the nonzero value from the lowest
     * index wins.
     */
    @Override
    public int UCT_SCallMtInd(String pcCalling, String pcDn, int flag, String pMpIp,
                              String pcName, int CallRefID, int hUserCall) throws UctLibException {
        int size = 0;
        if (iUCTSCallMtIndListener != null) {
            size = iUCTSCallMtIndListener.getList().size();
        }
        LogHelper.d("UCT_SCallMtInd [pcCalling=" + pcCalling + ", pcDn=" + pcDn
                + ", flag=" + flag + ", pMpIp=" + pMpIp + ", pcName=" + pcName
                + ", CallRefID=" + CallRefID + ", hUserCall=" + hUserCall + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTSCallMtIndListener iUCTSCall = iUCTSCallMtIndListener.getList().get(i);
            int result = iUCTSCall.UCT_SCallMtInd(pcCalling, pcDn, flag, pMpIp, pcName, CallRefID, hUserCall);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        
        return ret1;
    }

    /**
     * Single-call release goes to the same listeners as the outgoing confirmation, not to the
     * incoming-call listeners, so a listener that wants release events for incoming calls must
     * also be registered under IUCTSCALLLISTENER_INDEX.
     */
    @Override
    public int UCT_SCallRelInd(int usCause, int hUserCall) throws UctLibException {
        int size = 0;
        if (iUCTSCallListener != null) {
            size = iUCTSCallListener.getList().size();
        }
        LogHelper.i("UCT_SCallRelInd [usCause=" + usCause + ", hUserCall="
                + hUserCall + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTSCallListener iUCTSCall = iUCTSCallListener.getList().get(i);
            int result = iUCTSCall.UCT_SCallRelInd(usCause, hUserCall);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * First of six group-call callbacks that all dispatch to groupCallListener. Each starts its
     * code at -1, so zero listeners and all-zero answers both yield -1. For example, two listeners
     * answering 0 and 3 make it return 3.
     */
    @Override
    public int UCT_GCallMoCfm(int ret, int CallRefID, int hUserCall) throws UctLibException {
        int size = 0;
        if (groupCallListener != null) {
            size = groupCallListener.getList().size();
        }
        int ret1 = -1;
        LogHelper.i("UCT_GCallMoCfm [ret=" + ret + ", CallRefID=" + CallRefID + ", hUserCall=" + hUserCall + ",size= " + size + "]");
        for (int i = size - 1; i >= 0; i--) {
            IUCTGCallListener iUCTGCallListener = groupCallListener.getList().get(i);
            int result = iUCTGCallListener.UCT_GCallMoCfm(ret, CallRefID, hUserCall);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Incoming group-call indication; type, ret and both group ids pass straight to every
     * group-call listener without being checked. The return follows the same -1-unless-nonzero
     * rule as the other group-call callbacks.
     */
    @Override
    public int UCT_GCallMtInd(int type, int ret, String cGid, String cTalkingGID, String pcName, int CallRefID, int hUserCall) throws
            UctLibException {
        int size = 0;
        if (groupCallListener != null) {
            size = groupCallListener.getList().size();
        }
        LogHelper.i("UCT_GCallMtInd [type=" + type + ", ret=" + ret + ", cGid=" + cGid + ", cTalkingGID=" + cTalkingGID + ", pcName=" + pcName
                + ", CallRefID=" + CallRefID + ", hUserCall=" + hUserCall + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTGCallListener iUCTGCallListener = groupCallListener.getList().get(i);
            int result = iUCTGCallListener.UCT_GCallMtInd(type, ret, cGid, cTalkingGID, pcName, CallRefID, hUserCall);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Press (floor request) confirmation for a group call, dispatched to group-call listeners.
     * Unlike most callbacks here, it does not declare UctLibException.
     */
    @Override
    public int UCT_GCallPressCfm(int ret, int hUserCall) {
        int size = 0;
        if (groupCallListener != null) {
            size = groupCallListener.getList().size();
        }
        LogHelper.i("UCT_GCallPressCfm [ret=" + ret + ", hUserCall=" + hUserCall + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTGCallListener iUCTGCallListener = groupCallListener.getList().get(i);
            int result = iUCTGCallListener.UCT_GCallPressCfm(ret, hUserCall);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Release-of-press confirmation; it has the same shape as UCT_GCallPressCfm, and it too
     * declares no checked exception.
     */
    @Override
    public int UCT_GCallPressRelCfm(int ret, int hUserCall) {
        int size = 0;
        if (groupCallListener != null) {
            size = groupCallListener.getList().size();
        }
        LogHelper.i("UCT_GCallPressRelCfm [ret=" + ret + ", hUserCall=" + hUserCall + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTGCallListener iUCTGCallListener = groupCallListener.getList().get(i);
            int result = iUCTGCallListener.UCT_GCallPressRelCfm(ret, hUserCall);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Tells group-call listeners that the talking party changed, passing the talking group id and
     * name unmodified; the result follows the -1-unless-nonzero rule.
     */
    @Override
    public int UCT_GCallPressChagInd(int ret, String cTalkingGID, String cTalkingName, int hUserCall) throws
            UctLibException {
        int size = 0;
        if (groupCallListener != null) {
            size = groupCallListener.getList().size();
        }
        LogHelper.i("UCT_GCallPressChagInd [ret=" + ret + ", cTalkingGID=" + cTalkingGID + ", cTalkingName=" + cTalkingName
                + ", hUserCall=" + hUserCall + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTGCallListener iUCTGCallListener = groupCallListener.getList().get(i);
            int result = iUCTGCallListener.UCT_GCallPressChagInd(ret, cTalkingGID, cTalkingName, hUserCall);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Group-call release. All group-call listeners are told, and the returned code is the nonzero
     * result of the lowest-indexed listener that produced one, or -1.
     */
    @Override
    public int UCT_GCallRelInd(int ret, String gid, int hUserCall) throws UctLibException {
        int size = 0;
        if (groupCallListener != null) {
            size = groupCallListener.getList().size();
        }
        LogHelper.i("UCT_GCallRelInd [ret=" + ret + ", gid=" + gid + ", hUserCall=" + hUserCall
                + ",size= " + size + "]");
        int ret1 = -1;

        for (int i = size - 1; i >= 0; i--) {
            IUCTGCallListener iUCTGCallListener = groupCallListener.getList().get(i);
            int result = iUCTGCallListener.UCT_GCallRelInd(ret, gid, hUserCall);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Video-forwarding invitation, dispatched only to iUCTVideoTransferListener. With no such
     * listener registered, it logs a size of 0 and returns -1.
     */
    @Override
    public int UCT_MsgVideoTransferInd(String pcPeerDn, String pcDispatcherDn) throws UctLibException {
        int size = 0;
        if (iUCTVideoTransferListener != null) {
            size = iUCTVideoTransferListener.getList().size();
        }
        LogHelper.i("UCT_MsgVideoTransferInd [pcPeerDn=" + pcPeerDn + ", pcDispatcherDn="
                + pcDispatcherDn + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTVideoTransferListener iUCTVideoTransfer = iUCTVideoTransferListener.getList().get(i);
            int result = iUCTVideoTransfer.UCT_MsgVideoTransferInd(pcPeerDn, pcDispatcherDn);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Single video-call release, dispatched to iUctSVideoCallBack, which also receives the
     * outgoing video confirmation. Incoming video calls use the separate iUctSVideoMtIndListener.
     */
    @Override
    public int UCT_SVideoRelInd(int usCause, int iUserHandle) throws UctLibException {
        int size = 0;
        if (iUctSVideoCallBack != null) {
            size = iUctSVideoCallBack.getList().size();
        }
        LogHelper.i("UCT_SVideoRelInd [usCause=" + usCause + ", iUserHandle=" + iUserHandle
                + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUctSVideoCallBack uctSVideoCallBack = iUctSVideoCallBack.getList().get(i);
            int result = uctSVideoCallBack.UCT_SVideoRelInd(usCause, iUserHandle);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Outgoing single video-call confirmation; it shares the iUctSVideoCallBack listeners with
     * UCT_SVideoRelInd, and its result starts at -1.
     */
    @Override
    public int UCT_SVideoMoCfm(String pcCfmDn, int iUserHandle) throws UctLibException {
        int size = 0;
        if (iUctSVideoCallBack != null) {
            size = iUctSVideoCallBack.getList().size();
        }
        LogHelper.i("UCT_SVideoMoCfm [pcCfmDn=" + pcCfmDn + ", iUserHandle="
                + iUserHandle + ",size= " + size + "]");

        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUctSVideoCallBack uctSVideoCallBack = iUctSVideoCallBack.getList().get(i);
            int result = uctSVideoCallBack.UCT_SVideoMoCfm(pcCfmDn, iUserHandle);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Incoming single video-call indication for the iUctSVideoMtIndListener Observable; the
     * direction flag and user handle are forwarded as given.
     */
    @Override
    public int UCT_SVideoMtInd(String pcCalling, String pcDn, String pcName, int iDirection, int iUserHandle) throws UctLibException {
        int size = 0;
        if (iUctSVideoMtIndListener != null) {
            size = iUctSVideoMtIndListener.getList().size();
        }
        LogHelper.i("UCT_SVideoMtInd [pcCalling=" + pcCalling + ", pcDn=" + pcDn
                + ", pcName=" + pcName + ", iDirection=" + iDirection
                + ", iUserHandle=" + iUserHandle + ",size= " + size + "]");
        int ret1 = -1;

        for (int i = size - 1; i >= 0; i--) {
            IUctSVideoMtIndListener uctSVideoMtIndListener = iUctSVideoMtIndListener.getList().get(i);
            int result = uctSVideoMtIndListener.UCT_SVideoMtInd(pcCalling, pcDn, pcName, iDirection, iUserHandle);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Video bitrate and resolution statistics go to the rate listeners; the first four values
     * describe the sending side and the last four the receiving side, by parameter order.
     */
    @Override
    public int UCT_VideoStatInfo(int send_index, int send_bitrate, int width, int height, int recv_index, int recv_bitrate,
                                 int width1, int height1) throws UctLibException {
        int size = 0;
        if (iUctRateCallBackListener != null) {
            size = iUctRateCallBackListener.getList().size();
        }
        LogHelper.i("UCT_VideoStatInfo [send_index=" + send_index + ", send_bitrate=" + send_bitrate
                + ", width=" + width + ", height=" + height + ", recv_index=" + recv_index
                + ", recv_bitrate=" + recv_bitrate + ", width1=" + width1 + ", height1=" + height1 + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUctRateCallBackListener iUctRateCallBack = iUctRateCallBackListener.getList().get(i);
            int result = iUctRateCallBack.UCT_VideoStatInfo(send_index, send_bitrate, width, height, recv_index, recv_bitrate, width1, height1);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Group-video outgoing confirmation for iUCTGVideoListener; the return starts at -1, like the
     * single-call video callbacks.
     */
    @Override
    public int UCT_GVideoMoCfm(String pcCfmDn, int hUserCall) throws UctLibException {
        int size = 0;
        if (iUCTGVideoListener != null) {
            size = iUCTGVideoListener.getList().size();
        }
        LogHelper.i("UCT_GVideoMoCfm [pcCfmDn=" + pcCfmDn + ", hUserCall="
                + hUserCall + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTGVideoListener iUCTGVideo = iUCTGVideoListener.getList().get(i);
            int result = iUCTGVideo.UCT_GVideoMoCfm(pcCfmDn, hUserCall);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Group-video release, sharing iUCTGVideoListener with UCT_GVideoMoCfm.
     */
    @Override
    public int UCT_GVideoRelInd(int usCause, int iUserHandle) throws UctLibException {
        int size = 0;
        if (iUCTGVideoListener != null) {
            size = iUCTGVideoListener.getList().size();
        }
        LogHelper.i("UCT_GVideoRelInd [usCause=" + usCause + ", iUserHandle="
                + iUserHandle + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTGVideoListener iUCTGVideo = iUCTGVideoListener.getList().get(i);
            int result = iUCTGVideo.UCT_GVideoRelInd(usCause, iUserHandle);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Interception-style incoming call indication, routed to the ambience listeners rather than
     * the single-call ones, so those listeners must be registered under IUCTAMBIENCELISTENER_INDEX
     * to see it.
     */
    @Override
    public int UCT_SCallMtInterceptionInd(int type, String pcCalling, String pcName, int hUserCall) throws UctLibException {
        int size = 0;
        if (iUCTAmbienceListener != null) {
            size = iUCTAmbienceListener.getList().size();
        }
        LogHelper.i("UCT_SCallMtInterceptionInd [type=" + type + ", pcCalling=" + pcCalling
                + ", pcName=" + pcName + ", hUserCall=" + hUserCall + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCTAmbienceListener iUCTAmbience = iUCTAmbienceListener.getList().get(i);
            int result = iUCTAmbience.UCT_SCallMtInterceptionInd(type, pcCalling, pcName, hUserCall);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Missed-call prompt carrying thirteen values, all logged and forwarded in the same order. The
     * return starts at -1 and takes the nonzero result of the lowest-indexed listener that gives
     * one.
     */
    @Override
    public int UCT_MissingCallPromptInd(String pcSrc, String pcDst, int msgID, int flagId, int subType, int cmdID, int sendTime, int callType,
                                        int succFlag, String UserDn, String name, String grpDn, String grpDnSub) throws UctLibException {
        int size = 0;
        if (iUCMissingCallListener != null) {
            size = iUCMissingCallListener.getList().size();
        }
        LogHelper.i("UCT_MissingCallPromptInd [pcSrc=" + pcSrc + ", pcDst=" + pcDst + ", msgID=" + msgID
                + ", flagId=" + flagId + ", subType=" + subType + ", cmdID=" + cmdID + ", sendTime=" + sendTime
                + ", callType=" + callType + ", succFlag=" + succFlag + ", UserDn=" + UserDn + ", name=" + name
                + ", grpDn=" + grpDn + ", grpDnSub=" + grpDnSub + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IUCMissingCallListener iUCMissingCall = iUCMissingCallListener.getList().get(i);
            int result = iUCMissingCall.UCT_MissingCallPromptInd(pcSrc, pcDst, msgID, flagId, subType, cmdID, sendTime,
                    callType, succFlag, UserDn, name, grpDn, grpDnSub);
            if (result != 0) {
                ret1 = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret1;
    }

    /**
     * Point-to-point message confirmation. The incoming status arrives as result, so listener
     * answers are collected in result1, and the log prints the folded code ret1. The folded code
     * starts at -1.
     */
    @Override
    public int UCT_P2P_EastoneCfm(String pcSrc, String pcDst, String smsId, int infoSeq, int cfmType, int result) throws UctLibException {
        int size = 0;
        if (iEastoneCfmListener != null) {
            size = iEastoneCfmListener.getList().size();
        }
        LogHelper.i("UCT_P2P_EastoneCfm [pcSrc=" + pcSrc + ", pcDst=" + pcDst + ", smsId=" + smsId
                + ", infoSeq=" + infoSeq + ", cfmType=" + cfmType + ", result=" + result + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IEastoneCfmListener iEastoneCfm = iEastoneCfmListener.getList().get(i);
            int result1 = iEastoneCfm.UCT_P2P_EastoneCfm(pcSrc, pcDst, smsId, infoSeq, cfmType, result);
            if (result1 != 0) {
                ret1 = result1;
                LogHelper.e("result=[" + ret1 + "]");
            }
        }
        return ret1;
    }

    /**
     * Point-to-multipoint counterpart of UCT_P2P_EastoneCfm; it uses the same iEastoneCfmListener
     * Observable and the same -1 start.
     */
    @Override
    public int UCT_P2MP_EastoneCfm(String pcSrc, String pcDst, String smsId, int infoSeq, int cfmType, int result) throws UctLibException {
        int size = 0;
        if (iEastoneCfmListener != null) {
            size = iEastoneCfmListener.getList().size();
        }
        LogHelper.i("UCT_P2MP_EastoneCfm [pcSrc=" + pcSrc + ", pcDst=" + pcDst + ", smsId=" + smsId
                + ", infoSeq=" + infoSeq + ", cfmType=" + cfmType + ", result=" + result + ",size= " + size + "]");
        int ret1 = -1;
        for (int i = size - 1; i >= 0; i--) {
            IEastoneCfmListener iEastoneCfm = iEastoneCfmListener.getList().get(i);
            int result1 = iEastoneCfm.UCT_P2MP_EastoneCfm(pcSrc, pcDst, smsId, infoSeq, cfmType, result);
            if (result1 != 0) {
                ret1 = result1;
                LogHelper.e("result=[" + ret1 + "]");
            }
        }
        return ret1;
    }

    /**
     * Message result notification for eastoneResultListener. As in the confirmation callbacks, the
     * incoming status is result, and listener answers go to result1.
     */
    @Override
    public int UCT_MSG_EastoneResult(int result, String chSmsId) throws UctLibException {
        int size = 0;
        if (eastoneResultListener != null) {
            size = eastoneResultListener.getList().size();
        }
        LogHelper.i("UCT_MSG_EastoneResult [result=" + result + ", chSmsId=" + chSmsId + ",size= " + size + "]");
        int ret1 = -1;

        for (int i = size - 1; i >= 0; i--) {
            EastoneResultListener eastoneResult = eastoneResultListener.getList().get(i);
            int result1 = eastoneResult.UCT_MSG_EastoneResult(result, chSmsId);
            if (result1 != 0) {
                ret1 = result1;
                LogHelper.e("result=[" + ret1 + "]");
            }
        }
        return ret1;
    }

    /**
     * Location update forwarded to the GPRS listeners with no logging. Unlike the call callbacks,
     * the code starts at 0, so having no listeners, or having all of them answer 0, returns 0.
     */
    @Override
    public int onLocationChanged(Location location) throws UctLibException {
        int ret = 0;
        int size = 0;
        if (iUCTGPRSListener != null) {
            size = iUCTGPRSListener.getList().size();

        }
        for (int i = size - 1; i >= 0; i--) {
            IUCTGPRSListener iUCTGPRS = iUCTGPRSListener.getList().get(i);
            int result = iUCTGPRS.onLocationChanged(location);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Delivers the organisation and group lists to every group-info listener. organizationList
     * must be non-null because its size is logged before dispatch. Both lists are passed as the
     * same objects to each listener, so a change one listener makes is seen by those called after
     * it. The code starts at 0.
     */
    @Override
    public int UCT_UctGDataInd(List<GroupOrganizationBean> organizationList, List<GroupData> groupAllList) {
        int ret = 0;
        int size = 0;
        if (groupInfoListener != null) {
            size = groupInfoListener.getList().size();
        }
        LogHelper.i("UCT_UctGDataInd [size=" + organizationList.size() + ",groupInfoListenerSize="
                + size + "]");
        for (int i = size - 1; i >= 0; i--) {
            IUCTGroupInfoListener currentGroupInfoListener = groupInfoListener.getList().get(i);
            int result = currentGroupInfoListener.UCT_UctGDataInd(organizationList, groupAllList);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * User status change forwarded to the user-change listeners, starting at 0. uctCallBackEnd
     * does not clear these listeners, so they keep receiving this event after it runs.
     */
    @Override
    public int UCT_QueryUDataInd(String _uid, int state) throws UctLibException {
        int size = 0;
        if (iUCTUserChangeListener != null) {
            size = iUCTUserChangeListener.getList().size();
        }
        LogHelper.i("UCT_QueryUDataInd [_uid=" + _uid + ", state=" + state
                + ",size= " + size + "] ");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTUserChangeListener iUCTUserChange = iUCTUserChangeListener.getList().get(i);
            int result = iUCTUserChange.UCT_QueryUDataInd(_uid, state);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Group status change goes to iUCTGroupStatusChangeListener rather than to the group-info
     * listeners; the code starts at 0.
     */
    @Override
    public int UCT_QueryGDataInd(String gid, int state) throws UctLibException {
        int size = 0;
        if (iUCTGroupStatusChangeListener != null) {
            size = iUCTGroupStatusChangeListener.getList().size();
        }
        LogHelper.i("UCT_QueryGDataInd [gid=" + gid + ", state=" + state + ",size= " + size + "] ");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTGroupStatusChangeListener iUCTGroupStatus = iUCTGroupStatusChangeListener.getList().get(i);
            int result = iUCTGroupStatus.UCT_QueryGDataInd(gid, state);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Password-change confirmation. Every registered listener is called, but their return values
     * are discarded, and the method returns 0 whether or not any listener exists.
     */
    @Override
    public int UCT_ModifyPwdCfm(int ret, String modifyUser) throws UctLibException {
        int size = 0;

        if (modifyPwdCfmListener != null) {
            size = modifyPwdCfmListener.getList().size();
        }
        LogHelper.i("UCT_ModifyPwdCfm [ret=" + ret + ", modifyUser=" + modifyUser + ",size=" + size + "]");


        for (int i = size - 1; i >= 0; i--) {
            // The listener's return value is not read here, so a listener reporting failure
            // through it has no effect on what the library receives.
            ModifyPwdCfmListener modifyPwdCfmListenerObj = modifyPwdCfmListener.getList().get(i);
            modifyPwdCfmListenerObj.UCT_ModifyPwdCfm(ret, modifyUser);
        }

        return 0;
    }

    /**
     * Incoming point-to-point message, logged in full including its content and then passed to
     * every short-message listener. The code starts at 0 and takes the nonzero result of the
     * lowest-indexed listener that gives one.
     */
    @Override
    public int UCT_P2P_Eastone(String pcSrc, String pcDst, String chSmsId, int InfoType, int InfoSeq,
                               int RecvCfm, int RecvNotify, int ContentLength, String chMsgContent) throws UctLibException {
        int size = 0;
        if (iUCTShortMsgListener != null) {
            size = iUCTShortMsgListener.getList().size();
        }
        LogHelper.i("UCT_P2P_Eastone [pcSrc=" + pcSrc + ", pcDst=" + pcDst + ", chSmsId=" + chSmsId + ", InfoType="
                + InfoType + ", InfoSeq=" + InfoSeq + ", RecvCfm=" + RecvCfm + ", RecvNotify=" + RecvNotify
                + ", ContentLength=" + ContentLength + ", chMsgContent=" + chMsgContent + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTShortMsgListener iUCTShortMsg = iUCTShortMsgListener.getList().get(i);
            int result = iUCTShortMsg.UCT_P2P_Eastone(pcSrc, pcDst, chSmsId, InfoType, InfoSeq, RecvCfm, RecvNotify,
                    ContentLength, chMsgContent);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Group message variant that adds groupNo. It uses the same short-message listeners and the
     * same 0-based return rule as UCT_P2P_Eastone.
     */
    @Override
    public int UCT_P2MP_Eastone(String pcSrc, String pcDst, String chSmsId, String groupNo, int InfoType,
                                int InfoSeq, int RecvCfm, int RecvNotify, int ContentLength, String chMsgContent) throws UctLibException {
        int size = 0;
        if (iUCTShortMsgListener != null) {
            size = iUCTShortMsgListener.getList().size();
        }
        LogHelper.i("UCT_P2MP_Eastone [pcSrc=" + pcSrc + ", pcDst=" + pcDst + ", chSmsId=" + chSmsId + ", groupNo="
                + groupNo + ", InfoType=" + InfoType + ", InfoSeq=" + InfoSeq + ", RecvCfm=" + RecvCfm
                + ", RecvNotify=" + RecvNotify + ", ContentLength=" + ContentLength + ", chMsgContent=" + chMsgContent + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTShortMsgListener iUCTShortMsg = iUCTShortMsgListener.getList().get(i);
            int result = iUCTShortMsg.UCT_P2MP_Eastone(pcSrc, pcDst, chSmsId, groupNo, InfoType, InfoSeq, RecvCfm,
                    RecvNotify, ContentLength, chMsgContent);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Answers an integer config read through the single init listener. Without one, it returns -1.
     * If the listener answers -1 and the type has a built-in default, the default replaces it and
     * is saved under configLib_<type>. For example, type 17 answered with -1 returns 640 and saves
     * configLib_17 = 640. Type 16, which has no default, returns the -1 unchanged. Any other
     * listener answer, including 0, is returned as is.
     */
    @Override
    public int UCT_Read_Int_Cfg(int type) throws UctLibException {
        if (initListener != null) {
            int result = initListener.UCT_Read_Int_Cfg(type);
            // Only an exact -1 triggers the fallback, so a listener that answers -2 or 0 for an
            // unconfigured type bypasses the defaults.
            if ((result == -1) && defaultLibConfigList.containsKey(type)) {
                result = defaultLibConfigList.get(type);
                String key = "configLib_" + type;
                // The fallback value is stored as user data, so the saved value is in place for
                // the app's later reads of configLib_<type>.
                UctClientApi.saveUserData(key, result);
                LogHelper.i("UCT_Read_Int_Cfg default [type=" + type + ", result=" + result + "]");
            } else {
                LogHelper.i("UCT_Read_Int_Cfg [type=" + type + ", result=" + result + "]");
            }
            return result;
        }
        LogHelper.e("UCT_Read_Int_Cfg [type=" + type + ", result=" + -1 + "]");
        return -1;
    }

    /**
     * File-transfer parameters go to every data-transport listener. The log masks passWord with
     * asterisks, but the listeners receive the real value. The code starts at 0.
     */
    @Override
    public int UCT_SetDataTransportInfo(String pcSrc, String pcDst, int usType, int usMode, String ip, int port,
                                        String userName, String passWord, String path, String exInfo) throws UctLibException {
        int size = 0;
        if (dataTransportInfoListener != null) {
            size = dataTransportInfoListener.getList().size();
        }
        LogHelper.i("UCT_SetDataTransportInfo [pcSrc=" + pcSrc + ", pcDst=" + pcDst + ", usType=" + usType
                + ", usMode=" + usMode + ", ip=" + ip + ", port=" + port + ", userName=" + userName
                + ", passWord=***" + ", path=" + path + ", exInfo=" + exInfo + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            DataTransportInfoListener dataTransportInfo = dataTransportInfoListener.getList().get(i);
            int result = dataTransportInfo.UCT_SetDataTransportInfo(pcSrc, pcDst, usType,
                    usMode, ip, port, userName, passWord, path, exInfo);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * General notification with a type code and three int and three string arguments, dispatched
     * to the dispatch listeners; they must branch on type themselves, since nothing is filtered
     * here.
     */
    @Override
    public int UCT_COOM_Notify(int type, int arg1, int arg2, int arg3, String str1, String str2, String str3) throws UctLibException {
        int size = 0;
        if (iUCTDispatchListener != null) {
            size = iUCTDispatchListener.getList().size();
        }
        LogHelper.i("UCT_COOM_Notify [type=" + type + ", arg1=" + arg1 + ", arg2=" + arg2 + ", arg3=" + arg3
                + ", str1=" + str1 + ", str2=" + str2 + ", str3=" + str3 + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTDispatchListener iUCTDispatch = iUCTDispatchListener.getList().get(i);
            int result = iUCTDispatch.UCT_COOM_Notify(type, arg1, arg2, arg3, str1, str2, str3);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Shares the dispatch listeners with UCT_COOM_Notify. The input bytes are logged with
     * Arrays.toString, which prints their values, or "null" for a null array. The same array
     * object is handed to every listener.
     */
    @Override
    public int UCT_PhoneComment(String pcDstId, String pcSrcId, byte[] pcInfoIn, String pcInfoOut, int InfoOutLen) throws UctLibException {
        int size = 0;
        if (iUCTDispatchListener != null) {
            size = iUCTDispatchListener.getList().size();
        }
        LogHelper.i("UCT_PhoneComment [pcDstId=" + pcDstId + ", pcSrcId=" + pcSrcId + ", pcInfoIn=" + Arrays.toString(pcInfoIn)
                + ", pcInfoOut=" + pcInfoOut + ", InfoOutLen=" + InfoOutLen + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTDispatchListener iUCTDispatch = iUCTDispatchListener.getList().get(i);
            int result = iUCTDispatch.UCT_PhoneComment(pcDstId, pcSrcId, pcInfoIn, pcInfoOut, InfoOutLen);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Group member data for a subscription goes to the group-subscribe listeners; unlike its
     * sibling below, this callback writes no log line before dispatching.
     */
    @Override
    public int UCT_GetUctGrpDataFormIdx(int Result, int subType, String cGid, int onLineSize, List<User> userList, List<GroupData> groupList) throws UctLibException {
        int size = 0;
        if (groupSubscibeListener != null) {
            size = groupSubscibeListener.getList().size();
        }
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTGroupSubscibeListener currentGroupSubscibeListener = groupSubscibeListener.getList().get(i);
            int result = currentGroupSubscibeListener.UCT_GetUctGrpDataFormIdx(Result, subType, cGid, onLineSize,
                    userList, groupList);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Whole-organisation variant of group subscription data; the online-user list is passed
     * through as the same ArrayList to each listener.
     */
    @Override
    public int UCT_GetUctAllGrpDataFormIdx(int Result, int subType, String cGid, List<GroupOrganizationBean> groupOrganizationList, ArrayList<String> onLineuser) throws UctLibException {
        int size = 0;
        if (groupSubscibeListener != null) {
            size = groupSubscibeListener.getList().size();
        }
        LogHelper.i("UCT_GetUctAllGrpDataFormIdx [Result=" + Result + ", subType=" + subType +
                ", cGid=" + cGid + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTGroupSubscibeListener currentGroupSubscibeListener = groupSubscibeListener.getList().get(i);
            int result = currentGroupSubscibeListener.UCT_GetUctAllGrpDataFormIdx(Result, subType, cGid, groupOrganizationList, onLineuser);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Group-creation confirmation. The library's status arrives as result1, so each listener's
     * answer uses result, and the code starts at 0.
     */
    @Override
    public int UCT_CreateGroupCfm(int result1, String groupDn, String dn) throws UctLibException {
        int size = 0;
        if (createGroupCfmListener != null) {
            size = createGroupCfmListener.getList().size();
        }
        LogHelper.i("UCT_CreateGroupCfm [result=" + result1 + ", groupDn=" + groupDn + ", dn=" + dn + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            CreateGroupCfmListener createGroupCfm = createGroupCfmListener.getList().get(i);
            int result = createGroupCfm.UCT_CreateGroupCfm(result1, groupDn, dn);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Group-deletion confirmation. Here the names are the other way round: the incoming status is
     * result, and listener answers land in result1, so the error log prints the incoming status
     * rather than the listener's answer.
     */
    @Override
    public int UCT_DeleteGroupCfm(int result, String groupDn, String dn) throws UctLibException {
        int size = 0;
        if (deleteGroupCfmListener != null) {
            size = deleteGroupCfmListener.getList().size();
        }
        LogHelper.i("UCT_DeleteGroupCfm [result=" + result + ", groupDn=" + groupDn + ", dn=" + dn + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            DeleteGroupCfmListener deleteGroupCfm = deleteGroupCfmListener.getList().get(i);
            int result1 = deleteGroupCfm.UCT_DeleteGroupCfm(result, groupDn, dn);
            if (result1 != 0) {
                ret = result1;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Quit-group confirmation; it uses the same naming as UCT_DeleteGroupCfm, with the incoming
     * status in result and listener answers in result1.
     */
    @Override
    public int UCT_QuitGroupCfm(int result, String groupDn, String dn) throws UctLibException {
        int size = 0;
        if (iUCTQuitGroupCfmListener != null) {
            size = iUCTQuitGroupCfmListener.getList().size();
        }
        LogHelper.i("UCT_QuitGroupCfm [result=" + result + ", groupDn=" + groupDn + ", dn=" + dn + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTQuitGroupCfmListener iUCTQuitGroupCfm = iUCTQuitGroupCfmListener.getList().get(i);
            int result1 = iUCTQuitGroupCfm.UCT_QuitGroupCfm(result, groupDn, dn);
            if (result1 != 0) {
                ret = result1;
                LogHelper.e("result=[" + result + "]");
            }
        }
        return ret;
    }

    /**
     * Meeting speaker change for uctMeetListener; the code starts at 0.
     */
    @Override
    public int UCT_SpeakerInd(int hUserCall, int type) {
        int size = 0;

        if (uctMeetListener != null) {
            size = uctMeetListener.getList().size();
        }
        LogHelper.i("UCT_SpeakerInd [hUserCall=" + hUserCall + ", type=" + type + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            UctMeetListener uctMeet = uctMeetListener.getList().get(i);
            int result = uctMeet.UCT_SpeakerInd(hUserCall, type);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }

        return ret;
    }

    /**
     * Tells the suspend listeners that a single call was suspended; it shares iUCTAudioCallSuspend
     * with UCT_CallActive, which reports the resume.
     */
    @Override
    public int UCT_CallSuspend(int hUserCall, int type) {
        int size = 0;
        if (iUCTAudioCallSuspend != null) {
            size = iUCTAudioCallSuspend.getList().size();
        }
        LogHelper.i("UCT_CallSuspend [hUserCall=" + hUserCall + ",type=" + type +
                ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTAudioCallSuspend iUCTAudioCall = iUCTAudioCallSuspend.getList().get(i);
            int result = iUCTAudioCall.UCT_CallSuspend(hUserCall, type);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }

        return ret;
    }

    /**
     * Resume counterpart of UCT_CallSuspend; the code starts at 0, and nonzero listener answers
     * replace it.
     */
    @Override
    public int UCT_CallActive(int hUserCall) {
        int size = 0;
        if (iUCTAudioCallSuspend != null) {
            size = iUCTAudioCallSuspend.getList().size();
        }
        LogHelper.i("UCT_CallActive [hUserCall=" + hUserCall + ",size= " + size + "]");
        int ret = 0;

        for (int i = size - 1; i >= 0; i--) {
            IUCTAudioCallSuspend iUCTAudioCall = iUCTAudioCallSuspend.getList().get(i);
            int result = iUCTAudioCall.UCT_CallActive(hUserCall);
            if (result != 0) {
                ret = result;
                LogHelper.e("result=[" + result + "]");
            }
        }

        return ret;
    }


    /**
     * Online flag as last set by UCT_LoginCfm or by a direct setUserOnline call; it is false until
     * the first successful login.
     */
    public boolean isUserOnline() {
        return this.isUserOnline;
    }

    /**
     * Logs every change, so the log shows each time the online state was written, even when the
     * value does not change.
     */
    public void setUserOnline(boolean isUserOnline) {
        LogHelper.i("setUserOnline = [ " + isUserOnline + " ]");
        this.isUserOnline = isUserOnline;
    }

    /**
     * SDK start-up confirmation goes only to the single init listener, if one is set; with none,
     * the result is dropped silently.
     */
    @Override
    public void intSdkCfm(int result, long runTime) {
        if (initListener != null) {
            initListener.intSdkCfm(result, runTime);
        }
    }

    /**
     * Contact data arrives here. When it belongs to the logged-in user, the watermark is refreshed
     * first: the contact's description is used, or the login number when the description is empty.
     * For example, with loginNumber "100", a contact numbered "100" with description "Desk A" sets
     * the watermark to "Desk A". A match needs a non-empty loginNumber, so nothing happens before
     * login. All contact listeners are then called regardless of a match.
     */
    @Override
    public void onContactCallBack(int result, ContactUser contactUser) {
        if (!TextUtils.isEmpty(loginNumber) && (contactUser != null)
                && TextUtils.equals(loginNumber, contactUser.getNumber())) {
            String desc = contactUser.getDesc();
            UctClientApi.addWaterMark(TextUtils.isEmpty(desc) ? loginNumber : desc);
        }
        int size = 0;
        if (contactCallBackListener != null) {
            size = contactCallBackListener.getList().size();
        }
        LogHelper.i("onContactCallBack [contactUser=" + contactUser + ",size=" + size + "]");


        for (int i = size - 1; i >= 0; i--) {
            ContactCallBack contactCallBack = contactCallBackListener.getList().get(i);
            contactCallBack.onContactCallBack(result, contactUser);
        }
    }

    /**
     * Forwards an organisation-contact result to the same contact listeners as onContactCallBack;
     * nothing is returned to the caller.
     */
    @Override
    public void organizationContact(int result, String number, String groupNumber) {
        int size = 0;
        if (contactCallBackListener != null) {
            size = contactCallBackListener.getList().size();
        }
        LogHelper.i("organizationContact [result=" + result + ",number=" + number + ",groupNumber=" + groupNumber
                + ",size= " + size + "]");

        for (int i = size - 1; i >= 0; i--) {
            ContactCallBack contactCallBack = contactCallBackListener.getList().get(i);
            contactCallBack.organizationContact(result, number, groupNumber);
        }


    }

    /**
     * Version check result for the upgrade listeners. newVersionBean must be non-null because
     * toString() is called on it in the log before any listener runs.
     */
    @Override
    public void checkNewVersionCfm(int result, NewVersionBean newVersionBean) {
        int size = 0;


        if (upgradeResponse != null) {
            size = upgradeResponse.getList().size();
        }
        LogHelper.i("checkNewVersionCfm [result=" + result + ",newVersionBean=" + newVersionBean.toString() + ",size= " + size + "]");

        for (int i = size - 1; i >= 0; i--) {
            AppUpgrade.UpgradeResponse upgradeResp = upgradeResponse.getList().get(i);
            upgradeResp.checkNewVersionCfm(result, newVersionBean);
        }
    }

    /**
     * Download progress for the upgrade listeners, giving the total size and the current offset.
     * As with checkNewVersionCfm, a null newVersionBean would throw in the log call before
     * dispatch.
     */
    @Override
    public void apkDownloadListener(int result, long fileSize, long offSet, NewVersionBean newVersionBean) {
        int size = 0;

        if (upgradeResponse != null) {
            size = upgradeResponse.getList().size();
        }

        LogHelper.i("apkDownloadListener [result=" + result + ",fileSize=" + fileSize + ",offSet="
                + offSet + ",size= " + size + ",newVersionBean=" + newVersionBean.toString() + "]");

        for (int i = size - 1; i >= 0; i--) {
            AppUpgrade.UpgradeResponse upgradeResp = upgradeResponse.getList().get(i);
            upgradeResp.apkDownloadListener(result, fileSize, offSet, newVersionBean);
        }
    }


    public void cancelSubscribe() {

    }

    /**
     * Tears down the app's audio and tells every release listener, passing the cause along with
     * the current network availability and type. The phone call-state listener calls it with 1001,
     * and it can also be called directly. Network state is read before audio is released, so
     * listeners get the state as it was when the release began.
     */
    public void releaseAll(int releaseCas) {

        boolean isNetworkAvailable = UctLibUtils.isNetworkAvailable(mbContext);
        String netType = UctLibUtils.getNetType(mbContext);
        int size = 0;
        if (releaseListener != null) {
            size = releaseListener.getList().size();
        }

        // Audio is released before any listener runs, so listeners already see the audio torn down
        // when they are called.
        UctLibUtils.releaseAudio(mbContext);

        LogHelper.i("releaseAll [isNetworkAvailable=" + isNetworkAvailable + " ,netType=" + netType + ",size= " + size + "]");
        for (int i = size - 1; i >= 0; i--) {
            ReleaseListener currentReleaseListener = releaseListener.getList().get(i);
            currentReleaseListener.releaseAll(releaseCas, isNetworkAvailable, netType);
        }
    }

    /**
     * Receives an IM event, logs it and always returns 0; no listener is notified.
     */
    @Deprecated
    @Override
    public int UCT_ImDataInd(String _pcSrc, String _pcDst, String _pucContent, int dstType) throws UctLibException {
        LogHelper.i("UCT_ImDataInd [_pcSrc=" + _pcSrc + ", _pcDst=" + _pcDst
                + ", _pucContent=" + _pucContent + ", dstType=" + dstType + "]");
        return 0;
    }

    /**
     * Logs only and always returns 0. The byte array is joined to the log string directly, so the
     * log shows the array's identity, not its bytes.
     */
    @Deprecated
    @Override
    public int UCT_ImDataColorInd(String _pcSrc, String _pcDst, int dstType, int msgid, int flagId,
                                  int subType, byte[] _pucContent) {

        LogHelper.i("UCT_ImDataColorInd [_pcSrc=" + _pcSrc + ", _pcDst=" + _pcDst
                + ", _pucContent=" + _pucContent + ", dstType=" + dstType + "] ");
        return 0;
    }




}
