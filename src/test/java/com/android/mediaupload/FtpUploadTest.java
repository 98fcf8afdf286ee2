package com.android.mediaupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.mediaupload.client.FtpClient;
import com.android.mediaupload.service.FtpService;
import com.android.mediaupload.service.FtpUploadInfo;
import com.android.uct.service.SdkHost;

/** The FTP upload queue: FtpClient bound to the host's FtpService, uploading to a real FTP server. */
@RunWith(RobolectricTestRunner.class)
public class FtpUploadTest {
	/** the host app's service */
	public static class HostFtpService extends FtpService {
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private FtpTestServer server;
	private FtpClient client;

	@Before
	public void start() throws Exception {
		server = new FtpTestServer(new File(app.getCacheDir(), "ftp-home"));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HostFtpService.class),
				Robolectric.buildService(HostFtpService.class).create().get().onBind(null));
		client = FtpClient.getInstance(app, HostFtpService.class);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void end() {
		FtpClient.dispose();
		server.stop();
	}

	private File localFile(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File file = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	private static FtpUploadInfo upload(File file, String url) {
		FtpUploadInfo info = new FtpUploadInfo();
		info.localfile = file.getAbsolutePath();
		info.ftpPath = url;
		return info;
	}

	private FtpUploadInfo listed(FtpUploadInfo info) {
		for (FtpUploadInfo each : client.getUploadList()) {
			if (each.equals(info)) {
				return each;
			}
		}
		return null;
	}

	@Test
	public void queuedFilesReachTheServerWithProgress() throws Exception {
		List<Integer> progress = new ArrayList<>();
		SdkHost host = new SdkHost(false);
		client.addListener(host.listener(com.android.mediaupload.client.IFtpClientListener.class, 0));
		File file = localFile("clip.mp4", 100000);
		FtpUploadInfo info = upload(file, server.url("media/clip.mp4"));
		assertTrue(client.addUpload(Arrays.asList(info)));
		SdkHost.await(() -> listed(info) != null && listed(info).status == FtpUploadInfo.STATUS_Ok);
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(new File(server.home, "media/clip.mp4").toPath()));
		for (List<Object> event : host.events) {
			if (event.get(0).equals("reportUploadProcess")) {
				progress.add(((FtpUploadInfo) event.get(1)).process);
			}
		}
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		// the queue is kept for the next start of the service
		SdkHost.await(() -> new File(app.getFilesDir(), "FtpTaskList.data").length() > 0);

		// it holds 200 entries: the finished one makes room first, and the oldest otherwise
		List<FtpUploadInfo> more = new ArrayList<>();
		for (int i = 0; i <= 200; i++) {
			more.add(upload(file, "/nowhere/" + i));
		}
		assertTrue(client.addUpload(more));
		List<FtpUploadInfo> list = client.getUploadList();
		assertEquals(200, list.size());
		assertEquals(more.subList(1, 201), list);
	}

	@Test
	public void pausedUploadsRestoreAndRemove() throws Exception {
		File file = localFile("long.bin", 3000000);
		FtpUploadInfo info = upload(file, server.url("media/long.bin"));
		List<FtpUploadInfo> one = Arrays.asList(info);
		assertTrue(client.addUpload(one));
		assertTrue(client.pauseUpload(one));
		assertEquals(FtpUploadInfo.STATUS_Pause, listed(info).status);
		assertEquals("暂停", listed(info).getStatusShow());
		assertTrue(client.restoreUpload(one));
		SdkHost.await(() -> listed(info).status == FtpUploadInfo.STATUS_Ok);
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(new File(server.home, "media/long.bin").toPath()));
		assertTrue(client.removeUpload(one));
		assertEquals(null, listed(info));
	}

	@Test
	public void aPartialRemoteFileIsResumed() throws Exception {
		File file = localFile("resume.bin", 50000);
		byte[] data = Files.readAllBytes(file.toPath());
		File remote = new File(server.home, "media/resume.bin");
		remote.getParentFile().mkdirs();
		Files.write(remote.toPath(), Arrays.copyOf(data, 20000));
		FtpUploadInfo info = upload(file, server.url("media/resume.bin"));
		assertTrue(client.addUpload(Arrays.asList(info)));
		SdkHost.await(() -> listed(info) != null && listed(info).status == FtpUploadInfo.STATUS_Ok);
		assertArrayEquals(data, Files.readAllBytes(remote.toPath()));
	}

	@Test
	public void aResumedUploadStaysPaused() throws Exception {
		server.limitUploads(200000);
		File file = localFile("paused.bin", 3000000);
		File remote = new File(server.home, "media/paused.bin");
		remote.getParentFile().mkdirs();
		Files.write(remote.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 1000000));
		FtpUploadInfo info = upload(file, server.url("media/paused.bin"));
		List<FtpUploadInfo> one = Arrays.asList(info);
		assertTrue(client.addUpload(one));
		SdkHost.await(() -> listed(info).process > 40);
		assertTrue(client.pauseUpload(one));
		// the task lets go of it, and it stays paused
		long end = System.currentTimeMillis() + 1500;
		SdkHost.await(() -> System.currentTimeMillis() > end);
		assertEquals(FtpUploadInfo.STATUS_Pause, listed(info).status);
		assertTrue(remote.length() < file.length());
	}

	@Test
	public void queuedUploadsLandInTheirOwnFolders() throws Exception {
		File file = localFile("note.bin", 1000);
		// two tasks upload to north; the first done goes on to south on its connection
		FtpUploadInfo north = upload(file, server.url("ops/north/a.bin"));
		FtpUploadInfo north2 = upload(file, server.url("ops/north/b.bin"));
		FtpUploadInfo south = upload(file, server.url("ops/south/deep/c.bin"));
		assertTrue(client.addUpload(Arrays.asList(north, north2, south)));
		SdkHost.await(() -> listed(south).status == FtpUploadInfo.STATUS_Ok);
		assertTrue(new File(server.home, "ops/south/deep/c.bin").isFile());
	}

	@Test
	public void aRemoteFileLargerThanTheLocalOneIsReplaced() throws Exception {
		File file = localFile("small.bin", 3000);
		File remote = new File(server.home, "media/small.bin");
		remote.getParentFile().mkdirs();
		Files.write(remote.toPath(), new byte[9000]);
		FtpUploadInfo info = upload(file, server.url("media/small.bin"));
		assertTrue(client.addUpload(Arrays.asList(info)));
		SdkHost.await(() -> listed(info) != null && listed(info).status == FtpUploadInfo.STATUS_Ok);
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(remote.toPath()));
	}

	@Test
	public void failuresEndInError() throws Exception {
		// a path that is no FTP address, and a server that refuses the login (twice: retried once)
		FtpUploadInfo noFtp = upload(localFile("a.bin", 10), "/upload/a.bin");
		FtpUploadInfo refused = upload(localFile("b.bin", 10),
				server.url("b.bin").replace(FtpTestServer.PASSWORD, "wrong"));
		assertTrue(client.addUpload(Arrays.asList(noFtp, refused)));
		SdkHost.await(() -> listed(noFtp).status == FtpUploadInfo.STATUS_Error
				&& listed(refused).status == FtpUploadInfo.STATUS_Error);
		assertEquals(2, listed(refused).failTimes);
	}
}
