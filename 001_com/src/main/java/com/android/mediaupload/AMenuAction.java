package com.android.mediaupload;

/** An action of a media view's menu. */
public abstract class AMenuAction {
}
