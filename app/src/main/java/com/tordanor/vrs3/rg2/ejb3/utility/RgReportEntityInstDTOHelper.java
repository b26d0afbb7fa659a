/*
 * Converts between RgReportEntityInst entities, their DTOs and generic entity-row DTOs using
 * static methods with no shared state. On the way out, the entity's composite key is flattened
 * into separate DTO fields. On the way in, the key is rebuilt from five DTO values. The mappings
 * are not symmetric, so a round trip loses the fields noted on each method.
 */
package com.tordanor.vrs3.rg2.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.EntityRowDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportEntityInstDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportEntityInst;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportEntityInstId;

public class RgReportEntityInstDTOHelper {

    /**
     * Copies the lock count, update date and key-entity flag, plus three of the five key parts.
     * The key's dataInstanceId and reportInstanceId are not carried into the DTO, so converting
     * the result back builds a key from whatever those DTO fields hold by default.
     */
    public static RgReportEntityInstDTO getRgReportEntityInstDTO(
            RgReportEntityInst rgReportEntityInst) {
        RgReportEntityInstDTO rgReportEntityInstDTO = new RgReportEntityInstDTO();
        rgReportEntityInstDTO.setLockCount(rgReportEntityInst.getLockCount());       
        rgReportEntityInstDTO.setUpdatedDate(rgReportEntityInst.getUpdatedDate());
        rgReportEntityInstDTO.setTid(rgReportEntityInst.getId().getTid());
        rgReportEntityInstDTO.setEntityId(rgReportEntityInst.getId().getEntityId());
        rgReportEntityInstDTO.setEntityRowId(rgReportEntityInst.getId().getEntityRowId());
        rgReportEntityInstDTO.setKeyEntityFg(rgReportEntityInst.getKeyEntityFg());
        return rgReportEntityInstDTO;       
    }
    
    /**
     * Only the row's identity, lock count and date come across. keyEntityFg and both instance ids
     * stay unset, so a caller must fill them before passing the DTO to getRgReportEntityInst.
     */
    public static RgReportEntityInstDTO getRgReportEntityInstDTO(
            EntityRowDTO entityRow) {
        RgReportEntityInstDTO rgReportEntityInstDTO = new RgReportEntityInstDTO();
        rgReportEntityInstDTO.setLockCount(entityRow.getLockCount());       
        rgReportEntityInstDTO.setUpdatedDate(entityRow.getUpdatedDate());
        rgReportEntityInstDTO.setTid(entityRow.getTid());
        rgReportEntityInstDTO.setEntityId(entityRow.getEntityId());
        rgReportEntityInstDTO.setEntityRowId(entityRow.getEntityRowId());   
        return rgReportEntityInstDTO;       
    }
    
    public static RgReportEntityInst getRgReportEntityInst(
            RgReportEntityInstDTO rgReportEntityInstDTO) {  
        Integer tid = rgReportEntityInstDTO.getTid();  
        Long entityId = rgReportEntityInstDTO.getEntityId();
        Long entityRowId = rgReportEntityInstDTO.getEntityRowId();
        Long dataInstanceId = rgReportEntityInstDTO.getDataInstanceId();
        Long reportInstanceId = rgReportEntityInstDTO.getReportInstanceId();  

        // The key constructor takes tid, entityId, entityRowId, dataInstanceId and
        // reportInstanceId in that order. Three of these are Long, so swapping two of them would
        // still compile but point at a different row.
        RgReportEntityInstId rgReportEntityInstId = new RgReportEntityInstId(
            tid, entityId, entityRowId, dataInstanceId,
            reportInstanceId);
        RgReportEntityInst rgReportEntityInst = new RgReportEntityInst(
            rgReportEntityInstId);
        // Only the flag and the lock count are set beyond the key; the DTO's updatedDate is not
        // copied into the new entity.
        rgReportEntityInst.setKeyEntityFg(rgReportEntityInstDTO
                .getKeyEntityFg());
        rgReportEntityInst
                .setLockCount(rgReportEntityInstDTO.getLockCount());
        return rgReportEntityInst;
                    
    }

    
}
