/*
 * Describes one file revision within a report revision. The tid, revision number, report instance
 * id and file revision number identify it, and the check-in user, date and comments describe it.
 * Only the four identifying fields can be set through the constructor, and only they take part in
 * equals and hashCode; the check-in fields are filled through setters.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import java.io.Serializable;
import java.util.Date;

public class RgReportFileRevisionDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer tid;

    private Long revisionNb;

    private Long reportInstanceId;

    private Long fileRevisonNm;

    private Long checkinUserId;

    private Date checkinDate;

    private String checkInComments;

    public RgReportFileRevisionDTO()
    {
    }

    /**
     * Sets the identifying fields only; checkinUserId, checkinDate and checkInComments stay null
     * until they are set.
     */
    public RgReportFileRevisionDTO(Integer tid, Long revisionNb, Long reportInstanceId, Long fileRevisonNm)
    {
        this.tid = tid;
        this.revisionNb = revisionNb;
        this.reportInstanceId = reportInstanceId;
        this.fileRevisonNm = fileRevisonNm;
    }

    public Integer getTid()
    {
        return this.tid;
    }

    public void setTid(Integer tid)
    {
        this.tid = tid;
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

    public Long getFileRevisonNm()
    {
        return this.fileRevisonNm;
    }

    public void setFileRevisonNm(Long fileRevisonNm)
    {
        this.fileRevisonNm = fileRevisonNm;
    }

    public Long getCheckinUserId()
    {
        return this.checkinUserId;
    }

    public void setCheckinUserId(Long checkinUserId)
    {
        this.checkinUserId = checkinUserId;
    }

    public Date getCheckinDate()
    {
        return this.checkinDate;
    }

    public void setCheckinDate(Date checkinDate)
    {
        this.checkinDate = checkinDate;
    }

    public String getCheckInComments()
    {
        return checkInComments;
    }

    public void setCheckInComments(String checkInComments)
    {
        this.checkInComments = checkInComments;
    }

    @Override
    public int hashCode()
    {
        // Combines tid, reportInstanceId, revisionNb and fileRevisonNm in that order, counting
        // null as 0. With the values 1, 2, 3 and 4: 31+1=32, 32*31+2=994, 994*31+3=30817, then
        // 30817*31+4=955331.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        result = prime * result + ((reportInstanceId == null) ? 0 : reportInstanceId.hashCode());
        result = prime * result + ((revisionNb == null) ? 0 : revisionNb.hashCode());
        result = prime * result + ((fileRevisonNm == null) ? 0 : fileRevisonNm.hashCode());
        return result;
    }

    /**
     * Two revisions that differ only in check-in user, date or comments compare equal, so a hash
     * set holds just one of them. The fields are compared null-safely in the same order as in
     * hashCode.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never matches.
        if (getClass() != obj.getClass())
            return false;
        RgReportFileRevisionDTO other = (RgReportFileRevisionDTO)obj;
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
        if (revisionNb == null)
        {
            if (other.revisionNb != null)
                return false;
        }
        else if (!revisionNb.equals(other.revisionNb))
            return false;
        if (fileRevisonNm == null)
        {
            if (other.fileRevisonNm != null)
                return false;
        }
        else if (!fileRevisonNm.equals(other.fileRevisonNm))
            return false;
        return true;
    }
}
