/*
 * Carries the settings for one file transfer: host, user name and password, remote file name and
 * directory, the local file name, three integer option flags, the report instance it belongs to
 * and a message string. Every member is a plain field with a getter and setter, and nothing is
 * checked or derived, so values come back exactly as the caller set them.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.io.Serializable;

public class FTPDataVO extends SuperData implements Serializable {
	private String strHostName;
	private String strUserName;
	private String strPassword;
	private String strFileName;
	private String strDirectory;
	/**
	 * Option flags kept as int rather than boolean; they start at 0 and any value is accepted.
	 */
	private int iChkOverwriteFile;
	private int iChkSendAs;
	private int iChkCreateDir;
	private int reportInstanceID;
	private String strLocalFileName;

	private String strMessage;

	public String getHostName() {
		return strHostName;
	}
	public void setHostName(String strTmpHostName) {
		strHostName = strTmpHostName;
	}
	/**
	 * Overrides the user name accessors inherited from SuperData, so code holding this object as a
	 * SuperData reads and writes this class's own field.
	 */
	@Override
	public String getUserName() {
		return strUserName;
	}
	@Override
	public void setUserName(String strTmpUserName) {
		strUserName = strTmpUserName;
	}
	public String getPassword() {
		return strPassword;
	}
	public void setPassword(String strTmpPassword) {
		strPassword = strTmpPassword;
	}
	public String getDirectory() {
		return strDirectory;
	}
	public void setDirectory(String strTmpDirectory) {
		strDirectory = strTmpDirectory;
	}
	public String getFilename() {
		return strFileName;
	}
	public void setFileName(String strTmpFileName) {
		strFileName = strTmpFileName;
	}
	public int getChkOverwriteFile() {
		return iChkOverwriteFile;
	}
	public void setChkOverwriteFile(int TmpOverwriteFile) {
		iChkOverwriteFile = TmpOverwriteFile;
	}
	public int getChkSendAs() {
		return iChkSendAs;
	}
	public void setChkSendAs(int iTmpSendAs) {
		iChkSendAs = iTmpSendAs;
	}
	public int getChkCreateDir() {
		return iChkCreateDir;
	}
	public void setChkCreateDir(int iTmpCreateDir) {
		iChkCreateDir = iTmpCreateDir;
	}

	
	/**
	 * @return the reportInstanceID
	 */
	public int getReportInstanceID() {
		return reportInstanceID;
	}

	/**
	 * @param newReportInstanceID the reportInstanceID to set
	 */
	public void setReportInstanceID(int newReportInstanceID) {
		this.reportInstanceID = newReportInstanceID;
	}

	public void setMessage(String strTmpMsg){
		strMessage = strTmpMsg;
	}
	public String getMessage(){
		return strMessage;
	}

	/**
	 * @return the localFileName
	 */
	public String getLocalFilename() {
		return strLocalFileName;
	}

	/**
	 * @param strTmpLocalFileName the localFileName to set
	 */
	public void setLocalFileName(String strTmpLocalFileName) {
		this.strLocalFileName = strTmpLocalFileName;
	}
	
	 
}
