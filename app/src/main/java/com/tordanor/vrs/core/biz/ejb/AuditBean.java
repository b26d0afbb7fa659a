/*
 * Session bean behind Audit: writes audit trail entries (numbered from the key generator and
 * checksummed as AuditTrail does), lists them by filter, lists the event groups and reads the
 * detail entries of one record. Each method takes a connection from ConnectionManager, runs the
 * DAO on it, commits on success, rolls back on failure and closes it.
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.core.biz.db.AuditEventGroupDAO;
import com.tordanor.vrs.core.biz.db.AuditTrailDAO;
import com.tordanor.vrs.core.biz.db.AuditTrailTableDAO;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.core.util.AuditTrailEntry;
import com.tordanor.vrs.core.util.AuditTrailFilter;

import java.sql.Connection;
import java.util.ArrayList;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class AuditBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private SessionContext sessionContext;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.sessionContext = ctx;
	}

	public void writeAudit(int p_tenantId, AuditTrailEntry trailEntry) throws VermilionFatalException, VermilionNonFatalException {
		// The connection is taken outside the try, so if getting it fails no DAO exists yet and
		// there is nothing for TransactionHelper.end to end.
		Connection conn = ConnectionManager.getInstance().getConnection();
		AuditTrailTableDAO dao = new AuditTrailTableDAO(conn);
		boolean ok = false;
		try {
			// The sequence id is read from the key generator row for TBL_AUDIT_TRAIL on the same
			// connection as the insert, and it has to be set before the checksums below are taken.
			trailEntry.setSeqId(new VRSDBKeyGeneratorTableDAO(conn).findByPrimaryKey("TBL_AUDIT_TRAIL").intValue());
			// Both checksums are computed after the sequence id is set and before create, so they
			// cover the entry as it is stored; trailEntry is changed in place, so the caller's
			// object carries the id and checksums.
			trailEntry.setCheckSum(AuditTrail.auditChecksum(trailEntry));
			trailEntry.setDetailXMLCheckSum(AuditTrail.auditDetailXMLChecksum(trailEntry));
			dao.create(p_tenantId, trailEntry);
			// ok turns true only after create returns, so an exception from the key generator,
			// either checksum or the insert leaves it false and the finally block rolls the
			// connection back instead of committing.
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public ArrayList<AuditTrailEntry> getAuditList(int p_tenantId, AuditTrailFilter filter) throws VermilionFatalException, VermilionNonFatalException {
		AuditTrailDAO dao = new AuditTrailDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// The filter goes to the DAO unchanged; this bean adds no checks of its own, and a
			// read still ends through TransactionHelper, which commits because ok is set before
			// the return.
			ArrayList<AuditTrailEntry> result = dao.getAuditTrailList(p_tenantId, filter);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public ArrayList<PropertyData> getAuditGroupList(int p_tenantId) throws VermilionFatalException, VermilionNonFatalException {
		AuditEventGroupDAO dao = new AuditEventGroupDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			ArrayList<PropertyData> result = dao.getAuditGroupEventsList(p_tenantId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public ArrayList<AuditTrailEntry> getAuditDetailList(int p_tenantId, int p_entityId, int p_entityRowId, int p_auditSequenceId, String[] auditTypes, boolean rolesAuditDetail)
			throws VermilionFatalException, VermilionNonFatalException {
		AuditTrailDAO dao = new AuditTrailDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// All six arguments pass straight to the DAO, so auditTypes and rolesAuditDetail are
			// interpreted there and not here.
			ArrayList<AuditTrailEntry> result = dao.getAuditDetailList(p_tenantId, p_entityId, p_entityRowId, p_auditSequenceId, auditTypes, rolesAuditDetail);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}
}
