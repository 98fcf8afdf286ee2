/*
 * Checks the rules video on demand depends on, with no login. It covers the rate text of
 * UctVideoSpeedReport, the task class UCTVideoMgr picks by view type, encode type and device
 * model, and an encode and decode round trip through the hardware codec API. The camera angles for
 * one model are tested in a sandbox of their own. task() reads a task slot of the UCTVideoMgr
 * singleton by reflection.
 */
package com.android.uct.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import android.view.SurfaceView;
import android.widget.VideoView;

import com.android.uct.IUCTVideoListener;
import com.android.uct.UCTConfig;
import com.android.uct.service.SdkHost;
import com.pribebex.p6300avideoapi.P6300AVideoApi;

/**
 * The rules video on demand rests on: the rate text, the tasks chosen by config, model and view, the
 * camera angles; and the hardware codec.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

	@Test
	public void speedReportTellsTheRateAndFrames() throws Exception {
		SdkHost host = new SdkHost(false);
		UCTListenerStub listeners = new UCTListenerStub();
		listeners.addVideoListener(host.listener(IUCTVideoListener.class, 0));
		// The report's text reaches the host through the client's listener as UCT_VideoDownStatus,
		// with 15 fps in it.
		UctVideoSpeedReport report = new UctVideoSpeedReport(new UctClientStub(null, listeners), 15, 0, false, false);
		// 25600 bytes about a second later: about 200 Kbps
		Thread.sleep(1000);
		// At exactly one second, 25600 bytes give 25600*8/1024 = 200 Kbps; a little more time
		// gives a little less, which is why 190 to 200 is accepted.
		report.updateDatalen(25600);
		List<Object> status = host.next("UCT_VideoDownStatus");
		assertEquals(0, status.get(0));
		assertTrue((String) status.get(1), ((String) status.get(1)).matches("  (19\\d|200)\\.00Kbps @ 15fps"));
	}

	private static Object downTask() throws Exception {
		return task("mDownTask");
	}

	private static Object task(String slot) throws Exception {
		// The slots are private, so the field is opened with setAccessible before it is read from
		// the singleton.
		Field f = UCTVideoMgr.class.getDeclaredField(slot);
		f.setAccessible(true);
		return f.get(UCTVideoMgr.getInstance());
	}

	@Test
	public void downTaskFollowsTheView() throws Exception {
		UCTVideoMgr mgr = UCTVideoMgr.getInstance();
		UCTConfig cfg = new UCTConfig();
		mgr.startVideoDown("1002", "", cfg, new SurfaceView(RuntimeEnvironment.getApplication()));
		// A SurfaceView gets the player-based task and a VideoView the VideoView-based one;
		// stopping between the two starts clears the slot.
		assertEquals(UCTVideoDownTask_ByPlayer.class, downTask().getClass());
		mgr.stopVideoDown();
		mgr.startVideoDown("1002", "", cfg, new VideoView(RuntimeEnvironment.getApplication()));
		assertEquals(UCTVideoDownTask_ByVideoView.class, downTask().getClass());
		mgr.stopVideoDown();
	}

	@Test
	public void upTaskFollowsConfigAndModel() throws Exception {
		// The native library is loaded before any upload task is created.
		System.loadLibrary("uctawp4");
		UCTVideoMgr mgr = UCTVideoMgr.getInstance();
		UCTConfig cfg = new UCTConfig();
		mgr.startVideoUp("", cfg, new SurfaceView(RuntimeEnvironment.getApplication()));
		// The default config gives the recorder task, encode type 1 gives task 1, and encode type
		// 1 on this model gives task 2.
		assertEquals(UctVideoUpTask_ByRecorder.class, task("mUpTask").getClass());
		mgr.stopVideoUp();
		cfg.video_encode_type = 1;
		mgr.startVideoUp("", cfg, new SurfaceView(RuntimeEnvironment.getApplication()));
		assertEquals(UCTVideoUpTask_1.class, task("mUpTask").getClass());
		mgr.stopVideoUp();
		ShadowBuild.setModel("HTC T528w");
		mgr.startVideoUp("", cfg, new SurfaceView(RuntimeEnvironment.getApplication()));
		assertEquals(UCTVideoUpTask_2.class, task("mUpTask").getClass());
		mgr.stopVideoUp();
	}

	@Test
	public void hardwareCodecEncodesAndDecodesAFrame() {
		P6300AVideoApi.Encoder encoder = new P6300AVideoApi.Encoder();
		assertTrue(encoder.doStart(P6300AVideoApi.VIDEO_TYPE_H264, 176, 144, 15, 100000, 15, 0));
		byte[] frame = new byte[176 * 144 * 3 / 2];
		// Seed 3 makes the 38016-byte 176x144 4:2:0 frame the same on every run.
		new Random(3).nextBytes(frame);
		byte[] coded = new byte[frame.length];
		int length = encoder.encode(frame, frame.length, coded);
		assertTrue(length > 0);
		// The first frame coded is a key frame.
		assertTrue(encoder.isLastIFrame());
		P6300AVideoApi.Decoder decoder = new P6300AVideoApi.Decoder(null);
		assertTrue(decoder.doStart(P6300AVideoApi.VIDEO_TYPE_H264, 176, 144));
		byte[] picture = new byte[frame.length];
		assertEquals(frame.length, decoder.decode(coded, length, picture));
		// Decoding returns the full frame length and the exact input bytes.
		assertArrayEquals(frame, picture);
		// released, they code nothing more
		encoder.realse();
		decoder.realse();
		// After release, encode answers -1 and the decoder will not start again.
		assertEquals(-1, encoder.encode(frame, frame.length, coded));
		assertFalse(decoder.doStart(P6300AVideoApi.VIDEO_TYPE_H264, 176, 144));
	}

	/** Its own sandbox (a package of its own to instrument), so the table is read after the model is set. */
	@Test
	@Config(instrumentedPackages = "com.android.uct.client.angles")
	public void cameraAnglesFollowTheModelTable() {
		// The model is set before the class is first used, so its table answers 90 for the front
		// encode angle and -1 for the other two.
		ShadowBuild.setModel("UG801");
		assertEquals(90, UCTVideoAngleDefine.getFontEncodeAngle());
		assertEquals(-1, UCTVideoAngleDefine.getFontAngle());
		assertEquals(-1, UCTVideoAngleDefine.getAngle());
	}
}
