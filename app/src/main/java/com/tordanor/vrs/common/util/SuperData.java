/*
 * Holds serializable per-record data: the acting user's id, name and login id, the Upt user id,
 * name and date, the lock count, a permission key, the client host and IP address, audit flags and
 * notes, a release-tag import flag and tid. It only stores and returns values, with no checks.
 * Until set, ints read 0, booleans false and references null.
 */
package com.tordanor.vrs.common.util;

import java.io.Serializable;
import java.util.Date;

public class SuperData implements Serializable
{
	private int			iUserId;
	private int			iUptUserId;
	private String		strLoginId;
	private String		strUserName;
	private String		strUptUserName;
	private String		strClientHost;
	private String		strClientIPAddress;
	/**
	 * Paired with getDtUptDt and setDtUptDt. The Date reference is stored as given.
	 */
	private Date		dtUptDt;
	/**
	 * Exposed as getLockCount and setLockCount.
	 */
	private int			iLocCount;
	/**
	 * Exposed as getPermissionKey and setPermissionKey.
	 */
	private String		strPrmKey;
	private boolean		auditTrailRequired;
	private String		auditNotes;
	private boolean		releaseTagImport;
	
	private int 		tid;

	public int getUserId()
	{
		return iUserId;
	}
	public String getUserName()
	{
		return strUserName;
	}
    /**
     * iUptUserId and strUptUserName are held separately from iUserId and strUserName, so the two
     * users can differ.
     */
    public int getUptUserId()
    {
        return iUptUserId;
    }
    public String getUptUserName()
    {
        return strUptUserName;
    }
	public int getLockCount()
	{
		return iLocCount;
	}
	public String getPermissionKey()
	{
		return strPrmKey;
	}
	public String getStrClientHost()
	{
		return strClientHost;
	}
	public String getStrLoginId()
	{
		return strLoginId;
	}
    public String getStrClientIPAddress()
    {
        return strClientIPAddress;
    }
	public String getAuditNotes()
	{
		return auditNotes;
	}
	public boolean isAuditTrailRequired()
	{
		return auditTrailRequired;
	}
	public boolean isReleaseTagImport()
	{
		return releaseTagImport;
	}
	public void setUserId(int iUserId)
	{
		this.iUserId = iUserId;
	}
	public void setUserName(String strUserName)
	{
		this.strUserName = strUserName;
	}
	public void setLockCount(int count)
	{
		iLocCount = count;
	}
	public void setPermissionKey(String key)
	{
		strPrmKey = key;
	}
	public void setStrClientHost(String strClientHost)
	{
		this.strClientHost = strClientHost;
	}
	public void setStrLoginId(String strLoginId)
	{
		this.strLoginId = strLoginId;
	}
    public void setStrClientIPAddress(String strClientIPAddress)
    {
        this.strClientIPAddress = strClientIPAddress;
    }
	public void setAuditTrailRequired(boolean auditRequired)
	{
		this.auditTrailRequired = auditRequired;
	}
	public void setAuditNotes(String auditNotes)
	{
		this.auditNotes = auditNotes;
	}
	public void setReleaseTagImport(boolean relTagImport)
	{
		this.releaseTagImport = relTagImport;
	}
	public Date getDtUptDt()
	{
		return dtUptDt;
	}
	public void setDtUptDt(Date newDtUptDt)
	{
		dtUptDt = newDtUptDt;
	}
    public void setUptUserId(int iUptUserId)
    {
        this.iUptUserId = iUptUserId;
    }
    public void setUptUserName(String strUptUserName)
    {
        this.strUptUserName = strUptUserName;
    }
	/**
	 * tid is a plain int with no range check.
	 */
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
    
}
