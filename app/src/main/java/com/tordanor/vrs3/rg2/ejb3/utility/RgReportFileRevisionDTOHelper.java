/*
 * Maps report file revision entities to DTOs and back, carrying the same seven fields in each
 * direction. These are the check-in comments, date and user, plus the four-part key of tid,
 * revision number, report instance id and file revision number. Because both directions cover the
 * same fields, a round trip keeps them all. Getter and setter names are used exactly as the types
 * spell them.
 */
package com.tordanor.vrs3.rg2.ejb3.utility;

import com.tordanor.vrs3.rg2.ejb3.dto.RgReportFileRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportFileRevision;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportFileRevisionId;

public class RgReportFileRevisionDTOHelper {

    public static RgReportFileRevisionDTO getRgReportFileRevisionDTO(
            RgReportFileRevision rgReportFileRevision) {
        RgReportFileRevisionDTO rgReportFileRevisionDTO = new RgReportFileRevisionDTO();
        rgReportFileRevisionDTO.setCheckInComments(rgReportFileRevision.getCheckInComents());
        rgReportFileRevisionDTO.setCheckinDate(rgReportFileRevision.getCheckInDate());
        rgReportFileRevisionDTO.setCheckinUserId(rgReportFileRevision.getCheckInUserId());
        rgReportFileRevisionDTO.setFileRevisonNm(rgReportFileRevision.getId().getFileRevisionNb());
        rgReportFileRevisionDTO.setReportInstanceId(rgReportFileRevision.getId().getReportInstanceId());
        rgReportFileRevisionDTO.setRevisionNb(rgReportFileRevision.getId().getRevisionNb());
        rgReportFileRevisionDTO.setTid(rgReportFileRevision.getId().getTid());
        
        return rgReportFileRevisionDTO;
    }
    
    public static RgReportFileRevision getRgReportFileRevision(RgReportFileRevisionDTO rgReportFileRevisionDTO) {
        RgReportFileRevision rgReportFileRevision = new RgReportFileRevision();
        // The key constructor takes tid, revisionNb, reportInstanceId and fileRevisonNm in that
        // order. Swapping two of the Long values would compile but address a different row.
        rgReportFileRevision.setId(new RgReportFileRevisionId(rgReportFileRevisionDTO.getTid(), rgReportFileRevisionDTO.getRevisionNb(),
            rgReportFileRevisionDTO.getReportInstanceId(), rgReportFileRevisionDTO.getFileRevisonNm()));
        
        rgReportFileRevision.setCheckInComents(rgReportFileRevisionDTO.getCheckInComments());
        rgReportFileRevision.setCheckInDate(rgReportFileRevisionDTO.getCheckinDate());
        rgReportFileRevision.setCheckInUserId(rgReportFileRevisionDTO.getCheckinUserId());
        return rgReportFileRevision;
    }
}
