/*
 * Checks starting the SDK both through a bound Android service and in-process, along with login
 * codes, logout, password change and a system helper broadcast. Every test inits the SDK and adds
 * a login listener. startAndLogin starts in-process and returns the login code. The after method
 * removes whatever callback a test stored and ends the SDK.
 */
package com.android.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.uct.service.SdkHost;
import com.android.uct.service.UCTService;
import com.android.uct.util.SystemModifyUtils;

/** Start through UCTService, login, logout and password, system helpers: the 001 SDK. */
@RunWith(RobolectricTestRunner.class)
public class UctApiTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SdkHost host = new SdkHost(false);
	/**
	 * Only the logout test sets this; end() removes it before ending the SDK.
	 */
	private IUCTCallback callback;

	@Before
	public void init() {
		UctApi.do_UCTInit(app);
		UctApi.addLoginListener(host.listener(IUCTLoginListener.class, 0));
	}

	@After
	public void end() {
		UctApi.removeListener(callback);
		UctApi.do_UCTEnd();
	}

	/** Starts in-process and logs in; returns the code the login listener got. */
	private int startAndLogin(String user, String pwd) throws Exception {
		assertEquals(0, UctApi.do_UCTStart(app, new UCTConfig()));
		assertEquals(0, UctApi.do_UCTLoginReq(user, pwd, "127.0.0.1", 0));
		// Events carry Objects, so the result code in the first argument is cast to Integer.
		return (Integer) host.next("UCT_LoginCfm").get(0);
	}

	@Test
	public void startsThroughTheBoundService() throws Exception {
		// Robolectric builds the service, and its binder is registered for its component so that
		// binding from the SDK connects to it in-process.
		UCTService service = Robolectric.setupService(UCTService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UCTService.class),
				service.onBind(new Intent(app, UCTService.class)));
		IUCTServiceStatusListener status = host.listener(IUCTServiceStatusListener.class, 0);
		UctApi.addUCTServiceStatusListener(status);
		UCTConfig cfg = new UCTConfig();
		// the service keeps the network alive by alarms, not by a wake lock
		cfg.device_wake_interval = 60;
		// Naming the service class starts through binding; the login waits until
		// onUCTServiceConnected has been heard.
		assertEquals(0, UctApi.do_UCTStart(app, cfg, UCTService.class));
		host.next("onUCTServiceConnected");
		UctApi.removeUCTServiceStatusListener(status);
		assertEquals(0, UctApi.do_UCTLoginReq("1002", "pass1002", "127.0.0.1", 0));
		List<Object> login = host.next("UCT_LoginCfm");
		// The confirmation's first two arguments are the code and the user who logged in.
		assertEquals(Arrays.asList(0, "1002"), login.subList(0, 2));
		assertEquals("1002", UctApi.getDataMgr().getLoginTelno());
	}

	@Test
	public void loginInProcessAnswersWithTheSdkCodes() throws Exception {
		// Each call starts again on the same stack with no end between, and each login returns its
		// own code.
		assertEquals(UCTErrDefine.ERR_Invalid_PWD, startAndLogin("1001", "wrong"));
		assertEquals(UCTErrDefine.ERR_User_IS_NOT_Exist, startAndLogin("4711", "pass1001"));
		assertEquals(0, startAndLogin("1001", "pass1001"));
	}

	@Test
	public void logoutTellsTheServer() throws Exception {
		startAndLogin("1003", "pass1003");
		callback = host.listener(IUCTCallback.class, 0);
		UctApi.addListener(callback);
		assertEquals(0, UctApi.do_UCTLogOut());
		// Logging out publishes 1003's state as 0x11, which is the offline state.
		assertEquals(Arrays.asList("1003", 0x11), host.next("UCT_QueryUDataInd"));
		// already logged out: nothing more to tell
		assertEquals(0, UctApi.do_UCTLogOut());
		assertEquals(0, UctApi.net_do_UCTLogOut());
	}

	@Test
	public void eventsAfterTheEndReachNoModel() throws Exception {
		startAndLogin("1003", "pass1003");
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The main looper is drained first, so the wait below can only be ended by work the logout
		// posts.
		main.idle();
		assertEquals(0, UctApi.do_UCTLogOut());
		// the logout's presence is posted to the main looper, which runs after the end
		while (main.isIdle()) {
			// Polls until the logout has put work on the main looper, then ends the SDK before
			// that work runs; the test fails only if running it after the end throws.
			Thread.sleep(5);
		}
		UctApi.do_UCTEnd();
		main.idle();
	}

	@Test
	public void passwordChange() throws Exception {
		startAndLogin("1001", "pass1001");
		UctApi.addOtherListener(host.listener(IUCTOtherListener.class, 0));
		// A wrong old password is refused with ERR_OLD_PWD_WRONG in the confirmation, while the
		// right one is answered with 0.
		assertEquals(0, UctApi.do_UCTModifyPwdReq("new1001", "wrong", 5000));
		assertEquals(UCTErrDefine.ERR_OLD_PWD_WRONG, host.next("UCT_ModifyPwdCfm").get(0));
		assertEquals(0, UctApi.do_UCTModifyPwdReq("new1001", "pass1001", 5000));
		assertEquals(0, host.next("UCT_ModifyPwdCfm").get(0));
		assertEquals(0, UctApi.net_do_UCTLogOut());
		// After a network logout, the new password logs in.
		assertEquals(0, UctApi.do_UCTLoginReq("1001", "new1001", "127.0.0.1", 0));
		assertEquals(0, host.next("UCT_LoginCfm").get(0));
	}

	@Test
	public void systemHelperBroadcasts() {
		// On a device model it does not list, the SIM-switch action returns false; once the model
		// is set to DEVICE_PTM208 it broadcasts the switch with DATA_SIM_ID 1.
		assertFalse(new SystemModifyUtils().doSimpleAction(app, SystemModifyUtils.ACTION_SWITCH_DATA_CONNET_TO_SIM2));
		ShadowBuild.setModel(SystemModifyUtils.DEVICE_PTM208);
		assertTrue(new SystemModifyUtils().doSimpleAction(app, SystemModifyUtils.ACTION_SWITCH_DATA_CONNET_TO_SIM2));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.android.phone.SWITCH_DATA_SIM", last.getAction());
		assertEquals(1, last.getIntExtra("DATA_SIM_ID", -1));
		assertEquals("旧密码不正确", UCTErrDefine.getErrDesc(UCTErrDefine.ERR_OLD_PWD_WRONG));
	}
}
