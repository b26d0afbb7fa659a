/*
 * Checked exception used to report FTP protocol failures by message.
 */
package com.tordanor.vrs.common.util.ftp;

public class FtpException extends Exception { 
	public FtpException (String msg) {
		super(msg);
	}

}
