/*
 * Remote interface for tenant-scoped file handling. It checks and lists managed files and folders,
 * saves uploads with version labels and comments, and fetches, renames and deletes files. It also
 * moves whole folders or chosen files as zipped byte arrays. File content travels as byte[] or
 * String, so a whole file is held in memory on each side of a call. Clients obtain it through
 * FileManagerHome.create().
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.biz.data.FileManagerData;
import com.tordanor.vrs.core.util.ManagedFileList;
import com.tordanor.vrs.releasetag.util.MessageList;
import com.tordanor.vrs.rg.biz.data.ManagedFileVO;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.EJBObject;

public interface FileManager extends EJBObject
{
	/**
	 * Along with getAltFileName, this declares RemoteException only, so callers face no checked
	 * Vermilion exceptions from these two.
	 */
	FileManagerData checkDirectory(int p_tenantId, String filePath) throws RemoteException;

	FileManagerData checkFile(int p_tenantId, String fileName) throws VermilionNonFatalException, RemoteException;

	/**
	 * This overload takes the folder and an alternative name separately, unlike the single
	 * fileName form above.
	 */
	FileManagerData checkFile(int p_tenantId, String folder, String altFileName) throws VermilionNonFatalException, RemoteException;

	ManagedFileList getManagedFiles(int p_tenantId, String folder, String pattern) throws VermilionFatalException, VermilionNonFatalException, RemoteException;
	
	/**
	 * Also declares IOException besides the Vermilion ones; versionLabel and comment go with the
	 * saved content bytes.
	 */
	FileManagerData saveUploadedFile(int p_tenantId, String folder, String file, String versionLabel, String comment, byte[] content) throws VermilionNonFatalException, VermilionFatalException, IOException, RemoteException;

	boolean saveUploadedReportFile(int p_tenantId, String folder, String fileName, byte[] fileContent, int reportId) throws IOException, VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * Takes a source folder and a targetFolder plus report and version history ids, and reports
	 * the outcome only as a boolean.
	 */
	boolean reinstatedReportFile(int p_tenantId, String folder, String targetFolder, int reportId, int reportVersionHistoryId, boolean restoredOriginalFileName, String reportCode) throws IOException, VermilionNonFatalException, VermilionFatalException, RemoteException;

	boolean deleteFile(int p_tenantId, String fileName) throws VermilionNonFatalException, RemoteException;
	
	void renameFile(int p_tenantId, String folder, String oldName, String newName) throws VermilionNonFatalException, RemoteException;
	
	String getAltFileName(int p_tenantId, String folder, String fileName) throws RemoteException;

	FileManagerData getFile(int p_tenantId, String rootFolder, String fileName) throws VermilionNonFatalException, RemoteException;

	/**
	 * Adds versionLabel and a Date version to the plain getFile, narrowing the lookup beyond root
	 * folder and file name.
	 */
	FileManagerData getFile(int p_tenantId, String rootFolder, String fileName, String versionLabel, Date version) throws VermilionNonFatalException, RemoteException;

	String loadTextFile(int p_tenantId, String fileName) throws VermilionNonFatalException, RemoteException;

	/**
	 * getZippedFolder and getZippedFiles return zip bytes, and importZippedFolder takes zip bytes
	 * in, with deleteProg passed as a flag.
	 */
	byte[] getZippedFolder(int p_tenantId, String rootFolder) throws VermilionFatalException, VermilionNonFatalException, RemoteException;

	byte[] getZippedFiles(int p_tenantId, String rootFolder, String[] fileList) throws VermilionFatalException, VermilionNonFatalException, RemoteException;
	
	void importZippedFolder(int p_tenantId, byte[] data, boolean deleteProg) throws VermilionFatalException, VermilionNonFatalException, RemoteException;

	/**
	 * getWRSMacro returns raw bytes, and putWRSMacro takes bytes back and answers with a
	 * MessageList.
	 */
	byte[] getWRSMacro(int p_tenantId) throws VermilionFatalException, VermilionNonFatalException, RemoteException;

	MessageList putWRSMacro(int p_tenantId, byte[] data) throws VermilionFatalException, VermilionNonFatalException, RemoteException;

    String getFileProperties(int p_tenantId, String rootFolder, String fileName) throws VermilionFatalException, RemoteException;

    void copyFileToManagedFolder(int p_tenantId, ManagedFileVO vo) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
    
	void createNewFile(int p_tenantId, String rootFolder, String fileName, byte[] fileContent) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
}
