/*
 * Manages the on-disk form of generated HTML reports. Each report zip is unpacked into a sibling
 * directory whose name comes from cutting the path at .zip and appending tmp, and directories of
 * that kind are purged once they are older than a day. getGeneratedReportsDirectory resolves the
 * per-tenant folder that cleanZipFiles scans. extractZipFile reads the whole zip into memory with
 * getFileContents and passes the bytes to extractZippedFiles, isUnzipped checks for the directory
 * using the same naming rule, and cleanZipFile removes a tree recursively.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * utility code used by the html report generator for managing html zip files
 *
 */
public class HTMLHelper {
	
	private static Log logManager = LogFactory.getLog(HTMLHelper.class);

	/**
	 * No dot is added: it is joined straight onto the name, so /gen/rpt.zip maps to the directory
	 * /gen/rpttmp.
	 */
	public static final String TMP_EXT = "tmp";
	public static final String ZIP_EXT = ".zip";
	public static final String HTML_EXT = ".htm";

	/**
	 * Age limit in days, subtracted from the current time in cleanZipFiles.
	 */
	public static final int DIR_DELETE_DAYS_OLD = 1;
	
	/**
	 * Size of both the read buffer and the BufferedOutputStream used during extraction.
	 */
	public static final int BUFFER_LENGTH = 1024;
	
	/**
	 * Get directory where generated html reports get dumped.
	 * 
	 * @param tid
	 * @return
	 * @throws VermilionFatalException
	 */
	public static String getGeneratedReportsDirectory(int tid) throws VermilionFatalException {
		
		// Root data path, tenancy prefix and the RG_GENERATED_FILE subpath, joined in that order.
		String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH",
				"VRSGlobal.properties");
		
		String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
		
		String path = FilePropertyManager.getProperty(tid, "RG_GENERATED_FILE",
				"/config/VRSLocal.properties");
		
		String strDir = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
		
		logManager.info("strDir = [" + strDir + "]");
		
		return strDir;
	}
	
	/**
	 * File filter which only lets names ending with the tmp extension thru.
	 *
	 */
	public static class TmpZipFileFilter implements FilenameFilter {
		
		@Override
		public boolean accept(File dir, String name) {
			
			// Matches any name ending in tmp, whether file or directory; cleanZipFiles then acts
			// only on directories.
			return name.endsWith(TMP_EXT);
		}
	}

	/**
	 * Delete the extracted zip file directories older than DIR_DELETE_DAYS_OLD days.
	 * 
	 * @param tid
	 * @throws VermilionFatalException
	 */
	public static void cleanZipFiles(int tid) throws VermilionFatalException {
		
		String generatedReportsDir = getGeneratedReportsDirectory(tid);
		
		File dir = new File(generatedReportsDir);

		FilenameFilter fileNameFilter = new TmpZipFileFilter();
		
		// listFiles returns null when the directory is missing or cannot be read, and that case is
		// logged below as a warning, not an error.
		File[] fileList = dir.listFiles(fileNameFilter);

		Calendar delDateTime = Calendar.getInstance();
		// The cutoff is exactly one day before now, not midnight, so a directory last modified 25
		// hours ago is removed and one modified 23 hours ago is kept.
		delDateTime.add(Calendar.DATE, -DIR_DELETE_DAYS_OLD);
		
		try {
			
		    if (fileList == null) {
			    logManager.warn("The generated report directory [" + generatedReportsDir + "] does not exist for tid " + tid + ".");
			}
			else {

				logManager.info("Deleting temporary html zip file directories older than " + delDateTime.getTime());
			
			    for (File f : fileList) {
			
				    // Plain files ending in tmp are left in place.
				    if (f.isDirectory()) {
					
					    Date lastModifiedDate = new Date(f.lastModified());
					
					    Calendar lastModifiedDateCal = Calendar.getInstance();
					    lastModifiedDateCal.setTime(lastModifiedDate);
			
					    if (lastModifiedDateCal.before(delDateTime)) {
					        cleanZipFile(f);
					    }
				    }
			    }
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			String msg = "Error deleting temporary html zip file directories.";
			logManager.error(msg);
			// Any failure while deleting, including a runtime exception, stops the loop and is
			// rethrown as fatal with code 10.
			throw new VermilionFatalException(msg, 10, e);
		}
	}
	
	/**
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static boolean isUnzipped(File file) throws IOException, VermilionNonFatalException, VermilionFatalException {
		
		String strFileName = file.getAbsolutePath();
		// The path must contain .zip, or indexOf returns -1 and substring throws; the cut falls at
		// the first .zip anywhere in the absolute path, directory names included.
		String strZipFileName = strFileName.substring(0, strFileName.indexOf(ZIP_EXT));
		String strFileNameDir = strZipFileName + TMP_EXT;
		
		logManager.info(strFileNameDir);
		
		File dir = new File(strFileNameDir);

		// This only tests that the directory exists, not that extraction finished.
		return dir.isDirectory();
	}

	/**
	 * Delete the zip file directories and their contents.
	 * 
	 * @param zipFile
	 * @throws IOException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static void cleanZipFile(File zipFile) throws IOException, VermilionNonFatalException, VermilionFatalException {
		
		if (zipFile.isDirectory()) {
			
			logManager.info("Deleting directory [" + zipFile.getName() + "].");
			
            File[] fileList = zipFile.listFiles();
			
            // Children are removed first because File.delete cannot remove a non-empty directory;
            // the result of each delete is ignored.
            for (File f : fileList) {
				cleanZipFile(f);
			}
            
            zipFile.delete();
		}
		else {
			zipFile.delete();
			logManager.info("Deleting file [" + zipFile.getName() + "].");
		}
	}
	
	/**
	 * 
	 * @param file
	 * @param silent
	 * @throws IOException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static void extractZipFile(File file, boolean silent) throws IOException, VermilionNonFatalException, VermilionFatalException {
		
		// If silent is set, a missing zip is ignored; otherwise it is fatal with code 15002.
		if (file.exists()) {

			// The whole archive is held in memory, so its size is limited to the int range and the
			// available heap.
			byte[] bytes = HTMLHelper.getFileContents(file);

			// create directory to hold resulting files.
			String strFileName = file.getAbsolutePath();
			String strZipFileName = strFileName.substring(0, strFileName.indexOf(ZIP_EXT));
			strFileName = strZipFileName + TMP_EXT;

			// The target directory is named by the same rule isUnzipped uses, so the two agree on
			// where the extracted files are.
			extractZippedFiles(strFileName, bytes);
		}
		else if (!silent) {
			String msg = "HTML report zip file [" + file.getAbsolutePath() + "] not found.";
			logManager.error(msg);
			throw new VermilionFatalException(msg, 15002);
		}
	}

	/**
	 * Unzip zipped contents.
	 * 
	 * @param destPath
	 * @param zipContents
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static void extractZippedFiles(String destPath, byte[] zipContents)
			throws VermilionNonFatalException, VermilionFatalException {

		ZipInputStream zis = null;

		BufferedOutputStream dest = null;

		try {

			File dirFile = new File(destPath);

			// File.delete removes only an empty directory, so an existing directory with files in
			// it stays, and those files are skipped below as already present.
			if (dirFile.isDirectory()) {
				dirFile.delete();
			}

			if (!dirFile.isDirectory()) {
				logManager.info("Create directory");
				// mkdir creates only the last level, so the parent of destPath must already exist.
				dirFile.mkdir();
			}

			zis = new ZipInputStream(new ByteArrayInputStream(zipContents));

			logManager.info("Extracting zip file into directory " + destPath);

			ZipEntry entry;

			while ((entry = zis.getNextEntry()) != null) {

				logManager.info("Extracting zip file entry " + entry);

				byte data[] = new byte[BUFFER_LENGTH];

				if (entry.isDirectory()) {
					// Do nothing. Directories are made on demand
				} 
				else {
					File destFile = new File(VRMUtility.concatenateFilePathComponents(destPath, entry.getName()));

					// skip entries which would be written outside of the destination directory
					String destDirPath = dirFile.getCanonicalPath() + File.separator;
					if (!destFile.getCanonicalPath().startsWith(destDirPath)) {
						logManager.warn("Zip file entry " + entry.getName()
								+ " is outside of the destination directory. Skipping");
						continue;
					}

					File parentDir = destFile.getParentFile();
					if (parentDir != null && !parentDir.isDirectory()) {
						parentDir.mkdirs();
					}

					// Existing files are never overwritten; only missing ones are written.
					boolean fileExists = destFile.exists();

					if (!fileExists) {

						if (fileExists) {
							logManager.info("File " + entry.getName()
									+ " updated");
						} 
						else {
							logManager.info("File " + entry.getName()
									+ " created");
						}

						FileOutputStream fos = new FileOutputStream(destFile.getPath());
						dest = new BufferedOutputStream(fos, BUFFER_LENGTH);
						int count;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so this loop copies exactly one entry.
						while ((count = zis.read(data, 0, BUFFER_LENGTH)) != -1) {
							dest.write(data, 0, count);
						}

						// write the file to the disk
						dest.flush();
						dest.close();
					} 
					else {
						logManager.info("File " + entry.getName()
								+ " already exists. Skipping");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			logManager.error("Error extracting contents of zip file into directory " + destPath);
			// Any failure, even in a single entry, abandons the remaining entries and is reported
			// as non-fatal with code 10; files already written stay on disk.
			throw new VermilionNonFatalException("Error extracting contents of zip file into directory " + destPath,
					10, e);
		} 
		finally {

			if (zis != null) {

				try {
					zis.close();
				} 
				catch (IOException ignored) {
				}
			}
			if (dest != null) {
				try {
					dest.close();
				} 
				catch (IOException ignored) {
				}
			}
		}
	}
	
	/**
	 *  
	 *  
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static byte[] getFileContents(File file) throws IOException {

		FileInputStream fileInputStream = null;

		try {

			fileInputStream = new FileInputStream(file);

			// Get the size of the file
			long length = file.length();

			// You cannot create an array using a long type.
			// It needs to be an int type.
			// Before converting to an int type, check
			// to ensure that file is not larger than Integer.MAX_VALUE.
			if (length > Integer.MAX_VALUE) {
				throw new IOException("File " + file.getName() + " is too large to read");
			}

			// Create the byte array
			byte[] bytes = new byte[(int) length];

			int offset = 0;
			int numRead = 0;

			// read can return fewer bytes than requested, so the loop runs until the array is full
			// or read returns -1.
			while (offset < bytes.length && (numRead = fileInputStream.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}

			// If the file shrank after its length was taken, offset falls short and the read is
			// reported as incomplete.
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file " + file.getName());
			}

			// Close the input stream and return bytes
			fileInputStream.close();

			// Clearing the reference keeps the finally block from closing the stream a second
			// time.
			fileInputStream = null;

			return bytes;
			
		} 
		finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ioe) {
					// do nothing
				}
			}
		}
	}
}
