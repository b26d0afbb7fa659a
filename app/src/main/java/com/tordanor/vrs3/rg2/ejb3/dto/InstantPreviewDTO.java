/*
 * Carries the three parts of a report that a preview sends to the server: an RgReportInstanceDTO,
 * an RgReportRevisionDTO and an RgReportXMLDTO. It is built on VRSUpdateDTO.
 * ComponentInstantPreviewDTO extends it with component-level fields. Each part is null until its
 * setter is called, and values are stored by reference.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

/*
 * Class used for transporting preview information to server.
 */
public class InstantPreviewDTO extends VRSUpdateDTO {
	
	private static final long serialVersionUID = 1L;
	
	public InstantPreviewDTO() {
		super();
	}
	
	/**
	 * Hands the tid to VRSUpdateDTO. This class keeps no copy of it.
	 */
	public InstantPreviewDTO(final Integer tid) {
		super(tid);
	}
	
	// RgReportInstanceDTO
	private RgReportInstanceDTO rgReportInstanceDTO = null;
	
	// RgReportRevisionDTO
	private  RgReportRevisionDTO rgReportRevisionDTO = null;
	
	// RgReportXMLDTO
	private RgReportXMLDTO rgReportXMLDTO = null;
	
	/**
	 * @return the rgReportInstanceDTO
	 */
	public RgReportInstanceDTO getRgReportInstanceDTO() {
		return rgReportInstanceDTO;
	}
	/**
	 * @param rgReportInstanceDTO the rgReportInstanceDTO to set
	 */
	public void setRgReportInstanceDTO(RgReportInstanceDTO rgReportInstanceDTO) {
		this.rgReportInstanceDTO = rgReportInstanceDTO;
	}
	/**
	 * @return the rgReportRevisionDTO
	 */
	public RgReportRevisionDTO getRgReportRevisionDTO() {
		return rgReportRevisionDTO;
	}
	/**
	 * @param rgReportRevisionDTO the rgReportRevisionDTO to set
	 */
	public void setRgReportRevisionDTO(RgReportRevisionDTO rgReportRevisionDTO) {
		this.rgReportRevisionDTO = rgReportRevisionDTO;
	}
	/**
	 * @return the rgReportXMLDTO
	 */
	public RgReportXMLDTO getRgReportXMLDTO() {
		return rgReportXMLDTO;
	}
	/**
	 * @param rgReportXMLDTO the rgReportXMLDTO to set
	 */
	public void setRgReportXMLDTO(RgReportXMLDTO rgReportXMLDTO) {
		this.rgReportXMLDTO = rgReportXMLDTO;
	}
}
