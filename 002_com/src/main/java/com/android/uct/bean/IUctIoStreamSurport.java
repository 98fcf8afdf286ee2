/*
 * Messages that pack into or unpack from a UctNetIoStream, reporting success.
 */
package com.android.uct.bean;

public interface IUctIoStreamSurport {

	public boolean pack(UctNetIoStream pStream );
	public boolean unpack(UctNetIoStream pStream );
}
