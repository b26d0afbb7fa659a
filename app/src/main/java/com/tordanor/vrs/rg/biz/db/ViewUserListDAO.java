/*
 * Loads the users linked to one tenant, keeps one user per lower-cased email address and returns
 * them in a ViewUserListData. The SQL keeps users whose status is not 'Deleted' and whose tenant
 * link has a nonzero active flag. Rows are read in name order, collected in a map keyed by email,
 * then copied out in email order. If no row with an email is found, a non-fatal exception is
 * thrown; SQL failures become fatal exceptions.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ViewUserData;
import com.tordanor.vrs.rg.biz.data.ViewUserListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title:  			ViewUserListDAO
 * Description:  	This class interacts with the database for extracting all the Users for sending mail.
 * 
 */
public class ViewUserListDAO extends AbstractRelationalDAO 
{
	
	/** 
	 *	Logger reference 
	 */
	private static Log logManager = LogFactory.getLog(ViewUserListDAO.class);	

	/*----------------------------------------------------------------------------------*/
	/* CONSTRUCTOR  	                                    	                                #*/
	/*----------------------------------------------------------------------------------*/

	public ViewUserListDAO(Connection dbCon) throws VermilionFatalException 
	{
		// findByCriteria runs its query on this connection as dbCon and closes only its own
		// statement and result set, never the connection.
		super(dbCon);
	}

	/*----------------------------------------------------------------------------------*/
	/* PUBLIC PROCESSING METHODS                   	                                	#*/
	/*----------------------------------------------------------------------------------*/
	
	/**
	 * Method to retrieve the users of the tenant that have an email address
	 * and populate ViewUserListData LD object, one entry per distinct (case-insensitive) email address.
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
	 * @return ViewUserListData
	 */
  	@SuppressWarnings("unchecked")
	public ViewUserListData findByCriteria(int tid)throws VermilionNonFatalException,VermilionFatalException
 	{
  		//ENSURE ALL CLOSEABLE ITEMS DECLARED AS NULL TO BE CLOSED IN FINALLY
	 	LoggableStatement psViewUser = null;
	 	ResultSet rsViewUser = null;
	 	ViewUserListData	 viewUserLD  = null;
	 	ViewUserData		 viewUserData=null;
	 	boolean 			 bRecordFoundFlag			= false;
	 	TreeMap <String,ViewUserData> uniqueEmailTM=new TreeMap<String,ViewUserData>();
	  	try 
	 	{	
	   		// Instantiate the Data Type
	  		viewUserLD = new ViewUserListData();
			//TABLE ALIAS
			String queryString = "SELECT U.USER_ID, U.LOGIN_ID, U.USER_NM, U.EMAIL_NM " +
								 " FROM TBL_USER U, TBL_USER_TENANT UT " +
								 " WHERE U.STATUS_CD != 'Deleted' " +
								 " AND  U.USER_ID = UT.USER_ID " +
								 " AND  UT.TID = ? " +
								 " AND  UT.ACTIVE_FG <> 0 " +
								 " ORDER BY USER_NM ";

			psViewUser = new LoggableStatement(tid,dbCon,queryString);
			int iCounter = 1;
			// The tenant id is the only bind parameter.
			psViewUser.setInt(iCounter++, tid);
			rsViewUser = psViewUser.executeQuery();
			while ( rsViewUser.next() == true ) 
			{		
	            // Rows for which the helper returns null for EMAIL_NM are skipped entirely and
	            // never appear in the result.
	            String emailAddress = emptyStringToNull(rsViewUser.getString("EMAIL_NM"));
	            if(emailAddress!=null){
	                // Lower-casing applies only to the map key; setUserMail below stores the
	                // column value with its original case.
	                emailAddress=emailAddress.toLowerCase();
		 			viewUserData = new ViewUserData();
		 			viewUserData.setUserId(rsViewUser.getInt("USER_ID"));
		 			viewUserData.setUserLoginId(emptyStringToNull(rsViewUser.getString("LOGIN_ID")));
		 			viewUserData.setUserName(emptyStringToNull(rsViewUser.getString("USER_NM")));
		 			viewUserData.setUserMail(emptyStringToNull(rsViewUser.getString("EMAIL_NM")));
		 			uniqueEmailTM.put(emailAddress, viewUserData);
		 			// Set only when a row is kept, so a tenant whose users all lack an email still
		 			// counts as "no record found".
		 			bRecordFoundFlag   = true;
		 			viewUserData= null;
	            }
	 		}// END while ( rsViewUser.next() == true ) 
			//CLOSE CURSORS ON COMPLETION
			if(rsViewUser != null){
			    // The finally block closes it again, which JDBC treats as having no effect on an
			    // already closed ResultSet.
			    rsViewUser.close();
			}
			
			// Entries are added in ascending key order, so duplicates are already removed before
			// the list is built.
			Set<String> emailSet=uniqueEmailTM.keySet();
			Iterator<String> emailIter=emailSet.iterator();
			while(emailIter.hasNext()){
			    String emailKey=emailIter.next();
			    viewUserLD.add(uniqueEmailTM.get(emailKey));
			}
			
			// This exception, code 8504, is not a SQLException, so the catch below lets it pass
			// through to the caller unchanged.
			if (bRecordFoundFlag 	== false) 
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid)+"VermilionNonFatalException in ViewUserListDAO.findByCriteria()."+
						" No Record Found  ");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+
						"Error while getting record . No record found",8504);
			}
		}
	  	catch (SQLException e) 
	  	{
		   	logManager.error(VRMUtility.getTenancyPrefix(tid)+
		   			"SQLException in: findByCriteria() method of ViewUserListDAO. ERROR: " +
					e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(),e);
		   	// Every SQL failure is rethrown as fatal with code 10, carrying the message, SQL state
		   	// and vendor error code.
		   	throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+
		   			"SQL Error while in findByCriteria() method of ViewUserListDAO. "+
	   				"ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(),
	   				10);
		}
	  	finally 
	  	{
	  		// A close failure is only logged as a warning, so it never replaces the returned list
	  		// or an exception already being thrown.
	  		try
	  		{	
	  			//CLOSE CURSORS
		  		//INCLUDES CALLABLE STATEMENTS
		   		if (rsViewUser != null) 
		   		{
					rsViewUser.close();
		   			rsViewUser = null;
		   		}
		   		if (psViewUser != null) 
		   		{
		   			psViewUser.close();
		   			psViewUser = null;
		   		}
	  		}
	  		catch(SQLException se)
	  		{
	  			//FAILING TO CLOSE A STATEMENT WILL RESULT IN MEMORY LEAKS
	  			logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[findByCriteria] Error closing SQL object. ");
	  		}
		}
	  	// Reached only when at least one user with an email was kept.
	  	return viewUserLD;
	}
}
