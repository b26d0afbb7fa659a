/*
 * Reads and rewrites a tenancy's configuration rows over the JDBC connection handed to the
 * constructor: common codes, release tags and tenants. Each method builds its SQL, binds values
 * through a LoggableStatement, maps rows into PropertyData or ViewCompData lists, and in a finally
 * block closes the result set and statement it still holds. SQL failures are logged and rethrown
 * as VermilionFatalException, while missing data that callers must handle becomes
 * VermilionNonFatalException. The insert methods number new rows themselves, from a fixed start or
 * from the current maximum ID, rather than relying on database-generated keys.
 */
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
 * Handles data base operations.
 * 
  */
public class ConfigDAO extends AbstractRelationalDAO 
{
	/**
	 * One logger shared by all instances; the messages built in each method carry the tenancy
	 * prefix from VRMUtility.
	 */
	private static Log logManager = LogFactory.getLog( ConfigDAO.class );

	/**
	 * Constructor
	 * 
	 * @param dbCon a Connection object
	 */
	public ConfigDAO( Connection dbCon ) throws VermilionFatalException 
	{
		// The superclass keeps the connection as dbCon, which every query below uses; no method in
		// this class opens or closes it.
		super(dbCon );
	}
	
	/**
	 * Returns the common codes of the tenancy matching the given filter,
	 * followed by the configured output formats.
	 * 
	 * @param tid the tenancy ID
	 * @param filter the SQL condition appended to the WHERE clause
	 * @param sort the SQL columns appended to the ORDER BY clause
	 * @return PropertyListData object
	 */
	@SuppressWarnings("unchecked")
	public PropertyListData findByCriteria( int tid, String filter, String sort ) 
	throws VermilionFatalException, VermilionNonFatalException 
	{
		PropertyListData mList = new PropertyListData();
		LoggableStatement logStmt = null;
		ResultSet results = null;
		StringBuilder buf = new StringBuilder();
		
		// Filter and sort are inserted as raw SQL text after "TID = ? AND" and after the two fixed
		// order columns, so filter must be a complete condition and sort at least one column; only
		// the TID is a bound parameter.
		buf.append( "SELECT TABLE_CD, LANGUAGE_CD, CODE_CD, DESCRIPTION_NM, ID " );		
		buf.append( "FROM TBL_VRS_COMMON_CODE " );
		buf.append( "WHERE TID = ? AND ");
		buf.append( filter);
		buf.append( " ORDER BY TABLE_CD, LANGUAGE_CD, " ).append( sort );

		try 
		{
			logStmt = new LoggableStatement( tid, dbCon, buf.toString());

			int iCounter = 1;
			logStmt.setInt( iCounter++, tid );

			results = logStmt.executeQuery();

			int iRec = 0;
			// Overwritten on every row, so after the loop it holds the language of the last row in
			// ORDER BY order; with no rows it stays "" and that is what getOutputFormats receives.
			String languageCode = "";

			while ( results.next() ) 
			{
				PropertyData mDataRec = new PropertyData();
				mDataRec.setTableCD(emptyStringToNull(results.getString("TABLE_CD")));
				mDataRec.setLanguageCD(languageCode = emptyStringToNull(results.getString("LANGUAGE_CD")));
				mDataRec.setCodeCD(emptyStringToNull(results.getString("CODE_CD")));
				mDataRec.setDescription(emptyStringToNull(results.getString("DESCRIPTION_NM")));
				mDataRec.setID(results.getInt("ID"));
			
				mList.add( mDataRec );
				iRec++;
			}
			
			// add in output formats
			ArrayList<PropertyData> propertyDataList = VRMUtility.getOutputFormats(tid, languageCode);
			
			// error if no output formats established
			if ( propertyDataList != null && propertyDataList.size() == 0 )
			{
				// A non-null but empty output format list is error 15001, and it is checked before
				// the row count, so a tenancy with neither common codes nor output formats gets
				// 15001 rather than 8504. A null list is not an error and just adds nothing.
				mList = null;
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix( tid ) + 
						"Properties Error in VRMUtility, " +
						"getOutputFormats() method. " +
						" No Properties found in [VRSLocal.properties]", 
						15001 );	
			}
			
			// Output formats are appended after all database rows, so callers see the common codes
			// first, in query order.
			if ( propertyDataList != null && propertyDataList.size() > 0 )
			{
				for ( PropertyData propertyData : propertyDataList )
				{
					mList.add( propertyData );
				}
			}			
						
			logManager.debug("[" + iRec + "] records found in TBL_VRS_COMMON_CODE");

			// Reached only after the output formats were appended; if no common code row exists
			// the whole result is dropped by error 8504.
			if ( iRec == 0 ) 
			{
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix( tid ) + 
						"Database Error in ConfigDAO, " +
						"findByCriteria() method. " +
						" No Record found in [TBL_VRS_COMMON_CODE]", 
						8504 );
			}
		
		}
		catch ( SQLException e ) 
		{
			logManager.error( VRMUtility.getTenancyPrefix( tid ) + "SQLException occured in ConfigDAO, " +
				"findByCriteria() method. |Error Message|" + e.getMessage()
				+ "|SQL State|" + e.getSQLState() + "|Vendor Specific Error Code|"
				+ e.getErrorCode(), e );
			// Any SQLException from preparing, binding or reading becomes fatal error 307, with
			// the SQL state and vendor code in the message.
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid ) + 
				"SQLException occured in ConfigDAO, " +
				"findByCriteria() method. |Error Message|" + e.getMessage()
				+ "|SQL State|" + e.getSQLState() + "|Vendor Specific Error Code|"
				+ e.getErrorCode(), 307 );
		}
		finally 
		{
			// Clean up resources
			if ( results != null ) {
				// The result set is closed before its statement; close failures are only logged as
				// warnings, so they never replace the method's own result or exception.
				try {
					results.close();
					results = null;
				} 
				catch ( SQLException sqle ) {
					logManager.warn(VRMUtility.getTenancyPrefix( tid ) + "SQLException closing a ResultSet in getUser()." );
				}
			}

			if ( logStmt != null ) {
				try {
					logStmt.close();
					logStmt = null;
				} 
				catch ( SQLException sqle ) {
					logManager.warn(VRMUtility.getTenancyPrefix( tid ) + "SQLException closing a PreparedStatement in getUser()." );
				}
			}
		}

		return mList;
	}


	/**
	 * Replaces the tenancy's common codes with the given list: one DELETE, then one INSERT per
	 * entry, returning the summed insert counts. With allCodes false only rows with ID 10000 or
	 * more are removed and new rows are numbered from 10000, so rows below 10000 stay; with
	 * allCodes true every row of the tenancy goes and numbering starts at 1. Example: allCodes
	 * false with three entries gives IDs 10000, 10001, 10002 and returns 3. An empty list still
	 * runs the DELETE and returns 0.
	 */
	public int insertCommonCodes( int tid, PropertyListData commonCodeList, boolean allCodes ) 
	throws VermilionFatalException, VermilionNonFatalException 
	{	
		LoggableStatement logUptStmt = null;
		int rowCount = 0;
		
		try 
		{
			StringBuilder sbQry = new StringBuilder();
			
			sbQry.append("DELETE FROM TBL_VRS_COMMON_CODE ");
			sbQry.append("WHERE TID = ? "); 
			
			if ( !allCodes )
			{
				sbQry.append("AND ID >= 10000");
			}
			
			logUptStmt = new LoggableStatement( tid, dbCon, sbQry.toString());
			
			int iCounter = 1;			
			logUptStmt.setInt( iCounter++, tid );
			logUptStmt.executeUpdate();				

			// The delete statement is closed and nulled before the variable is reused, so the
			// finally block only ever sees the insert statement.
			logUptStmt.close();
			logUptStmt = null;

			sbQry = new StringBuilder();
			sbQry.append("INSERT INTO TBL_VRS_COMMON_CODE (ID,TABLE_CD,LANGUAGE_CD,CODE_CD,DESCRIPTION_NM,TID) ");
			sbQry.append("VALUES (?,?,?,?,?,?)");
			
			logUptStmt = new LoggableStatement( tid, dbCon, sbQry.toString());
			
			// IDs come from the position in this list, not from the PropertyData objects, so any
			// ID they carry is not written.
			ArrayList<PropertyData> commonCodes = commonCodeList.getArrayList();

			int id = 1;
			if ( !allCodes )
			{
				id = 10000;
			}
			
			for ( PropertyData propertyData : commonCodes )
			{
				iCounter = 1;
				
				// The same prepared statement serves every entry; all six parameters are rebound
				// each time, starting again at index 1.
				logUptStmt.setInt( iCounter++, id++ );

				logUptStmt.setString( iCounter++, propertyData.getTableCD() );
				logUptStmt.setString( iCounter++, propertyData.getLanguageCD() );
				logUptStmt.setString( iCounter++, propertyData.getCodeCD() );
				logUptStmt.setString( iCounter++, propertyData.getDescription() );
	
				logUptStmt.setInt( iCounter++, tid );
				
				rowCount += logUptStmt.executeUpdate();				
			}
			
			logUptStmt.close();
			logUptStmt = null;
		}
		catch (SQLException err) 
		{
			String msg = VRMUtility.getTenancyPrefix( tid ) + 
				"SQLException occured whilst updating implementation specific common codes. " +
				"Error Message = " + err.getMessage() + " SQL State = " + err.getSQLState() +
				" Vendor Specific Error Code = " + err.getErrorCode();
			logManager.error(msg, err);
			throw new VermilionFatalException( msg, 307 );
		} 
		finally 
		{
			// Covers an exception thrown between preparing and finishing the inserts; a failure
			// while closing is swallowed so the SQL error already thrown is the one the caller
			// sees.
			if (logUptStmt != null) {
					try { logUptStmt.close(); } catch (SQLException sqle) {}
			}
		}	
		
		return rowCount;
	}
	
	/**
	 * Appends the given release tags for the tenancy, numbering them after the current maximum
	 * RELEASE_TAG_ID, and returns the summed insert counts. Each tag's name and modifying user
	 * come from its ViewCompData entry, and LOCKCOUNT starts at 0.
	 */
	public int insertReleaseTagCodes( int tid, ViewCompListData rtList ) 
	throws VermilionFatalException, VermilionNonFatalException 
	{	
		LoggableStatement ps = null;
		ResultSet rs = null;
		int rowCount = 0;
		
		try 
		{
			StringBuilder sbQry = new StringBuilder();
			
			//determine max RELEASE_TAG id
			sbQry.append( "SELECT MAX(RELEASE_TAG_ID) MAX_ID ");
			sbQry.append( "FROM TBL_VRS_RELEASE_TAG ");
			sbQry.append( "WHERE TID = ? ");
			
			ps = new LoggableStatement( tid, dbCon, sbQry.toString());
			
			int iCounter = 1;			
			
			ps.setInt( iCounter++, tid );
			ps.setFetchSize(1);
			
			rs = ps.executeQuery();
			
			int id = 1;
			
			if ( rs.next() )
			{
				// With no tags for the tenancy, MAX returns SQL NULL, which getInt reads as 0, so
				// numbering starts at 1; a maximum of 7 with two tags to insert gives IDs 8 and 9.
				// The aggregate yields a single row, hence the fetch size of 1.
				id = rs.getInt( "MAX_ID" ) + 1;
			}
			
			logManager.debug("max id = " + id);
			
			rs.close();
			ps.close();
			
			sbQry = new StringBuilder();
			sbQry.append("INSERT INTO TBL_VRS_RELEASE_TAG (RELEASE_TAG_ID, RELEASE_TAG_NM, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT, TID) ");
			// The fourth bound value, the current date string from VRMUtility, goes into the
			// UPT_DT position built by getSQLFuncFormatDate().
			sbQry.append("VALUES (?,?,?," + getSQLFuncFormatDate() + ",?,?)");
			
			ps = new LoggableStatement( tid, dbCon, sbQry.toString());			
			
			for ( ViewCompData rtData : rtList.getComponents() )
			{
				iCounter = 1;
				
				logManager.debug("Insert release tag code = " + rtData.getCompCode() );	
				
				ps.setInt( iCounter++, id++ );
	
				ps.setString( iCounter++, rtData.getCompCode() );
				ps.setInt( iCounter++, rtData.getUserId() );
				ps.setString( iCounter++, VRMUtility.getCurrentDate() );
				ps.setInt( iCounter++, 0 );
	
				ps.setInt( iCounter++, tid );
				
				// Each tag is inserted with its own executeUpdate; if one fails, rows already
				// executed are not removed by this method and the call ends in fatal error 307.
				rowCount += ps.executeUpdate();				
			}			

			ps.close();
		}
		catch (SQLException err) 
		{
			err.printStackTrace();	
			
			String msg = VRMUtility.getTenancyPrefix( tid ) + 
				"SQLException occured whilst inserting release tag codes. " +
				"Error Message = " + err.getMessage() + " SQL State = " + err.getSQLState() +
				" Vendor Specific Error Code = " + err.getErrorCode();
			logManager.error(msg, err);
			throw new VermilionFatalException( msg, 307 );
		} 
		finally 
		{
			// Clean up resources
			if ( rs != null ) {
				try { rs.close(); } catch (SQLException sqle) {}
			}
			
			if ( ps != null ) {
				try { ps.close(); } catch (SQLException sqle) {}
			}
		}	
		
		return rowCount;
	}
	
	/**
	 * @return PropertyListData with the Release Tag Codes for each Language
	 * @throws VermilionFatalException if a database error occurs
	 */
	public PropertyListData getReleaseTagCodes( int tid ) 
	throws VermilionFatalException, VermilionNonFatalException 
	{
		PropertyListData mList = new PropertyListData();
		LoggableStatement logStmt = null;
		ResultSet results = null;
		StringBuilder buf = new StringBuilder();
		
		buf.append( "SELECT C.LANGUAGE_CD, R.RELEASE_TAG_NM " );		
		// The unqualified TID in the outer WHERE can only refer to R, since the derived table C
		// exposes just LANGUAGE_CD, so each tenancy ID filters its own table. With no join
		// condition every language is paired with every tag: languages EN and FR with tags A and B
		// give four rows, EN-A, EN-B, FR-A, FR-B.
		buf.append( "FROM (SELECT DISTINCT LANGUAGE_CD FROM TBL_VRS_COMMON_CODE WHERE TID = ?) C, TBL_VRS_RELEASE_TAG R WHERE TID = ? ");
		buf.append( "ORDER BY C.LANGUAGE_CD, R.RELEASE_TAG_NM " );

		try 
		{
			logStmt = new LoggableStatement( tid, dbCon, buf.toString());

			int iCounter = 1;
			logStmt.setInt( iCounter++, tid );
			logStmt.setInt( iCounter++, tid );

			results = logStmt.executeQuery();

			while ( results.next() ) 
			{
				PropertyData mDataRec = new PropertyData();
				// Each row is shaped like a common code record, with table code RELEASE_TAG and
				// the tag name used as both code and description. An empty result returns an empty
				// list instead of throwing, unlike findByCriteria.
				mDataRec.setTableCD( "RELEASE_TAG" );
				mDataRec.setLanguageCD(emptyStringToNull(results.getString("LANGUAGE_CD")));
				mDataRec.setCodeCD(emptyStringToNull(results.getString("RELEASE_TAG_NM")));
				mDataRec.setDescription(mDataRec.getCodeCD());
			
				mList.add( mDataRec );
			}
		}
		catch ( SQLException e ) 
		{
			logManager.error(VRMUtility.getTenancyPrefix( tid ) + "SQLException occured in ConfigDAO, " +
				"getReleaseTagCodes() method. |Error Message|" + e.getMessage()
					+ "|SQL State|" + e.getSQLState() + 
					"|Vendor Specific Error Code|" + e.getErrorCode(), e );
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid ) + "SQLException occured in ConfigDAO, " +
					"getReleaseTagCodes() method. |Error Message|" + e.getMessage()
					+ "|SQL State|" + e.getSQLState() + "|Vendor Specific Error Code|"
					+ e.getErrorCode(), 307 );
		}
		finally 
		{
			// Clean up resources
			if ( results != null ) {
				try { results.close(); } catch ( SQLException sqle ) {}
			}
			if ( logStmt != null ) {
				try {logStmt.close(); } catch ( SQLException sqle ) {}
			}
		}

		return mList;
	}
	
	/**
	 * @return ViewCompListData with the Vermilion Tenancies 
	 * @throws VermilionFatalException if a database error occurs
	 */	
	public ViewCompListData getVRSTenants( int tid ) throws VermilionNonFatalException, VermilionFatalException 
	{
		LoggableStatement ps = null;
		ResultSet rs = null;

		ViewCompListData tenancyListData = new ViewCompListData();

		try 
		{
			StringBuilder sbQry = new StringBuilder();

			sbQry = new StringBuilder();
			// MASTER_FG is 1 only for TID 1, so the ORDER BY puts tenancy 1 first and the rest by
			// name.
			sbQry.append( "SELECT CASE WHEN T.TID = 1 THEN 1 "); 
			sbQry.append( " ELSE 0 END AS MASTER_FG, ");
			sbQry.append( "       T.TID, T.TENANT_NM, T.TENANT_CD " );
			sbQry.append( "FROM   TBL_TENANT T " );			
			
			String[] activeTenancyIds = VRMUtility.getActiveTenancyIds();
			// With no active tenancy IDs configured the WHERE clause is left out and every tenant
			// is listed; otherwise only IDs in the IN list are returned.
			if ( activeTenancyIds.length > 0 )
			{
				sbQry.append( "WHERE " + getInClause( "T.TID", activeTenancyIds ) + " " );				
			}
			
			sbQry.append( "ORDER BY MASTER_FG DESC, T.TENANT_NM " );

			// The query binds no parameters, so tid does not filter it; it is only passed to the
			// statement and used in log messages.
			ps = new LoggableStatement( tid, dbCon, sbQry.toString() );
			rs = ps.executeQuery();

			while ( rs.next() ) 
			{
				ViewCompData tenancy = new ViewCompData();
				
				tenancy.setCompId( rs.getInt( "TID" ));
				tenancy.setCompName( emptyStringToNull( rs.getString( "TENANT_NM" )));
				tenancy.setCompCode( emptyStringToNull( rs.getString( "TENANT_CD" )));

				tenancyListData.add(tenancy);
			}
			
			// Resources are closed and nulled before returning, so the finally block, which still
			// runs, finds nothing left to close.
			rs.close(); rs = null; ps.close(); ps = null;

			return tenancyListData;
		}
		catch(SQLException e) 
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + 
				"SQLException in: getVRSTenants() method of ConfigDAO" +
				"ERROR: " + e.getMessage()+"; STATE: "+ e.getSQLState()+
				"; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+
				"SQL Error while in getVRSTenants() method of ConfigDAO."+
				"ERROR: "+ e.getMessage()+";"+
				" STATE: "+e.getSQLState() +"; CODE: "+ e.getErrorCode(), 10);
		}
		finally 
		{
			// Clean up resources
			if ( rs != null ) {
				try { rs.close(); } catch ( SQLException se ) {}
			}
			
			if ( ps != null ) {
				try { ps.close(); } catch ( SQLException se ) {}
			}
		}
	}
	
	/**
	 * Inserts a tenant row with the next TID after the current maximum over all tenants and
	 * returns that TID; an empty table gives MAX NULL, read as 0, so the first tenant gets TID 1,
	 * and with TIDs 1 to 5 present the new one is 6. This method takes no tenancy ID and uses the
	 * LoggableStatement constructor without one.
	 */
	public int createNewTenancy(String newTenancyCode, String newTenancyName) throws VermilionFatalException, VermilionNonFatalException 
	{
		LoggableStatement ps = null;
		ResultSet rs = null;

		try 
		{
			StringBuilder sbQry = new StringBuilder();

			sbQry = new StringBuilder();
			sbQry.append( "SELECT MAX(TID) MAX_TID " );
			sbQry.append( "FROM   TBL_TENANT " );			
			
			ps = new LoggableStatement( this.dbCon, sbQry.toString() );
			ps.setFetchSize( 1 );
			
			rs = ps.executeQuery();
			
			int currMaxTid = 0;

			if ( rs.next() )
			{
				currMaxTid = rs.getInt( "MAX_TID" );				
			}
			
			rs.close(); rs = null; ps.close(); ps = null;
			
			// derive new TID
			int newTid = currMaxTid + 1;

			// now insert new record			
			sbQry = new StringBuilder();
			
			sbQry.append("INSERT INTO TBL_TENANT(TID, TENANT_CD, TENANT_NM) ");
			sbQry.append("VALUES (?, ?, ?) ");

			ps = new LoggableStatement( this.dbCon, sbQry.toString() );
			
			int iCount = 1;
			
			ps.setInt(iCount++, newTid);
			ps.setString(iCount++, newTenancyCode);
			ps.setString(iCount++, newTenancyName);
			
			ps.executeUpdate();
			
			ps.close(); ps = null;		

			return newTid;
		}
		catch(SQLException e) 
		{
			// A unique-index violation is logged at info level and reported as non-fatal error 4;
			// any other SQL error is logged as an error and becomes fatal error 10.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) 
			{		
				logManager.info(
					"SQLException in: createNewTenancy() method of ConfigDAO. " +
					"Tenancy [" + newTenancyName + 
					"]" + ". ERROR: " + e.getMessage() + "; STATE: " +
					e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]");

				throw new VermilionNonFatalException(
					"SQLException in: createNewTenancy() method of ConfigDAO. " +
					"Report [" + newTenancyName + 
					"]" + ". ERROR: " + e.getMessage() + "; STATE: " +
					e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]",
					4);
			} 
			else 
			{
				logManager.error("SQLException in: createNewTenancy() method of ConfigDAO" +
					"ERROR: " + e.getMessage()+"; STATE: "+ e.getSQLState()+
					"; CODE: " + e.getErrorCode(), e);
			
				throw new VermilionFatalException("SQL Error while in createNewTenancy() " +
					"method of ConfigDAO."+
					"ERROR: "+ e.getMessage()+";"+
					" STATE: "+e.getSQLState() +"; CODE: "+ e.getErrorCode(),
					10);
			}
		}
		finally 
		{
			// Clean up resources
			if ( rs != null ) {
				try { rs.close(); } catch ( SQLException se ) {}
			}
			
			if ( ps != null ) {
				try { ps.close(); } catch ( SQLException se ) {}
			}
		}
	}
}
