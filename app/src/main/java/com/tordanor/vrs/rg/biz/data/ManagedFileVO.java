/*
 * Describes one managed output file: its file and folder names, an optional friendly name, flags
 * for overwrite, friendly-name support and retry on failure, and the report instance ID. The
 * accessors only store and return values, and no flag changes how a name is read, so any link
 * between friendlyFileName and isFriendlyFileNameSupported is left to the caller.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.io.Serializable;

/**
 * <p>
 * <b> ManagedFileVO class provides the managed file format, folder and status information.</b>
 * </p>
 * 
 */
public class ManagedFileVO extends SuperData implements Serializable
{

	/**
	 * The string fields start as empty strings rather than null, but the setters accept null, so
	 * callers cannot count on a non-null value after a set.
	 */
	private String fileName = "";
	private String folderName = "";
	/**
	 * These two flags have package access, so other classes in this package can change them
	 * without the setters; both start false.
	 */
	boolean isOverwriteFile;
	boolean isFriendlyFileNameSupported;
	private String friendlyFileName = "";
	private int reportInstanceID;

	/**
	 * @return the isOnFailMakeAttempts
	 */
	public boolean isOnFailMakeAttempts()
	{
		return isOnFailMakeAttempts;
	}

	/**
	 * @param isOnFailMakeAttempts the isOnFailMakeAttempts to set
	 */
	public void setOnFailMakeAttempts(boolean isOnFailMakeAttempts)
	{
		this.isOnFailMakeAttempts = isOnFailMakeAttempts;
	}

	/**
	 * Declared after its accessors, which Java allows; it starts false like the other flags.
	 */
	private boolean isOnFailMakeAttempts;

	/**
	 * @return the fileName
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * @return the folderName
	 */
	public String getFolderName()
	{
		return folderName;
	}

	/**
	 * @param folderName the folderName to set
	 */
	public void setFolderName(String folderName)
	{
		this.folderName = folderName;
	}

	/**
	 * @return the isOverwriteFile
	 */
	public boolean isOverwriteFile()
	{
		return isOverwriteFile;
	}

	/**
	 * @param isOverwriteFile the isOverwriteFile to set
	 */
	public void setOverwriteFile(boolean isOverwriteFile)
	{
		this.isOverwriteFile = isOverwriteFile;
	}

	/**
	 * @return the isFriendlyFileNameSupported
	 */
	public boolean isFriendlyFileNameSupported()
	{
		return isFriendlyFileNameSupported;
	}

	/**
	 * @param isFriendlyFileNameSupported the isFriendlyFileNameSupported to set
	 */
	public void setFriendlyFileNameSupported(boolean isFriendlyFileNameSupported)
	{
		this.isFriendlyFileNameSupported = isFriendlyFileNameSupported;
	}

	/**
	 * @return the friendlyFileName
	 */
	public String getFriendlyFileName()
	{
		return friendlyFileName;
	}

	/**
	 * @param friendlyFileName the friendlyFileName to set
	 */
	public void setFriendlyFileName(String friendlyFileName)
	{
		this.friendlyFileName = friendlyFileName;
	}

	/**
	 * @return the reportInstanceID
	 */
	public int getReportInstanceID()
	{
		return reportInstanceID;
	}

	/**
	 * @param reportInstanceID the reportInstanceID to set
	 */
	public void setReportInstanceID(int reportInstanceID)
	{
		this.reportInstanceID = reportInstanceID;
	}
	
	
}
