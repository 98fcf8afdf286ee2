package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IUCTLoginListener extends CallBackListener {

	/**
	 * Interface fields are implicitly public static final, so these are compile-time constants
	 * even without the static keyword.
	 */
	public final int LOGIN_SUCCESS = 0;
	public final int USER_DO_NOT_EXIST = 1;
	public final int LOGIN_PARAMETER1 = 2;
	public final int LOGIN_PARAMETER2 = 3;
	public final int LOGIN_NETWORK_FAULT = 4;
	public final int LOGIN_RETAIN1 = 5;
	public final int LOGIN_NO_ROAMING_PRIVILEGES = 6;
	public final int LOGIN_AUTHENTICATION_FAILURE1 = 7;
	public final int LOGIN_USER_THEFT = 8;
	public final int LOGIN_USER_COPIED = 9;
	/**
	 * Codes 7 and 10 both concern the password but are separate values, and each must be matched
	 * on its own.
	 */
	public final int LOGIN_PASSWORD_ERROR = 10;
	public final int LOGIN_INSERT_FAIL = 11;
	/**
	 * Codes 12, 13 and 15 in the list below have no named constant, so compare the raw int for
	 * them.
	 */
	public final int LOGIN_DEVICE_AUTHENTICATION_FAILED = 14;
	public final int LOGIN_TERMINAL_TYPE_ERROR = 16;
	public final int LOGIN_IP_ADDRESS_MISMATCH = 17;
	/**
	 * 255 sits apart from the 0 to 18 range. Code 18 also has no constant.
	 */
	public final int LOGIN_UNKNOWN_USER = 255;

	/***
	 * 
	 * @param RtnValue
	 *            		登录失败原因码(参考APP接口设计说明书 i005《APP_SDK 接口设计说明》登录响应(UCT_LoginCfm)消息中Cause数据对应含义) 
	 * 						0 success用户登录成功
	 * 						1 user do not exist用户不存在 
	 * 						2 The parameter is invalid，参数非法(登录号码非法等) 
	 * 						3 bad parameter，错误的参数 
	 * 						4 network fault网络故障 
	 * 						5 Retain1预留1 
	 * 						6 out of jurisdictional area，超出辖区范围 
	 * 						7 Authentication failure，鉴权（密码）失败 
	 * 						8 terminal has been reported theft.该终端已被上报盗窃。
	 * 						9 terminal has been reported copied.该终端已被上报克隆。 
	 * 						10 password errors，密码错误。 
	 * 						11 Insert information table failed 
	 * 						12 Five times input wrong， 
	 * 						13 Wait password reset.，等待口令重置。 
	 * 						14 Device authentication failed 
	 * 						15 Load personal phonebook failed. 
	 * 						16 终端型号错误 
	 * 						17 IP address mismatch!， 
	 * 						18 System has exited.
	 *            255:未知用户
	 * @param nodeDn
	 *            业务代表号码
	 * @param maxPserData
	 *            最大个人短信长度
	 * @param maxGroupData
	 *            最大组短信长度
	 * @param serviceFlag
	 *            业务标志， 第一字节0x01 调度系统   0x01 调度系统 
	 *            					    0x02 调制解码器改变分组数据业务调度台  
	 *            					    0x04 调制解码器改变语音速率调度台
	 * @throws UctLibException
	 */
	public int UCT_LoginCfm(int RtnValue, String nodeDn, long maxPserData,
			int maxGroupData, int serviceFlag, int extendFlag, String error, String seqNo)
			throws UctLibException;

}
