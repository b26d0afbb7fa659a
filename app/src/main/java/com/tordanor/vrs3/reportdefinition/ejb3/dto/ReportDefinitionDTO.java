/*
 * Carries the settings of one report definition. These cover identity and ownership ids, retention
 * in months, header and footer inclusion, crop marks, sign-off and locking flags, and slide master
 * and file naming options. They also cover the default output type, language and delivery method,
 * rendering alerts as XML text, auto translate and localise flags, and CSV output defaults. Every
 * member is a plain field with a getter and setter. No setter validates or converts its argument,
 * so codes and delimiters arrive exactly as callers supply them, and all fields start as null.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class ReportDefinitionDTO extends VRSUpdateDTO {
	
	private static final long serialVersionUID = -8935095437877852761L;
	
	/**
	 * An Integer wrapper that is null until set; assigning the getter's result to an int while it
	 * is null throws NullPointerException.
	 */
	private Integer deleteAfterMonths;
	
	// Individual Includes.
	private Integer includeHeaders;
	/**
	 * Held as Integer rather than Boolean like the other flags, so this class does not reject
	 * values other than 0 and 1, or null.
	 */
	private Integer includeFooters;
	
	private Long reportDefinitionId;

	// Role which has approval permissions for completed report instances
	private Long signOffRoleId;

	/**
	 * A plain id, unlike signOffRoleId and prodOwnerRoleId, which the comments above tie to roles.
	 */
	private Long reportOwnerId;

	// Role that will have write access to this report definition
	private Long prodOwnerRoleId;

	/**
	 * The four Boolean flags below are three-state wrappers; code that reads them must handle null
	 * separately from false.
	 */
	private Boolean reportAutolockLastRevision;
	private Boolean reportCropMarks;
	private Boolean reportSignoffRequired;
	private Boolean reportTemplateBased;
	
	/**
	 * slideMasterTemplate and useSlideMasterCode are independent fields; setting one does not
	 * change the other.
	 */
	private String slideMasterTemplate;
	private String reportReleaseTagCode;
	private String defaultOutputLanguageCode;
	private String useSlideMasterCode;
	private String separateFilesCode;
	/**
	 * fileNameMethod and customFileName sit side by side with no check here that a custom name is
	 * present for any method value.
	 */
	private String fileNameMethod;
	private String customFileName;
	
	private String reportName;
	private String reportDefinitionCode;
	private String defaultOutputTypeCode;
	private String defaultDeliveryMethodCode;		
	
	// Storing rendering alerts as XML
	private String renderingAlerts;
	
	/**
	 * Wrappers like the other flags, so either may be null until set.
	 */
	private Boolean autoTranslateFlag;
	private Boolean autoLocaliseFlag;
	
	// Default settings for this report definition when generating a CSV report
	private String csvDataDelimeter;
	/**
	 * The delimiter and terminator strings are kept verbatim, including empty or multi-character
	 * values, because the setters never inspect them.
	 */
	private String csvFieldDelimeter;
	private String csvRowTerminator;
	// Provide the option for including just data or column headers & Rows
	private Integer csvFieldHeadersFlag;
	/**
	 * An Integer flag like csvFieldHeadersFlag, so it can hold any int value or null.
	 */
	private Integer csvRowHeadersFlag;
	
	public Integer getDeleteAfterMonths() {
		return deleteAfterMonths;
	}
	
	public void setDeleteAfterMonths(Integer deleteAfterMonths) {
		this.deleteAfterMonths = deleteAfterMonths;
	}
	
	public Boolean getReportCropMarks() {
		return reportCropMarks;
	}
	
	public void setReportCropMarks(Boolean reportCropMarks) {
		this.reportCropMarks = reportCropMarks;
	}

	public Boolean getReportAutolockLastRevision() {
		return reportAutolockLastRevision;
	}

	public void setReportAutolockLastRevision(Boolean reportAutolockLastRevision) {
		this.reportAutolockLastRevision = reportAutolockLastRevision;
	}
	
	public Boolean getReportSignoffRequired() {
		return reportSignoffRequired;
	}
	
	public void setReportSignoffRequired(Boolean reportSignoffRequired) {
		this.reportSignoffRequired = reportSignoffRequired;
	}
	
	public Integer getIncludeHeaders() {
		return includeHeaders;
	}
	
	/**
	 * Accepts any Integer, including null or values other than 0 and 1.
	 */
	public void setIncludeHeaders(Integer includeHeaders) {		
		this.includeHeaders = includeHeaders;
	}
	
	public Integer getIncludeFooters() {
		return includeFooters;
	}
	
	public void setIncludeFooters(Integer includeFooters) {		
		this.includeFooters = includeFooters;
	}
	
	public Boolean getReportTemplateBased() {
		return reportTemplateBased;
	}
	
	public void setReportTemplateBased(Boolean reportTemplateBased) {
		this.reportTemplateBased = reportTemplateBased;
	}

	/**
	 * Null until set; the class has only the implicit no-arg constructor, so ids are filled in
	 * only through setters.
	 */
	public Long getReportDefinitionId() {
		return reportDefinitionId;
	}

	public void setReportDefinitionId(Long reportDefinitionId) {
		this.reportDefinitionId = reportDefinitionId;
	}

	public Long getSignOffRoleId() {
		return signOffRoleId;
	}

	public void setSignOffRoleId(Long signOffRoleId) {
		this.signOffRoleId = signOffRoleId;
	}

	public Long getReportOwnerId() {
		return reportOwnerId;
	}

	public void setReportOwnerId(Long reportOwnerId) {
		this.reportOwnerId = reportOwnerId;
	}

	public Long getProdOwnerRoleId() {
		return prodOwnerRoleId;
	}

	public void setProdOwnerRoleId(Long prodOwnerRoleId) {
		this.prodOwnerRoleId = prodOwnerRoleId;
	}
	
	public String getSlideMasterTemplate() {
		return slideMasterTemplate;
	}
	
	public void setSlideMasterTemplate(String slideMasterTemplate) {
		this.slideMasterTemplate = slideMasterTemplate;
	}
	
	public String getReportReleaseTagCode() {
		return reportReleaseTagCode;
	}
	
	public void setReportReleaseTagCode(String reportReleaseTagCode) {
		this.reportReleaseTagCode = reportReleaseTagCode;
	}
	
	public String getDefaultOutputLanguageCode() {
		return defaultOutputLanguageCode;
	}
	
	public void setDefaultOutputLanguageCode(String defaultOutputLanguageCode) {		
		this.defaultOutputLanguageCode = defaultOutputLanguageCode;
	}
	
	public String getUseSlideMasterCode() {
		return useSlideMasterCode;
	}
	
	public void setUseSlideMasterCode(String useSlideMasterCode) {
		this.useSlideMasterCode = useSlideMasterCode;
	}
	
	public String getSeparateFilesCode() {
		return separateFilesCode;
	}
	
	public void setSeparateFilesCode(String separateFilesCode) {
		this.separateFilesCode = separateFilesCode;
	}
	
	public String getFileNameMethod() {
		return fileNameMethod;
	}
	
	public void setFileNameMethod(String fileNameMethod) {
		this.fileNameMethod = fileNameMethod;
	}
	
	public String getCustomFileName() {
		return customFileName;
	}
	
	public void setCustomFileName(String customFileName) {
		this.customFileName = customFileName;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportDefinitionCode() {
		return reportDefinitionCode;
	}

	public void setReportDefinitionCode(String reportDefinitionCode) {
		this.reportDefinitionCode = reportDefinitionCode;
	}

	public String getDefaultOutputTypeCode() {
		return defaultOutputTypeCode;
	}

	public void setDefaultOutputTypeCode(String defaultOutputTypeCode) {
		this.defaultOutputTypeCode = defaultOutputTypeCode;
	}
	
	public String getDefaultDeliveryMethodCode() {
		return defaultDeliveryMethodCode;
	}

	public void setDefaultDeliveryMethodCode(String defaultDeliveryMethodCode) {
		this.defaultDeliveryMethodCode = defaultDeliveryMethodCode;
	}

	public String getRenderingAlerts() {
		return renderingAlerts;
	}

	/**
	 * The parameter name marks the string as XML, but it is stored without parsing or checking,
	 * and getRenderingAlerts returns that same string.
	 */
	public void setRenderingAlerts(String renderingAlertsXml) {
		this.renderingAlerts = renderingAlertsXml;
	}

	public Boolean getAutoTranslateFlag() {
		return autoTranslateFlag;
	}

	public void setAutoTranslateFlag(Boolean autoTranslateFlag) {
		this.autoTranslateFlag = autoTranslateFlag;
	}

	public Boolean getAutoLocaliseFlag() {
		return autoLocaliseFlag;
	}

	public void setAutoLocaliseFlag(Boolean autoLocaliseFlag) {
		this.autoLocaliseFlag = autoLocaliseFlag;
	}

	/**
	 * The spelling Delimeter is part of the getter and setter names, so any code or mapping that
	 * refers to these JavaBean properties by name must use it.
	 */
	public String getCsvDataDelimeter() {
		return csvDataDelimeter;
	}

	public void setCsvDataDelimeter(String csvDataDelimeter) {
		this.csvDataDelimeter = csvDataDelimeter;
	}

	public String getCsvFieldDelimeter() {
		return csvFieldDelimeter;
	}

	public void setCsvFieldDelimeter(String csvFieldDelimeter) {
		this.csvFieldDelimeter = csvFieldDelimeter;
	}

	public String getCsvRowTerminator() {
		return csvRowTerminator;
	}

	public void setCsvRowTerminator(String csvRowTerminator) {
		this.csvRowTerminator = csvRowTerminator;
	}

	public Integer getCsvFieldHeadersFlag() {
		return csvFieldHeadersFlag;
	}

	public void setCsvFieldHeadersFlag(Integer csvFieldHeadersFlag) {
		this.csvFieldHeadersFlag = csvFieldHeadersFlag;
	}

	public Integer getCsvRowHeadersFlag() {
		return csvRowHeadersFlag;
	}

	public void setCsvRowHeadersFlag(Integer csvRowHeadersFlag) {
		this.csvRowHeadersFlag = csvRowHeadersFlag;
	}
}
