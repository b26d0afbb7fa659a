/*
 * The entries of a directory listing, walked with next() and read with getName().
 */
package com.tordanor.vrs.common.util.ftp;

import org.apache.commons.net.ftp.FTPFile;

public class FtpListResult {

	private final FTPFile[] files;
	private int index = -1;

	FtpListResult(FTPFile[] files) {
		this.files = files == null ? new FTPFile[0] : files;
	}

	/** Moves to the next entry; false when there is none. */
	public boolean next() {
		if (index + 1 < files.length) {
			index++;
			return true;
		}
		return false;
	}

	/** The name of the current entry. */
	public String getName() {
		return files[index].getName();
	}
}
