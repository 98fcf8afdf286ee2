/*
 * Hosts two tabs: a video grid with its menu, and an upload task list. It opens the FTP client
 * with the subclass's service class before building them. Subclasses supply the FTP path, the
 * settings action, the local path, the menu icons and the thumbnails. The tab listener and the
 * upload button both record which view is current, and the lifecycle callbacks switch that view on
 * or off. When the activity is destroyed, both views and the FTP client are disposed.
 */
package com.android.mediaupload;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.android.mediaupload.client.FtpClient;
import com.android.uct.util.UCTUtils;

public abstract class VedioManagerActivity extends TabActivity{

    protected VedioSkimView vedioManagerView;
    protected MediaUpLoadView mediaUpLoadView;
    /**
     * Stays null until the user changes tab or taps upload, because the tab listener is registered
     * only after both tabs are added. Every lifecycle callback checks it for null.
     */
    protected AMediaBaseView mCurrentView;

	private static String MANAGER_VIEW = "MANAGER_VIEW";
	private static String UPLOAD_VIEW = "UPLOAD_VIEW";
	private TabHost tabhost;

	protected abstract Class getFtpServiceClass();

	protected abstract String getFtpPath();

	protected abstract void doFtpSetting();

	protected abstract String getLocalPath();
	
	protected abstract int[] getMediaSkimMenuResId();
	
	protected abstract  int[] getMediaUploadMenuResId();
	protected abstract int[] getThumbs();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        FtpClient.getInstance(this , getFtpServiceClass());
        UCTUtils.unlockScreen(this);

        // The anonymous subclass sends the view's abstract calls back to this activity. Upload
        // selects tab 1, which is the task list because it is the second tab added.
        vedioManagerView = new VedioSkimView(this,getThumbs()) {

            @Override
            protected String getFtpPath() {
                return VedioManagerActivity.this.getFtpPath();
            }

            @Override
            protected void doFtpSetting() {
                VedioManagerActivity.this.doFtpSetting();
            }

			@Override
			public void setUpLoadView() {
				mCurrentView = mediaUpLoadView;
				tabhost.setCurrentTab(1);
			}
        };
        
        // background plus five button icons (indices 0..5)
        int[] mediaSkimViewResId = getMediaSkimMenuResId();
        if (null != mediaSkimViewResId && mediaSkimViewResId.length >= 6) {
        	vedioManagerView.setMenuIconResId(mediaSkimViewResId);
		}

		mediaUpLoadView = new MediaUpLoadView(this);
		int[] mediaUploadResIds = getMediaUploadMenuResId();
		// Upload icons are applied only if at least four IDs are given; otherwise the view keeps
		// its defaults.
		if(null != mediaUploadResIds && mediaUploadResIds.length >= 4){
			mediaUpLoadView.setMenuIconResId(mediaUploadResIds);
		}
		

		tabhost = getTabHost();
		FrameLayout frameLayout = new FrameLayout(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(lp);

		// Both views must exist before addTab, because TabFactory returns the fields and would
		// hand back null otherwise.
		TabHost.TabSpec tabSpec1 = tabhost.newTabSpec(MANAGER_VIEW);
		tabSpec1.setIndicator("本地媒体", null);
		tabSpec1.setContent(new TabFactory());
		tabhost.addTab(tabSpec1);

		TabHost.TabSpec tabSpec2 = tabhost.newTabSpec(UPLOAD_VIEW);
		tabSpec2.setIndicator("任务列表", null);
		tabSpec2.setContent(new TabFactory());
		tabhost.addTab(tabSpec2);

		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			// Keeps exactly one of the two views active and records it as current; a tab with any
			// other ID changes nothing.
			public void onTabChanged(String tabId) {
				if (tabId.equals(UPLOAD_VIEW)) {
					mCurrentView = mediaUpLoadView;
					mediaUpLoadView.setActive(true);
					vedioManagerView.setActive(false);
				} else {
					if (tabId.equals(MANAGER_VIEW)) {
						mCurrentView = vedioManagerView;
						mediaUpLoadView.setActive(false);
						vedioManagerView.setActive(true);
					}
				}
			}
		});
	}

	/**
	 * Maps a tab tag to its prebuilt view; an unknown tag yields null.
	 */
	class TabFactory implements TabHost.TabContentFactory {
		@Override
		public View createTabContent(String tag) {
			if (tag.equals(MANAGER_VIEW)) {
				return vedioManagerView;
			} else {
				if (tag.equals(UPLOAD_VIEW)) {
					return mediaUpLoadView;
				}
			}
			return null;
		}
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Acts only when the end-call key is released, unlocking the screen and going back; the
        // event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_ENDCALL && event.getAction() == KeyEvent.ACTION_UP) {
            UCTUtils.unlockScreen(this);
            onBackPressed();
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * onStart and onResume activate the current view, and onStop and onPause deactivate it, each
     * before calling super.
     */
    @Override
    public void onStart() {
        if(null != mCurrentView){
            mCurrentView.setActive(true);
        }
        super.onStart();
    }
    
    @Override
    public void onStop() {
        if(null != mCurrentView){
            mCurrentView.setActive(false);
        }
        super.onStop();
    }
    
    @Override
    public void onPause() {
        if(null != mCurrentView){
            mCurrentView.setActive(false);
        }
        super.onPause();
    }
    
    @Override
    public void onResume() {
        if(null != mCurrentView){
            mCurrentView.setActive(true);
        }
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        // Disposes both views before the shared FTP client is released.
        vedioManagerView.dispose();
        mediaUpLoadView.dispose();
        FtpClient.dispose();
        super.onDestroy();
    }
}
