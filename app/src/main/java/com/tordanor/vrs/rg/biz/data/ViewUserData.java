/*
 * Stores an ID, a login ID, a name and a mail address for one user, each kept exactly as set with
 * no validation or trimming.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * User details transfer object class used to transfer user details to/from persistent storage.
 * The class encapsulates user details.
 */
public class ViewUserData extends SuperData 
{
	/**
	 * iUserId starts at 0 and the strings start at null until set.
	 */
	private int iUserId;
	private String strUserName;
	private String strUserMail;
	private String strUserLoginId;
	
	/**
	 * Get the user id.
	 * 
	 * @return 
	 * 		The user id
	 */
	@Override
	public int getUserId()
	{
		// Because getUserId and setUserId override SuperData, code holding this object as a
		// SuperData reads and writes the iUserId declared here.
		return iUserId;
	}
	/**
	 * Set the user id.
	 * 
	 * @param iTmpUserId
	 *     	The user id
	 */
	@Override
	public void setUserId(int iTmpUserId)
	{
		iUserId = iTmpUserId;
	}
	/**
	 * Get the login id of the user.
	 * 
	 * @return 
	 * 		The login id
	 */
	public String getUserLoginId()
	{
		return strUserLoginId;
	}
	/**
	 * Set the login id of the user.
	 * 
	 * @param strTmpUserLoginId
	 *     	The login id
	 */
	public void setUserLoginId(String strTmpUserLoginId)
	{
		strUserLoginId = strTmpUserLoginId;
	}
	/**
	 * Get the user name.
	 * 
	 * @return 
	 * 		The user name
	 */
	@Override
	public String getUserName()
	{
		// This is also an override, so the name set through setUserName is what a SuperData-typed
		// caller gets back.
		return strUserName;
	}
	/**
	 * Set the user name.
	 * 
	 * @param strTmpUserName
	 *     	The user name
	 */
	@Override
	public void setUserName(String strTmpUserName)
	{
		strUserName = strTmpUserName;
	}
	/**
	 * Get the user mail.
	 * 
	 * @return 
	 * 		The user mail
	 */
	public String getUserMail()
	{
		return strUserMail;
	}
	/**
	 * Set the user mail.
	 * 
	 * @param strTmpUserMail
	 *     	The user mail
	 */
	public void setUserMail(String strTmpUserMail)
	{
		strUserMail = strTmpUserMail;
	}
}
