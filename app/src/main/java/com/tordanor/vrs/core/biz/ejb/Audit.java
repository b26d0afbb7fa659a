/*
 * Declares the remote view of an audit bean: clients obtain it from AuditHome.create(), then write
 * trail entries or read them back as a filtered list, as audit groups, or as detail for one
 * record. Every call is scoped by a tenant id. Every call can fail with RemoteException or with
 * one of the two Vermilion exception types.
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.util.AuditTrailEntry;
import com.tordanor.vrs.core.util.AuditTrailFilter;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBObject;

public interface Audit extends EJBObject
{
    void writeAudit(int p_tenantId, AuditTrailEntry trailEntry) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
    
    ArrayList<AuditTrailEntry> getAuditList(int p_tenantId, AuditTrailFilter filter) throws RemoteException, VermilionFatalException, VermilionNonFatalException;

    ArrayList<PropertyData> getAuditGroupList(int p_tenantId) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
    
	/**
	 * The entity id, row id and audit sequence id together pick the audited record, while
	 * auditTypes and rolesAuditDetail shape the detail returned.
	 */
	ArrayList<AuditTrailEntry> getAuditDetailList(int p_tenantId, int p_entityId, int p_entityRowId, int p_auditSequenceId, String[] auditTypes, boolean rolesAuditDetail)
	    throws RemoteException, VermilionFatalException, VermilionNonFatalException;
}
