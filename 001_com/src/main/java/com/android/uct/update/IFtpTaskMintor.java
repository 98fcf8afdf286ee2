package com.android.uct.update;

/** Told of the progress of an FTP transfer of FtpUtils, from the transfer's thread. */
public interface IFtpTaskMintor {
	void taskStatus(long totalSize, long curSize);
}
