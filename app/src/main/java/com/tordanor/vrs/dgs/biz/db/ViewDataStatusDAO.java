/*
 * Reads and writes the status history of one data source type instance through the connection
 * given to the constructor. findByCriteria runs two queries in turn. First it gathers the
 * instance's primary entity names and key values into a map. Then it reads every status row newest
 * first, adding each to the returned list data and copying the newest row's values into the list's
 * latest-status fields. createByCriteria inserts one new status row stamped with the current date.
 * Both methods turn any SQLException into a VermilionFatalException and close their statements in
 * finally blocks.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.DataReplicationHelper;
import com.tordanor.vrs.dgs.biz.data.DSStatusData;
import com.tordanor.vrs.dgs.biz.data.DSStatusListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class interacts with the database and returns the list of statuses for a
 * data source type instance.
 */

public class ViewDataStatusDAO extends AbstractRelationalDAO {

	/**
	 * Shared by all instances; warnings and errors from both methods carry the tenancy prefix.
	 */
	private static Log logManager = LogFactory.getLog(ViewDataStatusDAO.class);

	/**
	 * Constructor.
	 * 
	 * @param conn
	 */
	public ViewDataStatusDAO(Connection conn) throws VermilionFatalException {
		// The connection goes to the base class, and the methods below use it as dbCon but never
		// close it or commit on it, so the caller owns its lifetime and transaction.
		super(conn);
	}

	/**
	 * This method retrieves the list of statuses for a data source instance.
	 * 
	 * @param tenancyId
	 * @param strDSInstanceId
	 * @return DSStatusListData, or null if the instance has no statuses
	 * @throws VermilionFatalException
	 */
	public DSStatusListData findByCriteria(int tenancyId, String strDSInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug("Entering method findByCriteria().");

		StringBuilder sbQuery = null;
		LoggableStatement psViewStatus = null;
		ResultSet rsViewStatus = null;
		LoggableStatement psEntity = null;
		ResultSet rsEntity = null;

		// Created before any query so the entity map can be attached first; it is dropped if no
		// status row is found.
		DSStatusListData viewStatusLD = new DSStatusListData();
		DSStatusData statusInfo = null;

		boolean bRecordFoundFlag = false;
		boolean bLatestFound = false;
		String strDate = null;
		// Parameter index for the prepared statements; it is reset to 1 before the second query is
		// bound.
		int iCounter = 1;

		String strLatestStatus = null;
		String strLatestStatusDesc = null;
		String strLatestReasonCode = null;
		String strDSTName = null;
		String strDSTCode = null;
		String strLatestNotes = null;

		try {
			// Retrieving all the entities associated with this
			// data source type instance.
			sbQuery = new StringBuilder(
					"SELECT EN.ENTITY_NM, EK.KEY_VALUE_TX ");
			sbQuery.append("FROM TBL_DS_PRIMARY_ENTITY DE, ");
			sbQuery.append("TBL_ENTITY_KEY_VALUES EK, TBL_ENTITY EN ");
			// Each of the three joined tables is filtered by tenancy, so the same tenancyId is
			// bound three times before the instance id.
			sbQuery.append("WHERE DE.TID = ? ");
			sbQuery.append("AND EK.TID = ? ");
			sbQuery.append("AND EN.TID = ? ");
			sbQuery.append("AND DE.DATA_INSTANCE_ID = ? ");
			sbQuery.append("AND DE.ENTITY_ROW_ID = EK.ENTITY_ROW_ID ");
			sbQuery.append("AND DE.ENTITY_ID = EN.ENTITY_ID ");

			String queryString = sbQuery.toString();

			sbQuery = null;

			psEntity = new LoggableStatement(tenancyId, dbCon, queryString);

			psEntity.setInt(iCounter++, tenancyId);
			psEntity.setInt(iCounter++, tenancyId);
			psEntity.setInt(iCounter++, tenancyId);
			// A non-numeric instance id throws NumberFormatException here, which the SQLException
			// handler does not catch, so it reaches the caller; the finally block still runs.
			psEntity.setInt(iCounter++, Integer.parseInt(strDSInstanceId));

			rsEntity = psEntity.executeQuery();

			// put the entities name and value in a hashmap
			HashMap<String, String> entityHashMap = new HashMap<String, String>();

			// An instance may have several entities; if two rows clean to the same key, the later
			// row's value replaces the earlier one.
			while (rsEntity.next()) {
				String key = rsEntity.getString("ENTITY_NM");
				String value = rsEntity.getString("KEY_VALUE_TX");

				// Rows with a null entity name are skipped rather than stored under a null key.
				if (key != null) {
					// Clean the entity field name before using it as the key.
					key = DataReplicationHelper.getCleanEntityFieldName(key);
					entityHashMap.put(key, value);
				}
			}

			viewStatusLD.setEntities(entityHashMap);

			statusInfo = new DSStatusData();

			sbQuery = new StringBuilder(
					"SELECT DS.DATA_INSTANCE_STATUS_ID, ");
			sbQuery.append("DS.DATA_INSTANCE_STATUS, ");
			// The date column goes through the base class's format function and is read back as a
			// string under the STATUS_LOG_DATE alias.
			sbQuery.append(this.getSQLFuncFormatString("DS.STATUS_LOG_DATE"));
			sbQuery
					.append("AS STATUS_LOG_DATE, DS.NOTE_TX, DS.DATA_INSTANCE_REASON_CD, US.USER_NM, DST.DST_NM, DST.DST_CODE_CD ");
			sbQuery.append("FROM TBL_DST_INSTANCE_STATUS DS, TBL_DST_INSTANCE DSTI, TBL_DST DST, TBL_USER US ");

			sbQuery.append("WHERE DS.TID = ? ");
			sbQuery.append("AND DSTI.TID = ? ");
			sbQuery.append("AND DST.TID = ? ");
			// Inner join to the user table: a status whose MODIFIEDBY_ID has no matching user row
			// is left out of the history.
			sbQuery.append("AND US.USER_ID = DS.MODIFIEDBY_ID ");
			sbQuery.append("AND DS.DATA_INSTANCE_ID = ? ");
			sbQuery
					.append("AND DSTI.DATA_INSTANCE_ID = DS.DATA_INSTANCE_ID ");
			sbQuery.append("AND DST.DST_ID = DSTI.DST_ID ");
			// Newest first, so the first row read is the latest status; the loop relies on this
			// order to fill the latest-status fields.
			sbQuery.append("ORDER BY DS.STATUS_LOG_DATE DESC");

			queryString = sbQuery.toString();
			sbQuery = null;
			iCounter = 1;

			psViewStatus = new LoggableStatement(tenancyId, dbCon, queryString);

			psViewStatus.setInt(iCounter++, tenancyId);
			psViewStatus.setInt(iCounter++, tenancyId);
			psViewStatus.setInt(iCounter++, tenancyId);
			psViewStatus.setInt(iCounter++, Integer.parseInt(strDSInstanceId));

			rsViewStatus = psViewStatus.executeQuery();

			while (rsViewStatus.next()) {
				// A fresh object per row, since each one is stored in the list data alongside its
				// own status id.
				statusInfo = new DSStatusData();

				bRecordFoundFlag = true;
				statusInfo.setDSStatusID(rsViewStatus
						.getInt("DATA_INSTANCE_STATUS_ID"));
				statusInfo.setStatus(emptyStringToNull(rsViewStatus
						.getString("DATA_INSTANCE_STATUS")));

				strDate = emptyStringToNull(rsViewStatus
						.getString("STATUS_LOG_DATE"));
				statusInfo.setLogDate(strDate);
				statusInfo.setFormattedLogDate(statusInfo.getLogDate());

				statusInfo.setViewFormattedDate(strDate);
				statusInfo.setUserName(emptyStringToNull(rsViewStatus
						.getString("USER_NM")));

				String notes = rsViewStatus.getString("NOTE_TX");

				// Notes are kept as an empty string rather than null, unlike the other text
				// columns.
				notes = notes == null ? "" : notes;

				statusInfo.setNotes(notes);
				statusInfo.setReasonCode(emptyStringToNull(rsViewStatus
						.getString("DATA_INSTANCE_REASON_CD")));

				// Given the descending order, the first row to reach this test is the newest
				// status. Type name and code come from the joined TBL_DST row, which is the same
				// on every row because all rows share one instance, so reading them once is
				// enough.
				if (!bLatestFound) {
					bLatestFound = true;
					// If it is the very first record then get the
					// latest status of this data source type instance
					strLatestStatus = statusInfo.getStatus();
					strLatestStatusDesc = statusInfo.getStatusDesc();
					strLatestReasonCode = statusInfo.getReasonCode();
					strLatestNotes = statusInfo.getNotes();
					strDSTName = emptyStringToNull(rsViewStatus
							.getString("DST_NM"));
					strDSTCode = emptyStringToNull(rsViewStatus
							.getString("DST_CODE_CD"));
				}

				viewStatusLD.addDSStatus(rsViewStatus
						.getInt("DATA_INSTANCE_STATUS_ID"), statusInfo);
			}

			// With no status rows the caller gets null, not an empty list, and the entity map
			// gathered above is discarded even if entities were found.
			if (!bRecordFoundFlag) {
				return null;
			}

			// This parse already succeeded when the queries were bound, so it cannot fail here.
			viewStatusLD.setDSInstanceID(Integer.parseInt(strDSInstanceId));
			viewStatusLD.setLatestStatus(strLatestStatus);
			viewStatusLD.setLatestStatusDesc(strLatestStatusDesc);
			viewStatusLD.setLatestNotes(strLatestNotes);
			viewStatusLD.setLatestReasonCode(strLatestReasonCode);
			viewStatusLD.setDSTName(strDSTName);
			viewStatusLD.setDSTCode(strDSTCode);

			return viewStatusLD;
		} catch (SQLException e) {
			logManager
					.error(
							VRMUtility.getTenancyPrefix(tenancyId)
									+ "SQLException in: findByCriteria() method of ViewDataStatusDAO. ERROR: "
									+ e.getMessage() + "; STATE: "
									+ e.getSQLState() + "; CODE: ["
									+ e.getErrorCode() + "]", e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tenancyId)
							+ "SQL Error while in findByCriteria() method of ViewDataStatusDAO. ERROR: "
							+ e.getMessage() + "; STATE: " + e.getSQLState()
							+ "; CODE: [" + e.getErrorCode() + "]",
					10);
		} finally {
			// Each resource is closed in its own try, so a failure closing one is only logged and
			// does not stop the others. A close failure never replaces the method's result or
			// exception.
			if (rsEntity != null) {
				try {
					rsEntity.close();

					rsEntity = null;
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tenancyId)
									+ "SQLException closing a ResultSet in create().");
				}
			}

			if (psEntity != null) {
				try {
					psEntity.close();

					psEntity = null;
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tenancyId)
									+ "SQLException closing a PreparedStatement in create().");
				}
			}
			if (rsViewStatus != null) {
				try {
					rsViewStatus.close();

					rsViewStatus = null;
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tenancyId)
									+ "SQLException closing a ResultSet in create().");
				}
			}

			if (psViewStatus != null) {
				try {
					psViewStatus.close();

					psViewStatus = null;
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tenancyId)
									+ "SQLException closing a PreparedStatement in create().");
				}
			}

			rsViewStatus = null;
			psViewStatus = null;

			logManager.debug("Exiting method findByCriteria().");
		}
	}

	/**
	 * This is used to add a status for the data source type instance.
	 * 
	 * @param tenancyId
	 * @param statusInfo
	 * @throws VermilionFatalException
	 */
	public void createByCriteria(int tenancyId, DSStatusData statusInfo)
			throws VermilionFatalException {
		logManager.debug("Entering method createByCriteria().");

		LoggableStatement psSaveStatus = null;
		int iCounter = 1;
		StringBuilder sbQuery = null;

		try {

			// Ten values are bound below, but the literal text has only eight placeholders. Each
			// getSQLFuncFormatDate fragment is therefore expected to carry one placeholder, taking
			// the string date bound for STATUS_LOG_DATE and UPT_DT.
			sbQuery = new StringBuilder("INSERT INTO TBL_DST_INSTANCE_STATUS ( ");
			sbQuery.append("   TID, DATA_INSTANCE_STATUS_ID, DATA_INSTANCE_ID, DATA_INSTANCE_STATUS, ");       
			sbQuery.append("   STATUS_LOG_DATE, MODIFIEDBY_ID, UPT_DT, NOTE_TX, DATA_INSTANCE_REASON_CD, LOCKCOUNT ");
			sbQuery.append(" )   VALUES  ");
			sbQuery.append("(?, ?, ?, ?, ");
			sbQuery.append(this.getSQLFuncFormatDate());
			sbQuery.append(" , ?, ");
			sbQuery.append(this.getSQLFuncFormatDate());
			sbQuery.append(", ?, ?, ?)");

			String queryString = sbQuery.toString();

			// The full statement text is logged at info level on every insert.
			logManager.info(VRMUtility.getTenancyPrefix(tenancyId)
					+ "Insert status: " + queryString);

			psSaveStatus = new LoggableStatement(tenancyId, dbCon, queryString);

			psSaveStatus.setInt(iCounter++, tenancyId);
			// The status id is taken from the caller as it is; nothing here generates or checks
			// it, so a duplicate id goes to the database as given.
			psSaveStatus.setInt(iCounter++, statusInfo.getDSStatusID());
			psSaveStatus.setInt(iCounter++, statusInfo.getDSInstanceID());
			psSaveStatus.setString(iCounter++, statusInfo.getStatus());
			// Both dates come from VRMUtility on the application side, not from the database
			// clock, and are passed as strings into the format fragments.
			psSaveStatus.setString(iCounter++, VRMUtility.getCurrentDate());
			psSaveStatus.setInt(iCounter++, statusInfo.getUserId());
			psSaveStatus.setString(iCounter++, VRMUtility.getCurrentDate());
			psSaveStatus.setString(iCounter++, statusInfo.getNotes());
			psSaveStatus.setString(iCounter++, statusInfo.getReasonCode());
			psSaveStatus.setInt(iCounter++, statusInfo.getLockCount());

			// The update count is not checked; a failure shows up only as an SQLException.
			psSaveStatus.executeUpdate();

		} catch (SQLException e) {
			logManager
					.error(
							VRMUtility.getTenancyPrefix(tenancyId)
									+ "SQLException in: createByCriteria() method of ViewDataStatusDAO. ERROR: "
									+ e.getMessage() + "; STATE: "
									+ e.getSQLState() + "; CODE: ["
									+ e.getErrorCode() + "]", e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tenancyId)
							+ "SQL Error while in createByCriteria() method of ViewDataStatusDAO. ERROR: "
							+ e.getMessage() + "; STATE: " + e.getSQLState()
							+ "; CODE: [" + e.getErrorCode() + "]",
					10);
		} finally {
			// A close failure is only logged, so it never hides an insert that already succeeded.
			if (psSaveStatus != null) {
				try {
					psSaveStatus.close();

					psSaveStatus = null;
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tenancyId)
									+ "SQLException closing a PreparedStatement in create().");
				}
			}

			psSaveStatus = null;

			logManager.debug("Exiting method createByCriteria().");
		}
	}
}
