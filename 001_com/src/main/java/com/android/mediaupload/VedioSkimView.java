/*
 * Shows a video grid with a menu bar beneath it and turns button taps into grid actions such as
 * upload, refresh, delete, settings and preview. The constructor creates a MediaGridView whose FTP
 * path lookup calls this class's abstract getFtpPath, builds the layout, then posts the first load
 * with the flags (true, false), the same pair refresh uses. Subclasses, such as the one built in
 * VedioManagerActivity, supply the FTP path, the settings action and the switch to the upload tab.
 * The inherited thumbs array goes to both the grid and the preview dialog.
 */
package com.android.mediaupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class VedioSkimView extends AMediaBaseView implements
        android.view.View.OnClickListener {
	private MediaGridView mVideoManagerView;

	private String path = "/mnt/sdcard/dcim/Camera/";

	private ImageButton mIbUpload;
	private ImageButton mIbRefresh;
	private ImageButton mIbDelete;
	private ImageButton mIbSetting;
	private ImageButton mIbShow;

	/**
	 * These IDs are constant expressions, which the case labels in onClick depend on.
	 */
	private final int mIdUpload = 65536;
	private final int mIdRefresh = 65537;
	private final int mIdDelete = 65538;
	private final int mIdSetting = 65539;
	private final int mIdShow = 65540;

	private Context mContext;
	
	/**
	 * The context must be a VedioManagerActivity, since initView casts it to read the display
	 * metrics.
	 */
	public VedioSkimView(Context context,int[] thumbs) {
		super(context);
		mContext=context;
		this.thumbs=thumbs;
		mVideoManagerView = new MediaGridView(mContext,thumbs) {
			@Override
			protected String getFtpPath() {
				return VedioSkimView.this.getFtpPath();
			}
		};
		initView(context);
		// Defers the first grid load by 100 ms, posting it on this view's message queue after
		// construction.
		postDelayed(new Runnable() {
			public void run() {
				mVideoManagerView.setPic_VedioStore(true, false);
			}
		}, 100);
	}

	/**
	 * Requires six or more IDs and buttons already created by the constructor. Index 0 is the
	 * shared background, and 1 to 5 are the icons for upload, refresh, delete, settings and show;
	 * the activity checks the length before calling.
	 */
	void setMenuIconResId(int[] resIds){
    	mIbUpload.setBackgroundResource(resIds[0]);
    	mIbRefresh.setBackgroundResource(resIds[0]);
    	mIbDelete.setBackgroundResource(resIds[0]);
    	mIbSetting.setBackgroundResource(resIds[0]);
    	mIbShow.setBackgroundResource(resIds[0]);
    	
    	mIbUpload.setImageResource(resIds[1]);
    	mIbRefresh.setImageResource(resIds[2]);
    	mIbDelete.setImageResource(resIds[3]);
    	mIbSetting.setImageResource(resIds[4]);
    	mIbShow.setImageResource(resIds[5]);
	}
	
	/**
	 * The grid fills a weighted top area and the menu row sits below it at a fixed height, all in
	 * one vertical column added to this view.
	 */
	private void initView(Context context) {
		mIbUpload = new ImageButton(context);
		mIbRefresh = new ImageButton(context);
		mIbDelete = new ImageButton(context);
		mIbSetting = new ImageButton(context);
		mIbShow = new ImageButton(context);

		mIbUpload.setId(mIdUpload);
		mIbUpload.setOnClickListener(this);
		mIbUpload.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mIbRefresh.setId(mIdRefresh);
		mIbRefresh.setOnClickListener(this);
		mIbRefresh.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mIbDelete.setId(mIdDelete);
		mIbDelete.setOnClickListener(this);
		mIbDelete.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mIbSetting.setId(mIdSetting);
		mIbSetting.setOnClickListener(this);
		mIbSetting.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mIbShow.setId(mIdShow);
		mIbShow.setOnClickListener(this);
		mIbShow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// Zero width with weight 1 splits the row's width evenly among the buttons that carry
		// these parameters.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		mIbUpload.setLayoutParams(layoutParams);

		android.widget.LinearLayout.LayoutParams layoutParams_refresh = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams_refresh.weight = 1;
		mIbRefresh.setLayoutParams(layoutParams_refresh);

		android.widget.LinearLayout.LayoutParams layoutParams_delete = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams_delete.weight = 1;
		mIbDelete.setLayoutParams(layoutParams_delete);

		android.widget.LinearLayout.LayoutParams layoutParams_setting = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams_setting.weight = 1;
		mIbSetting.setLayoutParams(layoutParams_setting);

		LinearLayout layoutMenu = new LinearLayout(context);
		layoutMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layoutMenu.addView(mIbUpload, 0);
		layoutMenu.addView(mIbRefresh, 1);
		layoutMenu.addView(mIbDelete, 2);
		layoutMenu.addView(mIbSetting, 3);
		layoutMenu.addView(mIbShow, 4);
		
		android.widget.LinearLayout.LayoutParams layoutParams_media_main = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout layoutMain = new LinearLayout(context);
		layoutMain.setLayoutParams(layoutParams_media_main);
		layoutMain.setOrientation(LinearLayout.VERTICAL);
		
		// The grid's zero height with weight 1 gives it whatever height the menu row leaves.
		android.widget.LinearLayout.LayoutParams layoutParams_media_view = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		layoutParams_media_view.weight = 1;
		layoutMain.addView(mVideoManagerView, layoutParams_media_view);

		DisplayMetrics dm = new DisplayMetrics();
		((VedioManagerActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One seventh of the screen height, kept within 50..100 px. For example, a 1920 px screen
		// gives 274, cut to 100, and a 560 px screen gives 80, which is kept.
		int height = dm.heightPixels / 7;
        height = Math.min(height, 100);
        height = Math.max(height, 50);
		android.widget.LinearLayout.LayoutParams layoutParams_media_menu = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		layoutMain.addView(layoutMenu, layoutParams_media_menu);

		addView(layoutMain);
	}
	
	/**
	 * Releases the grid's resources; the activity calls this from onDestroy.
	 */
	@Override
	public void dispose() {
		mVideoManagerView.disposed();
	}

	protected abstract String getFtpPath();

	/**
	 * Empty, so the tab listener's activate and deactivate calls have no effect on this view.
	 */
	@Override
	public void setActive(boolean isActive) {
	}

	/**
	 * Yields null, not an empty list.
	 */
	@Override
	public ArrayList<AMenuAction> getActions() {
		return null;
	}

	protected abstract void doFtpSetting();

	/**
	 * The grid's current file list, which the preview dialog also receives.
	 */
	public ArrayList<AFileManagerAdapter.FileInfo> getFileInfos(){
		return mVideoManagerView.getFileInfos();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case mIdUpload:
			// The tab switch runs first, so an empty FTP path still moves to the task list before
			// the settings action opens.
			setUpLoadView();
			String path = getFtpPath();
			if (TextUtils.isEmpty(path)) {
				doFtpSetting();
				return;
			}
			// Runs only when getFtpPath returns a non-empty string.
			mVideoManagerView.upLoad();
			break;
		case mIdRefresh:
			mVideoManagerView.setPic_VedioStore(true, false);
			break;
		case mIdDelete:
			mVideoManagerView.delete();
			break;
		case mIdSetting:
			doFtpSetting();
			break;
		case mIdShow:
			// The dialog is made only to count the selection; with zero selected, a toast is shown
			// and the dialog is dropped unshown.
			ImageViewDialog diaolog=new ImageViewDialog(mContext,getFileInfos(),thumbs);
			int selectNum=diaolog.getSelectNum();
			if(selectNum == 0){
				Toast.makeText(mContext, "您还没选中图片，请选中图片预览", Toast.LENGTH_SHORT).show();
				return;
			}
			diaolog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Called on each upload tap; in the activity it records the upload view as current and selects
	 * tab 1.
	 */
	public abstract void setUpLoadView();
}
