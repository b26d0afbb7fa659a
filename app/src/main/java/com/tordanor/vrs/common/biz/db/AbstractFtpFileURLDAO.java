/*
 * Fetches one file over FTP using the host, user, password and path supplied by AbstractURLDAO. A
 * single FTPClient is created per instance and reused. Each call runs connect, getBinaryFile and
 * close in that order, so calls on one instance must not overlap. getData then passes the bytes to
 * downloadFile and wraps them in BinaryData; testConnection performs the same fetch, discards the
 * bytes, and returns true.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ftp.FTPClient;

public abstract class AbstractFtpFileURLDAO extends AbstractURLDAO implements FileURLInterface
{
	FTPClient client = null;

	public AbstractFtpFileURLDAO() {
		 client = new FTPClient();
	}
	
	
	@Override
	public Object getData(Object mInput) throws VermilionFatalException,
			VermilionNonFatalException {

		client.connect(super.getHost(), super.getUser(), super.getPassword());
		byte[] data;
		try {
			data = client.getBinaryFile(super.getFilePath());
		} finally {
			// The FTP session is closed before downloadFile runs, so the local write happens after the
			// network work is finished.
			client.close();
		}

		downloadFile(data);

		BinaryData bData = new BinaryData();
		bData.setData(data);

		return bData;
	}
	
	
	@Override
	public boolean testConnection() throws VermilionFatalException,
			VermilionNonFatalException {

		client.connect(super.getHost(), super.getUser(), super.getPassword());
		try {
			client.getBinaryFile(super.getFilePath());
		} finally {
			client.close();
		}

		return true;
	}

}
