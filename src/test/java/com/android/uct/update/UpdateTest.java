/*
 * Exercises the app update against a local FTP test server that holds a 200000-byte apk under
 * release/2.0. start points the "update_info" preferences at that apk. Each test then starts
 * either the service subclass or the screen subclass and waits through SdkHost.await for an end
 * state: a notification text, a dialog, a finishing activity or an uploaded zip. The host
 * subclasses supply the download folder, the icons, the screen class and the current version that
 * the update code asks for. The last two tests cover the log upload and FTP address parsing.
 */
package com.android.uct.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.mediaupload.FtpTestServer;
import com.android.uct.UCTConfig;
import com.android.uct.UctApi;
import com.android.uct.service.SdkHost;

/** The app update from the FTP server, as a service and as a screen, and the log upload. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/** the host app's update service */
	public static class HostUpdateService extends UpdateService {
		protected Class getMainActivityCls() {
			return HostUpdateTip.class;
		}

		/**
		 * Downloads land under "update" on external storage, which is where downloaded() looks.
		 */
		protected String getTmpDownDir() {
			return "update";
		}

		protected int getUpdateingIconResId() {
			return android.R.drawable.stat_sys_download;
		}

		protected int getUpdateOkIconResId() {
			return android.R.drawable.stat_sys_download_done;
		}
	}

	/** the host app's update screen */
	public static class HostUpdateTip extends UpdateTipActivity {
		protected String getCurVersion() {
			return "1.0";
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private FtpTestServer server;
	private byte[] apk;

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new FtpTestServer(new File(app.getCacheDir(), "ftp-home"));
		apk = new byte[200000];
		// The fixed seed gives the same apk bytes on every run.
		new Random(2).nextBytes(apk);
		File release = new File(server.home, "release/2.0");
		release.mkdirs();
		Files.write(new File(release, "app.apk").toPath(), apk);
		// updateFtpPath names the apk on the test server, and update_size matches its 200000
		// bytes.
		app.getSharedPreferences("update_info", 0).edit().putString("updateFtpPath", server.url("release/2.0/app.apk"))
				.putString("softName", "Demo").putString("update_desc", "fixes").putLong("update_size", apk.length).commit();
	}

	@After
	public void end() {
		server.stop();
	}

	/**
	 * Writes GBK release notes next to the apk, with version 2.0 and the digest that the download
	 * is checked against.
	 */
	private void releaseNotes(String md5) throws Exception {
		Files.write(new File(server.home, "release/2.0/uctcfg.ini").toPath(),
				("[PTT]\nversionid=2.0\nuctmd5=" + md5 + "\nversioninfo=新版本\n").getBytes("GBK"));
	}

	private static String md5(byte[] data) throws Exception {
		File file = File.createTempFile("apk", ".bin");
		Files.write(file.toPath(), data);
		return FtpUtils.md5(file);
	}

	private File downloaded() {
		return new File(Environment.getExternalStorageDirectory(), "update/" + app.getPackageName() + ".apk");
	}

	private CharSequence notificationText() {
		// Notification id 1001 carries the update's progress and outcome; the method returns null
		// when none is posted.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/**
	 * Searches depth first for a Button with exactly this text and returns the first match in
	 * child order, or null.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void serviceDownloadEndsInTheInstallNotification() throws Exception {
		// The digest is upper-case here and lower-case in the other tests, so the check accepts
		// both cases.
		releaseNotes(md5(apk).toUpperCase());
		Robolectric.buildService(HostUpdateService.class).create().startCommand(0, 1);
		// Waits for "download complete, tap to install" on notification 1001, then checks the
		// saved file byte for byte.
		SdkHost.await(() -> "下载完成,点击安装。".equals(String.valueOf(notificationText())));
		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
	}

	@Test
	public void withoutExternalStorageTheNotesAreRead() throws Exception {
		// With storage unmounted, the service still shows the notes' versioninfo "新版本" in a
		// dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		releaseNotes(md5(apk));
		Robolectric.buildService(HostUpdateService.class).create().startCommand(0, 1);
		SdkHost.await(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("新版本", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void anMd5MismatchDeletesTheApk() throws Exception {
		// This digest is well formed but not the apk's, so the finished download fails the check
		// and the file must be gone.
		releaseNotes("0123456789abcdef0123456789abcdef");
		Robolectric.buildService(HostUpdateService.class).create().startCommand(0, 1);
		SdkHost.await(() -> "应用文件错误，请重新下载".equals(String.valueOf(notificationText())));
		assertFalse(downloaded().exists());
	}

	@Test
	public void missingReleaseNotesFailTheUpdate() throws Exception {
		// No uctcfg.ini is on the server, so fetching the notes fails and no apk is left behind.
		Robolectric.buildService(HostUpdateService.class).create().startCommand(0, 1);
		SdkHost.await(() -> "下载配置文件失败".equals(String.valueOf(notificationText())));
		assertFalse(downloaded().exists());
	}

	@Test
	public void anInterruptedDownloadResumes() throws Exception {
		// The same notes plus the first 150000 of the 200000 bytes are placed locally, so the
		// service fetches only the rest.
		releaseNotes(md5(apk));
		// the same release's notes and the first 150000 bytes are here from the interrupted try
		downloaded().getParentFile().mkdirs();
		Files.copy(new File(server.home, "release/2.0/uctcfg.ini").toPath(),
				new File(downloaded().getParentFile(), "uctcfg.ini").toPath());
		Files.write(downloaded().toPath(), Arrays.copyOf(apk, 150000));
		long before = server.downloadedBytes();
		Robolectric.buildService(HostUpdateService.class).create().startCommand(0, 1);
		SdkHost.await(() -> "下载完成,点击安装。".equals(String.valueOf(notificationText())));
		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
		long notes = new File(server.home, "release/2.0/uctcfg.ini").length();
		// The server's count must rise by the notes' length plus 200000 − 150000 = 50000 apk
		// bytes, so the first part is not fetched again.
		assertEquals(notes + 50000, server.downloadedBytes() - before);
	}

	@Test
	public void screenStartEndsInTheInstaller() throws Exception {
		// The screen keeps its files under xiguUpdate, where notes of version 1.5 and a 50000-byte
		// apk of zeros are placed first.
		releaseNotes(md5(apk));
		// an earlier release's notes and apk are still here: the download starts over
		File earlier = new File(Environment.getExternalStorageDirectory(), "xiguUpdate");
		earlier.mkdirs();
		Files.write(new File(earlier, "uctcfg.ini").toPath(), "[PTT]\nversionid=1.5\n".getBytes("GBK"));
		Files.write(new File(earlier, app.getPackageName() + ".apk").toPath(), new byte[50000]);
		HostUpdateTip tip = Robolectric.setupActivity(HostUpdateTip.class);
		// Pressing the "开始" (Start) button begins the download, and the test waits until the
		// screen is finishing.
		Button start = button(tip.getWindow().getDecorView(), "开始");
		start.performClick();
		SdkHost.await(tip::isFinishing);
		// The installer intent is found in the PendingIntent of the next scheduled alarm.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		Intent installer = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The intent's data URI points at the apk file, which must hold the 2.0 bytes and not the
		// older 50000 zeros.
		assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
	}

	@Test
	public void logsArriveZippedOnTheServer() throws Exception {
		Files.write(new File(app.getFilesDir(), "uct.log").toPath(), "a log line".getBytes("UTF-8"));
		File logs = new File(server.home, "logs");
		logs.mkdirs();
		// The client must be initialised and then started with result 0 before doUploadLog is
		// called.
		UctApi.do_UCTInit(app);
		assertEquals(0, UctApi.do_UCTStart(app, new UCTConfig()));
		// The address is an int with the first octet in the high byte, as toFtpPath shows in
		// ftpAddresses with 0x0A010203 for 10.1.2.3.
		UctApi.getUCTClient().doUploadLog(0x7F000001, server.port(), FtpTestServer.USER, FtpTestServer.PASSWORD, "logs");
		// Waits until the logs folder holds exactly one file and that file is not empty.
		SdkHost.await(() -> logs.list() != null && logs.list().length == 1 && logs.listFiles()[0].length() > 0);
		try (ZipFile zip = new ZipFile(logs.listFiles()[0])) {
			// each entry is named by the log file's path
			assertTrue(zip.getEntry(new File(app.getFilesDir(), "uct.log").toString()) != null);
		}
		UctApi.do_UCTEnd();
	}

	@Test
	public void ftpAddresses() throws Exception {
		FtpUtils.FtpUrlData url = FtpUtils.parseFtpUrl("ftp://u:p@10.1.2.3:2121/a/b.apk");
		// The URL is split into ip, port, user, password and path, and the path keeps its leading
		// slash.
		assertEquals(Arrays.asList("10.1.2.3", 2121, "u", "p", "/a/b.apk"), Arrays.asList(url.ip, url.port, url.user, url.pwd, url.path));
		assertEquals(null, FtpUtils.parseFtpUrl("/a/b.apk"));
		assertEquals("ftp://u:p@10.1.2.3:2121/logs/x.zip", FtpUtils.toFtpPath(0x0A010203, 2121, "u", "p", "logs", "x.zip"));
	}
}
