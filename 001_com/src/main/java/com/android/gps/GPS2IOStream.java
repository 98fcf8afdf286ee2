/*
 * Serializes an Android Location into a fixed 43-byte little-endian report frame. pack resets the
 * buffer, then packHead, packData and packTail write in that order through the shared cursor pos,
 * which the packByte, packShort and packInt helpers advance. The head takes 18 bytes, the data 23,
 * and the tail holds the checksum plus a closing 0xff, so the cursor ends exactly at the end of
 * the array.
 */
package com.android.gps;

import android.location.Location;

import java.util.Date;

class GPS2IOStream {
	public enum CoordinateType {
		DEGREE, MILLI_SECOND, MICRO_DEGREE
	};

	long mDeviceId = 0; // 设备号
	byte[] data;
	int pos;
	int size;
	private final static byte HEAD_TAIL_FLAG = -1; // 标识0xff
	private final static byte PACK_LENGTH = 0x2b; // 包长为43，需要根据gps report来确定

	private void init() {
		// A new array is allocated on each call, so a frame returned earlier is not overwritten by
		// the next pack.
		data = new byte[PACK_LENGTH];
		pos = 0;
	}

	byte[] pack(Location location, String deviceId) {
		init();

		packHead(deviceId);
		packData(location);
		packTail();

		return data;
	}

	private void packHead(String deviceId) {
		packByte(HEAD_TAIL_FLAG);
		packInt(PACK_LENGTH);
		packByte((byte) 0x02); // packet protocol version
		packShort((short) 0); // packet sequence number
		packDeviceNumber(deviceId); // device no.
		packByte((byte) 0x81); // communication type
		packByte((byte) 0x20); // communication sub type
	}

	private void packData(Location location) {
		packTime(location.getTime());
		packGeoInfo(location.getLatitude(), location.getLongitude(),
			CoordinateType.MICRO_DEGREE);
		short speed = (short) Math.round(location.getSpeed() * 3.6); // m/s to
																		// km/h
		packShort(speed);
		packShort((short) Math.round(location.getBearing()));
		packShort((short) Math.round(location.getAltitude()));
		packState(1, 1); // positioned, acc on
	}

	private void packTail() {
		int sum = 0;
		// Sums indices 1 to 40, which is every byte except the opening flag and the two tail
		// bytes, as signed bytes; only the low 8 bits of the sum are kept.
		for (int i = 1; i < PACK_LENGTH - 2; i++) {
			sum += data[i];
		}
		packByte((byte) sum);
		packByte(HEAD_TAIL_FLAG);
	}

	private void packTime(long miliSeconds) {
		Date date = new Date(miliSeconds);
		// The Date getters use the default time zone; the year is stored as an offset from 2000,
		// so 2024 becomes 24.
		int year = date.getYear() + 1900 - 2000; // year start at 1900
		int month = date.getMonth() + 1; // month starts at 0
		int day = date.getDate();
		int hours = date.getHours();
		int minute = date.getMinutes();
		int second = date.getSeconds();
		packByte((byte) (year & 0xFF));
		packByte((byte) month);
		packByte((byte) day);
		packByte((byte) hours);
		packByte((byte) minute);
		packByte((byte) second);
	}

	private void packGeoInfo(double latitude, double longitude,
			CoordinateType type) {
		// Zero counts as south or west. The flag byte sets bit 1 for east and bit 0 for north, so
		// 31 N, 121 E gives 3.
		int y = latitude > 0.0f ? 1 : 0;
		int x = longitude > 0.0f ? 1 : 0;

		switch (type) {
		case DEGREE:
			packByte((byte) 0x01);
			break;
		case MILLI_SECOND:
			packByte((byte) 0x02);
			break;
		case MICRO_DEGREE:
			packByte((byte) 0x03);
			packByte((byte) ((x << 1) | y));
			// Coordinates are scaled by 1e7 and stored as magnitudes, with longitude written
			// before latitude; 180 degrees gives 1800000000, which still fits in an int.
			int lat = (int) Math.abs(Math.round(latitude * 1.0e7));
			int lon = (int) Math.abs(Math.round(longitude * 1.0e7));
			packInt(lon);
			packInt(lat);
			break;
		default:
			packByte((byte) 0x00);
			break;
		}
	}

	private void packState(int gpsState, int accState) {
		packByte((byte) ((gpsState << 1) | accState));
	}

	private void packByte(byte b) {
		data[pos++] = (byte) (b & 0xFF);
	}

	private void packShort(short s) {
		data[pos++] = (byte) (s & 0xFF);
		data[pos++] = (byte) ((s & 0xFF00) >> 8);
	}

	private void packInt(int a) {
		data[pos++] = (byte) (a & 0xFF);
		data[pos++] = (byte) ((a & 0xFF00) >> 8);
		data[pos++] = (byte) ((a & 0xFF0000) >> 16);
		data[pos++] = (byte) ((a & 0xFF000000) >> 24);
	}

	private void packBcdNum(char c1, char c2) {
		int tmp = ((int) c2 == 0 ? 0x0a : (((int) c2 - (int) '0') & 0x0f))
				| (((int) c1 == 0 ? 0x0a : (((int) c1 - (int) '0') & 0x0f)) << 4);
		data[pos++] = (byte) (tmp & 0xff);
	}

	private void packDeviceNumber(String telno) {
		// Eight bytes hold up to 16 characters, first character in the high nibble, and characters
		// past 16 are dropped. A position past the end of the string packs as the filler 0xa, so
		// "12345" becomes 0x12 0x34 0x5A followed by five 0xAA bytes.
		for (int i = 0; i < 8; ++i) {
			char c1 = i * 2 < telno.length() ? telno.charAt(i * 2) : 0;
			char c2 = i * 2 + 1 < telno.length() ? telno.charAt(i * 2 + 1) : 0;
			packBcdNum(c1, c2);
		}
	}

}
