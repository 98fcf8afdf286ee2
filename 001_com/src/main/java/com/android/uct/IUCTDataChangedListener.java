package com.android.uct;

/** Changes of the local data model (UctDataModelMgr), told on the main looper. */
public interface IUCTDataChangedListener {
	/** @param type 1 missed, 2 received, 3 call out, -1 all */
	void onHistoryListChanged(int type);

	/** @param type 1 received, 2 sent, 3 draft, -1 all; tel the peer, or null for all */
	void onMsgListChanged(int type, String tel);

	void onTalkingChanged();

	/** @param reason 1 reload, 2 group list, 3 user state */
	void onOrganizeChanged(int reason);

	void onMsgModelChanged();
}
