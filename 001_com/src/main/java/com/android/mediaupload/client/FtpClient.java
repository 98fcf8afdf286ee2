/*
 * Client-side singleton that binds to the upload service, registers itself with that service as
 * its callback binder, and passes the service's list-changed and progress callbacks to local
 * listeners on the main thread. Construction binds and starts the service. When the connection
 * arrives, svcStub is set, do_FtpStart hands this object to the service, and then listeners get
 * onFtpServiceConnected. The upload methods call through svcStub and return an empty list or false
 * while it is null.
 */
package com.android.mediaupload.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.mediaupload.service.FtpUploadInfo;
import com.android.mediaupload.service.IFtpService;

import java.util.ArrayList;
import java.util.List;

public class FtpClient extends IFtpClient.Stub {

    private static FtpClient instance = null;

    /**
     * Only the first call uses context and svcClass; later calls return the existing instance and
     * ignore both arguments, even a different service class.
     */
    public static FtpClient getInstance(Context context, Class svcClass) {
        synchronized (FtpClient.class) {
            if (instance == null) {
                instance = new FtpClient(context, svcClass);
            }
            return instance;
        }
    }

    /**
     * Returns null before the first getInstance(context, svcClass) call and after dispose.
     */
    public static FtpClient getInstance() {
        synchronized (FtpClient.class) {
            return instance;
        }
    }

    /**
     * Field initializers such as conn, handler and mListenerList run before this body even though
     * they are declared below it, so bindSvc already has a usable connection object.
     */
    private FtpClient(Context context, Class svcClass) {
        mContext = context.getApplicationContext();
        mSvcClass = svcClass;
        bindSvc(svcClass);
    }


    private Context mContext = null;

    private Class mSvcClass = null;


    private ArrayList<IFtpClientListener> mListenerList = new ArrayList<IFtpClientListener>();

    private static final int MSG_ID_reportUploadListChanged = 1;

    private static final int MSG_ID_reportUploadProcess = 2;

    /**
     * Duplicates, judged by equals, are ignored, so each listener is notified once per event.
     */
    public void addListener(IFtpClientListener l) {
        synchronized (mListenerList) {
            if (!mListenerList.contains(l)) {
                mListenerList.add(l);
            }
        }
    }

    public void removeListener(IFtpClientListener l) {
        synchronized (mListenerList) {
            mListenerList.remove(l);
        }
    }

    private void onFtpServiceConnected() {
        synchronized (mListenerList) {
            // Walking backwards means a listener that removes itself during its callback on this
            // thread (the lock is reentrant) does not make the loop skip another listener;
            // listeners added during the loop land at the end and are not called this time.
            for (int i = mListenerList.size() - 1; i >= 0; i--) {
                mListenerList.get(i).onFtpServiceConnected();
            }
        }
    }

    private void onFtpServiceDisconnected() {
        synchronized (mListenerList) {
            for (int i = mListenerList.size() - 1; i >= 0; i--) {
                mListenerList.get(i).onFtpServiceDisconnected();
            }
        }
    }

    private void notifyReportUploadProcess(FtpUploadInfo info) {
        synchronized (mListenerList) {
            for (int i = mListenerList.size() - 1; i >= 0; i--) {
                mListenerList.get(i).reportUploadProcess(info);
            }
        }
    }

    private void notifyUploadListChanged() {
        synchronized (mListenerList) {
            for (int i = mListenerList.size() - 1; i >= 0; i--) {
                mListenerList.get(i).reportUploadListChanged();
            }
        }
    }

    /**
     * Delivers the service callbacks to the listeners on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_reportUploadListChanged:
                    notifyUploadListChanged();
                    break;
                case MSG_ID_reportUploadProcess:
                    notifyReportUploadProcess((FtpUploadInfo) msg.obj);
                    break;
            }
        }
    };

    /**
     * There is no guarantee that these callback will run on UI thread. The real
     * implement will run all the callback functions in UI thread.
     */

    @Override
    public void reportUploadListChanged() throws RemoteException {
        // Dropping any still-queued list-changed message first merges bursts, so several quick
        // notifications reach the listeners as one call.
        handler.removeMessages(MSG_ID_reportUploadListChanged);
        Message msg = handler.obtainMessage(MSG_ID_reportUploadListChanged);

        handler.sendMessage(msg);
    }

    @Override
    public void reportUploadProcess(FtpUploadInfo info) throws RemoteException {
        // Only a still-queued message carrying this same info object is replaced; queued progress
        // for other entries stays.
        handler.removeMessages(MSG_ID_reportUploadProcess, info);
        Message msg = handler.obtainMessage(MSG_ID_reportUploadProcess, info);
        handler.sendMessage(msg);
    }


    private IFtpService svcStub;

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            Log.i("FtpClent", "onServiceConnected");
            svcStub = IFtpService.Stub.asInterface(service);
            // The service gets this binder before the listeners are told; if do_FtpStart throws,
            // svcStub goes back to null and the client acts as unconnected.
            try {
                svcStub.do_FtpStart(FtpClient.this);
                onFtpServiceConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("FtpClent", "failed to call uct_start", e);
                svcStub = null;
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Until a new connection arrives, the upload methods return their empty or false
            // results.
            svcStub = null;
            onFtpServiceDisconnected();
        }

    };

    private void bindSvc(Class ftpServiceCls) {
        Intent it = new Intent(mContext, ftpServiceCls);
        // A bound-only service may stop once unbound; startService keeps it running after unbind
        // until it calls stopSelf, which FtpServiceStub does only when no client is registered.
        mContext.bindService(it, conn, Context.BIND_AUTO_CREATE);
        // try start the service
        mContext.startService(new Intent(mContext, ftpServiceCls));
    }

    public ArrayList<FtpUploadInfo> getUploadList() {
        ArrayList<FtpUploadInfo> ret = new ArrayList<FtpUploadInfo>();
        try {
            if (svcStub != null) {
                // The service fills ret as an out parameter; if disconnected or the call fails,
                // the caller gets an empty list, not null.
                svcStub.do_getUploadList(ret);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public boolean addUpload(List<FtpUploadInfo> uploadInfoList) {

        try {
            if (svcStub != null) {
                // True only when the service returns 0, which FtpServiceStub returns when the
                // upload manager reports success.
                return svcStub.addUpload(uploadInfoList) == 0;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean removeUpload(List<FtpUploadInfo> uploadInfoList) {
        try {
            if (svcStub != null) {
                return svcStub.removeUpload(uploadInfoList) == 0;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean pauseUpload(List<FtpUploadInfo> uploadInfoList) {
        try {
            if (svcStub != null) {
                if (svcStub.pauseUpload(uploadInfoList) == 0) {
                    // The caller's own objects get the paused status so its copy matches the
                    // service without refetching the list.
                    for (FtpUploadInfo info : uploadInfoList) {
                        // paused
                        info.status = 1;
                    }
                    return true;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean restoreUpload(List<FtpUploadInfo> uploadInfoList) {
        try {
            if (svcStub != null) {
                if (svcStub.restoreUpload(uploadInfoList) == 0) {
                    for (FtpUploadInfo info : uploadInfoList) {
                        // pending upload
                        info.status = 5;
                    }
                    return true;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean disBindSvc(int timeout) {
        if (mSvcClass != null) {
            mContext.unbindService(conn);
        }
        return true;
    }

    /**
     * Unbinds and clears the singleton under the class lock, so a concurrent getInstance sees
     * either the old instance or null.
     */
    public static void dispose() {
        synchronized (FtpClient.class) {
            if (instance != null) {
                instance.disBindSvc(1000);
                instance = null;
            }
        }
    }

}
