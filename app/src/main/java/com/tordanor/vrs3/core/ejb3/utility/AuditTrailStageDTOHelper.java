/*
 * Converts audit data in two steps: an AuditTrailStageDTO becomes an AuditTrailStage entity, and a
 * stage entity is later turned into an AuditTrail. Both methods are stateless static copies.
 * Checksums and event details pass through unchanged, with nothing recomputed here.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.AuditTrailStageDTO;
import com.tordanor.vrs3.core.ejb3.entity.AuditTrail;
import com.tordanor.vrs3.core.ejb3.entity.AuditTrailId;
import com.tordanor.vrs3.core.ejb3.entity.AuditTrailStage;

public class AuditTrailStageDTOHelper {
	
	//Utility class methods
	
	public static AuditTrailStage getAuditTrailStage(AuditTrailStageDTO auditTrailStageDTO) {
		// Tenant, event type, user, client host and IP address go through the constructor, and the
		// remaining fields are copied by setters afterwards.
		AuditTrailStage entry = new AuditTrailStage(
        		auditTrailStageDTO.getTid(),
        		auditTrailStageDTO.getEventTypeCode(),
        		auditTrailStageDTO.getUserId(),
        		auditTrailStageDTO.getClientHost(),
        		auditTrailStageDTO.getClientIPAddress());
		
        entry.setEventTargetId(auditTrailStageDTO.getEventTargetId());
        entry.setEventTargetCode(auditTrailStageDTO.getEventTargetCode());
        entry.setEventTargetName(auditTrailStageDTO.getEventTargetName());
        entry.setEventDescription(auditTrailStageDTO.getEventDescription());
        entry.setDetailedAudit(auditTrailStageDTO.isDetailedAudit());
        
        // Blank or whitespace-only XML leaves event details unset instead of storing empty bytes;
        // e.g. "  " trims to length 0 and is skipped. Non-blank XML is encoded with
        // String.getBytes(), which uses the platform default charset.
        String auditXML = auditTrailStageDTO.getEventDetailsXML();        
		if ( auditXML != null && auditXML.trim().length() > 0 ) {
			entry.setEventDetails(auditXML.getBytes());
		}
		
		entry.setLockCount(auditTrailStageDTO.getLockCount());
		return(entry);
	}
	
	
	/**
	 * The new id keeps only the stage's tenant and passes null as its second part, so the
	 * AuditTrail does not reuse the stage's key. The event date, alt id and both checksums are
	 * copied verbatim, not recomputed.
	 */
	public static AuditTrail getTransformedAuditTrail(AuditTrailStage auditTrailStage) {
		AuditTrail auditTrail = new AuditTrail(new AuditTrailId(auditTrailStage.getId().getTid(), null));
		auditTrail.setUserId(auditTrailStage.getUserId());
		auditTrail.setEventDate(auditTrailStage.getEventDate());
		auditTrail.setEventTypeCode(auditTrailStage.getEventTypeCode());
		auditTrail.setEventTargetId(auditTrailStage.getEventTargetId());
		auditTrail.setEventTargetCode(auditTrailStage.getEventTargetCode());
		auditTrail.setEventTargetName(auditTrailStage.getEventTargetName());
		auditTrail.setEventDescription(auditTrailStage.getEventDescription());
		auditTrail.setClientHost(auditTrailStage.getClientHost());
		auditTrail.setClientIPAddress(auditTrailStage.getClientIPAddress());
		auditTrail.setReasonCommentTx(auditTrailStage.getReasonCommentTx());
		auditTrail.setEventDetails(auditTrailStage.getEventDetails());
		auditTrail.setAltId(auditTrailStage.getAltId());
		auditTrail.setCheckSum(auditTrailStage.getCheckSum());
		auditTrail.setDetailsCheckSum(auditTrailStage.getDetailsCheckSum());
		auditTrail.setDetailedAudit(auditTrailStage.isDetailedAudit());
		return auditTrail;
	}

}
