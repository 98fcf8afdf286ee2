/*
 * Defines numeric result codes for login, call and password operations and maps each one to a
 * Chinese description. The one-argument getErrDesc forwards to the two-argument form with a null
 * Locale. The switch there picks the text for a known code and leaves a generic failure text for
 * any other code.
 */
package com.android.uct;

import java.util.Locale;

public class UCTErrDefine {

//<begin>=======================服务器返回失败信息=====================
	public static final int ERR_SUCC = 0;
	/**
	 * The timeout and cancel codes sit in the 20000 range, and so does ERR_Invalid_PWD at 20002,
	 * while the following codes run from 2003 to 2020; always go by each constant's value, not its
	 * place in the list.
	 */
	public static final int ERR_TIME_OUT	= 20000;
	public static final int ERR_USER_CANCEL	= 20001;
	
	public static final int ERR_Invalid_PWD				  		= 20002;
	public static final int ERR_User_IS_NOT_Exist		  		= 2003;//  用户不存在
	public static final int ERR_OLD_PWD_WRONG					= 2004;//  旧密码不正确
	public static final int ERR_SYS_EXCEPTION				 	= 2005;//  平台或数据库发生异常，服务器异常
	public static final int ERR_TEL_INVALID					 	= 2006;//  电话号码不符合约定的编码规则
	public static final int ERR_CALL_MIS_ACCEPT				 	= 2007;//  未接
	public static final int ERR_CALL_OUT_FAIL					= 2008;//  呼叫失败
	public static final int ERR_CALL_REJECT_BY_BUSY			 	= 2009;//  对方免打扰
	public static final int ERR_CALL_ACCEPTED_OTHER_DEVICE  	= 2010;//  别的终端已接听
	public static final int ERR_SCAN_LOGIN_FAIL			     	= 2011;//  周期注册失败
	public static final int	ERR_WRONG_Device_Type		     	= 2012;//  终端类型错误
	public static final int ERR_LOGIN_FAIL_CONNECT_FAIL	     	= 2013;//  连接服务器失败
	public static final int ERR_LOGIN_FAIL_PARA_WRONG	     	= 2014;//  参数不正确
	public static final int ERR_LOGIN_FAIL_NET_BUSY		    	= 2015;//  网络忙或故障
	public static final int ERR_LOGIN_FAIL_OTHER		   		= 2016;//  保留
	public static final int ERR_LOGIN_FAIL_NO_ROMAIC_RIGHT 		= 2017;//  无漫游权限
	public static final int ERR_LOGIN_FAIL_USER_LOSS 			= 2018;//  用户被盗窃
	public static final int ERR_LOGIN_FAIL_USER_LOGIN_ON_OTHER_DEVICE = 2019;//  用户已经其它地方登录
	public static final int ERR_LOGIN_FAIL_PHONE_AUTH_WRONG 	= 2020;//  设备未通过安全认证
	

//<begin>=======================服务器返回错误描述信息=====================
	public static final String getErrDesc(int errno){
		// Passes a null Locale, so both forms return the same text for the same code.
		return getErrDesc(errno, null);
	}

	/**
	 * Starts from the generic failure text and replaces it only when errno matches a case, so an
	 * unlisted code such as 2002 or -1 returns that generic text. Java requires every case value
	 * to be distinct, which holds here.
	 */
	public static final String getErrDesc(int errno, Locale l){
		String retDesc = "失败";
		switch(errno){
		case ERR_SUCC:
			retDesc = "成功";
			break;
			
		case ERR_TIME_OUT:
			retDesc = "超时";
			break;
			
		case ERR_USER_CANCEL:
			retDesc = "用户取消";
			break;
			
		case ERR_Invalid_PWD:
			retDesc = "密码不正确";
			break;
		case ERR_User_IS_NOT_Exist:
			retDesc = "用户不存在";
			break;
		case ERR_OLD_PWD_WRONG:
			retDesc = "旧密码不正确";
			break;
		case ERR_SYS_EXCEPTION:
			retDesc = "系统错误";
			break;
		case ERR_TEL_INVALID:
			retDesc = "电话号码不符合约定的编码规则";
			break;
		case ERR_CALL_MIS_ACCEPT:
			retDesc = "未接";
			break;
		case ERR_CALL_OUT_FAIL:
			retDesc = "呼叫失败";
			break;
		case ERR_CALL_REJECT_BY_BUSY:
			retDesc = "对方免打扰";
			break;
		case ERR_CALL_ACCEPTED_OTHER_DEVICE:
			retDesc = "别的终端已接听";
			break;
		case ERR_SCAN_LOGIN_FAIL:
			retDesc = "周期注册失败";
			break;
		case ERR_WRONG_Device_Type:
			retDesc = "终端类型错误";
			break;
		case ERR_LOGIN_FAIL_CONNECT_FAIL:
			retDesc = "连接服务器失败";
			break;
		case ERR_LOGIN_FAIL_PARA_WRONG:
			retDesc = "参数不正确";
			break;
		case ERR_LOGIN_FAIL_NET_BUSY:
			retDesc = "网络忙或故障";
			break;
		case ERR_LOGIN_FAIL_OTHER:
			retDesc = "保留";
			break;
		case ERR_LOGIN_FAIL_NO_ROMAIC_RIGHT:
			retDesc = "无漫游权限";
			break;
			
		case ERR_LOGIN_FAIL_USER_LOSS:
			retDesc = "用户被盗窃";
			break;
		case ERR_LOGIN_FAIL_USER_LOGIN_ON_OTHER_DEVICE:
			retDesc = "用户已经其它地方登录";
			break;
		// As the last case it needs no break; a case added below it would need one here, or
		// control would fall through and overwrite this text.
		case ERR_LOGIN_FAIL_PHONE_AUTH_WRONG:
			retDesc = "设备未通过安全认证";			
		}
		return retDesc;
	}
}
