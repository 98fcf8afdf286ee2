/*
 * A static front end over the native UCT library that wraps login, single and group voice and
 * video calls, push-to-talk, group subscription, text messages, file transfer, configuration and
 * app upgrade calls. initSdk must run first: it stores the context, starts the "UctLib" handler
 * thread, builds the preference manager and the callback wrapper, loads the JNI layer and then
 * starts the library. UCTEnd tears the session down and resets the start, window, VM and debug
 * flags so that initSdk can run again. Most methods first ask isInitLib whether the library is
 * usable and return its error code (or null, false or "1001") before passing their arguments to
 * UctSvcApi or a helper manager. Observers are routed by index to the preference manager, the file
 * manager or the callback business object, and all shared state lives in static fields of this
 * class.
 */
package com.android.uct.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.android.uct.CallBackListener;
import com.android.uct.IUCTInitListener;
import com.android.uct.bean.GroupData;
import com.android.uct.exception.UctLibInitializationException;
import com.android.uct.utils.LogHelper;
import com.android.uct.utils.PrintLog;
import com.android.uct.utils.UctLibUtils;
import com.facebook.stetho.Stetho;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

import org.apache.log4j.Level;

/**
 * Declares no constructor and keeps all of its state in static fields, so a process has at most
 * one SDK session, and each public member is reached through the class.
 */
public class UctClientApi {
    /**
     * Set by initSdk and null before it; uploadLocation reads it for the GPS manager, and UCTEnd
     * unregisters the network receiver through it, so it must be the same context that registered
     * the receiver.
     */
    protected static  Context context;
    private static final int BASE_ERROR_CODE =1000;
    /**
     * Evaluates to 1001. isInitLib returns it when the library is neither loaded nor started and
     * debug mode is off, and callers stop only when they see this exact value. The busy checks in
     * the call and record methods return the literal 1001, which is the same number.
     */
    public static final int INIT_ERROR_CODE = BASE_ERROR_CODE+1;
    /**
     * Evaluates to 1002 and is returned by UctVideoSetWindowHandle when the window has already
     * been set in the current session.
     */
    public static final int VIDEO_WINDOW_ALREADY_INIT = BASE_ERROR_CODE+2;
    /**
     * Evaluates to 1003, the next code after VIDEO_WINDOW_ALREADY_INIT in the same
     * base-plus-offset series.
     */
    public static final int WITHOUT_LOGIN_ERROR_CODE = BASE_ERROR_CODE + 3;

    /**
     * Copied from isOpenLog in initSdk. While true, a failed isInitLib throws
     * UctLibInitializationException instead of returning INIT_ERROR_CODE, and a repeated
     * setUctAndroidVm fails through a JUnit assertion. UCTEnd sets it back to false.
     */
    private static boolean isDebugMode = false;

    /**
     * Set on the first UctVideoSetWindowHandle call of a session and cleared by UCTEnd; while set,
     * later calls return VIDEO_WINDOW_ALREADY_INIT without posting anything.
     */
    private static boolean isAlreadyWindowHandle = false;

    /**
     * Set by UCTStart before it checks the library, and cleared by UCTEnd. isInitLib and
     * isHaveInitLib both treat it as proof that the library can be used, even when the load flag
     * in UctSvcApi is false.
     */
    private static boolean isUctStart = false;

    /**
     * Set the first time setUctAndroidVm gets past its checks in a session, and cleared by UCTEnd,
     * so the VM can be handed to the library once per session.
     */
    private static boolean isSetAndroidVm = false;

    /**
     * Gates GetDataTransportInfo and GetDataTransportInfoEx, which refuse to run while it is true,
     * and downloadContact, isHaveNewVersion, downloadApk and cancelDownload, which refuse to run
     * while it is false. uctLoginRequest clears it for each new login, and other classes in the
     * package set it through setInitTransportInfo.
     */
    private static boolean isInitTransportInfo = false;

    /**
     * Set by UCTEnd after the observers are cleared, and cleared again by initSdk and UCTStart.
     * While true, isInitLib returns -1, and the observer methods log and return without routing
     * anything.
     */
    private static boolean isUctExit = false;

    /**
     * The largest ContentLength, in bytes, that P2PEastTone and P2MPEastTone accept; 900 passes
     * and 901 throws IllegalArgumentException.
     */
    public static final int MAX_MSG_CONTENTLENGTH = 900;
    /**
     * 引用回调句柄。
     */
    protected static  IUCTCallback callBackImpl;

    /**
     * Handler on the "UctLib" HandlerThread created by initSdk. saveUserData and
     * UctVideoSetWindowHandle post to it, so that work leaves the caller's thread and runs one
     * task at a time in posting order. It is null until initSdk runs.
     */
    private static Handler myHandler;

    /**
     * Assigned near the end of initSdk from TFileManager.getFileManager(). createDirectory, the
     * directory-listener registration paths and UCTEnd all use it, so they depend on initSdk
     * having run to completion.
     */
    private static TFileManager tFileManager;

    // 是否已取消组订阅
    private static boolean isCancelQueryGList = true;

    // 是否请求所有的列表,false表示不请求所有的列表。
    private static boolean isQueryAllGList = false;
    // 当前订阅的组数据
    private static GroupData currentGroupData;

    /**
     * Returns 0 after a full start and -1 when the SDK is already loaded, when the JNI layer fails
     * to initialise or when UCTStart refuses to start. The steps run in a fixed order: logging,
     * context and network receiver, worker thread, preferences, callback objects, JNI, init
     * listener, GPS preference listener, library start, then device id, file manager and cache
     * directory.
     */
    public static int initSdk(final boolean isOpenLog, IUCTInitListener configInit, Context mContext){
        // A second call while the library reports loaded returns at once, before any field is
        // touched, so an earlier session's receiver, thread and callbacks stay as they are.
        if (UctSvcApi.is_isLibLoadSucc()){
            LogHelper.w("UCT Sdk already init.isOpenException="+isOpenLog);
            return -1;
        }
        if (isOpenLog){
            // Stetho is set up only when logging is on, and it uses the context passed in here,
            // before the static context field is assigned.
            Stetho.initializeWithDefaults(mContext);
            openLog();
        }else {
            closeLog();
        }
        context = mContext;
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // This registration is undone only in UCTEnd, which catches the exception that Android
        // throws if the receiver is not registered.
        context.registerReceiver(networkChangeListener, filter);
        // On a later initSdk call (for example after UCTEnd), the looper of the previous "UctLib"
        // thread is told to quit before a new thread replaces it. Work still queued on the old
        // handler may never run.
        if (myHandler != null) {
            myHandler.getLooper().quit();
        }
        HandlerThread mUctLibThread = new HandlerThread("UctLib");
        mUctLibThread.start();
        myHandler = new Handler(mUctLibThread.getLooper());
        // Created before any preference-based method can pass its null check. Because myHandler is
        // already assigned by this point, saveUserData can post once this manager exists.
        sharedPreferencesManager = new SharedPreferencesManager(mContext);
        UctClientApi.isDebugMode = isOpenLog;
        // The wrapper is built before initJni and UCTStart because both receive it, and
        // callBackImpl is taken from it so that the business calls (online state, busy state,
        // observers) reach the same object that the native layer calls back into.
        callback = new UCTSvcCallbackWrap(mContext,true);
        callBackImpl = callback.getUctCallBackImple();
        // A -1 from the JNI setup ends initSdk here; UCTStart, the device id, the file manager and
        // the cache directory are then never set up.
        int isSuccess = UctSvcApi.initJni(callback,mContext);
        if (isSuccess==-1){
            return -1;
        }
        // registerObserver goes through isInitLib, and isUctStart is still false here. The init
        // listener is therefore registered only if the library already reports loaded at this
        // point; in debug mode the check throws otherwise. A new session starts here: the exit
        // flag of an earlier UCTEnd is cleared, so that the registration is taken.
        isUctExit = false;
        registerObserver(configInit, CallBackListener.IUCTINITLISTENER_INDEX);
        GpsManager.registerPreferenceListener();
        // UCTStart returns -1 only when a start is already recorded. Otherwise it returns the
        // native start result, which initSdk does not compare except against -1.
        int isStartSuccess = UCTStart();
        if (isStartSuccess==-1){
            return -1;
        }
        // Runs only after a successful start, so a failed start leaves the device id, tFileManager
        // and appCacheDir unset.
        UctSvcApi.setPhoneDeviceId(mContext);
        tFileManager = TFileManager.getFileManager();
        // getExternalCacheDir can return null when external storage is unavailable, so getCacheDir
        // may return null even after a successful initSdk.
        appCacheDir = mContext.getExternalCacheDir();
        return 0;
    }


    /**
     * Registered for CONNECTIVITY_CHANGE in initSdk. It only writes a log line on each change and
     * changes no SDK state.
     */
    private static BroadcastReceiver networkChangeListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                LogHelper.i("网络变化了。。。。action="+action);
            }
        }
    };

    /**
     * 上传用户当前定位信息。
     */
    public static void uploadLocation(Location location){
        // The location is passed on only while the callback business object reports the user
        // online. A null location, or a GPS manager that has no listener, is ignored without
        // error.
        if (UctClientApi.isUserOnline()){
            LocationListener locationListener = GpsManager.getGpsManager(UctClientApi.context).locationListener;
            if (locationListener != null && location != null) {
                locationListener.onLocationChanged(location);
            }
        }
    }

    /**
     * Configures the log4j file logging used once saveLog turns saving on. Any exception is
     * printed and logged but not rethrown, so saveLog returns normally even when the path cannot
     * be used.
     */
    private static void initLog(String logPath){
        try {
            LogConfigurator logConfigurator = new LogConfigurator();
            logConfigurator.setFileName(logPath);
            // Keeps up to 5 rolled backup files, each capped at 1024 * 1024 * 10 = 10,485,760
            // bytes (10 MB), so the logs use at most about 60 MB on disk in total.
            logConfigurator.setMaxBackupSize(5);
            logConfigurator.setRootLevel(Level.DEBUG);
            // The root logger records from DEBUG up, while the "ptyt:" logger is raised to ERROR,
            // so only its errors reach the file.
            logConfigurator.setLevel("ptyt:", Level.ERROR);
            logConfigurator.setFilePattern("%d [%c{2}] %-5p [%t] %m%n");
            logConfigurator.setResetConfiguration(true);
            logConfigurator.setLogCatPattern("%m%n");
            logConfigurator.setMaxFileSize(1024 * 1024 * 10);
            logConfigurator.setImmediateFlush(true);
            logConfigurator.setImmediateFlush(true);
            // Output goes only to the file; logcat output stays with PrintLog and LogHelper.
            logConfigurator.setUseLogCatAppender(false);
            logConfigurator.setUseFileAppender(true);
            logConfigurator.setResetConfiguration(true);
            logConfigurator.configure();
        } catch (Exception e) {
            e.printStackTrace();
            PrintLog.e("initLog", e);
        }
    }

    /**
     * True only from QueryAllGListFormIdx until the next CancelQueryGListFormIdx, including the
     * cancel that either subscribe method makes before a new subscription.
     */
    public static boolean isQueryAllGList() {
        return isQueryAllGList;
    }

    /**
     * Set only by QueryAllGListFormIdx and not cleared when the subscription is cancelled, so it
     * can still hold the last group after an unsubscribe.
     */
    protected static GroupData getCurrentGroupData() {
        return currentGroupData;
    }



    public static boolean isDebugMode(){
        return isDebugMode;
    }

    /**
     * 统一文件缓存目录
     */
    private static File appCacheDir;


    /**
     * Returns the directory captured at the end of initSdk; it is null before that and may be null
     * when external storage is unavailable.
     */
    public static File getCacheDir() {
        return appCacheDir;
    }

    /**
     * Throws NullPointerException before initSdk because the preference manager does not exist
     * yet; afterwards it clears every stored user setting at once.
     */
    public static void clearAllConfig(){
        if (sharedPreferencesManager==null){
            throw new NullPointerException("sharedPreferencesManager=null");
        }
        sharedPreferencesManager.clearAll();
    }



    /**
     * 此变量存放着用户的配置信息。
     */
    private static SharedPreferencesManager sharedPreferencesManager;

    /**
     * 保存用户配置信息
     */
    public static void saveUserData(final String key, final Object value){
        // This check runs on the caller's thread, so calling before initSdk fails at once. The key
        // and value checks below run later on the UctLib thread, and anything they throw does not
        // reach the caller.
        if (sharedPreferencesManager==null){
            throw new NullPointerException("sharedPreferencesManager=null");
        }
        // Posting keeps the native parameter update and the preference write in order with the
        // other work on the UctLib thread and off the caller's thread.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(key)){
                    throw new RuntimeException("key cannot be empty");
                }
                // Keys prefixed "configLib_" are also pushed to the library. indexOf finds the
                // underscore of the prefix itself, so "configLib_12" gives libKey "12"; a libKey
                // accepted by UctLibUtils.isMatchs is then parsed as the parameter type.
                if(key.startsWith("configLib_")){
                    String libKey = key.substring(key.indexOf("_")+1);
                    if (UctLibUtils.isMatchs(libKey)){
                        // An Integer value goes straight to the library: key "configLib_12" with
                        // value 5 calls UctSetParaVal(12, 5).
                        if (value instanceof Integer){
                            UctClientApi.UctSetParaVal(Integer.parseInt(libKey),(Integer)value);
                        }else if (value instanceof String){
                            // A String value must also pass isMatchs before it is parsed, so
                            // "configLib_12" with "5" becomes UctSetParaVal(12, 5). A value that
                            // fails the check, or is of any other type, throws on the UctLib
                            // thread, and nothing is saved.
                            if (UctLibUtils.isMatchs((String)value)){
                                UctClientApi.UctSetParaVal(Integer.parseInt(libKey),Integer.parseInt((String) value));
                            }else {
                                throw new IllegalArgumentException("key=["+key+"];value=["+value+"]");
                            }
                        }else {
                            throw new IllegalArgumentException("key=["+key+"];value=["+value+"]");
                        }
                    }
                }
                // Reached for every key that did not throw, including prefixed keys whose libKey
                // failed the match, so those are stored without being sent to the library.
                sharedPreferencesManager.saveUserData(key,value);
            }
        });

    }


    /**
     * 初始化log输入
     */
    public static void openLog(){
        // Turns on console output for both log helpers; initSdk calls this when isOpenLog is true.
        PrintLog.setDebuggable(true);
        LogHelper.setDebuggable(true);
    }
    /**
     * 取消输出log
     */
    public static void closeLog(){
        // Turns off console output for both helpers; this does not change whether logs are saved
        // to a file.
        PrintLog.setDebuggable(false);
        LogHelper.setDebuggable(false);
    }
    /**
     * 保存log输出
     */
    public static void saveLog(String logPath){
        LogHelper.i("----------------开始保存日志了----------------");
        // Both helpers are switched to saving before log4j is configured with the given path, so
        // lines written from here on go to that file.
        PrintLog.setSaveLog(true);
        LogHelper.setSaveLog(true);
        initLog(logPath);
    }

    /**
     * 添加水印
     */
    public static int addWaterMark(String markInfo){
        LogHelper.i("addWaterMark.markInfo="+markInfo);
        // Sends the mark text as the first string of a generic command with request type 1014 and
        // arg1 set to 1, and returns that command's result.
        return UctClientApi.uctCommonReq(1014,1,0,0,markInfo,"","");
    }

    /**
     * 取消保存log输出
     */
    public static void cancelSaveLog(){
        LogHelper.i("--------------开始关闭日志了-----------------");
        // Turns off saving in both helpers but leaves the log4j configuration from initLog in
        // place. The last line logs both flags so the switch can be checked in the output.
        PrintLog.setSaveLog(false);
        LogHelper.setSaveLog(false);
        LogHelper.i("--------------关闭日志了---------------------");
        LogHelper.i("PrintLog->isSaveLog=="+PrintLog.isSaveLog()+",LogHelper-->"+LogHelper.isSaveLog());
    }

    /**
     * 文件上传请求。
     * @param ip 服务器IP地址
     * @param port 服务器端口
     * @param fileName 文件名。
     * @param remotePath 远程路径
     * @param time 连接时长
     * @param onTransListener 传输回调。
     * @return 库已初始化时返回1；否则返回初始化错误码。
     */
    public static int uploadFileRequest(String ip,int port,String fileName,String remotePath,int time,TFileSdk.OnTransListener onTransListener){
        // TextUtils.isEmpty treats null and "" the same, so either one for ip or fileName throws
        // before the library state is checked.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("ip || fileName =null");
        }
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE)
            return resCode;
        // Returns 1 once the upload to the given server is started, as downloadFileRequest starts
        // its download.
        TFileSdk.getInstance().create_up_trans(ip, port, fileName, null, true, remotePath, time, onTransListener);
        return 1;
    }

    /**
     * 关闭文件传输服务。
     * @param index 传输索引。是文件传输服务的唯一标识，用于查询文件信息。
     * @return 返回0表示操作成功;非0表示操作失败。
     */
    public static int close(int index){
        // A negative index is rejected before the init check. For any other index, 0 is returned
        // once close_trans has been called, whatever that call did.
        if (index<0){
            throw new IllegalArgumentException("index < 0");
        }
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE)
            return resCode;
        TFileSdk.getInstance().close_trans(index);
        return 0;
    }


    /**
     * 文件下载服务。向云端下载文件。
     * @param ip 服务器IP地址
     * @param port 服务器端口
     * @param remoteFilename 远程文件名
     * @param localPath 本地保存路径。此变量为文件绝对路径。也就是文件的绝对路径+文件名。
     * @param reconnect_max_dur 最大重连时长
     * @param onTransListener 传输回调。
     * @return 返回0表示文件传输服务建立成功；非0表示建立失败。
     */
    public static int downloadFileRequest(String ip,int port,String remoteFilename,String localPath,int reconnect_max_dur,TFileSdk.OnTransListener onTransListener){
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE)
            return resCode;
        // Unlike the upload path, this returns the transport's own result rather than a fixed
        // value.
        return TFileSdk.getInstance().create_down_trans(ip, port, remoteFilename,localPath,reconnect_max_dur,onTransListener);
    }


    /**
     * Throws NullPointerException before initSdk; afterwards it returns defValue when the manager
     * has nothing stored for the key.
     */
    public static Object getUserData(String key,Object defValue){
        if (sharedPreferencesManager==null){
            throw new NullPointerException("sharedPreferencesManager=null");
        }
        return sharedPreferencesManager.getUserData(key,defValue);
    }

    /**
     * Returns -1 when a start is already recorded, so a second start in one session never reaches
     * the native layer. UCTEnd clears the flag again.
     */
    private static int UCTStart(){
        if (isUctStart){
            LogHelper.w("Uct already Start."+"isUctStart="+isUctStart);
            return -1;
        }
        isUctExit = false;
        // The flag is set before isInitLib, so that check passes on its isUctStart branch even
        // while the library does not yet report loaded, and UCTStart goes on to the native start.
        isUctStart = true;
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        return UctSvcApi.UCTStart(callback);
    }

    /**
     * Returns -1 on any call after the first in a session, and in debug mode fails through a JUnit
     * assertion instead. The flag is set before the native call, so a native failure still blocks
     * a retry until UCTEnd.
     */
    public  static  int setUctAndroidVm(Context mContext){
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE)
            return resCode;
        if (isSetAndroidVm){
            LogHelper.e("setUctAndroidVm already init");
            if (isDebugMode){
                Assert.fail("setUctAndroidVm already init");
            }
            return -1;
        }
        isSetAndroidVm = true;
        return UctSvcApi.UctSetAndroidVm(mContext);
    }

    /**
     * SDK资源清理处理
     *
     * @return 返回0标识成功，-1标识失败
     */
    public static int UCTEnd() {
        // Works only while isInitLib reports a usable library. It then unregisters the network
        // receiver, clears the preference observers, marks the exit, releases file transfer and
        // callback resources, ends the native library, and resets the load, start, VM, window and
        // debug flags so initSdk can run again.
        LogHelper.i("Exit App start");
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE)
            return resCode;
        try {
            context.unregisterReceiver(networkChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From here isInitLib returns -1. registerObserver, unregisterObserver and unregisterAll
        // also return early while this flag stays set; initSdk and UCTStart clear it.
        unregisterAll(CallBackListener.PTYTPREFERENCECHANGELISTENER);
        // Set only after unregisterAll above, because unregisterAll returns early while this flag
        // is set and would skip clearing the preference observers.
        isUctExit = true;
        tFileManager.releaseTfile();
        if (callBackImpl != null){
            ((UctCallbackBusiness)callBackImpl).uctCallBackEnd();
        }
        UctSvcApi.UCTEnd();
        // Clearing the load flag lets a later initSdk pass its "already init" check and run a full
        // set-up again.
        UctSvcApi.setLibLoadSucc(false);
        isSetAndroidVm = false;
        isUctStart = false;
        isAlreadyWindowHandle = false;
        // With debug mode cleared, later isInitLib failures return INIT_ERROR_CODE instead of
        // throwing, until initSdk sets the mode again.
        isDebugMode = false;
        LogHelper.i("Exit App end");
        return 0;
    }

    /**
     * Unlike isInitLib, this ignores the exit flag and never logs or throws. After UCTEnd, both
     * the load flag and isUctStart are false, so it returns false.
     */
    public static boolean isHaveInitLib(){
        if (UctSvcApi.is_isLibLoadSucc()){
            return true;
        }
        if (isUctStart){
            return true;
        }
        return false;
    }

    /**
     * Returns -1 after UCTEnd, 0 when the library reports loaded or a start is recorded, and
     * otherwise INIT_ERROR_CODE, or throws in debug mode. The exit check comes first, so after
     * UCTEnd the result is -1 even though the other flags would decide differently.
     */
    protected static int isInitLib(){
        if (isUctExit) {
            return -1;
        }
        if (UctSvcApi.is_isLibLoadSucc()){
            return 0;
        }
        if (isUctStart){
            return 0;
        }
        LogHelper.e("Library uninitialized or initialization error");
        if (isDebugMode){
            throw new UctLibInitializationException("Library uninitialized or initialization error");
        }
        return INIT_ERROR_CODE;
    }

    /**
     * Created in initSdk and handed to initJni and UCTStart. It holds the login IP and is where
     * subscription cancels, releases and window-setup results are reported.
     */
    private static  UCTSvcCallbackWrap callback;

    /**
     * A null or empty user, password or IP returns -1 before the init check. Otherwise the user is
     * marked offline, the IP is stored for getLoginIp, the transport-info flag is cleared for the
     * new session, the logging-in flag is set, and the native login result is returned.
     */
    public static int uctLoginRequest(String chDn,String pwd,String ip,int type) {
        if (TextUtils.isEmpty(chDn) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(ip)){
            LogHelper.w("User login. username="+chDn+" ;password=***"+" ;ip="+ip+"type="+type);
            return -1;
        }
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("User login. username="+chDn+" ;password=***"+" ;ip="+ip+"type="+type);

        if (callBackImpl != null) {
            ((UctCallbackBusiness) callBackImpl).setUserOnline(false);
        }
        if (callback != null) {
            // The IP string is converted by UctLibUtils.stringToInt and stored in the wrapper,
            // where getLoginIp reads it back later.
            int tempIp = UctLibUtils.stringToInt(ip);
            callback.setIpAddress(tempIp);
        }
        // Clearing this lets GetDataTransportInfo and GetDataTransportInfoEx run again after the
        // new login, and blocks downloadContact and the upgrade calls until it is set again.
        UctClientApi.setInitTransportInfo(false);
        setLoging(true);
        return UctSvcApi.UCTLoginReq(chDn, pwd, ip, type);
    }

    /**
     * Clears the logging-in flag first, then sends a logout with cause 0 through uctLogOut, which
     * also releases the wrapper's resources.
     */
    public static void  cancelLogin(){
        LogHelper.i("cancel login");
        setLoging(false);
        uctLogOut(0);
    }

    /**
     * 登录状态
     */
    private static boolean isLoging = false;

    /**
     * Package-level access to the login-in-progress flag, which is set by uctLoginRequest and
     * cleared by cancelLogin.
     */
    protected static boolean isLoging() {
        return isLoging;
    }

    protected static void setLoging(boolean isLoging) {
        LogHelper.i("isLoging=" + isLoging);
        UctClientApi.isLoging = isLoging;
    }

    /**
     * 获取已经登陆成功的服务器IP，在登陆失败是，该IP无效。
     */
    public static int getLoginIp(){
        // Returns 0 when no callback wrapper exists yet. After a failed login the stored value is
        // still whatever uctLoginRequest wrote, as the Javadoc notes.
        int ip = 0;
        if (callback != null){
            ip = callback.getIpAddress();
        }
        return ip;
    }

    /**
     * 检查是否正在通话中。
     * @return
     */
    public static boolean isCallStateOffhook(){
        // Reports false before initSdk because there is no callback object yet; otherwise it
        // returns the callback's busy state, which the call methods also check.
        UctCallbackBusiness uctCallbackBusiness = (UctCallbackBusiness) getCallBackImpl();
        if (uctCallbackBusiness != null){
            return uctCallbackBusiness.isBusy();
        }
        return false;
    }

    /**
     * Marks the user offline before the native logout. After that it calls releaseAll on the
     * wrapper with 1002 and returns the native logout result, not anything from the release.
     */
    public static int uctLogOut(int cas){
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        ((UctCallbackBusiness)callBackImpl).setUserOnline(false);
        LogHelper.i("User logout. CauseValue="+cas);
        int result = UctSvcApi.UCTLogOut(cas);
        if (callback != null) {
            callback.releaseAll(1002);
        }
        return result;
    }

    /**
     * 单呼主叫请求。
     *
     * @param pcCalled
     *            被叫号码
     * @param isVideoCall
     *            是否是音视频呼叫，0表示音频呼叫，1表示音视频呼叫。
     * @return 返回0表示网络数据发送成功，其它表示发送失败。
     */
    public static int uctSCallMoReq(String pcCalled, int isVideoCall) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Single calling caller requests. pcCalled="+pcCalled+";isVideoCall="+isVideoCall);
        UctCallbackBusiness uctCallbackBusiness = (UctCallbackBusiness) getCallBackImpl();
        // A call already in progress stops a new outgoing call with 1001 before anything reaches
        // the native layer.
        if (uctCallbackBusiness != null && uctCallbackBusiness.isBusy()){
            LogHelper.i("Single calling caller requests. On the phone errorCode=1001");
            return 1001;
        }
        return UctSvcApi.UCTSCallMoReq(pcCalled, isVideoCall);
    }

    /**
     * 单呼被叫应答。
     *
     * @param hUserCall
     *            用户呼叫句柄
     * @return 返回0表示网络数据发送成功，其它表示发送失败。
     */
    public static int uctSCallMtResponse(int hUserCall) {
        // Answering has no busy check, so an incoming call can be answered while the callback
        // reports busy.
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Single call response. hUserCall="+hUserCall);
        return UctSvcApi.UCTSCallMtRsp(hUserCall);
    }

    /**
     * 单呼请求释放
     *
     * @param usCause
     *            释放原因值
     * @param hUserCall
     *            用户呼叫句柄
     * @return 返回0表示网络数据发送成功，其它表示发送失败。
     */
    public static int uctSCallRelReq(int usCause, int hUserCall) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        // 单呼请求释放
        LogHelper.i("Single call Release Request. hUserCall=" + hUserCall);
        // Passes the cause and handle through unchanged and returns the native result; there is no
        // busy check.
        return UctSvcApi.UCTSCallRelReq(usCause, hUserCall);
    }

    /**
     * 组呼主叫请求
     *
     * @param pcCalled
     *            组ID
     * @return 返回0表示网络数据发送成功，其它表示发送失败。
     */
    public static int uctGCallMoReq(String pcCalled) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }

        LogHelper.i("Group call request.CallNumber=" + pcCalled);
        UctCallbackBusiness uctCallbackBusiness = (UctCallbackBusiness) getCallBackImpl();
        // A new group call is refused with 1001 while the callback reports a call in progress, the
        // same check used for single calls.
        if (uctCallbackBusiness != null && uctCallbackBusiness.isBusy()){
            LogHelper.i("Group call request. On the phone errorCode=1001");
            return 1001;
        }
        return UctSvcApi.UCTGCallMoReq(pcCalled);
    }

    /**
     * 组呼PTT 下请求处理
     *
     * @param hUserCall
     *            用户呼叫句柄
     * @return 返回0表示网络数据发送成功，其它表示发送失败。
     */
    public static int UCTGCallPressReq(int hUserCall) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }

        // PTT 下
        LogHelper.i("PTT Down request.hUserCall=" + hUserCall);
        UctCallbackBusiness uctCallbackBusiness = (UctCallbackBusiness) getCallBackImpl();
        // A PTT press is refused with 1001 while the callback reports busy, before any request is
        // sent.
        if (uctCallbackBusiness != null && uctCallbackBusiness.isBusy()){
            LogHelper.i("PTT Down request. On the phone errorCode=1001");
            return 1001;
        }
        return UctSvcApi.UCTGCallPressReq(hUserCall);
    }

    /**
     * 组呼PTT 放开请求处理
     *
     * @param hUserCall
     *            用户呼叫句柄
     * @return 返回0表示网络数据发送成功，其它表示发送失败。
     */
    public static int UCTGCallPressRelReq(int hUserCall) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }

        // PTT 放开
        LogHelper.i("PTT Up request.hUserCall=" + hUserCall);
        // The release has no busy check, so a PTT release is always passed on once the init check
        // passes.
        return UctSvcApi.UCTGCallPressRelReq(hUserCall);
    }

    /**
     * 组呼请求释放
     *
     * @param ret
     *            释放原因值
     * @param gid
     *            组ID
     * @param hUserCall
     *            用户呼叫句柄
     * @return 返回0表示网络数据发送成功，其它表示发送失败。
     */
    public static int UCTGCallRelReq(int ret, String gid, int hUserCall) {
        // 组呼请求释放
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Hang up request.ret=" + ret + ";gid=" + gid + ";hUserCall=" + hUserCall);
        // The group id is passed through as given, together with the cause and handle.
        return UctSvcApi.UCTGCallRelReq(ret, gid, hUserCall);
    }

    /**
     * 修改密码请求
     *
     * @param chDN
     *            需要修改密码的号码
     * @param cOldPwd
     *            老密码
     * @param cNewPwd
     *            新密码
     * @return 返回0表示网络数据发送成功，其它表示发送失败。
     */
    public static int UCTModifyPwdReq(String chDN, String cOldPwd, String cNewPwd) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }

        // 修改密码请求
        LogHelper.d("Modify password Request. loginNumber = " + chDN + ", newPwd=***" + ",oldPwd=***");
        // Logged at debug level with both passwords masked, and sent unchanged to the native
        // layer.
        return UctSvcApi.UCTModifyPasswordRequest(chDN,cOldPwd,cNewPwd);
    }

    /**
     * @param GpsSwitch 1:允许上报本机GPS（GpsSignal,GpsTime无效）；
     * 					2:允许上报本机GPS  (GpsSignal,GpsTime有效)；
     * 					3:允许上报本机GPS  (GpsSignal,GpsTime有效,支持GPS RUNNING状态)；
     * 					4:允许上报本机GPS  (GpsSignal,GpsTime有效,GPS需要打开，当GPS STOP时也打开(临时)，上报后，还原GPS状态)；
     * 					其他（包含0）：不允许上报GPS；
     * @param GpsSignal <=0：全信号；>0:固定值 100之内；
     * @param GpsTime >=0:当数据发生变化时最小上报时间，= 0：收到就上报；>0：时间间隔(单位:10ms,100=1秒）；
     * @param GpsIp OmniAccess服务器IP；例如：192.168.1.1：192.168.1.1 = 3232235777
     * @param GpsPort OmniAccess服务器TCP端口
     * @return 返回0表示网络数据发送成功，其它表示发送失败。
     */
    public static int initGPSCfg(int GpsSwitch,int GpsSignal,int GpsTime,int GpsIp,int GpsPort){
        // Logs the configuration before the init check, so the values appear in the log even when
        // the call is then refused.
        LogHelper.i("initGPSCfg [GpsSwitch=" + GpsSwitch + ", GpsSignal=" + GpsSignal + ", GpsTime=" + GpsTime + ", GpsIp="
                + GpsIp + ", GpsPort=" + GpsPort + "]");
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        return UctSvcApi.initGPSCfg(GpsSwitch,GpsSignal,GpsTime,GpsIp,GpsPort);
    }

    /**
     * 设置手机定位信息
     *
     * @param pcDstId
     *            定位上报目的ID
     * @param pcSrcId
     *            定位上报源设备ID
     * @param pcInfoIn
     *            被上报的定位数据
     * @param pcInfoOut
     *            经过参数变化后的发送信息
     * @param InfoOutLen
     *            经过参数变化后的发送信息长度
     * @return 返回0表示网络数据发送成功，其它表示发送失败。
     */
    public static int setPhoneComment(String pcDstId, String pcSrcId, String pcInfoIn, byte[] pcInfoOut, int InfoOutLen) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        // The info-out array is logged by reference, not by content; the array itself goes to the
        // native layer along with the length given.
        LogHelper.i("Set phone information.pcDstId=" + pcDstId + ";pcSrcId=" + pcSrcId + ";pcInfoIn=" + pcInfoIn
                + ";pcInfoOut=" + pcInfoOut + ";InfoOutLen=" + InfoOutLen);
        return UctSvcApi.setPhoneComment(pcDstId, pcSrcId, pcInfoIn, pcInfoOut, InfoOutLen);
    }

    /**
     * 用户组订阅
     *
     * @param dn
     *            此参数为登陆返回的自定义数据。
     * @return 返回0标识成功，-1标识失败
     */

    public static int QueryGListFormIdx(String dn) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        // 用户组订阅
        LogHelper.i("Group subscription.dn=" + dn);
        // Only one subscription is kept: if one is active, it is cancelled first, which also
        // clears isQueryAllGList. For example, QueryAllGListFormIdx followed by this method leaves
        // isQueryAllGList false and the plain subscription active.
        if (!isCancelQueryGList){
            LogHelper.i("QueryGListFormIdx already subscription ");
            CancelQueryGListFormIdx();
        }
        isCancelQueryGList = false;
        return UctSvcApi.QueryGListFormIdx(dn);
    }


    /**
     * 用户组订阅(请求所有的列表)
     *
     * @param groupData
     *            此参数为登陆返回的自定义数据。
     * @return 返回0标识成功，-1标识失败
     */

    public static int QueryAllGListFormIdx(GroupData groupData) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        // The group is stored before the cancel, so getCurrentGroupData returns it even if the
        // native request below fails. Its groupId is then used as the dn.
        currentGroupData = groupData;
        // 用户组订阅
        LogHelper.i("QueryAllGListFormIdx Group subscription.dn=" + groupData.groupId);
        if (!isCancelQueryGList){
            PrintLog.i("QueryAllGListFormIdx already subscription ");
            CancelQueryGListFormIdx();
        }
        isCancelQueryGList = false;
        // Set after the cancel above, because that cancel clears it; reversing the order would
        // leave the flag false.
        isQueryAllGList = true;
        return UctSvcApi.QueryGListFormIdx(groupData.groupId);
    }

    /**
     * 用户组去订阅。
     *
     * @return 返回0标识成功，-1标识失败
     */
    public static int CancelQueryGListFormIdx() {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        // callback instanceof UCTSvcCallbackWrap is false when callback is null, so this runs only
        // when both callback objects exist. The wrapper then drops its subscription before the
        // native cancel.
        if (callBackImpl != null && callback instanceof UCTSvcCallbackWrap) {
            callback.cancelSubscribe();
        }
        isCancelQueryGList = true;
        isQueryAllGList = false;
        LogHelper.i("Group unsubscribe.");
        return UctSvcApi.CancelQueryGListFormIdx();
    }

    /**
     * Package-level subscriber query; the results go into the QueryUsrResult the caller passes in.
     */
    protected static int QuerySubscibeUList(String dn, QueryUsrResult qryResult) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Query subscriber user.dn=" + dn);
        return UctSvcApi.QuerySubscibeUList(dn,qryResult);
    }


    /**
     * 查询群组列表
     *
     */

    public static List<GroupData> UCTQueryGList(String cGid) {
        // Returns null when the library is not usable, instead of an error code. A null or empty
        // cGid is sent as "", and the native result is only logged: the list held by the result
        // object is returned either way.
        int result = -1;
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return null;
        }
        LogHelper.i("Query Group List.cGid=" + cGid);
        final QueryGroupResult qryResult = new QueryGroupResult();
        if (TextUtils.isEmpty(cGid)) {
            result = UctSvcApi.UCTQueryGList("", qryResult);
            LogHelper.d("result=[" + result + "]");
            return qryResult.getGroupDataList();
        } else {
            result = UctSvcApi.UCTQueryGList(cGid, qryResult);
            LogHelper.d("result=[" + result + "]");
            return qryResult.getGroupDataList();
        }

    }

    /**
     * 查询群组成员列表
     *
     * @param cGid
     *            组ID
     * @param qryResult
     *            用户列表
     * @return 返回0标识成功，-1标识失败
     */
    public static int UCTQueryUList(String cGid, QueryUsrResult qryResult) {
        // The member list is written into the caller's qryResult, and the return value is only the
        // native status.
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        // 查询群组成员列表
        LogHelper.i("Query User List.cGid=" + cGid);
        return UctSvcApi.UCTQueryUList(cGid, qryResult);
    }



    /**
     * 设置视频显示窗口。此接口每打开UCT Sdk只能调用一次
     *
     * @param localWinHandle
     *            本地画面显示的窗口句柄
     * @param remoteWinHandle
     *            远端画面显示窗口句柄
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctVideoSetWindowHandle(final SurfaceView localWinHandle, final SurfaceView remoteWinHandle) {
        // The flag is set before the init check, so even a call refused by isInitLib uses up the
        // one window setup allowed until UCTEnd.
        if (!isAlreadyWindowHandle){
            isAlreadyWindowHandle = true;
            int resCode = isInitLib();
            if (resCode==INIT_ERROR_CODE){
                return resCode;
            }
            LogHelper.d("Set video window.localWinHandle="+localWinHandle+";remoteWinHandle="+remoteWinHandle);
            // The native window setup runs on the UctLib thread. The time it took in milliseconds
            // and its result go to the wrapper's intSdkCfm, so the 0 returned here only means the
            // task was posted.
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    int result = UctSvcApi.UctVideoSetWindowHandle(localWinHandle, remoteWinHandle);
                    long endTime = System.currentTimeMillis();
                    long runTime = endTime -startTime;
                    LogHelper.i("runTime . runTime="+runTime+";result="+result);

                    if (callback != null) {
                        callback.intSdkCfm(result,runTime);
                    }
                }
            });
            return 0;
        }else{
            LogHelper.w("Video window already init.localWinHandle="+localWinHandle+";remoteWinHandle="+remoteWinHandle);
            return VIDEO_WINDOW_ALREADY_INIT;
        }

    }

    /**
     * 单呼视频主叫
     *
     * @param pcCalled
     *            被叫号码
     * @param iServType
     *            1表示单工音视频，2表示双工音视频
     * @param iDirection
     *            VIDEO_SEND = 1,//单呼音视频上行 VIDEO_RECV = 2,//单呼音视频下行 VIDEO_SENDRECV = 3,//单呼音频上下行
     *            VIDEO_RESERVED = 4,//预留，暂时按1处理
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctSVideoMoReq(String pcCalled, int iServType, int iDirection) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Single Video calling Request. pcCalled="+pcCalled+";iServType="+iServType+";iDirection="+iDirection);
        UctCallbackBusiness uctCallbackBusiness = (UctCallbackBusiness) getCallBackImpl();
        // Video calls use the same busy check as voice calls and are refused with 1001 during a
        // call.
        if (uctCallbackBusiness != null && uctCallbackBusiness.isBusy()){
            LogHelper.i("Single Video calling Request. On the phone errorCode=1001");
            return 1001;
        }
        return UctSvcApi.UctSVideoMoReq(pcCalled, iServType, iDirection);
    }

    /**
     * 单呼视频应答
     *
     * @param hUserCall
     *            用户呼叫句柄
     * @return 返回0标识成功，-1标识失败
     */

    public static int UctSVideoMtRsp(int hUserCall) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Single Video calling Hang up Request. hUserCall="+hUserCall);
        // Answers with the handle unchanged and returns the native result; there is no busy check
        // on the answering side.
        return UctSvcApi.UctSVideoMtRsp(hUserCall);
    }

    /**
     * 单呼视频请求释放呼叫。
     *
     * @param usCause
     *            原因值
     * @param hUserCall
     *            用户呼叫句柄
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctSVideoRelReq(int usCause, int hUserCall) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Single Video calling release Request.usCause="+usCause+" hUserCall="+hUserCall);

        // The cause is narrowed to short, so values outside -32768..32767 wrap: 40000 becomes
        // 40000 - 65536 = -25536.
        return UctSvcApi.UctSVideoRelReq((short) usCause, hUserCall);
    }

    /**
     * 组呼视频主叫
     *
     * @param pGrpDn
     *            被叫号码
     * @param iDirection
     *            单呼音视频上行 VIDEO_SEND = 1, VIDEO_RECVPTT = 2,单呼音视频下行 VIDEO_SENDRECV = 3, VIDEO_RESERVED
     *            = 4, PttConst.VIDEO_SENDPTT, // 组呼视频PTT动向请求发言 PttConst.VIDEO_RECVPTT, // 组呼视频EPTT下行链路
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctGVideoMoReq(String pGrpDn, int iDirection) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }

        LogHelper.i("Group video calling request.pGrpDn=" + pGrpDn + " iDirection" + iDirection);
        // Passes the group number and direction unchanged; group video has no busy check.
        return UctSvcApi.UctGVideoMoReq(pGrpDn, iDirection);
    }

    /**
     * 组呼视频请求释放
     *
     * @param usCause
     *            释放原因值 UCT_CALL_GROUP_RELEASED_BY_NORMALLY = 0 UCT_CALL_GROUP_RELEASED_BY_NO_FREQ =
     *            601 UCT_CALL_GROUP_RELEASED_BY_NO_RIGHT = 602 UCT_CALL_GROUP_RELEASED_BY_TGT_NO_SUPPORTED
     *            = 603 UCT_CALL_GROUP_RELEASED_BY_TKS_RSC_NO_ENOUGH = 604 UCT_CALL_GROUP_RELEASED_BY_BE_REJED_NO_MEANING=605
     * @param hUserCall
     *            用户呼叫句柄
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctGVideoRelReq(short usCause, int hUserCall) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Group video Hang up request.usCause=" + usCause + " ;hUserCall=" + hUserCall);
        // The cause is already a short here, so nothing is narrowed before the native call.
        return UctSvcApi.UctGVideoRelReq(usCause, hUserCall);

    }

    /**
     * 单呼视频转播应答
     *
     * @param result
     *            原因值
     * @param pcPeerDn
     *            对端用户 DN
     * @param pcDispatcherDn
     *            转播用户的调度 DN
     * @return 返回0标识成功，-1标识失败
     */
    public static int UCTMsgVideoTransferIndAck(int result, String pcPeerDn, String pcDispatcherDn) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Single Video forwarding request. result="+result+" ;pcPeerDn="+pcPeerDn+" ;pcDispatcherDn="+pcDispatcherDn);
        // Passes the result and both DNs unchanged to the native acknowledgement.
        return UctSvcApi.UCTMsgVideoTransferIndAck(result, pcPeerDn, pcDispatcherDn);
    }

    /**
     * 释放资源
     * @param mContext
     * @return
     */
    public static int releaseAudio(Context mContext){
        // After the init check it releases audio through UctLibUtils for the given context and
        // returns 0, whatever that release did.
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        PrintLog.i("releaseAudio packageName="+mContext.getPackageName());
        UctLibUtils.releaseAudio(mContext);
        return 0;
    }

    /**
     * 修改配置文件
     *
     * @param paraType
     *            参数类型
     * @param paraValue
     *            参数具体的值
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctSetParaVal(int paraType, int paraValue) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Modify configuration file.paraType="+paraType+" ;paraValue="+paraValue);
        // saveUserData calls this on the UctLib thread for "configLib_" keys, so in debug mode an
        // init failure there throws on that thread.
        return UctSvcApi.UctSetParaVal(paraType,paraValue);
    }

    /**
     * 修改配置文件
     *
     * @param paraType
     *            参数类型
     * @param paraValue1
     *            参数具体的值
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctSetParaVal(int paraType, int paraValue1,int paraValue2,int paraValue3,int paraValue4) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Camera focus. paraType"+paraType+" ;paraValue1="+paraValue1+" ;paraValue2="+paraValue2
                +" ;paraValue3="+paraValue3+" ;paraValue4="+paraValue4);
        // The four-value form, logged as a camera focus setting, passes all values unchanged.
        return UctSvcApi.UctSetParaVal(paraType,paraValue1,paraValue2,paraValue3,paraValue4);
    }

    /**
     * 激活呼叫
     *
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctActiveCall(int hUserCall) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Activate call. hUserCall"+hUserCall);
        // The handle is passed through and the native result returned.
        return UctSvcApi.UctActiveCall(hUserCall);
    }

    /***
     * 暂停呼叫
     *
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctSuspendCall(int hUserCall) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Pause call. hUserCall" + hUserCall);
        // The handle is passed through and the native result returned.
        return UctSvcApi.UctSuspendCall(hUserCall);
    }

    /**
     * 设置语音前处理参数，对应window平台的语音前处理
     *
     * @param aec_flag 回音消除开关，flag取值：1:开 0:关 -1:不设置
     * @param ns_flag  噪音开关 flag取值同上
     * @param micgain  麦克风增益
     * @param spkVol   扬声器音量
     * @return
     */
    public static int setAudioProcess(int aec_flag, int ns_flag, int micgain, int spkVol) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        LogHelper.i("setAudioProcess. aec_flag" + aec_flag + " ;ns_flag=" + ns_flag + " ;micgain=" + micgain
                + " ;spkVol=" + spkVol);
        // The flags and levels are passed unchanged; the Javadoc gives -1 as "leave unchanged" for
        // the two switches.
        return UctSvcApi.setAudioProcess(aec_flag, ns_flag, micgain, spkVol);
    }


    /**
     * 设置语音播放增益
     *
     * @param gain
     * @return
     */
    public static int setAudioPlayGain(int gain) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        LogHelper.i("set gain. gain=" + gain);
        // The gain is passed unchanged.
        return UctSvcApi.setAudioPlayGain(gain);
    }


    /**
     * 创建组信息
     *
     * @param dn
     *            由用户DN管理所创建的组号码
     * @param name
     *            创建组名称
     * @param type
     *            分类
     * @param expire
     *            组失效时长
     * @param userNum
     *            创建组时同时添加成员总数量
     * @param userList
     *            创建组时同时添加成员列表
     * @param ilistLen
     *            userList列表长度
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctCreateGroupRequest(String dn, String name, int type, int expire, int userNum, byte[] userList,
                                            int ilistLen) {
        // The member limit is checked before the init check: 100 members pass and 101 return -1.
        // ilistLen is not compared with userList.length here.
        if (userNum > 100) {
            LogHelper.w("Create group maximum member 100");
            return -1;
        }
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Create group Request.dn="+dn+";name="+name+";type="+type+";expire="+expire+";userNum="+userNum
                +";userList="+userList+";ilistLen="+ilistLen);
        return UctSvcApi.UctCreateGroupRequest(dn, name, type, expire, userNum, userList, ilistLen);

    }

    /**
     * 删除群组
     *
     * @param dn
     *            由创建群组用户DN生成的自定义数据
     * @param grpDn
     *            创建群组生成的群组号码
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctDeleteGroupRequest(String dn, String grpDn) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Delete group Request.dn="+dn+";grpDn="+grpDn);
        // Both DNs are passed unchanged.
        return UctSvcApi.UctDeleteGroupRequest(dn, grpDn);
    }

    /**
     * 退出群组
     *
     * @param dn
     *            用户DN
     * @param grpDn
     *            退出群号码
     * @return 返回0标识成功，-1标识失败
     */
    public static int UctQuitGroupRequest(String dn, String grpDn) {
        // 退出群组
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("Quit group Request.dn="+dn+";grpDn="+grpDn);
        // Both DNs are passed unchanged.
        return UctSvcApi.UctQuitGroupRequest(dn, grpDn);
    }

    /**
     * 获取文件传送环境
     *
     * @param DataType
     *            = DATA_TYPE_TRANFILE_FS: 表示使用的文件服务器。
     *            = DATA_TYPE_DATA_IM：表示使用的IM消息服务器。
     *            = DATA_TYPE_TRANFILE_IDS：表示使用的IDS数据服务器。
     * @return 返回0标识成功，-1标识失败
     */
    public static int GetDataTransportInfo(int DataType) {
        // 获取文件传送服务器环境
        LogHelper.i("GetDataTransportInfo. DataType=" + DataType);
        // Once transport info has been set up for this login, further requests return -1 without
        // calling the native layer. A new uctLoginRequest clears the flag.
        if (isInitTransportInfo) {
            LogHelper.w("transportInfo already init");
            return -1;
        }
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return UctSvcApi.GetDataTransportInfo(DataType);
    }

    /**
     * 更加细化 获取IM服务器地址或文件服务器地址
     *
     * @param DataType         = DATA_TYPE_TRANFILE_FS: 表示使用的文件服务器（HTTP）。
     *                         = DATA_TYPE_DATA_IM：表示使用的IM消息服务器。
     *                         = DATA_TYPE_TRANFILE_IDS：表示使用的IDS数据服务器。
     *                         = DATA_TYPE_TRANFILE_TS:表示使用的文件服务器（TCP）
     * @param mode             = mode = 0，取本地IP地址转换后的UINT值作为检索参数
     *                         mode = 1，取外部ip转换后的UINT值作为检索参数
     */
    public static int GetDataTransportInfoEx(int DataType, int mode) {
        // 获取文件传送服务器环境扩展
        LogHelper.i("GetDataTransportInfo. DataType="+DataType+" ,mode="+mode);
        // Uses the same one-per-login guard as GetDataTransportInfo, so only one of the two
        // requests goes through per login.
        if (isInitTransportInfo) {
            LogHelper.w("transportInfo already init");
            return -1;
        }
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        return UctSvcApi.GetDataTransportInfoEx(DataType,mode);
    }

    /**
     * 点对点文本消息发送。
     *
     * @param dst
     *            对端ID。
     * @param smsid
     *            发送消息唯一ID标识，不足32字节后面填充0。
     * @param InfoType
     *            视频请求类型。取值:0.普通消息1.同意视频请求 2 拒绝视频请求 3 取消视频请求 4 请求视频
     * @param InfoSeq
     *            消息序号。发送端维护的一个递增的序列号，每个消息自增一次，不为0，最大值为65535。
     * @param RecvCfm
     *            是否需要消息回执。 1:表示需要回执消息；0:表示不需要回执消息。 可用于接收端判断收到结果是相同。
     * @param RecvNotify
     *            是否需要弹出消息通知框。 1 :表示需要弹框；0:表示不需要弹框。
     * @param ContentLength
     *            发送的内容长度 。最大发送长度为900 字节。
     * @param MsgContent
     *            发送的内容。
     * @return 返回0标识成功，-1标识失败
     */
    public static int P2PEastTone(String dst, String smsid, int InfoType, int InfoSeq, int RecvCfm, int RecvNotify,
                                  int ContentLength, String MsgContent) {
        // 点对点文本消息发送。
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("P2PEastTone. dst="+dst+" ;smsid="+smsid+";InfoType="+InfoType+" ;InfoSeq="+InfoSeq+" ;RecvCfm="+RecvCfm
                +" ;RecvNotify="+RecvNotify+" ;ContentLength="+ContentLength+" ;MsgContent="+MsgContent);
        // The limit applies to the ContentLength the caller gives, not to the length of
        // MsgContent. The check comes after the init check and logging, so the whole message is
        // logged even when it is rejected.
        if (ContentLength > MAX_MSG_CONTENTLENGTH) {
            throw new IllegalArgumentException("Maximum SMS length must not exceed " + MAX_MSG_CONTENTLENGTH
                    + " bytes");
        }
        return UctSvcApi.P2PEastTone(dst, smsid, InfoType, InfoSeq, RecvCfm, RecvNotify, ContentLength, MsgContent);
    }

    /**
     * 点对点消息回执。
     *
     * @param dst
     *            对端ID。
     * @param smsid
     *            发送消息唯一ID标识，不足32字节后面填充0。
     * @param infoSeq
     *            消息序号。发送端维护的一个递增的序列号，每个消息自增一次，不为0，最大值为65535。
     * @param cfmType
     *            回执消息类型。可以取值： 1：消息已到达接收端 2：消息已经阅读 3：消息已经删除
     * @param result
     *            结果值。传0标识正常。
     * @return 返回0标识成功，-1标识失败
     */
    public static int P2PEastToneCfm(String dst, String smsid, int infoSeq, int cfmType, int result) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("P2PEastToneCfm. dst="+dst+" ;smsid="+smsid+" ;infoSeq="+infoSeq+" ;cfmType="+cfmType
                +" ;result="+result);
        // Passes the receipt fields unchanged; P2P_EastToneCfm reaches the same native call.
        return UctSvcApi.P2PEastToneCfm(dst, smsid, infoSeq, cfmType, result);
    }

    /**
     * 点对多点文本消息发送。
     *
     * @param dst
     *            对端ID。
     * @param smsid
     *            发送消息唯一ID标识，不足32字节后面填充0。
     * @param InfoType
     *            视频请求类型。取值:0.普通消息1.同意视频请求 2 拒绝视频请求 3 取消视频请求 4 请求视频
     * @param InfoSeq
     *            消息序号。发送端维护的一个递增的序列号，每个消息自增一次，不为0，最大值为65535。
     * @param RecvCfm
     *            是否需要消息回执。 1:表示需要回执消息；0:表示不需要回执消息。 可用于接收端判断收到结果是相同。
     * @param RecvNotify
     *            是否需要弹出消息通知框。 1 :表示需要弹框；0:表示不需要弹框。
     * @param ContentLength
     *            发送的内容长度 。最大发送长度为900 字节。
     * @param MsgContent
     *            发送的内容。
     * @return 返回0标识成功，-1标识失败
     */
    public static int P2MPEastTone(String dst, String smsid, int InfoType, int InfoSeq, int RecvCfm, int RecvNotify,
                                   int ContentLength, String MsgContent) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("P2MPEastTone. dst="+dst+" ;smsid="+smsid+";InfoType="+InfoType+" ;InfoSeq="+InfoSeq
                +" ;RecvCfm="+RecvCfm+" ;RecvNotify="+RecvNotify+" ;ContentLength="+ContentLength+" ;MsgContent="+MsgContent);
        // Same 900-byte limit as the point-to-point send, also checked only after logging.
        if (ContentLength > MAX_MSG_CONTENTLENGTH) {
            throw new IllegalArgumentException("Maximum SMS length must not exceed " + MAX_MSG_CONTENTLENGTH
                    + " bytes");
        }
        return UctSvcApi.P2MPEastTone(dst, smsid, InfoType, InfoSeq, RecvCfm, RecvNotify, ContentLength, MsgContent);
    }

    /**
     * 点对多点消息回执。
     *
     * @param dst
     *            对端ID。
     * @param smsid
     *            发送消息唯一ID标识，不足32字节后面填充0。
     * @param infoSeq
     *            消息序号。发送端维护的一个递增的序列号，每个消息自增一次，不为0，最大值为65535。
     * @param cfmType
     *            回执消息类型。可以取值： 1：消息已到达接收端 2：消息已经阅读 3：消息已经删除
     * @param result
     *            结果值。传0标识正常。
     * @return 返回0标识成功，-1标识失败
     */
    public static int P2MPEastToneCfm(String dst, String smsid, int infoSeq, int cfmType, int result) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("P2MPEastToneCfm. dst="+dst+" ;smsid="+smsid+" ;infoSeq="+infoSeq+" ;cfmType="+cfmType
                +" ;result="+result);
        // P2MP_EastToneCfm reaches the same native call with the same arguments.
        return UctSvcApi.P2MPEastToneCfm(dst, smsid, infoSeq, cfmType, result);
    }

    /**
     * 录音视频录制请求。
     */
    public static int UctAudioVideoRecordStart(int isAudo, int isVideo, String path) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("UctAudioVideoRecordStart. isAudo="+isAudo+";isVideo="+isVideo+";path="+path);
        UctCallbackBusiness uctCallbackBusiness = (UctCallbackBusiness) getCallBackImpl();
        // Recording is refused with 1001 while the callback reports a call in progress.
        if (uctCallbackBusiness != null && uctCallbackBusiness.isBusy()){
            LogHelper.i("UctAudioVideoRecordStart. On the phone errorCode=1001");
            return 1001;
        }
        return UctSvcApi.UctAudioVideoRecordStart(isAudo, isVideo, path);
    }

    /**
     * 语音控制指令
     *
     * @param hUserCall
     * @param type      = 0，呼叫关闭麦克风
     *                  = 1，呼叫打开麦克风
     *                  = 2, 呼叫释放麦克风
     */
    public static int UctAudioCtrl(int hUserCall, int type) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("UctAudioCtrl. hUserCall="+hUserCall+";type="+type);
        // The type is passed unchanged; the Javadoc lists 0, 1 and 2 as the known values.
        return UctSvcApi.UctAudioCtrl(hUserCall, type);
    }

    /**
     * 停止录音视频录制。
     */
    public static int UctAudioVideoRecordStop() {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("UctAudioVideoRecordStart.");
        // Stops recording through the native layer whether or not a call is in progress.
        return UctSvcApi.UctAudioVideoRecordStop();
    }

    /**
     * 获取音量等级
     *
     * @return
     */
    public static int GetAudioLevel() {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        // Before initialisation this returns INIT_ERROR_CODE (1001) in place of a level, so a
        // caller must tell that value apart from a real reading.
        int level = UctSvcApi.GetAudioLevel();
        LogHelper.i("GetAudioLevel.level="+level);
        return level;
    }

    /**
     * 点对点文本消息确认发送。
     *
     * @param dst
     *            对端ID。
     * @param smsid
     *            发送消息唯一ID标识，不足32字节后面填充0。
     * @param infoSeq
     *            消息序号。发送端维护的一个递增的序列号，每个消息自增一次，不为0，最大值为65535。
     * @param cfmType
     *            回执消息类型。可以取值： 1：消息已到达接收端 2：消息已经阅读 3：消息已经删除
     * @return 返回0标识成功，-1标识失败
     */
    public static int P2P_EastToneCfm(String dst, String smsid, int infoSeq, int cfmType, int result) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("P2P_EastToneCfm.dst="+dst+";smsid="+smsid+";infoSeq="+infoSeq+";cfmType="+cfmType+";result="+result);
        // Calls the same native receipt as P2PEastToneCfm.
        return UctSvcApi.P2PEastToneCfm(dst, smsid, infoSeq, cfmType, result);
    }

    /**
     * 创建目录
     *
     * @param dirName 文件路径名
     * @return
     */
    public static int createDirectory(String dirName) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("createDirectory dirName="+dirName);
        // Returns 0 as soon as the request is handed to the file manager. Observers registered
        // under TFILECREATEDIRLISTENER_INDEX are held by that same manager.
        tFileManager.createDirectory(dirName);
        return 0;
    }

    /**
     * 点对多点文本消息确认发送。
     *
     * @param dst
     *            对端ID。
     * @param smsid
     *            发送消息唯一ID标识，不足32字节后面填充0。
     * @param infoSeq
     *            消息序号。发送端维护的一个递增的序列号，每个消息自增一次，不为0，最大值为65535。
     * @param cfmType
     *            回执消息类型。可以取值： 1：消息已到达接收端 2：消息已经阅读 3：消息已经删除
     * @return 返回0标识成功，-1标识失败
     */
    public static int P2MP_EastToneCfm(String dst, String smsid, int infoSeq, int cfmType, int result) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.i("P2MP_EastToneCfm.dst="+dst+";smsid="+smsid+";infoSeq="+infoSeq+";cfmType="+cfmType+";result="+result);
        // Calls the same native receipt as P2MPEastToneCfm.
        return UctSvcApi.P2MPEastToneCfm(dst, smsid, infoSeq, cfmType, result);
    }

    /**
     * 发送命令。
     *
     * @param type
     *            ：命令的类型 UCT_GET_GPS_INFO_REQ : （获取GPS信息） 主要是发送“UjsUctStartGPSCfg //启用GPS信息
     *            ”命令。 UCT_STOP_GPS_INFO_REQ : （关闭GPS信息） 主要是发送“UjsUctStopGPSCfg //关闭GPS信息
     *            ”命令。 UCT_GET_GPS_INFO_BY_ONCE_REQ (获取在线GPS信息） 主要是发送“UjsUctStartGPSCfgByOnce
     *            //获取GPS单次信息” 命令。 UCT_INFO_REPORT_REQ ：初始化自动上报通道（临时适配）
     *            ，主要发送“UjsUctInitAutoReportCfg //自动上报初始化” 命令。 UCT_TRANFILE_REQ
     *            ：获取文件传送服务器地址,主要是发送UjsUctGetTransfileSvrReq //获取文件传送服务器请求 消息。
     *            UCT_GET_DATA_SVR_REQ ：获取业务数据服务器地址，主要是发送“UjsUctGetDataSvrReq
     *            //获取业务IDS服务器请求消息到服务器” 消息。 UCT_GET_CONFERENCE_FLAG_REQ
     *            ：获取会议标识信息，主要是发送“UjsUctGetConferenceFlagReq //获取会议标识请求 消息到服务器”。
     *            UCT_SET_BACKLIGHT：发送设置背光的命令。 UCT_SHOW_WATER_MAER_REQ
     *            ：发送设置是否在视频上出现水印。 UCT_SEND_VIDEO_FLAG_TO_DEVICE
     *            ：发送视频选择标识，以便设备来请求相应的链接。
     * @param arg1
     *            arg1：第一个标识类型。 type如果为T_SEND_VIDEO_FLAG_TO_DEVICE，则表示为视频对端的设备ID号。
     * @param arg2
     *            arg2：第二个标识类型。 type如果为T_SEND_VIDEO_FLAG_TO_DEVICE，则表示为视频标识类型
     *            0：单呼视频上行 3：双向对讲视频上行。
     * @param arg3
     *            arg3：保留字段。 type如果为T_SEND_VIDEO_FLAG_TO_DEVICE，则不填。
     * @param str1
     *            str1：第一个字符串参数。
     * @param str2
     *            str2：第二个字符串参数。
     * @param str3
     *            str3：第三个字符串参数。
     * @return 返回0标识成功，-1标识失败
     */
    public static int uctCommonReq(int type, int arg1, int arg2, int arg3, String str1, String str2, String str3) {
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.d("UCTCOMMReq [type=" + type + ", arg1=" + arg1 + ", arg2=" + arg2 + ", arg3=" + arg3 + ", str1="
                + str1 + ", str2=" + str2 + ", str3=" + str3 + "]");
        // Shared path for the other generic commands such as addWaterMark and lockGroup; it logs
        // all seven arguments at debug level and returns the native result.
        return UctSvcApi.UCTCOMMReq(type, arg1, arg2, arg3, str1, str2, str3);
    }


    /**
     * 锁群接口，满足在固定设备上群不能切换的需求，服务器端接收后，不发生群切换事件；如需要切换群，则发送空群号即可。
     *
     * @param groupName
     *            要锁定的群号
     * @return 返回0标识成功，-1标识失败
     */
    public static int lockGroup(String groupName) {
        int type = 1002;
        int resCode = isInitLib();
        if (resCode==INIT_ERROR_CODE){
            return resCode;
        }
        LogHelper.d("lockGroup [groupName=" + groupName + "]");
        // A null group name is sent as "", the same value used to release the lock. uctCommonReq
        // repeats the init check before sending.
        return uctCommonReq(type, 0, 0, 0, (groupName == null ? "" : groupName), "", "");
    }

    /**
     * 返回so库版本号。
     *
     * @return
     */
    public static String getSoVersion() {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            // The error code is returned as text, so before initialisation callers get the string
            // "1001" in place of a version.
            return resCode + "";
        }
        return UctSvcApi.getUctVersion();
    }


    /**
     * 切换音频数据输入源
     *
     * @param srcType
     */
    public static int switchAudioDataInput(int srcType) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        LogHelper.d("switchAudioDataInput" + " [srcType=" + srcType + "]");
        // The source type is passed unchanged.
        return UctSvcApi.SwitchAudioDataInput(srcType);
    }

    /**
     * 输入pcm数据
     *
     * @param pcm
     * @param pcmSize
     */
    public static int audioDataInput(byte[] pcm, int pcmSize, int sampleRate) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        LogHelper.d("switchAudioDataInput [pcm=" + Arrays.toString(pcm) + " ,pcmSize = " + pcmSize + " ,sampleRate = " + sampleRate + "]");
        // The whole PCM buffer is turned into text for the debug log before the data goes to the
        // native layer.
        return UctSvcApi.AudioDataInput(pcm, pcmSize, sampleRate);
    }

    /**
     * 注册回调监听
     *
     * @param observer 观察者
     * @param index    坐标地址
     */
    public static void registerObserver(CallBackListener observer, int index) {
        // Routes the observer by index: preference changes go to the preference manager, directory
        // creation goes to the file manager, and every other index goes to the callback business
        // object. The file-manager path needs initSdk to have finished, because tFileManager is
        // assigned after registerObserver runs inside it.
        LogHelper.i("observer = [" + observer + "], index=[ " + index + " ]");
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return;
        }
        // isInitLib returns -1 after UCTEnd, which is not INIT_ERROR_CODE and so passes the check
        // above; this separate exit test is what stops registration then.
        if (isUctExit) {
            LogHelper.e("App already quit");
            return;
        }
        switch (index) {
            case CallBackListener.PTYTPREFERENCECHANGELISTENER:
                sharedPreferencesManager.registerObserver(observer, index);
                break;
            case CallBackListener.TFILECREATEDIRLISTENER_INDEX:
                tFileManager.registerObserver(observer, index);
                break;
            default:
                if (callBackImpl != null) {
                    ((UctCallbackBusiness) callBackImpl).registerObserver(observer, index);
                }
                break;
        }
    }

    /**
     * 取消回调监听
     *
     * @param observer
     * @param index
     */
    public static void unregisterObserver(CallBackListener observer, int index) {
        // Uses the same routing as registerObserver, so an observer must be removed with the index
        // it was registered under.
        LogHelper.i("observer = [" + observer + "], index=[ " + index + " ]");
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return;
        }
        if (isUctExit) {
            LogHelper.e("App already quit");
            return;
        }
        switch (index) {
            case CallBackListener.PTYTPREFERENCECHANGELISTENER:
                sharedPreferencesManager.unregisterObserver(observer, index);
                break;
            case CallBackListener.TFILECREATEDIRLISTENER_INDEX:
                tFileManager.unregisterObserver(observer, index);
                break;
            default:
                if (callBackImpl != null) {
                    ((UctCallbackBusiness) callBackImpl).unregisterObserver(observer, index);
                }
                break;
        }
    }


    /**
     * Has no case for the directory-creation index, so that index goes to the callback business
     * object rather than to the file manager.
     */
    public static void unregisterAll(int index) {
        LogHelper.i("index=[ " + index + "]");
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return;
        }
        if (isUctExit) {
            LogHelper.e("App already quit");
            return;
        }
        switch (index) {
            case CallBackListener.PTYTPREFERENCECHANGELISTENER:
                sharedPreferencesManager.unregisterAll(index);
                break;
            default:
                if (callBackImpl != null) {
                    ((UctCallbackBusiness) callBackImpl).unregisterAll(index);
                }
                break;
        }
    }

    /**
     * Returns false before initSdk; otherwise it reports the online state that login, logout and
     * the callbacks update.
     */
    public static boolean isUserOnline() {
        if (callBackImpl != null) {
            return ((UctCallbackBusiness) callBackImpl).isUserOnline();
        }
        return false;
    }

    protected static IUCTCallback getCallBackImpl() {
        return callBackImpl;
    }

    protected static UCTSvcCallbackWrap getUCTSvcCallbackWrap() {
        return callback;
    }

    /**
     * Synchronized together with isInitTransportInfo so that threads see a consistent value.
     */
    protected static synchronized void setInitTransportInfo(boolean isInitTransportInfo) {
        UctClientApi.isInitTransportInfo = isInitTransportInfo;
    }

    public static synchronized boolean isInitTransportInfo() {
        return isInitTransportInfo;
    }

    /**
     * Returns -1 when the library is not usable and -2 before transport info is set up, and throws
     * when called on the main thread. Only after all three checks does the contact service run the
     * download.
     */
    public static int downloadContact(final String nodeDn, final int requestType) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return -1;
        }
        if (!isInitTransportInfo()) {
            LogHelper.e("Uninitialized transmission information");
            return -2;
        }
        if (!isChildThread()) {
            throw new RuntimeException("This method must run in child Thread");
        }
        return UctContactService.getUctContactService().downloadContact(nodeDn, requestType);
    }

    /**
     * Compares the current thread's looper with the main looper; a thread with no looper gets null
     * here and also counts as a child thread.
     */
    public static boolean isChildThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the library is not usable or transport info is missing, throws on the
     * main thread, and otherwise returns the upgrade checker's answer.
     */
    public static boolean isHaveNewVersion(String serverIp, String dn, short hardVerType, String versionID, Context mContext) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return false;
        }
        if (!isInitTransportInfo()) {
            LogHelper.e("Uninitialized transmission information");
            return false;
        }
        if (!isChildThread()) {
            throw new RuntimeException("This method must run in child Thread");
        }
        return AppUpgrade.getInstance().checkVersion(serverIp, dn, hardVerType, versionID, mContext);
    }

    public static boolean downloadApk(String apkLocalPath) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return false;
        }
        if (!isInitTransportInfo()) {
            LogHelper.e("Uninitialized transmission information");
            return false;
        }
        // Unlike the version check, this has no thread check, so it runs on whatever thread calls
        // it.
        return AppUpgrade.getInstance().downloadApk(apkLocalPath);
    }

    public static boolean cancelDownload() {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return false;
        }
        if (!isInitTransportInfo()) {
            LogHelper.e("Uninitialized transmission information");
            return false;
        }
        // Returns false under the same two conditions as downloadApk, otherwise the upgrade
        // object's cancel result.
        return AppUpgrade.getInstance().cancelDownload();
    }

    // ------------------------------------------------Video-------------------------------------------------------

    @Deprecated
    public static int StartVideoDown(String myDn, String peerDn, String pVsIp, int usPort, int iPt, int iLinkType) {
        // Kept for compatibility: after the init check it returns -1 without calling the native
        // layer, like the other deprecated video and audio stubs below.
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int StopVideoDown(int handle) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int StartVideoUpTask(String myDn, String pVsIp, int usPort, int iPt, int iWidth, int iHeight,
                                       int iBitRate, int usFrameRatePar, int iLinkType) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int StopVideoUpTask(int handle) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int SendVideoUpData(int handle, byte[] pucBuf, int iLen) {
        int resCode = isInitLib();

        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int LoadMpeg4Config(int handle, String file) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    // /////////////////////Audio//////////////////////

    @Deprecated
    public static int GetPlayData(byte[] data, int len, int bForce) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int PutMicData(byte[] data, int len, int delayMs) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int SetVoiceEngOsFlag(int flag) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int NotifyWaveDeviceChanged() {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int setMicGain(int gain) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int setSpeakerGain(int gain) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int setVEBufSize(int micBuf, int playBuf) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    @Deprecated
    public static int enableLog(int bEnable) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        return -1;
    }

    /**
     * 设置声音大小。
     */
    @Deprecated
    public static int uctSetVolume(int uiVolume) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        // Only logs the requested volume; nothing is sent, and -1 is returned after the init
        // check.
        LogHelper.i("set volume.currentVolume = " + uiVolume);
        return -1;
    }

    @Deprecated
    public static int uctImDataReq(int DnTpye, String pcDst, byte[] pucContent, int iLen) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        // Logs the request and returns -1 without sending anything.
        LogHelper.i("Send text messages.DnTpye=" + DnTpye + ";pcDst=" + pcDst + ";pucContent=" + pucContent
                + ";iLen=" + iLen);
        return -1;
    }

    @Deprecated
    public static String UCTGcallQueryTalking(String TalkingGID, int hUserCall) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            // Returns "1001" as text when not initialised, and "" otherwise.
            return resCode + "";
        }
        return "";
    }

    /**
     * @param hUserCall 呼叫句柄。
     * @param iDirection 0:单呼音视频上行
     *                   1:单呼音视频下行
     *                   2:单呼音视频收发
     * @param iOperType 0:打开视频
     *                  1:关闭视频
     */
    @Deprecated
    public static int UctVideoModify(int hUserCall, int iDirection, int iOperType) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }
        // Returns -1 after the init check without changing any video.
        return -1;
    }

    /**
     * 上传IM消息确认结果。
     *
     * @param iDnType SMS_DN_TYPE_CALL = 0 ，DN是呼叫号码
     *                SMS_DN_TYPE_CONF = 4， DN是会议号码
     *                SMS_DN_TYPE_USER = 5，DN是调度用户号码
     * @param peerDn 对端DN。
     * @param iFlagId 消息ID。
     * @param subType 发送类型
     *                SMS_RES_USR_PEER = 0 //发送给用户编号（发送给对方用户号码）
     *                SMS_RES_USR_SRV = 1//发送给msg service（发送给服务器）
     *                SMS_GETFILE_FOR_ADDR = 2//下载文件获取文件存放路径
     *                SMS_VOICEFILE_FOR_ADDR = 3 //发送语音获取文件上传文件存放路径
     *                SMC_CST_MSG_VERIFY_MSG_REQ = 4//验证是否需要认证
     *                SMC_CST_MSG_FOR_RETURN_TONE = 5 //发送消息给服务器 处理消息导出
     *                SMC_CST_MSG_FOR_INVITE_USER = 6//发送消息给服务器 用户加群邀请
     * @param content
     *            此字段内容整理为JSON方式提交,回调结果按照JSON是否解析完成来对接
     *            而Content是最大是可以发送500个字符。
     * @param iLen content值的长度。
     * @return 返回0表示操作成功，其它表示操作失败。
     */
    @Deprecated
    public static int uctImDataColorReq(int iDnType, String peerDn, int iFlagId, int subType, byte[] content,
                                        int iLen) {
        int resCode = isInitLib();
        if (resCode == INIT_ERROR_CODE) {
            return resCode;
        }

        LogHelper.i("Send text messages.iDnType=" + iDnType + ";peerDn=" + peerDn + ";iFlagId=" + iFlagId
                + ";subType=" + subType + ";content=" + content + ";iLen=" + iLen);
        // Unlike the other deprecated methods, this one still sends to the native layer and
        // returns its result.
        return UctSvcApi.UCTImDataColorReq(iDnType, peerDn, iFlagId, subType, content, iLen);
    }
}
