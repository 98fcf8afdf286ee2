/*
 * Drives single calls, group floor control, video calls, call recording and dispatch notices
 * through UctClientApi against a server at 127.0.0.1. Each test gets a freshly started SDK logged
 * in as 1001, registers recording listeners with host.listen, and issues requests. It then takes
 * the matching callbacks off host's queue with next, which idles the main looper until they
 * arrive. Calling the terminal's own number lets one test see both the outgoing and the incoming
 * leg of a call. The two video tests share videoCallToOwnNumber for their setup.
 */
package com.android.uct.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import android.telephony.TelephonyManager;
import android.view.SurfaceView;

import com.android.uct.CallBackListener;
import com.android.uct.IUCMissingCallListener;
import com.android.uct.IUCTAudioCallSuspend;
import com.android.uct.IUCTDispatchListener;
import com.android.uct.IUCTGCallListener;
import com.android.uct.IUCTGVideoListener;
import com.android.uct.IUCTSCallListener;
import com.android.uct.IUCTSCallMtIndListener;
import com.android.uct.IUctRateCallBackListener;
import com.android.uct.IUctSVideoCallBack;
import com.android.uct.IUctSVideoMtIndListener;
import com.android.uct.exception.UctLibInitializationException;

/** Single calls, group PTT calls, video calls and dispatch notices, logged in as 1001. */
@RunWith(RobolectricTestRunner.class)
public class UctClientApiCallTest {

	/**
	 * Built anew in start for every test; its events queue holds every callback the registered
	 * listeners get, and next removes them one at a time.
	 */
	private SdkHost host;

	/**
	 * Login is part of setup, so a non-zero login result fails each test here before its body
	 * runs.
	 */
	@Before
	public void start() throws Exception {
		host = new SdkHost();
		assertEquals(0, host.login("1001", "pass1001"));
	}

	@After
	public void end() {
		// Runs after every test, failing or not, so each test's SdkHost starts the SDK again after
		// an end.
		UctClientApi.UCTEnd();
	}

	@Test
	public void singleCallToOwnNumberComesBackAndEnds() throws Exception {
		// All three listeners go in before the request: the confirmation, the incoming indication
		// and the suspend and active notices each go to their own index, and a callback with no
		// proxy registered at its index never reaches the queue, so next would time out.
		host.listen(IUCTSCallListener.class, CallBackListener.IUCTSCALLLISTENER_INDEX);
		host.listen(IUCTSCallMtIndListener.class, CallBackListener.IUCTSCALLMTINDLISTENER_INDEX);
		host.listen(IUCTAudioCallSuspend.class, CallBackListener.IUCTAUDIOCALLSUSPEND_INDEX);
		assertEquals(0, UctClientApi.uctSCallMoReq("1001", 0));
		List<Object> out = host.next("UCT_SCallMoCfm");
		// From the confirmation, index 0 is the called number, 1 the server address and 4 a zero
		// field; index 2 is matched against the incoming leg below, and index 3 is the outgoing
		// leg's call id.
		assertEquals(Arrays.asList("1001", "127.0.0.1", 0), Arrays.asList(out.get(0), out.get(1), out.get(4)));
		int callOut = (Integer) out.get(3);
		List<Object> in = host.next("UCT_SCallMtInd");
		// The incoming leg must carry at index 5 the same value as the confirmation's index 2,
		// which ties the two legs to one call; the display name comes from the directory.
		assertEquals(Arrays.asList("1001", "1001", 0, "127.0.0.1", "Alice", out.get(2)), in.subList(0, 6));
		// The incoming leg has its own id at index 6, and only that id answers it; it is kept
		// because release is reported per leg.
		int callIn = (Integer) in.get(6);
		assertEquals(0, UctClientApi.uctSCallMtResponse(callIn));

		// Suspend and activate both act on the outgoing id, and each notice echoes that id as its
		// first argument.
		assertEquals(0, UctClientApi.UctSuspendCall(callOut));
		assertEquals(callOut, host.next("UCT_CallSuspend").get(0));
		assertEquals(0, UctClientApi.UctActiveCall(callOut));
		assertEquals(Arrays.asList(callOut), host.next("UCT_CallActive"));

		// Releasing the outgoing leg with cause 16 gives two release notices, first for callOut
		// and then for callIn, each with the same cause; next takes the earliest matching event,
		// so the asserted order is the order of arrival.
		assertEquals(0, UctClientApi.uctSCallRelReq(16, callOut));
		assertEquals(Arrays.asList(16, callOut), host.next("UCT_SCallRelInd"));
		assertEquals(Arrays.asList(16, callIn), host.next("UCT_SCallRelInd"));
	}

	@Test
	public void groupCallPassesTheFloor() throws Exception {
		host.listen(IUCTGCallListener.class, CallBackListener.IUCTGCALLLISTENER_INDEX);
		// The request for 9999 is accepted with 0, but its confirmation's first argument is a
		// non-zero result, and the test goes on to 9001 without any release.
		assertEquals(0, UctClientApi.uctGCallMoReq("9999"));
		assertNotEquals(0, host.next("UCT_GCallMoCfm").get(0));

		assertEquals(0, UctClientApi.uctGCallMoReq("9001"));
		List<Object> cfm = host.next("UCT_GCallMoCfm");
		// On success index 0 is 0 and index 2 is the call id that every later floor request and
		// the release use.
		assertEquals(0, cfm.get(0));
		int call = (Integer) cfm.get(2);
		// Setting up the call gives the caller the floor at once, so the first floor-change notice
		// names 1001 without any press request.
		assertEquals(Arrays.asList(0, "1001", "Alice", call), host.next("UCT_GCallPressChagInd"));
		// Releasing the floor gives a confirmation and then a change notice with an empty number
		// and name, so nobody holds the floor.
		assertEquals(0, UctClientApi.UCTGCallPressRelReq(call));
		assertEquals(Arrays.asList(0, call), host.next("UCT_GCallPressRelCfm"));
		assertEquals(Arrays.asList(0, "", "", call), host.next("UCT_GCallPressChagInd"));
		// Pressing again gives the floor back to 1001, which ends the round trip in the state it
		// started from.
		assertEquals(0, UctClientApi.UCTGCallPressReq(call));
		assertEquals(Arrays.asList(0, call), host.next("UCT_GCallPressCfm"));
		assertEquals(Arrays.asList(0, "1001", "Alice", call), host.next("UCT_GCallPressChagInd"));
		// The release notice echoes the cause and the group number ahead of the call id.
		assertEquals(0, UctClientApi.UCTGCallRelReq(3, "9001", call));
		assertEquals(Arrays.asList(3, "9001", call), host.next("UCT_GCallRelInd"));
	}

	@Test
	public void groupCallComesInFromTheDirectory() throws Exception {
		host.listen(IUCTGCallListener.class, CallBackListener.IUCTGCALLLISTENER_INDEX);
		// the directory has 1003 talk to 9003, of which 1004 is a member
		assertEquals(0, host.login("1004", "pass1004"));
		// Indexes 2 to 4 are the group, the talker's number and the talker's name, and index 6 is
		// the call id.
		List<Object> in = host.next("UCT_GCallMtInd");
		assertEquals(Arrays.asList("9003", "1003", "Carol"), in.subList(2, 5));
		int call = (Integer) in.get(6);
		assertEquals(Arrays.asList(0, "1003", "Carol", call), host.next("UCT_GCallPressChagInd"));
		// the talker is done: the terminal takes the floor and gives it back
		assertEquals(Arrays.asList(0, "", "", call), host.next("UCT_GCallPressChagInd"));
		// Once the floor is free, pressing gives it to the logged-in 1004.
		assertEquals(0, UctClientApi.UCTGCallPressReq(call));
		assertEquals(Arrays.asList(0, call), host.next("UCT_GCallPressCfm"));
		assertEquals(Arrays.asList(0, "1004", "Dave", call), host.next("UCT_GCallPressChagInd"));
		assertEquals(0, UctClientApi.UCTGCallPressRelReq(call));
		assertEquals(Arrays.asList(0, call), host.next("UCT_GCallPressRelCfm"));
		// The release notice echoes whatever cause is passed, 0 here.
		assertEquals(0, UctClientApi.UCTGCallRelReq(0, "9003", call));
		assertEquals(Arrays.asList(0, "9003", call), host.next("UCT_GCallRelInd"));
	}

	@Test
	public void singleCallsToAbsentUsersEndWithTheCause() throws Exception {
		host.listen(IUCTSCallListener.class, CallBackListener.IUCTSCALLLISTENER_INDEX);
		// No confirmation is awaited: each request ends in a release notice whose first argument
		// is the cause, 3 for 5999 and 4 for 1002.
		assertEquals(0, UctClientApi.uctSCallMoReq("5999", 0));
		assertEquals(3, host.next("UCT_SCallRelInd").get(0));
		assertEquals(0, UctClientApi.uctSCallMoReq("1002", 0));
		assertEquals(4, host.next("UCT_SCallRelInd").get(0));
	}

	/** Sets up the device's codecs and microphone, and calls the own number by video; returns the confirmation. */
	private List<Object> videoCallToOwnNumber() throws Exception {
		// The statistics and group-video notices that the callers wait for go to their own
		// indexes, so all four listeners are needed.
		host.listen(IUctSVideoCallBack.class, CallBackListener.IUCTSVIDEOCALLBACK_INDEX);
		host.listen(IUctSVideoMtIndListener.class, CallBackListener.IUCTSVIDEOMTINDLISTENER_INDEX);
		host.listen(IUCTGVideoListener.class, CallBackListener.IUCTGVIDEOLISTENER_INDEX);
		host.listen(IUctRateCallBackListener.class, CallBackListener.IUCTRATECALLBACKLISTENER_INDEX);
		// The frames are 352 by 288, the size the statistics report later, and the codecs copy
		// input to output.
		SdkHost.passThroughCodecs(352, 288);
		// and its microphone, which hears 7s
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Fills the requested range with 7 and reports a full read, so every audio read
				// succeeds with known bytes; the recording test looks for this byte.
				Arrays.fill(data, offset, offset + size, (byte) 7);
				return size;
			}
		});
		// The same view serves as both window handles.
		assertEquals(0, UctClientApi.setUctAndroidVm(RuntimeEnvironment.getApplication()));
		SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
		assertEquals(0, UctClientApi.UctVideoSetWindowHandle(view, view));
		// The video request below is made only after intSdkCfm arrives with 0.
		assertEquals(0, host.next("intSdkCfm").get(0));

		// The final 1 comes back at index 3 of the incoming indication.
		assertEquals(0, UctClientApi.UctSVideoMoReq("1001", 0, 1));
		List<Object> cfm = host.next("UCT_SVideoMoCfm");
		assertEquals("1001", cfm.get(0));
		List<Object> in = host.next("UCT_SVideoMtInd");
		assertEquals(Arrays.asList("1001", "1001", "Alice", 1), in.subList(0, 4));
		// The incoming leg is answered with its id from index 4; the confirmation returned keeps
		// the outgoing leg's id at index 1, which callers release.
		assertEquals(0, UctClientApi.UctSVideoMtRsp((Integer) in.get(4)));
		return cfm;
	}

	@Test
	public void videoCallsReportAndEnd() throws Exception {
		List<Object> cfm = videoCallToOwnNumber();
		// the engine's encoder output of one leg reaches the other leg's decoder
		List<Object> stat;
		// Early statistics can have 0 at index 4; the loop drops them until a non-zero one
		// arrives, and each pass of next may wait up to 10 seconds.
		do {
			stat = host.next("UCT_VideoStatInfo");
		} while ((Integer) stat.get(4) == 0);
		// Indexes 2 and 3 are the frame width and height given to passThroughCodecs.
		assertEquals(Arrays.asList(352, 288), stat.subList(2, 4));
		assertTrue((Integer) stat.get(0) > 0 && (Integer) stat.get(1) > 0 && (Integer) stat.get(5) > 0);
		// Releases by the outgoing id from the confirmation; the notice returns cause 2 and that
		// id.
		assertEquals(0, UctClientApi.UctSVideoRelReq(2, (Integer) cfm.get(1)));
		assertEquals(Arrays.asList(2, cfm.get(1)), host.next("UCT_SVideoRelInd"));

		// The group video to 9002 needs no answer, and index 1 of its confirmation is the call id
		// to release.
		assertEquals(0, UctClientApi.UctGVideoMoReq("9002", 1));
		List<Object> group = host.next("UCT_GVideoMoCfm");
		assertEquals("9002", group.get(0));
		// The cause goes in as a short, and the notice must report it as the Integer 4 for the
		// list comparison to hold.
		assertEquals(0, UctClientApi.UctGVideoRelReq((short) 4, (Integer) group.get(1)));
		assertEquals(Arrays.asList(4, group.get(1)), host.next("UCT_GVideoRelInd"));
	}

	/** The kinds of chunk in a recording, each with the first byte of its last chunk. */
	private static Map<Character, Byte> chunks(File file) {
		Map<Character, Byte> kinds = new HashMap<>();
		try {
			ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			// Five bytes is the smallest header, and a chunk whose length runs past the data ends
			// the scan without error, because await reads the file while recording still writes
			// it.
			while (in.remaining() >= 5) {
				char kind = (char) in.get();
				int length = in.getInt();
				if (length > in.remaining()) {
					break;
				}
				// The absolute get leaves the position at the payload start, so the skip below
				// moves exactly length bytes; for kind 'A', length 3 and payload 7 7 7, 'A' maps
				// to 7 and the scan moves past all eight bytes.
				kinds.put(kind, in.get(in.position()));
				in.position(in.position() + length);
			}
		} catch (IOException e) {
			// A read failure fails the test instead of giving an empty map, which would keep await
			// polling until it timed out.
			throw new AssertionError(e);
		}
		return kinds;
	}

	@Test
	public void recordingTakesWhatAVideoCallPasses() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "call.rec");
		// Starting a recording with no call up returns -1.
		assertEquals(-1, UctClientApi.UctAudioVideoRecordStart(1, 1, file.getPath()));
		int call = (Integer) videoCallToOwnNumber().get(1);
		// A null path returns -1 even with a call up.
		assertEquals(-1, UctClientApi.UctAudioVideoRecordStart(1, 1, null));
		assertEquals(0, UctClientApi.UctAudioVideoRecordStart(1, 1, file.getPath()));
		// the microphone's PCM and the encoder's frames
		SdkHost.await(() -> chunks(file).keySet().containsAll(Arrays.asList('A', 'V')));
		// After the stop, the last audio chunk must begin with the microphone's byte 7, and a
		// second stop, with nothing recording, returns -1.
		assertEquals(0, UctClientApi.UctAudioVideoRecordStop());
		assertEquals(Byte.valueOf((byte) 7), chunks(file).get('A'));
		assertEquals(-1, UctClientApi.UctAudioVideoRecordStop());
		assertEquals(0, UctClientApi.UctSVideoRelReq(2, call));
	}

	@Test
	public void dispatchNoticesReachTheirListeners() throws Exception {
		host.listen(IUCTDispatchListener.class, CallBackListener.IUCTDISPATCHLISTENER_INDEX);
		host.listen(IUCMissingCallListener.class, CallBackListener.IUCMISSINGCALLLISTENER_INDEX);
		host.listen(IUCTSCallListener.class, CallBackListener.IUCTSCALLLISTENER_INDEX);
		host.listen(IUCTSCallMtIndListener.class, CallBackListener.IUCTSCALLMTINDLISTENER_INDEX);
		// The request with code 1000 comes back as a notify with 2001 and every other argument
		// unchanged.
		assertEquals(0, UctClientApi.uctCommonReq(1000, 1, 2, 3, "9001", "a", "b"));
		assertEquals(Arrays.asList(2001, 1, 2, 3, "9001", "a", "b"), host.next("UCT_COOM_Notify"));

		assertEquals(0, UctClientApi.setPhoneComment("1001", "1002", "scene", "ok".getBytes(), 2));
		List<Object> comment = host.next("UCT_PhoneComment");
		assertEquals(Arrays.asList("1001", "1002"), comment.subList(0, 2));
		// The scene goes in as bytes and comes back as a byte array at index 2, compared by
		// content, while the comment bytes come back as the String at index 3.
		assertArrayEquals("scene".getBytes(), (byte[]) comment.get(2));
		assertEquals(Arrays.asList("ok", 2), comment.subList(3, 5));

		assertEquals(0, UctClientApi.uctSCallMoReq("1001", 0));
		int call = (Integer) host.next("UCT_SCallMoCfm").get(3);
		host.next("UCT_SCallMtInd");
		// the caller gives up before the call is answered
		assertEquals(0, UctClientApi.uctSCallRelReq(0, call));
		List<Object> missed = host.next("UCT_MissingCallPromptInd");
		assertEquals(Arrays.asList("1001", "1001"), missed.subList(0, 2));
	}

	@Test
	public void callsAreRefusedDuringAPhoneCall() throws Exception {
		host.listen(IUCTSCallListener.class, CallBackListener.IUCTSCALLLISTENER_INDEX);
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// With the phone off-hook, single, group and video requests each return 1001 at once
		// instead of 0.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(1001, UctClientApi.uctSCallMoReq("1002", 0));
		assertEquals(1001, UctClientApi.uctGCallMoReq("9001"));
		assertEquals(1001, UctClientApi.UctSVideoMoReq("1002", 0, 1));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0, UctClientApi.uctSCallMoReq("1001", 0));
		assertEquals("1001", host.next("UCT_SCallMoCfm").get(0));
		// Only the single-call listener is registered here, and next has taken its confirmation;
		// the queue must then be empty, so the login left no unread event.
		assertTrue(host.events.isEmpty());
	}

	@Test
	public void callsAreRefusedBeforeInitSdk() throws Exception {
		// Ends the SDK and then sets the two fields by reflection to rebuild the state before
		// initSdk; end calls UCTEnd once more afterwards.
		UctClientApi.UCTEnd();
		// the state of a process where initSdk has not run yet
		set("isUctExit", false);
		set("isDebugMode", false);
		// With debug mode off, the refusal is INIT_ERROR_CODE returned from the call.
		assertEquals(UctClientApi.INIT_ERROR_CODE, UctClientApi.uctSCallMoReq("1002", 0));
		set("isDebugMode", true);
		// With debug mode on, the same refusal is thrown as UctLibInitializationException instead.
		try {
			UctClientApi.uctGCallMoReq("9001");
			fail("debug mode throws");
		} catch (UctLibInitializationException expected) {
		}
		set("isDebugMode", false);
	}

	/**
	 * Writes a static boolean of UctClientApi: the null target is there because the fields are
	 * static, and setAccessible lets the write reach a non-public field.
	 */
	private static void set(String field, boolean value) throws Exception {
		Field f = UctClientApi.class.getDeclaredField(field);
		f.setAccessible(true);
		f.setBoolean(null, value);
	}
}
