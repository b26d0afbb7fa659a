/*
 * Reads and deletes tenant-scoped entity rows over the connection inherited from the base DAO.
 * findByCriteria lists the entities reachable through the user's roles, with each entity's highest
 * permission and its last modifier, and throws a non-fatal exception when nothing matches.
 * getPrimaryEntityList returns only primary entities the user holds a positive permission on, and
 * returns an empty list rather than throwing. removeByCriteria deletes each listed entity after
 * its dependent rows, in a fixed child-first order. Every method wraps SQLException in a Vermilion
 * exception, closes its JDBC objects in finally, and neither commits nor rolls back.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lists the entities a user is allowed to see and deletes entities
 * together with their dependent rows.
 */
public class ViewEntityDAO extends AbstractRelationalDAO
{
	/**
	 * Logger for this class
	 */
	private static Log logManager = LogFactory.getLog( ViewEntityDAO.class );
	
	
    /**
     * Constructor for DAO class for Entity List view
     * @param dbCon to set database connection
     * @throws VermilionFatalException 
     */
    public ViewEntityDAO(Connection dbCon) throws VermilionFatalException 
	{
        // Hands the connection to the base class; every statement in this class is prepared on
        // that inherited dbCon.
        super(dbCon);
    }  
  
    /**
     * To find entities as per the criteria
     * @param tid tenant ID
     * @param viewEntityCrit criteria, either a ViewCompData or the user id as a String.
     * @return ViewCompListData with the values found.
     * @throws VermilionFatalException 
     * @throws VermilionNonFatalException 
     */
    public ViewCompListData findByCriteria(int tid, Object viewEntityCrit) throws VermilionFatalException, VermilionNonFatalException 
    { 
		LoggableStatement psViewEntity = null;
		ResultSet rsViewEntity = null;
		String strQueryString = null;

		ViewCompListData viewEntityLD = new ViewCompListData();
	
		// These defaults apply to a String criterion, so that form always includes entities whose
		// PRIMARY_ENTITY_FG is 4.
		int userId = 0;
		boolean includeGlobalEntities = true;
	
		//Criteria passed as parameter is of ViewCompData
		if (viewEntityCrit instanceof ViewCompData)
		{
			ViewCompData queryData = (ViewCompData)viewEntityCrit;
			userId = queryData.getUserId();
			includeGlobalEntities = queryData.getGeneralFlag();
		}
		//otherwise the criteria is the user id as a String
		else
		{
			// A non-numeric or null String throws NumberFormatException, and a criterion of any
			// other type throws ClassCastException; either escapes before any statement exists, so
			// nothing needs closing.
			userId = Integer.parseInt((String) viewEntityCrit); 
		}
	
		// UPT_DT is read as text and parsed with this pattern; parse stops once the pattern is
		// satisfied, so trailing text such as fractional seconds is ignored, while a value in
		// another layout is dropped by the empty ParseException handler below.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		try
		{
			boolean bResultSet = false;
			// Permission rows are matched to the user's roles through the subquery, and grouping
			// with MAX collapses several roles into one row: roles granting 1 and 3 on the same
			// entity give MAXPERM 3. The outer joins keep entities with no modifier or no DST, and
			// DST.TID sits in the join condition so a DST of another tenant yields a null DST_NM
			// instead of dropping the entity. UPPER(ENTITY.ENTITY_NM) is selected because the
			// DISTINCT query orders by it.
			strQueryString = "SELECT DISTINCT ENTITY.ENTITY_ID, ENTITY.ENTITY_NM, ENTITY.ENTITY_CODE_CD, " +
							" ENTITY.PRIMARY_ENTITY_FG, ENTITY.RELEASE_TAG_NM, DST.DST_NM, " +
							" ENTITY.LOCKCOUNT, MAX(PERM.PERMISSION) AS MAXPERM, " +
							"UPPER(ENTITY.ENTITY_NM), UR.USER_NM UPT_USER, " +
							"ENTITY.MODIFIEDBY_ID, ENTITY.UPT_DT " +
							" FROM TBL_ENTITY ENTITY " +
							" LEFT OUTER JOIN TBL_USER UR ON ENTITY.MODIFIEDBY_ID = UR.USER_ID " +
							" LEFT OUTER JOIN TBL_DST DST " +
							" ON ENTITY.ENTITY_DST_ID = DST.DST_ID AND DST.TID = ? " +
							" , TBL_ENTITY_DEFINITION_ROLE PERM " +
							" WHERE ENTITY.TID = ? AND PERM.TID = ? " +
							(includeGlobalEntities ? "" : " AND PRIMARY_ENTITY_FG <> 4")+ " AND PERM.ROLE_ID IN " +
							"(SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) " +
							" AND ENTITY.ENTITY_ID = PERM.ENTITY_ID " +
							" GROUP BY ENTITY.ENTITY_ID, ENTITY.ENTITY_NM, ENTITY.ENTITY_CODE_CD, " +
							" ENTITY.PRIMARY_ENTITY_FG, ENTITY.RELEASE_TAG_NM, DST.DST_NM, " +
							" ENTITY.LOCKCOUNT, UR.USER_NM, ENTITY.MODIFIEDBY_ID, ENTITY.UPT_DT " +
							"ORDER BY UPPER(ENTITY.ENTITY_NM)";

			psViewEntity = new LoggableStatement(tid, dbCon, strQueryString );
			// Placeholders are bound in textual order: DST.TID, ENTITY.TID, PERM.TID, the subquery
			// TID, then USER_ID; adding a condition shifts every later index.
			int iCounter = 1;
      	
			psViewEntity.setInt(iCounter++, tid);
			psViewEntity.setInt(iCounter++, tid);
			psViewEntity.setInt(iCounter++, tid);
			
			psViewEntity.setInt(iCounter++, tid);
			
			psViewEntity.setInt(iCounter++, userId);
	
			//Execute SQL statement
			rsViewEntity = psViewEntity.executeQuery();
	
			while (rsViewEntity.next())
			{
				bResultSet = true;
				ViewCompData entity = new ViewCompData();
				// getInt returns 0 for SQL NULL, so a missing LOCKCOUNT, MAXPERM or MODIFIEDBY_ID
				// reaches the data object as 0.
				entity.setCompId(rsViewEntity.getInt("ENTITY_ID"));
				entity.setCompName(emptyStringToNull(rsViewEntity.getString("ENTITY_NM")));
				entity.setCompCode(emptyStringToNull(rsViewEntity.getString("ENTITY_CODE_CD")));
				entity.setType(rsViewEntity.getInt("PRIMARY_ENTITY_FG"));
				entity.setReleaseTagName(emptyStringToNull(rsViewEntity.getString("RELEASE_TAG_NM")));
				entity.setGeneral1(emptyStringToNull(rsViewEntity.getString("DST_NM")));
				entity.setLockCount(rsViewEntity.getInt("LOCKCOUNT"));
				entity.setPermission(rsViewEntity.getInt("MAXPERM"));
				// Every row starts unselected.
				entity.setSelect(false);
				entity.setUptUserName(emptyStringToNull(rsViewEntity.getString("UPT_USER")));
				entity.setUptUserId(rsViewEntity.getInt("MODIFIEDBY_ID"));
				try
				{
					// The date is left unset when UPT_DT is null, empty or unparseable.
					String strUptDt = emptyStringToNull(rsViewEntity.getString("UPT_DT"));
					if (strUptDt != null)
					{
						entity.setDtUptDt( formatter.parse ( strUptDt ) );
					}
				}
				catch(ParseException pe)
				{
				}
				viewEntityLD.add(entity);
			}
		
			//Check if record not found
			if(!(bResultSet))
			{
				// An empty result is reported as non-fatal error 8504, so a successful call never
				// returns an empty list; this exception is not a SQLException, so it skips the
				// catch below while finally still closes the statement.
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "Error in:ViewEntityDAO findByCriteria()" + "No entities found for user [" + userId + "]");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while getting record for user [" + userId + "]. No record found", 8504);
			}
		}
		catch (SQLException e)
		{
    	    // The SQL error is logged twice and rethrown as fatal with the driver's vendor error
    	    // code as its code.
    	    logManager.info(VRMUtility.getTenancyPrefix(tid) + "SQL error occured in findByCriteria() method of" + "com.tordanor.vrs.core.db.ViewEntityDAO" + e.toString() );
			logManager.error( VRMUtility.getTenancyPrefix(tid) + "Error in ViewEntityDAO.findByCriteria()" + e.getMessage(), e );
    	    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() ViewEntityDAO. " +
								  "ERROR: " + e.getMessage() + "STATE: " + e.getSQLState() +
								  "CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			//Performs Resource Cleanup
			if(rsViewEntity != null)
			{
				try
				{
					// Close failures are ignored so they cannot replace the result or the
					// exception already on its way out.
					rsViewEntity.close();
				}
				catch (SQLException se) { }
			}
			if (psViewEntity != null)
			{
				try
				{
					psViewEntity.close();
				}
				catch (SQLException se) { }
			}
		}
       return viewEntityLD;
    }
    
	/**
	 * Delete entities from list
	 * @param tid tenant ID
	 * @param entitiesLD List of records to remove.
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public void removeByCriteria(int tid, ViewCompListData entitiesLD) throws VermilionFatalException, VermilionNonFatalException
	{
		//Declaration of local variables
		ArrayList<ViewCompData> alEntities = entitiesLD.getComponents(); 
		// All six statements are prepared once, before the loop, and rebound for every entity.
		LoggableStatement psDeleteEntity1 = null;
		LoggableStatement psDeleteEntity2 = null;
		LoggableStatement psDeleteEntity3 = null;
		LoggableStatement psDeleteEntity4 = null;
		LoggableStatement psDeleteEntity5 = null;
		LoggableStatement psDeleteEntity6 = null;
		int iRowsDeleted = 0;
		int iEntityID = 0;

		try
		{
			StringBuilder sbQuery = new StringBuilder();
			// Role permission rows for the entity go first.
			sbQuery.append("DELETE FROM TBL_ENTITY_DEFINITION_ROLE WHERE TID = ? AND ENTITY_ID = ?");
			psDeleteEntity1 = new LoggableStatement(tid, dbCon, sbQuery.toString());

			sbQuery = new StringBuilder();
			sbQuery.append("DELETE FROM TBL_ENTITY_DATA_PERM WHERE TID = ? AND ENTITY_ID=?");
			psDeleteEntity2 = new LoggableStatement(tid, dbCon, sbQuery.toString());

			
			// Statements 3 and 4 find the entity's field ids through a subquery on
			// TBL_ENTITY_FIELD, so they must run before statement 5 deletes those fields; run
			// afterwards, the subquery would match nothing and leave these rows behind.
			sbQuery = new StringBuilder();
			sbQuery.append(" DELETE FROM TBL_ENTITY_FLD_REF_ENTITY ");
			sbQuery.append(" WHERE TID = ? AND ENTITY_FIELD_ID IN ");
			sbQuery.append("     ( SELECT ENTITY_FIELD_ID FROM TBL_ENTITY_FIELD ");
			sbQuery.append("       WHERE TID = ? AND ENTITY_ID = ? ) ");
			psDeleteEntity3 = new LoggableStatement(tid, dbCon, sbQuery.toString());
			
			sbQuery = new StringBuilder();
			sbQuery.append("DELETE FROM TBL_ENTITY_FIELD_LEVEL_PERM ");
			sbQuery.append("WHERE TID = ? AND ENTITY_FIELD_ID IN ");
			sbQuery.append("     ( SELECT ENTITY_FIELD_ID FROM TBL_ENTITY_FIELD ");
			sbQuery.append("       WHERE TID = ? AND ENTITY_ID = ? ) ");
			psDeleteEntity4 = new LoggableStatement(tid, dbCon, sbQuery.toString()); 


			sbQuery = new StringBuilder();
			sbQuery.append("DELETE FROM TBL_ENTITY_FIELD WHERE TID = ? AND ENTITY_ID = ?");
			psDeleteEntity5 = new LoggableStatement(tid, dbCon, sbQuery.toString());

			
			sbQuery = new StringBuilder();
			// The entity row itself is deleted last.
			sbQuery.append("DELETE FROM TBL_ENTITY WHERE TID = ? AND ENTITY_ID = ?");
			psDeleteEntity6 = new LoggableStatement(tid, dbCon, sbQuery.toString());

			// An empty list prepares the statements, deletes nothing and returns normally.
			for(int iIndex=0; iIndex < alEntities.size(); iIndex++)
			{
				// Kept outside the loop so the catch block can name the entity that failed.
				iEntityID = alEntities.get(iIndex).getCompId(); 
						
				int iCounter = 1;
	        	psDeleteEntity1.setInt(iCounter++, tid );
				psDeleteEntity1.setInt(iCounter++, iEntityID);      
				psDeleteEntity1.executeUpdate();
	
				iCounter = 1;
	        	psDeleteEntity2.setInt(iCounter++, tid );
				psDeleteEntity2.setInt(iCounter++, iEntityID);      
				psDeleteEntity2.executeUpdate();


				iCounter = 1;
		        // Two tenant placeholders: one for the outer table and one for the
		        // TBL_ENTITY_FIELD subquery.
		        psDeleteEntity3.setInt(iCounter++, tid );
		        psDeleteEntity3.setInt(iCounter++, tid );
				psDeleteEntity3.setInt(iCounter++, iEntityID);      
				psDeleteEntity3.executeUpdate();
				
				iCounter = 1;
		        psDeleteEntity4.setInt(iCounter++, tid );
		        psDeleteEntity4.setInt(iCounter++, tid );
				psDeleteEntity4.setInt(iCounter++, iEntityID);      
				psDeleteEntity4.executeUpdate();

	
				iCounter = 1;
				psDeleteEntity5.setInt(iCounter++, tid );
				psDeleteEntity5.setInt(iCounter++, iEntityID);        
				psDeleteEntity5.executeUpdate();
	
				iCounter = 1;
				psDeleteEntity6.setInt(iCounter++, tid );
				psDeleteEntity6.setInt(iCounter++, iEntityID);
	        
				logManager.info( VRMUtility.getTenancyPrefix(tid) + "deleting Entity:" + iEntityID );
				// Only this row count is checked; dependent deletes removing zero rows are normal.
				iRowsDeleted = psDeleteEntity6.executeUpdate();
			
				// For a missing entity, non-fatal 8504 is thrown after its dependent deletes have
				// already run, and entities earlier in the list stay deleted, since nothing here
				// rolls back.
				if(0 == iRowsDeleted)
				{
					logManager.info(VRMUtility.getTenancyPrefix(tid) + "Operation unsuccessful: ViewEntityDAO " +
									"findByCriteria() Entity " + iEntityID + " does not exist.");
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while deleting entity [" + iEntityID + "]. Entity does not exist ", 8504);
				}
			}
		}
		catch(SQLException e)
		{
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "SQL error occured in removeByCriteria() method of ViewEntityDAO");
			logManager.error( VRMUtility.getTenancyPrefix(tid) + "Error in ViewEntityDAO.removeByCriteria(). ERROR: " + e.getMessage(), e );
			// When the base class classifies the error as SQL_CHILD_RECORD_FOUND, it becomes
			// non-fatal 20001 naming the entity in use; any other SQL error is fatal.
			if(isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e))
			{
				 throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error :" + "Entity " + iEntityID + " cannot be deleted as it is being used. " +
						 	"; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 20001);		
			}
	        throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +  "SQL Error while in removeByCriteria() ViewEntityDAO. " +
						"ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + 
						"; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			//Performs Resource Cleanup
			if(psDeleteEntity1 != null)
			{
				try
				{
					psDeleteEntity1.close();
				}
				catch (SQLException se) { }
			}
			if(psDeleteEntity2 != null)
			{
				try
				{
					psDeleteEntity2.close();
				}
				catch (SQLException se) { }
			}
			if(psDeleteEntity3 != null)
			{
				try
				{
					psDeleteEntity3.close();
				}
				catch (SQLException se) { }
			}			
			if(psDeleteEntity4 != null)
			{
				try
				{
					psDeleteEntity4.close();
				}
				catch (SQLException se) { }
			}		
			if(psDeleteEntity5 != null)
			{
				try
				{
					psDeleteEntity5.close();
				}
				catch (SQLException se) { }
			}
			if(psDeleteEntity6 != null)
			{
				try
				{
					psDeleteEntity6.close();
				}
				catch (SQLException se) { }
			}
		}
    } 
    
    
	/**
	 * Get list of entities for primary entities.
	 * @param tid tenant ID
	 * @param userId user login
	 * @return ViewCompListData with entity list.
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	 public ViewCompListData getPrimaryEntityList(int tid, String userId) throws VermilionFatalException, VermilionNonFatalException 
	 { 
		 LoggableStatement psViewEntity = null;
		 ResultSet rsViewEntity = null;
		ViewCompListData viewEntityLD = new ViewCompListData();

		try
		{

			// No grouping here: DISTINCT merges the duplicate rows produced when several of the
			// user's roles grant the same entity.
			String strQueryString = " SELECT DISTINCT ENTITY.ENTITY_ID, ENTITY.ENTITY_NM, UPPER(ENTITY.ENTITY_NM) " +
			" FROM TBL_ENTITY ENTITY, TBL_ENTITY_DEFINITION_ROLE PERM, TBL_USER_ROLE UROL "+ 
			" WHERE ENTITY.TID = ? AND PERM.TID = ? AND UROL.TID = ? " +
			" AND   PERM.ROLE_ID = UROL.ROLE_ID " +
			" AND   UROL.USER_ID = ? " +
			" AND   ENTITY.ENTITY_ID = PERM.ENTITY_ID " +
			" AND   PERM.PERMISSION > 0 " +
			" AND   ENTITY.PRIMARY_ENTITY_FG = ? " +
			" ORDER BY UPPER(ENTITY.ENTITY_NM) ";

			psViewEntity = new LoggableStatement(tid, dbCon, strQueryString );
				 
			int iCounter = 1;
     	
			// Bound in order: ENTITY.TID, PERM.TID, UROL.TID, the user id, then the primary flag.
			psViewEntity.setInt(iCounter++, tid);
			psViewEntity.setInt(iCounter++, tid);
			psViewEntity.setInt(iCounter++, tid);
			// The user id arrives as text and is converted with 0 passed as the fallback.
			psViewEntity.setInt(iCounter++, VRMUtility.convertToInt(userId, 0));
			// Only entities whose PRIMARY_ENTITY_FG equals 1 are listed.
			psViewEntity.setInt(iCounter++, 1);
	
			// Execute SQL statement
			rsViewEntity = psViewEntity.executeQuery();
	
			// No matching rows simply leave the list empty.
			while (rsViewEntity.next())
			{
				ViewCompData entity = new ViewCompData();
				entity.setCompId(rsViewEntity.getInt("ENTITY_ID"));
				entity.setCompName(emptyStringToNull(rsViewEntity.getString("ENTITY_NM")));
				entity.setSelect(false);
				viewEntityLD.add(entity);
			}
		}
		catch (SQLException e)
		{
			logManager.error( VRMUtility.getTenancyPrefix(tid) + "Error in ViewEntityDAO.getPrimaryEntityListForUser(): " + e.getMessage(), e );
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in getPrimaryEntityListForUser() ViewEntityDAO. " +
							"ERROR: " + e.getMessage() + 
							"STATE: " + e.getSQLState() +
							"CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			//Performs Resource Cleanup
			if(rsViewEntity != null)
			{
				try
				{
			  		// Close failures are ignored, as in the other methods.
			  		rsViewEntity.close();
				}
				catch (SQLException se) { }
			}
			if(psViewEntity != null)
			{
				 try
				 {
				 	psViewEntity.close();
				 }
				 catch (SQLException se) { }
			}
		}
		return viewEntityLD;
	}
}
