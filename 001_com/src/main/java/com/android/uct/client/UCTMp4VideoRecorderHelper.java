/*
 * Records camera video with MediaRecorder as H.264 in a 3GPP container, written into a local
 * socket pipe rather than a file. A parser thread reads the other end of the pipe and hands each
 * encoded frame to a listener. The preview SurfaceHolder drives the lifecycle: surfaceChanged
 * restarts recording and surfaceDestroyed stops it. The parser skips container boxes until it
 * reaches mdat, then reads frames as a 4-byte big-endian length followed by that many bytes.
 */
package com.android.uct.client;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

/**
 * 类说明:Mp4录像类,收集录像数据
 */
public class UCTMp4VideoRecorderHelper implements SurfaceHolder.Callback{
	protected volatile boolean isRecorderStarted = false;//是否已经启动了
	protected Object lock = new Object();
	private UctLocalSocketPipe pipe = new UctLocalSocketPipe("UctVideoUp");
	private Camera camera = null;
	private SurfaceHolder holder;
	private MediaRecorder mMediaRecorder = new MediaRecorder();
	private IMp4VideoRecorderListener listener;
	
	public UCTMp4VideoRecorderHelper(IMp4VideoRecorderListener listener,SurfaceHolder previewSurfaceHolder){
		holder = previewSurfaceHolder;
		this.listener = listener;
		
		// Registering here lets surface events start and stop recording.
		holder.addCallback(this);
	}
	
	public interface IMp4VideoRecorderListener{
		/**
		 * 数据回调
		 * @param data
		 * @param length
		 * @param isKeyFrame
		 */
		public void onVideoFrameData(byte[] data, int length, boolean isKeyFrame);
	}
	
	private VideoParseThread mThread;
	
	private static class VideoParseThread extends Thread{
		private InputStream dataIps = null;
		private volatile boolean isStop = false;
		/**
		 * Stays true once mdat is found, so later loop passes skip the header search.
		 */
		private volatile boolean locationSucc = false;
		private IMp4VideoRecorderListener listener;
		
		VideoParseThread(InputStream ips,IMp4VideoRecorderListener listener){
			dataIps = ips;
			this.listener = listener;
		}
		
		private int readInt() throws IOException{
			byte[] tmpData = new byte[4];
			readData(tmpData, tmpData.length);
			// Big-endian, e.g. bytes 00 00 01 00 give 256, matching the byte order of box sizes
			// and frame lengths in the stream.
			return (((tmpData[3] & 0xFF) | (tmpData[2] & 0xFF) << 8 | (tmpData[1] & 0xFF) << 16 | (tmpData[0] & 0xFF) << 24));
		}
		
		private long readLong() throws IOException{
			byte[] tmpData = new byte[8];
			readData(tmpData, tmpData.length);
			return ((long)(tmpData[7] & 0xFF) | (long)(tmpData[6] & 0xFF) << 8 | (long)(tmpData[5] & 0xFF) << 16 | (long)(tmpData[4] & 0xFF) << 24) | 
				((long)(tmpData[3] & 0xFF) << 32 | (long)(tmpData[2] & 0xFF) << 40 | (long)(tmpData[1] & 0xFF) << 48 | (long)(tmpData[0] & 0xFF) << 56);
		}
		/**
		 * 读取固定长度的数据
		 * @param data
		 * @param len
		 * @throws IOException
		 */
		private void readData(byte[] data,int len) throws IOException{
			// Loops because read may return fewer bytes than asked; a negative count means end of
			// stream and becomes an IOException that ends the parser thread.
			int number = 0,num;
			int lost;
			while(number < len){
				lost =  len - number;
				num = dataIps.read(data,number,lost);
				if(num < 0)
					throw new IOException("end of stream");
				number += num;
			}
		}
		
		private int FOURCC(char c1, char c2, char c3, char c4) {
			// Packs four ASCII characters big-endian, so the result equals a box type as read by
			// readInt.
			return ( (c1 & 0xff) << 24 | (c2 & 0xff) << 16 | (c3 & 0xff) << 8 | (c4 & 0xff) );
		}
		
		private void skip(InputStream ips,long len) throws IOException
		{
			byte[] tmp = new byte[256];
			long number = 0;
			long lost;
			int num;
			while(number < len)
			{
				// Reads through a 256-byte scratch buffer, e.g. skipping 600 bytes reads 256, 256,
				// then 88.
				lost = (len-number) > tmp.length ?tmp.length : (len-number);
				num = dataIps.read(tmp,0,(int)lost);
				if(num < 0)
					throw new IOException("end of stream");
				number += num;
			}
		}
		
		private boolean locationFirstFrameData() throws IOException{
			if(locationSucc==true)
				return true;
			int mdat =FOURCC('m', 'd', 'a', 't');
			int chunk_type;
			long chunk_size;
			int data_offset=8;
			while(true)
			{
				chunk_size=readInt();
				chunk_type=readInt();
				// A size of 1 means a 64-bit size follows the type. Subtracting 8 makes the later
				// skip of chunk_size minus 8 cover the 16 header bytes already read, e.g. an
				// extended size of 40 skips 24.
				if (chunk_size == 1)
				{
					chunk_size=readLong();
					if (chunk_size<16)
					{
						return false;
					}
					chunk_size -= 8;
				}
				else if (chunk_size<8)
				{
					// Sizes below 8, including 0, cannot hold even the header. Returning false
					// makes run wait a second and then retry from the current stream position.
					return false;
				}
				if (chunk_type == mdat)
				{
					locationSucc=true;
					break;
				}
				// The 8-byte header is already consumed, so e.g. a box of size 24 skips 16 more
				// bytes.
				skip(dataIps,chunk_size-data_offset);
			}
			return true;
		}
		
		private int readFrame(byte[] data) throws IOException{
			int h264length = 0;
			// Each frame is a 4-byte big-endian length followed by the encoded bytes, read in full
			// into the caller's buffer.
			h264length = readInt();
			readData(data, h264length);
			return h264length;
		}
		
		@Override
		public void run() {
			try{
				// Reused for every frame, so a listener that keeps data must copy it before
				// returning.
				byte[] tmpData = new byte[640*360];
				int readLen = 0;
				while(!isStop){
					//检查是否有MDAT数据，有MDAT数据，就返回成功
					if(!locationFirstFrameData()){
						synchronized (this) {
							// Nothing here notifies this monitor, so the wait is a one-second
							// pause.
							wait(1000);
						}
						continue;
					}
					readLen = readFrame(tmpData);
					if(readLen>0&&listener!=null){
						listener.onVideoFrameData(tmpData, readLen, false);
					}
				}   
			}catch(Throwable e){
				e.printStackTrace();
				 
			}finally{
				// Closes the input end on any exit, including the end-of-stream IOException.
				if(dataIps != null){
					try {
						dataIps.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 开启录像
	 * @param sh
	 * @param isNeedOpenFrontCamera
	 */
	public void startVideoRecord(SurfaceHolder sh,boolean isNeedOpenFrontCamera){
		// Stopping first releases any previous recorder and nulls the field, so a new
		// MediaRecorder is always built below; the camera is released too when a recorder existed.
		stopVideoRecorder();
		if(mMediaRecorder == null){
			mMediaRecorder = new MediaRecorder();
		}
		// true opens the default camera. false prefers a front-facing camera (the first one found)
		// and falls back to the default.
		if(camera == null){
			if(isNeedOpenFrontCamera){
				camera = Camera.open();
			}else{
				if(android.os.Build.VERSION.SDK_INT >= 9){
				for(int i=0; i<Camera.getNumberOfCameras(); i++) {  
			          Camera.CameraInfo cameraInfo = new Camera.CameraInfo();  
			          Camera.getCameraInfo(i, cameraInfo);  
			          if (cameraInfo.facing ==  Camera.CameraInfo.CAMERA_FACING_FRONT) {//代表前置摄像头  
			        			camera = Camera.open(i);
			        			break;
			          }
				}
				}
				if(camera == null){
					camera = Camera.open();		
				}
			}
		}
		mMediaRecorder.reset();
		// The camera must be unlocked before MediaRecorder.setCamera so the recorder can use it.
		camera.unlock();
		mMediaRecorder.setCamera(camera);
		// The setters follow MediaRecorder's required order: source before output format, and
		// frame rate, size and encoder after it.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// Video frame rate
		mMediaRecorder.setVideoFrameRate(15);
		mMediaRecorder.setVideoSize(176, 144);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setPreviewDisplay(sh.getSurface());
		// Zero for both disables the duration and file-size limits.
		mMediaRecorder.setMaxDuration(0);
	    mMediaRecorder.setMaxFileSize(0);
	    // 录像数据写入本地管道，由解析线程读取
	    if(pipe.open()){
	    	mMediaRecorder.setOutputFile(pipe.getOutputFileDescriptor());
	    }
	    try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			mThread = new VideoParseThread(pipe.getInputStream(),listener);
			mThread.start();
			isRecorderStarted = true;
		} catch (IOException exception) {
			exception.printStackTrace();
	    	// A failure in prepare or start releases the recorder and camera, and leaves
	    	// isRecorderStarted false.
	    	stopVideoRecorder();
		} catch (RuntimeException exception) {
			exception.printStackTrace();
			stopVideoRecorder();
		}
	}
	
	/**
	 * 停止录像
	 */
	public void stopVideoRecorder(){
		if(mMediaRecorder != null){
			mMediaRecorder.reset();
			if (camera != null){
				camera.unlock();
				camera.release();
				camera = null;
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if(mThread != null){
			// The parser checks this flag only between frames or header attempts; a read already
			// in progress is not interrupted.
			mThread.isStop = true;
			mThread = null;
		}
		isRecorderStarted = false;
	}
	
	
	/**
	 * Every surface change restarts recording from scratch; false prefers the front camera.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		//开启录像
		startVideoRecord(holder,false);
	}

	/**
	 * Nothing to do here: recording waits for surfaceChanged, which follows creation.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopVideoRecorder();
	}

}
