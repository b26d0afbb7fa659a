/*
 * Records audit events in the stage table. Both createLogEntry overloads end in logEvent, which
 * gives the entry a sequence id for TBL_AUDIT_TRAIL_STG, stores two SHA checksums on it and
 * persists it. One checksum covers the main fields and the other covers the event details.
 */
package com.tordanor.vrs3.core.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.core.ejb3.dto.AuditTrailStageDTO;
import com.tordanor.vrs3.core.ejb3.entity.AuditTrailStage;
import com.tordanor.vrs3.core.ejb3.service.AuditTrailStageService;
import com.tordanor.vrs3.core.ejb3.utility.AuditTrailStageDTOHelper;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class AuditTrailStageBean extends VRSBean implements AuditTrailStageService.ILocal, AuditTrailStageService.IRemote
{
    private Log log = LogFactory.getLog(AuditTrailStageBean.class);

    public void createLogEntry(AuditTrailStageDTO auditTrailStageDTO) throws VermilionFatalException
    {
        // The DTO is converted to a stage entity first, so both entry paths share the same id and
        // checksum steps.
        AuditTrailStage entry = AuditTrailStageDTOHelper.getAuditTrailStage(auditTrailStageDTO);

        this.logEvent(entry);
    }

    public void createLogEntry(AuditTrailStage entry) throws VermilionFatalException
    {
        this.logEvent(entry);
    }

    private void logEvent(AuditTrailStage entry) throws VermilionFatalException
    {
        // The sequence id must be set before the checksums are built, because both checksums
        // include it.
        entry.getId().setAuditSequenceId(this.keyGenerator.getPersistedSequenceId(entry.getId().getTid(), "TBL_AUDIT_TRAIL_STG"));

        //Generate Checksum
        entry.setCheckSum(auditChecksum(entry));
        entry.setDetailsCheckSum(auditDetailXMLChecksum(entry));

        this.entityManager.persist(entry);
    }

    private static String auditChecksum(AuditTrailStage entry)
    {
        // Fields are joined with ~ in a fixed order. Changing the order or the set of fields
        // changes every checksum produced afterwards, so values stored earlier would no longer
        // match a recomputation.
        StringBuilder buf = new StringBuilder();

        buf.append(entry.getId().getAuditSequenceId());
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

        // The reason comment is added only when it is non-empty, so a null reason and an empty
        // reason give the same checksum.
        if ((entry.getReasonCommentTx() != null) && (!entry.getReasonCommentTx().equals("")))
        {
            buf.append("~");
            buf.append(entry.getReasonCommentTx());
        }

        return VRMUtility.getSHACheckSum(buf.toString());
   }

   private static String auditDetailXMLChecksum(AuditTrailStage entry)
   {
       // Entries without details get an empty string instead of a checksum.
       if ((entry.getEventDetails() != null) && (!entry.getEventDetails().equals("")))
       {
           StringBuilder buf = new StringBuilder();
           buf.append(entry.getId().getAuditSequenceId());
           buf.append("~");
           buf.append(entry.getEventDetails());
           return VRMUtility.getSHACheckSum(buf.toString());
       }
       else
           return ("");
   }
}
