package com.android.uct.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/** The 001 SDK's service: its binder is UctServiceStub. Apps declare it, or a subclass, in their manifest. */
public class UCTService extends Service {
	private UctServiceStub stub;

	@Override
	public void onCreate() {
		super.onCreate();
		stub = UctServiceStub.InitServiceStub(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			stub.do_UCTEnd();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
