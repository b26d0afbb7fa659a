/*
 * Fetches a single RoleFunctionPermission by its composite role, function and tenant key, treating
 * absence as fatal. The constructors forward a tenant id and/or EntityManager to VRSBaseQuery,
 * whose entityManager and tid fields getReference reads.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.RoleFunctionPermission;
import com.tordanor.vrs3.core.ejb3.entity.RoleFunctionPermissionId;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RoleFunctionPermissionQuery extends VRSBaseQuery {
	
	private Log log = LogFactory.getLog(RoleFunctionPermissionQuery.class);
	
	public RoleFunctionPermissionQuery() {
		super();
	}
	
	public RoleFunctionPermissionQuery(int tid) {
		super(tid);
	}
	
	public RoleFunctionPermissionQuery(EntityManager entityManager) {
		super(entityManager);
	}
	
	public RoleFunctionPermissionQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}

	/**
	 * No tid is passed in, so the inherited tid field is what reaches the log, while the key's own
	 * tid appears only inside the message. An instance built without a tid logs whatever the base
	 * class holds. A null from find and any exception from the lookup both go to
	 * logErrorThrowFatal with code 8506.
	 */
	public RoleFunctionPermission getReference(
			RoleFunctionPermissionId roleFunctionPermissionId)
	throws VermilionFatalException {
		RoleFunctionPermission roleFunctionPermission = null;
		try {
			roleFunctionPermission = entityManager.find(
					RoleFunctionPermission.class, roleFunctionPermissionId);
			if (roleFunctionPermission == null) {
				LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(roleFunctionPermissionId), 
						8506);
			}
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(roleFunctionPermissionId), e, 
					8506);            
		}
		return roleFunctionPermission;
	}
	
	/**
	 * Lists all three key parts, e.g. "RoleFunctionPermission not found. Role Id = 5 Function Id =
	 * 12 Tid = 1".
	 */
	private String getReferenceErrorMsg(RoleFunctionPermissionId id) {
    	return 
    	"RoleFunctionPermission not found. " +
    	"Role Id = " + id.getRoleId() + " " +
    	"Function Id = " + id.getFunctionId() + " " +
    	"Tid = " + id.getTid();    	                   
    }    
	
}
