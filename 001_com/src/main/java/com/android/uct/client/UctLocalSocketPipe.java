package com.android.uct.client;

import java.io.FileDescriptor;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.os.ParcelFileDescriptor;

/** A pipe that MediaRecorder writes into (its file descriptor) and a video task reads from. */
public class UctLocalSocketPipe {
	private final String name;
	private ParcelFileDescriptor[] pipe;
	private InputStream input;

	public UctLocalSocketPipe(String name) {
		this.name = name;
	}

	public boolean open() {
		try {
			pipe = ParcelFileDescriptor.createPipe();
			// a read with nothing waiting ends (-1) rather than blocking the task's thread
			input = new FilterInputStream(new ParcelFileDescriptor.AutoCloseInputStream(pipe[0])) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					return available() > 0 ? super.read(b, off, len) : -1;
				}
			};
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public FileDescriptor getOutputFileDescriptor() {
		return pipe[1].getFileDescriptor();
	}

	public InputStream getInputStream() {
		return input;
	}

	public void close() {
		try {
			if (input != null) {
				input.close();
			}
			if (pipe != null) {
				pipe[1].close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		pipe = null;
		input = null;
	}

	@Override
	public String toString() {
		return "UctLocalSocketPipe " + name;
	}
}
