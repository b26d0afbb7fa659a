/*
 * Lists the audit event groups stored in TBL_AUDIT_EVENT_GP as PropertyData pairs, one per table
 * row. The single method runs an unfiltered select on the connection held by the superclass. It
 * copies two columns from each row into a new list and closes its result set and statement before
 * returning.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditEventGroupDAO extends AbstractRelationalDAO {
	/** Initialize the logging manager specific to this class. */
	private static Log logManager = LogFactory.getLog(AuditEventGroupDAO.class);

	/**
	 * Construct an AuditEventGroup DAO object with a pass-thru constructor to
	 * the super-class.
	 * 
	 * @param dbCon
	 *            The database connection owned by the service.
	 */
	public AuditEventGroupDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Get the list of all groups that correspond to audit events.
	 * 
	 * @param tid
	 *            The tenant ID that indicates the schema that needs to be used
	 * @return ArrayList containing the list of all groups that correspond to
	 *         audit events.
	 */
	public ArrayList<PropertyData> getAuditGroupEventsList(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug("Entered getAuditGroupEventsList()");

		// Define JDBC elements to be used.
		LoggableStatement psAudit = null;
		ResultSet rsAudit = null;
		String strQueryString = null;
		PropertyData auditEventGroup = null;
		ArrayList<PropertyData> list = new ArrayList<PropertyData>();

		try {
			// The query has no TID condition, so every tenancy gets the same rows; tid is used
			// only to build the statement and for the log prefix.
			strQueryString = "SELECT * from "
					+ "TBL_AUDIT_EVENT_GP";

			psAudit = new LoggableStatement(tid, dbCon, strQueryString);

			rsAudit = psAudit.executeQuery();

			while (rsAudit.next()) {
				auditEventGroup = new PropertyData();
				// EVENT_TYPE_CD is stored as the description and EVENT_GROUP_CD as the code, so
				// getCodeCD on each entry returns the group code.
				auditEventGroup.setDescription(rsAudit
						.getString("EVENT_TYPE_CD"));
				auditEventGroup.setCodeCD(rsAudit
						.getString("EVENT_GROUP_CD"));
				list.add(auditEventGroup);
			}
			logManager.debug("Exiting getAuditGroupEventsList()");
			// An empty table yields an empty list, not an exception.
			return list;

		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "Error in getAuditGroupEventsList()" + e.getMessage(), e);
			// The fatal exception carries the driver's vendor error code as its code.
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)
							+ "SQL Error while in "
							+ " getAuditTrailList()"
							+ "method of com.tordanor.vrs.core.biz.db.AuditEventGroupDAO"
							+ " Error Message: " + e.getMessage() + "SQL state: "
							+ e.getSQLState() + "Error code: "
							+ e.getErrorCode(), e.getErrorCode());
		}

		finally {
			// Close failures are ignored without logging, so they never replace the returned list
			// or an exception already thrown.
			if (rsAudit != null)
				try {
					rsAudit.close();
				} catch (SQLException se) {
				}
			if (psAudit != null)
				try {
					psAudit.close();
				} catch (SQLException se) {
				}
		}
	}
} // End of AuditEventGroupDAO class
