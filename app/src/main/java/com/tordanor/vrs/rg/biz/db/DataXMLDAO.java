/*
 * Reads, inserts and updates the revision-1 row of TBL_RG_REPORT_XML that holds four XML strings
 * for one report instance of one tenant. Reads decompress each BLOB column through VRSUtility into
 * a ReportXMLData. Writes go in two steps. First a plain INSERT or UPDATE sets the scalar columns
 * and puts DAOConstants.BLOB_DUMMY_VALUE in every BLOB column. Then writeBlobColumns writes the
 * caller's strings, keyed on REPORT_INSTANCE_ID. Every method uses the connection held by
 * AbstractRelationalDAO and turns an SQLException into a non-fatal or fatal Vermilion exception
 * with a numeric code.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every statement runs on the dbCon passed to the constructor, so an instance is tied to the
 * connection it was built with.
 */
public class DataXMLDAO extends AbstractRelationalDAO {
	
	private static Log	log	= LogFactory.getLog(DataXMLDAO.class);
	
	public DataXMLDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}
	
	/**
	 * This method is used to retrieve XML data ( Report Properties and Data, Transformed Report Properties and Data ) from
	 * TBL_RG_REPORT_XML table for the given Report Instance ID.
	 * 
	 * @param tid - tenant ID
	 * @param iReportInstID - Report Instance ID
	 * @return object of ReportXMLData
	 * @throws VermilionNonFatalException , VermilionFatalException
	 */
	public ReportXMLData findByCriteria( int tid, int iReportInstID ) throws VermilionNonFatalException, VermilionFatalException {
		log.debug( "Entering method findByCriteria()." );
		LoggableStatement ps = null;
		ResultSet rs = null;
		// The object is created before the query, so on success the caller always gets a non-null
		// result; its fields keep their defaults until a row is read.
		ReportXMLData repInstDataXml = new ReportXMLData();
		try {
			final StringBuilder sbQry = new StringBuilder( );
			sbQry.append( "SELECT REPORT_INSTANCE_ID, " );
			sbQry.append( "       REPORT_PROPERTIES_BLOB, " );
			sbQry.append( "       REPORT_DATA_BLOB, " );
			sbQry.append( "       REPORT_PROPERTIES_TRANS_BLOB, " );
			sbQry.append( "       REPORT_DATA_TRANS_BLOB, " );
			sbQry.append( "       MODIFIEDBY_ID, " );
			sbQry.append( "       UPT_DT, " );
			sbQry.append( "       LOCKCOUNT " );
			sbQry.append( "FROM   TBL_RG_REPORT_XML " );
			sbQry.append( "WHERE  TID = ? " );
			sbQry.append( "AND    REPORT_INSTANCE_ID = ? " );
			// Only revision 1 is read, which is the revision createByCriteria inserts and
			// storeByCriteria updates.
			sbQry.append( "AND    REVISION_NB = 1 " );
			
			ps = new LoggableStatement( tid, dbCon, sbQry.toString( ) );
			// Parameters are bound in placeholder order: tenant first, then report instance.
			int counter = 1;
			ps.setInt( counter++, tid );
			ps.setInt( counter++, iReportInstID );
			
			rs = ps.executeQuery( );
			Blob blReportProp = null;
			Blob blReportData = null;
			Blob blReportPropTran = null;
			Blob blReportDataTran = null;
			int recCount = 0;
			
			// Each row overwrites every field of repInstDataXml, so if several rows match, the
			// last one read wins. UPT_DT is selected but never copied.
			while ( rs.next( ) ) {
				recCount++;
				repInstDataXml.setRprtInstID( rs.getInt( "REPORT_INSTANCE_ID" ) );
				
				// A single space is stored when the column is SQL NULL or blobDecompress throws,
				// so the setters never receive null; the same rule applies to the other three BLOB
				// columns.
				String xmlDecom = " ";// stores Decompressed data from DB.
				blReportProp = rs.getBlob( "REPORT_PROPERTIES_BLOB" );
				if ( blReportProp != null ) {
					try {
						xmlDecom = VRSUtility.blobDecompress( blReportProp );
					} catch ( Exception e ) {
						xmlDecom = " ";
					}
				}
				repInstDataXml.setRprtProp( xmlDecom );
				
				blReportData = rs.getBlob( "REPORT_DATA_BLOB" );
				// xmlDecom is reset before each column so that a failure here cannot carry over
				// the previous column's text.
				xmlDecom = " ";// stores Decompressed data from DB.
				if ( blReportData != null ) {
					try {
						xmlDecom = VRSUtility.blobDecompress( blReportData );
					} catch ( Exception e ) {
						xmlDecom = " ";
					}
				}
				repInstDataXml.setRprtData( xmlDecom );
				
				blReportPropTran = rs.getBlob( "REPORT_PROPERTIES_TRANS_BLOB" );
				xmlDecom = " ";// stores Decompressed data from DB.
				if ( blReportPropTran != null ) {
					try {
						xmlDecom = VRSUtility.blobDecompress( blReportPropTran );
					} catch ( Exception e ) {
						xmlDecom = " ";
					}
				}
				repInstDataXml.setRprtPropTran( xmlDecom );
				
				blReportDataTran = rs.getBlob( "REPORT_DATA_TRANS_BLOB" );
				xmlDecom = " ";// stores Decompressed data from DB.
				if ( blReportDataTran != null ) {
					try {
						xmlDecom = VRSUtility.blobDecompress( blReportDataTran );
					} catch ( Exception e ) {
						xmlDecom = " ";
					}
				}
				repInstDataXml.setRprtDataTran( xmlDecom );
				repInstDataXml.setModifdByID( rs.getInt( "MODIFIEDBY_ID" ) );
				repInstDataXml.setLockCount( rs.getInt( "LOCKCOUNT" ) );
			}
			// Closing and nulling here lets the finally block skip these objects on the normal
			// path; if an exception is thrown earlier they are still non-null and get closed
			// there.
			rs.close( );
			rs = null;
			ps.close( );
			ps = null;
			
			// Finding no matching row is reported as non-fatal code 8504 instead of returning the
			// default-filled object. That exception is not an SQLException, so it passes the
			// handler below unchanged.
			if ( recCount == 0 ) {
				log.info( VRMUtility.getTenancyPrefix( tid ) + "No Corresponding Records Found in tbl_report_data" );
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix( tid ) + "No DataSource Data Found", 8504 );
			}
		} catch ( SQLException e ) {
			// An SQLException whose vendor error code is 8504 becomes non-fatal. Any other SQL
			// error is logged with its stack trace and rethrown as fatal code 10.
			if ( e.getErrorCode( ) == 8504 ) {
				log.info( VRMUtility.getTenancyPrefix( tid ) + "SQLException in: findByCriteria() method of DataXMLDAO " + "; ERROR: " + e.getMessage( ) + "SQL state: " + e.getSQLState( ) + "; ERROR: [" + e.getErrorCode( ) + "]" );
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix( tid ) + "SQLException in: findByCriteria() method of DataXMLDAO; " + "; ERROR: " + e.getMessage( ) + "; STATE: " + e.getSQLState( ) + "; ERROR: [" + e.getErrorCode( ) + "]", 8504 );
			}
			log.error( VRMUtility.getTenancyPrefix( tid ) + "SQLException in: findByCriteria() method of DataXMLDAO ; ERROR: " + e.getMessage( ) + "SQL state: " + e.getSQLState( ) + "; ERROR: [" + e.getErrorCode( ) + "]", e );
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid ) + "SQL Error while in findbyCriteria() method in DataXMLDAO ; " + " ERROR: " + e.getMessage( ) + "; STATE: " + e.getSQLState( ) + "; CODE: [" + e.getErrorCode( ) + "]", 10 );
		}
		finally {
			// Release the database resources
			if ( rs != null ) {
				// Close failures are swallowed so they cannot replace an exception that is already
				// propagating.
				try {
					rs.close( );
				} catch ( SQLException se ) {
					// Ignore Error
				}
			}
			if ( ps != null ) {
				try {
					ps.close( );
				} catch ( SQLException se ) {
					// Ignore Error
				}
			}
		}
		log.debug( "Exiting method findByCriteria()." );
		return repInstDataXml;
	}
	
	/**
	 * This method is used to insert XML data ( Report Properties and Data, Transformed Report Properties and Data ) into
	 * TBL_RG_REPORT_XML table for the given Report Instance ID.
	 * 
	 * @param tid - tenant ID
	 * @param xmlData - all xml data blobs
	 * @throws VermilionNonFatalException , VermilionFatalException
	 */
	public void createByCriteria( final int tid, ReportXMLData xmlData ) throws VermilionNonFatalException, VermilionFatalException {
		log.debug( "In the createByCriteria() of DataXMLDAO" );
		LoggableStatement ps = null;
		try {
			StringBuilder sbQry = new StringBuilder( );
			sbQry.append( "INSERT INTO TBL_RG_REPORT_XML ( " );
			sbQry.append( "    TID, " );
			sbQry.append( "    REVISION_NB, " );
			sbQry.append( "    REPORT_INSTANCE_ID, " );
			sbQry.append( "    REPORT_PROPERTIES_BLOB, " );
			sbQry.append( "    REPORT_DATA_BLOB, " );
			sbQry.append( "    REPORT_PROPERTIES_TRANS_BLOB, " );
			sbQry.append( "    REPORT_DATA_TRANS_BLOB, " );
			sbQry.append( "    MODIFIEDBY_ID, " );
			sbQry.append( "    UPT_DT," );
			sbQry.append( "    LOCKCOUNT) " );
			// The VALUES list has seven literal placeholders: TID, REPORT_INSTANCE_ID, the four
			// BLOBs and MODIFIEDBY_ID. One more sits inside the getSQLFuncFormatDate fragment for
			// UPT_DT. REVISION_NB and LOCKCOUNT are fixed at 1.
			sbQry.append( "VALUES (?,1,?,?,?,?,?,?," + getSQLFuncFormatDate( ) + ",1)" );
			
			ps = new LoggableStatement( tid, dbCon, sbQry.toString( ) );
			int counter = 1;
			ps.setInt( counter++, tid );
			ps.setInt( counter++, xmlData.getRprtInstID( ) );
			// Every BLOB column gets DAOConstants.BLOB_DUMMY_VALUE at insert time; the XML text is
			// written by writeBlobColumns once the row exists.
			ps.setBytes( counter++, DAOConstants.BLOB_DUMMY_VALUE );
			ps.setBytes( counter++, DAOConstants.BLOB_DUMMY_VALUE );
			ps.setBytes( counter++, DAOConstants.BLOB_DUMMY_VALUE );
			ps.setBytes( counter++, DAOConstants.BLOB_DUMMY_VALUE );
			ps.setInt( counter++, xmlData.getModifdByID( ) );
			// This string fills the placeholder inside the getSQLFuncFormatDate fragment, which is
			// the eighth parameter.
			String strDate = VRMUtility.getCurrentDate( );
			ps.setString( counter++, strDate );
			
			int iFlgExec = ps.executeUpdate( );
			ps.close( );
			ps = null;
			
			// An insert that reports zero affected rows becomes non-fatal code 9, and the BLOB
			// write is not attempted.
			if ( iFlgExec == 0 ) {
				log.info( VRMUtility.getTenancyPrefix( tid ) + "Update query not executed as DataXML record is modified/deleted" );
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix( tid ) + "DataXML Modified/Deleted. Please Refresh", 9 );
			}
			
			// columns and values are matched by position, so both arrays must keep the same length
			// and order.
			String[] columns = new String[] { "REPORT_PROPERTIES_BLOB", "REPORT_DATA_BLOB", "REPORT_PROPERTIES_TRANS_BLOB", "REPORT_DATA_TRANS_BLOB" };
			String[] values = new String[] { xmlData.getRprtProp( ), xmlData.getRprtData( ), xmlData.getRprtPropTran( ), xmlData.getRprtDataTran( ) };
			Integer[] whereValues = new Integer[] { new Integer( xmlData.getRprtInstID( ) ) };
			// whereValues supplies the single parameter of the REPORT_INSTANCE_ID = ? condition.
			// An SQLException from this call reaches the same handler as one from the insert.
			writeBlobColumns( tid, "TBL_RG_REPORT_XML", columns, values, "REPORT_INSTANCE_ID = ?", whereValues );
			
		} catch ( SQLException e ) {
			// A duplicate-key error, as classified by isThisSQLError, becomes non-fatal code 4;
			// every other SQL error is fatal code 10.
			if ( isThisSQLError( DAOConstants.SQL_DUP_VAL_ON_INDEX, e ) ) {
				log.info( VRMUtility.getTenancyPrefix( tid ) + "SQLException in: create() method of" + "com.tordanor.vrs.rg.biz.db.DataXMLDAO " + "Error Message: " + e.getMessage( ) + "SQL state: " + e.getSQLState( ) + "Error code: [" + e.getErrorCode( ) + "]" );
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix( tid ) + "SQLException in: createbyCriteria() method of " + "com.tordanor.vrs.rg.biz.db.DataXMLDAO " + "Error Message: " + e.getMessage( ) + "SQL state: " + e.getSQLState( ) + "Error code: [" + e.getErrorCode( ) + "]", 4 );
			}
			log.error( VRMUtility.getTenancyPrefix( tid ) + "SQLException in: createByCriteria() method of" + "com.tordanor.vrs.rg.biz.db.DataXMLDAO " + "Error Message: " + e.getMessage( ) + " SQL state: " + e.getSQLState( ) + " Error code: [" + e.getErrorCode( ) + "] ", e );
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid ) + "SQL Error while in createbyCriteria() method in DataXMLDAO" + "of com.tordanor.vrs.rg.biz.db.DataXMLDAO" + " Error Message =>" + e.getMessage( ) + "SQL state: " + e.getSQLState( ) + "Error code: [" + e.getErrorCode( ) + "]", 10 );
			
		} finally {
			if ( ps != null ) {
				try {
					ps.close( );
				} catch ( SQLException se ) {
					// Ignore Error
				}
			}
		}
		log.info( VRMUtility.getTenancyPrefix( tid ) + "Exiting the createByCriteria() of DataXMLDAO " );
	}
	
	/**
	 * This method is used to update XML data ( Report Properties and Data, Transformed Report Properties and Data ) into
	 * TBL_RG_REPORT_XML table for the given Report Instance ID.
	 * 
	 * @param tid - tenant ID
	 * @param reportInstDataXMLData - all xml data blobs
	 * @throws VermilionNonFatalException , VermilionFatalException
	 */
	public void storeByCriteria( final int tid, ReportInstanceDataXMLData reportInstDataXMLData ) throws VermilionNonFatalException, VermilionFatalException {
		// Unpacks a ReportInstanceDataXMLData into the full-argument overload, so both object
		// forms share one update path.
		storeByCriteria( tid, reportInstDataXMLData.getReportInstID( ), reportInstDataXMLData.getObjReportProp( ), reportInstDataXMLData.getObjReportData( ), reportInstDataXMLData.getObjReportPropTrans( ), reportInstDataXMLData.getObjReportDataTrans( ), reportInstDataXMLData.getModifdByID( ), reportInstDataXMLData.getLockCount( ) );
	}
	
	/**
	 * This method is used to update XML data ( Report Properties and Data, Transformed Report Properties and Data ) into
	 * TBL_RG_REPORT_XML table for the given Report Instance ID.
	 * 
	 * @param tid - tenant ID
	 * @param reportInstDataXMLData - all xml data blobs
	 * @throws VermilionNonFatalException , VermilionFatalException
	 */
	public void storeByCriteria( final int tid, ReportXMLData reportInstDataXMLData ) throws VermilionNonFatalException, VermilionFatalException {
		// The same delegation for ReportXMLData, the type findByCriteria returns, so a loaded
		// object can be saved back with its own lock count.
		storeByCriteria( tid, reportInstDataXMLData.getRprtInstID( ), reportInstDataXMLData.getRprtProp( ), reportInstDataXMLData.getRprtData( ), reportInstDataXMLData.getRprtPropTran( ), reportInstDataXMLData.getRprtDataTran( ), reportInstDataXMLData.getModifdByID( ), reportInstDataXMLData.getLockCount( ) );
	}
	
	/**
	 * This method is used to update XML data ( Report Properties and Data, Transformed Report Properties and Data ) into
	 * TBL_RG_REPORT_XML table for the given Report Instance ID.
	 * 
	 * @param tid - tenant ID
	 * @param repInstId - Report Instance ID
	 * @param reportProps - Report Properties
	 * @param reportData - Report Data
	 * @param reportPropsTrans - Transformed Report Properties
	 * @param reportDataTrans - Transformed Report Data
	 * @param userId - user Id updating info
	 * @param lockCount - lockCount
	 * @throws VermilionNonFatalException , VermilionFatalException
	 */
	public void storeByCriteria( final int tid, int repInstId, String reportProps, String reportData, String reportPropsTrans, String reportDataTrans, int userId, int lockCount ) throws VermilionNonFatalException, VermilionFatalException {
		log.debug( "Entering method storeByCriteria()." );
		LoggableStatement ps = null;
		try {
			StringBuilder sbQry = new StringBuilder( );
			sbQry.append( "UPDATE TBL_RG_REPORT_XML " );
			sbQry.append( "SET    REPORT_PROPERTIES_BLOB = ?, " );
			sbQry.append( "       REPORT_DATA_BLOB = ?, " );
			sbQry.append( "       REPORT_PROPERTIES_TRANS_BLOB = ?, " );
			sbQry.append( "       REPORT_DATA_TRANS_BLOB = ?, " );
			sbQry.append( "       MODIFIEDBY_ID = ?, " );
			// The date fragment holds one placeholder, bound right after MODIFIEDBY_ID.
			sbQry.append( "       UPT_DT = " + getSQLFuncFormatDate( ) + ", " );
			sbQry.append( "       LOCKCOUNT = ? " );
			sbQry.append( "WHERE  TID = ? " );
			sbQry.append( "AND    REPORT_INSTANCE_ID = ? " );
			sbQry.append( "AND    REVISION_NB = 1 " );
			
			ps = new LoggableStatement( tid, dbCon, sbQry.toString( ) );
			int counter = 1;
			// The four BLOB columns are first set to DAOConstants.BLOB_DUMMY_VALUE; the caller's
			// strings are written only after this UPDATE has matched a row.
			ps.setBytes( counter++, DAOConstants.BLOB_DUMMY_VALUE );
			ps.setBytes( counter++, DAOConstants.BLOB_DUMMY_VALUE );
			ps.setBytes( counter++, DAOConstants.BLOB_DUMMY_VALUE );
			ps.setBytes( counter++, DAOConstants.BLOB_DUMMY_VALUE );
			ps.setInt( counter++, userId );
			ps.setString( counter++, VRMUtility.getCurrentDate( ) );
			
			// The stored lock count is always one more than the value passed in. For example, a
			// row read with LOCKCOUNT 3 is saved as 4. The WHERE clause does not compare it, so it
			// plays no part in whether the row is updated.
			int iLockedCountBuf = lockCount + 1;
			ps.setInt( counter++, iLockedCountBuf );
			
			ps.setInt( counter++, tid );
			ps.setInt( counter++, repInstId );
			
			int iFlgExec = ps.executeUpdate( );
			ps.close( );
			ps = null;
			
			// Zero updated rows means there is no revision-1 row for this tenant and instance,
			// which becomes non-fatal code 9.
			if ( iFlgExec == 0 ) {
				log.info( VRMUtility.getTenancyPrefix( tid ) + "Update query not executed as Report Instance is modified/deleted" );
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix( tid ) + "Report Instance Modified/Deleted. Please Refresh", 9 );
			}
			
			String[] columns = new String[] { "REPORT_PROPERTIES_BLOB", "REPORT_DATA_BLOB", "REPORT_PROPERTIES_TRANS_BLOB", "REPORT_DATA_TRANS_BLOB" };
			// Each of the four columns takes its own argument, in the same order as columns.
			String[] values = new String[] { reportProps, reportData, reportPropsTrans, reportDataTrans };
			Integer[] whereValues = new Integer[] { new Integer( repInstId ) };
			writeBlobColumns( tid, "TBL_RG_REPORT_XML", columns, values, "REPORT_INSTANCE_ID = ?", whereValues );
			
		} catch ( SQLException e ) {
			// Every SQLException here, including one from writeBlobColumns, is fatal code 10; this
			// method has no non-fatal SQL case.
			log.error( VRMUtility.getTenancyPrefix( tid ) + "SQLException in: storeByCriteria() method of DataXMLDAO; ERROR: " + e.getMessage( ) + "; STATE: " + e.getSQLState( ) + "; CODE: [" + e.getErrorCode( ) + "] ", e );
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid ) + "SQL Error while in storeByCriteria() method in StyleDAO" + "of com.tordanor.vrs.rg.biz.db.DataXMLDAO" + " Error Message =>" + e.getMessage( ) + "SQL state: " + e.getSQLState( ) + "Error code: [" + e.getErrorCode( ) + "]", 10 );
			
		} finally {
			if ( ps != null ) {
				try {
					ps.close( );
				} catch ( SQLException sqle ) {
					// Ignore Error
				}
			}
			// The exit line is logged in finally, so it appears both on success and on every
			// exception path.
			log.debug( "Exiting method storeByCriteria()." );
		}
	}
	
}
