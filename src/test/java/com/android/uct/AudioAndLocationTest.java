package com.android.uct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;

import com.android.uct.device.VoiceDeviceControler;
import com.android.uct.device.VoiceEngineWaveDevice1;
import com.android.uct.device.VoiceEngineWaveDeviceNotificationMarker;
import com.android.uct.service.IUCTDevice;
import com.android.uct.service.SdkHost;
import com.android.uct.service.UctClientApi;
import com.android.uct.utils.UctLibUtils;

/** The 001 sound path and routing, the 001 location reports, the 002 location reports. */
@RunWith(RobolectricTestRunner.class)
public class AudioAndLocationTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SdkHost host = new SdkHost(false);
	private DatagramSocket gpsServer;

	@Before
	public void open() throws Exception {
		gpsServer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		gpsServer.setSoTimeout(100);
	}

	@After
	public void close() {
		gpsServer.close();
		ShadowAudioRecord.clearSource();
	}

	/** the 001 SDK in-process, logged in as 1001 */
	private void start001(UCTConfig cfg) throws Exception {
		UctApi.do_UCTInit(app);
		UctApi.addLoginListener(host.listener(IUCTLoginListener.class, 0));
		assertEquals(0, UctApi.do_UCTStart(app, cfg));
		assertEquals(0, UctApi.do_UCTLoginReq("1001", "pass1001", "127.0.0.1", 0));
		assertEquals(0, host.next("UCT_LoginCfm").get(0));
	}

	/** Waits for a GPS frame, undoes its escaping and checks the fields every frame has. */
	private byte[] nextFrame(String number) throws Exception {
		byte[] buf = new byte[100];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		SdkHost.await(() -> {
			try {
				gpsServer.receive(packet);
				return true;
			} catch (java.io.IOException timeout) {
				return false;
			}
		});
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		for (int i = 0; i < packet.getLength(); i++) {
			int b = buf[i] & 0xFF;
			frame.write(b == 0xFE && i + 1 < packet.getLength() - 1 ? (buf[++i] == 0 ? 0xFF : 0xFE) : b);
		}
		byte[] f = frame.toByteArray();
		assertEquals(43, f.length);
		assertEquals(Arrays.asList(0xFF, 43, 2, 0x81, 0x20, 0xFF),
				Arrays.asList(f[0] & 0xFF, (int) f[1], (int) f[5], f[16] & 0xFF, f[17] & 0xFF, f[42] & 0xFF));
		byte[] bcd = new byte[8];
		Arrays.fill(bcd, (byte) 0xAA);
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(i) - '0';
			bcd[i / 2] = (byte) (i % 2 == 0 ? (digit << 4) | 0x0A : (bcd[i / 2] & 0xF0) | digit);
		}
		assertArrayEquals(bcd, Arrays.copyOfRange(f, 8, 16));
		int sum = 0;
		for (int i = 1; i < 41; i++) {
			sum += f[i];
		}
		assertEquals((byte) sum, f[41]);
		return f;
	}

	private static int intAt(byte[] f, int at) {
		return (f[at] & 0xFF) | (f[at + 1] & 0xFF) << 8 | (f[at + 2] & 0xFF) << 16 | (f[at + 3] & 0xFF) << 24;
	}

	private static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void soundComesBackAndFollowsTheDevice() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, (byte) 0x5A);
				return size;
			}
		});
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener heard = (track, data, format) -> played.write(data, 0, data.length);
		ShadowAudioTrack.addAudioDataListener(heard);
		try {
			start001(new UCTConfig());
			// a call to the own number, answered, opens the media
			assertEquals(0, UctApi.do_UCTSCallMoReq("1001", 0));
			SdkHost.await(() -> UctApi.do_UCTSCallMtRsp() == 0);
			SdkHost.await(() -> {
				byte[] bytes = played.toByteArray();
				return bytes.length > 0 && bytes[bytes.length - 1] == 0x5A;
			});
			AudioManager audio = app.getSystemService(AudioManager.class);
			// the call takes the audio focus
			SdkHost.await(() -> shadowOf(audio).getLastAudioFocusRequest() != null);
			assertEquals(0, UctApi.do_SetVioceDevice(VoiceDeviceControler.DEVICE_SPEAKER));
			SdkHost.await(audio::isSpeakerphoneOn);
			assertEquals(0, UctApi.do_SetVioceDevice(VoiceDeviceControler.DEVICE_EARPHONE));
			// the switch runs on a thread of its own: it turns the speaker off, then tells
			SdkHost.await(() -> {
				List<Intent> sent = shadowOf(app).getBroadcastIntents();
				Intent last = sent.isEmpty() ? new Intent() : sent.get(sent.size() - 1);
				return VoiceDeviceControler.ACTION_DEVICE_CHANGED.equals(last.getAction())
						&& last.getIntExtra(VoiceDeviceControler.EXTA_DEVICE_ID, -1) == VoiceDeviceControler.DEVICE_EARPHONE;
			});
			assertFalse(audio.isSpeakerphoneOn());
			// a headset connects: its audio link is taken (SCO, in communication mode)
			shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
			app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
					.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, UctApi.do_SetVioceDevice(VoiceDeviceControler.DEVICE_BLUETOOTH));
			SdkHost.await(() -> audio.getMode() == AudioManager.MODE_IN_COMMUNICATION);
			assertEquals(0, UctApi.do_UCTSCallRelReq(0));
			// and gives it back when the call ends
			SdkHost.await(() -> shadowOf(audio).getLastAbandonedAudioFocusListener() != null);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(heard);
			UctApi.do_UCTEnd();
		}
	}

	@Test
	public void theOtherDevicesTakeAStopRightAfterTheStart() throws Exception {
		// the looper device: a start right after it is built waits for its thread
		IUCTDevice marker = VoiceEngineWaveDeviceNotificationMarker.getInstance(app).getWaveOutDevice();
		AudioManager audio = app.getSystemService(AudioManager.class);
		assertEquals(0, marker.StartDevice());
		SdkHost.await(() -> audio.getMode() == AudioManager.MODE_IN_CALL);
		marker.StopDevice();
		SdkHost.await(() -> audio.getMode() == AudioManager.MODE_NORMAL);
		marker.dispose();
		// the two-thread device: a stop before the play thread runs still ends it
		IUCTDevice device = VoiceEngineWaveDevice1.getInstance(app).getWaveOutDevice();
		for (int i = 0; i < 10; i++) {
			device.StartDevice();
			Thread play = ReflectionHelpers.getField(VoiceEngineWaveDevice1.getInstance(app), "playThread");
			device.StopDevice();
			play.join(2000);
			assertFalse(play.isAlive());
		}
	}

	@Test
	public void sdk001ReportsTheLocation() throws Exception {
		UCTConfig cfg = new UCTConfig();
		cfg.GpsPort = gpsServer.getLocalPort();
		IUCTDeviceStatusListener device = host.listener(IUCTDeviceStatusListener.class, 0);
		UctApi.addDeviceStatusListener(device);
		try {
			// the switch stored before the start reaches the getter
			UctApi.do_UCTInit(app);
			UctApi.setGpsCfg(1, 0, 2, 0, 0);
			start001(cfg);
			UctApi.setGpsReportTime(1);
			shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(39.9, 116.4));
			assertEquals(39.9, ((Location) host.next("onLocationChanged").get(0)).getLatitude(), 0);
			byte[] frame = nextFrame("1001");
			assertEquals(Arrays.asList(3, 3, 1164000000, 399000000),
					Arrays.asList((int) frame[24], (int) frame[25], intAt(frame, 26), intAt(frame, 30)));
		} finally {
			UctApi.removeDeviceStatusListener(device);
			UctApi.do_UCTEnd();
		}
	}

	/** Runs the device clock on for two seconds, in which no report may come. */
	private void assertNoFrame() throws Exception {
		long end = System.currentTimeMillis() + 2000;
		SdkHost.await(() -> {
			try {
				gpsServer.receive(new DatagramPacket(new byte[100], 100));
				fail("a report was sent");
			} catch (java.io.IOException timeout) {
			}
			return System.currentTimeMillis() > end;
		});
	}

	@Test
	public void sdk001ReportsOnlyOnSwitch1() throws Exception {
		UCTConfig cfg = new UCTConfig();
		cfg.GpsPort = gpsServer.getLocalPort();
		IUCTDeviceStatusListener device = host.listener(IUCTDeviceStatusListener.class, 0);
		UctApi.addDeviceStatusListener(device);
		LocationManager locations = app.getSystemService(LocationManager.class);
		try {
			// stored off: the getter of the next start is off
			UctApi.do_UCTInit(app);
			UctApi.setGpsCfg(0, 0, 2, 0, 0);
			start001(cfg);
			UctApi.setGpsReportTime(1);
			shadowOf(locations).simulateLocation(fix(39.9, 116.4));
			host.next("onLocationChanged");
			assertNoFrame();
			// 2: collected, not reported
			UctApi.setGpsCfg(2);
			shadowOf(locations).simulateLocation(fix(39.8, 116.3));
			host.next("onLocationChanged");
			assertNoFrame();
			UctApi.setGpsCfg(1);
			nextFrame("1001");
		} finally {
			UctApi.removeDeviceStatusListener(device);
			UctApi.do_UCTEnd();
		}
	}

	@Test
	public void sdk002ReportsTheLocation() throws Exception {
		SdkHost host002 = new SdkHost();
		try {
			assertEquals(0, host002.login("1002", "pass1002"));
			host002.listen(IUCTGPRSListener.class, CallBackListener.IUCTGPRSLISTENER_INDEX);
			UctClientApi.saveUserData("configGprs_4", UctLibUtils.stringToInt("127.0.0.1"));
			UctClientApi.saveUserData("configGprs_5", gpsServer.getLocalPort());
			UctClientApi.saveUserData("configGprs_3", 1);
			SdkHost.await(() -> UctClientApi.getUserData("configGprs_3", 30).equals(1));
			UctClientApi.uploadLocation(fix(-33.8, 151.2));
			assertEquals(151.2, ((Location) host002.next("onLocationChanged").get(0)).getLongitude(), 0);
			byte[] frame = nextFrame("1002");
			assertEquals(Arrays.asList(3, 2, 1512000000, 338000000),
					Arrays.asList((int) frame[24], (int) frame[25], intAt(frame, 26), intAt(frame, 30)));
		} finally {
			UctClientApi.UCTEnd();
		}
	}
}
