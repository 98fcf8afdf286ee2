package com.android.uct.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.android.uct.UctApi;
import com.android.uct.service.IUCTDevice;

/**
 * VoiceEngineWaveDevice on one thread: its devices (audio focus, GSM calls, routing) and its play
 * delay, with one thread that in turn sends the microphone's PCM to the engine (do_UCTPutMicData)
 * and plays what the engine gives (do_UCTGetPlayData), 8 kHz mono 16-bit.
 */
public class VoiceEngineWaveDeviceOneThread {
	private static VoiceEngineWaveDeviceOneThread instance = null;
	/** 20 ms of 8 kHz 16-bit mono */
	private static final int FRAME = 320;

	private final VoiceEngineWaveDevice device;
	private final VoiceDeviceControler controler;
	private final WaveThread thread = new WaveThread();

	/** The arguments matter only on the first call, as for VoiceEngineWaveDevice. */
	public static VoiceEngineWaveDeviceOneThread getInstance(Context context, VoiceDeviceControler controler) {
		synchronized (VoiceEngineWaveDeviceOneThread.class) {
			if (instance == null) {
				instance = new VoiceEngineWaveDeviceOneThread(context, controler);
			}
			return instance;
		}
	}

	private VoiceEngineWaveDeviceOneThread(Context context, VoiceDeviceControler controler) {
		this.device = new VoiceEngineWaveDevice(context, controler, false);
		this.controler = controler;
		thread.start();
	}

	public IUCTDevice getWaveOutDevice() {
		return waveOutDevice;
	}

	public IUCTDevice getWaveInDevice() {
		return device.getWaveInDevice();
	}

	/** VoiceEngineWaveDevice's output device, which starts and stops the one thread. */
	private final IUCTDevice waveOutDevice = new IUCTDevice() {
		public int writeData(byte[] dataBuf, int len) {
			return device.getWaveOutDevice().writeData(dataBuf, len);
		}

		public int readData(byte[] dataBuf, int len) {
			return device.getWaveOutDevice().readData(dataBuf, len);
		}

		public int SetDevicePara(int type, int value) {
			return device.getWaveOutDevice().SetDevicePara(type, value);
		}

		public int StartDevice() {
			thread.setRunning(true);
			return device.getWaveOutDevice().StartDevice();
		}

		public int StopDevice() {
			thread.setRunning(false);
			return device.getWaveOutDevice().StopDevice();
		}

		public void checkDeviceOpening() {
			device.getWaveOutDevice().checkDeviceOpening();
		}

		public void dispose() {
			thread.exit();
			synchronized (VoiceEngineWaveDeviceOneThread.class) {
				instance = null;
			}
		}
	};

	private class WaveThread extends Thread {
		private final Object lock = new Object();
		private volatile boolean running;
		private volatile boolean exited;

		WaveThread() {
			super("VoiceEngineWaveDeviceOneThread");
		}

		void setRunning(boolean running) {
			synchronized (lock) {
				this.running = running;
				lock.notifyAll();
			}
		}

		void exit() {
			synchronized (lock) {
				exited = true;
				lock.notifyAll();
			}
		}

		/** @return false once the thread is to end */
		private boolean awaitRunning() {
			synchronized (lock) {
				while (!running && !exited) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return false;
					}
				}
				return !exited;
			}
		}

		@Override
		public void run() {
			int inSize = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 1600);
			int outSize = Math.max(AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 3200);
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, inSize);
			AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, outSize, AudioTrack.MODE_STREAM);
			byte[] mic = new byte[FRAME];
			byte[] play = new byte[FRAME];
			device.init(track);
			try {
				while (awaitRunning()) {
					controler.start();
					record.startRecording();
					track.play();
					try {
						while (running && !exited) {
							controler.checkChanged();
							long time = System.currentTimeMillis();
							// as VoiceEngineWaveDevice's threads: the microphone with the play delay
							// plus the record delay, then play while under 250 ms is queued
							int len = record.read(mic, 0, mic.length);
							if (len > 0) {
								UctApi.do_UCTPutMicData(mic, len, device.countPlayDelayMs() + device._delayRec);
							}
							if (device.countPlayDelayMs() < 250) {
								int played = UctApi.do_UCTGetPlayData(play, play.length, 0);
								if (played > 0) {
									device._bufferedPlaySamples += track.write(play, 0, played) >> 1;
								}
							}
							// a read that blocks for its 20 ms leaves no time to sleep
							long sleepTime = (len > 0 ? len / FRAME * VoiceEngineWaveDevice.ONE_TICK_TIME : 50)
									- (System.currentTimeMillis() - time);
							if (sleepTime > 0) {
								SystemClock.sleep(sleepTime);
							}
						}
					} finally {
						record.stop();
						track.pause();
						track.flush();
						controler.stop();
					}
				}
			} finally {
				device.init(null);
				record.release();
				track.release();
			}
		}
	}
}
