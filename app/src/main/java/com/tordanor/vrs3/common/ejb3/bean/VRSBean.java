/*
 * Base class for stateless beans. It holds the injected persistence context plus local handles to
 * the key generator and the non-persistent service. It also offers helpers that fetch tenant and
 * user references and copy audit fields from a VRSUpdateDTO onto entities. Subclasses call
 * setUpdateDetails before persisting, so that modified-by, update date and, for tenant-scoped
 * entities, the tenant are filled in from the DTO.
 */
package com.tordanor.vrs3.common.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.Update;
import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCountTenant;
import com.tordanor.vrs3.common.ejb3.service.KeyGeneratorService;
import com.tordanor.vrs3.common.ejb3.service.NonPersistentService;
import com.tordanor.vrs3.core.ejb3.db.TenantQuery;
import com.tordanor.vrs3.core.ejb3.db.UserQuery;
import com.tordanor.vrs3.core.ejb3.entity.Tenant;
import com.tordanor.vrs3.core.ejb3.entity.User;

import javax.ejb.EJB;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

public class VRSBean {
	
	@PersistenceContext(unitName = "vrsEJB3")
	protected EntityManager entityManager;

	@EJB
	protected KeyGeneratorService.ILocal keyGenerator;

	@EJB
	protected NonPersistentService nonPersistentService;
	/**
	 * Get tenant only
	 * 
	 * @param tid
	 * @return Tenant
	 * @throws VermilionFatalException
	 */
	protected Tenant getTenant(int tid) throws VermilionFatalException {
		TenantQuery tenantQuery = new TenantQuery(entityManager);
		Tenant tenant = tenantQuery.getReference(tid);
		return tenant;
	}

	/**
	 * Get modified user only (reference)
	 * 
	 * @param tid
	 * @param userId
	 * @return User
	 * @throws VermilionFatalException
	 */
	protected User getModifiedUser(int tid, Long userId) throws VermilionFatalException {
		UserQuery userQuery = new UserQuery(entityManager);
		User user = userQuery.getReference(tid, userId);
		return user;
	}

	/**
	 * Get modified user only (reference)
	 * 
	 * @param vrsUpdateDTO
	 * @return User
	 * @throws VermilionFatalException
	 */
	protected User getModifiedUser(VRSUpdateDTO vrsUpdateDTO) throws VermilionFatalException {
		// The DTO must carry a non-null tid, because intValue is called on it directly.
		User user = getModifiedUser( vrsUpdateDTO.getTid().intValue(), vrsUpdateDTO.getModifiedById());
		return user;
	}

	/***
	 * Sets update details 
	 * @param vrsUpdateDTO
	 * @param update - entity Update object.
	 * @throws VermilionFatalException
	 */
	protected void setUpdateDetails( VRSUpdateDTO vrsUpdateDTO, Update update ) throws VermilionFatalException {

		// set modified by user
		update.setModifiedById(vrsUpdateDTO.getModifiedById());
		// Only the user id is copied here and no User entity is looked up, unlike the tenant
		// handling in the overload below.
		update.setUpdatedDate(vrsUpdateDTO.getUpdatedDate());
	}

	/***
	 * Sets update details 
	 * @param vrsUpdateDTO
	 * @param updateLockCountTenant - entity UpdateLockCountTenant object.
	 * @throws VermilionFatalException
	 */
	protected void setUpdateDetails( VRSUpdateDTO vrsUpdateDTO, UpdateLockCountTenant updateLockCountTenant ) throws VermilionFatalException {

		// Unboxing throws a NullPointerException if the DTO has no tid, and this happens before
		// any field is set.
		int tid = vrsUpdateDTO.getTid().intValue();
		
		// set modified by user
		updateLockCountTenant.setModifiedById(vrsUpdateDTO.getModifiedById());

		//set tenant
		Tenant tenant = getTenant(tid);
		// The tenant comes from a reference lookup by the DTO's tid, so the entity is tied to the
		// tenant that the DTO names.
		updateLockCountTenant.setTenant( tenant );
		
		// set update date
		updateLockCountTenant.setUpdatedDate(vrsUpdateDTO.getUpdatedDate());
	}

}
