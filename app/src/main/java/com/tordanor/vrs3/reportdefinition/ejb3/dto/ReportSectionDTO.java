/*
 * Holds one report section's settings on top of VRSUpdateDTO: repeat-rule ids and codes, hide
 * settings, the section number and the owning report definition id. Most members pass values
 * through unchanged. Two of them convert values. The repeat group flag is stored as an Integer but
 * read and written as a Boolean through EntityUtil. The report properties are held as a byte array
 * that BlobHelper compresses and extracts, with XMLUtil unescaping the text both on the way in
 * from a String and on the way out to a String.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.utility.BlobHelper;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.io.IOException;

public class ReportSectionDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = 3842728933099832227L;
	
	private Long repeatEntityFieldId;
	private Long repeatSortFieldId;	
	private Long repeatEntityId;
	/**
	 * Kept as an Integer internally; only the Boolean accessors below touch it, and each converts
	 * through EntityUtil.
	 */
	private Integer repeatGroupFlag;
	private Long reportDefinitionId;
	private Long sectionNumber;
	private Boolean hideRuleFlag;
	private byte[] reportPropertiesBlob;
	private String hideWhenEmpty;
	private String repeatRuleTypeCode;
	private String repeatCustomClass;
	private String hideTypeCd;

	public ReportSectionDTO() {
	}
	
	/**
	 * Hands the tenant id to VRSUpdateDTO; the no-argument constructor leaves it to the superclass
	 * default.
	 */
	public ReportSectionDTO(Integer tenantId) {
		super(tenantId);
	}
	
	public Long getRepeatEntityFieldId() {
		return repeatEntityFieldId;
	}
	public void setRepeatEntityFieldId(Long repeatEntityFieldId) {
		this.repeatEntityFieldId = repeatEntityFieldId;
	}
	public Long getRepeatSortFieldId() {
		return repeatSortFieldId;
	}
	public void setRepeatSortFieldId(Long repeatSortFieldId) {
		this.repeatSortFieldId = repeatSortFieldId;
	}
	public Long getRepeatEntityId() {
		return repeatEntityId;
	}
	public void setRepeatEntityId(Long repeatEntityId) {
		this.repeatEntityId = repeatEntityId;
	}
	public Boolean getRepeatGroupFlag() {
		return EntityUtil.getBoolean(this.repeatGroupFlag);
	}
	public void setRepeatGroupFlag(Boolean repeatGroupFlag) {
		this.repeatGroupFlag = EntityUtil.getInteger(repeatGroupFlag);
	}

	/**
	 * @return the hideRuleFlag
	 */
	public Boolean getHideRuleFlag() {
		return hideRuleFlag;
	}

	/**
	 * @param hideRuleFlag the hideRuleFlag to set
	 */
	public void setHideRuleFlag(Boolean hideRuleFlag) {
		this.hideRuleFlag = hideRuleFlag;
	}

	/**
	 * @return the reportDefinitionId
	 */
	public Long getReportDefinitionId() {
		return reportDefinitionId;
	}

	/**
	 * @param reportDefinitionId the reportDefinitionId to set
	 */
	public void setReportDefinitionId(Long reportDefinitionId) {
		this.reportDefinitionId = reportDefinitionId;
	}

	/**
	 * @return the sectionNumber
	 */
	public Long getSectionNumber() {
		return sectionNumber;
	}

	/**
	 * @param sectionNumber the sectionNumber to set
	 */
	public void setSectionNumber(Long sectionNumber) {
		this.sectionNumber = sectionNumber;
	}

	/**
	 * @return the reportPropertiesBlob
	 */
	public byte[] getReportPropertiesBlob() {
		// Returns the stored array itself, so a caller that edits it also changes this DTO's blob.
		return reportPropertiesBlob;
	}
	
	/**
	 * @return the reportPropertiesBlob as string
	 * @throws IOException
	 */
	public String getReportPropertiesBlobAsString() throws IOException {
		// Runs the stored bytes through BlobHelper.extractBytes, then unescapes the result with
		// XMLUtil using the false option; the method declares IOException, which callers must
		// handle.
		return XMLUtil.unescapeXml(BlobHelper.extractBytes(reportPropertiesBlob), false);
	}
	
	/**
	 * @param reportPropertiesBlob the reportPropertiesBlob to set
	 */
	public void setReportPropertiesBlob(byte[] reportPropertiesBlob) {
		// Stores the given bytes as they are, with no compression; because a String overload
		// exists, a literal null argument must be cast to byte[] or String to compile.
		this.reportPropertiesBlob = reportPropertiesBlob;
	}
		
	/**
	 * @param reportPropertiesBlob the reportPropertiesBlob to set
	 * @throws IOException 
	 */
	public void setReportPropertiesBlob(String reportPropertiesBlob) throws IOException {
		// Unescapes the XML text first, then compresses it with BlobHelper before storing, so
		// bytes set here are in compressed form, unlike those passed to the byte[] overload.
		this.reportPropertiesBlob = BlobHelper.compressBytes(XMLUtil.unescapeXml(reportPropertiesBlob));
	}

	/**
	 * @return the hideWhenEmpty
	 */
	public String getHideWhenEmpty() {
		return hideWhenEmpty;
	}

	/**
	 * @param hideWhenEmpty the hideWhenEmpty to set
	 */
	public void setHideWhenEmpty(String hideWhenEmpty) {
		this.hideWhenEmpty = hideWhenEmpty;
	}

	/**
	 * @return the repeatRuleTypeCode
	 */
	public String getRepeatRuleTypeCode() {
		return repeatRuleTypeCode;
	}

	/**
	 * @param repeatRuleTypeCode the repeatRuleTypeCode to set
	 */
	public void setRepeatRuleTypeCode(String repeatRuleTypeCode) {
		this.repeatRuleTypeCode = repeatRuleTypeCode;
	}

	/**
	 * @return the repeatCustomClass
	 */
	public String getRepeatCustomClass() {
		return repeatCustomClass;
	}

	/**
	 * @param repeatCustomClass the repeatCustomClass to set
	 */
	public void setRepeatCustomClass(String repeatCustomClass) {
		this.repeatCustomClass = repeatCustomClass;
	}

	public String getHideTypeCd() {
		return hideTypeCd;
	}

	public void setHideTypeCd(String hideTypeCd) {
		this.hideTypeCd = hideTypeCd;
	}

}
