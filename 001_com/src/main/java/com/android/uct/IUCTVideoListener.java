package com.android.uct;

/** Video on demand. */
public interface IUCTVideoListener {
	int UCT_VideoDownInd(String pcTelno, String to);

	int UCT_VideoDownStatus(int status, String msg);

	int UCT_VideoUpInd(String pcCalling);

	int UCT_VideoUpStatus(int status, String msg);

	int UCT_CfgVideoUp(int width, int height, int FrameRate, int BitRate);

	int UCT_CloseVideoUP();
}
