/*
 * Declares no methods; it is the shared supertype that the callback interfaces here extend, and it
 * holds int index constants, most named after one of those interfaces. The values run from 0x1 to
 * 0x22 in steps of one, with no gaps or repeats, so a new index would take 0x23. Interface fields
 * are implicitly public, static and final, so every implementing class inherits these constants as
 * well.
 */
package com.android.uct;

/**
 *所有的接口都要继承CallBackListener
 */
public interface CallBackListener {

	/** 注册 UctLoginAdapter 监听 */
	public static final int IUCTLOGINLISTENER_INDEX = 0x1;
	/** 注册 SDK初始化 监听（发起登录之前不需要调用） */
	public static final int IUCTINITLISTENER_INDEX = 0x2;

	/** UDP私密组数据监听器 */
	public static final int IUCTGROUPINFOLISTENER_INDEX = 0x3;
	/** TCP私密组数据监听器 */
	public static final int IUCTGROUPSUBSCIBELISTENER_INDEX = 0x4;

	/**  
	 *      接口UCT_GCallMtInd callId 为私组呼动态分配    
	 *     返回值 <=0 表示 不接收 >0表示 接收
	 * */
	public static final int IUCTGCALLLISTENER_INDEX = 0x5;
	/** 静态变量发生变化 */
	public static final int PTYTPREFERENCECHANGELISTENER = 0x6;

	/**
	 * Paired by name with IUCTSCallListener, whose callbacks are UCT_SCallMoCfm and
	 * UCT_SCallRelInd; 0x8 covers the separate UCT_SCallMtInd interface.
	 */
	public static final int IUCTSCALLLISTENER_INDEX = 0x7;
	/** 接口UCT_SCallMtInd 返回值 <=0 表示 不接收 >0表示 接收 */
	public static final int IUCTSCALLMTINDLISTENER_INDEX = 0x8;

	/**
	 * 0x9 and 0x0a split single video callbacks between IUctSVideoCallBack, which holds the
	 * release and confirm methods, and IUctSVideoMtIndListener.
	 */
	public static final int IUCTSVIDEOCALLBACK_INDEX = 0x9;

	public static final int IUCTSVIDEOMTINDLISTENER_INDEX = 0x0a;

	public static final int DATATRANSPORTINFOLISTENER_INDEX = 0x0b;

	/** 用户状态变化监听器 */
	public static final int IUCTUSERCHANGELISTENER_INDEX = 0xc;

	/** 用户创建组确认监听器 */
	public static final int CREATEGROUPCFMLISTENER_INDEX = 0xd;

	/** 用户删除组确认监听器 */
	public static final int DELETEGROUPCFMLISTENER_INDEX = 0xe;

	/** 用户退出组确认监听器 */
	public static final int IUCTQUITGROUPCFMLISTENER_INDEX = 0xf;

	/** 视频转发监听器 */
	public static final int IUCTVIDEOTRANSFERLISTENER_INDEX = 0x10;

	/** 私密组视频监听器 */
	public static final int IUCTGVIDEOLISTENER_INDEX = 0x11;

	/** 环境侦听监听器 */
	public static final int IUCTAMBIENCELISTENER_INDEX = 0x12;

	/** 来电通知监听器 */
	public static final int IUCMISSINGCALLLISTENER_INDEX = 0x13;

	/** 调度监听器 */
	public static final int IUCTDISPATCHLISTENER_INDEX = 0x14;

	/** 音频UCTRate 流控回调 */
	public static final int IUCTRATECALLBACKLISTENER_INDEX = 0x15;

	/** P2P_EastoneCfm Cfm */
	public static final int IEASTONECFMLISTENER_INDEX = 0x16;

	/** P2MP_EastoneCfm Cfm */
	public static final int UCT_P2MP_EASTONECFM_INDEX = 0x17;

	/** Eastone ACK */
	public static final int EASTONERESULTLISTENER_INDEX = 0x18;

	/** Eastone 短消息接口 */
	public static final int IUCTSHORTMSGLISTENER_INDEX = 0x19;

	/**
	 * Index for IUCTGroupStatusChangeListener, whose one callback passes a user id and a status.
	 */
	public static final int IUCTGROUPSTATUSCHANGELISTENER_INDEX = 0x1a;

	public static final int UCTMEETLISTENER_INDEX = 0x1b;
	
	public static final int IUCTAUDIOCALLSUSPEND_INDEX = 0x1c;
	
	public static final int IUCTGPRSLISTENER_INDEX = 0x1d;

	/**
	 * 建立文件夹接口 UCTTfileSdk adapter----startCreateDir() callback 结果
	 */
	public static final int TFILECREATEDIRLISTENER_INDEX = 0x1e;
	
	/**
	 * ContactCallBack and ModifyPwdCfmListener extend this interface and match these two indices
	 * by name.
	 */
	public static final int CONTACTCALLBACK_INDEX = 0x1f;
	public static final int MODIFYPWDCFMLISTENER_INDEX = 0x20;
	
    public static final int UPGRADERESPONSE_INDEX = 0x21;
    
    /**
     * Highest index in use.
     */
    public static final int RELEASELISTENER_INDEX = 0x22;
}
