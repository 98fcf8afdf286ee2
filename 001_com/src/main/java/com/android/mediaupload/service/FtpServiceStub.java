/*
 * Binder side of the upload service: it wraps one FtpFileUploadMgr and holds at most one client
 * callback. Queue calls go to the manager, with true mapped to 0 and false to -1, while the
 * manager reports progress and list changes back through the registered client. The synchronized
 * methods serialize setting, clearing and using client.
 */
package com.android.mediaupload.service;

import android.os.RemoteException;

import com.android.mediaupload.client.IFtpClient;

import java.util.ArrayList;
import java.util.List;

public class FtpServiceStub extends IFtpService.Stub {

    /**
     * 所属服务，上传线程退出且无客户端时停止
     */
    private FtpService service = null;

    private FtpFileUploadMgr uploadMgr = null;

    FtpServiceStub(FtpService service) {
        this.service = service;
        uploadMgr = new FtpFileUploadMgr(service, this);
    }

    /**
     * Set by do_FtpStart and cleared by do_FtpEnd; a new do_FtpStart replaces any earlier client.
     */
    private IFtpClient client;

    @Override
    public synchronized int do_FtpEnd() throws RemoteException {
        client = null;

        return 0;
    }

    @Override
    public synchronized int do_FtpStart(IFtpClient client) throws RemoteException {
        this.client = client;
        return 0;
    }

    @Override
    public int do_getUploadList(List<com.android.mediaupload.service.FtpUploadInfo> uploadList)
            throws RemoteException {
        ArrayList<FtpUploadInfo> list = uploadMgr.getFtpUploadList();
        // Appends to the caller's list rather than replacing it; the elements come from the
        // manager's shallow copy.
        uploadList.addAll(list);
        return 0;
    }

    @Override
    public int addUpload(List<com.android.mediaupload.service.FtpUploadInfo> uploadInfo)
            throws RemoteException {

        return uploadMgr.addUpload(uploadInfo) ? 0 : -1;
    }

    @Override
    public int removeUpload(List<com.android.mediaupload.service.FtpUploadInfo> uploadInfo)
            throws RemoteException {

        return uploadMgr.removeUpload(uploadInfo) ? 0 : -1;
    }

    @Override
    public int pauseUpload(List<com.android.mediaupload.service.FtpUploadInfo> uploadInfo)
            throws RemoteException {
        return uploadMgr.pauseUpload(uploadInfo) ? 0 : -1;
    }

    @Override
    public int restoreUpload(List<com.android.mediaupload.service.FtpUploadInfo> uploadInfo)
            throws RemoteException {
        return uploadMgr.restoreUpload(uploadInfo) ? 0 : -1;
    }

    synchronized void reportUploadProcess(FtpUploadInfo info) {
        try {
            // Errors from the client call are only logged, so a failing client does not stop the
            // manager's caller.
            if (client != null) {
                client.reportUploadProcess(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void reportUploadListChanged() {

        try {
            if (client != null) {
                client.reportUploadListChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void onUploadThreadExit() {
        // Stops the service only when no client is registered; while a client is registered the
        // service keeps running.
        if (client == null) {
            service.stopSelf();
        }
    }
}
