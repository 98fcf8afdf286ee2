/*
 * Shows a picture grid with a five-button menu bar beneath it and turns button taps into grid
 * actions such as upload, refresh, delete, settings and preview. The constructor creates a
 * MediaGridView whose FTP path lookup is sent back to this class's abstract getFtpPath, then
 * builds the layout, then posts the first grid load. Subclasses supply the FTP path, the settings
 * action and the switch to the upload view. The inherited thumbs array is given to both the grid
 * and the preview dialog.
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

public abstract class PicSkimView extends AMediaBaseView implements
        android.view.View.OnClickListener {
    /**
     * The grid that owns the file list; every menu action except settings is passed to it.
     */
    private MediaGridView mVideoManagerView;

    private ImageButton mIbUpload;
    private ImageButton mIbRefresh;
    private ImageButton mIbDelete;
    private ImageButton mIbSetting;
    private ImageButton mIbShow;

    /**
     * Each ID is a final field set to a constant, so it is a constant expression and can serve as
     * a case label in onClick.
     */
    private final int mIdUpload = 65536;
    private final int mIdRefresh = 65537;
    private final int mIdDelete = 65538;
    private final int mIdSetting = 65539;
    private final int mIdShow = 65540;

    private Context mContext;
    
    /**
     * The context must be a PicManagerActivity because initView casts it to measure the display.
     */
    public PicSkimView(Context context,int[] thumbs) {
        super(context);
        mContext = context;
        this.thumbs=thumbs;
        mVideoManagerView = new MediaGridView(mContext,thumbs) {
            @Override
            protected String getFtpPath() {
                return PicSkimView.this.getFtpPath();
            }
        };
        initView(context);
        // The first load runs 100 ms after construction on the view's message queue instead of
        // inside the constructor. The refresh button passes the same (false, true) flags, so a
        // refresh repeats this load.
        postDelayed(new Runnable() {
            public void run() {
                mVideoManagerView.setPic_VedioStore(false, true);
            }
        }, 100);
    }
    
    /**
     * Returns whatever list the grid holds; the preview button also reads it through this method.
     */
    public ArrayList<AFileManagerAdapter.FileInfo> getFileInfos(){
    	return mVideoManagerView.getFileInfos();
    }
    
    /**
     * Needs at least six entries and must run after the constructor has created the buttons. Entry
     * 0 is the background shared by all five buttons, and entries 1 to 5 are the icons in menu
     * order: upload, refresh, delete, settings, show.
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
     * Builds a vertical column with the grid on top and the menu row below it, then adds the
     * column to this view.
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

        // Width 0 with weight 1 on each button shares the row's width equally among the five
        // buttons.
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

        android.widget.LinearLayout.LayoutParams layoutParams_show = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams_show.weight = 1;
        mIbShow.setLayoutParams(layoutParams_show);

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

        // Height 0 with weight 1 lets the grid take all the height the fixed-height menu row
        // leaves.
        android.widget.LinearLayout.LayoutParams layoutParams_media_view = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams_media_view.weight = 1;
        layoutMain.addView(mVideoManagerView, layoutParams_media_view);

        DisplayMetrics dm = new DisplayMetrics();
        ((PicManagerActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The menu height is one seventh of the screen height, clamped to 50..100 px. For example,
        // 1280/7 = 182 is cut to 100, 480/7 = 68 is kept, and 320/7 = 45 is raised to 50.
        int height = dm.heightPixels / 7;
        height = Math.min(height, 100);
        height = Math.max(height, 50);
        android.widget.LinearLayout.LayoutParams layoutParams_media_menu = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        layoutMain.addView(layoutMenu, layoutParams_media_menu);

        addView(layoutMain);
    }

    /**
     * Only the grid holds resources to release here.
     */
    @Override
    public void dispose() {
        mVideoManagerView.disposed();
    }

    protected abstract String getFtpPath();

	/**
	 * Does nothing, so activating or deactivating this view leaves the grid as it is.
	 */
	@Override
	public void setActive(boolean isActive) {
	}

	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
	@Override
	public ArrayList<AMenuAction> getActions() {
		return null;
	}

	protected abstract void doFtpSetting();
	public void onClick(View v) {
		switch (v.getId()) {
		case mIdUpload:
			// The switch to the upload view happens before the path check, so it still takes place
			// when the path is empty and the settings action opens instead of the upload.
			setUpLoadView();
            String path = getFtpPath();
            if (TextUtils.isEmpty(path)) {
                doFtpSetting();
                return;
            }
            mVideoManagerView.upLoad();
			break;
		case mIdRefresh:
			mVideoManagerView.setPic_VedioStore(false, true);
			break;
		case mIdDelete:
			mVideoManagerView.delete();
			break;
		case mIdSetting:
			doFtpSetting();
			break;
		case mIdShow:
			// The dialog is built from the current file list just to count the selection. If
			// nothing is selected, a short toast is shown and the dialog is never shown.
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
	 * Called on every upload tap; subclasses decide what changing to the upload view means.
	 */
	public abstract void setUpLoadView();
}
