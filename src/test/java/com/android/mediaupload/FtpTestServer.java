package com.android.mediaupload;

import java.io.File;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** An FTP server (Apache FtpServer) on 127.0.0.1 with one user whose home is a folder. */
public class FtpTestServer {
	public static final String USER = "uct";
	public static final String PASSWORD = "uct-pass";

	private final FtpServer server;
	private final FtpServerFactory factory = new FtpServerFactory();
	private final BaseUser user = new BaseUser();
	private final int port;
	public final File home;

	public FtpTestServer(File home) throws FtpException {
		this.home = home;
		home.mkdirs();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	/** @return ftp://user:password@127.0.0.1:port/path */
	public String url(String path) {
		return "ftp://" + USER + ":" + PASSWORD + "@127.0.0.1:" + port + "/" + path;
	}

	/** Uploads of the next logins go at most this fast. */
	public void limitUploads(int bytesPerSecond) throws FtpException {
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new TransferRatePermission(0, bytesPerSecond)));
		factory.getUserManager().save(user);
	}

	public int port() {
		return port;
	}

	/** @return the bytes the server has sent, over all downloads */
	public long downloadedBytes() {
		return ((org.apache.ftpserver.impl.DefaultFtpServer) server).getServerContext().getFtpStatistics()
				.getTotalDownloadSize();
	}

	public void stop() {
		server.stop();
	}
}
