/*
 * Groups file-system helpers: a line-by-line properties loader with strict checks, recursive
 * directory deletion, whole-file reads into bytes or UTF-8 text, and recursive collection of .xml
 * or .zip files. Failures while loading properties or decoding text end in
 * VermilionFatalException, while a failed byte read only logs and returns null. The two file
 * searches share hasSuffix for extension matching and add their results to a list the caller
 * passes in.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUtils  {
	static Log log = LogFactory.getLog(FileUtils.class);

    // ----------------------------------------------------------------------------------------------------------------
    public static Properties loadPropertiesFile(String filename) throws VermilionFatalException {
  
		// Parses lines itself instead of calling Properties.load. Each line is trimmed, and blank
		// lines and lines starting with # or ! are skipped. Every other line must hold exactly one
		// "=" with a non-empty key and value, or the whole load fails. A null or empty filename
		// skips the loop and returns an empty Properties object.
		String msg = "Loading properties file:  " + filename;
        log.info(msg);
       
        Properties prop = new Properties();
        Scanner scanner = null;
        
		try {
			if ((filename != null) && (filename.length() > 0)) {
				scanner = new Scanner(new File(filename));

				while (scanner.hasNextLine()) {
					String line = scanner.nextLine();

					line = line.trim();

					if (line.length() == 0) {
						// empty line
					} else if (line.startsWith("#") || line.startsWith("!")) {
						// comment
					} else {

						// "a=b=c" fails here because the first and last "=" differ; "key=" passes
						// this check, but split returns only "key", so the value becomes "" and
						// the next check rejects it.
						if (line.contains("=") && (line.indexOf("=") == line.lastIndexOf("="))) {
							String[] lineSplit = line.split("=");
							
							String propertyKey =   lineSplit[0].trim();
							String propertyValue = ((lineSplit.length > 1) ?  lineSplit[1].trim() : "");
							
							if ((propertyKey.length() == 0) || (propertyValue.length() == 0))  {
								String err = "Property file contains invalid line  [" + line + "]";
								log.error(err);
								throw new VermilionFatalException(err, 15103);									
							} 
							
							  // convert double back slash '\\' to single slash '\' in property file(Windows)
							propertyValue = propertyValue.replaceAll("\\\\\\\\", "\\\\");

							// A key that appears again later in the file overwrites its earlier
							// value.
							prop.setProperty(propertyKey, propertyValue);
						} else {
							String err = "Property file contains invalid line  [" + line + "]";
							log.error(err);
							throw new VermilionFatalException(err, 15103);							
						}
					}
				}

			}
		}  catch (IOException e) {
			// A missing file arrives here as FileNotFoundException, a kind of IOException, and is
			// rethrown as a fatal exception.
			String err = "Unable to load property file [" + e.toString() + "]";
			log.error(err);
			throw new VermilionFatalException(err, 15103);					
		} finally {
			// scanner is still null when the filename was empty or the Scanner constructor threw,
			// hence the check.
			if (scanner != null) {
				scanner.close();
			}
		}

		String msg1 = "File " + filename + " loaded successfully:";
        log.info(msg1);
		return prop;
	}
    
    // ----------------------------------------------------------------------------------------------------------------
    // Delete a non empty directory even if it has sub directories inside
    public static void deleteDirectory(File src) throws IOException {
    	log.debug("Deleting directory: " + src);

		// Contents are removed first because File.delete removes a directory only when it is
		// empty; subdirectories recurse, and src itself is deleted at the end.
		File[] files = src.listFiles();

		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				log.debug(" - deleting file: " + files[i]);
				files[i].delete();
			} else if (files[i].isDirectory()) {
				deleteDirectory(files[i]);
			}
		}

		src.delete();	
    }     

	// ----------------------------------------------------------------------------------------------------------------
	public static byte[] readFileToByteArray(File filePath) throws VermilionFatalException {
		log.debug("Reading file data: " + filePath.getAbsolutePath());
		 
		// The buffer is sized from File.length cast to int and filled by a single read call.
		byte[] bytes = new byte[(int) filePath.length()];
	    BufferedInputStream inputStream = null;
	    
	    try {
	    	inputStream = new BufferedInputStream(new FileInputStream(filePath));
	        inputStream.read(bytes);
	    } catch (IOException ioe) {
			String err = "Unable to load file [" + filePath + "]";
			log.error(err);
			// Returns null instead of throwing; the finally block still runs closeStream.
			return null;
	    }finally {
	    	closeStream(inputStream);
	    }
 	     
	    return bytes;
	}

	// ----------------------------------------------------------------------------------------------------------------
	public static String readFileToString(File filePath) throws VermilionFatalException {
		log.debug("Loading file: " + filePath.getAbsolutePath());
		byte[] buffer = readFileToByteArray(filePath);
		if (buffer == null) {
			throw new VermilionFatalException("Unable to load file [" + filePath + "]", 15103);
		}
		
		String str = null;
		try {
			// Decodes the bytes as UTF-8; an UnsupportedEncodingException is wrapped in a fatal
			// exception.
			str = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			String msg = "Unsupported character encoding in input file [" + filePath + "]. Expecting UTF-8.";
			throw new VermilionFatalException(msg, 15103, uee); 
		}
	    
		return str;
	}
	// ----------------------------------------------------------------------------------------------------------------
	public static void getListOfXMLFilesInDir(String folderPath, List<File> list) {
		File folder = new File(folderPath);
		// Appends matches to the caller's list without clearing it, so repeated calls accumulate
		// results.
		getListOfFilesInDir(folder, list, "xml");
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	public static void getListOfZipFilesInDir(String folderPath, List<File> list) {
		File folder = new File(folderPath);
		getListOfFilesInDir(folder, list, "zip");
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	private static void getListOfFilesInDir(File folder, List<File> list, String suffix) {
		// A null or non-directory path leaves the list unchanged.
		if (folder == null || !folder.isDirectory()) {
			return;
		}

		File[] files = folder.listFiles();

		for (int j = 0; j < files.length; j++) {
			if (files[j].isDirectory()) {
				getListOfFilesInDir(files[j], list, suffix);
			} else {
				if (hasSuffix(files[j], suffix)) {
					list.add(files[j]);
				}
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	private static boolean hasSuffix(File file, String suffix) {
		if (file == null) {
            return false;
        } else if (suffix == null || suffix.length() == 0)
        {
            return true;
        } else
        {
        	String fileName = file.getName();
        	
    		// With no dot, lastIndexOf gives -1 and the whole name becomes the extension, so a
    		// file named "xml" matches. "report.XML" matches "xml" because the comparison ignores
    		// case.
    		int lastDotIndex = fileName.lastIndexOf(".");
    		
    		String extension = fileName.substring(lastDotIndex + 1, fileName.length());
    		
    		if (extension.equalsIgnoreCase(suffix)) {
    			return true;
    		} else {
    			return false;
    		}
        }
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	private static void closeStream(BufferedInputStream is) {
		try {
			// If the stream was never opened, is is null, and the resulting NullPointerException
			// is caught below, so only a warning is logged.
			is.close();
		} catch (Exception e) {
			log.warn("FileUtils: Couldn't close stream");
		}
		return;
	}
}
