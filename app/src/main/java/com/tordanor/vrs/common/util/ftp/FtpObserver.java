/*
 * Callback for byte counts during FTP reads and writes.
 */
package com.tordanor.vrs.common.util.ftp;

public interface FtpObserver  {
	
	public abstract void byteRead(int bytes);
	public abstract void byteWrite(int bytes);
}
