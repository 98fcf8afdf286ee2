package com.android.uct.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.android.uct.CallBackListener;
import com.android.uct.IUCTInitListener;
import com.android.uct.IUCTLoginListener;
import com.android.uct.ModifyPwdCfmListener;
import com.android.uct.ReleaseListener;

/** J1 start and settings, J2 login, logout and password change, through the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class UctClientApiLoginTest {

	/** Runs the main looper until the condition holds, as the host app's looper would. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Logs in and returns the result the login listener got. */
	static int login(String user, String pwd) throws InterruptedException {
		AtomicReference<Integer> result = new AtomicReference<>();
		IUCTLoginListener listener = (ret, number, time, gpsIp, gpsPort, odm, version, nodeDn) -> {
			result.set(ret);
			return 0;
		};
		UctClientApi.registerObserver(listener, CallBackListener.IUCTLOGINLISTENER_INDEX);
		assertEquals(0, UctClientApi.uctLoginRequest(user, pwd, "127.0.0.1", 0));
		await(() -> result.get() != null);
		UctClientApi.unregisterObserver(listener, CallBackListener.IUCTLOGINLISTENER_INDEX);
		return result.get();
	}

	static final IUCTInitListener HOST = new IUCTInitListener() {
		public void intSdkCfm(int result, long ms) {
		}

		public int UCT_Read_Int_Cfg(int key) {
			return -1;
		}
	};

	@Before
	public void start() {
		assertEquals(0, UctClientApi.initSdk(false, HOST, RuntimeEnvironment.getApplication()));
	}

	@After
	public void end() {
		UctClientApi.UCTEnd();
	}

	@Test
	public void startGivesVersionAndKeepsSettings() throws Exception {
		assertEquals("UCT stand-in engine 1.0", UctClientApi.getSoVersion());
		assertEquals(-1, UctClientApi.initSdk(false, HOST, RuntimeEnvironment.getApplication()));
		UctClientApi.saveUserData("configTran_5", "目录/dir");
		await(() -> "目录/dir".equals(UctClientApi.getUserData("configTran_5", "")));
	}

	@Test
	public void loginAnswersFromTheDirectory() throws Exception {
		assertEquals(-1, UctClientApi.uctLoginRequest("", "pass1001", "127.0.0.1", 0));
		assertEquals(IUCTLoginListener.LOGIN_PASSWORD_ERROR, login("1001", "wrong"));
		assertEquals(IUCTLoginListener.USER_DO_NOT_EXIST, login("4711", "pass1001"));
		assertEquals(IUCTLoginListener.LOGIN_SUCCESS, login("1001", "pass1001"));
		assertTrue(UctClientApi.isUserOnline());
		// the location service that login starts leaves the settings working
		UctClientApi.saveUserData("configGprs_3", 5);
		UctClientApi.saveUserData("configTran_5", "after login");
		await(() -> "after login".equals(UctClientApi.getUserData("configTran_5", "")));
	}

	@Test
	public void logoutReleasesAll() throws Exception {
		login("1002", "pass1002");
		AtomicReference<Integer> code = new AtomicReference<>();
		UctClientApi.registerObserver((ReleaseListener) (errCode, net, type) -> code.set(errCode),
				CallBackListener.RELEASELISTENER_INDEX);
		assertEquals(0, UctClientApi.uctLogOut(0));
		await(() -> code.get() != null);
		assertEquals(1002, (int) code.get());
	}

	@Test
	public void passwordChangeLetsTheNewPasswordIn() throws Exception {
		login("1003", "pass1003");
		AtomicReference<Integer> result = new AtomicReference<>();
		UctClientApi.registerObserver((ModifyPwdCfmListener) (ret, user) -> {
			result.set(ret);
			return 0;
		}, CallBackListener.MODIFYPWDCFMLISTENER_INDEX);
		UctClientApi.UCTModifyPwdReq("1003", "pass1003", "new1003");
		await(() -> result.get() != null);
		assertEquals(0, (int) result.get());
		UctClientApi.uctLogOut(0);
		assertEquals(IUCTLoginListener.LOGIN_SUCCESS, login("1003", "new1003"));
	}
}
