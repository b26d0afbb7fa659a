/*
 * Wraps one Apache Commons Net FTP session for pulling and pushing batch files. connect opens the
 * session and stores the client in a shared field. listFiles, downloadFile, uploadFile and
 * deleteFile all require that field to be set and fail fatally without it, and disconnect clears
 * it. findCompleteFiles groups files around a ".end" marker. downloadCompleteFiles compares the
 * current listing with the one kept from the previous call for the same tenancy, then fetches and
 * deletes files whose name, timestamp and size held steady. Remote paths are joined by plain
 * concatenation, so ftpRoot must end with a separator.
 */
package com.tordanor.vrs.datamart.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPHelper {

	private static Log logManager = LogFactory.getLog(FTPHelper.class);

	/**
	 * Holds the live client, or null when there is no session; connect sets it, while disconnect
	 * and a failed connect reset it to null.
	 */
	FTPClient _ftpClient = null;

	/**
	 * Listing from the previous downloadCompleteFiles call for each tenancy, keyed by ftpFileKey.
	 * The same instance must be reused across polls, or no file is ever judged complete.
	 */
	private HashMap<String, HashMap<String, FTPFile>> _oldFileList = new HashMap<String, HashMap<String, FTPFile>>();


	/**
	 * Connects to an FTP server and performs some setup
	 *
	 * @param server
	 *            hostname or ip address of FTP server
	 * @param port
	 *            port to connect to (21 is standard)
	 * @param user
	 *            user name to use to FTP site
	 * @param password
	 *            password to use to FTP site
	 * @param useActive
	 *            true uses ACTIVE mode - normally passive mode is used.
	 * @throws VermilionNonFatalException
	 *             on failure to connect this exception is thrown.
	 */
	public void connect(String server, int port, String user, String password, boolean useActive) throws VermilionNonFatalException {

		// The password is left out of this trace line.
		logManager.debug("Entering connect(" + server + "," + port + "," + user + ")");
		boolean success = false;
		String failReason = "unknown";

		try {
			_ftpClient = new FTPClient();
			_ftpClient.connect(server, port);

			// A reply outside the positive-completion range after connecting means the server
			// refused the session, so its reply text becomes the failure reason and login is
			// skipped.
			int replyCd = _ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(replyCd)) {
				// connection failed
				failReason = _ftpClient.getReplyString();
			} else {

				success = _ftpClient.login(user, password);
				if (!success) {
					failReason = "FTP Login failed.  Please check user and password in properties file.";
				} else {
					_ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				}
			}

			// The transfer mode is set even after a refused connection or a failed login; the
			// success check below drops the client in those cases.
			if (useActive) {
				_ftpClient.enterLocalActiveMode();
			} else {
				_ftpClient.enterLocalPassiveMode();
			}

		} catch (IOException ioe) {
			success = false;
			failReason = ioe.getMessage();
			// Errors from logout and disconnect are swallowed, so the message of the original
			// IOException is what gets reported.
			if (_ftpClient != null) {
				if (_ftpClient.isConnected()) {
					try {
						_ftpClient.logout();
					} catch (IOException ioe2) {
					}
					try {
						_ftpClient.disconnect();
					} catch (IOException ioe2) {
					}
				}
			}

		}

		// Every failure path ends here: the client reference is dropped and a non-fatal exception
		// is thrown, leaving the caller free to try again later.
		if (!success) {
			disconnect();
			logManager.warn("Connect to FTP Failed" + failReason);
			throw new VermilionNonFatalException("Connect to FTP Failed" + failReason, 0);
		}

		logManager.info("Successfully Connected to FTP Server");
		logManager.debug("Exiting connect()");
	}

	/**
	 * Disconnects from any active FTP connection
	 */
	public void disconnect() {
		logManager.debug("Entering disconnect()");
		// Can be called repeatedly or before any connect; logout and disconnect errors are
		// ignored, and the field is always nulled.
		if (_ftpClient != null) {
			if (_ftpClient.isConnected()) {
				try {
					_ftpClient.logout();
				} catch (IOException ioe) {
				}
				try {
					_ftpClient.disconnect();
				} catch (IOException ioe) {
				}
			}
		}
		_ftpClient = null;
		logManager.debug("Exiting disconnect()");
	}

	/**
	 * Returns a list of the files available on the FTP site in the directory listed in ftpRoot parameter. The key of the returned map is the key returned from ftpFileKey()
	 * and the value in the map is the FTPFile object.
	 *
	 * @param ftpRoot
	 *            The full ftp path to where the file is located
	 * @return Map containing key = ftpFileKey and Value is FTPFile object
	 * @throws VermilionFatalException
	 */
	public HashMap<String, FTPFile> listFiles(String ftpRoot) throws VermilionFatalException {
		logManager.debug("Entering listFiles()");

		HashMap<String, FTPFile> fileList = new HashMap<String, FTPFile>();

		if (_ftpClient == null) {
			logManager.error("FTPHelper.listFile called with no FTP valid FTP Connection");
			throw new VermilionFatalException("FTPHelper.listFile called with no FTP valid FTP Connection", 0);
		}

		try {
			FTPFile[] ftpFiles = _ftpClient.listFiles(ftpRoot);

			// Only entries of FILE_TYPE are kept, so directories and links are skipped. The key
			// combines name, timestamp and size, so a file that changes size gets a new key.
			for (int i = 0; i < ftpFiles.length; i++) {
				if (ftpFiles[i].getType() == FTPFile.FILE_TYPE) {
					fileList.put(ftpFileKey(ftpFiles[i]), ftpFiles[i]);
				}

			}

		} catch (Exception e) {
			// Any failure during listing is logged and rethrown as fatal with the cause attached.
			logManager.error("Exception while listing files:" + e.getMessage(), e);
			throw new VermilionFatalException("Exception while listing files:" + e.getMessage(), 0, e);
		}

		logManager.debug("Exiting listFiles()");
		return fileList;
	}

	/**
	 * downloads a file from ftp and stores locally ina local folder
	 *
	 * @param ftpRoot
	 *            The ftp root path where the file exists
	 * @param fileName
	 *            name of file to download
	 * @param toFolder
	 *            target folder to save file in on local machine
	 * @throws VermilionFatalException
	 *             Exception will be thrown if there is an error in this function
	 */
	public void downloadFile(String ftpRoot, String fileName, String toFolder) throws VermilionFatalException {
		logManager.debug("Entering downloadFile(" + fileName + "," + toFolder + ")");
		FileOutputStream fos = null;

		if (_ftpClient == null) {
			logManager.error("FTPHelper.downloadFile called with no FTP valid FTP Connection");
			throw new VermilionFatalException("FTPHelper.downloadFile called with no FTP valid FTP Connection", 0);
		}

		try {

			// resolveLocalFile checks the local target before the stream is opened, so a name that
			// escapes toFolder never creates a file.
			fos = new FileOutputStream(resolveLocalFile(toFolder, fileName));
			// The remote path is ftpRoot and fileName joined with no separator added.
			if (!_ftpClient.retrieveFile(ftpRoot + fileName, fos)) {
				throw new IOException("Retrieve refused: " + _ftpClient.getReplyString());
			}
		} catch (Exception e) {
			logManager.error("Exception while retrieving file (" + fileName + "):" + e.getMessage(), e);
			throw new VermilionFatalException("Exception while retrieving file (" + fileName + "):" + e.getMessage(), 0, e);
		} finally {
			// The stream is closed on every path; a close error is only logged, so it cannot
			// replace the exception already being thrown.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioe) {
				logManager.warn("IO Error while closing stream to file " + toFolder + "/" + fileName);
			}
		}

		logManager.debug("Exiting downloadFile()");

	}

	/**
	 * Canonicalises both the folder and folder/fileName, and rejects the name unless the result
	 * lies under the folder. A separator is appended to the base first. For folder "/data/in", a
	 * name resolving to "/data/inbox/x" fails the prefix test while "/data/in/x" passes, and
	 * "../x" is rejected. The IOException is wrapped as fatal by downloadFile.
	 */
	private static File resolveLocalFile(String folder, String fileName) throws IOException {
		File base = new File(folder + "/").getCanonicalFile();
		File target = new File(folder + "/" + fileName).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("File name " + fileName + " resolves outside folder " + folder);
		}
		return target;
	}

	/**
	 * Uploads a file (via ftp) from a local machine
	 *
	 * @param ftpRoot
	 *            The ftp root path where the file exists
	 * @param file
	 *            The full path and name of the file to be uploaded
	 * @throws VermilionFatalException
	 *             thrown if an exception occurs
	 */
	public void uploadFile(String ftpRoot, String file) throws VermilionFatalException {
		logManager.debug("Entering uploadFile(" + file + ")");
		FileInputStream fis = null;

		if (_ftpClient == null) {
			logManager.error("FTPHelper.uploadFile called with no FTP valid FTP Connection");
			throw new VermilionFatalException("FTPHelper.uploadFile called with no FTP valid FTP Connection", 0);
		}

		try {
			fis = new FileInputStream(file);
			// Only the last component of the local path is used as the remote name, placed
			// directly under ftpRoot.
			String fileName = new File(file).getName();
			if (!_ftpClient.storeFile(ftpRoot + fileName, fis)) {
				throw new IOException("Store refused: " + _ftpClient.getReplyString());
			}
		} catch (Exception e) {
			logManager.error("Exception while sending file (" + file + "):" + e.getMessage(), e);
			throw new VermilionFatalException("Exception while sending file (" + file + "):" + e.getMessage(), 0, e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioe) {
				logManager.warn("IO Error while closing stream to file " + file);
			}
		}

		logManager.debug("Exiting uploadFile()");

	}

	/**
	 * Deletes a file from the FTP site.
	 *
	 * @param ftpRoot
	 *            The ftp root path where the file exists
	 * @param fileName
	 *            The name of the file to delete on the FTP site
	 * @throws VermilionFatalException
	 *             Thrown if an exception occurs
	 */
	public void deleteFile(String ftpRoot, String fileName) throws VermilionFatalException {
		logManager.debug("Entering deleteFile(" + fileName + ")");

		if (_ftpClient == null) {
			logManager.error("FTPHelper.deleteFile called with no FTP valid FTP Connection");
			throw new VermilionFatalException("FTPHelper.deleteFile called with no FTP valid FTP Connection", 0);
		}

		try {
			// The remote path is ftpRoot plus fileName; any exception is rethrown as fatal.
			_ftpClient.deleteFile(ftpRoot + fileName);
		} catch (Exception e) {
			logManager.error("Exception while deleting file.  Check you have permissions. (" + fileName + "):" + e.getMessage(), e);
			throw new VermilionFatalException("Exception while deleting file.  Check you have permissions. (" + fileName + "):" + e.getMessage(), 0, e);
		}

		logManager.debug("Exiting deleteFile()");

	}

	/**
	 * Returns an array of file names which meet the "<filename>.end" rule. The returned list than includes <filename> and
	 * <filename>.end. (Remember to still download these files locally)
	 *
	 * @param ftpRoot
	 * @return
	 */
	public ArrayList<String> findCompleteFiles(String ftpRoot) throws VermilionFatalException {
		// Returns the first ".end" marker found, followed by its data files, or an empty list when
		// no marker exists. Only one group is returned per call, and with several markers the one
		// picked depends on HashMap iteration order. For "batch1.end" the base is "batch1", so
		// "batch1.dbx" and "batch1.qdb" are added after the marker.
		ArrayList<String> completeFiles = new ArrayList<String>();

		String endFileName = null;
		boolean gotFile = false;

		try {

			HashMap<String, FTPFile> newFileList = listFiles(ftpRoot);
			for (String key : newFileList.keySet()) {

				String fileName = newFileList.get(key).getName();
				int idxExt = fileName.lastIndexOf(".");
				if (idxExt == -1) {
					continue;
				}

				// The marker test lowercases the extension, so "X.END" counts, while the second
				// pass excludes only names ending in lowercase ".end".
				String ext = fileName.substring(idxExt + 1).toLowerCase();

				if (ext.equals("end")) {
					completeFiles.add(fileName);
					endFileName = fileName.substring(0, idxExt);
					gotFile = true;
					break;
				}
			}

			if (gotFile) {
				for (String key : newFileList.keySet()) {

					String fileName = newFileList.get(key).getName();
					// A file belongs to the marker when its name is the base name itself or the
					// base name and a dot, so "batch10.dbx" stays out of the "batch1" group.
					if (fileName.equals(endFileName) || fileName.startsWith(endFileName + ".")) {
						if (!fileName.endsWith(".end")) {
							completeFiles.add(fileName);
						}
					}
				}
			}

		} catch (Exception e) {
			logManager.error("Exception occurred:" + e.getMessage(), e);
			throw new VermilionFatalException("Exception occurred:" + e.getMessage(), 0, e);
		}

		return completeFiles;

	}

	/**
	 * This is used if you don't have an FTP notification msg file to read to determine when FTP has completed loading data. Instead each time this function is called it will create
	 * a list of possible complete files (start of day). The next time it is called it will create a list of possible complete files (end of day) and any files that are in both
	 * the start and end list will be assumed complete and are downloaded locally. As there is a gap between downloading one batch and the next - the file size must also be the
	 * same as well as the last modified date time stamp. After successfully downloading the file it is then removed from the FTP site.
	 *
	 * @param destinationFolder
	 *            The local folder to download files to
	 * @param fileTypes
	 *            This is a list of file extensions to include. (e.g. dbx, qdb etc). If null or empty list it will download all files. File extensions will exclude the ".".
	 * @return List of files downloaded
	 * @throws VermilionFatalException
	 *             If an exception occurs
	 */
	public ArrayList<String> downloadCompleteFiles(String tenancy, String ftpRoot, String destinationFolder, ArrayList<String> fileTypes) throws VermilionFatalException {
		logManager.debug("Entering downloadCompleteFiles()");

		ArrayList<String> downloadedFiles = new ArrayList<String>();

		try {

			// A file is taken only when its exact name|timestamp|size key appears in both this
			// listing and the previous one for the same tenancy. For example, the first poll sees
			// "a.dbx" at 100 bytes and only records it. The next poll downloads and deletes it if
			// it is still 100 bytes with the same timestamp. If it has grown to 200 bytes the key
			// differs, and it waits another cycle.
			HashMap<String, FTPFile> newFileList = listFiles(ftpRoot);

			// A tenancy seen for the first time gets an empty snapshot, so nothing is downloaded
			// on its first call.
			HashMap<String, FTPFile> oldFileListPerTenancy = _oldFileList.get(tenancy);
			if (oldFileListPerTenancy == null) {
				oldFileListPerTenancy = new HashMap<String, FTPFile>();
				_oldFileList.put(tenancy, oldFileListPerTenancy);
			}
			for (String key : newFileList.keySet()) {
				boolean doFile = true;
				// Extensions are lowercased before the lookup, so fileTypes entries must be
				// lowercase with no dot; a file with no extension passes the filter.
				if (fileTypes != null && fileTypes.size() > 0) {
					String fileName = newFileList.get(key).getName();
					int idxExt = fileName.lastIndexOf(".");
					if (idxExt != -1) {
						String ext = fileName.substring(idxExt + 1).toLowerCase();
						if (!fileTypes.contains(ext)) {
							doFile = false;
						}
					}
				}

				if (doFile) {
					if (oldFileListPerTenancy.containsKey(key)) {

						logManager.info("Downloading File from FTP :" + key);
						FTPFile ftpFile = oldFileListPerTenancy.get(key);
						// The download runs before the delete, so a failed download throws and
						// leaves the remote file in place.
						downloadFile(ftpRoot, ftpFile.getName(), destinationFolder);
						deleteFile(ftpRoot, ftpFile.getName());
						downloadedFiles.add(ftpFile.getName());
					} else {
						logManager.info("Files is new so will be processed next cycle:" + key);
					}
				}

			}

			// The snapshot is replaced only after the loop completes, and it includes filtered-out
			// files. If an exception escapes, the old snapshot stays, although files already
			// fetched have been removed from the server.
			oldFileListPerTenancy.clear();
			for (String key : newFileList.keySet()) {
				oldFileListPerTenancy.put(key, newFileList.get(key));
			}

		} catch (Exception e) {
			logManager.error("Exception occurred:" + e.getMessage(), e);
			throw new VermilionFatalException("Exception occurred:" + e.getMessage(), 0, e);
		}

		logManager.debug("Exiting downloadCompleteFiles()");

		return downloadedFiles;

	}

	/**
	 * Returns a key used to store file information based on it's name, timestamp and size.
	 *
	 * @param ftpFile
	 *            An FTPFile object to be stored as a table entry
	 * @return Key string
	 */
	public static String ftpFileKey(FTPFile ftpFile) {
		StringBuilder key = new StringBuilder();
		// The timestamp is formatted to the minute, with kk giving hours 1 to 24 and month names
		// in the default locale. A 1024-byte "a.dbx" yields "a.dbx|" + formatted time + "|1024".
		SimpleDateFormat dtFmt = new SimpleDateFormat("dd MMM yyyy kk:mm");
		key.append(ftpFile.getName());
		key.append("|");
		key.append(dtFmt.format(ftpFile.getTimestamp().getTime()));
		key.append("|");
		key.append(ftpFile.getSize());
		return key.toString();
	}

}
