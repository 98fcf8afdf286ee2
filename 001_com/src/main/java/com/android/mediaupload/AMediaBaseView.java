package com.android.mediaupload;

import java.util.ArrayList;

import android.content.Context;
import android.widget.FrameLayout;

/** A tab of the media screens: shown or hidden by setActive, disposed with its screen. */
public abstract class AMediaBaseView extends FrameLayout {
	/** the pictures of the document kinds: txt, doc, ppt, xls */
	protected int[] thumbs;

	public AMediaBaseView(Context context) {
		super(context);
	}

	public abstract void setActive(boolean isActive);

	public abstract ArrayList<AMenuAction> getActions();

	public abstract void dispose();
}
