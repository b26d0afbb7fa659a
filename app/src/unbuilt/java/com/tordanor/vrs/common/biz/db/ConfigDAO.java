package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.biz.data.PropertyListData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title:        VRS Common
 * This class performs 'Configuration' related DAO work.
 * 
 */
public class ConfigDAO extends com.tordanor.vrs.common.biz.db.AbstractRelationalDAO {
	
	// Use commons-logging to handle logging.
	private static Log logManager = LogFactory.getLog( ConfigDAO.class );
	
	// Constructor
	public ConfigDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}
		
	/**
	 * Gets an ArrayList of PropertyData objects from the TBL_VRS_COMMON_CODE table
	 * according to the given specifications.
	 * @param tid    ID of the tenant to find codes for
	 * @param filter where criteria to add to the query
	 * @param sort   sort order
	 * @return PropertyListData structure containing data records found.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public PropertyListData findByCriteria( int tid, String filter, String sort )
		throws VermilionFatalException, VermilionNonFatalException
	{
		// Create output object.
		PropertyListData mList = new PropertyListData();

		// Create SQL handling objects.
		LoggableStatement logStmt = null;
		ResultSet results = null;
		
		StringBuilder buf = new StringBuilder();
		buf.append( "SELECT TABLE_CD, LANGUAGE_CD, CODE_CD, DESCRIPTION_NM, ID " );
		buf.append( "FROM TBL_VRS_COMMON_CODE " );
		buf.append( "WHERE TID = ? AND " );
		buf.append( filter );
		buf.append( " ORDER BY TABLE_CD, LANGUAGE_CD, " );
		buf.append( sort );		
		try {
			
			// Set some variables.
			logStmt = new LoggableStatement( tid, dbCon, buf.toString() );
			
			// Apply parameters to query.
			int iCounter = 1;
			logStmt.setInt( iCounter++, tid );
			
			// Run SQL.
			results = logStmt.executeQuery();
	
			// Retrieve Data Records from results.
			int iRec = 0;
			String languageCode = "";
			while ( results.next() ) {
				PropertyData mDataRec = new PropertyData();
				mDataRec.setTableCD( emptyStringToNull( results.getString( "TABLE_CD" ) ) );
				mDataRec.setLanguageCD( languageCode = emptyStringToNull( results.getString( "LANGUAGE_CD" ) ) );
				mDataRec.setCodeCD( emptyStringToNull( results.getString( "CODE_CD" ) ) );
				mDataRec.setDescription( emptyStringToNull( results.getString( "DESCRIPTION_NM" ) ) );
				mDataRec.setID( results.getInt( "ID" ) );
				mList.add(mDataRec);
				iRec++;
			}
			
			// Get possibly supported output formats entered in the VRSLocal.properties
			// file and load them into the list object
			ArrayList<PropertyData> propertyDataList = VRMUtility.getOutputFormats( tid, languageCode );
			if ((propertyDataList != null) && (propertyDataList.size() == 0)) {
				// Try to toss the data from this routine.
				mList = null;
				
				// Not finding any output format properties is an error.
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "Properties Error in VRMUtility, getOutputFormats() method. "
					+ " No Properties found in [VRSLocal.properties]",
	    			15001);				
			}
			else if ((propertyDataList != null) && (propertyDataList.size() > 0)) {
				for(PropertyData propertyData: propertyDataList) {
					mList.add(propertyData);
				}
			} // if ((propertyDataList != null) && (propertyDataList.size() == 0)) 

			// Tell the log we found how many occurrences of this string.
			logManager.debug( "[" + iRec + "] records found in TBL_VRS_COMMON_CODE" );
			
			// Not finding any result rows is an error.
			if ( iRec == 0 ) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "Database Error in ConfigDAO, findByCriteria() method. "
					+ " No Record found in [TBL_VRS_COMMON_CODE]",
	    			8504);
			}
			
		} catch ( SQLException e ) {
			logManager.error( VRMUtility.getTenancyPrefix(tid) + "SQLException occured in ConfigDAO, "
					+ "findByCriteria() method. |Error Message|" + e.getMessage()
					+ "|SQL State|" + e.getSQLState() + "|Vendor Specific Error Code|" + e.getErrorCode(), e);
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid)
				+ "SQLException occured in ConfigDAO, "
				+ "findByCriteria() method. |Error Message|"
				+ e.getMessage() + "|SQL State|"
				+ e.getSQLState() + "|Vendor Specific Error Code|"
				+ e.getErrorCode(), 307);

		} finally {
		
			// Close the ResultSet (if we can).
			if ( results != null ) {
				try {
					results.close();
					results = null;
				} catch ( SQLException sqle ) {
					logManager.warn( VRMUtility.getTenancyPrefix(tid) + "SQLException closing a ResultSet "
							+ "in getUser()." );
				}
			}
				
			// Close the LoggableStatement (if we can).
			if ( logStmt != null ) {
				try {
					logStmt.close();
					logStmt = null;
				} catch ( SQLException sqle ) {
					logManager.warn( VRMUtility.getTenancyPrefix(tid) + "SQLException closing a PreparedStatement "
							+ "in getUser()." );
				}
			}
		
		}
		
		// Return this object.
		return mList;		
	}
	
	/**
	 * inserts the specified list of PropertyData objects to the TBL_VRS_COMMON_CODE table.
	 * @param tid ID of the tenant to insert codes for
	 * @param commonCodeList list of 'common code' data
	 * @param allCodes true to replace all codes, false to replace only codes with an ID of 10000 and above
	 * @return number of 'common code' rows inserted
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	@SuppressWarnings("resource")
	public int insertCommonCodes(int tid, PropertyListData commonCodeList, boolean allCodes)
			throws VermilionFatalException, VermilionNonFatalException {
		
		// create SQL handling objects
		LoggableStatement logUptStmt = null;
		int rowCount = 0;
		
		try {
			// delete existing common codes first
			StringBuilder sbQry = new StringBuilder();
			sbQry.append( "DELETE FROM TBL_VRS_COMMON_CODE WHERE TID = ? " );
			if( !allCodes ) {
				sbQry.append( "AND ID >= 10000" ); 
			}
			logUptStmt = new LoggableStatement( tid, dbCon, sbQry.toString() );
			int iCounter = 1;
			logUptStmt.setInt( iCounter++, tid );
			logUptStmt.executeUpdate();
			logUptStmt.close();
			logUptStmt = null;
			
			// now insert codes
			sbQry = new StringBuilder();			
			sbQry.append( "INSERT INTO TBL_VRS_COMMON_CODE " );
			sbQry.append( "(ID,TABLE_CD,LANGUAGE_CD,CODE_CD,DESCRIPTION_NM,TID) " );
			sbQry.append( "VALUES (?,?,?,?,?,?)" );
		
			// handle the uncommon arrangement of running multiple update statements,
			// this is required to handle all the result rows uniquely
			logUptStmt = new LoggableStatement(tid, dbCon, sbQry.toString() );
			
			// apply parameters to update
			ArrayList<PropertyData> commonCodes = commonCodeList.getArrayList();
			// number generation depends on whether all codes or only
            // implementation/model-specific codes are inserted
			int id = 1;
			if( !allCodes ) {
				// models codes to be using a different number range at 10000 and above
				// automatic standard code generation reserves first 10000 IDs
				id = 10000;
			}
			for(PropertyData propertyData: commonCodes) {
				iCounter = 1;
				logUptStmt.setInt( iCounter++, id++ );
				logUptStmt.setString( iCounter++, propertyData.getTableCD() );
				logUptStmt.setString( iCounter++, propertyData.getLanguageCD() );
				logUptStmt.setString( iCounter++, propertyData.getCodeCD() );
				logUptStmt.setString( iCounter++, propertyData.getDescription() );
				logUptStmt.setInt( iCounter++, tid );
				rowCount += logUptStmt.executeUpdate();
			}  //(PropertyData propertyData: commonCodes)
			
			// close prepared statement
			logUptStmt.close();
			logUptStmt = null;
			
		}  catch ( SQLException err ) {
			String msg = VRMUtility.getTenancyPrefix(tid)
					+ "SQLException occured whilst updating implementation specific common codes. "
					+ "Error Message = " + err.getMessage() + " SQL State = " + err.getSQLState()
					+ " Vendor Specific Error Code = " + err.getErrorCode();
			logManager.error( msg, err );
			throw new VermilionFatalException(msg, 307 );
			
		} finally {
			// close prepared statement
			if( logUptStmt != null ) {
				try {
					logUptStmt.close();
				} catch( SQLException sqle ) {
                    // ignore
                }
			}

		}
		
		return rowCount;
	}
	
	/**
	 * insert Release Tag codes from the supplied data source
     *
	 * @param tid ID of the tenant to insert codes for
	 * @param rtList structure of view components
	 * @return number of release tag rows inserted
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public int insertReleaseTagCodes(int tid,  ViewCompListData rtList) throws VermilionFatalException, VermilionNonFatalException {
		
		// create SQL handling objects
		LoggableStatement ps = null;
		ResultSet rs = null;
		int rowCount = 0;
		
		try {
            // find the current max id value
			StringBuilder sbQry = new StringBuilder();
			sbQry.append( "SELECT MAX(RELEASE_TAG_ID) MAX_ID " );
			sbQry.append( "FROM TBL_VRS_RELEASE_TAG WHERE TID = ? " );
			ps = new LoggableStatement( tid, dbCon, sbQry.toString() );
			int iCounter = 1;
			ps.setInt( iCounter++, tid );
			ps.setFetchSize( 1 );
			rs = ps.executeQuery();
			int id = 1;
			if( rs.next() ) {
				// increment max id for next id
				id = rs.getInt( "MAX_ID" ) + 1;
			}
			logManager.debug( "max id = " + id );
			rs.close();
			ps.close();
			
			// now insert the current release tag codes
			sbQry = new StringBuilder();			
			sbQry.append( "INSERT INTO TBL_VRS_RELEASE_TAG " );
			sbQry.append( "(RELEASE_TAG_ID, RELEASE_TAG_NM, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT, TID) " );
			sbQry.append( "VALUES (?,?,?," + getSQLFuncFormatDate() + ",?,?)");
		
			// handle the uncommon arrangement of running mitiple update statements,
			// this is required to handle all the result rows uniquely
			ps = new LoggableStatement(tid, dbCon, sbQry.toString() );
			
			// apply parameters to update        
			for( ViewCompData rtData : rtList.getComponents() ) {
				iCounter = 1;
				logManager.debug( "Insert release tag code = " + rtData.getCompCode() );
				ps.setInt( iCounter++, id++ );
				ps.setString( iCounter++, rtData.getCompCode() );
				ps.setInt(iCounter++, rtData.getUserId());
				ps.setString(iCounter++, VRMUtility.getCurrentDate());
				ps.setInt(iCounter++, 0);
				ps.setInt(iCounter++, tid);
				rowCount += ps.executeUpdate();
			}  // for( ViewCompData rtData : rtList.getComponents() )
			
			// close prepared statement
			ps.close();
			
		} catch ( SQLException err ) {
			err.printStackTrace();
			String msg = VRMUtility.getTenancyPrefix(tid)
					+ "SQLException occured whilst inserting release tag codes. "
					+ "Error Message = " + err.getMessage() + " SQL State = " + err.getSQLState()
					+ " Vendor Specific Error Code = " + err.getErrorCode();
			logManager.error( msg, err );
			throw new VermilionFatalException(msg, 307 );
			
		} finally {
			if( rs != null ) {
				try {
					rs.close();
				} catch( SQLException sqle ) {
                    // ignore
				}
			}
			// close prepared statement
			if( ps != null ) {
				try {
					ps.close();
				} catch( SQLException sqle ) {
                    // ignore
				}
			}

		}
		
		return rowCount;	
	}
	
	/**
	 * Get Release Tag codes from the TBL_VRS_RELEASE_TAG table for the specified implementation
	 * @param tid ID of the tenant to get codes for
	 * @return release tag codes, one per language code
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public PropertyListData getReleaseTagCodes(int tid) throws VermilionFatalException, VermilionNonFatalException {
	
		PropertyListData mList = new PropertyListData();
		LoggableStatement logStmt = null;
		ResultSet results = null;
		
		StringBuilder buf = new StringBuilder();
		buf.append( "SELECT C.LANGUAGE_CD, R.RELEASE_TAG_NM " );
		buf.append( "FROM (SELECT DISTINCT LANGUAGE_CD FROM TBL_VRS_COMMON_CODE WHERE TID = ?) C, TBL_VRS_RELEASE_TAG R WHERE TID = ? " );
		buf.append( "ORDER BY C.LANGUAGE_CD, R.RELEASE_TAG_NM ");
		
		try {
			// set some variables
			logStmt = new LoggableStatement( tid, dbCon, buf.toString() );
			
			// apply parameters to query
			int iCounter = 1;
			logStmt.setInt( iCounter++, tid );
			logStmt.setInt( iCounter++, tid );
			
			// run sql
			results = logStmt.executeQuery();
	
			// retrieve Data Records from results
			while ( results.next() ) {				
				PropertyData mDataRec = new PropertyData();
				mDataRec.setTableCD( "RELEASE_TAG" );
				mDataRec.setLanguageCD( emptyStringToNull( results.getString( "LANGUAGE_CD" ) ) );
				mDataRec.setCodeCD( emptyStringToNull( results.getString( "RELEASE_TAG_NM" ) ) );
				mDataRec.setDescription( mDataRec.getCodeCD() );
				mList.add(mDataRec);
			}  // while ( results.next() )

		} catch ( SQLException e ) {
			logManager.error( VRMUtility.getTenancyPrefix(tid) + "SQLException occured in ConfigDAO, getReleaseTagCodes()"
					+ " method. |Error Message|"
					+ e.getMessage() + "|SQL State|" + e.getSQLState()
					+ "|Vendor Specific Error Code|" + e.getErrorCode(), e );
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid)
				+ "SQLException occured in ConfigDAO, "
				+ "getReleaseTagCodes() method. |Error Message|"
				+ e.getMessage() + "|SQL State|"
				+ e.getSQLState() + "|Vendor Specific Error Code|"
				+ e.getErrorCode(), 307 );

		} finally {
			// close the ResultSet (if we can)
			if ( results != null ) {
				try {
					results.close();
				} catch ( SQLException sqle ) {
                    // ignore
				}
			}
			// close the LoggableStatement (if we can)
			if ( logStmt != null ) {
				try {
					logStmt.close();
				} catch ( SQLException sqle ) {
                    // ignore
				}
			}				
		}

		// return this object
		return mList;		
	}
	
	/**
	 * Gets a list of implemented VRS Tenancies, the master tenancy first
	 * @param tid ID of the calling tenant
	 * @return tenancies
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public ViewCompListData getVRSTenants(int tid)
		throws VermilionNonFatalException, VermilionFatalException {
		
		LoggableStatement ps = null;
		ResultSet rs = null;
		ViewCompListData tenancyListData = new ViewCompListData();
		
		try {
			// assemble query string
			StringBuilder sbQry = new StringBuilder();		
			sbQry = new StringBuilder();
			sbQry.append( "SELECT CASE WHEN T.TID = 1 THEN 1 " );
			sbQry.append( " ELSE 0 END AS MASTER_FG, " );
			sbQry.append( "       T.TID, T.TENANT_NM, T.TENANT_CD " );
			sbQry.append( "FROM   TBL_TENANT T " );
			sbQry.append( "ORDER BY MASTER_FG DESC, T.TENANT_NM " );
			ps = new LoggableStatement(tid, dbCon, sbQry.toString() );
			
			// run query
			rs = ps.executeQuery();
			while( rs.next() ){
				// create output view components object
				ViewCompData tenancy = new ViewCompData();
				tenancy.setCompId( rs.getInt( "TID" ) );
				tenancy.setCompName( emptyStringToNull( rs.getString( "TENANT_NM" ) ) );
				tenancy.setCompCode( emptyStringToNull( rs.getString( "TENANT_CD" ) ) );
				tenancyListData.add( tenancy );
			}

			// close resultset
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			// return results to caller
			return tenancyListData;

		} catch(SQLException e){
			logManager.error( VRMUtility.getTenancyPrefix(tid) + "SQLException in: getVRSTenants() method of ConfigDAO"
					+ "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e );
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "SQL Error while in getVRSTenants() method of ConfigDAO."
					+ "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 10 );
			
		} finally {
			if( rs != null ) {
				try {
					rs.close();
				} catch( SQLException se ) {
                    // ignore
				}
			}
			if( ps != null ) {
				try {
					ps.close();
				} catch( SQLException se ) {
                    // ignore
				}
			}
		}
	}
		
	/**
	 * create a new VRS Tenancy
	 * @param newTenancyCode code of the new tenancy
	 * @param newTenancyName name of the new tenancy
	 * @return int new tenancy ID
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public int createNewTenancy(String newTenancyCode, String newTenancyName)
		throws VermilionFatalException, VermilionNonFatalException {
		
		LoggableStatement ps = null;
		ResultSet rs = null;
		
		try {
			StringBuilder sbQry = new StringBuilder();
			sbQry = new StringBuilder();
			sbQry.append( "SELECT MAX(TID) MAX_TID " );
			sbQry.append( "FROM   TBL_TENANT " );
			ps = new LoggableStatement( dbCon, sbQry.toString() );
			// only need to fetch max occurrence
			ps.setFetchSize( 1 );

			rs = ps.executeQuery();
			int currMaxTid = 0;
			if( rs.next() ) {
				currMaxTid = rs.getInt( "MAX_TID" );
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			int newTid = currMaxTid + 1;  // new tenancy ID
			// insert new tenancy into the table
			sbQry = new StringBuilder();
			sbQry.append( "INSERT INTO TBL_TENANT(TID, TENANT_CD, TENANT_NM) " );
			sbQry.append( "VALUES (?, ?, ?) " );
			ps = new LoggableStatement( dbCon, sbQry.toString() );
			
			int iCount = 1;
			ps.setInt( iCount++, newTid );
			ps.setString( iCount++, newTenancyCode );
			ps.setString( iCount++, newTenancyName );
			
			ps.executeUpdate();
			ps.close();
			ps = null;

			// return the new tenancy ID
			return newTid;

		}  catch (SQLException e) {
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e )) {
				// Duplicate key. Tenancy already exists in the table.
				logManager.info( "SQLException in: createNewTenancy() method of ConfigDAO. "
						       + "Tenancy [" + newTenancyName + "]" + ". ERROR: " 
				+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]");
				throw new VermilionNonFatalException( "SQLException in: createNewTenancy() method of ConfigDAO. "
						       + "Report [" + newTenancyName + "]" + ". ERROR: " 
							   + e.getMessage() + "; STATE: " 
							   + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]", 4 );
			}
			// generic/system exception
			logManager.error( "SQLException in: createNewTenancy() method of ConfigDAO"
					+ "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e );
			throw new VermilionFatalException( "SQL Error while in createNewTenancy() method of ConfigDAO."
					+ "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 10);
			
		} finally {
			if( rs != null ) {
				try {
					rs.close();
				} catch( SQLException se ) {
                    // ignore
				}
			}
			if( ps != null ) {
				try {
					ps.close();
				} catch( SQLException se ) {
                    // ignore
				}
			}
		}
	}
	
}  // public class ConfigDAO
