/*
 * Writes one audit trail record to TBL_AUDIT_TRAIL. create binds sixteen values from an
 * AuditTrailEntry into an INSERT, in column order. When the entry carries audit XML, a second step
 * writes that XML into EVENT_DETAILS_BLOB, keyed by the sequence id, so the insert must succeed
 * first.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.AuditTrailEntry;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This Data Access Object will handle all actions required to interact with the
 * TBL_AUDIT_TRAIL table on the database.
 * 
 */
public class AuditTrailTableDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(AuditTrailTableDAO.class);

	/**
	 * @param dbCon
	 *            the database connection.
	 */
	public AuditTrailTableDAO(Connection dbCon)
			throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Creates an Audit Trail record in the database.
	 * 
	 */
	public void create(int tid, AuditTrailEntry at)
			throws VermilionNonFatalException, VermilionFatalException {

		logManager.debug("Entering method create().");

		// SQL commands
		int iCounter;
		LoggableStatement psCreate = null;
		String queryString,
				auditTrailTable = "TBL_AUDIT_TRAIL";

		try {
			// The event date goes through the SQL fragment returned by getSQLFuncFormatDate()
			// instead of a plain placeholder. The fourth bound value, a "yyyy-MM-dd HH:mm:ss"
			// string, is the one at that position, so the bind order below must match the column
			// list exactly.
			queryString = new StringBuffer("").append(
					"INSERT INTO ")
					.append(auditTrailTable)
					.append(" (TID, ")
					.append("AUDIT_SEQUENCE_ID, ")
					.append("USER_ID, ")
					.append("EVENT_DATE, ")
					.append("EVENT_TYPE_CD, ")
					.append("EVENT_TARGET_ID, ")
					.append("EVENT_TARGET_CODE, ")
					.append("EVENT_TARGET_NAME, ")
					.append("EVENT_DESC, ")
					.append("CLIENT_HOST, ")
					.append("CLIENT_IP_ADDRESS, ")
					.append("REASON_COMMENT_TX, ")
					.append("ALT_ID, ")
					.append("EVENT_DETAILS_BLOB, ")
					.append("CKSUM, ")
					.append("DETAIL_CKSUM) VALUES (?,?,?,")

					.append(getSQLFuncFormatDate())
					.append(",")
					.append("?,?,?,?,?,?,?,?,?,?,?,?)").toString();

			psCreate = new LoggableStatement(tid, dbCon, queryString);
			iCounter = 1;

			psCreate.setInt(iCounter++, tid);
			; // TID
			psCreate.setInt(iCounter++, at.getSeqId()); // SEQUENCE ID
			// An id of zero or less is stored as NULL rather than as a number. The same rule
			// applies to the event target id and ALT_ID.
			if (at.getUserId() > 0) {
				psCreate.setInt(iCounter++, at.getUserId());
			} else {
				psCreate.setNull(iCounter++, Types.NUMERIC);
			}

			// SimpleDateFormat formats in the JVM's default time zone, and a new instance is made
			// on every call.
			psCreate.setString(iCounter++, new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(at.getEventDate()));
			psCreate.setString(iCounter++, at.getEventTypeCode()); // EVENT_TYPE_CD
			if (at.getEventTargetId() > 0) {
				psCreate.setInt(iCounter++, at.getEventTargetId());
			} else {
				psCreate.setNull(iCounter++, Types.NUMERIC);
			}
			psCreate.setString(iCounter++, at.getEventTargetCode());
			psCreate.setString(iCounter++, at.getEventTargetName());
			psCreate.setString(iCounter++, at.getEventDesc());
			psCreate.setString(iCounter++, at.getClientHost());
			psCreate.setString(iCounter++, at.getClientIPAddress());
			psCreate.setString(iCounter++, at.getAuditNotes());
			if (at.getAltId() > 0) {
				psCreate.setInt(iCounter++, at.getAltId());
			} else {
				psCreate.setNull(iCounter++, Types.NUMERIC);
			}
			// When XML is present, the column first receives DAOConstants.BLOB_DUMMY_VALUE and the
			// XML is written after the insert. When there is no XML, the column is NULL and no
			// second write happens.
			if (at.getAuditXML() != null && at.getAuditXML().length() > 0) {
				psCreate.setBytes(iCounter++, DAOConstants.BLOB_DUMMY_VALUE);
			} else {
				psCreate.setNull(iCounter++, Types.BLOB);
			}
			psCreate.setString(iCounter++, at.getCheckSum());
			psCreate.setString(iCounter++, at.getDetailXMLCheckSum());

			psCreate.executeUpdate();

			// writeBlobColumns updates EVENT_DETAILS_BLOB in the row whose AUDIT_SEQUENCE_ID
			// equals the entry's sequence id. That id therefore has to pick out the row just
			// inserted.
			if (at.getAuditXML() != null && at.getAuditXML().length() > 0) {
				logManager.debug("Create Audit record = " + at.getAuditNotes());
				logManager.debug("Xml = " + at.getAuditXML());
				String[] sColNames = { "EVENT_DETAILS_BLOB" };
				String[] sColValues = { at.getAuditXML() };
				Integer[] sWCValues = { new Integer(at.getSeqId()) };
				writeBlobColumns(tid,
						auditTrailTable,
						sColNames,
						sColValues,
						"AUDIT_SEQUENCE_ID = ?",
						sWCValues);
			}
		} catch (SQLException e) {
			// Only SQLException is caught here; it is logged with its stack trace and rethrown as
			// VermilionFatalException with code 307.
			logManager.error(
					VRMUtility.getTenancyPrefix(tid)
							+ "SQLException in: create() method of AuditTrailTableDAO "
							+ "Error Message: " + e.getMessage() + "SQL state: "
							+ e.getSQLState() + "Error code: ["
							+ e.getErrorCode() + "]", e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)
							+ "SQL Error while in create() AuditTrailTableDAO."
							+ "Error Message: " + e.getMessage()
							+ "SQL state: " + e.getSQLState()
							+ "Error code: [" + e.getErrorCode() + "]",
					307);
		} finally {
			logManager.debug("Exiting method create().");
			// A failure while closing the statement is ignored so it cannot hide an exception
			// already thrown.
			try {
				if (psCreate != null) {
					psCreate.close();
				}
			} catch (SQLException se) {
			}
		}
	}
}
