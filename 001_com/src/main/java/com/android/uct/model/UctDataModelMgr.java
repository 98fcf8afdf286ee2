/*
 * Keeps an in-memory model of groups, users, call history, short messages, the recent-contacts
 * ("talking") list and message templates, guarded by one read-write lock, and mirrors most changes
 * into a UctDb store. List and map getters take the read lock and return clones; mutators take the
 * write lock, trim lists to fixed caps, fire UctDataChangedNotify callbacks, then queue the DB
 * write on the single-thread dbExecutor so writes run in call order. A second single-thread
 * bgExecutor runs model rebuilds and re-sorts. Startup loads everything from the DB, and
 * loadOrganizeFormUct can later replace the organization with fresh UCT data.
 */
package com.android.uct.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.uct.USER_INFO;
import com.android.uct.UctApi;
import com.android.uct.util.UCTUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UctDataModelMgr {
	/**
	 * These caps are enforced after each insert at the front, by checkListNum, and for the
	 * history lists by trimHisList, which also forgets the trimmed records.
	 */
	static final int	MAX_HIS_NUM		= 50;
	static final int	MAX_MSG_NUM		= 200;
	static final int	MAX_TALKING_NUM	= 10;

	/**
	 * Single shared instance, created lazily by getInstance and cleared by dispose.
	 */
	private static UctDataModelMgr m_instance = null;

	/**
	 * Synchronizing on the class object keeps racing first calls from building two instances; only
	 * the first call's Context is used, and later calls ignore theirs.
	 */
	public static UctDataModelMgr getInstance(Context context) {
		synchronized (UctDataModelMgr.class) {
		if (m_instance == null) {
			m_instance = new UctDataModelMgr(context);
		}
		}
		return m_instance;
	}

	private UctDataChangedNotify		changedNotifyer		= new UctDataChangedNotify();
	private UctDb						uctDb				= null;
	/**
	 * The three message lists, indexed by type in getShortMsgList: 1 is msg_recvied_List, 2 is
	 * msg_send_List, 3 is msg_tmp_List. Each is newest-first because inserts go to index 0 and
	 * checkListNum drops from the tail.
	 */
	private ArrayList<ZShortMsgRecord>	msg_send_List		= new ArrayList<ZShortMsgRecord>();
	private ArrayList<ZShortMsgRecord>	msg_tmp_List		= new ArrayList<ZShortMsgRecord>();
	private ArrayList<ZShortMsgRecord>	msg_recvied_List	= new ArrayList<ZShortMsgRecord>();
	/**
	 * Unread count of msg_recvied_List, kept incrementally: insertShortMsg adds one for type 1,
	 * while trimming, deleting or marking an unread record subtracts one; setMsgList recounts it
	 * from scratch.
	 */
	private int							m_unread_recvied_msg_num = 0;

	/**
	 * History lists by type (1 missed, 2 received, 3 callout), newest-first; historyHm indexes the
	 * same records by "tel:type", e.g. "1001:1", so a repeat call from one number updates one
	 * record rather than adding another.
	 */
	private ArrayList<ZHistoryRecordModel>	his_callout_List	= new ArrayList<ZHistoryRecordModel>();
	private ArrayList<ZHistoryRecordModel>	his_missed_List		= new ArrayList<ZHistoryRecordModel>();
	private ArrayList<ZHistoryRecordModel>	his_recvied_List	= new ArrayList<ZHistoryRecordModel>();
	private HashMap<String, ZHistoryRecordModel> historyHm		= new HashMap<String, ZHistoryRecordModel>();

	/**
	 * groupHm and usrHm look up groups and users by telno, and groupList holds the same groups in
	 * the order set by sorting; all three are swapped as whole objects when the organization is
	 * reloaded.
	 */
	private ArrayList<ZGroupModel>		groupList			= new ArrayList<ZGroupModel>();
	private HashMap<String, ZGroupModel> groupHm			= new HashMap<String, ZGroupModel>();
	private HashMap<String, ZUserModel>	usrHm				= new HashMap<String, ZUserModel>();

	/**
	 * Recent contacts, newest at the front, capped at MAX_TALKING_NUM by insertTaking.
	 */
	private ArrayList<ZUserModel>		talkingList			= new ArrayList<ZUserModel>();
	/**
	 * Message templates, replaced as a whole map by the template methods at the end of the class.
	 */
	private HashMap<String,String> msgModel = new HashMap<String,String>();
	
	private String						currentLoginTelno	= "";
	/**
	 * Telno whose messages should not set the blink flag; set by clearBlink and checked in
	 * _insertShortMsg.
	 */
	private String						mBlinkTelno			= "";
	private SharedPreferences			userConfig			= null;

	/**
	 * Set once UCT organization data has been installed; the startup DB load checks it so DB data
	 * never overwrites the UCT data.
	 */
	private boolean isOrganizeLoadedFormUct = false;
	
	/**
	 * One lock for all collections and counters above; reads share it, mutations hold it
	 * exclusively. Being reentrant, it lets a thread that holds the write lock also take the read
	 * lock, which updateGroupModel needs when it calls getGroupList.
	 */
	private ReentrantReadWriteLock dataLock = new ReentrantReadWriteLock();
	
	Lock writeLock() {
		return dataLock.writeLock();
	}
	Lock readLock() {
		return dataLock.readLock();
	}
	
	/**
	 * Both executors are single-threaded, so the tasks on each run strictly in submission order:
	 * dbExecutor serializes DB work, bgExecutor serializes model rebuilds and re-sorts.
	 */
	private ScheduledExecutorService dbExecutor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledExecutorService bgExecutor = Executors.newSingleThreadScheduledExecutor();
	
	public UctDataChangedNotify getChangedNotifyer() {
		return changedNotifyer;
	}

	/**
	 * 按时间倒序排列短信，null排在最后
	 */
	private Comparator<ZShortMsgRecord> msgComparator = new Comparator<ZShortMsgRecord>() {
		@Override
		public int compare(ZShortMsgRecord object1, ZShortMsgRecord object2) {
			if (object1 == null) {
				return 1;
			}
			int ret = object1.compareTo(object2);
			if (ret == 0) {
				return 0;
			}
			if (ret > 0) {
				return -1;
			}
			return 1;
		}
	};

	public String getLoginTelno() {
		return currentLoginTelno;
	}
	/**
	 * 设置当前登录的telno
	 * 
	 * @param telno
	 */
	public void setLoginTel(String telno) {
		currentLoginTelno = telno;
	}
	
	

	/**
	 * 构造管理器，加载历史记录，短信列表
	 */
	private UctDataModelMgr(Context context) {
		uctDb = new UctDb(context);
		isOrganizeLoadedFormUct = false;
		userConfig = context.getSharedPreferences("user_config", 0);
		try {
			// The DB load runs on dbExecutor; its Future is kept so loadOrganizeFormUct can cancel
			// it if UCT data arrives first.
			loadDataFromDbFuture = dbExecutor.submit(new Runnable() {
				@Override
				public void run() {
					Thread.currentThread().setName("DbOPThread");
					try{
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
					}
					catch(Throwable e) {e.printStackTrace();}
					// Loads into local collections so readers never see a half-filled
					// organization; they are published together under the write lock below.
					HashMap<String, ZUserModel> _usrHm = new HashMap<String, ZUserModel>();
					ArrayList<ZGroupModel> _groupList = new ArrayList<ZGroupModel>();
					HashMap<String, ZGroupModel> _groupHm = new HashMap<String, ZGroupModel>();
					
					long time = System.currentTimeMillis();
					long callTime = System.currentTimeMillis() - time;
					Log.i("UctLib", " loadUserCfg time = " + callTime);
					
					//加载组织机构
					time = System.currentTimeMillis();
					uctDb.loadOrganizeFromDb(_groupList,_groupHm,_usrHm);
					callTime = System.currentTimeMillis() - time;
					Log.i("UctLib", " loadOrganizeFromDb time = " + callTime);
					
					// History and messages are loaded and announced before the organization swap,
					// so their listeners fire first.
					time = System.currentTimeMillis();
					//加载历史通信记录
					uctDb.loadHisFromDb(UctDataModelMgr.this);
					changedNotifyer.notifyHistoryListChanged(-1);
					
					//加载短信列表
					uctDb.loadShortMsgFromDb(UctDataModelMgr.this,_usrHm,_groupList);
					changedNotifyer.notifyMsgListChanged(-1,null);
					
					callTime = System.currentTimeMillis() - time;

					Log.i("UctLib", " loadShortMsgFromDb time = " + callTime);
					
					time = System.currentTimeMillis();
					ArrayList<ZUserModel> _talkingList = uctDb.loadTalking(_usrHm);
					callTime = System.currentTimeMillis() - time;
					Log.i("UctLib", " loadTalking time = " + callTime);
					
					
					time = System.currentTimeMillis();
					// Sorting happens before taking the lock to keep the critical section short.
					Collections.sort(_talkingList);
					Collections.sort(_groupList);
					
					Lock lock = writeLock();
					lock.lock();
					try { 
						//如果组织机构已经被uct设置过,则使用uct更新的机构
						//不过通话者列表还是没有问题的.
						if(isOrganizeLoadedFormUct) {
							// Returning here discards the DB copies and also skips the
							// notifications and the priority reset below.
							return;
						}
						talkingList = _talkingList;
						groupHm = _groupHm;
						usrHm = _usrHm;
						groupList = _groupList;
						// Clearing the Future tells loadOrganizeFormUct there is no load left to
						// cancel.
						loadDataFromDbFuture = null;
					} finally { lock.unlock(); }					
					changedNotifyer.notifyTalkingChanged();
					changedNotifyer.notifyOrgnazieChanged(1);
					try{
						// Drops back to priority 10, Android's background level, once the load is
						// done.
						android.os.Process.setThreadPriority(10);
					}catch(Throwable e) {e.printStackTrace();}
				}
			});
			
			// This task only names the bgExecutor thread and raises its priority; later bgExecutor
			// tasks run on the same thread and keep both.
			bgExecutor.submit(new Runnable() {
				@Override
				public void run() {
					Thread.currentThread().setName("UctDataOPThread");
					try{
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
					}
					catch(Throwable e) {e.printStackTrace();}
				}
			});
			} catch(Throwable e) {e.printStackTrace();} 
	}
	
	/**
	 * Shutdown lets queued tasks finish but refuses new ones; a submit after dispose throws
	 * RejectedExecutionException, which insertShortMsg and delShortMsg catch around their submit.
	 */
	public void dispose() {
		dbExecutor.shutdown();
		bgExecutor.shutdown();
		uctDb.dispose();
		// A disposed model can't work again, so the next getInstance builds a new one.
		synchronized (UctDataModelMgr.class) {
			if (m_instance == this) {
				m_instance = null;
			}
		}
	}
	/**
	 * 设置短信列表
	 */
	void setMsgList(ArrayList<ZShortMsgRecord> send_List, ArrayList<ZShortMsgRecord> tmp_List, ArrayList<ZShortMsgRecord> recvied_List) {
		// Unread messages are counted before taking the lock, so the lock is held only for the
		// four reference swaps.
		int unread_msg_num = 0;
		for(ZShortMsgRecord msg : recvied_List) {
			if(!msg.isReaded()) {
				unread_msg_num ++;
			}
		}
		Lock lock = writeLock();
		lock.lock();
		try {
			this.msg_send_List = send_List;
			this.msg_tmp_List = tmp_List;
			this.msg_recvied_List = recvied_List;
			this.m_unread_recvied_msg_num = unread_msg_num;
		}
		finally {
			lock.unlock(); 
		}
	}

	/**
	 * 设置历史记录列表
	 */
	void setHisList(ArrayList<ZHistoryRecordModel> his_callout_List, ArrayList<ZHistoryRecordModel> his_missed_List, ArrayList<ZHistoryRecordModel> his_recvied_List, HashMap<String, ZHistoryRecordModel> historyHm) {
		// Replaces all history collections at once; the lists and historyHm must describe the same
		// record objects, or delHistory and insertHistory would act on different records.
		Lock lock = writeLock();
		lock.lock();
		try { 
			this.his_callout_List = his_callout_List;
			this.his_missed_List = his_missed_List;
			this.his_recvied_List = his_recvied_List;
			this.historyHm = historyHm;
		}
		finally { 
			lock.unlock();
		}
	}

	/*****************************************/
	/**                                     **/
	/**            publish API              **/
	/**                                     **/
	/*****************************************/
	/**
	 * 查询是否是组
	 * 
	 * @param tel
	 *            tel
	 * @return 结果
	 */
	public boolean isGroup(String tel) {
		Lock lock = readLock();
		lock.lock();
		try { 
			return groupHm.containsKey(tel);
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * 查询Group属性
	 * 
	 * @param tel
	 *            tel
	 * @return grp
	 */
	public ZGroupModel getGroup(String tel) {
		Lock lock = readLock();
		lock.lock();
		try { 
			return groupHm.get(tel);
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * return the given telno if it is a known group, otherwise the first group's telno.
	 * 
	 * @param oldTel
	 *            ppt dn.
	 * @return
	 */
	public String getPPTGroupTelphone(String oldTel) {
		// getGroup takes and releases the read lock itself and the fallback takes it again, so the
		// group list can change between the two reads.
		ZGroupModel grp = getGroup(oldTel);
		if (grp != null) {
			return oldTel;
		}
		Lock lock = readLock();
		lock.lock();
		try { 
			// With no groups the result is "", not null.
			if (groupList.size() <= 0) {
				return "";
			}
			return groupList.get(0).getTelno();
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * 查询组织机构中该电话号码对象
	 * 
	 * @param tel
	 *            tel
	 * @return obj
	 */
	public AOrganizeBase getOrganizeObj(String tel) {
		Lock lock = readLock();
		lock.lock();
		try { 
			// Groups are checked first, so a telno present in both maps resolves to the group.
			ZGroupModel group = groupHm.get(tel);
			if (group != null) {
				return group;
			}

			ZUserModel usr = usrHm.get(tel);
			if (usr == null) {
				return null;
			}
			return usr;
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * Returns "" when the telno is neither a known group nor a known user.
	 */
	public String getIconbyTelphone(String tel) {
		AOrganizeBase obj = getOrganizeObj(tel);
		if (obj != null) {
			return obj.getIcon();
		}
		return "";
	}

	/**
	 * Names over 64 UTF-8 bytes are cut: the first 64 bytes are decoded, three characters dropped
	 * and "..." appended, so a 70-letter ASCII name becomes its first 61 letters plus "...".
	 * Unknown telnos, and any exception while encoding, return the telno itself.
	 */
	public String getNamebyTelphone(String tel) {
		AOrganizeBase obj = getOrganizeObj(tel);
		if (obj != null) {
			try {
				String name = obj.getName();
				byte[] utfByte = name.getBytes("UTF-8");
				if (utfByte.length <= 64) {
					return name;
				} else {
					name = new String(utfByte, 0, 64);
					name = name.substring(0, name.length() - 3);
					name = name + "...";
					return name;
				}
			} catch (Exception e) {
				return tel;
			}
		}
		return tel;
	}

	/**
	 * 查询User数据
	 * 
	 * @param tel
	 *            tel号码
	 * @return usr信息
	 */
	public ZUserModel getUser(String tel) {
		Lock lock = readLock();
		lock.lock();
		try { 
			return usrHm.get(tel);
		}
		finally { 
			lock.unlock(); 
		}
	}
	
	public HashMap<String,ZUserModel> getAllUser() {
		Lock lock = readLock();
		lock.lock();
		try { 
			// A shallow clone: callers may add or remove keys freely, but the ZUserModel objects
			// are the ones the model holds.
			HashMap<String,ZUserModel> ret = (HashMap<String,ZUserModel>)usrHm.clone();
			return ret;
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * 获取有组列表
	 * 
	 * @return 组列表
	 */
	public ArrayList<ZGroupModel> getGroupList() {
		Lock lock = readLock();
		lock.lock();
		try { 
			// Shallow copy, so sorting or editing the returned list leaves groupList untouched
			// while the group objects stay shared.
			return (ArrayList<ZGroupModel>) groupList.clone();
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * 获取当前通话的user列表
	 * 
	 * @return 通话列表
	 */
	public ArrayList<ZUserModel> getTalkingList() {
		Lock lock = readLock();
		lock.lock();
		try { 
			return (ArrayList<ZUserModel>) talkingList.clone();
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * 获取历史记录消息数目
	 * 
	 * @param type
	 *            类型
	 * @return 记录数目
	 */
	public int getHistoryCount(int type) {
		Lock lock = readLock();
		lock.lock();
		try { 
			switch (type) {
			case 1:
				return his_missed_List.size();
			case 2:
				return his_recvied_List.size();
			case 3:
				return his_callout_List.size();
			default:
				// Unknown types count as 0 rather than throwing.
				return 0;
			}
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * 获取历史记录列表
	 * 
	 * @param type
	 *            历史记录类型
	 * @return 历史记录列表
	 */
	public ArrayList<ZHistoryRecordModel> getHistoryList(int type) {
		Lock lock = readLock();
		lock.lock();
		try { 
			switch (type) {
			case 1:
				return (ArrayList<ZHistoryRecordModel>) his_missed_List.clone();
			case 2:
				return (ArrayList<ZHistoryRecordModel>) his_recvied_List.clone();
			case 3:
				return (ArrayList<ZHistoryRecordModel>) his_callout_List.clone();
			default:
				// Unknown types get a new empty list.
				return new ArrayList<ZHistoryRecordModel>();
			}
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * 获取消息列表
	 * 
	 * @param type
	 *            消息类型
	 * @return 消息列表
	 */
	public ArrayList<ZShortMsgRecord> getShortMsgList(int type) {
		Lock lock = readLock();
		lock.lock();
		try { 
			// Message type codes follow a different order from history: 1 received, 2 sent, 3
			// msg_tmp_List.
			switch (type) {
			case 1:
				return (ArrayList<ZShortMsgRecord>) msg_recvied_List.clone();
			case 2:
				return (ArrayList<ZShortMsgRecord>) msg_send_List.clone();
			case 3:
				return (ArrayList<ZShortMsgRecord>) msg_tmp_List.clone();
			default:
				return new ArrayList<ZShortMsgRecord>();
			}
		}
		finally { 
			lock.unlock(); 
		}
	}
	/**
	 * 获取未读短信数量
	 * 
	 * @return 消息数目
	 */
	public int getUnreadShortMsgCount() {
		Lock lock = readLock();
		lock.lock();
		try { 
			return m_unread_recvied_msg_num;
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * 获取短信数量
	 * 
	 * @param type
	 *            类型
	 * @return 消息数目
	 */
	public int getShortMsgCount(int type) {
		Lock lock = readLock();
		lock.lock();
		try { 
			switch (type) {
			case 1:
				return msg_recvied_List.size();
			case 2:
				return msg_send_List.size();
			case 3:
				return msg_tmp_List.size();
			default:
				return 0;
			}
		}
		finally { 
			lock.unlock(); 
		}
	}

	/**
	 * 清除未读短信
	 * 
	 * @param tel
	 *            短信对应通信号码
	 */
	public void clearUnreadMsg(final String tel, final boolean isGroup) {
		// The in-memory clear and the notification happen at once on the caller's thread; the DB
		// update follows later on dbExecutor.
		AOrganizeBase obj = getOrganizeObj(tel);
		if (obj != null) {
			obj.clearShortMsgList();
		}
		changedNotifyer.notifyMsgListChanged(-1,tel);
		dbExecutor.submit(new Runnable() {
			@Override
			public void run() {
				uctDb.clearUnreadMsg(tel, isGroup);
			}
		});
	}

	/**
	 * 清除数据库中的未读短信
	 * 
	 * @param tel
	 *            短信对应通信号码
	 */
	public void clearUnreadMsgFromDb(final String tel, final boolean isGroup) {
		// Touches only the DB, leaving in-memory models as they are.
		dbExecutor.submit(new Runnable() {
			@Override
			public void run() {
				uctDb.clearUnreadMsg(tel, isGroup);
			}
		});
	}

	/**
	 * The query calls UctApi, so it runs on bgExecutor rather than on the caller's thread.
	 */
	public void updateGroupSubscript(final String dn, final int subType){
		bgExecutor.submit(new Runnable() {
			public void run() {
				_updateGroupSubscript(dn, subType);
			}
		});
	}
	private void _updateGroupSubscript(String dn, int subType) {
		List<USER_INFO> usrList = new ArrayList<USER_INFO>();
		int ret = UctApi.do_QuerySubscibeUList(dn, usrList);
		// A nonzero return from the query aborts without touching the model.
		if(ret != 0) {
			return;
		}
		// Subtypes 3 and 0 only refresh presence: the group keeps its children, and former
		// children missing from the reply are set offline. Any other subtype replaces the child
		// list with the reply.
		boolean isOnlineOnly = (subType == 3 || subType == 0);
		
		ZGroupModel groupModel = getGroup(dn);
		if(groupModel == null) {
			return;
		}
		ArrayList<ZUserModel> newChildren = new ArrayList<ZUserModel>();
		for(USER_INFO usrInfo : usrList) {
			// Entries with iType 255 or an empty name are skipped.
			if(usrInfo.iType == 255 || TextUtils.isEmpty(usrInfo.Name)) {
				continue;
			}
			ZUserModel usrModel = getUser(usrInfo.Uid);
			// Users not yet known are created and added to usrHm under a brief write lock; the
			// field updates that follow happen outside the lock.
			if(usrModel == null) {
				usrModel = new ZUserModel(usrInfo.Uid);
				Lock lock = writeLock();
				lock.lock();
				try { 
					usrHm.put(usrInfo.Uid, usrModel);
				}
				finally { 
					lock.unlock(); 
				}
			}
			newChildren.add(usrModel);
			usrModel.setIcon(usrInfo.Icon);
			usrModel.setName(usrInfo.Name);
			usrModel.setStatus(usrInfo.iState);
			usrModel.setUserType(usrInfo.iType);
			// setOnine's result decides whether a re-sort is queued, so users whose state did not
			// change trigger none.
			if(usrModel.setOnine(!UctDb.isUserOffline(usrInfo.iState), usrInfo.iState == 3)) {
				updateUserModel(usrModel);
			}
		}
		if(isOnlineOnly) {
			ArrayList<ZUserModel> oldChildren = groupModel.getChindren();
			for(ZUserModel usr : oldChildren){
				if(!newChildren.contains(usr)) {
					// Status 18 is written together with the offline flag for users absent from
					// the reply.
					usr.setStatus(18);
					usr.setOnine(false,false);
					updateUserModel(usr);
				}
			}
		}else {
			groupModel.setChildren(newChildren);
			updateGroupModel();
		}		
	}
	
	/**
	 * Pending delayed saveOrganize; loadOrganizeFormUct cancels it, so back-to-back reloads end in
	 * a single save.
	 */
	Future saveOrganizeFuture = null;
	/**
	 * Startup DB load; null once it has published its data or been cancelled.
	 */
	private Future loadDataFromDbFuture = null; 
	/**
	 * 加载组织机构
	 */
	public void loadOrganizeFormUct() {
		Log.d("UctDataModelMgr","loadOrganizeFormUct()");
		bgExecutor.submit(new Runnable() {
			public void run() {
				final HashMap<String, ZGroupModel> tmp_groupHm = new HashMap<String, ZGroupModel>();
				final HashMap<String, ZUserModel> tmp_usrHm = new HashMap<String, ZUserModel>();
				final ArrayList<ZGroupModel> tmp_groupList = new ArrayList<ZGroupModel>();
				Lock lock = readLock();
				lock.lock();
				try { 
					if(saveOrganizeFuture != null) {
						// cancel(false) lets a save that has already started finish, while
						// cancel(true) interrupts the DB load thread.
						saveOrganizeFuture.cancel(false);
					}
					if(loadDataFromDbFuture != null) {
						loadDataFromDbFuture.cancel(true);
						loadDataFromDbFuture = null;
					}
				}
				finally { 
					lock.unlock(); 
				}
				// On failure nothing is replaced, no flag is set and no notification is sent.
				boolean bRet = uctDb.loadOrganizeFormUct(tmp_groupList, tmp_groupHm, tmp_usrHm);
				if(bRet) {
					//排序
					Collections.sort(tmp_groupList);	
					
					//加载历史记录
					uctDb.loadHisFromDb(UctDataModelMgr.this);
					changedNotifyer.notifyHistoryListChanged(-1);
					
					// Messages are reloaded against tmp_usrHm and tmp_groupList so they attach to
					// the new user and group objects.
					long time = System.currentTimeMillis();
					//加载短信列表
					uctDb.loadShortMsgFromDb(UctDataModelMgr.this,tmp_usrHm,tmp_groupList);
					changedNotifyer.notifyMsgListChanged(-1,null);	
					
					long callTime = System.currentTimeMillis() - time;
					Log.i("UctLib", " loadShortMsgFromDb time = " + callTime);
					
					time = System.currentTimeMillis();					
					//加载通信列表
					ArrayList<ZUserModel> _talkingList = uctDb.loadTalking(tmp_usrHm);
					Collections.sort(_talkingList);					
					callTime = System.currentTimeMillis() - time;
					Log.i("UctLib", " loadTalking time = " + callTime);
					
					time = System.currentTimeMillis();
					//更新到MGR对象中去
					final HashMap<String, ZGroupModel> __final_groupHm = (HashMap<String, ZGroupModel>)tmp_groupHm.clone();
					final HashMap<String, ZUserModel> __final_usrHm = (HashMap<String, ZUserModel>)tmp_usrHm.clone();
					final ArrayList<ZGroupModel> __final_groupList = (ArrayList<ZGroupModel>)tmp_groupList.clone();
					
					Lock lock1 = writeLock();
					lock1.lock();
					try { 
						// Setting the flag under the same lock as the swap means a later-finishing
						// startup DB load sees it and discards its own data.
						isOrganizeLoadedFormUct = true;
						groupHm = tmp_groupHm;
						usrHm = tmp_usrHm;
						groupList = tmp_groupList;
						talkingList = _talkingList;
						
						//延时保存
						saveOrganizeFuture = dbExecutor.schedule(new Runnable(){

							@Override
							public void run() {
								// Runs one second later on dbExecutor, after any DB tasks already
								// queued, and clears its own Future when done.
								long time = System.currentTimeMillis();
								uctDb.saveOrganize();
								long callTime = System.currentTimeMillis() - time;
								Log.i("UctLib", " saveOrganize time = " + callTime);
								time = System.currentTimeMillis();
								Lock lock = writeLock();
								lock.lock();
								try { 
									saveOrganizeFuture = null;
								}
								finally { 
									lock.unlock(); 
								}
							}
						}, 1, TimeUnit.SECONDS);
					}
					finally { 
						lock1.unlock(); 
					}
					//通知组织机构已经更新，如果已经加载了历史记录，也需要通知一次对应信息							
					changedNotifyer.notifyOrgnazieChanged(1);
					changedNotifyer.notifyTalkingChanged();
				}
			}
		});
	}
	
    public String getUserData(String key,String defaultValue) {
    	String retValue = defaultValue;
		// The write lock is needed because a missing key is written back with the default, so the
		// next read finds it: a first getUserData("k","x") stores "x" and returns "x".
		Lock lock = writeLock();
		lock.lock();
		try { 
			if(userConfig.contains(key)) {
				retValue = userConfig.getString(key, defaultValue);
			}else {
				SharedPreferences.Editor editor = userConfig.edit();
				editor.putString(key, defaultValue);
				editor.commit();
			}
		}
		finally { 
			lock.unlock(); 
		}
		return retValue;
    }
    public void putUserData(String key,String value){
		Lock lock = writeLock();
		lock.lock();
		try { 
		SharedPreferences.Editor editor = userConfig.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before the lock is released.
		editor.commit();
		}
		finally { 
			lock.unlock(); 
		}
    }
    public void addGroupHmItem(ZGroupModel grp) {
		Lock lock = writeLock();
		lock.lock();
		try {
		// Duplicate telnos are ignored; a new group is appended, then updateGroupModel re-sorts
		// the list on bgExecutor.
		if (!groupHm.containsKey(grp.getTelno())) {
			groupHm.put(grp.getTelno(), grp);
			groupList.add(grp);
			updateGroupModel();
		}
		}
		finally { 
			lock.unlock(); 
		}
    }

	public void clearBlink(String telno,boolean lockTel) {
		Lock lock = writeLock();
		lock.lock();
		try { 
			// With lockTel the telno becomes mBlinkTelno, so its later received group messages and
			// sent user messages do not set blink; without it, blink suppression is turned off.
			mBlinkTelno = lockTel ? telno : "";
			// Users are checked before groups, and only the first match is cleared.
			ZUserModel model = usrHm.get(telno);
			if (model != null) {
				if( model.setBlink(false)) {
					updateUserModel(model);
				}
				return;
			}
			
			ZGroupModel grpModel = groupHm.get(telno);
			if (grpModel != null) {
				if(grpModel.setBlink(false)) {
					updateGroupModel();
				}
				return;
			}
		}
		finally { 
			lock.unlock(); 
		}
	}
	void updateGroupModel() {
		bgExecutor.submit(new Runnable() {
			public void run() {
				Lock lock = writeLock();
				lock.lock();
				try { 
					// getGroupList takes the read lock while this thread holds the write lock,
					// which the reentrant lock allows; the sorted copy then replaces groupList.
					ArrayList<ZGroupModel> tmpgrpList = getGroupList();
					Collections.sort(tmpgrpList);
					groupList = tmpgrpList;
				}
				finally { 
					lock.unlock(); 
				}
				changedNotifyer.notifyOrgnazieChanged(2);
			}
		});
	}
	void updateUserModel(final ZUserModel usr) {
		bgExecutor.submit(new Runnable() {
			public void run() {
				// Works on a snapshot of the group list, so groups added meanwhile are not
				// re-sorted in this pass.
				List<ZGroupModel> grpList = getGroupList();
				for(ZGroupModel grp : grpList) {					
					grp.resortChildren(usr);
				}
				changedNotifyer.notifyOrgnazieChanged(3);
			}
		});
	}
	public void updateGrpOnline(String dn,int online_num, int all_num) {
		//此处用dn就可以了,不用查询到subscriptGroupDn
		ZGroupModel grp = getGroup(dn);
		if(grp != null) {
			grp.updateShowName(online_num,all_num);
			changedNotifyer.notifyOrgnazieChanged(2);
		}
	}
	
	public void updateUserOnline(String telno, boolean isOnline, boolean isBusy) {
		ZUserModel model = getUser(telno);
		if(model != null) {
			if(model.setOnine(isOnline,isBusy)) {
				updateUserModel(model);
			}
		}
	}
	    
    public void clearUnReadedFlag(final ZShortMsgRecord record) {
    	//非接收的未读消息列表,不处理
    	boolean isRecvied;
    	Lock rLock = readLock();
    	rLock.lock();
    	try { 
    		// Only records in the received list count toward the unread number; others return here
    		// without any DB update.
    		isRecvied = msg_recvied_List.contains(record);
    	}
    	finally { 
    		rLock.unlock(); 
    	}
    	if(!isRecvied) {
    		return;
    	} 
    	
    	// The counter drops only when this call actually flipped the record to read, so repeated
    	// calls do not count twice.
    	boolean bRet = record.setReadedAndAddableObjList();
    	if(bRet) {
        	Lock lock = writeLock();
        	lock.lock();
        	try { 
    			m_unread_recvied_msg_num --;
    		}
    		finally { 
    			lock.unlock(); 
    		}
    		changedNotifyer.notifyMsgListChanged(-1,null);
    	}
    	
    	//和数据库交互
        final long time = record.getTime(); 
    	// The DB row is identified by the record's time.
    	dbExecutor.submit(new Runnable() {
			public void run() {
				uctDb.clearUnreadMsg(time);
			}
		});
    }
    
    public void delShortMsg(final ZShortMsgRecord record) {
		// Types 1 and 2 also live in a user's or group's own list; type 3 lives only in
		// msg_tmp_List.
		if(record.getType() == 2 || 
				record.getType() == 1) {
			if(record.isGroupMsg()) { 
				ZGroupModel model = getGroup(record.getRecvTel());
				if (model != null) {
					model.removeMsg(record);
					changedNotifyer.notifyMsgListChanged(-1,model.getTelno());
				}
			}
			else {
				// A received message is filed under its sender, as _insertShortMsg files it.
				ZUserModel model = getUser(record.getType() == 1 ? record.getSendTel() : record.getRecvTel());
				if (model != null) {
					model.removeMsg(record);
					changedNotifyer.notifyMsgListChanged(-1,model.getTelno());				
				}
			}
		}
		Lock lock = writeLock();
		lock.lock();
		try { 
			switch (record.getType()) {
			case 2:
				msg_send_List.remove(record);
				break;
			case 1:
				msg_recvied_List.remove(record);
				// Deleting an unread received message lowers m_unread_recvied_msg_num so it keeps
				// matching the list.
				if(!record.isReaded()) {
					m_unread_recvied_msg_num --;
				}
				break;
			case 3:
				msg_tmp_List.remove(record);
				break;
			default:
				break;
			}
		}
		finally { 
			lock.unlock(); 
		}
		changedNotifyer.notifyMsgListChanged(record.getType(),null);
		try{
		dbExecutor.submit(new Runnable() {
			public void run() {
				// The DB row is matched by type and time.
				uctDb.delShortMsg(record.getType(), record.getTime());
			}
		});
		}catch(Throwable e) { e.printStackTrace();} 
    }
    
	public void insertShortMsg( String recvTel,String sendTel,String context,int type, boolean isGroupMsg) {
		 // Plain text form, with no info object and both MMS ids 0.
		 insertShortMsg(recvTel,sendTel,context, type, isGroupMsg,null,0,0);
	}
	public void insertShortMsg( String recvTel,String sendTel,String context,int type, boolean isGroupMsg, final ZShortMsgRecord.InfoObj info,final int MMS_msgid,final int MMS_flagId) {
		// The unread counter rises at once on the caller's thread, before the record exists; the
		// record itself is built later on bgExecutor.
		if(type == 1) {
			Lock lock = writeLock();
			lock.lock();
			try { 
			m_unread_recvied_msg_num ++;
			}
			finally { 
				lock.unlock(); 
			}
		}
		
		try {
			bgExecutor.submit(new Runnable() {
				public void run() {
					final ZShortMsgRecord record = _insertShortMsg(recvTel,sendTel,context,type,isGroupMsg);
					record.setInfo(MMS_msgid, MMS_flagId, info);
					changedNotifyer.notifyMsgListChanged(type,null);
					
					// The save is queued only after the record is in memory, so it runs after any
					// DB task submitted earlier.
					dbExecutor.submit(new Runnable() {
						public void run() {
							record.saveToDb(uctDb);
						}
					});
				}
			});
		}catch(Throwable e) { e.printStackTrace();} 
	}
	private ZShortMsgRecord _insertShortMsg( String recvTel,String sendTel,String context,int type, boolean isGroupMsg) {
		// The last argument is 2 for a group message and 1 otherwise.
		final ZShortMsgRecord record = new ZShortMsgRecord(recvTel,sendTel,context,type,isGroupMsg ? 2 : 1);
		if(type == 2 || type == 1) {
			if(isGroupMsg) {
				ZGroupModel model = getGroup(recvTel);
				if (model != null) {
					//如果被拉入消息列表是则在消息列表中闪烁
					model.addMsg(record);
					// A received group message sets the group's blink unless it is mBlinkTelno;
					// sent group messages never set it.
					if(type == 1 &&
							!model.getTelno().equals(mBlinkTelno) ) {
						if( model.setBlink(true) ) {
							updateGroupModel();
						}
					}
					changedNotifyer.notifyMsgListChanged(type,model.getTelno());
				}
			}
			else {
				// A sent message goes to the recipient's model; in both directions insertTaking
				// then brings that user into the talking list.
				if(type == 2) {
					ZUserModel model = getUser(recvTel);
					if (model != null) {
						model.addMsg(record);
						//如果被拉入消息列表是则在消息列表中闪烁
						if(!model.getTelno().equals(mBlinkTelno) ) {
							if( model.setBlink(true) ) {
								updateUserModel(model);
							}
						}
						changedNotifyer.notifyMsgListChanged(type,model.getTelno());
						
						insertTaking(model.getTelno(), 1); 
					}
				}
				else if(type == 1) {
					// Received user messages set blink regardless of mBlinkTelno.
					ZUserModel model = getUser(sendTel);
					if (model != null) {
						model.addMsg(record);
						if( model.setBlink(true) ) {
							updateUserModel(model);
						}
						changedNotifyer.notifyMsgListChanged(type,model.getTelno());
						
						insertTaking(model.getTelno(), 1); 
					}
				}
			}
		}
		
		Lock lock = writeLock();
		lock.lock();
		try { 
			switch (type) {
			case 2:
				msg_send_List.add(0, record);
				checkListNum(msg_send_List, MAX_MSG_NUM);
				break;
			case 1:
				msg_recvied_List.add(0, record);
				// When the list exceeds MAX_MSG_NUM the oldest record is dropped, and if it was
				// unread the counter is lowered to match; with 201 records after the insert, index
				// 200 is removed and returned.
				ZShortMsgRecord removeShortMsg = (ZShortMsgRecord) checkListNum(msg_recvied_List, MAX_MSG_NUM);
				
				if(removeShortMsg !=null&&!removeShortMsg.isReaded()){
					m_unread_recvied_msg_num--;
				}
				break;
			case 3:
				msg_tmp_List.add(0, record);
				checkListNum(msg_tmp_List, MAX_MSG_NUM);
				break;
			default:
				break;
			}
		}
		finally { 
			lock.unlock(); 
		}
		return record;
	}

	/**
	 * 插入对方的信息
	 * 
	 * @param telno
	 *            电话号码
	 */
	public void insertTaking(final String telno, final int type) {
		// Only type 1 is handled; other types return at once with no notification or DB write.
		if (type != 1) {
			return;
		}
		Lock lock = writeLock();
		lock.lock();
		try { 
			ZUserModel user = usrHm.get(telno);
			if (user == null) {
				return;
			}
			// A user already in the list keeps its position; only new users go to the front, after
			// which an eleventh entry is dropped.
			if (!talkingList.contains(user)) {
				talkingList.add(0, user);
			}
			checkListNum(talkingList, MAX_TALKING_NUM);
		}
		finally { 
			lock.unlock(); 
		}
		changedNotifyer.notifyTalkingChanged();
		// The DB insert is queued even when the user was already listed.
		dbExecutor.submit(new Runnable() {
			public void run() {
				uctDb.insertTalking(telno, type);
			}
		});
	}
	/**
	 * Removes from the tail down to maxNum and returns the last removed element, the one at index
	 * maxNum, or null when nothing was removed; with 12 entries and maxNum 10, indexes 11 then 10
	 * go and the old index 10 is returned.
	 */
	private Object checkListNum(ArrayList list, int maxNum) {
		Object ret = null;
		if (list.size() > maxNum) {
			for (int i = list.size() - 1; i >= maxNum; i--) {
				ret = list.remove(i);
			}
			return ret;
		}
		return ret;
	}
	
	/**
	 * Because dropped records leave historyHm too, a later call from that number creates a fresh
	 * record rather than reviving one that is in no list.
	 */
	private void trimHisList(ArrayList<ZHistoryRecordModel> list) {
		while (list.size() > MAX_HIS_NUM) {
			ZHistoryRecordModel removed = list.remove(list.size() - 1);
			historyHm.remove(removed.getTelno() + ":" + removed.getType());
		}
	}

	public void delHistory(final ZHistoryRecordModel record) {
		Lock lock = writeLock();
		lock.lock();
		try { 
			// Map key, list entry and DB row are all removed.
			historyHm.remove(record.getTelno() + ":" + record.getType());
			switch (record.getType()) {
			case 1:
				his_missed_List.remove(record);
				break;
			case 2:
				his_recvied_List.remove(record);
				break;
			case 3:
				his_callout_List.remove(record);
				break;
			default:
				break;
			}
		}
		finally { 
			lock.unlock(); 
		}
		changedNotifyer.notifyHistoryListChanged(record.getType());
		dbExecutor.submit(new Runnable() {
			public void run() {
				uctDb.delHistory(record.getType(),record.getTelno());
			}
		});
    }
	public void insertHistory(int type, String tel, long time) {
		ZHistoryRecordModel record = null;
		Lock lock = writeLock();
		lock.lock();
		try { 
			record = historyHm.get(tel + ":" + type);
			if (record == null) {
				// A new record goes to the front and the list is trimmed to MAX_HIS_NUM; a type
				// outside 1 to 3 still enters historyHm but joins no list.
				record = new ZHistoryRecordModel(tel, type);
				record.update(time);
				historyHm.put(tel + ":" + type, record);
				switch (type) {
				case 1:
					his_missed_List.add(0, record);
					trimHisList(his_missed_List);
					break;
				case 2:
					his_recvied_List.add(0, record);
					trimHisList(his_recvied_List);
					break;
				case 3:
					his_callout_List.add(0, record);
					trimHisList(his_callout_List);
					break;
				default:
					break;
				}
			} else {
				// An existing record gets the new time and moves to the front; the list size is
				// unchanged, so no trim is needed.
				record.update(time);
				switch (type) {
				case 1:
					his_missed_List.remove(record);
					his_missed_List.add(0, record);
					break;
				case 2:
					his_recvied_List.remove(record);
					his_recvied_List.add(0, record);
					break;
				case 3:
					his_callout_List.remove(record);
					his_callout_List.add(0, record);
					break;
				default:
					break;
				}
			}
		}
		finally { 
			lock.unlock(); 
		}
		changedNotifyer.notifyHistoryListChanged(type);
		// Whether new or existing, the record is saved on dbExecutor.
		final ZHistoryRecordModel __record = record;
		dbExecutor.submit(new Runnable() {
			public void run() {
				__record.saveToDb(uctDb);
			}
		});
	}
	public void refreshMsgModelData() {
		// The template methods run on the main looper, DB access included, and replace msgModel
		// with a fresh map from the DB without taking dataLock.
		UCTUtils.getMainLoopHander().post(new Runnable() {
			public void run() {
				msgModel = uctDb.getMsgModel();
				changedNotifyer.notifyMsgModelChanged();
			}
		});
    }
	public void insertMsgModel(final String content) {
		UCTUtils.getMainLoopHander().post(new Runnable() {
			public void run() {
				uctDb.insertMsgModel(content);
				msgModel = uctDb.getMsgModel();
				changedNotifyer.notifyMsgModelChanged();
			}
		});
    }
	public void deleteMsgModel(final String id) {
		UCTUtils.getMainLoopHander().post(new Runnable() {
			public void run() {
				uctDb.deleteMsgModel(id);
				msgModel = uctDb.getMsgModel();
				changedNotifyer.notifyMsgModelChanged();
			}
		});
    }
	public void updateMsgModel(final String id,final String content) {
		UCTUtils.getMainLoopHander().post(new Runnable() {
			public void run() {
				uctDb.updateMsgModel(id,content);
				msgModel = uctDb.getMsgModel();
				changedNotifyer.notifyMsgModelChanged();
			}
		});
    }
	public HashMap<String, String> getMsgModelList() {
		Lock lock = readLock();
		lock.lock();
		try { 
			HashMap<String, String> ret = (HashMap<String,String>)msgModel.clone();
			return ret;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}finally {
			lock.unlock();	
		}
	}
}
