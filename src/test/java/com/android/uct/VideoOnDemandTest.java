/*
 * Tests video on demand with the SDK in-process and logged in as 1001, so requests to the own
 * number loop back and the terminal serves as its own peer. Download requests play video/1001.mp4,
 * under the folder named by the UCT_STUB_FILE_ROOT environment variable, in Robolectric's shadow
 * MediaPlayer. Uploads record through a shadow camera and recorder, or through the codec path, and
 * the tests check the bytes that end up in that same file. The running tasks sit in UCTVideoMgr's
 * mDownTask and mUpTask fields, and tests reach them and their threads by reflection.
 */
package com.android.uct;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.client.UCTVideoMgr;
import com.android.uct.service.SdkHost;

/** Video on demand: the 001 SDK in-process, logged in as 1001. */
@RunWith(RobolectricTestRunner.class)
public class VideoOnDemandTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SdkHost host = new SdkHost(false);
	/**
	 * Filled by the create listener in creation order, so index 0 is the first player the SDK
	 * made.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private IUCTVideoListener video;

	@Before
	public void start() throws Exception {
		// The listener is set before start, so every player the SDK creates is captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		UctApi.do_UCTInit(app);
		UctApi.addLoginListener(host.listener(IUCTLoginListener.class, 0));
		assertEquals(0, UctApi.do_UCTStart(app, new UCTConfig()));
		assertEquals(0, UctApi.do_UCTLoginReq("1001", "pass1001", "127.0.0.1", 0));
		assertEquals(0, host.next("UCT_LoginCfm").get(0));
		video = host.listener(IUCTVideoListener.class, 0);
		UctApi.addVideoListener(video);
	}

	@After
	public void end() {
		UctApi.removeVideoListener(video);
		UctApi.do_UCTEnd();
	}

	@Test
	public void downRequestPlaysThePeersStream() throws Exception {
		String url = "file://" + System.getenv("UCT_STUB_FILE_ROOT") + "/video/1001.mp4";
		// Gives the shadow player a 60000 ms duration and no preparation delay for this source, so
		// that it can be prepared and played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		SurfaceView view = new SurfaceView(app);
		assertEquals(0, UctApi.do_UCT_PhoneVideoDownReq("1001", null, view));
		assertEquals(Arrays.asList(0, ""), host.next("UCT_VideoDownStatus"));
		// Waits until the first player has the peer's file as its source and is playing.
		SdkHost.await(() -> !players.isEmpty() && DataSource.toDataSource(url).equals(shadowOf(players.get(0)).getDataSource())
				&& players.get(0).isPlaying());
		// the peer asked is the terminal itself: it is asked to upload, and uploads to the address offered
		assertEquals(Arrays.asList("1001"), host.next("UCT_VideoUpInd"));
		// Answering with 1 accepts the upload; its status event reports 0 with empty text.
		assertEquals(0, UctApi.do_UCT_PhoneVideoUpRsp("1001", 1, new SurfaceView(app)));
		assertEquals(Arrays.asList(0, ""), host.next("UCT_VideoUpStatus"));

		// stop ends the player and frees both slots
		assertEquals(0, UctApi.do_UCT_StopVideoDown());
		assertEquals(0, UctApi.do_UCT_StopVideoUp());
		SdkHost.await(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);
		// Both slots read null once the stops have run.
		assertEquals(null, ReflectionHelpers.getField(UCTVideoMgr.getInstance(), "mDownTask"));
		assertEquals(null, ReflectionHelpers.getField(UCTVideoMgr.getInstance(), "mUpTask"));
	}

	@Test
	public void downRequestToAnUnreachableUser() throws Exception {
		assertEquals(0, UctApi.do_UCT_PhoneVideoDownReq("1002", null, new SurfaceView(app)));
		// 1002 is not reachable, so the download fails with status 4 and a text.
		assertEquals(Arrays.asList(4, "下载视频失败(对方关机或者不可达)"), host.next("UCT_VideoDownStatus"));
		assertEquals(0, UctApi.do_UCT_StopVideoDown());
	}

	@Test
	public void upRequestIsOfferedAndAnswered() throws Exception {
		String url = "file://" + System.getenv("UCT_STUB_FILE_ROOT") + "/video/1001.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		assertEquals(0, UctApi.do_UCT_PhoneVideoUpReq("1001", null, new SurfaceView(app)));
		// the terminal itself is offered the stream, and takes it
		assertEquals(Arrays.asList("1001", "127.0.0.1"), host.next("UCT_VideoDownInd"));
		assertEquals(0, UctApi.do_UCT_PhoneVideoDownRsp("1001", 1, "", new SurfaceView(app)));
		SdkHost.await(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
		assertEquals(0, UctApi.do_UCT_StopVideoUp());
		assertEquals(0, UctApi.do_UCT_StopVideoDown());
	}

	@Test
	public void upRequestSendsTheRecordedBytes() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// A back camera 0 and a low-quality MPEG-4 profile of 176x144 at 5 fps and 50000 bit rate
		// give the recorder path a configuration to use.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(0,
				CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.MPEG_4_SP,
				50000, 5, 176, 144, 0, 0, 0, 0));
		SurfaceView view = new SurfaceView(app);
		assertEquals(0, UctApi.do_UCT_PhoneVideoUpReq("1001", null, view));
		// The shadow view never creates a surface by itself, so the test fires surfaceCreated on
		// each registered callback.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		// the camera's recorder writes into the task's pipe
		Object thread = ReflectionHelpers.getField(ReflectionHelpers.getField(UCTVideoMgr.getInstance(), "mUpTask"),
				"m_upThread");
		// Waits until the upload thread has a recorder in the recording state.
		SdkHost.await(() -> ReflectionHelpers.getField(thread, "mediarecorder") != null && shadowOf(
				(MediaRecorder) ReflectionHelpers.getField(thread, "mediarecorder")).getState() == ShadowMediaRecorder.STATE_RECORDING);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(thread, "mediarecorder"));
		byte[] recorded = "recorded mpeg-4 stream".getBytes("UTF-8");
		// The bytes written to the recorder's output descriptor enter the task's pipe.
		try (FileOutputStream out = new FileOutputStream(recorder.getOutputFileDescriptor())) {
			out.write(recorded);
		}
		// the engine keeps what SendVideoUpData sends as the stream of 1001
		File stream = new File(System.getenv("UCT_STUB_FILE_ROOT"), "video/1001.mp4");
		// The file grows to exactly the 22 recorded bytes, and its content matches them unchanged.
		SdkHost.await(() -> stream.length() == recorded.length);
		assertEquals("recorded mpeg-4 stream", new String(Files.readAllBytes(stream.toPath()), "UTF-8"));
		assertEquals(0, UctApi.do_UCT_StopVideoUp());
	}

	@Test
	public void systemCodecUploadBecomesTheStream() throws Exception {
		// With this device model, the upload takes the system codec path.
		ShadowBuild.setModel("6300A");
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// the camera has no 176x144 preview: it keeps its own 640x480, and the encoder takes that
		SdkHost.passThroughCodecs(640, 480);
		SurfaceView view = SdkHost.surfaceView(app);
		assertEquals(0, UctApi.do_UCT_PhoneVideoUpReq("1001", null, view));
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			// The view reports 176x144, while the codec follows the camera's 640x480.
			callback.surfaceChanged(view.getHolder(), 0, 176, 144);
		}
		Object thread = ReflectionHelpers.getField(ReflectionHelpers.getField(UCTVideoMgr.getInstance(), "mUpTask"),
				"m_upThread");
		// Frames are fed only once the thread has its camera and a non-zero task handle.
		SdkHost.await(() -> ReflectionHelpers.getField(thread, "camera") != null
				&& (Integer) ReflectionHelpers.getField(thread, "m_upTaskHandle") != 0);
		// the encoder's first output is its configuration, the next a frame
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(thread, "camera"));
		// A 640x480 frame in 4:2:0 layout takes 640*480*3/2 = 460800 bytes; the first frame is
		// marked 0x67 at index 4.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		frame[3] = 1;
		frame[4] = 0x67;
		// Each frame is cloned, so that later edits to frame cannot reach a buffer the callback
		// still holds.
		camera.invokePreviewCallback(frame.clone());
		frame[4] = 0x41;
		// Later frames carry 0x41 at index 4 and 0x55 at index 307199, the last byte of the
		// 640*480 luma plane.
		frame[640 * 480 - 1] = 0x55;
		File stream = new File(System.getenv("UCT_STUB_FILE_ROOT"), "video/1001.mp4");
		SdkHost.await(() -> {
			// Frames keep coming until the file holds at least 307200 bytes, so that it contains
			// one whole passed-through frame.
			camera.invokePreviewCallback(frame.clone());
			return stream.length() >= 640 * 480;
		});
		byte[] sent = Files.readAllBytes(stream.toPath());
		// Both marker bytes reach the file at the same offsets, so the frame passed through
		// unchanged.
		assertEquals(Arrays.asList(0x41, 0x55), Arrays.asList((int) sent[4], (int) sent[640 * 480 - 1]));
		assertEquals(0, UctApi.do_UCT_StopVideoUp());
	}
}
