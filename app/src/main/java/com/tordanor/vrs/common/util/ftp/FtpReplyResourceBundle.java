/*
 * Resource bundle that gives, for each FTP command prefix, the first digits of the reply codes it
 * accepts. For example, PASS is listed with 2 and 3.
 */
package com.tordanor.vrs.common.util.ftp;

class FtpReplyResourceBundle extends java.util.ListResourceBundle
{

    /**
     * Keys must match exactly, including the trailing space on commands written with one: "CWD "
     * is present but "CWD" is not.
     */
    static final Object[][] cmdGrps =
	{
		{ "FTP_INIT" , new String [] {"2"}},
		{ "ACCT ", new String [] {"2"}},
		{ "APPE ", new String [] {"1", "2"}},
		{ "CDUP", new String [] {"2"}},
		{ "CWD ", new String [] {"2"}},
		{ "DELE ", new String [] {"2"}},
		{ "LIST", new String [] {"1", "2"}},
		{ "MKD ", new String [] {"2"}},
		{ "PASV", new String [] {"2"}},
		{ "PASS ", new String [] {"2", "3"}},
		{ "PORT ", new String [] {"2"}},
		{ "PWD", new String [] {"2"}},
		{ "QUIT", new String [] {"2"}},
		{ "RETR ", new String [] {"1", "2"}},
		{ "RNFR ", new String [] {"3"}},
		{ "RNTO ", new String [] {"2"}},
		{ "REST ", new String [] {"3"}},
		{ "RMD ", new String [] {"2"}},
		{ "SITE ", new String [] {"2"}},
		{ "STOR ", new String [] {"1", "2"}},
		{ "SYST", new String [] {"2"}},
		{ "TYPE ", new String [] {"2"}},
		{ "USER ", new String [] {"3", "2"}}
	};
	/**
	 * Returns the shared static array itself; ListResourceBundle reads it to build its key lookup.
	 */
	public Object[][] getContents() {return cmdGrps; }

}
