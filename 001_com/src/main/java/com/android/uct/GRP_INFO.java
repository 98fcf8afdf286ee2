package com.android.uct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Group entry passed by Parcel, as the engine's appendGroup gives it: id, name, admin, new-user dial.
 */
public final class GRP_INFO implements Parcelable {
	public String grp_id;
	public String grp_name;
	public String grp_admin;
	public String grp_newUser;

	public GRP_INFO(String id, String name, String admin, String newUser) {
		grp_id = id;
		grp_name = name;
		grp_admin = admin;
		grp_newUser = newUser;
	}

	private GRP_INFO(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(grp_id);
		dest.writeString(grp_name);
		dest.writeString(grp_admin);
		dest.writeString(grp_newUser);
	}

	public static final Parcelable.Creator<GRP_INFO> CREATOR = new Parcelable.Creator<GRP_INFO>() {
		public GRP_INFO createFromParcel(Parcel in) {
			return new GRP_INFO(in);
		}

		public GRP_INFO[] newArray(int size) {
			return new GRP_INFO[size];
		}
	};
}
