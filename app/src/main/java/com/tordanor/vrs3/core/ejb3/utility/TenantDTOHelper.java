/*
 * Maps a Tenant entity to a TenantDTO with its tid, code and name.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.TenantDTO;
import com.tordanor.vrs3.core.ejb3.entity.Tenant;

/**
 * Helper class to return the tenant value object
 */
public class TenantDTOHelper {

    /**
     * Gets the tenant dto.
     *
     * @param tenant the tenant
     * @return the tenant dto
     */
    public static TenantDTO getTenantDTO(Tenant tenant) {
        
        // The tid is fixed through the constructor and only the code and name are set afterwards;
        // a null tenant fails here.
        TenantDTO tenantDTO = new TenantDTO(tenant.getTid());
        
        tenantDTO.setTenantCode(tenant.getTenantCode());
        tenantDTO.setTenantName(tenant.getTenantName());

        return tenantDTO;
        
    }
    
}
