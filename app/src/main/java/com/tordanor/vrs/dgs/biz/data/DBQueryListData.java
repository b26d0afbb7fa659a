/*
 * Keeps, for each transaction id, the queries submitted and the snapshot tables taken, so repeat
 * requests within one transaction can be spotted. getInstance hands out one shared instance per
 * tid from a static map. The instance methods check and record strings under that instance's lock.
 * resetDBQueryList empties the lists, but nothing in this class removes an instance from the map.
 */
package com.tordanor.vrs.dgs.biz.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *  Used to keep track of Snapshots and the list of queries that are being executed.
 *  The key of this is tid and will return the global list of requests and the snapshots
 *  that have been taken for that tid.
 */
public class DBQueryListData implements Serializable{

	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 1l;
	/**
	 * A static registry keyed by tid; entries last as long as the class and are not part of any
	 * serialised instance.
	 */
	private static Hashtable<Integer,DBQueryListData> dbQueryManagers = new Hashtable<Integer,DBQueryListData>();
	
	private int tid;
	private ArrayList<String> alDBQueryListData;

	// Stores the snapshot tables that have been taken
	private ArrayList<String> alSnapshotsTaken;
			
	private DBQueryListData(int tid) {
		this.tid = tid;
		alDBQueryListData = new ArrayList<String>();
		alSnapshotsTaken = new ArrayList<String>();
	}
	
	/**
	 * Static and synchronized, so two threads asking for a new tid at once still get the same
	 * instance. Example: getInstance(4) twice returns one object, while getInstance(5) creates a
	 * second.
	 */
	public static synchronized DBQueryListData getInstance(int tid) {
		DBQueryListData dbQueryManager = dbQueryManagers.get(tid);
		if ( dbQueryManager == null ) {
			dbQueryManager = new DBQueryListData(tid);
			dbQueryManagers.put(tid, dbQueryManager);
		}
		return dbQueryManager;
	}
			
	/**
     * This method adds DST query to internal DST Query list.
     *
     * @param strDstInputLD the query to add
     */
    public synchronized void addDBQueryData(String strDstInputLD)
	{
    	// Duplicates are ignored; matching uses String.equals.
    	if (!alDBQueryListData.contains(strDstInputLD))
    		alDBQueryListData.add(strDstInputLD);
	}

	/**
   	 * This method removes an entry from internal DST Query list.
   	 *
   	 * @param strDstInputLD the query to remove
     */
    public synchronized void removeDBQueryData(String strDstInputLD)
    {
        alDBQueryListData.remove(strDstInputLD);
    }
    
    public synchronized void addSnapshotData(String strSnapshotData)
	{
    	if (!alSnapshotsTaken.contains(strSnapshotData))
    		alSnapshotsTaken.add(strSnapshotData);
	}
    
    /**
     * Checks and records in one synchronized step: the first call with "T1" adds it and returns
     * false, and every later call returns true until resetDBQueryList runs.
     */
    public synchronized boolean isSnapshotTaken(String strSnapshotData) {
    	boolean bSnapshotTaken=true;
    	if (!alSnapshotsTaken.contains(strSnapshotData)) {
    		alSnapshotsTaken.add(strSnapshotData);
    		bSnapshotTaken=false;
    	}
    	return bSnapshotTaken;
    }
    
    /**
     * Check the query is already submitted or not.
     * @param strDstInputLD
     * @return boolean true|false
     */
    public synchronized boolean isSubmittedQuery(String strDstInputLD) {
    	// Same pattern as isSnapshotTaken but on the query list, so of several callers with the
    	// same query only the first sees false.
    	boolean bSubmitted=true;
    	if (!alDBQueryListData.contains(strDstInputLD)) {
    		//add it to the list to be used next time when checking
    		alDBQueryListData.add(strDstInputLD);
    		bSubmitted=false;
    	}
    	return bSubmitted;
    }
    
    /**
     * Reset the current DBQueryListData.
     *
     */
    public synchronized void resetDBQueryList() {
    	// Both lists are replaced rather than cleared; the tid and the registry entry stay.
    	alDBQueryListData = new ArrayList<String>();
    	alSnapshotsTaken = new ArrayList<String>();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public synchronized String toString() {
    	StringBuilder sbDBQueryListData = new StringBuilder();
    	sbDBQueryListData.append("tid: " + tid + "\n");
    	sbDBQueryListData.append("alDBQueryListData: ");
    	Iterator<String> itData = alDBQueryListData.iterator();
    	while(itData.hasNext()) {
    		sbDBQueryListData.append(itData.next() + " ");
    	}
    	
    	sbDBQueryListData.append("\n alSnapshotsTaken: ");
    	itData = alSnapshotsTaken.iterator();
    	while(itData.hasNext())
    		sbDBQueryListData.append(itData.next());
    	
    	return sbDBQueryListData.toString();
    }
}
