/*
 * Holds one upload entry (local file, FTP URL, percent progress, status code and failure count)
 * and can be passed as a Parcelable or through Java serialization. Identity rests on ftpPath and
 * localfile alone, so equals and hashCode treat two entries for the same file and target as one,
 * whatever their progress or status. writeToParcel and readFromParcel must keep the same field
 * order.
 */
package com.android.mediaupload.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 上传的信息，支持本地队列
 *
 */
public class FtpUploadInfo implements Serializable, Cloneable, Parcelable
{

	public static final int STATUS_Pause = 1;
	public static final int STATUS_Canncel = 2;
	public static final int STATUS_Error = 3;
	public static final int STATUS_Doing = 4;
	public static final int STATUS_Wait = 5;
	public static final int STATUS_Ok = 6;
	
	private static final long serialVersionUID = 7698216304740595789L;
	
	/**
	 * 上传的本地文件
	 */
	public String localfile;
	/**
	 * 上传文件对应的FTP文件地址
	 */
	public String ftpPath;
	/**
	 * 当前进度
	 */
	public volatile int process;
	/**
	 * 上传的状态
	 */
	public volatile int status = STATUS_Wait;
	
	/**
	 * 执行失败的次数
	 */
	public volatile int failTimes;

	/**
	 * 在UI中是否被选中(不写入Parcel)
	 */
	public boolean bChecked = false;
	
	/**
	 * Returns a fixed label for each non-running state. Doing and any unknown code show the
	 * progress, for example process 42 gives "42%".
	 */
	public String getStatusShow(){
		switch (status) {
		case STATUS_Error:
			return "失败";

		case STATUS_Ok:
			return "完成";
		
		case STATUS_Pause:
			return "暂停";
		
		case STATUS_Canncel:
			return "取消";
		
		case STATUS_Wait:
			return "等待";
		
		case STATUS_Doing:
		default:
			return "" + process + "%";
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ftpPath == null) ? 0 : ftpPath.hashCode());
		result = prime * result + ((localfile == null) ? 0 : localfile.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		// The exact class comparison means a subclass instance is never equal to a base instance.
		if (!(this.getClass().equals(obj.getClass()))){
			return false;
		}
		FtpUploadInfo other = (FtpUploadInfo) obj;
		// the same file to the same place: both paths match, as hashCode mixes both
		return (ftpPath == null ? other.ftpPath == null : ftpPath.equals(other.ftpPath))
				&& (localfile == null ? other.localfile == null : localfile.equals(other.localfile));
	}

	public static final Creator<FtpUploadInfo> CREATOR = new Creator<FtpUploadInfo>() {
		public FtpUploadInfo createFromParcel(Parcel in) {
			return new FtpUploadInfo(in);
		}

		public FtpUploadInfo[] newArray(int size) {
			return new FtpUploadInfo[size];
		}
	};

	public FtpUploadInfo() {
	}

	private FtpUploadInfo(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order must mirror writeToParcel. bChecked is not carried, so entries created from a
	 * parcel start with it false.
	 */
	public void readFromParcel(Parcel in) {
		status = in.readInt();
		localfile = in.readString();
		ftpPath = in.readString();
		process = in.readInt();
		failTimes = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeString(localfile);
		dest.writeString(ftpPath);
		dest.writeInt(process);
		dest.writeInt(failTimes);
	}
}
