/*
 * Abstract bound service that creates one FtpServiceStub in onCreate and returns it from every
 * bind; unbind and destroy both call do_FtpEnd so the stub drops its client.
 */
package com.android.mediaupload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class FtpService extends Service {

    private IFtpService.Stub stub = null;

    @Override
    public void onCreate() {
        super.onCreate();
        stub = new FtpServiceStub(FtpService.this);
    }

    @Override
    public void onDestroy() {

        try {
            stub.do_FtpEnd();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returns the base result, false by default, in which case onRebind is not called.
        boolean b = super.onUnbind(intent);

        try {
            stub.do_FtpEnd();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return b;
    }

}
