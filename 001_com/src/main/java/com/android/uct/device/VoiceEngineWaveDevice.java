/*
 * Runs a shared voice wave device: one thread plays 8 kHz mono 16-bit PCM pulled from
 * UctApi.do_UCTGetPlayData, another records microphone PCM and pushes it to
 * UctApi.do_UCTPutMicData. The UctDevice from getWaveOutDevice controls both: StartDevice and
 * StopDevice wake or park the threads, then through a posted runnable take or drop audio focus and
 * start or stop the VoiceDeviceControler route. Each thread waits on its own lock between sessions
 * and ends only through exitThread, called from dispose. Counters guarded by the instance monitor
 * track samples written to the AudioTrack, so countPlayDelayMs can estimate the playout delay sent
 * with each microphone block.
 */
package com.android.uct.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.android.uct.UctApi;
import com.android.uct.service.IUCTDevice;
import com.android.uct.service.UctSvcApi;
import com.android.uct.util.UCTUtils;

public class VoiceEngineWaveDevice {
	
	private WavePlayThread playThread = null;
	private WaveMicThread micThread = null;
	private static VoiceEngineWaveDevice instance = null;
	/**
	 * Only the first call's context and controler are used; later arguments are ignored.
	 */
	public static VoiceEngineWaveDevice getInstance(Context context,VoiceDeviceControler controler){
		synchronized (VoiceEngineWaveDevice.class) {
			if(instance == null){
				instance = new VoiceEngineWaveDevice(context, controler);
			}
			return instance;
		}
	}
	
	private Context context = null;
	private IUCTDevice waveOutDevice = null;
	private VoiceDeviceControler controler = null;
	
	private VoiceEngineWaveDevice(Context context,VoiceDeviceControler controler){
		this(context, controler, true);
	}

	/** startThreads false: VoiceEngineWaveDeviceOneThread does the work of both threads on its own one. */
	VoiceEngineWaveDevice(Context context, VoiceDeviceControler controler, boolean startThreads){
		this.context = context;
		this.controler = controler;
		waveOutDevice =  new UctDevice();
    	playThread = new WavePlayThread();
    	micThread = new WaveMicThread();
    	if (startThreads) {
    	playThread.start();
    	micThread.start();
    	}
	}
	
	public IUCTDevice getWaveOutDevice(){
		return waveOutDevice;
	}
	public IUCTDevice getWaveInDevice(){
		return waveInDevice;
	}
	/**
	 * Every method does nothing and returns 0; microphone capture is driven by WaveMicThread when
	 * the out device is started.
	 */
	private IUCTDevice waveInDevice = new IUCTDevice() {
		
		@Override
		public int writeData(byte[] dataBuf, int len) {
			return 0;
		}
		
		@Override
		public int StopDevice() {
			return 0;
		}
		
		@Override
		public int StartDevice() {
			return 0;
		}
		
		@Override
		public int SetDevicePara(int type, int value) {
			return 0;
		}
		
		@Override
		public int readData(byte[] dataBuf, int len) {
			return 0;
		}
		
		@Override
		public void dispose() {
		}
		
		@Override
		public void checkDeviceOpening() {
		}
	};
	
	public class UctDevice implements IUCTDevice,OnAudioFocusChangeListener{
		private AudioManager audioManager = null;
		private boolean isVoiceFocus = false;
		
		public UctDevice(){
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		}
		
		@Override
		public int writeData(byte[] dataBuf, int len){
			return len;
		}
		
		@Override
		public int StopDevice() {
			
			// The threads are flagged at once, while giving up focus and stopping the controler
			// run later through UCTUtils.delay.
			playThread.stopService();
	    	micThread.stopService();
	    	
	    	UCTUtils.delay(0, new Runnable() {
				
				@Override
				public void run() {
					if(isVoiceFocus){
				            audioManager.abandonAudioFocus(UctDevice.this);
							isVoiceFocus = false;
					}
					
					controler.stop();
				}
			});
	    	
	    	return 0;
		}
		
		@Override
		public int StartDevice() {
			
			playThread.startService();
	    	micThread.startService();
			
			UCTUtils.delay(0, new Runnable() {
				
				@Override
				public void run() {
					TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE );
		            // During a ringing or active phone call, focus is not requested and the
		            // controler is not started; both gains are set to 1 instead.
		            switch (mTelephonyManager.getCallState()) {
		            case TelephonyManager.CALL_STATE_RINGING:
		            case TelephonyManager.CALL_STATE_OFFHOOK:
		            	UctSvcApi.setMicGain(1);
		            	UctSvcApi.setSpeakerGain(1);
		                break;
		            	default:
		            {

						audioManager.requestAudioFocus(UctDevice.this,
								AudioManager.STREAM_VOICE_CALL,
								AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					isVoiceFocus = true;
		            controler.start();
		            }
		                break;
		            }
				}
			});
			
			return 0;
		}
		
		@Override
		public int SetDevicePara(int type, int value) {
			// Negative types are ignored and report 0.
			if(type < 0 ) {
				return 0;
			}
			return __SetDevicePara(type, value);
		}
		
		@Override
		public int readData(byte[] dataBuf, int len) {
			return 0;
		}
		
		@Override
		public void dispose() {
			
			playThread.exitThread();
	    	micThread.exitThread();
		}
		@Override
		public void checkDeviceOpening() {
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
		}
    }

    
    /**
     * Sleep budgets are 16 ms per 320 bytes written or read, e.g. 3200 bytes gives 10 × 16 = 160
     * ms.
     */
    static final int ONE_TICK_TIME = 16; // in millisecond
    private int _bufferedRecSamples = 0;
    /**
     * Samples written to the track minus samples it has played; divided by 8 this gives
     * milliseconds at 8000 samples per second.
     */
    int _bufferedPlaySamples = 0;
    private int _playPosition = 0;
    private volatile int _delayPlayout = 0;
    /**
     * Fixed recording delay: init sets it to 200 / 8 = 25 ms.
     */
    volatile int _delayRec = 0;
	private AudioTrack currentPlayAudioTrack;
    /**
     * Called with the new track once it is built and with null before it is released, resetting
     * the delay counters each time.
     */
    void init(AudioTrack audioTrack)
    {
    	synchronized (this) {
    		_bufferedPlaySamples = 0;
            _delayPlayout = 0;

            _bufferedRecSamples = 200;
            _delayRec = _bufferedRecSamples / 8;
            
            currentPlayAudioTrack = audioTrack;
        }
    }

	private class WavePlayThread extends Thread {
		
    	/**
    	 * mIsStoped ends the thread for good; mIsPlaying only switches the inner playback loop on
    	 * or off.
    	 */
    	private volatile boolean mIsStoped = false;
    	private volatile boolean mIsPlaying = false;
		private Object lock = new Object();
		public WavePlayThread() {
			setName("VoiceEnginePlayThread");
		}
		
		public void stopService() {
			synchronized (lock) {
				mIsPlaying = false;
				lock.notifyAll();
			}
		}
		
		public void startService() {
			synchronized (lock) {
				mIsPlaying = true;
				lock.notifyAll();
			}
		}
		
		public void exitThread() {
			synchronized (lock) {
				mIsPlaying = false;
				mIsStoped = true;
				lock.notifyAll();
			}
		}

		private AudioTrack audioTrack;
		/**
		 * One play session: controler.start on entry and controler.stop in finally pair the route
		 * with the session.
		 */
		private void __run() {
			controler.start();
		          
			byte[] tmpDataBuf = new byte[3200];
			int sleepTime = ONE_TICK_TIME;
			
			try {
				while (!mIsStoped && mIsPlaying) {
					controler.checkChanged();
					
					sleepTime = 50;
					int delayMs = countPlayDelayMs();
					// New data is fetched only while under 250 ms is estimated to be queued;
					// otherwise the loop sleeps 50 ms.
					if (delayMs < 250) {
						int len = UctApi.do_UCTGetPlayData(tmpDataBuf, tmpDataBuf.length, 0);
						if (len > 0) {
							long time = System.currentTimeMillis();
							int t_written = audioTrack.write(tmpDataBuf, 0, len);
							// Integer division: 3200 bytes gives 160 ms, but fewer than 320 bytes
							// gives 0, and the loop then does not sleep.
							sleepTime = t_written / 320 * ONE_TICK_TIME;
							
							synchronized (VoiceEngineWaveDevice.this) {
								// Shifting right by one turns 16-bit bytes into samples, e.g. 3200
								// bytes into 1600 samples.
								_bufferedPlaySamples += t_written >> 1;
							}

							long timeTask = System.currentTimeMillis() - time;
							// If writing took up the whole budget, the loop goes round at once
							// without sleeping.
							if (timeTask >= sleepTime) {
								continue;
							}
							
							sleepTime -= timeTask;
						}
					}
					
					try {
						if (sleepTime > 0) {
							Thread.sleep(sleepTime);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} finally {
				// Pause, flush and play drop any queued audio so the next session starts empty
				// while the track keeps playing.
				if (audioTrack != null) {
				  audioTrack.pause();
				  audioTrack.flush();
				  audioTrack.play();
				}
				
				controler.stop();
			}
		}

		@Override
		public void run() {
			try {
				Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			
			// The buffer is at least 3200 bytes, which is 200 ms at 16000 bytes per second.
			int iMinBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
					AudioFormat.ENCODING_PCM_16BIT);
			iMinBufSize = Math.max(iMinBufSize, 3200); // at least 200ms
			audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, 
					AudioFormat.CHANNEL_CONFIGURATION_MONO, 
					AudioFormat.ENCODING_PCM_16BIT, iMinBufSize, 
					AudioTrack.MODE_STREAM);
			if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				audioTrack.release();
				audioTrack = null;
				// Cannot create the AudioTrack with STREAM_VOICE_CALL, use the next best thing
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, 
						AudioFormat.CHANNEL_CONFIGURATION_MONO, 
						AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
						AudioTrack.MODE_STREAM);
			}
			
			// Publishing the track lets countPlayDelayMs read its head position; the track stays
			// playing between sessions.
			init(audioTrack);
			audioTrack.play();
			try {
				while (!mIsStoped) {
					boolean bRun = false;
                    try {
                        // startService, stopService and exitThread all notifyAll on this lock;
                        // mIsStoped is checked again after waking, so exitThread ends the thread
                        // without another session.
                        synchronized (lock) {
               		     if (mIsStoped) {
                               break;
                         }
                            if (mIsPlaying) {
                                bRun = true;
                            }
                            else
                            {
                                lock.wait();
                            }
                            if (mIsStoped) {
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(bRun) {
                        __run();
                    }
				}
			} finally {
				if (audioTrack != null) {
					// Clearing the shared track first makes countPlayDelayMs fall back to 25 ms
					// before the track is released.
					init(null);
					
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			}
		}
    }

    /**
     * Mirrors the play thread's start, stop and exit handshake, using an AudioRecord that is
     * created once and released only when the thread ends.
     */
    private class WaveMicThread extends Thread {
    	private volatile boolean mIsStoped = false;
    	private volatile boolean mIsRecording = false;
		private Object lock = new Object();
		public WaveMicThread() {
			setName("VoiceEngineMicThread");
		}
		
		public void stopService() {
			synchronized (lock) {
				mIsRecording = false;
				lock.notifyAll();
			}
		}
		
		public void startService() {
			synchronized (lock) {
				mIsRecording = true;
				lock.notifyAll();
			}
		}
		
		public void exitThread() {
			synchronized (lock) {
				mIsRecording = false;
				mIsStoped = true;
				lock.notifyAll();
			}
		}
		
		private AudioRecord audioRecord;
		@Override
		public void run() {
			try {
				Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			int in_buf_size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			in_buf_size = Math.max(in_buf_size, 1600); // 100ms
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, in_buf_size);
			try {

				while (!mIsStoped) {
					boolean bRun = false;
                    try {
                        synchronized (lock) {
               		     if (mIsStoped) {
                               break;
                         }
                            if (mIsRecording) {
                                bRun = true;
                            }
                            else
                            {
                                // Parks the thread until startService, stopService or exitThread
                                // calls notifyAll.
                                lock.wait();
                            }
                            if (mIsStoped) {
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(bRun) {
                    	__run();
                    }
				}
			} finally {
				if (audioRecord != null) {
					try {
						audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Recording starts at the beginning of each session and stops in finally, so the same
		 * AudioRecord serves every session.
		 */
		public void  __run() {
			byte[] tmpDataBuf = new byte[1600];
			audioRecord.startRecording();
			try {
				while (!mIsStoped && mIsRecording) {
					
					// The playout delay is taken before the read and sent with the block, e.g. 100
					// ms plus the 25 ms _delayRec gives 125.
					int delayMs = countPlayDelayMs();
					
					long time = System.currentTimeMillis();
					int len = audioRecord.read(tmpDataBuf, 0, tmpDataBuf.length);
					// A full 1600-byte read gives an 80 ms budget, minus the time the read took; a
					// failed or empty read falls back to 50 ms.
					int sleepTime = len > 0 ? len / 320 * ONE_TICK_TIME : 50;
					if (len > 0) {
						UctApi.do_UCTPutMicData(tmpDataBuf, len, delayMs + _delayRec);
					}
					long timeTask = System.currentTimeMillis() - time;
					sleepTime -= timeTask;
					
					try {
						if (sleepTime > 0) {
							SystemClock.sleep(sleepTime);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (audioRecord != null) {
					audioRecord.stop();
				}
			}
		}
	}
	
	/**
	 * Only type 2 is handled and passes a DEVICE_ route id to setDevice; every type returns 0.
	 */
	public int __SetDevicePara(int type, int value) {
		switch (type) {
		case 2:
			controler.setDevice(value);
			break;
		default:
			break;
		}
		
		return 0;
	}
	
	/**
	 * Example: 1600 buffered samples and a head 800 samples ahead of _playPosition leave 800,
	 * giving 100 ms. A head at zero or unchanged gives 25 ms, and a head behind the saved position
	 * resets that position and returns the previous delay.
	 */
	int countPlayDelayMs() {
    	synchronized (this) {
        	if (currentPlayAudioTrack == null) {
        		return 25;
        	}
        	
            int pos = currentPlayAudioTrack.getPlaybackHeadPosition();
            if (pos < _playPosition) {  // reset or wrap around
                _playPosition = 0;
            } else if (pos != 0 && pos != _playPosition) {  // get curr pos
                _bufferedPlaySamples -= pos - _playPosition;
                _playPosition = pos;    // save new positions

                if (_bufferedPlaySamples > 0) {
                	_delayPlayout = _bufferedPlaySamples / 8;
                } else {
                	_bufferedPlaySamples = 0;
                    _delayPlayout = 0;
                }
            } else {
            	_delayPlayout = 25;
            }

    		return _delayPlayout;
        }
    }
}
