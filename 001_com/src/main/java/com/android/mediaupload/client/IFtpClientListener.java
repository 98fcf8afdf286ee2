package com.android.mediaupload.client;

import com.android.mediaupload.service.FtpUploadInfo;

/**
 * 描述：上传客户端监听器
 */
public interface IFtpClientListener {
    /**
     * 上传文件变更
     */
    public void reportUploadListChanged();

    /**
     * 报告上传进度
     * @param info
     */
    public void reportUploadProcess(FtpUploadInfo info);

    /**
     * 上传服务连接成功
     */
    public void onFtpServiceConnected();

    /**
     * 上传服务连接断开
     */
    public void onFtpServiceDisconnected();
}
