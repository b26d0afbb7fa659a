/*
 * Declares two tenant-scoped entity queries, offered through local and remote EJB views.
 */
package com.tordanor.vrs3.core.ejb3.service;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface EntityService
{
	List<Long> getAllReferencedEntityIds(int tenantId, Long entityId);
	/**
	 * Returns a primitive long, so an implementation cannot signal absence with null.
	 */
	long findDefaultEntityRowId(int tenantId, long entityId);
	
	@Local
	public interface ILocal extends EntityService {
	}

	@Remote
	public interface IRemote extends EntityService {
	}
}
