/*
 * Extends RgReportEntityInstDTO with a single string holding an entity's value, for sending entity
 * instance data to a client. The constructors pass their ids straight to the parent.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

/*
 * DTO class used for transporting RG_REPORT_ENTITY_INST information to client.
 */
public class ClientRgReportEntityInstDTO extends RgReportEntityInstDTO {
    public ClientRgReportEntityInstDTO() {
    	super();
    }
    
    public ClientRgReportEntityInstDTO(final Integer tid, final Long entityId, final Long entityRowId, final Long dataInstanceId, final Long reportInstanceId) {
    	super(tid, entityId, entityRowId, dataInstanceId, reportInstanceId);
    }

	//Entity Value
	private String entityValue;

	/**
	 * Returns null until setEntityValue is called. Neither constructor sets this field.
	 */
	public String getEntityValue() {
		return entityValue;
	}

	public void setEntityValue(String entityValue) {
		this.entityValue = entityValue;
	}
}
