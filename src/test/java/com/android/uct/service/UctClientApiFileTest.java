/*
 * Exercises file transfer, the address book download and the app upgrade against a file server
 * whose root directory, named by UCT_STUB_FILE_ROOT, the tests fill and inspect directly. Setup
 * wipes that root, starts the SDK, logs in as 1001 through SdkHost and waits until transport info
 * is ready. Blocking API calls go through offMain on a single worker thread while the test thread
 * idles the main looper. Transfers report through Progress, and other results are read from host's
 * queue.
 */
package com.android.uct.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.android.uct.CallBackListener;
import com.android.uct.ContactCallBack;
import com.android.uct.TFileCreateDirListener;
import com.android.uct.bean.ContactUser;
import com.android.uct.utils.FileUtils;

import uct.stub.UpgradeServer;

/** File transfer, address book and app upgrade, through the stand-ins, logged in as 1001. */
@RunWith(RobolectricTestRunner.class)
public class UctClientApiFileTest {

	private final File root = new File(System.getenv("UCT_STUB_FILE_ROOT"));
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One thread for every offMain call; end shuts it down with shutdownNow, which interrupts a
	 * call still running.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private SdkHost host;

	@Before
	public void start() throws Exception {
		// Every test starts with an empty server tree.
		deleteAll(root);
		root.mkdirs();
		host = new SdkHost();
		assertEquals(0, host.login("1001", "pass1001"));
		// The transfers need transport info, which arrives after login.
		SdkHost.await(UctClientApi::isInitTransportInfo);
	}

	@After
	public void end() {
		worker.shutdownNow();
		UctClientApi.UCTEnd();
	}

	/**
	 * Deletes depth first because File.delete removes only empty directories; listFiles gives null
	 * for a plain or absent file, which ends the recursion.
	 */
	static void deleteAll(File file) {
		File[] children = file.listFiles();
		for (File child : children == null ? new File[0] : children) {
			deleteAll(child);
		}
		file.delete();
	}

	/** Runs a call that must not run on the main thread, idling the main looper until it is done. */
	<T> T offMain(Callable<T> call) throws Exception {
		// The test thread idles the main looper while the worker runs, so main-looper work the
		// call depends on can proceed; get rethrows a failure of the call as ExecutionException.
		Future<T> result = worker.submit(call);
		SdkHost.await(result::isDone);
		return result.get();
	}

	/** A transfer listener recording [error, offset, size] of each notice. */
	static class Progress implements TFileSdk.OnTransListener {
		/**
		 * Each entry is {error, offset, file size}.
		 */
		final List<long[]> notices = new ArrayList<>();

		public void onTransNotify(TFileSdk.TransNotifyData data) {
			notices.add(new long[] { data.getError(), data.getPro().getOffset(), data.getPro().getFile_size() });
		}

		/**
		 * A transfer is over once the newest notice has a non-zero error or its offset equals the
		 * size: {0, 200000, 200000} ends a 200000-byte transfer, while {0, 65536, 200000} does
		 * not.
		 */
		long[] last() throws InterruptedException {
			SdkHost.await(() -> !notices.isEmpty()
					&& (notices.get(notices.size() - 1)[0] != 0 || notices.get(notices.size() - 1)[1] == notices.get(notices.size() - 1)[2]));
			return notices.get(notices.size() - 1);
		}
	}

	@Test
	public void downloadAndUploadReportProgress() throws Exception {
		byte[] content = new byte[200000];
		// Seed 7 gives the same 200000 bytes on every run.
		new Random(7).nextBytes(content);
		new File(root, "docs").mkdirs();
		Files.write(new File(root, "docs/report.bin").toPath(), content);
		File local = new File(context.getCacheDir(), "report.bin");

		Progress down = new Progress();
		// The remote path uses a backslash separator, and the index returned is what close takes
		// later.
		int index = UctClientApi.downloadFileRequest("127.0.0.1", 6001, "docs\\report.bin", local.getPath(), 30000, down);
		assertTrue(index >= 0);
		assertArrayEquals(new long[] { 0, 200000, 200000 }, down.last());
		// More than two notices shows that progress was reported between start and end, and not
		// only at completion.
		assertTrue(down.notices.size() > 2);
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));
		assertEquals(0, UctClientApi.close(index));

		Progress up = new Progress();
		// Upload returns 1 directly and puts the file under inbox with its local name.
		assertEquals(1, UctClientApi.uploadFileRequest("127.0.0.1", 6001, local.getPath(), "inbox", 30000, up));
		assertArrayEquals(new long[] { 0, 200000, 200000 }, up.last());
		assertArrayEquals(content, Files.readAllBytes(new File(root, "inbox/report.bin").toPath()));
		// no server there: the upload can't connect
		Progress nowhere = new Progress();
		UctClientApi.uploadFileRequest("127.0.0.1", 6999, local.getPath(), "inbox", 30000, nowhere);
		assertEquals(1, nowhere.last()[0]);

		Progress missing = new Progress();
		UctClientApi.downloadFileRequest("127.0.0.1", 6001, "docs\\none.bin", local.getPath(), 30000, missing);
		assertEquals(2, missing.last()[0]);
	}

	@Test
	public void folderIsCreatedAfterAListing() throws Exception {
		// Folder creation reports through this listener as onOpNotify, so it is registered before
		// the request.
		host.listen(TFileCreateDirListener.class, CallBackListener.TFILECREATEDIRLISTENER_INDEX);
		// The listing has to succeed before createDirectory is called; both block, so both run off
		// the main thread.
		assertEquals(0, offMain(() -> TFileManager.getFileManager().getFileListSynchro("", "*")).getError());
		assertEquals(0, (int) offMain(() -> UctClientApi.createDirectory("photos")));
		TFileSdk.OpNotifyData notice;
		// Other operation notices can come first; only op type 4 is read as the folder-added
		// notice, since the cast below needs that type.
		do {
			notice = (TFileSdk.OpNotifyData) host.next("onOpNotify").get(0);
		} while (notice.getOp_type() != 4);
		assertEquals(0, notice.getError());
		assertEquals("photos", ((TFileSdk.OpAddFolderNotifyData) notice).getFolderName());
		// Checks the server's tree directly as well as the notice.
		assertTrue(new File(root, "photos").isDirectory());
	}

	/**
	 * A record is a type byte, a one-byte length and the text's default-charset bytes; write(int)
	 * keeps only the low eight bits, so a length of 300 would be written as 44, while the
	 * 150-character description stays below that.
	 */
	static byte[] record(int type, String text) {
		byte[] bytes = text.getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(type);
		out.write(bytes.length);
		out.write(bytes, 0, bytes.length);
		return out.toByteArray();
	}

	/**
	 * Joins the records as they are, with no header or separator.
	 */
	static void write(File file, byte[]... records) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] r : records) {
			out.write(r);
		}
		Files.write(file.toPath(), out.toByteArray());
	}

	@Test
	public void addressBookIsParsed() throws Exception {
		String longDesc = new String(new char[150]).replace('\0', 'd');
		// 100.bin holds two users, each as records of types 1 to 3, in the order they are expected
		// back.
		write(new File(root, "100.bin"), record(1, "1002"), record(2, "Bob"), record(3, longDesc), record(1, "1003"),
				record(2, "Carol"), record(3, "Night"));
		// 100.grpbin holds one group as records of types 4 to 8, and the raw six bytes are written
		// as they stand because record can take only text.
		write(new File(root, "100.grpbin"), record(4, "9001"), record(5, "Patrol"), record(6, "Day patrol"),
				new byte[] { 7, 4, 2, 0, 0, 0 }, record(8, "7701"), record(8, "7702"));
		// 0.grpbin mixes a record with hand-built bytes that record cannot produce.
		write(new File(root, "0.grpbin"), record(9, "1002"), new byte[] { 10, 0, 4 }, "9001".getBytes());
		host.listen(ContactCallBack.class, CallBackListener.CONTACTCALLBACK_INDEX);

		// downloadContact blocks, so it goes through offMain, and contacts then arrive as separate
		// callbacks with the contact at index 1.
		assertEquals(0, (int) offMain(() -> UctClientApi.downloadContact("100", 1)));
		ContactUser bob = (ContactUser) host.next("onContactCallBack").get(1);
		assertEquals(Arrays.asList("1002", "Bob", longDesc, 1), Arrays.asList(bob.getNumber(), bob.getName(), bob.getDesc(), bob.getType()));
		assertEquals("Carol", ((ContactUser) host.next("onContactCallBack").get(1)).getName());
		ContactUser patrol = (ContactUser) host.next("onContactCallBack").get(1);
		// The two type-8 records come back joined as #7701#7702# in the group's parent number.
		assertEquals(Arrays.asList("9001", "Patrol", "#7701#7702#", 2), Arrays.asList(patrol.getNumber(), patrol.getName(), patrol.getParentNum(), patrol.getType()));
		// organizationContact carries what 0.grpbin holds: 0, 1002 and #9001#.
		assertEquals(Arrays.asList(0, "1002", "#9001#"), host.next("organizationContact"));
	}

	/** A release of version 2.0 on the file server; md5 null gives the apk's own. */
	void release(String md5) throws Exception {
		File folder = new File(root, "upgrade/2.0");
		folder.mkdirs();
		File apk = new File(folder, "2.0.apk");
		// The apk is copied from stubs/tfile/root, a relative path, so the test must run with the
		// project directory as its working directory.
		Files.copy(new File("stubs/tfile/root/upgrade/2.0/2.0.apk").toPath(), apk.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(folder, "uctcfg.xml").toPath(), ("<UCT><versionCode>2</versionCode><versionName>2.0</versionName><md5>"
				+ (md5 == null ? FileUtils.getFileMD5(apk) : md5) + "</md5><desc>new</desc></UCT>").getBytes());
	}

	boolean check(String versionId) throws Exception {
		// The check blocks, so it runs off the main thread; versionId is compared against the
		// release's 2.0.
		return offMain(() -> UctClientApi.isHaveNewVersion("127.0.0.1", "1001", (short) 1, versionId, context));
	}

	@Test
	public void upgradeFindsNewerVersionAndDownloadsIt() throws Exception {
		// The download needs mounted external storage with registered block counts to write the
		// apk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000);
		host.listen(AppUpgrade.UpgradeResponse.class, CallBackListener.UPGRADERESPONSE_INDEX);
		File apks = context.getExternalFilesDir(null);
		// try-with-resources closes the upgrade server on port 6000 even when an assertion fails.
		try (UpgradeServer server = new UpgradeServer("127.0.0.1", root, 6000)) {
			release(null);
			// check gives true both here and when the version is already current, so the callback
			// alone tells which.
			assertTrue(check("1.0"));
			assertEquals(AppUpgrade.UpgradeResponse.HAVE_NEW_VERSION, host.next("checkNewVersionCfm").get(0));
			assertTrue(UctClientApi.downloadApk(apks.getPath()));
			List<Object> done;
			// APK_DOWNLOADING notices repeat during the download; the loop drops them and keeps
			// the first notice of another kind.
			do {
				done = host.next("apkDownloadListener");
			} while (done.get(0).equals(AppUpgrade.UpgradeResponse.APK_DOWNLOADING));
			long size = new File(root, "upgrade/2.0/2.0.apk").length();
			// The finish notice carries the downloaded size and the total, both the length of the
			// apk on the server.
			assertEquals(Arrays.asList(AppUpgrade.UpgradeResponse.DOWNLOADING_FINISH, size, size), done.subList(0, 3));

			// a release whose MD5 doesn't match what arrives
			release("00000000000000000000000000000000");
			assertTrue(check("1.0"));
			assertEquals(AppUpgrade.UpgradeResponse.HAVE_NEW_VERSION, host.next("checkNewVersionCfm").get(0));
			// The same check and download sequence as above, this time ending in
			// APK_DOWNLOAD_FAIL.
			assertTrue(UctClientApi.downloadApk(apks.getPath()));
			do {
				done = host.next("apkDownloadListener");
			} while (done.get(0).equals(AppUpgrade.UpgradeResponse.APK_DOWNLOADING));
			assertEquals(AppUpgrade.UpgradeResponse.APK_DOWNLOAD_FAIL, done.get(0));

			// the reporter has the newest release already
			assertTrue(check("2.0"));
			assertEquals(AppUpgrade.UpgradeResponse.ALREADY_NEW_VERSION, host.next("checkNewVersionCfm").get(0));
		}
	}
}
