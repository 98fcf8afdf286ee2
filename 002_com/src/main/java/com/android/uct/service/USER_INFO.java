/*
 * Parcelable user record holding a Uid, display name, icon and integer type and state. It also
 * acts as a Comparator that orders users by numeric Uid. The parcel layout is the three strings
 * followed by the two ints, and readFromParcel must read them in the order writeToParcel writes
 * them.
 */
package com.android.uct.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.uct.utils.LogHelper;
import com.android.uct.utils.UctLibUtils;

import java.util.Comparator;

public final class USER_INFO implements Parcelable, Comparator
{
	/**
	 * Used by Android to rebuild instances from a Parcel. It delegates to the private Parcel
	 * constructor, and therefore to readFromParcel.
	 */
	public static final Parcelable.Creator<USER_INFO> CREATOR
	= new Parcelable.Creator<USER_INFO>() {
		public USER_INFO createFromParcel(Parcel in) {
		    return new USER_INFO(in);
		}
		
		public USER_INFO[] newArray(int size) {
		return new USER_INFO[size];
		}
	};
	
	public USER_INFO()
	{
		
	}
	
	public USER_INFO(String uid, String name, String icon, int type, int state)
	{
	        this.Uid	= uid;
	        this.Name	= name;
	        this.Icon	= icon;
	        this.iType  	= type;
	        this.iState 	= state;
	}
	
	private USER_INFO(Parcel in) {
	        readFromParcel(in);
	}
	
	public int describeContents() {
	        return 0;
	}
	
	/**
	 * Reads the same order writeToParcel writes. Reordering either method alone would shift every
	 * field.
	 */
	public void readFromParcel(Parcel in)
	{
		Uid	= in.readString();
		Name	= in.readString();
		Icon	= in.readString();
		iType = in.readInt();
		iState = in.readInt();
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(Uid);
		dest.writeString(Name);
		dest.writeString(Icon);
		dest.writeInt(iType);
		dest.writeInt(iState);
	}
	
	@Override
	public String toString() {
		return "USER_INFO [Uid=" + Uid + ", Name=" + Name + ", Icon=" + Icon
			        + ", iType=" + iType + ", iState=" + iState + "]";
	}

	/**
	 * Uids compare as numbers, so "9" sorts before "10". If either Uid fails UctLibUtils.isMatchs,
	 * nothing is parsed: such entries sort after valid ones and compare equal to each other.
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		// Both arguments must be USER_INFO. Any other type throws ClassCastException here.
		USER_INFO User1 = (USER_INFO)lhs, User2 = (USER_INFO)rhs;
		Long UserInt1,UserInt2;

		boolean valid1 = UctLibUtils.isMatchs(User1.Uid), valid2 = UctLibUtils.isMatchs(User2.Uid);
		if(!valid1 || !valid2){
			LogHelper.e("User1=" + User1.Uid + ",User2=" + User2.Uid);
			return valid1 == valid2 ? 0 : (valid1 ? -1 : 1);
		}
			
		// Both Uids passed isMatchs before being parsed as long. Long.compareTo then orders them
		// by value, not as text.
		UserInt1 = Long.parseLong(User1.Uid);
		UserInt2 = Long.parseLong(User2.Uid);
		
		return UserInt1.compareTo(UserInt2);	// 小的靠前
	}

	public String Uid;
	public String Name;
	public String Icon;
	public int iType;
	public int iState;
}
