/*
 * Polls an FTP folder for a complete backup set, copies its data files into a local subfolder
 * named after the set's prefix, removes them from the server and can upload a receipt file back.
 * main builds the shared instance, initialise loads every setting from property files, and
 * startPolling queues the first cycle on a Timer. Each processBackupCycle queues its successor
 * only when it finishes without error, so cycles never overlap. Any failure sends an error email
 * and stops polling for good. _lastBackupDate is reset on each received set and drives the alarm
 * raised when no set arrives within the configured minutes.
 */
package com.tordanor.vrs.backup;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.datamart.util.EmailHelper;
import com.tordanor.vrs.datamart.util.FTPHelper;
import com.tordanor.vrs.datamart.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRSBackupReceiver extends VRSBackupProcessor {
    
    // Instance Variables
    private static Log logManager = LogFactory.getLog(VRSBackupReceiver.class);
    /**
     * One Timer shared by all cycles: startPolling creates it, processBackupCycle schedules each
     * next run on it, and any cycle failure cancels it.
     */
    private static Timer _timer = null;
    /**
     * Created once in initialise and reused by every cycle, which connects at its start and
     * disconnects at its end.
     */
    FTPHelper _ftpHelper;
    
	// Instance Variables (Properties)
    private String _environmentName = "Unknown";
	private String _backupLocalFolder;
	private int _localRetention;
	private String _ftpServer;
	private int _ftpPort;
	private boolean _ftpUseActive = false;
	private String _ftpUser;
	private String _ftpPassword;
	private String _ftpRoot;
	private int _waitForPollSecs;
	private int _waitForNextBackupTimeout;
	private boolean _sendReceipt;
	private String _emailHost;
	private String _emailFrom;
	private String _emailTo;
	
	/**
	 * Time of the last received set, or of initialise if none has arrived yet; the no-backup
	 * timeout is measured from this value.
	 */
	private GregorianCalendar _lastBackupDate;
	 
	// main method
	public static void main(String[] args) {
		
		logManager.info("VRSBackupReceiver Starting");
		
		try {
			// add a hook into shutdown
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					logManager.info("VRSBackupReceiver Ending");
				}
			});
			
			// create instance and initialise
			backupProcessor = new VRSBackupReceiver();
			
			// Any exception from initialise, such as a non-integer numeric property, reaches the
			// catch below and ends the JVM with status 1.
			backupProcessor.initialise();
			// now start polling the directory
			backupProcessor.startPolling();
			
		} catch (Exception e) {
			logManager.error("Fatal Error in VRSBackupReceiver:" + e.getMessage(),e);
			System.exit(1);
		}
	}
		
	// overridden methods
	protected void initialise() throws VermilionFatalException {
		logManager.debug("Entering initialise()");
		
		// environment
		this._environmentName = FilePropertyManager.getProperty(1,"ENVIRONMENT_NAME","VRSBackupReceiver.properties");
        
        // local root
        this._backupLocalFolder = FilePropertyManager.getProperty(1,"BACKUP_LOCAL_FOLDER","VRSBackupReceiver.properties");
        // Ensures a trailing separator so the prefix folder can be appended: "/data/bk" becomes
        // "/data/bk/", while "D:\bk\" is left unchanged.
        if (!_backupLocalFolder.endsWith("\\") && !_backupLocalFolder.endsWith("/")) _backupLocalFolder = _backupLocalFolder + "/"; 
               
        // local_retention
        try {
        	// The key is read exactly as spelled here; any failure reading or parsing the value is
        	// reported as the same fatal error.
        	String sLocalRetention = FilePropertyManager.getProperty(1,"LOCAL_RENTENTION_DAYS","VRSBackupReceiver.properties");
        	this._localRetention = Integer.parseInt(sLocalRetention);
        } catch (Exception e) {
        	logManager.error("LOCAL_RENTENTION_DAYS must be an integer");
			throw new VermilionFatalException("LOCAL_RENTENTION_DAYS must be an integer", 0);
        }
        
        // ftp server
        this._ftpServer = FilePropertyManager.getProperty(1,"TARGET_FTP_SERVER","VRSBackupReceiver.properties");               
        
        // ftp port
        try {                      
        	String ssftpPort = FilePropertyManager.getProperty(1,"TARGET_FTP_PORT","VRSBackupReceiver.properties");
        	this._ftpPort = Integer.parseInt(ssftpPort);
        } catch (Exception e) {
			logManager.error("TARGET_FTP_PORT must be an integer");
			throw new VermilionFatalException("TARGET_FTP_PORT must be an integer", 0);        	
        }   
 
        // use active?
        try {
            // Unlike the other settings, this is read from VRSPollerGlobal.properties. Only the
            // value "1" turns the flag on, and a read failure leaves it false.
            this._ftpUseActive = "1".equals(FilePropertyManager.getProperty(1,"FTP_USE_ACTIVE","VRSPollerGlobal.properties"));
        } catch (VermilionFatalException e) {
        	// don't care
        }
        
        // ftp user
        this._ftpUser = FilePropertyManager.getProperty(1,"TARGET_FTP_USER","VRSBackupReceiver.properties");               

        // ftp password
        this._ftpPassword = FilePropertyManager.getProperty(1,"TARGET_FTP_PASSWORD","VRSBackupReceiver.properties");
        
        // ftp root
        this._ftpRoot = FilePropertyManager.getProperty(1,"TARGET_FTP_ROOT","VRSBackupReceiver.properties");
        // Forces both a leading and a trailing separator, so "backups" becomes "/backups/" before
        // it is passed to every FTP call.
        if (!_ftpRoot.endsWith("\\") && !_ftpRoot.endsWith("/")) _ftpRoot = _ftpRoot + "/";
        if (!_ftpRoot.startsWith("\\") && !_ftpRoot.startsWith("/")) _ftpRoot = "/" + _ftpRoot;
        
        // wait for poll secs property
        try {
        	String sWaitForPollSecs = FilePropertyManager.getProperty(1,"WAIT_FOR_POLL_SECS","VRSBackupReceiver.properties");
        	this._waitForPollSecs = Integer.parseInt(sWaitForPollSecs);
        } catch (Exception e) {
        	logManager.error("WAIT_FOR_POLL_SECS must be an integer");
			throw new VermilionFatalException("WAIT_FOR_POLL_SECS must be an integer", 0);
        }
        
        // wait for the next backup
        try {
        	// The value is in minutes and is compared with _lastBackupDate whenever a poll finds
        	// no files.
        	String sWaitForNextBackupTimeout = FilePropertyManager.getProperty(1,"WAIT_FOR_NEXT_BACKUP_TIMEOUT_MINS","VRSBackupReceiver.properties");
        	this._waitForNextBackupTimeout = Integer.parseInt(sWaitForNextBackupTimeout);
        } catch (Exception e) {
        	logManager.error("WAIT_FOR_NEXT_BACKUP_TIMEOUT_MINS must be an integer");
			throw new VermilionFatalException("WAIT_FOR_NEXT_BACKUP_TIMEOUT_MINS must be an integer", 0);
        }
        
        // send receipt property
        String sSendReceipt = FilePropertyManager.getProperty(1,"SEND_RECEIPT","VRSBackupReceiver.properties");
        // Only the exact string "1" enables the receipt; any other value disables it.
        if (sSendReceipt.equals("1")) this._sendReceipt = true; else this._sendReceipt = false;
        
        // email host
        this._emailHost = FilePropertyManager.getProperty(1,"EMAIL_HOST","VRSBackupReceiver.properties");
        
        // email from
        this._emailFrom = FilePropertyManager.getProperty(1,"EMAIL_FROM","VRSBackupReceiver.properties");
        
        // email to
        this._emailTo = FilePropertyManager.getProperty(1,"EMAIL_TO","VRSBackupReceiver.properties");
	
        // create ftp helper
        this._ftpHelper = new FTPHelper();
        
        // initialise the last backup date
        this._lastBackupDate = new GregorianCalendar();
        
	logManager.debug("Exiting initialise()");
	}
		
	protected void startPolling() {		
		logManager.debug("Entering startPolling()");
		try {
			logManager.info("Starting restore scheduler.");
			// initialise timer
			_timer = new Timer();
			TimerTask backupTimerTask = new VRSBackupProcessorTimerTask(this);

			// Runs the first cycle at once as a one-shot task. Later cycles are scheduled by
			// processBackupCycle itself, not at a fixed period.
			_timer.schedule(backupTimerTask,new Date());
			} catch (Exception e) {
    			// Errors are only logged and are not passed back to main.
    			logManager.error(e);			
			}               
		logManager.debug("Exiting startPolling()");
	}
	
	protected void processBackupCycle() {
		logManager.debug("Entering processBackupCycle()");
	
		// Sent in the error email; it stays "unknown" if the failure happens before a set is
		// found.
		String prefix = "unknown";	
		
		try {
			logManager.info("Poller cycle started.  Connecting to FTP Server");

			// connect to the ftp server
			this._ftpHelper.connect(this._ftpServer, this._ftpPort, this._ftpUser, this._ftpPassword, this._ftpUseActive);
			
			// find out what files there
			ArrayList<String> completeFiles = this._ftpHelper.findCompleteFiles(this._ftpRoot);
			
			// An empty list means no set is ready, which leads to the timeout check instead.
			if (completeFiles.size()>0) {
				logManager.info("Found files to download: " + completeFiles.size());
				
				// first file will end in .end - truncate and this is our unique key
				prefix = completeFiles.get(0).substring(0,15);
				// Drops the marker entry so only data files are downloaded; the marker is deleted
				// separately by name.
				completeFiles.remove(0);
				String permFolder = this._backupLocalFolder + prefix + File.separator;

				// create the directory
				(new File(permFolder)).mkdirs();
				
				// download files
				for (String backupFile : completeFiles) {
					logManager.info("Downloading to file store: " + backupFile);
					this._ftpHelper.downloadFile(this._ftpRoot, backupFile, permFolder);
				}
						
				// now delete the files on FTP
				logManager.info("Deleting files from FTP");
				// Deletion starts only after every download has returned, so an exception during
				// download leaves the server files in place.
				this._ftpHelper.deleteFile(this._ftpRoot, prefix+".end");
				for (String backupFile : completeFiles) {
					this._ftpHelper.deleteFile(this._ftpRoot, backupFile);
				}			
								
				if (this._sendReceipt) {
					// confirm with the publishing server
					logManager.info("Uploading confirmation file");
					// The receipt goes into the set's own local folder, for example
					// PREFIX/PREFIX1.stat, and is then uploaded to the FTP root.
					String statusFile = permFolder + prefix + "1.stat";
					FileHelper.writeToLogFile(new File(statusFile), "done");			
					this._ftpHelper.uploadFile(this._ftpRoot, statusFile);
				}
				
				// reset the last backup date
				this._lastBackupDate = new GregorianCalendar();
				
				// cleanup old backups
				logManager.info("Cleaning up old backups");
				// Passes the local root and the retention day count read from
				// LOCAL_RENTENTION_DAYS.
				FileHelper.deleteOldFiles(this._backupLocalFolder, this._localRetention);
			
				// send success email
				logManager.info("Send success email");
				EmailHelper.sendBackupSuccessEmail(this._emailHost, this._emailTo, this._emailFrom, this._environmentName, prefix);
				
			} else {
				// check timeout on no file coming through
				GregorianCalendar cutOff = new GregorianCalendar();
				// Example: with a timeout of 60 at 10:00 the cut-off is 09:00, so a last backup at
				// 08:59 raises the fatal error. The catch below turns it into an error email and a
				// cancelled timer.
				cutOff.add(Calendar.MINUTE, (-this._waitForNextBackupTimeout));
				// see if last backup is before cutOff
				if (this._lastBackupDate.before(cutOff)) {
					logManager.error("The backup receiver did not detect another backup within " + this._waitForNextBackupTimeout + " minutes.");
					throw new VermilionFatalException("The backup receiver did not detect another backup within " + this._waitForNextBackupTimeout + " minutes.", 0);
				}				
			}
								
			// disconnect
			this._ftpHelper.disconnect();
															
			// and reset.. can start again after the poll wait
			logManager.info("Reset Listener.  Will wait for " + this._waitForPollSecs + " seconds.");
			// A fresh task is needed because a TimerTask cannot be scheduled twice. The delay
			// counts from the end of this cycle, so a 30-second setting means 30 seconds between
			// cycles, not a run every 30 seconds.
			TimerTask backupTimerTask = new VRSBackupProcessorTimerTask(this);

			GregorianCalendar nextRunDateTime = new GregorianCalendar();
			nextRunDateTime.add(Calendar.SECOND, this._waitForPollSecs);
			_timer.schedule(backupTimerTask,nextRunDateTime.getTime());			
						
		} catch (Exception e) {
			logManager.error("Exception occurred:" + e.getMessage(),e);
			// Cancelling the timer ends all polling; no later cycle is scheduled after an error.
			_timer.cancel();
			EmailHelper.sendBackupErrorEmail(this._emailHost, this._emailTo, this._emailFrom, e.getMessage(), this._environmentName, prefix);
		} finally {
			// close out ftp
			if (this._ftpHelper != null) this._ftpHelper.disconnect();
		}
	
		logManager.debug("Exiting processBackupCycle()");
	}
}
