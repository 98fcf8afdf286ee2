/*
 * Captures camera preview frames on a dedicated looper thread, then encodes and sends them through
 * the native VideoClientApi calls. The outer task owns the preview SurfaceHolder and turns surface
 * callbacks and start, stop and switch requests into messages for the inner VideoUpThread. That
 * thread alone opens, configures and closes the camera, allocates the codec and the up-task
 * handle, and paces encoding to the configured frame rate. A frame is encoded only once init has
 * allocated a codec, a start request has produced an up-task handle and a preview size is known.
 * Disposal quits the looper, and the thread's finally block then releases the camera, the up task
 * and the codec.
 */
package com.android.uct.client;

import android.content.Context;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.UCTConfig;
import com.android.uct.UctApi;
import com.android.uct.service.IVideoUpTask;
import com.android.uct.util.SystemModifyUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

final public class UCTVideoUpTask_1 implements SurfaceHolder.Callback ,IVideoUpTask
{
	public static final int  NV21 = 0x00000011;
	private Paint mPaint = new Paint();
	
	private String videoIp;

	private SurfaceHolder  mSurfaceHolder;
	private UctClientStub  clientStub = null;
	private Camera.Size previewSize = null;
	private UCTConfig mUctCfg = null;
 
    /**
     * Set by dispose; once true, isSameSurface reports false for every holder.
     */
    private boolean   isDisposed=false;
    private Context context;
    @Override
	public boolean isSameSurface(SurfaceHolder surfaceHolder) {
		synchronized (this) {
			if( isDisposed ) return false;
			return mSurfaceHolder == surfaceHolder;
		}
	}

	/**
	 * The config is cloned, so the defaults filled in below (5 fps, 176x144, 100000 bit/s) never
	 * change the caller's object. The order matters: the thread must finish creating its handler
	 * before doInit, because doInit silently drops the request while the handler is null. The
	 * surface callback is added last, so surface events only reach a thread that is ready.
	 */
	UCTVideoUpTask_1(Context context ,UctClientStub stub, UCTConfig uctCfg,SurfaceView localPreview)
    {
       this.context = context;
       this.clientStub = stub;
       this.mUctCfg = uctCfg.getClone();
       if( this.mUctCfg.video_up_FrameRate <=0) this.mUctCfg.video_up_FrameRate=5;
       if( this.mUctCfg.video_up_width <=0) this.mUctCfg.video_up_width=176;
       if( this.mUctCfg.video_up_height <=0) this.mUctCfg.video_up_height=144;
       if( this.mUctCfg.video_up_iBitRate <=0) this.mUctCfg.video_up_iBitRate = 100*1000;
       
       // The requested preview size is the upload size; initCamera asks the camera for exactly
       // this size.
       this.mUctCfg.video_org_height=this.mUctCfg.video_up_height;
       this.mUctCfg.video_org_width=this.mUctCfg.video_up_width;

       VideoClientApi._VideoStart(context);
       mSurfaceHolder = localPreview.getHolder() ;
 	   mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)  ;
 	   mSurfaceHolder.setKeepScreenOn(true);
       this.m_upThread = new VideoUpThread(this);
       this.m_upThread.waitForStarted();
       this.m_upThread.doInit(this.mUctCfg);
       mSurfaceHolder.addCallback(this);  	   
    }
	
	
	/**
	 * Runs its own Looper and handles every camera and codec operation in handleMessage, so these
	 * steps run one at a time on this thread. Public methods called from other threads only post
	 * messages, under lock, and return at once.
	 */
	private  static class VideoUpThread extends Thread implements Handler.Callback,Camera.AutoFocusCallback,Camera.PreviewCallback
	{
	    private int orgWidth = 176;
	    private int orgHeight = 144;
	    /**
	     * Counts encoded frames; the frame sent with index 0 is flagged with 1, so at 5 fps one
	     * frame in every five carries the flag.
	     */
	    private int iFrameFlagIndex = 0;
	    private int iFrameRate =15;
	    /**
	     * Milliseconds between encoded frames; init recomputes it as 1000 / frame rate, e.g. 15
	     * fps gives 66.
	     */
	    private int tickTime = 66; //		minisecond
	    private byte[] encodeData = null; 
	    private Camera.Size previewSize = null;
	    /**
	     * Both handles are 0 until the native calls return them; appendData encodes nothing while
	     * either is 0.
	     */
	    volatile int m_upTaskHandle = 0;
		volatile int m_videoCodecHadle = 0;
		private long preSystemTime = 0;
		/**
		 * busyTotalTime collects how far encoding has run past tickTime, and freeTitkTotalTime
		 * collects the time elapsed between frames; appendData uses both to decide when to skip
		 * frames.
		 */
		private long busyTotalTime = 0	;
		private long freeTitkTotalTime =0	 ;
		private boolean isTooBusy = false ;
		private UCTConfig mUctCfg = null;
	    /**
	     * Rotation passed to the encoder, chosen per camera and device model in initCamera.
	     */
	    private int encode_rocate =90;
	    private  String myDn = "";
		private String svcIp = "";
		private  UCTVideoUpTask_1 upTask =null;
		private UctVideoSpeedReport mSpeedReport;
		
		VideoUpThread(UCTVideoUpTask_1 upTask)
		{
		  setName("VideoUpThread_1");
		  this.upTask= upTask;	
		  this.isStoped=false;
		  start();
		}
		
		private static final int  MSG_ID_do_Start =2000;
		private static final int  MSG_ID_Append_Data =2001;
		private static final int  MSG_ID_doInit =2002;
		private static final int  MSG_ID_surfaceCreated =2003;
		private static final int  MSG_ID_surfaceDisposed =2004;
		private static final int  MSG_ID_switchCamera =2005;

		private 	Looper myLooper =null;
		private 	Handler  msgHander =null;
		private Camera camera = null;
		private long    preFocusTime =-1;
		private boolean isEnableFocus =false;
		private  volatile boolean isStoped = false;
		
		
		private Object lock = new Object(); 
		/**
		 * Blocks the caller until run has created msgHander. The null check is made under the same
		 * lock that run notifies on, so the notification cannot be missed. If it is interrupted,
		 * it returns with the handler possibly still null.
		 */
		private 	void 	 waitForStarted()
		{
			synchronized (lock ) {
				try {
					if( msgHander==null) lock.wait();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		 /**
		  * Used only on SDK levels below 9 when a front camera is requested. Returns null unless
		  * one of the two vendor jars exists, and also when loading that jar throws.
		  */
		 private  Camera OpenHTCFontCamera()
		 {
			   Camera camera = null;

			   java.io.File fi = new java.io.File("/system/framework/com.htc.hardware.twinCamDevice.jar");
			   if(fi.exists()) 
			   {
			     try {
				    	camera = AllocateEVOFrontFacingCamera();
					} catch (Throwable e) {
						camera =null;
					}
			      return camera;
			   }

			   fi = new java.io.File("/system/framework/com.sprint.hardware.twinCamDevice.jar");
			   if(fi.exists()) 
			   {
			     try {
				    	camera = AllocateEVOFrontFacingCamera();
					} catch (Throwable e) {
						camera =null;
					}
			      return camera;
			   }
			   
			   return camera;
		 }
		 /**
		  * Loads the vendor jar with a DexClassLoader, using an app-private dexfiles folder as the
		  * optimized output directory. It then calls the static getFrontFacingCamera method by
		  * reflection. Reflection failures are thrown to the caller, which turns them into null.
		  */
		 private Camera AllocateEVOFrontFacingCamera() throws SecurityException,
				NoSuchMethodException, ClassNotFoundException,
				IllegalArgumentException, IllegalAccessException,
				InvocationTargetException {

			Camera camera = null;

			File mFilesDir = null;

			String frontClassName = null;
			String dexPath = null;

			File fi = new File(
					"/system/framework/com.htc.hardware.twinCamDevice.jar");
			frontClassName = "com.htc.hardware.twinCamDevice.FrontFacingCamera";
			boolean exists = fi.exists();
			if (!exists) {
				fi = new File(
						"/system/framework/com.sprint.hardware.twinCamDevice.jar");
				frontClassName = "com.sprint.hardware.twinCamDevice.FrontFacingCamera";
				exists = fi.exists();
			}
			if (!exists) {
				 
				return camera;
			}

			String path = "";

			if (upTask.context != null) {
				path = upTask.context.getFilesDir().getAbsolutePath();

				mFilesDir = new File(path, "dexfiles");
				if (!mFilesDir.exists()) {
					mFilesDir.mkdirs();
				}
			}
			// When context is null, path becomes just "/dexfiles", and no folder is created for
			// it.
			path += "/dexfiles";
			DexClassLoader dexLoader = new DexClassLoader(fi.getAbsolutePath(),
					path, null, ClassLoader.getSystemClassLoader());
			Class frontCameraClass = dexLoader.loadClass(frontClassName);

			Method getFrontFacingCamera = frontCameraClass.getDeclaredMethod(
					"getFrontFacingCamera", null);

			camera = (Camera) getFrontFacingCamera.invoke(null, null);
			return camera;

		}

		 
		/**
		 * Listed models skip setPreviewDisplay(null) and unlock(), matching the models that skip
		 * lock() in initCamera. The 200 ms sleep gives the device time after release before
		 * another open. Clearing surface makes the next initCamera reopen even for the same
		 * holder.
		 */
		private synchronized void  closeCamera()
		{ 
			if( camera != null )
			{
               if(isEnableFocus ) camera.cancelAutoFocus();
               try {
					camera.setPreviewCallback(null);
					if (!"BK919W".equals(Build.MODEL) && !"JZX-W19".equals(Build.MODEL) && !"GT-I9300".equals(Build.MODEL)
							&& !"Y600-U00".equals(Build.MODEL)&&!"Lenovo A850".equals(Build.MODEL)
							&& !"TLC S931".equals(Build.MODEL) && !"HUMMER H6".equals(Build.MODEL)
							&& !"PTM406".equals(Build.MODEL)
							&&!"HUAWEI G730-U00".equals(Build.MODEL)
							&&!"Coolpad7295".equals(Build.MODEL)
							&&!"HS-U980".equals(Build.MODEL)
							&&!"A8".equals(Build.MODEL)
							&&!"S600".equals(Build.MODEL)
							&&!"PTM406".equals(Build.MODEL)
							) {
						camera.setPreviewDisplay(null);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				camera.stopPreview();
				Log.i("UCTVideoUpTask_1", "closeCamera");
				try {

					camera.setPreviewCallback(null);
				} catch (Throwable e) {

					e.printStackTrace();
				}
				if (!"BK919W".equals(Build.MODEL) && !"JZX-W19".equals(Build.MODEL) && !"GT-I9300".equals(Build.MODEL)
						&& !"Y600-U00".equals(Build.MODEL)&&!"Lenovo A850".equals(Build.MODEL)
						&& !"TLC S931".equals(Build.MODEL) && !"HUMMER H6".equals(Build.MODEL)
						&& !"PTM406".equals(Build.MODEL)
						&&!"HUAWEI G730-U00".equals(Build.MODEL)
						&&!"Coolpad7295".equals(Build.MODEL)
						&&!"HS-U980".equals(Build.MODEL)
						&&!"S600".equals(Build.MODEL)
						&&!"PTM406".equals(Build.MODEL)
						&&!"A8".equals(Build.MODEL) 
						) {
					camera.unlock();
				}

				camera.release();
				camera = null;

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			surface=null;
		}

	    /**
	     * Records when the last autofocus finished, which starts the 2 second wait in
	     * onPreviewFrame.
	     */
	    public void  onAutoFocus(boolean success, Camera camera) 
		 {
	    	preFocusTime = System.currentTimeMillis();	
		 }
		  
		/**
		 * After each frame, starts another autofocus at least 2 s after the last one completed.
		 * Setting preFocusTime to -1 stops a second request until onAutoFocus runs.
		 */
		@Override
		public synchronized void onPreviewFrame(byte[] data, Camera camera) 
		{

			appendData(data);
			if( isEnableFocus && preFocusTime != -1 && (System.currentTimeMillis()-preFocusTime)>2000) 
			{
				preFocusTime=-1;
		 	   camera.autoFocus(this);
			}
		}
		
		private Surface surface =null;
		/**
		 * Returns at once if the preview already runs on this holder's surface; otherwise closes
		 * any camera and opens a new one. With video_open_front false, the first back-facing
		 * camera is used, falling back to camera 0. With it true, the first front-facing camera is
		 * used, falling back to Camera.open(). isOpenFont tracks whether the opened camera faces
		 * front, and it drives the rotation choice below.
		 */
		private synchronized void initCamera(SurfaceHolder surfaceHolder)
		{
			if( surface ==surfaceHolder.getSurface()) return;
 		   closeCamera();
 		   int cur_camera_orientation = -1;

 		   boolean isOpenFont = false;
 		    if( camera ==null)
 		    {
 		    	
		    if (!mUctCfg.video_open_front) {
				if (android.os.Build.VERSION.SDK_INT >= 9) {

					if (cur_camera_orientation == -1) {
						for (int cameraIndex = 0; cameraIndex < Camera
								.getNumberOfCameras(); cameraIndex++) {
							Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
							Camera.getCameraInfo(cameraIndex, cameraInfo);
							if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								camera = Camera.open(cameraIndex);
								Log.i("UCTVideoUpTask_1", "openCamera back");
								cur_camera_orientation =cameraInfo.orientation;
								break;
							}
						}
						if (camera == null && Camera.getNumberOfCameras() > 0) {
							Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
							Camera.getCameraInfo(0, cameraInfo);
							camera = Camera.open(0);
							cur_camera_orientation = cameraInfo.orientation;
							isOpenFont = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
						}
					}
				} else {
					camera = Camera.open();
				}
			} else {
				isOpenFont = true;
				if (android.os.Build.VERSION.SDK_INT >= 9) {

					for (int cameraIndex = 0; cameraIndex < Camera
							.getNumberOfCameras(); cameraIndex++) {
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						Camera.getCameraInfo(cameraIndex, cameraInfo);

						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							camera = Camera.open(cameraIndex);
							cur_camera_orientation = cameraInfo.orientation;
							Log.i("UCTVideoUpTask_1", "openCamera front");

							break;
						}
					}
				} else {
					camera = OpenHTCFontCamera();
				}

				if (camera == null) {
					isOpenFont = false;
					camera = Camera.open();
				}

			}
		    }
		    
		    
			

			Camera.Parameters parameters = camera.getParameters();

			String camera_id = parameters.get("camera-id");
			Log.i("UCTVideoUpTask", "camera_id = " + camera_id);

			// Before SDK 9 there is no camera index API, so a front camera is requested through
			// the camera-id or video_input parameter when the driver reports one.
			if (android.os.Build.VERSION.SDK_INT < 9) {
				if (mUctCfg.video_open_front) {
					String way = parameters.get("camera-id");
					if (way != null) {
						parameters.set("camera-id", 2);
					} else {
						way = parameters.get("video_input");
						if (way != null) {
							parameters.set("video_input", "secondary");
						}
					}
				}
			}

			if ("HUMMER H6".equals(Build.MODEL) || "Go G1".equals(Build.MODEL)||"S600".equals(Build.MODEL)||"PTM406".equals(Build.MODEL)) 
			{
				if( ! isOpenFont)
				{
				    camera.setDisplayOrientation(180);
				    encode_rocate =180;
				}
			}	else
			{
				 encode_rocate=0;
			}
			
            isEnableFocus = false;
			if( isOpenFont)
			{
				// For a front camera, e.g. orientation 270 gives (990-270)%180 = 0 and a display
				// rotation of 720%360 = 0; orientation 90 gives 0 and 180. UCTVideoAngleDefine
				// values replace these unless they are -1.
				encode_rocate =(990-cur_camera_orientation)%180;
		        if( UCTVideoAngleDefine.getFontAngle() !=-1)
		          {
		        	  camera.setDisplayOrientation(UCTVideoAngleDefine.getFontAngle());
		          }
		         else
		            camera.setDisplayOrientation((990-cur_camera_orientation)%360);
		        if( UCTVideoAngleDefine.getFontEncodeAngle() !=-1)
		           {
		        	encode_rocate = UCTVideoAngleDefine.getFontEncodeAngle();
		           }
		        else
		        {
		        if (android.os.Build.VERSION.SDK_INT >= 9) {

		        	// On SDK 9 and up, the sensor orientation replaces the value above, except on
		        	// the listed models, which encode unrotated.
		        	encode_rocate = cur_camera_orientation;
		     
		           if ("TLC S931".equals(Build.MODEL) || "PTM406".equals(Build.MODEL)
						|| "HUMMER H6".equals(Build.MODEL) 
						|| "HUAWEI G620-L72".equals(Build.MODEL)
						||"HD508".equals(Build.MODEL)
						||"HS-U980".equals(Build.MODEL)
						||"A8".equals(Build.MODEL)
						||"S600".equals(Build.MODEL)
						||"PTM406".equals(Build.MODEL)
						)
		                   encode_rocate=0;

		        }
		        
		        
		        }
		        
	        
			}

			// An exact match with the configured rate is used when supported. Otherwise the loop
			// keeps the running maximum and stops at the first rate above the target: for rates
			// [10, 15, 30] and a target of 20, it sets 30; when no rate is higher, it sets the
			// largest one.
			List<Integer> pfs = parameters.getSupportedPreviewFrameRates();
			if (pfs != null) {
				if (pfs.contains(mUctCfg.video_up_FrameRate))
				{
					parameters.setPreviewFrameRate(mUctCfg.video_up_FrameRate);
				} else if (pfs.size() > 0) {
					int max_fm = 0;
					for (Integer tmp : pfs) {
						max_fm = Math.max(max_fm, tmp);
						if (max_fm > mUctCfg.video_up_FrameRate)
							break;

					}
					parameters.setPreviewFrameRate(max_fm);

				}
				for (Integer tmp : pfs) {
					Log.i("UCTVideoUpTask", "SuportFrameRate = " +tmp );
					UctApi.do_WriteLog("UCTVideoUpTask SuportFrameRate = " +tmp+"\n" );
					
				}

			}

			// If reading or setting the format throws, the camera is closed here, and the later
			// getParameters call on a null camera throws to the caller; the surfaceCreated handler
			// then retries after 200 ms.
			try {
				pfs = parameters.getSupportedPreviewFormats();
				if (pfs != null) {
					if (pfs.contains(android.graphics.ImageFormat.NV21)) {
						parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
					}

					for (Integer tmp : pfs) {
						Log.i("UCTVideoUpTask", "SupportedPreviewFormat = "
								+ tmp);
						UctApi.do_WriteLog("UCTVideoUpTask SupportedPreviewFormat = "
								+ tmp +"\n");
					}
				}

			} catch (Throwable e1) {

				e1.printStackTrace();
				closeCamera();
			}

			List<Camera.Size> sizes = null;

			sizes = parameters.getSupportedPreviewSizes();

			boolean bSurportSize = false;

			// The preview size is only set on an exact match; otherwise the driver default stays,
			// and the encoder receives both the preview and the upload sizes. Only sizes checked
			// before a match are logged.
			if (sizes != null) {

				for (Camera.Size tmp : sizes) {
					if (tmp.width == mUctCfg.video_org_width
							&& tmp.height == mUctCfg.video_org_height) {

						bSurportSize = true;
						break;
					}
					Log.i("UCTVideoUpTask", "SupportedPreviewSize = "
							+ tmp.width + " X " + tmp.height);
					UctApi.do_WriteLog("UCTVideoUpTask SupportedPreviewSize = "
							+ tmp.width + " X " + tmp.height+"\n");
				}
			}

			if (bSurportSize) {
				parameters.setPreviewSize(mUctCfg.video_org_width,
						mUctCfg.video_org_height);
			}

			if (SystemModifyUtils.isJ2Series()) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else {
				List<String> focusModes = parameters.getSupportedFocusModes();
				if ("GT-I9502".equals(Build.MODEL)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				else if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				{
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

				}

			}

			camera.setParameters(parameters);

			// Read back after setParameters, because the driver may not have applied every value;
			// appendData uses this size as the frame size.
			previewSize = camera.getParameters().getPreviewSize();
			Log.i("UCTVideoUpTask", "CurrentPreviewSize = " + previewSize.width
					+ " X " + previewSize.height);

			try {
				if (!"BK919W".equals(Build.MODEL) && !"JZX-W19".equals(Build.MODEL) && !"GT-I9300".equals(Build.MODEL)
						&& !"Y600-U00".equals(Build.MODEL)&&!"Lenovo A850".equals(Build.MODEL)
						&& !"TLC S931".equals(Build.MODEL) && !"HUMMER H6".equals(Build.MODEL)
						&& !"PTM406".equals(Build.MODEL)
				        &&!"HUAWEI G730-U00".equals(Build.MODEL)
                        &&!"Coolpad7295".equals(Build.MODEL) 
                        &&!"HS-U980".equals(Build.MODEL)
                        &&!"S600".equals(Build.MODEL)
                        &&!"PTM406".equals(Build.MODEL)
						) {
					camera.lock();
				}
				camera.setPreviewDisplay(surfaceHolder);
				camera.setPreviewCallback(this);
				// The preview starts only once the holder has a surface, and surface is recorded
				// only then, so a holder without a surface is retried on the next event.
				if( surfaceHolder.getSurface() !=null)
				{
				  surface = surfaceHolder.getSurface() ;
				  camera.startPreview();
				  if( isEnableFocus ) preFocusTime= -1;
				}
			} catch (Throwable e) {
			    e.printStackTrace();
			    // After any failure to attach or start the preview, the next open picks the back
			    // camera.
			    mUctCfg.video_open_front=false; //控制后置打开
				closeCamera();
			}

		}
		 
		/**
		 * Posts the config; the handler allocates the codec and the speed report on this thread.
		 */
		private void   doInit(UCTConfig mUctCfg) 
		{  
			synchronized (lock) {
				if( msgHander==null ) return;
				if( isStoped) return ;
				
				Message msg =msgHander.obtainMessage(MSG_ID_doInit, mUctCfg);
				msgHander.sendMessage(msg);
			}
		}
		
		/**
		 * Pending create and dispose messages are removed first, so only the latest surface event
		 * runs.
		 */
		private void   do_onSurfaceCreated(SurfaceHolder surfaceHolder) 
		{
			synchronized (lock) {  
				if( msgHander==null ) return;
				if( isStoped) return ;
				msgHander.removeMessages(MSG_ID_surfaceCreated);
				msgHander.removeMessages(MSG_ID_surfaceDisposed);
				Message msg =msgHander.obtainMessage(MSG_ID_surfaceCreated, surfaceHolder);
				msgHander.sendMessage(msg);
			}
		}
		
		private void   do_onSurfaceDisposed(SurfaceHolder surfaceHolder) 
		{
			synchronized (lock) {
				if( msgHander==null ) return;
				if( isStoped) return ;
				msgHander.removeMessages(MSG_ID_surfaceCreated);
				msgHander.removeMessages(MSG_ID_surfaceDisposed);
				Message msg =msgHander.obtainMessage(MSG_ID_surfaceDisposed, surfaceHolder);
				msgHander.sendMessage(msg);
			}
		}
		
		/**
		 * Returns -1 if the thread has no handler or has been stopped; the start itself runs later
		 * on this thread.
		 */
		public int doStart(String dn,String ip) 
		{  
			synchronized (lock) {
			    if( msgHander==null ) return -1;
				if( isStoped) return -1;
				String [] arr = new String[2];
				arr[0] = dn;
				arr[1] = ip;
				Message   msg  = msgHander.obtainMessage(MSG_ID_do_Start, arr);
				msgHander.sendMessage(msg);
                return 0;
			}

		}
		  
		/**
		 * Sets isStoped under lock, so no new message can be posted afterwards. It removes pending
		 * start, append and init messages, then quits the looper, which runs the cleanup in run's
		 * finally block.
		 */
		public void doStop()
		{
			synchronized (lock) {
				isStoped= true;
				if( msgHander!=null ) 
				{
				  for( int msgId =MSG_ID_do_Start;msgId <=MSG_ID_doInit;msgId++)
				  {
				     msgHander.removeMessages(msgId);
				  }
				}
				if(myLooper!=null) myLooper.quit();		
			}
		}
		
		/**
		 * Paces encoding to tickTime. At 5 fps (tick 200) with frames every 33 ms, time builds up
		 * in freeTitkTotalTime until it reaches 200; then one frame is encoded and 200 is taken
		 * off. An encode lasting 250 ms adds 50 to busyTotalTime. Once that total passes 400, the
		 * frame is dropped, 400 is taken off, and isTooBusy sends the next frame straight back
		 * into this check.
		 */
		private void  appendData(byte[] data) 
		{

			 if( m_videoCodecHadle ==0 || m_upTaskHandle ==0 || previewSize==null) return;
			 
			 long diskTime;
			 // The first frame counts as one full tick, so it is encoded at once.
			 if( 0 ==preSystemTime ) diskTime = tickTime; 
			 else  diskTime = System.currentTimeMillis()-preSystemTime;

			 preSystemTime = System.currentTimeMillis();
				 
			 if( ! isTooBusy)
				 freeTitkTotalTime +=   diskTime ;
			 
			 if( isTooBusy ||  freeTitkTotalTime  >= tickTime)
			 {
				 //如果时间允许
				 
				 if( busyTotalTime  > tickTime*2)
				 {
					 //累计的编码超时超过两帧，跳过这一帧
					 busyTotalTime -= tickTime*2; ;
					 isTooBusy = true;
					 return ;
				 }
			    
			    freeTitkTotalTime -= tickTime; ;
			    
			    isTooBusy = false;
			    
				 if( iFrameFlagIndex >= iFrameRate ) iFrameFlagIndex=0;

				 long tastTime = System.currentTimeMillis();

			   int sendLen =  VideoClientApi.VideoEncAndSendNV21(m_upTaskHandle,
			    iFrameFlagIndex==0 ? 1:0, m_videoCodecHadle, data, previewSize.width,previewSize.height,
			    encodeData, mUctCfg.video_up_width, mUctCfg.video_up_height, encode_rocate);					 
			   
			   // sendLen above zero is taken as bytes sent and is added to the speed report.
			   if( sendLen>0 &&   mSpeedReport !=null ) mSpeedReport.updateDatalen(sendLen);
			   
			   tastTime =System.currentTimeMillis() - tastTime;
			   if(tastTime>tickTime ) 
			   {
				  busyTotalTime  +=  tastTime-tickTime;
			   }else  busyTotalTime += 0;
			      iFrameFlagIndex++;
			 } else { 
				 isTooBusy = false;
			 }
		}
		  
		/**
		 * Any exception from a message is caught here, so one failed message does not end the
		 * looper.
		 */
		@Override 
		public boolean handleMessage(Message msg)  
		{
	    try {
	    	__handleMessage(msg);
		} catch (Throwable e) {
		  e.printStackTrace();
		}
	    return true; 
		}
		
		private  boolean   __handleMessage(Message msg)  
		{
		 
		switch( msg.what )
		{
		 case  MSG_ID_do_Start:
			 { 
			 	String [] data = (String [] ) msg.obj;
			 	
				 String   my_Dn = data[0];
				 String   svc_Ip= data[1];
				 
		    // A request with a null address, or with the address already in use, is ignored, even
		    // if the DN differs. Otherwise the old up task is stopped before a new one starts, so
		    // only one handle is held at a time.
		    if(svc_Ip==null ) return true;
		     
			if( svc_Ip.equals(svcIp)) return true;
		
			
	  		 if( svcIp != null && myDn !=null && m_upTaskHandle !=0 &&  svcIp.equals(svc_Ip) && myDn.equals(my_Dn) )
	  			return true ;
			myDn = my_Dn;
			svcIp = svc_Ip;
	  		 
	  		 if( m_upTaskHandle !=0 ) 
	  		 {
	  			VideoClientApi._StopVideoUpTask(m_upTaskHandle); 
	  			m_upTaskHandle =0;
	  		 }
	  		
	  		m_upTaskHandle = VideoClientApi._StartVideoUpTask(my_Dn, svcIp, mUctCfg.video_port, mUctCfg.video_iPt, mUctCfg.video_up_width, mUctCfg.video_up_height, mUctCfg.video_up_iBitRate, mUctCfg.video_up_FrameRate, mUctCfg.video_up_iLinkType, upTask ) ;
			
			 }
			 break ;
		 // Handles buffers posted by appendData(byte[], Camera). Each buffer is encoded, then
		 // handed back to the camera with addCallbackBuffer for reuse.
		 case  MSG_ID_Append_Data:
			 {
				appendData((byte [] ) msg.obj );
				if( camera !=null )
			       camera.addCallbackBuffer((byte [] ) msg.obj);
			 }
			 break ;
             
		 // Replaces this thread's config with the posted one and builds a speed report from its
		 // frame rate and bit rate before init allocates the codec.
		 case  MSG_ID_doInit:
			 {
              mUctCfg  = (UCTConfig) msg.obj;
  			  mSpeedReport = new UctVideoSpeedReport(upTask.clientStub,  mUctCfg.video_up_FrameRate, mUctCfg.video_up_iBitRate, true, false);
        	  init();

			 }
			 break ;
		 case  MSG_ID_surfaceCreated:
			 {
				 SurfaceHolder sf = (SurfaceHolder) msg.obj;
				 // If opening the camera throws, the same holder is retried after 200 ms, with no
				 // limit on attempts.
				 try {
					 initCamera(sf);
				} catch (Throwable e) {
					e.printStackTrace();
					Message  m = msgHander.obtainMessage(MSG_ID_surfaceCreated,sf);
					msgHander.sendMessageDelayed(m, 200);
				}
			 }
			 break ;
		 case  MSG_ID_switchCamera:
			 {
				  // Flips the facing, closes the camera and reopens after 1500 ms. The close
				  // clears surface, so initCamera does not return early for the same holder.
				  mUctCfg.video_open_front = mUctCfg.video_open_front ?false:true;  
				  closeCamera();
				 SurfaceHolder sf = (SurfaceHolder) msg.obj;
				  Message  m = msgHander.obtainMessage(MSG_ID_surfaceCreated,sf);
				  msgHander.sendMessageDelayed(m, 1500);
			 }
			 break ;
		 case  MSG_ID_surfaceDisposed:
			 {
				 closeCamera();
			 }
			 break ;
		}
		return true;
		}
		
	  /**
	   * Creates the handler under lock and wakes waitForStarted. The finally block runs on this
	   * thread once the loop ends, releasing the camera, the up task and the codec in that order.
	   */
	  public void   run()
	  {
		  Looper.prepare();
		  synchronized (lock ) {
			myLooper =Looper.myLooper();
			msgHander = new Handler( myLooper, this);
			lock.notifyAll();
		  }
		 try {
			Looper.loop();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		 finally
		 {
			 closeCamera();
		  			switch( this.m_upTaskHandle )
					{
					case 0:
					break;
					default: 						
					 	VideoClientApi._StopVideoUpTask(m_upTaskHandle);
					 	break;
					}

		  			if(  m_videoCodecHadle !=0)				
		  	       {
		  		   VideoClientApi._VideoCodecFree(m_videoCodecHadle);
		  	       }		  			 
		 }
	  }
		
	  
		/**
		 * Returns null while the front camera is configured, even when a camera is open.
		 */
		private Camera getCamera()
		{
			return mUctCfg.video_open_front ? null: camera;
		}
		
		public void   do_switchCamera( SurfaceHolder  sf ) 
		{
			synchronized (lock)
			{
			   if( msgHander==null ) return;
				if( isStoped) return ;

				Message msg =msgHander.obtainMessage(MSG_ID_switchCamera, sf);
				msgHander.sendMessage(msg);
			}
		}
		
		/**
		 * Posts a frame buffer to this thread instead of encoding on the caller's thread; a
		 * refused post is only printed.
		 */
		public void  appendData(byte[] data, Camera camera)
		{
			synchronized  (lock  )
			{
				if( msgHander==null ) return;
				if( isStoped) return ;
				Message msg =msgHander.obtainMessage(MSG_ID_Append_Data, data);
				 boolean  b = msgHander.sendMessage(msg);			     
				if( ! b )  
				{
					System.out.println(" send msg failed");
				}
			}
		}
		
		/**
		 * Frees any codec held from an earlier init before allocating the new one. The buffer size
		 * comes from _Yuv420PSize and replaces the _VideoRGBTargertSize result. tickTime divides
		 * by the frame rate, which the constructor forces above 0; for example 10 fps gives 100
		 * ms. preSystemTime is reset so the next frame counts as a full tick.
		 */
		private void init()
		{ 
		
				if( this.m_videoCodecHadle !=0)
				{
					VideoClientApi._VideoCodecFree(this.m_videoCodecHadle); 
				}
				
				int new_m_videoCodecHadle=VideoClientApi._VideoCodecAlloc(1, mUctCfg.video_codecType, mUctCfg.video_up_width,
																		  mUctCfg.video_up_height, mUctCfg.video_up_iBitRate, mUctCfg.video_up_FrameRate, mUctCfg.video_up_FrameRate);
				int  size = VideoClientApi._VideoRGBTargertSize(mUctCfg.video_up_width, mUctCfg.video_up_height);
						size = VideoClientApi._Yuv420PSize(mUctCfg.video_up_width, mUctCfg.video_up_height);
				byte[] tmp_encodeData = new byte[size];
						
				this.m_videoCodecHadle = new_m_videoCodecHadle;
				
				this.orgWidth =mUctCfg.video_up_width;
				this.orgHeight = mUctCfg.video_up_height;
				this.encodeData      = tmp_encodeData;
				this.iFrameFlagIndex = 0;
				this.iFrameRate = mUctCfg.video_up_FrameRate;
				this.tickTime = 1000/iFrameRate;
				this.preSystemTime = 0;
		}

	}

	@Override
	public void init() {
		
	}
  
private VideoUpThread  m_upThread;
	
	public    void   surfaceCreated(SurfaceHolder surfaceHolder) {
	}
 
	/**
	 * Closing the camera is queued on the upload thread rather than done on the UI thread.
	 */
	public  void   surfaceDestroyed(SurfaceHolder surfaceHolder) { 
		m_upThread.do_onSurfaceDisposed(surfaceHolder);

	}

	/**
	 * The camera opens on surfaceChanged, since surfaceCreated does nothing; repeated changes with
	 * the same surface return early in initCamera.
	 */
	public  void   surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
		    m_upThread.do_onSurfaceCreated(surfaceHolder);  
	}


	
	private String svcIp = "";

	/**
	 * Always returns 0, whatever the thread's doStart returns.
	 */
	public synchronized int doStart(String myDn, String ip)
	{
	  m_upThread.doStart(myDn, ip);
	  return 0; 
	}
	
	/**
	 * With block true, waits up to 3 s for the thread to finish its cleanup, then interrupts it if
	 * it is still alive. Either way, keep-screen-on is turned off and this object stops receiving
	 * surface callbacks. Returns the block argument.
	 */
	public  synchronized boolean dispose(boolean block)
	{
		 isDisposed=true;
		    if(m_upThread !=null) 
		    {
		    	m_upThread.doStop();
		    	if( block)
		    	{
		    	 try {
					m_upThread.join(3000);
					if( m_upThread.isAlive())
					{
						m_upThread.interrupt();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    	}
		    }
		    mSurfaceHolder.setKeepScreenOn(false);
		    this.mSurfaceHolder.removeCallback(this);
          return block;
	}
	
    
	
	/**
	 * Passes the holder held since construction, so the camera reopens on the same preview.
	 */
	public   synchronized void     switchCamera()
	{
		if(m_upThread !=null) m_upThread.do_switchCamera(mSurfaceHolder);
	}

	@Override
	public void CameraSetFocus(float x, float y) {
		
	}

	@Override
	public void NewOpenCamera(UCTConfig mUctCfg) {
		
	}

	@Override
	public void CameraSetFlashMode(int flashMode) {
		
	}

	@Override
	public void switchCamera(int cameraId) {
		
	}

	@Override
	public Camera getCamera() {
		return this.m_upThread.getCamera();
	}

}
