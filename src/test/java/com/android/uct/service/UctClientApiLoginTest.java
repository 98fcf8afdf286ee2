/*
 * Covers SDK start and settings, login results, server time, logout and password change. Every
 * test starts with an SDK started by a fresh SdkHost and ends with UCTEnd. Logins go through
 * SdkHost.login, which waits for the login confirmation and returns its result.
 */
package com.android.uct.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.uct.CallBackListener;
import com.android.uct.IUCTLoginListener;
import com.android.uct.ModifyPwdCfmListener;
import com.android.uct.PtytPreferenceChangeListener;
import com.android.uct.ReleaseListener;

/** Start and settings, login, logout and password change, through the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class UctClientApiLoginTest {

	private SdkHost host;

	@Before
	public void start() {
		host = new SdkHost();
	}

	@After
	public void end() {
		UctClientApi.UCTEnd();
	}

	@Test
	public void startKeepsSettings() throws Exception {
		// The SDK is already started by start, and this second initSdk returns -1 while saving
		// still works.
		assertEquals(-1, UctClientApi.initSdk(false, null, RuntimeEnvironment.getApplication()));
		UctClientApi.saveUserData("configTran_5", "目录/dir");
		// The read is polled until it shows the saved value, because the save may land later.
		SdkHost.await(() -> "目录/dir".equals(UctClientApi.getUserData("configTran_5", "")));
	}

	@Test
	public void aNewStartTakesTheSettingsListenerAgain() throws Exception {
		SdkHost first = host;
		// The listener records into first's queue, so its events are read from first even after
		// host is replaced.
		PtytPreferenceChangeListener listener = first.listener(PtytPreferenceChangeListener.class, 0);
		UctClientApi.registerObserver(listener, 6);
		UctClientApi.UCTEnd();
		host = new SdkHost();
		// It has to be registered again after the restart, or the new SDK would not call it; index
		// 1 of the notice is the changed key.
		UctClientApi.registerObserver(listener, 6);
		UctClientApi.saveUserData("configTran_5", "again");
		assertEquals("configTran_5", first.next("onSharedPreferenceChanged").get(1));
	}

	@Test
	public void loginAnswersFromTheDirectory() throws Exception {
		// An empty user is refused with -1 at once, without any callback.
		assertEquals(-1, UctClientApi.uctLoginRequest("", "pass1001", "127.0.0.1", 0));
		assertEquals(IUCTLoginListener.LOGIN_PASSWORD_ERROR, host.login("1001", "wrong"));
		assertEquals(IUCTLoginListener.USER_DO_NOT_EXIST, host.login("4711", "pass1001"));
		assertEquals(IUCTLoginListener.LOGIN_SUCCESS, host.login("1001", "pass1001"));
		assertTrue(UctClientApi.isUserOnline());
		// the location service that login starts leaves the settings working
		UctClientApi.saveUserData("configGprs_3", 5);
		UctClientApi.saveUserData("configTran_5", "after login");
		SdkHost.await(() -> "after login".equals(UctClientApi.getUserData("configTran_5", "")));
	}

	@Test
	public void serverTimeRunsOnWhenTheDeviceClockIsBehind() throws Exception {
		// A server time one hour ahead of the device clock; the current time must be at least
		// that.
		long server = System.currentTimeMillis() + 3600000;
		PtytDateUtils.getPtytDateUtils().setLoginTime(server);
		assertTrue(PtytDateUtils.getPtytDateUtils().getCurrentTimeMillis() >= server);
	}

	@Test
	public void logoutReleasesAll() throws Exception {
		// The login result is not checked, and releaseAll then reports 1002 as its first argument.
		host.login("1002", "pass1002");
		host.listen(ReleaseListener.class, CallBackListener.RELEASELISTENER_INDEX);
		assertEquals(0, UctClientApi.uctLogOut(0));
		assertEquals(1002, host.next("releaseAll").get(0));
	}

	@Test
	public void passwordChangeLetsTheNewPasswordIn() throws Exception {
		host.login("1003", "pass1003");
		host.listen(ModifyPwdCfmListener.class, CallBackListener.MODIFYPWDCFMLISTENER_INDEX);
		UctClientApi.UCTModifyPwdReq("1003", "pass1003", "new1003");
		assertEquals(0, host.next("UCT_ModifyPwdCfm").get(0));
		// The new password is only tried after a logout.
		UctClientApi.uctLogOut(0);
		assertEquals(IUCTLoginListener.LOGIN_SUCCESS, host.login("1003", "new1003"));
	}
}
