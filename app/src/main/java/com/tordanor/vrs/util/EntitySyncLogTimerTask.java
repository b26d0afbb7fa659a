/*
 * Deletes expired files from a tenancy's sync log directory each time the timer fires. run first
 * resolves the directory, then reads the expiry count from the schedule map, then lists the files
 * older than the cutoff under the delete key of mapFileProcess, and finally removes them. Each
 * step reads fields that the step before it set, so the order in run must be kept.
 */
package com.tordanor.vrs.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.MatchResult;

import org.jboss.logging.Logger;

public class EntitySyncLogTimerTask extends TimerTask{

	private static Logger log = Logger.getLogger(EntitySyncLogTimerTask.class);
	
	private int tid;
	private TreeMap<String,String> scheduleMap=null;
	private boolean isAudit=false;
	private boolean isLog=false;
	private String expiryProperty=null;
	private Integer expiryTimeoutValue=0;
	private String expiryUnit=null;
	private String syncLogPath;
	
	// files to process, keyed by action
	private HashMap<String,List<String>> mapFileProcess = new HashMap<String,List<String>>();
	private final String KEY_DELETE = "delete";

	
	public EntitySyncLogTimerTask(int tid, TreeMap<String,String> globalsMap){
		this.tid=tid;
		this.scheduleMap=globalsMap;
	}
	
	public void run() {
		if(log.isDebugEnabled()){
			log.debug("SyncLogTask Fired");
			log.debug("SCHEDULE: " + this.scheduleMap);
		}

		// Resolved on every run rather than in the constructor. Later steps join file names to it
		// by plain concatenation, so the path must end with a separator for the files to be found
		// inside the directory.
		syncLogPath = SyncLogHelper.getLogsPath(this.tid);
		mapHelper(this.scheduleMap);		
		checkFileExpiry();
		processFiles();
		
	}
	
	private void checkFileExpiry(){
		
		File file = null;
		List<String> listExpiredDelete = new ArrayList<String>();
		List<String> processDelete = null;

		Date lastModifiedDate = null;
		Date dateExpired = null;
		
		File logDirectory = new File(this.syncLogPath);
		String[] fileList = logDirectory.list();
		if (fileList == null) { fileList = new String[0]; }
		
		Calendar c = GregorianCalendar.getInstance();
		// Moves the cutoff back by expiryTimeoutValue calendar days from now. With a value of 14
		// and the task firing at noon on day 20, the cutoff is noon on day 6.
		c.add(Calendar.DATE, -this.expiryTimeoutValue);
		dateExpired = c.getTime();
		if(log.isDebugEnabled()){log.debug(dateExpired);}

		// mark files last modified before the expiry date for deletion
		for (String f : fileList) {
			file = new File(this.syncLogPath+f);
			lastModifiedDate = new Date(file.lastModified());
			// The comparison is strict, so a file last modified exactly at the cutoff is kept.
			if (lastModifiedDate.before(dateExpired)){
				listExpiredDelete.add(f);			
			}
			if(log.isDebugEnabled()){log.debug("Sync Log "+f+" has expired and is marked for deletion");
				log.debug("LASTMOD: " + lastModifiedDate);
				log.debug("LASTMOD: " + lastModifiedDate);}
		}

		processDelete = new ArrayList<String>();
		processDelete.addAll(listExpiredDelete);
		// mapFileProcess is filled here and read by processDeletion. put replaces the previous
		// run's list, so entries never build up across runs.
		this.mapFileProcess.put(KEY_DELETE, processDelete);
		if(log.isDebugEnabled()){log.debug("MAPFILEPROCESS-EXPIRED: " + this.mapFileProcess);}

	}
	
	/**
	 * SYNC_LOG_CLEANUP_EXPIRY_DAYS must be present and begin with digits. If it is missing, the
	 * Scanner construction throws; if it has no leading digits, findInLine returns null and
	 * match() throws IllegalStateException. Either way the run ends before anything is deleted.
	 */
	private void mapHelper(TreeMap<String,String> map){
		Scanner scanner = null;
		
		expiryProperty = map.get("SYNC_LOG_CLEANUP_EXPIRY_DAYS");
		
		// value is a number optionally followed by a unit character
		scanner = new Scanner(expiryProperty);
		// The greedy digit group takes every leading digit, and the optional group takes at most
		// one following word character. For "30d" the groups are "30" and "d"; for "7" the second
		// group is empty.
		scanner.findInLine("(\\d+)(\\w?)");

		MatchResult result = scanner.match();
		
		this.expiryTimeoutValue = Integer.parseInt(result.group(1));
		this.expiryUnit = result.group(2);
	}
	
	private void processFiles(){
		if(log.isDebugEnabled()){log.debug("PROCESS MAP: " + this.mapFileProcess.toString());}
		processDeletion();
	}

	private void processDeletion(){
		List<String> delete = this.mapFileProcess.get(KEY_DELETE);
		File fdel = null;
		String fileName = null;
		
		for (String f : delete) {
			fileName = this.syncLogPath + f;
			fdel = new File(fileName);
		
			// An entry can vanish between listing and deletion, so missing files are skipped.
			// Read-only files and failed deletes are only logged, so one bad file never stops the
			// rest of the loop.
			if (!fdel.exists()){
				log.warn("File " + fdel + " does not exist... Skipping");
				continue;
			}
			
			if (!fdel.canWrite()){
				log.warn("File " + fdel + " is read-only... Skipping");
				continue;
			}
			
			boolean isDeleted = fdel.delete();
			if (!isDeleted){
				log.warn("File " + fdel + " could not be deleted... Skipping");					
			}
		}
	}

}
