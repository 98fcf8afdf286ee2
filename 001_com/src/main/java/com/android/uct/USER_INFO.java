/*
 * Carries one user's id, name, icon string, type and state as a Parcelable: three strings followed
 * by two ints, written and read in that same order.
 */
package com.android.uct;

import android.os.Parcel;
import android.os.Parcelable;

public final class USER_INFO implements Parcelable{

	public String Uid;
	public String Name;
	public String Icon;// 通用识用信息
	public int iType;
	public int iState;
	
	
	/**
	 * Leaves the three strings null and both ints 0.
	 */
	public USER_INFO(){
		
	}

	public USER_INFO(String uid, String name, String icon, int iType, int iState){
		Uid = uid;
		Name = name;
		Icon = icon;
		this.iType = iType;
		this.iState = iState;
	}
	
	
	/**
	 * Private, so outside code can rebuild an instance from a Parcel only through CREATOR.
	 */
	private USER_INFO(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {		
		return 0;
	}

	/**
	 * Must mirror writeToParcel field for field; a string written as null reads back as null.
	 */
	public void readFromParcel(Parcel in) {
		Uid = in.readString();
		Name= in.readString();
		Icon= in.readString();
		iType = in.readInt();
		iState = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Uid);
		dest.writeString(Name);
		dest.writeString(Icon);
		dest.writeInt(iType );
		dest.writeInt(iState );
	}
	
	
	public static final Parcelable.Creator<USER_INFO> CREATOR = new Parcelable.Creator<USER_INFO>() {
		public USER_INFO createFromParcel(Parcel in) {
			return new USER_INFO(in);
		}

		public USER_INFO[] newArray(int size) {
			return new USER_INFO[size];
		}
	};
	

}
