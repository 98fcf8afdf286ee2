package com.android.uct;

/** Single (private) calls. */
public interface IUCTBaseCallListener {
	int UCT_SCallMoCfm(String cfmTelno, String videoSvcIp);

	int UCT_SCallMtInd(String pcCalling, String pcDn, int isVideoCall, String pMpIp, String pcName);

	int UCT_SCallRelInd(int usCause);
}
