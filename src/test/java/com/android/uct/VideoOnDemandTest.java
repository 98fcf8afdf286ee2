package com.android.uct;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.android.uct.service.SdkHost;

/** J21 video on demand: the 001 SDK in-process, logged in as 1001. */
@RunWith(RobolectricTestRunner.class)
public class VideoOnDemandTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SdkHost host = new SdkHost(false);
	private final List<MediaPlayer> players = new ArrayList<>();
	private IUCTVideoListener video;

	@Before
	public void start() throws Exception {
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
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		SurfaceView view = new SurfaceView(app);
		assertEquals(0, UctApi.do_UCT_PhoneVideoDownReq("1001", null, view));
		assertEquals(Arrays.asList(0, ""), host.next("UCT_VideoDownStatus"));
		SdkHost.await(() -> !players.isEmpty() && DataSource.toDataSource(url).equals(shadowOf(players.get(0)).getDataSource())
				&& players.get(0).isPlaying());
		// the peer asked is the terminal itself: it is asked to upload
		assertEquals(Arrays.asList("1001"), host.next("UCT_VideoUpInd"));

		assertEquals(0, UctApi.do_UCT_StopVideoDown());
		SdkHost.await(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);
	}

	@Test
	public void downRequestToAnUnreachableUser() throws Exception {
		assertEquals(0, UctApi.do_UCT_PhoneVideoDownReq("1002", null, new SurfaceView(app)));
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
}
