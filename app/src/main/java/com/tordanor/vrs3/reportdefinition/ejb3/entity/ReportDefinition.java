/*
 * Maps one row of TBL_REPORT_DEFINITION to a JPA entity keyed by the composite ReportDefinitionId.
 * It holds a report's naming, owner role ids, default output and delivery codes, retention, file
 * naming, CSV formatting and rendering settings. Most columns have plain pass-through accessors.
 * Several flag columns are stored as Integer but read as Boolean and written from String through
 * EntityUtil. Identity for equals and hashCode rests on the id alone, and getTable returns the
 * table name for code that has no instance.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_REPORT_DEFINITION")
public class ReportDefinition extends UpdateLockCount {

	public static final long serialVersionUID = 1L;

	/**
	 * Composite key embedded in this row; its TID and REPORT_DEFINITION_ID columns are the ones
	 * ReportSection joins on to reach its parent definition.
	 */
	@EmbeddedId
	private ReportDefinitionId id;

	@Column(name = "REPORT_NAME_NM")
	private String reportName;


	@Column(name = "REPORT_DEFINITION_CODE_CD")
	private String reportDefinitionCode;


	/**
	 * Role and owner ids here are bare Long columns with no relationship mapping, so this entity
	 * never loads or checks the row they refer to.
	 */
	@Column(name = "PROD_OWNER_ROLE_ID")
	private Long prodOwnerRoleId;

	@Column(name = "DEFAULT_OUTP_TYPE_CD")
	private String defaultOutputTypeCode;


	@Column(name = "DEFAULT_DELIVERY_METHOD_CD")
	private String defaultDeliveryMethodCode;


	/** Number of months after which the report is deleted */
	@Column(name = "REP_DELETE_AFTER_NUM_NB")
	private Integer deleteAfterMonths;

	/** Whether or not to show crop marks */
	@Column(name = "REPORT_CROP_MARKS_FG")
	private Integer reportCropMarks;

	/** Whether or not to automatically lock the last revision of the report */
	@Column(name = "REP_AUTOLOCK_LAST_REV_FG")
	private Integer reportAutolockLastRevision;

	/** Whether or not sign-off is required for the report */
	@Column(name = "REP_SIGNOFF_REQUIRED_FG")
	private Integer reportSignoffRequired;

	@Column(name = "SIGN_OFF_ROLE_ID")
	private Long signOffRoleId;

	/** Release tag code of the report */
	@Column(name = "REP_RELEASE_TAG_CD")
	private String reportReleaseTagCode;


	@Column(name = "DEFAULT_OUTP_LANG_CD")
	private String defaultOutputLanguageCode;

	@Column(name = "REPORT_OWNER_ID")
	private Long reportOwnerId;

	@Column(name = "REP_TEMPLATE_BASED_FG")
	private Integer reportTemplateBased;


	@Column(name = "SLIDE_MASTER_TEMPLATE")
	private String slideMasterTemplate;


	@Column(name = "USE_SLIDE_MASTER_CD")
	private String useSlideMasterCode;


	@Column(name = "SEPARATE_FILES_CD")
	private String separateFilesCode;


	/**
	 * Unlike the flag columns read as Boolean, includeHeaders and includeFooters keep the raw
	 * Integer in their accessors, so callers compare numbers here.
	 */
	@Column(name = "INCLUDE_HEADERS_FG")
	private Integer includeHeaders;


	@Column(name = "INCLUDE_FOOTERS_FG")
	private Integer includeFooters;


	/**
	 * Although the column name ends in _FG, the value is held as a String and passed through
	 * unchanged.
	 */
	@Column(name = "FILE_NAME_METHOD_FG")
	private String fileNameMethod;


	@Column(name = "CUSTOM_FILE_NAME_TX")
	private String customFileName;

	
	
	/**
	 * Both auto flags are stored as Integer and only reach callers through the EntityUtil
	 * conversions in their accessors.
	 */
	@Column(name = "AUTO_TRANSLATE_FG")
	private Integer autoTranslateFlag;
	

	@Column(name = "AUTO_LOCALISE_FG")
	private Integer autoLocaliseFlag;
	


	/**
	 * The CSV separators are free text returned unchanged; nothing in this entity checks that they
	 * are non-empty or that they differ from one another.
	 */
	@Column(name = "CSV_DATA_DELIMETER")
	private String csvDataDelimeter;
	

	@Column(name = "CSV_FIELD_DELIMETER")
	private String csvFieldDelimeter;
	

	@Column(name = "CSV_ROW_TERMINATOR")
	private String csvRowTerminator;
	

	/**
	 * Like includeHeaders, both CSV header flags are exposed as the raw stored Integer rather than
	 * as Boolean.
	 */
	@Column(name = "CSV_FIELD_HEADERS_FG")
	private Integer csvFieldHeadersFlag;
	

	@Column(name = "CSV_ROW_HEADERS_FG")
	private Integer csvRowHeadersFlag;
	

	/**
	 * Holds a class name only as a string; nothing in this entity loads or checks it.
	 */
	@Column(name = "ES_PROCESSING_CLASS_NM")
	private String esProcessingClass;

	@Lob
	@Column(name = "RENDERING_ALERTS")
	private String renderingAlerts;

	/**
	 * No-argument constructor that JPA needs to build instances from rows; every field starts as
	 * null.
	 */
	public ReportDefinition() {

	}

	public ReportDefinitionId getId() {
		return id;
	}

	/**
	 * hashCode is derived from the id, so replacing the id of an instance already held in a
	 * HashSet or HashMap leaves it stored under its old hash.
	 */
	public void setId(ReportDefinitionId id) {
		this.id = id;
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

	public Long getProdOwnerRoleId() {
		return prodOwnerRoleId;
	}

	public void setProdOwnerRoleId(Long prodOwnerRoleId) {
		this.prodOwnerRoleId = prodOwnerRoleId;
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

	public Integer getDeleteAfterMonths() {
		return deleteAfterMonths;
	}

	public void setDeleteAfterMonths(Integer deleteAfterMonths) {
		this.deleteAfterMonths = deleteAfterMonths;
	}

	/**
	 * Reads the Integer column back as a Boolean through EntityUtil.getBoolean. The matching
	 * setter takes a String, not a Boolean, and stores whatever EntityUtil.getInteger makes of it.
	 * The same pairing holds for the autolock, sign-off, template-based, translate and localise
	 * flags.
	 */
	public Boolean getReportCropMarks() {
		return EntityUtil.getBoolean(reportCropMarks);
	}

	public void setReportCropMarks(String reportCropMarks) {
		this.reportCropMarks = EntityUtil.getInteger(reportCropMarks);
	}

	public Boolean getReportAutolockLastRevision() {
		return EntityUtil.getBoolean(reportAutolockLastRevision);
	}

	public void setReportAutolockLastRevision(String reportAutolockLastRevision) {
		this.reportAutolockLastRevision = EntityUtil.getInteger(reportAutolockLastRevision);
	}

	public Boolean getReportSignoffRequired() {
		return EntityUtil.getBoolean(reportSignoffRequired);
	}

	public void setReportSignoffRequired(String reportSignoffRequired) {
		this.reportSignoffRequired = EntityUtil.getInteger(reportSignoffRequired);
	}

	public Long getSignOffRoleId() {
		return signOffRoleId;
	}

	public void setSignOffRoleId(Long signOffRoleId) {
		this.signOffRoleId = signOffRoleId;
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

	public Long getReportOwnerId() {
		return reportOwnerId;
	}

	public void setReportOwnerId(Long reportOwnerId) {
		this.reportOwnerId = reportOwnerId;
	}

	public Boolean getReportTemplateBased() {
		return EntityUtil.getBoolean(reportTemplateBased);
	}

	public void setReportTemplateBased(String reportTemplateBased) {
		this.reportTemplateBased = EntityUtil.getInteger(reportTemplateBased);
	}

	public String getSlideMasterTemplate() {
		return slideMasterTemplate;
	}

	public void setSlideMasterTemplate(String slideMasterTemplate) {
		this.slideMasterTemplate = slideMasterTemplate;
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

	public Integer getIncludeHeaders() {
		return includeHeaders;
	}

	public void setIncludeHeaders(Integer includeHeaders) {
		this.includeHeaders = includeHeaders;
	}

	public Integer getIncludeFooters() {
		return includeFooters;
	}

	public void setIncludeFooters(Integer includeFooters) {
		this.includeFooters = includeFooters;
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

	public String getRenderingAlerts() {
		return renderingAlerts;
	}

	public void setRenderingAlerts(String renderingAlerts) {
		this.renderingAlerts = renderingAlerts;
	}

	public Boolean getAutoTranslateFlag() {
		return EntityUtil.getBoolean(autoTranslateFlag);
	}

	public void setAutoTranslateFlag(String autoTranslateFlag) {
		this.autoTranslateFlag = EntityUtil.getInteger(autoTranslateFlag);
	}

	public Boolean getAutoLocaliseFlag() {
		return EntityUtil.getBoolean(autoLocaliseFlag);
	}

	public void setAutoLocaliseFlag(String autoLocaliseFlag) {
		this.autoLocaliseFlag = EntityUtil.getInteger(autoLocaliseFlag);
	}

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

	public String getEsProcessingClass() {
		return esProcessingClass;
	}

	public void setEsProcessingClass(String esProcessingClass) {
		this.esProcessingClass = esProcessingClass;
	}

	public static String getTable() {
		return "TBL_REPORT_DEFINITION";
	}

	@Override
	public int hashCode() {
		// The hash comes from the id only, so every instance without an id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality requires the exact same runtime class, so an instance of a subclass never
		// equals a ReportDefinition, even with an equal id.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReportDefinition other = (ReportDefinition) obj;
		// Two instances whose ids are both null count as equal. Otherwise the ids are compared
		// with ReportDefinitionId.equals, which checks both tid and reportDefinitionId.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
