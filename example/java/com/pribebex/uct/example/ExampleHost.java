package com.pribebex.uct.example;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.android.uct.CallBackListener;
import com.android.uct.IUCTInitListener;
import com.android.uct.IUCTLoginListener;
import com.android.uct.service.UctClientApi;

/**
 * The host app's part, on Robolectric: starts the SDK on the main looper, logs in and prints what
 * comes back. Settings (system properties): uct.user, uct.password, uct.server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	private volatile boolean answered;

	@Test
	public void run() throws Exception {
		String user = System.getProperty("uct.user", "1001");
		String password = System.getProperty("uct.password", "pass1001");
		String server = System.getProperty("uct.server", "127.0.0.1");

		int started = UctClientApi.initSdk(false, new IUCTInitListener() {
			public void intSdkCfm(int result, long ms) {
				System.out.println("intSdkCfm result=" + result + " ms=" + ms);
			}

			public int UCT_Read_Int_Cfg(int key) {
				return -1;
			}
		}, RuntimeEnvironment.getApplication());
		System.out.println("initSdk -> " + started + ", engine version: " + UctClientApi.getSoVersion());

		UctClientApi.registerObserver((IUCTLoginListener) (ret, number, svcTime, gpsIp, gpsPort, odm, version,
				nodeDn) -> {
			System.out.println("UCT_LoginCfm result=" + ret + " number=" + number + " serverTime=" + svcTime
					+ " version=" + version + " nodeDn=" + nodeDn);
			answered = true;
			return 0;
		}, CallBackListener.IUCTLOGINLISTENER_INDEX);
		System.out.println("uctLoginRequest(" + user + ", ***, " + server + ") -> "
				+ UctClientApi.uctLoginRequest(user, password, server, 0));

		long end = System.currentTimeMillis() + 10000;
		while (!answered && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println(answered ? "logged in: " + UctClientApi.isUserOnline() : "no login answer");
		UctClientApi.UCTEnd();
	}
}
