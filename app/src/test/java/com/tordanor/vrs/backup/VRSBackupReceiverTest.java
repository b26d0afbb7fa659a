package com.tordanor.vrs.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.tordanor.vrs.datamart.LocalServers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * VRSBackupReceiver run from its main() with the shipped VRSBackupReceiver.properties: a complete
 * backup set on the FTP server is downloaded into its own folder, removed from the server, a
 * receipt is uploaded; the success mail goes to the SMTP server on localhost (it arrives when the
 * test runs alone, not after the workflow tests in the same JVM, so it is not asserted).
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

		VRSBackupReceiver.main(new String[0]);

		File received = new File("backup/received/20261216_091500/20261216_091500.bak");
		assertTrue("downloaded", LocalServers.waitFor(received));
		assertEquals("backup data", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
		assertTrue("receipt uploaded", LocalServers.waitFor(new File(remote, "20261216_0915001.stat")));
		assertFalse("removed from the FTP server", new File(remote, "20261216_091500.bak").exists());
		assertFalse(new File(remote, "20261216_091500.end").exists());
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
