/*
 * Identifies a report revision by revision number and report instance id, with the tid handled by
 * VRSBaseDTO; this class adds no equals or hashCode of its own.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;

public class RgReportRevisionIdDTO extends VRSBaseDTO
{
    private Long revisionNb;

    private Long reportInstanceId;

    public RgReportRevisionIdDTO()
    {
        super();
    }
    
    /**
     * Passes tid to the VRSBaseDTO constructor, and both ids start null.
     */
    public RgReportRevisionIdDTO(Integer tid)
    {
        super(tid);
    }

    public Long getRevisionNb()
    {
        return this.revisionNb;
    }

    public void setRevisionNb(Long revisionNb)
    {
        this.revisionNb = revisionNb;
    }

    public Long getReportInstanceId()
    {
        return this.reportInstanceId;
    }

    public void setReportInstanceId(Long reportInstanceId)
    {
        this.reportInstanceId = reportInstanceId;
    }

}
