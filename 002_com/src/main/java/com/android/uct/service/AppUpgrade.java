/*
 * Checks for and downloads app updates in two stages. checkVersion packs a VersionReport into a
 * UDP datagram for the server on port 8196 and unpacks the VersionNotify reply. If the reply names
 * a version, it downloads that version's uctcfg.xml into the external cache directory, and
 * configListener parses it with pullParserXml and compares its versionCode with the installed one.
 * downloadApk then fetches the APK from the same server folder, and apkListener checks its MD5 and
 * versionCode before reporting. The singleton's isChecking, isDownloading, downloadIndex and
 * newVersionBean fields are shared between these calls and the transfer listeners, and results
 * reach the app only through checkNewVersionCfm and apkDownloadListener.
 */
package com.android.uct.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Xml;

import com.android.uct.CallBackListener;
import com.android.uct.IUpgrade;
import com.android.uct.bean.IUctIoStreamSurport;
import com.android.uct.bean.NewVersionBean;
import com.android.uct.bean.UctNetIoStream;
import com.android.uct.bean.UpdateMsgHead;
import com.android.uct.bean.UpgradeXmlCfg;
import com.android.uct.bean.VersionNotify;
import com.android.uct.bean.VersionReport;
import com.android.uct.utils.AppPhoneMgr;
import com.android.uct.utils.FileUtils;
import com.android.uct.utils.LogHelper;
import com.android.uct.utils.UctLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.xmlpull.v1.XmlPullParser;

/**
 * APP升级
 */
public class AppUpgrade implements IUpgrade {

    /**
     * 服务器端口
     */
    public final static int VERSION_SERVICE_PORT = 8196;

    /**
     * 版本升级CMD
     */
    interface UpgradeCmd {
        /**
         * 版本升级
         */
        int CMD_REQUEST_VERSION = 0x16;

        /**
         * 版本升级应答
         */
        int CMD_RESPONSE_VERSION = 0x17;

    }

    /**
     * 版本升级返回给上层应用的结果类型
     */
    public interface UpgradeResponse extends CallBackListener {
        /**
         * 有新的版本
         */
        int HAVE_NEW_VERSION = 0;

        /**
         * SD卡未安装
         */
        int SD_CARD_MOUNT = 1;

        /**
         * SD卡剩余空间不够
         */
        int SD_FREE_SIZE = 2;

        /**
         * 检查新版本出错
         */
        int CHECK_VERSION_FAIL = 3;

        /**
         * 下载失败
         */
        int APK_DOWNLOAD_FAIL = 4;

        /**
         * 正在下载新的APP
         */
        int APK_DOWNLOADING = 5;

        /**
         * 下载完成
         */
        int DOWNLOADING_FINISH = 6;

        /**
         * 已经是最新的版本
         */
        int ALREADY_NEW_VERSION = 7;

        /**
         * 不支持的APK
         */
        @Deprecated
        int NOT_SUPPORT = 8;

        /**
         * 版本升级结果通知
         *
         * @param result 版本检查结果
         */
        void checkNewVersionCfm(int result, NewVersionBean newVersionBean);

        /**
         * APK下载进度通知
         *
         * @param result 下载结果
         * @param fileSize APK长度
         * @param offSet 下载进度
         */
        void apkDownloadListener(int result, long fileSize, long offSet, NewVersionBean newVersionBean);

    }

    /**
     * Created lazily by getInstance and never reset, so the state fields below persist across
     * checks and downloads for the life of the process.
     */
    private static AppUpgrade appUpgrade = null;
    /**
     * Name of the upgrade config both on the server, under path/versionID/, and in the local cache
     * directory.
     */
    private String REMOTE_FILE_NAME = "uctcfg.xml";

    /**
     * 新版本信息信息
     */
    private NewVersionBean newVersionBean;
    /**
     * 是否正在检查版本升级.<br>
     * <b>该检查目的主要是为了防止APP重复调用.</b>
     */
    private boolean isChecking = false;
    /**
     * 文件下载返回标识
     */
    private int downloadIndex = -1;

    /**
     * apk下载目录路径
     */
    private String apkLocalPath = "";

    /**
     * 是否正在下载
     */
    private boolean isDownloading = false;

    /**
     * Cache directory captured by checkVersion; configListener rebuilds the local config file path
     * from it when the transfer completes.
     */
    private String localConfigPathString;

    private AppUpgrade() {
    }

    /**
     * The unsynchronised test skips the lock once the instance exists; the second test inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static AppUpgrade getInstance() {
        if (appUpgrade == null) {
            synchronized (AppUpgrade.class) {
                if (appUpgrade == null) {
                    appUpgrade = new AppUpgrade();
                }
            }
        }
        return appUpgrade;
    }

    /**
     * Returns false when a check or a tracked download is running, when the UDP exchange yields no
     * VersionNotify, or on any exception. Returns true once the request is handled, even when the
     * real result arrives later through configListener.
     */
    @Override
    public boolean checkVersion(String serverIp, String dn, short hardVerType,
                                String versionID, Context mContext) {

        try {

            if (isChecking) {// 是否正在检测
                LogHelper.w("already checking .isChecking = " + isChecking);
                return false;
            }
            // A running download blocks a new check only while it holds a transfer index. If
            // downloadFile returned -1 for the APK, isDownloading stays true with index -1, and
            // the check goes ahead.
            if (isDownloading) {// 是否正在下载
                if (downloadIndex != -1) {
                    LogHelper.w("already  downloading .isDownloading = " + isDownloading + ",downloadIndex=" + downloadIndex);
                    return false;
                }
            }

            // A fresh bean per check drops the notify, config and new-version flag from any
            // earlier check.
            newVersionBean = new NewVersionBean();
            // getExternalCacheDir returns null when external storage is unavailable; the
            // dereference then throws, and the catch clears isChecking and returns false.
            localConfigPathString = mContext.getExternalCacheDir()
                    .getAbsolutePath();

            // Set before the blocking UDP exchange so that a second call sees the check as
            // running. Every return below clears it, except the started config download, where
            // configListener clears it.
            isChecking = true;
            // 构造版本上报信息
            VersionReport vreport = new VersionReport();
            vreport.dn = dn;
            vreport.hardVerType = hardVerType;
            vreport.versionID = versionID;
            vreport.softVerType = 4;

            // 发送检查版本命令
            VersionNotify serverResponseVersion = sendUpgradeData(
                    UpgradeCmd.CMD_REQUEST_VERSION, vreport, serverIp);

            LogHelper.i("requestVersion=" + versionID + ",serverResponseVersion=" + (serverResponseVersion != null ? serverResponseVersion.toString() : ""));

            // Stored even when null, so a later downloadApk returns false after a failed exchange.
            newVersionBean.setVersionNotify(serverResponseVersion);

            if (serverResponseVersion != null) {

                // 检测是否有新版本
                if (TextUtils.isEmpty(serverResponseVersion.versionID)) {
                    isChecking = false;
                    newVersionBean.setHaveNewVersion(false);
                    checkNewVersionCfm(UpgradeResponse.ALREADY_NEW_VERSION);
                    return true;
                }
                newVersionBean.setHaveNewVersion(true);

                // 删除本地配置
                File localfile = new File(localConfigPathString + File.separator
                        + REMOTE_FILE_NAME);

                if (localfile.exists()) {
                    localfile.delete();
                }

                // Example: path "/pkg" and versionID "V2" give "/pkg/V2/uctcfg.xml" on Android,
                // where the separator is '/'.
                String appConfigPath = serverResponseVersion.path
                        + File.separator + serverResponseVersion.versionID
                        + File.separator + REMOTE_FILE_NAME;

                LogHelper.i("[appConfigPath=" + appConfigPath + "]");

                if (AppPhoneMgr.getInstance().isSDCardMount()) {
                    long sdFreeSize = AppPhoneMgr.getInstance().getSDFreeSize();
                    // A free size below 100, in whatever unit getSDFreeSize returns, stops the
                    // check before any download starts.
                    if (sdFreeSize < 100) {
                        isChecking = false;
                        checkNewVersionCfm(UpgradeResponse.SD_FREE_SIZE);
                        return true;

                    }

                    // The transfer index is not stored, so cancelDownload cannot stop this config
                    // download. On success, configListener finishes the check asynchronously.
                    if (TFileManager.getFileManager().downloadFile(
                            appConfigPath, localConfigPathString, 0,
                            configListener) == -1) {
                        // No transfer, so no listener call will end the check.
                        isChecking = false;
                        checkNewVersionCfm(UpgradeResponse.CHECK_VERSION_FAIL);
                    }

                } else {
                    isChecking = false;
                    checkNewVersionCfm(UpgradeResponse.SD_CARD_MOUNT);
                    return true;

                }

            } else {
                // A missing reply sends no callback; the caller learns of it only through the
                // false return.
                isChecking = false;
                return false;
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e("", e);
            isChecking = false;
            return false;
        }

    }

    /**
     * 取消下载
     *
     * @return true 取消成功<br> false 没有取消
     */
    public boolean cancelDownload() {

        // Only an APK transfer with a known index can be cancelled. downloadIndex keeps its old
        // value after close, but because isDownloading is now false, checkVersion is no longer
        // blocked.
        if (isDownloading) {
            if (downloadIndex != -1) {
                TFileManager.getFileManager().close(downloadIndex);
                isDownloading = false;
                return true;
            }
        }

        return false;
    }

    /**
     * 下载APK
     */
    public boolean downloadApk(String apkLocalPath) {


        // Requires a prior checkVersion, which is the only place newVersionBean is created.
        VersionNotify serverResponseVersion = newVersionBean.getVersionNotify();


        if (serverResponseVersion == null) {
            return false;
        }
        // The flag is set as soon as the server returns a non-empty versionID. It stays true even
        // when configListener later reports ALREADY_NEW_VERSION, so the download still proceeds in
        // that case.
        if (!newVersionBean.isHaveNewVersion()) {
            return false;
        }
        // Kept for apkListener, which rebuilds the downloaded file name from it on completion.
        this.apkLocalPath = apkLocalPath;

        if (AppPhoneMgr.getInstance().isSDCardMount()) {
            long sdFreeSize = AppPhoneMgr.getInstance().getSDFreeSize();
            if (sdFreeSize < 100) {
                checkNewVersionCfm(UpgradeResponse.SD_FREE_SIZE);
                // Returns true although nothing was downloaded; the outcome is reported only
                // through the callback.
                return true;
            }

            String apkServerPath = serverResponseVersion.path
                    + File.separator + serverResponseVersion.versionID
                    + File.separator + serverResponseVersion.versionID + ".apk";

            // Example: apkLocalPath "/sdcard/dl" and versionID "V2" give "/sdcard/dl/V2.apk",
            // while the server path ends in "/V2/V2.apk".
            String downloadApkName = apkLocalPath + File.separator
                    + serverResponseVersion.versionID + ".apk";

            File downloadApkFile = new File(downloadApkName);

            // 本地已经存在相同版本的APK
            if (downloadApkFile.exists()) {
                String localFileMd5 = FileUtils
                        .getFileMD5(downloadApkFile);

                UpgradeXmlCfg upgradeXmlCfg = newVersionBean.getUpgradeXmlCfg();

                String md5 = "";
                if (upgradeXmlCfg != null) {
                    md5 = upgradeXmlCfg.getMd5();
                }

                LogHelper.i("md5 [localFileMd5=" + localFileMd5 + ",xmlMd5=" + md5 + "]");

                // TextUtils.equals is null-safe, so an unreadable local MD5 or a config without
                // md5 simply counts as a mismatch unless both are null.
                if (TextUtils.equals(localFileMd5, md5)) {

                    int downloadApkVersionCode = 0;

                    PackageInfo dowPi = UctLibUtils.getVersionInfo(UctClientApi.context, downloadApkName);

                    if (dowPi != null) {
                        downloadApkVersionCode = dowPi.versionCode;
                    }

                    int currentVersionCode = UctLibUtils.getVersionCode(UctClientApi.context);

                    // If the package info cannot be read, the version code stays 0 and the file is
                    // treated as not newer. On this reuse path, not-newer is reported as
                    // NOT_SUPPORT, with the file length given as both size and offset.
                    if (downloadApkVersionCode <= currentVersionCode) {
                        LogHelper.e("[downloadApkVersionCode=" + downloadApkVersionCode + ",currentVersionCode=" + currentVersionCode + "]");
                        // 已下载的APK版本不高于当前版本
                        apkDownloadListener(UpgradeResponse.NOT_SUPPORT,
                                downloadApkFile.length(), downloadApkFile.length());
                        return true;

                    }
                    // 已经下载
                    apkDownloadListener(
                            UpgradeResponse.DOWNLOADING_FINISH,
                            downloadApkFile.length(),
                            downloadApkFile.length());

                    return true;
                }

                // 删除
                downloadApkFile.delete();

            }

            // 下载APK
            downloadIndex = TFileManager.getFileManager().downloadFile(
                    apkServerPath, apkLocalPath, 0, apkListener);

            isDownloading = true;

        } else {
            checkNewVersionCfm(UpgradeResponse.SD_CARD_MOUNT);
            return true;

        }
        return true;
    }

    /**
     * Receives each progress or error notice of the APK transfer. A notice whose offset equals the
     * file size marks completion.
     */
    private TFileSdk.OnTransListener apkListener = new TFileSdk.OnTransListener() {

        @Override
        public void onTransNotify(TFileSdk.TransNotifyData data) {
            try {
                int isError = data.getError();
                LogHelper.i("data=" + data.getName() + " isError="
                        + isError);

                if (isError == 0) {
                    TFileSdk.TransNotifyData.progress tp = data.getPro();
                    long fileSize = tp.getFile_size();
                    long offSet = tp.getOffset();

                    LogHelper.i("fileSize=" + fileSize + ",offSet=" + offSet);

                    if (fileSize == offSet) {

                        // Closing first and clearing the index and flag means the verification
                        // below runs with no active download, so checkVersion is no longer
                        // blocked.
                        TFileManager.getFileManager().close(downloadIndex);
                        downloadIndex = -1;
                        isDownloading = false;

                        VersionNotify serverResponseVersion = newVersionBean.getVersionNotify();

                        // Thrown into the catch below, which rethrows it as a RuntimeException out
                        // of the listener.
                        if (serverResponseVersion == null) {
                            throw new RuntimeException("versionNotify==null");
                        }

                        String downloadApkName = apkLocalPath + File.separator
                                + serverResponseVersion.versionID + ".apk";

                        File downloadApkFile = new File(downloadApkName);

                        // If the completed file is not found at the expected name, no callback is
                        // sent at all.
                        if (downloadApkFile.exists()) {
                            String localFileMd5 = FileUtils
                                    .getFileMD5(downloadApkFile);
                            UpgradeXmlCfg upgradeXmlCfg = newVersionBean.getUpgradeXmlCfg();

                            String md5 = "";
                            if (upgradeXmlCfg != null) {
                                md5 = upgradeXmlCfg.getMd5();
                            }

                            LogHelper.i("md5 [localFileMd5=" + localFileMd5 + ",xmlMd5=" + md5 + "]");

                            if (TextUtils.equals(localFileMd5, md5)) {

                                int downloadApkVersionCode = 0;

                                PackageInfo dowPi = UctLibUtils.getVersionInfo(UctClientApi.context, downloadApkName);

                                if (dowPi != null) {
                                    downloadApkVersionCode = dowPi.versionCode;
                                }

                                int currentVersionCode = UctLibUtils.getVersionCode(UctClientApi.context);

                                // Unlike the reuse path in downloadApk, which reports NOT_SUPPORT,
                                // a freshly downloaded APK that is not newer is reported as
                                // ALREADY_NEW_VERSION.
                                if (downloadApkVersionCode <= currentVersionCode) {
                                    LogHelper.e("[downloadApkVersionCode=" + downloadApkVersionCode + ",currentVersionCode=" + currentVersionCode + "]");
                                    // 已经是最新的版本
                                    apkDownloadListener(UpgradeResponse.ALREADY_NEW_VERSION,
                                            downloadApkFile.length(), downloadApkFile.length());
                                    return;

                                }

                                // 已经下载
                                apkDownloadListener(UpgradeResponse.DOWNLOADING_FINISH,
                                        downloadApkFile.length(), downloadApkFile.length());

                            } else {
                                // md5不对
                                apkDownloadListener(UpgradeResponse.APK_DOWNLOAD_FAIL, downloadApkFile.length(), downloadApkFile.length());
                            }

                        }


                    } else {
                        // Example: fileSize 1000 and offSet 400 produce APK_DOWNLOADING with those
                        // two values.
                        apkDownloadListener(UpgradeResponse.APK_DOWNLOADING, fileSize, offSet);
                    }
                } else {
                    // On a transfer error the state is cleared but the transfer is not closed
                    // here. The failure is always reported with zero size and offset.
                    isDownloading = false;
                    downloadIndex = -1;
                    // 下载失败
                    apkDownloadListener(UpgradeResponse.APK_DOWNLOAD_FAIL, 0, 0);
                    LogHelper.i("Apk下载失败。 result = " + isError);
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogHelper
                        .e("downloadFile " + e.getMessage());
                // Only the message is carried into the new exception, so the original cause and
                // stack trace do not reach the transfer layer.
                throw new RuntimeException(e.getMessage());
            }
        }

    };

    // 回复检查新版本
    public void checkNewVersionCfm(int result) {
        // When no callback wrapper is registered, the result is dropped silently. Otherwise the
        // current newVersionBean always accompanies the code.
        UCTSvcCallbackWrap uctSvcCallbackWrap = UctClientApi
                .getUCTSvcCallbackWrap();
        if (uctSvcCallbackWrap != null) {
            uctSvcCallbackWrap.checkNewVersionCfm(result, newVersionBean);
        }
    }

    /**
     * APK下载进度监听
     *
     * @param result   下载结果
     * @param fileSize APK总大小
     * @param offSet   已经下载的APK大小
     */
    public void apkDownloadListener(int result, long fileSize, long offSet) {
        // Same forwarding rule as checkNewVersionCfm: nothing is delivered without a registered
        // wrapper.
        UCTSvcCallbackWrap uctSvcCallbackWrap = UctClientApi
                .getUCTSvcCallbackWrap();
        if (uctSvcCallbackWrap != null) {
            uctSvcCallbackWrap.apkDownloadListener(result, fileSize, offSet, newVersionBean);
        }
    }

    /**
     * 读取文件转换
     */
    public static UpgradeXmlCfg pullParserXml(File file) {

        // Returns null for a null or missing file, any parse error, or a document with no UCT or
        // EMCC start tag.
        UpgradeXmlCfg xmlCfg = null;

        if (file != null && file.exists()) {

            XmlPullParser xmlParser = Xml.newPullParser();

            FileInputStream bufferedReader = null;
            try {
                bufferedReader = new FileInputStream(file);
                xmlParser.setInput(bufferedReader, "utf-8");
                int eventType = xmlParser.next();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // A repeated UCT or EMCC tag creates a new object, so values read
                            // before it are discarded.
                            if ("UCT".equals(xmlParser.getName()) || "EMCC".equals(xmlParser.getName())) {
                                xmlCfg = new UpgradeXmlCfg();
                            } else if ("versionCode".equals(xmlParser.getName())) {
                                // Child tags need a preceding UCT or EMCC tag. One that comes
                                // earlier dereferences null, and the catch turns that into a null
                                // result. nextText reads the element's text and leaves the parser
                                // on its end tag.
                                xmlCfg.setVersionCode(xmlParser.nextText());
                            } else if ("versionName".equals(xmlParser.getName())) {
                                xmlCfg.setVersionName(xmlParser.nextText());
                            } else if ("md5".equals(xmlParser.getName())) {
                                xmlCfg.setMd5(xmlParser.nextText());
                            } else if ("desc".equals(xmlParser.getName())) {
                                xmlCfg.setDesc(xmlParser.nextText());
                            }
                            break;

                        default:
                            break;

                    }

                    eventType = xmlParser.next();
                }

            } catch (Exception e) {
                LogHelper.e("", e);
                xmlCfg = null;
            } finally {
                // Runs on both success and failure, so the file stream is closed even after a
                // parse error.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        LogHelper.e("", e);
                    }
                }
            }
        }

        return xmlCfg;
    }

    /**
     * Handles notices for the config transfer. On completion it parses the file and reports either
     * HAVE_NEW_VERSION or ALREADY_NEW_VERSION; this is the path that ends a check once its config
     * download has started.
     */
    private TFileSdk.OnTransListener configListener = new TFileSdk.OnTransListener() {

        @Override
        public void onTransNotify(TFileSdk.TransNotifyData data) {
            try {
                int isError = data.getError();
                LogHelper.i("data=" + data.getName() + " isError="
                        + isError);

                if (isError == 0) {
                    TFileSdk.TransNotifyData.progress tp = data.getPro();
                    long fileSize = tp.getFile_size();
                    long offSet = tp.getOffset();

                    LogHelper.i("fileSize=" + fileSize + ",offSet=" + offSet);

                    if (fileSize == offSet) {

                        File file = new File(localConfigPathString + File.separator
                                + REMOTE_FILE_NAME);

                        UpgradeXmlCfg upgradeXmlCfg = pullParserXml(file);
                        // 设置UctXml配置到新版本数据中
                        newVersionBean.setUpgradeXmlCfg(upgradeXmlCfg);

                        if (upgradeXmlCfg == null) {
                            isChecking = false;
                            checkNewVersionCfm(UpgradeResponse.CHECK_VERSION_FAIL);
                            return;
                        }

                        int currentVersionCode = UctLibUtils.getVersionCode(UctClientApi.context);


                        String downloadApkVersionCode = upgradeXmlCfg.getVersionCode();

                        long xmlVersionCode = 0;

                        // Text that isMatchs rejects leaves xmlVersionCode at 0, so it is reported
                        // as ALREADY_NEW_VERSION whenever the installed versionCode is 0 or more.
                        if (UctLibUtils.isMatchs(downloadApkVersionCode)) {
                            xmlVersionCode = Long.parseLong(downloadApkVersionCode);
                        }

                        // Example: a config versionCode of "120" with 118 installed gives
                        // HAVE_NEW_VERSION; "118" or lower gives ALREADY_NEW_VERSION, so versions
                        // never roll back.
                        if (xmlVersionCode <= currentVersionCode) {
                            LogHelper.e("[服务器配的版本号小于当前版本号(版本不能回退)：xmlVersionCode=" + xmlVersionCode + ",localApkVersionCode=" + currentVersionCode + "]");
                            // 已经是最新的版本
                            checkNewVersionCfm(UpgradeResponse.ALREADY_NEW_VERSION);
                        } else {
                            // 有新的版本
                            checkNewVersionCfm(UpgradeResponse.HAVE_NEW_VERSION);
                        }

                        // Cleared only after the callback, so a checkVersion called from inside
                        // that callback still sees a running check and returns false.
                        isChecking = false;
                    }
                } else {
                    // Partial-progress notices without an error change nothing; only an error ends
                    // the check here.
                    isChecking = false;
                    // 下载配置文件失败
                    checkNewVersionCfm(UpgradeResponse.CHECK_VERSION_FAIL);
                    LogHelper.i("下载配置文件失败。 result = " + isError);
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogHelper
                        .e("downloadFile " + e.getMessage());
                isChecking = false;
                throw new RuntimeException(e.getMessage());
            }
        }

    };

    /**
     * 发送版本升级信息
     */
    private VersionNotify sendUpgradeData(final int cmd,
                                          IUctIoStreamSurport data, String deviceIp) {

        // Null data is a caller error and is thrown rather than returned as null.
        if (data == null) {
            throw new RuntimeException("data == null");
        }

        // packStruct returns null when either the body or the header fails to pack.
        byte[] buf = packStruct(cmd, data);

        if (buf == null) {
            return null;
        }

        DatagramPacket pak = null;
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            // receive blocks for at most 15 seconds; the resulting SocketTimeoutException is an
            // IOException and produces null below.
            datagramSocket.setSoTimeout(15000);

            InetSocketAddress remoteAddr = new InetSocketAddress(deviceIp, VERSION_SERVICE_PORT);

            if (remoteAddr == null) {
                return null;
            }

            if (datagramSocket != null) {
                pak = new DatagramPacket(buf, 0, buf.length, remoteAddr);

                LogHelper.lib("【socket is close=】" + datagramSocket.isClosed() + "【socket is Connected=】"
                        + datagramSocket.isConnected() + " 【socket is bound=】" + datagramSocket.isBound());

                datagramSocket.send(pak);

                // The reply buffer holds 2000 bytes; DatagramSocket truncates a longer datagram to
                // fit.
                DatagramPacket redvPak = new DatagramPacket(new byte[2000], 2000);

                datagramSocket.receive(redvPak);

                // 返回数据
                UctNetIoStream ioStream = new UctNetIoStream(redvPak.getData(),
                        redvPak.getLength());
                UpdateMsgHead msgRspHead = new UpdateMsgHead();
                if (!msgRspHead.unpack(ioStream)) {
                    throw new RuntimeException("parse package error");
                }

                // Any reply id other than CMD_RESPONSE_VERSION is rejected by throwing;
                // checkVersion's catch turns that into a false return.
                switch (msgRspHead.msgId) {
                    case UpgradeCmd.CMD_RESPONSE_VERSION:
                        //版本升级应答
                        break;
                    default:
                        throw new RuntimeException("parse package error");
                }

                //版本通知
                VersionNotify versionNotify = new VersionNotify();
                if (!versionNotify.unpack(ioStream)) {
                    return null;
                }

                String serverVersion = versionNotify.versionID;

                LogHelper.i("upgrade response. [notify="
                        + versionNotify.toString() + "]");

                // 服务器返回空
                if (TextUtils.isEmpty(serverVersion)) {
                    // 已经是最新版本
                    return versionNotify;
                } else {
                    return versionNotify;
                }


            }

            return null;

        } catch (SocketException e1) {
            e1.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the socket on every exit path, including the thrown parse errors.
            if (datagramSocket != null && !datagramSocket.isClosed()) {
                datagramSocket.close();
            }
        }

    }

    /**
     * The body is packed first because the header's length field must hold its size. Example: a
     * 40-byte body and an 8-byte header give a 48-byte array with the body starting at offset 8.
     */
    public static byte[] packStruct(int cmdId, IUctIoStreamSurport data) {

        UctNetIoStream ioStream = new UctNetIoStream();
        if (!data.pack(ioStream))
            return null;
        UpdateMsgHead head = new UpdateMsgHead();
        head.msgId = cmdId;
        head.length = ioStream.size;
        UctNetIoStream headStream = new UctNetIoStream();
        if (!head.pack(headStream))
            return null;
        byte[] ret = new byte[headStream.size + ioStream.size];
        System.arraycopy(headStream.buf, 0, ret, 0, headStream.size);
        System.arraycopy(ioStream.buf, 0, ret, headStream.size, ioStream.size);
        return ret;
    }
}
