package com.android.mediaupload.client;

import com.android.mediaupload.service.FtpUploadInfo;

/** What the upload queue reports to its client. */
interface IFtpClient {
	void reportUploadListChanged();
	void reportUploadProcess(in FtpUploadInfo info);
}
