/*
 * The audit trail as the EJB 2 layer, the tools and the web tier write it.
 *
 * Static events (service start and stop, login lock, user status, release-tag import and export,
 * tenancy creation and managed-file changes) go through AuditTrailEventsProcessor to the audit
 * trail stage service, which numbers and checksums them. An instance made with a tenancy and an
 * open JDBC connection collects report check-out and check-in events and workflow task and
 * schedule status changes, and writes them straight to TBL_AUDIT_TRAIL on that connection
 * (writeEventsFromEJB3), in the caller's transaction.
 *
 * auditChecksum and auditDetailXMLChecksum recompute the checksums of an entry read back from the
 * table, joining the same fields in the same order as the beans that wrote them.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.db.AuditTrailTableDAO;
import com.tordanor.vrs3.core.ejb3.dto.AuditTrailStageDTO;
import com.tordanor.vrs3.core.ejb3.utility.AuditTrailEventsProcessor;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditTrail {

	private static Log logManager = LogFactory.getLog(AuditTrail.class);

	/** Event type codes of the events written here (TBL_AUDIT_EVENT_GP). */
	private static final String USER_UPDATED = "USU";
	private static final String IMPORT_START = "IMS";
	private static final String IMPORT_FINISH = "IMF";
	private static final String EXPORT_START = "EXS";
	private static final String EXPORT_FINISH = "EXF";
	private static final String CREATE_TENANCY_START = "TNS";
	private static final String FILE_IMPORTED = "FLI";
	private static final String FILE_DELETED = "FLD";
	private static final String FILE_RENAMED = "FLR";
	private static final String REPORT_CHECKOUT = "RCO";
	private static final String REPORT_CHECKOUT_RELEASE = "RCR";
	private static final String REPORT_CHECKIN = "RCI";
	private static final String REPORT_REINSTATE = "RRI";
	private static final String WF_TASK_STATUS = "WTU";
	private static final String WF_SCHEDULE_STATUS = "WSU";

	private final int tid;
	private final Connection connection;
	private final List<AuditTrailEntry> events = new ArrayList<AuditTrailEntry>();

	/**
	 * @param connection the connection the events are written on; it stays open
	 */
	public AuditTrail(int tid, Connection connection) {
		this.tid = tid;
		this.connection = connection;
	}

	private AuditTrailEntry addEvent(String eventTypeCode, int userId, String clientHost, String clientIPAddress,
			int targetId, String targetCode, String targetName, String eventDesc) {
		AuditTrailEntry entry = new AuditTrailEntry(eventTypeCode, userId, clientHost, clientIPAddress);
		entry.setEventTargetId(targetId);
		entry.setEventTargetCode(targetCode);
		entry.setEventTargetName(targetName);
		entry.setEventDesc(eventDesc);
		events.add(entry);
		return entry;
	}

	/**
	 * A report checked out (its last file revision downloaded) or its check-out released.
	 */
	public void createReportCheckoutEvent(int userId, String clientHost, String clientIPAddress, int reportDefinitionId,
			String reportDefinitionCode, String reportName, int fileRevision, boolean isRelease) {
		if (isRelease) {
			addEvent(REPORT_CHECKOUT_RELEASE, userId, clientHost, clientIPAddress, reportDefinitionId,
					reportDefinitionCode, reportName, "Check-out of report \"" + reportName + "\" released");
		} else {
			addEvent(REPORT_CHECKOUT, userId, clientHost, clientIPAddress, reportDefinitionId, reportDefinitionCode,
					reportName, "Report \"" + reportName + "\" checked out at file revision " + fileRevision);
		}
	}

	/** A report file checked in. */
	public void createReportCheckinEvent(int userId, String clientHost, String clientIPAddress, int reportDefinitionId,
			String reportDefinitionCode, String reportName, String fileName, String comments) {
		AuditTrailEntry entry = addEvent(REPORT_CHECKIN, userId, clientHost, clientIPAddress, reportDefinitionId,
				reportDefinitionCode, reportName, "Report \"" + reportName + "\" checked in as \"" + fileName + "\"");
		entry.setAuditNotes(comments);
	}

	/** An older revision of a report reinstated. */
	public void reinstateOldRevisionEvent(int userId, String clientHost, String clientIPAddress, int reportDefinitionId,
			String reportDefinitionCode, String reportName, int reinstateNumber, boolean isOriginalRevision) {
		addEvent(REPORT_REINSTATE, userId, clientHost, clientIPAddress, reportDefinitionId, reportDefinitionCode,
				reportName, "Report \"" + reportName + "\" reinstated to "
						+ (isOriginalRevision ? "the original revision" : "revision " + reinstateNumber));
	}

	/**
	 * A workflow task's status changed.
	 *
	 * @param directChange false when the change follows from a change to a task it depends on
	 */
	public void modifyWFTaskStatusEvent(int userId, String clientHost, String clientIPAddress, int taskId,
			String taskCode, String taskName, String oldStatus, String newStatus, boolean directChange) {
		addEvent(WF_TASK_STATUS, userId, clientHost, clientIPAddress, taskId, taskCode, taskName,
				"Task \"" + taskName + "\" status changed from " + oldStatus + " to " + newStatus
						+ (directChange ? "" : " by a task it depends on"));
	}

	/** A workflow schedule's status changed. */
	public void modifyWFScheduleStatusEvent(int userId, String clientHost, String clientIPAddress, int scheduleId,
			String scheduleCode, String scheduleName, String oldStatus, String newStatus) {
		addEvent(WF_SCHEDULE_STATUS, userId, clientHost, clientIPAddress, scheduleId, scheduleCode, scheduleName,
				"Schedule \"" + scheduleName + "\" status changed from " + oldStatus + " to " + newStatus);
	}

	/**
	 * Writes the collected events to TBL_AUDIT_TRAIL on the connection, each with the next audit
	 * sequence id and its checksums, and forgets them.
	 */
	public void writeEventsFromEJB3() throws VermilionFatalException, VermilionNonFatalException {
		VRSDBKeyGeneratorTableDAO keyGenerator = new VRSDBKeyGeneratorTableDAO(connection);
		AuditTrailTableDAO auditDAO = new AuditTrailTableDAO(connection);
		for (AuditTrailEntry entry : events) {
			entry.setSeqId(keyGenerator.findByPrimaryKey("TBL_AUDIT_TRAIL").intValue());
			entry.setCheckSum(auditChecksum(entry));
			entry.setDetailXMLCheckSum(auditDetailXMLChecksum(entry));
			auditDAO.create(tid, entry);
			logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Audit event written: " + entry);
		}
		events.clear();
	}

	/**
	 * The checksum of an entry: sequence id, user, date, type, target id, code and name,
	 * description, client host and address, and the notes when there are any, joined with "~".
	 * An id of 0 stands for a null column.
	 */
	public static String auditChecksum(AuditTrailEntry entry) {
		StringBuilder buf = new StringBuilder();
		buf.append(entry.getSeqId());
		buf.append("~");
		buf.append(entry.getUserId() > 0 ? String.valueOf(entry.getUserId()) : "null");
		buf.append("~");
		buf.append(entry.getEventDate());
		buf.append("~");
		buf.append(entry.getEventTypeCode());
		buf.append("~");
		buf.append(entry.getEventTargetId() > 0 ? String.valueOf(entry.getEventTargetId()) : "null");
		buf.append("~");
		buf.append(entry.getEventTargetCode());
		buf.append("~");
		buf.append(entry.getEventTargetName());
		buf.append("~");
		buf.append(entry.getEventDesc());
		buf.append("~");
		buf.append(entry.getClientHost());
		buf.append("~");
		buf.append(entry.getClientIPAddress());
		if ((entry.getAuditNotes() != null) && (!entry.getAuditNotes().equals(""))) {
			buf.append("~");
			buf.append(entry.getAuditNotes());
		}
		return VRMUtility.getSHACheckSum(buf.toString());
	}

	/** The checksum of an entry's detail XML; null when it has none. */
	public static String auditDetailXMLChecksum(AuditTrailEntry entry) {
		if ((entry.getAuditXML() != null) && (!entry.getAuditXML().equals(""))) {
			return VRMUtility.getSHACheckSum(entry.getSeqId() + "~" + entry.getAuditXML());
		}
		return null;
	}

	// ------------------------------------------------------------------ service start and stop

	/*
	 * The service start and stop events are written from timers and shutdown hooks; a failure is
	 * logged and does not stop the service.
	 */

	public static void cleanupStartEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).cleanupStartEvent();
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event cleanupStartEvent not written: " + e.getMessage(), e);
		}
	}

	public static void cleanupStopEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).cleanupStopEvent();
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event cleanupStopEvent not written: " + e.getMessage(), e);
		}
	}

	public static void entitySyncStartEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).serviceStartEvent("Entity synchronisation service");
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event entitySyncStartEvent not written: " + e.getMessage(), e);
		}
	}

	public static void entitySyncStopEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).serviceStopEvent("Entity synchronisation service");
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event entitySyncStopEvent not written: " + e.getMessage(), e);
		}
	}

	public static void entitySyncLogStartEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).serviceStartEvent("Entity synchronisation log service");
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event entitySyncLogStartEvent not written: " + e.getMessage(), e);
		}
	}

	public static void entitySyncLogStopEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).serviceStopEvent("Entity synchronisation log service");
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event entitySyncLogStopEvent not written: " + e.getMessage(), e);
		}
	}

	public static void obligationSyncStartEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).serviceStartEvent("Obligation synchronisation service");
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event obligationSyncStartEvent not written: " + e.getMessage(), e);
		}
	}

	public static void obligationSyncStopEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).serviceStopEvent("Obligation synchronisation service");
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event obligationSyncStopEvent not written: " + e.getMessage(), e);
		}
	}

	public static void rgStartEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).serviceStartEvent("Report generation service");
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event rgStartEvent not written: " + e.getMessage(), e);
		}
	}

	public static void rgStopEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).serviceStopEvent("Report generation service");
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event rgStopEvent not written: " + e.getMessage(), e);
		}
	}

	public static void wfStartEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).serviceStartEvent("Workflow engine service");
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event wfStartEvent not written: " + e.getMessage(), e);
		}
	}

	public static void wfStopEvent(int tid) {
		try {
			new AuditTrailEventsProcessor(tid).serviceStopEvent("Workflow engine service");
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Audit event wfStopEvent not written: " + e.getMessage(), e);
		}
	}

	// ------------------------------------------------------------------ user events

	public static void loginLockedEvent(int tid, String loginId, String clientHost, String clientIPAddress)
			throws VermilionFatalException {
		new AuditTrailEventsProcessor(tid).loginLockedEvent(loginId, clientHost, clientIPAddress);
	}

	/**
	 * A user's status changed, e.g. from "Current" to "Locked".
	 *
	 * @param userId the user making the change, 0 for the system
	 */
	public static void modifyUserStatusEvent(int tid, int userId, String clientHost, String clientIPAddress,
			int targetUserId, String targetLoginId, String targetUserName, String oldStatus, String newStatus)
			throws VermilionFatalException {
		logEvent(tid, USER_UPDATED, userId, clientHost, clientIPAddress, targetUserId, targetLoginId, targetUserName,
				"User \"" + targetLoginId + "\" status changed from " + oldStatus + " to " + newStatus);
	}

	// ------------------------------------------------------------------ release tags and tenancies

	public static void importStartEvent(int tid, int userId, String clientHost, String clientIPAddress,
			String eventDesc, String targetName) throws VermilionFatalException {
		logEvent(tid, IMPORT_START, userId, clientHost, clientIPAddress, 0, null, targetName, eventDesc);
	}

	public static void importFinishEvent(int tid, int userId, String clientHost, String clientIPAddress,
			String eventDesc, String targetName) throws VermilionFatalException {
		logEvent(tid, IMPORT_FINISH, userId, clientHost, clientIPAddress, 0, null, targetName, eventDesc);
	}

	public static void exportStartEvent(int tid, int userId, String clientHost, String clientIPAddress,
			String eventDesc, String targetName) throws VermilionFatalException {
		logEvent(tid, EXPORT_START, userId, clientHost, clientIPAddress, 0, null, targetName, eventDesc);
	}

	public static void exportFinishEvent(int tid, int userId, String clientHost, String clientIPAddress,
			String eventDesc, String targetName) throws VermilionFatalException {
		logEvent(tid, EXPORT_FINISH, userId, clientHost, clientIPAddress, 0, null, targetName, eventDesc);
	}

	public static void createTenancyStartEvent(int tid, int userId, String clientHost, String clientIPAddress,
			String eventDesc, String targetName) throws VermilionFatalException {
		logEvent(tid, CREATE_TENANCY_START, userId, clientHost, clientIPAddress, 0, null, targetName, eventDesc);
	}

	// ------------------------------------------------------------------ managed files

	public static void importFileEvent(int tid, int userId, String clientHost, String clientIPAddress,
			String fileName, String directory) throws VermilionFatalException {
		logEvent(tid, FILE_IMPORTED, userId, clientHost, clientIPAddress, 0, directory, fileName,
				"File \"" + fileName + "\" imported into " + directory);
	}

	public static void deleteFileEvent(int tid, int userId, String clientHost, String clientIPAddress,
			String fileName, String directory) throws VermilionFatalException {
		logEvent(tid, FILE_DELETED, userId, clientHost, clientIPAddress, 0, directory, fileName,
				"File \"" + fileName + "\" deleted from " + directory);
	}

	public static void renameFileEvent(int tid, int userId, String clientHost, String clientIPAddress,
			String oldName, String newName, String directory) throws VermilionFatalException {
		logEvent(tid, FILE_RENAMED, userId, clientHost, clientIPAddress, 0, directory, newName,
				"File \"" + oldName + "\" renamed to \"" + newName + "\" in " + directory);
	}

	private static void logEvent(int tid, String eventTypeCode, int userId, String clientHost, String clientIPAddress,
			int targetId, String targetCode, String targetName, String eventDesc) throws VermilionFatalException {
		AuditTrailStageDTO dto = new AuditTrailStageDTO(tid, eventTypeCode, userId > 0 ? Long.valueOf(userId) : null,
				clientHost, clientIPAddress);
		dto.setEventTargetId(targetId > 0 ? Long.valueOf(targetId) : null);
		dto.setEventTargetCode(targetCode);
		dto.setEventTargetName(targetName);
		dto.setEventDescription(eventDesc);
		new AuditTrailEventsProcessor(tid).logCustomEvent(dto);
	}
}
