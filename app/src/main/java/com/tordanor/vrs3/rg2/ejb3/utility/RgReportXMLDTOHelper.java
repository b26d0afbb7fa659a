/*
 * Copies report XML records between the stored entity and its transfer object, in both directions.
 * getRgReportXMLDTO flattens the entity's composite key (tid, report instance id and revision
 * number) into plain DTO fields, next to the four blobs, the modifier, the update date and the
 * lock count. getRgReportXML rebuilds the composite key from those three DTO fields and copies the
 * blobs and the lock count onto a new entity.
 */
package com.tordanor.vrs3.rg2.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportXMLDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportXML;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportXMLId;

public class RgReportXMLDTOHelper {

	public static RgReportXMLDTO getRgReportXMLDTO(RgReportXML rgReportXML) {
		
		RgReportXMLDTO rgReportXMLDTO = new RgReportXMLDTO();
		
		// The three key parts are read through the entity's embedded id, so getId() must be
		// non-null or this line throws.
		rgReportXMLDTO.setTid(rgReportXML.getId().getTid()); 	
		rgReportXMLDTO.setReportInstanceId(rgReportXML.getId().getReportInstanceId()); 
		rgReportXMLDTO.setRevisionNb(rgReportXML.getId().getRevisionNb());	
		rgReportXMLDTO.setReportPropertiesBlob(rgReportXML.getReportPropertiesBlob());
		rgReportXMLDTO.setReportDataBlob(rgReportXML.getReportDataBlob());
		rgReportXMLDTO.setReportPropertiesTransBlob(rgReportXML.getReportPropertiesTransBlob());
		rgReportXMLDTO.setReportDataTransBlob(rgReportXML.getReportDataTransBlob());
		rgReportXMLDTO.setModifiedById(rgReportXML.getModifiedById());
		rgReportXMLDTO.setUpdatedDate(rgReportXML.getUpdatedDate());
		rgReportXMLDTO.setLockCount(rgReportXML.getLockCount());
		
		return rgReportXMLDTO;		
	}
	
	public static RgReportXML getRgReportXML(RgReportXMLDTO rgReportXMLDTO) throws VermilionFatalException {
		
		int tid = rgReportXMLDTO.getTid();
		long reportInstanceId = rgReportXMLDTO.getReportInstanceId();
		long reportRevisionNb = rgReportXMLDTO.getRevisionNb();
		
		RgReportXML rgReportXML = new RgReportXML();
		// Identity comes only from these three values, so two DTOs that differ only in revision
		// number give entities with distinct keys.
		RgReportXMLId rgReportXMLId = new RgReportXMLId(tid, reportInstanceId,reportRevisionNb);
		rgReportXML.setId(rgReportXMLId);
		
		// Only the four blobs and the lock count are copied onto the new entity; the modifier and
		// update date are not set by this method.
		rgReportXML.setReportPropertiesBlob(rgReportXMLDTO.getReportPropertiesBlob());
		rgReportXML.setReportDataBlob(rgReportXMLDTO.getReportDataBlob());
		rgReportXML.setReportPropertiesTransBlob(rgReportXMLDTO.getReportPropertiesTransBlob());
		rgReportXML.setReportDataTransBlob(rgReportXMLDTO.getReportDataTransBlob());
		rgReportXML.setLockCount(rgReportXMLDTO.getLockCount());
		
		return rgReportXML;
	}
}
