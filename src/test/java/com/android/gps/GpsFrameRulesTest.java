/*
 * Checks two rules of location reporting: how GPS2StreamTransfer frames and escapes a byte array,
 * and when GPSLocactionGetter chooses interval reports by device model.
 */
package com.android.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import com.android.UctAdapterModelDefine;

/** The rules the location reports rest on: the frame's escaping, the choice of the getter. */
@RunWith(RobolectricTestRunner.class)
public class GpsFrameRulesTest {

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void flagBytesInsideTheFrameAreEscaped() {
		// The first and last bytes become the 0xFF flag; an inner 0xFF becomes FE 00 and an inner
		// 0xFE becomes FE 01, so the flag appears only at the ends.
		assertArrayEquals(bytes(0xFF, 0x12, 0xFE, 0x00, 0xFE, 0x01, 0xFF),
				GPS2StreamTransfer.transfer(bytes(0xFF, 0x12, 0xFF, 0xFE, 0xFF)));
		assertArrayEquals(bytes(0xFF, 0x01, 0x02, 0xFF), GPS2StreamTransfer.transfer(bytes(0x00, 0x01, 0x02, 0x00)));
	}

	@Test
	public void intervalReportsOnlyForOldUg801Systems() {
		// Robolectric's default model is not UG801, so interval reports stay off until the model
		// is set.
		assertFalse(GPSLocactionGetter.isUseIntervalImpl());
		ShadowBuild.setModel(UctAdapterModelDefine.UNISTRONG_UG801);
		// no custom system version on this device
		assertTrue(GPSLocactionGetter.isUseIntervalImpl());
	}
}
