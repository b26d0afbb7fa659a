/*
 * Tests the FTP side of the datamart poller. One test runs VRSFilePoller.main end to end against
 * an FTP server on port 2121 and the relative datamart folders under the working directory. The
 * other tests call FTPHelper directly, each on its own port (2122, 2123, 2124), so their servers
 * never clash. Each direct test calls downloadCompleteFiles twice, because a file is taken only
 * when it is unchanged between two looks. stop() runs after all tests: it cancels the poller's
 * static timer, stops the shared server and deletes the datamart folder.
 */
package com.tordanor.vrs.datamart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.datamart.poller.VRSFilePoller;
import com.tordanor.vrs.datamart.util.FTPHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * VRSFilePoller run from its main() with the shipped settings (VRSPollerGlobal.properties,
 * MASTER_VRSPollerLocal.properties): a file that stays unchanged on the FTP server between two cycles
 * is pulled into the inbox, passed through the processor chain and delivered to the target folder,
 * and removed from the server.
 */
public class VRSFilePollerTest {

	/**
	 * Kept in a static field so that stop() can shut down the server the end-to-end test started,
	 * even when an assertion fails.
	 */
	static FtpServer ftp;

	@Test
	public void stableFileIsPulledProcessedAndDelivered() throws Exception {
		File home = Files.createTempDirectory("ftp-vrs").toFile();
		File remote = new File(home, "MASTER");
		assertTrue(remote.mkdirs());
		Files.write(new File(remote, "sales.csv").toPath(), "REGION,AMOUNT\nNorth,10\n".getBytes(StandardCharsets.UTF_8));
		// Port 2121 is the FTP port the poller's settings name.
		ftp = LocalServers.startFtp("vrs", "vrs", home);
		// the poller's local folders, as an installation has them
		new File("datamart/MASTER/inbox").mkdirs();
		new File("datamart/MASTER/target").mkdirs();

		// The poller carries on through its timer, so the test does not expect main to have
		// finished the work by the time it returns.
		VRSFilePoller.main(new String[0]);

		File delivered = new File("datamart/MASTER/target/sales.csv");
		// waitFor checks every 100 ms for up to 30 s, which has to cover two poller cycles plus
		// the processor chain.
		assertTrue("delivered to the target folder", LocalServers.waitFor(delivered));
		assertEquals("REGION,AMOUNT\nNorth,10\n", new String(Files.readAllBytes(delivered.toPath()), StandardCharsets.UTF_8));
		assertFalse("removed from the FTP server", new File(remote, "sales.csv").exists());
		// The inbox copy must also be gone once the file has been delivered.
		assertFalse("removed from the inbox", new File("datamart/MASTER/inbox/sales.csv").exists());
	}

	@Test
	public void fileWithWindowsLineEndingsArrivesByteForByte() throws Exception {
		File home = Files.createTempDirectory("ftp-crlf").toFile();
		File inbox = Files.createTempDirectory("inbox-crlf").toFile();
		// The bytes are compared as arrays, so any translation of the CRLF line endings during
		// transfer would fail the test.
		byte[] csv = "REGION,AMOUNT\r\nNorth,10\r\n".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(home, "sales.csv").toPath(), csv);
		FtpServer server = LocalServers.startFtp(2122, "vrs", "vrs", home);
		FTPHelper helper = new FTPHelper();
		try {
			helper.connect("localhost", 2122, "vrs", "vrs", false);
			// The first call only records what is on the server; its result is not checked.
			helper.downloadCompleteFiles("MASTER", "/", inbox.getPath(), null);
			assertEquals(Arrays.asList("sales.csv"), helper.downloadCompleteFiles("MASTER", "/", inbox.getPath(), null));
			assertArrayEquals(csv, Files.readAllBytes(new File(inbox, "sales.csv").toPath()));
		} finally {
			helper.disconnect();
			server.stop();
		}
	}

	@Test
	public void markerGroupsOnlyTheFilesOfItsOwnBatch() throws Exception {
		File home = Files.createTempDirectory("ftp-marker").toFile();
		// batch10.dbx begins with the text batch1 but has no batch10.end marker, so it must not
		// join batch1's group.
		for (String name : new String[] { "batch1.dbx", "batch1.qdb", "batch1.end", "batch10.dbx" }) {
			Files.write(new File(home, name).toPath(), "REGION,AMOUNT\nNorth,10\n".getBytes(StandardCharsets.UTF_8));
		}
		FtpServer server = LocalServers.startFtp(2124, "vrs", "vrs", home);
		FTPHelper helper = new FTPHelper();
		try {
			helper.connect("localhost", 2124, "vrs", "vrs", false);
			// batch10 is still arriving: it has no marker yet
			List<String> group = helper.findCompleteFiles("/");
			// The marker must come first in the result; the order of the other names is not fixed,
			// so the list is sorted before the full comparison.
			assertEquals("batch1.end", group.get(0));
			Collections.sort(group);
			assertEquals(Arrays.asList("batch1.dbx", "batch1.end", "batch1.qdb"), group);
		} finally {
			helper.disconnect();
			server.stop();
		}
	}

	@Test
	public void fileTheServerWillNotSendStaysOnTheServer() throws Exception {
		File home = Files.createTempDirectory("ftp-refuse").toFile();
		File inbox = Files.createTempDirectory("inbox-refuse").toFile();
		Files.write(new File(home, "sales.csv").toPath(), "REGION,AMOUNT\nNorth,10\n".getBytes(StandardCharsets.UTF_8));
		// a server that refuses every download, as one does for a file the account may not read
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("localhost");
		listener.setPort(2123);
		factory.addListener("default", listener.createListener());
		BaseUser account = new BaseUser();
		account.setName("vrs");
		account.setPassword("vrs");
		account.setHomeDirectory(home.getAbsolutePath());
		account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(account);
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		// This Ftplet answers 550 and returns SKIP, so no file is ever sent.
		ftplets.put("refuse", new DefaultFtplet() {
			@Override
			public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
				session.write(new DefaultFtpReply(FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "Permission denied."));
				return FtpletResult.SKIP;
			}
		});
		factory.setFtplets(ftplets);
		FtpServer server = factory.createServer();
		server.start();
		FTPHelper helper = new FTPHelper();
		try {
			helper.connect("localhost", 2123, "vrs", "vrs", false);
			// The first call records the file; the second one tries to fetch it.
			helper.downloadCompleteFiles("MASTER", "/", inbox.getPath(), null);
			try {
				helper.downloadCompleteFiles("MASTER", "/", inbox.getPath(), null);
				fail("a refused download was taken as done");
			} catch (VermilionFatalException expected) {
			}
			// A file whose download failed must not be deleted from the server.
			assertTrue("still on the FTP server", new File(home, "sales.csv").exists());
		} finally {
			helper.disconnect();
			server.stop();
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// The timer is cancelled so that the poller stops polling once the tests end; then the
		// relative datamart folder is removed.
		LocalServers.stopTimer(VRSFilePoller.class, "timer");
		if (ftp != null) {
			ftp.stop();
		}
		LocalServers.delete(new File("datamart"));
	}
}
