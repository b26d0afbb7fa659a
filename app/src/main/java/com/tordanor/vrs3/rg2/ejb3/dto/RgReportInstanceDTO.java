/*
 * Identifies a report instance by tid and reportInstanceId, and carries its definition id and
 * name, a preview number, a report name and optionally the full ReportDefinitionDTO. Equality and
 * hashing use only tid and reportInstanceId, so the descriptive fields and the attached definition
 * can change without moving an instance within a hash set.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;

public class RgReportInstanceDTO extends VRSUpdateDTO
{
    private static final long serialVersionUID = 1L;

    private Long reportInstanceId;

    private Long reportDefinitionId;

    private String reportDefinitionName;

    private Integer previewReportNb;

    private String reportName;
    
    /**
     * Held alongside reportDefinitionId with nothing here keeping the two in agreement; setting
     * one does not update the other.
     */
    private ReportDefinitionDTO reportDefinitionDTO;

    public RgReportInstanceDTO()
    {
    }

    /**
     * Sets only the identifying pair; every other field starts null.
     */
    public RgReportInstanceDTO(Integer tid, Long reportInstanceId)
    {
        this.tid = tid;
        this.reportInstanceId = reportInstanceId;
    }

    public Long getReportInstanceId()
    {
        return this.reportInstanceId;
    }

    public void setReportInstanceId(Long reportInstanceId)
    {
        this.reportInstanceId = reportInstanceId;
    }

    public Long getReportDefinitionId()
    {
        return this.reportDefinitionId;
    }

    public void setReportDefinitionId(Long reportDefinitionId)
    {
        this.reportDefinitionId = reportDefinitionId;
    }

    public String getReportDefinitionName()
    {
        return reportDefinitionName;
    }

    public void setReportDefinitionName(String reportDefinitionName)
    {
        this.reportDefinitionName = reportDefinitionName;
    }

    public Integer getPreviewReportNb()
    {
        return this.previewReportNb;
    }

    public void setPreviewReportNb(Integer previewReportNb)
    {
        this.previewReportNb = previewReportNb;
    }

    public String getReportName()
    {
        return reportName;
    }

    public void setReportName(String reportName)
    {
        this.reportName = reportName;
    }

    public ReportDefinitionDTO getReportDefinitionDTO()
    {
        return reportDefinitionDTO;
    }

    public void setReportDefinitionDTO(ReportDefinitionDTO reportDefinitionDTO)
    {
        this.reportDefinitionDTO = reportDefinitionDTO;
    }
    
    @Override
    public int hashCode()
    {
        // Example: tid 1 and reportInstanceId 5 give 31*1+1 = 32, then 32*31+5 = 997; a null field
        // counts as 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        result = prime * result + ((reportInstanceId == null) ? 0 : reportInstanceId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so subclass instances never compare equal to this class.
        if (getClass() != obj.getClass())
            return false;
        RgReportInstanceDTO other = (RgReportInstanceDTO)obj;
        // Both fields are compared null-safely, so two nulls count as equal.
        if (tid == null)
        {
            if (other.tid != null)
                return false;
        }
        else if (!tid.equals(other.tid))
            return false;
        if (reportInstanceId == null)
        {
            if (other.reportInstanceId != null)
                return false;
        }
        else if (!reportInstanceId.equals(other.reportInstanceId))
            return false;
        return true;
    }
}
