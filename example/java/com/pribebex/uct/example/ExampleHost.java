/*
 * Drives the SDKs end to end from one Robolectric test: each step sends a request, then await runs
 * the main looper until a callback flag or status shows the answer. In order: SDK start, login, a
 * file download, an upgrade check and UCTEnd; the 001 SDK through a bound UCTService and its
 * login; an FTP upload from the video screen; last, an update service fetching a release from that
 * FTP server. A step with no answer within 10 s only prints its state, and the run goes on.
 */
package com.pribebex.uct.example;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.mediaupload.FtpTestServer;
import com.android.mediaupload.VedioManagerActivity;
import com.android.mediaupload.client.FtpClient;
import com.android.mediaupload.service.FtpService;
import com.android.mediaupload.service.FtpUploadInfo;
import com.android.uct.CallBackListener;
import com.android.uct.IUCTInitListener;
import com.android.uct.IUCTLoginListener;
import com.android.uct.UCTConfig;
import com.android.uct.UCTErrDefine;
import com.android.uct.UctApi;
import com.android.uct.update.FtpUtils;
import com.android.uct.update.UpdateService;
import com.android.uct.bean.NewVersionBean;
import com.android.uct.service.AppUpgrade;
import com.android.uct.service.UCTService;
import com.android.uct.service.UctClientApi;

import uct.stub.UpgradeServer;

/**
 * The host app's part, on Robolectric: starts the SDK on the main looper, logs in and prints what
 * comes back: a download from the stand-in file server and an upgrade check; then the 001 SDK
 * through its bound service, and its login; then the video screen and an upload to an FTP server on
 * 127.0.0.1. Settings (system properties): uct.user, uct.password, uct.server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	/** the host's upload service */
	public static class ExampleFtpService extends FtpService {
	}

	/** the host's update service: its screen and icons */
	public static class ExampleUpdateService extends UpdateService {
		/**
		 * These overrides give UpdateService its screen class, temporary download directory and
		 * progress and done icons.
		 */
		protected Class getMainActivityCls() { return ExampleVideoScreen.class; }
		protected String getTmpDownDir() { return "example-update"; }
		protected int getUpdateingIconResId() { return android.R.drawable.stat_sys_download; }
		protected int getUpdateOkIconResId() { return android.R.drawable.stat_sys_download_done; }
	}

	/** the host's video screen: where uploads go, and the pictures of document files */
	public static class ExampleVideoScreen extends VedioManagerActivity {
		/**
		 * Static so run can set it before Robolectric creates the screen, which reads it through
		 * getFtpPath.
		 */
		static String ftpPath;

		protected Class getFtpServiceClass() {
			return ExampleFtpService.class;
		}

		protected String getFtpPath() {
			return ftpPath;
		}

		protected void doFtpSetting() {
		}

		protected String getLocalPath() {
			return getFilesDir().getPath();
		}

		protected int[] getMediaSkimMenuResId() {
			return null;
		}

		protected int[] getMediaUploadMenuResId() {
			return null;
		}

		/**
		 * Four platform drawables, so the host needs no picture resources of its own.
		 */
		protected int[] getThumbs() {
			return new int[] { android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_agenda,
					android.R.drawable.ic_menu_slideshow, android.R.drawable.ic_menu_sort_by_size };
		}
	}

	/**
	 * Written by callbacks, possibly on other threads, and polled by await; volatile keeps each
	 * write visible to the polling loop.
	 */
	private volatile boolean answered;
	private volatile boolean downloaded;
	private volatile boolean checked;
	private volatile boolean answered001;

	/** runs the main looper, as the host app's looper would, until the condition holds or 10 s pass */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10000 ms without failing, so the caller checks the flag itself, as run
		// does after the login.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Runs the tasks due on the main looper, which the test thread owns and would not run
			// while waiting; the 10 ms sleep gives other threads time between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		String user = System.getProperty("uct.user", "1001");
		String password = System.getProperty("uct.password", "pass1001");
		String server = System.getProperty("uct.server", "127.0.0.1");

		// UCT_Read_Int_Cfg answers -1 for every key.
		int started = UctClientApi.initSdk(false, new IUCTInitListener() {
			public void intSdkCfm(int result, long ms) {
				System.out.println("intSdkCfm result=" + result + " ms=" + ms);
			}

			public int UCT_Read_Int_Cfg(int key) {
				return -1;
			}
		}, RuntimeEnvironment.getApplication());
		System.out.println("initSdk -> " + started + ", engine version: " + UctClientApi.getSoVersion());

		// Registered before the login request so the answer finds a listener; its flag ends the
		// wait below.
		UctClientApi.registerObserver((IUCTLoginListener) (ret, number, svcTime, gpsIp, gpsPort, odm, version,
				nodeDn) -> {
			System.out.println("UCT_LoginCfm result=" + ret + " number=" + number + " serverTime=" + svcTime
					+ " version=" + version + " nodeDn=" + nodeDn);
			answered = true;
			return 0;
		}, CallBackListener.IUCTLOGINLISTENER_INDEX);
		System.out.println("uctLoginRequest(" + user + ", ***, " + server + ") -> "
				+ UctClientApi.uctLoginRequest(user, password, server, 0));

		await(() -> answered);
		System.out.println(answered ? "logged in: " + UctClientApi.isUserOnline() : "no login answer");

		// the address book of the organisation node, from the stand-in file server (stubs/tfile/root)
		await(UctClientApi::isInitTransportInfo);
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "100.bin");
		// Asks port 6001 for 100.bin with a 30000 timeout, saving it to the cache file.
		int index = UctClientApi.downloadFileRequest(server, 6001, "100.bin", local.getPath(), 30000, data -> {
			System.out.println("download " + data.getName() + ": error=" + data.getError() + " "
					+ data.getPro().getOffset() + "/" + data.getPro().getFile_size() + " bytes");
			// The wait ends on any nonzero error or when the offset reaches the size: 4096 of 4096
			// bytes ends it, 1024 of 4096 keeps waiting.
			downloaded = data.getError() != 0 || data.getPro().getOffset() == data.getPro().getFile_size();
		});
		System.out.println("downloadFileRequest -> " + index);
		await(() -> downloaded);
		System.out.println("saved " + local + " (" + local.length() + " bytes)");

		// an upgrade check against the stand-in version server, with the device's storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks, 60000 free and available, at the storage path, so
		// AppPhoneMgr.getSDFreeSize finds free space there.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000);
		// apkDownloadListener stays empty because no APK download is started here.
		UctClientApi.registerObserver(new AppUpgrade.UpgradeResponse() {
			public void checkNewVersionCfm(int result, NewVersionBean bean) {
				System.out.println("checkNewVersionCfm result=" + result + " " + bean.getUpgradeXmlCfg());
				checked = true;
			}

			public void apkDownloadListener(int result, long fileSize, long offSet, NewVersionBean bean) {
			}
		}, CallBackListener.UPGRADERESPONSE_INDEX);
		// Serves version files on port 6000 from the directory in UCT_STUB_FILE_ROOT, which must
		// be set, since new File rejects a null path; the try closes the server once the wait
		// ends.
		try (UpgradeServer upgrades = new UpgradeServer(server, new File(System.getenv("UCT_STUB_FILE_ROOT")), 6000)) {
			// On its own thread so the test thread stays free to idle the main looper meanwhile.
			Thread check = new Thread(() -> System.out.println("isHaveNewVersion(1.0) -> "
					+ UctClientApi.isHaveNewVersion(server, user, (short) 1, "1.0", RuntimeEnvironment.getApplication())));
			check.start();
			await(() -> checked);
		}
		UctClientApi.UCTEnd();

		// the 001 SDK, through its service, bound as the host's manifest declares it
		Application app = RuntimeEnvironment.getApplication();
		// setupService runs onCreate, which builds the stub; registering the binder onBind returns
		// lets the SDK's bindService reach it.
		UCTService service = Robolectric.setupService(UCTService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UCTService.class),
				service.onBind(new Intent(app, UCTService.class)));
		UctApi.do_UCTInit(app);
		UctApi.addLoginListener((ret, number, svcTime, gpsIp, gpsPort, odm, version, nodeDn) -> {
			System.out.println("001 UCT_LoginCfm result=" + ret + " (" + UCTErrDefine.getErrDesc(ret) + ") number="
					+ number + " serverTime=" + svcTime);
			answered001 = true;
			return 0;
		});
		// The login below is sent only once the client holds the service interface.
		System.out.println("001 do_UCTStart -> " + UctApi.do_UCTStart(app, new UCTConfig(), UCTService.class));
		await(() -> UctApi.getUCTClient().UctSvc() != null);
		System.out.println("001 do_UCTLoginReq(" + user + ") -> " + UctApi.do_UCTLoginReq(user, password, server, 0));
		await(() -> answered001);
		UctApi.do_UCTEnd();

		// the video screen of the host, and a file queued to the FTP server of this machine
		FtpTestServer ftp = new FtpTestServer(new File(app.getCacheDir(), "ftp-home"));
		ExampleVideoScreen.ftpPath = ftp.url("media");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExampleFtpService.class),
				Robolectric.setupService(ExampleFtpService.class).onBind(null));
		// setupActivity takes the screen through create, start and resume.
		ExampleVideoScreen screen = Robolectric.setupActivity(ExampleVideoScreen.class);
		System.out.println("video screen open: " + !screen.isFinishing());
		File note = new File(app.getFilesDir(), "note.txt");
		try (FileWriter out = new FileWriter(note)) {
			out.write("uploaded by the example host");
		}
		FtpUploadInfo upload = new FtpUploadInfo();
		upload.localfile = note.getPath();
		// The media URL plus the file name, so the file lands in media/note.txt under the server's
		// home, the path printed below.
		upload.ftpPath = ExampleVideoScreen.ftpPath + "/note.txt";
		System.out.println("addUpload -> " + FtpClient.getInstance().addUpload(Arrays.asList(upload)));
		File remote = new File(ftp.home, "media/note.txt");
		// Any status other than STATUS_Ok keeps waiting until the 10 s pass.
		await(() -> FtpClient.getInstance().getUploadList().get(0).status == FtpUploadInfo.STATUS_Ok);
		System.out.println("on the FTP server: " + remote + " (" + remote.length() + " bytes), task "
				+ FtpClient.getInstance().getUploadList().get(0).getStatusShow());
		screen.finish();

		// an update from the FTP server: release 2.0 of stubs/tfile/root, with its notes
		File release = new File(ftp.home, "release/2.0");
		release.mkdirs();
		File apk = new File(release, "app.apk");
		// The source path is relative to the working directory, so the run must start where stubs
		// lies.
		Files.copy(new File("stubs/tfile/root/upgrade/2.0/2.0.apk").toPath(), apk.toPath());
		// Written as GBK, the charset UctIniFile reads; uctmd5 is the APK's own digest from
		// FtpUtils.md5, so a check of the download against it can match.
		Files.write(new File(release, "uctcfg.ini").toPath(),
				("[PTT]\nversionid=2.0\nuctmd5=" + FtpUtils.md5(apk) + "\nversioninfo=2.0\n").getBytes("GBK"));
		// The APK's FTP URL, the name shown and the expected size; commit writes them before the
		// service starts.
		app.getSharedPreferences("update_info", 0).edit().putString("updateFtpPath", ftp.url("release/2.0/app.apk"))
				.putString("softName", "Example").putLong("update_size", apk.length()).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildService(ExampleUpdateService.class).create().startCommand(0, 1);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// String.valueOf turns a missing text into "null", so the comparison stays false until
		// notification 1001 shows this text.
		await(() -> "下载完成,点击安装。".equals(String.valueOf(
				shadowOf(notifications).getNotification(1001).extras.getCharSequence(Notification.EXTRA_TEXT))));
		System.out.println("update notification: "
				+ shadowOf(notifications).getNotification(1001).extras.getCharSequence(Notification.EXTRA_TEXT));
		ftp.stop();
	}
}
