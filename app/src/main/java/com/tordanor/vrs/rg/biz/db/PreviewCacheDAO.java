/*
 * Reads and writes TBL_RG_PREVIEW_CACHE, which maps a tenant and a numeric hash to a cached file
 * name. findByCriteria returns the stored name or null, createByCriteria inserts a new row, and
 * storeByCriteria rewrites the name and UPT_DT of an existing row. The caller decides which write
 * applies, as both key on TID and HASH_VALUE. Every method opens its own statement on the
 * connection given to the constructor and closes it in finally. Any SQLException becomes a
 * VermilionFatalException with code 10 that carries the tenancy prefix, message, SQL state and
 * vendor code.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements functionality for table TBL_RG_PREVIEW_CACHE
 */
public class PreviewCacheDAO extends AbstractRelationalDAO 
{		
	private static Log logManager = LogFactory.getLog(PreviewCacheDAO.class); 
	
	public PreviewCacheDAO(Connection conn) throws VermilionFatalException
	{
		super(conn);		
	}
	
	//==================================================
	// Public Methods
	//==================================================
	
	/**
	 * Queries for the cached file name by HASH_VALUE
	 * @param tid Tenant ID
	 * @param hashValue HASH_VALUE to query by
	 * @return The file name, if a record with the hash value is found. 
	 * If the record is not found (i.e. - on the first query), then null is returned
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */		
	public String findByCriteria(int tid,Long hashValue) throws VermilionNonFatalException,VermilionFatalException
	{		
		// Unboxing means a null hashValue throws NullPointerException here, before any statement
		// is prepared.
		long lHashValue = hashValue;
		
		LoggableStatement psPreviewCache = null;
		ResultSet rsPreviewCache = null;

		String fileName = null;

		try {
			String sbSQL = "SELECT FILENAME FROM TBL_RG_PREVIEW_CACHE WHERE TID = ? AND HASH_VALUE = ?";
			psPreviewCache = new LoggableStatement(tid, dbCon, sbSQL);

			int iCounter = 1;
			psPreviewCache.setLong(iCounter++, tid);
			psPreviewCache.setLong(iCounter++, lHashValue);
			rsPreviewCache = psPreviewCache.executeQuery();
			// Every matching row is read and each overwrites fileName, so if several rows match,
			// the last one returned wins. With no rows it stays null, which the caller sees as a
			// cache miss.
			while(rsPreviewCache.next()){
				fileName  = emptyStringToNull(rsPreviewCache.getString("FILENAME")); 
			}
		}
		catch(SQLException exception){
			String errorMessage = VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of PreviewCacheDAO. ERROR: " + exception.getMessage() + " STATE: " + exception.getSQLState() + " CODE: " + exception.getErrorCode();				
			logManager.error(errorMessage);
			throw new VermilionFatalException(errorMessage, 10);
		} 
		finally 
		{
			// Exceptions while closing are swallowed, so they never replace the returned name or
			// an exception already in flight.
			try {
				// We should always attempt to close our result sets and prepared statements 
				// even if exceptions to prevent resource leaks.
				if (rsPreviewCache!=null) {
					rsPreviewCache.close();
				}
				if (psPreviewCache!=null) {
					psPreviewCache.close();
				}
			} catch (Exception exception) {
			}
		}
			
		return fileName;
	}
	
	/**
	 * Inserts a record into table TBL_RG_PREVIEW_CACHE
	 * @param tid Tenant ID
	 * @param recordData The ViewCompData containing the data to insert
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void createByCriteria(int tid,ViewCompData recordData) throws VermilionNonFatalException, VermilionFatalException
	{
		long hashValue = recordData.getHashValue();
		// The component name of the ViewCompData is what gets stored as FILENAME.
		String fileName = recordData.getCompName();
		
		LoggableStatement psPreviewCache = null;
		
		try {
			StringBuilder sbSQL = new StringBuilder("INSERT INTO TBL_RG_PREVIEW_CACHE (TID,HASH_VALUE, FILENAME, UPT_DT) ");
			
			// Four values are bound below but only three placeholders are written here, so the
			// current-date string bound fourth relies on the expression from
			// getSQLFuncFormatDate() holding the fourth placeholder.
			sbSQL.append(" VALUES(?,?,?," + getSQLFuncFormatDate()+ ")");
			
			psPreviewCache = new LoggableStatement(tid, dbCon, sbSQL.toString());
			int iCounter = 1;
			psPreviewCache.setInt(iCounter++, tid);
			psPreviewCache.setLong(iCounter++, hashValue);
			psPreviewCache.setString(iCounter++, fileName);
			psPreviewCache.setString(iCounter++,  VRMUtility.getCurrentDate());
			
			int iFlgExec = psPreviewCache.executeUpdate();
			// An insert that reports zero rows raises a non-fatal exception with code 8502.
			// Because it is not a SQLException, it leaves the method past the catch below, while
			// finally still closes the statement.
			if(iFlgExec == 0)
			{
				String errorMessage = VRMUtility.getTenancyPrefix(tid) + "Failed to insert record into TBL_RG_PREVIEW_CACHE";
				logManager.error(errorMessage);
				throw new VermilionNonFatalException(errorMessage, 8502);
			}
		}
		catch(SQLException exception)
		{
			String errorMessage = VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of PreviewCacheDAO. ERROR: " + exception.getMessage() + " STATE: " + exception.getSQLState() + " CODE: " + exception.getErrorCode();				
			logManager.error(errorMessage);
			
			throw new VermilionFatalException(errorMessage, 10);
		} 
		finally 
		{
			try {
				// We should always attempt to close our prepared statements even if exceptions occur to prevent resource leaks.
				if (psPreviewCache!=null) {
					psPreviewCache.close();
				}
			} catch (Exception exception) {
			}
		}
	}
	
	/**
	 * Updates a record in table TBL_RG_PREVIEW_CACHE
	 * @param tid Tenant ID
	 * @param recordData The ViewCompData containing the data to update in the database table
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void storeByCriteria(int tid,ViewCompData recordData) throws VermilionNonFatalException, VermilionFatalException
	{
		long hashValue = recordData.getHashValue();
		String fileName = recordData.getCompName();
		
		LoggableStatement psPreviewCache = null;
		
		try {
			// Update the cache record in table
			StringBuilder sbSQL = new StringBuilder("UPDATE TBL_RG_PREVIEW_CACHE SET FILENAME = ?,");
			sbSQL.append(" UPT_DT = " + this.getSQLFuncFormatDate() );
			sbSQL.append(" WHERE TID = ?" + " AND HASH_VALUE = ?");
			
			psPreviewCache = new LoggableStatement(tid, dbCon, sbSQL.toString());

			int iCounter = 1;
			psPreviewCache.setString(iCounter++, fileName);
			// Bind order follows the SQL text: FILENAME, then the date for the placeholder inside
			// the getSQLFuncFormatDate() expression, then TID and HASH_VALUE. Reordering the SET
			// or WHERE clauses means reordering these calls.
			psPreviewCache.setString(iCounter++,  VRMUtility.getCurrentDate());
			psPreviewCache.setInt(iCounter++, tid);
			psPreviewCache.setLong(iCounter++, hashValue);
			
			int iFlgExec = psPreviewCache.executeUpdate();
			
			// Unlike the insert, finding no row to update is only logged as a warning and the
			// method returns normally, so the caller is not told that the cache entry was missing.
			if(iFlgExec == 0)
			{
				String errorMessage = VRMUtility.getTenancyPrefix(tid) + "Failed to update record in table TBL_RG_PREVIEW_CACHE for hash value " + hashValue + ".";
				logManager.warn(errorMessage);
			}
		}
		catch(SQLException exception){
			String errorMessage = VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of PreviewCacheDAO. ERROR: " + exception.getMessage() + " STATE: " + exception.getSQLState() + " CODE: " + exception.getErrorCode();				
			logManager.error(errorMessage);
			throw new VermilionFatalException(errorMessage, 10);
		} 
		finally 
		{
			try {
				// We should always attempt to close our prepared statements even if exceptions occur to prevent resource leaks.
				if (psPreviewCache!=null) {
					psPreviewCache.close();
				}
			} catch (Exception exception) {
			}
		}
	}
}
