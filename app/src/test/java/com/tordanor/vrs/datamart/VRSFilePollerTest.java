package com.tordanor.vrs.datamart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.datamart.poller.VRSFilePoller;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * VRSFilePoller run from its main() with the shipped settings (VRSPollerGlobal.properties,
 * MASTER_VRSPollerLocal.properties): a file that stays unchanged on the FTP server between two cycles
 * is pulled into the inbox, passed through the processor chain and delivered to the target folder,
 * and removed from the server.
 */
public class VRSFilePollerTest {

	static FtpServer ftp;

	@Test
	public void stableFileIsPulledProcessedAndDelivered() throws Exception {
		File home = Files.createTempDirectory("ftp-vrs").toFile();
		File remote = new File(home, "MASTER");
		assertTrue(remote.mkdirs());
		Files.write(new File(remote, "sales.csv").toPath(), "REGION,AMOUNT\nNorth,10\n".getBytes(StandardCharsets.UTF_8));
		ftp = LocalServers.startFtp("vrs", "vrs", home);
		// the poller's local folders, as an installation has them
		new File("datamart/MASTER/inbox").mkdirs();
		new File("datamart/MASTER/target").mkdirs();

		VRSFilePoller.main(new String[0]);

		File delivered = new File("datamart/MASTER/target/sales.csv");
		assertTrue("delivered to the target folder", LocalServers.waitFor(delivered));
		assertEquals("REGION,AMOUNT\nNorth,10\n", new String(Files.readAllBytes(delivered.toPath()), StandardCharsets.UTF_8));
		assertFalse("removed from the FTP server", new File(remote, "sales.csv").exists());
		assertFalse("removed from the inbox", new File("datamart/MASTER/inbox/sales.csv").exists());
	}

	@AfterClass
	public static void stop() throws Exception {
		LocalServers.stopTimer(VRSFilePoller.class, "timer");
		if (ftp != null) {
			ftp.stop();
		}
		LocalServers.delete(new File("datamart"));
	}
}
