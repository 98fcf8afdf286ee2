package com.android.uct;

/***
 * app主要修改配置文件的内容，只要指定key就可以改变相应参数
 * 
 */
public interface UctLibConfigKey {

	/** 配置项key的前缀 */
	String CONFIGLIB = "configLib_";
	/**
	 * Each string key below is its prefix followed by a number; for example, GPRS_SWITCH is
	 * CONFIG_GPRS plus "1". The literals repeat the prefix rather than referencing it, so renaming
	 * a prefix leaves them unchanged.
	 */
	String CONFIG_GPRS = "configGprs_";
	String CONFIG_LOGIN = "configLogin_";
	String CONFIG_TRAN = "configTran_";

	// 整型
	/** 本地IP */
	int UCT_INT_CFG_LOCAL_IP = 1000;

	/**
	 * 基站信息上报开关 0 打开， 1关闭
	 */
	int UCT_INT_CFG_ISYSNATTIME = 0x02;

	/** 是否订阅组
	 * 0:不订阅  1:订阅          
	 */
	int UCT_INT_CFG_SUBSCRIBEGRPINFO = 0x0d;
	/**
	 * 音频调用扬声器还是听筒 
	 * 0:听筒模式，1：扬声器模式
	 */
	int UCT_INT_CFG_AUDIO_ROUTE = 0x0e;
	/**
	 *视频编码参数可调整的视频协议固定为：720P(1280x720)、VGA(640x480)、CIF（352x288），对应的码流可增加到2Mbps
	 *最大速率是2Mbps
	 */
   	int UCT_INT_CFG_VIDEO_CODEC = 0x0f; //0:H264，1:H265 
	int UCT_INT_CFG_H264_LEVEL = 0x10; //H264 profile //0:BASELINE，1:MAIN，2:HIGHT，其他值:BASELINE
	/** 发起视频调用时的视频参数配置 */
	int UCT_INT_CFG_VIDEO_WIDTH = 0x11;
	/**
	 * Width, height, bitrate and frame rate use the consecutive keys 0x11 to 0x14, which are 17 to
	 * 20.
	 */
	int UCT_INT_CFG_VIDEO_HEIGHT = 0x12;
	int UCT_INT_CFG_VIDEO_BITRATE = 0x13;
	int UCT_INT_CFG_VIDEO_FRAMERATE = 0x14;
	/**
	 * 音频编码 0：AMR，1：g711，2：MELP 、其它：AMR
	 */
	int UCT_INT_CFG_AUDIO_CODEC = 0x19;
	/**
	 * 音频位速率
	 * 0:12200bps, 1:10200bps, 2:7950bps, 3:7400bps, 4:6700bps
	 * 5:5900bps, 6:5150bps, 7:4750bps, 其它 12200bps  
	 */
	int UCT_INT_CFG_AUDIO_BITRATE=0x1A;
	/**
	 * 音频采样率
	 * 0:16000
	 */
	int UCT_INT_CFG_AUDIO_SAMPLING=0x1B;
	
	/**
	 * 音频多路配置参数 
	 * 0:表示主模块，多模块结构时生效         
	 * 1:表示从模块，多模块机构时生效
	 */
	int MULTICARD_MODDELS = 0x22;
	
	/**
	 * 音频底层策略
	 * 0:采用传统模式，自动进行输入和speak/聽筒输出的切换。
	 * 1:采用新策略，不自动进行输入及接收选择。
	 */
	int AUDIO_STRATEGY = 0x23;
	
	/**
	 * 单呼音频接收号
	 * 0:采用主输出。
	 * 1:采用从输出。
	 */
	int CALL_AUDIO_NUMBER = 0x24;

	/**
	 * 设备类型
	 * 0:4G设备。
	 * 1:3G设备。
	 */
	int UCT_INT_CFG_FORWARD_DEVICE_TYPE = 0x21;

	/**
	 * 前向纠错开关
	 * 0:关闭。
	 * 1：开启。
	 * 其他：关闭。
	 */
	int UCT_INT_CFG_FORWARD_ERROR_CORRECTION = 0x20;

	/**
	 * 3G对讲视频编码速率参数可调整的视频区分为长编与短编
	 * 短编协议固定为：CIF（352x288），对应的码流可增加到384Kbps
	 * 长编协议修改为720P(1280x720)、VGA(640x480)，对应的码流可增加到2Mbps
	 */
	int UCT_INT_CFG_VIDEO_CAMERA = 0x15;
	/**
	 * The camera keys are split into two runs, 0x15 to 0x18 and then 0x1C to 0x1F, because 0x19 to
	 * 0x1B are taken by the audio keys above.
	 */
	int UCT_INT_CFG_CAMERA_AF = 0x16;
	int UCT_INT_CFG_FRONT_CAMERA_ORIENT = 0x17;
	/**
	 * 0X18 with a capital X is still hex, 24 in decimal.
	 */
	int UCT_INT_CFG_BACK_CAMERA_ORIENT = 0X18;
	int UCT_INT_CFG_CAMERA_SET_FOCUS = 0x1C;
	int UCT_INT_CFG_CAMERA_SET_FLASHLIGHT = 0x1D;
	int UCT_INT_CFG_CAMERA_SET_ENCODE = 0x1E;
	int UCT_INT_CFG_CAMERA_SET_DECODE = 0x1F;
	// 字符串
	// 1.GPRS设置. configGprs
	/** GPRS开关 0 关 非0为开 */
	String GPRS_SWITCH = "configGprs_1";
	/** GPRS基站信号间隔 */
	String GPRS_SIGNAL = "configGprs_2";
	/** GPRS上报位置间隔 */
	String GPRS_TIME = "configGprs_3";

	/** 视频传输IP */
	String GPRS_IP = "configGprs_4";
	/** 视频传输端口 */
	String GPRS_PORT = "configGprs_5";

	// 2.登陆配置文件::configLogin_
	/** 登录节点网络号 16进制 */
	String LOGIN_NODEDN = "configLogin_1";
	/** 用来整理登录时间的规范 description ： */
	String LOGIN_TIME = "configLogin_2";
	/** 系统时间 */
	String LOGIN_SYSTEM_TIME = "configLogin_3";

	// 3.数据传输文件::configTran_
	/** 主叫号码 */
	String TRAN_SRC = "configTran_1";
	/** 被叫号码 */
	String TRAN_DST = "configTran_2";
	/** 文件管理操作类型 */
	String TRAN_TYPE = "configTran_3";
	/** 数据传输模式 */
	String TRAN_MODE = "configTran_4";
	/** 数据传输管理中心IP地址 */
	String TRAN_IP = "configTran_5";
	/** 数据传输管理中心端口号 */
	String TRAN_PORT = "configTran_6";
	/** 文件管理用户名 */
	String TRAN_USERNAME = "configTran_7";
	/** 文件管理用户密码 */
	String TRAN_PASSWORD = "configTran_8";
	/** 文件管理相对路径 */
	String TRAN_PATH = "configTran_9";

}
