package com.android.uct.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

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

/** The rules video on demand rests on: the rate text, the tasks chosen by config, model and view, the camera angles. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

	@Test
	public void speedReportTellsTheRateAndFrames() throws Exception {
		SdkHost host = new SdkHost(false);
		UCTListenerStub listeners = new UCTListenerStub();
		listeners.addVideoListener(host.listener(IUCTVideoListener.class, 0));
		UctVideoSpeedReport report = new UctVideoSpeedReport(new UctClientStub(null, listeners), 15, 0, false, false);
		// 25600 bytes about a second later: about 200 Kbps
		Thread.sleep(1000);
		report.updateDatalen(25600);
		List<Object> status = host.next("UCT_VideoDownStatus");
		assertEquals(0, status.get(0));
		assertTrue((String) status.get(1), ((String) status.get(1)).matches("  (19\\d|200)\\.00Kbps @ 15fps"));
	}

	private static Object downTask() throws Exception {
		return task("mDownTask");
	}

	private static Object task(String slot) throws Exception {
		Field f = UCTVideoMgr.class.getDeclaredField(slot);
		f.setAccessible(true);
		return f.get(UCTVideoMgr.getInstance());
	}

	@Test
	public void downTaskFollowsTheView() throws Exception {
		UCTVideoMgr mgr = UCTVideoMgr.getInstance();
		UCTConfig cfg = new UCTConfig();
		mgr.startVideoDown("1002", "", cfg, new SurfaceView(RuntimeEnvironment.getApplication()));
		assertEquals(UCTVideoDownTask_ByPlayer.class, downTask().getClass());
		mgr.stopVideoDown();
		mgr.startVideoDown("1002", "", cfg, new VideoView(RuntimeEnvironment.getApplication()));
		assertEquals(UCTVideoDownTask_ByVideoView.class, downTask().getClass());
		mgr.stopVideoDown();
	}

	@Test
	public void upTaskFollowsConfigAndModel() throws Exception {
		System.loadLibrary("uctawp4");
		UCTVideoMgr mgr = UCTVideoMgr.getInstance();
		UCTConfig cfg = new UCTConfig();
		mgr.startVideoUp("", cfg, new SurfaceView(RuntimeEnvironment.getApplication()));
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

	/** Its own sandbox (a package of its own to instrument), so the table is read after the model is set. */
	@Test
	@Config(instrumentedPackages = "com.android.uct.client.angles")
	public void cameraAnglesFollowTheModelTable() {
		ShadowBuild.setModel("UG801");
		assertEquals(90, UCTVideoAngleDefine.getFontEncodeAngle());
		assertEquals(-1, UCTVideoAngleDefine.getFontAngle());
		assertEquals(-1, UCTVideoAngleDefine.getAngle());
	}
}
