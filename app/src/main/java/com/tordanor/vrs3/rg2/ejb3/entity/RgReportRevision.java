/*
 * Maps one row of TBL_RG_REPORT_REVISION as a JPA entity keyed by the embedded RgReportRevisionId,
 * which holds tid, revision number and report instance id. The key's TID and REPORT_INSTANCE_ID
 * columns also serve as the foreign key to RgReportInstance, so only the key writes those columns
 * and the association is read-only. The other fields are plain column mappings for status, timing,
 * output settings, sign-off and check-out/check-in data. Their getters and setters carry no logic.
 * Identity for equals and hashCode comes from the key alone.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "TBL_RG_REPORT_REVISION")
@NamedQueries({
	@NamedQuery(name = "RgReportRevision.findReportStatus",
		query = "SELECT r.reportStatus FROM RgReportRevision r WHERE r.id = :id"),
	@NamedQuery(name = "RgReportRevision.findReportStatusAndName",
		query = "SELECT r.reportStatus, r.reportName FROM RgReportRevision r WHERE r.id = :id"),
	@NamedQuery(name = "RgReportRevision.updateReportStatus",
		query = "UPDATE RgReportRevision r SET r.reportStatus = :reportStatus, r.updatedDate = :updatedDate WHERE r.id = :id"),
	@NamedQuery(name = "RgReportRevision.updateCheckinConversionStatus",
		query = "UPDATE RgReportRevision r SET r.checkinConversionStatus = :checkinConversionStatus,"
			+ " r.updatedDate = :updatedDate WHERE r.id = :id"),
	@NamedQuery(name = "RgReportRevision.findCheckinConversionStatus",
		query = "SELECT r.checkinConversionStatus FROM RgReportRevision r WHERE r.id = :id"),
	@NamedQuery(name = "RgReportRevision.updateReportRevision",
		query = "UPDATE RgReportRevision r SET r.maximumFileRevision = :maximumFileRevision,"
			+ " r.reportStatus = :reportStatus, r.checkInUserId = :checkinId, r.checkInDate = :checkinDate,"
			+ " r.checkInComments = :checkinComments, r.modifiedById = :modifiedByid,"
			+ " r.signOffStatusFg = :signOffStatus, r.signOffNotes = :signOffNotes WHERE r.id = :id")
})
public class RgReportRevision extends UpdateLockCount {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Composite key whose tid and reportInstanceId also supply the join column values below, so
	 * set it before persisting.
	 */
	@EmbeddedId
	private RgReportRevisionId id;

	/**
	 * Loaded lazily on first access inside an open persistence context. Both join columns are
	 * insertable=false and updatable=false, so assigning a different RgReportInstance never
	 * changes the stored TID or REPORT_INSTANCE_ID. Keep the id's tid and reportInstanceId equal
	 * to the instance's key, or the in-memory link and the row will disagree.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false, nullable = false),
		@JoinColumn(name = "REPORT_INSTANCE_ID", referencedColumnName = "REPORT_INSTANCE_ID", insertable = false, updatable = false, nullable = false)
	})
	private RgReportInstance reportInstance;
	
	@Column(name="REPORT_STATUS")	
	private String reportStatus;

	@Column(name="REPORT_NAME_NM")	
	private String reportName;
	
	@Column(name="START_DT")
	@Temporal(TemporalType.TIMESTAMP)
	private Date startDate;
	
	@Column(name="FINISH_DT")		
	@Temporal(TemporalType.TIMESTAMP)	
	private Date finishDate;

	/**
	 * Wrapper types here and in the fields below map columns that can be NULL, which reads back as
	 * null, so unboxing without a check can throw NullPointerException.
	 */
	@Column(name="PRIORITY_NB")		
	private Integer priorityNb;
	
	@Column(name="REP_DELETE_AFTER_NUM_NB")		
	private Long reportDeleteAfterNum;
	
	@Column(name="ERROR_MESSAGE_FG")	
	private Boolean errorMessageFg;
	
	@Column(name="LOCKED_FG")
	private Boolean lockedFg;

	@Column(name="SIGN_OFF_STATUS_FG")
	private Integer signOffStatusFg;

	@Column(name="SIGN_OFF_NOTES_TX")
	private String signOffNotes;
	
	@Column(name="OUTPUT_FORMAT_CD")
	private String outputFormatCd;
	
	@Column(name="OUTPUT_LANG_CD")	
	private String outputLangCd;

	@Column(name="CROP_MARK_FG")	
	private Boolean cropMarkFg;
	
	@Column(name="CONTENT_FILTER_ID")	
	private Long contentFilterId;
	
	@Column(name="REPORT_REASON_CD")	
	private String reportReasonCd;
	
	@Column(name="REPORT_UNMODIFIED_STATUS")	
	private String reportUnmodifiedStatus;
	
	@Column(name="CHECKOUT_USER_ID")	
	private Long checkoutUserId;
	
	@Column(name="CHECKOUT_DT")	
	@Temporal(TemporalType.TIMESTAMP)	
	private Date checkoutDate;
	
	@Column(name="MAX_FILE_REVISION_NB")	
	private Long maximumFileRevision;
	
	@Column(name="CHECKIN_USER_ID")	
	private Long checkInUserId;
	
	@Column(name="CHECKIN_DT")	
	private Date checkInDate;
	
	@Column(name="CHECKIN_COMMENTS_TX")	
	private String checkInComments;
	
	@Column(name="CHECKIN_CONVERSION_STATUS")	
	private String checkinConversionStatus;

	/**
	 * No-argument constructor needed by JPA to build instances when loading rows; it leaves id
	 * null.
	 */
	public RgReportRevision() {
		
	}
	
	/**
	 * Sets only the key; the reportInstance link and every column field stay null until set.
	 */
	public RgReportRevision(RgReportRevisionId id) {
		this.id = id;
	}

	public RgReportRevisionId getId() {
		return id;
	}

	public void setId(RgReportRevisionId id) {
		this.id = id;
	}

	public RgReportInstance getReportInstance() {
		return reportInstance;
	}

	public void setReportInstance(RgReportInstance reportInstance) {
		this.reportInstance = reportInstance;
	}

	public String getReportStatus() {
		return reportStatus;
	}

	public void setReportStatus(String reportStatus) {
		this.reportStatus = reportStatus;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public Integer getPriorityNb() {
		return priorityNb;
	}

	public void setPriorityNb(Integer priorityNb) {
		this.priorityNb = priorityNb;
	}

	public Long getReportDeleteAfterNum() {
		return reportDeleteAfterNum;
	}

	public void setReportDeleteAfterNum(Long reportDeleteAfterNum) {
		this.reportDeleteAfterNum = reportDeleteAfterNum;
	}

	public Boolean getErrorMessageFg() {
		return errorMessageFg;
	}

	public void setErrorMessageFg(Boolean errorMessageFg) {
		this.errorMessageFg = errorMessageFg;
	}

	public Boolean getLockedFg() {
		return lockedFg;
	}

	public void setLockedFg(Boolean lockedFg) {
		this.lockedFg = lockedFg;
	}

	public Integer getSignOffStatusFg() {
		return signOffStatusFg;
	}

	public void setSignOffStatusFg(Integer signOffStatusFg) {
		this.signOffStatusFg = signOffStatusFg;
	}

	public String getSignOffNotes() {
		return signOffNotes;
	}

	public void setSignOffNotes(String signOffNotes) {
		this.signOffNotes = signOffNotes;
	}

	public String getOutputFormatCd() {
		return outputFormatCd;
	}

	public void setOutputFormatCd(String outputFormatCd) {
		this.outputFormatCd = outputFormatCd;
	}

	public String getOutputLangCd() {
		return outputLangCd;
	}

	public void setOutputLangCd(String outputLangCd) {
		this.outputLangCd = outputLangCd;
	}

	public Boolean getCropMarkFg() {
		return cropMarkFg;
	}

	public void setCropMarkFg(Boolean cropMarkFg) {
		this.cropMarkFg = cropMarkFg;
	}

	public Long getContentFilterId() {
		return contentFilterId;
	}

	public void setContentFilterId(Long contentFilterId) {
		this.contentFilterId = contentFilterId;
	}

	public String getReportReasonCd() {
		return reportReasonCd;
	}

	public void setReportReasonCd(String reportReasonCd) {
		this.reportReasonCd = reportReasonCd;
	}

	public String getReportUnmodifiedStatus() {
		return reportUnmodifiedStatus;
	}

	public void setReportUnmodifiedStatus(String reportUnmodifiedStatus) {
		this.reportUnmodifiedStatus = reportUnmodifiedStatus;
	}

	public Long getCheckoutUserId() {
		return checkoutUserId;
	}

	public void setCheckoutUserId(Long checkoutUserId) {
		this.checkoutUserId = checkoutUserId;
	}

	public Date getCheckoutDate() {
		return checkoutDate;
	}

	public void setCheckoutDate(Date checkoutDate) {
		this.checkoutDate = checkoutDate;
	}

	public Long getMaximumFileRevision() {
		return maximumFileRevision;
	}

	public void setMaximumFileRevision(Long maximumFileRevision) {
		this.maximumFileRevision = maximumFileRevision;
	}

	public Long getCheckInUserId() {
		return checkInUserId;
	}

	public void setCheckInUserId(Long checkInUserId) {
		this.checkInUserId = checkInUserId;
	}

	public Date getCheckInDate() {
		return checkInDate;
	}

	public void setCheckInDate(Date checkInDate) {
		this.checkInDate = checkInDate;
	}

	public String getCheckInComments() {
		return checkInComments;
	}

	public void setCheckInComments(String checkInComments) {
		this.checkInComments = checkInComments;
	}

	public String getCheckinConversionStatus() {
		return checkinConversionStatus;
	}

	public void setCheckinConversionStatus(String checkinConversionStatus) {
		this.checkinConversionStatus = checkinConversionStatus;
	}

	public static String getTable() {
		return "TBL_RG_REPORT_REVISION";
	}
	
	
	/**
	 * The hash depends only on id and is 0 while id is null. Changing the id of an instance
	 * already held in a hashed collection leaves it under its old bucket, so lookups then miss it.
	 */
	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	/**
	 * Equal only for the exact same runtime class and equal ids, so a subclass instance never
	 * equals a plain one. Two instances whose ids are both null compare equal whatever their other
	 * fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (obj == null) 
			return false;

		if (getClass() != obj.getClass())
			return false;
		
		RgReportRevision other = (RgReportRevision) obj;
		
		if (id == null) {
			if (other.id != null)
				return false;
			
		} else if (!id.equals(other.id))
			return false;
		
		return true;
	}
	
}
