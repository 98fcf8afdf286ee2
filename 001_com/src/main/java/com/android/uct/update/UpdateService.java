/*
 * Runs a two-stage software update over FTP: it downloads a version config file, then the package,
 * shows progress in one notification, and ends with an install prompt. A start command reads the
 * saved settings from the "update_info" preferences, picks external or internal storage, posts the
 * first notification and starts UpdateCfgRunnable on its own thread. The worker threads never
 * touch the UI; they post message codes to updateHandler. updateHandler parses the config when it
 * completes, decides whether the package may be resumed, starts UpdateRunnable, and checks the
 * package's MD5 when it finishes. The two runnable fields are guarded by a lock on the service and
 * cleared when their thread ends, so a new start is accepted only once both are null.
 */
package com.android.uct.update;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RemoteViews;

import com.android.uct.util.UCTUtils;
import com.pribebex.uct.ui.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Subclasses supply the activity opened from the notification, the download folder and the two
 * notification icons; everything else is fixed here.
 */
public abstract class UpdateService extends Service {
	/**
	 * updateDir, updateFile and isSaveOnSdCard are set by ___onStartCommand before any worker
	 * starts, and both workers and the handler rely on them.
	 */
	private File updateDir = null;
	private File updateFile = null;
	private boolean isSaveOnSdCard = false;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;

	private Intent updateIntent = null;

	private PendingIntent updatePendingIntent = null;

	/**
	 * Message codes posted by the workers and dispatched by updateHandler; codes 29 to 31 belong
	 * to the config stage and 0 to 2 to the package stage.
	 */
	private final static int DOWNLOAD_COMPLETE = 0;

	private final static int DOWNLOAD_FAIL = 1;

	private final static int DOWNLOAD_Process_Report = 2;

	private final static int DOWNLOAD_CFG_Process_Report = 29;

	private final static int DOWNLOAD_CFG_COMPLETE = 30;

	private final static int DOWNLOAD_CFG_FAIL = 31;

	public static final String ACTION_UPDATE_SYSTEM = "android.intent.action.updateSystem"; // 更新系统的广播
	public static final String NOTIFI_SHOW_ALERT_FLAG = "NOTIFI_SHOW_ALERT_FLAG";
	/**
	 * Every stage reuses this one id, so each notify call replaces the previous state instead of
	 * adding a second notification.
	 */
	public static final int NOTIFICATION_ID_UPDATE_TASK = 1001;
	public static final int NOTIFICATION_ID_TIP_TASK = 10002;

	/**
	 * Builds the exit action from the package name; for example, package "a.b" gives
	 * "a.b.update.exitapp". It is broadcast after the user accepts installation.
	 */
	public static String getExitAppBrocast(Context c) {
		return c.getPackageName() + ".update.exitapp";
	}

	protected abstract Class getMainActivityCls();

	/**
	 * Path relative to the external storage root; it is used only when external storage is
	 * mounted.
	 */
	protected abstract String getTmpDownDir();

	/**
	 * softName is overwritten by readUpdateInfo with an empty default, so the initial text only
	 * survives until the first start command.
	 */
	protected String getSoftName() {
		return softName;
	}

	protected abstract int getUpdateingIconResId();

	protected abstract int getUpdateOkIconResId();

	/**
	 * These keys name entries in the "update_info" preferences and also the extras put on the
	 * retry intents.
	 */
	public static final String Extra_FTP_PATH = "updateFtpPath";
	public static final String Extra_DOWN_FTP_PATH = "downfileftpPath";
	public static final String Extra_SoftName = "softName";
	public static final String Extra_Update_Type = "updateType";
	public static final String Extra_Update_desc = "update_desc";
	public static final String Extra_Update_size = "update_size";

	private String ftpPath = "";
	private String softName = "软件升级";
	private String desc = "";
	private int updateType = 0;
	private String downFileFtpPath = "";
	/**
	 * The expected package size from preferences; 0 means unknown and disables the skip-download
	 * shortcut in UpdateRunnable.
	 */
	private long fileSize = 0;
	private UpdateRunnable updateRunnable;
	private UpdateCfgRunnable updatecfgRunnable;
	/**
	 * The config file's local name, also passed to FtpUtils as the remote name; fileVersion_bk
	 * holds the previous copy, and sSection/sKey locate its version id.
	 */
	private String fileVersion = "uctcfg.ini";
	private String fileVersion_bk = "uctcfg1.ini";
	private String sSection = "PTT";
	private String sKey = "versionid";

	/**
	 * The key under which the config gives the package MD5; an empty fileMd5 means the package is
	 * not checked.
	 */
	private String fileKey = "uctmd5";
	private String fileMd5 = "";
	String version_info = "";
	private String sKeyInfo = "versioninfo";
	/**
	 * True only when the new and previous configs report the same non-"0" version id, so a partial
	 * package on disk belongs to that version and may be resumed.
	 */
	private boolean checkFile = false;

	/**
	 * Static, so it is shared across instances. It is reset on every start, and while it is true
	 * the resume progress callback drops the FTP connection.
	 */
	public static boolean mIsStop;

	/**
	 * Any Throwable from setup is caught and printed, and the default start result is returned
	 * instead.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			mIsStop = false;
			return ___onStartCommand(intent, flags, startId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The settings come only from preferences; the start intent is never read, so whatever wrote
	 * these preferences decides what is downloaded.
	 */
	private void readUpdateInfo() {
		try {
			SharedPreferences sp = this.getSharedPreferences("update_info",
					Context.MODE_PRIVATE);
			this.ftpPath = sp.getString(Extra_FTP_PATH, "");
			this.softName = sp.getString(Extra_SoftName, "");
			this.desc = sp.getString(Extra_Update_desc, "");
			this.downFileFtpPath = sp.getString(Extra_DOWN_FTP_PATH, "");
			this.updateType = sp.getInt(Extra_Update_Type, 0);
			this.fileSize = sp.getLong(Extra_Update_size, 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The check under the lock drops a start request while either stage is still running, so two
	 * downloads never write the same files.
	 */
	private int ___onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			if (updateRunnable != null) {
				return super.onStartCommand(intent, flags, startId);
			}
			if (updatecfgRunnable != null) {
				return super.onStartCommand(intent, flags, startId);
			}
		}

		readUpdateInfo();

		String packageName = getPackageName();
		String updateFileName = packageName + ".apk";
		// For example, with package "com.x" the target is <external
		// root>/<getTmpDownDir()>/com.x.apk; otherwise it is the app's files dir/com.x.apk, and
		// updateDir becomes that dir.
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			isSaveOnSdCard = true;
			this.updateDir = new File(Environment.getExternalStorageDirectory(),
					this.getTmpDownDir());
			this.updateFile = new File(updateDir.getPath(), updateFileName);
		} else {
			isSaveOnSdCard = false;
			this.updateFile = this.getFileStreamPath(updateFileName);
			this.updateDir = this.updateFile.getParentFile();
		}

		this.updateNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A legacy Notification is filled field by field; progress text starts at "0%", and a tap
		// opens the main activity during the config stage.
		this.updateNotification = new Notification();
		this.updateIntent = new Intent(this, this.getMainActivityCls());
		this.updatePendingIntent = PendingIntent.getActivity(this, 0,
				this.updateIntent, 0);
		this.updateNotification.icon = this.getUpdateingIconResId();
		this.updateNotification.tickerText = this.getSoftName() + "版本升级";
		this.updateNotification.setLatestEventInfo(this, this.getSoftName()
				+ "版本升级", "0%", updatePendingIntent);
		this.updateNotificationManager.notify(NOTIFICATION_ID_UPDATE_TASK,
				this.updateNotification);
		// The reference is assigned under the same lock the guard above uses, so a concurrent
		// start sees the stage as running.
		synchronized (this) {
			this.updatecfgRunnable = new UpdateCfgRunnable();
			new Thread(this.updatecfgRunnable).start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) { 
		return null;
	}

	/**
	 * Downloads the config file on a worker thread and reports the result as DOWNLOAD_CFG_COMPLETE
	 * or DOWNLOAD_CFG_FAIL.
	 */
	class UpdateCfgRunnable implements Runnable {
		public void run() {
			FileOutputStream fos = null;
			try {
				File cfgFile = new File(UpdateService.this.updateDir.getPath(),
						UpdateService.this.fileVersion);
				if (UpdateService.this.isSaveOnSdCard) {
					if (!UpdateService.this.updateDir.exists()) {
						UpdateService.this.updateDir.mkdirs();
					}
					// The old config is renamed to the backup name so DOWNLOAD_CFG_COMPLETE can
					// compare version ids; any older backup is removed first, so only one previous
					// copy is kept.
					if (cfgFile.exists()) {
						File fBk = new File(UpdateService.this.updateDir
								.getPath(), UpdateService.this.fileVersion_bk);
						if (fBk.exists()) {
							fBk.delete();
						}
						cfgFile.renameTo(fBk);
					}
					// If the rename left the file in place, it is deleted so the download always
					// writes into an empty file.
					if (cfgFile.exists()) {
						cfgFile.delete();
					}
					cfgFile.createNewFile();
					fos = new FileOutputStream(cfgFile);
				} else {
					// Without external storage the notes go to the app's own files, where updateDir is.
					fos = UpdateService.this.openFileOutput(
							UpdateService.this.fileVersion, Context.MODE_PRIVATE);
				}
				boolean downloadRet = download(UpdateService.this.ftpPath, fos);
				if (downloadRet) {
					Message message = UpdateService.this.updateHandler
							.obtainMessage();
					message.what = DOWNLOAD_CFG_COMPLETE;
					UpdateService.this.updateHandler.sendMessage(message);
				} else {
					// A partial config is removed so the next run cannot rename it into the backup
					// and compare against half a file.
					if (cfgFile.exists()) {
						cfgFile.delete();
					}
					Message message = UpdateService.this.updateHandler
							.obtainMessage();
					message.what = DOWNLOAD_CFG_FAIL;
					UpdateService.this.updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {

			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Clearing the reference in finally, even after an exception, lets a later start
				// command pass the guard.
				synchronized (UpdateService.this) {
					UpdateService.this.updatecfgRunnable = null;
				}
			}

		}

		private int process_value = 0;

		/**
		 * Passes offset 0, so the config is always fetched whole. For progress, curSize 512 of
		 * totalSize 2048 gives 25, and a message is posted only when the percentage changes.
		 */
		boolean download(String ftpPath, OutputStream localFile) {
			this.process_value = 0;
			FTPClient ftpClient = new FTPClient();

			boolean b = FtpUtils.downFileResume(ftpClient, ftpPath,
					UpdateService.this.fileVersion, false, localFile, 0,
					new IFtpTaskMintor() {

						@Override
						public void taskStatus(long totalSize, long curSize) {
							int value = (int) (curSize * 100 / totalSize);
							if (value != process_value) {
								process_value = value;
								Message message = UpdateService.this.updateHandler
										.obtainMessage(
												DOWNLOAD_CFG_Process_Report,
												value, 0);
								UpdateService.this.updateHandler
										.sendMessage(message);
							}
						}

					});
			return b;
		}
	}

	/**
	 * Downloads the package on a worker thread, resuming when checkFile allows, and reports
	 * DOWNLOAD_COMPLETE or DOWNLOAD_FAIL.
	 */
	class UpdateRunnable implements Runnable {
		public void run() {
			FileOutputStream fos = null;
			try {
				// Shortcut: if the last completed download came from the same path and the file
				// still has the stored size, for example 1048576 bytes both, it reports completion
				// without any transfer.
				if (UpdateService.this.downFileFtpPath
						.equals(UpdateService.this.ftpPath)
						&& UpdateService.this.updateFile.exists()
						&& UpdateService.this.fileSize > 0
						&& UpdateService.this.fileSize == UpdateService.this.updateFile
								.length()) {
					Message message = UpdateService.this.updateHandler
							.obtainMessage();
					message.what = DOWNLOAD_COMPLETE;
					UpdateService.this.updateHandler.sendMessage(message);
					return;
				}
				// The stored path is cleared before writing and set again only after success, so
				// an interrupted download is never taken as complete by the shortcut.
				SharedPreferences sp = UpdateService.this.getSharedPreferences(
						"update_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(Extra_DOWN_FTP_PATH, "");
				editor.commit();

				long localSize = 0;
				if (UpdateService.this.isSaveOnSdCard) {
					if (!UpdateService.this.updateDir.exists()) {
						UpdateService.this.updateDir.mkdirs();
					}
					// When resuming, the current file length becomes the offset; otherwise the
					// file is recreated and the offset is 0. The stream opens in append mode, so
					// new bytes follow the kept ones.
					if (UpdateService.this.checkFile) {
						if (UpdateService.this.updateFile.exists()) {
							localSize = UpdateService.this.updateFile.length();
						} else {
							UpdateService.this.updateFile.createNewFile();
						}
					} else {
						if (UpdateService.this.updateFile.exists()) {
							UpdateService.this.updateFile.delete();
						}
						localSize = 0;
						UpdateService.this.updateFile.createNewFile();
					}
					fos = new FileOutputStream(UpdateService.this.updateFile,
							true);
				} else {
					// This internal-file stream is not opened for appending, and localSize stays
					// 0, so this path always downloads from the start. World-readable mode lets
					// other apps, such as the package installer, read the file.
					fos = UpdateService.this.openFileOutput(
							UpdateService.this.getPackageName() + ".apk",
							Context.MODE_WORLD_READABLE);
				}
				boolean downloadRet = false;
				downloadRet = downloadResume(UpdateService.this.ftpPath, fos,
						localSize);

				if (downloadRet) {
					editor.putString(Extra_DOWN_FTP_PATH,
							UpdateService.this.ftpPath);
					editor.commit();
					Message message = UpdateService.this.updateHandler
							.obtainMessage();
					message.what = DOWNLOAD_COMPLETE;
					UpdateService.this.updateHandler.sendMessage(message);
				} else {
					Message message = UpdateService.this.updateHandler
							.obtainMessage();
					message.what = DOWNLOAD_FAIL;
					UpdateService.this.updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Message message = UpdateService.this.updateHandler
						.obtainMessage();
				message.what = DOWNLOAD_FAIL;
				UpdateService.this.updateHandler.sendMessage(message);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				synchronized (UpdateService.this) {
					UpdateService.this.updateRunnable = null;
				}
			}

		}

		private int process_value = 0;

		boolean download(String ftpPath, OutputStream localFile) {
			this.process_value = 0;
			FTPClient ftpClient = new FTPClient();

			boolean b = FtpUtils.downFile(ftpClient, ftpPath, localFile,
					new IFtpTaskMintor() {

						@Override
						public void taskStatus(long totalSize, long curSize) {
							int value = (int) (curSize * 100 / totalSize);
							if (value != process_value) {
								process_value = value;
								Message message = UpdateService.this.updateHandler
										.obtainMessage(DOWNLOAD_Process_Report,
												value, 0);
								UpdateService.this.updateHandler
										.sendMessage(message);
							}
						}

					});
			return b;
		}

		/**
		 * The offset size is added to each progress report. For example, 300 bytes already on disk
		 * plus curSize 200 of totalSize 1000 shows 50, which treats totalSize as the full file
		 * size.
		 */
		boolean downloadResume(String ftpPath, final OutputStream localFile,
				final long size) {
			this.process_value = 0;
			final FTPClient ftpClient = new FTPClient();

			boolean b = FtpUtils.downFileResume(ftpClient, ftpPath, ".apk",
					true, localFile, size, new IFtpTaskMintor() {

						@Override
						public void taskStatus(long totalSize, long curSize) {
							long lSize = curSize + size;
							int value = (int) (lSize * 100 / totalSize);
							if (value != process_value) {
								process_value = value;
								Message message = UpdateService.this.updateHandler
										.obtainMessage(DOWNLOAD_Process_Report,
												value, 0);
								UpdateService.this.updateHandler
										.sendMessage(message);
							}
							// The stop flag is checked on each progress callback, so a stop takes
							// effect at the next report. It logs out and then always disconnects,
							// cutting the connection under the running transfer.
							if (UpdateService.mIsStop && ftpClient.isConnected()) {
								try {
									ftpClient.enterLocalActiveMode();
									ftpClient.logout();
								} catch (IOException e1) {
									e1.printStackTrace();
								} finally {
									try {
										ftpClient.disconnect();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

						}

					});
			return b;
		}
	}

	/**
	 * Holds the install prompt built for the last DOWNLOAD_COMPLETE.
	 */
	Dialog alertDialog;

	/**
	 * Created when the service object is built, so its messages run on that thread; all
	 * notification and dialog work happens here, while the workers only post codes.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// When the dialog checkbox last stored "1", the finished notification is just
				// cancelled and no prompt is shown.
				if (UCTUtils.getDatatoSharedPreferences(UpdateService.this,
						"update").equals("1")) {
					updateNotificationManager
							.cancel(NOTIFICATION_ID_UPDATE_TASK);
					break;
				}
				String sMd5 = FtpUtils.md5(updateFile);
				String TextAlert = "下载完成文件,是否安装？";
				Log.d("sMd5", "sMd5" + sMd5 + " fileMd5==" + fileMd5);
				// The condition reduces to this: accept when no MD5 is expected, or when it
				// matches the computed one ignoring case.
				if (!fileMd5.isEmpty() && fileMd5.equalsIgnoreCase(sMd5)
						|| fileMd5.isEmpty()) {
					// 弹出框
					final Uri uri = Uri.fromFile(updateFile);

					LayoutInflater factory = LayoutInflater.from(UpdateService.this);//提示框  
					final View CheckBoxView = factory.inflate(R.layout.dialoglayout, null);
					CheckBox checkBox=(CheckBox)CheckBoxView.findViewById(R.id.dlg_check);
					// The checkbox state is stored at once, so it applies to the next completion
					// even if the dialog is dismissed.
					checkBox.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(isChecked){
								UCTUtils.putDatatoSharedPreferences(UpdateService.this, "update", "1");
							}else
							{
								UCTUtils.putDatatoSharedPreferences(UpdateService.this, "update", "0");
							}
							
						}
					});
					alertDialog = new android.app.AlertDialog.Builder(
							UpdateService.this)
					.setTitle("提示")
					.setMessage(TextAlert)
					.setView(CheckBoxView)
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {

									// Yes: launches the package installer as a new task, since a
									// service has no task of its own, resets the checkbox flag,
									// broadcasts the exit action and stops the service.
									Intent installIntent = new Intent(
											Intent.ACTION_VIEW);
									installIntent.addFlags(
											Intent.FLAG_ACTIVITY_NEW_TASK);
									installIntent.setDataAndType(
											uri,
											"application/vnd.android.package-archive");

									startActivity(installIntent);
									UCTUtils.putDatatoSharedPreferences(UpdateService.this,
											"update", "0");
									{
										try {
											Intent intent = new Intent(
													getExitAppBrocast(UpdateService.this));
											sendBroadcast(intent);
										} catch (Throwable e) {
											e.printStackTrace();
										}
									}


									stopSelf();

									

								}
							})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// No: closes the prompt and removes the notification,
											// leaving the downloaded file in place.
											dialog.dismiss();
											updateNotificationManager
											.cancel(NOTIFICATION_ID_UPDATE_TASK);
										}
									}).create();
					if (alertDialog.isShowing()) {
						return;
					}
					// A service has no activity window, so the dialog needs the system-alert
					// window type, which requires the system alert window permission.
					alertDialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alertDialog.show();

					// A second installer intent, without the new-task flag, becomes the tap target
					// of the finished notification.
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");

					// Handles the custom notification button: it removes the notification and
					// stops the service. A new receiver is registered each time this branch runs.
					BroadcastReceiver downButtonReceiver = new BroadcastReceiver() {

						@Override
						public void onReceive(Context context, Intent intent) {
							if (intent.getAction().equals( "STATUS_BAR_COVER_CLICK_ACTION")) {
								updateNotificationManager
										.cancel(NOTIFICATION_ID_UPDATE_TASK);
								stopSelf();
							}
						}
					};
					IntentFilter filter = new IntentFilter();
					filter.addAction("STATUS_BAR_COVER_CLICK_ACTION");
					UpdateService.this.registerReceiver(downButtonReceiver,
							filter);

					Intent buttonIntent = new Intent(
							"STATUS_BAR_COVER_CLICK_ACTION");
					PendingIntent pendButtonIntent = PendingIntent
							.getBroadcast(UpdateService.this, 0, buttonIntent,
									0);

					// Custom layout with the done icon, the completion text and a button wired to
					// the broadcast above.
					RemoteViews contentView = new RemoteViews(
							getPackageName(), R.layout.custom_notification);
					contentView.setImageViewResource(R.id.not_dlg_icon,
							getUpdateOkIconResId());
					contentView.setTextViewText(R.id.not_dlg_text,
							"下载完成,点击安装");
					contentView.setOnClickPendingIntent(R.id.not_dlg_btn,
							pendButtonIntent);

					updateNotification.contentView = contentView;

					updatePendingIntent = PendingIntent.getActivity(
							UpdateService.this, 0, installIntent, 0);
					
					{
						// Only sound is enabled, so finishing plays the default sound without
						// vibration or lights.
						updateNotification.defaults = Notification.DEFAULT_SOUND;
						updateNotification.setLatestEventInfo(
								UpdateService.this, UpdateService.this
								.getSoftName(), "下载完成,点击安装。",
								UpdateService.this.updatePendingIntent);
					}

					updateNotificationManager.notify(
							NOTIFICATION_ID_UPDATE_TASK, updateNotification);

				} else {
					// A mismatching file is deleted so a retry neither takes the shortcut nor
					// resumes from bad bytes; a tap on the notification restarts this service.
					if (updateFile.exists()) {
						updateFile.delete();
					}
					// 校验失败，删除文件并提示重新下载
					Intent intent = new Intent(UpdateService.this,
							UpdateService.this.getClass());
					intent.putExtra(Extra_FTP_PATH, ftpPath);
					intent.putExtra(Extra_SoftName, UpdateService.this
							.getSoftName());
					intent.putExtra(Extra_Update_Type, updateType);
					UpdateService.this.updatePendingIntent = PendingIntent
							.getService(UpdateService.this, 0, intent, 0);

					UpdateService.this.updateNotification.icon = getUpdateingIconResId();
					UpdateService.this.updateNotification
							.setLatestEventInfo(UpdateService.this,
									"下载失败", "应用文件错误，请重新下载",
									UpdateService.this.updatePendingIntent);
					UpdateService.this.updateNotificationManager.notify(
							NOTIFICATION_ID_UPDATE_TASK,
							UpdateService.this.updateNotification);
				}
				break;

			// The partial file is kept, so a retry whose config matches the backup can resume it;
			// a tap restarts this service with the saved settings.
			case DOWNLOAD_FAIL:
				// 下载失败
				Intent intent = new Intent(UpdateService.this,
						UpdateService.this.getClass());
				intent.putExtra(Extra_FTP_PATH, ftpPath);
				intent.putExtra(Extra_SoftName, UpdateService.this.getSoftName());
				intent.putExtra(Extra_Update_Type, updateType);
				UpdateService.this.updatePendingIntent = PendingIntent
						.getService(UpdateService.this, 0, intent, 0);

				UpdateService.this.updateNotification.icon = getUpdateingIconResId();
				UpdateService.this.updateNotification.setLatestEventInfo(
						UpdateService.this,
						UpdateService.this.getSoftName(), "下载失败,点击重新开始更新版本。",
						UpdateService.this.updatePendingIntent);
				UpdateService.this.updateNotificationManager.notify(
						NOTIFICATION_ID_UPDATE_TASK,
						UpdateService.this.updateNotification);
				break;
			// While the package downloads, a tap sends ACTION_UPDATE_SYSTEM carrying
			// NOTIFICATION_ID_TIP_TASK instead of opening an activity.
			case DOWNLOAD_Process_Report: {
				// 当前进度
				Intent intentService = new Intent(ACTION_UPDATE_SYSTEM);
				intentService.putExtra(NOTIFI_SHOW_ALERT_FLAG,
						NOTIFICATION_ID_TIP_TASK);
				UpdateService.this.updatePendingIntent = PendingIntent
						.getBroadcast(UpdateService.this, 0, intentService, 0);
				UpdateService.this.updateNotification
						.setLatestEventInfo(UpdateService.this, "正在下载更新文件",
								"   " + msg.arg1 + "%",
								UpdateService.this.updatePendingIntent);
				UpdateService.this.updateNotificationManager.notify(
						NOTIFICATION_ID_UPDATE_TASK,
						UpdateService.this.updateNotification);
			}
				break;
			// The config stage keeps the tap target set at start, which opens the main activity.
			case DOWNLOAD_CFG_Process_Report:
				UpdateService.this.updateNotification
						.setLatestEventInfo(UpdateService.this, "正在下载配置文件",
								"   " + msg.arg1 + "%",
								UpdateService.this.updatePendingIntent);
				UpdateService.this.updateNotificationManager.notify(
						NOTIFICATION_ID_UPDATE_TASK,
						UpdateService.this.updateNotification);
				break;
			// Reads the fresh config from updateDir. The version id defaults to "0" and the MD5 to
			// "", and version_info is kept for the notes dialog.
			case DOWNLOAD_CFG_COMPLETE: {
				String sDown = UpdateService.this.updateDir.getPath() + '/'
						+ UpdateService.this.fileVersion;
				File fDown = new File(sDown);
				UpdateService.this.checkFile = false;
				UpdateService.this.fileMd5 = "";

				if (fDown.exists()) {
					com.android.uct.util.UctIniFile fileDown = new com.android.uct.util.UctIniFile(
							fDown);
					String sDownId = fileDown
							.get(UpdateService.this.sSection,
									UpdateService.this.sKey, "0").trim();
					UpdateService.this.fileMd5 = fileDown.get(
							UpdateService.this.sSection,
							UpdateService.this.fileKey, "").trim();

					if (fileDown.get(UpdateService.this.sSection,
							UpdateService.this.sKeyInfo, "") != null) {
						UpdateService.this.version_info = fileDown.get(
								UpdateService.this.sSection,
								UpdateService.this.sKeyInfo, "");
					}

					// For example, new id "12" with backup "12" allows resuming; backup "11", or
					// both "0", forces a fresh download. Without external storage no backup is
					// made, so checkFile stays false.
					String sBk = UpdateService.this.updateDir.getPath() + '/'
							+ UpdateService.this.fileVersion_bk;
					File fBk = new File(sBk);
					if (fBk.exists()) {
						com.android.uct.util.UctIniFile fileBk = new com.android.uct.util.UctIniFile(
								fBk);
						String sBkId = fileBk
								.get(UpdateService.this.sSection,
										UpdateService.this.sKey, "0").trim();
						UpdateService.this.checkFile = sDownId.equals(sBkId)
								&& !sDownId.equals("0");
					} else {
						UpdateService.this.checkFile = false;
					}
				}
				UpdateService.this.updateNotification
						.setLatestEventInfo(UpdateService.this, "下载配置文件",
								"下载完成", UpdateService.this.updatePendingIntent);
				// The package download starts at the same time as the update-notes dialog, which
				// only informs and does not wait for the user.
				synchronized (this) {
					UpdateService.this.updateRunnable = new UpdateRunnable();
					new Thread(UpdateService.this.updateRunnable).start();
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							UpdateService.this);
					builder.setMessage(UpdateService.this.version_info);
					builder.setTitle("更新说明");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							});
					android.app.AlertDialog d = builder.create();
					d.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					d.show();

				}

			}
				break;
			// A config failure offers a restart from the notification, like a package failure, and
			// never starts the package stage.
			case DOWNLOAD_CFG_FAIL: {
				// 下载失败
				Intent intent1 = new Intent(UpdateService.this,
						UpdateService.this.getClass());
				intent1.putExtra(Extra_FTP_PATH, ftpPath);
				intent1.putExtra(Extra_SoftName, UpdateService.this
						.getSoftName());
				intent1.putExtra(Extra_Update_Type, updateType);
				UpdateService.this.updatePendingIntent = PendingIntent
						.getService(UpdateService.this, 0, intent1, 0);

				UpdateService.this.updateNotification.icon = getUpdateingIconResId();
				UpdateService.this.updateNotification.setLatestEventInfo(
						UpdateService.this, "下载失败", "下载配置文件失败",
						UpdateService.this.updatePendingIntent);
				UpdateService.this.updateNotificationManager.notify(
						NOTIFICATION_ID_UPDATE_TASK,
						UpdateService.this.updateNotification);
			}
				break;

			// Any other message code stops the service.
			default:
				stopSelf();
				break;
			}
		}
	};
}
