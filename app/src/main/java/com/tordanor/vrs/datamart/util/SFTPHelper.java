package com.tordanor.vrs.datamart.util;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.SFTPException;
import ch.ethz.ssh2.SFTPv3Client;
import ch.ethz.ssh2.SFTPv3DirectoryEntry;
import ch.ethz.ssh2.SFTPv3FileAttributes;
import ch.ethz.ssh2.SFTPv3FileHandle;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRSThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SFTPHelper {

	private static Log logManager = LogFactory.getLog(SFTPHelper.class);

	/**
	 * Opens an SFTP connection using password authentication.
	 * @param server
	 * @param port
	 * @param user
	 * @param password
	 * @return the open connection
	 * @throws VermilionNonFatalException
	 */
	private static SFTPConnection connect(String server, int port, String user, String password) throws VermilionNonFatalException {
		logManager.debug("Entering connect(" + server + "," + port + "," + user + ")" );
		SFTPv3Client sftpClient = null;
		boolean success = false;
		String failReason = "unknown";
		Connection sftpConn = null;
		try {
			sftpConn = new Connection(server,port);
			sftpConn.connect();

			boolean isAuthenticated = sftpConn.authenticateWithPassword(user, password);

			if (isAuthenticated) {
				sftpClient = new SFTPv3Client(sftpConn);
			    success = true;
			} else {
				failReason = "Authentication failed for " + server + "," + port + "," + user;
				sftpConn.close();
			}
		} catch (IOException ioe) {
			success = false;
			failReason = ioe.getMessage();
			if (sftpClient != null) {
				sftpClient.close();
			}
			if (sftpConn != null) {
				sftpConn.close();
			}
		}

		if (!success) {
			sftpClient = null;
			logManager.warn("Connect to FTP Failed" + failReason );
			throw new VermilionNonFatalException("Connect to FTP Failed" + failReason, 0);
		} else {
			logManager.info("Successfully Connected to FTP Server");
		}
		logManager.debug("Exiting connect()" );
		SFTPConnection sc = new SFTPConnection();
		sc.sftpClient = sftpClient;
		sc.sftpConn = sftpConn;
		return sc;
	}

	/**
	 * Closes an SFTP connection.
	 * @param sftpConn
	 */
	private static void disconnect(SFTPConnection sftpConn) {
		logManager.debug("Entering disconnect()" );
		if (sftpConn != null) {
			sftpConn.sftpConn.close();
			sftpConn.sftpClient.close();
		}
		logManager.debug("Exiting disconnect()" );
	}
	/**
	 * Downloads a single file from SFTP
	 * @param sftpConn
	 * @param ftpRoot path relative to ftp root
	 * @param fileName
	 * @param toFolder
	 * @param abortIfMissing
	 * @return true if the file was downloaded
	 * @throws VermilionFatalException
	 */
	public static boolean downloadFile(SFTPConnection sftpConn, String ftpRoot, String fileName, String toFolder, boolean abortIfMissing) throws VermilionFatalException {
		logManager.debug("Entering downloadFile(" + fileName + "," + toFolder +")" );
		boolean found = false;
		FileOutputStream fos = null;
		SFTPv3FileHandle sftpFile = null;
		try {


			sftpFile =  sftpConn.sftpClient.openFileRO(ftpRoot + fileName);
			SFTPv3FileAttributes        fattr = sftpConn.sftpClient.fstat(sftpFile);
			long length = fattr.size;
			byte[] bytes = new byte[32*1024];  // read in 32K chunks
			int  numRead = 0;
			int ret = 0;
			fos=new FileOutputStream(resolveLocalFile(toFolder, fileName));

			while (ret != -1) {
				ret = sftpConn.sftpClient.read(sftpFile, numRead, bytes, 0, bytes.length);
				if (ret != -1) {
					numRead += ret;
					fos.write(bytes, 0, ret);
				}
			}

			sftpConn.sftpClient.closeFile(sftpFile);

			if (numRead < length) {
				throw new VermilionFatalException("Could not completely read file " + ftpRoot + fileName + ". The sizes was not as expected.", 0);
			}
			found = true;
		} catch (SFTPException sftpe) {
			// 2 is the SFTP "no such file" error code; other SFTP errors leave the file as not found
			if (sftpe.getServerErrorCode() == 2 && abortIfMissing) {
				logManager.error("File not found on SFTP Server (" + fileName + "):" + sftpe.getMessage(),sftpe );
				throw new VermilionFatalException("File not found on SFTP Server (" + fileName + "):" + sftpe.getMessage(), 0, sftpe);
			}
		} catch (Exception e) {
			logManager.error("Exception while retrieving file (" + fileName + "):" + e.getMessage(),e );
			throw new VermilionFatalException("Exception while retrieving file (" + fileName + "):" + e.getMessage(), 0, e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioe) {
				logManager.warn("IO Error while closing stream to file " + toFolder + "/" + fileName);
			}
			try {
			    if (sftpFile != null && !sftpFile.isClosed()) {

					sftpConn.sftpClient.closeFile(sftpFile);
			    }
			} catch (IOException ioe) {
				logManager.warn("IO Error while closing SFTP file " + ftpRoot + fileName);
			}

		}

		logManager.debug("Exiting downloadFile()" );
		return found;
	}

	/**
	 * Resolves a file name against a local folder, making sure the result stays inside that folder.
	 * @param folder
	 * @param fileName
	 * @return the local file
	 * @throws IOException if the file name resolves outside the folder
	 */
	private static File resolveLocalFile(String folder, String fileName) throws IOException {
		String basePath = new File(folder + "/").getCanonicalPath();
		File target = new File(folder + "/" + fileName).getCanonicalFile();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("File " + fileName + " resolves outside folder " + folder);
		}
		return target;
	}


	/**
	 * Uploads a single file to SFTP.  This is thread safe as a new connection is
	 * established/closed each time.
	 * @param server
	 * @param port
	 * @param user
	 * @param password
	 * @param sourcefile
	 * @param ftpRoot  starts after the ftp folder, that is with no preceeding "/"
	 * @param retryCount
	 * @throws VermilionFatalException
	 */
	public static void uploadFile(String server, int port, String user, String password, File sourcefile, String ftpRoot, int retryCount) throws VermilionFatalException {
		FileInputStream fis = null;
		SFTPConnection sftpConn = null;
		SFTPv3FileHandle sftpFile = null;
		String fileName = sourcefile.getName();
		boolean done = false;
		try {
			while (!done && retryCount >= 0) {
				try {
					sftpConn = connect(server, port, user, password);
					sftpFile = sftpConn.sftpClient.createFileTruncate(ftpRoot + fileName);
					long length = sourcefile.length();
					byte[] bytes = new byte[32*1024];  // write in 32K chunks
					int  numWritten = 0;
					int ret = 0;
					fis = new FileInputStream(sourcefile);
					while (ret != -1) {
						ret = fis.read(bytes);
						if (ret != -1) {
							sftpConn.sftpClient.write(sftpFile, numWritten, bytes, 0, ret);
							numWritten += ret;
						}
					}
					sftpConn.sftpClient.closeFile(sftpFile);
					sftpFile = null;
					SFTPHelper.disconnect(sftpConn);
					sftpConn = null;
					if (numWritten < length) {
						throw new VermilionFatalException("Could not completely write file " + ftpRoot + fileName + ". The sizes was not as expected.", 0);
					} else {
						done = true;
					}
				} catch (Exception e) {
					logManager.error("Exception while sending file (" + fileName + "):" + e.getMessage(),e );
					try {
						if (fis != null) {
							fis.close();
						}
						if (sftpFile != null && !sftpFile.isClosed()) {
							sftpConn.sftpClient.closeFile(sftpFile);
						}
					} catch (IOException ioe) {
						logManager.warn("IO Error while cleaning up after failed send of " + fileName);
					}
					fis = null;
					sftpFile = null;
					if (sftpConn != null) {
						SFTPHelper.disconnect(sftpConn);
						sftpConn = null;
					}
					done = false;
					retryCount--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			if (!done) {
				throw new VermilionFatalException("Exception while sending file (" + fileName + "):", 0);
			}
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioe) {
				logManager.warn("IO Error while closing stream to file " + sourcefile.getPath()+ "/" + fileName);
			}
			try {
			    if (sftpFile != null && !sftpFile.isClosed()) {

					sftpConn.sftpClient.closeFile(sftpFile);
			    }
			} catch (IOException ioe) {
				logManager.warn("IO Error while closing SFTP file " + ftpRoot + fileName);
			}
			if (sftpConn != null ) {
				SFTPHelper.disconnect(sftpConn);
			}
		}
	}

	/**
	 * Makes multiple connect and disconnects to SFTP.  Uses a thread pool to improve
	 * performance.  Creates a .end file in the same folder and uploads it last.
	 * @param server
	 * @param port 
	 * @param user
	 * @param password
	 * @param ftpRoot
	 * @param fromFolder
	 * @param poolSize
	 * @param retryCount
	 * @throws VermilionFatalException
	 */
	public static void uploadFolder(String server, int port, String user, String password, String ftpRoot, File fromFolder, int poolSize, int retryCount) throws VermilionFatalException {
		logManager.debug("Entering uploadFile(" + fromFolder +")" );

		try {

			// get the files from the folder, excuding any .end files
			ArrayList<String> files = FileHelper.listDirectory(fromFolder, false);
			ArrayList<String> toRemove = new ArrayList<String>();
			for(String file : files) {
				if (file.toLowerCase().endsWith(".end")) {
					toRemove.add(file);
				}
			}
			files.removeAll(toRemove);

			if (files.size() > 0) {

				if (files.size() < poolSize) {
					poolSize = files.size();
				}

				// create a temporary class and a thread pool for the upload
				VRSThreadPool threadPool = new VRSThreadPool(poolSize,"SFTPPool");
				class SFTPSender implements Runnable {

					public String _err = null;
					private String _server;
					private int _port;
					private String _user;
					private String _password;
					public File _sourcefile;
					private String _ftpRoot;
					private int _retryCount;

					public SFTPSender(String server, int port, String user, String password, String sourcefile, String ftpRoot, int retryCount) {
						_server = server;
						_port = port;
						_user = user;
						_password = password;
						_sourcefile = new File(sourcefile);
						_ftpRoot = ftpRoot;
						_retryCount = retryCount;	
					}
					@Override
					public void run()  {
						try {
							uploadFile(_server, _port, _user, _password, _sourcefile, _ftpRoot, _retryCount);
						} catch (Exception e) {
							_err = "Exception while sending file (" + _sourcefile.getName() + "):" + e.getMessage();
						}
					}
				}

				ArrayList<SFTPSender> senders = new ArrayList<SFTPSender>();
				for(String file : files) {

					file = fromFolder.getParent() + File.separator + file;
					// Create a new runnable
					SFTPSender sender = new SFTPSender(server, port, user, password, file, ftpRoot, retryCount);
					senders.add(sender);
					threadPool.addRequestToPool(sender);  // send it
				}


				threadPool.waitForAll();

				boolean success = true;
				for (SFTPSender sender : senders) {
					if (sender._err != null) {
						success = false;
						logManager.error("SFTP send failure for file " + sender._sourcefile + ". Err is :" + sender._err);
					}
				}

				if (!success) {
					throw new VermilionFatalException("SFTP send failure for folder " + fromFolder, 0);
				} else {
					File endFile = new File(fromFolder, fromFolder.getName() + ".end");
					endFile.createNewFile();
					uploadFile(server, port, user, password, endFile, ftpRoot, retryCount);
				}

			}
		} catch (Exception e) {
			logManager.error("Exception while sending files from " + fromFolder +":" + e.getMessage(),e );
			throw new VermilionFatalException("Exception while sending files from " + fromFolder +":" + e.getMessage(), 0, e);
		}
		logManager.debug("Exiting uploadFile()" );
	}

	/**
	 * Uses an existing connection to delete files.
	 * @param sftpConn
	 * @param ftpRoot  The path on the remote host to the root for this upload.  Note: This *must*
	 *                  start from the folder below the FTP root folder.  This approach ensures that
	 *                  FTP upload will work if we are connecting directly to a chroot'd folder
	 * @param fileName
	 */
	public static void deleteFile(SFTPConnection sftpConn, String ftpRoot, String fileName) throws VermilionFatalException {
		logManager.debug("Entering deleteFile(" + fileName +")" );
		try {

			sftpConn.sftpClient.rm(ftpRoot + fileName );

		} catch (Exception e) {
			logManager.error("Exception while deleting file.  Check you have permissions. (" + fileName + "):" + e.getMessage(),e );
			throw new VermilionFatalException("Exception while deleting file.  Check you have permissions. (" + fileName + "):" + e.getMessage(), 0, e);
		}
		logManager.debug("Exiting deleteFile()" );
	}


	/**
	 * To dowload files we need to remember what was there the last time we looked.
	 * This lists the files (not folders) in the remote folder, each keyed by name,
	 * modification time and size.
	 * @param sftpConn
	 * @param ftpRoot
	 * @return map of file key to SFTP file name
	 */
	public static HashMap<String,String> listFolderKeys(SFTPConnection sftpConn, String ftpRoot)  throws VermilionFatalException {
		logManager.debug("Entering listFolder(" + ftpRoot + ")" );
		HashMap<String,String> sftpKeys = new HashMap<String,String>();
		try {
			Vector<SFTPv3DirectoryEntry> sftpFiles = sftpConn.sftpClient.ls(ftpRoot);
			for (int i = 0 ; i < sftpFiles.size(); i++){
				SFTPv3DirectoryEntry sftpFile = sftpFiles.get(i);
				if (!sftpFile.attributes.isDirectory()) {   // do not handle folders
					sftpKeys.put(SFTPHelper.sftpFileKey(sftpFile.filename, sftpFile.attributes.mtime,sftpFile.attributes.size),sftpFile.filename);
				}
			}
		} catch (Exception e) {
			logManager.error("Exception while listing file.  Check you have permissions. (" + ftpRoot + "):" + e.getMessage(),e );
			throw new VermilionFatalException("Exception while listing file.  Check you have permissions. (" + ftpRoot + "):" + e.getMessage(), 0, e);
		}
		logManager.debug("Exiting listFolder()" );
		return sftpKeys;
	}

	public static String sftpFileKey(String fileName, Integer timeStamp, Long fileSize) {
		StringBuilder key = new StringBuilder();
		key.append(fileName);
		key.append("|");
		key.append(timeStamp);
		key.append("|");
		key.append(fileSize);
		return key.toString();
	}


	/**
	 * Waits for the status file, then returns its contents, one line per line of the file.
	 * @param server
	 * @param port
	 * @param user
	 * @param password
	 * @param sftpRoot
	 * @param backupTempFolder
	 * @param statusFile
	 * @param confirmBackupSentTimeout
	 * @param confirmStatusPollSecs
	 * @return
	 */
	public static String waitForStatusFile(String server, int port, String user, String password, String sftpRoot, 
			String backupTempFolder, String statusFile, int confirmBackupSentTimeout, int confirmStatusPollSecs) 
		   throws VermilionFatalException {
		StringBuilder ret = new StringBuilder();
		GregorianCalendar giveUpTime = new GregorianCalendar();

		giveUpTime.add(Calendar.SECOND, confirmBackupSentTimeout);

		boolean gotStatFile = false;
		boolean first = true;
		SFTPConnection sftpConn = null;
		do {
			if (!first) {
				try {
					Thread.sleep(confirmStatusPollSecs * 1000);
				} catch (InterruptedException ie) {
					// do nothing
				}
			}
			try {
				sftpConn = connect(server, port, user, password);
				gotStatFile = SFTPHelper.downloadFile(sftpConn, sftpRoot, statusFile, backupTempFolder, false);
				if (gotStatFile) {
					SFTPHelper.deleteFile(sftpConn, sftpRoot, statusFile);
				}
			} catch(Exception e ){
				logManager.error("Error reading/deleting Status file " + statusFile + ": " + e.getMessage());
				throw new VermilionFatalException("Error reading/deleting Status file " + statusFile + ": " + e.getMessage(), 0);
			} finally {
				if (sftpConn != null) {
					SFTPHelper.disconnect(sftpConn);
					sftpConn= null;
				}
			}
			first = false;	

		} while (!gotStatFile && new GregorianCalendar().before(giveUpTime));

		// if no status file, then give up
		if (!gotStatFile) {
			logManager.error("Status file " + statusFile + " not found within " + confirmBackupSentTimeout + " seconds.  Aborting DR Sync.");
			throw new VermilionFatalException("Status file " + statusFile + " not found within " + confirmBackupSentTimeout + " seconds.  Aborting DR Sync.", 0);
		} else {
			// read it, then delete it
			File localFile = new File(backupTempFolder + "/" + statusFile);
			try {
				Scanner scanner = new Scanner(localFile);
				String NL = System.getProperty("line.separator");
				try {
					while (scanner.hasNextLine()){
						ret.append(scanner.nextLine() + NL);
					}
				} finally {
					scanner.close();
				}
				localFile.delete();
			} catch(Exception e ){
				logManager.error("Error reading/deleting Status file " + statusFile + ": " + e.getMessage());
				throw new VermilionFatalException("Error reading/deleting Status file " + statusFile + ": " + e.getMessage(), 0);
			}
			
		}
		return ret.toString();
	}



	/**
	 * @param oldFileList a map of files that have been found on a previous cycle for each tenancy
	 * @param server
	 * @param port
	 * @param user
	 * @param password
	 * @param sftpRoot  The path on the remote host to the root for this upload.  Note: This *must*
	 *                  start from the folder below the FTP root folder.  This approach ensures that
	 *                  FTP upload will work if we are connecting directly to a chroot'd folder
	 * @param tenancy
	 * @param destinationFolder
	 * @param fileTypes file extensions (in lower case)
	 * @return
	 * @throws VermilionFatalException
	 */
	public static ArrayList<String> downloadCompleteFiles(HashMap<String, HashMap<String,String>> oldFileList, String server, int port,  String user, String password, String sftpRoot, String tenancy, String destinationFolder, ArrayList<String> fileTypes)  throws VermilionFatalException {
		logManager.debug("Entering downloadCompleteFiles()" );


		SFTPConnection sftpConn = null;
		ArrayList<String> downloadedFiles = new ArrayList<String>();
		try {
			sftpConn = connect(server, port, user, password);
			HashMap<String,String> newFileList = SFTPHelper.listFolderKeys(sftpConn, sftpRoot);
			HashMap<String,String> oldFileListPerTenancy = oldFileList.get(tenancy);

			if (oldFileListPerTenancy == null) {
				oldFileListPerTenancy = new HashMap<String,String>();
				oldFileList.put(tenancy, oldFileListPerTenancy);
			}
			

			for (String  key : newFileList.keySet()) {

				boolean doFile = true;
				if (fileTypes != null && fileTypes.size() > 0) {
					String fileName = newFileList.get(key);
					int idxExt = fileName.lastIndexOf(".");
					if (idxExt != -1) {
						String ext = fileName.substring(idxExt+1).toLowerCase();
						if (!fileTypes.contains(ext)) {
							doFile = false;
						}
					}
				}

				if (doFile) {
					// if the key does not match then the file may be different, wait for it to be the same
					// so it cannot get downloaded while it is being modiofied

					if (oldFileListPerTenancy.containsKey(key) ) {

						logManager.info("Downloading File from SFTP :" + key);
						String ftpFile = oldFileListPerTenancy.get(key);
						if (!SFTPHelper.downloadFile(sftpConn, sftpRoot, ftpFile, destinationFolder, true)) {
							throw new VermilionFatalException("Could not download file " + ftpFile + " from SFTP", 0);
						}
						SFTPHelper.deleteFile(sftpConn, sftpRoot, ftpFile);
						downloadedFiles.add(ftpFile);
					} else {
						logManager.info("Files is new so will be processed next cycle:" + key);
					}
				}
			}

			// Always reuse the old hashmap, but update with new values
			oldFileListPerTenancy.clear();
			for (String  key : newFileList.keySet()) {
				oldFileListPerTenancy.put(key, newFileList.get(key));
			}
		} catch (Exception e) {
			logManager.error("Exception occurred:" + e.getMessage(),e );
			throw new VermilionFatalException("Exception occurred:" + e.getMessage(), 0, e);
		} finally {
			if (sftpConn != null) {
				SFTPHelper.disconnect(sftpConn);
				sftpConn= null;
			}
		}
		logManager.debug("Exiting downloadCompleteFiles()" );
		return downloadedFiles;
	}
}
