package com.android.uct.update;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class FtpUtils {
    public static class FtpUrlData {
        public String ip = "";
        public String path = "";
        public String user = "anonymous";
        public String pwd = "anonymous";
        public int port = 21;

        /**
         * Compares ip, port, pwd and user with null-aware equality and ignores path, so two URLs
         * for different files on the same server with the same login count as the same server; a
         * null argument gives false.
         */
        public boolean isSameServer(FtpUrlData cmp) {
            if (cmp == null) {
                return false;
            }
            // compare ip
            if (ip == null) {
                if (cmp.ip != null) {
                    return false;
                }
            } else {
                if (!ip.equals(cmp.ip)) {
                    return false;
                }
            }
            // compare port
            if (port != cmp.port) {
                return false;
            }
            // compare pwd
            if (pwd == null) {
                if (cmp.pwd != null) {
                    return false;
                }
            } else {
                if (!pwd.equals(cmp.pwd)) {
                    return false;
                }
            }
            // compare user
            if (user == null) {
                if (cmp.user != null) {
                    return false;
                }
            } else {
                if (!user.equals(cmp.user)) {
                    return false;
                }
            }
            return true;
        }
    }

    public static String toFtpPath(String ip, int port, String strUsername,
            String strPassword, String ftpPath, String targetFile) {
        StringBuffer buf = new StringBuffer();
        buf.append("ftp://");
        // Credentials are written only when both are non-empty; a user without a password produces
        // a URL that parseFtpUrl reads back with the anonymous defaults.
        if (!TextUtils.isEmpty(strUsername) && !TextUtils.isEmpty(strPassword)) {
            buf.append(strUsername);
            buf.append(":");
            buf.append(strPassword);
            buf.append("@");
        }
        buf.append(ip);
        // A port of zero or less is left out, so parseFtpUrl falls back to port 21.
        if (port > 0) {
            buf.append(":");
            buf.append(port);
        }
        if (!TextUtils.isEmpty(ftpPath)) {
            // Backslashes become '/' so a Windows-style directory turns into URL path segments.
            ftpPath = ftpPath.replace('\\', '/');

            // check if ftp path is absolute path
            if (ftpPath.charAt(0) != '/') {
                buf.append("/");
            }
            buf.append(ftpPath);
        }
        buf.append("/");
        buf.append(targetFile);
        return buf.toString();
    }

    public static String toFtpPath(int ip, int port, String strUsername,
            String strPassword, String ftpPath, String targetFile) {
        StringBuffer buf = new StringBuffer();
        buf.append("ftp://");
        if (!TextUtils.isEmpty(strUsername) && !TextUtils.isEmpty(strPassword)) {
            buf.append(strUsername);
            buf.append(":");
            buf.append(strPassword);
            buf.append("@");
        }
        // For addresses with a top byte of 128 or more the masked int is negative and >> keeps the
        // sign, for example 0xC0A80001 shifts to -64.
        int ipAddr = (ip & 0xFF000000) >> 24;
        // Masking with 0xFF removes those sign bits, turning -64 into 192, so the first octet
        // prints as "192".
        ipAddr = ipAddr & 0xFF;
        buf.append(ipAddr);
        buf.append(".");
        ipAddr = (ip & 0xFF0000) >> 16;
        ipAddr = ipAddr & 0xFF;
        buf.append(ipAddr);
        buf.append(".");
        ipAddr = (ip & 0xFF00) >> 8;
        ipAddr = ipAddr & 0xFF;
        buf.append(ipAddr);
        buf.append(".");
        ipAddr = ip & 0xFF;
        ipAddr = ipAddr & 0xFF;
        buf.append(ipAddr);
        if (port > 0) {
            buf.append(":");
            buf.append(port);
        }
        if (!TextUtils.isEmpty(ftpPath)) {
            ftpPath = ftpPath.replace('\\', '/');

            // check if ftp path is absolute path
            if (ftpPath.charAt(0) != '/') {
                buf.append("/");
            }
            buf.append(ftpPath);
        }
        buf.append("/");
        buf.append(targetFile);
        return buf.toString();
    }

    public static FtpUrlData parseFtpUrl(String ftpPath) {
        FtpUrlData url = new FtpUrlData();
        int pStart = 0;
        if (ftpPath.indexOf("ftp://") != 0) {
            return null;
        }
        pStart += "ftp://".length();
        String userPath = null;
        String port = null;

        // The first '/' after the scheme ends the authority, and everything from that slash on,
        // the slash included, becomes path; without it, path stays "".
        int pTemp = ftpPath.indexOf('/', pStart);
        if (pTemp > 0) {
            url.path = ftpPath.substring(pTemp, ftpPath.length());
            ftpPath = ftpPath.substring(pStart, pTemp);
        } else {
            ftpPath = ftpPath.substring(pStart);
        }
        // Splitting at the last '@' keeps any earlier '@' inside the user-info part.
        pTemp = ftpPath.lastIndexOf('@');
        if (pTemp >= 0) {
            userPath = ftpPath.substring(0, pTemp);
            ftpPath = ftpPath.substring(pTemp + 1);

            // The user info is split at its last ':', so an earlier ':' stays in the user name;
            // user info without any ':' leaves both user and pwd at "anonymous".
            pTemp = userPath.lastIndexOf(':');
            if (pTemp >= 0) {
                url.pwd = userPath.substring(pTemp + 1);
                url.user = userPath.substring(0, pTemp);
            }
        }
        // The host is split at its first ':'; the text after it must be a decimal port.
        pTemp = ftpPath.indexOf(':', 0);
        if (pTemp >= 0) {
            port = ftpPath.substring(pTemp + 1);
            url.ip = ftpPath.substring(0, pTemp);
            url.port = Integer.parseInt(port);
        } else {
            url.ip = ftpPath;
        }
        return url;
    }
    
    // query the size of a file on the ftp server, falling back to a directory listing
    // return type : long type, return the filesize always > 0 means we got it, return = 0 means we get nothing. 
    // ftppath : the remote file path,
    // fileName: the file which you want to query
    public static long newQueryFileSize(String ftpPath, String fileName) {
        // The size is found in two ways: first an MLST query for the last element of the URL path,
        // then a LIST of that name, searched for an entry exactly named fileName. Only the LIST
        // step uses fileName. A result of 0 covers failed parsing, login, directory change, an
        // unmatched name and a zero-byte file alike.
        FTPClient ftpClient = new FTPClient();
        FtpUrlData urlData = parseFtpUrl(ftpPath);
        if (urlData == null) {
            return 0;
        }
        try {
            ftpClient.connect(urlData.ip, urlData.port);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(urlData.user, urlData.pwd)) {
                return 0;
            }
            // java.io.File is used only to split the remote path; "/up/a.apk" gives parent "/up"
            // and name "a.apk".
            File remoteFile = new File(urlData.path);
            if (!ftpClient.changeWorkingDirectory(remoteFile.getParent())) {
                return 0;
            }
            FTPFile remotefile = ftpClient.mlistFile(remoteFile.getName());
            // mlistFile gives null when the MLST query fails, and getSize() is -1 when the reply
            // carried no size fact; either case switches to the LIST fallback.
            if (remotefile == null || remotefile.getSize() == -1) {
                FTPFile[] files = ftpClient.listFiles(remoteFile.getName());
                if (files == null || files.length < 1) {
                    return 0;
                }
                long listSize = 0L;
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().equals(fileName)) {
                        listSize = files[i].getSize();
                        break;
                    }
                }
                // Stays 0 when no listed entry has exactly the name fileName.
                return listSize;
            } else {
                return remotefile.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same MLST-then-LIST lookup as newQueryFileSize, but the name looked up is the last element
     * of the URL path and no separate file name is matched.
     */
    public static long queryFileSize(String ftpPath) {
        FTPClient ftpClient = new FTPClient();
        FtpUrlData urlData = parseFtpUrl(ftpPath);
        if (urlData == null) {
            return 0L;
        }
        try {
            ftpClient.connect(urlData.ip, urlData.port);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(urlData.user, urlData.pwd)) {
                return 0L;
            }
            File remoteFile = new File(urlData.path);
            if (!ftpClient.changeWorkingDirectory(remoteFile.getParent())) {
                return 0L;
            }
            FTPFile remotefile = ftpClient.mlistFile(remoteFile.getName());
            if (remotefile == null || remotefile.getSize() == -1) {
                FTPFile[] files = ftpClient.listFiles(remoteFile.getName());
                if (files == null || files.length < 1) {
                    return 0L;
                }
                // Only the first LIST entry is used, and it must be a regular file; a directory or
                // link gives 0 instead of its listed size.
                if (files[0].getType() != FTPFile.FILE_TYPE) {
                    return 0L;
                }
                return files[0].getSize();
            } else {
                return remotefile.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0L;
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes every regular file directly inside dir into zipFile; subdirectories are skipped and
     * not descended into. A missing or empty dir gives false before zipFile is touched.
     */
    public static boolean zipLog(File dir, File zipFile) {
        if (!dir.exists()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length < 1) {
            return false;
        }
        FileInputStream fileIn = null;
        OutputStream outputStream = null;
        BufferedOutputStream bops = null;
        ZipOutputStream zipOut = null;

        try {
            // FileOutputStream creates zipFile or truncates an existing one.
            outputStream = new FileOutputStream(zipFile);
            bops = new BufferedOutputStream(outputStream);
            zipOut = new ZipOutputStream(bops);

            for (File file : files) {
                if (file.isFile()) {
                    try {
                        fileIn = new FileInputStream(file);
                        // The entry name is the full path string of the file, dir prefix included,
                        // so unzipping recreates that directory path.
                        zipOut.putNextEntry(new ZipEntry(file.toString()));

                        int readedBytes = 0;
                        byte[] buf = new byte[1024];
                        // Copies the file in 1 KB chunks until read reports end of file.
                        while ((readedBytes = fileIn.read(buf)) > 0) {
                            zipOut.write(buf, 0, readedBytes);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fileIn != null) {
                                fileIn.close();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // closeEntry sits outside the per-file try, so an IOException here reaches the
                    // outer catch and the method returns false.
                    zipOut.closeEntry();
                }
            }
            // true is returned once the loop finishes, even if some files were skipped by the
            // per-file catch.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Closing zipOut writes the zip central directory and closes the wrapped streams;
                // the later checks cover the case where a constructor above failed before zipOut
                // existed.
                if (zipOut != null) {
                    zipOut.close();
                }
                if (bops != null) {
                    bops.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zips the regular files of dir on the fly into the FTP data connection, storing the archive
     * under the last element of the URL path in its parent directory, so no local zip file is
     * written. The result is the server's final reply for the upload, not only that the bytes were
     * sent.
     */
    public static boolean uploadLog(String dir, String ftpPath) {
        FtpUrlData urlData = parseFtpUrl(ftpPath);
        // urlData is tested before dir, and a null dir returns false before File is built from it.
        if (urlData == null || dir == null) {
            return false;
        }
        File localDir = new File(dir);
        if (!localDir.exists()) {
            return false;
        }
        File[] files = localDir.listFiles();
        if (files == null || files.length < 1) {
            return false;
        }
        FTPClient ftpClient = new FTPClient();

        FileInputStream fileIn = null;
        OutputStream outputStream = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zipOut = null;

        try {
            ftpClient.connect(urlData.ip, urlData.port);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(urlData.user, urlData.pwd)) {
                return false;
            }
            File remoteFile = new File(urlData.path);
            if (!ftpClient.changeWorkingDirectory(remoteFile.getParent())) {
                return false;
            }
            ftpClient.setBufferSize(1024);
            // Binary mode keeps ASCII line-ending conversion from altering the zip bytes.
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // storeFileStream sends STOR and returns null when the server refuses it, for example
            // because the directory is not writable.
            outputStream = ftpClient.storeFileStream(remoteFile.getName());
            if (outputStream == null) {
                return false;
            }
            bos = new BufferedOutputStream(outputStream);
            zipOut = new ZipOutputStream(bos);
            for (File file : files) {
                if (file.isFile()) {
                	// Resetting fileIn stops the finally below from closing the previous file's
                	// stream again when opening this file fails.
                	fileIn = null;
                    try {
                        fileIn = new FileInputStream(file);
                        // Entry names are the local full paths, as in zipLog.
                        zipOut.putNextEntry(new ZipEntry(file.toString()));

                        int readedBytes = 0;
                        byte[] buf = new byte[1024];
                        while ((readedBytes = fileIn.read(buf)) > 0) {
                            zipOut.write(buf, 0, readedBytes);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fileIn != null) {
                                fileIn.close();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // As in zipLog, a failure in closeEntry ends the upload with false through the
                    // outer catch.
                    zipOut.closeEntry();
                }
            }

            // the data stream must be closed before the server confirms the transfer
            zipOut.close();
            // Clearing the references keeps the finally from closing the already closed stream
            // chain a second time.
            zipOut = null;
            bos = null;
            outputStream = null;
            // completePendingCommand reads the server's closing reply for the STOR; it must follow
            // closing the data stream, otherwise the server is still waiting for data.
            return ftpClient.completePendingCommand();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (zipOut != null) {
                    zipOut.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LIST-only size lookup: lists the last element of the URL path inside its parent directory
     * and returns the size of the entry named exactly fileName, or 0 when there is none. The
     * passed client is connected here and disconnected before returning.
     */
    public static long getFtpFileSize(FTPClient ftpClient, String ftpPath,
            String fileName) {
        long size = 0L;
        FtpUrlData urlData = parseFtpUrl(ftpPath);
        if (urlData == null) {
            return 0L;
        }
        try {
            ftpClient.connect(urlData.ip, urlData.port);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(urlData.user, urlData.pwd)) {
                return 0L;
            }
            File remoteFile = new File(urlData.path);
            if (!ftpClient.changeWorkingDirectory(remoteFile.getParent())) {
                return 0L;
            }

            FTPFile[] files = ftpClient.listFiles(remoteFile.getName());
            if (files == null || files.length < 1) {
                return 0L;
            }
            long filesize = 0L;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(fileName)) {
                    filesize = files[i].getSize();
                    break;
                }
            }
            return filesize;
        } catch (IOException e) {
            e.printStackTrace();
            // size is still 0 here, so an IOException gives the same result as a missing file.
            return size;
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the file at the URL path into localFos. A LIST of it first checks that it exists
     * and is a regular file, and its listed size becomes the progress total when the library
     * reports no stream size. localFos is written but not closed here.
     */
    public static boolean downFile(FTPClient ftpClient, String ftpPath,
            final OutputStream localFos, final IFtpTaskMintor copyStream) {
        FtpUrlData urlData = parseFtpUrl(ftpPath);
        if (urlData == null) {
            return false;
        }
        if (localFos == null) {
            return false;
        }
        try {
            ftpClient.connect(urlData.ip, urlData.port);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(urlData.user, urlData.pwd)) {
                return false;
            }
            File remoteFile = new File(urlData.path);
            String parentPath = remoteFile.getParent();
            // When the parent path as given is rejected, one retry drops its leading separator, so
            // "/pub" is tried again as "pub" relative to the login directory; a parent not
            // starting with a separator fails at once.
            if (!ftpClient.changeWorkingDirectory(parentPath)) {
                if (!parentPath.startsWith("/") && !parentPath.startsWith("\\")) {
                    return false;
                }
                parentPath = parentPath.substring(1);
                if (!ftpClient.changeWorkingDirectory(parentPath)) {
                    return false;
                }
            }

            FTPFile[] files = ftpClient.listFiles(remoteFile.getName());
            if (files == null || files.length < 1) {
                return false;
            }
            long filesize = 0;
            // Only the first listed entry is examined; a directory there ends the download with
            // false.
            if (files[0].getType() != FTPFile.FILE_TYPE) {
                return false;
            }
            filesize = files[0].getSize();
            final long size = filesize;
            if (copyStream != null) {
                // Only the per-chunk overload forwards progress; the CopyStreamEvent overload is
                // left empty.
                ftpClient.setCopyStreamListener(new CopyStreamListener() {
                    public void bytesTransferred(CopyStreamEvent event) {
                    }

                    @Override
                    public void bytesTransferred(long totalBytesTransferred,
                            int bytesTransferred, long streamSize) {
                        // streamSize is not positive when the library does not know the length, so
                        // the listed size is used, for example taskStatus(5000000, bytesSoFar) for
                        // a 5,000,000-byte listing.
                        copyStream.taskStatus(streamSize > 0 ? streamSize
                                : size, totalBytesTransferred);
                    }
                });
            }
            ftpClient.setBufferSize(1024);
            // Binary type makes the server send the bytes unchanged; setBufferSize sets the 1 KB
            // copy buffer the progress callbacks follow.
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // retrieveFile returns true only when the server's completion reply after RETR reports
            // success.
            return ftpClient.retrieveFile(remoteFile.getName(), localFos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Treats the URL path as a directory prefix and downloads urlData.path + fileName, so "/sys/"
     * with "update.zip" fetches "/sys/update.zip". For sizing, File turns "/sys/" into parent "/"
     * and name "sys", so the client changes to "/" and lists "sys" to find the fileName entry.
     */
    public static boolean downSystemUpdateFile(FTPClient ftpClient, String ftpPath,
            final OutputStream localFos, final String fileName, final IFtpTaskMintor copyStream) {
        FtpUrlData urlData = parseFtpUrl(ftpPath);
        if (urlData == null) {
            return false;
        }
        if (localFos == null) {
            return false;
        }
        try {
            ftpClient.connect(urlData.ip, urlData.port);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(urlData.user, urlData.pwd)) {
                return false;
            }
            File remoteFile = new File(urlData.path);
            String parentPath = remoteFile.getParent();
            if (!ftpClient.changeWorkingDirectory(parentPath)) {
                if (!parentPath.startsWith("/") && !parentPath.startsWith("\\")) {
                    return false;
                }
                parentPath = parentPath.substring(1);
                if (!ftpClient.changeWorkingDirectory(parentPath)) {
                    return false;
                }
            }

            FTPFile[] files = ftpClient.listFiles(remoteFile.getName());
            if (files == null || files.length < 1) {
                return false;
            }
            // Stays 0 when no entry matches fileName; the download still runs, and progress then
            // relies on the library's streamSize alone.
            long filesize = 0;
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().equals(fileName)) {
					filesize = files[i].getSize();
					break;
				}
			}
            final long size = filesize;
            if (copyStream != null) {
                ftpClient.setCopyStreamListener(new CopyStreamListener() {
                    public void bytesTransferred(CopyStreamEvent event) {
                    }

                    @Override
                    public void bytesTransferred(long totalBytesTransferred,
                            int bytesTransferred, long streamSize) {
                        copyStream.taskStatus(streamSize > 0 ? streamSize
                                : size, totalBytesTransferred);
                    }
                });
            }
            ftpClient.setBufferSize(1024);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // Plain concatenation: the URL path must end with '/' for the result to be a path
            // inside that directory.
            return ftpClient.retrieveFile(urlData.path+fileName, localFos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Skips the directory change and listing and retrieves urlData.path directly, so nothing is
     * checked before RETR.
     */
    public static boolean downFileSimple(FTPClient ftpClient, String ftpPath,
            final OutputStream localFos, final IFtpTaskMintor copyStream) {
        FtpUrlData urlData = parseFtpUrl(ftpPath);
        if (urlData == null) {
            return false;
        }
        if (localFos == null) {
            return false;
        }
        try {
            ftpClient.connect(urlData.ip, urlData.port);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(urlData.user, urlData.pwd)) {
                return false;
            }
            if (copyStream != null) {
                ftpClient.setCopyStreamListener(new CopyStreamListener() {
                    public void bytesTransferred(CopyStreamEvent event) {
                    }

                    @Override
                    public void bytesTransferred(long totalBytesTransferred,
                            int bytesTransferred, long streamSize) {
                        // With no listed size, an unknown stream length falls back to a fixed
                        // total of 1024 * 1024 bytes, so progress is measured against 1 MiB, not
                        // the real file size.
                        copyStream.taskStatus(streamSize > 0 ? streamSize
                                : 1024 * 1024, totalBytesTransferred);
                    }
                });
            }
            ftpClient.setBufferSize(1024);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            return ftpClient.retrieveFile(urlData.path, localFos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Resumes a download from offset localSize. With bApk the first listed entry whose name ends
     * in ".apk" supplies the remote size; otherwise the entry named exactly fileName does.
     * localFos receives only the bytes from localSize on, so it should already hold the first
     * localSize bytes.
     */
    public static boolean downFileResume(FTPClient ftpClient, String ftpPath, String fileName,boolean bApk,
            final OutputStream localFos, long localSize,
            final IFtpTaskMintor copyStream) {
        FtpUrlData urlData = parseFtpUrl(ftpPath);
        if (urlData == null) {
            return false;
        }
        if (localFos == null) {
            return false;
        }
        try {
            ftpClient.connect(urlData.ip, urlData.port);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(urlData.user, urlData.pwd)) {
                return false;
            }
            File remoteFile = new File(urlData.path);
            String parentPath = remoteFile.getParent();
            if (!ftpClient.changeWorkingDirectory(parentPath)) {
                if (!parentPath.startsWith("/")
                        && !parentPath.startsWith("\\")) {
                    return false;
                }
                parentPath = parentPath.substring(1);
                if (!ftpClient.changeWorkingDirectory(parentPath)) {
                    return false;
                }
            }

            // Lists the parent directory itself, using whichever form of parentPath the directory
            // change above accepted.
            FTPFile[] files = ftpClient.listFiles(parentPath);
            if (files == null || files.length < 1) {
                return false;
            }
            // -1: the file is not in the listing
            long filesize = -1;
            for (int i = 0; i < files.length; i++) {
            	if(bApk){
            		if(files[i].getName().endsWith(".apk")){
                        filesize = files[i].getSize();
                        break;
            		}
            	}else{
	                if (files[i].getName().equals(fileName)) {
	                    filesize = files[i].getSize();
	                    break;
	                }
            	}
            }
            final long size = filesize;
            // An unlisted file (-1) or a local copy larger than the remote one gives false; equal
            // sizes give true without any transfer.
            if (size < 0 || localSize > size) {
                return false;
            } else if (localSize == size) {
                return true;
            }
            if (copyStream != null) {
                ftpClient.setCopyStreamListener(new CopyStreamListener() {
                    public void bytesTransferred(CopyStreamEvent event) {
                    }

                    @Override
                    public void bytesTransferred(long totalBytesTransferred,
                            int bytesTransferred, long streamSize) {
                        copyStream.taskStatus(streamSize > 0 ? streamSize
                                : size, totalBytesTransferred);
                    }
                });
            }
            ftpClient.setBufferSize(1024);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // The restart offset is sent as REST with the next transfer, so it must be set before
            // retrieveFile; with localSize 4,000 the server starts at byte 4,000.
            ftpClient.setRestartOffset(localSize);
            InputStream input = null;
            boolean b = false;
            // The .apk case retrieves the last element of the URL path in the current directory,
            // not the listed .apk name; otherwise it fetches parent + "/" + fileName, for example
            // "/up/b.bin".
            if(bApk){
                b = ftpClient.retrieveFile(remoteFile.getName(), localFos);
            }else{
            	b = ftpClient.retrieveFile(remoteFile.getParent()+"/"+fileName, localFos);
            }
            return b;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Resume counterpart of downSystemUpdateFile: the size comes from the fileName entry,
     * urlData.path + fileName is fetched from offset localSize, and missing, larger or equal local
     * sizes end it before any transfer, as in downFileResume.
     */
    public static boolean downSystemUpdateFileResume(FTPClient ftpClient, String ftpPath,
            final OutputStream localFos, long localSize, String fileName,
            final IFtpTaskMintor copyStream) {
        FtpUrlData urlData = parseFtpUrl(ftpPath);
        if (urlData == null) {
            return false;
        }
        if (localFos == null) {
            return false;
        }
        try {
            ftpClient.connect(urlData.ip, urlData.port);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(urlData.user, urlData.pwd)) {
                return false;
            }
            File remoteFile = new File(urlData.path);
            String parentPath = remoteFile.getParent();
            if (!ftpClient.changeWorkingDirectory(parentPath)) {
                if (!parentPath.startsWith("/")
                        && !parentPath.startsWith("\\")) {
                    return false;
                }
                parentPath = parentPath.substring(1);
                if (!ftpClient.changeWorkingDirectory(parentPath)) {
                    return false;
                }
            }

            FTPFile[] files = ftpClient.listFiles(remoteFile.getName());
            if (files == null || files.length < 1) {
                return false;
            }
            long filesize = -1;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(fileName)) {
                    filesize = files[i].getSize();
                    break;
                }
            }
            final long size = filesize;
            if (size < 0 || localSize > size) {
                return false;
            } else if (localSize == size) {
                return true;
            }
            if (copyStream != null) {
                ftpClient.setCopyStreamListener(new CopyStreamListener() {
                    public void bytesTransferred(CopyStreamEvent event) {
                    }

                    @Override
                    public void bytesTransferred(long totalBytesTransferred,
                            int bytesTransferred, long streamSize) {
                        copyStream.taskStatus(streamSize > 0 ? streamSize
                                : size, totalBytesTransferred);
                    }
                });
            }
            ftpClient.setBufferSize(1024);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftpClient.setRestartOffset(localSize);
            // Allows 1800 * 1000 ms, 30 minutes, without data on the transfer connection before a
            // read times out.
            ftpClient.setDataTimeout(1800*1000);
            // As in downSystemUpdateFile, the URL path is used as a prefix and must end with '/'.
            return ftpClient.retrieveFile(urlData.path+fileName, localFos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Resumes urlData.path from offset localSize without a directory change or listing and copies
     * the data stream itself. The result is true when at least one byte arrived, so a file already
     * fully present locally returns false because the server sends nothing.
     */
    public static boolean downFileSimpleResume(FTPClient ftpClient, String ftpPath,
            final OutputStream localFos, long localSize,
            final IFtpTaskMintor copyStream) {
        FtpUrlData urlData = parseFtpUrl(ftpPath);
        if (urlData == null) {
            return false;
        }
        if (localFos == null) {
            return false;
        }
        try {
            ftpClient.connect(urlData.ip, urlData.port);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(urlData.user, urlData.pwd)) {
                return false;
            }
            if (copyStream != null) {
                ftpClient.setCopyStreamListener(new CopyStreamListener() {
                    public void bytesTransferred(CopyStreamEvent event) {
                    }

                    @Override
                    public void bytesTransferred(long totalBytesTransferred,
                            int bytesTransferred, long streamSize) {
                        copyStream.taskStatus(streamSize > 0 ? streamSize
                                : 1024 * 1024, totalBytesTransferred);
                    }
                });
            }
            ftpClient.setBufferSize(1024);
            // The restart offset applies to the next transfer command, so it has to be set before
            // retrieveFileStream opens the stream.
            ftpClient.setRestartOffset(localSize);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // retrieveFileStream returns null when the server refuses RETR, for example for a
            // missing file.
            InputStream input = ftpClient.retrieveFileStream(urlData.path);
            if (input == null) {
                return false;
            }
            byte[] bb = new byte[1024];
            int length = 0;
            boolean b = false;
            long lSize = localSize;
            try {
                while ((length = input.read(bb)) != -1) {
                    localFos.write(bb, 0, length);
                    b = true;
                    // lSize starts at localSize, so the count includes bytes already on disk: with
                    // localSize 4,096, the first 1,024-byte chunk reports 5,120.
                    lSize += length;
                    if (copyStream != null) {
                        // The total is fixed at 1 MiB here, so progress past that value is
                        // possible for larger files.
                        copyStream.taskStatus(1024 * 1024, lSize);
                    }
                }
            } finally {
                // The data stream is closed even when writing to localFos fails, before the outer
                // catch and disconnect run.
                input.close();
            }
            return b;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Feeds every byte of the file through a DigestInputStream and returns the MD5 as lowercase
     * hex, 32 characters for the 16-byte digest. A missing file or any exception gives null.
     */
    public static String md5(File f) {
        String md5code = null;
        try {
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                byte[] buffer = new byte[8192];
                DigestInputStream digestInputStream = new DigestInputStream(
                        fis, MessageDigest.getInstance("md5"));
                MessageDigest messageDigest = digestInputStream
                        .getMessageDigest();
                // Starting at -2 makes the loop read at least once and stop at end of file (-1); a
                // 20,000-byte file is read as 8,192, 8,192 and 3,616 bytes, and the buffer
                // contents are discarded because the digest sees each byte as it is read.
                for (int i = -2; i != -1;) {
                    i = digestInputStream.read(buffer);
                }
                byte[] aftercode = messageDigest.digest();
                // encodeHex gives two lowercase hex digits per byte, in the digest's byte order.
                md5code = new String(Hex.encodeHex(aftercode));
                digestInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5code;
    }
}
