/*
 * Combines the SDK's listener interfaces, covering login, single and group calls, video, messages,
 * GPRS, groups, dispatch, meetings, password change, app upgrade and more, into one type, so an
 * application implements a single object to receive every event. UctClientApi.getCallBackImpl
 * returns the current implementation, and GpsManager calls its onLocationChanged whenever a new
 * non-null last location is set, catching UctLibException.
 */
package com.android.uct.service;

import com.android.uct.ContactCallBack;
import com.android.uct.CreateGroupCfmListener;
import com.android.uct.DataTransportInfoListener;
import com.android.uct.DeleteGroupCfmListener;
import com.android.uct.EastoneResultListener;
import com.android.uct.IEastoneCfmListener;
import com.android.uct.IUCMissingCallListener;
import com.android.uct.IUCTAmbienceListener;
import com.android.uct.IUCTAudioCallSuspend;
import com.android.uct.IUCTDispatchListener;
import com.android.uct.IUCTGCallListener;
import com.android.uct.IUCTGPRSListener;
import com.android.uct.IUCTGVideoListener;
import com.android.uct.IUCTGroupInfoListener;
import com.android.uct.IUCTGroupStatusChangeListener;
import com.android.uct.IUCTGroupSubscibeListener;
import com.android.uct.IUCTInitListener;
import com.android.uct.IUCTLoginListener;
import com.android.uct.IUCTQuitGroupCfmListener;
import com.android.uct.IUCTSCallListener;
import com.android.uct.IUCTSCallMtIndListener;
import com.android.uct.IUCTShortMsgListener;
import com.android.uct.IUCTShortMsgListener3;
import com.android.uct.IUCTUserChangeListener;
import com.android.uct.IUCTVideoTransferListener;
import com.android.uct.IUctRateCallBackListener;
import com.android.uct.IUctSVideoCallBack;
import com.android.uct.IUctSVideoMtIndListener;
import com.android.uct.ModifyPwdCfmListener;
import com.android.uct.UctMeetListener;

/**
 * Declares no methods of its own: every method comes from the extended interfaces, so adding or
 * dropping one changes what each implementation must provide and what the SDK can call.
 */
public interface IUCTCallback
		extends
		IUCTLoginListener,
		IUCTSCallListener,
		IUCTSCallMtIndListener,
		IUCTGCallListener,
		IUctSVideoCallBack,
		IUCTGVideoListener,
		IUCTAmbienceListener,
		IUCMissingCallListener,
		IUCTShortMsgListener,
		IUCTGPRSListener,
		IUCTGroupInfoListener,
		IUCTUserChangeListener,
		IUCTInitListener,
		IUCTDispatchListener,
		IUCTQuitGroupCfmListener,
		IUCTGroupSubscibeListener,
		IUCTShortMsgListener3,
		IUCTVideoTransferListener,
		IUctRateCallBackListener,
		IUctSVideoMtIndListener,
		DataTransportInfoListener,
		CreateGroupCfmListener,
		DeleteGroupCfmListener,
		IEastoneCfmListener,
		EastoneResultListener,
		IUCTGroupStatusChangeListener,
		UctMeetListener,
		IUCTAudioCallSuspend,
		ContactCallBack,
		ModifyPwdCfmListener,
		AppUpgrade.UpgradeResponse
{

}
