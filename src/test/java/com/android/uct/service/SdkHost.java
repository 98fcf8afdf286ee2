package com.android.uct.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.CallBackListener;
import com.android.uct.IUCTInitListener;
import com.android.uct.IUCTLoginListener;

/** The host app's part for the tests: starts the SDK, logs in, and records what listeners get. */
public class SdkHost {

	/** What the registered listeners got, each as [method name, arguments...]. */
	public final ConcurrentLinkedQueue<List<Object>> events = new ConcurrentLinkedQueue<>();

	/** Starts the 002 SDK. */
	public SdkHost() {
		this(true);
	}

	/** Starts the 002 SDK, or, for the 001 one, records only. */
	public SdkHost(boolean start) {
		if (start) {
			assertEquals(0, UctClientApi.initSdk(false, listener(IUCTInitListener.class, -1),
					RuntimeEnvironment.getApplication()));
		}
	}

	/** A listener of the given type that records every call and answers with result. */
	public <T> T listener(Class<T> type, int result) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
			}
			List<Object> event = new ArrayList<>();
			event.add(method.getName());
			event.addAll(Arrays.asList(args == null ? new Object[0] : args));
			events.add(event);
			return method.getReturnType() == int.class ? (Object) result : method.getReturnType() == boolean.class ? false : null;
		}));
	}

	/** Registers a recording listener of the given type at index. */
	public <T extends CallBackListener> void listen(Class<T> type, int index) {
		UctClientApi.registerObserver(listener(type, 0), index);
	}

	/**
	 * Runs the main looper, as the host app's looper would, until the condition holds; the
	 * device's clock goes on with the real one, so delayed work on every looper comes due.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long last = System.currentTimeMillis();
		long end = last + 10000;
		while (!condition.getAsBoolean()) {
			long now = System.currentTimeMillis();
			assertTrue("timed out", now < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(now - last, 1)));
			last = now;
			Thread.sleep(5);
		}
	}

	/** Waits for the next call of the named listener method, takes it and returns its arguments. */
	public List<Object> next(String method) throws InterruptedException {
		List<List<Object>> found = new ArrayList<>();
		await(() -> {
			for (List<Object> event : events) {
				if (event.get(0).equals(method)) {
					found.add(event);
					return events.remove(event);
				}
			}
			return false;
		});
		return found.get(0).subList(1, found.get(0).size());
	}

	/** Gives the device an H.264 encoder and decoder of frames of the given size, which pass each frame through. */
	public static void passThroughCodecs(int width, int height) {
		int frame = width * height * 3 / 2;
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
						.setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height))
						.setColorFormats(new int[] { CodecCapabilities.COLOR_FormatYUV420SemiPlanar }).build())
				.build());
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
				new ShadowMediaCodec.CodecConfig(frame, frame, (input, output) -> output.put(input)));
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
				new ShadowMediaCodec.CodecConfig(frame, frame, (input, output) -> output.put(input)));
	}

	/** A view whose holder has a real surface, as on a device. */
	public static SurfaceView surfaceView(Context context) {
		Surface surface = new Surface(new SurfaceTexture(0));
		return new SurfaceView(context) {
			private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
					new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> method.getName().equals("getSurface")
							? surface : method.invoke(super.getHolder(), args));

			@Override
			public SurfaceHolder getHolder() {
				return holder;
			}
		};
	}

	/** Logs in and returns the result the login listener got. */
	public int login(String user, String pwd) throws InterruptedException {
		IUCTLoginListener listener = listener(IUCTLoginListener.class, 0);
		UctClientApi.registerObserver(listener, CallBackListener.IUCTLOGINLISTENER_INDEX);
		assertEquals(0, UctClientApi.uctLoginRequest(user, pwd, "127.0.0.1", 0));
		int result = (Integer) next("UCT_LoginCfm").get(0);
		UctClientApi.unregisterObserver(listener, CallBackListener.IUCTLOGINLISTENER_INDEX);
		return result;
	}
}
