/*
 * Parcelable group member record carrying an account, a name, an icon and four nullable Integer
 * attributes, plus static helpers that classify a raw status code. The Integer fields go through
 * writeValue and readValue, so null values survive a parcel round trip. isUserBusy and
 * isUserOnLine compare only against the private user status codes.
 */
package com.android.uct.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一号通，组成员信息
 */
public class User implements Parcelable{
	//vlr 返回状态
	private static final int Status_USER_ONLINE = 0x0010; // 在线状态
	/**
	 * The logout, unreachable and not-exist codes sit next to online in the 0x0010 range, while
	 * busy is the separate value 0x03.
	 */
	private static final int Status_VLR_USER_STATUS_LOGOUT = 0x0011; // 登出状态
	private static final int Status_VLR_USER_STATUS_BUSY = 0x03; // 用户正忙
	private static final int Status_VLR_USER_STATUS_UNREACH = 0x0012; // 不可达
	private static final int Status_VLR_USER_STATUS_NOT_EXIST = 0x0013; // 不存在状态

	/**
	 * 组状态为登出状态
	 */
	private static final int Status_GROUP_STATUS_LOGOUT = 0x0011;
	/**
	 * 组状态为不可达状态
	 */
	private static final int Status_GROUP_STATUS_UNREACH = 0x0012;	
	/**
	 * 组状态为不存在状态
	 */
	private static final int Status_GROUP_STATUS_NOT_EXIST = 0x0013;
	
	/**
	 * 调度终端
	 */
	public final static int DISPATCHING_TYPE = 1;

	/**
	 * 取证终端
	 */
	public final static int PROFESSIONAL_TYPE = 19;

	/**
	 * 智能终端
	 */
	public final static int SMART_TYPE = 5;

	/**
	 * 执法仪终端
	 */
	public final static int THREE_PROOLFLING_TYPE = 10;

	
	/**
	 * 执法记录仪终端
	 */
	public final static int ENFORCEMENT_RECORDER_TYPE = 11;
	
	
	
	//成员账号
	private String userTel;
	//成员姓名
	private String userName;
	//成员头像
	private String userIcon;
	//成员类型
	private Integer userType;
	//成员状态（在线，离线）
	private Integer userStatus;
	//是否闪烁（呼叫用户）
	private Integer userBlink;
	// 是否在线
	private Integer userOnline;

	/**
	 * Rebuilds a User through the private Parcel constructor; newArray only allocates an empty
	 * array of the requested size.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

//	构造函数
	private User(Parcel in) {
		// Delegates so that the parcel layout is defined only in readFromParcel and writeToParcel.
		readFromParcel(in);
	}
	
	public User() {
		
	}
	
	public User(String userTel, String userName, String userIcon, Integer userType, Integer userStatus, 
			Integer userBlink, Integer userOnline) {
		// Every field is assigned as given, nulls included, with no checks.
		this.userTel = userTel;
		this.userName = userName;
		this.userIcon = userIcon;
		this.userType = userType;
		this.userStatus = userStatus;
		this.userBlink = userBlink;
		this.userOnline = userOnline;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel in) {
		// Reads three strings and then four boxed Integers, matching writeToParcel field for
		// field; changing one order without the other shifts values into the wrong fields.
		this.userTel = in.readString();
		this.userName = in.readString();
		this.userIcon = in.readString();
		// Passing the Integer class loader lets readValue restore either the boxed value or null.
		this.userType = (Integer) in.readValue(Integer.class.getClassLoader());
		this.userStatus = (Integer) in.readValue(Integer.class.getClassLoader());
		this.userBlink = (Integer) in.readValue(Integer.class.getClassLoader());
		this.userOnline = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue rather than writeInt keeps a null Integer distinct from any number.
		dest.writeString(userTel);
		dest.writeString(userName);
		dest.writeString(userIcon);
		dest.writeValue(userType);
		dest.writeValue(userStatus);
		dest.writeValue(userBlink);
		dest.writeValue(userOnline);
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}

	public Integer getUserBlink() {
		return userBlink;
	}

	public void setUserBlink(Integer userBlink) {
		this.userBlink = userBlink;
	}

	public Integer getUserOnline() {
		return userOnline;
	}

	public void setUserOnline(Integer userOnline) {
		this.userOnline = userOnline;
	}

	/**
	 * 根据终端用户的状态判别是否是忙碌状态
	 * 
	 * @param status
	 *            终端用户的状态，-1 表示未定义
	 * @return 是否处于忙碌状态中
	 */
	public static boolean isUserBusy(int status) {
		// -1 means undefined and returns false; only 0x03 counts as busy, so 0x0010 (online) also
		// returns false.
		if (status == -1) {
			return false;
		} else if (status == Status_VLR_USER_STATUS_BUSY) {
			return true;
		} else {
			return false;
		}

	}

	/***
	 * 根据终端用户的状态判别是否是在线状态
	 * 
	 * @param status
	 *            终端用户的状态，-1 表示未定义
	 * @return 是否在线
	 */
	public static boolean isUserOnLine(int status) {
		// Online covers both 0x0010 and the busy code 0x03, so a busy user still counts as online;
		// logout 0x0011, unreachable and not-exist all return false.
		if (status == -1) {
			return false;
		} else if (status == Status_USER_ONLINE
				|| status == Status_VLR_USER_STATUS_BUSY) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return "User [userTel=" + userTel + ", userName=" + userName
				+ ", userIcon=" + userIcon + ", userType=" + userType
				+ ", userStatus=" + userStatus + ", userBlink=" + userBlink
				+ ", userOnline=" + userOnline + "]";
	}

	
}
