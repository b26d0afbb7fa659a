/*
 * Translates report revision entities, their DTOs and key-only DTOs into one another. The
 * three-part key of tid, revision number and report instance id is flattened into DTO fields by
 * getRgReportRevisionDTO. It is rebuilt by both getRgReportRevisionId overloads and by
 * getRgReportRevision, always in that constructor order. Most fields are copied one by one in both
 * directions, but a few move only one way, so a round trip does not restore every value.
 */
package com.tordanor.vrs3.rg2.ejb3.utility;

import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionIdDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportRevision;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportRevisionId;

public class RgReportRevisionDTOHelper {
    
    /**
     * Copies every field that getRgReportRevision sets back except reportUnmodifiedStatus, which
     * is never read from the entity here. A DTO built by this method and converted back therefore
     * passes the DTO's default for that status. The update date does move in this direction,
     * unlike the reverse one.
     */
    public static RgReportRevisionDTO getRgReportRevisionDTO(
            RgReportRevision rgReportRevision) {
        RgReportRevisionDTO rgReportRevisionDTO = new RgReportRevisionDTO();
        rgReportRevisionDTO.setLockCount(rgReportRevision.getLockCount());       
        rgReportRevisionDTO.setUpdatedDate(rgReportRevision.getUpdatedDate());
        rgReportRevisionDTO.setModifiedById(rgReportRevision.getModifiedById());
        // The key is flattened into three separate DTO fields, which getRgReportRevision later
        // reads back in the order tid, revisionNb, reportInstanceId.
        rgReportRevisionDTO.setTid(rgReportRevision.getId().getTid());
        rgReportRevisionDTO.setRevisionNb(rgReportRevision.getId().getRevisionNb());
        rgReportRevisionDTO.setReportInstanceId(rgReportRevision.getId().getReportInstanceId());
        rgReportRevisionDTO.setReportStatus(rgReportRevision.getReportStatus());
        rgReportRevisionDTO.setReportName(rgReportRevision.getReportName());
        rgReportRevisionDTO.setStartDate(rgReportRevision.getStartDate());
        rgReportRevisionDTO.setFinishDate(rgReportRevision.getFinishDate());
        rgReportRevisionDTO.setPriorityNb(rgReportRevision.getPriorityNb());
        rgReportRevisionDTO.setReportDeleteAfterNum(rgReportRevision.getReportDeleteAfterNum());
        rgReportRevisionDTO.setErrorMessageFg(rgReportRevision.getErrorMessageFg());
        rgReportRevisionDTO.setLockedFg(rgReportRevision.getLockedFg());
        rgReportRevisionDTO.setSignOffStatusFg(rgReportRevision.getSignOffStatusFg());
        rgReportRevisionDTO.setSignOffNotes(rgReportRevision.getSignOffNotes());
        rgReportRevisionDTO.setOutputFormatCd(rgReportRevision.getOutputFormatCd());
        rgReportRevisionDTO.setOutputLangCd(rgReportRevision.getOutputLangCd());
        rgReportRevisionDTO.setCropMarkFg(rgReportRevision.getCropMarkFg());
        rgReportRevisionDTO.setContentFilterId(rgReportRevision.getContentFilterId());
        rgReportRevisionDTO.setReportReasonCd(rgReportRevision.getReportReasonCd());
        rgReportRevisionDTO.setCheckoutDate(rgReportRevision.getCheckoutDate());
        rgReportRevisionDTO.setCheckoutUserId(rgReportRevision.getCheckoutUserId());
        // The maximum file revision is copied like any other value; this helper keeps nothing in
        // step with the RgReportFileRevision rows.
        rgReportRevisionDTO.setMaximumFileRevision(rgReportRevision.getMaximumFileRevision());
        rgReportRevisionDTO.setCheckInComments(rgReportRevision.getCheckInComments());
        rgReportRevisionDTO.setCheckInDate(rgReportRevision.getCheckInDate());
        rgReportRevisionDTO.setCheckInUserId(rgReportRevision.getCheckInUserId());
        return rgReportRevisionDTO;       
    }

    /**
     * Both getRgReportRevisionId overloads pass the same three values in the same order and differ
     * only in the DTO type they accept. A key DTO and a full revision DTO holding equal values
     * therefore give equal constructor arguments.
     */
    public static RgReportRevisionId getRgReportRevisionId(
            RgReportRevisionIdDTO rgReportRevisionIdDTO) {
        RgReportRevisionId rgReportRevisionId = new RgReportRevisionId(
            rgReportRevisionIdDTO.getTid(),
            rgReportRevisionIdDTO.getRevisionNb(),
            rgReportRevisionIdDTO.getReportInstanceId());

        return rgReportRevisionId;
    }

    public static RgReportRevisionId getRgReportRevisionId(
            RgReportRevisionDTO rgReportRevisionDto) {
        // Only the three key fields are read; every other value on the full DTO is ignored.
        RgReportRevisionId rgReportRevisionId = new RgReportRevisionId(
            rgReportRevisionDto.getTid(), rgReportRevisionDto.getRevisionNb(),
            rgReportRevisionDto.getReportInstanceId());
        return rgReportRevisionId;
    }
    
    /**
     * Builds a new entity whose key comes from the DTO's three key fields. The DTO's updatedDate
     * is not copied, so the returned entity keeps whatever update date its constructor leaves.
     */
    public static RgReportRevision getRgReportRevision(
            RgReportRevisionDTO rgReportRevisionDTO) {
        Integer tid = rgReportRevisionDTO.getTid();
        Long revisionNb = rgReportRevisionDTO.getRevisionNb();
        Long reportInstanceId = rgReportRevisionDTO.getReportInstanceId();

        // The order must be tid, revisionNb, reportInstanceId. The last two are both Long, so
        // swapping them would compile and silently address another revision.
        RgReportRevisionId rgReportRevisionId = new RgReportRevisionId(
            tid,
            revisionNb, reportInstanceId);
        RgReportRevision rgReportRevision = new RgReportRevision(
            rgReportRevisionId);
        // The lock count is carried over from the DTO rather than reset, so the entity reflects
        // the count the caller read.
        rgReportRevision.setLockCount(rgReportRevisionDTO.getLockCount());       
        rgReportRevision.setReportStatus(rgReportRevisionDTO.getReportStatus());
        rgReportRevision.setReportName(rgReportRevisionDTO.getReportName());
        rgReportRevision.setStartDate(rgReportRevisionDTO.getStartDate());
        rgReportRevision.setFinishDate(rgReportRevisionDTO.getFinishDate());
        rgReportRevision.setPriorityNb(rgReportRevisionDTO.getPriorityNb());
        rgReportRevision.setReportDeleteAfterNum(rgReportRevisionDTO.getReportDeleteAfterNum());
        rgReportRevision.setErrorMessageFg(rgReportRevisionDTO.getErrorMessageFg());
        rgReportRevision.setLockedFg(rgReportRevisionDTO.getLockedFg());
        rgReportRevision.setSignOffStatusFg(rgReportRevisionDTO.getSignOffStatusFg());
        rgReportRevision.setSignOffNotes(rgReportRevisionDTO.getSignOffNotes());
        rgReportRevision.setOutputFormatCd(rgReportRevisionDTO.getOutputFormatCd());
        rgReportRevision.setOutputLangCd(rgReportRevisionDTO.getOutputLangCd());
        rgReportRevision.setCropMarkFg(rgReportRevisionDTO.getCropMarkFg());
        rgReportRevision.setContentFilterId(rgReportRevisionDTO.getContentFilterId());
        rgReportRevision.setReportReasonCd(rgReportRevisionDTO.getReportReasonCd());
        // reportUnmodifiedStatus is set only in this direction, since getRgReportRevisionDTO never
        // copies it out.
        rgReportRevision.setReportUnmodifiedStatus(rgReportRevisionDTO.getReportUnmodifiedStatus());
        rgReportRevision.setCheckoutDate(rgReportRevisionDTO.getCheckoutDate());
        rgReportRevision.setCheckoutUserId(rgReportRevisionDTO.getCheckoutUserId());
        rgReportRevision.setMaximumFileRevision(rgReportRevisionDTO.getMaximumFileRevision());
        rgReportRevision.setCheckInComments(rgReportRevisionDTO.getCheckInComments());
        rgReportRevision.setCheckInDate(rgReportRevisionDTO.getCheckInDate());
        rgReportRevision.setCheckInUserId(rgReportRevisionDTO.getCheckInUserId());
        // modifiedById moves in both directions here, whereas RgReportInstanceDTOHelper only
        // copies it from entity to DTO.
        rgReportRevision.setModifiedById(rgReportRevisionDTO.getModifiedById());

        return rgReportRevision;   
    }
}
