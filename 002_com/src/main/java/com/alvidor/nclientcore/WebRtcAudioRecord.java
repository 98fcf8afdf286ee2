/*
 * Captures 16-bit mono PCM through AudioRecord, optionally with the platform acoustic echo
 * canceler. InitRecording builds the recorder and returns the per-call sample count, and
 * StartRecording starts it. RecordAudio then reads repeatedly into the direct buffer _recBuffer,
 * and StopRecording tears everything down. _recLock keeps RecordAudio and StopRecording off the
 * recorder at the same time, and _doRecInit lets each session raise the reading thread's priority
 * once.
 */
package com.alvidor.nclientcore;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

// Implements record on top of Java's AudioRecord.
class WebRtcAudioRecord {

	private Context _context;
	private AudioRecord _audioRecord = null;

	/**
	 * 960 bytes, i.e. 480 16-bit samples, refilled from the start on every RecordAudio call.
	 */
	private ByteBuffer _recBuffer;
	private byte[] _tempBufRec;

	private final ReentrantLock _recLock = new ReentrantLock();

	private boolean _doRecInit = true;
	private boolean _isRecording = false;

	/**
	 * Samples in 5 ms at the configured rate, set by InitRecording and returned by it and by
	 * RecordAudio.
	 */
	private int _bufferedRecSamples = 0;

	private AcousticEchoCanceler _aec = null;

	/**
	 * Requested AEC state, kept so InitRecording can apply it to a canceler it creates later.
	 */
	private boolean _useBuiltInAEC = false;

	// Returns true when running on Jelly Bean (API 16) or higher.
	private static boolean runningOnJellyBeanOrHigher() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return true;
		}
		return false;
	}

	WebRtcAudioRecord() {
		try {
			_recBuffer = ByteBuffer.allocateDirect(2 * 480); // 960 bytes
		} catch (Exception e) {
			DoLog(e.getMessage());
		}
		_tempBufRec = new byte[2 * 480];

	}

	public static boolean BuiltInAECIsAvailable() {
		if (!runningOnJellyBeanOrHigher())
			return false;
		return AcousticEchoCanceler.isAvailable();
	}

	/**
	 * Stores the requested state and toggles any existing canceler now; returns -1 below API 16 or
	 * when toggling fails, else 0.
	 */
	private int EnableBuiltInAEC(boolean enable) {
		DoLog("EnableBuiltInAEC(" + enable + ')');
		if (!runningOnJellyBeanOrHigher())
			return -1;
		_useBuiltInAEC = enable;
		if (_aec != null) {
			int ret = _aec.setEnabled(enable);
			if (ret != AudioEffect.SUCCESS) {
				DoLogErr("AcousticEchoCanceler.setEnabled failed");
				return -1;
			}
			DoLog("AcousticEchoCanceler.getEnabled: " + _aec.getEnabled());
		}
		return 0;
	}	

	/**
	 * Releases any earlier recorder and canceler, then builds a mono 16-bit recorder with the
	 * platform minimum buffer size; returns 0 if it cannot be built or initialized, -1 if the
	 * canceler fails, else _bufferedRecSamples, e.g. 240 at 48000 Hz.
	 */
	private int InitRecording(int audioSource, int sampleRate) {

		// get the minimum buffer size that can be used
		AudioBluetoothDevice.getInstance().set_context(_context);
		int minRecBufSize = AudioRecord.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		int recBufSize = minRecBufSize;
		_bufferedRecSamples = sampleRate / 200;

		if (_audioRecord != null) {
			_audioRecord.release();
			_audioRecord = null;
		}
		if (_aec != null) {
			_aec.release();
			_aec = null;
		}

		DoLog("InitRecording:" + audioSource);
		// The capture source comes from common.is_DSMH2330(); the audioSource argument only
		// decides below whether a canceler is attached.
		int audio_source = common.is_DSMH2330() ? MediaRecorder.AudioSource.MIC
				: MediaRecorder.AudioSource.VOICE_COMMUNICATION;
		try {			
			_audioRecord = new AudioRecord(
					audio_source,
					sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, recBufSize);
		} catch (Exception e) {
			String s = e.getMessage();
			if (s != null)
				DoLog(s);
			return 0;
		}

		// check that the audioRecord is ready to be used

		DoLog("InitRecording :" + audioSource + ",new AudioRecord ok ");
		
		if (_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			DoLog("rec not initialized :" + sampleRate+","+_audioRecord.getState());
			return 0;
		}

		if (audioSource == MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
			// Attach AEC.
			DoLog("AcousticEchoCanceler.isAvailable: "
					+ BuiltInAECIsAvailable());
			if (!BuiltInAECIsAvailable()) {
				// Without platform AEC, recording goes on with no canceler attached.
				return _bufferedRecSamples;
			}
			_aec = AcousticEchoCanceler.create(_audioRecord.getAudioSessionId());
			if (_aec == null) {
				DoLogErr("AcousticEchoCanceler.create failed");
				return -1;
			}
			int ret = _aec.setEnabled(_useBuiltInAEC);
			if (ret != AudioEffect.SUCCESS) {
				DoLogErr("AcousticEchoCanceler.setEnabled failed");
				return -1;
			}
			AudioEffect.Descriptor descriptor = _aec.getDescriptor();
			DoLog("AcousticEchoCanceler name: " + descriptor.name + ", "
					+ "implementor: " + descriptor.implementor + ", "
					+ "uuid: " + descriptor.uuid);
			DoLog("AcousticEchoCanceler.getEnabled: " + _aec.getEnabled());
		}

		return _bufferedRecSamples;
	}

	/**
	 * _isRecording is set only when both starts succeed, yet 0 is returned either way.
	 */
	private int StartRecording() {

		DoLog("StartRecording");
		try {
			if (_audioRecord != null)
				_audioRecord.startRecording();
			AudioBluetoothDevice.getInstance().start(AudioBluetoothDevice.AUDIO_RECORD, null, null);

		} catch (IllegalStateException e) {
			e.printStackTrace();
			return 0;

		}
		_isRecording = true;
		DoLog("StartRecording ok");
		return 0;
	}

	private int StopRecording() {
		DoLog("StopRecording");
		// A RecordAudio call blocked on this lock then finds a null recorder and returns -2.
		_recLock.lock();
		DoLog("StopRecording 1");
		AudioBluetoothDevice.getInstance().stop(AudioBluetoothDevice.AUDIO_RECORD);
		try {

			if (_audioRecord != null) {
				if (_audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					// stop() throws an exception if the object isn't recording
					// in the first place
					try {
						_audioRecord.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return -1;
					}
				}
				if (_aec != null) {
					_aec.release();
					_aec = null;
				}

				_audioRecord.release();
				_audioRecord = null;
			}
		} finally {

			// Runs even when stop fails, so the lock is always released and the next session
			// raises thread priority again.
			_doRecInit = true;
			_recLock.unlock();
		}
		_isRecording = false;
		DoLog("StopRecording ok");
		return 0;
	}

	/**
	 * Reads up to lengthInBytes into the 960-byte scratch array, which bounds the length, and
	 * copies the whole array into _recBuffer; returns -2 without a recorder, -1 on a short read,
	 * otherwise _bufferedRecSamples.
	 */
	private int RecordAudio(int lengthInBytes) {

		_recLock.lock();
		try {
			if (_audioRecord == null) {
				DoLog("RecordAudio null ");
				_recLock.unlock();
				return -2; // We have probably closed down while waiting for rec
							// lock
			}
			// Set priority, only do once
			if (_doRecInit == true) {
				try {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				} catch (Exception e) {
					DoLog("Set rec thread priority failed: " + e.getMessage());
				}
				_doRecInit = false;
			}

			_recBuffer.rewind(); // Reset the position to start of buffer
			int readBytes = 0;

			readBytes = _audioRecord.read(_tempBufRec, 0, lengthInBytes);
			_recBuffer.put(_tempBufRec);
			if (readBytes != lengthInBytes) {

				DoLog("Could not read all data from sc (read = " + readBytes
						+ ", length = " + lengthInBytes + ")");
				_recLock.unlock();
				return -1;
			}

		} catch (Exception e) {
			DoLogErr("RecordAudio try failed: " + e.getMessage());
		}

		_recLock.unlock();
		return _bufferedRecSamples;

	}

	final String logTag = "WebRtcAudioRecord-Java";

	private void DoLog(String msg) {
		Log.d(logTag, msg);
	}

	private void DoLogErr(String msg) {
		Log.e(logTag, msg);
	}
}
