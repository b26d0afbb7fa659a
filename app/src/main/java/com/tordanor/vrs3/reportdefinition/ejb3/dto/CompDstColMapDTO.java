/*
 * Holds one mapping between a component definition id and an rst field id, with its flag and the
 * optional format name and preferred column name. It can also carry the full
 * ComponentDefinitionDTO and RstFieldDefinitionDTO those ids refer to. The four-argument
 * constructor sets the key values and setters fill the rest later.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

/**
 * DTO to help in transferring useful data to update mapped columns
 * of a component. 
 */
public class CompDstColMapDTO extends VRSUpdateDTO {
	private static final long serialVersionUID = -1035992092864186547L;
	
	private Long componentDefinitionId;
	private Long rstFieldId;
	private Long colMapFlagFg; // hasMap
	private String formatNm;
	private String prefColNm;
	
	// associated objects
	private ComponentDefinitionDTO componentDefinitionDTO;
	private RstFieldDefinitionDTO rstFieldDefinitionDTO;	
	
	public CompDstColMapDTO() {
	}
	
	/**
	 * Constructor for the DTO. Primary values are passed in
	 * as ctor parameters and additional non-primary values may be set later.
	 * 
	 * @param tid
	 * @param componentDefinitionId
	 * @param rstFieldId
	 * @param colMapFlagFg
	 */
	public CompDstColMapDTO(Integer tid, Long componentDefinitionId, Long rstFieldId,
			Long colMapFlagFg) {
		// super() runs first and the inherited tid is then assigned directly. formatNm, prefColNm
		// and both associated DTOs stay null until set.
		super();
		this.tid = tid;
		this.componentDefinitionId = componentDefinitionId;
		this.rstFieldId = rstFieldId;
		this.colMapFlagFg = colMapFlagFg;
	}

	public Long getComponentDefinitionId() {
		return componentDefinitionId;
	}

	public void setComponentDefinitionId(Long componentDefinitionId) {
		this.componentDefinitionId = componentDefinitionId;
	}

	public Long getRstFieldId() {
		return rstFieldId;
	}

	public void setRstFieldId(Long rstFieldId) {
		this.rstFieldId = rstFieldId;
	}

	public Long getColMapFlagFg() {
		return colMapFlagFg;
	}

	public void setColMapFlagFg(Long colMapFlagFg) {
		this.colMapFlagFg = colMapFlagFg;
	}

	public String getFormatNm() {
		return formatNm;
	}

	public void setFormatNm(String formatNm) {
		this.formatNm = formatNm;
	}

	/**
	 * Null, empty and whitespace-only names all come back as null. Any other value is returned
	 * untrimmed, so " col " stays " col ". The setter stores the raw value, so a blank name that
	 * was set reads back as null.
	 */
	public String getPrefColNm() {
		// blank names are treated as unset
		return (this.prefColNm == null ? null: (this.prefColNm.trim().length()  == 0 ? null : this.prefColNm));
	}

	public void setPrefColNm(String prefColNm) {
		this.prefColNm = prefColNm;
	}

	/**
	 * The associated DTOs are plain references set separately from the ids; nothing here checks
	 * that their ids match componentDefinitionId or rstFieldId.
	 */
	public ComponentDefinitionDTO getComponentDefinitionDTO() {
		return componentDefinitionDTO;
	}

	public void setComponentDefinitionDTO(
			ComponentDefinitionDTO componentDefinitionDTO) {
		this.componentDefinitionDTO = componentDefinitionDTO;
	}

	public RstFieldDefinitionDTO getRstFieldDefinitionDTO() {
		return rstFieldDefinitionDTO;
	}

	public void setRstFieldDefinitionDTO(
			RstFieldDefinitionDTO rstFieldDefinitionDTO) {
		this.rstFieldDefinitionDTO = rstFieldDefinitionDTO;
	}
}
