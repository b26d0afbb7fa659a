/*
 * Reads and writes the property text of section 0 of a report definition, keeps a bounded trail of
 * saved snapshots of that text together with per-component rules, and deletes all of it for a list
 * of definitions. Every query is scoped by tenant id and runs on the connection given to the
 * constructor, through LoggableStatement. Property writes first insert placeholder bytes and then
 * hand the real text to writeBlobColumns, keyed by definition id or history id. A save with a
 * history id above zero also copies the text and component rules into the history tables and then
 * trims old history for that definition. SQLExceptions are turned into VermilionNonFatalException
 * or VermilionFatalException according to their vendor error code.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


/**
 * This class defines the concrete DB operation for manipulating 
 * report defintion data in <code>TBL_REPORT_SECTION, TBL_REPORT_HISTORY 
 * and TBL_REPORT_HISTORY_COMP</code>.
 */
public class ReportSectionDAO extends AbstractRelationalDAO {

    /**
     * Shared class logger. Every public method logs its entry and exit at info level, prefixed
     * with VRMUtility.getTenancyPrefix for the tenant.
     */
    private static Log log = LogFactory.getLog(ReportSectionDAO.class);

    
    /**
     * Initializes the DAO with the given connection
     */
     
    public ReportSectionDAO(Connection dbCon) throws VermilionFatalException {

        // AbstractRelationalDAO keeps the connection, and this class reads it as dbCon. All
        // statements here run on it, and no method in this class commits or rolls back, so
        // transaction boundaries belong to whoever supplies the connection.
        super(dbCon);
    }
    
    /**
     * Retrieve Report Properties from the database
     */
	public ReportSectionData findByCriteria(int tid, int reportDefnId)
	throws VermilionNonFatalException, VermilionFatalException {
	    // Decompresses by default, so callers get readable property text rather than the hex form.
	    return findByCriteria(tid,reportDefnId,true);
	}
	    
    /**
     * Retrieve Report Properties from the database
     */
	public ReportSectionData findByCriteria(int tid, int reportDefnId, boolean decompressBlob)
	throws VermilionNonFatalException, VermilionFatalException {
	
	    log.info(VRMUtility.getTenancyPrefix(tid)+"In findByCriteria() of ReportSectionDAO");	    
	    
	    // This object is returned even when no row matches. In that case the caller gets a
	    // ReportSectionData holding only its default values, because the empty case is only
	    // logged.
	    ReportSectionData mReportSection = new ReportSectionData();
	    
	    LoggableStatement ps = null;
	    ResultSet rs = null;
	    
	    Blob blReportProperties = null;
	    
	    StringBuilder sbQry = null;
	    
		try {

			// Only section number 0 is read. Every write in this class also uses section 0 for the
			// section table.
			sbQry = new StringBuilder();
			sbQry.append("SELECT REPORT_DEFINITION_ID, ");
			sbQry.append("       SECTION_NUMBER_NB, ");
			sbQry.append("       REPORT_PROPERTIES_BLOB, ");
			sbQry.append("       MODIFIEDBY_ID, ");
			sbQry.append("       UPT_DT, ");
			sbQry.append("       LOCKCOUNT ");			
			sbQry.append("FROM   TBL_REPORT_SECTION ");
			sbQry.append("WHERE  TID = ? ");
			sbQry.append("AND    REPORT_DEFINITION_ID = ? ");
			sbQry.append("AND    SECTION_NUMBER_NB = 0");

			// Parameters are bound by position through counter, so the setInt calls must follow
			// the placeholder order: tenant id first, then definition id.
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());

			int counter = 1;
			
			ps.setInt(counter++, tid);
			ps.setInt(counter++, reportDefnId);
			
			rs = ps.executeQuery();

            int iFetchSize = 0;
            
			// Each matching row overwrites the fields set so far, so if several rows came back the
			// last one wins. iFetchSize only records whether any row was seen.
			while (rs.next()) {

				iFetchSize++;
				
				mReportSection.setIReportDefnID(rs.getInt("REPORT_DEFINITION_ID"));
				mReportSection.setISectionNo(rs.getInt("SECTION_NUMBER_NB"));
				
				blReportProperties = rs.getBlob("REPORT_PROPERTIES_BLOB");

                // With decompression the stored text is handled in one of three ways. A null column
                // gives a single space, a failed blobDecompress fails the lookup, and
                // otherwise it is the decompressed text with every "&#xD;" removed, so "a&#xD;b"
                // becomes "ab".
                if (decompressBlob) {
                    String sRepProp = " ";
                    if (blReportProperties != null) {
                        String xmlDecom = null;
                        try {
                            xmlDecom = VRSUtility.blobDecompress(blReportProperties);
                        } catch (Exception e) {
                            // Any decompression failure fails the lookup, so a blob that cannot
                            // be decompressed never reads like an empty one.
                            throw new VermilionFatalException(
                                    VRMUtility.getTenancyPrefix(tid)+"Error while decompressing report properties in "
                                            + "findByCriteria() method of ReportSectionDAO. ERROR: " + e.getMessage(),
                                    10, e);
                        }
                       
                        // replaceAll takes a regular expression, but this pattern has no special
                        // characters, so it strips the literal XML character reference for
                        // carriage return.
                        sRepProp = xmlDecom.replaceAll("&#xD;", "");
                    }
                    mReportSection.setStrReportProperties(sRepProp);

                } else {
                    // Without decompression the raw column goes through getBlobAsHexString, for
                    // callers that need the stored bytes as text. A null column is passed to that
                    // helper as is.
                    mReportSection.setStrReportProperties(getBlobAsHexString(blReportProperties));
                }

                mReportSection.setIModifiedByID(rs.getInt("MODIFIEDBY_ID"));
				// Read as java.sql.Date here. getReportHistory reads the same kind of column as
				// formatted text that includes seconds.
				mReportSection.setDtUptDt(rs.getDate("UPT_DT"));				
				mReportSection.setILockedCount(rs.getInt("LOCKCOUNT"));			
            }

			// Finding no row is not an error here, unlike getReportHistoryProperties, which throws
			// in the same case.
			if (iFetchSize == 0)
				log.info(VRMUtility.getTenancyPrefix(tid)+"[findByCriteria] No Report Sections Found in database.");
			
		} catch (SQLException e) {
		    // Vendor error code 8504 is passed up as non-fatal with that same code, and any other
		    // SQL error becomes fatal with code 10. Neither exception chains the SQLException; its
		    // message, state and code are copied into the text.
		    if(e.getErrorCode()==8504){
		         log.info(VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of "
			                        + "ReportSectionDAO " + "ERROR: "
			                        + e.getMessage() + "; STATE: "
			                        + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]");
					    throw new VermilionNonFatalException(
					            VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of "
					                    + "ReportSectionDAO " + "ERROR: "
					                    + e.getMessage() + "; STATE: "
					                    + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
					           8504);
		    }		    
			log.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of "
					+ "ReportSectionDAO" + "ERROR: "
					+ e.getMessage() + "; STATE: "
					+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findbyCriteria() method in "
							+ "ReportSectionDAO" + " ERROR: "
							+ e.getMessage() + "; STATE: "
							+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
					10);
		} finally {
			//freeing up resources
			if (rs != null) {
				// The result set is closed before its statement, each in its own try, so a failure
				// closing one still lets the other close. Close errors are ignored.
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}

		log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting findByCriteria() of ReportSectionDAO");

		return mReportSection;

	}    
    /**
     * Retrieve Report Properties from the database
     */
	public ReportSectionData getReportHistoryProperties(int tid, String strReportHistoryId)
	throws VermilionNonFatalException, VermilionFatalException {
	
	    log.info(VRMUtility.getTenancyPrefix(tid)+"In getReportHistoryProperties() of ReportSectionDAO");	    
	    
	    // Only the history id, properties, modifier and update date are filled. The definition id,
	    // section number and lock count keep their defaults because the query does not select
	    // them.
	    ReportSectionData mReportSection = new ReportSectionData();
	    
	    LoggableStatement ps = null;
	    ResultSet rs = null;
	    
	    Blob blReportProperties = null;
	    
	    StringBuilder sbQry = null;
	    
		try {

			sbQry = new StringBuilder();
			sbQry.append("SELECT REPORT_HISTORY_ID, ");
			sbQry.append("       REPORT_PROPERTIES_BLOB, ");
			sbQry.append("       MODIFIEDBY_ID, ");
			sbQry.append("       UPT_DT ");
			sbQry.append("FROM   TBL_REPORT_HISTORY ");
			sbQry.append("WHERE  TID = ? ");
			sbQry.append("AND    REPORT_HISTORY_ID = ? ");
			sbQry.append("AND    SECTION_NUMBER_NB = 0");

			ps = new LoggableStatement(tid, dbCon, sbQry.toString());

			int counter = 1;
			
			ps.setInt(counter++, tid);
			// The history id is bound as a string, although REPORT_HISTORY_ID is read back with
			// getInt, so any conversion is left to the driver or the database.
			ps.setString(counter++, strReportHistoryId);
			
			rs = ps.executeQuery();

            int iFetchSize = 0;
            
			while (rs.next()) {

				iFetchSize++;
				
				mReportSection.setReportHistoryId(rs.getInt("REPORT_HISTORY_ID"));
				
				blReportProperties = rs.getBlob("REPORT_PROPERTIES_BLOB");

                // The same text rule as findByCriteria applies. A null column gives a single
                // space and a failed decompression fails the load; otherwise the decompressed
                // text is used with the carriage-return entity stripped.
                String sRepProp = " ";
                if (blReportProperties != null) {
                    String xmlDecom = null;
                    try {
                        xmlDecom = VRSUtility.blobDecompress(blReportProperties);
                    } catch (Exception e) {
                        throw new VermilionFatalException(
                                VRMUtility.getTenancyPrefix(tid)+"Error while decompressing report properties in "
                                        + "getReportHistoryProperties() method of ReportSectionDAO. ERROR: " + e.getMessage(),
                                10, e);
                    }
                   
                    sRepProp = xmlDecom.replaceAll("&#xD;", "");
                }
                mReportSection.setStrReportProperties(sRepProp);

				mReportSection.setIModifiedByID(rs.getInt("MODIFIEDBY_ID"));
				
				mReportSection.setDtUptDt(rs.getDate("UPT_DT"));				
            }

			// A missing history record is reported as non-fatal code 8504. This is not an
			// SQLException, so it bypasses the catch below and leaves through the finally block,
			// which still closes rs and ps.
			if (iFetchSize == 0){
				log.warn(VRMUtility.getTenancyPrefix(tid)+"Report history record not found in database");
				throw new VermilionNonFatalException(
			            VRMUtility.getTenancyPrefix(tid)+"Report history record not found in database",
					               8504);				
			}
			
		} catch (SQLException e) {
		    // The code split matches findByCriteria: vendor code 8504 stays non-fatal with that
		    // code, and any other SQL error becomes fatal with code 10.
		    if(e.getErrorCode()==8504){
		         log.info(VRMUtility.getTenancyPrefix(tid)+"SQLException in: storeByCriteria() method of "
			                        + "ReportSectionDAO " + "ERROR: "
			                        + e.getMessage() + "; STATE: "
			                        + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]");
				throw new VermilionNonFatalException(
				        VRMUtility.getTenancyPrefix(tid)+"SQLException in: storeByCriteria() method of "
                                + "ReportSectionDAO " + "ERROR: "
                                + e.getMessage() + "; STATE: "
                                + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
                                8504);
		    } 
		    log.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of "
					+ "ReportSectionDAO" + "ERROR: "
					+ e.getMessage() + "; STATE: "
					+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findbyCriteria() method in "
							+ "ReportSectionDAO" + " ERROR: "
							+ e.getMessage() + "; STATE: "
							+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
					10);
		} finally {
			//freeing up resources
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}

		log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting getReportHistoryProperties() of ReportSectionDAO");

		return mReportSection;

	}    

    /**
     * Retrieve Reports History from the database
     */
	public ViewCompListData getReportHistory(int tid, int reportDefnId)
	throws VermilionNonFatalException, VermilionFatalException {
	
	    log.info(VRMUtility.getTenancyPrefix(tid)+"In getReportHistory() of ReportSectionDAO");	    
	    
	    // Returned empty when the definition has no history rows for section 0.
	    ViewCompListData repHistoryLD = new ViewCompListData();
	    
	    LoggableStatement ps = null;
	    ResultSet rs = null;
	    	    
	    StringBuilder sbQry = null;
	    
		try {

			sbQry = new StringBuilder();
			// UPT_DT is turned into text in SQL by getSQLFuncFormatString and aliased back to
			// UPT_DT. That text is parsed in Java with the pattern below, so it must have the form
			// yyyy-MM-dd HH:mm:ss or parsing fails.
			sbQry.append("SELECT H.REPORT_HISTORY_ID, "+getSQLFuncFormatString("H.UPT_DT")+" UPT_DT ");
			sbQry.append("FROM   TBL_REPORT_HISTORY H ");
			sbQry.append("WHERE  H.TID = ? ");
			sbQry.append("AND    H.REPORT_DEFINITION_ID = ? ");
			sbQry.append("AND    SECTION_NUMBER_NB = 0 ");
			// Newest update date first. Snapshots with the same formatted time are ordered with
			// the higher history id first.
			sbQry.append("ORDER BY H.UPT_DT DESC, H.REPORT_HISTORY_ID DESC ");

			ps = new LoggableStatement(tid, dbCon, sbQry.toString());

			int counter = 1;
			
			ps.setInt(counter++, tid);
			ps.setInt(counter++, reportDefnId);
			
			rs = ps.executeQuery();

			// A new formatter is made for each call, because SimpleDateFormat holds mutable
			// parsing state and is not thread-safe to share.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			while (rs.next()) {

				ViewCompData repHistory = new ViewCompData();
				repHistory.setCompId(rs.getInt("REPORT_HISTORY_ID"));
				// Each row becomes a ViewCompData holding only the history id and the parsed date,
				// which keeps the seconds from the database text.
				repHistory.setDtUptDt(formatter.parse(
						emptyStringToNull(rs.getString("UPT_DT"))));
				
				// Rows are appended in query order, so the list keeps the newest-first ordering.
				repHistoryLD.add(repHistory);
            }

		} catch (SQLException e) {
		    if(e.getErrorCode()==8504){
		         log.info(VRMUtility.getTenancyPrefix(tid)+"SQLException in: storeByCriteria() method of "
			                        + "ReportSectionDAO " + "ERROR: "
			                        + e.getMessage() + "; STATE: "
			                        + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]");
				throw new VermilionNonFatalException(
				        VRMUtility.getTenancyPrefix(tid)+"SQLException in: storeByCriteria() method of "
                                + "ReportSectionDAO " + "ERROR: "
                                + e.getMessage() + "; STATE: "
                                + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
                                8504);
		    } 
		    log.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of "
					+ "ReportSectionDAO" + "ERROR: "
					+ e.getMessage() + "; STATE: "
					+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findbyCriteria() method in "
							+ "ReportSectionDAO" + " ERROR: "
							+ e.getMessage() + "; STATE: "
							+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
					10);
		} catch (ParseException e) {
		    // One date that does not match the pattern ends the whole listing with non-fatal code
		    // 15102. No partial list is returned.
		    log.info(VRMUtility.getTenancyPrefix(tid)+"Parsing Error: "+e.getMessage(),e);
		    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"ParseException in ReportSectionDAO.getReportHistory(). ERROR: " 
		    		+ e.getMessage(),
                    15102);
        } finally {
			//freeing up resources
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}

		log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting getReportHistory() of ReportSectionDAO");

		return repHistoryLD;

	}

    /**
     * Creates a new report Section in the database
     */

    public void createReportSection(
            int tid,
            ReportSectionData mReportSectionData,
            ReportTableRSListData mReportTableLD)
            throws VermilionNonFatalException, VermilionFatalException {

        log.info(VRMUtility.getTenancyPrefix(tid)+"In createByCriteria() of ReportSectionDAO");

        LoggableStatement ps = null;
        
		StringBuilder sbQry = null;
		
        try {

            // Inserts the section row with placeholder bytes in the blob column. The real property
            // text is written afterwards by writeBlobColumns.
            sbQry = new StringBuilder();
			sbQry.append("INSERT INTO TBL_REPORT_SECTION ( ");
			sbQry.append("    TID, ");
			sbQry.append("    REPORT_DEFINITION_ID, ");
			sbQry.append("    SECTION_NUMBER_NB, ");
			sbQry.append("    REPORT_PROPERTIES_BLOB, ");
			sbQry.append("    MODIFIEDBY_ID, ");
			sbQry.append("    UPT_DT, ");
			sbQry.append("    LOCKCOUNT) ");			
			// Section number is fixed at 0 in the SQL. Placeholders run: tenant, definition, blob,
			// modifier, then the one inside the getSQLFuncFormatDate text for the current date
			// string, then lock count.
			sbQry.append("VALUES (?,?,0,?,?,");
			sbQry.append(getSQLFuncFormatDate());
			sbQry.append(",?)");

            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            int counter = 1;

			ps.setInt(counter++, tid);
            ps.setInt(counter++, mReportSectionData.getIReportDefnID());
            
            // DAOConstants.BLOB_DUMMY_VALUE only fills the column. The actual content arrives in
            // the writeBlobColumns step below.
            ps.setBytes(counter++, DAOConstants.BLOB_DUMMY_VALUE);
            
            ps.setInt(counter++, mReportSectionData.getIModifiedByID());
            ps.setString(counter++, VRMUtility.getCurrentDate());
			// The lock count is stored as given. storeReportSection later requires this exact
			// value to match before it will update the row.
			ps.setInt(counter++, mReportSectionData.getILockedCount());            
            

			int iFlgExec = ps.executeUpdate();

            // Anything other than exactly one inserted row is fatal code 8502. Because this is not
            // an SQLException, it escapes the catch, and the finally block closes ps.
            if (iFlgExec != 1)
                throw new VermilionFatalException(
                        VRMUtility.getTenancyPrefix(tid)+"Error occured while insertion into TBL_REPORT_SECTION. ", 
					8502);

			// Closed and nulled before reuse, so the finally block never closes an already closed
			// statement and ps can take the next insert.
			ps.close();
			ps = null;
						
			
			// Update the REPORT_PROPERTIES_BLOB column with the proper
			// xml field
			String[] columns =
			{ "REPORT_PROPERTIES_BLOB" };
			// The where text has a single placeholder, filled from the one-element whereValues
			// array with the definition id.
			String[] values =
			{ mReportSectionData.getStrReportProperties() };
			Integer[] whereValues =
			{ new Integer(mReportSectionData.getIReportDefnID())};
			writeBlobColumns(
			tid,
			"TBL_REPORT_SECTION", 
			columns, 
			values, 
			"REPORT_DEFINITION_ID = ? AND SECTION_NUMBER_NB = 0", 
			whereValues);
			
			
			// Create corresponding entry in TBL_REPORT_HISTORY
			if (mReportSectionData.getReportHistoryId() > 0) {

				// History is written only when the caller supplies a history id above zero. An id
				// of 0 or less saves the section alone and skips both the component copy and the
				// trimming.
				sbQry = new StringBuilder();
				sbQry.append("INSERT INTO TBL_REPORT_HISTORY ( ");
				sbQry.append("    TID, ");
				sbQry.append("    REPORT_HISTORY_ID, ");
				sbQry.append("    REPORT_DEFINITION_ID, ");
				sbQry.append("    SECTION_NUMBER_NB, ");
				sbQry.append("    REPORT_PROPERTIES_BLOB, ");
				sbQry.append("    MODIFIEDBY_ID, ");
				sbQry.append("    UPT_DT) ");			
				// Same layout as the section insert, with section 0 in the SQL. Placeholders run:
				// tenant, history id, definition id, blob, modifier, then the current date string
				// inside the getSQLFuncFormatDate text.
				sbQry.append("VALUES (?,?,?,0,?,?,");
				sbQry.append(getSQLFuncFormatDate());
				sbQry.append(")");

				ps = new LoggableStatement(tid, dbCon, sbQry.toString());

				counter = 1;

				ps.setInt(counter++, tid);
				ps.setInt(counter++, mReportSectionData.getReportHistoryId());
				ps.setInt(counter++, mReportSectionData.getIReportDefnID());
	            
				ps.setBytes(counter++, DAOConstants.BLOB_DUMMY_VALUE);
	            
				ps.setInt(counter++, mReportSectionData.getIModifiedByID());
				ps.setString(counter++, VRMUtility.getCurrentDate());		            

				iFlgExec = ps.executeUpdate();

				// As with the section row, an insert count other than one is fatal code 8502 and
				// skips the blob write, the components and the trimming.
				if (iFlgExec != 1)
					throw new VermilionFatalException(
					        VRMUtility.getTenancyPrefix(tid)+"Error occured while insertion into TBL_REPORT_HISTORY. ", 
						8502);

				ps.close();
				ps = null;

				// Update the REPORT_PROPERTIES_BLOB column with the proper
				// xml field
				columns = new String[] {"REPORT_PROPERTIES_BLOB"};
				values = new String[] {mReportSectionData.getStrReportProperties()};
				// The new snapshot's blob is located by history id and section 0, so its text
				// matches the section row written just above.
				whereValues = new Integer[] {new Integer(mReportSectionData.getReportHistoryId())};
				
				writeBlobColumns(
				        tid, 
						"TBL_REPORT_HISTORY", 
						columns, 
						values, 
						"REPORT_HISTORY_ID = ? AND SECTION_NUMBER_NB = 0", 
						whereValues);


				// Save component data also
				if (mReportTableLD != null && mReportTableLD.getSize() > 0) {
					
					// Component rules are copied only when the list is non-null and non-empty. A
					// single prepared statement is rebound and executed once per component.
					sbQry = new StringBuilder();

					// Creating corresponding entry in TBL_REPORT_HISTORY_COMP
					sbQry.append("INSERT INTO TBL_REPORT_HISTORY_COMP ( ");
					sbQry.append("    TID, ");
					sbQry.append("    REPORT_HISTORY_ID,");
					sbQry.append("    COMP_DEFINITION_ID, ");
					sbQry.append("    HIDE_RULE_FG, ");
					sbQry.append("    HIDE_WHEN_EMPTY_TX, ");
					sbQry.append("    REPEAT_RULE_TYPE_CD, ");
					sbQry.append("    REPEAT_ENTITY_ID, ");
					sbQry.append("    REPEAT_ENTITY_FIELD_ID, ");
					sbQry.append("    REPEAT_SORT_FIELD_ID, ");
					sbQry.append("    REPEAT_GROUP_FG, ");
					sbQry.append("    REPEAT_CUSTOM_CLASS, ");
					sbQry.append("    FACING_PAGES_OPTION_CD) ");			
					sbQry.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

					ps = new LoggableStatement(tid, dbCon, sbQry.toString());

					Iterator<ReportTableData> compIt = 
					    mReportTableLD.getAlReportRSData().iterator();
					
					while(compIt.hasNext()){
						
						ReportTableData compData = compIt.next();
						
						// counter restarts at 1 for every component because the statement is
						// reused. Each pass overwrites the previous pass's parameters position by
						// position.
						counter = 1;

						ps.setInt(counter++, tid);
						ps.setInt(counter++, mReportSectionData.getReportHistoryId());
						ps.setInt(counter++, compData.getICompDefnID());
			            
						// Booleans are stored as 1 or 0. getComponentRulesHistory reads them back
						// as true only when the stored value equals 1.
						ps.setInt(counter++, compData.getHideRule() ? 1 : 0);
						ps.setString(counter++, compData.getHideWhenEmptyOrZero());
						ps.setString(counter++, compData.getRepeatRuleType());
						
						// Ids of 0 or less are stored as SQL NULL, and getComponentRulesHistory
						// reads NULL back through getInt as 0. For example, a repeat entity id of
						// -1 is saved as NULL and returns as 0.
						if (compData.getRepeatEntityId() > 0)
						    ps.setInt(counter++, compData.getRepeatEntityId());
						else
						    ps.setNull(counter++, Types.INTEGER);
						    					
						if (compData.getRepeatEntityFieldId() > 0)
						    ps.setInt(counter++, compData.getRepeatEntityFieldId());
						else
						    ps.setNull(counter++, Types.INTEGER);
						    					
						if (compData.getRepeatSortFieldId() > 0)
						    ps.setInt(counter++, compData.getRepeatSortFieldId());
						else 
						    ps.setNull(counter++, Types.INTEGER);
						    					
						
						ps.setInt(counter++, compData.getRepeatGroupWithNextComponent() ? 1 : 0);
						ps.setString(counter++, compData.getRepeatCustomClass());
						ps.setString(counter++, compData.getFacingPagesOption());
						
						// The row count of each component insert is not checked, unlike the
						// section and history inserts above.
						ps.executeUpdate();

					}
					
					// After this statement is closed, the history for the definition is trimmed.
					// removeExpiredHistoryRecords logs SQL errors instead of throwing them, so
					// trimming does not fail the save on an SQL error.
					ps.close();
					ps = null;
				
				}

				// Remove the expired Reports from TBL_REPORT_HISTORY
				removeExpiredHistoryRecords(tid, mReportSectionData.getIReportDefnID());
					        
			}

			log.info(VRMUtility.getTenancyPrefix(tid)+"Insert Operation in DAO Completed");

        } catch (SQLException e) {

            // A duplicate-key error, as recognised by isThisSQLError against
            // DAOConstants.SQL_DUP_VAL_ON_INDEX, becomes non-fatal code 4, and every other SQL
            // error becomes fatal code 10. Rows already inserted before the failure are not
            // removed by this method.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                log.info(VRMUtility.getTenancyPrefix(tid)+"SQLException in: create() method of ReportSectionDAO "
                                + "; ERROR: "
                                + e.getMessage() + "; STATE: "
                                + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]");

                throw new VermilionNonFatalException(
                        "SQLException in: createbyCriteria() method of ReportSectionDAO " + "; ERROR: "
                                + e.getMessage() + "; STATE: "
                                + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
                        4);
            }

            log.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: createByCriteria() method of ReportSectionDAO "
                            + "; ERROR: "
                            + e.getMessage() + "; STATE: "
                            + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"] ",e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in createbyCriteria() method in "
                                            + "ReportSectionDAO "
                                            + "; ERROR: "
                                            + e.getMessage() + "SQL state: "
                                            + e.getSQLState()+"Error code: ["+e.getErrorCode() +"]",
                                10);

        } finally {

			//freeing up resources
            if (ps != null) {
                try {
					ps.close();
                } catch (SQLException se) {
                }
            }

        }

        log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting createByCriteria() of ReportSectionDAO");

    }

    /**
     * Store Report Properties in the database
     */

    public void storeReportSection(
            int tid,
            ReportSectionData mReportSectionData,
            ReportTableRSListData mReportTableLD)
            throws VermilionNonFatalException, VermilionFatalException {

        log.info(VRMUtility.getTenancyPrefix(tid)+"In storeByCriteria() of ReportSectionDAO");

        LoggableStatement ps = null;
		
        StringBuilder sbQry = null;

        try {

			// Optimistic locking: the row is updated only if LOCKCOUNT still equals the count the
			// caller read, and that count is raised by one in the same statement.
			sbQry = new StringBuilder();
			sbQry.append("UPDATE TBL_REPORT_SECTION ");
			sbQry.append("SET    REPORT_PROPERTIES_BLOB = ?, ");
			sbQry.append("       MODIFIEDBY_ID = ?, ");
			sbQry.append("       UPT_DT = ");
			sbQry.append(getSQLFuncFormatDate());
			sbQry.append(", ");
			sbQry.append("       LOCKCOUNT = ? ");
			sbQry.append("WHERE  TID = ? ");
			sbQry.append("AND    REPORT_DEFINITION_ID = ? ");
			sbQry.append("AND    SECTION_NUMBER_NB = 0 ");
			sbQry.append("AND    LOCKCOUNT = ?");

			log.info(VRMUtility.getTenancyPrefix(tid)+"The report section update query : "+sbQry.toString());

            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            int counter = 1;

            ps.setBytes(counter++, DAOConstants.BLOB_DUMMY_VALUE);
            
            ps.setInt(counter++, mReportSectionData.getIModifiedByID());
            // The third placeholder sits inside the getSQLFuncFormatDate text and takes the
            // current date string.
            ps.setString(counter++, VRMUtility.getCurrentDate());  
			int iLockCount = mReportSectionData.getILockedCount();
			// Worked example: a caller that read lock count 4 runs SET LOCKCOUNT = 5 WHERE
			// LOCKCOUNT = 4. If another save has already moved it to 5, no row matches. The count
			// held in mReportSectionData is not changed here.
			ps.setInt(counter++, iLockCount + 1);            

			ps.setInt(counter++, tid);
            ps.setInt(counter++, mReportSectionData.getIReportDefnID());
			
			// The old count goes into the last placeholder, the WHERE condition that makes the
			// update conditional.
			ps.setInt(counter++, mReportSectionData.getILockedCount());

            int iFlgExec = ps.executeUpdate();
        
			// Closed before the count is checked, so the non-fatal throw below leaves no open
			// statement behind.
			ps.close();
			ps = null;

			// Zero rows means the lock count no longer matches or the row is gone. The caller gets
			// non-fatal code 9, and neither the blob, the history nor the components are written.
			if (iFlgExec == 0) {
			    log.info(VRMUtility.getTenancyPrefix(tid)+"Update query not executed as Report Defn is modified/deleted");            
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid)+"Report Modified/Deleted. Please Refresh", 9);                   
            }

			// Update the REPORT_PROPERTIES_BLOB column with the proper
			// xml field
			String[] columns =
			{ "REPORT_PROPERTIES_BLOB" };
			String[] values =
			{ mReportSectionData.getStrReportProperties()};
			Integer[] whereValues =
			{ 	new Integer(mReportSectionData.getIReportDefnID())
			};
			
			// Reached only when the conditional update matched a row. The text is then written to
			// the same definition and section 0.
			writeBlobColumns(
					tid, 
					"TBL_REPORT_SECTION", 
					columns, 
					values, 
					"REPORT_DEFINITION_ID = ? AND SECTION_NUMBER_NB = 0", 
					whereValues);

			// If there is a report history id then insert the same into history
			// and as well as component data
			if (mReportSectionData.getReportHistoryId() > 0) {

				// History copy follows the same rule as createReportSection: only for a history id
				// above zero, with placeholder bytes first and writeBlobColumns afterwards.
				sbQry = new StringBuilder();
				sbQry.append("INSERT INTO TBL_REPORT_HISTORY  ( ");
				sbQry.append("    TID, ");
				sbQry.append("    REPORT_HISTORY_ID, ");
				sbQry.append("    REPORT_DEFINITION_ID, ");
				sbQry.append("    SECTION_NUMBER_NB, ");
				sbQry.append("    REPORT_PROPERTIES_BLOB, ");
				sbQry.append("    MODIFIEDBY_ID, ");
				sbQry.append("    UPT_DT) ");			
				sbQry.append("VALUES (?,?,?,0,?,?,");
				sbQry.append(getSQLFuncFormatDate());
				sbQry.append(")");

				ps = new LoggableStatement(tid, dbCon, sbQry.toString());

				counter = 1;

				ps.setInt(counter++, tid);
				ps.setInt(counter++, mReportSectionData.getReportHistoryId());
				ps.setInt(counter++, mReportSectionData.getIReportDefnID());
	            
				ps.setBytes(counter++, DAOConstants.BLOB_DUMMY_VALUE);
	            
				ps.setInt(counter++, mReportSectionData.getIModifiedByID());
				ps.setString(counter++, VRMUtility.getCurrentDate());
					            
				// Unlike createReportSection, the row count of this history insert is not checked.
				ps.executeUpdate();

				ps.close();
				ps = null;

				// Update the REPORT_PROPERTIES_BLOB column with the proper
				// xml field
				columns = new String[] {"REPORT_PROPERTIES_BLOB"};
				values = new String[] {mReportSectionData.getStrReportProperties()};
				whereValues = new Integer[] {new Integer(mReportSectionData.getReportHistoryId())};
				
				writeBlobColumns(
				        tid, 
						"TBL_REPORT_HISTORY", 
						columns, 
						values, 
						"REPORT_HISTORY_ID = ? AND SECTION_NUMBER_NB = 0", 
						whereValues);


				// Save component data also
				if (mReportTableLD != null && mReportTableLD.getSize() > 0) {
					
					// Component rules are copied with the same column mapping as
					// createReportSection, so getComponentRulesHistory reads both paths alike.
					sbQry = new StringBuilder();

					// Creating corresponding entry in TBL_REPORT_HISTORY_COMP
					sbQry.append("INSERT INTO TBL_REPORT_HISTORY_COMP  ( ");
					sbQry.append("    TID, ");
					sbQry.append("    REPORT_HISTORY_ID, ");
					sbQry.append("    COMP_DEFINITION_ID, ");
					sbQry.append("    HIDE_RULE_FG, ");
					sbQry.append("    HIDE_WHEN_EMPTY_TX, ");
					sbQry.append("    REPEAT_RULE_TYPE_CD, ");
					sbQry.append("    REPEAT_ENTITY_ID, ");
					sbQry.append("    REPEAT_ENTITY_FIELD_ID, ");
					sbQry.append("    REPEAT_SORT_FIELD_ID, ");
					sbQry.append("    REPEAT_GROUP_FG, ");
					sbQry.append("    REPEAT_CUSTOM_CLASS, ");
					sbQry.append("    FACING_PAGES_OPTION_CD) ");			
					sbQry.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

					ps = new LoggableStatement(tid, dbCon, sbQry.toString());

					Iterator<ReportTableData> compIt = 
					    mReportTableLD.getAlReportRSData().iterator();
					
					while(compIt.hasNext()){
						
						ReportTableData compData = compIt.next();
						
						// Reset for each component because the prepared statement is shared across
						// the loop.
						counter = 1;

						ps.setInt(counter++, tid);
						ps.setInt(counter++, mReportSectionData.getReportHistoryId());
						ps.setInt(counter++, compData.getICompDefnID());
			            
						ps.setInt(counter++, compData.getHideRule() ? 1 : 0);
						ps.setString(counter++, compData.getHideWhenEmptyOrZero());
						ps.setString(counter++, compData.getRepeatRuleType());
						// An id of 0 or less becomes SQL NULL, exactly as in createReportSection.
						if (compData.getRepeatEntityId() > 0)
						    ps.setInt(counter++, compData.getRepeatEntityId());
						else
						    ps.setNull(counter++, Types.INTEGER);
						    					
						if (compData.getRepeatEntityFieldId() > 0)
						    ps.setInt(counter++, compData.getRepeatEntityFieldId());
						else
						    ps.setNull(counter++, Types.INTEGER);
						    					
						if (compData.getRepeatSortFieldId() > 0)
						    ps.setInt(counter++, compData.getRepeatSortFieldId());
						else 
						    ps.setNull(counter++, Types.INTEGER);
						    					
						
						ps.setInt(counter++, compData.getRepeatGroupWithNextComponent() ? 1 : 0);
						ps.setString(counter++, compData.getRepeatCustomClass());
						ps.setString(counter++, compData.getFacingPagesOption());
						
						ps.executeUpdate();

					}
					
					// Once the component statement is closed, old history for the definition is
					// trimmed. SQL errors during trimming are only logged.
					ps.close();
					ps = null;
				
				}
				
				// Remove the expired Reports from TBL_REPORT_HISTORY
				removeExpiredHistoryRecords(tid, mReportSectionData.getIReportDefnID());

			}

			log.info(VRMUtility.getTenancyPrefix(tid)+"Insert(instance value) Operation in DAO Completes");

        } catch (SQLException e) {

            // A duplicate key becomes non-fatal code 4, checked before the vendor-code test below.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                log.info(VRMUtility.getTenancyPrefix(tid)+"SQLException in: storeByCriteria() method of ReportSectionDAO "
                                + "; ERROR: "
                                + e.getMessage() + "; SQL state: "
                                + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]");
                throw new VermilionNonFatalException(
                        "SQLException in: storeByCriteria() method of ReportSectionDAO " + "; ERROR: "
                                + e.getMessage() + "; SQL state: "
                                + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
                        4);
            }
            // An SQLException with vendor code 9 is mapped to non-fatal code 9, the same code the
            // stale lock count produces above, so callers see one code for both cases.
            if (e.getErrorCode() == 9) {

				log.info(VRMUtility.getTenancyPrefix(tid)+"SQLException in: storeByCriteria() method of "
						+ "ReportSectionDAO. "
						+ " ERROR: " + e.getMessage()+"; STATE: "
                        + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]");
                throw new VermilionNonFatalException(
                        "SQLException in: storeByCriteria() method of "
                                + "ReportSectionDAO. " 
								+ " ERROR: " 
								+ e.getMessage()+"; STATE: "
								+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
                        9);
            }

            log.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: storeByCriteria() method of "
					        + "ReportSectionDAO. "
							+ " ERROR: " 
							+ e.getMessage()+"; STATE: "
							+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"] ",e);
            // Any other SQL error is fatal code 10. Statements that ran before the failure are not
            // undone by this method.
            throw new VermilionFatalException(
                VRMUtility.getTenancyPrefix(tid)+"SQL Error while in storebyCriteria() method in "
						+ "ReportSectionDAO. "
						+ "of ReportSectionDAO. " 
						+ "ERROR: " + e.getMessage()+"; STATE: "
                        + e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
                10);
        } finally {

			//freeing up resources
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}

		}

		log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting storeByCriteria() of ReportSectionDAO");

    }

    /**
	 * Remove corresponding entries from TBL_REPORT_SECTION
	 * Remove corresponding entries from TBL_REPORT_HISTORY
	 * Remove corresponding entries from TBL_REPORT_HISTORY_COMP
     */

    public void removeByCriteria(int tid, ReportDefnListData mReportDelLD)
            throws VermilionNonFatalException, VermilionFatalException {

        log.info(VRMUtility.getTenancyPrefix(tid)+"In removeByCriteria() of ReportSectionDAO");

		ReportDefnViewData mInputReportDefnVD = null;
        
        // Three statements are prepared once before the loop, rebound for each definition, and
        // closed together in the finally block.
        LoggableStatement ps1 = null, ps2 = null, ps3 = null;

        try {

			//Delete from TBL_REPORT_SECTION
			StringBuilder sbDelQry = new StringBuilder();
			// The section row is removed only for section 0. The two history deletes below remove
			// every history and component row for the definition, whatever the section number.
			sbDelQry.append("DELETE FROM TBL_REPORT_SECTION ");
			sbDelQry.append("WHERE  TID = ? ");
			sbDelQry.append("AND    REPORT_DEFINITION_ID = ? ");
			sbDelQry.append("AND    SECTION_NUMBER_NB = 0 ");

            ps1 = new LoggableStatement(tid, dbCon, sbDelQry.toString());

			//Delete from TBL_REPORT_HISTORY_COMP
			sbDelQry = new StringBuilder();
			// Component rows are found through a subquery on TBL_REPORT_HISTORY, so this delete
			// must run before the history rows are deleted. In the reverse order the subquery
			// would find nothing and the component rows would stay.
			sbDelQry.append("DELETE FROM TBL_REPORT_HISTORY_COMP ");
			sbDelQry.append("WHERE  TID = ? ");
			sbDelQry.append("AND    REPORT_HISTORY_ID IN ");
			sbDelQry.append("   (SELECT REPORT_HISTORY_ID ");
			sbDelQry.append("    FROM   TBL_REPORT_HISTORY ");
			sbDelQry.append("    WHERE  TID = ? ");
			sbDelQry.append("    AND    REPORT_DEFINITION_ID = ?)");

			ps2 = new LoggableStatement(tid, dbCon, sbDelQry.toString());
			
			//Delete from TBL_REPORT_HISTORY
			sbDelQry = new StringBuilder();
			sbDelQry.append("DELETE FROM TBL_REPORT_HISTORY ");
			sbDelQry.append("WHERE  TID = ? ");
			sbDelQry.append("AND    REPORT_DEFINITION_ID = ? ");

			ps3 = new LoggableStatement(tid, dbCon, sbDelQry.toString());

			// For each definition the deletes run in the order section, components, history. A
			// definition with no rows simply deletes nothing, and an empty list does no work.
			for (int i = 0; i < mReportDelLD.getSize(); i++) {

				mInputReportDefnVD =
					mReportDelLD.getReportDefnAt(i);

                int counter = 1;
                ps1.setInt(counter++, tid);
                // The id arrives as a string. A value that is not a whole number throws
                // NumberFormatException, which is handled below as fatal code 14104.
                ps1.setInt(counter++, Integer.parseInt(mInputReportDefnVD.getStrReportDefnID()));
                ps1.executeUpdate();				

				counter = 1;
                ps2.setInt(counter++, tid);
                // The tenant id is bound twice, once for the outer delete and once for the
                // subquery.
                ps2.setInt(counter++, tid);
                ps2.setInt(counter++, Integer.parseInt(mInputReportDefnVD.getStrReportDefnID()));
                ps2.executeUpdate();

				counter = 1;
                ps3.setInt(counter++, tid);
                ps3.setInt(counter++, Integer.parseInt(mInputReportDefnVD.getStrReportDefnID()));
                ps3.executeUpdate();

			}

        } catch (SQLException e) {

            // Vendor code 8506 becomes non-fatal with the same code, and other SQL errors become
            // fatal code 10. Deletes already run for earlier definitions in the list are not
            // reverted by this method.
            if (e.getErrorCode() == 8506) {

				log.info(VRMUtility.getTenancyPrefix(tid)+"SQLException in: removeByCriteria() method of"
							+ " ReportSectionDAO. " 
							+ " ERROR: "
							+ e.getMessage() + "; STATE: "
							+ e.getSQLState()+"; CODE : ["+e.getErrorCode() +"]");
                throw new VermilionNonFatalException(
                        "SQLException in: removeByCriteria() method of "
                                + "ReportSectionDAO. "
								+ " ERROR: "
								+ e.getMessage() + "; STATE: "
								+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
                        8506);
            }
            log.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: removeByCriteria() method of "
							+ "ReportSectionDAO. " 
							+ "ERROR: "
							+ e.getMessage() + "; STATE: "
							+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"] ",e);
            throw new VermilionFatalException(
                                        VRMUtility.getTenancyPrefix(tid)+"SQL Error while in removebyCriteria() method in "
                                                + "ReportSectionDAO. "
												+ "ERROR: "
												+ e.getMessage() + "; STATE: "
												+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"]",
                                        10);
        } catch (NumberFormatException e) {
            // Unlike the SQL paths, this one chains the cause into the fatal exception.
            log.info(VRMUtility.getTenancyPrefix(tid)+"NumberFormatException in ReportSectionDAO.removeByCriteria "
                            + e.getMessage());
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"NumberFormatException in "
                            + "ReportSectionDAO.removeByCriteria. ERROR: " + e.getMessage(),
                    14104, e);
        } finally {

            //freeing up resources
            if (ps1 != null) {
                try {
                    ps1.close();
                } catch (SQLException se) {
                }
            }

            //freeing up resources
            if (ps2 != null) {
                try {
                    ps2.close();
                } catch (SQLException se) {
                }
            }

            //freeing up resources
            if (ps3 != null) {
                try {
                    ps3.close();
                } catch (SQLException se) {
                }
            }

        }

		log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting removeByCriteria() of ReportSectionDAO. ");

    }

	/**
	 * Keeps the first histLimit history ids of a definition, counted in descending id order, and
	 * deletes the rest. SQL errors are only logged as warnings, and property lookup errors are
	 * ignored.
	 */
	private void removeExpiredHistoryRecords(int tid, int repDefnId){
	
		log.info(VRMUtility.getTenancyPrefix(tid)+"In removeExpiredHistoryRecords() of ReportSectionDAO");
		
		int histLimit = 0;
		
		LoggableStatement ps1 = null;
		ResultSet rs = null;
        LoggableStatement ps2 = null, ps3 = null;

		try {
	
			try {
				// Any exception from reading or converting REPORT_HISTORY_LIMIT is ignored, which
				// leaves histLimit at 0.
				histLimit = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "REPORT_HISTORY_LIMIT", "/config/VRSLocal.properties"), 0);
			} catch(Exception e) {
	        }
			
			// Use the default limit if nothing is found
			if(histLimit <= 0)
				histLimit = 20;
			
			// A limit of 0 or less, including a failed lookup, falls back to 20 kept entries. Ids
			// are read highest first, so their position in the result decides which ones survive.
			StringBuilder sbQry = new StringBuilder();
			// DISTINCT makes each history id count once, even if it has rows for more than one
			// section number.
			sbQry.append("SELECT DISTINCT REPORT_HISTORY_ID ");
			sbQry.append("FROM   TBL_REPORT_HISTORY ");
			sbQry.append("WHERE  TID = ? ");
			sbQry.append("AND    REPORT_DEFINITION_ID = ? ");
			// Order by Report History ID so that we can get the
			// latest Report histories.
			sbQry.append("ORDER BY REPORT_HISTORY_ID DESC ");

            ps1 = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
			// Component rows for an id are deleted before its history row, keeping the same order
			// as removeByCriteria.
			sbQry.append("DELETE FROM TBL_REPORT_HISTORY_COMP ");
			sbQry.append("WHERE  TID = ? ");
			sbQry.append("AND    REPORT_HISTORY_ID = ? ");

			ps2 = new LoggableStatement(tid, dbCon, sbQry.toString());
			
			sbQry = new StringBuilder();
			sbQry.append("DELETE FROM TBL_REPORT_HISTORY ");
			sbQry.append("WHERE  TID = ? ");
			sbQry.append("AND    REPORT_HISTORY_ID = ? ");

			ps3 = new LoggableStatement(tid, dbCon, sbQry.toString());

			int counter = 1;			
			ps1.setInt(counter++, tid);
			ps1.setInt(counter++, repDefnId);
							
			rs = ps1.executeQuery();
			
			int xmlHistId = 0;
			int histCount = 0;
			
			while(rs.next()){
				
				// Every id is counted, including one inserted just before this call by a save.
				xmlHistId = rs.getInt("REPORT_HISTORY_ID");
				
				// Example with limit 20 and 23 ids: the 20 highest are kept, and the 21st to 23rd,
				// the three lowest ids, are deleted, each by its component rows first and then its
				// history rows.
				histCount++;
				
				// If we reach the limit then we need to start 
				// deleting the records
				if(histCount > histLimit){

					counter = 1;					
					ps2.setInt(counter++, tid);
					ps2.setInt(counter++, xmlHistId);
					
					// The deletes run on separate statements while rs from ps1 is still open, so
					// the result set being iterated is not closed by them.
					ps2.executeUpdate();					
					
                    counter = 1;                 
                    ps3.setInt(counter++, tid); 
                    ps3.setInt(counter++, xmlHistId); 
                    
                    ps3.executeUpdate();
					
				}
				
			}
			
    	} catch (SQLException e) {
            
            // SQL errors are logged as a warning and not rethrown. Trimming stops where it failed,
            // any deletes already done stay, and the calling save still completes.
            log.warn(VRMUtility.getTenancyPrefix(tid)+"SQLException in: removeExpiredHistoryRecords() method of "
							+ "ReportSectionDAO. " 
							+ "ERROR: "
							+ e.getMessage() + "; STATE: "
							+ e.getSQLState()+"; CODE: ["+e.getErrorCode() +"] ",e);
    	} finally {
            //freeing up resources
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException se) {
                }
            }

            if (ps1 != null) {
                try {
                    ps1.close();
                } catch (SQLException se) {
                }
            }
            
            if (ps2 != null) {
                try {
                    ps2.close();
                } catch (SQLException se) {
                }
            }
            
            if (ps3 != null) {
                try {
                    ps3.close();
                } catch (SQLException se) {
                }
            }
        }

		log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting removeExpiredHistoryRecords() of ReportSectionDAO" + ". ");		
	}
	
	  /**
     * Get the report component rules stored for a report history
     */
    public ReportTableRSListData getComponentRulesHistory(int tid, String strReportHistoryId)
    throws VermilionNonFatalException, VermilionFatalException {
        
        log.info(VRMUtility.getTenancyPrefix(tid)+"Entered getComponentRulesHistory() of ReportSectionDAO"); 
        
        ReportTableRSListData componentRuleList = null;
        
        LoggableStatement ps = null;
        ResultSet rs = null;
        
        StringBuilder sbQry = null;
        
        try {
            sbQry = new StringBuilder();
            sbQry.append("SELECT COMP_DEFINITION_ID, ");
            sbQry.append("       HIDE_RULE_FG, ");
            sbQry.append("       HIDE_WHEN_EMPTY_TX, ");
            sbQry.append("       REPEAT_RULE_TYPE_CD, ");
            sbQry.append("       REPEAT_ENTITY_ID, ");
            sbQry.append("       REPEAT_ENTITY_FIELD_ID, ");
            sbQry.append("       REPEAT_SORT_FIELD_ID, ");
            sbQry.append("       REPEAT_GROUP_FG, ");
            sbQry.append("       REPEAT_CUSTOM_CLASS, ");
            sbQry.append("       FACING_PAGES_OPTION_CD ");
            sbQry.append("FROM   TBL_REPORT_HISTORY_COMP ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_HISTORY_ID = ?");
            ps = new LoggableStatement(tid, dbCon, sbQry.toString());
            

            // The string history id is parsed here. A non-numeric value throws
            // NumberFormatException, which no catch clause below handles, so it reaches the caller
            // unwrapped.
            int iReportHistoryId = Integer.parseInt(strReportHistoryId);
            
            int counter = 1;
            ps.setInt(counter++, tid);            
            ps.setInt(counter++, iReportHistoryId);
            
            rs = ps.executeQuery();
            int iFetchSize = 0;
            
            // Created only after the query has run. With no rows an empty list is returned, not
            // null.
            componentRuleList = new ReportTableRSListData();
                        
            while (rs.next()) {
                iFetchSize++;                
                
                ReportTableData reportTableData  = new ReportTableData();
                
                reportTableData.setICompDefnID(rs.getInt("COMP_DEFINITION_ID"));
                // A flag is true only when the stored value is exactly 1, the value the save
                // methods write for true.
                reportTableData.setHideRule(rs.getInt("HIDE_RULE_FG") == 1);
                reportTableData.setHideWhenEmptyOrZero(rs.getString("HIDE_WHEN_EMPTY_TX"));
                reportTableData.setRepeatRuleType(rs.getString("REPEAT_RULE_TYPE_CD"));
                // NULL ids come back as 0 through getInt, mirroring the save methods that store
                // ids of 0 or less as NULL.
                reportTableData.setRepeatEntityId(rs.getInt("REPEAT_ENTITY_ID"));
                reportTableData.setRepeatEntityFieldId(rs.getInt("REPEAT_ENTITY_FIELD_ID"));
                reportTableData.setRepeatSortFieldId(rs.getInt("REPEAT_SORT_FIELD_ID"));
                reportTableData.setRepeatGroupWithNextComponent(rs.getInt("REPEAT_GROUP_FG") == 1);
                reportTableData.setRepeatCustomClass(rs.getString("REPEAT_CUSTOM_CLASS"));
                reportTableData.setFacingPagesOption(rs.getString("FACING_PAGES_OPTION_CD"));
                
                componentRuleList.add(reportTableData);
            }

            // Closed and nulled on the normal path, so the finally block has nothing left to
            // close.
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;

            if (iFetchSize == 0)
                log.info(VRMUtility.getTenancyPrefix(tid)+"No Report Component Rules Found in database.");
            
        } catch (SQLException ex) {
            
            // Both branches throw non-fatal exceptions, code 8504 or 10. Unlike findByCriteria and
            // the other history readers, no SQL error from this method is fatal.
            if (ex.getErrorCode() == 8504) {
                String txt = VRMUtility.getTenancyPrefix(tid)
                    +"SQLException in: getComponentRulesHistory() method of ReportSectionDAO "
                    + "ERROR: " + ex.getMessage() + "; STATE: "
                    + ex.getSQLState() + "; CODE: ["+ex.getErrorCode() +"]";
                log.error(txt, ex);
                throw new VermilionNonFatalException(txt, 8504);
            }
            
            String txt = VRMUtility.getTenancyPrefix(tid)
                + "Exception in: getComponentRulesHistory() method of ReportSectionDAO "
                + "ERROR: " + ex.getMessage() + "; STATE: "
                + ex.getSQLState()+"; CODE: ["+ex.getErrorCode() +"]";
            log.error(txt, ex);
            throw new VermilionNonFatalException(txt, 10);
        } finally {
            //freeing up resources
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException se) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
            
        }
        log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting getComponentRulesHistory() of ReportSectionDAO"); 
    
        return componentRuleList;
    
    }

    /**
     * Find out if the report component is referenced in any report history
     */
    public boolean isComponentReferencedInHistory(int tid, String strComponentId)
    throws VermilionNonFatalException, VermilionFatalException {
        
        log.info(VRMUtility.getTenancyPrefix(tid)+"Entered isComponentReferencedInHistory() of ReportSectionDAO"); 
        
        LoggableStatement ps = null;
        ResultSet rs = null;
        
        boolean isReferenced = false;
        
        try {
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("SELECT REPORT_HISTORY_ID ");
            sbQry.append("FROM   TBL_REPORT_HISTORY_COMP ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    COMP_DEFINITION_ID = ?");
            
            ps = new LoggableStatement(tid, dbCon, sbQry.toString());
            
            int counter = 1;
            
            ps.setInt(counter++, tid);            
            // The component id string is parsed here. A NumberFormatException is not caught and
            // reaches the caller.
            ps.setInt(counter++, Integer.parseInt(strComponentId));
            
            // Only existence matters, so one row is enough. The fetch size asks the driver to
            // bring back rows one at a time.
            ps.setFetchSize(1);
            rs = ps.executeQuery();

            // True if any history of this tenant holds a rule row for the component, whatever the
            // definition and however many rows match.
            if (rs.next())
                isReferenced = true;
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;

            log.info(VRMUtility.getTenancyPrefix(tid)+"Component Id "+strComponentId
                +" is "+(isReferenced ? "" : "NOT")
                +" referenced in table "
                +"TBL_REPORT_HISTORY_COMP"+".");
            
        } catch (SQLException ex) {
            
            if (ex.getErrorCode() == 8504) {
                String txt = VRMUtility.getTenancyPrefix(tid)
                    +"SQLException in isComponentReferencedInHistory() method of ReportSectionDAO "
                    + "ERROR: " + ex.getMessage() + "; STATE: "
                    + ex.getSQLState() + "; CODE: ["+ex.getErrorCode() +"]";
                log.error(txt, ex);
                throw new VermilionNonFatalException(txt, 8504);
            }
            
            String txt = VRMUtility.getTenancyPrefix(tid)
                + "Exception in isComponentReferencedInHistory() method of ReportSectionDAO "
                + "ERROR: " + ex.getMessage() + "; STATE: "
                + ex.getSQLState()+"; CODE: ["+ex.getErrorCode() +"]";
            log.error(txt, ex);
            // As in getComponentRulesHistory, every SQL error here is non-fatal: code 8504 is
            // kept, and all others are mapped to 10.
            throw new VermilionNonFatalException(txt, 10);
        } finally {
            //freeing up resources
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException se) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
            
        }
        log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting isComponentReferencedInHistory() of ReportSectionDAO"); 
    
        // false when no history row of the tenant names the component.
        return isReferenced;
    
    }

}
