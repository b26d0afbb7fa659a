/*
 * Looks up entity metadata for one tenant, identified by tid, through the connection passed to the
 * constructor and held by AbstractRelationalDAO. Each method builds a parameterised query and
 * binds tid first, then its own keys. It reads only the rows it needs and closes the result set
 * and statement in finally, so an early throw does not leave them open. An SQLException becomes a
 * VermilionFatalException carrying the driver's error code, while a lookup that needs exactly one
 * row reports a missing or duplicated row as a VermilionNonFatalException. The methods share only
 * the connection, so they can be called in any order.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.util.EntitySelectionHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityDAO extends AbstractRelationalDAO 
{
	private static Log logManager = LogFactory.getLog(EntityDAO.class);

	public EntityDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}
	
	/**
	 * Resolves an entity code to its id and name within tenant tid, and exactly one row must
	 * match. For example, if two rows share the code, the method throws with code 10 on reaching
	 * the second row; if none match, it throws with code 8504 after the loop. The returned
	 * ViewCompData carries only the id and the name.
	 */
	public ViewCompData findByCriteria(int tid, String strEntityCode) throws VermilionNonFatalException, VermilionFatalException
	{
		logManager.debug("Entered findByEntityCode()");
		
		LoggableStatement psEntity = null;
		ResultSet rsEntity = null;
		String strQueryString = null;
		
		// The initial 0 is never returned, because finding no row throws before the result is
		// built.
		int iEntityId = 0;
		String strEntityName = null;

		// The post-increment hands out placeholder positions 1 and 2 in the order the question
		// marks appear in the query text.
		int iCounter = 1;

		try
		{
			// Marks that a row has already been read, so any further row is detected as a
			// duplicate.
			boolean bResultSet = false;
			strQueryString  = " SELECT ENTITY_ID, ENTITY_NM " + 
					 			 " FROM TBL_ENTITY WHERE" + 
								 		" TID = ? AND ENTITY_CODE_CD = ? ";
			
			psEntity = new LoggableStatement(tid, dbCon, strQueryString);
			psEntity.setInt(iCounter++, tid);
			psEntity.setString(iCounter++, strEntityCode);
			
			rsEntity = psEntity.executeQuery();
			while (rsEntity.next())
			{
				// The throw happens inside the loop, before the second row is read, and the
				// finally block still closes both resources.
				if(bResultSet)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO findByEntityCode() More than one Entity found with code " + strEntityCode);
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO: More than one Entity found with code " + strEntityCode, 10);
				}
				bResultSet = true;
				iEntityId = rsEntity.getInt("ENTITY_ID");
				// An empty ENTITY_NM is stored as null through the inherited emptyStringToNull, so
				// callers may receive a null name for an entity that exists.
				strEntityName = emptyStringToNull(rsEntity.getString("ENTITY_NM"));
			}
			// A flag still false after the loop means the query returned zero rows.
			if(!bResultSet)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error in EntityTableDAO findByEntityCode() No Such Entity " + strEntityCode);
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + 
                        "Error in EntityTableDAO: " + "entity [" + strEntityCode + "] does not exist. No record found", 8504);
			}
			
			ViewCompData entity = new ViewCompData();
			entity.setCompId(iEntityId);
			entity.setCompName(strEntityName);
			logManager.debug("Exiting findByEntityCode()");
			return entity;
		}
		catch(SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in findByEntityCode()" + e.getMessage(), e);
			// The driver's error code becomes the exception's code, so a caller can tell one
			// database failure from another.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in " + 
										" findByEntityCode(). Error Message: " + e.getMessage() + "SQL state: " +
										e.getSQLState() + "Error code: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			// A failure while closing is swallowed, so it cannot replace the exception already
			// being thrown or the value being returned.
			if (rsEntity != null)
				try
				{
					rsEntity.close();
				}
				catch (SQLException se)
				{
				}
			if (psEntity != null)
				try
				{
					psEntity.close();
				}
				catch (SQLException se)
				{
				}
		}
	}

	/**
	 * Get the entity code for the entity id specified
	 * @param tid
	 * @param entityId
	 * @return the entity code
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public String getEntityCode(int tid, int entityId)
		throws VermilionNonFatalException, VermilionFatalException
	{
		logManager.debug("Entered getEntityCode()");
		
		LoggableStatement psEntity = null;
		ResultSet rsEntity = null;
		String strQueryString = null;
				
		String strEntityCode = null;
		
		int iCounter = 1;

		try
		{
			boolean bResultSet = false;
			strQueryString = " SELECT ENTITY_CODE_CD " +
					 			" FROM TBL_ENTITY WHERE" +
					 			" TID = ? AND ENTITY_ID = ? "; 
			
			psEntity = new LoggableStatement(tid, dbCon, strQueryString);
			
			psEntity.setInt(iCounter++, tid);
			psEntity.setInt(iCounter++, entityId);
			// A fetch size of 1 is a hint to the driver that a single row is expected for the id.
			psEntity.setFetchSize(1);
			
			rsEntity = psEntity.executeQuery();
			
			// Every row is read and the last one wins; unlike findByCriteria, several matching
			// rows are not treated as an error.
			while (rsEntity.next())
			{
				bResultSet = true;
				// An empty code is returned as null, so null can come back even though a row
				// exists; only a missing row throws.
				strEntityCode = emptyStringToNull(rsEntity.getString("ENTITY_CODE_CD"));
			}
						
			if (!bResultSet)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error in getEntityCode(). No entity found for id " + entityId);
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in getEntityCode(). No entity found for id " + entityId, 8504);
			}
			return strEntityCode;
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in getEntityCode()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in " + 
										" getEntityCode(). Error Message: " + e.getMessage() + "SQL state: " +
										e.getSQLState() + "Error code: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			if (rsEntity != null)
				try
				{
					rsEntity.close();
				}
				catch (SQLException se)
				{
				}
			if (psEntity != null)
				try
				{
					psEntity.close();
				}
				catch (SQLException se)
				{
				}
		}
	}

	/**
	 * Get the Entity row for the key specified in entityData
	 * @param tid
	 * @param entityData entity id and key value
	 * @return ViewCompData holding the entity row id, or -1 if no row was found
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public ViewCompData getEntityRowForKey(int tid, ViewCompData entityData)
		throws VermilionNonFatalException, VermilionFatalException
	{
		logManager.debug("Entered getEntityRowForKey()");
		
		LoggableStatement psEntity = null;
		ResultSet rsEntity = null;
		String strQueryString = null;
				
		// Only the entity id (compId) and the key text (compCode) are read from entityData.
		int iEntityId = entityData.getCompId();
		// The value -1 stays in place when no row matches, and it is what the caller receives in
		// that case.
		int iEntityRowId = -1;
		String strEntitKey = entityData.getCompCode();
		
		int iCounter = 1;

		try
		{
			strQueryString = " SELECT ENTITY_ROW_ID" +
								" FROM TBL_ENTITY_KEY_VALUES WHERE" +
								" TID = ? AND ENTITY_ID = ? AND" +
								" KEY_VALUE_TX = ?";
			
			psEntity = new LoggableStatement(tid, dbCon, strQueryString);
			
			psEntity.setInt(iCounter++, tid);
			psEntity.setInt(iCounter++, iEntityId);
			psEntity.setString(iCounter++, strEntitKey);
			psEntity.setFetchSize(1);
			
			rsEntity = psEntity.executeQuery();
			
			// Only the first row is used, and a missing row is logged as a warning rather than
			// thrown, so callers must check the returned id for -1.
			if(rsEntity.next())
			{
				iEntityRowId = rsEntity.getInt("ENTITY_ROW_ID");
			}
			else
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Entity row not found for entity id " + iEntityId + 
								" and key " + strEntitKey);	
			}
			
			// A new object is returned and entityData is left unchanged; only compId is set,
			// holding the row id.
			ViewCompData entity = new ViewCompData();
			entity.setCompId(iEntityRowId);
			logManager.debug("Exiting getEntityRowForKey()");
			return entity;
		}
		catch (SQLException e)
		{
			
			// The same prefixed message is used for both the log entry and the exception text.
			String err = VRMUtility.getTenancyPrefix(tid) + "Error in getEntityRowForKey() " + e.getMessage();
			logManager.error(err, e);
			throw new VermilionFatalException(err + "SQL state: " +	e.getSQLState() + "Error code: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			if (rsEntity != null)
				try
				{
					rsEntity.close();
				}
				catch (SQLException se)
				{
				}
			if (psEntity != null)
				try
				{
					psEntity.close();
				}
				catch (SQLException se)
				{
				}
		}
	}

	/**
	 * Get the name of the field from Entity where the reference is made to
	 * referencedEntityId
	 * 
	 * @param tid
	 * @param entityId
	 * @param referencedEntityId
	 * @return The name of the referencing field
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public String getReferencingFieldName(int tid, int entityId, int referencedEntityId)
			throws VermilionNonFatalException, VermilionFatalException
	{
		logManager.debug("Entered getEntityRowForKey()");

		LoggableStatement psFieldName = null;
		ResultSet rsFieldName = null;

		// This placeholder text is returned unchanged when no field of entityId references
		// referencedEntityId.
		String fieldName = "<Unknown>";

		try
		{
			// Joins the entity's fields to the field-reference table on ENTITY_FIELD_ID, keeping
			// both tables within the same tenant.
			StringBuilder qryBuf = new StringBuilder();
			qryBuf.append("SELECT EF.FIELD_NM ");
			qryBuf.append("FROM TBL_ENTITY_FIELD EF, TBL_ENTITY_FLD_REF_ENTITY EFRE ");
			qryBuf.append("WHERE EF.TID = ? ");
			qryBuf.append("AND EFRE.TID = EF.TID ");
			qryBuf.append("AND EF.ENTITY_ID = ? ");
			qryBuf.append("AND EFRE.REF_ENTITY_ID = ? ");
			qryBuf.append("AND EFRE.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");

			psFieldName = new LoggableStatement(tid, dbCon, qryBuf.toString());

			int iCounter = 1;
			psFieldName.setInt(iCounter++, tid);
			psFieldName.setInt(iCounter++, entityId);
			psFieldName.setInt(iCounter++, referencedEntityId);
			psFieldName.setFetchSize(1);

			rsFieldName = psFieldName.executeQuery();

			// Only the first match is taken, and with no ORDER BY, an entity that references the
			// target through several fields may yield any one of their names.
			if (rsFieldName.next())
			{
				fieldName = rsFieldName.getString("FIELD_NM");
			}

			return fieldName;
		}
		catch (SQLException e)
		{

			String err = VRMUtility.getTenancyPrefix(tid) + "Error in getReferencingFieldName() " + e.getMessage();
			logManager.error(err, e);
			throw new VermilionFatalException(err + "SQL state: " + e.getSQLState() + "Error code: "
					+ e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			if (rsFieldName != null)
				try
				{
					rsFieldName.close();
				}
				catch (SQLException se)
				{
				}
			if (psFieldName != null)
				try
				{
					psFieldName.close();
				}
				catch (SQLException se)
				{
				}
		}
	}

    /**
     * Return the Custom Extraction Service Processing class associated with the
     * entSelectionId. Returns null if is no custom processor.
     * @param tid
     * @param entSelectionId
     * @param entSelectiontype
     * @param userId
     * @return the processing class name, or null
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public String getESCustomProcessor(int tid, int userId, EntitySelectionHelper.EntitySelectionType entSelectiontype, int entSelectionId) throws VermilionNonFatalException, VermilionFatalException
    {
    	logManager.debug("Entered getESCustomProcessor()");
		
		LoggableStatement ps = null;
		ResultSet rs = null;

		String processor = null;
		
		try
		{
			String table = null;
			String idCol = null;
			
			// The selection type picks which definition table and id column to query; the table
			// and column names come only from these constants, never from caller input.
			switch (entSelectiontype)
			{
				case COMPONENT:
					table = "TBL_COMPONENT_DEFINITION";
					idCol = "COMP_DEFINITION_ID";
					break;
				case DATASOURCE:
					table = "TBL_DST";
					idCol = "DST_ID";
					break;
				case REPORT:
					table = "TBL_REPORT_DEFINITION";
					idCol = "REPORT_DEFINITION_ID";
					break;
				default:
					break;
			}
			
			// Only the table and column names are spliced into the text, while tid and
			// entSelectionId are bound as parameters.
			StringBuilder qryBuf = new StringBuilder();
    		qryBuf.append("SELECT ES_PROCESSING_CLASS_NM ");
    		qryBuf.append("FROM ");
    		qryBuf.append(table);
    		qryBuf.append(" WHERE TID = ? AND ");
    		qryBuf.append(idCol);
    		qryBuf.append(" = ? ");
    		
    		ps = new LoggableStatement(tid, dbCon, qryBuf.toString());

    		int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, entSelectionId);
			
			rs = ps.executeQuery();
			// The method returns null when no definition row exists or when the column itself is
			// null; the two cases are not told apart.
			if (rs.next())
			{
				processor = rs.getString("ES_PROCESSING_CLASS_NM");
			}
			
			return processor;
		}
		catch(SQLException e)
		{
			String err = VRMUtility.getTenancyPrefix(tid) + "Error in getESCustomProcessor() " + e.getMessage();
			logManager.error(err, e);
			throw new VermilionFatalException(err + "SQL state: " +	e.getSQLState() + "Error code: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			// The inherited close helpers are used here in place of the explicit try/catch blocks
			// that the other methods use.
			close(rs);
			close(ps);
		}
    }

}
