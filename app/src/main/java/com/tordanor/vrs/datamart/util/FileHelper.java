/*
 * Local file utilities for the data mart: copying, moving, deleting, listing, archiving and
 * pruning directories. Backups and archives shell out to external programs (xcopy, and an archiver
 * given by path) and treat a nonzero exit code as fatal, except xcopy's 1 (no files found to
 * copy). copyFile and moveFile share a polling wait that gives a late-arriving source 500 ms per
 * retry, and moveFile is built from copyFile and delete. listDirectory returns paths relative to
 * the listed directory's parent, so addToZip and deleteOldFiles rebuild full paths from that
 * parent.
 */
package com.tordanor.vrs.datamart.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileHelper {
	private static Log logManager = LogFactory.getLog(FileHelper.class);


	public static void backupDirectory(String sourceRoot, String targetRoot, String type) throws VermilionFatalException {

		try {
			
			// Converted to backslashes because the paths are passed to xcopy on Windows.
			sourceRoot = sourceRoot.replace('/', '\\');
			targetRoot = targetRoot.replace('/', '\\');

			// Make sure directory paths end in \
			
			File fi = new File(sourceRoot);
			
			if (fi.isDirectory()) {
				if (!sourceRoot.endsWith("\\") && !sourceRoot.endsWith("/")) {
					sourceRoot += "\\";
				}
				
				if (!targetRoot.endsWith("\\") && !targetRoot.endsWith("/")) {
					targetRoot += "\\";
				}
			} else {
				// For a file source, targetRoot is trimmed to its folder: "D:\bk\x.txt" becomes
				// "D:\bk\", and a path with no backslash becomes empty.
				targetRoot = targetRoot.substring(0,  targetRoot.lastIndexOf((int)'\\')+1);
			}
			
			File fTargetRoot = new File(targetRoot);
			
			// The existing target's contents are removed but the folder itself is kept (delTopItem
			// false), and mkdirs then makes sure it exists.
			if (fTargetRoot.exists()) {
				FileHelper.delete(fTargetRoot, false);
			}
			
			fTargetRoot.mkdirs();
			
			String flag = "";
			// Type "F" means a full copy; any other value adds /M, which copies only files with
			// the archive attribute set and clears that attribute afterwards.
			if (!type.equals("F")) {
				flag = " /M";
			}
				
			String command = null;
			
			// /E also copies subdirectories, including empty ones; /Y overwrites without prompting
			// and /Q suppresses the per-file listing.
			if (fi.isDirectory()) {
				// source is directory
				command = "xcopy \"" + sourceRoot + "*.*\" \"" + targetRoot + "\"" + flag + " /E /Y /Q";
			} else {
				// source is file
				command = "xcopy \"" + sourceRoot + "\" \"" + targetRoot + "\"" + flag + " /Y /Q";
			}

			logManager.info("Copy command:" + command);
			Process p = Runtime.getRuntime().exec(command);
			// Blocks until xcopy exits. A nonzero exit code other than 1 (no files were found to
			// copy, e.g. none with the archive attribute set under /M) is fatal, and every
			// exception, including that one, is rewrapped with the "Exception in backupDirectory"
			// prefix.
			p.waitFor();
			int ret = p.exitValue();
			
			if (ret != 0 && ret != 1) {
				logManager.error("xcopy backup returned error code " + ret);
				throw new VermilionFatalException("xcopy backup returned error code " + ret, 0);
			}
			
		} catch (Exception e) {
			logManager.error("Exception in backupDirectory:" + e.getMessage());
			throw new VermilionFatalException("Exception in backupDirectory:" + e.getMessage(), 0, e);
		}
 

	}
	
	
	
	/**
	 * Copies a full directory to a temp directory
	 * 
	 * @param root
	 *            File representing a source root directory
	 * @param tempRoot
	 *            The temp folder to copy to
	 * @throws VermilionFatalException
	 *             if there is an error that cannot be recovered from
	 */
	public static void copyDirectory(File root, File tempRoot, int retries) throws IOException, VermilionFatalException {
		// Recursively mirrors root into tempRoot, creating each missing directory with mkdir, so
		// tempRoot's parent must already exist. Files go through copyFile with overWrite false, so
		// any file already present in the target aborts the copy with a fatal exception. retries
		// is passed unchanged to every file.
		if (root.isDirectory()) {
			// copy is a directory, recurse
			if (!tempRoot.exists()) {
				tempRoot.mkdir();
			}
			String[] children = root.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(root, children[i]), new File(tempRoot, children[i]), retries);
			}
		} else {
			// Source is a file copy it to temp dir
			copyFile(root, tempRoot, false, retries);
		}
	}
	
	/**
	 * Copies a file to a destination folder
	 * 
	 * @param fromFile
	 *            Fully qualified from file name to copy from
	 * @param toFile
	 *            Fully qualified dest file name to copy to (it may not exist yet
	 *            but it will be created)
	 * @param overWrite
	 *            if true will overwrite target file if it already exists
	 * @throws VermilionFatalException
	 *             if behaviour is untoward
	 */
	public static void copyFile(File fromFile, File toFile, boolean overWrite, int retries) throws IOException, VermilionFatalException {
		logManager.info("Moving file " + fromFile.getCanonicalPath() + " to " + toFile.getCanonicalPath());
		String error = null;

		// With retries 4 the source gets up to 2 seconds (4 × 500 ms) to appear; an interrupt only
		// cuts one wait short.
		boolean exists = fromFile.exists();
		
		// Wait up to 500 milliseconds * retries for the source file to appear.
		while (!exists && retries > 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					//Do nothing
				}
				
				retries--;
				exists = fromFile.exists();
		}
		
		// The checks run in order: missing source, unreadable source, then an existing target
		// without overWrite. The first one that applies is logged and thrown.
		if (!exists) {
			error = "copyFile:Source file does not exist:" + fromFile.getName();
		} else if (!fromFile.canRead()) {
			error = "copyFile:Source file cannot br read:" + fromFile.getName();
		} else if (toFile.exists() && !overWrite) {
			error = "copyFile:Destination file already exists:" + toFile.getName();
		}

		if (error != null) {
			logManager.error(error);
			throw new VermilionFatalException(error, 0);
		}

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			// When overWrite is true, opening the stream truncates the existing target.
			out = new FileOutputStream(toFile);

			byte[] buf = new byte[32768]; // 32K buffer
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

		} finally {
			// Both streams are closed on every path, and a close failure propagates as
			// IOException.
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Moves a file
	 * 
	 * @param sourceFile
	 *            The source file (incl. path) that need to be moved
	 * @param destFolder
	 *            The destination folder (that file will be moved to)
	 * @return true if the file was moved
	 * @throws IOException
	 *             if unable to move file
	 * @throws VermilionFatalException
	 *             if invalid arg passed
	 */
	public static boolean moveFile(String sourceFile, String destFolder, int retries) throws IOException, VermilionFatalException {
		logManager.info("Moving file " + sourceFile + " to " + destFolder);
		File file = new File(sourceFile);
		File dest = new File(destFolder);

		// The destination folder and its parents are created before the source is even checked.
		dest.mkdirs();
		boolean didMove = false;
		boolean exists = file.exists();
		
		// Wait up to 500 milliseconds * retries for the source file to appear.
		while (!exists && retries > 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					//Do nothing
				}
				
				retries--;
				exists = file.exists();
		}
		
		if (!exists) {
			logManager.error("Source file does not exists for moving file " + file.getPath());
			throw new VermilionFatalException("Source file does not exists for moving file " + file.getPath(), 0);
		}

		File newFile = new File(dest, file.getName());

		// Comparing canonical paths detects a move onto itself. That case returns false without
		// touching the file; every other completed move returns true.
		if (file.getCanonicalPath().equals(newFile.getCanonicalPath())) {
			logManager.info("Source and Destination are the same.  Not moving " + newFile.getPath());
		} else {
			// An existing target is deleted first, so the copy below can run with overWrite false.
			if (newFile.exists()) {
				logManager.warn("Target file already exists moving file so will delete" + newFile.getPath());
				FileHelper.delete(newFile, true);
			}
			// The move is a copy followed by a delete, so if the source cannot be deleted
			// afterwards, the fatal exception leaves both files in place.
			copyFile(file, newFile, false, retries);
			FileHelper.delete(file, true);
			didMove = true;
		}
		return didMove;

	}
	
	/**
	 * Deletes a directory recursively.
	 * 
	 * @param dir
	 *            The current directory
	 * @param delTopItem
	 *            true if the directory passed is to be deleted as well
	 * @throws VermilionFatalException
	 *             if there is an error that cannot be recovered from
	 */
	public static void delete(File dir, boolean delTopItem) throws VermilionFatalException {

		// Children are removed depth-first before their parent, because a directory must be empty
		// to be deleted. With delTopItem false only the contents are removed.
		if (dir.isDirectory()) {
			// It is a directory, recurse
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// Recurse on each child if file, then delete
				FileHelper.delete(new File(dir, children[i]), true);
			}
		}

		if (delTopItem) {
			// Up to 5 attempts 10 ms apart. A path that never deletes, including one that does not
			// exist, ends in the fatal exception below.
			int tryCount = 5;
			boolean success = false;

			do {  // retry delete as sometimes lock needs time to clear
				success = dir.delete();
				if (!success) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException ie) {
					}
				}
				tryCount--;
			} while (!success && tryCount > 0);

			if (!success) {
				// Couldn't delete for some reason, throw an exception
				throw new VermilionFatalException("Could not delete " + dir.getAbsolutePath(), 0);
			}
		}
	}

	/**
	 * Runs the archiver at exe7Z to build tmpZipFile from source, splitting the output into
	 * volumes of maxFileSize, then moves every entry in tmpZipFile's folder into targetFolder. The
	 * zip must not already exist. source is appended unquoted, so it is passed through as raw
	 * command-line arguments.
	 */
	public static void addToZip(String source, String tmpZipFile, String targetFolder, String exe7Z, String maxFileSize, int retries) throws VermilionFatalException {
		
		logManager.info("Creating Zip file(s) " + tmpZipFile + " from " + source + ". Target: " + targetFolder);
		
		File zip = new File(tmpZipFile);
		if (zip.exists()) {
			logManager.error("Error trying to create zip " + tmpZipFile + ". File already exists.");
			throw new VermilionFatalException("Error trying to create zip " + tmpZipFile + ". File already exists.", 0);
		}
		
		try {
			
			// "a" adds to an archive, -r recurses, -v sets the volume size, -bd turns off the
			// progress indicator and -y answers yes to prompts.
			String command = "\"" + exe7Z +  "\" a -r -v" + maxFileSize + " -bd -y \"" + tmpZipFile + "\" " + source;
			
			logManager.info("Command is :" + command);
			// Split on whitespace as Runtime.exec(String) does; standard error is merged into
			// standard output so that neither stream can fill up and block the archiver.
			Process p = new ProcessBuilder(command.split("[ \t\n\r\f]+")).redirectErrorStream(true).start();
			
			BufferedReader brOut;
			BufferedReader brErr;
			String line;

			brOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    brErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		                  
		    logManager.debug("7Zip log follows");
		    // Standard output, which carries standard error too, is read to the end and goes only
		    // to the debug log; the error stream itself is then empty.
		    while ((line = brOut.readLine()) != null) {
		        logManager.debug(line);
		    }
		    
		    while ((line = brErr.readLine()) != null) {
		        logManager.debug(line);
		    }
		    
		    brOut.close();
		    brErr.close();
		    
			p.waitFor();
			int ret = p.exitValue();
			
			// A nonzero exit is fatal and is rewrapped by the catch below.
			if (ret != 0) {
				logManager.error(exe7Z + " returned error code " + ret);
				throw new VermilionFatalException(exe7Z + " returned error code " + ret, 0);
			}

			File zipRoot = new File(tmpZipFile).getParentFile();
			
			// A non-recursive listing of the zip's folder returns entries as "<folder>\<name>", so
			// prefixing the folder's parent rebuilds full paths: for C:\tmp\z\a.zip, "z\a.zip.001"
			// becomes "C:\tmp\z\a.zip.001". Every entry in that folder is moved, not only the
			// volumes.
			ArrayList<String> files = listDirectory(zipRoot, false);
			
			for (String file : files) {
				file = zipRoot.getParent()  + File.separator + file;
				moveFile(file, targetFolder, retries);
			}
			
		} catch (Exception e) {
			logManager.error("Exception in addToZip:" + e.getMessage());
			throw new VermilionFatalException("Exception in addToZip:" + e.getMessage(), 0, e);
		}
	}
	
	/**
	 * Walks the tree with a stack instead of recursion. Each path starts with the directory's own
	 * name and is relative to its parent: listing "/a/b" gives "b/x.txt" and "b/sub". Subfolders
	 * are listed as entries and descended only when readSubFolders is true. An unreadable file, or
	 * an entry that is neither file nor directory, aborts with a fatal exception. A directory that
	 * cannot be listed is skipped.
	 */
	public static ArrayList<String> listDirectory(File directory,  boolean readSubFolders) throws VermilionFatalException {
		
		Stack<String> stack = new Stack<>();
		ArrayList<String> list = new ArrayList<>();
		
		// A plain file returns just its own name, with no folder prefix, or an empty list if it
		// cannot be read.
		if (directory.isFile()) {
			if (directory.canRead()) {
				list.add(directory.getName());
			}
			return list;
		}
		
		String root = directory.getParent(); 
		stack.push(directory.getName());
		while (!stack.empty()) {

			String current = stack.pop();
			File curDir = new File(root, current);
			String[] fileList = curDir.list();
			if (fileList != null) {
				for (String entry : fileList) {
					File f = new File(curDir, entry);
					
					if (f.isFile()) {
						if (f.canRead()) {
							list.add(current + File.separator + entry);
						} else {
							logManager.error("File " + f.getPath() + " is unreadable");
							throw new VermilionFatalException("File " + f.getPath() + " is unreadable", 0);
						}
					} else if (f.isDirectory()){
						list.add(current + File.separator + entry);
						if (readSubFolders) {
							stack.push(current + File.separator + f.getName());
						}
					} else {
						logManager.error("Unknown entry: " + f.getPath());
						throw new VermilionFatalException("Unknown entry: " + f.getPath(), 0);
					}
				}
			}
		}
		
		return list;
	}
	
	public static void deleteOldFiles(String root, int ageInDays) throws VermilionFatalException {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
		GregorianCalendar cutOffDate = new GregorianCalendar();
		// Adding to DAY_OF_WEEK moves the calendar back by whole days, so ageInDays 7 gives the
		// current moment seven days earlier.
		cutOffDate.add(Calendar.DAY_OF_WEEK, -ageInDays);
		String cutOff = sdf.format(cutOffDate.getTime());
		
		File rootFile = new File(root);
		List<String >fileList = listDirectory(rootFile, false);
		
		for (String fileName : fileList) {
			// listDirectory prefixes root's own name, so the path is rebuilt from root's parent.
			File folder = new File(rootFile.getParentFile(), fileName);
			if (folder.isDirectory()) {
				// Folder names are compared as text against the cutoff in yyyyMMdd-HHmm form. For
				// folders named that way, text order matches time order, so older stamps sort
				// lower and are deleted recursively. Plain files in root are never removed.
				if (folder.getName().compareTo(cutOff) < 0) {
					logManager.info("Cleaning up old backups in folder: " + folder);
					FileHelper.delete(folder, true);
				}
			}
		}
		
	}
	
	/**
	 * Appends text to the supplied log file, creating it if needed
	 * 
	 * @param logFile
	 *            The log file to write to
	 * @param text
	 *            The text string to write
	 * @throws VermilionFatalException
	 *             if an error occurs that cannot be recovered from
	 */
	public static void writeToLogFile(File logFile, String text) throws VermilionFatalException {
		Writer out = null;
		try {
			if (!logFile.exists()) {
				logManager.info("Creating log file in " + logFile.getPath());
				logFile.createNewFile();
			}

			// Append mode with the platform default charset adds text after any existing content;
			// no newline is added.
			out = new OutputStreamWriter(new FileOutputStream(logFile, true));
			out.write(text);
			out.close();
		} catch (Exception e) {
			logManager.error("Exception occurred:" + e.getMessage(), e);
			throw new VermilionFatalException("Exception occurred:" + e.getMessage(), 0, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
				}
			}
		}

	}
	
	/**
	 * A simple fn to delete a file.
	 * @param dir
	 * @param fileName
	 */
	public static void deleteFile(String dir, String fileName){
		// Deletes only a regular file; directories and missing paths are left alone. Neither a
		// failed delete nor an exception reaches the caller, apart from the log.
		File f = null;
		try{
			f = new File(dir, fileName);
			if(f.isFile()){
				f.delete();
			}
		}catch(Exception e){
			logManager.error("Couldn't delete a file[" + fileName +"], error message: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Copy files (not directories) in specified directory to another directory.
	 * The source will not be deleted
	 * @param sourceLocationPath
	 * @param targetLocationPath
	 * @return true for success, false for failure.
	 */
	public static boolean copyFiles(String sourceLocationPath, String targetLocationPath) {
		// Copies only top-level regular files, overwriting any target with the same name, and
		// ignores subfolders. A failure on one file is logged and makes the result false, but the
		// loop goes on. A source that is not a directory copies nothing and returns true.
		File sourceLocation = new File(sourceLocationPath);
		File targetLocation = new File(targetLocationPath);
		boolean success = true;
		InputStream in = null;
		OutputStream out = null;
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			File[] files = sourceLocation.listFiles();
			
			for (File file : files) {
				try {
						if (file.isFile()) {
							in = new FileInputStream(file);
							out = new FileOutputStream(targetLocation + "/" + file.getName());

							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
						}
				} catch (IOException ioe) {
					logManager.error("Couldn't copy a file[" + file.getAbsolutePath() +"], error message: " + ioe.getMessage(), ioe);
					success = false;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
						}
					}

				}
			}

		} 
		return success;
	}
	
	/**
	 * Creates the directory if it does not already exist
	 * @param dirPath
	 * @return true if the directory exists or was created
	 */
	public static boolean createDir(String dirPath) {
		// mkdir creates only the last path element, so false is returned when a parent is missing
		// or the path exists as a file.
		File f = new File(dirPath);
		if (f.exists() && f.isDirectory()) {
			return true;
		} else {
			return new File(dirPath).mkdir();
		}
	}
	
}
