package com.android.mediaupload;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.android.mediaupload.client.FtpClient;
import com.android.uct.util.UCTUtils;

/**
 * The pictures' counterpart of VedioManagerActivity: a tab of local pictures to select, show and
 * upload, and the upload task list. The host app gives the FTP service, path, settings and icons.
 */
public abstract class PicManagerActivity extends TabActivity {
	protected PicSkimView picManagerView;
	protected MediaUpLoadView mediaUpLoadView;
	protected AMediaBaseView mCurrentView;

	/** the FtpService subclass of the host app */
	protected abstract Class getFtpServiceClass();

	/** ftp://user:password@host:port/folder that the pictures go to */
	protected abstract String getFtpPath();

	/** opens the host's FTP settings: the upload has no path yet */
	protected abstract void doFtpSetting();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FtpClient.getInstance(this, getFtpServiceClass());
		UCTUtils.unlockScreen(this);
		final TabHost tabhost = getTabHost();
		picManagerView = new PicSkimView(this, getThumbs()) {
			@Override
			protected String getFtpPath() {
				return PicManagerActivity.this.getFtpPath();
			}

			@Override
			protected void doFtpSetting() {
				PicManagerActivity.this.doFtpSetting();
			}

			@Override
			public void setUpLoadView() {
				tabhost.setCurrentTab(1);
			}
		};
		int[] skimIds = getMediaSkimMenuResId();
		if (skimIds != null && skimIds.length >= 6) {
			picManagerView.setMenuIconResId(skimIds);
		}
		mediaUpLoadView = new MediaUpLoadView(this);
		int[] uploadIds = getMediaUploadMenuResId();
		if (uploadIds != null && uploadIds.length >= 4) {
			mediaUpLoadView.setMenuIconResId(uploadIds);
		}
		final AMediaBaseView[] tabs = { picManagerView, mediaUpLoadView };
		String[] titles = { "本地媒体", "任务列表" };
		for (int i = 0; i < tabs.length; i++) {
			final AMediaBaseView view = tabs[i];
			tabhost.addTab(tabhost.newTabSpec(titles[i]).setIndicator(titles[i], null).setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String tag) {
					return view;
				}
			}));
		}
		mCurrentView = picManagerView;
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				mCurrentView = tabs[tabhost.getCurrentTab()];
				for (AMediaBaseView view : tabs) {
					view.setActive(view == mCurrentView);
				}
			}
		});
	}

	@Override
	public void onResume() {
		mCurrentView.setActive(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		mCurrentView.setActive(false);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		picManagerView.dispose();
		mediaUpLoadView.dispose();
		FtpClient.dispose();
		super.onDestroy();
	}

	/** at least 4: the pictures of txt, doc, ppt and xls files */
	protected abstract int[] getThumbs();

	/** at least 6: the bar's background, then upload, refresh, delete, setting and show */
	protected abstract int[] getMediaSkimMenuResId();

	/** at least 4: the bar's background, then pause, resume and delete */
	protected abstract int[] getMediaUploadMenuResId();
}
