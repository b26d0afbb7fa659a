/*
 * Holds one FTP entry: a user name, a host name, an FTP ID and a list of host directories, each
 * stored and returned as given.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class ViewFTPData extends SuperData{
	private String strUserName;
	private String strHostName;
	private int iFtpID;
	private ArrayList arrHostDir = new ArrayList();	

	
	/**
	 * Overrides the SuperData user-name accessors so the name is kept in this class's own field.
	 */
	@Override
	public void setUserName(String strTmpUserName)
	{
		strUserName = strTmpUserName;
	}
	@Override
	public String getUserName()
	{
		return strUserName;
	}
	public void setHostName(String strTmpHostName)
	{
		strHostName =  strTmpHostName;
	}
	public String getHostName()
	{
		return strHostName;
	}
	public void setFtpID(int iTmpFtpID)
	{
		iFtpID = iTmpFtpID;
	}
	public int getFtpID()
	{
		return iFtpID;
	}
	public ArrayList getHostDir()
	{
		return arrHostDir;
	}
	public void setHostDir(ArrayList arrTmpHostDir)
	{
		arrHostDir = arrTmpHostDir;
	}
}
