package com.android.uct;

import android.location.Location;

/** Every event of the 001 SDK in one callback, as UctApi.do_UCTStart takes it. */
public interface IUCTCallback extends IUCTBaseCallListener, IUCTGroupCallListener, IUCTMonitorListener,
		IUCTOtherListener, IUCTVideoListener, IUCTDeviceStatusListener {
	int UCT_ImDataInd(String _pcSrc, String _pcDst, String _pucContent);

	int UCT_LoginCfm(int errno, String _telno, long svcTime);

	int UCT_QueryGDataInd(String gid, int state);

	int UCT_QueryUDataInd(String _uid, int state);

	int UCT_UctGDataInd();

	int UCT_GetUctGrpDataFormIdx(int Result, String cGid);

	int UCT_PhoneComment(String pcDstId, String pcSrcId, byte[] pcInfoIn, String pcInfoOut, int InfoOutLen);

	int UCT_GroupOnLineStateChanged(int result, String gid, String gname, int state, int allUser, int onlineUser);
}
