/*
 * Describes one revision of a report instance as a SuperData bean: identity, output format and
 * language, priority, status, sign-off, lock state, content filter and three dates. Every accessor
 * reads or writes a single field; nothing derives one value from another or checks ranges. The
 * flag-like fields locked, signoffStatus, cropMark and errorMessage are ints whose getters use an
 * is prefix yet return int, so callers compare the value rather than treat it as a boolean.
 * getLockCount and setLockCount override SuperData and keep the count in this class's own
 * lockCount field.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.Date;

public class ReportRevisionData extends SuperData {

	private int reportInstanceId;
	private int cropMark;
	private int errorMessage;
	/**
	 * The Date fields are stored and returned by reference, and java.util.Date is mutable, so
	 * changing a Date after passing it in or getting it out also changes this object's value.
	 */
	private Date finishDate;
	private int locked;
	private int modifiedBy;
	private String outputFormatCode;
	private String outputLanguageCode;
	private int priorityNumber;
	private int reportDeleteAfterNumber;
	private String reportName;
	private String reportStatus;
	private String signoffNotes;
	private int signoffStatus;
	private Date startDate;
	private Date updateDate;
	/**
	 * The lock count overrides read and write only this field, so a caller using a SuperData
	 * reference to this object gets and sets this value.
	 */
	private int lockCount;
	/**
	 * Reads 0 until setReportContentFilterId is called.
	 */
	private int iReportContentFilterId;

	
	/**
	 * @return the reportInstanceId
	 */
	public int getReportInstanceId() {
		return this.reportInstanceId;
	}

	/**
	 * @param reportInstanceId the reportInstanceId to set
	 */
	public void setReportInstanceId(int reportInstanceId) {
		this.reportInstanceId = reportInstanceId;
	}

	/**
	 * @return the reportDeleteAfterNumber
	 */
	public int getReportDeleteAfterNumber() {
		// Stored as given; no unit or range is applied here.
		return this.reportDeleteAfterNumber;
	}

	/**
	 * @param reportDeleteAfterNumber the reportDeleteAfterNumber to set
	 */
	public void setReportDeleteAfterNumber(int reportDeleteAfterNumber) {
		this.reportDeleteAfterNumber = reportDeleteAfterNumber;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return this.startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the modifiedBy
	 */
	public int getModifiedBy() {
		return this.modifiedBy;
	}

	/**
	 * @param modifiedBy the modifiedBy to set
	 */
	public void setModifiedBy(int modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/**
	 * @return the updateDate
	 */
	public Date getUpdateDate() {
		return this.updateDate;
	}

	/**
	 * @param updateDate the updateDate to set
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * @return the reportName
	 */
	public String getReportName() {
		return this.reportName;
	}

	/**
	 * @param reportName the reportName to set
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * @return the reportStatus
	 */
	public String getReportStatus() {
		return this.reportStatus;
	}

	/**
	 * @param reportStatus the reportStatus to set
	 */
	public void setReportStatus(String reportStatus) {
		this.reportStatus = reportStatus;
	}

	/**
	 * @return the locked
	 */
	public int isLocked() {
		// Returns the stored int unchanged; for example, a 2 set through setLocked comes back as
		// 2, not as true or 1.
		return this.locked;
	}

	/**
	 * @param locked the locked to set
	 */
	public void setLocked(int locked) {
		this.locked = locked;
	}

	/**
	 * @return the signoffStatus
	 */
	public int isSignoffStatus() {
		return this.signoffStatus;
	}

	/**
	 * @param signoffStatus the signoffStatus to set
	 */
	public void setSignoffStatus(int signoffStatus) {
		this.signoffStatus = signoffStatus;
	}

	/**
	 * @return the signoffNotes
	 */
	public String getSignoffNotes() {
		return this.signoffNotes;
	}

	/**
	 * @param signoffNotes the signoffNotes to set
	 */
	public void setSignoffNotes(String signoffNotes) {
		this.signoffNotes = signoffNotes;
	}

	/**
	 * @return the outputFormatCode
	 */
	public String getOutputFormatCode() {
		return this.outputFormatCode;
	}

	/**
	 * @param outputFormatCode the outputFormatCode to set
	 */
	public void setOutputFormatCode(String outputFormatCode) {
		this.outputFormatCode = outputFormatCode;
	}

	/**
	 * @return the outputLanguageCode
	 */
	public String getOutputLanguageCode() {
		return this.outputLanguageCode;
	}

	/**
	 * @param outputLanguageCode the outputLanguageCode to set
	 */
	public void setOutputLanguageCode(String outputLanguageCode) {
		this.outputLanguageCode = outputLanguageCode;
	}

	/**
	 * @return the priorityNumber
	 */
	public int getPriorityNumber() {
		return this.priorityNumber;
	}

	/**
	 * @param priorityNumber the priorityNumber to set
	 */
	public void setPriorityNumber(int priorityNumber) {
		this.priorityNumber = priorityNumber;
	}

	/**
	 * @return the cropMark
	 */
	public int isCropMark() {
		return this.cropMark;
	}

	/**
	 * @param cropMark the cropMark to set
	 */
	public void setCropMark(int cropMark) {
		this.cropMark = cropMark;
	}

	/**
	 * @return the errorMessage
	 */
	public int isErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(int errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the finishDate
	 */
	public Date getFinishDate() {
		return this.finishDate;
	}

	/**
	 * @param finishDate the finishDate to set
	 */
	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	/**
	 * @param lockCount the lockCount to set
	 */
	@Override
	public void setLockCount(int lockCount) {
		// Stores the value exactly as passed, with no bounds check, so negative or very large
		// counts are kept.
		this.lockCount = lockCount;
	}

	/* (non-Javadoc)
	 * @see com.tordanor.vrs.common.util.SuperData#getLockCount()
	 */
	@Override
	public int getLockCount() {
		return this.lockCount;
	}

	public void setReportContentFilterId(int reportContentFilterId) {
		this.iReportContentFilterId = reportContentFilterId;
	}

	public int getReportContentFilterId() {
		return this.iReportContentFilterId;
	}
}
