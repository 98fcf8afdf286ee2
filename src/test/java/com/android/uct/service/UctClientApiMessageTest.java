/*
 * Drives the client API's short-message calls through SdkHost while logged in as 1001, and checks
 * which callbacks arrive and in what order. start logs in and registers three listener interfaces
 * before each test, and end closes the client after it. Each test sends a message, then takes the
 * expected callbacks one at a time from host.next, comparing each callback's arguments as a list.
 */
package com.android.uct.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.uct.CallBackListener;
import com.android.uct.EastoneResultListener;
import com.android.uct.IEastoneCfmListener;
import com.android.uct.IUCTShortMsgListener;

/** Short messages, logged in as 1001, who is a member of group 9002. */
@RunWith(RobolectricTestRunner.class)
public class UctClientApiMessageTest {

	private SdkHost host;

	@Before
	public void start() throws Exception {
		host = new SdkHost();
		// login must return 0, or the test stops here before any listener is registered.
		assertEquals(0, host.login("1001", "pass1001"));
		host.listen(IUCTShortMsgListener.class, CallBackListener.IUCTSHORTMSGLISTENER_INDEX);
		host.listen(IEastoneCfmListener.class, CallBackListener.IEASTONECFMLISTENER_INDEX);
		host.listen(EastoneResultListener.class, CallBackListener.EASTONERESULTLISTENER_INDEX);
	}

	@After
	public void end() {
		UctClientApi.UCTEnd();
	}

	@Test
	public void messageToOwnNumberArrivesWithItsReceipt() throws Exception {
		// In these calls the seventh argument equals the content's length in bytes: 5 for "hello",
		// 6 for "Status" and 900 for the long text.
		assertEquals(0, UctClientApi.P2PEastTone("1001", "sms-1", 0, 7, 1, 0, 5, "hello"));
		// The send result arrives first, then the message to 1001 itself, then its receipt, which
		// echoes the fourth argument, 7.
		assertEquals(Arrays.asList(0, "sms-1"), host.next("UCT_MSG_EastoneResult"));
		assertEquals(Arrays.asList("1001", "1001", "sms-1", 0, 7, 1, 0, 5, "hello"), host.next("UCT_P2P_Eastone"));
		assertEquals(Arrays.asList("1001", "1001", "sms-1", 7, 0, 0), host.next("UCT_P2P_EastoneCfm"));

		// Sending to 5999 ends in result 1 for sms-7; the call's own return value is not checked.
		UctClientApi.P2PEastTone("5999", "sms-7", 0, 1, 0, 0, 2, "hi");
		assertEquals(Arrays.asList(1, "sms-7"), host.next("UCT_MSG_EastoneResult"));
	}

	@Test
	public void groupMessageReachesTheMemberWithItsReceipt() throws Exception {
		assertEquals(0, UctClientApi.P2MPEastTone("9002", "sms-2", 0, 3, 1, 0, 6, "Status"));
		assertEquals(Arrays.asList(0, "sms-2"), host.next("UCT_MSG_EastoneResult"));
		assertEquals(Arrays.asList("1001", "1001", "sms-2", "9002", 0, 3, 1, 0, 6, "Status"),
				host.next("UCT_P2MP_Eastone"));
		assertEquals(Arrays.asList("1001", "1001", "sms-2", 3, 0, 0), host.next("UCT_P2MP_EastoneCfm"));

		UctClientApi.P2MPEastTone("4711", "sms-3", 0, 1, 0, 0, 2, "hi");
		assertEquals(Arrays.asList(1, "sms-3"), host.next("UCT_MSG_EastoneResult"));
	}

	@Test
	public void contentIsLimitedTo900Bytes() throws Exception {
		// 900 ASCII characters make 900 bytes. One more 'x' crosses the limit, so each 901-byte
		// call must throw IllegalArgumentException.
		String text = new String(new char[900]).replace('\0', 'x');
		assertEquals(0, UctClientApi.P2PEastTone("1002", "sms-4", 0, 1, 0, 0, 900, text));
		try {
			UctClientApi.P2PEastTone("1002", "sms-5", 0, 1, 0, 0, 901, text + "x");
			fail("901 bytes are refused");
		} catch (IllegalArgumentException expected) {
		}
		try {
			UctClientApi.P2MPEastTone("9002", "sms-6", 0, 1, 0, 0, 901, text + "x");
			fail("901 bytes are refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
