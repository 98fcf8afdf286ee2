/*
 * Keeps a process-wide Bluetooth SCO audio link in step with a Bluetooth headset and tells
 * registered users when SCO audio comes up or goes down. set_context stores the context once and
 * runs init, which registers a broadcast receiver and starts SCO; after that the receiver drives
 * everything. A headset connection schedules delayed SCO retries. An SCO connected event switches
 * the audio mode and runs every start listener, and a headset disconnect restores the mode and
 * runs every close listener. Listeners are keyed by a type string through start and stop, and the
 * state flags are shared by the receiver and the delayed retry.
 */
package com.alvidor.nclientcore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class AudioBluetoothDevice {
	private BroadcastReceiver receiver_=null;
	private Context context_=null;
	private AudioManager audioManager_;
	private String TAG="AudioBluetoothDevice";
	/**
	 * Created lazily by connect_bluetoothSco and set to null by start_bluetoothSco and
	 * close_bluetoothSco, which makes an already posted retry return without doing anything.
	 */
	private Handler Handler_=null;
	/**
	 * True while a retry is queued, so at most one retry is pending at a time.
	 */
	private boolean is_post_=false;
	/**
	 * Set when SCO audio reports connected and cleared on close; it controls whether the audio
	 * mode is saved and restored and whether the close listeners run.
	 */
	private boolean is_start_sco_=false;
	private int last_audio_mode_=0;
	
	private  final int MAX_CONNECT_COUNT=10;
	public static String AUDIO_TRACK="trace";
	public static String AUDIO_RECORD="record";
	/**
	 * Counts retries since the last reset; at MAX_CONNECT_COUNT (10) no more are scheduled until a
	 * headset or SCO connected event sets it back to 0.
	 */
	private int reconnect_count_=0;
	private ConcurrentHashMap<String,Runnable> start_sco_listener_=new ConcurrentHashMap<String, Runnable>();
	private ConcurrentHashMap<String,Runnable> close_sco_listener_=new ConcurrentHashMap<String, Runnable>();
	private AudioBluetoothDevice() {
	}

	private static AudioBluetoothDevice instance = null; 
	public static synchronized AudioBluetoothDevice getInstance() 
	{      
		if (instance == null) 
		{            
			instance = new AudioBluetoothDevice();          
		}
		return instance;  
	}
	
	/**
	 * Only the first call has effect; later calls keep the original context and never register a
	 * second receiver.
	 */
	public synchronized void set_context(Context context)
	{
		if(context_!=null)
		{
			return;
		}
		context_=context;
		init();
	}
	
	private Runnable make_null_runnable()
	{
		return new Runnable() {
			
			@Override
			public void run() {
			}
		};
	
	}
	
	/**
	 * A later call with the same type replaces that type's pair. A null runnable is stored as a
	 * no-op because ConcurrentHashMap rejects null values.
	 */
	public  synchronized void start(String type,Runnable start_sco_r,Runnable close_sco_r)
	{
		Log.d(TAG, "start:"+type+","+start_sco_listener_.size()+","+close_sco_listener_.size());
		start_sco_listener_.put(type, start_sco_r!=null?start_sco_r:make_null_runnable());
		close_sco_listener_.put(type,close_sco_r!=null?close_sco_r:make_null_runnable());
	}
	
	public  synchronized  void stop(String type)
	{
		Log.d(TAG, "stop:"+type+","+start_sco_listener_.size()+","+close_sco_listener_.size());
		start_sco_listener_.remove(type);
		close_sco_listener_.remove(type);
	}
	
	private int is_bluetooth_headset_connect()
	{
		  BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		int a1=   adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
		return a1;
	}
	private void startBluetoothSco()
	{
		Log.d(TAG,"startBluetoothSco");
		audioManager_.setBluetoothScoOn(true);
		Log.d(TAG,"startBluetoothSco 1");
		try
		{
			audioManager_.startBluetoothSco();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG,"startBluetoothSco 2");
	}
	private void stopBluetoothSco()
	{
		Log.d(TAG,"stopBluetoothSco");
		audioManager_.stopBluetoothSco();
		audioManager_.setBluetoothScoOn(false);
	}
	
	/**
	 * Schedules one SCO restart 500 ms later, or does nothing when a retry is already pending or
	 * 10 attempts have been made. Handler() binds to the calling thread's looper.
	 */
	private void connect_bluetoothSco( )
	{
		Log.d(TAG,"conect_bluetoothSco:"+(Handler_!=null)+","+is_post_);
		if(Handler_==null)
		{
			Handler_=new Handler();
		}
		if(is_post_)
		{
			return;
		}
		if(reconnect_count_>=MAX_CONNECT_COUNT)
		{
			return;
		}
		int nn=0;
		is_post_= Handler_.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG,"conect_bluetoothSco run reconnect:"+(Handler_!=null));
					is_post_=false;
					if(Handler_==null)return;
					// If SCO is still flagged on, it is turned off first, so each retry is a full
					// stop-then-start cycle.
					if(audioManager_.isBluetoothScoOn())
					{
						stopBluetoothSco();
					}
					startBluetoothSco();
					reconnect_count_++;
				}
			}, 500);
		
	}
	
	/**
	 * Clearing Handler_ makes any pending retry a no-op. Because the mode is only captured when
	 * SCO was not already started, a repeated connected event cannot overwrite the saved mode with
	 * MODE_IN_COMMUNICATION itself.
	 */
	private void start_bluetoothSco( )
	{
		Log.d(TAG,"start_bluetoothSco:"+(Handler_!=null));
		Handler_=null;
		// The mode is saved only on the first connected event before a close.
		if(!is_start_sco_)last_audio_mode_=audioManager_.getMode();
		audioManager_.setMode(AudioManager.MODE_IN_COMMUNICATION);
		reconnect_count_=0;
		is_start_sco_=true;
		for(Runnable r:start_sco_listener_.values())
		{
			if(r!=null)
			{
				r.run();
			}
		}
	}
	
	/**
	 * The mode restore and the close listeners run only if SCO had been started, so a disconnect
	 * with no prior SCO connection leaves the mode alone and notifies nobody. Stopping SCO and
	 * dropping the handler happen in either case.
	 */
	private void close_bluetoothSco()
	{
		Log.d(TAG,"close_bluetoothSco:"+(Handler_!=null));
		if(is_start_sco_)audioManager_.setMode(last_audio_mode_);
		if(is_start_sco_)
		{
			for(Runnable r:close_sco_listener_.values())
			{
				if(r!=null)
				{
					r.run();
				}
			}
		}
		is_start_sco_=false;
		if(audioManager_.isBluetoothScoOn())
		{
			stopBluetoothSco();
		}
		Handler_=null;
	}
	
	/**
	 * Reports the SCO audio state seen through broadcasts, not the headset profile state.
	 */
	public boolean is_connect()
	{
		return is_start_sco_;
	}
	
	private void init()
	{
		Log.d(TAG,"init");
		if(audioManager_==null)
		{
			audioManager_ =  (AudioManager)context_.getSystemService(Context.AUDIO_SERVICE);
		}
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		receiver_ = new BroadcastReceiver() {
			public void onReceive(Context context,final Intent intent) {
				//手机蓝牙连接状态
				final String action = intent.getAction();
				BluetoothDevice device =  intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(TAG, action);
				
			  if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equalsIgnoreCase(action)) {
				  
				  // The state is queried from the adapter's headset profile rather than read from
				  // the intent.
				  int state=is_bluetooth_headset_connect();
				  if(state==BluetoothAdapter.STATE_DISCONNECTED)
				  {
					  Log.d(TAG, device.getName()+":STATE_DISCONNECTED");
					  close_bluetoothSco();
				  }
				  else
					  if(BluetoothAdapter.STATE_CONNECTED==state)
					  {
						  Log.d(TAG, device.getName()+":STATE_CONNECTED");
						  // A fresh headset connection gets a full budget of 10 retries.
						  reconnect_count_=0;
						  connect_bluetoothSco();
					  }
					  else
					  {
						  Log.d(TAG, device.getName()+":"+state);
					  }
				  }
			//手机SCO连接状态
				if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equalsIgnoreCase(action)) {
					int state= intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
					 Log.d(TAG, "Audio SCO state: " + state+","+(Handler_!=null));
					
				      if (state==AudioManager.SCO_AUDIO_STATE_CONNECTED) 
				      {
				         start_bluetoothSco();
				      }
				      // When SCO drops while the headset profile state equals 2 and the receiver
				      // is still set, another retry is scheduled.
				      if(state==AudioManager.SCO_AUDIO_STATE_DISCONNECTED&&2==is_bluetooth_headset_connect()
				    		  &&receiver_!=null)
				      {
				    	  connect_bluetoothSco();
				      }
				}
			}
			};
		context_.registerReceiver(receiver_, intentFilter);
		// Stopping and then starting requests SCO from an off state at startup.
		stopBluetoothSco();
		startBluetoothSco();
	}
	/**
	 * Reverses init: it closes SCO and notifies listeners, waits 200 ms, unregisters the receiver
	 * and resets the flags. With no audio manager or context it does nothing.
	 */
	private void close()
	{
		Log.d(TAG,"close");
		if(audioManager_==null)return;
		if(context_==null)return;
		close_bluetoothSco();
		try
		{
			Thread.sleep(200);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if(receiver_!=null)
		{
			context_.unregisterReceiver(receiver_);
			receiver_=null;
		}
        is_post_ =false;
        is_start_sco_=false;
        reconnect_count_=0;
	}
}
