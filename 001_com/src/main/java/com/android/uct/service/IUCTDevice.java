package com.android.uct.service;

/**
 * An audio device registered with the engine (UctSvcApi.UCTRegisterDevice). The engine starts and
 * stops it and moves 8 kHz mono 16-bit PCM through it.
 */
public interface IUCTDevice {
	int writeData(byte[] dataBuf, int len);

	int readData(byte[] dataBuf, int len);

	/** @param type 2: output device, value 0 earpiece, 1 speaker, 2 Bluetooth */
	int SetDevicePara(int type, int value);

	int StartDevice();

	int StopDevice();

	void checkDeviceOpening();

	void dispose();
}
