/*
 * Starts the native download for a peer and plays the address that arrives in notification code
 * 3000 through a VideoView. startTask keeps at most one download handle at a time. dispose stops
 * both the download and playback and removes the listeners.
 */
package com.android.uct.client;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.android.uct.IUCTOtherListener;
import com.android.uct.UCTConfig;
import com.android.uct.UctApi;
import com.android.uct.service.IVideoDownTask;
import com.android.uct.service.UctSvcApi;

public final class UCTVideoDownTask_ByVideoView implements IVideoDownTask,IUCTOtherListener,MediaPlayer.OnErrorListener{
	private String mPeerTel = "";
	private String mIp = "";
	private String myDn = "";
	private UctClientStub clientStub = null;
	private UCTConfig mUctCfg = null;
	private boolean isDisposed = false;
	
	private SurfaceHolder mSurfaceHolder;
	private VideoView videoView;
	private volatile int m_downTaskHandle = 0;
	
	/**
	 * A disposed task never matches; the holder is compared by identity.
	 */
	@Override
	public boolean isSame(String tel, SurfaceHolder holder) {
		if(isDisposed){
			return false;
		}
		if( holder==mSurfaceHolder && tel.equals(mPeerTel) ){
			return true;
		}
		return false;
	}
	
	UCTVideoDownTask_ByVideoView(UctClientStub clientStub,String tel,UCTConfig cfg,VideoView view,int screenWidth,int ScreenHeight){
		
		this.clientStub = clientStub;
		this.mPeerTel = tel;
		this.mUctCfg = cfg.getClone();
		this.videoView = view;
		this.videoView.setOnErrorListener(this);
		
		mSurfaceHolder = view.getHolder();
		
		UctApi.addOtherListener(this);
		
	}
	
	@Override
	public int WriteVideoData(byte[] pucBuf, int iLen, int iFrameFlag) {
		return 0;
	}
	@Override
	public void switchCameraStopDown(String myDn,String ip) {
	}
	@Override
	public void setSurface(SurfaceHolder holder){
		
    }
	
	/**
	 * Stops any earlier handle first, so each task owns at most one download; 0 means none.
	 */
	@Override
	public void startTask(String myDn,String ip) {
		if( m_downTaskHandle!=0 ){
			UctSvcApi.StopVideoDown(m_downTaskHandle);
			m_downTaskHandle = 0;
		}
		m_downTaskHandle = UctSvcApi.StartVideoDown(myDn, mPeerTel, ip, mUctCfg.video_port,mUctCfg.video_iPt,mUctCfg.video_down_iLinkType);
	}
	@Override
	public boolean dispose(boolean block) {
		isDisposed = true;
		if( m_downTaskHandle!=0 ){
			UctSvcApi.StopVideoDown(m_downTaskHandle);
			m_downTaskHandle = 0;
		}
		videoView.stopPlayback();
		UctApi.removeOtherListener(this);
		videoView.setOnErrorListener(null);
		return block;
	}
	/*
	 * IUCTOtherListener
	 * */
	@Override
	public int UCT_Printf(String msg) {
		return 0;
	}
	@Override
	public int UCT_COOM_Notify(int what,int arg1, int arg2, int arg3, String data, String cookie,final String url) {
		if(what==3000){
			videoView.stopPlayback();
			videoView.setVideoPath(data);
			videoView.requestFocus();
			videoView.start();
		}
		return 0;
	}
	@Override
	public int UCT_LocalRingReq(int ucAnnIds) {
		return 0;
	}
	@Override
	public int UCT_LocalRingStop() {
		return 0;
	}
	@Override
	public int UCT_ModifyPwdCfm(int ret) {
		return 0;
	}
	
	/**
	 * MediaPlayer.OnErrorListener 
	 * */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return true;
	}
}
