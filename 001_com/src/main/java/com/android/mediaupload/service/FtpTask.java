/*
 * Runs one worker thread that takes entries from the manager's pending upload queue one at a time
 * and sends each over FTP. run picks an entry, checks its URL and local file, and reuses or opens
 * a connection through connectServer. upload then creates the remote directories and chooses
 * between skipping, resuming or restarting the file, and uploadFile streams the bytes while
 * reporting percent progress. currentFtpUploadInfo, guarded by mgr.lock, is shared with cancel:
 * cancel clears it and disconnects, and the streaming loop sees this through isCanceled. Blocking
 * FTP steps are wrapped in ftpTaskGuard.startOp/endOp so the guard thread can disconnect a stalled
 * one.
 */
package com.android.mediaupload.service;

import android.os.Build;

import com.android.uct.update.FtpUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpTask implements Runnable {
	private FtpFileUploadMgr mgr = null;
	
	/**
	 * Index into the guard's per-task slot array, so it must be below the task count the guard was
	 * built with.
	 */
	private int taskId = 0;
	
	/**
	 * Entry in progress; null means idle or cancelled. Every read and write of it happens under
	 * mgr.lock.
	 */
	private FtpUploadInfo currentFtpUploadInfo;
	
	/**
	 * Non-null while this task's thread is alive. tryStart checks it under mgr.lock, so each task
	 * runs at most one thread, and run clears it when it exits.
	 */
	private Thread uploadThread = null;

	/**
	 * Connecting is timed by the guard as well, so a connect that stalls past the guard's limit is
	 * broken by its disconnect.
	 */
	private FTPClient ftpClient = new FTPClient(){
		protected void _connectAction_() throws IOException {
			try{
				mgr.ftpTaskGuard.startOp(taskId, null);
				super._connectAction_();
			}
			finally{
				mgr.ftpTaskGuard.endOp(taskId);
			}
		}
	};

	public FtpTask(FtpFileUploadMgr ftpFileUploadMgr, int taskId) {
		mgr = ftpFileUploadMgr;
		this.taskId = taskId;
	}

	void tryStart() {
		synchronized(mgr.lock){
			if(uploadThread == null){
				uploadThread = new Thread(this);
				uploadThread.start();
			}
		}
	}
	
	private boolean isCanceled(){
		boolean bRet = false;
		synchronized(mgr.lock){
			bRet = (currentFtpUploadInfo == null);
		}
		return bRet;
	}
	
	/**
	 * Cancels only when the given entry equals the running one, meaning the same ftpPath and
	 * localfile. It copies the caller's status onto that entry and clears the slot under the lock.
	 * It disconnects outside the lock so that a blocked transfer fails. Returns false when a
	 * different entry, or none, is running.
	 */
	boolean cancel(FtpUploadInfo ftpUploadInfo){
		boolean bRet = false;
		synchronized(mgr.lock){
			if(ftpUploadInfo.equals(currentFtpUploadInfo)){
				currentFtpUploadInfo.status = ftpUploadInfo.status;
				currentFtpUploadInfo = null;
				bRet = true;
			}
		}
		if(bRet){
			try{
				ftpClient.disconnect();
			}
			catch(Throwable e){
				e.printStackTrace();
			}
		}
		return bRet;
	}
	/**
	 * Stores the percent on the current entry and reports it through the stub. After a cancel
	 * there is no current entry, so nothing is reported, but a value of 100 or more still saves
	 * the manager's list.
	 */
	private void sendUploadProcessMessage(int process) {
		FtpUploadInfo info = null;
		synchronized(mgr.lock){
			if(currentFtpUploadInfo != null){
				currentFtpUploadInfo.process = process;
				info = currentFtpUploadInfo;
			}
		}
		if(process >= 100){
			mgr.saveToFile();
		}
		if(info!= null){
			mgr.stub.reportUploadProcess(info);
		}
	}

	@Override
	public void run() {
		Thread.currentThread().setName("FtpTask_" + taskId);
		//等待未知的错误，避免一直不处理
		ftpClient.setDataTimeout(45 * 1000);
		ftpClient.setDefaultTimeout(45 * 1000);
		ftpClient.setConnectTimeout(60 * 1000);
		ftpClient.setAutodetectUTF8(true);
		// Arms this task's guard slot before any FTP call; until then bStop is true and the slot
		// is never checked.
		mgr.ftpTaskGuard.startGuard(taskId, ftpClient);
		FtpUtils.FtpUrlData preUrlData = null;
		try{
			while(true){
				// The loop ends only when getPendingUploadInfo returns null.
				FtpUploadInfo info = mgr.getPendingUploadInfo();
				if(info == null){
					break;
				}
				else{
					synchronized(mgr.lock){
						currentFtpUploadInfo = info;
					}
					//解析FTP内容
					FtpUtils.FtpUrlData urlData = FtpUtils.parseFtpUrl(info.ftpPath);
					//分析失败，跳过
					if(urlData == null){
						info.status = FtpUploadInfo.STATUS_Error;
						sendUploadProcessMessage(info.process);
						continue;
					}
					// If a cancel arrives between taking the entry and this point, the entry is
					// left as it is and the next one is taken.
					if(isCanceled())	{
						continue;
					}
					if(info.localfile == null){
						info.status = FtpUploadInfo.STATUS_Error;
						sendUploadProcessMessage(info.process);
						continue;
					}
					File file = new File(info.localfile);
					if(!file.exists() || !file.isFile()){
						info.status = FtpUploadInfo.STATUS_Error;
						sendUploadProcessMessage(info.process);
						continue;	
					}
					
					//连接FTP服务器不成功，记录失败次数
					if(connectServer(urlData, preUrlData, ftpClient)){
						// Remembered so that the next entry on the same server can reuse the open,
						// logged-in connection.
						preUrlData = urlData;
						//上传成功，保存处理完成的消息
						try{
							if(upload(ftpClient, info.localfile.toString(), urlData.path)){
								info.status = FtpUploadInfo.STATUS_Ok;
								sendUploadProcessMessage(info.process);
							}
							//上传不成功，如果此消息是连续第二次失败了，则认为失败处理
							else {
								// Two failures mark the entry as failed. The first failure returns
								// it to waiting unless it was paused meanwhile. Example: failTimes
								// going from 0 to 1 gives Wait, and a later failure from 1 to 2
								// gives Error.
								++(info.failTimes);
								if(info.failTimes >= 2){
									info.status = FtpUploadInfo.STATUS_Error;
									sendUploadProcessMessage(info.process);
								}
								else if(info.status != FtpUploadInfo.STATUS_Pause){
									info.status = FtpUploadInfo.STATUS_Wait;
								}
							}
						}
						catch(Throwable e){
							++(info.failTimes);
							if(info.failTimes >= 2){
								info.status = FtpUploadInfo.STATUS_Error;
								sendUploadProcessMessage(info.process);
							}
							else if(info.status != FtpUploadInfo.STATUS_Pause){
								info.status = FtpUploadInfo.STATUS_Wait;
							}
							//在捕获异常的情况下，强制断开链接
							try {
								// After an exception the connection state is unknown. Dropping it
								// makes connectServer see isConnected false and connect afresh for
								// the next entry.
								ftpClient.disconnect();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}
					else{
						// Clearing this forces a fresh connect for the next entry, even one on the
						// same server.
						preUrlData = null;
						++(info.failTimes);
						if(info.failTimes >= 2){
							info.status = FtpUploadInfo.STATUS_Error;
							sendUploadProcessMessage(info.process);
						}
						else if(info.status != FtpUploadInfo.STATUS_Pause){
							info.status = FtpUploadInfo.STATUS_Wait;
						}
					}
				}
			}
		}
		finally{
			try {
				// Logs out only if still connected, but disconnects in either case.
				if(ftpClient.isConnected()){
					logoutFtp();
				}
				ftpClient.disconnect();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			
			// Frees this task's guard slot. If it was the last active slot, stop also joins the
			// guard thread and notifies the stub.
			mgr.ftpTaskGuard.stop(taskId);
			
			synchronized(mgr.lock){
				// Cleared before the scan below so that tryStart is able to create a new thread.
				uploadThread = null;
			}
			// an entry added or restored while this worker was closing gets a new one
			for (FtpUploadInfo waiting : mgr.getFtpUploadList()) {
				if (waiting.status == FtpUploadInfo.STATUS_Wait) {
					tryStart();
					break;
				}
			}
		}
	}

	/**
	 * Aborts any open transfer and then logs out, timed by the guard so that a hanging server is
	 * cut off. Errors are only printed.
	 */
	private void logoutFtp() {
		try {
			mgr.ftpTaskGuard.startOp(taskId, null);
			ftpClient.abort();
			ftpClient.logout();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			mgr.ftpTaskGuard.endOp(taskId);
		}
	}

	/**
	 * Returns true at once when already connected and the previous entry used the same server.
	 * Otherwise it disconnects, reconnects, requires a positive reply code and a successful login,
	 * and then switches to passive mode. A refusal or any exception gives false.
	 */
	private boolean connectServer(FtpUtils.FtpUrlData urlData, FtpUtils.FtpUrlData preUrlData, FTPClient ftpClient){
		try{  
			if(ftpClient.isConnected()){
				if(preUrlData!= null && preUrlData.isSameServer(urlData)){
					return true;
				}
				else{
					ftpClient.disconnect();
				}
			}

			ftpClient.connect(urlData.ip, urlData.port);
			ftpClient.setDataTimeout(30 * 1000);
			ftpClient.setDefaultTimeout(60 * 1000);
			ftpClient.setSoTimeout(30 * 1000);
			ftpClient.setKeepAlive(true);
			//登录
			if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				mgr.ftpTaskGuard.startOp(taskId, null);
				if(ftpClient.login(urlData.user, urlData.pwd)){
					mgr.ftpTaskGuard.startOp(taskId, null);
					ftpClient.enterLocalPassiveMode();
					return true;
				}
			}
		} 
		catch(Throwable e){  
			e.printStackTrace(); 
		}  
		finally{
			mgr.ftpTaskGuard.endOp(taskId);
		}
		return false;
	}
	
	/**
	 * Makes the directory part of the remote path the working directory, creating missing levels
	 * one by one. Example: for "/a/b/f.txt" the directory is "/a/b/". If changing to it fails, it
	 * changes to the root and then walks "a" and "b", making each level it cannot enter. Returns
	 * false if a mkdir is refused.
	 */
	private boolean  CreateDirecroty(FTPClient ftpClient, String remote) throws IOException { 
		try{
			String directory = remote.substring(0,remote.lastIndexOf ("/") + 1); 
			mgr.ftpTaskGuard.startOp(taskId, null);
			if (directory.equalsIgnoreCase ("/")) {
				ftpClient.changeWorkingDirectory("/");
			}
			else if (!ftpClient.changeWorkingDirectory(toFtpServerStr(directory, ftpClient)))
			{ 
				int start = 0; 
				int end = 0; 
				if(directory.startsWith ("/")) 
				{ 
					start = 1; 
					// an absolute path is walked from the root, not from where the reused
					// connection is
					ftpClient.changeWorkingDirectory("/");
				} 
				else{ 
					start = 0; 
				} 
				end = directory.indexOf ("/", start); 
				while(true) 
				{ 
					String subDirectory = toFtpServerStr(remote.substring(start,end), ftpClient); 
	
					mgr.ftpTaskGuard.startOp(taskId, null);
					if (!ftpClient.changeWorkingDirectory(subDirectory)) 
					{ 
						mgr.ftpTaskGuard.startOp(taskId, null);
						if (!ftpClient.makeDirectory(subDirectory)) 
						{
							return false;
						} 
						else 
						{ 
							mgr.ftpTaskGuard.startOp(taskId, null);
							ftpClient.changeWorkingDirectory(subDirectory); 
						} 
					} 
					
					//如果没有发现更多，那么认为处理完成
	                start = end + 1; 
	                end = directory.indexOf ("/", start); 

					// Once no slashes remain, indexOf returns -1, which is below start and ends
					// the walk.
					if(end <= start)
	                { 
	                    break; 
	                } 
				} 
			} 
			return true;
		}
		finally{
			mgr.ftpTaskGuard.endOp(taskId);
		}
	} 
	
	/**
	 * Streams the local file from byte remoteSize onward in append mode, so a nonzero remoteSize
	 * resumes a partial remote file.
	 */
	private boolean uploadFile(FTPClient ftpClient, String remoteFile, File localFile, long remoteSize) throws IOException  
	  {  
	    RandomAccessFile raf = null;
	    try{
			// Progress is bytes divided by step, capped at 100. Example: a 10,000-byte file has
			// step 100, so a resume at 3,000 starts at 30, and each 2,048-byte chunk adds about
			// 20. Files under 100 bytes use step 1.
			long step = localFile.length() / 100;
			//小于100字节的文件，按每字节计算进度
			if (step <= 0) {
				step = 1;
			}
			//记录进度  
			long process = 0;
			//已经读取的字节数  
			long localreadbytes = 0L;
			//选择上传文件  
			raf = new RandomAccessFile(localFile, "r");
			//上传  
			if (remoteSize > 0) {  
				//上传之前，设置上次上传的有效值  
				ftpClient.setRestartOffset(remoteSize);
				//远程服务的上传进度  
				process = Math.min(remoteSize / step, 100);
				//本地文件已经读取的有效的进度  
				raf.seek(remoteSize);
				//本地文件已经读取的有效字节数  
				localreadbytes = remoteSize;
			}
			mgr.ftpTaskGuard.startOp(taskId, null);
			// This stream is what the guard closes if a write stalls.
			OutputStream out = ftpClient.appendFileStream(toFtpServerStr(remoteFile, ftpClient));
			byte[] bytes = new byte[2048];
			int c = 0;
			boolean isNeedSleep = false;
			// On two specific device models the loop sleeps briefly after each write and before
			// closing.
			if ("PTM208".equalsIgnoreCase(Build.MODEL) || "PTM208-P".equals(Build.MODEL)) {
				isNeedSleep = true;
			}
			while ((c = raf.read(bytes)) != -1) {  
				// A cancel stops streaming mid-file and returns false without completing the
				// command.
				if(isCanceled()){
					return false;
				}
				// Each chunk restarts the guard timer with this stream, so the 61-second limit
				// applies to each write, not to the whole file.
				mgr.ftpTaskGuard.startOp(taskId, out);
				out.write(bytes, 0, c);
				out.flush();
				if (isNeedSleep) {
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				localreadbytes += c;
				if (Math.min(localreadbytes / step, 100) != process) {  
					process = Math.min(localreadbytes / step, 100);  
					//汇报上传状态  
					sendUploadProcessMessage((int) process);
				}  
			}  
			mgr.ftpTaskGuard.startOp(taskId, out);
			out.flush();
			if (isNeedSleep) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// The stream has to be closed before completePendingCommand reads the server's final
			// transfer reply.
			out.close();
	
			mgr.ftpTaskGuard.startOp(taskId, out);
			boolean result = ftpClient.completePendingCommand();
			if(result){
				sendUploadProcessMessage(100);
			}
			else{
				// If the server rejects completion after every byte was sent, the shown progress
				// drops back to 99 so that 100 is not left on a failed file.
				if(100 == process){
					sendUploadProcessMessage(99);
				}
			}
			// The final check compares sizes. A mismatch turns the result false even after a
			// positive reply, and isUploadSuccess then deletes the remote file.
			if(!isUploadSuccess(localFile, remoteFile)){
				result = false;
			}
			return result;
	    }
	    finally{
	    	mgr.ftpTaskGuard.endOp(taskId);
	    	if (raf != null) {
	    		raf.close();
	    	}
	    }
	  }
	/**
	  * 返回ftp上指定的文件信息
	  * @param remoteFileName 远程文件名
	  * @return 返回FTPFile:如果存在返回文件,不存在返回null
	  * @throws UnsupportedEncodingException
	  */
	private FTPFile getFile(FTPClient ftpClient, String remoteFileName) throws UnsupportedEncodingException, IOException{
			FTPFile file = null;
			
			//通过MLST命令获取文件信息
			{
				// Tries MLST first. If that yields null, it falls back to LIST and accepts the
				// answer only when exactly one entry comes back.
				file = ftpClient.mlistFile(toFtpServerStr(remoteFileName, ftpClient));
			}
			if(file != null){
				return file;
			}
			//通过listFiles的兼容方案
			{
				FTPFile[] files = ftpClient.listFiles(toFtpServerStr(remoteFileName, ftpClient));
				if(files.length == 1){
					file = files[0];
				}
			}
			return file;  
		}

	/**
	 * 检测上传是否成功
	 */
	private boolean isUploadSuccess(File local, String remotefile){
		try{
			long endremoteSize = 0;
			FTPFile files = null;
			// A missing remote file counts as size 0, so it matches only an empty local file. I/O
			// errors return false without deleting anything.
			files = getFile(ftpClient, remotefile);
			if(files != null){
				 endremoteSize = files.getSize();
			}
			//长度相等则上传成功
			if (endremoteSize == local.length()) {
				return true;
			}
			else{
				//else delete remote file
				ftpClient.deleteFile(toFtpServerStr(remotefile, ftpClient));
			}
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		return false;
	}
	 
	/**   
	   *  
	   * 上传文件   
	   * @param local  本地文件路径  
	   * @param remote  服务器文件路径  
	   * @throws IOException  
	   */    
	private boolean upload(FTPClient ftpClient, String local, String remote) throws IOException   { 
		try{
		mgr.ftpTaskGuard.startOp(taskId, null);
		ftpClient.enterLocalPassiveMode(); // 启用被动模式  
		
	    //设置上传文件类型为二进制文件   
		mgr.ftpTaskGuard.startOp(taskId, null); 
	    ftpClient.setFileType(ftpClient.BINARY_FILE_TYPE);
	    // The name after the last slash is used relative to the working directory that
	    // CreateDirecroty leaves behind.
	    String remoteFileName = remote;
	    //当存在FTP新目录
	    if(remote.contains("/")){
	    	//获得文件名字
	    	remoteFileName = remote.substring(remote.lastIndexOf("/") + 1);
	    	//创建上传目录
	    	if(!CreateDirecroty(ftpClient, remote))	{
	    		return false;
	    	}
	    } 
	    
		mgr.ftpTaskGuard.startOp(taskId, null); 
	    FTPFile files = getFile(ftpClient, remoteFileName);
	    //PTM208机型不续传，先删除远程同名文件
	    if(("PTM208".equalsIgnoreCase(Build.MODEL) || "PTM208-P".equals(Build.MODEL)) && files != null) {
	    	if(!ftpClient.deleteFile(toFtpServerStr(remoteFileName, ftpClient))){
	    		return false;
	    	}
	    	files = null;
	    }
	    //FTP服务器的状态,比较长度
	    if(files != null){
	    	long remoteSize = files.getSize();
	    	File f = new File(local);
	    	long localSize = f.length();
	    	// An equal size is taken as already uploaded. A remote file that is empty, or not
	    	// smaller than the local one, is deleted and the upload starts from 0. Example: local
	    	// 5,000 with remote 2,000 resumes at 2,000, while remote 6,000 is deleted.
	    	if(remoteSize == localSize){
	            //判断是否相等
	    		//进度完成
	            sendUploadProcessMessage(100);
	    		return true;
	    	}
	    	//无法续传的情况下，从服务器中删除同名文件
	    	if(remoteSize <= 0 || remoteSize >= localSize){
	    		mgr.ftpTaskGuard.startOp(taskId, null); 
	    		ftpClient.deleteFile(toFtpServerStr(remoteFileName, ftpClient));
	    		remoteSize = 0;
	    	}
	    	boolean result = uploadFile(ftpClient, remoteFileName, f, remoteSize);
	    	//失败时删除远程文件，重新完整上传
	    	if(!result){
	    		mgr.ftpTaskGuard.startOp(taskId, null); 
	            if(!ftpClient.deleteFile(toFtpServerStr(remoteFileName, ftpClient)) && getFile(ftpClient, remoteFileName) != null){
	            	return false;
	            }
	    		result = uploadFile(ftpClient, remoteFileName, f, 0);
	    	}
	    	return result;
	    }
	    //文件不存在
		mgr.ftpTaskGuard.startOp(taskId, null); 
	    return uploadFile(ftpClient, remoteFileName, new File(local), 0);
		}
		finally{
			mgr.ftpTaskGuard.endOp(taskId);
		}
	}  
	
	/**
	 * With a non-UTF-8 control encoding, the name is turned into GBK bytes carried one byte per
	 * char as ISO-8859-1, so a Latin-1 control connection sends those bytes unchanged.
	 * setAutodetectUTF8 in run switches to UTF-8 when the server allows it.
	 */
	private String toFtpServerStr(String str, FTPClient ftpClient) throws UnsupportedEncodingException  
	{  
		String encoding = ftpClient.getControlEncoding();
		if("UTF-8".equals(encoding)){
			return str;
		}
		return new String(str.getBytes("GBK"), "iso-8859-1");
	}
}
