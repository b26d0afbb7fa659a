package com.tordanor.vrs.common.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRMDBHelper
{
	private static Log logManager = LogFactory.getLog(VRMDBHelper.class);

	private static final int IN_CLAUSE_BLOCK_MAX = 500;
	private ArrayList<String> taskIds;
	
	public VRMDBHelper() {
		super();
	}
	
	public ArrayList<String> getTaskIds() {
		return taskIds;
	}	
	
	/**
	 * Returns true if bind variables are present.
	 * 
	 * @return
	 */
	public boolean hasBindVariables() {

		String methodName = "hasBindVariables()";
		logManager.debug("Entering method " + methodName + ".");

		boolean hasBindVariables = false;
		if (taskIds.size() > 0) {
			hasBindVariables = true;
		}
		logManager.debug("Exiting method " + methodName + ".");
		return hasBindVariables;
	}
	
	/**
	 * For an in clause, construct bind variables and store them.
	 * 
	 * @param inSQL
	 * @param inCol
	 * @param delimArgs
	 * @param placeholder
	 * @return String
	 */
	public String populateInClause(String inSQL, String inCol, String delimArgs, String placeholder) {

		String methodName = "populateInClause()";
		logManager.debug("Entering method " + methodName + ".");

		taskIds = new ArrayList<String>();
		String outSQL = inSQL;

		// Construct the string to insert into the SQL.
		String bindString  =null;
		
		StringTokenizer tokenizer = new StringTokenizer(delimArgs, ",");
		int inValIndex = 0;
		int inBlockCount = 0;
		StringBuilder bindSBuff = new StringBuilder("(");
		while(tokenizer.hasMoreTokens()) {
			
			String token = tokenizer.nextToken();
			taskIds.add(token);
			if (inValIndex ==0 ) {
				if (inBlockCount > 0) {						
					bindSBuff.append(" OR ");
				}
				bindSBuff.append(inCol + " IN (");
			} else {
				// If not first time through the loop, add a comma.
				bindSBuff.append(",");
			}
			
			bindSBuff.append("?");

			inValIndex += 1;
			if (inValIndex >= IN_CLAUSE_BLOCK_MAX) {
				inBlockCount += 1;
				inValIndex = 0;
				bindSBuff.append(")");
			}				
		}
		
		if (inValIndex>0) {
			bindSBuff.append(")");
		}
		bindSBuff.append(")");
		
		if(taskIds.size()>0) {				
			bindString = bindSBuff.toString();
		} else {
			bindString = inCol + " IN (0)";
		}
		
		outSQL = inSQL.replaceAll(placeholder, bindString);
		
		logManager.debug("Exiting method " + methodName + ".");
		return outSQL;
	}
	
	/**
	 * For any bind variables constructed in a prior step, bind them to the logStmt.
	 * 
	 * @param logStmt
	 * @throws SQLException 
	 */
	public void bindStatement(LoggableStatement logStmt, int substatementBinds) throws SQLException {
		
		// Default 1 to start with.
		int defaultBindCounter = 1;
		bindStatement(logStmt, defaultBindCounter, substatementBinds);
	}
	
	/**
	 * For any bind variables constructed in a prior step, bind them to the logStmt.
	 * 
	 * @param logStmt
	 * @throws SQLException 
	 */
	public int bindStatement(LoggableStatement logStmt, int initialBindCounter, int substatementBinds) throws SQLException {

		String methodName = "bindStatement(LoggableStatement logStmt)";
		logManager.debug("Entering method " + methodName + ".");

		int bindCounter = initialBindCounter;
		
		int i = 0;
		while( i < substatementBinds ) {
			// Bind only whats needed.
			Iterator<String>  bindIter = taskIds.iterator();
			while (bindIter.hasNext()) {
				String bindVariable = bindIter.next();
				logStmt.setString(bindCounter++, bindVariable);
			}
			++i;
		}
		logManager.debug("Exiting method " + methodName + ".");
		return bindCounter;
	}
	
	/**
	 * For any bind variables constructed in a prior step, bind them to the logStmt.
	 * 
	 * @param logStmt
	 * @throws SQLException 
	 */
	public void bindStatement(int tid, LoggableStatement logStmt, int substatementBinds) throws SQLException {
		
		// Default 1 to start with.
		int defaultBindCounter = 1;
		bindStatement(tid, logStmt, defaultBindCounter, substatementBinds);
	}
	
	/**
	 * For any bind variables constructed in a prior step, bind them to the logStmt,
	 * each group preceded by the tid.
	 * 
	 * @param logStmt
	 * @throws SQLException 
	 */
	public int bindStatement(int tid, LoggableStatement logStmt, int initialBindCounter, int substatementBinds) throws SQLException {

		String methodName = "bindStatement(LoggableStatement logStmt)";
		logManager.debug("Entering method " + methodName + ".");

		int bindCounter = initialBindCounter;
		
		int i = 0;
		while( i < substatementBinds ) {
			
			// Bind the tid
			logStmt.setInt(bindCounter++, tid);
			
			// Bind only whats needed.
			Iterator<String>  bindIter = taskIds.iterator();
			while (bindIter.hasNext()) {
				String bindVariable = bindIter.next();
				logStmt.setString(bindCounter++, bindVariable);
			}
			++i;
		}
		logManager.debug("Exiting method " + methodName + ".");
		return bindCounter;
	}
}
