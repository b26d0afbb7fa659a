/*
 * Describes one field of an rst record: its ids, display and data-type codes, hide flag, sequence
 * and column names. Everything is plain storage except getSystemColumnNm. When isForumla judges
 * the stored column name to be a formula, that method builds a column name from preferredNm
 * instead of returning the stored one.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class RstFieldDefinitionDTO extends VRSUpdateDTO {
	
	private static final long serialVersionUID = 8259266884381265050L;
	
	private Long rstFieldId;
	private String displayFormatNm;
	private String fieldDataTypeCd;
	private Long hideFieldFg;
	private String preferredNm;
	private Long rstId;
	private Long sequenceNb;
	private String systemColumnNm;
	
	public RstFieldDefinitionDTO() {
		// nothing to do
	}
	
	/**
	 * Writes the tid field inherited from the superclass directly and calls only its no-argument
	 * constructor.
	 */
	public RstFieldDefinitionDTO(Integer tid, Long rstFieldId) {
		this.tid = tid;	
		this.rstFieldId = rstFieldId;
	}

	/**
	 * @return the rstFieldId
	 */
	public Long getRstFieldId() {
		return rstFieldId;
	}

	/**
	 * @param rstFieldId the rstFieldId to set
	 */
	public void setRstFieldId(Long rstFieldId) {
		this.rstFieldId = rstFieldId;
	}

	/**
	 * @return the displayFormatNm
	 */
	public String getDisplayFormatNm() {
		return displayFormatNm;
	}

	/**
	 * @param displayFormatNm the displayFormatNm to set
	 */
	public void setDisplayFormatNm(String displayFormatNm) {
		this.displayFormatNm = displayFormatNm;
	}

	/**
	 * @return the fieldDataTypeCd
	 */
	public String getFieldDataTypeCd() {
		return fieldDataTypeCd;
	}

	/**
	 * @param fieldDataTypeCd the fieldDataTypeCd to set
	 */
	public void setFieldDataTypeCd(String fieldDataTypeCd) {
		this.fieldDataTypeCd = fieldDataTypeCd;
	}

	/**
	 * @return the hideFieldFg
	 */
	public Long getHideFieldFg() {
		return hideFieldFg;
	}

	/**
	 * @param hideFieldFg the hideFieldFg to set
	 */
	public void setHideFieldFg(Long hideFieldFg) {
		this.hideFieldFg = hideFieldFg;
	}

	/**
	 * @return the preferredNm
	 */
	public String getPreferredNm() {
		return preferredNm;
	}

	/**
	 * @param preferredNm the preferredNm to set
	 */
	public void setPreferredNm(String preferredNm) {
		this.preferredNm = preferredNm;
	}

	/**
	 * @return the rstId
	 */
	public Long getRstId() {
		return rstId;
	}

	/**
	 * @param rstId the rstId to set
	 */
	public void setRstId(Long rstId) {
		this.rstId = rstId;
	}

	/**
	 * @return the sequenceNb
	 */
	public Long getSequenceNb() {
		return sequenceNb;
	}

	/**
	 * @param sequenceNb the sequenceNb to set
	 */
	public void setSequenceNb(Long sequenceNb) {
		this.sequenceNb = sequenceNb;
	}

	/**
	 * @return the systemColumnNm
	 */
	public String getSystemColumnNm() {
		// For a formula, drops ASCII punctuation, symbols and DEL from preferredNm, turns each
		// space into an underscore, and keeps letters, digits, underscores and any other
		// character; for example "Net Profit (%)" becomes "Net_Profit_". A null preferredNm with a
		// formula column throws NullPointerException.
		if(systemColumnNm != null && isForumla()){
			String res= "";
			int charN= 0;
			String name = this.preferredNm;			
			for (int i=0;i<name.length();i++){
				charN = (int)name.charAt(i);				
				if((charN>=33 && charN<=47)||(charN>=58 && charN<=64)||(charN>=91 && charN<=94)||(charN==96)||(charN==32)||(charN>=123 && charN<=126)||(charN==127)){
					if(charN==32)
						res += "_";
				}else{
					res += name.charAt(i);
				}			
			}
			return res;
		}else{
			return systemColumnNm;
		}
		
	}	
	public boolean isForumla(){
		// True only when the name starts with "=" after zero, one or two spaces, so "   =A" with
		// three spaces is not a formula; a null systemColumnNm throws NullPointerException.
		return (systemColumnNm.startsWith("=")||systemColumnNm.startsWith(" =")||systemColumnNm.startsWith("  ="));
	}
	
	/**
	 * @param systemColumnNm the systemColumnNm to set
	 */
	public void setSystemColumnNm(String systemColumnNm) {
		this.systemColumnNm = systemColumnNm;
	}

}
