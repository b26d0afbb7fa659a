/*
 * Pairs an SSH connection with the SFTP client opened over it, as public fields.
 */
package com.tordanor.vrs.datamart.util;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.SFTPv3Client;

/**
 * A basic data structure for holding SFTP connection and client
 */
public class SFTPConnection {
	public Connection sftpConn;
	public SFTPv3Client sftpClient;
}
