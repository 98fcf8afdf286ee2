package uct.stub;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import com.android.uct.bean.UctNetIoStream;
import com.android.uct.bean.UpdateMsgHead;
import com.android.uct.bean.VersionNotify;
import com.android.uct.bean.VersionReport;
import com.android.uct.service.AppUpgrade;
import com.android.uct.utils.UctLibUtils;

/**
 * Stand-in for the maker's version server that AppUpgrade asks (UDP, port 8196): not the real
 * server. It answers a VersionReport with a VersionNotify naming the newest release present under
 * <file root>/upgrade/<versionID>/ (uctcfg.xml and <versionID>.apk, fetched through the file
 * server), or an empty versionID when the reporter has it already.
 */
public class UpgradeServer implements AutoCloseable {

	/** the folder of the file root that holds the releases */
	public static final String RELEASES = "upgrade";

	private final DatagramSocket socket;
	private final File releases;
	private final String host;
	private final int filePort;

	/** Serves on host:8196 from a thread of its own; host and filePort name the file server too. */
	public UpgradeServer(String host, File fileRoot, int filePort) throws SocketException {
		this.socket = new DatagramSocket(new InetSocketAddress(host, AppUpgrade.VERSION_SERVICE_PORT));
		this.releases = new File(fileRoot, RELEASES);
		this.host = host;
		this.filePort = filePort;
		Thread thread = new Thread(this::serve, "UpgradeServer");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		byte[] buf = new byte[2000];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				socket.receive(request);
				UctNetIoStream in = new UctNetIoStream(request.getData(), request.getLength());
				UpdateMsgHead head = new UpdateMsgHead();
				VersionReport report = new VersionReport();
				if (!head.unpack(in) || head.msgId != UpdateMsgHead.CMD_UPDATE_REQ || !report.unpack(in)) {
					continue;
				}
				VersionNotify notify = new VersionNotify();
				String newest = newestRelease();
				notify.versionID = newest != null && compare(newest, report.versionID) > 0 ? newest : "";
				notify.updateType = 1;
				notify.serverIP = UctLibUtils.stringToInt(host);
				notify.serverPort = (short) filePort;
				notify.path = RELEASES;
				byte[] reply = AppUpgrade.packStruct(UpdateMsgHead.CMD_UPDATE_RSP, notify);
				socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private String newestRelease() {
		String newest = null;
		File[] folders = releases.listFiles(File::isDirectory);
		for (File folder : folders == null ? new File[0] : folders) {
			if (new File(folder, "uctcfg.xml").isFile() && (newest == null || compare(folder.getName(), newest) > 0)) {
				newest = folder.getName();
			}
		}
		return newest;
	}

	/** compares version ids part by part, numbers as numbers: 2.10 is newer than 2.9 */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = UctLibUtils.isMatchs(p) && UctLibUtils.isMatchs(q) ? Long.compare(Long.parseLong(p), Long.parseLong(q))
					: p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public void close() {
		socket.close();
	}
}
