/*
 * Drives an 8000 Hz mono 16-bit voice path from one looper thread that owns both an AudioTrack and
 * an AudioRecord and receives their periodic position callbacks on its own handler. Each playback
 * callback pulls a 320-byte block from UctApi and writes it to the track. Each record callback
 * reads 960 bytes from the microphone and, once playback has produced data, hands them to UctApi
 * with the estimated playout delay. Start, stop and speaker changes arrive from the output device
 * as handler messages, so the counters and audio objects are touched only on that thread. dispose
 * quits the looper, after which the thread restores audio settings and releases both objects.
 */
package com.android.uct.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.uct.UctApi;
import com.android.uct.service.IUCTDevice;

import java.util.concurrent.CountDownLatch;

public class VoiceEngineWaveDeviceNotificationMarker {
	
	private WaveDeviceThread thread = null;
	private static VoiceEngineWaveDeviceNotificationMarker instance = null;
	
	private static final int TYPE_CONTRL_VOLUME    = 1;
	private static final int TYPE_CONTRL_SPEAK     = 2;
	private static final int TYPE_CONTRL_NORMAL    = 3;
	
	/**
	 * Returns the single instance, building it and starting its device thread on the first call.
	 */
	public static VoiceEngineWaveDeviceNotificationMarker getInstance(Context context){
		if(instance == null){
			instance = new VoiceEngineWaveDeviceNotificationMarker(context);
		}	
		return instance;
	}
	
	
	private Context context = null;
	private VoiceEngineWaveDeviceNotificationMarker(Context context){
		this.context = context;
		// Messages are handled only once Looper.loop runs, and run creates both audio objects
		// before that, so a start message never finds them null.
		AudioManager _audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		thread = new WaveDeviceThread(_audioManager);
		thread.start();
	}
	
	public IUCTDevice getWaveOutDevice(){
		return this.waveOutDevice;
	}
	
	public IUCTDevice getWaveInDevice(){
		return this.waveInDevice;
	}

	/**
	 * Every method is a no-op; recording is driven by WaveDeviceThread through the output device.
	 */
	private IUCTDevice waveInDevice = new IUCTDevice(){
		
		@Override
		public void checkDeviceOpening() {
			
		}

		@Override
		public int SetDevicePara(int type, int value) {
			return 0;
		}

		@Override
		public int StartDevice() {
			return 0;
		}

		@Override
		public int StopDevice() {
			return 0;
		}

		@Override
		public void dispose() {
			
		}

		@Override
		public int readData(byte[] dataBuf, int bufSize) {
			return 0;
		}

		@Override
		public int writeData(byte[] dataBuf, int len) {
			return 0;
		}
		
	};
	
	private IUCTDevice waveOutDevice = new IUCTDevice(){

		@Override
		public void checkDeviceOpening() {
			
		}

		@Override
		public int SetDevicePara(int type, int value) {
			// Negative types are dropped. Any other type is forwarded, but only types 2 and 3
			// cause a message.
			if (type < 0){
				return 0;
			}
			thread.SetDevicePara(type, value);
			return 0;
		}

		@Override
		public int StartDevice() {
			thread.startService();
			return 0;
		}

		@Override
		public int StopDevice() {
			thread.stopService();
			return 0;
		}

		@Override
		public void dispose() {
			// Quits the looper, which makes run restore audio settings and release the track and
			// recorder.
			thread.exitThread();
		}

		@Override
		public int readData(byte[] dataBuf, int bufSize) {
			return 0;
		}

		@Override
		public int writeData(byte[] dataBuf, int len) {
			return len;
		}
		
	};
	
	private class WaveDeviceThread extends Thread implements AudioTrack.OnPlaybackPositionUpdateListener, AudioRecord.OnRecordPositionUpdateListener{
		private static final int MSG_BEGIN = 2000;
		private static final int MSG_START_DEVICE = MSG_BEGIN + 1;
		private static final int MSG_STOP_DEVICE = MSG_BEGIN + 2;
		private static final int MSG_CHANGED_SPEAKER = MSG_BEGIN + 3;
		private static final int NATIVE_EVENT_MARKER = 3;
		private static final int NATIVE_EVENT_NEW_POS = 4;

		private static final int ONE_TICK_TIME = 10;

		private volatile boolean mIsPlaying = false;

		private Handler handler;
		/** Opened once run has created the handler. */
		private final CountDownLatch handlerReady = new CountDownLatch(1);
		private Looper myLooper;

		private int _bufferedRecSamples = 0;
		private int _bufferedPlaySamples = 0;
		private int _playPosition = 0;
		private int _delayPlayout = 0;
		private int _delayRec = 0;
		
		private AudioRecord audioRecord = null;
		private AudioTrack audioTrack = null;
		
		private AudioManager _audioManager;
		private volatile boolean isSpeakOn = false;
		/**
		 * Captured at construction and put back by restoreAudioSetting; m_isSpeakOn stays -1
		 * without an AudioManager, which skips the speaker restore.
		 */
		private int m_oldAudioMode =  AudioManager.MODE_IN_CALL;
		private int m_isSpeakOn = -1;
		/**
		 * Stays false until the first block of play data is written, and gates forwarding of
		 * microphone data.
		 */
		private boolean _isPlayed = false;

		public WaveDeviceThread(AudioManager audioMnager) {
			this.setName("VoiceEngineWaveDeviceThread");
			this.setPriority(Thread.MAX_PRIORITY);
			this._audioManager = audioMnager;
			
			if (_audioManager != null){
				m_oldAudioMode = _audioManager.getMode();
				m_isSpeakOn = _audioManager.isSpeakerphoneOn() ? 1 : 0;
			}
			
		}
		
		/**
		 * Forces MODE_IN_CALL and switches the speakerphone, except that a wired headset always
		 * forces it off; setSpeakerphoneOn is called only when the state must change.
		 */
		private void setSpeakerOn(boolean on){
			if(_audioManager.getMode() != AudioManager.MODE_IN_CALL){
				_audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			
			boolean isSpeakOn = _audioManager.isSpeakerphoneOn();
			if (_audioManager.isWiredHeadsetOn())
				on = false;
			
			if (isSpeakOn != on){
				_audioManager.setSpeakerphoneOn(on);
			}
			
		}
		
		private void restoreAudioSetting(){
			if (m_oldAudioMode != -1){
				_audioManager.setMode(m_oldAudioMode);
			}
			
			if (m_isSpeakOn != -1){
				_audioManager.setSpeakerphoneOn(m_isSpeakOn == 1 ? true : false);	
			}
			
		}

		public void stopService() {
			sendMsg(MSG_STOP_DEVICE, 0);
		}

		public void startService() {
			sendMsg(MSG_START_DEVICE, 0);
		}
		
		public void exitThread() {
			// Called from outside the thread; quitting makes Looper.loop return inside run.
			if (myLooper!=null){
				myLooper.quit();
				myLooper = null;
			}
		}

		public int SetDevicePara(int type, int value) {
			switch(type){
				case TYPE_CONTRL_SPEAK:
					sendMsg(MSG_CHANGED_SPEAKER, 1);
					break;
				case TYPE_CONTRL_NORMAL:
					sendMsg(MSG_CHANGED_SPEAKER, 0);
					break;
			}
			return 0;
		}

		private void init(){
			_bufferedPlaySamples = 0;
			_delayPlayout = 0;
			_bufferedRecSamples = 25 * (8);
			// 25*8 = 200 buffered samples divided by 8 samples per ms gives a fixed 25 ms record
			// delay.
			_delayRec = _bufferedRecSamples / 8;
		}
		
		/**
		 * The handler is assigned in run, so this waits until the device thread has created it.
		 */
		private void sendMsg(int type, int value){
			try {
				handlerReady.await();
			} catch (InterruptedException e) {
				// An interrupted caller keeps its interrupt flag and the message is dropped.
				Thread.currentThread().interrupt();
				return;
			}
			Message msg = handler.obtainMessage(type, value, 0);
			handler.sendMessage(msg);
		}

		// -------------------------------------------------------------------------
		// Device
		// -------------------------------------------------------------------------
		private byte[] _recorderBuf = new byte[960];// 480*2
		private byte[] _playerBuf = new byte[320]; //160 * 2

		/**
		 * Estimates queued playout in ms as unplayed samples divided by 8. For example, 480
		 * samples written with the head advanced by 160 leaves 320 samples, which is 40 ms. A zero
		 * or stalled head gives 25 ms. A head that moved backwards resets the saved position and
		 * keeps the previous estimate.
		 */
		private int countPlayDelayMs(AudioTrack apt) {
			int pos = apt.getPlaybackHeadPosition();
			// 如果pos<_playPosition，说明重新播放
			if (pos < _playPosition) {
				_playPosition = 0;
			} else if(pos == 0 || pos == _playPosition){
				/** 播放停顿,减少时间，减少延迟 **/
				_delayPlayout = 25;
			} else {
				int diff = pos - _playPosition;
				_bufferedPlaySamples -= diff;
				_playPosition = pos;
				if (_bufferedPlaySamples > 0) {
					_delayPlayout = _bufferedPlaySamples / (8);
				} else {
					_bufferedPlaySamples = 0;
					_delayPlayout = 0;
				}
			}
			return _delayPlayout;

		}
		
	
		public void onMarkerReached(AudioTrack track) {
			Log.i("WaveDevice", "AudioTrack MarkerPosition = " + track.getNotificationMarkerPosition());
		}
		
		public void onMarkerReached(AudioRecord record) {
			Log.i("WaveDevice", "AudioRecord MarkerPosition = " + record.getNotificationMarkerPosition());
		}
		
		/**
		 * Runs every 160 played frames. It pulls up to 320 bytes from UctApi, writes them, and
		 * adds the written samples to the count that countPlayDelayMs drains.
		 */
		public void onPeriodicNotification(AudioTrack track) {
			int len = UctApi.do_UCTGetPlayData(_playerBuf, _playerBuf.length, 1);
			if (len>0){
				_isPlayed = true;
				long time = System.currentTimeMillis();
				int written = audioTrack.write(_playerBuf, 0, len);
				_bufferedPlaySamples += written >> 1;
				long timeTask = System.currentTimeMillis()-time;
				Log.i("WaveDevice", "AudioTrack NotificationPeriod = " + 
						track.getPositionNotificationPeriod() + " timeTask=" + timeTask);
			}
		}
		
		/**
		 * Runs every 480 recorded frames. It refreshes _delayPlayout through countPlayDelayMs,
		 * then forwards the read block only after playback has produced data, tagged with the
		 * playout estimate plus the fixed 25 ms.
		 */
		public void onPeriodicNotification(AudioRecord record) {
			int ret = countPlayDelayMs(audioTrack);
			
			int delayMs = _delayPlayout;
			
			long time = System.currentTimeMillis();
			int len = record.read(_recorderBuf, 0, _recorderBuf.length);
			if (len>0 && _isPlayed){
				UctApi.do_UCTPutMicData(_recorderBuf, len, delayMs + _delayRec);
			}
			 long timeTask = System.currentTimeMillis()-time;
			 Log.i("WaveDevice", "AudioRecord NotificationPeriod = " + 
						record.getPositionNotificationPeriod() + " timeTask = " + timeTask);
		}

		private void __handleMessage(Message msg) {
			switch (msg.what) {
				case NATIVE_EVENT_NEW_POS:
					break;
				case MSG_START_DEVICE:
					// Applies the stored speaker choice, starts both devices, resets the counters,
					// reapplies the notification periods, then writes one 320-byte block of
					// _playerBuf so the track starts issuing periodic callbacks.
					setSpeakerOn(isSpeakOn);
					
					audioTrack.play();
					audioRecord.startRecording();
					
					init();

					mIsPlaying = true;
					_isPlayed = false;
					
					// 设置录音变化周期
					int ret = audioRecord.setPositionNotificationPeriod(_recorderBuf.length / 2);
					
					// 设置播放数据变化周期
					ret = audioTrack.setPositionNotificationPeriod(_playerBuf.length / 2);

					// 播放一次空数据,触发底层播放事件
					audioTrack.write(_playerBuf, 0, _playerBuf.length);
					
					break;
				case MSG_STOP_DEVICE:
					// Flushing drops queued playback before the pause. Mode and speaker go back to
					// the values seen at construction, and clearing _isPlayed stops mic forwarding
					// until play data arrives after the next start.
					mIsPlaying = false;
					audioTrack.flush();
					audioTrack.pause();
					audioRecord.stop();
					
					restoreAudioSetting();
					
					_isPlayed = false;
					
					break;
				case MSG_CHANGED_SPEAKER:
					// The speaker choice is always stored, but it is applied immediately only
					// while playing; otherwise the next MSG_START_DEVICE applies it.
					isSpeakOn = (msg.arg1 == 1 ? true : false);

					if (mIsPlaying){
						setSpeakerOn(isSpeakOn);
					}
		
					break;
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// The handler is created and the latch released before the audio objects exist, so
			// waiting sendMsg callers can proceed; both listeners are bound to this handler, so
			// their callbacks run on this thread.
			Looper.prepare();
			myLooper = Looper.myLooper();
			handler = new Handler(myLooper) {
				@Override
				public void handleMessage(Message msg) {
					__handleMessage(msg);
				}
			};
			handlerReady.countDown();

			int in_buf_size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			in_buf_size = Math.max(in_buf_size, 1600);
			
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, in_buf_size);

			// 设置录音变化周期
			int ret = audioRecord.setPositionNotificationPeriod(_recorderBuf.length / 2);
			audioRecord.setRecordPositionUpdateListener(this, handler);
			
			int	iMinBufSize = AudioTrack.getMinBufferSize(8000,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			iMinBufSize = Math.max(iMinBufSize, 3200);
			
			audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,iMinBufSize,AudioTrack.MODE_STREAM);
			
			// 设置播放数据变化周期
			ret = audioTrack.setPositionNotificationPeriod(_playerBuf.length / 2);
			audioTrack.setPlaybackPositionUpdateListener(this, handler);
			
			try {
				// Blocks, dispatching messages and audio callbacks, until exitThread quits the
				// looper.
				Looper.loop();
				
				restoreAudioSetting();
			} finally {
				if (audioTrack != null){
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
				
				if(audioRecord != null){
					try {
						audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
	}
}
