/*
 * Wraps the singleton TFileSdk to run remote file operations and file transfers against one
 * configured server. initTfile stores host, port and base path, which every later call uses.
 * createOp opens the op session at most once, tracked by isCreateOp, and closeOp closes it and
 * clears the flag. Registering an observer opens the session and removing the last one closes it.
 * SDK op notifications reach the registered TFileCreateDirListener observers through
 * onTFileOpListener.
 */
package com.android.uct.service;

import android.os.Looper;
import android.text.TextUtils;

import com.android.uct.CallBackListener;
import com.android.uct.TFileCreateDirListener;
import com.android.uct.utils.FileUtils;
import com.android.uct.utils.LogHelper;
import com.android.uct.utils.PrintLog;

import java.io.File;

public class TFileManager {
	TFileSdk tfileSdk = TFileSdk.getInstance();
	/**
	 * TP下载的timeout长度
	 */
	private static final int TFILE_OUT = 30000;// 单位ms
	private static TFileManager tFileManager;
	private final Observable<TFileCreateDirListener> tFileOpListener = new Observable<TFileCreateDirListener>();
	private String mIp = "127.0.0.1";
	private int mPort = 6000;
	private String basePath = "";
	/**
	 * Lazily creates the instance on first call and returns that same instance afterwards.
	 */
	public static TFileManager getFileManager() {
		if (tFileManager == null) {
			tFileManager = new TFileManager();
		}
		return tFileManager;
	}

	private TFileManager() {
	}

	protected void releaseTfile(){
		
	}

	/**
	 * Only TFILECREATEDIRLISTENER_INDEX is accepted. Any other index is logged and raises
	 * RuntimeException, and a listener of the wrong type raises ClassCastException. Removing the
	 * last observer closes the op session.
	 */
	public void unregisterObserver(CallBackListener observer, int index) {
		switch (index) {
		case CallBackListener.TFILECREATEDIRLISTENER_INDEX:
			if (observer instanceof TFileCreateDirListener) {
				tFileOpListener
						.unregisterObserver((TFileCreateDirListener) observer);
				if(tFileOpListener.isEmpty()){
					closeOp();
				}
			} else {
				throw new ClassCastException(
						"Class conversion exception. "
								+ observer.getClass().getName());
			}
			break;
		default:
			LogHelper.e("commond not found.index=" + index);
			throw new RuntimeException("commond not found.index=" + index);
		}
	}

	protected void registerObserver(CallBackListener observer, int index) {
		// Runs before the index check, so even a call that then throws leaves the session open.
		createOp();
		switch (index) {
		case CallBackListener.TFILECREATEDIRLISTENER_INDEX:
			if (observer instanceof TFileCreateDirListener) {
				tFileOpListener.registerObserver((TFileCreateDirListener) observer);
			} else {
				throw new ClassCastException(
						"Class conversion exception. "
								+ observer.getClass().getName());
			}
			break;
		default:
			LogHelper.e("commond not found.index=" + index);
			throw new RuntimeException("commond not found.index=" + index);
		}
	}

	/*** 保存服务器地址、端口与基础路径 */
	public int initTfile(String pcSrc, String pcDst, int usType, int usMode,
			String ip, int port, String userName, String passWord,
			String path, String exInfo) {
		this.mIp = ip;
		this.mPort = port;
		this.basePath = path;
		return 0;
	}

	/*** 创建文件夹 */
	public synchronized void createDirectory(String folder) {
		// Throws when called on the main looper's thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("This method must run on the child thread.");
		}
		createOp();
		tfileSdk.op_add_folder("", folder, 0);
	}

	/**
	 * 同步获取远程文件夹下符合通配符规则的文件列表
	 * 
	 * @param remotePath
	 *            查询的远程文件夹路径（相对于基础路径）
	 * @param wildcard
	 *            查询过滤条件
	 * @return 文件列表信息
	 */
	public synchronized TFileSdk.OpNotifyData getFileListSynchro(String remotePath, String wildcard) {
		// With basePath "/data", both "a" and "/a" become "/data/a". Null or empty becomes
		// "/data".
		if (!TextUtils.isEmpty(remotePath)) {
			if (remotePath.startsWith(File.separator)) {
				remotePath = basePath + remotePath;
			} else {
				remotePath = basePath + File.separator + remotePath;
			}
		} else {
			remotePath = basePath;
		}
		PrintLog.d("【TFile】获取指定路径下的通配符规则下的文件列表，remotePath = 【" + remotePath + "】，wildcard = 【"
				+ wildcard + "】");
		// This opens its own op with timeout 0 and closes it once the synchronous list call
		// returns, whether or not createOp opened one; the next createOp opens it again.
		tfileSdk.open_op(mIp + "", mPort, 0, onTFileOpListener);
		TFileSdk.OpNotifyData noitfyData = tfileSdk.op_get_file_list_sync(remotePath, wildcard);
		PrintLog.d("TFile获取文件信息结束！");
		closeOp();
		return noitfyData;
	}
	
	/**
	 * 创建
	 */
	private boolean isCreateOp = false;
	private synchronized void createOp(){
		LogHelper.i("createOp isCreateOp="+isCreateOp);
		// Repeated calls open the session only once until closeOp resets the flag.
		if(!isCreateOp){
			tfileSdk.open_op(mIp + "", mPort, TFILE_OUT, onTFileOpListener);
			isCreateOp = true;
		}
	}
	
	/**
	 * 结束
	 */
	public synchronized void closeOp(){
		LogHelper.i("closeOp isCreateOp="+isCreateOp);
		// Calls close_op even when no session was opened through createOp.
		tfileSdk.close_op();
		isCreateOp = false;
	}
	public  int uploadFile(String fileName, String reName,
			String remotePath, int time, TFileSdk.OnTransListener onTransListener) {
		LogHelper.i("uploadFile [fileName="+fileName+",mIp="+mIp+",mPort="+(mPort+1)+", remotePath="+basePath+"\\"+remotePath+", time="+time+", onTransListener="+onTransListener+"]");
		// An empty rename is passed to the SDK as null.
		if(TextUtils.isEmpty(reName)){
			reName = null;
		}
		// Timeouts below 30000 ms are raised to it, so 5000 becomes 30000. Larger values are kept.
		if (time < TFILE_OUT) {
			time = TFILE_OUT;
		}
		// Transfers use port mPort + 1, which is 6001 with the defaults. The remote path is joined
		// to basePath with a backslash, unlike the list path, which uses File.separator.
		return tfileSdk.create_up_trans(mIp, mPort + 1, fileName, reName, true,
				basePath + "\\" + remotePath, time, onTransListener);
	}
	public int downloadFile(String remoteFileName, String local_path,
			int time, TFileSdk.OnTransListener listener) {
		LogHelper.i("downloadFile [remoteFileName="+remoteFileName+",mIp="+mIp+",mPort="+(mPort+1)+", local_path="+local_path+", time="+time+", listener="+listener+"]");
		if (time < TFILE_OUT) {
			time = TFILE_OUT;
		}
		// Calls FileUtils.mkdir2 on local_path before the download is created.
		FileUtils.mkdir2(local_path);
		return tfileSdk.create_down_trans(mIp, mPort + 1, basePath + "\\" + remoteFileName,
				local_path, time, listener);
	}
	
	/**
	 * Same steps as downloadFile: the timeout floor, the mkdir2 call and a backslash-joined remote
	 * path on port mPort + 1.
	 */
	public int downloadContactFile(String remoteFileName, String local_path,
			int time, TFileSdk.OnTransListener listener) {
		LogHelper.i("downloadFile [remoteFileName="+remoteFileName+",mIp="+mIp+",mPort="+(mPort+1)+", local_path="+local_path+", time="+time+", listener="+listener+"]");
		if (time < TFILE_OUT) {
			time = TFILE_OUT;
		}
		FileUtils.mkdir2(local_path);
		return tfileSdk.create_down_trans(mIp, mPort + 1, basePath + "\\" + remoteFileName,
				local_path, time, listener);
	}

	public int close(int index) {
		// Passes the index straight to close_trans and always returns 0, whatever the SDK does.
		tfileSdk.close_trans(index);
		return 0;
	}

	private TFileSdk.OnTFileOpListener onTFileOpListener = new TFileSdk.OnTFileOpListener() {

		// The SDK calls this for op sessions opened by both createOp and getFileListSynchro, since
		// both pass this listener.
		@Override
		public void onOpNotify(TFileSdk.OpNotifyData opNotify) {
			// Iterate backwards so observers may unregister during notification
			for (int i = tFileOpListener.getList().size() - 1; i >= 0; i--) {
				TFileCreateDirListener pFile = tFileOpListener.getList().get(i);
				pFile.onOpNotify(opNotify);
			}
		}
		
	};
}
