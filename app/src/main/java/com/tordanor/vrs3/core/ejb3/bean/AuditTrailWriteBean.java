/*
 * Persists an already built audit trail entry after stamping it with two SHA checksums, one over
 * its main fields and one over its event details, and runs in a new transaction of its own.
 */
package com.tordanor.vrs3.core.ejb3.bean;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.core.ejb3.entity.AuditTrail;
import com.tordanor.vrs3.core.ejb3.service.AuditTrailWriteService;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
public class AuditTrailWriteBean extends VRSBean implements AuditTrailWriteService.ILocal
{
    /**
     * REQUIRES_NEW suspends any caller transaction, so this write commits or rolls back
     * independently of the caller's work.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void write(AuditTrail entry)
    {
        //Generate Checksum
        entry.setCheckSum(auditChecksum(entry));
        entry.setDetailsCheckSum(auditDetailXMLChecksum(entry));

        this.entityManager.persist(entry);
    }

    private static String auditChecksum(AuditTrail entry)
    {
        StringBuilder buf = new StringBuilder();

        // Unlike the stage checksum, this text leaves out the sequence id; it starts with the
        // separator and then the user id.
        buf.append("~");
        buf.append(entry.getUserId());
        buf.append("~");
        buf.append(entry.getEventDate());
        buf.append("~");
        buf.append(entry.getEventTypeCode());
        buf.append("~");
        buf.append(entry.getEventTargetId());
        buf.append("~");
        buf.append(entry.getEventTargetCode());
        buf.append("~");
        buf.append(entry.getEventTargetName());
        buf.append("~");
        buf.append(entry.getEventDescription());
        buf.append("~");
        buf.append(entry.getClientHost());
        buf.append("~");
        buf.append(entry.getClientIPAddress());

        // The reason comment is included only when non-empty, so a null reason and an empty reason
        // give the same result.
        if ((entry.getReasonCommentTx() != null) && (!entry.getReasonCommentTx().equals("")))
        {
            buf.append("~");
            buf.append(entry.getReasonCommentTx());
        }

        return VRMUtility.getSHACheckSum(buf.toString());
   }

   private static String auditDetailXMLChecksum(AuditTrail entry)
   {
       // An entry with no details yields an empty string rather than a checksum.
       if ((entry.getEventDetails() != null) && (!entry.getEventDetails().equals("")))
       {
           StringBuilder buf = new StringBuilder();
           buf.append("~");
           buf.append(entry.getEventDetails());
           return VRMUtility.getSHACheckSum(buf.toString());
       }
       else
           return ("");
   }
}
