package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;

public interface NonRelationalDAO 
{	
	/**
	 * Sets the File
	 */	
	public void setFile( String fileName ) throws VermilionFatalException;
	
	/**
	 * Sets the File Path
	 */
	public void setFilePath( String filePath ) throws VermilionFatalException;
}
