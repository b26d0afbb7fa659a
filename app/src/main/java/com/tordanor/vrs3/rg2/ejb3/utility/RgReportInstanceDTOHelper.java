/*
 * Converts report instance entities to DTOs and back using static methods with no shared state.
 * The two-part key of tid and report instance id is split into DTO fields on the way out and
 * rebuilt on the way in. The other fields are copied one by one, with one exception noted below.
 */
package com.tordanor.vrs3.rg2.ejb3.utility;

import com.tordanor.vrs3.rg2.ejb3.dto.RgReportInstanceDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportInstance;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportInstanceId;

public class RgReportInstanceDTOHelper {

    public static RgReportInstanceDTO getRgReportInstanceDTO(
            RgReportInstance rgReportInstance) {
        RgReportInstanceDTO rgReportInstanceDTO = new RgReportInstanceDTO();
        rgReportInstanceDTO.setLockCount(rgReportInstance.getLockCount());
        rgReportInstanceDTO.setUpdatedDate(rgReportInstance.getUpdatedDate());
        rgReportInstanceDTO.setTid(rgReportInstance.getId().getTid());
        rgReportInstanceDTO.setReportInstanceId(rgReportInstance.getId().getReportInstanceId());
        rgReportInstanceDTO.setReportDefinitionId(rgReportInstance.getReportDefinitionId());
        rgReportInstanceDTO.setReportDefinitionName(rgReportInstance.getReportDefinitionName());
        rgReportInstanceDTO.setPreviewReportNb(rgReportInstance.getPreviewReportNb());
        rgReportInstanceDTO.setReportName(rgReportInstance.getReportName());
        // modifiedById is copied out to the DTO, but getRgReportInstance never sets it back, so it
        // travels one way only.
        rgReportInstanceDTO.setModifiedById(rgReportInstance.getModifiedById());
        return rgReportInstanceDTO;
    }
    
    public static RgReportInstance getRgReportInstance(RgReportInstanceDTO rgReportInstanceDTO) {
        Integer tid = rgReportInstanceDTO.getTid();
        Long reportInstanceId = rgReportInstanceDTO.getReportInstanceId();
        // The key is rebuilt from tid and reportInstanceId alone; a DTO with either left null
        // yields a key with that part null.
        RgReportInstanceId rgReportInstanceId = new RgReportInstanceId(tid, reportInstanceId);

        RgReportInstance rgReportInstance = new RgReportInstance(rgReportInstanceId);

        // The lock count and update date are taken from the DTO rather than reset, so the new
        // entity carries the values the caller last held.
        rgReportInstance.setLockCount(rgReportInstanceDTO.getLockCount());
        rgReportInstance.setUpdatedDate(rgReportInstanceDTO.getUpdatedDate());
        rgReportInstance.setReportDefinitionId(rgReportInstanceDTO.getReportDefinitionId());
        rgReportInstance.setReportDefinitionName(rgReportInstanceDTO.getReportDefinitionName());
        rgReportInstance.setPreviewReportNb(rgReportInstanceDTO.getPreviewReportNb());
        rgReportInstance.setReportName(rgReportInstanceDTO.getReportName());
        
        return rgReportInstance;
        
    }
    
}
