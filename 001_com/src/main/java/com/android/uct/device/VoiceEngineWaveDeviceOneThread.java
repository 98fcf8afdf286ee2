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
 * The wave devices of VoiceEngineWaveDevice on one thread: while a call's media is open, the thread
 * in turn sends the microphone's PCM to the engine (do_UCTPutMicData) and plays what the engine
 * gives (do_UCTGetPlayData), 8 kHz mono 16-bit, 20 ms at a time.
 */
public class VoiceEngineWaveDeviceOneThread {
	private static VoiceEngineWaveDeviceOneThread instance = null;
	/** 20 ms of 8 kHz 16-bit mono */
	private static final int FRAME = 320;
	private static final int ONE_TICK_TIME = 20;

	private final VoiceDeviceControler controler;
	private final WaveThread thread = new WaveThread();

	/** The arguments matter only on the first call, as for VoiceEngineWaveDevice. */
	public static VoiceEngineWaveDeviceOneThread getInstance(Context context, VoiceDeviceControler controler) {
		synchronized (VoiceEngineWaveDeviceOneThread.class) {
			if (instance == null) {
				instance = new VoiceEngineWaveDeviceOneThread(controler);
			}
			return instance;
		}
	}

	private VoiceEngineWaveDeviceOneThread(VoiceDeviceControler controler) {
		this.controler = controler;
		thread.start();
	}

	public IUCTDevice getWaveOutDevice() {
		return waveOutDevice;
	}

	public IUCTDevice getWaveInDevice() {
		return waveInDevice;
	}

	/** The microphone is read by the one thread, which the output device starts. */
	private final IUCTDevice waveInDevice = new IUCTDevice() {
		public int writeData(byte[] dataBuf, int len) {
			return 0;
		}

		public int readData(byte[] dataBuf, int len) {
			return 0;
		}

		public int SetDevicePara(int type, int value) {
			return 0;
		}

		public int StartDevice() {
			return 0;
		}

		public int StopDevice() {
			return 0;
		}

		public void checkDeviceOpening() {
		}

		public void dispose() {
		}
	};

	private final IUCTDevice waveOutDevice = new IUCTDevice() {
		public int writeData(byte[] dataBuf, int len) {
			// the thread pulls the playback data itself
			return len;
		}

		public int readData(byte[] dataBuf, int len) {
			return 0;
		}

		/** type 2: the output device, VoiceDeviceControler's DEVICE_* */
		public int SetDevicePara(int type, int value) {
			if (type == 2) {
				controler.setDevice(value);
			}
			return 0;
		}

		public int StartDevice() {
			controler.start();
			thread.setRunning(true);
			return 0;
		}

		public int StopDevice() {
			thread.setRunning(false);
			controler.stop();
			return 0;
		}

		public void checkDeviceOpening() {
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
			try {
				while (awaitRunning()) {
					record.startRecording();
					track.play();
					while (running && !exited) {
						int len = record.read(mic, 0, mic.length);
						if (len > 0) {
							UctApi.do_UCTPutMicData(mic, len, ONE_TICK_TIME);
						}
						len = UctApi.do_UCTGetPlayData(play, play.length, 0);
						if (len > 0) {
							track.write(play, 0, len);
						}
						SystemClock.sleep(ONE_TICK_TIME);
					}
					record.stop();
					track.pause();
					track.flush();
				}
			} finally {
				record.release();
				track.release();
			}
		}
	}
}
