/*
 * Reads Role entities for a tenant through the base class's EntityManager. It fetches either a
 * single role by composite key, treated as fatal when missing, or every role of a tenant via a
 * named query.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.core.ejb3.entity.RoleId;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RoleQuery extends VRSBaseQuery  {

	private Log log = LogFactory.getLog(RoleQuery.class);
	
	public RoleQuery() {
		super();
	}
	
	public RoleQuery(int tid) {
		super(tid);
	}
	
	public RoleQuery(EntityManager entityManager) {
		super(entityManager);
	}
	
	public RoleQuery(int tid, EntityManager entityManager) {
		super(tid,entityManager);
	}
	
	/**
	 * Logs with the inherited tid field rather than the key's tid. A null result and any lookup
	 * exception both go to logErrorThrowFatal with code 8506.
	 */
	public Role getReference(RoleId roleId) throws VermilionFatalException{
		Role role = null;
		try {
            role = entityManager.find(Role.class, roleId);
            if(role == null)
                LoggingHelper.logErrorThrowFatal(log, tid,getReferenceErrorMsg(roleId), 8506);
        }catch(Exception e) {
        	LoggingHelper.logErrorThrowFatal(log, tid,getReferenceErrorMsg(roleId), e, 8506);
        }
        return role;
	}
	
	/**
	 * The tid argument is bound directly, independent of the tid the instance was built with. The
	 * unchecked cast covers the raw list, which is empty when the tenant has no roles.
	 */
	@SuppressWarnings("unchecked")
	public List<Role> findAllRoles(int tid) {
		return entityManager.createNamedQuery("List.findAllRoles")
				.setParameter("tid", tid).getResultList();
	}
	
	private String getReferenceErrorMsg(RoleId roleId) {
    	return "Role not found. " +
    	"Role Id = " + roleId.getRoleId() + " " +
    	"Tid = " + roleId.getTid();   
    }   


}
