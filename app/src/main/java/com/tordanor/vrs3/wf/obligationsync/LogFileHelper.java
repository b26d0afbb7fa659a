/*
 * Writes a per-run UTF-8 text log for one obligation rule under the tenant's sync_logs directory.
 * The constructor builds the path and opens the writer, logMessage appends one line per call, and
 * closeResources flushes, closes and nulls the writer. After closeResources or any write failure
 * the writer is null, so later logMessage calls throw inside their own catch and are silently
 * dropped.
 */
package com.tordanor.vrs3.wf.obligationsync;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class LogFileHelper {

	private int tid;
	private BufferedWriter outp = null;
	private String fileName = null;

	public LogFileHelper(int tid,
			String obligationRuleCode)
			throws UnsupportedEncodingException, FileNotFoundException, VermilionFatalException {
		this.tid = tid;
		try {
			String rootPath = FilePropertyManager.getProperty(tid,
					"ROOT_DATA_PATH",
					"VRSGlobal.properties");
			String tenancyPrefix = TenantConfigUtility
					.getTenancySpecificDirectoryPrefix(tid);
			String path = "sync_logs/";
			String fullPath = VRMUtility.concatenateFilePathComponents(
					rootPath, tenancyPrefix, path);
			// The name is syncob_, the rule code, an underscore, then the current date with spaces
			// turned into underscores and colons into hyphens, ending in .log.
			fileName = fullPath + "syncob_"
					+ obligationRuleCode + "_"
					+ VRMUtility.getCurrentDate().replaceAll(" ", "_").replaceAll(":", "-") + ".log";
			File syncLogFile = new File(fileName);
			syncLogFile.getParentFile().mkdirs();
			syncLogFile.createNewFile();
			
			if (outp == null) {
				outp = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(fileName), "UTF8"));
			}
		} catch (Exception e) {
			// Any failure, including one while opening the writer, releases what was opened and is
			// rethrown as a fatal exception naming the file and tid.
			closeResources();

			throw new VermilionFatalException(
					"Couldn't initialize obligation sync log file, filename ["
							+ fileName + "], tid [" + tid + "]",
					10,
					e.getMessage());
		}
	}

	public void logMessage(int tid, String message) {
		try {
			outp.append(message + "\n");
		} catch (Exception e) {
			closeResources();
		}
	}

	public void closeResources() {
		if (outp != null) {
			try {
				outp.flush();
			} catch (Exception e) {
			}
			try {
				outp.close();
			} catch (Exception e) {
			}
			outp = null;
		}
	}
}
