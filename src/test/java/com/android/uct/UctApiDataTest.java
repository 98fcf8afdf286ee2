/*
 * Drives the SDK facade UctApi end to end in a Robolectric sandbox. Each test starts the stack,
 * logs in as 1001 and waits for the organisation, then works calls, group calls, messages,
 * organisation queries and the local data model through static UctApi calls. Listener proxies made
 * by an SdkHost record named events, which the tests read in order with next(). SdkHost.await
 * polls for state that arrives asynchronously, such as history entries, message counts or database
 * rows. The data model kept in data by the before method is what the helpers storedRows and
 * history read, and the after method ends the SDK so the next test starts from a stopped stack.
 */
package com.android.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.uct.model.UctDataModelMgr;
import com.android.uct.model.UctDb;
import com.android.uct.model.ZHistoryRecordModel;
import com.android.uct.model.ZShortMsgRecord;
import com.android.uct.service.SdkHost;

/**
 * Single calls, group calls, messages and MMS, organisation, the local data
 * model: the 001 SDK in-process, logged in as 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class UctApiDataTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Listener proxies come from this host, and next(name) hands back the argument list of the
	 * named event they recorded, as the assertions below read it.
	 */
	private final SdkHost host = new SdkHost(false);
	/**
	 * Set only once login has been confirmed, so tests and helpers read the model of the logged-in
	 * session.
	 */
	private UctDataModelMgr data;

	@Before
	public void start() throws Exception {
		// Init comes before start, and the login listener is added before the login request so
		// that UCT_LoginCfm is recorded.
		UctApi.do_UCTInit(app);
		UctApi.addLoginListener(host.listener(IUCTLoginListener.class, 0));
		UCTConfig cfg = new UCTConfig();
		cfg.isDisplaySubGroup = 1;
		// A 0 return only means the request was taken; the login result arrives later as the first
		// argument of UCT_LoginCfm, where 0 is success.
		assertEquals(0, UctApi.do_UCTStart(app, cfg));
		assertEquals(0, UctApi.do_UCTLoginReq("1001", "pass1001", "127.0.0.1", 0));
		assertEquals(0, host.next("UCT_LoginCfm").get(0));
		data = UctApi.getDataMgr();
		// the login brings the organisation into the data model
		SdkHost.await(() -> data.getGroupList().size() == 3);
	}

	@After
	public void end() {
		// Ending after every test lets the next test's init and start begin from a stopped SDK.
		UctApi.do_UCTEnd();
	}

	/** the rows a table of the model's database holds */
	private int storedRows(String table) {
		// A separate read-only connection to uctdb.db counts what has reached the file, not what
		// the model holds in memory.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("uctdb.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// count(*) always yields one row, so the fallback of 0 applies only if the cursor is
		// empty; the cursor closes before the finally block closes the database.
		try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			db.close();
		}
	}

	/**
	 * Maps the history records of one type to their numbers; as the tests use it, 3 is a call out,
	 * 2 an answered call in and 1 an unanswered call in.
	 */
	private List<String> history(int type) {
		List<String> tels = new ArrayList<>();
		for (ZHistoryRecordModel r : data.getHistoryList(type)) {
			tels.add(r.getTelno());
		}
		return tels;
	}

	@Test
	public void singleCallsGoIntoTheHistory() throws Exception {
		IUCTBaseCallListener calls = host.listener(IUCTBaseCallListener.class, 0);
		IUCTOtherListener other = host.listener(IUCTOtherListener.class, 0);
		IUCTDataChangedListener changes = host.listener(IUCTDataChangedListener.class, 0);
		// Listeners are added before the first call so that none of its events are missed, and
		// they are removed again at the end.
		UctApi.addBaseCallListener(calls);
		UctApi.addOtherListener(other);
		UctApi.addDataChangedListener(changes);
		// out to another user, who is not online: the call ends with the cause
		assertEquals(0, UctApi.do_UCTSCallMoReq("1002", 0));
		// Release cause 4 is what the call to the offline 1002 ends with.
		assertEquals(Arrays.asList(4), host.next("UCT_SCallRelInd"));
		SdkHost.await(() -> history(3).contains("1002"));
		// the listener hears of the new call-out entry, after the load's (-1)
		while (!host.next("onHistoryListChanged").equals(Arrays.asList(3))) {
		}
		// After the released call to 1002, the talking list holds one entry.
		SdkHost.await(() -> data.getTalkingList().size() == 1);
		// in from the own number, answered
		assertEquals(0, UctApi.do_UCTSCallMoReq("1001", 0));
		// Calling the own number makes this terminal both caller and callee: the local ring starts
		// with 1 and then stops, the confirmation carries the number and server address, and the
		// incoming indication names the caller Alice.
		assertEquals(Arrays.asList(1), host.next("UCT_LocalRingReq"));
		host.next("UCT_LocalRingStop");
		assertEquals(Arrays.asList("1001", "127.0.0.1"), host.next("UCT_SCallMoCfm"));
		assertEquals(Arrays.asList("1001", "1001", 0, "127.0.0.1", "Alice"), host.next("UCT_SCallMtInd"));
		// Answering before releasing with cause 16 is what files the call under type 2; the
		// release indication echoes the cause.
		assertEquals(0, UctApi.do_UCTSCallMtRsp());
		assertEquals(0, UctApi.do_UCTSCallRelReq(16));
		assertEquals(Arrays.asList(16), host.next("UCT_SCallRelInd"));
		SdkHost.await(() -> history(2).contains("1001"));
		// in, not answered
		assertEquals(0, UctApi.do_UCTSCallMoReq("1001", 0));
		host.next("UCT_SCallMtInd");
		// Released with cause 0 before any answer, the incoming call goes into the type 1 history.
		assertEquals(0, UctApi.do_UCTSCallRelReq(0));
		SdkHost.await(() -> history(1).contains("1001"));
		// Registrations are made through static UctApi calls, so they are removed here rather than
		// left for later tests.
		UctApi.removeBaseCallListener(calls);
		UctApi.removeOtherListener(other);
		UctApi.removeDataChangedListener(changes);
	}

	@Test
	public void groupCallPassesTheFloor() throws Exception {
		IUCTGroupCallListener group = host.listener(IUCTGroupCallListener.class, 0);
		UctApi.addGroupCallListener(group);
		assertEquals(0, UctApi.do_UCTGCallMoReq("9001"));
		assertEquals(Arrays.asList(0), host.next("UCT_GCallMoCfm"));
		// The press-change event reports 1001, Alice, as the holder of the floor.
		assertEquals(Arrays.asList(0, "1001", "Alice"), host.next("UCT_GCallPressChagInd"));
		assertEquals("9001", UctApi.do_UCTGcallQueryTalking());
		// Once the floor is released, the speaker fields are empty and the talking query answers
		// an empty string, although the call itself is released only further down.
		assertEquals(0, UctApi.do_UCTGCallPressRelReq());
		assertEquals(Arrays.asList(0), host.next("UCT_GCallPressRelCfm"));
		assertEquals(Arrays.asList(0, "", ""), host.next("UCT_GCallPressChagInd"));
		assertEquals("", UctApi.do_UCTGcallQueryTalking());
		assertEquals(0, UctApi.do_UCTGCallPressReq());
		assertEquals(Arrays.asList(0), host.next("UCT_GCallPressCfm"));
		// The group is locked while its call is up, and the call is then released with cause 0.
		assertEquals(0, UctApi.do_UCT_Lock_Grp("9001"));
		assertEquals(0, UctApi.do_UCTGCallRelReq(0, "9001"));
		assertEquals(Arrays.asList(0, "9001"), host.next("UCT_GCallRelInd"));
		UctApi.removeGroupCallListener(group);
	}

	@Test
	public void groupCallComesInAndIsKept() throws Exception {
		IUCTGroupCallListener group = host.listener(IUCTGroupCallListener.class, 0);
		UctApi.addGroupCallListener(group);
		// the directory has 1003 talk to 9003, of which 1004 is a member
		assertEquals(0, UctApi.do_UCTLoginReq("1004", "pass1004", "127.0.0.1", 0));
		assertEquals(Arrays.asList(0, 0, "9003", "1003"), host.next("UCT_GCallMtInd"));
		assertEquals(Arrays.asList(0, "1003", "Carol"), host.next("UCT_GCallPressChagInd"));
		assertEquals(0, UctApi.do_UCTGCallRelReq(0, "9003"));
		assertEquals(Arrays.asList(0, "9003"), host.next("UCT_GCallRelInd"));
		// The released incoming group call is kept in the type 1 history under the group's number,
		// 9003.
		SdkHost.await(() -> history(1).contains("9003"));
		UctApi.removeGroupCallListener(group);
	}

	@Test
	public void messagesAndMmsAreKept() throws Exception {
		IUCTShortMsgListener messages = host.listener(IUCTShortMsgListener.class, 0);
		UctApi.addShortMsgListener(messages);
		// Sending to the own number both sends and receives the message, so one entry lands in
		// each of types 1 and 2; 5 in the event is the length of "hello".
		assertEquals(0, UctApi.do_UCTImDataReq(1, "1001", "hello"));
		assertEquals(Arrays.asList("1001", "1001", "", 0, 0, 0, 0, 5, "hello"), host.next("UCT_P2P_Eastone"));
		SdkHost.await(() -> data.getShortMsgCount(1) == 1 && data.getShortMsgCount(2) == 1);
		// Only the received copy counts as unread, and clearing its flag brings the count to 0.
		assertEquals(1, data.getUnreadShortMsgCount());
		data.clearUnReadedFlag(data.getShortMsgList(1).get(0));
		SdkHost.await(() -> data.getUnreadShortMsgCount() == 0);

		// Index 9 of the group-message event carries the text.
		assertEquals(0, UctApi.do_UCTImDataReqNoSave(2, "9002", "team"));
		assertEquals("team", host.next("UCT_P2MP_Eastone").get(9));

		File photo = new File(app.getCacheDir(), "photo.jpg");
		// A three-byte file is enough to be sent as the MMS attachment.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		assertEquals(0, UctApi.do_UCTImSendFileMMS("1001", false, "Scene", "look here", photo, "p1.jpg"));
		// The wait takes entry 0 of the type 1 list as the MMS, once its MMS info has been filled
		// in.
		SdkHost.await(() -> data.getShortMsgCount(1) == 3 && data.getShortMsgList(1).get(0).getMMSInfo() != null);
		ZShortMsgRecord mms = data.getShortMsgList(1).get(0);
		// The stored path is the remote name p1.jpg under message/.
		assertEquals(Arrays.asList("message/p1.jpg", "Scene", "look here"),
				Arrays.asList(mms.getMMSInfo().ftpPath, mms.getMMSInfo().title, mms.getMMSInfo().info));
		// the templates of assets/msgmodel
		data.refreshMsgModelData();
		SdkHost.await(() -> data.getMsgModelList().size() == 4);
		UctApi.removeShortMsgListener(messages);
	}

	@Test
	public void aReceivedMessageIsDeletedFromItsSender() throws Exception {
		// The message is listed under user 1002, and deleting it empties that list immediately,
		// with no await.
		data.insertShortMsg("1001", "1002", "hi", 1, false);
		SdkHost.await(() -> data.getUser("1002").shortMsgSize() == 1);
		data.delShortMsg(data.getUser("1002").getShortMsgList().get(0));
		assertEquals(0, data.getUser("1002").shortMsgSize());
	}

	@Test
	public void aStoredCommandIsAcknowledgedWithItsIds() throws Exception {
		ZShortMsgRecord.CMDInfo command = new ZShortMsgRecord.CMDInfo();
		command.CmdContent = "go";
		// The command rides with message id 7 and flag id 3, the two ids the acknowledgement below
		// must carry.
		data.insertShortMsg("1001", "1002", "go", 1, false, command, 7, 3);
		SdkHost.await(() -> storedRows("uctmsg") == 1);
		// a new start reads it back from the database
		UctApi.do_UCTEnd();
		UctApi.do_UCTInit(app);
		assertEquals(0, UctApi.do_UCTStart(app, new UCTConfig()));
		UctDataModelMgr reloaded = UctApi.getDataMgr();
		SdkHost.await(() -> reloaded.getShortMsgCount(1) == 1);
		// setReaded is called by reflection, and marking the message read is what sends the
		// acknowledgement, checked through the log under the tag UctApi.
		ReflectionHelpers.callInstanceMethod(reloaded.getShortMsgList(1).get(0), "setReaded");
		boolean acked = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UctApi")) {
			acked |= item.msg.startsWith("do_ImDataColorAck pcDst:1002 msgid:7 flagId:3 subType:240");
		}
		assertTrue(acked);
	}

	@Test
	public void organisationIsQueriedSubscribedAndSaved() throws Exception {
		IUCTCallback callback = host.listener(IUCTCallback.class, 0);
		UctApi.addListener(callback);
		List<GRP_INFO> groups = new ArrayList<>();
		// An empty parent id lists the groups; the first is 9001, Patrol.
		assertEquals(0, UctApi.do_UCTQueryGList("", groups));
		assertEquals(Arrays.asList("9001", "Patrol"), Arrays.asList(groups.get(0).grp_id, groups.get(0).grp_name));
		List<USER_INFO> users = new ArrayList<>();
		assertEquals(0, UctApi.do_UCTQueryUList("9001", users));
		assertEquals(3, users.size());
		// Member 1001 has state 0x10, which offlineStates shows is not offline.
		assertEquals(Arrays.asList("1001", 0x10), Arrays.asList(users.get(0).Uid, users.get(0).iState));

		// Each form-index query is answered by its own event, in the order the requests were made.
		assertEquals(0, UctApi.do_QueryGListFormIdx("9001"));
		assertEquals(0, UctApi.do_QueryGListFormIdx("9002"));
		assertEquals(Arrays.asList(0, "9001"), host.next("UCT_GetUctGrpDataFormIdx"));
		assertEquals(Arrays.asList(0, "9002"), host.next("UCT_GetUctGrpDataFormIdx"));
		List<USER_INFO> subscribed = new ArrayList<>();
		assertEquals(0, UctApi.do_QuerySubscibeUList("9002", subscribed));
		assertEquals(2, subscribed.size());
		assertEquals(0, UctApi.do_CancelQueryGListFormIdx());

		UctApi.queryGroupOnlineState("9002");
		// The online-state event for 9002 carries its name Dispatch and state 0x10, and the model
		// then marks the group online.
		assertEquals(Arrays.asList(0, "9002", "Dispatch", 0x10, 2, 1), host.next("UCT_GroupOnLineStateChanged"));
		SdkHost.await(() -> data.getGroup("9002").isOnline());

		// a second after loading, the organisation is in the database
		SdkHost.await(() -> storedRows("uctgroup") == 3);
		UctApi.removeListener(callback);
	}

	@Test
	public void restartRegistersTheCallbackOnceAndSubscribesInOrder() throws Exception {
		// A host of its own, so that heard records only this callback's events.
		SdkHost heard = new SdkHost(false);
		IUCTCallback callback = heard.listener(IUCTCallback.class, 0);
		// started with subgroups; the subscriptions queue after the restarts too
		for (int start = 0; start < 2; start++) {
			UctApi.do_UCTEnd();
			// This start variant passes the callback; starting twice with the same callback must
			// not register it twice.
			assertEquals(0, UctApi.do_UCTStart(app, callback, new UCTConfig()));
		}
		assertEquals(0, UctApi.do_UCTLoginReq("1001", "pass1001", "127.0.0.1", 0));
		assertEquals(0, heard.next("UCT_LoginCfm").get(0));
		assertEquals(0, UctApi.do_QueryGListFormIdx("9001"));
		assertEquals(0, UctApi.do_QueryGListFormIdx("9002"));
		assertEquals(Arrays.asList(0, "9001"), heard.next("UCT_GetUctGrpDataFormIdx"));
		assertEquals(Arrays.asList(0, "9002"), heard.next("UCT_GetUctGrpDataFormIdx"));
		// After next() has read one UCT_LoginCfm, the events may hold no second one, which is what
		// a double registration would add.
		for (List<Object> event : heard.events) {
			assertFalse(event.get(0).equals("UCT_LoginCfm"));
		}
		UctApi.removeListener(callback);
	}

	@Test
	public void offlineStates() {
		// 0x11, the state reported for a user who logged out, counts as offline, and so do the
		// unreachable and not-exist constants; 0x10 and 0x03 do not.
		assertTrue(UctDb.isUserOffline(0x11));
		assertTrue(UctDb.isUserOffline(UctDb.Status_VLR_USER_STATUS_UNREACH));
		assertTrue(UctDb.isUserOffline(UctDb.Status_VLR_USER_STATUS_NOT_EXIST));
		assertFalse(UctDb.isUserOffline(0x10));
		assertFalse(UctDb.isUserOffline(0x03));
	}
}
