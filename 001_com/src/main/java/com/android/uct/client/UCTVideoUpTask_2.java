package com.android.uct.client;

import android.content.Context;
import android.view.SurfaceView;

import com.android.uct.UCTConfig;

/** The video upload of the models that need it: UctVideoUpTask_ByRecorder2's MediaRecorder stream. */
final class UCTVideoUpTask_2 extends UctVideoUpTask_ByRecorder2 {
	UCTVideoUpTask_2(Context context, UctClientStub clientStub, UCTConfig cfg, SurfaceView view) {
		super(context, clientStub, cfg, view);
	}
}
