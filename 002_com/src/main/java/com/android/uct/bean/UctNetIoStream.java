/*
 * Cursor-based big-endian buffer for building and parsing network messages. pos is a single cursor
 * shared by reads and writes, while size counts the bytes written or, for a wrapped array, the
 * bytes available to read. Writes refuse to go past 1024 bytes and return false; reads refuse to
 * go past size and throw UctIoStreanOpException. To read back what was just packed, call reset
 * first, since it rewinds pos but keeps size.
 */
package com.android.uct.bean;

import com.android.uct.exception.UctIoStreanOpException;

import java.io.ByteArrayOutputStream;

public class UctNetIoStream {

	public static final int NET_IO_STREM_BUF_LEN = 1024;
	public byte[] buf = new byte[NET_IO_STREM_BUF_LEN];
	int pos = 0;
	public int size = 0;
	

	
	public UctNetIoStream( ) {
		
	}
	
	/**
	 * Wraps the caller's array without copying, with len bytes readable from position 0.
	 */
	public UctNetIoStream(byte[] data, int len) {
		this.buf = data;
		this.size = len;
	}
	
	void reset() {
		pos = 0;
	}
	
	void skip(int len) {
		// Has no bounds check; the next read or write does the checking.
		pos += len;
	}
	
	boolean pack(int value) {		
		if (pos + 4 > NET_IO_STREM_BUF_LEN) {
			return false;
		}

		buf[pos] = (byte) ((value & 0xFF000000) >> 24);
		pos++;
		buf[pos] = (byte) ((value & 0x00FF0000) >> 16);
		pos++;
		buf[pos] = (byte) ((value & 0x0000FF00) >> 8);
		pos++;
		buf[pos] = (byte) (value & 0x000000FF);
		pos++;

		size += 4;

		return true;
	}

	/**
	 * The argument is ignored and only picks the overload, as in the other unpack methods. Like
	 * the other fixed-size reads, it checks the length first, so a failure leaves pos unchanged.
	 */
	int unpack(int s) throws UctIoStreanOpException{
		if (pos + 4 > size) {
			throw new UctIoStreanOpException("not enough length");
		}


		int value = 0;
		
		value = (buf[pos] & 0x000000FF) << 24;    //byte是8位的
		pos++;
		value |= (buf[pos] & 0x000000FF) << 16;
		pos++;
		value |= (buf[pos] & 0x000000FF) << 8;
		pos++;
		value |= (buf[pos] & 0x000000FF);
		pos++;

		return value;

	}

	

	boolean pack(short value) {
		if (pos + 2 > NET_IO_STREM_BUF_LEN) {
			return false;
		}

		buf[pos] = (byte) ((value & 0xFF00) >> 8);
		pos++;
		buf[pos] = (byte) (value & 0x00FF);
		pos++;

		size += 2;

		return true;
	}

	
	short unpack(short s) throws UctIoStreanOpException{
		if (pos + 2 > size) {
			throw new UctIoStreanOpException("not enough length");
		}

		short value = 0;
		
		value = (short)((buf[pos] & 0x00FF) << 8);
		pos++;
		
		value |= (short)(buf[pos] & 0x00FF);
		pos++;

		return value;
	}
	


	boolean pack(byte value) {
		if (pos + 1 > NET_IO_STREM_BUF_LEN) {
			return false;
		}

		buf[pos] = value;
		pos++;

		size++;

		return true;
	}

	byte unpack(byte s) throws UctIoStreanOpException {
		if (pos + 1 > size) {
			throw new UctIoStreanOpException("not enough length");
		}

		byte value = buf[pos];
		pos++;

		return value;
	}

	

	boolean pack(String value) {
		
		// Writes the default-charset bytes of value followed by a 0 terminator; a null value
		// throws NullPointerException.
		byte[] data = value.getBytes(); 
		int len = data.length;
		if (pos + len + 1 > NET_IO_STREM_BUF_LEN) {
			return false;
		}

		System.arraycopy(data, 0, buf, pos, len);
		buf[pos + len] = 0;
		pos += len + 1;
		size += len + 1;

		return true;
	}

	
	/**
	 * Reads up to the next 0 byte, consumes the terminator and returns the text before it. If no 0
	 * appears before size, it throws, with pos already moved past the bytes it scanned.
	 */
	String unpack(String s) throws UctIoStreanOpException {
		ByteArrayOutputStream ops = new ByteArrayOutputStream();
		int i = pos;
		for (; i < size; i++) {
			byte tmp = buf[pos];
			if (tmp == 0) {
				pos++;
				return new String(ops.toByteArray());
			}
			ops.write(tmp);
			pos++;
		}

		throw new UctIoStreanOpException("not enough length");
	}

	
	boolean pack(byte[] data) {
		
		if (pos + data.length > NET_IO_STREM_BUF_LEN) {
			return false;
		}

		System.arraycopy(data, 0, buf, pos, data.length);
		pos += data.length;
		size += data.length;

		return true;
	}

	void unpack(byte[] data) throws UctIoStreanOpException {
		if (pos + data.length > size) {
			throw new UctIoStreanOpException("not enough length");
		}

		System.arraycopy(buf, pos, data, 0, data.length);

		pos += data.length;

		return ;
	}
}
