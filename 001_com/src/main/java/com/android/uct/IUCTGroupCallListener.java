package com.android.uct;

/** Group (PTT) calls. */
public interface IUCTGroupCallListener {
	int UCT_GCallMoCfm(int ret);

	int UCT_GCallMtInd(int ret, int GMtRet4Other, String cGid, String cTalkingGID);

	int UCT_GCallPressCfm(int ret);

	int UCT_GCallPressChagInd(int ret, String cTalkingGID, String cTalkingName);

	int UCT_GCallPressRelCfm(int ret);

	int UCT_GCallRelInd(int ret, String gid);
}
