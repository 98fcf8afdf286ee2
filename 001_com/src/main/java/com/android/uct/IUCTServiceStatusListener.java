package com.android.uct;

/** The 001 SDK's service connected to or disconnected from its client. */
public interface IUCTServiceStatusListener {
	void onUCTServiceConnected();

	void onUctServiceDisconnected();
}
