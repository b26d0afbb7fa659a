/*
 * Reads and writes the synchronisation status columns of TBL_ENTITY rows for one tenant, using the
 * connection passed to the constructor. findByCriteria loads one entity's status into an
 * EntitySyncStatusData. storeByCriteria writes one back, choosing among three UPDATE statements by
 * what the data object carries. The RT_IMPORT_PREFIX marker makes a round trip: a message stored
 * with the flag set is read back with the flag set and the prefix removed. Both methods turn
 * SQLException into VermilionFatalException and close their statements in finally.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.EntitySyncStatusData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntitySyncStatusDAO extends AbstractRelationalDAO
{
	private static Log logManager = LogFactory.getLog(EntitySyncStatusDAO.class);

	/**
	 * Trailing space is part of the marker. With the flag set, message "Done" is stored as
	 * "RT_IMPORT Done" and later read back as "Done" with the flag true.
	 */
	private static final String RT_IMPORT_PREFIX = "RT_IMPORT ";

	public EntitySyncStatusDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * entityId arrives as text and is parsed to an int, so a non-numeric value fails in
	 * Integer.parseInt before any query runs. The method returns a filled object or throws
	 * VermilionNonFatalException with code 8504 when no row matches.
	 */
	public EntitySyncStatusData findByCriteria(int tid, String entityId)
		throws VermilionNonFatalException, VermilionFatalException
	{
		//log manager debug statement
		logManager.debug("Entered findByCriteria()");

		LoggableStatement psEntity = null;
		ResultSet rsEntity = null;
		final StringBuilder sb = new StringBuilder();
		String strQueryString = null;
		EntitySyncStatusData statusData = new EntitySyncStatusData();

		try
		{
			boolean bResultSet = false;

			sb.append(" SELECT ENTITY_ID, SYNC_STATUS, LAST_SYNC_DATE, SYNC_MESSAGE, SYNC_REQUEST_ID");
			sb.append(" FROM TBL_ENTITY");
			sb.append(" WHERE TID = ? AND ENTITY_ID = ? ");

			strQueryString = sb.toString();
			psEntity = new LoggableStatement(tid,this.dbCon,strQueryString);

			int iCounter = 1;
			psEntity.setInt(iCounter++, tid);
			psEntity.setInt(iCounter++, Integer.parseInt(entityId));

			//get results
			rsEntity = psEntity.executeQuery();

			//loop through the result set
			while (rsEntity.next())
			{
				// Rows are matched by TID and ENTITY_ID. If more than one row matched, each pass
				// would overwrite the previous one's values, so the last row would win.
				bResultSet = true;
				statusData.setEntityID(rsEntity.getInt("ENTITY_ID"));
				statusData.setSyncStatus(this.emptyStringToNull(rsEntity.getString("SYNC_STATUS")));
				statusData.setLastSyncDate(this.emptyStringToNull(rsEntity.getString("LAST_SYNC_DATE")));

				final String syncMessage = this.emptyStringToNull(rsEntity.getString("SYNC_MESSAGE"));
				// The null check comes first because a missing message can still reach this point
				// as null.
				if (syncMessage != null && syncMessage.startsWith(RT_IMPORT_PREFIX))
				{
					statusData.setRTImport(true);
					// replaceFirst reads the prefix as a regular expression, but it holds only
					// letters, an underscore and a space, so it matches literally. Only the
					// leading occurrence is removed.
					statusData.setSyncMessage(syncMessage.replaceFirst(RT_IMPORT_PREFIX, ""));
				}
				else
				{
					statusData.setSyncMessage(syncMessage);
				}

				// JDBC getLong returns 0 for SQL NULL, so a row without a request id yields 0.
				statusData.setRequestId(rsEntity.getLong("SYNC_REQUEST_ID"));
			}

			// Reached only when the loop never ran, which means no row exists for this tenant and
			// entity id.
			if (!bResultSet)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error in EntitySyncStatusDAO findByCriteria() No Entity Found");

				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in EntitySyncStatusDAO: entity [" + entityId + "] does not exist. No record found", 8504);
			}

			//log manager debug statement
			logManager.debug("Exiting findByCriteria()");

			return statusData;
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in EntitySyncStatusDAO.findByCriteria(). ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in " + " findByCriteria() method of " + "EntitySyncStatusDAO. ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			// The result set is closed before its statement. Close failures are swallowed so they
			// cannot replace the value being returned or the exception already in flight.
			if (rsEntity != null)
			{
				try
				{
					rsEntity.close();
				}
				catch (SQLException se)
				{
				}
			}

			if (psEntity != null)
			{
				try
				{
					psEntity.close();
				}
				catch (SQLException se)
				{
				}
			}
		}
	}

	/**
	 * Picks one UPDATE: an entity id of zero or less resets the whole tenant, a null message
	 * updates status and request id, and anything else updates only the message.
	 */
	public void storeByCriteria(int tid, EntitySyncStatusData statusCriteria)
		throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psEntity = null;
		String strQueryString = null;
		int rowsUpdated = 0;

		try
		{
			final String syncMessage = statusCriteria.getSyncMessage();

			// If there is no entity ID, mark every running or active sync of the tenant as failed
			if (statusCriteria.getEntityID() <= 0)
			{
				// Marks every row in status 'S' or 'A' as 'F' with a fixed message and request id
				// 0. The row count is not checked, so a tenant with nothing running is not an
				// error.
				strQueryString = "UPDATE TBL_ENTITY SET SYNC_STATUS = 'F', LAST_SYNC_DATE = " + this.getSQLFuncSysDate() + ", " +
						" SYNC_MESSAGE = 'Synchronisation interrupted', SYNC_REQUEST_ID = 0 WHERE TID = ? AND (SYNC_STATUS = 'S' OR SYNC_STATUS = 'A') ";

				psEntity = new LoggableStatement(tid,this.dbCon,strQueryString);
				int iCounter = 1;
				psEntity.setInt(iCounter++, tid);

				rowsUpdated = psEntity.executeUpdate();
			}

			// If there is no sync message this is a sync state update
			else if (syncMessage == null)
			{
				String sbUpdate = "UPDATE TBL_ENTITY ";
				sbUpdate += "SET SYNC_STATUS = ?, LAST_SYNC_DATE = " + this.getSQLFuncSysDate() + ", SYNC_REQUEST_ID = ? ";
				// The extra SYNC_STATUS != ? makes the change conditional. For example, asking for
				// 'S' on a row already at 'S' matches 0 rows, which is reported below as a
				// conflict.
				sbUpdate += " WHERE TID = ? AND ENTITY_ID = ? AND SYNC_STATUS != ?";

				strQueryString = sbUpdate.toString();

				psEntity = new LoggableStatement(tid,this.dbCon,strQueryString);
				int iCounter = 1;

				psEntity.setString(iCounter++, statusCriteria.getSyncStatus());
				psEntity.setLong(iCounter++, statusCriteria.getRequestId());
				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, statusCriteria.getEntityID());
				// Binds the same status a second time, for the != test in the WHERE clause.
				psEntity.setString(iCounter++, statusCriteria.getSyncStatus());

				rowsUpdated = psEntity.executeUpdate();

				// Zero rows means either the entity is absent or its status already equals the
				// requested one. The SQL cannot tell these apart, so both produce the same
				// exception with code 9.
				if (rowsUpdated == 0)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error in EntitySyncStatusDAO storeByCriteria(): Entity does not exist or status has " +
							"already been updated to '" + statusCriteria.getSyncStatus() + "' by another user");

					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in EntitySyncStatusDAO: entity [" + statusCriteria.getEntityID() + "] does not exists or status has already been updated to '" + statusCriteria.getSyncStatus() + "' by another user" , 9);
				}
			}
			else
			{
				String sbUpdate = "UPDATE TBL_ENTITY ";
				sbUpdate += "SET SYNC_MESSAGE = ? WHERE TID = ? AND ENTITY_ID = ?";

				strQueryString = sbUpdate.toString();

				psEntity = new LoggableStatement(tid,this.dbCon,strQueryString);
				int iCounter = 1;

				// Puts the marker back in front of the message so findByCriteria can restore the
				// flag.
				if (statusCriteria.isRTImport())
				{
					psEntity.setString(iCounter++, RT_IMPORT_PREFIX + statusCriteria.getSyncMessage());
				}
				else
				{
					psEntity.setString(iCounter++, statusCriteria.getSyncMessage());
				}

				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, statusCriteria.getEntityID());
				rowsUpdated = psEntity.executeUpdate();

				// Only the ids restrict this update, so zero rows here means the entity was not
				// found.
				if (rowsUpdated == 0)
				{
					final String warning = VRMUtility.getTenancyPrefix(tid) + "Error in EntitySyncStatusDAO storeByCriteria(): Failed to update status message for entity " + statusCriteria.getEntityID() + ".";
					logManager.warn(warning);

					throw new VermilionNonFatalException(warning, 9);
				}
			}
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in EntitySyncStatusDAO.storeByCriteria(). ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in " + " storeByCriteria() method of " + "EntitySyncStatusDAO. ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			if (psEntity != null)
			{
				try
				{
					psEntity.close();
				}
				catch (SQLException se)
				{
				}
			}
		}
	}
}
