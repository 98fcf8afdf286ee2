package com.android.uct.client;

/** The events the 001 service sends to its client (UctClientStub). */
interface IUctClient {
    int UCT_LoginCfm(int Result, String pcUCTSNo, long clientSvrTimeDiff);
    int UCT_GCallMoCfm(int ucCause);
    int UCT_GCallMtInd(int ucGCallType, int ucAlertType, String pcGrp, String pcGrpName);
    int UCT_GCallPressCfm(int ucCause);
    int UCT_GCallPressChagInd(int ucType, String cTalking, String cTalkingName);
    int UCT_GCallPressRelCfm(int ucCause);
    int UCT_GCallRelInd(int ucCause, String cGID);
    int UCT_LocalRingReq(int ucAnnIds);
    int UCT_LocalRingStop();
    int UCT_Printf(String Buf);
    int UCT_QueryGDataInd(String cId, int ucFlag);
    int UCT_QueryUDataInd(String cId, int ucFlag);
    int UCT_SCallMoCfm(String cfmTelno, String videoSvcIp);
    int UCT_SCallMtInd(String pcCalling, String pcDn, int isVideoCall, String pMpIp, String pcName);
    int UCT_SCallMtInterceptionInd(int usCause, String userno, String username);
    int UCT_SCallRelInd(int usCause);
    int UCT_UctGDataInd();
    int UCT_PhoneVideoDownCfm(int ucCause, String rpcIps);
    int UCT_PhoneVideoUpInd(String cSCallVideoID, String rpcIps);
    int UCT_PhoneVideoUpCfm(int ucCause, String rpcIps);
    int UCT_PhoneVideoDownInd(String cSCallVideoID, String rpcIps, String rpcIpsPush);
    int UCT_COOM_Notify(int subType, int ucBuzId, int ucBuzSubId, int ucOpeFlag, String pcUctIdSrc, String pcUctGrp, String VidioId);
    int UCT_ModifyPwdCfm(int ucCause);
    int UCT_GetUctGrpDataFormIdx(int result, int subType, String gid);
    int UCT_ImDataInd(String pcSrc, String pcDst, String pcCont);
    int UCT_ImDataColorInd(String pcSrc, String pcDst, int msgid, int flagId, int subType, in byte[] content);
    int UCT_GroupOnLineStateChanged(int result, String gid, String gname, int state, int allUser, int onlineUser);
    int UCT_PhoneComment(String dstId, String srcId, in byte[] infoIn, String infoOut, int infoOutLen);
}
