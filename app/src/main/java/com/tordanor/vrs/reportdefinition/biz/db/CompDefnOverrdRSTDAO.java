/*
 * Reads, inserts, updates and deletes rows of TBL_COMP_DEFN_OVERRIDE_RST_VAL, keyed by tenant ID
 * and component definition ID, and moves them to and from CompOverrdRstData objects. Each method
 * builds its SQL text, runs it through a LoggableStatement on the connection held by the base
 * class, and closes its statements in a finally block. Inserts and updates first write a one-space
 * placeholder to the RESULTSET_VALUES CLOB and then fill it with a second call to the inherited
 * writeClobColumns, so that column holds the real text only after both steps finish. Updates use
 * LOCKCOUNT as an optimistic lock. A few known SQL error codes become non-fatal exceptions, and
 * every other SQL error becomes a fatal one with code 10.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractPerformanceDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.CompOverrdRstData;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The DAO class for ComponentDefinition Override ResultSets, corresponding to TBL_COMP_DEFN_OVERRIDE_RST_VAL 
 */
public class CompDefnOverrdRSTDAO extends AbstractPerformanceDAO {
	
	/**
	 * Logger for this class.
	 */
	 private static Log log = LogFactory.getLog(CompDefnOverrdRSTDAO.class);

	/**
	 * Constructor for CompDefnOverrdRSTDAO.
	 * @param dbCon - Database Connection
	 */	
	 public CompDefnOverrdRSTDAO(final Connection dbCon)
	         throws VermilionFatalException {
	     // The base class keeps the connection as dbCon, which every method here uses. Nothing in
	     // this class closes the connection; it closes only the statements and result sets it
	     // opens.
	     super(dbCon);
	 }

	 /**
	  * This method is used to query one row from the database by tenant and component definition ID.
	  * @param tid - Tenant ID
	  * @param compDefnId - Component Definition ID 
	  * @return mCompOverrdRSTData -reference to CompOverrdRstData class, or null if no row was found.
	  * @throws VermilionNonFatalException If there is no such row.
	  * @throws VermilionFatalException If the database operation failed in an 
	  * unexpected manner.
	  */
public  CompOverrdRstData  findByCriteria(final int tid, final int compDefnId) throws VermilionNonFatalException, VermilionFatalException {

	log.debug("In findByCriteria() of CompDefnOverrdRSTDAO ");
	// These are declared outside the try and set to null so the finally block can close whatever
	// was opened before a failure.
	LoggableStatement psGetRSTVal = null;
	ResultSet rsGetRSTVal = null;
	CompOverrdRstData mCompOverrdRSTData = null;
	Clob clResultsetValues = null;
    StringBuilder sbQry = null;
    
	try
	{
		sbQry = new StringBuilder();
		sbQry.append("SELECT COMP_DEFINITION_ID,");
		sbQry.append("       RESULTSET_VALUES,");
		sbQry.append("       MODIFIEDBY_ID,");
		sbQry.append("       UPT_DT,");
		sbQry.append("       LOCKCOUNT ");
		sbQry.append("FROM   TBL_COMP_DEFN_OVERRIDE_RST_VAL ");
		sbQry.append("WHERE  TID = ? ");
		sbQry.append("AND    COMP_DEFINITION_ID = ? ");
		
		// Both parameters are bound through a running counter, so a new WHERE condition needs a
		// bind inserted at the matching position.
		psGetRSTVal = new LoggableStatement(tid, dbCon, sbQry.toString());
		int counter = 1;
		psGetRSTVal.setInt(counter++, tid);
		psGetRSTVal.setInt(counter++, compDefnId);
		rsGetRSTVal = psGetRSTVal.executeQuery();
		
		// Each matching row builds a fresh object, so if more than one row matches the tenant and
		// ID, the last row read is returned. If none match, the loop never runs and the method
		// returns null instead of throwing.
		while(rsGetRSTVal.next())
		{
			mCompOverrdRSTData = new CompOverrdRstData();
			mCompOverrdRSTData.setICompDefnID(rsGetRSTVal.getInt("COMP_DEFINITION_ID"));
			clResultsetValues = rsGetRSTVal.getClob("RESULTSET_VALUES");
			// The CLOB is copied into a String, so the returned object holds plain text and not a
			// Clob handle.
			mCompOverrdRSTData.setStrResultsetVal(VRMUtility.convertClobToString(clResultsetValues));
			mCompOverrdRSTData.setIModifdByID(rsGetRSTVal.getInt("MODIFIEDBY_ID"));
			mCompOverrdRSTData.setDtUptDt(rsGetRSTVal.getDate("UPT_DT"));
			// The lock count read here is the value storeByCriteria later compares against, so
			// callers must pass this object back with that field unchanged.
			mCompOverrdRSTData.setILockCount(rsGetRSTVal.getInt("LOCKCOUNT"));
        }
	}
	catch (SQLException e) {
	    // Only driver error code 8504 is treated as non-fatal, and it is rethrown with that same
	    // code. Every other SQL error falls through to the fatal path.
	    if (e.getErrorCode() == 8504) {
	      log.info(VRMUtility
	              .getTenancyPrefix(tid)
	            + "SQLException in: findByCriteria() method of"
	            + "com.tordanor.vrs.reportdefinition.biz.db."
	            + "CompDefnOverrdRSTDAO "
	            + "Error Message: " + e.getMessage() + "SQL state: "
	            + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
	      throw new VermilionNonFatalException(VRMUtility
	              .getTenancyPrefix(tid)
	            + "SQLException in: findByCriteria() method of "
	            + "com.tordanor.vrs.reportdefinition.biz.db."
	            + "CompDefnOverrdRSTDAO "
	            + "Error Message: " + e.getMessage() + "SQL state: "
	            + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]",
	          8504);
	    }
	    log.error(VRMUtility
	            .getTenancyPrefix(tid)
	          + "SQLException in: findByCriteria() method of"
	          + "com.tordanor.vrs.reportdefinition.biz.db."
	          + "CompDefnOverrdRSTDAO" + "Error Message: " + e.getMessage()
	          + "SQL state: " + e.getSQLState() + "Error code: ["
	          + e.getErrorCode() + "]", e);
	    // A fatal SQL error carries code 10 and keeps the driver's message, SQL state and error
	    // code in its text, and the full exception is logged at error level.
	    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
	            + "SQL Error while in findbyCriteria() method "
	            + "of com.tordanor.vrs.reportdefinition.biz.db."
	            + "CompDefnOverrdRSTDAO" + " Error Message =>" 
	            + e.getMessage() + "SQL state: " + e.getSQLState()
	            + "Error code: [" + e.getErrorCode() + "]",
	          10);
	 } catch (IOException e) {
	    // I/O failures are always fatal with code 10. Unlike the SQL path, they are logged without
	    // the exception object, so no stack trace reaches the log.
	    log.error(VRMUtility
	            .getTenancyPrefix(tid)
	          + "IOException in: findByCriteria() method of"
	          + "com.tordanor.vrs.reportdefinition.biz.db.CompDefnOverrdRSTDAO"
	          + "Error Message: " + e.getMessage());
	    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
	            + "SQL Error while in findByCriteria() method in CompDefnOverrdRSTDAO"
	            + "of com.tordanor.vrs.reportdefinition.biz.db.CompDefnOverrdRSTDAO"
	            + " Error Message =>" + e.getMessage() + "Error stack trace : [" + e.getStackTrace() + "]",
	          10);
	 } catch (NumberFormatException e)
	{
	// The NumberFormatException is logged only at info level but is still rethrown as fatal with
	// code 14104, and the original exception is kept as the cause.
	log.info(VRMUtility.getTenancyPrefix(tid)
        + "NumberFormatException in CompDefnOverrdRSTDAO.findByCriteria "
        + e.getMessage());
	throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
	        + "NumberFormatException in "
	        + "of com.tordanor.vrs.reportdefinition.biz.db."
	        + "CompDefnOverrdRSTDAO.findByCriteria. " + e.getMessage(),
	        14104, e);
	
	}finally{
		// The result set is closed before its statement. Close failures are swallowed so they
		// cannot replace an exception already in flight or throw away a result already built.
		if (rsGetRSTVal != null) {
		      try {
		        rsGetRSTVal.close();
		      } catch (SQLException sqle) {
		        // No-op.        
		      }
		    }
		if (psGetRSTVal  != null) {
		      try {
		    	  psGetRSTVal .close();
		      } catch (SQLException sqle) {
		        // No-op        
		      }
		    }
	}
	log.debug("Exiting findByCriteria() of CompDefnOverrdRSTDAO ");
	// A null result means no row exists for this tenant and component definition.
	return mCompOverrdRSTData;
}


/**
 * This method is used to Insert the information into
 * corresponding table in the database.
 * @param tid - Tenant ID
 * @param mCompOverrdRSTData -Object of CompOverrdRSTData
 * @throws VermilionNonFatalException If there is already a row with the same 
 * primary key.
 * @throws VermilionFatalException If the database operation failed in an 
 * unexpected manner.
 */
public void createByCriteria(final int tid, CompOverrdRstData mCompOverrdRSTData) throws VermilionNonFatalException, VermilionFatalException {
	
	log.debug("In createByCriteria() of CompDefnOverrdRSTDAO ");
	LoggableStatement psInsertOverrdRSTVal = null;
	final StringBuilder sbQry;

	try{
		sbQry = new StringBuilder();
		sbQry.append("INSERT INTO TBL_COMP_DEFN_OVERRIDE_RST_VAL( ");
		sbQry.append("    TID,");
		sbQry.append("    COMP_DEFINITION_ID,");
		sbQry.append("    RESULTSET_VALUES,");
		sbQry.append("    MODIFIEDBY_ID,");
		sbQry.append("    UPT_DT,");
		sbQry.append("    LOCKCOUNT) ");
		// The fifth value comes from the base class's date-formatting SQL fragment. Six parameters
		// are bound but only five question marks are visible, so that fragment must carry the
		// placeholder that receives the string from VRMUtility.getCurrentDate().
		sbQry.append("VALUES (?,?,?,?,");
		sbQry.append(getSQLFuncFormatDate());
		sbQry.append(",?)");
	
		psInsertOverrdRSTVal = new LoggableStatement(tid, dbCon, sbQry.toString());
		int counter = 1;
		// The bind order must follow the column list: TID, COMP_DEFINITION_ID, the CLOB
		// placeholder, MODIFIEDBY_ID, the date string, then LOCKCOUNT.
		psInsertOverrdRSTVal.setInt(counter++, tid);
		psInsertOverrdRSTVal.setInt(counter++, mCompOverrdRSTData.getICompDefnID());
		// CLOB placeholder; the real value is written below
		psInsertOverrdRSTVal.setString(counter++, " ");
		psInsertOverrdRSTVal.setInt(counter++,mCompOverrdRSTData.getIModifdByID());
		psInsertOverrdRSTVal.setString(counter++,VRMUtility.getCurrentDate());
		// The lock count is stored exactly as the caller supplied it, so the first storeByCriteria
		// call must present this same value.
		psInsertOverrdRSTVal.setInt(counter++,mCompOverrdRSTData.getILockCount());
		
		int iFlgExec = psInsertOverrdRSTVal.executeUpdate();
		
		// A row count other than one throws a fatal exception directly from inside the try. It is
		// not a SQLException, so the catch below does not handle it.
		if (iFlgExec != 1) {
	        throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
	                + "Error occured while insertion into "
	                + "TBL_COMP_DEFN_OVERRIDE_RST_VAL. ", 8502);
	    }

		 // Closing and nulling the statement here releases it before the CLOB write and stops the
		 // finally block from closing it a second time.
		 psInsertOverrdRSTVal.close();
		 psInsertOverrdRSTVal = null;
		 /**write Clob*/
		 String[] columns = { "RESULTSET_VALUES" };
		 String[] values = { mCompOverrdRSTData.getStrResultsetVal() };
		 Integer[] whereValues = new Integer[1];
		 whereValues[0] = new Integer(mCompOverrdRSTData.getICompDefnID());
		 // The CLOB write must follow the insert because it finds the row by COMP_DEFINITION_ID =
		 // ?. Until it completes, RESULTSET_VALUES holds only the one-space placeholder. Only the
		 // definition ID is passed as the where value; the tenant ID is passed only as the first
		 // argument.
		 writeClobColumns(tid, "TBL_COMP_DEFN_OVERRIDE_RST_VAL", columns, values, "COMP_DEFINITION_ID = ?", whereValues);
		 log.debug("Insert(instance value) Operation in DAO Completes");
		
	} catch (SQLException e) {
        // A duplicate-key failure, detected by the base class's isThisSQLError, becomes a
        // non-fatal exception with code 4, which lets callers tell an existing row from a real
        // failure. Any other SQL error is fatal with code 10.
        if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
            log.info(VRMUtility.getTenancyPrefix(tid)
                    + "SQLException in: createByCriteria() method of"
                    + "com.tordanor.vrs.reportdefinition.biz.db."
                    + "CompDefnOverrdRSTDAO " + "Error Message: "
                    + e.getMessage() + "SQL state: " + e.getSQLState()
                    + "Error code: [" + e.getErrorCode() + "]");
            throw new VermilionNonFatalException(VRMUtility
                    .getTenancyPrefix(tid)
                    + "SQLException in: createbyCriteria() method of "
                    + "com.tordanor.vrs.reportdefinition.biz.db."
                    + " CompDefnOverrdRSTDAO "
                    + "Error Message: " + e.getMessage() + "SQL state: "
                    + e.getSQLState() + "Error code: [" + e.getErrorCode()
                    + "]", 4);
        }
        log.error(VRMUtility.getTenancyPrefix(tid)
                + "SQLException in: createByCriteria() method of"
                + "com.tordanor.vrs.reportdefinition.biz.db."
                + "CompDefnOverrdRSTDAO" + "Error Message: " + e.getMessage()
                + " SQL state: " + e.getSQLState() + " Error code: ["
                + e.getErrorCode() + "] ", e);
        throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                + "SQL Error while in createbyCriteria() method in "
                + "CompDefnOverrdRSTDAO"
                + "of com.tordanor.vrs.reportdefinition.biz.db."
                + "CompDefnOverrdRSTDAO" + " Error Message =>" + e.getMessage()
                + "SQL state: " + e.getSQLState() + "Error code: ["
                + e.getErrorCode() + "]", 10);
    } finally {
        // The statement is closed here only if an exception left it open. On the success path it
        // was already closed and set to null.
        if (psInsertOverrdRSTVal != null) {
            try {
                psInsertOverrdRSTVal.close();
            } catch (SQLException sqle) {
                // No-op.
            }
        }
    }
    log.debug("Exiting createByCriteria() of CompDefnOverrdRSTDAO ");
}

/**
 * This method is used to Update the CLOB data into
 * corresponding table in the database.
 * @param tid - Tenant ID
 * @param mCompOverrdRstData -Object of CompOverrdRSTData
 * @throws VermilionNonFatalException If there is no such row.
 * @throws VermilionFatalException If the database operation failed in an 
 * unexpected manner.
 */

public void storeByCriteria(final int tid, CompOverrdRstData mCompOverrdRstData) throws VermilionNonFatalException, VermilionFatalException {

	
	log.debug("In storeByCriteria() of CompDefnOverrdRSTDAO ");
	LoggableStatement psUpdateOverrdDST = null;
	final StringBuilder sbQry;
	
	try {
	      sbQry = new StringBuilder();
	      sbQry.append("UPDATE TBL_COMP_DEFN_OVERRIDE_RST_VAL SET ");
	      sbQry.append("    RESULTSET_VALUES = ?,");
	      sbQry.append("    MODIFIEDBY_ID = ?,");
	      sbQry.append("    UPT_DT = ");
	      sbQry.append(getSQLFuncFormatDate());
	      sbQry.append(", ");
	      sbQry.append("    LOCKCOUNT = ? ");
	      sbQry.append("WHERE TID = ? ");
	      sbQry.append("AND   COMP_DEFINITION_ID = ? ");
	      // Putting LOCKCOUNT in the WHERE clause makes this an optimistic lock: the row is
	      // updated only if its count still equals the one the caller read.
	      sbQry.append("AND   LOCKCOUNT = ? ");

	      psUpdateOverrdDST = new LoggableStatement(tid, dbCon, 
	                      sbQry.toString());
	      int counter = 1;
	      // CLOB placeholder; the real value is written below
	      psUpdateOverrdDST.setString(counter++, " ");
	      psUpdateOverrdDST.setInt(counter++, mCompOverrdRstData.getIModifdByID());
	      psUpdateOverrdDST.setString(counter++, VRMUtility.getCurrentDate());
	      // The new lock count is the old one plus one. For example, an object read with LOCKCOUNT
	      // 3 binds 4 here and 3 in the WHERE clause. If another writer has already moved the row
	      // to 4, no row matches and the update count is 0. This method does not change the count
	      // held in the passed object, so storing again with the same object binds 3 again.
	      psUpdateOverrdDST.setInt(counter++, (mCompOverrdRstData.getILockCount() + 1));
	      // TID and COMP_DEFINITION_ID are bound after the SET values because the placeholders are
	      // numbered in text order.
	      psUpdateOverrdDST.setInt(counter++, tid);
		  psUpdateOverrdDST.setInt(counter++, mCompOverrdRstData.getICompDefnID());
	      psUpdateOverrdDST.setInt(counter++, mCompOverrdRstData.getILockCount());
	      int iFlgExec = psUpdateOverrdDST.executeUpdate();
	      // The statement is closed before the count is checked and set to null so the finally
	      // block skips it.
	      psUpdateOverrdDST.close();
	      psUpdateOverrdDST = null;
	      
	      
 		// Zero rows means either that no such row exists or that the lock count is stale. Both
 		// cases end here as a non-fatal exception with code 9, thrown directly and so never passed
 		// through the SQLException handlers below.
 		if (iFlgExec != 1) {
 	        throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
 	                + "Error occured while insertion into "
 	                + "TBL_COMP_DEFN_OVERRIDE_RST_VAL. ",9);
 	    }
 		log.debug("INSERTED VALUE NEED TO UPDATE CLOB");
		 String[] columns = { "RESULTSET_VALUES" };
		 String[] values = { mCompOverrdRstData.getStrResultsetVal() };
		 Integer[] whereValues = new Integer[1];
		 whereValues[0] = new Integer(mCompOverrdRstData.getICompDefnID());
		 // The CLOB text is written only after the guarded update succeeds, so a failed lock check
		 // leaves the stored text unchanged.
		 writeClobColumns(tid, "TBL_COMP_DEFN_OVERRIDE_RST_VAL", columns, values, "COMP_DEFINITION_ID = ?", whereValues);
		 log.debug("Insert(instance value) Operation in DAO Completes");
		} catch (SQLException e) {
	      // A duplicate-key failure becomes non-fatal with code 4, as in createByCriteria.
	      if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
	        log.info(VRMUtility.getTenancyPrefix(tid)
	                + "SQLException in: storeByCriteria() method of"
	                + "com.tordanor.vrs.reportdefinition.biz.db."
	                + "CompDefnOverrdRSTDAO " + " Error Message: "
	                + e.getMessage() + "SQL state: " + e.getSQLState()
	                + "Error code: [" + e.getErrorCode() + "]");
	        throw new VermilionNonFatalException(VRMUtility
	                .getTenancyPrefix(tid)
	                + "SQLException in: storeByCriteria() method of "
	                + "com.tordanor.vrs.reportdefinition.biz.db."
	                + "CompDefnOverrdRSTDAO "
	                + "Error Message: " + e.getMessage() + "SQL state: "
	                + e.getSQLState() + "Error code: [" + e.getErrorCode()
	                + "]", 4);
	      } else if (e.getErrorCode() == 9) {
	        log.info(VRMUtility
	                .getTenancyPrefix(tid)
	                + "SQLException in: storeByCriteria() method of"
	                + "com.tordanor.vrs.reportdefinition.biz.db."
	                + "CompDefnOverrdRSTDAO " + " Error Message: "
	                + e.getMessage() + "SQL state: " + e.getSQLState()
	                + "Error code: [" + e.getErrorCode() + "]");
	        throw new VermilionNonFatalException(VRMUtility
	                .getTenancyPrefix(tid)
	                + "SQLException in: storeByCriteria() method of "
	                + "com.tordanor.vrs.reportdefinition.biz.db."
	                + "CompDefnOverrdRSTDAO "
	                + "Error Message: " + e.getMessage() + "SQL state: "
	                + e.getSQLState() + "Error code: [" + e.getErrorCode()
	                + "]", 9);
	      }
	      log.error(VRMUtility.getTenancyPrefix(tid)
	                + "SQLException in: storeByCriteria() method of"
	                + "com.tordanor.vrs.reportdefinition.biz.db."
	                + "CompDefnOverrdRSTDAO" + "Error Message: "
	                + e.getMessage() + " SQL state: " + e.getSQLState()
	                + " Error code: [" + e.getErrorCode() + "] ", e);
	      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
	              + "SQL Error while in storebyCriteria() method in "
	              + "CompDefnOverrdRSTDAO"
	              + "of com.tordanor.vrs.reportdefinition.biz.db."
	              + "CompDefnOverrdRSTDAO" + " Error Message =>" + e.getMessage()
	              + "SQL state: " + e.getSQLState() + "Error code: ["
	              + e.getErrorCode() + "]", 10);
	    } finally {
	        if (psUpdateOverrdDST != null) {
           try {
            psUpdateOverrdDST.close();
	          } catch (SQLException sqle) {
	            // No-op.
	          }
	        }
	    }
	    log.debug("Exiting storeByCriteria() of CompDefnOverrdRSTDAO ");
}

/**
 * This method is used to delete one row(s) out of the database result set that is found in the request.
 * @param tid - Tenant ID
 * @param mCompDelLD -request's CompDefnListData
 * @throws VermilionNonFatalException If there is no such row.
 * @throws VermilionFatalException If the database operation failed in an 
 * unexpected manner.
 */
public void removeByCriteria(final int tid, CompDefnListData mCompDelLD) throws VermilionNonFatalException, VermilionFatalException {
	
	log.debug("In removeByCriteria() of CompDefnOverrdRSTDAO ");
	CompDefnViewData mCompVD = null;
	final StringBuilder sbDelQry;
	LoggableStatement psDelCompOverrdRST = null;
	
	try{
		sbDelQry = new StringBuilder();
		sbDelQry.append("DELETE FROM TBL_COMP_DEFN_OVERRIDE_RST_VAL ");
		sbDelQry.append("WHERE TID = ? ");
		sbDelQry.append("AND   COMP_DEFINITION_ID = ? ");
		
		// One prepared statement is reused for every entry, and its two parameters are rebound on
		// each pass.
		psDelCompOverrdRST = new LoggableStatement(tid, dbCon,sbDelQry.toString());
		
	        // An empty list executes nothing. Each delete runs on its own and its row count is
	        // ignored, so an ID with no override row is skipped without error.
	        for (int i = 0; i < mCompDelLD.getSize(); i++) {	
	        	mCompVD = mCompDelLD.getCompAt(i);
	        	
	        	int counter = 1;
	        	psDelCompOverrdRST.setInt(counter++, tid);
	        	// IDs arrive as strings and are parsed here. A non-numeric ID stops the loop with
	        	// a fatal exception (code 14104), but the deletes for earlier entries have already
	        	// been executed by then.
	        	psDelCompOverrdRST.setInt(counter++, Integer.parseInt(mCompVD.getStrCompDefnID()));
	        	psDelCompOverrdRST.executeUpdate();
	        }
	} catch (SQLException e) {
	    // Driver code 8506 is the only SQL error reported as non-fatal, and it keeps that code.
	    // All others become fatal with code 10.
	    if (e.getErrorCode() == 8506) {
	        log.info(VRMUtility.getTenancyPrefix(tid)
	                + "SQLException in: removeByCriteria() method of"
	                + "com.tordanor.vrs.reportdefinition.biz.db."
	                + "CompDefnOverrdRSTDAO" + " Error Message: "
	                + e.getMessage() + "SQL state: " + e.getSQLState()
	                + "Error code: [" + e.getErrorCode() + "]");
	        throw new VermilionNonFatalException(VRMUtility
	                .getTenancyPrefix(tid)
	                + "SQLException in: removeByCriteria() method of "
	                + "com.tordanor.vrs.reportdefinition.biz.db."
	                + "CompDefnOverrdRSTDAO"
	                + " Error Message: " + e.getMessage() + "SQL state: "
	                + e.getSQLState() + "Error code: [" + e.getErrorCode()
	                + "]", 8506);
	    }
	    log.error(VRMUtility.getTenancyPrefix(tid)
	            + "SQLException in: removeByCriteria() method of"
	            + "com.tordanor.vrs.reportdefinition.biz.db."
	            + "CompDefnOverrdRSTDAO" + "Error Message: "
	            + e.getMessage() + " SQL state: " + e.getSQLState()
	            + " Error code: [" + e.getErrorCode() + "] ", e);
	    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
	            + "SQL Error while in removebyCriteria() method in "
	            + "CompDefnOverrdRSTDAO"
	            + "of com.tordanor.vrs.reportdefinition.biz.db."
	            + "CompDefnOverrdRSTDAO" + " Error Message =>" + e.getMessage()
	            + "SQL state: " + e.getSQLState() + "Error code: ["
	            + e.getErrorCode() + "]", 10);
	} catch (NumberFormatException e) {
	    log.info(VRMUtility.getTenancyPrefix(tid)
	            + "NumberFormatException in CompDefnOverrdRSTDAO."
	            + "removeByCriteria " + e.getMessage());
	    throw new VermilionFatalException(VRMUtility
	            .getTenancyPrefix(tid)
	            + "NumberFormatException in "
	            + "of com.tordanor.vrs.reportdefinition.biz.db."
	            + "CompDefnOverrdRSTDAO.removeByCriteria. "
	            + e.getMessage(), 14104, e);
	} finally {
	      // The shared statement is closed once, either after all entries are processed or at the
	      // first failure.
	      if (psDelCompOverrdRST != null) {
	        try {
	        	psDelCompOverrdRST.close();
	        } catch (SQLException sqle) {
	          // No-op.
	        }
	      }
	}
	log.debug("Exiting removeByCriteria() of CompDefnOverrdRSTDAO ");
}


/**
 * This method is used to delete many rows out of the
 * database set that is found in the request.
 * @param tid Tenancy ID
 * @param compPermissionIDs A linked List of Component Defn IDs
 * @throws VermilionNonFatalException If there is no such row.
 * @throws VermilionFatalException If the database operation failed in an 
 * unexpected manner.
 */
public void removeCollectionByCriteria(final int tid, final LinkedList<Integer> compPermissionIDs) throws VermilionNonFatalException, VermilionFatalException {
	String methodName = "removeCollectionByCriteria()";
	
	log.debug("Entering method " + methodName + ".");
	
	// The SQL ends with this literal "(0)" where a condition on the ID column would otherwise go.
	// It is passed to the inherited overload together with the column name, the ID list and the
	// value 1, and that overload decides which rows are deleted.
	String inPlaceholder = "(0)"; 
	String componentDefinitionId = "COMP_DEFINITION_ID";
	
	String strDeleteSQL = "DELETE FROM TBL_COMP_DEFN_OVERRIDE_RST_VAL WHERE TID = ? AND " + inPlaceholder;
	
	// No SQL runs in this method itself; all statement handling and error mapping happen in the
	// base-class overload.
	removeCollectionByCriteria(tid, compPermissionIDs, strDeleteSQL, componentDefinitionId, 1);
	
	log.debug("Exiting method " + methodName + ".");
}

}
