/*
 * Holds the state of one revision of a report instance: status, name, run dates, priority, flags
 * for errors, locking and crop marks, sign-off, output format and language, check-out and check-in
 * details, and a conversion status. The tid, revisionNb and reportInstanceId identify the revision
 * and are the only fields used by equals and hashCode; everything else is payload set through
 * setters. The Boolean and Integer wrapper fields can be null, so an unset flag is distinct from
 * false or 0, whereas reinstateNumber is a primitive and is never null.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

import java.util.Date;

public class RgReportRevisionDTO extends VRSUpdateDTO
{
    private static final long serialVersionUID = 1L;

    private Long revisionNb;

    private Long reportInstanceId;

    private String reportStatus;

    private String reportName;

    /**
     * startDate and finishDate have independent setters, and no order between them is enforced
     * here.
     */
    private Date startDate;

    private Date finishDate;

    private Integer priorityNb;

    private Long reportDeleteAfterNum;

    private Boolean errorMessageFg;

    private Boolean lockedFg;

    /**
     * An Integer rather than a Boolean like the other Fg fields, so it can hold more than two
     * states as well as null.
     */
    private Integer signOffStatusFg;

    private String signOffNotes;

    private String outputFormatCd;

    private String outputLangCd;

    private Boolean cropMarkFg;

    private Long contentFilterId;

    private String reportReasonCd;

    /**
     * Kept apart from reportStatus; the two are set independently, and nothing here keeps them in
     * step.
     */
    private String reportUnmodifiedStatus;

    /**
     * Check-out and check-in each keep their own user id and date, so setting one pair leaves the
     * other untouched.
     */
    private Long checkoutUserId;

    private Date checkoutDate;

    /**
     * Starts at 0 rather than null, so a new revision reports 0 until a caller sets a value; the
     * setter still accepts null.
     */
    private Long maximumFileRevision = 0L;

    private Long checkInUserId;

    private Date checkInDate;

    private String checkInComments;

    /**
     * A primitive int with a default of 0, so getReinstateNumber can never return null.
     */
    private int reinstateNumber;

    private String checkinConversionStatus;

    public RgReportRevisionDTO()
    {
    }

    /**
     * Sets only the identifying triple. Every other field keeps its default, which is null except
     * for maximumFileRevision and reinstateNumber, both 0.
     */
    public RgReportRevisionDTO(Integer tid, Long revisionNb, Long reportInstanceId)
    {
        this.tid = tid;
        this.revisionNb = revisionNb;
        this.reportInstanceId = reportInstanceId;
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

    public String getReportStatus()
    {
        return this.reportStatus;
    }

    public void setReportStatus(String reportStatus)
    {
        this.reportStatus = reportStatus;
    }

    public String getReportName()
    {
        return this.reportName;
    }

    public void setReportName(String reportName)
    {
        this.reportName = reportName;
    }

    public Date getStartDate()
    {
        return this.startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getFinishDate()
    {
        return this.finishDate;
    }

    public void setFinishDate(Date finishDate)
    {
        this.finishDate = finishDate;
    }

    public Integer getPriorityNb()
    {
        return this.priorityNb;
    }

    public void setPriorityNb(Integer priorityNb)
    {
        this.priorityNb = priorityNb;
    }

    public Long getReportDeleteAfterNum()
    {
        return this.reportDeleteAfterNum;
    }

    public void setReportDeleteAfterNum(Long reportDeleteAfterNum)
    {
        this.reportDeleteAfterNum = reportDeleteAfterNum;
    }

    public Boolean getErrorMessageFg()
    {
        return this.errorMessageFg;
    }

    public void setErrorMessageFg(Boolean errorMessageFg)
    {
        this.errorMessageFg = errorMessageFg;
    }

    public Boolean getLockedFg()
    {
        return this.lockedFg;
    }

    public void setLockedFg(Boolean lockedFg)
    {
        this.lockedFg = lockedFg;
    }

    public Integer getSignOffStatusFg()
    {
        return this.signOffStatusFg;
    }

    public void setSignOffStatusFg(Integer signOffStatusFg)
    {
        this.signOffStatusFg = signOffStatusFg;
    }

    public String getSignOffNotes()
    {
        return this.signOffNotes;
    }

    public void setSignOffNotes(String signOffNotes)
    {
        this.signOffNotes = signOffNotes;
    }

    public String getOutputFormatCd()
    {
        return this.outputFormatCd;
    }

    public void setOutputFormatCd(String outputFormatCd)
    {
        this.outputFormatCd = outputFormatCd;
    }

    public String getOutputLangCd()
    {
        return this.outputLangCd;
    }

    public void setOutputLangCd(String outputLangCd)
    {
        this.outputLangCd = outputLangCd;
    }

    public Boolean getCropMarkFg()
    {
        return this.cropMarkFg;
    }

    public void setCropMarkFg(Boolean cropMarkFg)
    {
        this.cropMarkFg = cropMarkFg;
    }

    public Long getContentFilterId()
    {
        return this.contentFilterId;
    }

    public void setContentFilterId(Long contentFilterId)
    {
        this.contentFilterId = contentFilterId;
    }

    public String getReportReasonCd()
    {
        return this.reportReasonCd;
    }

    public void setReportReasonCd(String reportReasonCd)
    {
        this.reportReasonCd = reportReasonCd;
    }

    public String getReportUnmodifiedStatus()
    {
        return this.reportUnmodifiedStatus;
    }

    public void setReportUnmodifiedStatus(String reportUnmodifiedStatus)
    {
        this.reportUnmodifiedStatus = reportUnmodifiedStatus;
    }

    public Long getCheckoutUserId()
    {
        return this.checkoutUserId;
    }

    public void setCheckoutUserId(Long checkoutUserId)
    {
        this.checkoutUserId = checkoutUserId;
    }

    public Date getCheckoutDate()
    {
        return this.checkoutDate;
    }

    public void setCheckoutDate(Date checkoutDate)
    {
        this.checkoutDate = checkoutDate;
    }

    public Long getMaximumFileRevision()
    {
        return this.maximumFileRevision;
    }

    public void setMaximumFileRevision(Long maximumFileRevision)
    {
        this.maximumFileRevision = maximumFileRevision;
    }

    public Long getCheckInUserId()
    {
        return this.checkInUserId;
    }

    public void setCheckInUserId(Long checkInUserId)
    {
        this.checkInUserId = checkInUserId;
    }

    public Date getCheckInDate()
    {
        return this.checkInDate;
    }

    public void setCheckInDate(Date checkInDate)
    {
        this.checkInDate = checkInDate;
    }

    public String getCheckInComments()
    {
        return this.checkInComments;
    }

    public void setCheckInComments(String checkInComments)
    {
        this.checkInComments = checkInComments;
    }

    public int getReinstateNumber()
    {
        return this.reinstateNumber;
    }

    public void setReinstateNumber(int reinstateNumber)
    {
        this.reinstateNumber = reinstateNumber;
    }

    public String getCheckinConversionStatus()
    {
        return this.checkinConversionStatus;
    }

    public void setCheckinConversionStatus(String checkinConversionStatus)
    {
        this.checkinConversionStatus = checkinConversionStatus;
    }

    @Override
    public int hashCode()
    {
        // Folds tid, reportInstanceId and revisionNb in that order, counting null as 0. Example:
        // tid 1, instance 10 and revision 2 give 31+1=32, then 32*31+10=1002, then
        // 1002*31+2=31064.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        result = prime * result + ((reportInstanceId == null) ? 0 : reportInstanceId.hashCode());
        result = prime * result + ((revisionNb == null) ? 0 : revisionNb.hashCode());
        return result;
    }

    /**
     * Only the three ids are compared, so two snapshots of the same revision with different
     * status, dates or flags are equal, and a hash set holds only one of them.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so subclass instances never equal this class.
        if (getClass() != obj.getClass())
            return false;
        RgReportRevisionDTO other = (RgReportRevisionDTO)obj;
        // Each field is compared null-safely: two nulls match, but a null against a value does
        // not.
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
        return true;
    }
}
