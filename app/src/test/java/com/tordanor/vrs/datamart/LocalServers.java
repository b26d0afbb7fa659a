package com.tordanor.vrs.datamart;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.util.Collections;
import java.util.Timer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The outside servers the datamart tools talk to, started on this machine as their settings name
 * them: an FTP server (Apache MINA FtpServer) on localhost:2121 (on port 21 for the FTP connectors,
 * whose client takes no port) and an SMTP server (GreenMail) on localhost:25, the port the tools'
 * mail goes to.
 */
public final class LocalServers {

	private LocalServers() {
	}

	/** An FTP server on localhost:2121 with one account whose home is the given folder. */
	public static FtpServer startFtp(String user, String password, File home) throws Exception {
		return startFtp(2121, user, password, home);
	}

	/** An FTP server on localhost:port with one account whose home is the given folder. */
	public static FtpServer startFtp(int port, String user, String password, File home) throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("localhost");
		listenerFactory.setPort(port);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(home.getAbsolutePath());
		account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(account);
		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}

	/** An SMTP server on localhost:25. */
	public static GreenMail startSmtp() {
		GreenMail greenMail = new GreenMail(new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		return greenMail;
	}

	/** Stops the timer a tool keeps in the named private static field of its class. */
	public static void stopTimer(Class<?> tool, String field) throws Exception {
		java.lang.reflect.Field timerField = tool.getDeclaredField(field);
		timerField.setAccessible(true);
		Timer timer = (Timer) timerField.get(null);
		if (timer != null) {
			timer.cancel();
		}
	}

	/** Waits up to 30 s for the file to exist. */
	public static boolean waitFor(File file) throws InterruptedException {
		for (int i = 0; i < 300 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		return file.exists();
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
