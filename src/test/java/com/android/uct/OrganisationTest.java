package com.android.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.uct.bean.GroupData;
import com.android.uct.bean.GroupOrganizationBean;
import com.android.uct.bean.User;
import com.android.uct.service.QueryUsrResult;
import com.android.uct.service.SdkHost;
import com.android.uct.service.USER_INFO;
import com.android.uct.service.UctClientApi;

/** Organisation, as an app outside the SDK's packages sees it, logged in as 1001. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {

	private SdkHost host;

	@Before
	public void start() throws Exception {
		host = new SdkHost();
		host.listen(IUCTGroupInfoListener.class, CallBackListener.IUCTGROUPINFOLISTENER_INDEX);
		host.listen(IUCTUserChangeListener.class, CallBackListener.IUCTUSERCHANGELISTENER_INDEX);
		host.listen(IUCTGroupSubscibeListener.class, CallBackListener.IUCTGROUPSUBSCIBELISTENER_INDEX);
		assertEquals(0, host.login("1001", "pass1001"));
	}

	@After
	public void end() {
		UctClientApi.UCTEnd();
	}

	static List<String> tels(List<User> users) {
		List<String> tels = new ArrayList<>();
		users.forEach(user -> tels.add(user.getUserTel()));
		return tels;
	}

	static List<String> ids(List<USER_INFO> users) {
		List<String> ids = new ArrayList<>();
		users.forEach(user -> ids.add(user.Uid));
		return ids;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void loginBringsTheGroupTreeAndQueriesAnswer() throws Exception {
		assertEquals(Arrays.asList("1001", 0x10), host.next("UCT_QueryUDataInd"));
		List<GroupOrganizationBean> tree = (List<GroupOrganizationBean>) host.next("UCT_UctGDataInd").get(0);
		assertEquals(3, tree.size());
		GroupOrganizationBean patrol = tree.get(0);
		assertEquals("Patrol", patrol.getGroupData().groupName);
		assertEquals(Arrays.asList("1001", "1002", "9003"), tels(patrol.getMemberList()));
		assertEquals(1, patrol.getOnLineCount());

		List<GroupData> dispatch = UctClientApi.UCTQueryGList("9002");
		assertEquals("Dispatch", dispatch.get(0).groupName);
		QueryUsrResult members = new QueryUsrResult("1001");
		assertEquals(0, UctClientApi.UCTQueryUList("9002", members));
		assertEquals(Arrays.asList("1001", "1003"), ids(members.getUsrList()));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void subscriptionReportsMembersAndWalksSubgroups() throws Exception {
		assertEquals(0, UctClientApi.QueryGListFormIdx("9001"));
		List<Object> one = host.next("UCT_GetUctGrpDataFormIdx");
		assertEquals(Arrays.asList(0, 1, "9001", 1), one.subList(0, 4));
		assertEquals(Arrays.asList("1001", "1002"), tels((List<User>) one.get(4)));
		assertEquals("9003", ((List<GroupData>) one.get(5)).get(0).groupId);

		assertEquals(0, UctClientApi.QueryAllGListFormIdx(UctClientApi.UCTQueryGList("9001").get(0)));
		List<Object> all = host.next("UCT_GetUctAllGrpDataFormIdx");
		List<String> groups = new ArrayList<>();
		((List<GroupOrganizationBean>) all.get(3)).forEach(bean -> groups.add(bean.getGroupData().groupId));
		groups.sort(null);
		assertEquals(Arrays.asList("9001", "9003"), groups);
		assertEquals(Arrays.asList("1001"), all.get(4));
		assertEquals(0, UctClientApi.CancelQueryGListFormIdx());
	}

	@Test
	public void groupsAreCreatedQuitAndDeleted() throws Exception {
		host.listen(CreateGroupCfmListener.class, CallBackListener.CREATEGROUPCFMLISTENER_INDEX);
		host.listen(DeleteGroupCfmListener.class, CallBackListener.DELETEGROUPCFMLISTENER_INDEX);
		host.listen(IUCTQuitGroupCfmListener.class, CallBackListener.IUCTQUITGROUPCFMLISTENER_INDEX);
		host.next("UCT_UctGDataInd");
		byte[] members = "1002\u00001003\u0000".getBytes();
		assertEquals(0, UctClientApi.UctCreateGroupRequest("1001", "Team", 0, 0, 2, members, members.length));
		assertEquals(Arrays.asList(0, "9004", "1001"), host.next("UCT_CreateGroupCfm"));
		host.next("UCT_UctGDataInd");
		QueryUsrResult team = new QueryUsrResult("1001");
		UctClientApi.UCTQueryUList("9004", team);
		assertEquals(Arrays.asList("1001", "1002", "1003"), ids(team.getUsrList()));

		assertEquals(0, UctClientApi.UctQuitGroupRequest("1001", "9002"));
		assertEquals(Arrays.asList(0, "9002", "1001"), host.next("UCT_QuitGroupCfm"));
		QueryUsrResult dispatch = new QueryUsrResult("1001");
		UctClientApi.UCTQueryUList("9002", dispatch);
		assertEquals(Arrays.asList("1003"), ids(dispatch.getUsrList()));

		assertEquals(0, UctClientApi.UctDeleteGroupRequest("1001", "9001"));
		assertEquals(Arrays.asList(2, "9001", "1001"), host.next("UCT_DeleteGroupCfm"));
		assertEquals(0, UctClientApi.UctDeleteGroupRequest("1001", "9004"));
		assertEquals(Arrays.asList(0, "9004", "1001"), host.next("UCT_DeleteGroupCfm"));
		assertTrue(UctClientApi.UCTQueryGList("9004").isEmpty());
	}

	@Test
	public void onlineAndBusyStates() {
		assertTrue(User.isUserOnLine(0x10));
		assertTrue(User.isUserOnLine(0x03));
		assertFalse(User.isUserOnLine(0x11));
		assertFalse(User.isUserOnLine(-1));
		assertTrue(User.isUserBusy(0x03));
		assertFalse(User.isUserBusy(0x10));
	}

	@Test
	public void membersListLoginUserFirstThenOnlineThenOffline() {
		QueryUsrResult result = new QueryUsrResult("1005");
		byte[] none = { 0 };
		for (String[] user : new String[][] { { "1010", "17" }, { "1003", "16" }, { "1005", "16" }, { "9", "17" },
				{ "1004", "3" } }) {
			result.appendUsr((user[0] + "\0").getBytes(), none, none, 5, Integer.parseInt(user[1]));
		}
		assertEquals(Arrays.asList("1005", "1003", "1004", "9", "1010"), ids(result.getUsrList()));
	}
}
