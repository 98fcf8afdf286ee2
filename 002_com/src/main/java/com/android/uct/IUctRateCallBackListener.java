/*
 * One callback passes video statistics as eight ints: loss, transmitted data, frame count and
 * rate, resolution, and channel and track ids.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IUctRateCallBackListener extends CallBackListener {
	int UCT_VideoStatInfo(int lossInfo, int transmitData, int frameCount,
			int frameRate, int resolution, int ChannelNum, int ChannelId,
			int trackId) throws UctLibException;
}
