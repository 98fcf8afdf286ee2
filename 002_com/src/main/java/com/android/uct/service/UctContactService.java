/*
 * Downloads the contact directory files (users, groups and user-to-group membership) into the
 * cache directory and parses their type-length-value records. Each finished contact is pushed to
 * the callback business object. downloadContact lets one caller run at a time through
 * isDownloading and then blocks while a pool task runs the work. That task submits one
 * DownloadContactThread at a time and waits on it; each of those waits on an Exchanger until the
 * transfer listener reports completion or an error. All three parsers set the shared parseFailed
 * flag, which the task clears at its start and turns into a -1 result.
 */
package com.android.uct.service;

import android.text.TextUtils;

import com.android.uct.CallBackListener;
import com.android.uct.TFileCreateDirListener;
import com.android.uct.bean.ContactUser;
import com.android.uct.utils.LogHelper;
import com.android.uct.utils.UctLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class UctContactService {

	/**
	 * 通讯录中的类型
	 */
	public interface ContactType{
		/**
		 * Values stored through ContactUser.setType: user records get 1 and group records get 2.
		 */
		int IS_USER = 1;
		int IS_DEPT = 2;
	}
	
	/**
	 * 数据来源
	 */
	public interface SourceType{
		/** 平台新建**/
		int IS_PTYT_CREATED = 1;
		/**别人创建**/
		int IS_OTHER_CREATED = 2;
	}
	/**
	 * Four threads: the outer download task holds one, and each file download it submits takes
	 * another while the outer task waits on it.
	 */
	private ExecutorService mConversationThreadPool = null;
	public final static int USER_OFF_LINE = 1;
	/**
	 * The user file is nodeDn plus ".bin" and the group file is nodeDn plus ".grpbin"; the
	 * membership file always has the fixed name "0.grpbin".
	 */
	public static final String USER_INFO = ".bin";
	public static final String GROUP_INFO = ".grpbin";
	public static final String zeroBin = "0.grpbin";
	/**
	 * Keeps the last non-empty node name passed to checkInfo, so a later call with an empty name
	 * reuses it as the file-name prefix.
	 */
	private String nodeDn = "";
	/**
	 * Record type codes: 1 to 3 appear in the user file, 4 to 8 in the group file, and 9 and 10 in
	 * the membership file.
	 */
	public static final int BIN_FILE_TLV_NUMBER = 1;
	public static final int BIN_FILE_TLV_NAME = 2;
	public static final int BIN_FILE_TLV_DESC = 3;
	public static final int BIN_FILE_TLV_GROUP_NUMBER = 4;
	public static final int BIN_FILE_TLV_GROUP_NAME = 5;
	public static final int BIN_FILE_TLV_GROUP_DESC = 6;
	public static final int BIN_FILE_TLV_GROUP_PARENT_COUNT = 7;
	public static final int BIN_FILE_TLV_GROUP_PARENT = 8;
	public static final int BIN_FILE_TLV_NUM = 9;
	public static final int BIN_FILE_TLV_NUM_BELONGS_PARENT = 10;
	private static UctContactService uctContactService = null;
	/**
	 * Filled by checkInfo with the three file names for the current node.
	 */
	private String[] fileList = new String[3];
	/**
	 * Set under the instance lock in downloadContact and cleared on every exit path, so a second
	 * caller gets -1 while a run is in progress.
	 */
	private volatile boolean isDownloading = false;
	/**
	 * Set by any parser that catches an exception. Records reported before the exception stay
	 * reported, but the run then returns -1.
	 */
	private boolean parseFailed = false;
	/**
	 * The only accepted downloadType values; any other value makes the task return -1 without
	 * downloading.
	 */
	private static final int ONLY_USER = 0;
	private static final int USER_AND_GROUP = 1;
	private static final int DOWNLOAD_FAIL =1;
	private static final int DOWNLOAD_EXCEPTION =2;
	/**
	 * Creates the instance on first call and returns the same one afterwards; creating it also
	 * starts the pool and registers the listener.
	 */
	public static UctContactService getUctContactService() {
		if (uctContactService == null) {
			uctContactService = new UctContactService();
		}
		return uctContactService;
	}
	
	/**
	 * 单例
	 */
	private UctContactService() {
		mConversationThreadPool = Executors.newFixedThreadPool(4);
		UctClientApi.registerObserver(onTFileOpListener, CallBackListener.TFILECREATEDIRLISTENER_INDEX);
		
	}
	/**
	 * Only logs the name, size and modification time of each entry when a file-list operation
	 * (type 2) succeeds; it changes no state.
	 */
	private TFileCreateDirListener onTFileOpListener = new TFileCreateDirListener() {

		@Override
		public void onOpNotify(TFileSdk.OpNotifyData data) {
			int fileType = data.getOp_type();
			int result = data.getError();
			LogHelper.i("{result=" + result + ",fileType=" + fileType + "}");
			if (2 == fileType){
				if (result == 0) {
					TFileSdk.OpFileListNotifyData currentData = (TFileSdk.OpFileListNotifyData) data;
					List<TFileSdk.OpFileListNotifyData.file_node> fileList = currentData.file_list;
					int size = fileList.size();
					for (int i = 0; i < size; i++) {
						TFileSdk.OpFileListNotifyData.file_node fileNode = fileList.get(i);
						LogHelper.i("name="+fileNode.getName()+",size="+fileNode.getSize()+",Time="+fileNode.getMod_time());
					}
				}
			}
		}
	};

	/**
	 * Blocks the caller until downloading and parsing finish. Returns 0 only when every requested
	 * file downloaded with result 0 and no parser failed. Returns -1 if a run is already active,
	 * on a download or parse failure, or when waiting is interrupted or the task throws.
	 */
	public int downloadContact(String currentNodeDn,final int downloadType) {
		// The check and the set happen together under the lock, so two callers cannot both see
		// false and start.
		synchronized (this) {
			if (isDownloading) {
				LogHelper.i("already downloading...");
				return -1;
			}
			isDownloading = true;
		}
		int causeValue = checkInfo(currentNodeDn);
		if (causeValue==0) {
			try {
				return mConversationThreadPool.submit(new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						String path = "";
						// Cleared so a failure from an earlier run does not affect this one.
						parseFailed = false;
						switch (downloadType) {
						case ONLY_USER:
							LogHelper.i("只下载用户");
							// submit followed by get makes each download finish before the next
							// step starts.
							int userInfoResult = mConversationThreadPool.submit(new DownloadContactThread(nodeDn+USER_INFO)).get();
							if (userInfoResult==0) {
								LogHelper.i("");
								path = UctClientApi.getCacheDir().getAbsolutePath() + File.separator +nodeDn+USER_INFO;
								File file = new File( path );
								 // The parse result is not checked here; a failure shows up only
								 // through parseFailed at the end.
								 parseContactBinFile(file);
							} else {
								LogHelper.e("download fail.{currentNodeDn = "+currentNodeDn+" ,downloadType = "+downloadType+" ,path=" + nodeDn+USER_INFO +"}");
								return -1;
							}
							break;
						case USER_AND_GROUP:
							LogHelper.i("下载用户和组数据");
							int userInfoResult1 = mConversationThreadPool.submit(new DownloadContactThread(nodeDn+USER_INFO)).get();
							if (userInfoResult1==0) {
								// Each later file is fetched only after the previous one returned
								// 0, so the first non-zero result stops the chain with -1.
								int groupInfoResult = mConversationThreadPool.submit(new DownloadContactThread(nodeDn+GROUP_INFO)).get();
								if (groupInfoResult==0) {
									int userGroupInfo = mConversationThreadPool.submit(new DownloadContactThread(zeroBin)).get();
									if (userGroupInfo==0) {
										// Parsing starts only after all three files are
										// downloaded, in the same order: users, groups, then
										// membership.
										path = UctClientApi.getCacheDir().getAbsolutePath() + File.separator +nodeDn+USER_INFO;
										File file = new File(path);
										parseContactBinFile(file);
										path = UctClientApi.getCacheDir().getAbsolutePath()+File.separator+nodeDn+GROUP_INFO;
										file = new File(path);
										parseGroupBinFile(file);
										path = UctClientApi.getCacheDir().getAbsolutePath()+File.separator+zeroBin;
										file = new File(path);
										parseContactGroupBinFile(file);
										// Called only in this branch; its body is empty.
										onComplete();
										
									} else {
										LogHelper.e("download fail.{currentNodeDn = "+currentNodeDn+" ,downloadType = "+downloadType+" ,path=" + zeroBin +"}");
										return -1;
									}
								} else {
									LogHelper.e("download fail.{currentNodeDn = "+currentNodeDn+" ,downloadType = "+downloadType+" ,path=" +  nodeDn+GROUP_INFO +"}");
									return -1;
								}
							} else {
								LogHelper.e("download fail.{currentNodeDn = "+currentNodeDn+" ,downloadType = "+downloadType+" ,path=" +  nodeDn+USER_INFO +"}");
								return -1;
							}
							break;
						default:
							return -1;
						}
						// A completed switch still yields -1 if any parser hit an exception.
						return parseFailed ? -1 : 0;
					}
				}).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path through the try, including the task's -1 returns and the
				// caught exceptions.
				isDownloading = false;
			}
		} else {
			isDownloading = false;
		}
		// Reached only after an exception was caught, or if checkInfo returned non-zero.
		LogHelper.e("causeValue="+causeValue);
		return -1;
	}
	
	private void updateContact(final int result,final ContactUser contact){
		// Looks the callback object up on each call and skips notification when none is set.
		UctCallbackBusiness uctCallbackBusiness = (UctCallbackBusiness) UctClientApi.getCallBackImpl();
		if(uctCallbackBusiness != null)
			uctCallbackBusiness.onContactCallBack(result, contact);
	}
	
	public void onComplete(){
		
	}
	private void organizationContact(final int result,final String number,final String contact){
		UctCallbackBusiness uctCallbackBusiness = (UctCallbackBusiness) UctClientApi.getCallBackImpl();
		// Forwards the number and group string with a result code of 0.
		if(uctCallbackBusiness != null)
			uctCallbackBusiness.organizationContact(0, number, contact);
	}
	
	/**
	 * 解析用户Bin文件
	 * @param file
	 */
	public void parseContactBinFile(File file) {
    	// Records are one type byte, one length byte (0 to 255), then that many content bytes. A
    	// number record (type 1) starts a new user, a name record fills it in, and a description
    	// record triggers the notification.
    	InputStream in = null;
		try {
			byte[] type = new byte[1];
			byte[] length = new byte[1];
			in = new FileInputStream(file.getPath());
			String number="",name="",desc="";
			ContactUser contact = null;
			while (in.read(type, 0, 1) != -1) {
				in.read(length, 0, 1);
				// Masking treats the byte as unsigned, so a length byte of 0xC8 gives 200 instead
				// of -56.
				byte[] content = new byte[length[0] & 0xFF];
				in.read(content, 0, content.length);
				switch (type[0]) {
				case BIN_FILE_TLV_NUMBER:
					contact = new ContactUser();
					number = new String(content,"UTF-8");
					contact.setNumber(number);
					contact.setType(ContactType.IS_USER);
					break;
				case BIN_FILE_TLV_NAME:
					name = new String(content,"UTF-8");
					if(contact!=null){
						contact.setName(name);
					}else {
						LogHelper.d("【contact为空】姓名："+name);
					}
					
					break;
				case BIN_FILE_TLV_DESC:
					desc = new String(content,"UTF-8");
					if(contact!=null){
						// A user is reported only when its description record arrives and its
						// number passes UctLibUtils.isMatchs; a user without a description record
						// is never reported.
						if(contact.getNumber()==null || !UctLibUtils.isMatchs(contact.getNumber())){
							LogHelper.w("number为空,或者number不是全数字"+ "number = 【"+contact.getNumber() + "】");
						}else {
							contact.setDesc(desc);
							//最后通知
							updateContact(0,contact);
						}
					}else {
						LogHelper.d("【contact为空,未保存到数据库中】描述："+desc);
					}
					
					break;
				default:
					LogHelper.e("解析通讯录Bin文件失败type = 【"+type[0]);
					break;
				}
				
			}
		} catch (Exception e) {
			LogHelper.e("{Exception e="+e+"}");
			parseFailed = true;
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
    /**
     * 解析组Bin文件
     * @param file
     */
    public void parseGroupBinFile(File file) {
    	// Group records use the same one-byte type and length layout. Parent records are counted
    	// against the total from the type-7 record and joined into one '#'-separated string. The
    	// group is reported only when the last expected parent arrives.
    	int parentTotalCount = 0,parentcurrent=parentTotalCount;
        InputStream in = null;
        try {
            byte[] type = new byte[1];
            byte[] length = new byte[1];
            in = new FileInputStream(file.getPath());
            String number = "", name = "", desc = "", parent = "";
            ContactUser contact = null;
            while (in.read(type, 0, 1) != -1) {
                in.read(length, 0, 1);
                byte[] content = new byte[length[0] & 0xFF];
                in.read(content, 0, content.length);
                switch (type[0]) {
                    case BIN_FILE_TLV_GROUP_NUMBER:
                        contact = new ContactUser();
                        number = new String(content,"UTF-8");
                        contact.setNumber(number);
					contact.setType(ContactType.IS_DEPT);
					// Each group number record resets the parent counters, so counts never carry
					// over from the previous group.
					parentcurrent=0;
					parentTotalCount = 0;
                        break;
                    case BIN_FILE_TLV_GROUP_NAME:
                        name = new String(content,"UTF-8");
                        if(contact!=null){
                            contact.setName(name);
                        }else {
                            LogHelper.d("【contact为空】组名称："+name);
                        }
                        break;
                    case BIN_FILE_TLV_GROUP_DESC:
                        desc = new String(content,"UTF-8");
                        if(contact!=null){
                            contact.setDesc(desc);
                        }else {
                            LogHelper.d("【contact为空】组描述："+desc);
                        }
                        break;
                    case BIN_FILE_TLV_GROUP_PARENT_COUNT:
                    	// Reads four bytes as a little-endian int; shorter content throws, which
                    	// is caught below and sets parseFailed.
                    	parentTotalCount=bytesToInt(content, 0);
                    	break;
                    case BIN_FILE_TLV_GROUP_PARENT:
                    	// More parents than announced ends parsing of the whole file without
                    	// setting parseFailed. With no count record the total is 0, so the first
                    	// parent record already ends parsing.
                    	if(++parentcurrent > parentTotalCount){
                    		LogHelper.e("当前读取的父组数已经大于总的父组数parentcurrent = 【"+parentcurrent+"】；parentTotalCount=【"+parentTotalCount+"】");
                    		return;
                    	}
                    	parent = "";
                    	// A zero-length parent record is stored as the literal "NULL".
                    	if(length[0] == 0){
                    		parent = "NULL";
                    	}else{
                            parent = new String(content,"UTF-8");
                    	}
                    	
                        if(contact!=null){
                        	String tempParent ;
                        	if(TextUtils.isEmpty(contact.getParentNum())){
                        		tempParent = parent;
                        	}else{
                        		// Example: parents "10" and "20" give "#10#" after the first and
                        		// "#10#20#" after the second, because the separator is skipped
                        		// when the string already ends with '#'.
                        		if(contact.getParentNum().endsWith("#")){
                        			tempParent = contact.getParentNum() + parent;
                        		}else{
                            		tempParent= contact.getParentNum() + "#"+parent;
                        		}
                        	}
                        	
                        	tempParent = addSymbolToParentNum(tempParent);
                        	contact.setParentNum(tempParent);
                        	// Groups whose parent count is never reached, including groups with no
                        	// parent records, are not reported.
                        	if(parentcurrent == parentTotalCount)
                        		updateContact(0,contact);
                        }else {
                            LogHelper.d("【contact为空】父组信息："+parent);
                        }
                    	break;
                	default:
                		LogHelper.e("解析通讯录Bin文件失败type = 【"+type[0]);
                		break;
                }

            }
        } catch (Exception e) {
            LogHelper.e("【解析有异常】"+ e.toString());
            parseFailed = true;
        }finally{
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
	/**
	 * Wraps a non-empty value in '#' without doubling: "5" becomes "#5#" and "#5" becomes "#5#".
	 * Null or empty input is logged and returned unchanged.
	 */
	private String addSymbolToParentNum(String parentNum){
		if(!TextUtils.isEmpty(parentNum)){
			parentNum = parentNum.startsWith("#")? parentNum : "#"+parentNum;
			parentNum = parentNum.endsWith("#")? parentNum : parentNum+"#";
		}else{
			LogHelper.e("父组号码为空，不能为父组号码的首末为添加‘#’");
		}
		return parentNum;
	}
    /**
     * Little-endian: bytes {0x02, 0x01, 0x00, 0x00} give 1 + 1*256 = 258. The array needs four
     * bytes from offset onward.
     */
    public static int bytesToInt(byte[] src, int offset) {  
        int value;  
        value = (int) ((src[offset] & 0xFF)   
                | ((src[offset+1] & 0xFF)<<8)   
                | ((src[offset+2] & 0xFF)<<16)   
                | ((src[offset+3] & 0xFF)<<24));  
        return value;  
    }  
    
    /**
     * 解析0.grpbin文件
     * @param file
     */
    public void parseContactGroupBinFile(File file) {
        InputStream in = null;
        try {
            byte[] type = new byte[1];
            in = new FileInputStream(file.getPath());
            String number = "", tempParent = "";
            while (in.read(type, 0, 1) != -1) {
            	// 所属组记录的长度占2个字节，其余占1个字节
            	int realLength = 1;
            	// Example: length bytes 0x01 0x2C read as big-endian give 300. Every other type,
            	// including unknown ones, uses a one-byte length.
            	if(type[0] == BIN_FILE_TLV_NUM_BELONGS_PARENT){
            		realLength = 2;
            	}
            	byte[] length = new byte[realLength];
                in.read(length, 0, length.length);
                int len  = length[0] & 0xFF;
                if(realLength == 2){
                	len  = (length[0] & 0xff) << 8 | length[1] & 0xff;
                }
                byte[] content = new byte[len];
                in.read(content, 0, content.length);
                switch (type[0]) {
                    // The number is kept until the next membership record consumes it.
                    case BIN_FILE_TLV_NUM:
                        number = new String(content,"UTF-8");
                        break;
                    case BIN_FILE_TLV_NUM_BELONGS_PARENT:
                        tempParent = new String(content,"UTF-8");
					if(TextUtils.isEmpty(number))
						LogHelper.d("【用户号码number为空】用户号码所属组："+tempParent);
					else{
						tempParent = addSymbolToParentNum(tempParent);
						organizationContact(0,number,tempParent);
						
					}
					
                        // Cleared after each membership record, so every membership record needs
                        // its own preceding number record.
                        number = "";
                        break;
                    default:
                        LogHelper.e("解析通讯录Bin文件失败type = 【"+type[0]);
                        break;
                }

            }
        } catch (Exception e) {
            LogHelper.e("【解析有异常】"+ e);
            parseFailed = true;
        }finally{
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Turns the asynchronous SDK download into a blocking call by pairing the pool thread with the
     * transfer listener through an Exchanger.
     */
    private class DownloadContactThread implements Callable<Integer>{
    	private String downloadFileName;
    	/**
    	 * Created per instance, so concurrent downloads cannot pair with each other's listeners.
    	 */
    	private Exchanger<Integer> downloadExchanger;
    	public DownloadContactThread(String downloadFileName){
    		this.downloadFileName = downloadFileName;
    		downloadExchanger = new Exchanger<Integer>();
    	}
		@Override
		public Integer call() throws Exception {
			int result;
			TFileManager.getFileManager().downloadContactFile(downloadFileName, UctClientApi.getCacheDir().getAbsolutePath(), 0, new TFileSdk.OnTransListener() {
				
				@Override
				public void onTransNotify(TFileSdk.TransNotifyData data) {
					try {
						long fileSize,offSet;
						int isError;
						fileSize = offSet = 0;
						isError = data.getError();
						LogHelper.i("data="+data.getName()+" isError="+isError);
						// Progress notifications below the full size exchange nothing; only
						// reaching the file size (0) or an error code releases the waiting thread.
						if(0 == isError){
							TFileSdk.TransNotifyData.progress pro = data.getPro();
							fileSize = pro.getFile_size();
							offSet = pro.getOffset();
							if (fileSize ==offSet ) {
								downloadExchanger.exchange(0);
							}
							LogHelper.i("fileSize="+fileSize+",offSet="+offSet);
						} else {
							downloadExchanger.exchange(isError);
							LogHelper.i("result = " + isError);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogHelper.e("downloadFile "+e.getMessage());
						// Rethrown so the SDK listener thread sees the failure; no value is
						// exchanged in that case.
						throw new RuntimeException(e.getMessage());
					}
				}
			});
			// Offers 0 and receives the listener's value; the listener's exchange also waits until
			// this line is reached.
			result = downloadExchanger.exchange(0);
			LogHelper.i("downloadFile result="+result+",downloadFileName="+downloadFileName);
			return result;
		}
		
	}
    /**
     * Always returns 0; a null or empty node name keeps the previous nodeDn.
     */
    private int checkInfo(String currentNodeDn) {
    	if(!TextUtils.isEmpty(currentNodeDn))
			nodeDn = currentNodeDn;
		fileList[0] = nodeDn+USER_INFO;
		fileList[1] = nodeDn+GROUP_INFO;
		fileList[2] = zeroBin;
		return 0;
	}
}
