/*
 * Shows an update prompt for a newer release, downloads a small INI config and then the APK over
 * FTP, and hands the APK to the system installer. The flow is strictly ordered. The OK button
 * starts UpdateCfgRunnable. Its completion message makes the handler read the version id and
 * digest from the config, then start UpdateRunnable. That thread's completion message triggers the
 * digest check and the delayed install. The worker threads never touch views; they post what-codes
 * to updateHandler, which runs on the thread that built the activity and owns all UI changes and
 * the shared checkFile and fileMd5 state.
 */
package com.android.uct.update;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.uct.util.SystemModifyUtils;
import com.android.uct.util.UctIniFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Subclasses supply only the version string shown as the current version; everything else comes
 * from the update_info preferences read in onCreate.
 */
public abstract class UpdateTipActivity extends Activity {
	private String ftpPath = "";
	private String softName = "\u8f6f\u4ef6\u5347\u7ea7";
	private String desc = "";

	private String downFileFtpPath = "";
	private int updateType = 0;
	private String versionId = "";
	private long fileSize = 0;

	private TextView processText = null;

	private Button okBtn;
	private Button cancelBtn;
	private static final int DOWNLOAD_COMPLETE = 30;
	private static final int DOWNLOAD_FAIL = 31;
	private static final int DOWNLOAD_Process_Report = 32;
	private static final int DOWNLOAD_CFG_Process_Report = 39;
	private static final int DOWNLOAD_CFG_COMPLETE = 40;
	private static final int DOWNLOAD_CFG_FAIL = 41;
	private File updateDir = null;
	private String fileVersion = "uctcfg.ini";
	private String fileVersion_bk = "uctcfg1.ini";
	private String sSection = "PTT";
	private String sKey = "versionid";
	private String fileKey = "uctmd5";
	private String fileMd5 = "";
	private boolean checkFile = false;

	protected abstract String getCurVersion();

	private File updateFile = null;
	private boolean isSaveOnSdCard = false;

	private UpdateRunnable updateRunnable;
	private UpdateCfgRunnable updatecfgRunnable;

	@Override
	public void onBackPressed() {
		// Moving the task back instead of finishing keeps the activity, and any running download
		// thread, alive.
		moveTaskToBack(false);
	}

	/**
	 * Created during activity construction, so it is bound to the main looper and every case below
	 * runs on the UI thread; unknown what-codes close the activity.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FAIL:
				processText.setText("\u4e0b\u8f7d\u5931\u8d25,\u70b9\u51fb\u5f00\u59cb\u66f4\u65b0\u7248\u672c\u3002");
				okBtn.setEnabled(true);
				cancelBtn.setEnabled(true);
				break;
			case DOWNLOAD_CFG_COMPLETE: {
				// Compares the freshly downloaded config with the backup made before download:
				// checkFile becomes true only when both name the same version id and it is not
				// "0", which is what lets UpdateRunnable append to a partial APK instead of
				// restarting.
				String sDown = updateDir + "/" + fileVersion;
				File fDown = new File(sDown);
				checkFile = false;
				fileMd5 = "";
				if (fDown.exists()) {
					UctIniFile fileDown = new UctIniFile(fDown);
					String sDownId = fileDown.get(sSection, sKey, "0").trim();
					// An empty digest here later means the APK is installed without any digest
					// comparison.
					fileMd5 = fileDown.get(sSection, fileKey, "").trim();
					String sBk = updateDir + "/" + fileVersion_bk;
					File fBk = new File(sBk);
					if (fBk.exists()) {
						UctIniFile fileBk = new UctIniFile(fBk);
						String sBkId = fileBk.get(sSection, sKey, "0").trim();
						checkFile = (sDownId.equals(sBkId) && !sDownId.equals("0")) ? true
								: false;
					} else {
						checkFile = false;
					}
				}
				processText.setText("\u4e0b\u8f7d\u914d\u7f6e\u6587\u4ef6\u6210\u529f");
				// A running APK download is not started twice if the config completes again.
				if (updateRunnable != null) {
					break;
				}
				okBtn.setEnabled(false);
				updateRunnable = new UpdateRunnable();
				updateRunnable.start();
			}
				break;
			case DOWNLOAD_COMPLETE: {
				// The APK digest must equal the config's uctmd5 value, or the config must have
				// none; otherwise the file is deleted and the buttons re-enabled for a retry.
				String sMd5 = FtpUtils.md5(updateFile);
				if ((!fileMd5.isEmpty() && fileMd5.equals(sMd5))
						|| fileMd5.isEmpty()) {
					SystemModifyUtils.enableAppInstall(getBaseContext(), true);

					Uri uri = Uri.fromFile(updateFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					try {
						// Failures of the exit broadcast are only logged so the install still gets
						// scheduled.
						Intent intentExit = new Intent(
								UpdateService.getExitAppBrocast(UpdateTipActivity.this));
						UpdateTipActivity.this.sendBroadcast(intentExit);
					} catch (Throwable t) {
						t.printStackTrace();
					}

					SystemModifyUtils.enableAppInstall(UpdateTipActivity.this, true);
					// Launch the installer a few seconds later, after the app has been asked to exit
					PendingIntent pendingIntent = PendingIntent.getActivity(
							UpdateTipActivity.this, 0, intent, 0);
					AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
					// RTC alarms do not wake the device, so the installer opens at the first
					// wake-up after the six seconds pass.
					mgr.set(AlarmManager.RTC,
							System.currentTimeMillis() + 6 * 1000,
							pendingIntent);
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Notification id 1001 is also cancelled by the cancel button.
					mNotificationManager.cancel(1001);
					finish();
				} else {
					if (updateFile.exists()) {
						updateFile.delete();
					}
					processText.setText("\u4e0b\u8f7d\u6587\u4ef6\u548c\u914d\u7f6e\u6587\u4ef6MD5\u4e0d\u4e00\u81f4,\u70b9\u51fb\u66f4\u65b0\u7248\u672c\u3002");
					okBtn.setEnabled(true);
					cancelBtn.setEnabled(true);
				}
			}
				break;
			case DOWNLOAD_Process_Report:
				processText.setText("\u6b63\u5728\u4e0b\u8f7d\u66f4\u65b0\u6587\u4ef6:   " + msg.arg1 + "%");
				break;
			case DOWNLOAD_CFG_Process_Report:
				processText.setText("\u6b63\u5728\u4e0b\u8f7d\u914d\u7f6e\u6587\u4ef6:   " + msg.arg1 + "%");
				break;
			case DOWNLOAD_CFG_FAIL:
				processText.setText("\u4e0b\u8f7d\u914d\u7f6e\u6587\u4ef6\u5931\u8d25,\u70b9\u51fb\u5f00\u59cb\u66f4\u65b0");
				okBtn.setEnabled(true);
				cancelBtn.setEnabled(true);
				break;
			default:
				finish();
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		try {
			if (updateRunnable != null) {
				// Disconnecting the FTP client unblocks the transfer, then onDestroy waits at most
				// one second for the thread before continuing.
				updateRunnable.ftpClient.disconnect();
				updateRunnable.join(1000);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Any exception leaves the field defaults in place; note that a missing softName key replaces
	 * the initializer value with an empty string.
	 */
	private void readUpdateInfo() {
		try {
			SharedPreferences prefInfo = getSharedPreferences("update_info",
					Context.MODE_PRIVATE);
			ftpPath = prefInfo.getString("updateFtpPath", "");
			softName = prefInfo.getString("softName", "");
			desc = prefInfo.getString("update_desc", "");
			downFileFtpPath = prefInfo.getString("downfileftpPath", "");
			updateType = prefInfo.getInt("updateType", 0);
			fileSize = prefInfo.getLong("update_size", 0);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readUpdateInfo();

		setTitle(softName + "\u5347\u7ea7\u63d0\u793a");

		// The null checks keep the string operations below from throwing.
		desc = (desc == null) ? "" : desc;
		ftpPath = (ftpPath == null) ? "" : ftpPath;
		softName = (softName == null) ? "" : softName;
		versionId = "";

		// The version id is the last directory component of the ftp path
		int posEnd = ftpPath.lastIndexOf('/');
		// Example: "/pub/app/1.2.3/app.apk" yields "1.2.3". A path like "/1.2/x.apk" finds the
		// earlier slash at index 0, which fails the posStart > 0 test, so versionId stays empty.
		if (posEnd > 0) {
			int posStart = ftpPath.lastIndexOf('/', posEnd - 1);
			if (posStart > 0) {
				versionId = ftpPath.substring(posStart + 1, posEnd);
			}
		}

		String packageName = this.getPackageName();
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// The external storage choice decides where both the APK and the config live and
			// whether partial downloads can be resumed.
			updateDir = new File(Environment.getExternalStorageDirectory(),
					"xiguUpdate");
			updateFile = new File(updateDir.getPath(), packageName + ".apk");
			isSaveOnSdCard = true;
		} else {
			updateFile = getFileStreamPath(packageName + ".apk");
			// Without external storage, updateDir is the app's private files directory, the same
			// place openFileOutput writes the config.
			updateDir = updateFile.getParentFile();
			isSaveOnSdCard = false;
		}
		initLayout();
	}

	private void initLayout() {
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setMinimumWidth(240);
		mainLayout.setMinimumHeight(260);
		mainLayout.setPadding(10, 10, 10, 10);

		TextView currentView = new TextView(this);
		currentView.setText("\u5f53\u524d\u7248\u672c:" + getCurVersion());
		mainLayout.addView(currentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView updateView = new TextView(this);
		updateView.setText("\u5347\u7ea7\u7248\u672c:" + versionId);
		mainLayout.addView(updateView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The size is shown in whole kilobytes: 3,145,728 bytes shows 3072KB, and anything under
		// 1024 bytes shows 0KB; a size of 0 hides the row.
		if (fileSize > 0) {
			TextView sizeView = new TextView(this);
			sizeView.setText("\u5927\u5c0f:" + (fileSize / 1024) + "KB");
			mainLayout.addView(sizeView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		processText = new TextView(this);
		processText.setText("");
		mainLayout.addView(processText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		View spliView = new View(this);

		spliView.setBackgroundResource(17170443);
		mainLayout.addView(spliView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1));

		TextView descTipView = new TextView(this);
		descTipView.setText("\u66f4\u65b0\u8bf4\u660e:");
		mainLayout.addView(descTipView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView descView = new TextView(this);

		descView.setText(desc);
		descView.setMinHeight(50);
		mainLayout.addView(descView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout btnLayout = new LinearLayout(this);
		LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tmpParams.gravity = Gravity.CENTER_HORIZONTAL;
		// On two specific device models the button row goes to the top of the layout; elsewhere it
		// is added last.
		if (Build.MODEL.equalsIgnoreCase("JZX-W19")
				|| Build.MODEL.equalsIgnoreCase("telacom72_wet_jb3")) {
			mainLayout.addView(btnLayout, 0, tmpParams);
		} else {
			mainLayout.addView(btnLayout, tmpParams);
		}

		okBtn = new Button(this);
		okBtn.setMinimumWidth(80);
		okBtn.setText("\u5f00\u59cb");
		tmpParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tmpParams.gravity = Gravity.CENTER_HORIZONTAL;
		btnLayout.addView(okBtn, tmpParams);

		cancelBtn = new Button(this);
		cancelBtn.setText("\u53d6\u6d88");
		cancelBtn.setMinimumWidth(80);
		tmpParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tmpParams.leftMargin = 20;
		btnLayout.addView(cancelBtn, tmpParams);

		okBtn.setSoundEffectsEnabled(false);
		cancelBtn.setSoundEffectsEnabled(false);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either worker still running means a download chain is in progress, so repeated
				// taps are ignored.
				if (updateRunnable != null) {
					return;
				}
				if (updatecfgRunnable != null) {
					return;
				}
				okBtn.setEnabled(false);
				updatecfgRunnable = new UpdateCfgRunnable();
				updatecfgRunnable.start();

			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mNotificationManager.cancel(1001);
				finish();
			}
		});
		ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(mainLayout, mainLayoutParams);
	}
	/**
	 * Downloads the config from ftpPath into fileVersion and reports completion or failure to
	 * updateHandler; it clears its own reference when done so the OK button works again.
	 */
	class UpdateCfgRunnable extends Thread {
		private int process_value = 0;

		@Override
		public void run() {
			FileOutputStream fos = null;
			try {
				File cfgFile = new File(updateDir.getPath(), fileVersion);
				if (isSaveOnSdCard) {
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}
					// Keep the previous config as a backup for version comparison
					if (cfgFile.exists()) {
						// Renaming the old config to the backup name is what lets the handler
						// compare the old and new version ids after this download.
						File fBk = new File(updateDir.getPath(), fileVersion_bk);
						if (fBk.exists()) {
							fBk.delete();
						}
						cfgFile.renameTo(fBk);
					}
					if (cfgFile.exists()) {
						cfgFile.delete();
					}
					cfgFile.createNewFile();
					fos = new FileOutputStream(cfgFile);
				} else {
					// Without external storage the notes go to the app's own files, where updateDir is.
					fos = openFileOutput(fileVersion, Context.MODE_PRIVATE);
				}
				boolean downloadRet = download(ftpPath, fos);
				if (downloadRet) {
					Message message = updateHandler
							.obtainMessage(DOWNLOAD_CFG_COMPLETE);
					updateHandler.sendMessage(message);
				} else {
					// A partial config is removed so the handler never reads a truncated file on a
					// later run.
					if (cfgFile.exists()) {
						cfgFile.delete();
					}
					Message message = updateHandler
							.obtainMessage(DOWNLOAD_CFG_FAIL);
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = updateHandler
						.obtainMessage(DOWNLOAD_CFG_FAIL);
				updateHandler.sendMessage(message);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The reference is cleared in finally so a failure or exception never leaves the
				// OK button permanently blocked.
				synchronized (UpdateTipActivity.this) {
					updatecfgRunnable = null;
				}
			}
		}

		/**
		 * Progress is reported as an integer percentage and only when it changes; for example,
		 * 512000 of 2048000 bytes gives 25.
		 */
		boolean download(String ftpPath, OutputStream localFile) {
			this.process_value = 0;
			FTPClient ftpClient = new FTPClient();
			boolean result = FtpUtils.downFileResume(ftpClient, ftpPath,
					fileVersion, false, localFile, 0, new IFtpTaskMintor() {

						@Override
						public void taskStatus(long totalSize, long curSize) {
							int value = (int) (curSize * 100 / totalSize);
							if (value != process_value) {
								process_value = value;
								Message message = updateHandler.obtainMessage(
										DOWNLOAD_CFG_Process_Report,
										process_value, 0);
								updateHandler.sendMessage(message);
							}
						}
					});
			return result;
		}
	}
	/**
	 * Downloads the APK into updateFile, resuming when allowed, and records the source path in
	 * preferences only after success so a later run can skip a finished download.
	 */
	class UpdateRunnable extends Thread {
		private int process_value = 0;
		/**
		 * Held as a field so onDestroy can disconnect it from the UI thread and stop a blocked
		 * transfer.
		 */
		private FTPClient ftpClient = new FTPClient();

		@Override
		public void run() {
			FileOutputStream fos = null;
			try {
				// The complete package from the same path is already on disk
				if (downFileFtpPath.equals(ftpPath) && updateFile.exists()
						&& fileSize > 0 && fileSize == updateFile.length()) {

					Message message = updateHandler
							.obtainMessage(DOWNLOAD_COMPLETE);
					updateHandler.sendMessage(message);
					return;
				} else {
					// The saved path is cleared before writing starts, so an interrupted download
					// is never mistaken for a complete one on the next run.
					SharedPreferences prefInfo = getSharedPreferences(
							"update_info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefInfo.edit();
					editor.putString("downfileftpPath", "");
					editor.commit();

					long localSize = 0;

					if (isSaveOnSdCard) {
						if (!updateDir.exists()) {
							updateDir.mkdirs();
						}
						// the download resumes only onto the same release's apk (checkFile)
						if (checkFile && updateFile.exists()) {
							// The bytes already on disk become the resume offset passed to
							// downloadResume.
							localSize = updateFile.length();
						} else {
							updateFile.delete();
							updateFile.createNewFile();
						}
						// Append mode makes resumed bytes land after the existing localSize bytes;
						// on a fresh file it simply writes from the start.
						fos = new FileOutputStream(updateFile, true);
					} else {
						// In this branch localSize stays 0 and the stream is opened without
						// append, so the file is rewritten from the beginning; the world-readable
						// mode lets other apps, such as the installer started on completion, read
						// it.
						fos = openFileOutput(
								getPackageName() + ".apk" + "",
								Context.MODE_WORLD_READABLE);
					}

					boolean downloadRet = downloadResume(ftpPath, fos,
							localSize);
					if (downloadRet) {
						// Saving ftpPath here enables the early exit above on the next run,
						// provided the file length still matches update_size.
						editor.putString("downfileftpPath", ftpPath);
						editor.commit();

						Message message = updateHandler
								.obtainMessage(DOWNLOAD_COMPLETE);
						updateHandler.sendMessage(message);
					} else {
						if (updateFile.exists()) {
							updateFile.delete();
						}
						Message message = updateHandler
								.obtainMessage(DOWNLOAD_FAIL);
						updateHandler.sendMessage(message);
					}
				}
			} catch (Throwable t) {
				// Any exception removes the APK so a corrupt file is never offered for install or
				// resumed.
				if (updateFile.exists()) {
					updateFile.delete();
				}
				t.printStackTrace();
				Message message = updateHandler.obtainMessage(DOWNLOAD_FAIL);
				updateHandler.sendMessage(message);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				synchronized (UpdateTipActivity.this) {
					updateRunnable = null;
				}
			}
		}

		/**
		 * Fetches the whole file with no resume offset and reports 0% before the transfer starts.
		 */
		boolean download(String ftpPath, OutputStream localFile) {
			this.process_value = 0;
			Message message = updateHandler.obtainMessage(
					DOWNLOAD_Process_Report, process_value, 0);
			updateHandler.sendMessage(message);
			boolean result = FtpUtils.downFile(ftpClient, ftpPath, localFile,
					new IFtpTaskMintor() {

						@Override
						public void taskStatus(long totalSize, long curSize) {
							int value = (int) (curSize * 100 / totalSize);
							// The first callback stores 1 as a marker but reports the real value;
							// a first report at 37% is therefore followed by another 37% report,
							// because 37 differs from the stored 1.
							if (process_value == 0) {
								process_value = 1;
								Message message = updateHandler
										.obtainMessage(DOWNLOAD_Process_Report,
												value, 0);
								updateHandler.sendMessage(message);
							} else if (value != process_value) {
								process_value = value;
								Message message = updateHandler
										.obtainMessage(DOWNLOAD_Process_Report,
												process_value, 0);
								updateHandler.sendMessage(message);
							}

						}
					});
			return result;
		}

		/**
		 * Same progress handling as download, but continues from localSize bytes using the
		 * resume-capable FTP helper.
		 */
		boolean downloadResume(String ftpPath, OutputStream localFile,
				long localSize) {
			this.process_value = 0;
			Message message = updateHandler.obtainMessage(
					DOWNLOAD_Process_Report, process_value, 0);
			updateHandler.sendMessage(message);
			boolean result = FtpUtils.downFileResume(ftpClient, ftpPath, ".apk",
					true, localFile, localSize, new IFtpTaskMintor() {

						@Override
						public void taskStatus(long totalSize, long curSize) {
							// The percentage is computed from the sizes passed to the callback, so
							// whether it counts the resumed bytes depends on the values FtpUtils
							// supplies.
							int value = (int) (curSize * 100 / totalSize);
							if (process_value == 0) {
								process_value = 1;
								Message message = updateHandler
										.obtainMessage(DOWNLOAD_Process_Report,
												value, 0);
								updateHandler.sendMessage(message);
							} else if (value != process_value) {
								process_value = value;
								Message message = updateHandler
										.obtainMessage(DOWNLOAD_Process_Report,
												process_value, 0);
								updateHandler.sendMessage(message);
							}

						}
					});
			return result;
		}

	}

}
