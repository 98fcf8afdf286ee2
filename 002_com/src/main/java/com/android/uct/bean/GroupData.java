/*
 * Parcelable record of a call group's ids, name, admin and new-user dial string. Equality and hash
 * both come from toString, which leaves out parentId, so two groups that differ only in parent
 * compare equal.
 */
package com.android.uct.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 呼叫组的对象
 */
public final class GroupData implements Parcelable{

	//组ID
	public String groupId;
	//组名
	public String groupName;
	//父组ID
	public String parentId;
	//组管理员
	public String groupAdmin;
	//新用户拨号
	public String groupNewUser;
	
	public static final Parcelable.Creator<GroupData> CREATOR = new Parcelable.Creator<GroupData>() {
        public GroupData createFromParcel(Parcel in) {
            return new GroupData(in);
        }

        public GroupData[] newArray(int size) {
            return new GroupData[size];
        }
    };

//	构造函数
	private GroupData(Parcel in) {
		// Used by CREATOR; fills the fields in the order writeToParcel wrote them.
		readFromParcel(in);
	}

	public GroupData() {

	}

	public GroupData(String groupId, String groupName, String groupAdmin, String groupNewUser) {
		// parentId is not set by this constructor and stays null.
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupAdmin = groupAdmin;
		this.groupNewUser = groupNewUser;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel in) {
		// Must read groupId, parentId, groupName, groupAdmin and groupNewUser in exactly the order
		// writeToParcel writes them, or values land in the wrong fields.
		this.groupId = in.readString();
		this.parentId = in.readString();
		this.groupName = in.readString();
		this.groupAdmin = in.readString();
		this.groupNewUser = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupId);
		dest.writeString(parentId);
		dest.writeString(groupName);
		dest.writeString(groupAdmin);
		dest.writeString(groupNewUser);
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object){
			return true;
		}
		if (object == null || getClass() != object.getClass()){
			return false;
		}
		GroupData groupData = (GroupData)object;
		String str1 = groupData.toString();
		String str2 = this.toString();
		return str1.equals(str2);
	}

	@Override
	public int hashCode() {
		// Matches equals, because both use the same toString text.
		return toString().hashCode();
	}


	@Override
	public String toString() {
		return "GroupData [groupId=" + groupId + ", groupName=" + groupName
				+ ", groupAdmin=" + groupAdmin + ", groupNewUser=" + groupNewUser
				+ "]";
	}

	
}
