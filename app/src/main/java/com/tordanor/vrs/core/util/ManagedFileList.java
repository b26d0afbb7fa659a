/*
 * Pairs an array of file names with a total count set separately. Nothing links the two:
 * totalFileCount stays 0 until it is set, and the array is stored and returned by reference.
 */
package com.tordanor.vrs.core.util;

/**
 * Holds a list of files and a total file count
 *
 */
public class ManagedFileList
{
	
	protected String[] fileList;
	protected int totalFileCount = 0;
	
	public void setFileList(String[] list)
	{
		this.fileList = list;
	}
	
	public String[] getFileList()
	{
		return this.fileList;
	}

	/**
	 * @param totalFileCount the totalFileCount to set
	 */
	public void setTotalFileCount(int totalFileCount)
	{
		this.totalFileCount = totalFileCount;
	}

	/**
	 * @return the totalFileCount
	 */
	public int getTotalFileCount()
	{
		return this.totalFileCount;
	}
	
}
