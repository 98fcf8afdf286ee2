package com.android.uct;

/** Engine notices that belong to no call: log lines, dispatch commands, local ring, password result. */
public interface IUCTOtherListener {
	int UCT_Printf(String msg);

	int UCT_COOM_Notify(int type, int para0, int para1, int para2, String para3, String para4, String para5);

	int UCT_LocalRingReq(int ucAnnIds);

	int UCT_LocalRingStop();

	int UCT_ModifyPwdCfm(int ret);
}
