/*
 * An FTP session for FTPClient, FTPViewDataDAO and CustomTaskHelper: log in, change directory,
 * list it, fetch files as text or bytes (optionally into a local file, reporting progress to an
 * FtpObserver), store bytes and log out. The protocol work is done by Apache Commons Net; a
 * refused command becomes an FtpException carrying the server's reply.
 */
package com.tordanor.vrs.common.util.ftp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpBean {

	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

	private void check(boolean ok, String command) throws FtpException {
		if (!ok) {
			throw new FtpException(command + " failed: " + client.getReplyString());
		}
	}

	/** Connects to the host's FTP port and logs in; passive mode is used for transfers. */
	public void ftpConnect(String host, String user, String password) throws IOException, FtpException {
		client.connect(host);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			String reply = client.getReplyString();
			client.disconnect();
			throw new FtpException("Connection refused: " + reply);
		}
		if (!client.login(user, password)) {
			String reply = client.getReplyString();
			client.disconnect();
			throw new FtpException("Login failed: " + reply);
		}
		client.enterLocalPassiveMode();
	}

	/** Logs out and closes the connection. */
	public void close() throws IOException, FtpException {
		if (client.isConnected()) {
			try {
				client.logout();
			} finally {
				client.disconnect();
			}
		}
	}

	public void setDirectory(String directory) throws IOException, FtpException {
		check(client.changeWorkingDirectory(directory), "CWD " + directory);
	}

	/** The entries of the current directory. */
	public FtpListResult getDirectoryContent() throws IOException, FtpException {
		FTPFile[] files = client.listFiles();
		check(FTPReply.isPositiveCompletion(client.getReplyCode()), "LIST");
		return new FtpListResult(files);
	}

	/** A text file, its lines joined with the given separator. */
	public String getAsciiFile(String fileName, String separator) throws IOException, FtpException {
		check(client.setFileType(FTP.ASCII_FILE_TYPE), "TYPE A");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		check(client.retrieveFile(fileName, out), "RETR " + fileName);
		String[] lines = out.toString().split("\\r?\\n", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i == lines.length - 1 && lines[i].length() == 0) {
				break;
			}
			sb.append(lines[i]).append(separator);
		}
		return sb.toString();
	}

	public byte[] getBinaryFile(String fileName) throws IOException, FtpException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		retrieve(fileName, out, null);
		return out.toByteArray();
	}

	public void getBinaryFile(String fileName, String localFile) throws IOException, FtpException {
		getBinaryFile(fileName, localFile, null);
	}

	/** Fetches a file into a local file, telling the observer how many bytes each read brought. */
	public void getBinaryFile(String fileName, String localFile, FtpObserver observer) throws IOException, FtpException {
		OutputStream out = new FileOutputStream(localFile);
		try {
			retrieve(fileName, out, observer);
		} finally {
			out.close();
		}
	}

	private void retrieve(String fileName, OutputStream out, FtpObserver observer) throws IOException, FtpException {
		check(client.setFileType(FTP.BINARY_FILE_TYPE), "TYPE I");
		InputStream in = client.retrieveFileStream(fileName);
		check(in != null, "RETR " + fileName);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				if (observer != null) {
					observer.byteRead(read);
				}
			}
		} finally {
			in.close();
		}
		check(client.completePendingCommand(), "RETR " + fileName);
	}

	public void putBinaryFile(String fileName, byte[] content) throws IOException, FtpException {
		check(client.setFileType(FTP.BINARY_FILE_TYPE), "TYPE I");
		check(client.storeFile(fileName, new ByteArrayInputStream(content)), "STOR " + fileName);
	}
}
