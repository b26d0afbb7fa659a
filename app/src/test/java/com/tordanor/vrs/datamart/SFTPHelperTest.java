/*
 * Starts an Apache SSHD server on a free port, with a virtual file system rooted at a temporary
 * folder, a single password account vrs/vrs, RSA host keys only and the listed Diffie-Hellman
 * exchanges. It then calls SFTPHelper.downloadCompleteFiles twice with the same seen map. The map
 * carries what the first call saw into the second, which lets the second call tell that the file
 * has not changed and fetch it. The server is stopped in a finally block, so a failed assertion
 * does not leave it listening.
 */
package com.tordanor.vrs.datamart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.datamart.util.SFTPHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Test;

/**
 * The poller's SFTP path (FTP_USE_SFTP=1): SFTPHelper against an SFTP server on this machine
 * (Apache SSHD), offering the key exchange and host key kinds the poller's SSH client speaks. A
 * file is fetched on the second look, once it has stayed unchanged, and removed from the server.
 */
public class SFTPHelperTest {

	@Test
	public void stableFileIsDownloadedAndRemoved() throws Exception {
		File home = Files.createTempDirectory("sftp-vrs").toFile();
		File remote = new File(home, "MASTER");
		assertTrue(remote.mkdirs());
		Files.write(new File(remote, "sales.csv").toPath(), "North,10\n".getBytes(StandardCharsets.UTF_8));
		File inbox = Files.createTempDirectory("sftp-inbox").toFile();

		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("localhost");
		// Port 0 lets the system choose a free port, which is read back with getPort for the
		// helper.
		sshd.setPort(0);
		// The RSA host key is generated into a file inside the temporary folder.
		SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(new File(home, "hostkey.ser").toPath());
		hostKey.setAlgorithm("RSA");
		sshd.setKeyPairProvider(hostKey);
		sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
				Arrays.asList(BuiltinDHFactories.dhg14, BuiltinDHFactories.dhgex, BuiltinDHFactories.dhg1), ServerBuilder.DH2KEX));
		sshd.setSignatureFactories(new ArrayList<>(Arrays.asList(BuiltinSignatures.rsa)));
		sshd.setPasswordAuthenticator((user, password, session) -> "vrs".equals(user) && "vrs".equals(password));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// With the file system rooted at home, the remote path /MASTER/ maps to the remote folder
		// created above.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
		sshd.start();
		try {
			HashMap<String, HashMap<String, String>> seen = new HashMap<String, HashMap<String, String>>();
			// On the first look the file is only recorded in seen, so nothing is returned.
			assertEquals(0, SFTPHelper.downloadCompleteFiles(seen, "localhost", sshd.getPort(), "vrs", "vrs", "/MASTER/", "MASTER", inbox.getPath() + "/", null).size());
			// On the second look the file has not changed, so it is downloaded and its name
			// returned.
			assertEquals(Arrays.asList("sales.csv"), SFTPHelper.downloadCompleteFiles(seen, "localhost", sshd.getPort(), "vrs", "vrs", "/MASTER/", "MASTER", inbox.getPath() + "/", null));
			assertEquals("North,10\n", new String(Files.readAllBytes(new File(inbox, "sales.csv").toPath()), StandardCharsets.UTF_8));
			assertFalse(new File(remote, "sales.csv").exists());
		} finally {
			sshd.stop();
		}
	}
}
