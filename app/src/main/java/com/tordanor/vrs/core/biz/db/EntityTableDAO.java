/*
 * Reads, inserts and updates TBL_ENTITY rows, always scoped by a tenancy id, over the one
 * Connection given to the constructor and kept by the parent DAO. The readers map each row into an
 * EntityKeyInfoData. They decode integer flag columns into booleans and pull DST codes through
 * left joins on TBL_DST. create and store write the same object back into the same columns, so the
 * read mappings and the write bindings must stay in step. store runs a lock-count check and an
 * obligation check before its UPDATE. Every method closes its own statements and result sets and
 * turns SQLExceptions into Vermilion fatal or non-fatal exceptions.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.releasetag.util.EntityObject;
import com.tordanor.vrs.releasetag.util.ExportHelper;
import com.tordanor.vrs.releasetag.util.ExportOptions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class enables the database operations to be
 * performed on TBL_ENTITY database table.
 * 
 */
public class EntityTableDAO extends AbstractRelationalDAO
{	
	/**
	 * Shared by all instances; error and warning messages are prefixed with
	 * VRMUtility.getTenancyPrefix(tid) so each line names its tenancy.
	 */
	static private Log logManager = LogFactory.getLog(EntityTableDAO.class);

	/**
	 * This constructor initializes the super class
	 * and sets the internal variable
	 * @param dbCon The SQL connection - must not be closed before all DAO operations are complete
	 * @throws VermilionFatalException
	 */
	public EntityTableDAO(Connection dbCon)
		throws VermilionFatalException
	{
		// The parent keeps the connection as dbCon, which every method here uses directly and
		// never closes; only statements and result sets are closed by this class.
		super(dbCon);
	}
	
	/**
	 * Selects from database row from TBL_ENTITY given its primary key
	 * @param tid tenancy id
	 * @param entity component data holding the entity id and name
	 * @return Entity Key Information data
	 * @throws com.tordanor.vrs.common.exception.VermilionNonFatalException
	 * @throws com.tordanor.vrs.common.exception.VermilionFatalException
	 */
	public EntityKeyInfoData findByPrimaryKey (int tid, ViewCompData entity)
		throws VermilionNonFatalException, VermilionFatalException
	{		
		logManager.debug("Entered findByPrimaryKey()");
		LoggableStatement psEntity = null;
		ResultSet rsEntity = null;
		// Created before the query so the mapping below fills it in place; it is returned only
		// when a row was found, since a missing row throws.
		EntityKeyInfoData entityKeyInfo = new EntityKeyInfoData();

		try {
			// A null entity fails fast with non-fatal code 15101; the throw is inside the try but
			// is not a SQLException, so it passes the catch unchanged and only the finally block
			// runs.
			if (entity == null) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO: entity object is null .", 15101);
			}
			
			StringBuilder strQry = new StringBuilder();
			
			strQry.append( "SELECT E.ENTITY_ID, " );
			strQry.append( "       E.ENTITY_NM, " );
			strQry.append( "       E.PRIMARY_ENTITY_FG, " );		
			strQry.append( "       E.ALLOW_ROW_LEVEL_SECURITY_FG, " );
			strQry.append( "       E.SELECTION_METHOD_NM, " );
			strQry.append( "       E.VALUES_TO_BE_TYPED_IN_FG, " );
			strQry.append( "       E.EDIT_SCREEN_TYPE, " );
			strQry.append( "       E.NOTES_TX, " );
			strQry.append( "       E.ENTITY_DST_ID, " );
			strQry.append( "       D1.DST_CODE_CD ENTITY_DST_CODE_CD, " );
			strQry.append( "       E.ENTITY_FILT_DST_ID, " );
			strQry.append( "       D2.DST_CODE_CD ENTITY_FILT_DST_CODE_CD, " );
			strQry.append( "       E.AUDIT_COMMENTS_CD, " );
			strQry.append( "       E.AUDIT_DETAILS_FG, " );
			strQry.append( "       E.RELEASE_TAG_NM, " );
			strQry.append( "       E.MODIFIEDBY_ID, " );
			strQry.append( "       E.LOCKCOUNT, " );
			strQry.append( "       E.ENTITY_CODE_CD, " );
			strQry.append( "       E.SYNC_STATUS, " );
			strQry.append( "       E.SYNC_MESSAGE, " );
			strQry.append( "       E.LAST_SYNC_DATE " );
			strQry.append( "FROM   TBL_ENTITY E " );
			// Left outer joins keep the entity row when a DST id is NULL or has no TBL_DST match,
			// and the code column then comes back NULL. Each join also matches on TID, so a DST
			// row of another tenancy is never joined.
			strQry.append( "       LEFT OUTER JOIN TBL_DST D1 ON D1.TID = E.TID AND D1.DST_ID = E.ENTITY_DST_ID " );
			strQry.append( "       LEFT OUTER JOIN TBL_DST D2 ON D2.TID = E.TID AND D2.DST_ID = E.ENTITY_FILT_DST_ID " );
			strQry.append( "WHERE  E.TID = ? ");
			strQry.append( "AND    E.ENTITY_ID = ? ");
			
			psEntity = new LoggableStatement(tid, dbCon, strQry.toString());
			
			// Parameters are bound by a running index in placeholder order: 1 is E.TID and 2 is
			// E.ENTITY_ID from the component id; the component name is used only in messages.
			int iCounter = 1;
			psEntity.setInt(iCounter++, tid);
			psEntity.setInt(iCounter++, entity.getCompId());
			// At most one row is expected for one tenancy and entity id, so one row per fetch is
			// enough.
			psEntity.setFetchSize(1);
			
			rsEntity = psEntity.executeQuery();	 	
			
			// Only the first row is read; any further row for the same key is ignored.
			if (rsEntity.next()) {
				entityKeyInfo.setEntityID(rsEntity.getInt("ENTITY_ID"));
				entityKeyInfo.setEntityName(emptyStringToNull(rsEntity.getString("ENTITY_NM")));
				
				// PRIMARY_ENTITY_FG holds more than a boolean: only 1 sets the primary flag, and
				// the raw value is kept as the system entity type either way. For example 3 gives
				// primary false and system entity 3, while 1 gives primary true and system entity
				// 1; create and store rebuild the column from these two fields.
				int iEntityType = rsEntity.getInt("PRIMARY_ENTITY_FG");
				if (iEntityType == 1) {
					entityKeyInfo.setPrimaryEntity(true);
				} else {
					entityKeyInfo.setPrimaryEntity(false);
				}
				entityKeyInfo.setSystemEntity(iEntityType);
								
				// Any non-zero value counts as set, so 1 and 2 both read as true; create and store
				// only ever write 1 or 0 here.
				int iTemp = rsEntity.getInt("ALLOW_ROW_LEVEL_SECURITY_FG");
				if (iTemp != 0) {
					entityKeyInfo.setRowLevelSecurity(true);
				} else {
					entityKeyInfo.setRowLevelSecurity(false);
				}
				
				entityKeyInfo.setSelMethod(emptyStringToNull(rsEntity.getString("SELECTION_METHOD_NM")));
				
				iTemp = rsEntity.getInt("VALUES_TO_BE_TYPED_IN_FG");
				if (iTemp != 0) {
					entityKeyInfo.setTypeInValue(true);
				} else {
					entityKeyInfo.setTypeInValue(false);
				}
				
				entityKeyInfo.setEditScreenType(emptyStringToNull(rsEntity.getString("EDIT_SCREEN_TYPE")));
				entityKeyInfo.setNotes(emptyStringToNull(rsEntity.getString("NOTES_TX")));

				// Unlike the other string columns, AUDIT_COMMENTS_CD is passed on as read, without
				// emptyStringToNull.
				entityKeyInfo.setAuditComments(rsEntity.getString("AUDIT_COMMENTS_CD"));
				iTemp = rsEntity.getInt("AUDIT_DETAILS_FG");
				if (iTemp != 0) {
					entityKeyInfo.setAuditDetails(true);
				} else {
					entityKeyInfo.setAuditDetails(false);
				} 
				entityKeyInfo.setReleaseTag(emptyStringToNull(rsEntity.getString("RELEASE_TAG_NM")));
				
				entityKeyInfo.setUserId(rsEntity.getInt("MODIFIEDBY_ID"));
				entityKeyInfo.setLockCount(rsEntity.getInt("LOCKCOUNT"));
				entityKeyInfo.setEntityCode(emptyStringToNull(rsEntity.getString("ENTITY_CODE_CD")));
				// ResultSet.getInt returns 0 for SQL NULL, so an entity with no DST link reads
				// back as id 0; create and store write any id of 0 or less as NULL, so the value
				// survives a read and a store unchanged.
				entityKeyInfo.setEntityFilteringDstID(rsEntity.getInt("ENTITY_FILT_DST_ID"));
				entityKeyInfo.setEntityFilteringDstCode(emptyStringToNull(rsEntity.getString("ENTITY_FILT_DST_CODE_CD")));
				entityKeyInfo.setEntitySynchDstID(rsEntity.getInt("ENTITY_DST_ID"));
				entityKeyInfo.setEntitySyncDstCode(emptyStringToNull(rsEntity.getString("ENTITY_DST_CODE_CD")));

				entityKeyInfo.setSyncStatus(emptyStringToNull(rsEntity.getString("SYNC_STATUS")));

				String syncMessage = emptyStringToNull(rsEntity.getString("SYNC_MESSAGE"));
				// A leading "RT_IMPORT " marker is removed before the message reaches the caller,
				// e.g. "RT_IMPORT Done" becomes "Done". The marker has no regex metacharacters, so
				// replaceFirst acts as a plain prefix cut; getTaggedEntities does not strip it.
				if (syncMessage != null && syncMessage.startsWith("RT_IMPORT ")) {
					syncMessage = syncMessage.replaceFirst("RT_IMPORT ", "");
				}
				entityKeyInfo.setSyncMessage(syncMessage);
				
				entityKeyInfo.setSyncDate(emptyStringToNull(rsEntity.getString("LAST_SYNC_DATE")));
				
			} else {// no such entity
				// A missing row is a non-fatal error with code 8504 rather than a null return, so
				// a returned value always holds a found row.
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO findByPrimaryKey() No Such Entity " + entity.getCompName() );
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO: entity " + "[" + entity.getCompName() + "] does not exist. No record found" , 8504);
			}

			logManager.debug("Exiting findByPrimaryKey()");
			return entityKeyInfo;
		} catch (SQLException e) {
			logManager.error( VRMUtility.getTenancyPrefix(tid) + "Error in OrcaleEntityTableDAO.findByPrimaryKey()" + e.getMessage(), e );
			// The fatal exception carries the driver's vendor error code, so the code varies with
			// the database, unlike the fixed 307 in getSystemLangDateEntity.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in "
												+ " findByPrimaryKey()"
												+ "method of com.tordanor.vrs.core.db."
												+ "EntityTableDAO" + " Error Message: "
												+ e.getMessage() + "SQL state: "
												+ e.getSQLState() + "Error code: "
												+ e.getErrorCode(), e.getErrorCode() );
		} finally {
			// Close errors are discarded so they cannot replace the result or exception already
			// leaving the method; the result set is closed before its statement.
			if (rsEntity != null) {
				try {
					rsEntity.close();
				} catch (SQLException se) {
				}
			}
			if (psEntity != null) {
				try {
					psEntity.close();
				} catch (SQLException se) {
				}
			}
		}    
	}  
	
	/**
	 * Selects entity key information using entityType as search parameter.
	 * @param tid tenancy id
	 * @param entityType the system entity type to look up
	 * @return Entity Key Information data
	 * @throws com.tordanor.vrs.common.exception.VermilionNonFatalException
	 * @throws com.tordanor.vrs.common.exception.VermilionFatalException
	 */
	public EntityKeyInfoData getSystemLangDateEntity (int tid, int entityType)
		throws VermilionNonFatalException, VermilionFatalException
	{		
		logManager.debug("Entered getSystemLangDateEntity()");
		LoggableStatement psEntity = null;
		ResultSet rsEntity = null;
		// Returned as is when no row matches, with none of its setters called; a missing system
		// entity raises no exception.
		EntityKeyInfoData entityKeyInfo = new EntityKeyInfoData();

		try {
			// Only the PRIMARY_ENTITY_FG values 3 and 2 are accepted; anything else, including 1
			// and 0, fails with non-fatal code 14104 before any SQL runs.
			if (entityType != 3 && entityType != 2){
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO: " + "entityType [" + entityType + "] is not valid entity type. ", 14104);
			}
			
			StringBuilder strQueryString = new StringBuilder();

			strQueryString.append(" SELECT ENTITY_ID, ENTITY_NM");
			strQueryString.append(" FROM TBL_ENTITY");
			strQueryString.append(" WHERE TID = ?");
			strQueryString.append(" AND PRIMARY_ENTITY_FG = ?");
			
			psEntity = new LoggableStatement(tid, dbCon, strQueryString.toString());
			
			int iCounter = 1;
			psEntity.setInt(iCounter++, tid);
			psEntity.setInt(iCounter++, entityType);
			
			rsEntity = psEntity.executeQuery();	 	
			
			// Every matching row overwrites the same object, so if several entities share the type
			// the last row returned wins, and with no ORDER BY that order is up to the database.
			while (rsEntity.next()) {
				entityKeyInfo.setEntityID(rsEntity.getInt("ENTITY_ID"));
				entityKeyInfo.setEntityName(emptyStringToNull(rsEntity.getString("ENTITY_NM")));
			}

			logManager.debug("Exiting getSystemLangDateEntity()");
			return entityKeyInfo;
		} catch (SQLException e) {
			logManager.error( VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO.getSystemLangDateEntity()" + e.getMessage(), e );
			// Unlike findByPrimaryKey, the fatal code here is always 307, whatever the driver
			// reported.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in "
												+ " getSystemLangDateEntity()"
												+ "method of com.tordanor.vrs.core.db."
												+ "EntityTableDAO" + " Error Message: "
												+ e.getMessage() + "SQL state: "
												+ e.getSQLState() + "Error code: "
												+ e.getErrorCode(), 307);
		} finally {
			if (rsEntity != null) {
				try {
					rsEntity.close();
				} catch (SQLException se) {
				}
			}
			if (psEntity != null) {
				try {
					psEntity.close();
				} catch (SQLException se) {
				}
			}
		}    
	}  

	/**
	 * Creates a new entry in TBL_ENTITY table
	 * @param tid tenancy id
	 * @param entityKeyInfo  data object containing the Entity Key Information data
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void create( int tid, EntityKeyInfoData entityKeyInfo )
		throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement ps = null;
		String strQueryString = null;
		// A new row always starts at lock count 1; store compares against the stored count and
		// raises it by one on every update.
		int iLockCount = 1;
		
		try
		{
			// Eighteen columns: fifteen plain placeholders, then UPT_DT built from the
			// getSQLFuncFormatDate() fragment, then LOCKCOUNT and ENTITY_CODE_CD, which UPPER
			// stores in capitals whatever case the caller used. ENTITY_ID comes from the caller
			// and is not generated here.
			strQueryString = " INSERT INTO TBL_ENTITY (TID, ENTITY_ID, ENTITY_NM, PRIMARY_ENTITY_FG, " +
				"ALLOW_ROW_LEVEL_SECURITY_FG, SELECTION_METHOD_NM, " +
				"     VALUES_TO_BE_TYPED_IN_FG, EDIT_SCREEN_TYPE, NOTES_TX, ENTITY_DST_ID, " +
				"ENTITY_FILT_DST_ID, AUDIT_COMMENTS_CD, AUDIT_DETAILS_FG, RELEASE_TAG_NM, MODIFIEDBY_ID, " +
				"UPT_DT, LOCKCOUNT, " + "     ENTITY_CODE_CD)" +
				"  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ?, UPPER(?))";
			
			ps = new LoggableStatement(tid, dbCon, strQueryString);

			// Bindings must follow the column list exactly; the running counter does not check
			// names, so adding a column means shifting every later index.
			int iCounter = 1;
			logManager.debug( "******Debugging Messages**********" );
			ps.setInt( iCounter++, tid );
			logManager.debug("TID set to: " + tid);
			
			ps.setInt( iCounter++, entityKeyInfo.getEntityID() );
			logManager.debug("ID set to:" + entityKeyInfo.getEntityID());
			
			ps.setString( iCounter++, entityKeyInfo.getEntityName() );
			logManager.debug("Name set to:" + entityKeyInfo.getEntityName());
						
			// Folds two fields into one column: primary writes 1; otherwise a positive system type
			// is written as is, e.g. 3; otherwise 0. The primary flag wins when both are set.
			if (entityKeyInfo.getPrimaryEntity()) {
				ps.setInt( iCounter++, 1 );
				logManager.debug("Primary entity");
			} else {
				if (entityKeyInfo.getSystemEntity() > 0) {
					ps.setInt( iCounter++, entityKeyInfo.getSystemEntity() );
					logManager.debug("System entity");
				} else {
					ps.setInt( iCounter++, 0 );
					logManager.debug("Not Primary or system entity");
				}
			}				
			
			if (entityKeyInfo.getRowLevelSecurity()) {
				ps.setInt( iCounter++, 1 );
				logManager.debug("Allow row level security");
			} else {
				ps.setInt( iCounter++, 0 );
				logManager.debug("Do not allow row level security");
			}
			
			ps.setString(iCounter++, entityKeyInfo.getSelMethod());
			logManager.debug("Selection method: " + entityKeyInfo.getSelMethod());
			
			if (entityKeyInfo.getTypeInValue()) {
				ps.setInt(iCounter++, 1);
				logManager.debug("Can type in values");
			} else {
				ps.setInt(iCounter++, 0);
				logManager.debug("Cannot type in values");
			}
			
			ps.setString(iCounter++, entityKeyInfo.getEditScreenType());
			logManager.debug("Edit screen type: " + entityKeyInfo.getEditScreenType());
			
			ps.setString(iCounter++, entityKeyInfo.getNotes());
			logManager.debug("Notes set");
			
			// Zero or negative DST ids become SQL NULL, which the left joins in the readers turn
			// into a NULL code.
			if (entityKeyInfo.getEntitySynchDstID() > 0) {
				ps.setInt(iCounter++, entityKeyInfo.getEntitySynchDstID());
			} else {
				ps.setNull(iCounter++, Types.INTEGER);
			}
			logManager.debug("Entity Synch DST Id set");

			if (entityKeyInfo.getEntityFilteringDstID() > 0) {
				ps.setInt(iCounter++, entityKeyInfo.getEntityFilteringDstID());
			} else {
				ps.setNull(iCounter++, Types.INTEGER);
			}
			ps.setString(iCounter++, entityKeyInfo.getAuditComments());
			// Written with setBoolean while the readers test the column with getInt != 0.
			ps.setBoolean(iCounter++, entityKeyInfo.getAuditDetails());
			logManager.debug("Entity Filtering DST Id set");

			ps.setString( iCounter++, entityKeyInfo.getReleaseTag() );
			logManager.debug("Release tag: " + entityKeyInfo.getReleaseTag());

			ps.setInt( iCounter++, entityKeyInfo.getUserId() );
			logManager.debug("Created By: " + entityKeyInfo.getUserId());

			// Bound as parameter 16, after the fifteen plain placeholders, so it fills the UPT_DT
			// slot; the SQL has seventeen explicit placeholders against eighteen bindings, so the
			// getSQLFuncFormatDate() fragment takes exactly one.
			ps.setString( iCounter++, VRMUtility.getCurrentDate() );
			logManager.debug("upt_dt set");	
			
			ps.setInt(iCounter++, iLockCount);
			
			ps.setString(iCounter++, entityKeyInfo.getEntityCode());

			logManager.debug( "******Debugging Messages Ends**********" );		
			
			// The returned row count is only logged.
			int iSuccess = ps.executeUpdate();
			// Closed and nulled here so the finally block does not close it a second time on the
			// normal path.
			ps.close();
			ps = null;
			
			logManager.debug("Completed insertion of " + iSuccess + " row(s) -- " + "Inserted into TBL_ENTITY");
		}
		catch(SQLException e) {
			// A unique-key clash, as judged by the inherited isThisSQLError against
			// DAOConstants.SQL_DUP_VAL_ON_INDEX, becomes non-fatal code 4; every other SQL failure
			// is fatal with code 10 and keeps the cause.
			if ( isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e) ) {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException: Unique constraint violated in method"
												+ " EntityTableDAO.create()."
												+ " " + e.getMessage());
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix(tid) + "SQL Error in EntityTableDAO.create() method. STATE: " + e.getSQLState() + ". Error code: " + e.getErrorCode(), 4 );						 
			} else {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO.create(): " + e.getMessage(), e );
				throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "SQLException in EntityTableDAO.create() method. ERROR: " + e.getMessage() + " SQL state: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 10, e );
			}
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}
	}  	

	/**
	 * Updae the database row passed in the arguement. 
	 * The field not provided within the object will be updated to null
	 * @param tid tenancy id
	 * @param entityData  data object containing the entity key information
	 * @throws com.tordanor.vrs.common.exception.VermilionNonFatalException
	 * @throws com.tordanor.vrs.common.exception.VermilionFatalException
	 */
	public void store(int tid, EntityKeyInfoData entityData)
		throws VermilionNonFatalException, VermilionFatalException
	{
		logManager.debug("Entering method store().");		
		LoggableStatement psUpdate = null;
		LoggableStatement psChkPrimEnt = null;
		ResultSet rs = null;
		String strQueryString = null;

		try {
			// Stays 0 if the SELECT finds no row, so for a missing entity the check below passes
			// only when the caller's lock count is also 0.
			int iLockCount = 0;
			boolean bRowFound = false;
			
			// Before attempting update, verify that lockcount has not been changed.
			// Get lockcount from database first.
			psUpdate = new LoggableStatement(tid, dbCon,  "SELECT LOCKCOUNT FROM TBL_ENTITY WHERE TID = ? AND ENTITY_ID = ?");
			int iCounter = 1;
						
			psUpdate.setInt(iCounter++, tid);
			psUpdate.setInt(iCounter++, entityData.getEntityID());
			rs = psUpdate.executeQuery();
			// With one row per tenancy and entity id this loop runs at most once; were there more,
			// the last row's count would be used.
			while (rs.next()) {
				iLockCount = rs.getInt("LOCKCOUNT");
				bRowFound = true;
			}
			rs.close();
			rs = null;
			// psUpdate is reused for the UPDATE below, so it is closed and nulled now; if anything
			// later fails, the finally block closes whichever statement is still open.
			psUpdate.close();
			psUpdate = null;
			
			// The caller must pass the lock count it read. Example: two users read count 4; the
			// first store finds 4 and writes 5; the second then finds 5 against its 4 and fails
			// with non-fatal code 9 before any row is changed.
			if (iLockCount != entityData.getLockCount()) {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "[EntityTableDAO.store] CONCURRENCY ERROR: Entity update failed... Entity Name = " + entityData.getEntityName());
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "[EntityTableDAO.store] CONCURRENCY ERROR: Entity update failed... Entity Name = [" + entityData.getEntityName() + "] ", 9);
			}
			
			// The obligation check runs only when the caller wants the entity non-primary; keeping
			// or setting the primary flag skips both queries.
			if (!entityData.getPrimaryEntity()) {
				// If not a primary entity, to identify if has obligations, first find if it is stored as primary entity.
				strQueryString = "SELECT ENTITY_ID FROM TBL_ENTITY WHERE TID = ? AND PRIMARY_ENTITY_FG = ? AND ENTITY_ID = ?";
				
				psChkPrimEnt = new LoggableStatement(tid, dbCon, strQueryString);
				// Set input values
				iCounter = 1;

				psChkPrimEnt.setInt(iCounter++, tid);
				
				// Search for primary entity for the current entity
				psChkPrimEnt.setInt(iCounter++, 1);
				
				psChkPrimEnt.setInt(iCounter++, entityData.getEntityID());
				
				rs = psChkPrimEnt.executeQuery();
				
				// True only if the stored row currently has flag 1, meaning this update would
				// demote a primary entity.
				boolean isPrimaryEntity = rs.next();
				
				rs.close();
				rs = null;
				psChkPrimEnt.close();
				psChkPrimEnt = null;
				
				boolean obligations = false;
				StringBuilder sbAdditionalMsg = new StringBuilder();
				
				if (isPrimaryEntity) {
					// Collects the distinct key values of entity rows that have workflow
					// obligations for this entity, joining the two tables on entity id and row id
					// within the tenancy.
					strQueryString = " SELECT DISTINCT KEY_VALUE_TX " +
									 " FROM   TBL_WF_OBLIGATION OB, TBL_ENTITY_KEY_VALUES KY " +
									 " WHERE  OB.TID = ? AND KY.TID = ? " +
									 " AND    OB.ENTITY_ID = ? AND OB.ENTITY_ID = KY.ENTITY_ID " +
									 " AND    OB.ENTITY_ROW_ID = KY.ENTITY_ROW_ID";
					
					psChkPrimEnt = new LoggableStatement(tid, dbCon, strQueryString);

					iCounter = 1;
					
					psChkPrimEnt.setInt (iCounter++, tid);
					psChkPrimEnt.setInt(iCounter++, tid);
					psChkPrimEnt.setInt(iCounter++, entityData.getEntityID());
					
					rs = psChkPrimEnt.executeQuery();
					
					// Builds a comma-separated list: values A then B give "A, B"; the flag keeps
					// the separator off the first value and also records that at least one
					// obligation was found.
					while( rs.next() ) {
						sbAdditionalMsg.append( (obligations?", ":"") +
									emptyStringToNull(rs.getString("KEY_VALUE_TX")) );
						obligations = true;
					}
					
					rs.close();
					rs = null;
					psChkPrimEnt.close();
					psChkPrimEnt = null;
				}
				
				// Any obligation blocks the demotion with non-fatal code 17012, passing the list
				// plus a full stop, e.g. "A, B.", as extra text; no UPDATE runs.
				if (obligations) {
					String msg = VRMUtility.getTenancyPrefix(tid) + "Obligations exist for primary entity " +
						entityData.getEntityName() + ".";
					
					// A stored primary entity with obligations may not lose its primary flag.
					throw new VermilionNonFatalException(msg, 17012, sbAdditionalMsg.toString() + ".");
				}
			}
			
			// Overwrites every editable column from entityData, so fields left unset in the object
			// replace what is stored; TID and ENTITY_ID appear only in the WHERE clause and never
			// change.
			strQueryString = new StringBuilder()
						.append(" UPDATE TBL_ENTITY SET ENTITY_NM = ?, PRIMARY_ENTITY_FG = ?, ")
						.append("     ALLOW_ROW_LEVEL_SECURITY_FG = ?, ")
						.append("     SELECTION_METHOD_NM = ?, ")
						.append("     VALUES_TO_BE_TYPED_IN_FG = ?, EDIT_SCREEN_TYPE = ?, ")
						.append("     NOTES_TX = ?, ENTITY_DST_ID = ?, ENTITY_FILT_DST_ID = ?, ")
						.append("     AUDIT_COMMENTS_CD = ?, AUDIT_DETAILS_FG = ?, ")
						.append("     RELEASE_TAG_NM = ?, MODIFIEDBY_ID = ?, UPT_DT = ")
						.append(getSQLFuncFormatDate()).append(", LOCKCOUNT = ?, ENTITY_CODE_CD = UPPER(?) ")
						.append(" WHERE TID = ? AND ENTITY_ID = ? AND LOCKCOUNT = ?").toString();						

			psUpdate = new LoggableStatement(tid, dbCon, strQueryString);

			logManager.debug( "******Debugging Messages**********" );
			// Same order as the SET list: thirteen values, the current date for the UPT_DT
			// fragment as 14, lock count 15, entity code 16, then TID 17, ENTITY_ID 18 and the
			// checked lock count 19.
			iCounter = 1;
			
			psUpdate.setString(iCounter++, entityData.getEntityName());
			logManager.debug("Name set to:" + entityData.getEntityName());

			// Same flag folding as create, so a row read by findByPrimaryKey and stored unchanged
			// keeps its PRIMARY_ENTITY_FG value.
			if (entityData.getPrimaryEntity()) {
				psUpdate.setInt(iCounter++, 1);
				logManager.debug("Primary entity");
			} else {
				if (entityData.getSystemEntity() > 0) {
					psUpdate.setInt(iCounter++, entityData.getSystemEntity());
					logManager.debug("System entity");
				} else {
					psUpdate.setInt(iCounter++, 0);
					logManager.debug("Not Primary or system entity");
				}
			}
			
			if (entityData.getRowLevelSecurity()) {
				psUpdate.setInt( iCounter++,1 );
				logManager.debug("Allow row level security");
			} else {
				psUpdate.setInt( iCounter++,0 );
				logManager.debug("Do not allow row level security");
			}

			psUpdate.setString(iCounter++, entityData.getSelMethod());
			logManager.debug("Selection method: " + entityData.getSelMethod());

			if (entityData.getTypeInValue()) {
				psUpdate.setInt(iCounter++, 1);
				logManager.debug("Can type in values");
			} else {
				psUpdate.setInt(iCounter++, 0);
				logManager.debug("Cannot type in values");
			}

			psUpdate.setString(iCounter++, entityData.getEditScreenType());
			logManager.debug("Edit screen type: " + entityData.getEditScreenType());

			psUpdate.setString(iCounter++, entityData.getNotes());
			logManager.debug("Notes set");

			if (entityData.getEntitySynchDstID() > 0) {
				psUpdate.setInt(iCounter++, entityData.getEntitySynchDstID());
			} else {
				psUpdate.setNull(iCounter++, Types.INTEGER);
			}
			logManager.debug("Entity Synch DST Id set");

			if (entityData.getEntityFilteringDstID() > 0) {
				psUpdate.setInt(iCounter++, entityData.getEntityFilteringDstID());
			} else {
				psUpdate.setNull(iCounter++, Types.INTEGER);
			}
			
			psUpdate.setString(iCounter++, entityData.getAuditComments());
			psUpdate.setBoolean(iCounter++, entityData.getAuditDetails());
			logManager.debug("Entity Filtering DST Id set");

			psUpdate.setString( iCounter++, entityData.getReleaseTag() );
			logManager.debug("Release tag: " + entityData.getReleaseTag());

			psUpdate.setInt( iCounter++, entityData.getUserId() );
			logManager.debug("Created By: " + entityData.getUserId() );

			psUpdate.setString( iCounter++, VRMUtility.getCurrentDate() );
			logManager.debug("Upt_dt set");

			// Writes the checked count plus one, e.g. 4 becomes 5, so any other copy still holding
			// 4 fails the next check.
			psUpdate.setInt(iCounter++, (entityData.getLockCount()+1));
			psUpdate.setString(iCounter++, entityData.getEntityCode());
			
			psUpdate.setInt(iCounter++, tid);		
			psUpdate.setInt(iCounter++, entityData.getEntityID());
			psUpdate.setInt(iCounter++, entityData.getLockCount());
			logManager.debug("ID set to:" + entityData.getEntityID());

			logManager.debug( "******Debugging Messages Ends**********" );

			// Zero rows updated for an existing row means its lock count changed since the check.
			int iSuccess = psUpdate.executeUpdate();
			psUpdate.close();
			psUpdate = null;
			logManager.debug(iSuccess + " rows updated in TBL_ENTITY");
			if (iSuccess == 0 && bRowFound) {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "[EntityTableDAO.store] CONCURRENCY ERROR: Entity update failed... Entity Name = " + entityData.getEntityName());
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "[EntityTableDAO.store] CONCURRENCY ERROR: Entity update failed... Entity Name = [" + entityData.getEntityName() + "] ", 9);
			}
		} catch( SQLException e ) {
			// Same split as create: duplicate-key errors become non-fatal code 4, all others fatal
			// code 10. The lock-count and obligation exceptions are not SQLExceptions and pass
			// this catch untouched.
			if( this.isThisSQLError( DAOConstants.SQL_DUP_VAL_ON_INDEX, e ) ) {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException: Unique constraint violated in method EntityTableDAO.store(): " + e.getMessage(), e );
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in EntityTableDAO.store(): " + e.getMessage() + " | STATE: " + e.getSQLState() + "| CODE: " + e.getErrorCode(), 4 );
			} else {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO.store()" + e.getMessage(), e );
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in EntityTableDAO.store(). ERROR: " + e.getMessage() + " | STATE: " + e.getSQLState() + "| CODE: " + e.getErrorCode(), 10, e );
			}
		} finally {
			// Each resource is closed here only if the normal path did not already close and null
			// it.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}
			if (psUpdate != null) {
				try {
					psUpdate.close();
				} catch (SQLException se) {
				}
			}
			if (psChkPrimEnt != null) {
				try {
					psChkPrimEnt.close();
				} catch (SQLException se) {
				}
			}
		}
	}
	
	/**
	 * Loads the TBL_ENTITY rows of the tenancy in exportOptions, maps each as findByPrimaryKey
	 * does, and wraps it in an EntityObject built with the same options. The filter depends on the
	 * options: by release tags, by the type values 3 and 2 for a new tenancy without system
	 * export, or none, which returns every entity of the tenancy. exportOptions must be non-null,
	 * as it is read before the try block. The result is an empty list when nothing matches.
	 */
	public ArrayList<EntityObject> getTaggedEntities(ExportOptions exportOptions) throws VermilionNonFatalException, VermilionFatalException
	{
		logManager.debug("Entered getTaggedEntities()");
		LoggableStatement psTaggedEntities = null;
		ResultSet rsTaggedEntities = null;
		ArrayList <EntityObject> entityList = null;
		EntityObject entityObject = null;
		List<String>tagList = exportOptions.getTags();
		int tid = exportOptions.getTid();

		try {
			entityList = new ArrayList <EntityObject>();

			StringBuilder taggedEntitiesSQL = new StringBuilder();

			taggedEntitiesSQL.append("SELECT ENT.ENTITY_ID, ENT.ENTITY_NM, ENT.PRIMARY_ENTITY_FG, ");
			taggedEntitiesSQL.append("ENT.ALLOW_ROW_LEVEL_SECURITY_FG, ENT.SELECTION_METHOD_NM,  ");
			taggedEntitiesSQL.append("ENT.VALUES_TO_BE_TYPED_IN_FG, ENT.EDIT_SCREEN_TYPE, ENT.NOTES_TX, ENT.ENTITY_DST_ID, DST.DST_CODE_CD SYNC_DST_CODE_CD,  ");
			taggedEntitiesSQL.append("DST2.DST_CODE_CD FILTER_DST_CODE_CD, ENT.ENTITY_FILT_DST_ID, ENT.AUDIT_COMMENTS_CD, ENT.AUDIT_DETAILS_FG, ");
			taggedEntitiesSQL.append("ENT.RELEASE_TAG_NM, ENT.MODIFIEDBY_ID, ENT.LOCKCOUNT, ENT.ENTITY_CODE_CD, ");
			taggedEntitiesSQL.append("ENT.ENTITY_DST_ID, ENT.SYNC_STATUS, ENT.SYNC_MESSAGE, ENT.LAST_SYNC_DATE ");
			taggedEntitiesSQL.append("FROM TBL_ENTITY ENT ");
			// Each TBL_DST join carries its tenancy in the ON clause, so these two placeholders
			// come before the WHERE one and are bound first.
			taggedEntitiesSQL.append("LEFT OUTER JOIN TBL_DST DST ON ENT.ENTITY_DST_ID = DST.DST_ID AND DST.TID = ? ");
			taggedEntitiesSQL.append("LEFT OUTER JOIN TBL_DST DST2 ON ENT.ENTITY_FILT_DST_ID = DST2.DST_ID AND DST2.TID = ? ");
			taggedEntitiesSQL.append("WHERE ENT.TID = ? ");

			// Tag filtering takes priority over the new-tenancy filter; ExportHelper supplies the
			// IN list placeholders for the tags, which are bound later in list order.
			if (exportOptions.isExportUsingTags()){
				taggedEntitiesSQL.append("AND ENT.RELEASE_TAG_NM IN (");	//In clause
				taggedEntitiesSQL.append(ExportHelper.getQuestionMarksForTags(tagList));
				taggedEntitiesSQL.append(")");
			} else if (exportOptions.isNewTenancy() && !exportOptions.isExportSystem()) {
				// These literals go straight into the SQL, so this branch adds no parameters.
				taggedEntitiesSQL.append("AND ENT.PRIMARY_ENTITY_FG IN (");
				taggedEntitiesSQL.append(3);
				taggedEntitiesSQL.append(",");
				taggedEntitiesSQL.append(2);
				taggedEntitiesSQL.append(")");
			}

			psTaggedEntities = new LoggableStatement(tid, dbCon, taggedEntitiesSQL.toString());

			int iCounter = 1;
			psTaggedEntities.setInt(iCounter++, tid);
			psTaggedEntities.setInt(iCounter++, tid);
			psTaggedEntities.setInt(iCounter++, tid);
			// Tests the same condition as the SQL builder above, so the tag values are bound only
			// when the IN list was added.
			if (exportOptions.isExportUsingTags()) {
				Iterator<String> iterator = tagList.iterator();		//Supply values for in clause
				while(iterator.hasNext()) {
					psTaggedEntities.setString(iCounter++, iterator.next());
				}
			}

			rsTaggedEntities = psTaggedEntities.executeQuery();

			while (rsTaggedEntities.next()) {
				EntityKeyInfoData entityKeyInfo = new EntityKeyInfoData();
				entityKeyInfo.setEntityID(rsTaggedEntities.getInt("ENTITY_ID"));
				entityKeyInfo.setEntityName(emptyStringToNull(rsTaggedEntities.getString("ENTITY_NM")));
				int iEntityType = rsTaggedEntities.getInt("PRIMARY_ENTITY_FG");
				if (iEntityType == 1) {	//Set primary entity flag
					entityKeyInfo.setPrimaryEntity(true);
				} else {
					entityKeyInfo.setPrimaryEntity(false);
				}
				entityKeyInfo.setSystemEntity(iEntityType);

				int iTemp = rsTaggedEntities.getInt("ALLOW_ROW_LEVEL_SECURITY_FG");
				if (iTemp != 0)
					entityKeyInfo.setRowLevelSecurity(true);
				else
					entityKeyInfo.setRowLevelSecurity(false);

				entityKeyInfo.setSelMethod(emptyStringToNull(rsTaggedEntities.getString("SELECTION_METHOD_NM")));
				iTemp = rsTaggedEntities.getInt("VALUES_TO_BE_TYPED_IN_FG");
				if (iTemp != 0)
					entityKeyInfo.setTypeInValue(true);
				else
					entityKeyInfo.setTypeInValue(false);

				entityKeyInfo.setEditScreenType(emptyStringToNull(rsTaggedEntities.getString("EDIT_SCREEN_TYPE")));
				entityKeyInfo.setNotes(emptyStringToNull(rsTaggedEntities.getString("NOTES_TX")));
				entityKeyInfo.setAuditComments(rsTaggedEntities.getString("AUDIT_COMMENTS_CD"));
				iTemp = rsTaggedEntities.getInt("AUDIT_DETAILS_FG");
				if (iTemp != 0)
					entityKeyInfo.setAuditDetails(true);
				else
					entityKeyInfo.setAuditDetails(false);
				entityKeyInfo.setReleaseTag(emptyStringToNull(rsTaggedEntities.getString("RELEASE_TAG_NM")));
				entityKeyInfo.setUserId(rsTaggedEntities.getInt("MODIFIEDBY_ID"));
				entityKeyInfo.setLockCount(rsTaggedEntities.getInt("LOCKCOUNT"));
				entityKeyInfo.setEntityCode(emptyStringToNull(rsTaggedEntities.getString("ENTITY_CODE_CD")));
				entityKeyInfo.setEntityFilteringDstID(rsTaggedEntities.getInt("ENTITY_FILT_DST_ID"));
				// The DST codes are passed on as read, without emptyStringToNull, and the sync
				// message keeps any RT_IMPORT prefix, unlike in findByPrimaryKey.
				entityKeyInfo.setEntityFilteringDstCode(rsTaggedEntities.getString("FILTER_DST_CODE_CD"));
				entityKeyInfo.setEntitySynchDstID(rsTaggedEntities.getInt("ENTITY_DST_ID"));
				entityKeyInfo.setEntitySyncDstCode(rsTaggedEntities.getString("SYNC_DST_CODE_CD"));
				entityKeyInfo.setSyncStatus(emptyStringToNull(rsTaggedEntities.getString("SYNC_STATUS")));
				entityKeyInfo.setSyncMessage(emptyStringToNull(rsTaggedEntities.getString("SYNC_MESSAGE")));
				entityKeyInfo.setSyncDate(emptyStringToNull(rsTaggedEntities.getString("LAST_SYNC_DATE")));

				// Each row gets its own EntityKeyInfoData, wrapped together with the shared
				// exportOptions.
				entityObject = new EntityObject(exportOptions, entityKeyInfo);
				entityList.add(entityObject);
			}
			logManager.debug("Exiting findByPrimaryKey()");
			return entityList;
		} catch (SQLException e) {
			e.printStackTrace();
			final String msg = VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO.getTaggedEntities()" + e.getMessage();
			logManager.error(msg, e);
			// The fatal code is the driver's vendor error code, as in findByPrimaryKey.
			throw new VermilionFatalException(msg, e.getErrorCode());
		} finally {
			// Close errors are logged as a warning rather than discarded, unlike the other
			// methods; both closes share this one try.
			try {
				if (rsTaggedEntities != null)
					rsTaggedEntities.close();
				if (psTaggedEntities != null)
					psTaggedEntities.close();
			}
			catch(SQLException se) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "EntityTableDAO.getTaggedEntities() Error closing a SQL object.");
			}
		}
	}

}
