/*
 * Runs an 8000 Hz mono 16-bit voice path on two worker threads that the output device starts and
 * stops together. The play thread pulls audio from UctApi into an AudioTrack. The mic thread reads
 * an AudioRecord and pushes each block back to UctApi with an estimated delay. Both threads share
 * the played-sample count, the playback position and the current track through init and
 * countPlayDelayMs, and every update of those fields happens under the UCT write lock. The input
 * device does nothing; capture is driven entirely by the output device's StartDevice and
 * StopDevice.
 */
package com.android.uct.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.android.uct.UctApi;
import com.android.uct.service.IUCTDevice;
import com.android.uct.util.UCTUtils;

import java.util.concurrent.locks.Lock;

public class VoiceEngineWaveDevice1 {
	private WavePlayThread playThread = null;
	private WaveMicThread micThread = null;
	private static VoiceEngineWaveDevice1 instance = null;
	
	private static final int TYPE_CONTRL_VOLUME    = 1;
	private static final int TYPE_CONTRL_SPEAK     = 2;
	private static final int TYPE_CONTRL_NORMAL    = 3;
	private static final int TYPE_CONTRL_BLUETOOTH = 4;
	
	private static final int ONE_TICK_TIME = 16;
	
	private int       _bufferedRecSamples = 0;
	private int       _bufferedPlaySamples = 0;
	private int       _playPosition = 0;
	private volatile int       _delayPlayout = 0;
	private volatile int       _delayRec = 0;
	
	/**
	 * Creates the single instance lazily under the class monitor, so concurrent first calls get
	 * the same object; the context passed on any later call is ignored.
	 */
	public static VoiceEngineWaveDevice1 getInstance(Context context){
		synchronized (VoiceEngineWaveDevice1.class) {
			if(instance == null){
				instance = new VoiceEngineWaveDevice1(context);
			}	
			return instance;
		}
	}
	
	private Context context = null;
	private VoiceDeviceControler controler;
	private VoiceEngineWaveDevice1(Context context){
		this.context = context;
		controler = new VoiceDeviceControler(context);
	}
	
	public IUCTDevice getWaveOutDevice(){
		return this.waveOutDevice;
	}
	
	public IUCTDevice getWaveInDevice(){
		return this.waveInDevice;
	}
	
	
	/**
	 * Every method is a no-op returning 0; recording is done by WaveMicThread, which the output
	 * device starts.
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

		// Maps type 2 to controler.setDevice(1), type 3 to setDevice(0) and type 4 to
		// setDevice(2). The value and any other type, including TYPE_CONTRL_VOLUME, are ignored,
		// and 0 is always returned.
		@Override
		public int SetDevicePara(int type, int value) {
				
				switch(type){
				case TYPE_CONTRL_SPEAK:
					controler.setDevice(1);
					break;
				//普通状态
				case TYPE_CONTRL_NORMAL:
					controler.setDevice(0);
					break;	
				
				case TYPE_CONTRL_BLUETOOTH:
					controler.setDevice(2);
					break;	
				}
			
			return 0;
		}

		@Override
		public int StartDevice() {
				// Threads are created under the write lock so a concurrent StopDevice sees a
				// consistent pair, then started from local copies after the lock is released.
				WavePlayThread tmp_playThread = null;
				WaveMicThread tmp_micThread = null;
				Lock __lock =UCTUtils.getUctWriteLock();
				__lock.lock();
				try {
					if(playThread==null){
						playThread = new WavePlayThread();
					}
					if(micThread==null){
						micThread = new WaveMicThread();
					}
					tmp_playThread = playThread;
					tmp_micThread = micThread;
				}finally{
					__lock.unlock();
				}
				tmp_playThread.startService();
				tmp_micThread.startService();
			return 0;
		}

		@Override
		public int StopDevice() {
				// The fields are cleared under the lock before the threads are signalled, so a
				// following StartDevice builds fresh threads rather than reusing stopping ones.
				WavePlayThread tmp_playThread = null;
				WaveMicThread tmp_micThread = null;
				Lock __lock =UCTUtils.getUctWriteLock();
				__lock.lock();
				try {
					tmp_playThread = playThread;
					tmp_micThread = micThread;
					playThread = null;
					micThread = null;
				}finally{
					__lock.unlock();
				}
				if(tmp_playThread!=null){
					tmp_playThread.stopService();
				}
				if(tmp_micThread!=null){
					tmp_micThread.stopService();
				}
				// Each join waits at most 1000 ms, so StopDevice can return while a thread is
				// still releasing its audio object.
				try {
					if(tmp_playThread!=null){
						tmp_playThread.join(1000);
					}
					if(tmp_micThread!=null){
						tmp_micThread.join(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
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
			// Reports the whole length as consumed without using the data, because WavePlayThread
			// pulls playback data from UctApi itself.
			return len;
		}
		
	};
	
	private class WavePlayThread extends Thread{
		/**
		 * Written by stopService from another thread, hence volatile; the loops read it once per
		 * pass.
		 */
		private volatile boolean mIsStoped = false;
		public WavePlayThread(){
			this.setName("VoiceEnginePlayThread");
		}
		
		public void stopService(){	
			mIsStoped = true;
		}
		
		public void startService(){
			mIsStoped = false;
			this.start();
		}
		
		@SuppressWarnings("deprecation")
		private void __run() {
			int ret = 0;
			controler.start();
			// 3200 bytes is 1600 samples, or 200 ms at 8000 Hz, and the track buffer is made at
			// least that large.
			byte[] tmpDataBuf = new byte[3200];
			int iMinBufSize = AudioTrack.getMinBufferSize(8000,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			iMinBufSize = Math.max(iMinBufSize, tmpDataBuf.length);
			int sleepTime = ONE_TICK_TIME, len = 0, written = 0;
			long time = 0;
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,iMinBufSize,
					AudioTrack.MODE_STREAM);
			audioTrack.play();
			// Publishes the track to countPlayDelayMs and resets the counters, so the mic thread's
			// delay estimate follows this track.
			init(audioTrack);
			try{
				for(;;){
					if(mIsStoped) break;
					
					controler.checkChanged();
					
					sleepTime = 50;// 50ms
					len = 0;
					// Data is fetched only while less than 250 ms is queued. For example, 1600
					// queued samples is 200 ms, so up to another 3200 bytes is requested.
					ret = countPlayDelayMs();
					// 播放缓存不足250ms时取数据
					if(ret<250){
						len = UctApi.do_UCTGetPlayData(tmpDataBuf, tmpDataBuf.length, 0);
					
						if(len>0){
							time = System.currentTimeMillis();
							
							written = audioTrack.write(tmpDataBuf, 0, len);
							// The sleep scales with the bytes written: 3200 bytes gives
							// (3200/320)*16 = 160 ms, less the time the write took. If the write
							// took that long or longer, the loop continues without sleeping.
							sleepTime = (written/320) * ONE_TICK_TIME;
							// countPlayDelayMs on the mic thread changes the same counter under this lock.
							Lock lock = UCTUtils.getUctWriteLock();
							lock.lock();
							try {
								// Each 16-bit sample is 2 bytes, so shifting right by one converts
								// bytes to samples.
								_bufferedPlaySamples += written>>1;
							} finally {
								lock.unlock();
							}
							long timeTask = System.currentTimeMillis()-time;
							if(timeTask>=sleepTime){
								continue;
							}
							sleepTime -= timeTask;
						}
					}
						// With no data, or with 250 ms or more already queued, the thread waits 50
						// ms before polling again.
						try {
							if(sleepTime>0){
								Thread.sleep(sleepTime);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			}finally{
				if(audioTrack!=null){
					// Clearing the track first makes countPlayDelayMs return its fixed 25 ms
					// instead of querying a track that is about to be released.
					init(null);
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			}
		}
		
		@Override
		public void run() {
			while(!mIsStoped){
				__run();
			}		
			// Runs once the stop flag ends the loop, pairing with the controler.start() at the top
			// of __run.
			controler.stop();
		}
	}
	
	/**
	 * Resets the playback counters and sets the fixed record delay: 25*8 = 200 samples, which at 8
	 * samples per millisecond gives _delayRec = 25 ms. A null track means no playback is active.
	 */
	private void init(AudioTrack audioTrack){
		Lock lock =UCTUtils.getUctWriteLock();
		lock.lock();
		try {
			this._bufferedPlaySamples = 0;
			this._delayPlayout = 0;
			
			//麦克风缓存
			_bufferedRecSamples = 25 * (8);
			
			//麦克风延迟发送
			_delayRec = _bufferedRecSamples/8;
			
			currentPlayAudioTrack = audioTrack;
		} finally{ 
			lock.unlock();
		}
	}
	private AudioTrack currentPlayAudioTrack;
	
	/**
	 * Estimates the milliseconds still queued in the play track as samples written minus head
	 * advance, divided by 8 samples per ms. For example, 1600 samples written with the head moving
	 * from 0 to 800 leaves 800 samples, which is 100 ms. With no track, or a head at 0 or unmoved
	 * since the last call, it returns 25. A head behind the saved position resets that position to
	 * 0 and returns the previous estimate.
	 */
	private int countPlayDelayMs(){
		Lock __lock =UCTUtils.getUctWriteLock();
		__lock.lock();
		try {
			
			if(null==currentPlayAudioTrack){
				return 25;
			}
					
			int pos = currentPlayAudioTrack.getPlaybackHeadPosition();
			if(pos<_playPosition){
				_playPosition = 0;
			}else if(pos==0 || pos==_playPosition){
					/** 播放停顿,减少时间，减少延迟 **/
				_delayPlayout = 25;
				return _delayPlayout;
			}else{
				int diff = pos - _playPosition;
					_bufferedPlaySamples -= diff;
					_playPosition = pos;
						if (_bufferedPlaySamples > 0) {
							_delayPlayout =  _bufferedPlaySamples / (8);
						} else {
							_bufferedPlaySamples = 0;
							_delayPlayout = 0;
						}
				}
			return _delayPlayout;
		} finally{
			__lock.unlock();
		}
		
	}
	
	private class WaveMicThread extends Thread{
		private volatile boolean mIsStoped = false;
		public WaveMicThread(){
			this.setName("VoiceEngineMicThread");
		}
		
		public void stopService(){
			mIsStoped = true;
		}
		
		public void startService(){
			mIsStoped = false;
			this.start();
		}
		
		
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// The recorder buffer is at least 1600 bytes, matching the 1600-byte read, which is
			// 800 samples or 100 ms.
			int	in_buf_size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			in_buf_size = Math.max(in_buf_size, 1600);
			@SuppressWarnings("deprecation")
			AudioRecord  audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, 
					 AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, in_buf_size);
			byte[] tmpDataBuf = new byte[1600];
			audioRecord.startRecording();
			int len=0, delayMs = 0,  sleepTime = 0;
			long time=0;
			try {
				while(!mIsStoped){
						delayMs = countPlayDelayMs();
						time = System.currentTimeMillis();
						len = audioRecord.read(tmpDataBuf, 0, tmpDataBuf.length);
						
						if(len>0){
							// A full 1600-byte read sleeps (1600/320)*16 = 80 ms less the elapsed
							// time; an empty or failed read waits 50 ms.
							sleepTime = (len/320) * ONE_TICK_TIME;
						}else{
							sleepTime = 50;
						}
						
						if(len>0){
							// The reported delay is the playback queue estimate, taken before the
							// read, plus the fixed 25 ms set by init.
							UctApi.do_UCTPutMicData(tmpDataBuf, len, delayMs + _delayRec);
						}
						long timeTask = System.currentTimeMillis()-time;
						sleepTime -= timeTask;
						//如果时间不够，则也不需sleep
						try {
							if(sleepTime>0){
								Thread.sleep(sleepTime);
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
				}
			}finally{
				if(audioRecord!=null){
					// A failure while stopping or releasing is only logged, so it does not
					// propagate out of run.
					try {
							audioRecord.stop();
							audioRecord.release();
							audioRecord = null;
						
				    } catch (Throwable t) {
				        Log.e("WaveInDevice","catch Expcetion" ,t);
				    }
				}
			}
		}
	}
}
