/*
 * Turns an error-log DTO into a new RgReportErrorLog. The composite key holds tid, update date,
 * report instance id, revision number and message, and the error type code is a plain field.
 */
package com.tordanor.vrs3.rg2.ejb3.utility;

import com.tordanor.vrs3.rg2.ejb3.dto.RgReportErrorLogDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportErrorLog;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportErrorLogId;

import java.util.Date;

public class RgReportErrorLogDTOHelper {

    public static RgReportErrorLog getRgReportErrorLog(
            RgReportErrorLogDTO rgReportErrorLogDTO) {
        RgReportErrorLogId rgReportErrorLogId = new RgReportErrorLogId();
        rgReportErrorLogId.setTid(rgReportErrorLogDTO.getTid());
        rgReportErrorLogId.setUpdatedDate(rgReportErrorLogDTO.getUpdatedDate());
        rgReportErrorLogId.setReportInstanceId(rgReportErrorLogDTO.getReportInstanceId());
        rgReportErrorLogId.setRevisionNb(rgReportErrorLogDTO.getRevisionNb());
        rgReportErrorLogId.setMsg(rgReportErrorLogDTO.getMsg());

        RgReportErrorLog rgReportErrorLog = new RgReportErrorLog(rgReportErrorLogId);
        rgReportErrorLog.setErrorTypeCodeCd(rgReportErrorLogDTO.getErrorTypeCodeCd());
        // Replaces the update date copied from the DTO above with the current time, so the key
        // records when the entity was built rather than the value the caller supplied.
        rgReportErrorLog.getId().setUpdatedDate(new Date());
        
        return rgReportErrorLog;
    }
}
