package com.android.uct.client;

import android.content.Context;
import android.view.SurfaceView;

import com.android.uct.UCTConfig;
import com.android.uct.client.systemcodec.UCTVideoSystemUpTask;

/** The video upload of the models with a hardware encoder: UCTVideoSystemUpTask's MediaCodec stream. */
final class UCTVideoUpTask_P6300A_other extends UCTVideoSystemUpTask {
	UCTVideoUpTask_P6300A_other(Context context, UctClientStub clientStub, UCTConfig cfg, SurfaceView view) {
		super(context, clientStub, cfg, view);
	}
}
