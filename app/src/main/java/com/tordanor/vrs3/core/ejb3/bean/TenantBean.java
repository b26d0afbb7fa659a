/*
 * Returns a tenant's details as a TenantDTO through a stateless EJB with local and remote views,
 * loading the tenant with getTenant inherited from VRSBean and converting it with TenantDTOHelper.
 */
package com.tordanor.vrs3.core.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.core.ejb3.dto.TenantDTO;
import com.tordanor.vrs3.core.ejb3.service.TenantService;
import com.tordanor.vrs3.core.ejb3.utility.TenantDTOHelper;

import javax.ejb.Stateless;

@Stateless
public class TenantBean extends VRSBean implements TenantService.ILocal, TenantService.IRemote {

	public TenantDTO getTenantDetails(int tid) throws VermilionFatalException {
		TenantDTO tenantDTO = TenantDTOHelper.getTenantDTO(getTenant(tid));
		return tenantDTO;
	}

}
