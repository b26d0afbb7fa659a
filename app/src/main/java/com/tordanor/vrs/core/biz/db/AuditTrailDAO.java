/*
 * Builds and runs SQL against the audit trail table for one tenant and turns each row into an
 * AuditTrailEntry, decompressing the details blob and checking the stored checksums. Both public
 * methods follow the same path: assemble a query string with positional placeholders, bind values
 * in exactly the order those placeholders were appended, read the rows into entries, and close the
 * result set and statement in finally. getAuditTrailList serves a filtered list view, while
 * getAuditDetailList fetches full details for an entity, a row or a single event. SQL errors
 * become VermilionFatalException, and date parse or blob read failures become
 * VermilionNonFatalException.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.core.util.AuditTrailEntry;
import com.tordanor.vrs.core.util.AuditTrailFilter;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * This class reads audit trail entries from the database.
 */


public class AuditTrailDAO extends AbstractRelationalDAO {

	/**
	 * Shared by all instances. Debug lines mark method entry and exit, and errors are logged with
	 * the tenancy prefix before being rethrown.
	 */
	private static  Log logManager = LogFactory.getLog(AuditTrailDAO.class);

	/**
	 * The connection goes to the superclass and both query methods use it as dbCon. They close
	 * their own statements and result sets but never the connection.
	 */
	public AuditTrailDAO(Connection dbCon) throws VermilionFatalException{
		super(dbCon);
	}

	/**
	 * Create a list of Audit Trail entries for the audit report view
	 * @param tid the ID of the tenant
	 * @param filter The table filter for this query
	 * @return the list of audit trail entries
	 * @throws VermilionNonFatalException if a date cannot be parsed or the details cannot be read
	 * @throws VermilionFatalException if a database error occurs
	 */
	
	public ArrayList<AuditTrailEntry> getAuditTrailList(int tid, AuditTrailFilter filter)
			throws VermilionNonFatalException, VermilionFatalException {

		logManager.debug("Entered getAuditTrailList()");
		
		LoggableStatement psAudit = null;
		ResultSet rsAudit = null;
		String strQueryString = null;
		// Rows are added in the order the database returns them, since no ORDER BY is appended. No
		// match gives an empty list, not null.
		ArrayList<AuditTrailEntry> list = new ArrayList<AuditTrailEntry>();
		// The tenant's DEFAULT_LANGUAGE is upper-cased before binding, so event type descriptions
		// are looked up in that language. Where no description row matches, the null-check
		// function falls back to the raw event type code.
		String defaultLanguage = FilePropertyManager.getProperty(tid, "DEFAULT_LANGUAGE",
				"VRSGlobal.properties");
		// These are the event type codes whose details blob is decompressed in the row loop, and
		// the comparison ignores case.
		String entityValueDelete = "EVD";
		String entityValueUpdate = "EVU";
		String entityValueCreate = "EVC";
		
		// Next positional parameter index. Every optional clause appended below must bind exactly
		// one value per placeholder, in the same order, or later values land on the wrong columns.
		int iCounter = 1;

		try {
			
			boolean dateSelected = false;

			// The first three placeholders are fixed: tenant for the code join, then language,
			// then tenant for the WHERE clause. Date formatting and null handling come from
			// inherited helpers.
			strQueryString = "SELECT A.AUDIT_SEQUENCE_ID, A.USER_ID, U.LOGIN_ID, U.USER_NM, "
			+ getSQLFuncFormatString("A.EVENT_DATE") + " EVENT_DATE, "
			+ "A.EVENT_TYPE_CD, " + getSQLFuncIsNull() + "(C.DESCRIPTION_NM, A.EVENT_TYPE_CD) DESCRIPTION_NM, "
			+ "A.EVENT_DETAILS_BLOB, "
			+ "A.EVENT_TARGET_ID, "
			+ "A.EVENT_TARGET_CODE, "
			+ "A.EVENT_TARGET_NAME, "
			+ "A.EVENT_DESC, "
			+ "A.CLIENT_HOST, " 
			+ "A.CLIENT_IP_ADDRESS, " 
			+ "A.REASON_COMMENT_TX, "
			+ getSQLFuncIsNull2("A.EVENT_DETAILS_BLOB", "1", "0")
			+ " DETAILS_FLAG, " 
			+ "A.CKSUM "
			+ "FROM TBL_AUDIT_TRAIL A "
			+ " LEFT OUTER JOIN TBL_USER U ON U.USER_ID = A.USER_ID " 
			+ " LEFT OUTER JOIN TBL_VRS_COMMON_CODE C ON C.TID = ?"
			+ " AND C.CODE_CD = A.EVENT_TYPE_CD "
			+ " AND C.TABLE_CD = '" + "AUDIT_EVENT_TYPE" + "' "
			+ " AND C.LANGUAGE_CD = ? "
			+ " LEFT OUTER JOIN TBL_AUDIT_EVENT_GP EG ON EG.EVENT_TYPE_CD = A.EVENT_TYPE_CD "
			+ " WHERE A.TID = ? ";

			// A user ID of zero or less means no user filter.
			if (filter.getUserId() > 0) {
				strQueryString = strQueryString + "AND A.USER_ID = ? ";
			}
			
			// Either bound may be given alone, which gives an open-ended range. dateSelected
			// records that at least one bound was set.
			if(filter.getEventDateFromAdjusted() != null){
				dateSelected = true;
				strQueryString = strQueryString + "AND A.EVENT_DATE >= " + getSQLFuncFormatDate() + " ";
			}
			
			if(filter.getEventDateToAdjusted() != null){
				dateSelected = true;
				strQueryString = strQueryString + "AND A.EVENT_DATE <= " + getSQLFuncFormatDate() + " ";
			}
			
			// Without a date range, only today's events are returned
			if(!dateSelected){
				String seControlDate = getSQLFuncTruncDate("A.EVENT_DATE") + " = " + getSQLFuncTruncDate(getSQLFuncSysDate());
				strQueryString = strQueryString + "AND " + seControlDate + " ";
			}
			
			// Zero or less means no target filter, as for the user ID.
			if (filter.getEventTargetId() > 0) {
				strQueryString = strQueryString + "AND A.EVENT_TARGET_ID = ? ";
			}
			
			// Blank or whitespace-only text counts as no filter. The same trimmed test is repeated
			// when binding, so each clause and its value stay paired.
			if (filter.getEventTargetCode() != null
					&& filter.getEventTargetCode().trim().length() > 0) {
				strQueryString = strQueryString + "AND UPPER(A.EVENT_TARGET_CODE) LIKE UPPER(?) ";				
			}
			
			if (filter.getEventTargetName() != null
					&& filter.getEventTargetName().trim().length() > 0) {
				strQueryString = strQueryString + "AND UPPER(A.EVENT_TARGET_NAME) LIKE UPPER(?) ";				
			}
			
			if (filter.getEventDesc() != null
					&& filter.getEventDesc().trim().length() > 0) {
				strQueryString = strQueryString + "AND UPPER(A.EVENT_DESC) LIKE UPPER(?) ";				
			}
			
			if (filter.getClientHost() != null
					&& filter.getClientHost().trim().length() > 0) {
				// One search term is matched against either the host name or the IP address. This
				// clause therefore has two placeholders, and the binding section sets the same
				// value twice.
				strQueryString = strQueryString + "AND (UPPER(A.CLIENT_HOST) LIKE UPPER(?) OR UPPER(A.CLIENT_IP_ADDRESS) LIKE UPPER(?)) ";				
			}
			
			if(filter.getEventType() != null
					&& filter.getEventType().trim().length() > 0){
				// %s is replaced by placeholders whose count is the number of comma-separated
				// codes; for example, "EVD,EVU" splits into two.
				strQueryString = strQueryString + "AND A.EVENT_TYPE_CD IN (%s) ";
				strQueryString = String.format(strQueryString,
						preparePlaceHolders(filter.getEventType().split(",").length));
			}
			
			// The query text is final here, so every placeholder must already be appended before
			// the statement is created.
			psAudit = new LoggableStatement(tid, dbCon, strQueryString);

			// Worked example: tid 7, user 5, a from-date and target code "ab" bind 1=7,
			// 2=language, 3=7, 4=5, 5=from date, 6="%ab%".
			psAudit.setInt(iCounter++, tid);
			psAudit.setString(iCounter++, defaultLanguage.toUpperCase());
			psAudit.setInt(iCounter++, tid);

			if (filter.getUserId() > 0) {
				psAudit.setInt(iCounter++, filter.getUserId());
			}
			
			if(filter.getEventDateFromAdjusted() != null){
				// Dates are bound as text in yyyy-MM-dd HH:mm:ss rather than as SQL timestamps.
				psAudit.setString(iCounter++, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(filter.getEventDateFromAdjusted()));
			}
			
			if(filter.getEventDateToAdjusted() != null){
				psAudit.setString(iCounter++, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(filter.getEventDateToAdjusted()));
			}
			
			if (filter.getEventTargetId() > 0) {
				psAudit.setInt(iCounter++, filter.getEventTargetId());
			}
			
			if (filter.getEventTargetCode() != null
					&& filter.getEventTargetCode().trim().length() > 0) {
				// The trimmed term is wrapped in % on both sides, so it matches anywhere in the
				// column. Because UPPER is applied to both sides, the match ignores case.
				psAudit.setString(iCounter++, "%" + filter.getEventTargetCode().trim() + "%");				
			}
			
			if (filter.getEventTargetName() != null
					&& filter.getEventTargetName().trim().length() > 0) {
				psAudit.setString(iCounter++, "%" + filter.getEventTargetName().trim() + "%");				
			}
			
			if (filter.getEventDesc() != null
					&& filter.getEventDesc().trim().length() > 0) {
				psAudit.setString(iCounter++, "%" + filter.getEventDesc().trim() + "%");				
			}
			
			if (filter.getClientHost() != null
					&& filter.getClientHost().trim().length() > 0) {
				psAudit.setString(iCounter++, "%" + filter.getClientHost().trim() + "%");
				psAudit.setString(iCounter++, "%" + filter.getClientHost().trim() + "%");
			}
			
			if(filter.getEventType() != null &&
					filter.getEventType().trim().length() > 0){
				
				// Event types are bound last, starting at the current index. The counter is not
				// advanced afterwards because nothing follows.
				setValues(psAudit, filter.getEventType().trim().split(","), iCounter);
			}

			rsAudit = psAudit.executeQuery();

			AuditTrailEntry entry = null;
			Blob detailsBlob = null;
			String strDetails = "";
			// Parses the EVENT_DATE text produced by the formatting function in the SELECT. A
			// value in another layout raises ParseException, reported as non-fatal error 15102.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			while (rsAudit.next()) {

				entry = new AuditTrailEntry(
						emptyStringToNull(rsAudit.getString("EVENT_TYPE_CD")),
						rsAudit.getInt("USER_ID"),
						emptyStringToNull(rsAudit.getString("CLIENT_HOST")),
						emptyStringToNull(rsAudit.getString("CLIENT_IP_ADDRESS")));
				
				entry.setSeqId(rsAudit.getInt("AUDIT_SEQUENCE_ID"));
				entry.setLoginId(emptyStringToNull(rsAudit.getString("LOGIN_ID")));				
				entry.setUserName(emptyStringToNull(rsAudit.getString("USER_NM")));
				entry.setEventDate(formatter.parse(emptyStringToNull(rsAudit.getString("EVENT_DATE"))));
				entry.setEventTypeDesc(emptyStringToNull(rsAudit.getString("DESCRIPTION_NM")));
				entry.setEventTargetId(rsAudit.getInt("EVENT_TARGET_ID"));
				entry.setEventTargetCode(emptyStringToNull(rsAudit.getString("EVENT_TARGET_CODE")));
				entry.setEventTargetName(emptyStringToNull(rsAudit.getString("EVENT_TARGET_NAME")));
				entry.setEventDesc(emptyStringToNull(rsAudit.getString("EVENT_DESC")));
				entry.setAuditNotes(emptyStringToNull(rsAudit.getString("REASON_COMMENT_TX")));
				entry.setCheckSum(emptyStringToNull(rsAudit.getString("CKSUM")));
				// The flag is true only when DETAILS_FLAG is exactly 1. The details themselves are
				// loaded only for the entity events below.
				entry.setDetailXMLFlag(rsAudit.getInt("DETAILS_FLAG") == 1);
				
				// Details are only loaded for entity delete/update/create events
				if(entry.getEventTypeCode() != null &&
						(entry.getEventTypeCode().equalsIgnoreCase(entityValueDelete) ||
								entry.getEventTypeCode().equalsIgnoreCase(entityValueUpdate) ||
								entry.getEventTypeCode().equalsIgnoreCase(entityValueCreate))){
					
					// Reset for each row so one row's details never carry over to an entry whose
					// blob is null.
					strDetails = null;
					detailsBlob = rsAudit.getBlob("EVENT_DETAILS_BLOB");
					if (detailsBlob != null) {						
						strDetails = VRSUtility.blobDecompress(detailsBlob);						
					}
					// For these event types a null blob gives an empty string, not null. Other
					// event types leave the audit XML unset.
					entry.setAuditXML(strDetails == null ? "" : strDetails.trim());
				}
				
				// Runs for every row, whether or not details were loaded.
				entry.validateChecksum();
				
				list.add(entry);
			}

		logManager.debug("Exiting getAuditTrailList()");
		return list;

	} catch (SQLException e) {

		// The SQL error code is carried into the fatal exception so callers can inspect it.
		logManager.error(
			VRMUtility.getTenancyPrefix(tid) + "Error in getAuditTrailList()"
			+ e.getMessage(), e);
		throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid)
			+ "SQL Error while in " + " getAuditTrailList()"
			+ "method of com.tordanor.vrs.core.biz.db.AuditTrailDAO"
			+ " Error Message: " + e.getMessage() + "SQL state: "
			+ e.getSQLState() + "Error code: " + e.getErrorCode(),
			e.getErrorCode());
	} catch (ParseException e) {
		// In both methods, parse failures use code 15102 and blob read failures use 15103.
		logManager.info(
				VRMUtility.getTenancyPrefix(tid) + "Parsing Error: "
						+ e.getMessage(), e);
		throw new VermilionNonFatalException(
				VRMUtility.getTenancyPrefix(tid) + "ParseException in AuditTrailDAO.getAuditTrailList(). ERROR: "
						+ e.getMessage(), 15102);
	} catch (IOException e) {
		logManager.info(
				VRMUtility.getTenancyPrefix(tid) + "IO Error: "
						+ e.getMessage(), e);
		throw new VermilionNonFatalException(
				VRMUtility.getTenancyPrefix(tid) + "IOException in AuditTrailDAO.getAuditTrailList(). ERROR: "
						+ e.getMessage(), 15103);
	} finally {

		// Close failures are ignored so they cannot replace an exception already being thrown or
		// the list being returned.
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

	/**
	 * Return the audit details for the given entity, row or audit event
	 * @param tid the ID of the tenant
	 * @param entityId The entity ID matched against the alternate ID, if positive
	 * @param entityRowId The Row ID of the biz object, used if no entity ID is given
	 * @param auditSequenceId The audit sequence ID, if positive
	 * @param auditTypes The event types to include
	 * @param rolesAuditDetail If false, entries whose target name contains no ":" are skipped
	 * @return The audit details
	 * @throws VermilionNonFatalException if a date cannot be parsed or the details cannot be read
	 * @throws VermilionFatalException if a database error occurs
	 */
	
	public ArrayList<AuditTrailEntry> getAuditDetailList(int tid,
			int entityId, int entityRowId, int auditSequenceId, String[] auditTypes, boolean rolesAuditDetail)
			throws VermilionNonFatalException, VermilionFatalException {

		logManager.debug("Entered getAuditDetailList()");
		
		LoggableStatement psAudit = null;
		ResultSet rsAudit = null;
		String strQueryString = null;
		ArrayList<AuditTrailEntry> list = new ArrayList<AuditTrailEntry>();
		String defaultLanguage = FilePropertyManager.getProperty(tid, "DEFAULT_LANGUAGE",
				"VRSGlobal.properties");
		
		int iCounter = 1;

		try {
			
			// Unlike the list query, there is no date or text filtering. The event type condition
			// comes from getInClause and binds no parameters here, so after the three fixed values
			// only the ID parameters follow.
			strQueryString = "SELECT A.AUDIT_SEQUENCE_ID, A.USER_ID, U.LOGIN_ID, U.USER_NM, "
			+ getSQLFuncFormatString("A.EVENT_DATE") + " EVENT_DATE, "
			+ "A.EVENT_TYPE_CD, " + getSQLFuncIsNull() + "(C.DESCRIPTION_NM, A.EVENT_TYPE_CD) DESCRIPTION_NM, "
			+ "A.EVENT_TARGET_ID, "
			+ "A.EVENT_TARGET_CODE, "
			+ "A.EVENT_TARGET_NAME, "
			+ "A.EVENT_DESC, "
			+ "A.CLIENT_HOST, " 
			+ "A.CLIENT_IP_ADDRESS, " 
			+ "A.REASON_COMMENT_TX, "
			+ "A.EVENT_DETAILS_BLOB, "
			+ "A.ALT_ID, " 
			+ "A.CKSUM, "
			+ "A.DETAIL_CKSUM "
			+ "FROM TBL_AUDIT_TRAIL A "
			+ " LEFT OUTER JOIN TBL_USER U ON U.USER_ID = A.USER_ID " 
			+ " LEFT OUTER JOIN TBL_VRS_COMMON_CODE C ON C.TID = ?"
			+ " AND C.CODE_CD = A.EVENT_TYPE_CD "
			+ " AND C.TABLE_CD = '" + "AUDIT_EVENT_TYPE" + "' "
			+ " AND C.LANGUAGE_CD = ? "
			+ "WHERE A.TID = ? AND "
			+ getInClause("A.EVENT_TYPE_CD", auditTypes);
			
			// Entity ID wins over row ID: when both are positive, only ALT_ID is filtered. Either
			// may be combined with a sequence ID. With all three at zero or less, only the tenant
			// and event types restrict the rows.
			if (entityId > 0) {
				strQueryString = strQueryString + " AND A.ALT_ID = ? ";
			} else if (entityRowId > 0) {
				strQueryString = strQueryString + " AND A.EVENT_TARGET_ID = ? ";
			}
			
			if (auditSequenceId > 0) {
				strQueryString = strQueryString + " AND A.AUDIT_SEQUENCE_ID = ? ";
			}
			
			psAudit = new LoggableStatement(tid, dbCon, strQueryString);

			// Bind order mirrors the clauses above; for example, entityId 12 and auditSequenceId
			// 40 bind 1=tid, 2=language, 3=tid, 4=12, 5=40.
			psAudit.setInt(iCounter++, tid);
			psAudit.setString(iCounter++, defaultLanguage.toUpperCase());
			psAudit.setInt(iCounter++, tid);

			if (entityId > 0) {
				psAudit.setInt(iCounter++, entityId);
			} else if (entityRowId > 0) {
				psAudit.setInt(iCounter++, entityRowId);
			}
			
			if (auditSequenceId > 0) {
				psAudit.setInt(iCounter++, auditSequenceId);
			}

			rsAudit = psAudit.executeQuery();
			AuditTrailEntry entry = null;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			while (rsAudit.next()) {

				// Read before the skip test so that a skipped row builds no entry. A null target
				// name is never skipped.
				String targetEventName = rsAudit.getString("EVENT_TARGET_NAME");
				
				if (!rolesAuditDetail &&
						targetEventName != null && targetEventName.indexOf(":") == -1) {
					continue;
				}
				
				entry = new AuditTrailEntry(
					emptyStringToNull(rsAudit.getString("EVENT_TYPE_CD")),
					rsAudit.getInt("USER_ID"),
					emptyStringToNull(rsAudit.getString("CLIENT_HOST")),
					emptyStringToNull(rsAudit.getString("CLIENT_IP_ADDRESS")));

				entry.setSeqId(rsAudit.getInt("AUDIT_SEQUENCE_ID"));
				entry.setLoginId(emptyStringToNull(rsAudit.getString("LOGIN_ID")));				
				entry.setUserName(emptyStringToNull(rsAudit.getString("USER_NM")));
				entry.setEventDate(formatter.parse(emptyStringToNull(rsAudit.getString("EVENT_DATE"))));
				entry.setEventTypeDesc(emptyStringToNull(rsAudit.getString("DESCRIPTION_NM")));
				entry.setEventTargetId(rsAudit.getInt("EVENT_TARGET_ID"));
				entry.setEventTargetCode(emptyStringToNull(rsAudit.getString("EVENT_TARGET_CODE")));
				entry.setEventTargetName(emptyStringToNull(targetEventName));
				entry.setEventDesc(emptyStringToNull(rsAudit.getString("EVENT_DESC")));
				entry.setAuditNotes(emptyStringToNull(rsAudit.getString("REASON_COMMENT_TX")));
				
				// Here the blob is read for every event type, and a null blob gives an empty
				// string.
				String strDetails = null;
				Blob detailsBlob = rsAudit.getBlob("EVENT_DETAILS_BLOB");
				if (detailsBlob != null) {
					strDetails = VRSUtility.blobDecompress(detailsBlob);
				}
				entry.setAuditXML(strDetails == null ? "" : strDetails.trim());
				entry.setCheckSum(emptyStringToNull(rsAudit.getString("CKSUM")));
				entry.setDetailXMLCheckSum(emptyStringToNull(rsAudit.getString("DETAIL_CKSUM")));
				
				// Both the row checksum and the details checksum are checked for each entry that
				// is kept.
				entry.validateChecksum();
				entry.validateDetailXMLChecksum();
				
				list.add(entry);
			
			}

			logManager.debug("Exiting getAuditDetailList()");
			return list;
		
		} catch (SQLException e) {
			
			logManager.error(
				VRMUtility.getTenancyPrefix(tid) + "Error in getAuditDetailList()"
				+ e.getMessage(), e);
			
			// Same fatal mapping as the list method, with this method named in the message.
			throw new VermilionFatalException(
				VRMUtility.getTenancyPrefix(tid)
				+ "SQL Error while in " + " getAuditDetailList()"
				+ "method of com.tordanor.vrs.core.biz.db.AuditTrailDAO"
				+ " Error Message: " + e.getMessage() + "SQL state: "
				+ e.getSQLState() + "Error code: " + e.getErrorCode(),
				e.getErrorCode());
			
		} catch (ParseException e) {
			
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "Parsing Error: "
					+ e.getMessage(), e);
			
			throw new VermilionNonFatalException(
					VRMUtility.getTenancyPrefix(tid) + "ParseException in AuditTrailDAO.getAuditDetailList(). ERROR: "
							+ e.getMessage(), 15102);
			
		} catch (IOException e) {
			
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "IO Error: "
					+ e.getMessage(), e);
			
			throw new VermilionNonFatalException(
					VRMUtility.getTenancyPrefix(tid) + "IOException in AuditTrailDAO.getAuditDetailList(). ERROR: "
							+ e.getMessage(), 15103);
			
		} finally {

			// The result set is closed before its statement, as in the list method.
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
}
