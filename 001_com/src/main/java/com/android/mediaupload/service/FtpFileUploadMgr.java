/*
 * Keeps the service's upload queue: FtpUploadInfo entries persisted to a private file, guarded by
 * lock and shared with a fixed set of FtpTask workers. Add, remove, pause and restore change entry
 * status codes under the lock, then save the list and, for add and remove, report a change through
 * stub. Workers are started by startTask and claim work through getPendingUploadInfo. On
 * construction the saved list is reloaded, stuck or failed entries are requeued, and work starts.
 */
package com.android.mediaupload.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.uct.util.UCTUtils;

import java.util.ArrayList;
import java.util.List;

public class FtpFileUploadMgr {

    static final int MAX_FAIL_TIMES = 2;

    /**
     * Worker count, static and so shared by every instance; the constructor lowers it to 1 on two
     * device models.
     */
    static int THEAD_COUNT = 2;

    private ArrayList<FtpUploadInfo> ftpInfoList = new ArrayList<FtpUploadInfo>();

    private String saveFile = null;

    Object lock = new Object();

    FtpTaskGuard ftpTaskGuard = null;

    private FtpTask[] ftpTask;

    FtpServiceStub stub;
    FtpFileUploadMgr(Context context, FtpServiceStub stub) {

        // these models upload with a single thread
        if ("PTM208".equalsIgnoreCase(Build.MODEL)
                || "PTM208-P".equalsIgnoreCase(Build.MODEL)) {
            THEAD_COUNT = 1;
        }
        this.stub = stub;

        // The guard and the task array are both sized by THEAD_COUNT, so the model check above
        // must run first.
        ftpTaskGuard = new FtpTaskGuard(stub,THEAD_COUNT);

        ftpTask = new FtpTask[THEAD_COUNT];
        for(int i = 0;i<THEAD_COUNT;i++){
            ftpTask[i] = new FtpTask(this,i);
        }

        saveFile = context.getFileStreamPath("FtpTaskList.data").toString();

        ftpInfoList = (ArrayList<FtpUploadInfo>) UCTUtils
                .loadSerializable(saveFile);

        if (ftpInfoList == null) {
            ftpInfoList = new ArrayList<FtpUploadInfo>();
        }

        // status: 1 paused, 2 deleted, 4 uploading, 5 pending upload, 6 done
        for (FtpUploadInfo info : ftpInfoList) {
            // Entries at the fail limit get another try with failTimes back at 1; an entry saved
            // as uploading (4) goes back to pending so a worker can claim it again.
            if (info.failTimes >= MAX_FAIL_TIMES) {
                info.failTimes = 1;
                info.status = 5;
            }

            if (info.status == 4) {
                info.status = 5;
            }
        }

        startTask();


    }

    private void startTask(){
        int count = this.getPendingCount();
        // Starts no more tasks than there is work; with one pending entry and two threads, only
        // ftpTask[0] is asked to start.
        for(int i = 0;i<Math.min(count,THEAD_COUNT);i++){
            ftpTask[i].tryStart();
        }
    }



    void saveToFile() {
        try {

            // Serializes a shallow copy taken under lock; a failed write is only logged and leaves
            // the in-memory queue unchanged.
            ArrayList<FtpUploadInfo> list = getFtpUploadList();

            UCTUtils.saveSerializable(list, saveFile);

        } catch (Exception e) {
            Log.d("FtpFileUploadMgr", e.toString());
            e.printStackTrace();
        }

    }

    public ArrayList<FtpUploadInfo> getFtpUploadList() {
        ArrayList<FtpUploadInfo> list;
        synchronized (lock) {
            list = (ArrayList<FtpUploadInfo>) ftpInfoList.clone();
        }

        return list;
    }

    public boolean addUpload(List<FtpUploadInfo> uploadInfoList) {

        boolean bRet = false;

        synchronized (lock) {
            for (FtpUploadInfo uploadInfo : uploadInfoList) {
                // Entries without a local file or remote path are skipped, and so is one equal to
                // a queued entry, so the same upload is never queued twice.
                if (uploadInfo.localfile == null || uploadInfo.ftpPath == null) {
                    continue;
                }
                try {
                    boolean isExist = false;
                    for (FtpUploadInfo info : ftpInfoList) {
                        if (info.equals(uploadInfo)) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        bRet = true;
                        ftpInfoList.add(uploadInfo);

                        // Caps the queue at 200: once a 201st entry is added, the first done entry
                        // (status 6) is removed, or if none is done the entry at index 0, bringing
                        // the size back to 200.
                        if (ftpInfoList.size() > 200) {
                            boolean bRemove = false;
                            for (int i = 0, n = ftpInfoList.size(); i < n; i++) {
                                if (ftpInfoList.get(i).status == 6) {
                                    ftpInfoList.remove(i);
                                    bRemove = true;
                                    break;
                                }
                            }

                            // 删除失败的, 就要添删一项
                            if (!bRemove) {
                                ftpInfoList.remove(0);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

            this.startTask();


            if (bRet) {
                stub.reportUploadListChanged();
                saveToFile();
            }

            return bRet;
        }

    }

    private FtpUploadInfo findInfo(FtpUploadInfo info) {
        synchronized (lock) {
            // Matches by equals and returns the queue's own instance, so status changes hit the
            // stored entry rather than the caller's copy; the lock is reentrant, so callers
            // already holding it can call this.
            int index = ftpInfoList.indexOf(info);
            if (index < 0) {
                return null;
            } else {
                return ftpInfoList.get(index);
            }
        }
    }

    public boolean removeUpload(List<FtpUploadInfo> uploadInfoList) {
        boolean b = false;
        synchronized (lock) {
            for (FtpUploadInfo uploadInfo : uploadInfoList) {
                FtpUploadInfo info;
                if ((info = findInfo(uploadInfo)) == null) {
                    continue;
                }
                b = true;
                // Every task is asked to cancel, since any of them may be working on this entry.
                info.status = 2;
                ftpInfoList.remove(info);

                for(int i = 0;i<THEAD_COUNT;i++){
                    ftpTask[i].cancel(info);
                }
            }
        }

        if (b) {
            stub.reportUploadListChanged();
            saveToFile();
        }
        return b;
    }

    public boolean pauseUpload(List<FtpUploadInfo> uploadInfoList) {
        boolean b = false;
        synchronized (lock) {
            for (FtpUploadInfo uploadInfo : uploadInfoList) {
                FtpUploadInfo info;
                if ((info = findInfo(uploadInfo)) == null) {
                    continue;
                }
                b = true;
                info.status = 1;
                uploadInfo.status = 1;

                for(int i = 0;i<THEAD_COUNT;i++){
                    ftpTask[i].cancel(info);
                }
            }
        }

        if (b) {
            saveToFile();
        }

        return true;
    }

    public boolean restoreUpload(List<FtpUploadInfo> uploadInfoList) {
        boolean b = false;
        synchronized (lock) {
            for (FtpUploadInfo uploadInfo : uploadInfoList) {
                FtpUploadInfo info;
                if ((info = findInfo(uploadInfo)) == null) {
                    continue;
                }
                b = true;
                info.status = 5;
                uploadInfo.status = 5;
            }
        }

        if (b) {
            // Workers are woken and the list saved only when at least one entry matched.
            startTask();
            saveToFile();
        }

        return true;
    }

    int getPendingCount() {

        int count = 0;
        synchronized (lock) {
            for (FtpUploadInfo info : ftpInfoList) {
                // Counts uploading entries too, so with one uploading and one pending both tasks
                // are asked to start.
                if (info.status == 5
                        || info.status == 4) {
                    count++;
                }
            }
        }
        return count;
    }

    FtpUploadInfo getPendingUploadInfo() {
        FtpUploadInfo retinfo = null;
        synchronized (lock) {
            for (FtpUploadInfo info : ftpInfoList) {
                // Claims the first pending entry in list order by switching it to uploading under
                // the lock, so two calls never return the same entry; the progress report is sent
                // after the lock is released.
                if (info.status == 5) {
                    info.status = 4;
                    retinfo = info;
                    break;
                }
            }
        }

        if (retinfo != null) {
            stub.reportUploadProcess(retinfo);
        }
        return retinfo;
    }

}
