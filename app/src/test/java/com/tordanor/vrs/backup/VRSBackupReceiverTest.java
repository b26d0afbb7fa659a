package com.tordanor.vrs.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.tordanor.vrs.datamart.LocalServers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


import javax.mail.Session;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * VRSBackupReceiver run from its main() with the shipped VRSBackupReceiver.properties: a complete
 * backup set on the FTP server is downloaded into its own folder, removed from the server, a
 * receipt is uploaded; the success mail goes to the SMTP server on localhost.
 */
public class VRSBackupReceiverTest {

	static FtpServer ftp;
	static GreenMail smtp;

	@Test
	public void completeBackupSetIsReceivedAndAcknowledged() throws Exception {
		File home = Files.createTempDirectory("ftp-backup").toFile();
		File remote = new File(home, "backup");
		assertTrue(remote.mkdirs());
		Files.write(new File(remote, "20261216_091500.bak").toPath(), "backup data".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(remote, "20261216_091500.end").toPath(), new byte[0]);
		ftp = LocalServers.startFtp("backup", "backup", home);
		smtp = LocalServers.startSmtp();

		// the receiver mails through the JVM's default mail session, made by its first call; in this
		// JVM GreenMail may have made it already for its own use, so it is dropped first (in its own
		// process, as the receiver runs, there is none)
		for (Field field : Session.class.getDeclaredFields()) {
			if (field.getType() == Session.class && Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
		VRSBackupReceiver.main(new String[0]);

		File received = new File("backup/received/20261216_091500/20261216_091500.bak");
		assertTrue("downloaded", LocalServers.waitFor(received));
		assertEquals("backup data", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
		assertTrue("receipt uploaded", LocalServers.waitFor(new File(remote, "20261216_0915001.stat")));
		assertFalse("removed from the FTP server", new File(remote, "20261216_091500.bak").exists());
		assertFalse(new File(remote, "20261216_091500.end").exists());
		assertTrue("success mail", smtp.waitForIncomingEmail(10000, 1));
		assertEquals("vrs-admin@localhost", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
	}

	@AfterClass
	public static void stop() throws Exception {
		LocalServers.stopTimer(VRSBackupReceiver.class, "_timer");
		if (ftp != null) {
			ftp.stop();
		}
		if (smtp != null) {
			smtp.stop();
		}
		LocalServers.delete(new File("backup"));
	}
}
