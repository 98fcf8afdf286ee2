package com.android.uct.model;

import java.util.ArrayList;

/** A member of the organisation, a group (ZGroupModel) or a user (ZUserModel), with its messages. */
public abstract class AOrganizeBase {
	public abstract String getTelno();

	public abstract String getName();

	public abstract String getIcon();

	public abstract ArrayList<ZShortMsgRecord> getShortMsgList();

	public abstract int shortMsgSize();

	abstract void clearShortMsgList();
}
